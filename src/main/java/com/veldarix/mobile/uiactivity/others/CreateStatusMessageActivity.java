/*
 * Lets the user create a new custom status message or edit an existing one, choosing an available
 * or busy icon, and submits the change as an API request. Whether the ALERT_STATUS_MESSAGE_EDIT
 * intent extra is present decides the mode in onCreate, and the same test is made again when
 * validating and when building the request. Saving runs from the Create button or the save menu
 * item through validation, then an optional confirmation when the list is full, then
 * processCustomMessage, which shows a sticky loader and hands the request to SettingsHelper. A
 * receiver registered in onCreate and removed in onDestroy hides the loader and closes the screen
 * when the finish notification arrives.
 */
package com.veldarix.mobile.uiactivity.others;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WorldSmartAlerts;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public class CreateStatusMessageActivity extends BaseActivity {

	private String				TAG							= CreateStatusMessageActivity.class.getCanonicalName();
	private EditText			et_StatusMsg				= null;

	private RadioGroup			busy_Avail_RadioGrp			= null;
	private RadioButton			busy_Radio					= null, busy_Availbale = null;

	@SuppressWarnings("unused")
	private String				strOldCustomMsg				= null;
	/**
	 * Every broadcast this receiver gets hides the loader, whatever its METHOD extra says; only
	 * ws_notification_status_messages_finish also closes the activity. A missing METHOD extra
	 * makes the string switch throw, and the catch logs it.
	 */
	private BroadcastReceiver	createStatusBroadcastReceiver	= new BroadcastReceiver() {
		String	TAG	= "CreateStatusMessageActivity." + "createStatusBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String Method = intent.getStringExtra("METHOD");
				String strMessage = intent.getStringExtra("MESSAGE");

				LoadingIndicator.getLoader().hideProgress();

				if (WSLog.DEBUG_LEVEL > 10)
					WSLog.writeInfoLog(TAG, "[processResponse] Method " + Method + ", strMessage " + strMessage);

				WSLog.writeInfoLog(TAG, "[processResponse] Method " + Method + ", strMessage " + strMessage);

				switch (Method) {
					case "ws_notification_status_messages_finish" :
						finish();
						break;
				}

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.create_customstatusmsg);
			et_StatusMsg = (EditText) findViewById(R.id.edit_custommsg);

			busy_Avail_RadioGrp = (RadioGroup) findViewById(R.id.online_busy_radiogrp);
			busy_Radio = (RadioButton) findViewById(R.id.busy_radio);
			busy_Availbale = (RadioButton) findViewById(R.id.availbale_radio);
			registerNotifications();

			// Only the presence of this extra selects edit mode; its value is not read. The same
			// null check reappears in validate_Created_CustomMessage and processCustomMessage, so
			// all three places see the same mode.
			if (getIntent().getStringExtra(WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT) != null)
				editCustomStatusMessage();
			else
				createCustomStatusMessage();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with registerNotifications in onCreate, so the receiver is
		// released together with the activity.
		unRegisterNotifications();
		super.onDestroy();
		APPMediator.getInstance().hideKeyBoard(this);
	}

	/**
	 * Installs the layout's toolbar as the action bar with an up arrow, whose clicks arrive in
	 * onOptionsItemSelected as android.R.id.home. Both setup methods call it last, each with its
	 * own title.
	 */
	public void setToolBarActions(String strTitle) {
		try {
			Toolbar toolBar_create_edit = (Toolbar) findViewById(R.id.toolbar_create_edit);
			setSupportActionBar(toolBar_create_edit);
			ActionBar actionBar = getSupportActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setTitle(strTitle);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setTitle_BackButton_AB : " + e);
		}
	}

	public void createCustomStatusMessage() {
		try {
			et_StatusMsg.setHint(R.string.create_custom_message);
			setOnClickListener_Create((Button) findViewById(R.id.btn_create));
			setOnClickListener_Cancel((Button) findViewById(R.id.btn_cancel));

			setToolBarActions(getString(R.string.title_activity_create_custom_mesg_window));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in createCustomStatusMessage : " + e);
		}
	}

	/**
	 * Prefills the field from the old_status extra with the cursor at its end, and picks the radio
	 * from old_status_icon: "0" checks available, and any other value checks busy. Both extras
	 * must be present, because a null throws here and the catch then skips the button and toolbar
	 * setup.
	 */
	public void editCustomStatusMessage() {
		try {
			String strCustomMsg = getIntent().getStringExtra("old_status");
			String strStatusIcon = getIntent().getStringExtra("old_status_icon");

			strOldCustomMsg = strCustomMsg;
			et_StatusMsg.setHint(R.string.edit_custom_message);
			et_StatusMsg.setText(strCustomMsg);
			et_StatusMsg.setSelection(strCustomMsg.length());

			if (strStatusIcon.equalsIgnoreCase("0")) {
				busy_Availbale.setChecked(true);
			} else {
				busy_Radio.setChecked(true);
			}
			setOnClickListener_Create((Button) findViewById(R.id.btn_create));
			setOnClickListener_Cancel((Button) findViewById(R.id.btn_cancel));

			setToolBarActions(getString(R.string.title_activity_edit_custom_mesg_window));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[editCustomStatusMessage] Exception : " + e);
		}
	}

	public void setOnClickListener_Create(Button button) {
		try {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					validate_Created_CustomMessage();
				}
			});
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setOnClickListener_Create : " + e);
		}
	}

	public void setOnClickListener_Cancel(Button button) {
		try {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					overridePendingTransition(R.anim.sb_right_slide_in, R.anim.sb_right_slide_out);
				}
			});
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setOnClickListener_Cancel : " + e);
		}
	}

	/**
	 * Rejects a message that is empty after trimming, or that matches one of the seven built-in
	 * status names ignoring case, so "busy" fails as well as "Busy". A valid message goes straight
	 * to processCustomMessage with the limit flag false. The exception is adding while 12 or more
	 * messages are already listed, where the user is asked first. Example: with 12 entries in
	 * statusMessagesList, adding a thirteenth shows the dialog, while editing never does, whatever
	 * the count.
	 */
	public void validate_Created_CustomMessage() {
		try {
			String strCreatedCustomMsg = "";
			if (et_StatusMsg != null)
				strCreatedCustomMsg = et_StatusMsg.getText().toString();

			if ((strCreatedCustomMsg != null) && strCreatedCustomMsg.trim().equals("")) {
				MessengerHelper.getInstance().showValidationAlert(WorldSmartAlerts.ALERT_STATUS_MESSAGE_SHOUD_NOT_EMPTY,
						WorldSmartAlerts.ALERT_STATUS_MESSAGE_TITLE, CreateStatusMessageActivity.this);
				return;
			} else if (strCreatedCustomMsg != null) {
				if (strCreatedCustomMsg.equalsIgnoreCase("On Mobile") || strCreatedCustomMsg.equalsIgnoreCase("Be Right Back")
						|| strCreatedCustomMsg.equalsIgnoreCase("Busy") || strCreatedCustomMsg.equalsIgnoreCase("Not At My Desk")
						|| strCreatedCustomMsg.equalsIgnoreCase("Out To Lunch") || strCreatedCustomMsg.equalsIgnoreCase("Stepped Out")
						|| strCreatedCustomMsg.equalsIgnoreCase("Appear Offline")) {
					MessengerHelper.getInstance().showValidationAlert(WorldSmartAlerts.ALERT_STATUS_MESSAGE_SHOUD_NOT_SAME_AS_STANDRD,
							WorldSmartAlerts.ALERT_STATUS_MESSAGE_TITLE, CreateStatusMessageActivity.this);
					return;
				} else {
					boolean isExceedingTheMaxLimitation = false;
					int statusMsgLength = BuddyStatusHandler.getInstance().statusMessagesList.size();

					if (getIntent().getStringExtra(WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT) == null && statusMsgLength >= 12) {
						isExceedingTheMaxLimitation = true;
						newlyCreatedStatusMsgConfirmation();
					} else {
						processCustomMessage(isExceedingTheMaxLimitation);
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in validateNewlyCreatedCustomMessages : " + e);
		}
	}

	/**
	 * Asks whether to go on once the add limit is reached. OK sends the request with the limit
	 * flag true; Cancel only closes the dialog and leaves the typed text in place.
	 */
	public void newlyCreatedStatusMsgConfirmation() {
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle(WorldSmartAlerts.ALERT_STATUS_MESSAGE_TITLE);
			alert.setMessage(WorldSmartAlerts.ALERT_STATUS_MESSAGE_CREATION_EXCEEDED);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					processCustomMessage(true);
					dialog.dismiss();
				}

			});
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
					dialog.dismiss();
				}
			});
			alert.show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in deleteStatusConfirmation :: " + e);
		}
	}

	/**
	 * Builds the add or edit request from the field text and the chosen icon, shows a sticky
	 * loader that the broadcast receiver later hides, and hands the request to SettingsHelper.
	 */
	public void processCustomMessage(boolean isCustomMsgLimitExceed) {
		try {
			String strCreatedCustomMsg = "";
			if (et_StatusMsg != null)
				strCreatedCustomMsg = et_StatusMsg.getText().toString();

			int intSelectedImageValue = 0;

			// A checked busy radio gives 1; otherwise the value stays 0, so with neither radio
			// checked the request carries 0.
			if (busy_Radio != null)
				if (busy_Radio.isChecked()) {
					intSelectedImageValue = 1;
				} else if (busy_Availbale != null)
					if (busy_Availbale.isChecked()) {
						intSelectedImageValue = 0;
					}
			WSLog.writeInfoLog(TAG, "process_To_CreateCustomMessage isCustomMsgLimitExceed -------------- " + isCustomMsgLimitExceed);
			String strEvent = "";
			// Same edit-mode test as in onCreate: no ALERT_STATUS_MESSAGE_EDIT extra means add.
			if (getIntent().getStringExtra(WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT) == null) {
				LoadingIndicator.getLoader().showProgressSticky(CreateStatusMessageActivity.this, "Adding custom status message...", TAG);
				strEvent = "add";
			} else {
				LoadingIndicator.getLoader().showProgressSticky(CreateStatusMessageActivity.this, "Editing custom status message...", TAG);
				strEvent = "edit";
			}

			JSONObject jsonObjectToSend = new JSONObject();
			jsonObjectToSend.accumulate("opcode", 10007);
			jsonObjectToSend.accumulate("event", strEvent);
			jsonObjectToSend.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
			jsonObjectToSend.accumulate("usertype", APPMediator.getInstance().getUserType() + "");
			jsonObjectToSend.accumulate("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
			// Only an edit carries pvalue, taken from the messagekey extra. If that extra is
			// missing, the exception is swallowed and the request goes out without pvalue.
			try {
				if ((strEvent != null) && strEvent.trim().equals("edit"))
					jsonObjectToSend.accumulate("pvalue", getIntent().getStringExtra("messagekey").toString());
			} catch (Exception e) {
			}

			jsonObjectToSend.accumulate("statusMsg", strCreatedCustomMsg);
			jsonObjectToSend.accumulate("statusImg", intSelectedImageValue);
			jsonObjectToSend.accumulate("reqorg", 2);
			jsonObjectToSend.accumulate("limitexceed", isCustomMsgLimitExceed);

			ContentValues valuesApi = new ContentValues();
			valuesApi.put("asyc_id", Integer.valueOf(56));
			valuesApi.put("req_type", "apihandler_req_type");

			// strEvent is always add or edit at this point, so this branch always runs: the limit
			// flag moves out of the JSON into its own ContentValues entry, and groupinfo is sent
			// without it. Example: a flag of true ends up as limitexceed=true in valuesApi, with
			// no limitexceed key in groupinfo.
			if ((strEvent.trim().equals("add")) || (strEvent.trim().equals("edit"))) {
				valuesApi.put("limitexceed", Boolean.valueOf(jsonObjectToSend.getBoolean("limitexceed")));
				jsonObjectToSend.remove("limitexceed");
			}

			// The whole JSON travels as one string under groupinfo, while opcode 10007 and the
			// event are also repeated as separate entries.
			valuesApi.put("groupinfo", jsonObjectToSend.toString());
			valuesApi.put("opcode", Integer.valueOf(10007));
			valuesApi.put("event", strEvent);
			valuesApi.put("origin", Integer.valueOf(56));
			valuesApi.put("xmltag", "response");
			// posting request to APIHandler to make API call and process response
			SettingsHelper.getInstance().sendRequestToAPIhandler(valuesApi);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in process_To_CreateCustomMessage :: " + e);
		}
	}

	/**
	 * Writes a message to the local store in one of two ways chosen by the flag. A value of 0 runs
	 * the stored update query with the message, the icon and the current timestamp. Any other
	 * value inserts a WS_UCC_CUSTOMMESSAGES row whose messagekey is a random number from 0 to
	 * 9999.
	 */
	public void insertCreatedCustom_Message_InTo_SQLiteDB(String pstrMsg, String pstrImg, int pIntCustomMsgLimitExceed) {
		ContentValues valuesInSideList = new ContentValues();
		WSLog.writeInfoLog(TAG, "insertCreatedCustom_Message_InTo_SQLiteDB -------- " + pstrMsg + " : " + pstrImg + " : " + pIntCustomMsgLimitExceed);
		try {
			if (pIntCustomMsgLimitExceed == 0) {
				UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_CUSTOM_STATUS_MESSAGE_WHEN_LIMIT_EXCEEDED_UPDATE,
						new String[]{pstrMsg, "" + pstrImg, MessengerHelper.getInstance().getCurrentTimeStamp()});
			} else {
				valuesInSideList.put("msg", pstrMsg);
				valuesInSideList.put("type", pstrImg);
				valuesInSideList.put("messagekey", Integer.valueOf(new Random().nextInt(10000)));
				valuesInSideList.put("creationtime", MessengerHelper.getInstance().getCurrentTimeStamp());

				ArrayList<ContentValues> list = new ArrayList<ContentValues>();
				list.add(valuesInSideList);
				UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_CUSTOMMESSAGES", list);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in insertCreatedCustom_Message_InTo_SQLiteDB :: " + e);
		}
	}

	/**
	 * Stores the edited message under its existing key through insert-or-replace and refreshes
	 * creationtime to the current timestamp; unlike the insert path, it never picks a new key.
	 */
	public void editCustom_Message_InTo_SQLiteDB(String pstrMsg, String pstrImg, String pstrKey) {

		ContentValues valuesInSideList = new ContentValues();
		WSLog.writeInfoLog(TAG, "editCustom_Message_InTo_SQLiteDB -------- " + pstrMsg + " : " + pstrImg + " : " + pstrKey);
		try {
			valuesInSideList.put("msg", pstrMsg);
			valuesInSideList.put("type", pstrImg);
			valuesInSideList.put("messagekey", pstrKey);
			valuesInSideList.put("creationtime", MessengerHelper.getInstance().getCurrentTimeStamp());

			ArrayList<ContentValues> list = new ArrayList<ContentValues>();
			list.add(valuesInSideList);
			UCCDBOperations.getInstance().insertOrReplaceDataInDB("WS_UCC_CUSTOMMESSAGES", list);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in insertCreatedCustom_Message_InTo_SQLiteDB :: " + e);
		}
	}

	/**
	 * Uses the group chat menu resource and makes its save item visible; selecting that item runs
	 * the same validation as the Create button.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_group_chat, menu);
			menu.findItem(R.id.menu_save).setVisible(true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + e);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Up returns true after onBackPressed; save runs validation and then falls through to return
	 * false, as any other item does.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
			case android.R.id.home :
				onBackPressed();
				return true;
			case R.id.menu_save :
				validate_Created_CustomMessage();
				break;
		}
		return false;
	}

	// ===================== To Register Notifications ======================//
	private void registerNotifications() {
		try {
			// Unregistering first means a repeated call leaves one registration rather than two. A
			// failure there is logged inside unRegisterNotifications, and registration still goes
			// ahead.
			unRegisterNotifications();
			WSNotification.getInstance().registerNotification(createStatusBroadcastReceiver, "ws_notification_status_messages_finish");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
		}
	}

	// ===================== To UnRegister Notifications ======================//
	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(createStatusBroadcastReceiver);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
		}
	}

}
