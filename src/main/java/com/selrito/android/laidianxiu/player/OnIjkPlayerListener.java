/*
 * Abstract base with empty callbacks for the prepared, error and finish events.
 */
package com.selrito.android.laidianxiu.player;

/**
 * Callers override only the events they need.
 */
public abstract class OnIjkPlayerListener {

    public void onPrepared() {
    }

    public void onError() {
    }

    /**
     * Playback reached its end; not called while looping.
     */
    public void onFinish() {
    }
}
