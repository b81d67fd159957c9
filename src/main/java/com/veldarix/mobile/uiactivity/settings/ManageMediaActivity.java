/*
 * A settings screen that mirrors eleven boolean values in WSSharePreferences onto eleven switches
 * and writes each toggle back. The switches cover five media kinds (photo, audio, video, multi
 * attachment, file) for each of two key groups, one named for data and one for wifi, plus one
 * switch for saving media in the gallery. onCreate applies the theme and toolbar, calls UCCHelper,
 * copies the stored values onto the switches, and only then attaches one shared listener. The
 * preferences are the only state; the activity keeps no copy, so every read and write goes
 * straight to WSSharePreferences.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

public class ManageMediaActivity extends BaseActivity {
	/**
	 * Tag passed to every WSLog call in this class, so log lines can be filtered by the activity's
	 * full class name.
	 */
	String TAG = ManageMediaActivity.class.getCanonicalName();

	final int CONNECTED_ON_DATA = 1;
	final int CONNECTED_ON_WIFI = 2;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try{
			// The theme is applied before super.onCreate and setContentView so that the inflated
			// layout picks up its attributes; moving this line later would inflate views with the
			// previous theme.
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_manage_data_media);
			Toolbar toolbar = findViewById(R.id.toolbar_id);
			setSupportActionBar(toolbar);
			// The toolbar's up arrow is handled in onOptionsItemSelected through
			// android.R.id.home.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// Runs before showEnabledOptions reads the preferences, so anything this call stores
			// is already visible when the switches are first set.
			UCCHelper.getInstance().checkForDefaultEnablesToManageMedia();

			// The saved state must be loaded before the listeners are attached: setChecked on a
			// switch with a listener fires that listener, which would rewrite each key and raise
			// the changed flags just from opening the screen.
			showEnabledOptions();
			setSwitchListerners();

		} catch (Exception e) {
			// Any failure in this sequence is only logged, so the screen may stay open with the
			// toolbar or switches only partly set up.
			WSLog.writeErrLog(TAG, "[onCreate] Exception : "+e);
		} 

	}

	/**
	 * Reads each key through getBoolParam and checks the matching switch when it is true and
	 * clears it otherwise; what an unset key returns depends on getBoolParam.
	 */
	private void showEnabledOptions() {
		try {
			CustomSwitch switch_image_data = (CustomSwitch) findViewById(R.id.switch_image_data);
			CustomSwitch switch_audio_data = (CustomSwitch) findViewById(R.id.switch_audio_data);
			CustomSwitch switch_video_data = (CustomSwitch) findViewById(R.id.switch_video_data);
			CustomSwitch switch_multi_attach_data = (CustomSwitch) findViewById(R.id.switch_multi_attach_data);
			CustomSwitch switch_file_data = (CustomSwitch) findViewById(R.id.switch_file_data);
			CustomSwitch save_media_gallery = (CustomSwitch) findViewById(R.id.switch_save_media_gallery);

			if (WSSharePreferences.getInstance().getBoolParam("save_media_in_gallery")) {
				save_media_gallery.setChecked(true);
			} else {
				save_media_gallery.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_photo")) {
				switch_image_data.setChecked(true);
			} else {
				switch_image_data.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_audio")) {
				switch_audio_data.setChecked(true);
			} else {
				switch_audio_data.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_video")) {
				switch_video_data.setChecked(true);
			} else {
				switch_video_data.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_multi_attach")) {
				switch_multi_attach_data.setChecked(true);
			} else {
				switch_multi_attach_data.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_file")) {
				switch_file_data.setChecked(true);
			} else {
				switch_file_data.setChecked(false);
			}

			// The wifi group uses the same five media kinds as the data group, with key names that
			// differ only in the data/wifi part.
			CustomSwitch switch_image_wifi = (CustomSwitch) findViewById(R.id.switch_image_wifi);
			CustomSwitch switch_audio_wifi = (CustomSwitch) findViewById(R.id.switch_audio_wifi);
			CustomSwitch switch_video_wifi = (CustomSwitch) findViewById(R.id.switch_video_wifi);
			CustomSwitch switch_multi_attach_wifi = (CustomSwitch) findViewById(R.id.switch_multi_attach_wifi);
			CustomSwitch switch_file_wifi = (CustomSwitch) findViewById(R.id.switch_file_wifi);

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_photo")) {
				switch_image_wifi.setChecked(true);
			} else {
				switch_image_wifi.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_audio")) {
				switch_audio_wifi.setChecked(true);
			} else {
				switch_audio_wifi.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_video")) {
				switch_video_wifi.setChecked(true);
			} else {
				switch_video_wifi.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_multi_attach")) {
				switch_multi_attach_wifi.setChecked(true);
			} else {
				switch_multi_attach_wifi.setChecked(false);
			}

			if (WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_file")) {
				switch_file_wifi.setChecked(true);
			} else {
				switch_file_wifi.setChecked(false);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showEnabledOptions] Exception : "+e);
		} 
	}

	/**
	 * Looks the switches up again by id rather than reusing the ones from showEnabledOptions; the
	 * ids must match those used there and the case labels in switchCheckedChangeListener.
	 */
	private void setSwitchListerners() {
		try{

			CustomSwitch switch_image_data = (CustomSwitch) findViewById(R.id.switch_image_data);
			CustomSwitch switch_audio_data = (CustomSwitch) findViewById(R.id.switch_audio_data);
			CustomSwitch switch_video_data = (CustomSwitch) findViewById(R.id.switch_video_data);
			CustomSwitch switch_multi_attach_data = (CustomSwitch) findViewById(R.id.switch_multi_attach_data);
			CustomSwitch switch_file_data = (CustomSwitch) findViewById(R.id.switch_file_data);

			CustomSwitch switch_image_wifi = (CustomSwitch) findViewById(R.id.switch_image_wifi);
			CustomSwitch switch_audio_wifi = (CustomSwitch) findViewById(R.id.switch_audio_wifi);
			CustomSwitch switch_video_wifi = (CustomSwitch) findViewById(R.id.switch_video_wifi);
			CustomSwitch switch_multi_attach_wifi = (CustomSwitch) findViewById(R.id.switch_multi_attach_wifi);
			CustomSwitch switch_file_wifi = (CustomSwitch) findViewById(R.id.switch_file_wifi);
			CustomSwitch save_media_gallery = (CustomSwitch) findViewById(R.id.switch_save_media_gallery);

			switchCheckedChangeListener(switch_image_data);
			switchCheckedChangeListener(switch_audio_data);
			switchCheckedChangeListener(switch_video_data);
			switchCheckedChangeListener(switch_multi_attach_data);
			switchCheckedChangeListener(switch_file_data);

			switchCheckedChangeListener(switch_image_wifi);
			switchCheckedChangeListener(switch_audio_wifi);
			switchCheckedChangeListener(switch_video_wifi);
			switchCheckedChangeListener(switch_multi_attach_wifi);
			switchCheckedChangeListener(switch_file_wifi);

			// All eleven switches share one listener body; it tells them apart by view id, not by
			// which call registered it.
			switchCheckedChangeListener(save_media_gallery);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showEnabledOptions] Exception : "+e);
		}
	}

	/**
	 * Registers a listener that, on each toggle, stores the new state under the key tied to the
	 * switch's id. For example, turning switch_audio_wifi on writes true to
	 * key_donwload_wifi_media_audio, sets key_donwload_wifi_media_changed to true, and logs the
	 * value read back.
	 */
	public void switchCheckedChangeListener(CustomSwitch cs)
	{
		try{
			cs.setOnCheckedChangeListener((buttonView, isChecked) -> {
				// A Java switch on R.id values requires them to be compile-time constants.
				switch (buttonView.getId())
				{
					case R.id.switch_save_media_gallery:
						WSSharePreferences.getInstance().setBoolParam("save_media_in_gallery", isChecked);
						break;
					case R.id.switch_image_data:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_photo", isChecked);
						// Among the data switches, only the photo case also sets
						// key_donwload_data_media_changed; the changed flag is only ever set to
						// true in this class.
						WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_changed", true);
						// The log reads the key back after writing it, so it shows the stored
						// value rather than isChecked.
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_photo"));
						break;
					case R.id.switch_audio_data:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_audio", isChecked);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_audio"));
						break;
					case R.id.switch_video_data:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_video", isChecked);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_video"));
						break;
					case R.id.switch_multi_attach_data:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_multi_attach", isChecked);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_multi_attach"));
						break;
					case R.id.switch_file_data:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_file", isChecked);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_file"));
						break;
					case R.id.switch_image_wifi:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_photo", isChecked);
						// Every wifi case sets key_donwload_wifi_media_changed to true along with
						// its own key.
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_changed", true);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_photo"));
						break;
					case R.id.switch_audio_wifi:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_audio", isChecked);
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_changed", true);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_audio"));
						break;
					case R.id.switch_video_wifi:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_video", isChecked);
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_changed", true);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_video"));
						break;
					case R.id.switch_multi_attach_wifi:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_multi_attach", isChecked);
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_changed", true);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_multi_attach"));
						break;
					case R.id.switch_file_wifi:
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_file", isChecked);
						WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_changed", true);
						WSLog.writeInfoLog(TAG, "switchCheckedChangeListener :: "+WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_file"));
						break;
					// A switch whose id has no case here toggles on screen without anything being
					// stored.
					default:
						break;

				}
			});
			// Runs when each listener is registered, not when a switch is toggled, so during setup
			// it is called once per switch, eleven times in all.
			UCCHelper.getInstance().checkForDefaultEnablesToManageMedia();
		} catch (Exception e) {
			// A null switch passed in lands here, because calling setOnCheckedChangeListener on it
			// throws; that switch then has no listener and its toggles are not saved.
			WSLog.writeErrLog(TAG, "[onCheckOption] Exception : "+e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored; only the home item is reported as handled.
		super.onOptionsItemSelected(item);
		int id = item.getItemId();
		if (id == android.R.id.home) {
			// The toolbar's up arrow acts like the system back button, so leaving this screen
			// takes the same path in both cases.
			onBackPressed();
			return true;
		}
		// Any other menu item returns false, marking it as not handled here.
		return false;
	}
}
