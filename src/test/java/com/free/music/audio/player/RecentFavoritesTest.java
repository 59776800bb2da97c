/*
 * Checks the Recent and Favorites tabs of MainActivity and their row menus. It also holds the
 * shared helpers that PlaylistsTest imports: the fixed three-song list, title readers, menu and
 * tap drivers, and a reader of stored rows by flag. songs builds each Track by parsing JSON with
 * Gson, so its fields are filled as they would be from a parsed reply. Each test resets
 * PlayService's static queue and play flag. tab builds MainActivity on first use and reuses it
 * after that, so both tabs in one test share one activity.
 */
package com.free.music.audio.player;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.PlayListActivity;
import com.free.music.audio.player.fragments.FavoriteFragment;
import com.free.music.audio.player.fragments.RecentFragment;
import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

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
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The Recent and Favorites tabs and their row menus. */
@RunWith(RobolectricTestRunner.class)
public class RecentFavoritesTest {
    /**
     * These titles match songs() in order, so A, B and C are 310001, 310002 and 310003.
     */
    static final String A = "Paper Lanterns", B = "Static on the Radio", C = "Gravel Roads";
    /**
     * Null until tab is first called, then reused for the rest of the test.
     */
    MainActivity main;

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void reset() {
        PlayService.setPlaylist(new ArrayList<Track>());
        PlayService.playing = false;
        Host.runServices();
    }

    /** Three songs of the replacement server's catalogue, as the music API gives them. */
    static ArrayList<Track> songs() {
        ArrayList<Track> tracks = new ArrayList<>();
        String[] titles = {A, B, C};
        for (int i = 0; i < titles.length; i++) {
            // For i = 0, 1, 2 the id is 310001 + i and likes_count is i + 1. The titles are
            // spliced into the JSON as they stand, so they must contain no quote characters.
            tracks.add(new Gson().fromJson("{\"id\":" + (310001 + i) + ",\"title\":\"" + titles[i]
                    + "\",\"likes_count\":" + (i + 1) + ",\"user\":{\"username\":\"Artist " + i + "\"}}", Track.class));
        }
        return tracks;
    }

    ListView tab(int tabId, Class<? extends Fragment> page) {
        // The activity is built only on the first call, so switching tabs later keeps the same
        // instance and its state.
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        main.findViewById(tabId).performClick();
        // The click is followed by an idle, so the chosen fragment's view exists before it is
        // searched.
        Host.idle(100);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) {
                // Both tab fragments use the id recent_list, so the fragment type alone tells them
                // apart.
                return (ListView) f.getView().findViewById(R.id.recent_list);
            }
        }
        throw new AssertionError(page);
    }

    static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        // Each row is built through the adapter, so every row counts whether it is shown or not.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.horizontal_item_title)).getText().toString());
        }
        return titles;
    }

    static List<String> titles(List<Track> tracks) {
        List<String> titles = new ArrayList<>();
        for (Track track : tracks) {
            titles.add(track.getTitle());
        }
        return titles;
    }

    /** Taps the row's combine icon and then the menu entry. */
    static void menu(ListView list, int row, int entry) {
        list.getAdapter().getView(row, null, list).findViewById(R.id.horizontal_item_combine).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(entry).performClick();
        // The menu must close itself once an entry is chosen.
        assertFalse(dialog.isShowing());
        Host.idle(0);
    }

    static void tap(ListView list, int row) {
        // The row index is passed as the position the list's click listener receives; the id is
        // always 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        Host.idle(0);
    }

    static String playing() {
        return MusicManager.getPlayService().getCurrentTrack().getTitle();
    }

    static String last(List<Track> tracks) {
        // Throws on an empty list, because the index is then -1.
        return tracks.get(tracks.size() - 1).getTitle();
    }

    /** The track that the last "add to playlist" handed to PlayListActivity. */
    static String toPlaylist() {
        // Consumes the next started intent, which must be PlayListActivity's. The title comes from
        // the track at the "position" extra, and a missing extra gives -1 and an index error.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), intent.getComponent().getClassName());
        List<?> tracks = (List<?>) intent.getSerializableExtra("teackList");
        return ((Track) tracks.get(intent.getIntExtra("position", -1))).getTitle();
    }

    static List<String> stored(String flag) {
        Application app = RuntimeEnvironment.getApplication();
        // Opens music_db directly through greenDAO and collects the titles of rows whose flag
        // equals the given word.
        MusicBeanDao dao = new DaoMaster(new DaoMaster.DevOpenHelper(app, "music_db", null).getWritableDatabase())
                .newSession().getMusicBeanDao();
        List<String> titles = new ArrayList<>();
        for (MusicBean bean : dao.queryBuilder().where(MusicBeanDao.Properties.Flag.eq(flag)).list()) {
            titles.add(bean.getTitle());
        }
        return titles;
    }

    @Test
    public void recentTabListsPlayedSongsAndItsRowMenuActs() {
        PlayService.setPlaylist(songs());
        PlayService service = MusicManager.getPlayService();
        service.play(0);
        service.play(1);
        service.play(2);
        // There are four plays of three songs, with A played twice.
        service.play(0);
        ListView recent = tab(R.id.main_rencent_play_list, RecentFragment.class);
        // one row per song, however often it played
        assertEquals(Arrays.asList(A, B, C), titles(recent));
        // Row 1 is B, played once, yet its lisNum reads "2". That is B's likes_count from songs(),
        // not its play count.
        assertEquals("2", ((TextView) recent.getAdapter().getView(1, null, recent)
                .findViewById(R.id.horizontal_item_lisNum)).getText().toString());

        // Playing from a Recent row leaves the queue as A, B, C.
        menu(recent, 1, R.id.recent_dialog_play);
        assertEquals(B, playing());
        assertEquals(Arrays.asList(A, B, C), titles(PlayService.getPlaylist()));
        // Queue add appends C, making four entries.
        menu(recent, 2, R.id.recent_dialog_addQueue);
        assertEquals(4, PlayService.getPlaylist().size());
        assertEquals(C, last(PlayService.getPlaylist()));
        // The same row is favorited twice, yet the Favorites tab later shows C once.
        menu(recent, 2, R.id.recent_dialog_addFavorite);
        menu(recent, 2, R.id.recent_dialog_addFavorite);
        // A Delete on that row then takes the recent row, not the favorite
        menu(recent, 2, R.id.recent_dialog_delete);
        assertEquals(Arrays.asList(A, B), stored("recent"));
        assertEquals(Arrays.asList(C), titles(tab(R.id.main_songs, FavoriteFragment.class)));
        // The Recent list is fetched again after the Favorites tab was shown.
        recent = tab(R.id.main_rencent_play_list, RecentFragment.class);

        // After a delete, a tap and "add to playlist" take the song on that row
        menu(recent, 0, R.id.recent_dialog_delete);
        assertEquals(Arrays.asList(B), titles(recent));
        assertEquals(Arrays.asList(B), stored("recent"));
        tap(recent, 0);
        assertEquals(B, playing());
        // each play's binding is let go once it has played
        assertEquals(0, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
        menu(recent, 0, R.id.recent_dialog_addPlayList);
        assertEquals(B, toPlaylist());
    }

    @Test
    public void favoritesTabListsFavoritesAndItsRowMenuActs() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Track> songs = songs();
        // The Favorites tab lists them in the order they were added.
        MusicManager.addFavorite(app, songs.get(0));
        MusicManager.addFavorite(app, songs.get(1));
        MusicManager.addFavorite(app, songs.get(2));
        ListView favorites = tab(R.id.main_songs, FavoriteFragment.class);
        assertEquals(Arrays.asList(A, B, C), titles(favorites));

        tap(favorites, 2);
        assertEquals(C, playing());
        menu(favorites, 1, R.id.favorite_dialog_play);
        assertEquals(B, playing());
        // Queue add appends A at the end of the queue.
        menu(favorites, 0, R.id.favorite_dialog_addQueue);
        assertEquals(A, last(PlayService.getPlaylist()));
        menu(favorites, 0, R.id.favorite_dialog_addPlayList);
        assertEquals(A, toPlaylist());

        // Delete removes A from the list and from the stored favorites.
        menu(favorites, 0, R.id.favorite_dialog_delete);
        assertEquals(Arrays.asList(B, C), titles(favorites));
        assertEquals(Arrays.asList(B, C), stored("favorite"));
        menu(favorites, 0, R.id.favorite_dialog_play);
        assertEquals(B, playing());
        // No service binding is left after these plays.
        assertEquals(0, shadowOf(app).getBoundServiceConnections().size());
    }
}
