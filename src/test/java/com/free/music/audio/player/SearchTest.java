/*
 * Searches from SearchActivity, plays a result, and reuses the saved word through the history grid
 * of a second SearchActivity. Results arrive after the click, so the test polls until two rows are
 * attached before reading titles. The titles helper reads only attached children. The second
 * activity shows what the first one saved, so the steps must run in this order.
 */
package com.free.music.audio.player;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.activitys.SearchActivity;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * SearchActivity: a word gives the catalogue's matching tracks, a tapped one plays, the word comes
 * back as a history tag that searches again, and an empty box searches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void startPlayService() {
        Host.runServices();
    }

    @Test
    public void wordFindsTracksThatPlayAndComesBackAsATag() throws Exception {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.search_edit)).setText("iron");
        search.findViewById(R.id.search_button).performClick();
        ListView results = (ListView) search.findViewById(R.id.search_list);
        // Results are not there at once, so the test waits until two rows are attached.
        ChannelsTest.waitFor(() -> results.getChildCount() == 2);
        assertEquals(Arrays.asList("Thunder Alley", "Highway Fire"), titles(results));

        // Tapping row 1 starts PlayActivity, which Host.startNext then builds.
        results.performItemClick(results.getChildAt(1), 1, 0);
        PlayActivity play = (PlayActivity) Host.startNext();
        Host.settle(500);
        // Both the service and the play screen must show the tapped track.
        assertEquals("Highway Fire", MusicManager.getPlayService().getCurrentTrack().getTitle());
        assertEquals("Highway Fire", ((TextView) play.findViewById(R.id.tv_title)).getText().toString());
        // A result queued after playing them grows the queue, not the results
        results.getChildAt(0).findViewById(R.id.horizontal_item_combine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recent_dialog_addQueue).performClick();
        // The queue held the two results, so one more makes three, while the result list stays at
        // two.
        assertEquals(3, PlayService.getPlaylist().size());
        assertEquals(2, results.getAdapter().getCount());

        // A fresh activity reads the history the first one stored.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class).setup().get();
        GridView history = (GridView) again.findViewById(R.id.search_history);
        Host.idle(100);
        // The word "iron" was searched once and gives one tag.
        assertEquals(1, history.getChildCount());
        TextView tag = (TextView) history.getChildAt(0);
        assertEquals("iron", tag.getText().toString());
        // Tapping the tag puts the word back in the box and repeats the search.
        tag.performClick();
        ListView found = (ListView) again.findViewById(R.id.search_list);
        ChannelsTest.waitFor(() -> found.getChildCount() == 2);
        assertEquals(Arrays.asList("Thunder Alley", "Highway Fire"), titles(found));

        EditText box = (EditText) again.findViewById(R.id.search_edit);
        assertEquals("iron", box.getText().toString());
        // A box holding only spaces counts as empty: the earlier results remain and no second tag
        // is added.
        box.setText("  ");
        again.findViewById(R.id.search_button).performClick();
        Host.settle(500);
        Host.idle(100);
        assertEquals(Arrays.asList("Thunder Alley", "Highway Fire"), titles(found));
        assertEquals(1, history.getChildCount());
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.horizontal_item_title)).getText().toString());
        }
        return titles;
    }
}
