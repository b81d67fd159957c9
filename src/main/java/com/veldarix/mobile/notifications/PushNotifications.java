/*
 * Builds and shows the app's stacked message notification and its incoming-call notification,
 * keeping pending messages as a JSON array string in shared preferences. New messages enter
 * through showNotifications, which turns ContentValues into a JSON entry, picks a display text by
 * message type, drops duplicates, appends the entry to the stored list, then builds the inbox
 * lines and launch intent and posts on the main thread. The clear methods filter the stored list
 * by sid or read message id, then either cancel the notification or redisplay it from what is
 * left. Two more string lists in the same preferences file track message ids seen from push
 * delivery and call uids. One lazily created instance holds the cached notification manager, image
 * loader and last built notification.
 */
package com.veldarix.mobile.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.service.NotificationDeleteReceiver;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.uiactivity.chat.CommentsActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.fax.RecentGroupFaxDetailsActivity;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A process-wide helper reached through getInstance; its methods read and rewrite the stored lists
 * on the calling thread, and only showNotifications moves the final posting onto the main looper.
 */
public class PushNotifications {
    /**
     * Held statically so every caller of getInstance shares the cached manager, loader and last
     * notification; destroy sets it back to null so the next getInstance creates a fresh object
     * with empty caches.
     */
    static PushNotifications pushNotiObj = null;
    static String TAG = PushNotifications.class.getName();
    /**
     * Set by displayNotification and displayCallNotificationForQ before use.
     * setNotificationChannel returns early while it is still null, and
     * clearNotificationFromNotificationBar resets it to null after cancelling.
     */
    private NotificationManager notificationManager = null;
    /**
     * Created on the first getNotificationBitmap call with the context available then, and reused
     * so its default bitmaps serve as fallbacks for later calls.
     */
    private ImageLoader imageLoader = null;
    /**
     * Overwritten by each message or call notification that is built; it holds whichever was built
     * last.
     */
    private Notification summaryNotification = null;
    public Bitmap defaultUserBitmapImage = null;
    public Bitmap defaultGroupBitmapImage = null;
    /**
     * Creates the instance on first call and returns that same object until destroy clears it.
     */
    public static PushNotifications getInstance(){
        try{
            if (pushNotiObj == null) {
                pushNotiObj = new PushNotifications();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[PushNotifications:getInstance] Exception "+e);
        }
        return pushNotiObj;
    }
    /**
     * Only drops the static reference. The notification on screen and the lists in shared
     * preferences stay as they are.
     */
    public void destroy(){
        pushNotiObj = null;
    }
    /**
     * Tries three contexts kept by APPMediator in order: the application context, then the one
     * recorded for push delivery, then the foreground service one. Returns null when all three are
     * null or the lookup throws. The fetch and update methods treat null as a reason to do
     * nothing.
     */
    private Context getContext(){
        Context context = null;
        try{
            context = APPMediator.getInstance().getApplicationContext();
            if(context == null){
                context = APPMediator.getInstance().getGcmContex();
            }
            if(context == null){
                context = APPMediator.getInstance().getForeGroundServiceContex();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getContext] Exception : "+e);
        }
        return context;
    }
    /**
     * Returns the message ids recorded on push delivery. The context check only gates the read,
     * since the preferences come from the application object. A missing key yields the default
     * "[]", which parses to an empty array; a stored empty string also gives an empty array.
     */
    public JSONArray fetchGCMNotificationList(){
        JSONArray notiJArray = null;
        try {
            Context context = getContext();
            if(context == null){
                // No context means null rather than an empty array, so callers that need a list
                // must be ready for null.
                return notiJArray;
            }
            SharedPreferences sharedPreference = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            String strNotificationList = sharedPreference.getString("key_gcm_stream_notifications", new JSONArray().toString());
            if(!strNotificationList.isEmpty()){
                notiJArray = new JSONArray(strNotificationList);
            }else{
                notiJArray = new JSONArray();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[fetchGCMNotificationList] Exception : "+e);
        }
        return notiJArray;
    }

    /**
     * Replaces the whole stored id list with the given array. apply writes to disk later, but
     * reads through the same SharedPreferences object see the new value at once.
     */
    public void updateGCMNotificationList(JSONArray newNotiJArray){
        try {
            Context context = getContext();
            if(context == null){
                return;
            }
            SharedPreferences app_share_pref = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_share_pref.edit();
            editor.putString("key_gcm_stream_notifications", newNotiJArray.toString());
            editor.apply();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateGCMNotificationList] Exception : "+e);
        }
    }
    /**
     * Rewrites the push id list without entries equal to strSMsgId, compared ignoring case; empty
     * entries are kept. Example: ["5","7","5"] with id "5" becomes ["7"]. Nothing is written when
     * the list is empty or could not be read.
     */
    private void clearGCMMessage(String strSMsgId){
        try{
            if(strSMsgId == null) return;
            JSONArray existingNotificationList = fetchGCMNotificationList();
            if (existingNotificationList != null && existingNotificationList.length() > 0) {
                JSONArray jsonArray = new JSONArray();
                for (int counter = 0; counter < existingNotificationList.length(); counter++) {
                    String strGcmSMsgId = existingNotificationList.getString(counter);
                    if (strGcmSMsgId == null || strGcmSMsgId.isEmpty() || !strSMsgId.equalsIgnoreCase(strGcmSMsgId)) {
                        jsonArray.put(existingNotificationList.getString(counter));
                    }
                }
                updateGCMNotificationList(jsonArray);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[clearGCMMessage] Exception : "+e);
        }
    }
    /**
     * Reads the pending message entries, each a JSON object built by showNotifications, in arrival
     * order so the last one is the newest. An absent or empty preference gives an empty array; no
     * context or unparsable text gives null.
     */
    public JSONArray fetchNotificationList(){
        JSONArray notiJArray = null;
        try {
            Context context = getContext();
            if(context == null){
                return notiJArray;
            }
            SharedPreferences sharedPreference = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            String strNotificationList = sharedPreference.getString("key_stream_notifications", new JSONArray().toString());
            if(!strNotificationList.isEmpty()){
                notiJArray = new JSONArray(strNotificationList);
            }else{
                notiJArray = new JSONArray();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[fetchNotificationList] Exception : "+e);
        }
        return notiJArray;
    }
    /**
     * Every append and filter in this class reads the list, builds a changed array and writes it
     * back whole through here.
     */
    public void updateNotificationList(JSONArray newNotiJArray){
        try {
            Context context = getContext();
            if(context == null){
                return;
            }
            SharedPreferences app_share_pref = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_share_pref.edit();
            editor.putString("key_stream_notifications", newNotiJArray.toString());
            editor.apply();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateNotificationList] Exception : "+e);
        }
    }
    /**
     * Reads the stored call uids. It parses the stored text without the empty-string check the
     * other readers make, so an empty stored string throws in the parse and the method returns
     * null.
     */
    public JSONArray fetchGCMCallNotificationList(){
        JSONArray notiJArray = null;
        try {
            Context context = getContext();
            if(context == null){
                return notiJArray;
            }
            SharedPreferences sharedPreference = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            String strNotificationList =  sharedPreference.getString("key_stream_call_notifications", new JSONArray().toString());
            notiJArray = new JSONArray(strNotificationList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[fetchGCMCallNotificationList] Exception : "+e);
        }
        return notiJArray;
    }
    /**
     * putGCMCall and clearGCMCallList write the call uid list through here.
     */
    public void updateGCMCallNotificationList(JSONArray newNotiJArray){
        try {
            Context context = getContext();
            if(context == null){
                return;
            }
            SharedPreferences app_share_pref = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = app_share_pref.edit();
            editor.putString("key_stream_call_notifications", newNotiJArray.toString());
            editor.apply();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateGCMCallNotificationList] Exception : "+e);
        }
    }
    /**
     * Picks the text line for one message from its msgtype, read from jsonObject, and its body,
     * read from the msg key of cValues. showNotifications and processToDisplayNotification stop
     * when this returns null. Comment, like and pin types look up the text of the message they
     * refer to using extramsg plus a fixed marker, and use a generic phrase when the lookup gives
     * nothing.
     */
    public String getNotificationMessage(JSONObject jsonObject, ContentValues cValues){
        String strNotificationMessage = null;
        try{
            // A missing msgtype throws here and the method returns null.
            int iMessageType = jsonObject.getInt("msgtype");
            String strSMsgId = cValues.getAsString("msg");
            // Stays empty when extramsg is absent, so the lookup key for comment, like and pin
            // types is then just the marker.
            String strExtraMsgId = "";
            if(jsonObject.has("extramsg")){
                strExtraMsgId = jsonObject.getString("extramsg");
            }

            // Unknown message types give no notification text
            switch (iMessageType) {
                case 10:
                case 11:
                    // Returns at once with the attachment type APPMediator reports for the message
                    // body.
                    return "Received " + APPMediator.getInstance().getAttachmentTypeFromMessage(strSMsgId);
                case 0:
                    // Starts from the body itself; getReSharedText swaps in a re-share line only
                    // when extramsg carries an orgshareuser.
                    strNotificationMessage = getReSharedText(cValues, strSMsgId);
                    break;
                case 102:
                case 103:
                case 104:
                case 105:
                case 106:
                case 107:
                case 108:
                case 109:
                case 110:
                case 111:
                case 112:
                case 113:
                case 114:
                case 115:
                case 116:
                case 117:
                case 160:
                case 161:
                    // The flag passed on is true when fromuser differs from the logged-in user,
                    // ignoring case, and false when they match. A missing fromuser throws, which
                    // makes the method return null.
                    boolean bSelfSent = cValues.getAsString("fromuser").equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())?false:true;
                    strNotificationMessage = StreamHandler.getInstance().getEventsMessage(cValues, bSelfSent, false);
                    break;
                case 42:
                    // Reads the sender from jsonObject rather than cValues; showNotifications
                    // copies fromuser into both.
                    strNotificationMessage = "Received a fax from " + ContactsHandler.getInstance().getDisplayNameForNotification(jsonObject.getString("fromuser"));
                    break;
                case 20:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    // Example: with extramsg "77" the lookup key is "77#NOTIFICATION#"; if that
                    // yields "  hello " the line becomes "Commented on hello".
                    strNotificationMessage = StreamHandler.getInstance().getCommentOriginalString(strExtraMsgId+"#NOTIFICATION#");
                    if (strNotificationMessage == null || strNotificationMessage.length() <= 0) {
                        strNotificationMessage = "Commented on message";
                    }else {
                        strNotificationMessage = "Commented on "+strNotificationMessage.trim();
                    }
                    break;
                case 1005:
                    strNotificationMessage = "Started Live Stream";
                    break;
                case 41:
                    return "Voicemail Received";
                case 21:
                    strNotificationMessage = StreamHandler.getInstance().getCommentOriginalString(strExtraMsgId+"#NOTIFICATION#");
                    if (strNotificationMessage == null || strNotificationMessage.length() <= 0) {
                        strNotificationMessage = "Like's message";
                    }else {
                        strNotificationMessage = "Like's " + strNotificationMessage.trim();
                    }

                    break;
                case 30:
                    strNotificationMessage = "Received Location";
                    break;
                case 31:
                    strNotificationMessage = "Received contact";
                    break;
                case 32:
                    strNotificationMessage = "Create Live Stream Event";
                    break;
                case 33:
                    strNotificationMessage = "was live";
                    break;
                case 90:
                case 91:
                    String strPinAction = "Pinned";
                    // Types 90 and 91 share the lookup and fallback; only the verb in front
                    // differs.
                    if (iMessageType == 91) {
                        strPinAction = "Unpinned";
                    }
                    strNotificationMessage = StreamHandler.getInstance().getCommentOriginalString(strExtraMsgId+"#NOTIFICATION#");
                    if (strNotificationMessage == null || strNotificationMessage.length() <= 0) {
                        strNotificationMessage = strPinAction + " message";
                    }else {
                        strNotificationMessage = strPinAction + " " + strNotificationMessage.trim();
                    }
                    break;
                case 50:
                case 52:
                    try{
                        // The body is stripped of HTML first. If what is left parses as a JSON
                        // object, its msg value is shown with an "SMS : " prefix; otherwise the
                        // stripped text is shown as is. A failure here is caught locally, leaving
                        // the text null.
                        String strSMSMessage  = StreamHandler.getInstance().trimHTMLData(strSMsgId);
                        if(StreamHandler.getInstance().isJsonObject(strSMSMessage)){
                            JSONObject jsonMessageObj = new JSONObject(strSMSMessage);
                            strSMSMessage = jsonMessageObj.getString("msg");
                            strSMSMessage = "SMS : " + strSMSMessage;
                        }
                        strNotificationMessage = strSMSMessage;
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG, "[SMS TYPES] Excepton : "+e);
                    }
                    break;
                case 80:
                    // Reads the body from cValues again. Plain text is shown unchanged; a JSON
                    // body must carry filename, or getString throws and the method returns null.
                    // The reassigned jsonObject is local and does not touch the caller's object.
                    strSMsgId  = cValues.getAsString("msg");
                    if (!StreamHandler.getInstance().isJsonObject(strSMsgId)) {
                        strNotificationMessage = strSMsgId;
                        break;
                    }
                    jsonObject = new JSONObject(strSMsgId);
                    strNotificationMessage = "Added " + WorldsmartConstants.PRODUCT_NAME_SB + " content " + jsonObject.getString("filename");
                    break;
                case 4022:
                    // A direct message of this type leaves the text null, which stops
                    // showNotifications. A missing direct key throws and also ends with null.
                    if (!jsonObject.getBoolean("direct")) {
                        strNotificationMessage = "Created Connect Session";
                    }
                    break;
                case 523:
                    strNotificationMessage = "Missed Call";
                    break;
                case 51:
                    try{
                        // Type 51 gets the fixed text "MMS" whatever its body holds.
                        strNotificationMessage = "MMS";
                    }catch (Exception e){
                        WSLog.writeErrLog(TAG, "[SMS TYPES] Excepton : "+e);
                    }
                    break;
            }

            return strNotificationMessage;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getNotificationMessage] Exception : "+e);
        }
        return strNotificationMessage;
    }


    /**
     * Returns the given text unchanged unless extramsg is a JSON object with a non-empty
     * orgshareuser. In that case it builds "Re-Shared <name>'s <type>" from that user's display
     * name and the chat type text for msgtype and msg. A JSON extramsg without orgshareuser throws
     * inside, is logged, and the original text is returned.
     */
    public String getReSharedText(ContentValues cValues, String strNotificationMessage){
        try {
           String  strExtraMsg = cValues.getAsString("extramsg");
            if(strExtraMsg != null && !strExtraMsg.isEmpty()){
                if(StreamHandler.getInstance().isJsonObject(strExtraMsg)){
                    JSONObject jsonMessageObj = new JSONObject(strExtraMsg);
                    String strOrgShareUserId = jsonMessageObj.getString("orgshareuser");
                    if(strOrgShareUserId != null && !strOrgShareUserId.isEmpty()){
                        strNotificationMessage = "Re-Shared "+ContactsHandler.getInstance().getDisplayNameForNotification(strOrgShareUserId)+"'s "+StreamHandler.getInstance().getMsgTypeForChat(cValues.getAsInteger("msgtype"), cValues.getAsString("msg"));
                    }
                }
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[setReshareText] Exception "+e);
        }
        return strNotificationMessage;
    }

    /**
     * Counts distinct sids in the pending list; the rest of the class treats this as the number of
     * conversations. The map keeps one entry per sid with the last fromuser winning, so only its
     * key count matters. Example: sids S1, S1, S2 give 2. An entry missing sid or fromuser stops
     * the loop and the count so far is returned.
     */
    private int getSenderCount(JSONArray jsonArray) {
        HashMap hMapSender = new HashMap();
        try {
            for (int iCntr = 0; iCntr < jsonArray.length(); iCntr++) {
                JSONObject jsonObject = jsonArray.getJSONObject(iCntr);
                hMapSender.put(jsonObject.getString("sid"), jsonObject.getString("fromuser"));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSenderCount] Exception : " + e);
        }
        return hMapSender.size();
    }

    /**
     * Decides in three steps whether a new entry repeats one already handled. An smsgid already in
     * the pending list, compared ignoring case, is a repeat. For a push delivery, a message the
     * local database already holds is a repeat, otherwise its id is recorded in the push id list.
     * For a stream delivery, an id found in the push id list is a repeat. Any exception gives
     * false, so the entry goes on to be shown.
     */
    private boolean isAlreadyReceivedNotification(JSONArray existingNotificationList, JSONObject jsonObject, boolean isGCMRequest){
        try {
            String strSMsgId = jsonObject.getString("smsgid");
            for (int counter = 0; counter < existingNotificationList.length(); counter++) {
                JSONObject existingNotiJSON = existingNotificationList.getJSONObject(counter);
                if (strSMsgId.equalsIgnoreCase(existingNotiJSON.getString("smsgid"))) {
                    // The id leaves the push id list once it has matched a pending entry.
                    clearGCMMessage(strSMsgId);
                    return true;
                }
            }
            if(isGCMRequest){
                // The database check runs only for push deliveries; a stream delivery is judged
                // against the push id list instead.
                if(UCCDBHandler.getInstance().isMessageExist(strSMsgId)){
                    return true;
                }else{
                    JSONArray gcmNotiList = fetchGCMNotificationList();
                    // Recording the id lets a later stream delivery of the same message be caught
                    // by the else branch below.
                    gcmNotiList.put(strSMsgId);
                    updateGCMNotificationList(gcmNotiList);
                }
            }else{
                // A null push id list from the reader throws here, which falls through to false.
                JSONArray gcmNotiList = fetchGCMNotificationList();
                for (int counter = 0; counter < gcmNotiList.length(); counter++) {
                    if(strSMsgId.equalsIgnoreCase(gcmNotiList.getString(counter))){
                        WSLog.writeErrLog(TAG, "It's Available in GCM Request user did race condition strSMsgId "+strSMsgId);
                        return true;
                    }
                }

            }


        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[isAlreadyReceivedNotification] Exception : "+e);
        }
        return false;
    }

    /**
     * Entry point for a new message. Copies the needed keys from cValues into a JSON entry, stamps
     * noti_time and origin, and derives the display text; null text ends the call before anything
     * is stored. After the repeat check the entry is appended and saved. Intent, inbox lines and
     * summary object are built on the calling thread, and displayNotification runs later on the
     * main looper.
     */
    public void showNotifications(ContentValues cValues, boolean isGCMRequest) {
        try {

            JSONObject jsonObject = new JSONObject();
            // True only when cValues holds direct as true; an absent key gives false.
            jsonObject.put("direct", (cValues.containsKey("direct") && cValues.getAsBoolean("direct") == true));
            jsonObject.put("msgtype", cValues.getAsInteger("msgtype"));
            jsonObject.put("sid", cValues.getAsString("sid"));
            jsonObject.put("fromuser", cValues.getAsString("fromuser"));
            jsonObject.put("tname", cValues.getAsString("tname"));
            jsonObject.put("smsgid", cValues.getAsString("smsgid"));
            jsonObject.put("role", cValues.getAsString("role"));
            if(cValues.containsKey("extramsg")){
                jsonObject.put("extramsg", cValues.getAsString("extramsg"));
            }
            if(cValues.containsKey("mute")){
                jsonObject.put("mute", cValues.getAsString("mute"));
            }
            if (cValues.containsKey("sfid")) {
                jsonObject.put("sfid", cValues.getAsString("sfid"));
            }else{
                // Without sfid the entry gets "4", which displayNotification turns into sound
                // number 4.
                jsonObject.put("sfid", "4");
            }
            if (cValues.containsKey("livestreamid")) {
                jsonObject.put("livestreamid", cValues.getAsString("livestreamid"));
            }
            if (cValues.containsKey("recent_type")) {
                jsonObject.put("recent_type", cValues.getAsString("recent_type"));
            }
            if (cValues.containsKey("jsonmessage")) {
                jsonObject.put("jsonmessage", cValues.getAsString("jsonmessage"));
            }
            if (jsonObject.has("origin")) {
                cValues.put("origin", jsonObject.getString("origin"));
            }
            if (cValues.containsKey("phnumber")) {
                jsonObject.put("phnumber", cValues.getAsString("phnumber"));
            }
            if(cValues.containsKey("type")){
                jsonObject.put("type", cValues.getAsString("type"));
            }
            // Milliseconds since the epoch; later used as the notification's when time.
            jsonObject.put("noti_time", System.currentTimeMillis());
            if(isGCMRequest){
                jsonObject.put("origin", "gcm");
            }else{
                jsonObject.put("origin", "stream");
            }

            String strNotificationMessage = getNotificationMessage(jsonObject, cValues);
            // Types with no text never enter the stored list and show nothing.
            if (strNotificationMessage == null) {
                return;
            }
            jsonObject.put("msg", strNotificationMessage);
            // The raw body is kept under message, apart from the display text in msg;
            // prepareNotifyMessage and getIntent look at it for SMS group data.
            jsonObject.put("message", cValues.containsKey("msg") ? cValues.getAsString("msg") : "");

            // Fetched before the repeat check so this same array is appended to, saved and counted
            // below.
            JSONArray existingNotificationList = fetchNotificationList();
            boolean isAlreadyReceivedAlready = isAlreadyReceivedNotification(existingNotificationList, jsonObject, isGCMRequest);
            if(isAlreadyReceivedAlready){
                WSLog.writeInfoLog(TAG, "Already Notification Presented  ");
                return;
            }

            existingNotificationList.put(jsonObject);
            updateNotificationList(existingNotificationList);

            // A blocknotify value of 2 keeps the entry stored but posts nothing; it still counts
            // in later summaries.
            if (cValues.containsKey("blocknotify") && cValues.getAsInteger("blocknotify") == 2) {
                return;
            }

            // Counted after the append, so the new message's sid is included.
            int iSenderCount = getSenderCount(existingNotificationList);

            Intent inboxIntent = getIntent(jsonObject, iSenderCount, isGCMRequest, cValues);
            if (inboxIntent == null) {
                WSLog.writeErrLog(TAG, "[showNotifications] Some thing Wrong Unable to Get Intent");
                return;
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            // Fills inboxStyle with lines from the whole list and returns the title, message count
            // and, when one conversation is pending, the first entry's routing fields.
            JSONObject cntnotObj = prepareNotifyMessage(inboxStyle, existingNotificationList, iSenderCount);
            String strRole = "";
            if(cValues.containsKey("role")){
                strRole = cValues.getAsString("role");
            }
            // MESSAGE becomes the content text when one conversation is pending. Direct messages
            // and the team property types show the bare text; others show "name: text", and a role
            // of "2" appends "(Contributor)" to the name.
            if(jsonObject.getBoolean("direct")){
                cntnotObj.put("MESSAGE", jsonObject.getString("msg"));
            }else{
                boolean isTeam = isTeamPropertyMsg(jsonObject.getInt("msgtype"));
                if(isTeam){
                    cntnotObj.put("MESSAGE", strNotificationMessage);
                }else{
                    String strOTUserName = ContactsHandler.getInstance().getDisplayNameForNotification(jsonObject.getString("fromuser"));
                    if(strRole.trim().equals("2")){
                        strOTUserName +="(Contributor)";
                    }
                    cntnotObj.put("MESSAGE", strOTUserName+ ": " + strNotificationMessage);
                }
            }
            // sfid and mute are copied from the new entry, overriding what prepareNotifyMessage
            // took from the first entry.
            if(jsonObject.has("sfid")){
                cntnotObj.put("sfid", jsonObject.getString("sfid"));
            }
            if(jsonObject.has("mute")){
                cntnotObj.put("mute", jsonObject.getString("mute"));
            }
            cntnotObj.put("direct", jsonObject.getBoolean("direct"));
            boolean nosound = (cValues.containsKey("nosound") && cValues.getAsBoolean("nosound") == true);
            // The lambda captures the objects built here. displayNotification runs later on the
            // main thread, and its exceptions are caught inside it rather than by this method's
            // catch.
            new Handler(Looper.getMainLooper()).post(() -> { displayNotification(cntnotObj, inboxStyle, inboxIntent, iSenderCount, nosound); });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showNotifications] Exception : " + e);
        }

    }
    /**
     * True only when an active notification with id 13 has a Notification object. It returns
     * false when nothing with id 13 is showing, or when the lookup throws.
     */
    public boolean isNotificationExits(Context context){
        boolean isNotification = false;
        try {
            NotificationManager notificationManage = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getActiveNotifications lists only notifications this app has posted, so id 13 here
            // is the app's own message summary.
            StatusBarNotification[] notifications = notificationManage.getActiveNotifications();
            for (StatusBarNotification notification : notifications) {
                if (notification.getId() == 13) {
                    Notification notificationObj = notification.getNotification();
                    if(notificationObj != null){
                        isNotification = true;
                    }
                    break;
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[isNotificationExits] Exception : "+e);
        }
        return isNotification;
    }

    /**
     * Redisplays the message notification from the newest pending entry when none is on screen. An
     * existing notification with id 13 ends the call, an empty list clears the bar, and a newest
     * entry of type 4022 is skipped.
     */
    public void prepareToDisplayNotification(Context context) {
        try {
            if(isNotificationExits(getContext())){
                WSLog.writeInfoLog(TAG, "[prepareToDisplayNotification] Notification Exist on Screen Turn Off");
                return;
            }
            JSONArray notificationList = fetchNotificationList();
            if (notificationList.length() == 0) {
                clearAllNotificationMessages();
                return;
            }
            // The newest entry is the last one because showNotifications appends.
            JSONObject lastNotofication = notificationList.getJSONObject(notificationList.length()-1);
            if(lastNotofication.has("msgtype") && lastNotofication.getInt("msgtype") == 4022){
                return;
            }
            // Added only to this in-memory entry; the stored list is not rewritten.
            if(!lastNotofication.has("noti_time")){
                lastNotofication.put("noti_time", System.currentTimeMillis());
            }
            // The entry is turned back into ContentValues so getNotificationMessage and getIntent
            // can read it as they do for live messages. Its msg key now holds the stored display
            // text, so body-based types work from that text.
            ContentValues cntValObj = getContentValesObj(lastNotofication);
            processToDisplayNotification(lastNotofication, cntValObj);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[prepareToDisplayNotification] Exception : "+e);
        }
    }

    /**
     * Same redisplay as prepareToDisplayNotification, but without the on-screen check or the 4022
     * skip. The clear methods call it after removing entries so the notification shows what is
     * left.
     */
    public void displayNotificationOnPendingStream() {
        try {
            JSONArray notificationList = fetchNotificationList();
            if (notificationList.length() == 0) {
                clearAllNotificationMessages();
                WSLog.writeInfoLog(TAG, "[displayNotificationOnPendingStream] jsonArray length is zero so no notification " + notificationList.length());
                return;
            }

            // A stored entry missing one of the required keys leaves getContentValesObj returning
            // a partial object, which can make the steps below return null or throw.
            JSONObject jsonObject = notificationList.getJSONObject(notificationList.length()-1);
            ContentValues cntValObj = getContentValesObj(jsonObject);
            processToDisplayNotification(jsonObject, cntValObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[displayNotificationOnPendingStream] Exception : " + e);
        }
    }
    /**
     * Rebuilds and posts the message notification from the stored list, with jsonObject choosing
     * the intent and MESSAGE line. It runs on the calling thread and passes true for no sound, so
     * a redisplay is silent. false is passed as the push flag, so getIntent takes its stream
     * branch when one conversation is pending.
     */
    private void processToDisplayNotification(JSONObject jsonObject, ContentValues cntValObj) {
        try {
            JSONArray existingNotificationList = fetchNotificationList();
            int iSenderCount = getSenderCount(existingNotificationList);

            String strNotificationMessage = getNotificationMessage(jsonObject, cntValObj);
            // A null text here posts nothing, leaving whatever notification was on screen.
            if (strNotificationMessage == null) {
                WSLog.writeErrLog(TAG, "[processToDisplayNotification] Some thing wrong no message " + jsonObject.toString() + " cvObj " + cntValObj.toString());
                return;
            }

            Intent intent = getIntent(jsonObject, iSenderCount, false, cntValObj);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            JSONObject cntnotObj = prepareNotifyMessage(inboxStyle, existingNotificationList, iSenderCount);
            if (!jsonObject.has("noti_time")) {
                jsonObject.put("noti_time", System.currentTimeMillis());
            }

            // Same MESSAGE rules as showNotifications, except that no "(Contributor)" suffix is
            // added here.
            if (jsonObject.getBoolean("direct")) {
                cntnotObj.put("MESSAGE", jsonObject.getString("msg"));
            } else {
                boolean isTeam = isTeamPropertyMsg(jsonObject.getInt("msgtype"));
                if (isTeam) {
                    cntnotObj.put("MESSAGE", strNotificationMessage);
                } else {
                    cntnotObj.put("MESSAGE", ContactsHandler.getInstance().getDisplayNameForNotification(jsonObject.getString("fromuser")) + ": " + strNotificationMessage);
                }

            }
            if (jsonObject.has("sfid")) {
                cntnotObj.put("sfid", jsonObject.getString("sfid"));
            }
            if (jsonObject.has("mute")) {
                cntnotObj.put("mute", jsonObject.getString("mute"));
            }
            displayNotification(cntnotObj, inboxStyle, intent, iSenderCount, true);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processToDisplayNotification] Exception : "+e);
        }
    }

    /**
     * Copies the fields that getNotificationMessage and getIntent read from a stored entry into
     * ContentValues. The six required keys come first; a missing one throws and the values put so
     * far are returned. direct, role, mute and sfid are not copied.
     */
    private ContentValues getContentValesObj(JSONObject jsonObject){
        ContentValues cntValObj = new ContentValues();
        try {
            cntValObj.put("msgtype", jsonObject.getInt("msgtype"));
            cntValObj.put("msg", jsonObject.getString("msg"));
            cntValObj.put("sid", jsonObject.getString("sid"));
            cntValObj.put("fromuser", jsonObject.getString("fromuser"));
            cntValObj.put("tname", jsonObject.getString("tname"));
            cntValObj.put("smsgid", jsonObject.getString("smsgid"));
            if(jsonObject.has("extramsg")){
                cntValObj.put("extramsg", jsonObject.getString("extramsg"));
            }
            if (jsonObject.has("livestreamid")) {
                cntValObj.put("livestreamid", jsonObject.getString("livestreamid"));
            }
            if (jsonObject.has("recent_type")) {
                cntValObj.put("recent_type", jsonObject.getString("recent_type"));
            }
            if (jsonObject.has("phnumber")) {
                cntValObj.put("phnumber", jsonObject.getString("phnumber"));
            }
            if(jsonObject.has("jsonmessage")){
                cntValObj.put("jsonmessage", jsonObject.getString("jsonmessage"));
            }
            if(jsonObject.has("origin")){
                cntValObj.put("origin",  jsonObject.getString("origin"));
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getContentValesObj] Exeption : "+e);
        }
        return cntValObj;
    }

    /**
     * Removes every pending entry whose sid equals strSid, ignoring case; entries without sid are
     * compared as "0". Example: sids S1, S2, S1 with strSid "s1" leave only the S2 entry.
     * clearUnwantedGCMMessages calls this for sids with no unread messages.
     */
    public void clearNotifications(String strSid) {
        try {
            if (strSid == null || strSid.isEmpty()) {
                WSLog.writeErrLog(TAG, "[clearNotifications] Invalid input: strSid=" + strSid);
                return;
            }
            JSONArray existingNotificationList = fetchNotificationList();
            // An empty or unreadable list still cancels any notification on screen.
            if (existingNotificationList == null || existingNotificationList.length() <= 0) {
                WSLog.writeErrLog(TAG, "[clearNotifications] THERE IS NO DATA TO CLEAR == ");
                clearAllNotificationMessages();
                return;
            }
            JSONArray tempNotificationList = new JSONArray();
            for (int iCntr = 0; iCntr < existingNotificationList.length(); iCntr++) {
                JSONObject jsonObject = existingNotificationList.getJSONObject(iCntr);
                String sid = "0";
                if (jsonObject.has("sid")) {
                    sid = jsonObject.getString("sid");
                }
                if (!strSid.equalsIgnoreCase(sid)){
                    tempNotificationList.put(jsonObject);
                }
            }
            updateNotificationList(tempNotificationList);
            // Nothing left clears the bar, otherwise the remaining notifications are shown again
            if (tempNotificationList.length() <= 0) {
                clearAllNotificationMessages();
            } else {
                 displayNotificationOnPendingStream();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearNotifications] Exception : " + e);
        }
    }
    /**
     * Drops entries of type 1005 from the stored list and keeps all others, including entries
     * without msgtype. It neither cancels nor redisplays the notification.
     */
    public void clearLiveStreams(){
        try {
            WSLog.writeErrLog(TAG, "[clearLiveStreams] Clearing Live Stream");
            JSONArray existingNotificationList = fetchNotificationList();
            JSONArray tempNotificationList = new JSONArray();
            JSONObject jsonObject;
            for (int iCntr = 0; iCntr < existingNotificationList.length(); iCntr++) {
                 jsonObject = existingNotificationList.getJSONObject(iCntr);
                 if(jsonObject.has("msgtype")) {
                     int iMsgType = jsonObject.getInt("msgtype");
                     if (iMsgType != 1005){
                         tempNotificationList.put(jsonObject);
                     }
                 }else{
                     tempNotificationList.put(jsonObject);
                 }
            }
            updateNotificationList(tempNotificationList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[clearLiveStreams] Exception : "+e);
        }
    }

    /**
     * Removes entries of strSid up to and including the read message id, comparing smsgid values
     * as longs.
     */
    public void clearNotifications(String strSid, String strReadSMsgId, boolean isGCMRequest) {
        try {
            if (strSid == null || strSid.isEmpty() || strReadSMsgId == null || strReadSMsgId.isEmpty()) {
                WSLog.writeErrLog(TAG, "[clearNotifications] Invalid input: strSid=" + strSid + ", strReadSMsgId=" + strReadSMsgId);
                return;
            }
            JSONArray existingNotificationList = null;
            WSLog.writeInfoLog(TAG, "[clearNotifications] Clearing Notification for sid " + strSid + " , strReadSMsgId " + strReadSMsgId);
            existingNotificationList = fetchNotificationList();
            if (existingNotificationList == null || existingNotificationList.length() <= 0) {
                WSLog.writeErrLog(TAG, "[clearNotifications] THERE IS NO DATA TO CLEAR == ");
                clearAllNotificationMessages();
                return;
            }
            // A non-numeric read id throws here, before the stored list changes.
            long lIndNotfReadMsgId = Long.parseLong(strReadSMsgId);
            JSONArray tempNotificationList = new JSONArray();
            String sid;
            long lSMsgId;
            JSONObject jsonObject;
            WSLog.writeInfoLog(TAG, "[clearNotifications] existingNotificationList length " + existingNotificationList.length());
            for (int iCntr = 0; iCntr < existingNotificationList.length(); iCntr++) {
                 jsonObject = existingNotificationList.getJSONObject(iCntr);
                 sid = "0";
                 lSMsgId = 0;
                 if (jsonObject.has("sid")) {
                     sid = jsonObject.getString("sid");
                 }
                 if (jsonObject.has("smsgid")) {
                     // An entry without smsgid counts as 0, so it is dropped when its sid
                     // matches. A stored smsgid that is not numeric throws and aborts the
                     // whole clear.
                     lSMsgId = Long.parseLong(jsonObject.getString("smsgid"));
                 }
                 // Both paths keep entries of other sids and entries newer than the read id.
                 // Example with read id 100 and entries (S1,90), (S1,120), (S2,80): a clear for
                 // S1 keeps (S1,120) and (S2,80).
                 if ((isGCMRequest && (!sid.equalsIgnoreCase(strSid) || lSMsgId  > lIndNotfReadMsgId)) || (!isGCMRequest && (!sid.equalsIgnoreCase(strSid) || lSMsgId  > lIndNotfReadMsgId))){
                      tempNotificationList.put(jsonObject);
                 }
            }
            WSLog.writeInfoLog(TAG, "[clearNotifications] tempNotificationList length " + tempNotificationList.length());
            updateNotificationList(tempNotificationList);
            // Nothing left clears the bar, otherwise the remaining notifications are shown again
            if (tempNotificationList.length() <= 0) {
                clearAllNotificationMessages();
            } else {
                displayNotificationOnPendingStream();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearNotifications] 1 Exception : " + e);
        }
    }

    /**
     * Linear scan of the pending list for an smsgid equal to strSMsgId, ignoring case; entries
     * without smsgid are skipped. A null argument throws at the first entry that has smsgid, and
     * the method then returns false.
     */
    public boolean isMessageExist(String strSMsgId){
        try {
            JSONArray existingNotificationList = fetchNotificationList();
            for (int iCntr = 0; iCntr < existingNotificationList.length(); iCntr++) {
                JSONObject jsonObject = existingNotificationList.getJSONObject(iCntr);
                if (jsonObject.has("smsgid") && strSMsgId.equalsIgnoreCase(jsonObject.getString("smsgid"))) {
                    return true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isMessageExist] Exception : " + e);
        }
        return false;
    }
    /**
     * True when the stored call uid list holds strUId, compared ignoring case. A null list from
     * the reader throws and gives false.
     */
    public boolean isGCMCallExist(String strUId){
        try {
            JSONArray existingNotificationList = fetchGCMCallNotificationList();
            for (int iCntr = 0; iCntr < existingNotificationList.length(); iCntr++) {
                if (existingNotificationList.getString(iCntr).equalsIgnoreCase(strUId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isMessageExist] 1 Exception : " + e);
        }
        return false;
    }
    /**
     * Appends without a membership test, so the same uid is stored twice unless the caller checks
     * isGCMCallExist first.
     */
    public void putGCMCall(String strUId){
        try{
            JSONArray existingNotificationList = fetchGCMCallNotificationList();
            existingNotificationList.put(strUId);
            updateGCMCallNotificationList(existingNotificationList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[putGCMCall] Exception : "+e);
        }
    }
    /**
     * Resets the call uid list to an empty array.
     */
    public void clearGCMCallList(){
        try{
            updateGCMCallNotificationList(new JSONArray());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[clearGCMCallList] Exception : "+e);
        }
    }
    /**
     * Chooses the screen opened by tapping the notification. Several conversations open
     * HomeActivity with only the SMS group extras. One conversation from push opens HomeActivity
     * with the raw JSON message and origin gcm. One conversation from the stream opens a screen by
     * type: 1005 comments, 523 home, 42 fax details, anything else StreamsActivity.
     * Single-conversation intents also carry tname, sid and direct.
     */
    private Intent getIntent(JSONObject jsonObject, int iSenderCount, boolean isGCMRequest, ContentValues cValues){
        Intent intent = null;
        try{
            Context context = getContext();

            Bundle bundle = new Bundle();
            // A missing msgtype makes getAsInteger return null and the unboxing throw, so the
            // method returns null.
            boolean isLiveStream = (cValues.getAsInteger("msgtype") == 1005);
            boolean isMissedCall = (cValues.getAsInteger("msgtype") == 523);
            boolean isFaxDeliverySuccess = (cValues.getAsInteger("msgtype") == 42);
            if(iSenderCount > 1){
                intent = new Intent(context, HomeActivity.class);
                // The application flag is set for the several-conversation and push cases; the
                // stream branch leaves it as it is.
                StreamsApplication.getInstance().isNeedDelayToShowLockForPushEvent = true;
            }else{
                if(isGCMRequest){
                    StreamsApplication.getInstance().isNeedDelayToShowLockForPushEvent = true;
                    intent = new Intent(context, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    bundle.putString("origin", "gcm");
                    bundle.putString("MESSAGE", cValues.getAsString("jsonmessage"));
                    WSLog.writeInfoLog(TAG, "getIntent process SMS ::::::::::::::::: "+ cValues.getAsString("sid")+" : tname : "+cValues.getAsString("tname"));
                    // For SMS types 50, 51 and 52 whose sid is not a streams user, the phone
                    // number is added to the extras.
                    if(cValues.containsKey("msgtype") && (cValues.getAsInteger("msgtype") == 50 || cValues.getAsInteger("msgtype") == 52
                    || cValues.getAsInteger("msgtype") == 51)  && (!StreamHandler.getInstance().isStreamsUser(cValues.getAsString("sid")))) {
                        WSLog.writeInfoLog(TAG, "getIntent process GCM SMS 1111::::::::::::::::: "+ cValues.getAsString("phnumber"));
                        bundle.putString("phnumber", cValues.getAsString("phnumber"));
                    }
                }else{
                    if(isLiveStream) {
                        intent = new Intent(context, CommentsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    }else if(isMissedCall){
                        intent = new Intent(context, HomeActivity.class);
                    }else if(isFaxDeliverySuccess) {
                        // Read straight from cValues, which showNotifications does not fill with
                        // these keys; a missing key puts null into the bundle.
                        bundle.putString("group_code", cValues.getAsString("group_code"));
                        bundle.putString("groupname", cValues.getAsString("groupname"));
                        intent = new Intent(context, RecentGroupFaxDetailsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    } else{
                        intent = new Intent(context, StreamsActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP );
                        if(cValues.containsKey("msgtype") && (cValues.getAsInteger("msgtype") == 50 || cValues.getAsInteger("msgtype") == 52
                        || cValues.getAsInteger("msgtype") == 51)  && (!StreamHandler.getInstance().isStreamsUser(cValues.getAsString("sid")))) {
                            WSLog.writeInfoLog(TAG, "getIntent process SMS 1111::::::::::::::::: "+ cValues.getAsString("phnumber"));
                            bundle.putString("phnumber", cValues.getAsString("phnumber"));
                        }
                    }
                    bundle.putString("origin", "stream");
                }
                // tname and sid are added either way; only the direct flag differs.
                if(jsonObject.getBoolean("direct")) {
                    bundle.putString("tname", jsonObject.getString("tname"));
                    bundle.putString("sid", jsonObject.getString("sid"));
                    bundle.putBoolean("direct", true);
                }else{
                    bundle.putString("tname", jsonObject.getString("tname"));
                    bundle.putString("sid", jsonObject.getString("sid"));
                    bundle.putBoolean("direct", false);
                }
                // For live streams the livestreamid goes under commentvia for CommentsActivity.
                if(isLiveStream){
                    WSLog.writeInfoLog(TAG, "This is live streams ----------------- " + cValues.getAsString("livestreamid"));
                    bundle.putString("commentvia", cValues.getAsString("livestreamid"));
                }
            }
            // Runs for every branch using the raw body stored under message. If this or a later
            // step throws, the intent made so far is returned without the remaining flags and
            // extras; a failure before any intent exists returns null.
            SMSGroupHandler.getInstance().prepareBundleForSMSGroupIntent(bundle, jsonObject.getString("message"));
            // Added to every intent, on top of any flags set in the branches above.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(bundle);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getIntent] Exception : " + e);
        }

        return intent;
    }

    /**
     * Looks up a cached image for strMatch, a user id for direct chats and a sid otherwise, and
     * falls back to one of the loader's defaults: the SMS group image, the group image or the user
     * image.
     */
    private Bitmap getNotificationBitmap(String strMatch, boolean isGroup, boolean groupAvatar){
            Bitmap bitmap = null;
            try {
                if(imageLoader == null){
                    imageLoader = new ImageLoader(getContext());
                }
                bitmap = imageLoader.getImageBitmap(strMatch);
                if (bitmap == null) {
                    if (isGroup) {
                        if (groupAvatar){
                            bitmap = imageLoader.defaultSMSGroupBitmapImage;
                        }else{
                            bitmap = imageLoader.defaultGroupBitmapImage;
                        }
                    } else {
                        bitmap = imageLoader.defaultUserBitmapImage;
                    }
                }
            }catch (Exception e){
                WSLog.writeErrLog(TAG, "[getNotificationBitmap] Exception : "+e);
            }
        return bitmap;
    }

    /**
     * Builds the inbox lines and the summary data. The title is the product name unless exactly
     * one conversation is pending; then it is the sender's name for a direct chat or the
     * conversation name, with any SMS group title in brackets, and the first entry's routing
     * fields are copied.
     */
    private JSONObject prepareNotifyMessage(NotificationCompat.InboxStyle inboxStyle, JSONArray notificationList, int iSenderCount){
        JSONObject cntnotObj = new JSONObject();
        try {
            String strWndwTitle = WorldsmartConstants.PRODUCT_NAME;
            if (iSenderCount == 1) {
                // With one sid but several entries, index 0 is the oldest of them.
                JSONObject jsonObject = notificationList.getJSONObject(0);
                if (jsonObject.getBoolean("direct")) {
                    strWndwTitle = ContactsHandler.getInstance().getDisplayNameForNotification(jsonObject.getString("fromuser"));
                } else {
                    strWndwTitle = jsonObject.getString("tname");
                }
                String strMessage = null;
                if (jsonObject.has("message")) {
                    strMessage = jsonObject.getString("message");
                }
                if (strMessage != null && SMSGroupHandler.getInstance().isSMSGroup(strMessage)) {
                    JSONObject groupSMSDataObj = new JSONObject(strMessage);
                    if (groupSMSDataObj.has("group_title") && !groupSMSDataObj.getString("group_title").isEmpty()) {
                         strWndwTitle = strWndwTitle + " [" + groupSMSDataObj.getString("group_title") + "]";
                    }
                }
                cntnotObj.put("origin", jsonObject.getString("origin"));
                cntnotObj.put("msgtype", jsonObject.getInt("msgtype"));
                cntnotObj.put("sid", jsonObject.getString("sid"));
                cntnotObj.put("tname", jsonObject.getString("tname"));
                cntnotObj.put("direct", jsonObject.getBoolean("direct"));
                cntnotObj.put("fromuser", jsonObject.getString("fromuser"));
                if (jsonObject.has("sfid")) {
                    cntnotObj.put("sfid", jsonObject.getString("sfid"));
                }else{
                    cntnotObj.put("sfid", "4");
                }
                if (jsonObject.has("phnumber")) {
                    cntnotObj.put("phnumber", jsonObject.getString("phnumber"));
                }
                // A missing noti_time throws here and the object is returned without WINDOW_TITLE
                // and MSG_COUNT.
                cntnotObj.put("noti_time", jsonObject.getString("noti_time"));
            }
            // Only the latest entries are added as inbox lines
            int iMaxCount = 7;
            for (int index = 0; index < notificationList.length(); index++) {
                // Example: with 10 entries and a limit of 7, indexes 3 to 9 are added; with 5
                // entries all are added.
                if (notificationList.length() <= iMaxCount || index >= notificationList.length() - iMaxCount) {
                    JSONObject jsonObject = notificationList.getJSONObject(index);
                    // Each added entry overwrites noti_time, so the summary ends with the newest
                    // entry's time.
                    cntnotObj.put("noti_time", jsonObject.getString("noti_time"));
                    String notificationMessage = ContactsHandler.getInstance().getDisplayNameForNotification(jsonObject.getString("fromuser"));
                    String strRole = "";
                    if(jsonObject.has("role")){
                        strRole = jsonObject.getString("role");
                    }
                    if(strRole.trim().equals("2")){
                        notificationMessage +="(Contributor)";
                    }
                    // One conversation: team types show the bare text, others "name: text".
                    // Several conversations: team types show "conversation: text", others "name @
                    // conversation: text" with any SMS group title.
                    if (!jsonObject.getBoolean("direct")) {
                        boolean isTeam = isTeamPropertyMsg(jsonObject.getInt("msgtype"));
                        if (iSenderCount == 1) {
                            if (isTeam) {
                                inboxStyle.addLine(jsonObject.getString("msg"));
                            } else {
                                inboxStyle.addLine(notificationMessage + ": " + jsonObject.getString("msg"));
                            }
                        } else {
                            if (isTeam) {
                                inboxStyle.addLine(jsonObject.getString("tname") + ": " + jsonObject.getString("msg"));
                            } else {
                                String strMessage = null;
                                if (jsonObject.has("message")) {
                                    strMessage = jsonObject.getString("message");
                                }
                                String tname = jsonObject.getString("tname");
                                if (strMessage != null && SMSGroupHandler.getInstance().isSMSGroup(strMessage)) {
                                    JSONObject groupSMSDataObj = new JSONObject(strMessage);
                                    if (groupSMSDataObj.has("group_title") && !groupSMSDataObj.getString("group_title").isEmpty()) {
                                        tname = tname + " [" + groupSMSDataObj.getString("group_title") + "]";
                                    }
                                }
                                inboxStyle.addLine(notificationMessage + " @ " + tname + ": " + jsonObject.getString("msg"));
                            }
                        }

                    } else {
                        // Direct chats show the bare text for one conversation and "name: text"
                        // when several are pending.
                        if (iSenderCount == 1) {
                            inboxStyle.addLine(jsonObject.getString("msg"));
                        } else {
                            inboxStyle.addLine(notificationMessage + ": " + jsonObject.getString("msg"));
                        }
                    }
                }
            }
            // MSG_COUNT is the whole list length, so it can exceed the seven lines shown.
            cntnotObj.put("WINDOW_TITLE", strWndwTitle);
            cntnotObj.put("MSG_COUNT", notificationList.length());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[prepareNotifyMessage] Exception "+ e);
        }
        return cntnotObj;
    }
    /**
     * Posts the message summary under id 13. DND or a mute value of 1 drops it before anything is
     * shown. A native call, sfid -1 or the caller's flag makes it silent, which picks the
     * low-importance silent channel and minimum priority. Both channels are created without sound,
     * so any tone is played separately through a Ringtone.
     */
    private void displayNotification( JSONObject cntnotObj, NotificationCompat.InboxStyle inboxStyle, Intent intent, int iSenderCount, boolean bNoSound) {
        try {
            if (UCCHelper.getInstance().isDNDEnabled()) {
                WSLog.writeErrLog(TAG, "DND enabled, So we are not processing any notifications");
                return;
            }

            if(cntnotObj.has("mute")){
                String strMuteStatus = cntnotObj.getString("mute");
                // A non-numeric mute value throws and nothing is shown.
                if(!strMuteStatus.isEmpty() &&  (Integer.parseInt(cntnotObj.getString("mute")) == 1)){
                    WSLog.writeErrLog(TAG, "[displayNotification] No notification for Mute");
                    return;
                }
            }
            if(NativeCallHandler.getInstance().isOnNativeCall()){
                bNoSound = true;
            }
            Context context = getContext();

            String strNotifyMessage = "";
            int notifyHeight = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
            int notifyWidth = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);

            Bitmap largeIcon = null;
            // Several conversations use the app icon scaled to the system's large icon size; one
            // conversation uses the sender or group avatar.
            if (iSenderCount > 1) {
                Bitmap rawBitmap = BitmapFactory.decodeResource(context.getResources(), ThemeHelper.getInstance().getNotificationIconBig(context));
                largeIcon = Bitmap.createScaledBitmap(rawBitmap, notifyWidth, notifyHeight, true);
                // Example: MSG_COUNT 5 and 2 senders give "5 messages from 2 Conversations".
                strNotifyMessage = cntnotObj.getString("MSG_COUNT") + " messages from " + iSenderCount + " Conversations";
            }else {
                if(cntnotObj.getBoolean("direct")){
                    largeIcon = getNotificationBitmap(cntnotObj.getString("fromuser"), false, false);
                }else{
                    // The SMS group default avatar is used only when the intent carries
                    // is_groupsms as true.
                    largeIcon = getNotificationBitmap(cntnotObj.getString("sid"), true, ((intent.hasExtra("is_groupsms") && intent.getBooleanExtra("is_groupsms", false))));
                }
                strNotifyMessage = cntnotObj.getString("MESSAGE");
            }
            // MSG_COUNT was stored as an int; getString returns its text, which is parsed back
            // here.
            int iMessageCount =  Integer.parseInt(cntnotObj.getString("MSG_COUNT"));
            inboxStyle.setSummaryText( iMessageCount + " messages from " + iSenderCount + " Conversations");
            intent.setAction("1");
            // The request code comes from the current time, so each posting gets its own
            // PendingIntent instead of reusing one with older extras.
            PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, APPMediator.getInstance().getPendingIntentFlag());
            // Broadcast sent when the user dismisses the notification
            Intent deleteIntent = new Intent(context, NotificationDeleteReceiver.class);
            PendingIntent pdgIntent = PendingIntent.getBroadcast(context, 0, deleteIntent, APPMediator.getInstance().getPendingIntentFlag());
            long time =  System.currentTimeMillis();
            // noti_time was copied as a string; getLong converts numeric text to a long.
            if(cntnotObj.has("noti_time")){
                time = cntnotObj.getLong("noti_time");
            }
            Uri alarmSound = null;
            String strSoundId = null;
            if(cntnotObj.has("sfid")){
                strSoundId = cntnotObj.getString("sfid");
            }
            // A blank or absent sfid uses sound 4. Otherwise the number picks the sound and -1
            // also forces silence. A non-numeric sfid throws and nothing is shown.
            if(strSoundId != null && !strSoundId.trim().isEmpty()){
                alarmSound = getNotificationSound(cntnotObj.getInt("sfid"));
                if(cntnotObj.getInt("sfid") == -1){
                    bNoSound = true;
                }
            }else{
                alarmSound = getNotificationSound(4);
            }

            // Cached in the field so setNotificationChannel can use it in the next step.
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            String CHANNEL_ID = "13032024";
            if(bNoSound){
                CHANNEL_ID = "silent_notification_012025";
            }
            // On Android 8 and later the channel must exist before notify; setNotificationChannel
            // creates it only once.
            setNotificationChannel(context, CHANNEL_ID);
            WSLog.writeInfoLog(TAG, "[displayNotification] notification sound ::: "+alarmSound+", strSound : "+strSoundId+", bNoSound : "+bNoSound+", largeIcon : "+largeIcon);
            // The launcher badge shows the full pending count, not the number of conversations.
            ShortcutBadger.applyCount(context, iMessageCount);
            summaryNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(cntnotObj.getString("WINDOW_TITLE")) // window title
                    .setContentIntent(contentIntent).setAutoCancel(true).setSmallIcon(ThemeHelper.getInstance().getNotificationIcon(context)).setTicker("Message from " + cntnotObj.getString("WINDOW_TITLE"))// notification text
                    .setContentText(strNotifyMessage).setLargeIcon(largeIcon).setStyle(inboxStyle) // set style
                    .setGroup("1").setNumber(iMessageCount)
                    .setWhen(time).setDeleteIntent(pdgIntent).build();

            // These fields matter only before Android 8; later versions take importance from the
            // channel.
            if(bNoSound){
                summaryNotification.priority = Notification.PRIORITY_MIN;
                summaryNotification.sound = null;
            }else{
                summaryNotification.priority = Notification.PRIORITY_HIGH;
                summaryNotification.sound = null;
            }
            summaryNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            summaryNotification.ledARGB = Color.GREEN;
            summaryNotification.ledOnMS = 300; // Set led blink
            summaryNotification.ledOffMS = 1000; // Set led blink
            int notificationID = 13;
            // Reusing id 13 replaces the earlier summary instead of adding another notification.
            notificationManager.notify(notificationID, summaryNotification);
            Boolean isNotfEnabled = notificationManager.areNotificationsEnabled();
            // The tone plays only when the notification is not silent, notifications are enabled
            // and the app reports them as not silenced.
            boolean isStreamsSilenced = isNotfEnabled && UtilStreamHandler.getInstance().isNotificationSilenced(context);
            if (!bNoSound && isNotfEnabled && !isStreamsSilenced){
                Ringtone ringtone = RingtoneManager.getRingtone(context, alarmSound);
                ringtone.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                // setLooping exists from Android 9 on, so older versions skip it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    ringtone.setLooping(false);
                }
                ringtone.play();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in displayNotification :: " + e );
        }
    }
    /**
     * Creates the channel once on Android 8 and later. An existing channel is left alone, so
     * changes to importance or sound here do not reach devices that already have it. The default
     * message channel id gets high importance, any other id low, and both have no sound.
     */
    private void setNotificationChannel( Context context, String channelId){
        try{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(notificationManager == null){
                    return;
                }
                String CHANNEL_NAME = WorldsmartConstants.PRODUCT_NAME;
                if(notificationManager.getNotificationChannel(channelId) != null){
                    WSLog.writeInfoLog(TAG,"[setNotificationChannel] == CHANNEL IS ALREADY CREATED, NO NEED TO CREATE AGAIN : ");
                    return;
                }

                int importance = NotificationManager.IMPORTANCE_LOW;
                if(channelId.equals("13032024")){
                    importance = NotificationManager.IMPORTANCE_HIGH;
                }
                NotificationChannel channel = new NotificationChannel(channelId, CHANNEL_NAME, importance);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);

            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getNotificationSound] Exception :: " + e);
        }
    }
    /**
     * Maps 0 to the system default notification sound and 1 to 4 to raw resources bundled with the
     * app. Any other number, including -1, returns null.
     */
    private Uri getNotificationSound(int sound){
        Uri alarmUri = null;
        try {
            if (sound == 0) {
                alarmUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                final StreamsApplication Mcontext = StreamsApplication.getInstance();
                if (sound == 1) {
                    alarmUri = Uri.parse("android.resource://" + Mcontext.getPackageName() + "/" + R.raw.buzzz);
                    WSLog.writeInfoLog(TAG, "getNotificationSound buzzz");
                } else if (sound == 2) {
                    alarmUri = Uri.parse("android.resource://" + Mcontext.getPackageName() + "/" + R.raw.chimedwn);
                    WSLog.writeInfoLog(TAG, "getNotificationSound chimedwn");
                } else if (sound == 3) {
                    alarmUri = Uri.parse("android.resource://" + Mcontext.getPackageName() + "/" + R.raw.door);
                    WSLog.writeInfoLog(TAG, "getNotificationSound door");
                } else if (sound == 4) {
                    alarmUri = Uri.parse("android.resource://" + Mcontext.getPackageName() + "/" + R.raw.knock);
                    WSLog.writeInfoLog(TAG, "getNotificationSound knock");
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getNotificationSound] Exception :: " + e);
        }
        return alarmUri;
    }
    /**
     * Cancels the message notification with id 13 and, on Android 8 and later, deletes the channel
     * with id "13". It prefers the application object as context and drops the cached manager
     * afterwards, so the next display fetches it again.
     */
    public void clearNotificationFromNotificationBar(){
        try {
            Context context = StreamsApplication.getInstance();
            if(context == null){
                context = getContext();
            }
            if(notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationManager.deleteNotificationChannel("13");
                }
                notificationManager.cancel(13);
                notificationManager = null;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[clearNotificationFromNotificationBar] Exception in  :: " + e);
        }

    }
    /**
     * Cancels only when a notification with id 13 is on screen; the stored list is left unchanged,
     * so callers empty it themselves.
     */
    public void clearAllNotificationMessages() {
        try{
            boolean isNotfExist = PushNotifications.getInstance().isNotificationExits(getContext());
            WSLog.writeErrLog(TAG, "[clearAllNotificationMessages] notificationExits :: "+isNotfExist);
            if(isNotfExist){
                clearNotificationFromNotificationBar();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[clearAllNotificationMessages] Exception :: "+e);
        }
    }

    /**
     * Removes pending entries of conversations that now have no unread messages. The unread count
     * for each sid comes from RecentChatHandler. SMS group entries count as incoming only when
     * their direction is 2; other entries count as incoming. An incoming entry with zero unread
     * clears every entry of its sid through clearNotifications, which also redisplays or cancels.
     */
    public void clearUnwantedGCMMessages() {
        try {
            JSONArray existingNotificationList = fetchNotificationList();
            if (existingNotificationList.length() == 0) {
                clearAllNotificationMessages();
                return;
            }

            // The loop walks the array read at the start, while clearNotifications rewrites the
            // stored list on each match.
            for (int index = 0; index < existingNotificationList.length(); index++) {
                JSONObject jsonObject = existingNotificationList.getJSONObject(index);
                if (!jsonObject.has("sid")) {
                    continue;
                }
                String strAnyId = jsonObject.getString("sid");
                int iUnCnt = RecentChatHandler.getInstance().getUnReadMessagesCount(strAnyId);
                String strMessage = null;
                boolean isIncomingMessage = true;
                if(jsonObject.has("message")){
                    strMessage = jsonObject.getString("message");
                }
                if(strMessage != null && SMSGroupHandler.getInstance().isSMSGroup(strMessage)){
                    JSONObject groupSMSDataObj = new JSONObject(strMessage);
                    if(groupSMSDataObj.has("direction") && groupSMSDataObj.getInt("direction") == 2){
                        isIncomingMessage = true;
                    }else{
                        isIncomingMessage = false;
                    }
                }
                if (iUnCnt == 0 && isIncomingMessage) {
                    WSLog.writeErrLog(TAG, "[clearUnwantedGCMMessages] Some thing Wrong NO Unread count for SID/CHATID " + strAnyId);
                    clearNotifications(strAnyId);
                }
            }
            // Read again after the removals; an empty result cancels the notification.
            JSONArray updatedNotificationList = fetchNotificationList();
            if (updatedNotificationList.length() == 0) {
                clearAllNotificationMessages();
            }
            updateNotificationList(updatedNotificationList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in clearUnwantedGCMMessages :: " + e );
        }
    }
    /**
     * Replaces the display text of the entry matching both sid and smsgid. Nothing is saved when
     * no entry matches. After saving it redisplays through prepareToDisplayNotification, but only
     * when a push context is recorded.
     */
    public void updateMessageInNotifications(String strSID, String strSMSgId, String newMsg){
        try {
            boolean isFoundInNotification = false;
            JSONArray existingNotificationList = fetchNotificationList();
            // An empty list cancels the notification before the null checks run.
            if (existingNotificationList.length() == 0) {
                clearAllNotificationMessages();
                return;
            }
            if(strSID == null || strSMSgId == null){
                return;
            }
            for (int index = 0; index < existingNotificationList.length(); index++) {
                JSONObject jsonObject = existingNotificationList.getJSONObject(index);
                if (!jsonObject.has("sid")) {
                    continue;
                }
                String strAnyId = jsonObject.getString("sid");

                // An entry with sid but no smsgid throws here and stops the update.
                if(strAnyId.equalsIgnoreCase(strSID) && jsonObject.getString("smsgid").equalsIgnoreCase(strSMSgId)){
                    isFoundInNotification = true;
                    jsonObject.put("msg", newMsg);
                }
            }
            if(isFoundInNotification == false ){
               return;
            }
            updateNotificationList(existingNotificationList);
            if (APPMediator.getInstance().getGcmContex() != null){
                getInstance().prepareToDisplayNotification(APPMediator.getInstance().getGcmContex());
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in clearUnwantedGCMMessages :: " + e);
        }
    }
    /**
     * Posts the full-screen incoming call notification under id 1001 on its own high-importance
     * channel. For VoIP the call is looked up in SoftPhoneHandler, marked active and opened in
     * SoftPhoneCallActivity; otherwise the room comes from ConnectMeHandler and opens
     * ConnectMeActivity. The custom view carries the answer and decline intents from
     * SoftPhoneHandler.
     */
    public void displayCallNotificationForQ( final String strCallUId, final boolean isVoip){
        try {
            WSLog.writeInfoLog(TAG, "[displayCallNotificationForQ] Call uid = " + strCallUId);
            final Context context = getContext();
            Intent intent;
            PendingIntent contentIntent;
            Object objCallObj;
            String strCallerName = WorldsmartConstants.PRODUCT_NAME;
            String strProfilePic = "";
            String strCallType = "Incoming Call";
            Bitmap icon = SoftPhoneHandler.getInstance().getDefaultImage(context);
            if(isVoip) {
                // The active uid is set before the call object is looked up, so it stays set even
                // when no call object is found below.
                SoftPhoneHandler.getInstance().setActiveCallUID(strCallUId);

                objCallObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(strCallUId);
                intent = new Intent(getContext(), SoftPhoneCallActivity.class);
                intent.putExtra("CALL_UID", strCallUId);
            }else{
                objCallObj  =ConnectMeHandler.getInstance().getRoomObj(strCallUId);
                intent = new Intent(getContext(), ConnectMeActivity.class);
                intent.putExtra("uid", strCallUId);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // With no call or room object nothing is posted.
            if(objCallObj == null){
                WSLog.writeErrLog(TAG, "call object is not found -- uid :: "+strCallUId);
                return;
            }
            contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, APPMediator.getInstance().getPendingIntentFlag());
            if(isVoip) {
                SoftPhone softPhone = (SoftPhone) objCallObj;
                strCallerName = softPhone.getDisplayName();

                // Conference calls keep the default image; other calls look up a picture by the
                // incoming or dialed number.
                if (softPhone.isConferenceCall()) {
                    icon = SoftPhoneHandler.getInstance().getDefaultImage(context);
                } else {
                    strProfilePic = softPhone.isIncomingCall() ? softPhone.getIncomingNumber() : softPhone.getDialedNumber();
                    icon = SoftPhoneHandler.getInstance().getCallerCalleeProfilePic(context, strProfilePic);
                }
                // Prefixes are added only when not already in the name, so a redisplay does not
                // double them; a call flagged both ways reads "[V] SPAM name".
                if (softPhone.isSPAMCALL() && !strCallerName.contains("SPAM ")) { strCallerName = "SPAM " + strCallerName; }
                if (softPhone.isVerifiedCall() && !strCallerName.contains("[V] ")) { strCallerName = "[V] " + strCallerName; }
            }else{
                strCallType = "Connect Call";
                ConnectMeRoom connectMeRoom= (ConnectMeRoom) objCallObj;
                String strCaller = connectMeRoom.getCaller();
                strCallerName = SoftPhoneHandler.getInstance().getDisplayName(strCaller);
                // For connect calls the picture is looked up by the caller's display name.
                icon = SoftPhoneHandler.getInstance().getCallerCalleeProfilePic(context, strCallerName);
            }

            String CHANNEL_ID = "incoming_call_channel_id";
            notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String CHANNEL_NAME = WorldsmartConstants.PRODUCT_NAME;
                String CHANNEL_DESCRIPTION = strCallerName;
                int importance = NotificationManager.IMPORTANCE_HIGH;
                // Created on every call, unlike the message channels;
                // clearIncomingCallNotification deletes it again.
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                channel.setDescription(CHANNEL_DESCRIPTION);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setShowBadge(false);
                channel.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.custom_notification_buttons);
            remoteViews.setTextViewText(R.id.tv_Caller_name, strCallerName);
            remoteViews.setImageViewBitmap(R.id.iv_buddy_profile, icon);
            remoteViews.setTextViewText(R.id.tv_call_type, strCallType);
            PendingIntent declineIntent = SoftPhoneHandler.getInstance().getDeclineIntent(context, strCallUId, isVoip);
            remoteViews.setOnClickPendingIntent(R.id.decline, declineIntent);
            PendingIntent answerIntent = SoftPhoneHandler.getInstance().getAnswerIntent(context, strCallUId, isVoip);
            remoteViews.setOnClickPendingIntent(R.id.answer, answerIntent);

            // Ongoing, with a full-screen intent that reuses the content intent, and the custom
            // view inside the decorated style.
            summaryNotification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle(strCallerName)                                     // window title
                    .setContentIntent(contentIntent)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.ab_call)
                    .setContentText(strCallType)// notification text
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setFullScreenIntent(contentIntent, true)
                    .setOngoing(true)
                    .setCustomContentView(remoteViews)
                    .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                    .build();

            summaryNotification.priority = Notification.PRIORITY_HIGH;
            summaryNotification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
            summaryNotification.ledARGB = Color.GREEN;
            summaryNotification.ledOnMS = 300; // Set led blink
            summaryNotification.ledOffMS = 1000; // Set led blink
            // Id 1001 differs from the message summary's 13, so a call notification and message
            // notifications can be on screen at once.
            notificationManager.notify(1001, summaryNotification);

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in displayCallNotificationForQ :: " + e );
        }
    }

    public void clearIncomingCallNotification() {
        try {
            // Acts only on Android 10 and later; below that the call notification is left in
            // place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //1001 is Incoming Notification ID
                NotificationManager mNotificationManager = (NotificationManager) StreamsApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(1001);
                    mNotificationManager.deleteNotificationChannel("incoming_call_channel_id");
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearIncomingCallNotification] Exception : " + e);
        }
    }
    /**
     * True for fax type 42, types 102 to 117 and types 160 and 161: the events types from
     * getNotificationMessage plus 42. Lines for these types show no sender name.
     */
    private boolean isTeamPropertyMsg(int types){
        switch (types) {
            case 42:
            case 160:
            case 161:
            case 102:
            case 103:
            case 104:
            case 105:
            case 106:
            case 107:
            case 108:
            case 109:
            case 110:
            case 111:
            case 112:
            case 113:
            case 114:
            case 115:
            case 116:
            case 117:
                return true;
        }
      return false;
    }
}
