/*
 * Stand-in for OkGo's Request (com.lzy.okgo.request.base): builds an okhttp3 request and runs it on
 * OkGo's client, handing the result to the callback on the main thread.
 */
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;

public abstract class Request<T, R extends Request<T, R>> {

    protected final String url;
    protected Object tag;
    protected final HttpParams params = new HttpParams();
    protected final HttpHeaders headers = new HttpHeaders();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R headers(HttpHeaders headers) {
        this.headers.headersMap.putAll(headers.headersMap);
        return (R) this;
    }

    public String getUrl() {
        return url;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * The okhttp3 request, without the callback's upload progress.
     */
    public okhttp3.Request build(AbsCallback<T> callback) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().tag(tag);
        for (Map.Entry<String, String> header : headers.headersMap.entrySet()) {
            builder.header(header.getKey(), header.getValue());
        }
        return buildMethod(builder, callback).build();
    }

    protected abstract okhttp3.Request.Builder buildMethod(okhttp3.Request.Builder builder, AbsCallback<T> callback);

    public void execute(AbsCallback<T> callback) {
        enqueue(build(callback), callback, OkGo.getInstance().getRetryCount());
    }

    private void enqueue(okhttp3.Request request, AbsCallback<T> callback, int retries) {
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Any IOException short of a cancel is retried here, unlike OkGo, which retries
                // only after a socket timeout.
                if (retries > 0 && !call.isCanceled()) {
                    enqueue(request, callback, retries - 1);
                } else {
                    deliver(callback, Response.<T>error(e), false);
                }
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IllegalStateException("HTTP " + response.code() + " for " + url);
                    }
                    deliver(callback, Response.success(callback.convertResponse(response)), true);
                } catch (Throwable e) {
                    deliver(callback, Response.<T>error(e), false);
                }
            }
        });
    }

    private void deliver(AbsCallback<T> callback, Response<T> response, boolean success) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                if (success) callback.onSuccess(response);
                else callback.onError(response);
            }
        });
    }
}
