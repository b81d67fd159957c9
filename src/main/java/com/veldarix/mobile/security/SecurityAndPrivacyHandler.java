/*
 * Gates the app behind an AndroidX BiometricPrompt that accepts weak or strong biometrics or the
 * device credential, and keeps the app-lock settings in shared preferences under
 * "app_security_enabled" and "security_lock_type". checkDeviceCanAuthenticateWithBiometrics first
 * calls init, which builds the prompt on the given activity and forwards its results to a
 * SecurityAndPrivacyCallBack, then shows the prompt or a setup dialog. The lock type is stored as
 * a bare index or as "index_timestamp"; setSecurityLockTime writes it, and
 * getSelectedSecurityLockType and isShowSecurityLockToUser read it back, the latter checking how
 * much time has passed. isBiometricShow combines the enabled flag with an application-wide flag
 * that it may clear.
 */
package com.veldarix.mobile.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricManager.Authenticators;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.connectme.TestConnectMeSessionActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.Calendar;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class SecurityAndPrivacyHandler {

    private static final String TAG = SecurityAndPrivacyHandler.class.getName();

    /**
     * Shared instance, created on the first getInstance call and reused after that.
     */
    static SecurityAndPrivacyHandler securityAndPrivacyHandler;

    BiometricPrompt biometricPrompt;

    Executor executor;

    BiometricPrompt.AuthenticationCallback authenticationCallback;

    public static SecurityAndPrivacyHandler getInstance() {
        if (securityAndPrivacyHandler == null) {
            securityAndPrivacyHandler = new SecurityAndPrivacyHandler();
        }
        return securityAndPrivacyHandler;
    }

    public void init(Context context, SecurityAndPrivacyCallBack securityAndPrivacyCallBack) {
        // With the main executor, every authentication callback runs on the UI thread.
        executor = ContextCompat.getMainExecutor(context);
        authenticationCallback = new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
                securityAndPrivacyCallBack.onAuthenticationError();
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                securityAndPrivacyCallBack.onAuthenticationSucceeded();
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
                securityAndPrivacyCallBack.onAuthenticationFailed();

            }
        };

        // The context must be a FragmentActivity; any other context throws ClassCastException
        // here, which the caller does not catch.
        FragmentActivity activity = (FragmentActivity) context;
        final BiometricPrompt prompt = new BiometricPrompt(activity, executor, authenticationCallback);
        biometricPrompt = prompt;
        // On destroy the references are cleared only if this prompt is still the current one, so a
        // later init for another activity is left untouched.
        activity.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && biometricPrompt == prompt) {
                biometricPrompt = null;
                authenticationCallback = null;
                executor = null;
            }
        });
    }

    public void checkDeviceCanAuthenticateWithBiometrics(Context context, SecurityAndPrivacyCallBack securityAndPrivacyCallBack) {
        init(context, securityAndPrivacyCallBack);
        BiometricManager biometricManager = BiometricManager.from(context);
        WSLog.writeInfoLog(TAG, "[checkDeviceCanAuthenticateWithBiometrics] Authenticators: " +
                biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK | Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL));
        // Only BIOMETRIC_SUCCESS shows the prompt; missing or unavailable hardware, and any code
        // not listed, end here without calling any callback.
        switch (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK | Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL)) {
            case BiometricManager.BIOMETRIC_SUCCESS:
                authenticateWithBiometrics(context, securityAndPrivacyCallBack);
                break;
            case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                break;
            case BiometricManager.BIOMETRIC_ERROR_HW_UNAVAILABLE:
                break;
            case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                // Tells the user to set up a security lock on the device.
                showDeviceSettingsDialog(context);
                break;
        }
    }

    private Intent biometricsEnrollIntent() {
        return new Intent(Settings.ACTION_BIOMETRIC_ENROLL)
                .putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED,
                        Authenticators.BIOMETRIC_WEAK | Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL);
    }

    private Intent setUpDeviceLockInAPIBelow23Intent() {
        return new Intent(Settings.ACTION_SECURITY_SETTINGS);
    }

    private void checkAPILevelAndProceed(Context context) {
        ((Activity) context).startActivityForResult(biometricsEnrollIntent(), 1000);
    }

    private void authenticateWithBiometrics(Context context, SecurityAndPrivacyCallBack securityAndPrivacyCallBack) {
        try {
            // Because DEVICE_CREDENTIAL is allowed, no negative button is set, which the library
            // requires; with confirmation turned off, passive biometrics such as face succeed
            // without an extra tap.
            BiometricPrompt.PromptInfo promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle(context.getString(R.string.txt_biometric_title))
                    .setDescription(getPromptMessage(context))
                    .setAllowedAuthenticators(Authenticators.BIOMETRIC_WEAK | Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL)
                    .setConfirmationRequired(false)
                    .build();

            biometricPrompt.authenticate(promptInfo);
            // Visibility is reported as true right after authenticate is called; any exception,
            // including a prompt already cleared by the destroy observer, reports false instead.
            if (securityAndPrivacyCallBack != null) {
                securityAndPrivacyCallBack.onAuthenticationPopupVisible(true);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[authenticateWithBiometrics] Exception : " + e);
            if (securityAndPrivacyCallBack != null) {
                securityAndPrivacyCallBack.onAuthenticationPopupVisible(false);
            }
        }
    }

    private void showDeviceSettingsDialog(Context context) {
        try {
            // The dialog cannot be cancelled, and its only button just closes it without opening
            // settings.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Set Up Security")
                    .setMessage(R.string.txt_biometric_security_setup)
                    .setPositiveButton("OK", (dialog, which) -> {
                        dialog.dismiss();
                    }).setCancelable(false);
            AlertDialog dialog = alertDialog.create();
            dialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showDeviceSettingsDialog] Exception : " + e);
        }
    }


    /**
     * Runs only while app security is on; if the device now has no enrolled lock, it turns app
     * security off and resets the lock type to "0", and any other result keeps it on.
     */
    public void checkEnrolledSecurityLockAndUpdate(Context context) {
        try {
            boolean enabled = WSSharePreferences.getInstance().getBoolParam("app_security_enabled");
            if (!enabled) return;
            BiometricManager biometricManager = BiometricManager.from(context);
            boolean canAuthenticate = true;
            switch (biometricManager.canAuthenticate(Authenticators.BIOMETRIC_WEAK | Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    // The device security lock was removed, so app security is turned off.
                    canAuthenticate = false;
                    break;
            }
            WSSharePreferences.getInstance().setBoolParam("app_security_enabled", canAuthenticate);
            if (!canAuthenticate) {
                WSSharePreferences.getInstance().setStringParam("security_lock_type", "0");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isNoneEnrolledSecurityLock] Exception : " + e);
        }
    }

    // Timed lock types (2-4) are stored as "<index>_<time in millis>".
    public void setSecurityLockTime(int selectedIndex) {
        try {
            // Indexes 0 and 1 are stored as bare numbers, while 2 to 4 also store the current
            // time, for example index 3 becomes "3_" plus the current milliseconds; any other
            // index leaves the stored value unchanged.
            if (selectedIndex != 0 && selectedIndex != 1) {
                if (selectedIndex == 2 || selectedIndex == 3 || selectedIndex == 4) {
                    WSSharePreferences.getInstance().setStringParam("security_lock_type", selectedIndex + "_" + Calendar.getInstance().getTime().getTime());
                }
            } else {
                WSSharePreferences.getInstance().setStringParam("security_lock_type", String.valueOf(selectedIndex));
            }
        } catch (Exception e) {
            // On any error the lock type falls back to "0".
            WSSharePreferences.getInstance().setStringParam("security_lock_type", "0");
            WSLog.writeErrLog(TAG, "[setSecurityLockTime] Exception : " + e);
        }
    }

    /**
     * Returns the leading index, so "2_5000" gives 2 and "1" gives 1; it returns 0 when security
     * is off, when nothing is stored, or when parsing fails.
     */
    public int getSelectedSecurityLockType() {
        int selectedSecurityLockType = 0;
        try {
            boolean enabled = WSSharePreferences.getInstance().getBoolParam("app_security_enabled");
            if (!enabled) return 0;
            String selectedSecType = WSSharePreferences.getInstance().getParam("security_lock_type");
            if (selectedSecType == null || selectedSecType.isEmpty()) {
                selectedSecType = "0";
            }
            selectedSecurityLockType = !selectedSecType.contains("_") ?
                    Integer.parseInt(selectedSecType) :
                    Integer.parseInt(selectedSecType.split("_")[0]);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSelectedSecurityLockType] Exception : " + e);
        }
        return selectedSecurityLockType;
    }

    public boolean isShowSecurityLockToUser(boolean isForLogin) {
        try {
            boolean enabled = WSSharePreferences.getInstance().getBoolParam("app_security_enabled");
            if (!enabled) return false;
            String selectedSecType = WSSharePreferences.getInstance().getParam("security_lock_type");
            if (selectedSecType == null || selectedSecType.isEmpty()) {
                selectedSecType = "0";
            }
            if (!selectedSecType.contains("_")) {
                int selectedLockType = Integer.parseInt(selectedSecType);
                // Type 1 always locks, type 0 locks only at login, and any other bare number never
                // locks.
                return selectedLockType == 1 ? true : selectedLockType == 0 && isForLogin;
            }
            String[] split = selectedSecType.split("_");
            Calendar calendar = Calendar.getInstance();
            // Time is measured from when the timed type was saved; this method does not update
            // that timestamp.
            long diff = calendar.getTime().getTime() - Long.parseLong(split[1]);
            long toSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            int selectedIndex = Integer.parseInt(split[0]);
            WSLog.writeInfoLog(TAG, "[isShowSecurityLockToUser] toSeconds : " + toSeconds + ", selectedIndex : " + selectedIndex);
            // Index 2 locks after more than 60 seconds, 3 after more than 900, and 4 from 3600 on.
            // For example, stored "3_1000000" checked at 1960000 ms gives 960 seconds, so it
            // locks.
            if (selectedIndex == 2) {
                return toSeconds > 60;
            } else if (selectedIndex == 3) {
                return toSeconds > (60 * 15);
            } else if (selectedIndex == 4) {
                return toSeconds >= (60 * 60);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isShowSecurityLockToUser] Exception : " + e);
        }
        return false;
    }

    /**
     * Uses the platform's prompt text for the same authenticator mask, or falls back to the app's
     * own description string when the platform gives none.
     */
    public String getPromptMessage(Context context) {
        String promptMsg = "";
        BiometricManager biometricManager = BiometricManager.from(context);
        BiometricManager.Strings strings = biometricManager.getStrings(Authenticators.BIOMETRIC_WEAK | Authenticators.BIOMETRIC_STRONG | Authenticators.DEVICE_CREDENTIAL);
        if (strings != null && strings.getPromptMessage() != null)
            promptMsg = strings.getPromptMessage().toString();
        else
            promptMsg = context.getString(R.string.txt_biometric_description);
        return promptMsg;
    }

    /**
     * Returns the application-wide isBioMetricDialogShow flag, and this method can only clear it,
     * never set it. While the flag is set, it is cleared when MainActivity was opened with
     * "openconnectmewindow" true, when ConnectMe has any rooms, or when
     * TestConnectMeSessionActivity was opened with "isCopyUrl" true.
     */
    public boolean isBiometricShow(Context context) {
        try {
            boolean isSecurityEnabled = WSSharePreferences.getInstance().getBoolParam("app_security_enabled");
            if (!isSecurityEnabled) return false;
            if (StreamsApplication.getInstance().isBioMetricDialogShow) {
                if (context instanceof MainActivity) {
                    MainActivity activity = (MainActivity) context;
                    if (activity.getIntent().hasExtra("openconnectmewindow") &&
                            activity.getIntent().getBooleanExtra("openconnectmewindow", false)) {
                        StreamsApplication.getInstance().isBioMetricDialogShow = false;
                    }
                }
                if (ConnectMeHandler.getInstance().getRoomList() != null && !ConnectMeHandler.getInstance().getRoomList().isEmpty()) {
                    StreamsApplication.getInstance().isBioMetricDialogShow = false;
                }
                if (context instanceof TestConnectMeSessionActivity) {
                    TestConnectMeSessionActivity activity = (TestConnectMeSessionActivity) context;
                    if (activity.getIntent().hasExtra("isCopyUrl") &&
                            activity.getIntent().getBooleanExtra("isCopyUrl", false)) {
                        StreamsApplication.getInstance().isBioMetricDialogShow = false;
                    }
                }
            }
            WSLog.writeInfoLog(TAG, "[isBiometricShow] isSecurityEnabled : " + isSecurityEnabled + ", isBioMetricDialogShow : " + StreamsApplication.getInstance().isBioMetricDialogShow);
            return StreamsApplication.getInstance().isBioMetricDialogShow;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isBiometricShow] Exception : " + e);
        }
        return false;
    }

    /**
     * The first three methods mirror BiometricPrompt's callbacks; "failed" is a single attempt
     * that was not recognised, and the prompt stays open. Visibility comes from
     * authenticateWithBiometrics.
     */
    public interface SecurityAndPrivacyCallBack {
        void onAuthenticationError();

        void onAuthenticationFailed();

        void onAuthenticationSucceeded();

        void onAuthenticationPopupVisible(boolean isVisible);
    }
}
