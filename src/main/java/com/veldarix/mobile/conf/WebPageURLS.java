/*
 * Central table of relative endpoint names, folder names and query fragments that the app appends
 * to a server base address when it makes requests or builds storage paths. There are only static
 * String fields and no methods, so every value is read directly by class name. A few fields are
 * not final and can be reassigned at runtime; all the others are compile-time constants. Most
 * folder entries end in '/' so a file name can follow directly, and the query fragments begin with
 * '?' or '&' depending on whether they open or extend a query string.
 */
package com.veldarix.mobile.conf;

public class WebPageURLS {

	/**
	 * Not final, unlike most entries, so any code may reassign it and every later reader sees the
	 * new value; the same holds for WS_VOICEMAIL_DETAILS, WS_FORGOT_PASSWORD_URL,
	 * WS_ACC_CODEVERIFICATION_URL, SB_UCC_FOLDER and LOGS_PATH.
	 */
	public static String WS_ACC_LOGIN_URL = "auth/ClientLoginServlet";
	public static String WS_VOICEMAIL_DETAILS = "voicemail_details";
	public static final String WS_ENHANCE_INVITE = "mobile_enhance_invite";
	public static String WS_FORGOT_PASSWORD_URL = "auth/ForgotPasswordSave";
	public static String WS_ACC_CODEVERIFICATION_URL = "/auth/RegisterClientDevice";
	public static final String ABOUT = "aboutus";
	/**
	 * Opens a query string with '?', whereas PREFIX, PATH and DELIMITER begin with '&' and can
	 * only extend one already opened, e.g. FORMAT + PREFIX + "x" gives ?format=xml&prefix=x.
	 */
	public static final String FORMAT = "?format=xml";
	//MOBILE_STREAMS_SERVLETS
	public static final String FEEDBACK_EMAIL ="mobile_feedback";
	public static final String PROFILE_PICTURE_UPLOAD ="mobile_uploaduserimage";
	public static final String MOBILE_STREAM_REQ = "mobile_stream_new";
	public static final String MOBILE_STREAM_SQLITE_REQ = "mobile_sqlitemigration_status";

	public static final String MOBILE_ULM_CALL_MONITOR_TYPE = "callmonitor_from";

	public static final String MOBILE_SETTINGS = "mobile_settings";
	public static final String MOBILE_STREAM_MEMEBRS = "mobile_streammembers";
	public static final String DISPLAYSETTINGS_SAVE = "displaysettings";
	public static final String MOBILE_SMARTBOX_REQ = "mobile_smartbox";
	public static final String MOBILE_TURNSERVER_DETAILS = "mobile_turnserver_details";
	/**
	 * Folder names end in '/', so PROFILE_PICTURES_PATH + "a.png" gives Profile Pictures/a.png;
	 * the embedded space stays literal and needs percent-encoding if the result is placed in a
	 * URL.
	 */
	public static final String PROFILE_PICTURES_PATH = "Profile Pictures/"; 
	public static final String UCC_FAVOURITES_PATH = "Favourites/";
	public static final String UCC_LOGS_PATH = "Logs/";
	public static final String UCC_IMAGES_PATH = "UCC Images/"; 
	public static final String UCC_SMARTBOX_PATH = "Smartbox/"; 
	public static final String WEBPAGE_ACE_EVENTS_URL = "mobile_hardphone_ace";
	public static final String WEBPAGE_FAXGROUP_DETAILS = "mobile_faxgroup_details";

	public static final String CUSTOM_MESSAGES = "mobile_process_statusmessage"; 
	public static final String MOBILE_OPENSIPS_DND_STATUS_UPDATE = "opensips_dnd_update";
	public static final String MEDIA_PATH = "Media/";

	public static final String MOBILE_SIP_PROPERTIES_ORIGIN = "moblie_sip_properties";
	public static final String MOBILE_SIP_SETTINGS_ORIGIN = "moblie_sip_settings";
	public static final String MOBILE_MEETING_ROOM_PIN_VALIDATION = "mobile_meetingroom_pin_validation";
	public static final String MOBILE_SOFTPHONE_AUTHKEY = "mobile_sip_authkey";
	public static final String MOBILE_SOFTPHONE_AUTHKEY_SIGNOUT = "mobile_sip_authkey_signout";
	public static final String TEAM_SEARCH_INFO_ORIGIN = "mobile_public_account_team_search";
	public static final String GET_ALL_COMPANY_CONTRIBUTOR_STREAM_ORIGIN = "mobile_company_contributor_team_details";
	public static final String CM_SESSION_SAVE_URL = "mobile_cmsessionsave";
	public static final String CM_COPY_URL_INFO_ORIGIN = "mobile_connectme_copy_url";
	public static final String CM_REC_STORAGE_URL = "cnmestoragedetails";
	public static final String CM_NON_WS_USER_INFO_ORIGIN = "mobile_nonwsuser_invite";
	public static final String MOBILE_CONNECT_SESSION_DETAILS = "mobile_connect_session_details";
	//WEB_CALL_BACK
	public static final String WEBCALLBACK_CALL = "webcallbackcall";
	//UCC_MOBILE_CALL_FLOW
	public static final String JSP_MEDIATOR_URL = "/Mobile_Streams/mobile_jspmediator.jsp";
	/**
	 * Has no leading slash, unlike JSP_MEDIATOR_URL just above; under standard URL resolution a
	 * leading '/' resolves from the server root, while this one resolves against the base it is
	 * joined to.
	 */
	public static final String JSP_MFA_VALIDATION_URL = "sloader/mfa/mfavalidation.jsp";

	//MOBILE_DND_PACKAGE_URLS
	public static final String MOBILE_DND_SETTINGS = "moblie_dnd_settings";
	public static final String MOBILE_LATEST_UPDATES = "mobile_latestupdates";

	//MOBILE_ULM_PACKAGE_URLS
	public static final String ULM_RECORDING_SERVER_REQ = "mobile_lmrecordingpopup";
	/**
	 * Differs from ULM_RECORDING_SERVER_REQ, so the two values are not interchangeable even though
	 * their names are alike.
	 */
	public static final String ULM_RECORDING_DETAILS_SERVER_REQ = "mobile_lmrecordigpopup";
	public static final String ULM_NONACD_SUP_MODES_SERVER_REQ = "ulmnonacdsupmodes";
	public static final String ULM_MISSED_CALLS_SERVER_REQ = "mobile_missedcalls";
	public static final String ULM_RECORDING_SQLITE_REQ = "recordings_from_sqlite";
	public static final String ULM_DETAILS_URL_SERVER_REQ = "mobile_lmdataprovider";
	public static final String ULM_REC_DETAILS_REQ = "mobile_ulmrecdetails";
	/**
	 * Holds the same string as MOBILE_SLAKPI further down; changing only one of them makes the two
	 * diverge.
	 */
	public static final String ULM_SLAKPI_SERVER_REQ = "mobile_slakpi";

	//SERVER CONNECTIONS FOR CTC
	public static final String CTC_SETTINGS_SAVE ="mobile_saveclicktocall";
	public static final String CM_EXISTING_SESSION_URL = "mobile_cmexistingsessionhistory";
	public static final String CM_SESSION_OPERATION = "mobile_cmsession_opeartion";
	public static final String CM_MODERATOR_JOIN_STATUS = "mobile_cm_moderator_status";
	//MOBILE_CALL_ROUTING_PLAN_URLS
	public static final String CALLFORWARD_PLAN_SAVE ="mobile_saveroutingplan";
	//CHAT_RELATED_SERVER_URLS
	public static final String CHAT_HISTORY_URL = "mobile_chathistory";
	public static final String CHAT_IM_MESSAGES = "mobile_updateimcustommessage";

	//voicemail_retated_urls
	public static final String VOICEMAILSLIST = "mobile_voicemails";
	public static final String MOBILE_VOICEMAIL_READ_DELETE_UPDATE = "vmail_read_delete_update"; 
	public static final String VOICEMAILS_PLAY_DOWNLOAD_DELETE = "mobile_voicemail_play_download_delete"; 

	// File Sharing URls
	public static final String IM_ATTACHMENT = "mobile_uploadfile";
	//GROUPCHAT_SERVER_URLS
	public static final String GROUPCHAT_BUDDIES_URL = "mobile_imgroupdetails";

	//COMMENTS_SERVER_URLS
	public static final String LIKES_HISTORY_URL = "mobile_imlikedusers";
	public static final String COMMENTS_HISTORY_URL = "mobile_comments";
	public static final String COMMENT_ORIGINAL_MESSAGE_URL = "mobile_commentedmsg";
	public static final String MADM_PWD_AUTHENTICATION = "mobile_madmauthentication";
	public static final String MADM_FORCE_LOGOUT = "mobile_madm_logout";
	public static final String WEBPAGE_ULM_EVENTS_URL = "mobile_serverconnect";
	//MOBILE_COMPANY_NAME_REQ
	public static final String MOBILE_COMPANY_NAME = "mobile_company_name";

	//mobile to mobile communication urls
	public static final String COMMUNICATIONS = "communicationsList";
	public static final String SEARCH_OTHER_ACC_USER = "mobile_otheraccuser";
	public static final String MOBILE_CLIENTIP = "mobile_clientip"; 

	public static final String WS_NOTIFICATION_SETTINGS = "mobile_notifications_setting";
	//MOBILE_SOFTPHONE_DETAILS
	public static final String SOFTPHONE_SETTINGS = "mobile_softphonesettings";

	//ACD AGENT STATUS SERVER REQUEST
	public static final String MOBILE_LATEST_ULM_UPDATES = "mobile_latestulmupdates";
	public static final String MOBILE_SLAKPI = "mobile_slakpi";
	public static final String MOBILE_ACD_MISSED_CALLS = "missed_calls";
	public static final String MOBILE_ALLOW_LOGIN_LOGOUT_PER_QUEUE = "mobile_allow_login_logout_perqueue";

	//MOBILE_SMARTBOX
	public static String SB_UCC_FOLDER = "/Streams/";
	public static final String UCC_VOICEMAILS_PATH = "Voicemails/";
	public static final String UCC_VIDEOS_PATH = "UCC Videos/";
	public static final String UCC_AUDIOS_PATH = "UCC Audios/";
	public static final String UCC_SBFILES_PATH = "Files/";
	public static final String UCC_PROFILE_UPLOAD_SERVLET = "/StreamsImageUploadServlet";
	public static final String SERVER_USERIMAGES_FOLDER = "userimages/";
	/**
	 * These two are operation names rather than paths, with no slash and no query prefix.
	 */
	public static final String SB_GET_REQUEST = "getFilesList";
	public static final String SB_UPLOAD_REQUEST = "uploadFile";
	/**
	 * Has no trailing '/', unlike the folder entries, so anything appended to it needs its own
	 * separator.
	 */
	public static final String SB_UCC_COPY_PATH = "/Uploading Files";
	public static String LOGS_PATH = "StreamsLogs/";

    public static final String ORIGIN_CONNECTME_COPY_URL = "gencnmeurl";
    public static final String GET_APP_UPDATE_DETAILS_STREAM_ORIGIN = "mobile_client_updatedetails";

	/**
	 * Each begins with '&' and ends with '=' or a value, so it extends an existing query: PATH +
	 * "docs" gives &path=docs, while DELIMITER already carries its value '/' and takes nothing
	 * after it.
	 */
	public static final String PREFIX = "&prefix=";
	public static final String PATH = "&path=";
	public static final String DELIMITER = "&delimiter=/";

}
