/*
 * Extends LaiDianListModel with one string, ad_open_app_flag, kept as text so callers must
 * interpret its value.
 */
package com.selrito.android.laidianxiu.model.my;

public class LaiDianRecommendDataInterfaceActionModel extends LaiDianListModel {

    private String ad_open_app_flag;

    public String getAd_open_app_flag() {
        return ad_open_app_flag;
    }

    public void setAd_open_app_flag(String ad_open_app_flag) {
        this.ad_open_app_flag = ad_open_app_flag;
    }
}
