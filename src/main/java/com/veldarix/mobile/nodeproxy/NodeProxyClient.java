/*
 * Abstract base for a signalling client that joins a room on a node proxy server through JSON
 * requests and runs one WebRTC peer connection for its role. Each outgoing request is a JSON
 * object with type "request", a method, data and a unique cid; sendMessage stores it in
 * pendingList under that cid and then hands it to NodeProxyConnecter, and onAck reads some stored
 * requests back before removing them. Server messages enter through onMessage, which dispatches by
 * method to the join, offer, answer, media and ack handlers or to abstract hooks that subclasses
 * implement. After a join response, publisher and audio roles create an offer, while other roles
 * answer the offer carried in that response. The inner listener turns local SDP and ICE events
 * into offer, answer and candidate requests, and stop releases the connection, capture and streams
 * before clearObjects resets the session fields.
 */
package com.veldarix.mobile.nodeproxy;

import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSPeerConnection;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.VideoTrack;

/**
 * Subclasses supply the local media through getWSStream and pick the signalling path through
 * isPublisher; the role string given to setRole decides most of the branches below, so it must be
 * set before join or any role check runs.
 */
public abstract class NodeProxyClient {

	private static String TAG = "com.veldarix.mobile.nodeproxy.NodeProxyClient";
	
	//Connections
	String 		strUid;
	String 		strSid;
	String		strName;
	String		strSessionId;
	String		strRoomId = "";
	String		strRole;
	String 		strTitle = "";
	String 		strRemoteSessionId = "";
	String		strSMsgId = "";
	String 		strTeamName = "";
	/**
	 * Set to 1 by setDirect(true) and to 2 by setDirect(false), and reset to 0 by clearObjects;
	 * join sends it as a number, while the moderator requests send it as a string.
	 */
	int	   		iDirect = 0;
	/**
	 * Sent as "mediatype" in the join request and in a leavemedia request from stop.
	 */
	int 		iMediaType = 0;
	/**
	 * join recomputes this from the room's supervisory mode; a value of 1 makes onJoinResponse
	 * skip the offer for moderator and publisher roles and makes stopPeerConnection release local
	 * capture.
	 */
	private int	viewOnly = 0;
	
	//Streams
	boolean             bModeratorStatus = false;
	/**
	 * Set once the server accepts the join, or in onMedia once both audio and video are received;
	 * cleared by stop, clearObjects and a failed join response.
	 */
	public boolean      bIsJoined = false;
	boolean             muteStatus = false;
	boolean             backCameraStatus = false;
	/**
	 * False until the first join request is sent and true afterwards, so later join calls send
	 * "reJoin"; clearObjects leaves it unchanged.
	 */
	boolean             joinRequestStatus = false;
	/**
	 * Remote tracks stored by the peer connection listener; reJoinUser and stopPeerConnection set
	 * them back to null.
	 */
	AudioTrack          audioTrack= null;
	VideoTrack          videoTrack = null;
	/**
	 * At most one connection is held: createOffer keeps an existing one, while onOffer stops and
	 * replaces it.
	 */
	WSPeerConnection    peerConnection = null;
	
	String				moderatorSid = "";
	String				nodeProxyUrls = "";
	String				cmModeratorSiteName = "";

	/**
	 * Maps each request cid to the raw JSON text that was sent; sendMessage adds entries, and
	 * onAck removes the acknowledged cid after it has read the original request where needed.
	 */
	private HashMap<String,String> pendingList = new HashMap<String,String>();
	
	/**
	 * Bit flags for onMedia: AUDIO is 2, VIDEO is 4, and AUDIOVIDEO is 6, which is both bits set.
	 */
	private int AUDIO 		= 2;
	private int VIDEO 		= 4;
	private int AUDIOVIDEO 	= (AUDIO+VIDEO);
	/**
	 * Collects the AUDIO and VIDEO bits as the server reports them received; nothing in this class
	 * clears it, so once it reaches 6 it stays there.
	 */
	private int iAudioVideoStatus = 0;
	
	/**
	 * Supplies the local audio, audio-video and screen-share streams, the video capturer and
	 * source, and the peer connection factory that the offer and teardown code use.
	 */
	public abstract WSStream getWSStream();
	/**
	 * True sends this client down the offer path after join and enables renderer removal and
	 * capture stop in stop; false makes it answer the server's offer.
	 */
	public abstract boolean isPublisher();
		
	/**
	 * MethodName	: addPublisher
	 * Description	: Called on addpublisher message.
	 * @param data  : Addpublisher room information.
	 */
	public abstract void addPublisher(JSONObject data);
	
	/**
	 * MethodName	: removePublisher
	 * Description	: Called on delpublisher message.
	 * @param data  : removepublisher room information.
	 */
	public abstract void removePublisher(JSONObject data);
	
	/**
	 * MethodName	: removeAllViewers
	 * Description	: Removes all viewers.
	 */
	public abstract void removeAllViewers(); 
	
	/**
	 * MethodName	: addViewer
	 * Description	: Called on addviewer message.
	 * @param data  : addviewer room information.
	 */
	public abstract void addViewer(JSONObject data);
	
	/**
	 * MethodName	: removeViewer
	 * Description	: Called on delviewer message.
	 * @param data  : removeviewer room information.
	 */
	public abstract void removeViewer(JSONObject data);
	
	/**
	 * MethodName	: onGotSessionId
	 * Description	: Called when we get Session Id.
	 */
	public abstract void onGotSessionId();
	
	/**
	 * MethodName	: onGotRoomId
	 * Description	: Called when we join a room and get room id. 
	 */
	public abstract void onGotRoomId();
	
	/**
	 * MethodName	: onReJoin
	 * Description	: Called while rejoin the room.
	 */
	public abstract void onReJoin();
	
	/**
	 * MethodName	: onNoMedia
	 * Description	: Called when we get audio,video,screenshare(videoupdate) receiving is false.
	 * @param data	: onNoMedia method data. So that based on this data we get audio,video,screenshare value
	 * @param type  : For which we get receiving false(audio,video,screenshare)
	 */
	public abstract void onNoMedia(JSONObject data,String type);
	
	/**
	 * MethodName	: onOtherMessage
	 * Description	: Called for messages that are not handled here
	 * @param jsonData	: Different Web Server messages
	 */
	public abstract void onOtherMessage(JSONObject jsonData); 
	
    /**
     * MethodName   : onStop
     * Description  : Called when client stop the nodeproxy
     */
	public abstract void onStop();
	
    /**
     * MethodName       :      sendNotification
     * Description      :      Notifies listeners about a client state change
     */
	public abstract void sendNotification();
	
	/**
	 * onMessage calls this with true for video_resume_update and with false for
	 * video_pause_update.
	 */
	protected abstract void onReceiveVideoResumeOrPauseEvent(JSONObject msgFromServer, boolean isResume); 
	
	/**
	 * Drops the peer connection reference without stopping it, so callers stop the connection
	 * first, as stop does. strSid, strRole, strTitle, the remote session id, the view-only value
	 * and pending messages are all kept.
	 */
	public void clearObjects()
	{
	  try
	  {
	   	bIsJoined = false;
	   	peerConnection = null;
		strRoomId = "";
		strSessionId = "";
		strUid = "";
		muteStatus = false;
		backCameraStatus = false;
		strName = "";
		strTeamName = "";
		iDirect = 0;
	  } 
	  catch(Exception e)
	  {
	   	WSLog.writeErrLog(TAG,"[clearObjects] Exception "+e);  
	  }
	}
	
	public boolean isMute()
	{
		return muteStatus;
	}
	
	public boolean isBackCameraEnabled()
	{
		return backCameraStatus;
	}
	
	public void setBackCameraStatus(boolean backCameraStatus)
	{
		this.backCameraStatus = backCameraStatus;
	}
	
	public WSPeerConnection getPeerConnection()
	{
	  return peerConnection;	
	}
	
	public void setModeratorStatus(boolean bModeratorStatus){
		this.bModeratorStatus = bModeratorStatus;
	}
	
	
	public void setRoomId(String strRoomId){
		this.strRoomId = strRoomId;
	}
	public boolean isJoined(){
		return bIsJoined;
	}
	public AudioTrack getAudioTrack(){
		return audioTrack;
	}
	public VideoTrack getVideoTrack(){
		return videoTrack;
	}
	/**
	 * Reports the live-stream type for every client unless a subclass overrides it.
	 */
	public int getType(){
		return NodeProxyConstants.LIVE_STREAM;
	}
	public String getUid(){
		return strUid;
	}
	public String getSid(){
		return strSid;
	}
	public String getName(){
		return strName;
	}
	public String getTitle(){
		return strTitle;
	}
	public void setTitle(String strTitle){
		this.strTitle = strTitle;
	}
	public String getTeamName(){
		return strTeamName;
	}
	public void setTeamName(String strTeamName){
		this.strTeamName = strTeamName;
	}
	public String getSessionId()
	{
		return strSessionId;
	}
	
	public String getModeratorSid()
	{
		return moderatorSid;
	}
	
	public void setModeratorSid(String moderatorSid)
	{
		this.moderatorSid = moderatorSid;
	}
	
	public String getNodeProxyUrls()
	{
		return nodeProxyUrls;
	}
	
	public void setNodeProxyUrls(String nodeProxyUrls)
	{
		this.nodeProxyUrls = nodeProxyUrls;
	}
	
	public String getCmModeratorSiteName()
	{
		return cmModeratorSiteName;
	}
	
	public void setCmModeratorSiteName(String cmModeratorSiteName)
	{
		this.cmModeratorSiteName = cmModeratorSiteName;
	}
	
	public int getViewOnly() {
		return viewOnly;
	}

	public void setViewOnly(int viewOnly) {
		this.viewOnly = viewOnly;
	}

	/**
	 * Case-insensitive match on the two audio-only role names; equalsIgnoreCase is called on
	 * strRole, so the role must already be set.
	 */
	public boolean isAudioOnLyRole() {
		return strRole.equalsIgnoreCase("connectme_moderator_audio")
				||strRole.equalsIgnoreCase("connectme_publisher_audio");
	}
	
	/**
	 * Roles that carry only instant messaging; onJoinResponse returns for them before any media is
	 * set up.
	 */
	public boolean isIMOnLyRole()
    {
	  return strRole.equalsIgnoreCase("connectme_moderator_im")
			   ||strRole.equalsIgnoreCase("connectme_publisher_im");
    }
	
	/**
	 * The two start-session roles; their join response goes to onConnectStartSession instead of
	 * the media path.
	 */
	public boolean isCMStartRole()
    {
	  return strRole.equalsIgnoreCase("connectme_start_moderator")
			   ||strRole.equalsIgnoreCase("connectme_start_viewer");
    }
		
	/**
	 * MethodName :    isVideoOnly
	 * Description :   Check it is for only video 
	 * @return True or False.
	 */
	public boolean isVideoOnly() {
		if(strRole.equalsIgnoreCase("connectme_moderator"))
		{
			return true;
		}
		else if(strRole.equalsIgnoreCase("connectme_publisher"))
		{
			return true;
		}
		else if(strRole.equalsIgnoreCase("screenshare"))
		{
			return true;
		}
		else if(strRole.equalsIgnoreCase("remote_screenshare"))
		{
			return true;
		}
		return false;
	}
	
	/**
	 * The moderator side maps to 1 and the other side maps to 2; 0 remains only until this is
	 * called or after clearObjects.
	 */
	public void setDirect(boolean isModeratorSide)
	{
     if(isModeratorSide)
     {
    	 iDirect = 1;
     }
     else
     {
    	 iDirect = 2;
     }
	}
	public int getDirect()
	{
		return iDirect;
	}
		
	public void setUid(String strUid){
		this.strUid = strUid;
	}
	public void setSid(String strSid){
		this.strSid = strSid;
	}
	public void setName(String strName){
		this.strName = strName;
	}
	public void setSessionId(String strSessionId){
		this.strSessionId = strSessionId;
	}
	public boolean isModerator(){
		return bModeratorStatus;
	}
	public void setRole(String strRole){
		this.strRole = strRole;
	}
	
	public String getRole(){
		return strRole;
	}
		
	public void setMediaType(int iMediaType)
	{
        this.iMediaType = iMediaType;
	}
	
	public int getMediaType()
	{
		return iMediaType;
	}

	public void setSMsgId(String strSMsgId)
	{
		this.strSMsgId = strSMsgId;
	}
	public String getSMsgId()
	{
		return this.strSMsgId;
	}
    
	public void setRemoteSessionId(String strRemoteSessionId)
	{
		this.strRemoteSessionId = strRemoteSessionId;
	}
	
	public String getRemoteSessionId()
	{
		return this.strRemoteSessionId;
	}
	
	
	/**
	 * Resends every stored request that has not yet been acknowledged, without removing any of
	 * them, so entries stay until onAck removes them. The order follows HashMap iteration, not the
	 * order in which they were first sent, and entries with a null value are skipped.
	 */
	public void sendPendingMessages()
	{
		try
		{
			   Set<?> set = pendingList.keySet();
			   Iterator<?> iterator = set.iterator();
			   while(iterator.hasNext())
			   {
				   String cid = iterator.next().toString();
				   String message = pendingList.get(cid);
				   if (message == null) {
						continue;
					}
				   NodeProxyConnecter.getInstance().sendMessage(message); 
			   }
		} 
		catch(Exception e)
		{
		  WSLog.writeErrLog(TAG,"[sendPendingMessages] Exception "+e);	
		}
	}
	
	public void clearPendingMessages()
	{
		try
		{
			   pendingList.clear(); 
		} 
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG,"[clearPendingMessages] Exception "+e);
		}
		
	}
	
	
	/**
	 * Builds a join request, or a reJoin request after the first one, from the session fields and
	 * the shared room object, then sends it through sendMessage so that it is recorded under its
	 * cid.
	 */
	public void join()
	{
		try 
		{ 
			WSLog.writeInfoLog(TAG,"Join User RemoteSessionId :: "+getRemoteSessionId()+", role :: "+getRole());
			// Apart from a LiveStream, a client cannot join without the room object held by
			// NodeProxyHandler.
			ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
			// A live stream has no room object and joins the room it holds itself.
			if(roomObject == null && !(this instanceof LiveStream))
			{
				WSLog.writeInfoLog(TAG,"[Join] Room object not found... Role = "+getRole());
				return;
			}

			// A supervisory mode above 0 first resets viewOnly to 0, and mode 1 then sets it to 1;
			// for example, mode 2 yields 0. With mode 0 or no room, the value set earlier through
			// setViewOnly is kept.
			if(roomObject != null && roomObject.getSupervisoryMode() > 0)
			{
				setViewOnly(0);
				if(roomObject.getSupervisoryMode() == 1)
				{
					setViewOnly(1);
				}
			}

			String strCid = WSUtil.getUniqueid();
            JSONObject data = new JSONObject();
            data.put("sessionid", strSessionId);
            data.put("macid", APPMediator.getInstance().getDeviceId());
            data.put("role", getRole());
            {
            	data.put("sid", strSid);
            	data.put("smsgid",getSMsgId());
                data.put("title", strTitle);
                data.put("direct", iDirect);
                data.put("tname", strTeamName);
                data.put("mediatype", iMediaType);
            }
            data.put("name", strName);
            data.put("sitename",getCmModeratorSiteName());
            data.put("usegateway", true);
            
            // Non-streams users joining a start session send their email id
            if(	(getRole().equalsIgnoreCase("connectme_start_viewer"))
    		|| (getRole().equalsIgnoreCase("connectme_start_moderator")))
            {
            	if(strName !=null && strName.contains("NONWSUSER_"))
            	{
            		String nonwsUserEmailId = ConnectMeHandler.getInstance().getNonStreamsUserEmailId(); 
            		if(nonwsUserEmailId !=null && !nonwsUserEmailId.isEmpty())
            		{
            			data.put("emailid", ConnectMeHandler.getInstance().getNonStreamsUserEmailId());
            		}
            	}
            }

            // Moderators never send view_only, and neither does anyone whose view-only value is 0.
            if(getViewOnly() != 0 && !isModerator())
            data.put("view_only", getViewOnly());
            
            // Room selection: without a room object the stored strRoomId is sent; with one, the
            // room's id is sent unless the role is a screen-share role. A viewer then overrides
            // this with the screen-share room when there is one, so a viewer in room R1 with
            // screen-share room S1 sends S1.
            if(roomObject == null)
            	data.put("room", strRoomId);
            else if(roomObject.getRoomId() != null && !roomObject.getRoomId().isEmpty() 
					   && !getRole().equalsIgnoreCase("screenshare")
					   && !getRole().equalsIgnoreCase("remote_screenshare"))
            {
            	data.put("room", roomObject.getRoomId());
            }
            if(getRole().equalsIgnoreCase("viewer") && roomObject != null && roomObject.getScreenShareRoomId() != null && !roomObject.getScreenShareRoomId().isEmpty())
            {
            	data.put("room", roomObject.getScreenShareRoomId());
            }
            // The remote session id starts as an empty string and must not be null here; it is
            // sent only when non-empty.
            if(!getRemoteSessionId().isEmpty())
            {
              data.put("remotesessionid", getRemoteSessionId());
            }
            if(roomObject != null && roomObject.getSupervisoryMode() > 0)
            {
            	// Supervisory sessions also send the mode number and the room's supervisor name.
            	data.put("sup_mode", roomObject.getSupervisoryMode());
            	data.put("rname", roomObject.getrSupName());
            }
            
            JSONObject request = new JSONObject();
            request.put("type", "request");
            if(joinRequestStatus)
            	request.put("method", "reJoin");
            else
            	request.put("method", "join");
            request.put("data", data);
            request.put("client_ip", APPMediator.getInstance().getPublicIp());
            request.put("cid", strCid);
            // The flag is set only after sending; if building the request throws first, the next
            // call still sends "join".
            sendMessage(strCid, request.toString());
            joinRequestStatus = true;
		}
        catch (Exception e)
        {
        	WSLog.writeErrLog(TAG,"[onJoined] Exception "+e);
        }
	}
	
	
	
	/**
	 * MethodName		: onModeratorMuteAll
	 * Description		: Moderator send request to mute all of the clients.
	 * @param active	: active mute option either true or false.
	 */
	
	public void onModeratorMuteAll(boolean active)
	{
		// Unlike the video, IM and recording switches below, this sends "active" as a JSON boolean
		// rather than as 1 or 0.
		try {
		
		    String strCid = WSUtil.getUniqueid();
			JSONObject data = new JSONObject();
	        data.put("sessionid", getSessionId());
	        data.put("active",active);
	        
	        JSONObject request = new JSONObject();
	        request.put("type", "request");
	        request.put("method", "moderatormute");
	        request.put("data", data);
	        request.put("cid", strCid);
	        sendMessage(strCid, request.toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[onModeratorMuteAll] Exception "+e);
		}
	}
	
	/**
	 * Carries the sender, conversation ids and team name along with the active flag as 1 or 0; the
	 * server echoes moderatorvideomuteupdate, which onMessage forwards to the room.
	 */
	public void onModeratorMuteAllVideo(boolean active)
	{
		try
		{
		  String strCid = WSUtil.getUniqueid();
		  JSONObject data = new JSONObject();
		  data.put("from", ContactsHandler.getInstance().getLoggedInUser());
		  data.put("sessionid", getSessionId());
		  data.put("sid", strSid);
		  data.put("smsgid", strSMsgId);
		  data.put("tname", strTeamName);
		  data.put("direct", ""+iDirect);
		  data.put("active",(active? 1 : 0));
		  
		  JSONObject request = new JSONObject();
		  request.put("type", "request");
		  request.put("method", "moderatorvideomute");
		  request.put("data", data);
		  request.put("cid",strCid);
		  sendMessage(strCid, request.toString());
		}
		catch(Exception e)
		{
		   WSLog.writeErrLog(TAG,"[onModeratorMuteAllVideo] Exception "+e);
		}
	}
	
	/**
	 * Requests mute or unmute of a remote participant.
	 * @param strRemoteSessionId
	 * @param active
	 */
	public void onRemoteMute(String strRemoteSessionId,boolean active)
	{
		try
		{
		  WSLog.writeInfoLog(TAG, "onRemoteMute "+strRemoteSessionId);	
		  String strCid = WSUtil.getUniqueid();
		  JSONObject data = new JSONObject();
		  data.put("sessionid", getSessionId());
		  data.put("active",active);
		  data.put("rsessionid",strRemoteSessionId);
		  
		  JSONObject request = new JSONObject();
		  request.put("type", "request");
		  request.put("method", "remotemute");
		  request.put("data", data);
		  request.put("cid",strCid);
		  sendMessage(strCid, request.toString());
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG,"[onRemoteMute] Exception "+e); 
		}
	}
	
	
	/**
	 * Uses the same remotemute method as onRemoteMute, with this client's own session id as
	 * rsessionid and is_self sent as the string "1".
	 */
	public void onSelfMute(boolean active)
	{
		  try
		  {
			  String strCid = WSUtil.getUniqueid();
			  JSONObject data = new JSONObject();
			  data.put("sessionid", getSessionId());
			  data.put("active",active);
			  data.put("rsessionid",getSessionId());
			  data.put("is_self","1");
		  
			  JSONObject request = new JSONObject();
			  request.put("type", "request");
			  request.put("method", "remotemute");
			  request.put("data", data);
			  request.put("cid",strCid);
			  sendMessage(strCid, request.toString());
		  }
		  catch(Exception e)
		  {
			WSLog.writeErrLog(TAG,"[onSelfMute] Exception "+e); 
		  }
	}
	
	/**
	 * Here is_self and active are both sent as 1 or 0, and the direct value is sent as a string.
	 */
	public void sendRemoteUserVideoMuteStatus(String strRemoteSessionId,boolean active,boolean isSelf)
	{
		try
		{
		  String strCid = WSUtil.getUniqueid();
		  JSONObject data = new JSONObject();
		  data.put("from", ContactsHandler.getInstance().getLoggedInUser());
		  data.put("sessionid", getSessionId());
		  data.put("rsessionid",strRemoteSessionId);
		  data.put("sid", strSid);
		  data.put("smsgid", strSMsgId);
		  data.put("tname", strTeamName);
		  data.put("direct", ""+iDirect);
		  data.put("active",(active ? 1 : 0));
		  data.put("is_self",(isSelf ? 1 : 0));
		  
		  JSONObject request = new JSONObject();
		  request.put("type", "request");
		  request.put("method", "remotevideomute");
		  request.put("data", data);
		  request.put("cid",strCid);
		  sendMessage(strCid, request.toString());
		}
		catch(Exception e)
		{
           WSLog.writeErrLog(TAG,"[sendRemoteUserVideoMuteStatus] Exception "+e); 
		}
	}
	
	
	/**
	 * Asks the server to hang up the remote participant given by its session id.
	 */
	public void onRemoteHangUp(String strRemoteSessionId)
	{
		try
		{
		  WSLog.writeInfoLog(TAG, "onRemoteMute "+strRemoteSessionId);	
		  String strCid = WSUtil.getUniqueid();
		  JSONObject data = new JSONObject();
		  data.put("sessionid", getSessionId());
		  data.put("rsessionid",strRemoteSessionId);
		  
		  JSONObject request = new JSONObject();
		  request.put("type", "request");
		  request.put("method", "remotehangup");
		  request.put("data", data);
		  request.put("cid",strCid);
		  sendMessage(strCid, request.toString());
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG,"[onRemoteMute] Exception "+e); 
		}
	}
	
	/**
	 * MethodName		: sendMediaTypeUpdate
	 * Description		: Send media type update to the server.
	 * @param mediaType
	 */
	public void sendMediaTypeUpdate(int mediaType,boolean enableRemoteDesk)
	{
	   try
	   {
		 WSLog.writeInfoLog(TAG, "Updating Media Type"+mediaType);
		 String strCid = WSUtil.getUniqueid();
		 JSONObject data = new JSONObject();
		 data.put("mediatype", mediaType);
		 data.put("cm_enable_remote_screenshare", enableRemoteDesk);
		  
		 JSONObject request = new JSONObject();
		 request.put("type", "request");
		 request.put("method", "updatemediatype");
		 request.put("data", data);
		 request.put("cid",strCid);
	     sendMessage(strCid, request.toString());
	   } 
	   catch(Exception e)
	   {
		   WSLog.writeErrLog(TAG,"[sendMediaTypeUpdate] Exception "+e); 
	   }
	}
	
	
	/**
	 * Rebuilds the media path: it stops the current peer connection, clears the remote tracks,
	 * calls the onReJoin hook and sends a new join. The stop must come first because createOffer
	 * returns early while a connection still exists.
	 */
	public void reJoinUser()
	{
		try {
			ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
			// A viewer does not rejoin while the user whose video it points to has paused the video
			if(getRole().equalsIgnoreCase("connectme_viewer") && roomObject != null)
			{
				// A connectme_viewer skips the rejoin while any room user whose video points at
				// this session has paused it; the new connection is then left until the video
				// resumes.
				for (String name : roomObject.getUserList().keySet()) 
				{
					ConnectMeUser connectMeUser = roomObject.getUserList().get(name);
					if (connectMeUser != null && connectMeUser.isVideoPaused()
							&& connectMeUser.getConnectMeVideo() != null
							&& connectMeUser.getConnectMeVideo().getRemoteSessionId().equalsIgnoreCase(getSessionId()))
					{
						WSLog.writeInfoLog(TAG, "[reJoinUser]  USER IS IN PAUSED STATE, SO NO NEED TO SEND JOIN CONNECTION. USER : "+connectMeUser.getUser());
						return;
					}
				}
			}
		    stopPeerConnection();
		    audioTrack = null;
		    videoTrack = null;
		    onReJoin();
		    join();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[reJoinUser] Exception "+e); 
		}
	}
	
	/**
	 * Stops and releases the peer connection. For a non-moderator in a room with viewOnly 1, it
	 * also releases the local capture and streams that match the role.
	 */
	public void stopPeerConnection()
	{
	   try
	   {
		if(peerConnection != null)
		{
			peerConnection.stop();
			peerConnection = null;
		}
		
		ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();

		if(roomObject != null && !roomObject.isModerator() && (getViewOnly() == 1)){
				
			if(getRole().equalsIgnoreCase("connectme_moderator_audio") || getRole().equalsIgnoreCase("connectme_publisher_audio"))
			{
				if(getWSStream().getAudioStream()!=null  && audioTrack!=null){
					getWSStream().getAudioStream().removeTrack(audioTrack);
				}
				getWSStream().removeAudioStream();
				audioTrack = null;

			}else if(getRole().equalsIgnoreCase("connectme_moderator") || getRole().equalsIgnoreCase("connectme_publisher"))
			{
				// check only audio publishing,  then don't stop audio capture. since it effects audio stream
				if(	roomObject.getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_PUBLISHER)
						||
						roomObject.getViewOnlyTypes().contains(ApplicationConstants.WS_AUDIO_PUBLISHER_VIDEO_VIEWER)
						)
				{
					// don't stop audio capture here
				} else
				{
					// audio
					if(getWSStream().getAudioStream()!=null  && audioTrack!=null){
						getWSStream().getAudioStream().removeTrack(audioTrack);
					}
					getWSStream().removeAudioStream();
					audioTrack = null;
				}

				// video
				if(getWSStream().getVideoCapturer()!=null){
					getWSStream().getVideoCapturer().stopCapture();
					getWSStream().getVideoCapturer().dispose();
				}
				if(getWSStream().getAudioVideoStream()!=null && videoTrack!=null){
					getWSStream().getAudioVideoStream().removeTrack(videoTrack);
					videoTrack = null;
				}
				getWSStream().removeAudioVideoStream();
			}
		}
	   }
	   catch(Exception e)
	   {
		   WSLog.writeErrLog(TAG,"[stopPeerConnection] Exception "+e); 
	   }
	}
	
	/**
	 * Every message must have a "method" string; if it is missing or a handler throws, the error
	 * is logged here and the message is dropped.
	 */
	public void onMessage(JSONObject message) {
		
		try
		{
		  String method = message.getString("method");
		  WSLog.writeInfoLog(TAG, "onMessage :::::: "+method);

		  switch (method) {
		    case "join":
			   onJoinResponse(message);
			   break;
		    case "offer":
			   onOffer(message);
			   break;
		    case "reJoin":
		 	   reJoinUser();
			   break;
		    case "answer":
			   onAnswer(message);
			   break;
		    // Candidate messages from the server are accepted without any action.
		    case "candidate":
			   break;
		    case "addpublisher":
			   addPublisher(message);
			   break;
		    case "delpublisher":
			   removePublisher(message);
			   break;
		    case "addviewer":
			   addViewer(message);
			   break;
		    case "delviewer":
			   removeViewer(message);
			   break;
		    case "leave":
		    	// A leaving moderator is resolved to the room's moderator
			   JSONObject leaveData = new JSONObject(message.getString("data"));
			   String rSessionId = null;
			   if(leaveData.has("rname"))
			    rSessionId = leaveData.getString("rname");
			   boolean isModerator = false;
			   if(leaveData.has("is_moderator"))
				   isModerator = leaveData.getBoolean("is_moderator");
			   
			   if(isModerator){
				   ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
				   rSessionId = connectMeRoom.getModerator();
			   }
			   ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
			   if (connectMeRoom != null && rSessionId != null && !rSessionId.isEmpty()) {
				   connectMeRoom.onLeave(rSessionId, false);
			   }
			   break;
		    case "media":
			  onMedia(message);
			  break;
		    case "ack":
			  onAck(message);
			  break;
		    case "videoupdate":
			  onVideoUpdate(message);
			  break;
		    case "moderatormuteupdate":
		    case "moderatorvideomuteupdate":
		    case "removevideoupdate":
		    case "imdisableupdate":
		    case "recordingdisableupdate":
		    case "remotemuteupdate":
		    case "remotevideomuteupdate":
		    case "hidevideoupdate":
		    	// All of these capability updates are passed unchanged to the room, and they are
		    	// ignored when there is no room object.
		    	ConnectMeRoom moderatorMuteRoom = NodeProxyHandler.getInstance().getRoomObject();
		    	if(moderatorMuteRoom != null)
		    	{
		    		moderatorMuteRoom.onParticipantCapabilityUpdate(message);
		    	}	
		    	break;
		    case "video_resume_update":
		    	onReceiveVideoResumeOrPauseEvent(message, true);
		    	break;
		    case "video_pause_update":
		    	onReceiveVideoResumeOrPauseEvent(message, false);
		    	break;
		    default:
		    	// Methods not listed above go to the subclass hook.
		    	onOtherMessage(message);
			    break;
		  }
		}
		catch(Exception e)
		{
		  WSLog.writeErrLog(TAG,"[onMessage] Exception "+e);	
		}
	}
	
	
	
	/**
	 * MethodName	: stop
	 * Description	: Call when client send leave request.
	 * @param 		: leave or leavemedia request(Audio,video or screenshare).
	 */
	
	public void stop(String strMethod) {
		
		try
		{

			onStop();

			// Only a client that received a remote audio track clears the track registered with
			// the media handler.
			if(this.audioTrack != null)
			{
				WSMediaStreamHandler.getInstance().setNodeProxyRemoteAudioTrack(null);
			}

	     // Without a session id, no leave request is sent; the client is only removed from the
	     // handler, and its fields are not cleared.
	     if(strSessionId == null || strSessionId.isEmpty())
	     {
	    	 NodeProxyHandler.getInstance().leave(this);
	    	 return;
	     }

		 String cid = WSUtil.getUniqueid(); 
		 bIsJoined = false;
	     
		 JSONObject data = new JSONObject();
		 data.put("sessionid", strSessionId);
		 data.put("room",strRoomId);

		 if (strMethod.equalsIgnoreCase("leavemedia"))
			 data.put("mediatype", getMediaType());
				 
		 ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
		 // A moderator of a no-moderator session tells the server whether leaving should end the
		 // session.
		 if(roomObject != null && roomObject.isNoModeratorSession() && roomObject.isModerator())
		 {
			 data.put("terminate", roomObject.isModeratorOnlyExit());
		 }
		 
		 JSONObject request = new JSONObject();
		 request.put("type", "request");
		 request.put("method", strMethod);
		 request.put("data", data);
		 request.put("cid", cid);

		 //send leave or leavemedia req
		 sendMessage(cid, request.toString());

		 NodeProxyHandler.getInstance().leave(this);
		     
		 if(peerConnection != null)
		 { 
			 
			 // Renderer removal applies only to publishers with video; audio-only publishers have
			 // nothing rendered.
			 if (isPublisher() && !isAudioOnLyRole()){
			 peerConnection.removeFromRendering();
			 }
		   
		   peerConnection.stop();
		   peerConnection = null;
		    
		 }
		    
		 if(isPublisher())
		 {
		   // Capture is stopped only for publishers in camera or screen-share roles.
		   if(getRole().equalsIgnoreCase("connectme_moderator")
		    		|| getRole().equalsIgnoreCase("connectme_publisher")
		    		  || getRole().equalsIgnoreCase("screenshare")
		    		    || getRole().equalsIgnoreCase("remote_screenshare"))
		   {  
		      stopVideoCapture();
		   }
		 }
		   
	     resetStreams();
		 
		 sendNotification();
		    
		 clearObjects();
		 
	   } 
	   catch(Exception e)
	   {
		   WSLog.writeErrLog(TAG,"[stop] Exception "+e);
	   }
	}
	
	/**
	 * Screen-share roles stop the screen capture; other roles stop and dispose the camera capturer
	 * and then dispose the video source.
	 */
	private void stopVideoCapture()
	{
	  try
	  {
	    if(getRole().equalsIgnoreCase("screenshare") || getRole().equalsIgnoreCase("remote_screenshare"))
	    {
		   getWSStream().stopScreenShareCapture();	
	    } 
	    else
	    {
		 if(getWSStream().getVideoCapturer()!=null)
		 {
		    getWSStream().getVideoCapturer().stopCapture();
		    getWSStream().getVideoCapturer().dispose();
		  }
		 if(getWSStream().getVideoSource() != null)
		 {
		   getWSStream().getVideoSource().dispose();
         }
	   }
	  }
	  catch(Exception e)
	  {
	    WSLog.writeErrLog(TAG,"[stopVideoCapture] Exception "+e); 
	  }
	}
	
	/**
	 * Audio roles drop only the audio stream, camera roles drop both streams, and any other role
	 * keeps its streams.
	 */
	private void resetStreams()
	{
	   try
	   {
		   if((getRole().equalsIgnoreCase("connectme_moderator_audio")) || 
				   getRole().equalsIgnoreCase("connectme_publisher_audio"))
		   {   
		    getWSStream().removeAudioStream();
		   }
		   else if(getRole().equalsIgnoreCase("connectme_moderator") 
				|| getRole().equalsIgnoreCase("connectme_publisher"))
		   {
			getWSStream().removeAudioStream();
			getWSStream().removeAudioVideoStream();
		   }
	   } 
	   catch(Exception e)
	   {
		   WSLog.writeErrLog(TAG,"[resetStreams] Exception "+e); 
	   }
	}
	
	/**
	 * Copies the start-session settings from the join response into the room, using 0 for any key
	 * that is missing, then either holds the user in the waiting room or builds the sessions or
	 * the local stream.
	 */
	private void onConnectStartSession(JSONObject data)  {
		
		try
		{
			JSONObject jsonData = new JSONObject(data.getString("data"));
			ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
			if(roomObject == null)
		    {
		      WSLog.writeErrLog(TAG,"[onConnectStartSession] ROOM OBJECT IS NOT FOUND ------");	
		      return;
		    }
			int mediatype = 0, allowmediatype = 0, waitingRoom = 0, userCapType = 0, pauseTimer = 0, participantCapability = 0;
			int isNoModSession = 0;
			if(jsonData.has("mediatype"))
		        mediatype = jsonData.getInt("mediatype");
			if(jsonData.has("allow_mediatype"))
		        allowmediatype = jsonData.getInt("allow_mediatype");
			if(jsonData.has("waiting_room"))
				waitingRoom = jsonData.getInt("waiting_room");
			if(jsonData.has("user_capability_type"))
				userCapType = jsonData.getInt("user_capability_type");
			if(jsonData.has("pause_timer"))
				pauseTimer = jsonData.getInt("pause_timer");
			if(jsonData.has("participant_capability"))
				participantCapability = jsonData.getInt("participant_capability");
			if(jsonData.has("is_no_mod_session"))
				isNoModSession = jsonData.getInt("is_no_mod_session");
			
				// These setters run before the waiting-room check, so the room keeps the settings
				// even when joining stops there.
				roomObject.setWaitingRoomStatus(waitingRoom);
            	roomObject.setUserCapType(userCapType);
		        roomObject.setAllowMediaType(allowmediatype);
		        roomObject.setMediaType(mediatype);
		        roomObject.setActualMediaType(mediatype);
		        roomObject.setPauseTimer(pauseTimer);
		        roomObject.setParticipantCapability(participantCapability);
		        roomObject.setNoModeratorSession(isNoModSession == 1);
			
		     // An incoming start viewer facing an enabled waiting room is marked as connected and
		     // joined but gets no streams; only the waiting-room notification is sent.
		     if(strRole.equalsIgnoreCase("connectme_start_viewer") 
		   	    		&& roomObject.isIncoming() 
		      	            	&& roomObject.getWaitingRoomStatus() == 1)
		     {
			  WSLog.writeInfoLog(TAG,"[onJoinResponse] OOOOPS WAITING ROOM IS ENABLED SO YOU CAN NOT JOIN INTO THE SESSION ------ Role :: "+getRole());
			  roomObject.setConnected(true);
			  roomObject.setJoinStatus(true);
			  WSNotification.getInstance().sendNotification("ws_connect_waitingroom_status_update","");
			  return;
		     }
			
		   // Outgoing sessions create their connect sessions, while incoming ones create only the
		   // local stream.
		   if(!roomObject.isIncoming())	
			 roomObject.createConnectSessions();
		   else
            roomObject.createLocalStream();

		   // A screen share that began before the start session is started now that the session
		   // exists.
		   if(roomObject.isSCStartedBeforeStartSession){
			   roomObject.startShare();
		   }
		   
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[onConnectStartSession] Exception "+e);
		}
	}

	/**
	 * Handles the server's reply to join or reJoin: it sets the join flag, starts the session
	 * timer once, retries on failure, and then either creates an offer or answers the offer in the
	 * response, depending on the role.
	 */
	private void onJoinResponse(JSONObject data) {
		
	   try 
	   {
		   JSONObject jsonData = new JSONObject(data.getString("data"));
		   
		   // Start-session roles are marked joined and handled before the timer logic, so they
		   // never start the timer here.
		   if(isCMStartRole()) {
			   bIsJoined = true;
			   onConnectStartSession(data);
	           return;
		   }
		   // The flag is read before it is set, so the rejoin notice goes only to later responses.
		   // On the first success it is false, so the timer starts and no notice is sent; on the
		   // next success it is true, so ws_notification_rejoin_success is sent.
		   boolean bTimerWasStarted = ConnectMeHandler.getInstance().cmSessionTimerStarted;
		   
		   try
		   {
			 if(!ConnectMeHandler.getInstance().cmSessionTimerStarted)
			 {
				ConnectMeHandler.getInstance().cmSessionTimerStarted = true;
				WSNotification.getInstance().sendNotification("ws_notification_connectme_update_timer","");
		     }
		   } 
		   catch(Exception e)
		   {
			   WSLog.writeErrLog(TAG,"[onJoinResponse] Exception "+e);
		   }
		   
		   if(jsonData.has("status"))
		   {
			   String status = jsonData.getString("status");
			   // A failed status clears the join flag and calls reJoinUser, which sends a reJoin
			   // request.
			   if(status.equalsIgnoreCase("failed"))
			   {
				   bIsJoined = false;
				   reJoinUser();
				   return;
			   }
			   else if(status.equalsIgnoreCase("success"))
			   {
				   if(bTimerWasStarted)
					   WSNotification.getInstance().sendNotification("ws_notification_rejoin_success","");
			   }
		   }
		   
	   	   ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
		
		  // IM-only roles return here without setting bIsJoined or creating any media.
		  if(isIMOnLyRole())
		  {
			  return;
		  }
				
		  // A view-only moderator or publisher in a non-moderator room counts as joined but never
		  // creates an offer; this branch expects a room object.
		  if((getRole().equalsIgnoreCase("connectme_moderator") || getRole().equalsIgnoreCase("connectme_publisher")) && !roomObject.isModerator() && (getViewOnly() == 1))
		  {
			bIsJoined = true;
			// don't send offer
			return;
		  }
		  else if(isPublisher() || isAudioOnLyRole())
		  {       
		   bIsJoined = true;
		   // The response must contain "room"; the offer is created only when that id is not
		   // empty.
		   String roomId = jsonData.getString("room");
		   strRoomId = roomId;
		    if(strRoomId != null && !strRoomId.isEmpty())
			{
		      onGotRoomId();
		      createOffer(jsonData);
		    } 
		  } else{
				// All other roles treat the join response itself as the offer, so its data must
				// carry a jsep with an sdp.
				bIsJoined = true;
		    	onOffer(data);
		   }
		  
		  // Simulcast is reset to 0 on every join response that has a peer connection and set to 1
		  // only when the response says so.
		  if(peerConnection != null)
		  {
		  peerConnection.iSimulcast=0;
		  if(jsonData.has("simulcast"))
		     if(jsonData.getInt("simulcast") == 1)
	           peerConnection.iSimulcast=1;
		  }
				
		   // Restores a room-wide mute or video block onto the new connection after it has been
		   // set up.
		   if(roomObject != null && (getRole().equalsIgnoreCase("connectme_moderator_audio") 
			 || getRole().equalsIgnoreCase("connectme_publisher_audio"))	 
								&& roomObject.isMuted())
				 {
				   roomObject.mute();
				}
				
			if(roomObject != null && (getRole().equalsIgnoreCase("connectme_moderator") 
			    || getRole().equalsIgnoreCase("connectme_publisher"))	 
			    	    && roomObject.isVideoBlocked())
			 {
			      roomObject.blockSelfVideo();
			 }
	    } 
	    catch (Exception e)
	    {
		  WSLog.writeErrLog(TAG,"[onJoinResponse] Exception "+e);	
	    }
	}
		
	/**
	 * Creates the publishing connection only when none exists, chooses the local stream by role,
	 * and asks the connection to make an offer; offerEvent then sends the SDP.
	 */
	private void createOffer(JSONObject jsonData) {
  
	  try 
	  {
		if(peerConnection != null)
			return;
		
		peerConnection = new WSPeerConnection();
		peerConnection.setPeerConnectionEventListener(new VideoPeerConnectionEventListener());
				
		if(isVideoOnly())
			peerConnection.disableAudio();
				
		// Audio-only roles switch the connection into soft-phone mode when the join response has
		// usegateway set to true.
		if(isAudioOnLyRole() && jsonData.has("usegateway") && jsonData.getBoolean("usegateway"))
		{
			peerConnection.setSoftPhoneStatus(true);
		}
		
		MediaStream audioStream ;
				
		// Screen-share roles send the screen stream, audio roles send the audio stream, and all
		// others send the audio-video stream.
		if(getRole().equalsIgnoreCase("screenshare") || getRole().equalsIgnoreCase("remote_screenshare"))
		{   
			audioStream = getWSStream().getScreenShareVideoStream();
		} 
		else if(isAudioOnLyRole())
		{   
			audioStream = getWSStream().getAudioStream();
		}
		else
		{   
			audioStream = getWSStream().getAudioVideoStream();
		}
				
		try
		{
			// Camera roles that are video-only strip the audio track from the stream; any failure
			// here is ignored so that the offer is still made.
			if(isVideoOnly() && 
					!(getRole().equalsIgnoreCase("screenshare") || 
					getRole().equalsIgnoreCase("remote_screenshare")))
			{
				audioStream.removeTrack(getWSStream().getAudioTrack());
			}
		}catch(Exception e){}
		
		// The final flag is false only for audio-only roles.
		peerConnection.makeOffer(audioStream,strSessionId,getWSStream().getFactory(),!isAudioOnLyRole());
			
	  } catch (Exception e) {
		  WSLog.writeErrLog(TAG,"[createOffer] Exception "+e);
	  }
	}

	/**
	 * Stops any existing connection and answers the server's SDP on a new one with no local
	 * stream; answerEvent sends the resulting answer.
	 */
	private void onOffer(JSONObject message) {
		try {
			
			
			 JSONObject data = new JSONObject(message.getString("data"));
			 JSONObject jsep = new JSONObject(data.getString("jsep"));

			 if(peerConnection != null)
				 peerConnection.stop();
			 peerConnection = new WSPeerConnection();
			 peerConnection.setPeerConnectionEventListener(new VideoPeerConnectionEventListener());

			if(isVideoOnly()){
				peerConnection.disableAudio();
			}
			
			peerConnection.onRecvOffer(null,strSessionId,getWSStream().getFactory(),!isAudioOnLyRole(),jsep.getString("sdp"),true);
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[onOffer] Exception "+e);
		}
	}
	
	
	private void onAnswer(JSONObject message) {
		
	  try 
	  {
		JSONObject data = new JSONObject(message.getString("data"));
	    JSONObject jsep = new JSONObject(data.getString("jsep"));
		
	    // An answer that arrives without a connection of our own is ignored.
	    if(peerConnection == null)
	    	return;
	    
	    peerConnection.onRecvAnswer(jsep.getString("sdp"));
	    sendNotification();
	  } 
	  catch (Exception e)
	  {
	    WSLog.writeErrLog(TAG,"[onAnswer] Exception "+e);
      }	  
	}
	
	/**
	 * ORs in the bit for each media type the server reports as received. For example, audio gives
	 * 2 and then video gives 6, which marks the client joined. A receiving value of false changes
	 * nothing, but sendNotification still fires for every media message.
	 */
	private void onMedia(JSONObject message) {
		try {
			 JSONObject data = new JSONObject(message.getString("data"));
			 String type = data.getString("type");
			 
				if(data.getBoolean("receiving"))
				{
					if(type.equalsIgnoreCase("audio"))
					{  
					  iAudioVideoStatus |= AUDIO;
					} 
					else if(type.equalsIgnoreCase("video"))
					{
						iAudioVideoStatus |= VIDEO;
					}
					
					if(iAudioVideoStatus == AUDIOVIDEO)
					{
					  bIsJoined = true;	
					}
				}
		   sendNotification();
		} catch (Exception e){
			WSLog.writeErrLog(TAG,"[onMedia] Exception "+e);
		}
	}
	
	/**
	 * Without a stream or a local audio track, both the flag and the track are left unchanged;
	 * otherwise the track is enabled exactly when the client is not muted.
	 */
	public void setMute(boolean muteStatus)
	{
		if((getWSStream() != null) && (getWSStream().getAudioTrack() != null))
		{ 
			this.muteStatus = muteStatus;
			getWSStream().getAudioTrack().setEnabled(muteStatus ? false:true);
		}
	}
	
	/**
	 * The request is stored before it is sent, so it can be found by onAck and is resent by
	 * sendPendingMessages even if sending throws. A repeated cid overwrites the earlier entry.
	 */
	public void sendMessage(String cid,String message)
	{
		try {
		   pendingList.put(cid, message);
		   NodeProxyConnecter.getInstance().sendMessage(message); 
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendMessage] Exception : "+e);
		}
	}
	
	/**
	 * Turns peer connection events into signalling requests, reading the outer strRoomId and
	 * strSessionId at the moment each event fires.
	 */
	private class VideoPeerConnectionEventListener implements WSPeerConnection.WSPeerConnectionEvent 
	{
		String TAG = VideoPeerConnectionEventListener.class.getName();
		
		@Override
		public void offerEvent(WSPeerConnection conn,String localSdp) {
			
			try {
				  String cid = WSUtil.getUniqueid();
				
				   if (!isAudioOnLyRole()) 
				   {
					   // Offers from video and screen-share roles are rewritten to send only;
					   // audio-only roles keep sendrecv for two-way audio.
					   localSdp = localSdp.replaceAll("sendrecv", "sendonly");
				   }
				    
				   JSONObject jsep = new JSONObject();
				   jsep.put("type", "offer");
				   jsep.put("sdp", localSdp);
				    
				   JSONObject data = new JSONObject();
				   data.put("room",strRoomId);
				   data.put("sessionid",strSessionId);
				   data.put("jsep",jsep);
				   
				   JSONObject request = new JSONObject();
				   request.put("type", "request");
				   request.put("method", "offer");
				   request.put("data", data);
				   request.put("cid", cid);
				   sendMessage(cid, request.toString());
			} catch (Exception e) {
				WSLog.writeErrLog(TAG,"[offerEvent] Exception "+e);
			}
		}
		
		@Override
		public void answerEvent(WSPeerConnection conn,String localSdp) {
			try { 
			   String cid = WSUtil.getUniqueid();
			   // Answers are always rewritten to receive only, since this path has no local
			   // stream.
			   localSdp = localSdp.replaceAll("sendrecv", "recvonly");
			   
			   JSONObject jsep = new JSONObject();
			   jsep.put("type", "answer");
			   jsep.put("sdp", localSdp);
			    
			   JSONObject data = new JSONObject();
			   data.put("room",strRoomId);
			   data.put("sessionid",strSessionId);
			   data.put("jsep",jsep);
			    
			   JSONObject request = new JSONObject();
			   request.put("type", "request");
			   request.put("method", "answer");
			   request.put("data", data);
			   request.put("cid", cid);
			   sendMessage(cid, request.toString());
			} catch (Exception e) {
				WSLog.writeErrLog(TAG,"[answerEvent] Exception "+e);
			}
		}
		
		@Override
		public void candidateEvent(WSPeerConnection conn,String strCandidate, String strLabel,int iId) {
			
		  try
		  {
			 String cid = WSUtil.getUniqueid();
			  
			 JSONObject candidate = new JSONObject();
			 candidate.put("candidate", strCandidate);
			 // The m-line index and mid are passed through from the connection event under the
			 // field names that the candidate JSON uses.
			 candidate.put("sdpMLineIndex", iId);
			 candidate.put("sdpMid", strLabel);

			 JSONObject data = new JSONObject();
			 data.put("room",strRoomId);
			 data.put("sessionid",strSessionId);
			 data.put("candidate",candidate);
				   
			 JSONObject request = new JSONObject();
			 request.put("type", "request");
			 request.put("method", "candidate");
			 request.put("data", data);
			 request.put("cid", cid);
			 sendMessage(cid, request.toString());
		  }
		  catch(Exception e)
		  {
			WSLog.writeErrLog(TAG,"Exception in candidateEvent :: "+e); 
		  }
		}
		
	    /**
	     * The candidate list is not read; one request with completed set to true marks the end of
	     * candidate gathering.
	     */
	    @Override
		public void candidateEventList(WSPeerConnection conn,List<IceCandidate> candidateList) {
			
		  try
		  {
			 String cid = WSUtil.getUniqueid();
			  
			 // signals the end of candidate gathering
			 JSONObject candidate = new JSONObject();
			 candidate.put("completed", true);
			 
			 JSONObject data = new JSONObject();
			 data.put("room",strRoomId);
			 data.put("sessionid",strSessionId);
			 data.put("candidate",candidate);
			 
				   
			 JSONObject request = new JSONObject();
			 request.put("type", "request");
			 request.put("method", "candidate");
			 request.put("data", data);
			 request.put("cid", cid);
			 sendMessage(cid, request.toString());
		  }
		  catch(Exception e)
		  {
			WSLog.writeErrLog(TAG,"Exception in candidateEvent :: "+e); 
		  }
		}
	    
	    /**
	     * ICE state changes are not acted on; disconnect and failure below are only logged, and
	     * nothing here reconnects.
	     */
	    @Override
		public void onIceState(WSPeerConnection conn, PeerConnection.IceConnectionState state) {
		
	    }

		@Override
		public void onIceDisconnected(WSPeerConnection conn) {
			
			try
			{
			 WSLog.writeErrLog(TAG, "PeerConnection ICE Status is Disconnected strSessionId "+strSessionId);	
			} 
			catch(Exception e)
			{
			  WSLog.writeErrLog(TAG,"Exception in videoTrackEvent :: "+e); 	
			}
		}
		
		@Override
		public void onIceFailed(WSPeerConnection conn) {
			
			try
			{
			 WSLog.writeErrLog(TAG, "PeerConnection ICE Status is Failed strSessionId "+strSessionId);	
			} 
			catch(Exception e)
			{
			  WSLog.writeErrLog(TAG,"Exception in videoTrackEvent :: "+e); 	
			}
		}
		
		@Override
		public void audioTrackEvent(WSPeerConnection conn,AudioTrack peerAudioTrack) {
			
		  try
		  {
			 WSLog.writeInfoLog(TAG, "Got Audio Track");
		     // The remote audio track is stored and registered with the media handler; stop clears
		     // that registration later.
		     audioTrack = peerAudioTrack;
		     NodeProxyHandler.getInstance().getRoomObject();
		     WSMediaStreamHandler.getInstance().setNodeProxyRemoteAudioTrack(audioTrack);
		  } 
		  catch(Exception e)
		  {
			WSLog.writeErrLog(TAG,"Exception in audioTrackEvent :: "+e);  
		  }
		}
		
		
		
		@Override
		public void videoTrackEvent(WSPeerConnection conn,VideoTrack peerVideoTrack) {
					
		 try
		 {
		  WSLog.writeInfoLog(TAG,"[videoTrackEvent] Got Video Track, peerVideoTrack : "+peerVideoTrack+", conn : "+conn.getUid());
		      
		  // Only the latest remote video track is kept, and listeners are told through
		  // sendNotification.
		  videoTrack = peerVideoTrack;
		      
		 sendNotification();
		      	      
		 }
		 catch(Exception e)
		 {
		    WSLog.writeErrLog(TAG,"Exception in videoTrackEvent :: "+e); 
		 }
		}
	}
	
	
	/**
	 * Acts on server acknowledgements by ackmethod and then removes the acked request from
	 * pendingList. A message without data returns before removal, so that request stays pending
	 * and is resent by sendPendingMessages.
	 */
	private void onAck(JSONObject message)
	{
		try
		{
			String cid = message.getString("cid");
			JSONObject data = null;
			if(message.has("data"))
				data = message.getJSONObject("data");
			if(data == null)
				return;
			String ackmethod = "";
			if(data.has("ackmethod"))
				ackmethod = data.getString("ackmethod");
			
			ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
			switch (ackmethod)
			{
				case "ss_request":
					if (roomObject != null)
					{
					  roomObject.setShareMyDeskRequested(true);
					  // Finds the user whose info has the session id given in the ack; if none
					  // matches, keyString stays empty and the non-moderator message is used.
					  Iterator<Map.Entry<String, JSONObject>> iterator = (roomObject.getAddUsersInfoList()).entrySet().iterator();
					  String keyString = "";
			          while (iterator.hasNext()) 
			          {
				        Map.Entry<String, JSONObject> entry = iterator.next();
				        if (entry.getValue().getString("sessionid").equalsIgnoreCase(data.getString("sessionid"))) 
				        {
				            keyString = entry.getKey();
					        break;
					    }
			          }
			          
			          if(keyString.equalsIgnoreCase(roomObject.getModerator()))
			          {
			        	  roomObject.setStrScreenShareRequestMsg("You could wait until moderator accepts your request or cancel the request by tapping on cancel option");
			          }
			          else
			          {
			        	  roomObject.setStrScreenShareRequestMsg("Please wait until " + ConnectMeHandler.getInstance().getDisplayName(keyString) + " accept your screenshare request");
			          }
	                  WSNotification.getInstance().sendNotification("ws_screen_share_request_ack", "");
					}
					break;
				case "kickoff_to_waitingroom":
				{
					// The original kickoff request holds an array of rsessionid values. Only the
					// first room user whose rsessionid matches one of them is moved to the waiting
					// room with status 1. Returning when there is no room skips the removal below.
					String kickoffMessage = pendingList.get(cid);
					JSONArray rSessionIds = new JSONObject(kickoffMessage).getJSONObject("data").getJSONArray("rsessionid");
					if(roomObject == null)
						return;
					Iterator<Map.Entry<String, JSONObject>> userIterator = (roomObject.getAddUsersInfoList()).entrySet().iterator();
					boolean bUserUpdated = false;
					while (userIterator.hasNext())
					{
						Map.Entry<String, JSONObject> entry = userIterator.next();
						if(entry.getValue() == null)
							continue;
						JSONObject userInfo = entry.getValue();
						for(int index = 0; index < rSessionIds.length(); index++)
						{
							if(rSessionIds.getString(index).equalsIgnoreCase(userInfo.getString("rsessionid")))
							{
								NodeProxyHandler.getInstance().updateUserStatusInWaitRoom(entry.getKey(), 1, data);
								bUserUpdated = true;
								break;
							}
						}
						if(bUserUpdated)
							break;
					}
					WSNotification.getInstance().sendNotification("notification_connectme_update", "");
					break;
				}
				case "waitingroom_remove":
					WSNotification.getInstance().sendNotification("ws_notification_moderator_feature_screen_finish", "");
					break;
				case "remotemute":
					// The mute result comes from the stored request rather than the ack; only
					// users for which isCACB returns true are updated and notified.
					String pendingMessage = pendingList.get(cid);
					if(pendingMessage != null && !pendingMessage.isEmpty())
					{
					    JSONObject pendingData = new JSONObject(pendingMessage).getJSONObject("data");
					    String rsessionid = pendingData.getString("rsessionid");
					    ConnectMeUser connectMeUser = NodeProxyHandler.getInstance().getRoomObject().getUserList().get(rsessionid);
					    if(connectMeUser != null && connectMeUser.isCACB())
					    {
					        connectMeUser.setMuteInProgress(false);
						    connectMeUser.setMuteStatus(pendingData.getBoolean("active"));
						    WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", connectMeUser.getUser());
					    }
					}
					break;
				case "assign_moderator_accepted":
				   if(roomObject != null && roomObject.getConnectStartSessionObject() != null)
				   {
					   if(roomObject.getConnectStartSessionObject().getBecomeModeratorStatus())
					   {
					      roomObject.getConnectStartSessionObject().acceptModeratorOnModConnectivityLost();
					   }
				   }
				   break;
				case "ss_rejected":
				case "ss_accepted":
				case "ss_hangup":
					// The stored request supplies rsessionid. An accepted share first stops the
					// moderator's own running screen share, then lets the start session hang up
					// the other screen-share users.
					String pendingMsg = pendingList.get(cid);
					if(pendingMsg != null && !pendingMsg.isEmpty())
					{
					    JSONObject pendingData = new JSONObject(pendingMsg).getJSONObject("data");
					    String rsessionid = pendingData.getString("rsessionid");
					    roomObject.getConnectStartSessionObject().updateSSRequestInUserInfo(rsessionid);
					    if(ackmethod.equalsIgnoreCase("ss_accepted"))
					    {
					    	if(roomObject.isModerator())
					    	{
					    		if(roomObject.isScreenShareStarted() && roomObject.getConnectMeMultiMode() != null)
					    		{
					    	      roomObject.getConnectMeMultiMode().stopScreenShare();
					    		}
					    	}
					    	roomObject.getConnectStartSessionObject().verifyAndHangupScreenShareUsers(pendingData, true);
					    }
					}
					break;
				case "ss_cancel":
					if(roomObject != null)
						roomObject.setShareMyDeskRequested(false);
					break;
				case "answer":
					WSNotification.getInstance().sendNotification("ws_notification_update_participants_visible_stream",getUid());
					break;
			}
			
			// Removal comes last so that the branches above can still read the original request by
			// cid.
			pendingList.remove(cid);
		}
		catch(Exception e)
		{
		  WSLog.writeErrLog(TAG,"[onAck] Exception : "+e);	
		}
	}
	
	
	/**
	 * Only publishers react, and only when receiving is false, by passing the media type to
	 * onNoMedia.
	 */
	private void onAudioUpdate(JSONObject message)
	{
	   try
	   {
		   if(isPublisher())
		   {
		     if(!message.getBoolean("receiving"))
			 {
		    	onNoMedia(message,"audio");
			 }
		   }
	   }
	   catch(Exception e)
	   {
		   WSLog.writeErrLog(TAG,"[onVideoUpdate] Exception : "+e);
	   }
	}
	
	/**
	 * Reached from onMessage for videoupdate; it reports "video" to onNoMedia when a publisher's
	 * video is no longer received.
	 */
	private void onVideoUpdate(JSONObject message)
	{
	   try
	   {
		   if(isPublisher())
		   {
		     if(!message.getBoolean("receiving"))
			 {
		    	onNoMedia(message,"video");
			 }
		   }
	   }
	   catch(Exception e)
	   {
		   WSLog.writeErrLog(TAG,"[onVideoUpdate] Exception : "+e);
	   }
	}
	
/**
 * Same check as the audio and video versions, reporting "screenshare" to onNoMedia.
 */
private void onScreenShareUpdate(JSONObject message)
{
   try
   {
	   if(isPublisher())
	   {
	     if(!message.getBoolean("receiving"))
		 {
	    	onNoMedia(message,"screenshare");
		 }
	   }
   }
   catch(Exception e)
   {
	   WSLog.writeErrLog(TAG,"[onVideoUpdate] Exception : "+e);
   }
}

	
/**
 * Sends the imdisable switch as 1 or 0; the server's imdisableupdate reply is forwarded to the
 * room by onMessage.
 */
public void onModeratorEnableDisableIM(boolean active)
{
	try
	{
	  String cid = WSUtil.getUniqueid();
	  JSONObject data = new JSONObject();
	  data.put("from", ContactsHandler.getInstance().getLoggedInUser());
	  data.put("sessionid", getSessionId());
	  data.put("sid", strSid);
	  data.put("smsgid", strSMsgId);
	  data.put("tname", strTeamName);
	  data.put("direct", ""+iDirect);
	  data.put("active",(active ? 1 : 0));
		  
	  JSONObject request = new JSONObject();
	  request.put("type", "request");
	  request.put("method", "imdisable");
	  request.put("data", data);
	  request.put("cid",cid);
	  sendMessage(cid, request.toString());
	}
	catch(Exception e)
	{
      WSLog.writeErrLog(TAG,"[onModeratorEnableDisableIM] Exception "+e);
	}
}

/**
 * Sends the recordingdisable switch as 1 or 0; recordingdisableupdate replies reach the room
 * through onMessage.
 */
public void onModeratorEnableDisableRecording(boolean active)
{
	try
	{
	  String cid = WSUtil.getUniqueid();
	  JSONObject data = new JSONObject();
	  data.put("from", ContactsHandler.getInstance().getLoggedInUser());
	  data.put("sessionid", getSessionId());
	  data.put("sid", strSid);
	  data.put("smsgid", strSMsgId);
	  data.put("tname", strTeamName);
	  data.put("direct", ""+iDirect);
	  data.put("active",(active ? 1 : 0));
		  
	  JSONObject request = new JSONObject();
	  request.put("type", "request");
	  request.put("method", "recordingdisable");
	  request.put("data", data);
	  request.put("cid",cid);
	  sendMessage(cid, request.toString());
	}
	catch(Exception e)
	{
      WSLog.writeErrLog(TAG,"[onModeratorEnableDisableRecording] Exception "+e);
	}
}
	
/**
 * Sends the removevideo switch as 1 or 0; the removevideoupdate reply is forwarded to the room.
 */
public void onModeratorRemoveAllVideo(boolean active)
{
  try
  {
	 String cid = WSUtil.getUniqueid();
	 JSONObject data = new JSONObject();
	 data.put("from", ContactsHandler.getInstance().getLoggedInUser());
	 data.put("sessionid", getSessionId());
	 data.put("sid", strSid);
	 data.put("smsgid", strSMsgId);
	 data.put("tname", strTeamName);
	 data.put("direct", ""+iDirect);
	 data.put("active",(active ? 1 : 0));
		  
	 JSONObject request = new JSONObject();
	 request.put("type", "request");
	 request.put("method", "removevideo");
	 request.put("data", data);
	 request.put("cid",cid);
	 sendMessage(cid, request.toString());
  }
  catch(Exception e)
  {
	WSLog.writeErrLog(TAG,"[onModeratorRemoveAllVideo] Exception "+e);
  }
}

/**
 * Resends each moderator-wide restriction that is currently active, using index 0 for audio, 1 for
 * video mute, 2 for removed video, 3 for IM and 4 for recording, so the first argument is true at
 * each call. For example, with only video muted, it calls participantCapabilityStatus(true, 1).
 */
private void sendParticipantCapValuesServer()
{
	try
	{
	   ConnectMeRoom roomObject = NodeProxyHandler.getInstance().getRoomObject();
	
	if(roomObject == null)
		return;
	
	if(roomObject.isModeratorMutedAllAudio()){
		roomObject.participantCapabilityStatus(roomObject.isModeratorMutedAllAudio(),0);
	}
	if(roomObject.isModeratorMutedAllVideo()){
		roomObject.participantCapabilityStatus(roomObject.isModeratorMutedAllVideo(),1);
	}
	if(roomObject.isModeratorRemovedAllVideo()){
		roomObject.participantCapabilityStatus(roomObject.isModeratorRemovedAllVideo(),2);
      }	
	if(roomObject.isModeratorMutedAllIM()){
		roomObject.participantCapabilityStatus(roomObject.isModeratorMutedAllIM(),3);
    }
	if(roomObject.isModeratorMutedAllRecording()){
		roomObject.participantCapabilityStatus(roomObject.isModeratorMutedAllRecording(),4);
	}
	    
	// An enabled remote desk share also resends the media type update.
	if(roomObject.isRemoteDeskshareEnable()){
		roomObject.sendMediaTypeUpdate();
	}
	}
	catch(Exception e)
	{
	  WSLog.writeErrLog(TAG, "[sendParticipantCapValuesServer] Exception "+e);	
	}
}

/**
 * Uses this client's own session as both the sender and the target, with active as 1 or 0; the
 * hidevideoupdate reply is forwarded to the room by onMessage.
 */
public void hideOrUnHideVideo(boolean active)
{
	try
	{
	  String cid = WSUtil.getUniqueid();
	  JSONObject data = new JSONObject();
	  data.put("from", ContactsHandler.getInstance().getLoggedInUser());
	  data.put("sessionid", getSessionId());
	  data.put("rsessionid",getSessionId());
	  data.put("direct", ""+iDirect);
	  data.put("active",(active ? 1 : 0));
		  
	  JSONObject request = new JSONObject();
	  request.put("type", "request");
	  request.put("method", "hidevideo");
	  request.put("data", data);
	  request.put("cid",cid);
	  sendMessage(cid, request.toString());
	}
	catch(Exception e)
	{
      WSLog.writeErrLog(TAG,"[hideOrUnHideVideo] Exception "+e);
	}
}
	
}
