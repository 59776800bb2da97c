/*
 * Splash screen: it starts the app's services, shows a cached ad, and after a 3-second delay
 * forwards to the next screen. On first run it seeds the channel-order preferences, and on every
 * create it rebuilds the static channelNames array that other screens read. initServices must run
 * before navigateNext, because it fills fromSource, targetName and countryHelper from the launch
 * intent and device. navigateNext picks the destination from the "from" and "to" extras, logs an
 * analytics event tagged with the country, starts that activity and finishes the splash.
 */
package com.free.music.audio.player.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.chlry.SdkInitializer;
import com.free.music.audio.player.common.FreeMusicSupportService;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.marswin89.marsdaemon.service.Service1;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class StartUpActivity extends AppCompatActivity {
    private final static String TAG = StartUpActivity.class.getSimpleName();
    private boolean ready = true;
    private boolean fromNotification;
    /**
     * Read from the "from" and "to" intent extras in initServices; each is null when its extra is
     * absent.
     */
    private String fromSource, targetName;
    private LocationInfo resumeCountryHelper;
    /**
     * Created in initServices and read in every branch of navigateNext, so navigation depends on
     * initServices having reached that line.
     */
    private LocationInfo countryHelper;
    private Handler handler;
    /**
     * Shared channel order, rebuilt by refreshChannelNames and read from other classes.
     */
    public static String[] channelNames;
    private static String currentChannel;
    private static ArrayList<String> channelList;
    /**
     * Thirty names; the array index becomes the preference key, so "Trending Music" is stored
     * under "0" and "Trip_Hop" under "29".
     */
    public static String[] defaultChannels = {
            "Trending Music", "Alternative Rock", "Ambient", "Classical", "Country", "Dance & EDM",
            "Dancehall", "Deep_House", "Disco", "Drum & Bass", "Dubstep", "Electronic", "Folk & Singer-Songwriter",
            "Hip Hop & Rap", "House", "Indie", "Jazz & Blues", "Latin", "Metal", "Piano", "Pop", "R&B Soul",
            "Reggae", "Reggaeton", "Rock", "Soundtrack",
            "Techno", "Trance", "Trap", "Trip_Hop",
    };

    /**
     * Reads every stored channel, sorts the keys numerically and copies the names into
     * channelNames in that order. If no channels are stored, channelNames is an empty array. Both
     * this class and ShiftChanelsActivity call it after the stored order changes.
     */
    public static void refreshChannelNames(){
        SharedPreferences prefs = MainApplacation.appContext.getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE);
        Map<String,String> channelMap =(Map<String,String>) prefs.getAll();
        channelList = new ArrayList<>(channelMap.size());
        ArrayList<String> list = new ArrayList<>(channelMap.keySet());
        // Numeric comparison, so key "10" comes after "9"; every key must parse as an int.
        Collections.sort(list, new Comparator<Object>() {
            @Override
            public int compare(Object lhs, Object rhs) {
                int chanelNum1 =  Integer.valueOf((String)lhs);
                int chanelNum2 =  Integer.valueOf((String)rhs);
                if (chanelNum1 > chanelNum2){
                    return 1;
                }
                return -1;
            }
        });

        for (String s : list){
            currentChannel = channelMap.get(s);
            channelList.add(currentChannel);
        }

        // Copies the list into a fresh array, so callers that still hold the old array keep the
        // old order.
        channelNames = new String[channelList.size()];
        for (int i=0 ; i<channelList.size() ; i++){
            channelNames[i] = channelList.get(i);
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        // Defaults to false when the extra is missing; only the app-icon branch of navigateNext
        // reads it.
        fromNotification = getIntent().getBooleanExtra("from_notification", false);
        // A SQLException is only printed, so the ad, the delayed navigation and the channel
        // seeding still run.
        try {
            initServices();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // Paired with tryShowAd after navigation and clearListeners in onDestroy, all using the same
        // id 8.
        AdCacheService.showAd(8, new ViewGroup[1]);
        handler = new Handler();
        // Navigation runs on the main thread 3000 ms after onCreate; onDestroy removes it if the
        // activity goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.e("onCreate", "启动下一个页面");
                navigateNext();
                AdCacheService.tryShowAd(8, new ViewGroup[1]);
            }
        },3000);

        // The flag defaults to false, so seeding happens on the first launch and whenever the
        // "config" flag has not been stored.
        if (!(Boolean) AppUtils.getPref(this, "config", "seeded", Boolean.class, false)){
            SharedPreferences prefs = getSharedPreferences("Chanels_delete.sp", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // Writes keys "0" to "29" only until the "seeded" flag is stored in "config", so an
            // order ShiftChanelsActivity saves later survives a restart.
            for (int i=0 ; i<defaultChannels.length ; i++){
                editor.putString(""+i,defaultChannels[i]);
            }
            // apply() updates the in-memory preferences at once, so refreshChannelNames below
            // already sees the seeded keys even though the disk write is asynchronous.
            editor.apply();
            AppUtils.setPref(this, "config", "seeded", true);
        }
        // Runs on every create, seeded or not, so channelNames reflects any order saved earlier.
        refreshChannelNames();
    }

    /**
     * Branches on fromSource. A "notification" source opens the target with NEW_TASK|SINGLE_TOP,
     * and a "desktop" source uses NEW_TASK|CLEAR_TASK. Any other source, including null, counts as
     * an app-icon launch. For example, from="desktop" with to="PlayActivity" logs
     * "entry_splash_activity_desk_charge_count" and starts PlayActivity with extra from="desktop".
     * A target matching none of the names opens MainActivity and logs no event.
     */
    private void navigateNext(){

        // Calling equals on the literal keeps this false when fromSource is null.
        if ("notification".equals(fromSource)){
            // The "to" extra is matched against simple class names such as "PlayingListActivity".
            if (PlayingListActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_tb_charge_count", map);

                Intent i = new Intent(this, PlayingListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from", "notification");
                startActivity(i);
                finish();

            } else if (PlayListActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_tb_optimize_count", map);

                Intent i = new Intent(this, PlayListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from", "notification");
                startActivity(i);
                finish();

            } else if (PlayActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_tb_optimize_count", map);

                Intent i = new Intent(this, PlayActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from", "notification");
                startActivity(i);
                finish();

            } else if (SearchActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_tb_optimize_count", map);


                Intent i = new Intent(this, SearchActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from", "notification");
                startActivity(i);
                finish();

            } else if(MusicFileActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_tb_optimize_count", map);

                Intent i = new Intent(this, MusicFileActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                i.putExtra("from", "notification");
                startActivity(i);
                finish();

            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

        } else if ("desktop".equals(fromSource)) {
            if (PlayingListActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_desk_optimize_count", map);

                Intent i = new Intent(this, PlayingListActivity.class);
                // CLEAR_TASK removes the existing task's activities, so the target becomes the
                // only screen in its task.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("from", "desktop");
                startActivity(i);
                finish();

            } else if (PlayListActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_desk_charge_count", map);

                Intent i = new Intent(this, PlayListActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("from", "desktop");
                startActivity(i);
                finish();

            } else if (PlayActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_desk_charge_count", map);

                Intent i = new Intent(this, PlayActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("from", "desktop");
                startActivity(i);
                finish();

            } else if (SearchActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_desk_charge_count", map);

                Intent i = new Intent(this, SearchActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("from", "desktop");
                startActivity(i);
                finish();

            } else if (MusicFileActivity.class.getSimpleName().equals(targetName)) {
                Map<String, String> map = new HashMap<>();
                map.put("country", countryHelper.getCountry());
                MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_desk_charge_count", map);

                Intent i = new Intent(this, MusicFileActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                i.putExtra("from", "desktop");
                startActivity(i);
                finish();

            } else {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }

        }else {
            Map<String, String> map = new HashMap<>();
            map.put("country", countryHelper.getCountry());
            MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_appicon_count", map);

            if (fromNotification) {
                Intent it = new Intent(this, PlayActivity.class);
                // Tells PlayActivity it was reached through the splash.
                it.putExtra("fromStartUp", true);
                startActivity(it);
            } else {
                startActivity(new Intent(this, MainActivity.class));
            }
            finish();
        }
    }

    /**
     * Initialises the SDK first, then reads the routing extras, marks serviceState as 1 before
     * starting the support service, and starts Service1. It adds a shortcut when the remote flag
     * allows it, builds countryHelper and logs the splash-entry event. Finally it starts
     * PlayService only when MusicManager holds none.
     */
    public void initServices() throws SQLException {
        SdkInitializer.init(StartUpActivity.this.getApplication());

        fromSource = getIntent().getStringExtra("from");
        targetName = getIntent().getStringExtra("to");

        Intent supportService = new Intent(this, FreeMusicSupportService.class);
        MainApplacation.serviceState = 1;
        startService(supportService);
        startService(new Intent(this, Service1.class));

        // Shortcut creation is gated on a remote setting checked through AppUtils.
        if (AppUtils.isRemoteScEnabled(StartUpActivity.this)) {
            AppUtils.ensureShortcut(StartUpActivity.this);
        }

        countryHelper =  new LocationInfo(StartUpActivity.this);
        Map<String, String> map = new HashMap<>();
        map.put("country", countryHelper.getCountry());
        MobclickAgent.onEvent(StartUpActivity.this, "entry_splash_activity_count", map);

        // Avoids starting PlayService again when MusicManager already holds a play service.
        if (MusicManager.getPlayService() == null) {
            startService(new Intent(this, PlayService.class));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("hgf[njib","6t5jf57hd");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recreated splash posts its own navigation, so this one's must not run as well.
        handler.removeCallbacksAndMessages(null);
        AdCacheService.clearListeners(8);
    }

    /**
     * Empty on purpose, so Back cannot leave the splash before the delayed navigation runs.
     */
    @Override
    public void onBackPressed() {}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e(TAG, "***************************onNewIntent********************************");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page timing that onResume starts with onPageStart, using the same TAG.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(StartUpActivity.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);

        // Logs the support-service event only when MainApplacation reports the service ready.
        if (MainApplacation.serviceReady) {
            Map<String, String> map = new HashMap<>();
            resumeCountryHelper = new LocationInfo(StartUpActivity.this);
            map.put("country", resumeCountryHelper.getCountry());
            MobclickAgent.onEvent(StartUpActivity.this, "create_freeMusicSupportService_count", map);

        }
        MobclickAgent.onResume(StartUpActivity.this);

        // Logged on every resume, so one launch that pauses and resumes counts more than once.
        Map<String, String> map = new HashMap<>();
        resumeCountryHelper = new LocationInfo(StartUpActivity.this);
        map.put("country", resumeCountryHelper.getCountry());
        map.put("activityName",  this.getClass().getSimpleName() );
        MobclickAgent.onEvent(StartUpActivity.this, "entry_startUpActivity_count", map);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }
}
