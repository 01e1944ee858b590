/*
 * Tagged event carrying a RecommendContentModel plus separate boolean flags for success, failure,
 * refresh and load-more states. Every flag defaults to false, so a sender sets only those that
 * apply.
 */
package com.selrito.android.laidianxiu.model.event;

import com.selrito.android.laidianxiu.model.my.RecommendContentModel;

public class RecommendContentFragmentEvent extends BaseEvent {

    public RecommendContentModel recommendContentModel;

    public boolean showSuccess;

    public boolean hideRefresh;

    public boolean showFailed;

    public boolean loadMoreEnd;

    public boolean loadMoreError;

    public boolean loadMoreComplete;

    public RecommendContentFragmentEvent(String tag) {
        super(tag);
    }
}
