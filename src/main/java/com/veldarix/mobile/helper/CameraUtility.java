package com.veldarix.mobile.helper;

import com.veldarix.mobile.util.WSLog;

import java.io.File;

/**
 * File system helpers for the media the app saves (camera pictures, downloads).
 */
public class CameraUtility
{
	private static final String TAG = CameraUtility.class.getCanonicalName();

	/**
	 * Makes the folder and any missing parent folders. Returns true when the folder exists
	 * afterwards.
	 */
	public static boolean createFolder(String strFolderPath) {
		try {
			if (strFolderPath == null || strFolderPath.isEmpty()) {
				return false;
			}
			File folder = new File(strFolderPath);
			if (folder.isDirectory()) {
				return true;
			}
			boolean bCreated = folder.mkdirs();
			if (!bCreated) {
				WSLog.writeErrLog(TAG, "[createFolder] Could not create folder : " + strFolderPath);
			}
			return folder.isDirectory();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[createFolder] Exception : " + e);
		}
		return false;
	}
}
