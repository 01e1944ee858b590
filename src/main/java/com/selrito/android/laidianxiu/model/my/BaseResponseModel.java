/*
 * Common response fields, a numeric return code and its message, shared by the response models
 * below.
 */
package com.selrito.android.laidianxiu.model.my;

public class BaseResponseModel {

    public int return_code;
    public String return_msg;
}
