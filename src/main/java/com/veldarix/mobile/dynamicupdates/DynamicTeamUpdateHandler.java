/*
 * Fetches stream members, single buddy details, imported contacts and other-stream contacts from
 * the server on background tasks, and writes the parsed XML rows into local tables. Each download
 * method builds header pairs and a ContentValues tagged with an "asyc_id" (219, 228, 233 or 235),
 * then starts a WebUccAsyncTask whose listener is an AsyncWebListener. The listener switches on
 * that id to choose the insert routine, the reloads and the notifications. The shared list holds
 * stream ids and buddy names that have a request in flight, so repeat requests for the same key
 * are dropped until a callback removes it.
 */
package com.veldarix.mobile.dynamicupdates;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.AppUpdateHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicTeamUpdateHandler {
	/**
	 * Lazily created singleton. After destroy() the next getInstance() builds a new handler with
	 * an empty pending list.
	 */
	static DynamicTeamUpdateHandler instance;
	static String TAG = DynamicTeamUpdateHandler.class.getName();
	
	/**
	 * Pending keys. Stream ids from downloadUpdate and buddy names from downloadUpdateforContact
	 * share this one list, so a sid and a buddy name with the same text count as the same key.
	 */
	ArrayList<String> list = new ArrayList<String>();
	
	public static DynamicTeamUpdateHandler getInstance()
	{
		if(instance == null)
		{
			instance	= new DynamicTeamUpdateHandler();
		}
		return instance;
	}
	
	/**
	 * Listeners of tasks that are still running keep the old instance, because AsyncWebListener is
	 * an inner class. Their removals go to the old list, not to the new one.
	 */
	public static void destroy()
	{
		instance = null;
	}
	
	/**
	 * Returns true only when this "sid" is already pending. A missing sid makes getString throw;
	 * the error is logged and the method returns false.
	 */
	public boolean isExist(JSONObject jsonObject)
	{
		try
		{
			String id	= jsonObject.getString("sid");
			if(list.contains(id))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[isExist] Exception "+e);
		}
		return false;
	}
	
	/**
	 * Same check as isExist, but keyed on "buddyname". A missing buddyname is logged and returns
	 * false.
	 */
	public boolean isContactsExist(JSONObject jsonObject)
	{
		try
		{
			String id	= jsonObject.getString("buddyname");
			if(list.contains(id))
			{
				return true;
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[isExist] Exception "+e);
		}
		return false;
	}
	
	/**
	 * Requests the member list of one stream. The sid stays in the pending list until
	 * onTaskCompleted or onError removes it. Example: two calls with sid "12" in a row start only
	 * one task. After the callback removes "12", the next call starts a new one.
	 */
	public void downloadUpdate(JSONObject jsonObject)
	{
		try
		{
			// Reading sid first means that a missing sid throws here, before anything is added to
			// the pending list.
			String id	= jsonObject.getString("sid");
			if(isExist(jsonObject))
				return;
			
			// The sid is added before the task starts, so a call that arrives while this request
			// runs is already skipped.
			list.add(id);
			List<NameValuePair> listNameValuePairs	= new ArrayList<NameValuePair>();
			listNameValuePairs.add(new BasicNameValuePair("sid", id));
			listNameValuePairs.add(new BasicNameValuePair("requestflag", "1"));
			
			// The listener reads asyc_id, sid and the other keys from the ContentValues it
			// receives, so these keys must be set here. The header pairs carry the request
			// parameters.
			ContentValues contentValues	= new ContentValues();
			contentValues.put("asyc_id", 219);
			contentValues.put("origin", "mobile_streammembers");
			contentValues.put("xmltag", "stream_members");
			contentValues.put("sid", id);
			contentValues.put("requestflag", "1");
			
			WebUccAsyncTask webUccAsyncTask	= new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setHeaderNameValuePairs(listNameValuePairs);
			webUccAsyncTask.setContentValues(contentValues);
			// The thread pool executor lets several downloads run in parallel instead of queuing
			// one behind another.
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			
			WSLog.writeInfoLog(TAG, "[downloadUpdate] Sid "+id);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[downloadUpdate] Exception "+e);
		}
	}

	
	/**
	 * Requests one buddy's details within a stream. Both sid and buddyname are required; if either
	 * is missing, getString throws before the list changes.
	 */
	public void downloadUpdateforContact(JSONObject jsonObject)
	{
		try
		{
			WSLog.writeInfoLog(TAG, "[downloadUpdateforContact] jsonObject : "+jsonObject.toString());
			String id	= jsonObject.getString("sid");
			String strBuddyName	= jsonObject.getString("buddyname");
			
			// A pending request for the buddy is skipped unless a status is given
			if(isContactsExist(jsonObject) && !jsonObject.has("status"))
			{
				WSLog.writeInfoLog(TAG, "[downloadUpdateforContact] Returning.. ");
				return;
			}

			// When a status is given, the name is added even if it is already pending, so the list
			// can hold it twice. ArrayList.remove drops one occurrence per callback. Example:
			// "bob" is pending and a call with status arrives, so the list holds two "bob"
			// entries. After the first callback one remains, and a status-less call is still
			// skipped until the second callback.
			list.add(strBuddyName);
			List<NameValuePair> listNameValuePairs	= new ArrayList<NameValuePair>();
			listNameValuePairs.add(new BasicNameValuePair("sid", id));
			listNameValuePairs.add(new BasicNameValuePair("requestflag", "2"));
			listNameValuePairs.add(new BasicNameValuePair("buddyname", strBuddyName));
			
			ContentValues contentValues	= new ContentValues();
			contentValues.put("asyc_id", 228);
			contentValues.put("origin", "mobile_streammembers");
			contentValues.put("xmltag", "stream_members");
			contentValues.put("sid", id);
			contentValues.put("buddyname", strBuddyName);
			contentValues.put("requestflag", "2");
			
			// Status is not sent as a header; it only travels in the ContentValues. executeTask
			// checks containsKey("status") to decide whether to send the recents complete-reload
			// notification.
			if(jsonObject.has("status"))
			{
				contentValues.put("status", jsonObject.getString("status"));
			}
			
			WebUccAsyncTask webUccAsyncTask	= new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setHeaderNameValuePairs(listNameValuePairs);
			webUccAsyncTask.setContentValues(contentValues);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			
			WSLog.writeInfoLog(TAG, "[downloadUpdateforContact] Sid "+id+" strBuddyName : "+strBuddyName);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[downloadUpdateforContact] Exception "+e);
		}
	}
	
	/**
	 * Reads each buddy entry's agentid, sid, isowner and privilege into a row and upserts the rows
	 * into the stream team members table. Agent ids flagged isotheraccount "true" are then sent to
	 * StreamHandler.loadContactBuddy as a JSON array string, together with the request's sid.
	 */
	private void insertTeamMebers(ContentValues streamdetails, XMLParser parser)
	{
		ArrayList<String> otherAccountUserList;
		try
		{
			ArrayList<ContentValues> listOfContentValues	= new ArrayList<ContentValues>();
			otherAccountUserList = new ArrayList<String>();
			int listCount	= parser.getListCount("stream_members.buddy", "listcount");

			// Indexes run from 0 through listCount inclusive. Example: a listCount of 2 reads
			// entries 0, 1 and 2.
			for(int count=0; count<=listCount; count++)
			{
				ContentValues values	= new ContentValues();
				values	= parser.getData(count, "stream_members.buddy", "agentid", values);
				values	= parser.getData(count, "stream_members.buddy", "sid", values);
				values	= parser.getData(count, "stream_members.buddy", "isowner", values);
				values	= parser.getData(count, "stream_members.buddy", "privilege", values);
			    
			    // A missing or unreadable isotheraccount throws inside this inner try and is
			    // ignored, so the row is still added below.
			    try
			    {
			    	String isOtherAccountUser = parser.getData(count, "stream_members.buddy", "isotheraccount");
			    	if(isOtherAccountUser.equalsIgnoreCase("true"))
			    	{
			    		otherAccountUserList.add(parser.getData(count, "stream_members.buddy", "agentid"));
			    	}
			    }
			    catch(Exception e)
			    {}
			    
			    listOfContentValues.add(values);
			}
		
			if(listOfContentValues.size() > 0)
				UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_TEAM_MEMBERS, listOfContentValues);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertTeamMebers] Exception "+e);
			// Returning here stops the second block from running after a failure. The compiler
			// only treats otherAccountUserList as assigned once the first block has completed.
			return;
		}
		
		try
		{
			WSLog.writeInfoLog(TAG, "[insertTeamMebers] otherAccountUserList.size() : "+otherAccountUserList.size());
			if(otherAccountUserList.size() > 0)
			{
				JSONArray jsonArray = new JSONArray();
				for (String strBuddy : otherAccountUserList)
				{
					jsonArray.put(strBuddy);
				}
				String animalsArray = jsonArray.toString();
				// The sid comes from the request's ContentValues, not from the parsed entries.
				StreamHandler.getInstance().loadContactBuddy(streamdetails.getAsString("sid"), animalsArray);
			}
		}
		catch(Exception e)
		{
			
		}
		
	}
	
	/**
	 * Builds one stream contact row per buddy entry and upserts the rows. username and userid are
	 * renamed to the buddyid and agent_id columns. status is normalized, and sid is derived from
	 * im_archiveid instead of being read directly.
	 */
	private void insertContactDetails(XMLParser parser, ContentValues streamdetails)
	{
		try
		{
			ArrayList<ContentValues> listOfContentValues	= new ArrayList<ContentValues>();
			int listCount	= parser.getListCount("stream_members.buddy", "listcount");

			for(int count=0; count<=listCount; count++)
			{
				ContentValues values	= new ContentValues();
				// Status is read on its own because the stored value is normalized below, and the
				// raw value decides the presence request.
				String strStatus	= parser.getData(count, "stream_members.buddy", "status");
			    values.put("buddyid", parser.getData(count, "stream_members.buddy", "username"));
			    values.put("agent_id", parser.getData(count, "stream_members.buddy", "userid"));
			    
			    values	= parser.getData(count, "stream_members.buddy", "firstname", values);
			    values	= parser.getData(count, "stream_members.buddy", "lastname", values);
				values	= parser.getData(count, "stream_members.buddy", "usertype", values);
				values	= parser.getData(count, "stream_members.buddy", "extension", values);
				values	= parser.getData(count, "stream_members.buddy", "emailid", values);
				values	= parser.getData(count, "stream_members.buddy", "did", values);
				values	= parser.getData(count, "stream_members.buddy", "cellphone", values);
				values	= parser.getData(count, "stream_members.buddy", "twitterid", values);
				values	= parser.getData(count, "stream_members.buddy", "facebookid", values);
				values	= parser.getData(count, "stream_members.buddy", "linkedinid", values);
				values	= parser.getData(count, "stream_members.buddy", "genericurl", values);
				
				// Only an exact "Pending" after trimming is kept. Example: " Pending " stays
				// "Pending", while "Online" or "pending" becomes "Offline".
				values.put("status", strStatus.trim().equals("Pending") ? "Pending" : "Offline");
			    
				values	= parser.getData(count, "stream_members.buddy", "pic_link", values);
				values	= parser.getData(count, "stream_members.buddy", "isdeleted", values);
				values	= parser.getData(count, "stream_members.buddy", "siteid", values);
				values	= parser.getData(count, "stream_members.buddy", "vpbx", values);
				
				String imArchiveId=parser.getData(count, "stream_members.buddy", "im_archiveid");
				// If im_archiveid is missing or not a number, parsing throws, the error is
				// ignored, and the row's sid is stored as "0".
				long dowStreamId = 0;
				try{
					dowStreamId=WSUtil.getStreamId(Long.parseLong(imArchiveId), Long.valueOf(WSSharePreferences.getInstance().getIntParam("archiveid")));
				}
				catch(Exception e)
				{
				}
				values.put("sid", ""+dowStreamId);
				
			    
			    listOfContentValues.add(values);
			    
			    // For each buddy that is not Pending (stored as Offline above), a status request
			    // goes through IMConnector with the row's buddyid value.
			    if(!(strStatus.trim().equals("Pending")))
					IMConnector.getInstance().askOtherAccUserStatus(values.getAsString("buddyid"));
			    
				
			}
		
			if(!listOfContentValues.isEmpty())
				UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_CONTACTS, listOfContentValues);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertContactDetails] Exception "+e);
		}
	}
	
	/**
	 * Receives WebUccAsyncTask callbacks for all four request types. As an inner class it shares
	 * the outer handler's pending list.
	 */
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener
	{
		String TAG = "DynamicTeamUpdateHandler.AsyncWebServerListener";
		
		public void onTaskCompleted(ContentValues contentValues)
		{
			try
			{
				// getAsInteger returns an Integer, so a missing asyc_id fails on unboxing; the
				// catch below logs it.
				int iTask	= contentValues.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "iTask --[onTaskCompleted]----------------------: " + iTask);
				
				switch (iTask)
				{
					// Frees the sid so the stream can be requested again, then notifies listeners
					// with that sid.
					case 219:
						String id	= contentValues.getAsString("sid");
						list.remove(id);
						WSNotification.getInstance().sendNotification("notification_update_group_buddies", id);
						break;
						
					// Frees one occurrence of the buddy name and notifies contacts, recents and
					// group chat listeners. Ids 233 and 235 have no pending key, so they are not
					// handled here.
					case 228:
						String strBuddyName	= contentValues.getAsString("buddyname");
						list.remove(strBuddyName);
						WSNotification.getInstance().sendNotification("notification_update_contacts", null);
						WSNotification.getInstance().sendNotification("notification_update_recents_reload", null);
						WSNotification.getInstance().sendNotification("notification_update_group_chat_message", contentValues.getAsString("sid"));
						break;
				}
			}
			catch(Exception e)
			{
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception : "+e);
			}
		}

		/**
		 * Clears pending keys on failure so later requests for the same stream or buddy are not
		 * blocked. Only 219 also sends a notification.
		 */
		public void onError(ContentValues contentValues)
		{
			try
			{
				int iTask	= contentValues.getAsInteger("asyc_id");
				switch (iTask)
				{
					case 219:
						String id	= contentValues.getAsString("sid");
						list.remove(id);
						WSNotification.getInstance().sendNotification("notification_update_group_buddies", id);
						break;
				
					case 228:
						String strBuddyName	= contentValues.getAsString("buddyname");
						list.remove(strBuddyName);
						break;
				}
			}
			catch (Exception e)
			{
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
			}
		}

		/**
		 * Stores the parsed response according to asyc_id and then triggers the matching reloads
		 * and notifications.
		 */
		public void executeTask(ContentValues contentValues, XMLParser parser)
		{
			try
			{
				int iTask	= contentValues.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "iTask -----[executeTask]-------------------: " + iTask);
				switch (iTask)
				{
					case 219:
						insertTeamMebers(contentValues, parser);
						ContactsHandler.getInstance().reloadTeamDetails(contentValues.getAsString("sid"));
						// Also clears the same sid from DynamicUpdateHandler's TEAM_LIST entries,
						// alongside this handler's own list.
						DynamicUpdateHandler.getInstance().removeFromList(DynamicUpdateConstants.TEAM_LIST, contentValues.getAsString("sid"));
						break;
				
					case 228:
						insertContactDetails(parser, contentValues);
						ContactsHandler.getInstance().loadStreamContactsAsync(true);
						// The buddy name is cleared from DynamicUpdateHandler's CONTACT entries,
						// matching the key this request used.
						DynamicUpdateHandler.getInstance().removeFromList(DynamicUpdateConstants.CONTACT, contentValues.getAsString("buddyname"));
						if(contentValues.containsKey("status"))
							WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
						
						WSNotification.getInstance().sendNotification("ws_notification_contact_info_update", null);
						WSNotification.getInstance().sendNotification("notification_update_group_buddies", contentValues.getAsString("sid"));
						break;
					// Imported contacts: the table is replaced, then ImportedContactsHandler
					// re-reads it.
					case 233:
						insertImportedContactDetails(parser, contentValues);
						ImportedContactsHandler.getInstance().readImportedContacts();
						WSNotification.getInstance().sendNotification("ws_notification_contact_info_update", null);
						WSNotification.getInstance().sendNotification("notification_update_group_buddies", contentValues.getAsString("sid"));
						break;
					// Other-stream contacts: rows go to the same stream contacts table as 228, so
					// the same stream contacts reload follows.
					case 235:
						insertOtherStreamContactsDetails(parser, contentValues);
						ContactsHandler.getInstance().loadStreamContactsAsync(true);
						WSNotification.getInstance().sendNotification("ws_notification_contact_info_update", null);
						WSNotification.getInstance().sendNotification("notification_update_group_buddies", contentValues.getAsString("sid"));
						break;
						
				}
			}
			catch(Exception e)
			{
				WSLog.writeErrLog(TAG, "[AsyncWebListener][executeTask] Exception : "+e);
			}
		}

		public void executeJSONFormatTask(ContentValues rowValues, String response)
		{
			
		}
	}
	/**
	 * Requests all imported contacts. No pending key is tracked, so each call starts a new
	 * request.
	 */
	public void downloadImportedContactsFromServer()
	{
		try
		{
			List<NameValuePair> listNameValuePairs	= new ArrayList<NameValuePair>();
			listNameValuePairs.add(new BasicNameValuePair("requestflag", "3"));
			
			ContentValues contentValues	= new ContentValues();
			contentValues.put("asyc_id", 233);
			contentValues.put("origin", "mobile_streammembers");
			contentValues.put("xmltag", "stream_members");
			contentValues.put("requestflag", "3");
			
			WebUccAsyncTask webUccAsyncTask	= new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setHeaderNameValuePairs(listNameValuePairs);
			webUccAsyncTask.setContentValues(contentValues);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[downloadUpdateforContact] Exception "+e);
		}
	}
	
	/**
	 * Clears the imported contacts table, then inserts every parsed entry, so the table holds only
	 * the latest response. If parsing throws after the truncate, the table is left empty and
	 * removeUpdateAfterCompletion(23) is not reached.
	 */
	private void insertImportedContactDetails(XMLParser parser, ContentValues streamdetails)
	{
		try
		{
			truncateImportedContactsDB();
			ArrayList<ContentValues> listOfContentValues	= new ArrayList<ContentValues>();
			int listCount	= parser.getListCount("stream_members.buddy", "listcount");

			for(int count=0; count<=listCount; count++)
			{
				ContentValues values	= new ContentValues();
				values	= parser.getData(count, "stream_members.buddy", "uniqueid", values);
				values	= parser.getData(count, "stream_members.buddy", "alternateemail", values);
				values	= parser.getData(count, "stream_members.buddy", "carrierid", values);
				values	= parser.getData(count, "stream_members.buddy", "companyphone", values);
				values	= parser.getData(count, "stream_members.buddy", "contactid", values);
				values	= parser.getData(count, "stream_members.buddy", "emailid", values);
				values	= parser.getData(count, "stream_members.buddy", "facebookid", values);
				values	= parser.getData(count, "stream_members.buddy", "firstname", values);
				values	= parser.getData(count, "stream_members.buddy", "genericurl", values);
				values	= parser.getData(count, "stream_members.buddy", "groupicon", values);
				values	= parser.getData(count, "stream_members.buddy", "homephone", values);
				values	= parser.getData(count, "stream_members.buddy", "lastname", values);
				values	= parser.getData(count, "stream_members.buddy", "linkedinid", values);
				values	= parser.getData(count, "stream_members.buddy", "mobilephone", values);
				values	= parser.getData(count, "stream_members.buddy", "officephone", values);
				values	= parser.getData(count, "stream_members.buddy", "smsuri", values);
				values	= parser.getData(count, "stream_members.buddy", "twitterid", values);
				values	= parser.getData(count, "stream_members.buddy", "tname", values);
				values	= parser.getData(count, "stream_members.buddy", "buddyid", values);
				values	= parser.getData(count, "stream_members.buddy", "groupid", values);
				// contactype is read through getIntData. Every other field here goes through
				// getData.
				values	= parser.getIntData(count, "stream_members.buddy", "contactype", values);
				
				listOfContentValues.add(values);
			    
			}
		
			if(listOfContentValues.size() > 0){
				UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_OUTLOOKCONTACTS", listOfContentValues);
			}
				
			AppUpdateHandler.getInstance().removeUpdateAfterCompletion(23);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertContactDetails] Exception "+e);
		}
	}
	
	/**
	 * Truncate the existing Imported Contacts
	 */
	public void truncateImportedContactsDB() {
		try{
			// The query takes no arguments, so executeQuery receives null for them.
			String strQuery		= WorldsmartQueriesList.QUERY_IMPORTED_CONTACTS_DELETE_ALL;
			WSLog.writeInfoLog(TAG, "[truncateImportedContactsDB] strQuery :: "+strQuery);
			UCCDBOperations.getInstance().executeQuery(strQuery, null);
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in truncateConnectMeRecordingsDB :: "+e);
		}
	}
	
	/**
	 * Method to check Imported contacts update from chatter
	 * @param parser
	 */
	public void isImportedContactsUpdate(XMLParser parser) {
		try{
			// Reads the "ev" value of the chatter message. Only "8" starts the imported contacts
			// download; any other value, or null, does nothing.
			String strType			= parser.getData("Message.XMLChatter", "ev");
			if(strType != null && strType.equalsIgnoreCase("8")){
				downloadImportedContactsFromServer();
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in isImportedContactsUpdate :: "+e);
		}
	}
	
	/**
	 * Get the Other stream Contact from server
	 */
	public void downloadOtherStreamContactsFromServer()
	{
		try
		{
			List<NameValuePair> listNameValuePairs	= new ArrayList<NameValuePair>();
			listNameValuePairs.add(new BasicNameValuePair("requestflag", "4"));
			listNameValuePairs.add(new BasicNameValuePair("siteid", ""+WSSharePreferences.getInstance().getIntParam("siteid")));
			listNameValuePairs.add(new BasicNameValuePair("archiveid", ""+WSSharePreferences.getInstance().getIntParam("archiveid")));
			
			ContentValues contentValues	= new ContentValues();
			contentValues.put("asyc_id", 235);
			contentValues.put("origin", "mobile_streammembers");
			contentValues.put("xmltag", "stream_members");
			contentValues.put("requestflag", "4");
			
			WebUccAsyncTask webUccAsyncTask	= new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setHeaderNameValuePairs(listNameValuePairs);
			webUccAsyncTask.setContentValues(contentValues);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[downloadOtherStreamContactsFromServer] Exception "+e);
		}
	}
	
	/**
	 * Deletes the current site's other-stream contacts, then upserts the parsed rows into the
	 * stream contacts table. Unlike insertContactDetails, sid and status are stored exactly as
	 * received.
	 */
	private void insertOtherStreamContactsDetails(XMLParser parser, ContentValues streamdetails)
	{
		try
		{
			truncateOtherStreamContactsDetailsDB();
			ArrayList<ContentValues> listOfContentValues	= new ArrayList<ContentValues>();
			int listCount	= parser.getListCount("stream_members.buddy", "listcount");

			for(int count=0; count<=listCount; count++)
			{
				ContentValues values	= new ContentValues();
				values	= parser.getData(count, "stream_members.buddy", "sid", values);
			    values	= parser.getData(count, "stream_members.buddy", "buddyid", values);
			    
			    values	= parser.getData(count, "stream_members.buddy", "firstname", values);
			    values	= parser.getData(count, "stream_members.buddy", "lastname", values);
				values	= parser.getData(count, "stream_members.buddy", "usertype", values);
				values	= parser.getData(count, "stream_members.buddy", "extension", values);
				values	= parser.getData(count, "stream_members.buddy", "emailid", values);
				values	= parser.getData(count, "stream_members.buddy", "did", values);
				values	= parser.getData(count, "stream_members.buddy", "cellphone", values);
				values	= parser.getData(count, "stream_members.buddy", "status", values);
				values	= parser.getData(count, "stream_members.buddy", "isdeleted", values);
				values	= parser.getData(count, "stream_members.buddy", "facebookid", values);
				values	= parser.getData(count, "stream_members.buddy", "twitterid", values);
				values	= parser.getData(count, "stream_members.buddy", "linkedinid", values);
				values	= parser.getData(count, "stream_members.buddy", "genericurl", values);
				values	= parser.getData(count, "stream_members.buddy", "pic_link", values);
				values	= parser.getData(count, "stream_members.buddy", "siteid", values);
				values	= parser.getData(count, "stream_members.buddy", "vpbx", values);
				listOfContentValues.add(values);
				
			}
		
			if(!listOfContentValues.isEmpty())
				UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_CONTACTS, listOfContentValues);
			
			// Reached only when the truncate and insert path did not throw.
			AppUpdateHandler.getInstance().removeUpdateAfterCompletion(25);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertContactDetails] Exception "+e);
		}
	}
	
	/**
	 * Truncate the existing other stream contacts of the current site
	 */
	public void truncateOtherStreamContactsDetailsDB() {
		try{
			String site 		= ""+WSSharePreferences.getInstance().getIntParam("siteid");
			String strQuery		= WorldsmartQueriesList.QUERY_OTHER_STREAM_CONTACTS_DELETE_ALL;
			WSLog.writeInfoLog(TAG, "[truncateOtherStreamContactsDetailsDB] strQuery :: "+strQuery);
			// The site id is bound as the only argument of the delete query, so only rows of the
			// current site are removed.
			UCCDBOperations.getInstance().executeQuery(strQuery, new String[]{site});
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in truncateConnectMeRecordingsDB :: "+e);
		}
	}
}
