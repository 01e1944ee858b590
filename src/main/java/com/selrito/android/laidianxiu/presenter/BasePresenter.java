/*
 * Base of the presenters: holds the tag their events are constructed with.
 */
package com.selrito.android.laidianxiu.presenter;

public class BasePresenter {
    protected String tag;
    public BasePresenter(String tag){
        this.tag = tag;
    }
}
