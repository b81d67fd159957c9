package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * StreamNotificationHelper
 *
 * Helper class for handling all the stream notification related information.
 **/
public class StreamNotificationHelper {


	private static String TAG = StreamNotificationHelper.class.getCanonicalName();
	/**
	 * Lazily created by getInstance(). destroy() clears it, so the next getInstance() call builds
	 * a fresh instance.
	 */
	private static StreamNotificationHelper instance;

	/**
	 * Method to get the object of this class  
	 *
	 * @return StreamNotificationHelper
	 */
	public static StreamNotificationHelper getInstance() {
		if(instance == null) {
			instance = new StreamNotificationHelper();
		}
		return instance;
	}

	/**
	 * This method destroy the object of StreamNotificationHelper
	 */
	public static void destroy() {
		instance = null;
	}

	private StreamNotificationHelper() {
		
	}

	/**
	 * This method will send the notification settings and sound information to API server
	 *
	 * @param groupInfo Notification information and its sound settings 
	 * @param opcode Opcode for indicate the operation name  
	 */
	public void sendNotificationSettingsToAPI(String groupInfo, String opcode) {
		try {
			ContentValues cValues = new ContentValues();
			// asyc_id 44 routes the result to case 44 in AsyncWebListener. Here origin is stored
			// as the integer 44, not as a string.
			cValues.put("asyc_id", 44);
			cValues.put("req_type", "apihandler_req_type");
			cValues.put("groupinfo", groupInfo);
			cValues.put("opcode", opcode);
			cValues.put("origin", 44);
			cValues.put("xmltag", "response");
			
			//send the details to web server
			WebUccAsyncTask asyncTask = new WebUccAsyncTask();
			asyncTask.setListener(new AsyncWebListener());
			asyncTask.setContentValues(cValues);			
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}catch(Exception e){
			WSLog.writeErrLog(TAG, "[sendNotificationSettingsToAPI] Exception : "+e);
		}
	}

	/**
	 * This method will send a request to API server for getting notification setting details from the server
	 *
	 * @param sessionId User's current session Id
	 */
	public void getNotificationSettingsFromServer(String sessionId) {

		try {
			List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
			ContentValues cValues = new ContentValues();
			// The session id is sent as a header and also kept in cValues. executeTask reads it
			// back from there for case 409.
			cValues.put("asyc_id", 409);
			cValues.put("origin", "mobile_notifications_setting");
			cValues.put("xmltag", "notifications");
			cValues.put("sid", sessionId);

			headerNameValuePairs.add(new BasicNameValuePair("sid", sessionId));

			WebUccAsyncTask asyncTask = new WebUccAsyncTask();
			asyncTask.setListener(new AsyncWebListener());
			asyncTask.setHeaderNameValuePairs(headerNameValuePairs);			
			asyncTask.setContentValues(cValues);			
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		}catch(Exception e){
			WSLog.writeErrLog(TAG, "Exception in [getNotificationSettingsFromServer] : " + e);
		}
	}

	/**
	 * This method will fetch the notification settings details from web server
	 *
	 * @param xmlParser XmlParser object
	 * @return ArrayList of ContentValues
	 */
	public ArrayList<ContentValues> getNotificationsListFromServer(XMLParser xmlParser) {
		ArrayList<ContentValues> result =  new ArrayList<ContentValues>();
		try {
			int ilistCount = xmlParser.getListCount("notifications.notificationsettings",  "listcount");
			WSLog.writeInfoLog(TAG, "[getNotificationsListFromServer] ilistCount : " + ilistCount);

			// A negative count returns null rather than an empty list. Callers must handle both.
			if(ilistCount < 0) {
				return null;
			}

			// The bound is inclusive, so a count of 2 reads rows 0, 1 and 2.
			for(int i=0; i<=ilistCount; i++) {
				ContentValues valSet;
				// Each row has its own try block. A failure on any field drops only that row, and
				// the remaining rows are still returned.
				try {
					valSet = new ContentValues();

					// Only "empty" and "usertimezone" are trimmed, and the other fields are stored
					// as read.
					valSet.put("empty", xmlParser.getData(i, "notifications.notificationsettings", "empty").trim());
					valSet.put("usertimezone", xmlParser.getData(i, "notifications.notificationsettings", "usertimezone").trim());
					valSet.put("sid", xmlParser.getData(i, "notifications.notificationsettings", "sid"));
					valSet.put("archiveid", xmlParser.getData(i, "notifications.notificationsettings", "archiveid"));
					valSet.put("notificationpreference", xmlParser.getData(i, "notifications.notificationsettings", "notificationpreference"));
					valSet.put("devicetype", xmlParser.getData(i, "notifications.notificationsettings", "devicetype"));
					valSet.put("likenotificationsetting", xmlParser.getData(i, "notifications.notificationsettings", "likenotificationsetting"));
					valSet.put("date_timesettingsenabled", xmlParser.getData(i, "notifications.notificationsettings","date_timesettingsenabled"));
					valSet.put("eventtype", xmlParser.getData(i, "notifications.notificationsettings", "eventtype"));
					valSet.put("streamsoundfileid",xmlParser.getData(i, "notifications.notificationsettings", "streamsoundfileid"));
					valSet.put("fromtime", xmlParser.getData(i, "notifications.notificationsettings", "fromtime"));
					valSet.put("totime", xmlParser.getData(i, "notifications.notificationsettings", "totime"));
					valSet.put("fromtime", xmlParser.getData(i, "notifications.notificationsettings", "fromtime"));
					valSet.put("totime", xmlParser.getData(i, "notifications.notificationsettings", "totime"));
					valSet.put("userfromtime", xmlParser.getData(i, "notifications.notificationsettings", "userfromtime"));
					valSet.put("usertotime", xmlParser.getData(i, "notifications.notificationsettings", "usertotime"));
					valSet.put("includeunreadalert", xmlParser.getData(i, "notifications.notificationsettings", "includeunreadalert"));

					result.add(valSet);
					valSet = null;
				} catch(Exception e) {
					WSLog.writeErrLog(TAG, "[getNotificationsListFromServer] Exception in getting from parse data.. : " + e);
				}
			} // for
		}
		catch(Exception e) {
			WSLog.writeErrLog(TAG, "[getNotificationsListFromServer] Exception : " + e);
		}
		return result;
	}

	/**
	 * Handles both XML and JSON results for tasks 44 and 409.
	 */
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

		/**
		 * This method to parse the XML output return from server
		 *
		 * @param cValues ContentValues 
		 * @param xmlParser XmlParser object 
		 */
		@Override
		public void executeTask(ContentValues cValues, XMLParser xmlParser) {
			try {
				int iTask = cValues.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "[executeTask] iTask : " + iTask + " contentValues :  " + cValues);

				switch(iTask) {
				case 44: 
				{
					// On code 200, the notification carries the response's "sid" field. Any other
					// code reports failure with "19".
					if(xmlParser.getIntData("response", "code") == 200) {
						String statusCode = xmlParser.getData("response", "sid");
						WSNotification.getInstance().sendNotification("ws_notification_notification_settings_success", 
								statusCode);
					} else {
						WSNotification.getInstance().sendNotification("ws_notification_notification_settings_failed", 
								"19");
					}

					break;
				}

				case 409:  {
					// The list may be null, and it is forwarded along with the sid taken from the
					// request values.
					ArrayList<ContentValues> contentValuesList =  getNotificationsListFromServer(xmlParser);
					WSNotification.getInstance().sendNotification("ws_notification_notification_settings_server_success", 
							cValues.getAsString("sid"), contentValuesList);
				}
				break;
				}
			}catch(Exception e) {
				WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
			}
		}

		/**
		 * This method to parse the JSON output return from server.
		 *
		 * @param cValues ContentValues 
		 * @param jsonData JSON data in string format
		 */
		@Override
		public void executeJSONFormatTask(ContentValues cValues, String jsonData) {
			try {
				JSONObject jObj = new JSONObject();
				int iTask = cValues.getAsInteger("asyc_id");


				switch(iTask) {
				case 44: {
					// Only task 44 expects JSON. Invalid JSON or a missing "code" is caught and
					// logged, and no notification is sent.
					jObj = new JSONObject(jsonData);

					// On success, the JSON path sends an empty string where the XML path sends the
					// sid.
					if(jObj.getInt("code") == 200) {
						WSNotification.getInstance().sendNotification("ws_notification_notification_settings_success", 
								"");
					} else {
						WSNotification.getInstance().sendNotification("ws_notification_notification_settings_failed", 
								"19");
					}
					break;
				}

				
				}



			}catch(Exception e) {
				WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
			}
			
		}
		
		/**
		 * This method informs that the task is completed
		 * 
		 * @param cValues ContentValues
		 */
		@Override
		public void onTaskCompleted(ContentValues cValues) {
			try {
				int iTask = cValues.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "[onTaskCompleted] iTask : " + iTask);
			} catch(Exception e) {
				WSLog.writeInfoLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + e);
			}
		}

		/**
		 * This method will track the error related information to get request logs
		 * 
		 * @param cValues ContentValues 
		 */		
		@Override
		public void onError(ContentValues cValues) {
			try {
				int iTask = cValues.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "[onError] iTask : " + iTask + " contentValues :  " + cValues);

				switch(iTask) {
				// A request error reports failure with the task id as text, "44" or "409". A
				// non-200 response reports "19".
				case 44: {
					WSNotification.getInstance().sendNotification("ws_notification_notification_settings_failed", 
							"44");
					break;
				}

				case 409: {
					WSNotification.getInstance().sendNotification("ws_notification_notification_settings_failed", 
							"409");
				}
				}
			} catch(Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
			}
		}
	}

}
