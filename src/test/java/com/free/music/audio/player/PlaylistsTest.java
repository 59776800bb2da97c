/*
 * Exercises MainActivity's Playlists tab, the PlayListActivity picker that adds one song to a
 * playlist, and MusicFileActivity, which lists a playlist's songs. Before each test the static
 * queue and play flag are reset, MainActivity is built and the Playlists tab is opened. The tab's
 * ListView is kept in a field that options and back work on. Counts are read through rows, which
 * builds every row from the adapter. Stored contents are read through RecentFavoritesTest.stored,
 * which queries music_db by flag. Every test expects the two playlists default1 and default2 to
 * exist with no songs at the start.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.MusicFileActivity;
import com.free.music.audio.player.activitys.PlayListActivity;
import com.free.music.audio.player.fragments.FavoriteFragment;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.free.music.audio.player.RecentFavoritesTest.A;
import static com.free.music.audio.player.RecentFavoritesTest.B;
import static com.free.music.audio.player.RecentFavoritesTest.C;
import static com.free.music.audio.player.RecentFavoritesTest.last;
import static com.free.music.audio.player.RecentFavoritesTest.menu;
import static com.free.music.audio.player.RecentFavoritesTest.playing;
import static com.free.music.audio.player.RecentFavoritesTest.songs;
import static com.free.music.audio.player.RecentFavoritesTest.stored;
import static com.free.music.audio.player.RecentFavoritesTest.tap;
import static com.free.music.audio.player.RecentFavoritesTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Playlists tab, adding a song to a playlist, a playlist's songs. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistsTest {
    /**
     * Kept as a controller rather than an activity, so that back can pause and resume this same
     * instance.
     */
    ActivityController<MainActivity> main;
    ListView playlists;

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void openPlaylistsTab() {
        PlayService.setPlaylist(new ArrayList<Track>());
        PlayService.playing = false;
        Host.runServices();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.main_playlist).performClick();
        Host.idle(100);
        // Looked up once here. Later reads after back use this same view, which is why the refresh
        // on resume matters.
        playlists = (ListView) main.get().findViewById(R.id.lv_playlist);
    }

    /** Each row as "name count", as the user reads it. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Rows come from the adapter with a null convertView, so rows off screen are counted too,
        // unlike readers that walk attached children.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Name and count are joined with one space, so an empty default row reads "default1 0
            // songs".
            rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_count)).getText());
        }
        return rows;
    }

    /** Types the name into the open input dialog and submits it. */
    static Dialog submit(String name) {
        // Acts on the latest dialog, so the input dialog must already be open. The dialog is
        // returned so a caller can check whether a refused name left it showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_content)).setText(name);
        dialog.findViewById(R.id.tv_submit).performClick();
        return dialog;
    }

    void options(int row, int entry) {
        // A fresh view is built for the row and its right-hand icon is clicked. Then the entry in
        // the dialog that opens is clicked.
        playlists.getAdapter().getView(row, null, playlists).findViewById(R.id.iv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Builds the activity of that class the app started last. */
    static <T extends Activity> T started(Class<T> type) {
        Intent intent;
        // Started intents are drained in order until one of the wanted class turns up. Any intents
        // skipped on the way are consumed and lost to later calls.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                return Robolectric.buildActivity(type, intent).setup().get();
            }
        }
        // Reached when the queue runs dry without a match; the class is the failure message.
        throw new AssertionError(type);
    }

    /** PlayListActivity as a row menu's "add to playlist" starts it, and a tap on a playlist. */
    static void addToPlaylist(ArrayList<Track> tracks, int position, int playlist) {
        // The intent is built with the same extras a row menu sends: the whole list under
        // "teackList" and the chosen index under "position".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayListActivity.class)
                .putExtra("teackList", tracks).putExtra("position", position);
        PlayListActivity activity = Robolectric.buildActivity(PlayListActivity.class, intent).setup().get();
        // A tap on a playlist row adds the song at position to that playlist.
        tap((ListView) activity.findViewById(R.id.lv_playlist), playlist);
    }

    /** The user comes back to MainActivity from another screen. */
    void back() {
        // MainActivity is paused and resumed. The counts checked afterwards depend on the tab
        // reloading when it resumes.
        main.pause().resume();
        Host.idle(0);
    }

    @Test
    public void playlistsTabCreatesRefusesRenamesDeletesAndOpens() {
        assertEquals(Arrays.asList("default1 0 songs", "default2 0 songs"), rows(playlists));

        main.get().findViewById(R.id.iv_add).performClick();
        int toasts = ShadowToast.shownToastCount();
        // A blank name keeps the dialog open and shows exactly one more toast.
        assertTrue(submit("  ").isShowing());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        submit("Road");
        main.get().findViewById(R.id.iv_add).performClick();
        // A second "Road" is refused with the toast "already existed", and the list keeps three
        // rows.
        submit("Road");
        assertEquals("already existed", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("default1 0 songs", "default2 0 songs", "Road 0 songs"), rows(playlists));

        // a renamed playlist keeps its songs; a deleted one takes them with it
        addToPlaylist(songs(), 0, 2);
        options(2, R.id.tv_rename);
        submit("Trip");
        assertEquals(Arrays.asList("default1 0 songs", "default2 0 songs", "Trip 1 songs"), rows(playlists));
        // a rename to a listed name is refused, so each keeps its own songs
        options(2, R.id.tv_rename);
        submit("default1");
        assertEquals(Arrays.asList("default1 0 songs", "default2 0 songs", "Trip 1 songs"), rows(playlists));
        // Tapping the playlist opens MusicFileActivity titled with the new name and listing its
        // one song.
        tap(playlists, 2);
        MusicFileActivity file = started(MusicFileActivity.class);
        assertEquals("Trip", ((TextView) file.findViewById(R.id.musicFile_fileName)).getText().toString());
        assertEquals(Arrays.asList(A), titles((ListView) file.findViewById(R.id.fileName_list)));

        // The delete entry opens a confirm dialog, whose own tv_delete must also be clicked.
        options(2, R.id.tv_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
        assertEquals(Arrays.asList("default1 0 songs", "default2 0 songs"), rows(playlists));
        assertEquals(Arrays.asList(), stored("Trip"));
    }

    @Test
    public void songAddedFromRowMenuJoinsPlaylistOnceAndCountFollows() {
        // Favoriting song 1 gives the Favorites list exactly one row to act on.
        MusicManager.addFavorite(RuntimeEnvironment.getApplication(), songs().get(1));
        main.get().findViewById(R.id.main_songs).performClick();
        Host.idle(100);
        ListView favorites = null;
        // The list is found in whichever managed fragment is a FavoriteFragment; if none is,
        // favorites stays null.
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof FavoriteFragment) {
                favorites = (ListView) page.getView().findViewById(R.id.recent_list);
            }
        }
        // On the first pass the picker shows default1 with 0 songs, and on the second with 1. The
        // final count is still 1, so the repeated add stores no second copy.
        for (int i = 0; i < 2; i++) {
            menu(favorites, 0, R.id.favorite_dialog_addPlayList);
            PlayListActivity picker = started(PlayListActivity.class);
            ListView list = (ListView) picker.findViewById(R.id.lv_playlist);
            assertEquals(Arrays.asList("default1 " + i + " songs", "default2 0 songs"), rows(list));
            tap(list, 0);
            // A tap on a playlist finishes the picker.
            assertTrue(picker.isFinishing());
        }
        // a playlist made in the picker takes the song too
        menu(favorites, 0, R.id.favorite_dialog_addPlayList);
        PlayListActivity picker = started(PlayListActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.lv_playlist);
        picker.findViewById(R.id.iv_add).performClick();
        submit("Gym");
        picker.findViewById(R.id.iv_add).performClick();
        // In the picker a duplicate name is refused with the toast "existed", worded differently
        // from the tab's toast.
        submit("Gym");
        assertEquals("existed", ShadowToast.getTextOfLatestToast());
        // Gym is row 2, after the two defaults, and takes the song passed to this picker.
        tap(list, 2);

        back();
        assertEquals(Arrays.asList("default1 1 songs", "default2 0 songs", "Gym 1 songs"), rows(playlists));
        assertEquals(Arrays.asList(B), stored("default1"));
        assertEquals(Arrays.asList(B), stored("Gym"));
    }

    @Test
    public void pickerGivenNoSongStoresNothingOnATap() {
        // Started with an empty list, a tap on a playlist adds nothing
        addToPlaylist(new ArrayList<Track>(), 0, 0);
        back();
        assertEquals(Arrays.asList("default1 0 songs", "default2 0 songs"), rows(playlists));
    }

    @Test
    public void playlistSongsPlayQueueFavoriteAndDeleteWithCountFollowing() {
        ArrayList<Track> songs = songs();
        // Each song is added to default1 by its own picker, with position 0, 1 and 2 in turn.
        for (int i = 0; i < songs.size(); i++) {
            addToPlaylist(songs, i, 0);
        }
        back();
        tap(playlists, 0);
        MusicFileActivity file = started(MusicFileActivity.class);
        ListView list = (ListView) file.findViewById(R.id.fileName_list);
        assertEquals(Arrays.asList(A, B, C), titles(list));

        // A plain tap on row 1 plays B.
        tap(list, 1);
        assertEquals(B, playing());
        menu(list, 2, R.id.file_dialog_play);
        assertEquals(C, playing());
        // Deleting row 0 removes A, and B and C shift up to rows 0 and 1.
        menu(list, 0, R.id.file_dialog_delete);
        assertEquals(Arrays.asList(B, C), titles(list));
        menu(list, 0, R.id.file_dialog_play);
        assertEquals(B, playing());
        menu(list, 1, R.id.file_dialog_addFavorite);
        // Row 1 is now C. Favoriting it twice stores it once, as the check for "favorite" shows.
        menu(list, 1, R.id.file_dialog_addFavorite);
        // A Delete on that row then takes the playlist's row, not the favorite
        menu(list, 1, R.id.file_dialog_delete);
        assertEquals(Arrays.asList(C), stored("favorite"));
        assertEquals(Arrays.asList(B), stored("default1"));
        // Queue add appends B to PlayService's queue.
        menu(list, 0, R.id.file_dialog_addQueue);
        assertEquals(B, last(PlayService.getPlaylist()));
        // The queue grows, the playlist's songs don't
        assertEquals(Arrays.asList(B), titles(list));
        back();
        // default1 kept only B, so the tab reads one song once it has reloaded.
        assertEquals("default1 1 songs", rows(playlists).get(0));
    }
}
