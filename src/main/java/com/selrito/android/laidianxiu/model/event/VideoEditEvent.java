/*
 * Untagged event bundling UI flags, long timing values and dialog strings in one object.
 */
package com.selrito.android.laidianxiu.model.event;

public class VideoEditEvent {

    public boolean showCut;
    public boolean showAlertDialog;
    public boolean showCheckPermissionWindow;
    public boolean finish;

    public long duration;
    public long showProgress;
    public long showProgressDuration;
    /**
     * -1 marks a seek-bar bound as unset, so it is never confused with a real position of 0.
     */
    public long startSeekBarDuration = -1;
    public long endSeekBarDuration = -1;

    public String toastMessage;
    public String dialogTitle;
    public String dialogContent;
    public String dialogLeftTitle;
    public String dialogRightTitle;
}
