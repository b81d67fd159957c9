/*
 * Shared constants for the connect session feature: string keys for the caller, room name and call
 * type, call-state codes, single-bit flags for media and moderator controls, user-facing toast
 * texts, tile sizes for participant and self video, and index positions for five moderator
 * settings. Every member is static final, so all values are compile-time constants.
 */
package com.veldarix.mobile.connectme;

public class ConnectMeProtocols
{		
	/**
	 * Each key's text equals its own field name, so a value stored under one of these is read back
	 * with the same constant.
	 */
	public static final String CALLER= "CALLER";
	public static final String VIDEO_ROOM_NAME= "VIDEO_ROOM_NAME";
	public static final String CALL_TYPE = "CALL_TYPE";
	
	/**
	 * Holds an HTML numeric character reference, so the symbol appears only where this text is
	 * rendered as HTML; shown as plain text, the escape stays literal.
	 */
	public static final String RAISE_HANDS_TEXT = "&#x270B; Raise Hand";
	
	/**
	 * Sequential codes 1 to 3 that name one call state at a time; they are not bit flags and are
	 * not meant to be combined.
	 */
	public static final int WS_CALL_TYPE_OUTGOING = 1;
	public static final int WS_CALL_TYPE_INCOMING  = 2;
	public static final int WS_CALL_TYPE_CONNECTED  = 3;
	
	/**
	 * Each flag is a single bit, so flags combine with OR and are tested with AND: AUDIO | VIDEO
	 * gives 6, and (6 & VIDEO) != 0 is true.
	 */
	public static final int MUTE_AUDIO  = 2;
	public static final int MUTE_VIDEO  = 4;
	public static final int REMOVE_VIDEO  = 8;
	public static final int SCREENSHARE   = 8;
		
	public static final int AUDIO    = 2;
	public static final int VIDEO    = 4;
	public static final int IM       = 16;

	/**
	 * A further group of single-bit flags; some reuse bit values from the groups above, e.g.
	 * DISABLE_CHAT and IM are both 16, so a mask only makes sense against the group it was built
	 * from.
	 */
	public static final int DISABLE_CHAT   	= 16;
	public static final int DISABLE_SCREEN_SHARE   = 32;
	public static final int DISABLE_RECORDING 	   = 64;
	public static final int BROADCAST   	= 32;
	
	/**
	 * These begin in lower case and have no leading space, so they read as a sentence only after a
	 * user's name, with the caller adding the space in between.
	 */
	public static final String TOAST_USER_CANCEL   = "cancelled the Connect request"; 
	public static final String TOAST_DENIED   = "has declined Connect request"; 
	public static final String TOAST_USER_LEFT   = "left the Connect Session"; 
	public static final String TOAST_USER_LEFT_IM   = "left the Connect Chat Session"; 
	
	public static final String TOAST_MODERATOR_DISABLED_REMOTE_SCREENSHARE   = "Moderator has disabled the Remote Screenshare feature."; 
	public static final String TOAST_MODERATOR_ENABLED_REMOTE_SCREENSHARE   = "Moderator has enabled the Remote Screenshare feature."; 
	public static final String TOAST_IM_DISABLED  	 	= "Moderator has disabled Chat"; 
	public static final String TOAST_IM_ENABLED  	 	= "Moderator has enabled Chat"; 
	public static final String TOAST_ROM0VE_VIDEO_WINDOW_ENABLED = "Moderator has Removed Video Window"; 
	public static final String TOAST_RECORDING_ENABLED   = "Moderator has enabled Recording"; 
	public static final String TOAST_RECORDING_DISABLED  = "Moderator has disabled Recording"; 
	public static final String TOAST_RECORDING_STARTED   = "You cannot modify anything as Recording is already started."; 
	public static final String TOAST_MODERATOR_REMOVED_YOU = "Moderator has removed you from the Connect Session"; 
	public static final String TOAST_MODERATOR_KICK_YOU    = "Moderator kick you from the Connect Session"; 
	/**
	 * Also starts mid-sentence ("is currently"), so it follows a user's name.
	 */
	public static final String TOAST_MSG_NON_WEBRTC_BROWSER = "is currently on browser that does not support this Connect session type. Please have the user login using Chrome or Firefox.";
	
	public static final String TOAST_MODERATOR_LEFT    	= "Moderator has closed the Connect Session"; 
	
	public static final String TOAST_USER_BLOCKED = "Blocked video"; 
	public static final String TOAST_USER_UNBLOCKED = "Unblocked video"; 
	
	/**
	 * A complete phrase on its own, whereas TOAST_USER_MAX_TIMEOUT on the next line follows a
	 * user's name.
	 */
	public static final String TOAST_TIMEOUT   = "No one answer";
	public static final String TOAST_USER_MAX_TIMEOUT   = "didn't answer"; 

	public static final String TOAST_FOR_SELF_HIDE = "Self hide is supported only when there is at least one participant in the session.";
	/**
	 * Begins with a space, so name + TOAST_VIEWER_START_REMOTE_SCREENSHARE reads correctly without
	 * adding one.
	 */
	public static final String TOAST_VIEWER_START_REMOTE_SCREENSHARE = " has started Remote Screensharing.";
	public static final String TOAST_VIEWER_STOP_REMOTE_SCREENSHARE = " has stopped Remote Screensharing.";
	public static final String TOAST_VIEWER_STOP_REMOTE_SCREENSHARE_AS_MODERATOR_DISABLED  = "Remote Screenshare cannot be continued as Moderator has disabled this feature.";
	
	public static final int PARTICIPENT_VIDEO_WIDTH   = 72; // Points or DP are based on mobile screen DPI,  24  * 3; // 3 screen DPI
	public static final int PARTICIPENT_VIDEO_HEIGHT  = 96; // Points or DP are based on mobile screen DPI,  32  * 3; // 3 screen DPI
	
	/**
	 * The landscape tile is wider than it is tall (110 by 54), the reverse of the 72 by 96
	 * portrait tile.
	 */
	public static final int PARTICIPENT_VIDEO_LANDSCAPE_WIDTH   = 110;
	public static final int PARTICIPENT_VIDEO_LANDSCAPE_HEIGHT  = 54;
	
	/**
	 * The self-view frame is 100 by 120 in portrait; the landscape variant sets only a width of
	 * 150.
	 */
	public static final int WS_VIDEO_FRAME_SELF_WIDTH   = 100;
	public static final int WS_VIDEO_FRAME_SELF_HEIGHT  = 120;
	
	public static final int WS_VIDEO_FRAME_LANDSCAPE_WIDTH = 150;
	
	public static final int WS_VIDEO_OPTION_BTN_SPACE  = 20;
	public static final int WS_VIDEO_OPTION_BTN_WIDTH   = 60;
	
	//iMuteAudio = 0 , iMuteVideo = 1 , iRemoveVideo = 2 , iDisableChat = 3 , iDisableRecording = 4
    public static final int iMuteAudio = 0;
	/**
	 * These are indices 0 to 4, not bit masks: iMuteVideo is 1 while MUTE_VIDEO is 4, so values
	 * from the two sets cannot be swapped.
	 */
	public static final int iMuteVideo = 1;
	public static final int iRemoveVideo = 2;
	public static final int iDisableChat = 3;
	public static final int iDisableRecording = 4;
	
}
