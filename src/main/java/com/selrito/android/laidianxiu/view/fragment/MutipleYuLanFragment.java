/*
 * Previews a list of call-show items in two synchronised horizontal pagers: a full background
 * pager and a foreground card pager. The list and start index come from arguments; swiping the
 * cards moves the background to the same page once the swipe settles and sets the button label to
 * apply or download. The button opens a single-item preview of the current card. An EventBus
 * refresh event re-centres both pagers on the item whose id is saved as the call-in background.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.tmall.ultraviewpager.UltraViewPager;
import com.tmall.ultraviewpager.transformer.UltraDepthScaleTransformer;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.common.utils.LogUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.LaiDianXiuSetRefreshEvent;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.view.activity.SingleYuLanActivity;
import com.selrito.android.laidianxiu.view.adapter.MutipleYulanAdapter;
import com.selrito.android.laidianxiu.view.adapter.MutipleYulanBgAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MutipleYuLanFragment extends BaseFragment{

    private UltraViewPager ultraViewPager;
    private UltraViewPager ultra_viewpagerBg;
    /**
     * Shared by both pagers and the button handlers; infinite loop is off, so a pager position is
     * a direct index into this list.
     */
    private ArrayList<RecommendContentModel.ShowAryBean> mShowAryBeans;
    private int defaultPosition = 0;

    private TextView download;
    private ImageView back;

    public static MutipleYuLanFragment newInstance(ArrayList<RecommendContentModel.ShowAryBean> showAryBeans, int position){
        Bundle bundle = new Bundle();
        bundle.putSerializable("show_array",showAryBeans);
        bundle.putInt("default_position",position);
        MutipleYuLanFragment fragment = new MutipleYuLanFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private static final String TAG = "MutipleYuLanFragment";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are always set by newInstance; the unchecked cast relies on the list being
        // stored under the same key.
        mShowAryBeans = (ArrayList<RecommendContentModel.ShowAryBean>) arguments.getSerializable("show_array");
        defaultPosition = arguments.getInt("default_position");
    }
    private boolean isPlayBackAd = false;
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusUtils.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void laiDianXiuSetRefreshEvent(LaiDianXiuSetRefreshEvent event) {
        String id = ConstanUtil.getCallInBgID(getContext());
        boolean isContains = false;
        for(int i=0;i<mShowAryBeans.size();i++){
            if(mShowAryBeans.get(i).id.equals(id)){
                defaultPosition = i;
                isContains = true;
                break;
            }
        }
        if(isContains){
            MutipleYulanAdapter adapter = new MutipleYulanAdapter(getActivity(), mShowAryBeans);
            ultraViewPager.setAdapter(adapter);
            ultra_viewpagerBg.setCurrentItem(defaultPosition);
            ultraViewPager.setCurrentItem(defaultPosition);
        }
    }

    @Override
    protected void initView(View view) {
        back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen the same way as the system back key.
                getActivity().onBackPressed();
            }
        });
        download = view.findViewById(R.id.download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the card pager, not the background one, because the background only
                // catches up after a swipe comes to rest.
                int currentItem = ultraViewPager.getCurrentItem();
                RecommendContentModel.ShowAryBean showAryBean = mShowAryBeans.get(currentItem);
                SingleYuLanActivity.actionStart(getActivity(),showAryBean);
            }
        });
        // Registration happens last so an event cannot arrive before both pagers exist; the
        // matching unregister is in onDestroy.
        initultra_viewpagerBg(view);
        initultra_viewpager(view);
        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        showSuccess();
    }

    private void initultra_viewpagerBg(View view) {
        ultra_viewpagerBg = view.findViewById(R.id.ultra_viewpagerBg);
        //初始化UltraViewPager
        ultra_viewpagerBg.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        // This pager gets the only page indicator; the card pager has none.
        MutipleYulanBgAdapter adapterBg = new MutipleYulanBgAdapter(mShowAryBeans);
        ultra_viewpagerBg.setAdapter(adapterBg);
        ultra_viewpagerBg.initIndicator();
        // The 5 dp radius is converted to pixels for the current screen, for example 10 px at a
        // density of 2.0, and the dots sit centred at the bottom above a dp_80 margin.
        ultra_viewpagerBg.getIndicator().setOrientation(UltraViewPager.Orientation.HORIZONTAL)
                .setFocusColor(Color.GREEN)
                .setNormalColor(Color.WHITE)
                .setRadius((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()))
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM)
                .setMargin(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.dp_80))
                .build();
        // Starts on the same index as the card pager so the two agree before any swipe.
        ultra_viewpagerBg.setCurrentItem(defaultPosition);
    }

    private void initultra_viewpager(View view) {
        ultraViewPager = view.findViewById(R.id.ultra_viewpager);
        //初始化UltraViewPager
        ultraViewPager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL);
        MutipleYulanAdapter adapter = new MutipleYulanAdapter(getActivity(), mShowAryBeans);
        ultraViewPager.setAdapter(adapter);
        // Each card takes 75% of the pager width so the neighbouring cards show at the sides, and
        // the depth-scale transformer shrinks them.
        ultraViewPager.setMultiScreen(0.75f);
        ultraViewPager.setRatio(0.7f);
        ultraViewPager.setAutoMeasureHeight(true);
        ultraViewPager.setPageTransformer(false, new UltraDepthScaleTransformer());
        ultraViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                LogUtils.i(TAG,"---onPageScrolled----"+position);
            }

            @Override
            public void onPageSelected(int position) {
                LogUtils.i(TAG,"---onPageSelected----"+position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                LogUtils.i(TAG,"---onPageScrollStateChanged----"+state+"----"+ultraViewPager.getCurrentItem());
                // The background and the button label follow only after a swipe settles, not while
                // scrolling.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int currentItem = ultraViewPager.getCurrentItem();
                    ultra_viewpagerBg.setCurrentItem(currentItem);
                    RecommendContentModel.ShowAryBean showAryBean = mShowAryBeans.get(currentItem);
                    // The label shows apply when the item's files are already downloaded,
                    // otherwise download.
                    if(FileUtil.isFileDownload(showAryBean.id,showAryBean.video_url,showAryBean.image_url)){
                        download.setText(getString(R.string.yulan_set_apply));
                    }else{
                        download.setText(getString(R.string.yulan_set_download));
                    }
                }
            }
        });
        // Looping is turned off before the start page is set, so defaultPosition is used as a
        // plain list index.
        ultraViewPager.setInfiniteLoop(false);
        ultraViewPager.setCurrentItem(defaultPosition);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_mutiple_yulan;
    }

}
