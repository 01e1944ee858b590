/*
 * Response model listing content items in shwo_ary, whose spelling is used as it stands by every
 * reader of the field.
 */
package com.selrito.android.laidianxiu.model.my;

import java.io.Serializable;
import java.util.List;

public class RecommendContentModel extends BaseResponseModel {


    public List<ShowAryBean> shwo_ary;

    /**
     * Items are Serializable, so they can go through Java serialization; the outer model is not.
     */
    public static class ShowAryBean implements Serializable {

        public String id;

        public String column_name;

        public String title;

        public String image_url;

        public String video_url;

        public String play_count;

        /**
         * Starts as "Free" and keeps that value when nothing assigns it.
         */
        public String label_free = "Free";

        public String label_type;

    }
}
