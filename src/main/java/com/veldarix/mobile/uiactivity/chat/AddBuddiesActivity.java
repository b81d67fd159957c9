/*
 * Lets the user pick contacts, team members or teams from one list and then acts on that selection
 * according to the EVENT_TYPE extra. The actions are adding participants to a team, creating a
 * normal or temporary team, sharing contacts, adding contacts from other accounts and then
 * choosing teams for them, or applying read-only settings. onCreate builds one of three list
 * setups; the selection lives in the list adapter's CAB (getWSCab().getItems()), and the heads
 * strip, the done button and every request builder read it from there. Results come back as
 * notifications to addParticipantsBroadcastReceiver, which is registered in onCreate, unregistered
 * in onDestroy and handled on the UI thread. ContactsHandler's otherAccContactsSearchArrayList is
 * cleared on create and on destroy; selected rows found in it are copied, without agentid, into
 * otherAccContactsAddedList.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.adapters.ucc.AddParticipantsAdapter;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.SearchHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streamhelper.GroupEditHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.smartbox.SBSharedContactsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One activity class serves every selection flow; the constants below decide which title, list,
 * button and request apply.
 */
public class AddBuddiesActivity extends BaseActivity {

	/**
	 * Log tag for the activity; the receiver and the heads adapter log through their own or this
	 * tag.
	 */
	String TAG = AddBuddiesActivity.class.getCanonicalName();

	/**
	 * Copied from the EVENT_TYPE extra in onCreate, with -1 when the extra is absent; it drives
	 * addMembersToGroup, onClickProceedToCreateStream, the heads strip and the "contacts added"
	 * toast.
	 */
	private int iEventType = -1;

	/**
	 * Values of the EVENT_TYPE extra. A missing extra or any other value gets the plain
	 * team-member list in onCreate and the team-creation branch in onClickProceedToCreateStream.
	 */
	public static final int WS_GROUP_PARTICIPANTS = 1;
	public static final int WS_VIDEO_PARTICIPANTS = 2;
	public static final int WS_SB_ADD_UCC_CONTACTS = 3;
	public static final int WS_ADD_OTHER_CONTACTS = 4;
	public static final int WS_ADD_OTHER_CONTACTS_TO_TEAMS = 5;
	public static final int WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS = 6;

	/**
	 * Built lazily by showParticipantHeads the first time the selection is non-empty, then reused
	 * and refilled.
	 */
	private ParticipantsHeadsAdapter participantHeadsAdapter = null;
	/**
	 * The main list adapter, created once by whichever create*Adapter method onCreate picks; its
	 * CAB holds the current selection that every action reads.
	 */
	private AddParticipantsAdapter buddiesAdapter = null;
	/**
	 * Team id from the "sid" extra; it keys teamMemberHashMap and getTeamMemberList and is null
	 * when no team is being edited.
	 */
	private String strSid;
	/**
	 * Team name from the "tname" extra, sent with add-participant and read-only requests.
	 */
	private String strTeamName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate and setContentView so the views inflated
		// below use it.
		ThemeHelper.getInstance().setTheme(this);
		super.onCreate(savedInstanceState);
		RecyclerView recyclerView;
		try {

			setContentView(R.layout.activity_imgroup_addbuddies);

			// Here the default is -1, while the branch below rereads the extra with default 0;
			// both defaults match none of the positive constants, so a missing extra ends in
			// createBuddiesAdapter either way.
			iEventType = getIntent().getIntExtra("EVENT_TYPE", -1);

			strSid = getIntent().getStringExtra("sid");
			strTeamName = getIntent().getStringExtra("tname");

			Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_id);
			setSupportActionBar(myToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The subtitle starts hidden; the teams and read-only setups make it visible again
			// with their own text.
			findViewById(R.id.tv_ab_subtitle).setVisibility(View.GONE);

			// Installed before any adapter exists; the text callbacks check buddiesAdapter for
			// null, so early typing does nothing.
			setSearchListener();

			recyclerView = (RecyclerView) findViewById(R.id.recyclerview_imbuddies);
			recyclerView.setHasFixedSize(true);

			LinearLayoutManager layoutManager = new LinearLayoutManager(this);
			recyclerView.setLayoutManager(layoutManager);

			registerNotifications();

			// Type 5 shows the teams list and type 6 shows the read-only member list; every other
			// value, including 1 to 4, gets the team-member list.
			if (getIntent().getIntExtra("EVENT_TYPE", 0) != 0 && getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_OTHER_CONTACTS_TO_TEAMS)
				createTeamsAdapter();

			else if (getIntent().getIntExtra("EVENT_TYPE", 0) != 0 && getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS)
				createReadOnlyBuddiesAdapter();

			else
				createBuddiesAdapter();

			// Search results left from an earlier screen would otherwise make getParticipantsList
			// and the other builders treat matching selected rows as other-account contacts.
			ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
			// A failed setup skips the touch listener below.
			return;
		}

		try {

			// Touching the list hides the keyboard; returning false lets the touch still reach
			// scrolling and item clicks.
			recyclerView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					APPMediator.getInstance().hideKeyBoard(AddBuddiesActivity.this);
					return false;
				}
			});

		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		// Besides unregistering, it clears the shared search list so its rows do not carry into
		// the next screen that reads it.
		super.onDestroy();
		try {
			unRegisterNotifications();

			APPMediator.getInstance().hideKeyBoard(this);

			ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			APPMediator.getInstance().hideKeyBoard(this);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onResume] Exception :: " + e);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		APPMediator.getInstance().hideKeyBoard(this);
	}

	/**
	 * Removes any earlier registrations of this receiver, then subscribes it to the ten
	 * notification names handled in processResponse.
	 */
	private void registerNotifications() {
		try {

			unRegisterNotifications();

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notification_update_added_participants");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notification_update_participants_destroy");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notification_group_error");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notification_update_streamtype_activity_destroy");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notification_create_group_failed");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"on_search_other_acc_user");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notify_add_participants");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notification_chat_picture_update");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notify_other_acc_contacts_added_success");

			WSNotification.getInstance().registerNotification(addParticipantsBroadcastReceiver,
					"notify_other_acc_contacts_added_failed");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
		}
	}

	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(addParticipantsBroadcastReceiver);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
		}
	}

	/**
	 * Lists the members of team strSid through prepareParticipantsList, with the search menu item
	 * as the CAB view; a second call only refreshes. alreadyPartOfParticipants is refreshed on
	 * every call when strSid is set.
	 */
	public void createBuddiesAdapter() {
		try {

			int[] cabView = { R.id.menu_search, };

			if (buddiesAdapter == null) {

				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_imbuddies);
				ArrayList<ContentValues> list_Contacts = prepareParticipantsList();

				buddiesAdapter = new AddParticipantsAdapter(this, cabView);
				buddiesAdapter.updateParticipantsList(list_Contacts);
				recyclerView.setAdapter(buddiesAdapter);

			} else
				buddiesAdapter.notifyDataSetChanged();

			if (strSid != null) {
				buddiesAdapter.alreadyPartOfParticipants = ContactsHandler.getInstance().getTeamMemberList(strSid);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in createbuddiesAdapter : " + e);
		}
	}

	/**
	 * Turns the screen into a team picker for type 5. The done button is shown right away, and
	 * showParticipantHeads never hides it for this type, so the request can go out with no team
	 * chosen. loadOwnerTeams runs before the adapter builds its team list from it.
	 */
	public void createTeamsAdapter() {
		try {

			EditText et_Search = (EditText) findViewById(R.id.edittext_search);
			TextView tv_ab_title = (TextView) findViewById(R.id.tv_ab_title);
			TextView tv_ab_subtitle = (TextView) findViewById(R.id.tv_ab_subtitle);
			tv_ab_subtitle.setVisibility(View.VISIBLE);

			tv_ab_title.setText(R.string.select_teams);
			tv_ab_subtitle.setText(R.string.team_optional);

			et_Search.setHint(R.string.search_teams);

			FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.fb_addcustom_msg);
			fabButton.setImageResource(R.drawable.ic_action_done_white);
			fabButton.setVisibility(View.VISIBLE);

			ContactsHandler.getInstance().loadOwnerTeams();

			int[] cabView = { R.id.menu_search, };

			if (buddiesAdapter == null) {

				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_imbuddies);

				buddiesAdapter = new AddParticipantsAdapter(this, cabView);
				// The event type is set on the adapter before updateAddContactToTeamsList builds
				// the rows.
				buddiesAdapter.iEventType = WS_ADD_OTHER_CONTACTS_TO_TEAMS;
				buddiesAdapter.updateAddContactToTeamsList();
				recyclerView.setAdapter(buddiesAdapter);

			} else
				buddiesAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in createbuddiesAdapter : " + e);
		}
	}

	/**
	 * Maps each member row of teamMemberHashMap[strSid] to the full contact row in contactsHashMap
	 * by agentid. A null strSid or a team with no entry makes the loop throw, and the catch
	 * returns the empty list; a member missing from contactsHashMap contributes a null element.
	 */
	private ArrayList<ContentValues> prepareParticipantsList() {

		ArrayList<ContentValues> list = new ArrayList<ContentValues>();

		try {
			WSLog.writeInfoLog(TAG, "prepareParticipantsList :: " + strSid);
			for (ContentValues values : ContactsHandler.getInstance().teamMemberHashMap.get(strSid)) {
				list.add(ContactsHandler.getInstance().contactsHashMap.get(values.getAsString("agentid")));
			}
		} catch (Exception e) {
		}

		return list;
	}

	/**
	 * Receives every notification registered in registerNotifications and passes it to the UI
	 * thread, because each handler touches views, toasts or finishes the activity.
	 */
	private BroadcastReceiver addParticipantsBroadcastReceiver = new BroadcastReceiver() {

		String TAG = "AddBuddiesActivity.addParticipantsBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent receivedIntent) {
			try {

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						processResponse(receivedIntent);
					}
				});
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
			}
		}

		private void processResponse(Intent receivedIntent) {
			try {

				String strMethod = receivedIntent.getStringExtra("METHOD");
				String strMsg = receivedIntent.getStringExtra("MESSAGE");

				if (WSLog.DEBUG_LEVEL > 10)
					WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);

				// A missing METHOD extra makes the switch throw; the outer catch logs it and
				// nothing else happens.
				switch (strMethod) {
					case "notification_update_added_participants":
						// The Thread object is used only as a Runnable: runOnUiThread calls its
						// run() on the UI thread, and no new thread is started.
						Thread thread = new Thread(new Runnable() {

							@Override
							public void run() {
								onParticipantsAdded();
							}

						});
						runOnUiThread(thread);
						break;
					case "notification_update_participants_destroy":
						finish();
						break;
					case "notification_group_error":
						Toast.makeText(AddBuddiesActivity.this, "Unable to complete your request", Toast.LENGTH_SHORT).show();
						break;
					case "notification_update_streamtype_activity_destroy":
						// Progress shown by createGroup's caller is hidden before the screen
						// closes.
						LoadingIndicator.getLoader().hideProgress();
						finish();
						break;
					case "notification_create_group_failed":
						LoadingIndicator.getLoader().hideProgress();
						// Progress is hidden first so the failure toast is not covered by the
						// loader.
						onGroupCreationFail(strMsg);
						break;
					// All three names refresh the list the same way; the ARGUMENTS list is passed
					// to notifyOnSearch, which reads its first element as an agentid-to-status
					// map.
					case "on_search_other_acc_user":
					case "notify_add_participants":
					case "notification_chat_picture_update":

						ArrayList<ContentValues> args = receivedIntent.getParcelableArrayListExtra("ARGUMENTS");
						onSearchOtherAccUser(args);

						break;
					case "notify_other_acc_contacts_added_success":
						LoadingIndicator.getLoader().hideProgress();
						// The toast mentions teams only on the type 5 screen with at least one
						// team selected; otherwise it names other contacts. A null adapter throws
						// into the empty catch, and finish still runs.
						try {
							ArrayList<ContentValues> itemslist = buddiesAdapter.getWSCab().getItems();

							if (iEventType == WS_ADD_OTHER_CONTACTS_TO_TEAMS && itemslist.size() > 0) {
								Toast.makeText(AddBuddiesActivity.this, "Contact(s) successfully added to the Teams(s)", Toast.LENGTH_SHORT).show();
							} else
								Toast.makeText(AddBuddiesActivity.this, "Contact(s) successfully added to Other "+WorldsmartConstants.PRODUCT_NAME+" Contacts", Toast.LENGTH_SHORT).show();

						} catch (Exception e) {
						}
						finish();
						break;
					// On failure the screen stays open with its selection, so the user can retry.
					case "notify_other_acc_contacts_added_failed":
						LoadingIndicator.getLoader().hideProgress();
						Toast.makeText(AddBuddiesActivity.this, "Contact(s) could not be added successfully. Please try again.", Toast.LENGTH_LONG).show();
						break;
					default:
						break;
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
			}
		}
	};

	/**
	 * Reads the first element of searchResult as a map from agentid to status and writes the
	 * status into the matching rows of otherAccContactsSearchArrayList in place. For example, an
	 * entry "a@x" to "1" sets status "1" on the row whose agentid is "a@x". The list is rebuilt
	 * afterwards even when the result is null or empty.
	 */
	public void notifyOnSearch(ArrayList searchResult) {

		try {

			EditText et_Search = (EditText) findViewById(R.id.edittext_search);

			if (searchResult != null && searchResult.size() > 0) {
				ArrayList<ContentValues> alist_OtherAccContactsList = ContactsHandler.getInstance().otherAccContactsSearchArrayList;
				HashMap hmap_SearchOtherAccUserStatus = (HashMap) searchResult.get(0);

				for (ContentValues values : alist_OtherAccContactsList) {
					String strAgentId = values.getAsString("agentid");
					if (hmap_SearchOtherAccUserStatus.get(strAgentId) != null)
						values.put("status", hmap_SearchOtherAccUserStatus.get(strAgentId).toString());
				}

			}

			notifyOtherAccUserList();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in notifyOnSearch : " + e);
		}
	}

	/**
	 * Rebuilds the adapter rows for the current type: other contacts for 4, teams for 5,
	 * team-member rows otherwise. It then reapplies the search box text so the refresh keeps the
	 * user's filter.
	 */
	private void notifyOtherAccUserList() {

		try {

			EditText et_Search = (EditText) findViewById(R.id.edittext_search);

			if (buddiesAdapter != null) {

				if (iEventType == WS_ADD_OTHER_CONTACTS)
					buddiesAdapter.updateOtherAccStreamList();
				else if (iEventType == WS_ADD_OTHER_CONTACTS_TO_TEAMS)
					buddiesAdapter.updateAddContactToTeamsList();

				else
					buddiesAdapter.updateOtherAccParticipantToTeamList();

				buddiesAdapter.searchContacts(et_Search.getText().toString());
				buddiesAdapter.notifyDataSetChanged();

			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in notifyOnSearch : " + e);
		}
	}

	/**
	 * Live filtering runs on every text change; the keyboard's search action instead asks the
	 * server for a user from another account.
	 */
	public void setSearchListener() {
		try {

			EditText editText_Search = (EditText) findViewById(R.id.edittext_search);
			editText_Search.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					try {
						if (buddiesAdapter != null) {
							// The adapter filters its rows by the typed text before any
							// screen-specific step.
							buddiesAdapter.searchContacts(s.toString());
							try {
								// On the read-only screen the list is redrawn and the CAB shown
								// again, so the selection bar stays visible while filtering.
								if (getIntent().getIntExtra("EVENT_TYPE", 0) != 0 && getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS) {
									buddiesAdapter.notifyDataSetChanged();
									buddiesAdapter.getWSCab().showCAB();
								}
							} catch (Exception e) {
							}
							try {
								// On the type 4 screen the shared search list is reset to the full
								// contact list on every keystroke.
								if (iEventType == WS_ADD_OTHER_CONTACTS) {
									ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();
									ContactsHandler.getInstance().otherAccContactsSearchArrayList.addAll(ContactsHandler.getInstance().contactsArrayList);
								}
							} catch (Exception e) {
								WSLog.writeErrLog(TAG, "Exception in setSearchListener 1111 : " + e);
							}

							// Clearing the box rebuilds the full list for the current type through
							// notifyOtherAccUserList.
							if (editText_Search.getText().toString().isEmpty()) {
								notifyOtherAccUserList();
							}

						}
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "Exception in setSearchListener 222 : " + e);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// Only IME_ACTION_SEARCH is consumed (returns true); other actions return false and
			// keep their default handling.
			editText_Search.setOnEditorActionListener((v, actionId, event) -> {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (buddiesAdapter != null) {
						sendServerReqForOtherAccUser(editText_Search.getText().toString());
					}
					return true;
				}
				return false;
			});

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setSearchListener : " + e);
		}
	}

	/**
	 * Blank or whitespace-only text sends nothing. Text equal, ignoring case, to the agentid of an
	 * existing contact shows a toast instead of searching. Otherwise a progress loader is shown
	 * and the search request goes out; its result returns as the on_search_other_acc_user
	 * notification.
	 */
	private void sendServerReqForOtherAccUser(String strSearch) {
		try {

			if (strSearch == null || strSearch.trim().isEmpty()) {
				return;
			}

			final ArrayList<ContentValues> alist_UserDetails = ContactsHandler.getInstance().contactsArrayList;

			for (ContentValues values : alist_UserDetails) {
				if (strSearch.toLowerCase().equalsIgnoreCase(values.getAsString("agentid"))) {

					Toast.makeText(this, "This contact is already exist in your contacts.", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			LoadingIndicator.getLoader().showProgressOnLogin(this, "Searching please wait...", TAG);

			SearchHandler.getInstance().serverRequestForSearchOtherAccUser(strSearch);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendServerReqForOtherAccUser] Exception : " + e);
		}
	}

	/**
	 * Returns the agentids of the selected rows as a JSON array string, e.g. rows with agentid
	 * "a@x" and "b@y" give ["a@x","b@y"]. A selected row that is also in the search list (matched
	 * by ContentValues equality, i.e. the same keys and values) is copied without its agentid into
	 * otherAccContactsAddedList. Every call repeats that append.
	 */
	private String getParticipantsList() {
		JSONArray jarr_ParticipantsList = new JSONArray();
		try {

			ArrayList<ContentValues> selectedContacts = buddiesAdapter.getWSCab().getItems();

			for (ContentValues values : selectedContacts) {

				jarr_ParticipantsList.put(values.getAsString("agentid"));
				if (ContactsHandler.getInstance().otherAccContactsSearchArrayList.contains(values)) {
					WSLog.writeInfoLog(TAG, "while creating group found other acc user ::::::: " + values);
					ContentValues contentValues = new ContentValues();
					contentValues.putAll(values);
					contentValues.remove("agentid");
					ContactsHandler.getInstance().otherAccContactsAddedList.add(contentValues);
				}

			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in getParticipantsList : " + e);
		}

		return jarr_ParticipantsList.toString();

	}

	/**
	 * Dispatches the done action by event type; type 2 and any unlisted type, including 6, do
	 * nothing here. The keyboard is hidden in every case.
	 */
	public void addMembersToGroup() {
		try {
			WSLog.writeInfoLog(TAG, "addMembersToGroup ::: " + iEventType);

			switch (iEventType) {
				case WS_SB_ADD_UCC_CONTACTS:
					showSharedContacts();
					break;
				case WS_GROUP_PARTICIPANTS:
					addParticipants();
					break;
				case WS_VIDEO_PARTICIPANTS:
					break;

				case WS_ADD_OTHER_CONTACTS:
					addOtherAccUsersToStreamContacts();
					break;

				case WS_ADD_OTHER_CONTACTS_TO_TEAMS:
					processAddOtherAccUsersReq();
					break;

				default:
					break;
			}
			APPMediator.getInstance().hideKeyBoard(this);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in addMembersToGroup :: " + e);
		}
	}

	/**
	 * The loader stays up until notification_update_added_participants reaches
	 * onParticipantsAdded, which hides it and closes the screen.
	 */
	private void addParticipants() {
		try {
			String strParticipantsList = getParticipantsList();
			LoadingIndicator.getLoader().showProgress(this, "Adding Participant(s) ...", TAG);
			GroupEditHandler.getInstance().addUsers(strParticipantsList, strTeamName, strSid);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addParticipants] Exception :: " + e);
		}
	}

	/**
	 * With no team selected, the user is asked to confirm first; confirming still sends the
	 * request, with an empty team list.
	 */
	private void processAddOtherAccUsersReq() {
		try {

			ArrayList<ContentValues> selectedContactsList = buddiesAdapter.getWSCab().getItems();
			if (selectedContactsList == null || !(selectedContactsList.size() > 0))
				showValidationAlert();
			else
				sendAddOtherAccUsersReq();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processAddOtherAccUsersReq] Exception :: " + e);
		}
	}

	/**
	 * Second step of the other-contact flow. The "users" extra holds the agentid JSON array built
	 * by addOtherAccUsersToStreamContacts on the previous screen, and jarr_Sids collects the sid
	 * of each selected team. Both go to addOtherAccUsers; the result returns as
	 * notify_other_acc_contacts_added_success or notify_other_acc_contacts_added_failed.
	 */
	private void sendAddOtherAccUsersReq() {
		try {
			LoadingIndicator.getLoader().showProgress(this, "Adding Contact(s) ...", TAG);

			JSONArray jarr_Sids = new JSONArray();
			ArrayList<ContentValues> selectedContacts = buddiesAdapter.getWSCab().getItems();

			for (ContentValues values : selectedContacts) {
				jarr_Sids.put(values.getAsString("sid"));

				if (ContactsHandler.getInstance().otherAccContactsSearchArrayList.contains(values)) {
					ContentValues contentValues = new ContentValues();
					contentValues.putAll(values);
					contentValues.remove("agentid");
					ContactsHandler.getInstance().otherAccContactsAddedList.add(contentValues);
				}
			}

			String strSids = getIntent().getStringExtra("users");
			JSONArray jsonArray = new JSONArray(strSids);
			ContactsHandler.getInstance().addOtherAccUsers(jsonArray, jarr_Sids);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[sendAddOtherAccUsersReq] Exception :: " + e);
		}
	}

	/**
	 * Shown when no team is selected; CANCEL only closes the dialog, and OK sends the request
	 * anyway.
	 */
	public void showValidationAlert() {
		try {

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

			alertDialog.setTitle("Alert");

			alertDialog.setMessage(Html.fromHtml(WorldSmartAlerts.ALERT_CONTACT_TO_BE_ADDED_TO_OTHER_ACC + "."));

			alertDialog.setNegativeButton("CANCEL", null);

			alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					sendAddOtherAccUsersReq();
					dialog.dismiss();
				}
			});

			alertDialog.show();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in showValidationAlert : " + e);
		}
	}

	/**
	 * First step of the other-contact flow: collects the selected agentids, records rows found by
	 * search in otherAccContactsAddedList, and opens a new instance of this activity as type 5
	 * with the ids in "users". This screen stays open underneath.
	 */
	private void addOtherAccUsersToStreamContacts() {
		try {

			JSONArray jarr_ParticipantsList = new JSONArray();
			ArrayList<ContentValues> selectedContacts = buddiesAdapter.getWSCab().getItems();

			for (ContentValues values : selectedContacts) {

				jarr_ParticipantsList.put(values.getAsString("agentid"));

				if (ContactsHandler.getInstance().otherAccContactsSearchArrayList.contains(values)) {
					ContentValues contentValues = new ContentValues();
					contentValues.putAll(values);
					contentValues.remove("agentid");
					ContactsHandler.getInstance().otherAccContactsAddedList.add(contentValues);
				}

			}

			Intent intent = new Intent(this, AddBuddiesActivity.class);
			intent.putExtra("EVENT_TYPE", WS_ADD_OTHER_CONTACTS_TO_TEAMS);
			intent.putExtra("users", jarr_ParticipantsList.toString());
			startActivity(intent);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addOtherAccUsersToStreamContacts] Exception :: " + e);
		}
	}

	/**
	 * Hides the loader from addParticipants and closes the screen.
	 */
	public void onParticipantsAdded() {
		LoadingIndicator.getLoader().hideProgress();
		finish();
	}

	/**
	 * Horizontal strip of selected heads, created on first use by registerParticipantsView.
	 */
	private RecyclerView rv_ParticipantHeads = null;

	public void registerParticipantsView() {
		try {

			rv_ParticipantHeads = (RecyclerView) findViewById(R.id.recyclerview_participants_heads);
			rv_ParticipantHeads.setHasFixedSize(true);

			// A horizontal, non-reversed layout so heads line up left to right.
			LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
			rv_ParticipantHeads.setLayoutManager(layoutManager);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in registerParticipantsHeadsAdapter : " + e);
		}
	}

	/**
	 * Syncs the strip, the clear-all row, the select-all box and the done button with the CAB
	 * selection after each change.
	 */
	public void showParticipantHeads() {
		try {

			if (rv_ParticipantHeads == null)
				registerParticipantsView();

			// Clear-all appears only on the read-only screen when something is selected.
			if (iEventType == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS && buddiesAdapter.getWSCab().getItems().size() > 0)
				((LinearLayout) findViewById(R.id.clear_all)).setVisibility(View.VISIBLE);
			else
				((LinearLayout) findViewById(R.id.clear_all)).setVisibility(View.GONE);

			// Select-all is checked only when every row is selected, e.g. 3 selected of 3 rows
			// checks it, while 2 of 3 clears it.
			if (iEventType == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS && buddiesAdapter.getWSCab().getItems().size() == buddiesAdapter.alistData.size())
				((CheckBox) findViewById(R.id.select_all)).setChecked(true);
			else
				((CheckBox) findViewById(R.id.select_all)).setChecked(false);

			// With nothing selected the strip hides, and so does the done button except on the
			// type 5 team screen, where choosing no team is allowed.
			if (buddiesAdapter.getWSCab().getItems().size() == 0) {

				if (iEventType != WS_ADD_OTHER_CONTACTS_TO_TEAMS)
					findViewById(R.id.fb_addcustom_msg).setVisibility(View.GONE);

				rv_ParticipantHeads.setVisibility(View.GONE);
				return;
			}

			rv_ParticipantHeads.setVisibility(View.VISIBLE);

			// The strip gets a copy of the selection list, so removing a head from alist_Heads
			// does not change the CAB's own list.
			ArrayList<ContentValues> alist = (ArrayList<ContentValues>) buddiesAdapter.getWSCab().getItems().clone();

			if (participantHeadsAdapter == null) {

				participantHeadsAdapter = new ParticipantsHeadsAdapter(this);
				participantHeadsAdapter.updateAdapter(alist);
				rv_ParticipantHeads.setAdapter(participantHeadsAdapter);
			} else {

				participantHeadsAdapter.updateAdapter(alist);
				participantHeadsAdapter.notifyDataSetChanged();
			}

			// The read-only screen has no done button; its action comes from the menu.
			if (iEventType == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS)
				return;

			FloatingActionButton fb_Done = (FloatingActionButton) findViewById(R.id.fb_addcustom_msg);
			// The zoom animation runs only when the button is not already on screen.
			if (!fb_Done.isShown())
				UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, fb_Done);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in showParticipantHead : " + e);
		}
	}

	/**
	 * Shows the current selection as removable heads; a click on a head or its check icon removes
	 * that item from the CAB.
	 */
	public class ParticipantsHeadsAdapter extends RecyclerView.Adapter<ParticipantsHeadsAdapter.DataViewHolder> {

		private ArrayList<ContentValues> alist_Heads = new ArrayList<ContentValues>();
		public ImageLoader imageLoader;

		/**
		 * The context argument is not used; the image loader is built on the application context.
		 */
		public ParticipantsHeadsAdapter(Context context) {
			imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
			WSLog.writeInfoLog(TAG, "[alist_Heads] :: " + alist_Heads);
		}

		public void updateAdapter(ArrayList<ContentValues> list) {
			alist_Heads.clear();
			alist_Heads.addAll(list);
			WSLog.writeInfoLog(TAG, "[alist_Heads] :: " + alist_Heads);
		}

		@Override
		public DataViewHolder onCreateViewHolder(ViewGroup parent, int position) {
			DataViewHolder holder = null;
			try {

				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_participant_heads, parent, false);
				holder = new DataViewHolder(view);

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(DataViewHolder participantsHeadHolder, int position) {

			try {

				if (iEventType == WS_ADD_OTHER_CONTACTS_TO_TEAMS) {
					showTeamHead(participantsHeadHolder, position);
				} else {
					showUserHead(participantsHeadHolder, position);
				}

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
			}

		}

		/**
		 * For type 6 the name comes from contactsHashMap by agentid; a row that carries both
		 * firstname and lastname itself overrides that. A row with neither source keeps the empty
		 * defaults and shows a single space.
		 */
		private void showUserHead(DataViewHolder participantsHeadHolder, int position) {
			try {
				String strFirstName = "", strLastName = "";

				final ContentValues contentValues = alist_Heads.get(position);
				try {
					if (getIntent().getIntExtra("EVENT_TYPE", 0) != 0 && getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS) {
						ContentValues values = ContactsHandler.getInstance().contactsHashMap.get(contentValues.getAsString("agentid"));
						strFirstName = values.getAsString("firstname");
						strLastName = values.getAsString("lastname");
					}
				} catch (Exception e) {
				}

				if (contentValues.containsKey("firstname") && contentValues.containsKey("lastname")) {
					strFirstName = contentValues.getAsString("firstname");
					strLastName = contentValues.getAsString("lastname");
				}

				participantsHeadHolder.tv_participant_name.setText(strFirstName + " " + strLastName);

				imageLoader.displayBuddyImage(contentValues.getAsString("agentid"), participantsHeadHolder.iv_buddyImg);

				participantsHeadHolder.chkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickParticipantHead(contentValues);
					}
				});

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in showUserHead : " + e);
			}
		}

		/**
		 * Team heads show tname and load their image keyed by the team sid rather than an agentid.
		 */
		private void showTeamHead(DataViewHolder participantsHeadHolder, int position) {
			try {

				final ContentValues contentValues = alist_Heads.get(position);
				participantsHeadHolder.tv_participant_name.setText(contentValues.getAsString("tname"));

				imageLoader.displayBuddyImage(contentValues.getAsString("sid"), participantsHeadHolder.iv_buddyImg);

				participantsHeadHolder.chkBox.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onClickParticipantHead(contentValues);
					}
				});

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in showTeamHead : " + e);
			}
		}

		@Override
		public int getItemCount() {
			return alist_Heads.size();
		}

		/**
		 * Both a click on the whole head and a click on its check icon reach
		 * onClickParticipantHead.
		 */
		public class DataViewHolder extends RecyclerView.ViewHolder implements android.view.View.OnClickListener {
			ImageView iv_buddyImg = null;
			TextView tv_participant_name = null;
			ImageView chkBox = null;

			public DataViewHolder(View view) {
				super(view);

				iv_buddyImg = (ImageView) view.findViewById(R.id.iv_participant_head);
				iv_buddyImg = (ImageView) view.findViewById(R.id.iv_participant_head);
				tv_participant_name = (TextView) view.findViewById(R.id.tv_participant_name);
				chkBox = (ImageView) view.findViewById(R.id.chkBox);

				view.setOnClickListener(this);
			}

			@Override
			public void onClick(View view) {
				try {
					WSLog.writeInfoLog(TAG, "onItemClick ::::: " + getAdapterPosition());
					// getAdapterPosition can return -1 while the list is changing; get(-1) then
					// throws and the catch only logs it.
					final ContentValues contentValues = alist_Heads.get(getAdapterPosition());
					onClickParticipantHead(contentValues);
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[onClick] Exception 1 : " + e);
				}
			}
		}

		/**
		 * Removes the clicked item from the selection. User heads are matched to CAB rows by
		 * agentid, ignoring case, and team heads by tname; only the first match is removed. The
		 * strip, the list and the CAB bar are then redrawn.
		 */
		private void onClickParticipantHead(ContentValues contentValues) {

			if (contentValues == null) {
				return;
			}

			try {

				WSLog.writeInfoLog(TAG, "[onclick] :: buddyName :: " + contentValues.getAsString("agentid"));

				// This removal is temporary: showParticipantHeads below refills alist_Heads from
				// the updated CAB items.
				alist_Heads.remove(contentValues);

				ArrayList<ContentValues> list = buddiesAdapter.getWSCab().getItems();

				if (list.size() == 0) {
					// If the CAB is already empty, it is cleared and nothing is redrawn.
					buddiesAdapter.getWSCab().clearCAB();
					return;
				}

				if (contentValues.containsKey("agentid")) {

					String strName = contentValues.getAsString("agentid");

					for (ContentValues values : list) {
						if (values.getAsString("agentid").equalsIgnoreCase(strName)) {

							buddiesAdapter.getWSCab().removeItem(values);
							break;
						}
					}
				} else {

					String s_TeamName = contentValues.getAsString("tname");

					for (ContentValues values : list) {
						if (values.getAsString("tname").equalsIgnoreCase(s_TeamName)) {
							buddiesAdapter.getWSCab().removeItem(values);
							break;
						}
					}
				}

				showParticipantHeads();

				buddiesAdapter.notifyDataSetChanged();
				buddiesAdapter.getWSCab().showCAB();

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[onClickParticipantHead] Exception " + e);
			}

		}
	}

	/**
	 * Click handler for the done button. Types 1 and the team-creation branch first block teams
	 * that mix accounts; types 2 to 5 go straight to addMembersToGroup. Any value not listed,
	 * including -1 and 6, takes the team-creation branch.
	 */
	public void onClickProceedToCreateStream(View view) {
		try {
			WSLog.writeInfoLog(TAG, "addMembersToGroup ::: " + iEventType);

			if (iEventType != -1 && iEventType == WS_GROUP_PARTICIPANTS) {
				if (checkForOtherAccountUsersInCompanyTeam())
					return;
				addMembersToGroup();

			} else if (iEventType != -1 && iEventType == WS_SB_ADD_UCC_CONTACTS) {
				addMembersToGroup();
			} else if (iEventType != -1 && iEventType == WS_VIDEO_PARTICIPANTS) {
				addMembersToGroup();
			} else if (iEventType != -1 && iEventType == WS_ADD_OTHER_CONTACTS) {
				addMembersToGroup();

			} else if (iEventType != -1 && iEventType == WS_ADD_OTHER_CONTACTS_TO_TEAMS) {
				addMembersToGroup();

			} else { // Creating Team

				if (checkForOtherAccountUsersInCompanyTeam())
					return;
				LoadingIndicator.getLoader().showProgressOnLogin(this, "Creating Team ...", TAG);

				createGroup();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onClickProceedToCreateStream : " + e);
		}
	}

	/**
	 * Runs only when the "teamstreamtype" extra equals "3"; a missing extra throws into the catch
	 * and returns false. Compares the text after the last '@' of each selected agentid with the
	 * logged-in user's. Example: the user is "me@acme" and the selection is a@acme, b@o, c@p, d@q;
	 * three differ, so the message names b@o and c@p plus 1 more and true is returned. One or two
	 * mismatches are named joined by ", ". An id without '@' is compared whole.
	 */
	private boolean checkForOtherAccountUsersInCompanyTeam() {

		boolean isusersAlreadyexist = Boolean.FALSE;
		try {

			if (getIntent().getStringExtra("teamstreamtype").toString().equals("3")) {

				String strParticipantsList = getParticipantsList();
				JSONArray jarr_ParticipantsList = new JSONArray(strParticipantsList);
				String strAdminId = ContactsHandler.getInstance().getLoggedInUser();
				String strAdminAccName = strAdminId.substring(strAdminId.lastIndexOf("@") + 1);
				ArrayList<String> strOtherAccUsers = new ArrayList<>();

				try {
					for (int i = 0; i < jarr_ParticipantsList.length(); i++) {

						String strParticipantsAccName = jarr_ParticipantsList.getString(i).substring(jarr_ParticipantsList.getString(i).lastIndexOf("@") + 1);

						if (!strAdminAccName.equals(strParticipantsAccName)) {
							isusersAlreadyexist = Boolean.TRUE;
							strOtherAccUsers.add(jarr_ParticipantsList.getString(i));
						}
					}
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "Exception in checkForOtherAccountUsersInCompanyTeam :  : " + e);
				}

				String strErrorMessage = "";
				if (strOtherAccUsers.size() > 0) {
					if (strOtherAccUsers.size() > 2) { // if more than two user is in another account

						strErrorMessage = getString(R.string.ws_company_team_multi_user_create_error_alert,
								strOtherAccUsers.get(0),
								strOtherAccUsers.get(1),
								(strOtherAccUsers.size() - 2));
					} else if (strOtherAccUsers.size() == 1 || strOtherAccUsers.size() == 2) {
						String usersName = strOtherAccUsers.size() == 1 ? strOtherAccUsers.get(0) : strOtherAccUsers.get(0) + ", " + strOtherAccUsers.get(1);
						strErrorMessage = getString(R.string.ws_company_team_create_error_alert, usersName);
					}
				}

				if (!strErrorMessage.trim().equals("")) {
					androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
					builder.setMessage(strErrorMessage);
					builder.setCancelable(false);
					builder.setPositiveButton("OK",
							(dialog, which) -> {
							});
					androidx.appcompat.app.AlertDialog dialog = builder.create();
					dialog.show();

				}

				return isusersAlreadyexist;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in checkForOtherAccountUsersInCompanyTeam : " + e);
		}

		return isusersAlreadyexist;
	}

	/**
	 * Passes the selected agentids, as a JSON array string, to the team creation screen in the
	 * PARTICIPANTS extra.
	 */
	public void showCreateGroupActivity() {
		try {

			String strParticipantsList = getParticipantsList();
			Intent intent = new Intent(this, TeamCreateActivity.class);
			intent.putExtra("PARTICIPANTS", strParticipantsList);
			startActivity(intent);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in createGroup : " + e);
		}
	}

	public void set_NoConatsctsFound_Text(String searchText, int iCount) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		try {
			if (getIntent().getIntExtra("EVENT_TYPE", 0) != 0 && getIntent().getIntExtra("EVENT_TYPE", 0) == WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS) {
				if (GroupEditHandler.getInstance().getAllReadOnlyUserForTeam(strSid).size() != 0) {
					getMenuInflater().inflate(R.menu.menu_cab, menu);
					menu.findItem(R.id.menu_read_only_apply).setVisible(true);
				}
			}
		} catch (Exception e) {
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			case R.id.menu_read_only_apply:
				addReadOnlyParticipants();
				return true;

			default:
				WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
				return false;
		}
	}

	/**
	 * Only the message "19" shows a toast; any other failure message is only logged.
	 */
	private void onGroupCreationFail(String message) {
		try {
			WSLog.writeInfoLog(TAG, "onGroupCreationFail --------------" + message);

			if (message.trim().equals("19")) {
				Toast.makeText(this, "Sorry!!! Unable to create the Team. Please try again.", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Excpetion in onGroupCreationFail :: " + e);
		}
	}

	/**
	 * Temporary teams go through createTempTeam; otherwise the selected agentids and the team
	 * settings from the intent extras form the JSON request for StreamHandler.createGroup. The
	 * caller's loader is hidden by the streamtype-destroy or create-failed notification.
	 */
	private void createGroup() {
		try {

			WSLog.writeInfoLog(TAG, "[createGroup] teamAccessibilty : " + getIntent().getStringExtra("accessibility")
					+ " teamContributor : " + getIntent().getStringExtra("contributor")
					+ " teamStreamType : " + getIntent().getStringExtra("teamstreamtype"));

			String strParticipantsList = getParticipantsList();

			JSONArray jarr_ParticipantsList = new JSONArray(strParticipantsList);

			if (getIntent().getBooleanExtra("istempteam", false)) {
				WSLog.writeInfoLog(TAG, "It is a temporary team creation request");
				createTeamTeam(jarr_ParticipantsList, getIntent().getStringExtra("description"));
				return;
			}

			JSONObject jobj_Request = new JSONObject();

			jobj_Request.accumulate("opcode", getIntent().getStringExtra("opcode"));
			jobj_Request.accumulate("sname", getIntent().getStringExtra("sname"));
			jobj_Request.accumulate("users", jarr_ParticipantsList);
			jobj_Request.accumulate("description", getIntent().getStringExtra("description"));
			jobj_Request.accumulate("teamstreamtype", getIntent().getStringExtra("teamstreamtype"));
			jobj_Request.accumulate("accessibility", getIntent().getStringExtra("accessibility"));
			jobj_Request.accumulate("contributor", getIntent().getStringExtra("contributor"));
			jobj_Request.accumulate("hideteammembers", getIntent().getStringExtra("hideteammembers"));

			String strParameter = jobj_Request.toString();

			StreamHandler.getInstance().createGroup(strParameter, getIntent().getStringExtra("opcode"));
		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "Exception in createGroup : " + e);
		}
	}

	/**
	 * The temporary team name is derived by StreamHandler from the agentid of each selected row;
	 * the description extra is passed as the message.
	 */
	private void createTeamTeam(JSONArray jsonarray_Participants, String strperm_msg) {
		try {
			String s_Sname = StreamHandler.getInstance().getTempTeamName(buddiesAdapter.getWSCab().getItems(), "agentid");
			StreamHandler.getInstance().createTempTeam(s_Sname, jsonarray_Participants, strperm_msg, "");

		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[createTeamTeam] Exception : " + e);
		}
	}

	/**
	 * Copies the selection into SBHandler's shared list, cleared first, and opens the shared
	 * contacts screen with request code 117.
	 */
	private void showSharedContacts() {
		try {

			SBHandler.getInstance().selectedShareContactsList.clear();

			ArrayList<ContentValues> selectedContacts = buddiesAdapter.getWSCab().getItems();
			for (ContentValues values : selectedContacts) {
				SBHandler.getInstance().selectedShareContactsList.add(values);
			}
			Intent intent = new Intent(this, SBSharedContactsActivity.class);
			intent.putExtra("addUccOrOtherContact", "ADDCONTACTS");
			startActivityForResult(intent, 117);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [showSharedContacts] : " + e);
		}

	}

	private void onSearchOtherAccUser(ArrayList<ContentValues> args) {
		try {
			notifyOnSearch(args);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Excpetion in onSearchOtherAccUser :: " + e);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (resultCode != Activity.RESULT_OK) {
				WSLog.writeErrLog(TAG, "[onActivityResult] result unsuccess :: ");
				return;
			}

			if (requestCode == 117 && resultCode == Activity.RESULT_OK) {
				finish();
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + e);
		}
	}

	/**
	 * Read-only setup for type 6: the done button is hidden, since the action comes from the apply
	 * menu item, which is also the CAB view. The adapter receives the full contact rows and the
	 * raw member rows of team strSid. The final showParticipantHeads makes the strip, clear-all
	 * and select-all match whatever selection the adapter starts with.
	 */
	private void createReadOnlyBuddiesAdapter() {
		try {

			TextView tv_title = (TextView) findViewById(R.id.tv_ab_title);
			tv_title.setText("Read Only Option");

			TextView tv_subTitle = (TextView) findViewById(R.id.tv_ab_subtitle);
			tv_subTitle.setVisibility(View.VISIBLE);
			tv_subTitle.setText("Select Team Members");

			FloatingActionButton fabButton = (FloatingActionButton) findViewById(R.id.fb_addcustom_msg);
			fabButton.setVisibility(View.GONE);

			EditText et_Search = (EditText) findViewById(R.id.edittext_search);
			et_Search.setHint(R.string.search_teams_members);

			((LinearLayout) findViewById(R.id.select_all_layout)).setVisibility(View.VISIBLE);
			CheckBox checkbox = (CheckBox) findViewById(R.id.select_all);

			int[] cabView = { R.id.menu_read_only_apply, };

			if (buddiesAdapter == null) {

				RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_imbuddies);
				buddiesAdapter = new AddParticipantsAdapter(this, cabView);

				final ArrayList<ContentValues> alist_teamMembers = ContactsHandler.getInstance().teamMemberHashMap.get(strSid);

				buddiesAdapter.updateReadOnlyParticipantsList(prepareParticipantsList(), alist_teamMembers);
				buddiesAdapter.iEventType = WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS;
				recyclerView.setAdapter(buddiesAdapter);

			} else
				buddiesAdapter.notifyDataSetChanged();

			if (strSid != null) {
				buddiesAdapter.alreadyPartOfParticipants = ContactsHandler.getInstance().getTeamMemberList(strSid);
			}

			// Checking select-all selects every row; unchecking clears the adapter and the CAB
			// together.
			checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean isChecked = ((CheckBox) v).isChecked();
					if (isChecked) {
						buddiesAdapter.selecteAll();

					} else {

						buddiesAdapter.clearAll();
						buddiesAdapter.getWSCab().clearCAB();
					}
				}
			});

			showParticipantHeads();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in createReadOnlyBuddiesAdapter : " + e);
		}
	}

	/**
	 * Clears both the adapter's checks and the CAB so the two stay in sync.
	 */
	public void clearAllSelectedBuddy(View view) {
		try {

			buddiesAdapter.clearAll();
			buddiesAdapter.getWSCab().clearCAB();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[clearAllSelectedBuddy] Exception :: " + e);
		}
	}

	/**
	 * An empty selection is refused only when no member of the team has privilege "1". For
	 * example, a team with such a member and nothing selected still sends the request with "[]". A
	 * missing privilege value throws into the catch and nothing is sent.
	 */
	public void addReadOnlyParticipants() {
		try {
			APPMediator.getInstance().hideKeyBoard(this);
			ArrayList<ContentValues> selectedVlist = buddiesAdapter.getWSCab().getItems();

			boolean isOwnerExist = false;
			for (ContentValues values : ContactsHandler.getInstance().teamMemberHashMap.get(strSid)) {

				if (values.getAsString("privilege").trim().equals("1")) {
					isOwnerExist = true;
				}
			}

			if (!isOwnerExist && selectedVlist.size() == 0) {
				Toast.makeText(this, WorldSmartAlerts.TOAST_MESSAGE_READ_ONLY_MEMBERS_VALIDATION, Toast.LENGTH_SHORT).show();
				return;
			}

			String strParticipantsList = getParticipantsList();
			LoadingIndicator.getLoader().showProgress(this, "Applying Read-only settings ...", TAG);

			GroupEditHandler.getInstance().sendReqForReadOnlyUsers(strParticipantsList, strTeamName, strSid);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addReadOnlyParticipants] Exception :: " + e);
		}
	}
}
