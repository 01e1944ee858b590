/*
 * Untagged event holding a review response model, a load-failure flag and a toast message.
 */
package com.selrito.android.laidianxiu.model.event;

import com.selrito.android.laidianxiu.model.my.VideoReviewModel;

public class VideoReviewEvent {

    public boolean loadFailed;

    public VideoReviewModel videoReviewModel;

    public String toastMessage;

}
