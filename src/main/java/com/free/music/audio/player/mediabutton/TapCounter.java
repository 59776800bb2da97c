/*
 * Counts media button taps and sends play/pause through PlaybackHandler on every second tap. It
 * sends next on the fourth tap counted since the last reset.
 */
package com.free.music.audio.player.mediabutton;

import android.os.Handler;
import android.os.Message;

public class TapCounter {

    private static TapCounter instance = new TapCounter();
    private int tapCount = 0;
    private int totalTaps = 0;
    // resets both counters when the delayed message arrives
    private Handler resetHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            totalTaps = 0;
            tapCount = 0;
        }
    };

    private TapCounter() {
    }

    public static TapCounter getInstance() {
        return instance;
    }

    public void setController(PlaybackHandler handler) {
    }

    /**
     * Trace: taps 1 and 2 send play/pause and schedule a reset 500 ms later. If taps 3 and 4
     * arrive first, tap 4 cancels that reset and sends next. Tap 4 also completes a pair, so it
     * sends play/pause as well and schedules a new reset.
     */
    public void registerTap(PlaybackHandler handler) {
        tapCount++;
        totalTaps++;

        if (totalTaps == 4) {
            resetHandler.removeCallbacksAndMessages(null);
            handler.sendAction(2);
        }
        if (tapCount == 2) {
            handler.sendAction(1);
            tapCount = 0;
            resetHandler.sendEmptyMessageDelayed(0, 500);
        }
    }

}
