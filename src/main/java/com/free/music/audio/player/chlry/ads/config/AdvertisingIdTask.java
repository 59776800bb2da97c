/*
 * Fetches the Google advertising id off the main thread with AdvertisingIdClient and returns it,
 * or the empty string when the lookup throws anything.
 */
package com.free.music.audio.player.chlry.ads.config;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdvertisingIdTask extends AsyncTask<Void, Void, String> {

    Context context;

    public AdvertisingIdTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params) {
        String adId = "";
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This blocking call must not run on the main thread, which is why it sits in
            // doInBackground.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            adId = adInfo.getId();
            return adId;

        } catch (Exception e) {
            // 无法获取广告ID，返回空字符串
        } catch (Throwable tr) {
            // 其它未知的异常
        }
        return adId;
    }
}
