/*
 * Checks the start-up syncs against the test server. When the splash runs, the location, config
 * and time syncs write into the "config" preferences and the strategy database; the parsing under
 * them, CountConfig and AdConfigApi.applyConfig, is checked directly with fixed strings.
 * awaitStartupSync and newProcess are shared with other test classes. The first waits for a
 * background config sync to finish, so it cannot overwrite settings a test sets afterwards. The
 * second drops the sync singletons and the database helper, so the next Application builds them
 * again with its own context.
 */
package com.free.music.audio.player;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.free.music.audio.player.chlry.AdConfigApi;
import com.free.music.audio.player.activitys.StartUpActivity;
import com.free.music.audio.player.chlry.CountConfig;
import com.free.music.audio.player.chlry.ads.config.AdConfigPrefs;
import com.free.music.audio.player.chlry.ads.config.DeviceInfo;
import com.free.music.audio.player.chlry.dmgyz.net.ConfigSync;
import com.free.music.audio.player.chlry.dmgyz.net.LocationSync;
import com.free.music.audio.player.chlry.dmgyz.net.TimeSync;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.gg.database.DaoStrat;
import com.free.music.audio.player.gg.database.OrmDBHelper;
import com.free.music.audio.player.gg.database.Strat;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start's config, location and time sync, and the parsing they rest on: CountConfig
 * and AdConfigApi's reply.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private Application app;
    private SharedPreferences config;

    @BeforeClass
    public static void pointAtServer() throws Exception {
        Host.startServer();
        newProcess();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The preferences file the syncs write their results into.
        config = app.getSharedPreferences("config", 0);
    }

    @After
    public void tearDown() throws Exception {
        newProcess();
    }

    @Test
    @Config(qualifiers = "en") // no country known, so the start asks the location service first
    public void startSyncsLocationConfigStrategiesAndTime() throws Exception {
        // The host's part: a phone grants these normal permissions at install. Robolectric does
        // not, so the Application's own sync found no network; the launcher's splash syncs again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE);
        Robolectric.buildActivity(StartUpActivity.class).setup();
        // The location reply comes first, within up to 10 s, and is stored as JSON with a country.
        Host.until(() -> config.contains("location_info"), 10000);
        assertTrue(new JSONObject(config.getString("location_info", "")).has("country"));

        Host.idle(2000);
        awaitStartupSync(app);
        // These are the values the test server's config reply carries. The lock state equals the
        // "0,0,0,1,1" default, so the shortcut state and the install time are what show that the
        // reply was applied.
        assertEquals("0,0,0,1,1", AdConfigPrefs.getRemoteLockState(app));
        assertEquals("1,0,0,1,1", config.getString("remote_shortcut_state", ""));
        assertEquals(1700000000L, AdConfigPrefs.getInitServerTime(app));
        DaoStrat strats = OrmDBHelper.getHelper().getStratDao();
        // The reply holds 20 strategy rows. Slot 50 has two rows, returned with compant 2 before
        // compant 3.
        assertEquals(20, strats.countOf());
        List<Strat> slot50 = strats.getStrat(50);
        assertEquals(2, slot50.size());
        assertEquals(Arrays.asList(2, 3), Arrays.asList(slot50.get(0).compant, slot50.get(1).compant));

        // The current time is taken before and after the sync, so the check still passes if an
        // hour boundary falls between them.
        long before = System.currentTimeMillis();
        TimeSync.getInstance(app).sync();
        Host.until(() -> TimeSync.getInstance(app).getLocalHour() != 0, 5000);
        int hour = TimeSync.getInstance(app).getLocalHour();
        assertTrue(hour + " o'clock", hour == localHour(before) || hour == localHour(System.currentTimeMillis()));
    }

    @Test
    public void countConfigParsesFiveNumbersElseKeepsDefaults() {
        // The five numbers fill primary, secondary, tertiary, minInterval and maxCount in that
        // order.
        CountConfig parsed = new CountConfig("1,3,0,2,5");
        assertEquals(Arrays.asList(1, 3, 0, 2, 5), Arrays.asList(parsed.primary, parsed.secondary,
                parsed.tertiary, parsed.minInterval, parsed.maxCount));
        // An empty string or fewer than five numbers keep the whole "0,0,0,1,1" default.
        assertEquals("0,0,0,1,1", new CountConfig("").toConfigString());
        assertEquals("0,0,0,1,1", new CountConfig("1,3,0").toConfigString());
        // Parsing stops at the first field that is not a number. The 4 is kept, and the later 5, 6
        // and 7 are dropped along with the "x", so those fields keep their defaults.
        assertEquals("4,0,0,1,1", new CountConfig("4,x,5,6,7").toConfigString());
    }

    @Test
    public void configReplyAppliesOnlyWhenWellFormedWithCode10000() throws Exception {
        // Any background sync is let finish, so it cannot overwrite what applyConfig writes below.
        awaitStartupSync(app);
        DaoStrat strats = OrmDBHelper.getHelper().getStratDao();

        // Only lte and lst are given, so the lock state is "1,3,0,1,1" and the gprate state, which
        // is absent, becomes the default. The single cl entry replaces all stored strategy rows;
        // its key joins po, pa and ty, so 4, 1 and 2 give "412". The "it" entry sets slot 7's
        // request interval to 30, and itt gives the install time.
        AdConfigApi.applyConfig(app, "{\"code\":10000,\"data\":{\"lte\":1,\"lst\":3,"
                + "\"cl\":[{\"ai\":\"slot\",\"po\":4,\"pa\":1,\"ty\":2,\"pr\":1}],\"it\":[{\"po\":7,\"ti\":30}],\"itt\":123}}");
        assertEquals("1,3,0,1,1", AdConfigPrefs.getRemoteLockState(app));
        assertEquals("0,0,0,1,1", config.getString("remote_gprate_state", ""));
        assertEquals("2,0,0,1,1", config.getString("remote_shortcut_state", ""));
        assertEquals(1, strats.countOf());
        assertEquals("slot", strats.queryForId("412").id);
        assertEquals(30L, AppUtils.getAdReqInterval(app, 7));
        assertEquals(123L, AdConfigPrefs.getInitServerTime(app));

        // A later reply keeps the install time, and an empty strategy list keeps the rows.
        AdConfigApi.applyConfig(app, "{\"code\":10000,\"data\":{\"lte\":0,\"cl\":[],\"itt\":456}}");
        assertEquals("0,0,0,1,1", AdConfigPrefs.getRemoteLockState(app));
        assertEquals(123L, AdConfigPrefs.getInitServerTime(app));
        assertEquals(1, strats.countOf());

        // Neither a code other than 10000 nor cut-off JSON changes anything.
        AdConfigApi.applyConfig(app, "{\"code\":10001,\"data\":{\"lte\":1}}");
        AdConfigApi.applyConfig(app, "{\"code\":10000,\"data\":{\"lte\":1,");
        assertEquals("0,0,0,1,1", AdConfigPrefs.getRemoteLockState(app));
    }

    private static int localHour(long millis) {
        // This is the UTC hour plus the zone offset in whole hours. For example, 1700000000000 ms
        // gives 472222 hours, and 472222 % 24 = 22; a −5 h offset then gives 17.
        return (int) (millis / 3600000 % 24) + TimeZone.getDefault().getOffset(millis) / 3600000;
    }

    /** Waits until a config sync the start could run has written its last setting. */
    static void awaitStartupSync(Context context) throws InterruptedException {
        SharedPreferences config = context.getSharedPreferences("config", 0);
        // Without a network no sync writes anything, so that case ends the wait at once instead of
        // running to the 10 s limit. Otherwise the wait lasts until "remote_snm_count" is stored.
        Host.until(() -> !DeviceInfo.isNetworkAvailable() || config.contains("remote_snm_count"), 10000);
    }

    /**
     * As a new process: the sync singletons, which keep the first Application's context, are
     * made again by the next Application, and so is the strategy database's helper.
     */
    static void newProcess() throws Exception {
        // Releases the strategy database's helper, so the next getHelper() builds a new one.
        OrmDBHelper.forceRelease();
        // Each sync class keeps its instance in a private static field named "instance". Setting
        // it to null makes the next getInstance create a new one.
        for (Class<?> sync : new Class<?>[]{ConfigSync.class, LocationSync.class, TimeSync.class}) {
            Field instance = sync.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
