/*
 * Singleton that turns action codes into playback commands. sendAction maps 1 to message 100 and 2
 * to message 200 and posts the message to a Handler. On that Handler's thread, 100 runs playPause
 * and 200 runs next. Commands are dropped when there is no play service or media player, and other
 * codes do nothing.
 */
package com.free.music.audio.player.mediabutton;

import android.os.Handler;
import android.os.Message;

import com.free.music.audio.player.utils.MusicManager;

public class PlaybackHandler {

    private static PlaybackHandler instance = new PlaybackHandler();
    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class, and
     * handleMessage runs on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 100:
                    if (MusicManager.getPlayService() != null && MusicManager.getPlayService()
                            .getMediaPlayer() != null) {
                        MusicManager.getPlayService().playPause();
                    }
                    break;
                case 200:
                    if (MusicManager.getPlayService() != null && MusicManager.getPlayService()
                            .getMediaPlayer() != null) {
                        MusicManager.getPlayService().next();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PlaybackHandler() {
    }

    public static PlaybackHandler getInstance() {
        return instance;
    }

    public void sendAction(int action) {
        switch (action) {
            case 1:
                Message msg = Message.obtain();
                msg.what = 100;
                handler.sendMessage(msg);
                break;
            case 2:
                Message nextMsg = Message.obtain();
                nextMsg.what = 200;
                handler.sendMessage(nextMsg);
                break;
            default:
                break;
        }
    }

}
