/*
 * Turns an incoming deep link into an outgoing audio call for the logged-in user. onCreate passes
 * the launching intent to handleDeepLink and closes the screen right away unless an audio
 * permission request is still pending. The awaitingPermission flag is shared between
 * handleDeepLink and onRequestPermissionsResult, so the activity stays open until the user answers
 * the prompt. The link is then handled a second time only if the permission was granted. Call
 * setup itself is handed to SoftPhoneHandler.
 */
package com.veldarix.mobile.uiactivity.deeplinking;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.util.WSLog;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

public class MSTeamsDeepLinkActivity extends AppCompatActivity {
    public final String TAG = MSTeamsDeepLinkActivity.class.getCanonicalName();
    /**
     * Set only by handleDeepLink when it asks for audio permission; checked after every
     * handleDeepLink call to decide whether to finish.
     */
    private boolean awaitingPermission = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleDeepLink(getIntent());
        if (!awaitingPermission) {
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared first so the activity finishes unless the repeated handleDeepLink asks again; if
        // permission was denied, nothing is handled and the activity closes.
        awaitingPermission = false;
        if (PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
            handleDeepLink(getIntent());
        }
        if (!awaitingPermission) {
            finish();
        }
    }

    /**
     * Decodes the Base64 JSON payload in the last path segment of the deep link and,
     * if it targets the logged in user, starts an audio call to the given number.
     * Without stored credentials the main screen is opened instead.
     *
     * @param intent the incoming intent
     */
    private void handleDeepLink(Intent intent) {
        try {
            // The main screen is opened only when the intent is null or all three stored
            // credentials are empty; one non-empty value is enough to go on.
            if (intent == null || (WSSharePreferences.getInstance().getParam("wsuserid").equals("")
                    && WSSharePreferences.getInstance().getParam("passwordKey").equals("") && WSSharePreferences.getInstance().getParam("xauthtoken").equals(""))) {
                startActivity(new Intent(this, MainActivity.class));
                return;
            }

            Uri data = getIntent().getData();
            if (data != null) {
                String encodedPayload = data.getLastPathSegment();
                // URL_SAFE expects the '-' and '_' alphabet; malformed Base64 or text that is not
                // JSON throws, and the catch at the end stops processing.
                String decodedPayload = new String(Base64.decode(encodedPayload, Base64.URL_SAFE), StandardCharsets.UTF_8);
                JSONObject payload = new JSONObject(decodedPayload);

                WSLog.writeInfoLog(TAG, "[handleDeepLink] payload : " + payload);

                // getString throws if either key is absent, so a payload lacking "number" or
                // "agentid" never reaches the call.
                String phoneNumber = payload.getString("number");
                String userEmail = payload.getString("agentid");

                // An exact, case-sensitive match against the logged-in user is required; any other
                // agent id is only logged.
                if (userEmail.equals(ContactsHandler.getInstance().getLoggedInUser())) {
                    // PERMISSION RELATED CODE BEGIN
                    if (!PermissionUtil.isPermissionGranted(this, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                        PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
                        // Returning here keeps the call from starting now;
                        // onRequestPermissionsResult re-runs the whole handling once the user
                        // answers.
                        awaitingPermission = true;
                        return;
                    }
                    // PERMISSION RELATED CODE END
                    BluetoothHandler.getInstance().initBluetoothListener();

                    // Initial data is reloaded if any one of the four contact collections is
                    // empty.
                    if (ContactsHandler.getInstance().contactsHashMap.size() <= 0 || ImportedContactsHandler.getInstance().contactNames.size() <= 0 || PhoneContactsHandler.getInstance().phoneList.size() <= 0 || PhoneContactsHandler.getInstance().phoneNameListNormalized.size() <= 0) {
                        APPMediator.getInstance().loadInitialData();
                    }

                    WSLog.writeInfoLog(TAG, "[handleDeepLink] makeAudioCall ::: " + phoneNumber);

                    JSONObject obj = new JSONObject();
                    obj.put("CALL_TO_NUMBER", phoneNumber);
                    obj.put("isMSTeams", true);
                    // The flag marks the request as coming from this deep link; the number is
                    // passed under CALL_TO_NUMBER.
                    SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(this, obj, false, -1);
                } else {
                    WSLog.writeErrLog(TAG, "[handleDeepLink] LOGGED IN USER AND DEEPLINK REQUESTED USER BOTH ARE NOT SAME. SO, DON'T PROCESS THE REQUEST : " + payload);
                }
            }
        } catch (Exception e) {
            // Errors are only logged; awaitingPermission stays false, so the caller then finishes
            // the activity.
            WSLog.writeErrLog(TAG, "[handleDeepLink] Exception: " + e);
        }
    }
}
