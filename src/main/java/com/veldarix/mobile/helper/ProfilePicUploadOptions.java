/*
 * Holds private constants numbering the gallery option 1 and camera 2.
 */
package com.veldarix.mobile.helper;

public class ProfilePicUploadOptions {
	
	private String TAG = ProfilePicUploadOptions.class.getCanonicalName();
	
	private int GALLERY = 1;
	private int CAMERA = 2;
	
}
