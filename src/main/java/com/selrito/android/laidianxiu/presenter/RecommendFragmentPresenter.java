/*
 * Sets up the tabbed pager of the recommend screen and loads the column list that defines its
 * tabs. getCacheData reads the last column list saved in SharedPreferences on a pool thread and
 * posts it at once as a RecommendFragmentEvent, then fetches a fresh list only to update the
 * cache; when no cache exists it fetches and posts the result. destroy cancels requests and clears
 * context, which every callback checks before it posts.
 */
package com.selrito.android.laidianxiu.presenter;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lzy.okgo.model.Response;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.MyJsonCallBack;
import com.selrito.android.commonlib.common.utils.OkGoUtils;
import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.commonlib.common.utils.ThreadUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.RecommendFragmentEvent;
import com.selrito.android.laidianxiu.model.my.GetAllColumnListInterfaceActionModule;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.ServerApiManage;
import com.selrito.android.laidianxiu.view.adapter.FragmentPagerAdapter;
import com.selrito.android.laidianxiu.view.fragment.BaseFragment;

import java.util.ArrayList;

public class RecommendFragmentPresenter extends BasePresenter {
    private Context context;
    /**
     * Handed to each request and passed to OkGoUtils.cancelTag in destroy.
     */
    private ArrayList<String> tagList = new ArrayList<>();

    public RecommendFragmentPresenter(String tag, Context context) {
        super(tag);
        this.context = context;
    }

    public void destroy() {
        OkGoUtils.cancelTag(tagList);
        context = null;
    }

    /**
     * Does nothing after destroy. setupWithViewPager must run before the loop because it creates
     * the tabs from the adapter; the loop then sets each tab's text to its fragment's title and
     * gives it the shared background. The offscreen limit equals the fragment count, so every page
     * is kept alive once it has been created.
     */
    public void initData(ViewPager mViewPager, FragmentPagerAdapter mFragmentPagerAdapter, TabLayout mTabs, ArrayList<BaseFragment> mFragmentDatas) {
        if (context == null) return;
        mViewPager.setAdapter(mFragmentPagerAdapter);
        mViewPager.setOffscreenPageLimit(mFragmentDatas.size());
        mTabs.setupWithViewPager(mViewPager);
        int tabCount = mFragmentDatas.size();
        for (int i = 0; i < tabCount; i++) {
            TabLayout.Tab tab = mTabs.getTabAt(i);
            if (tab != null) {
                tab.view.setBackground(context.getResources().getDrawable(R.drawable.tab_title_bg));
                tab.setText(mFragmentDatas.get(i).getTitle());
            }
        }
    }


    public void getCacheData() {
        ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
            @Override
            public void run() {
                if (context == null) return;
                String recommendFragmentCache = SharedPreferencesUtils.getLong(context, ConstanUtil.SPL_HOME_DATA_TYPE, "");
                GetAllColumnListInterfaceActionModule allColumnListInterfaceActionModule = Utils.fromJson(recommendFragmentCache, GetAllColumnListInterfaceActionModule.class);
                // A null result from the cache leads to a fetch whose result is posted.
                if (allColumnListInterfaceActionModule == null) {
                    getAllColumnListInterfaceAction(false);
                } else {
                    RecommendFragmentEvent recommendFragmentEvent = new RecommendFragmentEvent(tag);
                    recommendFragmentEvent.allColumnListInterfaceActionModule = allColumnListInterfaceActionModule;
                    EventBusUtils.post(recommendFragmentEvent);
                    // Because isCache is true, the fresh list overwrites the cache but is not
                    // posted, so new columns appear only on a later getCacheData call.
                    getAllColumnListInterfaceAction(true);
                }
            }
        });
    }

    private void getAllColumnListInterfaceAction(boolean isCache) {
        ServerApiManage.getAllColumnListInterfaceAction(context, tagList
                , new MyJsonCallBack<GetAllColumnListInterfaceActionModule>() {
                    @Override
                    public void onSuccess(Response<GetAllColumnListInterfaceActionModule> response) {
                        if (context == null) return;
                        GetAllColumnListInterfaceActionModule allColumnListInterfaceActionModule = response.body();
                        RecommendFragmentEvent recommendFragmentEvent = new RecommendFragmentEvent(tag);
                        // Only a zero return_code is cached; any other code becomes a toast with
                        // the code appended.
                        if (allColumnListInterfaceActionModule.return_code == 0) {
                            recommendFragmentEvent.allColumnListInterfaceActionModule = allColumnListInterfaceActionModule;
                            ThreadUtils.getInstance().newCachedThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    if (context == null) return;
                                    SharedPreferencesUtils.saveLong(context, ConstanUtil.SPL_HOME_DATA_TYPE, Utils.toJson(allColumnListInterfaceActionModule));
                                }
                            });
                        } else {
                            recommendFragmentEvent.toastMessage = context.getResources().getString(R.string.request_failed) + allColumnListInterfaceActionModule.return_code;
                        }
                        // With isCache set, a failure code is dropped without a message, while
                        // onError below still posts its toast.
                        if (!isCache) EventBusUtils.post(recommendFragmentEvent);
                    }

                    @Override
                    public void onError(Response<GetAllColumnListInterfaceActionModule> response) {
                        super.onError(response);
                        if (context == null) return;
                        RecommendFragmentEvent recommendFragmentEvent = new RecommendFragmentEvent(tag);
                        recommendFragmentEvent.toastMessage = context.getResources().getString(R.string.request_exception) + OkGoUtils.getRequestError(response.getException());
                        EventBusUtils.post(recommendFragmentEvent);
                    }
                });
    }
}
