/*
 * Drives the full-screen player screen: it mirrors the play service's current track, play state
 * and progress, and sends button, seek bar and dialog actions back to that service. onCreate finds
 * the widgets, asks for an ad, fills the screen from the service or the first playlist entry,
 * wires listeners, and builds the ad slide animators from the screen width. onResume shows the ad,
 * wires listeners again and registers for track-play events. Progress travels on a 0 to 1000
 * scale: a background thread waits for the service, then registers a callback that pushes
 * positions, track changes and play state into the views through runOnUiThread. An options dialog
 * adds the current track to favorites or opens the playlist screen.
 */
package com.free.music.audio.player.activitys;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.free.music.audio.player.R;
import com.free.music.audio.player.chlry.AdCacheService;
import com.free.music.audio.player.chlry.dmgyz.AdsManager;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.dialogs.PlaylistOptionsDialog;
import com.free.music.audio.player.mediabutton.PlayerListener;
import com.free.music.audio.player.models.PlayModeEnum;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;
import com.free.music.audio.player.utils.TextFormatUtils;
import com.free.music.audio.player.views.CircleImagview;
import com.wingjay.blurimageviewlib.BlurImageView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/*============================================================
 * Description：  the class is to implement to play music
 *===========================================================*/
public class PlayActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
        , SeekBar.OnSeekBarChangeListener, PlayService.TrackChangeListener {

    //main handler
    protected Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Compared by reference in onTrackPrepared; when the prepared track is this same object, the
     * title, artwork and time reset are skipped.
     */
    public Track lastTrack;
    /**
     * Page name passed to the analytics agent in onResume.
     */
    private static final String TAG = PlayActivity.class.getSimpleName();
    /**
     * Each of these is wired to onClick, which dispatches on the view id.
     */
    private ImageView backButton, playButton, modeButton, nextButton, prevButton, playingListButton,
            combineButton;//return playmodel nextPlayer,prev playingList
    private TextView titleView, artistView, currentTimeView, totalTimeView, bufferingView;
    /**
     * Runs from 0 to 1000 rather than in milliseconds; progress is position * 1000 / duration, so
     * 30000 ms of a 120000 ms track shows as 250.
     */
    private SeekBar progressBar;
    private CircleImagview albumView;
    /**
     * Times in ms of the last accepted previous and next clicks; 0 means none yet, which lets the
     * first click through the one-second guard in onClick.
     */
    private long lastNextClickTime = 0, lastPrevClickTime = 0;
    /**
     * Set only when initFromService falls back to the first playlist track; then the play button
     * starts that track with play(0) when the service is neither playing nor paused.
     */
    private boolean trackReady = false;//music was prepared
    private BlurImageView blurBackground;
    //filter dialog Content View
    private View recentDialogView;
    /**
     * Rows of the options dialog, bound again by bindDialogViews every time the dialog is built.
     */
    private TextView dialogMusicTitle, dialogPlay, dialogAddQueue, dialogAddFavorite, dialogAddPlayList, dialogCancel;
    //filter dialog
    private Dialog recentDialog;
    //screen width used by the ad animations
    private int screenWidth;
    //ad container
    private RelativeLayout adLayout;
    /**
     * Target view for the AdCacheService calls that pass the argument 3 in loadAds, onResume and
     * onDestroy.
     */
    private FrameLayout adContainer;
    //country lookup for analytics
    private LocationInfo countryProvider;
    /**
     * currentTrack is the service track shown by updateUiFromPlayer; displayedTrack is the one
     * whose title and artwork the progress callback last drew, compared by reference to spot a
     * change.
     */
    private Track currentTrack, displayedTrack;
    //ad window slideIn animation and slideOut animation
    private ValueAnimator slideInAnimator, slideOutAnimator;
    /**
     * Shown only once the slide-out animation reaches its end value, and hidden again as soon as
     * the slide back starts.
     */
    private ImageView adCloseButton;
    /**
     * Built with the no-argument constructor in a field initializer, so it uses the looper of the
     * thread that constructs the activity. What 0 slides the ad layout from 0 to -screenWidth over
     * 1000 ms, what 1 slides it back; both need initAnimator to have run.
     */
    private Handler animationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0://show ad
                    // The animator starts before its update listener is added, and a new listener
                    // is added on every message 0; each one moves adLayout by the animated value.
                    slideOutAnimator.start();
                    slideOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            adLayout.setTranslationX(value);
                            // Exact float match with the animator's end value, -screenWidth; only
                            // then do the close button and ad container become visible.
                            if (value == -screenWidth) {
                                adCloseButton.setVisibility(View.VISIBLE);
                                adContainer.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case 1://hide ad
                    slideInAnimator.start();
                    slideInAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float value = (float) animation.getAnimatedValue();
                            adLayout.setTranslationX(value);
                        }
                    });
                    // Hidden at once, without waiting for the slide back to finish.
                    adCloseButton.setVisibility(View.INVISIBLE);
                    adContainer.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    };
    //opened from start-up
    private boolean fromStartUp;

    /**
     * Binds the options dialog rows from a freshly inflated view and hides the play, delete and
     * add-to-queue rows. The title is copied from titleView, so it shows whatever track the screen
     * currently displays.
     */
    private void bindDialogViews(View dialogView) {
        dialogMusicTitle = (TextView) dialogView.findViewById(R.id.recent_dialog_musicTitle);
        dialogMusicTitle.setText(titleView.getText());

        dialogPlay = (TextView) dialogView.findViewById(R.id.recent_dialog_play);
        dialogPlay.setVisibility(View.GONE);
        TextView dialogDelete = (TextView) dialogView.findViewById(R.id.recent_dialog_delete);
        dialogDelete.setVisibility(View.GONE);
        dialogAddQueue = (TextView) dialogView.findViewById(R.id.recent_dialog_addQueue);
        dialogAddQueue.setVisibility(View.GONE);
        dialogAddFavorite = (TextView) dialogView.findViewById(R.id.recent_dialog_addFavorite);
        dialogAddPlayList = (TextView) dialogView.findViewById(R.id.recent_dialog_addPlayList);
        dialogCancel = (TextView) dialogView.findViewById(R.id.recent_dialog_cancle);
    }

    /**
     * Loads the ad into the ad container.
     *
     * @throws SQLException if the ad cache cannot be read
     */
    private void loadAds() throws SQLException {

        //**************load ads**************//
        AdCacheService.tryShowAd(3, adContainer);

    }

    /**
     * Routes the buttons and the seek bar to this activity, then starts a player-listener thread.
     * It runs from both onCreate and onResume, so each resume starts another such thread.
     */
    private void setListeners() {
        //back to main layout
        backButton.setOnClickListener(this);
        //change play mode listener
        modeButton.setOnClickListener(this);
        //play or pause music listener
        playButton.setOnClickListener(this);
        //play previous
        prevButton.setOnClickListener(this);
        //play next
        nextButton.setOnClickListener(this);
        //seekbar drag to change current playing track progress
        progressBar.setOnSeekBarChangeListener(this);
        //nav back listener
        backButton.setOnClickListener(this);
        //nav to playing listener
        playingListButton.setOnClickListener(this);
        //show the options dialog
        combineButton.setOnClickListener(this);
        //close ad listener
        adCloseButton.setOnClickListener(this);
        startPlayerListener();
    }

    /**
     * Finds each widget.
     */
    private void findViews() {
        // These fields are read by every later step, so onCreate calls findViews right after
        // setContentView.
        backButton = (ImageView) findViewById(R.id.iv_back);
        titleView = (TextView) findViewById(R.id.tv_title);
        artistView = (TextView) findViewById(R.id.tv_artist);
        progressBar = (SeekBar) findViewById(R.id.sb_progress);
        currentTimeView = (TextView) findViewById(R.id.tv_current_time);
        totalTimeView = (TextView) findViewById(R.id.tv_total_time);
        modeButton = (ImageView) findViewById(R.id.iv_mode);
        playButton = (ImageView) findViewById(R.id.iv_play);
        nextButton = (ImageView) findViewById(R.id.iv_next);
        prevButton = (ImageView) findViewById(R.id.iv_prev);
        albumView = (CircleImagview) findViewById(R.id.album);
        playingListButton = (ImageView) findViewById(R.id.tv_playing_list);
        combineButton = (ImageView) findViewById(R.id.iv_combine);
        blurBackground = (BlurImageView) findViewById(R.id.iv_play_page_blurbg);
        //ad
        adLayout = (RelativeLayout) findViewById(R.id.ad1);
        adContainer = (FrameLayout) findViewById(R.id.ad2);
        adCloseButton = (ImageView) findViewById(R.id.ad_close);

        bufferingView = (TextView) findViewById(R.id.tv_buffering);
        //buffering hint is hidden at first
        bufferingView.setVisibility(View.INVISIBLE);
        // Takes the blur view's first child as an ImageView, sets center-crop scaling, and puts it
        // back at index 0 so it stays first in the child order and is drawn beneath the others.
        ImageView imageView = (ImageView) blurBackground.getChildAt(0);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        blurBackground.removeViewAt(0);
        blurBackground.addView(imageView, 0);

    }

    /**
     * Updates the ui from the player, that is to say
     * the content is the current playing music, or else the first track of the playlist.
     */
    private void initFromService() {

        // Prefers the live service track; only without a service or a current track does it fall
        // back to the static playlist. With neither, the views keep their layout defaults and
        // trackReady stays false.
        if (MusicManager.getPlayService() != null
                && MusicManager.getPlayService().getCurrentTrack() != null) {
            updateUiFromPlayer();
        } else if (PlayService.getPlaylist().size() > 0) {
            Track track = PlayService.getPlaylist().get(0);
            titleView.setText(track.getTitle());
            artistView.setText(track.getUser().getUsername());
            // Same 0 to 1000 scale the progress callbacks use.
            progressBar.setMax(1000);
            String orignalUrl = track.getArtwork_url();
            // Artwork loads only when the URL holds "large"; every occurrence is replaced, so
            // ".../a-large.jpg" becomes ".../a-t500x500.jpg" for the album circle, while the blur
            // background takes the unchanged URL. Without "large" both views keep what they had.
            if (orignalUrl != null && orignalUrl.contains("large")) {
                String artworkUrl = orignalUrl.replaceAll("large", "t500x500");
                Picasso.with(getApplicationContext()).load(artworkUrl).into(albumView);

                blurBackground.setBlurImageByUrl(orignalUrl);
            }
            trackReady = true;
        }
    }

    /**
     * Shows the current track, play state and progress of the player.
     */
    private void updateUiFromPlayer() {
        // Reached only when the service and its current track exist, which initFromService checks
        // first.
        currentTrack = MusicManager.getPlayService().getCurrentTrack();
        titleView.setText(currentTrack.getTitle());
        artistView.setText(currentTrack.getUser().getUsername());
        String orignalUrl = currentTrack.getArtwork_url();
        if (orignalUrl != null && orignalUrl.contains("large")) {
            String artworkUrl = orignalUrl.replaceAll("large", "t500x500");
            Picasso.with(getApplicationContext()).load(artworkUrl).into(albumView);

            blurBackground.setBlurImageByUrl(orignalUrl);
        }
        // The play button's selected state mirrors isPlaying here.
        if (MusicManager.getPlayService().isPlaying()) {
            playButton.setSelected(true);
        } else {
            playButton.setSelected(false);
        }
        progressBar.setMax(1000);

        // Bar and times are filled in only while playing; a paused track leaves them as they were.
        // Multiplying by 1000L keeps the product in long, e.g. 45000 ms of 180000 ms gives
        // 45000000 / 180000 = 250.
        if (MusicManager.getPlayService().getCurrentTrack() != null && MusicManager.getPlayService().isPlaying()) {
            progressBar.setProgress((int) (MusicManager.getPlayService().getMediaPlayer().getCurrentPosition() * 1000L / (MusicManager.getPlayService().getDuration())));
            totalTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getDuration()));
            currentTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getMediaPlayer().getCurrentPosition()));
            // Registers a prepared listener on the media player so the times and bar refresh once
            // it has prepared.
            MusicManager.getPlayService().getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer mp) {
                    totalTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getDuration()));
                    currentTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getMediaPlayer().getCurrentPosition()));
                    progressBar.setProgress((int) (MusicManager.getPlayService().getMediaPlayer().getCurrentPosition() * 1000L / (MusicManager.getPlayService().getDuration())));
                }
            });

        }

    }

    /**
     * Uses the stored mode's int value as the image level of the mode button.
     */
    private void updateModeIcon() {
        int playMode = PreferenceUtils.getPlayMode();
        modeButton.setImageLevel(playMode);
    }

    /**
     * Cycles LOOP to SHUFFLE to ONE and back to LOOP, stores the new value and refreshes the icon;
     * onClick then broadcasts an app widget update.
     */
    private void switchPlayMode() {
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
        updateModeIcon();
    }

    /**
     * Sets the selected state before the service call, from the state the player is leaving: a
     * playing track deselects, a stopped or paused one selects.
     */
    private void togglePlayPause() {
        if (MusicManager.getPlayService().isPlaying()) {
            playButton.setSelected(false);
        } else {
            playButton.setSelected(true);
        }
        MusicManager.getPlayService().playPause();
    }

    /**
     * Deselects the play button right away; onTrackPrepared selects it again once the service
     * reports playing.
     */
    private void playNext() {
        MusicManager.getPlayService().next();
        playButton.setSelected(false);
    }

    private void playPrevious() {
        MusicManager.getPlayService().previous();
        playButton.setSelected(false);
    }

    /**
     * While the player plays music, this method starts the player listener that changes
     * the ui, for example updates the progress bar.
     */
    private void startPlayerListener() {//For Update Ui by player
        // The callback can only be registered once the service exists, so a plain thread polls for
        // it every 10 ms; an interrupt is ignored and polling continues. Views are changed from
        // the callback through runOnUiThread.
        new Thread() {
            public void run() {
                super.run();
                // Wait until the service is not null, checking every 10 ms.
                while (MusicManager.getPlayService() == null) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
                // Set progress call back
                MusicManager.getPlayService().setProgressCallback(new PlayerListener() {
                    @Override
                    public void onStatusChanged(final int position) {
                        // Scales the position onto 0 to 1000; e.g. position 60000 of a 240000 ms
                        // track gives 60000000 / 240000 = 250.
                        progressBar.setProgress((int) (position * 1000L / (MusicManager.getPlayService().getDuration())));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Reference comparison against the last drawn track, so title and
                                // artwork are reloaded only when the service switches to a
                                // different Track object, not on every tick.
                                if (MusicManager.getPlayService().getCurrentTrack() != displayedTrack) {
                                    titleView.setText(MusicManager.getPlayService().getCurrentTrack().getTitle());
                                    artistView.setText(MusicManager.getPlayService().getCurrentTrack().getUser().getUsername());
                                    String originalUrl = MusicManager.getPlayService().getCurrentTrack().getArtwork_url();
                                    if (originalUrl != null && originalUrl.contains("large")) {
                                        String artworkUrl = originalUrl.replaceAll("large", "t500x500");
                                        Picasso.with(getApplicationContext()).load(artworkUrl).into(albumView);
                                        blurBackground.setBlurImageByUrl(originalUrl);
                                    }
                                    displayedTrack = MusicManager.getPlayService().getCurrentTrack();

                                }
                                // Both times are refreshed on every tick, whether or not the track
                                // changed.
                                totalTimeView.setText(TextFormatUtils.formatTime(MusicManager.getPlayService().getDuration()));
                                currentTimeView.setText(TextFormatUtils.formatTime(position));
                            }
                        });
                    }

                    @Override
                    public void onProgressChanged(long progress) {

                    }

                    @Override
                    public void onTrackChanged(Track track) {
                        // Resets the background to the default image; the new track's artwork is
                        // drawn later by onTrackPrepared or onStatusChanged.
                        blurBackground.setOriginImageByRes(R.drawable.play_page_default_bg);

                    }

                    @Override
                    public void onPlayingChanged(final boolean playing) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // playing true shows the buffering hint and deselects the play
                                // button; false only hides the hint.
                                if (playing) {
                                    bufferingView.setVisibility(View.VISIBLE);
                                    playButton.setSelected(false);
                                } else {
                                    bufferingView.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onCompletion() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // After a track completes, the button's selected state matches
                                // whether the service is still playing.
                                if (MusicManager.getPlayService().isPlaying()) {
                                    playButton.setSelected(true);
                                } else {
                                    playButton.setSelected(false);
                                }
                            }
                        });
                    }

                    @Override
                    public void onPause2() {

                    }

                    @Override
                    public void onTrackPrepared(final Track track) {
                        //set play icon
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only ever selects here; deselecting is left to the other paths.
                                if (MusicManager.getPlayService().isPlaying()) {
                                    playButton.setSelected(true);
                                }
                                // Same object as lastTrack: return early so the title, bar and
                                // times are not reset.
                                if (track == lastTrack) {
                                    return;
                                }
                                titleView.setText(track.getTitle());
                                artistView.setText(track.getUser().getUsername());
                                // Bar and both time views start at 0 for the new track;
                                // onStatusChanged fills them in as it plays.
                                progressBar.setProgress(0);
                                String originalUrl = track.getArtwork_url();
                                if (originalUrl != null && originalUrl.contains("large")) {
                                    String artworkUrl = originalUrl.replaceAll("large", "t500x500");
                                    Picasso.with(getApplicationContext()).load(artworkUrl).into(albumView);
                                    blurBackground.setBlurImageByUrl(originalUrl);
                                }
                                totalTimeView.setText(TextFormatUtils.formatTime(0));
                                currentTimeView.setText(TextFormatUtils.formatTime(0));
                            }
                        });
                    }
                });
            }
        }.start();
    }


    /**
     * Shows the dialog to select a sub item.
     */
    private void showRecentDialog() {
        // Builds a new dialog and inflates a new view on every call. bindDialogViews must run
        // before setDialogClickListeners, which uses the fields it assigns.
        recentDialog = new PlaylistOptionsDialog(this);
        recentDialogView = View.inflate(this, R.layout.recent_dialog, null);
        bindDialogViews(recentDialogView);
        setDialogClickListeners();
        recentDialog.setContentView(recentDialogView);
        recentDialog.show();
    }

    /**
     * Sets each sub item click listener.
     */
    private void setDialogClickListeners() {
        // Each row goes to onClick, which dismisses the dialog after its action.
        dialogAddQueue.setOnClickListener(this);
        dialogAddFavorite.setOnClickListener(this);
        dialogAddPlayList.setOnClickListener(this);
        dialogCancel.setOnClickListener(this);
    }

    /**
     * Called by the service when a track plays, once onResume has registered this activity; it
     * logs an analytics event with the device country and the track's kind.
     */
    @Override
    public void onTrackPlay(Track track) {
        Map<String, String> param = new HashMap<>();
        countryProvider = new LocationInfo(this);
        param.put("country", countryProvider.getCountry());
        param.put("musicType", track.getKind());
        com.umeng.analytics.MobclickAgent.onEvent(this, "music_play_count", param);
    }

    /**
     * The back button is disabled for 300 ms after super.onBackPressed runs. When the intent
     * carried fromStartUp true, MainActivity is started before finish.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        backButton.setEnabled(false);
        mainHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                backButton.setEnabled(true);
            }
        }, 300);
        if (fromStartUp) {
            startActivity(new Intent(PlayActivity.this, MainActivity.class));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles both the player buttons and the options dialog rows, since both set this
        // activity as their click listener.
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_playing_list:
                startActivity(new Intent(PlayActivity.this, PlayingListActivity.class));
                break;
            case R.id.ad_close:
                // Sends what 1, which slides adLayout back to 0 and hides the ad container and
                // close button.
                animationHandler.sendEmptyMessage(1);
                break;
            case R.id.iv_mode:
                switchPlayMode();
                sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                break;
            case R.id.iv_prev:
                // Ignores a click less than 1000 ms after the last accepted one: accepted at 5000,
                // a click at 5600 is dropped and one at 6000 passes. The time is stored only when
                // a skip actually happens.
                if (lastPrevClickTime != 0 && (Calendar.getInstance().getTimeInMillis() - lastPrevClickTime < 1000)) {
                    break;
                }
                if (MusicManager.getPlayService() != null) {
                    // Skips only when the service is playing, paused or its static playing flag is
                    // set; otherwise the click does nothing and does not start the guard.
                    if (MusicManager.getPlayService().isPlaying() || MusicManager.getPlayService().isPaused() || PlayService.playing) {
                        lastPrevClickTime = Calendar.getInstance().getTimeInMillis();
                        playPrevious();
                    }
                }
                break;
            case R.id.iv_play:
                if (MusicManager.getPlayService() != null) {
                    // A playing or paused track toggles; with neither, a ready playlist starts
                    // from index 0. Without a service nothing happens.
                    if (MusicManager.getPlayService().isPlaying() || MusicManager.getPlayService().isPaused()) {
                        togglePlayPause();
                    } else if (trackReady) {
                        MusicManager.getPlayService().play(0);//startPlaying the first track in playlist
                    }
                }
                break;
            case R.id.iv_next:
                // Same one-second guard as iv_prev, with its own timestamp so next and previous do
                // not block each other.
                if (lastNextClickTime != 0 && (Calendar.getInstance().getTimeInMillis() - lastNextClickTime < 1000)) {
                    break;
                }
                if (MusicManager.getPlayService() != null) {
                    if (MusicManager.getPlayService().isPlaying() || MusicManager.getPlayService().isPaused() || PlayService.playing) {
                        lastNextClickTime = Calendar.getInstance().getTimeInMillis();
                        playNext();
                    }
                }
                break;
            case R.id.iv_combine:
                showRecentDialog();
                break;
            case R.id.recent_dialog_addFavorite:
                // The service's current track is added. Without one nothing is added, but the
                // dialog still closes.
                if (MusicManager.getPlayService() != null && MusicManager.getPlayService().getCurrentTrack() != null) {
                    MusicManager.addFavorite(PlayActivity.this, MusicManager.getPlayService().getCurrentTrack());
                }
                recentDialog.dismiss();
                break;
            case R.id.recent_dialog_addPlayList:
                // The playlist is sent only when it is not empty. The extra keys "teackList" and
                // "position" must match what the receiving screen reads. Without a service the
                // position is 0, the entry initFromService shows then.
                ArrayList<Track> list = PlayService.getPlaylist();
                if (list != null) {
                    Intent intent = new Intent(PlayActivity.this, PlayListActivity.class);
                    if (PlayService.getPlaylist().size() > 0) {
                        intent.putExtra("teackList", PlayService.getPlaylist());
                        intent.putExtra("position", MusicManager.getPlayService() != null ? MusicManager.getPlayService().getPosition() : 0);
                        startActivity(intent);

                    }
                }
                recentDialog.dismiss();
                break;
            case R.id.recent_dialog_cancle:
                recentDialog.dismiss();
                break;

            default:
                break;
        }
    }


    /**
     * Order matters: findViews must come first, and getScreenparams must precede initAnimator
     * because the animator ranges are read from screenWidth. An SQLException from the ad load is
     * only printed, so the screen still opens.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        findViews();//find respective ui widget
        try {//load ads
            loadAds();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        //update ui
        initFromService();
        //set listeners
        setListeners();
        getScreenparams();
        initAnimator();
        // Read last and defaults to false; onBackPressed is its only reader.
        fromStartUp = getIntent().getBooleanExtra("fromStartUp", false);
    }

    private void initAnimator() {
        // Slide-in runs from -screenWidth to 0 and slide-out from 0 to -screenWidth, each over
        // 1000 ms; on a 1080-pixel-wide screen the ad layout moves 1080 pixels left when message 0
        // arrives.
        slideInAnimator = ValueAnimator.ofFloat(-screenWidth, 0);
        slideOutAnimator = ValueAnimator.ofFloat(0, -screenWidth);
        slideInAnimator.setDuration(1000);
        slideOutAnimator.setDuration(1000);
    }

    /**
     * Width in pixels of the default display, fixed once in onCreate.
     */
    private void getScreenparams() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the listeners registered under the same argument 3 used to load and show the ad.
        AdCacheService.clearListeners(3);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any page scroll marks the play button selected.
        playButton.setSelected(true);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the player's current position in ms to the "config" preferences under
        // "sb_position" whenever the screen leaves the foreground, as long as the service exists.
        if (MusicManager.getPlayService() != null) {
            AppUtils.setPref(this, "config",
                    "sb_position", MusicManager.getPlayService().getMediaPlayer().getCurrentPosition());
        }
        com.umeng.analytics.MobclickAgent.onPause(PlayActivity.this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Only user drags seek, and only with a current track; setProgress calls from the
        // callbacks arrive with fromUser false and are ignored.
        if (fromUser && MusicManager.getPlayService() != null && MusicManager.getPlayService().getCurrentTrack() != null) {
            // Clears every pending callback and message of the service handler before seeking, so
            // none queued earlier runs between the seek and the what-0 message posted 100 ms
            // later.
            MusicManager.getPlayService().getHandler().removeCallbacksAndMessages(null);
            // Maps the 0 to 1000 bar back to ms: progress 250 of a 200000 ms track seeks to 200000
            // * 250 / 1000 = 50000. The long cast keeps the product from overflowing int.
            MusicManager.getPlayService().getMediaPlayer().seekTo((int) (MusicManager.getPlayService().getDuration() * (long) progress / 1000));
            MusicManager.getPlayService().getHandler().sendEmptyMessageDelayed(0, 100);

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onPageStart(TAG);
        com.umeng.analytics.MobclickAgent.onResume(this);
        // Shows the ad in adContainer on each resume; a click on it sends what 0 after 2000 ms,
        // which slides the ad layout out to -screenWidth and then reveals the container and close
        // button.
        AdCacheService.showAd(3, new ViewGroup[]{adContainer}, true, null, new AdsManager.AdClickListener() {
            @Override
            public void onClick() {
                animationHandler.sendEmptyMessageDelayed(0, 2000);
            }
        });
        // Wires listeners again and starts another watcher thread; the track-change listener is
        // registered only if the service already exists.
        setListeners();
        if (MusicManager.getPlayService() != null) {
            MusicManager.getPlayService().setTrackChangeListener(this);
        }
        // Logs a screen-entry analytics event with the country and this class's simple name.
        Map<String, String> param = new HashMap<>();
        countryProvider = new LocationInfo(this);
        param.put("country", countryProvider.getCountry());
        param.put("activityName", this.getClass().getSimpleName());
        com.umeng.analytics.MobclickAgent.onEvent(this, "entry_playActivity_count", param);
        // Reads the stored mode on every resume so the icon matches the preference.
        updateModeIcon();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

}
