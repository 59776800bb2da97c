/*
 * Exercises PlayService, PlayActivity and play-mode handling against the server Host starts and
 * the catalogue file that server uses. Each test first clears the static playing flag and the
 * playlist, and afterwards waits for that flag to fall. catalogue reads track data straight from
 * the JSON file, and play loads those tracks into the service and waits for sound;
 * MediaControlsTest also calls play. favoriteIds reads the greenDAO database the app writes.
 * Robolectric shadows stand in for MediaPlayer, dialogs and the seek bar's listener, so seeks and
 * clicks are driven directly.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.activitys.PlayListActivity;
import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.models.PlayModeEnum;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;
import com.free.music.audio.player.utils.TextFormatUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a song from a list and the play screen's controls; the play-mode order,
 * formatTime, "Add to favorite", and the progress and seek arithmetic.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayScreenTest {

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void freshPlayer() {
        PlayService.playing = false;
        // Clearing the queue before each test keeps the positions asserted below relative to the
        // list each test sets itself.
        PlayService.setPlaylist(new ArrayList<Track>());
        Host.runServices();
    }

    @After
    public void endPlayRequests() throws InterruptedException {
        Host.until(() -> !PlayService.playing, 5000);
    }

    /** The first count tracks of the replacement server's catalogue, in its order. */
    static ArrayList<Track> catalogue(int count) throws Exception {
        // The path is relative to the working directory the tests run from. The result is a new
        // ArrayList holding the first count entries, and a count larger than the file's track list
        // throws from subList.
        try (Reader reader = new FileReader("stubs/server/data/catalogue.json")) {
            // Only the object's tracks array is mapped to Track by Gson; other top-level keys are
            // ignored.
            Track[] tracks = new Gson().fromJson(new JsonParser().parse(reader).getAsJsonObject().get("tracks"), Track[].class);
            return new ArrayList<>(Arrays.asList(tracks).subList(0, count));
        }
    }

    /** Plays the entry at position of the first count catalogue tracks and waits until it sounds. */
    static PlayService play(int count, int position) throws Exception {
        PlayService.setPlaylist(catalogue(count));
        PlayService service = MusicManager.getPlayService();
        service.play(position);
        // Fails the calling test if the track isn't playing within 10 s.
        assertTrue(Host.until(service::isPlaying, 10000));
        return service;
    }

    static List<Long> favoriteIds() {
        // Opens the app's music_db database directly and reads the MusicBean rows flagged
        // favorite; the list is built before the helper is closed.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "music_db", null);
        List<Long> ids = new ArrayList<>();
        for (MusicBean bean : new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao().queryBuilder()
                .where(MusicBeanDao.Properties.Flag.eq("favorite")).list()) {
            ids.add(bean.getMusicId());
        }
        helper.close();
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void songTappedInAChannelPlaysAndTheScreenControlsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Starts whatever activity the manifest names as launcher, built from the launch intent
        // itself.
        Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        Host.runServices();
        // Idles 3100 ms so the launch screen's timed work has run before startNext is called.
        Host.idle(3100);
        Activity main = Host.startNext();
        ListView list = main.findViewById(R.id.thrending_lv);
        // Waits until the list's adapter holds more than one item.
        assertTrue(Host.until(() -> list.getAdapter().getCount() > 1, 10000));
        // The ad header fills the first screen: scroll to the first row of songs.
        list.setSelection(1);
        Host.idle(100);
        list.getChildAt(0).findViewById(R.id.main_new_img_1).performClick();
        Host.runServices();
        PlayActivity play = (PlayActivity) Host.startNext();
        PlayService service = MusicManager.getPlayService();
        assertTrue(Host.until(service::isPlaying, 10000));
        Host.idle(1000);
        assertEquals("Static on the Radio", text(play, R.id.tv_title));
        assertEquals("Marlow Street", text(play, R.id.tv_artist));
        // The track lasts 240000 ms, which shows as 04:00; after the 1000 ms idle the clock reads
        // 00:01.
        assertEquals("04:00", text(play, R.id.tv_total_time));
        assertEquals("00:01", text(play, R.id.tv_current_time));
        // The background shows the track's artwork, blurred.
        ImageView background = (ImageView) ((ViewGroup) play.findViewById(R.id.iv_play_page_blurbg)).getChildAt(0);
        assertTrue(Host.until(() -> background.getDrawable() != null, 5000));

        ImageView playButton = play.findViewById(R.id.iv_play);
        // The button's selected state follows playback: pausing clears it and playing sets it.
        playButton.performClick();
        assertFalse(service.isPlaying());
        assertFalse(playButton.isSelected());
        playButton.performClick();
        assertTrue(service.isPlaying());
        assertTrue(playButton.isSelected());

        SeekBar bar = play.findViewById(R.id.sb_progress);
        // The seek bar runs in thousandths of the track: progress 500 on a 240000 ms track is 500
        // × 240000 / 1000 = 120000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
        Host.idle(0);
        assertEquals(120000, service.getMediaPlayer().getCurrentPosition());

        // Next moves to the second catalogue track, and the title is checked only after the
        // service is playing again.
        play.findViewById(R.id.iv_next).performClick();
        assertTrue(Host.until(service::isPlaying, 10000));
        Host.idle(1000);
        assertEquals("Gravel Roads", text(play, R.id.tv_title));
        // "Add to favorite" stores the song now playing, not the one the screen opened with.
        play.findViewById(R.id.iv_combine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recent_dialog_addFavorite).performClick();
        // The stored id is the music id of the second track, Gravel Roads.
        assertEquals(Arrays.asList(310003L), favoriteIds());
        play.findViewById(R.id.iv_prev).performClick();
        assertTrue(Host.until(service::isPlaying, 10000));
        Host.idle(1000);
        assertEquals("Static on the Radio", text(play, R.id.tv_title));

        ImageView mode = play.findViewById(R.id.iv_mode);
        // Each click steps the mode from loop to shuffle, then to one, then back to loop, and the
        // icon's drawable level carries the same stored value.
        int[] cycle = {PlayModeEnum.SHUFFLE.value(), PlayModeEnum.ONE.value(), PlayModeEnum.LOOP.value()};
        for (int expected : cycle) {
            mode.performClick();
            assertEquals(expected, PreferenceUtils.getPlayMode());
            assertEquals(expected, mode.getDrawable().getLevel());
        }
    }

    @Test
    public void backButtonOfTheScreenOpenedAtStartUpOpensTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // As the splash opens it from the notification.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent(app, PlayActivity.class).putExtra("fromStartUp", true)).setup().get();
        // With fromStartUp set, back both finishes this screen and starts MainActivity.
        play.findViewById(R.id.iv_back).performClick();
        assertTrue(play.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void addToPlaylistWithThePlayerStoppedOpensThePlaylists() throws Exception {
        PlayService.setPlaylist(catalogue(2));
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // Waits for threads the screen started, so its callbacks are in place before the service
        // is destroyed.
        Host.joinThreadsOf(PlayActivity.class);
        // Once the screen has its callbacks, the system stops the play service; the queue stays.
        MusicManager.getPlayService().onDestroy();
        play.findViewById(R.id.iv_combine).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.recent_dialog_addPlayList).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayListActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries position 0, the queue's current entry after the service's onDestroy.
        assertEquals(0, next.getIntExtra("position", -1));
    }

    @Test
    public void nextAndPreviousFollowThePlayMode() throws Exception {
        PlayService.setPlaylist(catalogue(3));
        PlayService service = MusicManager.getPlayService();
        // play(2) is not awaited here; only positions are checked, starting from the last of three
        // entries under the default loop mode.
        service.play(2);
        // Loop wraps both ways, one repeats, shuffle picks any entry of the list.
        service.next();
        // From the last entry, next goes to 0 and previous returns to 2.
        assertEquals(0, service.getPosition());
        service.previous();
        assertEquals(2, service.getPosition());

        PreferenceUtils.setPlayMode(PlayModeEnum.ONE.value());
        service.next();
        service.previous();
        assertEquals(2, service.getPosition());

        PreferenceUtils.setPlayMode(PlayModeEnum.SHUFFLE.value());
        Set<Integer> positions = new HashSet<>();
        for (int i = 0; i < 20; i++) {
            service.next();
            positions.add(service.getPosition());
        }
        // Twenty shuffled steps must reach more than one position and stay within 0..2; repeats
        // are not forbidden.
        assertTrue(positions.size() > 1);
        assertTrue(Arrays.asList(0, 1, 2).containsAll(positions));

        // The stored values 0, 1, 2 (the widget steps through them too) map both ways; others give loop.
        assertEquals(Arrays.asList(0, 1, 2), Arrays.asList(PlayModeEnum.LOOP.value(), PlayModeEnum.SHUFFLE.value(), PlayModeEnum.ONE.value()));
        for (PlayModeEnum mode : PlayModeEnum.values()) {
            assertEquals(mode, PlayModeEnum.valueOf(mode.value()));
        }
        assertEquals(PlayModeEnum.LOOP, PlayModeEnum.valueOf(7));
    }

    @Test
    public void longTrackProgressAndSeekLandRight() throws Exception {
        // formatTime truncates to whole seconds: 59999 ms gives 00:59, and 185000 ms is 3 min 5 s.
        assertEquals("00:00", TextFormatUtils.formatTime(0));
        assertEquals("00:59", TextFormatUtils.formatTime(59999));
        assertEquals("03:05", TextFormatUtils.formatTime(185000));

        // Registers a 3 h (10,800,000 ms) duration with no preparation delay for the silence file
        // on the server that music.api.url names, so the player reports that length once the first
        // track starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(System.getProperty("music.api.url") + "files/silence.wav"),
                new ShadowMediaPlayer.MediaInfo(3 * 3600000, 0));
        PlayService service = play(1, 0);
        MediaPlayer player = service.getMediaPlayer();
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        Host.settle(200);
        SeekBar bar = play.findViewById(R.id.sb_progress);
        // 750 thousandths of 10,800,000 ms is 8,100,000 ms. The duration times 1000 is about
        // 1.08e10, past int's 2,147,483,647, so these checks hold only if the scaling does not
        // wrap in int.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 750, true);
        Host.idle(0);
        assertEquals(8100000, player.getCurrentPosition());
        Host.idle(100);
        assertEquals(750, bar.getProgress());
        // 8,100,000 ms is 135 minutes; minutes are not folded into hours, so the text reads 135:00
        // and the total reads 180:00.
        assertEquals("135:00", text(play, R.id.tv_current_time));
        assertEquals("180:00", text(play, R.id.tv_total_time));

        PlayActivity reopened = Robolectric.buildActivity(PlayActivity.class).setup().get();
        // A new screen over the same playing service starts its bar at 750, the current position.
        assertEquals(750, ((SeekBar) reopened.findViewById(R.id.sb_progress)).getProgress());
    }
}
