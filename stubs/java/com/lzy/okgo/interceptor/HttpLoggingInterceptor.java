/*
 * Stand-in for OkGo's HttpLoggingInterceptor (com.lzy.okgo.interceptor): logs each request and its
 * answer through java.util.logging under the given tag.
 */
package com.lzy.okgo.interceptor;

import java.io.IOException;
import java.util.logging.Logger;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {NONE, BASIC, HEADERS, BODY}

    private final Logger mLogger;
    private Level mPrintLevel = Level.NONE;
    private java.util.logging.Level mColorLevel = java.util.logging.Level.INFO;

    public HttpLoggingInterceptor(String tag) {
        mLogger = Logger.getLogger(tag);
    }

    public void setPrintLevel(Level level) {
        mPrintLevel = level;
    }

    public void setColorLevel(java.util.logging.Level level) {
        mColorLevel = level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (mPrintLevel == Level.NONE) {
            return chain.proceed(request);
        }
        long start = System.nanoTime();
        mLogger.log(mColorLevel, "--> " + request.method() + " " + request.url()
                + (mPrintLevel != Level.BASIC ? "\n" + request.headers() : ""));
        Response response = chain.proceed(request);
        // This stub never logs the request body or the response headers, unlike OkGo at its
        // HEADERS and BODY levels.
        mLogger.log(mColorLevel, "<-- " + response.code() + " " + request.url() + " ("
                + (System.nanoTime() - start) / 1000000 + "ms)"
                + (mPrintLevel == Level.BODY ? "\n" + response.peekBody(64 * 1024).string() : ""));
        return response;
    }
}
