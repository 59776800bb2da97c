/*
 * Drives MainActivity's channel pages against the local server. Before each test the default
 * channels are written to the channel preferences and the static flags are reset, so MainActivity
 * builds its tabs from a known list. channel reaches a page's fragment through the pager adapter;
 * rows reads the adapter's song rows by building each row view; heart scrolls the live ListView to
 * find the checkbox a user would tap; favorites reads the music database for rows flagged
 * "favorite". waitFor alternates real sleeps with looper time so background loads can post their
 * results, and fails after about 10 s. One test swaps in a server that always fails, to count the
 * client IDs tried.
 */
package com.free.music.audio.player;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.StartUpActivity;
import com.free.music.audio.player.adapters.DeleteChannelAdapter;
import com.free.music.audio.player.fragments.TrendingFragment;
import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.TextFormatUtils;
import com.sun.net.httpserver.HttpServer;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import cn.bingoogolapple.refreshlayout.BGARefreshLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Channels tab of MainActivity: each channel's chart list from the replacement server, pull
 * to refresh, load more and the heart on a row; the retry on errors and the favorite flags kept
 * over a refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void seedChannels() {
        // The default channels under keys "0".."29", as the splash seeds them.
        SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
                .getSharedPreferences("Chanels_delete.sp", 0).edit();
        for (int i = 0; i < StartUpActivity.defaultChannels.length; i++) {
            editor.putString("" + i, StartUpActivity.defaultChannels[i]);
        }
        // commit writes synchronously, so the channels are in place before MainActivity reads them
        // in onCreate.
        editor.commit();
        // A static flag; a value left set by an earlier test would change how MainActivity handles
        // its channels.
        DeleteChannelAdapter.channelsChanged = false;
        TrendingFragment.adCacheItems.clear();
        // Also makes Host forget the services of the previous test's Application.
        Host.runServices();
    }

    @Test
    public void channelListsRefreshLoadMoreAndHeart() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrendingFragment trending = channel(activity, 0);
        // Seven song rows is the channel's first page.
        waitFor(() -> rows(trending).size() == 7);
        assertEquals(Arrays.asList("Paper Lanterns", "Static on the Radio", "Gravel Roads"), rows(trending).get(0));
        assertEquals(Arrays.asList("Sonata in Grey", "Morning Etude", "Nocturne for Rain"), rows(trending).get(2));
        BGARefreshLayout refresh = trending.getRefreshLayout();
        refresh.beginRefreshing();
        waitFor(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        // A refresh replaces the rows rather than adding to them, so there are still seven.
        assertEquals(7, rows(trending).size());
        // Load more asks 42: all 26 tracks, in 9 song rows around the ad row.
        refresh.beginLoadingMore();
        waitFor(() -> !refresh.isLoadingMore());
        // The ninth song row's middle title, reachable only after load more.
        assertEquals("Highway Fire", rows(trending).get(8).get(1));
        heart(trending, "Static on the Radio").performClick();
        // One title in the database shows the tap stored the track as a favorite.
        assertEquals(Arrays.asList("Static on the Radio"), favorites());

        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tab);
        // The channel name at index 13 of the seeded list becomes the label of tab 13.
        assertEquals("Hip Hop & Rap", tabs.getTabAt(13).getText().toString());
        tabs.getTabAt(13).select();
        TrendingFragment hipHop = channel(activity, 13);
        // That channel's chart fills a single row of three titles.
        waitFor(() -> rows(hipHop).size() == 1);
        assertEquals(Arrays.asList("Corner Store Kings", "Blueprint", "City Lights Verse"), rows(hipHop).get(0));
    }

    @Test
    public void channelsTabShownAgainWithNoChannelsLeft() {
        RuntimeEnvironment.getApplication().getSharedPreferences("Chanels_delete.sp", 0).edit().clear().commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.main_rencent_play_list).performClick();
        Host.idle(100);
        // Leaving and coming back rebuilds the Channels tab from the now empty preferences, ending
        // with zero tabs.
        activity.findViewById(R.id.main_trending).performClick();
        Host.idle(100);
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.tab)).getTabCount());
    }

    @Test
    public void heartTakenOffStaysOffAfterRefresh() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrendingFragment trending = channel(activity, 0);
        waitFor(() -> rows(trending).size() == 7);
        BGARefreshLayout refresh = trending.getRefreshLayout();

        heart(trending, "Gravel Roads").performClick();
        refresh.beginRefreshing();
        waitFor(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        // The favorite survives the reload of the list's data.
        assertTrue(heart(trending, "Gravel Roads").isChecked());

        // Taken off: neither a refresh nor a load more may put it back (favoriteIndices is cleared).
        heart(trending, "Gravel Roads").performClick();
        assertEquals(new ArrayList<String>(), favorites());
        refresh.beginRefreshing();
        waitFor(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
        refresh.beginLoadingMore();
        // Waits on the row count because load more is what brings it to nine.
        waitFor(() -> rows(trending).size() == 9);
        assertFalse(heart(trending, "Gravel Roads").isChecked());
        assertEquals(new ArrayList<String>(), favorites());
    }

    @Test
    public void adRowStandsBetweenSongRowsAndNoSlotShowsPastTheEnd() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TrendingFragment trending = channel(activity, 0);
        waitFor(() -> rows(trending).size() == 7);
        trending.getRefreshLayout().beginLoadingMore();
        // 26 songs in 9 song rows and the ad row at 6; songs 19-21 follow it.
        waitFor(() -> rows(trending).size() == 9);
        // rows skips the ad row, so its index 6 is adapter row 7: songs 19 to 21 of 26.
        assertEquals(Arrays.asList("Smoky Room Blues", "Late Train Swing", "Blue Window"), rows(trending).get(6));
        ListView list = (ListView) trending.getView().findViewById(R.id.thrending_lv);
        ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // 26 songs fill 8 full rows and one row of 2, giving 9 song rows; the ad row makes 10.
        assertEquals(10, adapter.getCount());
        // The last row's third slot is hidden, and shows again for a full row.
        View row = adapter.getView(9, null, list);
        // Adapter row 9 holds songs 25 and 26, so its third slot's container is hidden.
        assertEquals(View.INVISIBLE, ((View) row.findViewById(R.id.main_cb_2).getParent()).getVisibility());
        // The same view is passed back as convertView for full row 7, so the adapter must make the
        // slot visible again when it recycles a row.
        row = adapter.getView(7, row, list);
        assertEquals(View.VISIBLE, ((View) row.findViewById(R.id.main_cb_2).getParent()).getVisibility());
        // Row 7's third image is "Blue Window"; the click asks the play service to play it.
        row.findViewById(R.id.main_new_img_2).performClick();
        // Starts the play service the click requested so that getPlayService has a current track.
        Host.runServices();
        assertEquals("Blue Window", MusicManager.getPlayService().getCurrentTrack().getTitle());
    }

    @Test
    public void failingServerTriesEachClientIdOnceThenEndsTheRefresh() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Two client IDs for the app to try when a request fails.
        app.getSharedPreferences("config", 0).edit().putString("remote_sound_client_ids", "id-a,id-b").commit();
        // The server's handler threads append while the test thread reads, hence a copy-on-write
        // list.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS pick a free port, read back from getAddress.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            if (query.contains("all-music")) {
                // Only chart requests ("all-music" in the query) are recorded; the 10 skips the
                // length of "client_id=", taking the rest of the query as the ID.
                asked.add(query.substring(query.indexOf("client_id=") + 10));
            }
            // A 500 with length -1 sends no body, so every request fails.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        String apiUrl = System.getProperty("music.api.url");
        // Set before MainActivity is built, so its first chart load already goes to the failing
        // server.
        System.setProperty("music.api.url", "http://127.0.0.1:" + failing.getAddress().getPort() + "/");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            TrendingFragment trending = channel(activity, 0);
            // id-a and id-b in either order, then the fixed id, then no more.
            waitFor(() -> asked.size() == 3);
            // Gives a possible fourth request time to arrive, so the asserts below prove there is
            // none.
            Host.settle(500);
            assertEquals(new HashSet<>(Arrays.asList("id-a", "id-b")), new HashSet<>(asked.subList(0, 2)));
            assertEquals(Arrays.asList("YOUR_SOUNDCLOUD_CLIENT_ID"), asked.subList(2, asked.size()));

            BGARefreshLayout refresh = trending.getRefreshLayout();
            refresh.beginRefreshing();
            waitFor(() -> refresh.getCurrentRefreshStatus() == BGARefreshLayout.RefreshStatus.IDLE);
            // The refresh tries the same three IDs again (6 in all), then ends with an empty list
            // instead of retrying further.
            assertEquals(6, asked.size());
            assertEquals(0, rows(trending).size());
        } finally {
            // Restored in finally so later tests in the same JVM talk to Host's server again.
            System.setProperty("music.api.url", apiUrl);
            failing.stop(0);
        }
    }

    @Test
    public void channelNamesGiveLetterSlugs() {
        // Letters are kept and lower-cased, the rest dropped: "R&B Soul" becomes "rbsoul".
        assertEquals("hiphoprap", TextFormatUtils.filterLetters("Hip Hop & Rap"));
        assertEquals("deephouse", TextFormatUtils.filterLetters("Deep_House"));
        assertEquals("rbsoul", TextFormatUtils.filterLetters("R&B Soul"));
        assertEquals("folksingersongwriter", TextFormatUtils.filterLetters("Folk & Singer-Songwriter"));
    }

    private static TrendingFragment channel(MainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        // rows and heart call getView on the fragment returned here, so it has to be the instance
        // the pager attached.
        return (TrendingFragment) ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(position);
    }

    /** The titles of each song row the list shows (ad rows left out). */
    private static List<List<String>> rows(TrendingFragment fragment) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.thrending_lv);
        // Unwrapping the header adapter makes position 0 the first content row rather than the
        // header.
        ListAdapter adapter = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // View type 1 is a song row; the ad row has another type and is skipped.
            if (adapter.getItemViewType(i) == 1) {
                // A fresh view per row with no convertView, so titles come from the adapter
                // whatever is on screen.
                View row = adapter.getView(i, null, list);
                List<String> titles = new ArrayList<>();
                for (int id : new int[]{R.id.main_new_title, R.id.main_new_title_1, R.id.main_new_title_2}) {
                    titles.add(((TextView) row.findViewById(id)).getText().toString());
                }
                rows.add(titles);
            }
        }
        return rows;
    }

    /** The heart beside that title in the list's own row views, scrolled into sight as a user does. */
    private static CheckBox heart(TrendingFragment fragment, String title) {
        ListView list = (ListView) fragment.getView().findViewById(R.id.thrending_lv);
        int[][] slots = {{R.id.main_new_title, R.id.main_cb}, {R.id.main_new_title_1, R.id.main_cb_1},
                {R.id.main_new_title_2, R.id.main_cb_2}};
        for (int position = 0; position < list.getCount(); position++) {
            // Only rows on screen have child views, so each position is scrolled to and 100 ms of
            // looper time lets the list lay them out.
            list.setSelection(position);
            Host.idle(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                for (int[] slot : slots) {
                    TextView text = (TextView) list.getChildAt(i).findViewById(slot[0]);
                    if (text != null && title.equals(text.getText().toString())) {
                        // The checkbox comes from the live child view, so performClick goes
                        // through the listener the adapter set on it.
                        return (CheckBox) list.getChildAt(i).findViewById(slot[1]);
                    }
                }
            }
        }
        // Reached when no scrolled position ever showed the title.
        throw new AssertionError("no row shows " + title);
    }

    private static List<String> favorites() {
        // Opens the app's database by its name "music_db"; it is closed after the query.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "music_db", null);
        List<String> titles = new ArrayList<>();
        for (MusicBean bean : new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao().queryBuilder()
                .where(MusicBeanDao.Properties.Flag.eq("favorite")).list()) {
            titles.add(bean.getTitle());
        }
        helper.close();
        return titles;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each step spends 100 ms of real time (settle) and 100 ms of looper time; the assert
        // fails with "timed out" once the counter reaches 10000, after about 100 steps.
        for (int waited = 0; !condition.getAsBoolean(); waited += 100) {
            assertTrue("timed out", waited < 10000);
            Host.settle(100);
            Host.idle(100);
        }
    }
}
