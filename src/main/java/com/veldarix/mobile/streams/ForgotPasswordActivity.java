/*
 * Lets a user request a password reset by username or verified email. The submit button sends the
 * request through the network helper, and a broadcast receiver turns the server's reply into an
 * alert. The receiver is registered in onCreate and removed in onDestroy, so replies are handled
 * only while the screen exists. It hands the reply to the UI thread, which parses a status code
 * out of the message text. Only a 200 status closes the screen once the alert is acknowledged.
 */
package com.veldarix.mobile.streams;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.veldarix.mobile.asyncs.ucc.NetworkUtilities;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomEditText;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.customwidgets.CustomToolBar;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class ForgotPasswordActivity extends AppCompatActivity {

    final String TAG = ForgotPasswordActivity.class.getCanonicalName();
    CustomEditText emailEditText;
    CustomTextView tvSuccessText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);
        UtilStreamHandler.getInstance().setWindowInserts(getWindow());
        UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);

        CustomToolBar tbForgotPassword = findViewById(R.id.tbForgotPassword);
        setSupportActionBar(tbForgotPassword);
        // The action bar can be absent, so the up arrow is enabled only when one was set.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        emailEditText = findViewById(R.id.resetUserDetails);
        tvSuccessText = findViewById(R.id.tvSuccessText);
        UtilStreamHandler.getInstance().setPrivacyPolicyView(this, (CustomTextView) findViewById(R.id.copyrights));
        registerNotifications();
        findViewById(R.id.submitButton).setOnClickListener(v -> {
            sendResetPasswordRequest();
        });
        findViewById(R.id.cancelButton).setOnClickListener(v -> {
            finish();
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The privacy policy view is set up again after a configuration change such as rotation.
        UtilStreamHandler.getInstance().setPrivacyPolicyView(this, (CustomTextView) findViewById(R.id.copyrights));
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops replies from reaching an activity that is
        // being torn down.
        unRegisterNotifications();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                finish();
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + e);
        }
        return false;
    }

    /*
     * register for notifications
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            // Unregistering first keeps the receiver from being registered twice for the same
            // notification.
            WSNotification.getInstance().registerNotification(forgotPasswordReceiver, "ws_notification_forgot_password");
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }

    /*
     * unregister the forgot password receiver
     */
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(forgotPasswordReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    private final BroadcastReceiver forgotPasswordReceiver = new BroadcastReceiver() {

        final String TAG = "forgotPasswordReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethodName = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                // Intents whose METHOD is missing or differs, compared ignoring case, are ignored.
                if (strMethodName != null && strMethodName.equalsIgnoreCase("ws_notification_forgot_password")) {
                    // The reply may arrive off the main thread, so the dialog is built on the UI
                    // thread.
                    runOnUiThread(() -> showConfirmationDialog(strMessage));
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[forgotPasswordReceiver.onReceive] Exception : " + e);
            }
        }
    };

    private void sendResetPasswordRequest() {
        try {
            String primaryMdn = "";
            APPMediator.getInstance().hideKeyBoard(this);
            // Input is trimmed, so whitespace-only text counts as empty: the field shows an error
            // and nothing is sent.
            if (emailEditText.getText() != null) {
                primaryMdn = emailEditText.getText().toString().trim();
            }

            if (primaryMdn.isEmpty()) {
                runOnUiThread(() -> {
                    emailEditText.setError("Please enter valid Username / Verified Email Id");
                });
                return;
            }
            // A progress indicator tagged with this activity's name is shown before the request is
            // queued with the action name and the entered value.
            LoadingIndicator.getLoader().showProgress(this, "Please wait...", TAG);
            String[] requestParams = new String[]{"forgotpasswordreq", primaryMdn};
            NetworkUtilities.getInstance().runThreadOnNetwork(requestParams);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendResetPasswordRequest] Exception : " + e);
        }
    }

    private void showConfirmationDialog(String strMessage) {
        try {
            if (strMessage != null && !strMessage.isEmpty()) {
                // The message is read as a bracketed comma list. The first and last characters are
                // dropped, the rest is split on commas with optional spaces, and the second item
                // is parsed as the status. For example "[reset, 200]" becomes "reset, 200", then
                // ["reset", "200"], giving 200. Fewer than two items, or a non-numeric second
                // item, throws; the exception is logged and no dialog appears.
                int iStatusCode = Integer.parseInt(strMessage.substring(1, strMessage.length() - 1).split(",\\s*")[1]);
                // 200 gives the email-sent text, 503 a connection failure, and every other code
                // the invalid-input text.
                String message = iStatusCode == 200 ? "If you have entered a UserName/ Verified Email Id, you should receive an email with a link to complete your password reset" : iStatusCode == 503 ? "Couldn't connect to server" : "Please enter valid UserName / Verified Email Id";
                DialogUtils.getDialogInstance().createAlertDialog(this, "Alert", message, "Ok", null, R.layout.dialog_custom, false, new DialogButtonListener() {
                    @Override
                    public void clickOnPositiveButton() {
                        // Only a successful reset closes the screen; on other codes the user stays
                        // on it to try again.
                        if (iStatusCode == 200) {
                            finish();
                        }
                    }

                    @Override
                    public void clickOnClose() {
                    }

                    @Override
                    public void clickOnNegativeButton() {
                    }
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showConfirmationDialog] Exception : " + e);
        }
    }
}
