/*
 * Turns audio-call and missed-call stream messages, read through an XMLParser, into stored
 * recent-chat rows and call-log rows. A live event is written directly through UCCDBHandler, while
 * a message flagged pstream=1 is a batch whose entries become formatted query strings that
 * UCCDBOperations runs together. Each party is resolved to a sid and an agent-id name by looking
 * it up in ContactsHandler, first as given and then by normalized number, with fallbacks to the
 * trimmed raw value. After storing, the handlers send a recents reload notification and ask
 * StreamHandler for the contact's details; missed calls may also raise a push notification.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class RecentCallHandler {

	/**
	 * Log tag passed to every WSLog error line written from this class.
	 */
	String TAG = RecentCallHandler.class.getCanonicalName();
	/**
	 * Shared instance, created lazily by getInstance and cleared by destroy.
	 */
	static RecentCallHandler recentCallHandler;
	private ArrayList<ContentValues> recentCallsList = new ArrayList<>();

	/**
	 * Private so that instances come only from getInstance.
	 */
	private RecentCallHandler() {
	}

	/**
	 * gets the instance of {@link RecentCallHandler}.
	 * if {@link #recentCallHandler} is null initialize and return
	 *
	 * @return instance of recentCall Handler
	 */
	public static RecentCallHandler getInstance() {
		// Creates the instance on first use, so callers always get the same object until destroy
		// is called.
		if (null == recentCallHandler)
			recentCallHandler = new RecentCallHandler();
		return recentCallHandler;
	}

	/**
	 * Drops the shared instance; the next getInstance call builds a fresh one with an empty
	 * recentCallsList.
	 */
	public static void destroy() {
		recentCallHandler = null;
	}

	/**
	 * Resolves a sid for a caller name or number, returning "" when neither lookup yields a
	 * non-empty sid or when a lookup throws.
	 */
	public String getSidForUser(String displayName) {
		try {
			ContentValues contentValues = ContactsHandler.getInstance().getAgentDetailsForCall(displayName);
			// A contact record counts only when its sid is present, non-null and non-empty;
			// otherwise the normalized-number lookup below is tried, even if a record was found.
			if (contentValues != null && contentValues.containsKey("sid") && contentValues.getAsString("sid") != null && !contentValues.getAsString("sid").isEmpty())
				return contentValues.getAsString("sid");
			else {
				// Special characters are removed before normalizing, so formatted numbers can
				// match the stored form of the contact.
				String trimmedName = SoftPhoneHandler.getInstance().trimSpecialChars(displayName);
				contentValues = ContactsHandler.getInstance().getAgentDetailsForCall(ContactsHandler.getInstance().getNormalizedNumber(trimmedName));
				if (contentValues != null && contentValues.containsKey("sid") && contentValues.getAsString("sid") != null && !contentValues.getAsString("sid").isEmpty()) {
					return contentValues.getAsString("sid");
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[getSidForUser] Exception " + ex);
		}
		return "";
	}


	/**
	 * handles audio call event from the stream
	 *
	 * @param xmlParser
	 */
	public void onAudioCallEvent(XMLParser xmlParser) {
		try {
			// pstream=1 marks a batch of pending entries, which is handled by a separate path and
			// never reaches the single-event code below.
			String isStreamData = xmlParser.getData("Message", "pstream");
			if (isStreamData != null && isStreamData.equalsIgnoreCase("1")) {
				onPendingAudioCallEvent(xmlParser);
				return;
			}
			String smsgId = xmlParser.getData("Message", "smsgid");
			String sid = xmlParser.getData("Message", "sid");
			// Only calltype 2 sets direction 1; every other value, including a missing one, leaves
			// direction 0.
			int callType = xmlParser.getIntData("Message", "calltype");
			int direction = 0;
			if (callType == 2) {
				direction = 1;
			}

			String startTime = xmlParser.getData("Message", "starttime");
			int duration = xmlParser.getIntData("Message", "duration");
			// When no start time is sent, the end time is used, so the JSON starttime and the
			// stored row still carry a timestamp.
			if (startTime.isEmpty()) {
				startTime = xmlParser.getData("Message", "endtime");
			}
			String from = "";
			String to = "";
			// For direction 1 the caller is taken as "from"; otherwise the callee is, so "from"
			// and "to" swap with the call type.
			if (direction == 1) {
				from = xmlParser.getData("Message", "caller");
				to = xmlParser.getData("Message", "callee");
			} else {
				from = xmlParser.getData("Message", "callee");
				to = xmlParser.getData("Message", "caller");
			}


			// sid fallback chain: the message's own sid, then a contact lookup of "from", then the
			// trimmed "from" itself, normalized when it is all digits. A sid of "0" is treated the
			// same as an empty one.
			if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
				sid = getSidForUser(from);
				if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
					String sidData = SoftPhoneHandler.getInstance().trimSpecialChars(from);
					if (StringUtils.isNumeric(sidData)) {
						sidData = ContactsHandler.getInstance().getNormalizedNumber(sidData);
					}
					sid = sidData;
				}
			}

			// An empty "from" stops the event here, after the sid work, so nothing is stored and
			// no reload is sent.
			if (from.isEmpty())
				return;

			String mappingFrom = getMappingName(from);
			String mappingTo = getMappingName(to);
			String cnam = xmlParser.getData("Message", "cnam");
			int isCallerIdDisplay = xmlParser.getIntData("Message", "iscalleriddisplay");
			String customerNumber = "";
			// Builds the display number from the mapped name and the caller-ID name; the block
			// below then marks verified names.
			customerNumber = SoftPhoneHandler.getInstance().getFormatedDisplayName(mappingFrom, cnam, isCallerIdDisplay == 1, "", null);
			// If cnam contains "[V]" and the formatted name lacks it, the tag is prefixed, e.g.
			// cnam "[V] Front Desk" with a formatted "Front Desk" gives "[V] Front Desk".
			if (isCallerIdDisplay == 1 && cnam != null && !cnam.isEmpty()) {
				if (cnam.contains("[V]")) {
					if (customerNumber != null && !customerNumber.isEmpty() && !customerNumber.contains("[V]")) {
						customerNumber = "[V] " + customerNumber;
					}
				}
			}
			if (customerNumber != null) {
				customerNumber = customerNumber.trim();
			}
			int msgType = xmlParser.getIntData("Message", "calltype");
			// Zero-length calls are dropped unless calltype is 1; e.g. calltype 2 with duration 0
			// stores nothing, while calltype 1 with duration 0 is still recorded.
			if (duration == 0 && msgType != 1) {
				return;
			}

			// Message payload stored with the recent-chat row: local-time start, duration in the
			// units sent, and the call id.
			JSONObject obj = new JSONObject();
			obj.put("starttime", WSUtil.getLocalTimeZoneFromUTC(startTime));
			obj.put("callduration", duration);
			obj.put("callid", xmlParser.getData("Message", "callid"));
			// The unread count is read for this sid before the insert, so the recent-chat row
			// keeps the conversation's existing unread value.
			int unReadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(sid + "");
			// Recent-chat row for a completed call, tagged with message type "522".
			UCCDBHandler.getInstance().insertCallDetails(smsgId, sid, mappingFrom, mappingFrom, obj.toString(), direction, unReadCount, 40, 1, mappingTo, startTime, "522", customerNumber);

			String connectTime = xmlParser.getData("Message", "connecttime");
			String endTime = xmlParser.getData("Message", "endtime");
			String callId = xmlParser.getData("Message", "callid");
			String caller = xmlParser.getData("Message", "caller");
			String called = xmlParser.getData("Message", "callee");
			called = getMappingName(called);
			caller = getMappingName(caller);
			String displayName = caller;

			// Call-log row; getMappingSid picks the identifier it is keyed on, and the same
			// direction value fills both direction arguments.
			UCCDBHandler.getInstance().insertCallLogs(getMappingSid(mappingFrom, sid), startTime, connectTime, endTime, duration, displayName, called, callId, direction, direction, displayName, mappingFrom, "522");


			// The reload is sent only after both inserts, so listeners read rows that are already
			// stored.
			WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
			StreamHandler.getInstance().verifyAndSendContactDetailsReq(sid + "", mappingFrom);

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[onAudioCallEvent] Exception " + ex);
		}
	}


	/**
	 * handles audio miss call event from the stream
	 *
	 * @param xmlParser
	 */
	public void onAudioMissCallEvent(XMLParser xmlParser) {
		// Same flow as onAudioCallEvent but for missed calls, which are stored with message type
		// "523" and direction 1, and are never dropped for zero duration.
		try {
			String isStreamData = xmlParser.getData("Message", "pstream");
			if (isStreamData != null && isStreamData.equalsIgnoreCase("1")) {
				onPendingAudioMissCallEvent(xmlParser);
				return;
			}
			String smsgId = xmlParser.getData("Message", "smsgid");
			String sid = xmlParser.getData("Message", "sid");
			String startTime = xmlParser.getData("Message", "starttime");
			int duration = xmlParser.getIntData("Message", "duration");
			String sfId = xmlParser.getData("Message", "sfid");
			String muteValue = xmlParser.getData("Message", "mute");

			boolean isIncludeMuteAlertEnabled = false;
			// A non-numeric mute value makes parseInt throw, which ends the method in the catch
			// block before anything is stored.
			if (muteValue != null && !muteValue.isBlank()) {
				isIncludeMuteAlertEnabled = WSUtil.isIncludeMuteAlertEnabled(Integer.parseInt(muteValue));
			}


			String endTime = xmlParser.getData("Message", "endtime");
			//handle if it is open sip client call
			if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
				String callID = xmlParser.getData("Message", "callid");
				SoftPhoneHandler.getInstance().hangupCall(callID);
			}
			// Both "to" and "from" are read from the caller field here, so they start with the
			// same value.
			String to = xmlParser.getData("Message", "caller");
			String from = xmlParser.getData("Message", "caller");

			// Same sid fallback chain as onAudioCallEvent, applied to the caller.
			if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
				sid = getSidForUser(to);
				if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
					String sidData = SoftPhoneHandler.getInstance().trimSpecialChars(to);
					if (StringUtils.isNumeric(sidData)) {
						sidData = ContactsHandler.getInstance().getNormalizedNumber(sidData);
					}
					sid = sidData;
				}
			}

			if (to.isEmpty())
				return;
			String mappingName = getMappingName(to);
			String mappingFrom = getMappingName(from);


			String cnam = xmlParser.getData("Message", "cnam");
			int isCallerIdDisplay = xmlParser.getIntData("Message", "iscalleriddisplay");
			String customerNumber = "";
			customerNumber = SoftPhoneHandler.getInstance().getFormatedDisplayName(mappingFrom, cnam, isCallerIdDisplay == 1, "", null);
			// Unlike the call path, an empty cnam passes this check, but it cannot contain "[V]",
			// so the result is the same.
			if (isCallerIdDisplay == 1 && cnam != null) {
				if (cnam.contains("[V]")) {
					if (customerNumber != null && !customerNumber.isEmpty() && !customerNumber.contains("[V]")) {
						customerNumber = "[V] " + customerNumber;
					}
				}
			}
			if (customerNumber != null) {
				customerNumber = customerNumber.trim();
			}

			JSONObject obj = new JSONObject();
			// The end time, not the start time, is stored as the JSON starttime for a missed call.
			obj.put("starttime", WSUtil.getLocalTimeZoneFromUTC(endTime));
			obj.put("callduration", duration);
			obj.put("callid", xmlParser.getData("Message", "callid"));

			String endTime1 = xmlParser.getData("Message", "endtime");
			String callId = xmlParser.getData("Message", "callid");
			String displayName = "Missed Call";

			// Payload for the push notification: the display number, mapped caller, the fixed
			// "Missed Call" text, the ids, and the mute value.
			ContentValues contentValues = new ContentValues();
			contentValues.put("fromuser", customerNumber);
			contentValues.put("tname", mappingFrom);
			contentValues.put("msg", displayName);
			contentValues.put("sid", sid);
			contentValues.put("smsgid", smsgId);
			contentValues.put("direct", true);
			contentValues.put("msgtype", 523);
			contentValues.put("sfid", sfId);
			contentValues.put("mute", muteValue);

			// Call-log row with the end time in the start and connect slots and direction 1 in
			// both direction arguments.
			UCCDBHandler.getInstance().insertCallLogs(getMappingSid(mappingFrom, sid), endTime, endTime, endTime1, duration, mappingFrom, mappingFrom, callId, 1, 1, mappingFrom, mappingFrom, "523");

			// getMappingName is applied again to already-mapped values; a value with no matching
			// contact comes back unchanged.
			mappingName = getMappingName(mappingName);
			to = getMappingName(mappingFrom);
			int unReadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(sid + "");
			UCCDBHandler.getInstance().insertCallDetails(smsgId, sid, mappingName, mappingName, obj.toString(), 1, unReadCount, 40, 1, to, endTime, "523", customerNumber);

			WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
			// The push notification is skipped when the mute value enables mute-alert inclusion;
			// the database rows and the reload are sent either way.
			if (!isIncludeMuteAlertEnabled)
				PushNotifications.getInstance().showNotifications(contentValues, false);
			StreamHandler.getInstance().verifyAndSendContactDetailsReq(sid + "", mappingName);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onAudioMissCallEvent] Exception " + e);
		}
	}

	/**
	 * Returns mappingName for the given input
	 *
	 * @param mappingName
	 * @return
	 */
	public String getMappingName(String mappingName) {
		// Replaces a name or number with the contact's agentid when one is found; otherwise the
		// input is returned unchanged, including on exception.
		try {
			ContentValues contentValues = ContactsHandler.getInstance().getAgentDetailsForCall(mappingName);
			// The normalized-number retry happens only when the direct lookup returns no record; a
			// record without an agentid keeps the input.
			if (contentValues == null) {
				contentValues = ContactsHandler.getInstance().getAgentDetailsForCall(ContactsHandler.getInstance().getNormalizedNumber(mappingName));
				if (contentValues != null && contentValues.containsKey("agentid") && contentValues.getAsString("agentid") != null && !contentValues.getAsString("agentid").isEmpty()) {
					mappingName = contentValues.getAsString("agentid");
				}
			} else if (contentValues != null && contentValues.containsKey("agentid") && contentValues.getAsString("agentid") != null && !contentValues.getAsString("agentid").isEmpty()) {
				mappingName = contentValues.getAsString("agentid");
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[getMappingName] Exception " + ex);
		}
		return mappingName;
	}

	/**
	 * Chooses the identifier a call log is keyed on: a contact's sid when found, else the name or
	 * the trimmed sid, and any purely numeric result is replaced by the sid passed in.
	 */
	public String getMappingSid(String mappingName, String sid) {
		try {
			ContentValues contentValues = ContactsHandler.getInstance().getAgentDetailsForCall(mappingName);
			// With no direct match the normalized lookup is tried; if it also fails the name is
			// kept. E.g. "support" with no contact stays "support" and, being non-numeric, is
			// returned.
			if (contentValues == null) {
				contentValues = ContactsHandler.getInstance().getAgentDetailsForCall(ContactsHandler.getInstance().getNormalizedNumber(mappingName));
				if (contentValues != null && contentValues.containsKey("sid") && contentValues.getAsString("sid") != null && !contentValues.getAsString("sid").isEmpty()) {
					mappingName = contentValues.getAsString("sid");
				}
			} else if (contentValues != null && contentValues.containsKey("sid") && contentValues.getAsString("sid") != null && !contentValues.getAsString("sid").isEmpty()) {
				mappingName = contentValues.getAsString("sid");
			} else {
				// A record that exists but has no sid falls back to the trimmed sid argument
				// rather than the name.
				mappingName = SoftPhoneHandler.getInstance().trimSpecialChars(sid);
			}
			mappingName = SoftPhoneHandler.getInstance().trimSpecialChars(mappingName);
			// Numeric results give way to the caller's sid, e.g. a contact sid "42" trims to "42",
			// is numeric, and the sid argument is returned instead.
			if (StringUtils.isNumeric(mappingName)) {
				mappingName = sid;
			}

		} catch (Exception ex) {
			// On exception the value held at that moment is returned, which may still be the input
			// name.
			WSLog.writeErrLog(TAG, "[getMappingSid] Exception " + ex);
		}
		return mappingName;
	}



	//pending misscall stream event

	private void onPendingAudioMissCallEvent(XMLParser xmlParser) {
		// Builds one query list for the whole batch so the inserts run together through
		// executePStreamQueries.
		try {
			ArrayList<String> queries = new ArrayList<String>();
			// A negative count ends the method before any query or reload; otherwise the count is
			// used as the last index, so the loop visits indexes 0 through count.
			int streamCount = xmlParser.getListCount("Message", "count");
			if (streamCount < 0)
				return;
			for (int i = 0; i <= streamCount; i++) {

				String startTime = xmlParser.getPendingData(i, "Message.msginfo", "starttime");
				int duration = xmlParser.getPendingIntData(i, "Message.msginfo", "duration");
				String smsgId = xmlParser.getPendingData(i, "Message.msginfo", "smsgid");
				String sid = xmlParser.getPendingData(i, "Message.msginfo", "sid");
				String endTime = xmlParser.getPendingData(i, "Message.msginfo", "endtime");
				String from = xmlParser.getPendingData(i, "Message.msginfo", "caller");
				String mappingFrom = xmlParser.getPendingData(i, "Message.msginfo", "caller");
				String endTime1 = xmlParser.getPendingData(i, "Message.msginfo", "endtime");
				String callId = xmlParser.getPendingData(i, "Message.msginfo", "callid");

				if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
					sid = getSidForUser(from);
					if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
						String sidData = SoftPhoneHandler.getInstance().trimSpecialChars(from);
						if (StringUtils.isNumeric(sidData)) {
							sidData = ContactsHandler.getInstance().getNormalizedNumber(sidData);
						}
						sid = sidData;
					}
				}

				// Entries with an empty caller are skipped while the rest of the batch continues.
				if (from.isEmpty())
					continue;

				String mappingName = getMappingName(from);
				mappingFrom = getMappingName(mappingFrom);

				String cnam = xmlParser.getPendingData(i, "Message.msginfo", "cnam");
				int isCallerIdDisplay = xmlParser.getPendingIntData(i, "Message.msginfo", "iscalleriddisplay");
				String customerNumber = "";
				customerNumber = SoftPhoneHandler.getInstance().getFormatedDisplayName(mappingFrom, cnam, isCallerIdDisplay == 1, "", null);
				if (isCallerIdDisplay == 1 && cnam != null) {
					if (cnam.contains("[V]")) {
						if (customerNumber != null && !customerNumber.isEmpty() && !customerNumber.contains("[V]")) {
							customerNumber = "[V] " + customerNumber;
						}
					}
				}
				if (customerNumber != null) {
					customerNumber = customerNumber.trim();
				}

				JSONObject obj = new JSONObject();
				obj.put("starttime", WSUtil.getLocalTimeZoneFromUTC(endTime));
				obj.put("callduration", duration);
				obj.put("callid", callId);

				// Call-log insert keyed on the resolved sid; the array order must match the
				// placeholders in the query template.
				queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_USER_CALL_LOGS_INSERT, new String[]{sid, endTime, endTime, endTime1, duration + "", mappingFrom, mappingFrom, callId, "1", "1", mappingFrom, mappingFrom}));

				String queryStr = WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT;
				// Unread counts are read before the batch executes, so they reflect the database
				// as it was before these entries.
				int unReadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(sid + "");
				// Recent-chat insert keyed through getMappingSid, with direction "1" and the
				// display number last.
				queries.add(WSUtil.doFormat(queryStr, new String[]{smsgId, getMappingSid(mappingName,sid), mappingName, mappingFrom, obj.toString(), endTime, "1", unReadCount + "", "40", "2", "3", "", "1", customerNumber}));

				// Contact details are requested per entry, before the batch queries have been
				// executed.
				StreamHandler.getInstance().verifyAndSendContactDetailsReq(sid + "", mappingName);
			}
			// Queries run only after all entries are formatted, and the reload is sent once for
			// the whole batch.
			UCCDBOperations.getInstance().executePStreamQueries(queries, xmlParser);
			WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, " Exception in onPendingAudioMissCallEvent :: " + e);
		}
	}

	//pending call stream event
	public void onPendingAudioCallEvent(XMLParser xmlParser) {
		// Batch form of onAudioCallEvent: per entry it repeats the direction, sid, display-number
		// and zero-duration rules, but collects query strings instead of inserting directly.
		try {
			ArrayList<String> queries = new ArrayList<String>();
			int streamCount = xmlParser.getListCount("Message", "count");
			if (streamCount < 0)
				return;
			// Same inclusive index range as the missed-call batch, from 0 to the reported count.
			for (int i = 0; i <= streamCount; i++) {

				String smsgId = xmlParser.getPendingData(i, "Message.msginfo", "smsgid");
				String sid = xmlParser.getPendingData(i, "Message.msginfo", "sid");
				int type = xmlParser.getPendingIntData(i, "Message.msginfo", "calltype");
				int direction = 0;
				if (type == 2)
					direction = 1;
				String startTime = xmlParser.getPendingData(i, "Message.msginfo", "starttime");
				int duration = xmlParser.getPendingIntData(i, "Message.msginfo", "duration");
				if (startTime.isEmpty()) {
					startTime = xmlParser.getPendingData(i, "Message.msginfo", "endtime");
				}

				String from = "";
				String to = "";
				if (direction == 1) {
					from = xmlParser.getPendingData(i, "Message.msginfo", "caller");
					to = xmlParser.getPendingData(i, "Message.msginfo", "callee");
				} else {
					from = xmlParser.getPendingData(i, "Message.msginfo", "callee");
					to = xmlParser.getPendingData(i, "Message.msginfo", "caller");
				}

				if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
					sid = getSidForUser(from);
					if (sid.isEmpty() || sid.equalsIgnoreCase("0")) {
						String sidData = SoftPhoneHandler.getInstance().trimSpecialChars(from);
						if (StringUtils.isNumeric(sidData)) {
							sidData = ContactsHandler.getInstance().getNormalizedNumber(sidData);
						}
						sid = sidData;
					}
				}

				if (from.isEmpty())
					continue;
				String mappingFrom = getMappingName(from);
				to = getMappingName(to);

				String cnam = xmlParser.getPendingData(i, "Message.msginfo", "cnam");
				int isCallerIdDisplay = xmlParser.getPendingIntData(i, "Message.msginfo", "iscalleriddisplay");
				String customerNumber = "";
				customerNumber = SoftPhoneHandler.getInstance().getFormatedDisplayName(mappingFrom, cnam, isCallerIdDisplay == 1, "", null);
				if (isCallerIdDisplay == 1 && cnam != null && !cnam.isEmpty()) {
					if (cnam.contains("[V]")) {
						if (customerNumber != null && !customerNumber.isEmpty() && !customerNumber.contains("[V]")) {
							customerNumber = "[V] " + customerNumber;
						}
					}
				}
				if (customerNumber != null)
					customerNumber = customerNumber.trim();


				int msgType = xmlParser.getPendingIntData(i, "Message.msginfo", "calltype");
				// Zero-length entries are skipped with continue, unless calltype is 1, so neither
				// query is added for them.
				if (duration == 0 && msgType != 1) {
					continue;
				}


				JSONObject obj = new JSONObject();
				obj.put("starttime", WSUtil.getLocalTimeZoneFromUTC(startTime));
				obj.put("callduration", duration);
				obj.put("callid", xmlParser.getPendingData(i, "Message.msginfo", "callid"));

				String queryStr = WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT;
				int unReadCount = UCCDBHandler.getInstance().getUnreadCountFromGroupChat(sid + "");
				// Recent-chat insert for this entry; here the sid is used as resolved, and
				// direction is written as its string value.
				queries.add(WSUtil.doFormat(queryStr, new String[]{smsgId, sid, mappingFrom, to, obj.toString(), startTime, direction + "", unReadCount + "", "40", "2", "3", "", "" + 1, customerNumber.trim()}));

				String connectTime = xmlParser.getPendingData(i, "Message.msginfo", "connecttime");
				String endTime = xmlParser.getPendingData(i, "Message.msginfo", "endtime");
				String callId = xmlParser.getPendingData(i, "Message.msginfo", "callid");
				String displayName = "";
				// The call-log name is the callee for calltype 1 and the caller otherwise, before
				// being mapped to an agent id.
				if (msgType == 1) {
					displayName = xmlParser.getPendingData(i, "Message.msginfo", "callee");
				} else {
					displayName = xmlParser.getPendingData(i, "Message.msginfo", "caller");
				}

				displayName = getMappingName(displayName);

				// Call-log insert keyed through getMappingSid on the mapped display name, which
				// fills every name slot of the template.
				queries.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_USER_CALL_LOGS_INSERT, new String[]{getMappingSid(displayName, sid), startTime, connectTime, endTime, duration + "", displayName, displayName, callId, direction + "", direction + "", displayName, displayName}));

				StreamHandler.getInstance().verifyAndSendContactDetailsReq(sid + "", mappingFrom);

			}
			UCCDBOperations.getInstance().executePStreamQueries(queries, xmlParser);
			WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onPendingAudioCallEvent] Exception " + e);
		}
	}

	/**
	 * Prefixes "1" to a numeric sid of exactly 10 digits, e.g. "0123456789" becomes "10123456789";
	 * non-numeric or other-length values are returned unchanged.
	 */
	private String formPSTNChatId(String sid) {
		try {
			if (!StringUtils.isNumeric(sid))
				return sid;

			if (sid.length() == 10)
				sid = "1" + sid;

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[formPSTNChatId] Exception " + ex);
		}
		return sid;
	}
}
