/*
 * Shows a video editing screen that plays the file whose path came in the arguments and hands
 * cutting, copying and uploading to VideoEditPresenter. VideoPlayPresenter drives the player, the
 * progress bar and the current-time label. Both presenters report back through EventBus events,
 * which are handled on the main thread. VideoEditEvent drives the progress ring, dialogs, cut
 * mode, seek bars and closing the screen. VideoPlayEvent, filtered by TAG, updates the time
 * labels, passes duration and release position to the edit presenter, and toggles the play icon.
 * While VideoEditPresenter.isWork() is true, clicks and playback resume are ignored.
 */
package com.selrito.android.laidianxiu.view.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.commonlib.item.RateTextCircularProgressBar;
import com.selrito.android.laidianxiu.R;
import com.selrito.android.laidianxiu.model.event.VideoEditEvent;
import com.selrito.android.laidianxiu.model.event.VideoPlayEvent;
import com.selrito.android.laidianxiu.player.VideoPlayer;
import com.selrito.android.laidianxiu.presenter.VideoEditPresenter;
import com.selrito.android.laidianxiu.presenter.VideoPlayPresenter;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoEditFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "VideoEditFragment";

    /**
     * The path is stored under the "filePath" key, which loadData reads back; a null path is
     * stored and passed on unchanged.
     */
    public static VideoEditFragment newInstance(String filePath) {
        VideoEditFragment videoEditFragment = new VideoEditFragment();
        Bundle bundle = new Bundle();
        bundle.putString("filePath", filePath);
        videoEditFragment.setArguments(bundle);

        return videoEditFragment;
    }

    /**
     * Anchored to the root layout; it is shown when an edit event asks for it, and shown again in
     * onResume if it is already showing.
     */
    private PermissionCheckWindow permissionCheckWindow;
    private RateTextCircularProgressBar progressBarView;
    /**
     * Its visibility stands for the play state: GONE while playing, so a tap pauses; VISIBLE while
     * paused, so a tap plays.
     */
    private View playView;
    private TextView cdTextView;
    private TextView tdTextView;
    private View controlView;
    /**
     * Both cut seek bars are disabled for touch and move only through VideoEditEvent values.
     * startSeekBar being VISIBLE is how onClick and videoPlayEvent detect cut mode.
     */
    private SeekBar startSeekBar;
    private SeekBar endSeekBar;

    private VideoEditPresenter videoEditPresenter;
    private VideoPlayPresenter videoPlayPresenter;

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_video_edit;
    }

    @Override
    protected void initView(@NonNull View view) {
        RelativeLayout rootView = view.findViewById(R.id.fve_rl_parent);
        permissionCheckWindow = new PermissionCheckWindow(requireActivity(), rootView);

        progressBarView = view.findViewById(R.id.fve_rtcpb_progress);

        // This fragment is the click listener; in cut mode the VideoEditEvent handler switches the
        // menu text to the cut label.
        showTitle1(R.string.video_edit_title, R.string.ldx_version_set, this);

        playView = view.findViewById(R.id.fve_iv_play);
        view.findViewById(R.id.fve_fl_play).setOnClickListener(this);
        view.findViewById(R.id.fve_tv_upload).setOnClickListener(this);
        cdTextView = view.findViewById(R.id.fve_tv_cd);
        tdTextView = view.findViewById(R.id.fve_tv_td);
        controlView = view.findViewById(R.id.fve_ll_control);
        SeekBar progressView = view.findViewById(R.id.fve_sb_progress);
        startSeekBar = view.findViewById(R.id.fve_sb_start);
        startSeekBar.setEnabled(false);
        endSeekBar = view.findViewById(R.id.fve_sb_end);
        endSeekBar.setEnabled(false);
        VideoPlayer videoPlayer = view.findViewById(R.id.fve_vp_player);

        videoEditPresenter = new VideoEditPresenter();
        videoEditPresenter.create(requireContext());

        // TAG is passed so this presenter's VideoPlayEvents carry it, and videoPlayEvent drops any
        // event with another tag. cdTextView is given to the presenter and is also set from
        // events.
        videoPlayPresenter = new VideoPlayPresenter(TAG, videoPlayer, progressView, cdTextView);
        videoPlayPresenter.autoPlay();

        // Must stay paired with the unregister in onDestroyView; events posted before this line
        // are not received.
        EventBusUtils.register(this);
    }

    @Override
    protected void loadData() {
        // Success is shown before the arguments are checked, so the screen shows content even when
        // no path was supplied.
        showSuccess();

        Bundle arguments = getArguments();

        // Both presenters get the same path. Without arguments nothing is loaded or started, and
        // the presenters keep no path.
        if (arguments != null) {
            String filePath = arguments.getString("filePath");

            videoEditPresenter.setVideoPath(filePath);
            videoPlayPresenter.setVideoPath(filePath);
            videoPlayPresenter.start();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.fve_fl_play) {
            // Each branch returns early while the edit presenter is busy, so taps during copying,
            // cutting or uploading do nothing.
            if (videoEditPresenter.isWork()) {
                return;
            }

            // GONE means the video is playing, so the tap pauses it; otherwise it resumes.
            if (playView.getVisibility() == View.GONE) {
                videoPlayPresenter.pause();
            } else {
                videoPlayPresenter.play();
            }
        } else if (id == R.id.fve_tv_upload) {
            if (videoEditPresenter.isWork()) {
                return;
            }

            // Playback is paused before the upload begins, so the video does not keep playing
            // while uploading runs.
            videoPlayPresenter.pause();
            videoEditPresenter.upVideo();
        } else if (id == R.id.it_tv_menu) {
            if (videoEditPresenter.isWork()) {
                return;
            }

            videoPlayPresenter.pause();

            // A visible start bar means cut mode was entered through showCut, so the menu confirms
            // the cut with ok(). Otherwise copy() starts, and it gets the permission window it may
            // need to show.
            if (startSeekBar.getVisibility() == View.VISIBLE) {
                videoEditPresenter.ok();
            } else {
                videoEditPresenter.copy(permissionCheckWindow);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoEditEvent(VideoEditEvent event) {
        // Each field is checked on its own, so one event can show a toast, open a dialog, move the
        // ring and finish the screen together.
        if (!TextUtils.isEmpty(event.toastMessage)) {
            showToastMessage(event.toastMessage);
        }

        if (event.showCheckPermissionWindow) {
            permissionCheckWindow.show();
        }

        if (event.showAlertDialog) {
            // The left button's listener does nothing; only the right button reaches the
            // presenter, through clickDialogRight.
            showAlertDialog(event.dialogTitle, event.dialogContent, event.dialogLeftTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }, event.dialogRightTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    videoEditPresenter.clickDialogRight();
                }
            });
        }

        // A progress of -1 resets and hides the ring and brings back the play icon; 0 leaves the
        // ring as it is.
        if (event.showProgress == -1) {
            progressBarView.setProgress(0);
            progressBarView.setVisibility(View.GONE);
            playView.setVisibility(View.VISIBLE);
        }

        // The first positive value while the ring is hidden sets its max (only if a duration above
        // 0 is given) and swaps the icon for the ring; later values only move it. For example,
        // duration 200 then progress 50 shows a quarter of the ring. Both values are cast from
        // long to int.
        if (event.showProgress > 0) {
            if (progressBarView.getVisibility() == View.GONE) {
                if (event.showProgressDuration > 0) {
                    progressBarView.setMax((int) event.showProgressDuration);
                }
                progressBarView.setVisibility(View.VISIBLE);
                playView.setVisibility(View.GONE);
            }
            progressBarView.setProgress((int) event.showProgress);
        }

        // Entering cut mode changes the menu label, calls backSeekBarStopTouch on the play
        // presenter, and shows both cut bars with the video duration as their max.
        if (event.showCut) {
            showTitle1(R.string.video_edit_title, R.string.video_edit_cut, this);
            videoPlayPresenter.backSeekBarStopTouch();
            startSeekBar.setVisibility(View.VISIBLE);
            endSeekBar.setVisibility(View.VISIBLE);
            startSeekBar.setMax((int) event.duration);
            endSeekBar.setMax((int) event.duration);
        }

        // Negative values leave a bar unchanged, while 0 is valid and moves the thumb to the
        // start.
        if (event.startSeekBarDuration >= 0) {
            startSeekBar.setProgress((int) event.startSeekBarDuration);
        }

        if (event.endSeekBarDuration >= 0) {
            endSeekBar.setProgress((int) event.endSeekBarDuration);
        }

        // Finishing comes last, so every other update in the same event is applied first.
        if (event.finish) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void videoPlayEvent(VideoPlayEvent event) {
        // Other screens' presenters can post VideoPlayEvent too; only events tagged with this
        // fragment's TAG are handled.
        if (!TAG.equals(event.tag)) {
            return;
        }

        if (!TextUtils.isEmpty(event.currentPositionString)) {
            cdTextView.setText(event.currentPositionString);
        }

        if (!TextUtils.isEmpty(event.durationString)) {
            tdTextView.setText(event.durationString);
        }

        // Only a positive duration is forwarded, so events that carry no duration do not reset the
        // edit presenter's value.
        if (event.duration > 0) {
            videoEditPresenter.setVideoDuration(event.duration);
        }

        if (!TextUtils.isEmpty(event.toastMessage)) {
            showToastMessage(event.toastMessage);
        }

        // The progress bar's release position is forwarded only in cut mode, and only when it is
        // zero or more.
        if (event.seekBarStopTouchProgress >= 0 && startSeekBar.getVisibility() == View.VISIBLE) {
            videoEditPresenter.setSeekBarStopTouchProgress(event.seekBarStopTouchProgress);
        }

        // Play status codes come from VideoPlayPresenter
        switch (event.playStatus) {
            // Statuses 3 and 6 show the play icon; 4 hides it and reveals the control bar the
            // first time; 5 restarts playback.
            case 3:
            case 6:
                playView.setVisibility(View.VISIBLE);
                break;
            case 4:
                playView.setVisibility(View.GONE);
                if (controlView.getVisibility() == View.GONE) {
                    controlView.setVisibility(View.VISIBLE);
                }
                break;
            case 5:
                videoPlayPresenter.start();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The null check covers the case where initView has not created the presenter yet.
        if (videoPlayPresenter != null) {
            videoPlayPresenter.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoPlayPresenter != null) {
            // While edit work is running, playback stays paused. The return also skips showing the
            // permission window again below.
            if (videoEditPresenter.isWork()) {
                return;
            }
            videoPlayPresenter.play();
        }

        if (permissionCheckWindow != null && permissionCheckWindow.isShowing()) {
            permissionCheckWindow.show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering comes before the presenters are destroyed, so no event reaches this
        // fragment after its presenters are gone.
        EventBusUtils.unregister(this);
        videoEditPresenter.destroy();
        videoPlayPresenter.destroy();
    }
}
