package com.veldarix.mobile.connectme;

import android.content.Intent;
import android.os.Build;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.nodeproxy.ConnectMeAudio;
import com.veldarix.mobile.nodeproxy.ConnectMeDeskshare;
import com.veldarix.mobile.nodeproxy.ConnectMeVideo;
import com.veldarix.mobile.nodeproxy.ConnectStartSession;
import com.veldarix.mobile.nodeproxy.NodeProxyConnecter;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

/**
 * One ConnectMe call room. It holds its users keyed by user id, its own audio, video and
 * screen-share publish objects, and the invite and incoming-call timers. Peers learn of state
 * changes through numbered comment messages.
 */
public class ConnectMeRoom {
	static String TAG = "com.veldarix.mobile.connectme.ConnectMeRoom";
	
	boolean isSelfVideoHidden = false;
		
	private boolean 			accept  	  							 = false;
	public  boolean             isSCStartedBeforeStartSession    		 = false;
	private int 				prioritySupervisoryMode              	 = 0;
	private Timer 				inviteTimeoutTimer					     = null;
	private Timer 				incomingCallTimer					     = null; 
	ConnectMeVideo 				connectMeVideoPublishObj 			 	 = null;
	ConnectMeAudio				connectMeAudioPublishObj 			 	 = null;
	public  ConnectStartSession connectStartSession						 = null;
	public  ConnectMeDeskshare  screenShareConnectMeVideoObj               = null;
	Intent 						screenShareIntent		     		 	 = null;
	int 						screenShareWidth						 = 0;
	int 						screenShareHeight						 = 0;
	JSONObject					cmModeratorDetsilsObj					 = null;
	private final HashMap<String, ConnectMeUser> userList 			 	 = new HashMap<>();
	
	String 					    talkingUser;
	String 					    moderator;		
	
	
	public void inviteUser(JSONArray users)  {
		try {			
			JSONObject obj = new JSONObject();
			obj.put("mediatype", getMediaType());
			obj.put("users",users);
			obj.put("moderatorname", getModerator());
			String strUserId = ContactsHandler.getInstance().getLoggedInUser();
			// The site name is the text after the last "@", e.g. "user@example" gives "example".
			// With no "@", lastIndexOf returns -1 and the whole id is used.
			String siteName = strUserId.substring(strUserId.lastIndexOf("@")+1);
	        String strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
	        // A missing or empty node proxy setting falls back to the default node IP.
	        if(strWebSocketURL == null || strWebSocketURL.isEmpty())
	        	strWebSocketURL = WorldsmartProperties.DEFAULT_NODE_IP;
			obj.put("nodeproxyurl", strWebSocketURL);
			obj.put("sitename",siteName); 

			// 250: invitation sent by the moderator
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(),
													getOriginalMessage(), (isDirectStream()?1:0), 250, new JSONObject());
			
			// Only one invite timer exists at a time; later invites reuse it. After 60000 ms it
			// calls onInviteTimerCallBack unless updateInviteTimer cancelled it first.
			if(inviteTimeoutTimer == null) {
				inviteTimeoutTimer = new Timer();
				inviteTimeoutTimer.schedule(new TimerTask() {					
					@Override
					public void run() {
						onInviteTimerCallBack();
					}
				}, 60000);
			}
			
			// The outgoing tone plays only until the room is joined.
			if(!isJoined())
				getAudioPlayer().playOutgoingTone();
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[inviteUser] Exception "+e);
		}
	}
	
	private void updateInviteTimer(){
		try {
			// The timer is cancelled only when every non-null user has joined. An empty user list
			// counts as all joined.
			Iterator iter = userList.keySet().iterator();
			boolean isAnyUserInvited = true;
			String id;
			while(iter.hasNext()){
				id = (String) iter.next();
				ConnectMeUser cmUser = userList.get(id);
				
				if(cmUser != null){
					if(cmUser.isJoined())
						continue;					
					
					isAnyUserInvited = false;
				}						
			}
			
			if(isAnyUserInvited && inviteTimeoutTimer != null){
				inviteTimeoutTimer.cancel();
				inviteTimeoutTimer = null;
			}			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateInviteTimer] Exception :: "+e);
		}
	}
	
	
	
	public void createLocalStream() {
		try {
			// The peer connection factory must exist before the media stream, and the stream
			// before the sessions. Connected and joined are set only after all three.
			getWSStream().initPeerConnectionFactory();
			createMediaStream();
			createConnectSessions();
			setConnected(true);
			setJoinStatus(true);
			sendNotification();
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[createLocalStream] Exception :: "+e);
		}
	}
	
	
	/**
	 * Status 1 reapplies this user's mute and video block. The moderator's own streams are left
	 * alone.
	 */
	public void updateStreamsOnWaitingRoomStatus(int status){
		try {
			ConnectMeRoom roomObj = NodeProxyHandler.getInstance().getRoomObject();
			if(roomObj == null){
				WSLog.writeErrLog(TAG, "[updateStreamsOnWaitingRoomStatus] got room obj null ");
				return;
			}
			if(roomObj.isModerator())
				return;
			
			
			WSLog.writeInfoLog(TAG, "[updateStreamsOnWaitingRoomStatus] ------ ");
			if(status == 1){
				if(isMuted())
					mute();
				
				if(isVideoBlocked())
					blockSelfVideo();
			}				
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateStreamsOnWaitingRoomStatus] Exception :: "+e);
		}
	}
	
	// Accepts the call: sends the accept message and creates the start session object.
	// Retries every second until the web socket is connected or loaded.
	public void accept(boolean bIsFromUrl)  {
		try {
			// Each retry schedules a new one-shot Timer, and there is no retry limit. The method
			// only goes on once the socket is connected or loaded.
			if(!WSWebSocket.getInstance().isConnected() && !WSWebSocket.getInstance().isLoaded()) {
				try {
					new Timer().schedule(new TimerTask() {
						
						@Override
						public void run() {
							accept(bIsFromUrl);
							
						}
					}, 1000);
					return;
				}catch (Exception e) {
					WSLog.writeErrLog(TAG, "[accept] Exception : "+e);
				}
			}
			getAudioPlayer().stopRingTone();

            if(incomingCallTimer != null){
                incomingCallTimer.cancel();
                incomingCallTimer = null;
            }

			// A repeated accept on a connected room only stops the ring tone and timer; no second
			// 251 is sent.
			if(isConnected())
				return;

			setAccept(true);

			// From a URL the talking user becomes "self". Otherwise a stored "self" is replaced by
			// the caller.
			if(bIsFromUrl)
				setTalkingUser("self");
			else if(getTalkingUser().equalsIgnoreCase("self")) {
				setTalkingUser(getCaller());
			}

			JSONObject obj = new JSONObject();
			if(getSupervisoryMode() != -1)
				obj.put("sup_mode", getSupervisoryMode());

			// 251: invitation accepted
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(),
													getOriginalMessage(), (isDirectStream()?1:0), 251, new JSONObject());

			sendNotification();

			createStartSessionObject();
			// Enabling Audio Communication Mode
			WSAudioHandler.getInstance().enableCommunicationMode();
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[accept] Exception "+e);
		}
	}
	
	public void updateNodeProxyUrl(JSONObject obj) {
		try {
			// Only the first details object of an incoming room is kept and used for the node
			// proxy URL. Later ones are only logged.
			if(obj != null && isIncoming() && getCmModeratorDetsilsObj() == null){
				setCmModeratorDetsilsObj(obj);
				String strWebSocketURL = obj.getString("nodeproxyurl");
				NodeProxyConnecter.getInstance().setNodeProxyUrl(strWebSocketURL);
			}else
				WSLog.writeErrLog(TAG, "We shouldn't get this event at all we must check with web what happened jsonObject "+ obj);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateNodeProxyUrl] Exception "+e);
		}
	}

	public void hangup() {
		try {
			// On API 29 and above, the screen share foreground service is stopped before the
			// hangup message is sent.
			if(Build.VERSION.SDK_INT >= 29 && getConnectMeMultiMode() != null)
				getConnectMeMultiMode().stopForeGroundServiceForScreenShare();

			int hangupOption = 0;
			
			getAudioPlayer().stopRingTone();

			if(incomingCallTimer != null){
				incomingCallTimer.cancel();
				incomingCallTimer = null;
			}
			
			// 254: rejected before accepting, 253: moderator cancelled before accept, 252: cancelled
			if(!isConnected() && isIncoming())
				hangupOption = 254;
			else if(!isJoined() && !isIncoming())
				hangupOption = 253;
			else 
				hangupOption = 252;			
			
			JSONObject obj = new JSONObject();
			obj.put("moderatorname",getModerator());
			obj.put("msg", "");
			obj.put("fromuser", getModerator());
			obj.put("msgtype", 60);
			// The value is included only when supervisory mode is not -1, but the value sent is
			// prioritySupervisoryMode.
			if(getSupervisoryMode() != -1)
				obj.put("sup_mode", prioritySupervisoryMode);
			
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(),
													getOriginalMessage(), (isDirectStream()?1:0), hangupOption, new JSONObject());
			stopConnectMe();
			
			// The room is removed only after the hangup message is sent and the streams are
			// stopped.
			ConnectMeHandler.getInstance().removeRoom(getUid());
			WSNotification.getInstance().sendNotification("notification_connectme_update", getRoom());

			// Bluetooth for push calls is unregistered only when the last room is gone and no home
			// activity exists.
			if(ConnectMeHandler.getInstance().getRoomList().size() == 0) {
				if (APPMediator.getInstance().getHomeActivityContext() == null)
					SoftPhoneHandler.getInstance().unRegisterBluetoothOnPushCall();
			}

			WSAudioHandler.getInstance().stop();
		}catch (Exception e) {			
			WSLog.writeErrLog(TAG, "[hangup] Exception "+e);
		}
	}

	/**
	 * Keys whose user entry is null are skipped. The order follows HashMap iteration, not join
	 * order.
	 */
	public ArrayList<String> getParticipantList(){
		ArrayList<String> pLst = new ArrayList<>();
		try {
			String lUserId;
			ConnectMeUser user;
			HashMap<String, ConnectMeUser> usrLst = getUserList();
			if(usrLst.size() == 0)
				return pLst;
			
			Set connectMeUserLst = usrLst.keySet();
			Iterator iter = connectMeUserLst.iterator();
			while (iter.hasNext()) {
				Object key = iter.next();
				if( key == null)
					continue;
				
				lUserId = key.toString();				
				user = getUserList().get(lUserId);
				if( user == null)
					continue;
				
				pLst.add(lUserId);
			}
			
		}catch (Exception e) {			
			WSLog.writeErrLog(TAG, "[getParticipantList] Exception : "+e );
		}
		return pLst;
	}
	
	/**
	 * The moderator gets a "self" entry whenever a publish object exists. Other users need
	 * viewOnly == 0. While the moderator has removed all video, non-moderators list neither
	 * themselves nor anyone but the moderator.
	 */
	public ArrayList<String> getVideoUsersList(){
		ArrayList<String> vLst = new ArrayList<String>();
		try {
			
			String lUserId;
			boolean canShowVideo 	  = false;
			boolean canOnlyPlayAudio  = false;

			if(isModerator()){
				canOnlyPlayAudio  = connectMeAudioPublishObj != null;
				canShowVideo  = connectMeVideoPublishObj != null;
			}else{
				if(connectMeVideoPublishObj != null && connectMeVideoPublishObj.getViewOnly() == 0)
					canShowVideo = true;
				
				if(connectMeAudioPublishObj != null && connectMeAudioPublishObj.getViewOnly() == 0)
					canOnlyPlayAudio = true;
				
			}			
			
			if((isModerator() || (!isModeratorRemovedAllVideo()))){
				if(canShowVideo){
					if(!isSelfVideoHidden())
						vLst.add("self");
				}else if(canOnlyPlayAudio)
					vLst.add("self");	
			}
			
			// This getter also changes state. A non-moderator without a self tile has the talking
			// user switched to the moderator.
			if(!isModerator() && talkingUser.equals("self") && vLst.size() == 0)
				talkingUser = getModerator();
				
			ConnectMeUser user = null;
			HashMap<String, ConnectMeUser> usrLst = getUserList();
			if(usrLst.size() == 0)
				return vLst;
			
			Set connectMeUserLst = usrLst.keySet();
			Iterator iter = connectMeUserLst.iterator();
			while (iter.hasNext()) {
				lUserId = iter.next().toString();
				user = getUserList().get(lUserId);				
				if(((!getModerator().equals(lUserId)) && (isModeratorRemovedAllVideo())) || user == null)
					continue;
				
				if(!user.isJoined())
					continue;
				
				if(user.isVideoHide())
					continue;
				
				// Hidden users were already skipped, so an audio or video publish object is enough
				// here.
				if(user.connectMeAudio != null || (user.connectMeVideo != null && (!user.isVideoHide()))){
					vLst.add(lUserId);
				}
				// A screen share gets its own entry, as "viewer#" followed by the user id.
				if(user.getScreenShareConnectMeVideo() != null)
					vLst.add("viewer#"+lUserId);
			}
			
		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[getVideoUsersList] Exception : "+e);
		}
		return vLst;
	}
	
	public void blockSelfVideo(){
		try {
			if(!isJoined())
				return;
			
			// The flags are set even when no video track exists. In that case the remote mute
			// notice is not sent.
			setVideoBlockedBySelf(true);
			setVideoBlockedStatus(true);
			VideoTrack videoTrack = getWSStream().getVideoTrack();
			if(videoTrack == null)
				return;
			
			videoTrack.setEnabled(false);
			sendRemoteMuteVideo("self", true);
			
		} catch(Exception e) {
			WSLog.writeErrLog(TAG, "[blockSelfVideo] Exception : "+e);
		}
	}
	
	public void unBlockSelfVideo(){
		try {
			if(!isJoined())
				return;
			
			setVideoBlockedBySelf(false);
			setVideoBlockedStatus(false);
			// the video track stays disabled while the moderator has muted this user's video
			if(!isSelfVideoMutedByModerator()){
				VideoTrack videoTrack = getWSStream().getVideoTrack();
				if(videoTrack == null)
					return;
				
				videoTrack.setEnabled(true);
			}
			
			// Peers are told of the unblock even while the moderator keeps the track disabled.
			sendRemoteMuteVideo("self", false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unBlockSelfVideo] Exception : "+e);	
		}
	}
	
	public void mute() {
		try {
			// The flags and the self-mute message go out before the stream checks, so peers see
			// the mute even without a local audio track.
			setAudioMuteBySelf(true);
			setMuteStatus(true);
			sendSelfMute(true);
			if(getWSStream() == null) {
				return;
			}
			AudioTrack audioTrack = getWSStream().getAudioTrack();
	    	if(audioTrack == null) {
	    		return;
	    	}
	    	audioTrack.setEnabled(false);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[mute] Exception : "+e);
		}
	}

	public void unMute() {
		try {
			setAudioMuteBySelf(false);
			setMuteStatus(false);
			sendSelfMute(false);
			
			// if the moderator has muted this user's audio, the track stays muted
			// even though the user unmutes self
			if(isSelfAudioMutedByModerator())
				return;
			
			if(getWSStream() == null)
				return;
			
			AudioTrack audioTrack = getWSStream().getAudioTrack();
	    	if(audioTrack == null)
	    		return;
	    	
	    	audioTrack.setEnabled(true);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptioin in unMute :: "+e);
		}
	}
	
	public void hideSelfVideo(){
		try {
			setHideSelfVideoStatus(true);
			if(connectMeVideoPublishObj != null)
				connectMeVideoPublishObj.hideOrUnHideVideo(true);				
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in hideSelfVideo :: "+e);
		}
	}
	
	public void unHideSelfVideo(){
		try {
			setHideSelfVideoStatus(false);
			// The hide status is cleared, but video stays hidden while the moderator has removed
			// all video.
			if(isModeratorRemovedAllVideo())
				return;
				
			if(connectMeVideoPublishObj != null)
				connectMeVideoPublishObj.hideOrUnHideVideo(false);				
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in unHideSelfVideo :: "+e);
		}
	}
	
	
	
	public void enableBackCamera(){
		try {
			if(getWSStream() == null)
				return;
			
			int mediatype = getMediaType(); 
			// bit 4 marks video in the media type
			if((mediatype & 4) == 0)
				return;
			
			connectMeVideoPublishObj.getWSStream().switchCamera();
			setFrontCameraStatus(false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in enableBackCamera :: "+e);
		}  
		
	}
	
	public void enableFrontCamera(){
		try {
			if(getWSStream() == null)
				return;
			
			int mediatype = getMediaType(); 
			if((mediatype & 4) == 0)
				return;
			connectMeVideoPublishObj.getWSStream().switchCamera();		
			setFrontCameraStatus(true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exeption in enableBackCamera :: "+e);
		}  
	}
	
	public boolean isScreenShareStarted(){
		return screenShareConnectMeVideoObj != null;						
	}
	
	/**
	 * Screen share waits until the start session has joined. Until then it only sets
	 * isSCStartedBeforeStartSession and returns, so it depends on startScreenShare having already
	 * stored the intent and size.
	 */
	public void startShare() {
		try {
			if(!isConnected())
				return;

			if(connectStartSession == null || !connectStartSession.bIsJoined){
				isSCStartedBeforeStartSession = true;
				return;
			}
			isSCStartedBeforeStartSession = false;
			if(screenShareConnectMeVideoObj != null )
				return;
			
			getWSStream().createScreenShareVideoStream(screenShareIntent, screenShareWidth, screenShareHeight);
			
			String userName = ContactsHandler.getInstance().getLoggedInUser();
			String role = "screenshare";
			if(isIncoming())
				role = "remote_screenshare";
			
			JSONObject nodeProxyDetails = getCmModeratorDetsilsObj();
			String sessionId = null;
			// An earlier "screenshare" session id is reused when one exists. Otherwise the uid is
			// derived, e.g. room uid "abc" becomes "abc_screenshare".
			if(getOldSessionIds().has("screenshare"))
				sessionId = getOldSessionIds().getString("screenshare");
			
			screenShareConnectMeVideoObj 					= new ConnectMeDeskshare();
			screenShareConnectMeVideoObj.setUid(sessionId == null || sessionId.isEmpty() ? getUid()+"_screenshare" : sessionId);
			screenShareConnectMeVideoObj.setName(userName);
			screenShareConnectMeVideoObj.setConnectMeId(getUid());
			screenShareConnectMeVideoObj.setRole(role);
			screenShareConnectMeVideoObj.setModeratorStatus(true);
			screenShareConnectMeVideoObj.setSMsgId(getSMsgId());
			screenShareConnectMeVideoObj.setTeamName(getTeamName());
			screenShareConnectMeVideoObj.setDirect(isDirectStream());
			screenShareConnectMeVideoObj.setMediaType(getMediaType());
			screenShareConnectMeVideoObj.setSid(getSid());

			if(nodeProxyDetails != null) {
				// If the moderator details lack "urls" or "sitename", empty strings are passed
				// instead.
				screenShareConnectMeVideoObj.setNodeProxyUrls(nodeProxyDetails.has("urls") ? nodeProxyDetails.getString("urls"):"");
				screenShareConnectMeVideoObj.setCmModeratorSiteName(nodeProxyDetails.has("sitename") ? nodeProxyDetails.getString("sitename"):"");
			}

			NodeProxyHandler.getInstance().join(screenShareConnectMeVideoObj,true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[startShare] Exeption : "+e);
		}
	}

	public void startScreenShare(Intent intent, int width, int height) {
		try {
			if(!isConnected())
				return;

			// A second start while sharing is ignored, so the stored intent and size are not
			// overwritten.
			if(screenShareConnectMeVideoObj != null )
				return;

			screenShareIntent = intent;
			screenShareWidth = width;
			screenShareHeight = height;

			startShare();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[startScreenShare] Exeption : "+e);
		}
	}

	public void stopScreenShare() {
		try {
			// Only the stored capture intent and size are reset here.
			if(screenShareConnectMeVideoObj == null)
				return;

			screenShareIntent = null;
			screenShareWidth = 0;
			screenShareHeight = 0;

		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"[stopScreenShare] Exeption : "+e);
		}
	}
	
	private void updateRoomIdToUsers(){
		try {
			JSONObject obj = new JSONObject();
			obj.put("roomid", getRoomId());
			// 256: share the room id
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), obj.toString(), getSMsgId(), getOriginalMessage(), (isDirectStream()?1:0), 256, new JSONObject());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateRoomIdToUsers] Exeption : "+e);
		}
	}
	
	private void updateNodewProxyUrlToUsers(){
		try {
			String strUserId = ContactsHandler.getInstance().getLoggedInUser();
			String siteName = strUserId.substring(strUserId.lastIndexOf("@")+1);
			String strWebSocketURL = WSSharePreferences.getInstance().getParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip");
			if(strWebSocketURL == null || strWebSocketURL.isEmpty())
				strWebSocketURL = WorldsmartProperties.DEFAULT_NODE_IP;
			
			// WSUtil.doFormat fills the "?" placeholders in array order: sid, site name, node
			// proxy URL, user id.
			String json = "{\"sid\":\"?\",\"sitename\":\"?\",\"urls\":[\"?\"],\"orginalmoderatorname\":\"?\"}";
			String finalJSON = WSUtil.doFormat(json, new String[]{
					getSid(), siteName, strWebSocketURL ,strUserId
			});
			WSLog.writeErrLog(TAG, "strWebSocketURL "+strWebSocketURL);
			// 257: share the node proxy url
			StreamHandler.getInstance().onOutGoingCommentMessage(getSid(), getTeamName(), finalJSON, getSMsgId(), getOriginalMessage(), (isDirectStream()?1:0), 257, new JSONObject());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateNodewProxyUrlToUsers] Exeption : "+e);
		}
	}
}
