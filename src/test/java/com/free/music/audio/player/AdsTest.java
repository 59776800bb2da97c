/*
 * Runs the app's ad code under Robolectric against the local server Host starts: list-row and
 * player-screen slots receiving an ad view, interstitials counted from the "AdLogger" log tag, the
 * frequency limiter's day and count in the ad preference file, and the banner manager's ready and
 * resort handling. Each test first clears the static per-slot state, so test order doesn't matter.
 * Tests that need the main screen go through launch, which runs the splash, its services and its
 * timer before starting MainActivity. A shown ad is found either as a "Sample ad" TextView in a
 * view tree or as a matching log line.
 */
package com.free.music.audio.player;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.free.music.audio.player.activitys.MainActivity;
import com.free.music.audio.player.activitys.PlayActivity;
import com.free.music.audio.player.activitys.StartUpActivity;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.chlry.ads.config.AdFrequencyLimiter;
import com.free.music.audio.player.chlry.ads.config.AdManager;
import com.free.music.audio.player.chlry.ads.config.DeviceInfo;
import com.free.music.audio.player.chlry.ads.config.PrefUtils;
import com.free.music.audio.player.chlry.dmgyz.AdsManager;
import com.free.music.audio.player.chlry.dmgyz.FacebookBannerAd;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.fragments.TrendingFragment;
import com.free.music.audio.player.gg.database.Strat;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads through the app's own ad code and the ad stand-ins: slot containers getting the
 * ad view, the splash interstitial, and the frequency limiter.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The tests write the limiter's day and count keys into this file directly, to place it at a
     * chosen point of its daily count.
     */
    private static final String PREFS = "ad_preference_file_config";
    private Application app;

    /**
     * Runs once per class, before any test's Application exists, so the app reads the server's
     * address from its very first request.
     */
    @BeforeClass
    public static void pointAtServer() {
        Host.startServer();
    }

    /** Each slot's manager and limiter are static: start every test without an earlier one's. */
    @Before
    public void reset() throws Exception {
        // Robolectric gives each test a fresh Application, so it is fetched again here rather than
        // kept in a static.
        app = RuntimeEnvironment.getApplication();
        for (String name : new String[]{"managers", "limiters"}) {
            // If either field is renamed, getDeclaredField throws NoSuchFieldException and every
            // test fails in setup instead of quietly sharing slots.
            Field field = AdCacheService.class.getDeclaredField(name);
            field.setAccessible(true);
            ((SparseArray<?>) field.get(null)).clear();
        }
        // Also static: without this, ad rows cached by an earlier test's list would be reused.
        TrendingFragment.adCacheItems.clear();
        SyncTest.newProcess();
    }

    @Test
    public void channelListAdRowAndPlayScreenSlotShowTheAd() throws Exception {
        Activity main = launch();
        // until polls for up to 10 s and returns false on timeout, so a list that never reaches
        // eight items fails here rather than throwing further down.
        assertTrue(Host.until(() -> chartList(main.getWindow().getDecorView()) != null, 10000));
        // Searched again because until only reports whether the condition held.
        ListView list = chartList(main.getWindow().getDecorView());
        // Item 7 is row 6 after the header: the first ad row, slot 61.
        View adRow = list.getAdapter().getView(7, null, list);
        // settle sleeps in six 50 ms steps, running services each time, so the slot's asynchronous
        // ad load can bind before the check.
        Host.settle(300);
        assertTrue(showsAd(adRow));

        // Built directly rather than from an intent; its ad2 slot gets the same 300 ms before the
        // check.
        Activity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        Host.settle(300);
        assertTrue(showsAd(play.findViewById(R.id.ad2)));
    }

    @Test
    public void splashInterstitialShowsAfterNavigation() throws Exception {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        // Starts the services the splash asked for before any clock time passes.
        Host.runServices();
        Host.idle(2900);
        // At 2900 ms of looper time the splash has not yet moved on and no splash1 interstitial is
        // logged.
        assertEquals(0, shows("splash1"));
        Host.idle(200);
        // After 200 ms more (3100 in all) MainActivity has been started and exactly one show
        // counted, tying the show to the navigation.
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, shows("splash1"));
    }

    @Test
    public void interstitialManagerShowsItsAdOnceLoaded() {
        // One show left today, so the load that follows its end shows nothing more.
        AppUtils.setPref(app, PREFS, "splash_int_show_day", AppUtils.getCurrentDate());
        // The day is set to today so the limiter keeps the count instead of resetting it to 0 (see
        // dailyCountStartsAgainOnANewDay).
        AppUtils.setPref(app, PREFS, "splash_int_show_count", 29999);
        AdManager.getInstance(app).showOrLoad(true);
        Host.idle(500);
        assertEquals(1, shows("splash"));
    }

    @Test
    public void limiterRefusesPastItsIntervalAndDailyCount() throws Exception {
        Activity main = launch();
        // A tab tap shows the interstitial; another within the 30 s interval shows nothing.
        main.findViewById(R.id.main_rencent_play_list).performClick();
        Host.idle(500);
        assertEquals(1, shows("splash"));
        main.findViewById(R.id.main_trending).performClick();
        Host.idle(500);
        assertEquals(1, shows("splash"));

        // Slot 4 is the "splash" page. The prefs below are written after construction, so the test
        // relies on canShowSplashInterstitial reading them on each call.
        AdFrequencyLimiter limiter = new AdFrequencyLimiter(app, 4);
        AppUtils.setPref(app, PREFS, "splash_int_show_day", AppUtils.getCurrentDate());
        AppUtils.setPref(app, PREFS, "splash_int_show_count", 29999);
        assertTrue(limiter.canShowSplashInterstitial());
        limiter.recordShow();
        // 29999 passes; recordShow raises it to 30000, which is refused, so 30000 is the daily
        // cap.
        assertFalse(limiter.canShowSplashInterstitial());
    }

    @Test
    public void dailyCountStartsAgainOnANewDay() {
        AdFrequencyLimiter limiter = new AdFrequencyLimiter(app, 4);
        AppUtils.setPref(app, PREFS, "splash_int_show_day", "20000101");
        AppUtils.setPref(app, PREFS, "splash_int_show_count", 30000);
        // A stored day other than today makes the check reset the day to today and the count to 0
        // first, so even a count at the cap passes.
        assertTrue(limiter.canShowSplashInterstitial());
        assertEquals(AppUtils.getCurrentDate(), AppUtils.getPref(app, PREFS, "splash_int_show_day", String.class, ""));
        assertEquals(0, AppUtils.getPref(app, PREFS, "splash_int_show_count", Integer.class, -1));

        AppUtils.setPref(app, PREFS, "splash_int_show_day", "20000101");
        AppUtils.setPref(app, PREFS, "splash_int_show_count", 30000);
        // recordShow resets on an old day too: the count becomes 1, not 30001.
        limiter.recordShow();
        assertEquals(1, AppUtils.getPref(app, PREFS, "splash_int_show_count", Integer.class, -1));
        assertTrue(limiter.canShowSplashInterstitial());
    }

    @Test
    public void loadedFacebookBannerCountsAsReady() {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals but must report back.
        final boolean[] ready = {false};
        FacebookBannerAd banner = new FacebookBannerAd("banner");
        AdsManager manager = new AdsManager.Builder(app, 1).addAd(banner).build();
        manager.setReadyListener(new AdsManager.AdReadyListener() {
            @Override
            public void onReady() {
                ready[0] = true;
            }
        });
        manager.restart();
        // 100 ms of looper time lets the banner's load callback run and the manager fire onReady.
        Host.idle(100);
        assertTrue(ready[0]);
        assertSame(banner, manager.getAd(0));
        FrameLayout container = new FrameLayout(app);
        // Returns true only when the ad view was put into the container, which showsAd then
        // confirms.
        assertTrue(AdCacheService.bindAds(manager, new ViewGroup[]{container}, true, null));
        assertTrue(showsAd(container));
    }

    @Test
    public void loadAnsweringAfterItsGroupIsGoneIsDropped() {
        AdsManager manager = new AdsManager.Builder(app, 1).addAd(new FacebookBannerAd("banner")).build();
        // Drains tasks the build posted, so runOneTask below runs exactly the load that restart
        // queued.
        Host.idle(0);
        manager.restart();
        shadowOf(Looper.getMainLooper()).runOneTask();
        // An empty list removes the ad group while its load is still pending; when the load
        // answers, getAd(0) stays null, so the late result is not stored.
        manager.resortAds(new ArrayList<Strat>());
        Host.idle(100);
        assertNull(manager.getAd(0));
    }

    @Test
    public void storedAdvertisingIdIsUsed() throws Exception {
        Field cached = DeviceInfo.class.getDeclaredField("androidId");
        cached.setAccessible(true);
        // DeviceInfo keeps the ID in a static; nulling it forces the next lookup to use the ID
        // stored through PrefUtils rather than one from an earlier test.
        cached.set(null, null);
        PrefUtils.setGaid(app, "stored-id");
        assertEquals("stored-id", DeviceInfo.getAdvertisingId(app));
    }

    /** Launches the app through the splash, which seeds the channels, and returns MainActivity. */
    private static Activity launch() {
        Robolectric.buildActivity(StartUpActivity.class).setup();
        Host.runServices();
        // 3100 ms covers the splash timer that splashInterstitialShowsAfterNavigation shows firing
        // between 2900 and 3100 ms.
        Host.idle(3100);
        return Host.startNext();
    }

    /** The Channels tab's chart list once its rows (at least seven after the header) are in. */
    private static ListView chartList(View view) {
        // Matching only at eight adapter items or more (the header counted) keeps until polling
        // while the list is still empty.
        if (view instanceof ListView && view.getId() == R.id.thrending_lv
                && ((ListView) view).getAdapter().getCount() >= 8) {
            return (ListView) view;
        }
        // Depth-first over the tree; the first matching list wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = chartList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view holds the ad stand-ins' "Sample ad". */
    private static boolean showsAd(View view) {
        // contentEquals, because getText returns a CharSequence that need not be a String.
        if (view instanceof TextView && "Sample ad".contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsAd(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many interstitial shows the app reported for the page ("splash" is slot 4, "splash1" slot 8). */
    private static int shows(String page) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdLogger")) {
            // matches needs the whole message to fit, so "splash" does not count
            // "splash1_x_int_show_count": after "splash" the pattern needs "_" but finds "1".
            if (item.msg.matches(page + "_[a-z0-9]+_int_show_count")) {
                count++;
            }
        }
        return count;
    }
}
