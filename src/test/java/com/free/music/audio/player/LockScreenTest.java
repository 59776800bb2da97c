/*
 * Tests the lock-screen overlay the app adds as a window when the screen comes on, along with its
 * controls, the broadcasts that show or hold it back, and the daily notice that switches the
 * feature on. Static singletons (the monitor, the overlay, the play service and the playlist)
 * outlive a test's Application, so reset clears them first. screenOn sends the screen-on
 * broadcast, runs the looper and waits for the overlay's own threads, then finds the overlay among
 * the window manager's views by its play button. Tracks come from small JSON strings through Gson,
 * all by the artist "The Band", and storedRows checks the music database for a stored track.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.free.music.audio.player.activitys.LockNoticeActivity;
import com.free.music.audio.player.activitys.LockScreenOverlay;
import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.PopPermissionActivity;
import com.free.music.audio.player.common.FreeMusicSupportService;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.lockmodle.LockScreenMonitor;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lock-screen player shown on screen-on, the daily notice that offers it,
 * and its progress and seek arithmetic on a long track.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
    private Application app;

    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    @Before
    public void reset() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetLockScreen();
        // The playlist is static; an earlier test's tracks would otherwise be what the overlay
        // shows.
        PlayService.setPlaylist(new ArrayList<Track>());
    }

    /** Forgets the monitor, the overlay and the play service an earlier test's application made. */
    static void resetLockScreen() throws Exception {
        // The monitor's singleton is private, so it is reached by reflection; the overlay's is a
        // public static.
        Field monitor = LockScreenMonitor.class.getDeclaredField("instance");
        monitor.setAccessible(true);
        monitor.set(null, null);
        LockScreenOverlay.instance = null;
        // Undoes a test that turned the overlay off.
        LockScreenOverlay.setEnabled(true);
        // Without this, MusicManager would hand out a service made for an earlier Application.
        MusicManager.setPlayService(null);
    }

    @Test
    public void screenOnShowsOverlayWithWorkingControls() throws Exception {
        // Turns the overlay feature on; the end of this test shows that with boost_charging false,
        // screenOn returns null.
        AppUtils.setBoostCharging(app, true);
        PlayService service = play(track(310001, "Paper Lanterns"), track(310002, "Static on the Radio"),
                track(310003, "Gravel Roads"));
        View overlay = screenOn();
        assertNotNull(overlay);
        assertEquals("Paper Lanterns", text(overlay, R.id.lock_title));
        assertEquals("The Band", text(overlay, R.id.lock_artist));

        overlay.findViewById(R.id.lock_play).performClick();
        // Pausing takes effect at once, but resuming below waits, because playing again goes
        // through background work.
        assertTrue(service.isPaused());
        assertFalse(overlay.findViewById(R.id.lock_play).isSelected());
        overlay.findViewById(R.id.lock_play).performClick();
        waitFor(service::isPlaying);

        overlay.findViewById(R.id.lock_next).performClick();
        waitFor(() -> service.isPlaying() && "Static on the Radio".equals(text(overlay, R.id.lock_title)));
        overlay.findViewById(R.id.lock_prev).performClick();
        waitFor(() -> service.isPlaying() && "Paper Lanterns".equals(text(overlay, R.id.lock_title)));
        // prev back to the first track restarts it at position 0.
        assertEquals(0, service.getPosition());

        overlay.findViewById(R.id.lock_mode).performClick();
        assertEquals(1, PreferenceUtils.getPlayMode());
        // The mode icon's drawable level follows the play mode, here 1.
        assertEquals(1, ((ImageView) overlay.findViewById(R.id.lock_mode)).getDrawable().getLevel());

        overlay.findViewById(R.id.lock_stored).performClick();
        // The heart stores the track as a database row; a second tap removes it.
        assertEquals(1, storedRows(310001));
        overlay.findViewById(R.id.lock_stored).performClick();
        assertEquals(0, storedRows(310001));

        // A long swipe across the overlay dismisses it.
        View swipe = overlay.findViewById(R.id.background);
        // obtain takes down time, event time, action, x, y and meta state: a move from x 10
        // through 400 to 2000 within 100 ms.
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 400, 100, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 2000, 100, 0));
        assertNull(LockScreenOverlay.getInstance());
        assertNull(overlayView());
        // The dismissed overlay lets go of the battery broadcasts and its clock stops.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Checked by name prefix, so the overlay's nested and anonymous receivers count too.
            assertFalse(wrapper.getBroadcastReceiver().getClass().getName().startsWith(LockScreenOverlay.class.getName()));
        }
        TextView clock = overlay.findViewById(R.id.lock_hour_minute);
        // The clock is blanked, then 10 s of looper time pass; still blank, so nothing updates the
        // dismissed view any more.
        clock.setText("");
        Host.idle(10000);
        assertEquals("", clock.getText().toString());

        // Turning it off: the hidden label, then the close dialog's "Not now" and "Turn off".
        View again = screenOn();
        View turnOff = again.findViewById(R.id.tv_turnoff);
        assertEquals(View.GONE, turnOff.getVisibility());
        again.findViewById(R.id.hiding_action).performClick();
        assertEquals(View.VISIBLE, turnOff.getVisibility());
        turnOff.performClick();
        assertNotNull(again.findViewById(R.id.ll_not_now));
        again.findViewById(R.id.ll_not_now).performClick();
        assertNull(again.findViewById(R.id.ll_not_now));
        turnOff.performClick();
        again.findViewById(R.id.tv_disable).performClick();
        assertNull(overlayView());
        assertFalse((Boolean) AppUtils.getPref(app, "config", "boost_charging", Boolean.class, true));
        // Once turned off, a screen-on shows nothing.
        assertNull(screenOn());
    }

    @Test
    public void queuedSongNotYetPlayedShowsWithStoredModeAndHeart() throws Exception {
        AppUtils.setBoostCharging(app, true);
        Host.runServices();
        // The mode is stored before the overlay exists and the track is only queued, never played,
        // so both must be read from storage when the overlay appears.
        PreferenceUtils.setPlayMode(1);
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(track(310005, "Fog over the Harbour"))));
        View overlay = screenOn();
        assertEquals("Fog over the Harbour", text(overlay, R.id.lock_title));
        // The stored mode's icon as the overlay appears
        assertEquals(1, ((ImageView) overlay.findViewById(R.id.lock_mode)).getDrawable().getLevel());
        // The heart acts on the queued song the overlay shows
        overlay.findViewById(R.id.lock_stored).performClick();
        assertEquals(1, storedRows(310005));
    }

    @Test
    public void screenOnWhileTheSongBuffersGivesWorkingControls() throws Exception {
        AppUtils.setBoostCharging(app, true);
        Host.runServices();
        // A slow network: the stream takes a minute to buffer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(240000, 60000));
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(track(310006, "Glass Meadow"))));
        // play is not awaited: the overlay comes up while the stream is still buffering.
        MusicManager.getPlayService().play(0);
        View overlay = screenOn();
        assertEquals("Glass Meadow", text(overlay, R.id.lock_title));
        overlay.findViewById(R.id.lock_stored).performClick();
        assertEquals(1, storedRows(310006));
    }

    @Test
    public void screenOnDuringACallShowsTheOverlayOnlyAfterIt() throws Exception {
        AppUtils.setBoostCharging(app, true);
        Host.runServices();
        // An outgoing call holds the overlay back on the next screen-on.
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL));
        // The screen lights up as the phone leaves the ear, and stays on past the clock's tick.
        assertNull(screenOn());
        Host.idle(10000);
        // After the phone-state change the next screen-on shows the overlay.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertNotNull(screenOn());
    }

    @Test
    public void powerConnectedOverTheLauncherShowsOverlay() throws Exception {
        AppUtils.setBoostCharging(app, true);
        Host.runServices();
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(track(310006, "Harbour Lights"))));
        // Registers a home activity so the app can tell which package is the launcher.
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "com.example.launcher.Home";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), launcher);
        // The launcher is in front, listed after the app's own process
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        // The app's own process is listed first at service importance, with the launcher in the
        // foreground after it.
        own.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        ActivityManager.RunningAppProcessInfo home = new ActivityManager.RunningAppProcessInfo("com.example.launcher", 2, null);
        home.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Arrays.asList(own, home));
        // Power connected, with no screen-on, is enough to bring up the overlay here.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        Host.idle(0);
        View overlay = overlayView();
        assertNotNull(overlay);
        assertEquals("Harbour Lights", text(overlay, R.id.lock_title));
    }

    @Test
    public void supportServiceMadeAgainStillShowsOverlay() throws Exception {
        AppUtils.setBoostCharging(app, true);
        Host.runServices();
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(track(310007, "Tin Roof Rain"))));
        // The system stops the support service, dropping the receivers it
        // registered, and later makes it again
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.getBroadcastReceiver().getClass().getEnclosingClass() == LockScreenMonitor.class) {
                app.unregisterReceiver(registered.getBroadcastReceiver());
            }
        }
        // Creating the service again must register the receivers anew, since screenOn below relies
        // on them.
        Robolectric.buildService(FreeMusicSupportService.class).create();
        View overlay = screenOn();
        assertNotNull(overlay);
        assertEquals("Tin Roof Rain", text(overlay, R.id.lock_title));
    }

    @Test
    public void longTrackProgressAndSeekLandRight() throws Exception {
        AppUtils.setBoostCharging(app, true);
        Host.runServices();
        // A one-hour mix: past 35:47 the milliseconds times 1000 no longer fit an int.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        PlayService service = MusicManager.getPlayService();
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(track(310004, "Slow Tide"))));
        // Played here, after the provider is set; runServices would reset it.
        service.play(0);
        waitFor(service::isPlaying);
        View overlay = screenOn();
        SeekBar bar = (SeekBar) overlay.findViewById(R.id.lock_progress);

        // Called as if from the user (fromUser true) at progress 900 of the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 900, true);
        Host.idle(150);
        int position = service.getMediaPlayer().getCurrentPosition();
        // Playback runs on during the 150 ms idle, so up to a second past 3240000 is allowed.
        assertTrue("seek landed at " + position, position >= 3240000 && position < 3241000);
        assertEquals(900, bar.getProgress());
        // 3240000 ms is 54 minutes, and the full 3600000 ms is 60:00: minutes are not wrapped into
        // hours.
        assertEquals("54:00", text(overlay, R.id.lock_current_time));
        assertEquals("60:00", text(overlay, R.id.lock_total_time));
    }

    @Test
    public void dailyNoticeShowsOnceADayAndItsButtons() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The first resume on a day opens the notice; a second resume on the same day does not.
        assertEquals(LockNoticeActivity.class.getName(), nextStarted().getComponent().getClassName());
        main.pause().resume();
        assertNull(nextStarted());
        // An old stored date makes the next resume count as a new day.
        app.getSharedPreferences("lock_date", Context.MODE_PRIVATE).edit().putString("date", "20000101").commit();
        main.pause().resume();
        assertEquals(LockNoticeActivity.class.getName(), nextStarted().getComponent().getClassName());

        Activity notice = Robolectric.buildActivity(LockNoticeActivity.class).setup().get();
        // "Disable" finishes the notice and stores boost_charging false.
        notice.findViewById(R.id.tv_disable).performClick();
        assertTrue(notice.isFinishing());
        assertFalse((Boolean) AppUtils.getPref(app, "config", "boost_charging", Boolean.class, false));

        notice = Robolectric.buildActivity(LockNoticeActivity.class).setup().get();
        // "Apply" stores boost_charging true and finishes, starting the permission screens checked
        // below.
        notice.findViewById(R.id.ll_apply).performClick();
        assertTrue(notice.isFinishing());
        assertTrue((Boolean) AppUtils.getPref(app, "config", "boost_charging", Boolean.class, false));
        // The system's overlay permission screen, with the app's explanation over it.
        assertEquals(PopPermissionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().getAction());

        // With the player on, a new day brings no notice.
        app.getSharedPreferences("lock_date", Context.MODE_PRIVATE).edit().putString("date", "20000101").commit();
        main.pause().resume();
        assertNull(nextStarted());
    }

    static Track track(long id, String title) {
        // Gson fills only the id, the title and user.username; the overlay shows the username as
        // the artist.
        return new Gson().fromJson("{\"id\":" + id + ",\"title\":\"" + title
                + "\",\"user\":{\"username\":\"The Band\"}}", Track.class);
    }

    /** Starts the services and plays the first of the tracks. */
    private static PlayService play(Track... tracks) throws InterruptedException {
        Host.runServices();
        PlayService service = MusicManager.getPlayService();
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(tracks)));
        service.play(0);
        // Playing starts through background work, so it is awaited before the test goes on.
        waitFor(service::isPlaying);
        return service;
    }

    /** The screen comes on; returns the overlay's view then in the window, or null. */
    static View screenOn() throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Runs the receivers' work, which starts the overlay's threads.
        Host.idle(0);
        // The overlay hands its player callback to the service from threads of its own.
        Host.joinThreadsOf(LockScreenOverlay.class);
        // Runs the tasks those threads posted before they ended.
        Host.idle(0);
        return overlayView();
    }

    /** The lock-screen overlay's view among the windows, or null. */
    static View overlayView() {
        WindowManager windowManager = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            // Only the overlay's layout has lock_play, so other windows are skipped.
            if (view.findViewById(R.id.lock_play) != null) {
                return view;
            }
        }
        return null;
    }

    /** Waits on the background work (the stream look-up) while running the main looper. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 200 steps of 50 ms real time, about 10 s; idle(0) runs posted tasks without moving
        // the clock.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            Host.idle(0);
        }
        // Fails if the condition still does not hold after the last step.
        assertTrue(done.getAsBoolean());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private int storedRows(long id) {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(app, "music_db", null);
        MusicBeanDao dao = new DaoMaster(helper.getWritableDatabase()).newSession().getMusicBeanDao();
        // Counts rows for that track ID marked as stored, so a toggled heart gives 1 and then 0.
        int rows = dao.queryBuilder().where(MusicBeanDao.Properties.MusicId.eq(id),
                MusicBeanDao.Properties.IsStored.eq(true)).list().size();
        helper.close();
        return rows;
    }
}
