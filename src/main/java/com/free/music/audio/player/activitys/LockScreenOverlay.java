/*
 * Shows a full-screen window over other apps and the lock screen, with music controls, a clock,
 * the charging level and an ad slot, and keeps it in step with the player service. show builds one
 * shared instance: the constructor fixes the window parameters, createView inflates the layout and
 * starts a 10-second clock message chain, and attachToWindow adds the window and then binds views,
 * listeners and receivers. Player events arrive through a callback that a background thread
 * registers, and are posted as messages 1001 to 1004 to one handler, which updates the views on
 * its own thread. Clicks drive the play service directly and store favourites in a local database;
 * dismiss removes the window and clears the shared instance.
 */
package com.free.music.audio.player.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;
import com.facebook.FacebookSdk;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.chlry.dmgyz.AdsManager;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.mediabutton.PlayerListener;
import com.free.music.audio.player.lockmodle.view.SildingFinishLayout;
import com.free.music.audio.player.models.MusicBean;
import com.free.music.audio.player.models.PlayModeEnum;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;
import com.free.music.audio.player.utils.TextFormatUtils;
import com.free.music.audio.player.views.CircleImagview;
import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LockScreenOverlay implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, PlayService.TrackChangeListener {
    /**
     * The track that message 1003 last drew; a prepared track that is the same object is skipped,
     * so its title, times and stored state are not reset again.
     */
    public Track track;
    private MusicBeanDao musicDao;
    /**
     * Time of the last accepted next click in milliseconds; 0 means none yet, which lets the first
     * click through without the 1500 ms wait.
     */
    private long lastNextClick = 0;
    /**
     * Same as lastNextClick, for the previous button.
     */
    private long lastPrevClick = 0;
    /**
     * Set only when showPendingTrack drew the first queued track because nothing was current; the
     * play button then starts playlist entry 0.
     */
    private boolean trackShown = false;
    private  LocationInfo regionHelper;
    /**
     * The one shared overlay; show creates it, and dismiss clears it only after the window is
     * removed.
     */
    public static LockScreenOverlay instance;
    private final Context context;
    /**
     * Global switch for every caller; while false, show still builds the instance but does not
     * attach it.
     */
    private static boolean enabled = true;
    private FrameLayout adContainer;
    private TextView titleView;
    private TextView artistView;
    private SeekBar progressBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView modeView;
    private ImageView playView;
    private ImageView prevView;
    private ImageView nextView;
    private CircleImagview albumView;
    private CheckBox storedCheckBox;
    private TextView hourMinuteView;
    private TextView weekMonthDayView;
    private ImageView hidingAction;
    private TextView turnOffView;
    /**
     * Confirmation layout inflated in bindViews; it is not part of the overlay until the turn-off
     * text adds it to overlayContainer.
     */
    private View closeDialog;
    private  TextView disableView;
    private TextView notNowView;
    /**
     * Last track whose title message 1001 drew, compared by reference, so text and artwork reload
     * only when the service returns a different object.
     */
    private Track lastTrack;
    private TextView buffering;
    private ImageView batteryIcon;
    private AnimationDrawable batteryAnimation;
    private LinearLayout lightContainer;
    private TextView lightPercent;
    private TextView turnOffText;
    /**
     * Wrapper frame that is the actual window; contentView sits inside it, and the close dialog is
     * stacked on top of it.
     */
    private FrameLayout overlayContainer;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Creates the instance only while the shared field is empty, then attaches it on every call
     * while enabled.
     */
    static public void show(Context context,String label) {
         if (instance == null) {
            instance = new LockScreenOverlay(context);
             instance.createView();
        }
        if (enabled) {
            instance.attachToWindow();
        }
    }
    /**
     * Builds only the window parameters; the views come from createView and attachToWindow.
     */
    public LockScreenOverlay(Context context) {
        this.context = context;
        regionHelper = new LocationInfo(this.context);
        layoutParams = new WindowManager.LayoutParams();
        // A system-level window type, so the overlay draws over other apps and the keyguard;
        // adding it needs the overlay permission, and a failure there is caught in attachToWindow.
        layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Not focusable: key events such as back go to the window below, so the overlay closes by
        // swipe, by buttons or when the ad shows.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // Dismisses a non-secure keyguard while this window is shown.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        }
        // Blocks screenshots, and display on non-secure screens, for this window.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_SECURE;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Full screen, anchored at the top-left corner.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    }

    /**
     * Turning it off dismisses the current overlay at once. When none exists, getInstance returns
     * null, the call throws, and the empty catch ignores it. Turning it on only affects later show
     * calls.
     */
    public static void setEnabled(boolean value) {
        LockScreenOverlay.enabled = value;
        if (!LockScreenOverlay.enabled) {
            try {
                LockScreenOverlay.getInstance().dismiss();
            } catch (Exception e) {
            }
        }
    }

    public static LockScreenOverlay getInstance() {
        return instance;
    }
    /**
     * Looks up every view in the inflated layout, plus the separate close dialog. It must run
     * after the window is added and before any method that touches these fields.
     */
    private void bindViews(View view)
    {
        this.adContainer = ((FrameLayout)view.findViewById(R.id.lock_ad));
        this.titleView = ((TextView)view.findViewById(R.id.lock_title));
        this.artistView = ((TextView)view.findViewById(R.id.lock_artist));
        this.progressBar = ((SeekBar)view.findViewById(R.id.lock_progress));
        this.currentTimeView = ((TextView)view.findViewById(R.id.lock_current_time));
        this.totalTimeView = ((TextView)view.findViewById(R.id.lock_total_time));
        this.modeView = ((ImageView)view.findViewById(R.id.lock_mode));
        this.playView = ((ImageView)view.findViewById(R.id.lock_play));
        this.nextView = ((ImageView)view.findViewById(R.id.lock_next));
        this.prevView = ((ImageView)view.findViewById(R.id.lock_prev));
        this.albumView = ((CircleImagview)view.findViewById(R.id.lock_album));
        this.storedCheckBox = ((CheckBox)view.findViewById(R.id.lock_stored));

        this.hourMinuteView = ((TextView)view.findViewById(R.id.lock_hour_minute));
        this.weekMonthDayView = ((TextView)view.findViewById(R.id.lock_week_month_day));
        this.buffering = ((TextView)view.findViewById(R.id.tv_lock_buffering));
        this.hidingAction = ((ImageView)view.findViewById(R.id.hiding_action));
        // turnOffText here and turnOffView two lines below both hold the same tv_turnoff view.
        this.turnOffText = ((TextView)view.findViewById(R.id.tv_turnoff));
        // The buffering label starts hidden; message 1004 shows it.
        this.buffering.setVisibility(View.INVISIBLE);
        this.turnOffView = ((TextView)view.findViewById(R.id.tv_turnoff));
        this.batteryIcon = ((ImageView)view.findViewById(R.id.battery_drawable));
        this.lightContainer = ((LinearLayout)view.findViewById(R.id.light_container));
        this.lightPercent = ((TextView)view.findViewById(R.id.light_pencent));
        SildingFinishLayout mSildingFinishLayout = (SildingFinishLayout) view.findViewById(R.id.background);
        // A completed swipe on the background dismisses the overlay.
        mSildingFinishLayout.setOnSildingFinishListener(new SildingFinishLayout.OnSildingFinishListener()
        {
            @Override
            public void onSildingFinish()
            {
                LockScreenOverlay.this.dismiss();
            }
        });
        // The layout is its own touch listener, so it receives the touches that drive the swipe.
        mSildingFinishLayout.setOnTouchListener(mSildingFinishLayout);
        this.closeDialog = LayoutInflater.from(this.context).inflate(R.layout.activity_boostcharge_close, null);
        this.disableView=((TextView)this.closeDialog.findViewById(R.id.tv_disable));
        this.notNowView=((TextView)this.closeDialog.findViewById(R.id.ll_not_now));
    }
    private void bindListeners() {
        this.modeView.setOnClickListener(this);
        this.playView.setOnClickListener(this);
        this.prevView.setOnClickListener(this);
        this.nextView.setOnClickListener(this);
        this.progressBar.setOnSeekBarChangeListener(this);
        this.storedCheckBox.setOnClickListener(this);
        this.hidingAction.setOnClickListener(this);
        this.turnOffText.setOnClickListener(this);
        this.disableView.setOnClickListener(this);
        this.notNowView.setOnClickListener(this);
        registerPlayerCallback();
    }
    /**
     * Fills the player area before any update arrives. With a current track it hands off to
     * refreshPlayerInfo; otherwise it shows the first queued track without times. With an empty
     * playlist nothing is drawn and trackShown stays false.
     */
    private void showPendingTrack()
    {
        if (MusicManager.getPlayService().getCurrentTrack() != null)
        {
            refreshPlayerInfo();
            return;
        }
        if (PlayService.getPlaylist().size() > 0)
        {
            Track firstTrack = PlayService.getPlaylist().get(0);
            this.titleView.setText(firstTrack.getTitle());
            this.artistView.setText(firstTrack.getUser().getUsername());
            this.progressBar.setMax(1000);
            String  mArtworkUrl = firstTrack.getArtwork_url();
            // Artwork URLs that contain "large" are rewritten to the bigger size name, every
            // occurrence replaced, so "a-large.jpg" becomes "a-t500x500.jpg". URLs without it
            // leave the album image as it was.
            if (mArtworkUrl != null && mArtworkUrl.contains("large")) {
                mArtworkUrl = mArtworkUrl.replaceAll("large", "t500x500");
                Picasso.with(FacebookSdk.getApplicationContext()).load(mArtworkUrl).into( this.albumView);
            }
            this.trackShown = true;
            return;
        }
    }
    /**
     * Shows ad slot 7 in adContainer and dismisses the overlay as soon as that slot reports its ad
     * shown.
     */
    private void loadAd() throws SQLException
    {
        AdCacheService.showAd(7,this.adContainer);
        AdCacheService.getManager(7).setShowListener(new AdsManager.AdShowListener() {
            @Override
            public void onShow() {
                LockScreenOverlay.this.dismiss();
            }
        });
    }
    /**
     * Draws the current track, which must not be null (showPendingTrack checks this), then the
     * play state, the position and the stored flag.
     */
    private void refreshPlayerInfo()
    {
        Track currentTrack = MusicManager.getPlayService().getCurrentTrack();
        this.titleView.setText(currentTrack.getTitle());
        this.artistView.setText(currentTrack.getUser().getUsername());
        String  mArtworkUrl = currentTrack.getArtwork_url();
        if (mArtworkUrl != null && mArtworkUrl.contains("large")) {
            mArtworkUrl = mArtworkUrl.replaceAll("large", "t500x500");
            Picasso.with(FacebookSdk.getApplicationContext()).load(mArtworkUrl).into( this.albumView);
        }

        if (MusicManager.getPlayService().getMediaPlayer().isPlaying()) {
            this.playView.setSelected(true);
        } else {
            this.playView.setSelected(false);
        }
        // Progress is kept in thousandths of the duration.
        this.progressBar.setMax(1000);
        // Before the track is prepared its duration is 0; its times come with message 1003.
        if (MusicManager.getPlayService().getDuration() > 0)
        {
            // The 1000L makes the product a long, so long tracks don't overflow int: at 90000 ms
            // of 180000 ms, 90000 * 1000 / 180000 gives 500, the middle of the bar.
            this.progressBar.setProgress((int) (MusicManager.getPlayService().getMediaPlayer().getCurrentPosition() * 1000L / MusicManager.getPlayService().getDuration()));
            this.totalTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getDuration()));
            this.currentTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getMediaPlayer().getCurrentPosition()));
            // Sets the player's prepared listener so the times are drawn again once the next
            // preparation finishes; it replaces any listener set on that player before.
            MusicManager.getPlayService().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    LockScreenOverlay.this.totalTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getDuration()));
                    LockScreenOverlay.this.currentTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getMediaPlayer().getCurrentPosition()));
                    LockScreenOverlay.this.progressBar.setProgress((int) (MusicManager.getPlayService().getMediaPlayer().getCurrentPosition() * 1000L / MusicManager.getPlayService().getDuration()));
                }

            });
        }
        // The track counts as stored if any row with its id has IsStored true; the checkbox
        // mirrors that.
        ArrayList mMusicBeansList = (ArrayList) musicDao.queryBuilder()
                .where(MusicBeanDao.Properties.MusicId.eq(currentTrack.getId()), MusicBeanDao.Properties.IsStored.eq(true))
                .list();
        this.storedCheckBox.setChecked(mMusicBeansList.size() > 0);
    }

    /**
     * The stored mode number is used directly as the drawable level, so the icon's level list
     * picks the image for each mode.
     */
    private void refreshModeIcon()
    {
        int playMode = PreferenceUtils.getPlayMode();
        this.modeView.setImageLevel(playMode);
    }
    /**
     * Cycles LOOP to SHUFFLE to ONE and back to LOOP, saves the new mode and redraws the icon.
     */
    private void switchPlayMode()
    {
        PlayModeEnum playMode = PlayModeEnum.valueOf(PreferenceUtils.getPlayMode());
        switch (playMode) {
            case LOOP:
                playMode = PlayModeEnum.SHUFFLE;
                break;
            case SHUFFLE:
                playMode = PlayModeEnum.ONE;
                break;
            case ONE:
                playMode = PlayModeEnum.LOOP;
                break;

        }
        PreferenceUtils.setPlayMode(playMode.value());
        refreshModeIcon();
    }
    /**
     * Flips the button from the state read just before the service call, so the icon changes
     * without waiting for a player event.
     */
    private void togglePlayPause()
    {
        if (MusicManager.getPlayService().isPlaying()) {
            this.playView.setSelected(false);
        } else {
            this.playView.setSelected(true);
        }
        MusicManager.getPlayService().playPause();
    }
    /**
     * The button shows paused while the next track loads; message 1003 selects it again once the
     * prepared track is playing.
     */
    private void playNext()
    {
        MusicManager.getPlayService().next();
        this.playView.setSelected(false);
    }
    /**
     * As in playNext, the button shows paused until message 1003 reports the prepared track
     * playing.
     */
    private void playPrevious()
    {
        MusicManager.getPlayService().previous();
        this.playView.setSelected(false);
    }

    private void registerPlayerCallback()
    {
        // Waits until the player is available, checking every 10 ms, then forwards its updates to
        // the handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                while (true) {
                     if (MusicManager.getPlayService() != null) {
                         MusicManager.getPlayService().setProgressCallback(new PlayerListener() {
                             @Override
                             public void onStatusChanged(int pos) {
                                 // The bar is moved here inside the callback, while the time and
                                 // title text go through message 1001 to the handler.
                                 progressBar.setProgress((int) (pos * 1000L / MusicManager.getPlayService().getDuration()));
                                 Message msg = new Message();
                                 msg.what = 1001;
                                 msg.arg1 = pos;
                                 handler.sendMessage(msg);

                             }

                             @Override
                             public void onProgressChanged(long length) {
                             }

                             @Override
                             public void onTrackChanged(Track track) {
                             }

                             @Override
                             public void onPlayingChanged(boolean playing) {
                                 // The playing flag becomes message 1004.
                                 Message msg = new Message();
                                 msg.what = 1004;
                                 msg.obj = playing;
                                 handler.sendMessage(msg);
                             }

                             @Override
                             public void onCompletion() {
                                 // Completion only triggers a play-state redraw (1002); the bar
                                 // and times stay as they are.
                                 Message msg = new Message();
                                 msg.what = 1002;
                                 handler.sendMessage(msg);
                             }

                             @Override
                             public void onPause2() {
                             }

                             @Override
                             public void onTrackPrepared(Track track) {
                                 // 1003 carries the prepared track, so the handler can draw it
                                 // without asking the service.
                                 Message msg = new Message();
                                 msg.what = 1003;
                                 msg.obj = track;
                                 handler.sendMessage(msg);
                             }

                         });
                         break;
                     }
                     try {
                         // An interrupted sleep is ignored, and the poll simply continues.
                         Thread.sleep(10);
                     } catch (InterruptedException e) {
                     }
                }
            }
        }.start();
    }
    /**
     * Opens the writable "music_db" database on each attach and keeps the favourites DAO that
     * refreshPlayerInfo, message 1003 and the stored checkbox use.
     */
    private void initDatabase()
    {
        SQLiteDatabase mDb=  new DaoMaster.DevOpenHelper(context, "music_db", null).getWritableDatabase();
        musicDao= new DaoMaster(mDb).newSession().getMusicBeanDao();
    }
    public void attachToWindow() {
        // The application context's window manager; dismiss reuses this field, so it is set only
        // once attachToWindow has run.
        windowManager = (WindowManager) this.context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        boolean added = false;
        try {
            // Order matters: the window is added before any setup, and everything shares one try
            // block. If addView throws (for example when the container is already attached), the
            // database, views, ad, track, listeners, clock and receivers are all skipped silently.
            // If a later step throws, the half set-up window is dismissed again.
            // bindViews must run before loadAd, showPendingTrack, bindListeners and updateTime,
            // because they all use the views it looks up.
            windowManager.addView(overlayContainer, layoutParams);
            added = true;
            initDatabase();
            bindViews(this.contentView);
            try {
                // A database error from the ad call is logged, and setup carries on.
                loadAd();
            } catch (SQLException e) {
                e.printStackTrace();
            }
            showPendingTrack();
            refreshModeIcon();
            bindListeners();
            updateTime();
            registerReceivers();
        } catch (Exception e) {
            // Only a window that was actually added is removed; dismiss also clears the instance,
            // so the next show starts over.
            if (added) dismiss();
        }
    }

    @Override
    public void onTrackPlay(Track track) {
        Map<String, String> map = new HashMap<>();
        map.put("country", regionHelper.getCountry());
        map.put("musicType", track.getKind());
        MobclickAgent.onEvent(context, "music_play_count", map);

    }
    /**
     * Registers the battery receiver. Because ACTION_BATTERY_CHANGED is sticky, the current charge
     * state is delivered right after registration, so the charging indicator is drawn at once.
     */
    protected void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("android.intent.action.TIME_TICK");
        intentFilter.addAction("com.deep.clean.lite.ACTION_SCREEN_BOOST");
        context.registerReceiver(batteryReceiver, intentFilter);
        // Also asks slot 7 to try showing into the same container.
        AdCacheService.tryShowAd(7,adContainer);
        Map<String, String> map = new HashMap<>();
        // The region helper is rebuilt before the country is read for the entry event.
        regionHelper = new LocationInfo(context);
        map.put("country", regionHelper.getCountry());
        MobclickAgent.onEvent(context, "entry_lockActivity_count", map);
        // bindListeners runs again here: the same click listeners are set once more and a new
        // callback registration thread starts.
        bindListeners();

    }

    /**
     * Only battery changes are handled; the other registered actions arrive here and fall through.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                // Full counts as charging, so STATUS_FULL also shows the indicator.
                boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING ||
                        status == BatteryManager.BATTERY_STATUS_FULL);
                if(isCharging){
                    // The level is shown as reported, so 57 becomes "57%"; a missing extra shows
                    // 0%.
                    int level = intent.getIntExtra(
                            BatteryManager.EXTRA_LEVEL, 0);
                    lightPercent.setText(level + "%");
                    batteryIcon.setVisibility(View.VISIBLE);
                    lightContainer.setVisibility(View.VISIBLE);
                    // Setting the resource again yields the animation drawable, which restarts on
                    // each battery broadcast while charging.
                    batteryIcon.setImageResource(R.drawable.battery_charge);
                    batteryAnimation = (AnimationDrawable) batteryIcon.getDrawable();
                    batteryAnimation.start();
                }else{
                    batteryIcon.setVisibility(View.GONE);
                    lightContainer.setVisibility(View.GONE);
                }
            }
        }
    };


    protected void onDismiss() {
        // Hook for subclasses; does nothing here.
    }

    public void dismiss() {
        try {

            // The instance is cleared only if removeView succeeds, so the next show builds a
            // fresh overlay, and only then the clock stops and the battery receiver goes. onDismiss
            // and the ad release for slot 7 run even when removal fails.
            windowManager.removeView(overlayContainer);
            instance = null;
            handler.removeMessages(0);
            context.unregisterReceiver(batteryReceiver);

        } catch (Exception e) {

        }

        onDismiss();
        AdCacheService.clearListeners(7);
    }
    /**
     * Inflates the layout once per instance and wraps it in overlayContainer, the view that is
     * actually added to the window.
     */
    public void createView() {
        this.contentView = LayoutInflater.from(this.context).inflate(R.layout.activity_lock, null);
        this.contentView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.overlayContainer = new FrameLayout(this.context);
        this.overlayContainer.addView(this.contentView);


        // This starts the clock refresh. Case 0 redraws the time and posts itself again every
        // 10000 ms, so one message keeps the chain alive until dismiss.
        handler.sendEmptyMessageDelayed(0, 10000);
    }
    /**
     * Formats the current time as 24-hour "HH:mm", for example 09:05, and the date as the short
     * weekday, two spaces, then month/day, both in the default locale.
     */
    public void updateTime() {
        Locale locale = Locale.getDefault();
        if (locale == null) {
            locale = Locale.ENGLISH;
        }
        Date currentDate = new Date(System.currentTimeMillis());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", locale);
        hourMinuteView.setText(timeFormat.format(currentDate));
        SimpleDateFormat dayFormat = new SimpleDateFormat("E  MM/dd", locale);
        weekMonthDayView.setText(dayFormat.format(currentDate));
    }

    /**
     * Runs on the looper of the thread that creates the instance; every player callback and the
     * clock reach the views through it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The views are bound only once the overlay is attached.
                    if (hourMinuteView != null) updateTime();
                    handler.sendEmptyMessageDelayed(0, 10000);
                    break;
                case 1001:
                    int pos = msg.arg1;

                    // Compares by reference with lastTrack, so title and artwork reload once per
                    // new track object rather than on every progress tick.
                    if (MusicManager.getPlayService().getCurrentTrack() != lastTrack) {
                        titleView.setText(MusicManager.getPlayService().getCurrentTrack().getTitle());
                        artistView.setText(MusicManager.getPlayService().getCurrentTrack().getUser().getUsername());

                        String  mArtworkUrl = MusicManager.getPlayService().getCurrentTrack().getArtwork_url();
                        if (mArtworkUrl != null && mArtworkUrl.contains("large")) {
                            mArtworkUrl = mArtworkUrl.replaceAll("large", "t500x500");
                            Picasso.with(FacebookSdk.getApplicationContext()).load(mArtworkUrl).into( albumView);
                        }
                        lastTrack = MusicManager.getPlayService().getCurrentTrack();

                    }
                    // The times are redrawn from the service duration and the reported position on
                    // every tick.
                    totalTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getDuration()));
                    currentTimeView.setText(TextFormatUtils.formatTime(pos));
                    break;
                case 1002:
                    // After completion the icon follows whatever state the service reports, for
                    // example selected if the service has already started the next track.
                    if (MusicManager.getPlayService().isPlaying()) {
                        playView.setSelected(true);

                    } else {
                        playView.setSelected(false);
                    }
                    break;
                case 1003:
                    Track track = (Track) msg.obj;
                    // A prepared track selects the play button only while it is playing; it is
                    // never deselected here.
                    if (MusicManager.getPlayService().isPlaying()) {
                        playView.setSelected(true);
                    }
                    if (track != LockScreenOverlay.this.track) {
                        titleView.setText(track.getTitle());
                        artistView.setText(track.getUser().getUsername());
                        progressBar.setProgress(0);
                        String  mArtworkUrl = track.getArtwork_url();
                        if (mArtworkUrl != null && mArtworkUrl.contains("large")) {
                            mArtworkUrl = mArtworkUrl.replaceAll("large", "t500x500");
                            Picasso.with(FacebookSdk.getApplicationContext()).load(mArtworkUrl).into( albumView);
                        }
                        // The times reset to zero; message 1001 fills them in from the next tick.
                        totalTimeView.setText(TextFormatUtils.formatTime(0));
                        currentTimeView.setText(TextFormatUtils.formatTime(0));

                        ArrayList mMusicBeansList = (ArrayList) musicDao.queryBuilder()
                                .where(MusicBeanDao.Properties.MusicId.eq(track.getId()), MusicBeanDao.Properties.IsStored.eq(true))
                                .list();
                        storedCheckBox.setChecked(mMusicBeansList.size() > 0);
                        LockScreenOverlay.this.track = track;
                    }
                    break;
                case 1004:
                    boolean showBuffer = (boolean) msg.obj;
                    // The flag comes from onPlayingChanged: true shows the buffering label, false
                    // hides it.
                    if (showBuffer) {
                        Log.e("buffer", "true");
                        buffering.setVisibility(View.VISIBLE);

                    } else {
                        Log.e("buffer", "false");
                        buffering.setVisibility(View.INVISIBLE);

                    }
                    break;

            }
        }

    };


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            // Dismisses first, then turns the charging-screen setting off through AppUtils and
            // logs the choice.
            case R.id.tv_disable:
                dismiss();
                AppUtils.setBoostCharging(context, false);
                HashMap<String, String> disableMap = new HashMap<String, String>();
                disableMap.put("country", regionHelper.getCountry());
                MobclickAgent.onEvent(context,"entry_lockclose_activity_disable_count", disableMap);
                break;
            case R.id.ll_not_now:
                // "Not now" only takes the dialog off the overlay; the overlay stays.
                overlayContainer.removeView(closeDialog);
                break;
            case R.id.hiding_action:
                // The menu icon toggles the turn-off text between shown and gone.
                if (turnOffView.getVisibility() ==View.GONE) {
                    turnOffView.setVisibility(View.VISIBLE);
                } else {
                    turnOffView.setVisibility(View.GONE);
                }
                break;
            case R.id.tv_turnoff:
                // Stacks the confirmation dialog over the content and hides the turn-off text.
                overlayContainer.addView(closeDialog);
                turnOffView.setVisibility(View.GONE);
                break;
            case R.id.lock_mode:
                switchPlayMode();
                break;
            case R.id.lock_prev:
                // A click is accepted on first use or at least 1500 ms after the last accepted
                // click, and only while something is playing or paused. A click 900 ms after the
                // last one is ignored. The time is recorded only when the click goes through.
                if ((lastPrevClick == 0)
                        || (Calendar.getInstance().getTimeInMillis() - lastPrevClick >= 1500)) {
                    if (MusicManager.getPlayService() != null
                            && (MusicManager.getPlayService().isPlaying() || MusicManager.getPlayService().isPaused())) {
                        lastPrevClick = Calendar.getInstance().getTimeInMillis();
                        playPrevious();

                    }
                }
                break;
            case R.id.lock_play:
                // With nothing playing or paused, playback starts at playlist entry 0, but only if
                // showPendingTrack drew that entry; otherwise the click does nothing. In every
                // other state it toggles play and pause.
                if (MusicManager.getPlayService() != null)
                {
                    if ((!MusicManager.getPlayService().isPlaying()) && (!MusicManager.getPlayService().isPaused())) {
                        if (trackShown) {
                            MusicManager.getPlayService().play(0);

                        }
                    }else{
                        togglePlayPause();
                    }
                }
                break;
            case R.id.lock_next:
                // The same 1500 ms gate as the previous button.
                if ((lastNextClick == 0) ||
                        ((Calendar.getInstance().getTimeInMillis() - lastNextClick) >= 1500))
                {
                    if (MusicManager.getPlayService() != null)
                    {
                        if ((MusicManager.getPlayService().isPlaying()) || (MusicManager.getPlayService().isPaused())) {
                            lastNextClick = Calendar.getInstance().getTimeInMillis();
                            playNext();

                        }
                    }
                }
                break;
            case R.id.lock_stored:
                // This toggles the favourite. If a stored row exists, the first one is deleted.
                // Otherwise a new row is inserted with a null key, IsStored set to true, the tag
                // "favorite" and the whole track as JSON. Nothing happens while the playlist is
                // empty. The track is the one shown: the current one, or before any has played,
                // the first queued one (showPendingTrack).
                if (PlayService.getPlaylist().size() > 0) {
                    Track track = MusicManager.getPlayService().getCurrentTrack();
                    if (track == null) track = PlayService.getPlaylist().get(0);
                    ArrayList mMusicBeansList = (ArrayList) musicDao.queryBuilder()
                            .where(MusicBeanDao.Properties.MusicId.eq(track.getId()), MusicBeanDao.Properties.IsStored.eq(true))
                            .list();
                    if (mMusicBeansList.size() > 0) {
                        MusicBean musicBean = (MusicBean) mMusicBeansList.get(0);
                        musicDao.delete(musicBean);
                    } else {
                        MusicBean musicBean = new MusicBean(null, track.getId(), track.getTitle(), track.getUser().getUsername(), track.getArtwork_url(), track.getLisNum(), track.getPlayNum(), true, "favorite", new Gson().toJson(track));
                        musicDao.insert(musicBean);

                    }
                }
                break;
            default:
                break;

        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek; programmatic setProgress calls also arrive here, with fromUser
        // false, and are ignored.
        if (fromUser) {
            // Pending messages on the service handler are removed before the seek, and message 0
            // is sent again 100 ms later, so nothing already queued there runs during the seek.
            MusicManager.getPlayService().getHandler().removeCallbacksAndMessages(null);
            // Maps thousandths back to milliseconds: 250 on a 200000 ms track seeks to 50000 ms.
            // The long cast keeps the product from overflowing.
            MusicManager.getPlayService().getMediaPlayer().seekTo((int) (progress * (long) MusicManager.getPlayService().getDuration() / 1000));
            MusicManager.getPlayService().getHandler().sendEmptyMessageDelayed(0, 100);

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
