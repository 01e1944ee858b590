/*
 * Robolectric tests cover MutipleYuLanActivity paging through shows, SingleYuLanActivity
 * downloading and applying one show, and PermissionCheckWindow deciding whether the call-in
 * permissions are agreed. Each show is a ShowAryBean passed inside a "bundle" extra. Built-in
 * shows point at raw resources, server shows at the StandInServer's /files/ path, and failing
 * shows at an address where requests fail. Downloads land in ConstanUtil.FILE_FOLDER, which
 * noDownloads empties before each test. Applying a show stores its id and video path in
 * ConstanUtil.
 */
package com.selrito.android.laidianxiu;

import static com.selrito.android.laidianxiu.TestSupport.app;
import static com.selrito.android.laidianxiu.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.selrito.android.commonlib.common.utils.SharedPreferencesUtils;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.ConstanUtil;
import com.selrito.android.laidianxiu.util.FileUtil;
import com.selrito.android.laidianxiu.view.activity.MutipleYuLanActivity;
import com.selrito.android.laidianxiu.view.activity.SingleYuLanActivity;
import com.selrito.android.laidianxiu.view.window.PermissionCheckWindow;
import com.tmall.ultraviewpager.UltraViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import server.StandInServer;

/**
 * Previewing, downloading and applying a call show; the permission window.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    /**
     * Set only by tests that need served files; stopServer ends it after each test.
     */
    private StandInServer server;

    @Before
    public void noDownloads() {
        // listFiles returns null when the folder does not exist yet, hence the check. Emptying the
        // folder keeps a file left by an earlier test from making a show count as downloaded.
        File[] files = new File(ConstanUtil.FILE_FOLDER).listFiles();
        if (files != null) for (File file : files) file.delete();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * The title is always "Show " plus the id, which the applying-mark test relies on.
     */
    private static RecommendContentModel.ShowAryBean show(String id, String image, String video) {
        RecommendContentModel.ShowAryBean bean = new RecommendContentModel.ShowAryBean();
        bean.id = id;
        bean.title = "Show " + id;
        bean.image_url = image;
        bean.video_url = video;
        return bean;
    }

    private static RecommendContentModel.ShowAryBean builtIn() {
        // Id -2 with raw resource URIs, so this show needs no download.
        return show("-2", FileUtil.getResourceUri(app(), R.raw.image_002), FileUtil.getResourceUri(app(), R.raw.video_002));
    }

    private RecommendContentModel.ShowAryBean serverShow(String id) {
        // Built from the running server's port, so the server must be started before this is
        // called.
        String files = "http://127.0.0.1:" + server.getPort() + "/files/";
        return show(id, files + "image_002.png", files + "video_002.mp4");
    }

    /**
     * Puts the bean under laidian_detail inside the bundle extra and runs the activity through
     * setup, so its content fragment already exists when this returns.
     */
    private static SingleYuLanActivity single(RecommendContentModel.ShowAryBean bean) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("laidian_detail", bean);
        Intent intent = new Intent(app(), SingleYuLanActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(SingleYuLanActivity.class, intent).setup().get();
    }

    @Test
    public void multiPreviewPagesFromTheTappedOneAndOpensTheSinglePreview() throws Exception {
        server = TestSupport.startServer();
        ArrayList<RecommendContentModel.ShowAryBean> shows = new ArrayList<>();
        shows.add(builtIn());
        shows.add(serverShow("104"));
        shows.add(serverShow("107"));
        Bundle bundle = new Bundle();
        bundle.putSerializable("show_array", shows);
        bundle.putInt("default_position", 1);
        Intent intent = new Intent(app(), MutipleYuLanActivity.class).putExtra("bundle", bundle);
        MutipleYuLanActivity activity = Robolectric.buildActivity(MutipleYuLanActivity.class, intent).setup().get();

        UltraViewPager pages = activity.findViewById(R.id.ultra_viewpager);
        UltraViewPager backgrounds = activity.findViewById(R.id.ultra_viewpagerBg);
        // The UltraViewPager wraps an inner ViewPager as child 0, which holds the adapter and the
        // page listeners.
        assertEquals(3, ((ViewPager) pages.getChildAt(0)).getAdapter().getCount());
        // Both pagers start at default_position.
        assertEquals(1, pages.getCurrentItem());
        assertEquals(1, backgrounds.getCurrentItem());

        // the background pager and the button follow a settled page
        ((ViewPager) pages.getChildAt(0)).setCurrentItem(0, false);
        // setCurrentItem without smooth scrolling reports no idle scroll state. The first
        // registered listener is therefore taken from ViewPager's private list and told directly
        // that the pager has settled.
        ViewPager.OnPageChangeListener listener = ReflectionHelpers.<java.util.List<ViewPager.OnPageChangeListener>>getField(((ViewPager) pages.getChildAt(0)), "mOnPageChangeListeners").get(0);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertEquals(0, backgrounds.getCurrentItem());
        TextView button = activity.findViewById(R.id.download);
        // Page 0 is the built-in show, which can be applied without a download.
        assertEquals(activity.getString(R.string.yulan_set_apply), button.getText().toString());

        ConstanUtil.getCallInBgID(app());
        ((ViewPager) pages.getChildAt(0)).setCurrentItem(1, false);
        listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        // After noDownloads, show 104 has no file in FILE_FOLDER, so its button offers a download.
        // Tapping it opens the single preview for that show.
        assertEquals(activity.getString(R.string.yulan_set_download), button.getText().toString());
        button.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SingleYuLanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("104", ((RecommendContentModel.ShowAryBean) next.getBundleExtra("bundle").getSerializable("laidian_detail")).id);
    }

    @Test
    public void theCurrentBackgroundsPageShowsTheApplyingMark() {
        ArrayList<RecommendContentModel.ShowAryBean> shows = new ArrayList<>();
        // The first show takes the current call-in id, so it alone should carry the applying mark.
        shows.add(show(ConstanUtil.getCallInBgID(app()), "", ""));
        shows.add(show("104", "", ""));
        Bundle bundle = new Bundle();
        bundle.putSerializable("show_array", shows);
        bundle.putInt("default_position", 0);
        Intent intent = new Intent(app(), MutipleYuLanActivity.class).putExtra("bundle", bundle);
        MutipleYuLanActivity activity = Robolectric.buildActivity(MutipleYuLanActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) ((UltraViewPager) activity.findViewById(R.id.ultra_viewpager)).getChildAt(0);
        int marked = 0;
        // Only pages the pager has created are its children, so the loop checks those. Exactly one
        // must show the mark, and its name must belong to the first show.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.applying).getVisibility() == View.VISIBLE) {
                marked++;
                assertEquals("Show " + shows.get(0).id, ((TextView) page.findViewById(R.id.bg_name)).getText().toString());
            }
        }
        assertEquals(1, marked);
    }

    @Test
    public void withAPermissionMissingApplyShowsThePermissionWindow() throws Exception {
        server = TestSupport.startServer();
        SingleYuLanActivity activity = single(serverShow("104"));
        // Without agreeAll, the apply tap opens the permission window instead of starting a
        // download.
        activity.findViewById(R.id.applybtn).performClick();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // The window is read from the fragment's private field, since the activity does not expose
        // it.
        PermissionCheckWindow window = ReflectionHelpers.getField(fragment, "permissionCheckWindow");
        assertTrue(window.isShowing());
        assertFalse(window.isAgreeAll());
        // The button keeps its download text, showing that nothing was started.
        assertEquals(activity.getString(R.string.yulan_set_download), ((TextView) activity.findViewById(R.id.applybtn)).getText().toString());
    }

    @Test
    public void serverShowDownloadsAsIdDotTypeThenAppliesWithTheSystemRingtone() throws Exception {
        server = TestSupport.startServer();
        TestSupport.agreeAll();
        SingleYuLanActivity activity = single(serverShow("104"));
        // Waits until the server's playCount for show 104 reaches the value the test expects,
        // before any tap.
        idleUntil(() -> server.playCount("104") == 29);

        TextView apply = activity.findViewById(R.id.applybtn);
        apply.performClick();
        // The download layout replaces the button while the download runs; the button returns once
        // the file is complete.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadBtnLayout).getVisibility());
        idleUntil(() -> apply.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.yulan_set_apply), apply.getText().toString());
        // The saved file is named from the show id and the .mp4 type, and its length must equal
        // that of the served file.
        File file = new File(ConstanUtil.FILE_FOLDER, "104.mp4");
        assertEquals(7687, file.length());

        apply.performClick();
        // A second tap on a downloaded show offers the ringtone choice instead of downloading
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setRingtoneLayout).getVisibility());
        activity.findViewById(R.id.useSysRingstone).performClick();
        assertEquals("104", ConstanUtil.getCallInBgID(app()));
        assertEquals(file.getAbsolutePath(), ConstanUtil.getCallInVideo());
        // Choosing the system ringtone applies the show: the id and the local video path are
        // stored, and the button reads as applying.
        assertEquals(activity.getString(R.string.yulan_set_applying), apply.getText().toString());
    }

    @Test
    public void aFailedDownloadBringsTheButtonBack() throws Exception {
        TestSupport.agreeAll();
        // Both URLs point at the failing address, so the download must fail.
        SingleYuLanActivity activity = single(show("106", "http://127.0.0.1:9/files/image_003.png", "http://127.0.0.1:9/files/video_003.mp4"));
        TextView apply = activity.findViewById(R.id.applybtn);
        apply.performClick();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // isDowning is private to the fragment and is polled by reflection until it turns false
        // after the failed download.
        idleUntil(() -> !ReflectionHelpers.<Boolean>getField(fragment, "isDowning"));
        assertEquals(View.VISIBLE, apply.getVisibility());
        // After the failure, the download layout is hidden and the button is back.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.downloadBtnLayout).getVisibility());
    }

    @Test
    public void builtInShowAppliesWithoutDownload() {
        TestSupport.agreeAll();
        SingleYuLanActivity activity = single(builtIn());
        TextView apply = activity.findViewById(R.id.applybtn);
        // A built-in show reads as applicable at once, with no download step.
        assertEquals(activity.getString(R.string.yulan_set_apply), apply.getText().toString());
        apply.performClick();
        activity.findViewById(R.id.useSysRingstone).performClick();
        assertEquals("-2", ConstanUtil.getCallInBgID(app()));
    }

    @Test
    public void ownSoundBecomesTheRingtoneOnlyWithTheAudioPermission() throws Exception {
        TestSupport.agreeAll();
        // Registers TestProvider under the MediaStore authority, so the app's media store calls
        // made while setting the ringtone go to it.
        Robolectric.setupContentProvider(TestProvider.class, MediaStore.AUTHORITY);
        new File(ConstanUtil.FILE_FOLDER).mkdirs();
        // Copies a raw video in as 105.mp4, so show 105 counts as downloaded even though its URLs
        // fail.
        Files.copy(new File("src/main/res/raw/video_003.mp4").toPath(), new File(ConstanUtil.FILE_FOLDER, "105.mp4").toPath());
        SingleYuLanActivity activity = single(show("105", "http://127.0.0.1:9/files/image_003.png", "http://127.0.0.1:9/files/video_003.mp4"));
        TextView apply = activity.findViewById(R.id.applybtn);
        apply.performClick();
        // Choosing its own sound still applies the show before any audio permission result
        // arrives.
        activity.findViewById(R.id.useCurRingstone).performClick();
        assertEquals("105", ConstanUtil.getCallInBgID(app()));
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        // Delivers a denied MODIFY_AUDIO_SETTINGS result under request code 101, as the system
        // would. The fragment must then show a toast and close the ringtone layout.
        fragment.onRequestPermissionsResult(101, new String[]{Manifest.permission.MODIFY_AUDIO_SETTINGS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.yulan_set_ringtone_permission), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.setRingtoneLayout).getVisibility());

        // With the permission granted, the same choice sets the ringtone and reports success.
        shadowOf(app()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        apply.performClick();
        activity.findViewById(R.id.useCurRingstone).performClick();
        assertEquals(activity.getString(R.string.yulan_set_ring_succ), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callInAgreementDefaultsLockScreenToOffOnXiaomiOppoAndMeizu() {
        // Agreeing to background start alone is enough while the manufacturer is not one that the
        // lock-screen rule names.
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_BACKGROUND_START, "1");
        assertTrue(PermissionCheckWindow.isAgreeCallIn(app()));
        // For this manufacturer the lock-screen setting is also required, and it stays absent
        // until it is set below.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        assertFalse(PermissionCheckWindow.isAgreeCallIn(app()));
        SharedPreferencesUtils.saveShort(app(), ConstanUtil.SPS_LOCK_SCREEN, "1");
        assertTrue(PermissionCheckWindow.isAgreeCallIn(app()));
        // without an ad implementation the overlay permission counts instead
        ConstanUtil.setShowCallInOnWindow(true);
        // The overlay permission is not granted in this test, so the agreement is now refused.
        assertFalse(PermissionCheckWindow.isAgreeCallIn(app()));
    }
}
