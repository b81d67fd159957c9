package com.veldarix.mobile.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.veldarix.mobile.util.WSLog;

/**
 * The runtime permission groups the screens ask for, and the check whether a group is granted.
 */
public class PermissionUtil
{
	private static final String TAG = PermissionUtil.class.getCanonicalName();

	/** Photos and videos on Android 14 and later, where the user may allow selected items only. */
	public static final String[] UPSIDE_DOWN_CAKE_STORAGE_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
	/** Photos and videos on Android 13. */
	public static final String[] TIRAMISU_STORAGE_PERMISSIONS = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
	/** Photos and videos before Android 13. */
	public static final String[] BELOW_TIRAMISU_STORAGE_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE};
	public static final String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	public static final String[] READ_CONTACTS_PERMISSIONS = {Manifest.permission.READ_CONTACTS};
	public static final String[] CALL_PHONE_PERMISSION = {Manifest.permission.CALL_PHONE};

	/**
	 * True only when every permission in the list is granted to the app. A null context or list
	 * gives false.
	 */
	public static boolean isPermissionGranted(Context context, String[] permissions) {
		try {
			if (context == null || permissions == null) {
				return false;
			}
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
			return true;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isPermissionGranted] Exception : " + e);
		}
		return false;
	}
}
