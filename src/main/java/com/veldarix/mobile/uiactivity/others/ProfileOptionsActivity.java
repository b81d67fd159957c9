/*
 * Activity that applies the app theme, then hands creation to ProfilePicEditActivity, and logs any
 * exception from these steps instead of letting it escape onCreate.
 */
package com.veldarix.mobile.uiactivity.others;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.util.WSLog;

import java.util.Timer;

public class ProfileOptionsActivity extends ProfilePicEditActivity {
	String TAG = ProfileOptionsActivity.class.getCanonicalName();

	private int GALLERY = 1, CAMERA = 2;
	private int CROP = 3;
	private String strProfilePicName = "";
	private Timer progressTimer = null;
	private ProgressBar progressBar = null;
	private TextView tv_picture_updated = null;
	private Bitmap bitmap_Local = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The theme is set before super.onCreate so the parent's setup runs under it.
			ThemeHelper.getInstance().setTheme(this);

			super.onCreate(savedInstanceState);
			WSLog.writeInfoLog(TAG, "[onCreate] Came Here");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}


}
