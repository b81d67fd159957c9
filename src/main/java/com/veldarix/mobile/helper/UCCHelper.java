package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.smartbox.SBDBHandler;
import com.veldarix.mobile.helper.smartbox.SBDBOperations;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.helper.ulm.ULMHelper;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.queryconf.StreamsQuery;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.socket.SoftPhoneSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.GroupEditHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.settings.DisplaySettingsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Reached through getInstance; the three sign-out flags and the tone player are instance fields,
 * so calling destroy() and then getInstance() yields an object with every flag false and no
 * player.
 */
public class UCCHelper {

    String TAG = UCCHelper.class.getCanonicalName();

    /**
     * Null until the first getInstance call and again after destroy(); every caller that goes
     * through getInstance shares this one object.
     */
    static UCCHelper uccHelperObj;
    /**
     * Set to true by onSoftPhoneUnRegister and by a forced sign-out, reset to false at the start
     * of every signOut, and reported in startSignoutThread's log lines.
     */
    private boolean bSoftPhoneShutDownStatus = false;
    /**
     * Decides in startSignoutThread whether the session-expired force-logout preference is
     * cleared: it stays false unless the sign-out is forced or the web socket was connected when
     * signOut ran.
     */
    private boolean bIMShutDownStatus = false;
    /**
     * True from the moment signOut starts until destroyAllAppObjects resets it; isShutdownSet
     * exposes it so other code can tell that a sign-out is under way.
     */
    private boolean isShutDownSet = false;

    /**
     * Holds the send-tone player only while a tone is playing; startTone creates it and stopTone
     * stops, releases and nulls it, both while holding this object's monitor.
     */
    private MediaPlayer mediaPlayer=null;


    /**
     * Creates the instance lazily on the first call and keeps handing back the same object until
     * destroy() clears the static field.
     */
    public static UCCHelper getInstance() {
        if (uccHelperObj == null) {
            uccHelperObj = new UCCHelper();
        }
        return uccHelperObj;
    }

    /**
     * Only drops the static reference; code still holding the old object keeps using it, while the
     * next getInstance builds a fresh one.
     */
    public void destroy() {

        uccHelperObj = null;
    }

    /**
     * Returns true between signOut and destroyAllAppObjects, and false before any sign-out and
     * after teardown.
     */
    public boolean isShutdownSet() {
        return isShutDownSet;
    }

    /**
     * Opens DisplaySettingsActivity from the main activity context with the extra MADM set to
     * MADM_SETTINGS; any failure, such as a missing context, is only logged.
     */
    public void     showMADMPage() {
        try{
            WSLog.writeInfoLog(TAG,"MADM Devices Limit Exceeded So dont perform any operations------------->");
            Intent in = new Intent(APPMediator.getInstance().getMainActivityContext(), DisplaySettingsActivity.class);
            in.putExtra("MADM","MADM_SETTINGS");
            APPMediator.getInstance().getMainActivityContext().startActivity(in);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in showMADMPage :: " + e);
        }
    }

    /**
     * Stores the general settings from the all-in-one reply, then hands the same parser to the
     * SIP, open SIP, codec, softphone and SMS processors, then stores message and SMS flags and
     * finally the call-forward plans. Everything runs in one try block, so a NumberFormatException
     * or null at any step skips every later step, including the plans.
     */
    public void processSettings(XMLParser parser) {
        try {

            WSLog.writeInfoLog(TAG, "in processSettings ---------------------------");
            parser.dump();

            // Most general settings are stored under a key equal to their XML path plus field
            // name, which is the key isInitialLoadingDone and the other readers use; a few
            // (SHOW_FNAME_LNAME_USERID, archiveid, siteid and the feature flags) use short keys,
            // so a reader has to use whichever form is written here.
            WSSharePreferences.getInstance().setIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.ONLINE_USERS",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "ONLINE_USERS"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.PRODUCTNAME",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "PRODUCTNAME"));
            WSSharePreferences.getInstance().setIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "SHOW_EXTENSION"));
            WSSharePreferences.getInstance().setIntParam("SHOW_FNAME_LNAME_USERID",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "SHOW_FNAME_LNAME_USERID"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.imserverips",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "imserverips"));
            WSSharePreferences.getInstance().setIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.imserverport",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "imserverport"));

            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.sipproxyip",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "sipproxyip"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.sipproxyip",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "sipproxyip"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "nodeproxyip"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.trunserverurls",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "trunserverurls"));
            // The DND status is not taken from the reply; it is reset to 0 on every settings load.
            WSSharePreferences.getInstance().setIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.dndstatus", 0);
            WSSharePreferences.getInstance().setIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.multiloginstatus",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "multiloginstatus"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.multilogincount",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "multilogincount"));
            WSSharePreferences.getInstance().setIntParam("archiveid",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "archiveid"));
            WSSharePreferences.getInstance().setIntParam("siteid",
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "siteid"));
            // The module flags and the group and team flags are read through getIntSBULMCMFlag
            // instead of getIntData and are stored under short keys;
            // processUser_BVB_BV_ScreenUpdate later overwrites cmenable on its own and reads it
            // back with getIntParamSBEnable.
            WSSharePreferences.getInstance().setIntParam("ulmenable",
                    parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "ulmenable"));
            WSSharePreferences.getInstance().setIntParam("sbenable",
                    parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "sbenable"));
            WSSharePreferences.getInstance().setIntParam("cmenable",
                    parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "cmenable"));
            WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.publicteamrulesurl",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings", "publicteamrulesurl"));
            WSSharePreferences.getInstance().setIntParam("isacdhuntgroupenabled",
                    parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "isacdhuntgroupenabled"));
            WSSharePreferences.getInstance().setIntParam("iscolleaguesgroupenabled",
                    parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "iscolleaguesgroupenabled"));
            WSSharePreferences.getInstance().setIntParam("iscompanyteamsenabled",
                    parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "iscompanyteamsenabled"));

            // The client IP goes under the key moble_clientip, spelled exactly as
            // processMobileClientIP and the final log line of this method use it.
            WSSharePreferences.getInstance().setStringParam("moble_clientip",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings",
                            "clientip"));

            WSSharePreferences.getInstance().setStringParam("moble_clientip",
                    parser.getData("allinonedetails.settings.mobilesettings.generalsettings.settings",
                            "clientip"));

            // The meeting-room flag comes from connectSettings, not generalsettings; a missing or
            // empty value means false, "1" means true, and non-numeric text throws and ends the
            // whole method.
            String strIsMeetingEnabledUser = parser.getData("allinonedetails.settings.mobilesettings.connectSettings",
                    "isMeetingEnabledUser");
            boolean isMeetingEnabledUser = (strIsMeetingEnabledUser != null && !strIsMeetingEnabledUser.isEmpty() &&
                    Integer.parseInt(strIsMeetingEnabledUser) == 1);
            WSSharePreferences.getInstance().setBoolParam("is_meeting_room_user", isMeetingEnabledUser);

            // The two public-team block flags are only ever set to true here; any value other than
            // 1 leaves whatever was stored before untouched.
            int pblockEnable = parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "publicteamsearchblock");
            if(pblockEnable == 1){
                WSSharePreferences.getInstance().setBoolParam("is_public_team_search_block",true);
            }

            int pBlockEnableModify = parser.getIntSBULMCMFlag("allinonedetails.settings.mobilesettings.generalsettings.settings", "publicteamcreateblock");
            if(pBlockEnableModify == 1){
                WSSharePreferences.getInstance().setBoolParam("is_public_team_create_block",true);

            }
            // Copies the rules URL from the long path key to the short key publicteamrulesurl, so
            // readers using either key see the same value.
            WSSharePreferences.getInstance().setStringParam("publicteamrulesurl",
                    WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.publicteamrulesurl"));

            WSLog.writeInfoLog(TAG, "WS_KEY_ULMENABLED :: " +
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "ulmenable") + " :: " +
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "sbenable") + " :: " +
                    parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "cmenable") + " :::   "
                    + "publicrulesURL :  " + WSSharePreferences.getInstance().getParam("publicteamrulesurl")
                    + " ACDHUNT GROUP ENBALED::: " + parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "isacdhuntgroupenabled")
                    + "  WS_KEY_COLLLEAGESDISABLE :  " + parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "iscolleaguesgroupenabled") +
                    " WS_KEY_COMPANYTEAMSDISABLE : " + parser.getIntData("allinonedetails.settings.mobilesettings.generalsettings.settings", "iscompanyteamsenabled"));
            //storing Mobile sip proxy settings
            processSIPSettings(parser);
            //storing Open SIP settings - username, password, outbound proxy 
            processOpenSIPSettings(parser);
            //storing codecs
            processCodesSettings(parser);

            //load softphone call settings
            processSoftphoneSettings("allinonedetails.settings.mobilesettings.softphonesettings.settings", parser);
            //load all sms settings
            processSMSSettings("allinonedetails.settings.mobilesettings.smssettings", parser);

            //commnets feature Enable/Disable

            int ulmUnavailableFlag = parser.getIntData("allinonedetails.settings.mobilesettings.ulmcommentsettings", "ulm_comment_feature_enable");
            // The ULM comments flag comes from the ulmcommentsettings section;
            // insertULMCommentsToDB writes the same key from its own reply.
            WSSharePreferences.getInstance().setIntParam("ulm_unavailable_commnets_display",ulmUnavailableFlag);



            WSSharePreferences.getInstance().setStringParam("addons_list",
                    parser.getData("allinonedetails.settings.mobilesettings", "addons_list"));

            // processOpenSIPSettings has already run above and may have stored an open SIP
            // company_name; this line overwrites it with the mobilesettings value even when that
            // value is empty or null.
            WSSharePreferences.getInstance().setStringParam("company_name",
                    parser.getData("allinonedetails.settings.mobilesettings", "company_name"));

            // A missing or empty phonetype gives 0; otherwise the text is parsed, and non-numeric
            // text throws and stops the remaining steps.
            String ulmCallMoniorType = parser.getData("allinonedetails.settings.mobilesettings",
                    "call_monitor_from.phonetype");
            int nULMCallTYpe = 0;
            if(ulmCallMoniorType != null && !ulmCallMoniorType.isEmpty()){
                nULMCallTYpe = Integer.parseInt(ulmCallMoniorType);
            }
            WSSharePreferences.getInstance().setIntParam("ulm_call_monitor_phone_type",
                    nULMCallTYpe);
            // The stored visibility is the inverse of the server flag: "0" stores true (DND option
            // shown) and any other number stores false; a missing value keeps the previous
            // preference.
            String strDisableDnd = parser.getData("allinonedetails.settings.mobilesettings",
                    "dnd_disabled");
            if(strDisableDnd != null && !strDisableDnd.isEmpty()){
                boolean isDnDDisable = (Integer.parseInt(strDisableDnd) == 0);
                WSSharePreferences.getInstance().setBoolParam("dnd_option_visibility",isDnDDisable);
            }

            // True only for "1"; when the field is missing or empty the earlier preference is
            // kept.
            String strAllowUserToSelectQueue = parser.getData("allinonedetails.settings.mobilesettings",
                    "allow_login_logout_perqueue");
            if(strAllowUserToSelectQueue != null && !strAllowUserToSelectQueue.isEmpty()){
                boolean isPerQueueLogin = (Integer.parseInt(strAllowUserToSelectQueue) == 1);
                WSSharePreferences.getInstance().setBoolParam("allow_login_logout_perqueue",isPerQueueLogin);
            }
            // Both delete-permission flags are stored as the raw reply strings, so null or empty
            // is passed on to the preference store as it is.
            WSSharePreferences.getInstance().setStringParam("userlevel_msg_delete_flag",
                    parser.getData("allinonedetails.settings.mobilesettings",
                            "userlevel_msg_delete_flag"));
            WSSharePreferences.getInstance().setStringParam("accountlevel_msg_delete_flag",
                    parser.getData("allinonedetails.settings.mobilesettings",
                            "accountlevel_msg_delete_flag"));

            String strUserLevelSMSFlag = parser.getData("allinonedetails.settings.mobilesettings",
                    "userlevel_sms_flag");

            String strAccountLevelSMSFlag = parser.getData("allinonedetails.settings.mobilesettings",
                    "accountlevel_sms_flag");

            // SMS needs both levels: if either flag is "0" SMS is off, otherwise on. For example
            // user "1" and account "0" store smsenabled false, userlevel true, accountlevel false.
            // If either flag is missing, smsenabled is false and the two per-level flags keep
            // their old values.
            if(strAccountLevelSMSFlag != null && strUserLevelSMSFlag != null) {

                if(strUserLevelSMSFlag.equalsIgnoreCase("0") ||
                        strAccountLevelSMSFlag.equalsIgnoreCase("0")){
                    WSSharePreferences.getInstance().setBoolParam("smsenabled", false);
                }else{
                    WSSharePreferences.getInstance().setBoolParam("smsenabled", true);
                }

                WSSharePreferences.getInstance().setBoolParam("userlevel_sms_flag",
                        (strUserLevelSMSFlag.equalsIgnoreCase("1"))?true:false);

                WSSharePreferences.getInstance().setBoolParam("accountlevel_sms_flag",
                        strAccountLevelSMSFlag.equalsIgnoreCase("1")?true:false);
            }else{
                WSSharePreferences.getInstance().setBoolParam("smsenabled", false);
            }
            // ace_status is written only when present, so an older value survives a reply that
            // omits it.
            String strAceStatus = parser.getData("allinonedetails.settings.mobilesettings","ace_status");
            if(strAceStatus != null && !strAceStatus.isEmpty()) {
                WSSharePreferences.getInstance().setIntParam("ace_status",
                        Integer.parseInt(strAceStatus));
            }


            // The count is used as the highest row index, so a count of 2 stores plans 0, 1 and 2.
            // A negative count returns here, before the stored listcount and the closing log line,
            // so plan keys from an earlier load stay in place.
            int callForwardPlanListCount = parser.getListCount("allinonedetails.settings.mobilesettings.callforwardplans.plan", "listcount");
            if (callForwardPlanListCount < 0) {
                return;
            }
            for (int i = 0; i <= callForwardPlanListCount; i++) {
                WSSharePreferences.getInstance().setIntParam("callforwardplans.plan.planid" + i,
                        parser.getIntData(i, "allinonedetails.settings.mobilesettings.callforwardplans.plan", "planid"));
                WSSharePreferences.getInstance().setStringParam("callforwardplans.plan.planname" + i,
                        parser.getData(i, "allinonedetails.settings.mobilesettings.callforwardplans.plan", "planname"));
                WSSharePreferences.getInstance().setIntParam("callforwardplans.plan.isactive" + i,
                        parser.getIntData(i, "allinonedetails.settings.mobilesettings.callforwardplans.plan", "isactive"));
            }
            // Stored after the rows so saveCallForwardPlans and getCallForwardPlanName loop over
            // exactly the indices written above.
            WSSharePreferences.getInstance().setIntParam("callforwardplans.plan.listcount", callForwardPlanListCount);

            WSLog.writeInfoLog(TAG, "General Settings Loaded :: " + WSSharePreferences.getInstance().getParam("moble_clientip"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processSettings :: " + e);
        }
    }

    /**
     * Keeps the whole "#"-separated proxy list under mobile_sip_proxy_domains and only its first
     * entry as tcp_sip_proxy_ip; for "p1#p2" the proxy IP becomes "p1". A null list is stored as
     * null under both keys.
     */
    private void processSIPSettings(XMLParser parser) {

        try {

            String strSIPDomain = parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "tcp_sip_proxy_ip");
            WSSharePreferences.getInstance().setStringParam("mobile_sip_proxy_domains", strSIPDomain);

            if(strSIPDomain != null && strSIPDomain.contains("#")){
                strSIPDomain = strSIPDomain.split("#")[0];
            }

            WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_ip", strSIPDomain);
            WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_port", parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "tcp_sip_proxy_port"));

            // sip_enable is true only when the value parses to 1; null, empty and the literal text
            // "null" give false, and other non-numeric text throws, which also skips the handler
            // teardown below.
            if (parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "sip_enable_status") != null
                    && !parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "sip_enable_status").isEmpty()
                    && !parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "sip_enable_status").equals("")
                    && !parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "sip_enable_status").equalsIgnoreCase("null")
                    && Integer.parseInt(parser.getData("allinonedetails.settings.mobilesettings.moblie_sip_settings", "sip_enable_status")) == 1) {
                WSSharePreferences.getInstance().setBoolParam("sip_enable", true);
            } else {
                WSSharePreferences.getInstance().setBoolParam("sip_enable", false);
            }

            // The softphone handler is destroyed after the new proxy, port and enable values are
            // stored, so the next instance is built after these preferences change.
            SoftPhoneHandler.getInstance().destroy();

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processSIPSettings] Exception  :: " + e);
        }
    }

    /**
     * load softphone call settings (call on device, registered devices, phone type)
     */
    public void processSoftphoneSettings(String strPath, XMLParser parser) {
        // All four star preferences are read first; a null one makes the replaceAll below throw,
        // which skips the notification and the phone-type step as well.
        try {

            String strStar1 = parser.getData(strPath, "mpreferences_star1");
            String strStar2 = parser.getData(strPath, "mpreferences_star2");
            String strStar3 = parser.getData(strPath, "mpreferences_star3");
            String strStar4 = parser.getData(strPath, "mpreferences_star4");


            // Call-on-device and the registered device fields are stored as raw strings; null
            // values are passed through unchanged.
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.callondevice",
                    parser.getData(strPath, "callondevice"));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.callrecordingpreferences",
                    parser.getData(strPath, "callrecordingpreferences"));

            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.reg_device_pstn",
                    parser.getData(strPath, "reg_device_pstn"));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.reg_device_softphone",
                    parser.getData(strPath, "reg_device_softphone"));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.reg_device_ip1",
                    parser.getData(strPath, "reg_device_ip1"));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.reg_device_ip2",
                    parser.getData(strPath, "reg_device_ip2"));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.reg_device_mobile",
                    parser.getData(strPath, "reg_device_mobile"));


            // replaceAll("  ", " ") replaces each non-overlapping pair of spaces with one space in
            // a single pass, so four spaces become two, not one.
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.mpreferences_star1",
                    strStar1.replaceAll("  ", " "));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.mpreferences_star2",
                    strStar2.replaceAll("  ", " "));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.mpreferences_star3",
                    strStar3.replaceAll("  ", " "));
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.mpreferences_star4",
                    strStar4.replaceAll("  ", " "));

            // The settings-update notification is sent before the phone type below is written.
            WSNotification.getInstance().sendNotification("ws_notification_ctc_sesstings_update", null);

            boolean isCTCSettingEnableDisable = WSSharePreferences.getInstance().
                    getBoolParam(Params.IS_CTC_SETTING_ENABLE_DISABLE);

            String strPhoneType = parser.getData(strPath, "phonetype");
            // The phone type is only touched when the CTC setting flag is on; with the flag off,
            // updateCTCSettingsToSoftPhone decides it instead. An explicit phonetype from the
            // reply wins; otherwise it is derived from the call-on-device text.
            if(isCTCSettingEnableDisable) {
                if (strPhoneType != null && !strPhoneType.isEmpty()) {
                    WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.phonetype", strPhoneType);
                } else {
                    String strCallOnDetails = parser.getData(strPath, "callondevice");

                    if (strCallOnDetails != null && !strCallOnDetails.isEmpty()) {

                        // Matching is case-insensitive against the productname preference:
                        // "<product> Soft Phone" gives 1, "<product> IP Phone1" gives 2,
                        // "<product> IP Phone2" gives 3, text starting with "Always popup" gives
                        // 6, and anything else stays 1. With productname "X", "x ip phone2" stores
                        // "3".
                        int nPhoneType = 1;
                        String strProductName = WSSharePreferences.getInstance().getParam("productname");
                        if (strCallOnDetails.equalsIgnoreCase(strProductName + " Soft Phone")) {
                            nPhoneType = 1;
                        } else if (strCallOnDetails.equalsIgnoreCase(strProductName + " IP Phone1")) {
                            nPhoneType = 2;
                        } else if (strCallOnDetails.equalsIgnoreCase(strProductName + " IP Phone2")) {
                            nPhoneType = 3;
                        } else if (strCallOnDetails.startsWith("Always popup")) {
                            nPhoneType = 6;
                        }

                        WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.phonetype", "" + nPhoneType);
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSoftphoneSettings] Exception : " + e);
        }
    }


    /**
     * Reads the SMS DID list, enable flag, alert flag and persistent DID from the section at
     * strPath and stores or forwards each one.
     */
    public void processSMSSettings(String strPath, XMLParser parser) {

        try {
            WSLog.writeInfoLog(TAG, "processSMSSettings ------------------------ ");
            String strSMSDidsList = parser.getData(strPath, "smsdidlist");
            String strSmsEnabled = parser.getData(strPath, "smsenabled");
            String strSMSAlertEnabled = parser.getData(strPath, "smsalertenabled");
            String strSMSPersistDid = parser.getData(strPath, "smspersistdid");

            // smsalertenabled is stored as true when the reply value is "0" and false for anything
            // else, including a missing value.
            if (strSMSAlertEnabled != null && strSMSAlertEnabled.equalsIgnoreCase("0")) {
                WSSharePreferences.getInstance().setBoolParam("smsalertenabled", true);
            } else {
                WSSharePreferences.getInstance().setBoolParam("smsalertenabled", false);
            }

            WSSharePreferences.getInstance().setStringParam("smspersistdid", strSMSPersistDid);
            // The DID list and enable flag are passed as raw strings; ContactsHandler decides how
            // to apply them.
            ContactsHandler.getInstance().enableDisableSMSFeature(strSMSDidsList, strSmsEnabled);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processSMSSettings] Exception : " + e);
        }
    }

    /**
     * Only the first varargs value is sent; with no argument the third array slot is null. The
     * array is protocol number, protocol name, then the address.
     */
    public void sendTurnServerDetailsReq(String... strIPAddress) {
        try {
            String strProtocolNum = "55";
            String strProtocolName = "mobile_turnserver_details";
            String[] strDataArr = new String[]{strProtocolNum, strProtocolName, strIPAddress != null && strIPAddress.length > 0 ? strIPAddress[0] : null};
            new WebServerInteraction().executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArr);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendTurnServerDetailsReq] Exception : " + e);
        }
    }

    /**
     * Reads the TURN rows and then the summary fields; the row and summary fields are read from
     * fixed paths under turn_details, and only the count uses strPath.
     */
    public void processTurnServerDetails(String strPath, XMLParser parser) {

        try {
            parser.dump();
            int ilistCount = parser.getListCount(strPath + ".turn", "listcount");
            WSLog.writeErrLog(TAG, "processTurnServerDetails ilistCount ::: " + ilistCount);
            if (ilistCount < 0) return;
            // Every row writes the same three keys and empty fields are skipped, so the result is
            // the last non-empty value of each field. With URLs u0 and u1 and row 1's username
            // empty, the stored URL is u1 while the username stays row 0's.
            for (int i = 0; i <= ilistCount; i++) {
                String strTurnURL = parser.getData(i, "turn_details.turn",
                        "turn_urls");
                String strTurnUsername = parser.getData(i, "turn_details.turn",
                        "turn_username");
                String strTurnPassword = parser.getData(i, "turn_details.turn",
                        "turn_password");

                if(strTurnURL != null && !strTurnURL.isEmpty())
                    WSSharePreferences.getInstance().setStringParam("turn_details.turnturn_urls", strTurnURL);
                if(strTurnUsername != null && !strTurnUsername.isEmpty())
                    WSSharePreferences.getInstance().setStringParam("turn_details.turnturn_username", strTurnUsername);
                if(strTurnPassword != null && !strTurnPassword.isEmpty())
                    WSSharePreferences.getInstance().setStringParam("turn_details.turnturn_password", strTurnPassword);
            }
            String strTCPSupport = parser.getData(0, "turn_details", "turn_tcp_support");
            String strTurnIPV6Status = parser.getData(0, "turn_details", "turn_ipv6_status");
            int nTimeOut = parser.getIntData(0, "turn_details", "timeout_to_fetch_turn");
            // The summary is stored only when the timeout is non-zero and both strings are
            // present; TCP support is true only for the text "true" in any case, and the row count
            // is saved with it.
            if(nTimeOut != 0 &&
                    strTurnIPV6Status != null && !strTurnIPV6Status.isEmpty() && strTCPSupport != null && !strTCPSupport.isEmpty()) {
                boolean isTCPSupport = (strTCPSupport.equalsIgnoreCase("true"));
                WSSharePreferences.getInstance().setBoolParam("turn_tcp_support", isTCPSupport);
                WSSharePreferences.getInstance().setStringParam("turn_ipv6_status", strTurnIPV6Status);
                WSSharePreferences.getInstance().setIntParam("timeout_to_fetch_turn", nTimeOut);
                WSSharePreferences.getInstance().setIntParam("turn_details_list_count", ilistCount);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processTurnServerDetails] Exception : " + e);
        }
    }

    public void loadStaticTurnServerDetails(){
    }

    /**
     * Expects JSON with an integer phonetype and a string callondevice; if either is missing,
     * getInt or getString throws before anything is stored.
     */
    public void saveCTCSettingPlans(String strResponse) {

        try {
            JSONObject obj = new JSONObject(strResponse);
            int nPhoneType   =  obj.getInt("phonetype");
            String strOnDevice = obj.getString("callondevice");

            WSLog.writeInfoLog(TAG,"[saveCTCSettingPlans] response data:  " + obj);

            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.callondevice", strOnDevice);
            WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.phonetype", "" + nPhoneType);

            // Phone type 6 promotes the pending PSTN number from the temporary key to
            // reg_device_pstn and then removes the temporary key; an empty temporary value leaves
            // both keys as they are.
            if(nPhoneType == 6) {
                String strPstnNumber = WSSharePreferences.getInstance().getParam(
                        "softphone.softphonesettings.settings.reg_device_pstn_temp");
                if(!strPstnNumber.isEmpty()) {

                    WSSharePreferences.getInstance().setStringParam(
                            "softphone.softphonesettings.settings.reg_device_pstn", strPstnNumber);
                    WSSharePreferences.getInstance().removeParam(
                            "softphone.softphonesettings.settings.reg_device_pstn_temp");
                }
            }

            WSNotification.getInstance().sendNotification("ws_notification_ctc_sesstings_update", null);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[saveCTCSettingPlans] Exception : " + e);
        }
    }

    /**
     * Parses cmenable before storing it, so non-numeric or missing text throws and neither the
     * preference, update id 3 nor the notification is handled.
     */
    public void processUser_BVB_BV_ScreenUpdate(String strPath, XMLParser parser) {

        try {
            String strMyBvBvSettings =  parser.getData(strPath, "cmenable");
            WSSharePreferences.getInstance().setIntParam("cmenable", Integer.parseInt(strMyBvBvSettings));

            WSLog.writeInfoLog(TAG,"WS_KEY_CMENABLED :: " + WSSharePreferences.getInstance().getIntParamSBEnable("cmenable") );
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(3);
            WSNotification.getInstance().sendNotification("ws_notification_user_home_screen_update_forbvb_bv_user",strMyBvBvSettings);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processUser_BVB_BV_ScreenUpdate] Exception : " + e);
        }
    }
    /**
     * Each row runs in its own try, so one bad row is logged and the rest still apply. Per row,
     * deletion wins over editing, and a row that is neither only updates the comment count when it
     * is above zero.
     */
    public void processUser_Edited_Deleted_Messages(XMLParser parser) {

        try {
            int ilistCount = parser.getListCount("streameditdeletemessage.message", "listcount");
            WSLog.writeInfoLog(TAG, "[processUser_Edited_Deleted_Messages] ilistCount : " + ilistCount);
            // An empty list still clears update id 4, just as the normal end of the loop does;
            // only an outer exception leaves it pending.
            if (ilistCount < 0) {
                AppUpdateHandler.getInstance().removeUpdateAfterCompletion(4);
                return;
            }
            for (int i = 0; i <= ilistCount; i++) {

                try {

                    String msgId = parser.getData(i, "streameditdeletemessage.message", "smsgid");
                    String messg = parser.getData(i, "streameditdeletemessage.message", "msg");
                    String sid = parser.getData(i, "streameditdeletemessage.message", "sid");
                    String extraMessg = parser.getData(i, "streameditdeletemessage.message", "extramsg");

                    int idelteStr = parser.getIntData(i, "streameditdeletemessage.message", "isdeleted");
                    String strDelUser = parser.getData(i, "streameditdeletemessage.message", "commentvia");
                    int nNoOfComments = parser.getIntData(i, "streameditdeletemessage.message", "noofcomments");
                    int isEdited = parser.getIntData(i, "streameditdeletemessage.message", "is_edited");
                    if (idelteStr == 1) {
                        StreamHandler.getInstance().proceedToDeleteMessage(msgId, sid, nNoOfComments, strDelUser, "");
                    } else if (isEdited == 1) {
                        // Edits are applied with the edited flag "1" and the row's sid and extra
                        // message.
                        StreamHandler.getInstance().processToUpdateMessage(msgId, messg, sid, extraMessg, "1", "");
                    } else {
                        if (nNoOfComments > 0) {
                            UCCDBHandler.getInstance().updateCommentCount(sid, msgId, nNoOfComments, "");
                        }
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[processUser_Edited_Deleted_Messages] Exception  : " + e);
                }
            }
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(4);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processUser_Edited_Deleted_Messages] Exception : " + e);
        }
    }

    /**
     * Stores the recents first, into their own table, then builds one row per chat entry for
     * WS_UCC_STREAMCHAT_MESSAGES and inserts them in a single batch. Update id 12 is cleared on an
     * empty list and after the insert, but not when an exception escapes.
     */
    public void processSMSHistoryOnAppUpdate(XMLParser parser) {

        try {
            processSMSRecentsHistoryOnAppUpdate(parser);
            int ilistCount = parser.getListCount("streamhistory.chathistory.chat", "listcount");
            WSLog.writeInfoLog(TAG, "processSMSHistoryOnAppUpdate ilistCount : " + ilistCount);
            if (ilistCount < 0) {
                AppUpdateHandler.getInstance().removeUpdateAfterCompletion(12);
                return;
            }
            ArrayList<ContentValues> dbArrlist = new ArrayList<>();
            for (int i = 0; i <= ilistCount; i++) {
                String sTname = parser.getData(i, "streamhistory.chathistory.chat", "teamname");
                String sId = parser.getData(i, "streamhistory.chathistory.chat", "sid");
                // Rows with a missing, blank or literal "null" team name or sid are skipped, not
                // stored.
                if(sTname == null || sTname.equalsIgnoreCase("null") || sTname.trim().isEmpty() ||
                        sId == null || sId.equalsIgnoreCase("null") || sId.trim().isEmpty()) continue;

                // type is 0 when the sender equals the logged-in user ignoring case and 1
                // otherwise; a null sender throws and ends the whole batch.
                int ntype = 1;
                String fromUser = parser.getData(i, "streamhistory.chathistory.chat", "fromuser");
                String loggedInUser = ContactsHandler.getInstance().getLoggedInUser();
                if(fromUser.equalsIgnoreCase(loggedInUser)){
                    ntype = 0;
                }

                int nRole = parser.getIntData(i, "streamhistory.chathistory.chat", "role");
                String encodeStr = parser.getData(i, "streamhistory.chathistory.chat", "msg");
                // The message text is Base64-encoded first and then escaped for SQL, in that
                // order, before it goes into the row.
                encodeStr = APPMediator.getInstance().encodeToBase64(encodeStr);
                String escape_str = UCCDBHandler.getInstance().getEscapeString(encodeStr);
                // The row is seeded by chaining the ContentValues overload of getData: fromuser
                // fills a new ContentValues and smsgid is added to the one returned.
                ContentValues cvalues = parser.getData(i, "streamhistory.chathistory.chat", "smsgid", parser.getData(i, "streamhistory.chathistory.chat",
                        "fromuser", new ContentValues()));

                cvalues.put("sid", sId);
                cvalues.put("chatdate", parser.getData(i, "streamhistory.chathistory.chat",
                        "chatdate"));
                cvalues.put("msg", escape_str);
                cvalues.put("type", ntype);
                cvalues.put("commentvia", parser.getData(i, "streamhistory.chathistory.chat",
                        "commentvia"));
                cvalues.put("msgtype", parser.getIntData(i, "streamhistory.chathistory.chat",
                        "msgtype"));
                // Server history rows are stored with an empty cid and with sent and read status
                // both 1.
                cvalues.put("cid", "");
                cvalues.put("sent_status", 1);
                cvalues.put("read_status", 1);
                cvalues.put("nooflikes", parser.getIntData(i, "streamhistory.chathistory.chat",
                        "nooflikes"));
                cvalues.put("noofcomments", parser.getIntData(i, "streamhistory.chathistory.chat",
                        "noofcomments"));
                cvalues.put("likestatus", parser.getIntData(i, "streamhistory.chathistory.chat",
                        "likestatus"));
                cvalues.put("pinstatus", parser.getIntData(i, "streamhistory.chathistory.chat",
                        "pinstatus"));
                cvalues.put("role", nRole);
                cvalues.put("sms_status", parser.getIntData(i, "streamhistory.chathistory.chat",
                        "sms_status"));
                cvalues.put("phnumber", parser.getData(i, "streamhistory.chathistory.chat",
                        "phnumber"));
                cvalues.put("reason", parser.getData(i, "streamhistory.chathistory.chat",
                        "reason"));
                cvalues.put("tname", sTname);
                cvalues.put("direct", parser.getData(i, "streamhistory.chathistory.chat",
                        "direct"));

                String strExtraMessage = parser.getData(i, "streamhistory.chathistory.chat",
                        "extramsg");

                // extramsg gets the same encode-then-escape treatment only when it is non-empty;
                // an empty value is stored as "".
                if (strExtraMessage.length() != 0) {
                    strExtraMessage = APPMediator.getInstance().encodeToBase64(strExtraMessage);
                    strExtraMessage = UCCDBHandler.getInstance().getEscapeString(strExtraMessage);
                    cvalues.put("extramsg", strExtraMessage);
                } else {
                    cvalues.put("extramsg", "");
                }

                dbArrlist.add(cvalues);
            }
            WSLog.writeInfoLog(TAG, "processSMSHistoryOnAppUpdate dbArrlist : " + dbArrlist.size());
            if (dbArrlist.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_STREAMCHAT_MESSAGES", dbArrlist);
            }
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(12);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in insertServerGroupChatInDB :: " + e);
        }
    }

    /**
     * Builds WS_UCC_RECENTCHATS rows keyed by chatid and inserts them as one batch; it clears no
     * update id, and exceptions are caught here so processSMSHistoryOnAppUpdate still goes on to
     * the chat rows.
     */
    public void processSMSRecentsHistoryOnAppUpdate(XMLParser parser) {
        try {
            int ilistCount = parser.getListCount("streamhistory.recents.chat", "listcount");
            WSLog.writeInfoLog(TAG, "processSMSRecentsHistoryOnAppUpdate ilistCount : " + ilistCount);
            if (ilistCount < 0) {
                return;
            }
            ArrayList<ContentValues> dbArrlist = new ArrayList<>();
            for (int i = 0; i <= ilistCount; i++) {
                String tname = parser.getData(i, "streamhistory.recents.chat", "tname");
                String chatId = parser.getData(i, "streamhistory.recents.chat", "chatid");
                // Same skip rule as the chat history, applied to tname and chatid.
                if(tname == null || tname.equalsIgnoreCase("null") || tname.trim().isEmpty() ||
                        chatId == null || chatId.equalsIgnoreCase("null") || chatId.trim().isEmpty()) continue;

                int ntype = 1;
                String strFromUser = parser.getData(i, "streamhistory.recents.chat",
                        "fromuser");
                String loggedInUser = ContactsHandler.getInstance().getLoggedInUser();
                if(strFromUser.equalsIgnoreCase(loggedInUser)){
                    ntype = 0;
                }

                String encodeStr = parser.getData(i, "streamhistory.recents.chat", "msg");
                encodeStr = APPMediator.getInstance().encodeToBase64(encodeStr);
                String escape_str = UCCDBHandler.getInstance().getEscapeString(encodeStr);
                ContentValues cvalues = parser.getData(i, "streamhistory.recents.chat", "smsgid", parser.getData(i, "streamhistory.recents.chat",
                        "fromuser", new ContentValues()));

                cvalues.put("chatid", chatId);
                cvalues.put("chatdate", parser.getData(i, "streamhistory.recents.chat",
                        "chatdate"));
                cvalues.put("msg", escape_str);
                cvalues.put("type", ntype);
                cvalues.put("msgtype", parser.getIntData(i, "streamhistory.recents.chat",
                        "msgtype"));
                cvalues.put("phnumber", parser.getData(i, "streamhistory.recents.chat",
                        "phnumber"));
                cvalues.put("tname", tname);
                // Every recent row from this reply gets filtertype "2", recent_type "1" and direct
                // "1" no matter what the server sent.
                cvalues.put("filtertype", "2");
                cvalues.put("recent_type", "1");
                cvalues.put("direct", "1");

                String strExtraMessage = parser.getData(i, "streamhistory.recents.chat",
                        "extramsg");

                if (strExtraMessage.length() != 0) {
                    strExtraMessage = APPMediator.getInstance().encodeToBase64(strExtraMessage);
                    strExtraMessage = UCCDBHandler.getInstance().getEscapeString(strExtraMessage);
                    cvalues.put("extramsg", strExtraMessage);
                } else {
                    cvalues.put("extramsg", "");
                }

                dbArrlist.add(cvalues);
            }
            WSLog.writeInfoLog(TAG, "processSMSRecentsHistoryOnAppUpdate dbArrlist : " + dbArrlist.size());
            if (dbArrlist.size() > 0) {

                UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_RECENTCHATS", dbArrlist);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processSMSRecentsHistoryOnAppUpdate :: " + e);
        }
    }

    /**
     * Stores the plan count under strPath plus ".listcount" even when it is negative, then
     * returns; the rows, the shared listcount key and the show notification are only written for a
     * non-negative count.
     */
    public void processCallForwardPlans(String strPath, XMLParser parser) {

        try {
            parser.dump();
            int nListCount = parser.getListCount(strPath, "listcount");
            WSLog.writeInfoLog(TAG, "processCallForwardPlans ::: " + nListCount);
            WSSharePreferences.getInstance().setIntParam(strPath + ".listcount", nListCount);
            if (nListCount < 0) {
                return;
            }
            // Rows use the same callforwardplans.plan keys as processSettings, so the two sources
            // overwrite each other.
            for (int i = 0; i <= nListCount; i++) {
                WSSharePreferences.getInstance().setIntParam("callforwardplans.plan.planid" + i,
                        parser.getIntData(i, strPath, "planid"));
                WSSharePreferences.getInstance().setStringParam("callforwardplans.plan.planname" + i,
                        parser.getData(i, strPath, "planname"));
                WSSharePreferences.getInstance().setIntParam("callforwardplans.plan.isactive" + i,
                        parser.getIntData(i, strPath, "isactive"));
            }
            WSSharePreferences.getInstance().setIntParam("callforwardplans.plan.listcount", nListCount);

            WSNotification.getInstance().sendNotification("notification_call_forward_plans_show", null);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processCallForwardPlans] Exception : " + e);
        }
    }

    /**
     * Reads the chosen planid from the JSON and sets isactive to 1 on every stored index with that
     * id and 0 on the rest. With stored ids 10, 20, 30 and a reply of 20, isactive0 is 0,
     * isactive1 is 1 and isactive2 is 0; with no match, every plan becomes inactive.
     */
    public void saveCallForwardPlans(String strResponse) {

        try {
            JSONObject obj = new JSONObject(strResponse);
            int nSelectedPlanId = obj.getInt("planid");
            int nPlanListCount = WSSharePreferences.getInstance().getIntParam(
                    "callforwardplans.plan.listcount");
            for (int i = 0; i <= nPlanListCount; i++) {
                if (WSSharePreferences.getInstance().getIntParam(
                        "callforwardplans.plan.planid" + i) == nSelectedPlanId) {
                    WSSharePreferences.getInstance().setIntParam(
                            "callforwardplans.plan.planid" + i, nSelectedPlanId);
                    WSSharePreferences.getInstance().setIntParam(
                            "callforwardplans.plan.isactive" + i, 1);
                } else {
                    WSSharePreferences.getInstance().setIntParam(
                            "callforwardplans.plan.isactive" + i, 0);

                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveCallForwardPlans] Exception : " + e);
        }
    }

    /**
     * Returns the stored name of the last index whose planid matches the JSON planid, or "" when
     * nothing matches or the JSON cannot be read.
     */
    public String getCallForwardPlanName(String strResponse) {

        String strTitle = "";
        try {
            JSONObject obj = new JSONObject(strResponse);
            int nSelectedPlanId = obj.getInt("planid");
            int nPlanListCount = WSSharePreferences.getInstance().getIntParam(
                    "callforwardplans.plan.listcount");
            for (int i = 0; i <= nPlanListCount; i++) {
                if (WSSharePreferences.getInstance().getIntParam(
                        "callforwardplans.plan.planid" + i) == nSelectedPlanId) {
                    strTitle = WSSharePreferences.getInstance().getParam(
                            "callforwardplans.plan.planname" + i);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCallForwardPlanName] Exception : " + e);
        }
        return strTitle;
    }

    /**
     * Overwrites the same moble_clientip key that processSettings fills.
     */
    public void processMobileClientIP(String strPath, XMLParser parser) {

        try {
            WSSharePreferences.getInstance().setStringParam("moble_clientip",
                    parser.getData(strPath, "clientip"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processMobileClientIP] Exception : " + e);
        }
    }

    /**
     * Treats loading as done unless the stored IM server IP is null or empty; if reading the
     * preference throws, it still returns true.
     */
    public boolean isInitialLoadingDone() {
        boolean bStatus = true;
        try {
            String strIMIP = WSSharePreferences.getInstance().getParam(
                    "allinonedetails.settings.mobilesettings.generalsettings.settings.imserverips");
            if (strIMIP == null || strIMIP.isEmpty()) {
                bStatus = false;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isInitialLoadingDone :: " + e);
        }
        return bStatus;
    }

    /**
     * Sends protocol 60 with name mobile_settings and no reqtype header, unlike the other
     * mobile_settings requests below.
     */
    public void sendSMSSettingsServerReq() {
        try {

            String strProtocolNum = "60";
            String strProtocolName = "mobile_settings";
            String[] strDataArry = new String[]{strProtocolNum, strProtocolName};
            new WebServerInteraction().executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArry);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendSMSSettingsServerReq] Exception : " + e);
        }
    }

    public void sendSMSHistoryServerReq() {

        try {
            StreamHandler.getInstance().getSMSHistoryFromServer();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendSMSHistoryServerReq] Exception : " + e);
        }
    }


    /**
     * Uses 1073741824 (2^30) and 1048576 (2^20) as the GB and MB thresholds and rounds to two
     * decimals with round(x*100)/100. For "1572864": 1572864/1048576 = 1.5, giving "1.5 MB"; "512"
     * gives "0.5 KB". Unparsable text returns "".
     */
    public String convertFileSizeTo_KB_MB_GB(String strFileSize) {
        try {
            float fileSize = Float.parseFloat(strFileSize);
            if (fileSize >= 1073741824) {
                return Math.round(fileSize / 1073741824 * 100.00) / 100.00 + " " + "GB";
            } else if (fileSize >= 1048576) {
                return Math.round(fileSize / 1048576 * 100.00) / 100.00 + " " + "MB";
            } else {
                return Math.round(fileSize / 1024 * 100.00) / 100.00 + " " + "KB";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in convertFileSizeTo_KB_MB_GB ----- " + e);
        }
        return "";
    }

    /**
     * Splits a count of seconds into fields padded to two digits and adds hours only when there is
     * at least one. "3725" gives 1 h, 2 min, 5 s, so "01:02:05"; "65" gives "01:05"; non-numeric
     * input gives "00:00".
     */
    public String getFileDuration(String duration) {
        String fileDuration = null;
        try {
            int hours = Integer.parseInt(duration) / 3600;
            int minutes = (Integer.parseInt(duration) % 3600) / 60;
            int seconds = Integer.parseInt(duration) % 60;
            if (hours > 0) {
                fileDuration = String.format("%02d", hours) + ":" + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            } else {
                fileDuration = String.format("%02d", minutes) + ":" + String.format("%02d", seconds);
            }
        } catch (Exception e) {
            fileDuration = "00:00";
            WSLog.writeErrLog(TAG, "Exception getfileDuration ------>" + e);

        }
        return fileDuration;
    }

    /**
     * Reads the ID of the device's default time zone through a new GregorianCalendar; it is null
     * only if that throws.
     */
    public String getMobileTimeZone() {
        String mobileTimeZone = null;
        try {
            GregorianCalendar cal = new GregorianCalendar();
            mobileTimeZone = cal.getTimeZone().getID();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception getMobileTimeZone  --- " + e);
            return mobileTimeZone;

        }
        return mobileTimeZone;
    }

    /**
     * Hands {"2", "mobile_latestupdates", ""} to the mediator's runThreadOnBackground instead of
     * creating a WebServerInteraction here.
     */
    public void sendRequestForLatestUpdates() {

        try {

            WSLog.writeInfoLog(TAG, "[sendRequestForLatestUpdates] ------ ");
            String strData[] = {"2",
                    "mobile_latestupdates", ""};

            APPMediator.getInstance().runThreadOnBackground(strData);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendRequestForLatestUpdates :: " + e);
        }
    }

    /**
     * The SimpleDateFormat keeps the default time zone, so the "Z" pattern prints the device's
     * current offset, not GMT's; "+0530" is then cut into "+05:30". Any failure returns "".
     */
    public String getUserTimeZone() {

        String strData = "";
        try {
            Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());
            SimpleDateFormat dateFormat = new SimpleDateFormat("Z");
            strData = dateFormat.format(cal.getTime());
            strData = strData.substring(0, 3) + ":" + strData.substring(3, 5);
            WSLog.writeInfoLog(TAG, "getUserTimeZone ------------------------------- " + strData);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getUserTimeZone :: " + e);
        }
        return strData;
    }

    /**
     * Colors the first case-insensitive match of strKey with the theme color. When the key is
     * absent, indexOf gives -1, setSpan throws, and the plain spannable comes back unhighlighted.
     */
    public Spannable highlightTextInSearch(String strText, String strKey) {

        Spannable spannString = new SpannableString(strText);
        try {
            ColorStateList colorState = ThemeHelper.getInstance().getThemeColorStateList();
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, 0, -1, colorState, null);
            spannString.setSpan(highlightSpan, strText.toLowerCase().indexOf(strKey.toLowerCase()),
                    strText.toLowerCase().indexOf(strKey.toLowerCase()) + strKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
        }
        return spannString;
    }

    /**
     * Same matching as highlightTextInSearch but with a fixed gray; the single empty state set in
     * the ColorStateList matches every view state. A missing key is logged and the text is
     * returned without a span.
     */
    public Spannable makeSubTextGray(Context context,String strText, String strKey) {

        Spannable spannString = new SpannableString(strText);
        try {
            WSLog.writeInfoLog(TAG,"makeSubTextGray ::::: " + strText + " :: " + strKey);
            ColorStateList colorState = new ColorStateList(new int[][]{new int[]{}},
                    new int[]{context.getColor(
                            R.color.gray_929)});
            TextAppearanceSpan highlightSpan = new TextAppearanceSpan(null, 0, -1, colorState, null);
            WSLog.writeInfoLog(TAG,"makeSubTextGray ::::: " + strText + " :: " + strKey);
            spannString.setSpan(highlightSpan, strText.toLowerCase().indexOf(strKey.toLowerCase()),
                    strText.toLowerCase().indexOf(strKey.toLowerCase()) + strKey.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in makeSubTextGray :: " + e);
        }
        return spannString;
    }

    /**
     * Marks the softphone as shut down before asking the handler to shut down.
     */
    public void onSoftPhoneUnRegister() {
        try {
            bSoftPhoneShutDownStatus = true;
            SoftPhoneHandler.getInstance().shutDown();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onSoftPhoneUnRegiter :: " + e);
        }
    }

    /**
     * Sets the sign-out flag, resets both shutdown flags, closes the chat connection, then
     * recomputes the flags: a forced logout marks IM and softphone as shut, otherwise IM is marked
     * only when the web socket is connected. Notifications are cleared and the softphone
     * unregistered before the folder clean-up starts.
     */
    public void signOut(String strMsg, boolean isForceLogOut, boolean isDeleteUser) {
        try {
            WSLog.writeErrLog(TAG, "[signOut] ====== isForceLogout :: " + isForceLogOut + ", isUserDelete :: " + isDeleteUser);
            isShutDownSet = true;
            bSoftPhoneShutDownStatus = false;
            bIMShutDownStatus = false;

            IMConnector.getInstance().sendChatConnCloseProtocol();

            if(isForceLogOut){

                bIMShutDownStatus = true;
                bSoftPhoneShutDownStatus = true;
            } else if(WSWebSocket.getInstance().isConnected()) {

                bIMShutDownStatus = true;
            }

            PushNotifications.getInstance().clearAllNotificationMessages();
            SoftPhoneHandler.getInstance().unRegister();

            // startSignoutThread takes its booleans in the order isDeleteUser, isForceLogout, the
            // reverse of this method's parameters, so they are swapped here on purpose to line up.
            startSignoutThread(strMsg, isDeleteUser, isForceLogOut);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in signout :: " + e);
        }
    }

    /**
     * Runs on the caller's thread; only the two folder deletions are queued on the application
     * executor, so the notifications below can go out before the files are gone.
     */
    public void startSignoutThread(String strMsg, boolean isDeleteUser, boolean isForceLogout) {
        try {
            SoftPhoneHandler.getInstance().unRegisterBluetoothListeners();
            // The external-storage folder is removed by deleteStreamsFolder, while the
            // app-specific copy below is removed with FileUtils.deleteDirectory on its own
            // executor task.
            File dir = new File(Environment.getExternalStorageDirectory().getPath() + WebPageURLS.SB_UCC_FOLDER);
            StreamsApplication.getInstance().executorService.execute(() -> {
                deleteStreamsFolder(dir);
            });

            //Delete folder in Application scope
            StreamsApplication.getInstance().executorService.execute(() -> {
                File dirExternal = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER);
                if (dirExternal.exists()) {
                    try {
                        FileUtils.deleteDirectory(dirExternal);
                    } catch (IOException e) {
                        WSLog.writeErrLog(TAG, "Exception in Deleting folder " + e);
                    }
                }
            });

            // The loading notification is skipped when the user is deleted or when the message is
            // exactly "Your session has expired."; otherwise the force-logout variant is chosen by
            // isForceLogout.
            if (!isDeleteUser && !strMsg.equals("Your session has expired.")) {
                if (isForceLogout) {
                    WSNotification.getInstance().sendNotification("notification_on_signout_loading_force_logout", "");
                } else {
                    WSNotification.getInstance().sendNotification("notification_on_signout_loading", "");
                }
            }

            WSLog.writeErrLog(TAG, "[startSignoutThread] bSoftPhoneShutDownStatus " + bSoftPhoneShutDownStatus + " , bIMShutDownStatus " + bIMShutDownStatus);

            // The session-expired force-logout preference is reset to false only when the IM side
            // was not marked as shut down by signOut.
            if (!bIMShutDownStatus) {
                WSSharePreferences.getInstance().setBoolParam("share_pref_session_expired_force_log_out_initiated", false);
            }

            WSLog.writeErrLog(TAG, "[startSignoutThread] Came out for proper shutdown bSoftPhoneShutDownStatus " + bSoftPhoneShutDownStatus + " , bIMShutDownStatus " + bIMShutDownStatus);

            // notification_on_signout is always sent last, carrying strMsg, whichever branch ran
            // above.
            WSNotification.getInstance().sendNotification("notification_on_signout", strMsg);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startSignoutThread :: " + e);
        }


    }



    /**
     * Unregisters the softphone, closes the chat connection and shuts the web socket only if it is
     * connected; no database work happens here.
     */
    public void processToReloadSqLite() {
        try {
            SoftPhoneHandler.getInstance().unRegister();
            IMConnector.getInstance().sendChatConnCloseProtocol();
            if(WSWebSocket.getInstance().isConnected()){
                WSWebSocket.getInstance().shutDown();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processToReloadSqlite :: " + e);
        }
    }


    /**
     * Walks the tree depth first and deletes every file, logging failed deletes. A directory is
     * removed only when its own name contains neither WebPageURLS.SB_UCC_FOLDER nor
     * WebPageURLS.LOGS_PATH, so such folders stay as empty shells.
     */
    private void deleteStreamsFolder(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    File child = new File(dir, children[i]);
                    if (child.isDirectory()) {
                        deleteStreamsFolder(child);
                    } else {
                        boolean isDeleted = child.delete();
                        if (!isDeleted) {
                            WSLog.writeInfoLog(TAG, "Delete Failed...");
                        }
                    }
                }
                if (dir.getName().indexOf(WebPageURLS.SB_UCC_FOLDER) == -1 &&
                        dir.getName().indexOf(WebPageURLS.LOGS_PATH) == -1) {
                    dir.delete();

                }
                WSLog.writeInfoLog(TAG, "[deleteStreamsFolder[ 11111 " +
                        "Sending Signout Protocol Here -----------------------------");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in deleteSteamsFolder :: " + e);
        }
    }




    /**
     * Clears the sign-out flag and then tears down the handlers one after another in a single try,
     * so an exception in one leaves every later one alive. The database operations and handler are
     * destroyed before SQLiteDBManager is uninitialized, and this helper's own instance is not
     * cleared here.
     */
    public void destroyAllAppObjects() {
        try {

            isShutDownSet = false;
            MessengerHelper.getInstance().destroy();
            DateUtils.getInstance().destroy();
            UCCDBOperations.getInstance().destroy();
            UCCDBHandler.getInstance().destroy();
            SQLiteDBManager.uninitializeInstance();
            SoftPhoneHandler.getInstance().destroy();
            SoftPhoneSocket.getSoftPhoneSocketInstance().destroySockObject();
            // For ConnectMeHandler and UserImageHandler, getInstance is called just before the
            // static destroy.
            ConnectMeHandler.getInstance();
            ConnectMeHandler.destroy();
            ULMHelper.getInstance().destroy();
            ULMHandler.getInstance().destroy();
            BuddyStatusHandler.destroy();
            StreamHandler.destroy();
            ContactsHandler.destroy();
            RecentChatHandler.destroy();
            RecentCallHandler.destroy();
            WSAudioHandler.destroy();
            GroupEditHandler.destroy();
            CommunicationsHandler.destroy();
            SBHandler.getInstance().destroy();
            SBDBOperations.getInstance().destroy();
            SBDBHandler.getInstance().destroy();
            SBHelper.getInstance().destroy();
            APPMediator.getInstance().destroy();
            UserImageHandler.getInstance();
            UserImageHandler.destroy();
            System.gc();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in destroyAllAppObjects --->" + e);
        }
    }

    /**
     * Splits the XMLChatter text on single spaces and needs at least three tokens. The second
     * token is the message type; type 9 whose third token equals this device's id triggers a
     * forced sign-out with an empty message. For "a 9 <this device id>" that is signOut("", true,
     * false).
     */
    public void onIMNotification(XMLParser parser) {

        try {
            String strData = parser.getData("Message", "XMLChatter");
            String[] strDataArray = strData.split(" ");
            if (strDataArray.length < 3) return;
            WSLog.writeInfoLog(TAG, "[onIMNotification] ----- :: strDataArray " + strDataArray);
            int nMessageType = Integer.parseInt(strDataArray[1]);
            if (nMessageType == 9 && strDataArray[2].equalsIgnoreCase(APPMediator.getInstance().getDeviceId())) {
                WSLog.writeInfoLog(TAG, "Signout Here What to Do ?????????");
                signOut("", true, false);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "onIMNotification :: " + e);
        }
    }

    /**
     * Signs out as a forced logout that is not a user deletion, passing the server's message on
     * for the final notification; the parser argument is not read.
     */
    public void onIMNotificationForceLogout(XMLParser parser, String strMsg) {
        try {
            WSLog.writeInfoLog(TAG, "[onIMNotificationForceLogout] =========== FORCE LOGOUT FROM SERVER =============  :: ");
            signOut(strMsg, true, false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "onIMNotificationForceLogout :: " + e);
        }
    }

    /**
     * Plays the send tone on a new thread. Inside the lock, a missing player is created from the
     * home activity context on the music stream and started; an existing one is stopped and
     * released and startTone is called again, which starts another thread that finds the field
     * null once this lock is released. Errors inside the thread are swallowed.
     */
    public void startTone() {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        synchronized (UCCHelper.this) {
                            if (mediaPlayer == null) {
                                mediaPlayer = MediaPlayer.create(APPMediator.getInstance().getHomeActivityContext(), R.raw.send_tone1);
                                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mediaPlayer.setVolume(1000, 1000);
                                mediaPlayer.start();
                            } else {
                                stopTone();
                                startTone();
                            }
                        }
                        Thread.sleep(1);
                    } catch (Exception e) {
                    }
                }
            }).start();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTone() :: " + e);
        }
    }

    /**
     * Shares the monitor with startTone's block, so stopping and creating never interleave; with
     * no player the call throws, the error is logged and the field stays null.
     */
    public synchronized void stopTone() {

        try {
            WSLog.writeInfoLog(TAG, "StopTone Called -->");
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in stopTone() :: " + e);
        }
    }

    /**
     * Loads the buddy's profile rows and passes the first one to the open user profile screen;
     * when no screen is open nothing is shown, and an empty result throws on get(0) and is logged.
     */
    public void loadBuddyDetails(String strBuddyId) {
        try {
            WSLog.writeInfoLog(TAG, "loadBuddyDetails ::: " + strBuddyId);
            ArrayList<ContentValues> arr = UCCDBHandler.getInstance().loadBuddyProfile(strBuddyId);
            if (APPMediator.getInstance().getUserProfileActivity() != null) {
                WSLog.writeInfoLog(TAG, "loadBuddyDetails details : " + arr.get(0));
                APPMediator.getInstance().getUserProfileActivity().setUserDetails(arr.get(0));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadAllBuddiesInGroupCreation :: " + e);
        }
    }

    /**
     * Replaces "@", "." and "-" with "_" and adds ".png": "a.b@c-d" becomes "a_b_c_d.png". Null
     * gives "".
     */
    public String getFormatedUserName(String strBuddyId) {
        try {
            if (strBuddyId == null) return "";
            strBuddyId = strBuddyId.replace("@", "_");
            strBuddyId = strBuddyId.replace(".", "_");
            strBuddyId = strBuddyId.replace("-", "_");
            strBuddyId += ".png";
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getFormatedUserName --->" + e);

        }
        return strBuddyId;

    }

    /**
     * Does nothing when the view is already shown; otherwise makes it visible and plays
     * simple_grow. isShown is also false when a parent is hidden.
     */
    public void applyAnim_Fab_ZoomOut(Context context, View view) {
        try {

            if (view.isShown()) return;
            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.simple_grow);
            view.startAnimation(anim);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomOut :: " + e);
        }
    }

    /**
     * Has no visibility guard: it makes the view visible and plays simple_shrink, so the view is
     * still visible after the animation.
     */
    public void applyAnim_Fab_ZoomIn(Context context, View view) {
        try {

            view.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.simple_shrink);
            view.startAnimation(anim);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomIn :: " + e);
        }
    }

    /**
     * Acts only on a shown view: it starts simple_shrink and sets GONE right away in the same
     * call.
     */
    public void applyAnimHide(Context context, View view) {
        try {

            if (!view.isShown()) return;
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.simple_shrink);
            view.startAnimation(anim);
            view.setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnim_Fab_ZoomIn :: " + e);
        }
    }


    /**
     * Plays R.anim.slide_in_bottom and leaves visibility unchanged.
     */
    public void startAnimOut(Context context, View view) {
        try {

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
            view.startAnimation(anim);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startAnimOut :: " + e);
        }
    }

    /**
     * Plays R.anim.slide_out_bottom and leaves visibility unchanged.
     */
    public void startAnimIn(Context context, View view) {
        try {

            Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
            view.startAnimation(anim);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startAnimIn :: " + e);
        }
    }

    /**
     * No guard: it starts sb_right_slide_in and then marks the view visible.
     */
    public void slideToRightAnim(Context context, View view) {
        try {
            Animation slide_right = AnimationUtils.loadAnimation(context, R.anim.sb_right_slide_in);
            view.startAnimation(slide_right);
            view.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[slideToRightAnim] Exception :: " + e);
        }
    }

    /**
     * Acts only on a shown view: it starts slide_out_left and then hides the view with GONE.
     */
    public void slideToLeftAnim(Context context, View view) {
        try {

            if (!view.isShown())
                return;

            Animation slide_left = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
            view.startAnimation(slide_left);
            view.setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[slideToRightAnim] Exception :: " + e);
        }
    }

    /**
     * Phone type 0 is TelephonyManager.PHONE_TYPE_NONE, so a device with no telephony radio counts
     * as a tablet; any other type, or a failure reading the service, gives false.
     */
    public boolean isDeviceTablet(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getPhoneType() == 0) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isDeviceTablet :: " + e);
        }
        return false;
    }

    /**
     * True only when softphone_dnd is exactly 1; processOpenSIPDNDStatus writes that key.
     */
    public boolean isDNDEnabled() {
        try {
            int dnd = WSSharePreferences.getInstance().getIntParam("softphone_dnd");
            if (dnd == 1) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isDNDEnabled :: " + e);
        }
        return false;
    }

    /**
     * @param context
     * @return 0-If Network type is mobile data
     * 1-If Network type is Wifi
     * -1-If Network is not connected
     */
    public int getNetworkType(Context context) {
        // Any active network that is neither Wi-Fi nor mobile, such as Ethernet, also returns -1,
        // the same as having no network.
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return 1;
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    return 0;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getNetworkType :: " + e);
        }
        return -1;
    }

    /**
     * Defaults are applied only while the user has not changed the matching setting. Mobile data
     * enables just photos, while Wi-Fi enables photos, audio, video and multi-attachments and
     * disables plain files.
     */
    public void checkForDefaultEnablesToManageMedia() {
        try {

            if(WSSharePreferences.getInstance().getBoolParam("key_donwload_data_media_changed") == false){
                WSSharePreferences.getInstance().setBoolParam("key_donwload_data_media_photo", true);
            }

            if(WSSharePreferences.getInstance().getBoolParam("key_donwload_wifi_media_changed") == false){
                WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_photo", true);
                WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_audio", true);
                WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_video", true);
                WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_multi_attach", true);
                WSSharePreferences.getInstance().setBoolParam("key_donwload_wifi_media_file", false);
            }


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    /**
     * Same thresholds and two-decimal rounding as convertFileSizeTo_KB_MB_GB, but parsed as an
     * int, so sizes above Integer.MAX_VALUE fail and return "". "2048" gives 200/100.0, printed
     * "2.0 KB".
     */
    public String getAttachmentSize(String strSize) {
        try {
            int nSize = Integer.parseInt(strSize);

            if (nSize >= 1073741824) {
                return Math.round((nSize / 1073741824.0 * 100)) / 100.0 + " " + "GB";
            } else if (nSize >= 1048576) {
                return Math.round((nSize / 1048576.0 * 100)) / 100.0 + " " + "MB";
            } else {
                return Math.round((nSize / 1024.0 * 100)) / 100.0 + " " + "KB";
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getFileSize :: " + e);
        }
        return "";
    }

    /**
     * Every step is integer division: "1536" gives 1536/1024 = 1, then 100, then 1, so "1"; "1000"
     * gives "0". Unparsable text also gives "0".
     */
    public String getFileSizeInKB(String strFileSize){

        try{
            int nSize = Integer.parseInt(strFileSize);
            return ""+Math.round((nSize / 1024 * 100)) / 100;
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in getFileSizeInKB :: " + e);
        }
        return "0";
    }

    /**
     * Header-based mobile_settings requests set the public headerNameValuePairs field before
     * executeOnExecutor; this one sends reqtype addonssettings with protocol 65.
     */
    public void sendAddonsSettingsServerReq() {

        try {

            WSLog.writeErrLog(TAG, "[sendAddonsSettingsServerReq] : ");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "addonssettings"));

            String strProtocolNum = "65";
            String strProtocolName = "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAddonsSettingsServerReq] Exception : " + e);
        }
    }

    /**
     * Runs three ULM queue table changes and then the agent-queue details create statement in that
     * order; one try covers all four, so a failure stops the statements after it.
     */
    public void updateUlmTables(){

        try{

            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.ULM_ALTER_ULMQUEUES_GRPTYPE,null);
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.ULM_ALTER_ULMQUEUES_ISACEENABLED,null);
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.ULM_ALTER_ULMQUEUES_PERSISTENTLOGIN,null);
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.ULM_AGENT_QUEUES_DETAILS_CREATE,null);

        }catch (Exception e){

            WSLog.writeErrLog(TAG, "Exception in [updateUlmTables] :: " + e);
        }
    }

    /**
     * Applies caption changes row by row with an empty sid and the raw is_edited text; a bad row
     * is logged and skipped, and update id 16 is cleared on an empty list and after the loop.
     */
    public void processCaption_Messages(XMLParser parser) {

        try {
            int ilistCount = parser.getListCount("streamcaptionmessage.message", "listcount");
            WSLog.writeInfoLog(TAG, "[processCaption_Messages] ilistCount : " + ilistCount);
            if (ilistCount < 0) {
                AppUpdateHandler.getInstance().removeUpdateAfterCompletion(16);
                return;
            }
            for (int i = 0; i <= ilistCount; i++) {

                try {

                    String msgId = parser.getData(i, "streamcaptionmessage.message",
                            "smsgid");
                    String messg = parser.getData(i, "streamcaptionmessage.message",
                            "msg");
                    String extraMessg = parser.getData(i, "streamcaptionmessage.message",
                            "extramsg");
                    String strIsEdited = parser.getData(i, "streamcaptionmessage.message",
                            "is_edited");

                    StreamHandler.getInstance().processToUpdateMessage(msgId, messg, "",
                            extraMessg, strIsEdited, "");

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[processCaption_Messages] Exception  : " + e);
                }
            }
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(16);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processCaption_Messages] Exception : " + e);
        }
    }
    /**
     * Runs the single call-recordings info table change; a failure is logged.
     */
    public void updateTableCallrecordingInfo(){

        try{
            UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_ALTER_TABLE_CALLRECORDINGS_INFO,null);

        }catch (Exception e){

            WSLog.writeErrLog(TAG, "Exception in [updateUlmTables] :: " + e);
        }
    }
    /**
     * Requests chat delete permissions: reqtype chatdeletesettings, protocol 73.
     */
    public void getDeletePermissionSettingsFromServer() {

        try {

            WSLog.writeErrLog(TAG, "[getDeletePermissionSettingsFromServer] : ");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "chatdeletesettings"));

            String strProtocolNum = "73";
            String strProtocolName = "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDeletePermissionSettingsFromServer] Exception : " + e);
        }
    }

    /**
     * For each deleted user's sid it builds two delete statements, one for recents and one for
     * messages, and posts a chat-window finish notification for that sid before anything is
     * deleted. All statements then run as one batch, followed by a full recents reload
     * notification. A null list returns early with no notification; an empty list still sends the
     * reload.
     */
    public void clearChatMessagesForDeletedUsers(){
        try {
            WSLog.writeErrLog(TAG, "[clearChatMessagesForDeletedUsers] : ");
            ArrayList<ContentValues> arrSIDS = UCCDBOperations.getInstance().getLocalList(ContactsQuery.SELECT_DELETED_USERS, null);
            if (arrSIDS == null) return;
            ArrayList<String> queryList = new ArrayList<>();
            for (ContentValues values : arrSIDS) {
                String strSID = values.getAsString("sid");
                String strQueryRecent = WSUtil.doFormat(StreamsQuery.DELETE_RECENTS_OF_DELETED_USER, new String[]{strSID});
                String strQueryMessages = WSUtil.doFormat(StreamsQuery.DELETE_MESSAGES, new String[]{strSID});
                queryList.add(strQueryRecent);
                queryList.add(strQueryMessages);
                WSNotification.getInstance().sendNotification("notification_update_group_chatwindow_finish", strSID);
            }
            UCCDBOperations.getInstance().executeQueries(queryList);
            WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearChatMessagesForDeletedUsers] Exception : " + e);
        }
    }
    /**
     * Requests SMS permissions: reqtype smsenablesettings, protocol 74.
     */
    public void getSMSPermissionSettingsFromServer() {

        try {

            WSLog.writeErrLog(TAG, "[getSMSPermissionSettingsFromServer] : ");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "smsenablesettings"));

            String strProtocolNum = "74";
            String strProtocolName = "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSMSPermissionSettingsFromServer] Exception : " + e);
        }
    }
    /**
     * Sends the stored siteid as text in a siteid header with protocol 75 and name
     * mobile_faxgroup_details; there is no reqtype header.
     */
    public void getFaxGroupDetailsFromServer() {

        try {

            WSLog.writeErrLog(TAG, "[getFaxGroupDetailsFromServer] : ");
            int siteId = WSSharePreferences.getInstance().getIntParam("siteid");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("siteid", siteId+""));

            String strProtocolNum = "75";
            String strProtocolName = "mobile_faxgroup_details";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSMSPermissionSettingsFromServer] Exception : " + e);
        }
    }

    /**
     * Builds one FAXUSERS row per index from 0 to the count by chaining the ContentValues overload
     * of getData field by field; a negative count skips the loop, so nothing is inserted.
     */
    public void insertFaxUserDetailsToDB(XMLParser parser){
        try {

            String strPath = "faxdetails.faxuserslist.faxusers";

            int nCount = parser.getListCount(strPath, "listcount");
            WSLog.writeInfoLog(TAG, "[processFaxGroupDetails] faxusers count : " + nCount);

            ArrayList<ContentValues> arrFaxGroups = new ArrayList<>();
            for(int i = 0; i <= nCount; i++){

                ContentValues cv = parser.getData(i,strPath,
                        "agentid",new ContentValues());
                cv = parser.getData(i, strPath,"code",
                        cv);
                cv = parser.getData(i, strPath,"siteid",
                        cv);
                cv = parser.getData(i, strPath,"privilege",
                        cv);
                cv = parser.getData(i, strPath,"created_on",
                        cv);
                arrFaxGroups.add(cv);

            }

            if(arrFaxGroups.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("FAXUSERS", arrFaxGroups);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[insertFaxUserDetailsToDB] Exception : " + e);
        }
    }

    /**
     * Same chaining pattern as the fax users, writing code, title, site, mail, retry, time-zone,
     * caller and creation fields into FAXGROUPS.
     */
    public void insertFaxGroupsDetailsToDB(XMLParser parser){
        try {

            String strPath = "faxdetails.faxgroupslist.faxgroups";

            int nCount = parser.getListCount(strPath, "listcount");
            WSLog.writeInfoLog(TAG, "[processFaxGroupDetails] faxgroups count : " + nCount);

            ArrayList<ContentValues> arrFaxGroups = new ArrayList<>();
            for(int i = 0; i <= nCount; i++){

                ContentValues cv = parser.getData(i,strPath, "code",new ContentValues());
                cv = parser.getData(i, strPath,"title",
                        cv);
                cv = parser.getData(i, strPath,"siteid", cv);
                cv = parser.getData(i, strPath,"mailid", cv);
                cv = parser.getData(i, strPath,"retries", cv);
                cv = parser.getData(i, strPath,"timezone", cv);
                cv = parser.getData(i, strPath,"callerid", cv);
                cv = parser.getData(i, strPath,"createdon", cv);
                arrFaxGroups.add(cv);

            }

            if(arrFaxGroups.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("FAXGROUPS", arrFaxGroups);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[insertFaxGroupsDetailsToDB] Exception : " + e);
        }
    }

    /**
     * Writes the profile rows into SMARTFAX; fax_profile is overwritten for every row, so the last
     * row's "first,last" pair is what getMyPersonalFaxDetails reads.
     */
    public void insertFaxProfileDetailsToDB(XMLParser parser){
        try {

            String strPath = "faxdetails.faxprofilelist.faxprofile";

            int nCount = parser.getListCount(strPath, "listcount");
            WSLog.writeInfoLog(TAG, "[insertFaxProfileDetailsToDB] faxprofile count : " + nCount);

            ArrayList<ContentValues> arrFaxGroups = new ArrayList<>();
            for(int i = 0; i <= nCount; i++){

                ContentValues cv = parser.getData(i,strPath, "siteid",new ContentValues());
                cv = parser.getData(i, strPath,"firstname", cv);
                cv = parser.getData(i, strPath,"lastname", cv);
                cv = parser.getData(i, strPath,"faxemail", cv);
                cv = parser.getData(i, strPath,"faxnumber", cv);
                cv = parser.getData(i, strPath,"moderator", cv);
                cv = parser.getData(i, strPath,"sendnotify", cv);
                arrFaxGroups.add(cv);

                WSSharePreferences.getInstance().setStringParam("fax_profile",
                        cv.getAsString("firstname")+","+cv.getAsString("lastname"));

            }

            if(arrFaxGroups.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("SMARTFAX", arrFaxGroups);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[insertFaxProfileDetailsToDB] Exception : " + e);
        }
    }

    /**
     * Chains the fax fields into one row per index and copies faxid into id after faxdate;
     * groupname is added in the same call that appends the row. After a non-empty insert,
     * updateFaxRecentData rebuilds the fax recents from the stored faxes.
     */
    public void insertFaxDetailsToDB(XMLParser parser){
        try {

            String strPath = "faxdetails.faxdatalist.faxdata";

            int nCount = parser.getListCount(strPath, "listcount");
            WSLog.writeInfoLog(TAG, "[insertFaxDetailsToDB] faxdata count : " + nCount);

            ArrayList<ContentValues> arrFaxes = new ArrayList<>();
            for(int i = 0; i <= nCount; i++){

                ContentValues cv = parser.getData(i,strPath, "username" ,new ContentValues());
                cv = parser.getData(i, strPath,"type", cv);
                cv = parser.getData(i, strPath,"faxid", cv);
                cv = parser.getData(i, strPath,"faxfile", cv);
                cv = parser.getData(i, strPath,"pages", cv);
                cv = parser.getData(i, strPath,"fromDID", cv);
                cv = parser.getData(i, strPath,"toDID", cv);
                cv = parser.getData(i, strPath,"size", cv);
                cv = parser.getData(i, strPath,"email", cv);
                cv = parser.getData(i, strPath,"faxdate", cv);
                cv.put("id", cv.getAsString("faxid"));
                cv = parser.getData(i, strPath,"timestamp", cv);
                cv = parser.getData(i, strPath,"pdf_physical_ref_id", cv);
                cv = parser.getData(i, strPath,"resolution", cv);
                cv = parser.getData(i, strPath,"group_code", cv);
                cv = parser.getData(i, strPath,"status", cv);
                cv = parser.getData(i, strPath,"status_code", cv);
                cv = parser.getData(i, strPath,"transmissonrate", cv);
                cv = parser.getData(i, strPath,"sent_pages", cv);
                cv = parser.getData(i, strPath,"retry_count", cv);
                arrFaxes.add(parser.getData(i, strPath,"groupname", cv));

            }

            if(arrFaxes.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("FAXES", arrFaxes);
                UCCHelper.getInstance().updateFaxRecentData();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[insertFaxDetailsToDB] Exception : " + e);
        }
    }

    /**
     * Splits fax_profile on commas and uses it only when there are exactly two parts: "Ann,Lee"
     * gives "My Personal Fax(Ann Lee)" with no space before the bracket. Any other shape keeps the
     * plain title.
     */
    public String getMyPersonalFaxDetails(){
        String strTitle = "My Personal Fax";
        try{

            String strProfileDetails = WSSharePreferences.getInstance().getParam("fax_profile");
            if(strProfileDetails != null && !strProfileDetails.isEmpty()){
               String strDetails[] = strProfileDetails.split(",");
               if(strDetails.length == 2){
                    strTitle = "My Personal Fax" + "(" + strDetails[0] + " " + strDetails[1] + ")";
               }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[getMyPersonalFaxDetails] Exception : " + e);
        }
        return strTitle;
    }

    /**
     * Reads the newest faxes per group, packs the listed fields of each into a JSON string, and
     * formats one recents insert per row using the current time, group code, user name twice, that
     * JSON twice, the fax date and the fixed values shown. Old fax recents are deleted only when
     * there is at least one new statement, so an empty result keeps the old entries; update id 24
     * is cleared either way unless an exception escapes.
     */
    public void updateFaxRecentData(){
        try{

            ArrayList<String> queries = new ArrayList<>();

            String query = WorldsmartQueriesList.QUERY_FAX_LIST_SELECTED_RECENT_BYGROUP;
            ArrayList<ContentValues> arrFaxRecent = UCCDBOperations.getInstance().getLocalList(query);

            if(arrFaxRecent.size() < 0) return;

            for(ContentValues cv : arrFaxRecent){

                String content = "";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("size", cv.getAsString("size"));
                jsonObject.put("type",cv.getAsString("type"));
                jsonObject.put("faxfile", cv.getAsString("faxfile"));
                jsonObject.put("pages", cv.getAsString("pages"));
                jsonObject.put("toDID",cv.getAsString("toDID"));
                jsonObject.put("fromDID", cv.getAsString("fromDID"));
                jsonObject.put("faxid",cv.getAsString("faxid"));
                jsonObject.put("group_code", cv.getAsString("group_code"));
                jsonObject.put("groupname",cv.getAsString("groupname"));
                jsonObject.put("status_code", cv.getAsString("status_code"));
                content = jsonObject.toString();
                String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT,new String[] {""+
                        Calendar.getInstance().getTimeInMillis(), cv.getAsString("group_code"),
                        cv.getAsString("username"), cv.getAsString("username"),
                        content,cv.getAsString("faxdate"), "0", "0",
                        "42", "5", "5",
                        content, "1"});

                queries.add(strQuery);
            }

            if(queries.size() > 0) {
                UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_FAX_DELETE,
                        null);
                UCCDBOperations.getInstance().executeQueries(queries);
            }

            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(24);

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[deleteFaxRecentData] Exception : " + e);
        }
    }


    /**
     * Requests ULM unavailable comments: reqtype ulmcommentsettings, protocol 76.
     */
    public void sendULMUnavailableCommentsServerReq() {

        try {

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "ulmcommentsettings"));

            String strProtocolNum = "76";
            String strProtocolName = "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAddonsSettingsServerReq] Exception : " + e);
        }
    }


    /**
     * Stores the comments feature flag first, then reads rows from strPath plus
     * ".ulm_comments.ulmcomment", each with id and comment, and insert-or-replaces them into
     * ulm_unavailable_comments. Update id 26 is cleared unless an exception escapes.
     */
    public void insertULMCommentsToDB(XMLParser parser,String strPath){
        try {


            int ulmUnavailableFlag = parser.getIntData(strPath, "ulm_comment_feature_enable");
            WSSharePreferences.getInstance().setIntParam("ulm_unavailable_commnets_display",ulmUnavailableFlag);




            String strCommentsPath = strPath + ".ulm_comments";

             strPath = strCommentsPath + ".ulmcomment";

            int nCount = parser.getListCount(strPath, "listcount");
            WSLog.writeInfoLog(TAG, "[insertULMCommentsToDB] ulmcomment count : " + nCount);

            ArrayList<ContentValues> arrULMComments = new ArrayList<>();
            for(int i = 0; i <= nCount; i++){

                ContentValues cv = parser.getData(i,strPath, "id" ,new ContentValues());
                cv = parser.getData(i, strPath,"comment", cv);


                arrULMComments.add(cv);

            }

            if(arrULMComments.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("ulm_unavailable_comments", arrULMComments);
            }
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(26);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[insertFaxUserDetailsToDB] Exception : " + e);
        }
    }

    /**
     * Skips open SIP users and offline devices. Otherwise it sends the stored xauthtoken as
     * wdauthtoken, the SIP-formatted logged-in user, device id, user agent, isStrReq "true" and
     * tls_ping_settings "1" with protocol 77.
     */
    public void getSoftpPhoneAuthkeyFromServer() {
        try {

            if(SoftPhoneHandler.getInstance().isOpenSipUser()){
                WSLog.writeErrLog(TAG,"[getSoftpPhoneAuthkeyFromServer] = Logged with Open SIP user =");
                return;
            }

            if(!APPMediator.getInstance().isNetworkAvailable()){
                WSLog.writeErrLog(TAG,"[getSoftpPhoneAuthkeyFromServer] ============== NO INTERNET CONNECTION ================== ");
                return;
            }

            WSLog.writeErrLog(TAG,"[getSoftpPhoneAuthkeyFromServer] ==============================  REQUESTING TO SERVER FOR AUTH KEY =============================== ");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("wdauthtoken",
                    WSSharePreferences.getInstance().getParam("xauthtoken")));
            reqHeaders.add(new BasicNameValuePair("userName",
                    APPMediator.getInstance().getSIPFormatedBuddyName(
                            ContactsHandler.getInstance().getLoggedInUser())));
            reqHeaders.add(new BasicNameValuePair("device_macid",
                    APPMediator.getInstance().getDeviceId()));
            reqHeaders.add(new BasicNameValuePair("sipuseragent",
                    APPMediator.getInstance().getAndroidUserAgent()));
            reqHeaders.add(new BasicNameValuePair("isStrReq","true"));
            reqHeaders.add(new BasicNameValuePair("tls_ping_settings","1"));


            String strProtocolNum = "77";
            String strProtocolName =  "mobile_sip_authkey";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getSoftpPhoneAuthkeyFromServer] Exception : " + e);
        }
    }

    /**
     * Sends the same identity headers as the auth-key request but without tls_ping_settings and
     * without the open SIP check, using protocol 78; it is skipped only when offline.
     */
    public void sendAuthkeySignOutToServer() {
        try {

            if(!APPMediator.getInstance().isNetworkAvailable()){
                WSLog.writeErrLog(TAG,"[sendAuthkeySignOutToServer] ============== NO INTERNET CONNECTION ================== ");
                return;
            }

            WSLog.writeErrLog(TAG,"[sendAuthkeySignOutToServer] ==============================  REQUESTING TO SERVER FOR AUTH KEY SIGN OUT  =============================== ");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("wdauthtoken",
                    WSSharePreferences.getInstance().getParam("xauthtoken")));
            reqHeaders.add(new BasicNameValuePair("userName",
                    APPMediator.getInstance().getSIPFormatedBuddyName(
                            ContactsHandler.getInstance().getLoggedInUser())));
            reqHeaders.add(new BasicNameValuePair("device_macid",
                    APPMediator.getInstance().getDeviceId()));
            reqHeaders.add(new BasicNameValuePair("sipuseragent",
                    APPMediator.getInstance().getAndroidUserAgent()));
            reqHeaders.add(new BasicNameValuePair("isStrReq","true"));



            String strProtocolNum = "78";
            String strProtocolName =  "mobile_sip_authkey_signout";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAuthkeySignOutToServer] Exception : " + e);
        }
    }

    /**
     * Sends reqtype moblie_sip_properties, spelled as the server expects, with protocol 79 and no
     * network check.
     */
    public void sendRequestForSIPSettings(){
        try {
            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "moblie_sip_properties"));

            String strProtocolNum =  "79";
            String strProtocolName =  "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendRequestForSIPSettings] Exception : " + e);        }
    }

    /**
     * Sends reqtype moblie_sip_settings with protocol 80, and only when the network is available.
     */
    public void loadUpdatedSIPSettings(){
        try {

            if(!APPMediator.getInstance().isNetworkAvailable()){
                WSLog.writeErrLog(TAG,"[loadUpdatedSIPSettings] No Internet Available : ");
                return;
            }
            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "moblie_sip_settings"));

            String strProtocolNum =  "80";
            String strProtocolName =  "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[loadUpdatedSIPSettings] Exception : " + e);
        }
    }
    /**
     * Reads from settings.mobilesettings.moblie_sip_settings, without the allinonedetails prefix,
     * and stores each value only when present. The full domain list is saved but tcp_sip_proxy_ip
     * is not changed here. sip_enable is false for "null" or any number other than 1; non-numeric
     * text throws and leaves update id 36 pending.
     */
    public void onSIPSettingsResponse(XMLParser parser){

        try{
            if(parser == null) {

                WSLog.writeErrLog(TAG,"[sendRequestForSIPSettings] ============== GOT parser NULL =================  ");
                return;
            }

            String strSIPData = "settings.mobilesettings.moblie_sip_settings";
            String strDomains = parser.getData(strSIPData, "tcp_sip_proxy_ip");
            String strPort = parser.getData(strSIPData, "tcp_sip_proxy_port");
            String strSIPEnable = parser.getData(strSIPData, "sip_enable_status");

            WSLog.writeInfoLog(TAG, "onSIPSettingsResponse: ------------- strSIPDomain :  " + strDomains);

            if(strDomains != null && !strDomains.isEmpty())
                WSSharePreferences.getInstance().setStringParam("mobile_sip_proxy_domains", strDomains);

            if(strPort != null && !strPort.isEmpty())
                WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_port", strPort);

            if(strSIPEnable != null && !strSIPEnable.isEmpty()) {
                if (strSIPEnable.equalsIgnoreCase("null") || Integer.parseInt(strSIPEnable) != 1) {
                    WSSharePreferences.getInstance().setBoolParam("sip_enable", false);

                } else {

                    WSSharePreferences.getInstance().setBoolParam("sip_enable", true);

                }
            }
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(36);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onSIPSettingsResponse] Exception : " + e);
        }
    }

    /**
     * Restarts the softphone when the port changed or the enable state is not "stored true and new
     * true", provided both port and enable were sent; otherwise it only refreshes the proxy domain
     * and asks the handler to verify its SIP stack.
     */
    public void onUpdateSIPSettingsResponse(XMLParser parser) {

        try{
            if(parser == null) {
                WSLog.writeErrLog(TAG,"[onUpdateSIPSettingsResponse] ============== GOT parser NULL =================  ");
                return;
            }

            String strSIPData = "settings.mobilesettings.moblie_sip_settings";
            String strDomains = parser.getData(strSIPData, "tcp_sip_proxy_ip");
            String strPort = parser.getData(strSIPData, "tcp_sip_proxy_port");
            String strSIPEnable = parser.getData(strSIPData, "sip_enable_status");

            WSLog.writeErrLog(TAG,"[onUpdateSIPSettingsResponse] strSIPDomain:  " + strDomains);

            boolean isSIPPortChanged = false;
            // Starts true and turns false only when both the stored and the new value are enabled,
            // so stored false with new false still counts as a change. StringUtils.isNumeric is
            // false for null and empty text, which makes isSipEnable false in those cases.
            boolean isSIPEnableStatusChanged = true;
            boolean isSipEnable = StringUtils.isNumeric(strSIPEnable) && (Integer.parseInt(strSIPEnable) == 1);

            // A port change needs a non-empty stored port that differs from the reply ignoring
            // case: stored "5060" with new "5061" counts, and an empty stored port never does.
            String strOldPort = WSSharePreferences.getInstance().getParam("tcp_sip_proxy_port");
            if(strOldPort != null && !strOldPort.isEmpty() && !strOldPort.equalsIgnoreCase(strPort)){
               isSIPPortChanged = true;
            }

            if(WSSharePreferences.getInstance().getBoolParam("sip_enable") && isSipEnable){
                isSIPEnableStatusChanged = false;
            }

            if((isSIPPortChanged || isSIPEnableStatusChanged) && (strPort != null && !strPort.isEmpty()
                    && strSIPEnable != null && !strSIPEnable.isEmpty())){

                if(strDomains != null && !strDomains.isEmpty()){

                    // As in processSIPSettings, only the first "#"-separated domain becomes
                    // tcp_sip_proxy_ip.
                    if(strDomains.contains("#")){
                        strDomains = strDomains.split("#")[0];
                    }
                    WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_ip", strDomains);
                }

                WSLog.writeInfoLog(TAG,"[onUpdateSIPSettingsResponse] isSIPPortChanged :: " + isSIPPortChanged +
                        ", isSIPEnableStatusChanged :: " + isSIPEnableStatusChanged + ", isSipEnable :: " + isSipEnable);

                WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_port", strPort);
                WSSharePreferences.getInstance().setBoolParam("sip_enable", isSipEnable);

                // The handler is unregistered and destroyed now, and initSoftPhone runs on the
                // main looper 5000 ms later, after the new port and enable values have been
                // written.
                SoftPhoneHandler.getInstance().unRegister();
                SoftPhoneHandler.getInstance().destroy();
                new Handler(Looper.getMainLooper()).postDelayed(() -> {

                    SoftPhoneHandler.getInstance().initSoftPhone();

                }, 5000);

            }else {
                // The fallback path stores the first domain, or the primary domain when none was
                // sent, and then posts verifyAndReInitPjsip to the main thread.
                setUpdatedProxyDomainToRegister(strDomains);
                new Handler(Looper.getMainLooper()).post(() -> {
                    SoftPhoneHandler.getInstance().verifyAndReInitPjsip();
                });
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onUpdateSIPSettingsResponse] Exception : " + e);
        }
    }

    /**
     * Copies the external-storage folder into the app-specific folder on the application executor;
     * the source is left in place, mkdir only creates the last level of the path, and copy
     * failures are logged inside the task.
     */
    public void moveFilesToApplicationScope(){
        try {

            StreamsApplication.getInstance().executorService.execute(() -> {

                //Moving existing files to Application scope
                File dir = new File(Environment.getExternalStorageDirectory().getPath() + WebPageURLS.SB_UCC_FOLDER);
                File dirExternal = new File(APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER);
                try {
                    if(!dirExternal.exists()){
                        dirExternal.mkdir();
                    }
                    FileUtils.copyDirectory(dir, dirExternal);
                    WSLog.writeErrLog(TAG,"[onUpdateSIPSettingsResponse] == copyDirectory done ==");
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG,"[moveFilesToApplicationScope] Exception 11 :: " + e);

                }
            });


        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[moveFilesToApplicationScope] Exception :: " + e);
        }
    }

    /**
     * Requests meeting room details: reqtype meetingroom_details, protocol 252022.
     */
    public void sendMeetingRoomSettingsServerReq() {
        try {

            WSLog.writeErrLog(TAG, "[sendMeetingRoomSettingsServerReq] : ");

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "meetingroom_details"));

            String strProtocolNum = "252022";
            String strProtocolName = "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMeetingRoomSettingsServerReq] Exception : " + e);
        }
    }

    /**
     * With the CTC setting off, the phone type is forced to "8" for open SIP users and "1" for
     * everyone else; with it on, the value from processSoftphoneSettings stays.
     */
    public void updateCTCSettingsToSoftPhone(){
 try {

     boolean isCTCSettingEnableDisable = WSSharePreferences.getInstance().
             getBoolParam(Params.IS_CTC_SETTING_ENABLE_DISABLE);
     if (!isCTCSettingEnableDisable) {
         WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.phonetype",
                 SoftPhoneHandler.getInstance().isOpenSipUser() ? "8" : "1");
     }
 }catch (Exception e){
        WSLog.writeErrLog(TAG,"[updateCTCSettingsToSoftPhone] Exception : " + e);
 }
    }

    /**
     * Saves the first "#" entry as the proxy IP, or, when the list is empty, the mediator's
     * primary domain and switches SIP registration to it; the full list, even null, is then passed
     * to the handler as its failure domains.
     */
    private void setUpdatedProxyDomainToRegister(String strDomains){
        try{
            if(strDomains != null && !strDomains.isEmpty()){
                String strDomainsList[] = strDomains.split("#");
                WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_ip",
                        strDomainsList[0]);
            }else{
                String strPrimaryDomainName = APPMediator.getInstance().getPrimaryDomainName();
                WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_ip",
                        strPrimaryDomainName);
                APPMediator.getInstance().setPrimaryDomainToSIPRegister();
            }
            SoftPhoneHandler.getInstance().setStrFailureDomains(strDomains);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[setUpdatedProxyDomainToRegister] Exception : " + e);
        }

    }

    /**
     * Requests DND settings with reqtype moblie_dnd_settings and the stored siteid, protocol
     * 190124.
     */
    public void sendRequestForDNDSettings(){
        try {

            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "moblie_dnd_settings"));
            reqHeaders.add(new BasicNameValuePair("siteid",
                    String.valueOf(WSSharePreferences.getInstance().getIntParam("siteid"))));

            String strProtocolNum =  "190124";
            String strProtocolName =  "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendRequestForDNDSettings] Exception : " + e);        }
    }

    /**
     * User recording actions are allowed only when call-level recording is on (value missing or
     * "1") and user action is not disabled (value missing or "0"). recording "0", or
     * useractiondisabled "1", stores false. Non-numeric values throw before either notification is
     * sent.
     */
    public void processCallRecordingOption(XMLParser parser) {

        try{
            String useractiondisabledCallLevelStr = parser.getData("Message.XMLChatter", "useractiondisabled");
            String S2Sactionstr = parser.getData("Message.XMLChatter", "recording");
            boolean enableUseraction = (useractiondisabledCallLevelStr == null || useractiondisabledCallLevelStr.isEmpty() || Integer.parseInt(useractiondisabledCallLevelStr) == 0);
            boolean isCallLevelRecording = ((S2Sactionstr == null || S2Sactionstr.isEmpty()) || Integer.parseInt(S2Sactionstr) == 1);
            WSSharePreferences.getInstance().setBoolParam("useractiondisabled", isCallLevelRecording && enableUseraction);
            WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", "");
            WSNotification.getInstance().sendNotification("notification_ulm_calls_info_update","");
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[processCallRecordingOption] Exception : "+e);
        }
    }

    /**
     * Returns early when no open SIP username is sent, so display options and the other fields
     * keep their earlier values. Each remaining field is stored only when present, and the
     * password is trimmed.
     */
    public void processOpenSIPSettings(XMLParser parser){
        try {

            String strOpenSipUserName = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "open_sip_username");
            String strOpenSipAuthUserName = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "open_sip_auth_username");
            String strOpenSipAuthPassword = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "open_sip_auth_pwd");
            String strOpenSipOutBoundProxy = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "open_sip_outbound_proxy");
            String strOpenSipDomain = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "open_sip_domain");
            String strCompanyName = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "company_name");
            String strOpenSipParkNumber = parser.getData("allinonedetails.settings.mobilesettings.open_sip_settings", "open_sip_park_number");

            if(strOpenSipUserName == null || strOpenSipUserName.isEmpty()){
                WSLog.writeErrLog(TAG, "[processOpenSIPSettings]: == NO OPEN SIP DETAILS ==== ");
                return;
            }
            WSSharePreferences.getInstance().setStringParam("open_sip_username", strOpenSipUserName);

            processOpenSIPDisplaySettings(parser);

            if(strOpenSipAuthUserName != null && !strOpenSipAuthUserName.isEmpty())
                WSSharePreferences.getInstance().setStringParam("open_sip_auth_username", strOpenSipAuthUserName);

            if(strOpenSipAuthPassword != null && !strOpenSipAuthPassword.isEmpty())
                WSSharePreferences.getInstance().setStringParam("open_sip_auth_pwd", strOpenSipAuthPassword.trim());

            if(strOpenSipOutBoundProxy != null && !strOpenSipOutBoundProxy.isEmpty())
                WSSharePreferences.getInstance().setStringParam("open_sip_outbound_proxy", strOpenSipOutBoundProxy);

            if(strOpenSipDomain != null && !strOpenSipDomain.isEmpty())
                WSSharePreferences.getInstance().setStringParam("open_sip_domain", strOpenSipDomain);

            // The port is whatever follows the last colon of the outbound proxy:
            // "proxy.example:5080" stores "5080".
            if(strOpenSipOutBoundProxy != null && strOpenSipOutBoundProxy.contains(":"))
                WSSharePreferences.getInstance().setStringParam("open_sip_domain_port", strOpenSipOutBoundProxy.substring(strOpenSipOutBoundProxy.lastIndexOf(":") + 1));

            if(strCompanyName != null && !strCompanyName.isEmpty())
                WSSharePreferences.getInstance().setStringParam("company_name", strCompanyName);

            if(strOpenSipParkNumber != null && !strOpenSipParkNumber.isEmpty())
                WSSharePreferences.getInstance().setStringParam("open_sip_park_number", strOpenSipParkNumber);
            WSLog.writeInfoLog(TAG, "processOpenSIPSettings: ---strOpenSipAuthName:  " +
                    strOpenSipAuthUserName +
                    ", strOpenSipOutBoundProxy: " + strOpenSipOutBoundProxy + ", strOpenSipDomain: " + strOpenSipDomain
                    );
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processOpenSIPSettings] Exception : " + e);
        }
    }

    /**
     * The display options are saved as one JSON string, and only when invite_to_signup is present.
     * org.json drops a key whose put value is null, so options missing from the reply are absent
     * from the stored JSON.
     */
    private void processOpenSIPDisplaySettings(XMLParser parser){

        try {
            JSONObject object = new JSONObject();
            String strOpenSipDisInviteToSignUp = parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "invite_to_signup");
            if(strOpenSipDisInviteToSignUp != null && !strOpenSipDisInviteToSignUp.isEmpty()){
                object.put("invite_to_signup", strOpenSipDisInviteToSignUp);
                object.put("sb_call_recording", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "sb_call_recording"));
                object.put("connect_cacb", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "connect_cacb"));
                object.put("call_forward_pstn_field", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "call_forward_pstn_field"));
                object.put("ring_popup_forward", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "ring_popup_forward"));
                object.put("dialpad_pstn", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "dialpad_pstn"));
                object.put("vm_transfer", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "vm_transfer"));
                object.put("call_park", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "call_park"));
                object.put("mobile_call_preferences", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "mobile_call_preferences"));
                object.put("call_forward_on_ringing", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "call_forward_on_ringing"));
                object.put("buddy_forward_pstn_field", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "buddy_forward_pstn_field"));
                object.put("ace_mute", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "ace_mute"));
                object.put("ace_call_park", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "ace_call_park"));
                object.put("ace_warm_transfer", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "ace_warm_transfer"));
                object.put("persistent_monitor", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "persistent_monitor"));
                object.put("ulm_supervisory_monitor", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "ulm_supervisory_monitor"));
                object.put("ulm_acd_section", parser.getData("allinonedetails.settings.mobilesettings.opensipsDispOpts", "ulm_acd_section"));
                WSSharePreferences.getInstance().setStringParam("opensipsDispOpts", object.toString());
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processOpenSIPDisplaySettings] Exception : " + e);
        }
    }

    /**
     * Non-open-SIP users, missing options and a missing or empty option value all count as
     * enabled; only a value other than 1 disables. With stored {"call_park":"0"},
     * isFeatureEnabled("call_park") is false. Non-numeric text throws and leaves the result true.
     */
    public boolean isFeatureEnabled(String strFeatureRule){
        boolean isFeatureEnabled = true;
        try {

            if(!SoftPhoneHandler.getInstance().isOpenSipUser()) return true;
            String strDisplayOPts = WSSharePreferences.getInstance().getParam("opensipsDispOpts");
            if(strDisplayOPts == null || strDisplayOPts.isEmpty()){
                return true;
            }
            JSONObject jsonObject = new JSONObject(strDisplayOPts);
            String strValue = "";
            if(jsonObject.has(strFeatureRule)){
                strValue = jsonObject.getString(strFeatureRule);
            }

            int isEnabled = (strValue.isEmpty()? 1: Integer.parseInt(strValue));
            isFeatureEnabled = (isEnabled == 1);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[isFeatureEnabled] Exception : " + e);
        }
        return isFeatureEnabled;
    }
    /**
     * Applies the DND status only when the message's user matches the logged-in user ignoring
     * case, stores it in softphone_dnd for isDNDEnabled, and tells the UI to refresh the DND
     * option.
     */
    public void processOpenSIPDNDStatus(XMLParser parser){
        try {

            String strUsername = parser.getData("Message", "user");
            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            if(!strUsername.equalsIgnoreCase(strLoggedInUser)) return;
            int isDND = parser.getIntData("Message", "status");
            WSSharePreferences.getInstance().setIntParam("softphone_dnd", isDND);
            WSNotification.getInstance().sendNotification("ws_notification_dnd_option_visible_update","");
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processOpenSIPDNDStatus] Exception :: " + e);
        }
    }

    /**
     * Requests the company name with reqtype mobile_company_name and the stored siteid, protocol
     * 26072025.
     */
    public void sendRequestForCompanyName(){
        try {
            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "mobile_company_name"));
            reqHeaders.add(new BasicNameValuePair("siteid",
                    String.valueOf(WSSharePreferences.getInstance().getIntParam("siteid"))));

            String strProtocolNum =  "26072025";
            String strProtocolName =  "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendRequestForCompanyName] Exception : " + e);        }
    }

    /**
     * Stores the codec list as one raw string and only when it is non-empty, so an empty reply
     * keeps the previous list.
     */
    private void processCodesSettings(XMLParser parser){
        try {

            String strCodes = parser.getData("allinonedetails.settings.mobilesettings", "mobile_sip_codecs");
            if(strCodes == null || strCodes.isEmpty()){
                WSLog.writeErrLog(TAG,"[processCodesSettings] ============== NO CODECS VALUES =================  ");
                return;
            }
            WSLog.writeInfoLog(TAG, "[processCodesSettings] strCodes:  " + strCodes);
            WSSharePreferences.getInstance().setStringParam("mobile_sip_codecs", strCodes);

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processCodesSettings] Exception : " + e);
        }
    }

    /**
     * Requests the SIP codec list with reqtype mobile_sip_codecs and the stored siteid, protocol
     * 13012026.
     */
    public void sendRequestForSIPCodecs(){
        try {
            List<NameValuePair> reqHeaders = new ArrayList<>();
            reqHeaders.add(new BasicNameValuePair("reqtype",
                    "mobile_sip_codecs"));
            reqHeaders.add(new BasicNameValuePair("siteid",
                    String.valueOf(WSSharePreferences.getInstance().getIntParam("siteid"))));

            String strProtocolNum =  "13012026";
            String strProtocolName =  "mobile_settings";
            String[] strDataArray = new String[]{strProtocolNum, strProtocolName };
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = reqHeaders;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), strDataArray);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[sendRequestForSIPCodecs] Exception : " + e);        }
    }
}
