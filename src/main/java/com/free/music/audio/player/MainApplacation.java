/*
 * Runs app-wide setup when the process starts: in order, it requests a writable database from
 * OrmDBHelper, runs SdkInitializer, asks to start FreeMusicSupportService, sets up MusicManager,
 * and publishes itself and its context through static fields. It becomes the play service's track
 * listener through a background thread that polls for that service. On each track play it sends a
 * MobclickAgent event with the device country and the track kind.
 */
package com.free.music.audio.player;

import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.umeng.analytics.MobclickAgent;
import com.free.music.audio.player.chlry.SdkInitializer;
import com.free.music.audio.player.common.FreeMusicSupportService;
import com.free.music.audio.player.common.location.LocationInfo;
import com.free.music.audio.player.gg.database.OrmDBHelper;
import com.free.music.audio.player.models.Track;
import com.free.music.audio.player.services.PlayService;
import com.free.music.audio.player.utils.MusicManager;
import com.marswin89.marsdaemon.DaemonHelper;

import java.util.HashMap;
import java.util.Map;

public class MainApplacation extends MultiDexApplication implements PlayService.TrackChangeListener {

	private LocationInfo countryHelper;
	public static MainApplacation instance;
	
	/**
	 * Starts the polling thread only when no play service exists at call time; when one already
	 * exists this call does nothing.
	 */
	private void registerTrackListener(){
		if(MusicManager.getPlayService() == null){
			// waits until the play service is available, then registers for play events
			new Thread(){
				@Override
				public void run() {
					// Checks every 10 ms until MusicManager returns a play service, so the
					// thread ends only once that service is set.
					while(MusicManager.getPlayService() == null){
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					}
					MusicManager.getPlayService().setTrackChangeListener(MainApplacation.this);
				}
			}.start();
		}
	}
	
	@Override
	public void onTrackPlay(Track track){
		Map<String,String> eventMap = new HashMap<String,String>();
		// A new LocationInfo is built on every play, and the field keeps only the latest one.
		countryHelper = new LocationInfo(this);
		eventMap.put("country", countryHelper.getCountry());
		eventMap.put("musicType", track.getKind());
		MobclickAgent.onEvent(this, "music_play_count",eventMap);
	}
    @Override
    public void attachBaseContext(Context base) {
    	super.attachBaseContext(base);
        new DaemonHelper(base, this);
    }
    @Override
    public void onCreate() {
		super.onCreate();
		// serviceState becomes 1 just before startService and serviceReady becomes true after it
		// returns; startService only requests the start, so true does not mean the service is
		// already running.
		serviceReady = false;
		appContext = getApplicationContext();
		OrmDBHelper.getHelper().getWritableDatabase();
		SdkInitializer.init(this);
		Intent service = new Intent(this, FreeMusicSupportService.class);
		serviceState = 1;
		startService(service);
		serviceReady = true;
		registerTrackListener();
		MusicManager.init(this);
	    // instance is assigned last, so during the steps above it does not yet point to this
	    // object.
	    instance = this;
	}
 
    public static int serviceState = 0;
    public static boolean serviceReady = false;
    public static Context appContext;
}
