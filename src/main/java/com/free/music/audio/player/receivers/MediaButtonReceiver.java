/*
 * Forwards every media-button broadcast, whatever its action or key, to TapCounter as one tap,
 * handing it the handler from PlaybackHandler.getInstance().
 */
package com.free.music.audio.player.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.music.audio.player.mediabutton.PlaybackHandler;
import com.free.music.audio.player.mediabutton.TapCounter;

public class MediaButtonReceiver extends BroadcastReceiver {
    private PlaybackHandler handler;

    public MediaButtonReceiver() {
        handler = PlaybackHandler.getInstance();
        // Links the counter to the handler before any tap is registered.
        TapCounter.getInstance().setController(handler);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        TapCounter.getInstance().registerTap(handler);
    }
}
