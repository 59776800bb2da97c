/*
 * Watches screen, power, call and flip-cover broadcasts for one support service and decides when
 * to show LockScreenOverlay. getInstance keeps one monitor per service; its constructor registers
 * ScreenEventReceiver and PhoneCallListener and caches the home-screen package names. Screen-on,
 * and power-connected while a home screen is in front, can each post LockScreenOverlay.show in one
 * of three ways: the boost_charging preference, a backup flag equal to 1, or a time-synced hour
 * window. Call events turn the overlay off and on. Cover-closed events send the
 * finish-quick-charging broadcast.
 */
package com.free.music.audio.player.lockmodle;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.free.music.audio.player.MainApplacation;
import com.free.music.audio.player.activitys.LockScreenOverlay;
import com.free.music.audio.player.chlry.dmgyz.net.TimeSync;
import com.free.music.audio.player.common.FreeMusicSupportService;
import com.free.music.audio.player.common.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Built only through getInstance, since the constructor is private.
 */
public class LockScreenMonitor {
	/**
	 * Owning service; the receiver is registered on it, system services are fetched from it, and
	 * getInstance compares it by identity.
	 */
	private FreeMusicSupportService service;

	/**
	 * State flags shared by the receiver and the call listener; the constructor sets them back to
	 * these starting values.
	 */
	private boolean coverOpen = true;
	private boolean inCall = false;
	private boolean screenOn = true;

	private final BroadcastReceiver receiver = new ScreenEventReceiver();
	private static LockScreenMonitor instance = null;
	private TelephonyManager telephonyManager;
	/**
	 * Package-private so getInstance can detach a replaced instance's listener.
	 */
	PhoneStateListener phoneStateListener = new PhoneCallListener();

	private LockScreenMonitor(FreeMusicSupportService service) {
		this.service = service;
		coverOpen = true;
		inCall = false;
		screenOn = true;
		// One receiver handles screen, power, boot, call and device-specific cover actions, so
		// each branch of onReceive must test its own action.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);

		filter.addAction(Intent.ACTION_POWER_CONNECTED);
		filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		filter.addAction("com.samsung.cover.OPEN");

		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		filter.addAction("com.samsung.ssrm.COVER_OPEN");
		filter.addAction("com.huawei.android.cover.STATE");
		filter.addAction("com.lge.android.intent.action.ACCESSORY_COVER_EVENT");

		// Low priority only affects order among receivers of ordered broadcasts.
		filter.setPriority(IntentFilter.SYSTEM_LOW_PRIORITY);
		this.service.registerReceiver(receiver, filter);

		telephonyManager = (TelephonyManager) this.service
				.getSystemService(Context.TELEPHONY_SERVICE);
		// LISTEN_CALL_STATE routes call changes to PhoneCallListener.onCallStateChanged.
		telephonyManager.listen(phoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE);

		// Filled once here and refreshed on each power-connected event.
		homePackages = loadHomePackages();
	}

	/**
	 * Raw list of package-name strings that isHomeForeground matches against.
	 */
	private List homePackages;

	/**
	 * "桌面"应用的包的集合
	 */
	private List loadHomePackages() {
		// Stays empty if no home activity resolves, and then isHomeForeground can only return
		// false.
		List names = new ArrayList<String>();
		final PackageManager packageManager = service.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);

		// With several launchers installed, each one's package is added; duplicates do no harm
		// because the list is only used with contains.
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
				intent, PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * Later calls from the same service return the existing instance. A service made again (the
	 * system unregisters a destroyed service's receivers) gets a new one, and the old one stops
	 * listening to calls.
	 */
	public static LockScreenMonitor getInstance(FreeMusicSupportService service) {
		// Identity comparison, so an equal but distinct service object still gets a new instance.
		if (instance != null && instance.service == service)
			return instance;
		// Detaches the old listener first so two listeners never react to the same call.
		if (instance != null)
			instance.telephonyManager.listen(instance.phoneStateListener, PhoneStateListener.LISTEN_NONE);

		instance = new LockScreenMonitor(service);
		return instance;
	}

	/**
	 * Reports whether a home-screen package is in the foreground. From KITKAT_WATCH on it scans
	 * running processes for a foreground one whose name is in homePackages; before that it checks
	 * the package of the top task. It returns false when service is null or the process or task
	 * list is null or empty.
	 */
	@SuppressWarnings("deprecation")
	public boolean isHomeForeground() {
		boolean home = false;
		if (this.service != null) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
				ActivityManager am = (ActivityManager) this.service
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<android.app.ActivityManager.RunningAppProcessInfo> runningAppProcesses = am
						.getRunningAppProcesses();

				if (runningAppProcesses == null
						|| runningAppProcesses.size() == 0)
					return false;

				// Any foreground process, which need not be listed first.
				for (android.app.ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
					if (process.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
							&& homePackages.contains(process.processName))
						home = true;
				}
			} else {
				ActivityManager am = (ActivityManager) this.service
						.getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTaskInfo = am
						.getRunningTasks(1);
				if (runningTaskInfo == null || runningTaskInfo.size() == 0) {
					return false;
				}
				String packagename = runningTaskInfo.get(0).topActivity
						.getPackageName();

				home = homePackages.contains(packagename);

			}
		}
		return home;
	}

	/**
	 * Tracks call state in inCall; only RINGING also sends a broadcast.
	 */
	class PhoneCallListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				inCall = true;
				// The same action is sent when a cover closes.
				service.sendBroadcast(new Intent(
						"com.deep.clean.lite.action_finish_quick_charging"));

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				inCall = true;

				break;
			case TelephonyManager.CALL_STATE_IDLE:
				inCall = false;

				break;
			}
		}
	}

	/**
	 * Dispatches each received action to its branch; an action matching none of them is ignored.
	 */
	class ScreenEventReceiver extends BroadcastReceiver {
		private final String className = ScreenEventReceiver.class
				.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			MainApplacation app = (MainApplacation) service.getApplication();

			// An outgoing call disables the overlay until a phone-state change reports IDLE.
			if (intent.getAction()
               .equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
               LockScreenOverlay.setEnabled(false);
            }  else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
               TelephonyManager tm = (TelephonyManager) context
                     .getSystemService(Context.TELEPHONY_SERVICE);
               // Reads the current call state from TelephonyManager instead of from an intent
               // extra.
               switch (tm.getCallState()) {
               case TelephonyManager.CALL_STATE_IDLE:
                  LockScreenOverlay.setEnabled(true);
                  break;
               case TelephonyManager.CALL_STATE_OFFHOOK:
                  LockScreenOverlay.setEnabled(false);
                  break;
               case TelephonyManager.CALL_STATE_RINGING:
                  LockScreenOverlay.setEnabled(false);
                  break;
               }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				screenOn = true;
				// Boolean from the "config" preferences under boost_charging, defaulting to false
				// when unset.
				final boolean enabled = (Boolean) AppUtils.getPref(context,
						"config", "boost_charging", Boolean.class,
						Boolean.valueOf(false));
				// The keyguard setting follows the preference before any show is decided.
				AppUtils.applyKeyguard(context, enabled);

				final int backup = AppUtils.getBoostChargingBackup(context);

				if (enabled) {
					Handler handler = new Handler();
					Runnable r = new Runnable() {
						public void run() {

							try {
								LockScreenOverlay.show(context, action);
							} catch (Exception ex) {
								ex.printStackTrace();
							}

						}
					};
					// A zero delay still defers show until after onReceive returns, on the looper
					// of the thread that created the Handler.
					handler.postDelayed(r, 0);
				} else {
					if (backup == 1) {

						Handler handler = new Handler();
						Runnable r = new Runnable() {
							public void run() {

								try {
									LockScreenOverlay.show(context, action);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						};
						handler.postDelayed(r, 0);
					} else {
						// The hour-window path needs a network; without one, nothing is shown.
						if (AppUtils.isNetworkAvailable(context)) {
							final int start = AppUtils
									.getBoostChargingStart(context);
							final int end = AppUtils.getBoostChargingEnd(context);

							// Equal start and end count as no window; for example, start 0 and end
							// 0 never shows.
							if (start != end) {
								// A sync is requested before the posted runnable reads the local
								// hour.
								TimeSync.getInstance(context).sync();

								Handler handler = new Handler();

								Runnable r = new Runnable() {
									public void run() {

										int hour = TimeSync.getInstance(context)
												.getLocalHour();

										// The hour range may wrap past midnight
										if (end >= start) {
											if (hour >= start && hour <= end) {

												LockScreenOverlay.show(context,
														action);

											}
										} else {
											if ((hour >= start && hour <= 24)
													|| (hour >= 0 && hour <= end)) {

												LockScreenOverlay.show(context,
														action);

											}
										}

									}
								};
								handler.postDelayed(r, 0);
							}
						}
					}
				}

			}

			else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {

				// Same three-way decision as screen-on, but it runs only when a home screen is in
				// front.
				final boolean enabled = (Boolean) AppUtils.getPref(context,
						"config", "boost_charging", Boolean.class,
						Boolean.valueOf(false));

				AppUtils.applyKeyguard(context, enabled);

				final int backup = AppUtils.getBoostChargingBackup(context);

				// Reloaded so that a launcher installed since construction is counted.
				homePackages = loadHomePackages();

				// When another app is in front, plugging in shows nothing.
				if (isHomeForeground()) {

					if (enabled) {
						Handler handler = new Handler();

						Runnable r = new Runnable() {
							public void run() {

								try {
									LockScreenOverlay.show(context, action);
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}
						};

						handler.postDelayed(r, 0);
					} else {

						if (backup == 1) {
							Handler handler = new Handler();
							Runnable r = new Runnable() {
								public void run() {
									try {
										LockScreenOverlay.show(context, action);
									} catch (Exception ex) {
										ex.printStackTrace();
									}

								}
							};
							handler.postDelayed(r, 0);

						} else {
							if (AppUtils.isNetworkAvailable(context)) {

								final int start = AppUtils
										.getBoostChargingStart(context);
								final int end = AppUtils
										.getBoostChargingEnd(context);

								if (start != end) {
									TimeSync.getInstance(context).sync();

									Handler handler = new Handler();
									Runnable r = new Runnable() {
										public void run() {

											int hour = TimeSync.getInstance(
													context).getLocalHour();

											// The hour range may wrap past midnight
											if (end >= start) {
												if (hour >= start && hour <= end) {
													LockScreenOverlay.show(
															context, action);
												}
											} else {
												if ((hour >= start && hour <= 24)
														|| (hour >= 0 && hour <= end)) {
													LockScreenOverlay.show(
															context, action);
												}
											}

										}
									};
									handler.postDelayed(r, 0);
								}
							}
						}
					}

				}
			}

			else if (Intent.ACTION_SCREEN_OFF.equals(action)) {

				// Screen-off only records the flag; it shows nothing.
				screenOn = false;

			}
			else if (action.equals("com.samsung.cover.OPEN")) {

				// A missing extra defaults to false, so it counts as closed and sends the finish
				// broadcast.
				coverOpen = intent.getBooleanExtra("coverOpen", false);

				if (!coverOpen) {
					service.sendBroadcast(new Intent(
							"com.deep.clean.lite.action_finish_quick_charging"));
				}

			}

			else if (action.equals("com.samsung.ssrm.COVER_OPEN")) {
				coverOpen = intent.getBooleanExtra("coverOpen", false);

				if (!coverOpen) {
					service.sendBroadcast(new Intent(
							"com.deep.clean.lite.action_finish_quick_charging"));
				}

			}

			else if (action.equals("com.huawei.android.cover.STATE")) {
				coverOpen = intent.getBooleanExtra("coverOpen", false);

				if (!coverOpen) {
					service.sendBroadcast(new Intent(
							"com.deep.clean.lite.action_finish_quick_charging"));
				}

			} else if (action
					.equals("com.lge.android.intent.action.ACCESSORY_COVER_EVENT")) {
				// This action sends an int state; 0, which is also the default when the extra is
				// missing, counts as open.
				coverOpen = intent.getIntExtra(
						"com.lge.intent.extra.ACCESSORY_COVER_STATE", 0) == 0;

				if (!coverOpen) {
					service.sendBroadcast(new Intent(
							"com.deep.clean.lite.action_finish_quick_charging"));
				}

			}

		}
	}



}
