/*
 * Drives the playing-queue screen through each entry of a row's pop-up menu. It checks the effect
 * on PlayService's static queue, the stored favorites, the started activities and the bound
 * service connections. Before each test the static play flag is cleared and Host.runServices is
 * called. After each test the code waits for the flag to drop, so a play begun in one test does
 * not carry into the next. Both helpers read the ListView's attached children, so the list must be
 * laid out before they are used.
 */
package com.free.music.audio.player;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.activitys.PlayListActivity;
import com.free.music.audio.player.activitys.PlayingListActivity;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playing queue's row menu: play, remove, add to queue, favorite, add to playlist.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayingQueueTest {

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void freshPlayer() {
        // playing is a static field shared by every test, so a value left over from an earlier
        // test is cleared here.
        PlayService.playing = false;
        Host.runServices();
    }

    @After
    public void endPlayRequests() throws InterruptedException {
        // The result of the wait is not asserted, so reaching the 5000 limit only ends the wait
        // and does not fail the test.
        Host.until(() -> !PlayService.playing, 5000);
    }

    /** Opens the row's menu and taps the item. */
    private static void menu(ListView list, int row, int item) {
        // getChildAt only returns rows that are laid out, so row must be on screen. A row past
        // getChildCount() gives null and this call throws.
        list.getChildAt(row).findViewById(R.id.horizontal_item_combine).performClick();
        // The entry is looked up in whichever dialog was shown last, which is the menu the click
        // above just opened.
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
        Host.idle(100);
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // The loop walks attached children rather than the adapter, so any row scrolled off screen
        // is missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.horizontal_item_title)).getText().toString());
        }
        return titles;
    }

    @Test
    public void rowMenuPlaysRemovesQueuesAndStores() throws Exception {
        // Three tracks become the queue before the screen is built, so the list shows them in this
        // order, with ids 310001 to 310003.
        PlayService.setPlaylist(PlayScreenTest.catalogue(3));
        PlayingListActivity queue = Robolectric.buildActivity(PlayingListActivity.class).setup().get();
        ListView list = queue.findViewById(R.id.playing_list);
        // The list needs time to lay out its rows before getChildAt can find them.
        Host.idle(100);
        assertEquals(Arrays.asList("Paper Lanterns", "Static on the Radio", "Gravel Roads"), titles(list));

        // Bindings are counted before the play, and after it the count must be equal rather than
        // zero, because other bindings may already exist.
        int bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size();
        menu(list, 2, R.id.recent_dialog_play);
        Host.runServices();
        // The binding made for the play is let go once it has played
        assertEquals(bound, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), next.getComponent().getClassName());
        PlayService service = MusicManager.getPlayService();
        // Playback may not have started yet, so isPlaying is polled with a limit instead of being
        // asserted at once.
        assertTrue(Host.until(service::isPlaying, 10000));
        assertEquals("Gravel Roads", service.getCurrentTrack().getTitle());

        menu(list, 0, R.id.recent_dialog_addFavorite);
        // Favoriting the same row twice stores it once, so only 310001 appears.
        menu(list, 0, R.id.recent_dialog_addFavorite);
        assertEquals(Arrays.asList(310001L), PlayScreenTest.favoriteIds());

        // Row 1 (310002) is appended at the end of the queue, at index 3, so the queue now holds
        // it twice.
        menu(list, 1, R.id.recent_dialog_addQueue);
        assertEquals(4, PlayService.getPlaylist().size());
        assertEquals(310002L, PlayService.getPlaylist().get(3).getId());
        // The added row shows, and its menu acts on it
        assertEquals(4, list.getCount());

        // Removing row 0 shifts every row up: the rows become 310002, 310003 and the appended copy
        // of 310002.
        menu(list, 0, R.id.recent_dialog_delete);
        assertEquals(Arrays.asList("Static on the Radio", "Gravel Roads", "Static on the Radio"), titles(list));
        assertEquals(310002L, PlayService.getPlaylist().get(0).getId());
        // Row 2 is now the appended copy, so the menu acts on 310002 and favorites grow to 310001,
        // 310002.
        menu(list, 2, R.id.recent_dialog_addFavorite);
        assertEquals(Arrays.asList(310001L, 310002L), PlayScreenTest.favoriteIds());

        // After the delete, row 1 is Gravel Roads (310003). The started PlayListActivity receives
        // the whole queue under "teackList", with position 1 pointing at that track.
        menu(list, 1, R.id.recent_dialog_addPlayList);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("position", -1));
        assertEquals(310003L, ((ArrayList<Track>) next.getSerializableExtra("teackList")).get(1).getId());
    }
}
