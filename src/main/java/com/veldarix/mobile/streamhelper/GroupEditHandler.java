/*
 * Sends group-edit requests to a server and turns each reply into an app notification. Each public
 * request method builds a JSON body with an opcode, the group's sid and the operation's fields. It
 * wraps that body in ContentValues with an "asyc_id", the same opcode and sid, and the "response"
 * xmltag, then starts a WebUccAsyncTask on the thread pool. A fresh AsyncWebListener per task
 * reads the XML or JSON reply and sends a WSNotification keyed by the session id: group-buddies
 * update on code 200, plus added-participants for some asyc_id values, and group error otherwise.
 * An exception while building a request is logged and no task starts.
 */
package com.veldarix.mobile.streamhelper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupEditHandler {

	/**
	 * Created lazily by getInstance; destroy clears it, so the next getInstance call builds a new
	 * object.
	 */
	static GroupEditHandler groupEditHandler;
	String TAG = StreamHandler.class.getCanonicalName();

	public static GroupEditHandler getInstance() {
		if (groupEditHandler == null)
			groupEditHandler = new GroupEditHandler();

		return groupEditHandler;
	}

	public static void destroy() {
		groupEditHandler = null;
	}

	/**
	 * users must be a JSON array string such as ["u1","u2"]; a malformed string makes new
	 * JSONArray throw, which is logged and no request is sent.
	 */
	public void addUsers(String users, String sname, String sid) {
		try {
			JSONArray usrArray = new JSONArray(users);
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 102);
			jsonobj.accumulate("sname", sname);
			jsonobj.accumulate("sid", sid);
			jsonobj.accumulate("users", usrArray);
			String strReq = jsonobj.toString();
			ContentValues values = new ContentValues();
			// Both listener paths test for 29 to send the added-participants notification on top
			// of the group-buddies one.
			values.put("asyc_id", 29);
			values.put("req_type", "apihandler_req_type");
			// The listener reads "sid" and "asyc_id" back from resultValues to pick the session
			// and the notifications to send.
			values.put("sid", sid);
			values.put("opcode", 102);
			values.put("groupinfo", strReq);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			// The method returns at once and the outcome arrives only through the listener; on the
			// thread pool, several requests can be in flight together.
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in ");
		}
	}

	/**
	 * Unlike addUsers, users here is one id that is wrapped as a one-element array, so it is not
	 * parsed as JSON.
	 */
	public void removeUser(String users, String sname, String sid) {
		try {
			JSONArray usrArray = new JSONArray();
			usrArray.put(users);
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 103);
			jsonobj.accumulate("sname", sname);
			jsonobj.accumulate("sid", sid);
			jsonobj.accumulate("users", usrArray);
			String strReq = jsonobj.toString();

			ContentValues values = new ContentValues();
			// With asyc_id 22, a successful reply yields only the group-buddies notification.
			values.put("asyc_id", 22);
			values.put("req_type", "apihandler_req_type");
			values.put("groupinfo", strReq);
			values.put("sid", sid);
			values.put("opcode", 103);
			values.put("xmltag", "response");

			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in ");
		}
	}

	/**
	 * Sends opcode 104 with asyc_id 22, so success gives only the group-buddies notification.
	 */
	public void leaveUser(String users, String sname, String sid) {
		try {
			JSONArray usrArray = new JSONArray();
			usrArray.put(users);
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 104);
			jsonobj.accumulate("sname", sname);
			jsonobj.accumulate("sid", sid);
			String strReq = jsonobj.toString();

			ContentValues values = new ContentValues();
			values.put("asyc_id", 22);
			values.put("req_type", "apihandler_req_type");
			values.put("groupinfo", strReq);
			values.put("opcode", 104);
			values.put("sid", sid);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in ");
		}
	}

	/**
	 * The current name goes under "sname" and the new one under "newsname"; the group is also
	 * named by sid.
	 */
	public void changeGroupName(String sname, String newname, String sid) {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 106);
			jsonobj.accumulate("sname", sname);
			jsonobj.accumulate("newsname", newname);
			jsonobj.accumulate("sid", sid);
			String strReq = jsonobj.toString();

			ContentValues values = new ContentValues();
			values.put("asyc_id", 22);
			values.put("req_type", "apihandler_req_type");
			values.put("groupinfo", strReq);
			values.put("opcode", 106);
			values.put("sid", sid);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in ");
		}
	}

	/**
	 * newAdmin is sent as a single string under "newadmin", not as an array.
	 */
	public void makeGroupAdmin(String newAdmin, String sname, String sid) {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 107);
			jsonobj.accumulate("sname", sname);
			jsonobj.accumulate("sid", sid);
			jsonobj.accumulate("newadmin", newAdmin);
			String strReq = jsonobj.toString();
			ContentValues values = new ContentValues();
			values.put("asyc_id", 22);
			values.put("req_type", "apihandler_req_type");
			values.put("groupinfo", strReq);
			values.put("sid", sid);
			values.put("opcode", 107);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in ");
		}
	}

	/**
	 * The group is identified by sid alone here, with no sname in the body.
	 */
	public void removeGroupAdmin(String user, String sid) {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 108);
			jsonobj.accumulate("user", user);
			jsonobj.accumulate("sid", sid);
			String strReq = jsonobj.toString();
			ContentValues values = new ContentValues();
			values.put("asyc_id", 22);
			values.put("req_type", "apihandler_req_type");
			values.put("groupinfo", strReq);
			values.put("sid", sid);
			values.put("opcode", 108);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[removeGroupAdmin] Exception in ");
		}
	}

	/**
	 * Only the description and sid go into the body; an empty description is sent as given.
	 */
	public void changeDescription(String description, String sid) {
		try {
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 109);
			jsonobj.accumulate("description", description);
			jsonobj.accumulate("sid", sid);
			String strReq = jsonobj.toString();
			ContentValues values = new ContentValues();
			values.put("asyc_id", 22);
			values.put("req_type", "apihandler_req_type");
			values.put("groupinfo", strReq);
			values.put("opcode", 109);
			values.put("sid", sid);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[changeDescription] Exception in ");
		}
	}
	
	
	/**
	 * Keeps the agentid of each member of team sid whose privilege, after trim, is "1" and who is
	 * also a key of contactsHashMap. Example: A with privilege "1 " in contacts, B with "0", and C
	 * with "1" but not in contacts give [A]. An exception, such as a null list for sid or a member
	 * without privilege, is logged and the ids found so far are returned.
	 */
	public ArrayList<String> getAllReadOnlyUserForTeam(String sid){
		ArrayList<String> teamMemberList = new ArrayList<String>();
		try{
			ArrayList<ContentValues> teamList =  ContactsHandler.getInstance().teamMemberHashMap.get(sid);
			for(int i=0;i<teamList.size();i++){
				ContentValues userCV= teamList.get(i);
				if(ContactsHandler.getInstance().contactsHashMap.containsKey(userCV.getAsString("agentid")) &&
						userCV.getAsString("privilege").trim().equals("1")){ 
					teamMemberList.add(userCV.getAsString("agentid")); 
				}
			}
			
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[getAllReadOnlyUserForTeam] Exception in "+e);
		}
		return teamMemberList;
	}
	

	/**
	 * Compares the wanted list with the current read-only members. "users" gets the ids in
	 * userlist that are not yet read-only, in userlist order. "deleteUsers" gets the current
	 * read-only ids missing from userlist. Example: current [a,b] and userlist ["b","c"] give
	 * users ["c"] and deleteUsers ["a"]. A duplicate in userlist is put twice.
	 */
	public void sendReqForReadOnlyUsers(String userlist, String sname, String sid) {
		try {
			ArrayList<String> readonlyuserList = getAllReadOnlyUserForTeam(sid);
			JSONArray jArrayUser = new JSONArray(userlist);
			JSONArray jArrayAddUser = new JSONArray();
			JSONArray jArray = new JSONArray();
			ArrayList<String> userList = new ArrayList<String>();
			for(int i=0;i<jArrayUser.length();i++){ userList.add(jArrayUser.getString(i)); }
			for(String user:userList){ if(!readonlyuserList.contains(user)){ jArray.put(user); } }
			for(String user:readonlyuserList){ if(!userList.contains(user)){ jArrayAddUser.put(user); } }
			
			
			JSONObject jsonobj = new JSONObject();
			jsonobj.accumulate("opcode", 160);
			jsonobj.accumulate("sname", sname);
			jsonobj.accumulate("sid", sid);
			jsonobj.accumulate("users", jArray);
			jsonobj.accumulate("deleteUsers", jArrayAddUser);
			String strReq = jsonobj.toString();
			ContentValues values = new ContentValues();
			// 59 triggers the added-participants notification only in executeJSONFormatTask;
			// executeTask checks for 29 alone.
			values.put("asyc_id", 59);
			values.put("req_type", "apihandler_req_type");
			values.put("sid", sid);
			values.put("opcode", 160);
			values.put("groupinfo", strReq);
			values.put("xmltag", "response");
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(values);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addReadOnlyUsers] Exception in ");
		}
	}

	/**
	 * One is created per request and holds no state beyond TAG, so concurrent tasks do not share
	 * anything here.
	 */
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

		String TAG = "GroupEditHandler.AsyncWebServerListener";

		/**
		 * Left empty; every notification comes from executeTask, executeJSONFormatTask or onError.
		 */
		@Override
		public void onTaskCompleted(ContentValues resultValues) {

		}

		/**
		 * XML reply path: the session id always comes from resultValues, not from the reply.
		 */
		@Override
		public void executeTask(ContentValues resultValues, XMLParser xmlParser) {
			try {
				int responsecode = 0;
				String sessionID;
				sessionID = resultValues.getAsString("sid");
				xmlParser.dump();
				responsecode = xmlParser.getIntData("response", "code");
				if (responsecode == 200) {
					WSNotification.getInstance().sendNotification("notification_update_group_buddies", sessionID);
					// If "asyc_id" is missing, getAsInteger gives null and unboxing throws; the
					// group-buddies notification has already gone out, and the exception is
					// logged.
					if (resultValues.getAsInteger("asyc_id") == 29) {
						WSNotification.getInstance().sendNotification(
								"notification_update_added_participants", sessionID);
					}
				} else {
					WSNotification.getInstance().sendNotification("notification_group_error", sessionID);
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in executeTask :: " + e);
			}
		}

		@Override
		public void executeJSONFormatTask(ContentValues resultValues, String response) {
			try {
				JSONObject jsonResponse = new JSONObject();
				int responsecode = 0;
				String sessionID;
				// Read before the reply is parsed, so a missing asyc_id throws here and no
				// notification of any kind is sent.
				int asyncID = resultValues.getAsInteger("asyc_id");
				jsonResponse = new JSONObject(response);
				responsecode = jsonResponse.getInt("code");
				try {
					// A numeric sid in the reply is turned into its decimal string; if it is
					// absent or not numeric, the code falls back.
					sessionID = "" + jsonResponse.getLong("sid");
				} catch (Exception e) {
					// fall back to the sid sent with the request
					sessionID = resultValues.getAsString("sid");
				}
				if (responsecode == 200) {
					WSLog.writeInfoLog(TAG, "executeJSONFormatTask : " + asyncID);
					WSNotification.getInstance().sendNotification("notification_update_group_buddies", sessionID);
					// Both asyc_id 29 (addUsers) and 59 (sendReqForReadOnlyUsers) also refresh the
					// added participants.
					if (asyncID == 29 || asyncID == 59) {
						WSNotification.getInstance().sendNotification(
								"notification_update_added_participants", sessionID);
					}
				} else {
					WSNotification.getInstance().sendNotification("notification_group_error", sessionID);
				}
			} catch (Exception e) {
				// Unparsable JSON or a missing "code" ends here, so neither a success nor an error
				// notification is sent.
				WSLog.writeErrLog(TAG, "Exception in executeTask :: " + e);
			}
		}

		@Override
		public void onError(ContentValues resultValues) {
			try {
				String sessionID = resultValues.getAsString("sid");
				WSNotification.getInstance().sendNotification("notification_group_error", sessionID);
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
			}
		}
	}

}
