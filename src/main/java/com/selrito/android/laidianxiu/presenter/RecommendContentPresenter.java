/*
 * Loads the paged content list for one column and reports every outcome as a
 * RecommendContentFragmentEvent, whose flags tell the view which state to show: success page,
 * failure page, refresh and load-more state, or toast. loadData shows cached JSON from
 * SharedPreferences first when it exists, then fetches page 1 quietly just to renew the cache;
 * without a cache it fetches and posts the result. refreshData and loadMoreData call getSearchData
 * directly and share its page counter. When the tag or column id equals the home_tab_all string,
 * four built-in local items are placed before the list. destroy cancels requests and clears
 * context, which all callbacks check.
 */
package com.selrito.android.laidianxiu.presenter;

import android.content.Context;

import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.commonlib.common.utils.ThreadUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.RecommendContentFragmentEvent;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.util.ServerApiManage;

import java.util.ArrayList;

public class RecommendContentPresenter extends BasePresenter {
    /**
     * Handed to each request and passed to OkGoUtils.cancelTag in destroy.
     */
    private ArrayList<String> tagList = new ArrayList<>();
    private Context context;
    /**
     * Next page to request. loadData and refreshData reset it to 1, and it advances only after a
     * successful response, so a failed load-more retries the same page.
     */
    private int page = 1;

    public RecommendContentPresenter(String tag, Context context) {
        super(tag);
        this.context = context;
    }

    public void destroy() {
        OkGoUtils.cancelTag(tagList);
        context = null;
    }

    /**
     * For the all tab the local items are posted at once with showSuccess, before the cache is
     * read, so the tab has content immediately; addSuccessKey then withholds showSuccess for that
     * tab.
     */
    public void loadData(String column_id) {
        if (context == null) return;
        page = 1;
        if (context.getResources().getString(R.string.home_tab_all).equals(tag)) {
            ArrayList<RecommendContentModel.ShowAryBean> list = getAllLocalData();
            RecommendContentFragmentEvent recommendContentFragmentEvent = new RecommendContentFragmentEvent(tag);
            recommendContentFragmentEvent.showSuccess = true;
            RecommendContentModel recommendContentModel = new RecommendContentModel();
            recommendContentModel.shwo_ary = list;
            recommendContentFragmentEvent.recommendContentModel = recommendContentModel;
            EventBusUtils.post(recommendContentFragmentEvent);
        }
        // The cache read and JSON parsing run on a pool thread, not on the caller's thread.
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                if (context == null) return;
                // The cache key is per column, e.g. SPL_HOME_DATA_DATA + "_" + "7" for column 7.
                String recommendContentFragmentCache = SharedPreferencesUtils.getLong(context, ConstanUtil.SPL_HOME_DATA_DATA + "_" + column_id, "");
                RecommendContentModel recommendContentModel = Utils.fromJson(recommendContentFragmentCache, RecommendContentModel.class);
                // With no cache this is a normal first load, and its result is posted.
                if (recommendContentModel == null) {
                    getSearchData(column_id, false, true, false, false, null);
                } else {
                    RecommendContentFragmentEvent recommendContentFragmentEvent = new RecommendContentFragmentEvent(tag);
                    recommendContentFragmentEvent.recommendContentModel = recommendContentModel;
                    // Flagged as a first load at page 1, so tabs other than the all tab get
                    // showSuccess from the cached data.
                    addSuccessKey(recommendContentFragmentEvent, true, false, false, false);
                    EventBusUtils.post(recommendContentFragmentEvent);
                    // Because isCache is true, a successful response only rewrites the cache and
                    // advances page; it is not posted, so the cached list stays on screen. Network
                    // errors from this fetch are still posted.
                    getSearchData(column_id, true, true, false, false, null);
                }
            }
        });
    }

    /**
     * Only for the all column is a fresh local list passed, so the refreshed result again starts
     * with the four built-in items.
     */
    public void refreshData(String column_id) {
        if (context == null) return;
        page = 1;
        getSearchData(column_id, false, false, false, true
                , context.getResources().getString(R.string.home_tab_all).equals(column_id) ? getAllLocalData() : null);
    }

    /**
     * Uses the current page unchanged; after a successful page 1 load it requests page 2.
     */
    public void loadMoreData(String column_id) {
        getSearchData(column_id, false, false, true, false, null);
    }


    /**
     * Builds four fixed entries from raw and drawable resources, with an empty column name and
     * zero counts; the third, Diy, has an image but no video_url. A new list is built on every
     * call, which matters because getSearchData appends server items to it.
     */
    private ArrayList<RecommendContentModel.ShowAryBean> getAllLocalData() {
        ArrayList<RecommendContentModel.ShowAryBean> list = new ArrayList<>();
        RecommendContentModel.ShowAryBean showAryBean1 = new RecommendContentModel.ShowAryBean();
        showAryBean1.id = ConstanUtil.HOME_D1_ID;
        showAryBean1.title = "Love";
        showAryBean1.image_url = FileUtil.getResourceUri(context, R.raw.image_001);
        showAryBean1.video_url = FileUtil.getResourceUri(context, R.raw.video_001);
        showAryBean1.column_name = "";
        showAryBean1.label_type = "0";
        showAryBean1.play_count = "0";
        list.add(showAryBean1);
        RecommendContentModel.ShowAryBean showAryBean2 = new RecommendContentModel.ShowAryBean();
        showAryBean2.id = ConstanUtil.HOME_D2_ID;
        showAryBean2.title = "Marquee";
        showAryBean2.image_url = FileUtil.getResourceUri(context, R.raw.image_002);
        showAryBean2.video_url = FileUtil.getResourceUri(context, R.raw.video_002);
        showAryBean2.column_name = "";
        showAryBean2.label_type = "0";
        showAryBean2.play_count = "0";
        list.add(showAryBean2);
        RecommendContentModel.ShowAryBean showAryBean3 = new RecommendContentModel.ShowAryBean();
        showAryBean3.id = ConstanUtil.HOME_D3_ID;
        showAryBean3.title = "Diy";
        showAryBean3.image_url = FileUtil.getResourceUri(context, R.drawable.ldx_diy_item_enter_bg);
        showAryBean3.column_name = "";
        showAryBean3.label_type = "0";
        showAryBean3.play_count = "0";
        list.add(showAryBean3);
        RecommendContentModel.ShowAryBean showAryBean4 = new RecommendContentModel.ShowAryBean();
        showAryBean4.id = ConstanUtil.HOME_D4_ID;
        showAryBean4.title = "DaDaDa";
        showAryBean4.image_url = FileUtil.getResourceUri(context, R.raw.image_003);
        showAryBean4.video_url = FileUtil.getResourceUri(context, R.raw.video_003);
        showAryBean4.column_name = "";
        showAryBean4.label_type = "0";
        showAryBean4.play_count = "0";
        list.add(showAryBean4);
        return list;
    }

    private void getSearchData(String column_id, boolean isCache, boolean isFirst, boolean isLoadMore, boolean isRefresh, ArrayList<RecommendContentModel.ShowAryBean> localDataList) {
        // Page size is fixed at 10, and both page and size are sent as strings.
        ServerApiManage.getDetailByColumnInterfaceAction(context, tagList, column_id, page + "", "10"
                , new MyJsonCallBack<RecommendContentModel>() {
                    @Override
                    public void onSuccess(Response<RecommendContentModel> response) {
                        if (context == null) return;
                        RecommendContentModel recommendContentModel = response.body();
                        RecommendContentFragmentEvent recommendContentFragmentEvent = new RecommendContentFragmentEvent(tag);
                        if (recommendContentModel.return_code == 0) {
                            // Only the first page is cached, so the cache always holds the head of
                            // the list. This check runs before the page++ below, so it sees the
                            // page that was requested.
                            if(page == 1) {
                                ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (context == null) return;
                                        SharedPreferencesUtils.saveLong(context, ConstanUtil.SPL_HOME_DATA_DATA + "_" + column_id, Utils.toJson(recommendContentModel));
                                    }
                                });
                            }
                            // Local items come first: for the all column, page 1 yields 4 local
                            // items followed by up to 10 server items, 14 in all.
                            if (localDataList != null) {
                                if (recommendContentModel.shwo_ary != null)
                                    localDataList.addAll(recommendContentModel.shwo_ary);
                                recommendContentModel.shwo_ary = localDataList;
                            }
                            recommendContentFragmentEvent.recommendContentModel = recommendContentModel;
                            int contentDataCount = 0;
                            // Only load-more counts items, so a first load or refresh that returns
                            // nothing is still reported as not empty. For load-more, 0 items sets
                            // loadMoreEnd and any other count sets loadMoreComplete.
                            if (isLoadMore) {
                                if (recommendContentModel.shwo_ary != null)
                                    contentDataCount = recommendContentModel.shwo_ary.size();
                            } else {
                                contentDataCount = 0;
                            }
                            // Called before page++, so addSuccessKey still sees page 1 for a first
                            // load.
                            addSuccessKey(recommendContentFragmentEvent, isFirst, isLoadMore, contentDataCount == 0, isRefresh);
                            page++;
                        } else {
                            String toastMessage = context.getResources().getString(R.string.request_failed) + recommendContentModel.return_code;
                            addFailedKey(recommendContentFragmentEvent, isFirst, isLoadMore, isRefresh, toastMessage);
                        }
                        if (!isCache) EventBusUtils.post(recommendContentFragmentEvent);
                    }

                    @Override
                    public void onError(Response<RecommendContentModel> response) {
                        super.onError(response);
                        if (context == null) return;
                        // Network errors are posted even for a cache-only fetch.
                        RecommendContentFragmentEvent recommendContentFragmentEvent = new RecommendContentFragmentEvent(tag);
                        String toastMessage = context.getResources().getString(R.string.request_exception) + OkGoUtils.getRequestError(response.getException());
                        addFailedKey(recommendContentFragmentEvent, isFirst, isLoadMore, isRefresh, toastMessage);
                        EventBusUtils.post(recommendContentFragmentEvent);
                    }
                });
    }

    /**
     * showSuccess is set only for a first load at page 1 on a tab other than home_tab_all, because
     * that tab already reported success with its local items. hideRefresh follows isRefresh, and
     * load-more state is set only for load-more requests.
     */
    private void addSuccessKey(RecommendContentFragmentEvent recommendContentFragmentEvent, boolean isFirst, boolean isLoadMore, boolean isEmptyData, boolean isRefresh) {
        if (isFirst && page == 1 && !context.getResources().getString(R.string.home_tab_all).equals(tag))
            recommendContentFragmentEvent.showSuccess = true;
        recommendContentFragmentEvent.hideRefresh = isRefresh;
        if (isLoadMore) {
            if (isEmptyData) recommendContentFragmentEvent.loadMoreEnd = true;
            else recommendContentFragmentEvent.loadMoreComplete = true;
        }
    }

    /**
     * On a first load at page 1 outside the all tab, the failure page replaces the toast; in every
     * other case the message is shown as a toast. A failed load-more also sets loadMoreError.
     */
    private void addFailedKey(RecommendContentFragmentEvent recommendContentFragmentEvent, boolean isFirst, boolean isLoadMore, boolean isRefresh, String toastMessage) {
        recommendContentFragmentEvent.toastMessage = toastMessage;
        if (isFirst && page == 1 && !context.getResources().getString(R.string.home_tab_all).equals(tag)) {
            recommendContentFragmentEvent.showFailed = true;
            recommendContentFragmentEvent.toastMessage = null;
        }
        recommendContentFragmentEvent.hideRefresh = isRefresh;
        if (isLoadMore) recommendContentFragmentEvent.loadMoreError = true;
    }
}
