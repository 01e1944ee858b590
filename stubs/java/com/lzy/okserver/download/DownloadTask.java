/*
 * Stand-in for OkServer's DownloadTask (com.lzy.okserver.download): downloads its request's URL
 * into OkDownload's folder under fileName, telling its listeners on the main thread.
 */
package com.lzy.okserver.download;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.OkDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadTask {

    public final Progress progress = new Progress();
    private final Request<File, ?> mRequest;
    private final Map<Object, DownloadListener> mListeners = new LinkedHashMap<>();
    private volatile Call mCall;

    public DownloadTask(String tag, Request<File, ?> request) {
        mRequest = request;
        progress.tag = tag;
        progress.url = request.getUrl();
    }

    /**
     * Tasks live in OkDownload from the start, so there is nothing more to keep.
     */
    public DownloadTask save() {
        return this;
    }

    public DownloadTask fileName(String fileName) {
        progress.fileName = fileName;
        return this;
    }

    public synchronized DownloadTask register(DownloadListener listener) {
        mListeners.put(listener.tag, listener);
        return this;
    }

    public synchronized void unRegister(String tag) {
        mListeners.remove(tag);
    }

    /**
     * Starts the download unless one is running.
     */
    public synchronized void start() {
        if (mCall != null) return;
        String folder = OkDownload.getInstance().getFolder();
        if (progress.fileName == null) {
            progress.fileName = progress.url.substring(progress.url.lastIndexOf('/') + 1);
        }
        final File file = new File(folder, progress.fileName);
        progress.filePath = file.getAbsolutePath();
        // Each start begins at zero and overwrites the file, unlike OkServer, which resumes from
        // the bytes already saved.
        progress.currentSize = 0;
        progress.exception = null;
        final Call call = OkGo.getInstance().getOkHttpClient().newCall(mRequest.build(null));
        mCall = call;
        notifyListeners(0, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    download(call, file);
                    notifyListeners(3, file);
                } catch (Exception e) {
                    file.delete();
                    if (call.isCanceled()) return;
                    progress.exception = e;
                    notifyListeners(2, null);
                } finally {
                    synchronized (DownloadTask.this) {
                        if (mCall == call) mCall = null;
                    }
                }
            }
        }).start();
    }

    private void download(Call call, File file) throws IOException {
        Response response = call.execute();
        try {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                throw new IllegalStateException("HTTP " + response.code() + " for " + progress.url);
            }
            file.getParentFile().mkdirs();
            progress.totalSize = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                    progress.currentSize += length;
                    // A report goes out for every chunk read, with no throttling, unlike OkServer,
                    // which limits reports to a refresh interval.
                    notifyListeners(1, null);
                }
            } finally {
                out.close();
            }
            if (progress.totalSize < 0) progress.totalSize = progress.currentSize;
        } finally {
            response.close();
        }
    }

    public synchronized void pause() {
        if (mCall != null) {
            // Pausing tells listeners nothing and the cancelled thread stays silent, unlike
            // OkServer, which reports the pause through onProgress.
            mCall.cancel();
            mCall = null;
        }
    }

    /**
     * Stops the task and takes it out of OkDownload; the file stays.
     */
    public DownloadTask remove() {
        pause();
        OkDownload.getInstance().removeTask((String) progress.tag);
        notifyListeners(4, null);
        return this;
    }

    /**
     * what: 0 start, 1 progress, 2 error, 3 finish, 4 remove.
     */
    private void notifyListeners(final int what, final File file) {
        final DownloadListener[] listeners;
        synchronized (this) {
            listeners = mListeners.values().toArray(new DownloadListener[0]);
        }
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener listener : listeners) {
                    switch (what) {
                        case 0: listener.onStart(progress); break;
                        case 1: listener.onProgress(progress); break;
                        case 2: listener.onError(progress); break;
                        case 3: listener.onFinish(file, progress); break;
                        default: listener.onRemove(progress); break;
                    }
                }
            }
        });
    }
}
