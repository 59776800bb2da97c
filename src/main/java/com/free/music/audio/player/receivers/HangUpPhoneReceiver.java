package com.free.music.audio.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.free.music.audio.player.utils.MusicManager;

/**
 * Pauses playback when a call starts and resumes what the call paused when the phone returns to
 * idle.
 */
public class HangUpPhoneReceiver extends BroadcastReceiver {

    // Static, as the system makes a new receiver for each broadcast.
    private static boolean pausedByCall = false;

    private TelephonyManager telephonyManager;
    @Override
    public void onReceive(Context context, Intent intent) {

        // 如果是去电(播出)
        if (intent.getAction().equals(
                Intent.ACTION_NEW_OUTGOING_CALL)) {
            // Each check is needed: the service may be absent, nothing may be loaded, and
            // playPause toggles, so isPlaying stops it from starting playback.
            if (MusicManager.getPlayService() != null && MusicManager.getPlayService().getCurrentTrack() != null && MusicManager.getPlayService().isPlaying()) {
                MusicManager.getPlayService().playPause();
                pausedByCall = true;
            }
        } else {
            // Looked up once per receiver instance, then reused.
            if (telephonyManager == null) {

                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            switch (telephonyManager.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:// 响铃 来了电话
                    if (MusicManager.getPlayService() != null && MusicManager.getPlayService().getCurrentTrack() != null && MusicManager.getPlayService().isPlaying()) {
                        MusicManager.getPlayService().playPause();
                        pausedByCall = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE: // 待机状态 电话挂断 电话没来
                    // Resumes only music the call paused and that is still paused.
                    if (pausedByCall && MusicManager.getPlayService() != null && MusicManager.getPlayService().isPaused()) {
                        MusicManager.getPlayService().playPause();
                    }
                    pausedByCall = false;
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: // 摘机状态或者拨号
                    if (MusicManager.getPlayService() != null && MusicManager.getPlayService().getCurrentTrack() != null && MusicManager.getPlayService().isPlaying()) {
                        MusicManager.getPlayService().playPause();
                        pausedByCall = true;
                    }
                    break;
            }
        }
    }

}
