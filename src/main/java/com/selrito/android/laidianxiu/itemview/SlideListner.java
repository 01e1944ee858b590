/*
 * Callbacks for a slide completing and for a slide starting over.
 */
package com.selrito.android.laidianxiu.itemview;

/**
 * Desc:滑动监听接口
 */
public interface SlideListner {
    void slideOver();

    void slideRestart();
}
