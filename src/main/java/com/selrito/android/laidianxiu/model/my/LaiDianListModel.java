/*
 * Adds nothing to BaseResponseModel; it only gives that response type a name of its own.
 */
package com.selrito.android.laidianxiu.model.my;

public class LaiDianListModel extends BaseResponseModel {
}
