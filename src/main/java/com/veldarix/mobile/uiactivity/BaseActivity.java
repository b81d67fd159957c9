/*
 * Locks app screens behind a biometric check whenever the security handler says the lock is due,
 * and gives chat screens default answers they can override. onStart asks SecurityAndPrivacyHandler
 * whether to lock and posts processBioMetricSecurity. That method covers the screen with a
 * full-screen, non-cancelable dialog and starts the device check; on success it shows the unlocked
 * icons and then removes the cover. Tapping the security label retries the check and starts an
 * 8-second watchdog that offers to close the task if the prompt never appears. The fields dialog,
 * convertView, scheduledFuture and biometricErrorDialog carry this state between the callbacks.
 */
package com.veldarix.mobile.uiactivity;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.listeners.ActionCallBacks;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.security.SecurityAndPrivacyHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class BaseActivity extends AppCompatActivity {
    private static final String TAG = BaseActivity.class.getName();
    /**
     * Nothing in this class assigns it, so while it stays null the MainActivity test in onStart
     * fails and the lock check runs.
     */
    public Context activityContext;
    /**
     * View inflated into the cover dialog; dismissDialog clears dialog but leaves this reference,
     * so a later success still updates this old view.
     */
    View convertView = null;
    /**
     * The cover dialog; null means no cover is showing, and processBioMetricSecurity then builds a
     * new one instead of reusing it.
     */
    AlertDialog dialog;
    /**
     * When true, one call to processBioMetricSecurity skips the cover and goes straight to the
     * device check; that call resets it to false.
     */
    protected boolean isClickOnBiometricForLogin = false;
    /**
     * Set only by a successful check and reset at the start of each processBioMetricSecurity run;
     * the watchdog reads it to stand down.
     */
    private boolean isBiometricLockOpenedAndSucceeded = false;

    /**
     * The watchdog's executor; startTimerForLockPopupShow creates a fresh one each time it
     * schedules, and cancelTimerForLockPopupShow shuts it down.
     */
    private ScheduledExecutorService scheduledExecutorService;
    private ScheduledFuture<?> scheduledFuture;

    private android.app.AlertDialog biometricErrorDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);
    }

    @Override
    public void setContentView(int id) {
        super.setContentView(id);
        UtilStreamHandler.getInstance().setWindowInserts(getWindow());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (activityContext instanceof MainActivity) {
            return;
        }
        SecurityAndPrivacyHandler.getInstance().checkEnrolledSecurityLockAndUpdate(this);
        // A pending push event asks for the delayed variant of the lock decision, and the post is
        // then delayed 80 ms instead of 0.
        boolean isDelayNeedToCheck = StreamsApplication.getInstance().isNeedDelayToShowLockForPushEvent;
        if (SecurityAndPrivacyHandler.getInstance().isShowSecurityLockToUser(isDelayNeedToCheck)) {
            // Even with 0 ms the lock runs only after onStart has returned, because it is posted
            // to the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                StreamsApplication.getInstance().isNeedDelayToShowLockForPushEvent = false;
                processBioMetricSecurity(null);
            }, isDelayNeedToCheck ? 80 : 0);
        }

        // Cleared here as well as in the posted task, so the push delay applies to this start
        // only, even when no lock is shown.
        StreamsApplication.getInstance().isNeedDelayToShowLockForPushEvent = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Records when the screen was left; the handler presumably measures the next lock decision
        // from this time for the selected lock type.
        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(SecurityAndPrivacyHandler.getInstance().getSelectedSecurityLockType());
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // UI_HIDDEN arrives when every UI of the app leaves the screen, so this is where the app
        // decides to flag the lock dialog for its return.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
                // super.getClass() still yields the runtime subclass, so the flag is set only when
                // the only task's top activity is this screen.
                setBioMetricDialogShow(super.getClass().getName());
            } else {
                // On older releases the flag starts as "app not in foreground"; the check below
                // then clears it if the user is only in a helper app.
                StreamsApplication.getInstance().isBioMetricDialogShow = !APPMediator.getInstance().isAppInForeGround();
                if (StreamsApplication.getInstance().isBioMetricDialogShow) {
                    List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) StreamsApplication.getInstance().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10);
                    // The flag is cleared only when the top task's top activity is a contacts
                    // screen, the document picker or a camera, so returning from such a picker
                    // does not demand the lock. An empty list or missing top activity keeps the
                    // flag.
                    if (!(taskInfo.size() < 1 || taskInfo.get(0) == null || taskInfo.get(0).topActivity == null || (!taskInfo.get(0).topActivity.getClassName().contains("contacts") && !taskInfo.get(0).topActivity.getClassName().equals("com.android.documentsui.picker.PickActivity") && !taskInfo.get(0).topActivity.getClassName().contains("camera")))) {
                        StreamsApplication.getInstance().isBioMetricDialogShow = false;
                    }
                }
            }
        }
    }

    public void setBioMetricDialogShow(String name) {
        try {
            List<ActivityManager.RunningTaskInfo> taskInfo = ((ActivityManager) StreamsApplication.getInstance().getSystemService(ACTIVITY_SERVICE)).getRunningTasks(10);
            // True is written only for exactly one task whose top class matches name; otherwise
            // the flag keeps its earlier value, and any exception is logged.
            if (!(taskInfo.size() != 1 || taskInfo.get(0) == null || taskInfo.get(0).topActivity == null || !taskInfo.get(0).topActivity.getClassName().equals(name))) {
                StreamsApplication.getInstance().isBioMetricDialogShow = true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setBioMetricDialogShow] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the cover and the watchdog here keeps them from outliving the activity's
        // window, and the lock time is saved as in onPause.
        dismissDialog();
        cancelTimerForLockPopupShow();
        SecurityAndPrivacyHandler.getInstance().setSecurityLockTime(SecurityAndPrivacyHandler.getInstance().getSelectedSecurityLockType());
    }

    protected void processBioMetricSecurity(ActionCallBacks actionCallBacks) {
        try {
            // When the handler says no biometric prompt is needed, the else branch reports success
            // at once so the caller's action still runs.
            boolean isBiometricShow = SecurityAndPrivacyHandler.getInstance().isBiometricShow(activityContext);
            WSLog.writeInfoLog(TAG, "[processBioMetricSecurity] biometricShow : " + isBiometricShow
                    + ", isClickOnBiometricForLogin : " + isClickOnBiometricForLogin + ", dialog: " + dialog + ", convertView: " + convertView);
            if (isBiometricShow) {
                if (!isClickOnBiometricForLogin) {
                    if (dialog == null) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.FullScreenDialog);
                        convertView = getLayoutInflater().inflate(R.layout.activity_security_and_privacy, null);
                        alertDialogBuilder.setView(convertView);
                        alertDialogBuilder.setCancelable(false);
                        dialog = alertDialogBuilder.show();
                        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    // The listener is set again on every call, replacing the previous one, so a
                    // tap always retries with the latest actionCallBacks.
                    CustomTextView tvSecurityType = convertView.findViewById(R.id.tvSecurityType);
                    tvSecurityType.setOnClickListener(view -> {
                        StreamsApplication.getInstance().isBioMetricDialogShow = true;
                        WSLog.writeInfoLog(TAG, "[processBioMetricSecurity] === setOnClickListener === ");
                        processBioMetricSecurity(actionCallBacks);
                        // Cancelling first is needed because startTimerForLockPopupShow returns
                        // early while a timer is pending, so each tap restarts the full 8 seconds.
                        cancelTimerForLockPopupShow();
                        startTimerForLockPopupShow();
                    });
                }
                isClickOnBiometricForLogin = false;
                isBiometricLockOpenedAndSucceeded = false;
                // Only onAuthenticationSucceeded and a visible prompt change state; failures and
                // errors are logged and leave the cover up for another tap.
                SecurityAndPrivacyHandler.getInstance().checkDeviceCanAuthenticateWithBiometrics(BaseActivity.this, new SecurityAndPrivacyHandler.SecurityAndPrivacyCallBack() {
                    @Override
                    public void onAuthenticationSucceeded() {
                        try {
                            WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] === BIOMETRIC LOCK SUCCEEDED === : ");
                            cancelTimerForLockPopupShow();
                            isBiometricLockOpenedAndSucceeded = true;
                            if (actionCallBacks != null)
                                actionCallBacks.actionSuccess();
                            StreamsApplication.getInstance().isBioMetricDialogShow = false;
                            if (convertView != null) {
                                CustomTextView tvAppName = convertView.findViewById(R.id.tvAppName);
                                AppCompatImageView ivSecurityType = convertView.findViewById(R.id.ivSecurityType);
                                AppCompatImageView ivLock = convertView.findViewById(R.id.ivLock);
                                ivLock.setBackground(getDrawable(R.drawable.ic_security_unlocked));
                                tvAppName.setText(getString(R.string.txt_biometric_app_unlock));
                                ivSecurityType.setImageResource(R.drawable.ic_biometric_success);
                            }
                            // The cover stays up briefly so the unlocked icon is seen: 1000 ms
                            // when an action follows, 300 ms on a plain return to the screen.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                dismissDialog();
                            }, actionCallBacks != null ? 1000 : 300);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationSucceeded Exception : " + e);
                        }
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationFailed : ");
                    }

                    @Override
                    public void onAuthenticationError() {
                        WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationError : ");
                    }

                    @Override
                    public void onAuthenticationPopupVisible(boolean isBiometricShown) {
                        WSLog.writeErrLog(TAG, "[checkAppSecurityAuthentication] onAuthenticationPopupVisible isBiometricShown : " + isBiometricShown);
                        // A visible system prompt proves the check started, so the watchdog no
                        // longer needs to fire.
                        if (isBiometricShown) {
                            cancelTimerForLockPopupShow();
                        }
                    }
                });
            } else {
                if (actionCallBacks != null) {
                    actionCallBacks.actionSuccess();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processBioMetricSecurity] Exception : " + e);
        }
    }

    /**
     * Setting dialog to null lets the next lock build a fresh cover instead of reusing a dismissed
     * one.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Shows the lock when the caller says biometrics are on or the delayed lock decision says it
     * is due; otherwise it calls actionSuccess directly. A null callback on that path throws, and
     * the catch only logs it.
     */
    public void checkBiometricSecurityForEveryLaunch(boolean isBiometricEnabled, ActionCallBacks actionCallBacks) {
        try {
            boolean isShow = SecurityAndPrivacyHandler.getInstance().isShowSecurityLockToUser(true);
            if (isBiometricEnabled || isShow) {
                processBioMetricSecurity(actionCallBacks);
            } else {
                actionCallBacks.actionSuccess();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[checkBiometricSecurityForEveryLaunch] Exception : " + e);
        }
    }


    // Shows an error dialog if the biometric prompt has not become visible within 8 seconds
    private void startTimerForLockPopupShow() {
        try {
            WSLog.writeInfoLog(TAG, "[startTimerForLockPopupShow] == START TIMER TO FOR BIOMETRIC LOCK === :  ");
            // A pending timer is left running, so repeated calls within 8 seconds schedule nothing
            // new.
            if (scheduledFuture != null && !scheduledFuture.isDone()) {
                WSLog.writeInfoLog(TAG, "[startTimerForLockPopupShow] == TIMER IS IN PROGRESS === :  ");
                return;
            }
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledFuture = scheduledExecutorService.schedule(() -> {
                // The scheduled task runs on the executor's thread, so the dialog work is posted
                // to the main looper where views may be touched.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isBiometricLockOpenedAndSucceeded) {
                        WSLog.writeInfoLog(TAG, "[startTimerForLockPopupShow] == BIOMETRIC SECURITY SUCCEEDED === :  ");
                        cancelTimerForLockPopupShow();
                        return;
                    }
                    // At most one error dialog shows at a time; a second firing while it is
                    // visible does nothing.
                    if (biometricErrorDialog != null && biometricErrorDialog.isShowing()) {
                        WSLog.writeInfoLog(TAG, "[startTimerForLockPopupShow] == ALERT DIALOG ALREADY SHOWING === :  ");
                        return;
                    }
                    biometricErrorDialog = null;
                    biometricErrorDialog = DialogUtils.getDialogInstance().createAlertDialog(BaseActivity.this, "Alert", "An error occurred due to the biometric lock. Please relaunch the application", "Yes", null, R.layout.dialog_custom, false, new DialogButtonListener() {
                        @Override
                        public void clickOnClose() {

                        }

                        @Override
                        public void clickOnPositiveButton() {
                            // Yes closes every activity of this task below and including this one,
                            // leaving a relaunch as the only way back in.
                            finishAffinity();
                        }

                        @Override
                        public void clickOnNegativeButton() {

                        }
                    });
                });
            }, 8, TimeUnit.SECONDS);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startTimerForLockPopupShow] Exception : " + e);
        }
    }

    private void dismissBiometricErrorDialog() {
        try {
            // Dismiss only when showing, but the reference is cleared either way so the watchdog
            // can build a new dialog next time.
            if (biometricErrorDialog != null && biometricErrorDialog.isShowing()) {
                biometricErrorDialog.dismiss();
            }
            biometricErrorDialog = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[dismissBiometricErrorDialog] Exception : " + e);
        }
    }

    public void cancelTimerForLockPopupShow() {
        try {
            WSLog.writeInfoLog(TAG, "[cancelTimerForLockPopupShow] == scheduledFuture: " + scheduledFuture);
            // Cancelling the watchdog also removes any error dialog it already showed, which is
            // how a later success clears the alert.
            dismissBiometricErrorDialog();
            if (scheduledFuture != null) {
                // cancel(true) stops a task that has not run yet; shutdown then releases the
                // executor, and both references are nulled so the next start creates new ones.
                scheduledFuture.cancel(true);
                scheduledFuture = null;
            }
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
                scheduledExecutorService = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cancelTimerForLockPopupShow] Exception :: " + e);
        }
    }

    /*
     * Details of the chat window a screen shows. ChatOptions reads them through
     * ChatOptionsActivity; the chat screens override them, and a screen with no chat window keeps
     * these neutral answers.
     */

    public int getWindowType() {
        // Chat screens override this; any screen that does not override it reports 1.
        return 1;
    }

    public String getWindowId() {
        return null;
    }

    public String getWindowName() {
        return null;
    }

    public void startOrJoinToLiveStream(boolean isSessionCreateRequired) {
    }

    public View getBottomSheetView() {
        return null;
    }

    public void showPinnedItems() {
    }

    public boolean isDirect() {
        return false;
    }

    public ArrayList<ContentValues> getArrayList() {
        // A new empty list on each call, so a caller that adds to it changes nothing for later
        // callers.
        return new ArrayList<>();
    }

}
