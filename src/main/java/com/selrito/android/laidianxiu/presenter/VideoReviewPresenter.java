/*
 * Fetches the video review list from the server and publishes the result as a VideoReviewEvent on
 * the event bus rather than filling the adapter directly. create sets up a two-column grid and a
 * pull-to-refresh listener that marks the load as a refresh before calling getVideoList. destroy
 * clears the context, so callbacks that arrive later return without posting. The isRefresh flag is
 * shared by the listener and both callbacks, and it is reset after every response.
 */
package com.selrito.android.laidianxiu.presenter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoReviewEvent;
import com.selrito.android.laidianxiu.model.my.VideoReviewModel;
import com.selrito.android.laidianxiu.util.ServerApiManage;
import com.selrito.android.laidianxiu.view.adapter.VideoReviewFragmentAdapter;

import java.util.ArrayList;

public class VideoReviewPresenter {

    /**
     * Set by create and cleared by destroy. While it is null, getVideoList and both callbacks
     * return early, so nothing is posted after destroy.
     */
    private Context context;
    /**
     * Passed to every request in getVideoList and to OkGoUtils.cancelTag in destroy.
     */
    private ArrayList<String> tagList = new ArrayList<>();
    /**
     * True only between a pull-to-refresh and the next response. It suppresses loadFailed, so a
     * failed refresh shows only the toast.
     */
    private boolean isRefresh;

    /**
     * Must run before getVideoList, because context stays null until this call. Returns the
     * adapter so the caller can fill it from the posted events.
     */
    public VideoReviewFragmentAdapter create(Context context, RecyclerView videoReviewList, SwipeRefreshLayout videoReviewRefreshLayout) {
        this.context = context;
        VideoReviewFragmentAdapter mAdapter = new VideoReviewFragmentAdapter();
        videoReviewList.setLayoutManager(new GridLayoutManager(context, 2));
        videoReviewList.setAdapter(mAdapter);

        //刷新事件
        videoReviewRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefresh = true;
                getVideoList();
            }
        });
        return mAdapter;
    }

    public void destroy() {
        OkGoUtils.cancelTag(tagList);
        this.context = null;
    }

    public void getVideoList() {
        if(context==null){
            return;
        }

        ServerApiManage.getAuditDataInterfaceAction(context,tagList, new MyJsonCallBack<VideoReviewModel>() {

            @Override
            public void onSuccess(Response<VideoReviewModel> response) {
                // A response that arrives after destroy is dropped here.
                if(context==null){
                    return;
                }

                VideoReviewEvent event = new VideoReviewEvent();
                // A return_code of 0 means success. Any other code builds the toast from the
                // request_failed string followed by the code; for example, code 3 appends "3".
                if (response.body().return_code == 0) {
                    event.videoReviewModel = response.body();
                } else {
                    // 数据加载失败只在刷新时不显示
                    if (!isRefresh) {
                        event.loadFailed = true;
                    }
                    event.toastMessage = context.getResources().getString(R.string.request_failed)+response.body().return_code;
                }
                // Reset on both branches so that a later load that is not a refresh reports
                // failure again.
                isRefresh = false;

                EventBusUtils.post(event);
            }

            @Override
            public void onError(Response<VideoReviewModel> response) {
                super.onError(response);
                if(context==null){
                    return;
                }

                VideoReviewEvent event = new VideoReviewEvent();
                // The toast combines the request_exception string with the text OkGoUtils derives
                // from the response's exception.
                event.toastMessage = context.getResources().getString(R.string.request_exception) + OkGoUtils.getRequestError(response.getException());
                // 数据加载失败只在刷新时不显示
                if (!isRefresh) {
                    event.loadFailed = true;
                }
                isRefresh = false;

                EventBusUtils.post(event);
            }
        });
    }
}
