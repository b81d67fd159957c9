/*
 * Keeps the app's in-memory view of contacts, teams and call groups in step with the local SQLite
 * store and the server. Server events arrive as status XML, team JSON or ACD/hunt group messages
 * and reach the on*, update* and insert* handlers. These write rows through UCCDBOperations or
 * UCCDBHandler, most report the write result to StreamHandler under the request id, and then they
 * reload the affected caches and broadcast WSNotification events so screens refresh. Web requests
 * built here go out on WebUccAsyncTask, and the inner listener routes each reply by its asyc_id
 * back into the matching parser method. Most lookup methods read only the caches, falling back
 * through several maps, the phone's contacts and finally the raw id.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.listeners.ActionCallBacks;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.queryconf.StreamsQuery;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Process-wide cache of contacts, teams, team members and ACD/hunt groups read from the local
 * database, plus handlers that apply server status and team changes to both the database and these
 * caches. The load methods clear and refill the public maps and lists in place, so any holder of a
 * reference sees them empty while a reload runs. They hold this handler's lock, so reloads from
 * different threads run one after the other instead of filling the same caches at once.
 */
public class ContactsHandler {
	/**
	 * Log tag for every WSLog call in the outer class; the inner listener declares its own TAG,
	 * which shadows this one.
	 */
	private static String TAG = "com.veldarix.mobile.helper.ContactsHandler";
	/**
	 * Singleton held statically; getInstance creates it on demand and destroy() clears it, so the
	 * next caller gets a handler with empty caches and bLoaded false.
	 */
	private static ContactsHandler instance;
	/**
	 * Set false when updateAllStatus starts collecting statuses and true once
	 * updateAllQueuedStatus has written them to the database; private, so it changes only through
	 * the accessors below.
	 */
	private boolean isUpdated = false;
	/**
	 * True once the logged-in user's own status has come from the server, through onStatusUpdate,
	 * the pending-status path or updateAllQueuedStatus; getSelfStatus clears it when the user's
	 * own contact row is missing.
	 */
	private boolean selfStatusLoaded = false;
	/**
	 * Cached own status; getSelfStatus returns it unless it is null, empty or "Offline", and in
	 * those cases reads the contact row instead.
	 */
	public String selfStatus = "On Mobile";

	/**
	 * Contact rows keyed by agentid, filled by loadContacts and used as the main lookup for names,
	 * status and numbers. updateStatus edits these rows in place, and contactsArrayList holds the
	 * same objects, so both see the change.
	 */
	public HashMap<String, ContentValues> contactsHashMap = new HashMap<String, ContentValues>();
	/**
	 * The same contact rows keyed by getSipFormatUser(agentid), where '@' and '.' become '-', so
	 * SIP-style user names resolve to a contact.
	 */
	public HashMap<String, ContentValues> sipFormatUsersMap = new HashMap<String, ContentValues>();
	/**
	 * Teams shown in the main list, keyed by sid; filled by loadGeneralTeams or
	 * loadHiddenArchivedTeams depending on the hidden and archived preferences.
	 */
	public HashMap<String, ContentValues> teamHashMap = new HashMap<String, ContentValues>();
	/**
	 * Rows from SELECT_OTHERS_TEAMS keyed by sid. getTeam does not search this map, so callers
	 * that need these teams fall back to getOthersTeam.
	 */
	public HashMap<String, ContentValues> otherTeamHashMap = new HashMap<String, ContentValues>();
	/**
	 * Member rows grouped per team sid, in query order. A team with no member rows has no key
	 * here, so getTeamMemberList and getTeamMembers return null for it.
	 */
	public HashMap<String, ArrayList<ContentValues>> teamMemberHashMap =
			new HashMap<String, ArrayList<ContentValues>>();
	/**
	 * Rows from SELECT_TEMP_TEAMS keyed by sid; getTeam checks this map after teamHashMap.
	 */
	public HashMap<String, ContentValues> tempTeamHashMap = new HashMap<String, ContentValues>();
	/**
	 * Contact rows keyed by normalized cell phone, raw extension and normalized DID, so an
	 * incoming number can be mapped back to a contact. When two contacts share a key, the one
	 * loaded later wins, and a null number is stored under a null key.
	 */
	public HashMap<String, ContentValues> contactNumbersMap =
			new HashMap<String, ContentValues>();

	/**
	 * All contact rows in the name order chosen by SHOW_FNAME_LNAME_USERID; they are the same
	 * objects as in contactsHashMap.
	 */
	public ArrayList<ContentValues> contactsArrayList = new ArrayList<ContentValues>();
	/**
	 * Contacts of the user's own site, or only the user's own row when APPMediator reports user
	 * type 2; isContactFoundForCall searches this list first.
	 */
	public ArrayList<ContentValues> companyContactsArrayList = new ArrayList<ContentValues>();
	/**
	 * Filled by the negated condition of companyContactsArrayList's query, so the two lists split
	 * the contact rows by the same test; isContactFoundForCall searches it second.
	 */
	public ArrayList<ContentValues> otherContactsArrayList = new ArrayList<ContentValues>();
	public ArrayList<ContentValues> teamArrayList = new ArrayList<ContentValues>();
	/**
	 * The part of teamArrayList whose mode_of_join trims to "0"; only loadGeneralTeams refills it.
	 */
	public ArrayList<ContentValues> partOfteamArrayList = new ArrayList<ContentValues>();
	public ArrayList<ContentValues> otherTeamArrayList = new ArrayList<ContentValues>();
	/**
	 * Filled only by loadOwnerTeams, which neither the bulk reload nor reloadTeamDetails calls.
	 */
	public ArrayList<ContentValues> ownerTeamsArrayList = new ArrayList<ContentValues>();
	public ArrayList<ContentValues> tempTeamArrayList = new ArrayList<ContentValues>();
	/**
	 * Results of the last other-account user search, rebuilt by getOtherAccUserSearchDetails; each
	 * row starts with status "Offline".
	 */
	public ArrayList<ContentValues> otherAccContactsSearchArrayList =
			new ArrayList<ContentValues>();
	/**
	 * Rows written to the contacts table by insertOtherAccContactDetails once the asyc_id 43 add
	 * request succeeds; nothing in this class clears it.
	 */
	public ArrayList<ContentValues> otherAccContactsAddedList = new ArrayList<ContentValues>();
	/**
	 * The asyc_id 47 listener completes and inserts the entry at index 0, so a caller of
	 * addNonStreamContactReq must put the pending contact there first.
	 */
	public ArrayList<ContentValues> nonStreamContactsAddedList = new ArrayList<ContentValues>();
	/**
	 * The last row of SELECT_SUPPORT_TEAMS, or an empty ContentValues when there is none.
	 * loadSupportTeam replaces the reference instead of clearing it, so an old reference keeps the
	 * old row.
	 */
	public ContentValues supportTeamConObj = new ContentValues();
	/**
	 * ACD and hunt groups, with the groups whose title starts with a letter first and the rest
	 * after them.
	 */
	public ArrayList<ContentValues> acdHuntGroupsArrayList = new ArrayList<ContentValues>();
	/**
	 * Favorite contacts other than the logged-in user, in the same name order as
	 * contactsArrayList.
	 */
	public ArrayList<ContentValues> favoriteContactList = new ArrayList<ContentValues>();
	/**
	 * Deleted contact rows indexed by agentid, normalized cell phone, extension, normalized DID
	 * and SIP-format id; this is the last fallback of getDisplayName. It is refilled on the
	 * application executor, so it may still be empty right after loadContacts returns.
	 */
	public HashMap<String, ContentValues> deletedContactsMap =
			new HashMap<String, ContentValues>();

	/**
	 * False while loadStreamContactsAsync runs and true after it finishes. It turns true even when
	 * some load logged an exception, because each load catches its own.
	 */
	private boolean bLoaded = false;

	/**
	 * Private so that getInstance is the only way to get a handler.
	 */
	private ContactsHandler() {
	}

	private void setAllStatusUpdatedInDB(boolean isUpdated) {
		this.isUpdated = isUpdated;
	}

	private boolean isAllStausUpdatedInDB() {
		return isUpdated;
	}

	public void setSelfStatusLoaded(boolean selfStatusLoaded) {
		this.selfStatusLoaded = selfStatusLoaded;
	}

	public boolean isSelfStatusLoaded() {
		return selfStatusLoaded;
	}

	/**
	 * Builds the singleton on first use without locking. After destroy(), the next call returns a
	 * new, empty handler, while any old reference keeps its own caches.
	 */
	public static ContactsHandler getInstance() {
		if (instance == null) {
			instance = new ContactsHandler();
		}
		return instance;
	}

	/**
	 * Drops only the static reference; the old object's maps stay as they are for whoever still
	 * holds it, including AsyncWebListener instances bound to it.
	 */
	public static void destroy() {
		instance = null;
	}

	public boolean isLoaded() {
		return bLoaded;
	}

	/**
	 * Changes only the in-memory value; the contact row's status and the database are untouched.
	 */
	public void setStatus(String status) {
		selfStatus = status;
	}

	/**
	 * Queues the full reload on AsyncTask's serial executor and returns at once. Passing true
	 * makes the reload also ask the recents screen to reload.
	 */
	public void loadStreamContacts() {
		try {
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					loadStreamContactsAsync(true);
				}
			});
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadStreamContacts] Exception "+e);
		}
	}

	/**
	 * Runs the loads one after another on the calling thread, with bLoaded false until the last
	 * one returns. It then sends notification_update_contacts, plus
	 * notification_update_recents_reload when isReload is true. Several handlers below call it
	 * directly after a database write instead of going through loadStreamContacts.
	 */
	public synchronized void loadStreamContactsAsync(boolean isReload) {
		try {
			bLoaded = false;
			loadContacts();
			loadTeams();
			loadOtherTeams();
			loadTemporaryTeams();
			loadSupportTeam();
			loadTeamMembers();
			loadACDHUNTGroups();
			bLoaded = true;
			// Sent after bLoaded is set, so a listener that checks isLoaded on this event sees
			// true.
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			if (isReload) {
				WSNotification.getInstance().sendNotification("notification_update_recents_reload",
						null);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadStreamContactsAsync] Exception "+e);
		}
	}

	/**
	 * Fills companyContactsArrayList with SELECT_CONTACTS narrowed either to the logged-in user's
	 * own buddyid (user type 2) or to the stored site id. nameOrder is placed directly into ORDER
	 * BY, so it must be a column list like the ones loadContacts picks. Each row is tagged with
	 * search_origin "Contacts".
	 */
	public void loadCompantContacts(String nameOrder) {
		try {

			// The int preference becomes text through "" +, so it can be appended to the query;
			// siteid 12 gives "AND siteid = 12".
			String strSiteId =
					"" + WSSharePreferences.getInstance().getIntParam("siteid");
			WSLog.writeInfoLog(TAG, "strSiteId "+strSiteId);
			String query = "";
			companyContactsArrayList.clear();

			// Type 2 users see only their own row as a company contact. Single quotes in the id
			// are doubled before it goes into the quoted literal.
			if (APPMediator.getInstance().getUserType() == 2) {
				query = ContactsQuery.SELECT_CONTACTS
						+ " AND buddyid = '" + escapeSqlLiteral(getInstance().getLoggedInUser()) + "'"
						+ " GROUP BY a.buddyid ORDER BY " + nameOrder;
			} else {
				query = ContactsQuery.SELECT_CONTACTS + " AND siteid = " + strSiteId + " GROUP BY a.buddyid ORDER BY "
						+ nameOrder;
			}

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				contentValues.put("search_origin", "Contacts");
				companyContactsArrayList.add(contentValues);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadCompantContacts] Exception "+e);
		}
	}

	/**
	 * Mirror of loadCompantContacts with both conditions negated (!= instead of =), filling
	 * otherContactsArrayList with the same search_origin tag.
	 */
	public void loadOtherContacts(String nameOrder) {
		try {

			String strSiteId =
					"" + WSSharePreferences.getInstance().getIntParam("siteid");
			String query = "";
			otherContactsArrayList.clear();

			if (APPMediator.getInstance().getUserType() == 2) {
				query = ContactsQuery.SELECT_CONTACTS
						+ " AND buddyid != '" + escapeSqlLiteral(getInstance().getLoggedInUser()) + "'"
						+ " GROUP BY a.buddyid ORDER BY " + nameOrder;
			} else {
				query = ContactsQuery.SELECT_CONTACTS + " AND siteid != " + strSiteId + " GROUP BY a.buddyid ORDER BY "
						+ nameOrder;
			}

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				contentValues.put("search_origin", "Contacts");
				otherContactsArrayList.add(contentValues);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadCompantContacts] Exception "+e);
		}
	}

	/**
	 * Rebuilds acdHuntGroupsArrayList from SELECT_STREAMS_ACD_HUNT_GROUPS, keeping query order
	 * within each of the two groups.
	 */
	public synchronized void loadACDHUNTGroups() {
		try {
			acdHuntGroupsArrayList.clear();
			String query = ContactsQuery.SELECT_STREAMS_ACD_HUNT_GROUPS;
			ArrayList<ContentValues> localList =
					UCCDBOperations.getInstance().getLocalList(query, null);
			ArrayList<ContentValues> hiddenACDHuntGroupList =
					new ArrayList<ContentValues>();
			for (ContentValues values : localList) {
				// Groups whose title does not start with a letter are moved to the end
				String title = values.getAsString("title");
				// Example: titles "Sales", "9 Line", "Billing" come out as "Sales", "Billing", "9
				// Line". An empty title goes to the second group.
				if (!title.isEmpty() && title.substring(0, 1).matches("[a-zA-Z]")) {
					acdHuntGroupsArrayList.add(values);
				} else {
					hiddenACDHuntGroupList.add(values);
				}

				// The tag is set after the row is added, and it still reaches the listed row
				// because both lists hold the same object.
				values.put("search_origin", "Contacts");
			}
			acdHuntGroupsArrayList.addAll(hiddenACDHuntGroupList);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadACDHUNTGroups] Exception "+e);
		}
	}

	/**
	 * Clears and rebuilds contactsHashMap, sipFormatUsersMap, contactNumbersMap and
	 * contactsArrayList from one query. It then refills the company, other and favorite lists in
	 * the same name order, and starts loadDeletedContacts on the application executor without
	 * waiting for it.
	 */
	public synchronized void loadContacts() {
		try {

			contactsHashMap.clear();
			sipFormatUsersMap.clear();
			contactNumbersMap.clear();
			contactsArrayList.clear();
			String nameOrder = "firstname, lastname";
			// A value of 1 orders by last name, 2 by buddyid, and any other value by first name;
			// the same choice is passed to the company, other and favorite loads.
			int showNameLastNamePref =
					WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");

			if (showNameLastNamePref == 1) {
				nameOrder = "lastname, firstname";
			} else if (showNameLastNamePref == 2) {
				nameOrder = "buddyid";
			}

			String query =
					ContactsQuery.SELECT_CONTACTS + " GROUP BY a.buddyid  ORDER BY "
							+ nameOrder;

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				contentValues.put("search_origin", "Contacts");
				// The cell phone is stripped of special characters before indexing, so the cached
				// row and getCellPhoneNumber both see the trimmed form.
				contentValues.put("cellphone", SoftPhoneHandler.getInstance()
						.trimSpecialChars(contentValues.getAsString("cellphone")));
				final String agentId = contentValues.getAsString("agentid");
				contactsHashMap.put(agentId, contentValues);
				// The same row is indexed under three number forms. Cell phone and DID are
				// normalized, so a ten-character number gains a leading 1, while the extension is
				// used as stored.
				contactNumbersMap.put(getNormalizedNumber(contentValues.getAsString("cellphone")),
						contentValues);
				contactNumbersMap.put(contentValues.getAsString("extension"), contentValues);
				contactNumbersMap.put(getNormalizedNumber(contentValues.getAsString("did")),
						contentValues);
				sipFormatUsersMap.put(getSipFormatUser(agentId), contentValues);
				contactsArrayList.add(contentValues);
			}

			loadCompantContacts(nameOrder);
			loadOtherContacts(nameOrder);
			loadFavouriteContacts();
			// Runs on the shared executor, outside this handler's lock, so getDisplayName may
			// briefly find deletedContactsMap empty.
			StreamsApplication.getInstance().executorService.execute(this::loadDeletedContacts);

			WSLog.writeInfoLog(TAG, "[loadContacts] loaded streams, Company and OtherContacts successfully ---------------  ");
			// Sent because getSelfStatus can now read the user's own row from the refilled map.
			WSNotification.getInstance().sendNotification("notification_update_self_status", null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadContacts] Exception "+e);
		}
	}

	/**
	 * Chooses the team query from two preferences. Both 0 gives the general teams, archived only
	 * gives SELECT_ARCHIVED_TEAMS, and both 1 gives SELECT_ARCHIVED_HIDDEN_TEAMS. Hidden 1 with
	 * archived 0 matches no branch, so teamHashMap and teamArrayList keep what they held.
	 */
	public synchronized void loadTeams() {
		try {
			int iShowHiddenTeamSetting =
					WSSharePreferences.getInstance().getIntParam("key_show_hidden_teams");
			int iShowArchivedTeamSetting =
					WSSharePreferences.getInstance().getIntParam("key_show_archived_teams");

			if (iShowHiddenTeamSetting == 0 && iShowArchivedTeamSetting == 0)
				ContactsHandler.getInstance().loadGeneralTeams();
			else if (iShowHiddenTeamSetting == 0 && iShowArchivedTeamSetting == 1)
				ContactsHandler.getInstance()
						.loadHiddenArchivedTeams(StreamsQuery.SELECT_ARCHIVED_TEAMS);
			else if (iShowHiddenTeamSetting == 1 && iShowArchivedTeamSetting == 1) {
				ContactsHandler.getInstance()
						.loadHiddenArchivedTeams(StreamsQuery.SELECT_ARCHIVED_HIDDEN_TEAMS);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadTeams] Exception "+e);
		}
	}

	/**
	 * Rebuilds tempTeamHashMap and tempTeamArrayList from SELECT_TEMP_TEAMS. If sids repeat, the
	 * map keeps the last row and the list keeps every row.
	 */
	public synchronized void loadTemporaryTeams() {
		try {
			tempTeamHashMap.clear();
			tempTeamArrayList.clear();
			String query = ContactsQuery.SELECT_TEMP_TEAMS;

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				String strTeamId = contentValues.getAsString("sid");
				tempTeamHashMap.put(strTeamId, contentValues);
				tempTeamArrayList.add(contentValues);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadTemporaryTeams] Exception "+e);
		}
	}

	/**
	 * Not synchronized itself; the bulk reload reaches it through loadTeams, which holds the lock.
	 * Picks one of four team queries from the company-teams and colleagues-group switches: both
	 * on, company only, colleagues only, or neither, which uses plain SELECT_TEAMS.
	 */
	public void loadGeneralTeams() {
		try {

			teamHashMap.clear();
			teamArrayList.clear();
			partOfteamArrayList.clear();
			String query = ContactsQuery.SELECT_TEAMS;
			// Each query's ? is the logged-in user; the union of SELECT_TEAMS_DISABLE_COMPANY_TEAMS
			// has two.
			String[] args = {getLoggedInUser()};

			// Any switch value other than 0 or 1 matches no branch, which leaves the default
			// SELECT_TEAMS with one argument.
			if (WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1
					&& WSSharePreferences.getInstance()
							.getIntParamSBEnable("iscolleaguesgroupenabled") == 1) {

				query = ContactsQuery.SELECT_TEAMS_DISABLE_COMPANY_COLLEAGUES_TEAMS;

			} else if (WSSharePreferences.getInstance()
					.getIntParamSBEnable("iscompanyteamsenabled") == 1
					&& WSSharePreferences.getInstance()
							.getIntParamSBEnable("iscolleaguesgroupenabled") == 0) {

				query = ContactsQuery.SELECT_TEAMS_DISABLE_COMPANY_TEAMS;
				args = new String[]{getLoggedInUser(), getLoggedInUser()};

			} else if (WSSharePreferences.getInstance()
					.getIntParamSBEnable("iscompanyteamsenabled") == 0
					&& WSSharePreferences.getInstance()
							.getIntParamSBEnable("iscolleaguesgroupenabled") == 1) {

				query = ContactsQuery.SELECT_TEAMS_DISABLE_COLLEAGES_GROUPS;
			}

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, args)) {
				String strTeamId = contentValues.getAsString("sid");
				teamHashMap.put(strTeamId, contentValues);
				teamArrayList.add(contentValues);

				// mode_of_join is trimmed before the comparison, so " 0" also counts as part of
				// the team.
				if (contentValues.getAsString("mode_of_join").trim().equals("0")) {
					partOfteamArrayList.add(contentValues);
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadGeneralTeams] Exception "+e);
		}

	}

	/**
	 * Same refill pattern as loadTemporaryTeams, for SELECT_OTHERS_TEAMS into otherTeamHashMap and
	 * otherTeamArrayList.
	 */
	public synchronized void loadOtherTeams() {
		try {
			otherTeamHashMap.clear();
			otherTeamArrayList.clear();
			String query = ContactsQuery.SELECT_OTHERS_TEAMS;

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				String strTeamId = contentValues.getAsString("sid");
				otherTeamHashMap.put(strTeamId, contentValues);
				otherTeamArrayList.add(contentValues);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadOtherTeams] Exception "+e);
		}
	}

	/**
	 * Replaces supportTeamConObj with the last row returned. With no rows it stays a fresh empty
	 * ContentValues, so callers can read it without a null check.
	 */
	public void loadSupportTeam() {
		try {
			supportTeamConObj = new ContentValues();
			String query = ContactsQuery.SELECT_SUPPORT_TEAMS;

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				supportTeamConObj = contentValues;
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadSupportTeam] Exception "+e);
		}
	}

	/**
	 * Passes the logged-in user as the query argument and keeps every returned row in
	 * ownerTeamsArrayList.
	 */
	public void loadOwnerTeams() {
		try {

			ownerTeamsArrayList.clear();
			String query = ContactsQuery.SELECT_TEAMS_WHERE_USER_IS_IN_PART;

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, ContactsHandler.getInstance().getLoggedInUser())) {
				String strTeamId = contentValues.getAsString("sid");
				ownerTeamsArrayList.add(contentValues);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadOwnerTeams] Exception "+e);
		}
	}

	/**
	 * Groups SELECT_TEAM_MEMBERS rows by sid. Example: rows (t1,a), (t1,b), (t2,c) give t1→[a,b]
	 * and t2→[c]; a team with no rows gets no key.
	 */
	public synchronized void loadTeamMembers() {
		try {

			teamMemberHashMap.clear();
			String query = ContactsQuery.SELECT_TEAM_MEMBERS;

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				String strTeamId = contentValues.getAsString("sid");

				ArrayList<ContentValues> memberList =
						teamMemberHashMap.get(strTeamId);

				if (memberList == null) {
					memberList = new ArrayList<ContentValues>();
					memberList.add(contentValues);
					teamMemberHashMap.put(strTeamId, memberList);
				} else {
					memberList.add(contentValues);
				}
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadTeamMembers] Exception "+e);
		}
	}

	/**
	 * Used instead of loadGeneralTeams when hidden or archived teams are shown. It runs the given
	 * query with no arguments and does not touch partOfteamArrayList, which keeps its previous
	 * contents.
	 */
	public void loadHiddenArchivedTeams(String query) {
		try {

			teamHashMap.clear();
			teamArrayList.clear();

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, null)) {
				String strTeamId = contentValues.getAsString("sid");
				teamHashMap.put(strTeamId, contentValues);
				teamArrayList.add(contentValues);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadTeams] Exception "+e);
		}

	}

	/**
	 * Checks only contactsHashMap, so a SIP-format id or a phone number that maps to a contact
	 * elsewhere still gives false.
	 */
	public boolean isContactExist(String strAgentId) {
		try {
			if (contactsHashMap.get(strAgentId) != null) {
				return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isContactExist] Exception "+e);
		}

		return false;
	}

	/**
	 * Resolves an id to a name by trying, in order: contactsHashMap and the SIP-format map
	 * (through getAgentDetails), contactNumbersMap, the imported and phone contact names, the SIP
	 * map under APPMediator's formatted name, contactsHashMap and the SIP map under the name from
	 * getAgentNameAfterReplace, and finally deletedContactsMap. The first contact row found goes
	 * through getAgentName; a name from imported or phone contacts is returned as is.
	 */
	public String getDisplayName(String strId) {
		try {
			ContentValues contentValues = getAgentDetails(strId);
			if (contentValues == null) {
				if (contactNumbersMap.get(strId) != null)
					contentValues = contactNumbersMap.get(strId);

				if (contentValues == null) {
					String strContactName =
							ImportedContactsHandler.getInstance().getName(strId);

					// A null name falls through to the phone contacts, but an empty one does not;
					// either way, an empty result continues to the SIP-format lookups.
					if (strContactName == null) {
						strContactName = PhoneContactsHandler.getInstance().getName(strId);
					}
					if (strContactName != null && !strContactName.isEmpty())
						return strContactName;
					else {
						contentValues = sipFormatUsersMap.get(APPMediator.getInstance()
								.getSIPFormatedBuddyName(strId));
						if (contentValues == null) {
							String agentName = APPMediator.getInstance()
									.getAgentNameAfterReplace(strId);
							contentValues = contactsHashMap.get(agentName);
							if (contentValues == null) {
								contentValues = sipFormatUsersMap.get(APPMediator.getInstance()
										.getSIPFormatedBuddyName(agentName));

								if (contentValues == null) {
									// When no map knows the id, the raw id is returned unchanged.
									contentValues = (deletedContactsMap != null && !deletedContactsMap.isEmpty())? deletedContactsMap.get(strId): null;
									if (contentValues == null) {
										return strId;
									}
								}
							}
						}

					}
				}
			}

			String strAgentName = getAgentName(contentValues);
			// A null, blank or literal "null" name falls back to the id, so callers get the id
			// instead of an empty label.
			if (strAgentName != null
					&& !strAgentName.trim().equalsIgnoreCase("null")
					&& !strAgentName.trim().isEmpty()) {
				return strAgentName;
			} else
				return strId;

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDisplayName] Exception "+e);
		}

		return strId;

	}

	public String getFirstDisplayName(String strId) {
		try {
			ContentValues contentValues = contactsHashMap.get(strId);
			String fullname;
			if (contentValues == null) {
				fullname = strId.substring(0, strId.indexOf("@"));
				return fullname;
			} else {
				fullname = contentValues.getAsString("firstname");
				int showNameLastNamePref =
						WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");
				if (showNameLastNamePref == 1) {
					fullname = contentValues.getAsString("lastname");
				} else if (showNameLastNamePref == 2) {
					fullname = strId.substring(0, strId.indexOf("@"));
				}
				if (fullname.trim().isEmpty())
					fullname = strId.substring(0, strId.indexOf("@"));
				return fullname;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getFirstDisplayName] Exception "+e);
		}

		return strId;
	}

	/**
	 * Returns the stored first name, which may be null or empty; only an id missing from
	 * contactsHashMap gives the id back.
	 */
	public String getFirstName(String strId) {
		try {
			ContentValues contentValues = contactsHashMap.get(strId);
			if (contentValues == null) {
				return strId;
			}
			return contentValues.getAsString("firstname");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDisplayName] Exception "+e);
		}

		return strId;
	}

	/**
	 * Looks up the id in contactsHashMap, then APPMediator's SIP-formatted name in
	 * sipFormatUsersMap, and returns null when neither has it. Unlike getAgentDetailsForCall, it
	 * does not search by number.
	 */
	public ContentValues getAgentDetails(String strId) {
		try {
			if (contactsHashMap.get(strId) != null)
				return (contactsHashMap.get(strId));
			else if (sipFormatUsersMap.get(APPMediator.getInstance()
					.getSIPFormatedBuddyName(strId)) != null)
				return (sipFormatUsersMap.get(APPMediator.getInstance()
						.getSIPFormatedBuddyName(strId)));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAgentDetails] Exception "+e);
		}

		return null;
	}

	/**
	 * Extends getAgentDetails with contactNumbersMap and, last, a linear scan over every contact's
	 * extension, DID, cell phone and phone number, so a dialled or incoming number can still
	 * match.
	 */
	public ContentValues getAgentDetailsForCall(String strId) {
		try {
			if (contactsHashMap.get(strId) != null)
				return (contactsHashMap.get(strId));
			else if (sipFormatUsersMap.get(APPMediator.getInstance()
					.getSIPFormatedBuddyName(strId)) != null)
				return (sipFormatUsersMap.get(APPMediator.getInstance()
						.getSIPFormatedBuddyName(strId)));
			else if (contactNumbersMap.get(strId) != null)
				return (contactNumbersMap.get(strId));
			else
				return getAgentDetailsWithPhoneNumber(strId);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAgentDetails] Exception "+e);
		}

		return null;
	}

	/**
	 * Returns the extension stored for strId in contactsHashMap, or null when the contact or its
	 * extension is missing.
	 */
	public String getLoggedInUserExtension(String strId) {
		try {

			ContentValues contentValues = contactsHashMap.get(strId);
			if (contentValues != null && contentValues.getAsString("extension") != null)
				return (contentValues.getAsString("extension"));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getLoggedInUserExtension] Exception "+e);
		}

		return null;
	}

	/**
	 * Builds the display name from firstname and lastname according to SHOW_FNAME_LNAME_USERID: 1
	 * gives "Last First", 2 gives agentid except for VPBX users, and any other value gives "First
	 * Last". A blank result, or a row lacking either name key, falls back to agentid. Example:
	 * firstname "Fn" and lastname "" give "Fn ", which is kept because it is not blank after
	 * trimming.
	 */
	public String getAgentName(ContentValues contentValues) {
		String fullname;

		try {

			String fname = "";
			String lname = "";

			fname = contentValues.getAsString("firstname") != null
					? contentValues.getAsString("firstname")
					: "";
			lname = contentValues.getAsString("lastname") != null
					? contentValues.getAsString("lastname")
					: "";
			fullname = fname + " " + lname;

			int showNameLastNamePref =
					WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");

			if (showNameLastNamePref == 1) {
				fullname = lname + " " + fname;
			} else if (showNameLastNamePref == 2) {
				// VPBX users keep their name instead of the user id
				if (contentValues.containsKey("vpbx")
						&& ContactsHandler.getInstance()
								.isVPBXUser(contentValues.getAsString("vpbx"))) {

				} else {
					fullname = contentValues.getAsString("agentid");
				}
			}

			if (fullname.trim().isEmpty()
					|| !contentValues.containsKey("firstname")
					|| !contentValues.containsKey("lastname"))
				fullname = contentValues.getAsString("agentid");

			return fullname;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAgentName] Exception "+e);
		}

		// Reached only when the body throws, for example on a non-numeric vpbx value. A null
		// contentValues throws here too, so callers must pass a row.
		return contentValues.getAsString("agentid");
	}

	public String getFirstORLastName(String strId) {
		String fullname;
		try {
			ContentValues contentValues = contactsHashMap.get(strId);
			if (contentValues == null) {
				fullname = strId;
				return fullname;
			} else {
				if (contentValues.getAsString("firstname") != null
						&& !contentValues.getAsString("firstname").isEmpty()) {
					fullname = contentValues.getAsString("firstname");
				} else if (contentValues.getAsString("lastname") != null
						&& !contentValues.getAsString("lastname").isEmpty()) {
					fullname = contentValues.getAsString("lastname");
				} else if (contentValues.getAsString("agentid") != null
						&& !contentValues.getAsString("agentid").isEmpty()
						&& contentValues.getAsString("agentid").contains("@")) {
					fullname = contentValues.getAsString("agentid").split("@")[0];
				} else
					fullname = contentValues.getAsString("agentid");

				return fullname;

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDisplayName] Exception "+e);
		}

		return strId;
	}

	/**
	 * Returns a new list of every contact row in hash-map order, not the sorted order of
	 * contactsArrayList; the rows themselves are shared, not copied.
	 */
	public ArrayList<ContentValues> getUsers() {
		ArrayList<ContentValues> allAgentsArray = new ArrayList<ContentValues>();
		try {
			for (Object elementObj : contactsHashMap.keySet()) {
				if (elementObj == null)
					continue;
				String strKey = elementObj.toString();
				allAgentsArray.add(contactsHashMap.get(strKey));
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getUsers] Exception "+e);
		}
		return allAgentsArray;
	}

	/**
	 * Checks teamHashMap, then tempTeamHashMap. Other-account teams are not covered, so several
	 * callers retry with getOthersTeam.
	 */
	public ContentValues getTeam(String strTeamId) {

		ContentValues contentValues;
		try {
			contentValues = teamHashMap.get(strTeamId);

			if (contentValues == null) {
				contentValues = tempTeamHashMap.get(strTeamId);
			}

			return contentValues;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeam] Exception "+e);
		}

		return null;
	}

	public ContentValues getOthersTeam(String strTeamId) {

		ContentValues contentValues;
		try {
			contentValues = otherTeamHashMap.get(strTeamId);

			return contentValues;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeam] Exception "+e);
		}

		return null;
	}

	/**
	 * Logs the whole temp-team map on every call.
	 */
	public ContentValues getTempTeam(String strTeamId) {

		try {
			WSLog.writeInfoLog(TAG, ""+tempTeamHashMap);
			return tempTeamHashMap.get(strTeamId);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTempTeam] Exception "+e);
		}

		return null;
	}

	/**
	 * Reads members directly from the database instead of teamMemberHashMap, so it reflects writes
	 * made before the next reload. Names are joined with ", ": the logged-in user shows as "You"
	 * and others go through getFirstDisplayName. Example: members self and "u1@x" give "You, u1".
	 * An unknown team gives "".
	 */
	public String getTeamMembersFromSqlite(String sid) {

		String strNames = "";
		try {
			String query = ContactsQuery.SELECT_PARTICULAR_TEAM_MEMBERS;
			String[] params = {sid};

			for (ContentValues contentValues : UCCDBOperations.getInstance()
					.getLocalList(query, params)) {
				String strName = "";
				if (contentValues.getAsString("agentid").equalsIgnoreCase(getLoggedInUser())) {
					strName = "You";
				} else {
					strName = getFirstDisplayName(contentValues.getAsString("agentid"));
				}

				if (strNames.isEmpty()) {
					strNames = strName;
				} else
					strNames = strNames + ", " + strName;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamMembersFromSqlite] Exception "+e);
		}
		return strNames;
	}

	/**
	 * Same joining as getTeamMembersFromSqlite but read from the cache. It returns null when the
	 * team has no cached members, where the database version returns "".
	 */
	public String getTeamMemberNames(String strTeamId) {

		String strNames = "";
		try {
			ArrayList<ContentValues> memberList = teamMemberHashMap.get(strTeamId);

			if (memberList == null) {
				return null;
			}

			for (ContentValues contentValues : memberList) {
				String strName = "";

				if (contentValues.getAsString("agentid").equalsIgnoreCase(getLoggedInUser())) {
					strName = "You";
				} else {
					strName = getFirstDisplayName(contentValues.getAsString("agentid"));
				}

				if (strNames.isEmpty()) {
					strNames = strName;
				} else
					strNames = strNames + ", " + strName;

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamMemberNames] Exception "+e);
		}

		return strNames;

	}

	/**
	 * Returns the agentids of the cached members, or null when the team has none cached.
	 */
	public ArrayList<String> getTeamMembers(String strTeamId) {

		ArrayList<String> memberList = new ArrayList<String>();

		try {
			ArrayList<ContentValues> teamMemberList =
					teamMemberHashMap.get(strTeamId);

			if (teamMemberList == null) {
				return null;
			}

			for (ContentValues contentValues : teamMemberList) {
				memberList.add(contentValues.getAsString("agentid"));
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamMembers] Exception "+e);
		}

		return memberList;

	}

	/**
	 * Compares agentids without regard to case and gives false when the team has no cached
	 * members. Each comparison is written to the error log.
	 */
	public boolean isAlreadyPartOfTeam(String contactId, String sid) {

		ArrayList<ContentValues> memberList = getTeamMemberList(sid);

		try {
			if (memberList != null && memberList.size() > 0) {
				for (ContentValues contentValues : memberList) {

					final String agentId = contentValues.getAsString("agentid");
					WSLog.writeErrLog(TAG, "isAlreadyPartOfTeam ::: "+agentId+" :: "+contactId);
					if (agentId != null && agentId.equalsIgnoreCase(contactId)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isAlreadyPartOfTeam] Exception : "+e);
		}

		return false;
	}

	/**
	 * Returns the cached list itself, so anything a caller adds or removes shows up in the cache
	 * until the next loadTeamMembers.
	 */
	public ArrayList<ContentValues> getTeamMemberList(String strTeamId) {

		try {
			ArrayList<ContentValues> memberList = teamMemberHashMap.get(strTeamId);

			if (memberList != null) {
				return memberList;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamMemberList] Exception "+e);
		}

		return null;

	}

	// Falls back to the non stream user name when no logged in user id is stored.
	public String getLoggedInUser() {
		String strLoggedInUser =
				WSSharePreferences.getInstance().getParam("wsuserid");
		try {
			// A blank id triggers the fallback. If the non-stream map lacks nonwsusername, the
			// trim throws, the catch logs it, and the blank id is returned.
			if (strLoggedInUser == null || strLoggedInUser.isEmpty()
					|| strLoggedInUser.trim().equals("")) {
				HashMap<String, String> wsNonStreamsUserMap =
						WSWebSocket.getInstance().getNonWSUserAuthenticationMessage();

				if (wsNonStreamsUserMap != null) {
					strLoggedInUser = wsNonStreamsUserMap.get("nonwsusername").trim();
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getLoggedInUser] Exception "+e);
		}

		return strLoggedInUser;
	}

	public String getLoggedInUserStatus() {
		return getSelfStatus();
	}

	/**
	 * Prefers the cached selfStatus. When that is unset or "Offline", it reads the user's own
	 * contact row and reports "On Desktop" as "On Mobile". With no row, it returns "On Mobile" and
	 * marks self status as not loaded.
	 */
	public String getSelfStatus() {

		String strStatus = "On Mobile";

		try {
			if (selfStatus != null && !selfStatus.isEmpty()
					&& !selfStatus.equalsIgnoreCase("Offline")) {
				return selfStatus;
			}
			ContentValues contentValues = contactsHashMap.get(getLoggedInUser());

			if (contentValues == null) {
				getInstance().setSelfStatusLoaded(false);
				return strStatus;
			}

			strStatus = contentValues.getAsString("status");
			if (strStatus.equalsIgnoreCase("On Desktop")) {
				strStatus = "On Mobile";
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getStatus] Exception "+e);
			return "On Mobile";
		}

		return strStatus;
	}

	/**
	 * Looks up the id, then tries it as a number in contactNumbersMap, and returns "Offline" when
	 * neither matches. The stored marker "{{{Offline}}}" is reported as "Offline". No ACE
	 * adjustment is applied, unlike getStatus.
	 */
	public String getActualStatus(String strId) {
		String strStaus = "Offline";
		try {
			ContentValues contentValues = contactsHashMap.get(strId);

			if (contentValues == null) {

				if (contactNumbersMap.get(strId) != null)
					contentValues = contactNumbersMap.get(strId);
				else
					return strStaus;
			}

			strStaus = contentValues.getAsString("status");
			if (strStaus.equals("{{{Offline}}}"))
				strStaus = "Offline";

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getStatus] Exception "+e);
			return "Offline";
		}

		return strStaus;
	}

	/**
	 * Same lookup as getActualStatus, then lets ACEHandler adjust the status for the id before
	 * returning it; any exception gives "Offline".
	 */
	public String getStatus(String strId) {
		String strStaus = "Offline";
		String strFinalStatus;
		try {
			ContentValues contentValues = contactsHashMap.get(strId);

			if (contentValues == null) {

				if (contactNumbersMap.get(strId) != null)
					contentValues = contactNumbersMap.get(strId);
				else
					return strStaus;
			}

			strStaus = contentValues.getAsString("status");
			if (strStaus.equals("{{{Offline}}}"))
				strStaus = "Offline";

			strFinalStatus =
					ACEHandler.getInstance().getACEBuddyStatus(strId, strStaus);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getStatus] Exception "+e);
			return "Offline";
		}

		return strFinalStatus;
	}

	/**
	 * Changes only the cached row. An unknown id is ignored unless it is the logged-in user, who
	 * gets a minimal row with agentid and status so that getSelfStatus can find it.
	 * updateStatusInToDB writes the database.
	 */
	public void updateStatus(String strId, String strStatus) {

		try {
			ContentValues contentValues = contactsHashMap.get(strId);

			if (contentValues == null) {
				if (strId.equalsIgnoreCase(getLoggedInUser())) {
					contentValues = new ContentValues();
					contentValues.put("agentid", strId);
					contentValues.put("status", strStatus);
					contactsHashMap.put(strId, contentValues);
				}
			} else
				contentValues.put("status", strStatus);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateStaus] Exception "+e);
		}

	}

	/**
	 * Marks every cached contact "Offline" but keeps any "Pending" status (compared without regard
	 * to case), storing it as "Pending" so pending contacts stay distinct after a reset.
	 */
	public void updateOffline() {
		try {
			if (contactsHashMap == null) {
				return;
			}
			for (Object elementObj : contactsHashMap.keySet()) {
				if (elementObj == null)
					continue;
				String strKey = elementObj.toString();
				ContentValues contentValues = contactsHashMap.get(strKey);

				if (contentValues == null)
					continue;

				String strStatus = null;
				if (contentValues.containsKey("status"))
					strStatus = contentValues.getAsString("status");
				if (strStatus != null && strStatus.equalsIgnoreCase("Pending")) {
					contentValues.put("status", "Pending");
				} else
					contentValues.put("status", "Offline");
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateOffline] Exception "+e);
		}
	}

	/**
	 * Applies a batch of id→status pairs to the cache one by one, then writes them all in one
	 * executeQueryList call and reports the outcome under requestId. Each pair goes in as {status,
	 * id}, so UPDATE_STATUS receives the status first and the id second. The user's own entry also
	 * updates selfStatus.
	 */
	public synchronized void updateStatusInToDB(HashMap<String, String> statusMap,
			String requestId) {
		Boolean databaseStatus = false;
		try {

			ArrayList<String[]> statusList = new ArrayList<String[]>();
			for (Object elementObj : statusMap.keySet()) {

				if (elementObj == null)
					continue;

				String strKey = elementObj.toString();
				String strStatus = statusMap.get(strKey);

				statusList.add(new String[] {strStatus, strKey});

				ContactsHandler.getInstance().updateStatus(strKey, strStatus);

				if (strKey.equalsIgnoreCase(getLoggedInUser())) {
					setStatus(strStatus);
				}
			}

			databaseStatus =
					UCCDBOperations.getInstance().executeQueryList(ContactsQuery.UPDATE_STATUS,
							statusList);

			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, databaseStatus);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateStatusInToDB] Exception "+e);
		}
	}

	/**
	 * Clears the all-status-updated flag, then collects the full status list into the persisted
	 * map "key_all_users_status" while updating the cache; updateAllQueuedStatus later writes that
	 * map to the database. The loop runs from 0 through the count inclusive, so a count of 2 reads
	 * three entries and a negative count reads none.
	 */
	public void updateAllStatus(XMLParser xmlParser) {
		try {
			HashMap<String, String> statusMap =
					WSSharePreferences.getInstance().getMapParam("key_all_users_status");
			ContactsHandler.getInstance().setAllStatusUpdatedInDB(false);
			int iAgentListCount =
					xmlParser.getListCount("Message.XMLChatter.details", "listcount");

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {

				String strAgent =
						xmlParser.getData(iCount, "Message.XMLChatter.details", "name");
				String strStatus =
						xmlParser.getData(iCount, "Message.XMLChatter.details", "status");
				strStatus = MessengerHelper.getInstance().decodeUserStatus(strStatus);

				ContactsHandler.getInstance().updateStatus(strAgent, strStatus);

				statusMap.put(strAgent, strStatus);
			}
			WSSharePreferences.getInstance().setMapParam("key_all_users_status", statusMap);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateAllStatus] Exception : "+e);
		}
	}

	/**
	 * Runs the deferred write. All database statuses are set offline and cached ones reset by
	 * updateOffline, then the saved map is written over them, so users missing from the map end up
	 * offline. Afterwards the saved map is removed. Self status is marked loaded whether or not
	 * the map held entries.
	 */
	public void updateAllQueuedStatus(String requestId) {
		try {
			HashMap<String, String> statusMap =
					WSSharePreferences.getInstance().getMapParam("key_all_users_status");
			if (statusMap != null && statusMap.size() > 0) {
				Boolean databaseStatus = false;
				databaseStatus =
						UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_UCC_BUDDY_STATUS_OFFLINE, null);
				StreamHandler.getInstance().setDataBaseInsertStatus(requestId, databaseStatus);

				ContactsHandler.getInstance().updateOffline();
				WSWebSocket.getInstance().setFirstStatusMessageStatus(true);
				WSLog.writeInfoLog(TAG, "cleared all status when got 409, statusMap = "+statusMap.size());
				ContactsHandler.getInstance().updateStatusInToDB(statusMap, requestId);
				getInstance().setSelfStatusLoaded(true);
				WSNotification.getInstance()
						.sendNotification("notification_update_self_status", null);
				WSSharePreferences.getInstance().removeParam("key_all_users_status");
				getInstance().setAllStatusUpdatedInDB(true);
				WSLog.writeInfoLog(TAG, "updated all status in 409");
			} else {
				WSLog.writeInfoLog(TAG, "updateAllStatus updateAllQueuedStatus map is empty::: ");
				getInstance().setSelfStatusLoaded(true);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateAllQueuedStatus] Exception : "+e);
		}
	}

	/**
	 * A message with pstream "1" carries a batch of pending statuses and goes to
	 * onPendingStatusUpdate; anything else is one user's status. For a single status, the database
	 * is written through updateStatusInToDB, the user's own status is handled, and refresh
	 * notifications are broadcast, the last one carrying the one-entry status map.
	 */
	public void onStatusUpdate(XMLParser xmlParser) {
		try {
			HashMap<String, String> statusMap = new HashMap<String, String>();
			ArrayList<HashMap<String, String>> dataList =
					new ArrayList<HashMap<String, String>>();

			final String TAG_MESSAGE = "Message";

			final String strPstream = xmlParser.getData(TAG_MESSAGE, "pstream");

			if (strPstream != null && strPstream.equalsIgnoreCase("1")) {
				onPendingStatusUpdate(xmlParser);

			} else {
				final String strAgent =
						xmlParser.getData(TAG_MESSAGE + ".XMLChatter", "name");

				final String strEncodedStaus =
						xmlParser.getData(TAG_MESSAGE + ".XMLChatter", "status");

				final String strStatus =
						MessengerHelper.getInstance().decodeUserStatus(strEncodedStaus);

				statusMap.put(strAgent, strStatus);

				dataList.add(statusMap);

				// The request id passed here is a fixed value, not one taken from the message.
				updateStatusInToDB(statusMap, "753");

				ContactsHandler.getInstance().updateStatus(strAgent, strStatus);

				if (strAgent.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
					WSWebSocket.getInstance().setLoadedStatus(true);
					getInstance().setSelfStatusLoaded(true);
					setStatus(strStatus);
					WSNotification.getInstance()
							.sendNotification("notification_update_self_status", null);
				}

				WSNotification.getInstance().sendNotification("notification_update_recents_reload",
						null);
				WSNotification.getInstance().sendNotification("notification_update_contacts", null);
				WSNotification.getInstance().sendNotification("notification_update_im_status",
						null);

				WSNotification.getInstance()
						.sendNotification("notification_update_search_contacts", null);

				WSNotification.getInstance()
						.sendNotification("notify_add_participants", null, dataList);

			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onStatusUpdate] Exception : "+e);
		}
	}

	/**
	 * Handles a new team. It reads convertedtodisplay from the JSON, where a missing or false
	 * value leaves the flag false, then stores the team and adds strAgentName as owner through
	 * onAddUserToTeam. Converted teams then reload their buddies, and the team caches reload.
	 */
	public void onTeamCreate(String strGroupid, String strTeamName, String jsonStr,
			String strAgentName, String strModeOfJoin, String requestId) {
		try {

			Boolean isConvertedToTeam = false;
			JSONObject jsonObject = new JSONObject(jsonStr);

			try {
				if (jsonObject.getBoolean("convertedtodisplay")) {
					isConvertedToTeam = jsonObject.getBoolean("convertedtodisplay");
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[onTeamCreate] Exception in changedtodisplay : : " + e);
			}

			// The converted flag is passed as onAddUserToTeam's isCalledFromTeamCreate, so for a
			// converted team that is not yet cached only the team row is written and the member
			// row is skipped.
			ContactsHandler.getInstance().onAddUserToTeam(strGroupid, strTeamName,
					strAgentName, jsonStr, isConvertedToTeam, 1, strModeOfJoin, requestId);

			if (isConvertedToTeam) {
				StreamHandler.getInstance().loadBuddies(strGroupid);
			}
			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onTeamCreate] Exception : "+e);
		}
	}

	/**
	 * Finds the team's cached row in teamHashMap, tempTeamHashMap or otherTeamHashMap. An unknown
	 * team is inserted from the JSON, with tname from the XML and grouptype 2; a known one is
	 * updated by UCCDBHandler. The cached row is passed on before reloadTeamDetails runs, so
	 * showNotificationWithDBOperation compares against the old values.
	 */
	public void onTeamPropertiesUpdate(XMLParser xmlParser, String strGroupid,
			String jsonStr, String strModeOfJoin, String requestId) {
		try {

			JSONObject jsonObject = new JSONObject(jsonStr);

			ContentValues previousValues = ContactsHandler.getInstance().teamHashMap.get(strGroupid);

			if (previousValues == null) {
				previousValues = getInstance().tempTeamHashMap.get(strGroupid);
			}
			if(previousValues == null){
				previousValues = otherTeamHashMap.get(strGroupid);
			}
			
			// Each JSON key read here must exist; getString throws on a missing one, and nothing
			// is written.
			if (previousValues == null) {
				ContentValues values = new ContentValues();
				values.put("sid", strGroupid);
				values.put("tname", xmlParser.getData("Message", "tname"));
				values.put("grouptype", 2);
				values.put("teamstreamtype", jsonObject.getString("new_teamtype"));
				values.put("accessibility", jsonObject.getString("accesstype"));
				values.put("contributor", jsonObject.getString("contributor"));
				values.put("hideteammembers", jsonObject.getString("hideteammembers"));
				values.put("description", jsonObject.getString("description"));
				values.put("sitename", jsonObject.getString("sitename"));
				values.put("mode_of_join", strModeOfJoin);
				boolean isInsertion =
						UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_TEAMS, values);
				StreamHandler.getInstance().setDataBaseInsertStatus(requestId, isInsertion);
			} else {
				UCCDBHandler.getInstance().teamPropertiesUpdate(strGroupid, jsonStr, jsonObject.getString("new_teamtype"), strModeOfJoin, requestId);
			}
			showNotificationWithDBOperation(strGroupid, jsonObject, previousValues, requestId);
			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onTeamPropertiesUpdate] Exception : "+e);
		}
	}

	/**
	 * Turns a team property change into UI notifications and follow-up work, in separate try
	 * blocks so a failure in one does not stop the rest. prevJsonObject holds the new values plus
	 * prev_teamtype and prev_contributor. previousValues is the cached row from before the change,
	 * or null for a team that was just inserted.
	 */
	public void showNotificationWithDBOperation(String strGroupid, JSONObject prevJsonObject,
			ContentValues previousValues, String requestId) {

		try {
			WSNotification.getInstance().sendNotification("ws_notification_update_team_attribute",
					strGroupid, (new String[] {prevJsonObject.getString("new_teamtype"),
							prevJsonObject.getString("accesstype"),
							prevJsonObject.getString("contributor"),
							prevJsonObject.getString("hideteammembers")}));
			try {

				// prev_teamtype "1" triggers the broadcast-group icon update with the value "1".
				if (prevJsonObject.getString("prev_teamtype").trim().equals("1")) {
					WSNotification.getInstance().sendNotification(
							"ws_notification_update_broadcast_group_icon", strGroupid,
							(new String[] {strGroupid, "1"}));
				}
				// The self-join button gets "1" only for a team whose cached mode_of_join is not
				// "0" and whose accesstype is now "8"; otherwise it gets "0". With previousValues
				// null, the else branch throws and the catch skips the notification.
				if (previousValues != null &&
								!previousValues.getAsString("mode_of_join").trim().equals("0")
								&& prevJsonObject.getString("accesstype").trim().equals("8")) {
					WSNotification
							.getInstance()
							.sendNotification(
									"ws_notification_update_self_join_button",
									previousValues.getAsString("sid"),
									(new String[] {"1"}));
				} else {
					WSNotification
							.getInstance()
							.sendNotification(
									"ws_notification_update_self_join_button",
									previousValues.getAsString("sid"),
									(new String[] {"0"}));

				}

			} catch (Exception e) {
			}

			try {

				// A contributor flag changing from "1" to "0" sends "0" to the group-chat option,
				// and a change from "0" to "1" sends "1". Both cases need prev_contributor in the
				// JSON and a cached mode_of_join other than "0".
				if (previousValues != null
								&& !previousValues.getAsString("mode_of_join").trim().equals("0")
								&& prevJsonObject.has("prev_contributor")
								&& prevJsonObject.getString("prev_contributor").trim()
										.equals("1")
								&& prevJsonObject.getString("contributor").trim().equals("0")) {
					WSNotification
							.getInstance()
							.sendNotification(
									"ws_notification_update_group_chat_option_disable",
									previousValues.getAsString("sid"),
									(new String[] {"0"}));

					// After a 1→0 contributor change, new_teamtype "4" removes the team locally
					// unless accesstype is "8".
					if (prevJsonObject.getString("new_teamtype").trim().equals("4")) {

						if (prevJsonObject.getString("accesstype").equals("8")) {

						} else
							onTeamDelete(strGroupid, requestId);
					}

				} else if (previousValues != null
										&& !previousValues.getAsString("mode_of_join").trim().equals("0")
										&& prevJsonObject.has("prev_contributor")
										&& prevJsonObject.getString("prev_contributor").trim()
												.equals("0")
										&& prevJsonObject.getString("contributor").trim()
												.equals("1")) {

					WSNotification
							.getInstance()
							.sendNotification(
									"ws_notification_update_group_chat_option_disable",
									previousValues.getAsString("sid"),
									(new String[] {"1"}));
				}

			} catch (Exception e) {
			}
			try {
				// This block returns after loading buddies, so the next block cannot load them a
				// second time.
				if (previousValues != null
								&& !previousValues.getAsString("mode_of_join").trim().equals("0")
								&& prevJsonObject.getString("contributor").trim().equals("1")
						&& prevJsonObject.getString("hideteammembers").trim().equals("0")) {
					StreamHandler.getInstance().loadBuddies(strGroupid);
					return;
				}
			} catch (Exception e) {

			}
			try {
				// Buddies also load for new_teamtype "3" with accesstype "1", and for any team
				// that had no cached row.
				if ((prevJsonObject.getString("new_teamtype").trim().equals("3") && prevJsonObject
						.getString("accesstype").trim().equals("1")) || previousValues == null) {
					StreamHandler.getInstance().loadBuddies(strGroupid);
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[showNotificationWithDBOperation] Exception : "+e);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showNotificationWithDBOperation] Exception : "+e);
		}

	}

	/**
	 * Deletes the team through UCCDBHandler, reloads the team caches, closes the team's chat
	 * window, and refreshes recents and search.
	 */
	public void onTeamDelete(String strGroupid, String requestId) {
		WSLog.writeInfoLog(TAG, "[onTeamDelete]");
		try {

			UCCDBHandler.getInstance().deleteTeamStream(strGroupid, requestId);

			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);
			WSNotification.getInstance().sendNotification(
					"notification_update_group_chatwindow_finish", strGroupid);

			WSNotification.getInstance().sendNotification(
					"notification_update_recents_complete_reload", null);

			WSNotification.getInstance().sendNotification(
					"ws_notification_update_search_contacts_dynamic", null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onTeamDelete] Exception : "+e);
		}
	}

	/**
	 * Adds contactId to a team's member table unless a member row already exists. When the team is
	 * cached nowhere, its row is written first from jsonStr, and if isCalledFromTeamCreate is true
	 * the method stops there. isOwner and privilege "0" go into the new member row.
	 */
	public void onAddUserToTeam(String strGroupid, String strTeamName,
			final String contactId, String jsonStr, boolean isCalledFromTeamCreate,
			int isOwner, String strModId, String requestId) {
		try {

			ContentValues values = ContactsHandler.getInstance().teamHashMap.get(strGroupid);

			if (values == null) {
				values = getInstance().tempTeamHashMap.get(strGroupid);
			}
			if(values == null){
				values = getInstance().getOthersTeam(strGroupid);
			}

			ContentValues insertValues = null;
			if (values == null) {
				insertOrReplaceTeamStreamTable(strGroupid, strTeamName, jsonStr, strModId,
						requestId);
				if (isCalledFromTeamCreate) {
					return;
				}
			}

			ContentValues memberValues;
			try {
				// When getLocalList returns no rows, get(0) throws, and that is read as "not a
				// member yet".
				memberValues = UCCDBOperations.getInstance()
						.getLocalList(ContactsQuery.SELECT_MEMEBER, strGroupid, contactId).get(0);
			} catch (Exception e) {
				memberValues = null;
			}

			// The user is already stored as a member of this team
			if (memberValues != null) {
				return;
			}

			insertValues = new ContentValues();
			insertValues.put("sid", strGroupid);
			insertValues.put("agentid", contactId);
			insertValues.put("isowner", isOwner);
			insertValues.put("privilege", "0");
			boolean isInsertion =
					UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_TEAM_MEMBERS, insertValues);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, isInsertion);

			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onAddUserToTeam] Exception : "+e);
		}
	}

	/**
	 * Writes or replaces the team row from the create JSON, which names the type teamtype, whereas
	 * property updates use new_teamtype. A missing key throws before the write, so no insert
	 * status is reported for requestId.
	 */
	public void insertOrReplaceTeamStreamTable(String strGroupid, String strTeamName,
			String jsonStr, String strModId, String requestId) {

		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			ContentValues values = new ContentValues();
			values.put("sid", strGroupid);
			values.put("tname", strTeamName);
			values.put("grouptype", 2);
			values.put("teamstreamtype", jsonObject.getString("teamtype"));
			values.put("accessibility", jsonObject.getString("accesstype"));
			values.put("contributor", jsonObject.getString("contributor"));
			values.put("hideteammembers", jsonObject.getString("hideteammembers"));
			values.put("description", jsonObject.getString("description"));
			values.put("sitename", jsonObject.getString("sitename"));
			values.put("mode_of_join", strModId);

			boolean isInsertion =
					UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_TEAMS, values);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, isInsertion);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[insertOrReplaceTeamStreamTable] Exception : "+e);
		}
	}

	/**
	 * Removes each listed member through UCCDBHandler. When the logged-in user is among them, the
	 * team's recents and messages are deleted and its chat window is closed. The caches reload
	 * once after the loop, not once per member.
	 */
	public void onRemoveUserFromTeam(String strGroupid, JSONArray jsonArray, String adminId,
			String requestId) {
		try {

			for (int iCount = 0; iCount < jsonArray.length(); iCount++) {
				String contactId = jsonArray.getString(iCount);
				UCCDBHandler.getInstance().onRemoveUserFromTeam(strGroupid, contactId, adminId, requestId);

				if (contactId.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
					UCCDBHandler.getInstance().deleteRecents(strGroupid, requestId);
					UCCDBHandler.getInstance().deleteStreamMessages(strGroupid, requestId);
					WSNotification.getInstance().sendNotification("notification_update_group_chatwindow_finish", strGroupid);
					WSNotification.getInstance().sendNotification("notification_update_recents_complete_reload", null);
				}
			}
			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onRemoveUserFromTeam] Exception : "+e);
		}
	}

	/**
	 * Runs UPDATE_ISDELETED_USER_IN_CONTACTS for the name with quotes doubled, then does a full
	 * loadContacts so the contact lists match the table.
	 */
	public void onRemoveUserFromContact(String name, String requestId) {
		try {

			String deleteQuery =
					WSUtil.doFormat(ContactsQuery.UPDATE_ISDELETED_USER_IN_CONTACTS,
							escapeSqlLiteral(name));

			boolean executeStatus = UCCDBOperations.getInstance().executeQuery(deleteQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, executeStatus);

			loadContacts();
			WSNotification.getInstance().sendNotification("notification_update_recents_reload",
					null);
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onRemoveUserFromContact] Exception : "+e);
		}
	}

	/**
	 * Updates the database first, then reloads the caches, then sends the group-buddies
	 * notification, so listeners read the new owner flag.
	 */
	public void onUpdateOwner(String strGroupid, String contactId, int isOwner, String requestId) {
		try {

			UCCDBHandler.getInstance().updateOwner(strGroupid, contactId, isOwner, requestId);
			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);
			WSNotification.getInstance().sendNotification("notification_update_group_buddies",
					strGroupid);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onUpdateOwner] Exception : "+e);
		}
	}

	/**
	 * The recents entry is renamed as well, so it matches the team list after the reload.
	 */
	public void onUpdateTeamName(String strGroupid, String strTeamName, String requestId) {
		try {

			UCCDBHandler.getInstance().updateTeamName(strGroupid, strTeamName, requestId);
			WSNotification.getInstance().sendNotification("notification_update_team_name",
					strGroupid, new String[] {strTeamName});
			UCCDBHandler.getInstance().updateRecentTeamName(strGroupid, strTeamName, requestId);
			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onUpdateTeamName] Exception : "+e);
		}
	}

	public void onUpdateTeamDescription(String strGroupid, String strDescription,
			String requestId) {
		try {

			UCCDBHandler.getInstance().updateTeamDescription(strGroupid, strDescription, requestId);
			ContactsHandler.getInstance().reloadTeamDetails(strGroupid);
			WSNotification.getInstance().sendNotification("notification_update_group_buddies",
					strGroupid);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onUpdateTeamDescription] Exception : "+e);
		}
	}

	/**
	 * Reloads every team-related cache but not the contacts, then sends the contacts, recents and
	 * group-buddies notifications. Each load takes the handler's lock on its own, so another
	 * thread can see teams refreshed before members; loadTeamMembers runs last.
	 */
	public void reloadTeamDetails(final String strGroupid) {
		try {
			ContactsHandler.getInstance().loadTeams();
			ContactsHandler.getInstance().loadOtherTeams();
			ContactsHandler.getInstance().loadTemporaryTeams();
			ContactsHandler.getInstance().loadSupportTeam();
			ContactsHandler.getInstance().loadACDHUNTGroups();
			ContactsHandler.getInstance().loadTeamMembers();
			WSNotification.getInstance().sendNotification("notification_update_contacts", null);
			WSNotification.getInstance().sendNotification("notification_update_recents_reload",
					null);
			WSNotification.getInstance().sendNotification("notification_update_group_buddies",
					strGroupid);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[reloadTeamDetails] Exception : "+e);
		}
	}

	/**
	 * True when strAgent is a cached member of the team with isowner 1; false for non-members and
	 * unknown teams. A member row without isowner throws, which also gives false.
	 */
	public boolean isMySelfTeamOwner(String strGroupid, String strAgent) {
		try {
			ArrayList<ContentValues> teamMemberList =
					teamMemberHashMap.get(strGroupid);

			if (teamMemberList == null) {
				return false;
			}

			for (ContentValues contentValues : teamMemberList) {

				if (contentValues.getAsString("agentid").equalsIgnoreCase(strAgent)) {
					return contentValues.getAsInteger("isowner") == 1 ? true : false;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isMySelfTeamOwner] Exception : "+e);
		}

		return false;
	}

	/**
	 * Builds a contact's dialable numbers as JSON objects with number and type. An unknown id
	 * gives one entry with its SIP-formatted name and an empty type. Otherwise the extension comes
	 * first, or the id itself when the extension is missing, blank, "0" or "null". Phone number
	 * and cell phone follow, both typed "Cell Phone", then the DID when valid. Any exception
	 * returns null, not a partial array.
	 */
	public JSONArray getAgentPhoneNumbers(String strId) {

		JSONObject jsonObject;

		JSONArray jsonArray = new JSONArray();

		try {
			ContentValues contentValues = contactsHashMap.get(strId);

			WSLog.writeInfoLog(TAG, "getAgentPhoneNumbers contentValues : "+contentValues);
			if (contentValues == null) {
				jsonObject = new JSONObject();
				jsonObject.put("number", APPMediator.getInstance()
						.getSIPFormatedBuddyName(strId));
				jsonObject.put("type", "");
				jsonArray.put(jsonObject);
				return jsonArray;
			}

			if (contentValues.getAsString("extension") != null
					&& !contentValues.getAsString("extension").trim().isEmpty()
					&& !contentValues.getAsString("extension").trim()
							.equalsIgnoreCase("0")
					&& !contentValues.getAsString("extension").trim()
							.equalsIgnoreCase("null")) {
				jsonObject = new JSONObject();
				jsonObject.put("number", contentValues.getAsString("extension"));
				jsonObject.put("type", "Extension");
				jsonArray.put(jsonObject);
			} else {
				jsonObject = new JSONObject();
				jsonObject.put("number", strId);
				jsonObject.put("type", "Extension");
				jsonArray.put(jsonObject);
			}

			if (contentValues.containsKey("phonenumber") && contentValues.getAsString("phonenumber") != null
					&& !contentValues.getAsString("phonenumber").trim().isEmpty()
					&& !contentValues.getAsString("phonenumber").trim()
					.equalsIgnoreCase("0")
					&& !contentValues.getAsString("phonenumber").trim()
					.equalsIgnoreCase("null")) {
				jsonObject = new JSONObject();
				jsonObject.put("number", contentValues.getAsString("phonenumber"));
				jsonObject.put("type", "Cell Phone");
				jsonArray.put(jsonObject);
			}

			if (contentValues.containsKey("cellphone") && contentValues.getAsString("cellphone") != null
					&& !contentValues.getAsString("cellphone").trim().isEmpty()
					&& !contentValues.getAsString("cellphone").trim()
							.equalsIgnoreCase("0")
					&& !contentValues.getAsString("cellphone").trim()
							.equalsIgnoreCase("null")) {
				jsonObject = new JSONObject();
				jsonObject.put("number", contentValues.getAsString("cellphone"));
				jsonObject.put("type", "Cell Phone");
				jsonArray.put(jsonObject);
			}

			if (contentValues.getAsString("did") != null
					&& !contentValues.getAsString("did").trim().isEmpty()
					&& !contentValues.getAsString("did").trim().equalsIgnoreCase("0")
					&& !contentValues.getAsString("did").trim()
							.equalsIgnoreCase("null")) {
				jsonObject = new JSONObject();
				jsonObject.put("number", contentValues.getAsString("did"));
				jsonObject.put("type", "DID");
				jsonArray.put(jsonObject);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAgentDetails] Exception "+e);
			return null;
		}
		return jsonArray;
	}

	/**
	 * Returns the string value of key, or "" when the JSON cannot be parsed or lacks the key.
	 */
	public String getTeamInfoFromJSON(String jsonMsg, String key) {
		String strKeyVal = "";
		try {
			JSONObject jsonObject = new JSONObject(jsonMsg);
			strKeyVal = jsonObject.getString(key);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamInfoFromJSON] Exception in : "+e);
		}
		return strKeyVal;
	}

	/**
	 * Maps a team type in the JSON to a label: "5" gives "Temporary Team", while any other value,
	 * a missing key or non-JSON input gives "team".
	 */
	public String getTeamType(final String jsonMsg, final String key) {
		String strTeamType = "team";
		try {

			if (!StreamHandler.getInstance().isJsonObject(jsonMsg)) {
				return strTeamType;
			}

			JSONObject jsonObject = new JSONObject(jsonMsg);
			strTeamType = jsonObject.getString(key);

			if (strTeamType != null && strTeamType.equalsIgnoreCase("5"))
				strTeamType = "Temporary Team";
			else
				strTeamType = "team";

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamType] Exception in : "+e);
		}
		return strTeamType;
	}

	/**
	 * Looks in getTeam, then getOthersTeam, and names the teamstreamtype through StreamHandler;
	 * gives "" when the team or the field is missing.
	 */
	public String getTeamTypeName(String sid) {
		String strTeamType = "";
		ContentValues values = null;

		try {
			values = getTeam(sid);

			if (values == null) {
				values = getOthersTeam(sid);
			}

			if (values == null)
				return strTeamType;

			if (!values.containsKey("teamstreamtype"))
				return strTeamType;

			strTeamType =
					StreamHandler.getInstance().getTeamTypeName(values.getAsString("teamstreamtype"));

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamTypeName] Exception in : "+e);
		}
		return strTeamType;
	}

	/**
	 * Turns a JSON array of ids into names, one per line. A trailing "#NOTIFICATION#" selects
	 * getDisplayNameForNotification for every id and is removed before parsing. Example:
	 * ["u1@x","u2@x"] gives the two names separated by "\n". On a parse error, the input with the
	 * marker already removed is returned.
	 */
	public String getUsersDisplayNameList(String jsonMsg) {
		String strToUserNames = null;
		StringBuilder strUserNames = new StringBuilder();

		boolean isPushNotMessage = false;
		try {
			isPushNotMessage = jsonMsg.endsWith("#NOTIFICATION#");

			jsonMsg = jsonMsg.replace("#NOTIFICATION#", "");

			JSONArray jsonArray = new JSONArray(jsonMsg);
			for (int iCount = 0; iCount < jsonArray.length(); iCount++) {
				String strResponse = jsonArray.getString(iCount);
				String strAgentName = "";
				if (isPushNotMessage) {
					strAgentName =
							ContactsHandler.getInstance()
									.getDisplayNameForNotification(strResponse);
				} else {
					strAgentName = ContactsHandler.getInstance().getDisplayName(strResponse);
				}
				if (strUserNames.toString().equals("")) {
					strUserNames.append(strAgentName);
				} else
					strUserNames.append("\n").append(strAgentName);
			}
			strToUserNames = strUserNames.toString();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getUsersDisplayNameList] Exception in : "+e);
			strToUserNames = jsonMsg;
		}
		return strToUserNames;
	}

	/**
	 * Rebuilds SearchHandler's companyPublicTeamsList from a team search reply, tagging each row
	 * with recent_type 900. The list is cleared before parsing, so a negative count leaves it
	 * empty, and rows that fail to parse are skipped.
	 */
	public void getCompanyPublicTeamDetails(XMLParser xmlParser) {

		try {

			final String TAG_TABLE = "stream_search.teamsearch.teamsearch";
			SearchHandler.getInstance().companyPublicTeamsList.clear();

			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "listcount");

			WSLog.writeInfoLog(TAG, "[getCompanyPublicTeamDetails] ilistCount : "+iAgentListCount);

			if (iAgentListCount < 0)
				return;

			ArrayList<ContentValues> valuesArrayList = new ArrayList<ContentValues>();

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {

				try {

					ContentValues contentValues = new ContentValues();

					contentValues.put("sid", xmlParser.getData(iCount, TAG_TABLE, "sid"));
					try {

						contentValues.put("tname",
								xmlParser.getData(iCount, TAG_TABLE, "streamname"));
						contentValues.put("pic_link",
								xmlParser.getData(iCount, TAG_TABLE, "pic_link"));
						contentValues.put("description",
								xmlParser.getData(iCount, TAG_TABLE, "description"));
						contentValues.put("accessibility",
								xmlParser.getData(iCount, TAG_TABLE, "accessibility"));
						contentValues.put("teamstreamtype",
								xmlParser.getData(iCount, TAG_TABLE, "teamstreamtype"));
						contentValues.put("contributor",
								xmlParser.getData(iCount, TAG_TABLE, "contributor"));
						contentValues.put("hideteammembers",
								xmlParser.getData(iCount, TAG_TABLE, "hideteammembers"));
						contentValues.put("sitename",
								xmlParser.getData(iCount, TAG_TABLE, "sitename"));
						contentValues.put("mode_of_join",
								xmlParser.getData(iCount, TAG_TABLE, "mode_of_join"));
						contentValues.put("memberscount",
								xmlParser.getData(iCount, TAG_TABLE, "memberscount"));

						contentValues.put("recent_type", 900);

						valuesArrayList.add(contentValues);

					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[getCompanyPublicTeamDetails] Exception in getting from parse data.. : "+e);
					}
				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[getCompanyPublicTeamDetails] Exception in getting from parse data.. : "+e);
				}

			}

			WSLog.writeInfoLog(TAG, "[getCompanyPublicTeamDetails] dbArrlist.size : "+valuesArrayList.size());

			if (valuesArrayList.size() > 0)
				SearchHandler.getInstance().companyPublicTeamsList.addAll(valuesArrayList);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getCompanyPublicTeamDetails] Exception in : "+e);
		}
	}

	/**
	 * Writes the queued other-account contacts and reloads all caches on the calling thread; with
	 * an empty queue nothing happens.
	 */
	public void insertOtherAccContactDetails() {
		try {

			if (otherAccContactsAddedList.size() > 0) {
				UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_CONTACTS,
						otherAccContactsAddedList);

				loadStreamContactsAsync(true);

			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getOtherAccUserSearchDetails] Exception in : "+e);
		}

	}

	/**
	 * Builds one INSERT_NON_STREAM_USER statement by formatting the values in as literals with
	 * single quotes doubled. A null firstname or lastname throws, and nothing is written. After
	 * the write, imported contacts are read again and recents are told to reload.
	 */
	public void insertNonStreamContactDetails(final ContentValues values, final String requestId) {

		if (values == null)
			return;

		try {

			String strQuery =
					WSUtil.doFormat(ContactsQuery.INSERT_NON_STREAM_USER,
							escapeSqlLiteral(values.getAsString("uniqueid")),
							escapeSqlLiteral(values.getAsString("uid")),
							escapeSqlLiteral(values.getAsString("contactid")),
							values.getAsString("firstname").replace("'", "''"),
							values.getAsString("lastname").replace("'", "''"),
							escapeSqlLiteral(values.getAsString("emailid")),
							escapeSqlLiteral(values.getAsString("mobilephone")),
							escapeSqlLiteral(values.getAsString("carrierid")),
							escapeSqlLiteral(values.getAsString("groupicon")));
			WSLog.writeInfoLog(TAG, "insertNonStreamContactDetails : "+values+" :: "+strQuery);
			ArrayList<String> queryList = new ArrayList<String>();
			queryList.add(strQuery);
			Boolean executeStatus = UCCDBOperations.getInstance().executeQueries(queryList);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, executeStatus);

			ImportedContactsHandler.getInstance().readImportedContacts();

			WSNotification.getInstance().sendNotification("notification_update_recents_reload",
					null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[insertNonStreamContactDetails] Exception in : "+e);
		}

	}

	/**
	 * Parses an other-account search reply into otherAccContactsSearchArrayList, one row per
	 * buddy, and asks IMConnector for each buddy's status. buddyid and agentid both come from
	 * username, and agent_id comes from userid. The nested getData calls are evaluated innermost
	 * first, and the outermost result is the row kept. A row that throws is logged and skipped; a
	 * negative count leaves the list empty.
	 */
	public void getOtherAccUserSearchDetails(XMLParser xmlParser) {

		try {

			final String TAG_USERDETAILS = "buddydetails";
			final String TAG_TABLE = TAG_USERDETAILS + ".buddy";
			otherAccContactsSearchArrayList.clear();
			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "listcount");

			WSLog.writeInfoLog(TAG, "[getOtherAccUserSearchDetails] ilistCount : "+iAgentListCount);
			if (iAgentListCount < 0)
				return;

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {

				try {

					ContentValues contentValues = new ContentValues();

					contentValues.put("sid", xmlParser.getData(iCount, TAG_TABLE, "sid"));
					contentValues.put("buddyid",
							xmlParser.getData(iCount, TAG_TABLE, "username"));
					contentValues.put("agentid",
							xmlParser.getData(iCount, TAG_TABLE, "username"));
					contentValues.put("agent_id",
							xmlParser.getData(iCount, TAG_TABLE, "userid"));

					ContentValues detailValues =
							xmlParser.getData(iCount, TAG_TABLE, "uid",
									xmlParser.getData(iCount, TAG_TABLE, "linkedinid",
											xmlParser.getData(iCount, TAG_TABLE, "facebookid",
													xmlParser.getData(iCount, TAG_TABLE, "twitterid",
															xmlParser.getData(iCount, TAG_TABLE, "cellphone",
																	xmlParser.getData(iCount, TAG_TABLE, "did",
																			xmlParser.getData(iCount, TAG_TABLE, "emailid",
																					xmlParser.getData(iCount, TAG_TABLE, "extension",
																							xmlParser.getData(iCount, TAG_TABLE, "lastname",
																									xmlParser.getData(iCount, TAG_TABLE, "firstname",
																											contentValues))))))))));

					// Each row starts as "Offline"; its status is requested from IMConnector
					// below.
					detailValues.put("status", "Offline");

					ContentValues allValues =
							xmlParser.getData(iCount, TAG_TABLE, "vpbx",
									xmlParser.getData(iCount, TAG_TABLE, "isdeleted",
											xmlParser.getData(iCount, TAG_TABLE, "genericurl",
													xmlParser.getData(iCount, TAG_TABLE, "usertype",
															xmlParser.getData(iCount, TAG_TABLE, "siteid",
																	xmlParser.getData(iCount, TAG_TABLE, "isdeleted",
																			xmlParser.getData(iCount, TAG_TABLE, "pic_link",
																					detailValues)))))));
					otherAccContactsSearchArrayList.add(allValues);

					IMConnector.getInstance().askOtherAccUserStatus(
							allValues.getAsString("buddyid"));

				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[getOtherAccUserSearchDetails] Exception in getting from parse data.. : "+e);
				}
			}

			WSLog.writeInfoLog(TAG, "getOtherAccUserSearchDetails size :: "+otherAccContactsSearchArrayList.size());

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getOtherAccUserSearchDetails] Exception in : "+e);
		}
	}

	/**
	 * Sends an opcode 456 JSON request carrying the user and sid arrays. asyc_id 43 routes the
	 * reply to the listener branch that reports success and inserts otherAccContactsAddedList, so
	 * that list must be filled first.
	 */
	public void addOtherAccUsers(JSONArray userIdsArray, JSONArray buddyIdsArray) {

		try {
			JSONObject object = new JSONObject();

			object.accumulate("opcode", 456);
			object.accumulate("users", userIdsArray);
			object.accumulate("sids", buddyIdsArray);

			String jsonmsg = object.toString();

			ContentValues contentValues = new ContentValues();
			contentValues.put("asyc_id", 43);
			contentValues.put("req_type", "apihandler_req_type");
			contentValues.put("groupinfo", jsonmsg);
			contentValues.put("opcode", 456);
			contentValues.put("origin", 43);
			contentValues.put("xmltag", "response");

			WebUccAsyncTask async = new WebUccAsyncTask();
			async.setListener(new AsyncWebListener());
			async.setContentValues(contentValues);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in addOtherAccUsers : "+e);
		}
	}

	/**
	 * Sends the given request under asyc_id 47 with the JSON's own opcode; the listener then fills
	 * in uid and id on the first entry of nonStreamContactsAddedList and inserts it.
	 */
	public void addNonStreamContactReq(JSONObject object) {

		try {

			String jsonmsg = object.toString();
			ContentValues contentValues = new ContentValues();
			contentValues.put("asyc_id", 47);
			contentValues.put("req_type", "apihandler_req_type");
			contentValues.put("groupinfo", jsonmsg);
			contentValues.put("opcode", object.getString("opcode"));
			contentValues.put("origin", 47);
			contentValues.put("xmltag", "response");

			WebUccAsyncTask async = new WebUccAsyncTask();
			async.setListener(new AsyncWebListener());
			async.setContentValues(contentValues);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in addOtherAccUsers : "+e);
		}
	}

	/**
	 * True when the logged-in user appears in the list with isowner 1; any exception, such as a
	 * missing isowner, gives false.
	 */
	public boolean isHavingOwnerPrivilege(ArrayList<ContentValues> selectedMemberList) {

		try {
			String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
			for (ContentValues contentValues : selectedMemberList) {

				if (contentValues.getAsString("agentid").equalsIgnoreCase(strLoggedInUser)
						&& contentValues.getAsInteger("isowner") == 1) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * iTask 460 stores the group as "ACD Group" and 461 as "Hunt Group"; other values store an
	 * empty type. ext and did default to "0" when the message JSON lacks them. A full reload
	 * follows the insert.
	 */
	public void insertACDHuntGroupDetails(XMLParser xmlParser, int iTask, String requestId) {

		try {

			String grouptype = "";
			if (iTask == 460) {
				grouptype = "ACD Group";
			} else if (iTask == 461) {
				grouptype = "Hunt Group";
			}

			String msg = xmlParser.getData("Message", "msg");
			JSONObject object = new JSONObject(msg);

			String query =
					WSUtil.doFormat(ContactsQuery.INSERT_STREAMS_ACD_HUNT_GROUPS,
							escapeSqlLiteral(object.getString("gname")),
							grouptype,
							escapeSqlLiteral(object.has("ext") ? object.getString("ext") : "0"),
							escapeSqlLiteral(object.has("did") ? object.getString("did") : "0"));
			ArrayList<String> queryList = new ArrayList<String>();
			queryList.add(query);
			Boolean executeStatus = UCCDBOperations.getInstance().executeQueries(queryList);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, executeStatus);
			loadStreamContactsAsync(true);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in insertACDHuntGroupDetails :: "+e);
		}
	}

	/**
	 * Deletes the group by name. When the message has ext, the recents for that extension are
	 * removed too; then the caches reload and recents get a complete reload.
	 */
	public void deleteACDHuntGroup(XMLParser xmlParser, String requestId) {

		try {

			String msg = xmlParser.getData("Message", "msg");
			JSONObject object = new JSONObject(msg);

			String deleteQuery = ContactsQuery.DELETE_TREAMS_ACD_HUNT_GROUPS;

			String[] params = {object.getString("gname")};
			Boolean executeStatus = UCCDBOperations.getInstance().executeQuery(deleteQuery, params);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, executeStatus);
			if (object.has("ext"))
				UCCDBHandler.getInstance().deleteRecents(object.getString("ext"), requestId);
			loadStreamContactsAsync(true);
			WSNotification.getInstance().sendNotification(
					"notification_update_recents_complete_reload", null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in deleteACDHuntGroup :: "+e);
		}
	}

	/**
	 * Clears the whole table and reports the result; unlike the other ACD methods, it does not
	 * reload the caches.
	 */
	public void deleteAllACDHuntGroup(String requestId) {

		try {

			String deleteQuery = ContactsQuery.DELETE_ALL_TREAMS_ACD_HUNT_GROUPS;
			Boolean executeStatus =
					UCCDBOperations.getInstance().executeQuery(deleteQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, executeStatus);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in deleteACDHuntGroup :: "+e);
		}
	}

	/**
	 * 466 and 467 map to the same two types as in insertACDHuntGroupDetails. With both ext and did
	 * present, all three fields update; with only one, just that field and the type update; with
	 * neither, the query stays "" and params stays empty.
	 */
	public void editACDHuntGroup(XMLParser xmlParser, int iTask, String requestId) {

		try {

			String grouptype = "";
			if (iTask == 466) {
				grouptype = "ACD Group";
			} else if (iTask == 467) {
				grouptype = "Hunt Group";
			}

			String msg = xmlParser.getData("Message", "msg");
			JSONObject object = new JSONObject(msg);

			String query = "";
			String[] params = {};

			if (object.has("ext") && object.has("did")) {

				query = ContactsQuery.UPDATE_TREAMS_ACD_HUNT_GROUPS;
				String[] params1 =
						{grouptype, object.getString("ext"), object.getString("did"),
								object.getString("gname")};
				params = params1;

			} else {
				if (object.has("ext")) {
					query = ContactsQuery.UPDATE_TREAMS_EXTENSION_ACD_HUNT_GROUPS;
					String[] params2 =
							{grouptype, object.getString("ext"), object.getString("gname")};
					params = params2;

				}
				if (object.has("did")) {
					query = ContactsQuery.UPDATE_TREAMS_DID_ACD_HUNT_GROUPS;
					String[] params3 =
							{grouptype, object.getString("did"), object.getString("gname")};
					params = params3;
				}
			}

			Boolean executeStatus = UCCDBOperations.getInstance().executeQuery(query, params);
			StreamHandler.getInstance().setDataBaseInsertStatus(requestId, executeStatus);
			loadStreamContactsAsync(true);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in editACDHuntGroup :: "+e);
		}
	}

	/**
	 * 464 turns groups on and fetches them; 465 turns them off, sets "send_acdhuntgroup_req " to 1
	 * and deletes them locally. Any other task only sends the refresh notification. The key has a
	 * trailing space and is spelled the same way in all three places that use it, so a change must
	 * keep them matching.
	 */
	public void enableDisableACDHuntGroups(int iTask, String requestId) {

		try {

			if (iTask == 464) {
				WSSharePreferences.getInstance().setIntParam("isacdhuntgroupenabled", 1);
				webReqForACDHUNTGroups("getacdhuntgroups");
			} else if (iTask == 465) {
				WSSharePreferences.getInstance().setIntParam("send_acdhuntgroup_req ", 1);
				WSSharePreferences.getInstance().setIntParam("isacdhuntgroupenabled", 0);
				deleteAllACDHuntGroup(requestId);
			}

			WSNotification.getInstance().sendNotification(
					"ws_notification_refreshsupportteam", "groups");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in enableDisableACDHuntGroups :: "+e);
		}
	}

	/**
	 * Handles the asyc_id 54 reply. "send_acdhuntgroup_req " goes back to 1, after
	 * webReqForACDHUNTGroups set it to 0 when sending. isacdhuntgroupenabled updates when present
	 * and numeric. Each group is written into STREAMS_ACD_HUNT_GROUPS, reading DID from the
	 * upper-case tag; then the pending update is cleared and the caches reload. A negative count
	 * clears the update without reloading.
	 */
	private void getACDHUNTGroupDetailsFromServer(XMLParser xmlParser, String strReqType) {

		try {

			WSSharePreferences.getInstance().setIntParam("send_acdhuntgroup_req ", 1);
			try {
				WSSharePreferences.getInstance().setIntParam(
						"isacdhuntgroupenabled",
						Integer.parseInt(xmlParser.getData("acdhuntgroup",
								"isacdhuntgroupenabled")));
			} catch (Exception e) {
			}

			final String TAG_TABLE = "acdhuntgroup.groupdetails.group";
			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "listcount");

			WSLog.writeInfoLog(TAG, "[getACDHUNTGroupDetailsFromServer] ilistCount : "
					+iAgentListCount);

			if (iAgentListCount < 0) {

				removeAutoUpadteOperation(strReqType);

				return;
			}

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {

				try {
					ContentValues contentValues = new ContentValues();

					contentValues.put("extension",
							xmlParser.getData(iCount, TAG_TABLE, "extension"));
					contentValues.put("grouptype",
							xmlParser.getData(iCount, TAG_TABLE, "grouptype"));
					contentValues.put("title", xmlParser.getData(iCount, TAG_TABLE, "title"));
					contentValues.put("did", xmlParser.getData(iCount, TAG_TABLE, "DID"));

					UCCDBOperations.getInstance().insertOrReplaceDataInDB(
							"STREAMS_ACD_HUNT_GROUPS", contentValues);

				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[getACDHUNTGroupDetailsFromServer] Exception  : "
							+e);
				}

			}
			removeAutoUpadteOperation(strReqType);
			loadStreamContactsAsync(true);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamDetailsFromServer] Exception "+e);
		}
	}

	/**
	 * Maps a finished request type to the AppUpdateHandler update id it completes; unknown types
	 * do nothing.
	 */
	private void removeAutoUpadteOperation(final String strReqType) {
		try {

			switch (strReqType) {

				case "getallcompanycontributorteams":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(2);
					break;

				case "getallcompanyselfjointeams":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(5);
					break;

				case "getsupportteam":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(6);
					break;

				case "getallcompanyteams":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(7);
					break;

				case "getacdhuntgroups":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(8);
					break;

				case "getcolleaguescompanyteamvisibilty":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(10);
					break;

				case "getreadonlymembersinfo":
					AppUpdateHandler.getInstance().removeUpdateAfterCompletion(11);
					break;

				default:
					break;
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[removeAutoUpadteOperation] Exception "+e);
		}

	}

	/**
	 * Saves the public-team rules URL, clears the pending update and passes strRefreshTaskFlag
	 * along with the notification.
	 */
	private void getPublicTeamRulesURL(XMLParser xmlParser, String strReqType,
			String strRefreshTaskFlag) {
		try {
			String strPublicRuleURL = xmlParser.getData("response", "publicteamrulesurl");
			WSLog.writeInfoLog(TAG, "[getPublicTeamRulesURL] url : "+strPublicRuleURL);
			WSSharePreferences.getInstance().setStringParam("publicteamrulesurl",
					strPublicRuleURL);
			removeAutoUpadteOperation(strReqType);

			WSNotification.getInstance().sendNotification(
					"ws_notification_public_team_rules_update", strRefreshTaskFlag);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getPublicTeamRulesURL] Exception "+e);
		}
	}

	/**
	 * Applies mode_of_join per team sid from the reply, one UPDATE_MODE_OF_JOIN per entry with the
	 * mode first and the sid second. It runs only for getallcompanyteams, before that reply's team
	 * rows are written.
	 */
	private void updateModeOfJoinForAllTeams(XMLParser xmlParser) {
		try {

			final String TAG_TABLE = "stream_details.stream_update_modeofjoin.updatemodeofjoin";
			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "listcount");

			WSLog.writeInfoLog(TAG, "[updateModeOfJoinForAllTeams] ilistCount : "+iAgentListCount);

			if (iAgentListCount < 0)
				return;

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {

				String strModeofJoin = xmlParser.getData(iCount, TAG_TABLE, "mode_of_join");
				String strSid = xmlParser.getData(iCount, TAG_TABLE, "sid");

				UCCDBOperations.getInstance().executeQuery(ContactsQuery.UPDATE_MODE_OF_JOIN,
						new String[] {strModeofJoin, strSid});
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateModeOfJoinForAllTeams] Exception "+e);
		}
	}

	/**
	 * Marks each listed member read-only (privilege "1") through UCCDBHandler. A negative count
	 * returns at once, before the pending update is cleared and the caches reload; otherwise both
	 * happen even if some rows failed.
	 */
	private void getReadTeamMembersFromServer(XMLParser xmlParser, String strReqType) {
		try {
			String strSId;
			String strAgentId;

			final String TAG_TABLE = "stream_details.buddy";
			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "listcount");

			if (iAgentListCount < 0) {
				WSLog.writeInfoLog(TAG, "[getReadTeamMembersFromServer] ilistCount2 : "
						+iAgentListCount);
				return;
			}

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {
				try {

					strSId = xmlParser.getData(iCount, TAG_TABLE, "sid");
					strAgentId = xmlParser.getData(iCount, TAG_TABLE, "agentid");

					UCCDBHandler.getInstance().updateReadOnlyPrivilege("1", strSId, strAgentId, "");

				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[getReadTeamMembersFromServer] Exception 1: "+e);
				}

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getReadTeamMembersFromServer] Exception 22 : "+e);
		}
		try {
			removeAutoUpadteOperation(strReqType);
			loadStreamContactsAsync(true);

		} catch (Exception e) {
		}

	}

	/**
	 * Handles stream_details replies: team rows first, then all member rows in one batch insert,
	 * then clearing the pending update and reloading. A negative team count clears the update
	 * without reloading. A negative member count clears and reloads in its own branch and returns;
	 * otherwise the final block does both.
	 */
	private void getTeamDetailsFromServer(XMLParser xmlParser, String strReqType) {
		try {

			final String TAG_TABLE = "stream_details.stream";
			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "listcount");

			WSLog.writeInfoLog(TAG, "[getTeamDetailsFromServer] ilistCount : "
					+iAgentListCount+" : reqtype : "+strReqType);

			if (strReqType.trim().equals("getallcompanyteams")) {
				updateModeOfJoinForAllTeams(xmlParser);
			}

			if (iAgentListCount < 0) {

				removeAutoUpadteOperation(strReqType);

				return;
			}

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {
				try {

					ContentValues contentValues = new ContentValues();
					// A team row that fails is logged and skipped; the other rows are still
					// written.
					contentValues.put("sid", xmlParser.getData(iCount, TAG_TABLE, "sid"));
					contentValues.put("tname",
							xmlParser.getData(iCount, TAG_TABLE, "streamname"));
					contentValues.put("grouptype",
							xmlParser.getData(iCount, TAG_TABLE, "streamtype"));
					contentValues.put("teamstreamtype",
							xmlParser.getData(iCount, TAG_TABLE, "teamstreamtype"));
					contentValues.put("accessibility",
							xmlParser.getData(iCount, TAG_TABLE, "accessibility"));
					contentValues.put("contributor",
							xmlParser.getData(iCount, TAG_TABLE, "contributor"));
					contentValues.put("hideteammembers",
							xmlParser.getData(iCount, TAG_TABLE, "hideteammembers"));
					contentValues.put("description",
							xmlParser.getData(iCount, TAG_TABLE, "description"));
					contentValues.put("sitename",
							xmlParser.getData(iCount, TAG_TABLE, "sitename"));
					contentValues.put("issupportteam",
							xmlParser.getData(iCount, TAG_TABLE, "issupportteam"));
					contentValues.put("mode_of_join",
							xmlParser.getData(iCount, TAG_TABLE, "mode_of_join"));

					UCCDBOperations.getInstance().insertOrReplaceDataInDB(
							ContactsQuery.TABLE_STREAM_TEAMS, contentValues);

				} catch (Exception e) {
					WSLog.writeErrLog(TAG, "[getTeamDetailsFromServer] Exception  0: "+e);
				}
			}

			try {
				final String TAG_MEMBERS = TAG_TABLE + ".stream_members.buddy";
				final int iMemberListCount =
						xmlParser.getListCount(TAG_MEMBERS, "listcount");

				// A negative member count completes the update and reloads the caches here, then
				// returns.
				if (iMemberListCount < 0) {
					WSLog.writeInfoLog(TAG, "[getTeamDetailsFromServer] ilistCount2 : "
							+iMemberListCount);
					removeAutoUpadteOperation(strReqType);
					loadStreamContactsAsync(true);
					return;
				}

				ArrayList<ContentValues> dbArrlist = new ArrayList<ContentValues>();

				for (int iCount = 0; iCount <= iMemberListCount; iCount++) {
					try {
						ContentValues values = new ContentValues();

						// The nested getData calls, innermost first, gather agentid, sid, isowner
						// and privilege onto values.
						values =
								xmlParser.getData(iCount, TAG_MEMBERS, "privilege",
										xmlParser.getData(iCount, TAG_MEMBERS, "isowner",
												xmlParser.getData(iCount, TAG_MEMBERS, "sid",
														xmlParser.getData(iCount, TAG_MEMBERS,
																"agentid", values))));

						dbArrlist.add(values);
					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "[getTeamDetailsFromServer] Exception 1: "+e);
					}
				}

				if (dbArrlist.size() > 0) {
					UCCDBOperations.getInstance().insertOrReplaceDataInDB(
							ContactsQuery.TABLE_STREAM_TEAM_MEMBERS, dbArrlist);
				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[getTeamDetailsFromServer] Exception 22 : "+e);
			}

			try {
				removeAutoUpadteOperation(strReqType);
				loadStreamContactsAsync(true);
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[getTeamDetailsFromServer] Exception "+e);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamDetailsFromServer] Exception "+e);
		}

	}

	/**
	 * Routes WebUccAsyncTask callbacks by the asyc_id in the request's ContentValues. As an inner
	 * class, it works on ContactsHandler.this, the handler that started the request, even if
	 * destroy() has since replaced the singleton.
	 */
	class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {
		String TAG = "ContactsHandler.AsyncWebServerListener";

		/**
		 * XML replies: 43 adds other-account users, 46 carries team data chosen by reqtype, 54
		 * carries ACD/hunt groups, and 58 carries the colleagues/company visibility flags.
		 */
		@Override
		public void executeTask(ContentValues values, XMLParser xmlParser) {
			try {
				int iTask = values.getAsInteger("asyc_id");

				WSLog.writeInfoLog(TAG, "[executeTask] iTask : "+iTask+" contentValues :  "+values);

				switch (iTask) {
					case 43:
						xmlParser.dump();
						if (xmlParser.getIntData("response", "code") == 200) {
							WSNotification.getInstance().sendNotification(
									"notify_other_acc_contacts_added_success", null);
							ContactsHandler.this.insertOtherAccContactDetails();
						} else {
							WSNotification.getInstance().sendNotification(
									"notify_other_acc_contacts_added_failed", null);
						}
						break;

					case 46:
						// getreadonlymembersinfo and getpublicteamrulesurl have their own parsers;
						// every other reqtype under 46 is treated as a team details reply.
						if (values.getAsString("reqtype").equals("getreadonlymembersinfo")) {
							ContactsHandler.this.getReadTeamMembersFromServer(
									xmlParser, values.getAsString("reqtype"));
						} else if (values.getAsString("reqtype").equals("getpublicteamrulesurl")) {
							ContactsHandler.this.getPublicTeamRulesURL(xmlParser,
									values.getAsString("reqtype"), values.getAsString("flag"));
						} else
							ContactsHandler.this.getTeamDetailsFromServer(xmlParser,
									values.getAsString("reqtype"));
						break;

					case 54:
						ContactsHandler.this.getACDHUNTGroupDetailsFromServer(xmlParser,
								values.getAsString("reqtype"));
						break;

					case 58:
						ContactsHandler.this.getCollegesGroupVisibity(xmlParser,
								values.getAsString("reqtype"));
						break;

					default:
						break;
				}

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in executeTask :: "+e);
			}
		}

		/**
		 * JSON replies: 43 is handled as in executeTask, and 47 completes a non-stream contact
		 * add.
		 */
		@Override
		public void executeJSONFormatTask(ContentValues values, String jsonresponse) {
			try {

				JSONObject jsonObject = new JSONObject();
				int iTask = values.getAsInteger("asyc_id");

				switch (iTask) {

					case 43:
						jsonObject = new JSONObject(jsonresponse);
						int responseCode = jsonObject.getInt("code");

						if (responseCode == 200) {
							WSNotification.getInstance().sendNotification(
									"notify_other_acc_contacts_added_success", null);
							ContactsHandler.this.insertOtherAccContactDetails();
						} else {
							WSNotification.getInstance().sendNotification(
									"notify_other_acc_contacts_added_failed", null);
						}

						break;

					case 47:

						try {
							jsonObject = new JSONObject(jsonresponse);
							int iResponseCode = jsonObject.getInt("code");

							// The pending contact must be first in nonStreamContactsAddedList. It
							// receives uid and id even when the code is not 200; a missing list
							// entry or key sends the failure notification.
							ContentValues contentValues =
									ContactsHandler.this.nonStreamContactsAddedList.get(0);
							contentValues.put("uniqueid", jsonObject.getString("uid"));
							contentValues.put("uid", jsonObject.getString("uid"));
							contentValues.put("contactid", jsonObject.getString("id"));

							if (iResponseCode == 200) {
								WSNotification.getInstance().sendNotification(
										"notification_add_non_stream_contact_success", null);
								WSNotification.getInstance().sendNotification(
										"notification_add_non_stream_contact_destroy", null);
								ContactsHandler.this.insertNonStreamContactDetails(
										contentValues, "");
							} else {
								WSNotification.getInstance().sendNotification(
										"notification_add_non_stream_contact_failed", null);
							}
						} catch (Exception e) {
							WSLog.writeInfoLog(TAG, "Exceptio in add non stream contact : "+e);

							WSNotification.getInstance().sendNotification(
									"notification_add_non_stream_contact_failed", null);

						}

						break;

					default:
						break;
				}

			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "Exception in executeTask :: "+e);
			}
		}

		/**
		 * Follow-up after a request finishes. getsupportteam refreshes the support team view,
		 * getallcompanyteams reloads the caches and prunes company teams from recents, and
		 * getteamdetails reloads only the team caches on the executor. The checks are separate
		 * ifs, not else-ifs.
		 */
		@Override
		public void onTaskCompleted(ContentValues values) {
			int iTask = values.getAsInteger("asyc_id");
			switch (iTask) {

				case 46:

					if (values.getAsString("reqtype").equalsIgnoreCase("getsupportteam")) {
						WSNotification.getInstance().sendNotification(
								"ws_notification_refreshsupportteam", "");
					}

					if (values.getAsString("reqtype").equals("getallcompanyteams")) {

						ContactsHandler.this.loadStreamContactsAsync(true);

						StreamHandler.getInstance().processToDeleteCompanyTeamsFromRecents();
					}

					if (values.getAsString("reqtype").equalsIgnoreCase("getteamdetails")) {

						// Runs off the calling thread; both loads synchronize on this handler.
						StreamsApplication.getInstance().executorService.execute(() -> {
							ContactsHandler.this.loadTeams();
							ContactsHandler.this.loadOtherTeams();
						});
					}
					break;

				case 54:

					WSNotification.getInstance()
							.sendNotification("ws_notification_refreshsupportteam", "");
					break;

				default:
					break;

			}
		}

		/**
		 * Failure reporting: a public team rules request sends "2" to the rules notification, and
		 * other-account and non-stream adds send their failed notifications.
		 */
		@Override
		public void onError(ContentValues values) {

			try {
				int iTask = values.getAsInteger("asyc_id");
				switch (iTask) {
					case 46:
						if (values.getAsString("reqtype").equals("getpublicteamrulesurl")) {
							WSNotification.getInstance().sendNotification(
									"ws_notification_public_team_rules_update", "2");
						}
						break;

					case 43:

						try {
							WSNotification.getInstance().sendNotification(
									"notify_other_acc_contacts_added_failed", null);
						} catch (Exception e) {
						}

						break;
					case 47:

						WSNotification.getInstance().sendNotification(
								"notification_add_non_stream_contact_failed", null);
						break;

					default:
						break;

				}
			} catch (Exception e) {
				WSLog.writeErrLog(TAG, "[AsyncWebListener][onError] Exception "+e);
			}
		}
	}

	/**
	 * Requests a stream_details reply for reqType and streamId, sent as headers and also kept in
	 * the ContentValues so the listener can read reqtype back. Replies arrive as asyc_id 46.
	 */
	public void webReqForStreamProperty(final String reqType, final String streamId) {
		try {
			List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();

			ContentValues contentValues = new ContentValues();
			contentValues.put("asyc_id", 46);
			contentValues.put("origin", "mobile_client_updatedetails");
			contentValues.put("xmltag", "stream_details");
			contentValues.put("reqtype", reqType);
			contentValues.put("sid", streamId);

			headerNameValuePairs.add(new BasicNameValuePair("reqtype", reqType));
			headerNameValuePairs.add(new BasicNameValuePair("sid", streamId));

			WebUccAsyncTask async = new WebUccAsyncTask();
			async.setListener(new AsyncWebListener());
			async.setHeaderNameValuePairs(headerNameValuePairs);
			async.setContentValues(contentValues);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {

			WSLog.writeInfoLog(TAG, "[webReqForStreamProperty] Exception "+e);

		}
	}

	/**
	 * Same route as webReqForStreamProperty but without a sid. The flag travels in the
	 * ContentValues and reaches the rules notification, or on error is replaced by "2".
	 */
	public void webReqForPublicStreamRuls(final String reqType, final String updateFlag) {
		try {
			List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();

			ContentValues contentValues = new ContentValues();
			contentValues.put("asyc_id", 46);
			contentValues.put("origin", "mobile_client_updatedetails");
			contentValues.put("xmltag", "response");
			contentValues.put("reqtype", reqType);
			contentValues.put("flag", updateFlag);

			headerNameValuePairs.add(new BasicNameValuePair("reqtype", reqType));

			WebUccAsyncTask async = new WebUccAsyncTask();
			async.setListener(new AsyncWebListener());
			async.setHeaderNameValuePairs(headerNameValuePairs);
			async.setContentValues(contentValues);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {

			WSLog.writeInfoLog(TAG, "[webReqForStreams] Exception "+e);

		}
	}

	public void webReqForACDHUNTGroups(final String reqType) {
		try {

			// Set to 0 before sending; the reply handler sets it back to 1.
			WSSharePreferences.getInstance().setIntParam("send_acdhuntgroup_req ", 0);
			List<NameValuePair> headerNameValuePairs = new ArrayList<NameValuePair>();

			ContentValues contentValues = new ContentValues();
			contentValues.put("asyc_id", 54);
			contentValues.put("origin", "mobile_client_updatedetails");
			contentValues.put("xmltag", "acdhuntgroup");
			contentValues.put("reqtype", reqType);

			headerNameValuePairs.add(new BasicNameValuePair("reqtype", reqType));

			WebUccAsyncTask async = new WebUccAsyncTask();
			async.setListener(new AsyncWebListener());
			async.setHeaderNameValuePairs(headerNameValuePairs);
			async.setContentValues(contentValues);
			async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {

			WSLog.writeInfoLog(TAG, "[webReqForACDHUNTGroups] Exception "+e);

		}
	}

	public String getSipFormatUser(String userId) {
		try {
			userId = userId.replaceAll("@", "-");
			userId = userId.replaceAll("\\.", "-");
		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[getSipFormatUser] Exception "+e);
		}
		return userId;
	}

	/**
	 * True when the team has contributor "1" or accessibility "8", and hideteammembers is "0";
	 * false otherwise, or when a field is missing.
	 */
	public boolean isContriOrSelfJoinTeam(ContentValues values) {
		try {

			if (values.getAsString("contributor").trim().equals("1")
					|| values.getAsString("accessibility").trim().equals("8"))
				if (values.getAsString("hideteammembers").trim().equals("0")) {
					return true;
				} else {
					return false;
				}
		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[isContriOrSelfJoinTeam] Exception "+e);
		}

		return false;
	}

	/**
	 * True only when hideteammembers is "1" and mode_of_join is not "0"; a null row gives false.
	 */
	public boolean hideTeamMembers(ContentValues values) {

		try {
			if (values != null && values.getAsString("hideteammembers").trim().equals("1")
					&& !values.getAsString("mode_of_join").trim().equals("0"))
				return true;

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[hideTeamMembers] Exception : "+e);
		}
		return false;
	}

	/**
	 * Looks up the team in getTeam, then getOthersTeam; mode_of_join "2" or "6" counts.
	 */
	public boolean isContributorTeam(String strSid) {

		try {
			ContentValues values = getInstance().getTeam(strSid);

			if (values == null) {
				values = getInstance().getOthersTeam(strSid);
			}
			if (values != null)
				if (values.getAsString("mode_of_join").trim().equals("2")
						|| values.getAsString("mode_of_join").trim().equals("6"))
					return true;

		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[isContributorTeam] Exception "+e);
		}

		return false;
	}

	/**
	 * Same lookup as isContributorTeam; mode_of_join "8" or "4" counts.
	 */
	public boolean isContributorDisableTeam(String strSid) {

		try {
			ContentValues values = getInstance().getTeam(strSid);

			if (values == null) {
				values = getInstance().getOthersTeam(strSid);
			}
			if (values != null)
				if (values.getAsString("mode_of_join").trim().equals("8")
						|| values.getAsString("mode_of_join").trim().equals("4"))
					return true;

		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[isContributorDisableTeam] Exception "+e);
		}

		return false;
	}

	/**
	 * Stores both visibility flags from the asyc_id 58 reply, clears the pending update and
	 * reloads, then closes and refreshes the colleagues group. A non-numeric flag throws at parse
	 * time and skips everything after it.
	 */
	private void getCollegesGroupVisibity(XMLParser xmlParser, String strReqType) {

		try {

			WSSharePreferences.getInstance().setIntParam(
					"iscolleaguesgroupenabled",
					Integer.parseInt(xmlParser.getData("response",
							"iscolleaguesgroupenabled")));
			WSSharePreferences.getInstance().setIntParam(
					"iscompanyteamsenabled",
					Integer.parseInt(xmlParser.getData("response",
							"iscompanyteamsenabled")));

			removeAutoUpadteOperation(strReqType);

			loadStreamContactsAsync(true);

			WSNotification.getInstance().sendNotification(
					"notification_update_group_chatwindow_finish",
					APPMediator.getInstance().getColleagesGroupSid());

			WSNotification.getInstance()
					.sendNotification("notification_update_group_buddies",
							APPMediator.getInstance().getColleagesGroupSid());

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getCollegesGroupVisibity] Exception "+e);
		}

	}

	/**
	 * Stores the colleagues-group flag and reloads the caches on the calling thread. When
	 * enabling, the group's chat window is told to finish, with "1".
	 */
	public void visibilityColleagesGroups(int isEnabled) {
		try {

			WSSharePreferences.getInstance().setIntParam("iscolleaguesgroupenabled",
					isEnabled);

			loadStreamContactsAsync(true);

			if (isEnabled == 1) {
				WSNotification.getInstance().sendNotification(
						"notification_update_group_chatwindow_finish",
						APPMediator.getInstance().getColleagesGroupSid(), new String[] {"1"});
			}

			WSNotification.getInstance().sendNotification(
					"notification_update_recents_complete_reload", null);

			WSNotification.getInstance().sendNotification(
					"ws_notification_update_search_contacts_dynamic", null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in visibilityColleagesGroups :: "+e);
		}
	}

	/**
	 * Stores the company-teams flag and reloads. When enabling, it closes the chat windows of
	 * every team in SELECT_TEAMS_ONLY_COMPANY_AUTOMATIC, passing their sids in one notification.
	 */
	public void visibilityCompanyTeams(int isEnabled) {
		try {

			WSSharePreferences.getInstance().setIntParam("iscompanyteamsenabled",
					isEnabled);

			loadStreamContactsAsync(true);

			if (isEnabled == 1) {

				final String query =
						ContactsQuery.SELECT_TEAMS_ONLY_COMPANY_AUTOMATIC;

				ArrayList<ContentValues> dbArrlist =
						UCCDBOperations.getInstance().getLocalList(query, null);
				ArrayList<String> sids = new ArrayList<String>();
				for (ContentValues contentValues : dbArrlist) {
					sids.add(contentValues.getAsString("sid"));
				}
				WSNotification.getInstance().sendNotification(
						"ws_notification_group_company_automatic_chatwindow_finish", "", sids);
			}

			WSNotification.getInstance()
					.sendNotification("ws_notification_company_automatic_level_update", null);
			WSNotification.getInstance().sendNotification(
					"notification_update_recents_complete_reload", null);

			WSNotification.getInstance().sendNotification(
					"ws_notification_update_search_contacts_dynamic", null);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in visibilityCompanyTeams :: "+e);
		}
	}

	/**
	 * True when the user's member row for the stream has privilege "1"; no row or a missing
	 * privilege gives false.
	 */
	public boolean isReadOnlyPrivilagevfromDB(final String streamId) {

		Boolean isReadOnly = false;
		try {

			String query = ContactsQuery.SELECT_MEMEBER;

			String params[] = {streamId, ContactsHandler.getInstance().getLoggedInUser()};
			ArrayList<ContentValues> dbQueryResult =
					UCCDBOperations.getInstance().getLocalList(query, params);
			ContentValues values = dbQueryResult.get(0);

			if (values.getAsString("privilege").trim().equals("1")) {
				isReadOnly = true;
			}
		} catch (Exception e) {
		}

		return isReadOnly;
	}

	/**
	 * True when the contact's stored cell phone has at least ten characters. A nine-character
	 * number, a blank one or an unknown id gives false.
	 */
	public boolean havePSTNNumber(String strId) {

		try {

			if (strId == null || strId.trim().isEmpty())
				return false;

			ContentValues agentDetailsMap = getAgentDetails(strId);

			if (agentDetailsMap == null) {
				return false;
			}

			final String strCellPhone = agentDetailsMap.getAsString("cellphone");
			if (agentDetailsMap.getAsString("cellphone") == null
					|| agentDetailsMap.getAsString("cellphone").trim().isEmpty())
				return false;
			else if (strCellPhone.length() >= 10) {
				return true;
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[havePSTNNumber] Exception : "+e);
		}
		return false;
	}

	/**
	 * SMS counts as enabled only when the smsenabled flag is set and smsdidlist is non-empty.
	 */
	public boolean haveSMSPrivilege() {
		boolean smsEnabled;
		try {
			smsEnabled = WSSharePreferences.getInstance().getBoolParam("smsenabled");

			String strDIDs = WSSharePreferences.getInstance().getParam("smsdidlist");

			if (strDIDs == null || strDIDs.isEmpty()) {
				smsEnabled = false;
			}
			WSLog.writeInfoLog(TAG, "haveSMSPrivilege  : "+smsEnabled+" : strDIDs : "+strDIDs);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[haveSMSPrivilege] Exception : "+e);
			return false;
		}

		return smsEnabled;
	}

	/**
	 * For the logged-in user, returns the whole smsdidlist preference, which may be a
	 * comma-separated list. For anyone else, returns the contact's DID when it has at least ten
	 * characters, else "". An unknown contact throws on the null row and gives "".
	 */
	public String getDID(final String strId) {

		try {
			String strPhoneNumbers = WSSharePreferences.getInstance().getParam("smsdidlist");

			if (strId == null || strId.trim().isEmpty())
				return "";

			if (strId.equalsIgnoreCase(getLoggedInUser()))
				return strPhoneNumbers;

			ContentValues agentDetailsMap = getAgentDetails(strId);

			final String strCellPhone = agentDetailsMap.getAsString("did");
			if (agentDetailsMap.getAsString("did") == null
					|| agentDetailsMap.getAsString("did").trim().isEmpty()) {
				return "";
			} else if (strCellPhone.length() >= 10) {
				return agentDetailsMap.getAsString("did");
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDID] Exception : "+e);
		}
		return "";
	}

	/**
	 * Splits the user's DID list on commas without trimming. Example: "a,b" gives {"a","b"}, a
	 * single number gives a one-element array, and no DIDs give null.
	 */
	public String[] getSMSDIDs() {
		String[] strPhnNumbers = null;
		try {
			final String strLoggedInUser = getInstance().getLoggedInUser();
			final String strDIDs = getDID(strLoggedInUser);

			if (strDIDs != null && !strDIDs.isEmpty()) {

				if (strDIDs.contains(",")) {
					strPhnNumbers = strDIDs.split(",");
				} else {
					strPhnNumbers = new String[] {strDIDs};
				}
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getSMSDIDs] Exception :: "+e);
		}
		return strPhnNumbers;
	}

	/**
	 * Tries imported contacts, then phone contacts, then falls back to a list holding only strId.
	 */
	public ArrayList<String> getSMSToNumbers(String strId) {
		ArrayList<String> smsNumberList = new ArrayList<String>();
		try {
			smsNumberList = ImportedContactsHandler.getInstance().getSMSToNumbers(strId);
			if (smsNumberList == null || smsNumberList.isEmpty()) {
				smsNumberList = PhoneContactsHandler.getInstance().getSMSToNumbers(strId);
			}
			if (smsNumberList == null || smsNumberList.isEmpty()) {
				smsNumberList.add(strId);
			}
			WSLog.writeInfoLog(TAG, "getSMSToNumbers : "+smsNumberList);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getSMSToNumbers] Exception : "+e);
		}

		return smsNumberList;

	}

	/**
	 * Same ten-character rule as havePSTNNumber; a qualifying number is returned normalized.
	 */
	public String getCellPhoneNumber(String strId) {

		try {

			if (strId == null || strId.trim().isEmpty())
				return "";

			ContentValues agentDetailsMap = getAgentDetails(strId);

			if (agentDetailsMap == null) {
				return "";
			}

			final String strCellPhone = agentDetailsMap.getAsString("cellphone");
			if (agentDetailsMap.getAsString("cellphone") == null
					|| agentDetailsMap.getAsString("cellphone").trim().isEmpty())
				return "";
			else if (strCellPhone.length() >= 10) {
				return (getNormalizedNumber(agentDetailsMap.getAsString("cellphone")));
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getCellPhoneNumber] Exception : "+e);
		}
		return "";
	}

	/**
	 * Only the DID list is stored; strEnabled is only written to the log.
	 */
	public void enableDisableSMSFeature(String strPhNumbers, String strEnabled) {
		try {
			WSLog.writeInfoLog(TAG, "[enableDisableSMSFeature] :: strPhNumbers : "+strPhNumbers+" : strEnabled : "+strEnabled);

			WSSharePreferences.getInstance().setStringParam("smsdidlist", strPhNumbers);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[enableDisableSMSFeature] Exception : "+e);
		}
	}

	/**
	 * Returns strId when the imported or phone contacts have a non-empty label for it, and ""
	 * otherwise; the label text itself is not returned.
	 */
	public String getNSContactLabel(String strId) {

		try {
			if (strId == null)
				return "";

			String strStr = ImportedContactsHandler.getInstance().getLabel(strId);
			if (strStr.isEmpty()) {
				strStr = PhoneContactsHandler.getInstance().getLabel(strId);
			}

			if (strStr.isEmpty()) {
				return "";
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNSContactLabel] Exception : "+e);
			return "";
		}

		return strId;
	}

	/**
	 * Strips special characters, then puts "1" in front of a ten-character result. Example:
	 * "0123456789" becomes "10123456789", while an eleven-character input stays as trimmed. Null
	 * and empty input pass through.
	 */
	public String getNormalizedNumber(String strPhoneNo) {
		try {
			if (strPhoneNo == null || strPhoneNo.isEmpty())
				return strPhoneNo;

			String strTrimmedNo = SoftPhoneHandler.getInstance().trimSpecialChars(strPhoneNo);

			if (strTrimmedNo.length() == 10) {
				strPhoneNo = "1" + strTrimmedNo;
			} else {
				strPhoneNo = strTrimmedNo;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getNormalizedNumber] Exception "+e);
		}
		return strPhoneNo;
	}

	/**
	 * Reverses getNormalizedNumber: a trimmed number longer than ten characters that starts with
	 * '1' loses that digit. Example: "10123456789" becomes "0123456789", and "0123456789" stays as
	 * is.
	 */
	public String getDeNormalizedNumber(String strPhoneNo) {
		try {
			if (strPhoneNo == null || strPhoneNo.isEmpty())
				return strPhoneNo;

			String strTrimmedNo = SoftPhoneHandler.getInstance().trimSpecialChars(strPhoneNo);

			if (strTrimmedNo.length() > 10 && strTrimmedNo.charAt(0) == '1') {
				strPhoneNo = strTrimmedNo.substring(1, strTrimmedNo.length());
			} else {
				strPhoneNo = strTrimmedNo;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDeNormalizedNumber] Exception "+e);
		}
		return strPhoneNo;
	}

	/**
	 * Scans every contact, comparing strPhone (ignoring case, with no normalization) to extension,
	 * DID, cell phone and phone number; the first match in hash order wins.
	 */
	public ContentValues getAgentDetailsWithPhoneNumber(String strPhone) {

		try {

			for (ContentValues contentValues : contactsHashMap.values()) {

				if (contentValues == null) {
					continue;
				}

				if (strPhone.equalsIgnoreCase(contentValues.getAsString("extension"))
						|| strPhone.equalsIgnoreCase(contentValues.getAsString("did"))
						|| strPhone.equalsIgnoreCase(contentValues.getAsString("cellphone"))
						|| strPhone.equalsIgnoreCase(contentValues.getAsString("phonenumber"))) {
					return contentValues;
				}

			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAgentDetailsWithPhoneNumber] Exception "+e);
		}

		return null;
	}

	/**
	 * The contact's archiveid decides the result. When it is 0 or absent, the row's sid is used if
	 * present and non-zero; otherwise WSUtil.getStreamId builds an id from the archiveid
	 * preference and the contact's archiveid. Unknown ids and exceptions give 0.
	 */
	public long getSid(final String strId) {
		try {
			ContentValues agentMap =
					ContactsHandler.getInstance().getAgentDetails(strId);

			int iArchiveId = 0;

			if (agentMap == null) {
				return 0;
			} else {
				if (agentMap.containsKey("archiveid")) {
					iArchiveId = agentMap.getAsInteger("archiveid");
				} else {
					iArchiveId = 0;
				}
			}

			int iSiteID = WSSharePreferences.getInstance().getIntParam("archiveid");

			if (iArchiveId == 0) {
				if (agentMap.containsKey("sid")) {
					if (agentMap.getAsLong("sid") == 0)
						return WSUtil.getStreamId(iSiteID, iArchiveId);
					else
						return agentMap.getAsLong("sid");
				} else
					return WSUtil.getStreamId(iSiteID, iArchiveId);
			} else
				return WSUtil.getStreamId(iSiteID, iArchiveId);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in getSid :: "+e);
			return 0;
		}
	}

	/**
	 * Handles a batch of pending statuses. Each entry updates the cache and adds an
	 * UPDATE_PENDING_STATUS statement with quotes doubled, and all statements run together through
	 * executePStreamQueries with the parser. The count is read from "count", not "listcount", and
	 * the loop includes the count itself.
	 */
	private void onPendingStatusUpdate(XMLParser xmlParser) {

		try {

			ArrayList<String> pstreamQueryList = new ArrayList<String>();
			final String TAG_TABLE = "Message";

			int iAgentListCount = xmlParser.getListCount(TAG_TABLE, "count");

			if (iAgentListCount < 0) {
				return;
			}

			for (int iCount = 0; iCount <= iAgentListCount; iCount++) {
				final String strAgent = xmlParser.getPendingData(iCount, TAG_TABLE + ".msginfo.XMLChatter", "name");
				final String strEncodedStaus = xmlParser.getPendingData(iCount, TAG_TABLE + ".msginfo.XMLChatter", "status");
				final String strStatus = MessengerHelper.getInstance().decodeUserStatus(strEncodedStaus);
				pstreamQueryList.add(WSUtil.doFormat(ContactsQuery.UPDATE_PENDING_STATUS,
						escapeSqlLiteral(strStatus), escapeSqlLiteral(strAgent)));
				ContactsHandler.getInstance().updateStatus(strAgent, strStatus);

				if (strAgent.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser())) {
					getInstance().setSelfStatusLoaded(true);
					setStatus(strStatus);
					WSNotification.getInstance().sendNotification("notification_update_self_status", null);
				}
			}
			UCCDBOperations.getInstance().executePStreamQueries(pstreamQueryList, xmlParser);
			WSNotification.getInstance().sendNotification(
					"notification_update_recents_complete_reload", null);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[onPendingStatusUpdate] Exception : "+e);
		}

	}

	/**
	 * Like getAgentName for imported contacts, but falls back to emailid. Preference 2 uses a
	 * non-empty emailid, a blank name uses emailid, and a row missing either name key returns
	 * emailid.
	 */
	public String getAgentNameForImportedContact(ContentValues contentvalues) {
		String fullname;

		try {

			String fname = "";
			String lname = "";

			fname = contentvalues.getAsString("firstname");
			lname = contentvalues.getAsString("lastname");
			fullname = fname + " " + lname;

			int showNameLastNamePref =
					WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");

			int showEmail = WSSharePreferences.getInstance().getIntParam("SHOW_EXTENSION");

			if (showNameLastNamePref == 1) {
				fullname = lname + " " + fname;
			} else if (showNameLastNamePref == 2) {

				if (!contentvalues.getAsString("emailid").isEmpty())
					fullname = contentvalues.getAsString("emailid");
			}

			if (fullname.trim().isEmpty())
				fullname = contentvalues.getAsString("emailid");

			if (contentvalues.containsKey("firstname")
					&& contentvalues.containsKey("lastname"))
				return fullname;
			else
				return contentvalues.getAsString("emailid");

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getAgentName] Exception "+e);
		}
		return contentvalues.getAsString("agentid");
	}

	/**
	 * Returns tname from getTeam or getOthersTeam; gives "" when the team or the field is unknown.
	 */
	public String getTeamName(String strSid) {

		try {

			ContentValues values = getTeam(strSid);

			if (values == null) {
				values = getOthersTeam(strSid);
			}

			if (values == null)
				return "";

			if (!values.containsKey("tname"))
				return "";

			return values.getAsString("tname");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamName] Exception in : "+e);
		}
		return "";
	}

	/**
	 * Compares teamstreamtype 3 and accessibility 1 as integers. When neither map has the team,
	 * the lookup throws inside the try and the method returns false.
	 */
	public boolean isCompanyAutomaticTeam(String strSid) {

		try {

			ContentValues values = getTeam(strSid);

			if (values == null) {
				values = getOthersTeam(strSid);
			}

			// Company team that is enabled for all
			if (values.getAsInteger("teamstreamtype") == 3
					&& values.getAsInteger("accessibility") == 1)
				return true;
			return false;
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamName] Exception in : "+e);
		}
		return false;
	}

	/**
	 * Finds an imported contact name for a caller id and returns "Name [number] " with a trailing
	 * space, or null. Text in parentheses replaces the id, taking the last group if there are
	 * several. Numeric ids retry variants by length: ten digits also try "1" and "+1" prefixes,
	 * eleven drop the first character or add "+", and twelve drop one or two leading characters.
	 * Example: "Caller (0123456789)" looks up "0123456789", "10123456789", then "+10123456789".
	 */
	public String checkCallerInImportedContactsList(final String strId) {

		String strCallerNumber = strId;
		String strStr = "";
		try {

			if (strCallerNumber.contains("(")) {

				Pattern pt = Pattern.compile("\\((.*?)\\)");
				Matcher match = pt.matcher(strCallerNumber);

				while (match.find()) {
					strCallerNumber = match.group(1).toString();
				}
			} else {
				strStr = ImportedContactsHandler.getInstance().getName(strCallerNumber);
				if (strStr != null && !strStr.isEmpty())
					return (strStr + " " + "[" + strCallerNumber + "] ");
			}
			if (strCallerNumber.matches(".*\\d.*")) {

				strStr = ImportedContactsHandler.getInstance().getName(strCallerNumber);
				if (strStr != null && !strStr.isEmpty())
					return (strStr + " " + "[" + strCallerNumber + "] ");
				if (strCallerNumber.length() == 10) {
					strStr =
							ImportedContactsHandler.getInstance().getName(strCallerNumber);
					if (strStr == null || strStr.isEmpty()) {
						strStr =
								ImportedContactsHandler.getInstance().getName("1"+strCallerNumber);
					}
					if (strStr == null || strStr.isEmpty()) {
						strStr =
								ImportedContactsHandler.getInstance().getName("+1"+strCallerNumber);
					}
					if (strStr != null && !strStr.isEmpty())
						return (strStr + " " + "[" + strCallerNumber + "] ");
				}else if(strCallerNumber.length() == 11){
					strStr = ImportedContactsHandler.getInstance().getName(strCallerNumber);
					if (strStr == null || strStr.isEmpty()) {
						strStr =
								ImportedContactsHandler.getInstance().getName(strCallerNumber.substring(1));
					}

					if (strStr == null || strStr.isEmpty()) {
						strStr =
								ImportedContactsHandler.getInstance().getName("+"+strCallerNumber);
					}
					if (strStr != null && !strStr.isEmpty())
						return (strStr + " " + "[" + strCallerNumber + "] ");
				}else if(strCallerNumber.length() == 12){
					strStr = ImportedContactsHandler.getInstance().getName(strCallerNumber);
					if (strStr == null || strStr.isEmpty()) {
						strStr =
								ImportedContactsHandler.getInstance().getName(strCallerNumber.substring(1));
					}
					if (strStr == null || strStr.isEmpty()) {
						strStr =
								ImportedContactsHandler.getInstance().getName(strCallerNumber.substring(2));
					}
					if (strStr != null && !strStr.isEmpty())
						return (strStr + " " + "[" + strCallerNumber + "] ");
				}
			} else {
				strStr = ImportedContactsHandler.getInstance().getName(strCallerNumber);
				if (strStr != null && !strStr.isEmpty())
					return (strStr + " " + "[" + strCallerNumber + "] ");
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isNonStreamsContactsWithNumeric] Exception in : "+e);
		}
		return null;
	}

	/**
	 * Scans teamHashMap, tempTeamHashMap, then otherTeamHashMap for a row whose groupid equals
	 * strGroupId ignoring case; rows without groupid are skipped.
	 */
	public ContentValues getTeamDetailsByGroupId(final String strGroupId) {
		try {

			for (Map.Entry<String, ContentValues> entry : teamHashMap.entrySet()) {

				ContentValues contentValues = entry.getValue();
				if (contentValues.containsKey("groupid")
						&& contentValues.getAsString("groupid").equalsIgnoreCase(strGroupId)) {
					return contentValues;
				}
			}

			for (Map.Entry<String, ContentValues> entry : tempTeamHashMap.entrySet()) {

				ContentValues contentValues = entry.getValue();
				if (contentValues.containsKey("groupid")
						&& contentValues.getAsString("groupid").equalsIgnoreCase(strGroupId)) {
					return contentValues;
				}
			}

			for (Map.Entry<String, ContentValues> entry : otherTeamHashMap.entrySet()) {

				ContentValues contentValues = entry.getValue();
				if (contentValues.containsKey("groupid")
						&& contentValues.getAsString("groupid").equalsIgnoreCase(strGroupId)) {
					return contentValues;
				}
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getTeamDetailsByGroupId] Exception in : "+e);
		}

		return null;

	}

	/**
	 * True when the feature is on and another user's contact row has a persistent_monitor level
	 * above 0. The logged-in user, unknown ids and a non-numeric level give false.
	 */
	public boolean userHavingPersistentMonitorOptions(final String strUserId) {
		try {
			if (!UCCHelper.getInstance().isFeatureEnabled("persistent_monitor")) {
				return false;
			}
			String strLoggedInUser = getInstance().getLoggedInUser();
			int iLevel = 0;
			boolean isSelfUser = false;

			if (strLoggedInUser != null && strLoggedInUser.equalsIgnoreCase(strUserId))
				isSelfUser = true;

			ContentValues contentValues = contactsHashMap.get(strUserId);

			if (contentValues != null) {
				iLevel =
						contentValues.containsKey("persistent_monitor") ? Integer
								.parseInt(contentValues.getAsString("persistent_monitor"))
								: 0;
				if (!isSelfUser && iLevel > 0)
					return true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[userHavingPersistentMonitorOptions] Exception in : "+e);
		}
		return false;
	}

	/**
	 * Runs the two ALTER statements as one batch and clears the pending update only if the batch
	 * succeeds, so a failed run stays pending.
	 */
	public void alterFavouriteColumnInContactsTable() {
		try {
			ArrayList<String> queryList = new ArrayList<String>();
			queryList.add(ContactsQuery.QUERY_ALTER_FAVOURITE_CONTACT_COLUMN);
			queryList.add(ContactsQuery.QUERY_ALTER_RINGTONE_COLUMN);

			Boolean executeStatus = UCCDBOperations.getInstance().executeQueries(queryList);

			if (executeStatus) {
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(42);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterFavouriteColumnInContactsTable] Exception in : "+e);

		}
	}

	/**
	 * Writes one favorite update per contact (1 to add, 0 to remove) and, on success, shows a
	 * singular or plural toast, calls the callback and reloads contacts off the calling thread. A
	 * null or empty list does nothing and calls neither callback.
	 */
	public void updateFavouriteToUsers(ArrayList<ContentValues> contentValuesList,
			boolean isFavouriteToUser, final ActionCallBacks actionCallBacks) {
		String strMsg;
		try {
			if (contentValuesList != null && contentValuesList.size() > 0) {

				ArrayList<String> queryList = new ArrayList<String>();

				for (ContentValues contentValues : contentValuesList) {
					queryList.add(WSUtil.doFormat(ContactsQuery.QUERY_UPDATE_FAVOURITE_CONTACT,
							isFavouriteToUser ? "1" : "0",
							escapeSqlLiteral(contentValues.getAsString("buddyid"))));
				}

				Boolean executeStatus = UCCDBOperations.getInstance().executeQueries(queryList);
				if (executeStatus) {

					final String strAddedSuccessMsg =
							contentValuesList.size() > 1 ? "You've added Contacts to your favorites!"
									: "You've added Contact to your favorites!";
					final String strRemovedSuccessMsg =
							contentValuesList.size() > 1 ? "You've removed Contacts from your favorites!"
									: "You've removed Contact from your favorites!";

					strMsg = isFavouriteToUser == true ? strAddedSuccessMsg
							: strRemovedSuccessMsg;

					DialogUtils.getDialogInstance().showToast(null, strMsg);

					if (actionCallBacks != null) {
						actionCallBacks.actionSuccess();
					}

					AsyncTask.execute(new Runnable() {
						@Override
						public void run() {
							ContactsHandler.getInstance().loadContacts();
							WSNotification.getInstance().sendNotification("notification_update_contacts",
									null);
						}
					});

				} else {
					if (actionCallBacks != null) {
						actionCallBacks.actionFailed();
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateFavouriteToUsers] Exception in : "+e);
		}
	}

	/**
	 * Uses the same name order as loadContacts and leaves out the logged-in user.
	 */
	public void loadFavouriteContacts() {
		try {
			String orderBy = "firstname, lastname";
			int showNameLastNamePref = WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");

			if (showNameLastNamePref == 1) {
				orderBy = "lastname, firstname";
			} else if (showNameLastNamePref == 2) {
				orderBy = "buddyid";
			}
			favoriteContactList.clear();
			String query = ContactsQuery.SELECT_CONTACTS + "AND favorite=1 AND buddyid != "
					+ "'" + escapeSqlLiteral(getInstance().getLoggedInUser()) + "'" + " GROUP BY a.buddyid ORDER BY " + orderBy;

			ArrayList<ContentValues> tempList = UCCDBOperations.getInstance().getLocalList(query, null);
			favoriteContactList.addAll(tempList);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadFavouriteContacts] Exception "+e);
		}
	}

	/**
	 * Changes the cached row first, then the database, then reloads contacts; an unknown user
	 * throws on the null row before the database write.
	 */
	public void updateCustomRingtone(String userId, String ringtoneUri) {

		try {

			ContentValues contentValues = getAgentDetails(userId);
			contentValues.put("ringtone", ringtoneUri);

			String query = WSUtil.doFormat(ContactsQuery.QUERY_UPDATE_RINGTONE,
					escapeSqlLiteral(ringtoneUri), escapeSqlLiteral(userId));
			UCCDBOperations.getInstance().executeQuery(query, null);
			loadContacts();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateCustomRingtone] Exception in : "+e);
		}
	}

	/**
	 * Uses getAgentDetailsForCall so that a number can also find the contact. Falls back to
	 * UtilStreamHandler's ringtone when the id is empty or the contact has no ringtone.
	 */
	public String getRingtoneForSpecificContact(Context context, String strId) {
		String ruingToneURI = null;

		if (strId == null || strId.isEmpty()) {
			return UtilStreamHandler.getInstance().getRingtone(context);
		}

		ContentValues values = getAgentDetailsForCall(strId);
		if (values != null) {
			if (values.containsKey("ringtone")) {
				ruingToneURI = values.getAsString("ringtone");
			}
		}

		if (ruingToneURI == null || ruingToneURI.isEmpty()) {
			return UtilStreamHandler.getInstance().getRingtone(context);
		}
		return ruingToneURI;
	}

	/**
	 * A cached row with a favorite key counts; the minimal row that updateStatus creates for the
	 * logged-in user has none.
	 */
	public boolean isStreamsContacts(String strId) {

		try {
			if (strId != null && !strId.isEmpty()) {
				ContentValues values = getAgentDetails(strId);
				if (values != null) {
					if (values.containsKey("favorite")) {
						return true;
					}
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isStreamsContacts] Exception in : "+e);
		}
		return false;
	}

	/**
	 * Scans favoriteContactList by buddyid ignoring case, so it reflects the last
	 * loadFavouriteContacts.
	 */
	public boolean isUserMarkedAsFavorite(String strId) {
		try {
			if (strId != null && !strId.isEmpty()) {
				for (ContentValues contentValues : favoriteContactList) {
					if (contentValues.getAsString("buddyid").equalsIgnoreCase(strId)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isUserMarkedAsFavorite] Exception in : "+e);
		}
		return false;
	}

	public boolean isSelfUser(String strId) {
		boolean flag = false;
		if (strId != null && strId.equalsIgnoreCase(getInstance().getLoggedInUser())) {
			flag = true;
		}
		return flag;
	}

	/**
	 * True only when every row has favorite 1; the loop stops at the first row that does not. An
	 * empty list gives false.
	 */
	public boolean isAllContactAreFavorites(ArrayList<ContentValues> selectedMemberList) {
		boolean isContactFavourite = false;
		for (ContentValues contentValues : selectedMemberList) {
			if (contentValues.containsKey("favorite")
					&& (contentValues.getAsInteger("favorite") == 1)) {
				isContactFavourite = true;
			} else {
				isContactFavourite = false;
			}
			if (!isContactFavourite) {
				break;
			}
		}
		return isContactFavourite;
	}

	/**
	 * True only when the selection mixes at least one favorite with at least one non-favorite.
	 */
	public boolean isSelectFavAndUnFavContacts(ArrayList<ContentValues> selectedMemberList) {
		boolean isSelectFavourite = false;
		boolean isSelectUnFavourite = false;
		for (ContentValues contentValues : selectedMemberList) {
			if (contentValues.containsKey("favorite")
					&& (contentValues.getAsInteger("favorite") == 1)) {
				isSelectFavourite = true;
			}else {
				isSelectUnFavourite = true;
			}
		}
		return isSelectFavourite && isSelectUnFavourite;
	}

	/**
	 * Uses the cache when it holds any contacts, and otherwise queries STREAM_CONTACTS directly,
	 * so names resolve before the caches are loaded. The result is "First Last", or the imported
	 * or phone contact name, or strId when that is null or empty. Two empty names give " ", which
	 * is returned as is.
	 */
	public String getDisplayNameForNotification(String strId) {
		String strFinalResult;
		try {
			ContentValues contentValues = new ContentValues();
			if (contactsHashMap != null && !contactsHashMap.isEmpty()) {
				contentValues = contactsHashMap.get(strId);
			} else {
				ArrayList<ContentValues> result = UCCDBOperations.getInstance().getLocalList("select * from STREAM_CONTACTS WHERE buddyid = ? ", new String[] {strId});
				if (result != null && !result.isEmpty()) {
					contentValues = result.get(0);
				}
			}

			if (contentValues == null) {
				String strContactName =
						ImportedContactsHandler.getInstance().getName(strId);

				if (strContactName == null) {
					strContactName = PhoneContactsHandler.getInstance().getName(strId);
				}

				strFinalResult = strContactName;
			} else {
				final String fName = contentValues.getAsString("firstname") != null ? contentValues.getAsString("firstname") : "";
				final String lName = contentValues.getAsString("lastname") != null ? contentValues.getAsString("lastname") : "";
				strFinalResult = fName + " " + lName;
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getDisplayNameForPushNotification] Exception "+e);
			return strId;
		}
		return strFinalResult == null || strFinalResult.isEmpty() ? strId :  strFinalResult;
	}

	/**
	 * Matches on buddyid ignoring case; a null or empty list or a null selection gives false.
	 */
	public boolean isContactAlreadySelectedFromFavList(
			ArrayList<ContentValues> favListChatWiseArray,
			ContentValues selectedKeyConatctValues) {
		boolean result = false;
		try {
			if (favListChatWiseArray != null && !favListChatWiseArray.isEmpty() && selectedKeyConatctValues != null) {
				for (ContentValues favListContentvalues : favListChatWiseArray) {
					String selectedUser = favListContentvalues.getAsString("buddyid");
					if (selectedUser != null && selectedUser.equalsIgnoreCase(selectedKeyConatctValues.getAsString("buddyid"))) {
						result = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isContactAlreadySelectedFromFavList] Exception "+e);
		}
		return result;
	}

	/**
	 * "1" gives true, and null or empty gives false; a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	public boolean isVPBXUser(String vpbx) {
		int iVPBX = (vpbx != null && !vpbx.isEmpty()) ? Integer.parseInt(vpbx) : 0;
		return iVPBX == 1;
	}

	/**
	 * Chooses the number to dial for a contact found in the company list, then in the other list.
	 * Unknown ids and rows without vpbx keep dialNumber. Across accounts, the call needs an open
	 * SIP user or a VPBX contact; then the DID is preferred over the cell phone, and with neither
	 * an alert is shown and null is returned. Within the same account, a VPBX contact whose number
	 * is non-numeric after removing '+' is dialled by extension.
	 */
	public String verifyUserTypeAndGetDialNumber(Context context, String dialNumber) {

		try {
			ContentValues values = ContactsHandler.getInstance().isContactFoundForCall(1, dialNumber);

			if (values == null) {
				values = ContactsHandler.getInstance().isContactFoundForCall(2, dialNumber);
			}

			if (values == null) {
				return dialNumber;
			}

			WSLog.writeInfoLog(TAG, "[verifyUserTypeAndGetDialNumber]: values: "+values);
			if (values.containsKey("vpbx")) {

				String buddy = values.containsKey("buddyid") ? values.getAsString("buddyid")
						: values.containsKey("agentid") ? values.getAsString("agentid") : null;

				boolean isAcrossAccountUser = isAcrossAccountUser(buddy);
				boolean isVPBXUser = isVPBXUser(values.getAsString("vpbx"));
				if (isAcrossAccountUser) {
					if(!SoftPhoneHandler.getInstance().isOpenSipUser() && !isVPBXUser){
						return dialNumber;
					}

					String number = values.getAsString("cellphone");
					String did = values.getAsString("did");
					number = (did == null || did.isEmpty())? number : did;
					if (number == null || number.isEmpty()) {
						Context mContext = context != null? context:APPMediator.getInstance().getHomeActivityContext();
						DialogUtils.getDialogInstance().createAlertDialog(mContext, "Alert",
								"You cannot place a call to this user as they do not have a valid DID or cellphone.",
								"Ok", null, R.layout.dialog_custom);
						return null;
					}

					return number;
				} else {
					String strippedNumber = dialNumber.replace("+", "");
					if(isVPBXUser && !StringUtils.isNumeric(strippedNumber)){
						dialNumber = values.getAsString("extension");
					}
					return dialNumber;
				}

			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[verifyUserTypeAndGetDialNumber] Exception "+e);
			return dialNumber;
		}

		return dialNumber;
	}

	public boolean isAcrossAccountUser(String buddyId) {

		try {
			String wsUserId  = getInstance().getLoggedInUser();
			String account = wsUserId != null ? wsUserId.substring(wsUserId.lastIndexOf("@") + 1): "";
			String buddy = buddyId != null && buddyId.contains("@") ? buddyId.substring(buddyId.lastIndexOf("@") + 1):"";

			return !account.equals(buddy);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isAcrossAccountUser] Exception "+e);
		}

		return true;
	}

	/**
	 * Clears and refills deletedContactsMap with the same five key forms loadContacts uses for
	 * live contacts; an empty result leaves it empty.
	 */
	public void loadDeletedContacts() {
		try{
			deletedContactsMap.clear();

			String query = ContactsQuery.SELECT_DELETED_CONTACTS;

			ArrayList<ContentValues> dataList = UCCDBOperations.getInstance().getLocalList(query, null);

			if(dataList == null || dataList.size() <= 0){
				return;
			}

			for (ContentValues contentValues : dataList) {
				contentValues.put("cellphone", SoftPhoneHandler.getInstance().trimSpecialChars(contentValues.getAsString("cellphone")));
				final String agentId = contentValues.getAsString("agentid");
				deletedContactsMap.put(agentId, contentValues);
				deletedContactsMap.put(getNormalizedNumber(contentValues.getAsString("cellphone")), contentValues);
				deletedContactsMap.put(contentValues.getAsString("extension"), contentValues);
				deletedContactsMap.put(getNormalizedNumber(contentValues.getAsString("did")), contentValues);
				deletedContactsMap.put(getSipFormatUser(agentId), contentValues);
			}
		}catch (Exception e){
			WSLog.writeErrLog(TAG, "[loadDeletedContacts] Exception "+e);
		}
	}

	/**
	 * condition 1 searches companyContactsArrayList, and any other value searches
	 * otherContactsArrayList. Each row's buddyid, or agentid when buddyid is absent, is compared
	 * to uid ignoring case, then again with '+' removed from both. Example: uid "+0123" matches
	 * buddyid "0123".
	 */
	public ContentValues isContactFoundForCall(final int condition, String uid) {
		ContentValues contentValues = null;
		try {
			final ArrayList<ContentValues> dataList = condition == 1?
					companyContactsArrayList : otherContactsArrayList;

			if(dataList.isEmpty()){
				return null;
			}

			for (ContentValues values : dataList) {
				String buddyid = (values.containsKey("buddyid")) ? values.getAsString("buddyid")
						: (values.containsKey("agentid")) ? values.getAsString("agentid") : null;
				if ((buddyid != null && buddyid.equalsIgnoreCase(uid))) {
					return values;
				}

				buddyid = (values.containsKey("buddyid")) ? values.getAsString("buddyid")
						: (values.containsKey("agentid")) ? values.getAsString("agentid") : null;
				if ((buddyid != null && buddyid.equalsIgnoreCase(uid))) {
					return values;
				}

				buddyid = (values.containsKey("buddyid")) ? values.getAsString("buddyid")
						: (values.containsKey("agentid")) ? values.getAsString("agentid") : null;

				buddyid = (buddyid != null)? buddyid.replace("+", ""):buddyid;
				String strippedUid = (uid != null)? uid.replace("+", ""):uid;
				if ((buddyid != null && buddyid.equalsIgnoreCase(strippedUid))) {
					return values;
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isContactFoundForCall] Exception "+e);
		}
		return contentValues;
	}

	/**
	 * Doubles single quotes for use inside a quoted SQL literal; null stays null. Example: "a'b"
	 * becomes "a''b".
	 */
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Delegates to SoftPhoneHandler; if that throws, the input is returned unchanged.
	 */
	public String getAgentFromSIPUserName(String userID) {
		try{
			userID =  SoftPhoneHandler.getInstance().getUserName(userID);
		}catch (Exception e){
			WSLog.writeInfoLog(TAG, "[getAgentFromSIPUserName] Exception "+e);
		}
		return userID;
	}
}
