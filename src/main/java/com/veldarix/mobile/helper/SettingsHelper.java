package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * SettingsHelper
 *
 * Helper class to handling the all settings related information.
 **/
public class SettingsHelper {

	/**
	 * Lazily created by getInstance(). destroy() clears it, so the next getInstance() call builds
	 * a fresh instance.
	 */
	static SettingsHelper settingsHelper;
	String TAG = SettingsHelper.class.getCanonicalName();
	
	/**
	 * Constructor
	 */
	private SettingsHelper() {
	}
	
	/**
	 * Returns object of this class
	 * @return SettingsHelper
	 */
	public static SettingsHelper getInstance() {
		if(settingsHelper == null) {
			settingsHelper = new SettingsHelper();
		}
		return settingsHelper;
	}
	
	/**
	 * This method Destroy the object of SettingsHelper
	 */
	public static void destroy() {
		settingsHelper = null;
	}

	/**
	 * This method will do error related operation, when custom status messages 
	 * operation perform and getting error from server. 
	 *
	 * @param contentValues Request parameters 
	 */
	private void onErrorCustomStatusMsg(ContentValues contentValues) {

		try {
			// A missing "event" value makes sEvent null and the comparison throws. The catch below
			// then logs it, and no notification is sent.
			String sEvent = contentValues.getAsString("event");

			// Only "enable", in any letter case, restores the custom status and closes the status
			// window. Every other event reports a network error instead.
			if(sEvent.equalsIgnoreCase("enable"))
			{	
				BuddyStatusHandler.getInstance().onEnableCustomStatusmsg(contentValues, "");
				WSNotification.getInstance().sendNotification("notification_status_messages_window_destroy", null);
			}else {

				// Notify to UI - request failed
				WSNotification.getInstance().sendNotification("notification_chat_ims_network_error", null);

			}

		}catch(Exception e) {
			WSLog.writeErrLog(TAG, "[onErrorCustomStatusMsg] Exception " + e);
		}
	}

	/**
	 * This method calls the thread for calling rest api url 
	 *
	 * @param contentValues ContentValues containing request parameters
	 */
	public void sendRequestToAPIhandler(ContentValues contentValues) {
		try {
			// Each call gets its own task and listener. The results arrive in AsyncWebListener,
			// which dispatches on the "asyc_id" and "opcode" values it receives.
			WebUccAsyncTask asyncTask = new WebUccAsyncTask();
			asyncTask.setListener(new AsyncWebListener());
			asyncTask.setContentValues(contentValues);			
			// THREAD_POOL_EXECUTOR lets requests run in parallel rather than queuing behind each
			// other on AsyncTask's default serial executor.
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch(Exception e) {
			WSLog.writeErrLog(TAG, "[sendRequestToAPIhandler] Exception " + e);
		}
	}
	
	/**
	 * This method calls the thread for sending the ACE event to server
	 * 
	 * @param contentValues ContentValues
	 */
	public void sendACEEventToServer(ContentValues contentValues) {
		try {
			// This put changes the caller's ContentValues and replaces any origin already set.
			contentValues.put("origin", "mobile_hardphone_ace");
			WSLog.writeInfoLog(TAG, "sendACEEventToServer --- " + contentValues);
			WebUccAsyncTask asyncTask = new WebUccAsyncTask();
			asyncTask.setListener(new AsyncWebListener());
			asyncTask.setContentValues(contentValues);
			

			// "event" must hold an integer. If it is missing, the unboxing throws and the catch
			// below logs it, so nothing is sent.
			int iEvent = contentValues.getAsInteger("event");
			List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();
			// Event 13 sends only event, agent, phonetype and callee. The call fields added in the
			// else branch are left out.
			if(iEvent == 13) {
				headerNameValuePairs.add(new BasicNameValuePair("event", String.valueOf(iEvent)));
				headerNameValuePairs.add(new BasicNameValuePair("agent", contentValues.getAsString("agent")));
				headerNameValuePairs.add(new BasicNameValuePair("phonetype", contentValues.getAsString("phonetype")));
				headerNameValuePairs.add(new BasicNameValuePair("callee", contentValues.getAsString("callee")));
			}	
			else {
				headerNameValuePairs.add(new BasicNameValuePair("event", contentValues.getAsString("event")));
				headerNameValuePairs.add(new BasicNameValuePair("agent", contentValues.getAsString("agent")));
				headerNameValuePairs.add(new BasicNameValuePair("subevent", contentValues.getAsString("subevent")));
				headerNameValuePairs.add(new BasicNameValuePair("calltoken", contentValues.getAsString("calltoken")));
				headerNameValuePairs.add(new BasicNameValuePair("dailogid", contentValues.getAsString("dailogid")));
				headerNameValuePairs.add(new BasicNameValuePair("aor", contentValues.getAsString("aor")));

				// The header name is lower case, but the value is read from the
				// "RemoteEventSupport" key.
				if((contentValues.getAsInteger("event") == 6) 
						|| (contentValues.getAsInteger("event") == 1)) {
					headerNameValuePairs.add(new BasicNameValuePair("remoteeventsupport", contentValues.getAsString("RemoteEventSupport")));
				}
				if(contentValues.getAsInteger("event") == 10) {
					headerNameValuePairs.add(new BasicNameValuePair("phonenumber", contentValues.getAsString("phonenumber")));				
				}
				
				if(contentValues.getAsInteger("event") == 9) {
					headerNameValuePairs.add(new BasicNameValuePair("phonenumber", contentValues.getAsString("phonenumber")));	
					headerNameValuePairs.add(new BasicNameValuePair("phonetype", contentValues.getAsString("phonetype")));		
				}
				// Event 14 sends the "dailogid" value a second time, under the header name
				// "callid". If "enable" is absent, String.valueOf sends the text "null".
				if(iEvent == 14) {
					headerNameValuePairs.add(new BasicNameValuePair("enable", String.valueOf(contentValues.getAsInteger("enable"))));
					headerNameValuePairs.add(new BasicNameValuePair("callid", contentValues.getAsString("dailogid")));
				}
				
				if(contentValues.getAsInteger("event") == 5) {
					headerNameValuePairs.add(new BasicNameValuePair("buddyname", contentValues.getAsString("buddyname")));			
				}
				
				
			}
			// The headers must be set before the task is executed.
			asyncTask.setHeaderNameValuePairs(headerNameValuePairs);
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		} catch(Exception e) {
			WSLog.writeErrLog(TAG, "[sendACEEventToServer] Exception " + e);
		}
	}

	/**
	 * This method will do DND settings 
	 *
	 * @param context Application context 
	 * @param dndSetting Boolean value for on/off DND functionality 
	 * @param sendDndStatusToApi Flag for weather needs to send DND feature status to API
	 */
	public void saveDNDSettings(Context context,boolean dndSetting, boolean sendDndStatusToApi) {
		try {
			String msg = "";

			// The preference is written first. After it, the IM status is sent, the optional API
			// call is made, the toast is shown and the self-status notification is posted.
			if(dndSetting) {

				//Set DND On in Preference
				WSSharePreferences.getInstance().setIntParam("softphone_dnd", 1);
				msg = "DND enabled";
			} else {

				//Set DND Off in Preference
				WSSharePreferences.getInstance().setIntParam("softphone_dnd", 0);
				msg = "DND disabled";
			}
			IMConnector.getInstance().sendDNDStatus();
			
			// The API request is made only when the caller asks for it and the user is an OpenSIP
			// user. The toast and the notification are always shown.
			if(sendDndStatusToApi && SoftPhoneHandler.getInstance().isOpenSipUser()) {
				StreamHandler.getInstance().sendDNDStatusReqOfOpenSIPUser(dndSetting);
			}
			
			DialogUtils.getDialogInstance().showToast(context, msg);
			WSNotification.getInstance().sendNotification("notification_update_self_status", null);



		} catch(Exception e) {
			WSLog.writeErrLog(TAG,"[saveDNDSettings] Exception: "+e);
		}
	}

	/*Inner Class to get the result of thread*/
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

		/**
		 * XML output is not used by this helper.
		 *
		 * @param cValues ContentValues 
		 * @param xmlParser Object of XmlParser
		 */
		@Override
		public void executeTask(ContentValues cValues, XMLParser xmlParser) {
		}

		/**
		 * This method use to parse the JSON output return from API server.
		 *
		 * @param cValues ContentValues 
		 * @param jsonData JSON data in string format
		 */
		@Override
		public void executeJSONFormatTask(ContentValues cValues, String jsonData) {
			try {
				int iTask = cValues.getAsInteger("asyc_id");
				int opcode = cValues.getAsInteger("opcode");
				WSLog.writeInfoLog(TAG, "[executeJSONFormatTask] iTask : " + iTask + " opcode " + opcode
						+ " contentValues :  " + cValues);
				
				// validates the response; invalid JSON ends up in the catch block
				new JSONObject(jsonData);

				switch(iTask) {
				case 56: {
					switch(opcode) {
					case 10007:
						BuddyStatusHandler.getInstance().processCreateCustomStatusJSONMessages(jsonData, cValues);
						break;

					// Two notifications are posted in order: save first, then view update.
					case 10006:
						// update display settings in memory and display success msg
						{
							WSNotification.getInstance().sendNotification("notification_display_settings_save", null);
						}
						{
							//update view
							WSNotification.getInstance().sendNotification("notification_display_settings_update", null);
						}
						break;
						
					// The server-creation notification is posted before the returned messages are
					// processed.
					case 10008:
						{
							WSNotification.getInstance().sendNotification("notification_chat_ims_create_on_server", null);
							ChatIMsHandler.getInstance().processChatCustomIMJSONMessages(jsonData, cValues);
						}
						break;
					
					case 20001:
						UCCHelper.getInstance().saveCallForwardPlans(jsonData);
						WSNotification.getInstance().sendNotification("notification_call_forward_plans_save", UCCHelper.getInstance().getCallForwardPlanName(jsonData));
						break;
					
					// The plans are saved before the finish notification is sent. The in-memory
					// update runs only while the display settings activity context is set.
					case 10002:
						UCCHelper.getInstance().saveCTCSettingPlans(jsonData);
						WSNotification.getInstance().sendNotification("ws_notification_ctc_update_finish","");
						if(APPMediator.getInstance().getDisplaySettingsActivityContext() != null) {
				    		APPMediator.getInstance().getDisplaySettingsActivityContext().saveCTCSettingsInMemory();
				    	}
					}
						break;
				}
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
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
				int opcode = cValues.getAsInteger("opcode");
				WSLog.writeInfoLog(TAG, "[onTaskCompleted] iTask : " + iTask + " opcode " + opcode);

				switch(iTask) {
				case 56: {
					switch(opcode) {
					// Add, edit and del close the status window. The database re-read runs for any
					// event, but a null event throws first and skips it.
					case 10007: {
						String sEvent = cValues.getAsString("event");
						
						if(sEvent.equalsIgnoreCase("add") || sEvent.equalsIgnoreCase("edit")
								|| sEvent.equalsIgnoreCase("del")) {
							WSNotification.getInstance().sendNotification("ws_notification_status_messages_finish", "");
							WSNotification.getInstance().sendNotification("notification_status_messages_window_destroy", null);
						}
						// we need to read the latest from DB
						BuddyStatusHandler.getInstance().readStatustMessagesFromDB();
						break;
					}
					}	
					break;
				}
				
				}
			} catch(Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onTaskCompleted] Exception " + e);
			}
		}

		/**
		 * This method is to track the error related tasks while in progress
		 * 
		 * @param cValues ContentValues
		 */
		@Override
		public void onError(ContentValues cValues) {
			try {
				int iTask = cValues.getAsInteger("asyc_id");
				int opcode = cValues.getAsInteger("opcode");
				WSLog.writeInfoLog(TAG, "[onError] iTask : " + iTask + " opcode " + opcode +
						" contentValues :  " + cValues);

				switch(iTask) {
				case 56:
				{	
					switch(opcode) {

					case 10007: {
						// Opcode 10007 needs event-specific error handling. The other listed
						// opcodes all post the same network error notification.
						onErrorCustomStatusMsg(cValues);
						break;
					} // Custom preset messages completed
					case 10006: {
						WSNotification.getInstance().sendNotification("notification_chat_ims_network_error", null);
						break;
					}

					case 10008: {
						WSNotification.getInstance().sendNotification("notification_chat_ims_network_error", null);
						break;
					}
					
					case 20001: {
						WSNotification.getInstance().sendNotification("notification_chat_ims_network_error", null);
						break;
					}
					
					case 10002: {
						WSNotification.getInstance().sendNotification("notification_chat_ims_network_error", null);
						break;
					}
					} 

					break;
				}
				} 
			} catch(Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
			}
		}
	}
}
