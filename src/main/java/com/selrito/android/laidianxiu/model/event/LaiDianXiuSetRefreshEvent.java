/*
 * Tagged event that adds no fields to BaseEvent, so only its type carries meaning.
 */
package com.selrito.android.laidianxiu.model.event;

public class LaiDianXiuSetRefreshEvent extends BaseEvent {

    public LaiDianXiuSetRefreshEvent(String tag) {
        super(tag);
    }
}
