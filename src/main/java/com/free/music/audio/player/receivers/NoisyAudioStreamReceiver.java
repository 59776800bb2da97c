/*
 * Sends the play-pause action to PlayService on each broadcast it receives; it does not check the
 * intent's action or whether music is playing.
 */
package com.free.music.audio.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.music.audio.player.models.Actions;
import com.free.music.audio.player.services.PlayService;

public class NoisyAudioStreamReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService.sendAction(context, Actions.ACTION_MEDIA_PLAY_PAUSE);
    }
}
