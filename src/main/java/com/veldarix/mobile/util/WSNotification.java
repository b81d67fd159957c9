/*
 * Wraps the in-process LocalBroadcastManager as a shared publish-subscribe channel keyed by a name
 * string. Receivers register under a name, which becomes the IntentFilter action. Each
 * sendNotification overload broadcasts an Intent whose action is that name, carrying the message
 * under "MESSAGE", the name again under "METHOD" and, in two overloads, arguments under
 * "ARGUMENTS". All work goes through the application context captured at construction, and
 * failures are logged rather than thrown.
 */
package com.veldarix.mobile.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldarix.mobile.StreamsApplication;

import java.util.ArrayList;

public class WSNotification {
    private final Context homeContext;
    private final String TAG = WSNotification.class.getCanonicalName();
    /**
     * Created lazily by getInstance on first use and reused after that.
     */
    private static WSNotification instance;

    public Context getHomeContext() {
        return homeContext;
    }

    // -- The home context is always the application; nothing to set
    public void setHomeContext(Context homeContext) {

    }

    public static WSNotification getInstance() {
        if (instance == null) {
            instance = new WSNotification();
        }
        return instance;
    }

    /**
     * Captures the application instance; if it is null, every register, unregister and send call
     * does nothing.
     */
    public WSNotification() {
        homeContext = StreamsApplication.getInstance();
    }

    // ***************************************************************************
    // ***************************************************************************
    // ***************************************************************************
    // NOTIFICATIONS
    // ***************************************************************************
    // ***************************************************************************
    // ***************************************************************************

    /* To register for notification */
    public void registerNotification(BroadcastReceiver receiver, String strName) {
        try {
            if (homeContext != null) {
                // Registration passes the application instance directly, while the null check is
                // made on the captured homeContext.
                LocalBroadcastManager.getInstance(StreamsApplication.getInstance()).registerReceiver(receiver, new IntentFilter(strName));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotification] Exception " + e);
        }
    }

    /**
     * Removes every filter the receiver was registered with, so it stops getting broadcasts for
     * all names, not just one.
     */
    public void unRegisterNotification(BroadcastReceiver receiver) {
        try {
            if (homeContext != null) {
                LocalBroadcastManager.getInstance(homeContext).unregisterReceiver(receiver);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotification] Exception " + e);
        }
    }

    public void sendNotification(String strName, String strMessage) {
        try {
            // With WSLog's default DEBUG_LEVEL of 3 this trace is skipped; it logs only when the
            // level is above 10.
            if (WSLog.DEBUG_LEVEL > 10)
                WSLog.writeInfoLog(TAG, "in sendNotification :: strName " + strName + " :: homeContext :: " + homeContext);

            if (homeContext != null) {
                Intent intent = new Intent(strName);
                intent.putExtra("MESSAGE", strMessage);
                intent.putExtra("METHOD", strName);
                // Only receivers registered in this process for exactly this action name get the
                // Intent.
                LocalBroadcastManager.getInstance(homeContext).sendBroadcast(intent);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendNotification] Exception " + e);
        }
    }

    public void sendNotification(String strName, String strMessage, String[] arguments) {
        try {
            if (WSLog.DEBUG_LEVEL > 10)
                WSLog.writeInfoLog(TAG, "in 1 sendNotification :: strName " + strName + " :: homeContext :: " + homeContext);

            if (homeContext != null) {
                Intent intent = new Intent(strName);
                intent.putExtra("MESSAGE", strMessage);
                intent.putExtra("METHOD", strName);
                // The array is stored as a String array extra, so receivers read it back with the
                // String array getter under the same key.
                intent.putExtra("ARGUMENTS", arguments);
                LocalBroadcastManager.getInstance(homeContext).sendBroadcast(intent);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendNotification] Exception " + e);
        }
    }

    public void sendNotification(String strName, String strMessage, ArrayList arguments) {
        try {
            if (WSLog.DEBUG_LEVEL > 10)
                WSLog.writeInfoLog(TAG, "in 2 sendNotification :: strName " + strName + " :: homeContext :: " + homeContext);


            if (homeContext != null) {
                Intent intent = new Intent(strName);
                intent.putExtra("MESSAGE", strMessage);
                intent.putExtra("METHOD", strName);
                // The raw list is stored as a parcelable list extra, so receivers read it with the
                // parcelable list getter under the same key.
                intent.putParcelableArrayListExtra("ARGUMENTS", arguments);
                LocalBroadcastManager.getInstance(homeContext).sendBroadcast(intent);
            }


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendNotification] Exception " + e);
        }
    }

}
