/*
 * Shows a screen explaining why a permission is needed, with the content chosen by the
 * "permission" extra, and offers either to dismiss it or to open this app's system settings page.
 * Both buttons end by sending two notifications through WSNotification and finishing. While the
 * screen is open it also listens for one WSNotification method that closes it. That listener is
 * registered in onCreate and removed in onDestroy.
 */
package com.veldarix.mobile.uiactivity.others;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

/*
        Class to show permission
 */

public class PermissionSettingsActivity extends AppCompatActivity {
    String TAG = PermissionSettingsActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.permission_settings);
            showRequestedPermission();
            registerNotifications();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate]  : " + e);
        }
    }

    private String showRequestedPermission() {
        try {
            View rl_header = findViewById(R.id.rl_header);

            ImageView iv_permission = findViewById(R.id.iv_permission);
            ImageView iv_permission2 = findViewById(R.id.iv_permission2);
            TextView info = findViewById(R.id.tv_permission);
            TextView tv_cancel = findViewById(R.id.tv_cancel);
            TextView tv_ok = findViewById(R.id.tv_ok);

            tv_cancel.setTextColor(getResources().getColor(R.color.os_color));
            tv_ok.setTextColor(getResources().getColor(R.color.os_color));

            // The extra holds either one permission name or, for the camera-and-microphone case,
            // the two names joined together, which is why that case label is the compile-time
            // constant CAMERA + RECORD_AUDIO. A null extra makes the string switch throw and an
            // unmatched value hits no case. Either way the layout stays as inflated, with only the
            // button colors set.
            String str_permission = getIntent().getStringExtra("permission");
            switch (str_permission) {
                case Manifest.permission.CAMERA:
                    iv_permission.setImageResource(R.drawable.camera_permission);
                    info.setText(R.string.camera_permission_des);
                    break;

                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    iv_permission.setImageResource(R.drawable.folder_permission);
                    info.setText(R.string.storage_permission_des);
                    break;

                case Manifest.permission.RECORD_AUDIO:
                    iv_permission.setImageResource(R.drawable.mic_permission);
                    info.setText(R.string.record_permission_des);
                    break;

                case Manifest.permission.READ_CONTACTS:
                    iv_permission.setImageResource(R.drawable.contacts_permission);
                    info.setText(R.string.contacts_permission_des);
                    break;

                case Manifest.permission.CAMERA + Manifest.permission.RECORD_AUDIO:

                    // The plus sign and second icon are made visible only here, and the other
                    // cases leave their visibility untouched.
                    findViewById(R.id.tv_plus).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_permission2).setVisibility(View.VISIBLE);

                    iv_permission.setImageResource(R.drawable.camera_permission);
                    iv_permission2.setImageResource(R.drawable.mic_permission);
                    info.setText(R.string.camera_microphone_permission_des);
                    break;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showRequestedPermission] Exception : " + e);
        }

        return null;
    }

    /**
     * This also runs as the last step of onClickPermissionSettings, which passes null for v, and v
     * is never read.
     */
    public void onClickNotNow(View v) {
        try {
            // this notification to close its context
            WSNotification.getInstance().sendNotification("finish_permissions", "");
            WSNotification.getInstance().sendNotification("ws_notification_permissions_enable_on_call", "");

            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickNotNow] Exception : " + e);
        }
    }

    // logic to show permission settings window
    public void onClickPermissionSettings(View v) {
        try {

            // Opens the system details page for this package, using a data URI built from the
            // "package" scheme and the package name. FLAG_ACTIVITY_NEW_TASK asks for the settings
            // screen to start in a new task.
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", this.getPackageName(), null));

            startActivity(intent);
            // Runs after startActivity, so the settings page has already been launched when this
            // screen sends its notifications and finishes. If startActivity throws, this step is
            // skipped and the screen stays open.
            onClickNotNow(null);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickPermissionSettings] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener as the counterpart of registerNotifications in onCreate, before the
        // superclass teardown runs.
        unRegisterNotifications();
        super.onDestroy();
    }

    /* = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = =
        Notification Handler
    = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = = */

    private BroadcastReceiver shareMsgBroadcastReceiver = new BroadcastReceiver() {
        final String TAG = "FileAttachmentActivity.shareMsgBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // If METHOD is missing, the switch throws on the null string and the outer catch
                // logs it. MESSAGE is only logged.
                final String strMethod = intent.getStringExtra("METHOD");
                final String strMessage = intent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "[processResponse] " + "Method " + strMethod + ", strMessage " + strMessage);

                // Only one method name is handled, and it closes this screen. Any other method is
                // logged and ignored.
                switch (strMethod) {

                    case "notification_finish_activity_on_message_delete":

                        try {
                            finish();

                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_FINISH_ACTIVITY_ON_MESSAGE_DELETE : " + e);

                        }
                        break;

                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);

            }
        }
    };

    private void registerNotifications() {
        try {
            // Unregistering first means each call starts with the receiver removed. A failure
            // there is caught inside unRegisterNotifications, so registration still runs.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(shareMsgBroadcastReceiver, "notification_finish_activity_on_message_delete");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(shareMsgBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }
}
