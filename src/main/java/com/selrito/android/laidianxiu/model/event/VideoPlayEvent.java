/*
 * Tagged event carrying playback timing as raw longs and as preformatted strings, plus an int
 * status.
 */
package com.selrito.android.laidianxiu.model.event;

public class VideoPlayEvent extends BaseEvent {

    public long duration;
    public long currentPosition;
    /**
     * -1 means unset, which keeps it apart from a real progress of 0.
     */
    public long seekBarStopTouchProgress = -1;

    public String durationString;
    public String currentPositionString;

    public int playStatus;

    public VideoPlayEvent(String tag) {
        super(tag);
    }

}
