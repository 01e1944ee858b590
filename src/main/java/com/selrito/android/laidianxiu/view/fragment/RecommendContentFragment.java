/*
 * Shows one tab of recommended call-show items in a two-column grid with pull-to-refresh and
 * load-more. The fragment's title serves as the tag passed to each presenter call, and the
 * presenter's results come back as EventBus events that carry the same tag; each fragment handles
 * only its own. Tapping an item opens a multi-item preview of up to seven items around it, or a
 * video picker for a special item. A separate event marks that the chosen call-in background
 * changed, and the grid item is updated on the next resume.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnLoadMoreListener;
import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.LaiDianXiuSetRefreshEvent;
import com.selrito.android.laidianxiu.model.event.RecommendContentFragmentEvent;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.presenter.RecommendContentPresenter;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.view.activity.MutipleYuLanActivity;
import com.selrito.android.laidianxiu.view.activity.VideoSelectActivity;
import com.selrito.android.laidianxiu.view.adapter.RecommendContentAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendContentFragment extends BaseFragment {

    private SwipeRefreshLayout refreshLayout;
    private RecommendContentAdapter recommendContentAdapter;
    private RecommendContentPresenter recommendContentPresenter;

    public static RecommendContentFragment newInstance(String tag){
        RecommendContentFragment fragment = new RecommendContentFragment();
        // The tag is kept as the fragment title because every presenter call and event match reads
        // it back through getTitle.
        fragment.setTitle(tag);
        return fragment;
    }

    @Override
    protected int getContentViewId() {
        return R.layout.srl_and_rv;
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.sar_srl);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                recommendContentPresenter.refreshData(getTitle());
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.sar_rv);
        // The adapter starts empty; its data only comes from the result events handled below.
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        recommendContentAdapter = new RecommendContentAdapter(null);
        recommendContentAdapter.getLoadMoreModule().setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                recommendContentPresenter.loadMoreData(getTitle());
            }
        });
        recommendContentAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                // The item with HOME_D3_ID opens the video picker instead of a preview and is also
                // skipped when building the preview list.
                if(ConstanUtil.HOME_D3_ID.equals(((RecommendContentModel.ShowAryBean)adapter.getItem(position)).id)){
                    VideoSelectActivity.intentTo(requireContext());
                    return;
                }
                ArrayList<RecommendContentModel.ShowAryBean> showAryBeans = new ArrayList<RecommendContentModel.ShowAryBean>();
                int curPosition = 0;
                // Collects from three before to three after the tap, skipping indices below zero,
                // at or past getItemCount() - 1, and the HOME_D3_ID item. curPosition counts kept
                // items before the tap, so it is the tapped item's index in the new list; for
                // position 1 of 20 items, indices 0 to 4 are kept and curPosition is 1.
                for(int i=position-3; i<=position+3;i++){
                    if(i<0 || i>=adapter.getItemCount()-1){
                        continue;
                    }
                    RecommendContentModel.ShowAryBean item = (RecommendContentModel.ShowAryBean) adapter.getItem(i);
                    if(ConstanUtil.HOME_D3_ID.equals(item.id)){
                        continue;
                    }
                    showAryBeans.add(item);
                    if(i<position){
                        curPosition++;
                    }
                }
                MutipleYuLanActivity.actionStart(getActivity(),showAryBeans,curPosition);
            }
        });
        recyclerView.setAdapter(recommendContentAdapter);

        // Built after the listeners that use it are set, but before any of them can fire, since
        // loadData only runs at the first resume.
        recommendContentPresenter = new RecommendContentPresenter(getTitle(),requireContext());

        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        recommendContentPresenter.loadData(getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        recommendContentAdapter.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        recommendContentAdapter.onResume();
        if (needRefresh) {
            needRefresh = false;
            // The change was only flagged while the fragment may have been off screen; the adapter
            // is handed the saved background id now that it is visible.
            recommendContentAdapter.refreshItem(ConstanUtil.getCallInBgID(requireContext()));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recommendContentAdapter.release();
        // Paired with the register call in initView, so each view creation and destruction
        // registers and unregisters once.
        EventBusUtils.unregister(this);
        recommendContentPresenter.destroy();
    }

    private boolean needRefresh = false;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void laiDianXiuSetRefreshEvent(LaiDianXiuSetRefreshEvent event) {
        needRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void recommendContentFragmentEvent(RecommendContentFragmentEvent event) {
        // Events from other tabs carry other tags and are ignored here.
        if(!getTitle().equals(event.tag)){
            return;
        }
        if(event.showSuccess){
            showSuccess();
        }
        if(event.showFailed){
            // The failed page is shown only when the grid is empty, so an existing list stays
            // visible after a failed refresh.
            if(recommendContentAdapter.getItemCount()==0){
                showFailed();
            }
        }
        if(!TextUtils.isEmpty(event.toastMessage)){
            showToastMessage(event.toastMessage);
        }
        if(event.loadMoreError){
            recommendContentAdapter.getLoadMoreModule().loadMoreFail();
        }
        if(event.loadMoreComplete){
            recommendContentAdapter.getLoadMoreModule().loadMoreComplete();
        }
        if(event.loadMoreEnd){
            recommendContentAdapter.getLoadMoreModule().loadMoreEnd();
        }
        // A refresh result replaces the list and stops the spinner; any other result with data is
        // a further page and is appended.
        if(event.hideRefresh){
            refreshLayout.setRefreshing(false);
            if(event.recommendContentModel!=null){
                recommendContentAdapter.setNewInstance(event.recommendContentModel.shwo_ary);
            }
        }else{
            if(event.recommendContentModel!=null){
                recommendContentAdapter.addData(event.recommendContentModel.shwo_ary);
            }
        }
    }

}
