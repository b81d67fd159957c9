/*
 * Reports whether the phone's own telephony is in a call and reacts when a native call is flagged.
 * isOnNativeCall asks TelephonyManager for the call state, using the application context or else
 * the GCM context. On Android 12 and later it counts a call only if READ_PHONE_STATE is granted.
 * setNativeCallStatus stores a flag for getNativeCallStatus, and setting it true alerts
 * SoftPhoneHandler when that handler has active calls.
 */
package com.veldarix.mobile.streamhelper;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;

public class NativeCallHandler {
	private static String TAG = "com.veldarix.mobile.streamhelper.NativeCallHandler";
	private static NativeCallHandler instance;
	/**
	 * Set only through setNativeCallStatus; it is not derived from TelephonyManager.
	 */
	private boolean bNativeCallStatus = false;
	
	public static NativeCallHandler getInstance() {
			if(instance == null) {
				instance = new NativeCallHandler();
			}
			return instance;
	}
	
	public static void Destory() {
		instance = null;
	}
	
	/**
	 * True only for OFFHOOK or RINGING; false for IDLE, when neither context exists, without the
	 * permission on S and later, or on any exception.
	 */
	public boolean isOnNativeCall()
	{
		boolean oncall = false;
		try {
			
				Context context = APPMediator.getInstance().getApplicationContext();
				if(context == null)
				{
					context = APPMediator.getInstance().getGcmContex();
					if(context == null)
						return false;
				}
			TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
			WSLog.writeErrLog(TAG, "[isOnNativeCall] Native Call Statsus " + telephonyManager.getCallState());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			{
				if (ActivityCompat.checkSelfPermission(StreamsApplication.getInstance(),
						Manifest.permission.READ_PHONE_STATE) ==
						PackageManager.PERMISSION_GRANTED){
					if(telephonyManager.getCallStateForSubscription() == TelephonyManager.CALL_STATE_OFFHOOK
							|| telephonyManager.getCallStateForSubscription() ==TelephonyManager.CALL_STATE_RINGING)
					{
						oncall = true;
					}
				}
			}
			else
			{
				if(telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK
						|| telephonyManager.getCallState() ==TelephonyManager.CALL_STATE_RINGING)
				{
					oncall = true;
				}
			}
			return oncall;
		}catch(Exception ex) {
			WSLog.writeErrLog(TAG, "isOnNativeCall Exception : "+ex);
		}
		return false;
	}

	public void setNativeCallStatus(boolean status)
	{
		try
		{
			bNativeCallStatus = status;
			// Passing false only records the flag; no handler is told that the native call ended.
			if(bNativeCallStatus == false)
				return;
			// The softphone is told only if at least one of its calls is active.
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size()>0)
			{
				SoftPhoneHandler.getInstance().onNativeCall();
			}
			if(ConnectMeHandler.getInstance().getRoomList().size()>0)
			{

			}
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"[setNativeCallStatus] Exception "+e);
		}
	}

	public boolean getNativeCallStatus()
	{
		return bNativeCallStatus;
	}
}
