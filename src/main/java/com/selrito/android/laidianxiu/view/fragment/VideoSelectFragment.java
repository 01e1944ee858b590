/*
 * Lists videos to choose from for editing. The presenter binds the RecyclerView and returns the
 * adapter. loadData first checks permissions through the presenter and loads the list only when
 * that check returns false. Results arrive as VideoSelectEvent on the main thread: a list fills
 * the adapter, and a single chosen video opens the edit screen with that video's data.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoSelectEvent;
import com.selrito.android.laidianxiu.presenter.VideoSelectPresenter;
import com.selrito.android.laidianxiu.view.activity.VideoEditActivity;
import com.selrito.android.laidianxiu.view.adapter.VideoSelectFragmentAdapter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoSelectFragment extends BaseFragment{

    public static VideoSelectFragment newInstance() {
        return new VideoSelectFragment();
    }

    private VideoSelectFragmentAdapter videoSelectFragmentAdapter;

    private VideoSelectPresenter videoSelectPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.recycler_view;
    }

    @Override
    protected void initView(@NonNull View view) {
        showTitle1(R.string.video_select_title);

        videoSelectPresenter = new VideoSelectPresenter();
        // The adapter returned here is kept so videoSelectEvent can fill it with the loaded list.
        videoSelectFragmentAdapter = videoSelectPresenter.create(requireContext(), view.findViewById(R.id.rv_rv_content));

        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        // When requestPermissions returns true, the failed state is shown and no list is
        // requested.
        if (videoSelectPresenter.requestPermissions(requireActivity())) {
            showFailed();
        } else {
            videoSelectPresenter.getVideoList();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusUtils.unregister(this);
        videoSelectPresenter.destroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoSelectEvent(VideoSelectEvent event) {
        // A non-null list, even an empty one, switches to the success state and replaces the
        // adapter contents.
        if (event.videoInfoModels != null) {
            showSuccess();
            videoSelectFragmentAdapter.setList(event.videoInfoModels);
        }

        if (!TextUtils.isEmpty(event.toastMessage)) {
            showToastMessage(event.toastMessage);
        }

        // A single model in the event opens VideoEditActivity with its data field, which is passed
        // on as given.
        if (event.videoInfoModel != null) {
            VideoEditActivity.intentTo(requireContext(), event.videoInfoModel.data);
        }
    }
}
