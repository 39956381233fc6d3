/*
 * A sticky background service that watches the screen while the lock is on. onCreate registers a
 * ScreenStateReceiver for screen on and off and the restart action, but only when a Pattern is
 * saved and check_box is set. The service counts screen-offs through the ScreenOffListener
 * callback. It exposes itself through a static instance. It starts itself again from onDestroy
 * while the lock is enabled. When its task is removed, it schedules the restart broadcast one
 * second later, and ScreenStateReceiver turns that broadcast into a new start.
 */
package com.talrono.lock.screen;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public class LockScreenService extends Service implements ScreenStateReceiver.ScreenOffListener {
	private ScreenStateReceiver screenReceiver;
	/**
	 * Set in onCreate.
	 */
	private static LockScreenService instance = null;
	private SharedPreferences prefs = null;
	private Intent restartIntent = null;
	int openCount = 0;

	private com.talrono.lockscreencore.AdManager lockCore = null;

	public static LockScreenService getInstance() {
		return instance;
	}

	private void resetState() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();


		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
		// Starts at 1 when nothing has been saved yet.
		openCount = prefs.getInt("numberOpenLock", 1);
		instance = this;
		if (TextUtils.isEmpty(prefs.getString("Pattern", ""))) {
			
		}else {
			if (prefs.getBoolean("check_box", false)){
				final IntentFilter intentFlt = new IntentFilter(Intent.ACTION_SCREEN_ON);
				intentFlt.addAction(Intent.ACTION_SCREEN_OFF);
				// The restart action is also registered here, so a restart broadcast reaching this
				// receiver starts the service again when enabled.
				intentFlt.addAction("com.aes.lovelockscreen.lock.screen.action.RESTART_SERVICE");
				screenReceiver = new ScreenStateReceiver(this);
				registerReceiver(screenReceiver, intentFlt);
			}
			
		}
		

	}

	@Override
	public void onDestroy() {
		// The receiver is only registered when a pattern is set and the lock is enabled.
		if (screenReceiver != null)
			unregisterReceiver(screenReceiver);
		// Starting the service again while check_box is set keeps the lock running after the
		// service is destroyed.
		if (prefs.getBoolean("check_box", false))
			startService(new Intent(this, LockScreenService.class));

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; onCreate then
		// decides again whether to register the receiver.
		return START_STICKY;
	}

	@Override
	public void onScreenOff() {
		Log.d("tag", "onScreenOff");

		// The count is kept in memory only; nothing here writes it back to the preferences.
		openCount++;
		resetState();

	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		AlarmManager alarmService = (AlarmManager) getSystemService(ALARM_SERVICE);
		// The alarm targets the receiver class directly, so it reaches the manifest-declared
		// no-argument instance, which has no listener.
		Intent restartServiceIntent = new Intent(getApplicationContext(),
				ScreenStateReceiver.class);
		restartServiceIntent
				.setAction("com.aes.lovelockscreen.lock.screen.action.RESTART_SERVICE");
		PendingIntent restartServicePendingIntent = PendingIntent
				.getBroadcast(getApplicationContext(), 9,
						restartServiceIntent, 0);
		// ELAPSED_REALTIME does not wake the device, so the broadcast can arrive later than one
		// second if the device is asleep.
		alarmService.set(AlarmManager.ELAPSED_REALTIME,
				SystemClock.elapsedRealtime() + 1000,
				restartServicePendingIntent);
		super.onTaskRemoved(rootIntent);
	}
}
