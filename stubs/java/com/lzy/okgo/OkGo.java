/*
 * Stand-in for OkGo (com.lzy.okgo), which no registry serves: a small HTTP client over okhttp3 with
 * only the members that this app calls.
 */
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private Application mContext;
    private OkHttpClient mOkHttpClient = new OkHttpClient();
    private CacheMode mCacheMode = CacheMode.NO_CACHE;
    private int mRetryCount;

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkGo init(Application app) {
        mContext = app;
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        mOkHttpClient = okHttpClient;
        return this;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /**
     * Kept for the caller; this stand-in caches nothing.
     */
    public OkGo setCacheMode(CacheMode cacheMode) {
        mCacheMode = cacheMode;
        return this;
    }

    public OkGo setRetryCount(int retryCount) {
        // A negative count is stored as 0 here, unlike OkGo, which throws
        // IllegalArgumentException.
        mRetryCount = Math.max(0, retryCount);
        return this;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public Handler getDelivery() {
        return mDelivery;
    }

    /**
     * Cancels every queued or running call whose request carries this tag.
     */
    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }
}
