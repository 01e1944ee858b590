/*
 * Shows the recommend screen as a ViewPager of RecommendContentFragment tabs tied to a TabLayout;
 * it starts with a single all tab and grows when column data arrives. initView builds both
 * presenters and the first adapter and registers for events. loadData asks for cached columns and
 * a version check, and the answers come back as EventBus events filtered by TAG. arrayList is
 * shared between the first setup and the event handler, which appends to it and rebuilds the
 * adapter.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.Utils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.CheckAppVersionEvent;
import com.selrito.android.laidianxiu.model.event.RecommendFragmentEvent;
import com.selrito.android.laidianxiu.model.my.GetAllColumnListInterfaceActionModule;
import com.selrito.android.laidianxiu.presenter.CheckAppVersionPresenter;
import com.selrito.android.laidianxiu.presenter.RecommendFragmentPresenter;
import com.selrito.android.laidianxiu.view.adapter.FragmentPagerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendFragment extends BaseFragment {

    /**
     * Passed to both presenters and compared with each event's tag, so events carrying another
     * screen's tag, such as SettingFragment's own TAG, are dropped.
     */
    private static final String TAG = "RecommendFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;

    /**
     * Pages in tab order: index 0 is the all tab added in initView, and column tabs follow in the
     * order events deliver them.
     */
    private ArrayList<BaseFragment> arrayList;
    private RecommendFragmentPresenter recommendFragmentPresenter;
    private CheckAppVersionPresenter checkAppVersionPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_recommend_list;
    }

    @Override
    protected void initView( View view) {
        viewPager = view.findViewById(R.id.frl_vp);
        tabLayout = view.findViewById(R.id.frl_tl);

        checkAppVersionPresenter = new CheckAppVersionPresenter(TAG, requireContext());
        checkAppVersionPresenter.autoCheck();

        recommendFragmentPresenter = new RecommendFragmentPresenter(TAG, requireContext());

        arrayList = new ArrayList<>();
        arrayList.add(RecommendContentFragment.newInstance(getString(R.string.home_tab_all)));
        FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(requireActivity(), arrayList);
        // The pager works with only the all tab before any column data exists; the event handler
        // repeats this call later with a new adapter over the same list.
        recommendFragmentPresenter.initData(viewPager, fragmentPagerAdapter, tabLayout, arrayList);

        // Paired with the unregister in onDestroyView, so registration follows the view's lifetime
        // rather than the fragment's.
        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        showSuccess();

        // Cached columns arrive later through recommendFragmentEvent, not as a return value.
        recommendFragmentPresenter.getCacheData();

        checkAppVersionPresenter.checkVersion();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();

        EventBusUtils.unregister(this);
        recommendFragmentPresenter.destroy();
        // destroy also pauses any APK download from this screen.
        checkAppVersionPresenter.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recommendFragmentEvent(RecommendFragmentEvent recommendFragmentEvent) {
        if(!TAG.equals(recommendFragmentEvent.tag)){
            return;
        }
        if(!TextUtils.isEmpty(recommendFragmentEvent.toastMessage)){
            showToastMessage(recommendFragmentEvent.toastMessage);
        }
        // Columns are appended after what arrayList already holds and nothing is removed: the all
        // tab plus columns A and B gives three pages, and a second delivery of A and B would add
        // them again.
        if(recommendFragmentEvent.allColumnListInterfaceActionModule != null){
            for(GetAllColumnListInterfaceActionModule.ColumnAryBean columnAryBean : recommendFragmentEvent.allColumnListInterfaceActionModule.getColumn_ary()){
                arrayList.add(RecommendContentFragment.newInstance(columnAryBean.getName()));
            }
            // A fresh adapter is built over the same list instead of notifying the old one.
            FragmentPagerAdapter fragmentPagerAdapter = new FragmentPagerAdapter(requireActivity(), arrayList);
            recommendFragmentPresenter.initData(viewPager, fragmentPagerAdapter, tabLayout, arrayList);
       }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void checkAppVersionEvent(CheckAppVersionEvent checkAppVersionEvent) {
        if(!TAG.equals(checkAppVersionEvent.tag)){
            return;
        }

        if(!Utils.checkStrNull(checkAppVersionEvent.toastMessage)){
            showToastMessage(checkAppVersionEvent.toastMessage);
        }
        if(checkAppVersionEvent.showAlertDialog){
            // The left button only closes the dialog; the right one hands control back to the
            // presenter through rightClick.
            showAlertDialog(checkAppVersionEvent.title, checkAppVersionEvent.message, checkAppVersionEvent.left, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //取消不处理
                }
            }, checkAppVersionEvent.right, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    checkAppVersionPresenter.rightClick();
                }
            });
        }
    }
}
