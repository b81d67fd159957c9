package com.veldarix.mobile.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Asks for runtime permissions. A request made through handlePermissions keeps its callback under
 * its own request code until the activity hands the result back through
 * onRequestPermissionsResult, which answers whether the result was one of ours.
 */
public class PermissionManager
{
	private static final String TAG = PermissionManager.class.getCanonicalName();

	/** Request code of the plain requests made without a callback. */
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 7001;
	/** First request code handed to a request with a callback. */
	private static final int REQUEST_CODE_CALLBACK_BASE = 7100;

	private static PermissionManager permissionManager;

	private final Map<Integer, PermissionCallback> pendingCallbacks = new HashMap<>();
	private int iNextRequestCode = REQUEST_CODE_CALLBACK_BASE;

	public interface PermissionCallback {
		void onPermissionsGranted();

		/**
		 * @param permissions the permissions that were refused, each mapped to false
		 */
		void onPermissionsDenied(Map<String, Boolean> permissions);
	}

	private PermissionManager() {
	}

	public static synchronized PermissionManager getPermissionInstance() {
		if (permissionManager == null) {
			permissionManager = new PermissionManager();
		}
		return permissionManager;
	}

	/** Microphone and phone state, needed for an audio call. */
	public String[] getAudioCallPermission() {
		return new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
	}

	/** Camera, microphone and phone state, needed for a video call. */
	public String[] getVideoCallPermission() {
		return new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};
	}

	/**
	 * Asks, in one request, for every permission the app needs from the start that is not yet
	 * granted: microphone, camera and phone state, and notifications from Android 13.
	 */
	public void askRequiredPermissions(Activity activity) {
		try {
			List<String> required = new ArrayList<>();
			for (String permission : getVideoCallPermission()) {
				required.add(permission);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				required.add(Manifest.permission.POST_NOTIFICATIONS);
			}
			String[] missing = getMissingPermissions(activity, required.toArray(new String[0]));
			if (missing.length > 0) {
				ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE_ASK_PERMISSIONS);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[askRequiredPermissions] Exception : " + e);
		}
	}

	/**
	 * Asks for those of the given permissions that are not granted yet. Nothing is asked when the
	 * context is no activity.
	 */
	public void checkPermissionAndASk(Context context, String[] permissions) {
		try {
			if (!(context instanceof Activity)) {
				WSLog.writeErrLog(TAG, "[checkPermissionAndASk] context is not an Activity : " + context);
				return;
			}
			String[] missing = getMissingPermissions(context, permissions);
			if (missing.length > 0) {
				ActivityCompat.requestPermissions((Activity) context, missing, REQUEST_CODE_ASK_PERMISSIONS);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[checkPermissionAndASk] Exception : " + e);
		}
	}

	/**
	 * Calls back at once when every permission is granted; else asks for the missing ones and
	 * calls back when the activity passes the result on.
	 */
	public void handlePermissions(Activity activity, String[] permissions, PermissionCallback callback) {
		try {
			String[] missing = getMissingPermissions(activity, permissions);
			if (missing.length == 0) {
				if (callback != null) {
					callback.onPermissionsGranted();
				}
				return;
			}
			int requestCode;
			synchronized (pendingCallbacks) {
				requestCode = iNextRequestCode++;
				pendingCallbacks.put(requestCode, callback);
			}
			ActivityCompat.requestPermissions(activity, missing, requestCode);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[handlePermissions] Exception : " + e);
		}
	}

	/**
	 * Takes a permission result from an activity or fragment. Returns true when the request was
	 * made here, false when the caller should hand it to its super class.
	 */
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
				return true;
			}
			PermissionCallback callback;
			synchronized (pendingCallbacks) {
				if (!pendingCallbacks.containsKey(requestCode)) {
					return false;
				}
				callback = pendingCallbacks.remove(requestCode);
			}
			Map<String, Boolean> denied = new LinkedHashMap<>();
			for (int i = 0; i < permissions.length; i++) {
				boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
				if (!granted) {
					denied.put(permissions[i], false);
				}
			}
			// An empty result means the request was interrupted; it counts as refused.
			if (callback != null) {
				if (denied.isEmpty() && permissions.length > 0) {
					callback.onPermissionsGranted();
				} else {
					callback.onPermissionsDenied(denied);
				}
			}
			return true;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
		}
		return false;
	}

	/**
	 * True when all photos and videos may be read: both media permissions from Android 13, the
	 * storage permission before.
	 */
	public boolean isApplicationHavingFullPhotoAccess() {
		Context context = StreamsApplication.getInstance();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return PermissionUtil.isPermissionGranted(context, PermissionUtil.TIRAMISU_STORAGE_PERMISSIONS);
		}
		return PermissionUtil.isPermissionGranted(context, PermissionUtil.BELOW_TIRAMISU_STORAGE_PERMISSIONS);
	}

	/**
	 * On Android 14 and later: true when the user allowed all photos and videos, or only
	 * selected ones.
	 */
	public boolean isPermissionGrantedForSDK14() {
		Context context = StreamsApplication.getInstance();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			return false;
		}
		return isApplicationHavingFullPhotoAccess()
				|| PermissionUtil.isPermissionGranted(context, new String[]{Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED});
	}

	private String[] getMissingPermissions(Context context, String[] permissions) {
		List<String> missing = new ArrayList<>();
		if (permissions != null) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					missing.add(permission);
				}
			}
		}
		return missing.toArray(new String[0]);
	}
}
