/*
 * Wraps OkGo for tagged POST requests and OkDownload for URL-keyed downloads. initOkGo must run
 * first. It stores the Application that getRequestError reads strings from, sets up an OkHttp
 * client with 10-second timeouts, optional body logging, no caching and no retries, and saves the
 * default server address in short preferences. The post overloads fall back to that saved address.
 * Download tasks are looked up by URL, and any listener is registered under the key url +
 * "_listener", which removeTask uses to unregister it.
 */
package com.selrito.android.commonlib.common.utils;

import android.app.Application;
import android.content.Context;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.selrito.android.commonlib.R;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import okhttp3.OkHttpClient;

import org.json.JSONException;

public class OkGoUtils {
    /**
     * Assigned only in initOkGo. getRequestError dereferences it, so calling getRequestError
     * before initOkGo throws a NullPointerException.
     */
    private static Application mApplication;

    public static void initOkGo(Application application, boolean isLog, String tag, String severAddress) {
        mApplication = application;
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        //超时时间
        builder.readTimeout(10000L, TimeUnit.MILLISECONDS)
                .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                .connectTimeout(10000L, TimeUnit.MILLISECONDS);
        //http日志拦截器
        if (isLog) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(tag + "OkGo");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);        //log显示等级
            loggingInterceptor.setColorLevel(Level.INFO);                            //log显示颜色
            builder.addInterceptor(loggingInterceptor);
        }
        //https使用系统默认的证书校验

        //OkGo全局初始化
        OkGo.getInstance().init(application)
                .setOkHttpClient(builder.build())
                .setCacheMode(CacheMode.NO_CACHE)
                .setRetryCount(0);                                 //设置请求重试次数,0为不重试

        // saveShort silently skips values longer than 300 characters, so a longer address is not
        // stored and later post calls get "" as their base.
        SharedPreferencesUtils.saveShort(application, SharedPreferencesUtils.SPS_SEVER_PATH, severAddress);
    }

    /**
     * params must not be null. Values are copied by runtime type. Other types, such as Short,
     * collections or null values, are dropped without notice.
     */
    private static HttpParams getHttpParams(HashMap<String, Object> params) {
        HttpParams httpParams = new HttpParams();
        if (!params.isEmpty())
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                Object object = entry.getValue();
                if (object instanceof File) {
                    httpParams.put(entry.getKey(), (File) object);
                } else if (object instanceof Boolean) {
                    httpParams.put(entry.getKey(), (boolean) object);
                } else if (object instanceof Integer) {
                    httpParams.put(entry.getKey(), (int) object);
                } else if (object instanceof Double) {
                    httpParams.put(entry.getKey(), (double) object);
                } else if (object instanceof Long) {
                    httpParams.put(entry.getKey(), (long) object);
                } else if (object instanceof Float) {
                    httpParams.put(entry.getKey(), (float) object);
                } else if (object instanceof String) {
                    httpParams.put(entry.getKey(), (String) object);
                }
            }
        return httpParams;
    }

    public static <T> void post(Context context, String tag, String segmentation, HashMap<String, Object> params, MyJsonCallBack<T> callBack) {
        post(context, tag, null, segmentation, params, null, callBack);
    }

    public static <T> void post(Context context, String tag, String severAddress, String segmentation, HashMap<String, Object> params, MyJsonCallBack<T> callBack) {
        post(context, tag, severAddress, segmentation, params, null, callBack);
    }

    /**
     * If Utils.checkStrNull flags severAddress, the address saved by initOkGo is used. The base
     * and segmentation are joined with no separator added, so a saved base ending in "/" plus
     * "login" gives base + "login".
     */
    public static <T> void post(Context context, String tag, String severAddress, String segmentation, HashMap<String, Object> params, HttpHeaders headers, MyJsonCallBack<T> callBack) {
        if (Utils.checkStrNull(severAddress))
            severAddress = SharedPreferencesUtils.getShort(context, SharedPreferencesUtils.SPS_SEVER_PATH, "");
        // The tag lets cancelTag abort this request later.
        PostRequest request = OkGo.<T>post(severAddress + segmentation)
                .tag(tag)
                .params(getHttpParams(params));
        // Custom headers are attached only when given; the shorter overloads always pass null.
        if (headers != null)
            request.headers(headers);
        request.execute(callBack);
    }

    /**
     * Maps a failure to a localized message from the stored Application. Any parse failure,
     * including the JsonParseException from MyJsonCallBack, gives the analyze message. A null
     * throwable matches no instanceof check and gives the unknown message.
     */
    public static String getRequestError(Throwable throwable) {
        String info;
        if (throwable instanceof JsonParseException || throwable instanceof JSONException
                || throwable instanceof ParseException) {
            info = mApplication.getResources().getString(R.string.OKGoUtil_error_anlyze);
        } else {
            if (throwable instanceof ConnectException) {
                info = mApplication.getResources().getString(R.string.OKGoUtil_error_connect);
            } else if (throwable instanceof UnknownHostException) {
                info = mApplication.getResources().getString(R.string.OKGoUtil_error_network);
            } else if (throwable instanceof SocketTimeoutException) {
                info = mApplication.getResources().getString(R.string.OKGoUtil_error_timeout);
            } else if (throwable instanceof IllegalStateException) {
                info = mApplication.getResources().getString(R.string.OKGoUtil_error_getdata);
            } else {
                info = mApplication.getResources().getString(R.string.OKGoUtil_error_unknown);
            }
        }
        return info;
    }

    public static void cancelTag(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }

    /**
     * tagList must not be null; each tag is cancelled in list order.
     */
    public static void cancelTag(List<String> tagList) {
        for (String tag : tagList)
            cancelTag(tag);
    }

    public static void setDownSavePath(String downSavePath) {
        OkDownload.getInstance().setFolder(downSavePath);
    }

    public static void download(String url, String name) {
        download(url, name, null);
    }

    /**
     * An existing task for the URL is reused, so name applies only when a new task is created, and
     * a reused task keeps its earlier file name. A new task is tagged with its URL, saved, and
     * given the file name. start() runs in both cases.
     */
    public static void download(String url, String name, MyDownloadListener listener) {
        DownloadTask task = null;
        if (OkDownload.getInstance().hasTask(url)) {
            task = OkDownload.getInstance().getTask(url);
        }
        if (task == null) {
            task = OkDownload.request(url, OkGo.<File>get(url).tag(url));
            task.save().fileName(name);
        }
        if (listener != null) {
            // The listener key is derived from the URL so that removeTask can rebuild it. Start
            // and remove events are not forwarded.
            task.register(new DownloadListener(url + "_listener") {
                @Override
                public void onStart(Progress progress) {

                }

                @Override
                public void onProgress(Progress progress) {
                    // totalSize is passed as the listener's endSize.
                    listener.onProgress(progress.currentSize, progress.totalSize);
                }

                @Override
                public void onError(Progress progress) {
                    // The exception is turned into text through getRequestError, which needs
                    // initOkGo to have run.
                    listener.onError(getRequestError(progress.exception));
                }

                @Override
                public void onFinish(File file, Progress progress) {
                    listener.onSuccess(file);
                }

                @Override
                public void onRemove(Progress progress) {

                }
            });
        }
        task.start();
    }

    public static void removeTask(String url) {
        removeTask(url, null);
    }

    /**
     * The task is removed first. The listener is only checked for null as a signal to unregister
     * the key built from the URL.
     */
    public static void removeTask(String url, MyDownloadListener listener) {
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) {
            task.remove();
            if (listener != null)
                task.unRegister(url + "_listener");
        }
    }

    /**
     * Does nothing when no task exists for the URL.
     */
    public static void startDownload(String url) {
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) {
            task.start();
        }
    }

    public static void startAllDownload() {
        OkDownload.getInstance().startAll();
    }

    public static void pauseDownload(String url) {
        DownloadTask task = OkDownload.getInstance().getTask(url);
        if (task != null) {
            task.pause();
        }
    }

    public static void pauseAllDownload() {
        OkDownload.getInstance().pauseAll();
    }

}
