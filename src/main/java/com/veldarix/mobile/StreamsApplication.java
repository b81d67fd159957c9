/*
 * Sets up process-wide state when the Android process starts. It installs the Google emoji set,
 * opens a private shared-preferences store, runs security and theme setup, starts the screen-state
 * service once, and registers network and Bluetooth broadcast receivers. Other code reaches this
 * object and the preferences only through the static getters, which return null until onCreate has
 * assigned them. Every step of onCreate sits in one try block, so a failure in any step skips all
 * later steps and is only logged. notifyStateToAll passes a single availability flag to every
 * registered NetworkStateChangeListener.
 */
package com.veldarix.mobile;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.helper.NetworkIdentifier;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.listeners.NetworkStateChangeListener;
import com.veldarix.mobile.security.SecurityAndPrivacyHandler;
import com.veldarix.mobile.service.ScreenStateService;
import com.veldarix.mobile.util.WSLog;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.google.GoogleEmojiProvider;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamsApplication extends Application {

    private static final String TAG = StreamsApplication.class.getCanonicalName();
    /**
     * The pool has exactly one thread, so submitted tasks run one at a time in the order they were
     * submitted.
     */
    public ExecutorService executorService = Executors.newFixedThreadPool(1);
    private NetworkIdentifier networkListener;
    /**
     * Assigned in onCreate and never cleared. The synchronized getters only read these fields, so
     * they return null if called before onCreate runs.
     */
    private static StreamsApplication mInstance;
    private static SharedPreferences sharedPreferences;

    private boolean isHomeScreenReCreate = false;
    public boolean isBioMetricDialogShow = false;
    public boolean isNeedDelayToShowLockForPushEvent = false;

    private final ArrayList<NetworkStateChangeListener> listeners = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            WSLog.writeInfoLog(TAG, "[onCreate] ---- ");
            EmojiManager.install(new GoogleEmojiProvider());

            // Starts true for each new process instead of the field default of false.
            isBioMetricDialogShow = true;

            // The emoji install runs before this assignment, so an exception there leaves
            // mInstance and sharedPreferences null for the life of the process.
            mInstance= this;
            // With MODE_PRIVATE, only this app's user id can access the preferences file.
            sharedPreferences = getSharedPreferences("APP_GENERAL_SHARE_PREF", MODE_PRIVATE);
            SecurityAndPrivacyHandler.getInstance().checkEnrolledSecurityLockAndUpdate(this);
            UtilStreamHandler.getInstance().setUpTheme();

            startScreenStateService();
            registerNetworkReceiver();
            BluetoothHandler.getInstance().registerBluetoothConnectionReceiver();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: " + e);
        }
    }
    public synchronized static StreamsApplication getInstance(){
        return mInstance;
    }
    public synchronized static SharedPreferences getSessionData(){
        return sharedPreferences;
    }


    private void registerNetworkReceiver() {
        try{
            WSLog.writeInfoLog(TAG, "[registerNetworkReceiver] ---- ");
            // The receiver is created once and then reused, so a repeat call registers the same
            // object again rather than a second one.
            if (networkListener == null)
                networkListener = new NetworkIdentifier();
            networkListener.setCurrentNetWork();
            // The receiver gets the platform's CONNECTIVITY_ACTION broadcast each time
            // connectivity changes.
            registerReceiver(networkListener, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[registerNetworkReceiver] Exception :: " + e);
        }
    }
    public void unregisterNetworkReceiver(){
        // Call this only after registerNetworkReceiver has registered the receiver. Android throws
        // IllegalArgumentException for a receiver that is not registered.
        unregisterReceiver(networkListener);
    }

    private void startScreenStateService(){
        try {
            WSLog.writeInfoLog(TAG, "[startScreenStateService] ---- ");
            ActivityManager manager = (ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE);
            if(manager == null){
                WSLog.writeInfoLog(TAG, "[startScreenStateService] activityManager is NULL :: ");
                return;
            }

            // Start the service only if it is not already running
            for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if(service.service.getClassName().equals(ScreenStateService.class.getCanonicalName())) {
                    WSLog.writeInfoLog(TAG, "[startScreenStateService] service is Already started :: ");
                    return;
                }
            }

            // Calling startService on a running service delivers another start command to it, and
            // the loop above exists to prevent that.
            startService(new Intent(this, ScreenStateService.class));

        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[startScreenStateService] Exception :: " + e);
        }
    }

    /*_______ Network State Change Listener _________*/
    public void addNetworkListener(NetworkStateChangeListener listener){
        // Duplicates and null are accepted. A listener added twice is notified twice, and
        // removeNetworkListener drops only its first equal entry.
        listeners.add(listener);
    }
    public void removeNetworkListener(NetworkStateChangeListener listener){
        listeners.remove(listener);
    }
    public void notifyStateToAll(boolean available){
        // The for-each iterates the live list, so a listener must not add or remove listeners
        // inside its callback. Doing so causes ConcurrentModificationException.
        for(NetworkStateChangeListener listener : listeners) {
            notifyState(listener, available);
        }
    }
    private void notifyState(NetworkStateChangeListener listener, boolean available) {
        // Null entries that were added to the list are skipped here.
        if(listener == null)
            return;
        if(available)
            listener.networkAvailable();
        else
            listener.networkUnAvailable();
    }
    /*_______ END: Network State Change Listener _________*/


    public boolean isHomeScreenReCreate() {
        return isHomeScreenReCreate;
    }

    public void setHomeScreenReCreate(boolean homeScreenReCreate) {
        isHomeScreenReCreate = homeScreenReCreate;
    }
}
