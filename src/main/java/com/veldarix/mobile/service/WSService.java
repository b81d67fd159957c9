/*
 * An Android service that does no work of its own and only writes an info log line through WSLog,
 * tagged with its canonical class name, at each lifecycle callback.
 */
package com.veldarix.mobile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veldarix.mobile.util.WSLog;

/**
 * @filename : WSService.java
 * @description : This service class logs its lifecycle events
 */
public class WSService extends Service {
	String TAG = WSService.class.getCanonicalName();
	public WSService() {

	}

	@Override
	public void onCreate() {
		super.onCreate();
		WSLog.writeInfoLog(TAG, "----------onCreate---------------");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		WSLog.writeInfoLog(TAG, "----------onStart---------------");
	}

	public IBinder onBind(Intent intent) {
		WSLog.writeInfoLog(TAG, "----------onBind---------------");
		// Returning null means a client that binds gets no IBinder to call into.
		return null;
	}
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
		WSLog.writeInfoLog(TAG, "----------onRebind---------------");
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		WSLog.writeInfoLog(TAG, "----------onUnbind---------------");
		// The base implementation returns false, so onRebind is not called when clients bind
		// again.
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		WSLog.writeInfoLog(TAG, "----------onDestroy---------------");
	}
}
