/*
 * Stand-in for OkGo's Progress (com.lzy.okgo.model): the state of an upload or a download.
 */
package com.lzy.okgo.model;

public class Progress {

    public Object tag;
    public String url;
    public String filePath;
    public String fileName;
    public long currentSize;
    public long totalSize = -1;
    public Throwable exception;
}
