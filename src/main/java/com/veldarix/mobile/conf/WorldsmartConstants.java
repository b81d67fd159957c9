package com.veldarix.mobile.conf;

import com.veldarix.mobile.streams.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Product and company names, theme names, shared preference keys and the tab name and tab icon
 * arrays of the tabbed screens. The non-final fields are set at run time: ThemeHelper picks the
 * company values for the app type, MainActivity and ThemeHelper set the product names from the
 * resources, and HomeActivity points strTabNamesArr and iIconsArr at the arrays for the user.
 * Each tab name array and its icon array are read by the same index, so they keep one order.
 * SwipePageAdapter builds a tab's page by matching its name, so the names below are the ones it
 * knows: Recents, Buddies, Dialpad, ConnectMeVideo, SmartBox, ULM, Messages, Files, Static and
 * Random.
 */
public class WorldsmartConstants
{
	// Product names. PRODUCT_NAME and PRODUCT_NAME_UPPER are read by WorldSmartAlerts when it
	// initializes, so they start with a value.
	public static String PRODUCT_NAME = "Streams";
	public static String PRODUCT_NAME_UPPER = PRODUCT_NAME.toUpperCase();
	public static String PRODUCT_NAME_SB = "SmartBox";
	public static String SB_COPYRIGHT = "Copyright \u00A9 Veldarix";

	// Company details, chosen by ThemeHelper from the per-brand values below.
	public static String COMPANY_NAME_VELDARIX = "Veldarix";
	public static String COMPANY_NAME_INPACKET = "InPacket";
	public static String COMPANY_NAME_KONNECT = "Konnect";
	public static String COMPANY_NAME_QUORUM = "Quorum";
	public static String COMPANY_NAME = COMPANY_NAME_VELDARIX;

	public static String COMPANY_PHONE_NUMBER1_VELDARIX = "+1 555 010 0100";
	public static String COMPANY_PHONE_NUMBER2_VELDARIX = "+1 555 010 0101";
	public static String COMPANY_PHONE_NUMBER1_INPACKET = "+1 555 010 0200";
	public static String COMPANY_PHONE_NUMBER2_INPACKET = "+1 555 010 0201";
	public static String COMPANY_PHONE_NUMBER1_KONNECT = "+1 555 010 0300";
	public static String COMPANY_PHONE_NUMBER2_KONNECT = "+1 555 010 0301";
	public static String COMPANY_PHONE_NUMBER1_QUORUM = "+1 555 010 0400";
	public static String COMPANY_PHONE_NUMBER2_QUORUM = "+1 555 010 0401";
	public static String COMPANY_PHONE_NUMBER1 = COMPANY_PHONE_NUMBER1_VELDARIX;
	public static String COMPANY_PHONE_NUMBER2 = COMPANY_PHONE_NUMBER2_VELDARIX;

	public static String PRIVACY_POLICY_STREAMS = "https://mainsite.example/privacy-policy";
	public static String PRIVACY_POLICY_INPACKET = "https://partner1.mainsite.example/privacy-policy";
	public static String PRIVACY_POLICY_KONNECT = "https://partner2.mainsite.example/privacy-policy";
	public static String PRIVACY_POLICY_QUORUM = "https://partner3.mainsite.example/privacy-policy";
	public static String PRIVACY_POLICY_URL = PRIVACY_POLICY_STREAMS;

	public static String SIP_PROXY = "sip-proxy.example";

	// Theme names: the resource entry names of the styles that ThemeHelper.getThemeName returns.
	public static final String THEME_GREEN = "Streams_Green";
	public static final String THEME_RED = "Streams_Red";
	public static final String THEME_BLUE = "Streams_Blue";
	public static final String THEME_GRAY = "Streams_Gray";
	public static final String THEME_INPACKET = "Streams_InPacket";
	public static final String THEME_KONNECT = "Streams_Konnect";
	public static final String THEME_QUORUM = "Streams_Quorum";

	// Shared preference keys and names.
	public static final String APP_SMARTBOX_SORTING_SHARE_PREF_NAME = "APP_SMARTBOX_SORTING_SHARE_PREF";
	public static final String WS_GATEWAY_SESSIONID = "ws_gateway_sessionid";

	// Filter applied by UCCDBHandler when it loads the recents list; -1 means none.
	public static final int DYNAMIC_FILTER_TYPE_SHARE = 1;
	public static final int DYNAMIC_FILTER_TYPE_CALL = 2;
	public static int DYNAMIC_FILTER_TYPE = -1;

	// Menu label of the invite option; the same text is the dispatch key when it is picked.
	public static final String WS_INVITE_TO_SIGN_UP = "Invite to Sign Up";

	// First entry of the meeting room list, shown before a room is chosen.
	public static final String selectRoomUserId = "Select Meeting Room";

	// Group headers of the ConnectMe sessions list: sessions, then meeting room sessions.
	public static final ArrayList<String> connectHeadersList = new ArrayList<>(Arrays.asList("Sessions", "Meeting Room Sessions"));

	// Group names of the favorites and speed dial list.
	public static final String[] FAVORITES_SPEEDDAIL_TABS = {"Favorites", "Speed Dials"};

	// Ringtones offered for calls (raw resources).
	public static final Integer[] WS_RINGTONES_LIST = {R.raw.default_ringtone, R.raw.ringing};

	// Group chat message types; an own echoed 504 of any other type is acknowledged as 507.
	public static final List<String> GROUP_MESSAGE_TYPES = Arrays.asList("21", "22", "50", "51", "52");

	// What a BVB user (no IM add-on) processes: IM socket message ids and push types.
	public static final List<Integer> BVB_USERS_ALLOWED_IM_PROTOCOLS_LIST = Arrays.asList(303, 312, 408, 409, 511, 516, 520, 521, 753, 755, 764, 774, 788, 799, 905, 4051);
	public static final List<String> BVB_USERS_ALLOWED_PUSH_PROTOCOLS_LIST = Arrays.asList("dynamicupdate", "missedcall", "call", "hangupcall", "connectme", "hangupconnectme", "voicemail", "fax", "sip_call", "sip_hangupcall");

	// Home tabs. strTabNamesArr and iIconsArr are the arrays in use.
	public static final String[] strTabNamesArrOrg = {"Recents", "Buddies", "ConnectMeVideo", "Dialpad", "SmartBox", "ULM"};
	public static final String[] strTabNamesArrOrg_CM_Disabled = {"Recents", "Buddies", "Dialpad", "SmartBox", "ULM"};
	public static final String[] strTabNamesArr_SBDisabled = {"Recents", "Buddies", "ConnectMeVideo", "Dialpad", "ULM"};
	public static final String[] strTabNamesArr_SBDisabled_CM_Disabled = {"Recents", "Buddies", "Dialpad", "ULM"};
	public static final String[] strTabNamesArr_ULMDisabled = {"Recents", "Buddies", "ConnectMeVideo", "Dialpad", "SmartBox"};
	public static final String[] strTabNamesArr_ULMDisabled_CM_Disabled = {"Recents", "Buddies", "Dialpad", "SmartBox"};
	public static final String[] strTabNamesArr_ULM_SB_Disabled = {"Recents", "Buddies", "ConnectMeVideo", "Dialpad"};
	public static final String[] strTabNamesArr_ULM_SB_Disabled_CM_Disabled = {"Recents", "Buddies", "Dialpad"};
	public static final String[] strTabNamesArr_ULM_CM_Disabled_CM_Disabled = {"Recents", "Buddies", "Dialpad", "SmartBox"};
	public static final String[] strTabNamesEnterpriseArrOrg = {"Recents", "Buddies", "ConnectMeVideo", "Dialpad", "SmartBox"};
	public static final String[] strBVBUserTabNamesArr = {"Recents", "Buddies", "Dialpad"};
	public static String[] strTabNamesArr = strTabNamesArrOrg;

	public static final int[] iIconsArrOrg = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_connectme, R.drawable.tab_dialpad, R.drawable.tab_smartbox, R.drawable.tab_ulm};
	public static final int[] iIconsArrOrg_CM_Disabled = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad, R.drawable.tab_smartbox, R.drawable.tab_ulm};
	public static final int[] iIconsArr_SBDisable = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_connectme, R.drawable.tab_dialpad, R.drawable.tab_ulm};
	public static final int[] iIconsArr_SBDisable_CM_Disabled = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad, R.drawable.tab_ulm};
	public static final int[] iIconsArr_ULMDisable = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_connectme, R.drawable.tab_dialpad, R.drawable.tab_smartbox};
	public static final int[] iIconsArr_ULMDisable_CM_Disabled = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad, R.drawable.tab_smartbox};
	public static final int[] iIconsArr_ULM_SB_Disable = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_connectme, R.drawable.tab_dialpad};
	public static final int[] iIconsArr_ULM_SB_Disable_CM_Disabled = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad};
	public static final int[] iIconsArr_ULM_CM_Disable_CM_Disabled = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad, R.drawable.tab_smartbox};
	public static final int[] iIconsArrsEnterpriseArr = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_connectme, R.drawable.tab_dialpad, R.drawable.tab_smartbox};
	public static final int[] iBVBUserIconsArr = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad};
	public static int[] iIconsArr = iIconsArrOrg;

	// Call options (CallOptionActivity): recents and buddies first, the dialpad last; in VM
	// transfer the buddies come first and the dialpad second.
	public static final String[] strCallOptionsTabNamesArr = {"Recents", "Buddies", "Dialpad"};
	public static final String[] strCallOptionsNONWsUserTabNamesArr = {"Recents", "Buddies", "Dialpad"};
	public static final String[] strCallOptionsTabName_VM_TRANSFER = {"Buddies", "Dialpad"};
	public static final String[] strCallOptionsNON_WSUSER_VM_TRANSFER = {"Buddies", "Dialpad"};
	public static final int[] iCallOptionsIconsArr = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad};
	public static final int[] iCallOptionsNONWsUserIconsArr = {R.drawable.tab_recents, R.drawable.tab_buddies, R.drawable.tab_dialpad};
	public static final int[] iCallOptionsIconsVM_TRANSFER = {R.drawable.tab_buddies, R.drawable.tab_dialpad};

	// Reshare, app share, message search and ULM recordings tabs.
	public static final String[] strReshareTabNamesArr = {"Recents", "Buddies"};
	public static final String[] strAppShareTabNamesArr = {"Recents", "Buddies"};
	public static final String[] strMessageSearchTabNamesArr = {"Messages", "Files"};
	public static final String[] strULMRecNamesArr = {"Static", "Random"};
}
