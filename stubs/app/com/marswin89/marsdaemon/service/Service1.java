package com.marswin89.marsdaemon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for MarsDaemon's keep-alive service: keep-alive daemons can't run here, so it does
 * nothing.
 */
public class Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
