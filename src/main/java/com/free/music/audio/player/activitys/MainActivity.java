/*
 * Hosts four fragment pages in a non-swiping pager that is switched by radio tabs, plus buttons
 * that open the play, settings and search screens. onCreate initialises the image loader, views,
 * listeners and pager, then requests ad slot 4. onResume rebuilds the pager when the channel list
 * has changed, runs the daily lock-notice check, reports analytics, registers as the play
 * service's progress callback, syncs the histogram animation with playback and may enable charging
 * boost. Of the PlayerListener callbacks, only status change and completion touch the view. Each
 * tab click also posts an ad load, and onDestroy releases slot 4 and TrendingFragment's ad cache.
 */
package com.free.music.audio.player.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.R;
import com.free.music.audio.player.adapters.DeleteChannelAdapter;
import com.free.music.audio.player.adapters.FragmentListPagerAdapter;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.chlry.dmgyz.AdsManager;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.fragments.ChanelsFragment;
import com.free.music.audio.player.fragments.FavoriteFragment;
import com.free.music.audio.player.fragments.PlaylistFragment;
import com.free.music.audio.player.fragments.RecentFragment;
import com.free.music.audio.player.fragments.TrendingFragment;
import com.free.music.audio.player.mediabutton.PlayerListener;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.views.HistogramView;
import com.free.music.audio.player.views.NoScrollViewPager;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主界面 里面包含四个Fragment
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, PlayerListener {
    /**
     * Recreated by every initPager call. Page order is 0 ChanelsFragment, 1 RecentFragment, 2
     * FavoriteFragment and 3 PlaylistFragment, matching the indices the tab clicks pass to
     * setCurrentItem.
     */
    private RecentFragment recentFragment;
    private FavoriteFragment songsFragment;
    private PlaylistFragment playlistFragment;
    private ChanelsFragment trendingFragment;
    private RadioButton trendingTab;
    private RadioButton recentTab;
    private RadioButton songsTab;
    private RadioButton playlistTab;
    private NoScrollViewPager viewPager;
    private ImageView searchButton;
    private HistogramView voiceView;
    private ImageView settingButton;
    /**
     * Holds the last isPlaying() value read from the play service and drives whether voiceView
     * animates.
     */
    private boolean voiceEnabled = false;
    private Animation loadingAnimation;
    private List<Fragment> fragments;
    private LocationInfo countryProvider;
    /**
     * Initialised in onCreate before the views and pages are built.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Builds a new list, new fragments and a new adapter on each call, so a call from onResume
     * replaces every page instead of reusing the old ones. The list order fixes each page's index.
     */
    private void initPager() {
        fragments = new ArrayList<>();
        trendingFragment = new ChanelsFragment();
        recentFragment = new RecentFragment();
        songsFragment = new FavoriteFragment();
        playlistFragment = new PlaylistFragment();

        fragments.add(trendingFragment);
        fragments.add(recentFragment);
        fragments.add(songsFragment);
        fragments.add(playlistFragment);

        FragmentListPagerAdapter fragmentListPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(fragmentListPagerAdapter);
    }

    private void initViews() {
        viewPager = (NoScrollViewPager) findViewById(R.id.fragment_container);
        // With four pages, a limit of 3 keeps every page alive. From page 0, pages 1 to 3 are all
        // within three positions, and the same holds from any other index.
        viewPager.setOffscreenPageLimit(3);
        searchButton = (ImageView) findViewById(R.id.main_tab_search);
        trendingTab = (RadioButton) findViewById(R.id.main_trending);
        recentTab = (RadioButton) findViewById(R.id.main_rencent_play_list);
        songsTab = (RadioButton) findViewById(R.id.main_songs);
        playlistTab = (RadioButton) findViewById(R.id.main_playlist);
        voiceView = (HistogramView) findViewById(R.id.main_voice);
        settingButton = (ImageView) findViewById(R.id.main_setting);
        loadingAnimation = AnimationUtils.loadAnimation(MainActivity.this, R.anim.loading_rotate);
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        // A linear interpolator keeps the rotation at an even speed, with no easing at the start
        // or end.
        loadingAnimation.setInterpolator(linearInterpolator);
        // On the first call voiceEnabled is still false, so the histogram starts still until
        // onResume reads the real playing state.
        voiceView.setAnimating(voiceEnabled);
    }

    private void bindClickListeners() {
        trendingTab.setOnClickListener(this);
        recentTab.setOnClickListener(this);
        songsTab.setOnClickListener(this);
        playlistTab.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        voiceView.setOnClickListener(this);
        settingButton.setOnClickListener(this);
    }

    /**
     * Runs on every resume. A model is skipped when Build.MODEL contains "Nexus", "LG" or "SM" as
     * a case-sensitive substring; for example "SM-G950F" is skipped. On other models, boost is set
     * to true only when AppUtils.isOpsAllowed returns true.
     */
    private void enableChargingBoost() {
        if (!Build.MODEL.contains("Nexus") && !Build.MODEL.contains("LG") && !Build.MODEL.contains("SM")) {
            if (AppUtils.isOpsAllowed(this)) {
                AppUtils.setBoostCharging(this, true);
            }
        }
    }

    private void checkLockNotice() {
        // Reads boost_charging from the "config" preferences with a default of false.
        // applyKeyguard receives the value on every resume, whichever branch follows.
        Boolean boostFlag = (Boolean) AppUtils.getPref(this, "config", "boost_charging", Boolean.class, false);
        AppUtils.applyKeyguard(this, boostFlag);
        if (boostFlag == false) {
            String currentDate = AppUtils.getCurrentDate();
            SharedPreferences lockTime = getSharedPreferences("lock_date", Context.MODE_PRIVATE);
            // A date that has never been stored reads as "0". On first run this never equals the
            // current date, so the notice shows and today is stored. A later resume on the same
            // date finds the strings equal and skips.
            String date = lockTime.getString("date", "0");
            if (!currentDate.equals(date)) {
                SharedPreferences.Editor edit = lockTime.edit();
                edit.putString("date", currentDate);
                // commit writes synchronously before the notice starts. The onResume that follows
                // the return from LockNoticeActivity therefore already sees today's date and does
                // not launch the notice again.
                edit.commit();
                startLockNotice();
            }
        }
    }

    private void startLockNotice() {
        Intent showLockHintIntent = new Intent(this, LockNoticeActivity.class);
        startActivity(showLockHintIntent);
    }

    @Override
    public void onStatusChanged(int status) {

        // Skipped while isAnimating() is true. Otherwise the playing state is read and applied on
        // the UI thread, because the view must only be touched there.
        if (!voiceView.isAnimating()) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reading the state inside the Runnable means the value applied is the one
                    // current when the UI thread runs it, not when the callback fired.
                    voiceEnabled = MusicManager.getPlayService().isPlaying();
                    voiceView.setAnimating(voiceEnabled);
                }
            });
        }

    }

    @Override
    public void onProgressChanged(long progressInMilliSeconds) {

    }

    @Override
    public void onTrackChanged(Track track) {

    }

    @Override
    public void onPlayingChanged(boolean playing) {

    }

    @Override
    public void onCompletion() {
        // Unlike onStatusChanged, this runs whether or not the histogram is animating. It can
        // therefore stop the animation after a track ends if isPlaying() now returns false.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                voiceEnabled = MusicManager.getPlayService().isPlaying();
                voiceView.setAnimating(voiceEnabled);

            }
        });
    }

    @Override
    public void onPause2() {

    }

    @Override
    public void onTrackPrepared(Track track) {

    }


    /**
     * Posting defers the ad request until the current click handling has returned. The Handler is
     * created on the calling thread, which is the UI thread when called from onClick.
     */
    public void loadAds() throws SQLException {
        new Handler().post(new AdLoadTask(this));
    }

//-----------ads loading

    private class AdLoadTask implements Runnable {

        /**
         * A weak reference lets the activity be collected while the task is still queued. run then
         * sees null or a finishing activity and returns without showing an ad.
         */
        WeakReference<MainActivity> activityRef = null;

        public AdLoadTask(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }


        @Override
        public void run() {
            MainActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Uses the same 4 that onCreate passes to showAd and onDestroy passes to clearListeners.
            AdCacheService.showAd(4, new ViewGroup[1], true, new AdsManager.AdEndListener() {
                @Override
                public void onEnd() {

                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.main_voice:
                Intent playIntent = new Intent(MainActivity.this, PlayActivity.class);
                startActivity(playIntent);
                break;
            case R.id.main_setting:
                Intent settingIntent = new Intent(MainActivity.this, SettingActivity.class);
                startActivity(settingIntent);
                break;
            case R.id.main_tab_search:
                Intent searchIntent = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(searchIntent);
                break;
            // Each tab case first selects its page index and then posts an ad load. A SQLException
            // is only printed, so the page switch made before it stays in effect.
            case R.id.main_trending:
                viewPager.setCurrentItem(0);
                try {
                    loadAds();
                }catch (SQLException e1) {
                    e1.printStackTrace();
                }
                break;
            case R.id.main_rencent_play_list:
                viewPager.setCurrentItem(1);
                try {
                    loadAds();
                }catch (SQLException e1) {
                    e1.printStackTrace();
                }
                break;
            case R.id.main_songs:
                viewPager.setCurrentItem(2);
                try {
                    loadAds();
                }catch (SQLException e1) {
                    e1.printStackTrace();
                }
                break;
            case R.id.main_playlist:
                viewPager.setCurrentItem(3);
                try {
                    loadAds();
                }catch (SQLException e1) {
                    e1.printStackTrace();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The image loader is set up before initViews and initPager, so it is ready before the
        // fragments are created.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        initViews();
        bindClickListeners();
        initPager();
        // Requests ad slot 4 at creation; onDestroy releases the listeners for the same slot.
        AdCacheService.showAd(4, new ViewGroup[1]);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdCacheService.clearListeners(4);
        // adCacheItems is a static field of TrendingFragment, so it outlives this activity unless
        // it is emptied here.
        TrendingFragment.adCacheItems.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // channelsChanged is a static flag. When it is set, the views, listeners and pages are
        // rebuilt and the flag is cleared, so one change leads to one rebuild.
        if (DeleteChannelAdapter.channelsChanged) {
            initViews();
            bindClickListeners();
            initPager();
            DeleteChannelAdapter.channelsChanged = false;
        }
        checkLockNotice();

        MobclickAgent.onResume(this);
        Map<String, String> stringMap = new HashMap<>();
        countryProvider = new LocationInfo(this);
        stringMap.put("country", countryProvider.getCountry());
        stringMap.put("activityName", getClass().getSimpleName());
        MobclickAgent.onEvent(this,"entry_mainActivity_count",stringMap);

        // The play service may not exist yet. Only when it does is this activity registered as the
        // progress callback and the histogram synced. Registration repeats on every resume.
        if (MusicManager.getPlayService() != null) {
            MusicManager.getPlayService().setProgressCallback(this);
            voiceEnabled = MusicManager.getPlayService().isPlaying();
            voiceView.setAnimating(voiceEnabled);
        }
        // Runs after the lock-notice check, so that check reads the boost flag as stored before
        // this resume's possible change.
        enableChargingBoost();

    }

}
