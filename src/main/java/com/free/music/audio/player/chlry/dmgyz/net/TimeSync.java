/*
 * Holds one process-wide instance that, when the network is up, posts the device clock to the
 * config server on a new thread. It stores an hour computed from the returned time, and
 * getLocalHour reads it.
 */
package com.free.music.audio.player.chlry.dmgyz.net;

import android.content.Context;

import com.free.music.audio.player.chlry.AdConfigApi;
import com.free.music.audio.player.chlry.ads.config.DeviceInfo;
import com.free.music.audio.player.common.util.AppUtils;

import org.json.JSONObject;

public class TimeSync {
	
	private static TimeSync instance = null;
	
	private Context appContext;
	/**
	 * The field is volatile because the sync thread writes it and other threads read it. It stays
	 * 0 until a sync succeeds.
	 */
	private volatile int localHour = 0;
	
	private TimeSync(Context appContext){
		this.appContext = appContext.getApplicationContext();
	}
	
	public synchronized static TimeSync getInstance(Context appContext){
		if(instance == null)
			instance = new TimeSync(appContext);
		return instance;
	}
	
	public void sync(){
		if(!DeviceInfo.isNetworkAvailable()){
			return;
		}
		new Thread(){
			public void run() {
				try{
					JSONObject postObj = new JSONObject();
					postObj.put("tim", System.currentTimeMillis());
					String data = postObj.toString();
					String resp = AdConfigApi.postJson(appContext, System.getProperty("config.server.url", "https://m.sample-host.example") + "/v1/service/getTime?avc=1", data);
					if(resp != null){
						JSONObject respObj = new JSONObject(resp);
						if(respObj.has("time")){
							// The hour from the server time is added to the device's timezone
							// offset in hours.
							localHour = AppUtils.getHour(respObj.getInt("time")) + AppUtils.getTimezoneOffsetHours();
						}
					}
				} catch (Exception e){
				}
			}
		}.start();
	}
	
	/**
	 * Returns the last computed hour, or 0 if no sync has succeeded yet.
	 */
	public int getLocalHour(){
		return localHour;
	}
}
