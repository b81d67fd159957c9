/*
 * Turns an incoming ConnectMe link into a conference join. The link arrives as an intent URI or as
 * a "tinyurl" extra. processDeepLinkingUrl pulls the link id, decides from saved preferences
 * whether the visitor is a signed-in WS user or a guest, and registers a broadcast receiver.
 * Validation then runs a 406 request, an optional MFA exchange (252020) and repeated 407
 * moderator-status requests, all dispatched by asyc_id through AsyncWebListener. The
 * nonWSUserDetails map is filled from the 406 reply and read by every later step, so nothing past
 * validation may run before that reply. The flow ends by joining the session, handing the guest to
 * the web socket, or showing an offline, decline or invalid-link view.
 */
package com.veldarix.mobile.uiactivity.deeplinking;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.SQLiteDBManager;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UCCSQLiteDB;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.connectme.TestConnectMeSessionActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Activity state lives in the fields below. The server callbacks are its only writers besides the
 * UI handlers, and most UI changes go through runOnUiThread because those callbacks may arrive on
 * a worker thread.
 */
public class ConnectMeViewer  extends AppCompatActivity {
    private static String TAG = "com.veldarix.mobile.uiactivity.deeplinking.ConnectMeViewer";
    /**
     * Looked up in processDeepLinkingUrl, so it stays null until a link has been processed.
     * showMessageForcheckingModertaorStatus depends on that lookup having happened.
     */
    private LinearLayout modertaornotjoined;
    /**
     * Only the 407 moderator-status requests use this shared listener. The 406 and 252020 requests
     * each get a fresh AsyncWebListener, so clearing this field in onDestroy leaves those requests
     * untouched.
     */
    private AsyncWebListener asyncWebListener = new AsyncWebListener();
    /**
     * isCheckingModeratorJoinStatus is true while the screen waits for the moderator, and
     * onBackPressed then asks before leaving. isWSUser is fixed per link by the preference check
     * in processDeepLinkingUrl.
     */
    private boolean isCheckingModeratorJoinStatus = false, isWSUser = false;
    /**
     * Null until the first 406 reply arrives, then replaced by a new map on each 406 reply. Any
     * method that reads it earlier throws, and its own catch logs the error.
     */
    private HashMap<String, String> nonWSUserDetails = null;
    /**
     * One-shot 60-second wait for the moderator's answer in a scheduled 1:1 session joined by a WS
     * user. A non-null value means the wait is still pending.
     */
    private Timer outGoingCallTimer = null;
    /**
     * Created with the activity on the main thread, so the delayed 407 polls it posts run on the
     * main looper. onDestroy clears it, which drops a poll that is still pending.
     */
    private final Handler moderatorStatusHandler = new Handler();
    /**
     * Makes the scheduled 1:1 handshake run once per attempt. doOperationForScheduled1_1 sets it,
     * and after that the next "joined" reply goes to moderatorJoinStatusSuccess.
     * tryAgainModeratorStatus resets it.
     */
    private  boolean checkedOfflineStatusForSchedule1_1 = Boolean.FALSE;
    /**
     * Link id for the session. It comes from the URI path, the connectmeid query parameter or the
     * "tinyurl" extra. If still empty after that, it takes the linkid field of the 406 reply.
     */
    private String tinyUrl = "";
    private final int CM_REQ = 100;
    private String isMFAEnable = "0",strCountToken="",strTestConnectMeDetails="",strCopyUrl="";
    /**
     * Captured when the form is submitted, then stored as email_id when the next 406 reply
     * rebuilds nonWSUserDetails.
     */
    String mEmailAddress = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so that the inflated
            // layout picks up its attributes.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cmcopyurl_uservalidation);
            UtilStreamHandler.getInstance().setWindowInserts(this.getWindow());
            UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);
            // The same logo setup is applied to both logo views: the one on the main form and the
            // one on the mail-sent panel.
            UtilStreamHandler.getInstance().setApplicationLog(this,((ImageView)findViewById(R.id.iv_streams_logo)));
            UtilStreamHandler.getInstance().setApplicationLog(this,((ImageView)findViewById(R.id.iv_streams_logo_mail)));
            // onNewIntent also runs this step. Both paths read whatever intent is current at the
            // time.
            processDeepLinkingUrl();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onCreate] Exception : "+e);
        }
    }

    /**
     * Reads the current intent, sets up context for a WS user or a guest, and stops early when a
     * session is already running or no link id can be found. Otherwise it registers the receiver
     * and shows the validation progress. The server call itself starts only when the "100"
     * validation broadcast arrives.
     */
    private void processDeepLinkingUrl(){
        try{
            String confurl = "";
            // A ConnectMe room already exists. The alert's OK button calls onBackPressed, so this
            // screen closes without touching that session.
            if (ConnectMeHandler.getInstance().getRoomList().size() > 0){
                display_MsgAlert(WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION);
                return;
            }
            APPMediator.getInstance().setNonMainActivityContext(this);
            modertaornotjoined = (LinearLayout) findViewById(R.id.modertaornotjoined);
            // The visitor counts as a WS user only when wsuserid, passwordKey and xauthtoken are
            // all non-empty. Only in that case are the local database and full application context
            // set up, and getMediaType depends on that database.
            if (!WSSharePreferences.getInstance().getParam( "wsuserid").equals("")  && !WSSharePreferences.getInstance().getParam( "passwordKey").equals("") && !WSSharePreferences.getInstance().getParam("xauthtoken").equals("")) {
                isWSUser = true;
                SQLiteDBManager.initializeInstance(new UCCSQLiteDB(this));
                APPMediator.getInstance().setApplicationContext(this.getApplicationContext(), this, true);
            } else {
                // Guests start with an empty xauthtoken. sendIMProtocolForNonWsUser later stores
                // the guest session key there for the web socket.
                WSSharePreferences.getInstance().setStringParam("xauthtoken","");
                // An existing home context is kept. This screen is registered only when no other
                // screen has been.
                if (WSNotification.getInstance().getHomeContext() == null){
                    WSNotification.getInstance().setHomeContext(this);
                }
            }
            try {
                Uri data = getIntent().getData();
                WSLog.writeInfoLog(TAG, "data :  "+data);
                if (data != null) {
                    WSLog.writeInfoLog(TAG, "tinyUrl :  "+tinyUrl+" data : "+data.toString());
                    // For the six listed hosts, a link whose path contains "/sloader/" carries its
                    // ids as query parameters. Any other link on those hosts carries the id as its
                    // path: the path "/AbC12" gives tinyUrl "AbC12", because substring(1) drops
                    // the leading slash.
                    if (data.toString().contains("conf1.example") ||
                            data.toString().contains("conf2.example") ||
                            data.toString().contains("conf3.example") ||
                            data.toString().contains("conf4.example") ||
                            data.toString().contains("conf5.example") ||
                            data.toString().contains("conf6.example")){
                        if (data.toString().contains("/sloader/")){
                            tinyUrl =  data.getQueryParameter("connectmeid");
                            confurl =  data.getQueryParameter("confurl");
                        }else {
                            tinyUrl = data.getPath().substring(1);
                        }
                        // Sets strCopyUrl to the base URL of the matched host. Links from other
                        // hosts leave it empty.
                        formConnectMeCopyUrl(data.toString());
                    }else {
                        // For links from any other host, missing query parameters give null. The
                        // emptiness check below treats null and "" the same.
                        tinyUrl =  data.getQueryParameter("connectmeid");
                        confurl =  data.getQueryParameter("confurl");
                    }
                } else {
                    // With no URI, the screen was opened from inside the app with the link id
                    // passed as an extra.
                    tinyUrl = getIntent().getStringExtra("tinyurl");
                    WSLog.writeInfoLog(TAG, "tinyUrl :  "+tinyUrl);
                }
                WSLog.writeInfoLog(TAG, "tinyUrl :  "+tinyUrl+", strToken = "+(data.getQueryParameter("token") != null ? "***" : null)+", strm = "+data.getQueryParameter("m")+", confurl = "+confurl);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onCreate] Exception 1 : " + e);
            }
            // Without a confurl or a link id there is nothing to join, so the visitor is sent to
            // MainActivity and this screen ends.
            if ((confurl == null || confurl.isEmpty()) && (tinyUrl == null || tinyUrl.isEmpty())){
                Intent HomeIntent = new Intent(this, MainActivity.class);
                this.startActivity(HomeIntent);
                finish();
                return;
            }
            setCopyRights();
            // The receiver must be registered before the progress is shown. The "100" broadcast it
            // waits for is what starts copyUrlUserValidation.
            registerNotifications();
            doClickOperation();
            // Sent once per processed link, before any validation traffic.
            UCCHelper.getInstance().sendTurnServerDetailsReq("100");
            showToastOfValidatingUser();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[processDeepLinkingUrl] Exception : "+e);
        }
    }
    /**
     * processDeepLinkingUrl reads getIntent(), so the new intent is set first. The mail-sent view
     * from an earlier
     * MFA attempt is hidden before the link is processed again.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come before processDeepLinkingUrl, which reads getIntent().
        setIntent(intent);
        if(((LinearLayout) findViewById(R.id.llMailSentLayout)).getVisibility() == View.VISIBLE) {
            ((LinearLayout) findViewById(R.id.llMailSentLayout)).setVisibility(View.GONE);
        }
        // Re-running the whole flow is safe for the receiver, because registerNotifications
        // unregisters first, so a second link never registers it twice.
        processDeepLinkingUrl();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Clearing the shared listener affects only 407 requests, since 406 and 252020
            // requests carry their own listeners.
            if (asyncWebListener != null) {
                asyncWebListener = null;
            }
            unRegisterNotifications();
            // Drops a pending 10-second poll so that no 407 request is sent after the screen is
            // gone.
            moderatorStatusHandler.removeCallbacksAndMessages(null);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onDestroy] Exception : "+e);
        }
    }
    @Override
    public void finish() {
        super.finish();
    }
    @Override
    protected void onStop() {
        super.onStop();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }
    @Override
    protected void onResume() {
        try{
            // Re-applied on every resume, before super.onResume.
            setCopyRights();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onResume] Exception : "+e);
        }
        super.onResume();
    }
    private void setCopyRights() {
        try {
            ((TextView) findViewById(R.id.copyrights)).setText(WorldsmartConstants.SB_COPYRIGHT);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[setCopyRights] Exception : "+e);
        }
    }
    /**
     * Unregisters first so that repeated calls keep a single registration for the five actions
     * handled in onReceive.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(cmViewerBroadcastReceiver, "ws_notification_update_connectmeviewer_activity_destroy");
            WSNotification.getInstance().registerNotification(cmViewerBroadcastReceiver, "ws_notification_connectmeviewer_valiadtion_failed");
            WSNotification.getInstance().registerNotification(cmViewerBroadcastReceiver, "ws_notification_connectmemodertaor_accept_request");
            WSNotification.getInstance().registerNotification(cmViewerBroadcastReceiver, "ws_notification_connectmemodertaor_decline_request");
            WSNotification.getInstance().registerNotification(cmViewerBroadcastReceiver, "ws_notification_cm_copy_link_user_validation");
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[registerNotifications] Exception : "+e);
        }
    }
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(cmViewerBroadcastReceiver);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[unRegisterNotifications] Exception : "+e);
        }
    }
    /**
     * Cancels and clears both the local 60-second timer and the timer held by ConnectMeHandler, so
     * neither can fire the timeout message after an accept or decline.
     */
    private void cancelTimer() {
        try {
            outGoingCallTimer.cancel();
            outGoingCallTimer = null;
            ConnectMeHandler.getInstance().outGoingCallTimer.cancel();
            ConnectMeHandler.getInstance().outGoingCallTimer = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[cancelTimer] Exception : "+e);
        }
    }
    /**
     * Maps each broadcast action to a case index. Actions not listed leave the index at -1 and do
     * nothing. A missing METHOD extra makes the switch on a null string throw, and the outer catch
     * logs it.
     */
    private BroadcastReceiver cmViewerBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "ConnectMeViewer.cmViewerBroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                }
                int iCase = -1;
                switch (strMethod) {
                    case "ws_notification_update_connectmeviewer_activity_destroy":
                        iCase = 0;
                        break;
                    case "ws_notification_connectmeviewer_valiadtion_failed":
                        iCase = 1;
                        break;
                    case "ws_notification_connectmemodertaor_accept_request":
                        iCase = 2;
                        break;
                    case "ws_notification_connectmemodertaor_decline_request":
                        iCase = 3;
                        break;
                    case "ws_notification_cm_copy_link_user_validation":
                        iCase = 4;
                        break;
                }
                if (iCase == 0){
                    // joined (a guest's too, IM 789): the "Verifying moderator connectivity" progress goes with this screen
                    LoadingIndicator.getLoader().hideProgress();
                    finish();
                }else if (iCase == 1){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ConnectMeViewer.this);
                    builder.setTitle(WorldSmartAlerts.ALERTDIALOG_MESSAGE_NON_WS_USER_JOIN_FAILED);
                    builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_NON_WS_USER_JOIN_FAILED_MSG);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (!isWSUser) {
                                WSWebSocket.getInstance().close();
                            }
                            ConnectMeViewer.this.finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }else if (iCase == 2){
                    try {
                        cancelTimer();
                    }catch (Exception e){
                    }
                    requestForModeratorJoinStatus(nonWSUserDetails.get("sid"), nonWSUserDetails.get("moderatorname"), nonWSUserDetails.get("nonwsusername"));
                }else if (iCase == 3){
                    try {
                        cancelTimer();
                    }catch (Exception e){
                    }
                    showModeratorDeclineMsg(strMsg);
                }else if (iCase == 4){
                    try {
                        // Validation starts only for the message "100", compared
                        // case-insensitively. Any other message is ignored.
                        if (strMsg!=null && strMsg.equalsIgnoreCase("100")){
                            copyUrlUserValidation();
                        }
                    }catch (Exception e){
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };
    /**
     * Uses the platform AlertDialog. The rejected address is appended to the fixed message, and
     * "Ok" just dismisses.
     */
    public void showInvalidEmailAlert(String strEmailId) {
        try{
            new android.app.AlertDialog.Builder(this)
                    .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_INVALIDEMAIL_ADDRESS + strEmailId)
                    .setPositiveButton("Ok", null).show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showInvalidEmailAlert] Exception : "+e);
        }
    }
    /**
     * Sends the 406 request that validates the visitor against the link. The reply comes back
     * through AsyncWebListener.executeTask into getCMNONWSUserDetails, and a fetch failure goes
     * through onTaskCompleted. Error texts from an earlier MFA reply are hidden first.
     */
    public void reqServerForConnectMeNonWSUserInfo(String strDisplayName,String strPin ,
                                                   boolean isWSUser,String tinyUrl){
        try{
            ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setVisibility(View.GONE);
            ConnectMeHandler.getInstance().setScheduledConnectingInviterequestFlag(false);
            try {
                APPMediator.getInstance().hideKeyBoard(this);
            }catch (Exception e){
            }
            List<NameValuePair> intentValues = new ArrayList<NameValuePair>();
            ContentValues headerContentValues = new ContentValues();
            // The query string "sl=1" in the link marks it as a copied URL, and the server
            // receives that as a different origin.
            if (getIntent().getData() != null && getIntent().getData().toString().contains("sl=1")){
                headerContentValues.put("origin", "mobile_connectme_copy_url");
            }else {
                headerContentValues.put("origin", "mobile_nonwsuser_invite");
            }
            headerContentValues.put("xmltag", "connectmenonwsuserinfo");
            if (!isWSUser){
                // Guest names are sent as "NONWSUSER_<millis>_<name>" and come back from the
                // server as agentid. Later code recovers the typed name as the text after that
                // prefix: "NONWSUSER_123_Ann_B" gives "Ann_B". An empty name gives
                // "NONWSUSER_123_", which recovers as "".
                strDisplayName="NONWSUSER_"+System.currentTimeMillis()+"_"+strDisplayName;
            }
            // asyc_id is the key AsyncWebListener uses to route both the reply and any fetch
            // failure.
            headerContentValues.put("asyc_id",406);
            intentValues.add(new BasicNameValuePair("pin", strPin));
            intentValues.add(new BasicNameValuePair("username", strDisplayName));
            intentValues.add(new BasicNameValuePair("connectmeid", tinyUrl));
            // Only guests forward the link's token, m and confurl query parameters, and each one
            // only when present and non-empty.
            if (!isWSUser){
                if (getIntent().getData() != null && getIntent().getData().getQueryParameter("token") != null && !Objects.requireNonNull(getIntent().getData().getQueryParameter("token")).isEmpty()){
                    intentValues.add(new BasicNameValuePair("token", getIntent().getData().getQueryParameter("token")));
                }
                if (getIntent().getData() != null && getIntent().getData().getQueryParameter("m") != null && !Objects.requireNonNull(getIntent().getData().getQueryParameter("m")).isEmpty()){
                    intentValues.add(new BasicNameValuePair("m", getIntent().getData().getQueryParameter("m")));
                }
                if (getIntent().getData() != null && getIntent().getData().getQueryParameter("confurl") != null && !Objects.requireNonNull(getIntent().getData().getQueryParameter("confurl")).isEmpty()){
                    intentValues.add(new BasicNameValuePair("confurl", getIntent().getData().getQueryParameter("confurl")));
                }
            }
            WebUccAsyncTask task = new WebUccAsyncTask();
            // A fresh listener per request keeps this reply routed even after onDestroy has
            // cleared the shared field.
            task.setListener(new AsyncWebListener());
            task.setHeaderNameValuePairs(intentValues);
            task.setContentValues(headerContentValues);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[reqServerForConnectMeNonWSUserInfo] Exception : "+e);
        }
    }
    /**
     * For a scheduled 1:1 session, shows the moderator-alert view and hides the rest. Otherwise it
     * calls the session directly, with tname as the display name.
     */
    private void moderatorAccessedLink() {
        try {
            if (nonWSUserDetails.get("scheduled1_1conf").trim().equals("1")) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            ((LinearLayout) findViewById(R.id.schedule_1_1_moderator_alert_msg)).setVisibility(View.VISIBLE);
                            ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                            ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.offline_message)).setVisibility(View.GONE);
                            ((TextView) findViewById(R.id.moderator_noresponse_text)).setVisibility(View.GONE);
                            ((RelativeLayout) findViewById(R.id.moderator_decline_request)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.invalidurl_msg)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                            ((RelativeLayout) findViewById(R.id.cmnonwsuser_progressbar)).setVisibility(View.GONE);
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                        }
                    }
                });
            } else {
                // The media type is read first from the local database row for this session id.
                // When that gives null or "", the mediatype from the 406 reply is used instead.
                String mediaTypeData = getMediaType(nonWSUserDetails.get("sid"));
                if (mediaTypeData== null || mediaTypeData.isEmpty()){
                    mediaTypeData = nonWSUserDetails.get("mediatype");
                }
                makeConnectMeCall(nonWSUserDetails.get("tname").toString(), mediaTypeData);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[moderatorAccessLink] Exception : " + e);
        }
    }
    /**
     * Rebuilds nonWSUserDetails from a 406 reply and adjusts the email field for MFA. Any missing
     * field whose value is trimmed or converted with toString throws, and the method stops with
     * the map only partly filled.
     */
    private void setCMNonWSUserDetails(XMLParser parser) {
        try {
            parser.dump();
            nonWSUserDetails = new HashMap<>();
            String strAgentId = parser.getData("connectmenonwsuserinfo", "agentid");
            String strScreenName = parser.getData("connectmenonwsuserinfo", "screen_name");
            // When the server sends no screen_name, agentid is used. For a guest that is the
            // prefixed "NONWSUSER_<millis>_<name>" form, which later code splits again.
            if (strScreenName == null || strScreenName.isEmpty()){
                strScreenName = strAgentId;
            }
            nonWSUserDetails.put("nonwsusername", strScreenName);
            nonWSUserDetails.put("email_id", mEmailAddress);
            nonWSUserDetails.put("key", parser.getData("connectmenonwsuserinfo", "sessionkey").toString().trim());
            // When the link carried no id, the server's linkid fills both tinyUrl and the map.
            // Otherwise the link's own id is kept.
            if (tinyUrl == null || tinyUrl.isEmpty()){
                tinyUrl = parser.getData("connectmenonwsuserinfo", "linkid");
                nonWSUserDetails.put("linkid", parser.getData("connectmenonwsuserinfo", "linkid"));
            }else {
                nonWSUserDetails.put("linkid", tinyUrl);
            }
            nonWSUserDetails.put("sid", parser.getData("connectmenonwsuserinfo", "sid").toString().trim());
            nonWSUserDetails.put("moderatorname", parser.getData("connectmenonwsuserinfo", "moderator").toString().trim());
            nonWSUserDetails.put("tname", parser.getData("connectmenonwsuserinfo", "tname").toString());
            nonWSUserDetails.put("scheduled1_1conf", parser.getData("connectmenonwsuserinfo", "scheduled1_1conf").toString());
            nonWSUserDetails.put("imserverdomain", parser.getData("connectmenonwsuserinfo", "imserverdomain").toString());
            nonWSUserDetails.put("mediatype", parser.getData("connectmenonwsuserinfo", "mediatype").toString());
            nonWSUserDetails.put(Params.MODERATOR_LESS, parser.getData("connectmenonwsuserinfo", "nomoderator").toString());
            isMFAEnable = parser.getData("connectmenonwsuserinfo", "mfa");
            String stremailId = parser.getData("connectmenonwsuserinfo", "mailid");
            strCountToken = parser.getData("connectmenonwsuserinfo", "cnttoken");
            // A reply without an mfa field counts as MFA off, so the equalsIgnoreCase calls later
            // never see null.
            if (isMFAEnable == null){
                isMFAEnable = "0";
            }
            nonWSUserDetails.put("mfastatus", isMFAEnable);
            nonWSUserDetails.put("cnttoken", strCountToken);
            nonWSUserDetails.put("emailid", stremailId);
            // Only the current intent's URI supplies the token. A launch by extra stores null
            // here.
            nonWSUserDetails.put("token", getIntent().getData() != null ? getIntent().getData().getQueryParameter("token") : null);
            runOnUiThread(() -> {
                // With MFA on, the email field is mandatory. A server-supplied mailid is filled in
                // and locked, because the code turns off enabled and focusable. Otherwise the
                // field stays editable.
                if (isMFAEnable.equalsIgnoreCase("1")) {
                    ((EditText) findViewById(R.id.emailadress)).setHint("Email Address*");
                    if (stremailId != null && !stremailId.isEmpty()) {
                        findViewById(R.id.emailadress).setEnabled(false);
                        findViewById(R.id.emailadress).setFocusable(false);
                        ((EditText) findViewById(R.id.emailadress)).setText(stremailId);
                    } else {
                        findViewById(R.id.emailadress).setEnabled(true);
                    }
                } else {
                    ((EditText) findViewById(R.id.emailadress)).setHint("Email Address (Optional)");
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[setCMNonWSUserDetails] Exception : "+e);
        }
    }
    /**
     * Handles the 406 reply in a fixed order. It stores the reply's fields, hides the progress,
     * then checks three cases in turn: an already-validated copied link, a visitor who owns the
     * session, and finally the result code. Only code 200 continues on to the moderator check.
     */
    public void getCMNONWSUserDetails(XMLParser parser){
        try{
            setCMNonWSUserDetails(parser);
            LoadingIndicator.getLoader().hideProgress();
            String isAlreadyUserValidated = parser.getData("connectmenonwsuserinfo", "mfa_copy_url_join_status");
            // A "1" here means this visitor already passed validation for the copied link, so the
            // form is skipped and the moderator check runs at once.
            if (isAlreadyUserValidated != null && !isAlreadyUserValidated.isEmpty() && isAlreadyUserValidated.equalsIgnoreCase("1")){
                checkModeratorConnectivity(parser);
                return;
            }
            String strCode = parser.getData("connectmenonwsuserinfo", "ismoderator").toString();
            // The server says the visitor is the session's own moderator. The alert's OK button
            // leaves through onBackPressed.
            if (strCode.equalsIgnoreCase("true")){
                runOnUiThread(()->display_MsgAlert(WorldSmartAlerts.ALERTMESSAGE_OWN_CONNECTME_SESSION));
                return;
            }
            strCode = parser.getData("connectmenonwsuserinfo", "code").toString();
            int iCase=-1;
            // Codes not listed leave iCase at -1, so the method returns after the switch without
            // changing the screen. For example, "201" gives iCase 1 and shows the form asking for
            // the PIN.
            switch (strCode) {
                case "200":     // Success
                    iCase=0;
                    break;
                case "201":     // Need To Login
                    iCase=1;
                    break;
                case "401":     // copy url failed case
                    iCase=4;
                    break;
                case "403":         // user invalidate
                    iCase=2;
                    break;
                case "500":         // Invalid CM ID or CM not able to get schedule details
                    iCase=3;
                    break;
            }
            // Code 201 shows the form with the PIN field, fills in the saved guest name and asks
            // for the call permissions.
            if (iCase == 1) {
                runOnUiThread(()-> {
                    try {
                        ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.pin_layout)).setVisibility(View.VISIBLE);
                        try{
                            setNonWSUserName();
                        }catch (Exception e){
                        }
                        showCopyURLUserFormUI(parser,WorldSmartAlerts.ENTER_PIN,parser.getData("connectmenonwsuserinfo", "code").toString());
                        PermissionManager.getPermissionInstance().askRequiredPermissions(this);
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                    }
                });
            } else if (iCase==2) {
                runOnUiThread( () -> {
                    try{
                        ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.pin_layout)).setVisibility(View.VISIBLE);
                        showCopyURLUserFormUI(parser,WorldSmartAlerts.ENTER_CORRECT_PIN,parser.getData("connectmenonwsuserinfo", "code").toString());
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                    }
                });
            } else if (iCase==3) {
                runOnUiThread( () -> {
                    try{
                        ((LinearLayout) findViewById(R.id.invalidurl_msg)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.iv_loader)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.iv_loader)).clearAnimation();
                        ((LinearLayout) findViewById(R.id.schedule_1_1_moderator_alert_msg)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                    }
                });
            } else if (iCase == 4){
                runOnUiThread( () -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("");
                    builder.setMessage(WorldSmartAlerts.ALERTDIALOG_COPYURLUSER_FAILED_MSG_DUE_TO_API_HANDLER);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                });
            }
            if (iCase != 0) {
                return;
            }
            // For code 200, a guest whose name, recovered from the prefixed form, is blank must
            // type one before anything else runs. For example, "NONWSUSER_123_" recovers as "",
            // the name form appears, and the method returns.
            String strUser = nonWSUserDetails.get("nonwsusername");
            if (strUser.contains("NONWSUSER_")){
                String strUserName = getGuestNameFromAgentId(nonWSUserDetails.get("nonwsusername"));
                WSLog.writeInfoLog(TAG, " user : " + strUserName);
                if (strUserName.trim().equals("")){
                    runOnUiThread( () -> {
                        try{
                            ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.non_ws_user_name)).setVisibility(View.VISIBLE);
                            ((EditText) findViewById(R.id.emailadress)).setVisibility(View.VISIBLE);
                            try{
                                setNonWSUserName();
                            }catch (Exception e){
                            }
                            PermissionManager.getPermissionInstance().askRequiredPermissions(this);
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                        }
                    });
                    return;
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
            return;
        }
        try {
            // Reached only for code 200 with a usable name. The name can be a WS user id without
            // the prefix, or a guest name that recovers as non-blank.
            checkModeratorConnectivity(parser);
        }catch (Exception e){
        }
    }
    /**
     * Shows a waiting message and sends the first 407 request. For a scheduled 1:1 session the
     * message names the moderator, and otherwise it is the generic connectivity text.
     */
    private void checkModeratorConnectivity(XMLParser parser){
        try{
            runOnUiThread(new Runnable(){
                public void run(){
                    LoadingIndicator.getLoader().showProgressOnLogin(ConnectMeViewer.this,nonWSUserDetails.get("scheduled1_1conf").trim().equals("1")?("Trying to connect with "+nonWSUserDetails.get("moderatorname")+". Please wait"):WorldSmartAlerts.TOASTMESSAGE_CM_MORERATOR_CONNECTIVITY, TAG);
                }
            });
            requestForModeratorJoinStatus(nonWSUserDetails.get("sid"),nonWSUserDetails.get("moderatorname") ,nonWSUserDetails.get("nonwsusername"));
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[checkModeratorConnectivity] Exception :"+e);
        }
    }
    /**
     * Starts the outgoing ConnectMe call and leaves this screen. It refuses when a room already
     * exists or a phone call is active. strMediaType must parse as an integer, because parseInt
     * runs before makeOutGoingCall, so a non-numeric value stops the call before it starts.
     */
    public void makeConnectMeCall(String strDisplayName, String strMediaType){
        try {
            WSLog.writeInfoLog(TAG, "[makeConnectMeCall] strSid : " + nonWSUserDetails.get("sid") + " strMediaType : " + strMediaType + " strDisplayName : " + strDisplayName);
            if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                Toast.makeText(this, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(this, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();

                return;
            }
            String strUID = ConnectMeHandler.getInstance().makeOutGoingCall(nonWSUserDetails.get("sid"), strDisplayName, 0, null, Integer.parseInt(strMediaType), null);
            // With no home activity alive, MainActivity is started and told through extras to open
            // the call window. Otherwise ConnectMeActivity is opened directly with the call's uid.
            if (APPMediator.getInstance().getHomeActivityContext() == null) {
                Intent homeActivity = new Intent(this, MainActivity.class);
                homeActivity.putExtra("openconnectmewindow", true);
                homeActivity.putExtra("mediatype", nonWSUserDetails.get("mediatype"));
                homeActivity.putExtra("uid", strUID);
                startActivity(homeActivity);
            } else {
                Intent i = new Intent(this, ConnectMeActivity.class);
                i.putExtra("uid", strUID);
                // Settings from the test screen are passed on. mute, videoblock and mirror are
                // optional, but audiodevice must be present, or getInt throws and the catch logs
                // it before any screen is started.
                if (strTestConnectMeDetails!=null && !strTestConnectMeDetails.isEmpty()){
                    JSONObject objects = new JSONObject(strTestConnectMeDetails);
                    i.putExtra("isConnectMeTest","true");
                    if (objects.has("mute")){
                        i.putExtra("mute",objects.getBoolean("mute"));
                    }
                    if (objects.has("videoblock")){
                        i.putExtra("videoblock",objects.getBoolean("videoblock"));
                    }
                    if (objects.has("mirror")){
                        i.putExtra("mirror",objects.getBoolean("mirror"));
                    }
                    i.putExtra("audiodevice",objects.getInt("audiodevice"));
                }
                startActivity(i);
            }
            // Runs only after a screen has been started. Every early return leaves this screen
            // open.
            finish();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[makeConnectMeCall] Exception "+e);
        }
    }
    /**
     * Joins the session through ConnectMeHandler with the moderator's details as JSON, then
     * records the copy URL and meeting id on the room. WS users use it, and so do guests in a
     * scheduled 1:1 session.
     */
    private void joinWSuserInConnectMeConference(XMLParser xmlParser, String strSection , Boolean isScheduled) {
        try {
            WSLog.writeInfoLog(TAG, "[joinWSuserInConnectMeConference]");
            JSONObject jsonObject = new JSONObject();
            String strModerator = nonWSUserDetails.get("moderatorname");
            jsonObject.put("mediatype", Integer.parseInt(xmlParser.getData(strSection, "mediatype").toString()));
            jsonObject.put("moderatorname", strModerator);
            jsonObject.put("nodeproxyurl", xmlParser.getData(strSection, "nodeproxydomain") != null ? xmlParser.getData(strSection, "nodeproxydomain") : "");
            jsonObject.put("sitename", strModerator.substring((strModerator.lastIndexOf("@") + 1)));
            runOnUiThread(() -> {
                try {
                    String strLinkId = "";
                    if (nonWSUserDetails.containsKey("linkid")) {
                        strLinkId = nonWSUserDetails.get("linkid");
                    }
                    ConnectMeHandler.getInstance().joinToConnectMeSessionFormCopyUrl(nonWSUserDetails.get("sid"), nonWSUserDetails.get("nonwsusername"), jsonObject.toString(), xmlParser.getData(strSection, "tname"), xmlParser.getData(strSection, "smsgid"), 0, isScheduled);
                    // joined: the "Verifying moderator connectivity" progress (shown from this thread's queue) goes
                    LoadingIndicator.getLoader().hideProgress();
                    strCopyUrl+="/"+(strLinkId != null && !strLinkId.isEmpty()?strLinkId : tinyUrl);
                    ConnectMeRoom room = NodeProxyHandler.getInstance().getRoomObject();
                    // The room is found through NodeProxyHandler after the join call. When none
                    // exists yet, the copy URL and meeting id are not recorded.
                    if (room != null){
                        room.setCopyUrl(strCopyUrl);
                        room.setMeetingID(strLinkId!=null && !strLinkId.isEmpty() ?strLinkId : tinyUrl);
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[joinWSuserInConnectMeConference] Exception in : " + e);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[joinWSuserInConnectMeConference] Exception in : " + e);
        }
    }
    /**
     * Sends a 407 request asking whether the moderator has joined. It uses the shared
     * asyncWebListener, so replies are routed to getCMModeartorJoinStatus. The moderator-less flag
     * comes from the 406 reply, so this must run after setCMNonWSUserDetails.
     */
    private void requestForModeratorJoinStatus(String strSessionId,String strModeratorName ,String strNonWSUsername){
        try{
            List<NameValuePair> intentValues = new ArrayList<NameValuePair>();
            ContentValues headerContentValues = new ContentValues();
            headerContentValues.put("asyc_id", 407);
            headerContentValues.put("origin", "mobile_cm_moderator_status");
            headerContentValues.put("xmltag", "cmmoderatorjoinstatus");
            intentValues.add(new BasicNameValuePair("moderator", strModeratorName));
            intentValues.add(new BasicNameValuePair("cmsid", strSessionId));
            intentValues.add(new BasicNameValuePair("screename", strNonWSUsername));
            intentValues.add(new BasicNameValuePair(Params.MODERATOR_LESS, nonWSUserDetails.get(Params.MODERATOR_LESS)));
            WebUccAsyncTask task = new WebUccAsyncTask();
            task.setListener(asyncWebListener);
            task.setHeaderNameValuePairs(intentValues);
            task.setContentValues(headerContentValues);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[requestForModeratorJoinStatus] Exception : "+e);
        }
    }
    /**
     * Shown when the moderator-status request fails or the server answers 401. Cancel keeps the
     * screen open. Ok returns RESULT_OK, closes a guest's socket and ends the screen.
     */
    private void getErrorAlert(){
        try{
            LoadingIndicator.getLoader().hideProgress();
            AlertDialog.Builder builder= new AlertDialog.Builder(this);
            builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_CM_ERROR);
            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MODERATOR_JOIN_STATUS_REQUEST_FAILED);
            builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent returnIntent = new Intent();
                    setResult(RESULT_OK, returnIntent);
                    if (!isWSUser){
                        WSWebSocket.getInstance().close();
                    }
                    finish();
                }
            });
            builder.create().show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[getAlert] Exception : "+e);
        }
    }
    /**
     * Handles a 407 reply. An errorcode of "401" ends in the error alert. Otherwise it stores the
     * proxy and IM server domains, then branches on the status: joined, or not yet joined.
     */
    private void getCMModeartorJoinStatus(XMLParser parser){
        try{
            parser.dump();
            if (parser.getData("cmmoderatorjoinstatus", "errorcode").toString().equals("401")){
                runOnUiThread(new Runnable(){
                    public void run(){
                        try {
                            getErrorAlert();
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[moderatorJoinStatusSuccess] Exception : "+e);
                        }
                    }
                });
                return;
            }
            nonWSUserDetails.put("nodeproxydomain",parser.getData("cmmoderatorjoinstatus", "nodeproxydomain").toString());
            nonWSUserDetails.put("imserverdomain",parser.getData("cmmoderatorjoinstatus", "imserverdomain").toString());
            // In a scheduled 1:1 session, the progress stays up until the moderator's first
            // answer, because the handshake that follows still needs it. Every other reply hides
            // it here.
            if (!(nonWSUserDetails.get("scheduled1_1conf").trim().equals("1")) || checkedOfflineStatusForSchedule1_1){
                runOnUiThread(() -> LoadingIndicator.getLoader().hideProgress());
            }
            if (parser.getData("cmmoderatorjoinstatus", "status").toString().trim().equals("1")){   //moderator joined
                // The first "joined" reply in a scheduled 1:1 session starts the handshake instead
                // of joining. Later replies join.
                if (nonWSUserDetails.get("scheduled1_1conf").trim().equals("1") && !checkedOfflineStatusForSchedule1_1){
                    doOperationForScheduled1_1(parser);
                }else {
                    moderatorJoinStatusSuccess(parser);
                }
            }else {  //moderator not joined yet
                moderatorJoinStatusFailed(parser);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[getCMModeartorJoinStatus] Exception : "+e);
        }
    }
    /**
     * Runs the one-time scheduled 1:1 handshake and sets the flag first, so the next 407 reply
     * takes the join path. A WS user sends a ConnectMe protocol message and waits up to 60 seconds
     * for the answer. A guest goes through sendIMProtocolForNonWsUser with an empty smsgid.
     */
    private void doOperationForScheduled1_1(XMLParser parser){
        try{
            if (nonWSUserDetails.get("scheduled1_1conf").trim().equals("1") && !checkedOfflineStatusForSchedule1_1){
                checkedOfflineStatusForSchedule1_1 = Boolean.TRUE;
                if (isWSUser){
                    ConnectMeHandler.getInstance().sendConnectMeprotocol(nonWSUserDetails.get("moderatorname"),nonWSUserDetails.get("sid"),nonWSUserDetails.get("mediatype"),"290",Boolean.TRUE);
                    // A timer that is already running is not replaced. When it fires with no
                    // accept or decline received, it shows the no-response view.
                    if (outGoingCallTimer == null){
                        outGoingCallTimer = new Timer();
                        outGoingCallTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (outGoingCallTimer != null){
                                    showModeratorDeclineMsg("timeout");
                                }
                                outGoingCallTimer.cancel();
                                outGoingCallTimer = null;
                            }
                        }, 60 * 1000);
                    }
                }else {
                    sendIMProtocolForNonWsUser("",nonWSUserDetails.get("mediatype"),parser.getData("cmmoderatorjoinstatus", "tname").toString());
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[doOperationForScheduled1_1] Exception : "+e);
        }
    }
    /**
     * The moderator is present. The waiting views are hidden and the join progress bar is shown.
     * WS users join directly with isScheduled false, guests in a scheduled 1:1 session join the
     * same way with true, and other guests are handed to the web socket.
     */
    private void moderatorJoinStatusSuccess(XMLParser parser){
        try {
            isCheckingModeratorJoinStatus = false;
            runOnUiThread(new Runnable(){
                public void run(){
                    try {
                        ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.iv_loader)).setVisibility(View.GONE);
                        ((ImageView) findViewById(R.id.iv_loader)).clearAnimation();
                        ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.cmnonwsuser_progressbar)).setVisibility(View.VISIBLE);
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG,"[moderatorJoinStatusSuccess] Exception : "+e);
                    }
                }
            });
            if (isWSUser) {
                joinWSuserInConnectMeConference(parser,"cmmoderatorjoinstatus" , Boolean.FALSE);
            }else {
                if (nonWSUserDetails.get("scheduled1_1conf").trim().equals("1")){
                    joinWSuserInConnectMeConference(parser,"cmmoderatorjoinstatus" , Boolean.TRUE);
                }else {
                    sendIMProtocolForNonWsUser(parser.getData("cmmoderatorjoinstatus", "smsgid").toString(), parser.getData("cmmoderatorjoinstatus", "mediatype").toString(), parser.getData("cmmoderatorjoinstatus", "tname").toString());
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[moderatorJoinStatusSuccess] Exception : "+e);
        }
    }
    /**
     * The moderator has not joined. The screen switches into waiting mode, so back asks for
     * confirmation. An offline moderator gets the offline view with try-again. Otherwise a
     * scheduled 1:1 session starts its handshake and any other session polls again in 10 seconds.
     */
    private void moderatorJoinStatusFailed(XMLParser parser){
        try {
            isCheckingModeratorJoinStatus = true;
            try {
                if (parser.getData("cmmoderatorjoinstatus",  "moderatorstatus").toString().trim().equals("Offline")) {
                    // The scheduled 1:1 progress is still showing at this point, because
                    // getCMModeartorJoinStatus did not hide it, so it is hidden here before the
                    // offline view appears.
                    if (nonWSUserDetails.get("scheduled1_1conf").trim().equals("1") && !checkedOfflineStatusForSchedule1_1){
                        LoadingIndicator.getLoader().hideProgress();
                    }
                    runOnUiThread(new Runnable(){
                        public void run(){
                            try {
                                ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.VISIBLE);
                                ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.invalidurl_msg)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.schedule_1_1_moderator_alert_msg)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                                ((ImageView) findViewById(R.id.iv_loader)).setVisibility(View.GONE);
                                ((ImageView) findViewById(R.id.iv_loader)).clearAnimation();
                                ((TextView) findViewById(R.id.offline_message)).setText(nonWSUserDetails.get("moderatorname") + " is offline now. ");
                            }catch (Exception e){
                                WSLog.writeErrLog(TAG,"[moderatorJoinStatusFailed] Exception : "+e);
                            }
                        }
                    });
                    return;
                }
            }catch (Exception e){
                WSLog.writeErrLog(TAG,"[moderatorJoinStatusFailed] Exception : "+e);
            }
            if (nonWSUserDetails.get("scheduled1_1conf").trim().equals("1") && !checkedOfflineStatusForSchedule1_1){
                doOperationForScheduled1_1(parser);
            }else {
                doExecuteEvery10Sec();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[moderatorJoinStatusFailed] Exception : "+e);
        }
    }
    /**
     * Despite the name, this is not a repeating timer. It posts a single 407 request 10000 ms
     * later. The next request is posted only when that response again reports the moderator as not
     * joined, so polling stops as soon as a response takes any other path. The Handler is created
     * with the activity, so it is bound to the main looper.
     */
    private void doExecuteEvery10Sec(){
        try{
            runOnUiThread(new Runnable(){
                public void run(){
                    try {
                        // The waiting view is shown again on each poll. This is harmless, because
                        // it only sets visibilities and restarts the loader animation.
                        showMessageForcheckingModertaorStatus();
                        moderatorStatusHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestForModeratorJoinStatus(nonWSUserDetails.get("sid"), nonWSUserDetails.get("moderatorname"), nonWSUserDetails.get("nonwsusername"));
                            }
                        }, 10000);
                    }catch (Exception e) {
                        WSLog.writeErrLog(TAG,"[moderatorJoinStatusFailed] Exception : "+e);
                    }
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[doExecuteEvery10Sec] Exception : "+e);
        }
    }

    /**
     * Shows the "moderator not joined" view with the spinning loader and hides the form and
     * offline views. It relies on modertaornotjoined having been looked up in
     * processDeepLinkingUrl.
     */
    private void showMessageForcheckingModertaorStatus() {
        try {
            runOnUiThread(new Runnable(){
                public void run(){
                    try {
                        ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                        modertaornotjoined.setVisibility(View.VISIBLE);
                        ImageView imageView = (ImageView) findViewById(R.id.iv_loader);
                        imageView.setVisibility(View.VISIBLE);
                        imageView.startAnimation(AnimationUtils.loadAnimation(ConnectMeViewer.this, R.anim.rotating_anim));
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG,"[showMessageForcheckingModertaorStatus] Exception : "+e);
                    }
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showMessageForcheckingModertaorStatus] Exception : "+e);
        }
    }
    /**
     * Returns the sessionmode of one local database row for the session id, or "" when there are
     * no rows or the query fails. The list is reversed and the loop breaks on its first entry, so
     * it picks the last row in query order: rows [A, B] give B.
     */
    private String getMediaType(String strSessionId) {
        String mediaType = "";
        try{
            String[] selectionArgs = {strSessionId};
            ArrayList<ContentValues> contextList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_SELECT_CM_MEDIATYPE, selectionArgs);
            if (contextList.size() > 0) {
                Collections.reverse(contextList);
            }
            for (ContentValues musers : contextList) {
                mediaType = musers.getAsString("sessionmode");
                WSLog.writeInfoLog(TAG," session Mode : "+musers.getAsString("sessionmode"));
                break;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, " [getMediaType] Exception : " + e);
        }
        return mediaType;
    }
    /**
     * While waiting for the moderator, leaving needs confirmation, and Exit opens MainActivity
     * first. At any other time the screen ends at once. In both cases a guest's web socket is
     * closed and a WS user's is kept.
     */
    @Override
    public void onBackPressed() {
        try {
            if (isCheckingModeratorJoinStatus){
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_CM_EXIT);
                builder.setMessage(WorldSmartAlerts.ALERTDIALOG_CM_SESSION_EXIT);
                builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent returnIntent = new Intent();
                        setResult(RESULT_OK, returnIntent);
                        WSLog.writeInfoLog(TAG,"APPMediator.getInstance().getHomeActivityContext() : "+APPMediator.getInstance().getHomeActivityContext());
                        Intent HomeIntent = new Intent(ConnectMeViewer.this, MainActivity.class);
                        startActivity(HomeIntent);
                        if (!isWSUser) {
                            WSWebSocket.getInstance().close();
                        }
                        finish();
                    }
                });
                builder.create().show();
            }else {
                Intent returnIntent = new Intent();
                setResult(RESULT_OK, returnIntent);
                if (!isWSUser){
                    WSWebSocket.getInstance().close();
                }
                finish();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[onBackPressed] Exception : "+e);
        }
    }
    /**
     * Hands a guest over to the web socket. It records the session details, including the full
     * copy URL, and stores the guest session key as xauthtoken so the socket authenticates with
     * it. It also registers this screen as the viewer context, so the accept, decline and destroy
     * broadcasts come back here.
     */
    private void sendIMProtocolForNonWsUser(String strSmsgId,String strmediaType,String strTeamName){
        try{
            WSLog.writeInfoLog(TAG," [sendIMProtocolForNonWsUser]  smsgid : "+strSmsgId +" mediatype : "+strmediaType +" teamName : "+strTeamName);
            nonWSUserDetails.put("linkid",tinyUrl);
            nonWSUserDetails.put("smsgid",strSmsgId);
            nonWSUserDetails.put("mediatype",strmediaType);
            nonWSUserDetails.put("tname",strTeamName);
            nonWSUserDetails.put("connectme_copy_url",strCopyUrl+"/"+tinyUrl);
            WSSharePreferences.getInstance().setStringParam("xauthtoken", nonWSUserDetails.get("key"));
            WSWebSocket.getInstance().setNonWSUserAuthenticationMessage(nonWSUserDetails);
            try {
                ConnectMeHandler.getInstance().setNonWsUserConnectingFlag(Boolean.TRUE);
                APPMediator.getInstance().setApplicationViewerContext(this);
            }catch (Exception e){
                WSLog.writeErrLog(TAG,"[sendIMProtocolForNonWsUser] Exception : "+e);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[sendIMProtocolForNonWsUser] Exception : "+e);
        }
    }
    /**
     * Try-again button. In an ordinary session it shows the waiting view and sends another 407
     * request. In a scheduled 1:1 session it resets the handshake flag and runs the whole
     * validation again from a new 406 request.
     */
    public void tryAgainModeratorStatus(View view) {
        try{
            if (!nonWSUserDetails.get("scheduled1_1conf").trim().equals("1")){
                showMessageForcheckingModertaorStatus();
                requestForModeratorJoinStatus(nonWSUserDetails.get("sid"),nonWSUserDetails.get("moderatorname"), nonWSUserDetails.get("nonwsusername"));
            }else{
                checkedOfflineStatusForSchedule1_1 = Boolean.FALSE;
                runOnUiThread(new Runnable(){
                    public void run(){
                        try {
                            ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                            ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[showMessageForcheckingModertaorStatus] Exception : "+e);
                        }
                    }
                });
                showToastOfValidatingUser();
                copyUrlUserValidation();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[tryAgainModeratorStatus] Exception in : "+e);
        }
    }
    /**
     * Name and email fields are shown only to guests. With code 201, a WS user whose session key
     * is empty gets the login link hidden; code 403 marks the PIN field. The name is prefilled
     * from agentid as the text after the "NONWSUSER_<millis>_" prefix.
     */
    private void showCopyURLUserFormUI(XMLParser parser , String strmessage , String strCode){
        try{
            ((LinearLayout) findViewById(R.id.pin_layout)).setVisibility(View.VISIBLE);
            if (isWSUser){
                ((EditText) findViewById(R.id.non_ws_user_name)).setVisibility(View.GONE);
                ((EditText) findViewById(R.id.emailadress)).setVisibility(View.GONE);
            }else{
                ((EditText) findViewById(R.id.non_ws_user_name)).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.emailadress)).setVisibility(View.VISIBLE);
            }
            // A WS user who gets code 201 with an empty session key has the login link hidden.
            // Code 403 puts the wrong-PIN error on the PIN field.
            if (isWSUser && parser.getData("connectmenonwsuserinfo","sessionkey").toString().equals("") && strCode.equals("201")){
                ((LinearLayout) findViewById(R.id.stream_user_login_page)).setVisibility(View.GONE);
            }else if (strCode.equals("403")){
                ((EditText) findViewById(R.id.pin)).requestFocus();
                ((EditText) findViewById(R.id.pin)).setError(strmessage);
            }
            // A prefixed agentid is a guest name: a blank recovered name falls back to the saved
            // name, and any other is shown as typed. An agentid without the prefix is shown
            // unchanged.
            if (parser.getData("connectmenonwsuserinfo","agentid").toString().contains("NONWSUSER_")){
                if (getGuestNameFromAgentId(parser.getData("connectmenonwsuserinfo","agentid").toString()).trim().equals("")){
                    setNonWSUserName();
                }else {
                    ((EditText) findViewById(R.id.non_ws_user_name)).setText(getGuestNameFromAgentId(parser.getData("connectmenonwsuserinfo","agentid").toString()));
                }
            }else {
                ((EditText) findViewById(R.id.non_ws_user_name)).setText(parser.getData("connectmenonwsuserinfo","agentid").toString());
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showCopyURLUserFormUI] Exception : "+e);
        }
    }
    /**
     * Returns the text after the first "_" that follows the "NONWSUSER_" prefix, that is, after
     * the millisecond stamp. For "NONWSUSER_1700_Ann" the search starts at index 10, finds "_" at
     * 14 and returns "Ann". Callers first check that the prefix is there. If no "_" follows the
     * prefix, indexOf gives -1 and the whole string comes back.
     */
    private String getGuestNameFromAgentId(String strAgentId){
        int iStart = strAgentId.indexOf("_", strAgentId.indexOf("NONWSUSER_") + "NONWSUSER_".length());
        return strAgentId.substring(iStart + 1);
    }
    /**
     * Underlines the three link-style texts and wires the login row. That row restarts
     * MainActivity in a cleared task, with the link id, media type and original URI, so the
     * visitor can sign in and rejoin.
     */
    private void doClickOperation(){
        try{
            ((TextView) findViewById(R.id.stream_user_click)).setPaintFlags(((TextView) findViewById(R.id.stream_user_click)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) findViewById(R.id.try_again)).setPaintFlags(((TextView) findViewById(R.id.try_again)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((TextView) findViewById(R.id.try_again1)).setPaintFlags(((TextView) findViewById(R.id.try_again1)).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            ((LinearLayout) findViewById(R.id.stream_user_login_page)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent HomeIntent = new Intent(ConnectMeViewer.this, MainActivity.class);
                    HomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    HomeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    HomeIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    HomeIntent.putExtra("key_pref_welcome_screen_seen",true);
                    HomeIntent.putExtra("key_cm_non_ws_user_login_page",true);
                    HomeIntent.putExtra("tinyurl", tinyUrl);
                    // nonWSUserDetails is read at click time, so a click before the first 406
                    // reply throws inside the listener.
                    HomeIntent.putExtra("mediatype", nonWSUserDetails.get("mediatype"));
                    HomeIntent.setData(getIntent().getData());
                    startActivity(HomeIntent);
                    finish();
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[doClickOperation] Exception : "+e);
        }
    }
    /**
     * Shows the "validating user" progress. copyUrlUserValidation shows the same progress again
     * when the validation broadcast arrives.
     */
    private void showToastOfValidatingUser(){
        try{
            LoadingIndicator.getLoader().showProgressOnLogin(this, WorldSmartAlerts.TOASTMESSAGE_COPYURLUSER_CONNECTME, TAG);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showToastOfValidatingUser] Exception : "+e);
        }
    }
    /**
     * Sends the first 406 request at once, then sets up the submit button for any retry the reply
     * asks for. A WS user is sent with their stored id and no PIN. A guest is sent with the
     * current name and PIN fields, and the guest form stays hidden until the reply decides what to
     * show.
     */
    private void copyUrlUserValidation(){
        try{
            LoadingIndicator.getLoader().showProgressOnLogin(this, WorldSmartAlerts.TOASTMESSAGE_COPYURLUSER_CONNECTME, TAG);
            String finalUserName = "";
            if (isWSUser){
                // Validate Copy url only for WS user
                WSLog.writeInfoLog(TAG,"WS User");
                finalUserName = WSSharePreferences.getInstance().getParam("wsuserid");
                reqServerForConnectMeNonWSUserInfo(WSSharePreferences.getInstance().getParam("wsuserid") , "" , Boolean.TRUE , tinyUrl);
            }else{
                WSLog.writeInfoLog(TAG,"Non WS User");
                runOnUiThread( () -> {
                    ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                    ((LinearLayout) findViewById(R.id.pin_layout)).setVisibility(View.GONE);
                });
                String strUser = ((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim();
                // When a WS user id is stored, "" is sent as the name. Otherwise the typed name is
                // sent, and reqServerForConnectMeNonWSUserInfo adds the guest prefix to it.
                reqServerForConnectMeNonWSUserInfo( WSSharePreferences.getInstance().getParam("wsuserid")==null || WSSharePreferences.getInstance().getParam("wsuserid").trim().equals("")?((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim():"",((EditText) findViewById(R.id.pin)).getText().toString(), Boolean.FALSE , tinyUrl);
                finalUserName = strUser;
            }
            // An effectively final copy is needed so the click listener can capture the name
            // chosen when this method ran.
            String finalUserName1 = finalUserName;
            ((Button) findViewById(R.id.nonwsuser_submit)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // A non-blank name is saved so that setNonWSUserName can fill it in on a
                        // later visit.
                        if (!((EditText)findViewById(R.id.non_ws_user_name)).getText().toString().trim().equals("")) {
                            WSSharePreferences.getInstance().setStringParam("NON_WS_USER_NAME", ((EditText)findViewById(R.id.non_ws_user_name)).getText().toString().trim());
                        }
                    }catch (Exception e){
                    }
                    WSLog.writeInfoLog(TAG,"finalUserName : "+finalUserName1 +"  value : "+((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim());
                    // Checks run in order and stop at the first failure. First a blank name. Then
                    // a blank PIN, only while the PIN row is visible. Then a blank email, for a
                    // guest with MFA on. Last, an email that fails the format check.
                    if (((EditText) findViewById(R.id.non_ws_user_name)).getText() != null && ((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim().equals("")) {
                        ((EditText) findViewById(R.id.non_ws_user_name)).requestFocus();
                        ((EditText) findViewById(R.id.non_ws_user_name)).setError(getString(R.string.valid_screenname));
                    }else if (((EditText)findViewById(R.id.pin)).getText().toString().trim().equals("") && (((LinearLayout) findViewById(R.id.pin_layout)).getVisibility() == View.VISIBLE)){
                        ((EditText)findViewById(R.id.pin)).requestFocus();
                        ((EditText)findViewById(R.id.pin)).setError(WorldSmartAlerts.ENTER_PIN);
                    }else {

                        EditText emailAddressText = (EditText) findViewById(R.id.emailadress);
                        if(!isWSUser && isMFAEnable.equalsIgnoreCase("1") && emailAddressText.getText().toString().trim().equals("")) {
                            emailAddressText.requestFocus();
                            emailAddressText.setError(WorldSmartAlerts.ENTER_EMAIL);
                        } else if (!emailAddressText.getText().toString().trim().equals("") && !APPMediator.getInstance().validateEmailAddress(emailAddressText.getText().toString().trim())) {
                            LoadingIndicator.getLoader().hideProgress();
                            showInvalidEmailAlert(emailAddressText.getText().toString().trim());
                        } else {
                            String finalUserNameToShow = "";
                          // A WS user keeps the id captured when the listener was set. A guest
                          // uses the name field as it reads at click time.
                          if (isWSUser){
                              finalUserNameToShow = finalUserName1;
                          } else {
                              finalUserNameToShow = ((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim();
                          }

                              mEmailAddress = emailAddressText.getText().toString();

                            LoadingIndicator.getLoader().showProgressOnLogin(ConnectMeViewer.this, WorldSmartAlerts.TOASTMESSAGE_COPYURLUSER_CONNECTME, TAG);
                            // Guests with MFA on go through the 252020 request and wait for its
                            // opcode. Everyone else goes straight to another 406 request.
                            if (!isWSUser && isMFAEnable!= null && isMFAEnable.equalsIgnoreCase("1")) {
                                validateMFAAndPinWhileJoining(finalUserNameToShow, ((EditText) findViewById(R.id.pin)).getText().toString() ,isWSUser, tinyUrl);
                            } else {
                                reqServerForConnectMeNonWSUserInfo(finalUserNameToShow, ((EditText) findViewById(R.id.pin)).getText().toString() , isWSUser, tinyUrl);
                            }
                        }
                    }
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[copyUrlUserValidation] Exception : "+e);
        }
    }
    /**
     * Ends the wait after a decline or a timeout: it hides the progress, leaves waiting mode and
     * closes a guest's socket. It then shows one of three views. "timeout" shows try-again with
     * the no-response text, "moderator_nonwebrtc_browserloggedin" shows the browser message, and
     * anything else shows the decline view.
     */
    private void showModeratorDeclineMsg(String strMsg){
        try{
            WSLog.writeInfoLog(TAG,"showModeratorDeclineMsg : "+strMsg);
            LoadingIndicator.getLoader().hideProgress();
            isCheckingModeratorJoinStatus = false;
            if (!isWSUser){
                WSWebSocket.getInstance().close();
            }
            try {
                if (strMsg.trim().equals("timeout")) {
                    runOnUiThread(new Runnable(){
                        public void run(){
                            try {
                                ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.offline_message)).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.moderator_noresponse_text)).setVisibility(View.VISIBLE);
                                ((RelativeLayout) findViewById(R.id.moderator_decline_request)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.invalidurl_msg)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.schedule_1_1_moderator_alert_msg)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                                ((RelativeLayout) findViewById(R.id.cmnonwsuser_progressbar)).setVisibility(View.GONE);
                                ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                            }catch (Exception e){
                                WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                            }
                        }
                    });
                    return;
                }
            }catch (Exception e){
                WSLog.writeErrLog(TAG,"Exception in showModeratorDeclineMsg :: "+e);
            }
            if (strMsg.trim().equals("moderator_nonwebrtc_browserloggedin")){
                runOnUiThread(new Runnable(){
                    public void run(){
                        try {
                            ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.VISIBLE);
                            ((RelativeLayout) findViewById(R.id.moderator_decline_request)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                            ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.invalidurl_msg)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.schedule_1_1_moderator_alert_msg)).setVisibility(View.GONE);
                            ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                            ((RelativeLayout) findViewById(R.id.cmnonwsuser_progressbar)).setVisibility(View.GONE);
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                        }
                    }
                });
               return;
            }
            runOnUiThread(new Runnable(){
                public void run(){
                    try {
                        ((RelativeLayout) findViewById(R.id.moderator_decline_request)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.nonwsuserform)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.moderator_offline_tryagain)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.invalidurl_msg)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.schedule_1_1_moderator_alert_msg)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.modertaornotjoined)).setVisibility(View.GONE);
                        ((RelativeLayout) findViewById(R.id.cmnonwsuser_progressbar)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.schedule_1_1_non_webrtc_support_browser_msg)).setVisibility(View.GONE);
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG,"[getCMNONWSUserDetails] Exception :"+e);
                    }
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in showModeratorDeclineMsg :: "+e);
        }
    }
    /**
     * Routes server results by the asyc_id stored in the request's ContentValues. XML replies for
     * 406 and 407 go to executeTask, JSON replies for 252020 go to executeJSONFormatTask, and
     * fetch failures go to onTaskCompleted.
     */
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener{
        public AsyncWebListener(){
        }
        @Override
        public void executeTask(ContentValues intConfigValues, XMLParser xmlParser) {
            try {
                int iTask = intConfigValues.getAsInteger("asyc_id");
                WSLog.writeInfoLog(TAG, "[executeTask] iTask : " + iTask + " : xmlParser : " + xmlParser);
                switch (iTask) {
                    case 406:
                        getCMNONWSUserDetails(xmlParser);
                        break;
                    case 407:
                        getCMModeartorJoinStatus(xmlParser);
                        break;
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
            }
        }
        @Override
        public void executeJSONFormatTask(ContentValues intConfigValues, String jsonData){
            try {
                JSONObject jsonObject;
                int iTask = intConfigValues.getAsInteger("asyc_id");
                switch (iTask) {
                    case 252020:
                    {
                        LoadingIndicator.getLoader().hideProgress();
                        String errorData = "";
                        // A failed MFA fetch only hides the progress. The form stays as it is, so
                        // the visitor can submit again.
                        if (intConfigValues.containsKey("async_fetch_failed")) {
                            errorData = intConfigValues.getAsString("async_fetch_failed");
                            WSLog.writeInfoLog(TAG, "errorData : " + errorData);
                        } else {
                            if (jsonData != null && !jsonData.isEmpty()) {
                                jsonObject = new JSONObject(jsonData);
                                onMFAResponse(jsonObject);
                            }
                        }
                    }
                    break;
                }
            }catch (Exception e){
                WSLog.writeInfoLog(TAG, "executeJSONFormatTask: Exception :: "+e.getMessage());
            }
        }
        /**
         * Only fetch failures are acted on. A failed 406 request shows a toast and leaves through
         * onBackPressed, and a failed 407 request shows the error alert.
         */
        @Override
        public void onTaskCompleted(ContentValues intConfigValues){
            try{
                int iTask = intConfigValues.getAsInteger("asyc_id");
                switch (iTask){
                    case 406:{
                            boolean isFailed = false;
                            String errorData = "";
                            if (intConfigValues.containsKey("async_fetch_failed")){
                                isFailed = true;
                                errorData = intConfigValues.getAsString("async_fetch_failed");
                                WSLog.writeInfoLog(TAG,"errorData : "+errorData);
                            }
                            WSLog.writeInfoLog(TAG, " [CM_NON_WS_USER_INFO] onTaskCompleted :  bFetchError : "+isFailed+"  errorData : "+errorData);
                            if (isFailed){
                                LoadingIndicator.getLoader().hideProgress();
                                Toast.makeText(ConnectMeViewer.this, WorldSmartAlerts.ALERTDIALOG_COPYURLUSER_FAILED_MSG, Toast.LENGTH_LONG).show();
                                onBackPressed();
                            }
                        }
                    break;
                    case 407:{
                            boolean isFailed = false;
                            String errorData = "";
                            if (intConfigValues.containsKey("async_fetch_failed")){
                                isFailed = true;
                                errorData = intConfigValues.getAsString("async_fetch_failed");
                                WSLog.writeInfoLog(TAG,"errorData : "+errorData);
                            }
                            WSLog.writeInfoLog(TAG, " [CM_MODERATOR_JOIN_STATUS] onTaskCompleted :  bFetchError : "+isFailed+"  errorData : "+errorData);
                            if (isFailed){
                                getErrorAlert();
                            }
                        }
                    break;
                }
            }catch (Exception e){
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + e);
            }
        }
        @Override
        public void onError(ContentValues intConfigValues){
        }
    }
    /**
     * Handles the MFA reply. It shows an error, an email-sent panel or a lockout countdown, or for
     * opcode 6 goes on to the 406 request. A reply without opcode is ignored, and opcodes not
     * listed do nothing.
     */
    private void onMFAResponse(JSONObject object){
        try{
            if (!object.has("opcode")) {
                WSLog.writeInfoLog(TAG, "[onMFAResponse ] there is no Opcode : ");
                return;
            }
                int iOpcode = object.getInt("opcode");
                WSLog.writeInfoLog(TAG, "[onMFAResponse ] there is no opcode = "+iOpcode);
                switch (iOpcode){
                    case 0: // Wrong information
                        runOnUiThread(new Runnable(){
                            public void run(){
                                ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeError)).setText("Access Failed: Sorry... Wrong information!");
                            }
                        });
                        break;
                    case 1: // Unauthorized email, retries left
                        // The renewed retry token replaces the old one, and the next
                        // validateMFAAndPinWhileJoining call sends it.
                        strCountToken = object.getString("cnttoken");
                        // For example, max_retrycnt 5 and retrycnt 3 give 2, shown as "2 attempts
                        // remaining". A count of 1 or less uses the singular "attempt".
                        int iRemainingCount = object.getInt( "max_retrycnt") - object.getInt( "retrycnt");
                        WSLog.writeInfoLog(TAG, "onMFAResponse : called strCountToken = "+strCountToken+", remainingCount = "+iRemainingCount );
                        runOnUiThread(new Runnable(){
                            public void run(){
                                ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeError)).setText("Access Failed: Sorry... UN-AUTHORIZED EMAIL");
                                if (iRemainingCount >1) {
                                    ((TextView) findViewById(R.id.tvConnectMeErrorTime)).setText(iRemainingCount + " attempts remaining");
                                }else {
                                    ((TextView) findViewById(R.id.tvConnectMeErrorTime)).setText(iRemainingCount + " attempt remaining");
                                }
                            }
                        });
                        break;
                    case 2: // Email sent
                        runOnUiThread(new Runnable(){
                            public void run() {
                                showEmailSentView();
                            }
                        });
                        break;
                    case 3: // Invalid passcode
                        runOnUiThread(new Runnable(){
                            public void run(){
                                ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeError)).setText("Access Failed: Sorry... Invalid Passcode");
                            }
                        });
                        break;
                    case 4: // Access blocked for a while
                        strCountToken = object.getString("cnttoken");
                        // The block time comes in seconds, and integer division gives whole
                        // minutes: 150 seconds shows as "2 minutes". The countdown then disables
                        // submit for the full 150 seconds.
                        int iDeniedTime = object.getInt( "remaining_block_time_sec");
                        runOnUiThread(new Runnable(){
                            public void run(){
                                ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeError)).setText("Access denied for "+iDeniedTime/60 + " minutes");
                                ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setText("Remaining Time: "+iDeniedTime);
                                showTimeOut(iDeniedTime , false);
                            }
                        });
                        break;
                    case 5: // Mail disabled
                        runOnUiThread(new Runnable(){
                            public void run(){
                                ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.VISIBLE);
                                ((TextView)findViewById(R.id.tvConnectMeError)).setText("Mail is disabled. Please try after some time");
                            }
                        });
                        break;

                    // MFA passed. The 406 request is sent as a guest with the fields as they read
                    // now, and reqServerForConnectMeNonWSUserInfo adds the prefix again.
                    case 6:
                        reqServerForConnectMeNonWSUserInfo(((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim(),((EditText) findViewById(R.id.pin)).getText().toString(), false, tinyUrl);
                        break;
                }
        }catch (Exception e){
            WSLog.writeInfoLog(TAG, "onMFAResponse : Exception :: "+e.getMessage());
        }
    }
    /**
     * Shows the mail-sent panel and starts a 60-second wait before Resend is enabled. OK ends the
     * screen.
     */
    private void showEmailSentView(){
        try{
            ((LinearLayout)findViewById(R.id.llMailSentLayout)).setVisibility(View.VISIBLE);
            // Name and PIN are captured now, so Resend sends these values even if the fields
            // change later.
            String strUserName = ((EditText) findViewById(R.id.non_ws_user_name)).getText().toString().trim();
            String strPinNumber = ((EditText)findViewById(R.id.pin)).getText().toString().trim();
            String strMailDescription = "   An email has been sent to <b>"+((EditText) findViewById(R.id.emailadress)).getText().toString()+"</b> to verify user is authorize to join this Connect Session."+ "\n     Please check you email (you may need to check you spam folder for the email) for the <b>Multi-Factor Authentication (MFA)</b> Email from"+getResources().getString(R.string.app_name)
                    +"\nClick the JOIN button in the email to join the Connect Session.";
            ((TextView)findViewById(R.id.tv_mfaDescription)).setText(Html.fromHtml(strMailDescription));
            showTimeOut(60 , true);
            ((Button)findViewById(R.id.btResend)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((Button)findViewById(R.id.btResend)).setEnabled(false);
                    ((Button)findViewById(R.id.btResend)).setBackgroundColor(getResources().getColor(R.color.gray_b5b));
                    // Resend is greyed out straight away. The new MFA reply decides what comes
                    // next, and opcode 2 shows this panel again and restarts the countdown.
                    validateMFAAndPinWhileJoining(strUserName,strPinNumber,false, tinyUrl);
                }
            });
            ((Button)findViewById(R.id.btOkey)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConnectMeViewer.this.finish();
                }
            });

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showEmailSentView] Exception :: "+e);
        }
    }
    /**
     * Runs a countdown of iDuration seconds that ticks every second. The tick text is mm:ss:
     * 150000 ms gives 2 minutes and 150 - 120 = 30 seconds, so "02:30 sec". With isShowResend,
     * Resend stays disabled with a help text until the end. Otherwise submit is disabled at half
     * opacity and the lockout texts are cleared when it finishes.
     */
    private void showTimeOut(int iDuration,boolean isShowResend){
        try{
            CountDownTimer  timer = new CountDownTimer(iDuration * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String strMin = String.format("%02d:%02d sec",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));
                    if (isShowResend){
                        ((Button)findViewById(R.id.btResend)).setEnabled(false);
                        ((TextView)findViewById(R.id.tvHelpText)).setVisibility(View.VISIBLE);
                        String strMailDescription = "Did't receive an email?. Please click <b>Resend</b> Mail button which will be enabled in <b>"+strMin+"</b>";
                        ((TextView)findViewById(R.id.tvHelpText)).setText(Html.fromHtml(strMailDescription));
                    }else {
                        ((Button)findViewById(R.id.nonwsuser_submit)).setEnabled(false);
                        ((Button)findViewById(R.id.nonwsuser_submit)).setAlpha(0.5f);
                        ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setText("Remaining Time: "+strMin);
                    }
                }
                @Override
                public void onFinish() {
                    if(isShowResend) {
                        ((Button)findViewById(R.id.btResend)).setEnabled(true);
                        ((TextView)findViewById(R.id.tvHelpText)).setVisibility(View.GONE);
                        ((Button)findViewById(R.id.btResend)).setBackgroundColor(APPMediator.getInstance()
                                .getBrandColor(ConnectMeViewer.this, R.attr.colorPrimary));
                    }else {
                        ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.GONE);
                        ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setVisibility(View.GONE);
                        ((Button) findViewById(R.id.nonwsuser_submit)).setEnabled(true);
                        ((Button) findViewById(R.id.nonwsuser_submit)).setAlpha(1.0f);
                    }
                }
            };
            timer.start();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"showTimeOut: Exception :: "+e.getMessage());
        }
    }
    /**
     * Sends the 252020 MFA request with the email, PIN, the link token when present, the current
     * retry token, the guest-prefixed name and the link id. The JSON reply reaches onMFAResponse
     * through executeJSONFormatTask.
     */
    private void validateMFAAndPinWhileJoining(String strDisplayName,String strPin ,boolean isWSUser, String tinyUrl){
        try{
            ((TextView)findViewById(R.id.tvConnectMeError)).setVisibility(View.GONE);
            ((TextView)findViewById(R.id.tvConnectMeErrorTime)).setVisibility(View.GONE);
            ConnectMeHandler.getInstance().setScheduledConnectingInviterequestFlag(false);
            try {
                APPMediator.getInstance().hideKeyBoard(this);
            }catch (Exception e){
            }
            List<NameValuePair> intentValues = new ArrayList<NameValuePair>();
            ContentValues headerContentValues = new ContentValues();
            headerContentValues.put("origin", "mobile_nonwsuser_invite");
            headerContentValues.put("xmltag", "connectmenonwsuserinfo");
            headerContentValues.put("asyc_id",252020);
            if (!isWSUser){
                // Uses the same "NONWSUSER_<millis>_<name>" prefix as the 406 request, with a new
                // timestamp on each call.
                strDisplayName="NONWSUSER_"+System.currentTimeMillis()+"_"+strDisplayName;
            }
            String strMail = ((EditText) findViewById(R.id.emailadress)).getText().toString();
            intentValues.add(new BasicNameValuePair("mailid", strMail));
            intentValues.add(new BasicNameValuePair("pinNumber", strPin));
            if (getIntent().getData() != null && getIntent().getData().getQueryParameter("token") != null && !Objects.requireNonNull(getIntent().getData().getQueryParameter("token")).isEmpty()){
                intentValues.add(new BasicNameValuePair("token", getIntent().getData().getQueryParameter("token")));
            }
            intentValues.add(new BasicNameValuePair("cnttoken", strCountToken));
            intentValues.add(new BasicNameValuePair("username", strDisplayName));
            intentValues.add(new BasicNameValuePair("connectmeid", tinyUrl));
            WebUccAsyncTask task = new WebUccAsyncTask();
            task.setListener(new AsyncWebListener());
            task.setHeaderNameValuePairs(intentValues);
            task.setContentValues(headerContentValues);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"validateMFAAndPinWhileJoining: Exception :: "+e.getMessage());
        }
    }
    /**
     * Fills in the name saved at the last submit, for guests only. When nothing is saved, the
     * field keeps its current text.
     */
    private void setNonWSUserName(){
        try {
            if (!isWSUser){
                String strUser = WSSharePreferences.getInstance().getParam("NON_WS_USER_NAME");
                if (strUser!=null && !strUser.isEmpty()){
                    ((EditText) findViewById(R.id.non_ws_user_name)).setText(strUser);
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in setNonWSUserName :: "+e);
        }
    }
    /**
     * Uses the platform AlertDialog, which cannot be dismissed. OK calls onBackPressed, so while
     * waiting for the moderator the exit confirmation appears before the screen closes.
     */
    public void display_MsgAlert(String strMsg){
        try{
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_CM_ERROR)
                    .setMessage(strMsg)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            onBackPressed();
                        }
                    });

            android.app.AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in display_MsgAlert : "+e);
        }
    }
    /**
     * Opens the test screen for this session with request code 10001. The settings it returns are
     * kept by onActivityResult and applied when makeConnectMeCall starts the call.
     */
    public void clickOnTestConnectMe(View view){
        try{
            Intent intentTestConnectMe = new Intent(this, TestConnectMeSessionActivity.class);
            intentTestConnectMe.putExtra("mediatype",nonWSUserDetails.get("mediatype"));
            intentTestConnectMe.putExtra("sid",nonWSUserDetails.get("sid"));
            intentTestConnectMe.putExtra("tname",nonWSUserDetails.get("tname"));
            intentTestConnectMe.putExtra("isCopyUrl",true);
            startActivityForResult(intentTestConnectMe,10001);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"clickOnTestConnectMe: Exception :: "+e.getMessage());
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Only a RESULT_OK result with data from request 10001 replaces the stored test settings.
        // Any other result keeps the earlier value.
        if (requestCode == 10001 && resultCode == RESULT_OK && resultIntent!=null){
            strTestConnectMeDetails = resultIntent.getStringExtra("testConnectMeDetails");
        }
    }
    private void formConnectMeCopyUrl(String strUrlToMatch){
        String strDomain = "";
        if (strUrlToMatch.contains("conf1.example")){
            strDomain = "conf1.example";
        }else if (strUrlToMatch.contains("conf2.example")){
            strDomain = "conf2.example";
        }else if (strUrlToMatch.contains("conf3.example")){
            strDomain = "conf3.example";
        }else if (strUrlToMatch.contains("conf4.example")){
            strDomain = "conf4.example";
        }else if (strUrlToMatch.contains("conf5.example")){
            strDomain = "conf5.example";
        }else if (strUrlToMatch.contains("conf6.example")){
            strDomain = "conf6.example";
        }

        String scheme = "https://";
        strCopyUrl = scheme.concat(strDomain);
    }
}
