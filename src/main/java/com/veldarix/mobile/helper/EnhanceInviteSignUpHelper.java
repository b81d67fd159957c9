/*
 * Sends a user-number list and an operation code to a web API, then turns the server's reply into
 * app notifications. sendNotificationSettingsToAPI puts the request into ContentValues tagged with
 * task id 52, attaches an AsyncWebListener, and starts a WebUccAsyncTask on the thread-pool
 * executor. The listener acts only on id 52. It sends a success notification with the returned
 * user list when the code is 200, and a failure notification otherwise. getInstance creates one
 * instance on first use; destroy drops it, so the next getInstance builds a new one.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import org.json.JSONObject;

public class EnhanceInviteSignUpHelper {
	
	private static String TAG = EnhanceInviteSignUpHelper.class.getName();
	private static EnhanceInviteSignUpHelper instance;
	
	public static EnhanceInviteSignUpHelper getInstance() {
		
		if (null == instance) {
			instance = new EnhanceInviteSignUpHelper();
		}
		
		return instance;
	}
	
	public static void destroy() {
		instance = null;
	}
	
	private EnhanceInviteSignUpHelper() {
		//nothing
	}
	
	/**
	 * Returns as soon as the task is started, and the result arrives later through the listener.
	 * aUserNumbers is sent as groupinfo and aOpCode as opcode. An error while building or starting
	 * the task is only logged.
	 */
	public void sendNotificationSettingsToAPI(String aUserNumbers, String aOpCode) {
		try {
			ContentValues contentValues = new ContentValues();
			// Every listener callback compares asyc_id with 52. If this value changes without
			// those checks changing too, the callbacks send no notifications.
			contentValues.put("asyc_id", Integer.valueOf(52));
			contentValues.put("req_type", "apihandler_req_type");
			contentValues.put("groupinfo", aUserNumbers);
			contentValues.put("opcode", aOpCode);
			contentValues.put("origin", Integer.valueOf(52));
			contentValues.put("xmltag", "response");
			
			WebUccAsyncTask webUccAsyncTask = new WebUccAsyncTask();
			webUccAsyncTask.setListener(new AsyncWebListener());
			webUccAsyncTask.setContentValues(contentValues);
			webUccAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendNotificationSettingsToAPI] Exception : " + e);
		}
	}
	
	/**
	 * Each callback logs and swallows its exceptions, so a malformed XML reply sends no notification
	 * at all, while a malformed JSON reply sends the failure notification.
	 */
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

		@Override
		public void onTaskCompleted(ContentValues aData) {
			// Nothing to do
		}

		@Override
		public void onError(ContentValues aData) {
			try {
				// If asyc_id is missing, getAsInteger returns null and unboxing it into int
				// throws. The catch below logs that error, and no notification is sent.
				int iTask = aData.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "[onError] iTask : " + iTask);
				if (iTask == 52) { //Invite to Signup
					WSNotification.getInstance().sendNotification("ws_enhance_invite_to_sign_up_failed", "52");
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception " + e);
			}
		}
		
		@Override
		public void executeTask(ContentValues contentValues, XMLParser xmlParser) {
			try {
				int iTask = contentValues.getAsInteger("asyc_id");
				WSLog.writeInfoLog(TAG, "[executeTask] iTask : " + iTask + " contentValues :  " + contentValues);
				xmlParser.dump();
				
				if (iTask == 52) {
					// A non-200 code here sends the failure notification with an empty payload.
					// onError uses "52" as its payload, and the JSON handler uses "19".
					int responseCode = xmlParser.getIntData("response", "code");
					String accountsList = xmlParser.getData("response", "user_list");
					if (responseCode == 200) {
						WSNotification.getInstance().sendNotification("ws_enhance_invite_to_sign_up_success", accountsList);
					} else {
						WSNotification.getInstance().sendNotification("ws_enhance_invite_to_sign_up_failed", "");
					}
				}
			} catch (Exception e) {
				WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception " + e);
			}
		}

		@Override
		public void executeJSONFormatTask(ContentValues contentValues, final String aJSONResponse) {
			try {
				final int iTask = contentValues.getAsInteger("asyc_id");
				
				if (iTask == 52) {
					// On code 200, the user_list array goes out in the success notification as its
					// JSON string.
					final JSONObject jsonObject = new JSONObject(aJSONResponse);
					int responseCode = jsonObject.getInt("code");
					if (responseCode == 200) {
						WSNotification.getInstance().sendNotification("ws_enhance_invite_to_sign_up_success", jsonObject.getJSONArray("user_list").toString());
					} else {
						WSNotification.getInstance().sendNotification("ws_enhance_invite_to_sign_up_failed", "19");
					}
				}
			} catch (Exception e) {
                // Unlike the XML handler, a parse error here still sends the failure notification,
                // with the same "19" payload used for a non-200 code.
                WSLog.writeInfoLog(TAG, "[AsyncWebListener][executeTask] Exception "+ e);
                WSNotification.getInstance().sendNotification("ws_enhance_invite_to_sign_up_failed", "19");
            }
		}
	}
}
