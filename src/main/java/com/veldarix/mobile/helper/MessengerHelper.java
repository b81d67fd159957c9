/*
 * Singleton helper for the messenger screens. It picks buddy-status icons, builds and sends custom
 * status messages, and decodes status text. It also runs the one-time steps after the IM and
 * initial data loads. Callers reach it through getInstance(); destroy() drops the shared instance,
 * so the next getInstance() builds a fresh one. Most methods catch every exception, log it through
 * WSLog and return a default value, so failures never reach the caller.
 */
package com.veldarix.mobile.helper;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.regex.Pattern;

public class MessengerHelper {

	private String TAG = MessengerHelper.class.getCanonicalName();
	/**
	 * Shared lazily created instance; null until the first getInstance() call and again after
	 * destroy().
	 */
	static MessengerHelper messengerHelperObj = null;

	public static MessengerHelper getInstance() {
		try {
			if(messengerHelperObj == null) {
				messengerHelperObj = new MessengerHelper();
			}
		} catch (Exception e) {
			WSLog.writeErrLog("MessengerHelper","Exception in getInstance :: "+e);
		}
		return messengerHelperObj;
	}

	public void destroy() {
		messengerHelperObj = null;
	}

	public void showValidationAlert(String msg, String title, Context context) {
		try {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setTitle(title);
			// A period is always appended, so callers pass the message without trailing
			// punctuation.
			dialog.setMessage(msg + ".");
			dialog.setPositiveButton("OK",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in showValidationAlert : "+e);
		}
	}

	//returns the current time stamp
	public String getCurrentTimeStamp(){
		// The "SS" field is milliseconds padded to at least two digits, e.g. 5 ms gives "…:05" and
		// 123 ms gives "…:123".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS", Locale.getDefault());
		return dateFormat.format(new Date());
	}

	//return the resource image of buddy status
	public int getBuddyStatusImage(String username, String status, boolean...SB) {
		// Returned unchanged if any lookup below throws.
		int res = R.drawable.available;
		try {
			// The ACE-resolved status is checked first, so a phone state there (text with "(" or
			// "On The Phone") overrides the raw status string.
			String finalStatus = ACEHandler.getInstance().getACEBuddyStatus(username, status); 
			// Passing any SB argument switches the choice to the "_ab" icon variants throughout
			// this method.
			if(finalStatus.contains("(") || finalStatus.equalsIgnoreCase("On The Phone")){
				res = R.drawable.onthephone;
				if(SB != null && SB.length >0)
					res = R.drawable.onthephone_ab;

				// Without SB, an offline contact who is on the phone gets its own combined icon.
				String actualStatus = ContactsHandler.getInstance().getActualStatus(username);
				if(actualStatus.toLowerCase().contains("offline")) {
					if(SB == null || SB.length <= 0) {
						res = R.drawable.onthephone_offline;
					} else {
						res = R.drawable.onthephone_ab;
					}
				}
			} else if(isWorldSamrtStatusMsg(status)) {
				if(status.indexOf("On Mobile") != -1 || status.indexOf("Online") != -1) {
					res = R.drawable.available;
					if(SB != null && SB.length >0)
						res = R.drawable.available_ab;
				} else if(status.indexOf("(Idle)") != -1) {
					res = R.drawable.idle;
				} else if(status.indexOf("Offline") != -1) {
					res = R.drawable.offline;
					if(SB != null && SB.length >0)
						res = R.drawable.offline_ab;
				} else if(status.equalsIgnoreCase("Pending")) {
					res = R.drawable.offline;
					if(SB != null && SB.length >0)
						res = R.drawable.offline_ab;
				} else if(status.indexOf("offline") != -1) {
					res = R.drawable.offline;
					if(SB != null && SB.length >0)
						res = R.drawable.offline_ab;
				} else if(status.indexOf("{{{CALL}}}") != -1) {
					res = R.drawable.onthephone;
					if(SB != null && SB.length >0)
						res = R.drawable.onthephone_ab;
				} else {
					res = R.drawable.busy;
					if(SB != null && SB.length >0)
						res = R.drawable.busy_ab;
				}
			} else if(status.equalsIgnoreCase("On The Phone")) {
				res = R.drawable.onthephone;
				if(SB != null && SB.length >0)
					res = R.drawable.onthephone_ab;
			} else if(status.split("#")[0].equals("{{{BUSY}}}")) {
				res = R.drawable.busy;
				if(SB != null && SB.length >0)
					res = R.drawable.busy_ab;
			} else if(status.split("#")[0].equals("{{{CALL}}}")) {
				res = R.drawable.onthephone;
			} else {
				res = R.drawable.available;
				if(SB != null && SB.length >0)
					res = R.drawable.available_ab;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in getBuddyStatusImage_In_BuddyView :: "+e);
		}
		return res;
	}

	public void send_Newly_CreatedCustMsg_Protocol(String msg, String status_key, String isBusy) {
		try {
			String msg_status = "";
			// "0" sends "{{{ONLINE}}}#msg" and "1" sends "{{{BUSY}}}#msg". Any other value sends
			// "#msg" with an empty prefix. A null isBusy throws, which is caught and logged, and
			// nothing is sent.
			if(isBusy.equalsIgnoreCase("0")){
				msg_status = "{{{ONLINE}}}";
			} else {
				if(isBusy.equalsIgnoreCase("1"))
					msg_status = "{{{BUSY}}}";
			}

			IMConnector.getInstance().sendStatus(msg_status + "#" + msg);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in send_And_Update_NewlyCreatedCustMsg_Protocol :: "+e);
		}
	}

	public boolean isWorldSamrtStatusMsg(String msg) {
		boolean isWorldSmartStatus = false;
		try {
			// Plain substring checks, so any text containing one of these phrases counts, e.g.
			// "Busy until 3".
			if(msg.contains("On Mobile") || msg.contains("Be Right Back") || msg.contains("Busy")
					|| msg.contains("Not At My Desk") || msg.contains("Out To Lunch") || msg.contains("Stepped Out") 
					|| msg.contains("Offline") || msg.contains("offline")
					|| msg.contains("Pending")
					|| msg.contains("Appear Offline")) {
				isWorldSmartStatus = true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in isWorldSamrtStatusMsg :: "+e);
		}
		return isWorldSmartStatus;
	}

	public ArrayList<ContentValues> getWorldSmartStatusMessages() {
		ArrayList<ContentValues> datas = new ArrayList<ContentValues>();
		try {
			HashMap<Integer, String> messages = new HashMap<Integer, String>();

			messages.put(new Integer("0"),"On Mobile");
			messages.put(new Integer("2"),"Be Right Back");
			messages.put(new Integer("3"),"Busy");
			messages.put(new Integer("4"),"Not At My Desk");
			messages.put(new Integer("5"),"Out To Lunch");
			messages.put(new Integer("6"),"Stepped Out");
			messages.put(new Integer("7"),"Appear Offline");

			// The map holds keys 0 and 2–7, so this runs 0..7, skips 1, and yields 7 rows. Key 0
			// ("On Mobile") is tagged type "0"; every other key is tagged type "1".
			for(int keyCnt = 0; keyCnt <= messages.size(); keyCnt ++) {
				if(keyCnt != 1) {
					ContentValues cv = new ContentValues();
					if(keyCnt  == 0) {
						cv.put("type","0");
					}else {
						cv.put("type","1");
					}
					cv.put("messagekey",keyCnt);
					cv.put("msg",messages.get(keyCnt) );
					cv.put("creationtime",getInstance().getCurrentTimeStamp());
					datas.add(cv);
				}
			}
			WSLog.writeInfoLog(TAG,"Status messages ------------------ getWorldSmartStatusMessages ::::: "+datas.size());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in getWorldSmartStatusMessages : "+e);
		}
		return datas;
	}

	public void onIMLoadingDone() {
		try {
			// The loaded flag on WSWebSocket makes this body run only once until that flag is
			// reset elsewhere.
			if(WSWebSocket.getInstance().isLoaded())
				return;
			WSWebSocket.getInstance().setLoadedStatus(true);

			// Pending SB uploads start only after the loaded flag is set, so a second call cannot
			// start them again.
			SBHandler.getInstance().uploadPendingSBFiles();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onIMLoadingDone :: "+e);
		}
	}

	public String decodeUserStatus(String status) {
		String newStatus = status;
		try {
			// Plus signs become spaces before URL decoding.
			newStatus = newStatus.replaceAll(Pattern.quote("+")," ");
			if(newStatus != null && newStatus.indexOf("+") != -1) {
				newStatus = newStatus.replaceAll("\\+", " ");
			}
			newStatus.replaceAll("'","''");
			try {
				// If decoding fails, e.g. on "{{{BUSY}}}#50%" with its incomplete escape, the
				// fallback keeps only the text after the first "#", giving "50%".
				newStatus = URLDecoder.decode(newStatus, "UTF-8");
			} catch (Exception e) {
				if(newStatus.indexOf("#") != -1)
					newStatus = newStatus.substring(newStatus.indexOf("#")+1);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "errror in decodeUserStatus :: "+e);
		}
		return newStatus;
	}

	public void updateChatTab_BadgeCount(){
		try {
			// Does nothing when the home activity is not registered with APPMediator.
			if(APPMediator.getInstance().getHomeActivityContext() != null) {
				APPMediator.getInstance().getHomeActivityContext().updateRecentsBadgeCount();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in updateChatTab_BadgeCount :: "+e);
		}
	}

	public void loadInitialData_doInBackground() {
		try {
			UCCDBHandler.getInstance().loadInitialData();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in loadInitialData_doInBackground :: "+e);
		}
	}

	public void onInitialLoadingDone(){
		try {
			WSLog.writeInfoLog(TAG,"[onInitialLoadingDone] Contacts and Teams all are loaded ---------------->");
			// Three refresh notifications go out with null payloads once contacts and teams are
			// loaded.
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			WSNotification.getInstance().sendNotification("ws_notification_contact_info_update", null);
			WSNotification.getInstance().sendNotification("ws_notification_update_caller_name", null);

			// The first-login flag is cleared here, so it stays true only until the first
			// completed initial load.
			if(WSSharePreferences.getInstance().getBoolParam("isFirstLogin")){
				WSSharePreferences.getInstance().setBoolParam("isFirstLogin", false);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in onInitialLoadingDone :: "+e);
		}
	}
}
