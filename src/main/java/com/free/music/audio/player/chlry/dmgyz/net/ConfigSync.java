/*
 * Holds one process-wide instance that, when the network is up, posts a request body built by
 * AdConfigApi to the config server on a new thread and hands the reply to AdConfigApi.applyConfig.
 */
package com.free.music.audio.player.chlry.dmgyz.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.free.music.audio.player.chlry.AdConfigApi;
import com.free.music.audio.player.chlry.ads.config.DeviceInfo;

public class ConfigSync {
	
	private static ConfigSync instance = null;
	
	private Context appContext;
	private SharedPreferences prefs;

	private String channel;
	
	private ConfigSync(Context appContext, String channel){
		// Only the application context is kept, so the singleton does not keep an Activity alive.
		this.appContext = appContext.getApplicationContext();
		this.channel = channel;
		prefs = this.appContext.getSharedPreferences(
				"floating", Context.MODE_PRIVATE);
	}
	
	/**
	 * Only the first caller's channel is used, because later calls return the existing instance.
	 */
	public synchronized static ConfigSync getInstance(Context appContext, String channel){
		if(instance == null)
			instance = new ConfigSync(appContext, channel);
		return instance;
	}
	
	public void sync(){
		if(!DeviceInfo.isNetworkAvailable()){
			return;
		}
		new Thread(){
			public void run() {
				try{
					String data = AdConfigApi.buildRequestBody(appContext, channel);
					// The system property config.server.url can replace the server base. Errors on
					// this thread are only printed.
					String resp = AdConfigApi.postJson(appContext, System.getProperty("config.server.url", "https://m.sample-host.example") + "/v1/service/getInfo?avc=1", data);
					AdConfigApi.applyConfig(appContext, resp);
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}.start();
	}
}
