/*
 * Backs an ExpandableListView whose groups are contact categories and whose children are
 * ContentValues rows. The header array is chosen by iRequestType, trimmed by updateHeadersName or
 * replaced by setConnectMeParams, and fixes both the group order and, through getGroup, which
 * per-category list each position reads. updateBuddiesMap copies those lists from the
 * ContactsHandler, PhoneContactsHandler, ImportedContactsHandler and ACEHandler singletons.
 * searchContacts filters the lists on a background executor and publishes the results on the UI
 * thread. Row taps open screens, hand a value to CallOptionActivity, or toggle membership in the
 * shared WSCab selection, and a one-second Timer refreshes the durations shown in active-call
 * rows.
 */
package com.veldarix.mobile.adapters.ucc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.ace.ACEView;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.fragment.ucc.ContactsFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.CallOptionActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.mobile.uiactivity.contact.AddNonStreamContactActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Group headers are plain strings. getGroupSize, showRespectiveView, checkConatctAvailbility and
 * forwardReShare_SelectionListener all switch on them, so a header renamed in the arrays below
 * must be renamed in those switches too, or getGroupSize falls to its default and reports zero
 * rows for it.
 */
public class ContactsAdapater extends BaseExpandableListAdapter {
	
	private String TAG = ContactsAdapater.class.getCanonicalName();
	private ImageLoader imageLoader = null;
	/**
	 * Per-group row lists, read by child position. updateBuddiesMap refills them with the
	 * handlers' own ContentValues references, since addAll copies references. Values the show
	 * methods write into a row (chatid, direct, tname) therefore also change the handler's object.
	 * searchForBuddy swaps in filtered subsets.
	 */
	private ArrayList<ContentValues> teamList = new ArrayList<ContentValues>();
	private ArrayList<ContentValues> companyUserList = new ArrayList<ContentValues>();
	private ArrayList<ContentValues> otherUserList = new ArrayList<ContentValues>();
	private ArrayList<ContentValues> acdHuntGroupsArrayList = new ArrayList<>();
	private ArrayList<ContentValues> activeCallsArrayList = new ArrayList<>();
	private ArrayList<ContentValues> importedList = new ArrayList<>();
	private ArrayList<ContentValues> phoneContactList = new ArrayList<>();
	/**
	 * Declared final, so it is only cleared and refilled in place by updateBuddiesMap, never
	 * replaced.
	 */
	private final ArrayList<ContentValues> arrayListFavourites = new ArrayList<ContentValues>();
	/**
	 * Static, so every adapter instance shares one worker thread, and queued searches run strictly
	 * one after another in submission order.
	 */
	private static ExecutorService threadExecuter = Executors.newSingleThreadExecutor();
	/**
	 * Lower-cased search text; empty means no search. While it is non-empty, getGroupView expands
	 * every group, onGroupCollapsed and onGroupExpanded skip persisting state, and row names are
	 * highlighted.
	 */
	private String strSearchText  = "";
	private ExpandableListView expandableListView = null;
	private Fragment parentFragment = null;
	/**
	 * Must be set through setActivity before the other-contacts group is expanded, since
	 * checkConatctAvailbility reads app_name through it. startTimer also uses it as the UI-thread
	 * fallback when the fragment has no activity.
	 */
	public Activity mActivity = null;
	/**
	 * Header text of the support team group added by updateHeadersName. getGroupView compares
	 * headers against it, ignoring case, to hide the expand icon and to open that team's stream on
	 * tap.
	 */
	private String supportTeamName="";
	
	/**
	 * Maps requestType, snapshots the contact lists, wires the WSCab selection bar and builds the
	 * headers, in that order. For example, requestType 500 ends with iRequestType 4 and
	 * isVMTransfer true, while -1 keeps the full header list.
	 */
	public ContactsAdapater(Fragment parentFragment,ExpandableListView expandableListView,int requestType) {
		this.expandableListView = expandableListView;
		this.parentFragment = parentFragment;
		imageLoader = new ImageLoader(parentFragment.getActivity().getApplicationContext());
		iRequestType = requestType;
		isVMTransfer = requestType == 500;
		if(requestType==500){
			iRequestType = 4;
		}
		// Runs while is_ConnectMe_Conatcts is still false, so teamList starts from teamArrayList.
		// A caller that later uses setConnectMeParams must call updateBuddiesMap again to load
		// partOfteamArrayList.
		updateBuddiesMap();
		wsCab = new WSCab(parentFragment.getActivity());
		wsCab.setWSCabEventsListener(wsCabListener);
		try {
			// The flag cannot be true yet, because setConnectMeParams can only run after
			// construction, so the constructor always calls updateHeadersName.
			if (!is_ConnectMe_Conatcts) {
				updateHeadersName();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[ContactsAdapater] Exceptiion : " + e);
		}
	}

	/**
	 * Set while an imported contact sits in the WSCab selection. processSelectedData refuses to
	 * toggle other rows until a deselect or clearCab resets it, which keeps imported and regular
	 * selections apart.
	 */
	boolean isImportContactSelected=false;
	
	private String strActiveCallsName="Active Calls"; 
	/**
	 * The index in this array is the group position. updateHeadersName replaces it with a trimmed
	 * copy and setConnectMeParams with connectMeConatctsHeaders, so positions shift whenever
	 * headers are rebuilt.
	 */
	public String[] headers = new String[] {strActiveCallsName, "Favorites", "Teams","Company Contacts","Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts" 	,"Personal and Global Contacts","Phone Contacts"};

	/**
	 * Used in place of headers whenever iRequestType is 4, by getGroupCount, getGroup,
	 * getGroupView, getChildView and the expand-state callbacks. updateHeadersName narrows it to
	 * two groups when isVMTransfer is set.
	 */
	public String[] calloption_headers = new String[] {"Favorites", "Company Contacts", "Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts","Personal and Global Contacts","Phone Contacts"};
	
	/**
	 * Header set for ConnectMe mode. Its PRODUCT_NAME Contacts group is backed by companyUserList.
	 */
	public String[] connectMeConatctsHeaders = new String[] {"Favorites","Teams",WorldsmartConstants.PRODUCT_NAME+" Contacts","Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts","Personal and Global Contacts"};
				
	/**
	 * Values the code tells apart: -1 shows every header, and 4 shows calloption_headers and sends
	 * picks to CallOptionActivity. Any other value shows only the first two headers and uses the
	 * forward/reshare selection bar.
	 */
	public int iRequestType = -1;
	
	private final boolean isVMTransfer;
 	
 	public boolean is_ConnectMe_Conatcts = false;
	
	/**
	 * ConnectMe selections: agent ids, team group ids and team sids. setConnectMeParams swaps in
	 * the caller's lists, so checkbox changes in doConnectMeConatctsOperation edit the caller's
	 * lists directly.
	 */
	private ArrayList<String> total_ContactsList = new ArrayList<String>();
	private ArrayList<String> total_GroupsList = new ArrayList<String>();
	private ArrayList<String> total_Groups_SidList = new ArrayList<String>();
	
	/**
	 * Switches to ConnectMe mode. It keeps the list references without copying, installs
	 * connectMeConatctsHeaders, and makes most show methods skip their tap and long-press
	 * handlers. Rows are not reloaded here.
	 */
	public void setConnectMeParams(Boolean is_ConnectMe_Conatcts,ArrayList<String>total_ContactsList, ArrayList<String>total_GroupsList, ArrayList<String>total_Groups_SidList){
		this.total_ContactsList = total_ContactsList;
		this.total_GroupsList = total_GroupsList;
		this.total_Groups_SidList = total_Groups_SidList;
		this.is_ConnectMe_Conatcts = is_ConnectMe_Conatcts;
		headers =connectMeConatctsHeaders;
	}
	
	/**
	 * Rebuilds headers from the hunt-group flag, the support team, the request type and the user
	 * type. Example for type 1 with the flag off and a support team named "Help": the default
	 * array gains "Help" at the end and loses "Active Calls", so it starts with "Favorites" and
	 * "Teams", the two groups getGroupCount exposes for that type.
	 */
	public void updateHeadersName(){
		try {
			// A value of 1 rebuilds headers with "Groups" after the other-contacts entry. This
			// replaces any array installed earlier, including one from setConnectMeParams.
			if(WSSharePreferences.getInstance().getIntParamSBEnable("isacdhuntgroupenabled")==1){
				headers = new String[] {strActiveCallsName, "Favorites","Teams","Company Contacts","Other "+ WorldsmartConstants.PRODUCT_NAME + " Contacts" ,"Groups","Personal and Global Contacts","Phone Contacts"};
				if(isVMTransfer){
					calloption_headers= new String[] { "Company Contacts","Groups"};
				}else{
					calloption_headers= new String[] {"Favorites", "Company Contacts", "Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts","Groups","Personal and Global Contacts","Phone Contacts"};
				}
			}else{
				if(isVMTransfer){
					calloption_headers= new String[] { "Company Contacts","Groups"};
				}else{
					calloption_headers=calloption_headers;
				}
			}
			
			// loadSupportTeam fills supportTeamConObj. A null tname adds no header, and an empty
			// one is shown as "Support Team".
			ContactsHandler.getInstance().loadSupportTeam();
			supportTeamName=ContactsHandler.getInstance().supportTeamConObj.getAsString("tname");
			if (supportTeamName!=null) {
				if (supportTeamName.isEmpty()) {
					supportTeamName = "Support Team";
				}
				// ArrayUtils.add returns a new array with the name as its last element, so the
				// support team group comes after every built-in group.
				headers=ArrayUtils.add(headers,supportTeamName);
			}
			
			// removeElements returns a new array without the first occurrence of each named value,
			// and it ignores values that are not present.
			if(WSSharePreferences.getInstance().getIntParamSBEnable("isacdhuntgroupenabled")!=1){
				headers=  ArrayUtils.removeElements(headers, "Groups");
			}
			
			// Dropping Active Calls makes positions 0 and 1, the only ones type 1 shows, Favorites
			// and Teams, unless the next step removes Teams.
			if(iRequestType==1){
				headers= ArrayUtils.removeElements(headers,strActiveCallsName);
			}
			
			if (supportTeamName != null) {
				if (supportTeamName.isEmpty()) {
					headers= ArrayUtils.removeElements(headers,supportTeamName);
				}
			}
			
			// For users reported by isBVBUSer, the teams, other-contacts and support team groups
			// are hidden.
			if(APPMediator.getInstance().isBVBUSer()){
				headers= ArrayUtils.removeElements(headers,"Teams","Other "+ WorldsmartConstants.PRODUCT_NAME + " Contacts",supportTeamName);
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateHeadersName] Exceptiion : " + e);
		}
	}
	
	public void setActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}
	
	/**
	 * Non-null exactly while the active-call refresh is scheduled. stopCallTimer clears it so that
	 * checkAndStartCallTimer can start a fresh one.
	 */
	private Timer callTimer=null;
	private WSCab wsCab=null;
	private WSCabListener wsCabListener = new WSCabListener();
	/**
	 * Passed to ACEView when active-call rows are bound, so those views can start the refresh
	 * timer.
	 */
	private ACEViewListener aceViewListener = new ACEViewListener();
	
	public WSCab getWSCab() {
		return wsCab;
	}

	/**
	 * Receives WSCab action-bar events. Only the refresh, temp team, clear, favourite and delete
	 * events act here; the other callbacks are empty.
	 */
	public class WSCabListener implements WSCab.WSCabEventsListener{

		@Override
		public void add() {

		}

		@Override
		public void extraData(ContentValues extraData) {

		}

		@Override
		public void reShare() {}

		@Override
		public void forward() {}
		
		@Override
		public void addReadOnlyParticipants() {}

		@Override
		public void teamDelete() {}
		
		@Override
		public void notifyAdapter() {
			// Redraws rows so their checkboxes match the bar's items, then posts the
			// forward/reshare list update notification.
			notifyDataSetChanged();
			WSNotification.getInstance().sendNotification("notification_update_forward_reshare_list", null);
		}

		@Override
		public void doDeselectAll() {
			
		}

		@Override
		public void doSelectAll() {
			
		}

		@Override
		public void teamArchive() {
			
		}

		@Override
		public void teamHide() {
		}

		@Override
		public void export() {
			
		}

		@Override
		public void rename() {
			
		}

		@Override
		public void permanentDelete() {
			
		}

		@Override
		public void doRestore() {
			
		}

		@Override
		public void tempTeam() {
			WSNotification.getInstance().sendNotification("notification_temp_team_create", "Contact Temp Team");
		}

		@Override
		public void clearCab() {
			// Lifts the block that isImportContactSelected puts on processSelectedData once the
			// bar is cleared.
			isImportContactSelected = false;
		}

		@Override
		public void doUnFavourite() {
			// Passes the bar's current items, or null without a bar, together with false to unmark
			// them as favorites; doFavourite passes true.
			ContactsHandler.getInstance().updateFavouriteToUsers(wsCab != null ? wsCab.getItems() : null, false, null);
		}

		@Override
		public void doFavourite() {
			ContactsHandler.getInstance().updateFavouriteToUsers(wsCab != null ? wsCab.getItems() : null, true, null);
		}

		@Override
		public void delete() {
			// Only posts a notification; this class does not remove the contact itself.
			WSNotification.getInstance().sendNotification("notification_delete_import_contact", "delete import contact");
		}
	}

	/**
	 * Refreshes every per-group list from the handler singletons and rebuilds the active-call
	 * rows. Call it before notifyDataSetChanged whenever handler data changes or a search is
	 * cleared. An exception stops the remaining copies, so the lists after it keep their old
	 * content.
	 */
	public void updateBuddiesMap() {
		try {
			teamList.clear();
			// Type 1 leaves out teams whose privilege is "1". A team with no privilege value
			// throws inside the inner try, which leaves teamList empty for this pass while the
			// other lists still load.
			if (iRequestType == 1) {
				try {
					ArrayList<ContentValues> arrayList = new ArrayList<>();
					for (ContentValues contentValues : ContactsHandler.getInstance().teamArrayList) {
						if (!contentValues.getAsString("privilege").equals("1")) {
							arrayList.add(contentValues);
						}
					}
					teamList.addAll(arrayList);
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[updateBuddiesMap] Exceptiion : " + e);
				}
			} else if (is_ConnectMe_Conatcts) {
				teamList.addAll(ContactsHandler.getInstance().partOfteamArrayList);
			} else {
				teamList.addAll(ContactsHandler.getInstance().teamArrayList);
			}
			acdHuntGroupsArrayList.clear();
			acdHuntGroupsArrayList.addAll(ContactsHandler.getInstance().acdHuntGroupsArrayList);
			companyUserList.clear();
			companyUserList.addAll(ContactsHandler.getInstance().companyContactsArrayList);
			otherUserList.clear();
			otherUserList.addAll(ContactsHandler.getInstance().otherContactsArrayList);
			phoneContactList.clear();
			phoneContactList.addAll(PhoneContactsHandler.getInstance().phoneList);
			importedList.clear();
			importedList.addAll(ImportedContactsHandler.getInstance().contactList);
			arrayListFavourites.clear();
			arrayListFavourites.addAll(ContactsHandler.getInstance().favoriteContactList);
			activeCallsArrayList.clear();
			// The call-option screen (type 4) gets no active-call rows, so this list stays empty
			// there.
			if (iRequestType != 4) {
				// Each parked call becomes a row with recent_type 11, keyed by CallId and labelled
				// with the caller. The row also carries ParkNumber and ParkTimeOut for ACEView and
				// the refresh timer.
				ArrayList<ContentValues> callParkList = ACEHandler.getInstance().getCallParkList();
				if (callParkList.size() > 0) {
					for (ContentValues callParkObj : callParkList) {
						ContentValues obj = new ContentValues();
						obj.put("recent_type", 11);
						obj.put("uid", callParkObj.getAsString("CallId"));
						obj.put("tname", callParkObj.getAsString("Caller"));
						obj.put("ParkNumber", callParkObj.getAsString("ParkNumber"));
						obj.put("ParkTimeOut", callParkObj.getAsLong("ParkTimeOut"));
						obj.put("msgtype", "ParkTimeOut");
						activeCallsArrayList.add(obj);
					}
				}
				// Each live call becomes a row with recent_type 8. Its label is the incoming
				// number for incoming calls and the dialed number otherwise, and null map entries
				// are skipped.
				HashMap<String, ACECallObject> callList = ACEHandler.getInstance().getCallList();
				if (callList.size() > 0) {
					Set<?> keys = callList.keySet();
					Iterator<?> it = keys.iterator();
					while (it.hasNext()) {
						String call_uid = it.next().toString();
						ACECallObject aceCallObject = callList.get(call_uid);
						if (aceCallObject != null) {
							String phoneNumber = "";
							if (aceCallObject.isIncomingCall()) {
								phoneNumber = aceCallObject.getIncomingNumber();
							} else {
								phoneNumber = aceCallObject.getDialedNumber();
							}
							ContentValues obj = new ContentValues();
							obj.put("recent_type", 8);
							obj.put("msgtype", 40);
							obj.put("uid", aceCallObject.getUid());
							obj.put("tname", phoneNumber);
							activeCallsArrayList.add(obj);
						}
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateBuddiesMap] Exceptiion : " + e);
		}
	}

	
	
	/**
	 * Group ids step by 1000; for example, group 3 gets 3000.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition * 1000L;
	}

	/**
	 * Child ids combine both positions; for example, group 2, child 5 gives 2005. They stay
	 * distinct only while each group holds fewer than 1000 children.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return groupPosition * 1000 + childPosition;
	}

	
	public String getSearchString(){
		return strSearchText;
	}
	
	/**
	 * Binds a header row: label, expand icon, saved expand state, the optional more menu or tap
	 * action, and the empty-group message. It calls expandGroup and collapseGroup itself, so
	 * binding a header can change what the list shows.
	 */
	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
		try {
			if (!(convertView instanceof View)) {
				convertView = null;
			}
			if (convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) parentFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.buddygroupview,parent, false);
			}

			TextView lblListHeader = (TextView) convertView.findViewById(R.id.txt_group);
			ImageView ivMore = (ImageView)convertView.findViewById(R.id.iv_team_more);
			ivMore.setVisibility(View.GONE);
			String strHeaderName = null;
			
			
			// Type 4 reads calloption_headers and every other type reads headers, matching
			// getGroup.
			if (iRequestType == 4) {
				strHeaderName = calloption_headers[groupPosition];
			} else {
				strHeaderName = headers[groupPosition];
			}
			lblListHeader.setText(strHeaderName);
			// The expand icon is hidden for Active Calls and, outside ConnectMe mode, for the
			// support team header, which gets no child rows from getGroupSize and opens its stream
			// on tap instead.
			if ((is_ConnectMe_Conatcts || !strHeaderName.equalsIgnoreCase(supportTeamName)) && !strHeaderName.equalsIgnoreCase(strActiveCallsName)) {
				((ImageView) convertView.findViewById(R.id.groupexpcol)).setVisibility(View.VISIBLE);
			}else{
				((ImageView) convertView.findViewById(R.id.groupexpcol)).setVisibility(View.GONE);
			}
			((ImageView) convertView.findViewById(R.id.groupexpcol)).setImageResource(isExpanded ? R.drawable.collapse : R.drawable.expand);
			
			// Without a search, the saved WS_GROUP_<header> flag decides expansion. When
			// expandGroup or collapseGroup actually change a group's state, the list reports back
			// through onGroupExpanded or onGroupCollapsed, which rewrite that same flag.
			if (strSearchText.isEmpty()) {
				boolean isCollapsed = false;
				if (iRequestType == 4) {
					isCollapsed = WSSharePreferences.getInstance().getBoolParam("WS_GROUP_" + calloption_headers[groupPosition]);
				} else {
					isCollapsed = WSSharePreferences.getInstance().getBoolParam("WS_GROUP_" + headers[groupPosition]);
				}
				if (isCollapsed) {
					expandableListView.collapseGroup(groupPosition);
				} else {
					expandableListView.expandGroup(groupPosition);
				}
				// An empty Phone Contacts group is collapsed whatever its saved state. If it was
				// open, that collapse reaches onGroupCollapsed, which saves the collapsed flag for
				// it.
				if (strHeaderName.equalsIgnoreCase("Phone Contacts") && phoneContactList != null && phoneContactList.size() <= 0) {
					expandableListView.collapseGroup(groupPosition);
				} else if (strHeaderName.equalsIgnoreCase("Phone Contacts") && !isCollapsed) {
					expandableListView.expandGroup(groupPosition);
				} 
			} else {
				// During a search every group is shown expanded, and onGroupExpanded skips saving
				// that state, so the saved choices come back once the search is cleared.
				expandableListView.expandGroup(groupPosition);
			}
			if (strHeaderName.equalsIgnoreCase(strActiveCallsName)) {//For Active calls always expand
				expandableListView.expandGroup(groupPosition);
			} 
			// Header views are recycled, so the click handler of an earlier header, such as the
			// support team one, is removed before rebinding.
			convertView.setOnClickListener(null);
			convertView.setClickable(false);
			// Only the Personal and Global Contacts header gets a more menu, with the item that
			// opens AddNonStreamContactActivity. onClickTeamMoreOptions receives a null row here,
			// and its Add Contact branch is the only one that does not read the row.
			if (!is_ConnectMe_Conatcts && strHeaderName.equalsIgnoreCase("Personal and Global Contacts")) {
				final PopupMenu popupMenu = new PopupMenu(parentFragment.getActivity(), ivMore);
				invokePopUpIcons(popupMenu, ivMore);
				popupMenu.getMenuInflater().inflate(R.menu.menu_team_options, popupMenu.getMenu());
				popupMenu.getMenu().findItem(R.id.team_add_non_stream_contact).setVisible(true);
				ivMore.setVisibility(View.VISIBLE);
				ivMore.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickTeamMoreOptions(popupMenu,null);
					}
				});
			}else if (!is_ConnectMe_Conatcts && strHeaderName.equalsIgnoreCase(supportTeamName)) {
				// A tap on the support team header opens its stream as a non-direct chat, using
				// the sid and tname from supportTeamConObj.
				convertView.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						Intent acsActivity = new Intent(parentFragment.getActivity(), StreamsActivity.class);
						Bundle sentData = new Bundle();
						sentData.putString("sid",ContactsHandler.getInstance().supportTeamConObj.getAsString("sid"));
						sentData.putBoolean("direct", false);
						sentData.putString("tname",ContactsHandler.getInstance().supportTeamConObj.getAsString("tname"));
						acsActivity.putExtras(sentData);
						acsActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						parentFragment.getActivity().startActivity(acsActivity);
					}
				});
			}
			// The empty-group message is checked only for expanded groups and is hidden on
			// collapsed ones.
			if (isExpanded) {
				checkConatctAvailbility(groupPosition, convertView);
			} else {
				convertView.findViewById(R.id.no_contact_found).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getGroupView] Exception : " + e);
		}
		return convertView;
	}

	/**
	 * Binds one child row. It resets the recycled view, picks the active-call or contact layout
	 * and the avatar style, then hands off to showRespectiveView, the ConnectMe checkbox logic and
	 * the selection checkbox. Exceptions are logged and the partly bound view is returned.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		if (!(convertView instanceof View)) {
			convertView = null;
		}
		try {
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) parentFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = layoutInflater.inflate(R.layout.buddyview, parent, false);
			}
			
			// getGroup already picks calloption_headers for type 4, so this name matches the array
			// used further down.
			String strHeaderName = getGroup(groupPosition);
			
			// Active-call rows use a separate layout inside the same row view. Both layouts are
			// toggled on every bind because a recycled view may come from either kind of group.
			if (activeCallsArrayList.size() > 0 && strHeaderName.equalsIgnoreCase(strActiveCallsName)) {
				convertView.findViewById(R.id.rl_buddy_main_layout).setVisibility(View.GONE);
				convertView.findViewById(R.id.ll_activecall_layout).setVisibility(View.VISIBLE);
			} else {
				convertView.findViewById(R.id.rl_buddy_main_layout).setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.ll_activecall_layout).setVisibility(View.GONE);
			}

			// Recycled rows keep their previous state, so the status icon, more icon and
			// imported-contact badge are hidden here. Only the show method for the current group
			// turns them back on.
			convertView.findViewById(R.id.img_status).setVisibility(View.GONE);
			convertView.findViewById(R.id.iv_team_more).setVisibility(View.GONE);
			convertView.findViewById(R.id.imported_contact_type_icon).setVisibility(View.GONE);
			if( is_ConnectMe_Conatcts && convertView.findViewById(R.id.select_buddy_checkbox)!=null){
				((CheckBox)convertView.findViewById(R.id.select_buddy_checkbox)).setVisibility(View.VISIBLE);
			}
			// Hunt-group rows show a letter tile instead of the avatar. showACDHuntGroupsView may
			// still switch back to the avatar when the title does not start with a letter.
			if(iRequestType==4){
				ImageView img_buddy=(ImageView) convertView.findViewById(R.id.img_buddy);
				TextView img_group_alpha=(TextView)convertView.findViewById(R.id.img_group_alphabet);
				if(img_buddy!=null && img_group_alpha!=null){
					if(calloption_headers[groupPosition].equalsIgnoreCase("Groups")){
						img_buddy.setVisibility(View.GONE);
						img_group_alpha.setVisibility(View.VISIBLE);
					}else{
						img_buddy.setVisibility(View.VISIBLE);
						img_group_alpha.setVisibility(View.GONE);
					}
				}
			}else{
				if(!strHeaderName.equalsIgnoreCase(strActiveCallsName)){
					ImageView img_buddy=(ImageView) convertView.findViewById(R.id.img_buddy);
					TextView img_group_alpha=(TextView)convertView.findViewById(R.id.img_group_alphabet);
					if(img_buddy!=null && img_group_alpha!=null){
						if(headers[groupPosition].equalsIgnoreCase("Groups")){
							img_buddy.setVisibility(View.GONE);
							img_group_alpha.setVisibility(View.VISIBLE);
						}else{
							img_buddy.setVisibility(View.VISIBLE);
							img_group_alpha.setVisibility(View.GONE);
						}
					}
				}
			}

			showRespectiveView(groupPosition, childPosition, convertView);
			
			// In ConnectMe mode rows get the ConnectMe checkbox instead of the tap and long-press
			// handlers, which most show methods skip in that mode.
			if(is_ConnectMe_Conatcts){
				doConnectMeConatctsOperation(groupPosition, childPosition, convertView);
			}
			
			// Matches the selection checkbox to the WSCab items for Teams, Company Contacts and
			// Favorites rows, and lets a direct tap on the checkbox toggle selection.
			if (convertView.findViewById(R.id.chkBox) != null) {
				forwardReShare_SelectionListener((CheckBox) convertView.findViewById(R.id.chkBox), groupPosition, childPosition);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in  getChildView: " + e);
		}
		return convertView;
	}
	
	/**
	 * Row data is fetched by position inside the show methods, so no child object is exposed here.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	/**
	 * Hands off to getGroupSize, so any header it does not match reports zero children.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			return getGroupSize(groupPosition);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getChildrenCount] Exception : " + e);
		}
		return 0;
	}

	/**
	 * Example: with the default seven headers and type -1, this returns 8 once a support team name
	 * has been appended. Types other than -1 and 4 are capped at 2 groups.
	 */
	@Override
	public int getGroupCount() {
		try {
			if (iRequestType == -1) {
				return headers.length;
			} else if (iRequestType == 4) {
				return calloption_headers.length;
			} else {
				return 2;
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getGroupCount] Exception : " + e);
		}
		return 0;
	}

	/**
	 * Returns the header string that all per-group dispatch uses. An out-of-range position is
	 * logged and yields null, which makes a caller's switch throw into that caller's own catch.
	 */
	@Override
	public String getGroup(int groupPosition) {
		try {
			if (iRequestType == 4) {
				return calloption_headers[groupPosition];
			} else {
				return headers[groupPosition];
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getGroup] Exception : " + e);
		}
		return null;
	}

	/**
	 * Binds a child row by dispatching on the header text. The two PRODUCT_NAME headers are tested
	 * first because switch labels must be constants; those tests ignore case, while the switch
	 * labels must match exactly.
	 */
	private void showRespectiveView(int groupPosition, int childPosition, View view) {
		try {
			String groupId = getGroup(groupPosition);
			if (("Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts").equalsIgnoreCase(groupId)){
				showOtherContact(childPosition, view);
			}else if(groupId.equalsIgnoreCase(WorldsmartConstants.PRODUCT_NAME + " Contacts")){
				showCompanyContact(childPosition, view);
			}else{
				switch (groupId) {
				case "Phone Contacts":
					showPhoneContact(childPosition, view);
					break;
				case "Favorites":
					showFavouriteChildView(childPosition, view);
					break;
				case "Company Contacts":
					showCompanyContact(childPosition, view);
					break;
				case "Teams":
					showTeamName(childPosition, view);
					break;
				case "Groups":
					showACDHuntGroupsView(childPosition, view);
					break;
				case "Personal and Global Contacts":
					showImpotedContact(childPosition, view);
					break;
				// These rows are built by updateBuddiesMap. Rows with recent_type 11 come from the
				// call park list and get the park view; all other rows get the live-call view.
				case "Active Calls":
					try {
						final ContentValues contentValues = activeCallsArrayList.get(childPosition);
						String strTname = contentValues.getAsString("tname");
						imageLoader.displayBuddyImage(strTname, (ImageView) view.findViewById(R.id.noti_buddyimage));
						// The uid stored as the tag is the key updateUIOnTimer uses to find the
						// live or parked call for this row.
						view.setTag(contentValues.getAsString("uid"));
						if (contentValues.getAsInteger("recent_type") == 11) {
							ACEView.getInstance().showCallParkView(view, contentValues, parentFragment.getActivity(), null, aceViewListener);
						} else {
							ACEView.getInstance().showLiveAudioCall(view, contentValues, parentFragment, parentFragment.getActivity(), null, aceViewListener);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ACEView.getInstance().onClickActiveCallView(contentValues, parentFragment.getActivity());
							}
						});
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[getGroupId] Exception in Active Calls case : " +  e);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showRespectiveView] Exception : " + e);
		}
	}

	/**
	 * Returns the size of the list behind the header. A header with no case, such as the support
	 * team name, has zero children.
	 */
	private int getGroupSize(int groupPosition) {
		try {
			String groupId = getGroup(groupPosition);
			if (("Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts").equalsIgnoreCase(groupId)){
				return otherUserList.size();
			}else if(groupId.equalsIgnoreCase(WorldsmartConstants.PRODUCT_NAME + " Contacts")){
				return companyUserList.size();
			}else{
				switch (groupId) {
				case "Phone Contacts":
					return phoneContactList.size();
				case "Favorites":
					return arrayListFavourites.size();
				case "Company Contacts":
					return companyUserList.size();
				case "Teams":
					return teamList.size();
				case "Groups":
					return acdHuntGroupsArrayList.size();
				case "Personal and Global Contacts":
					return importedList.size();
				case "Active Calls":
					return activeCallsArrayList.size();
				default:
					break;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getGroupId] Exception : " +  e);
		}
		return 0;
	}
	
	@Override
	public boolean isChildSelectable(int parent, int child) {
		return true;
	}
	
	/**
	 * Ids come from positions (see getChildId), so they stay stable only while a row keeps its
	 * position.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	/**
	 * Makes PopupMenu draw item icons: it finds the field named mPopup through reflection and
	 * calls setForceShowIcon(true) on the object it holds. Only fields declared on the PopupMenu
	 * class itself are searched. If the field or method is missing, the exception is logged and
	 * the menu shows without icons.
	 */
	private void invokePopUpIcons(PopupMenu popupMenu, View anchor) {
		try {
			Field mField[] = popupMenu.getClass().getDeclaredFields();
			for (Field f : mField) {
				if ("mPopup".equals(f.getName())) {
					f.setAccessible(true);
					Object mMenu = f.get(popupMenu);
					Class<?> mClasses = Class.forName(mMenu.getClass().getName());
					Method mMethods = mClasses.getMethod("setForceShowIcon", boolean.class);
					mMethods.invoke(mMenu, true);
					break;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[invokePopUpIcons] Exception : " + e);
		}
	}
	
	/**
	 * Binds a team row: name and archived label, team type, avatar or broadcast image, tap
	 * handlers, and the owner-only more menu. It writes chatid (a copy of sid) and direct 0 into
	 * the team's shared ContentValues.
	 */
	private void showTeamName(int childPosition, View view) {
		try {
			final ContentValues contentValues = teamList.get(childPosition);
			if (contentValues == null) return;

			final CheckBox cb_buddycheckbox;
			final TextView tv_extension;
			final TextView tv_archive;
			final TextView txt_headerText;
			final ImageView iv_buddyImage;
			final ImageView broadcastMsgIcon;
			cb_buddycheckbox = view.findViewById(R.id.chkBox);
			final ImageView moreIcon = view.findViewById(R.id.iv_team_more);

			tv_extension = view.findViewById(R.id.txt_headername);
			tv_archive = view.findViewById(R.id.tv_archived);
			tv_archive.setVisibility(View.GONE);
			// getAsInteger is unboxed here, so a team without is_archived throws, and the catch
			// leaves the row partly bound.
			if (contentValues.getAsInteger("is_archived") == 1) {
				tv_extension.setText(contentValues.getAsString("tname"));
				tv_archive.setVisibility(View.VISIBLE);
			}else{
				tv_extension.setText(contentValues.getAsString("tname"));
				tv_archive.setVisibility(View.GONE);
			}
			txt_headerText = view.findViewById(R.id.txt_header_status);
			txt_headerText.setText(getTeamType(contentValues.getAsString("teamstreamtype")));
			iv_buddyImage = view.findViewById(R.id.img_buddy);
			broadcastMsgIcon = view.findViewById(R.id.broadcast_msg_icon);
			final String strGroup_ID = contentValues.getAsString("sid");
			contentValues.put("chatid", contentValues.getAsString("sid"));
			contentValues.put("direct", 0);
			try {
				// Team type "1" with mode_of_join "0" shows the broadcast image, and shows the
				// badge only when displayBroadcastImage reports success. A missing value throws,
				// and the catch falls back to the plain group image.
				if (contentValues.getAsString("teamstreamtype").trim().equals("1") && contentValues.getAsString("mode_of_join").trim().equals("0")) {
					if(imageLoader.displayBroadcastImage(strGroup_ID, iv_buddyImage, "group")){
						broadcastMsgIcon.setVisibility(View.VISIBLE);
					}else {
						broadcastMsgIcon.setVisibility(View.GONE);
					}
				} else {
					imageLoader.displayBuddyImage(strGroup_ID, iv_buddyImage, "group");
					broadcastMsgIcon.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				imageLoader.displayBuddyImage(strGroup_ID, iv_buddyImage, "group");
				broadcastMsgIcon.setVisibility(View.GONE);
			}
			final PopupMenu popupMenu = new PopupMenu(parentFragment.getActivity(), moreIcon);
			invokePopUpIcons(popupMenu, moreIcon);
			popupMenu.getMenuInflater().inflate(R.menu.menu_team_options, popupMenu.getMenu());
			if (!is_ConnectMe_Conatcts) {
				// Passing null row data makes a long-press on a team show the "Temporary Team only
				// with contacts" toast instead of selecting it.
				setOnLongClickListener(view.findViewById(R.id.buddylaout),null,null);	
				((RelativeLayout) view.findViewById(R.id.buddylaout)).setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						onGroupChatIconTap(cb_buddycheckbox, contentValues);
					}
				});
				((ImageView) view.findViewById(R.id.img_buddy)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onGroupImageClick(cb_buddycheckbox, contentValues);
					}
				});
				// The more icon appears only for owners of a team other than the one returned by
				// getColleagesGroupSid. In ConnectMe mode this block is skipped, so the icon stays
				// hidden by getChildView's reset.
				if (isHavingOwnerPrivilage(contentValues.getAsString("sid")) && !strGroup_ID.equalsIgnoreCase(APPMediator.getInstance().getColleagesGroupSid())) {
					popupMenu.getMenu().findItem(R.id.team_delete).setVisible(true);
					moreIcon.setVisibility(View.VISIBLE);
				} else {
					moreIcon.setVisibility(View.GONE);
				}
			}

			if (contentValues.getAsInteger("is_archived") == 1) {
				txt_headerText.setText(getTeamType(contentValues.getAsString("teamstreamtype")));
			}
			moreIcon.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					onClickTeamMoreOptions(popupMenu,contentValues);
				}
			});
			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showTeamName] Exception : " + e);
		}
	}
	
	/**
	 * Installs the item handler for a team, hunt-group or Personal and Global Contacts menu, then
	 * shows the menu. Items are matched by title text, so titles in menu_team_options must equal
	 * these case labels. Returning false leaves the click unconsumed.
	 */
	private void onClickTeamMoreOptions(PopupMenu popupMenu,final ContentValues contentValues) {
		try {
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {		
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					final String selOption = item.getTitle().toString();
					switch (selOption) {
					case "Call":
						try {
							// A hunt-group call is sent as title, extension, did and grouptype.
							// Any failure, including a null row, is silently ignored.
							final String[] callInfo = {contentValues.getAsString("title"), contentValues.getAsString("extension"), contentValues.getAsString("did"), contentValues.getAsString("grouptype")};
							WSNotification.getInstance().sendNotification("ws_notification_acdhuntgrupcallevents", "acd_hunt_group_call", callInfo);
						} catch (Exception e) {
						}
						break;
					// The team is looked up again by sid, and that record is what goes to the
					// delete confirmation.
					case "Delete team":
						ArrayList<ContentValues> teams = new ArrayList<>();
						teams.add(ContactsHandler.getInstance().getTeam(contentValues.getAsString("sid")));
						StreamHandler.getInstance().deleteTeamConfirmation(parentFragment.getActivity(), teams);
						break;
					// Archive and unarchive share one branch; the row's current is_archived value
					// is handed to archiveTeamConfirmation.
					case "Archive team":
					case "Unarchive team":
						ArrayList<ContentValues> streamIds = new ArrayList<>();
						ContentValues object = ContactsHandler.getInstance().getTeam(contentValues.getAsString("sid"));
						WSLog.writeInfoLog(TAG, "onClickTeamMoreOptions : " +  object);
						streamIds.add(object);
						StreamHandler.getInstance().archiveTeamConfirmation(parentFragment.getActivity(), contentValues.getAsString("tname"), streamIds, contentValues.getAsInteger("is_archived"));
						break;
					// The key_show_archived_teams value is written before showHiddenArchivedTeams
					// is called, so it is already stored when that call runs.
					case "Show archived teams":
						WSSharePreferences.getInstance().setIntParam("key_show_archived_teams", 1);
						StreamHandler.getInstance().showHiddenArchivedTeams();
						break;
					case "Hide archived teams":
						WSSharePreferences.getInstance().setIntParam("key_show_archived_teams", 0);
						StreamHandler.getInstance().showHiddenArchivedTeams();
						break;
					case "Add Contact":
						try {
							Intent acsActivity = new Intent(parentFragment.getActivity(), AddNonStreamContactActivity.class);
							parentFragment.getActivity().startActivity(acsActivity);
						} catch (Exception e) {
							WSLog.writeErrLog(TAG, "[onClickTeamMoreOptions] Exception 1111 : " + e);
						}
						break;
					}
					return false;
				}
			});
			popupMenu.show();		
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickTeamMoreOptions] Exception : " + e);
		}
	}

	/**
	 * Loads the team's member list and asks ContactsHandler whether it grants owner privilege. Any
	 * error counts as not an owner, which hides the more icon.
	 */
	private boolean isHavingOwnerPrivilage(String sid) {
		try {
			ArrayList<ContentValues> teamMember = ContactsHandler.getInstance().getTeamMemberList(sid);
			return ContactsHandler.getInstance().isHavingOwnerPrivilege(teamMember);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in isHavingOwnerPrivilage : " + e);
		}
		return false;
	}

	/**
	 * Maps teamstreamtype "1" to "4" onto a label. Any other value gives an empty label, and a
	 * null input is caught and also gives an empty label.
	 */
	private String getTeamType(String teamStreamType) {
		String strStreamTeamLabel = "";
		try {
			if (teamStreamType.equals("1")) {
				strStreamTeamLabel = "Display Team";
			} else if (teamStreamType.equals("2")) {
				strStreamTeamLabel = "Private Team";
			} else if (teamStreamType.equals("3")) {
				strStreamTeamLabel = "Company Team";
			} else if (teamStreamType.equals("4")) {
				strStreamTeamLabel = "Public Team";
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showTeamName] Exception : " + e);
		}
		return strStreamTeamLabel;
	}

	/**
	 * Binds a company contact row. Outside ConnectMe mode, a tap opens or selects, a long-press
	 * selects, and the avatar opens the profile. Before the handlers are set, it rewrites chatid
	 * from sid, tname from buddyid and direct to 1 on the contact's ContentValues.
	 */
	private void showCompanyContact(int childPosition, View view) {
		try {
			final ContentValues contentValues = companyUserList.get(childPosition);
			if (contentValues == null) return;
			// The status icon is shown again here because getChildView hid it on the recycled
			// view.
			view.findViewById(R.id.img_status).setVisibility(View.VISIBLE);

			final CheckBox cb_buddycheckbox;
			cb_buddycheckbox = (CheckBox) view.findViewById(R.id.chkBox);			
			makeBuddyVisible(view, contentValues);
			contentValues.put("chatid", contentValues.getAsString("sid"));
			contentValues.put("tname", contentValues.getAsString("buddyid"));
			contentValues.put("direct", 1);

			if (!is_ConnectMe_Conatcts) {
				setOnLongClickListener(view.findViewById(R.id.buddylaout),cb_buddycheckbox, contentValues);
				view.findViewById(R.id.buddylaout).setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						buddyOnClick(cb_buddycheckbox, contentValues);
					}
				});
				view.findViewById(R.id.img_buddy).setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						onImageClick(contentValues);
					}
				});	
			}

			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showCompanyContact] Exception : " + e);
		}
	}

	/**
	 * Same binding and field rewrites as showCompanyContact, but reading otherUserList.
	 */
	private void showOtherContact(int childPosition, View view) {
		try {
			final ContentValues contentValues = otherUserList.get(childPosition);
			if (contentValues == null) return;
			view.findViewById(R.id.img_status).setVisibility(View.VISIBLE);
			final CheckBox cb_buddycheckbox = (CheckBox) view.findViewById(R.id.chkBox);			
			makeBuddyVisible(view, contentValues);
			contentValues.put("chatid", contentValues.getAsString("sid"));
			contentValues.put("tname", contentValues.getAsString("buddyid"));
			contentValues.put("direct", 1);

			if (!is_ConnectMe_Conatcts) {
				setOnLongClickListener(view.findViewById(R.id.buddylaout),cb_buddycheckbox, contentValues);
				view.findViewById(R.id.buddylaout).setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						buddyOnClick(cb_buddycheckbox, contentValues);
					}
				});
				view.findViewById(R.id.img_buddy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onImageClick(contentValues);
					}
				});
			}
			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showOtherContact] Exception : " + e);
		}
	}
	
	/**
	 * Binds a Personal and Global Contacts row: source badge, agent name, number or name fallback,
	 * and a generic avatar. Outside ConnectMe mode, each of its three handlers first runs the
	 * emergency-number check and stops when that check returns true.
	 */
	private void showImpotedContact(int childPosition, View view) {
		try {
			final ContentValues contentValues = importedList.get(childPosition);
			if (contentValues == null) return;

			final CheckBox cb_buddycheckbox;
			cb_buddycheckbox = view.findViewById(R.id.chkBox);			
			final ImageView img_status = view.findViewById(R.id.img_status);
			showContactTypeIconForImportedContact(contentValues.getAsString("groupicon"), view);
			// The status icon starts as the offline image and is swapped for the phone icon when
			// the contact has a number.
			img_status.setVisibility(View.VISIBLE);
			img_status.setImageResource(R.drawable.offline);
			TextView txt_headername = (TextView) view.findViewById(R.id.txt_headername);
			String strAgentName = ContactsHandler.getInstance().getAgentNameForImportedContact(contentValues);
			txt_headername.setText(strAgentName);
			final String strPhNumber = ImportedContactsHandler.getInstance().getPhoneNumber(contentValues);
			final String strTName = contentValues.getAsString("tname");
			TextView txt_header_status = (TextView) view.findViewById(R.id.txt_header_status);

			// Without a number, the part of tname before the first underscore is shown; for
			// example, "ab_12" shows "ab".
			if(!strPhNumber.isEmpty()){
	        	img_status.setImageResource(R.drawable.ic_phonecontacts);
				txt_header_status.setText(strPhNumber);
			} else if(strTName != null && strTName.contains("_")) {
				txt_header_status.setText(strTName.split("_")[0]);
			}
			ImageView iv_buddyImage = view.findViewById(R.id.img_buddy);
			imageLoader.displayContactImage(null, iv_buddyImage);

			if (!is_ConnectMe_Conatcts) {
				view.findViewById(R.id.buddylaout).setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						if (UtilStreamHandler.getInstance().isEmergencyCallNumber(strPhNumber, "911 service is not available from this screen. Use the Dialpad to dial 911.")) {
							return;
						}
						// A tap on a selected row deselects it; otherwise the tap opens or dials
						// the contact.
						if (cb_buddycheckbox.isChecked()) {
							selectOrDeselectImportContact(cb_buddycheckbox, contentValues);
						} else {
							onClickImportedContact(contentValues);
						}
					}
				});
				view.findViewById(R.id.buddylaout).setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if (UtilStreamHandler.getInstance().isEmergencyCallNumber(strPhNumber, "911 service is not available from this screen. Use the Dialpad to dial 911.")) {
							return false;
						}
						// Only contacts with contactype "1" can be selected by long-press; the
						// others get a toast saying global contacts cannot be deleted.
						if (contentValues.containsKey("contactype") && contentValues.getAsString("contactype").equalsIgnoreCase("1")) {
							selectOrDeselectImportContact(cb_buddycheckbox, contentValues);
						} else {
							Toast.makeText(StreamsApplication.getInstance(), "Global Contacts cannot be deleted.", Toast.LENGTH_SHORT).show();
						}
						return true; // handled: the finger's lift clicks no more (a click would undo the selection)
					}
				});
				view.findViewById(R.id.img_buddy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UtilStreamHandler.getInstance().isEmergencyCallNumber(strPhNumber, "911 service is not available from this screen. Use the Dialpad to dial 911.")) {
							return;
						}
						onImportedContactImageClick(contentValues);
					}
				});
			}
			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showImpotedContact] Exception : " + e);
		}
	}

	/**
	 * Toggles one imported contact in the WSCab selection, which then offers only the delete
	 * action. A contact without contactype "1" gets a toast and is never added.
	 */
	private void selectOrDeselectImportContact(CheckBox cb_buddycheckbox,ContentValues contentValues) {
		try {
			if (!contentValues.containsKey("contactype") || !contentValues.getAsString("contactype").equalsIgnoreCase("1")) {
				Toast.makeText(parentFragment.getActivity(), "You can create Temporary Team only with contacts", Toast.LENGTH_SHORT).show();
				return;
			}

			// At most one imported contact can be selected. Example: a long-press on A adds it (0
			// to 1 item); a long-press on B then returns; pressing A again deselects it.
			if (!cb_buddycheckbox.isChecked() && wsCab != null && wsCab.getItems().size() == 1) {
				return;
			}
			// The checkbox is visible only while checked, so selecting a row also reveals its
			// checkbox.
			if (cb_buddycheckbox.isChecked()) {
				cb_buddycheckbox.setVisibility(View.GONE);
				cb_buddycheckbox.setChecked(false);
			} else {
				cb_buddycheckbox.setVisibility(View.VISIBLE);
				cb_buddycheckbox.setChecked(true);
			}
			// isImportContactSelected follows this selection, so processSelectedData ignores
			// regular rows while it is set.
			if (cb_buddycheckbox.isChecked()) {
				wsCab.setItem(contentValues);
				isImportContactSelected = true;
			} else {
				wsCab.removeItem(contentValues);
				isImportContactSelected = false;
			}
			// The delete option and event type 30003 are set on the bar before showCAB, so the bar
			// is shown with them.
			final int options[] = { R.id.delete};
			wsCab.setOptions(options);
			wsCab.iEventType = 30003;
			wsCab.showCAB();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[selectOrDeselectImportContact] Exception : " + e);
		}
	}
	
	/**
	 * Binds a hunt-group row: letter tile or avatar, group type, title with an optional extension,
	 * a more menu with the call item, and a tap handled by acdHuntGroupOnClick.
	 */
	private void showACDHuntGroupsView(int childPosition, View view) {
		try {
			final ContentValues contentValues = acdHuntGroupsArrayList.get(childPosition);
			if (contentValues == null) return;
			
			
			final TextView txt_headerText;
			final TextView tv_extension;
			final ImageView iv_buddyImage;
			tv_extension = (TextView) view.findViewById(R.id.txt_headername);
			txt_headerText = (TextView) view.findViewById(R.id.txt_header_status);
			iv_buddyImage = view.findViewById(R.id.img_buddy);
			iv_buddyImage.setVisibility(View.GONE);
			final TextView img_group_alphabet = view.findViewById(R.id.img_group_alphabet);
			img_group_alphabet.setVisibility(View.VISIBLE);
			try {
				
				String strItemTitle = contentValues.getAsString("title"); 
				
				// The first character of title decides the tile. A letter shows in upper case
				// ("sales" shows "S"), while a digit or symbol brings back the avatar with the
				// group image. An empty or missing title is swallowed by the empty catch.
				char ch= strItemTitle.charAt(0);
				String strItem = ch + "";
				if (Character.isLetter(ch)) 
				{
					img_group_alphabet.setText(strItem.toUpperCase());
				}
				else{
					iv_buddyImage.setVisibility(View.VISIBLE);
					img_group_alphabet.setVisibility(View.GONE);
					imageLoader.displayBuddyImage("", iv_buddyImage, "group");
				}
			} catch (Exception e) {
			}
			final ImageView iv_team_more = view.findViewById(R.id.iv_team_more);
			final PopupMenu popupMenu = new PopupMenu(parentFragment.getActivity(), iv_team_more);
			invokePopUpIcons(popupMenu, iv_team_more);
			popupMenu.getMenuInflater().inflate(R.menu.menu_team_options, popupMenu.getMenu());
			// Of menu_team_options, this method turns on only the call item for hunt groups.
			popupMenu.getMenu().findItem(R.id.team_call).setVisible(true);
			// The more menu is hidden on the call-option screen (type 4), where a tap passes the
			// group's extension instead.
			if (iRequestType == 4) {
				iv_team_more.setVisibility(View.GONE);
			}else {
				iv_team_more.setVisibility(View.VISIBLE);
			}
			txt_headerText.setText(contentValues.getAsString("grouptype").trim());
			// Example: title "Sales", extension "200" and a non-zero SHOW_EXTENSION give "Sales-
			// 200"; with the setting 0 only "Sales" is shown. During a search the matched part is
			// highlighted.
			final String strDid = "- "+contentValues.getAsString("extension");
			int showsExtension = WSSharePreferences.getInstance().getIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION");
			String strItemTitle = contentValues.getAsString("title"); 
			if (!strSearchText.isEmpty()) {
				tv_extension.setText(UCCHelper.getInstance().highlightTextInSearch(strItemTitle + ( showsExtension != 0 ? strDid : "" ), strSearchText));
			} else {
				tv_extension.setText(strItemTitle + ( showsExtension != 0 ? strDid : "" ));
			}
			iv_team_more.setOnClickListener(new View.OnClickListener() {						
				@Override
				public void onClick(View v) {
					onClickTeamMoreOptions(popupMenu, contentValues);
				}
			});
			// A long-press on a hunt group only shows the contacts-only toast, because the row
			// data passed is null.
			setOnLongClickListener(view.findViewById(R.id.buddylaout),null,null);
			view.findViewById(R.id.buddylaout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					acdHuntGroupOnClick(contentValues, iv_team_more);
				}
			});
			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showACDHuntGroupsView] Exception : " + e);
		}
	}
	
	/**
	 * Binds a device contact row from its name, the first entry of its numberlist JSON, and its
	 * photo. The shown number keeps its formatting, while the emergency check uses a copy trimmed
	 * of special characters.
	 */
	private void showPhoneContact(int childPosition, View view) {
		try {
			final ContentValues contentValues = phoneContactList.get(childPosition);
			if (contentValues == null) return;

			final ImageView img_status = view.findViewById(R.id.img_status);
			img_status.setVisibility(View.VISIBLE);
			img_status.setImageResource(R.drawable.ic_phonecontacts);

			TextView txt_headername = (TextView) view.findViewById(R.id.txt_headername);
			txt_headername.setText(contentValues.getAsString("name"));
			String strNumber = "";
			try {
				// A missing or empty numberlist throws inside this try, so strNumber stays empty
				// and the later checks receive "".
				JSONArray numberList = new JSONArray(contentValues.getAsString("numberlist"));
				JSONObject object = numberList.getJSONObject(0);
				strNumber = object.getString("number");
				strNumber = SoftPhoneHandler.getInstance().trimSpecialChars(strNumber);
				((TextView) view.findViewById(R.id.txt_header_status)).setText(object.getString("number"));
			} catch (Exception e) {
			}
			String photoUrl = contentValues.getAsString("photouri");
			ImageView iv_buddyImage = view.findViewById(R.id.img_buddy);
			imageLoader.displayContactImage(photoUrl, iv_buddyImage);

			if (!is_ConnectMe_Conatcts) {
				final String finalStrNumber = strNumber;
				view.findViewById(R.id.buddylaout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UtilStreamHandler.getInstance().isEmergencyCallNumber(finalStrNumber, "911 service is not available from this screen. Use the Dialpad to dial 911.")) {
							return;
						}
						onClickPhoneContact(contentValues);
					}
				});
				// Phone contacts cannot be selected: a long-press only says they cannot be
				// deleted, and users reported by isBVBUSer get no long-press handler.
				if (!APPMediator.getInstance().isBVBUSer()) {
					view.findViewById(R.id.buddylaout).setOnLongClickListener(v -> {
						Toast.makeText(StreamsApplication.getInstance(), "Phone Contacts cannot be deleted.", Toast.LENGTH_SHORT).show();
						return true;
					});
				}
				view.findViewById(R.id.img_buddy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A tap on the avatar only runs the emergency-number check and opens
						// nothing.
						UtilStreamHandler.getInstance().isEmergencyCallNumber(finalStrNumber, "911 service is not available from this screen. Use the Dialpad to dial 911.");
					}
				});
			}
			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showPhoneContact] Exception : " + e);
		}
	}
	
	/**
	 * On the call-option screen, passes the group's extension to CallOptionActivity.onSelectItem,
	 * which requires that activity to host the fragment. Afterwards, in any mode, a toast appears
	 * while WSCab holds items; otherwise the tap does nothing more.
	 */
	private void acdHuntGroupOnClick(ContentValues contentValues,ImageView iv_team_more) {
		try {
			if(iRequestType==4){
				WSLog.writeInfoLog(TAG, "[acdHuntGroupOnClick]  contentValues : " + contentValues);
				final String strExtension = contentValues.getAsString("extension");
				((CallOptionActivity)parentFragment.getActivity()).onSelectItem(strExtension);
			}
			if(wsCab!=null && wsCab.getItems().size()>0){
				Toast.makeText(parentFragment.getActivity(), "You can create Temporary Team only with contacts", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[acdHuntGroupOnClick] Exception : " + e);
		}	
	}
	
	/**
	 * Routes a contact tap by mode. -1 opens the direct stream, or toggles selection while the bar
	 * is on. 4 hands agentid to CallOptionActivity. Any other mode toggles forward/reshare
	 * selection.
	 */
	public void buddyOnClick(CheckBox cb_buddycheckbox,ContentValues contentValues) {
		try {
			final String strGroup_ID = contentValues.getAsString("sid");
			if(iRequestType==-1){
				// With no active bar, a tap on a contact whose sid is empty or "0" is ignored;
				// with the bar on, that contact can still be selected.
				if((wsCab==null || !wsCab.isCabEnabled()) && (strGroup_ID.isEmpty() || strGroup_ID.trim().equals("0"))){
					return;
				}
				if(wsCab!=null && wsCab.isCabEnabled()){
					processSelectedData(cb_buddycheckbox, contentValues);
				}else{
					Intent chat = new Intent(parentFragment.getActivity(), StreamsActivity.class);
					Bundle sentData = new Bundle();
					sentData.putString("sid", strGroup_ID);
					sentData.putBoolean("direct", true);
					sentData.putString("tname",contentValues.getAsString("agentid"));
					chat.putExtras(sentData);
					chat.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					parentFragment.getActivity().startActivity(chat);
				}
			}else if(iRequestType==4){
				final String strAgentId = contentValues.getAsString("agentid");
				((CallOptionActivity)parentFragment.getActivity()).onSelectItem(strAgentId);
			}else{
				processSelectedData(cb_buddycheckbox, contentValues);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[buddyOnClick] Exception : " + e);
		}
	}
	
	/**
	 * Opens or dials an imported contact unless a selection is in progress. The number comes from
	 * ImportedContactsHandler and passes through WSUtil.getPhoneNumber and trimSpecialChars before
	 * use.
	 */
	public void onClickImportedContact(ContentValues contentValues) {
		try {
			// Any selection blocks the tap. The toast depends on whether the bar's first option is
			// delete, which is the imported-contact selection.
			if(wsCab!=null && wsCab.getItems().size()>0){
				if (wsCab.getOptionsArray().length > 0 && wsCab.getOptionsArray()[0] == R.id.delete) {
					DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "You cannot delete more than 1 contact in a single attempt.");
				} else {
					DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "You can create Temporary Team only with contacts");
				}
				return;
			}
			String strNumber = ImportedContactsHandler.getInstance().getPhoneNumber(contentValues);
			strNumber = WSUtil.getPhoneNumber(strNumber);
			strNumber = SoftPhoneHandler.getInstance().trimSpecialChars(strNumber);
			WSLog.writeInfoLog(TAG, "onClickImportedContact : " + contentValues + " : strNumber : " + strNumber);
			// User type 2 dials through the device's phone app instead of opening a stream; this
			// check comes before the request type is read.
			if (APPMediator.getInstance().getUserType()==2) {
				makeCallFromNativeAPP_ForNONWSUser(strNumber);
				return;
			}
			JSONArray numberList = ImportedContactsHandler.getInstance().getNumbers(contentValues);
			// Type -1 opens StreamsActivity with all numbers, the chosen number, an empty sid and
			// the imported_contact flag. Type 4 hands the number to CallOptionActivity, and other
			// types do nothing.
			if(iRequestType==-1){
				Intent chat = new Intent(parentFragment.getActivity(), StreamsActivity.class);
				Bundle sentData = new Bundle();
				sentData.putString("NUMBERS",numberList.toString() );
				sentData.putString("CALL_TO_NUMBER",strNumber );
				sentData.putString("tname",strNumber);
				sentData.putString("sid","");
				chat.putExtra("imported_contact", true);
				sentData.putString("phnumber",strNumber);
				chat.putExtras(sentData);
				parentFragment.getActivity().startActivity(chat);
			}else if(iRequestType==4){
				((CallOptionActivity)parentFragment.getActivity()).onSelectItem(strNumber);
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickPhoneContact] Exception : " + e);
		}
	}

	private void onImportedContactImageClick(ContentValues contentValues) {
		try {
			final JSONArray numberList = ImportedContactsHandler.getInstance().getNumbers(contentValues);
			final String strPhNumber = ImportedContactsHandler.getInstance().getPhoneNumber(contentValues);
			Intent viewerIntent = new Intent(parentFragment.getActivity(), UserProfileActivity.class);
			viewerIntent.putExtra("buddyname", strPhNumber);
			viewerIntent.putExtra("NUMBERS", numberList.toString());
			viewerIntent.putExtra("non_stream", true);
			viewerIntent.putExtra("imported_contact", true);
			viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			parentFragment.getActivity().startActivity(viewerIntent);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onImportedContactImageClick] Exception : " + e);
		}
	}
	
	/**
	 * ACTION_DIAL opens the phone app with the number filled in but does not place the call.
	 * Uri.encode escapes characters such as '#' that a tel URI would otherwise read as a fragment.
	 */
	public void makeCallFromNativeAPP_ForNONWSUser(String strPhNumber) {
		try {
			PackageManager pm =APPMediator.getInstance().getHomeActivityContext().getPackageManager();
			WSLog.writeInfoLog(TAG,"makeCallFromNativeAPP_ForNONWSUser()  -- sim state : "+ pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));

			// A device without the telephony feature gets an alert instead of the dialer.
			if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+ Uri.encode(strPhNumber)));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				APPMediator.getInstance().getHomeActivityContext().startActivity(intent);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(APPMediator.getInstance().getHomeActivityContext());
				builder.setTitle("UCC");
				builder.setMessage("Device does not have SIM card.");
				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.show();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in makeCallFromNativeAPP_ForNONWSUser() :: " + e);
		}
	}

	/**
	 * Dials or opens the first number of a device contact. The number is trimmed of special
	 * characters and normalised, and user type 2 dials natively before any selection check.
	 */
	public void onClickPhoneContact(ContentValues contentValues) {
		try {
			final JSONArray numberList = new JSONArray(contentValues.getAsString("numberlist"));
			JSONObject object = numberList.getJSONObject(0);
			String strNumber = object.getString("number");
			strNumber = WSUtil.getPhoneNumber(SoftPhoneHandler.getInstance().trimSpecialChars(strNumber));
			if (APPMediator.getInstance().getUserType()==2) {
				makeCallFromNativeAPP_ForNONWSUser(strNumber);
				return;
			}
			if(iRequestType==-1){
				// In type -1, a non-empty selection blocks the tap with the contacts-only toast.
				// Type 4 is not blocked and passes the number straight to CallOptionActivity.
				if(wsCab!=null && wsCab.getItems().size()>0){
					Toast.makeText(parentFragment.getActivity(), "You can create Temporary Team only with contacts", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent chat = new Intent(parentFragment.getActivity(), StreamsActivity.class);
				chat.putExtra("CALL_TO_NUMBER", strNumber);
				chat.putExtra("phone_contact", true);
				Bundle sentData = new Bundle();
				sentData.putString("NUMBERS",numberList.toString() );
				sentData.putString("tname",strNumber);
				sentData.putString("sid","");
				sentData.putString("phnumber",strNumber);
				chat.putExtras(sentData);
				parentFragment.getActivity().startActivity(chat);
			}else if(iRequestType==4){
				((CallOptionActivity)parentFragment.getActivity()).onSelectItem(strNumber);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onClickPhoneContact] Exception : " + e);
		}
	}

	/**
	 * Opens the user profile for agentid. Rows whose sid is empty or "0" are skipped, as in
	 * buddyOnClick.
	 */
	private void onImageClick(ContentValues contentValues) {
		try {
			final String strGroup_ID = contentValues.getAsString("sid");
			if (strGroup_ID.isEmpty() || strGroup_ID.trim().equals("0")) {
				return;
			}
			Intent viewerIntent = new Intent(parentFragment.getActivity().getApplicationContext(), UserProfileActivity.class);
			viewerIntent.putExtra("buddyname", contentValues.getAsString("agentid"));
			viewerIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			parentFragment.getActivity().startActivity(viewerIntent);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onImageClick] Exception : " + e);
		}
	}
	
	/**
	 * In modes other than -1, a tap on the team avatar toggles selection; in -1 it opens
	 * TeamSettingsActivity for the team's sid and tname.
	 */
	private void onGroupImageClick(CheckBox cb_buddycheckbox, ContentValues contentValues) {
		try {
			String strBuddyID = contentValues.getAsString("tname");
			final String strGroup_ID = contentValues.getAsString("sid");
			
			if (iRequestType != -1) {
				processSelectedData(cb_buddycheckbox, contentValues);
			} else {
				Intent settingsIntent = new Intent(parentFragment.getActivity().getApplicationContext(), TeamSettingsActivity.class);
				settingsIntent.putExtra("tname", contentValues.getAsString("tname"));
				settingsIntent.putExtra("sid", strGroup_ID);
				parentFragment.getActivity().startActivity(settingsIntent);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onImageClick] Exception : " + e);
		}
	}
	
	/**
	 * Fills the parts of a contact row: name with an optional "- extension", presence text and
	 * icon, and avatar. Example: agent name "Sam" with extension "101" and SHOW_EXTENSION on gives
	 * "Sam- 101".
	 */
	private void makeBuddyVisible(View view, ContentValues contentValues) {

		try {
			int showsExtension = WSSharePreferences.getInstance().getIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION");			
			final String strDid = contentValues.getAsString("extension");
			String strAgentName = ContactsHandler.getInstance().getAgentName(contentValues);
			if(!strSearchText.isEmpty()){
				((TextView) view.findViewById(R.id.txt_headername)).setText(UCCHelper.getInstance().highlightTextInSearch(strAgentName + ( showsExtension != 0 ? "- " + strDid : "" ), strSearchText));
			}
			else{
				((TextView) view.findViewById(R.id.txt_headername)).setText(strAgentName + ( showsExtension != 0 ? "- " + strDid : "" ));
			}
			// Presence is looked up by agentid on every bind, so each notifyDataSetChanged
			// refreshes the status shown.
			final String strStatus=BuddyStatusHandler.getInstance().getBuddyStatus(contentValues.getAsString("agentid"));
			setBuddyStatusImage(contentValues.getAsString("agentid"),strStatus,((ImageView) view.findViewById(R.id.img_status)),((TextView) view.findViewById(R.id.txt_header_status)));
			ImageView iv_buddyImage = view.findViewById(R.id.img_buddy);
			imageLoader.displayBuddyImage(contentValues.getAsString("agentid"), iv_buddyImage);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG , "Exception in makeBuddyVisible :: " + e);
		}
	}
	
	/**
	 * Sets the presence icon from MessengerHelper and derives the label. A status containing "#"
	 * is first reduced to its second field. "On Mobile" anywhere in it then shows "On Mobile",
	 * "Appear Offline" shows "Offline", and any other text is shown as it is. Example: "x#On
	 * Mobile" becomes "On Mobile".
	 */
	public void setBuddyStatusImage(String agentId,String strStatus, ImageView groupImageView, TextView txt_status) {
		try {
			int resId = MessengerHelper.getInstance().getBuddyStatusImage(agentId,strStatus);
			groupImageView.setImageResource(resId);
			String strMobileStatus=strStatus;
			if (strMobileStatus.indexOf("#") != -1) {
				// The -1 limit keeps trailing empty fields, so "busy#" yields "" instead of
				// throwing on a missing second field.
				strStatus = strMobileStatus.split("#", -1)[1];
			}
			if (strStatus.indexOf("On Mobile") != -1) {
				txt_status.setText("On Mobile");
			} else if (strStatus.indexOf("#") != -1) {
				txt_status.setText(strStatus.split("#")[1]);
			} else if (strStatus.indexOf("Appear Offline") != -1) {
				txt_status.setText("Offline");
			}else if (strStatus.equalsIgnoreCase("Pending")) {
				txt_status.setText("Pending");
			}else{
				txt_status.setText(strStatus);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[setBuddyStatusImage] Exception : " + e);
		}
	}
	
	/**
	 * Starts or clears a search. The lower-cased text is stored before the background filter
	 * starts, so the stale-result check in searchForBuddy compares against it. Clearing resets the
	 * fragment's empty-results text, reloads every list through updateBuddiesMap, and redraws.
	 */
	public void searchContacts(String searchText) {
		try {
			WSLog.writeInfoLog(TAG,"searchContacts :: "+ searchText);
			// A null text only clears strSearchText; the lists and the view are left as they were.
			if (searchText == null) {
				this.strSearchText = "";
				return;
			}
			searchText = searchText.toLowerCase();
			if (!searchText.isEmpty()){
				BuddyStatusHandler.getInstance().setSearchFlag(true);
				this.strSearchText = searchText;
				searchForBuddyInBackground(searchText.toLowerCase());
			}
			else {
				// The parent fragment must be a ContactsFragment; any other type throws
				// ClassCastException here, which is only logged.
				this.strSearchText = "";
				((ContactsFragment) parentFragment).set_NoConatsctsFound_Text(searchText,0);
				updateBuddiesMap();
				notifyDataSetChanged();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in searchContacts : " + e);
		}
	}
	
	/**
	 * Queues searchForBuddy on the static executor, so searches from fast typing run one after
	 * another rather than in parallel.
	 */
	private void searchForBuddyInBackground(final String strSearchString) {
		try {
			threadExecuter.submit(new Runnable() {
				@Override
				public void run() {
					searchForBuddy(strSearchString);
				}
			});
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Eceptio in searchForBuddyInBackground :: "+  e);
		}
	}

	/**
	 * Filters on the executor thread. The results are copied into the lists, and
	 * notifyDataSetChanged is called, on the UI thread.
	 * Favorites and Active Calls are not filtered and keep their full content during a search.
	 */
	private void searchForBuddy(String strSearchString) {
		try {
			// These locals shadow the fields: results are built off the UI thread and copied into
			// the fields only inside the UI-thread runnable below.
			final ArrayList<ContentValues> teamList = new ArrayList<>();
			final ArrayList<ContentValues> acdHuntGroupsArrayList = new ArrayList<>();
			final ArrayList<ContentValues> companyUserList = new ArrayList<>();
			final ArrayList<ContentValues> otherUserList = new ArrayList<>();
			final ArrayList<ContentValues> importedList = new ArrayList<>();
			final ArrayList<ContentValues> phoneContactList = new ArrayList<>();
			ArrayList<ContentValues> tmpTeamList = new ArrayList<>();
			ArrayList<ContentValues> acdHuntGroupsList = new ArrayList<>();
			// In ConnectMe mode, teams come from partOfteamArrayList and hunt groups are not
			// searched, so Groups stays empty.
			if (is_ConnectMe_Conatcts) {
				tmpTeamList.addAll(ContactsHandler.getInstance().partOfteamArrayList);
			} else {
				tmpTeamList.addAll(ContactsHandler.getInstance().teamArrayList);
				acdHuntGroupsList.addAll(ContactsHandler.getInstance().acdHuntGroupsArrayList);
			}
			/**
			 * Update group value if the search value matched with the group name
			 */
			for (final ContentValues contentValues : tmpTeamList) {
				// A team matches when its lower-cased tname contains the text. Type 1 also drops
				// teams whose privilege is "1", as updateBuddiesMap does.
				if (contentValues.getAsString("tname").toLowerCase().contains(strSearchString)) {
					if (iRequestType == 1) {
						if (!contentValues.getAsString("privilege").equals("1")) {
							teamList.add(contentValues);
						}
					} else {
						teamList.add(contentValues);
					}
				}
			}
			try {

				for (final ContentValues contentValues : acdHuntGroupsList) {
					if (contentValues.getAsString("title").toLowerCase().contains(strSearchString)) {
						acdHuntGroupsArrayList.add(contentValues);
					}
				}
			} catch (Exception e) {
				/**
				 * continue with the other lists even if searching
				 * ACD Hunt groups fails
				 */
			}

			/**
			 * Update company contacts if search value matches either with agent id,
			 * reverse name or full name
			 */
			for (final ContentValues contentValues : ContactsHandler.getInstance().companyContactsArrayList) {
				// A contact matches on agentid, "first last" or "last first". Example: "doe jo"
				// matches firstname "Jo", lastname "Doe" only through the last-first form. A null
				// name part throws, which ends the whole search and leaves the lists unchanged.
				if (contentValues.getAsString("agentid").toLowerCase().contains(strSearchString)) {
					companyUserList.add(contentValues);
				} else if ((contentValues.getAsString("firstname").toLowerCase() + " " + contentValues.getAsString("lastname").toLowerCase()).contains(strSearchString)) {
					companyUserList.add(contentValues);
				} else if ((contentValues.getAsString("lastname").toLowerCase() + " " + contentValues.getAsString("firstname").toLowerCase()).contains(strSearchString)) {
					companyUserList.add(contentValues);
				}
			}
			for (final ContentValues contentValues : ContactsHandler.getInstance().otherContactsArrayList) {
				if (contentValues.getAsString("agentid").toLowerCase().contains(strSearchString)) {
					otherUserList.add(contentValues);
				} else if ((contentValues.getAsString("firstname").toLowerCase() + " " + contentValues.getAsString("lastname").toLowerCase()).contains(strSearchString)) {
					otherUserList.add(contentValues);
				} else if ((contentValues.getAsString("lastname").toLowerCase() + " " + contentValues.getAsString("firstname").toLowerCase()).contains(strSearchString)) {
					otherUserList.add(contentValues);
				}
			}
			for (final ContentValues contentValues : ImportedContactsHandler.getInstance().contactList) {
				final String name =  ImportedContactsHandler.getInstance().getName(contentValues);
				if (name.toLowerCase().contains(strSearchString)) {
					importedList.add(contentValues);
				}
			}
			
			// A phone contact matches on its name, or else on any entry of its numberlist JSON;
			// the first matching number adds the contact once and ends the inner loop.
			for (final ContentValues contentValues : PhoneContactsHandler.getInstance().phoneList) {
				final String name = contentValues.getAsString("name");
				if (name.toLowerCase().contains(strSearchString)) {
					phoneContactList.add(contentValues);
				} else if (name.toLowerCase().equalsIgnoreCase(strSearchString)) {
					phoneContactList.add(contentValues);
				}else{
					String strNumberList = contentValues.getAsString("numberlist");
					if (strNumberList != null) {
						JSONArray numberList = new JSONArray(contentValues.getAsString("numberlist"));
						for (int inc = 0; inc < numberList.length(); inc++) {
							JSONObject object = numberList.getJSONObject(inc);
							final String strNumber = object.getString("number");
							if (strNumber.toLowerCase().contains(strSearchString)) {
								phoneContactList.add(contentValues);
								break;
							} else if (strNumber.toLowerCase().equalsIgnoreCase(strSearchString)) {
								phoneContactList.add(contentValues);
								break;
							}
						}	              
					}
				}
			}

			// The Thread object is used only as a Runnable: runOnUiThread runs it on the UI thread
			// without starting a new thread, so the field lists change only on the thread that
			// also reads them.
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// A search overtaken by newer text, or by clearing it, leaves the lists alone.
						if (!strSearchString.equals(strSearchText)) {
							return;
						}
						ContactsAdapater.this.teamList.clear();
						ContactsAdapater.this.teamList.addAll(teamList);
						ContactsAdapater.this.acdHuntGroupsArrayList.clear();
						ContactsAdapater.this.acdHuntGroupsArrayList.addAll(acdHuntGroupsArrayList);
						ContactsAdapater.this.companyUserList.clear();
						ContactsAdapater.this.companyUserList.addAll(companyUserList);
						ContactsAdapater.this.otherUserList.clear();
						ContactsAdapater.this.otherUserList.addAll(otherUserList);
						ContactsAdapater.this.importedList.clear();
						ContactsAdapater.this.importedList.addAll(importedList);
						ContactsAdapater.this.phoneContactList.clear();
						ContactsAdapater.this.phoneContactList.addAll(phoneContactList);
						notifyDataSetChanged();
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[searchForBuddy] 1 Exception : " + e);
					}
				}
			});
			// getActivity returns null once the fragment is detached; the resulting exception is
			// caught and the results are dropped.
			parentFragment.getActivity().runOnUiThread(t);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[searchForBuddy] Exception : " + e);
		}
	}

	/**
	 * In modes other than -1, a tap on a team toggles selection. In -1 it opens the team stream,
	 * unless a selection is in progress, which gets the contacts-only toast.
	 */
	private void onGroupChatIconTap(CheckBox cb_buddycheckbox, ContentValues contentValues) {
		try {
			if (iRequestType != -1) {
				processSelectedData(cb_buddycheckbox, contentValues);
			} else {
				if (wsCab != null && wsCab.getItems().size() > 0) {
					Toast.makeText(parentFragment.getActivity(), "You can create Temporary Team only with contacts", Toast.LENGTH_SHORT).show();
					return;
				}
				final String strBuddyName = contentValues.getAsString("tname");
				final String strGroup_ID = contentValues.getAsString("sid");
				Intent chat = new Intent(parentFragment.getActivity().getApplicationContext(), StreamsActivity.class);
				chat.putExtra("tname", strBuddyName);
				chat.putExtra("sid", strGroup_ID);
				chat.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				parentFragment.getActivity().startActivity(chat);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onGroupChatIconTap] Exception : " + e);
		}
	}

	/**
	 * Handed to ACEView with each active-call row, so that row can ask this adapter to start the
	 * once-a-second duration refresh.
	 */
	public class ACEViewListener {
		public void startCallTimer() {
			checkAndStartCallTimer();
		}
	}

	
	/**
	 * Saves the collapsed flag for every entry of headers and applies it, then sets
	 * WS_GROUP_COLLAPSED. It walks headers, not calloption_headers.
	 */
	public void collapseAll() {
		try {
			List<String> headersList = Arrays.asList(headers);
			for (String strHeader : headersList) {
				// indexOf returns the first matching position, so duplicate header names would all
				// map to the first one.
				int groupPosition = headersList.indexOf(strHeader);
				WSSharePreferences.getInstance().setBoolParam("WS_GROUP_" + headers[groupPosition], true);
				expandAllCollapseAll(headersList.indexOf(strHeader));
			}
			notifyDataSetChanged();
			WSSharePreferences.getInstance().setBoolParam("WS_GROUP_COLLAPSED", true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[collapseAll] Exception : " + e);
		}
	}

	/**
	 * Removes the saved flag for every header before applying it to each group, then clears
	 * WS_GROUP_COLLAPSED.
	 */
	public void expandAll() {
		try {
			List<String> headersList = Arrays.asList(headers);
			for (String strHeader : headersList) {
				WSSharePreferences.getInstance().removeParam("WS_GROUP_" + strHeader);
				expandAllCollapseAll(headersList.indexOf(strHeader));
			}
			notifyDataSetChanged();
			WSSharePreferences.getInstance().setBoolParam("WS_GROUP_COLLAPSED", false);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[expandAll] Exception : " + e);
		}
	}
	

	/**
	 * Applies the saved flag of headers[groupPosition] to the list view; the resulting changes are
	 * reported back through onGroupExpanded and onGroupCollapsed.
	 */
	private void expandAllCollapseAll(int groupPosition) {
		try {
			boolean isCollapsed = WSSharePreferences.getInstance().getBoolParam("WS_GROUP_" + headers[groupPosition]);
			if (isCollapsed) {
				expandableListView.collapseGroup(groupPosition);
			} else {
				expandableListView.expandGroup(groupPosition);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[expandAll] Exception : " + e);
		}
	}

	/**
	 * Reflects WS_GROUP_COLLAPSED. onGroupCollapsed sets it after any single group collapses and
	 * only expandAll resets it, so it can be true while other groups are open.
	 */
	public boolean isAllCollapsed() {
		try {
			return WSSharePreferences.getInstance().getBoolParam("WS_GROUP_COLLAPSED");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isAllCollapsed] Exception : " + e);
		}
		return false;
	}

	
	/**
	 * Saves a collapse as WS_GROUP_<header> = true, taking the header from the array that matches
	 * the mode. Nothing is saved during a search, so search-driven expansion never overwrites
	 * saved choices.
	 */
	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
		try {
			if (!strSearchText.isEmpty()) return;
			if (iRequestType == 4) {
				WSSharePreferences.getInstance().setBoolParam("WS_GROUP_" + calloption_headers[groupPosition], true);
			} else {
				WSSharePreferences.getInstance().setBoolParam("WS_GROUP_" + headers[groupPosition], true);
			}
			// Any single collapse also sets the overall flag read by isAllCollapsed.
			WSSharePreferences.getInstance().setBoolParam("WS_GROUP_COLLAPSED", true);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onGroupCollapsed : " + e);
		}
	}

	/**
	 * An expanded group is recorded by removing its flag rather than by storing false. The search
	 * guard works as in onGroupCollapsed.
	 */
	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		try {
			if (!strSearchText.isEmpty()) return;
			if (iRequestType == 4) {
				WSSharePreferences.getInstance().removeParam("WS_GROUP_" + calloption_headers[groupPosition]);
			} else {
				WSSharePreferences.getInstance().removeParam("WS_GROUP_" + headers[groupPosition]);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onGroupExpanded : " + e);
		}
	}

	/**
	 * For ConnectMe rows, links the checkbox to the shared selection lists, broadcasts all three
	 * lists after each change, then sets the checkbox from those lists. Team rows store groupid in
	 * total_GroupsList and sid in total_Groups_SidList; contact rows store agentid.
	 */
	public void doConnectMeConatctsOperation(final int groupPosition, final int childPosition, final View view) {
		try {
			final String strHeaderText = getGroup(groupPosition);
			String strSid = "";
			if (strHeaderText.equalsIgnoreCase("Teams")) {
				final ContentValues teamContentValues = teamList.get(childPosition);
				if (teamContentValues == null) return;

				final String groupId = teamContentValues.getAsString("groupid");
				strSid = teamContentValues.getAsString("sid");
				final String tempGroupId = strSid;

				CheckBox cbTeam = (CheckBox)view.findViewById(R.id.select_buddy_checkbox);
				// The lambda replaces the listener the recycled checkbox had for an earlier row,
				// so each change applies to the team bound last.
				cbTeam.setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (isChecked) {
						// The contains guards keep each id at most once, so repeated checks add no
						// duplicates.
						if (!total_GroupsList.contains("" + groupId)) {
							total_GroupsList.add(groupId);
						}
						if (!total_Groups_SidList.contains("" + tempGroupId)) {
							total_Groups_SidList.add(tempGroupId);
						}
					} else {
						if (total_GroupsList.contains("" + groupId)) {
							total_GroupsList.remove("" + groupId);
						}
						if (total_Groups_SidList.contains("" + tempGroupId)) {
							total_Groups_SidList.remove("" + tempGroupId);
						}
					}
					// The map holds the lists themselves, not copies, so anyone who keeps it also
					// sees later changes.
					try {
						ArrayList<Object> arrayChatMessDetails = new ArrayList<Object>();
						HashMap<String, ArrayList<String>> list_ContactsGroupName = new HashMap<String, ArrayList<String>>();
						list_ContactsGroupName.put("totalcontacts", total_ContactsList);
						list_ContactsGroupName.put("totalgroups", total_GroupsList);
						list_ContactsGroupName.put("totalgroupsids", total_Groups_SidList);
						arrayChatMessDetails.add(list_ContactsGroupName);

						WSNotification.getInstance().sendNotification("ws_notification_update_cm_contacts_list", "cmaddContactslist", arrayChatMessDetails);
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[doConnectMeConatctsOperation] Exception : " + e);
					}
				});
			} else if (strHeaderText.equalsIgnoreCase("Company Contacts") || strHeaderText.equalsIgnoreCase(WorldsmartConstants.PRODUCT_NAME + " Contacts")) {
				// Both the Company Contacts header and the PRODUCT_NAME Contacts header read
				// companyUserList.
				final String strAgentId = companyUserList.get(childPosition).getAsString("agentid");
				CheckBox cbCompanyContacts = (CheckBox)view.findViewById(R.id.select_buddy_checkbox);
				cbCompanyContacts.setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (isChecked) {
						if (!total_ContactsList.contains(strAgentId)) {
							total_ContactsList.add(strAgentId);
						}
					} else {
						if (total_ContactsList.contains(strAgentId)) {
							total_ContactsList.remove(strAgentId);
						}
					}
					try {
						ArrayList<Object> arrayChatMessDetails = new ArrayList<Object>();
						final HashMap<String, ArrayList<String>> list_ContactsGroupName = new HashMap<String, ArrayList<String>>();
						list_ContactsGroupName.put("totalcontacts", total_ContactsList);
						list_ContactsGroupName.put("totalgroups", total_GroupsList);
						list_ContactsGroupName.put("totalgroupsids", total_Groups_SidList);
						arrayChatMessDetails.add(list_ContactsGroupName);
						WSNotification.getInstance().sendNotification("ws_notification_update_cm_contacts_list", "cmaddContactslist", arrayChatMessDetails);
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[doConnectMeConatctsOperation] Exception : " + e);
					}
				});
			} else {
				// Other groups have no ConnectMe selection; the listener is removed before
				// unchecking so the uncheck triggers nothing.
				CheckBox cbOther = (CheckBox)view.findViewById(R.id.select_buddy_checkbox);
				cbOther.setOnCheckedChangeListener(null);
				cbOther.setChecked(false);
			}
			// This runs after the listener is attached, so setChecked fires it when the state
			// changes. Because the state is taken from list membership, the guarded add or remove
			// changes nothing and only the broadcast repeats. The PRODUCT_NAME header is handled
			// as Company Contacts.
			switch (strHeaderText.equalsIgnoreCase(WorldsmartConstants.PRODUCT_NAME + " Contacts") ? "Company Contacts" : strHeaderText) {
			case "Teams":
				strSid = teamList.get(childPosition).getAsString("groupid");
				final String tempSid = strSid;
				try {
					((CheckBox) view.findViewById(R.id.select_buddy_checkbox)).setChecked(total_GroupsList.contains("" + tempSid) ? true : false);
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[doConnectMeConatctsOperation] Exception : " + e);
				}
				break;
			case "Company Contacts":
				strSid = companyUserList.get(childPosition).getAsString("agentid");
				final String tempAgentId = strSid;
				try {
					((CheckBox) view.findViewById(R.id.select_buddy_checkbox)).setChecked(total_ContactsList.contains("" + tempAgentId) ? true : false);
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[doConnectMeConatctsOperation] Exception : " + e);
				}
				break;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[doConnectMeConatctsOperation] Exception : " + e);
		}
	}
	
	/**
	 * Links the selection checkbox only for Teams, Company Contacts and Favorites rows; other
	 * groups return without touching it. An index past the end of the list passes a null row on.
	 */
	private void forwardReShare_SelectionListener(CheckBox cb_buddycheckbox,int groupPosition,int childPosition) {
		try {
			if (wsCab == null) return;
			final String strHeaderText = getGroup(groupPosition);
			ContentValues contentValues = null;
			switch (strHeaderText) {
			case "Teams":
				if (teamList != null && teamList.size() > childPosition) {
					contentValues = teamList.get(childPosition);
				}
				break;
			case "Company Contacts":
				if (companyUserList != null && companyUserList.size() > childPosition) {
					contentValues = companyUserList.get(childPosition);
				}
				break;
			case "Favorites":
				if (arrayListFavourites.size() > childPosition) {
					contentValues = arrayListFavourites.get(childPosition);
				}
				break;
			default:
				return;
			}
			processSelectionListener(cb_buddycheckbox, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[forwardReShare_SelectionListener] Exception : " + e);
		} 
	}

	/**
	 * Shows the checkbox checked when WSCab already holds the row and hides it otherwise, and
	 * makes a direct tap on it toggle selection through processSelectedData.
	 */
	private void processSelectionListener(final CheckBox cb_buddycheckbox, final ContentValues contentValues) {
		try {
			if (wsCab.isExist(contentValues)) {
				cb_buddycheckbox.setVisibility(View.VISIBLE);
				cb_buddycheckbox.setChecked(true);
			} else {
				cb_buddycheckbox.setVisibility(View.GONE);
				cb_buddycheckbox.setChecked(false);
			}
			cb_buddycheckbox.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					processSelectedData(cb_buddycheckbox, contentValues);
				}
			});
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[processSelectionListener] Exception : " + e);
		}
	}

	/**
	 * A recycled row may carry another contact's checkbox state, so the show methods end here to
	 * match it to WSCab membership. Without a bar, the box is hidden.
	 */
	private void selectionBackGround(View view, ContentValues contentValues) {
		try {
			final CheckBox cb_buddycheckbox = (CheckBox) view.findViewById(R.id.chkBox);			
			if (wsCab != null && wsCab.isExist(contentValues)) {
				cb_buddycheckbox.setVisibility(View.VISIBLE);
				cb_buddycheckbox.setChecked(true);
			} else {
				cb_buddycheckbox.setVisibility(View.GONE);
				cb_buddycheckbox.setChecked(false);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[selectionBackGround] Exception : " + e);
		}
	}

	/**
	 * Toggles a row in WSCab and refreshes the bar's actions. In type -1 the options are
	 * recent_temp_group plus favourite when every selected item is a favorite, and
	 * favourite_un_fav otherwise. Other types show the forward/reshare bar.
	 */
	private void processSelectedData(CheckBox cb_buddycheckbox,ContentValues contentValues) { 
		try {
			// While an imported contact is selected, regular rows cannot be toggled at all.
			if (isImportContactSelected) return;			
			if(cb_buddycheckbox.isChecked()){
				cb_buddycheckbox.setVisibility(View.GONE);
				cb_buddycheckbox.setChecked(false);
			}else{							
				// Before a row is checked, it is refused with a toast when ContactsHandler reports
				// it already among the selected items, so it is not added twice.
				if (ContactsHandler.getInstance().isContactAlreadySelectedFromFavList(wsCab.getItems(), contentValues)) {
					DialogUtils.getDialogInstance().showToast(null, "The contact has already been selected");
					return;
				}
				cb_buddycheckbox.setVisibility(View.VISIBLE);
				cb_buddycheckbox.setChecked(true);
			}
			if (cb_buddycheckbox.isChecked()) {
				wsCab.setItem(contentValues);
			} else {
				wsCab.removeItem(contentValues);
			}
			// The favourite check runs on the items after the add or remove, so the options match
			// the new selection.
			boolean isAllAreFavourite = ContactsHandler.getInstance().isAllContactAreFavorites((wsCab.getItems()));
			if (iRequestType == -1) {
				int[] options;
				if (isAllAreFavourite) {
					options = new int[]{R.id.recent_temp_group, R.id.favourite};
					wsCab.setOptions(options);
				}else {
					options = new int[]{R.id.recent_temp_group, R.id.favourite_un_fav};
					wsCab.setOptions(options);
				}
				wsCab.showCAB();
			} else {
				wsCab.showReShareForwardCAB();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in processSelectedData -->" + e);
		}
	}

	/**
	 * Starts the refresh only when none is running, so repeated calls from active-call rows share
	 * one Timer.
	 */
	public void checkAndStartCallTimer() {
		try {
			if (parentFragment != null && callTimer == null) {
				startTimer();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in checkAndStartCallTimer -->" + e);
		}
	}

	/**
	 * Schedules updateUIOnTimer every second after a one-second delay. TimerTask runs on the
	 * Timer's own thread, so each tick posts to the UI thread, using mActivity when the fragment
	 * has no activity. If neither is available, the tick fails and is logged.
	 */
	private void startTimer() {
		try {
			callTimer = new Timer();
			TimerTask hourlyTask = new TimerTask() {
				@Override
				public void run() {
					try {
						final Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								updateUIOnTimer();
							}
						});
						if (parentFragment.getActivity() != null) {
							parentFragment.getActivity().runOnUiThread(t);
						} else {
							mActivity.runOnUiThread(t);
						}
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[startTimer] Exception 1 : " + e);
					}
				}
			};
			callTimer.scheduleAtFixedRate(hourlyTask, 1000, 1000);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[startTimer] Exception : " + e);
		}
	}

	/**
	 * Updates the duration text of visible active-call rows once per tick. It stops the timer when
	 * there are no active-call rows or when no row received an update.
	 */
	private void updateUIOnTimer() {
		try {
			if (activeCallsArrayList == null || activeCallsArrayList.size() == 0) {
				stopCallTimer();
				return;
			}
			boolean isAllChannelReleased = true;

			int firstListItemPosition = expandableListView.getFirstVisiblePosition();
			int lastListItemPosition = expandableListView.getLastVisiblePosition();
			int childCount = expandableListView.getExpandableListAdapter().getChildrenCount(0);
			// Scans list children 1 to 10, taking only those with the duration view and only while
			// the index is within the number of active-call rows.
			for (int i = 1; i <= 10; i++) {
				View view = expandableListView.getChildAt(i);
				if (view != null && view.findViewById(R.id.noti_chatreceivedtime) != null && i <= activeCallsArrayList.size()) {
					// The tag is the call uid set in showRespectiveView; it is used to look up
					// both the parked call and the live call.
					String strCallId = view.getTag().toString();
					if (ACEHandler.getInstance().getCallParkList().size() > 0) {
						ContentValues callParkObj = ACEHandler.getInstance().getCallParkObj(strCallId);
						if (callParkObj != null && callParkObj.getAsLong("ParkTimeOut") != 0) {
							String strParkDuration = ACEView.getInstance().getCallparkDuration(callParkObj.getAsLong("ParkTimeOut"));
							// A countdown containing "-" or "00:00" is treated as expired: the
							// parked call is removed and the scan ends for this tick.
							if (strParkDuration.contains("-") || strParkDuration.contains("00:00")) {
								ACEHandler.getInstance().removeParkedCallsOnTimeout(callParkObj);
								break;
							} else {
								((TextView) view.findViewById(R.id.noti_chatreceivedtime)).setText(strParkDuration);
								isAllChannelReleased = false;
							}
						}
					}	
					ACECallObject aceCallObject = ACEHandler.getInstance().getACECallObject(strCallId );
					if (aceCallObject != null && aceCallObject.getConnectedTime() != 0) {
						String callDurationText = getCallDuration(aceCallObject.getConnectedTime());
						((TextView) view.findViewById(R.id.noti_chatreceivedtime)).setText(callDurationText);
						isAllChannelReleased = false;
					}
				}
			}
			// No parked or connected call on screen was refreshed, so the timer ends;
			// checkAndStartCallTimer can start it again.
			if (isAllChannelReleased) {
				stopCallTimer();
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateUIOnTimer] Exception : " + e);
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the reference is cleared to let
	 * checkAndStartCallTimer create a new one.
	 */
	private void stopCallTimer() {
		if (callTimer != null) {
			callTimer.cancel();
			callTimer = null;
		}
	}

	/**
	 * Treats time as epoch seconds and formats the elapsed time as H:MM:SS, with hours wrapped at
	 * 24. Example: 3725 seconds gives "1:02:05", and 90000 seconds (25 hours) gives "1:00:00".
	 * "00:00:00" is returned only if formatting throws.
	 */
	private String getCallDuration(long time) {
		String strDuration = "00:00:00";
		try {
			long seconds = (System.currentTimeMillis()/1000) - time;
			strDuration = String.format("%d:%02d:%02d", (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getCallDuration] Exeption : " + e);
		}
		return strDuration;
	}
	
	/**
	 * Shows msg on the header's no_contact_found view when the list is empty, and hides that view
	 * otherwise.
	 */
	private void showNoContactsMessage(ArrayList<ContentValues> messageList, View view, String msg) {
		try {
			if (messageList.size() == 0) {
				((TextView) view.findViewById(R.id.no_contact_found)).setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.no_contact_found)).setText(msg);
			} else {
				((TextView) view.findViewById(R.id.no_contact_found)).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showNoContactsMessage] Exception in : " + e);
		}
	}
	
	/**
	 * Picks the list and message for an expanded header. Headers without a case, such as Active
	 * Calls and the support team, leave the message view untouched.
	 */
	private void checkConatctAvailbility(int groupPosition, View view) {
		try {
			String groupId = getGroup(groupPosition);
			if (("Other " + WorldsmartConstants.PRODUCT_NAME + " Contacts").equalsIgnoreCase(groupId)) {
				// The app name is read through mActivity, so setActivity must have been called
				// first; otherwise the exception is logged and the message is not updated.
				showNoContactsMessage(otherUserList, view, "No other " + mActivity.getResources().getString(R.string.app_name) + " contacts found");
				return;
			}
			switch (groupId) {
			case "Teams":
				showNoContactsMessage(teamList, view, "No teams found");
				break;
			case "Company Contacts":
				showNoContactsMessage(companyUserList, view, "No Company contacts found");
				break;
			case "Groups":
				showNoContactsMessage(acdHuntGroupsArrayList, view, "No groups found");
				break;
			case "Favorites":
				showNoContactsMessage(arrayListFavourites, view, "No Favorites found");
				break;
			case "Personal and Global Contacts":
				showNoContactsMessage(importedList, view, "No Personal and Global Contacts found");
				break;
			case "Phone Contacts":
				showNoContactsMessage(phoneContactList, view, "No Phone contacts found");
				break;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[checkConatctAvailbility] Exception in : " + e);
		}
	}
	
	/**
	 * A long-press selects the row when both the checkbox and the row are given. With null
	 * arguments, as for teams and hunt groups, it only shows the contacts-only toast. Users
	 * reported by isBVBUSer get no long-press listener.
	 */
	private void setOnLongClickListener(View view, final CheckBox cb_buddycheckbox, final ContentValues contentValues) {
		View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (cb_buddycheckbox != null && contentValues != null) {
					processSelectedData(cb_buddycheckbox, contentValues);
				} else {
					Toast.makeText(parentFragment.getActivity(), "You can create Temporary Team only with contacts", Toast.LENGTH_SHORT).show();
				}
				return true; // handled: the finger's lift clicks no more (a click would undo the selection)
			}
		};
		if(!APPMediator.getInstance().isBVBUSer()){
			view.setOnLongClickListener(onLongClickListener);
		}

	}

	/**
	 * Shows a source badge for an imported contact by matching groupicon against known file names.
	 * An unknown non-empty name gets the group icon, and an empty or null name hides the badge.
	 */
	private void showContactTypeIconForImportedContact(String strGroupIcon, View view) {
		try {
			ImageView iv_groupIcon = view.findViewById(R.id.imported_contact_type_icon);
			if (strGroupIcon != null && !strGroupIcon.isEmpty()) {
				iv_groupIcon.setVisibility(View.VISIBLE);
			} else {
				iv_groupIcon.setVisibility(View.GONE);
			}
			if ("googleIcon.png".equals(strGroupIcon)) {
				iv_groupIcon.setImageResource(R.drawable.ic_google);
			} else if ("yahooIcon.png".equals(strGroupIcon)) {
				iv_groupIcon.setImageResource(R.drawable.ic_yahoo);
			} else if ("csvIcon.png".equals(strGroupIcon)) {
				iv_groupIcon.setImageResource(R.drawable.ic_csv);
			} else if ("outlookIcon_onPic.gif".equals(strGroupIcon)) {
				iv_groupIcon.setImageResource(R.drawable.ic_outlook);
			} else if ("smartboxIcon.png".equals(strGroupIcon)) {
				iv_groupIcon.setImageResource(R.drawable.ic_group);
			} else if ("globalIcon".equals(strGroupIcon)) {
				iv_groupIcon.setImageResource(R.drawable.ic_global);
			} else {
				iv_groupIcon.setImageResource(R.drawable.ic_group);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getContactTypeIconForImportedContact] Exception in : " + e);
		}
	}
	
	/**
	 * Binds a favorite with the same field rewrites as a company contact, but sets its long-press
	 * inline instead of through setOnLongClickListener.
	 */
	private void showFavouriteChildView(int childPosition, View view) {
		try {
			final ContentValues contentValues = arrayListFavourites.get(childPosition);
			if (contentValues == null) return;
			view.findViewById(R.id.img_status).setVisibility(View.VISIBLE);

			final CheckBox cb_buddycheckbox = (CheckBox) view.findViewById(R.id.chkBox);			
			makeBuddyVisible(view, contentValues);
			contentValues.put("chatid", contentValues.getAsString("sid"));
			contentValues.put("tname", contentValues.getAsString("buddyid"));
			contentValues.put("direct", 1);

			if (!is_ConnectMe_Conatcts) {
				if(!APPMediator.getInstance().isBVBUSer()){
					view.findViewById(R.id.buddylaout).setOnLongClickListener(v -> {
						processSelectedData(cb_buddycheckbox, contentValues);
						return true; // handled: the finger's lift clicks no more (a click would undo the selection)
					});
				}

				// The tap and avatar handlers are the same as for company contacts, so favorites
				// follow buddyOnClick's mode rules.
				view.findViewById(R.id.buddylaout).setOnClickListener(v -> buddyOnClick(cb_buddycheckbox, contentValues));
				view.findViewById(R.id.img_buddy).setOnClickListener(v -> onImageClick(contentValues));
			}

			selectionBackGround(view, contentValues);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showFavouriteChildView] Exception in : " + e);
		}
	}


}
