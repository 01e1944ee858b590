/*
 * Walks the own-video flow in Robolectric. The select screen lists media rows from TestProvider.
 * The editor offers set or cut depending on the video's length. VideoEditPresenter's marker rules
 * are checked directly through the VideoEditEvents it posts, which this class collects while
 * registered on the event bus. Upload goes to TestSupport's local server, and the review list is
 * reached from MainActivity's settings. Editors opened by edit are collected and destroyed after
 * each test.
 */
package com.selrito.android.laidianxiu;

import static com.selrito.android.laidianxiu.TestSupport.app;
import static com.selrito.android.laidianxiu.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selrito.android.commonlib.common.utils.EventBusUtils;
import com.selrito.android.laidianxiu.model.event.VideoEditEvent;
import com.selrito.android.laidianxiu.presenter.VideoEditPresenter;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.view.activity.MainActivity;
import com.selrito.android.laidianxiu.view.activity.VideoEditActivity;
import com.selrito.android.laidianxiu.view.activity.VideoReviewActivity;
import com.selrito.android.laidianxiu.view.activity.VideoSelectActivity;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/**
 * Your own video: select, edit, cut, set, upload and the review list.
 */
@RunWith(RobolectricTestRunner.class)
public class DiyVideoTest {

    private StandInServer server;
    private final List<VideoEditEvent> events = new ArrayList<>();

    private final List<ActivityController<VideoEditActivity>> editors = new ArrayList<>();

    @After
    public void stop() {
        // Editors are paused, stopped and destroyed, so they do not outlive their test.
        for (ActivityController<VideoEditActivity> editor : editors) editor.pause().stop().destroy();
        if (server != null) server.stop();
        EventBusUtils.unregister(this);
    }

    @Subscribe
    public void onVideoEditEvent(VideoEditEvent event) {
        events.add(event);
    }

    /**
     * Takes a path from PlayerTest.video for the given duration, then overwrites the file with
     * 5000 zero bytes, so every copy, cut and upload can be checked for a length of 5000.
     */
    private static String videoFile(int durationMs) throws Exception {
        String path = PlayerTest.video(durationMs);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[5000]);
        }
        return path;
    }

    /**
     * Measures and lays out at 1080 × 1920, so RecyclerView creates the view holders that
     * findViewHolderForAdapterPosition returns.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private VideoEditActivity edit(String path) throws Exception {
        Intent intent = new Intent(app(), VideoEditActivity.class).putExtra("filePath", path);
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        editors.add(controller);
        VideoEditActivity activity = controller.get();
        // Waits until the play button is gone, the sign this test takes that the editor has
        // started.
        idleUntil(() -> activity.findViewById(R.id.fve_iv_play).getVisibility() == View.GONE);
        return activity;
    }

    /**
     * Taps a button of the latest AlertDialog, then runs the main looper so its handler's work is
     * done.
     */
    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void selectAsksForStorageThenListsExistingVideosAndOpensTheEditor() throws Exception {
        String path = videoFile(8000);
        TestProvider.rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
        TestProvider.rows.addRow(new Object[]{path, 5000L, 95000L});
        // The second row points to a file that does not exist; only one item is expected, so such
        // rows are left out.
        TestProvider.rows.addRow(new Object[]{"/gone/video.mp4", 100L, 1000L});
        Robolectric.setupContentProvider(TestProvider.class, MediaStore.AUTHORITY);

        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        // The first start asks for storage and shows the load-failed view.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        View failed = TestSupport.findText(activity.getWindow().getDecorView(), activity.getString(R.string.load_failed));
        assertEquals(View.VISIBLE, failed.getVisibility());

        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, tapping the failed view loads again.
        failed.performClick();
        RecyclerView list = activity.findViewById(R.id.rv_rv_content);
        idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(activity.getWindow().getDecorView());
        View item = list.findViewHolderForAdapterPosition(0).itemView;
        // 95000 ms is shown as "01:35".
        assertEquals("01:35", ((TextView) item.findViewById(R.id.fvsa_tv_time)).getText().toString());
        // 5000 bytes / 1024 = 4.8828 KB, shown as "4.88KB".
        assertEquals("4.88KB", ((TextView) item.findViewById(R.id.fvsa_tv_size)).getText().toString());
        item.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(path, next.getStringExtra("filePath"));
    }

    @Test
    public void selectWithNoVideosGivesTheNoVideoMessage() throws Exception {
        TestProvider.rows = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DURATION});
        Robolectric.setupContentProvider(TestProvider.class, MediaStore.AUTHORITY);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(VideoSelectActivity.class).setup();
        idleUntil(() -> app().getString(R.string.video_select_no_search_video).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shortVideoIsSetAsTheCallInBackground() throws Exception {
        String path = videoFile(8000);
        VideoEditActivity activity = edit(path);
        TextView menu = activity.findViewById(R.id.it_tv_menu);
        // An 8-second video is short enough to be set directly.
        assertEquals(activity.getString(R.string.ldx_version_set), menu.getText().toString());
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without consent, the first tap shows the permission window held by the first fragment.
        PermissionCheckWindow window = ReflectionHelpers.getField(activity.getSupportFragmentManager().getFragments().get(0), "permissionCheckWindow");
        assertTrue(window.isShowing());

        TestSupport.agreeAll();
        // a fresh install: the copy's folder does not exist yet
        File folder = new File(ConstanUtil.FILE_FOLDER);
        // listFiles gives null when the folder is missing, so an empty array is used instead.
        File[] old = folder.listFiles();
        for (File file : old == null ? new File[0] : old) file.delete();
        folder.delete();
        assertFalse(folder.exists());
        int shown = ShadowDialog.getShownDialogs().size();
        menu.performClick();
        idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // The chosen video is applied as background "-3" and copied as -3.mp4, and the folder is
        // created again for it.
        assertEquals("-3", ConstanUtil.getCallInBgID(app()));
        assertEquals(5000, new File(ConstanUtil.FILE_FOLDER, "-3.mp4").length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void longVideoIsCutBetweenTheMarksIntoANewFile() throws Exception {
        String path = videoFile(40000);
        VideoEditActivity activity = edit(path);
        // A 40-second video shows the start mark and offers cut instead of set.
        idleUntil(() -> activity.findViewById(R.id.fve_sb_start).getVisibility() == View.VISIBLE);
        TextView menu = activity.findViewById(R.id.it_tv_menu);
        assertEquals(activity.getString(R.string.video_edit_cut), menu.getText().toString());

        // cut without marks: the too-long dialog
        menu.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.video_edit_video_too_long), title.getText().toString());

        android.widget.SeekBar progress = activity.findViewById(R.id.fve_sb_progress);
        // A start mark at 5000 ms and an end mark at 20000 ms, each confirmed in its dialog, give
        // a 15-second clip.
        for (int mark : new int[]{5000, 20000}) {
            progress.setProgress(mark);
            shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
            idleUntil(() -> ShadowDialog.getLatestDialog().isShowing());
            clickDialog(DialogInterface.BUTTON_POSITIVE);
        }
        menu.performClick();
        idleUntil(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        String cut = next.getStringExtra("filePath");
        // The cut is written to a new file ending in crop.mp4, opened in the next activity, and
        // deleted afterwards.
        assertTrue(cut.endsWith("crop.mp4"));
        assertEquals(5000, new File(cut).length());
        new File(cut).delete();
    }

    @Test
    public void markerRulesKeepTheClipBetweenFiveAndTwentySeconds() {
        EventBusUtils.register(this);
        VideoEditPresenter presenter = new VideoEditPresenter();
        presenter.create(app());
        assertTrue(presenter.isWork());
        // A 60-second video asks for cutting.
        presenter.setVideoDuration(60000);
        assertFalse(presenter.isWork());
        assertTrue(events.get(0).showCut);

        // A start at 56000 leaves only 4000 ms before the 60000 ms end, and is refused.
        presenter.setSeekBarStopTouchProgress(56000);
        presenter.clickDialogRight();
        assertEquals(app().getString(R.string.video_edit_select_under_hint), last().toastMessage);
        presenter.setSeekBarStopTouchProgress(10000);
        presenter.clickDialogRight();
        assertEquals(10000, last().startSeekBarDuration);

        // With the start at 10000, an end at 15000 gives 5000 ms, which is refused with the higher
        // hint.
        presenter.setSeekBarStopTouchProgress(15000);
        assertEquals(app().getString(R.string.video_edit_marker_end), last().dialogContent);
        presenter.clickDialogRight();
        assertEquals(app().getString(R.string.video_edit_select_higher_hint), last().toastMessage);
        // 30001 − 10000 = 20001 ms is refused and the end is cleared to −1; 30000 gives exactly
        // 20000 ms and is kept.
        presenter.setSeekBarStopTouchProgress(30001);
        presenter.clickDialogRight();
        assertEquals(-1, last().endSeekBarDuration);
        assertEquals("The clip may be at most 20 seconds long", last().toastMessage);
        presenter.setSeekBarStopTouchProgress(30000);
        presenter.clickDialogRight();
        assertEquals(30000, last().endSeekBarDuration);

        // With both marks set, a new position offers to reset the marks; confirming clears the
        // start to 0, and the next position is offered as a start again.
        presenter.setSeekBarStopTouchProgress(1000);
        assertEquals(app().getString(R.string.video_edit_to_marker_reset), last().dialogContent);
        presenter.clickDialogRight();
        assertEquals(0, last().startSeekBarDuration);
        presenter.setSeekBarStopTouchProgress(1000);
        assertEquals(app().getString(R.string.video_edit_marker_start), last().dialogContent);
    }

    private VideoEditEvent last() {
        return events.get(events.size() - 1);
    }

    @Test
    public void uploadFromTheEditScreenIsListedInMyUploadsAndAppliedOnOk() throws Exception {
        server = TestSupport.startServer();
        EventBusUtils.register(this);
        VideoEditPresenter presenter = new VideoEditPresenter();
        presenter.create(app());
        // A path with no file gives the no-file toast and no upload.
        presenter.setVideoPath("/no/such/file.mp4");
        presenter.upVideo();
        assertEquals(app().getString(R.string.video_edit_video_no_file), last().toastMessage);

        // The earlier copy is deleted, so the length check below proves a fresh copy.
        new File(ConstanUtil.FILE_FOLDER, "-3.mp4").delete();
        VideoEditActivity activity = edit(videoFile(8000));
        int shown = ShadowDialog.getShownDialogs().size();
        activity.findViewById(R.id.fve_tv_upload).performClick();
        idleUntil(() -> ShadowDialog.getShownDialogs().size() > shown);
        // Some progress event must show progress above 0 with a duration over 5000.
        assertTrue(events.stream().anyMatch(event -> event.showProgress > 0 && event.showProgressDuration > 5000));
        assertEquals(activity.getString(R.string.video_edit_up_success), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The server stores the upload as upload_4.mp4, with the full 5000 bytes.
        assertEquals(5000, new URL("http://127.0.0.1:" + server.getPort() + "/files/upload_4.mp4").openConnection().getContentLength());
        // Confirming the success dialog also sets the uploaded video as background "-3".
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("-3", ConstanUtil.getCallInBgID(app()));
        assertEquals(5000, new File(ConstanUtil.getCallInVideo()).length());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The review list is reached through MainActivity's settings, then the review entry.
        main.findViewById(R.id.am_iv_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fs_rl_review).performClick();
        VideoReviewActivity review = Robolectric.buildActivity(VideoReviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView list = review.findViewById(R.id.sar_rv);
        // The server's list gives four items; item 2 has failed and item 3 is under review.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        layout(review.getWindow().getDecorView());
        View failed = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(review.getString(R.string.video_review_failure), ((TextView) failed.findViewById(R.id.fvra_tv_status)).getText().toString());
        View uploaded = list.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(review.getString(R.string.video_review_ing), ((TextView) uploaded.findViewById(R.id.fvra_tv_status)).getText().toString());
        uploaded.performClick();
        idleUntil(() -> review.getString(R.string.video_review_ing).equals(ShadowToast.getTextOfLatestToast()));
        failed.performClick();
        // A failed item's toast adds the server's reason after the failure text.
        idleUntil(() -> (review.getString(R.string.video_review_failure) + ":The video is too dark").equals(ShadowToast.getTextOfLatestToast()));
    }
}
