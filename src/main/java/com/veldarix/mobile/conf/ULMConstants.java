/*
 * Holds the fixed values for the ULM screens: integer codes for request types, queue types,
 * history, view options, SQL indexes, KPIs and statuses, plus tab titles, menu labels and string
 * keys. Each group numbers its codes on its own, so the same int turns up in several groups: 500
 * is both a queue type and a status, and 1 starts several sets. A bare number has a meaning only
 * together with the group it came from. The String arrays give titles by position.
 */
package com.veldarix.mobile.conf;

public class ULMConstants {

	// ULM REST SERVICE REQUEST TYPES
	public static final int WS_ULM_ACD_CALL = 1;
	/**
	 * Request types run from 1 to 29, each value used once and with no gaps.
	 */
	public static final int WS_ULM_NONACD_CALL = 2;
	public static final int WS_ULM_WAITING_CALL = 3;
	public static final int WS_ULM_RECORDING_MODE = 4;
	public static final int WS_ULM_CALLPICKUP_STATUS = 5;
	public static final int WS_ULM_LOGIN_AGENTS = 6;
	public static final int WS_ULM_LOGOFF_ATENTS = 7;
	public static final int WS_ULM_MISSEDCALLS = 8;
	public static final int WS_ULM_SLAKPPI = 9;
	public static final int WS_ULM_ACD_CALL_HANGUP = 10;
	public static final int WS_ULM_WAITING_CALL_HANGUP = 11;
	public static final int WS_ULM_NONACD_CALL_HANGUP = 12;
	public static final int WS_ULM_ACD_SUP_PRIVS = 13;
	public static final int WS_ULM_NONACD_SUP_PRIVS = 14;
	public static final int WS_ULM_CALLPULLOUT_PRIVS = 15;
	public static final int WS_ULM_LOGOFF_PRIVS = 16;
	public static final int WS_ULM_AGENT_GROUPS = 17;
	public static final int WS_ULM_AGENT_DETAILS = 18;
	public static final int WS_ALL_QUEUES_SUMMARY = 19;
	public static final int WS_PER_QUEUE_DETAILS = 20;
	public static final int WS_WRPUP_TIME_UPDATE = 21;
	public static final int WS_ULM_QUEUE_FILTERS = 22;
	public static final int WS_ULM_VIEW_FILTERS = 23;
	public static final int WS_ULM_QUEUE_INFO = 24;
	public static final int WS_ULM_REC_STATIC = 25;
	public static final int WS_ULM_REC_RANDOM = 26;
	public static final int WS_ULM_CONNECT_ACTIVE_CALL = 27;
	public static final int WS_ULM_CONNECT_HANG_UP_CALL = 28;
	public static final int WS_ULM_WRAP_TIME_AGENT = 29;

	// ULM TYPE OF QUEUES
	public static final int ULM_TYPE_PARENT = 100;
	/**
	 * Queue types are the multiples of 100 from 100 to 900, one per category. The values 100 to
	 * 500 appear again as the ACD status values further down.
	 */
	public static final int ULM_TYPE_LOGGED_IN_AGENTS = 200;
	public static final int ULM_TYPE_LOG_OFF_AGENTS = 300;
	public static final int ULM_TYPE_CALLS_IN_QUEUE = 400;
	public static final int ULM_TYPE_ACTIVE_CALLS = 500;
	public static final int ULM_TYPE_SLA_KPI = 600;
	public static final int ULM_TYPE_MISSED_CALLS = 700;
	public static final int ULM_TYPE_NON_ACD_CALLS = 800;
	public static final int ULM_TYPE_QUEUES = 900;

	// ULM HISTORY
	public static final int ULM_AGENTS = 1;
	/**
	 * History sections are numbered 1 to 4, the same values as the first four request types, so a
	 * switch on a plain int cannot tell the two sets apart.
	 */
	public static final int ULM_CALLS = 2;
	public static final int ULM_MISSEDCALLS = 3;
	public static final int ULM_SLAKPI = 4;

	// ULM VIEW OPTIONS
	public static final int ULM_LOGIN_ALL = 4;
	/**
	 * View options take 4 to 9, each value once.
	 */
	public static final int ULM_PERSISTENTLOGIN = 5;
	public static final int ULM_LOGIN_THIS_QUEUE = 6;
	public static final int ULM_LOGOUT_ALL = 7;
	public static final int ULM_LOGOUT_THIS_QUEUE = 8;
	public static final int ULM_SLAKPI_RECORD = 9;

	public static final int ULM_QUEUE_FILTER = 1;

	public static final int ULM_VIEW_OPTIONS = 2;

	/**
	 * The operation codes and table indexes form one numbering from 5 to 21. INSERT (6) comes
	 * before the insert indexes 7 to 11, DELETE (12) before the delete indexes 13 to 15, and
	 * UPDATE (16) before the update indexes 17 to 19.
	 */
	public static final int ULM_SELECT = 5;
	public static final int ULM_INSERT = 6;
	public static final int ULM_UPDATE = 16;
	public static final int ULM_DELETE = 12;

	// ULM SQL TABLES INDEX
	public static final int ULM_INSERT_AGENT = 20;
	public static final int ULM_DELETE_AGENT = 21;

	public static final int ULM_INSERT_ACD_CALL_INFO = 7;
	public static final int ULM_INSERT_NONACD_CALL_INFO = 8;
	public static final int ULM_INSERT_WAITING_CALL_INFO = 9;
	public static final int ULM_INSERT_LOGGEDIN_AGENT_INFO = 10;
	public static final int ULM_INSERT_LOGOFF_AGENT_INFO = 11;

	public static final int ULM_DELETE_NONACD_CALLS_INFO = 13;
	public static final int ULM_DELETE_ACD_CALLS_INFO = 14;
	public static final int ULM_DELETE_WAITING_CALLS_INFO = 15;

	/**
	 * ULM_AGENT_INFO has the same value, 20, as ULM_INSERT_AGENT. Java rejects a switch that lists
	 * both as case labels, and an int 20 alone does not show which one is meant.
	 */
	public static final int ULM_AGENT_INFO = 20;

	public static final int ULM_UPDATE_CALL_RECORDING_MODE = 17;
	public static final int ULM_UPDATE_ACD_CALL_PICKUP_STATUS = 18;
	public static final int ULM_UPDATE_IDLE_TIME = 19;


	/**
	 * KPI identifiers cover 5001 to 5016, each value used once. 5002 is declared before 5001, so
	 * declaration order is not numeric order.
	 */
	public static final int SLA_KPI_CALLSINQUEUE = 5002;
	public static final int SLA_KPI_QUEUECALLOFFERED = 5001;
	public static final int SLA_KPI_QUEUETIME = 5003;
	public static final int SLA_KPI_USERRINGTIME = 5004;
	public static final int SLA_KPI_QUEUECALLHANDLED = 5005;
	public static final int SLA_KPI_USERCALLHANDLED = 5006;
	public static final int SLA_KPI_USERTALKTIME = 5007;
	public static final int SLA_KPI_USERHANDLEDTIME = 5008;
	public static final int SLA_KPI_ABANDONCALL = 5009;
	public static final int SLA_KPI_ABANDONCALLTIME = 5010;
	public static final int SLA_KPI_ABONDONCALLBACKCALL = 5011;
	public static final int SLA_KPI_ABONDONCALLBACKCALLTIME = 5012;
	public static final int SLA_KPI_USERMISSEDCALL = 5013;
	public static final int SLA_KPI_QUEUEOVERFLOW = 5014;
	public static final int SLA_KPI_USERIDLETIME = 5015;
	public static final int SLA_KPI_ENDOFCALL = 5016;

	/**
	 * Status levels step by 100, from GREEN at 100 up to DND at 500, and are declared from highest
	 * to lowest.
	 */
	public static final int ULM_ACD_STATUS_DND = 500;
	public static final int ULM_ACD_STATUS_MISCAL = 400;
	public static final int ULM_ACD_STATUS_ORANGE = 300;
	public static final int ULM_ACD_STATUS_RED = 200;
	public static final int ULM_ACD_STATUS_GREEN = 100;

	public static final String ULM_SUMMARY_CALLS_INFO = "acd_nonacd_waiting_calls_info";
	public static final String ULM_WAITING_CALLS_COUNT_NAME = "waiting_calls_count";
	public static final String ULM_ACD_CALLS_COUNT_NAME = "acd_calls_count";
	public static final String ULM_ACD_CALLS_QUEUES_COUNT_NAME = "acd_calls_queues_count";
	public static final String ULM_NONACD_CALLS_COUNT_NAME = "nonacd_calls_count";
	public static final String ULM_CONNECT_CALLS_COUNT_NAME = "connect_calls_count";
	public static final String ULM_WAITING_CALLS_QUEUES_COUNT_NAME = "waiting_calls_queues_count";

	/**
	 * Tab title arrays are read by position. In this one, index 0 is Calls in Queue, 1 is ACD and
	 * 2 is Non ACD, so reordering the entries changes the title an index returns.
	 */
	public static String ULM_CALL_TAB_NAMES[] = { "Calls in Queue", "ACD",
			"Non ACD" };
	/**
	 * "Current Month" here has a space but ULM_MISSED_CALLS_CURMONTH ("CurrentMonth") does not, so
	 * equals between them is false. The two "Today" values do match.
	 */
	public static String ULM_MISSEDCALLS_TAB_NAMES[] = { "Today",
			"Current Month" };
	public static String ULM_AGENTS_TAB_NAMES[] = { "Logged-in", "Logged-out" };
	/**
	 * Six summary sections at indexes 0 to 5. Each entry has the same text as one ULM_QUEUE_
	 * label: LOGIN_AGENTS, CALLS_IN_QUEUE, ACTIVE_CALLS, SLAKPI, LOGOOUT_AGENTS and MISSED_CALLS,
	 * in that order.
	 */
	public static String ULM_SUMMARY_ALL_QUEUES_ARR[] = { "Logged-in Agents",
			"Calls in Queue", "Active Calls", "SLA/KPI Live Monitor",
			"Logged-out Agents", "Missed Calls" };
	/**
	 * Each of these three keys holds its own name as its value.
	 */
	public static String SECTION_NAME = "SECTION_NAME";
	public static String SELECTED_TAB_NAME = "SELECTED_TAB_NAME";
	public static String SELECTED_TAB_INDEX = "SELECTED_TAB_INDEX";
	public static String ULM_AGENTINFO_TAB_NAMES[] = { "Login/Logout",
			"Details" };
	public static String WS_ULM_AGENTID_KEY = "agentid";
	public static String WS_ULM_AGENTNAME_KEY = "agentname";
	public static String WS_ULM_GROUPNAME_KEY = "tname";

	// TABS

	public static final String ULM_QUEUE_ACTIVE_CALLS = "Active Calls";
	public static final String ULM_QUEUE_AVAILABLE_AGENTS = "Available Agents";
	public static final String ULM_QUEUE_CALLS_IN_QUEUE = "Calls in Queue";
	public static final String ULM_QUEUE_INDIVIDUAL_QUEUES = "Individual Queues";
	public static final String ULM_QUEUE_LOGIN_AGENTS = "Logged-in Agents";
	public static final String ULM_QUEUE_LOGOOUT_AGENTS = "Logged-out Agents";
	public static final String ULM_QUEUE_MISSED_CALLS = "Missed Calls";
	public static final String ULM_QUEUE_NON_ACD_CALLS = "Non ACD Calls";
	public static final String ULM_QUEUE_SLAKPI = "SLA/KPI Live Monitor";
	public static final String ULM_QUEUE_UNAVAILABLE_AGENTS = "Unavailable Agents";

	public static final String ULM_MENU_CALL_PULL_OUT = "Call Pullout";
	public static final String ULM_MENU_CALL_PUSH = "Call Push";
	public static final String ULM_MENU_LOGIN = "Login";
	public static final String ULM_MENU_LOGOUT = "Logout";
	public static final String ULM_MENU_LOG_IN_ALL = "Log In All";
	public static final String ULM_MENU_LOG_IN_THIS_QUEUE = "Log In This Queue";
	public static final String ULM_MENU_LOG_OUT_ALL = "Log Out All";
	public static final String ULM_MENU_LOG_OUT_THIS_QUEUE = "Log Out This Queue";
	/**
	 * These texts equal WS_ULM_STARTREC_TITLE and WS_ULM_STOPREC_TITLE, and Supervisory equals
	 * WS_ULM_SUPERVISORY_TITLE, so equals matches across the two sets.
	 */
	public static final String ULM_MENU_START_RECORDING = "Start Recording";
	public static final String ULM_MENU_STOP_RECORDING = "Stop Recording";
	public static final String ULM_MENU_SUPERVISORY = "Supervisory";

	// CALL RECORDING MODE

	public static final String ULM_MENU_RECORDING = "Recording";

	public static final String ULM_REC_STATIC = "Static";
	public static final String ULM_REC_RANDOM = "Random";

	/**
	 * Static maps to 15 and random to 14. Both differ from the request types WS_ULM_REC_STATIC
	 * (25) and WS_ULM_REC_RANDOM (26), so the two pairs are not interchangeable.
	 */
	public static final int ULM_REC_STATIC_CONSTANT_VAL = 15;
	public static final int ULM_REC_RANDOM_CONSTANT_VAL = 14;

	public static String WS_ULM_UNIQUEID_KEY = "uniqueid";
	public static String WS_ULM_REC_MODETYPE_KEY = "recording";

	public static String WS_ULM_CALLPULLPUSH_STATUS_KEY = "call_pull_push_status";

	/**
	 * Privilege names all share the lowercase ulm_ prefix.
	 */
	public static final String ULM_CALLPUSH = "ulm_callpush";
	public static final String ULM_CALLPULL = "ulm_callpull";
	public static final String ULM_ACD_SUP_PRIVS = "ulm_acd_sup_privs";
	public static final String ULM_START_STOP_RECORDING = "ulm_start_stop_recording";
	public static final String ULM_LOGOFF_PRIVS = "ulm_logoff_privs";

	public static String WS_ULM_LOGINAGENTS_KEY = "loginagents";
	public static String WS_ULM_LOGOFFAGENTS_KEY = "logoffagents";
	public static String WS_ULM_ACD_CALLS_KEY = "acdcalls";
	public static String WS_ULM_NONACD_CALLS_KEY = "nonacdcalls";
	public static String WS_ULM_WAITING_CALLS_KEY = "waitingcalls";
	public static String WS_ULM_MSDCALL_SECTION_KEY = "section";

	/**
	 * Same text as ULM_MENU_RECORDING and ULM_MENU_LOGOUT, so equals matches between each pair.
	 */
	public static String WS_ULM_RECORDING_TITLE = "Recording";
	public static String WS_ULM_LOGOUT_TITLE = "Logout";

	// Menu Options Constants
	public static String WS_ULM_STARTREC_TITLE = "Start Recording";
	public static String WS_ULM_STOPREC_TITLE = "Stop Recording";
	public static String WS_ULM_SUPERVISORY_TITLE = "Supervisory";
	public static String WS_ULM_CALLPULL_TITLE = "CallPull";
	public static String WS_ULM_CALLPUSH_TITLE = "CallPush";

	/**
	 * Of these titles, only Silent has the same text as its ULM_MENU_SUP_MODE_ counterpart below.
	 * The whisper and barge-in texts differ, so equals between those pairs is false.
	 */
	public static String WS_ULM_SUPERVISORY_SILENT_TITLE = "Silent";
	public static String WS_ULM_SUPERVISORY_WISHPER_TITLE = "Wishper";
	public static String WS_ULM_SUPERVISORY_BARGEIN_TITLE = "Bare-gIn";

	public static String ULM_MISSED_CALLS_TODAY = "Today";
	public static String ULM_MISSED_CALLS_CURMONTH = "CurrentMonth";

	public static final String ULM_MENU_SUP_MODE_BARGE_IN = "Barge-in";
	public static final String ULM_MENU_SUP_MODE_WHISPER = "Whisper";
	public static final String ULM_MENU_SUP_MODE_SILENT = "Silent";

}
