/*
 * Shows the user's status messages in a list and lets them add, edit, delete or apply one, sending
 * each change as a request through SettingsHelper. onCreate registers one broadcast receiver for
 * four notifications and then calls BuddyStatusHandler.readStatustMessagesFromDB; the list is only
 * drawn when a notification_status_messages_update broadcast reaches showStatusMessages. Applying
 * a message arrives as a notification_set_status_message broadcast whose ContentValues go to
 * updateSelectedStatusMessage. Deleting runs showOptionsMenu, then deleteCustomMessage, then
 * deleteStatusConfirmation, then proceedToDeleteCustomMessage, and that last step closes the
 * screen. Row positions index BuddyStatusHandler.statusMessagesList directly, which the adapter
 * reloads from as well.
 */
package com.veldarix.mobile.uiactivity.others;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.adapters.ucc.StatusMessagesAdapter;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WorldSmartAlerts;

import org.json.JSONObject;

/**
 * Screen holding the status message list; its loading indicator is shown before each request and
 * hidden by the receiver on any incoming broadcast.
 */
public class StatusMessagesActivity extends BaseActivity {
	String TAG = StatusMessagesActivity.class.getCanonicalName();
	private RecyclerView mRecyclerView = null;
	/**
	 * Stays null until the first update broadcast, when showStatusMessages creates and attaches
	 * it.
	 */
	private StatusMessagesAdapter statusMsgsAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// Set before super.onCreate and setContentView so the layout inflates with the chosen
			// theme.
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.status_messages);
			setToolbarAction();
			// Done before the read call below so that any update broadcast that call leads to is
			// caught.
			registerNotifications();
			mRecyclerView = (RecyclerView) findViewById(R.id.statusmessageslistview);
			// Tells the RecyclerView that its own size does not depend on the adapter contents.
			mRecyclerView.setHasFixedSize(true);
			LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
			mRecyclerView.setLayoutManager(mLayoutManager);

			showFloatingButton();
			// Nothing is bound to the list here; rows appear once the update broadcast calls
			// showStatusMessages.
			BuddyStatusHandler.getInstance().readStatustMessagesFromDB();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}

	/**
	 * Runs the zoom-out animation on the add button and makes a tap open the creation screen.
	 */
	private void showFloatingButton() {
		try {
			FloatingActionButton mFab_addCustomMessageButton = (FloatingActionButton) findViewById(R.id.fb_addcustom_msg);
			UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this,
					mFab_addCustomMessageButton);
			mFab_addCustomMessageButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							show_Create_CustomMessageView();
						}
					});
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showFloatingButton] Exception : " + e);
		}
	}

	public void setToolbarAction() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_statusmsg);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_activity_status_msg_window);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[setToolbarAction] Exception : " + e);
		}
	}

	/**
	 * The first call creates the adapter, loads its data and attaches it; later calls reload the
	 * same adapter and call notifyDataSetChanged so the rows redraw. Both paths reload before
	 * display.
	 */
	public void showStatusMessages() {
		try {
			if (statusMsgsAdapter == null) {
				statusMsgsAdapter = new StatusMessagesAdapter(this);
				statusMsgsAdapter.updateStatusMessagesList();
				mRecyclerView.setAdapter(statusMsgsAdapter);
			} else {
				statusMsgsAdapter.updateStatusMessagesList();
				statusMsgsAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showStatusMessages] Exception : " + e);
		}
	}

	/**
	 * Starts CreateStatusMessageActivity with no extras, which separates it from the edit path.
	 */
	public void show_Create_CustomMessageView() {
		try {
			Intent workingIntent = new Intent(this,
					CreateStatusMessageActivity.class);
			startActivity(workingIntent);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[show_Create_CustomMessageView] Exception : " + e);
		}
	}

	/**
	 * Applies the chosen message. Key 1 replaces the text with "On Mobile" and shows the available
	 * icon. Keys up to 7 whose text contains "Appear Offline" show the offline icon, and this test
	 * runs before the busy branch so it wins. Other keys from 2 to 7 show busy. Keys 0 and below
	 * with other text leave the icon unchanged. Keys 8 and up are custom messages: type 0 gives
	 * {{{ONLINE}}}, any other type gives {{{BUSY}}}. For example, key 9, type 1 and text "In a
	 * meeting" send "{{{BUSY}}}#In a meeting".
	 */
	private void updateSelectedStatusMessage(ContentValues status) {
		try {
			// Sticky loader; the receiver hides it when the next broadcast arrives.
			LoadingIndicator.getLoader().showProgressSticky(this, "Updating status message...", TAG);
			String selected_status_message = status.getAsString("msg");
			// getAsInteger returns null when the key is absent, so unboxing throws here and the
			// catch below only logs it.
			int messageKey = status.getAsInteger("messagekey");
			int iconType = status.getAsInteger("type");
			WSLog.writeInfoLog(TAG, "change status before encode :::::::::::::::::::: " + selected_status_message + " :: " + messageKey);
			if (messageKey == 1) {
				selected_status_message = "On Mobile";
				APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon.setBackgroundResource(R.drawable.available_ab);
			} else if (messageKey <= 7 && selected_status_message.indexOf("Appear Offline") != -1) {
				APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon.setBackgroundResource(R.drawable.offline_ab);
			} else if (messageKey >= 2 && messageKey <= 7) {
				APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon.setBackgroundResource(R.drawable.busy_ab);
			}
			if (APPMediator.getInstance().getHomeActivityContext() != null) {
				APPMediator.getInstance().getHomeActivityContext().tvBuddyStatusMsgArea.setText(selected_status_message);
			}
			// status_icon stays empty for keys below 8, so usertstausicon is sent as an empty
			// string for them.
			String setCustomMessage = "";
			String status_icon = "";
			// Custom messages (key 8 and up) are sent as "<icon marker>#<text>"
			if (messageKey >= 8) {
				if (iconType == 0) {
					status_icon = "{{{ONLINE}}}";
					APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon.setBackgroundResource(R.drawable.available_ab);
				} else {
					status_icon = "{{{BUSY}}}";
					APPMediator.getInstance().getHomeActivityContext().imBuddyStatusIcon.setBackgroundResource(R.drawable.busy_ab);
				}
				setCustomMessage = status_icon + "#" + selected_status_message;
			} else {
				setCustomMessage = selected_status_message;
			}
			WSLog.writeInfoLog(TAG, "change status after encode :::::::::::::::::::: " + setCustomMessage);
			// The JSON payload carries the plain text in statusMsg and the numeric key as pvalue,
			// while the encoded "<icon>#<text>" form travels separately in usertstausmessage.
			JSONObject statusMessageObject = new JSONObject();
			statusMessageObject.accumulate("opcode", 10007);
			statusMessageObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
			statusMessageObject.accumulate("event", "enable");
			statusMessageObject.accumulate("usertype", APPMediator.getInstance().getUserType() + "");
			statusMessageObject.accumulate("siteid", WSSharePreferences.getInstance().getIntParam("siteid") + "");
			statusMessageObject.accumulate("statusMsg", selected_status_message);
			statusMessageObject.accumulate("pvalue", messageKey);
			statusMessageObject.accumulate("reqorg", 2);
			// Request envelope for SettingsHelper; the JSON goes in as a string under groupinfo,
			// with opcode and event repeated at the top level.
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("asyc_id", 56);
			mContentValues.put("req_type", "apihandler_req_type");
			mContentValues.put("usertstausmessage", setCustomMessage);
			mContentValues.put("usertstausicon", status_icon);
			mContentValues.put("icontype", iconType);
			mContentValues.put("groupinfo", statusMessageObject.toString());
			mContentValues.put("opcode", 10007);
			mContentValues.put("event", "enable");
			mContentValues.put("origin", 56);
			mContentValues.put("xmltag", "response");
			SettingsHelper.getInstance().sendRequestToAPIhandler(mContentValues);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateSelectedStatusMsgInActionBar] Exception : " + e);
		}
	}

	/**
	 * position indexes BuddyStatusHandler.statusMessagesList directly, so it must follow the
	 * adapter's row order. An index out of range throws before the dialog is built, and the error
	 * is only logged. The row's values are read once and captured as finals for the click
	 * listener.
	 */
	public void showOptionsMenu(int position) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_list_item_1);
			arrayAdapter.add(WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT);
			arrayAdapter.add(WorldSmartAlerts.ALERT_STATUS_MESSAGE_DELETE);
			final ContentValues statusMesageObj = BuddyStatusHandler.getInstance().statusMessagesList.get(position);
			WSLog.writeInfoLog(TAG, "showOptionsMenu ::::: " + statusMesageObj);

			final String strStatusMsg = statusMesageObj.getAsString("msg");
			final String strStatusKey = statusMesageObj.getAsString("messagekey");
			final String strIcon = statusMesageObj.getAsString("type");

			builder.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The chosen row is matched by its label text, so the edit and delete
							// constants must differ.
							final String item = arrayAdapter.getItem(which);
							if (item
									.equals(WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT)) {
								try {
									editStatusMessage(strStatusMsg, strIcon, strStatusKey);
								} catch (ActivityNotFoundException anfe) {
									WSLog.writeErrLog(TAG, "Exception when Delete status message option clicked : " + anfe);
								}
							} else if (item.equals(WorldSmartAlerts.ALERT_STATUS_MESSAGE_DELETE)) {
								try {
									deleteCustomMessage(strStatusMsg, strStatusKey);
								} catch (ActivityNotFoundException anfe) {
									WSLog.writeErrLog(TAG, "Exception when Delete status message option clicked : " + anfe);
								}
							}
						}
					});
			builder.show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[show_Delete_OptionsMenu] Exception : " + e);
		}
	}

	/**
	 * The ALERT_STATUS_MESSAGE_EDIT extra, using the same constant as key and value, marks edit
	 * mode for the creation screen. The key and icon are passed as strings because they were read
	 * with getAsString.
	 */
	private void editStatusMessage(String strStatusMsg, String strIcon, String strStatusKey) {
		try {
			Intent intent = new Intent(this, CreateStatusMessageActivity.class);
			intent.putExtra(WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT, WorldSmartAlerts.ALERT_STATUS_MESSAGE_EDIT);
			intent.putExtra("old_status", strStatusMsg);
			intent.putExtra("messagekey", strStatusKey);
			intent.putExtra("old_status_icon", strIcon);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left );
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[editStatusMessage] Exception : " + e);
		}
	}

	/**
	 * Blocks deleting the status now in use. If the current status contains '#', the part after
	 * the first '#' is taken, '+' becomes a space and it is trimmed, so "{{{BUSY}}}#In+a+meeting"
	 * becomes "In a meeting". A case-insensitive match shows an alert; anything else goes on to
	 * the confirmation dialog.
	 */
	public void deleteCustomMessage(final String strStatusMsg, final String strStatusKey) {
		try {
			String currentStatusMsg = null;
			if (ContactsHandler.getInstance().getLoggedInUserStatus().indexOf("#") != -1) {
				String[] arrStatus = ContactsHandler.getInstance().getLoggedInUserStatus().split("#");
				// A status ending in '#' splits into one element, so this index throws and the
				// catch logs it without showing any dialog.
				currentStatusMsg = arrStatus[1].replace("+", " ").trim();
			} else {
				currentStatusMsg = ContactsHandler.getInstance().getLoggedInUserStatus();
			}
			WSLog.writeInfoLog(TAG, "deleteCustomMessage --- " + ContactsHandler.getInstance().getLoggedInUserStatus() + " :: strStatusMsg : " + strStatusMsg);
			if (currentStatusMsg != null && strStatusMsg != null && currentStatusMsg.trim().equalsIgnoreCase(strStatusMsg)) {
				MessengerHelper.getInstance().showValidationAlert(WorldSmartAlerts.ALERT_STATUS_MESSAGE_CANT_DELETE_AS_YOUR_CURRENT_STATUS, WorldSmartAlerts.ALERT_STATUS_MESSAGE_TITLE, this);
			} else {
				deleteStatusConfirmation(strStatusMsg, strStatusKey);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[deleteCustomMessage] Exception : " + e);
		}
	}

	/**
	 * OK runs the delete and then dismisses the dialog; Cancel only dismisses it.
	 */
	public void deleteStatusConfirmation(final String strStatusMsg, final String strStatusKey) {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(WorldSmartAlerts.ALERT_STATUS_MESSAGE_TITLE);
			builder.setMessage(WorldSmartAlerts.ALERT_STATUS_MESSAGE_DO_YOU_WANT_TO_DELETE);
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							proceedToDeleteCustomMessage(strStatusMsg, strStatusKey);
							dialog.dismiss();
						}
					});
			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					});
			builder.show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[deleteStatusConfirmation] Exception : " + e);
		}
	}

	/**
	 * Sends the del event with pvalue set to the key as a string, where the enable request sends
	 * an int. The finally block closes this screen whether or not the request was built and sent.
	 */
	public void proceedToDeleteCustomMessage(final String strStatusMsg, final String strStatusKey) {
		try {
			LoadingIndicator.getLoader().showProgressSticky(this, "Deleting custom status message...", TAG);
			JSONObject statusMessageObject = new JSONObject();
			statusMessageObject.accumulate("opcode", 10007);
			statusMessageObject.accumulate("event", "del");
			statusMessageObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
			statusMessageObject.accumulate("usertype", APPMediator.getInstance().getUserType() + "");
			statusMessageObject.accumulate("siteid", WSSharePreferences.getInstance().getIntParam("siteid") + "");
			statusMessageObject.accumulate("pvalue", strStatusKey);
			statusMessageObject.accumulate("reqorg", 2);
			ContentValues mContentValues = new ContentValues();
			mContentValues.put("asyc_id", 56);
			mContentValues.put("req_type", "apihandler_req_type");
			mContentValues.put("groupinfo", statusMessageObject.toString());
			mContentValues.put("opcode", 10007);
			mContentValues.put("event", "del");
			mContentValues.put("origin", 56);
			mContentValues.put("xmltag", "response");
			SettingsHelper.getInstance().sendRequestToAPIhandler(mContentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[proceedToDeleteCustomMessage] Exception : " + e);
		} finally {
			try {
				finish();
			} catch (Exception ex) {
				// ignored
			}
		}
	}

	/**
	 * Unregistering stops broadcasts from calling into a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNotifications();
	}

	/**
	 * The toolbar's up arrow acts as back and returns true; any other item is logged and returns
	 * false. The superclass result is ignored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		} else {
			WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
			return false;
		}
		return true;
	}

	/**
	 * Unregistering first keeps a repeated call from adding the receiver twice. All four
	 * notification names share the one receiver.
	 */
	private void registerNotifications() {
		try {
			unRegisterNotifications();
			WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_status_messages_update");
			WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_status_messages_window_destroy");
			WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_set_status_message");
			WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_chat_ims_network_error");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
		}
	}

	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(statusMessagesBroadcastReceiver);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
		}
	}

	/**
	 * Maps the METHOD extra to an action code; an unknown name leaves -1 and nothing runs. A
	 * missing METHOD makes the string switch throw, and the outer catch logs it after the loader
	 * has already been hidden.
	 */
	private BroadcastReceiver statusMessagesBroadcastReceiver = new BroadcastReceiver() {
		// Shadows the activity's TAG, so log lines from the receiver carry this label.
		String TAG = "StreamsActivity.statusMessagesBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String methodName = intent
						.getStringExtra("METHOD");
				String strMessage = intent
						.getStringExtra("MESSAGE");
				// Hidden for every broadcast kind, including the network error, so no request
				// leaves a sticky loader on screen here.
				LoadingIndicator.getLoader().hideProgress();
				if (WSLog.DEBUG_LEVEL > 10) {
					WSLog.writeInfoLog(TAG, "[processResponse] Method "
							+ methodName + ", strMessage " + strMessage);
				}
				WSLog.writeInfoLog(TAG, "[processResponse] Method "
						+ methodName + ", strMessage " + strMessage);
				int action = -1;
				switch (methodName) {
				case "notification_status_messages_update":
					action = 0;
					break;
				case "notification_status_messages_window_destroy":
					action = 1;
					break;
				case "notification_set_status_message":
					action = 2;
					break;
				case "notification_chat_ims_network_error":
					action = 3;
					break;
				}

				switch (action) {
				case 0:
					showStatusMessages();
					break;
				case 1:
					finish();
					break;
				case 2:
					try{
						// Only the first element of the ARGUMENTS list is used, and it is cast to
						// ContentValues. It has its own catch, so a bad payload is logged under
						// this case.
						ContentValues selected_status = (ContentValues) intent.getParcelableArrayListExtra("ARGUMENTS").get(0);
						updateSelectedStatusMessage(selected_status);
					}catch(Exception e){
						WSLog.writeErrLog(TAG, "Exceptionin WS_NOTIFICATION_SET_STATUS_MESSAGE : " + e);
					}
					break;
				// A network error only shows a short toast; the screen stays open.
				case 3:
					Toast.makeText(StatusMessagesActivity.this,
							"Couldn't connect to server, Please try again later", Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
			}
		}
	};
}
