/*
 * Turns server push events about ACD and non-ACD calls, agent login and logoff, presence,
 * supervisor and pull-out privileges, SLA/KPI metrics and unavailable comments into updates of
 * ULMHandler's in-memory maps and of database rows, through ULMDBHandler or UCCDBOperations. Each
 * handler reads its fields from an XMLParser or a JSON string, writes the change, and then either
 * calls ULMHandler.onUpdateULMDetails with a refresh code or sends a WSNotification. One shared
 * instance is obtained through getInstance. Every handler catches its own exceptions and logs
 * them, so bad input ends that handler without reaching the caller. Web API requests go out
 * through WebUccAsyncTask, and their callbacks are routed by the inner AsyncWebListener on task id
 * and opcode.
 */
package com.veldarix.mobile.helper.ulm;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.AppUpdateHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ULMHelper {
	
	/**
	 * Created lazily by getInstance and set back to null by destroy, so the next getInstance after
	 * destroy builds a fresh helper with activeCallsCount back at zero.
	 */
	static ULMHelper ulmHelper;
	String TAG = ULMHelper.class.getCanonicalName();
	
	/**
	 * Incremented once per handled ACD active-call event in onACDActiveCall; this class never
	 * decrements it, so it only returns to zero when the instance is recreated.
	 */
	private int activeCallsCount = 0;
	
	/**
	 * Returns the shared helper, creating it on the first call and again after destroy; if
	 * construction fails, the error is logged and the current static value is returned.
	 */
	public static ULMHelper getInstance(){
		try {
			if(ulmHelper == null){
				ulmHelper = new ULMHelper();
			}
		} catch (Exception e) {
			WSLog.writeErrLog("ULMHelper", "Exception in getInstance :: "+e);
		}
		return ulmHelper;
	}
	
	/**
	 * Only drops the static reference; the maps held by ULMHandler and the database rows are left
	 * as they are.
	 */
	public void destroy(){
		ulmHelper = null;
	}

	/**
	 * Records an agent login: the trimmed "time" value fills the login-time argument and two later
	 * time arguments of addLogInAgent, and WrapupTime goes into the idle-time argument. Fixed
	 * literals and the code "2000" fill the remaining arguments, and refresh code 6 is then
	 * requested.
	 */
	public void onAgentLogin(XMLParser xmlParser){
		try {
			String agentIdleTime = xmlParser.getData("Message.XMLChatter", "WrapupTime");
			String idolTime = xmlParser.getData("Message.XMLChatter", "IdleTime");
			String presence = xmlParser.getData("Message.XMLChatter", "Presence");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			String loginTime = xmlParser.getData("Message.XMLChatter", "time");
			// A missing time value stays null and is passed on as is; only a present value is
			// trimmed.
			if (loginTime != null) {
				loginTime = loginTime.trim();
			}
			
			ULMDBHandler.getInstance().addLogInAgent(agentName, queueName,loginTime, agentIdleTime, presence, loginTime,
					"0", "null", "null", loginTime, "0", "2000");
			// Code 6 is the same refresh that onACDAgentOption, onACDAgentOptionPending and
			// processLoggedInAgentsWhileAddUser request after changing agent rows.
			ULMHandler.getInstance().onUpdateULMDetails(6);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in agentLogin_FromIM :: "+e);
		}
	}
	
	public void onAgentLogoff(XMLParser xmlParser){
		try {
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			
			// The argument order here is queue then agent, the reverse of addLogInAgent, which
			// takes agent then queue.
			ULMDBHandler.getInstance().addUlmLogOffAgents(queueName, agentName, "2001");
			ULMHandler.getInstance().onUpdateULMDetails(7);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onAgentLogoff :: "+e);
		}
	}
	
	public void onACDWaitingCall(XMLParser xmlParser){
		try {
			String callerId = xmlParser.getData("Message.XMLChatter", "CallerId");
			String callTime = xmlParser.getData("Message.XMLChatter", "TimeSec");
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String siteId = xmlParser.getData("Message.XMLChatter", "SiteId");
			
			// Wait time in seconds is the current epoch second minus TimeSec; for example, with
			// now at 1,700,000,100 and TimeSec at 1,700,000,040 the duration is 60. A missing or
			// non-numeric TimeSec throws here, so nothing is stored and no refresh is sent.
			long callDuration = ((System.currentTimeMillis()/1000)-Long.parseLong(callTime));
			
			ContentValues contentValues = new ContentValues();
			contentValues.put("callerid", callerId);
			contentValues.put("callduration", callDuration);
			contentValues.put("uniqueid", uniqueId);
			contentValues.put("tname", queueName);
			contentValues.put("siteid", siteId);
			// entry_type tags the row's kind; other handlers use ULM_TYPE_ACTIVE_CALLS,
			// ULM_TYPE_NON_ACD_CALLS or the literal 27 under the same key.
			contentValues.put("entry_type", ULMConstants.ULM_TYPE_CALLS_IN_QUEUE);
			
			ULMHandler.getInstance().setWaitingCall(uniqueId, contentValues);
			ULMHandler.getInstance().onUpdateULMDetails(3);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onACDWaitingCall :: "+e);
		}
	}
	
	/**
	 * Moves a queued call to the active set: any values already stored for the UniqueId are reused
	 * and updated in place, then the call is stored as active, removed from the waiting map,
	 * counted, and refresh code 1 is sent. The duration stored here is the raw "Time" string, not
	 * a computed number of seconds.
	 */
	public void onACDActiveCall(XMLParser xmlParser){
		try {
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String callerId = xmlParser.getData("Message.XMLChatter", "CallerId");
			String callTimeInSec = xmlParser.getData("Message.XMLChatter", "TimeSec");
			String callDuration = xmlParser.getData("Message.XMLChatter", "Time");
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String siteId = xmlParser.getData("Message.XMLChatter", "SiteId");
			String recMode = xmlParser.getData("Message.XMLChatter", "RecMode");
			
			long timeInSec = System.currentTimeMillis()/1000;
			
			// TimeSec is parsed before anything is stored, so a missing or non-numeric value ends
			// the handler in the catch block and leaves both maps untouched.
			long callTimeSec = Long.parseLong(callTimeInSec);
			
			// Empty and absent site ids are both stored as null.
			if (siteId == null || siteId.equalsIgnoreCase("")) {
				siteId = null;
			}
			ContentValues contentValues = (ContentValues) ULMHandler.getInstance().getActiveCallsMap().get(uniqueId);
			if (contentValues == null) {
				contentValues = new ContentValues();
			}
			// A caller id of "none" (in any case) or an empty one is not written, so a caller id
			// kept from an earlier event for the same call survives.
			if (callerId != null && !(callerId.equalsIgnoreCase("none") || callerId.isEmpty())) {
				contentValues.put("callerid", callerId);
			}
			
			contentValues.put("agentname", agentName);
			contentValues.put("tname", queueName);
			contentValues.put("callduration", callDuration);
			contentValues.put("uniqueid", uniqueId);
			contentValues.put("siteid", siteId);
			contentValues.put("recording_mode", recMode);
			contentValues.put("entry_type", ULMConstants.ULM_TYPE_ACTIVE_CALLS);
			
			// The call is added as active before it is removed from waiting, so it is present in
			// at least one of the two maps throughout.
			ULMHandler.getInstance().setActiveCall(uniqueId, contentValues);
			ULMHandler.getInstance().removeWaitingCall(uniqueId);
			
			activeCallsCount++;
			
			ULMHandler.getInstance().onUpdateULMDetails(1);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onACDActiveCall :: "+e);
		}
	}
	
	/**
	 * Connect-call events read their fields from the Message root, not from XMLChatter, and are
	 * keyed by the "user" value, so each user holds one entry. Status 2 deletes that entry and
	 * sends refresh 28; any other number stores a fresh record and sends refresh 27. A non-numeric
	 * status throws and is only logged.
	 */
	public void onReceiveConnectCall(XMLParser xmlParser){
		try {
			String status = xmlParser.getData("Message", "status");
			String sessionId = xmlParser.getData("Message", "sessionid");
			String moderatorName = xmlParser.getData("Message", "mod_name");
			String duration = xmlParser.getData("Message", "duration");
			String medaType = xmlParser.getData("Message", "mediatype");
			String sid = xmlParser.getData("Message", "sid");
			String smsgid = xmlParser.getData("Message", "smsgid");
			String tname = xmlParser.getData("Message", "tname");
			String rname = xmlParser.getData("Message", "user");
			
			if(Integer.parseInt(status) == 2){
				//Call Delete
				ULMHandler.getInstance().removeConnectCall(rname);
				ULMHandler.getInstance().onUpdateULMDetails(28);
			}else{
				ContentValues contentValues = new ContentValues();
				
				contentValues.put("status", status);
				contentValues.put("sessionid", sessionId);
				contentValues.put("moderatorname", moderatorName);
				contentValues.put("duration", duration);
				contentValues.put("mediatype", medaType);
				contentValues.put("sid", sid);
				contentValues.put("smsgid", smsgid);
				contentValues.put("tname", tname);
				// The literal 27 matches the refresh code sent for this kind of entry.
				contentValues.put("entry_type", 27);
				contentValues.put("rname", rname);
				
				ULMHandler.getInstance().setConnectCallsMap(rname, contentValues);
				ULMHandler.getInstance().onUpdateULMDetails(27);
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onReceiveConnectCall :: "+e);
		}
	}
	
	/**
	 * Status 2 is the removal path: Event 1 removes the call outright, Event 2 removes it only
	 * when isRingingCallAvailable confirms the stored call is ringing, and any other event is
	 * ignored. Every other status stores the full record keyed by CallId and sends refresh 2;
	 * removals send refresh 12.
	 */
	public void onNonACDCall(XMLParser xmlParser){
		try {
			String status = xmlParser.getData("Message.XMLChatter", "Status");
			String callId = xmlParser.getData("Message.XMLChatter", "CallId");
			String event = xmlParser.getData("Message.XMLChatter", "Event");
			int iStatus = Integer.parseInt(status);
			if (iStatus == 2) {
				// Event is parsed on each check, so a missing Event throws on a Status 2 message
				// and nothing is removed.
				if (Integer.parseInt(event) == 1) {
					ULMHandler.getInstance().removeNonAcdCall(callId);
					ULMHandler.getInstance().onUpdateULMDetails(12);
				}else if (Integer.parseInt(event) == 2 && isRingingCallAvailable(callId)) {
				   ULMHandler.getInstance().removeNonAcdCall(callId);
				   ULMHandler.getInstance().onUpdateULMDetails(12);
				}
			}else{
				String caller = xmlParser.getData("Message.XMLChatter", "Caller");
				String callee = xmlParser.getData("Message.XMLChatter", "Callee");
				String time = xmlParser.getData("Message.XMLChatter", "Time");
				String timeStamp = xmlParser.getData("Message.XMLChatter", "TimeSec");
				String cnam = xmlParser.getData("Message.XMLChatter", "Cnam");
				String aor = xmlParser.getData("Message.XMLChatter", "Aor");
				String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
				String callType = xmlParser.getData("Message.XMLChatter", "CallType");
				String callToken = xmlParser.getData("Message.XMLChatter", "CallToken");
				String recMode = xmlParser.getData("Message.XMLChatter", "RecMode");

				// An absent or empty RecMode defaults to 0; a non-numeric value throws and the
				// whole record is dropped.
				int recordingMode = 0;
				if(recMode != null && !recMode.isEmpty()){
					recordingMode = Integer.parseInt(recMode);
				}
				
				ContentValues contentValues = new ContentValues();
				contentValues.put("caller", caller);
				contentValues.put("callee", callee);
				contentValues.put("calltype", callType);
				contentValues.put("time", time);
				contentValues.put("tname", queueName);
				contentValues.put("cnam", cnam);
				contentValues.put("aor", aor);
				contentValues.put("event", event);
				contentValues.put("calltoken", callToken);
				contentValues.put("callid", callId);
				// Status is stored as an int and event as the raw string; isRingingCallAvailable
				// reads them back in those forms.
				contentValues.put("status", iStatus);
				contentValues.put("recording_mode", recordingMode);
				contentValues.put("entry_type", ULMConstants.ULM_TYPE_NON_ACD_CALLS);
				
				ULMHandler.getInstance().setNonAcdCall(callId, contentValues);
				ULMHandler.getInstance().onUpdateULMDetails(2);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onNonACDCall :: "+e);
		}
	}
	
	/* update recording mode for non acd call */
	public void onNonACDMonitor(XMLParser xmlParser){
		try {
			// The UniqueId field is matched against the CallId keys that onNonACDCall uses; when
			// no stored call matches, nothing is changed and no refresh is sent.
			String callId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String modeStatus = xmlParser.getData("Message.XMLChatter", "ModeStatus");
			int recordingMode = 0;
			// An empty or missing ModeStatus sets the recording mode to 0.
			if(modeStatus != null && !modeStatus.isEmpty() ) {
				 recordingMode = Integer.parseInt(modeStatus);
			} 
			HashMap<String, ContentValues> nonAcdCallsMap = ULMHandler.getInstance().getNonAcdCallsMap();
			if(nonAcdCallsMap != null && nonAcdCallsMap.size() > 0 && nonAcdCallsMap.containsKey(callId)){
				
				ContentValues contentValues = nonAcdCallsMap.get(callId);
				if (contentValues != null) {
					// The stored ContentValues is changed in place and then set again, so refresh
					// 2 redraws the same call with its new mode.
					contentValues.put("recording_mode", recordingMode);
				}
				ULMHandler.getInstance().setNonAcdCall(callId, contentValues);
				ULMHandler.getInstance().onUpdateULMDetails(2);
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onNonACDCall :: "+e);
		}
	}
	
	public void onRemoveAcdActiveCall(XMLParser xmlParser){
		try {
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			
			// Removal uses only UniqueId; refresh code 10 follows even when no active call had
			// that id.
			ULMHandler.getInstance().removeActiveCall(uniqueId);
			
			ULMHandler.getInstance().onUpdateULMDetails(10);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Eception in onRemoveAcdActiveCall :: "+e);
		}
	}
	
	/**
	 * Logs a call that left the queue as a missed call: its epoch-second Time becomes a UTC date
	 * string, a row is inserted with that date and the literal "Today", and only then is the call
	 * removed from the waiting map and refresh 11 sent. If Time does not parse, no row is written
	 * and the call stays waiting.
	 */
	public void onRemoveAcdWaitingCall(XMLParser xmlParser){
		try {
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String callerId = xmlParser.getData("Message.XMLChatter", "CallerId");
			String callTime = xmlParser.getData("Message.XMLChatter", "Time");
			String overFlow = xmlParser.getData("Message.XMLChatter", "OverFlow");
			
			// A UTC calendar makes the formatted date independent of the device's time zone,
			// because DateFormat.format uses the calendar's zone.
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			// Time is in seconds, so it is scaled to milliseconds; for example, 86400 becomes
			// 86,400,000 ms and formats as 1970-01-02 00:00:00.
			cal.setTimeInMillis(Long.parseLong(callTime) * 1000L);
			String currentdate = DateFormat.format("yyyy-MM-dd HH:mm:ss", cal).toString();

			String  query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_MISSEDCALLS_INSERT,
					new String[]{uniqueId, callerId, queueName, overFlow, "", callTime, currentdate, "Today"});

			UCCDBOperations.getInstance().executeQuery(query,null);

			ULMHandler.getInstance().removeWaitingCall(uniqueId);
			
			ULMHandler.getInstance().onUpdateULMDetails(11);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onRemoveAcdWaitingCall] Exception :: "+e);
		}
	}
	
	public void onACDCallRecordingMode(XMLParser xmlParser){
		try {
			String modeType = xmlParser.getData("Message.XMLChatter", "ModeType");
			String modeStatus = xmlParser.getData("Message.XMLChatter", "ModeStatus");
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			String groupName = xmlParser.getData("Message.XMLChatter", "GroupName");
			
			String recordingMode = modeType;
			
			// A ModeStatus of "0" clears the mode by storing the literal string "null"; any other
			// status, or none, stores ModeType as given.
			if (modeStatus != null && modeStatus.equalsIgnoreCase("0")) {
				recordingMode = "null";
			}
			 
			ULMDBHandler.getInstance().updateRecordingMode(groupName, agentName, recordingMode, "2009");
			
			// The agents view is refreshed through a notification rather than a ULMHandler refresh
			// code.
			WSNotification.getInstance().sendNotification("notification_ulm_agents_dynamic_update", "1");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onACDCallRecordingMode :: "+e);
		}
	}
	
	public void onACDCallPickupStatus(XMLParser xmlParser){
		try {
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String status = xmlParser.getData("Message.XMLChatter", "Status");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put(ULMConstants.WS_ULM_UNIQUEID_KEY, uniqueId);
			hashMap.put(ULMConstants.WS_ULM_GROUPNAME_KEY, queueName);
			hashMap.put(ULMConstants.WS_ULM_CALLPULLPUSH_STATUS_KEY, status);
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onACDCallPickupStatus :: "+e);
		}
	}
	
	/**
	 * Keeps the agent's latest wrap-up values in memory, keyed by agent name, and also writes them
	 * to the agent's row with code "2021" and -1L as the last argument.
	 * updateAgentIdleTimerForAllQueues calls the same database method with "0", "2022", a null
	 * time and the parsed idle duration instead.
	 */
	public void updateWrapUpTime(XMLParser xmlParser){
		try {
			long wrapUpTime = xmlParser.getLongData("Message.XMLChatter", "WrapupTime");
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			String groupName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String currentTime = xmlParser.getData("Message.XMLChatter", "time");
			int agentIdleTimer = xmlParser.getIntData("Message.XMLChatter", "agentidletimer");
			String ansgroupname = xmlParser.getData("Message.XMLChatter", "ansgroupname");

			ContentValues contentValues = new ContentValues();

			contentValues.put("WrapupTime", wrapUpTime);
			contentValues.put("AgentName", agentName);
			contentValues.put("GroupName", groupName);
			contentValues.put("time", currentTime);
			contentValues.put("ansgroupname", ansgroupname);
			contentValues.put("agentidletimer", agentIdleTimer);
			
			ULMHandler.getInstance().setUlmWrapTimeAgent(agentName, contentValues);
			// ""+wrapUpTime turns the parsed long into its decimal string for the database call.
			ULMDBHandler.getInstance().updateAgentWrapupTime(groupName, agentName, ""+wrapUpTime, "2021", agentIdleTimer, currentTime, -1L);

			WSNotification.getInstance().sendNotification("notification_ulm_agents_dynamic_update", "1");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateWrapUpTime] Exception :: "+e);
		}
	};
	
	public void updateAgentIdleTimerForAllQueues(XMLParser xmlParser){
		try {
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			int agentIdleTimer = xmlParser.getIntData("Message.XMLChatter", "agentidletimer");
			long idledduration = xmlParser.getLongData("Message.XMLChatter","IdleTime");

			// The wrap-up argument is fixed at "0" and the time at null; only the idle timer and
			// the IdleTime duration carry the new values.
			ULMDBHandler.getInstance().updateAgentWrapupTime(queueName, agentName, "0", "2022", agentIdleTimer, null, idledduration);

			WSNotification.getInstance().sendNotification("notification_ulm_agents_dynamic_update", "1");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateAgentIdleTimerForAllQueues] Exception :: "+e);
		}
	};
	
	/**
	 * Marks which agent a waiting call is ringing, storing only the part of AgentName before the
	 * first '@'; for example, "a1@b" is stored as "a1". Calls not already in the waiting map are
	 * ignored, and a missing AgentName throws on split and is only logged.
	 */
	public void onWaitCallRoute(XMLParser xmlParser){
		try {
			String ringingAgent = xmlParser.getData("Message.XMLChatter", "AgentName");
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			
			ContentValues contentValues = (ContentValues) ULMHandler.getInstance().getWaitingCallsMap().get(uniqueId);
			
			if (contentValues != null) {
				contentValues.put("ringing", ringingAgent.split("@")[0]);
				
				ULMHandler.getInstance().setWaitingCall(uniqueId, contentValues);
				
				ULMHandler.getInstance().onUpdateULMDetails(3);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onWaitCallRoute :: "+e);
		}
	}

	/**
	 * Removing the ringing key returns the waiting call to its unrouted state before refresh 3
	 * redraws the queue.
	 */
	public void onWaitCallRouteRemove(XMLParser xmlParser){
		try {
			String uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			
			ContentValues contentValues = (ContentValues) ULMHandler.getInstance().getWaitingCallsMap().get(uniqueId);
			
			if (contentValues != null) {
				contentValues.remove("ringing");
				ULMHandler.getInstance().setWaitingCall(uniqueId, contentValues);
				ULMHandler.getInstance().onUpdateULMDetails(3);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Eception in onWaitCallRouteRemove :: "+e);
		}
	}
	
	public void onACDAgentOption(XMLParser xmlParser){
		try {
			String pstream = xmlParser.getData("Message", "pstream");
			// A pstream of "1" is answered only with a bulk acknowledgement and nothing else is
			// processed; a missing pstream throws here and is only logged.
			if (pstream.equalsIgnoreCase("1")) {
				IMConnector.getInstance().sendBulkACK(xmlParser);
				return;
			}
			String proType = xmlParser.getData("Message.CallDetails", "status_type");
			String queueName = xmlParser.getData("Message.CallDetails", "GroupName");
			String agentName = xmlParser.getData("Message.CallDetails", "AgentName");
			String comment = xmlParser.getData("Message.CallDetails", "comment");
			if (xmlParser.getIntData("Message", "pstream") == 1) {
				proType = xmlParser.getData("Message.Message.CallDetails", "status_type");
				queueName = xmlParser.getData("Message.Message.CallDetails", "GroupName");
				agentName = xmlParser.getData("Message.Message.CallDetails", "AgentName");
				comment = xmlParser.getData("Message.Message.CallDetails", "comment");
			}
			// The comment is decoded before storage, the same way onACDAgentOptionPending and
			// showPresence_OnThePhone decode their status text.
			comment = MessengerHelper.getInstance().decodeUserStatus(comment);
			
			// Only an empty queue name applies the status across all queues; a null queue name
			// still takes the per-queue branch.
			if (queueName != null && queueName.isEmpty()) {
				ULMDBHandler.getInstance().processACDAgentStatusAllQ(agentName, proType, comment, "2030");
			}else{
				ULMDBHandler.getInstance().processACDAgentStatusPerQ(agentName, queueName, proType, comment, "2030");
			}
			
			ULMHandler.getInstance().onUpdateULMDetails(6);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onACDAgentOption] Exception  :: "+e);
		}
	}

	public void onACDAgentOptionPending(XMLParser xmlParser){
		try{
			// "data" maps each queue to a list of {agent: status, "comment": encodedComment} entries
			String tMessageObject = xmlParser.getData("Message","data");

			// The whole string is parsed as a JSON object; a parse failure skips every queue and
			// the refresh.
			JSONObject jsonObject = new JSONObject(tMessageObject);
			Iterator<String> iterator = jsonObject.keys();

			while (iterator.hasNext()){

				String queueName = iterator.next();
				if (queueName != null && jsonObject.has(queueName)) {
					JSONArray tJsonArray = jsonObject.getJSONArray(queueName);
					for(int i=0; i<tJsonArray.length(); i++){
						JSONObject childJson = (JSONObject) tJsonArray.get(i);
						Iterator<String> callerNames = childJson.keys();
						// Only the first key returned for each element is used as the agent name,
						// with its value as the status; the element's "comment" value is decoded
						// as the status text.
						if(callerNames.hasNext()){
							String callerName = callerNames.next();
							String data = childJson.getString(callerName);
							// A missing "comment" throws JSONException, and since the catch sits
							// outside both loops, the remaining entries and refresh 6 are skipped.
							String commentID = childJson.getString("comment");
							String newString = MessengerHelper.getInstance().decodeUserStatus(commentID);

							ULMDBHandler.getInstance().processACDAgentStatusPerQ(callerName, queueName, data, newString, "2031");
						}
					}
				}
			}

			ULMHandler.getInstance().onUpdateULMDetails(6);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onACDAgentOptionPending] Exception  :: " + e );
		}
	}
	
	/**
	 * Builds the text shown for an agent's presence: cmstatus 1 uses the decoded cmstatus_val,
	 * taking only the part after the first '#' when one is present, or "In Connect Meeting" when
	 * the value is empty; otherwise Status 1 gives "On The Phone". Status 2 removes the agent's
	 * entry, and any other status replaces it with a new record.
	 */
	public void showPresence_OnThePhone(XMLParser xmlParser){
		try {
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			int status = xmlParser.getIntData("Message.XMLChatter", "Status");
			String callType = xmlParser.getData("Message.XMLChatter", "CallType");
			String cmstatus = xmlParser.getData("Message.XMLChatter", "cmstatus");
			String cmStatusVal = xmlParser.getData("Message.XMLChatter", "cmstatus_val");
			
			// A non-numeric cmstatus throws here, so neither the map nor the view is updated.
			if(cmstatus != null && !cmstatus.isEmpty() && Integer.parseInt(cmstatus) == 1){
				if (cmStatusVal != null && !cmStatusVal.isEmpty()) {
					cmStatusVal = MessengerHelper.getInstance().decodeUserStatus(cmStatusVal);
					if (cmStatusVal.contains("#")) {
						// With a limit of -1, empty pieces are kept; for example, "x#Busy#y" gives
						// "Busy", and "#Away" gives "Away".
						cmStatusVal = cmStatusVal.split("#", -1)[1];
					}
				}else{
					cmStatusVal = "In Connect Meeting";
				}
			}else if (status == 1) {
				cmStatusVal = "On The Phone";
			}
			
			
			// The fetched entry is not reused: for any status other than 2 a new ContentValues
			// replaces it.
			ContentValues contentValues = ULMHandler.getInstance().presenceStatusMap.get(agentName);
			if (status == 2) {
				ULMHandler.getInstance().presenceStatusMap.remove(agentName);
			}else {
				contentValues = new ContentValues();
				contentValues.put("status", status);
				contentValues.put("calltype", callType);
				contentValues.put("cmstatus", cmstatus);
				contentValues.put("user_status", cmStatusVal);
				ULMHandler.getInstance().presenceStatusMap.put(agentName, contentValues);
			}
			
			WSNotification.getInstance().sendNotification("notification_ulm_presense_update", "1");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showPresence_OnThePhone] Exception :: "+e);
		}
	}
	
	/**
	 * Applies a batch of ACD supervisor changes, reading listcount indexed entries. An entry with
	 * an empty ActiveMode is skipped. A supervisor mode builds an insert-or-replace query, and any
	 * other mode builds a delete query for that queue and agent. All queries run in one
	 * executeQueries call, whose result is reported under "2011".
	 */
	public void onACDSupModeChange (XMLParser xmlParser){
		try {
			int listCount = xmlParser.getIntData("Message.XMLChatter", "listcount");
			ArrayList<String> listOfQueries = new ArrayList<String>();
			for(int i=0; i < listCount; i++){
				String queueName = xmlParser.getData(i, "Message.XMLChatter", "GroupName");
				String activeMode = xmlParser.getData(i, "Message.XMLChatter", "ActiveMode");
				String agentName = xmlParser.getData(i, "Message.XMLChatter", "Name");
				String CallPush = xmlParser.getData(i, "Message.XMLChatter", "CallPush");


				if(activeMode != null && !activeMode.isEmpty()){
					String query;
					if (ULMHandler.getInstance().isSupervisor(activeMode)) {
						String[] obj = new String[]{CallPush, queueName, activeMode, agentName};
						query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_ACD_SUP_PRIVIS_INSERT_OR_REPLACE, obj);
						listOfQueries.add(query);
					}else{
						String[] obj = new String[]{queueName, agentName};
						query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_DELETE_ACD_SUPPRIVS, obj);
					}
					listOfQueries.add(query);
				}
			}
			boolean isInserted = UCCDBOperations.getInstance().executeQueries(listOfQueries);
			StreamHandler.getInstance().setDataBaseInsertStatus("2011", isInserted);

			// AsyncTask.execute runs refresh 13 on the serial background executor, after the
			// queries have returned, so the caller's thread is not held by the reload.
			AsyncTask.execute(() -> ULMHandler.getInstance().onUpdateULMDetails(13));

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onACDSupModeChange] Exception :: " + e);
		}
	}
	
	/**
	 * Does the same as onACDSupModeChange for non-ACD privileges, with argument order agent, mode,
	 * queue for inserts and status key "2155".
	 */
	public void onNonACDSupModeChange (XMLParser xmlParser){
		try {
			int listCount = xmlParser.getIntData("Message.XMLChatter", "listcount");
			ArrayList<String> listOfQueries = new ArrayList<String>();
			for(int i=0; i < listCount; i++){
				String agentName = xmlParser.getData(i, "Message.XMLChatter", "AgentName");
				String activeMode = xmlParser.getData(i, "Message.XMLChatter", "ActiveMode");
				String queueName = xmlParser.getData(i, "Message.XMLChatter", "GroupName");
				String query;
				if(activeMode != null && !activeMode.isEmpty()){
					if (ULMHandler.getInstance().isSupervisor(activeMode)) {
						String[] obj = new String[]{agentName, activeMode, queueName};
						query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_NONACD_SUP_PRIVIS_INSERT_OR_REPLACE, obj);
						listOfQueries.add(query);
					}else{
						String[] obj = new String[]{queueName, agentName };
						query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_DELETE_NONACD_SUPPRIVS, obj);
					}
					listOfQueries.add(query);
				}
			}
			boolean isInserted = UCCDBOperations.getInstance().executeQueries(listOfQueries);
			StreamHandler.getInstance().setDataBaseInsertStatus("2155", isInserted);

			AsyncTask.execute(() -> ULMHandler.getInstance().onUpdateULMDetails(13));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onNonACDSupModeChange] Exception :: "+e);
		}
	}
	
	/**
	 * Every indexed entry gets an insert query, and its in-memory pull-out value is updated inside
	 * the same loop. The database batch runs after the loop, so memory is already changed even if
	 * the batch fails, and its result is reported under "2014". No refresh code or notification is
	 * sent.
	 */
	public void onCallPullOutChange(XMLParser xmlParser){
		try {
			int listCount = xmlParser.getIntData("Message.XMLChatter", "listcount");
			ArrayList<String> listOfQueries = new ArrayList<String>();
			for(int i=0; i < listCount; i++){
				String agentName = xmlParser.getData(i, "Message.XMLChatter", "AgentName");
				String queueName = xmlParser.getData(i, "Message.XMLChatter", "GroupName");
				String status = xmlParser.getData(i, "Message.XMLChatter", "Status");
				String query;
				String[] obj = new String[]{status, queueName, agentName};
				query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_CALL_PULLOUT_INSERT, obj);
				listOfQueries.add(query);
				updateCallPullOutInMemory(agentName, queueName, status);
			}
			boolean isInserted = UCCDBOperations.getInstance().executeQueries(listOfQueries);
			StreamHandler.getInstance().setDataBaseInsertStatus("2014", isInserted);
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Eception in onCallPullOutChange :: "+e);
		}
	}
	
	/**
	 * The agent name is stored under the "agentid" key together with the queue and the pull-out
	 * status.
	 */
	private void updateCallPullOutInMemory(String agentId, String queueName, String pullOutPriv){
		try {
			ContentValues contentValues = new ContentValues();
			contentValues.put("agentid", agentId);
			contentValues.put("tname", queueName);
			contentValues.put("status", pullOutPriv);
			
			ULMHandler.getInstance().updateCallPullOutPriv(contentValues, agentId, queueName);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Eception in updateCallPullOutInMemory :: "+e);
		}
	}

	/**
	 * Replaces the whole logoff-privilege list: the first query clears the table, and one insert
	 * follows for each '#'-separated name, so "a#b" yields the delete plus two inserts. A missing
	 * Agents value throws before anything runs.
	 */
	public void onAgentLogOffPrivChange (XMLParser xmlParser){
		try {
			String logOffAgentNames = xmlParser.getData("Message.XMLChatter", "Agents");

			ArrayList<String> listOfQueries = new ArrayList<String>();

			listOfQueries.add(WorldsmartQueriesList.QUERY_ULM_LOGOFF_PRIVIS_DELETE);

			ArrayList<ContentValues> listOflogOffPrivsAgents = new ArrayList<>();

			String[] splitArray = logOffAgentNames.split("#");		// logOff Agent names will be "#" seperated.

			for (String eachAgentName : splitArray) {
// collect agents and create list to update to Agent Dynamics
				ContentValues contentValues = new ContentValues();
				contentValues.put("agentname", eachAgentName);

				String query;
				String[] obj = new String[]{eachAgentName};
				query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_LOGOFF_PRIVIS_INSERT, obj);
				listOfQueries.add(query);
				listOflogOffPrivsAgents.add(contentValues);
			}

			// The batch result is not checked, so loadLogOffPrivs receives the new agent list
			// whether or not the database write succeeded.
			UCCDBOperations.getInstance().executeQueries(listOfQueries);

			ULMHandler.getInstance().loadLogOffPrivs(listOflogOffPrivsAgents);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Eception in onAgentLogOffPrivChange :: "+e);
		}
	}

	/**
	 * Only writes an info log line when called.
	 */
	public void onUlmLoadingDone(){
		try{
			WSLog.writeInfoLog(TAG, "[onUlmLoadingDone] -----");
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[onUlmLoadingDone] Exception :: " + e);
		}
	}


	/**
	 * Parses the string as JSON and stores each "SlaKpiInfo" entry in ULMHandler under a composite
	 * id: for QueueUserType "1" it is AgentName_GroupCode_SlakpiId, for example "a1_5_9"; for type
	 * "2" it is GroupCode_SlakpiId, for example "5_9". Any other type leaves uniqueid unset, so
	 * getAsString passes a null key. A missing field throws and stops the remaining entries and
	 * the notification.
	 */
	public void updateSLAKPIInfo(String xmlData){
		try {
			
			JSONObject jsonMessage = new JSONObject(xmlData);

				JSONArray slaArray = jsonMessage.getJSONArray("SlaKpiInfo");

				for (int i=0; i<slaArray.length(); i++) {
				
				JSONObject slaObj = slaArray.getJSONObject(i);
				
				ContentValues contentValues = new ContentValues();
				
				if (slaObj.get("QueueUserType") != null && slaObj.get("QueueUserType").toString().equals("1")) {
					contentValues.put("uniqueid", slaObj.get("AgentName")+""+"_"+slaObj.get("GroupCode")+""+"_"+slaObj.get("SlakpiId"));
				} else if (slaObj.get("QueueUserType") != null && slaObj.get("QueueUserType").toString().equals("2")) {
					contentValues.put("uniqueid", slaObj.get("GroupCode")+""+"_"+slaObj.get("SlakpiId"));
				}
				// Without ProtocolId the alarm status is set to 1 directly; with it,
				// prepareSLAKPIDetails picks the value.
				if(slaObj.has("ProtocolId")) {
					prepareSLAKPIDetails(slaObj, contentValues);
				}else {
					contentValues.put("alarm_status", 1);
				}
				
				contentValues.put("queueusertype", slaObj.getString("QueueUserType"));
				contentValues.put("queuename", slaObj.getString("GroupName"));
				contentValues.put("queuename", slaObj.getString("GroupName"));
				contentValues.put("queue_or_user", slaObj.getString("AgentName"));
				// "status" holds the actual value reported, and "metric" repeats the GroupCode
				// that also forms part of the id.
				contentValues.put("status", slaObj.getString("ActualStatusValue"));
				contentValues.put("metric", slaObj.getString("GroupCode"));
				contentValues.put("measurement", "");
				contentValues.put("operation", slaObj.getString("Operator"));
				contentValues.put("targetvalue", slaObj.getString("Target"));
				contentValues.put("sl_interval", "");
				
				ULMHandler.getInstance().setSLAKPI(contentValues.getAsString("uniqueid"), contentValues);
			}
			
			// One notification follows the whole batch, and only after every entry has been
			// stored.
			WSNotification.getInstance().sendNotification("notification_ulm_slakpi_update", "");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateSLAKPIInfo] Eception  :: "+e);
		}
	}
	
	/**
	 * Both groups of listed protocol ids set alarm_status to 1. Any other id uses the entry's
	 * StatusType when present, or 0 otherwise. A non-integer ProtocolId is logged and leaves
	 * alarm_status unset.
	 */
	private void prepareSLAKPIDetails(JSONObject dataObj, ContentValues conValues) {
		try {
			if(dataObj != null && conValues != null) {
				int protocolId = dataObj.getInt("ProtocolId");
				WSLog.writeInfoLog(TAG, "slakpi protocol id :::::::: "+protocolId+" :: "+conValues);
				switch (protocolId) {
				case ULMConstants.SLA_KPI_QUEUECALLOFFERED:
				case ULMConstants.SLA_KPI_QUEUECALLHANDLED:
				case ULMConstants.SLA_KPI_USERCALLHANDLED:
				case ULMConstants.SLA_KPI_ABANDONCALL:
				case ULMConstants.SLA_KPI_ABONDONCALLBACKCALL:
				case ULMConstants.SLA_KPI_USERMISSEDCALL:
				case ULMConstants.SLA_KPI_QUEUEOVERFLOW:
					conValues.put("alarm_status", 1);
				break;
				case ULMConstants.SLA_KPI_QUEUETIME:
				case ULMConstants.SLA_KPI_USERRINGTIME:
				case ULMConstants.SLA_KPI_USERHANDLEDTIME:
				case ULMConstants.SLA_KPI_ABANDONCALLTIME:
				case ULMConstants.SLA_KPI_ABONDONCALLBACKCALLTIME:
				case ULMConstants.SLA_KPI_USERIDLETIME:
					conValues.put("alarm_status", 1);
				break;
				default:
					if(dataObj.has("StatusType")) {
						conValues.put("alarm_status", dataObj.getInt("StatusType"));
					}else {
						conValues.put("alarm_status", 0);
					}	
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[prepareSLAKPIDetails] Eception  :: "+e);
		}
	}
	
	/**
	 * Each call creates its own WebUccAsyncTask with a new AsyncWebListener and the given
	 * ContentValues. The task runs on THREAD_POOL_EXECUTOR, so several requests can run at once,
	 * and results come back through the listener keyed by "asyc_id" and "opcode".
	 */
	public void sendULMAPIReq(ContentValues contentValues){
		try {
			WebUccAsyncTask asyncTask = new WebUccAsyncTask();
			asyncTask.setListener(new AsyncWebListener());

			asyncTask.setContentValues(contentValues);

			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendULMAPIReq] Exception "+e);
		}
	};
	
	/**
	 * Routes web task results first on the "asyc_id" value and then on "opcode"; task 56 with
	 * opcode 20011 or 20012 is the only combination acted on. If either key is absent, unboxing
	 * getAsInteger's null throws and the callback only logs.
	 */
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

		/**
		 * Results delivered in XML form are not acted on by this listener.
		 */
		@Override
		public void executeTask(ContentValues currentData, XMLParser xmlParser) {
		}

		@Override
		public void executeJSONFormatTask(ContentValues currentData, String tServiceName) {
			try {
				int iTaskID = currentData.getAsInteger("asyc_id");
				int opCode = currentData.getAsInteger("opcode");
				switch (iTaskID) {
					case 56: {
						switch (opCode) {
							// For 20011, "groupinfo" holds a JSON object whose "queuefilterjson"
							// field is itself a JSON string, so it is parsed twice before the
							// queue filters are applied and the three home and filter
							// notifications are sent.
							case 20011: {
								try {
									String groupInfo = currentData.getAsString("groupinfo");
									JSONObject groupInfoObj = new JSONObject(groupInfo);
									String queueFilterData = groupInfoObj.getString("queuefilterjson");
									JSONObject qfObj = new JSONObject(queueFilterData);

									ULMHandler.getInstance().updatesQFilterInfo(qfObj);
									WSNotification.getInstance().sendNotification("ws_notification_ulm_home_update", "");
									WSNotification.getInstance().sendNotification("notification_ulm_view_filter_server_update", "");
									WSNotification.getInstance().sendNotification("notification_ulm_filter_update_finish", "");
								} catch (Exception e) {
									WSLog.writeErrLog(TAG, "[AsyncWebListener][executeTask] Exception in WS_APIHANDLER_ULM_Q_FILTER_UPDATE : "+e);
								}
								break;
							}
							case 20012: {
								try {
									String groupInfo = currentData.getAsString("groupinfo");
									JSONObject groupInfoObj = new JSONObject(groupInfo);
									String filtersJson = groupInfoObj.getString("ulmviewfiltersjson");
									JSONObject vfObj = new JSONObject(filtersJson);
									// Invert every view filter flag received from the server
									Iterator<String> iterator = vfObj.keys();
									// For example, {"a":1,"b":0} becomes {"a":0,"b":1}, and any
									// value other than 1 becomes 1. A non-integer value throws and
									// stops the whole update. Replacing the value of an existing
									// key adds no keys, so iteration carries on over the same key
									// set.
									while (iterator.hasNext()) {
										String string = iterator.next();
										if (!vfObj.has(string)) {
											continue;
										}
										if (vfObj.getInt(string) == 1) {
											vfObj.put(string, 0);
										} else {
											vfObj.put(string, 1);
										}
									}
									ULMHandler.getInstance().updateViewFilterUpdates(vfObj);
									WSNotification.getInstance().sendNotification("ws_notification_ulm_home_update", "");
									WSNotification.getInstance().sendNotification("notification_ulm_view_filter_server_update", "");
									WSNotification.getInstance().sendNotification("notification_ulm_filter_update_finish", "");
								} catch (Exception e) {
									WSLog.writeErrLog(TAG, "[AsyncWebListener][executeTask] Exception in WS_APIHANDLER_ULM_VIEW_FILTER_UPDATE : "+e);
								}
								break;
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][executeTask] Exception "+e);
			}
		};
		
		@Override
		public void onTaskCompleted(ContentValues currentData) {
			try {
				int iTaskID = currentData.getAsInteger("asyc_id");
				int opCode = currentData.getAsInteger("opcode");
				WSLog.writeInfoLog(TAG, "[onTaskCompleted] iTask : "+iTaskID +" opcode "+ opCode);
				switch (iTaskID) {
					case 56: {
						switch (opCode) {
							// When the queue-filter task finishes, the ACD and non-ACD
							// super-privilege request is sent; opcode 20012 triggers nothing here.
							case 20011:
								ULMHandler.getInstance().sendRequestForACDANDNONACDSuperPrivilege();
								break;
						}
						break;
					}
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception "+e);
			}
			
		};
		
		@Override
		public void onError(ContentValues cvData) {

			try {
				int iTaskID = cvData.getAsInteger("asyc_id");
				int opCode = cvData.getAsInteger("opcode");
				switch (iTaskID) {
					case 56: {
						switch (opCode) {
							// A failure on either filter opcode sends the same connection-error
							// notification, with a null payload.
							case 20012:
							case 20011: {
								WSNotification.getInstance().sendNotification("notification_ulm_server_connection_error", null);
								break;
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception "+e);
			}
		}
	}
	
	/**
	 * Returns true only when the stored non-ACD call has status 1 and event "2". For example,
	 * after onNonACDCall stored status 1 with event "2", a Status 2 Event 2 message removes it,
	 * while one stored with event "1" stays. A missing status or a non-numeric event makes the
	 * parse throw, which is logged and gives false.
	 */
	private  boolean isRingingCallAvailable(String uniqueId){
		try {
			HashMap<String, ContentValues> nonAcdCallsMap = ULMHandler.getInstance().getNonAcdCallsMap();
			if(nonAcdCallsMap != null && nonAcdCallsMap.size() > 0 && nonAcdCallsMap.containsKey(uniqueId)){
				ContentValues nonAcdCallContentValues = nonAcdCallsMap.get(uniqueId);
				if (nonAcdCallContentValues == null) {
					return false;
				}
				int status = nonAcdCallContentValues.getAsInteger("status");
				int iReason = Integer.parseInt(nonAcdCallContentValues.getAsString("event"));
				if(status==1 && iReason==2){
					return true;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isRingingCallAvailable] Exception "+e);
		}
		return false;
	}
	
	/**
	 * Applies a batch of comment changes: type "2" entries are collected for deletion, type "1"
	 * entries are inserted or replaced, and other types are ignored. Deletions run before inserts.
	 * The reported status starts true, takes the delete result, and becomes false if the insert
	 * reports false. An empty array runs nothing and reports true; a parse failure reports
	 * nothing.
	 */
	public void onULMUnaavailableCommentAddDelete(String data, String statusKey){
		try {
			boolean isSuccess = true;
			ArrayList<ContentValues> insertCommentsArray = new ArrayList<ContentValues>();
			String deleteCommentIds = "";
			JSONArray jsonArray = new JSONArray(data);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String commentName = jsonObject.getString("comment");
				String commentId = jsonObject.getString("id");
				String commentType = jsonObject.getString("type");
				if (commentType.equalsIgnoreCase("2")) {
					if (deleteCommentIds.isEmpty()) {
						deleteCommentIds = commentId;
					}else {
						// Ids are joined with commas in array order; for example, ids 3 and then 7
						// give "3,7" for the single delete query.
						deleteCommentIds = deleteCommentIds+","+commentId;
					}
				}else if (commentType.equalsIgnoreCase("1")) {
					ContentValues values = new ContentValues();
					values.put("id", commentId);
					values.put("comment", commentName);
					insertCommentsArray.add(values);
				}
			}
			
			if (!deleteCommentIds.isEmpty()) {
				String query = WSUtil.doFormat(WorldsmartQueriesList.ULM_UNAVAILABLE_COMMENTS_DELETE, new String[]{deleteCommentIds});
				isSuccess = UCCDBOperations.getInstance().executeQuery(query, null);
			}
			
			if (insertCommentsArray.size() > 0) {
				ContentValues insertStatus = UCCDBOperations.getInstance().insertOrReplaceDataInDB("ulm_unavailable_comments", insertCommentsArray);
				if (!insertStatus.getAsBoolean("status")) {
					// The insert result only turns success to false; it never sets it back to true
					// after a failed delete.
					isSuccess = insertStatus.getAsBoolean("status");
				}
			}
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey, isSuccess);
			WSNotification.getInstance().sendNotification("notification_set_ulm_comment_add_delete", "");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onULMUnaavailableCommentAddDelete] Exception  :: "+e);
		}
	}
	
	public void onULMUnaavailableCommentEnableDisable(String data, String statusKey){
		try {
			JSONObject jsonObject = new JSONObject(data);
			int siteId = jsonObject.getInt("siteid");
			int display = jsonObject.getInt("display");
			
			// The display flag is saved only when the message's site id equals this device's
			// stored site id, yet success is reported for every parsed message. Only display 0
			// sends the disable notification.
			if (siteId == WSSharePreferences.getInstance().getIntParam("siteid")) {
				WSSharePreferences.getInstance().setIntParam("ulm_unavailable_commnets_display", display);
			}
			StreamHandler.getInstance().setDataBaseInsertStatus(statusKey, true);
			if (display == 0) {
				WSNotification.getInstance().sendNotification("notification_set_ulm_comment_feature_disable", "");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onULMUnaavailableCommentAddDelete] Exception  :: "+e);
		}
	}

	/**
	 * Works like onAgentLogin, but passes IdleTime and the "Time" field in the argument positions
	 * where onAgentLogin repeats the login time, and uses code "2153".
	 */
	public void processLoggedInAgentsWhileAddUser(XMLParser xmlParser){
		try {
			String agentIdleTime = xmlParser.getData("Message.XMLChatter", "WrapupTime");
			String idolTime = xmlParser.getData("Message.XMLChatter", "IdleTime");
			String presence = xmlParser.getData("Message.XMLChatter", "Presence");
			String queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String agentName = xmlParser.getData("Message.XMLChatter", "AgentName");
			String loginTime = xmlParser.getData("Message.XMLChatter", "time");
			String callTime = xmlParser.getData("Message.XMLChatter", "Time");

			if (loginTime != null) {
				loginTime = loginTime.trim();
			}

			ULMDBHandler.getInstance().addLogInAgent(agentName, queueName,loginTime, agentIdleTime, presence, idolTime,
					"0", "null", "null", callTime, "0", "2153");
			ULMHandler.getInstance().onUpdateULMDetails(6);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in agentLogin_FromIM :: "+e);
		}
	}

	/**
	 * Drops and recreates the missed-call table in one batch. Only when the batch succeeds is
	 * update 45 removed from AppUpdateHandler; on failure removeUpdateAfterCompletion is not
	 * called.
	 */
	public void dropULMMissedCallTableAndCreateNew() {
		try {
			ArrayList<String> listOfQueries = new ArrayList<String>();
			String missedCallDropTime = "DROP TABLE IF EXISTS ULMMISSEDCALLS";

			listOfQueries.add(missedCallDropTime);
			listOfQueries.add(WorldsmartQueriesList.QUERY_ULM_MISSED_CALLS_TABLE_CREATE);
			boolean isTableDropped = UCCDBOperations.getInstance().executeQueries(listOfQueries);
			WSLog.writeInfoLog(TAG, "[dropULMMissedCallTableAndCreateNew] status :: " + isTableDropped);
			if (isTableDropped) {
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(45);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[dropULMMissedCallTableAndCreateNew] Exception :: " + e);
		}
	}

	public void onACDOverFlow(XMLParser xmlParser) {
		try {

			String  uniqueId = xmlParser.getData("Message.XMLChatter", "UniqueId");
			String  queueName = xmlParser.getData("Message.XMLChatter", "GroupName");
			String  overFlow = xmlParser.getData("Message.XMLChatter", "OverFlow");

			// Sets the overflow destination on the missed-call row with this UniqueId, then
			// reloads that queue's details with code 20.
			String query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_MISSEDCALLS_UPDATE_DESTINATION,
					new String[]{overFlow, uniqueId});

			UCCDBOperations.getInstance().executeQuery(query, null);

			ULMHandler.getInstance().processToLoadULMPerQueueDetails(20, queueName);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onACDOverFlow]  Exception :: " + e);
		}
	}

	/**
	 * Sends a request with a reqtype header and the stored site id as a header, running
	 * WebServerInteraction on the thread pool that APPMediator supplies. Nothing in this method
	 * waits for or reads the response.
	 */
	public void AllowAgentsLogoutLoginPerQueues() {
		try{
			List<NameValuePair> headers = new ArrayList<NameValuePair>();
			headers.add(new BasicNameValuePair("reqtype", "mobile_allow_login_logout_perqueue"));

			int siteID = WSSharePreferences.getInstance().getIntParam("siteid");
			headers.add(new BasicNameValuePair("siteid", String.valueOf(siteID)));
			String[] reqParams = new String[]{"13112024", "mobile_settings"};
			WebServerInteraction webServerInteraction = new WebServerInteraction();
			webServerInteraction.headerNameValuePairs=headers;
			webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), reqParams);
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[AllowAgentsLogoutLoginPerQueues] Exception : " + e);
		}
	}

}
