/*
 * Shows one of three settings panels (ACE, Bluetooth, or security and privacy) depending on the
 * "type" string extra of the launching intent, and keeps each panel's switch in step with a value
 * in WSSharePreferences. The ACE switch listener is attached in every mode, but the ACE switch is
 * only synced from storage in the ACE panel. On Android 12 and later, turning Bluetooth on goes
 * through PermissionManager, whose results come back through onRequestPermissionsResult. Turning
 * app security on takes effect only after SecurityAndPrivacyHandler reports a successful biometric
 * authentication; the lock-time radio buttons map to integer codes 0 to 4 in both directions.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomCardView;
import com.veldarix.mobile.customwidgets.CustomRadioButton;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.security.SecurityAndPrivacyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.Map;

public class ACESettingsActivity extends BaseActivity {
    private static final String TAG = ACESettingsActivity.class.getName();
    /**
     * Bound in onCreate before the panel is chosen, because updateACEStatusIcon and the
     * checked-change listener both use it.
     */
    private CustomSwitch mACEEnableDisableSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_acesettings);
        mACEEnableDisableSwitch = findViewById(R.id.switch_ace_settings);
        Toolbar toolbar = findViewById(R.id.tb_ace_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The intent is expected to carry a "type" extra; it is compared case-insensitively, and
        // any value other than the two panel names falls through to the ACE panel.
        if (getIntent().getStringExtra("type")
                .equalsIgnoreCase("BLUETOOTH_SETTINGS")) {
            showBluetoothView();
        }else if(getIntent().getStringExtra("type")
                .equalsIgnoreCase("SECURITY_SETTINGS")){
            showSecurityAndPrivacyView();
        } else {
            getSupportActionBar().setTitle(getResources().getString(R.string.ace_settings_tittle));
            // Called before the listener below is attached, so the initial setChecked from stored
            // state does not fire the listener and write the preference back.
            updateACEStatusIcon();
        }
        mACEEnableDisableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                WSLog.writeErrLog(TAG, "setOnCheckedChangeListener and Switch Value: = " + isChecked);
                if (isChecked) {
                    // The value is written before updateACEStatusIcon runs at the end of this
                    // callback, so that call reads the new status and sends 1 to the server.
                    WSSharePreferences.getInstance().setIntParam("ace_status", 1);
                    Toast.makeText(ACESettingsActivity.this, "ACE Enable", Toast.LENGTH_SHORT).show();
                } else {
                    WSSharePreferences.getInstance().setIntParam("ace_status", 0);
                    Toast.makeText(ACESettingsActivity.this, "ACE Disable", Toast.LENGTH_SHORT).show();
                    // Turning ACE off also ends every active call tracked by ACEHandler and tells
                    // the recents and contacts screens to reload.
                    ACEHandler.getInstance().clearAllActiveCalls();
                    WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
                    WSNotification.getInstance().sendNotification("notification_update_contacts", null);
                }
                // setChecked here passes the value the switch already has, so CompoundButton does
                // not call this listener again.
                updateACEStatusIcon();
            }
        });
    }

    private void showBluetoothView() {
        try {
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Bluetooth Settings");
            }

            // Hides the ACE card and shows the Bluetooth card. The switch's initial value is set
            // before its listener, so loading the stored value does not run the listener.
            CustomCardView cvACEView = findViewById(R.id.cvACEView);
            CustomCardView cvBluetoothView = findViewById(R.id.cvBluetoothView);

            cvACEView.setVisibility(View.GONE);
            cvBluetoothView.setVisibility(View.VISIBLE);
            ((CustomSwitch) findViewById(R.id.switch_bluetooth_settings)).setChecked(
                    WSSharePreferences.getInstance().getBoolean("bt_status"));

            ((CustomSwitch) findViewById(R.id.switch_bluetooth_settings)).setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The raw toggle is stored at once, even on Android 12 and later before the
                // permission outcome is known; the permission callbacks then overwrite it.
                WSSharePreferences.getInstance().setBoolParam("bt_status", isChecked);
                WSLog.writeInfoLog(TAG, "[showBluetoothView] onCheckedChanged - isChecked: " + isChecked);
                if (isChecked) {
                    // BLUETOOTH_CONNECT is a runtime permission only from Android 12 (S), so older
                    // versions store the value without asking.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                        askPermissionForBluetooth();
                    else {
                        WSSharePreferences.getInstance().setBoolParam("bt_status", isChecked);
                        DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Bluetooth Enable");
                    }
                } else {
                    WSSharePreferences.getInstance().setBoolParam("bt_status", isChecked);
                    DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Bluetooth Disable");
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showBluetoothView] Exception :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Only the toolbar Up button is handled; every other item returns false without
            // calling super.
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + e);
        }
        return false;
    }

    private void updateACEStatusIcon() {
        try {
            // A stored 1 shows the switch on and any other value shows it off, but only exactly 0
            // returns early, so any value other than 0 still reaches the send below.
            int get_ace_value = WSSharePreferences.getInstance().getIntParam("ace_status");
            if (get_ace_value == 1) {
                mACEEnableDisableSwitch.setChecked(true);
            } else {
                mACEEnableDisableSwitch.setChecked(false);
            }

            if (get_ace_value == 0) {
                return;
            }
            // Report the enabled ACE status to the server off the UI thread
            Thread threadSendProfileMsg = new Thread(new Runnable() {
                @Override
                public void run() {
                    IMConnector.getInstance().sendMessage(ContactsHandler.getInstance().getLoggedInUser(),
                            WSSharePreferences.getInstance().getIntParam("siteid"),
                            WSSharePreferences.getInstance().getIntParam("ace_status"));
                }
            });
            threadSendProfileMsg.start();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateACEStatusIcon] Exception :: " + e);
        }
    }

    /**
     * Runs only from the Bluetooth switch listener on Android 12 and later, when the switch has
     * just been turned on.
     */
    private void askPermissionForBluetooth() {
        try {
            PermissionManager.getPermissionInstance().
                    handlePermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new PermissionManager.PermissionCallback() {
                        @Override
                        public void onPermissionsGranted() {
                            ((Switch) findViewById(R.id.switch_bluetooth_settings)).setChecked(true);
                            WSSharePreferences.getInstance().setBoolParam("bt_status", true);
                            DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Bluetooth Enable");
                        }

                        @Override
                        public void onPermissionsDenied(Map<String, Boolean> result) {
                            ((Switch) findViewById(R.id.switch_bluetooth_settings)).setChecked(false);
                            WSSharePreferences.getInstance().setBoolParam("bt_status", false);

                            // Every key of the result map is passed to the dialog, whatever its
                            // boolean value.
                            String[] array = result.keySet().toArray(new String[result.size()]);
                            DialogUtils.getDialogInstance().showPermissionDialog(ACESettingsActivity.this, array);
                            return;
                        }
                    });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[askPermissionForBluetooth] Exception :: " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try {
            // PermissionManager returns true when it handled the request code; only otherwise is
            // the framework's default handling used.
            if (!PermissionManager.getPermissionInstance().
                    onRequestPermissionsResult(requestCode, permissions, results)) {
                super.onRequestPermissionsResult(requestCode, permissions, results);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }

    /**
     * Hides both other cards and shows the security card and its description. The lock-type
     * options are visible only while "app_security_enabled" is true.
     */
    private void showSecurityAndPrivacyView() {
        try {
            getSupportActionBar().setTitle(getResources().getString(R.string.txt_security_privacy_title));
            findViewById(R.id.cvACEView).setVisibility(View.GONE);
            findViewById(R.id.cvBluetoothView).setVisibility(View.GONE);
            findViewById(R.id.cvSecurityAndPrivacy).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_security_description).setVisibility(View.VISIBLE);
            RadioGroup radioGroup = findViewById(R.id.rgSecurityLockType);
            CustomSwitch swSecurityAndPrivacy = findViewById(R.id.swSecurityAndPrivacy);
            boolean isSecurityEnabled = WSSharePreferences.getInstance().getBoolParam("app_security_enabled");
            swSecurityAndPrivacy.setChecked(isSecurityEnabled);
            findViewById(R.id.llSecurityLockType).setVisibility(isSecurityEnabled ? View.VISIBLE : View.GONE);
            // Selects the radio for the stored lock type before the group's listener is attached,
            // so this first selection does not write the lock time back.
            updateSecurityTypes(radioGroup);
            // Radio to code: Every Launch 0, Immediately 1, After 1 Minute 2, After 15 Minutes 3,
            // After 1 Hour 4. updateSecurityTypes uses the same table in reverse. Later calls to
            // updateSecurityTypes do fire this listener and store the code that was just selected.
            radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                switch (checkedId) {
                    case R.id.rbEveryLunch:
                        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(0);
                        break;
                    case R.id.rbAfter1Minutes:
                        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(2);
                        break;
                    case R.id.rbAfter15Minutes:
                        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(3);
                        break;
                    case R.id.rbAfter1hour:
                        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(4);
                        break;
                    case R.id.rbImmediately:
                        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(1);
                        break;
                }
            });
            // A click listener is used instead of a checked-change listener, so the many
            // setChecked calls in this method do not re-enter it. When it runs, the switch already
            // shows the state the user tapped toward.
            swSecurityAndPrivacy.setOnClickListener(v -> {
                // Turning security off needs no authentication: the flag is cleared, the options
                // are hidden, and the lock time is reset to 0 so Every Launch is selected.
                if (!swSecurityAndPrivacy.isChecked()) {
                    swSecurityAndPrivacy.setChecked(false);
                    WSSharePreferences.getInstance().setBoolParam("app_security_enabled", false);
                    findViewById(R.id.llSecurityLockType).setVisibility(View.GONE);
                    SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(0);
                    updateSecurityTypes(radioGroup);
                } else {
                    // The switch goes back off right away and is turned on only in
                    // onAuthenticationSucceeded, so a failure, error or dismissed prompt leaves
                    // security disabled.
                    swSecurityAndPrivacy.setChecked(false);
                    SecurityAndPrivacyHandler.getInstance().checkDeviceCanAuthenticateWithBiometrics(this, new SecurityAndPrivacyHandler.SecurityAndPrivacyCallBack() {
                        @Override
                        public void onAuthenticationSucceeded() {
                            WSSharePreferences.getInstance().setBoolParam("app_security_enabled", true);
                            StreamsApplication.getInstance().isBioMetricDialogShow = false;
                            // On success the flag is stored, the options are shown, and the lock
                            // time is reset to 0, so every new enable starts with Every Launch
                            // selected.
                            swSecurityAndPrivacy.setChecked(true);
                            findViewById(R.id.llSecurityLockType).setVisibility(View.VISIBLE);
                            SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(0);
                            updateSecurityTypes(radioGroup);
                            WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationSucceeded : ");
                        }

                        @Override
                        public void onAuthenticationFailed() {
                            WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationFailed : ");
                            swSecurityAndPrivacy.setChecked(false);
                        }

                        @Override
                        public void onAuthenticationError() {
                            swSecurityAndPrivacy.setChecked(false);
                            WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationError : ");
                        }

                        @Override
                        public void onAuthenticationPopupVisible(boolean isBiometricShow) {
                        }
                    });
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSecurityAndPrivacyView] Exception : " + e);
        }
    }

    /**
     * Reverses the code table in the radio group's listener. A code outside 0 to 4 matches no case
     * and leaves the current selection unchanged; a null group returns at once.
     */
    private void updateSecurityTypes(RadioGroup radioGroup) {
        if (radioGroup == null) {
            return;
        }
        try {
            int selectedLockType = SecurityAndPrivacyHandler.getInstance().getSelectedSecurityLockType();
            switch (selectedLockType) {
                case 0:
                    ((CustomRadioButton) radioGroup.findViewById(R.id.rbEveryLunch)).setChecked(true);
                    break;
                case 2:
                    ((CustomRadioButton) radioGroup.findViewById(R.id.rbAfter1Minutes)).setChecked(true);
                    break;
                case 3:
                    ((CustomRadioButton) radioGroup.findViewById(R.id.rbAfter15Minutes)).setChecked(true);
                    break;
                case 4:
                    ((CustomRadioButton) radioGroup.findViewById(R.id.rbAfter1hour)).setChecked(true);
                    break;
                case 1:
                    ((CustomRadioButton) radioGroup.findViewById(R.id.rbImmediately)).setChecked(true);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSecurityTypes] Exception : " + e);
        }
    }
}
