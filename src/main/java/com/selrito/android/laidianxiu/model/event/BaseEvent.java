/*
 * Base for tagged events that can also carry a toast message.
 */
package com.selrito.android.laidianxiu.model.event;

public class BaseEvent {

    public String tag;

    public String toastMessage;

    public BaseEvent(String tag) {
        this.tag = tag;
    }
}
