package com.veldarix.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.veldarix.mobile.util.WSLog;

/**
 * Keeps a ScreenStateReceiver registered for the screen on/off broadcasts, which reach only
 * receivers registered at run time. The receiver starts this service again on every broadcast
 * with the "screen_state" extra (true when the screen went off).
 */
public class ScreenStateService extends Service {

	String TAG = ScreenStateService.class.getCanonicalName();

	private ScreenStateReceiver screenStateReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			WSLog.writeInfoLog(TAG, "----------onCreate---------------");
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			screenStateReceiver = new ScreenStateReceiver();
			registerReceiver(screenStateReceiver, filter);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			if (intent != null && intent.hasExtra("screen_state")) {
				WSLog.writeInfoLog(TAG, "[onStartCommand] screen off : " + intent.getBooleanExtra("screen_state", false));
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onStartCommand] Exception : " + e);
		}
		// Restarted by the system after being killed, so the receiver is registered again.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			if (screenStateReceiver != null) {
				unregisterReceiver(screenStateReceiver);
				screenStateReceiver = null;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
		}
		super.onDestroy();
		WSLog.writeInfoLog(TAG, "----------onDestroy---------------");
	}
}
