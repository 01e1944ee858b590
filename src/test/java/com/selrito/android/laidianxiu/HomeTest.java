/*
 * Robolectric tests drive MainActivity against a local StandInServer started through TestSupport.
 * They check the home tabs, each tab's RecommendContentFragment grid, load-more paging, failure
 * handling, where grid taps lead, cover loading through GlideUtil, and request signing. The
 * helpers tab and grid find a tab's fragment by its title and return its adapter. Loads are
 * asynchronous, so each test polls with idleUntil before it asserts. Any server a test starts is
 * kept in the server field so that stopServer ends it.
 */
package com.selrito.android.laidianxiu;

import static com.selrito.android.laidianxiu.TestSupport.idleFor;
import static com.selrito.android.laidianxiu.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.tabs.TabLayout;
import com.selrito.android.commonlib.common.utils.GIFEncoder;
import com.selrito.android.laidianxiu.model.my.RecommendContentModel;
import com.selrito.android.laidianxiu.util.GlideUtil;
import com.selrito.android.laidianxiu.view.activity.MainActivity;
import com.selrito.android.laidianxiu.view.activity.MutipleYuLanActivity;
import com.selrito.android.laidianxiu.view.activity.VideoSelectActivity;
import com.selrito.android.laidianxiu.view.fragment.RecommendContentFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import server.StandInServer;

/**
 * The home tabs and the content grid against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Null when a test uses no server or has already stopped it, which stopServer checks.
     */
    private StandInServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
    }

    /**
     * Scans the fragments held by the activity's manager and returns the content fragment whose
     * getTitle matches. It returns null while the pager has not yet created that tab, so callers
     * poll for non-null before using it.
     */
    private static RecommendContentFragment tab(MainActivity activity, String title) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecommendContentFragment && title.equals(((RecommendContentFragment) fragment).getTitle())) {
                return (RecommendContentFragment) fragment;
            }
        }
        return null;
    }

    private static BaseQuickAdapter<?, ?> grid(RecommendContentFragment fragment) {
        // requireView throws until the fragment's view exists, so callers reach this only after
        // the fragment is found, and for an unselected tab only after getView is non-null.
        return (BaseQuickAdapter<?, ?>) ((RecyclerView) fragment.requireView().findViewById(R.id.sar_rv)).getAdapter();
    }

    @Test
    public void tabsComeFromTheServerAndFromTheCacheAtTheNextStart() throws Exception {
        server = TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = activity.findViewById(R.id.frl_tl);
        // Tabs arrive from an asynchronous request, so the count is polled until all four titles
        // from the server are present.
        idleUntil(() -> tabs.getTabCount() == 4);
        assertEquals("All", tabs.getTabAt(0).getText());
        assertEquals("Love", tabs.getTabAt(1).getText());
        // Gives the app time to store the received tabs before the server goes away, since the
        // second start relies on that cache.
        idleFor(300);

        server.stop();
        // Cleared so that stopServer does not stop the server a second time.
        server = null;
        // With no server running, this second activity can only build its tabs from what the first
        // run cached.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout cachedTabs = next.findViewById(R.id.frl_tl);
        idleUntil(() -> cachedTabs.getTabCount() == 4);
        assertEquals("Cool", cachedTabs.getTabAt(3).getText());
    }

    @Test
    public void allTabShowsBuiltInsThenServerPagesUntilTheEnd() throws Exception {
        server = TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 14 is the four built-in items plus the first server page of 10.
        idleUntil(() -> tab(activity, "All") != null && grid(tab(activity, "All")).getData().size() == 14);
        BaseQuickAdapter<?, ?> grid = grid(tab(activity, "All"));
        // Built-in items come first and have negative ids; position 4 holds the first server item.
        assertEquals("-1", ((RecommendContentModel.ShowAryBean) grid.getItem(0)).id);
        assertEquals("-3", ((RecommendContentModel.ShowAryBean) grid.getItem(2)).id);
        assertEquals("101", ((RecommendContentModel.ShowAryBean) grid.getItem(4)).id);

        // 25 server items in pages of 10: two more pages, then an empty one ends loading
        grid.getLoadMoreModule().loadMoreToLoading();
        // Worked example: 14 + 10 = 24 after the second page, and 24 + 5 = 29 after the third
        // page, which holds the last five of the 25 items.
        idleUntil(() -> grid.getData().size() == 24);
        grid.getLoadMoreModule().loadMoreToLoading();
        idleUntil(() -> grid.getData().size() == 29);
        grid.getLoadMoreModule().loadMoreToLoading();
        // Either a disabled load-more or the final status counts as the end, so the check holds
        // whichever way the adapter stops.
        idleUntil(() -> !grid.getLoadMoreModule().isEnableLoadMore() || grid.getLoadMoreModule().getLoadMoreStatus().ordinal() == 3);
        // The empty page adds nothing, so the count stays at 29.
        assertEquals(29, grid.getData().size());
    }

    @Test
    public void columnTabShowsThatColumnOnlyAndTapsOpenPreviewOrSelection() throws Exception {
        server = TestSupport.startServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.frl_vp);
        idleUntil(() -> tab(activity, "Funny") != null);
        // Index 2 of the pager is the Funny tab. Its fragment exists before it is shown, but its
        // view and its data come only after it is selected.
        pager.setCurrentItem(2);
        idleUntil(() -> tab(activity, "Funny").getView() != null && grid(tab(activity, "Funny")).getData().size() == 9);
        for (Object item : grid(tab(activity, "Funny")).getData()) {
            // A column tab must hold only items whose column_name is its own.
            assertEquals("Funny", ((RecommendContentModel.ShowAryBean) item).column_name);
        }

        BaseQuickAdapter<?, ?> all = grid(tab(activity, "All"));
        idleUntil(() -> all.getData().size() == 14);
        RecyclerView list = tab(activity, "All").requireView().findViewById(R.id.sar_rv);
        // Robolectric does not lay out views on its own. An exact 1080 by 20000 pass binds every
        // row, so view holders exist for positions 2 and 5.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Position 2 is the Diy entry, which leads to video selection instead of a preview.
        // getNextStartedActivity removes the intent from the queue, so the next call sees only the
        // preview.
        assertEquals(VideoSelectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        list.findViewHolderForAdapterPosition(5).itemView.performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MutipleYuLanActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<?> shows = (ArrayList<?>) preview.getBundleExtra("bundle").getSerializable("show_array");
        // three on each side of position 5, without the "Diy" item at 2
        assertEquals(6, shows.size());
        // Worked example: positions 2 to 8 lie within three of 5. Dropping 2 leaves 3 to 8, and in
        // that list position 5 sits at index 2.
        assertEquals(2, preview.getBundleExtra("bundle").getInt("default_position"));
    }

    @Test
    public void failedFirstLoadShowsTheFailedPageOnlyWhenEmptyAndATapLoadsAgain() throws Exception {
        // Points the app at an address where every request fails, so only the built-in items can
        // appear.
        TestSupport.pointAppAt("http://127.0.0.1:9/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> tab(activity, "All") != null && grid(tab(activity, "All")).getData().size() == 4);
        // Gives the failed request time to post its toast.
        idleFor(500);
        // the built-in items stay; the failure is only a message
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.request_exception)));

        server = TestSupport.startServer();
        RecommendContentFragment column = RecommendContentFragment.newInstance("Cool");
        // The server is started first so that its port is known for the retry. The app is then
        // pointed at the failing address again, so the new column's first load fails.
        TestSupport.pointAppAt("http://127.0.0.1:9/");
        // A fresh Cool column is added directly so that its first load runs against the failing
        // address. Unlike All, it has no built-in items, so its list stays empty.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.am_fl_content, column).commitNow();
        String failedText = activity.getString(R.string.load_failed);
        // The failed page is found by its text and polled for, because the failure arrives
        // asynchronously.
        idleUntil(() -> TestSupport.findText(column.requireView(), failedText) != null);
        View failed = TestSupport.findText(column.requireView(), failedText);
        assertEquals(View.VISIBLE, failed.getVisibility());
        assertEquals(0, grid(column).getData().size());

        TestSupport.pointAppAt("http://127.0.0.1:" + server.getPort() + "/");
        // With the server address restored, a tap on the failed page must request again. The eight
        // items of the Cool column then replace the failed page.
        failed.performClick();
        idleUntil(() -> grid(column).getData().size() == 8);
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void theAppliedShowPlaysInPlaceOfItsCoverAlsoWhenBoundAgain() throws Exception {
        TestSupport.pointAppAt("http://127.0.0.1:9/");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> tab(activity, "All") != null && grid(tab(activity, "All")).getData().size() == 4);
        RecyclerView list = tab(activity, "All").requireView().findViewById(R.id.sar_rv);
        // Binds row 0 twice, so the check covers both a fresh bind and a rebind of the same
        // holder.
        for (int bind = 0; bind < 2; bind++) {
            grid(tab(activity, "All")).notifyItemChanged(0);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            View row = list.findViewHolderForAdapterPosition(0).itemView;
            // With no server reachable, row 0 is the show the app treats as applied. Its select
            // tag shows and its cover is hidden, so the video plays in the cover's place.
            assertEquals(View.VISIBLE, row.findViewById(R.id.aci_iv_select_tag).getVisibility());
            assertNotEquals(View.VISIBLE, row.findViewById(R.id.aci_iv_cover).getVisibility());
        }
    }

    @Test
    public void coversAreDrawnStillUnlessAnimationIsAllowed() throws Exception {
        // Encodes a 4 by 4 GIF from a red bitmap and then a blue one, to serve as an animated
        // cover file.
        File gif = File.createTempFile("cover", ".gif");
        GIFEncoder encoder = new GIFEncoder();
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        encoder.init(frame);
        encoder.start(gif.getPath());
        frame.eraseColor(Color.BLUE);
        encoder.addFrame(frame);
        encoder.finish();
        ImageView still = new ImageView(TestSupport.app());
        ImageView moving = new ImageView(TestSupport.app());
        // Fixed layout sizes let Glide resolve its target size without waiting for a layout pass.
        still.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        moving.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        GlideUtil.load(TestSupport.app(), gif.getPath(), still, -1);
        // The extra true argument allows animation; the call without it must produce a still
        // drawable.
        GlideUtil.load(TestSupport.app(), gif.getPath(), moving, -1, true);
        idleUntil(() -> still.getDrawable() != null && moving.getDrawable() != null);
        assertTrue(moving.getDrawable() instanceof GifDrawable);
        assertFalse(still.getDrawable() instanceof GifDrawable);
    }

    @Test
    public void requestsAreSignedAndAChangedKeyIsRefused() throws Exception {
        // The server is given a different key, so it rejects the app's signed requests with the
        // error that the toast reports.
        server = TestSupport.startServer("another-key");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals("Request failed, code 1002"));
        assertNotNull(tab(activity, "All"));
        // Refused requests leave only the four built-in items in All.
        assertEquals(4, grid(tab(activity, "All")).getData().size());
    }
}
