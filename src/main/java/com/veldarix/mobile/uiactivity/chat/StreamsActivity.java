/*
 * Shows one stream's chat window, either a one-to-one chat with a contact or a team stream, and
 * sends the user to a separate non-stream SMS window when the launching phone number has no stream
 * account. Startup picks that route from the intent extras; proceedToShowChatWindow then binds the
 * window id in the StreamHandler singleton, loads history from the local database and sets the
 * composer and join controls from the team's stored attributes. After that, nearly every update
 * arrives as a named notification on one broadcast receiver, which refreshes the list, toolbar,
 * menu and SMS/MMS composer; notifications whose message equals this stream's sid are handled by a
 * dedicated switch. Outgoing text, SMS, MMS, attachments, contacts, locations and calls all go
 * through StreamHandler, ConnectMeHandler or SoftPhoneHandler with the stream's sid, name, direct
 * flag and role. A phone-number match can replace strSid, strTeamName and bIsDirect after
 * onCreate, so later calls always read these fields afresh.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldarix.mobile.adapters.ucc.MMSPreviewAdapter;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.PlayerHelper;
import com.veldarix.mobile.helper.ProfilePicUploadHandler;
import com.veldarix.mobile.helper.Store;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.listeners.ActionCallBacks;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.uiactivity.connectme.CMMultiLayoutActivity;
import com.veldarix.mobile.uiactivity.connectme.TestConnectMeSessionActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.vanniktech.emoji.EmojiEditText;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends ChatWindowActivity, which supplies the shared views and helpers used here without being
 * declared in this class (typingarea, listview, chatAdapter, the SMS fields and the adapter
 * refresh methods); this class fills them for one stream and answers the window queries such as
 * getWindowId, isDirect and getWindowType.
 */
public class StreamsActivity extends ChatWindowActivity {
	private static String TAG = "com.veldarix.mobile.uiactivity.chat.StreamsActivity";
	/**
	 * strSid is the stream id and strTeamName the team name, or the contact's buddy id in a direct
	 * chat; both start from the intent, but a phone-number match in checkStreamUserExistWithNumber
	 * or the user-exist notification overwrites them.
	 */
	private String strTeamName = "", strSid = "";
	/**
	 * True for a one-to-one chat. Besides the intent extra, proceedToShowChatWindow turns it on
	 * when the team name matches an existing contact, and a phone-number match sets it too.
	 */
	private boolean bIsDirect = false;
	public ImageLoader imageLoader;
	private LinearLayout ll_buddy_back_button;
	/**
	 * Direct chats always count as owned; for teams the owner check runs once in
	 * proceedToShowChatWindow. updateGroupChatToolBar uses it to load members even when members
	 * are marked hidden.
	 */
	private boolean bIsOwner = false;
	/**
	 * The media chooser dialog, kept so onConfigurationChanged can resize it after a rotation;
	 * null until showAllMediaMenu first runs.
	 */
	private Dialog dialog = null;
	/**
	 * teamAccessibilty, teamContributor, teamHideTeamMenbers and teamStreamType hold the team
	 * row's attributes as raw text and are compared as strings such as "1" or "8"; the team
	 * attribute notification replaces them later.
	 */
	String teamAccessibilty = "";
	/**
	 * Parsed from the row's mode_of_join. It stays 0 when the row is missing or the value is not a
	 * number, and 0 is also a value that keeps the composer visible.
	 */
	int modeofJoin = 0;
	String teamContributor = "";
	String teamHideTeamMenbers = "";
	String teamStreamType = "";
	/**
	 * Set from the database and later from the read-only notification; when true the typing area
	 * and send button are hidden and onPrepareOptionsMenu hides video.
	 */
	boolean read_only_privilage = false;
	/**
	 * These menu item references stay null until onCreateOptionsMenu runs, so a notification
	 * handler that touches them earlier throws and ends in its catch block.
	 */
	private MenuItem menuItem_Video = null;
	private MenuItem menuItem_Notification_Settings = null;
	private MenuItem menuItem_All_Files = null;
	private MenuItem menuItem_My_Files = null;
	private MenuItem menuItem_Pinned_Items = null;
	private MenuItem menuItem_Send_As_Sms = null;
	/**
	 * Gates doOnResumeActions. Only proceedToShowChatWindow sets it to true, so a window that is
	 * leaving for the non-stream chat skips the toolbar, unread and draft work on resume.
	 */
	private boolean proceedOnResumeActions = false;
	/**
	 * Mirrors whether the direct contact's status is Pending; onPrepareOptionsMenu uses it to hide
	 * calls, favourite, persistent monitor and Send As SMS.
	 */
	private boolean isUserStatusInPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the views inflated
		// below are created with it.
		try {
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_groupchat_window);
			Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
			setSupportActionBar(toolbar);
			imageLoader = new ImageLoader(StreamsActivity.this);
			ll_buddy_back_button = (LinearLayout) findViewById(R.id.ll_buddy_back_button);
			// The receiver is registered before any routing so the notification-driven updates
			// that follow proceedToShowChatWindow reach this window; openNonStreamUserChatWindow
			// unregisters it again.
			registerNotifications();
			// Because the extra is prefixed with "", a missing sid extra becomes the text "null"
			// rather than a null reference.
			strSid = "" + getIntent().getStringExtra("sid");
			strTeamName = getIntent().getStringExtra("tname");
			bIsDirect = getIntent().getBooleanExtra("direct", false);
			typingarea = (EmojiEditText) findViewById(R.id.typingarea);
			// Hooks the keyboard's Send action up to sending or editing; see setOnClickSend_IME.
			setOnClickSend_IME(typingarea);
			listview = (ListView) findViewById(R.id.listview_grpchat);
			rl_Sticky_Date_Header = (RelativeLayout) findViewById(R.id.rl_sticky_date_header);
			tv_Sticky_Date_Header = (TextView) findViewById(R.id.tv_sticky_date_header);
			swipe_Refresh_Layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
			cv_Hash_Tag_View = (CardView) findViewById(R.id.cv_hash_users);
			rv_Hash_Tag_Users = (RecyclerView) findViewById(R.id.rv_hash_users);
			// Hash-tag user suggestions appear in a vertical list inside cv_Hash_Tag_View;
			// createHashTagViewAdapter fills it later.
			rv_Hash_Tag_Users.setHasFixedSize(true);
			rv_Hash_Tag_Users.setLayoutManager(new LinearLayoutManager(this));
			WSLog.writeInfoLog(TAG, "strSid : " + strSid + " : has phnumber : "
					+ getIntent().hasExtra("phnumber") + " : SMS_PHNUMBER : "
					+ getIntent().getStringExtra("phnumber"));
			// There are three routes. A group SMS always goes to the non-stream window. No phone
			// number, or a sid that is already a stream user, opens this window directly.
			// Otherwise the number is normalised and looked up, and the lookup picks one of the
			// other two.
			if (getIntent().hasExtra("is_groupsms") && getIntent().getBooleanExtra("is_groupsms", false)) {
				openNonStreamUserChatWindow();
			} else if (!getIntent().hasExtra("phnumber")
					|| StreamHandler.getInstance().isStreamsUser(strSid)) {
				proceedToShowChatWindow();
			} else {
				String strPhnumber = getIntent().getStringExtra("phnumber");
				checkStreamUserExistWithNumber(ContactsHandler.getInstance()
						.getNormalizedNumber(strPhnumber));
			}
			ll_buddy_back_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
		}
	}


	/**
	 * Binds this activity to strSid and prepares it: search state and the history load in
	 * StreamHandler, the team's attributes, the visibility of the composer, join button and
	 * read-only notice, ownership, listeners and the intent's follow-up actions. It runs from
	 * onCreate or later once a phone number resolves to a stream user, so it reads the sid from
	 * the current field, not from the intent.
	 */
	private void proceedToShowChatWindow() {
		try {
			if (APPMediator.getInstance().isBVBUSer()) {
				// For isBVBUSer accounts the group chat query is replaced in the static
				// WorldsmartQueriesList field, so the change holds for the whole process and not
				// only for this window.
				WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_SELECT = WorldsmartQueriesList.QUERY_UCC_BVB_USER_SELECT;
			}
			// Resume work may run from now on. onResume follows onCreate, so its first pass is
			// what fills the toolbar.
			proceedOnResumeActions = true;
			LoadingIndicator.getLoader().hideProgress();
			// The window id tells StreamHandler which stream is open, and onDestroy clears it. The
			// shared history list is emptied before the read below so that messages of a stream
			// opened earlier are not mixed in.
			StreamHandler.getInstance().setWindowId(strSid);
			StreamHandler.getInstance().groupChatHistoryList.clear();
			String strToSearchText = getIntent().getStringExtra("search_text");
			String strSearchedsmsgid = getIntent().getStringExtra("searched_smsgid");
			StreamHandler.getInstance().setStrSearchText(strToSearchText);
			StreamHandler.getInstance().setStrSearchSmsgId(strSearchedsmsgid);
			createChatWindowAdapter(false, false);
			// Loads this stream's stored messages from the local database, starting from
			// getRearChatNotifyID.
			StreamHandler.getInstance().readGroupChatMessagesFromDB(strSid, getRearChatNotifyID(), null);
			// A team is looked up first among the user's own teams and then among others' teams. A
			// direct chat may match neither; the null access then throws inside the small try
			// blocks below and the attribute fields keep their defaults.
			ContentValues cvObj = ContactsHandler.getInstance().getTeam(strSid);
			if (cvObj == null) {
				cvObj = ContactsHandler.getInstance().getOthersTeam(strSid);
			}
			try {
				// Each group of reads sits in its own try, so a missing row or value skips only
				// that group. The "" prefix turns a missing contributor into the text "null"
				// rather than null.
				this.teamContributor = "" + cvObj.getAsString("contributor");
				this.teamHideTeamMenbers = cvObj.getAsString("hideteammembers");
				this.teamStreamType = cvObj.getAsString("teamstreamtype");
				this.teamAccessibilty = cvObj.getAsString("accessibility");
			} catch (Exception ex) {
			}
			try {
				// parseInt fails on a null or non-numeric value, and modeofJoin then keeps its
				// earlier value.
				this.modeofJoin = Integer.parseInt(cvObj.getAsString("mode_of_join"));
			} catch (Exception ex) {
			}
			try {
				this.read_only_privilage = ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(strSid);
			} catch (Exception ex) {
			}
			WSLog.writeInfoLog(TAG, "teamAccessibilty : " + teamAccessibilty
					+ " teamContributor : " + teamContributor
					+ " teamHideTeamMenbers : " + teamHideTeamMenbers
					+ " modeofJoin : " + modeofJoin
					+ " read_only_privilage : " + read_only_privilage);
			if (cvObj != null) {
				// Example: modeofJoin 6 shows both the composer and the self-join button, 4 shows
				// only the join button, 0 or 2 shows only the composer, and any other value hides
				// both.
				if (modeofJoin == 0 || modeofJoin == 2 || modeofJoin == 6) {
					((LinearLayout) findViewById(R.id.send_message_layout))
							.setVisibility(View.VISIBLE);
				} else {
					((LinearLayout) findViewById(R.id.send_message_layout))
							.setVisibility(View.GONE);
				}
				if (modeofJoin == 4 || modeofJoin == 6) {
					((TextView) findViewById(R.id.self_join_button)).setVisibility(View.VISIBLE);
				} else {
					((TextView) findViewById(R.id.self_join_button)).setVisibility(View.GONE);
				}
				// Mode 0 always shows members, whatever the stored hideteammembers value says.
				if (modeofJoin == 0) {
					teamHideTeamMenbers = "0";
				}
			}
			// Read-only hides typing and sending but leaves send_message_layout itself, which now
			// carries the read-only notice.
			if (read_only_privilage) {
				((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.read_only_message_ll)).setVisibility(View.VISIBLE);
			}
			// isBVBUSer overrides everything above and hides the whole composer, including the
			// read-only notice.
			if (APPMediator.getInstance().isBVBUSer()) {
				((LinearLayout) findViewById(R.id.send_message_layout)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.read_only_message_ll)).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
		}
		try {
			// A window not marked direct whose team name is a known contact is treated as a direct
			// chat.
			if (bIsDirect == false
					&& ContactsHandler.getInstance().isContactExist(strTeamName)) {
				bIsDirect = true;
			}
			if (bIsDirect) {
				bIsOwner = true;
			} else {
				bIsOwner = ContactsHandler.getInstance().isMySelfTeamOwner(strSid,
						ContactsHandler.getInstance().getLoggedInUser());
			}
			// Listeners are attached only here, so a window that routes away to the non-stream
			// chat never gets them.
			initSwipeListener();
			initTextChangeListener(typingarea);
			setListView_OnScrollListener(listview);
			// Caps a normal message at 4096 characters; onCancelSMS puts the same cap back.
			setEditTextMaxLength(typingarea, 4096);
			// Broadcasts the user chat window destroy event. This receiver is registered for the
			// group event name, not this one, so this window does not react to its own broadcast.
			WSNotification.getInstance().sendNotification(
					"notification_update_user_chatwindow_destroy",
					"destroy");
			createHashTagViewAdapter(strSid);
			// Does nothing unless the intent carries picture_upload.
			checkAndUploadStreamPicture();
			WSLog.writeInfoLog(TAG, "[onCreate] Team : " + strTeamName
					+ " , Direct : " + bIsDirect + " , sid " + strSid);
			// Load the team members when none are stored yet
			try {
				if (getIntent().getBooleanExtra("isGroupExists", false)
						&& !bIsDirect) {
					String strTeamMembers = ContactsHandler.getInstance().getTeamMemberNames(strSid);
					if (strTeamMembers == null || strTeamMembers.trim().equals("")) {
						StreamHandler.getInstance().loadBuddies(strSid);
					}
				}
			} catch (Exception ex) {
				WSLog.writeErrLog(TAG, "[onCreate] isGroupExists Exception : " + ex);
			}
			PushNotifications.getInstance().clearNotificationFromNotificationBar();
			// Finish the reshare activity
			if (getIntent().getStringExtra("finish_reshre_activity") != null) {
				WSNotification.getInstance().sendNotification("notification_finish_reshare_activity", "");
			}
			// Check for SMS Reply
			if (getIntent().hasExtra("show_sms") && getIntent().getStringExtra("show_sms") != null) {
				// The SMS compose flow starts only when the account has SMS privilege; otherwise
				// the show_sms extra is ignored.
				if (ContactsHandler.getInstance().haveSMSPrivilege()) {
					processAndSendAsSMSMessage();
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[proceedToShowChat] Exception : " + ex);
		}
	}

	// Opens the chat window of a phone number that is not a stream user
	private void openNonStreamUserChatWindow() {
		// Copies every relevant extra to NonStreamChatActivity, and the finally block always
		// unregisters and finishes this activity, even when starting the other one fails.
		// proceedOnResumeActions is cleared first so a resume before finishing does nothing.
		try {
			proceedOnResumeActions = false;
			String strPHNumber = getIntent().getStringExtra("phnumber");
			Intent intent = new Intent(this, NonStreamChatActivity.class);
			intent.putExtra("phnumber", strPHNumber);
			// The phone number doubles as tname and the chat is marked direct, unless the group
			// SMS branch below sets direct back to false.
			intent.putExtra("direct", true);
			intent.putExtra("tname", strPHNumber);
			intent.putExtra("non_stream", true);
			if (getIntent().hasExtra("search_text")) {
				intent.putExtra("search_text", getIntent().getStringExtra("search_text"));
			}
			if (getIntent().hasExtra("searched_smsgid")) {
				intent.putExtra("searched_smsgid", getIntent().getStringExtra("searched_smsgid"));
			}
			boolean is_GroupSMS_ChatWindow = (getIntent().hasExtra("is_groupsms") && getIntent()
					.getBooleanExtra("is_groupsms", false));
			// A group SMS window also needs the group identity extras; newSMSGroupChat is true
			// only when that extra is present and true.
			if (is_GroupSMS_ChatWindow) {
				intent.putExtra("sid", getIntent().getStringExtra("sid"));
				intent.putExtra("fromuser",getIntent().getStringExtra("fromuser"));
				intent.putExtra("direct", false);
				intent.putExtra("group_title",getIntent().getStringExtra("group_title"));
				intent.putExtra("siteid", getIntent().getStringExtra("siteid"));
				intent.putExtra("group_code", getIntent().getStringExtra("group_code"));
				intent.putExtra("is_groupsms", is_GroupSMS_ChatWindow);
				intent.putExtra("newSMSGroupChat", (getIntent().hasExtra("newSMSGroupChat") && getIntent().getBooleanExtra("newSMSGroupChat", false)));
			}
			if (getIntent().hasExtra("NUMBERS")) {
				intent.putExtra("NUMBERS", getIntent().getStringExtra("NUMBERS"));
			}
			if (getIntent().hasExtra("phone_contact")) {
				intent.putExtra("phone_contact",getIntent().getBooleanExtra("phone_contact", false));
			}
			if (getIntent().hasExtra("imported_contact")) {
				intent.putExtra("imported_contact",getIntent().getBooleanExtra("imported_contact", false));
			}
			if (getIntent().hasExtra("CALL_TO_NUMBER")) {
				intent.putExtra("CALL_TO_NUMBER", getIntent().getStringExtra("CALL_TO_NUMBER"));
			}
			// setFlags replaces any earlier flags with NEW_TASK and CLEAR_TOP, and addFlags then
			// adds REORDER_TO_FRONT on top of them.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[openNonStreamUserChatWindow] Exception : " + ex);
		} finally {
			try {
				unRegisterNotifications();
				finish();
			} catch (Exception ex) {
			}
		}
	}
	
	/**
	 * Switches the composer between read-only and editable. The editable branch also makes the
	 * send layout's background transparent; neither branch changes send_message_layout visibility,
	 * so a layout hidden by join mode stays hidden.
	 */
	private void changeTheTypingAreaForReadOnlyUser(boolean isReadOnlyPrivilage) {
		try {
			if (isReadOnlyPrivilage == true) {
				((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.GONE);
				((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.read_only_message_ll)).setVisibility(View.VISIBLE);

			} else {
				((LinearLayout) findViewById(R.id.send_message_layout)).setBackgroundColor(Color.TRANSPARENT);
				((LinearLayout) findViewById(R.id.typing_area_ll)).setVisibility(View.VISIBLE);
				((RelativeLayout) findViewById(R.id.sendbtn)).setVisibility(View.VISIBLE);
				((LinearLayout) findViewById(R.id.read_only_message_ll)).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG,"[changeTheTypingAreaForReadOnlyUser] Exception : " + ex);
		}
	}

	/**
	 * Makes the keyboard's Send action behave like the send button: while a message is being
	 * edited (bIsEditMsg) it submits the edit, otherwise it sends. Returning true only for
	 * IME_ACTION_SEND consumes that action and leaves every other editor action to default
	 * handling.
	 */
	private void setOnClickSend_IME(final EmojiEditText typingarea) {
		if (typingarea == null) {
			return;
		}
		try {
			typingarea.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (bIsEditMsg) {
                        editMessage();
                    } else {
                        onClickSendMessage(null);
                    }
                    handled = true;
                }
                return handled;
            });
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[setOnClickSend_IME] Exception : " + ex);
		}
	}

	/**
	 * Direct chats are never archived; a team is archived only when its row's is_archived is 1. A
	 * missing row gives false, and so does a null is_archived, because unboxing null throws and
	 * the catch falls through to false.
	 */
	private boolean isArchived() {
		try {
			ContentValues cvObj = ContactsHandler.getInstance().getTeam(strSid);
			if (cvObj == null) {
				cvObj = ContactsHandler.getInstance().getOthersTeam(strSid);
			}
			if (bIsDirect) {
				return false;
			}
			if (cvObj != null) {
				if (cvObj.getAsInteger("is_archived") == 1) {
					return true;
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[showArchiveUnArchiveOptions] Exception : " + ex);
		}
		return false;
	}

	/**
	 * Shows the composer for live streams and hides it for archived ones, overriding any
	 * visibility set earlier by the join-mode rules.
	 */
	public void showArchiveUnArchiveOptions() {
		try {
			if (!isArchived()) {
				findViewById(R.id.send_message_layout).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.send_message_layout).setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[showArchiveUnArchiveOptions] Exception : " + ex);
		}
	}

	/**
	 * Runs on each resume once the chat window is set up: it refreshes the toolbar and unread
	 * count, clears this stream's push notifications, restores the draft saved by onPause, and
	 * then removes that draft from Store so it is restored only once.
	 */
	private void doOnResumeActions() {
		try {
			if (strSid == null) {
				return;
			}
			if (!(proceedOnResumeActions)) {
				return;
			}
			WSLog.writeInfoLog(TAG, "doOnResumeActions ::: ");
			setToolBarActions();
			updateUnreadCount();
			PushNotifications.getInstance().clearNotifications(strSid);
			// The draft is restored only when strCustomIM is null, so a prefilled custom message
			// is not replaced by an old draft; the stored draft is removed in both cases.
			if (strCustomIM == null) {
				String strMsg = Store.getInstance().getMessageFromStreamMessageList(strSid);
				if (strMsg != null && !strMsg.isEmpty()) {
					typingarea.setText(strMsg);
				}
			}
			Store.getInstance().removeFromStreamMessageList(strSid);
			// Rebuilds the options menu so it reflects any state that changed while the window was
			// paused.
			invalidateOptionsMenu();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[doOnResumeActions] Exception : " + ex);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (strSid == null)
				return;
			doOnResumeActions();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[onResume] Exception : " + ex);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		WSLog.writeErrLog(TAG, "Came to On Pause ---------------");
		// Saves the unsent text under the sid, even when it is empty, so doOnResumeActions can put
		// it back.
		if (typingarea.getText() != null) {
			Store.getInstance().addToStreamMessageList(strSid, typingarea.getText().toString());
		}
	}

	@Override
	protected void onDestroy() {
		// Undoes what this window placed in shared singletons: the receiver, the loader,
		// StreamHandler's window id, the stored search values, the player objects and the unread
		// message map.
		super.onDestroy();
		try {
			unRegisterNotifications();
			LoadingIndicator.getLoader().hideProgress();
			StreamHandler.getInstance().clearWindowId(strSid);
			clearSearchStoredValues();
			PlayerHelper.getInstance().destroyPlayerObjects();
			StreamHandler.getInstance().getUnreadMsgsMap().clear();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + ex);
		}
	}

	/**
	 * Builds the menu and keeps item references for later handlers; onPrepareOptionsMenu then
	 * filters visibility on each refresh. The steps sit in nested try blocks, so an exception
	 * leaves items already set as they are, and the super result is still returned.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			WSLog.writeInfoLog(TAG,
					"[onCreateOptionsMenu] " + " bIsOwner : " + bIsOwner
							+ " bIsDirect : " + bIsDirect);
			ContentValues cvObj = ContactsHandler.getInstance().getTeam(strSid);
			if (cvObj == null) {
				cvObj = ContactsHandler.getInstance().getOthersTeam(strSid);
				WSLog.writeInfoLog(TAG, "cvObj : " + cvObj);
			}
			getMenuInflater().inflate(R.menu.menu_chat, menu);
			menuItem_Video = menu.findItem(R.id.videocallback);
			menuItem_Notification_Settings = menu.findItem(R.id.notification_settings);
			menuItem_All_Files = menu.findItem(R.id.all_files);
			menuItem_My_Files = menu.findItem(R.id.your_files);
			menuItem_Pinned_Items = menu.findItem(R.id.pin_items);
			menuItem_Send_As_Sms = menu.findItem(R.id.send_as_sms);
			// Video is hidden in a chat whose name equals the logged-in user, which is a chat with
			// oneself.
			menuItem_Video.setVisible(!strTeamName.trim().equals(ContactsHandler.getInstance().getLoggedInUser()));
			try {
				// Broadcast streams (teamstreamtype "1"), and teams with accessibility "8" joined
				// with a mode other than 0, get no video. If cvObj is null while accessibility is
				// "8", the getAsString call throws and the catch keeps the video setting from the
				// line above.
				if ((cvObj != null && cvObj.getAsString("teamstreamtype").trim().equals("1"))
						|| (teamAccessibilty.equals("8")
						  && !cvObj.getAsString("mode_of_join").trim().equals("0"))
					 ) {
					menuItem_Video.setVisible(false);
				 }
			} catch (Exception ex) {
				 WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + ex);
			 }
			try {
				 // Audio calls are offered only in direct chats, and are hidden again while the
				 // contact's status is Pending.
				 menu.findItem(R.id.audiocallback).setVisible(bIsDirect);
				 if (bIsDirect) {
					 ContentValues cvUserObj = ContactsHandler.getInstance().contactsHashMap.get(strTeamName);
					 if (cvUserObj != null) {
						 if (cvUserObj.getAsString("status").equalsIgnoreCase("Pending")) {
							 menu.findItem(R.id.audiocallback).setVisible(false);
							 menuItem_Video.setVisible(false);
						 }
					 }
				 }
				 try {
					 // Three exclusive cases set the file, pin and notification items. Broadcast
					 // keeps only My Files; contributor teams show files and settings but no pins
					 // or Send As SMS; contributor-disabled teams hide them all. Any other team
					 // keeps the defaults from the menu resource.
					 if (cvObj != null && cvObj.getAsString("teamstreamtype").trim().equals("1")) {
						menu.findItem(R.id.all_files).setVisible(false);
						menu.findItem(R.id.pin_items).setVisible(false);
						menuItem_Notification_Settings.setVisible(false);
						menu.findItem(R.id.your_files).setVisible(true);
					} else if(ContactsHandler.getInstance().isContributorTeam(strSid)) {
                        menu.findItem(R.id.all_files).setVisible(true);
                        menu.findItem(R.id.pin_items).setVisible(false);
                        menuItem_Notification_Settings.setVisible(true);
                        menu.findItem(R.id.your_files).setVisible(true);
                        menu.findItem(R.id.send_as_sms).setVisible(false);
                    } else if(ContactsHandler.getInstance().isContributorDisableTeam(strSid)) {
                        menu.findItem(R.id.pin_items).setVisible(false);
                        menu.findItem(R.id.all_files).setVisible(false);
                        menu.findItem(R.id.your_files).setVisible(false);
                        menuItem_Notification_Settings.setVisible(false);
                    }
					// Archived streams lose both call items.
					if (isArchived()) {
						menu.findItem(R.id.audiocallback).setVisible(false);
						menu.findItem(R.id.videocallback).setVisible(false);
					}

					// Send As SMS needs both a direct chat and SMS privilege.
					if (!isDirect() || !ContactsHandler.getInstance().haveSMSPrivilege()) {
						menuItem_Send_As_Sms.setVisible(false);
					}

					// isBVBUSer removes the remaining feature items last, so it overrides every
					// rule above.
					if (APPMediator.getInstance().isBVBUSer()) {
						menu.findItem(R.id.pin_items).setVisible(false);
						menu.findItem(R.id.all_files).setVisible(false);
						menu.findItem(R.id.your_files).setVisible(false);
						menu.findItem(R.id.videocallback).setVisible(false);
						menu.findItem(R.id.send_as_sms).setVisible(false);
						menuItem_Notification_Settings.setVisible(false);
					}
				 } catch (Exception ex) {
					 WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + ex);
				 }
			} catch (Exception ex) {
				WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + ex);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + ex);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Runs before each menu display and after every invalidateOptionsMenu, recomputing persistent
	 * monitor, video, favourite and the pending-status filter from the current fields.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (menu == null)
			return false;

		// Hide Send As SMS without SMS privilege.
		if (!isDirect() || !ContactsHandler.getInstance().haveSMSPrivilege()) {
			menuItem_Send_As_Sms.setVisible(false);
		}

		// Persistent monitor appears only in direct chats whose contact has those options.
		menu.findItem(R.id.persistent_monitor).setVisible(
				bIsDirect && ContactsHandler.getInstance().userHavingPersistentMonitorOptions(strTeamName));

		// Java binds && tighter than ||, so this reads (modeofJoin != 0 and contributor "1") or
		// modeofJoin 8 or read-only. For example, modeofJoin 8 hides video whatever the
		// contributor value is. The else branch shows video again on a menu refresh only where
		// the archived, broadcast, self, restricted and BVB rules do not hide it; the
		// pending-status check further down may still hide it.
		if(modeofJoin != 0 && teamContributor.trim().equals("1") ||modeofJoin==8 || read_only_privilage==true) {
			if(menu.findItem(R.id.videocallback)!=null) {
				menu.findItem(R.id.videocallback).setVisible(false);
			}
		} else {
			if(menu.findItem(R.id.videocallback)!=null) {
				menu.findItem(R.id.videocallback).setVisible(!isArchived()
						&& !String.valueOf(strTeamName).trim().equals(ContactsHandler.getInstance().getLoggedInUser())
						&& !"1".equals(String.valueOf(teamStreamType).trim())
						&& !("8".equals(teamAccessibilty) && modeofJoin != 0)
						&& !APPMediator.getInstance().isBVBUSer());
			}
		}

		// The favourite lookups query ContactsHandler off the main thread, and the menu items are
		// then changed on the UI thread through runOnUiThread. A chat with oneself gets no
		// favourite update from here.
		if (bIsDirect && !ContactsHandler.getInstance().isSelfUser(strTeamName)) {
			AsyncTask.execute(() -> {
                if (ContactsHandler.getInstance().isStreamsContacts(strTeamName)) {
                    boolean isFavorite  = ContactsHandler.getInstance().isUserMarkedAsFavorite(strTeamName);
                    runOnUiThread(() -> {
                        menu.findItem(R.id.make_as_favorite).setVisible(true);
                        // A favourite gets the add_fav icon and the un-favourite title; a
                        // non-favourite gets the remove_fav icon and the favourite title.
                        menu.findItem(R.id.make_as_favorite).setIcon(isFavorite ? R.drawable.add_fav : R.drawable.remove_fav);
                        menu.findItem(R.id.make_as_favorite).setTitle(isFavorite ? getResources().getString(R.string.txt_make_un_favorite) : getResources().getString(R.string.txt_make_favorite));
                    });
                } else {
                    runOnUiThread(() -> menu.findItem(R.id.make_as_favorite).setVisible(false));
                }
            });
		}

		// Pending status can only hide items. Each item keeps its current visibility ANDed with
		// not pending, so this never shows an item that the rules above hid.
		menu.findItem(R.id.videocallback).setVisible(menu.findItem(R.id.videocallback).isVisible() && !isUserStatusInPending);
		menu.findItem(R.id.make_as_favorite).setVisible(menu.findItem(R.id.make_as_favorite).isVisible() && !isUserStatusInPending);
		menu.findItem(R.id.audiocallback).setVisible(menu.findItem(R.id.audiocallback).isVisible() && !isUserStatusInPending);
		menu.findItem(R.id.persistent_monitor).setVisible(menu.findItem(R.id.persistent_monitor).isVisible() && !isUserStatusInPending);
		menuItem_Send_As_Sms.setVisible(menuItem_Send_As_Sms.isVisible() && !isUserStatusInPending);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// super runs first for every item. Its result is ignored, and this method returns false
		// for every item except home.
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case android.R.id.home:
			this.onBackPressed();
			return true;
		case R.id.audiocallback:
			makeAudioCall();
			break;
		case R.id.videocallback:
			// The video item opens the media chooser rather than calling at once; makeVideoCall
			// runs from the chooser's OK button.
			showAllMediaMenu();
			break;
		case R.id.all_files:
			showAllFiles();
			break;
			case R.id.make_as_favorite:
				// Builds a one-element list holding the buddyid and asks ContactsHandler to flip
				// the favourite flag. On success the menu is rebuilt, and contacts are reloaded on
				// a background thread before notification_update_contacts is sent; a failure
				// changes nothing.
				ArrayList<ContentValues> contactsArrayList = new ArrayList<ContentValues>();
				ContentValues tempContactCv = new ContentValues();
				tempContactCv.put("buddyid", strTeamName);
				contactsArrayList.add(tempContactCv);
				boolean isFavorite  = ContactsHandler.getInstance().isUserMarkedAsFavorite(strTeamName);
				ContactsHandler.getInstance().updateFavouriteToUsers(contactsArrayList, !isFavorite, new ActionCallBacks() {
					@Override
					public void actionSuccess() {
						invalidateOptionsMenu();
						AsyncTask.execute(() -> {
                            ContactsHandler.getInstance().loadContacts();
                            WSNotification.getInstance().sendNotification("notification_update_contacts", null);
                        });
					}

					@Override
					public void actionFailed() {

					}
				});

				break;
		case R.id.pin_items:
			showPinnedItems();
			break;
		case R.id.notification_settings:
			showNotificationSettings(
					ContactsHandler.getInstance().isContributorTeam(strSid));
			break;
		case R.id.your_files:
			showYourFiles();
			break;
			case R.id.send_as_sms:
				processAndSendAsSMSMessage();
				break;
			case R.id.persistent_monitor:
				ULMHandler.getInstance().processPersistentMonitor(strTeamName, this);
				break;
		}
		return false;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// After a rotation, the open media dialog is resized to 80% of the new screen width
			// and centred. Example: a width of 1080 pixels gives 864.
			if (dialog != null) {
				if (dialog.isShowing()) {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					int width = metrics.widthPixels;
					dialog.getWindow().setLayout(
							(int) (((double) width) * 0.80),
							ViewGroup.LayoutParams.WRAP_CONTENT);
					dialog.getWindow().setGravity(17); // Gravity.CENTER
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in [onConfigurationChanged] : "
					+ ex);
		}
	}

	/**
	 * Opens a dialog where the user picks audio, video and desk share before starting a call or a
	 * test session. The checkbox listeners keep audio and video mutually exclusive and call
	 * getCMSessionChannel after every change; the shared click listener turns the ticked boxes
	 * into a media type.
	 */
	private void showAllMediaMenu() {
		try {
			final View manageMediaView = getLayoutInflater().inflate(
					R.layout.cm_manage_media, null);
			// Direct chats show the contact's display name in the title; teams show their team
			// name.
			String displayName = strTeamName;
			manageMediaView.findViewById(R.id.cm_select_all).setVisibility(
					View.GONE);
			manageMediaView.findViewById(R.id.tv_test_connectme_session)
					.setVisibility(View.VISIBLE);
			if (bIsDirect) {
				displayName = ContactsHandler.getInstance().getDisplayName(
						strTeamName);
			}
			((TextView) manageMediaView.findViewById(R.id.title_tv)).setText(MessageFormat.format("Connect to {0}", displayName));
			dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setCancelable(true);
			dialog.setContentView(manageMediaView);

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int width = metrics.widthPixels;
			// The dialog takes 80% of the screen width; example: 720 pixels gives 576.
			Window window = dialog.getWindow();
			window.setLayout((int) (((double) width) * 0.80),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.CENTER);
			dialog.show();
			((CheckBox) manageMediaView.findViewById(R.id.cm_select_all))
					.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        // Ticking select-all ticks all three boxes. Unticking it clears them only
                        // if all three were ticked, so an untick made by getCMSessionChannel after
                        // one box was cleared leaves the other boxes alone.
                        if (((CheckBox) manageMediaView
                                .findViewById(R.id.cm_select_all))
                                .isChecked()) {
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_audio_call))
                                    .setChecked(Boolean.TRUE);
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_video_call))
                                    .setChecked(Boolean.TRUE);
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_deskshare))
                                    .setChecked(Boolean.TRUE);
                        } else if (((CheckBox) manageMediaView
                                .findViewById(R.id.cm_audio_call)).isChecked()
                                && ((CheckBox) manageMediaView
                                .findViewById(R.id.cm_video_call))
                                .isChecked()
                                && ((CheckBox) manageMediaView
                                .findViewById(R.id.cm_deskshare)).isChecked()) {
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_audio_call))
                                    .setChecked(Boolean.FALSE);
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_video_call))
                                    .setChecked(Boolean.FALSE);
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_deskshare))
                                    .setChecked(Boolean.FALSE);
                        }
                        getCMSessionChannel(manageMediaView);
                    });
			((CheckBox) manageMediaView.findViewById(R.id.cm_audio_call))
					.setOnCheckedChangeListener((button, isChecked) -> {
                        // Ticking audio clears video and ticking video clears audio, so at most
                        // one of them is on; desk share is independent.
                        if (isChecked) {
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_video_call))
                                    .setChecked(false);
                        }
                        getCMSessionChannel(manageMediaView);
                    });
			((CheckBox) manageMediaView.findViewById(R.id.cm_video_call))
					.setOnCheckedChangeListener((button, isChecked) -> {
                        if (isChecked) {
                            ((CheckBox) manageMediaView
                                    .findViewById(R.id.cm_audio_call))
                                    .setChecked(false);
                        }
                        getCMSessionChannel(manageMediaView);
                    });
			((CheckBox) manageMediaView.findViewById(R.id.cm_deskshare))
					.setOnCheckedChangeListener((button, isChecked) -> getCMSessionChannel(manageMediaView));
			TextView cancel = (TextView) manageMediaView
					.findViewById(R.id.cancel_tv);
			TextView okbtn = (TextView) manageMediaView
					.findViewById(R.id.ok_tv);
			TextView testConnectMeBtn = (TextView) manageMediaView
					.findViewById(R.id.tv_test_connectme_session);
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WSLog.writeInfoLog(TAG, "[cancel] ");
					dialog.dismiss();
				}
			});

			// The call or test session starts once per completed click, and the dialog is
			// dismissed right after.
			final View.OnClickListener okTouchListener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WSLog.writeInfoLog(TAG, "[Ok] ");
					// Media type flags: 2 audio, 4 video, 8 desk share
					int mediaType = 0;
					// Select-all gives 12, which is video plus desk share without audio. Examples:
					// video and desk share gives 4 + 8 = 12, audio alone gives 2, and nothing
					// ticked gives 0.
					if (((CheckBox) manageMediaView.findViewById(R.id.cm_select_all)).isChecked()) {
						mediaType = 12;
					} else {
						if (((CheckBox) manageMediaView.findViewById(R.id.cm_video_call)).isChecked()) {
							mediaType = 4;
						} else if (((CheckBox) manageMediaView.findViewById(R.id.cm_audio_call)).isChecked()) {
							mediaType = 2;
						}
						if (((CheckBox) manageMediaView
								.findViewById(R.id.cm_deskshare))
								.isChecked()) {
							mediaType = mediaType + 8;
						}
					}
					WSLog.writeInfoLog(TAG, "mediaType : " + mediaType);
					switch (v.getId()) {
						case R.id.ok_tv:
							// OK with nothing selected returns before dismiss and leaves the
							// dialog open; the test button goes ahead even with 0.
							if (mediaType == 0) {
								return;
							}
							makeVideoCall(mediaType);
							break;
						case R.id.tv_test_connectme_session:
							Intent intent = new Intent(StreamsActivity.this,
									TestConnectMeSessionActivity.class);
							intent.putExtra("mediatype", mediaType);
							intent.putExtra("sid", strSid);
							intent.putExtra("tname", strTeamName);
							intent.putExtra("direct", bIsDirect);
							startActivity(intent);
							break;
						default:
							break;
					}
					// Reached for both buttons once the call or the test activity has started.
					dialog.dismiss();
				}
			};
			okbtn.setOnClickListener(okTouchListener);
			testConnectMeBtn.setOnClickListener(okTouchListener);

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[showAllMediaMenu] Exception : " + ex);
		}
	}

	/**
	 * Keeps the dialog in step with the three media boxes. Select-all is ticked exactly when all
	 * three are; with none ticked the OK text turns grey and the validation hint appears,
	 * otherwise OK takes the brand's primary colour. Changing select-all here fires its listener,
	 * which calls this method again; the second call sets the same value, which fires no further
	 * change.
	 */
	public void getCMSessionChannel(View manageMediaView) {
		try {
			if (((CheckBox) manageMediaView.findViewById(R.id.cm_audio_call))
					.isChecked()
					&& ((CheckBox) manageMediaView
							.findViewById(R.id.cm_video_call)).isChecked()
					&& ((CheckBox) manageMediaView
							.findViewById(R.id.cm_deskshare)).isChecked()) {
				((CheckBox) manageMediaView.findViewById(R.id.cm_select_all))
						.setChecked(Boolean.TRUE);
			} else {
				((CheckBox) manageMediaView.findViewById(R.id.cm_select_all))
						.setChecked(Boolean.FALSE);
			}
			if (!((CheckBox) manageMediaView.findViewById(R.id.cm_audio_call))
					.isChecked()
					&& !((CheckBox) manageMediaView
							.findViewById(R.id.cm_video_call)).isChecked()
					&& !((CheckBox) manageMediaView
							.findViewById(R.id.cm_deskshare)).isChecked()) {
				((TextView) manageMediaView.findViewById(R.id.ok_tv))
				.setTextColor(manageMediaView.getResources().getColor(R.color.colorPrimary_Gray));
				manageMediaView.findViewById(R.id.tv_select_validation)
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) manageMediaView.findViewById(R.id.ok_tv)).setTextColor(APPMediator.getInstance().getBrandColor(
						StreamsActivity.this, R.attr.colorPrimary));
				manageMediaView.findViewById(R.id.tv_select_validation)
						.setVisibility(View.GONE);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[getCMSessionChannel] Exception : " + ex);
		}
	}

	/**
	 * Runs only when the intent carries picture_upload=true. A team shows its pending image,
	 * cached under the sid plus "_temp", in the toolbar and then starts the upload; when
	 * notification_profile_picture_uploaded arrives, onProfilePicUpdate finishes the job.
	 */
	private void checkAndUploadStreamPicture() {
		try {
			boolean pictureUpload = getIntent().getBooleanExtra(
					"picture_upload", false);
			if (pictureUpload == false) {
				return;
			}

			WSLog.writeInfoLog(TAG, "Stream picture bIsDirect ::::: "
					+ bIsDirect + " :: " + strSid + "_temp");
			ImageView stream_full_Image = ((ImageView) findViewById(R.id.iv_ab_buddyimg));
			if (!bIsDirect) {
				imageLoader.displayBuddyImage(strSid + "_temp", stream_full_Image, "group");
			}
			uploadImageToServerIfNeed(); // method to upload the image to
											// server

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in checkAndUploadStreamPicture : " + ex);
		}
	}

	/**
	 * Builds the temp file's path and passes the path, "true" and the sid as a three-element array
	 * to ProfilePicUploadHandler. Example: sid 42 gives <external files dir><SB_UCC_FOLDER>Profile
	 * Pictures/42_temp.png.
	 */
	private void uploadImageToServerIfNeed() {
		try {
			String strSDCardImageFilePath = APPMediator.getInstance().getAppSpecificExternalFilePath().toString()
					+ WebPageURLS.SB_UCC_FOLDER + "Profile Pictures/";

			// Uploading Image
			String strFileInfo[] = new String[] { strSDCardImageFilePath + strSid + "_temp" + ".png", "true", strSid };
			ProfilePicUploadHandler.getInstance().uploadProfilePicToServer(strFileInfo);

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in uploadImageToServer :: " + ex);
		}
	}

	/**
	 * Promotes the temp picture: the cached temp bitmap is saved under the real sid, the temp
	 * cache entry is dropped, and the toolbar image is reloaded on the UI thread.
	 */
	private void onProfilePicUpdate() {
		try {
			Bitmap bmpToUpdate = imageLoader.getCachedImage(strSid + "_temp");
			ProfilePicUploadHandler.getInstance().saveImageInSDCard(this, bmpToUpdate, strSid);
			APPMediator.getInstance().imageCache.remove(strSid + "_temp");
			updateProfilePic();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in [onProfilePicUpdate] : " + ex);
		}
	}

	/**
	 * Returns a shallow clone of StreamHandler's shared history list, so the caller's list does
	 * not change size when StreamHandler clears or fills its own; the ContentValues inside are the
	 * same objects.
	 */
	@Override
	public ArrayList<ContentValues> getArrayList() {
		return (ArrayList<ContentValues>) StreamHandler.getInstance().groupChatHistoryList.clone();
	}

	/**
	 * The single receiver for every event name registered in registerNotifications. METHOD names
	 * the event and MESSAGE often carries a sid; a null METHOD throws in the first block and ends
	 * the call.
	 */
	private BroadcastReceiver groupChatWindowBroadcastReceiver = new BroadcastReceiver() {
		// This TAG shadows the activity's TAG inside the receiver, so its log lines carry the
		// receiver's name.
		String TAG = "StreamsActivity.groupChatWindowBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			String method;
			String strMessage;
			try {
				method = intent.getStringExtra("METHOD");
				strMessage = intent.getStringExtra("MESSAGE");
				if (WSLog.DEBUG_LEVEL > 10)
					WSLog.writeInfoLog(TAG, "[processResponse] Method " + method + ", " + "strMessage " + strMessage);

				// Handled for any MESSAGE, not only this sid, and closes the window. runOnUiThread
				// uses the Thread only as a Runnable, so finish runs on the UI thread and no new
				// thread is started.
				if (method.equalsIgnoreCase("notification_update_group_chatwindow_destroy")) {
					Thread thread = new Thread(new Runnable() {
						public void run() {
							finish();
						}
					});
					runOnUiThread(thread);
				}

				// Answer to a phone-number lookup. A non-empty sid in the first row turns this
				// window into a direct stream chat with that sid and buddy id; no row, or no sid,
				// routes to the non-stream window.
				if (method.equalsIgnoreCase("notification_stream_chat_user_exist")) {
					try {
						ArrayList<ContentValues> connection_cv = intent.getParcelableArrayListExtra("ARGUMENTS");
						WSLog.writeInfoLog(TAG, "WS_NOTIFICATION_STREAM_CHAT_USER_EXIST : " + connection_cv);
						if (connection_cv != null && connection_cv.size() > 0) {
							ContentValues streamCV = connection_cv.get(0);
							if (streamCV.containsKey("sid") && streamCV.getAsString("sid") != null && !streamCV.getAsString("sid").isEmpty()) {
								strSid = streamCV.getAsString("sid");
								strTeamName = streamCV.getAsString("buddyid");
								bIsDirect = true;
								proceedToShowChatWindow();
							} else {
								WSLog.writeInfoLog(TAG, "WS_NOTIFICATION_STREAM_CHAT_USER_EXIST opening non stream : ");
								openNonStreamUserChatWindow();
							}
						} else {
							openNonStreamUserChatWindow();
						}
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_STREAM_CHAT_USER_EXIST] Exception : " + ex);
					}
				}
			} catch (Exception ex) {
				// An exception here, such as one from a null METHOD, returns at once, so the sid
				// checks below never run.
				WSLog.writeErrLog(TAG, "[onReceive] Exception : " + ex);
				return;
			}

			try {
				// Notifications whose message is the sid of this stream
				if (strSid.equalsIgnoreCase(strMessage)) {
					// Reached only when MESSAGE matches this stream's sid, ignoring case; only
					// this switch runs and the method then returns. The generic if-blocks further
					// down handle notifications whose MESSAGE is anything else, even where the
					// event name is the same.
					switch (method) {
						// When there is a search hit to jump to, the list keeps that position;
						// with no unread messages the adapter refreshes and the empty-history
						// notice updates; otherwise the list moves to the unread marker.
						case "notification_update_group_chat_message":
							// Check for Unread messages
							if (StreamHandler.getInstance().getSearchSelectionPos() > 0) {
								updateSearchSelectionPosition();
							} else if (StreamHandler.getInstance().getUnreadCount() <= 0) {
								updateAdapterData(false);
								setTextNoChat();
							} else {
								updateUnreadCountPosition();
							}
							invalidateOptionsMenu();
							break;
						case "notification_update_group_chat_outgoing_message":
							updateAdapterData(false);
							setTextNoChat();
							break;
						case "notification_update_group_incoming_chat_message":
							updateAdapterData(true);
							setTextNoChat();
							break;
						case "ws_notification_update_group_reload_chat_message_completly":
							// Drops every cached message and reads the stream again from the
							// database, the same start as in proceedToShowChatWindow.
							try {
								StreamHandler.getInstance().groupChatHistoryList.clear();
								StreamHandler.getInstance().readGroupChatMessagesFromDB(strSid, getRearChatNotifyID(), null);
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG, "Exception in complete load of chat window..." + ex);
							}
							break;
						case "notification_update_group_chat_message_sent_status":
							reloadAdapterData();
							break;
						case "notification_connectme_update":
							reloadAdapterData();
							break;
						case "notification_update_user_group_message_server_pending":
							// reload messages at position got by pulling up to get
							// earlier messages
							if (StreamHandler.getInstance().getSearchSelectionPos() > 0) {
								updateSearchSelectionPosition();
							} else if (StreamHandler.getInstance().getUnreadCount() <= 0) {
								updateAdapterDataWithPreviousMessages(true);
							} else {
								updateUnreadCountPosition();
							}
							break;
						case "notification_update_attachment_status":
						case "notification_update_location_status":
							reloadAdapterData();
							break;
						case "notification_update_previous_groupchat_message":
							updateAdapterDataWithPreviousMessages(false);
							break;
						case "notification_update_previous_groupchat_message_server_pending":
							updateAdapterDataWithPreviousMessages(true);
							break;
						case "notification_update_server_group_no_earlier_messages":
							updateNoEarlierMessages();
							break;
						case "notification_update_server_group_chat_network_error":
							updateNetWorkErrorOnLoading();
							break;
						case "notification_update_participants_loaded_fromserver":
							updateGroupChatToolBar(false);
							break;
						case "notification_group_error":
							displayErrorAlert(strMessage);
							break;
						case "notification_typing_update":
							// Typing status changes views, so the update is posted to the UI
							// thread.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										updateTypingStatus();
									} catch (Exception ex) {
										WSLog.writeErrLog(TAG, "Exception in onReceive :: " + "WS_NOTIFICATION_TYPING_UPDATE " + ex);
									}
								}
							});
							break;
						case "notification_stream_loading_completed":
							updateUnreadCountPosition();
							updateUnreadCount();
							break;
						case "notification_livestream_update":
							reloadOnlyAdapterData();
							break;
						case "notification_reload_group_chat_message":
							reloadOnlyAdapterData();
							break;
						case "notification_update_group_incoming_like_comment_message": {
							// The first ARGUMENTS row carries the like and comment counts; a null
							// list is skipped.
							ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
							WSLog.writeErrLog(TAG, "arrayList :::: " + arrayList);
							if (arrayList != null) {
								WSLog.writeErrLog(TAG, "arrayList 1111:::: ");
								ContentValues Cv_LikesCommentsCountInfo = arrayList
										.get(0);
								updateLikesCommentsUnreadCount(Cv_LikesCommentsCountInfo);
							}
							break;
						}
						case "notification_read_hash_tag_users":
							// Rebuilds the hash-tag suggestion list for this window's sid.
							createHashTagViewAdapter(getWindowId());
							break;
						case "notification_on_tap_hash_tag_user": {
							ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
							appendHashTagToTypingArea(arrayList);
							break;
						}
						case "notification_update_group_chatwindow_finish": {
							try {
								// This local strSid shadows the field and holds the first
								// ARGUMENTS entry, which is compared with "1". On "1" a toast
								// shows and a Timer finishes the window after 1000 ms, then the
								// method returns; any other value, or missing arguments, finishes
								// the window at once.
								String strSid = intent.getStringArrayExtra("ARGUMENTS")[0];
								if (strSid.equals("1")) {
									Toast.makeText(
											StreamsActivity.this,
											WorldSmartAlerts.TOAST_MESSAGE_DISABLE_COLLEAGUES_TEAM,
											Toast.LENGTH_SHORT).show();
									TimerTask task = new TimerTask() {
										@Override
										public void run() {
											finish();
										}
									};
									Timer timer = new Timer();
									timer.schedule(task, 1000);
									return;
								}
							} catch (Exception ex) {
							}
							Thread thread = new Thread(new Runnable() {
								public void run() {
									finish();
								}
							});
							runOnUiThread(thread);
							break;
						}
						case "notification_update_group_buddies": {
							Thread thread = new Thread(new Runnable() {
								public void run() {
									updateGroupChatToolBar(false);
								}
							});
							runOnUiThread(thread);
							break;
						}
						case "notification_profile_picture_uploaded":
							onProfilePicUpdate();
							break;
						case "notification_update_team_name": {
							String strStreamInfo[] = intent.getStringArrayExtra("ARGUMENTS");
							// The new name from the first argument is stored for both kinds of
							// chat, but only a team refreshes the adapter and the toolbar title.
							strTeamName = strStreamInfo[0];
							if (!isDirect()) {
								updateTeamName();
							}
							break;
						}
						case "notification_group_chat_picture_update":
							updateProfilePic();
							break;
						case "ws_notification_update_self_join_request_success":
							updateSelfJoinButton(true);
							break;
						case "ws_notification_update_self_join_users_header":
							try {
								// Joining reveals members: the hidden flag is cleared, the toolbar
								// reloads with members, and the empty-history notice is hidden.
								teamHideTeamMenbers = "0";
								updateGroupChatToolBar(true);
								showTextNoChatHistory("0");
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG,
										"Exception in WS_NOTIFICATION_UPDATE_SELF_JOIN_USERS_HEADER : "
												+ ex);
							}
							break;
						case "ws_notification_update_broadcast_group_icon":
							try {
								String[] str = intent
										.getStringArrayExtra("ARGUMENTS");
								String _sid = str[0];
								String _type = str[1];
								// A second argument of "1" shows the plain group icon and any
								// other value shows the broadcast one; updateGroupIconToolBar also
								// rewrites teamStreamType to match.
								if (_type.trim().equals("1")) {
									updateGroupIconToolBar(false, _sid);
								} else {
									updateGroupIconToolBar(true, _sid);
								}
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG,
										"Exception in WS_NOTIFICATION_UPDATE_BROADCAST_GROUP_ICON : "
												+ ex);
							}
							break;
						case "ws_notification_update_group_chat_option_disable":
							try {
								String[] strArguments = intent
										.getStringArrayExtra("ARGUMENTS");
								// The first argument picks the composer and menu state. "1"
								// enables the composer and the file and settings items without
								// pins; "0" hides them all; "2" adds pins and hides the join
								// button; "3" hides only the composer; any other value changes
								// nothing.
								if (strArguments[0].trim().equals("1")) {
									((LinearLayout) findViewById(R.id.send_message_layout))
											.setVisibility(View.VISIBLE);
									menuItem_Notification_Settings.setVisible(true);
									menuItem_All_Files.setVisible(true);
									menuItem_My_Files.setVisible(true);
									menuItem_Pinned_Items.setVisible(false);
								} else if (strArguments[0].trim().equals("0")) {

									((LinearLayout) findViewById(R.id.send_message_layout))
											.setVisibility(View.GONE);
									menuItem_Notification_Settings.setVisible(false);
									menuItem_All_Files.setVisible(false);
									menuItem_My_Files.setVisible(false);
									menuItem_Pinned_Items.setVisible(false);
								} else if (strArguments[0].trim().equals("2")) {
									menuItem_Pinned_Items.setVisible(true);
									((TextView) findViewById(R.id.self_join_button)).setVisibility(View.GONE);
								} else if (strArguments[0].trim().equals("3")) {
									((LinearLayout) findViewById(R.id.send_message_layout)).setVisibility(View.GONE);
								}
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG,
										"Exception in WS_NOTIFICATION_UPDATE_GROUP_CHAT_OPTION_DISABLE : "
												+ ex);
							}
							break;
						case "ws_notification_update_self_join_button":
							try {
								String[] strArguments = intent
										.getStringArrayExtra("ARGUMENTS");
								// A first argument of "1" shows the self-join button; any other
								// value hides it.
								if (strArguments[0].trim().equals("1")) {
									((TextView) findViewById(R.id.self_join_button)).setVisibility(View.VISIBLE);
								} else {
									((TextView) findViewById(R.id.self_join_button)).setVisibility(View.GONE);
								}
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG,
										"Exception in WS_NOTIFICATION_UPDATE_GROUP_CHAT_OPTION_DISABLE : "
												+ ex);
							}
							break;
						case "ws_notification_on_message_updated":
							try {
								reloadAdapterData();
								LoadingIndicator.getLoader().hideProgress();
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG,
										"Exception in WS_NOTIFICATION_ON_MESSAGE_UPDATED : "
												+ ex);
							}
							break;
						case "ws_notification_on_message_deleted":
							try {
								reloadAdapterData();
								LoadingIndicator.getLoader().hideProgress();
							} catch (Exception ex) {
								WSLog.writeInfoLog(TAG,
										"Exception in WS_NOTIFICATION_ON_MESSAGE_DELETED : "
												+ ex);
							}
							break;
						case "ws_notification_update_team_attribute":
							try {
								String[] strArguments = intent
										.getStringArrayExtra("ARGUMENTS");
								// The argument order is stream type, accessibility, contributor,
								// hide members; only the first two are trimmed.
								teamStreamType = strArguments[0].toString().trim();
								teamAccessibilty = strArguments[1].toString().trim();
								teamContributor = strArguments[2].toString();
								teamHideTeamMenbers = strArguments[3].toString();
								updateGroupChatToolBar(true);
							} catch (Exception ex) {
							}
							break;
						case "ws_notification_nochat_message_update":
							try {
								// A first argument of "1" shows the empty-history notice; anything
								// else hides it.
								String strNoChatMessageIndicator = intent.getStringArrayExtra("ARGUMENTS")[0].toString().trim();
								showTextNoChatHistory(strNoChatMessageIndicator);
							} catch (Exception ex) {
							}
							break;
						case "ws_notification_typing_area_update_for_read_only":
							try {
								// A first argument of "1" makes the window read-only; anything
								// else makes it editable.
								String strReadStatus = intent.getStringArrayExtra("ARGUMENTS")[0].toString().trim();
								setValusForReadOnly(strReadStatus);
							} catch (Exception ex) {
							}
							break;
						case "ws_notification_on_sms_reply":
							try {
								// Marks reply mode and keeps the message row in smsCVObj for the
								// send that follows. Unlike the block of the same name further
								// down, this branch applies no persisted DID, does not start
								// processAndSendAsSMSMessage, and passes the from number before
								// the to number.
								isSMSReply = true;
								ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
								ContentValues cv = arrayList.get(0);
								JSONObject obj = new JSONObject(cv.getAsString("msg"));
								String strToNumber = obj.getString("to");
								String strFromNumber = obj.getString("from");
								smsCVObj = cv;
								WSLog.writeInfoLog(TAG, "WS_NOTIFICATION_ON_SMS_REPLY : " + obj  + " : strToNumber : " + strToNumber
										+ " : strFromNumber  : " + strFromNumber);
								enableSMSView(strFromNumber, strToNumber);
							} catch (Exception ex) {
								WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_REPLY] Exception : " + ex);
							}
							break;
						case "ws_notification_on_mms_selection_update":
							try {
								ArrayList<String> mmsArrayList = intent.getStringArrayListExtra("ARGUMENTS");
								updateMMS(mmsArrayList);
								smsCVObj.put("mms_path", mmsArrayList.get(0));
							} catch (Exception ex) {
								WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_MMS_SELECTION_UPDATE] Exception : " + ex);
							}
							break;
						case "ws_notification_on_cancel_sms_msg":
							try {
								onCancelSMS(null);
								onCancelMMS();
							} catch (Exception ex) {
								WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_SMS_MSG] Exception : " + ex);
							}
							break;
						case "ws_notification_on_cancel_mms":
							try {
								onCancelMMS();
							} catch (Exception ex) {
								WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_MMS_SELECTION_UPDATE] Exception : " + ex);
							}
							break;
						default:
							break;
					}
					return;
				}

				// While the websocket is down, every notification not addressed to this sid
				// refreshes the direct contact's status or the team toolbar.
				if (!WSWebSocket.getInstance().isConnected()) {
					if (bIsDirect) {
						updateBuddyStatusInActionBar();
					} else {
						updateGroupChatToolBar(true);
					}
				}
				// Matched on the team name here, whereas the case of the same name above matches
				// on the sid.
				if (method.equalsIgnoreCase("notification_group_chat_picture_update")
						&& strMessage.equalsIgnoreCase(strTeamName)) {
					updateProfilePic();
				}
				if (method.equalsIgnoreCase("ws_notification_group_company_automatic_chatwindow_finish")) {
					try {
						// ARGUMENTS lists the affected sids; when this stream is among them a
						// toast shows and the window closes after 1000 ms.
						ArrayList<?> strStreamInfo = intent
								.getParcelableArrayListExtra("ARGUMENTS");
						if (strStreamInfo.contains(strSid)) {
							Toast.makeText(
									StreamsActivity.this,
									WorldSmartAlerts.TOAST_MESSAGE_DISABLE_COMPANY_AUTOMATIC_TEAM,
									Toast.LENGTH_SHORT).show();
							// Navigate back from the currently opened stream
							TimerTask task = new TimerTask() {
								@Override
								public void run() {
									finish();
								}
							};
							Timer timer = new Timer();
							timer.schedule(task, 1000);
						}
					} catch (Exception ex) {
					}
				}
				// Only direct chats refresh the toolbar title and the list when contact info
				// changes.
				if (method.equalsIgnoreCase("ws_notification_contact_info_update") && bIsDirect) {
					try {
						Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
						String displayName = ContactsHandler.getInstance().getDisplayName(strTeamName);
						((TextView) toolbar.findViewById(R.id.tv_ab_title)).setText(displayName);
						reloadOnlyAdapterData();
					} catch (Exception ex) {
					}
				}
				if (method.equalsIgnoreCase("notification_picture_update")) {
					reloadOnlyAdapterData();
				}
				if (method.equalsIgnoreCase("notification_voicemail_download_done")) {
					try {
						ArrayList<?> downloadDetails = intent.getParcelableArrayListExtra("ARGUMENTS");
						// The first argument is the downloaded file name. The part before the last
						// dot must equal the voicemail id currently set in PlayerHelper, otherwise
						// the download belongs to another item and is ignored. Example:
						// "vm123.wav" gives "vm123". A name with no dot throws and is logged.
						String filename = (String) downloadDetails.get(0);
						String new_filename = filename.subSequence(0, filename.lastIndexOf(".")).toString();

						if (new_filename == null || PlayerHelper.getInstance().getCurrentPlayVMId() == null) {
							return;
						}

						if (!PlayerHelper.getInstance().getCurrentPlayVMId().equalsIgnoreCase(new_filename)) {
							return;
						}
						// Plays from the app's external files folder under Media/Voicemails, using
						// the full file name with its extension.
						String path = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER
								+ "Media/Voicemails/" + filename;
						PlayerHelper.getInstance().setFileReadyToPlay(true);
						PlayerHelper.getInstance().setDownLoadPath(path);
						PlayerHelper.getInstance().preparePlayAudioPlayer(new_filename);
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_VOICEMAIL_DOWNLOAD_DONE] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("notification_voicemail_download_failed")) {
					Toast.makeText(StreamsActivity.this, "There is some problem. Please try again.", Toast.LENGTH_LONG).show();
				}
				if (method.equalsIgnoreCase("notification_pause_voicemail_on_call")) {
					PlayerHelper.getInstance().pauseWhenOnCall();
				}
				if (method.equalsIgnoreCase("notification_voicemail_playng_complete")) {
					reloadAdapterData();
				}
				// A presence change refreshes the contact's status in a direct chat and the member
				// subtitle in a team.
				if (method.equalsIgnoreCase("notification_update_im_status")) {
					if (bIsDirect) {
						updateBuddyStatusInActionBar();
					} else {
						updateGroupChatToolBar(true);
					}
				}
				// Edit and delete requests carry the chosen message row as the first ARGUMENTS
				// entry.
				if (method.equalsIgnoreCase("ws_notification_message_edit")) {
					try {
						ArrayList<ContentValues> arrayList = intent
								.getParcelableArrayListExtra("ARGUMENTS");
						ContentValues cv = arrayList.get(0);
						showEditMessageView(cv, null);
					} catch (Exception ex) {
					}
				}
				if (method.equalsIgnoreCase("ws_notification_message_edit_cancel")) {
					cancelEditMessageView();
				}
				if (method.equalsIgnoreCase("ws_notification_message_delete")) {
					try {
						ArrayList<ContentValues> arrayList = intent
								.getParcelableArrayListExtra("ARGUMENTS");
						ContentValues cv = arrayList.get(0);
						deleteMessageConfirmation(cv);
					} catch (Exception ex) {
					}
				}
				if (method.equalsIgnoreCase("notification_error_response")) {
					// Errors go to the shared handler together with the adapter's contextual
					// action bar.
					onErrorResponse(strMessage, chatAdapter.getWSCab());
				}
				// After an edit or delete succeeds, the action bar is cleared and the loader
				// hidden; MESSAGE says which of the two happened.
				if (method.equalsIgnoreCase("notification_msg_update_delete_success")) {
					try {
						if (chatAdapter.getWSCab() != null) {
							chatAdapter.getWSCab().clearCAB();
						}
						LoadingIndicator.getLoader().hideProgress();
						if (strMessage != null
								&& strMessage
										.equalsIgnoreCase("ws_notification_on_message_deleted")) {
							String[] index = intent
									.getStringArrayExtra("ARGUMENTS");
							// A first argument of 0 or 20 reports a message deletion and any other
							// number an item deletion; a non-numeric value throws and is logged.
							if (index.length > 0
									&& (Integer.parseInt(index[0]) == 0 || Integer
											.parseInt(index[0]) == 20))
								Toast.makeText(StreamsActivity.this,
										"Message successfully deleted", Toast.LENGTH_SHORT)
										.show();
							else
								Toast.makeText(StreamsActivity.this,
										"Item successfully deleted", Toast.LENGTH_SHORT)
										.show();
						} else if (strMessage != null
								&& strMessage
										.equalsIgnoreCase("ws_notification_on_message_updated")) {
							Toast.makeText(StreamsActivity.this,
									"Message successfully edited",
									Toast.LENGTH_SHORT).show();
						}
					} catch (Exception ex) {
						WSLog.writeInfoLog(TAG,
								"Exception in WS_NOTIFICATION_MSG_UPDATE_DELETE_SUCCESS : "
										+ ex);
					}
				}
				// These two repeat the sid-matched cases for notifications whose MESSAGE is not
				// this sid.
				if (method.equalsIgnoreCase("ws_notification_on_message_updated")) {
					try {
						reloadAdapterData();
						LoadingIndicator.getLoader().hideProgress();
					} catch (Exception ex) {
						WSLog.writeInfoLog(TAG,
								"Exception in WS_NOTIFICATION_ON_MESSAGE_UPDATED : "
										+ ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_message_deleted")) {
					try {
						reloadAdapterData();
						LoadingIndicator.getLoader().hideProgress();
					} catch (Exception ex) {
						WSLog.writeInfoLog(TAG,
								"Exception in WS_NOTIFICATION_ON_MESSAGE_DELETED : "
										+ ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_update_self_join_request_failed")) {
					updateSelfJoinButton(false);
				}
				// Starts a fresh SMS, not a reply, to the message's to number. A persisted DID,
				// when set, replaces the from number. shouldNotProceedSMS then decides between
				// going straight to processAndSendAsSMSMessage and only showing the keyboard.
				if (method.equalsIgnoreCase("ws_notification_on_sms_send_another")) {
					try {
						isSMSReply = false;
						ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
						ContentValues cv = arrayList.get(0);
						JSONObject obj = new JSONObject(cv.getAsString("msg"));
						String strToNumber = obj.getString("to");
						String strFromNumber = obj.getString("from");
						String strPersistDid = WSSharePreferences.getInstance().getParam("smspersistdid");
						if (strPersistDid != null && !strPersistDid.isEmpty()) {
							strFromNumber = strPersistDid;
						}
						enableSMSView(strToNumber, strFromNumber);
						if (shouldNotProceedSMS(strFromNumber, strToNumber)) {
							processAndSendAsSMSMessage();
						} else {
							showHideKeyBoard(true, typingarea);
						}
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_SEND_ANOTHER] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_sms_reply")) {
					try {
						// Reply mode: smsCVObj keeps the original row, and the persisted DID goes
						// only into this parsed JSON copy, not into the stored msg text. The SMS
						// compose flow then starts.
						isSMSReply = true;
						ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
						ContentValues cv = arrayList.get(0);
						String strPersistDid = WSSharePreferences.getInstance().getParam("smspersistdid");
						JSONObject obj = new JSONObject(cv.getAsString("msg"));
						String strToNumber = obj.getString("to");
						String strFromNumber = obj.getString("from");
						if (strPersistDid != null && !strPersistDid.isEmpty()) {
							obj.put("from", strPersistDid);
						}
						strFromNumber = obj.getString("from");
						smsCVObj = cv;
						enableSMSView(strToNumber, strFromNumber);
						processAndSendAsSMSMessage();
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_REPLY] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_sms_resend")) {
					try {
						// Resend mode keeps the original row in smsCVObj and opens the SMS bar
						// with its numbers.
						isSMSReSend = true;
						ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
						ContentValues cv = arrayList.get(0);
						JSONObject obj = new JSONObject(cv.getAsString("msg"));
						String strToNumber = obj.getString("to");
						String strFromNumber = obj.getString("from");
						smsCVObj = cv;
						enableSMSView(strToNumber, strFromNumber);
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_RESEND] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_sms_edit")) {
					try {
						// Edit mode keeps the original row in smsCVObj for sendSMSMessage, loads
						// the old text into the typing area with the cursor at the end, and forces
						// the keyboard open.
						isSMSEdit = true;
						ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
						ContentValues cv = arrayList.get(0);
						JSONObject obj = new JSONObject(cv.getAsString("msg"));
						String strToNumber = obj.getString("to");
						String strFromNumber = obj.getString("from");
						smsCVObj = cv;
						enableSMSView(strToNumber, strFromNumber);
						String strSMSMessage = obj.getString("msg");
						typingarea.setText(strSMSMessage);
						typingarea.setSelection(strSMSMessage.length());
						typingarea.requestFocus();
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_SMS_EDIT] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_mms_selection_update")) {
					try {
						ArrayList<String> mmsArrayList = intent.getStringArrayListExtra("ARGUMENTS");
						WSLog.writeInfoLog(TAG,	"WS_NOTIFICATION_ON_MMS_SELECTION_UPDATE : " + mmsArrayList +	" : sms enabled : " + isSMSEnabled());
						// A selection made while the SMS bar is closed is ignored.
						if (!isSMSEnabled()) {
							return;
						}
						updateMMS(mmsArrayList);
						smsCVObj.put("mms_path", mmsArrayList.get(0));
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_MMS_SELECTION_UPDATE] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_cancel_sms_msg")) {
					try {
						onCancelSMS(null);
						onCancelMMS();
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_SMS] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_show_or_hide_keypad")) {
					try {
						// MESSAGE holds "true" or "false"; Boolean.valueOf treats anything else,
						// including null, as false.
						String strShowKeypad = intent.getStringExtra("MESSAGE");
						showHideKeyBoard(Boolean.valueOf(strShowKeypad), typingarea);
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_SMS] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("ws_notification_on_cancel_mms")) {
					try {
						onCancelMMS();
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ON_CANCEL_MMS] Exception : " + ex);
					}
				}
				if (method.equalsIgnoreCase("notification_caption_edit_success")) {
					onCaptionSuccessResponse(strMessage, chatAdapter.getWSCab());
				}
				if (method.equalsIgnoreCase("notification_chat_delete_permissions_update")) {
					chatAdapter.notifyDataSetChanged();
				}
				if (method.equalsIgnoreCase("notification_sms_permissions_update")) {
					// When privilege is removed, any open SMS dialog is closed, an active SMS bar
					// is cancelled and the user is told, but only if SMS was in use. When
					// privilege is granted, the user is told only if the option dialog was open.
					// In both cases the menu and the list refresh.
					if (!ContactsHandler.getInstance().haveSMSPrivilege()) {
						if (isSMSEnabled() || (mSMSInputDialog != null && mSMSInputDialog.isShowing())
								|| (mOptionAlertDialog != null && mOptionAlertDialog.isShowing())) {
							if (mSMSInputDialog != null && mSMSInputDialog.isShowing()) mSMSInputDialog.dismiss();
							if (mOptionAlertDialog != null && mOptionAlertDialog.isShowing()) mOptionAlertDialog.dismiss();
							if (isSMSEnabled()) onCancelSMS(null);
							showDialogForDisableSMSFeature("You cannot send SMS as this feature is disabled.");
						}
					} else {
						if (mOptionAlertDialog != null && mOptionAlertDialog.isShowing()) {
							mOptionAlertDialog.dismiss();
							showDialogForDisableSMSFeature("SMS feature is enabled. You can now send and receive SMS.");
						}
					}
					invalidateOptionsMenu();
					chatAdapter.notifyDataSetChanged();
				}
			} catch (Exception ex) {
				WSLog.writeErrLog(TAG, "[onReceive] Exception : " + ex);
			}
		}
	};

	/**
	 * Registers the one receiver for every event name it handles. Unregistering first clears any
	 * earlier registration of this receiver before the names are added again; a name missing from
	 * this list never reaches onReceive.
	 */
	private void registerNotifications() {
		try {
			unRegisterNotifications();
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_chat_message");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_chat_outgoing_message");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_user_group_message_server_pending");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_previous_groupchat_message_server_pending");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_incoming_chat_message");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_group_reload_chat_message_completly");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_chat_message_sent_status");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_server_group_no_earlier_messages");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_server_group_chat_network_error");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_group_chat_picture_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_previous_groupchat_message");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_participants_loaded_fromserver");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_attachment_status");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_chatwindow_destroy");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_group_error");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_location_status");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_incoming_like_comment_message");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_typing_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_stream_loading_completed");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_livestream_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_chat_picture_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_im_status");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_reload_group_chat_message");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_read_hash_tag_users");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_on_tap_hash_tag_user");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_chatwindow_finish");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_group_company_automatic_chatwindow_finish");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_group_buddies");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_profile_picture_uploaded");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_connectme_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_picture_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_update_team_name");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_voicemail_download_done");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_voicemail_download_failed");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_pause_voicemail_on_call");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_voicemail_playng_complete");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_self_join_request_success");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_self_join_request_failed");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_self_join_users_header");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_broadcast_group_icon");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_group_chat_option_disable");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_self_join_button");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_message_edit");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_message_edit_cancel");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_message_delete");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_message_updated");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_message_deleted");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_error_response");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_msg_update_delete_success");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_update_team_attribute");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_contact_info_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_nochat_message_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_stream_chat_user_exist");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_typing_area_update_for_read_only");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_sms_send_another");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_sms_reply");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_sms_resend");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_sms_edit");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_mms_selection_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_cancel_mms");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_on_cancel_sms_msg");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"ws_notification_show_or_hide_keypad");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_caption_edit_success");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_chat_delete_permissions_update");
			WSNotification.getInstance().registerNotification(
					groupChatWindowBroadcastReceiver,
					"notification_sms_permissions_update");
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
		}
	}

	/**
	 * Removes the receiver from every event. It is called from onDestroy, before registering, and
	 * when leaving for the non-stream window.
	 */
	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(
					groupChatWindowBroadcastReceiver);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "
					+ ex);
		}
	}

	/**
	 * Shows a one-button alert on the UI thread only for the mobile_chathistory and
	 * mobile_imgroupdetails error types, compared ignoring case; any other type is only logged,
	 * and a null type throws and is logged.
	 */
	public void displayErrorAlert(final String erroType) {
		try {
			WSLog.writeInfoLog(TAG, "[displayErrorAlert] :: " + erroType);
			if (erroType.equalsIgnoreCase("mobile_chathistory")
					|| erroType
							.equalsIgnoreCase("mobile_imgroupdetails")) {
				runOnUiThread(new Thread(new Runnable() {
					public void run() {
						try {
							AlertDialog.Builder builder = new AlertDialog.Builder(
									StreamsActivity.this);
							builder.setTitle("Alert")
									.setMessage(
											"Unable to connect to server. Please try again.")
									.setCancelable(false)
									.setPositiveButton(
											"OK",
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int id) {
												}
											});
							AlertDialog alert = builder.create();
							alert.show();
						} catch (Exception ex) {
							WSLog.writeErrLog(TAG,
									"Exception in displayErrorAlert : " + ex);
						}
					}
				}));
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[displayErrorAlert] Exception : " + ex);
		}
	}

	/**
	 * Chooses the toolbar image: the contact's picture in a direct chat; for stream type "1" the
	 * broadcast image, with the broadcast badge shown only when displayBroadcastImage returns
	 * true; otherwise the group picture. It must run on the UI thread, which is why
	 * updateProfilePic posts it there.
	 */
	public void updateProfilePicOnMainThread() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
			ImageView buddyImage = ((ImageView) toolbar.findViewById(R.id.iv_ab_buddyimg));
			ImageView iv_broadcast_buddyimg = (ImageView) toolbar.findViewById(R.id.broadcast_msg_icon);
			if (bIsDirect) {
				imageLoader.displayBuddyImage(strTeamName, buddyImage);
			} else {
				if (teamStreamType.trim().equals("1")) {
					if (imageLoader.displayBroadcastImage(strSid,
							buddyImage, "group")) {
						iv_broadcast_buddyimg.setVisibility(View.VISIBLE);
					} else {
						iv_broadcast_buddyimg.setVisibility(View.GONE);
					}
				} else {
					imageLoader.displayBuddyImage(strSid, buddyImage, "group");
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[updateProfilePic] Exception : " + ex);
		}
	}

	public void updateProfilePic() {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					updateProfilePicOnMainThread();
				}
			});
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[updateProfilePic] Exception : " + ex);
		}
	}

	/**
	 * The adapter gets the new name first, then the title is set on the UI thread.
	 */
	private void updateTeamName() {
		try {
			chatAdapter.updateTeamName(strTeamName);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
						((TextView) toolbar.findViewById(R.id.tv_ab_title)).setText(strTeamName);
					} catch (Exception ex) {
						WSLog.writeErrLog(TAG, "[updateTeamName] Exception 1 : " + ex);
					}
				}
			});
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[updateTeamName] Exception : " + ex);
		}
	}

	/**
	 * Fills the toolbar from the current fields (image, title, subtitle), wires its click, then
	 * refreshes the status or member list. It runs on every resume, so it also picks up a sid or
	 * name changed since onCreate.
	 */
	public void setToolBarActions() {
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
			ImageView buddyImage = ((ImageView) toolbar.findViewById(R.id.iv_ab_buddyimg));
			ImageView iv_broadcast_buddyimg = (ImageView) toolbar.findViewById(R.id.broadcast_msg_icon);
			if (bIsDirect) {
				imageLoader.displayBuddyImage(strTeamName, buddyImage);
			} else {
				if (teamStreamType.trim().equals("1")) {
					if (imageLoader.displayBroadcastImage(strSid,
							buddyImage, "group")) {
						iv_broadcast_buddyimg.setVisibility(View.VISIBLE);
					} else {
						iv_broadcast_buddyimg.setVisibility(View.GONE);
					}
				} else {
					imageLoader.displayBuddyImage(strSid, buddyImage, "group");
				}
			}
			// Direct chats use the contact's display name as the title; teams use their name.
			if (bIsDirect) {
				String displayName = ContactsHandler.getInstance()
						.getDisplayName(strTeamName);
				((TextView) toolbar.findViewById(R.id.tv_ab_title))
						.setText(displayName);
			} else {
				((TextView) toolbar.findViewById(R.id.tv_ab_title))
						.setText(strTeamName);
			}
			// ConnectMe groups show no member subtitle.
			if (WSUtil.isConnectMeGroup(strSid)) {
				((TextView) toolbar.findViewById(R.id.tv_ab_subtitle))
						.setVisibility(View.GONE);
			}

			toolbar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap opens the contact's profile in a direct chat, team settings for an
					// ordinary team, or the ConnectMe layout for a ConnectMe group when the
					// database holds details for it.
					if (bIsDirect) {
						// show User Account Intent
						Intent intent = new Intent(StreamsActivity.this,
								UserProfileActivity.class);
						intent.putExtra("buddyname", strTeamName);
						intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						startActivity(intent);
					} else {
						if (!WSUtil.isConnectMeGroup(strSid)) {
							Intent i = new Intent(StreamsActivity.this,
									TeamSettingsActivity.class);
							i.putExtra("tname", strTeamName);
							i.putExtra("sid", strSid);
							startActivity(i);
						} else {
							try {
								// This lookup reads the sid from the launching intent's extras
								// rather than from the field.
								ArrayList<ContentValues> cv_ConnectMe = UCCDBHandler
										.getInstance().fetchCMDetailsFromDB(
												getIntent().getExtras()
														.get("sid").toString());

								if (cv_ConnectMe.size() != 0) {
									Intent intent = new Intent(
											StreamsActivity.this,
											CMMultiLayoutActivity.class);
									intent.putExtra("layoutflag", "7");
									intent.putParcelableArrayListExtra(
											"contentvalues",
											cv_ConnectMe);
									intent.putExtra("sid", strSid);
									startActivity(intent);
								}
							} catch (Exception ex) {
								WSLog.writeErrLog(TAG,
										"[setToolbarActions] Exception : "
												+ ex);
							}
						}
					}
				}
			});
			// Direct Chat
			if (bIsDirect) {
				updateBuddyStatusInActionBar();
			} else {
				// Group Chat
				updateGroupChatToolBar(true);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[setToolbarActions] Exception : " + ex);
		}
	}

	/**
	 * Sets the team subtitle: "Members are hidden" when ContactsHandler says so, returning early;
	 * otherwise the stored member names, "You" for a ConnectMe group, or "Loading members ..."
	 * while StreamHandler is asked to fetch them. A second part applies the video menu rules
	 * again; it is skipped on the early returns and changes nothing if the menu is not built yet.
	 */
	public void updateGroupChatToolBar(boolean bLoadBuddies) {
		ContentValues cvObj = ContactsHandler.getInstance().getTeam(strSid);
		try {
			Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
			if (cvObj == null) {
				try {
					cvObj = ContactsHandler.getInstance().getOthersTeam(strSid);
				} catch (Exception ex) {
				}
			}
			try {
				if (ContactsHandler.getInstance().hideTeamMembers(cvObj)) {
					((TextView) toolbar.findViewById(R.id.tv_ab_subtitle))
							.setText("Members are hidden");
					return;
				}
			} catch (Exception ex) {
				WSLog.writeErrLog(TAG,
						"Exception in updateGroupChatToolBar :: " + ex);
			}
			// The direct-chat status icon is not used for teams.
			if (findViewById(R.id.iv_ab_statusicon) != null) {
				if (findViewById(R.id.iv_ab_statusicon).getVisibility() != View.GONE) {
					findViewById(R.id.iv_ab_statusicon).setVisibility(View.GONE);
				}
			}
			String strTeamMembers = ContactsHandler.getInstance().getTeamMembersFromSqlite(strSid);
			if (strTeamMembers != null && !strTeamMembers.isEmpty()) {
				((TextView) toolbar.findViewById(R.id.tv_ab_subtitle)).setText(strTeamMembers);
			} else {
				if (WSUtil.isConnectMeGroup(strSid)) {
					((TextView) toolbar.findViewById(R.id.tv_ab_subtitle)).setText("You");
				} else {
					((TextView) toolbar.findViewById(R.id.tv_ab_subtitle)).setText("Loading members ...");
					// Members are fetched unless they are hidden ("1") and the user is not the
					// owner.
					if (!teamHideTeamMenbers.toString().trim().equals("1") || bIsOwner) {
						StreamHandler.getInstance().loadBuddies(strSid);
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,
					"Exception in updateGroupChatToolBar :: " + e);
			return;
		}

		try {
			// Same broadcast and accessibility rule as onCreateOptionsMenu, plus the self-chat
			// rule; unlike that method, this branch can also show video again.
			if ((cvObj != null && cvObj.getAsString("teamstreamtype").trim()
					.equals("1"))
					|| (teamAccessibilty.equals("8") && !cvObj.getAsString(
							"mode_of_join").trim().equals("0"))) {
				menuItem_Video.setVisible(false);
			} else {
				if (strTeamName.trim().equals(
						ContactsHandler.getInstance().getLoggedInUser())) {
					menuItem_Video.setVisible(false);
				} else {
					menuItem_Video.setVisible(true);
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the contact's status and shows its icon and text in the toolbar.
	 */
	private void updateBuddyStatusInActionBar() {
		try {
			final String buddyStatus = BuddyStatusHandler.getInstance().getBuddyStatus(strTeamName);
			String strStatusText = buddyStatus;
			// A status of the form a#b shows only the part after the first '#': "2#Busy" gives
			// "Busy", and "a#b#c" gives "b". Without a '#' the whole string is used.
			if (strStatusText.contains("#")) {
				String strStatusParts[] = strStatusText.split("#");
				strStatusText = strStatusParts[1];
			}
			findViewById(R.id.iv_ab_statusicon).setVisibility(View.VISIBLE);
			Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);

			// This is the only place that sets the pending flag; it is cleared here once the
			// status is no longer Pending.
			if (strStatusText.equalsIgnoreCase("Pending")) {
				isUserStatusInPending = true;
				invalidateOptionsMenu();
			} else if (isUserStatusInPending) {
				isUserStatusInPending = false;
				invalidateOptionsMenu();
			}

			final String strStatusTextCopy = strStatusText;

			// View changes are posted to the UI thread, with the Thread object serving only as the
			// Runnable. Any text containing "Appear Offline" is shown as "Offline".
			runOnUiThread(new Thread(() -> {
                try {
                    // status image
                    ((ImageView) findViewById(R.id.iv_ab_statusicon)).setImageResource(MessengerHelper.getInstance()
                            .getBuddyStatusImage(strTeamName, buddyStatus));
                    if (strStatusTextCopy.indexOf("Appear Offline") != -1) {
                        ((TextView) toolbar.findViewById(R.id.tv_ab_subtitle)).setText("Offline");
                    } else {
						// Status text
						((TextView) toolbar.findViewById(R.id.tv_ab_subtitle)).setText(strStatusTextCopy);
					}
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[updateBuddyStatusInActionBar] Exception 1 : " + ex);
                }
            }));
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[updateBuddyStatusInActionBar] Exception : " + ex);
		}
	}

	/**
	 * Checks, in order, the audio call permission (asking for it and returning if missing) and an
	 * active native call (a toast, then return). A direct chat then passes the contact's numbers
	 * and user type to SoftPhoneHandler's CTC settings step; a team checks the network, calls a
	 * room id built from the sid and opens SoftPhoneCallActivity.
	 */
	private void makeAudioCall() {
		try {
			if (!PermissionUtil.isPermissionGranted(this, PermissionManager
					.getPermissionInstance().getAudioCallPermission())) {
				PermissionManager.getPermissionInstance()
						.checkPermissionAndASk(
								this,
								PermissionManager.getPermissionInstance()
										.getAudioCallPermission());
				return;
			}
			if (NativeCallHandler.getInstance().isOnNativeCall()) {
				Toast.makeText(StreamsActivity.this,
						WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT)
						.show();
				return;
			}
			if (bIsDirect) {
				WSLog.writeInfoLog(TAG, "makeAudioCall ::: " + strTeamName);
				APPMediator.getInstance()
						.getSIPFormatedBuddyName(strTeamName);
				ContentValues cvAgentDetails = ContactsHandler.getInstance()
						.getAgentDetails(strTeamName);
				JSONObject joData = new JSONObject();
				String strPhContactNumbers = ContactsHandler.getInstance()
						.getAgentPhoneNumbers(strTeamName).toString();
				joData.put("NUMBERS", strPhContactNumbers);
				joData.put("CALL_TO_NUMBER", strTeamName);
				joData.put("usertype",
						cvAgentDetails != null ? cvAgentDetails
								.getAsInteger("usertype") : null);
				SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(
						StreamsActivity.this, joData, true, -1);
			} else {
				if (!APPMediator.getInstance().isNetworkAvailable()) {
					APPMediator.getInstance().showDialogForInternetCheck(
							StreamsActivity.this);
					return;
				}
				// Example: sid 42 gives the room id "ptt-1-42-0-0".
				String pttRoomID = "ptt-" + "1" + "-" + strSid + "-" + "0"
						+ "-" + "0";
				String strCallId = SoftPhoneHandler.getInstance().makeCall(
						StreamsActivity.this, pttRoomID);
				Intent intent = new Intent(StreamsActivity.this,
						SoftPhoneCallActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.putExtra("CALL_UID", strCallId);
				startActivity(intent);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[makeAudioCall] Exception : " + ex);
		}
	}

	/**
	 * Starts a ConnectMe call with the media type from the chooser (see the flags in
	 * showAllMediaMenu). Without the needed permissions nothing happens; an existing ConnectMe
	 * room or a native call only shows a toast. Only a direct chat names a target user, and a team
	 * call passes an empty list with the sid. After ConnectMeActivity starts, this window
	 * finishes.
	 */
	private void makeVideoCall(int mediatype) {
		try {
			WSLog.writeInfoLog(TAG, "[makeVideoCall] mediaType : " + mediatype);
			if (!(ConnectMeHandler.getInstance()
					.isPermissionGrantedForConnectCall(
							StreamsActivity.this, mediatype))){
					return;
			}
			if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
				Toast.makeText(
						StreamsActivity.this,
						WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION,
						Toast.LENGTH_SHORT).show();
			} else {
				ArrayList<String> arrToUsers = new ArrayList<String>();
				if (bIsDirect) {
					arrToUsers.add(strTeamName);
				}
				if (NativeCallHandler.getInstance().isOnNativeCall()) {
					Toast.makeText(StreamsActivity.this,
							WorldSmartAlerts.NATIVE_CALL_ALTERT,
							Toast.LENGTH_SHORT).show();
				} else {
					String strChannel = ConnectMeHandler.getInstance()
							.makeOutGoingCall(strSid, strTeamName,
									isDirect() ? 1 : 0, arrToUsers, mediatype, null);
					Intent intent = new Intent(StreamsActivity.this,
							ConnectMeActivity.class);
					intent.putExtra("uid", strChannel);
					intent.putExtra("mediatype", mediatype);
					intent.putExtra("mediaautoscreenshare",
							"true");
					startActivity(intent);
					finish();
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[makeVideoCall] Exception : " + ex);
		}
	}

	@Override
	public String getWindowId() {
		return strSid;
	}

	@Override
	public String getWindowName() {
		return strTeamName;
	}

	@Override
	public boolean isDirect() {
		return bIsDirect;
	}

	/**
	 * Reads stored messages that come before StreamHandler's first message id.
	 */
	@Override
	public void loadPrevMessages() {
		try {
			StreamHandler.getInstance().readGroupChatMessagesFromDB(strSid,
					StreamHandler.getInstance().getFirstMessageId(), null);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[loadPrevMessages] Exception 1 " + ex);
		}
	}

	@Override
	public void updateUnreadCount() {
		StreamHandler.getInstance().updateUnreadCount(strSid, null);
	}

	public void updateLikesCommentsUnreadCount(ContentValues cv) {
		StreamHandler.getInstance().updateLikesCommentsUnreadCount(cv, null);
	}

	/**
	 * Sends the typing area as a plain message. Hash tags are processed first, a blank result
	 * sends nothing, and the box is cleared before the trimmed text goes to StreamHandler with
	 * type 0, the direct flag as 1 or 0, and the stream role.
	 */
	public void sendMessage(View view) {
		try {
			String strMessage = typingarea.getText().toString();
			strMessage = checkForHashTag(strMessage);
			if (strMessage == null || strMessage.trim().equals("")) {
				return;
			}
			typingarea.setText("");
			StreamHandler.getInstance().onOutGoingMessage(strSid,
					strTeamName, strMessage.trim(),
					0, (bIsDirect ? 1 : 0),
					"", "", getRoleOfStream(), new JSONObject());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendMessage] Exception : " + ex);
		}
	}

	/**
	 * Submits the edit of the first item selected in the contextual action bar, so it needs an
	 * edit in progress with an item in that bar.
	 */
	@Override
	public void editMessage() {
		ContentValues cvObj = chatAdapter.getWSCab().getItems().get(0);
		onEditmessgesendClick(cvObj, chatAdapter.getWSCab());
	}

	/**
	 * Same steps as sendMessage(View), for callers that have no view.
	 */
	@Override
	public void sendMessage() {
		try {
			String strMessage = typingarea.getText().toString();
			strMessage = checkForHashTag(strMessage);
			if (strMessage == null || strMessage.trim().equals("")) {
				return;
			}
			typingarea.setText("");
			StreamHandler.getInstance().onOutGoingMessage(strSid,
					strTeamName, strMessage.trim(),
					0, (bIsDirect ? 1 : 0),
					"", "", getRoleOfStream(), new JSONObject());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendMessage] Exception : " + ex);
		}
	}

	/**
	 * SMS mode is judged from the ll_sms bar being shown on screen or at least set VISIBLE; a
	 * missing view throws and gives false.
	 */
	@Override
	public boolean isSMSEnabled() {
		try {
			return (findViewById(R.id.ll_sms).isShown() || findViewById(R.id.ll_sms).getVisibility() == View.VISIBLE);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[isSMSEnabled] Exception :: " + ex);
		}
		return false;
	}

	/**
	 * MMS mode means the preview adapter holds at least one item.
	 */
	@Override
	public boolean isMMSEnabled() {
		try {
			if (mmsPreviewAdapter != null && mmsPreviewAdapter.getItemCount() > 0) {
				return true;
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[isSMSEnabled] Exception :: " + ex);
		}
		return false;
	}

	@Override
	public boolean isSMSReply() {
		try {
			return isSMSReply;
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[isSMSReply] Exception :: " + ex);
		}
		return false;
	}

	public boolean isSMSEdit() {
		try {
			return isSMSEdit;
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[isSMSEdit] Exception :: " + ex);
		}
		return false;
	}

	@Override
	public boolean isSMSReSend() {
		try {
			return isSMSReSend;
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[isSMSReSend] Exception :: " + ex);
		}
		return false;
	}

	/**
	 * The 4096 cap is restored before the early return, so it holds even when the SMS bar is
	 * already hidden. When the bar is showing, it slides away, the SMS state resets, any action
	 * bar is cleared and the MMS selection is dropped.
	 */
	public void onCancelSMS(View view) {
		try {
			setEditTextMaxLength(typingarea, 4096);
			if (!(isSMSEnabled())) {
				return;
			}
			UCCHelper.getInstance().slideToLeftAnim(this,
					findViewById(R.id.ll_sms));
			// Clears the numbers, the stored row, and the reply, edit and resend flags.
			resetSMSPreferences();
			if (chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().isCabEnabled()) {
				chatAdapter.getWSCab().clearCAB();
			}
			onCancelMMS();
			// The default hint comes back only when the box is empty.
			if (typingarea.getText().toString().length() <= 0) {
				typingarea.setHint(R.string.write_msg);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[onCancelSMS] Exception : " + ex);
		}
	}

	public void resetSMSPreferences() {
		try {
			SMS_TO_NUMBER = "";
			SMS_FROM_NUMBER = "";
			smsCVObj = null;
			isSMSReply = false;
			isSMSEdit = false;
			isSMSReSend= false;
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[resetSMSPreferences] Exception : " + ex);
		}
	}

	@Override
	public void cancelSMSMessage() {
		try {
			onCancelSMS(null);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[cancelSMSMessage] Exception : " + ex);
		}
	}

	/**
	 * Sends the typing area as SMS or MMS. An MMS selection takes precedence and goes through
	 * processToSendMMS; edit mode resends the stored row with the new text; otherwise a new SMS of
	 * type 50 goes to strToNumber. The SMS bar and flags are reset only when a branch reaches the
	 * end; the early returns keep them.
	 */
	@Override
	public void sendSMSMessage(String strToNumber, String strFromNumber) {
		try {
			String strMessage = typingarea.getText().toString();
			strMessage = checkForHashTag(strMessage);
			// The box is cleared before any branch runs, so text rejected by an early return is
			// not kept in it.
			typingarea.setText("");
			JSONObject jsonMessage = new JSONObject();
			jsonMessage.put("from", strFromNumber);
			jsonMessage.put("to", strToNumber);
			jsonMessage.put("msg", strMessage.trim());
			WSLog.writeInfoLog(TAG,	"sendSMSMessage :: reply : " + isSMSReply() + " : mms : " + isMMSEnabled() + " : sms edit : " + isSMSEdit());
			if (isMMSEnabled()) {
				processToSendMMS(strToNumber, strFromNumber, strMessage);
			} else if (isSMSEdit()) {
				if(smsCVObj == null) {
					return;
				}
				JSONObject obj = new JSONObject(smsCVObj.getAsString("msg"));
				String strOldMessage = obj.getString("msg");
				// An edit is resent only when the text changed. The comparison ignores case, so
				// "Hi" against "hi" counts as unchanged and returns.
				if (strOldMessage == null ||  strMessage == null || strMessage.isEmpty() || strMessage.equalsIgnoreCase(strOldMessage)) {
					return;
				}
				obj.put("msg", strMessage);
				// The msg field is replaced with the updated JSON string before the resend.
				smsCVObj.remove("msg");
				smsCVObj.put("msg", obj.toString());
				StreamHandler.getInstance().onReSendSMS(StreamsActivity.this, smsCVObj);
			} else {
				if (strMessage == null || strMessage.trim().equals("")) {
					return;
				}
				StreamHandler.getInstance().onOutGoingSMS(strSid, strTeamName,
						jsonMessage.toString(), 50,
						!bIsDirect ? 0 : 1, strToNumber, "", getRoleOfStream());
			}
			cancelSMSMessage();
			resetSMSPreferences();
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendSMSMessage] Exception : " + ex);
		}
	}

	/**
	 * Sends one file path with type 10; sendMultiAttachment uses 11 with the same arguments.
	 */
	@Override
	public void sendAttachment(String filepath) {
		try {
			StreamHandler.getInstance().onOutGoingAttachment(strSid,
					strTeamName, filepath,
					10,
					(bIsDirect ? 1 : 0), getRoleOfStream());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + ex);
		}
	}

	@Override
	public void sendMultiAttachment(String filepath) {
		try {
			StreamHandler.getInstance().onOutGoingMultiAttachment(strSid,
					strTeamName, filepath,
					11,
					(bIsDirect ? 1 : 0), getRoleOfStream());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendMultiAttachment] Exception : " + ex);
		}
	}

	/**
	 * Announces a live stream as a JSON message of type 32 holding the title and a uid of the form
	 * sid_unique_livestream, for example "42_<unique id>_livestream".
	 */
	@Override
	public void sendLiveStreamEvent(String event_title) {
		try {
			String liveEvent_uid = strSid + "_" + WSUtil.getUniqueid()
					+ "_livestream";
			JSONObject object = new JSONObject();
			object.put("title", event_title);
			object.put("uid", liveEvent_uid);
			StreamHandler.getInstance().onOutGoingMessage(strSid,
					strTeamName, object.toString(),
					32,
					(bIsDirect ? 1 : 0), "", "", getRoleOfStream(), new JSONObject());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + ex);
		}
	}

	/**
	 * The vCard JSON goes out as message type 31, and sendLocation below uses type 30, both with
	 * the same sid, name, direct flag and role as plain text.
	 */
	@Override
	public void sendContact(String vcardjson) {
		try {
			StreamHandler.getInstance().onOutGoingMessage(strSid, strTeamName,
					vcardjson, 31,
					(bIsDirect ? 1 : 0), "", "", getRoleOfStream(), new JSONObject());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + ex);
		}
	}

	@Override
	public void sendLocation(String locationinfo) {
		try {
			StreamHandler.getInstance().onOutGoingMessage(strSid, strTeamName,
					locationinfo, 30,
					(bIsDirect ? 1 : 0), "", "", getRoleOfStream(), new JSONObject());
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + ex);
		}
	}

	/**
	 * Inserts a quick message into the typing area rather than sending it, padded with a space on
	 * each side. With no cursor it is appended; otherwise it replaces the selection. Example: "ok
	 * then" with "then" selected and "yes" becomes "ok  yes ".
	 */
	@Override
	public void sendInstantIM(String strMessage) {
		try {
			if (strMessage != null && !strMessage.isEmpty()) {
				strMessage = " " + strMessage + " ";
				int start = typingarea.getSelectionStart();
				int end = typingarea.getSelectionEnd();
				if (start < 0) { // nothing focused so just append
					typingarea.append(strMessage);
				} else {
					Editable editableText = typingarea.getText();
					// min and max also handle a selection made backwards.
					editableText.replace(Math.min(start, end), Math.max(start, end), strMessage, 0, strMessage.length());
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[sendInstantIM] Exception : " + ex);
		}
	}

	/**
	 * Sends each selected MMS item separately and the typed text once as SMS. Each item gets its
	 * own uid, the stream name, the numbers and the retry fields, and is also wrapped in an outer
	 * object whose msg is a one-element array; both go to onOutGoingMMS with type 51.
	 */
	private void processToSendMMS(String strToNumber, String strFromNumber,
			String strMessage) {
		try {
			if (mmsPreviewAdapter == null || mmsPreviewAdapter.mmsList == null
					|| mmsPreviewAdapter.mmsList.size() <= 0) {
				WSLog.writeInfoLog(TAG, "--- NO MMS IS SELECTED TO SEND---");
				return;
			}

			// MMS Content Object
			JSONObject mmsTextJson = new JSONObject();
			mmsTextJson.put("from", strFromNumber);
			mmsTextJson.put("to", strToNumber);
			mmsTextJson.put("msg", strMessage.trim());

			// The text goes out with the first item sent, so it is sent at most once however many
			// items there are.
			boolean bTextSent = false;
			// Single CV Object
			for (String indvMMS : mmsPreviewAdapter.mmsList) {
				String generateUID = WSUtil.getUniqueid();
				JSONObject mmsJson = new JSONObject(indvMMS);
				mmsJson.put("name", strSid);
				mmsJson.put("operationtype", "groupchat_attachment");
				mmsJson.put("cid", generateUID);
				mmsJson.put("from", strFromNumber);
				mmsJson.put("to", strToNumber);
				mmsJson.put("retry", 0);
				mmsJson.put("orgsmsgid", "");
				mmsJson.put("mms_msg", true);

				// MMS JSON Object
				JSONObject mmsJSONObject = new JSONObject();
				JSONArray jsonArray = new JSONArray();
				jsonArray.put(mmsJson);

				mmsJSONObject.put("from", mmsJson.get("from"));
				mmsJSONObject.put("to", mmsJson.get("to"));
				mmsJSONObject.put("msg", jsonArray);
				mmsJSONObject.put("retry", mmsJson.get("retry"));
				mmsJSONObject.put("orgsmsgid", mmsJson.get("orgsmsgid"));
				WSLog.writeInfoLog(TAG, "isMMSEnabled ::: " + mmsJson);

				// An item whose filesize field exceeds 2097152 (2 × 1024 × 1024) is deleted from
				// disk and reported. The return ends the loop, so items earlier in the list have
				// already been sent and later ones are not.
				if ((mmsJson.getLong("filesize") > 2097152)) {
					WSLog.writeInfoLog(TAG,
							"MMS size got exceeded -------" + mmsJson);
					File file = new File(mmsJson.getString("url"));
					if (file.exists()) {
						file.delete();
					}
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							StreamsActivity.this);
					alertBuilder
							.setTitle(WorldSmartAlerts.ALERT_MMS_TITLE)
							.setMessage(
									WorldSmartAlerts.ALERT_MMS_MESSAGE_SIZE_LIMIT_EXCEEDED)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {

										}
									});
					AlertDialog alertDialog = alertBuilder.create();
					alertDialog.show();
					return;
				}

				// An unsupported extension also stops the whole loop, after a dialog.
				if (!(StreamHandler.getInstance().isFileFormatSupported(
						mmsJson.getString("extension")))) {
					WSLog.writeInfoLog(TAG,
							"MMS file format is not supported -------"
									+ mmsJson.getString("extension"));
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
							StreamsActivity.this);
					alertBuilder
							.setTitle(WorldSmartAlerts.ALERT_MMS_TITLE)
							.setMessage(
									WorldSmartAlerts.ALERT_MMS_MESSAGE_FILE_FORMAT_NOT_SUPPORTED)
							.setPositiveButton("OK",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
										}
									});
					AlertDialog alertDialog = alertBuilder.create();
					alertDialog.show();
					return;
				}
				StreamHandler
						.getInstance()
						.onOutGoingMMS(
								strSid,
								strTeamName,
								mmsJson.toString(), // Individual MMS JSON
													// AS Message
								generateUID, 51, (bIsDirect ? 1
										: 0), strToNumber, getRoleOfStream(),
								mmsJSONObject.toString());

				// With Text
				if (!bTextSent && strMessage != null && !strMessage.trim().isEmpty()) {
					bTextSent = true;
					StreamHandler.getInstance().onOutGoingSMS(strSid,
							strTeamName, mmsTextJson.toString(),
							50,
							(bIsDirect ? 1 : 0), strToNumber, "",
							getRoleOfStream());
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[processToSendMMS] Exception : " + ex);
		}
	}

	/**
	 * Sends each selected item through sendAttachment as a type 10 attachment instead of an MMS.
	 */
	@Override
	public void processToSendMMSAsAttachment() {
		try {
			if (mmsPreviewAdapter == null || mmsPreviewAdapter.mmsList == null
					|| mmsPreviewAdapter.mmsList.size() <= 0) {
				WSLog.writeInfoLog(TAG, "--- NO MMS IS SELECTED TO SEND---");
				return;
			}

			for (String indvMMS : mmsPreviewAdapter.mmsList) {
				sendAttachment(indvMMS);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[processToSendMMSAsAttachment] Exception : " + ex);
		}

	}
	
	/**
	 * Shows the MMS strip and sets up its horizontal list; it runs on each update and replaces the
	 * layout manager every time.
	 */
	public void initMMSView() {
		try {
			findViewById(R.id.rl_mms).setVisibility(View.VISIBLE);
			rv_mms = (RecyclerView) findViewById(R.id.rv_mms);
			rv_mms.setHasFixedSize(true);
			rv_mms.setLayoutManager(new LinearLayoutManager(this,
					LinearLayoutManager.HORIZONTAL, false));
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[initMMSView] Exception : " + ex);
		}
	}

	/**
	 * Creates the preview adapter on the first selection and updates it after that; the send icon
	 * appears once there is at least one item.
	 */
	public void updateMMS(ArrayList<String> mmsArrayList) {
		try {
			// Display MMS View
			initMMSView();
			if (mmsPreviewAdapter == null) {
				mmsPreviewAdapter = new MMSPreviewAdapter(this);
				mmsPreviewAdapter.updateAdapter(mmsArrayList);
				rv_mms.setAdapter(mmsPreviewAdapter);
			} else {
				// Update new List
				mmsPreviewAdapter.updateAdapter(mmsArrayList);
				mmsPreviewAdapter.notifyDataSetChanged();
			}
			if (mmsPreviewAdapter != null && mmsPreviewAdapter.getItemCount() > 0) {
				findViewById(R.id.iv_send_message).setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[updateMMS] Exception : " + ex);
		}
	}

	/**
	 * Resolves a phone number to a stream contact. A do_not_map extra with a value forces the
	 * non-stream window. When the number's record is a saved stream user with a non-empty sid, the
	 * fields switch to that sid and buddy id as a direct chat and the window opens; otherwise the
	 * non-stream window opens.
	 */
	public void checkStreamUserExistWithNumber(String strPhNumber) {
		try {
			ContentValues cvmatch_record = ContactsHandler.getInstance().contactNumbersMap.get(strPhNumber);
			boolean isStreamsUser = StreamHandler.getInstance().isStreamsSavedUser(strPhNumber, cvmatch_record)
					&& (!getIntent().hasExtra("do_not_map") || getIntent().getStringExtra("do_not_map") == null);
			if ((isStreamsUser) && cvmatch_record != null && cvmatch_record.containsKey("sid") && cvmatch_record.getAsString("sid") != null && !cvmatch_record.getAsString("sid").isEmpty()) {
				strSid = cvmatch_record.getAsString("sid");
				strTeamName = cvmatch_record.getAsString("buddyid");
				bIsDirect = true;
				proceedToShowChatWindow();
			} else {
				// create a new intent with user buddy name as phnumber
				WSLog.writeInfoLog(TAG, "checkStreamUserExistWithNumber opening non stream : ");
				openNonStreamUserChatWindow();
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG,
					"[checkStreamUserExistWithNumber] Exception : " + ex);
		}
	}

	/**
	 * Only "1" means read-only; a null status throws and leaves the flag as it was.
	 */
	private void setValusForReadOnly(String strReadStatus) {
		try {
			read_only_privilage = (strReadStatus.equals("1"));
			changeTheTypingAreaForReadOnlyUser(read_only_privilage);

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[setValusForReadOnly] Exception : " + ex);
		}
	}
	
	/**
	 * The notice shows when the adapter's list is empty and hides otherwise; nothing happens
	 * before the adapter exists.
	 */
	private void setTextNoChat() {
		try {
			if (chatAdapter != null) {
				if (chatAdapter.chatHistoryList.size() == 0) {
					showTextNoChatHistory("1");
				} else {
					showTextNoChatHistory("0");
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[setTextNoChat] Exception : " + ex);
		}
	}
	
	/**
	 * Only "1" shows the notice. Direct chats name the contact, using the agent name when agent
	 * details exist. For teams, accessibility "8" with a join mode other than 0 invites the user
	 * to tap Join Team; otherwise contributor "1" with a non-zero mode, or mode 8, gives the
	 * no-access text, and any other team keeps the layout's text.
	 */
	private void showTextNoChatHistory(String strNoChatMessageIndicator) {
		try {
			if (!strNoChatMessageIndicator.trim().equals("1")) {
				((TextView) findViewById(R.id.nochat_message)).setVisibility(View.GONE);
				return;
			}
			((TextView) findViewById(R.id.nochat_message)).setVisibility(View.VISIBLE);
			if (bIsDirect) {
				String dispayName = strTeamName;
				ContentValues cvAgentDetails = ContactsHandler.getInstance().getAgentDetails(strTeamName);
				if (cvAgentDetails != null) {
					dispayName = ContactsHandler.getInstance().getAgentName(cvAgentDetails);
				}
				((TextView) findViewById(R.id.nochat_message)).setText(Html.fromHtml("You don't have a stream history with <b>" + dispayName+"</b>."));
			} else {
				if (modeofJoin != 0 && teamAccessibilty.trim().equals("8")) {
					((TextView) findViewById(R.id.nochat_message)).setText(Html.fromHtml("You are not part of <b>'"+ strTeamName
									+ "'</b> and cannot see the stream content. You can join this team by tapping <b>'Join Team'</b> button."));
				} else if (modeofJoin != 0 && teamContributor.trim().equals("1") ||modeofJoin==8) {
					((TextView) findViewById(R.id.nochat_message)).setText(Html.fromHtml("You are not part of " + strTeamName +" and cannot see the stream content."));
				}
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[showTextNoChatHistory] Exception : " + ex);
		}

	}

	/**
	 * Sends a join request as JSON with opcode 112, the sid, the team name and the user, then
	 * shows a loader; the success or failure notification calls updateSelfJoinButton, which hides
	 * it.
	 */
	public void selfJoinToGroup(View view) {
		try {
			JSONObject obj = new JSONObject();
			obj.accumulate("opcode", 112);
			obj.accumulate("sid", strSid);
			obj.accumulate("sname", strTeamName);
			obj.accumulate("user", ContactsHandler.getInstance()
					.getLoggedInUser());
			StreamHandler.getInstance().selfJoinToGroup(obj.toString(), strSid, "112");
			LoadingIndicator.getLoader().showProgress(this,
					"Sending Self Join Request ...", TAG);
		} catch (Exception ex) {
			WSLog.writeInfoLog(TAG, "Exception in selfJoinToGroup : " + ex);
		}
	}

	/**
	 * On success the join button goes away, the composer appears and the file, settings and pinned
	 * items show; on failure only a toast appears. The loader is hidden in both cases.
	 */
	private void updateSelfJoinButton(boolean bResult) {
		WSLog.writeInfoLog(TAG, "[updateSelfJoinButton] : " + bResult);
		try {
			LoadingIndicator.getLoader().hideProgress();
			if (bResult) {
				((TextView) findViewById(R.id.self_join_button))
						.setVisibility(View.GONE);
				((LinearLayout) findViewById(R.id.send_message_layout))
						.setVisibility(View.VISIBLE);
				menuItem_Notification_Settings.setVisible(true);
				menuItem_All_Files.setVisible(true);
				menuItem_My_Files.setVisible(true);
				menuItem_Pinned_Items.setVisible(true);
			} else {
				Toast.makeText(this, WorldSmartAlerts.ALERTDIALOG_SELF_JOIN_FAILED, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			WSLog.writeInfoLog(TAG, "Exception in updateSelfJoinButton : "
					+ ex);
		}
	}

	/**
	 * The role sent with every outgoing item: 1 for stream type "1"; 2 for stream type "3" or "4"
	 * when contributor is "1" and mode_of_join is not "0"; otherwise 0. A missing team row makes
	 * the log line throw, and 0 is returned.
	 */
	private int getRoleOfStream() {
		int iRoleForsendingLocation = 0;
		try {
			ContentValues cvObj = ContactsHandler.getInstance().getTeam(strSid);
			if (cvObj == null) {
				cvObj = ContactsHandler.getInstance().getOthersTeam(strSid);
				WSLog.writeInfoLog(TAG, "cvObj : " + cvObj);
			}
			WSLog.writeInfoLog(TAG,
					"[sendLocation]arrayList : "
							+ cvObj.getAsString("mode_of_join")
							+ " teamStreamType: " + teamStreamType
							+ " teamContributor: " + teamContributor);
			// Example: type "4", contributor "1" and mode "2" give 2; the same with mode "0" gives
			// 0.
			if (!teamStreamType.trim().equals("")
					&& teamStreamType.trim().equals("1")) { // broadcast
				iRoleForsendingLocation = 1;
			} else if (!teamStreamType.trim().equals("")
					&& (teamStreamType.trim().equals("4") || teamStreamType
							.trim().equals("3")) && teamContributor.trim()
					.equals("1")
					&& !cvObj.getAsString("mode_of_join").trim().equals("0")) {
				iRoleForsendingLocation = 2;
			}
		} catch (Exception ex) {
			WSLog.writeInfoLog(TAG, "Exception in getRoleOfStream : " + ex);
		}
		return iRoleForsendingLocation;
	}

	/**
	 * Sets the team's toolbar picture and records its kind. With true the team becomes broadcast
	 * (teamStreamType "1") and falls back to the broadcast default image; with false it becomes
	 * ordinary ("") with the plain default. A bitmap that is found hides the broadcast badge.
	 */
	public void updateGroupIconToolBar(boolean group, String group_Id) {
		try {
			final Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
			final ImageView buddyImage = ((ImageView) toolbar
					.findViewById(R.id.iv_ab_buddyimg));
			final ImageView iv_broadcast_buddyimg = (ImageView) toolbar
					.findViewById(R.id.broadcast_msg_icon);
			Bitmap imageBitmap = imageLoader.getImageBitmap_Square(group_Id);
			if (group) // broadcast (or) not
			{
				if (imageBitmap != null) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							iv_broadcast_buddyimg.setVisibility(View.GONE);
						}
					}));
					buddyImage.setImageBitmap(imageBitmap);
				} else {
					buddyImage.setImageBitmap(imageLoader.broadcastDefaultGroupBitmapImage);
				}
				teamStreamType = "1";
			} else {
				teamStreamType = "";
				if (imageBitmap != null) {
					runOnUiThread(new Thread(new Runnable() {
						public void run() {
							iv_broadcast_buddyimg.setVisibility(View.GONE);
						}
					}));
					buddyImage.setImageBitmap(imageBitmap);
				} else {
					buddyImage.setImageBitmap(imageLoader.defaultGroupBitmapImage);
				}
			}

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG,
					"Exception in updateGroupIconToolBar :: " + ex);
		}

	}

	/**
	 * Leaves edit mode: it clears the box if it held an edited message, brings back the
	 * more-actions button, and hides the edit and send icons and the keyboard. It does nothing
	 * while SMS mode or an SMS reply is active, so the SMS draft survives.
	 */
	public void cancelEditMessageView() {
		try {
			if (isSMSEnabled() || isSMSReply()) {
				return;
			}
			if (bIsEditMsg) {
				typingarea.setText("");
			}
			bIsEditMsg = false;
			findViewById(R.id.iv_edit_message).setVisibility(View.GONE);
			findViewById(R.id.iv_send_message).setVisibility(View.GONE);
			findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
			typingarea.clearFocus();
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					typingarea.getWindowToken(), 0);

		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[showEditMessageView] Exception :: " + ex);
		}

	}

	/**
	 * StreamHandler shows the confirmation and carries out the delete; this window only passes
	 * itself and the row.
	 */
	public void deleteMessageConfirmation(ContentValues cv) {
		try {
			StreamHandler.getInstance().deleteMessageConfirmation(this, cv);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG,
					"[deleteMessageConfirmation] Exception :: " + ex);
		}

	}

	/**
	 * PermissionManager gets the result first; the platform handling runs only when it returns
	 * false.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		WSLog.writeInfoLog(TAG,
				"onRequestPermissionsResult came here " + requestCode);
		try {
			if (!PermissionManager.getPermissionInstance()
					.onRequestPermissionsResult(requestCode, permissions,
							grantResults)) {
				super.onRequestPermissionsResult(requestCode, permissions,
						grantResults);
			}
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : "
					+ ex);
		}
	}

	@Override
	public int getWindowType() {
		return 1;
	}
}
