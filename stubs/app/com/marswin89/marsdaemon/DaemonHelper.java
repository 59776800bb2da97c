package com.marswin89.marsdaemon;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for the MarsDaemon keep-alive helper: keep-alive daemon processes can't run here, so
 * it does nothing.
 */
public class DaemonHelper {

    public DaemonHelper(Context base, Application application) {
    }
}
