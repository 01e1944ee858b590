/*
 * Response model adding one string field, mobile_attr, to the shared return code and message.
 */
package com.selrito.android.laidianxiu.model.my;

public class LaiDianMobileInterfaceActionModel extends BaseResponseModel {

    private String mobile_attr;

    public String getMobile_attr() {
        return mobile_attr;
    }

    public void setMobile_attr(String mobile_attr) {
        this.mobile_attr = mobile_attr;
    }
}
