/*
 * Builds the settings screen, shows or hides its rows by account flags and user type, and opens a
 * sub-screen for each row tapped. The layout's onClick handlers reach this class by method name.
 * The about page and the MADM password check go through WebServerInteraction on the shared thread
 * pool, with a loading indicator shown first. The MADM answer comes back as a WSNotification
 * broadcast to the receiver registered in onCreate, which hides that indicator. The about and
 * password dialogs share the dialog field so onStop can dismiss whichever one was shown last.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.AutoStartPermissionHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.ringtone.RingTonesActivity;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.speeddial.SpeedDialActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.FeedbackUIActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.others.SendLogActivity;
import com.veldarix.mobile.uiactivity.stream_notification.EnhancedNotificationActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SettingsUIActivity extends BaseActivity {
    /**
     * Tag passed to every WSLog call in this class except those from the broadcast receiver, which
     * uses its own tag string.
     */
    String TAG = SettingsUIActivity.class.getCanonicalName();

    /**
     * Holds the most recent about or MADM password dialog so onStop can dismiss it and the
     * password dialog's CANCEL button can close it; the sign-out, active-call and theme dialogs
     * are never stored here.
     */
    public AlertDialog dialog = null;

    /**
     * Receives the two MADM notifications from registerNotifications and lives until
     * unRegisterNotifications runs in onDestroy.
     */
    private BroadcastReceiver settingsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ULMLoggedInAgentsFragment.ulmAgentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            // One try covers the whole handler, so a missing extra or a throw from a helper is
            // only logged and the broadcast is dropped.
            try {
                String strNotificationMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strNotificationMethod + ", strMessage  : "+strMessage);

                // The loader and keyboard are cleared before the switch so they go away on every
                // received method, including ones the switch does not match.
                LoadingIndicator.getLoader().hideProgress();
                APPMediator.getInstance().hideKeyBoard(SettingsUIActivity.this);

                // Switching on a null String throws NullPointerException, so a broadcast with no
                // METHOD extra ends in the catch below after the loader is already hidden.
                switch (strNotificationMethod){

                    case "notification_madm_authentication_failed":
                        // Failed authentication only shows a toast; the password dialog is not
                        // reopened, so the user must tap the MADM row again.
                        showInvalidPassword();
                        break;
                    case "notification_madm_list_update":
                        intent.getParcelableArrayListExtra("ARGUMENTS");
                        // showMADMPage starts an activity, so it is posted to the UI thread rather
                        // than run directly from the receiver callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMADMPage();
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG,"Exception in onReceive :: "+e);
            }
        }
    };

    /**
     * Theme is applied before super.onCreate and setContentView so the inflated views pick up the
     * chosen theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.settings);
            // Registers this instance with APPMediator, which lets other app code reach the live
            // settings screen.
            APPMediator.getInstance().setSettingsActivity(this);

            // Registration happens early so MADM results that arrive while the screen is open are
            // handled; it is paired with unRegisterNotifications in onDestroy.
            registerNotifications();
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            // getSupportActionBar() returning null would throw here, and the catch would skip
            // every visibility rule below.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // Without braces the if covers only the first line, while the else hides both the
            // push-notification row and its divider line.
            if (AutoStartPermissionHelper.Companion.getInstance().isAutoStartPermissionAvailable(SettingsUIActivity.this, true))
            findViewById(R.id.rl_push_notification).setVisibility(View.VISIBLE);
            else {
                findViewById(R.id.rl_push_notification).setVisibility(View.GONE);
                findViewById(R.id.line_push_notifications).setVisibility(View.GONE);
            }

            // For BV users presence notifications and media management are always hidden, and the
            // ACE row with its divider is hidden unless ACE is enabled.
            if (APPMediator.getInstance().isBVBUSer()){
                findViewById(R.id.presence_notifications).setVisibility(View.GONE);
                findViewById(R.id.line_presence_notifications).setVisibility(View.GONE);
                findViewById(R.id.rl_manage_data_media).setVisibility(View.GONE);
                findViewById(R.id.line_manage_data_media).setVisibility(View.GONE);
                if (!APPMediator.getInstance().isAceEnable()) {
                    findViewById(R.id.rl_ace_settings).setVisibility(View.GONE);
                    findViewById(R.id.ace_setting_view).setVisibility(View.GONE);
                }
            }

            // These three rows are used without null checks, so a layout lacking any of them sends
            // onCreate to the catch block.
            RelativeLayout rLctcsettings = (RelativeLayout) findViewById(R.id.ctcsettings);
            RelativeLayout rLdisplaysettings = (RelativeLayout) findViewById(R.id.displaysettings);
            RelativeLayout rLroutingplan = (RelativeLayout) findViewById(R.id.routingplan);

            TextView androidversionTextView = (TextView) findViewById(R.id.androidversion_statustext);
            if (androidversionTextView != null) {
                // appVersionName can return null, and string concatenation then shows the text
                // "Version null".
                androidversionTextView.setText("Version " + appVersionName());
            }

            WSLog.writeInfoLog(TAG, "SB_USERTYPE======" + 1);

            rLdisplaysettings.setVisibility(View.VISIBLE);
            // This runs after the BV block, so for user types other than 2, 6 and 7 the ACE row is
            // made visible unless that block hid it. Type 2 loses CTC, routing, ACE,
            // Bluetooth and speed dial. Types 6 and 7 keep whatever earlier steps set.
            if (APPMediator.getInstance().getUserType() == 6 || APPMediator.getInstance().getUserType() == 7) {
                // These user types keep the layout as inflated.
            } else if (APPMediator.getInstance().getUserType() == 2) {
                // Type 2 hides CTC, routing, ACE, Bluetooth and speed dial rows together with the
                // CTC and call-routing divider views.
                rLctcsettings.setVisibility(View.GONE);
                rLroutingplan.setVisibility(View.GONE);
                findViewById(R.id.ctc_setting_view).setVisibility(View.GONE);
                findViewById(R.id.call_routing_view).setVisibility(View.GONE);
                findViewById(R.id.rl_ace_settings).setVisibility(View.GONE);
                findViewById(R.id.rl_bluetooth_settings).setVisibility(View.GONE);
                findViewById(R.id.rlSpeedDialSettings).setVisibility(View.GONE);
            } else {
                rLctcsettings.setVisibility(View.VISIBLE);
                rLroutingplan.setVisibility(View.VISIBLE);
                // Repeats the BV/ACE rule from above so this branch does not make visible an ACE
                // row that the BV block hid.
                if (!APPMediator.getInstance().isBVBUSer() || APPMediator.getInstance().isAceEnable()) {
                    findViewById(R.id.rl_ace_settings).setVisibility(View.VISIBLE);
                }
                findViewById(R.id.rl_bluetooth_settings).setVisibility(View.VISIBLE);
                findViewById(R.id.rlSpeedDialSettings).setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : "+e);
        }
    }

    /**
     * The Up arrow acts like Back; the result of super is still returned, so the base class also
     * sees the event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts the MADM flow: password dialog, then madmPWDAuthentication, then a broadcast handled
     * by the receiver.
     */
    public void madmOnClick(View v) {
        try {
            authenticateMADM();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in madmOnClick -->" + e);
        }
    }

    public void callForwardPlanOnClick(View v) {
        try {
            // DisplaySettingsActivity serves several screens; the extra key sent (CALLFORWARD,
            // CTCSETTINGS, DISPLAYSETTINGS or MADM) is what tells them apart.
            Intent displayIntent = new Intent(this, DisplaySettingsActivity.class);
            displayIntent.putExtra("CALLFORWARD", "CALLFORWARD_PLAN");
            startActivity(displayIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in callForwardPlanOnClick -->" + e);
        }
    }

    public void onClickACESettings(View v){
        try {
            // ACESettingsActivity is shared too, chosen by the "type" extra: ACE_SETTINGS,
            // BLUETOOTH_SETTINGS or SECURITY_SETTINGS.
            Intent intent = new Intent(this,ACESettingsActivity.class);
            intent.putExtra("type","ACE_SETTINGS");
            startActivity(intent);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onClickACESettings -->" + e);
        }
    }

    public void onClickBluetoothSettings(View v){
        try {
            Intent intent = new Intent(this,ACESettingsActivity.class);
            intent.putExtra("type","BLUETOOTH_SETTINGS");
            startActivity(intent);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onClickACESettings -->" + e);
        }
    }

    public void CTCSettingsOnClick(View v) {
        try {
            Intent displayIntent = new Intent(this, DisplaySettingsActivity.class);
            displayIntent.putExtra("CTCSETTINGS", "CTC_SETTINGS");
            startActivity(displayIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in CTCSettingsOnClick -->" + e);
        }
    }
    public void onclickNotificationsSettings(View v) {
        try {
            // Opens the notification screen in its global mode with sid set to the string "0".
            Intent displayIntent = new Intent(this,  EnhancedNotificationActivity.class);
            displayIntent.putExtra("GLOBAL_NOTIFICATIONS", "GLOBAL_NOTIFICATIONS");
            displayIntent.putExtra("sid", "0");
            startActivity(displayIntent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onclickNotificationsSettings -->" + e);
        }
    }
    public void displaySettingsOnClick(View v) {
        try {
            Intent displayIntent = new Intent(this, DisplaySettingsActivity.class);
            displayIntent.putExtra("DISPLAYSETTINGS", "DISPLAY_SETTINGS");
            startActivity(displayIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in CTCSettingsOnClick -->" + e);
        }
    }

    public void feedbackOnClick(View v) {
        try {
            WSLog.writeInfoLog(TAG, "inside feedbackOnClick -->");
            Intent feedbackIntent = new Intent(this, FeedbackUIActivity.class);
            // Passes the same version string shown on this screen, which may be null if the
            // package lookup failed.
            feedbackIntent.putExtra("ucc_version",appVersionName());
            startActivity(feedbackIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in feedbackOnClick -->" + e);
        }
    }

    public void onClickSendLogs(View v){
        try {
            startActivity(new Intent(this, SendLogActivity.class));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickSendLogs] Exception : " + e);
        }
    }

    public void aboutOnClick(View v) {
        try {
            // Stops before showing the loader when offline, so no sticky progress is left on
            // screen without a request behind it.
            if(!APPMediator.getInstance().isNetworkAvailable()){
                Toast.makeText(this,"Please check your network connection.",Toast.LENGTH_SHORT).show();
                return;
            }
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("version",appVersionName()));
            // The two strings are the task arguments; the version goes along as a header pair.
            String[] strParams = {"6", "aboutus"};
            // A sticky progress stays up until hideProgress is called, as showAboutAlert and the
            // broadcast receiver both do.
            LoadingIndicator.getLoader().showStickyProgress(this,"Loading...",TAG);
            WebServerInteraction	webServerTask						= new WebServerInteraction();
            webServerTask.headerNameValuePairs							= nameValuePairs;
            webServerTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(),strParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in aboutOnClick -->" + e);
        }
    }

    public void onClickHelp(View view) {
        try {
            Intent intent = new Intent(this, StreamsHelpActivity.class);
            intent.putExtra("title", getString(R.string.title_help));
            // Help opens in StreamsHelpActivity with the title and the configured help URL passed
            // as extras.
            intent.putExtra("url",WorldsmartProperties.WS_HELP_URL);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickHelp -->" + e);
        }
    }
    /**
     * Copies today's log file next to itself: source is <logs dir>/<yyyy-MM-dd>.txt and the copy
     * is <logs dir>/<yyyy-MM-dd>_copy.txt; returns the copy path without the .txt suffix, or null
     * when the copy throws IOException.
     */
    private String copyLogFile() {
        try {
            String filePath= APPMediator.getInstance().getAppSpecificExternalFilePath()+"/"+ WebPageURLS.SB_UCC_FOLDER+"/"+WebPageURLS.LOGS_PATH+getLogFileName();
            String copyFilePath = filePath +"_copy";
            File src = new File(filePath + ".txt");
            File dest = new File(copyFilePath + ".txt");
            FileUtils.copyFile(src, dest);

            return copyFilePath;
        } catch (IOException e) {
            WSLog.writeErrLog(TAG, "Exception in copyLogFile -->" + e);
        }
        return null;
    }

    /**
     * Formats the current date as yyyy-MM-dd in the default locale and time zone; returns an empty
     * string if formatting fails.
     */
    private String getLogFileName() {
        String logFileName = "";
        try{
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            logFileName = df.format(new Date());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in getLogFileName : "+e);
        }
        return logFileName;
    }

    public void signoutOnClick(View v) {
        try {
            WSLog.writeInfoLog(TAG,"[signoutOnClick] 2342423 Signout Here ??????????????");
            // All checks and the confirmation dialog live in signOut; this handler only wraps it
            // with a log line.
            signOut();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in signoutOnClick -->" + e);
        }
    }

    public void onMediaManageClick(View view){
        try {
            WSLog.writeInfoLog(TAG, "inside onMediaManageClick -->");
            Intent mediaIntent = new Intent(this, ManageMediaActivity.class);
            startActivity(mediaIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in feedbackOnClick -->" + e);
        }
    }

    /**
     * Shows HTML in a WebView dialog and closes the loader that aboutOnClick opened.
     */
    public void showAboutAlert(String response) {
        try
        {
            LoadingIndicator.getLoader().hideProgress();
            // The stored domain gets a trailing slash and serves as the WebView base URL for
            // relative links in the HTML; with no stored domain the default web server URL is used
            // as is.
            String serverUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");
            if(serverUrl != null) {
                serverUrl += "/";
            } else {
                serverUrl = WorldsmartProperties.WEBSERVERURL;
            }
            // Rewrites every "http:" in the HTML to "https:", which covers absolute links and
            // image sources.
            if(response.contains("http:")) {
                response = response.replace("http:", "https:");
            }
            if(response.contains("http:")) {
                response = response.replace("http:", "https:");
            }
            // Masking uiMode leaves only the night bits, so the comparison below is true only when
            // the system reports dark mode.
            int nightModeFlags =
                    getResources().getConfiguration().uiMode &
                            Configuration.UI_MODE_NIGHT_MASK;
            boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            // In dark mode streamslogo.png becomes the dark logo for OpenSIP users or the standard
            // logo for others, and only when that name is absent is streams_logo.gif swapped for
            // the wholesale logo. In light mode only OpenSIP users get a replacement logo.
            if(nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                if(response.contains("streamslogo.png")) {
                    int drawableId = isOpenSipUser ? R.string.app_logo_streamsai_dark : R.string.app_logo_streams;
                    response = response.replace("streamslogo.png", getString(drawableId));
                }else if(response.contains("streams_logo.gif")) {
                    int drawableId = R.string.app_logo_wholesale;
                    response = response.replace("streams_logo.gif", getString(drawableId));
                }
            }else {
                if(response.contains("streamslogo.png") && isOpenSipUser) {
                    response = response.replace("streamslogo.png",getString(R.string.app_logo_streamsai));
                }
            }
            ViewGroup viewGroup = findViewById(android.R.id.content);
            // The view is inflated against the content root for layout params but not attached
            // (false), because the dialog becomes its parent.
            View dialogView = LayoutInflater.from(this).inflate(R.layout.web_view_dialog_box, viewGroup, false);
            final WebView webview = dialogView.findViewById(R.id.webview);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setView(dialogView);

            // Theme mode is applied to the WebView before its content loads.
            UtilStreamHandler.getInstance().applyThemeModeToWebView(this,webview);
            // The empty last argument is the history URL; the HTML is loaded as UTF-8 text/html
            // with serverUrl as base.
            webview.loadDataWithBaseURL(serverUrl,response,"text/html", "UTF-8","");
            webview.clearCache(true);
            // Saved in the field so onStop can dismiss it if the activity leaves the screen with
            // the dialog open.
            dialog = builder.create();
            dialog.show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception when showAboutAlert - " + e );
        }
    }

    public void authenticateMADM(){
        try {
            // Inflated with a null parent because the dialog supplies the container through
            // setView.
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout passwordAlertView= (LinearLayout) inflater.inflate(R.layout.madm_pwd_authentication, null);
            final EditText paswordEditText = (EditText)passwordAlertView.findViewById(R.id.passwordfield);

            AlertDialog.Builder passwordBuilder = new AlertDialog.Builder(this);
            passwordBuilder.setPositiveButton("GO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                        // An empty password closes the dialog without a request; any other text is
                        // sent as entered.
                        if (paswordEditText.getText().toString()!=null && !paswordEditText.getText().toString().equals("")){
                            madmPWDAuthentication(paswordEditText.getText().toString());
                    }
                }
            });

            passwordBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // dialog here is the activity field, not the listener argument, which is named
                    // dialogInterface; it points to the password dialog assigned below.
                    dialog.dismiss();
                }
            });
            passwordBuilder.setView(passwordAlertView);
            dialog = passwordBuilder.create();
            dialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showAboutAlert -->" + e);
        }
    }

    /**
     * Clears the field and shows the invalid-password hint in red so the user can retype in the
     * same field.
     */
    public void changeMADMAuthenticationAlertHint(EditText passwordEditText){
        try{
            passwordEditText.setText("");
            passwordEditText.setHint(R.string.invalid_password);
            passwordEditText.setHintTextColor(Color.RED);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in changeMADMAuthenticationAlertHint -->"+e);
        }
    }


    public void madmPWDAuthentication(String madmPWd){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The password goes as a header pair named Password, not as a body field.
            nameValuePairs.add(new BasicNameValuePair("Password",madmPWd));
            // This loader is hidden by the receiver when either MADM notification arrives.
            LoadingIndicator.getLoader().showProgress(this,"Authenticating ...",TAG);
            String[] strParams = {"4","mobile_madmauthentication"};
            WebServerInteraction webServerTask = new WebServerInteraction();
            webServerTask.headerNameValuePairs							= nameValuePairs;
            webServerTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(),strParams);

            // The keyboard is hidden here and again in the receiver, so it stays closed while the
            // request is running.
            APPMediator.getInstance().hideKeyBoard(this);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in madmPWDAuthentication -->" + e);
        }
    }

    public void showInvalidPassword(){
        try {
               // Reached from the receiver's authentication-failed case.
               Toast.makeText(this,R.string.invalid_password,Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in verifyAndShowMADMPage :: "+e);
        }
    }

    public void showMADMPage(){
        try {
            // Reached from the receiver after the MADM list update, on the UI thread.
            Intent madmIntent = new Intent(this,DisplaySettingsActivity.class);
            madmIntent.putExtra("MADM", "MADM_SETTINGS");
            startActivity(madmIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in verifyAndShowMADMPage :: "+e);
        }
    }

    /**
     * Refuses to sign out while a softphone call is active, then while any ConnectMe room exists,
     * then while the web socket is disconnected; only after all three checks does it ask for
     * confirmation. Each refusal shows its own message and returns.
     */
    public void signOut() {
        try {
            if (SoftPhoneHandler.getInstance().getActiveCallsList().size()>0) {
                checkActiveCallsExistedWhileSignout(WorldSmartAlerts.ALERTDIALOG_SIGNOUT_WHEN_ACTIVE_CALL);
                return;
            } else if (ConnectMeHandler.getInstance().getRoomList().size()>0) {
                checkActiveCallsExistedWhileSignout(WorldSmartAlerts.ALERTDIALOG_SIGNOUT_WHEN_ACTIVE_CM_CALL);
                return;
            }

            if(!WSWebSocket.getInstance().isConnected()) {
                Toast.makeText(SettingsUIActivity.this,
                        "Unable to connect to server", Toast.LENGTH_LONG).show();
                return;
            }

            WSLog.writeInfoLog(TAG,"[signOut] Signout Here ??????????????");
            // No dialog reference is kept, so onStop does not dismiss this confirmation.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_SIGNOUT);
            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_SIGNOUT);
            builder.setNegativeButton("Cancel", null);
            builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WSLog.writeInfoLog(TAG,"[signOut] 1111 Signout Here ??????????????");
                    try {
                        // Sign-out runs only when Confirm is pressed, and the activity finishes
                        // only if that call does not throw.
                        UCCHelper.getInstance().signOut("", false, false);
                        finish();
                    } catch (Exception e)
                    {
                        WSLog.writeInfoLog(TAG,"[signOut] Exception on Signout 1 " + e);
                    }
                }
            });
            builder.create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in signOut -->" + e);
        }
    }


    /**
     * Shows an OK-only notice; the OK button has a null listener, so it just closes the dialog.
     */
    private void checkActiveCallsExistedWhileSignout(String message){
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(message);
            builder.setNegativeButton("OK",null );
            builder.create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in signOut -->" + e);
        }
    }

    /**
     * Reads versionName from this app's package info with no flags; returns null when the lookup
     * throws.
     */
    public String appVersionName() {
        String versionName=null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch ( Exception e) {
            WSLog.writeErrLog(TAG,"Exception in appVersionName :: "+e);
        }
        return versionName;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismisses only the dialog held in the field: the about or password dialog, whichever was
        // created last.
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here and not in onStop keeps MADM results delivered while another screen
        // covers this one, so showMADMPage can still run.
        unRegisterNotifications();
    }

    private void registerNotifications(){

        try {

            // The same receiver handles both methods and tells them apart by the METHOD extra.
            WSNotification.getInstance().registerNotification(settingsBroadcastReceiver, "notification_madm_list_update");
            WSNotification.getInstance().registerNotification(settingsBroadcastReceiver,"notification_madm_authentication_failed");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in registerNotifications :: "+e);
        }
    }

    private void unRegisterNotifications() {
        try {
            // A single call removes the receiver from both notification names it was registered
            // for.
            WSNotification.getInstance().unRegisterNotification(settingsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in unRegisterNotifications :: "+e);
        }
    }

    public void clickOnPushNotification(View view) {
        // A null view returns before the background-run dialog is requested.
        if (view == null)
            return;
        try {
            UtilStreamHandler.getInstance().EnableAppRunInBackgroundDialog(this);
        } catch (Exception e){
            WSLog.writeErrLog(TAG,"[clickOnPushNotification] Exception : "+e);
        }
    }

    public void onClickThemeSettings(View v){
        try {
            // The current theme index comes from preferences and preselects that row in the
            // chooser.
            showThemeSettingAlert(WSSharePreferences.getInstance().getIntParam("theme_position"),findViewById(R.id.rlThemeSettings));
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onClickACESettings -->" + e);
        }
    }


    /**
     * The chosen row is kept in the ListView tag as a string because the Ok callback's second
     * argument is a button id, not the list position.
     */
    private void showThemeSettingAlert(int position, View rlThemeSetting) {
        try {
            WSLog.writeInfoLog(TAG," [showThemeSettingAlert] pos : "+position);
            MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(SettingsUIActivity.this,R.style.MaterialAlertDialogThemeForSingleChoiceItems);
            alertDialogBuilder.setTitle("Choose Theme");
            alertDialogBuilder.setSingleChoiceItems(WorldSmartAlerts.WS_THEME_CHOICES, position, (di, pos) -> {
                try {
                    ((androidx.appcompat.app.AlertDialog) di).getListView().setTag(""+pos);
                }catch (Exception e){
                    WSLog.writeErrLog(TAG,"[showThemeSettingAlert] Exception in play : "+e);
                }
            });
            alertDialogBuilder.setPositiveButton("Ok", (di, selectedPos) -> {
                try {
                    // If no row was tapped the tag is still unset, getTag() returns null and the
                    // toString throws, so the catch block runs without saving anything.
                    selectedPos = Integer.parseInt(((androidx.appcompat.app.AlertDialog) di).getListView().getTag().toString());
                    // Saves and reapplies the theme only when the choice differs; picking the
                    // current theme again does nothing.
                    if (position != selectedPos){
                        WSSharePreferences.getInstance().setIntParam("theme_position", selectedPos);
                        UtilStreamHandler.getInstance().setUpTheme();
                   }
                } catch (Exception e) {
                    // On failure the row's tag is reset to the position the dialog opened with.
                    rlThemeSetting.setTag(""+position);
                    WSLog.writeErrLog(TAG,"[showThemeSettingAlert] Exception in save : "+e);
                }
            });
            alertDialogBuilder.setNegativeButton("Cancel", (di,selectedPos) -> {
                try {
                    // Cancel puts the original position back into both tags, so nothing from this
                    // dialog is saved.
                    selectedPos = position;
                    ((androidx.appcompat.app.AlertDialog) di).getListView().setTag(""+selectedPos);
                    rlThemeSetting.setTag(""+selectedPos);
                } catch (Exception e){
                    WSLog.writeErrLog(TAG,"[showThemeSettingAlert] Exception in cancel : "+e);
                }
            });
            alertDialogBuilder.show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showThemeSettingAlert] Exception : "+e);
        }
    }

    public void onClickSpeedDialSettings(View v){
        // Opens SpeedDialActivity with isSpeedDialCreateView set to true; unlike most handlers
        // here, there is no try/catch.
        Intent intent = new Intent(this, SpeedDialActivity.class);
        intent.putExtra("isSpeedDialCreateView", true);
        startActivity(intent);
    }

    public void onClickSecurityAndPrivacy(View v){
        Intent intent = new Intent(this, ACESettingsActivity.class);
        intent.putExtra("type", "SECURITY_SETTINGS");
        startActivity(intent);
    }

    public void onclickRingtone(View v){
        startActivity(new Intent(this, RingTonesActivity.class));
    }

    /**
     * Refreshes the ringtone subtitle each time the screen returns, picking up changes made in
     * RingTonesActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String selectedRingtone = UtilStreamHandler.getInstance().getRingtone(SettingsUIActivity.this);
        // Empty or null names are skipped, which also keeps substring(0,1) from throwing on an
        // empty string.
        if(selectedRingtone != null && !selectedRingtone.isEmpty()) {
            selectedRingtone = selectedRingtone.replaceAll("_"," ");
            // Underscores become spaces and the first letter is capitalised, so "old_phone" shows
            // as "Old phone".
            selectedRingtone = selectedRingtone.substring(0,1).toUpperCase() + selectedRingtone.substring(1);
            CustomTextView ringtoneVal = findViewById(R.id.tvRingtoneSubTitle);
            ringtoneVal.setText(selectedRingtone);
        }
    }

    public void onClickTermsAndPrivacy(View v) {
        // Opens the privacy domain with ACTION_VIEW, so any app that handles that URI, usually a
        // browser, shows it.
        startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(UtilStreamHandler.getInstance().getPrivacyDomain(SettingsUIActivity.this)))
        );
    }
}
