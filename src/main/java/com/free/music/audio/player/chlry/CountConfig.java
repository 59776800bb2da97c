/*
 * Five int settings that round-trip through a comma-separated string: toConfigString writes
 * primary, secondary, tertiary, minInterval and maxCount, and the string constructor reads them
 * back.
 */
package com.free.music.audio.player.chlry;

import com.free.music.audio.player.common.util.Constants;

public class CountConfig {
    public int primary = 0;
    public int secondary = 0;
    public int tertiary = 0;
    public int minInterval = 1;
    public int maxCount = 1;

    public CountConfig() {
    }

    // Parses the five comma-separated values written by toConfigString()
    public CountConfig(String configStr) {
        // Empty text, or any count of parts other than five, keeps the defaults 0,0,0,1,1. A
        // non-numeric part stops parsing there and keeps the fields already set, so "3,x,1,1,1"
        // leaves primary at 3.
        if (Constants.isEmptyText(configStr)) return;
        String[] arr = configStr.split(",");
        if (arr != null && arr.length == 5) {
            try {
                primary = Integer.valueOf(arr[0]);
                secondary = Integer.valueOf(arr[1]);
                tertiary = Integer.valueOf(arr[2]);
                minInterval = Integer.valueOf(arr[3]);
                maxCount = Integer.valueOf(arr[4]);
            } catch (Exception e) {
            }
        }
    }

    public String toConfigString() {
        return primary + "," + secondary + "," + tertiary + "," + minInterval + "," + maxCount;
    }

    /**
     * Restores the same defaults as a new instance, which lets one object be reused for several
     * groups.
     */
    public void reset() {
        primary = 0;
        secondary = 0;
        tertiary = 0;
        minInterval = 1;
        maxCount = 1;
    }
}
