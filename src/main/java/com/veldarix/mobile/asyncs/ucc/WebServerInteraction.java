/*
 * Sends one background HTTP request to the mobile mediator page and routes its response by an
 * integer operation code. The caller passes the code as params[0] and the origin as params[1].
 * prepareServerHeaders builds the shared form fields, and performDoInBackgroundOperations picks an
 * image PUT, a GET or a POST. processServerResponse_doInBackground then hands the body to a
 * per-code parser, which stores settings, fills databases or posts notifications. The origin
 * string is returned to onPostExecute, which matches it on the UI thread to run follow-up work
 * such as startup retries or screen refreshes.
 */
package com.veldarix.mobile.asyncs.ucc;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.AppUpdateHandler;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ChatIMsHandler;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MadmHelper;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.XMLParser;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Each instance serves one execution, because the request arguments, the upload stream and the 401
 * counter are kept in instance fields between the background and UI phases.
 */
public class WebServerInteraction extends AsyncTask<String, Void, String>{

	/**
	 * AsycnTask class for handling web server interaction
	 * param[0] --> Operation Type
	 * param[1] --> URL Origin
	 * param[2].....param[n] --> Values for that particular operation
	 */
	static String TAG = "com.veldarix.mobile.asyncs.ucc.WebServerInteraction";
	/**
	 * Starts at 1 and is compared with "<= 3" in onReceiveResponseCode, so 401 handling applies
	 * only while this value stays at 3 or below.
	 */
	private int iNoOfTimesReAuthenticated = 1;
	/**
	 * Callers fill this before execute(). prepareServerHeaders appends these pairs after the fixed
	 * fields, and onConnectionError reads entries 0 or 1 from it for ops 20 and 3.
	 */
	public List<NameValuePair> headerNameValuePairs = new ArrayList<>();
	/**
	 * Holds the arguments of the current run so that prepareServerHeaders, onConnectionError and
	 * the finally block can read the op code without receiving params.
	 */
	String[] strParams = null;
	/**
	 * Set only on the POST and image-upload paths. It is used solely in the 401 log line, so after
	 * a GET it still holds whatever an earlier run of this instance stored.
	 */
	private String strTempUrl = "";
	/**
	 * Carries the server reply of an image upload from performDoInBackgroundOperations to
	 * processUploadImage_doInBackground, which parses it and closes it.
	 */
	InputStream is_IM_Attaachment_Stream = null;
	/**
	 * Any exception that escapes becomes a null result, and onPostExecute takes no action on null.
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			return performDoInBackgroundOperations(params);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in UserLoginAsync doInBackground : " + e);
			return null;
		}
	}
	/**
	 * Returns "Connection Problem" on any exception, "" after a 401, null when the header list is
	 * empty, and otherwise the origin from processServerResponse_doInBackground. Example: params
	 * {"1","mobile_stream_new"} with a 200 reply parse the initial data and return
	 * "mobile_stream_new".
	 */
	public String performDoInBackgroundOperations(String... params) {
		HttpClient httpclient  = APPMediator.getInstance().createHttpClientContext();
		HttpResponse response = null;
		try {
			// This must run before prepareServerHeaders, because that method reads the op code
			// from strParams rather than from its own argument.
			strParams = params;
			// An empty list means the user or token check failed, so no request is sent and the
			// method falls through to return null.
			List<NameValuePair> nameValuePairs = prepareServerHeaders(params);
			if (nameValuePairs != null && nameValuePairs.size() > 0) {
				// Op 18 uploads a file through HttpURLConnection and leaves response null.
				// onReceiveResponseCode then returns null, and case 18 reads the stored stream
				// instead of an HttpResponse.
				if(params[0] != null && Integer.parseInt(params[0]) == 18){
					is_IM_Attaachment_Stream = performDoInBackgroundOperations_UploadImage(params);
				}else if(Integer.parseInt(params[0]) == 12 || Integer.parseInt(params[0]) == 30082025 ||
						Integer.parseInt(params[0]) == 6092025){
					// A stored domain is used only when it is non-null and non-empty; otherwise
					// the built-in server URL is used.
					String strUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");
					strUrl = strUrl != null && !strUrl.isEmpty() ? strUrl : WorldsmartProperties.WEBSERVERURL;
					String get_url = "/Mobile_Streams/mobile_jspmediator.jsp";
					strUrl = strUrl + get_url;
					// For these voicemail-related ops the form pairs are URL-encoded as UTF-8 into
					// the query string, so the request carries no body.
					String paramString = URLEncodedUtils.format(nameValuePairs, "UTF-8");
					WSLog.writeInfoLog(TAG, "URL --------->" + strUrl+" \n name value pairs count :: "+nameValuePairs.size());
					strUrl += "?"+paramString;
					HttpGet httpget = new HttpGet(strUrl);
					response = httpclient.execute(httpget);
				}else{
					String strUrl = WSSharePreferences.getInstance().getParam("mobileuccdomain");
					strUrl = strUrl != null && !strUrl.isEmpty() ? strUrl : WorldsmartProperties.WEBSERVERURL;
					strUrl += "/Mobile_Streams/mobile_jspmediator.jsp";
					WSLog.writeInfoLog(TAG, "URL --------->" + strUrl+" \n name value pairs count :: "+nameValuePairs.size());
					// This branch serves every op that is not 18, 12, 30082025 or 6092025.
					strTempUrl = strUrl;
					HttpPost httppost = new HttpPost(strUrl);
					// The UrlEncodedFormEntity constructor without a charset uses the library
					// default encoding, unlike the UTF-8 used for the GET query above.
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					//final client connects to server / server executes and returns response
					response = httpclient.execute(httppost);
				}
				WSLog.writeErrLog(TAG, "response code "+(response != null ? response.getStatusLine().getStatusCode() : "none"));
				// A non-null result here (currently "" after a 401) skips response parsing
				// entirely and becomes the task result.
				String strProcessAfterReAuthentication = onReceiveResponseCode(response, params);
				if(strProcessAfterReAuthentication != null){
					return strProcessAfterReAuthentication;
				}else{
					return processServerResponse_doInBackground(response,params);
				}
			}else{
				WSLog.writeInfoLog(TAG, "[performDoInBackgroundOperations] ====================== HEADER PARAMS EMPTY ================ ");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in performDoInBackgroundOperations -->" + e);
			return "Connection Problem";
		} finally {
			try {
				// The finally block runs on every exit, including the empty-header and exception
				// paths, so op 55 always posts its validation notification with strParams[2],
				// whatever the outcome of the request.
				if(Integer.parseInt(strParams[0]) == 55){
					WSNotification.getInstance().sendNotification("ws_notification_cm_copy_link_user_validation", strParams[2]);
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[performDoInBackgroundOperations] Exception in finally " + e);
			}
		}
		return null;
	}
	/**
	 * Returns null when the status is not 401 or the counter has passed 3, which tells the caller
	 * to parse the response normally.
	 */
	private String onReceiveResponseCode(HttpResponse inputResponse, String... params) {
		String sucessReAutthenticationCode = null;
		try{
		// A null response, such as the one from an image upload, never matches, so upload replies
		// are always parsed.
		if(inputResponse != null 
				&& inputResponse.getStatusLine().getStatusCode() == 401
				&& iNoOfTimesReAuthenticated <= 3){
			WSLog.writeInfoLog(TAG, "Response Code is 401 SO REAUTHANTICATE iNoOfTimesReAuthenticated ------------------------------------>"+iNoOfTimesReAuthenticated);
			if(inputResponse.getStatusLine().getStatusCode() == 401){
					WSLog.writeInfoLog(TAG, "onReceiveResponseCode  got signout protocol :: "+inputResponse.getStatusLine().getStatusCode()+", strTempUrl :: "+strTempUrl);
					// On a 401 within the retry count, this posts the session-expired signout
					// notification and returns "". The caller returns that "" at once, and
					// onPostExecute matches none of its branches on it.
					WSNotification.getInstance().sendNotification("ws_notification_on_stream_session_expired_signout", null);
					return "";
                }
			iNoOfTimesReAuthenticated ++;
			String strReAuth = reAuthenticateUserLogin_Accounts();
			if(strReAuth.equalsIgnoreCase("authentication success")){
				sucessReAutthenticationCode = performDoInBackgroundOperations(params);
			}
		}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onReceiveResponseCode :: "+e);
		}
		return sucessReAutthenticationCode;
		
	}
	/**
	 * Always returns params[1], even when parsing throws, because the exception is caught inside.
	 * onPostExecute therefore receives the origin whether or not the body was processed.
	 */
	public String processServerResponse_doInBackground(HttpResponse inputResponse, String... params) {
		try {
			WSLog.writeInfoLog(TAG, "processServerResponse_doInBackground : " + params[1]);
			HttpResponse response = inputResponse;
			// A non-numeric params[0] throws here, the catch logs it, and no handler runs.
			switch(Integer.parseInt(params[0])){
				case 1:
					// Ops 1 and 2, like most cases below, do not check the status code, so an
					// error page with a body is still passed to the XML parser.
					processInitialData_doInBackground(inputResponse);
					break;
				case 2:
					processLatestUpdates_doInBackground(inputResponse);
					break;
				case 232:
					processSMSHistory_doInBackground(inputResponse);
					break;
				case 30082025:
				case 12:
				case 6092025:
					// The three voicemail ops share one handler, which is reached only on HTTP
					// 200; processVoicemailResponse branches on the code again.
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						processVoicemailResponse(inputResponse,params);
					}
					break;
				case 4:
				case 5:
					processMADMData_doInBackground(inputResponse, params[1]);
					break;
				case 6:
					if(APPMediator.getInstance().getSettingsUIActivityContext() != null){
						// BasicResponseHandler throws for status 300 or above, so the About dialog
						// opens only on success. The throw is caught by the outer catch, and the
						// origin is still returned.
						final String strAbout = new BasicResponseHandler().handleResponse(response);
						// The body is read on the background thread, and the dialog is posted to
						// the settings activity's UI thread because views can only be touched
						// there.
						APPMediator.getInstance().getSettingsUIActivityContext().runOnUiThread(  
								new Runnable() {  
									@Override  
									public void run() {  
										try {  
											APPMediator.getInstance().getSettingsUIActivityContext().showAboutAlert(strAbout);
										} catch (Exception e) {
											WSLog.writeErrLog(TAG, "Exception in AboutAlert :: " +e);
										}  
									}  
								}  
								);
					}
					break;
				case 10: 
					processCreateCustomMessage_doInBackground(response,params[2]);
					break;
				case 18:
					processUploadImage_doInBackground(params[3]);
					break;
				case 36:
				case 37: 
					processCreateDeleteCustomIMMessage_doInBackground(response);
					break;
				case 50: 
					processEdited_Deleted_Messages_doInBackground(response);
					break;
				case 13: 
					processCallForwardPlansOnSave_doInBackground(response);
					break;
				case 51: 
					processCallForwardPlans_doInBackground(response);
					break;
				case 49: 
					processUser_BVB_BV_ScreenUpdate_doInBackground(response);
					break;
				case 63: 
					processULMQFiltersUpdate_doInBackground(response);
					break;
				case 64: 
					processULMViewFiltersUpdate_doInBackground(response);
					break;
				case 73: 
					processDeletePermissionSettings(response);
					break;
				case 74: 
					processSMSPermissionSettings(response);
					break;
				case 69: 
					processULMloginLogout_doInBackground(response);
					break;
				case 70:
					WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_server_again", "");
					break;
				case 24: 
					processSoftphoneSettings_doInBackground(response);
					break;
				case 75:
					processFaxGroupDetails(response);
					break;
				case 45:
					processClientIp_doInBackground(response);
					break;
				case 53:
					processSLAKPIInfo_doInBackground(response);
					break;
				case 55:
					processTurnServerDetails_doInBackground(response);
					break;
				case 61:
					processRecDetails_doInBackground(response);
					break;
				case 79: {
					// Ops 79 and 80 parse the same "settings" root and differ only in the
					// UCCHelper callback they notify.
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							UCCHelper.getInstance().onSIPSettingsResponse(xmlParser);
						}
					}
					break;
				}
				case 80: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							UCCHelper.getInstance().onUpdateSIPSettingsResponse(xmlParser);
						}
					}
					break;
				}
				case 60:
					processSMSSettings_doInBackground(response);
					break;
				case 76:
					processULMCommentsDetails(response);
					break;
				case 71:
					processCaption_Messages_doInBackground(response);
					break;
				case 77: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK)
						onReceiveSIPRegKeyFromServer(response);
					break;
				}
				case 190124:
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							// A value of "0" sets isEnabled true and shows the DND option. Any
							// other number, for example "1", hides it and also saves DND as off,
							// so the feature is not left active while hidden.
							String strDNDDisabled = xmlParser.getData("settings.mobilesettings", "dnd_disabled");
							if (strDNDDisabled != null && !strDNDDisabled.isEmpty()) {
								boolean isEnabled = Integer.parseInt(strDNDDisabled) == 0 ? true : false;
									WSSharePreferences.getInstance().setBoolParam("dnd_option_visibility", isEnabled);
									if(!isEnabled){
										SettingsHelper.getInstance().saveDNDSettings(StreamsApplication.getInstance(), false, false);
									}
							}
							// Pending update 43 is cleared whenever a body was parsed, even if
							// dnd_disabled was missing.
							AppUpdateHandler.getInstance().removeUpdateAfterCompletion(43);
						}
					}
					break;
				case 252022: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							String strMeetingEnabled = xmlParser.getData("settings.mobilesettings.connectSettings", "isMeetingEnabledUser");
							// Only an exact numeric 1 stores true. A missing or empty value stores
							// false, and a non-numeric one throws and leaves the stored value
							// unchanged.
							WSSharePreferences.getInstance().setBoolParam("is_meeting_room_user", strMeetingEnabled != null && !strMeetingEnabled.isEmpty() && Integer.parseInt(strMeetingEnabled) == 1);
						}
					}
					break;
				}
				case 7122023: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							String strCallMonitorType = xmlParser.getData("settings.mobilesettings", "call_monitor_from.phonetype");
							
							// A missing phonetype value makes parseInt throw, so the catch logs
							// it, nothing is stored and pending update 41 stays queued.
							WSSharePreferences.getInstance().setIntParam("ulm_call_monitor_phone_type", Integer.parseInt(strCallMonitorType));
							AppUpdateHandler.getInstance().removeUpdateAfterCompletion(41);
						}
					}
					break;
				}
				case 26072025: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							String strCompanyName = xmlParser.getData("settings.mobilesettings", "company_name");

							if (strCompanyName != null && !strCompanyName.isEmpty()) {
								WSSharePreferences.getInstance().setStringParam("company_name", strCompanyName);
							}
								// Pending update 48 is removed after any parsed body, even when
								// company_name was absent and nothing was stored.
								AppUpdateHandler.getInstance().removeUpdateAfterCompletion(48);
						}
					}
					break;
				}
				case 13112024: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							String strLoginLogoutPerQueue = xmlParser.getData("settings.mobilesettings", "allow_login_logout_perqueue");

							// The literal string "null" is treated as absent too. Update 46 is
							// cleared only inside this check, so a missing flag leaves it pending
							// for a later attempt.
							if (strLoginLogoutPerQueue != null && !strLoginLogoutPerQueue.isEmpty() && !strLoginLogoutPerQueue.equalsIgnoreCase("null")) {
								WSLog.writeErrLog(TAG, "[processServerResponse_doInBackground] allowLoginLogoutPerQueue :: "+strLoginLogoutPerQueue);
								WSSharePreferences.getInstance().setBoolParam("allow_login_logout_perqueue", Integer.parseInt(strLoginLogoutPerQueue) == 1 ? true : false);
								AppUpdateHandler.getInstance().removeUpdateAfterCompletion(46);
							}
						}
					}
					break;
				}
				case 13012026: {
					if (((response != null && response.getStatusLine() != null) ? response.getStatusLine().getStatusCode() : 0) == HttpStatus.SC_OK) {
						XMLParser xmlParser = new XMLParser();
						InputStream is = null;
						if (response.getEntity() != null)
							is = response.getEntity().getContent();
						if (is != null) {
							xmlParser.parseXMLData(is, "settings");
							String strCallFlow = xmlParser.getData("settings.mobilesettings", "mobile_sip_codecs");

							// The codec list is stored only when non-empty, but pending update 50
							// is removed whenever a body was parsed.
							if (strCallFlow != null && !strCallFlow.isEmpty()) {
								WSSharePreferences.getInstance().setStringParam("mobile_sip_codecs", strCallFlow);
							}
							AppUpdateHandler.getInstance().removeUpdateAfterCompletion(50);
						}
					}
					break;
				}

				case 65: {
					processADDOnsSettings_doInBackground(inputResponse);
					break;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processServerResponse_doInBackground -->" + e);
		}
		// The origin doubles as the key that onPostExecute matches, so a caller chooses the
		// follow-up UI action through params[1].
		return params[1]; 
	}
	/**
	 * Runs on the UI thread with the string from doInBackground. Matching uses equalsIgnoreCase
	 * and tests "Connection Problem" first, so a network failure never triggers the
	 * origin-specific actions.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			WSLog.writeInfoLog(TAG, "inside onPostExecute ---"+result);

			// Only exceptions in performDoInBackgroundOperations produce this string. Empty
			// headers (null) and a 401 ("") end with no UI action.
			if (result != null && result.equalsIgnoreCase("Connection Problem")) {
				onConnectionError();
			}else if(result != null && result.equalsIgnoreCase("mobile_stream_new")){
				/** if all the stream info is not there, reload the fetching of the stream data from server
				**/
				boolean isAllStartupOperationsDone = UCCHelper.getInstance().isInitialLoadingDone();
				// The loading state is persisted before branching, and the first-login flag is set
				// unconditionally for this origin.
				WSSharePreferences.getInstance().setBoolParam("isAllStartupOperationsDone", isAllStartupOperationsDone);
				WSSharePreferences.getInstance().setBoolParam("isFirstLogin", true); 
				// When startup data is complete, the SQLite loading status is marked on the
				// websocket and IM connector before connect and reload. Otherwise the initial-data
				// request is retried through MainActivity.
				if(isAllStartupOperationsDone){
					MainActivity mainActivity = APPMediator.getInstance().getMainActivityContext();
					WSWebSocket.getInstance().setSqliteLoadingStatus(true);
					WSWebSocket.getInstance().connect();
					IMConnector.getInstance().setSQLiteLoadingStatus(1);
					mainActivity.retryForSQLiteData();
				}else{
					APPMediator.getInstance().getMainActivityContext().retryForInitalData();
				}
			
			}else if(result != null && result.equalsIgnoreCase("mobile_latestupdates")){
				// The "2" passed with the summary-update notification is the payload its receivers
				// get; its meaning is defined by them.
				WSNotification.getInstance().sendNotification("notification_ulm_summary_update", "2");
			}else if(result != null && result.equalsIgnoreCase("mobile_madm_logout")){
			}else if(result != null && result.equalsIgnoreCase("mobile_madmauthentication")){
			}else if(result != null && result.equalsIgnoreCase("displaysettings")){
				WSNotification.getInstance().sendNotification("notification_display_settings_save", null);
				WSNotification.getInstance().sendNotification("notification_display_settings_update", null);
			}else if(result != null && result.equalsIgnoreCase("mobile_saveclicktocall")){
				// The activity getters return null when that screen is not open, so each UI
				// follow-up is skipped rather than failing.
				if(APPMediator.getInstance().getDisplaySettingsActivityContext() != null){
					APPMediator.getInstance().getDisplaySettingsActivityContext().saveCTCSettingsInMemory();
				}
			}else if(result != null && result.equalsIgnoreCase("mobile_feedback")){
				if(APPMediator.getInstance().getFeedBackUIActivityContext() != null){
					APPMediator.getInstance().getFeedBackUIActivityContext().resetFeedbackArea();
					Toast.makeText(APPMediator.getInstance().getFeedBackUIActivityContext(), R.string.feedback_send_success, Toast.LENGTH_LONG).show();
				}
			}else if(result != null && result.equalsIgnoreCase("mobile_saveroutingplan")){
				if(APPMediator.getInstance().getDisplaySettingsActivityContext() != null){
					APPMediator.getInstance().getDisplaySettingsActivityContext().saveCallForwardPlanInMemory("");
				}
			}else if(result != null && result.equalsIgnoreCase("mobile_softphonesettings")){

			}else if(result != null && result.equalsIgnoreCase("mobile_updateimcustommessage")){
				WSNotification.getInstance().sendNotification("notification_chat_ims_create_on_server", null);
			}else if(result != null && result.equalsIgnoreCase("mobile_settings")){

			}else if(result != null && result.equalsIgnoreCase("mobile_client_updatedetails")){
				WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
			}else if(result != null && result.equalsIgnoreCase("mobile_serverconnect")){
				WSNotification.getInstance().sendNotification("notification_ulm_rec_fetch_req", "");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in UserLoginAsync onPostExecute : " + e);
		}
	}
	/**
	 * Chooses the network-error notification from the op code saved in strParams. Ops 3 and 20
	 * need the caller to have added at least two, or one, header pairs; otherwise the index error
	 * is caught and only logged.
	 */
	private void onConnectionError() {
		try {
			switch (Integer.parseInt(strParams[0])) {
			case 1:
				APPMediator.getInstance().getMainActivityContext().retryForInitalData();
				break;

			case 3:
				// The value at index 1 of the dynamic pairs is sent as the notification payload,
				// so callers of op 3 must keep that position for the chat identifier.
				WSNotification.getInstance().sendNotification("notification_update_server_user_chat_network_error", headerNameValuePairs.get(1).getValue());
				break;
			case 20:
				WSNotification.getInstance().sendNotification("notification_update_server_group_chat_network_error", headerNameValuePairs.get(0).getValue());
				break;
			case 36:
			case 37:
				WSNotification.getInstance().sendNotification("notification_chat_ims_network_error", null);
				break;
			case 61: {
				WSNotification.getInstance().sendNotification("notification_ulm_server_connection_error", null);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onConnectionError] Exception : " + e);
		}
	}

	/**
	 * Creating name value pairs to get the response from the server for different operations
	 */
	public List<NameValuePair> prepareServerHeaders(String... params) {
		// Fixed pairs come first in this order: origin, agentid, xauthtoken, sbusertype, macid,
		// app_version, ulm_temp_script (op 1 only), vpbx; dynamic pairs follow. Example: op 1 with
		// no extras yields 8 pairs, and any other op yields 7.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		try {
			WSLog.writeInfoLog(TAG, "prepareServerHeaders params[0] --->"+params[0]);
			String strUsr = ContactsHandler.getInstance().getLoggedInUser();
			String strAuth = WSSharePreferences.getInstance().getParam("xauthtoken");
			String strUserType = WSSharePreferences.getInstance().getParam("sbusertype");
			// For regular users, a missing logged-in user or auth token returns the empty list,
			// which the caller treats as "do not send". Users flagged as non-WS skip this check.
			if (!APPMediator.getInstance().isNonWsUser() && (strUsr == null || strUsr.isEmpty() || strAuth == null || strAuth.isEmpty())) {
				WSLog.writeInfoLog(TAG, "[prepareServerHeaders] ======== INPUTS ARE EMPTY ========= strUsr :: "+strUsr+", strAuth empty :: "+(strAuth == null || strAuth.isEmpty()));
				return nameValuePairs;
			}
			nameValuePairs.add(new BasicNameValuePair("origin", params[1]));
			nameValuePairs.add(new BasicNameValuePair("agentid", strUsr));
			nameValuePairs.add(new BasicNameValuePair("xauthtoken", strAuth));
			nameValuePairs.add(new BasicNameValuePair("sbusertype", strUserType));
			// Op 1 sends the dummy MAC id plus ulm_temp_script=true, while every other op sends
			// the device id.
			if(Integer.parseInt(strParams[0]) == 1){
				nameValuePairs.add(new BasicNameValuePair("macid", APPMediator.getInstance().getDummyMacId()));
				nameValuePairs.add(new BasicNameValuePair("app_version",""+APPMediator.getInstance().getAndroidVersion()));
				nameValuePairs.add(new BasicNameValuePair("ulm_temp_script", "true"));
			}else{
				nameValuePairs.add(new BasicNameValuePair("macid", APPMediator.getInstance().getDeviceId()));
				nameValuePairs.add(new BasicNameValuePair("app_version",""+APPMediator.getInstance().getAndroidVersion()));
			}
			String vpbx_flag = "0";
			// vpbx is "1" for OpenSIP softphone users and "0" for all others.
			if(SoftPhoneHandler.getInstance().isOpenSipUser() ) {
				vpbx_flag = "1";
			}
			nameValuePairs.add(new BasicNameValuePair("vpbx",vpbx_flag));
			//check for adding dynamic values if added
			if(!headerNameValuePairs.isEmpty()){
				// Dynamic pairs are appended rather than merged, so a name that also appears above
				// is sent twice.
				nameValuePairs.addAll(headerNameValuePairs);
			}
			WSLog.writeInfoLog(TAG, "Dynamic headers size -->"+nameValuePairs.size());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in prepareServerHeaders -->" + e);
		}
		return nameValuePairs;
	}
	
	

	/**
	 * Logs in again against the accounts server with credentials sent as request headers. It
	 * returns "authentication success" only when both the HTTP status and the "protocoltype"
	 * header equal 200, and null otherwise, including on exceptions.
	 */
	public String reAuthenticateUserLogin_Accounts(){
		String strUserState = null;
		HttpURLConnection connection = null;
		try{
		java.net.URL url = null;
		WSLog.writeInfoLog(TAG, "AUTH Login URL ---->" + WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_ACC_LOGIN_URL);
			url = new java.net.URL(WorldsmartProperties.WS_ACCOUNT_URL + WebPageURLS.WS_ACC_LOGIN_URL);
		connection = (HttpURLConnection) url.openConnection();
		SharedPreferences prefs = null;
		String strPasswordKey = null;
			String strDeviceId = "";
		// The device id and stored password key are read only when the home activity exists.
		// Without it, WS_SYSTEM_ID is sent empty and passwordKey is null.
		if(APPMediator.getInstance().getHomeActivityContext() != null){
			prefs = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", Context.MODE_PRIVATE);
			// The "s" prefix is part of the system id format sent to the server, added before the
			// platform ANDROID_ID.
			strDeviceId = "s"+Settings.Secure.getString(APPMediator.getInstance().getHomeActivityContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if(prefs != null){
			strPasswordKey = prefs.getString("passwordKey", null);
		}
			WSLog.writeInfoLog(TAG, "accounts authentication detatails : " + "username : " + ContactsHandler.getInstance().getLoggedInUser() + " \n  dashboardid : " + "YOUR_DASHBOARD_ID" + " \n : userinfo : " + APPMediator.getInstance().readDeviceInfo() + " \n : andriversion : " + APPMediator.getInstance().getAndroidVersion() + " : " + "\n deviceid : " + strDeviceId + " : \n model : " + android.os.Build.MODEL);
		connection.setRequestProperty("username", ContactsHandler.getInstance().getLoggedInUser());
		connection.setRequestProperty("passwordKey", strPasswordKey);
		connection.setRequestProperty("dashboardid", "YOUR_DASHBOARD_ID");
		connection.setRequestProperty("userinfo", APPMediator.getInstance().readDeviceInfo());
		connection.setRequestProperty("VERSION", APPMediator.getInstance().getAndroidVersion());
		connection.setRequestProperty("CLIENTTYPE", "ANDROID");
		connection.setRequestProperty("WS_SYSTEM_ID" , strDeviceId);
		connection.setRequestProperty("WS_DEVICE_NAME" , android.os.Build.MODEL);
		connection.connect();
		WSLog.writeInfoLog(TAG, " auth resp code : "+connection.getResponseCode() + " :: protocoltype : "+connection.getHeaderField("protocoltype"));
		// On success the full response header map is handed to APPMediator, which saves the
		// account details from it into shared preferences.
		if(connection.getResponseCode() == 200 && connection.getHeaderField("protocoltype") != null && connection.getHeaderField("protocoltype").equalsIgnoreCase("200")) {
			Map<String, List<String>> map = connection.getHeaderFields();
			APPMediator.getInstance().saveAccountsDetails_In_SharedPreferences(map, APPMediator.getInstance().getHomeActivityContext());
			strUserState = "authentication success";
		}
			WSLog.writeInfoLog(TAG, "authentication success" + " ---------------------------------------------------->");

		}catch(Exception e){
			WSLog.writeErrLog(TAG,"Exception in reAuthenticateUserLogin_Accounts : "+e);
		}finally{
			if(connection != null){
				connection.disconnect();
			}
		}
		return strUserState;
	}

	/**
	 * 
	 * @param response - response to process
	 */
	public void processInitialData_doInBackground(HttpResponse response) {
		// Processing is skipped when the response has no entity. A null response throws in the log
		// line and is caught, so nothing is processed.
		try {
			WSLog.writeInfoLog(TAG, "in process_All_In_One_Details_doInBackground response  --" + response+" :: getEntity : "+ response.getEntity());
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null){
				is = response.getEntity().getContent();
			}			if (is != null) {
				String xmlKey = "allinonedetails";
				mXmlParser.parseXMLData(is, xmlKey);
				UCCHelper.getInstance().processSettings(mXmlParser);

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processInitialData_doInBackground :: "+e);
		}
	}
	/**
	 * This uses the same "allinonedetails" root as op 1 but routes the result to ULMHandler
	 * instead of the settings processor.
	 */
	public void processLatestUpdates_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processLatestUpdates_doInBackground response  --" + response+" :: getEntity : "+ response.getEntity());
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null){
				is = response.getEntity().getContent();
			}
			if (is != null) {
				String xmlKey = "allinonedetails";
				mXmlParser.parseXMLData(is, xmlKey);
				ULMHandler.getInstance().processULMDetails(mXmlParser);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processLatestUpdates_doInBackground :: "+e);
		}
	}
	public void readChatHistory_doInBackground(HttpResponse response, int iOpertaionType) {
		try {
			WSLog.writeInfoLog(TAG, "in readChatHistory_doInBackground response  --" + response);
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null){
				String xmlKey = "streamhistory";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			StreamHandler.getInstance().insertServerGroupChatInDB(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception when readChatHistory_doInBackground - "+e);
		}
	}

	/**
	 * Returns the origin it was given. The switch ignores that value and returns params[1] itself.
	 */
	public String processMADMData_doInBackground(HttpResponse response, final String strOrigin) {
		try {
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null){
				is = response.getEntity().getContent();
			}
			// The shared MADM list is cleared before parsing, so it is rebuilt from this reply. If
			// the body is missing, the helper still runs, but on an empty parser.
			APPMediator.getInstance().madmSetting_ArList.clear();
			
			if (is != null) {
				String xmlKey = "madm";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			MadmHelper.getInstance().processMADMDevicesList(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processMADMData_doInBackground :: "+e);
		}
		return strOrigin;
	}
	
	/**
	 * strOrigin comes from params[2], not the origin in params[1], and is forwarded to the
	 * status-message handler.
	 */
	public void processCreateCustomMessage_doInBackground(HttpResponse response, final String strOrigin) {
		try {
			WSLog.writeInfoLog(TAG, "in processUserSettings --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null){
				is = response.getEntity().getContent();
			}
			if (is != null) {
				String xmlKey = "mobile_process_statusmessage";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			BuddyStatusHandler.getInstance().processCreateCustomStatusMessages(mXmlParser, strOrigin);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processUserSettings :: "+e);
		}
	}
	
	/**
	 * Parsing is skipped without an entity, but the dump and ChatIMsHandler still run on the empty
	 * parser.
	 */
	public void processCreateDeleteCustomIMMessage_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processCreateDeleteCustomIMMessage_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null){
				is = response.getEntity().getContent();
			}
			if (is != null) {
				String xmlKey = "customims";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			mXmlParser.dump();
			ChatIMsHandler.getInstance().processChatIMStatusMessages(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processCreateDeleteCustomIMMessage_doInBackground :: "+e);
		}
	}
	/**
	 * Streams the file at params[2] to the mediator page as a chunked PUT, with origin in the
	 * query and an empty imagename. It returns the server's reply stream, or null on any failure.
	 */
	private InputStream performDoInBackgroundOperations_UploadImage(String... params) {
		InputStream is = null;
		HttpURLConnection connection = null;
		DataInputStream dis = null;
		DataOutputStream httppostOutputStream = null;
		try {
			String strUrl = "";
			String mobile_Url = "";
			String strUcc = WSSharePreferences.getInstance().getParam("mobileuccdomain");
			// Only a null domain falls back to the built-in URL here, unlike the other paths,
			// which also treat an empty string as missing.
			if(strUcc != null){
				strUrl = strUcc;
			}else{
				strUrl = WorldsmartProperties.WEBSERVERURL;
			}
			mobile_Url = "/Mobile_Streams/mobile_jspmediator.jsp"; 
			strUrl = strUrl + mobile_Url;
			WSLog.writeInfoLog(TAG, "performDoInBackgroundOperations_UploadImage ::: " + strUrl + "?origin="
					+ params[1] + "&imagename=");
			java.net.URL url = new URL(strUrl + "?origin=" + params[1] + "&imagename=");
			strTempUrl = url.toString();
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("PUT");
			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);
			// A chunk length of 0 selects the default chunk size, so the file is streamed instead
			// of being buffered whole to compute a Content-Length.
			connection.setChunkedStreamingMode(0);
			connection.connect();
			File file = new File(params[2]);
			WSLog.writeInfoLog(TAG, "image physical path in device :: " + file.exists());
			FileInputStream fis = new FileInputStream(file);
			dis = new DataInputStream(fis);
			int n = 0;
			byte[] buffer = new byte[1024];
			httppostOutputStream = new DataOutputStream(connection.getOutputStream());
			// The file is copied in 1024-byte blocks, and read returns -1 at end of file.
			while ((n = dis.read(buffer)) != -1) {
				httppostOutputStream.write(buffer, 0, n);
			}
			httppostOutputStream.flush();

			is = connection.getInputStream();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in performDoInBackgroundOperations_UploadImage : " + e);
		} finally {
			try {
				// Closing the DataInputStream also closes the wrapped FileInputStream.
				if (dis != null) dis.close();
			} catch (Exception e) {}
			try {
				if (httppostOutputStream != null) httppostOutputStream.close();
			} catch (Exception e) {}
			// The connection is left open when a reply stream is returned, because closing it
			// would cut off that stream before processUploadImage_doInBackground reads it.
			if (is == null && connection != null) {
				connection.disconnect();
			}
		}
		return is;
	}
	/**
	 * Parses the stored upload reply under the "im_attachment_url" root and always closes the
	 * stream afterwards, so the connection's input is released even when parsing throws.
	 */
	private void processUploadImage_doInBackground(String strImageName) {
		try {
			// A failed upload leaves the stream null, so there is nothing to parse or close.
			if (is_IM_Attaachment_Stream == null) {
				return;
			}
			WSLog.writeInfoLog(TAG, "in processUploadImage_doInBackground response --" + is_IM_Attaachment_Stream);
			XMLParser mXmlParser = new XMLParser();
			InputStream is = is_IM_Attaachment_Stream;
			if (is != null) {
				String xmlKey = "im_attachment_url";
				mXmlParser.parseXMLData(is, xmlKey);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processUploadImage_doInBackground : " + e);
		} finally {
			try {
				if (is_IM_Attaachment_Stream != null) is_IM_Attaachment_Stream.close();
			} catch (Exception e) {}
		}
	}
	
	/**
	 * The settings path starts with the same "softphone" root that was given to the parser.
	 */
	private void processSoftphoneSettings_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processSoftphoneSettings_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "softphone";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processSoftphoneSettings("softphone.softphonesettings.settings", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processSoftphoneSettings_doInBackground] Exception :: " +e);
		}
	}
	
	private void processUser_BVB_BV_ScreenUpdate_doInBackground(HttpResponse response) {
		try {
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "bvbusercmenable";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processUser_BVB_BV_ScreenUpdate("bvbusercmenable", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processUser_BVB_BV_ScreenUpdate_doInBackground :: "+e);
		}
	}
	
	private void processEdited_Deleted_Messages_doInBackground(HttpResponse response) {
		try {
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "streameditdeletemessage";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processUser_Edited_Deleted_Messages(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processEdited_Deleted_Messages_doInBackground :: "+e);
		}
	}
	
	/**
	 * Op 13 and op 51 both feed processCallForwardPlans. Op 13's reply has a "callforwardplans"
	 * root, while op 51's plans sit inside the full mobile settings tree, so each passes its own
	 * path.
	 */
	private void processCallForwardPlansOnSave_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processCallForwardPlansOnSave_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "callforwardplans";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processCallForwardPlans("callforwardplans.plan", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processCallForwardPlansOnSave_doInBackground :: "+e);
		}
	}
	
	private void processCallForwardPlans_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processCallForwardPlans_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "settings";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processCallForwardPlans("settings.mobilesettings.callforwardplans.plan", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processCallForwardPlans_doInBackground :: "+e);
		}
	}
	
	
	private void processClientIp_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processClientIp_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "streams";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processMobileClientIP("streams.mobile", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processClientIp_doInBackground] Exception :: " +e);
		}
	}
	
	private void processSLAKPIInfo_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processSLAKPIInfo_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String slakey = "slakpiinfo";
				mXmlParser.parseXMLData(is, slakey);
			}
			ULMHandler.getInstance().insertSLAKPIDetails(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processClientIp_doInBackground] Exception :: " +e);
		}
	}
	
	/**
	 * Unlike its neighbours, this checks for HTTP 200 itself and returns before any parsing on
	 * other statuses.
	 */
	private void processTurnServerDetails_doInBackground(HttpResponse response) {
		try {
			
			int iStatusCode = response.getStatusLine().getStatusCode();
			WSLog.writeInfoLog(TAG, "in processTurnServerDetails_doInBackground --"+iStatusCode);
			if(iStatusCode != HttpStatus.SC_OK){
				return;
			}
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "turn_details";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processTurnServerDetails("turn_details", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processTurnServerDetails_doInBackground] Exception : "+e);
		}
	}
	
	/**
	 * The reply is handed to ULMHandler as a line reader instead of being parsed as XML. The
	 * stream is closed in finally; if the entity was missing, the reader constructor throws and
	 * the null close is silently ignored.
	 */
	private void processRecDetails_doInBackground(HttpResponse response){
		InputStream is = null;
		try {
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			ULMHandler.getInstance().processRecDetails(bufferedReader);
		} catch (Exception e){
			WSLog.writeErrLog(TAG, "[processRecDetails_doInBackground] Exception :: "+e);
			
		} finally {
			try {
				is.close();
			} catch (Exception e) {	}
		}
	}
	
	/**
	 * The stream is closed and the two refresh notifications are sent only when ULMHandler returns
	 * without throwing, so a failed update leaves the screens unrefreshed.
	 */
	private void processULMQFiltersUpdate_doInBackground(HttpResponse response) {
		try {
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			ULMHandler.getInstance().processQFilterUpdates(bufferedReader);
			if (is != null)
				is.close();
			WSNotification.getInstance().sendNotification("ws_notification_ulm_home_update", "");
			WSNotification.getInstance().sendNotification("notification_ulm_view_filter_server_update", "");
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processULMQFiltersUpdate_doInBackground] Exception :: "+e);
			
		}
	}
	/**
	 * This mirrors the queue-filter handler but calls processViewFilterUpdates, then sends the
	 * same two refresh notifications.
	 */
	private void processULMViewFiltersUpdate_doInBackground(HttpResponse response) {
		try {
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			ULMHandler.getInstance().processViewFilterUpdates(bufferedReader);
			if (is != null)
				is.close();
			WSNotification.getInstance().sendNotification("ws_notification_ulm_home_update", "");
			WSNotification.getInstance().sendNotification("notification_ulm_view_filter_server_update", "");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processULMViewFiltersUpdate_doInBackground] Exception :: "+e);
		}
	}
	private void processSMSSettings_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processSMSSettings_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "settings";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processSMSSettings("settings.mobilesettings.smssettings", mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processSMSSettings_doInBackground :: "+e);
		}
	}
	
	private void processSMSHistory_doInBackground(HttpResponse response) {
		try {
			WSLog.writeInfoLog(TAG, "in processSMSHistory_doInBackground --");
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "streamhistory";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processSMSHistoryOnAppUpdate(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processSMSHistory_doInBackground :: "+e);
		}
	}
	
	/**
	 * addons_list is saved before ace_status is parsed. A non-numeric ace_status therefore throws
	 * after the list is stored, leaving update 15 pending and sending no notification.
	 */
	private void processADDOnsSettings_doInBackground(HttpResponse response) {
		try {
			XMLParser xmlParser = new XMLParser();
			InputStream is = null;
			
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "settings";
				xmlParser.parseXMLData(is, xmlKey);
			}
			final String addons_list = xmlParser.getData("settings.mobilesettings", "addons_list");
			
			WSSharePreferences.getInstance().setStringParam("addons_list", addons_list);
			final String aceStatus = xmlParser.getData("settings.mobilesettings", "ace_status");
			WSSharePreferences.getInstance().setIntParam("ace_status", Integer.parseInt(aceStatus));

			// Clearing pending update 15 and notifying user-update listeners happen only after
			// both values are stored.
			AppUpdateHandler.getInstance().removeUpdateAfterCompletion(15);

			WSNotification.getInstance().sendNotification("ws_notification_user_update_bb_user", "");

			WSLog.writeErrLog(TAG, "processADDOnsSettings_doInBackground :: addons "+addons_list+" aceStatus  "+aceStatus);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processADDOnsSettings_doInBackground :: "+e);
		}
	}
	/**
	 * ULMHandler reads the login/logout reply line by line, and the stream is closed in finally
	 * whether or not it succeeds.
	 */
	private void processULMloginLogout_doInBackground(HttpResponse response) {
		InputStream is = null;
		try {
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
			ULMHandler.getInstance().processloginLogoutresponce(bufferedReader);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processULMViewFiltersUpdate_doInBackground] Exception :: "+e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {}
		}
	}
	private void processCaption_Messages_doInBackground(HttpResponse response) {
		try {
			XMLParser mXmlParser = new XMLParser();
			InputStream is = null;
			if(response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "streamcaptionmessage";
				mXmlParser.parseXMLData(is, xmlKey);
			}
			UCCHelper.getInstance().processCaption_Messages(mXmlParser);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processEdited_Deleted_Messages_doInBackground :: "+e);
		}
	}

	/**
	 * With no entity, this returns before touching preferences, so the stored flags and pending
	 * update 18 stay as they were.
	 */
	private void processDeletePermissionSettings(HttpResponse response) {
		try {
			XMLParser xmlParser = new XMLParser();
			InputStream is = null;
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "settings";
				xmlParser.parseXMLData(is, xmlKey);
				xmlParser.dump();
			} else {
				return;
			}
			final String deleteUserSettings = xmlParser.getData("settings.mobilesettings", "userlevel_msg_delete_flag");
			// Both delete flags are stored as raw strings, and can be null when the tag is
			// missing, for listeners of the permissions notification to read.
			WSSharePreferences.getInstance().setStringParam("userlevel_msg_delete_flag", deleteUserSettings);
			final String deleteAccountSettings = xmlParser.getData("settings.mobilesettings", "accountlevel_msg_delete_flag");
			WSSharePreferences.getInstance().setStringParam("accountlevel_msg_delete_flag", deleteAccountSettings);
			WSNotification.getInstance().sendNotification("notification_chat_delete_permissions_update", "");
			AppUpdateHandler.getInstance().removeUpdateAfterCompletion(18);
			WSLog.writeErrLog(TAG, "processADDOnsSettings_doInBackground :: deleteUserSettings "+deleteUserSettings+"  deleteAccountSettings "+deleteAccountSettings);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processADDOnsSettings_doInBackground :: "+e);
		}
	}
	/**
	 * smsenabled is true only when both levels are present and neither is "0". Example: user "1"
	 * with account "0" gives smsenabled false, userlevel_sms_flag true and accountlevel_sms_flag
	 * false.
	 */
	private void processSMSPermissionSettings(HttpResponse response) {
		try {
			XMLParser xmlParser = new XMLParser();
			InputStream is = null;
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "settings";
				xmlParser.parseXMLData(is, xmlKey);
				xmlParser.dump();
			} else {
				return;
			}
			final String smsUserSettings = xmlParser.getData("settings.mobilesettings", "userlevel_sms_flag");
			final String smsAccountSettings = xmlParser.getData("settings.mobilesettings", "accountlevel_sms_flag");
			// If either flag is missing, only smsenabled is cleared. The per-level flags, the
			// notification and update 20 are skipped.
			if(smsAccountSettings == null || smsUserSettings == null){
				WSSharePreferences.getInstance().setBoolParam("smsenabled", false);
				return;
			}
			if(smsUserSettings.equalsIgnoreCase("0") || smsAccountSettings.equalsIgnoreCase("0")){
				WSSharePreferences.getInstance().setBoolParam("smsenabled", false);
			}else{
				WSSharePreferences.getInstance().setBoolParam("smsenabled", true);
			}
			// The per-level booleans need exactly "1", whereas smsenabled only excludes "0". A
			// value such as "2" therefore enables SMS while storing both level flags as false.
			WSSharePreferences.getInstance().setBoolParam("userlevel_sms_flag", smsUserSettings.equalsIgnoreCase("1") ? true : false);
			WSSharePreferences.getInstance().setBoolParam("accountlevel_sms_flag", smsAccountSettings.equalsIgnoreCase("1") ? true : false);
			WSNotification.getInstance().sendNotification("notification_sms_permissions_update", "");
			AppUpdateHandler.getInstance().removeUpdateAfterCompletion(20);
			WSLog.writeErrLog(TAG, "processSMSPermissionSettings :: smsUserSettings "+smsUserSettings+"  smsAccountSettings "+smsAccountSettings);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processSMSPermissionSettings :: "+e);
		}
	}
	
	/**
	 * One parsed "faxdetails" document feeds four inserts (users, groups, profiles, fax entries),
	 * followed by the profile check and a recents reload. The inserts run even without an entity,
	 * on an empty parser.
	 */
	private void processFaxGroupDetails(HttpResponse response) {
		try {
			XMLParser xmlParser = new XMLParser();
			InputStream is = null;
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "faxdetails";
				xmlParser.parseXMLData(is, xmlKey);
				
			}
		 	UCCHelper.getInstance().insertFaxUserDetailsToDB(xmlParser);
		 	UCCHelper.getInstance().insertFaxGroupsDetailsToDB(xmlParser);
		 	UCCHelper.getInstance().insertFaxProfileDetailsToDB(xmlParser);
		 	UCCHelper.getInstance().insertFaxDetailsToDB(xmlParser);
		 	UCCDBHandler.getInstance().checkFaxProfile();
			WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processSMSPermissionSettings :: "+e);
		}
	}

	/**
	 * The comments are read from the ulmcommentsettings node inside the mobile settings tree and
	 * inserted into the database.
	 */
	private void processULMCommentsDetails(HttpResponse response) {
		try {
			XMLParser xmlParser = new XMLParser();
			InputStream is = null;
			if (response.getEntity() != null)
				is = response.getEntity().getContent();
			if (is != null) {
				String xmlKey = "settings";
				xmlParser.parseXMLData(is, xmlKey);

			}
			UCCHelper.getInstance().insertULMCommentsToDB(xmlParser, "settings.mobilesettings.ulmcommentsettings");

			} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processSMSPermissionSettings :: "+e);
		}
	}
	/**
	 * The whole body is taken as the key and trimmed. Only its length is logged, and it is
	 * delivered to SoftPhoneHandler on the main looper, so the softphone code runs on the UI
	 * thread.
	 */
	private void onReceiveSIPRegKeyFromServer(HttpResponse response) {
		try {
			String strAuthKey = EntityUtils.toString(response.getEntity());
			strAuthKey = strAuthKey.trim();
			WSLog.writeInfoLog(TAG, "[onReceiveSIPRegKeyFromServer]   AUTH KEY received, length :: " +strAuthKey.length());
			final String AuthKey = strAuthKey;
			Handler h = new Handler(Looper.getMainLooper());
			h.post(new Runnable() {
				@Override
				public void run() {
					SoftPhoneHandler.getInstance().onReceiveSipRegKeyFromServer(AuthKey);
				}
			});

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onReceiveSIPRegKeyFromServer :: "+e);
		}
	}

	/**
	 * Reached only on HTTP 200. The trimmed body is treated as the playback URL or transcript
	 * text, and the op code picks the store: transcript (30082025) and voicemail list (12) also
	 * receive params, while recents (6092025) takes only the body.
	 */
	private void processVoicemailResponse(HttpResponse response, String[] params) {
		try {
			String voiceMailPlayBackUrl = new BasicResponseHandler().handleResponse(response);
			if(voiceMailPlayBackUrl != null){
				voiceMailPlayBackUrl = voiceMailPlayBackUrl.trim();
			}
			int strCodeType = Integer.parseInt(params[0]);
			switch(strCodeType){
				case 30082025:{
					CommunicationsHandler.getInstance().insertVoicemailTranscriptInDB(voiceMailPlayBackUrl, params);
					break;
				}
				case 12:{
					CommunicationsHandler.getInstance().insertVoicemailsInDB(voiceMailPlayBackUrl, params);
					break;
				}
				case 6092025:{
					CommunicationsHandler.getInstance().insertVoicemailsInRecentsDB(voiceMailPlayBackUrl);
					break;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processVoicemailResponse] Exception :: "+e);
		}
	}
}
