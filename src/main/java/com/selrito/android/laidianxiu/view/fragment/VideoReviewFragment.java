/*
 * Lists videos that are under review. The presenter wires the RecyclerView and the swipe refresh
 * layout and returns the adapter that this fragment fills. loadData asks the presenter for the
 * list, and the result comes back as a VideoReviewEvent on the main thread, which sets the list,
 * shows success or failure, and stops the refresh spinner.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoReviewEvent;
import com.selrito.android.laidianxiu.presenter.VideoReviewPresenter;
import com.selrito.android.laidianxiu.view.adapter.VideoReviewFragmentAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoReviewFragment extends BaseFragment {

    public static VideoReviewFragment newInstance() {
        return new VideoReviewFragment();
    }

    private SwipeRefreshLayout refreshLayout;

    private VideoReviewFragmentAdapter videoReviewFragmentAdapter;

    private VideoReviewPresenter videoReviewPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.srl_and_rv;
    }

    @Override
    protected void initView(@NonNull View view) {
        showTitle1(R.string.video_review_title);

        refreshLayout = view.findViewById(R.id.sar_srl);

        videoReviewPresenter = new VideoReviewPresenter();
        // The presenter builds and returns the adapter; the fragment keeps it so videoReviewEvent
        // can set its list.
        videoReviewFragmentAdapter = videoReviewPresenter.create(requireContext(), view.findViewById(R.id.sar_rv), refreshLayout);

        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        // No result comes back from this call; the data arrives through videoReviewEvent.
        videoReviewPresenter.getVideoList();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        videoReviewPresenter.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoReviewEvent(VideoReviewEvent event) {
        if (!TextUtils.isEmpty(event.toastMessage)) {
            showToastMessage(event.toastMessage);
        }

        // A non-null model means the load succeeded; its audit_ary replaces the adapter's list.
        if (event.videoReviewModel != null) {
            showSuccess();

            videoReviewFragmentAdapter.setList(event.videoReviewModel.audit_ary);
        }

        // Failure and a toast can come in the same event; they are handled separately.
        if (event.loadFailed) {
            showFailed();
        }

        // Runs for every event, so the pull-to-refresh spinner stops after success, failure or a
        // plain message.
        refreshLayout.setRefreshing(false);
    }
}
