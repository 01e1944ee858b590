/*
 * Robolectric tests check that WelcomeActivity hands off to MainActivity, that CallInItem switches
 * between its video and its image, and that VideoEditActivity plays, pauses, seeks and shows
 * times. Playback rests on ShadowMediaPlayer. Each test registers a MediaInfo for a data source
 * before the app opens it, and the shadow player then reports that duration. The helper video
 * makes such a registered file for the edit screen.
 */
package com.selrito.android.laidianxiu;

import static com.selrito.android.laidianxiu.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selrito.android.laidianxiu.itemview.CallInItem;
import com.selrito.android.laidianxiu.model.my.LaiDianDownloadModel;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.view.activity.MainActivity;
import com.selrito.android.laidianxiu.view.activity.VideoEditActivity;
import com.selrito.android.laidianxiu.view.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /**
     * Creates an empty temporary file and registers it with ShadowMediaPlayer under a DataSource
     * built from its path, so a player opening that path reports durationMs. The file's contents
     * are never read. Returns the absolute path to pass as the filePath extra.
     */
    static String video(int durationMs) throws Exception {
        File file = File.createTempFile("video", ".mp4");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return file.getAbsolutePath();
    }

    @Test
    public void welcomeScreenOpensTheMainScreen() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The welcome screen must start MainActivity and finish itself during setup, with no
        // idling.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(true, welcome.isFinishing());
    }

    @Test
    public void callInItemShowsTheVideoOncePreparedAndKeepsTheImageWhenItFails() throws Exception {
        // Registers a 2000 ms duration for the current call-in video path, so the item's player
        // can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TestSupport.app(), Uri.parse(ConstanUtil.getCallInVideo())),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        CallInItem item = new CallInItem(TestSupport.app());
        item.bindData("5550100");
        View video = item.findViewById(R.id.videoPlayer);
        // The video view becomes visible only after the player has prepared, which happens
        // asynchronously.
        idleUntil(() -> video.getVisibility() == View.VISIBLE);

        LaiDianDownloadModel broken = new LaiDianDownloadModel();
        broken.setLaiDianId("-4");
        broken.setImagePath(FileUtil.getResourceUri(TestSupport.app(), R.raw.image_003));
        broken.setVideoPath("/no/such/video.mp4");
        // This call-in background's video path has no registered media info, so its player cannot
        // load it.
        ConstanUtil.setCallInBg(broken);
        item.bindData("5550100");
        // These are checked right after bindData with no idling, so the fallback to the image must
        // happen during the bind itself.
        assertEquals(View.GONE, video.getVisibility());
        assertEquals(View.VISIBLE, item.findViewById(R.id.videoImg).getVisibility());
        item.onDestory();
    }

    @Test
    public void editScreenPlaysPausesSeeksAndShowsPositionAndDuration() throws Exception {
        // times are durations, whatever the time zone
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Because Kolkata's offset is not a whole number of hours, mm:ss text formatted in the
        // default zone would differ from the pure duration.
        Intent intent = new Intent(TestSupport.app(), VideoEditActivity.class).putExtra("filePath", video(15000));
        ActivityController<VideoEditActivity> controller = Robolectric.buildActivity(VideoEditActivity.class, intent).setup();
        VideoEditActivity activity = controller.get();
        View play = activity.findViewById(R.id.fve_iv_play);
        // The play icon hides once playback starts, which requires the player to prepare first.
        idleUntil(() -> play.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fve_ll_control).getVisibility());
        // 15000 ms shows as 00:15. The seek bar counts in milliseconds, so its max equals the
        // duration.
        assertEquals("00:15", ((TextView) activity.findViewById(R.id.fve_tv_td)).getText().toString());
        assertEquals(15000, ((SeekBar) activity.findViewById(R.id.fve_sb_progress)).getMax());

        // Each tap on the play area toggles playback: the first pauses and shows the icon, the
        // second resumes and hides it.
        activity.findViewById(R.id.fve_fl_play).performClick();
        idleUntil(() -> play.getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.fve_fl_play).performClick();
        idleUntil(() -> play.getVisibility() == View.GONE);

        // letting go of the seek bar seeks one second before the thumb
        SeekBar progress = activity.findViewById(R.id.fve_sb_progress);
        progress.setProgress(10000);
        shadowOf(progress).getOnSeekBarChangeListener().onStartTrackingTouch(progress);
        // The listener's start and stop are called directly because setProgress alone does not go
        // through touch tracking.
        shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
        TextView position = activity.findViewById(R.id.fve_tv_cd);
        // Worked example: with the thumb at 10000 ms, the player seeks to 9000 ms, shown as 00:09.
        idleUntil(() -> "00:09".equals(position.getText().toString()));
        // Runs the activity's teardown callbacks before the default zone is restored.
        controller.pause().stop().destroy();
        // Passing null returns the default time zone to the JVM's own setting for later tests.
        TimeZone.setDefault(null);
    }
}
