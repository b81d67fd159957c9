/*
 * Follows the Bluetooth headset profile proxy and moves call audio as headsets connect and
 * disconnect. A lazily created singleton holds the adapter, the headset proxy and two broadcast
 * receivers. The first receiver listens for link and adapter events. A link-up requests the proxy.
 * A link-down or adapter-off moves audio from Bluetooth to the earpiece, closes the proxy and
 * requests it again after one second. The second receiver listens for headset audio-state
 * broadcasts and hands them to SoftPhoneHandler after half a second.
 */
package com.veldarix.mobile.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.Objects;

public class BluetoothHandler {
	private static final String TAG = BluetoothHandler.class.getCanonicalName();
	/**
	 * Created on the first getInstance call; the static receivers reach this object through
	 * getInstance.
	 */
	private static BluetoothHandler bluetoothHandler;

	private BluetoothAdapter bluetoothAdapter = null;
	private BluetoothAudioConnectionReceiver bluetoothAudioConnectionReceiver = null;
	private BluetoothConnectionReceiver bluetoothConnectionReceiver;
	private BluetoothHeadset bluetoothHeadset = null;
	/**
	 * Set true on a link-down or adapter-off event and false on a link-up event, so
	 * requestHeadsetProxyProfile asks for a new proxy even while an old one is still held.
	 */
	public static boolean isBluetoothDisconnectedEventRcv;

	public static BluetoothHandler getInstance() {
		if (bluetoothHandler == null) {
			bluetoothHandler = new BluetoothHandler();
		}
		return bluetoothHandler;
	}

	public BluetoothHandler() {
		// Null on devices without Bluetooth, which is why each method checks it before use.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	public BluetoothHeadset getBluetoothHeadset() {
		return bluetoothHeadset;
	}

	private AudioManager getAudioManager() {
		return (AudioManager) StreamsApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);
	}

	public void initBluetoothListener() {
		requestHeadsetProxyProfile();
	}

	/**
	 * Ends early when the adapter is missing or turned off, so nothing is requested until a later
	 * link-up event calls this again.
	 */
	private void requestHeadsetProxyProfile() {
		try {
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
				return;
			}
			// Only the object is created here; it is registered in onServiceConnected once a
			// headset proxy exists.
			if (bluetoothAudioConnectionReceiver == null) {
				bluetoothAudioConnectionReceiver = new BluetoothAudioConnectionReceiver();
			}
			WSLog.writeInfoLog(TAG, "[requestHeadsetProxyProfile] bluetoothHeadset: " + bluetoothHeadset
					+ ", isBluetoothDisconnectedEventRcv: " + isBluetoothDisconnectedEventRcv);
			// Example: with a proxy held and the flag false, the method returns. After a
			// disconnect the flag is true, so the request goes ahead.
			if (bluetoothHeadset != null && !isBluetoothDisconnectedEventRcv) {
				WSLog.writeInfoLog(TAG, "[requestHeadsetProxyProfile] Headset already connected no need to connect again");
				return;
			}
			// The proxy is delivered asynchronously through the listener below, not returned by
			// this call.
			bluetoothAdapter.getProfileProxy(
					StreamsApplication.getInstance(),
					new BluetoothProfile.ServiceListener() {
						@Override
						public void onServiceConnected(int profile, BluetoothProfile proxy) {
							WSLog.writeInfoLog(TAG, "[onServiceConnected] profile : " + profile);
							if (profile == BluetoothProfile.HEADSET) {
								// Stores the proxy and starts listening for audio-state changes.
								// If Bluetooth was already the chosen route, it is enabled again
								// now that a proxy is available.
								bluetoothHeadset = (BluetoothHeadset) proxy;
								registerReceiver();
								if (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {
									WSLog.writeInfoLog(TAG, "[onServiceDisconnected] bluetooth selected: ");
									WSAudioHandler.getInstance().enableBluetooth();
								}
							}
						}

						@Override
						public void onServiceDisconnected(int profile) {
							WSLog.writeInfoLog(TAG, "[onServiceDisconnected] profile: " + profile);
							if (profile == BluetoothProfile.HEADSET) {
								// On losing the service, the proxy is dropped and the audio
								// receiver removed. An active Bluetooth route falls back to the
								// earpiece.
								bluetoothHeadset = null;
								unRegisterReceiver();
								if (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {
									WSLog.writeInfoLog(TAG, "[onServiceDisconnected] bluetooth selected: ");
									WSAudioHandler.getInstance().enableEarPiece();
								}
							}
						}
					}, BluetoothProfile.HEADSET);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[requestHeadsetProxyProfile] Exception : " + e);
		}
	}

	/**
	 * On Android 12+ with BLUETOOTH_CONNECT granted, all three must hold: SCO is available off
	 * call, a proxy is held, and a communication device has a Bluetooth SCO, A2DP, BLE headset or
	 * BLE speaker type. Otherwise the result comes from the headset profile's connection state.
	 * Any exception is logged and gives false.
	 */
	public boolean isBluetoothAvailable(AudioManager audioManager) {
		boolean isBluetoothAvailable = false;
		try {
			if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
				return false;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(StreamsApplication.getInstance(), android.Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
				// Despite its name, this records whether any listed communication device has one
				// of the Bluetooth types below.
				boolean isBluetoothScoAvailableOffCall = false;
				for (AudioDeviceInfo device : audioManager.getAvailableCommunicationDevices()) {
					if (device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || device.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || device.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || device.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER) {
						isBluetoothScoAvailableOffCall = true;
						break;
					}
				}

				if (getAudioManager().isBluetoothScoAvailableOffCall() && bluetoothHeadset != null && isBluetoothScoAvailableOffCall) {
					isBluetoothAvailable = true;
				}
			} else {
				if (bluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED) {
					isBluetoothAvailable = true;
				}
			}

			WSLog.writeInfoLog(TAG, "[isBluetoothAvailable] isBluetoothAvailable: " + isBluetoothAvailable);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isBluetoothAvailable] Exception : " + e);
		}

		return isBluetoothAvailable;
	}

	/**
	 * The finally block clears the proxy even if closing throws, so a later
	 * requestHeadsetProxyProfile is not cut short by its already-connected check.
	 */
	public void closeBluetoothProfile() {
		try {
			if (bluetoothHeadset != null && bluetoothAdapter != null) {
				bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
			}
			unRegisterReceiver();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[closeBluetoothProfile] Exception : " + e);
		} finally {
			bluetoothHeadset = null;
		}
	}

	public void registerReceiver() {
		try {
			if (bluetoothAudioConnectionReceiver == null) {
				bluetoothAudioConnectionReceiver = new BluetoothAudioConnectionReceiver();
			}
			IntentFilter intentFilter = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
			// Highest priority, so this receiver is placed ahead of lower-priority receivers for
			// this broadcast.
			intentFilter.setPriority(Integer.MAX_VALUE);
			StreamsApplication.getInstance().registerReceiver(bluetoothAudioConnectionReceiver, intentFilter);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[registerReceiver] Exception : " + e);
		}
	}

	public void unRegisterReceiver() {
		try {
			if (bluetoothAudioConnectionReceiver != null) {
				StreamsApplication.getInstance().unregisterReceiver(bluetoothAudioConnectionReceiver);
				// Clearing the field prevents a second unregister of the same object and lets
				// registerReceiver create a new one.
				bluetoothAudioConnectionReceiver = null;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unRegisterReceiver] Exception : " + e);
		}
	}

	public void registerBluetoothConnectionReceiver() {
		try {
			if(bluetoothConnectionReceiver == null) {
				bluetoothConnectionReceiver = new BluetoothConnectionReceiver();
			}
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
			intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
			intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
			StreamsApplication.getInstance().registerReceiver(bluetoothConnectionReceiver, intentFilter);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[registerBluetoothConnectionReceiver] Exception : " + e);
		}
	}

	public void unRegisterBluetoothConnectionReceiver() {
		try {
			if(bluetoothConnectionReceiver != null) {
				StreamsApplication.getInstance().unregisterReceiver(bluetoothConnectionReceiver);
				bluetoothConnectionReceiver = null;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unRegisterBluetoothConnectionReceiver] Exception : " + e);
		}
	}

	/**
	 * Reacts to ACL link changes and to the adapter being switched off, and drives the proxy's
	 * disconnect and reconnect cycle.
	 */
	public static class BluetoothConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();
				WSLog.writeInfoLog(TAG, "[BluetoothConnectionReceiver]  action: " + action);
				if(action == null) {
					return;
				}
				switch (action) {
					case BluetoothAdapter.ACTION_STATE_CHANGED:
					case BluetoothDevice.ACTION_ACL_DISCONNECTED:
						// Example: ACL_DISCONNECTED gives true. STATE_CHANGED gives true only when
						// EXTRA_STATE is STATE_OFF; STATE_TURNING_OFF, STATE_ON or a missing extra
						// (-1) gives false.
						boolean isBluetoothDisconnected = action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED);
						if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
							int bluetoothAdapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
							isBluetoothDisconnected = bluetoothAdapterState == BluetoothAdapter.STATE_OFF;
						}
						if (isBluetoothDisconnected) {
							isBluetoothDisconnectedEventRcv = true;
							WSLog.writeInfoLog(TAG, "[BluetoothConnectionReceiver] BluetoothDisConnected : ");
							if (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {
								WSAudioHandler.getInstance().enableEarPiece();
							}
							// The proxy is closed first, so the retry below always takes the full
							// request path.
							getInstance().closeBluetoothProfile();
							// The retry runs 1000 ms later on the thread that received the
							// broadcast. If the adapter is still off by then, the request returns
							// without doing anything.
							new Handler().postDelayed(() -> getInstance().requestHeadsetProxyProfile(), 1000);
						}
						break;
					case BluetoothDevice.ACTION_ACL_CONNECTED:
						isBluetoothDisconnectedEventRcv = false;
						WSLog.writeInfoLog(TAG, "[BluetoothConnectionReceiver] BluetoothConnected : ");
						getInstance().requestHeadsetProxyProfile();
						// A route-change notification is sent only while a softphone call or a
						// connect session is active.
						if(!SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty() || !ConnectMeHandler.getInstance().getActiveConnectList().isEmpty()) {
							WSNotification.getInstance().sendNotification("ws_notification_audio_route_change", "");
						}
						BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
						// On Android 12+ reading the device name needs BLUETOOTH_CONNECT, so
						// without it the connection is logged without the name.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
							if (ActivityCompat.checkSelfPermission(StreamsApplication.getInstance(), android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
								WSLog.writeInfoLog(TAG, "[BluetoothConnectionReceiver] BluetoothConnected Device : ");
								break;
							}
						}
						WSLog.writeInfoLog(TAG, "[BluetoothConnectionReceiver] BluetoothConnected Device : " + (device != null ? device.getName() : ""));
						break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[BluetoothConnectionReceiver] Exception : " + e);
			}
		}
	}

	/**
	 * Passes headset audio-state broadcasts to SoftPhoneHandler, which decides how to route audio.
	 */
	public static class BluetoothAudioConnectionReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, final Intent intent) {
			try {
				// An intent with no action is accepted as well as ACTION_AUDIO_STATE_CHANGED.
				if ((intent.getAction() == null || Objects.equals(intent.getAction(), BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED))) {
					WSLog.writeInfoLog(TAG, "[onReceive] Bluetooth state : " + intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, 0));
					// The intent is final so the delayed lambda can capture it; the hand-off
					// happens 500 ms after the broadcast.
					new Handler().postDelayed(() -> SoftPhoneHandler.getInstance().onBluetoothOnRecieveIntent(intent), 500);
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[BluetoothAudioConnectionReceiver] Exception : " + e);
			}
		}
	}
}
