/*
 * Broadcast receiver that reacts to connectivity changes. When a Wi-Fi or mobile connection is
 * present, it checks for dynamic updates and reconnects the main web socket. It then restores the
 * softphone, either through its own socket or through the Pjsip call-status callback, and tells
 * the application it is online. When no network is active, it reports the loss to the Pjsip path
 * and notifies the application that it is offline. Network type is read through
 * getCurrentNetWork(), which returns 1 for Wi-Fi, 2 for mobile data and -1 otherwise.
 */
package com.veldarix.mobile.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.dynamicupdates.DynamicUpdateHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;

public class NetworkIdentifier extends BroadcastReceiver {
	String TAG = NetworkIdentifier.class.getCanonicalName();
	/**
	 * Last network type recorded on reconnect or by setCurrentNetWork(); -1 until then.
	 */
	private int current_net_work = -1;

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			// Broadcasts arriving before APPMediator holds an application context are ignored
			// entirely.
			if (APPMediator.getInstance().getApplicationContext() != null) {
				/**
				 * InternetConnection is available, now check for Network switching and call reconnect web socket 
				 * and call switch code also 
				 */
				if(info != null){
					WSLog.writeErrLog(TAG, "Internet Connection is available ==================");
					int new_net_work = getCurrentNetWork();
					// An active network that is not connected, or is neither Wi-Fi nor mobile,
					// stops here, before any reconnect or online notice.
					if(new_net_work == -1)
						return;

					/* Check for Dynamic Update */
					DynamicUpdateHandler.getInstance().checkForDynamicUpadate();

					// The main web socket is reconnected before the softphone steps below.
					if(!WSWebSocket.getInstance().isWebSocketClient()) {
						WSWebSocket.getInstance().connect();
					}

					current_net_work = new_net_work;

					// Without Pjsip the softphone needs its own socket reconnected before
					// rejoining; with Pjsip only the call status is updated.
					if(!SoftPhoneHandler.getInstance().isPjsipEnabled()) {
						if(!SoftPhoneSocket.getSoftPhoneSocketInstance().isSoftPhoneSocketConnected()) {
							SoftPhoneSocket.getSoftPhoneSocketInstance().connectSoftPhoneWebSocket();
						}
						SoftPhoneHandler.getInstance().reJoinOnNetworkSwitch();
					}else {
						SoftPhoneHandler.getInstance().updateCallStatusOnNetworkCallBack(true);
					}

					StreamsApplication.getInstance().notifyStateToAll(true);
				} else {
					WSLog.writeErrLog(TAG, "No Internet Connection  ==================");

					if(SoftPhoneHandler.getInstance().isPjsipEnabled()) {
						//This code for Pjsip
						SoftPhoneHandler.getInstance().updateCallStatusOnNetworkCallBack(false);
					}
					StreamsApplication.getInstance().notifyStateToAll(false);
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in NetworkIdentifier onreceive  -- : "+e);
		}
	}

	// 1 for Wi-Fi, 2 for mobile data, -1 otherwise
	public int getCurrentNetWork() {
		try {
			Context mContext = StreamsApplication.getInstance().getApplicationContext();
			if(mContext == null) {
				// Falls back to a non-main activity context; with neither available the result is
				// -1.
				mContext = APPMediator.getInstance().getNonMainActivityContext();
				if(mContext == null)
					return -1;
			}
			ConnectivityManager connectivityManager =(ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivityManager.getActiveNetworkInfo();

			// Only a connected network counts; an active but still-connecting one returns -1.
			if (info != null && info.isConnected()) {
				if (info.getType() == ConnectivityManager.TYPE_WIFI) 
					return 1;
				else if (info.getType() == ConnectivityManager.TYPE_MOBILE)
					return 2;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNetworkClass] Exception "+e);
		}
		return -1;
	}

	public void setCurrentNetWork() {
		this.current_net_work = this.getCurrentNetWork();
	}
}
