/*
 * Broadcast receiver that reads a "referrer" extra and, when it contains the ConnectMe marker,
 * opens ConnectMeViewer with the remaining text passed as the "tinyurl" extra.
 */
package com.veldarix.mobile.listeners;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.veldarix.mobile.uiactivity.deeplinking.ConnectMeViewer;
import com.veldarix.mobile.util.WSLog;

/**
 * Opens the ConnectMe viewer for a ConnectMe id carried in the received referrer
 *
 */
public class DeepLinkingListener extends BroadcastReceiver {

    String TAG = DeepLinkingListener.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {

        try
        {
            String rawReferrerString = intent.getStringExtra("referrer");
            WSLog.writeInfoLog(TAG, "[onReceive] rawReferrerString : "+rawReferrerString);
            // A missing extra or a referrer without the marker ends the broadcast with no activity
            // started.
            if (rawReferrerString != null) {
                if(rawReferrerString.indexOf("connectmeid_") == -1){
                    return;
                }
                // replace strips every occurrence of the marker, wherever it appears:
                // "connectmeid_abc" becomes "abc".
                String strConnectMeId = rawReferrerString.replace("connectmeid_", "");
                WSLog.writeInfoLog(TAG, "[onReceive] strConnectMeId "+ strConnectMeId);
                Intent connectMeintent = new Intent(context, ConnectMeViewer.class);
                // NEW_TASK is needed because a receiver's Context is not an Activity; setFlags
                // overwrites any earlier flags, so the extra flag is added afterwards with
                // addFlags.
                connectMeintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                connectMeintent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                connectMeintent.putExtra("tinyurl", strConnectMeId);
                context.startActivity(connectMeintent);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [onReceive] : "+ e);
        }
    }
}
