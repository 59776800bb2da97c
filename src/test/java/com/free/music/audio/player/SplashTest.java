/*
 * Drives StartUpActivity under Robolectric against the test server. It checks that the splash
 * fills StartUpActivity.channelNames and the "Chanels_delete.sp" preferences, starts three
 * services, and about 3 s later starts the screen its extras name, with MainActivity as the
 * fallback. A notification tap is followed through the splash to PlayActivity, and shortcuts are
 * counted from the INSTALL_SHORTCUT broadcasts the app sent. Statics outlive each test, so setUp
 * clears the play service and channel list. SyncTest.newProcess runs before the class and after
 * every test, so each Application gets freshly built sync singletons and a fresh database helper.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.activitys.PlayListActivity;
import com.free.music.audio.player.activitys.SearchActivity;
import com.free.music.audio.player.activitys.StartUpActivity;
import com.free.music.audio.player.chlry.ads.config.AdConfigPrefs;
import com.free.music.audio.player.common.FreeMusicSupportService;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.google.gson.Gson;
import com.marswin89.marsdaemon.service.Service1;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash, the notification's tap through it, the desktop shortcut,
 * and the channel seeding and key order it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Only broadcasts with this action count as shortcuts in shortcuts(), so any other broadcast
     * the splash sends cannot change the counts.
     */
    private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private Application app;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        // Started once for the class; the splash's syncs and the track's artwork are fetched from
        // this server.
        Host.startServer();
        // Earlier test classes may have built the sync singletons on their own Application, so
        // they are dropped before the first test here.
        SyncTest.newProcess();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears state kept in statics from an earlier test, so this test's splash starts with no
        // play service and no channel list.
        MusicManager.setPlayService(null);
        StartUpActivity.channelNames = null;
    }

    @After
    public void tearDown() throws Exception {
        SyncTest.newProcess();
    }

    @Test
    public void splashSeedsChannelsStartsServicesAndOpensMainAfterThreeSeconds() {
        // Clears services recorded before this point, so the list below holds only what the splash
        // started.
        shadowOf(app).clearStartedServices();
        Activity splash = Robolectric.buildActivity(StartUpActivity.class).setup().get();

        // After setup the splash has loaded the defaults into channelNames and stored 30 entries
        // in the channel file.
        assertArrayEquals(StartUpActivity.defaultChannels, StartUpActivity.channelNames);
        assertEquals(30, app.getSharedPreferences("Chanels_delete.sp", 0).getAll().size());
        List<String> started = new ArrayList<>();
        // Class names are gathered so containsAll can compare them, and on a failure the assertion
        // message shows every service that did start.
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.containsAll(Arrays.asList(FreeMusicSupportService.class.getName(),
                Service1.class.getName(), PlayService.class.getName())));

        // After 2900 ms nothing has started yet, and after another 100 ms MainActivity has, so the
        // splash's delay ends after 2900 ms and no later than 3000 ms.
        Host.idle(2900);
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.idle(100);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashRoutesByItsExtras() {
        // A true "from_notification" extra leads to PlayActivity, and the splash marks the onward
        // intent with "fromStartUp".
        Intent play = route(new Intent().putExtra("from_notification", true));
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getBooleanExtra("fromStartUp", false));

        // With "from" and "to", "to" names the screen. The flags are compared exactly, so a
        // notification gives NEW_TASK plus SINGLE_TOP and nothing else, and "from" is passed on.
        Intent list = route(new Intent().putExtra("from", "notification").putExtra("to", "PlayListActivity"));
        assertEquals(PlayListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP, list.getFlags());
        assertEquals("notification", list.getStringExtra("from"));

        // Coming from the desktop, the flags are NEW_TASK plus CLEAR_TASK instead.
        Intent search = route(new Intent().putExtra("from", "desktop").putExtra("to", "SearchActivity"));
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, search.getFlags());
        assertEquals("desktop", search.getStringExtra("from"));

        // A "to" that names no known screen falls back to MainActivity.
        Intent unknown = route(new Intent().putExtra("from", "desktop").putExtra("to", "NoSuchActivity"));
        assertEquals(MainActivity.class.getName(), unknown.getComponent().getClassName());
    }

    @Test
    public void notificationTapOpensPlayScreenThroughSplash() throws Exception {
        // Play goes through MusicManager.getPlayService(), which setUp cleared, so the services
        // are run before it is called.
        Host.runServices();
        // Only id, title and the user's name are given; the title is what the play screen must
        // show at the end.
        Track track = new Gson().fromJson("{\"id\":310001,\"title\":\"Paper Lanterns\",\"user\":{\"username\":\"The Quiet Ferns\"}}", Track.class);
        PlayService.setPlaylist(new ArrayList<>(Arrays.asList(track)));
        MusicManager.getPlayService().play(0);
        // Gives playback time to start and post its notification, which is read below.
        Host.settle(300);

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // Sends the notification's tap intent. The first screen it opens must be the splash, not
        // PlayActivity.
        notification.contentIntent.send();
        assertTrue(Host.startNext() instanceof StartUpActivity);
        Host.runServices();
        // The splash's 3 s delay, after which it opens the play screen.
        Host.idle(3000);
        Activity screen = Host.startNext();

        assertTrue(screen instanceof PlayActivity);
        assertEquals("Paper Lanterns", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void desktopShortcutIsMadeOnceWhenRemoteSwitchIsOn() throws Exception {
        // Lets any sync the Application started finish first, otherwise its reply could overwrite
        // the switch set below.
        SyncTest.awaitStartupSync(app);
        // No network from here on, so no config sync writes the switch while the splash runs.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A first field of 0 gives no shortcut.
        AdConfigPrefs.setRemoteShortcutState(app, "0,0,0,1,1");
        Robolectric.buildActivity(StartUpActivity.class).setup();
        assertEquals(0, shortcuts().size());

        // Only the first field differs from the value above. Three launches in all still leave one
        // shortcut broadcast, so a second shortcut is never made.
        AdConfigPrefs.setRemoteShortcutState(app, "1,0,0,1,1");
        Robolectric.buildActivity(StartUpActivity.class).setup();
        Robolectric.buildActivity(StartUpActivity.class).setup();

        assertEquals(1, shortcuts().size());
        Intent launch = shortcuts().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // The shortcut reopens the splash marked "from" = "desktop".
        assertEquals(StartUpActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("desktop", launch.getStringExtra("from"));
    }

    @Test
    public void channelsAreSeededOnceAndReadInNumericKeyOrder() {
        SharedPreferences channels = app.getSharedPreferences("Chanels_delete.sp", 0);
        // The first launch seeds the defaults into the file.
        Robolectric.buildActivity(StartUpActivity.class).setup();
        // As Manage channels stores it: "Drum & Bass" (key 9) and "Dubstep" (key 10) swapped,
        // "Classical" (key 3) removed.
        channels.edit().putString("9", "Dubstep").putString("10", "Drum & Bass").remove("3").commit();
        // The list is edited in the same way, with the two sets done before the remove: removing
        // index 3 first would move "Drum & Bass" from index 9 to 8, and the sets would hit the
        // wrong names.
        List<String> expected = new ArrayList<>(Arrays.asList(StartUpActivity.defaultChannels));
        expected.set(9, "Dubstep");
        expected.set(10, "Drum & Bass");
        expected.remove(3);

        restartAndLaunch();
        // The expected list matches only if the splash reads the keys in numeric order, 0, 1, 2,
        // 4, …, 9, 10, …. As strings, "10" would sort before "2".
        assertEquals(expected, Arrays.asList(StartUpActivity.channelNames));

        // The app's data cleared: the next launch seeds the defaults again.
        channels.edit().clear().commit();
        // Both files are cleared, as clearing the app's data would, so the next splash finds no
        // channels stored.
        app.getSharedPreferences("config", 0).edit().clear().commit();
        restartAndLaunch();
        assertArrayEquals(StartUpActivity.defaultChannels, StartUpActivity.channelNames);
    }

    /** A new process: the app's statics back to their start values, then the launcher opens the splash. */
    private void restartAndLaunch() {
        StartUpActivity.channelNames = null;
        Robolectric.buildActivity(StartUpActivity.class).setup();
    }

    /** Launches the splash with these extras and returns what it starts after its 3 s. */
    private Intent route(Intent extras) {
        // The extras are copied onto an explicit intent for the splash, the way a notification or
        // shortcut would launch it.
        Robolectric.buildActivity(StartUpActivity.class, new Intent(app, StartUpActivity.class).putExtras(extras)).setup();
        Host.idle(3000);
        // Takes the next started activity off the recorded queue; this is null if the splash
        // started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Collects every shortcut install broadcast sent so far in this test, in the order it was
     * sent.
     */
    private List<Intent> shortcuts() {
        List<Intent> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (INSTALL_SHORTCUT.equals(intent.getAction())) {
                sent.add(intent);
            }
        }
        return sent;
    }
}
