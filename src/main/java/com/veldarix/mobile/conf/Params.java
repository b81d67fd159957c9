/*
 * Holds a flat set of named string values: mostly lowercase identifiers, plus some camel-case or
 * capitalized ones, a few dotted tags and one brace-wrapped token. There are no methods and no
 * computed state, and each value is fixed by its own initializer. All but four fields are static
 * final fields set from literals, so they are compile-time constants. The compiler copies those
 * values into every class that reads them, and a changed value reaches those classes only when
 * they are recompiled. Java compares strings case-sensitively, so values that differ only in
 * letter case stay distinct.
 */
package com.veldarix.mobile.conf;

/**
 * Every member is a static field, so each value is read through the class name, as in
 * Params.OPCODE, without an instance. No constructor is declared, so the compiler's default public
 * constructor is the only one.
 */
public class Params {

	
	/**
	 * The fields in this block carry the same letters as their names, lowercased. A change to a
	 * value here changes the text that every reader of the field gets, while a rename only affects
	 * source that refers to the name.
	 */
	public static final String OPCODE = "opcode";
	public static final String USERTYPE = "usertype";
	public static final String SHARESTATUS = "shareStatus";
	public static final String EVENT = "event";
	public static final String FROMTAG = "fromtag";
	public static final String TOTAG = "totag";
	public static final String CALLTYPE = "calltype";
	public static final String CALLEE = "callee";
	public static final String CALLER = "caller";
	public static final String CALLID = "callid";
	public static final String WEBIMEVENT ="webimevent";
	public static final String ADHOCSCHEDULEDFLAG = "adhocscheduledflag";
	public static final String SCHEDULED1_1CONF = "scheduled1_1conf";
	public static final String CALLTOKEN = "calltoken";
	public static final String GROUPS="groups";
	public static final String CALLDURATION="callduration";
	public static final String SSHARE="sshare";
	/**
	 * OPERATION_TYPE further down holds the camel-case "operationType", so it never compares equal
	 * to this value.
	 */
	public static final String OPERATION = "operation"; 
	
	/**
	 * Differs from MESSAGE only in its capital first letter, so a case-sensitive comparison
	 * between the two always fails. CALL_PARK_TAG, CALL_DETAILS_TAG and PENDING_MESSAGE are
	 * separate literals that begin with this same text and a dot. They are not built from this
	 * field, so changing it leaves them as they are.
	 */
	public static final String MESSAGETAG = "Message";
	public static final String MESSAGE = "message";
	public static final String GENERICURL = "genericurl";
	public static final String RESET = "reset";
	public static final String IM = "im";
	
	public static final String PVALUE = "pvalue";
	public static final String STATUSMSG = "statusMsg";
	/**
	 * The value is "statusImg" in camel case, not the field name lowercased. Code matching the
	 * text must use this constant rather than a spelling derived from the name.
	 */
	public static final String STATUSMSGICON = "statusImg";
	public static final String IMNOTIFICATIONTYPE = "imnotificationtype";
	public static final String IMNOTIFICATIONVALUE = "imnotificationvalue";
	public static final String NOTIFICATIONPREFERENCE = "notificationpreference";
	public static final String LIKENOTIFICATIONSETTING = "likenotificationsetting";
	
	public static final String MEDIATYPE = "mediatype";
	public static final String LIVESTREAMID = "livestreamid";
	public static final String TITLE = "title";
	
	public static final String ID="id";
	
	/**
	 * By text, each of these values is a prefixed form of another key in this class: "new_tname"
	 * and TEAMNAME's "tname", "new_teamtype" and "prev_teamtype" and TEAMTYPE's "teamtype". Each
	 * prefixed value is still a separate string from its unprefixed form.
	 */
	public static final String NEW_TNAME="new_tname";
	public static final String NEW_TEAMTYPE="new_teamtype";
	public static final String NEW_DESCRIPTION="new_description";
	public static final String PREV_TEAMTYPE="prev_teamtype";
	public static final String HIDETEAMMEMBERS="hideteammembers";
	public static final String SITEID = "siteid";
	public static final String CONTACTID = "contactid";
	public static final String MESSAGEID = "messageid";
	public static final String MESSAGEKEY = "messagekey";
	public static final String UID = "uid";
	public static final String MSGTYPE = "msgtype";
	public static final String TIME = "time";
	/**
	 * TIMESEC and TIME share their letters with CP_TIMESEC and CP_TIME, but those hold capitalized
	 * forms, so they never match.
	 */
	public static final String TIMESEC = "timesec";
	
	public static final String NOOFCOMMENTS = "noofcomments";
	public static final String NOOFLIKES = "nooflikes";
	public static final String LINK = "link";
	public static final String DESCRIPTION ="description";
	public static final String SHAREID = "shareid";
	
	/**
	 * "listcount" and COUNT's "count" are different strings. A lookup with one never finds an
	 * entry stored under the other.
	 */
	public static final String LISTCOUNT = "listcount";
	
	/**
	 * These three are capitalized words rather than lowercase keys. OK_BUTTON is "Ok" with a
	 * lowercase k, and any comparison against it is case-sensitive, so "OK" does not match.
	 */
	public static final String YES_BUTTON = "Yes";
	public static final String CANCEL_BUTTON = "Cancel";
	public static final String OK_BUTTON = "Ok";
	public static final String SMSGID = "smsgid";
	public static final String ORGSMSGID = "orgsmsgid";
	public static final String READSMSGID = "readsmsgid";
	public static final String CID = "cid";
	public static final String CNAM = "cnam";
	public static final String PHONETYPE = "phonetype";
	public static final String DID="did";
	public static final String SOUND="sound";
	public static final String SOUNDSETTINGTYPE="soundsettingtype";
	/**
	 * The value is the short "sfid". STREAMSOUNDFILEID below spells its value out in full as
	 * "streamsoundfileid", so the two do not share a common stem.
	 */
	public static final String SOUNDFILEID="sfid";
	public static final String STREAMSOUNDFILEID="streamsoundfileid";
	public static final String SPEAKER_CAPABILITIES = "speakercapabilities";
	public static final String AUDIENCE_CAPABILITIES = "audiencecapabilities";
	
	public static final String AOR = "aor";
	public static final String PERSONALMSG = "personalmsg";
	/**
	 * The value "remotesessionid" is not the same text as RSESSION_ID ("rsessionid") or SESSIONID
	 * ("sessionid"). The three keys never collide.
	 */
	public static final String RREMOTESESSIONID="remotesessionid";
	
	
	public static final String DATA = "data";
	public static final String PUSHUSER = "pushuser";
	public static final String NODEPROXY_URL = "nodeproxyurl";
	public static final String SITENAME = "sitename";
	public static final String MAIL_ID = "mailid";
	
	public static final String URL="url";
	public static final String TOTIME="totime";
	public static final String FROMTIME="fromtime";
	public static final String USERTIMEZONE="usertimezone";
	public static final String USERFROMTIME="userfromtime";
	public static final String USERTOTIME="usertotime";
	public static final String ACCOUNTID="accountid";
	public static final String MACID="macid";
	public static final String PSTREAM="pstream";
	public static final String ACCESSTYPE="accesstype";
	public static final String WEBSERVER_REQ_TYPE="webserver_req_type";
	public static final String APIHANDLER_REQ_TYPE="apihandler_req_type";
	/**
	 * WS_ appears only in the field name here; the value is the bare "vpbx". WS_CALL_TYPE near the
	 * end is an exception whose value does start with "ws".
	 */
	public static final String WS_VPBX="vpbx";
	public static final String USE_GATEWAY="usegateway";
	public static final String CONVERTEDTODISPLAY = "convertedtodisplay";
    public static final String IS_SELECTED = "is_selected";
	/**
	 * The value "created_by" does not contain the word session from the field name.
	 */
	public static final String SESSION_CREATED_BY = "created_by";
	  public static final String METHOD = "method";
	  public static final String PREV_CONTRIBUTOR = "prev_contributor";
	  public static final String CONTRIBUTOR = "contributor";
	  /**
	   * The value reads "editeddata" as written, which is not the field name lowercased. Matching
	   * must use this constant, not a retyped spelling.
	   */
	  public static final String EDITED_DATED = "editeddata";
	  public static final String COMMENTVIA = "commentvia";
	    
	  /**
	   * Camel case ("dialPlanId") sets this apart from the lowercase keys around it. A lowercased
	   * form of it would not be equal.
	   */
	  public static final String DIALPLANID = "dialPlanId";
	  public static final String STARTTIME = "starttime";
	    
	  public static final String PRIVATE_ID = "private_id";
	  public static final String UNIQUE_ID = "uniqueid";
	  public static final String STARTDATE = "startdate";
	  public static final String ENDDATE = "enddate";
	  public static final String ENDTIME = "endtime";
	  public static final String TIMEZONE = "timezone";
	  public static final String WEEKOF = "weekof";
	  public static final String OCCURRENCES = "occurrences";
	  public static final String RECURRENCE = "recurrence";
	  public static final String USERS = "users";
	    
	  public static final String CUSTOM_CAPABILITIES = "customcapabilities";
	  
	  public static final String GROUP_CODE = "group_code";
	  
	  public static final String AUDIO = "audio";
	  public static final String VIDEO = "video";
	  
	  public static final String MUTE = "mute";
	  
	  public static final String PHONE_NUMBERS = "phonenumbers";
	  
	  public static final String SCREENSHAREROOMID = "screenshareroomid";
	  /**
	   * Three similar-looking keys hold different text: this one is "screen_share", SCREENSHARE is
	   * "screenshare" and SSHARE is "sshare". A check must use the exact constant it needs.
	   */
	  public static final String SCREEN_SHARE = "screen_share";
	  /**
	   * The value carries an "is_" prefix that the field name lacks. IS_SS_REQUESTED further down
	   * holds the different string "is_ss_requested".
	   */
	  public static final String SCREEN_SHARE_REQUEST = "is_screen_share_request";
	  
	  public static final String MEDIA_AUTO_SCREENSHARE = "mediaautoscreenshare";
	  
	  public static final String IS_OLD_CONNECTION = "is_old_connection";
	  
	  public static final String SESSIONID = "sessionid";
	  
	  
	  public static final String SPEED_DIAL_ENABLED = "speed_dial_enabled";
	  public static final String SPEED_DIAL_DETAILS = "speed_dial_details";
	  
	  public static final String SECURITY_LOCK_TYPE = "security_lock_type";
	  
	  public static final String DND_OPTION_VISIBILITY = "dnd_option_visibility";
	  public static final String DND_DISABLED="dnd_disabled";
	  public static final String SIP_ENABLE="sip_enable";
	  
	  public static final String ISDELETED = "isdeleted";
	  public static final String DND_ACCOUNT_LEVEL_STATUS = "dnd_account_level_status";
	  public static final String DND_USER_LEVEL_STATUS = "dnd_user_level_status";
	  
	  
	  /**
	   * REQ_TYPE holds the plain "req_type". WEBSERVER_REQ_TYPE and APIHANDLER_REQ_TYPE hold
	   * longer strings that merely end with it, so none of the three is equal to another.
	   */
	  public static final String REQ_TYPE = "req_type";
	  
	  public static final String DATE_TIMESETTINGSENABLED = "date_timesettingsenabled";
	  
	  public static final String NO_MODERATOR = "nomoderator";
	  public static final String VIEW_ONLY = "view_only";
	  
	  public static final String MODERATOR_NAME = "moderatorname";
	  
	  public static final String RNAME = "rname";
	  public static final String SNAME = "sname";
	  public static final String AGENT = "agent";
	  
	  public static final String CONTACT = "contact";
	  
	  public static final String GROUPID = "groupid";
	  
	  public static final String MEMBERS_COUNT = "memberscount";
	  
	  public static final String CONNECTMEIM = "connectmeim";
	  public static final String CONNECTMEID = "connectmeid";
	  
	  public static final String SIMULCAST = "simulcast";
	  
	  public static final String MODEOFJOIN = "mode_of_join";
	  
	  public static final String FIRSTNAME = "firstname";
	  public static final String LASTNAME = "lastname";
	  
	  public static final String CONNECTME_COPY_URL = "connectme_copy_url";
	  public static final String CONNECTME_VIEWER = "connectme_viewer";
	  public static final String CONNECTME_MODERATOR = "connectme_moderator";
	  
	  public static final String CONNECTME_START_VIEWER = "connectme_start_viewer";
	  public static final String CONNECTME_START_MODERATOR = "connectme_start_moderator";
	  
	  
	  /**
	   * "grptype" differs from STREAMTYPE's "grouptype" below, so these are two separate keys
	   * despite the shared idea of a type.
	   */
	  public static final String GRPTYPE = "grptype";
	  
	  public static final String SHOWSLIDER = "showslider";
	  public static final String TINYURL = "tinyurl";
	  
	  public static final String ISSUPPORTTEAM = "issupportteam";
	 
	  public static final String GROUP_TITLE = "group_title";
	  
	  /**
	   * The field names say STREAM, but the values are "grouptype" and "grouporder". Readers get
	   * whatever the value holds, whatever the name suggests.
	   */
	  public static final String STREAMTYPE = "grouptype";
	  public static final String STREAMORDER = "grouporder";
	  
	  public static final String SHOW_UNREAD = "showunread";
	  
	  public static final String AUDIOONLY = "audioonly";
	  
	  public static final String REQUESTFLAG = "requestflag";
	    
	  public static final String RINGING = "ringing";
	  public static final String INCOMING = "incoming";
	  
	  /**
	   * The value is "invitation_type", which differs from INVITE_TYPE's "invite_type". Each name
	   * maps to its own string.
	   */
	  public static final String INVITATION = "invitation_type";
	  
	  public static final String DAY = "day";
	  public static final String MONTH = "month";
	  
	  /**
	   * The value is "selectedays" exactly as written, and matching depends on that exact text.
	   */
	  public static final String SELECTEDAYS = "selectedays";
	  
	  public static final String RECENT_TYPE = "recent_type";
	  
	  public static final String STATUS = "status";
	  
	  /**
	   * Camel-case "aliasName" differs from any lowercase form of the same words.
	   */
	  public static final String ALIAS_NAME = "aliasName";
	  
	  public static final String PIN_STATUS = "pinstatus";
	  
	  public static final String ISOWNER = "isowner";
	  
	  public static final String ISSTREAM = "isstream";
	  
	  public static final String PIN = "pin";
	  
	  public static final String ACCESSIBILITY = "accessibility";
	  
	  /**
	   * Declared without final, so this field is not a compile-time constant. Readers fetch it at
	   * run time, any code may assign it a new value that every later reader then sees, and it
	   * cannot serve as a switch case label. MFA_ENABLE_DISABLE below holds the separate
	   * "mfaEnableDisable".
	   */
	  public static String IS_AUTH_MFA_ENABLED = "ismfaenabled";
	  
	  public static final String MSG = "msg";
	  
	  public static final String CM_REC_STORAGE_AVAILABLE = "cm_rec_storage_available";
	  public static final String CM_ENABLE_REMOTE_SCREENSHARE = "cm_enable_remote_screenshare";
	  /**
	   * The value "iscalleriddisplay" contains "callerid", not the "callid" in the field name.
	   */
	  public static final String IS_CALLID_DISPLAY = "iscalleriddisplay";
	  
	  public static final String CAP_TYPE = "captype";
	  
	  public static final String AUDIENCE = "audience";
	  
	  public static final String CONNECTME_PUBLISHER = "connectme_publisher";
	  public static final String CONNECTME_MODERATOR_IM = "connectme_moderator_im";
	  public static final String CONNECTME_PUBLISHER_IM = "connectme_publisher_im";
	  public static final String CONNECTME_MODERATOR_AUDIO = "connectme_moderator_audio";
	  public static final String CONNECTME_BROADCAST = "connectme_broadcast";
	  public static final String CONNECTME_PUBLISHER_AUDIO = "connectme_publisher_audio";
	  /**
	   * The value is "notifyme_on_signup", longer than the field name suggests.
	   */
	  public static final String NOTIFYME = "notifyme_on_signup";
	  
	  public static final String BUDDYID ="buddyid";
	  public static final String VIEWER = "viewer";
	  public static final String BUDDYNAME = "buddyname";
	  
	  public static final String TEAMSTREAMTYPE = "teamstreamtype";
	  
	  public static final String RSESSION_ID = "rsessionid";
	  
	  /**
	   * "user_type" with an underscore is a different string from USERTYPE's "usertype" near the
	   * top.
	   */
	  public static final String USER_TYPE = "user_type";
	  /**
	   * The value is "continue_retries", and it is unrelated by text to the field name. RETRY
	   * further down holds the separate "retry".
	   */
	  public static final String CONTINUE_SEND = "continue_retries";
	  
	  public static final String USER_ACTION_DISABLED="useractiondisabled";
	  
	  public static final String NOTIFICATION_RINGTONE = "notification_ringtone";
	  
	  public static final String CUSTOM = "custom";
	  
	  public static final String CALL_RINGTONE = "call_ringtone";
	  
	  public static final String CHATID = "chatid";
	  
	  public static final String MONTHLY_TYPE = "monthly_type";
	  public static final String WEEKOFMONTH = "weekofmonth";
	  public static final String DAYID = "dayid";
	  
	  public static final String YEARLY_TYPE = "yearly_type";
	  
	  public static final String REC_FORMAT = "rec_format";
	  
	  public static final String REC_DAILY = "rec_daily";
	  
	  public static final String REC_MONTH = "rec_month";
	  public static final String REC_WEEK = "rec_week";
	  
	  public static final String REC_YEAR = "rec_year";
	  
	  public static final String REC_RANGE = "rec_range";
	  
	  /**
	   * Unlike the short "rec_" values just above, REC_MODE and REC_MODE_STATUS spell their values
	   * with the full word "recording".
	   */
	  public static final String REC_MODE = "recording_mode";
	  
	  public static final String SID = "sid";
	  
	  public static final String REFERRER = "referrer";
	  
	  public static final String WS_ORG_SHARE_USER = "orgshareuser";
	  
	  public static final String CELLNUMBER = "cellnumber";
	  
	  public static final String BADGE_COUNT = "badge_count";
	  
	  public static final String GROUP_FNAME = "group_fname";
	  
	  public static final String GROUP_UNAME = "group_uname";
	  
	  public static final String GROUP_LNAME = "group_lname";
	  
	  /**
	   * "numbers" is distinct from PHONE_NUMBERS ("phonenumbers") and from NUMBERS-like words
	   * inside other values.
	   */
	  public static final String NUMBERS = "numbers";
	  public static final String CELLPHONE = "cellphone";
	  public static final String EMAILADDRESS = "emailaddress";
	  
	  public static final String CURRENT_LIST = "current_list";
	  
	  public static final String REASON = "reason";
	  
	  public static final String EXTENSION = "extension";
	  
	  public static final String VMID = "vmid";
	  
	  public static final String COMPLETED = "completed";
	  
	  public static final String TRANSFERID = "transferid";
	  
	  public static final String FAXID = "faxid";
	  
	  public static final String TO = "to";
	  public static final String FROM = "from";
	  
	  public static final String FILENAME = "filename";
	  
	  public static final String FILESIZE = "filesize";
	  
	  public static final String WAIT_DURATION = "wait_duration";
	  
	  /**
	   * Differs from PHONE_NUMBER ("phoneNumber") only in the case of one letter. Under equals the
	   * two are different keys.
	   */
	  public static final String PHONENUMBER = "phonenumber";
	  
	  public static final String PARK_PICKED_CALL = "parkpickedcall";
	  public static final String FILTER_TYPES ="filter_types";
	  
	  public static final String TYPE = "type";
	  
	  public static final String ADDED_USERS = "added_users";
	  public static final String REMOVED_USERS = "removed_users";
	  
	  public static final String THEME_POSITION = "theme_position";
	  
	  public static final String FACEBOOKID = "facebookid";
	  public static final String TWITTERID = "twitterid";
	  public static final String LINKEDINID = "linkedinid";
	  
	  public static final String ADD_TO_RECIPIENT = "add_recipient_automatic";
	  
	  public static final String WHISPER = "whisper";
	  
	  public static final String ALLOW_MEDIATYPE = "allow_mediatype";
	  
	  
	  public static final String EVENT_STATE = "eventstate";
	  
	  public static final String DID_EDITABLE = "did_editable";
	  
	  public static final String DISABLETO = "disableto";
	  public static final String DISABLEFROM = "disablefrom";
	  
	  /**
	   * Three agent keys hold different text: this "agentid", AGENT_ID's "agent_id" and
	   * TO_AGENTID's "to_agentid".
	   */
	  public static final String AGENTID ="agentid";
	  
	  public static final String OPERATION_TYPE ="operationType";
	  
	  public static final String IS_GROUP_SMS ="is_groupsms";
	  
	  public static final String ROOMID ="roomid";
	  
	  public static final String ULM_TYPE ="ulm_type";
	  
	  /**
	   * The value is just the bare word "name", which carries none of the field name's prefix.
	   */
	  public static final String ULM_FILTER_NAME ="name";
	  
	  public static final String FORWARD ="forward";
	  
	  public static final String REMOTE_SCREENSHARE ="remote_screenshare";
	  
	  public static final String JWM_EMAIL_OPTION ="jwm_email_enable_disable";
	  
	  public static final String ALLOW_LOGIN_LOGOUT_PERQUEUE ="allow_login_logout_perqueue";
	  
	  public static final String ULM_CALL_MONITOR_PHONE_TYPE ="ulm_call_monitor_phone_type";
	  
	  public static final String ALLOW_DID_EDIT ="allow_did_edit";
	  
	  public static final String CLOSE_DURATION ="close_duration";
	  
	  public static final String LIKE_STATUS ="likestatus";
	  
	  public static final String DELIVER_STATUS ="deliver_status";
	  
	  
	  public static final String BT_STATUS ="bt_status";
	  
	  public static final String TLS_PING_DURATION ="tls_ping_duration";
	  
	  /**
	   * The value "tls_ping_timeout" shares its "tls_ping_" stem with TLS_PING_DURATION's value.
	   */
	  public static final String TLS_PINT_TIMEOUT ="tls_ping_timeout";
	  
	  public static final String EVENTDETAILS ="eventdetails";
	  
	  public static final String MODES = "modes";
	  
	  /**
	   * The value "localdatetime" includes "date", which the field name does not.
	   */
	  public static final String LOCALTIME = "localdatetime";
	  public static final String COUNT = "count";
	  public static final String ARCHIVEID = "archiveid";
	  
	  /**
	   * Written as a full literal with a dot and mixed case rather than joined from MESSAGETAG at
	   * run time. Its text therefore stays fixed even if MESSAGETAG changes.
	   */
	  public static final String CALL_PARK_TAG = "Message.XMLChatter";
	  
	  public static final String CALL_DETAILS_TAG = "Message.CallDetails";
	  
	  public static final String PIC_USER = "user";
	  
	  /**
	   * CP_CALLER, CP_CALLEE, CP_CALLTYPE, CP_EVENT, CP_CALLID, CP_CALLTOKEN, CP_STATUS, CP_TIME
	   * and CP_TIMESEC spell the same letters as CALLER, CALLEE, CALLTYPE, EVENT, CALLID,
	   * CALLTOKEN, STATUS, TIME and TIMESEC but capitalize them. For example, "Caller" never
	   * equals "caller". CP_PARKNUMBER and CP_PARKTIMEOUT have no lowercase twin in this class.
	   */
	  public static final String CP_CALLER = "Caller";
	  public static final String CP_CALLEE = "Callee";
	  public static final String CP_CALLTYPE = "CallType";
	  public static final String CP_EVENT = "Event";
	  public static final String CP_CALLID = "CallId";
	  public static final String CP_CALLTOKEN = "CallToken";
	  public static final String CP_PARKNUMBER = "ParkNumber";
	  public static final String CP_PARKTIMEOUT = "ParkTimeOut";
	  public static final String CP_STATUS = "Status";
	  public static final String CP_TIME = "Time";
	  public static final String CP_TIMESEC = "TimeSec";
	  
	  /**
	   * The value is the short "dndflag", and none of the rest of the field name appears in it.
	   */
	  public static final String WS_DND_FLAG_OPEN_SIP_USER = "dndflag";
	  
	  // phone number struct
	  public static final String PHONE_NUMBER = "phoneNumber";
	  
	  /**
	   * TEAMNAME holds "tname", the stem that NEW_TNAME's value prefixes with "new_".
	   */
	  public static final String TEAMNAME = "tname";
	  public static final String TEAMACCESS = "teamaccess";
	  public static final String TEAMTYPE = "teamtype";
	  
	  public static final String WS_COMPANY_NAME = "company_name";
	  
	  public static final String WS_OPEN_SIP_USERNAME = "open_sip_username";
	  
	  public static final String WS_OPEN_SIP_OUTBOUND_PROXY = "open_sip_outbound_proxy";
	  public static final String WS_OPEN_SIP_AUTH_USERNAME = "open_sip_auth_username";
	  public static final String WS_OPEN_SIP_AUTH_PASSWORD = "open_sip_auth_pwd";
	  public static final String WS_OPEN_SIP_PARK_GROUP_NUMBER = "open_sip_park_number";
	  public static final String WS_OPEN_SIP_DOMAIN = "open_sip_domain";
	  public static final String WS_OPEN_SIP_DOMAIN_PORT = "open_sip_domain_port";
	  /**
	   * Camel case "opensipsDispOpts" breaks the pattern of the values just above, each of which
	   * begins with "open_sip_".
	   */
	  public static final String WS_OPEN_SIP_DISPLAY_OPTIONS = "opensipsDispOpts";
	  
	  
	  /**
	   * From here on, the WS_OPEN_SIP_ prefix appears only in field names. Values such as
	   * "call_forward_pstn_field" and, further down, "vm_transfer" carry no such prefix.
	   */
	  public static final String WS_OPEN_SIP_CALL_FORWARD_PSTN_FIELD = "call_forward_pstn_field";
	  public static final String WS_OPEN_SIP_BUDDY_FORWARD_PSTN_FIELD = "buddy_forward_pstn_field";
	  public static final String WS_OPEN_SIP_DIALPAD_PSTN = "dialpad_pstn";
	  
	  public static final String ULM_COMMENT = "comment";
	  
	  public static final String IS_PENDING_WEBSTORE= "is_pending_webstore";
	  
	  public static final String READ_STATUS= "read_status";
	  public static final String SENT_STATUS= "sent_status";
	  public static final String DAILY_TYPE= "daily_type";
	  
	  public static final String ULM_STATUS_TYPE= "status_type";
	  public static final String SEARCH_TEXT= "search_text";
	  
	  /**
	   * The value is "privilege", spelled as written here, while the field name is used as it
	   * stands.
	   */
	  public static final String READ_PREVILAGE= "privilege";
	  
	  public static final String SEEN_STATUS= "seen_status";
	  /**
	   * Holds the same text as PHNUMBER further down, so the two are equal under equals and either
	   * one matches an entry stored under the other. IM_SMS_PHNUMBER uses the shorter "phnum".
	   */
	  public static final String SMS_PHNUMBER= "phnumber";
	  public static final String IM_SMS_PHNUMBER= "phnum";
	  
	  public static final String SMS_ERR_CODE= "sms_err_code";
	  public static final String SMS_STATUS= "sms_status";
	  
	  public static final String IS_SS_REQUESTED = "is_ss_requested";
	  
	  public static final String IS_MEETING_ROOM_USER = "is_meeting_room_user";
	  public static final String IS_STREAM_USER = "is_stream_user";
	  public static final String IS_NEW_FREE_STREAM_USER = "is_new_free_stream_user";
	  public static final String IS_SAME_ACCOUNT_USER = "is_same_account_user";
	  public static final String IS_TEAM_STREAM_CONTACT = "is_team_stream_contact";
	  public static final String IS_OTHER_STREAM_CONTACT = "is_other_stream_contact";
	  
	  /**
	   * The value is "is_it_meetingroom", which differs from IS_MEETING_ROOM_USER's
	   * "is_meeting_room_user" in more than a suffix.
	   */
	  public static final String IS_MEETING_ROOM = "is_it_meetingroom";
	  public static final String IS_EDITED = "is_edited";
	  public static final String DIRECT = "direct";
	  public static final String IS_ARCHIVED = "is_archived";
	  public static final String PRIMARY_DID = "primary_did";
	  public static final String APP_SECURITY_ENABLED = "app_security_enabled";
	  
	  /**
	   * The value is the shortened "sup_mode". SUPERVISORY_MODE_STATUS below spells out
	   * "supervisory_mode_status" in full.
	   */
	  public static final String SUPERVISORY_MODE = "sup_mode";
	  public static final String SUPPORT_MODERATOR_MUTE = "support_moderator_mute";
	  public static final String SUPPORT_MULTI_MODE = "support_multi_mode";
	  
	  public static final String INVITE_TYPE = "invite_type";
	  
	  /**
	   * Not final, like the field after it, so it is read at run time, can be reassigned by any
	   * code and cannot appear as a switch case label.
	   */
	  public static String SUPERVISORY_MODE_STATUS = "supervisory_mode_status";
	  
	  /**
	   * Besides being non-final, its value begins with capitals ("CTCSettingEnableDisable"), so a
	   * lowercased comparison would not match it.
	   */
	  public static String IS_CTC_SETTING_ENABLE_DISABLE = "CTCSettingEnableDisable";
	  public static final String ENTRY_TYPE = "entry_type";
	  
	  public static final String ULM_NON_ACD_LIST = "ulm_non_acd_list";
	  public static final String PAUSE_TIMER = "pause_timer";
	  
	  public static final String PARK_DISPLAY_DATA = "park_display_data";
	  public static final String INVITEDUSERGROUPID = "invitedusergroupid";
	  public static final String INVITEDUSERTYPE = "invitedusertype";
	  public static final String INVITEDLIST = "invitedlist";
	  
	  public static final String DYNAMIC_EVENT = "dynamic_event";
	  
	  public static final String TO_AGENTID = "to_agentid";
	  
	  public static final String EVENTTYPE = "eventtype";
	  
	  public static final String BADGE = "badge";
	  
	  public static final String WS_MOBILE_SIP_CODECS = "mobile_sip_codecs";
	  
	  public static final String WS_SIP_CALL_ID = "sip_callid";
	  
	  public static final String SUBEVENT = "subevent";
	  
	  public static final String WS_OPEN_SIP_ULM_ACD_SECTION = "ulm_acd_section";
	  
	  public static final String WS_OPEN_SIP_ULM_SUPERVISORY_MONITOR = "ulm_supervisory_monitor";
	  
	  public static final String WS_OPEN_SIP_VM_TRANSFER = "vm_transfer";
	  
	  public static final String WS_OPEN_SIP_CALL_FORWARD_ON_RINGING = "call_forward_on_ringing";
	  
	  public static final String WS_OPEN_SIP_SB_CALL_RECORDING = "sb_call_recording";
	  
	  public static final String WS_OPEN_SIP_CONNECT_CACB = "connect_cacb";
	  
	  public static final String WS_OPEN_SIP_CALL_PARK = "call_park";
	  
	  public static final String WS_OPEN_SIP_ACE_CALL_PARK = "ace_call_park";
	  
	  public static final String WS_OPEN_SIP_ACE_MUTE = "ace_mute";
	  
	  public static final String WS_OPEN_SIP_ACE_WARM_TRANSFER = "ace_warm_transfer";
	  
	  public static final String WS_OPEN_SIP_INVITE_TO_SIGNUP = "invite_to_signup";
	  
	  public static final String WS_OPEN_SIP_PERSISTENT_MONITOR = "persistent_monitor";
	  
	  public static final String WS_OPEN_SIP_RING_POPUP_FORWARD = "ring_popup_forward";
	  
	  /**
	   * Unlike the keys around it, the value is uppercase and wrapped in double braces. A
	   * comparison with equals needs the braces included, since it matches the whole string.
	   */
	  public static final String BUZZ = "{{BUZZ}}";
	  
	  /**
	   * Another dotted literal beginning with MESSAGETAG's text. PENDING beside it is the
	   * capitalized "Pending", which differs from any lowercase "pending".
	   */
	  public static final String PENDING_MESSAGE = "Message.msginfo";
	  public static final String PENDING = "Pending";
	  
	  public static final String WS_OPEN_SIP_MOBILE_CALL_PREFERENCES = "mobile_call_preferences";
	  
	  public static final String WS_INCLUDE_UNREAD_ALERT = "includeunreadalert";
	  
	  public static final String ROLE = "role";
	  
	  public static final String MFA_ENABLE_DISABLE = "mfaEnableDisable";
	  
	  public static final String SELF = "self";
	  
	  public static final String PUBLIC_TEAM_CREATE_BLOCK = "is_public_team_create_block";
	  
	  public static final String PUBLIC_TEAM_SEARCH_BLOCK = "is_public_team_search_block";
	  
	  public static final String MEETING_ROOM_LIST = "meeting_room_list";
	  
	  public static final String MEETING_ROOM_SESSION_PIN = "meeting_room_session_pin";
	  
	  public static final String MEETING_SESSION_PIN = "meeting_session_pin";
	  
	  public static final String MEETING_ROOM_MODERATOR = "meeting_room_moderator";
	  
	  public static final String RINGTONE = "ringtone";
	  
	  public static final String USER_CAP_TYPE = "user_capability_type";
	  
	  public static final String RINGTONE_LIST = "ringtone_list";
	  public static final String SELECTED_RINGTONE = "selected_ringtone";
	  public static final String SELECTED_RINGTONE_FOR_CALLS = "selected_ringtone_for_calls";
	  
	  /**
	   * Declared without final, so it is a mutable static field rather than a compile-time
	   * constant. NO_MODERATOR ("nomoderator") is a different string.
	   */
	  public static String MODERATOR_LESS = "moderator_less";
	  
	  public static final String END_TYPE = "end_type";
	  
	  public static final String CODE = "code";
	  
	  public static final String EMAIL_ID = "email_id";
	  
	  public static final String AGENT_ID = "agent_id";
	  /**
	   * The name says LIST but the value ends in "_id", while EMAILIDS below holds "email_list".
	   * Email keys here also include "emailid", "email_id", "mailid" and "emailaddress", all
	   * distinct.
	   */
	  public static final String ASSOCIATE_EMAIL_LIST = "associate_email_id";
	  public static final String AUTOSTART = "autostart";
	  public static final String BLOCK = "block";
	  public static final String BLOCKNOTIFY = "blocknotify";
	  public static final String BRANCH = "branch";
	  public static final String BUDDYTYPE = "buddytype";
	  public static final String CALLER_ID = "callerid";
	  public static final String CAPTION = "caption";
	  public static final String CHATDATE = "chatdate";
	  public static final String CMSGOPCODE = "cmsgopcode";
	  public static final String CONFERENCETITLE = "conftitle";
	  public static final String CONNECTME_DETAILS = "connectme_details";
	  public static final String CONTENTVALUES = "contentvalues";
	  public static final String DEFAULTMODE = "defaultmode";
	  public static final String DEFAULT_PROFILE = "defaultprofile";
	  public static final String DEVICETYPE = "devicetype";
	  /**
	   * The value is spelled "dailogid", not the field name lowercased. Code that matches the text
	   * must use this constant rather than retyping it.
	   */
	  public static final String DIALOGID = "dailogid";
	  public static final String DIGIT = "digit";
	  public static final String DURATION = "duration";
	  public static final String EMAIL = "emailid";
	  public static final String EMAILIDS = "email_list";
	  public static final String EVERY = "every";
	  public static final String EXTRA_MSG = "extramsg";
	  public static final String FAVORITE = "favorite";
	  public static final String FROM_USER = "fromuser";
	  public static final String LIKEVIEW = "likeview";
	  public static final String LIVESTREAM = "livestream";
	  public static final String LOGFILES = "logfiles";
	  public static final String PHNUMBER = "phnumber";
	  public static final String REC_MODE_STATUS = "recording_mode_status";
	  public static final String REMINDER = "reminder";
	  /**
	   * Starts with capitals ("RemoteEventSupport"), so it differs from any all-lowercase spelling
	   * of the same words.
	   */
	  public static final String REMOTE_EVENT_SUPPORT = "RemoteEventSupport";
	  public static final String REQORG = "reqorg";
	  public static final String RETRY = "retry";
	  public static final String SCREENSHARE = "screenshare";
	  public static final String SEARCHED_SMSGID = "searched_smsgid";
	  public static final String SPEAKER = "speaker";
	  public static final String TIMEZONEID = "timezoneid";
	  /**
	   * The value is simply "isactive", with none of the field name's prefix.
	   */
	  public static final String ULM_IS_Q_ACTIVE = "isactive";
	  public static final String UNREADCOUNT = "unreadcount";
	  public static final String UPLOAD = "upload";
	  public static final String URLS = "urls";
	  public static final String USER_LIST = "user_list";
	  public static final String VOICEMAIL = "voicemail";
	  public static final String WAITING_ROOM = "waiting_room";
	  /**
	   * Camel-case "waitingRoomEnableDisable" is a separate string from WAITING_ROOM's
	   * "waiting_room".
	   */
	  public static final String WAITING_ROOM_ENABLE_DISABLE = "waitingRoomEnableDisable";
	  /**
	   * Here the value does include the prefix, as "wscalltype", so it never equals CALLTYPE's
	   * plain "calltype".
	   */
	  public static final String WS_CALL_TYPE = "wscalltype";
	  /**
	   * The value "load_more_recent_voicemails" is longer than VOICEMAIL's "voicemail" and never
	   * equal to it.
	   */
	  public static final String WS_LOAD_MORE_RECENT_VOICEMAILS = "load_more_recent_voicemails";
}
