/*
 * Receives download progress in bytes, an error message, or the finished file.
 */
package com.selrito.android.commonlib.common.utils;

import java.io.File;

public interface MyDownloadListener {

    void onProgress(long currentSize, long endSize);

    void onError(String msg);

    void onSuccess(File file);

}
