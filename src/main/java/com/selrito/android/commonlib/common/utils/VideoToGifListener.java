package com.selrito.android.commonlib.common.utils;

/**
 * 视频转gif动画回调监听
 */
public interface VideoToGifListener {
    /**
     * 错误信息
     * @param error
     */
    void onError(String error);

    /**
     * 状态更新
     * @param progress
     */
    void onProgress(String progress);

    /**
     * 成功，回传gif路径
     * @param gifPath
     */
    void onSuccess(String gifPath);
}
