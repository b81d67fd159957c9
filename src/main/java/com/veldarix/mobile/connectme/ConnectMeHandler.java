/*
 * Coordinates the app's conference rooms as one process-wide object: it creates a ConnectMeRoom
 * for an outgoing call, for an incoming invitation (socket or push), or for a direct join, and
 * removes it on hangup. Live rooms are kept in roomHashMap, and the incoming and join paths refuse
 * to open a room while any room, softphone call or node-proxy client exists. Once a room is
 * stored, the media stream is initialised, audio is routed (Bluetooth, then wired headset, then
 * speaker) and ConnectMeActivity or a call notification is shown. Server start and end events are
 * tracked separately in activeConnectList, which drives notifications and the active-session
 * queries. Web requests for the copy link, the chime and recording storage report back through
 * AsyncWebListener, and dialog listeners built here act on the node-proxy room for waiting-room
 * and pinning actions.
 */
package com.veldarix.mobile.connectme;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.widget.Toast;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.nodeproxy.NodeProxyConnecter;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.service.ScreenShareService;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.call.RemoteConnectMeInvitationAlert;
import com.veldarix.mobile.uiactivity.connectme.ModeratorFeaturesActivity;
import com.veldarix.mobile.util.VibrateHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectMeHandler 
{
	/**
	 * Single shared instance, built lazily by getInstance. destroy sets it to null, so the next
	 * getInstance call builds a fresh handler with empty maps and default flags.
	 */
	private static ConnectMeHandler connectMeHandler = null;
    private static String TAG = ConnectMeHandler.class.getCanonicalName();
    /**
     * Live rooms. An outgoing room is keyed by the uid that StreamHandler returns, and an incoming
     * or joined room by the connect-me id. The incoming and join paths return early while this map
     * is non-empty.
     */
    private HashMap<String, ConnectMeRoom> roomHashMap = new HashMap<String, ConnectMeRoom>();
    /**
     * Sessions announced by server events, keyed by connect-me id. Event 1 adds an entry and any
     * other event value removes it. Each value is the ContentValues (msgtype 4022) passed to
     * showNotifications. The map lets repeated start events skip the notification and answers
     * isConnectMeCallActive and getJsonMessageFromActiveSessions.
     */
    private HashMap<String, ContentValues> activeConnectList = new HashMap<String, ContentValues>();
    public Boolean nonWsUserConnectingFlag = false;
    /**
     * Set true once doOperationOfNonWSUserAuthSuccess has handled a status of "1". Later calls
     * return at once, so a reconnect neither re-sends the scheduled invitation nor joins again.
     */
    public Boolean scheduled1_1ConnectingInviterequestFlag = false;
	/**
	 * Filled by onConnectMeUpdate with value false, for ids whose 251 or 252 echo arrives while no
	 * local room exists for them.
	 */
	public HashMap<String,Boolean> multiLoginConnectMeList = new HashMap<String,Boolean>();
	/**
	 * Sixty-second timeout for a scheduled invitation. When it fires it posts a decline
	 * notification with reason "timeout" and sets itself back to null. The null check before
	 * scheduling keeps a second timer from starting while one is pending.
	 */
	public Timer outGoingCallTimer = null;
	/**
	 * Filled in by mScreenShareCallServiceConnection.onServiceConnected and cleared on disconnect
	 * or unbind, so it stays null until binding finishes.
	 */
	public ScreenShareService mScreenShareService;
	public boolean cmSessionTimerStarted = false;
	/**
	 * Recording state read by stopRecording through the keys "recordingType" and "savetype". It is
	 * cleared when an outgoing call starts and by resetAllValues.
	 */
	public HashMap<String,String> cmRecordingMap =  new HashMap<String,String>();
	public boolean setCameraMirror = true; 
	/**
	 * Returned by getFromUser for message type 60 whenever it is non-empty.
	 */
	public String meetingRoom  = "";
	public boolean isFromMADMSessionClose = false;
	
	public void setNonWsUserConnectingFlag(boolean flag){
		nonWsUserConnectingFlag = flag;
	}
	
	public boolean getNonWsUserConnectingFlag(){
		return nonWsUserConnectingFlag;
	}
	
	public void setScheduledConnectingInviterequestFlag(boolean flag){
		scheduled1_1ConnectingInviterequestFlag =flag;
	}
	
	public boolean getScheduledConnectingInviterequestFlag(){
		return scheduled1_1ConnectingInviterequestFlag;
	}

    /**
     * Lazy creation with no locking. Every caller in this class goes through this accessor or
     * through this, so they all share the same maps.
     */
    public static ConnectMeHandler getInstance() 
    {
        if (connectMeHandler == null) 
        {
        	connectMeHandler = new ConnectMeHandler();
        }
        return connectMeHandler;
    }

    public static void destroy() 
    {
    	connectMeHandler = null;
    }
    
    /**
     * Returns the live map itself, so callers see later adds and removes and any change they make
     * affects this handler.
     */
    public HashMap<String, ContentValues> getActiveConnectList() {
		return activeConnectList;
	}
    
    /**
     * Returns null both when no room has this uid and when the lookup throws, so callers must
     * check for null.
     */
    public HashMap<String, ConnectMeUser> getUserList(String strUid) 
    {
        try
        {
            ConnectMeRoom roomObj = roomHashMap.get(strUid);
            if (roomObj != null) 
            {
                return roomObj.getUserList();
            }
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[getUserList] Exception in getInstance :: "+ e);
        }
        return null;
    }
    
    public HashMap<String, ConnectMeRoom> getRoomList() 
    {
        return roomHashMap;
    }
    
    /**
     * Sends the invitation as message type 60 through StreamHandler and registers a local room for
     * it. The room is marked outgoing, not connected and self-moderated, with its media type both
     * requested and allowed. The media stream and audio route are then prepared. Returns the uid,
     * or null if any step throws. The finally block requests TURN details and the copy link even
     * when the call fails.
     */
    public String makeOutGoingCall(String strSid, String strTeamName,int iDirect, ArrayList<String> userList, int iMediaType, JSONObject OrigMsg) 
    {
        String strUid = "";
        try 
        {
            String strCallerName = ContactsHandler.getInstance().getLoggedInUser();
            JSONObject jObj = new JSONObject();
            jObj.put("mediatype", iMediaType);
            jObj.put("moderatorname", strCallerName);
            // This uid is the room key. onOutGoingCallResponse later finds the room with it once
            // the server replies.
            strUid = StreamHandler.getInstance().onOutGoingMessage(strSid, strTeamName, jObj.toString(),60,iDirect,"","",0,new JSONObject());
            StreamHandler.getInstance().addToResponseQueue(strUid, 60);
            
            ConnectMeRoom connectObj = new ConnectMeRoom();
            connectObj.setTalkingUser("self");
            connectObj.setUid(strUid);
            connectObj.setConnected(false);
            connectObj.setJoinStatus(false);
            connectObj.setIncoming(false);
            connectObj.setStartTime(System.currentTimeMillis() / 1000);
            connectObj.setMediaType(iMediaType); 
            connectObj.setAllowMediaType(iMediaType);     
            connectObj.setDirectStream((iDirect == 1));
            connectObj.setSid(strSid);
            connectObj.setTeamName(strTeamName);
            connectObj.setUserList(userList);
            connectObj.setModerator(strCallerName);
            connectObj.setParamsJsonObj(jObj);
            connectObj.setModeratorStatus(true);
            // With no invitees the room counts as a conference. For example, a null list or a list
            // of size 0 sets conference status, while a list with one user leaves it at the room's
            // default.
            if (userList == null || userList.size() == 0)
                connectObj.setConferenceStatus(true);
            
            
            roomHashMap.put(strUid, connectObj);
           
            // Every room-creation path in this class clears the shared root EGL base just before
            // initStream.
            WSStream.rootEglBase = null;
            WSMediaStreamHandler.getInstance().initStream();
            WSAudioHandler.getInstance().start();
            WSAudioHandler.getInstance().enableCommunicationMode();
            
            // Audio route priority is an active Bluetooth device first, then a wired headset, and
            // otherwise the speakerphone. Incoming and join paths use the same order.
            if(WSAudioHandler.getInstance().isBlueToothActive())
            {
                WSAudioHandler.getInstance().enableBluetooth();
            }else if(WSAudioHandler.getInstance().hasWiredHeadset())
            {
                WSAudioHandler.getInstance().enableWiredHeadSet();
            }else
            {
                WSAudioHandler.getInstance().enableSpeakerPhone();
            }
            // Clears recording state left from any earlier session so stopRecording cannot act on
            // it for the new call.
            cmRecordingMap.clear();
        } 
        catch (Exception e) 
        {
            strUid = null;
            WSLog.writeErrLog(TAG, "[makeOutGoingCall] Exception " + e);
        }
        finally
        {
        	UCCHelper.getInstance().sendTurnServerDetailsReq();
        	getConnectMeCopyURLFromServer(strSid);
        }
        return strUid;
    }
    
    public ConnectMeRoom getRoomObj(String strUid) 
    {
        return roomHashMap.get(strUid);
    }

    /**
     * First tries the id as a map key. It then scans every room, comparing the id
     * case-insensitively with each room's server message id. A room stored under one key can
     * therefore still be found by the other id. Returns null when nothing matches or the scan
     * throws.
     */
    public ConnectMeRoom getRoomObjWithId(String strId) 
    {
        try 
        {
            ConnectMeRoom connectMeRoom = roomHashMap.get(strId);
            if (connectMeRoom != null) 
            {
                return connectMeRoom;
            }
            Iterator it = roomHashMap.keySet().iterator();
            while (it.hasNext()) 
            {
                String key = it.next().toString();
                ConnectMeRoom value = roomHashMap.get(key);
                if (value != null && value.getSMsgId() != null && value.getSMsgId().equalsIgnoreCase(strId)) 
                {
                    return value;
                }
            }
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[getRoomObjWithId] Exception " + e);
        }
        return null;
    }
    
    /**
     * Matches the server's reply to the room by uid and hands it the server message id. If the
     * room is already gone, for example hung up before the reply arrived, the reply is only
     * logged.
     */
    public void onOutGoingCallResponse(String strSmsgId, String strUid) 
    {
        try 
        {
            ConnectMeRoom connectObj = roomHashMap.get(strUid);
            if (connectObj == null)
            {
                WSLog.writeErrLog(TAG, "[onOutGoingCallResponse] Some thing Wrong may be call Hanguped Uid " + strUid);
                return;
            }
            WSLog.writeInfoLog(TAG,"[onOutGoingCallResponse] Connected " + strUid + " SmsgId " + strSmsgId);
            connectObj.onConnected(strSmsgId);
            
            
            if (!connectObj.isDirectStream()) 
            {
                JSONObject jObj = new JSONObject();
                jObj.put("mediatype", connectObj.getMediaType());
                jObj.put("moderatorname", connectObj.getModerator());
            }
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[onOutGoingCallResponse] Exception " + e);
        }
    }
    
    /**
     * Handles an invitation received over the socket. Guards run in order and each returns after
     * logging: a native phone call, do-not-disturb, active softphone calls, any existing room,
     * then node-proxy clients. After parsing, a second invitation for an id already known is
     * dropped. The room is stored, the UI is shown, audio is routed and the incoming tone and
     * timer start. TURN details are requested in the finally block on every exit, including the
     * early returns.
     */
    public void onIncomingCall(final XMLParser streamParser) 
    {
        try 
        {
            streamParser.dump();
            if (NativeCallHandler.getInstance().isOnNativeCall())
            {
                WSLog.writeErrLog(TAG, "[onIncomingCall] On Native Call");
                return;
            }
            if (UCCHelper.getInstance().isDNDEnabled()) 
            {
                WSLog.writeErrLog(TAG, "[onIncomingCall] DND enabled, So we are not processing any notifications");
                return;
            }
            if (!SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty()) 
            {
                WSLog.writeErrLog(TAG, "[onIncomingCall] Softphone calls are existed so dont process the Connect call");
                return;
            }
            if(!getRoomList().isEmpty()){
                WSLog.writeErrLog(TAG, "[onIncomingCall] Connect room is full ----");
            	return;
            }
            if(NodeProxyHandler.getInstance().getNodeClientHashMapSize() > 0){
                WSLog.writeErrLog(TAG, "[onIncomingCall] NodeProxy Clients are full ----");
            	return;
            }
            
            String strSid = streamParser.getData("Message", "sid");
            String strUser = streamParser.getData("Message", "fromuser");
            streamParser.getData("Message", "smsgid");
            String strMessage = streamParser.getData("Message", "msg");
            String strTeamName = streamParser.getData("Message", "tname");
            streamParser.getData("Message", "extramsg");
            int iDirect = streamParser.getIntData("Message", "direct");
            // The commentvia value becomes both the room's key and its server message id, which is
            // why getRoomObjWithId finds it by either.
            String strConnectMeId = streamParser.getData("Message", "commentvia");
            
            if (getRoomObjWithId(strConnectMeId) != null) 
            {
                return;
            }
            
            // The msg payload must carry mediatype and moderatorname. If either is missing, getInt
            // or getString throws while the room is being filled, before it is stored, so no room
            // is left behind.
            JSONObject jObj = new JSONObject(strMessage);
            String strRoomId = "";
            // roomid is optional and defaults to an empty string.
            if (jObj.has("roomid"))
                strRoomId = jObj.getString("roomid");
            ConnectMeRoom room = new ConnectMeRoom();
            room.setTalkingUser("self");
            room.setConnected(false);
            room.setJoinStatus(false);
            room.setUid(strConnectMeId);
            room.setIncoming(true);
            room.setStartTime(System.currentTimeMillis() / 1000);
            room.setMediaType(jObj.getInt("mediatype"));
            room.setAllowMediaType(jObj.getInt("mediatype"));
            room.setDirectStream((iDirect == 1));
            room.setSid(strSid);
            room.setSMsgId(strConnectMeId);
            room.setTeamName(strTeamName);
            room.setModerator(jObj.getString("moderatorname"));
            room.setCaller(strUser);
            room.setRoomId(strRoomId);
            room.addIncomingUser(strUser, jObj.getInt("mediatype"));
            room.setPushCallStatus(false);
            room.setModeratorStatus(false);
            room.setAdhocSessionCall(WSUtil.isConnectMeGroup(strSid));
            room.updateNodeProxyUrl(jObj);
            if (!roomHashMap.isEmpty()) 
            {
                for (int i = 0; i < roomHashMap.size(); i++) 
                {
                    String strMessageToDisplay = "User " + streamParser.getData("Message", "fromuser") + " \n has invited you to a Connect \n" + getMediaType(jObj.getInt("mediatype"));
                    Iterator it = roomHashMap.keySet().iterator();
                    if (it.hasNext()) 
                    {
                        String key = it.next().toString();
                        ConnectMeRoom value = roomHashMap.get(key);
                        if (value.getRemote1_1Flag() && value.getSid().trim().equals(streamParser.getData("Message", "sid").toString())) {
                            continue;
                        } 
                        else 
                        {
                           showConnectMeRemoteSessionAlert(streamParser, strMessageToDisplay+". "+WorldSmartAlerts.ALERTDIALOG_CM_SESSION_CLOSE_EXISTING_SESSION_AND_ACCEPT_NEW_CM_REQUEST, jObj.getInt("mediatype"), true, value.getUid(), true, strConnectMeId);
                           roomHashMap.put(strConnectMeId, room); 
                           return;
                        }
                    }

                }
                return;
            }
            roomHashMap.put(strConnectMeId, room);
            WSStream.rootEglBase = null;
            WSMediaStreamHandler.getInstance().initStream();               
            // Android Q and later restrict starting activities from the background. The activity
            // opens only while the app is in the foreground; otherwise a call notification for Q
            // is shown instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            {
            	if (APPMediator.getInstance().isAppInForeGround())
				{
            		Activity activity = APPMediator.getInstance().getHomeActivityContext();
                    Intent intent = new Intent(activity, ConnectMeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtra("uid", strConnectMeId);
                    activity.startActivity(intent);
				}
            	else
            	{
            		PushNotifications.getInstance().displayCallNotificationForQ(strConnectMeId, false);
            	}
            }
            else 
            {
            	Activity activity = APPMediator.getInstance().getHomeActivityContext();
                Intent intent = new Intent(activity, ConnectMeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("uid", strConnectMeId);
                activity.startActivity(intent);
			}
                            
			WSAudioHandler.getInstance().start();
            if(WSAudioHandler.getInstance().isBlueToothActive()){
            	WSAudioHandler.getInstance().enableBluetooth();
            } else if(WSAudioHandler.getInstance().hasWiredHeadset())
            {
                WSAudioHandler.getInstance().enableWiredHeadSet();
            }
            else{
            	WSAudioHandler.getInstance().enableSpeakerPhone();
            }
            // A sound file id is read only for the media types named in the check. For other
            // types, or when parsing fails, the value stays 0.
            int soundFile = 0;
            try 
            {
                // A sound file id is only taken for media types 8, 16 and 24
                if (jObj.getString("mediatype").equals("8") || jObj.getString("mediatype").equals("16") || jObj.getString("mediatype").equals("24")) 
                {
                    soundFile = Integer.parseInt(streamParser.getData("Message", "sfid").toString().trim());
                    WSLog.writeInfoLog(TAG, "soundFile : " + soundFile);
                }
            } 
            catch (Exception e)
            {
                WSLog.writeErrLog(TAG, "[onIncomingCall] Exception in soundFile " + e);
            }
            // A missing or unparsable mute field counts as 0, meaning not muted.
            int iMute =0;
            try
            {
            	iMute =streamParser.getIntData("Message", "mute");
			}
            catch(Exception ex)
            {
            	iMute =0; 
            }
            
            WSLog.writeInfoLog(TAG, "soundFile ------------: "  + soundFile + " iMute : " + iMute);
            // Mute 1 replaces the sound id with -1 before it is passed to the player. For example,
            // sfid 3 with mute 1 plays with -1, and sfid 3 with mute 0 plays with 3.
            soundFile = (iMute==1)?-1: soundFile;
			room.getAudioPlayer().playIncomingTone(soundFile);
            // The incoming timer starts only after the room is stored and the tone has been
            // started.
            room.startIncomingCallTimer();
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[onIncomingCall] Exception " + e);
        }
        finally
        {
        	UCCHelper.getInstance().sendTurnServerDetailsReq();
        }
    }
    
    /**
     * Push-delivered counterpart of onIncomingCall with the same guards. The softphone, room and
     * node-proxy guards here return without logging. The room is flagged as a push call, and the
     * node-proxy URL is not taken from the payload. On Q and later a notification is always shown.
     * Below Q the activity is started even without a home activity. A missing required key makes
     * getString or getInt throw, and the outer catch logs it.
     */
    public void onPushIncomingCall(final JSONObject streamParser)
    {
    	try 
    	{
    		if (NativeCallHandler.getInstance().isOnNativeCall())
    		{
    			WSLog.writeErrLog(TAG, "[onPushIncomingCall] On Native Call");
    			return;
    		}
    		if (UCCHelper.getInstance().isDNDEnabled()) 
    		{
    			WSLog.writeErrLog(TAG, "[onPushIncomingCall] DND enabled, So we are not processing any notifications");
    			return;
    		}
    		if (!SoftPhoneHandler.getInstance().getActiveCallsList().isEmpty()) 
    		{
    			return;
    		}
    		if(!getRoomList().isEmpty()){
    			return;
    		}
    		if(NodeProxyHandler.getInstance().getNodeClientHashMapSize() > 0){
    			return;
    		}

    		String strSid = streamParser.getString("sid");
    		String strUser = streamParser.getString("fromuser");
    		streamParser.getString("smsgid");
    		String strMessage = streamParser.getString("msg");
    		String strTeamName = streamParser.getString("tname");
    		streamParser.getString("extramsg");
    		int iDirect = streamParser.getInt("direct");
    		String strConnectMeId = streamParser.getString("commentvia");

    		if (getRoomObjWithId(strConnectMeId) != null) 
    		{
    			return;
    		}

    		JSONObject jObj = new JSONObject(strMessage);
    		String strRoomId = "";
    		if (jObj.has("roomid"))
    			strRoomId = jObj.getString("roomid");
    		ConnectMeRoom room = new ConnectMeRoom();
    		room.setTalkingUser("self");
    		room.setConnected(false);
    		room.setJoinStatus(false);
    		room.setUid(strConnectMeId);
    		room.setIncoming(true);
    		room.setStartTime(System.currentTimeMillis() / 1000);
    		room.setMediaType(jObj.getInt("mediatype"));
    		room.setAllowMediaType(jObj.getInt("mediatype"));
    		room.setDirectStream((iDirect == 1));
    		room.setSid(strSid);
    		room.setSMsgId(strConnectMeId);
    		room.setTeamName(strTeamName);
    		room.setModerator(jObj.getString("moderatorname"));
    		room.setCaller(strUser);
    		room.setRoomId(strRoomId);
    		room.addIncomingUser(strUser, jObj.getInt("mediatype"));
    		room.setPushCallStatus(true);
    		room.setModeratorStatus(false);
    		room.setAdhocSessionCall(WSUtil.isConnectMeGroup(strSid));
    		roomHashMap.put(strConnectMeId, room);
    		WSStream.rootEglBase = null;
    		WSMediaStreamHandler.getInstance().initStream();  
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
    		{
    			PushNotifications.getInstance().displayCallNotificationForQ(strConnectMeId, false);
    		}
    		else 
    		{
    			// Falls back to the application context when no home activity exists. Starting an
    			// activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK, which is
    			// why the flags are chosen to match the context.
    			Context context = APPMediator.getInstance().getHomeActivityContext()!=null?APPMediator.getInstance().getHomeActivityContext():APPMediator.getInstance().getApplicationContext();
    			Intent intent = new Intent(context, ConnectMeActivity.class);
    			if (APPMediator.getInstance().getHomeActivityContext()!=null)
    			{
    				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    			}
    			else
    			{
    				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    			}
    			intent.putExtra("uid", strConnectMeId);
    			context.startActivity(intent);
    		}	              

    		WSAudioHandler.getInstance().start();
    		WSAudioHandler.getInstance().enableCommunicationMode();
    		if(WSAudioHandler.getInstance().isBlueToothActive()){
    			WSAudioHandler.getInstance().enableBluetooth();
    		} else if(WSAudioHandler.getInstance().hasWiredHeadset())
    		{
    			WSAudioHandler.getInstance().enableWiredHeadSet();
    		}
    		else{
    			WSAudioHandler.getInstance().enableSpeakerPhone();
    		}             
    		int soundFile = 0;
    		int iMute =0;
    		try 
    		{
    			// mediatype is compared as text, and org.json returns the text form of a number.
    			// So 24 gives "24" and matches, while 6 skips the block and leaves both soundFile
    			// and iMute at 0. Unlike the socket path, mute is read only inside this block.
    			if (jObj.getString("mediatype").equals("8") || jObj.getString("mediatype").equals("16") || jObj.getString("mediatype").equals("24")) 
    			{
    				// sfid is parsed only when it is present and not blank; otherwise it is 0.
    				soundFile = streamParser.has("sfid") && !streamParser.getString("sfid").trim().equals("")?Integer.parseInt(streamParser.getString("sfid").trim()):0;
    				iMute = streamParser.has("mute")?Integer.parseInt(streamParser.getString("mute").trim()):0;
    			}
    		} 
    		catch (Exception e)
    		{
    			WSLog.writeErrLog(TAG, "[onPushIncomingCall] Exception in soundFile " + e);
    		}

    		WSLog.writeInfoLog(TAG, "soundFile ------------> "  + soundFile + " iMute : " + iMute);
    		soundFile = (iMute==1)?-1: soundFile;
    		room.getAudioPlayer().playIncomingTone(soundFile);
    		room.startIncomingCallTimer();

    	} catch (Exception e) {
    		WSLog.writeErrLog(TAG, "[onPushIncomingCall] Exception " + e);
    	} finally
    	{
    		UCCHelper.getInstance().sendTurnServerDetailsReq();
    	}
    }
    
    /**
     * Joins a running session straight away, with no ringing: the room is created and
     * accept(false) is called at once. Guards log and return when softphone calls, any room,
     * node-proxy clients or a room with this id exist. strMessage must contain mediatype and
     * moderatorname. Afterwards the chat's unread count is updated for the sid and the copy link
     * is requested.
     */
    public void joinToConnectMeSession(String strSid, String strUser, String strMessage, String strTeamName,final String strConnectMeId, int iDirect)
    {
    	try 
    	{
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size() != 0)
			{
				WSLog.writeErrLog(TAG, "[joinToConnectMeSession] SOFT PHONE CALL IS EXISTED " + strConnectMeId);
				return;
			}
			if(getRoomList().size()!=0){
				WSLog.writeErrLog(TAG, "[joinToConnectMeSession] CONNECT ROOM IS ALREADY EXISTED " + strConnectMeId);
				return;
			}
			if(NodeProxyHandler.getInstance().getNodeClientHashMapSize() >0){
				WSLog.writeErrLog(TAG, "[joinToConnectMeSession] Room already Exist --1--  " + strConnectMeId);
				return;
			}
			if (getRoomObjWithId(strConnectMeId) != null) 
			{
				WSLog.writeErrLog(TAG, "[joinToConnectMeSession] Room already Exist " + strConnectMeId);
				return;
			}
			
			WSLog.writeErrLog(TAG, "[joinToConnectMeSession] strSid "+strSid+" , strUser "+strUser+" , strMessage "+strMessage+" , strTeamName "+ strTeamName +" strConnectMeId "+strConnectMeId+" , iDirect "+iDirect);
			
			JSONObject jObj = new JSONObject(strMessage);
			ConnectMeRoom connectObj = new ConnectMeRoom();
			connectObj.setTalkingUser("self");
			connectObj.setConnected(false);
			connectObj.setJoinStatus(false);
            connectObj.setUid(strConnectMeId);
            connectObj.setIncoming(true);
            connectObj.setStartTime(System.currentTimeMillis() / 1000);
            connectObj.setMediaType(jObj.getInt("mediatype"));
            connectObj.setAllowMediaType(jObj.getInt("mediatype"));
            connectObj.setDirectStream((iDirect == 1));
            connectObj.setSid(strSid);
            connectObj.setSMsgId(strConnectMeId);
            connectObj.setTeamName(strTeamName);
            connectObj.setModerator(jObj.getString("moderatorname"));
            connectObj.setCaller(strUser);
            connectObj.setModeratorStatus(false);
            connectObj.setAdhocSessionCall(WSUtil.isConnectMeGroup(strSid));
            connectObj.addIncomingUser(strUser, jObj.getInt("mediatype"));
            // Supervisory settings are copied only when the payload carries them; otherwise the
            // room keeps its own defaults.
            if (jObj.has("sup_mode"))
            {
            	connectObj.setSupervisoryMode(jObj.getInt("sup_mode"));
            }
            if (jObj.has("rname"))
            {
            	connectObj.setrSupName(jObj.getString("rname"));
            }
            if (jObj.has(Params.SUPERVISORY_MODE_STATUS))
            {
            	connectObj.setSupervisoryModeStatus(jObj.getString(Params.SUPERVISORY_MODE_STATUS));
            }
            
            // The room is stored before its node-proxy URL is updated and before accept runs, so
            // lookups by this id already succeed during those calls.
            roomHashMap.put(strConnectMeId, connectObj);
            connectObj.updateNodeProxyUrl(jObj);
            
            WSStream.rootEglBase = null;
            WSMediaStreamHandler.getInstance().initStream();
            connectObj.accept(false);
        	
        	Context activity = APPMediator.getInstance().getHomeActivityContext();
        	if(activity == null){
        		activity = APPMediator.getInstance().getApplicationContext();	
        	}
        	Intent intent = new Intent(activity, ConnectMeActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is always added, because the context may be the application
            // context when no home activity exists.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("uid", strConnectMeId);
            activity.startActivity(intent);       
        
			WSAudioHandler.getInstance().start();
            WSAudioHandler.getInstance().enableCommunicationMode();
            if(WSAudioHandler.getInstance().isBlueToothActive())
            {
            	WSAudioHandler.getInstance().enableBluetooth();
            } else if(WSAudioHandler.getInstance().hasWiredHeadset())
            {
                WSAudioHandler.getInstance().enableWiredHeadSet();
            } else{
            	WSAudioHandler.getInstance().enableSpeakerPhone();
            }
			StreamHandler.getInstance().updateUnreadCount(strSid, null);
			getConnectMeCopyURLFromServer(strSid);
		} 
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[joinToConnectMeSession] Exception " + e);
		}
    }
    
    /**
     * Takes a room out of the map, clears the node-proxy URL, reloads recents, removes the media
     * stream, stops the room's ringtone and resets per-session values. Unlike hangup, it does not
     * call ConnectMeRoom.hangup and does not clear the incoming-call notification or vibration. An
     * unknown uid still runs every step except stopping the ringtone.
     */
    public void removeRoom(String strUid) 
    {
    	try 
    	{
    		ConnectMeRoom connectMeRoom = roomHashMap.get(strUid);
    		roomHashMap.remove(strUid);
	        NodeProxyConnecter.getInstance().setNodeProxyUrl(null);
    		WSNotification.getInstance().sendNotification("notification_update_recents_reload",null);
    	    WSMediaStreamHandler.getInstance().removeStream();
    	    if(connectMeRoom != null){
    	    	connectMeRoom.getAudioPlayer().stopRingTone();
    	    }
    	   resetAllValues();
		} 
    	catch (Exception e) 
		{
    		WSLog.writeErrLog(TAG, "[removeRoom] Exception " + e);
		}
    }
    
    /**
     * Routes in-session updates to the room found by connect-me id, by either key or server
     * message id. Types 251 and 252 arriving as echoes with no local room are noted in
     * multiLoginConnectMeList first. Without a room, only types 250, 291 and 292 get past the
     * guard. Types with no case, 250 among them, end after the payload has been parsed. Parse
     * errors are caught and logged.
     */
    public void onConnectMeUpdate(int iMsgType, String strData, String strMessage,
            String strSid, String strTeamName, String strExtramsg,
            String strConnectMeId, String strSMsgId, int iDirect,Boolean bEchoStatus) {
        try 
        {
        	WSLog.writeErrLog(TAG, "[onConnectMeUpdate] MsgType "+iMsgType+" user "+strData + " , strConnectMeId " + strConnectMeId+" bEchoStatus: "+bEchoStatus);
        	
            ConnectMeRoom roomObj = getRoomObjWithId(strConnectMeId);
            WSLog.writeErrLog(TAG, "[onConnectMeUpdate] roomObj "+roomObj+" , MsgType "+iMsgType+" user "+strData + " , strConnectMeId " + strConnectMeId+" bEchoStatus: "+bEchoStatus);
            if(roomObj == null && iMsgType==251 && bEchoStatus){
            	multiLoginConnectMeList.put(strConnectMeId , false);
            }
            else if(roomObj == null && iMsgType==252 && bEchoStatus)
            {
            	multiLoginConnectMeList.put(strConnectMeId , false);	
            }

            if(roomObj == null && iMsgType!=250 && iMsgType != 291 && iMsgType != 292){
            	WSLog.writeErrLog(TAG, "[onConnectMeUpdate] Room Obj is Null msg type "+iMsgType);
            	return;
            }

            // A null or empty message becomes an empty JSONObject, so every handler receives a
            // non-null object.
            JSONObject jObj = (strMessage != null && !strMessage.isEmpty()) ? new JSONObject(strMessage) : new JSONObject();
            switch (iMsgType) {
                case 251:
                    roomObj.onJoin(strData);
                    break;

                case 253:
                	 WSNotification.getInstance().sendNotification("ws_notification_connectmemodertaor_invite_destroy", strData);
                	 roomObj.onCancel(strData);
                	 break;

                case 254:
                    roomObj.onDeny(strData);
                    break;

                case 260:
                	 roomObj.onRemoteScreenShareStarted(strData,jObj);
                	 break;
                case 261:
                	 roomObj.onRemoteScreenShareStopped(strData,jObj);
                	 break;
                // 262 and 265 share one handler, and the type is passed along so the room can tell
                // them apart.
                case 262:
                case 265:
                	roomObj.onRemoteScreenShareUpdateRoomId(strData,jObj,iMsgType);
                	break;
                case 263:
                	roomObj.requestRoomId(strData,jObj);
                	break;
                case 264:
                	roomObj.requestScreenShareRoomId(strData,jObj);
                	break;

                case 270:
                	 roomObj.showMessageforNonWebrtcModerator(strData,bEchoStatus);
                	 break;
                case 280:
                	roomObj.onBlockedVideo(strData);
                	break;
                case 281:
                	roomObj.onUnBlockedVideo(strData);
                	break;

                // These only close the moderator invite UI and need no room, which is why the
                // guard above lets them through.
                case 291:
                case 292:
                	WSNotification.getInstance().sendNotification("ws_notification_connectmemodertaor_invite_destroy", "");
                	break;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onConnectMeUpdate] Exception " + e);
        }
    }

    /**
     * Maps invite-protocol message types to actions. A scheduled request opens the moderator
     * prompt. 291 posts an accept notification, 292 a decline carrying the message text, and 270 a
     * decline with a fixed reason. Other types are ignored.
     */
    public void onConnectMeInviteProtocol(XMLParser streamParser) 
    {
        try 
        {
            int iMsgType = streamParser.getIntData("Message", "msgtype");
            switch (iMsgType) 
            {
                // 290: scheduled 1:1 invitation to the moderator
                case 290:
                	getInstance().inComingCallToModerator(streamParser);
                       break;
                case 291:
                    WSNotification.getInstance().sendNotification("ws_notification_connectmemodertaor_accept_request", "");
                    break;
                case 292:
                	WSNotification
                    .getInstance().sendNotification(
                      "ws_notification_connectmemodertaor_decline_request",
                      streamParser.getData("Message", "msg").toString());
                	break;
                case 270:
                	WSNotification.getInstance().sendNotification("ws_notification_connectmemodertaor_decline_request", "moderator_nonwebrtc_browserloggedin");
                	break;
            }

        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[onConnectMeInviteProtocol] Exception " + e);
        }
    }

    /**
     * Clears the incoming-call notification before the lookup, so it is cleared even when no room
     * has this uid. For a known room it accepts with false, stops vibration and requests the copy
     * link for the room's sid.
     */
    public void accept(String strUid, boolean bVideo) 
    {
        try 
        {
        	  PushNotifications.getInstance().clearIncomingCallNotification();
        	ConnectMeRoom connectMeRoomObj = roomHashMap.get(strUid);
            if(connectMeRoomObj == null){
            	return;
            }
            connectMeRoomObj.accept(false);
            VibrateHandler.getInstance().stopVibrate();
            getConnectMeCopyURLFromServer(connectMeRoomObj.getSid());
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[accept] Exception " + e);
        }
    }
    
    
    /**
     * Resets the session-timer flag before the lookup, so even an unknown uid resets it. For a
     * known room the order is: clear the notification, let the room hang up, drop it from the map,
     * clear the node-proxy URL, stop vibration, remove the stream, then reset values. If
     * ConnectMeRoom.hangup throws, the catch logs it and the room stays in the map.
     */
    public void hangup(String strUid) 
    {
        try 
        {
        	cmSessionTimerStarted =  false;
            ConnectMeRoom connectObj = roomHashMap.get(strUid);
            if (connectObj == null)
                return;
            PushNotifications.getInstance().clearIncomingCallNotification();
            connectObj.hangup();
            roomHashMap.remove(strUid);
            NodeProxyConnecter.getInstance().setNodeProxyUrl(null);
            VibrateHandler.getInstance().stopVibrate();
            WSMediaStreamHandler.getInstance().removeStream();
            
            resetAllValues();
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[hangup] Exception " + e);
        }


    }

    public void addUsersToRoom(String strUid, ArrayList<String> strUsersList)
    {
        try 
        {
            ConnectMeRoom roomObj = roomHashMap.get(strUid);
            if (roomObj == null)
                return;

            for (int i = 0; i < strUsersList.size(); i++) 
            {
            }
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[addUsersToRoom] Exception :: "+ e);
        }
    }
    
    /**
     * Builds a display label from the media-type bits. Video wins over audio, so only one of them
     * appears, followed by Screenshare and IM joined by "/". For example, 22 (16+4+2) gives
     * "Video/IM", 10 gives "Audio/Screenshare" and 0 gives "". When a node-proxy room exists and
     * the local user is not its moderator, the flags come from that room instead of the argument.
     */
    public String getMediaType(int iMediaType) {
        StringBuilder strMediaType = new StringBuilder("");
        try
        {
        	ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
            // Media type bits: 2 audio, 4 video, 8 screen share, 16 IM
            int iAudio = iMediaType & 2;
            int iVideo = iMediaType & 4;
            int iScreen = iMediaType & 8;
            int iImChat = iMediaType & 16;
            if (nodeProxyRoomObject != null && !nodeProxyRoomObject.isModerator())
            {
            	 JSONObject jsonObject = nodeProxyRoomObject.getMediaTypes();
            	 iVideo = jsonObject.getInt("video");
            	 iAudio = jsonObject.getInt("audio");
            	 // Here screen share and IM count as on when the room holds a non-empty
            	 // screen-share room id or IM id. If the media-types JSON lacks "video" or
            	 // "audio", getInt throws before anything is appended and the method returns "".
            	 iScreen = (nodeProxyRoomObject.getScreenShareRoomId()==null || nodeProxyRoomObject.getScreenShareRoomId().isEmpty())?0:1;
            	 iImChat = (nodeProxyRoomObject.getConnectmeIMId()==null || nodeProxyRoomObject.getConnectmeIMId().isEmpty())?0:1;
            	
            }
            if (iVideo != 0)
            {
                strMediaType.append("Video");
            } 
            else if (iAudio != 0)
            {
                strMediaType.append("Audio");
            }

            if (iScreen != 0)
            {
            	if (strMediaType.length()!=0)
            		strMediaType.append("/");
            	strMediaType.append("Screenshare");
            }
            if (iImChat != 0)
            {
            	if (strMediaType.length()!=0)
            		strMediaType.append("/");
            	strMediaType.append("IM");
            }
            
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[getMediaType] Exception :: "+ e);
        }
        return strMediaType.toString();
    }
    
    /**
     * Unlike getMediaType, this lists every set flag in a fixed order (Audio, Video, Screenshare,
     * IM) and never looks at the node-proxy room. For example, 6 gives "Audio/Video" and 30 gives
     * "Audio/Video/Screenshare/IM".
     */
    public String getMediaTypeForChat(int iMediaType)
    {
    	StringBuilder strMediaType = new StringBuilder("");
        try
        {
        	ArrayList<String> mediatype = new ArrayList<String>();
            int iAudio = iMediaType & 2;
            int iVideo = iMediaType & 4;
            int iScreen = iMediaType & 8;
            int iImChat = iMediaType & 16;
           
            if (iAudio != 0)
            {
            	mediatype.add("Audio");
            }
            
            if (iVideo != 0)
            {
            	mediatype.add("Video");
            }
            
            if (iScreen != 0)
            {
            	mediatype.add("Screenshare");
            }
            if (iImChat != 0)
            {
            	mediatype.add("IM");
            }
           
            for (int i=0;i< mediatype.size();i++)
            {
            	if (strMediaType.length()!=0)
            		strMediaType.append("/");
            	strMediaType.append(mediatype.get(i));
            }
            
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[getMediaType] Exception :: "+ e);
        }
        return strMediaType.toString();
    	
    }

    /**
     * A null room yields "". Otherwise the room's media type goes through the node-proxy-aware
     * label above.
     */
    public String getMediaType(ConnectMeRoom conObj) {
        String strMediaTyoe = "";
        try 
        {
            if (conObj != null)
            {
                strMediaTyoe = getMediaType(conObj.getMediaType());
            }
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[getMediaType] Exception :: "+ e);
        }
        return strMediaTyoe;
    }
    
    /**
     * A user with no agent record in contacts is treated as a non-registered guest, and their name
     * is decoded from the id format.
     */
    public String getDisplayName(String strUser) {
        if (ContactsHandler.getInstance().getAgentDetails(strUser) == null) {
            return getInstance().getDisplayNameForNonWSUser(strUser);
        }
        return ContactsHandler.getInstance().getDisplayName(strUser);
    }

   /**
    * For ids containing NONWSUSER_, only the text after the last underscore is kept, and
    * SPACECHECK markers become spaces. For example, "NONWSUSER_7_GuestSPACECHECKOne" becomes
    * "Guest One". An underscore inside the name itself cuts it, so "NONWSUSER_a_b" gives "b".
    */
   public String getDisplayNameForNonWSUser(String strUser) {
        String strNonWSUser = strUser;
        if (strUser.contains("NONWSUSER_")) {
            strNonWSUser = strUser.substring(strUser.lastIndexOf("_"));
            strNonWSUser = strNonWSUser.replace("_", "");
        }
        strNonWSUser = strNonWSUser.replace("SPACECHECK", " ");
        return strNonWSUser;
   }
    
    /**
     * Handles a server start or end event for a session. Messages flagged pstream 1 carry a
     * pending batch and are handed to onPendingConnectMeEvent and then acknowledged in bulk.
     * Events with direct 1 are dropped before any notification. A start event is tracked and may
     * notify the user. Any other event value closes the local room under that id and stops
     * tracking it. Chat and recents reloads are posted for every handled single event.
     */
    public void onConnectMeEvent(XMLParser streamParser){
        try 
        {
        	String strPstream = streamParser.getData("Message", "pstream");
            if(strPstream != null && strPstream.equalsIgnoreCase("1"))
            {  /* Handle the standby-offline messages */
               onPendingConnectMeEvent(streamParser);
               IMConnector.getInstance().sendBulkACK(streamParser);
            	return;
            }
        	
            
            int iEvent = streamParser.getIntData("Message", "event");
            int iDirect = streamParser.getIntData("Message", "direct");
            int iMediaType = streamParser.getIntData("Message", "mediatype");
            String strSid = streamParser.getData("Message", "sid");
            String strSmsgId = streamParser.getData("Message", "smsgid");
            String strConnectMeId = streamParser.getData("Message", "connectmeid");
            String strTeamName = streamParser.getData("Message", "tname");
            String strRoomId = streamParser.getData("Message", "roomid");
            String strUser = streamParser.getData("Message", "fromuser");
            String strSfid = streamParser.getData("Message", "sfid");
            String strMute = streamParser.getData("Message", "mute");
            String strNodeProxyurl = streamParser.getData("Message", "nodeproxyurl");
            // When WSUtil reports the mute value as including the mute alert, the notification for
            // a start event is suppressed, but the session is still tracked.
            boolean bCMP = WSUtil.isIncludeMuteAlertEnabled(streamParser.getIntData("Message", "mute"));
            // Some events carry no connectmeid, and then livestreamid is used as the tracking key
            // instead.
            if(strConnectMeId.isEmpty()){
            	strConnectMeId =  streamParser.getData("Message", "livestreamid");
            }

            
            if (iDirect == 1)
                return;
            if (iEvent == 1)
            {
            	ContentValues cValues = new ContentValues();
            	cValues.put("direct", iDirect);
            	cValues.put("mediatype", iMediaType);
            	cValues.put("sid", strSid);
            	cValues.put("chatid", strSid);
            	cValues.put("smsgid", strSmsgId);
            	cValues.put("connectmeid", strConnectMeId);
            	cValues.put("tname", strTeamName);
            	cValues.put("roomid", strRoomId);
            	cValues.put("fromuser", strUser);
            	cValues.put("sfid", strSfid);
            	cValues.put("mute", strMute);
            	cValues.put("msgtype", 4022);
            	cValues.put("nodeproxyurl", strNodeProxyurl);

            	if(!bCMP)
            	{
            		try
            		{
            			// The check runs before the put below, so only the first start event for
            			// an id notifies. Events sent by the logged-in user never notify.
            			if(!activeConnectList.containsKey(strConnectMeId) && !strUser.equals(ContactsHandler.getInstance().getLoggedInUser())){
            				PushNotifications.getInstance().showNotifications(cValues , false);
            			}
            		}
            		catch(Exception ex)
            		{
            			WSLog.writeErrLog(TAG, "[onConnectMeEvent] Exception :::: "+ ex);
            		}
            	}
            	activeConnectList.put(strConnectMeId, cValues);
            }
            else
            {
            	try
            	{
            		if (!strUser.equals(ContactsHandler.getInstance().getLoggedInUser()))
            		{
            			WSNotification.getInstance().sendNotification("notification_connectme_moderator_left", strConnectMeId);
            		}
            		// hangup looks up this id directly as a map key, so it closes only a room
            		// stored under it. Otherwise it only resets the session-timer flag.
            		getInstance().hangup(strConnectMeId);
            	}
            	catch(Exception ex)
            	{
            		WSLog.writeErrLog(TAG, "[onConnectMeEvent] Exception :  "+ ex);
            	}
            	activeConnectList.remove(strConnectMeId);
            }
            
            WSNotification.getInstance().sendNotification("notification_update_group_chat_message", strSid);
			WSNotification.getInstance().sendNotification("notification_update_recents_reload",null);

        }
        catch (Exception e) 
        {
        	WSLog.writeErrLog(TAG, "[onConnectMeEvent] Exception ::  "+ e);
        }
    }
    
    /**
     * True only while a start event for this id has been tracked and no end event has removed it.
     */
    public boolean isConnectMeCallActive(String strConnectMeId){
    	try
    	{
    		return  (activeConnectList.get(strConnectMeId) != null) ? true : false;
    	}
    	catch(Exception ex)
    	{
    		WSLog.writeErrLog(TAG, "[isConnectMeCallActive] Exception ::  "+ ex);
    	}
    	
    	return false;
    }
    
    /**
     * Rebuilds the payload shape the join methods parse (moderatorname, roomid, mediatype) from a
     * tracked start event, using the event's sender as moderator. The result can therefore be
     * passed as strMessage to joinToConnectMeSession. Returns null for untracked ids.
     */
    public JSONObject getJsonMessageFromActiveSessions(String strConnectMeId){
    	try
    	{
    	ContentValues values = activeConnectList.get(strConnectMeId);
    		if(values == null)
    			return null;
    		JSONObject jsonObject = new JSONObject();
    		jsonObject.put("moderatorname", values.getAsString("fromuser"));
			jsonObject.put("roomid", values.getAsString("roomid"));
			jsonObject.put("mediatype", values.getAsInteger("mediatype"));
			return jsonObject;
    	}
    	
    	catch(Exception ex)
    	{
    		WSLog.writeErrLog(TAG, "[getJsonMessageFromActiveSessions] Exception ::  "+ ex);
    	}
    	return null;
    }
    
    /**
     * Joins a session reached through a shared link, optionally as a non-registered user. Guards
     * return quietly on softphone calls, any room or node-proxy clients, and with a log on an
     * existing room for this id. The room holds the given user as its only list entry, is treated
     * as a conference and is accepted with true at once. After the UI opens, the viewer screen is
     * told to close, audio is routed and the copy link is fetched only if the room has none.
     */
    public void joinToConnectMeSessionFormCopyUrl(String strSid, String strUser, String strMessage, String strTeamName,final String strConnectMeId, int iDirect, boolean nonWsUserFlag)
    {
    	try 
    	{
			if(SoftPhoneHandler.getInstance().getActiveCallsList().size() != 0){
				return;
			}
			if(getRoomList().size()!=0){
				return;
			}
			if(NodeProxyHandler.getInstance().getNodeClientHashMapSize() >0){
				return;
			}
			if (getRoomObjWithId(strConnectMeId) != null) 
			{
				WSLog.writeErrLog(TAG, "[joinToConnectMeSessionFormCopyUrl] Room already Exist " + strConnectMeId);
				return;
			}
			
			WSLog.writeErrLog(TAG, "[joinToConnectMeSessionFormCopyUrl] strSid "+strSid+" , strUser "+strUser+" , strMessage "+strMessage+" , strTeamName "+ strTeamName +" strConnectMeId "+strConnectMeId+" , iDirect "+iDirect);
			
			JSONObject jObj = new JSONObject(strMessage);
            ArrayList<String> userList = new ArrayList<String>();
            userList.add(strUser);
            ConnectMeRoom connectObj = new ConnectMeRoom();
			connectObj.setTalkingUser("self");
			connectObj.setConnected(false);
			connectObj.setJoinStatus(false);
            connectObj.setUid(strConnectMeId);
            connectObj.setIncoming(true);
            connectObj.setStartTime(System.currentTimeMillis() / 1000);
            connectObj.setMediaType(jObj.getInt("mediatype"));
            connectObj.setAllowMediaType(jObj.getInt("mediatype"));
            connectObj.setDirectStream((iDirect == 1));
            connectObj.setSid(strSid);
            connectObj.setSMsgId(strConnectMeId);
            connectObj.setTeamName(strTeamName);
            connectObj.setModerator(jObj.getString("moderatorname"));
            connectObj.setCaller(strUser);
            connectObj.setUserList(userList);
            connectObj.setModeratorStatus(false);
            connectObj.setAdhocSessionCall(WSUtil.isConnectMeGroup(strSid));
            connectObj.addIncomingUser(strUser, jObj.getInt("mediatype"));
            connectObj.setConferenceStatus(true);
            roomHashMap.put(strConnectMeId, connectObj);
            connectObj.updateNodeProxyUrl(jObj);
            WSStream.rootEglBase = null;
            WSMediaStreamHandler.getInstance().initStream();
            connectObj.accept(true);
        	
        	
        	// Each launch uses the non-main activity context. With no home activity but a main
        	// activity, ConnectMeActivity is opened. With neither, MainActivity is opened with the
        	// openconnectmewindow extra. With a home activity, ConnectMeActivity is opened. The
        	// nonwsuserflag extra is always set for MainActivity, but only when true for
        	// ConnectMeActivity.
        	Activity activity = APPMediator.getInstance().getNonMainActivityContext();
       if(APPMediator.getInstance().getHomeActivityContext() == null)
       {
    	   if(APPMediator.getInstance().getMainActivityContext() != null)
    	   {
           	Intent intent = new Intent(activity, ConnectMeActivity.class);
               intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
               intent.putExtra("uid", strConnectMeId);
               intent.putExtra("mediatype", jObj.getInt("mediatype"));
               if(nonWsUserFlag)
               	intent.putExtra("nonwsuserflag", nonWsUserFlag);
               activity.startActivity(intent);
    	   } 
    	   else
    	   {
    	       	Intent intent = new Intent(activity, MainActivity.class);
    	       	intent.putExtra("openconnectmewindow", true);
               intent.putExtra("uid", strConnectMeId);
               intent.putExtra("mediatype", jObj.getInt("mediatype"));
               intent.putExtra("nonwsuserflag", nonWsUserFlag);
               activity.startActivity(intent);
    	   }
       }
       else
        {
        	Intent intent = new Intent(activity, ConnectMeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("uid", strConnectMeId);
            intent.putExtra("mediatype", jObj.getInt("mediatype"));
            if(nonWsUserFlag)
            	intent.putExtra("nonwsuserflag", nonWsUserFlag);
            activity.startActivity(intent);
        }
               
			WSNotification.getInstance().sendNotification("ws_notification_update_connectmeviewer_activity_destroy","");
			WSAudioHandler.getInstance().start();
            WSAudioHandler.getInstance().enableCommunicationMode();
            if(WSAudioHandler.getInstance().isBlueToothActive())
            {
            	WSAudioHandler.getInstance().enableBluetooth();
            } else if(WSAudioHandler.getInstance().hasWiredHeadset())
            {
                WSAudioHandler.getInstance().enableWiredHeadSet();
            }
            else{
            	WSAudioHandler.getInstance().enableSpeakerPhone();
            }
            
			StreamHandler.getInstance().updateUnreadCount(strSid, null);
			if(connectObj.getCopyUrl() == null || connectObj.getCopyUrl().isEmpty())
				getConnectMeCopyURLFromServer(strSid);
		} 
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[joinToConnectMeSessionFormCopyUrl] Exception " + e);
		}
    }
    
    /**
     * Continues a guest login once the IM server reports its status, using the auth message kept
     * by WSWebSocket. Status "1" marks the flow as handled. It then either sends a scheduled
     * invitation to the moderator with a sixty-second timeout, or joins the session through the
     * link path and copies the link and meeting id onto the node-proxy room. Any other status
     * clears the stored auth token and posts a validation-failed notification.
     */
    public void doOperationOfNonWSUserAuthSuccess(String strNonWSUserStatusCode){
    try{
    	
    		if(getScheduledConnectingInviterequestFlag()){
    			WSLog.writeErrLog(TAG,"[doOperationOfNonWSUserAuthSuccess] Already authenticated from IM server, now just reconnected again .");
    			return;
    		}
    	
    	
    		HashMap<String, String> hashMap = WSWebSocket.getInstance().getNonWSUserAuthenticationMessage();
    		
    		WSLog.writeInfoLog(TAG," hashMap : "+ hashMap.toString());
    		
    		WSLog.writeInfoLog(TAG,"[doOperationOfNonWSUserAuthSuccess] statusCode : "+ strNonWSUserStatusCode);
    		if(strNonWSUserStatusCode.trim().equals("1")){
    			setScheduledConnectingInviterequestFlag(true);
    			if(hashMap != null){
    				// A scheduled conference value of "1" means the moderator must accept first.
    				// Any other value joins immediately using the sid, smsgid and tname from the
    				// auth message.
    				if(hashMap.get("scheduled1_1conf").trim().equals("1")){
    					sendConnectMeprotocol(hashMap.get("moderatorname"),hashMap.get("sid"), hashMap.get("mediatype"), "290",true); 
    					if(outGoingCallTimer==null){
    						outGoingCallTimer = new Timer();
    						// The task runs on the Timer's own background thread after 60000 ms,
    						// so the decline notification is posted from that thread, not the main
    						// thread.
    						outGoingCallTimer.schedule(new TimerTask() {
    							@Override
    							public void run() {
    								if(outGoingCallTimer != null ){
    									WSNotification.getInstance().sendNotification("ws_notification_connectmemodertaor_decline_request","timeout");
    								}
    								outGoingCallTimer.cancel();
    								outGoingCallTimer = null;
    							}
    						}, 60000);
    					}
    				}
    				else{
    					JSONObject jObj = new JSONObject();
    					String strModerator = hashMap.get("moderatorname");
    					jObj.put("mediatype", Integer.parseInt(hashMap.get("mediatype")));
    					jObj.put("moderatorname", strModerator);
    		            jObj.put("nodeproxyurl", hashMap.get("nodeproxydomain"));
    		            // sitename is the text after the last "@" of the moderator name, so
    		            // "host@site" gives "site". With no "@", lastIndexOf returns -1, the index
    		            // becomes 0 and the whole name is used.
    		            jObj.put("sitename", strModerator.substring(strModerator.lastIndexOf("@")+1));
    					
    					joinToConnectMeSessionFormCopyUrl(hashMap.get("sid"),hashMap.get("nonwsusername"), jObj.toString(),hashMap.get("tname"), hashMap.get("smsgid") ,0 ,true);
    					ConnectMeRoom connecteObj =  NodeProxyHandler.getInstance().getRoomObject();
    					if (connecteObj != null)
    					{
    						connecteObj.setCopyUrl(hashMap.containsKey("connectme_copy_url")?hashMap.get("connectme_copy_url"):"");
    						connecteObj.setMeetingID(hashMap.containsKey("linkid")?hashMap.get("linkid"):"");
    					}
    				}
    				
    			} 
    			
    		}
    		else{
    			WSSharePreferences.getInstance().setStringParam("xauthtoken", "");
    			WSNotification.getInstance().sendNotification("ws_notification_connectmeviewer_valiadtion_failed", "");
    		}
    		
    	}catch(Exception e){
    		WSLog.writeErrLog(TAG, "[doOperationOfNonWSUserAuthSuccess] Exception " + e);
    	}
    }
  
    /**
     * Shows the moderator a prompt for a scheduled one-to-one request. The sender's guest prefix
     * is stripped the same way as in getDisplayNameForNonWSUser, but without replacing SPACECHECK.
     * mediatype is read as text and parsed, and stays 0 if the msg JSON is missing or unparsable.
     */
    private void inComingCallToModerator(XMLParser streamParser)
    {
        try 
        {
        	streamParser.dump();
            String fromUser = streamParser.getData("Message", "fromuser");
            if(fromUser.contains("NONWSUSER_")){
            	fromUser = fromUser.substring(fromUser.lastIndexOf("_") );
            	fromUser = fromUser.replace("_","");
            }
            
            int iMediaType = 0;

            try
            {
            	JSONObject	jsonObjMsg = new JSONObject(streamParser.getData("Message", "msg"));
                if(jsonObjMsg.has("mediatype"))
                {
                	iMediaType =  Integer.parseInt(jsonObjMsg.getString("mediatype"));
                }
            }
            catch (Exception e) 
            {
                WSLog.writeErrLog(TAG, "[inComingCallToModerator] Exception " + e);
			}
            	String strCallerName = "(Connect Scheduled 1:1 Call Request) \n User "+fromUser+" \n has invited you to a Connect \n"+ getMediaType(iMediaType);
            // The check looks at the first room the map's iterator yields. If it is a remote
            // one-to-one room for the same sid, the loop continues and the plain prompt below is
            // shown. Otherwise the prompt offers to close that room, passing its uid, and returns.
            if(getInstance().getRoomList().size() > 0){
	            for(int i =0; i<roomHashMap.size() ; i++){
	                Iterator it = roomHashMap.keySet().iterator();
	                ConnectMeRoom value = null;
	                if (it.hasNext()) 
	                {
	                    String key = it.next().toString();
	                    value = roomHashMap.get(key);
	                    if(value.getRemote1_1Flag() && value.getSid().trim().equals(streamParser.getData("Message", "sid").toString())){
	                    	continue;
	                    } else {  
	                    	showConnectMeRemoteSessionAlert(streamParser,strCallerName+". "+WorldSmartAlerts.ALERTDIALOG_CM_SESSION_CLOSE_EXISTING_SESSION_AND_ACCEPT_NEW_CM_REQUEST, iMediaType, true, value.getUid(), false, "");
	                    	return;
	                    }
	                }
	            }
            } 
            showConnectMeRemoteSessionAlert(streamParser,strCallerName, iMediaType, false, "", false, "");
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[inComingCallToModerator] Exception " + e);
        }
    }
    
    /**
     * Opens RemoteConnectMeInvitationAlert with the invitation fields taken from the parsed
     * message. iAlreadyCallExisted travels as cmothersesionrunning and bScheduledConnectMeReq as
     * isdirectcall, so the alert can offer to close the running room. It needs a home activity
     * context; without one, the exception is logged and no alert appears.
     */
    private void showConnectMeRemoteSessionAlert(XMLParser streamParser,String strMessageToDisplay,final int iMediaType,final boolean iAlreadyCallExisted,final String strUid , final boolean bScheduledConnectMeReq,final String strConnectMeId){
    	try{
        	Activity activity = APPMediator.getInstance().getHomeActivityContext();
            Intent intent = new Intent(activity, RemoteConnectMeInvitationAlert.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("sid", streamParser.getData("Message", "sid").toString());
            intent.putExtra("fromuser", streamParser.getData("Message", "fromuser").toString());
            intent.putExtra("tname", streamParser.getData("Message", "tname").toString());
            intent.putExtra("mediatype", iMediaType);
            intent.putExtra("uid", strUid);
            intent.putExtra("cmothersesionrunning", iAlreadyCallExisted);
            intent.putExtra("isdirectcall", bScheduledConnectMeReq);
            intent.putExtra("connectmeid", strConnectMeId);
            intent.putExtra("msg", strMessageToDisplay);
            activity.startActivity(intent);
        }
    	catch(Exception ex)
    	{
    		WSLog.writeErrLog(TAG, "[showConnectMeRemoteSessionAlert] Exception " + ex);
    	}
    }

    /**
     * Sends a scheduled-invite protocol message (such as 290, 291 or 292) over the web socket. The
     * template's seven ? slots line up in order with the values: 531, the message type, a fresh
     * unique id, the sid, the msg JSON, the extramsg JSON and the moderator as recipient.
     * mediatype is put in as a string, for example {"mediatype":"6"}, which
     * inComingCallToModerator then reads back with Integer.parseInt.
     */
    public void sendConnectMeprotocol(String strModerator, String strSid, String strMediaType, String msgType,boolean directEchoFlag)
    {
    	try 
    	{
    	     JSONObject	jsonObjMsg = new JSONObject();
             jsonObjMsg.put("mediatype", strMediaType);
    	    
             String strUid = WSUtil.getUniqueid();
             JSONObject  jsonObjExtramsg = new JSONObject();
             jsonObjExtramsg.put("user",strModerator);
             String strxml = "<Message id=\"?\"><msgtype><![CDATA[?]]></msgtype><cid><![CDATA[?]]></cid><sid><![CDATA[?]]></sid><msg><![CDATA[?]]></msg><extramsg><![CDATA[?]]></extramsg><to><![CDATA[?]]></to></Message>";
             strxml = WSUtil.doFormat(strxml, new String[] { "531", "" + msgType, strUid, strSid, jsonObjMsg.toString(), jsonObjExtramsg.toString(),strModerator});
             WSWebSocket.getInstance().send(strxml);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[acceptedByModerator] Exception " + e);
		}
    	
    }
    
    /**
     * Sends the moderator's reply first, then for an accept (291) starts an outgoing call, unless
     * a room already exists, and opens ConnectMeActivity for it. The new room is flagged remote
     * one-to-one, which lets later invitations for the same sid pass the checks in the invitation
     * handlers. If makeOutGoingCall returns null, the lookup finds no room and the resulting
     * exception is logged, so no activity opens.
     */
    public void cmActiondByModerator(String strSid, String strModerator, String strTName,int iMediaType,boolean directEchoFlag,String msgType)
    {
    	try 
    	{
    	    getInstance().sendConnectMeprotocol(strModerator,strSid, iMediaType+"", msgType,directEchoFlag);
            // 291: the scheduled invitation was accepted
            if(msgType.trim().equals("291")){
            	if(getInstance().getRoomList().size() > 0){
            		return;
            	}
            	String strUid = getInstance().makeOutGoingCall(strSid, strTName, 0, null, iMediaType, null);
	            roomHashMap.get(strUid).setRemote1_1Flag(true);
	            Activity activity = APPMediator.getInstance().getHomeActivityContext();
	        	Intent intent = new Intent(activity, ConnectMeActivity.class);
	            intent.putExtra("uid", strUid);
	            intent.putExtra("mediatype", iMediaType);
	            activity.startActivity(intent);
            }    
    	} 
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "[actiondByModerator] Exception " + e);
		}
    	
    }
    
    /**
     * Silences the ringtone of a ringing room without accepting or declining it. An unknown uid
     * does nothing.
     */
    public void stopRingToneOnVolumePress(String strUid){
    	try{
    		ConnectMeRoom connectMeRoomObj = roomHashMap.get(strUid);
    		if(connectMeRoomObj != null){
    			connectMeRoomObj.getAudioPlayer().stopRingTone();
    		}
    	}catch(Exception ex){
    		WSLog.writeErrLog(TAG, "[stopRingToneOnVolumePress] Exception " + ex);
    	}
    }
    
    private void onRemoteMute(JSONObject jObj) 
    {
        try 
        {
            new JSONObject(jObj.getString("data"));
        } 
        catch (Exception e) 
        {
            WSLog.writeErrLog(TAG, "[onUpdateMediaType] Exception : " + e);
        }
    }
    
    
    /**
     * Asks the server for the shareable link of a chat. It does nothing when the node-proxy room
     * already holds a non-empty copy link. asyc_id 404 routes the reply to the matching case in
     * AsyncWebListener.onTaskCompleted. The request carries the sid and the stored archive id as
     * headers. Using THREAD_POOL_EXECUTOR lets it run alongside other AsyncTasks instead of
     * queuing on the default serial executor.
     */
    public void getConnectMeCopyURLFromServer(String sid){
		try{
			ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
			if(nodeProxyRoomObject != null &&  nodeProxyRoomObject.getCopyUrl() != null && !nodeProxyRoomObject.getCopyUrl().isEmpty())
				return;
			List<NameValuePair> listHeaderNameValuePairs = new ArrayList<NameValuePair>();
			ContentValues cVAsyncContent = new ContentValues();
			cVAsyncContent.put("asyc_id", 404);
			cVAsyncContent.put("origin", "gencnmeurl");
			cVAsyncContent.put("xmltag", "response");
			listHeaderNameValuePairs.add(new BasicNameValuePair("sid", sid));
			listHeaderNameValuePairs.add(new BasicNameValuePair("archiveid", WSSharePreferences.getInstance().getIntParam("archiveid")+""));
			WebUccAsyncTask webAsyncTask = new WebUccAsyncTask();
			webAsyncTask.setListener(new AsyncWebListener());
			webAsyncTask.setHeaderNameValuePairs(listHeaderNameValuePairs);
			webAsyncTask.setContentValues(cVAsyncContent);
			webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch(Exception ex){
			WSLog.writeErrLog(TAG, "Exception in [getConnectMeCopyURLFromServer] : "+ex);
		}
	}
    
    
	/**
	 * Posts a chime announcement request for a chat. asyc_id 50002 makes onTaskCompleted publish
	 * the chime status with the same announcement text. accumulate on keys that are not yet
	 * present behaves like put, so each field holds a single value.
	 */
	public void sendNotifyChimeRequestToAPI(String sid,String strAnnoucement) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.accumulate("event", 1);
			jsonObj.accumulate("opcode", 50002);
			jsonObj.accumulate("sid", sid);
			jsonObj.accumulate("announcement", strAnnoucement);
			ContentValues cValuesAsyncContent = new ContentValues();
			cValuesAsyncContent.put("asyc_id", 50002);
			cValuesAsyncContent.put("req_type", "apihandler_req_type");
			cValuesAsyncContent.put("opcode", 50002);
			cValuesAsyncContent.put("groupinfo", jsonObj.toString());
			cValuesAsyncContent.put("event", "1");
			cValuesAsyncContent.put("announcement", strAnnoucement);

			WebUccAsyncTask webAsyncTask = new WebUccAsyncTask();
			webAsyncTask.setListener(new AsyncWebListener());
			webAsyncTask.setContentValues(cValuesAsyncContent);
			webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendULMFiltersReqToServer] Exception :: " + ex);
		}
	}
	

    /**
     * One listener type serves the link, chime and storage requests, and onTaskCompleted tells
     * them apart by asyc_id. Any JSON-format response delivered here is stored whole under
     * cm_rec_storage_available. onError posts the link notification with null for every failed
     * request, whatever its asyc_id.
     */
    public class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener
	{
		@Override
		public void executeTask(ContentValues cValues, XMLParser streamParser)
		{
			streamParser.dump();
		}
		@Override
		public void executeJSONFormatTask(ContentValues cValues,String strJsonFormat) 
		{
			try 
			{
				JSONObject	 jObj = new JSONObject(strJsonFormat);
				WSSharePreferences.getInstance().setStringParam("cm_rec_storage_available",jObj.toString());
			} 
			catch (Exception e) 
			{
				WSLog.writeErrLog(TAG, "[executeJSONFormatTask] Exception :: "+ e);
			}
		}
		@Override
		public void onTaskCompleted(ContentValues cValues)
		{
			try
			{
				int iAsyncID =  cValues.getAsInteger("asyc_id");
				switch (iAsyncID)
				{
				    case 50002:   
				        WSNotification.getInstance().sendNotification("ws_notification_cm_notifychime_status", cValues.getAsString("announcement"));
				    break;
				    // A non-empty link is stored on the node-proxy room, and its last path segment
				    // becomes the meeting id. The link notification is posted even when no
				    // node-proxy room exists. An empty or missing link posts nothing.
				    case 404:   
						    String linkInfo = "";
		                    if(cValues.containsKey("connectme_copy_url")){
		                    	linkInfo = cValues.getAsString("connectme_copy_url");
		                    	if(linkInfo != null && !linkInfo.isEmpty()){
									ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
									if (nodeProxyRoomObject != null)
									{
										nodeProxyRoomObject.setCopyUrl(linkInfo);
										Uri mUri = Uri.parse(linkInfo);
										nodeProxyRoomObject.setMeetingID(mUri.getLastPathSegment());
									}
									WSNotification.getInstance().sendNotification("notification_connecetme_tinyurl_info", linkInfo);
		                    	}
		                    }
					break;
				}
			}
			catch(Exception ex)
			{
				WSLog.writeErrLog(TAG, "[AsyncWebListener][executeTask] Exception " + ex);
			}
		}
		@Override
		public void onError(ContentValues cValues)
		{
			WSNotification.getInstance().sendNotification("notification_connecetme_tinyurl_info", null);
			
		}
	}
    /**
     * A null URL only shows an error toast. Any other value, even an empty string, is copied as
     * plain text, and the confirmation toast appears only when the clipboard service is available.
     */
    public void copyConnectMeUrl(Context context,String strURL){
    	try{
    		WSLog.writeErrLog(TAG,"Connect URL "+strURL);
            if(strURL == null){
            	Toast.makeText(context, "Unable to load URL", Toast.LENGTH_SHORT).show();
            } else {
	            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Message", strURL);
				if (clipboard != null) {
					clipboard.setPrimaryClip (clip);
						Toast.makeText(context, "URL Copied", Toast.LENGTH_SHORT).show();
				}
            }
    	}catch(Exception e){
    		WSLog.writeErrLog(TAG, "Exception in copyConnectMeUrl :: "+ e);
        }
    }
    
    /**
     * Writes the session link into every stored chat row for a sid. Rows whose msg JSON already
     * holds the same tinyurl, compared case-insensitively, are skipped. Each other row gets the
     * tinyurl added, is re-encoded to Base64 and is updated by its smsgid. One reload notification
     * follows, even if no row changed. A row whose msg is not JSON throws, which stops the
     * remaining rows and skips the notification.
     */
    public void updateCM_URL_InDB(String strCMUrl , String strSid ){
    	if(strSid != null && strCMUrl != null){
	    	try{
				List<ContentValues> contentList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_WITH_SID, strSid);
				for(ContentValues currentCValue : contentList)
				{
						JSONObject jMsgObj 		= new JSONObject(currentCValue.getAsString("msg"));
						if(jMsgObj.has("tinyurl") && jMsgObj.getString("tinyurl").equalsIgnoreCase(strCMUrl)){
							continue;
						}
						String strSmsgID = currentCValue.getAsString("smsgid");
						jMsgObj.put("tinyurl", strCMUrl);
						String[] paramsToUpdate = {APPMediator.getInstance().encodeToBase64(jMsgObj.toString()), strSmsgID };
						String statusQuery = WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_ATTACHMENT_STATUS_IB_QUERY;
						UCCDBOperations.getInstance().executeQuery(statusQuery, paramsToUpdate);
				}
				WSNotification.getInstance().sendNotification("ws_notification_update_group_reload_chat_message_completly", strSid);
		    }catch(Exception e){
		    	WSLog.writeErrLog(TAG, "[updateCM_URL_InDB] Exception " + e);
		    }
    	}
    }

    /**
     * Handles a Bluetooth headset button press. It acts only while Bluetooth is the active audio
     * device, and only on the first room the map yields whose label includes Audio or Video. A
     * connected room is hung up. A ringing incoming room is accepted only above API 29 with the
     * app in the foreground. Anything else, such as a screen-share-only room labelled
     * "Screenshare", is ignored.
     */
    public void performBlutoothButtonOnClick(){
    	try{
    		if(WSAudioHandler.getInstance().getActiveAudioDevice() != WSAudioManager.AudioDevice.BLUETOOTH){
    			WSLog.writeErrLog(TAG, "[performBlutoothButtonOnClick] == BLUETOOTH DISCONNECTED, SO DON'T PROCESS THE EVENT ");
    			return;
    		}
    		if(roomHashMap == null){
         	   WSLog.writeErrLog(TAG, "Connect hashmap null");
               return;
            }
         	   ConnectMeRoom room = null;
         	   Iterator it = roomHashMap.keySet().iterator();
	            if (it.hasNext()) 
	            {
	               String key = it.next().toString();
	               room = roomHashMap.get(key);
	            }
	            if(room ==null){
	               WSLog.writeErrLog(TAG, "Connect room null");
	               return;
	            }
	            String strMediaType = getMediaType(room.getMediaType());
	            if(strMediaType.contains("Audio") || room.getMediaType() == 2 || strMediaType.contains("Video") || room.getMediaType() == 4)
	            {
	            	if(! WSAudioHandler.getInstance().isBlueToothActive()){
	            		return;
	            	}
	            	 if(room.isConnected())
	       	     	{
	            		PushNotifications.getInstance().clearIncomingCallNotification();
	            		hangup(room.getUid());
	       	     	}else if (room.isIncoming()) {
	    					if(Build.VERSION.SDK_INT>29 && APPMediator.getInstance().isAppInForeGround())
							{   
								PushNotifications.getInstance().clearIncomingCallNotification();
	    						accept(room.getUid(), true);
							}
	    			}
	            }
    	}catch(Exception e){
    		WSLog.writeErrLog(TAG, "[performBlutoothButtonOnClick] Exception : "+ e);
    	}
    }
    
    /**
     * Replays a batch of events collected while offline, using the same start and end rules as
     * onConnectMeEvent for each entry, but without a node-proxy URL in the stored values. Indices
     * 0 through iListCount are read, inclusive, and a negative count processes nothing. A chat
     * reload is posted per entry and a recents reload once after the loop. Any entry that throws
     * outside the inner try stops the whole batch, and the recents reload is then skipped.
     */
    public void onPendingConnectMeEvent(XMLParser streamParser){
        try 
        {
        	int iListCount = streamParser.getListCount("Message", "count");
            if(iListCount < 0)
            	return;
            
            for(int i = 0; i <=iListCount; i++){
            int iEvent = streamParser.getPendingIntData(i,"Message.msginfo", "event");
            int iDirect = streamParser.getPendingIntData(i,"Message.msginfo", "direct");
            int iMediaType = streamParser.getPendingIntData(i,"Message.msginfo", "mediatype");
            String strSid = streamParser.getPendingData(i, "Message.msginfo", "sid");
            String strSmsgId = streamParser.getPendingData(i, "Message.msginfo", "smsgid");
            String strConnectMeId = streamParser.getPendingData(i, "Message.msginfo", "connectmeid");
            String strTeamName = streamParser.getPendingData(i, "Message.msginfo", "tname");
            String strRoomId = streamParser.getPendingData(i, "Message.msginfo", "roomid");
            String strUser = streamParser.getPendingData(i, "Message.msginfo", "fromuser");
            String strSfid = streamParser.getPendingData(i, "Message.msginfo", "sfid");
            String strMute = streamParser.getPendingData(i, "Message.msginfo", "mute");
            // A null or blank mute field counts as no mute alert. A non-numeric value makes
            // parseInt throw and aborts the batch.
            boolean bCMP = (strMute != null && !strMute.isBlank())? WSUtil.isIncludeMuteAlertEnabled(Integer.parseInt(strMute)):false;
            if(strConnectMeId.isEmpty()){
            	strConnectMeId =  streamParser.getData(i,"Message.msginfo", "livestreamid");
            }
        	
            if (iDirect == 1)
                continue;
            if (iEvent == 1)
            {
            	ContentValues cValues = new ContentValues();
            	cValues.put("direct", iDirect);
            	cValues.put("mediatype", iMediaType);
            	cValues.put("sid", strSid);
            	cValues.put("chatid", strSid);
            	cValues.put("smsgid", strSmsgId);
            	cValues.put("connectmeid", strConnectMeId);
            	cValues.put("tname", strTeamName);
            	cValues.put("roomid", strRoomId);
            	cValues.put("fromuser", strUser);
            	cValues.put("sfid", strSfid);
            	cValues.put("mute", strMute);
            	cValues.put("msgtype", 4022);

            	try
            	{
            		WSLog.writeInfoLog(TAG, "[onConnectMeEvent] : strConnectMeId : "+ strConnectMeId + "  "+ activeConnectList.containsKey(strConnectMeId));
                	if(!bCMP && !activeConnectList.containsKey(strConnectMeId) && !strUser.equals(ContactsHandler.getInstance().getLoggedInUser())){
                		PushNotifications.getInstance().showNotifications(cValues , false);
                	}
            		
            	}
            	catch(Exception ex)
            	{
            		WSLog.writeErrLog(TAG, "[onConnectMeEvent] Exception :::: "+ ex);
            	}
            	activeConnectList.put(strConnectMeId, cValues);
            }
            else
            {
            	try
            	{
                	if (!strUser.equals(ContactsHandler.getInstance().getLoggedInUser()))
                	{
                		WSNotification.getInstance().sendNotification("notification_connectme_moderator_left", strConnectMeId);
                	}
                	getInstance().hangup(strConnectMeId);	
                	
            	}
            	catch(Exception ex)
            	{
            		WSLog.writeErrLog(TAG, "[onConnectMeEvent] Exception :  "+ ex);
            	}
            	activeConnectList.remove(strConnectMeId);
            	
            }
            WSNotification.getInstance().sendNotification("notification_update_group_chat_message", strSid);
        }
            WSNotification.getInstance().sendNotification("notification_update_recents_reload",null);
        }
        catch (Exception e) 
        {
        	WSLog.writeErrLog(TAG, "[onPendingConnectMeEvent] Exception ::  "+ e);
        }
    }
    
    /**
     * Returns per-session fields to their defaults (recording map emptied, timer flag off, camera
     * mirroring on). hangup and removeRoom call it after a room is gone.
     */
    private void resetAllValues(){
    	try {
        cmRecordingMap.clear();
    	cmSessionTimerStarted =  false;
    	setCameraMirror = true;
    	}catch(Exception e){
    		WSLog.writeErrLog(TAG, "[resetAllValues] Exception ::  "+ e);
        }
    }    
    
     /**
      * Splits a comma-separated preference into a list without trimming, so "100, 200" yields
      * "100" and " 200". A missing preference makes split throw on null, and the result is an
      * empty list.
      */
     public ArrayList<String> fetchCMDidnosFromSharedPreferences(){
		ArrayList<String> cmDedictedArrayList = new ArrayList<String>();
		try {
			String didNumbers =  StreamsApplication.getInstance().getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", 0).getString("CONNECTME_DIDNUMBERS", null);
			Collections.addAll(cmDedictedArrayList, didNumbers.split(","));
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[fetchCMDidnosFromSharedPreferences] Exception : "+e);
		}
		return cmDedictedArrayList;
	}
      
    /**
     * Requests recording storage details for the stored site id. asyc_id 101 has no case in
     * onTaskCompleted, so only the listener's JSON path handles what comes back.
     */
    public void getStorageRecordingDetails(){
    	try{
			List<NameValuePair> listHeaderNameValuePairs = new ArrayList<NameValuePair>();
			ContentValues cValAsyncContent = new ContentValues();
			cValAsyncContent.put("asyc_id", 101);
			cValAsyncContent.put("origin", "cnmestoragedetails");
			listHeaderNameValuePairs.add(new BasicNameValuePair("siteid", WSSharePreferences.getInstance().getIntParam("siteid")+""));
			WebUccAsyncTask webAsyncTask = new WebUccAsyncTask();
			webAsyncTask.setListener(new AsyncWebListener());
			webAsyncTask.setHeaderNameValuePairs(listHeaderNameValuePairs);
			webAsyncTask.setContentValues(cValAsyncContent);
			webAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch(Exception ex){
			WSLog.writeErrLog(TAG, "[getStorageRecordingDetails] Exception ::  "+ ex);
		}
	}
    
	/**
	 * Chooses which session id identifies the room: audio or video first, then IM, then screen
	 * share. For example, 12 (8+4) gives the audio id, 24 (16+8) gives the IM id and 0 gives "". A
	 * null room throws inside the try and yields "".
	 */
	public String getSessionId(ConnectMeRoom connectMeRoomObj){
		String sessionId = "";
		try {
			final int mediaType = connectMeRoomObj.getMediaType();
			int chatFlag  = mediaType & 16;
            int screenShareFlag = mediaType & 8;
            int  video  =  mediaType & 4;
            int audio = mediaType & 2;
            if(audio != 0 || video != 0 ){
               sessionId = connectMeRoomObj.getConnectmeAudioId();
            }else if(chatFlag != 0 ) {
				sessionId = connectMeRoomObj.getConnectmeIMId();
			} else if(screenShareFlag != 0) {
				sessionId = connectMeRoomObj.getConnectmeSceenShareId();
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onClickStartRecording ------>" + e);
		}
		return sessionId;
	}
	/**
	 * Returns "" when the user is not in the room's user list. Otherwise it asks the audio
	 * publisher for the user's remote session id, or the screen-share video object if there is no
	 * audio publisher. It returns "" when neither exists.
	 */
	public String getRSessionId(ConnectMeRoom connectMeRoomObj, String strUser){
		String sessionId = "";

		try {
			HashMap<String, ConnectMeUser> usersList = connectMeRoomObj.getUserList();
            ConnectMeUser currentFriendChat = usersList.get(strUser);
            if(currentFriendChat ==null  ) return "";
            if(connectMeRoomObj.connectMeAudioPublishObj != null) {
				sessionId = connectMeRoomObj.connectMeAudioPublishObj.getRemoteSessionId(strUser);
			} else if(connectMeRoomObj.screenShareConnectMeVideoObj != null) {
				sessionId = connectMeRoomObj.screenShareConnectMeVideoObj.getRemoteSessionId(strUser);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onClickStartRecording ------>" + e);
		}
		return sessionId;
	}
	
	/**
	 * Builds participant JSON for moderator screens from the node-proxy room, and returns an empty
	 * list when that room is absent or the filter is unknown. Filters 1 and 6 split the added
	 * users on waiting_room == 1. Entries with no waiting_room key count as outside. If an entry
	 * throws, the list built so far is returned.
	 */
	public ArrayList<JSONObject> getParticipantsList(final int iFilterType){
		ArrayList<JSONObject> addParticipantList = new ArrayList<JSONObject>();
		try{
			ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
			if (nodeProxyRoomObject == null)
			{
				return addParticipantList;
			}
			switch (iFilterType){
			// 1: users in the waiting room
			case 1:{
				HashMap<String, JSONObject>   userHmap = nodeProxyRoomObject.getAddUsersInfoList();
				for (Map.Entry<String, JSONObject> mapElement : userHmap.entrySet())
				{
					JSONObject addUserInfo = mapElement.getValue();
					if(addUserInfo != null && addUserInfo.has("waiting_room") && addUserInfo.getInt("waiting_room") == 1){
						addParticipantList.add(addUserInfo);
					}
				}
			}
			break;
			// 6: users outside the waiting room
			case 6:
			{
				HashMap<String, JSONObject>   userHmap = nodeProxyRoomObject.getAddUsersInfoList();
				for( Map.Entry<String, JSONObject> mapElement : userHmap.entrySet())
				{
					JSONObject addUserInfo = mapElement.getValue();
					if(addUserInfo.has("waiting_room") && addUserInfo.getInt("waiting_room") == 1){
						continue;
					}
					addParticipantList.add(addUserInfo);
				}
			}
			break;
			// 7: screen share participants
			case 7:
			{
				// The list starts with the local user when their own screen share is running. Each
				// added user then appears as active with the session id of their screen-share
				// video, or as inactive if they only requested sharing, or is left out. An entry
				// lacking rsessionid throws and ends the list there.
				HashMap<String, ConnectMeUser>   userListHashMap = nodeProxyRoomObject.getUserList();
				if(nodeProxyRoomObject.isScreenShareStarted() && nodeProxyRoomObject.screenShareConnectMeVideoObj != null){
					JSONObject  addUserInfo = new JSONObject();
					addUserInfo.put("rname", ContactsHandler.getInstance().getLoggedInUser());
					addUserInfo.put("rsessionid", nodeProxyRoomObject.screenShareConnectMeVideoObj.getSessionId());
					addUserInfo.put("isactive",  true);
					addParticipantList.add(addUserInfo);
				}
				
				HashMap<String, JSONObject>   userHmap = nodeProxyRoomObject.getAddUsersInfoList();
				for (Map.Entry<String, JSONObject> mapElement : userHmap.entrySet())
				{
					JSONObject addUserInfo = mapElement.getValue();
					String remoteSessionId =   addUserInfo.getString("rsessionid");
					JSONObject  addUserInfo1 = new JSONObject();
					addUserInfo1.put("rname", mapElement.getKey());
					addUserInfo1.put("rsessionid", remoteSessionId);
					ConnectMeUser connectMeUser = userListHashMap.get(mapElement.getKey());
					if(connectMeUser != null && connectMeUser.getScreenShareConnectMeVideo() != null ){
						addUserInfo1.put("isactive",  true);
						addUserInfo1.put("rsessionid", connectMeUser.getScreenShareConnectMeVideo().getRemoteSessionId());
					}else if(addUserInfo.has("is_ss_requested") && addUserInfo.getBoolean("is_ss_requested")){
						addUserInfo1.put("isactive",  false);
					}else {
						continue;
					}
					addParticipantList.add(addUserInfo1);
				}
			}
			break;
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[getParticipantsList] Exception : " + e);
		}
		return addParticipantList;
	}
	
	
	/**
	 * Builds the button handlers for a confirmation dialog. The room is looked up when a button is
	 * pressed, not when the listener is created, and a missing room is logged. strData depends on
	 * the action: JSON with rname, JSON with rsessionid, a user name to pin, or a JSON array of
	 * session ids. The negative button chains a second confirmation for two actions, and closing
	 * the dialog refreshes the screen after the waiting-room toggle.
	 */
	public DialogButtonListener performConnectActionListener(final Context mContext,final String strData,final ApplicationConstants constants){
		DialogButtonListener listener = null;
	try{
		listener = new DialogButtonListener() {
			@Override
			public void clickOnPositiveButton() {
				try{
					switch (constants){
					case WS_REMOVE_FROM_SESSION:{
						
						ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
						if (nodeProxyRoomObject == null)
						{
							WSLog.writeErrLog(TAG, "[performConnectActionListener] === ROOM IS NOT FOUND === " );
							return;
						}
						JSONObject jsonObject = new JSONObject(strData);
						nodeProxyRoomObject.sendRemoteHangUp(jsonObject.getString("rname"));
					}
					break;
				case WS_REMOVE_FROM_WAITING_ROOM:
				case WS_KICKOF_TO_WAITING_ROOM:		
				case WS_WAITING_ROOM_ACCEPT:
				case WS_USER_INITIAL_JOINING:
					{
						ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
						if (nodeProxyRoomObject == null)
						{
							WSLog.writeErrLog(TAG, "[performConnectActionListener] === ROOM IS NOT FOUND === " );
							return;
						}
						
						JSONObject jsonObject = new JSONObject(strData);
						JSONArray jsonArray = new JSONArray();
						jsonArray.put(jsonObject.getString("rsessionid"));
						// An initial-joining request is sent to the server as a waiting-room
						// accept, while the other actions in this group keep their own constant.
						nodeProxyRoomObject.sendWaitingRoomAcceptKickoffRequest(jsonArray,(constants == ApplicationConstants.WS_USER_INITIAL_JOINING? ApplicationConstants.WS_WAITING_ROOM_ACCEPT:constants) );
						
					}
					break;	
				case WS_PIN_VIDEO:
				{
					ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
					if (nodeProxyRoomObject == null)
					{
						WSLog.writeErrLog(TAG, "[performConnectActionListener] === ROOM IS NOT FOUND === " );
						return;
					}
					// Pins the given user. Pinning the logged-in user sets the talking user to
					// "self", matching how rooms name the local user.
					nodeProxyRoomObject.setPinnedUser(strData);
					nodeProxyRoomObject.setTalkingUserOnMisMatch((strData.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()))? "self":strData);
					WSNotification.getInstance().sendNotification("notification_connectme_update","");
				}
				break;
				
				case WS_UNPIN_VIDEO:
				{
					ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
					if (nodeProxyRoomObject == null)
					{
						WSLog.writeErrLog(TAG, "[performConnectActionListener] === ROOM IS NOT FOUND === " );
						return;
					}
					nodeProxyRoomObject.setPinnedUser("");
					WSNotification.getInstance().sendNotification("notification_connectme_update","");
				}
				break;
				case WS_WAITING_ROOM_WINDOW:
					Intent serviceIntent = new Intent(mContext, ModeratorFeaturesActivity.class);
					serviceIntent.putExtra("type", 1);
					mContext.startActivity(serviceIntent);
				break;
				// Collects every waiting user's session id, switches the waiting room off with
				// status 0, then admits all of them in one request. The negative button instead
				// confirms removing them all.
				case WS_WAITING_ROOM_ENABLE_DISABLE:
				{
					ArrayList<JSONObject>  jArray = ConnectMeHandler.getInstance().getParticipantsList(1);
					JSONArray sendParticipantsArray = new JSONArray();
					for (JSONObject object  : jArray){
						sendParticipantsArray.put(object.getString("rsessionid"));
					}
				    
					ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
					if (nodeProxyRoomObject == null)
					{
						WSLog.writeErrLog(TAG, "[performConnectActionListener] === ROOM IS NOT FOUND === " );
						return;
					}
					nodeProxyRoomObject.sendWaitingRoomStatus(0);
					nodeProxyRoomObject.sendWaitingRoomAcceptKickoffRequest(sendParticipantsArray, ApplicationConstants.WS_WAITING_ROOM_ACCEPT);
					
				}
				break;
				// Same collection step as above, but after switching the waiting room off the
				// collected users are removed instead of admitted.
				case WS_REMOVE_ALL_USER_FROM_WAITING_ROOM:{
					
					ArrayList<JSONObject>  jArray = ConnectMeHandler.getInstance().getParticipantsList(1);
					JSONArray sendParticipantsArray = new JSONArray();
					for (JSONObject object  : jArray){
						sendParticipantsArray.put(object.getString("rsessionid"));
					}
					ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
					if (nodeProxyRoomObject == null)
					{
						WSLog.writeErrLog(TAG, "[performConnectActionListener] === ROOM IS NOT FOUND === " );
						return;
					}
					nodeProxyRoomObject.sendWaitingRoomStatus(0);
					nodeProxyRoomObject.sendWaitingRoomAcceptKickoffRequest(sendParticipantsArray, ApplicationConstants.WS_REMOVE_FROM_WAITING_ROOM);
					
				}
				break;
				case WS_REMOVE_ALL_FROM_WAITING_ROOM:{
					ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
					if (nodeProxyRoomObject != null)
					{
						// strData must be JSON array text here; if it is not, JSONArray parsing
						// throws and the catch logs it.
						nodeProxyRoomObject.sendWaitingRoomAcceptKickoffRequest(new JSONArray(strData), ApplicationConstants.WS_REMOVE_FROM_WAITING_ROOM);
					}
				}
				break;
			
				}
			}catch(Exception e){
				WSLog.writeErrLog(TAG, "[performConnectActionListener] positiveButton -- Exception "+ e);
			}
			}
			
			@Override
			public void clickOnNegativeButton() {
				switch (constants){
				// Declining an initial join asks again before removal, reusing the same strData
				// with the remove-from-waiting-room action.
				case WS_USER_INITIAL_JOINING:{
					DialogUtils.getDialogInstance().createAlertDialog(mContext,
							mContext.getResources().getString(R.string.romve_from_wr_title),
							mContext.getResources().getString(R.string.romve_from_wr_ack),
							"Ok","Cancel",
							R.layout.dialog_custom,
							false,
							ConnectMeHandler.getInstance().performConnectActionListener(mContext,strData,ApplicationConstants.WS_REMOVE_FROM_WAITING_ROOM));
				}
				break;
				case WS_WAITING_ROOM_ENABLE_DISABLE:
				{
					DialogUtils.getDialogInstance().createAlertDialog(mContext,
							"Connect",
							mContext.getResources().getString(R.string.txt_remove_all_users),
							"Ok","Cancel",
							R.layout.dialog_custom,
							false,
							ConnectMeHandler.getInstance().performConnectActionListener(mContext,"",ApplicationConstants.WS_REMOVE_ALL_USER_FROM_WAITING_ROOM));
					
				}
				break;
				}
				
			}
			
			@Override
			public void clickOnClose() {
				if(constants == ApplicationConstants.WS_WAITING_ROOM_ENABLE_DISABLE)
					WSNotification.getInstance().sendNotification("notification_connectme_update","");
				
				
			}
			
		};
	}catch(Exception e){
		WSLog.writeErrLog(TAG, "[performConnectActionListener] Exception "+ e  );	
	}
	return listener;
	}
	/**
	 * Sends a stop-recording request only when the recording type is "0" and a node-proxy room
	 * exists. The room's sid, smsgid, team name and direct flag go with the stored save type. A
	 * missing save type makes parseInt throw, and the catch logs it.
	 */
	public void stopRecording(){
		try{
			ConnectMeRoom connectMeRoomObj = NodeProxyHandler.getInstance().getRoomObject();
			
			if(!cmRecordingMap.containsKey("recordingType") || !cmRecordingMap.get("recordingType").equalsIgnoreCase("0") || connectMeRoomObj == null )
				return;
				
		
			JSONObject paramsJSON  = new JSONObject();
			paramsJSON.put("sid", connectMeRoomObj.getSid());
			paramsJSON.put("smsgid", connectMeRoomObj.getSMsgId());
			paramsJSON.put("tname", connectMeRoomObj.getTeamName());
			paramsJSON.put("direct", connectMeRoomObj.isDirectStream()?1:0);
			NodeProxyHandler.getInstance().sendCMStartStopRecording(paramsJSON, Integer.parseInt(cmRecordingMap.get("savetype")), connectMeRoomObj.getModerator());
		}
		catch(Exception ex){
			WSLog.writeErrLog(TAG, "[stopRecording] Exception : "+ ex);
    	}
	}
	
	/**
	 * Decides whether supervisory details are shown for a message. Types other than 251 and 252
	 * always show them. For those two types, sup_mode comes from the content values, or from the
	 * msg JSON when that value is 0. It is hidden for the logged-in user in mode 1, and for anyone
	 * else in modes 1 or 2. For example, mode 2 shows for the logged-in user but not for others.
	 * An unparsable msgtype returns false.
	 */
	public boolean isSupervisoryDetailsShow(ContentValues contentValues,String strLoggedInUser){
		try{
		int iMsgType =   Integer.parseInt(contentValues.getAsString("msgtype"));
		
		if(iMsgType == 251 || iMsgType == 252){
			int supervisoryMode = 0;
			if(contentValues.containsKey("sup_mode")){
				supervisoryMode = Integer.parseInt(contentValues.getAsString("sup_mode"));
			}
			String messgae = contentValues.getAsString("msg");
			JSONObject messgaeJSON = (messgae != null && !messgae.isEmpty()) ? new JSONObject(messgae) : new JSONObject();
			boolean bLoggedInUser = false;
			if(strLoggedInUser != null && !strLoggedInUser.isEmpty())
			bLoggedInUser = strLoggedInUser.equals(ContactsHandler.getInstance().getLoggedInUser());
			
			if(supervisoryMode == 0){
				if(messgaeJSON.has("sup_mode"))
					supervisoryMode = messgaeJSON.getInt("sup_mode");
			}
			
			if(bLoggedInUser && supervisoryMode == 1){
				/*   Don't Show based on conditions for supervisor		*/
			} 
			else if(!bLoggedInUser && (supervisoryMode == 1 || supervisoryMode == 2)){
				/*   Don't Show based on conditions for agent 		*/
			}else{
		    	return true;    
			}
		}else{
			return true;
		}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[isShowDetailsForSupervisory] Exception   "+ e);
		}
		
		return false;
		
	}
	  
	/**
	 * Chooses the sender name for an outgoing message. Type 60 uses meetingRoom when it is set.
	 * Types 220 and 222 to 225, and 250 to 299, use the node-proxy room's meeting moderator when
	 * it is set. Everything else, such as 221, uses the logged-in user.
	 */
	public String getFromUser(int iMsgType){

		if (iMsgType == 60)
		{
			if (meetingRoom != null && !meetingRoom.isEmpty())
			{
				return meetingRoom;
			}
		}
		else if (iMsgType == 220 || iMsgType == 225
				|| iMsgType == 224 
				|| iMsgType == 222 
				|| iMsgType == 223 
				|| (iMsgType >= 250 && iMsgType < 300)) 
		{
			ConnectMeRoom nodeProxyRoomObject = NodeProxyHandler.getInstance().getRoomObject();
			if (nodeProxyRoomObject != null && nodeProxyRoomObject.getMeetingRoomModerator() !=null && !nodeProxyRoomObject.getMeetingRoomModerator().isEmpty())
			{
					return nodeProxyRoomObject.getMeetingRoomModerator();
			}
		}
		return ContactsHandler.getInstance().getLoggedInUser();
	}
	

	/**
	 * Stores the node-proxy URL from the message before publishing the sid and status. Listeners
	 * of the no-moderator notification therefore already see the new URL.
	 */
	public void onConnectMeNoModeratorRunningStatus(XMLParser streamParser)
	{
		try
		{
			String strNodeProxyUrl = streamParser.getData("Message", "nodeproxyurl");
			NodeProxyConnecter.getInstance().setNodeProxyUrl(strNodeProxyUrl);
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("sid", streamParser.getData("Message", "sid"));
			jsonObj.put("status", streamParser.getData("Message", "status"));
			WSNotification.getInstance().sendNotification("ws_notification_connect_me_no_moderator_session_exists", jsonObj.toString());
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onConnectMeEvent] Exception ::  " + e);
		}
	
	}
	/**
	 * Checks only one permission. A media type with the video bit needs the video permission;
	 * otherwise one with the audio bit needs the audio permission. For example, 6 checks video
	 * only, and 8 or 16 alone return true without a check. A missing permission triggers the
	 * request and returns false at once, without waiting for the result.
	 */
	public boolean isPermissionGrantedForConnectCall(Context context,int mediaType){
		boolean bPermissionGranted = true;
		try{
			int iVideoAllowed = mediaType & 4;
			if(iVideoAllowed > 0){
				if(PermissionUtil.isPermissionGranted(context,PermissionManager.getPermissionInstance().getVideoCallPermission())){
					bPermissionGranted = true;
				}else{
				    PermissionManager.getPermissionInstance().checkPermissionAndASk(context,PermissionManager.getPermissionInstance().getVideoCallPermission() );
					return false;
				}
				  
			}else{
				int audioAllowed = mediaType & 2;
				if(audioAllowed > 0){
				  if(PermissionUtil.isPermissionGranted(context,PermissionManager.getPermissionInstance().getAudioCallPermission())){
					  bPermissionGranted = true;
				  } else{
					  PermissionManager.getPermissionInstance().checkPermissionAndASk(context,PermissionManager.getPermissionInstance().getAudioCallPermission() );
					  return false;
				  }
				}   
		   }
		}
		  catch(Exception e){
			    bPermissionGranted = false;
			WSLog.writeErrLog(TAG, "[isPermissionGrantedForConnectCall] Exception ::  "+ e);
		  }
		return bPermissionGranted;
	}

	/**
	 * Returns the guest's email from the stored auth message, or "" when the message or key is
	 * absent.
	 */
	public String getNonStreamsUserEmailId(){
		try
		{
			HashMap<String, String> nonWSUserHashMap = WSWebSocket.getInstance().getNonWSUserAuthenticationMessage();
			return (nonWSUserHashMap != null && nonWSUserHashMap.containsKey("email_id"))?nonWSUserHashMap.get("email_id"):"";
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG,"[getNonStreamsUserEmailId] Exception "+ e);
		}
		return "";
	}

	/**
	 * Binds ScreenShareService using the home activity, or else the softphone call activity. With
	 * neither available nothing happens. BIND_AUTO_CREATE starts the service if needed.
	 * mScreenShareService is filled in later by the connection callback, so it is still null right
	 * after this returns.
	 */
	public void bindScreenShareCallService()
	{
		try
		{
			
			Context activity = APPMediator.getInstance().getHomeActivityContext();
			if (activity == null){
				activity = APPMediator.getInstance().getSoftPhoneCallActivityContext();
			}
			
			if (activity != null)
            {
                final Intent intent = new Intent(activity, ScreenShareService.class);
                activity.bindService(intent, mScreenShareCallServiceConnection, Context.BIND_AUTO_CREATE);
            }
          
		} catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[bindScreenShareCallService] Exception : "+ e);
		}
	}

	/**
	 * Unbinds only once the service reference has been filled in. If neither context is available,
	 * the reference is kept and nothing is unbound.
	 */
	public void unBindScreenShareCallServiceIfRunning() {
        try {
            if (mScreenShareService != null) {

                Context activity = APPMediator.getInstance().getHomeActivityContext();
                if (activity == null) {
                    activity = APPMediator.getInstance().getSoftPhoneCallActivityContext();
                }
                if (activity != null)
                {
                    activity.unbindService(mScreenShareCallServiceConnection);
                    mScreenShareService = null;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unBindScreenShareCallServiceIfRunning] Exception : " + e);
        }
    }

	/**
	 * Keeps the bound service reference in step with the binding. Connect casts the binder to
	 * ScreenShareService.LocalBinder and stores its service; a binder of another type throws,
	 * which is logged. Disconnect clears the reference.
	 */
	private final ServiceConnection mScreenShareCallServiceConnection =new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			mScreenShareService = null;
			WSLog.writeInfoLog(TAG, "[mScreenShareCallServiceConnection] === ScreenShare call service disconnected == ");
		}
		@Override
		public void onServiceConnected(ComponentName name, final IBinder service)
		{

			try
			{
				ScreenShareService.LocalBinder binder = (ScreenShareService.LocalBinder) service;
	            mScreenShareService = binder.getService();
	            WSLog.writeInfoLog(TAG, "[mScreenShareCallServiceConnection] === ScreenShare call service Connected == ");
	          
			}
			catch (final Exception e)
			{
				WSLog.writeErrLog(TAG, "[mScreenShareCallServiceConnection] onServiceConnected - Exception : " + e);
			}
		}
	};

	/**
	 * Forgets every tracked session announcement without touching live rooms. Afterwards
	 * isConnectMeCallActive returns false, and the next start event for any id notifies again.
	 */
	public void clearStuckConnectCals(){
		try{
			if(activeConnectList != null && !activeConnectList.isEmpty()){
				WSLog.writeInfoLog(TAG, "[clearStuckConnectCals] :: CLEAR THE AVAILABLE CONNECT CALLS :: ");
	       		activeConnectList.clear();
			}
			
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[clearStuckConnectCals] Exception : "+e);
		}
	}

}
