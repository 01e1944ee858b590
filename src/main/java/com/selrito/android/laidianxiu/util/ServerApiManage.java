/*
 * Sends the app's server requests as POSTs through OkGoUtils, each named by an action string.
 * Every call returns without sending anything when the context is null. Otherwise it puts a fresh
 * cancel tag into the caller's list so the caller can cancel the request later. Most calls merge
 * in the common parameters from AppContext.putCommonParmsMap. Results go to the caller's
 * MyJsonCallBack; addPlayCountInterfaceAction uses its own callback, which ignores the response.
 */
package com.selrito.android.laidianxiu.util;

import android.content.Context;

import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.laidianxiu.AppContext;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.my.BaseResponseModel;
import com.selrito.android.laidianxiu.model.my.GetAllColumnListInterfaceActionModule;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.model.my.VersionModel;
import com.selrito.android.laidianxiu.model.my.VideoReviewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class ServerApiManage {
    //columnName    string    是 栏目名称(传""传全部)
    //page    string    是 当前页
    //pageSize    string    是 每页显示条数
    /**
     * 根据栏目名称获取对应视频集合
     * @param context
     * @param columnName
     * @param page
     * @param pageSize
     * @param callBack
     */
    public static void getDetailByColumnInterfaceAction(Context context, ArrayList<String> cancelrequestlist,
            String columnName, String page, String pageSize, MyJsonCallBack<RecommendContentModel> callBack) {
        if (context == null) return;
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Compares against the localized label of the "all" tab, so the check follows the device
        // language.
        if (context.getResources().getString(R.string.home_tab_all).equals(columnName)) {
            params.put("column_name", "");
        } else {
            params.put("column_name", columnName);
        }
        params.put("page", page);
        params.put("page_size", pageSize);

        String cancel_tag = addTag(cancelrequestlist);
        OkGoUtils.post(context, cancel_tag, "getDetailByColumnInterfaceAction",
                AppContext.putCommonParmsMap(params), callBack);
    }

    public static void getAllColumnListInterfaceAction(Context context, ArrayList<String> cancelrequestlist, MyJsonCallBack<GetAllColumnListInterfaceActionModule> callBack) {
        if (context == null) return;
        HashMap<String, Object> params = AppContext.putCommonParmsMap(null);
        String cancel_tag = addTag(cancelrequestlist);
        OkGoUtils.post(context, cancel_tag, "getAllColumnListInterfaceAction",params, callBack);
    }

    public static void getAppVersionInterfaceAction(Context context, ArrayList<String> cancelrequestlist, MyJsonCallBack<VersionModel> callBack) {
        if (context == null) return;
        String cancel_tag = addTag(cancelrequestlist);
        OkGoUtils.post(context, cancel_tag, "getAppVersionInterfaceAction",AppContext.putCommonParmsMap(null), callBack);
    }

    /**
     * The caller's params map is sent as given; this method adds no common parameters to it.
     */
    public static void uploadFileInterfaceAction(Context context, ArrayList<String> cancelrequestlist, HashMap<String, Object> params, MyJsonCallBack<BaseResponseModel> callBack) {
        if (context == null) return;
        String cancel_tag = addTag(cancelrequestlist);
        OkGoUtils.post(context, cancel_tag, "uploadFileInterfaceAction", params, callBack);
    }

    public static void getAuditDataInterfaceAction(Context context, ArrayList<String> cancelrequestlist, MyJsonCallBack<VideoReviewModel> callBack) {
        if (context == null) return;
        String cancel_tag = addTag(cancelrequestlist);
        OkGoUtils.post(context, cancel_tag, "getAuditDataInterfaceAction",AppContext.putCommonParmsMap(null), callBack);
    }

    /**
     * 添加播放次数
     *
     * @param context
     * @param cancelrequestlist
     * @param ldxID
     */
    public static void addPlayCountInterfaceAction(Context context, ArrayList<String> cancelrequestlist, String ldxID) {
        if (context == null) return;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("ldx_id", ldxID);
        AppContext.putCommonParmsMap(params);
        String cancel_tag = addTag(cancelrequestlist);
        // The play-count result is not used, so success and failure look the same to the caller.
        OkGoUtils.post(context, cancel_tag, "addPlayCountInterfaceAction",params, new MyJsonCallBack<BaseResponseModel>() {
            @Override
            public void onSuccess(Response<BaseResponseModel> response) {
            }
        });
    }

    /**
     * 为本次请求添加cancel标志
     *
     * @param cancelrequestlist
     * @return
     */
    private static String addTag(ArrayList<String> cancelrequestlist) {
        // The tag is the current time in milliseconds, so two requests started in the same
        // millisecond get equal tags. The caller's list must not be null, or add throws a
        // NullPointerException.
        String cancel_tag = "" + System.currentTimeMillis();
        cancelrequestlist.add(cancel_tag);
        return cancel_tag;
    }
}
