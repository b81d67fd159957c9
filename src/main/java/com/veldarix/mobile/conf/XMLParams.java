/*
 * Holds string constants, in one class with no methods or state, that name XML elements,
 * attributes and dot-separated element paths, plus keys for web-service values, async results and
 * call buttons. A dotted value lists nested element names from the root down, so the last segment
 * is the element it ends on; a value with no dot is a single name. Being static final String
 * literals, these are compile-time constants that Java copies into every class reading them, so a
 * changed value reaches callers only after they are recompiled. Many constants in different groups
 * share the same text, such as status, datetime, type and tname.
 */
package com.veldarix.mobile.conf;

/**
 * Contains xpaths of xml tags
 */
public class XMLParams {
    // Mobile Settings Tags
    public static final String TAG_MOBILE_SETTINGS = "allinonedetails.settings.mobilesettings";
    /**
     * Extends TAG_MOBILE_SETTINGS by generalsettings.settings, ending at the settings element
     * under generalsettings; TAG_SETTINGS_SOFTPHONE follows the same shape under
     * softphonesettings.
     */
    public static final String TAG_SETTINGS_GENERAL = "allinonedetails.settings.mobilesettings.generalsettings.settings";
    public static final String TAG_SETTINGS_SOFTPHONE = "allinonedetails.settings.mobilesettings.softphonesettings.settings";
    /**
     * Ends at plan elements under callforwardplans; TAG_GET_CALLFORWARD_PLANS and
     * TAG_CALLFORWARD_PLANS hold shorter trailing parts of this same path.
     */
    public static final String TAG_SETTINGS_CALLFORWARD = "allinonedetails.settings.mobilesettings.callforwardplans.plan";
    public static final String TAG_SETTINGS_SMS = "allinonedetails.settings.mobilesettings.smssettings";
    /**
     * Ends at statusmessage elements under custommessages, unlike TAG_SETTINGS_SMS above, which
     * stops at smssettings itself.
     */
    public static final String TAG_CUSTOM_STATUS_MESSAGES = "allinonedetails.settings.mobilesettings.custommessages.statusmessage";
    /**
     * Segment names here mix case, as in opensipsDispOpts and connectSettings below; XML names
     * match case-sensitively, so the value text decides what is found, not the constant name.
     */
    public static final String TAG_OPEN_SIP_DISPLAY_SETTINGS = "allinonedetails.settings.mobilesettings.opensipsDispOpts";
    public static final String TAG_CONNECT_SETTINGS = "allinonedetails.settings.mobilesettings.connectSettings";
    public static final String TAG_OPEN_SIP_SETTINGS = "allinonedetails.settings.mobilesettings.open_sip_settings";
    /**
     * The value text, not the constant name, is what must match the element name in the document,
     * character for character.
     */
    public static final String TAG_SIP_SETTINGS = "allinonedetails.settings.mobilesettings.moblie_sip_settings";
    /**
     * Rooted at allinonedetails like the settings paths but under buddydetails.buddylist;
     * XML_TAG_OTHER_ACC_USER_DETAILS ends at the same buddy element name without the
     * allinonedetails root or the buddylist step.
     */
    public static final String TAG_CONTACTS = "allinonedetails.buddydetails.buddylist.buddy";
    // Other Account User Tags
    public static final String XML_TAG_OTHER_ACC_USER_DETAILS = "buddydetails.buddy";
    // Communications List Tags
    public static final String TAG_COMMUNICATIONS_LIST = "container.object";
    // Notifications Tags
    public static final String TAG_NOTIFICATIONS_CHATS = "allinonedetails.notifications.chat";
    /**
     * Each notifications path shares the allinonedetails.notifications prefix and differs only in
     * its last segment; voicemails is plural here while chat, call and groupchat are singular.
     */
    public static final String TAG_NOTIFICATIONS_CALLS = "allinonedetails.notifications.call";
    public static final String TAG_NOTIFICATIONS_VOICEMAILS = "allinonedetails.notifications.voicemails";
    public static final String TAG_NOTIFICATIONS_GROUPCHAT = "allinonedetails.notifications.groupchat";
    // Voice Mails Tags
    public static final String TAG_VOICEMAILS_LIST = "voicemails.voicemailsdetails.voicemail";
    /**
     * Shares voicemails.voicemailsdetails with TAG_VOICEMAILS_LIST and ends at deletedvoicemails
     * instead of voicemail.
     */
    public static final String TAG_DELETED_VOICEMAILS_LIST = "voicemails.voicemailsdetails.deletedvoicemails";
    // Call Records Tags
    public static final String TAG_CALLS = "";
    // Connect Me Tags
    public static final String TAG_CM_DIDPHONE_NUMBERS = "connectmedetails";
    /**
     * Extends TAG_CM_DIDPHONE_NUMBERS, whose value is only the connectmedetails root, by two
     * segments down to connectmeurl.
     */
    public static final String TAG_CM_SESSION_HISTORY = "connectmedetails.databasedetails.connectmeurl";
    // Team Search Tag
    public static final String TAG_REQ_TYPE_TEAM_SEARCH = "stream_search.teamsearch.teamsearch";
    // Custom Status Request Tags
    public static final String TAG_CREATE_CUSTOM_STATUS = "mobile_process_statusmessage.newcustommessage.custommessagekey";
    // Settings: Call Forward Plans Tags Paths from MobileSettings Response
    public static final String TAG_GET_CALLFORWARD_PLANS = "settings.mobilesettings.callforwardplans.plan";
    /**
     * Same as TAG_SETTINGS_SMS without the leading allinonedetails segment, as
     * TAG_GET_CALLFORWARD_PLANS is to TAG_SETTINGS_CALLFORWARD, so both start from a settings root
     * element.
     */
    public static final String TAG_GET_SMS_SETTINGS = "settings.mobilesettings.smssettings";
    // IM Status Tag Path
    public static final String TAG_CHAT_IM_STATUS_MESSAGES = "customims.chatimmessages.immessage";
    // MADM Tags
    public static final String TAG_MADM_AUTHENTICATION = "madm.madmstatus.authentication";
    /**
     * Shares the madm root with TAG_MADM_AUTHENTICATION; this path ends at session elements under
     * madmdevices.
     */
    public static final String TAG_MADM_LIST = "madm.madmdevices.session";
    // CallForward Tags
    public static final String TAG_CALLFORWARD_PLANS = "callforwardplans.plan";
    //TurmServer Details
    public static final String TAG_GET_TURN_SERVER_DETAILS = "turn_details";
    /**
     * Attribute names that the root element of TEMP_TURN_SERVER_XML_DETAILS carries:
     * turn_ipv6_status and turn_tcp_support here, timeout_to_fetch_turn below.
     */
    public static final String TURN_IPV6_STATUS = "turn_ipv6_status";
    public static final String TURN_TCP_SUPPORT = "turn_tcp_support";
    /**
     * This name does not appear in TEMP_TURN_SERVER_XML_DETAILS, so a lookup of it against that
     * document finds no value.
     */
    public static final String TURN_DETAILS_LIST_COUNT = "turn_details_list_count";
    public static final String TIMEOUT_TO_FETCH_TURN = "timeout_to_fetch_turn";
    /**
     * Same text as TAG_GET_TURN_SERVER_DETAILS; both name the root element of
     * TEMP_TURN_SERVER_XML_DETAILS.
     */
    public static final String TURN_DETAILS = "turn_details";
    /**
     * Child of turn_details; in TEMP_TURN_SERVER_XML_DETAILS the one turn element wraps turn_urls,
     * turn_username and turn_password in that order.
     */
    public static final String TURN = "turn";
    /**
     * In TEMP_TURN_SERVER_XML_DETAILS these three children hold CDATA sections, so their text is
     * taken as written without markup parsing; the URL text is a turn: URI with a transport query.
     */
    public static final String TURN_URL = "turn_urls";
    public static final String TURN_USERNAME = "turn_username";
    public static final String TURN_PASSWORD = "turn_password";
    /**
     * A complete turn_details document as one Java literal, with quotes escaped: three attributes,
     * where both flags are true and timeout_to_fetch_turn is 3, and one turn child. Its element
     * and attribute names must stay in step with the TURN constants above for lookups by those
     * names to find its values.
     */
    public static final String TEMP_TURN_SERVER_XML_DETAILS = "<turn_details  turn_ipv6_status=\"true\"  turn_tcp_support=\"true\"  timeout_to_fetch_turn=\"3\"> <turn><turn_urls><![CDATA[turn:203.0.113.10:3478?transport=udp]]></turn_urls><turn_username><![CDATA[TURN_USERNAME_PLACEHOLDER]]></turn_username><turn_password><![CDATA[TURN_PASSWORD_PLACEHOLDER]]></turn_password></turn></turn_details>";
    // SoftPhone Tags
    public static final String TAG_SOFTPHONE = "softphone.softphonesettings.settings";
    //Mobile Client Ip Tag
    public static final String TAG_MOBILE_CLIENT_IP = "streams.mobile";
    /**
     * Plain name with no dots, kept apart from the streams.mobile path in TAG_MOBILE_CLIENT_IP
     * above it.
     */
    public static final String CLIENTIP = "clientip";
    //Stream Historytag
    public static final String TAG_STREAM_HISTORY = "streamhistory.chat";
    // Stream Members Tag
    public static final String TAG_STREAM_MEMEBRS = "stream_members.buddy";
    // Add-ons List Tag
    public static final String TAG_ADDON_LIST = "addons_list";
    // WebService Keys Tag
    public static final String WS_KEY_CMENABLED = "cmenable";
    /**
     * Web-service keys are flat names; lookups by String equality are exact and case-sensitive, so
     * each matches only its own text.
     */
    public static final String WS_KEY_ACDHUNTGROUPENABLED = "isacdhuntgroupenabled";
    public static final String WS_KEY_ULMENABLED = "ulmenable";
    /**
     * The looked-up text is iscolleaguesgroupenabled, and the next constant reads
     * iscompanyteamsenabled; callers get whatever those keys hold.
     */
    public static final String WS_KEY_COLLLEAGESDISABLE = "iscolleaguesgroupenabled";
    public static final String WS_KEY_COMPANYTEAMSDISABLE = "iscompanyteamsenabled";
    /**
     * Multi-login status and count are separate keys, multiloginstatus and multilogincount.
     */
    public static final String WS_KEY_MULTILOGINSTATUS = "multiloginstatus";
    public static final String WS_KEY_MULTILOGINCOUNT = "multilogincount";
    public static final String WS_KEY_PUBLICTEAMSEARCHBLOCK = "publicteamsearchblock";
    public static final String WS_KEY_PUBLICTEAMCREATEBLOCK = "publicteamcreateblock";
    public static final String WS_KEY_PUBLICTEAMRULESURL = "publicteamrulesurl";
    /**
     * Port and IP of the TCP SIP proxy are separate keys; WS_KEY_SIP_PROXY_URL and
     * WS_KEY_SIP_PROXY_PORT below use the different texts sipproxyip and sipproxyport.
     */
    public static final String WS_KEY_MOBILE_SIP_PORT = "tcp_sip_proxy_port";
    public static final String WS_KEY_MOBILE_SIP_IP = "tcp_sip_proxy_ip";
    public static final String WS_KEY_MOBILE_SIP_ENABLE_STATUS = "sip_enable_status";
    public static final String WS_KEY_SBENABLED = "sbenable";
    /**
     * Uppercase text, like SHOW_EXTENSION below; an exact case-sensitive match needs the same
     * uppercase form.
     */
    public static final String WS_KEY_PRODUCTNAME = "PRODUCTNAME";
    public static final String WS_KEY_IMSERVER_IP = "imserverips";
    public static final String WS_KEY_IMPORT = "imserverport";
    public static final String WS_KEY_DND_STATUS = "dndstatus";
    public static final String WS_KEY_SHOW_EXTENSION = "SHOW_EXTENSION";
    /**
     * The text is ONLINE_USERS, without the SHOW_ prefix the constant name has.
     */
    public static final String WS_KEY_SHOW_ONLINE_USERS = "ONLINE_USERS";
    /**
     * The whole text SHOW_FNAME_LNAME_USERID is one key, not three.
     */
    public static final String WS_KEY_USER_DISPLAY_TYPE = "SHOW_FNAME_LNAME_USERID";
    public static final String WS_KEY_SIP_PROXY_URL = "sipproxyip";
    public static final String WS_KEY_SIP_PROXY_PORT = "sipproxyport";
    public static final String WS_KEY_NODE_PROXY_URL = "nodeproxyip";
    public static final String WS_KEY_TURN_SERVER_LIST = "trunserverurls";
    /**
     * The four star keys differ only in the trailing digit, running from mpreferences_star1 to
     * mpreferences_star4.
     */
    public static final String WS_KEY_MOBILE_CALL_STAR_ONE = "mpreferences_star1";
    public static final String WS_KEY_MOBILE_CALL_STAR_TWO = "mpreferences_star2";
    public static final String WS_KEY_MOBILE_CALL_STAR_THREE = "mpreferences_star3";
    public static final String WS_KEY_MOBILE_CALL_STAR_FOUR = "mpreferences_star4";
    /**
     * These five device keys share the reg_device_ prefix and differ by suffix: ip1, ip2,
     * softphone, mobile and pstn.
     */
    public static final String WS_KEY_SOFTPHONE_CALL_IP1 = "reg_device_ip1";
    public static final String WS_KEY_SOFTPHONE_CALL_IP2 = "reg_device_ip2";
    public static final String WS_KEY_SOFTPHONE_CALL_SOFTPHONE = "reg_device_softphone";
    public static final String WS_KEY_SOFTPHONE_MOBILE = "reg_device_mobile";
    public static final String WS_KEY_SOFTPHONE_CALL_PSTN = "reg_device_pstn";
    public static final String WS_KEY_SOFTPHONE_PHONE_TYPE = "phonetype";
    public static final String WS_KEY_SOFTPHONE_CALL_ON_DEVICE = "callondevice";
    /**
     * The text is callrecordingpreferences.
     */
    public static final String WS_KEY_SOFTPHONE_CALL_RECORDING_FALG = "callrecordingpreferences";

    // WebService Function Status Tags
    public static final String WS_KEY_SEND_ACDHUNTGROUP_REQ_COMPLETED = "send_acdhuntgroup_req ";


    /**
     * Used to access the tags and attributes related to VoiceMail XML Data
     */
    public static final String VM_MAILBOXID = "msgmailbox";
    /**
     * Voicemail names; VM_MAILBOXID holds msgmailbox while VM_MAILBOX_ID below holds mailboxid, so
     * the two read different items.
     */
    public static final String VM_FOLDER = "folder";
    public static final String VM_VMID = "vmid";
    public static final String VM_TITLE = "vm_title";
    public static final String VM_AGENTMSGID = "agentmsgid";
    public static final String VM_BROADCAST = "broadcast";
    /**
     * VM_FILENAME and CR_FILENAME share the text filename.
     */
    public static final String VM_FILENAME = "filename";

    /**
     * The text size is shared with CR_SIZE and FAXES_SIZE, whereas CUSTOM_STATUS_FILESIZEINBYTES
     * uses filesizeInBytes.
     */
    public static final String VM_FILESIZEINBYTES = "size";
    /**
     * Mixed-case text vmFileFlag; matching is case-sensitive.
     */
    public static final String VM_FILETYPE = "vmFileFlag";
    public static final String VM_FROMADDRESS = "fromaddress";
    public static final String VM_EVUUID_ID = "evuuid";
    /**
     * VM_MSGID is msgid while CUSTOM_STATUS_MSGID is smsgid, so the two groups read different
     * names.
     */
    public static final String VM_MSGID = "msgid";
    public static final String VM_DATETIME = "datetime";
    public static final String VM_DURATION = "duration";
    /**
     * The text status recurs in many groups below, including custom status, faxes and ULM.
     */
    public static final String VM_STATUS = "status";
    public static final String VM_MAILBOX_ID = "mailboxid";
    public static final String VM_FROM_AGENTID = "from_agentid";
    public static final String VM_CODE = "vm_code";

    /**
     * Used to access the attributes related to Contact Group XML Data
     */
    public static final String CONTACT_GROUPID = "groupid";
    /**
     * CONTACT_OWNER and SB_OWNER share the text owner.
     */
    public static final String CONTACT_OWNER = "owner";
    public static final String CONTACT_IS_ADMIN = "isadmin";

    /**
     * Used to access the attributes related to Call Forward Plan XML Data
     */
    public static final String CALLFORWARD_PLANID = "planid";
    /**
     * Call forward plan items are read by planid, isactive and planname.
     */
    public static final String CALLFORWARD_ISACTIVE = "isactive";
    public static final String CALLFORWARD_PLANNAME = "planname";
    /**
     * Used to access the tags and attributes related to CreateCustomMessage and Custom Messages XML Data
     */
    public static final String CUSTOM_STATUS_TYPE = "type";
    /**
     * Holds the same text, type, as CUSTOM_STATUS_TYPE, so reading either constant reads the same
     * name.
     */
    public static final String CUSTOM_STATUS_STATUSID = "type";
    /**
     * The text msg is shared with CUSTOM_IM_MESSGE.
     */
    public static final String CUSTOM_STATUS_MESSGE = "msg";
    public static final String CUSTOM_STATUS_DATETIME = "datetime";
    public static final String CUSTOM_STATUS_STATUS = "status";
    /**
     * Creation time uses creationtime, separate from the datetime name above.
     */
    public static final String CUSTOM_STATUS_CREATEDTIME = "creationtime";
    public static final String CUSTOM_STATUS_AGENTMSGID = "agentmsgid";
    public static final String CUSTOM_STATUS_BROADCAST = "broadcast";
    public static final String CUSTOM_STATUS_FILETYPE = "filetype";
    /**
     * Uses filesizeInBytes, in mixed case, where the voicemail group uses size.
     */
    public static final String CUSTOM_STATUS_FILESIZEINBYTES = "filesizeInBytes";
    public static final String CUSTOM_STATUS_MAILBOXID = "mailboxid";
    public static final String CUSTOM_STATUS_DURATION = "duration";
    public static final String CUSTOM_STATUS_VMID = "vmid";
    public static final String CUSTOM_STATUS_FOLDER = "folder";
    public static final String CUSTOM_STATUS_FROMADDRESS = "fromaddress";
    /**
     * Custom message key is read by messagekey, distinct from the custommessagekey segment at the
     * end of TAG_CREATE_CUSTOM_STATUS.
     */
    public static final String CUSTOM_STATUS_MESSAGEKEY = "messagekey";
    public static final String CUSTOM_STATUS_VMTIME = "vmtime";
    /**
     * The text is smsgid.
     */
    public static final String CUSTOM_STATUS_MSGID = "smsgid";

    /**
     * Keys for async call results
     */
    public static final String ASYNC_ID = "asyc_id";
    /**
     * Result keys; the id key's text is asyc_id, and lookups must use that exact text.
     */
    public static final String ASYNC_CONTENT_VALUES = "async_content_values";
    /**
     * Key for a failed async fetch, separate from the id and content-values keys.
     */
    public static final String ASYNC_FETCH_FAILED = "async_fetch_failed";

    /**
     * Keys for async server fetch status
     */
    public static final String ASYNC_SERVER_FETCH = "async_server_fetch";
    /**
     * Four server-fetch keys, all starting async_server_; the success key's text is
     * async_server_succes_message.
     */
    public static final String ASYNC_SERVER_SUCCESS = "async_server_succes_message";
    /**
     * Two keys separate the case of no more messages from the case of more messages.
     */
    public static final String ASYNC_SERVER_NO_MORE_MESSAGES = "async_server_no_more_messages";
    public static final String ASYNC_SERVER_MORE_MESSAGES = "async_server_more_messages";

    /**
     * Used to access the tags and attributes related to Custom IMs Messages XML Data
     */
    public static final String CUSTOM_IM_MESSGE_TAG = "message";
    /**
     * Custom IM items are read by msg, im_type and messageid; msg matches CUSTOM_STATUS_MESSGE.
     */
    public static final String CUSTOM_IM_MESSGE = "msg";
    public static final String CUSTOM_IM_IMTYPE = "im_type";
    public static final String CUSTOM_IM_MESSGEID = "messageid";

    /**
     * Used to access the tags and attributes related to MADM XMLData
     */
    public static final String MADM_IPADDRESS = "ipaddress";
    /**
     * MADM device names: ipaddress, devicetype, deviceos, logintime and uuid.
     */
    public static final String MADM_DEVICETYPE = "devicetype";
    public static final String MADM_DEVICEOS = "deviceos";
    /**
     * MADM_LOGINTIME and ULM_LOGIN_LOGIN_TIME share the text logintime.
     */
    public static final String MADM_LOGINTIME = "logintime";
    public static final String MADM_UUID = "uuid";
    /**
     * The text madmstatus also appears as the middle segment of TAG_MADM_AUTHENTICATION.
     */
    public static final String MADM_MADMSTATUS = "madmstatus";

    //============= AcE XML Params ==================================================================================

    public static final String TAG_ACE_STATUS = "ace_status";

    /*****AcE Default Buttons keys *****/
    public static final String ACE_SPLIT = "sf_split";
    /**
     * Button keys all share the sf_ prefix, with paired on and off keys such as sf_hold and
     * sf_un_hold.
     */
    public static final String ACE_MERGE = "sf_merge";
    public static final String ACE_HOLD = "sf_hold";
    public static final String ACE_UN_HOLD = "sf_un_hold";
    public static final String ACE_MUTE = "sf_mute";
    /**
     * The un-mute key is sf_un_mute; the separate speaker mute key is sf_speaker_mute.
     */
    public static final String ACE_UN_MUTE = "sf_un_mute";
    public static final String ACE_SPEAKER_MUTE = "sf_speaker_mute";
    public static final String ACE_ACCEPT_CALL = "sf_accept_call";
    public static final String ACE_REJECT_CALL = "sf_reject_call";
    public static final String ACE_BLIND_TRANSFER = "sf_blind_transfer";
    /**
     * The text is sf_forward_call, in a different word order from the constant name.
     */
    public static final String ACE_CALL_FORWARD = "sf_forward_call";
    public static final String ACE_PARK_CALL = "sf_park_call";
    /**
     * The text is sf_handset_audio, whatever the constant name says.
     */
    public static final String ACE_SPEAKER = "sf_handset_audio";
    /**
     * The headset key is sf_headseticon, without the underscore its neighbours use between words.
     */
    public static final String ACE_HEADSET_ICON = "sf_headseticon";
    public static final String ACE_AUDIO_BLUETOOTH = "sf_audio_bluetooth";
    public static final String ACE_ADD_CALL = "sf_add_call";
    public static final String ACE_PERSISTENT_BEEP = "sf_persistent_beep";
    public static final String ACE_RECORD = "sf_record";
    /**
     * Two recording keys: sf_recording and sf_recording_ongoing.
     */
    public static final String ACE_RECORDING_RECENT = "sf_recording";
    public static final String ACE_RECORDING_ONGOING = "sf_recording_ongoing";
    public static final String ACE_MOBILE_CALL = "sf_mobile_call";
    /**
     * Supervisor transfer has two keys, sf_supervisor_transfer and sf_supervisor_transfer_connect.
     */
    public static final String ACE_SUPERVISOR_TRANSFER_RECENT = "sf_supervisor_transfer";
    public static final String ACE_SUPERVISOR_TRANSFER_CONNECT = "sf_supervisor_transfer_connect";
    public static final String ACE_VM_TRANSFER = "sf_vm_transfer";
    //============= AcE XML Params ==================================================================================

    /**
     * ConnectMe Settings and other app settings tags
     */

    public static final String CONNECTME_RECURRENCEFLAG = "recurrenceflag";
    /**
     * Recurrence is read through recurrenceflag and recurrencecnt; end date through enddatetype
     * and enddate.
     */
    public static final String CONNECTME_RECURRENCECNT = "recurrencecnt";
    public static final String CONNECTME_ENDDATETYPE = "enddatetype";
    public static final String CONNECTME_ENDDATE = "enddate";
    /**
     * The text is mfastatus.
     */
    public static final String CONNECTME_MFA = "mfastatus";
    /**
     * starttime and endtime are shared with ULM_REC_START_DATE and ULM_REC_END_DATE.
     */
    public static final String CONNECTME_STARTTIME = "starttime";
    public static final String CONNECTME_ENDTIME = "endtime";
    public static final String CONNECTME_STARTDATE = "startdate";
    public static final String CONNECTME_DISPLAYNAME = "displayname";
    public static final String CONNECTME_SESSIONID = "sessionid";
    /**
     * The text is adhocscheduled_flag.
     */
    public static final String CONNECTME_ADHOCSCHEDULED_FLAG = "adhocscheduled_flag";
    public static final String CONNECTME_NOOFOCCURENCES = "noofoccurences";
    public static final String CONNECTME_CM_RECURRENCE = "cm_recurrence";
    /**
     * The text is timezonedetails, not an id name.
     */
    public static final String CONNECTME_TIMEZONEID = "timezonedetails";
    public static final String CONNECTME_REMINDER = "reminder";
    public static final String CONNECTME_INVITECONTACTS = "invitecontacts";
    public static final String CONNECTME_PINNUMBER = "pinnumber";
    /**
     * Both the long URL and tiny URL are single names, longurl and tinyurl.
     */
    public static final String CONNECTME_LONGURL = "longurl";
    public static final String CONNECTME_TINYURL = "tinyurl";
    public static final String CONNECTME_PERSONALMESSAGE = "personalmessage";
    /**
     * Names with CM_ prefix sit among CONNECTME_ names; the value text decides what is looked up.
     */
    public static final String CM_CHIME_STATUS = "chimestatus";
    public static final String CM_PARTICIPANTCAP = "participantcap";
    /**
     * The text tname is shared with ULM_GROUPNAME and ULM_ACD_SUP_GROUPNAME.
     */
    public static final String CM_TIMEZONENAMES_TNAME = "tname";
    public static final String CM_TIMEZONENAMES_TSTATES = "tstates";
    public static final String CM_TIMEZONENAMES_TDIFF = "tdiff";
    public static final String CM_TIMEZONENAMES_TID = "tid";
    public static final String CONNECTME_SESSION_MODE = "sessionmode";
    /**
     * The text is participantcapbtype, distinct from participantcap above.
     */
    public static final String CM_lPC_TYPE = "participantcapbtype";
    public static final String CONNECTME_TMDISPLAYMESSAGE = "tmdisplaymessage";
    public static final String CM_ANNOUNCEMENT = "announcement";

    // Call Recording attributes
    public static final String CR_CRID = "crid";
    /**
     * Call recording names; datetime and duration are shared with the voicemail and custom status
     * groups.
     */
    public static final String CR_CRTYPE = "crtype";
    public static final String CR_DATETIME = "datetime";
    public static final String CR_SIZE = "size";
    public static final String CR_DURATION = "duration";
    public static final String CR_CALLTYPE = "calltype";
    /**
     * The from and to names are from and to; display names are fromname and toname.
     */
    public static final String CR_FROM = "from";
    public static final String CR_TO = "to";
    public static final String CR_FROM_NAME = "fromname";
    public static final String CR_TO_NAME = "toname";
    public static final String CR_FILENAME = "filename";
    /**
     * The text is pathflag.
     */
    public static final String CR_PATHFALG = "pathflag";
    public static final String CR_DISPLAYFILENAME = "displayfilename";
    /**
     * CR_FILEPATH and SB_FILEPATH share the text filepath.
     */
    public static final String CR_FILEPATH = "filepath";

    /**
     * Settings keys
     */
    public static final String TAG_ACCOUNT_DELTE_SETTINGS = "accountlevel_msg_delete_flag";
    /**
     * Delete flags exist at account level and user level, accountlevel_msg_delete_flag and
     * userlevel_msg_delete_flag.
     */
    public static final String TAG_USER_DELTE_SETTINGS  = "userlevel_msg_delete_flag";
    public static final String TAG_ACCOUNT_LEVEL_SMS_SETTINGS  = "accountlevel_sms_flag";
    /**
     * SMS flags likewise come at account and user level.
     */
    public static final String TAG_USER_LEVEL_SMS_SETTINGS   = "userlevel_sms_flag";
    public static final String TAG_SMSSESSTINGS_DIDS   = "smsdidlist";
    /**
     * A full dotted path under allinonedetails.settings.mobilesettings, unlike the flat names
     * around it.
     */
    public static final String TAG_ULM_COMMENTS_SETTINGS      = "allinonedetails.settings.mobilesettings.ulmcommentsettings";
    /**
     * Two-segment path ending at cmenable, the same name as WS_KEY_CMENABLED.
     */
    public static final String TAG_BVB_BV_USER_CM_ENABLE = "bvbusercmenable.cmenable";
    public static final String TAG_SMSSESSTINGS_ENABLED   = "smsenabled";
    /**
     * The text is smsalertenabled.
     */
    public static final String TAG_SMS_ALERT_DISABLED = "smsalertenabled";
    public static final String TAG_SMS_PERSIST_DID   = "smspersistdid";
    //============ SmartBox Tag Paths ** Start
    public static final String SB_NAME = "name";
    /**
     * SmartBox names; owner is shared with CONTACT_OWNER.
     */
    public static final String SB_OWNER = "owner";
    public static final String SB_CREATEDBY = "createdby";
    public static final String SB_ACCESSTYPE = "accesstype";
    public static final String SB_LASTMODIFIED = "last_modified";
    public static final String SB_HASH = "hash";
    public static final String SB_FAVOURITE = "favourite";
    public static final String SB_BYTES = "bytes";
    public static final String SB_CONTENTTYPE = "content_type";
    /**
     * Mixed-case text correctTime; matching is case-sensitive.
     */
    public static final String SB_CORRECTTIME = "correctTime";
    /**
     * SB_LOCK holds sblock and SB_WEB_LOCK below holds lock, so they read different names.
     */
    public static final String SB_LOCK = "sblock";
    public static final String SB_CUSTOMERFILEDID = "customerfileid";
    /**
     * Mixed-case text ownerWSName.
     */
    public static final String SB_OWNERNAME = "ownerWSName";
    public static final String SB_WEB_LOCK = "lock";
    public static final String SB_CREATEFOLDER = "createfolder";
    public static final String SB_UPLOAD = "upload";
    public static final String SB_SYNC = "sync";
    public static final String SB_SHARE = "share";
    /**
     * Share has three names: share, sharebyme and sharetome.
     */
    public static final String SB_SHAREBYME = "sharebyme";
    public static final String SB_SHARETOME = "sharetome";
    public static final String SB_FILEPATH = "filepath";
    /**
     * The text fav_file_Status has an uppercase S.
     */
    public static final String SB_FAV_FILE_STATUS = "fav_file_Status";
    //============ SmartBox Tag Paths ** End


    //============ Fax Tag Paths ** Start
    public static final String FAXES_FAXID = "faxid";
    /**
     * Fax names; datetime, size, status and type are shared with other groups here.
     */
    public static final String FAXES_DATE_TIME = "datetime";
    public static final String FAXES_SENT_PAGES = "sent_pages";
    public static final String FAXES_SIZE = "size";
    public static final String FAXES_RETRY_COUNT = "retry_count";
    /**
     * The text is transmissonrate.
     */
    public static final String FAXES_TRANMISSONRATE = "transmissonrate";
    public static final String FAXES_PAGES = "pages";
    public static final String FAXES_STATUS_CODE = "status_code";
    public static final String FAXES_STATUS = "status";
    public static final String FAXES_TYPE = "type";
    /**
     * Mixed-case texts fromDID and toDID.
     */
    public static final String FAXES_FROM_ID = "fromDID";
    public static final String FAXES_TO_ID = "toDID";
    public static final String FAXES_GRPCODE = "group_code";
    /**
     * The fax date is faxdate, separate from datetime above.
     */
    public static final String FAXES_DATE = "faxdate";
    public static final String FAXES_RESOLUTION = "resolution";
    public static final String FAXES_FAX_FILE  = "faxfile";
    public static final String FAXES_USERNAME = "username";
    public static final String FAXES_EMAIL = "email";
    /**
     * Mixed-case text mountingFilename.
     */
    public static final String FAXES_MOUNTING_FILE_NAME   = "mountingFilename";
    /**
     * The text is groupname.
     */
    public static final String     FAXES_GROUP_NAME = "groupname";

    //============ Fax Tag Paths ** End

    //===================================ULM Tags**START
    public static final String XML_TAG_ULM_CALLMONITOR = "allinonedetails.lmdetails.callmonitor";
    /**
     * ULM paths share the allinonedetails.lmdetails prefix; most end at a singular element under
     * an info container, such as ulmlogoffpriv under ulmlogoffprivlistinfo.
     */
    public static final String XML_TAG_ULM_LOGOFF_PRIVS = "allinonedetails.lmdetails.ulmlogoffprivlistinfo.ulmlogoffpriv";
    public static final String XML_TAG_ULM_CALLPULLOUT = "allinonedetails.lmdetails.ulmcallpulloutprivinfo.ulmcallpulloutpriv";
    public static final String XML_TAG_ULM_ACD_SUP_PRIVS = "allinonedetails.lmdetails.ulmacdsupprivinfo.ulmacdsuppriv";
    public static final String XML_TAG_ULM_NONACD_SUP_PRIVS = "allinonedetails.lmdetails.ulmnonacdsupprivinfo.ulmnonacdsuppriv";
    /**
     * Ends at missedcallsdetails under missedcalls.
     */
    public static final String XML_TAG_ULM_MISSEDCALLS = "allinonedetails.lmdetails.missedcalls.missedcallsdetails";
    public static final String XML_TAG_ULM_SUMMARY = "allinonedetails.lmdetails.ulmsummaryinfo.ulmsummary";
    public static final String XML_TAG_ULM_LOGINAGENTS = "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent";
    public static final String XML_TAG_ULM_LOGOFFAGENTS = "allinonedetails.lmdetails.ulmlogoffagentsinfo.ulmlogoffagent";
    /**
     * ULM_STATUS, ULM_CALLPULLOUT_STATUS, ULM_MSDCALL_STATUS and ULM_SLAKPI_STATUS all hold
     * status, so they read the same name.
     */
    public static final String ULM_STATUS = "status";
    public static final String ULM_AGENTID = "agentid";
    /**
     * The group name is read by tname, as ULM_ACD_SUP_GROUPNAME is.
     */
    public static final String ULM_GROUPNAME = "tname";
    public static final String ULM_GROUPSTATE = "groupstate";
    public static final String ULM_CALLPULLOUT_STATUS = "status";
    /**
     * The text is call_pull_push_status.
     */
    public static final String ULM_CALL_PULL_PUSH_STATUS = "call_pull_push_status";
    public static final String ULM_REC_CALLS_OUT_OF = "callsoutof";
    /**
     * Start and end here use starttime and endtime, names that hold times rather than dates.
     */
    public static final String ULM_REC_START_DATE = "starttime";
    public static final String ULM_REC_END_DATE = "endtime";
    public static final String ULM_REC_RECORDING_TYPE = "recordingtype";
    public static final String ULM_REC_RECORD  = "record";
    public static final String ULM_REC_CHECKED_STATUS  = "checkedstatus";
    public static final String ULM_REC_BUDDYNAME = "buddyname";
    /**
     * Summary counts end in _count: loggedinagents_count, logoffagents_count and
     * missedcalls_count.
     */
    public static final String ULM_SUMMARY_LOGIN_COUNT  = "loggedinagents_count";
    public static final String ULM_SUMMARY_LOGOFF_COUNT = "logoffagents_count";
    public static final String ULM_SUMMARY_MSDCALLS_COUNT  = "missedcalls_count";
    /**
     * The text is sectionname, while ULM_MSDCALL_SECTION below is section.
     */
    public static final String ULM_SECTION_NAME = "sectionname";
    public static final String ULM_MSDCALL_STATUS      = "status";
    public static final String ULM_MSDCALL_TIME        = "time";
    public static final String ULM_MSDCALL_SECTION     = "section";
    public static final String ULM_MSDCALL_FROMNAME    = "fromname";
    /**
     * Missed-call names include queuename, also used by ULM_SLAKPI_QUEUENAME.
     */
    public static final String ULM_MSDCALL_QUEUENAME   = "queuename";
    public static final String ULM_MSDCALL_DESTINATION = "destination";
    public static final String ULM_MSDCALL_DATE        = "date";
    /**
     * The texts are queueusertype and ulm_queue_visibility.
     */
    public static final String ULM_QUEUE_USER_TYPE = "queueusertype";
    public static final String ULM_QUEUE_VISIBILITY = "ulm_queue_visibility";
    /**
     * The text is supervisormodes; call push reads callpush.
     */
    public static final String ULM_ACD_NONACD_SUP_MODES = "supervisormodes";
    public static final String ULM_ACD_SUP_CALLPUSH = "callpush";
    public static final String ULM_ACD_SUP_GROUPNAME = "tname";

    /**
     * The text is recording.
     */
    public static final String ULM_LOGIN_RECORDING_MODE_TYPE  = "recording";
    public static final String ULM_LOGIN_IDLE_TIME = "idletime";
    public static final String ULM_LOGIN_LASTACCEPTED_TIME = "lastacceptedtime";
    public static final String ULM_LOGIN_LOGIN_TIME = "logintime";
    public static final String ULM_LOGIN_ACD_PRESENCE = "acdpresence";
    /**
     * The text is wrapup; wrapup_grp_status is a separate name.
     */
    public static final String ULM_LOGIN_WRAPUP_TIME     ="wrapup";
    public static final String ULM_LOGIN_SUPERVISOR = "supervisor";
    public static final String ULM_LOGIN_WRAPUP_GRP_STATUS  = "wrapup_grp_status";
    /**
     * The text is cur_time.
     */
    public static final String ULM_LOGIN_CUR_TIME = "cur_time";

    public static final String ULM_AGENTNAME = "agentname";
    public static final String ULM_SITEID = "siteid";
    /**
     * Rooted at slakpiinfo rather than allinonedetails and ends at kpi_queue elements under
     * kpiinfo.
     */
    public static final String XML_TAG_ULM_SLAKPI = "slakpiinfo.kpiinfo.kpi_queue";
    public static final String ULM_SLAKPI_QUEUENAME = "queuename";
    public static final String ULM_SLAKPI_INTERVAL = "interval";
    public static final String ULM_SLAKPI_MEASUREMENT = "measurement";
    public static final String ULM_SLAKPI_OPERATION = "operation";
    public static final String ULM_SLAKPI_TARGETVALUE = "targetvalue";
    /**
     * The SL interval is slinterval, distinct from interval above.
     */
    public static final String ULM_SLAKPI_SLINTERVAL = "slinterval";
    public static final String ULM_SLAKPI_METRIC = "metric";
    public static final String ULM_SLAKPI_STATUS  ="status";
    /**
     * alarm_status is separate from the plain status name above.
     */
    public static final String ULM_SLAKPI_ALARM_STATUS = "alarm_status";
    public static final String ULM_SLAKPI_UNIQUEID = "uniqueid";
    /**
     * The text is queue_or_user.
     */
    public static final String ULM_SLAKPI_QUEUE_OR_USER = "queue_or_user";
    public static final String ULM_SLAKPI_COLOR = "color";
    /**
     * The SLA KPI counts, slakpi_alerts_count and slakpi_ok_count, follow the _count pattern of
     * the other summary names.
     */
    public static final String ULM_SUMMARY_SLAKPI_ALERT  = "slakpi_alerts_count";
    public static final String ULM_SUMMARY_SLAKPI_OK = "slakpi_ok_count";
    //===================================ULM Tags**END
}
