/*
 * A started and bound music service. play resets the MediaPlayer, notifies listeners, records the
 * track, posts a notification and a widget update, then starts a worker thread that fetches the
 * stream JSON and posts back to the main handler. The handler prepares only if no newer play
 * request has come in. onPrepared starts playback and a once-a-second progress tick; onCompletion
 * moves on through next. playlist and playing are static and shared with other classes, and
 * MusicManager holds this instance from onCreate to onDestroy.
 */
package com.free.music.audio.player.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.free.music.audio.player.R;
import com.free.music.audio.player.activitys.StartUpActivity;
import com.free.music.audio.player.common.util.AppUtils;
import com.free.music.audio.player.mediabutton.PlayerListener;
import com.free.music.audio.player.models.Actions;
import com.free.music.audio.player.models.PlayBean;
import com.free.music.audio.player.models.PlayModeEnum;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.receivers.MediaButtonReceiver;
import com.free.music.audio.player.receivers.NoisyAudioStreamReceiver;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;
import com.google.gson.Gson;
import com.usher.greendao_demo.greendao.gen.DaoMaster;
import com.usher.greendao_demo.greendao.gen.MusicBeanDao;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the shared playlist through one MediaPlayer. A track's stream address is asked of the
 * music API on a background thread; everything else runs on the main thread.
 */
public class PlayService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    private static final String TAG = PlayService.class.getSimpleName();
    /**
     * The same id every time, so each new track's notification replaces the previous one.
     */
    private static final int NOTIFICATION_ID = 1;
    /**
     * Static, so it outlives any one activity; setPlaylist swaps the reference rather than the
     * contents.
     */
    private static ArrayList<Track> playlist = new ArrayList<>();
    /**
     * True from a play request until its track is prepared or fails.
     */
    public static boolean playing = false;
    private final IBinder binder = new LocalBinder();
    private final NoisyAudioStreamReceiver noisyReceiver = new NoisyAudioStreamReceiver();
    /**
     * Guards both calls, so each registration and unregistration happens once; unregistering a
     * receiver that is not registered throws IllegalArgumentException.
     */
    private boolean noisyRegistered = false;
    private MediaPlayer mediaPlayer;
    private MusicBeanDao musicBeanDao;
    private Track currentTrack;
    /**
     * Index into playlist of the current track; modePosition steps from it.
     */
    private int position = 0;
    /**
     * True only from onPrepared until the next play. It guards getDuration and the progress tick
     * from querying an unprepared player.
     */
    private boolean prepared = false;
    /**
     * Set only by playPause. It tells a paused track, which may resume, apart from one still
     * loading, which may not.
     */
    private boolean paused = false;
    /**
     * Counts play requests, so a stream address that arrives after a newer request is dropped.
     */
    private int playRequest = 0;
    private PlayerListener playerListener;
    private TrackChangeListener trackChangeListener;
    // message 0: progress tick, repeated every second while playing
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                if (prepared && playerListener != null) {
                    // Reports the current playback position in ms.
                    playerListener.onStatusChanged(mediaPlayer.getCurrentPosition());
                }
                if (isPlaying()) {
                    sendEmptyMessageDelayed(0, 1000);
                }
            }
        }
    };

    public static ArrayList<Track> getPlaylist() {
        return playlist;
    }

    /**
     * Keeps the given list itself, so later changes to it change the playlist.
     */
    public static void setPlaylist(ArrayList<Track> tracks) {
        playlist = tracks;
    }

    /**
     * Starts the service with one of the media actions of {@link Actions}.
     */
    public static void sendAction(Context context, String action) {
        Intent intent = new Intent(context, PlayService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(this);
        // Opens the "music_db" database once per service instance; the DAO records tracks as
        // recent in play.
        musicBeanDao = new DaoMaster(new DaoMaster.DevOpenHelper(this, "music_db", null).getWritableDatabase())
                .newSession().getMusicBeanDao();
        // Other classes reach this instance through MusicManager; onDestroy clears it again.
        MusicManager.setPlayService(this);
        // A headset's key reaches the manifest's MEDIA_BUTTON receiver only once it is registered.
        ((AudioManager) getSystemService(AUDIO_SERVICE)).registerMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonReceiver.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action, or with an unknown one, only keeps the service running.
        if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case Actions.ACTION_MEDIA_PLAY_PAUSE:
                    playPause();
                    break;
                case Actions.ACTION_MEDIA_NEXT:
                    next();
                    break;
                case Actions.ACTION_MEDIA_PREVIOUS:
                    previous();
                    break;
            }
        }
        // If the process is killed, the system does not recreate the service until something
        // starts it again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        // Clears the tick chain and any prepare still posted from a stream fetch, so neither
        // touches the player after its release below.
        handler.removeCallbacksAndMessages(null);
        unregisterNoisyReceiver();
        ((AudioManager) getSystemService(AUDIO_SERVICE)).unregisterMediaButtonEventReceiver(
                new ComponentName(this, MediaButtonReceiver.class));
        mediaPlayer.release();
        MusicManager.setPlayService(null);
        super.onDestroy();
    }

    /**
     * Plays the playlist entry at position: stops the current one, stores the track as recent,
     * then asks the music API for its stream and prepares that.
     */
    public void play(int position) {
        // position must lie inside playlist, or playlist.get throws, after this.position has
        // already changed.
        this.position = position;
        currentTrack = playlist.get(position);
        playing = true;
        paused = false;
        prepared = false;
        handler.removeMessages(0);
        // reset stops the old track and returns the player to idle, the only state in which
        // setDataSource is allowed again.
        mediaPlayer.reset();
        final Track track = currentTrack;
        // Example: taps on A, then quickly on B. A gets request 1 and B gets request 2. When A's
        // address arrives, playRequest is 2, so A is never prepared.
        final int request = ++playRequest;
        if (playerListener != null) {
            playerListener.onTrackChanged(track);
            playerListener.onPlayingChanged(true);
        }
        if (trackChangeListener != null) {
            trackChangeListener.onTrackPlay(track);
        }
        // One "recent" row per track.
        MusicManager.insertOnce(musicBeanDao, track, false, "recent");
        showNotification(track);
        // Widgets redraw with the new track and state.
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
        new Thread() {
            @Override
            public void run() {
                String playUrl = null;
                try {
                    // Any failure here, including a null bean from empty JSON, leaves playUrl
                    // null; prepare then fails and ends the request.
                    playUrl = fetchPlayBean(track).playUrl;
                } catch (Exception e) {
                    Log.e(TAG, "no stream for track " + track.getId(), e);
                }
                final String url = playUrl;
                // Posted back to the main handler, so the check against playRequest and the
                // prepare both run on the thread that changes playRequest.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (request == playRequest) {
                            prepare(url);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Pauses while playing, resumes while paused; otherwise does nothing.
     */
    public void playPause() {
        // While a track is still loading, both tests are false, so playback is untouched; only the
        // widget update goes out.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            paused = true;
            // While paused, headphone unplug events are not received.
            unregisterNoisyReceiver();
        } else if (paused) {
            mediaPlayer.start();
            paused = false;
            registerNoisyReceiver();
            // Removing message 0 first keeps a single tick chain running.
            handler.removeMessages(0);
            handler.sendEmptyMessage(0);
        }
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    public void next() {
        if (playlist.size() > 0) {
            // The size check also keeps modePosition from dividing by zero on an empty playlist.
            play(modePosition(1));
        }
    }

    public void previous() {
        if (playlist.size() > 0) {
            play(modePosition(-1));
        }
    }

    public boolean isPlaying() {
        // False while loading, while paused and after completion.
        return mediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return paused;
    }

    public Track getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Index of the current track in the playlist.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Length of the current track in ms; 0 until it is prepared.
     */
    public int getDuration() {
        // Asking an unprepared MediaPlayer for its duration is an invalid state, hence the 0.
        return prepared ? mediaPlayer.getDuration() : 0;
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setProgressCallback(PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public void setTrackChangeListener(TrackChangeListener trackChangeListener) {
        this.trackChangeListener = trackChangeListener;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        playing = false;
        mp.start();
        registerNoisyReceiver();
        if (playerListener != null) {
            // Ends the loading state that play began with onPlayingChanged(true).
            playerListener.onPlayingChanged(false);
            playerListener.onTrackPrepared(currentTrack);
        }
        // Starts the tick chain, which goes on rescheduling itself while isPlaying is true.
        handler.sendEmptyMessage(0);
        sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
    }

    /**
     * At the end of a track the next one plays, as the play mode says.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playerListener != null) {
            playerListener.onCompletion();
        }
        // In ONE mode, next plays the same index again.
        next();
    }

    /**
     * The stream addresses of the track, from {@code <music.api.url>tracks/<id>/streams}.
     */
    private PlayBean fetchPlayBean(Track track) throws Exception {
        List<String> clientIds = AppUtils.getRemoteSoundClientIds(this);
        // Same client id rule as the search screen: the first stored id, or the fixed string.
        String clientId = clientIds != null && clientIds.size() > 0 ? clientIds.get(0) : "YOUR_SOUNDCLOUD_CLIENT_ID";
        String url = System.getProperty("music.api.url", "https://api-v2.soundcloud.com/")
                + "tracks/" + track.getId() + "/streams?client_id=" + clientId;
        // try-with-resources closes the stream even when parsing throws.
        try (Reader reader = new InputStreamReader(new URL(url).openStream(), "UTF-8")) {
            return new Gson().fromJson(reader, PlayBean.class);
        }
    }

    /**
     * Prepares the stream with this service as the prepared listener; a missing or bad address
     * ends the request.
     */
    private void prepare(String playUrl) {
        try {
            mediaPlayer.setDataSource(playUrl);
            // Set on every prepare. prepareAsync returns at once, and onPrepared then starts the
            // track.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + playUrl, e);
            playing = false;
            if (playerListener != null) {
                playerListener.onPlayingChanged(false);
            }
        }
    }

    /**
     * Loop steps through the list and wraps, shuffle picks any entry, one stays on the same.
     */
    private int modePosition(int step) {
        int size = playlist.size();
        switch (PlayModeEnum.valueOf(PreferenceUtils.getPlayMode())) {
            case SHUFFLE:
                // The step is ignored, and the current index can be picked again.
                return new Random().nextInt(size);
            case ONE:
                // The modulo keeps the index in range if the playlist shrank: position 5 with size
                // 3 gives 2.
                return position % size;
            default:
                // With size 4: position 0 and step -1 give (0 - 1 + 4) % 4 = 3, wrapping to the
                // last entry; position 3 and step 1 give 7 % 4 = 3... corrected: (3 + 1 + 4) % 4 =
                // 0, wrapping to the first.
                return (position + step + size) % size;
        }
    }

    /**
     * Tapping the notification opens StartUpActivity, which goes on to the play screen.
     */
    private void showNotification(Track track) {
        Intent intent = new Intent(this, StartUpActivity.class);
        intent.putExtra("from_notification", true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.widget_play)
                .setContentTitle(track.getTitle())
                .setContentText(track.getUser().getUsername())
                .setContentIntent(contentIntent)
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
    }

    private void registerNoisyReceiver() {
        if (!noisyRegistered) {
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            noisyRegistered = true;
        }
    }

    private void unregisterNoisyReceiver() {
        if (noisyRegistered) {
            unregisterReceiver(noisyReceiver);
            noisyRegistered = false;
        }
    }

    /**
     * Gives clients bound in the same process direct access to this service instance.
     */
    public class LocalBinder extends Binder {
        public PlayService getService() {
            return PlayService.this;
        }
    }

    /**
     * Told each time a track is asked to play.
     */
    public interface TrackChangeListener {
        void onTrackPlay(Track track);
    }
}
