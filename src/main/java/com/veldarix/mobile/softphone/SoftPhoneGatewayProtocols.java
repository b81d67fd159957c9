/*
 * Collects the constants of the softphone's WebSocket gateway protocol and of the app's internal
 * messaging, with no behaviour of its own. Integer codes describe registration results, call
 * states, reconnection progress, call types and UI or notification events. Strings hold XML
 * request templates built as websoftphone elements, plus bare method names. Each template marks
 * its variable parts with a ? in element text; nothing names a slot, so only its position says
 * which value goes there.
 */
package com.veldarix.mobile.softphone;

public class SoftPhoneGatewayProtocols {
	/**
	 * Held as the string "10", not an int, so comparing it with a number needs a conversion first.
	 */
	public static final String MOBILE_TYPE = "10";
	
	public final static String SOFTPHONE_CALL_UID = "CALL_UID";
	public final static String DIALED_NUMBER = "DIALED_NUMBER";
	public final static String CALL_TYPE = "IB_OB_CALL_TYPE";	//Call Type => Incoming => 2, Outgoing => 1
	
	public final static int WS_CALL_TYPE_OUTGOING = 1;
	public final static int WS_CALL_TYPE_INCOMING = 2;
	
	public final static String CURRENT_RUNNINGCALL = "CURRENT_RUNNINGCALL";
	
	// softphone (web sockets) api protocols 
	public final static int WS_REGISTER_SUCCESS = 2;
	/**
	 * Registration codes are 1 trying, 2 success, 3 unauthorized, 4 user not found and 6
	 * unregister; 5 is WS_REGISTER_TIMEOUT, declared among the call statuses below. Numbers repeat
	 * across groups: 2 is also WS_CALL_STATUS_PROGRESS and WS_ACE_CALL_CONNECTED. A code therefore
	 * means something only within its own group.
	 */
	public final static int WS_REGISTER_TRYING = 1;
	public final static int WS_REGISTER_USER_NOT_FOUND = 4;
	public final static int WS_REGISTER_UNAUTHORIZED = 3;
	public final static int WS_REGISTER_UNREGISER = 6;
	/**
	 * First ? is the id, second the new push token.
	 */
	public final static String WS_REG_GCM_UPDATE = "<websoftphone method=\"regupdate\"><id>?</id><pushtoken>?</pushtoken></websoftphone>";
	/**
	 * Textually identical to WS_GW_UNREGISTER below, so either one produces the same request.
	 */
	public final static String WS_REG_UNREGISTER = "<websoftphone method=\"unregister\"><id>?</id></websoftphone>";
	
	/**
	 * The two connecting states use -1 and -2 and incoming uses 10, which keeps all three outside
	 * the 0 to 7 run of the other call states.
	 */
	public final static int WS_CALL_STATUS_TRYING = 0;
	public final static int WS_CALL_STATUS_RINGING = 1;
	public final static int WS_CALL_STATUS_PROGRESS = 2;
	public final static int WS_CALL_STATUS_CONNECTED = 3;
	public final static int WS_CALL_STATUS_CANCELLED = 4;
	public final static int WS_CALL_STATUS_CLOSED = 5;
	public final static int WS_CALL_STATUS_FAIED = 6;
	public final static int WS_CALL_STATUS_HOLD = 7;
	public final static int WS_CALL_STATUS_CONNECTING = -1;
	public final static int WS_INCOMING_CALL_STATUS_CONNECTING = -2;
	public final static int WS_CALL_STATUS_INCOMING = 10;
	/**
	 * Fills the gap at 5 in the WS_REGISTER codes, while WS_CALL_STATUS_CLOSED also uses 5.
	 */
	public final static int WS_REGISTER_TIMEOUT = 5;
	//webrtc
	public static final String WS_METHID_WEBRTC_OFFER = "webrtcoffer";
	public static final String WS_METHOD_WEBRTC_ANSWER = "webrtcanswer";

	/**
	 * Bare method names without the XML wrapper; as exact strings, mixed-case ones such as
	 * onCallForward and holdResponse must match letter for letter.
	 */
	public static final String WS_METHOD_REGISTER_STATUS = "regstatus";
	public static final String WS_METHOD_CALL_STATUS = "callstatus";
	public static final String WS_METHOD_CALL_FORWARD = "onCallForward";
	public static final String WS_METHOD_ACTIVE_CALLS = "activecalls";
	public static final String WS_METHOD_NO_ACTIVE_CALLS = "noactivecalls";
	public static final String WS_METHOD_PING = "ping";
	public static final String WS_METHOD_PONG = "pong";
	public static final String WS_METHOD_CONFERENCE_JOIN_SUCCESS = "conferencesuccess";
	public static final String WS_METHOD_CONFERENCE_LEAVE_SUCCESS ="conferencehanguped";
	public static final String WS_METHOD_HOLD_STATUS = "holdResponse";
	public static final String WS_METHOD_RESUME_STATUS = "resumeResponse";

	/**
	 * Eleven ? slots, from name through version, in the order the elements appear.
	 */
	public static final String WS_GW_REGISTER = "<websoftphone method=\"register\"><name>?</name><key>?</key><useragent>?</useragent><pushtoken>?</pushtoken><btype>?</btype><utype>?</utype><calllimit>?</calllimit><softphonesessionid>?</softphonesessionid><apptype>?</apptype><clientip>?</clientip><version>?</version></websoftphone>";
	public static final String WS_GW_UNREGISTER = "<websoftphone method=\"unregister\"><id>?</id></websoftphone>";
	/**
	 * The sdp element wraps a JSON object in CDATA, so its braces and quotes are not read as XML
	 * markup. Its two slots are the SDP type and text, and the text must be valid inside a JSON
	 * string, with line breaks escaped. Here the slots in order are id, lineid, number, type and
	 * sdp.
	 */
	public static final String WS_GW_CALL = "<websoftphone method=\"call\"><id>?</id><lineid>?</lineid><number>?</number><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>";
	/**
	 * Same as WS_GW_CALL plus pushaor and pushcallid slots between number and the SDP, seven ? in
	 * all.
	 */
	public static final String WS_GW_PUSH_CALL = "<websoftphone method=\"pushcall\"><id>?</id><lineid>?</lineid><number>?</number><pushaor>?</pushaor><pushcallid>?</pushcallid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>";
	/**
	 * Hold, resume and accept share one shape: id, lineid and the SDP type and text.
	 */
	public static final String WS_GW_HOLD = "<websoftphone method=\"hold\"><id>?</id><lineid>?</lineid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>";
	/**
	 * Seven slots: id, lineid, number, oldcallid, sipcallid, then the SDP type and text.
	 */
	public static final String WS_GW_RE_OFFER = "<websoftphone method=\"reoffer\"><id>?</id><lineid>?</lineid><number>?</number><oldcallid>?</oldcallid><sipcallid>?</sipcallid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>";
	public static final String WS_GW_RESUME = "<websoftphone method=\"resume\"><id>?</id><lineid>?</lineid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>";
	public static final String WS_GW_ACCEPT = "<websoftphone method=\"accept\"><id>?</id><lineid>?</lineid><sdp><![CDATA[{\"type\":\"?\",\"sdp\":\"?\"}]]></sdp></websoftphone>";
	public static final String WS_GW_REJECT = "<websoftphone method=\"reject\"><id>?</id><lineid>?</lineid></websoftphone>";
	/**
	 * Only this hangup takes a confhangupflag slot; WS_GW_CONF_HANGUP carries the id alone.
	 */
	public static final String WS_GW_HANGUP = "<websoftphone method=\"hangup\"><id>?</id><lineid>?</lineid><confhangupflag>?</confhangupflag></websoftphone>";
	public static final String WS_GW_RINING = "<websoftphone method=\"ringing\"><id>?</id><lineid>?</lineid></websoftphone>";
	public static final String WS_GW_CONF_HANGUP = "<websoftphone method=\"hangupconf\"><id>?</id></websoftphone>";
	public static final String WS_GW_DTMF = "<websoftphone method=\"dtmf\"><id>?</id><lineid>?</lineid><digit>?</digit></websoftphone>";
	/**
	 * The only template with no slots, a self-closing element that can be sent exactly as written.
	 */
	public static final String WS_GW_PING = "<websoftphone method=\"ping\"/>";
	public static final String WS_GW_DND = "<websoftphone method=\"dnd\"><id>?</id><status>?</status></websoftphone>";
	public static final String WS_ICE_CONNECTION_STATE = "<websoftphone method=\"ice_connection_status\"><id>?</id><lineid>?</lineid><status>?</status></websoftphone>";	
	
	public static final String WS_GW_BLIND_TRANSFER = "<websoftphone method=\"blindtransfer\"><id>?</id><lineid>?</lineid><number>?</number></websoftphone>";
	public static final String WS_GW_WARM_TRANSFER = "<websoftphone method=\"warmtransfer\"><id>?</id><lineid>?</lineid><tid>?</tid><number>?</number></websoftphone>";
	public static final String WS_GW_FORWARD = "<websoftphone method=\"forward\"><id>?</id><lineid>?</lineid><number>?</number></websoftphone>";
	public static final String WS_GW_MUTE = "<websoftphone method=\"mute\"><id>?</id><lineid>?</lineid></websoftphone>";
	public static final String WS_GW_UNMUTE = "<websoftphone method=\"unmute\"><id>?</id><lineid>?</lineid></websoftphone>";
	public static final String WS_GW_FETCH_ACTIVE_CALLS = "<websoftphone method=\"fetchactivecalls\"><id>?</id></websoftphone>";

	/**
	 * Mute is fixed at 0 in the text rather than being a slot; only id, lineid, bytes and bytesrec
	 * vary.
	 */
	public static final String WS_RECV_STAT_STATUS = "<websoftphone method=\"recv_stat_status\"><id>?</id><lineid>?</lineid><mute>0</mute><bytes>?</bytes><bytesrec>?</bytesrec></websoftphone>";
	
	
	/**
	 * Conference templates take an id, and all but pause and unpause also take a cid slot.
	 */
	public static final String WS_GW_CONF_JOIN = "<websoftphone method=\"conferencejoin\"><id>?</id><cid>?</cid></websoftphone>";
	public static final String WS_GW_CONF_LEAVE ="<websoftphone method=\"conferenceleave\"><id>?</id><cid>?</cid></websoftphone>";
	public static final String WS_GW_CONF_PAUSE ="<websoftphone method=\"conferencepause\"><id>?</id></websoftphone>";
	public static final String WS_GW_CONF_UNPAUSE ="<websoftphone method=\"conferenceunpause\"><id>?</id></websoftphone>";
	public static final String WS_GW_CONF_REMOTE_MUTE ="<websoftphone method=\"conferencemute\"><id>?</id><cid>?</cid></websoftphone>";
	public static final String WS_GW_CONF_REMOTE_UNMUTE ="<websoftphone method=\"conferenceunmute\"><id>?</id><cid>?</cid></websoftphone>";

	
	public static final String SOFTPHONE_WEBSOCKET_PROTOCOL = "webrtc";
	
	//Softphone Reconnection
	public final static int SOFTPHONE_RECONNECTION_NOT_STARTED = 0;
	/**
	 * Reconnection progress: 0 not started, 1 in progress, 2 completed.
	 */
	public final static int SOFTPHONE_RECONNECTION_INPROGRESS = 1;
	public final static int SOFTPHONE_RECONNECTION_COMPLETED = 2;
	
	//Calls Limit 
	public static final int WS_CALLS_LIMIT = 10;
	
	// android internal messages data (Do not change the number sequences below)
	public static final int WS_ACE_EVENT_SPLIT = 1000;
	/**
	 * Android event codes start at 1000 with 1002 unused, which keeps them apart from the
	 * app-specific codes 1 to 15 below (8 also unused).
	 */
	public static final int WS_ACE_EVENT_ADDCALL = 1001;
	public static final int WS_ACE_EVENT_SPEAKER = 1003;
	public static final int WS_ACE_EVENT_SPEAKER_MUTE = 1004;

	// app specific
	public static final int WS_ACE_EVENT_HOLD_RESUME = 1;
	public static final int WS_ACE_EVENT_MUTE_UNMUTE = 2;
	public static final int WS_ACE_EVENT_MOBILE_CALL = 3;
	public static final int WS_ACE_EVENT_CALL_HANGUP = 4;
	public static final int WS_ACE_EVENT_START_STOP_RECORDING = 5;
	
	public static final int WS_ACE_EVENT_BLIEND_TRANSFER = 6;
	public static final int WS_ACE_EVENT_WARM_TRANSFER = 7;
	public static final int WS_ACE_EVENT_CALL_FORWARD = 9;
	public static final int WS_ACE_EVENT_REMOTE_ANSWER = 10;
	public static final int WS_ACE_EVENT_CALLPARK = 11;
	public static final int WS_ACE_EVENT_MERGE = 12;
	public static final int WS_PERSISTENT_MONITOR_REQUEST = 13;
	public static final int WS_PERSISTENT_MONITOR_ENABLE_DISABLE_BEEP = 14;
	public static final int WS_VM_TRANSFER = 15;
	// androids internal (notification data)
	public static final int WS_NOTIFICATION_UPDATE_CALL_STATUS = 2;
	public static final int WS_NOTIFICATION_INCOMING_CALL = 3;
	
	// ui message
	public static final int WS_ACE_CALL_RINGING = 1;
	/**
	 * UI message codes overlap the app-specific event codes: 4 is both WS_ACE_CALL_MUTE and
	 * WS_ACE_EVENT_CALL_HANGUP.
	 */
	public static final int WS_ACE_CALL_CONNECTED = 2;
	public static final int WS_ACE_CALL_HOLD = 3;
	public static final int WS_ACE_CALL_MUTE = 4;
	public static final int WS_ACE_CALL_RECORD = 5;
	public static final int WS_ACE_CALL_CONFERENCE = 6;
	
}
