/*
 * Turns Firebase Cloud Messaging callbacks into app actions: token refreshes and data pushes. A
 * new token is used only once two startup flags are set. It is then stored, the mediator service
 * is started, and a background task sends the token over IM and tears down the socket, softphone
 * and mediator; if that setup throws, it is retried one second later. Each data push is flattened
 * into Intent extras and passed to processGCMMessage, which checks the push user and then branches
 * on "type" to chat, update, call, hangup, connect-me, voicemail, fax or notification-edit
 * handling. Most message branches finish with startServiceWhileFCM, which reconnects IM when the
 * socket is down.
 */
package com.veldarix.mobile.streams;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.bluetooth.BluetoothHandler;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Firebase messaging service whose only shared state is the set of app singletons it drives
 * (APPMediator, SoftPhoneHandler, PushNotifications, StreamHandler and the contact handlers); the
 * class itself holds no instance fields.
 */
public class FCMIntentService extends FirebaseMessagingService {

    /**
     * Fully qualified class name, used as the tag for every log line here and also passed as the
     * caller label to checkAndProcessAudioService.
     */
    private static final String TAG = FCMIntentService.class.getName();

    /**
     * Registration runs only when both startup flags are already true. Otherwise the token is
     * logged as received and dropped, because nothing here stores it for later.
     */
    @Override
    public void onNewToken(String intentData) {
        super.onNewToken(intentData);

        WSLog.writeInfoLog(TAG, "onNewToken ::: token received");

        try {
            // Both flags come from getBoolParam, which yields false when a key is absent or the
            // read fails, so a first launch skips registration.
            boolean isAllStartupOperationsDone = getBoolParam(FCMIntentService.this, "isAllStartupOperationsDone");
            // Boxed, but getBoolParam returns a boxed primitive and is never null, so unboxing it
            // in the condition below cannot throw.
            Boolean isSqLiteFileShifted = getBoolParam(FCMIntentService.this, "got_sqlite");

            WSLog.writeInfoLog(TAG, "onNewToken isAllStartupOperationsDone : " + isAllStartupOperationsDone + " : got_sqlite : " + isSqLiteFileShifted);

            if (isAllStartupOperationsDone && isSqLiteFileShifted) {
                registerFCMService(intentData);
            }
        } catch (Exception ex) {
            // Any failure while reading the flags is only logged, and the token is not registered.
            WSLog.writeErrLog(TAG, "[onNewToken] Exception : " + ex);
        }
    }

    /**
     * Ignores a null or empty token. Otherwise it hands the mediator the current context, persists
     * the token under "ws_gcm_key", starts the service and schedules the delayed send. If any of
     * these steps throws, registerGCMOnException calls this method again after one second, so the
     * sequence repeats for as long as it keeps throwing.
     */
    public void registerFCMService(final String intentData) {
        final String regId = intentData;
        try {
            if (regId != null && !regId.isEmpty()) {
                // Passes both the application context and this service instance to the mediator
                // before the service start that follows uses it.
                APPMediator.getInstance().setApplicationContextOnTokenRefresh(getApplicationContext(), FCMIntentService.this);
                // Stored before the service starts, so the key is already saved when the delayed
                // task below sends it.
                WSSharePreferences.getInstance().setStringParam("ws_gcm_key", regId);
                // The argument false is passed as is; its meaning lies in APPMediator.
                APPMediator.getInstance().startSerivce(false);
                // Receives the same token that was just saved, so the delayed send and the stored
                // value agree.
                registerFCMOnDelay(regId);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[registerFCMService] Exception : " + ex);
            registerGCMOnException(regId);
        }
    }

    /**
     * Queues one task with AsyncTask.execute, which uses the shared serial executor, so its
     * roughly five seconds of sleeps hold up any other AsyncTask.execute work queued behind it.
     * Timeline: wait 4000 ms, send the connect request carrying the new key, wait 500 ms, close
     * and destroy the websocket, wait 500 ms, then destroy the softphone handler and the mediator.
     */
    public void registerFCMOnDelay(final String newFcmKey) {
        try {
            AsyncTask.execute(() -> {
                try {
                    // The 4000 ms wait gives the service started in registerFCMService time to run
                    // before the request goes out.
                    Thread.sleep(4000);
                    WSLog.writeInfoLog(TAG, "stopIMServerOnDelay ::::: ");
                    // Sent while the websocket is still open; the teardown comes only after the
                    // following pause.
                    IMConnector.getInstance().sendGCMConnectRequest(newFcmKey);
                    Thread.sleep(500);
                    // The socket is closed first and destroyed after that, in this order.
                    WSWebSocket.getInstance().close();
                    WSWebSocket.getInstance().destroy();
                    Thread.sleep(500);
                    // The softphone and mediator are torn down last, after the socket is gone.
                    SoftPhoneHandler.getInstance().destroy();
                    APPMediator.getInstance().destroy();
                } catch (Exception ex) {
                    // An exception at any step skips every teardown step after it, and the failure
                    // is only logged.
                    WSLog.writeErrLog(TAG, "[stopIMServerOnDelay] Exception 11 : " + ex);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[stopIMServerOnDelay] Exception : " + ex);
        }
    }

    /**
     * Creates a new Timer on every call and schedules one task for 1000 ms later. When it fires,
     * the task does no work on the Timer thread; it passes registerFCMService to AsyncTask so the
     * retry runs on the executor.
     */
    private void registerGCMOnException(final String strNewKey) {
        try {
            Timer t = new Timer();
            t.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                registerFCMService(strNewKey);
                            }
                        });

                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[registerGCMOnException] Exception 1 : " + ex);
                    }
                }
            }, 1000);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[registerGCMOnException] Exception : " + ex);
        }
    }

    /**
     * Only the data payload is used. A push whose data map is empty, such as one carrying only a
     * notification, is logged and not processed.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        try {
            WSLog.writeInfoLog(TAG, "[onMessageReceived] -- ON PUSH MESSAGE RECEIVED -- ");

            Map<String, String> data = remoteMessage.getData();

            if (data.size() > 0) {
                // Copies the String-to-String map into JSON so its keys can be iterated; each
                // value then becomes a String extra.
                JSONObject jsonObject = new JSONObject(remoteMessage.getData());
                // Copy with the message bodies masked, used only for logging
                JSONObject dbObject = new JSONObject(remoteMessage.getData());
                dbObject.put("msg", "*****");
                // extramsg is re-parsed from the unmasked object as JSON. If it is not valid JSON,
                // the exception ends handling at the catch below, before processGCMMessage runs.
                if (dbObject.has("extramsg")) {
                    JSONObject extraObj = new JSONObject(jsonObject.getString("extramsg"));
                    extraObj.put("msg", "*****");
                    dbObject.put("extramsg", extraObj);
                }
                // Only the masked copy is logged, so message text never reaches the log.
                WSLog.writeInfoLog(TAG, "jsonObject ::: " + dbObject);
                Iterator itrAllData = jsonObject.keys();
                // The Intent has no target and is never sent; it only carries the extras into
                // processGCMMessage and on to StreamHandler and the softphone code.
                Intent intent = new Intent();
                while (itrAllData.hasNext()) {
                    String keyName = (String) itrAllData.next();
                    // Every key is copied, so any field in the push, including unknown ones,
                    // becomes an extra under the same name.
                    intent.putExtra(keyName, jsonObject.getString(keyName));
                }
                processGCMMessage(intent);
            } else {
                WSLog.writeInfoLog(TAG, "FCM data is empty: " + remoteMessage.getData());
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onMessageReceived] Exception : " + ex);
        }
    }

    /**
     * Returns true while the telephony state is OFFHOOK or RINGING. If reading the state throws,
     * it returns false, so the caller keeps processing the push as if no native call were active.
     */
    private boolean isOnNativeCall(Context aContext) {
        try {
            // Reads the call state three times, for the log and for each comparison, so a state
            // change between reads can make the log differ from the result.
            TelephonyManager telephonyManager = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
            WSLog.writeErrLog(TAG, "[isOnNativeCall] Native Call Statsus " + telephonyManager.getCallState());
            return telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK || telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "isOnNativeCall Exception : " + ex);
        }
        return false;
    }

    /**
     * Checks run in a fixed order: a missing type is treated as a read receipt; a missing pushuser
     * drops the message; pushuser must match the logged-in user by name or in SIP form; and
     * verifyBVBUserStatus can end handling. After that, type is matched without regard to case,
     * and an unknown type does nothing. The whole body is one try, so any parse or null failure
     * stops the message and is only logged.
     */
    private void processGCMMessage(Intent intent) {
        try {
            String type = intent.getStringExtra("type");
            if (type == null) {
                WSLog.writeErrLog(TAG, "No 'type' attribute in GCM message ------");
                // A typeless push still matters when it carries readsmsgid, which clears the
                // notifications it refers to.
                updateNotificationsOnRead(intent);
                return;
            }
            WSLog.writeErrLog(TAG, "BackGround Status :: " + APPMediator.getInstance().isAppIsInBackground());

            // The mediator's GCM context is set only once and is never replaced on later pushes.
            if (APPMediator.getInstance().getGcmContex() == null) {
                APPMediator.getInstance().setGCMContext(getApplicationContext());
            }
            String strPushUser = intent.getStringExtra("pushuser");

            if (strPushUser == null) {
                WSLog.writeErrLog(TAG, "No Push user rejecting the Request " + strPushUser);
                return;
            }

            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            // Compared without regard to case, so "Alice" matches a logged-in "alice". If they
            // differ, the SIP-formatted form of the logged-in name is tried before the push is
            // rejected.
            if (!strLoggedInUser.equalsIgnoreCase(strPushUser)) {
                String strSipUser = WSUtil.getSIPFormatedBuddyName(strLoggedInUser);
                if (!strSipUser.equalsIgnoreCase(strPushUser)) {
                    WSLog.writeErrLog(TAG, "Push User is Invalid " + strPushUser + " , strLoggedInUser " + strLoggedInUser + " , strSipUser " + strSipUser);
                    return;
                }
            }

            // Filled in only by the groupchat and dynamicupdate branches; the other branches build
            // their own contentValuesDirect.
            ContentValues contentValues = new ContentValues();
            // A true result ends handling before any type branch runs, whatever the type is.
            if (APPMediator.getInstance().verifyBVBUserStatus(type)) {
                return;
            }
            if (type.equalsIgnoreCase("groupchat")) {
                // Contacts and teams are loaded first so that names can be resolved when the
                // notification is built.
                loadContacts();
                // msgtype must be an integer string. A missing or non-numeric value throws and
                // ends the message at the outer catch.
                int msgType = Integer.parseInt(intent.getStringExtra("msgtype"));
                // Duplicate check on the msgtype and smsgid pair, done before the foreground
                // check, so a repeated push is dropped in every app state.
                if (UCCDBHandler.getInstance().isPushMessageExist(msgType, intent.getStringExtra("smsgid"))) {
                    WSLog.writeInfoLog(TAG, "[processGCMMessage] smsgid is already exist likes table smsgid = " + intent.getStringExtra("smsgid"));
                    return;
                }
                // When the home activity exists and the app is in the foreground, the push is
                // ignored and the running app handles the message.
                if (APPMediator.getInstance().getHomeActivityContext() != null && !APPMediator.getInstance().isAppIsInBackground()) {
                    WSLog.writeInfoLog(TAG, "Not Supporting Here Actual App is Exist");
                    return;
                }

                String fromUser = intent.getStringExtra("fromuser");
                // Messages sent by the logged-in user come back as pushes; they are dropped
                // without a notification.
                if (fromUser != null && strLoggedInUser.equalsIgnoreCase(fromUser)) {
                    WSLog.writeErrLog(TAG, "We are receiving push notification for same user as loggedin user.");
                    return;
                }
                String strMessage = intent.getStringExtra("msg");
                // Any teamaccess value other than "0" ends handling. Exceptions are swallowed, so
                // if teamaccess is present but null, equals throws, the catch absorbs it and the
                // message goes on.
                try {
                    String teamAccess = "0";
                    if (intent.hasExtra("teamaccess")) {
                        teamAccess = intent.getStringExtra("teamaccess");
                    }
                    if (!teamAccess.equals("0")) {
                        WSLog.writeErrLog(TAG, "It is a company team contributor or self join enable notification, so returning here.... ");
                        return;
                    }
                } catch (Exception ex) {
                }

                try {
                    // msgType 21 or 22 is dropped when the sid team is read-only in the database.
                    // If the lookup throws, the catch absorbs it and the message is kept.
                    if ((msgType == 21 || msgType == 22) && ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(intent.getStringExtra("sid"))) {
                        WSLog.writeInfoLog(TAG, "Returning if it is like or unlike of a read only team.....");
                        return;
                    }
                } catch (Exception ex) {
                }

                // The HTML-trimmed text replaces the raw msg everywhere below: in the JSON, in
                // ContentValues and in the SMS payload parse.
                String strGCMMessage = StreamHandler.getInstance().trimHTMLData(strMessage);
                String strSid = intent.getStringExtra("sid");
                String name = intent.getStringExtra("tname");
                String direct = intent.getStringExtra("direct");
                // role defaults to an empty string when the extra is absent.
                String role = "";
                if (intent.hasExtra("role")) {
                    role = intent.getStringExtra("role");
                }

                // Rejects the message when the direct flag is not a number
                Integer.parseInt(direct);
                // Each key is new on this object, so accumulate works like put here; the later put
                // calls for direct and sid replace values rather than turning them into arrays.
                JSONObject message_obj = new JSONObject();
                message_obj.accumulate("msgtype", msgType);
                message_obj.accumulate("fromuser", intent.getStringExtra("fromuser"));
                message_obj.accumulate("tname", name);
                message_obj.accumulate("smsgid", intent.getStringExtra("smsgid"));
                message_obj.accumulate("sid", strSid);
                message_obj.accumulate("role", role);
                message_obj.accumulate("msg", strGCMMessage);
                message_obj.accumulate("recent_type", 1);

                // Only "1" (any case) gives true; "0", any other value or a missing extra gives
                // false. The same value is written to both the JSON and ContentValues.
                if (intent.getStringExtra("direct") != null && intent.getStringExtra("direct").equalsIgnoreCase("1")) {
                    message_obj.put("direct", true);
                    contentValues.put("direct", true);
                } else {
                    message_obj.put("direct", false);
                    contentValues.put("direct", false);
                }

                // commentvia and extramsg default to empty strings so that ContentValues never
                // holds null for them.
                String commentVia = intent.getStringExtra("commentvia");
                if (commentVia == null) {
                    commentVia = "";
                }
                String extraMessage = intent.getStringExtra("extramsg");
                if (extraMessage == null) {
                    extraMessage = "";
                }

                contentValues.put("sid", strSid);
                contentValues.put("tname", name);
                contentValues.put("fromuser", intent.getStringExtra("fromuser"));
                contentValues.put("smsgid", intent.getStringExtra("smsgid"));
                contentValues.put("msg", strGCMMessage);
                contentValues.put("msgtype", msgType);
                contentValues.put("origin", "gcm");
                contentValues.put("commentvia", commentVia);
                contentValues.put("role", role);
                contentValues.put("extramsg", extraMessage);
                contentValues.put("sfid", intent.getStringExtra("sfid"));
                // Written as "phnumber" before the shareid rename below, so it keeps the original
                // phnum, not shareid.
                if (intent.hasExtra("phnum")) {
                    contentValues.put("phnumber", intent.getStringExtra("phnum"));
                }

                // For msgtype 50, 51 and 52, shareid moves into the phnum extra on the Intent that
                // StreamHandler gets later. The trimmed message must then parse as JSON; otherwise
                // the exception ends handling before any notification.
                if (msgType == 50 || msgType == 51 || msgType == 52) {
                    if (intent.hasExtra("shareid") && intent.getStringExtra("shareid") != null) {
                        intent.putExtra("phnum", intent.getStringExtra("shareid"));
                        intent.removeExtra("shareid");
                    }
                    JSONObject msgPayloadJSON = new JSONObject(strGCMMessage);
                    String fromuser = intent.getStringExtra("fromuser");
                    if (fromuser != null) {
                        // For a group SMS, sid becomes group_code followed by phnum; for example,
                        // group_code "G7" with phnum "100" gives "G7100". The new sid is written
                        // to both ContentValues and the JSON.
                        if (SMSGroupHandler.getInstance().isSMSGroup(strGCMMessage)) {
                            String groupCode = msgPayloadJSON.getString("group_code");

                            boolean isIncomingSMS = SMSGroupHandler.getInstance().isIncomingSMS(msgPayloadJSON);

                            // "1" only when the sender is someone else and the payload counts as
                            // incoming according to SMSGroupHandler; "0" in every other case.
                            contentValues.put("type", (!fromuser.equalsIgnoreCase(strLoggedInUser) && isIncomingSMS ? "1" : "0")); // True == incomming Sms
                            contentValues.put("sid", groupCode + intent.getStringExtra("phnum"));

                            // Uses tname as the title when it is present and not null, and
                            // otherwise the phone number.
                            String title = (intent.hasExtra("tname") && intent.getStringExtra("tname") != null ? intent.getStringExtra("tname"): intent.getStringExtra("phnum"));
                            contentValues.put("tname", title);
                            // Group SMS entries are always marked non-direct, which replaces the
                            // value chosen from the direct flag earlier.
                            contentValues.put("direct", false);

                            message_obj.put("sid", groupCode + intent.getStringExtra("phnum"));
                            message_obj.put("direct", false);
                        }
                    }
                }
                // Serialized only after the SMS changes, so the stored JSON has the final sid and
                // direct values.
                contentValues.put("jsonmessage", message_obj.toString());

                // The notification is shown first. The Intent then goes to StreamHandler with code
                // 504, and the IM connection is checked last.
                PushNotifications.getInstance().showNotifications(contentValues, true);

                StreamHandler.getInstance().onIncomingPushMessage(intent, 504);

                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("dynamicupdate")) {
                loadContacts();

                String msgtype = intent.getStringExtra("msgtype");
                String fromuser = intent.getStringExtra("user");

                // Parsed before the foreground check, so a non-numeric msgtype throws even while
                // the app is in the foreground.
                int msgType = Integer.parseInt(msgtype);
                if (APPMediator.getInstance().getHomeActivityContext() != null && !APPMediator.getInstance().isAppIsInBackground()) {
                    WSLog.writeInfoLog(TAG, "Not Supporting Here Actuval App is Exist");
                    return;
                }

                String strMessage = intent.getStringExtra("msg");
                String strSid = intent.getStringExtra("sid");
                String name = intent.getStringExtra("tname");

                // Declared outside the try so the log line after it can print the value.
                String teamAccess = "0";
                try {
                    if (intent.hasExtra("teamaccess")) {
                        teamAccess = intent.getStringExtra("teamaccess");
                    }
                    if (!teamAccess.equals("0")) {
                        WSLog.writeErrLog(TAG, "It is a company team contributor or self join enable notification, so returning here.... ");
                        return;
                    }
                } catch (Exception ex) {
                }

                WSLog.writeInfoLog(TAG, "strMessage ::::: " + strMessage + " teamAccess : " + teamAccess);

                String strGCMMessage = StreamHandler.getInstance().trimHTMLData(strMessage);

                JSONObject msgJson_obj = new JSONObject();
                msgJson_obj.accumulate("msgtype", msgType);
                msgJson_obj.accumulate("fromuser", fromuser);
                msgJson_obj.accumulate("tname", name);
                msgJson_obj.accumulate("smsgid", intent.getStringExtra("smsgid"));
                msgJson_obj.accumulate("sid", strSid);
                msgJson_obj.accumulate("recent_type", 1);
                msgJson_obj.accumulate("direct", true);
                contentValues.put("direct", true);

                contentValues.put("sid", strSid);
                contentValues.put("tname", name);
                contentValues.put("fromuser", fromuser);
                contentValues.put("smsgid", intent.getStringExtra("smsgid"));
                contentValues.put("msg", strGCMMessage);
                contentValues.put("msgtype", msgType);
                contentValues.put("origin", "gcm");

                contentValues.put("jsonmessage", msgJson_obj.toString());
                contentValues.put("sfid", intent.getStringExtra("sfid"));
                PushNotifications.getInstance().showNotifications(contentValues, true);

                // msgType 498 also passes the trimmed text to updateSoftPhoneService, after the
                // notification has been shown.
                if (msgType == 498) {
                    StreamHandler.getInstance().updateSoftPhoneService(strGCMMessage);
                }
                startServiceWhileFCM();

            } else if (intent.getStringExtra("type").equalsIgnoreCase("missedcall")) {
                loadContacts();
                // The duplicate check runs only when smsgid is present and not empty, and it uses
                // isMessageExist, not the push-specific check used for groupchat.
                if (intent.getStringExtra("smsgid") != null && !intent.getStringExtra("smsgid").isEmpty() && UCCDBHandler.getInstance().isMessageExist(intent.getStringExtra("smsgid"))) {
                    WSLog.writeInfoLog(TAG, "[processGCMMessage] smsgid is already exist smsgid = " + intent.getStringExtra("smsgid"));
                    return;
                }
                String strSid = intent.getStringExtra("sid");
                String strStartTime = intent.getStringExtra("starttime");
                // A missing or non-numeric duration becomes 0.
                int callDuration = getIntFromStringExtra(intent, "duration", 0);
                String strSfid = intent.getStringExtra("sfid");
                String strMute = intent.getStringExtra("mute");
                String strEndTime = intent.getStringExtra("endtime");

                String strCaller = intent.getStringExtra("caller");
                String strFrom = intent.getStringExtra("caller");

                boolean isCNAMCall = false;
                // An empty sid or "0" is replaced by the caller number and the call is treated as
                // non-CNAM; any other sid is kept and marks a CNAM call.
                if (strSid.isEmpty() || strSid.equalsIgnoreCase("0")) {
                    strSid = strFrom;
                } else {
                    isCNAMCall = true;
                }

                String callerName = "";
                // The caller name is used only when cnam is present, not null and not empty;
                // otherwise it stays empty.
                if ((intent.hasExtra("cnam") && intent.getStringExtra("cnam") != null) && !intent.getStringExtra("cnam").isEmpty()) {
                    callerName = intent.getStringExtra("cnam");
                }

                boolean isCallerIdDisplay = false;
                if (intent.hasExtra("iscalleriddisplay")) {
                    // Only an integer value of 1 turns caller ID display on; a bad or absent value
                    // leaves it off.
                    isCallerIdDisplay = (getIntFromStringExtra(intent, "iscalleriddisplay", 0) == 1);
                }

                // The same formatted name fills both fromuser and tname in the notification below.
                String strDisplayName = SoftPhoneHandler.getInstance().getFormatedDisplayName(strFrom, callerName, isCallerIdDisplay, "", null);


                JSONObject msgJson_obj = new JSONObject();
                // starttime arrives in UTC and is converted to local time for the stored JSON.
                msgJson_obj.put("starttime", WSUtil.getLocalTimeZoneFromUTC(strStartTime));
                msgJson_obj.put("callduration", callDuration);
                msgJson_obj.put("callid", intent.getStringExtra("callid"));

                ContentValues contentValuesDirect = new ContentValues();
                contentValuesDirect.put("fromuser", strDisplayName);
                contentValuesDirect.put("tname", strDisplayName);
                contentValuesDirect.put("msg", "Missed Call");
                contentValuesDirect.put("sid", strSid);
                contentValuesDirect.put("smsgid", intent.getStringExtra("smsgid"));
                contentValuesDirect.put("direct", true);
                // 523 is stored as the notification msgtype and also passed to StreamHandler
                // below.
                contentValuesDirect.put("msgtype", 523);
                contentValuesDirect.put("sfid", strSfid);
                contentValuesDirect.put("mute", strMute);
                contentValuesDirect.put("jsonmessage", msgJson_obj.toString());

                PushNotifications.getInstance().showNotifications(contentValuesDirect, true);

                StreamHandler.getInstance().onIncomingPushMessage(intent, 523);

                // For a non-CNAM call, notifications under the caller-number sid are cleared right
                // after the missed-call notification has been posted.
                if (!isCNAMCall) {
                    PushNotifications.getInstance().clearNotifications(strSid);
                }

                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("call")) {
                if (SoftPhoneHandler.getInstance().isPjsipEnabled()) {
                    WSLog.writeErrLog(TAG, "[processGCMMessage] ================= RECEIVED WEBRTC CALL EVENT, BUT USER HAVE SIP ENABLED ===================== ");
                    return;
                }
                if (isOnNativeCall(getApplicationContext())) {
                    WSLog.writeErrLog(TAG, "User is on Native Call");
                    return;
                }

                String strLineId = intent.getStringExtra("lineid");
                String strCallId = intent.getStringExtra("callid");

                String pushedCallId = intent.getStringExtra("id");

                boolean isCallerIdDisplay = false;
                if (intent.hasExtra("iscalleriddisplay") && getIntFromStringExtra(intent, "iscalleriddisplay", 0) == 1) {
                    isCallerIdDisplay = true;
                }

                // The callid goes into the processing list before the session and lineid checks,
                // so a call dropped by those checks still keeps its id, and a repeat push with
                // that id is dropped here.
                if (SoftPhoneHandler.getInstance().getSoftPhoneCallProcessingList().contains(strCallId)) {
                    WSLog.writeErrLog(TAG, "[processGCMMessage] call is already exist strCallId = " + strCallId);
                    return;
                }
                SoftPhoneHandler.getInstance().setSoftPhoneCallProcessingList(strCallId);

                String strSessionId = WSSharePreferences.getInstance().getParam(WorldsmartConstants.WS_GATEWAY_SESSIONID);
                // The session check runs only when both the pushed id and the stored session id
                // are non-empty. They are compared without regard to case, so "abc" matches "ABC";
                // any other mismatch drops the call.
                if (pushedCallId != null && !pushedCallId.trim().isEmpty() && strSessionId != null && !strSessionId.isEmpty() && !pushedCallId.equalsIgnoreCase(strSessionId)) {
                    WSLog.writeErrLog(TAG, "Got unknown sessionid from GCM. So we are not processing this GCM Call");
                    return;
                }

                String offer = "";
                if (intent.hasExtra("offer")) {
                    offer = intent.getStringExtra("offer");
                }

                // Both lineid and callid are required before anything else is built.
                if (strLineId == null || strLineId.isEmpty() || strCallId == null || strCallId.isEmpty()) {
                    WSLog.writeErrLog(TAG, "LineId or Callid is not there in the Request so just ignoring");
                    return;
                }
                JSONObject callJson_obj = new JSONObject();
                callJson_obj.accumulate("msgtype", 8);
                callJson_obj.accumulate("callid", strCallId);
                callJson_obj.accumulate("lineid", strLineId);
                callJson_obj.accumulate("aor", intent.getStringExtra("aor"));
                callJson_obj.accumulate("offer", offer);
                callJson_obj.accumulate("recent_type", 2);
                String fromuser = intent.getStringExtra("fromuser");
                // Keeps only the text inside the parentheses: "Bob (1001)" becomes "1001". A value
                // without "(" is left as it is.
                int idx = fromuser.indexOf("(");
                if (idx != -1) {
                    fromuser = fromuser.substring(idx + 1).replace(")", "");
                }
                callJson_obj.accumulate("fromuser", fromuser);
                // Three duplicate guards in order: an active call with this callid, an active line
                // with this lineid, and a line already in the push call list.
                if (SoftPhoneHandler.getInstance().isCallExist(strCallId)) {
                    WSLog.writeErrLog(TAG, "Call ID Exist so not handling Push Notification " + strCallId);
                    return;
                } else if (SoftPhoneHandler.getInstance().isLineIdExist(strLineId)) {
                    WSLog.writeErrLog(TAG, "Push Lineid already exist So Don't add one more : " + strLineId);
                    return;
                } else if (PushNotifications.getInstance().isGCMCallExist(strLineId)) {
                    WSLog.writeErrLog(TAG, "Line ID already exist in GCM Call List so Don't Showing Notification Again " + strLineId);
                    return;
                }

                // If any one of the four contact caches is empty, all initial data is reloaded
                // before the caller name is looked up.
                if (ContactsHandler.getInstance().contactsHashMap.size() <= 0 || ImportedContactsHandler.getInstance().contactNames.size() <= 0 || PhoneContactsHandler.getInstance().phoneList.size() <= 0 || PhoneContactsHandler.getInstance().phoneNameListNormalized.size() <= 0) {
                    APPMediator.getInstance().loadInitialData();
                }

                // With the home activity present, the call goes straight to the softphone.
                // Otherwise the line is recorded in the push call list, the context is set or the
                // softphone initialized, the call is delivered, and the Bluetooth listener is
                // started.
                if (APPMediator.getInstance().getHomeActivityContext() != null) {
                    WSLog.writeInfoLog(TAG, "[processGCMMessage] OOPS, APPLICATION IS ACTIVE STATE, BUT RECEIVED THE PUSH EVENT ---------------------");
                    SoftPhoneHandler.getInstance().onPushIncomingCall(strLineId, strCallId, fromuser, intent.getStringExtra("aor"), offer, isCallerIdDisplay);
                } else {
                    PushNotifications.getInstance().putGCMCall(strLineId);
                    WSLog.writeInfoLog(TAG, "[processGCMMessage] Received the FCM call. Processing the call...");
                    // When the mediator has no context yet, setApplicationContext is called with
                    // false as its last argument; otherwise only initSoftPhone runs. The two steps
                    // never both run on the same push.
                    if (APPMediator.getInstance().getApplicationContext() == null) {
                        APPMediator.getInstance().setApplicationContext(getApplicationContext(), getApplicationContext(), false);
                    } else {
                        SoftPhoneHandler.getInstance().initSoftPhone();
                    }

                    SoftPhoneHandler.getInstance().onPushIncomingCall(strLineId, strCallId, fromuser, intent.getStringExtra("aor"), offer, isCallerIdDisplay);
                    // Bluetooth listener setup is posted to the main looper, so it runs on the
                    // main thread and not on the thread that handles this push.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        BluetoothHandler.getInstance().initBluetoothListener();
                    });
                }
            } else if (intent.getStringExtra("type").equalsIgnoreCase("hangupcall")) {
                String strLineId = intent.getStringExtra("lineid");
                if (strLineId == null || strLineId.isEmpty()) {
                    WSLog.writeErrLog(TAG, "LineId  is not there in the Request so just ignoring");
                    return;
                }
                String strState = intent.getStringExtra("state");
                WSLog.writeErrLog(TAG, "[processGCMMessage] strLineId " + strLineId + " , strState " + strState);

                if (strState.equalsIgnoreCase("1")) {
                    //Call Ended
                    SoftPhone mSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(strLineId);
                    if (mSoftPhone == null) {
                        // If the lineid matches no active softphone, it is looked up again as a
                        // push call id.
                        mSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithPushCallId(strLineId);
                    }

                    // The audio service check runs before the hangup and also when no call is
                    // found.
                    SoftPhoneHandler.getInstance().checkAndProcessAudioService(TAG);

                    if (mSoftPhone == null) {
                        WSLog.writeErrLog(TAG, "No LineId found in SoftPhone Active List " + strLineId);
                        // When no call matches, the lineid is added to the hung-up list instead.
                        SoftPhoneHandler.getInstance().setSoftPhoneHungUpList(strLineId);
                    } else {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] strLineId " + strLineId + " , strState " + strState + "Hanging up the call uid " + mSoftPhone.getUid());
                        SoftPhoneHandler.getInstance().hangupCall(mSoftPhone.getUid());
                    }
                } else if (strState.equalsIgnoreCase("2")) {
                    //Call Declined
                    SoftPhone mSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(strLineId);
                    SoftPhoneHandler.getInstance().checkAndProcessAudioService(TAG);

                    if (mSoftPhone == null) {
                        mSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithPushCallId(strLineId);
                        if (mSoftPhone == null) {
                            WSLog.writeErrLog(TAG, "No LineId found in SoftPhone Active List " + strLineId);
                            SoftPhoneHandler.getInstance().setSoftPhoneHungUpList(strLineId);
                            return;
                        }
                    }

                    // A connected time of 0 means the call never connected, so it is hung up; a
                    // connected call is left running.
                    if (mSoftPhone.getConnectedTime() == 0) {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] strLineId " + strLineId + " , strState " + strState + "Hanging up the call uid " + mSoftPhone.getUid());
                        SoftPhoneHandler.getInstance().hangupCall(mSoftPhone.getUid());
                    } else {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] strLineId " + strLineId + " , strState " + strState + " Call is Connected So No Hangup");
                    }
                }
            } else if (intent.getStringExtra("type").equalsIgnoreCase("connectme")) {

                if (isOnNativeCall(getApplicationContext())) {
                    return;
                }

                if (UCCHelper.getInstance().isDNDEnabled()) {
                    WSLog.writeErrLog(TAG, "DND enabled, So we are not processing any notifications");
                    return;
                }

                String strSMSGId = intent.getStringExtra("smsgid");

                ConnectMeRoom connectMeRoom = ConnectMeHandler.getInstance().getRoomObjWithId(strSMSGId);
                if (connectMeRoom != null) {
                    return;
                }
                int direct = Integer.parseInt(intent.getStringExtra("direct"));

                if (direct != 1) {
                    // Compares the trimmed text with "252" as a string; only non-direct pushes
                    // reach this check.
                    if (intent.hasExtra("msgtype") && intent.getStringExtra("msgtype").trim().equals("252")) {
                        WSLog.writeInfoLog(TAG, "Returning for team close session");
                        return;
                    }
                }
                if (intent.hasExtra("msgtype") && intent.getStringExtra("msgtype") != null && Integer.parseInt(intent.getStringExtra("msgtype")) == 251) {
                    // The last argument is true when the sender is the logged-in user, compared
                    // without regard to case.
                    ConnectMeHandler.getInstance().onConnectMeUpdate(Integer.parseInt(intent.getStringExtra("msgtype")), intent.getStringExtra("fromuser"), intent.getStringExtra("msg"), intent.getStringExtra("sid"), strSMSGId, (intent.hasExtra("extramsg") ? intent.getStringExtra("extramsg") : ""), intent.getStringExtra("commentvia"), intent.getStringExtra("tname"), direct, intent.getStringExtra("fromuser").equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()));
                } else {
                    // The smsgid is recorded in the same push call list that WebRTC calls use for
                    // lineids.
                    PushNotifications.getInstance().putGCMCall(strSMSGId);
                    JSONObject callJson_obj = new JSONObject();
                    callJson_obj.put("sid", intent.getStringExtra("sid"));
                    callJson_obj.put("direct", direct);
                    callJson_obj.put("fromuser", intent.getStringExtra("fromuser"));
                    callJson_obj.put("tname", intent.getStringExtra("tname"));
                    callJson_obj.put("smsgid", intent.getStringExtra("smsgid"));
                    callJson_obj.put("commentvia", intent.getStringExtra("commentvia"));
                    callJson_obj.put("msg", intent.getStringExtra("msg"));
                    // Fields that are absent get defaults so the payload always has them: empty
                    // shareid and extramsg, and sfid "4".
                    if (intent.hasExtra("shareid")) {
                        callJson_obj.put("shareid", intent.getStringExtra("shareid"));
                    } else {
                        callJson_obj.put("shareid", "");
                    }

                    if (intent.hasExtra("extramsg")) {
                        callJson_obj.put("extramsg", intent.getStringExtra("extramsg"));
                    } else {
                        callJson_obj.put("extramsg", "");
                    }

                    if (intent.hasExtra("sfid")) {
                        callJson_obj.put("sfid", intent.getStringExtra("sfid"));
                    } else {
                        callJson_obj.put("sfid", "4");
                    }

                    // recent_type 9 marks this payload; the WebRTC call JSON uses 2 instead.
                    callJson_obj.put("recent_type", 9);

                    if (APPMediator.getInstance().getHomeActivityContext() != null) {
                        ConnectMeHandler.getInstance().onPushIncomingCall(callJson_obj);

                    } else {

                        // With no home activity, the context is set (last argument true) before
                        // the call is delivered, and the Bluetooth listener is posted to the main
                        // thread after it.
                        APPMediator.getInstance().setApplicationContext(getApplicationContext(), getApplicationContext(), true);
                        ConnectMeHandler.getInstance().onPushIncomingCall(callJson_obj);
                        new Handler(Looper.getMainLooper()).post(() -> {
                            BluetoothHandler.getInstance().initBluetoothListener();
                        });
                    }
                }
            } else if (intent.getStringExtra("type").equalsIgnoreCase("hangupconnectme")) {
                // Connect-me hangups are keyed by commentvia, not lineid. An empty value, or one
                // that matches no room, is ignored.
                String strCommentVia = intent.getStringExtra("commentvia");
                if (strCommentVia == null || strCommentVia.isEmpty()) {
                    WSLog.writeErrLog(TAG, "LineId  is not there in the Request so just ignoring");
                    return;
                }

                ConnectMeRoom connectMeObj = ConnectMeHandler.getInstance().getRoomObj(strCommentVia);
                if (connectMeObj == null) {
                    WSLog.writeErrLog(TAG, "room Not found " + strCommentVia);
                    return;
                }

                String strState = intent.getStringExtra("state");
                WSLog.writeErrLog(TAG, "[processGCMMessage] strCommentVia " + strCommentVia + " , strState " + strState);

                // State "1" always hangs up the room; "2" hangs up only a room that is not
                // connected; any other state is ignored.
                if (strState.equalsIgnoreCase("1")) {
                    ConnectMeHandler.getInstance().hangup(strCommentVia);
                    WSLog.writeErrLog(TAG, "[processGCMMessage] Hanging up call strCommentVia " + strCommentVia + " , strState " + strState);
                } else if (strState.equalsIgnoreCase("2")) {
                    if (!connectMeObj.isConnected()) {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] Hanging up call strCommentVia " + strCommentVia + " , strState " + strState);
                        ConnectMeHandler.getInstance().hangup(strCommentVia);
                    } else {
                        WSLog.writeErrLog(TAG, "[processGCMMessage] !!!!! Not Hanging up call strCommentVia " + strCommentVia + " , strState " + strState);
                    }
                }
            } else if (intent.getStringExtra("type").equalsIgnoreCase("voicemail")) {
                loadContacts();
                if (intent.getStringExtra("smsgid") != null && !intent.getStringExtra("smsgid").isEmpty() && UCCDBHandler.getInstance().isMessageExist(intent.getStringExtra("smsgid"))) {
                    WSLog.writeInfoLog(TAG, "[processGCMMessage] smsgid is already exist smsgid = " + intent.getStringExtra("smsgid"));
                    return;
                }

                String strFrom = intent.getStringExtra("fromuser");

                String callerName = "";
                if ((intent.hasExtra("cnam") && intent.getStringExtra("cnam") != null) && !intent.getStringExtra("cnam").isEmpty()) {
                    callerName = intent.getStringExtra("cnam");
                }

                boolean isCallerIdDisplay = false;
                if (intent.hasExtra("iscalleriddisplay")) {
                    isCallerIdDisplay = (getIntFromStringExtra(intent, "iscalleriddisplay", 0) == 1);
                }

                String strDisplayName = SoftPhoneHandler.getInstance().getFormatedDisplayName(strFrom, callerName, isCallerIdDisplay, "", null);

                ContentValues contentValuesDirect = new ContentValues();
                contentValuesDirect.put("fromuser", strDisplayName);
                contentValuesDirect.put("tname", intent.getStringExtra("fromuser"));
                contentValuesDirect.put("msg", "Voicemail");
                contentValuesDirect.put("sid", intent.getStringExtra("sid"));
                contentValuesDirect.put("smsgid", intent.getStringExtra("smsgid"));
                contentValuesDirect.put("direct", true);
                // Stored with msgtype 41, while StreamHandler receives code 521 below.
                contentValuesDirect.put("msgtype", 41);
                contentValuesDirect.put("sfid", intent.getStringExtra("sfid"));

                PushNotifications.getInstance().showNotifications(contentValuesDirect, true);

                StreamHandler.getInstance().onIncomingPushMessage(intent, 521);
                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("webimevent")) {
                loadContacts();
                ContentValues contentValuesDirect = new ContentValues();
                contentValuesDirect.put("msg", intent.getStringExtra("msg"));
                contentValuesDirect.put("fromuser", intent.getStringExtra("fromuser"));
                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("updatemsg")) {
                // Updates the text of an existing notification, found by sid and the original
                // smsgid.
                PushNotifications.getInstance().updateMessageInNotifications(intent.getStringExtra("sid"), intent.getStringExtra("orgsmsgid"), intent.getStringExtra("msg"));
                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("deletemsg")) {
                // The third argument is false for a delete and true for a read (next branch), and
                // the read branch uses readsmsgid instead of orgsmsgid.
                PushNotifications.getInstance().clearNotifications(intent.getStringExtra("sid"), intent.getStringExtra("orgsmsgid"), false);
                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("readmsg")) {
                PushNotifications.getInstance().clearNotifications(intent.getStringExtra("sid"), intent.getStringExtra("readsmsgid"), true);
                startServiceWhileFCM();
            } else if (intent.getStringExtra("type").equalsIgnoreCase("fax")) {

                if (intent.getStringExtra("smsgid") != null && !intent.getStringExtra("smsgid").isEmpty() && UCCDBHandler.getInstance().isMessageExist(intent.getStringExtra("smsgid"))) {
                    WSLog.writeInfoLog(TAG, "[processGCMMessage] smsgid is already exist smsgid = " + intent.getStringExtra("smsgid"));
                    return;
                }

                String groupCode = intent.getStringExtra("grpcode");
                String group_name = UCCHelper.getInstance().getMyPersonalFaxDetails();

                if (!groupCode.equalsIgnoreCase("0")) {
                    group_name = intent.getStringExtra("groupname");
                }

                JSONObject msgJson_obj = new JSONObject();
                msgJson_obj.accumulate("recent_type", 5);
                msgJson_obj.accumulate("group_code", groupCode);
                msgJson_obj.accumulate("groupname", group_name);
                msgJson_obj.accumulate("sid", intent.getStringExtra("sid"));

                // The type extra is rewritten to "1" before the Intent goes to StreamHandler with
                // code 520.
                intent.removeExtra("type");
                intent.putExtra("type", "1");


                ContentValues contentValuesDirect = new ContentValues();
                contentValuesDirect.put("fromuser", intent.getStringExtra("fromuser"));
                contentValuesDirect.put("tname", group_name);
                contentValuesDirect.put("msg", "Fax");
                contentValuesDirect.put("sid", intent.getStringExtra("sid"));
                contentValuesDirect.put("smsgid", intent.getStringExtra("smsgid"));
                // Fax entries are always non-direct and use msgtype 42 with recent_type 5 in the
                // JSON.
                contentValuesDirect.put("direct", false);
                contentValuesDirect.put("msgtype", 42);
                contentValuesDirect.put("sfid", intent.getStringExtra("sfid"));
                contentValuesDirect.put("jsonmessage", msgJson_obj.toString());

                PushNotifications.getInstance().showNotifications(contentValuesDirect, true);
                StreamHandler.getInstance().onIncomingPushMessage(intent, 520);
                startServiceWhileFCM();
            } else if (intent.hasExtra("type") && intent.getStringExtra("type").equalsIgnoreCase("sip_call")) {
                // SIP calls are handed over whole to SoftPhoneHandler, with no user or duplicate
                // checks in this branch.
                processSipCall(intent);
            } else if (intent.hasExtra("type") && intent.getStringExtra("type").equalsIgnoreCase("sip_hangupcall")) {
                processHangupSipCall(intent);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in processGCMMessage : " + ex);
        }
    }

    /**
     * Trims the value, then parses it. A missing extra (null) or a non-numeric value returns the
     * default: " 7 " gives 7, "x" gives defaultValue.
     */
    private int getIntFromStringExtra(Intent intent, String key, int defaultValue) {
        try {
            return Integer.parseInt(intent.getStringExtra(key).trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /**
     * Clears notifications only when readsmsgid is present; this is the same call the readmsg
     * branch makes.
     */
    private void updateNotificationsOnRead(Intent intent) {
        try {
            if (intent.getStringExtra("readsmsgid") != null) {
                PushNotifications.getInstance().clearNotifications(intent.getStringExtra("sid"), intent.getStringExtra("readsmsgid"), true);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[clearEditDeleteReadMessages] Exception : " + ex);
        }
    }

    /**
     * The context argument is only checked for null; the value itself is read from the
     * StreamsApplication singleton's "APP_GENERAL_SHARE_PREF" file. A null context, a missing key
     * or a read error all give false.
     */
    public Boolean getBoolParam(Context context, String key) {
        boolean ret = false;
        if (context != null)
            try {
                ret = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE).getBoolean(key, false);
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in getBoolParam :: " + ex + " :: Key :: " + key);
            }
        return ret;
    }

    /**
     * Contacts and teams are reloaded every time, while imported contacts are loaded only when
     * that cache is empty. A failure in an earlier step skips the steps after it.
     */
    private void loadContacts() {
        try {
            ContactsHandler.getInstance().loadContacts();
            if (ImportedContactsHandler.getInstance().contactNames.size() <= 0) {
                ImportedContactsHandler.getInstance().loadImportedContactsFromDB();
            }
            ContactsHandler.getInstance().loadTeams();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in loadContacts :: " + ex);
        }
    }

    /**
     * Refreshes the mediator's context with this service, then connects to IM only when the
     * websocket reports that it is not connected, so repeated pushes do not start extra
     * connections.
     */
    private void startServiceWhileFCM() {
        try {
            APPMediator.getInstance().setApplicationContextOnTokenRefresh(getApplicationContext(), FCMIntentService.this);
            if (!WSWebSocket.getInstance().isConnected()) {
                APPMediator.getInstance().connectToIM();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[startServiceWhileFCM] Exception :: " + ex);
        }
    }

    /**
     * All SIP registration and call setup runs in SoftPhoneHandler; only the exception message is
     * logged here.
     */
    private void processSipCall(Intent intent) {
        try {
            SoftPhoneHandler.getInstance().checkSIPRegistrationForPushCalls(getApplicationContext(), intent);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processSipCall] Exception :: " + ex.getMessage());
        }
    }

    /**
     * The callid must be present, non-empty, not "0", and match an active softphone. The call is
     * hung up by callid, and the audio service check runs after the hangup, where the hangupcall
     * branch runs it before.
     */
    private void processHangupSipCall(Intent intent) {
        try {
            if (intent.getStringExtra("callid").isEmpty() || intent.getStringExtra("callid").equalsIgnoreCase("0")) {
                WSLog.writeErrLog(TAG, "[processHangupSipCall]  ============ CALLID IS EMPTY ==================  ");
                return;
            }
            if (SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(intent.getStringExtra("callid")) == null) {
                WSLog.writeErrLog(TAG, "[processHangupSipCall]  ============ CALL IS NOT EXIST ==================  ");
                return;
            }
            SoftPhoneHandler.getInstance().hangupCall(intent.getStringExtra("callid"));
            SoftPhoneHandler.getInstance().checkAndProcessAudioService(TAG);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processHangupSipCall] Exception :: " + ex.getMessage());
        }
    }
}
