/*
 * Carries out the widget's button presses, read from the operate_id extra that MusicWidget sets:
 * 101 previous, 102 play-pause, 103 next, 104 mode. Nothing happens without a PlayService, and the
 * first three also need a current track.
 */
package com.free.music.audio.player.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.free.music.audio.player.utils.PreferenceUtils;

public class WidgetEventReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, which matches no case, so the broadcast is ignored.
        int id = intent.getIntExtra("operate_id", 0);
        PlayService playService = MusicManager.getPlayService();
        if (playService != null) {
            switch (id) {
                case 101:
                    if (playService.getCurrentTrack() != null) {
                        playService.previous();
                    }
                    break;
                case 102:
                    if (playService.getCurrentTrack() != null) {
                        playService.playPause();
                    }
                    break;
                case 103:
                    if (playService.getCurrentTrack() != null) {
                        playService.next();
                    }
                    break;
                case 104:
                    // cycle through the three play modes
                    int playMode = PreferenceUtils.getPlayMode() + 1;
                    // Wraps past 2 back to 0: 0 becomes 1, 1 becomes 2, and 2 gives 3, stored as
                    // 0.
                    PreferenceUtils.setPlayMode(playMode <= 2 ? playMode : 0);
                    // Asks for a widget redraw so the new mode icon shows.
                    context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE));
                    break;
            }
        }
    }
}
