/*
 * Serves as the launcher screen that decides, from stored preferences and the launching intent,
 * whether to show the login form, download startup content or go straight to the home screen.
 * onCreate routes the flow: an instance that is not the task root finishes at once, a pending
 * reload starts a content download, complete stored credentials lead to
 * checkUserTypeAndPerformStartUpOperations, and otherwise the login layout is shown. Login sends
 * the username and an MD5 hex of the password through NetworkUtilities, while the service
 * agreement, device verification and retry steps are public entry points. Progress, retry and
 * sign-in error events arrive as notifications handled by initalDataNotificationReceiver.
 * APPMediator holds this activity from onCreate until finish or onDestroy sets it back to null.
 */
package com.veldarix.mobile.streams;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.NetworkUtilities;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.SQLiteDBManager;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCSQLiteDB;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.WebSQliteHandler;
import com.veldarix.mobile.listeners.ActionCallBacks;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.deeplinking.ConnectMeViewer;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.welcome.WelcomeStreamsActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseActivity {

    /**
     * Log tag for this class, holding the fully qualified class name; dumpIntent's exception path
     * uses it even when a different tag is passed in.
     */
    private static String TAG = MainActivity.class.getName();

    /**
     * Incremented each time a verification code is submitted, before the server replies, so a
     * positive value means at least one earlier code was sent; showDeviceVerificationScreen then
     * shows the invalid-code dialog, and the back key resets it to 0.
     */
    int verificationcode_worng_attempt_count = 0;
    /**
     * Counts calls to retryForInitalData; on the fourth call the stored credentials are cleared
     * and the count goes back to 0.
     */
    int ireconnectCount = 0;
    /**
     * Username and hashed password of the latest request, written only by userLoginAuthentication.
     */
    String strUserName = "";
    String strPassWord = "";
    /**
     * Time in epoch seconds of the first retryForSQLiteData call in a retry run; 0 means no run is
     * in progress.
     */
    long lSqliteFetch_StartTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, since Android reads the theme while it sets
        // up the activity window.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        WSUtil.dumpIntent(TAG, getIntent());
        activityContext = this;
        clearScreenOnFlag();

        WSLog.writeInfoLog(TAG, "[onCreate] .............................");

        // Another instance already sits at the root of this task, so this one closes without
        // touching shared state. It opens the ConnectMe screen only when the intent asks for it
        // and at least one of the three stored credential values is empty.
        if (!isTaskRoot()) {
            finish();
            try {
                if (getIntent().getBooleanExtra("openconnectmewindow", false)) {
                    if (WSSharePreferences.getInstance().getParam("wsuserid").equals("")
                            || WSSharePreferences.getInstance().getParam("passwordKey").equals("")
                            || WSSharePreferences.getInstance().getParam("xauthtoken").equals("")) {
                        openConnectMeActivity();
                    }
                }
            } catch (Exception e) {
            }
            return;
        }

        // Registered before anything else so other helpers can reach this activity during the
        // startup work below.
        APPMediator.getInstance().setMainActivityContext(this);

        WSNotification.getInstance().setHomeContext(this);

        try {
            // A failure here is swallowed, so startup goes on even if the database helper cannot
            // be created.
            SQLiteDBManager.initializeInstance(new UCCSQLiteDB(this));
        } catch (Exception e) {
        }

        WSLog.writeInfoLog(TAG, "reloadSqLiteData ............................." + WSSharePreferences.getInstance().getBoolParam("reload_sqlite"));
        // A pending reload request takes priority over login and home: the method returns here and
        // the rest of onCreate, including the deep-link handling at the end, is skipped.
        if (WSSharePreferences.getInstance().getBoolParam("reload_sqlite")) {
            reloadSqLiteData();
            return;
        }

        // Clears the forced-logout flag so a new session does not start out marked as expired.
        resetSessionValues();

        if (isReLogin()) {
            WSLog.writeErrLog(TAG, "User already logged in previously user is " + WSSharePreferences.getInstance().getParam("wsuserid"));
            checkUserTypeAndPerformStartUpOperations();
        } else {
            showLoginScreen();
            try {
                // Only the exact text "Your session has expired." shows the inline label, and the
                // return skips both the dialog below and the ConnectMe routing.
                if (getIntent().getStringExtra("alertmessage") != null && getIntent().getStringExtra("alertmessage").equals("Your session has expired.")) {
                    ((TextView) findViewById(R.id.sesion_expired_msg)).setVisibility(View.VISIBLE);
                    return;
                } else {
                    ((TextView) findViewById(R.id.sesion_expired_msg)).setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }

            try {
                // Any other non-empty alert message is shown in a dialog, and the return again
                // skips the ConnectMe routing at the end.
                if (getIntent().getStringExtra("alertmessage") != null && !getIntent().getStringExtra("alertmessage").equals("")) {
                    AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
                    alertdialog.setMessage(getIntent().getStringExtra("alertmessage"));
                    alertdialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertdialog.show();
                    return;
                }
            } catch (Exception e) {
            }
        }

        // Reached after the relogin path and after a login screen with no alert. Any of the three
        // intent extras opens the ConnectMe screen; openConnectMeActivity prefers "uid" and falls
        // back to "referrer".
        try {
            if (getIntent().getBooleanExtra("openconnectmewindow", false)) {
                openConnectMeActivity();
            } else if (getIntent().getStringExtra("uid") != null) {
                openConnectMeActivity();
            } else if (getIntent().getStringExtra("referrer") != null) {
                openConnectMeActivity();
            }

            dumpIntent(TAG, getIntent());
        } catch (Exception e) {
        }

    }

    /*
     * Returns true when the user credentials, the downloaded data and valid IM, SoftPhone and Node
     * server addresses are already stored in SharedPreferences.
     */
    private boolean isReLogin() {
        boolean isReLogin = false;
        try {
            if (!WSSharePreferences.getInstance().getParam("wsuserid").equals("")
                    && !WSSharePreferences.getInstance().getParam("passwordKey").equals("")
                    && !WSSharePreferences.getInstance().getParam("xauthtoken").equals("")) {

                if (!WSSharePreferences.getInstance().getBoolParam("got_sqlite")) {
                    return false;
                }

                String strIMServer = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.imserverips");
                if (strIMServer.isEmpty()) {
                    return false;
                }
                if (!strIMServer.contains("ws://") && !strIMServer.contains("wss://")) {
                    return false;
                }

                String strSoftPhoneServer = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.sipproxyip");
                if (strSoftPhoneServer.isEmpty()) {
                    return false;
                }
                if (!strSoftPhoneServer.contains("ws://") && !strSoftPhoneServer.contains("wss://")) {
                    return false;
                }

                String strNodeServer = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
                if (strNodeServer.isEmpty()) {
                    return false;
                }
                if (!strNodeServer.contains("ws://") && !strNodeServer.contains("wss://")) {
                    return false;
                }

                WSLog.writeErrLog(TAG, "[isReLogin] User id " + WSSharePreferences.getInstance().getParam("wsuserid") + " , IM " + strIMServer + " , SoftPhone " + strSoftPhoneServer + " , Node " + strNodeServer);

                isReLogin = true;
            }
        } catch (Exception e) {
            // An exception from the preferences lands here and leaves the result false, so the
            // user gets the login screen.
            WSLog.writeErrLog(TAG, "Exception in isReLogin : " + e);
        }

        return isReLogin;
    }

    public void insertDefaultStatusMsgsInDB() {
        try {
            /*Insert Default Status Message in DB if not entered*/
            if (!WSSharePreferences.getInstance().getBoolParam("IS_DEFAULT_STATUS_MESSAGES_EXIST")) {
                ArrayList<ContentValues> arrayList = MessengerHelper.getInstance().getWorldSmartStatusMessages();
                ContentValues values = UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_STATUSMESSAGES", arrayList);
                if (values.getAsLong("listcount") > 0) {
                    WSSharePreferences.getInstance().setBoolParam("IS_DEFAULT_STATUS_MESSAGES_EXIST", true);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertDefaultStatusMsgsInDB : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            clearScreenOnFlag();
            // Drops the notification receiver so it stops calling methods on a destroyed activity.
            unRegisterNotifications();
            APPMediator.getInstance().setMainActivityContext(null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }

    private void clearScreenOnFlag() {
        try {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearScreenOnFlag] Exception : " + e);
        }
    }

    private void addScreenOnFlag() {
        try {
            // The flag is cleared first so adding it never stacks on an earlier state; it keeps
            // the screen on from the login request until an error or onDestroy clears it.
            clearScreenOnFlag();
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addScreenOnFlag] Exception : " + e);
        }
    }

    public void checkUserTypeAndPerformStartUpOperations() {
        try {
            // A customer is a user whose service count is 0 and whose seat type contains
            // "Bussiness"; see getUserType.
            boolean bIsCustomer = getUserType();

            WSLog.writeInfoLog(TAG, "Initial Loading Status : " + WSSharePreferences.getInstance().getBoolParam("isAllStartupOperationsDone"));

            // Three outcomes: a non-customer whose startup work is not done downloads content;
            // anyone else without got_sqlite has the startup flag reset and downloads too;
            // everyone else goes to the home screen. A customer with startup not done but
            // got_sqlite set therefore goes straight home.
            if (!WSSharePreferences.getInstance().getBoolParam("isAllStartupOperationsDone")
                    && !bIsCustomer) {
                setContentView(R.layout.loader);
                // Any loader already on screen is hidden first so the initializing loader is the
                // only one showing.
                if (LoadingIndicator.getLoader().isShowing())
                    LoadingIndicator.getLoader().hideProgress();

                LoadingIndicator.getLoader().showProgressOnInitializing(this, "Downloading content please wait...", TAG);
                // Starts the background startup job; the loader stays up until showHomeScreen
                // hides it or a notification hands control back.
                APPMediator.getInstance().runThreadOnBackground(new String[]{"1", "mobile_stream_new"});
            } else if (!WSSharePreferences.getInstance().getBoolParam("got_sqlite")) {
                WSSharePreferences.getInstance().setBoolParam("isAllStartupOperationsDone", false);
                setContentView(R.layout.loader);
                if (LoadingIndicator.getLoader().isShowing())
                    LoadingIndicator.getLoader().hideProgress();

                LoadingIndicator.getLoader().showProgressOnInitializing(this, "Downloading content please wait...", TAG);
                APPMediator.getInstance().runThreadOnBackground(new String[]{"1", "mobile_stream_new"});
            } else {
                showHomeScreen();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in checkUserTypeAndPerformStartUpOperations : " + e);
        }
    }

    public void reloadSqLiteData() {
        try {
            WSLog.writeInfoLog(TAG, "reloadSqLiteData ............................." + WSSharePreferences.getInstance().getBoolParam("got_sqlite"));
            // Does nothing when got_sqlite is already set, which leaves the activity on whatever
            // layout it had, since onCreate returns right after this call.
            if (!WSSharePreferences.getInstance().getBoolParam("got_sqlite")) {
                WSSharePreferences.getInstance().setBoolParam("isAllStartupOperationsDone", false);
                setContentView(R.layout.loader);
                if (LoadingIndicator.getLoader().isShowing())
                    LoadingIndicator.getLoader().hideProgress();

                LoadingIndicator.getLoader().showProgressOnInitializing(this, "Downloading content please wait...", TAG);
                APPMediator.getInstance().runThreadOnBackground(new String[]{"1", "mobile_stream_new"});
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[reloadSqLiteData] Exception : " + e);
        }
    }

    public boolean getUserType() {
        // Starts at 1 so a missing or "null" addon status never counts as a customer. A value that
        // is not a number throws from parseInt, is logged, and the method returns false.
        int nMaxServiceCount = 1;
        boolean bIsCustomer = false;
        try {
            if (!WSSharePreferences.getInstance().getParam("uccaddonstatus").equals("") && !WSSharePreferences.getInstance().getParam("uccaddonstatus").equals("null"))
                nMaxServiceCount = Integer.parseInt(WSSharePreferences.getInstance().getParam("uccaddonstatus"));

            // For example "0" with a seat type containing "Bussiness" gives true, while "2" with
            // the same seat type gives false.
            if (nMaxServiceCount == 0 && WSSharePreferences.getInstance().getParam("userseattype").indexOf("Bussiness") != -1) {
                // Customer User
                bIsCustomer = true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUserType() :: " + e);
        }
        return bIsCustomer;
    }


    public void showLoginScreen() {
        try {
            boolean bWelcomeScreenStatus = WSSharePreferences.getInstance().getBoolParam("key_pref_welcome_screen_seen");
            String strLastLoggedInUser = WSSharePreferences.getInstance().getParam("WS_USER_NAME");

            WSLog.writeInfoLog(TAG, "[showLoginScreen] bWelcomeScreenStatus " + bWelcomeScreenStatus + " , strLastLoggedInUser " + strLastLoggedInUser);

            // The welcome activity is launched only when neither the stored flag nor the intent
            // extra says it was seen. When the extra is true, the flag is saved instead, so the
            // next launch skips the welcome check.
            if (!WSSharePreferences.getInstance().getBoolParam("key_pref_welcome_screen_seen")) {
                if (!getIntent().getBooleanExtra("key_pref_welcome_screen_seen", false)) {
                    showWelcomeScreen();
                } else {
                    WSSharePreferences.getInstance().setBoolParam("key_pref_welcome_screen_seen", true);
                }
            }

            // The login layout is set either way, so it is underneath when the user returns from
            // the welcome activity.
            setContentView(R.layout.activity_login);
            setPrivacyPolicyView();

            // Registered here because the login screen is where the progress, retry and sign-in
            // error notifications are handled.
            registerNotifications();

            final EditText txtUserName = (EditText) findViewById(R.id.username);
            final EditText txtPassword = (EditText) findViewById(R.id.password);
            Button loginButton = (Button) findViewById(R.id.login);
            ImageView ivFingerPrintIcon = (ImageView) findViewById(R.id.ivFingerPrint);
            ivFingerPrintIcon.setOnClickListener(view -> performFingerPrintLogin());
            CustomTextView tvForgotPassword = findViewById(R.id.tvForgotpassword);
            tvForgotPassword.setVisibility(View.VISIBLE);
            tvForgotPassword.setPaintFlags(tvForgotPassword.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            tvForgotPassword.setOnClickListener((view) -> {
                Intent forgotPasswordIntent = new Intent(MainActivity.this, ForgotPasswordActivity.class);
                startActivity(forgotPasswordIntent);
            });

            setClickListener_LoginButton(txtUserName, txtPassword, loginButton);

			/*Get Previously Logged in User in that Device */
            String strUserName = WSSharePreferences.getInstance().getParam("WS_USER_NAME");
            // Prefills the last username and moves focus to the password so a returning user only
            // types the password.
            if (strUserName != null && !strUserName.isEmpty()) {
                txtUserName.setText(strUserName);
                txtPassword.requestFocus();
            }

            try {
                // The sign-up link is shown only for the non-WorldSmart ConnectMe login entry, but
                // the click listener below is attached in every case.
                if (getIntent().getBooleanExtra("key_cm_non_ws_user_login_page", false)) {
                    ((LinearLayout) findViewById(R.id.sign_up_streams)).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.stream_user_click)).setPaintFlags(((TextView) findViewById(R.id.stream_user_click)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                }

                ((LinearLayout) findViewById(R.id.sign_up_streams)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
						/* Login page free user sign up click */
                        try {
                            Intent intentStreamsCM = new Intent(MainActivity.this, ConnectMeViewer.class);

                            // When the intent has no extras, getExtras returns null and this line
                            // throws, so the exception is logged and the viewer is not started.
                            if (getIntent().getExtras().getString("tinyurl") != null) {
                                intentStreamsCM.setData(getIntent().getData());
                                intentStreamsCM.putExtra("tinyurl", getIntent().getExtras().getString("tinyurl"));
                            }

                            startActivity(intentStreamsCM);
                            // This activity finishes after the viewer starts, so back does not
                            // return to the login form.
                            finish();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[showLoginScreen] Exception : " + e);
                        }
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[showLoginScreen] Exception : " + e);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in showLoginScreen : " + e);
        }
    }

    private void showWelcomeScreen() {
        try {
            WSLog.writeInfoLog(TAG, "showWelcomeScreen ::::::::::::::::: ");

            Intent intent = new Intent(MainActivity.this, WelcomeStreamsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showWelcomeScreen] Exception : " + e);
        }
    }

    private void resetSessionValues() {
        try {
            // Cleared on each launch so a new session starts out not flagged as force-logged-out.
            WSSharePreferences.getInstance().setBoolParam("share_pref_session_expired_force_log_out_initiated", false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[resetSessionValues] Exception : " + e);
        }
    }

    public void showHomeScreen() {
        try {
            // Hides any loading dialog before the biometric check, which may show its own prompt.
            LoadingIndicator.getLoader().hideProgress();
            checkBiometricSecurityForEveryLaunch(false,new ActionCallBacks(){
                @Override
                public void actionSuccess() {
                    // Background task started only after the biometric check succeeds, before the
                    // home screen is launched.
                    APPMediator.getInstance().runThreadOnBackground(new String[]{"45", "mobile_clientip"});

                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                    /*
                     * If Activity Launched From Gcm Message, Pass The Origin, Message And Message Window Open Status
                     */
                    if (getIntent().hasExtra("origin") && getIntent().getStringExtra("origin").equalsIgnoreCase("gcm")) {
                        intent.putExtra("origin", getIntent().getStringExtra("origin"));
                        intent.putExtra("WINDOW_OPEN_STATUS", getIntent().getBooleanExtra("WINDOW_OPEN_STATUS", false));
                        intent.putExtra("MESSAGE", getIntent().getStringExtra("MESSAGE"));
                    }
                    try {
                        if (getIntent().hasExtra("tinyurl")) {
                            // A non-empty tiny URL marks ConnectMe startup as required and passes
                            // both the URL and the intent data on to the home screen.
                            if (getIntent().getExtras().getString("tinyurl") != null && !getIntent().getExtras().getString("tinyurl").equals("")) {
                                APPMediator.getInstance().setIsWsConnectMeStartRequire(true);
                                intent.putExtra("tinyurl", getIntent().getExtras().getString("tinyurl"));
                                intent.setData(getIntent().getData());
                            }
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[actionSuccess] Exception : " + e);
                    }

                    startActivity(intent);
                    dismissActivity();
                }

                @Override
                public void actionFailed() {
                    // On failure no home screen is started; this activity simply closes after the
                    // delay.
                    dismissActivity();
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showHomeScreen : " + e);
        }
    }

    public void dismissActivity() {
        try {
            // The finish call runs about one second later on the Timer's own background thread,
            // not on the main thread.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[dismissActivity] Exception :: " + e);
        }
    }

    public void retryForInitalData() {
        try {
            WSLog.writeErrLog(TAG, "retryForInitalData ------------------ ireconnectCount :: " + ireconnectCount);
            // Pre-increment, so calls one to three retry the startup job and the fourth gives up:
            // it clears the password key and auth token so the next launch is not a relogin, shows
            // the login form with the connect error, and resets the count.
            if (++ireconnectCount > 3) {
                WSSharePreferences.getInstance().setStringParam("passwordKey", "");
                WSSharePreferences.getInstance().setStringParam("xauthtoken", "");
                LoadingIndicator.getLoader().hideProgress();
                showLoginScreen();
                displayConnectErrorAlert();
                ireconnectCount = 0;
                return;
            }
            setContentView(R.layout.loader);
            APPMediator.getInstance().runThreadOnBackground(new String[]{"1", "mobile_stream_new"});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in retryForInitalData : " + e);
        }
    }

    public void retryForSQLiteData() {
        try {
            // Elapsed time is measured in whole seconds from the first call in the run.
            long lSqliteFetch_EndTime = (System.currentTimeMillis()) / 1000;
            WSLog.writeInfoLog(TAG, "retryForSQLiteData ::::: " + (lSqliteFetch_EndTime - lSqliteFetch_StartTime));

            // The first call only records the start time. Later calls give up once more than
            // 3*60*5 = 900 seconds have passed, about fifteen minutes: for example, a start at
            // 1000 and a call at 1901 gives 901 and ends the run.
            if (lSqliteFetch_StartTime == 0)
                lSqliteFetch_StartTime = lSqliteFetch_EndTime;
            else if ((lSqliteFetch_EndTime - lSqliteFetch_StartTime) > ((3 * 60) * 5)) {
                LoadingIndicator.getLoader().hideProgress();
                // Clearing these credentials makes isReLogin return false next time, so the user
                // has to sign in again.
                WSSharePreferences.getInstance().setStringParam("passwordKey", "");
                WSSharePreferences.getInstance().setStringParam("xauthtoken", "");
                lSqliteFetch_StartTime = 0;
                showLoginScreen();
                displayConnectErrorAlert();
                return;
            }

            WSLog.writeInfoLog(TAG, "is network available :::: " + APPMediator.getInstance().isNetworkAvailable());
            APPMediator.getInstance().isNetworkAvailable();

            setContentView(R.layout.loader);

            // Starts another download from the web; further progress or retry notifications come
            // back through initalDataNotificationReceiver.
            WebSQliteHandler.getInstance().loadSqliteFromWeb(this);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in retryForSQLiteData : " + e);
        }
    }

    @Override
    public void finish() {
        super.finish();
        try {
            // Cleared in finish as well as onDestroy so the mediator stops pointing at this
            // activity as soon as it begins to close.
            APPMediator.getInstance().setMainActivityContext(null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in finish :: " + e);
        }
    }

    public void showUserBlockedScreen() {
        try {
            // Replaces the whole screen with the blocked layout; nothing else changes.
            setContentView(R.layout.blocked);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showUserBlockedScreen :: " + e);
        }
    }

    public void display_ErrorMsgAlert_For_401(String strErrMsg) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so the user has to press OK, whose handler is empty and relies on
            // the default dismiss of AlertDialog buttons.
            builder.setTitle("Signin Alert")
                    .setMessage(strErrMsg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            builder.create().show();
            // Empties the password field so the rejected password is not submitted again.
            EditText pwd = (EditText) findViewById(R.id.password);
            pwd.setText("");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in display_ErrorMsgAlert_For_401 : " + e);
        }
    }

    public void displayConnectErrorAlert() {
        try {
            // Reuses the session-expired label; on a layout without that view the method returns
            // without showing anything.
            TextView tvErrorMsg = (TextView) findViewById(R.id.sesion_expired_msg);
            if (tvErrorMsg == null) {
                return;
            }
            tvErrorMsg.setVisibility(View.VISIBLE);
            tvErrorMsg.setText(WorldsmartConstants.PRODUCT_NAME + " " + WorldSmartAlerts.ALERTDIALOG_COULD_NOT_RECEIVE_CONTENT);

            // The keep-screen-on flag added for the login request is released once the attempt has
            // failed.
            clearScreenOnFlag();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in display_ErrorMsgAlert_For_401 : " + e);
        }
    }

    /*
     * Validates the fields and sends the login request when the login button is clicked.
     * */
    public void setClickListener_LoginButton(final EditText txtUserName, final EditText txtPassword, Button loginButton) {
        try {
            loginButton.setOnClickListener((view) -> {

                // Nothing is sent when a field is empty; validateUserName_Password_Fields shows
                // the field error itself.
                if (validateUserName_Password_Fields(txtUserName, txtPassword)) {
                    APPMediator.getInstance().hideKeyBoard(MainActivity.this);
                    LoadingIndicator.getLoader().showProgressOnLogin(MainActivity.this, "Authenticating ...", TAG);

                    // The progress dialog was shown first, so on the offline path it is hidden
                    // again before the toast.
                    if (!isNetworkAvailable()) {
                        LoadingIndicator.getLoader().hideProgress();
                        DialogUtils.getDialogInstance().showToast(this, "Please check your network connection.");
                    } else {
                        String strLoggedInUserName = WSSharePreferences.getInstance().getParam("WS_USER_NAME");
                        // A different username, compared case-insensitively, turns off app
                        // security so the previous user's biometric login does not carry over to
                        // this account.
                        if (strLoggedInUserName != null && !strLoggedInUserName.equalsIgnoreCase(txtUserName.getText().toString().trim())){
                            WSSharePreferences.getInstance().setBoolParam("app_security_enabled", false);
                        }
                        String strEncryptedUserName = txtUserName.getText().toString();
                        // The username is stored trimmed before the request, and
                        // performFingerPrintLogin later compares it with the field text.
                        WSSharePreferences.getInstance().setStringParam("WS_USER_NAME", strEncryptedUserName.trim());
                        // The password is trimmed and MD5-hashed before sending; only the
                        // 32-character hex string leaves this method.
                        userLoginAuthentication((txtUserName.getText().toString().trim()), (getMD5ForPwd(txtPassword.getText().toString().trim())));
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in setClickListener_LoginButton : " + e);
        }
    }

    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netActiveInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo netWifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Returns false only when both the mobile and the Wi-Fi network are missing or not
            // connected; either one connected is enough for true.
            if ((netActiveInfo == null || !netActiveInfo.isConnected()) && (netWifiInfo == null || !netWifiInfo.isConnected())) {
                return false;
            }
        } catch (Exception e) {
            // Falls through to true when the check throws, so a failed check never blocks a login
            // attempt.
            WSLog.writeErrLog(TAG, "Exception in isNetworkAvailable :: " + e);
        }
        return true;
    }

    /*
     * If user didn't enter Username and Password an error message related to that field will be
     *  displayed in red color.*/

    public boolean validateUserName_Password_Fields(EditText txtUserName, EditText txtPassword) {
        try {
            // The username is checked first, so when both fields are empty only the username gets
            // the error. Text that is only spaces counts as empty once trimmed.
            if (txtUserName.getText().toString() == null || (txtUserName.getText().toString() != null && txtUserName.getText().toString().trim().equals(""))) {
                txtUserName.requestFocus();
                txtUserName.setError(getString(R.string.valid_username));
                return false;
            } else if (txtPassword.getText().toString() == null || (txtPassword.getText().toString() != null && txtPassword.getText().toString().trim().equals(""))) {
                txtPassword.requestFocus();
                txtPassword.setError(getString(R.string.valid_pwd));
                return false;
            }
        } catch (Exception e) {
            // An exception here is logged and the method returns true, which lets the login go
            // ahead.
            WSLog.writeInfoLog(TAG, "Exception in validateUserName_Password_Fields : " + e);
        }
        return true;
    }

    /*
     * Input		UserName, Password hash
     * Process		Sends the authentication request to the server
     */
    public void userLoginAuthentication(String strUserName, String strPassWord) {
        try {
            // Keeps the screen on while the request is running; displayConnectErrorAlert and
            // onDestroy clear it.
            addScreenOnFlag();

            String strKey = strUserName.replace("@", "").replace(".", "");
            APPMediator.getInstance().setDummyMacId(strKey + WSUtil.getUniqueid());

            // The user id is stored before the request runs, so it is in place whatever the
            // response is.
            WSSharePreferences.getInstance().setStringParam("wsuserid", strUserName);
            String[] strAthuParams = new String[]{"authreq", strUserName, strPassWord};
            NetworkUtilities.getInstance().runThreadOnNetwork(strAthuParams);

            this.strUserName = strUserName;
            this.strPassWord = strPassWord;
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in userLoginAuthentication : " + e);
        }
    }

    public void showEUSA(String eusa_content, final String strDeviceVerifyText) {
        try {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ScrollView eusaScrollView = (ScrollView) inflater.inflate(R.layout.eusa, null);

            try {
                TextView txtEUSAContent = (TextView) eusaScrollView.findViewById(R.id.serviceAgreement);
                String eusaFormatted = eusa_content;
                // The agreement text marks line breaks with "~" and tags with braces, so
                // "{b}Terms{/b}~Next" becomes "<b>Terms</b>" followed by a new line and "Next"
                // before it is parsed as HTML.
                eusaFormatted = eusaFormatted.replace("~", "\n").replace("{", "<").replace("}", ">");

                txtEUSAContent.setText(Html.fromHtml(eusaFormatted));
                // Lets links in the agreement text be tapped.
                txtEUSAContent.setMovementMethod(LinkMovementMethod.getInstance());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in ServiceAgreement - " + e);
            }

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("End User Service Agreement (EUSA)");
            alertDialog.setView(eusaScrollView);
            alertDialog.setPositiveButton("I Agree", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The accepted status is saved before moving on; if saving fails it is
                        // only logged and the verification screen still opens.
                        WSSharePreferences.getInstance().setBoolParam("EUSA_ACCEPTED_STATUS", true);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in saving EUSA status to SharedPreferences - " + e);
                    }

                    showDeviceVerificationScreen(strDeviceVerifyText);
                }
            });

            alertDialog.setNegativeButton("I Decline", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Declining only closes the dialog; the current screen stays as it is.
                    dialog.dismiss();
                }
            });

            // Showing Alert Message
            alertDialog.create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showEUSA - " + e);
        }
    }

    public void showDeviceVerificationScreen(String strDeviceVerifyText) {
        try {
            // The text must hold two parts joined by "@@@"; with fewer, the index below throws
            // after the layout has already been set, and the error is logged.
            String strDeviceVerifyTexts[] = strDeviceVerifyText.split("@@@");

            setContentView(R.layout.device_validation);
            // Runs right after the layout is set, so the wrong-attempt dialog and the cleared code
            // field belong to the new screen.
            highlight_VerificationCodeEditText_For_WrongAttempt();

            TextView txtDeviceVerify1 = (TextView) findViewById(R.id.dvalication_text1);
            TextView txtDeviceVerify2 = (TextView) findViewById(R.id.dvalication_text2);

            // Braces stand for angle brackets here too, so "{b}Code{/b}" is shown as bold "Code".
            strDeviceVerifyTexts[0] = strDeviceVerifyTexts[0].replace("{", "<").replace("}", ">");
            strDeviceVerifyTexts[1] = strDeviceVerifyTexts[1].replace("{", "<").replace("}", ">");

            txtDeviceVerify1.setText(Html.fromHtml(strDeviceVerifyTexts[0]));
            txtDeviceVerify2.setText(Html.fromHtml(strDeviceVerifyTexts[1]));

            SharedPreferences preferences = StreamsApplication.getSessionData();
            // Only when MFA is stored as exactly 1 is the register button hidden; a missing key,
            // an empty value or any other number leaves it visible, and a value that is not a
            // number throws and is logged.
            if(preferences.contains(Params.IS_AUTH_MFA_ENABLED))
            {
                String isMfaEnabled = preferences.getString(Params.IS_AUTH_MFA_ENABLED,"0");
                if(isMfaEnabled != null && !isMfaEnabled.isEmpty()){
                    if(Integer.parseInt(isMfaEnabled) == 1){
                        findViewById(R.id.register).setVisibility(View.GONE);
                    }
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showDeviceVerificationScreen :: " + e);
        }
    }

    public void highlight_VerificationCodeEditText_For_WrongAttempt() {
        try {
            WSLog.writeInfoLog(TAG, "inside highlight_VerificationCodeEditText_For_WrongAttempt count--->" + verificationcode_worng_attempt_count);

            // A count above 0 means a code was already submitted, so reaching this screen again is
            // treated as a rejected code.
            if (verificationcode_worng_attempt_count > 0) {
                EditText edRegistrationCode = (EditText) findViewById(R.id.verificationCode);
                edRegistrationCode.setText("");
                new AlertDialog.Builder(this)
                        .setTitle("Device Registration")
                        .setMessage("Please enter valid Registration code")
                        .setPositiveButton("OK", (DialogInterface.OnClickListener) (dialog, which) -> {
                            dialog.dismiss();
                        }).show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in highlight_VerificationCodeEditText_For_WrongAttempt :: " + e);
        }
    }

    public void register_ForEver_OR_ForThisSessionOnly(View view) {
        try {
            EditText edRegistrationCode = (EditText) findViewById(R.id.verificationCode);
            // An empty code shows a dialog and sends nothing; the attempt count only rises when a
            // code is actually submitted.
            if (edRegistrationCode.getText() != null && edRegistrationCode.getText().toString().equals("")) {
                new AlertDialog.Builder(this)
                        .setTitle("Device Registration")
                        .setMessage("Please Enter Registration Code")
                        .setPositiveButton("OK", null)
                        .show();
            } else {
                LoadingIndicator.getLoader().showProgress(this, "Authenticating...", TAG);

                verificationcode_worng_attempt_count++;

                hideSoftKeypad();

                WSLog.writeInfoLog(TAG, "registerForever() verificationCode submitted");

                String btnText = ((Button) view).getText().toString();
                // The second value is "0" when the pressed button's text contains "Session" (this
                // session only) and "1" otherwise (register for ever); the third is the code as
                // typed.
                String[] strAuth = new String[]{"deviceverificationcode", btnText.indexOf("Session") != -1 ? "0" : "1", edRegistrationCode.getText().toString()};
                NetworkUtilities.getInstance().runThreadOnNetwork(strAuth);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in register_ForEver_OR_ForThisSessionOnly :: " + e);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WSLog.writeInfoLog(TAG, "inside onKeyDown -------->");
        // Only the first back press counts; repeat events from a held key go to the default
        // handler.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            // The verification code field exists only on the device verification layout. Elsewhere
            // back sends the task to the background instead of closing this activity.
            if (findViewById(R.id.verificationCode) == null) {
                moveTaskToBack(true);
            } else {
                // Leaving verification resets the wrong-attempt count and refills the username,
                // since showLoginScreen only does that when a name is stored.
                verificationcode_worng_attempt_count = 0;
                showLoginScreen();
                EditText txtUserName = (EditText) findViewById(R.id.username);
                txtUserName.setText(WSSharePreferences.getInstance().getParam("WS_USER_NAME"));
            }

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void hideSoftKeypad() {
        try {
            // With nothing focused getCurrentFocus returns null, the next line throws, and the
            // error is only logged.
            View view = getCurrentFocus();
            InputMethodManager inputManager =
                    (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in hideSoftKeypad :: " + e);
        }
    }

    public String getMD5ForPwd(String strPassword) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so the digest depends on that encoding
            // for characters outside ASCII.
            digest.update(strPassword.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Masking with 0xFF turns negative bytes into 0 to 255, and single digits get a
                // leading zero: byte -1 gives "ff" and byte 10 gives "0a", so the 16-byte digest
                // always becomes 32 hex characters.
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in generateMD5ForPwd " + e);
        }
        // Only reached after an exception; callers then pass null on as the password.
        return null;
    }

    public void initializingProgressUpdate() {

        try {
            // Does nothing unless the initializing loader dialog exists, because the views below
            // belong to it.
            if (LoadingIndicator.getLoader().initialDialog == null)
                return;

            // The first update that arrives while the indeterminate linear bar is shown only swaps
            // it for the percentage bar and label. Later updates set the value, so a download size
            // of 42 shows as "42%".
            if (LoadingIndicator.getLoader().pb_Progress_Linear.isShown() && WebSQliteHandler.getInstance().getDownLoadSize() >= 0) {
                LoadingIndicator.getLoader().pb_Progress_Linear.setVisibility(View.GONE);
                LoadingIndicator.getLoader().pb_Progress.setVisibility(View.VISIBLE);
                LoadingIndicator.getLoader().tv_Percentage.setVisibility(View.VISIBLE);
                LoadingIndicator.getLoader().tv_title.setText("Downloading content...");
            } else {
                LoadingIndicator.getLoader().pb_Progress.setProgress(WebSQliteHandler.getInstance().getDownLoadSize());
                LoadingIndicator.getLoader().tv_Percentage.setText(WebSQliteHandler.getInstance().getDownLoadSize() + "%");

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [initializingProgressUpdate] : " + e);
        }

    }

    private void registerNotifications() {
        try {
            // Unregistering first keeps repeated calls to showLoginScreen from registering the
            // same receiver twice.
            unRegisterNotifications();

            WSLog.writeInfoLog(TAG, "Method ::::::registerNotifications ");
            // All three notification names share one receiver, which tells them apart by the
            // METHOD extra.
            WSNotification.getInstance().registerNotification(initalDataNotificationReceiver, "notification_sqlite_initial_data_progress_update");
            WSNotification.getInstance().registerNotification(initalDataNotificationReceiver, "notification_sqlite_retry");
            WSNotification.getInstance().registerNotification(initalDataNotificationReceiver, "notification_signin_error");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSLog.writeInfoLog(TAG, "Method ::::::unRegisterNotifications ");
            WSNotification.getInstance().unRegisterNotification(initalDataNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    private BroadcastReceiver initalDataNotificationReceiver = new BroadcastReceiver() {
        String TAG = "MuraliCommentsActivity.initalDataNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // A missing METHOD extra makes the switch throw, which is caught and logged below;
                // an unknown name falls through all cases and does nothing.
                String method = intent.getStringExtra("METHOD");
                String strUser = intent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "Method ::::::::::: " + method + " strUser " + strUser);
                switch (method) {
                    case "notification_sqlite_initial_data_progress_update":
                        initializingProgressUpdate();
                        break;

                    case "notification_sqlite_retry":
                        retryForSQLiteData();
                        break;

                    case "notification_signin_error":
                        // A sign-in error shows the login form first so the error label exists
                        // when displayConnectErrorAlert looks it up.
                        showLoginScreen();
                        displayConnectErrorAlert();
                        LoadingIndicator.getLoader().hideProgress();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    private void openConnectMeActivity() {
        try {
            Intent intentCM = new Intent(this, ConnectMeActivity.class);
            // "uid" wins over "referrer"; when both are missing, the extra is set to null.
            String UID = getIntent().getStringExtra("uid");
            if (UID == null) {
                UID = getIntent().getStringExtra("referrer");
            }
            // Brings an existing ConnectMe activity to the front instead of starting a second one.
            intentCM.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intentCM.putExtra("uid", UID);
            try {
                intentCM.putExtra("mediatype", getIntent().getIntExtra("mediatype", 0));
            } catch (Exception e) {
            }
            // Extra parameters for WorldSmart GuestUser
            if (getIntent().getBooleanExtra("nonwsuserflag", false) == true) {
                intentCM.putExtra("nonwsuserflag", getIntent().getBooleanExtra("nonwsuserflag", false));
            }

            startActivity(intentCM);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in openConnectMeActivity :: " + e);
        }
    }

    /**
     * The tag parameter hides the class field, so every log line uses the caller's tag; only the
     * exception log uses MainActivity.TAG.
     */
    public void dumpIntent(String TAG, Intent intent) {

        try {

            Bundle bundle = intent.getExtras();

            WSLog.writeInfoLog(TAG, "dumpIntent bundle " + bundle);

            if (bundle != null) {
                Set<String> keys = bundle.keySet();
                WSLog.writeInfoLog(TAG, "dumpIntent---------------Start------------------");
                for (String key : keys) {
                    // Logs every extra with its value, so the log holds whatever the launching
                    // intent carried.
                    WSLog.writeInfoLog(TAG, "dumpIntent Key " + key + " , Value " + bundle.get(key));
                }
                WSLog.writeInfoLog(TAG, "dumpIntent---------------End--------------------");
            }


            WSLog.writeInfoLog(TAG, "dumpIntent uri " + intent.getDataString());

            if (intent.getData() != null) {
                WSLog.writeInfoLog(TAG, "dumpIntent host " + intent.getData().getHost());
                WSLog.writeInfoLog(TAG, "dumpIntent scheme " + intent.getData().getScheme());
            } else
                WSLog.writeInfoLog(TAG, "dumpIntent No Data ");


        } catch (Exception e) {
            WSLog.writeErrLog(MainActivity.TAG, "Exception in dumpIntent() :: " + e);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setPrivacyPolicyView();
    }

    public void setPrivacyPolicyView() {

        try {
            CustomTextView copyrights = (CustomTextView) findViewById(R.id.copyrights);
            UtilStreamHandler.getInstance().setPrivacyPolicyView(this, copyrights);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [setPrivacyPolicyView] : " + e);
        }

    }

    public void performFingerPrintLogin() {
        try{
            if (!APPMediator.getInstance().isNetworkAvailable()) {
                DialogUtils.getDialogInstance().showToast(MainActivity.this, "Please check your network connection.");
            } else {
                EditText txtUserName = (EditText) findViewById(R.id.username);
                String strLoggedinUserName = null;
                // When the username field is absent the value stays null, and
                // equalsIgnoreCase(null) is false, so the login below is refused.
                if (txtUserName != null){
                    strLoggedinUserName = txtUserName.getText().toString();
                }
                String userName = WSSharePreferences.getInstance().getParam("WS_USER_NAME");

                String wsUserPassword = UtilStreamHandler.getInstance().getDecryptedPassword();

                // The stored username must match the typed one case-insensitively; otherwise the
                // user sees an invalid credentials dialog.
                if (userName != null  && !userName.equalsIgnoreCase(strLoggedinUserName)) {
                    this.runOnUiThread(() -> {
                        DialogUtils.getDialogInstance().createAlertDialog(MainActivity.this, getString(R.string.txt_auth_title),"Invalid Username/Password", "Ok", null, R.layout.dialog_custom);

                    });
                }
                else if (wsUserPassword == null || wsUserPassword.isEmpty()) {
                    runOnUiThread(() -> {
                        DialogUtils.getDialogInstance().createAlertDialog(MainActivity.this,getString(R.string.txt_auth_title), "To use this feature, please log in to the application with your credentials for the first time.", "Ok", null, R.layout.dialog_custom);
                    });
                } else {

					/*App security has to be enabled in settings.*/
                    if(WSSharePreferences.getInstance().getBoolParam("app_security_enabled"))
                    {
                        // Both flags are set before the prompt so other code can tell that the
                        // biometric dialog is up and that it was opened for login.
                        StreamsApplication.getInstance().isBioMetricDialogShow = true;
                        isClickOnBiometricForLogin = true;
                        // A trimmed copy kept in its own local variable so the callback below can
                        // capture it.
                        String finalWsUserName = (userName != null) ? userName.trim() : userName;
                        checkBiometricSecurityForEveryLaunch(true,new ActionCallBacks() {
                            @Override
                            public void actionSuccess() {
                                LoadingIndicator.getLoader().showProgressOnLogin(MainActivity.this, "Authenticating ...", TAG);
                                // Unlike the login button, no hash is computed here; the value
                                // returned by getDecryptedPassword is sent as it is.
                                userLoginAuthentication(finalWsUserName, wsUserPassword);
                            }

                            @Override
                            public void actionFailed() {
                               runOnUiThread( () -> {
                                   DialogUtils.getDialogInstance().createAlertDialog((Context) MainActivity.this, getString(R.string.txt_auth_title), getString(R.string.txt_auth_error),  "Ok", null, R.layout.dialog_custom);
                                });
                            }
                        });
                    }
                    else
                    {
                        runOnUiThread( () -> {
                            // Shown when app security is off, which also happens after a different
                            // user logged in through the button, since that turns the setting off.
                            DialogUtils.getDialogInstance().createAlertDialog(MainActivity.this,getString(R.string.txt_security_title) ,getString(R.string.txt_security_error) , "Ok", null, R.layout.dialog_custom);
                        });
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [performFingerPrintLogin] :: " + e);
        }

    }
}
