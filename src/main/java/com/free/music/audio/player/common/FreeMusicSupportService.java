/*
 * Can only be started, not bound, since onBind returns null. onCreate creates or fetches the
 * LockScreenMonitor singleton with this service as its context.
 */
package com.free.music.audio.player.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.free.music.audio.player.lockmodle.LockScreenMonitor;

/**
 * Started at launch. It hosts LockScreenMonitor, whose receiver lives as long as this service.
 */
public class FreeMusicSupportService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        LockScreenMonitor.getInstance(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
