/*
 * Tagged event with a dialog flag and title, message, left and right strings.
 */
package com.selrito.android.laidianxiu.model.event;

public class CheckAppVersionEvent extends BaseEvent {

    public boolean showAlertDialog;

    public String title;

    public String message;

    public String left;

    public String right;

    public CheckAppVersionEvent(String tag) {
        super(tag);
    }
}
