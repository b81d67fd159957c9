/*
 * Holds the vocabulary of the messaging and call-status link: XML message templates, plus the
 * integer codes that name each kind of message. Each non-empty template is a single Message
 * element, and ? marks stand where values go, either in attributes or in element bodies. The codes
 * are plain int constants with no enclosing type, so nothing in this class ties a code to a
 * template. No member has mutable state; every field is a compile-time constant.
 */
package com.veldarix.mobile.communication;

/**
 * Every field is a static final String or int set from a constant expression, so javac copies the
 * value into each class that reads it. After changing one, every class that uses it must be
 * recompiled, or it keeps the old value.
 */
public class IMConstants {

	/**
	 * The declaration promises UTF-8, so any text sent after it must be encoded as UTF-8 bytes or
	 * a parser will misread non-ASCII characters. It has no trailing newline, so it joins directly
	 * onto a template.
	 */
	public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
	/**
	 * Thirteen ? slots: the id attribute plus twelve elements. background_status is fixed to false
	 * in the text, so it is not a slot, and sending true means changing the template itself. These
	 * values sit in plain elements, not CDATA, so a value containing < or & must be escaped as an
	 * XML entity.
	 */
	public static final String PRO_STRUCTURE_IM_CONNECT = "<Message id=\"?\">"
			+ "<name>?</name>" + "<key>?</key>" + "<user_type>?</user_type>" + "<encoding>?</encoding>"
			+ "<device_type>?</device_type>" + "<push_token>?</push_token>" + "<macid>?</macid>"
			+ "<system_info>?</system_info>" + "<ace_status>?</ace_status>"
			+ "<ulm_connect_status>?</ulm_connect_status>" + "<cache_capability>?</cache_capability>"
			+ "<background_status>false</background_status>" + "<beta_flag>?</beta_flag>" + "</Message>";
	public static final String PRO_STRUCTURE_ULM_CONNECT = "";
	/**
	 * The name is wrapped in CDATA, so it may hold < and & unescaped, but it must not contain ]]>,
	 * which would end the section early. This template differs from PRO_STRUCTURE_IM_GENERAL only
	 * by its cid attribute.
	 */
	public static final String PRO_STRUCTURE_IM_CHAT = "<Message id=\"?\" cid=\"?\">"
			+ "<name><![CDATA[?]]></name>" + "</Message>";
	public static final String PRO_STRUCTURE_IM_GENERAL = "<Message id=\"?\">"
			+ "<name><![CDATA[?]]></name>" + "</Message>";
	/**
	 * Conference room init structure
	 */
	public static final String PRO_STRUCTURE_IM_CONF_INIT = "<Message id=\"?\">"
			+ "<Room name=\"?\">" + "<XMLChatter name=\"?\"></XMLChatter>" + "</Room>"
			+ "</Message>";

	/**
	 * The element is self-closing, so all three values travel as attributes; with no CDATA,
	 * quotes, < and & in them must be escaped.
	 */
	public static final String IM_NO_MODERATOR_RUNNING_STATUS = "<Message id=\"?\" sid=\"?\" cid=\"?\"/>";
	/**
	 * Six CDATA slots besides the id. Here cid and sid are CDATA elements, unlike
	 * IM_PROTO_GROUPCHAT, where they are plain elements.
	 */
	public static final String IM_PROTO_CONNECTME_INVITATION_REQUEST = "<Message id=\"?\">"
			+ "<msgtype><![CDATA[?]]></msgtype>" + "<cid><![CDATA[?]]></cid>"
			+ "<sid><![CDATA[?]]></sid>" + "<msg><![CDATA[?]]></msg>"
			+ "<extramsg><![CDATA[?]]></extramsg>" + "<to><![CDATA[?]]></to>" + "</Message>";

	/**
	 * ModeType is fixed to Adhoc, leaving four slots: the message id, AgentName, UniqueId and
	 * ModeStatus.
	 */
	public static final String IM_PROTO_CONF_RECORDING = "<Message id=\"?\">"
			+ "<XMLChatter " + "AgentName=\"?\" " + "ModeType=\"Adhoc\" "
			+ "UniqueId=\"?\" "
			+ "ModeStatus=\"?\">" + "</XMLChatter>" + "</Message>";

	/**
	 * XML allows the space before = in readsmsgid, so parsers read the attribute normally.
	 */
	public static final String IM_PROTO_CHAT_READ_PROTOCOL = "<Message id=\"?\" readsmsgid =\"?\">"
			+ "<user>?</user>"
			+ "</Message>";

	/**
	 * This is the same read receipt as above, but with sid and cid elements in place of the user
	 * element.
	 */
	public static final String IM_PROTO_GROUP_CHAT_READ_PROTOCOL = "<Message id=\"?\" readsmsgid =\"?\">"
			+ "<sid>?</sid>"
			+ "<cid>?</cid>"
			+ "</Message>";


	/**
	 * The bare ? after phnum lies outside any element, so whatever fills it becomes raw markup
	 * inside Message. It must itself be well-formed XML, or the whole message stops parsing. No
	 * other template has a slot like this.
	 */
	public static final String IM_PROTO_GROUP_CHAT_READ_NON_STREAM_PROTOCOL = "<Message id=\"?\" readsmsgid =\"?\">"
			+ "<sid>?</sid>" + "<cid>?</cid>" + "<phnum>?</phnum>" + "?"
			+ "</Message>";


	/**
	 * It has the same fields as IM_PROTO_GROUP_CHAT_READ_NON_STREAM_PROTOCOL, minus the trailing
	 * raw slot.
	 */
	public static final String IM_PROTO_NON_STREAM_CHAT_READ_PROTOCOL = "<Message id=\"?\" readsmsgid =\"?\">"
			+ "<sid>?</sid>" + "<cid>?</cid>" + "<phnum>?</phnum>" + "</Message>";

	/**
	 * This is PRO_STRUCTURE_IM_CHAT with one more element, type, after name.
	 */
	public static final String IM_PROTO_CHAT = "<Message id=\"?\" cid=\"?\">"
			+ "<name><![CDATA[?]]></name>" + "<type>?</type>" + "</Message>";
	/**
	 * phonetype is fixed to 0 in the text, so only id, user and status are slots.
	 */
	public static final String IM_PROTO_OPENSIP_DND_STATUS = "<Message id=\"?\">"
			+ "<user><![CDATA[?]]></user>" + "<status>?</status>" + "<phonetype>0</phonetype>"
			+ "</Message>";
	/**
	 * Eight slots besides the id. msg, fromuser and extramsg use CDATA, while cid, sid, msgtype,
	 * commentvia and shareid are plain elements, so < or & in those values needs escaping.
	 */
	public static final String IM_PROTO_GROUPCHAT = "<Message id=\"?\">"
			+ "<msgtype>?</msgtype>" + "<fromuser><![CDATA[?]]></fromuser>"
			+ "<cid>?</cid>" + "<sid>?</sid>" + "<msg><![CDATA[?]]></msg>"
			+ "<commentvia>?</commentvia>" + "<extramsg><![CDATA[?]]></extramsg>"
			+ "<shareid>?</shareid>" + "</Message>";


	/**
	 * It is identical to IM_PROTO_GROUPCHAT except for a trailing private_id element, giving nine
	 * slots besides the id.
	 */
	public static final String IM_PROTO_GROUP_CHAT_CONNECT = "<Message id=\"?\">"
			+ "<msgtype>?</msgtype>" + "<fromuser><![CDATA[?]]></fromuser>"
			+ "<cid>?</cid>" + "<sid>?</sid>" + "<msg><![CDATA[?]]></msg>"
			+ "<commentvia>?</commentvia>" + "<extramsg><![CDATA[?]]></extramsg>"
			+ "<shareid>?</shareid>" + "<private_id>?</private_id>" + "</Message>";

	/**
	 * It shares its first three elements with IM_PROTO_LIVE_NAVIGATION_PROTOCOL; only the last
	 * element name, livestreamid versus livenavigationid, tells the two apart.
	 */
	public static final String IM_PROTO_LIVE_STREAM_PROTOCOL = "<Message id=\"?\">"
			+ "<sid>?</sid>"
			+ "<roomid>?</roomid>"
			+ "<event>?</event>"
			+ "<livestreamid>?</livestreamid>"
			+ "</Message>";

	public static final String IM_PROTO_LIVE_NAVIGATION_PROTOCOL = "<Message id=\"?\">"
			+ "<sid>?</sid>"
			+ "<roomid>?</roomid>"
			+ "<event>?</event>"
			+ "<livenavigationid>?</livenavigationid>"
			+ "</Message>";
	/**
	 * The layout follows IM_PROTO_GROUPCHAT but drops fromuser and shareid, and ends with phnum.
	 */
	public static final String IM_PROTO_SMS_PROTOCOL = "<Message id=\"?\">"
			+ "<msgtype>?</msgtype>" + "<cid>?</cid>"
			+ "<sid>?</sid>" + "<msg><![CDATA[?]]></msg>"
			+ "<commentvia>?</commentvia>" + "<extramsg><![CDATA[?]]></extramsg>"
			+ "<phnum>?</phnum>" +"</Message>";

	/**
	 * Four attribute slots, in the order smsgid, id, pid, msgtype. The element is self-closing, so
	 * it has no body.
	 */
	public static final String IM_PROTO_ACK = "<Message smsgid=\"?\" id=\"?\" pid=\"?\" msgtype=\"?\"/>";

	/**
	 * Ten XMLChatter attributes are slots, while GroupName, CallType and Cnam are fixed to empty
	 * strings in the text. Everything sits in attributes, so a quote in any value, such as Caller
	 * or Status, must be written as &quot;.
	 */
	public static final String IM_PROTO_ULM_END_WRAP_TIME = "<Message id=\"?\">" +

			"<XMLChatter Caller=\"?\" Callee=\"?\"" +
			" GroupName=\"\"" +
			" CallId=\"?\"" +
			" Time=\"?\"" +
			" TimeSec=\"?\"" +
			" CallType=\"\"" +
			" Status=\"?\"" +
			" CallToken=\"?\"" +
			" Event=\"?\"" +
			" Cnam=\"\"" +
			" GroupCall=\"?\"" +
			" Aor=\"?\">" +
			"</XMLChatter>" +
			"</Message>";

	public static final int PING_DURATION = 10000;

	public static final int PRO_ACE2_HARDPHONE_REMOTE_SUPPORT = 925;
	// Application background & foreground mode
	public static final int PRO_APP_BACKGROUND_FOREGROUND_STATE = 403;
    public static final String WEBSOCKETSERVERIP = "192.168.1.243";
    public static final int WEBSOCKETSERVERPORT = 8880;
	/**
	 * Codes from here on are plain ints, and Java does not stop two names from sharing a value.
	 * Before adding one, search for its number.
	 */
	public static final int PRO_WEBSOCKET = 907;
	public static final int PRO_BUDDYSTATUS = 753;
	public static final int PRO_CHATALIAS = 900;
	// Result of chat messages
	public static final int PRO_CHATMSG_READ_RESPONSE = 310;
	// IM chat ID respose
	public static final int PRO_IM_CHAT_ID_RESPONSE = 406;

	// Device details
	public static final int PRO_DEVICE_DETAILS = 407;
	// Do not disturb
	public static final int PRO_DND = 401;
	public static final int PRO_DUPLICATE_USER = 770;
	// GCM ID registration protocol
	public static final int PRO_GCM_REGISTRAION = 305;
	// Enable disable push notification
	public static final int PRO_GCM_ENABLE_DISABLE = 306;
	// Read status protocol
	public static final int PRO_IM_CHAT_READ_STATUS = 4002;
	// Loading done
	public static final int PRO_IM_LOADING_DONE = 788;
	public static final int PRO_IM_NO_MODERATOR_RUNNING_STATUS = 990;
	public static final int PRO_IM_SMS_ACK = 508;
	public static final int PRO_INVALID_IM_KEY = 314;
	public static final int PRO_ML_ECHO = 301;

	// Opensip DND details
	public static final int PRO_IM_OPENSIP_DND_STATUS = 899;
	public static final int PRO_IM_RELOAD_SQLITE = 516;

	/**
	 * With PRO_IM_CHAT_READ_SERVER_STATUS and PRO_IM_CHAT_READ_STATUS, these take 4000, 4001 and
	 * 4002 in sequence.
	 */
	public static final int PRO_IM_CHAT_ACK = 4000;
	public static final int PRO_SMSALIAS = 901;
	public static final int PRO_SMSCHAT = 777;
	public static final int PRO_SHOWWEB_MESSAGE = 905;
	// Call parking protocol
	public static final int PRO_IM_CALLPARKING = 797;

	// Non Ws user initiated protocol
	public static final int PRO_CONNECTME_NONWSUSER_INIT = 746;
	public static final int PRO_ALL_STATUS_RECEIVING_DONE = 409;
	// Connectme user initite protocol
	public static final int PRO_CONNECTME_USER_INVIATATION = 531;
	public static final int PRO_IM_EXTRA_MSG = 778;

	/**
	 * The PRO_IM_GROUP_CHAT codes lie in the 500s (504, 506, 511, 512, 513, 514) but are declared
	 * out of order across the class.
	 */
	public static final int PRO_IM_GROUP_CHAT_MSG = 504;
	public static final int PRO_IM_GROUP_CHAT_DYNAMIC_MSG = 511;

	public static final int PRO_IM_GROUP_CHAT_SERVER_READ_ACK = 513;

	public static final int PRO_IM_USER_DELETE_FROM_ACCOUNT = 515;
	public static final int PRO_IM_USER_DELETE_MESSAGE = 517;
	public static final int  PRO_IM_MISS_CALL_EVENT = 523;
	public static final int  PRO_IM_GROUP_CHAT_MSG_ACK= 506;

	public static final int PRO_IM_TEAM_DELETE = 120;
	/**
	 * Archive and hide take 450 and 451, far from PRO_IM_TEAM_DELETE at 120, so the team codes are
	 * not one numeric block.
	 */
	public static final int PRO_IM_TEAM_ARCHIVE = 450;
	public static final int PRO_IM_TEAM_HIDE = 451;

	public static final int PRO_SERVER_PING_IMSERVER = 774;

	// Response from IM server for Imserver connectivity test
	public static final int PRO_PING_IMSERVER = 764;

	// Start loading protocol
	public static final int PRO_START_ULM = 100;

	// Close ULM protocol
	public static final int ULM_CLOSE_ULM = 101;

	/**
	 * The stream codes are 4010, 4050 and 4051. Nearby values such as 4017, 4018, 4021 and 4022
	 * belong to other names declared further down.
	 */
	public static final int PRO_IM_STREAM_EVENT= 4050;
	public static final int PRO_IM_STREAM_CHAT= 4010;

	public static final int PRO_IM_STREAM_COMPLETED = 4051;


	public static final int PRO_IM_LIVE_CONNECTME_EVENT = 4022;

	// LM loading done
	public static final int ULM_LMLOADING_DONE = 3000;

	// LM presence changed
	public static final int ULM_ACD_LM_PRESENCE = 3001;

	/**
	 * Most ULM_ACD codes fall between 2000 and 2031, but they are declared out of order: 2017 sits
	 * much further down, and ULM_ACD_LOGGED_IN_AGENT_WHILE_ADD_USER is 2153.
	 */
	public static final int ULM_ACD_LOGIN = 2000;

	public static final int ULM_ACD_LOGOFF = 2001;

	// Wait call detail
	public static final int ULM_ACD_WAIT_CALL = 2002;

	// Routed call details
	public static final int ULM_ACD_CALL_ROUTED = 2003;

	public static final int ULM_ACD_ROUTED_REMOVE = 2004;

	public static final int ULM_ACD_ACTIVE_CALL = 2005;

	// Active call end details
	public static final int ULM_ACD_CALL_ENDED = 2006;

	public static final int ULM_ACD_CALL_ABANDONED = 2007;

	public static final int ULM_ACD_OVERFLOW = 2008;

	public static final int ULM_ACD_CALL_MONITOR = 2009;

	public static final int ULM_ACD_SUPMODES = 2010;

	public static final int ULM_ACD_MODE_CHANGE = 2011;

	public static final int ULM_ACD_REFRESH = 2013;

	//Call pullout
	public static final int ULM_ACD_CALLPULLOUT =	2014;

	//Call pickup
	public static final int ULM_ACD_CALLPICKUP =	2015;

	//CallBack
	public static final int ULM_ACD_CALLBACK =	2016;

	public static final int PRO_IM_CALL_EVENT = 522;
	public static final int ULM_AGENT_PRESENCE = 2018;
	public static final int PRO_IM_VOICEMAIL = 521;
	//Call started
	public static final int PRO_IM_CALL_STARTED = 4017;

	//Call ended
	public static final int PRO_IM_CALL_ENDED = 4018;
	public static final int PRO_ALL_ONLINEBUDDIES_STATUS = 408;

	public static final int ULM_AGENT_PRESENCE_CLEAR = 2019;

	public static final int ULM_AGENT_PRESENCE_PRIVILEGE = 2020;
	public static final int ULM_AGENT_IDLE_TIME = 2022;

	public static final int ULM_AGENT_WRAPUP = 2021;
	/**
	 * Edit, delete and caption edit take the consecutive values 540, 541 and 542.
	 */
	public static final int PRO_IM_MSG_EDIT = 540;
	public static final int PRO_IM_MSG_DELETE = 541;
	/**
	 * PRO_REVERSE_BUDDIESLIST follows at 751, one above this code.
	 */
	public static final int PRO_FORWARD_BUDDIESLIST = 750;
	public static final int PRO_IM_CAPTION_EDIT = 542;

	public static final int PRO_REVERSE_BUDDIESLIST = 751;

	//Loggedin agent list during add user
	public static final int  ULM_ACD_LOGGED_IN_AGENT_WHILE_ADD_USER = 2153;

	//ACD Agent delete protocol
	public static final int  ULM_ACD_AGENT_DELETE =	2024;

	//ACD Agent new protocol
	public static final int  ULM_ACD_AGENT_NEW = 2023;

	//ACD Agent option protocols
	public static final int  ULM_ACD_AGENT_OPTION = 2030;
	public static final int  ULM_ACD_AGENT_OPTIONS_PENDING = 2031;
	/**
	 * The two privilege codes, 2158 and 2159, sit next to the non-ACD codes 2155 and 2156.
	 */
	public static final int ULM_AGENT_CALL_CLEAR_PRIVILAGE = 2159;
	public static final int ULM_AGENT_CALL_PRIVILAGE = 2158;

	public static final int ULM_NONACD_CALL_SUP_MODES = 2155;

	public static final int ULM_NONACD_CALL_MONITOR = 2156;

	// Private chat msg
	public static final int PRO_IM_CONF_CHAT_MSG_UNI = 763;

	// Conference chat msg
	public static final int PRO_IM_CONF_CHAT_MSG = 760;

	// OpenSIP - UserParking
	public static final int ULM_USER_PARK_STATUS = 2102;

	// ULM call status protocol
	public static final int ULM_NONACD_CALL = 2100;

	public static final int ULM_CONNECT_CALL = 2110;

	// protocol to receive User Conferencing details
	public static final int ULM_USER_CONFERENCE_STATUS = 2101;

	// protocol to receive User FAX details
	public static final int PRO_IM_FAX = 520;


	// protocol to receive User Hold details
	public static final int ULM_USER_HOLD_STATUS = 2105;

	// protocol to receive User Record details
	public static final int ULM_USER_RECORD_STATUS = 2104;

	// OpenSIP - UserVoiceMail
	public static final int ULM_USER_VOICEMAIL_STATUS = 2103;

	// Extra group message from server
	public static final int PRO_IM_GROUP_EXTRA_MSG = 509;

	// Receive server ack for group chat message
	public static final int PRO_IM_GROUP_CHAT_READ_SERVER_STATUS = 514;

	// Group chat message read status
	public static final int PRO_IM_GROUP_CHAT_MSG_READ_STATUS = 512;

	// Receive server ack for one to one chat message
	public static final int PRO_IM_CHAT_READ_SERVER_STATUS = 4001;


	// Server disconnection protocol from chat
	public static final int PRO_CHATCONN_CLOSE = 755;

	// Enable/Disable of recorded beep
	public static final int PRO_IM_PERSISTENT_MONITOR_BEEP = 321;

	// Call status for IM
	public static final int PRO_CALLSTATUS = 776;

	/**
	 * The conference codes run from 757 to 763: init, invite, join, chat at 760, init state at
	 * 761, close at 762, then 763.
	 */
	public static final int PRO_IM_CONF_INIT = 757;

	public static final int PRO_IM_CONF_INVITE = 758;

	public static final int PRO_IM_CONF_JOIN = 759;

	// Conference Close
	public static final int PRO_IM_CONF_CLOSE = 762;

	// Conference init state
	public static final int PRO_CONF_INIT_STATE = 761;

	public static final int ULM_ACD_CALLBACK_IVR_INPROGRESS = 2017;

	public static final int PRO_ML_IMNOTIFICATIONS = 303;

	public static final int PRO_CHATMSG = 756;

	// ACE status
	public static final int PRO_IM_ACE_STATUS = 798;

	// Voicemail MWI information
	public static final int PRO_VOICEMAIL_MWI = 930;

	// Incoming call from push notification canceled in between of call due to
	// Hang up pressed
	public static final int PRO_INCOMINGCALL_PUSH_HANGUP = 932;

	// ACE enable privilege
	public static final int PRO_ACE_ENABLE = 602;

	// Enterprise ph type
	public static final int PRO_ACE_PHONE_TYPE = 601;

	// Incoming call via IM
	public static final int PRO_INCOMINGCALL_VIA_IM = 931;

	// Receiving User updated avator status
	public static final int PRO_IM_PICTURE_UPDATE = 799;

	public static final int PRO_IM_CONNECTME_INCOMING_CALL = 530;

	public static final int PRO_IM_ECHO_GROUP_CHAT_MSG = 507;

    public static final int PRO_IM_LIVE_STREAM = 4021;
    public static final int PRO_USER_AUTHENTICATION = 748;
    public static final int BUDDYLIST_CHUNK_SIZE = 25;
    /**
     * This shares 763 with PRO_IM_CONF_CHAT_MSG_UNI. A switch on codes therefore cannot list both
     * as case labels, because javac rejects duplicate constants, and any comparison of codes
     * treats the two as the same value.
     */
    public static final int PRO_CONF_FILETRANSFER = 763;

    public static final int PRO_USER_DEVICE_DETAILS = 308;

    public static final int PRO_USER_RECORDING_PRIV	= 910;

    /**
     * The value 789 is not adjacent to PRO_CONNECTME_NONWSUSER_INIT at 746, so it cannot be
     * derived from that code by offset.
     */
    public static final int PRO_CONNECTME_NONWSUSER_INIT_ACK = 789;

    //force logout user
    public static final int PRO_USER_FORCE_LOGOUT = 312;
}
