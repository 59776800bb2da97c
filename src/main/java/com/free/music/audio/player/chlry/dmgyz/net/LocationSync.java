/*
 * Holds one process-wide instance that, when the network is up, fetches location JSON on a new
 * thread through HttpFetcher. A non-empty reply is saved as the location_info value in the config
 * preferences.
 */
package com.free.music.audio.player.chlry.dmgyz.net;

import android.content.Context;

import com.free.music.audio.player.chlry.ads.config.DeviceInfo;
import com.free.music.audio.player.common.util.AppUtils;

public class LocationSync {
	
	private static LocationSync instance = null;
	
	private Context appContext;
	
	private LocationSync(Context appContext){
		this.appContext = appContext.getApplicationContext();
	}
	
	public synchronized static LocationSync getInstance(Context appContext){
		if(instance == null)
			instance = new LocationSync(appContext);
		return instance;
	}
	
	public void sync(){
		if(!DeviceInfo.isNetworkAvailable()){
			return;
		}
		new Thread(){
			public void run() {
				try{
					// The system property location.url can replace the endpoint.
					String url = System.getProperty("location.url", "http://ipinfo.io/json");
					HttpFetcher fetcher = new HttpFetcher(appContext, url, null);
					String result = fetcher.fetch();
					// A failed or empty fetch leaves any earlier stored value unchanged.
					// Exceptions are ignored without a trace.
					if(result != null && result.length() > 0){
						AppUtils.setPref(appContext, "config", "location_info", result);
					}
				}catch(Exception e){
				}
			}
		}.start();
	}
}
