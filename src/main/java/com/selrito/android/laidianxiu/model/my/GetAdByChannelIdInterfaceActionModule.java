/*
 * Response model whose ad_detail list holds per-ad settings, each wrapped in the nested
 * AdDetailBean with plain getters and setters. The list stays null until set, so callers must
 * check it before iterating. Fields keep snake_case names, so any name-based mapping must match
 * them exactly.
 */
package com.selrito.android.laidianxiu.model.my;

import java.util.List;

public class GetAdByChannelIdInterfaceActionModule extends BaseResponseModel {

    private List<AdDetailBean> ad_detail;

    public List<AdDetailBean> getAd_detail() {
        return ad_detail;
    }

    public void setAd_detail(List<AdDetailBean> ad_detail) {
        this.ad_detail = ad_detail;
    }

    /**
     * Static nested, so an instance can be created without an enclosing response object.
     */
    public static class AdDetailBean {

        /**
         * Kept as a String, not a number, so callers must parse max_seed themselves.
         */
        private String max_seed;

        /**
         * Also a String rather than a boolean, so its open or closed meaning depends on the text
         * the caller compares.
         */
        private String is_open;

        private String ad_type;
        /**
         * The only numeric field; it reads as 0 when never set.
         */
        private long min_interval_time;
        private String code;

        public String getMax_seed() {
            return max_seed;
        }

        public void setMax_seed(String max_seed) {
            this.max_seed = max_seed;
        }

        public String getIs_open() {
            return is_open;
        }

        public void setIs_open(String is_open) {
            this.is_open = is_open;
        }

        public String getAd_type() {
            return ad_type;
        }

        public void setAd_type(String ad_type) {
            this.ad_type = ad_type;
        }

        public long getMin_interval_time() {
            return min_interval_time;
        }

        public void setMin_interval_time(long min_interval_time) {
            this.min_interval_time = min_interval_time;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }
    }
}
