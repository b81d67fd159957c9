/*
 * Tracks calls reported by ACE events, and parked calls, and sends the user's call actions either
 * to the local softphone or to the server. Incoming events arrive through onAceEvent and
 * onCallParkEvent. Until the stream is loaded they are queued, and onStreamLoadCompleted replays
 * them later. processACEEvent hands events for a live own softphone call to
 * processSoftPhoneCallEvents, and all others to processActiveACEEvent or processInActiveACEEvent
 * according to eventstate. Those two methods add and remove ACECallObject entries in callList,
 * keyed by "phonetype_callid", and a one-second timer drops ringing entries that outlive
 * RING_TIMEOUT. Outgoing actions go through sendACEEventToServer, which picks
 * performEventFromSoftphone or performEventFromAce after getEvent maps the action string to a
 * protocol code.
 */
package com.veldarix.mobile.ace;

import android.content.ContentValues;
import android.util.Log;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneGatewayProtocols;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ACEHandler {
	
	/**
	 * Lazily created shared instance. destroy sets it back to null, so the next getInstance builds
	 * a fresh handler with empty lists and a new timer.
	 */
	private static ACEHandler aceHandler = null;
	/**
	 * Only stored and returned here; no method in this class reads it.
	 */
	private String recentsAceCallUid;
	private static String TAG = ACEHandler.class.getName();
	/**
	 * Ring timeout in seconds, compared in checkRingStuckEntries against each entry's startTime in
	 * seconds. For example, an entry with startTime 1000 stays while the current time is 1060 and
	 * is removed once the current time reaches 1061, because the difference must be strictly
	 * greater than 60.
	 */
	private Integer RING_TIMEOUT            = 60;
	/**
	 * Entries are added on ring and connect events. They are removed when an inactive ring empties
	 * their branch map, on inactive connect events, by removeOtherCalls and by the ring timeout.
	 * Each entry's uid has the form "phonetype_callid", so one callid can appear once per phone
	 * type.
	 */
	private ArrayList<ACECallObject> callList = new ArrayList<ACECallObject>();
	/**
	 * Holds ACE events that arrived before the stream was loaded, in arrival order.
	 * onStreamLoadCompleted replays them but does not empty the list; only clearAllACECalls does.
	 */
	private ArrayList<ContentValues> pendingCallList = new ArrayList<ContentValues>();
	
	/**
	 * Each parked call is the raw event values, looked up by their "CallId" and "ParkNumber" keys.
	 */
	private ArrayList<ContentValues> callParkList = new ArrayList<>();
	/**
	 * Park events received before the web socket reported itself loaded, replayed by
	 * onStreamLoadCompleted after the ACE events.
	 */
	private ArrayList<ContentValues> pendingCallParkList = new ArrayList<>();
	/**
	 * Created with the handler, cancelled and set to null by checkRingStuckEntries once no call is
	 * ringing, and recreated by processActiveACEEvent when a ringing call appears again.
	 */
	private Timer ringTimer = new Timer();
	/**
	 * Maps a mac key to a comma-separated string of device labels built by onGotACECallStatus, for
	 * example "IP1,Softphone", and read by getACEBuddyStatus.
	 */
	private HashMap aceBuddyStatusMap = new HashMap();

	public ACEHandler() {
	}
	
	/**
	 * The check and the assignment are not synchronized, so the single instance relies on callers
	 * using it from one thread at a time.
	 */
	public static ACEHandler getInstance() {
		if(aceHandler == null)
			aceHandler = new ACEHandler();
		
		return aceHandler;
	}

	/**
	 * Cancels the ring timer first, so that no queued check runs against the handler after it is
	 * dropped.
	 */
	public static void destroy() {
		if(aceHandler != null && aceHandler.ringTimer != null) {
			aceHandler.ringTimer.cancel();
		}
		aceHandler = null;
	}

	public void setRecentsAceCallUid(String recentsAceCallUid) {
		this.recentsAceCallUid = recentsAceCallUid;
	}
	
	public String getRecentsAceCallUid() {
		return this.recentsAceCallUid;
	}
	/**
	 * Empties only the two queues of unprocessed events; callList and callParkList keep their
	 * entries.
	 */
	public void clearAllACECalls() {
		try {
			pendingCallList.clear();
			pendingCallParkList.clear();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in clearAllACECalls :: "+e);
		}
	}
	/**
	 * Drops every tracked ACE call without sending any notification, so listeners keep showing old
	 * data until the next update.
	 */
	public void clearAllActiveCalls() {
		try {
			callList.clear();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in clearAllActiveCalls :: "+e);
		}
	}
	
	/**
	 * Empties the live call and park lists but keeps the pending queues, so a later
	 * onStreamLoadCompleted can rebuild state from the queued events.
	 */
	public void clearACEAndParkCallListWhenSocketOpen (){
		callList.clear();
		callParkList.clear();
	}
	
	/**
	 * The live lists are cleared before the replay, so the resulting state depends only on the
	 * queued events. Replayed ACE events pass bReconnectStatus as true, and that flag is only
	 * written to the log further down. Park events are replayed after all call events.
	 */
	public void onStreamLoadCompleted() {
		try {
			callList.clear();
			callParkList.clear();
			for (ContentValues cwascallListValues : pendingCallList) {
				processACEEvent(cwascallListValues, true);
			}
			for (ContentValues callParkValues : pendingCallParkList) {
				processCallParkEvent(callParkValues);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in onStreamLoadCompleted :: "+e);
		}
	}
	
	/**
	 * bLoaded false means the stream is still loading, so the event is queued for
	 * onStreamLoadCompleted. bLoaded true processes it at once as a live event with
	 * bReconnectStatus false.
	 */
	public void onAceEvent(ContentValues values, boolean bLoaded) {
		try {
			if(!bLoaded) {
				pendingCallList.add(values);
			} else 
				processACEEvent(values, false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in onAceEvent :: "+e);
		}
	}

	/**
	 * Synchronized on the handler, like checkRingStuckEntries, so event processing and the timer's
	 * stuck-ring check never modify callList at the same moment.
	 */
	private synchronized void processACEEvent(ContentValues values, boolean bReconnectStatus) {
		try {
			WSLog.writeInfoLog(TAG, "processACEEvent --------------"+values);
			// ContentValues.getAsInteger returns null for a missing or unconvertible key.
			// Comparing that null with a number throws when it is unboxed, and the catch below
			// then only logs the event.
			Integer phoneType  = values.getAsInteger("phonetype");
			String callID = values.getAsString("callid");
			Integer eventState = values.getAsInteger("eventstate");
			SoftPhone callObject = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(callID);
			
			// A phone type of 0 with a live softphone call for this callid is the app's own call.
			// It updates the softphone object instead of callList and never reaches the ACE
			// handlers.
			if(phoneType == 0 && callObject != null && !callObject.isCallDisconnected()) {
				WSLog.writeInfoLog(TAG, "Processing the own call events --------------");
				processSoftPhoneCallEvents(values);
				return;
			}
			WSLog.writeInfoLog(TAG, "Count : " + callList.size() + ", dictionary :: " + values+", bReconnectStatus :: "+bReconnectStatus);
			// eventstate 1 marks the start of an event such as ring, connect, hold, mute or
			// record. Any other value is treated as its end.
			if(eventState == 1)
				processActiveACEEvent(values, bReconnectStatus);
			else
				processInActiveACEEvent(values, bReconnectStatus);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in processACEEvent :: "+e);
		}
	}
	
	/**
	 * Fills a newly created entry from the event values. It resets hold, mute, conference, record
	 * and connected time, and stamps startTime with the current epoch seconds, which the ring
	 * timeout later measures against. A parse or null failure part way through is caught here,
	 * leaving the fields after it unset.
	 */
	private void setParamsToACECallObject(ACECallObject aseCallObject, String uid, int callStatus, ContentValues dictionary) {
		try {
			String caller = dictionary.getAsString("caller");
			String callee = dictionary.getAsString("callee");
			String calltype = dictionary.getAsString("calltype");
			String strUser = ContactsHandler.getInstance().getLoggedInUser();

			aseCallObject.setUid(uid);
			aseCallObject.setCaller(caller);
			aseCallObject.setCallee(callee);
			aseCallObject.setHoldStatus(false);
			aseCallObject.setMuteStatus(false);
			aseCallObject.setConferenceHoldStatus(false);
			aseCallObject.setRecordStatus(false);
			aseCallObject.setConferenceStatus(false);
			aseCallObject.setCallStatus(callStatus);
			aseCallObject.setConnectedTime(0);
			aseCallObject.setStartTime((int) (System.currentTimeMillis() / 1000));
			aseCallObject.setCallid(dictionary.getAsString("callid"));
			aseCallObject.setPhoneType(dictionary.getAsInteger("phonetype"));
			aseCallObject.setCallAor(dictionary.getAsString("aor"));
			aseCallObject.setCallToken(dictionary.getAsString("calltoken"));
			aseCallObject.setTransferId(dictionary.getAsString("transferid"));
			aseCallObject.setContact(dictionary.getAsString("phonenumber"));
			aseCallObject.setWSCallType(dictionary.getAsInteger("wscalltype"));
			aseCallObject.setmAgent(dictionary.getAsString("magent"));
			
			if(calltype != null && !calltype.isEmpty()) {
				// A calltype that is not numeric throws here. The exception skips every assignment
				// below, including direction, display name and connected time.
				aseCallObject.setCallType(Integer.parseInt(calltype));
			}

			boolean isCalleridDisplay=false;
			// Any non-empty value other than "0" turns the caller-id display on, for example "1";
			// a missing key, "" or "0" leaves it off.
			if(dictionary.containsKey("iscalleriddisplay") && !dictionary.getAsString("iscalleriddisplay").isEmpty() && !dictionary.getAsString("iscalleriddisplay").equals("0")) {
				isCalleridDisplay=true;
			}
			aseCallObject.setCalleridDisplay(isCalleridDisplay);
			String cnam="";
			// The SPAM check is a case-sensitive substring test, so a cnam such as "SPAM RISK"
			// flags the call but "spam" does not.
			if(dictionary.containsKey("cnam")) {
				cnam=dictionary.getAsString("cnam");
				aseCallObject.setVerifiedCall(SoftPhoneHandler.getInstance().isVerifiedCall(cnam));

				if(cnam!=null && !cnam.isEmpty()) {
					if (cnam.contains("SPAM")) {
						aseCallObject.setSPAMCALL(true);
					}
				}
			}

			String disPlayName=null;
			boolean isFeatureCall = false;
				// Direction comes from comparing the logged-in user with the caller, ignoring
				// case. If the user is the caller, the call is outgoing and is shown by the
				// callee. Otherwise it is incoming and shown by the caller. Both branches test the
				// callee for a feature code: exactly four characters starting with "999", such as
				// "9991".
				if(strUser.equalsIgnoreCase(caller)) {
					disPlayName=SoftPhoneHandler.getInstance().getFormatedDisplayName(callee.trim(), cnam, isCalleridDisplay, "", null);
					aseCallObject.setDialedNumber(disPlayName);
					aseCallObject.setIncomingNumber("");
					aseCallObject.setDisplayName(disPlayName);
					aseCallObject.setIncomingStatus(false);
					if(callee.length()==4 && callee.startsWith("999")) {
						isFeatureCall=true;
					}
				} else {
					disPlayName=SoftPhoneHandler.getInstance().getFormatedDisplayName(caller.trim(), cnam, isCalleridDisplay, "", null);
					aseCallObject.setDialedNumber("");
					aseCallObject.setIncomingNumber(disPlayName);
					aseCallObject.setIncomingStatus(true);
					if(callee.length()==4 && callee.startsWith("999")) {
						isFeatureCall=true;
					}
				}
			aseCallObject.setDisplayName(disPlayName);

			boolean isSuperVisorCall=false;
			// Call ids prefixed "psup_" or "acdsup_" mark supervisor calls. Together with
			// feature-code calls they set the single combined flag.
			if(dictionary.getAsString("callid").startsWith("psup_") || dictionary.getAsString("callid").startsWith("acdsup_")) {
				isSuperVisorCall=true;
			}
			aseCallObject.setSupervisorOrFeatureCodeCall(isFeatureCall || isSuperVisorCall);
			
			boolean result;
			// Counts as connected to voicemail only when the event is 2 and block is 1. Event 6,
			// which is otherwise treated like 2, never sets it here.
			if(dictionary.getAsInteger("event") == 2   && dictionary.getAsInteger("block") == 1)
				result = true;
			else
				result = false;
			aseCallObject.setCallConnectedToVoicemail(result);

			// Only entries created in connected state, status 3, get a connected time here,
			// computed as current epoch seconds minus the event's time. For example, a current
			// time of 5000 and a time of 40 give 4960. A negative time is first clamped to 0,
			// giving the current seconds themselves.
			if(callStatus == 3){
				Long time = dictionary.getAsLong("time");
				if(time < 0){
					time =  0L ;
				}
				Long connTime = (System.currentTimeMillis() / 1000) - time;
				aseCallObject.setConnectedTime(connTime);
			}
			WSLog.writeInfoLog(TAG, "isIncomingCall :: " + aseCallObject.isIncomingCall() + " :: strUser :: " + strUser +
					" :: dialedNumber :: " + aseCallObject.getDialedNumber()+
					" :: incoming number :: " + aseCallObject.getIncomingNumber()+
					" connected time :: "+aseCallObject.getConnectedTime()+" :: calid :: "+aseCallObject.getCallid());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in setParamsToACECallObject :: "+e);
		}
	}
	
	/**
	 * Keeps the entry with this uid and drops every other entry sharing the callid, comparing
	 * case-insensitively. For example, with uid "2_abc", an entry "1_abc" is removed. Matches are
	 * collected first and removed in a second loop, so callList is not changed while it is being
	 * iterated.
	 */
	public void removeOtherCalls(String uid, String callid) {
		try {
			ArrayList<ACECallObject> removeList = new ArrayList<ACECallObject>();
			for (ACECallObject ASECallObject : callList) {
				if(!ASECallObject.getUid().equalsIgnoreCase(uid) && ASECallObject.getCallid().equalsIgnoreCase(callid)) {
					removeList.add(ASECallObject);
				}
			}
			for (ACECallObject ASECallObject : removeList) {
				callList.remove(ASECallObject);
			}	
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in removeOtherCalls :: "+e);
		}
	}

	/**
	 * Applies an event to the softphone's own call object, which is looked up by callid and held
	 * through its ACECallObject type. Nothing here touches callList. Every handled event ends with
	 * recents and contacts notifications, and the caller-name notification is sent only when
	 * eventstate is 1.
	 */
	private void processSoftPhoneCallEvents(ContentValues values) {
		try {
			Integer event 	 = values.getAsInteger("event");
			Integer eventstatus 	 = values.getAsInteger("eventstate");
		
			String strUid 			 = values.getAsString("callid");
			String pickedCall = values.getAsString("parkpickedcall");
			ACECallObject cwascallObject = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(strUid);
			if(cwascallObject == null) {
				WSLog.writeErrLog(TAG, "[processActiveSoftPhoneCallEvents] Call does not exist. ---- strUid :: " + strUid);
				return;
			}
			WSLog.writeInfoLog(TAG, "[processActiveSoftPhoneCallEvents] event ----------- " + event +" , uid ::"+cwascallObject.getUid());

			// Events 2 and 6 refresh the voicemail flag, call type, aor and agent fields in both
			// states. A start event whose "parkpickedcall" parses to 1 also refreshes the
			// caller-id display, SPAM and verified flags from cnam. A non-numeric parkpickedcall
			// throws and is caught below, which skips the notifications.
			switch (event) {
				case 2 :
				case 6 :
					if(eventstatus == 1) {
						cwascallObject.setCallConnectedToVoicemail(values.getAsInteger("block") == 1);
						cwascallObject.setWSCallType(values.getAsInteger("wscalltype"));
						cwascallObject.setCallAor(values.getAsString("aor"));
						cwascallObject.setmAgent(values.getAsString("magent"));

						if(pickedCall!= null && !pickedCall.isEmpty() && Integer.parseInt(pickedCall) == 1) {
							String cnam = values.getAsString("cnam");
							boolean isCalleriIDDisplay = false;

							String cidisplay=values.getAsString("iscalleriddisplay");
							if (cidisplay != null && !cidisplay.isEmpty() && !cidisplay.equals("0")) {
								isCalleriIDDisplay = true;
							}
							if (cnam != null && cnam.contains("SPAM")) {
								cwascallObject.setSPAMCALL(true);
							}
							cwascallObject.setVerifiedCall(SoftPhoneHandler.getInstance().isVerifiedCall(cnam));
							cwascallObject.setCalleridDisplay(isCalleriIDDisplay);
						}
					}else {
						cwascallObject.setCallConnectedToVoicemail((values.getAsInteger("block") == 1));
						cwascallObject.setWSCallType(values.getAsInteger("wscalltype"));
						cwascallObject.setCallAor(values.getAsString("aor"));
						cwascallObject.setmAgent(values.getAsString("magent"));
					}
					break;

				case 3 :
					// HOLD
					cwascallObject.setHoldStatus(eventstatus == 1);
					// Status 7 is used while the call is held and 3 once it is resumed. Events 4
					// and 5 below change only their flag, not the status.
					cwascallObject.setCallStatus(eventstatus == 1 ? 7 : 3);
					break;
				case 4 :
					// MUTE
					cwascallObject.setMuteStatus(eventstatus == 1);
					break;
				case 5 :
					// Record
					cwascallObject.setRecordStatus(eventstatus == 1);
					break;
					default:
						break;
			}
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			if(eventstatus == 1)
				WSNotification.getInstance().sendNotification("ws_notification_update_caller_name", null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processActiveSoftPhoneCallEvents]  Exception :: "+e );
		}
	}

	/**
	 * Starts or updates an ACE call entry. A ring event (1) creates a ringing entry or adds a
	 * branch to an existing one. Connect events (2, 6) create a connected entry or move an
	 * existing one to connected. Events 3 to 5 set flags. After each handled event it notifies
	 * listeners and, if anything is still ringing, starts the stuck-ring timer.
	 */
	private void processActiveACEEvent(ContentValues values, boolean bReconnectStatus) {
		try {
			Integer event = values.getAsInteger("event");
			Integer phoneType = values.getAsInteger("phonetype");
			String callID = values.getAsString("callid");
			// The key joins the phone type and the callid, for example phonetype 2 and callid
			// "abc" give "2_abc". The same call ringing on several phone types therefore has one
			// entry per type.
			String uid = phoneType + "_" + callID;
			ACECallObject aseCallObject = getCallObject(uid);

			if (aseCallObject == null) {
				// Ring and connect events may create a missing entry. Other events fall back to a
				// lookup by callid alone, but are dropped if the match is still ringing, since
				// ringing entries are only told apart by phone type.
				if (event != 1 && event != 2) {
					WSLog.writeErrLog(TAG, "[processActiveACEEvent] Ace call object not found uid : " + uid + ", nEvent " + event + " let me try with callid");
					aseCallObject = getCallObjectWithCallId(callID);
					if (aseCallObject == null) {
						WSLog.writeErrLog(TAG, "[processActiveACEEvent] Ace call object not found uid : " + uid + ", nEvent " + event + " tried with callid also not found : " + callID);
						return;
					} else {
						if (aseCallObject.getCallStatus() == 1) {
							WSLog.writeErrLog(TAG, "[processActiveACEEvent] Call is in Ring state so we can't consider only callid we should consider phone type too");
							return;
						}
						WSLog.writeInfoLog(TAG, "[processActiveACEEvent] This is bug from PBX or IM we got wrong phonetype here");
					}
				}
			}
			
			// Ring events for phone type 0 return before any list change or notification.
			if(event == 1 && phoneType == 0) {
				return;
			}
			
			switch (event) {
				// RING
				case 1:
					// A ring for an unknown uid creates an entry with status 1. A ring for an
					// entry already at status 3 is ignored.
					if (aseCallObject == null) {
						aseCallObject = new ACECallObject();
						callList.add(aseCallObject);
						setParamsToACECallObject(aseCallObject, uid, 1, values);
					} else {
						if(aseCallObject.getCallStatus() == 3) {
							WSLog.writeErrLog(TAG, "[processActiveACEEvent] Call Already Connected :: strUid : " + uid);
							return;
						}
					}

					String sBranch = values.getAsString("branch");
					ACEBranchObject aceBranchObj;

					// Each ring carries a branch id. A repeated branch returns without adding
					// anything or sending notifications, so duplicate ring events change nothing.
					if(aseCallObject.getBranchMap() != null && aseCallObject.getBranchMap().get(sBranch) != null) {
						WSLog.writeErrLog(TAG, "Branch already there :: " + uid);
						return;
					}

					aceBranchObj = new ACEBranchObject();
					aceBranchObj.setRemoteEventStatus(values.getAsInteger("RemoteEventSupport"));
					aceBranchObj.setMacid(values.getAsString("macid"));
					aceBranchObj.setBranch(values.getAsString("branch"));
					// Branch added.
					aseCallObject.getBranchMap().put(sBranch, aceBranchObj);

					// The incoming-call notification fires only for an incoming call on a phone
					// type above 0 that has no softphone call with the same callid. The ring list
					// notification below is sent in every case.
					if(phoneType > 0 && SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(values.getAsString("callid")) == null && aseCallObject.isIncomingCall()){
						SoftPhoneHandler.getInstance().sendNotification(SoftPhoneGatewayProtocols.WS_NOTIFICATION_INCOMING_CALL, aseCallObject.getUid());
					}
					WSNotification.getInstance().sendNotification("notification_ace_incoming_call", null);
					break;
				// Call connected
				case 2:
				// An entry created here starts at status 3, and an existing entry is set to 3 on
				// its first connect, so the "already connected" check below stops repeats.
				case 6:
					// The voicemail flag is refreshed on every connect, even a repeated one,
					// before the already-connected check exits the switch. That break still lets
					// the notifications and the timer check below run.
					if(aseCallObject == null) {
						aseCallObject = new ACECallObject();
						callList.add(aseCallObject);
						setParamsToACECallObject(aseCallObject, uid, 3, values);
					} else {
						aseCallObject.setCallConnectedToVoicemail(values.getAsInteger("block") == 1);
						if(aseCallObject.getCallStatus() == 3) {
							WSLog.writeErrLog(TAG, "Call Already Connected No need :: strUid : " + uid);
							break;
						}
						// Connected time is the current epoch seconds minus the event's time, for
						// example 5000 minus 40 gives 4960. The missing "time" key throws here and
						// is caught, leaving the status unchanged.
						aseCallObject.setConnectedTime((System.currentTimeMillis()/1000) - values.getAsLong("time"));
						aseCallObject.setCallStatus(3);
						if(values.getAsString("RemoteEventSupport") != null)
							aseCallObject.setRemoteEventStatus(values.getAsInteger("RemoteEventSupport"));
						// For an incoming call on a phone type above 0 with no matching softphone
						// call, a connect finishes any open softphone call activity and announces
						// the audio call status for the entry's uid.
						if(phoneType > 0 && SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(values.getAsString("callid")) == null && aseCallObject.isIncomingCall() && APPMediator.getInstance().getSoftPhoneCallActivityContext()!=null) {
							APPMediator.getInstance().getSoftPhoneCallActivityContext().finish();
						}
						if(phoneType > 0 && SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(values.getAsString("callid")) == null && aseCallObject.isIncomingCall()){
							WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", aseCallObject.getUid());
						}
					}
					// Once a call connects under one phone type, entries for the same callid under
					// other phone types are removed. For example, a ringing "1_abc" is dropped
					// when "2_abc" connects.
					removeOtherCalls(uid, values.getAsString("callid"));
					break;

				// HOLD
				case 3:
					// Events 3, 4 and 5 only set a flag. The entry may be the one found by callid
					// alone when the phone type did not match.
					aseCallObject.setHoldStatus(true);
					break;

				case 4:
					aseCallObject.setMuteStatus(true);
					break;

				case 5:
					aseCallObject.setRecordStatus(true);
					break;
				default:
					break;
			}
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			// Every path that reaches this point has an entry: ring and connect events create one,
			// and other events return early when none is found.
			WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", aseCallObject.getCallid());

			// Each active event processed while any entry is ringing schedules one more repeating
			// one-second check on the same timer, starting at once. All of those checks stop
			// together when checkRingStuckEntries cancels the timer.
			if(isRingCallExist()) {
				if(ringTimer  == null){
					ringTimer  = new Timer();
				}
				ringTimer.schedule(new TimerTask() {
					public void run() {
						checkRingStuckEntries();
					}
				}, 0, 1000);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in processActiveACEEvent :: "+e);
		}
	}
	
	/**
	 * Ends or clears what processActiveACEEvent set. Unlike the active path, every event here
	 * falls back to a lookup by callid alone when the uid is unknown, and still rejects a ringing
	 * match.
	 */
	private void processInActiveACEEvent(ContentValues values, boolean bReconnectStatus) {
		
		try {
			Integer event = values.getAsInteger("event");
			Integer phoneType = values.getAsInteger("phonetype");
			String callID = values.getAsString("callid");

			String uid = phoneType + "_" + callID;
			ACECallObject aseCallObject = getCallObject(uid);

			if (aseCallObject == null) {
				WSLog.writeErrLog(TAG, "[processInActiveACEEvent] Ace call object not found uid : " + uid + ", nEvent " + event + " let me try with callid");
				aseCallObject = getCallObjectWithCallId(callID);
				if (aseCallObject == null) {
					WSLog.writeErrLog(TAG, "[processInActiveACEEvent] Ace call object not found uid : " + uid + ", nEvent " + event + " tried with callid also not found : " + callID);
					return;
				} else {
					if (aseCallObject.getCallStatus() == 1) {
						WSLog.writeErrLog(TAG, "[processInActiveACEEvent ]Call is in Ring state so we can't consider only callid we should consider phone type too");
						return;
					}
					WSLog.writeInfoLog(TAG, "[processInActiveACEEvent] This is bug from PBX or IM we got wrong phonetype here");
				}
			}
			
			switch (event) {
				// RING
				case 1:
					// An inactive ring only applies to an entry that is still ringing; after
					// connect it is ignored. The event's branch is removed, and the entry leaves
					// callList once no branches remain. For example, with branches A and B, ending
					// A keeps the entry, and ending B then removes it.
					if(aseCallObject.getCallStatus() != 1) {// ring
						return;
					}
					// Removing the individual branches..
					String sBranch = values.getAsString("branch");
					// check weather teh branch exist or not
					ACEBranchObject aceBranchObject = aseCallObject.getBranchMap().get(sBranch);

					if(aceBranchObject == null) {
						return;
					}
					// remove the branch from the call
					aseCallObject.getBranchMap().remove(sBranch);
					// get the count of the dictionary
					int mobileCallsCount = aseCallObject.getBranchMap().size();

					if(aseCallObject.getBranchMap().isEmpty()) {
						callList.remove(aseCallObject);
					}
					WSNotification.getInstance().sendNotification("notification_ace_incoming_call", null);
					break;
				case 2:
				case 6:
					// A disconnect removes this entry and every entry sharing the callid under
					// other phone types.
					callList.remove(aseCallObject);
					removeOtherCalls(uid, values.getAsString("callid"));
					break;
				// HOLD
				case 3:
					aseCallObject.setHoldStatus(false);
					break;

				case 4:
					aseCallObject.setMuteStatus(false);
					break;

				case 5:
					aseCallObject.setRecordStatus(false);
					break;
					default:
						break;
			}
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			// The local reference is still valid after removal from callList, so the callid can be
			// sent for a call that has just ended.
			WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", aseCallObject.getCallid());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in processInActiveACEEvent :: "+e);
		}
	}



	/**
	 * Returns the first entry whose callid matches, ignoring case. When one callid exists under
	 * several phone types, the entry added earliest wins.
	 */
	public ACECallObject getCallObjectWithCallId(String strCallId) {
		try {
			for (ACECallObject asecallObject : callList) {
			 if(asecallObject.getCallid().equalsIgnoreCase(strCallId)) 
				  return asecallObject; 
			 }  
			 
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getCallObjectWithCallId :: "+e);
		} 
		return null;
	}
	
	/**
	 * Exact lookup by the "phonetype_callid" uid, ignoring case; null when absent.
	 */
	public ACECallObject getCallObject(String strUid) {
		try {
			for (ACECallObject asecallObject : callList) 
			 if(asecallObject.getUid().equalsIgnoreCase(strUid)) 
				  return asecallObject; 
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getCallObject :: "+e);
		}
		return null; 
	}
	 
	/**
	 * Looks in callList first, then asks the softphone for a call whose callid equals the given
	 * string. The same argument can therefore be an ACE uid or a softphone callid.
	 */
	public  ACECallObject getACECallObject(String strUid) {
		try {
			
			for (ACECallObject callObject : callList) { 
				if (callObject.getUid().equalsIgnoreCase(strUid)) { 
						return callObject; 
			 	}	
			}
						
			return SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(strUid);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getACECallObject :: "+e);
		}
		return null;
	}
	
	/**
	 * Returns a new map, not a view. It starts from a shallow clone of the softphone's active
	 * calls, then adds every ACE entry under its uid, overwriting on equal keys. Iterating the
	 * clones keeps this safe from concurrent list changes. On failure, whatever was merged so far
	 * is returned.
	 */
	public HashMap getCallList() {
		HashMap mergedHashMap =new HashMap();
		try {
			 mergedHashMap=(HashMap) SoftPhoneHandler.getInstance().getActiveCallsList().clone();
			 
			for(ACECallObject callObject : (ArrayList<ACECallObject>) callList.clone()) {
				
				mergedHashMap.put(callObject.getUid(),callObject);
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getCallList :: "+e);
		}
		return mergedHashMap;
	}

	/**
	 * True as soon as any softphone or ACE call is not on hold. Only the hold flag is checked, so
	 * a ringing entry also counts.
	 */
	public  boolean isConnectedCallExist() {
		try {
			HashMap activeCallsMap = (HashMap) SoftPhoneHandler.getInstance().getActiveCallsList().clone();
			Set e = activeCallsMap.keySet();
			Iterator key = e.iterator();
			while(key.hasNext()) {
				ACECallObject callObject = (ACECallObject) activeCallsMap.get(key.next().toString());
				if (callObject != null)  {
					if (!callObject.isOnHold()) {
						// you will have connected calls
						return true;
					}
				}
			}
			ArrayList<ACECallObject> aceCallList;
			aceCallList =  (ArrayList<ACECallObject>) callList.clone();
			for (ACECallObject aceCall : aceCallList) {
				if (aceCall != null)  {
					if (!aceCall.isOnHold()) {
						// you will have connected calls
						return true;
					}
				}
			}
			return  false;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in isConnectedCallExist :: "+e);
		}
		return  false;
	}

	/**
	 * Collects every call in the merged list whose callid equals the given one, ignoring case.
	 * There is no ring-status filter. Each key is resolved again through getACECallObject. A null
	 * strCallId throws, and the catch returns an empty list.
	 */
	public ArrayList<ACECallObject> getACERingCallsListWithCallId(String strCallId) {
		ArrayList<ACECallObject> aceCallObjectList = new ArrayList<>();
		try {
			for (Object key : getCallList().keySet()) {
				ACECallObject callObject = getACECallObject(key.toString());
				if (callObject != null) {
					if (strCallId.equalsIgnoreCase(callObject.getCallid())) {
						aceCallObjectList.add(callObject);
					}
				}
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in getACECallsListWithCallId :: "+ e);
		}
		return aceCallObjectList;
	}
	
	/**
	 * True if any entry has status 1, meaning it is ringing.
	 */
	public boolean isRingCallExist() {
		try {
			for (ACECallObject asecallObject : callList) {
				if (asecallObject.getCallStatus() == 1)
					return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in isRingCallExist :: "+e);
		}
		return false;
	}
	
	/**
	 * Runs on the timer thread. When nothing rings it cancels and clears the timer, which stops
	 * every scheduled check. Otherwise it removes at most one entry ringing longer than
	 * RING_TIMEOUT per run. Returning right after the removal also keeps the for-each loop from
	 * continuing over a modified list. Further stuck entries go on later runs, one second apart.
	 */
	public synchronized void checkRingStuckEntries() {
		Integer currentTime;
		try {
			if(!isRingCallExist()){
				if(ringTimer != null){
					ringTimer.cancel();
					ringTimer = null;
				}
				return;
			}
			currentTime = (int) (System.currentTimeMillis() / 1000);
			for (ACECallObject asecallObject : callList) {
				if (asecallObject.getCallStatus() == 1) {
					if ((currentTime - asecallObject.getStartTime()) > RING_TIMEOUT) {
						WSLog.writeInfoLog(TAG, "Clearing Ring Stuck here : "+ asecallObject.getUid());
						callList.remove(asecallObject);
						WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
						WSNotification.getInstance().sendNotification("notification_update_contacts", null);
						return;
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in checkRingStuckEntries :: "+e);
		}
	}	
	

	/**
	 * Calls the softphone knows by this uid are acted on locally. Every other call is turned into
	 * a command for the server.
	 */
	public void sendACEEventToServer(ContentValues values) {
		try {
			if(SoftPhoneHandler.getInstance().isCallExist(values.getAsString("uid"))) {
				performEventFromSoftphone(values);
			}
			else {
				WSLog.writeInfoLog(TAG, "Call doent exists in Softphone, Sending ACE event to Server =====");
				performEventFromAce(values);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in sendACEEventToServer :: "+e);
		}
	}
	
	/**
	 * Translates the action string into a protocol code and performs it on the local softphone
	 * call. Some actions, recording and the monitor beep, still build a server command from the
	 * softphone call's details. A missing softphone object throws and is caught below.
	 */
	public void performEventFromSoftphone(ContentValues values) {
		try {
			WSLog.writeInfoLog(TAG, "Call exists in Softphone =======  "+ values);
			SoftPhone softPhoneCall;
			Integer event = getEvent(values.getAsString("eventtype"));

			switch (event) {
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_HOLD_RESUME:
					String uid = values.getAsString("uid");
					softPhoneCall = SoftPhoneHandler.getInstance().getSoftPhoneObject(uid);
					// Hold toggling only runs once the call has connected time above 0. A
					// conference call toggles the conference pause instead of the single call. In
					// both cases the softphone is then asked to put the remaining calls on hold.
					if(softPhoneCall.getConnectedTime() > 0) {
						if(!softPhoneCall.isConferenceCall()) {
							if(softPhoneCall.isOnHold()) {
								SoftPhoneHandler.getInstance().resumeCall(uid);
							}
							else
								SoftPhoneHandler.getInstance().holdCall(uid);

						}
						else {
							if(SoftPhoneHandler.getInstance().isExistConferenceCall()) {
								if(softPhoneCall.isConferenceHold()){
									SoftPhoneHandler.getInstance().unPauseConference();
								}
								else
									SoftPhoneHandler.getInstance().pauseConference();
							}
						}
						SoftPhoneHandler.getInstance().putRemaingingCallsOnHold(uid);
					}
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_MUTE_UNMUTE:
					uid = values.getAsString("uid");
					softPhoneCall = SoftPhoneHandler.getInstance().getSoftPhoneObject(uid);
					if(softPhoneCall.isConferenceCall()) {
						if(softPhoneCall.isMuted())
							SoftPhoneHandler.getInstance().unMuteConference();
						else
							SoftPhoneHandler.getInstance().muteConference();
					}
					else  
						SoftPhoneHandler.getInstance().mute_or_unmute_call(uid);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_MOBILE_CALL:
					// Mobile call
					uid = values.getAsString("uid");
					// Sends "*" and then the subevent digit as DTMF, for example subevent 2 sends
					// "*" followed by "2".
					int dtmfDigit = values.getAsInteger("subevent");
					SoftPhoneHandler.getInstance().sendDTMF(uid, "*");
					SoftPhoneHandler.getInstance().sendDTMF(uid, dtmfDigit+"");
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_HANGUP:
					// Reject call
					uid = values.getAsString("uid");
					SoftPhoneHandler.getInstance().hangupCall(uid);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_START_STOP_RECORDING:
					uid = values.getAsString("uid");
					String agentName=ContactsHandler.getInstance().getLoggedInUser();

					softPhoneCall = SoftPhoneHandler.getInstance().getSoftPhoneObject(uid);
					// The dialog id prefers the actual OpenSIP call id when it is non-empty and
					// falls back to the softphone callid.
					String strDailogId=(softPhoneCall.getActualOpenSIPCallId()!=null && !softPhoneCall.getActualOpenSIPCallId().isEmpty()) ? softPhoneCall.getActualOpenSIPCallId() : softPhoneCall.getCallid();
					ContentValues cmd = new ContentValues();
					cmd.put("agent", agentName);
					cmd.put("calltoken", "");
					cmd.put("dailogid", strDailogId);
					cmd.put("aor", softPhoneCall.getCallAor());
					cmd.put("event", event);
					// Subevent "2" is sent when the call is currently recorded, "1" otherwise. For
					// an incoming call the buddy name is the caller's agentid when the contacts
					// lookup has a non-empty one, else the incoming number; for an outgoing call
					// it is the logged-in user.
					cmd.put("subevent", softPhoneCall.isRecorded() ? "2" : "1");
					if(softPhoneCall.isIncomingCall()) {
						String buddyName=softPhoneCall.getIncomingNumber();
						ContentValues result = ContactsHandler.getInstance().getAgentDetailsForCall(buddyName);
						if(result != null && result.containsKey("agentid")){
							String fname=result.getAsString("agentid");
							buddyName=(fname != null && !fname.isEmpty()) ? fname :buddyName;
						}
						cmd.put("buddyname", buddyName );
					}
					else{
						cmd.put("buddyname", agentName);
					}
					SettingsHelper.getInstance().sendACEEventToServer(cmd);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_BLIEND_TRANSFER:
					String strName = values.getAsString("tname");

					// An empty target name sends nothing. The name has "@" and "." replaced by
					// "-", so "a.b@c" becomes "a-b-c".
					if(strName.isEmpty()) {
						return;
					}
					strName = strName.replace("@", "-").replace(".", "-");

					SoftPhoneHandler.getInstance().blindTransfer(values.getAsString("uid"), strName);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_WARM_TRANSFER:
					// Supervisor transfer
					uid = values.getAsString("uid");
					String tid = values.getAsString("tid");
					SoftPhoneHandler.getInstance().warmTransfer(uid, tid);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_FORWARD:
					// Forward Call
					String strForwardnumber = values.getAsString("tname");
					if(strForwardnumber == null)
						return;

					strForwardnumber = strForwardnumber.replace("@", "-").replace(".", "-");
					String strFowardUID = values.getAsString("uid");
					SoftPhoneHandler.getInstance().forwardCall(strFowardUID, strForwardnumber);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_REMOTE_ANSWER:
					// Accept Call
					String stracceptUID = values.getAsString("uid");
					SoftPhoneHandler.getInstance().acceptCall(stracceptUID);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALLPARK :
					// Park Call
					String strParkUID = values.getAsString("uid");
					SoftPhoneHandler.getInstance().processCallPark(strParkUID);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_MERGE :
					// Conference
					uid = values.getAsString("uid");
					if(SoftPhoneHandler.getInstance().isExistConferenceCall()) {
						// If a conference already exists and is muted, muteConference is called
						// before the call joins. Without a conference, a new one is started.
						if(SoftPhoneHandler.getInstance().isConferenceMuted())
							SoftPhoneHandler.getInstance().muteConference();
						SoftPhoneHandler.getInstance().joinToConference(uid);
					}
					else
						SoftPhoneHandler.getInstance().startConference();
					break;
				case SoftPhoneGatewayProtocols.WS_PERSISTENT_MONITOR_ENABLE_DISABLE_BEEP:
					uid = values.getAsString("uid");

					softPhoneCall = SoftPhoneHandler.getInstance().getSoftPhoneObject(uid);
					strDailogId=(softPhoneCall.getActualOpenSIPCallId()!=null && !softPhoneCall.getActualOpenSIPCallId().isEmpty()) ? softPhoneCall.getActualOpenSIPCallId() : softPhoneCall.getCallid();
					cmd = new ContentValues();
					cmd.put("agent", ContactsHandler.getInstance().getLoggedInUser());
					cmd.put("calltoken", "");
					cmd.put("dailogid", strDailogId);
					cmd.put("aor", softPhoneCall.getCallAor());
					cmd.put("event", event);
					cmd.put("enable", values.getAsString("enable"));
					SettingsHelper.getInstance().sendACEEventToServer(cmd);
					break;
					default:
						break;
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in performEventFromSoftphone :: "+e);
		}
	}
	
	/**
	 * Builds the server command from a copy of the incoming values. Agent, token, dialog id and
	 * aor are added only when the softphone has no call for this uid. An unknown action (code 0)
	 * or an unknown call sends nothing. Each action then adds its subevent before SettingsHelper
	 * sends the command.
	 */
	public void performEventFromAce(ContentValues dictionary) {
		try {
			String uid = dictionary.getAsString("uid");
			ACECallObject callObject = getInstance().getACECallObject(uid);
			
			if(callObject == null)
				return;
			
			ContentValues cmd = new ContentValues();
			cmd.putAll(dictionary);
			if(!SoftPhoneHandler.getInstance().isCallExist(uid)) {
				cmd.put("agent", ContactsHandler.getInstance().getLoggedInUser());
				cmd.put("calltoken", callObject.getCallToken());
				cmd.put("dailogid", callObject.getCallid());
				cmd.put("aor", callObject.getCallAor());
			}
			
			Integer event = getEvent(dictionary.getAsString("eventtype"));
			String subEvent = "";
			if(event > 0) {
				cmd.put("event", event);
			}
			else
				return;
			
			switch (event) {
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_HOLD_RESUME:
					// Subevents are toggles read from the current state: "2" when already held,
					// "1" otherwise. Mute below follows the same rule.
					subEvent  = callObject.isOnHold() ? "2" :  "1";
					cmd.put("subevent", subEvent);
					if(!SoftPhoneHandler.getInstance().isCallExist(uid)) {
						cmd.put("RemoteEventSupport", callObject.getRemotEventStatus());
					}
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_MUTE_UNMUTE:
					subEvent  = callObject.isMuted() ? "2" :  "1";
					cmd.put("subevent", subEvent);
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_MOBILE_CALL:
					// intValue unboxes the subevent, so a missing subevent throws and no command
					// is sent.
					cmd.put("subevent", dictionary.getAsInteger("subevent").intValue());
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_HANGUP:
					cmd.put("subevent", "0");
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_START_STOP_RECORDING:
					// Record
					subEvent = callObject.isRecorded() ? "2" : "1";
					String strUser = ContactsHandler.getInstance().getLoggedInUser();
					cmd.put("subevent", subEvent);
					cmd.put("agent", strUser);
					// For call type 2 the buddy name is the caller's agentid when the contacts
					// lookup has a non-empty one, else the caller. Any other type uses the
					// logged-in user.
					if(callObject.getCallType() == 2) {
						String buddy=callObject.getCaller();
						ContentValues result = ContactsHandler.getInstance().getAgentDetailsForCall(buddy);
						if(result != null && result.containsKey("agentid")){
							String fname=result.getAsString("agentid");
							buddy=(fname != null && !fname.isEmpty()) ? fname :buddy;
						}
						cmd.put("buddyname", buddy);
					}
					else
						cmd.put("buddyname", strUser);
					break;
					// Blind Transfer
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_BLIEND_TRANSFER:
					String strName = dictionary.getAsString("tname");
					// A target made only of digits, such as "1234", is sent as is. Any other name
					// is resolved to the agent's extension, and a missing, empty or "0" extension
					// sends nothing.
					if(!strName.matches("\\d+")) {
						ContentValues result = ContactsHandler.getInstance().getAgentDetails(strName);
						if(result.getAsString("extension") == null)
							return;
						else {
							strName = result.getAsString("extension");
							if(strName.length() == 0 || strName.equalsIgnoreCase("0"))
								return;
						}
					}
					cmd.put("subevent", strName);
					if(!SoftPhoneHandler.getInstance().isCallExist(uid)) {
						cmd.put("RemoteEventSupport", callObject.getRemotEventStatus());
					}
					break;
					// Supervisor transfer
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_WARM_TRANSFER:
					String tid = dictionary.getAsString("tid");
					String tname = dictionary.getAsString("tname");
					ACECallObject transferCallObject = getACECallObject(tid);
					// With more than one call in the merged list, the dialog ids and aors of both
					// calls are joined with "|", for example "abc|def". The target becomes the
					// transfer call's dialed number. The agent is also set when the transfer
					// call's phone type is 4.
					if(getCallList().size() > 1) {
						String dailogId = callObject.getCallid() + "|" + transferCallObject.getCallid();
						String callAor = callObject.getCallAor() + "|" + transferCallObject.getCallAor();
						if(transferCallObject.getPhoneType() == 4)
							cmd.put("agent", ContactsHandler.getInstance().getLoggedInUser());
						cmd.put("calltoken", callObject.getCallToken());
						cmd.put("dailogid", dailogId);
						cmd.put("aor", callAor);
						tname = transferCallObject.getDialedNumber();
					}
					tname = tname.replace("@", "-").replace(".", "-");
					cmd.put("subevent", tname);
					if(!SoftPhoneHandler.getInstance().isCallExist(uid)) {
						cmd.put("RemoteEventSupport", callObject.getRemotEventStatus());
					}
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_FORWARD :
					String strForwardnumber = dictionary.getAsString("tname");
					if(strForwardnumber == null)
						return;

					strForwardnumber = strForwardnumber.replace("@", "-").replace(".", "-");
					cmd.put("subevent", "0");
					cmd.put("phonenumber", strForwardnumber);
					cmd.put("phonetype", callObject.getPhoneType());
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_REMOTE_ANSWER :
					cmd.put("subevent", "0");
					cmd.put("phonenumber", callObject.getContact());
					break;
				case SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALLPARK :
					// OpenSIP users send the stored park number as the subevent; everyone else
					// sends "0".
					if(SoftPhoneHandler.getInstance().isOpenSipUser())
						cmd.put("subevent", WSSharePreferences.getInstance().getParam("open_sip_park_number"));
					else
						cmd.put("subevent", "0");
					break;
				case SoftPhoneGatewayProtocols.WS_PERSISTENT_MONITOR_ENABLE_DISABLE_BEEP:
					cmd.put("enable",dictionary.getAsInteger("enable"));
					break;
				default:
					break;
			}
			SettingsHelper.getInstance().sendACEEventToServer(cmd);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in performEventFromAce :: "+e);
		}
	}
	
	/**
	 * Maps an action string to a protocol code, ignoring case. Some codes have several names, for
	 * example "sf_hold" and "sf_un_hold", or the three audio routing strings that all give
	 * WS_ACE_EVENT_SPEAKER. An unmatched or null string returns 0, which performEventFromAce
	 * treats as nothing to send.
	 */
	public int getEvent(String strEvent) {
		try {
			if(strEvent.equalsIgnoreCase("sf_blind_transfer")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_BLIEND_TRANSFER;
			}
			// Supervisor Transfer
			else if(strEvent.equalsIgnoreCase("sf_supervisor_transfer")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_WARM_TRANSFER;
			}// mobile call
			else if(strEvent.equalsIgnoreCase("sf_mobile_call")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_MOBILE_CALL;
			} // park
			else if(strEvent.equalsIgnoreCase("sf_park_call")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALLPARK;
			} // hold
			else if(strEvent.equalsIgnoreCase("sf_hold") || strEvent.equalsIgnoreCase("sf_un_hold")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_HOLD_RESUME;
			} // mute
			else if (strEvent.equalsIgnoreCase("sf_un_mute") || strEvent.equalsIgnoreCase("sf_mute")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_MUTE_UNMUTE;
			} // REJECT
			else if(strEvent.equalsIgnoreCase("sf_reject_call")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_HANGUP;
			}  // RECORD
			else if(strEvent.equalsIgnoreCase("sf_recording") || strEvent.equalsIgnoreCase("sf_record")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_START_STOP_RECORDING;
			}
			else if(strEvent.equalsIgnoreCase("sf_add_call")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_ADDCALL;
			}
			else if(strEvent.equalsIgnoreCase("sf_merge")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_MERGE;
			}
			else if(strEvent.equalsIgnoreCase("sf_forward_call")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_CALL_FORWARD;
			}
			else if(strEvent.equalsIgnoreCase("sf_accept_call")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_REMOTE_ANSWER;
			}
			else if(strEvent.equalsIgnoreCase("sf_split")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPLIT;
			}
			else if(strEvent.equalsIgnoreCase("sf_handset_audio")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPEAKER;
			}
			else if(strEvent.equalsIgnoreCase("sf_speaker_mute")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPEAKER_MUTE;
			}
			else if(strEvent.equalsIgnoreCase("sf_audio_bluetooth")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPEAKER;
			}
			else if(strEvent.equalsIgnoreCase("sf_headseticon")) {
				return SoftPhoneGatewayProtocols.WS_ACE_EVENT_SPEAKER;
			}
			else if(strEvent.equalsIgnoreCase("sf_persistent_beep")) {
				return SoftPhoneGatewayProtocols.WS_PERSISTENT_MONITOR_ENABLE_DISABLE_BEEP;
			}
			else if(strEvent.equalsIgnoreCase("sf_vm_transfer")) {
				return SoftPhoneGatewayProtocols.WS_VM_TRANSFER;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getEvent :: "+e);
		}
		return 0;
	}
	
	/**
	 * Returns 0 for any input.
	 */
	public int getMobileCallNumber(String strNumber) {
		return 0;
	}
	
	/**
	 * Returns false for any key.
	 */
	public boolean getPhoneStatus(String strKey) {
		return false;
	}
	
	/**
	 * Builds labels for up to four star preferences after stripping the product name from each. IP
	 * entries are kept only if they equal a registered IP1 or IP2 device, Desktop entries only if
	 * they equal the registered desktop device, and all others are kept. The number is the
	 * position in the collected list, not the star slot. For example, an empty star1 and a star2
	 * "IP Phone" registered as IP1 give "*1 - IP Phone".
	 */
	public ArrayList<String> getMobileCallPreferences() {
		ArrayList<String> finalPreferenceList =new ArrayList<>();
		try {
			String productname = WSSharePreferences.getInstance().getParam("productname");
			String strDesktopDevice = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_softphone");
			if(strDesktopDevice != null)
				strDesktopDevice = strDesktopDevice.replace(productname, "").trim();

			String strIP1Device = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_ip1");
			if(strIP1Device != null)
				strIP1Device = strIP1Device.replace(productname, "").trim();

			String strIP2Device = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_ip2");
			if(strIP2Device != null)
				strIP2Device = strIP2Device.replace(productname, "").trim();

			ArrayList<String> listPreference = new ArrayList<String>();

			// Verify Register devices or not
			verifyRegisterOrSelectedDevices(listPreference, WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.mpreferences_star1"), productname);
			verifyRegisterOrSelectedDevices(listPreference, WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.mpreferences_star2"), productname);
			verifyRegisterOrSelectedDevices(listPreference, WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.mpreferences_star3"), productname);
			verifyRegisterOrSelectedDevices(listPreference, WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.mpreferences_star4"), productname);
			String strPreference;
			for (int i = 0;	i < listPreference.size(); i++) {
				strPreference =listPreference.get(i).trim();
				if(strPreference.startsWith("IP")) {
					if(strPreference.equalsIgnoreCase(strIP1Device) || strPreference.equalsIgnoreCase(strIP2Device))
						finalPreferenceList.add("*" +(i + 1) +" - " + strPreference.trim());
				}
				else if(strPreference.startsWith("Desktop")){
					if(strPreference.equalsIgnoreCase(strDesktopDevice))
						finalPreferenceList.add("*" +(i + 1) +" - " + strPreference.trim());
				}
				else
					finalPreferenceList.add("*" +(i + 1) +" - " + strPreference.trim());
			}
			WSLog.writeInfoLog(TAG, "[getMobileCallPreferences]: finalPreferenceList : "+finalPreferenceList);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processMobileCallPreferences] Exception : "+e);
		}
		return finalPreferenceList;
	}

	/**
	 * True only when getMobileCallPreferences yields at least one label.
	 */
	public boolean isMoblieCallPrefAvailable() {
		ArrayList<String> moblieCallPrefList;
		try {
			moblieCallPrefList = getMobileCallPreferences();
			if(moblieCallPrefList != null && !moblieCallPrefList.isEmpty())
				return true;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in isMoblieCallPrefAvailable :: "+e);
		}
		return false;
	}

	/**
	 * Keeps, per mac, the set of device labels as one comma-joined string. Status 0 maps to
	 * "Softphone", 1 to "IP1", 2 to "IP2", and anything else to "PSTN". Event 0 removes the label,
	 * and any other event adds it.
	 */
	public void onGotACECallStatus(String mac, int event, int status) {
		try {
			String remoteObj="PSTN";
			switch(status){
				case 0:{
					remoteObj="Softphone";
					break;
				}case 1:{
					remoteObj="IP1";
					break;
				}
				case 2:{
					remoteObj="IP2";
					break;
				}
			}
			if (event == 0) {
				// Should Remove from the list
				if(aceBuddyStatusMap.get(mac) == null) {
					return;
				}
				String remoteDevices = aceBuddyStatusMap.get(mac).toString();
				if (remoteDevices == null) {
					return;
				}
				else {
					// The label is removed by substring replacement, then a doubled comma is
					// collapsed and one trailing or else one leading comma is trimmed.
					// "IP1,Softphone,IP2" without "Softphone" becomes "IP1,IP2", and
					// "IP1,Softphone" without "IP1" becomes "Softphone". An emptied string removes
					// the mac.
					if (remoteDevices.contains(remoteObj)) {
						remoteDevices = remoteDevices.replace(remoteObj, "").replace(",,", ",");
						if(!remoteDevices.isEmpty() &&  remoteDevices.charAt(remoteDevices.length() -1) == ',') {
							remoteDevices = remoteDevices.substring(0, remoteDevices.length() - 1);
						}else if(!remoteDevices.isEmpty() && remoteDevices.charAt(0) == ',') {
							remoteDevices = remoteDevices.substring(1, remoteDevices.length());
						}
						if(remoteDevices.isEmpty()){
							aceBuddyStatusMap.remove(mac);
						}else{
							aceBuddyStatusMap.put(mac, remoteDevices);
						}
					}
				}
			}
			else {
				//if is already there..
				String remoteDevices = remoteObj;
				// A new label is appended once, so "IP1" plus "IP2" gives "IP1,IP2", while adding
				// "IP1" again leaves it unchanged.
				if(aceBuddyStatusMap.get(mac) != null) {
					remoteDevices = aceBuddyStatusMap.get(mac).toString();
					if (!remoteDevices.contains(remoteObj)) {
						remoteDevices = remoteDevices+ "," +	remoteObj;
					}
				}
				aceBuddyStatusMap.put(mac, remoteDevices);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in onGotACECallStatus :: "+e);
		}
	}

	/**
	 * Leaves the status unchanged when no calls exist or the uid has no device entry. Otherwise
	 * the device list is appended in brackets, for example "Available" with "IP1" gives
	 * "Available(IP1)". An "offline" status, in any case, becomes "On The Phone(IP1)".
	 */
	public String getACEBuddyStatus(String uid, String status) {
		try {
			if(getCallList().size() == 0)
				return status;
			if(aceBuddyStatusMap != null && aceBuddyStatusMap.size() > 0 && aceBuddyStatusMap.get(uid) != null) {
				String remoteStatus = aceBuddyStatusMap.get(uid).toString();
				String statusWithDevices = status+"(" +remoteStatus+")";

				if (status.toLowerCase().equalsIgnoreCase("offline")) {
					status = "On The Phone"+ "(" + remoteStatus + ")";
				} else {
					status = statusWithDevices;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in getACEBuddyStatus :: "+e);
		}
		return  status;
	}

	/**
	 * Unlike onAceEvent, it decides whether to queue from the web socket's own loaded flag rather
	 * than a parameter.
	 */
	public void onCallParkEvent(ContentValues cwasCallParkList) {
		try {
			if(!WSWebSocket.getInstance().isLoaded()){
				pendingCallParkList.add(cwasCallParkList);
			} else {
				processCallParkEvent(cwasCallParkList);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCallParkEvent] Exception : "+e);
		}
	}
    
	private void processCallParkEvent(ContentValues cwasCallParkList) {
		try {
			if(callParkList == null) callParkList = new ArrayList<ContentValues>();
			
			// Status 1 appends the park entry without checking for duplicates. Any other status
			// removes every entry with the same CallId. A missing Status throws, and the catch
			// then skips the notifications.
			if(cwasCallParkList.getAsInteger("Status")  == 1)
				callParkList.add(cwasCallParkList);
			else
				removeCallPark(cwasCallParkList.getAsString("CallId"));
			
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processCallParkEvent] Exception : "+e);
		}
	}

	/**
	 * Removes the parked call by its CallId and refreshes recents and contacts, whatever the park
	 * status.
	 */
	public void removeParkedCallsOnTimeout(ContentValues parkedCalls) {
		try {
			removeCallPark(parkedCalls.getAsString("CallId"));
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[removeParkedCallsOnTimeout] Exception : "+e);
		}
	}
	
	 /**
	  * Returns the first park entry whose CallId matches, ignoring case, or null when none does.
	  */
	 public ContentValues getCallParkObj(String uuid)
     {
		 ContentValues dictionary = null;
         try {
 			for (ContentValues parkDictionary : callParkList) { 
 				if (parkDictionary.getAsString("CallId").equalsIgnoreCase(uuid)) { 
 					dictionary = parkDictionary; 
 					break;
 			 	}	
 			}
         } catch (Exception e) {
         	WSLog.writeErrLog(TAG, "[getCallParkObj] Exception : "+e);
 		}
        return dictionary;
     }

	/**
	 * A null id removes nothing. Matches are collected first and removed afterwards, so the list
	 * is not modified while it is iterated.
	 */
	private void removeCallPark(String strCallId) {
		try {
			ArrayList<ContentValues> removeList = new ArrayList<ContentValues>();
			for (ContentValues callParkDict : callParkList) {
				if(strCallId != null && strCallId.equalsIgnoreCase(callParkDict.getAsString("CallId"))) {
					removeList.add(callParkDict);
				}
			}
			for (ContentValues asecallObject : removeList) {
				callParkList.remove(asecallObject);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[removeCallPark] Exception : "+e);
		}
	}


	/**
	 * Returns the live list, not a copy, so callers see later additions and removals.
	 */
	public ArrayList<ContentValues> getCallParkList() {
		return callParkList;
	}

	// Checks for an outbound call connected after the active supervisor-transfer call
	public boolean isOutBoundConnectedCallExistForSupTransfer(String callid) {
		try {
			// False unless the given callid is the active supervisor-transfer id. A null id from
			// the softphone throws, and the catch returns false.
			String activeSupervisorTransferId=SoftPhoneHandler.getInstance().getActiveSupervisorTransferId();

			if (activeSupervisorTransferId.isEmpty()) {
				return  false;
			}

			if(!activeSupervisorTransferId.equalsIgnoreCase(callid)){
				return  false;
			}

			SoftPhone parentSoftPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(activeSupervisorTransferId);
			if (parentSoftPhone == null) {
				return false;
			}
			// The connected times are compared as plain numbers. Any outgoing ACE or softphone
			// call other than the given one whose connected time is larger than the parent's
			// returns true. Both lists are shallow copies.
			long parentConnectedTime = parentSoftPhone.getConnectedTime();

			ArrayList<ACECallObject> mobileCallsList = (ArrayList<ACECallObject>) callList.clone();
			for (ACECallObject callObject : mobileCallsList) {
				if(callObject == null)
					continue;

				if (callObject.getUid().equalsIgnoreCase(callid)) {
					continue;
				}

				if (!callObject.isIncomingCall()) { //check if they are connected
					if (callObject.getConnectedTime() > parentConnectedTime) {
						Log.i(TAG, "isOutBoundConnectedCallExistForSupTransfer: "+parentConnectedTime+"  "+callObject.getConnectedTime());
						return true;
					}
				}
			}
			HashMap activeCallsMap = (HashMap) SoftPhoneHandler.getInstance().getActiveCallsList().clone();
			Iterator key = activeCallsMap.keySet().iterator();
			while(key.hasNext()) {
				String currentCallid = key.next().toString();
				ACECallObject callObject = (ACECallObject) activeCallsMap.get(currentCallid);
				if(callObject == null)
					continue;

				if (currentCallid.equalsIgnoreCase(callid)) {
					continue;
				}

				if (!callObject.isIncomingCall()) { //check if they are connected
					if (callObject.getConnectedTime() > parentConnectedTime) {
						Log.i(TAG, "isOutBoundConnectedCallExistForSupTransfer: "+parentConnectedTime+"  "+callObject.getConnectedTime());
						return true;
					}
				}
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Error in isConnectedCallExist :: "+e);
		}
		return  false;
	}

	/**
	 * Only connect events (event 2) for an existing softphone call are handled. The callee is
	 * formatted with the caller-id flags, its "[V]" mark is stripped, and the result becomes the
	 * dialed number. The SPAM and verified flags are refreshed from cnam.
	 */
	public void checkParkPickedCall(XMLParser xmlParser) {
		try {
			String strCallId = xmlParser.getData("Message.CallDetails",	"callid");
			if(Integer.valueOf(xmlParser.getIntData("Message.CallDetails", "event")) != 2)
				return;

			SoftPhone callObject = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(strCallId);
			if(callObject == null) {
				WSLog.writeErrLog(TAG, "[checkParkPickedCall] Call does not exist. ---- strUid :: " + strCallId);
				return;
			}

			boolean isCalleriIDDisplay = false;
			String strDialedNumber = "";

			strDialedNumber = xmlParser.getData("Message.CallDetails",	"callee");

			String cnam = xmlParser.getData("Message.CallDetails",	"cnam");
			String cidisplay = xmlParser.getData("Message.CallDetails","iscalleriddisplay");
			if (cidisplay != null && !cidisplay.isEmpty() && !cidisplay.equals("0")) {
				isCalleriIDDisplay = true;
			}
			if (cnam != null && !cnam.isEmpty() && cnam.contains("SPAM")) {
				callObject.setSPAMCALL(true);
			}
			callObject.setVerifiedCall(SoftPhoneHandler.getInstance().isVerifiedCall(cnam));
			strDialedNumber = SoftPhoneHandler.getInstance().getFormatedDisplayName(strDialedNumber, cnam, isCalleriIDDisplay, "", null);
			callObject.setDialedNumber(strDialedNumber.replace("[V]", "").trim());
			WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			WSNotification.getInstance().sendNotification("ws_notification_update_caller_name", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[checkParkPickedCall] Exception :: "+e);
		}
	}

	/**
	 * Finds the park entry whose ParkNumber equals the given value, ignoring case; null when none
	 * matches or the value is null.
	 */
	public ContentValues getParkCallInfo(String strConverseData) {
		try {
			if(callParkList != null && callParkList.size() > 0) {
				for (ContentValues parkDictonary : callParkList) { 
					if (strConverseData != null && strConverseData.equalsIgnoreCase(parkDictonary.getAsString("ParkNumber"))) { 
							return parkDictonary; 
					 }	
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getParkCallInfo] Exception :: "+e);
		}
		return null;
	}

	/**
	 * Adds the key with the product name removed and trimmed. Null or empty keys are skipped,
	 * which shifts the positions getMobileCallPreferences uses for its "*n" labels.
	 */
	private void verifyRegisterOrSelectedDevices(ArrayList<String> listPreference, String strKey, String productName) {
		try {
			if(strKey != null && !strKey.isEmpty()) {
				strKey = strKey.replace(productName, "").trim();
				listPreference.add(strKey);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[verifyRegisterOrSelectedDevices] Exception : "+e);
		}
	}
}
