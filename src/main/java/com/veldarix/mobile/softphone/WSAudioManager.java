/*
 * Wraps Android's AudioManager for the length of a call. init() records the current audio mode,
 * selects the earpiece when the device has telephony, registers a wired-headset plug receiver and
 * registers a cellular call-state listener; close() undoes these and restores the saved mode.
 * Routing goes through setAudioDevice(), which first stores the choice in selectedAudioDevice,
 * then drives either the API 31+ communication-device calls or the older speakerphone/SCO calls,
 * and then posts a route-change notification. selectedAudioDevice is the shared state: the headset
 * receiver, getRespectiveAudioDevice() and the speaker check all read it, so it must be set before
 * those platform calls. The initialized flag makes init() and close() take effect once per
 * pairing.
 */
package com.veldarix.mobile.softphone;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.listeners.CallStateListener;
import com.veldarix.mobile.listeners.GSMCallsListener;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class WSAudioManager {
    private static final String TAG = WSAudioManager.class.getCanonicalName();

    /**
     * App-level route names. NONE is the starting selection and is rejected by setAudioDevice().
     */
    public static enum AudioDevice {NONE, SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH}

    private AudioManager audioManager;
    private Context context;

    /**
     * Becomes true only after init() completes all its steps. close() returns early while it is
     * false, so it never unregisters a receiver that init() did not register.
     */
    private boolean initialized;
    /**
     * Mode captured by init() and written back by close(); it reads MODE_NORMAL until init() runs.
     */
    private int savedAudioMode;

    /**
     * The route most recently requested through setAudioDevice(), not a readback from the
     * platform. isSpeakerActive() is the method that reads platform state.
     */
    private AudioDevice selectedAudioDevice;

    /**
     * Rebuilt by updateAudioDeviceState() on each headset plug event; within this class it is read
     * only for that method's log line.
     */
    private final Set<AudioDevice> audioDevices;

    private BroadcastReceiver wiredHeadsetReceiver;

    private TelephonyManager telephonyManager;
    /**
     * Only one of these two listeners is created, depending on the API level;
     * deInitializeGSMListener() unregisters whichever exists.
     */
    private GSMCallsListener gsmCallsListener;
    private CallStateListener callStateListener;

    /**
     * Only stores the context and fetches the audio service; nothing is changed or registered
     * until init() runs.
     */
    public WSAudioManager(Context c) {
        initialized = false;
        savedAudioMode = AudioManager.MODE_NORMAL;
        selectedAudioDevice = AudioDevice.NONE;
        audioDevices = new HashSet<>();

        telephonyManager = null;
        gsmCallsListener = null;
        callStateListener = null;

        context = c;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    }

    public static WSAudioManager create(Context context) {
        return new WSAudioManager(context);
    }

    /**
     * Initialize with default audio settings.
     */
    public void init() {
        // If any step throws, the error is logged and initialized stays false.
        try {
            if (initialized)
                return;

            // Store current audio state so we can restore it when close() is called.
            savedAudioMode = audioManager.getMode();

            // Set default device
            if (hasEarpiece()) {
                // On devices without telephony, selectedAudioDevice stays NONE until a plug event
                // or an explicit selection changes it.
                setAudioDevice(AudioDevice.EARPIECE);
            }

            // Register receiver for broadcast intents related to wire headset
            registerForWiredHeadsetIntentBroadcast();

            // Set GSM Listener to listen GSM Calls
            setGSMListener();

            initialized = true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[init] Exception " + e);
        }
    }

    /**
     * Requests audio focus and switches to communication mode.
     */
    public void enableCommunicationMode() {
        // Returning early when already in communication mode avoids requesting focus twice. Focus
        // is requested with a null listener, which matches the null passed to abandonAudioFocus()
        // in close().
        try {
            WSLog.writeErrLog(TAG, "Current Mode " + audioManager.getMode() + "  AudioManager.MODE_IN_COMMUNICATION " + AudioManager.MODE_IN_COMMUNICATION);

            if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                return;
            }

            //Request focus
            audioManager.requestAudioFocus(null,
                    AudioManager.STREAM_VOICE_CALL,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

            // Sets Mode to VOICE CALL
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            WSLog.writeErrLog(TAG, "1111 audioManager.getMode() " + audioManager.getMode());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[enableCommunicationMode] Exception " + e);
        }
    }


    /**
     * Restores the saved audio settings and releases listeners.
     */
    public void close() {
        // The route is cleared before the saved mode is restored and focus is abandoned, and the
        // receivers are released last.
        try {

            if (!initialized) {
                WSLog.writeErrLog(TAG, "[close] Not Initialzed savedAudioMode " + savedAudioMode);
                return;
            }

            WSLog.writeErrLog(TAG, "[close] savedAudioMode " + savedAudioMode);

            // On API 31+, clearCommunicationDevice() undoes setCommunicationDevice(); older
            // releases undo the speakerphone and SCO separately.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                audioManager.clearCommunicationDevice();
            } else {
                audioManager.setSpeakerphoneOn(false);
                audioManager.stopBluetoothSco();
                audioManager.setBluetoothScoOn(false);
            }

            audioManager.setMode(savedAudioMode);
            audioManager.abandonAudioFocus(null);

            unregisterForWiredHeadsetIntentBroadcast();
            deInitializeGSMListener();

            initialized = false;
            WSLog.writeErrLog(TAG, "[close] 11111 ");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[close] Exception " + e);
        }
    }

    /**
     * Changes audio device to specified AudioDevice device
     */
    public void setAudioDevice(AudioDevice device) {
        // The selection is stored before stopBlueTooth(), setSpeakerphoneOn() or setBluetoothOn()
        // run, because on API 31+ those pick the platform device from it. NONE hits the default
        // branch, is logged and leaves the selection unchanged, yet the notification is still
        // posted. A null device throws from the switch to the caller.
        WSLog.writeErrLog(TAG, "[setAudioDevice] Selected Device " + device);
        switch (device) {
            case SPEAKER_PHONE:
                selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
                stopBlueTooth();
                setSpeakerphoneOn(true);
                break;
            case WIRED_HEADSET:
                // Wired headset and earpiece works the same way.
            case EARPIECE:
                if (device == AudioDevice.EARPIECE) {
                    selectedAudioDevice = AudioDevice.EARPIECE;
                }
                else {
                    selectedAudioDevice = AudioDevice.WIRED_HEADSET;
                }

                // Bluetooth is stopped first because on API 31+ this clears the communication
                // device; setSpeakerphoneOn() then applies the newly chosen one.
                stopBlueTooth();
                setSpeakerphoneOn(false);
                break;
            case BLUETOOTH:
                selectedAudioDevice = AudioDevice.BLUETOOTH;
                setBluetoothOn();
                break;
            default:
                WSLog.writeErrLog(TAG, "Invalid audio device selection " + device);
                break;
        }

        updateAudioRoute();
    }

    /**
     * Registers receiver for the broadcasted intent when a wired headset is
     * plugged in or unplugged. The received intent will have an extra
     * 'state' value where 0 means unplugged, and 1 means plugged.
     */
    private void registerForWiredHeadsetIntentBroadcast() {
        // The receiver reads selectedAudioDevice on each plug broadcast, so plug events re-route
        // only relative to the current selection.
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);

        /*
         * Receives notifications when a wired headset has been plugged in or
         * unplugged. The intents contain an extra parameter named "state"
         * whose value can be 0 = unplugged, 1 = plugged.
         */
        wiredHeadsetReceiver = new BroadcastReceiver() {
            private static final int STATE_UNPLUGGED = 0;
            private static final int STATE_PLUGGED = 1;

            @Override
            public void onReceive(Context context, Intent intent) {

                // A missing "state" extra is treated as unplugged.
                int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                boolean hasWiredHeadset = (state == STATE_PLUGGED);

                // Unplug events always re-route. A plug event is ignored when the wired headset is
                // already selected, for example after an explicit enableWiredHeadSet().
                switch (state) {
                    case STATE_UNPLUGGED:
                        updateAudioDeviceState(hasWiredHeadset);
                        break;
                    case STATE_PLUGGED:
                        if (selectedAudioDevice != AudioDevice.WIRED_HEADSET) {
                            updateAudioDeviceState(hasWiredHeadset);
                        }
                        break;
                    default:
                        WSLog.writeErrLog(TAG, "Invalid state");
                        break;
                }
            }
        };

        // Registered on the context given to create(); WSAudioHandler passes the application
        // context.
        context.registerReceiver(wiredHeadsetReceiver, filter);
    }

    /**
     * Unregister receiver for broadcasted ACTION_HEADSET_PLUG intent.
     */
    private void unregisterForWiredHeadsetIntentBroadcast() {
        // Must pair with a prior registration, which the initialized check in close() ensures.
        context.unregisterReceiver(wiredHeadsetReceiver);
        wiredHeadsetReceiver = null;
    }

    /**
     * Sets the speaker phone mode.
     */
    private void setSpeakerphoneOn(boolean on) {
        // On API 31+, switching on returns early only when the speaker is already the
        // communication device and is also the selection. Otherwise, for both on and off, the
        // device matching selectedAudioDevice is applied, so `on` only drives that early check. On
        // older releases a call that matches the current speakerphone state is skipped.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                AudioDeviceInfo audioDeviceInfo = null;
                if (on) {
                    audioDeviceInfo = audioManager.getCommunicationDevice();
                    if (audioDeviceInfo != null && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER && selectedAudioDevice == AudioDevice.SPEAKER_PHONE) {
                        WSLog.writeInfoLog(TAG, "[setSpeakerphoneOn] above 31 Already audio connected to Speaker -- ");
                        return;
                    }
                }


                // When nothing in the available list matches the selection, this returns the
                // current communication device, so the current route is applied again.
                audioDeviceInfo = getRespectiveAudioDevice();
                audioManager.setCommunicationDevice(audioDeviceInfo);
            } else {

                if (audioManager.isSpeakerphoneOn() == on) {
                    WSLog.writeInfoLog(TAG, "[setSpeakerphoneOn] above 31 Already audio connected to Speaker -- ");
                    return;
                }

                audioManager.setSpeakerphoneOn(on);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setSpeakerphoneOn] Exception : " + e);
        }
    }

    /**
     * Sets the Bluetooth mode.
     */
    private void setBluetoothOn() {
        // On API 31+, any of the four Bluetooth types already set as communication device counts
        // as connected, and the method returns without changing anything.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                AudioDeviceInfo audioDeviceInfo = null;

                audioDeviceInfo = audioManager.getCommunicationDevice();
                if (audioDeviceInfo != null && (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET
                        || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER)) {
                    WSLog.writeInfoLog(TAG, "[setBluetoothOn] above 31 Already audio connected to Bluetooth -- ");
                    return;
                }

                audioDeviceInfo = getRespectiveAudioDevice();
                // If no device is found, getType() on null throws here; the error is caught below
                // and no device is set.
                WSLog.writeInfoLog(TAG, "[setBluetoothOn] device type: " + audioDeviceInfo.getType());

                audioManager.setCommunicationDevice(audioDeviceInfo);

            } else {

                if (audioManager.isBluetoothScoOn()) {
                    WSLog.writeInfoLog(TAG, "[setBluetoothOn] below 31 ----- Already audio connected to Bluetooth -- ");
                    return;
                }

                // SCO is started before it is turned on for the call audio.
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setBluetoothOn] Exception : " + e);
        }
    }


    /**
     * Does nothing unless BluetoothHandler reports Bluetooth available, so a selection change
     * without Bluetooth leaves the communication device as it is.
     */
    public void stopBlueTooth() {
        if(!isBlueToothConnected())
        {
            return;
        }

        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            audioManager.clearCommunicationDevice();
        } else {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }

    /**
     * Returns the telephony feature flag rather than scanning outputs, so any device with
     * telephony counts as having an earpiece.
     */
    public boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    /**
     * Checks if a wired headset is connected.
     */
    public boolean hasWiredHeadset() {
        // Returns true on the first output of type wired headphones, wired headset or USB headset.
        // A USB headset therefore also counts as wired.
        if (audioManager != null) {
            for (AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET || device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
                    return true;
                }

            }
        }

        return false;
    }

    // Gets whether speaker mode is on or off.
    public boolean isSpeakerActive() {
        return audioManager.isSpeakerphoneOn();
    }

    public AudioDevice getActiveAudioDevice() {
        return selectedAudioDevice;
    }

    // Checks Bluetooth is Connected
    public boolean isBlueToothConnected() {
        // Passes this manager's AudioManager to the shared BluetoothHandler for the check.
        return BluetoothHandler.getInstance().isBluetoothAvailable(audioManager);
    }

    public int getSavedAudioMode() {
        return savedAudioMode;
    }


    /**
     * Called each time a new audio device has been added or removed.
     */
    private void updateAudioDeviceState(boolean wiredHeadsetState) {
        // Example: a plug while BLUETOOTH is selected re-applies BLUETOOTH, and any other
        // selection becomes WIRED_HEADSET. An unplug with WIRED_HEADSET selected goes to EARPIECE
        // when telephony exists, else to SPEAKER_PHONE. Any other selection is re-applied. Because
        // setAudioDevice() also notifies, each event posts two route-change notifications.
        audioDevices.clear();

        if (wiredHeadsetState) {
            audioDevices.add(AudioDevice.WIRED_HEADSET);
            setAudioDevice(getActiveAudioDevice() == AudioDevice.BLUETOOTH ? getActiveAudioDevice() : AudioDevice.WIRED_HEADSET);
        } else {
            audioDevices.add(AudioDevice.SPEAKER_PHONE);
            AudioDevice device = getActiveAudioDevice() == AudioDevice.WIRED_HEADSET ? AudioDevice.SPEAKER_PHONE : getActiveAudioDevice();
            if (hasEarpiece()) {
                audioDevices.add(AudioDevice.EARPIECE);
                device = getActiveAudioDevice() == AudioDevice.WIRED_HEADSET ? AudioDevice.EARPIECE : getActiveAudioDevice();
            }
            setAudioDevice(device);
        }

        updateAudioRoute();

        WSLog.writeInfoLog(TAG, "[updateAudioDeviceState] audioDevices: " + audioDevices);
    }

    public void updateAudioRoute() {
        try {
            // Posts the route-change event with an empty payload; a failure is only logged, so
            // routing itself is not undone.
            WSNotification.getInstance().sendNotification("ws_notification_audio_route_change","");
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[updateAudioRoute] Exception " + e);
        }
    }

    /**
     * Set GSM Listener to listen GSM Calls
     */
    @SuppressLint("NewApi")
    public void setGSMListener() {
        // The listener is registered through the application context rather than the stored
        // context field.
        try {
            telephonyManager = (TelephonyManager) StreamsApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On API 31+, the TelephonyCallback is registered only when READ_PHONE_STATE is
                // granted, with callbacks on the main executor. Without the permission no
                // call-state listener exists.
                boolean permission = ContextCompat.checkSelfPermission(StreamsApplication.getInstance(), Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED;
                if (permission) {
                    callStateListener = new CallStateListener();
                    telephonyManager.registerTelephonyCallback(StreamsApplication.getInstance().getMainExecutor(), callStateListener);
                }
            } else {
                gsmCallsListener = new GSMCallsListener();
                telephonyManager.listen(gsmCallsListener, PhoneStateListener.LISTEN_CALL_STATE);
            }

        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[setGSMListener] Exception :: " + exception);
        }
    }


    /**
     * Reset all parameter used for GSM Call Listener
     */
    public void deInitializeGSMListener() {

        // Unregisters whichever listener was registered. Both fields are nulled anyway, so a
        // second call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (callStateListener != null) {
                telephonyManager.unregisterTelephonyCallback(callStateListener);
            }
        } else if (gsmCallsListener != null) {
            telephonyManager.listen(gsmCallsListener, PhoneStateListener.LISTEN_NONE);
        }

        callStateListener = null;
        gsmCallsListener = null;
    }

    /**
     * Used only from the API 31+ branches, because it calls communication-device methods. It
     * returns the first available device whose type matches selectedAudioDevice and otherwise
     * returns the current communication device; NONE matches nothing. For example, with
     * WIRED_HEADSET selected and the list [earpiece, speaker, USB headset], the USB headset is
     * returned.
     */
    public AudioDeviceInfo getRespectiveAudioDevice() {
        AudioDeviceInfo respAudioDevice = audioManager.getCommunicationDevice();
        try {
            List<AudioDeviceInfo> audioDeviceInfoList = audioManager.getAvailableCommunicationDevices();
            for (AudioDeviceInfo audioDeviceInfo : audioDeviceInfoList) {
                // Speaker
                if (selectedAudioDevice == AudioDevice.SPEAKER_PHONE && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_SPEAKER) {
                    respAudioDevice = audioDeviceInfo;
                    break;
                }   //Ear piece
                else if (selectedAudioDevice == AudioDevice.EARPIECE && audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BUILTIN_EARPIECE) {
                    respAudioDevice = audioDeviceInfo;
                    break;
                } //Wired headset
                else if (selectedAudioDevice == AudioDevice.WIRED_HEADSET &&
                        (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)) {
                    respAudioDevice = audioDeviceInfo;
                    break;
                }
                // Bluetooth
                else if (selectedAudioDevice == AudioDevice.BLUETOOTH &&
                        (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER)) {
                    respAudioDevice = audioDeviceInfo;
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[getRespectiveAudioDevice] Exception " + e);
        }

        return respAudioDevice;
    }

}
