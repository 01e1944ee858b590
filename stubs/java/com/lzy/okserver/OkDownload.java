/*
 * Stand-in for OkServer's OkDownload (com.lzy.okserver), which no registry serves: keeps the
 * download tasks by tag and the folder they save into.
 */
package com.lzy.okserver;

import com.lzy.okgo.request.base.Request;
import com.lzy.okserver.download.DownloadTask;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

public class OkDownload {

    private static final OkDownload INSTANCE = new OkDownload();

    private final Map<String, DownloadTask> mTasks = new LinkedHashMap<>();
    /**
     * Null until setFolder is called, unlike OkServer, which has a default folder.
     */
    private String mFolder;

    public static OkDownload getInstance() {
        return INSTANCE;
    }

    public static DownloadTask request(String tag, Request<File, ? extends Request> request) {
        DownloadTask task = new DownloadTask(tag, request);
        synchronized (INSTANCE) {
            // An existing task under this tag is replaced, unlike OkServer, which returns it.
            INSTANCE.mTasks.put(tag, task);
        }
        return task;
    }

    public OkDownload setFolder(String folder) {
        mFolder = folder;
        return this;
    }

    public String getFolder() {
        return mFolder;
    }

    public synchronized boolean hasTask(String tag) {
        return mTasks.containsKey(tag);
    }

    public synchronized DownloadTask getTask(String tag) {
        return mTasks.get(tag);
    }

    public synchronized DownloadTask removeTask(String tag) {
        return mTasks.remove(tag);
    }

    public void startAll() {
        for (DownloadTask task : tasks()) task.start();
    }

    public void pauseAll() {
        for (DownloadTask task : tasks()) task.pause();
    }

    private synchronized DownloadTask[] tasks() {
        return mTasks.values().toArray(new DownloadTask[0]);
    }
}
