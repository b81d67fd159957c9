/*
 * Schedules and cancels a repeating wake-up alarm that broadcasts to ForeGroundServiceReceiver,
 * using shared-preference flags to decide whether the service counts as running. getInstance
 * lazily creates one shared helper, and destroy drops it so the next call makes a new one. Start
 * and stop both ask isServiceRunning first: start does nothing when it answers true, and stop does
 * nothing when it answers false. Both build the same broadcast PendingIntent (request code 0, same
 * receiver intent), which is what lets cancel find the alarm that start set. Exceptions are
 * logged, never thrown.
 */
package com.veldarix.mobile.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.ForeGroundServiceReceiver;
import com.veldarix.mobile.util.WSLog;

import java.util.Calendar;

public class ForeGroundServiceHelper {

	static ForeGroundServiceHelper foreGroundServiceHelper;
	String TAG = ForeGroundServiceHelper.class.getCanonicalName();

	/**
	 * Returns the same instance on every call until destroy clears the static field.
	 */
	public static ForeGroundServiceHelper getInstance()
	{
		if(foreGroundServiceHelper==null)
		{
			foreGroundServiceHelper=new ForeGroundServiceHelper();
		}
		
		return foreGroundServiceHelper;
	}
	
	public static void destroy()
	{
		foreGroundServiceHelper=null;
	}
	
	
	public void startForeGroundService(Context mCntx)
	{
		try {
		
			/**
			 * if Service is already running or stopped by user, skip the service startup
			 */

			if (isServiceRunning())
				return;

			// SetAlarm which runs every 10 Seconds
			Intent myIntent = new Intent(mCntx, ForeGroundServiceReceiver.class);

			// Get a PendingIntent that will perform a broadcast
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mCntx, 0, 
					myIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);

			// start the timer
			AlarmManager alarmManager = (AlarmManager) mCntx.getSystemService(Context.ALARM_SERVICE);
			// The first trigger is wall-clock now plus 10000 ms. RTC_WAKEUP wakes a sleeping
			// device. Setting an alarm with a matching PendingIntent replaces any alarm already
			// scheduled for it.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
					(Calendar.getInstance().getTimeInMillis()+10000), 
					10000,	// 10 Seconds
					pendingIntent);
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[startForeGroundService] Exception : "+e);
		}
	}
	
	public void stopForeGroundService(Context mCntx)
	{
		try {
		
			if(!isServiceRunning())
				return;
			// The running flag is cleared before cancelling, so later checks see the service as
			// not running.
			WSSharePreferences.getInstance().setBoolParam("key_fore_ground_service_running", false);
			
			Intent myIntent = new Intent(mCntx, ForeGroundServiceReceiver.class);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mCntx, 0, 
					myIntent, 
					PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) mCntx.getSystemService(Context.ALARM_SERVICE);
			// This matches the alarm from startForeGroundService only because the intent and
			// request code built here are the same as there.
			alarmManager.cancel(pendingIntent);
			// Drops the context the mediator kept for the running service.
			APPMediator.getInstance().setForeGroundServiceContext(null);
			
		} catch (Exception e) {
			
			WSLog.writeErrLog(TAG,"[stopForeGroundService] Exception : "+e);
		}
	}
	
	/**
	 * A true result means start should be skipped. Example with the stopped-by-user flag set: last
	 * stored count 3, current list length 5, not running gives false, so start schedules the
	 * alarm. If the list length is still 3, it returns true.
	 */
	public boolean isServiceRunning()
	{
		try {
		
			boolean isStoppedByUser = WSSharePreferences.getInstance().getBoolParam("key_fore_ground_service_stopped_by_user");
			boolean isServiceRunning = WSSharePreferences.getInstance().getBoolParam("key_fore_ground_service_running");
			if(isStoppedByUser)
			{
				int iPrevNotificationList = WSSharePreferences.getInstance().getIntParam("key_fore_ground_service_last_msg_count");
				/**
				 * Ignore the user stop option if there are new msgs and the service is not running
				 */
				if(iPrevNotificationList < PushNotifications.getInstance().fetchNotificationList().length() && !isServiceRunning)
					return false;
				else
					return isStoppedByUser;
			}
			return isServiceRunning;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[startForeGroundService] Exception : "+e);
		}
		// Reached only after an exception, so any failure reads as not running.
		return false;
	}
}
