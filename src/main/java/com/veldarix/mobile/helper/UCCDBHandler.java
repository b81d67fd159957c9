/*
 * Keeps the app's local message store in step with chat, stream, call, voicemail, fax and team
 * events, and loads the recents list from it. Most write methods fill a query constant through
 * WSUtil.doFormat or pass an argument array, run it through UCCDBOperations, and report the
 * boolean result to StreamHandler.setDataBaseInsertStatus under the caller's request id. Message
 * inserts usually queue a message row and a matching recents row in one executeQueries call, and
 * then update counters or pin state in both the table and StreamHandler's in-memory copy.
 * loadRecentNotifications reads recents for the active filter and replaces RecentChatHandler's map
 * and unread total. Free text passes through getEscapeString, which doubles single quotes, before
 * it is placed into query strings.
 */
package com.veldarix.mobile.helper;

import android.content.ContentValues;

import com.veldarix.mobile.conf.FilterAndSortingQueries;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.queryconf.StreamsQuery;
import com.veldarix.mobile.smsgroup.SMSGroupHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Holds no per-call state. Every method works through other singletons (UCCDBOperations,
 * StreamHandler, ContactsHandler, RecentChatHandler, WSNotification), so callers reach it through
 * getInstance and the methods can be called in any order.
 */
public class UCCDBHandler {
	/**
	 * The single shared instance. It is created lazily by getInstance and cleared by destroy.
	 */
	static UCCDBHandler uccdbHandler;
	/**
	 * Log tag used by every error and info entry this class writes.
	 */
	String TAG = UCCDBHandler.class.getCanonicalName();
	/**
	 * One background thread shared by every instance of the class. Tasks submitted here, such as
	 * the team insert in insertOthersTeamInTeamStream, run one at a time in submission order. The
	 * executor is static and final, so destroy does not shut it down.
	 */
	final static ExecutorService threadExecuter = Executors.newSingleThreadExecutor();
	private UCCDBHandler()
	{
	}

	/**
	 * Returns the cached instance and builds it on the first call, or on the first call after
	 * destroy has cleared it. The check and the assignment are not synchronized.
	 */
	public static UCCDBHandler getInstance()
	{
		try
		{
			if(uccdbHandler==null)
			{
				uccdbHandler = new UCCDBHandler();
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog("UCCDBHandler", "Exception in getInstance :: "+e);		}
		return uccdbHandler;
	}

	/**
	 * Drops only the static reference. The next getInstance call creates a fresh object, and work
	 * already queued on threadExecuter keeps running.
	 */
	public void destroy()
	{
		uccdbHandler=null;
	}
	/**
	 * 
	 * @param arrBuddyStatusList
	 */
	public synchronized void updateAllUsersStatus(final ArrayList arrBuddyStatusList)
	{
		// Builds one (status, name) argument pair per buddy and sends the whole batch to
		// executeQueryList together with a single status-update query. Every element must be a
		// ContentValues: any other type fails the cast, and the whole batch is skipped and logged.
		// Because the method is synchronized, concurrent callers run one after another.
		try
		{
			ArrayList<String[]> arrQueryArgs = new ArrayList<String[]>();
			int iIterator = 0, iListSize = arrBuddyStatusList.size(); 
			String strQuery = WorldsmartQueriesList.QUERY_UCC_BUDDY_STATUS;
			while (iIterator<iListSize) 
			{
				ContentValues cVal = (ContentValues) arrBuddyStatusList.get(iIterator);
				String strStatus = cVal.getAsString("status"), strName = cVal.getAsString("name");
				// The pair order, status first and name second, must match the order in which
				// QUERY_UCC_BUDDY_STATUS takes its arguments. A missing key gives null in that
				// position.
				arrQueryArgs.add(new String[]{strStatus,strName});
				cVal = null;
				iIterator++;
			}
			// Runs only after the loop has finished, so either every pair is submitted together
			// or, if a cast fails earlier, nothing is.
			UCCDBOperations.getInstance().executeQueryList(strQuery,arrQueryArgs);
			arrQueryArgs=null;
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exceptino in updateAllUsersStatus :: "+e);		}
	}

	/**
	 * Startup loading order: stream contacts (asynchronously), recents, imported contacts, phone
	 * contacts. After that it broadcasts the recents-reload notification so listeners redraw. If
	 * any step throws, the remaining steps and the notification are skipped.
	 */
	public void loadInitialData()
	{
		try
		{
			ContactsHandler.getInstance().loadStreamContactsAsync(false);
			loadRecentNotifications();
			ImportedContactsHandler.getInstance().loadImportedContactsFromDB();
			PhoneContactsHandler.getInstance().readPhoneContacts();
			// The notification is sent last, after loadRecentNotifications has already replaced
			// the recents map, so listeners read the new data.
			WSNotification.getInstance().sendNotification("notification_update_recents_reload",null);		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in loadInitialData :: "+e);
		}
	}

	/**
	 * Chooses a recents query from WorldsmartConstants.DYNAMIC_FILTER_TYPE and the "filter_types"
	 * preference, then runs it and filters the rows. It rebuilds
	 * RecentChatHandler.recentChats_linkMap from the rows that survive and recomputes
	 * RecentChatHandler.unReadCount. Any exception is logged. When the exception is raised before
	 * the map is rebuilt, the previous map stays.
	 */
	public void loadRecentNotifications()
	{
		try
		{
			// Read once and used twice: here to refresh the voicemail unread count, and later to
			// choose which voicemail list the "4" filter uses.
			boolean blnIsValidOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
			if (blnIsValidOpenSipUser){
				CommunicationsHandler.getInstance().loadVmUnReadCountFromDB();			}

			String strQuery = "";
			// Preference value that selects the list. Null or empty means no filter. "4", "5" and
			// "6" select the voicemail, fax-group and SMS-group paths. Any other value is
			// formatted into the recents filter query.
			String strDynamicFilterType = WSSharePreferences.getInstance().getParam("filter_types");
			String[] strQueryArg = new String[]{strDynamicFilterType};

			ArrayList<ContentValues> arlstTemp = new ArrayList<>();
			// Share mode formats its base query with "2". One of three variants then replaces it,
			// depending on the two team flags. When both flags are 0, the base query stays.
			// Example: company teams 1 and colleagues 0 gives the variant formatted with three "2"
			// arguments.
			if(WorldsmartConstants.DYNAMIC_FILTER_TYPE == WorldsmartConstants.DYNAMIC_FILTER_TYPE_SHARE)
			{
				String[] args = new String[]{"2"};
				strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_WITHOUT_READ_ONLY_TEAM, args);
				// The two flags are re-read from preferences in each condition, so each comparison
				// sees the value stored at that moment.
				if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 1)
				{
					// The number of "2" arguments differs by template (two, three or one). Each
					// count must match the slots in that template, or the formatted text will not
					// line up with it.
					String[] args2 = new String[]{"2", "2"};
					strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_COLLEAGUES_TEAMS_WITHOUT_READ_ONLY_TEAM,args2);
				}
				else if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 0)
				{
					String[] args2 = new String[]{"2", "2", "2"};
					strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_TEAMS_WITHOUT_READ_ONLY_TEAM,args2);
				}
				else if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 0 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 1)
				{
					String[] args2 = new String[]{"2"};
					strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COLLEAGES_GROUPS_WITHOUT_READ_ONLY_TEAM,args2);
				}
				// This path does not call getRecentsLoadMoreQuery, so no LIMIT clause is appended
				// here.
				ArrayList<ContentValues> arlstChatHistory = UCCDBOperations.getInstance().getChatHistory(strQuery,null);
				// Drops rows whose chatid equals tname, ignoring case, before the shared filtering
				// loop below.
				arlstTemp = filterPSTNChatFromRecentsForShare(arlstChatHistory);
			}
			else if(WorldsmartConstants.DYNAMIC_FILTER_TYPE == WorldsmartConstants.DYNAMIC_FILTER_TYPE_CALL)
			{
				// Call mode formats the call template with the pair "2" and "3". This is the same
				// pair insertCallDetails writes into its recents rows.
				String[] args2  = new String[]{"2", "3"};
				strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_CALL_SELECT, args2);
				// Appends the page size. For example, with iLoadedCount 0 the query ends " LIMIT
				// 40".
				strQuery = getRecentsLoadMoreQuery(strQuery);
				arlstTemp = UCCDBOperations.getInstance().getChatHistory(strQuery,null);
			}
			else
			{
				// Reached only when the global filter type is neither share nor call. From here
				// on, only the preference string decides the path.
				if ( null != strDynamicFilterType && ! strDynamicFilterType.isEmpty() )
				{
					if( strDynamicFilterType.equalsIgnoreCase("4"))
					{
						// Refreshes voicemails with loadRecentVoicemails(false, false, true)
						// before reading them back, so the list reflects that refresh.
						CommunicationsHandler.getInstance().loadRecentVoicemails(false, false, true);
						// OpenSIP users get the recents voicemail list for argument 1. Everyone
						// else gets the plain voicemail list.
						if( blnIsValidOpenSipUser ){
							arlstTemp = CommunicationsHandler.getInstance().getRecentsVoicemailsList(1);
						} else {
							arlstTemp = CommunicationsHandler.getInstance().getVoicemailsList();
						}					}
					else if(strDynamicFilterType.equalsIgnoreCase("5"))
					{
						// Value that checkFaxProfile stores: "0" when no fax profile row was
						// found, otherwise "first,last".
						String strFaxProfile = WSSharePreferences.getInstance().getParam("fax_profile");
						strQuery = WorldsmartQueriesList.QUERY_FAXGROUP_LIST_WITH_PERSONAL;
						arlstTemp = UCCDBOperations.getInstance().getFiltersLocalList(strQuery,strDynamicFilterType,null);
						// With no fax profile recorded ("0"), the first row is dropped when it has
						// no non-null "type". If the profile preference is null, or the list is
						// empty on this path, the call throws and the load ends in the outer
						// catch.
						if ( strFaxProfile.equalsIgnoreCase("0") && ( ! arlstTemp.get(0).containsKey("type") || arlstTemp.get(0).getAsString("type")==null)) {
							arlstTemp.remove(0);						}
						// Clears and then refills CommunicationsHandler's fax group list, so it
						// matches these rows exactly.
						CommunicationsHandler.getInstance().clearFaxGroups();
						CommunicationsHandler.getInstance().setFaxGroupList(arlstTemp);
					}
					else if(strDynamicFilterType.equalsIgnoreCase("6"))
					{
						strQuery = WorldsmartQueriesList.QUERY_SMS_GROUPS_SELECT;
						arlstTemp = UCCDBOperations.getInstance().getFiltersLocalList(strQuery,strDynamicFilterType,null);
						// The SMS group list is replaced only when rows came back. An empty result
						// leaves the previous list in SMSGroupHandler.
						if ( arlstTemp.size() > 0 ){
							SMSGroupHandler.getInstance().setSMSGroupsList(arlstTemp);						}
					}
					else
					{
						// Any other filter value is formatted straight into the base filter query.
						// The team-flag variants below repeat the value once, twice or three
						// times, to match their templates.
						strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT, strQueryArg);
						// The same flag pattern as the share branch chooses the variant. When both
						// flags are 0, the base filtered query is kept.
						if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 1)
						{
							String[] args = new String[]{strDynamicFilterType, strDynamicFilterType};
							strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_COLLEAGUES_TEAMS, args);
						}
						else if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 0)
						{
							String[] args = new String[]{strDynamicFilterType, strDynamicFilterType, strDynamicFilterType};
							strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COMPANY_TEAMS, args);
						}
						else if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 0 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 1)
						{
							String[] args = new String[]{strDynamicFilterType};
							strQuery = WSUtil.doFormat(FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_UNIQUEUE_FILTER_SELECT_DISABLE_COLLEAGES_GROUPS, args);
						}
						// Paged like the call and unfiltered paths, with 40 rows or
						// RecentChatHandler.iLoadedCount rows.
						strQuery = getRecentsLoadMoreQuery(strQuery);
						arlstTemp = UCCDBOperations.getInstance().getChatHistory(strQuery,null);
					}
				}
				else
				{
					// The unfiltered query constants are used as they are, with no formatting. The
					// team flags choose among four fixed queries.
					strQuery = FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT;
					if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 1)
					{
						strQuery = FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT_DISABLE_COMPANY_COLLEAGUES_TEAMS;
					}
					else if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 0)
					{
						strQuery = FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT_DISABLE_COMPANY_TEAMS;
					}
					else if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 0 && WSSharePreferences.getInstance().getIntParamSBEnable("iscolleaguesgroupenabled") == 1)
					{
						strQuery = FilterAndSortingQueries.QUERY_UCC_RECENTCHATS_NO_FILTER_SELECT_DISABLE_COLLEAGES_GROUPS;
					}
					strQuery = getRecentsLoadMoreQuery(strQuery);
					arlstTemp = UCCDBOperations.getInstance().getChatHistory(strQuery,null);
				}
			}
			// A LinkedHashMap keeps the query's row order while merging duplicate keys. A later
			// row with the same key replaces the earlier value but keeps the earlier position.
			LinkedHashMap<String, ContentValues> linkMap = new LinkedHashMap<String, ContentValues>();
			int iIterator = 0, iListSize = arlstTemp.size();

			while (iIterator<iListSize)
			{
				// Null entries in the result are skipped rather than stored.
				ContentValues cVal = arlstTemp.get(iIterator);
				if ( cVal == null ){
					iIterator++;
					continue;				}

				try {
					// Drops placeholder rows whose chatid is numeric and equals 0 when fromuser,
					// or else tname, is present but empty. Example: chatid "0" with fromuser "" is
					// skipped. A numeric chatid too large for a long, such as 20 digits, throws
					// NumberFormatException and that row is skipped.
					if ( cVal.containsKey("chatid") && StringUtils.isNumeric( cVal.getAsString("chatid")) && Long.parseLong(cVal.getAsString("chatid")) == 0 ) {
						if( cVal.containsKey("fromuser") && cVal.getAsString("fromuser").isEmpty()) {
							iIterator++;
							continue;						}
						else if ( cVal.containsKey("tname") && cVal.getAsString("tname").isEmpty()){
							iIterator++;
							continue;						}
					}
				}
				catch (NumberFormatException ne)
				{
					// Only this row is lost. The loop advances and carries on with the rest.
					WSLog.writeErrLog(TAG,"[loadRecentNotifications] NumberFormatException :: "+ne);
					iIterator++;
					continue;
				}
				// For users whose APPMediator.isBVBUSer() returns true, rows with any of the
				// listed recent_type values are hidden from the map.
				if( APPMediator.getInstance().isBVBUSer() ) {
					int iRecentType = cVal.getAsInteger("recent_type");
					if( iRecentType == 1 || iRecentType == 6 || iRecentType == 200 || iRecentType == 400 || iRecentType == 500 || iRecentType == 600 || iRecentType == 700 || iRecentType == 800 || iRecentType == 900 || iRecentType == 1100 || iRecentType == 9 || iRecentType == 10 ) {
						iIterator++;
						continue;					}
				}
				// Chooses the map key. Call mode is checked first and keys by chatid. After it,
				// filter "5" keys by faxid and filter "4" by vmid. Everything else keys by chatid.
				// Rows without the key get a null key, and all such rows merge into one entry.
				if( WorldsmartConstants.DYNAMIC_FILTER_TYPE ==  WorldsmartConstants.DYNAMIC_FILTER_TYPE_CALL){
					linkMap.put(cVal.getAsString("chatid"), cVal);				}
				else if("5".equalsIgnoreCase(strDynamicFilterType)) {
					linkMap.put(cVal.getAsString("faxid"),cVal);				}
				else if ( "4".equalsIgnoreCase(strDynamicFilterType)){
					linkMap.put( cVal.getAsString("vmid"), cVal );				}
				else{
					linkMap.put(cVal.getAsString("chatid"), cVal);				}

				cVal = null;
				iIterator++;
			}
			arlstTemp = null;
			// The map is built locally first. The shared map is then cleared and refilled in two
			// consecutive calls, instead of being changed while the rows are filtered.
			RecentChatHandler.getInstance().recentChats_linkMap.clear();
			RecentChatHandler.getInstance().recentChats_linkMap.putAll(linkMap);
			linkMap = null;

			// Sums unread counts over recents rows whose msgtype is below 200 or above 300 and not
			// 40, 41 or 42. Example: a row with msgtype 250 is excluded.
			String strQueryforUnreadcount = WSUtil.doFormat(  "SELECT SUM(unreadcount) as unreadcount FROM WS_UCC_RECENTCHATS WHERE (msgtype < 200 OR msgtype > 300) AND msgtype NOT IN (40,41,42)", null );
			arlstTemp = UCCDBOperations.getInstance().getLocalList(strQueryforUnreadcount);
			// -1 marks that no total was read. It stays when the query does not return exactly one
			// row, or when that row lacks the column.
			RecentChatHandler.getInstance().unReadCount = -1;
			if( arlstTemp != null && arlstTemp.size() ==1 ) {
				ContentValues cVal = arlstTemp.get(0);
				if( cVal != null && cVal.containsKey("unreadcount") ) {
					RecentChatHandler.getInstance().unReadCount = cVal.getAsInteger("unreadcount");
				}
			}
			arlstTemp = null;
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in loadRecentNotifications :: "+e);
		}
	}
	/**
	 *
	 * @param arlstRecents
	 * @return ArrayList
	 */
	public ArrayList<ContentValues> filterPSTNChatFromRecentsForShare(final ArrayList<ContentValues> arlstRecents)
	{
		// Keeps every row except those whose chatid and tname are both non-null and equal,
		// ignoring case. Example: chatid "12345" with tname "12345" is dropped. chatid "12345"
		// with tname "Sales" is kept, and so is a row missing either key.
		ArrayList<ContentValues> arlstChatHistory = new ArrayList<ContentValues>();
		try
		{
			int iIterator = 0, iListSize = arlstRecents.size();
			while (iIterator<iListSize)
			{
				ContentValues cVal = arlstRecents.get(iIterator);
				// Rows that lack either key, or hold null in either, are kept unchanged. Only a
				// definite match removes a row.
				if(cVal.containsKey("chatid") && cVal.containsKey("tname"))
				{
					if(cVal.getAsString("chatid") != null && cVal.getAsString("tname") != null)
					{
						if(!cVal.getAsString("chatid").equalsIgnoreCase(cVal.getAsString("tname")))
						{
							arlstChatHistory.add(cVal);
						}
					}
					else
					{
						arlstChatHistory.add(cVal);
					}
				}
				else
				{
					arlstChatHistory.add(cVal);
				}
				cVal = null;
				iIterator++;
			}
			return arlstChatHistory;
		}
		catch(Exception exception)
		{
			WSLog.writeErrLog(TAG, "[filterPSTNChatFromRecentsForShare] Exception : "+exception);
			// On any failure the caller gets the original, unfiltered list back. A null input
			// therefore comes back as null.
			return arlstRecents;
		}
	}
	/**
	 * 
	 * @param strQuery
	 * @return String
	 */
	public String getRecentsLoadMoreQuery(final String strQuery)
	{
		// The incoming text is returned unchanged if RecentChatHandler cannot be read.
		String strLoadMoreQuery = strQuery;
		try 
		{
			// The first page loads 40 rows. After that the limit equals the count already loaded,
			// so a reload keeps the rows the user has scrolled through. Example: iLoadedCount 60
			// appends " LIMIT 60". The incoming query must not already end in a LIMIT clause.
			strLoadMoreQuery += (RecentChatHandler.getInstance().iLoadedCount == 0 ? " LIMIT 40" : " LIMIT "+RecentChatHandler.getInstance().iLoadedCount);
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in loadULMSummary :: "+e);
		}
		
		return strLoadMoreQuery;
	}
	/**
	 * 
	 * @param strSid
	 * @param strSMsgId
	 * @param strClientId
	 * @param blnIsSentForSelf
	 * @param iStatus
	 * @param strRequestId
	 */
	public void updateGroupChatTime(final String strSid, final String strSMsgId, final String strClientId, final boolean blnIsSentForSelf, final int iStatus ,final String strRequestId)
	{
		try 
		{
			WSLog.writeInfoLog(TAG, "[updateGroupChatTime] called and strSMsgId = "+strSMsgId+", strSid = "+strSid+", strClientId = "+strClientId);
			// Nothing is written or reported unless the message was sent for this user. In that
			// case no status reaches setDataBaseInsertStatus for strRequestId.
			if(blnIsSentForSelf)
			{
				// iStatus+"" and strSid+"" convert to text. A null sid becomes the literal "null".
				String strQuery1 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_SENT_STATUS, new String[]{strSMsgId, iStatus+"", strSid+"", strClientId});
				String strQuery2 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_CLIENTID_QUERY, new String[]{iStatus+"", strClientId});
				String strQuery3 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_RECENT_QUERY, new String[]{strSMsgId, strSid, strClientId});
				ArrayList<String> arrPstmtList = new ArrayList<String>();
				arrPstmtList.add(strQuery1);
				arrPstmtList.add(strQuery2);
				arrPstmtList.add(strQuery3);
				// All three updates go in one executeQueries call: sent status, client-id status,
				// then the recents row. A single flag reports the result of the batch.
				boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
				StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			}
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in updateGroupChatTime :: "+e);		}
	}
	/**
	 * 
	 * @param strSMsgId
	 * @param strClientId
	 * @param blnIsSentForSelf
	 * @param iStatus
	 * @param strRequestId
	 */
	public void updateNonStreamChatTime(final String strSMsgId, final String strClientId, final boolean blnIsSentForSelf, final int iStatus ,final String strRequestId)
	{
		try 
		{
			WSLog.writeInfoLog(TAG, "[updateNonStreamChatTime] called and strSMsgId = "+strSMsgId+", strClientId = "+strClientId);
			// The same send-confirmation flow as updateGroupChatTime, but for non-stream chats, so
			// no sid is passed to the queries.
			if(blnIsSentForSelf)
			{
				// The sent-status and recents templates differ from the group versions. The
				// client-id status update is the same query.
				String strQuery1 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_NON_STREAM_CHAT_UPDATE_SENT_STATUS, new String[]{strSMsgId, iStatus+"",  strClientId});
				String strQuery2 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_CLIENTID_QUERY, new String[]{iStatus+"", strClientId});
				String strQuery3 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_UPDATE_RECENT_QUERY, new String[]{strSMsgId,strClientId});
				ArrayList<String> arrPstmtList = new ArrayList<String>();
				arrPstmtList.add(strQuery1);
				arrPstmtList.add(strQuery2);
				arrPstmtList.add(strQuery3);
				boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
				StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			}
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[updateNonStreamChatTime] Exception :: "+e);
		}
	}
	/**
	 * 
	 * @param strSid
	 * @param strSMsgId
	 * @param strStatus
	 * @param strDate
	 * @param blnIsFailure
	 * @param strRequestId
	 */
	public void updateSMSStatus(final String strSid, final String strSMsgId, final String strStatus,final String strDate, final boolean blnIsFailure,final String strRequestId)
	{
		try 
		{
			// Only the date is escaped. Status and message id are inserted as given. strSid and
			// blnIsFailure are not part of this statement.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_SMS_STATUS_UPDATE, new String[]{strStatus, getEscapeString(strDate), strSMsgId});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			// One-statement batch. Its result is reported under strRequestId, which the insert
			// methods below pass as "" or as their own request id.
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in updateSMSStatus :: "+e);
		}
	}
	/**
	 * 
	 * @param strTName
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iConvType
	 * @param iCType
	 * @param iRole
	 * @param strClientId
	 * @param strFullMessage
	 * @param iBroadCast
	 * @param iProtocol
	 * @param strGroupNameRequestId
	 * @param strRequestId
	 * @param jmessage
	 * @param blnIsPrivate 
	 */
	public void insertGroupChatMessage(final String strTName, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,final int iConvType,
			final int iCType,final int iRole,final String strClientId,final String strFullMessage,final int iBroadCast,final int iProtocol,final String strGroupNameRequestId,final String strRequestId, JSONObject jmessage, boolean blnIsPrivate)
	{
		try 
		{
			// Message text, full message and team name are escaped before formatting, and the same
			// escaped text goes into both the message row and the recents row.
			String strFormattedMsg = getEscapeString(strFMsg);
			String strQueryFullMessage = getEscapeString(strFullMessage);
			String strQueryTName = getEscapeString(strTName);
			// The private id comes from jmessage when it has "private_id", otherwise "". The sup
			// mode is read from the escaped message, and the private flag becomes "1" or "0". A
			// null jmessage throws here, and nothing is written.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_INSERT, new String[]{strSid, strFromUser, strQueryTName, strFormattedMsg, iDirect+"",
					iCType+"", strToUser, strSMsgId, iPType+"", strQueryFullMessage,strClientId, iBroadCast+"",iRole+"", strGroupNameRequestId,jmessage.has("private_id") ? jmessage.getString("private_id") : "", String.valueOf(StreamHandler.getInstance().getSupModeFromMessage(strFormattedMsg)),blnIsPrivate ? "1":"0"});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			// Echo case: role 1, broadcast 1 and protocol 507. Only the message row is queued and
			// the recents row is skipped, and the log call records the skip.
			if ( iRole == 1 && iBroadCast == 1 && iProtocol == 507)
			{
				WSLog.writeErrLog(TAG,"If it is echo protocol 507 and role is broadcast message and it is direct, then dont insert records in recentchat table.");
			}
			else if(!WSUtil.isConnectMeSession(strSid) && (iCType < 200 || iCType > 300))
			{
				strQuery = WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_INSERT;
				// Recents type "6" when SMSGroupHandler recognises the message as an SMS group
				// message, otherwise "2".
				String strRecentsType = SMSGroupHandler.getInstance().isSMSGroup(strFormattedMsg) ? "6" : "2";
				strQuery = WSUtil.doFormat(strQuery, new String[]{strSMsgId, strSid, strQueryTName, strFromUser, strFormattedMsg, iDirect+"", iConvType+"",iCType+"","1",strRecentsType,strQueryFullMessage,iRole+"", iBroadCast+"",strToUser, strGroupNameRequestId});
				arrPstmtList.add(strQuery);
			}
			// Message and recents statements run in one call, and the single flag is reported
			// under strRequestId.
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// For content types 50 and 51 the escaped message is parsed as JSON. If it is an
			// incoming SMS, its status is set to "1", which reports a second status under the same
			// request id. A parse failure is caught after the inserts have already run.
			if(iCType == 50 || iCType == 51)
			{
				JSONObject jobj = new JSONObject(strFormattedMsg);
				if(SMSGroupHandler.getInstance().isIncomingSMS(jobj))
				{
					updateSMSStatus(strSid, strSMsgId, "1", "",true, strRequestId);
				}
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertGroupChatMessage :: "+e);
		}
	}
	/**
	 * 
	 * @param strTName
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iCType
	 * @param iRole
	 * @param strClientId
	 * @param strFullMessage
	 * @param iBroadCast
	 * @param iProtocol
	 * @param strRequestId
	 * @param strGroupNameRequestID
	 * @param isPrivate
	 */
	public void insertStreamGroupChatMessage(final String strTName, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,final int iCType,
			final int iRole,final String strClientId,final String strFullMessage,final int iBroadCast,final int iProtocol,final String strRequestId,final String strGroupNameRequestID, boolean isPrivate)
	{
		try 
		{
			// The stream variant of insertGroupChatMessage. It uses stream templates that also
			// carry strCName, and it fills the recents row with the request ids.
			String strFormattedMsg = getEscapeString(strFMsg);
			String strQueryFullMessage = getEscapeString(strFullMessage);
			String strQueryTName = getEscapeString(strTName);
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_STREAM_INSERT, new String[]{strSid, strFromUser, strQueryTName, strFormattedMsg, iDirect+"",
					iCType+"", strToUser, strSMsgId, strCName, strQueryFullMessage, strClientId, iBroadCast+"", iRole+"",strRequestId, strGroupNameRequestID, isPrivate ? "1":"0"});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			// The same echo-case rule as insertGroupChatMessage. Here, though, only the ConnectMe
			// check guards the recents row; no content-type range is checked.
			if ( iRole == 1 && iBroadCast == 1 && iProtocol == 507)
			{
				WSLog.writeErrLog(TAG,"If it is echo protocol 507 and role is broadcast message and it is direct, then dont insert records in recentchat table.");
			}
			else
			{
				if(!WSUtil.isConnectMeSession(strSid)) 
				{
					// Recents type "6" for SMS group messages, otherwise "2", as in
					// insertGroupChatMessage.
					String strRecentsType = SMSGroupHandler.getInstance().isSMSGroup(strFormattedMsg) ? "6" : "2";
					strQuery = WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_STREAM_INSERT;
					strQuery = WSUtil.doFormat(strQuery, new String[]{strSMsgId, strSid, strQueryTName, strFromUser, strFormattedMsg,strCName, iDirect+"", iPType+"",iCType+"","1",strRecentsType,strQueryFullMessage,iRole+"", iBroadCast+"",strRequestId});
					arrPstmtList.add(strQuery);
				}
			}
			// Unlike the other insert paths, this one does not pass the batch result to
			// setDataBaseInsertStatus.
			UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			// For content types 50 and 51, SMS status becomes "1" for incoming SMS, and also for
			// outgoing ones when the sid is not a streams user. Only outgoing SMS in a streams sid
			// keep their status. These updates report under an empty request id.
			if(iCType == 50 || iCType == 51)
			{
				JSONObject jobj = new JSONObject(strFormattedMsg);
				if(SMSGroupHandler.getInstance().isIncomingSMS(jobj))
				{
					updateSMSStatus(strSid, strSMsgId, "1", "",true, "");
				}
				else
				{
					if(!StreamHandler.getInstance().isStreamsUser(strSid))
					{
						updateSMSStatus(strSid, strSMsgId, "1", "",true, "");
					}
				}
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[insertStreamGroupChatMessage] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strTName
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iConvType
	 * @param iCType
	 * @param strClientId
	 * @param strFullMessage
	 * @param iCommentCount
	 * @param iRole
	 * @param iBroadCast
	 * @param strRequestId
	 * @param jmessage
	 * @param blnIsPrivate 
	 */
	public void insertGroupChatCommentMessage(final String strTName, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,final int iConvType,
			final int iCType,final String strClientId,final String strFullMessage,final int iCommentCount,final int iRole, final int iBroadCast,final String strRequestId, JSONObject jmessage, boolean blnIsPrivate)
	{
		try 
		{
			// Both comment methods escape the text. The full message is then base64-encoded for
			// the comment row, while the recents row gets the escaped plain text.
			String strFormattedMsg = getEscapeString(strFMsg);
			String strQueryFullMessage = getEscapeString(strFullMessage);
			String strQueryTName = getEscapeString(strTName);
			String strEncodedFullMessage = APPMediator.getInstance().encodeToBase64(strQueryFullMessage);
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_COMMENT_INSERT, new String[]{strSid, strFromUser, strFormattedMsg, iDirect+"",
					iCType+"", strToUser, strSMsgId, iPType+"",strClientId ,strEncodedFullMessage,iBroadCast+"", iRole+"",strQueryTName, jmessage.has("private_id") ? jmessage.getString("private_id") : "", String.valueOf(StreamHandler.getInstance().getSupModeFromMessage(strFormattedMsg)),blnIsPrivate ? "1":"0"});
			// The recents statement is always built, but it is queued only when the content-type
			// check below passes. Its trailing "" fills the group-name request slot.
			String strSelectedQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_INSERT, new String[]{strSMsgId, strSid, strQueryTName, strFromUser, strFormattedMsg, iDirect+"", iConvType+"",iCType+"","1","2",strQueryFullMessage, iRole+"", iBroadCast+"", strToUser, ""});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			// The same range rule as insertGroupChatMessage: content types 200 to 300 inclusive
			// get no recents row.
			if(iCType < 200 || iCType > 300)
			{
				arrPstmtList.add(strSelectedQuery);
			}
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// After the batch, the new comment count is written to the table and to
			// StreamHandler's in-memory message. This adds a second status report under
			// strRequestId.
			updateCommentCount(strSid, strClientId, iCommentCount,strRequestId);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertGroupChatMessage :: "+e);
		}
	}
	/**
	 * 
	 * @param strTName
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iCType
	 * @param strClientId
	 * @param strFullMessage
	 * @param iCommentCount
	 * @param iRole
	 * @param iBroadCast
	 * @param strRequestId
	 * @param strGroupNameRequestID
	 * @param blnIsPrivate
	 */
	public void insertStreamGroupChatCommentMessage(final String strTName, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,
			final int iCType,final String strClientId,final String strFullMessage,final int iCommentCount,final int iRole, final int iBroadCast,final String strRequestId, final String strGroupNameRequestID, boolean blnIsPrivate)
	{
		try 
		{
			// The stream variant of insertGroupChatCommentMessage. It uses the stream comment and
			// stream recents templates, and includes strCName.
			String strFormattedMsg = getEscapeString(strFMsg);
			String strQueryFullMessage = getEscapeString(strFullMessage);
			String strQueryTName = getEscapeString(strTName);
			String strEncodedFullMessage = APPMediator.getInstance().encodeToBase64(strQueryFullMessage);
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_COMMENT_STREAM_INSERT, new String[]{strSid, strFromUser, strFormattedMsg, iDirect+"",
					iCType+"", strToUser, strSMsgId, strCName, strClientId ,strEncodedFullMessage,iBroadCast+"", iRole+"",strGroupNameRequestID,blnIsPrivate ? "1":"0"});
			String strSelectedQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_STREAM_INSERT, new String[]{strSMsgId, strSid, strQueryTName, strFromUser, strFormattedMsg, strCName, iDirect+"", iPType+"",iCType+"","1","2" ,strQueryFullMessage, iRole+"", iBroadCast+""});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			// Content types from 200 to 300 write the comment row only.
			if(iCType < 200 || iCType > 300)
			{
				arrPstmtList.add(strSelectedQuery);
			}
			WSLog.writeInfoLog(TAG, "[insertStreamGroupChatCommentMessage] role "+iBroadCast +" , strQuery "+strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// The comment count is updated only after the insert batch has run, whatever its
			// result.
			updateCommentCount(strSid, strClientId, iCommentCount,strRequestId);
		} 
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in insertStreamGroupChatMessage :: "+e);
		}
	}
	/**
	 * 
	 * @param strTName
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iConvType
	 * @param iCType
	 * @param strClientId
	 * @param strFullMessage
	 * @param iRole
	 * @param iBroadCast
	 * @param strRequestId
	 * @param strGroupNameRequestID
	 * @param blnIsPrivate
	 */
	public void insertPinStreamMessage2(final String strTName, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,final int iConvType,
			final int iCType,final String strClientId,final String strFullMessage,final int iRole,final int iBroadCast,final String strRequestId,final String strGroupNameRequestID, boolean blnIsPrivate)
	{
		try 
		{
			// Records a pin event as a comment row plus a recents row. Unlike the comment methods,
			// the full message here is stored escaped but not base64-encoded.
			String strFormattedMsg = getEscapeString(strFMsg);
			String strQueryFullMessage = getEscapeString(strFullMessage);
			String strQueryTName = getEscapeString(strTName);
			// Both statements are always queued; there is no content-type range check on this
			// path.
			String strQuery2 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_COMMENT_INSERT, new String[]{strSid, strFromUser, strFormattedMsg, iDirect+"",
					iCType+"", strToUser, strSMsgId, iPType+"",strClientId, strQueryFullMessage,iBroadCast+"", iRole+"",strQueryTName, strGroupNameRequestID, String.valueOf(StreamHandler.getInstance().getSupModeFromMessage(strFormattedMsg)),blnIsPrivate ? "1":"0"});
			String strQuery3 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_INSERT, new String[]{strSMsgId, strSid, strQueryTName, strFromUser, strFormattedMsg, iDirect+"", iConvType+"",iCType+"","1","2",strQueryFullMessage, iRole+"", iBroadCast+"", strToUser, ""});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery2);
			arrPstmtList.add(strQuery3);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// The content type doubles as the pin status: updatePinStatus stores pinned only for
			// 90. Example: iCType 90 stores "1", and any other value stores "0".
			updatePinStatus(strSid, strClientId, iCType, strRequestId);
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertPinStreamMessage2 :: "+e);
		}
	}
	/**
	 * 
	 * @param strTName
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iCType
	 * @param strClientId
	 * @param strFullMessage
	 * @param iRole
	 * @param iBroadCast
	 * @param strRequestId
	 * @param strGroupRequestId
	 * @param blnIsPrivate 
	 */
	public void insertPinPendingStreamMessage2(final String strTName, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,
			final int iCType,final String strClientId,final String strFullMessage,final int iRole,final int iBroadCast,final String strRequestId,final String strGroupRequestId, boolean blnIsPrivate)
	{
		try 
		{
			// The stream version of insertPinStreamMessage2. It uses the stream comment and
			// recents templates, and both rows are always written.
			String strFormattedMsg = getEscapeString(strFMsg);
			String strQueryFullMessage = getEscapeString(strFullMessage);
			String strQueryTName = getEscapeString(strTName);
			String strQuery2 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_COMMENT_STREAM_INSERT, new String[]{strSid, strFromUser, strFormattedMsg, iDirect+"",
					iCType+"", strToUser, strSMsgId, strCName, strClientId,strQueryFullMessage,iBroadCast+"", strGroupRequestId, blnIsPrivate ? "1":"0"});
			String strQuery3 = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_STREAM_INSERT, new String[]{strSMsgId, strSid, strQueryTName, strFromUser, strFormattedMsg, strCName, iDirect+"", iPType+"",iCType+"","1","2",strQueryFullMessage, iRole+"", iBroadCast+""});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery2);
			arrPstmtList.add(strQuery3);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// Sets the pin flag from iCType after the batch, in the table and in StreamHandler.
			updatePinStatus(strSid, strClientId, iCType, strRequestId);
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertPinPendingStreamMessage2 :: "+e);
		}
	}
	/**
	 * 
	 * @param strSMsgId
	 * @param strChatId
	 * @param strTName
	 * @param strCName 
	 * @param strMsg
	 * @param iType
	 * @param iUnreadCount
	 * @param iMsgType
	 * @param iDirect
	 * @param strFromUser
	 * @param strChatDate
	 * @param strRequestId
	 * @param strParkDisplayData
	 */
	public void insertCallDetails(final String strSMsgId, final String strChatId, final String strTName, final String strCName,final String strMsg,final int iType,final int iUnreadCount,final int iMsgType,final int iDirect,final String strFromUser,final String strChatDate,final String strRequestId,final String strParkDisplayData)
	{
		try 
		{
			// Writes a call entry straight into recents. The fixed "2" and "3" are the pair that
			// the call filter in loadRecentNotifications formats into its query, the extra-message
			// slot is "", and the park display data comes last.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT, new String[]{strSMsgId, strChatId, strTName, strFromUser, strMsg, strChatDate, iType+"", iUnreadCount+"", iMsgType+"","2", "3", "",
					iDirect+"",strParkDisplayData});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertCallDetails :: "+e);		}
	}
	/**
	 * 
	 * @param strSMsgId
	 * @param strChatId
	 * @param strTName
	 * @param strCName 
	 * @param strMsg
	 * @param iType
	 * @param iUnreadCount
	 * @param iMsgType
	 * @param iDirect
	 * @param strFromUser
	 * @param strChatDate
	 */
	public void insertFAXDetails(final String strSMsgId, final String strChatId, final String strTName, final String strCName,final String strMsg,final int iType,final int iUnreadCount,final int iMsgType,final int iDirect,final String strFromUser,final String strChatDate)
	{
		try 
		{
			// Uses the same recents call template with the fixed "5","5", and with the message
			// text repeated as the extra message. The "5" matches the fax filter value used in
			// loadRecentNotifications.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT, new String[]{strSMsgId, strChatId, strTName, strFromUser, strMsg, strChatDate, iType+"", iUnreadCount+"", iMsgType+"", "5", "5", strMsg,
					iDirect+""});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			// No request id is taken, so no insert status is reported.
			UCCDBOperations.getInstance().executeQueries(arrPstmtList);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertFAXDetails :: "+e);
		}
	}
	/**
	 * 
	 * @param strSMsgId
	 * @param strChatId
	 * @param strTName
	 * @param strCName 
	 * @param strMsg
	 * @param iType
	 * @param iUnreadCount
	 * @param iMsgType
	 * @param iDirect
	 * @param strFromUser
	 * @param strChatDate
	 * @param strRequestId
	 * @param strExtraMsg
	 */
	public void insertVMDetails(final String strSMsgId, final String strChatId, final String strTName, final String strCName,final String strMsg,final int iType,final int iUnreadCount,final int iMsgType,final int iDirect,final String strFromUser,final String strChatDate,final String strRequestId,final String strExtraMsg)
	{
		try
		{
			// Voicemail entries use "4","4", the value of the voicemail filter. Only the extra
			// message is escaped here; strMsg is inserted as given.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_CALL_INSERT, new String[]{strSMsgId, strChatId, strTName, strFromUser, strMsg, strChatDate, iType+"", iUnreadCount+"", iMsgType+"", "4", "4", getEscapeString(strExtraMsg),
					iDirect+""});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in insertCallDetails :: "+e);
		}
	}
	/**
	 * 
	 * @param strSid
	 * @param strStartTime
	 * @param strConnectTime
	 * @param strEndTime 
	 * @param iDuration
	 * @param strCaller
	 * @param strCallee
	 * @param strCallId
	 * @param iIncoming
	 * @param iMissed
	 * @param strFromAgentId
	 * @param strToAgentId
	 * @param strRequestId
	 */
	public void insertCallLogs(final String strSid, final String strStartTime, final String strConnectTime, final String strEndTime,final int iDuration,final String strCaller,final String strCallee,final String strCallId,final int iIncoming,final int iMissed,final String strFromAgentId,final String strToAgentId, final String strRequestId)
	{
		try
		{
			// A single log row with all fields inserted as given. The result is reported under
			// strRequestId.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_USER_CALL_LOGS_INSERT, new String[]{strSid, strStartTime, strConnectTime, strEndTime, iDuration+"",  strCaller, strCallee, strCallId, iIncoming+"",  iMissed+"", strFromAgentId, strToAgentId});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in insertCallLogs :: "+e);
		}
	}
	/**
	 * 
	 * @param strMessage
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iConvType
	 * @param iCType
	 * @param strClientId
	 * @param blnIsLiked
	 * @param strFullMessage
	 * @param iLikeCount
	 * @param iRole
	 * @param iBroadCast
	 * @param strRequestId
	 */
	public void insertLikeMessage(final String strMessage, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,final int iConvType,
			final int iCType,final String strClientId,final boolean blnIsLiked,final String strFullMessage,final int iLikeCount,final int iRole, final int iBroadCast,final String strRequestId)
	{
		try 
		{
			// The escaped like text goes into the recents name slot, and the message slot is left
			// "".
			String strEscapedFullMessage = getEscapeString(strFullMessage);
			String strEscapedMsgId = getEscapeString(strMessage);
			// Sids that ContactsHandler marks read-only get no recents entry. The like count below
			// is updated in every case.
			if(!ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(strSid))
			{
				String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_INSERT, new String[]{strSMsgId, strSid, strEscapedMsgId, strFromUser, "", iDirect+"", iConvType+"",iCType+"","1","2", strEscapedFullMessage,iRole+"",iBroadCast+"",strToUser,""});
				ArrayList<String> arrPstmtList = new ArrayList<String>();
				arrPstmtList.add(strQuery);
				boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
				StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			}
			// Runs even when the recents insert was skipped, so counts stay current for read-only
			// sids. Callers pass the sid as the first argument.
			updateLikeCount(strSid, strClientId, blnIsLiked, strFromUser, iLikeCount,strRequestId);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertLikeMessage :: "+e);
		}
	}
	/**
	 *
	 * @param strCName
	 * @param strSMsgId
	 * @param strFMsg
	 * @param strDate
	 * @param strToUser
	 * @param strSid
	 * @param iPType
	 * @param strConvType
	 * @param strVMId
	 * @param iCType
	 * @param iBroadCast
	 * @param strLocalTime
	 * @param strClientId
	 * @param strGroupCode
	 * @param strRequestId
	 * @param strTitle
	 * @param strTranscription
	 * @param vm_code
	 * @param vm_title
	 */
	public void insertVoiceMailDetails( final String strCName, final String strSMsgId, final String strFMsg, final String strDate,
                                        final String strToUser, final String strSid, final String iPType, final String strConvType,
                                        final String strVMId, final String iCType, final String iBroadCast, final String strLocalTime,
                                        final String strClientId, final String strGroupCode, final String strRequestId,
                                        final String strTitle, final String strTranscription, final String vm_code, final String vm_title)
	{
		try
		{
			// strToUser and strCName each fill two slots of the template. Of the text fields, only
			// vm_code and vm_title are escaped, and +"" on values that are already strings only
			// turns null into "null".
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_VOICEMAIL_INSERT_DETAILS, new String[]{strCName, strSMsgId, strFMsg, strDate, strToUser, strToUser, strSid+"", iPType+"", strConvType+"", strVMId+"", iCType+"",
					iBroadCast, strLocalTime, strClientId, strGroupCode, strCName, strTitle, strTranscription, getEscapeString(vm_code), getEscapeString(vm_title) });
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in insertCallDetails :: "+e);
		}
	}
	/**
	 *
	 * @param strCName
	 * @param strSMsgId
	 * @param strFMsg
	 * @param strDate
	 * @param strToUser
	 * @param strSid
	 * @param iPType
	 * @param iCType
	 * @param strConvType
	 * @param strFaxId
	 * @param iBroadCast
	 * @param strLocalTime
	 * @param strClientId
	 * @param sCDate
	 * @param strCStatus
	 * @param iCTypePType
	 * @param iRole
	 * @param iReadOnly
	 * @param strRequestId
	 * @param strGroupRequestId
	 */
	public void insertFaxDetails( final String strCName, final String strSMsgId, final String strFMsg, final String strDate,
								  final String strToUser, final String strSid, final String iPType, final String iCType,
								  final String strConvType, final String strFaxId,
								  final String iBroadCast, final String strLocalTime,
								  final String strClientId, final String sCDate,
								  final String strCStatus, final String iCTypePType, final String iRole,final String iReadOnly,
								  final String strRequestId, final String strGroupRequestId)
	{
		try
		{
			// The tenth slot is filled with "", and strRequestId is a column value here, not the
			// status key.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_INSERT_FAX_DETAILS, new String[]{strCName, strSMsgId, strFMsg, strDate, strToUser, strSid, iPType, iCType, strLocalTime, "",
					strConvType, strFaxId, iBroadCast, strClientId, sCDate, strCStatus, iCTypePType, iRole, iReadOnly, strRequestId});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			// The insert status is reported under strGroupRequestId.
			StreamHandler.getInstance().setDataBaseInsertStatus(strGroupRequestId, blnFlag);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in insertFaxDetails :: "+e);
		}
	}
	/**
	 * 
	 * @param strMessage
	 * @param strSid
	 * @param strFromUser
	 * @param strFMsg
	 * @param iDirect
	 * @param strToUser
	 * @param strSMsgId
	 * @param strCName
	 * @param iPType
	 * @param iCType
	 * @param strClientId
	 * @param blnIsLiked
	 * @param strFullMessage
	 * @param iLikeCount
	 * @param iRole
	 * @param iBroadCast
	 * @param strRequestId
	 */
	public void insertStreamLikeMessage(final String strMessage, final String strSid, final String strFromUser, final String strFMsg, final int iDirect,
			final String strToUser, final String strSMsgId, final String strCName, final int iPType,
			final int iCType,final String strClientId,final boolean blnIsLiked,final String strFullMessage,final int iLikeCount,final int iRole, final int iBroadCast,final String strRequestId)
	{
		try 
		{
			// The stream version of insertLikeMessage, using the stream recents template with
			// strCName.
			String strEscapedFullMessage = getEscapeString(strFullMessage);
			String strEscapedMsgId = getEscapeString(strMessage);
			
			if(!ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(strSid))
			{
				String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_RECENTCHATS_STREAM_INSERT, new String[]{strSMsgId, strSid, strEscapedMsgId, strFromUser, "", strCName, iDirect+"", iPType+"",iCType+"","1","2", strEscapedFullMessage, iRole+"", iBroadCast+""});
				// Only a like, not an unlike, adds a recents row, and only for sids that are not
				// read-only.
				if(blnIsLiked)
				{
					ArrayList<String> arrPstmtList = new ArrayList<String>();
					arrPstmtList.add(strQuery);
					boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
					StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
				}
			}
			// Always runs, so an unlike still updates the stored count and the in-memory like
			// state.
			updateLikeCount(strSid, strClientId, blnIsLiked, strFromUser, iLikeCount,strRequestId);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in insertStreamLikeMessage :: "+e);
		}
	}
	/**
	 * 
	 * @param strSMsgId
	 * @return int
	 */
	public int getCommentsCount(final String strSMsgId)
	{
		// Stays 0 when no row comes back or the query throws; failures here are not logged.
		int iCount = 0;
		try 
		{
			// The message id fills both placeholders of QUERY_UCC_COMMENT_COUNT.
			ArrayList<ContentValues> arrLocalList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_COMMENT_COUNT,strSMsgId, strSMsgId);
			if(arrLocalList.size() > 0)
			{
				iCount = arrLocalList.get(0).getAsInteger("noofcomments");
			}
		} 
		catch (Exception e) 
		{
		}
		return iCount;
	}
	/**
	 * 
	 * @param strSid
	 * @param strClientId
	 * @param iCommentCount
	 * @param strRequestId
	 */
	public void updateCommentCount(final String strSid,final String strClientId, final int iCommentCount,final String strRequestId)
	{
		try 
		{
			// The client id fills two slots after the count.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_COMMENT_COUNT, new String[]{iCommentCount+"", strClientId, strClientId});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// The in-memory message in StreamHandler is updated after the table write, even when
			// that write reported false.
			StreamHandler.getInstance().updateCommentCount(iCommentCount, strSid, strClientId);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in updateCommentCount :: "+e);
		}
	}

	/**
	 *
	 * @param strSid
	 * @param strClientId
	 * @param iPinStatus
	 * @param strRequestId
	 */
	public void updatePinStatus(final String strSid, final String strClientId, final int iPinStatus, final String strRequestId)
	{
		try
		{

			WSLog.writeInfoLog(TAG, "updatePinStatus ::::: "+iPinStatus);
			boolean blnPinned;
			// Only 90 counts as pinned; any other value, including 0, unpins.
			if(iPinStatus == 90)
			{
				blnPinned = true;
			}else {
				blnPinned = false;
			}
			// The flag is stored as "1" or "0", matched on sid and client id.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_PIN_STATUS, new String[]{blnPinned ? "1" :"0", strSid, strClientId});
			ArrayList<String> arrPstmtList = new ArrayList<String>();
			arrPstmtList.add(strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// The in-memory stream copy is updated after the table write, whatever the write
			// result.
			StreamHandler.getInstance().updatePinStatus(blnPinned, strSid, strClientId);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in updateCommentCount :: "+e);
		}
	}
	/**
	 * 
	 * @param strClientId
	 * @return int
	 */
	public int getLikesCount(final String strClientId)
	{
		// Stays 0 when there is no row; exceptions are logged at info level.
		int iCount = 0;
		try
		{
			ArrayList<ContentValues> arrLocalList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_LIKE_COUNT,strClientId, strClientId);
			if(arrLocalList.size() > 0)
			{
				iCount = arrLocalList.get(0).getAsInteger("nooflikes");
			}
		}
		catch (Exception e)
		{
			WSLog.writeInfoLog(TAG,"Excetion hewre getLikesCount " + e);
		}
		return iCount;
	}

	/**
	 *
	 * @param strClientId
	 * @return ContentValues
	 */
	public ContentValues getCommentsAndLikesCount(final String strClientId)
	{
		// Returns null when no row matches or the query fails, so callers must check for null.
		ContentValues contentValues = null;
		try
		{
			ArrayList<ContentValues> arrLocalList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_LIKES_AND_COMMENTS_COUNT,strClientId, strClientId);
			if(arrLocalList.size() > 0)
			{
				// Copies the first row into a new ContentValues, so changes by the caller do not
				// touch the list returned by the query.
				contentValues = new ContentValues(arrLocalList.get(0));
			}
		}
		catch (Exception e)
		{
			WSLog.writeInfoLog(TAG,"Excetion hewre getLikesCount " + e);
		}
		return contentValues;
	}

	/**
	 * 
	 * @param strSMsgId
	 * @param strClientId
	 * @param blnIsLiked
	 * @param strFromUser
	 * @param iLikeCount
	 * @param strRequestId
	 */
	public void updateLikeCount(final String strSMsgId, final String strClientId, final boolean blnIsLiked, final String strFromUser, final int iLikeCount, final String strRequestId)
	{
		try 
		{
			// Branches on whether the liker is the logged-in user. A null strFromUser throws, and
			// nothing is updated.
			if(!strFromUser.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()))
			{
				String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_LIKE_COUNT, new String[]{iLikeCount+"",strClientId,strClientId});
				ArrayList<String> arrPstmtList = new ArrayList<String>();
				arrPstmtList.add(strQuery);
				boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
				StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			}
			else
			{
				// The user's own like also stores the like flag, 1 or 0, next to the count.
				// Example: a self-like with count 5 writes "5" and "1".
				String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UPDATE_LIKE_COUNT_ON_SELF, new String[]{iLikeCount+"", (blnIsLiked ? 1 :0) + "", strClientId,strClientId});
				ArrayList<String> arrPstmtList = new ArrayList<String>();
				arrPstmtList.add(strQuery);
				boolean blnFlag = UCCDBOperations.getInstance().executeQueries(arrPstmtList);
				StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
				// Only the user's own action changes the in-memory liked state; other users' likes
				// change counts only.
				StreamHandler.getInstance().updateLikesStatus(blnIsLiked, strSMsgId, strClientId);
			}
			// Every branch ends by updating the in-memory like count.
			StreamHandler.getInstance().updateLikesCount(iLikeCount, strSMsgId, strClientId);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in updateLikeCount :: "+e);
		}
	}
	/**
	 * 
	 * @param strClientId
	 * @return int
	 */
	public int getSelfLikeStatus(final String strClientId)
	{
		// 0 when no row exists or the query throws; failures are not logged.
		int iLikeStatus = 0;
		try 
		{
			ArrayList<ContentValues> arrLocalList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_SELF_LIKE_STATUS, strClientId, strClientId);
			if(arrLocalList.size() > 0)
			{
				iLikeStatus = arrLocalList.get(0).getAsInteger("likestatus");
			}
		} 
		catch (Exception e) 
		{
		}
		return iLikeStatus;
	}
	/**
	 * 
	 * @param strSid
	 * @return ArrayList
	 */
	public ArrayList<ContentValues> loadBuddyProfile(final String strSid)
	{
		// Returns null, not an empty list, when the query throws.
		ArrayList<ContentValues> arlstProfileDetails = null;
		try 
		{
			arlstProfileDetails = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_BUDDY_PROFILE_SELECT,strSid);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in loadBuddyProfile :: "+e);
		}
		return arlstProfileDetails;
	}
	/**
	 * 
	 * @param strSid
	 * @return int
	 */
	public int getUnreadCountFromUserChat(final String strSid)
	{
		// 0 when there is no row or the query fails.
		int iUnreadCount = 0;
		try 
		{
			ArrayList<ContentValues> arrList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_USER_CHAT_UN_READ_COUNT,strSid);
			if(arrList.size() > 0)
			{
				iUnreadCount = arrList.get(0).getAsInteger("unreadcount");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getUnreadCountFromUserChat :: "+e);
		}
		return iUnreadCount;
	}
	/**
	 * 
	 * @param strSid
	 * @return String
	 */
	public String getChatLastNotifyId(final String strSid)
	{
		// Returns null when the chat has no stored message.
		String strNotifyId = null;
		try 
		{
			ArrayList<ContentValues> arrChatHistory = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_USER_CHAT_LAST_NOTIFYID,strSid);
			if(arrChatHistory.size() > 0)
			{
				strNotifyId = arrChatHistory.get(0).getAsString("smsgid");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getChatLastNotifyId :: "+e);
		}
		return strNotifyId;
	}
	/**
	 * 
	 * @param strSid
	 * @return int
	 */
	public int getUnreadCountFromGroupChat(final String strSid)
	{
		// Group-chat version of getUnreadCountFromUserChat, with 0 as the default.
		int iUnreadCount = 0;
		try 
		{
			ArrayList<ContentValues> arrList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_UN_READ_COUNT,strSid);
			if(arrList.size() > 0)
			{
				iUnreadCount = arrList.get(0).getAsInteger("unreadcount");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getUnreadCountFromUserChat :: "+e);
		}
		return iUnreadCount;
	}

	/**
	 * 
	 * @param strSid
	 * @return int
	 */
	public int getUnreadCountForNonStream(final String strSid)
	{
		// Non-stream chat version, also 0 when there is no row.
		int iUnreadCount = 0;
		try 
		{
			ArrayList<ContentValues> arrList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_UN_READ_COUNT,strSid);
			if(arrList.size() > 0)
			{
				iUnreadCount = arrList.get(0).getAsInteger("unreadcount");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[getUnreadCountForNonStream] Exception :: "+e);
		}
		return iUnreadCount;
	}

	/**
	 * 
	 * @param strSid
	 * @param strText
	 * @return int
	 */
	public int getChatSearchTextPos(final String strSid, final String strText)
	{
		// Returns whatever getRowPosition finds for this sid and text, or 0 if it throws.
		int iPosition = 0;
		try 
		{
			String strQuery = WorldsmartQueriesList.QUERY_UCC_CHAT_SEARCH_POS_SELECT;
			iPosition = UCCDBOperations.getInstance().getRowPosition(strQuery,strSid,strText);
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[getChatSearchTextPos] Exception :: "+e);
		}
		return iPosition;
	}
	/**
	 * 
	 * @param strSid
	 * @param strMessage
	 * @return String
	 */
	public String getGroupChatLastNotifyId(final String strSid,final String strMessage)
	{
		String strNotifyId = null;
		try 
		{
			ArrayList<ContentValues> arrChatHistory = null;
			JSONObject jobj;
			// && binds tighter than ||. The group query runs when the message has "is_groupsms"
			// set to true, or when the sid belongs to a streams user. Example: a null message for
			// a non-streams sid uses the non-stream query. Invalid JSON throws, and null is
			// returned.
			if(strMessage!=null && (jobj = new JSONObject(strMessage)).has("is_groupsms") && jobj.getBoolean("is_groupsms") || StreamHandler.getInstance().isStreamsUser(strSid))
			{
				arrChatHistory = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_LAST_NOTIFYID,strSid);
			}
			else
			{
				arrChatHistory = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_LAST_NOTIFYID,strSid);
			}
			if( arrChatHistory != null && arrChatHistory.size() > 0)
			{
				strNotifyId = arrChatHistory.get(0).getAsString("smsgid");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getChatLastNotifyId :: "+e);
		}
		return strNotifyId;
	}
	/**
	 * 
	 * @param strSid
	 * @return String
	 */
	public String getNonStreamChatLastNotifyId(final String strSid)
	{
		String strNotifyId = null;
		try 
		{
			// Non-stream version only; no message check is needed.
			ArrayList<ContentValues> arrChatHistory = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_NON_STREAM_CHAT_LAST_NOTIFYID,strSid);
			if( arrChatHistory != null && arrChatHistory.size() > 0)
			{
				strNotifyId = arrChatHistory.get(0).getAsString("smsgid");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[getNonStreamChatLastNotifyId] Exception :: "+e);
		}
		return strNotifyId;
	}
	/**
	 * 
	 * @param strRequestId
	 * @return boolean
	 */
	public boolean isMessageExist(final String strRequestId)
	{
		// The request id is matched against stored message ids. Any row means the message already
		// exists, and a failed query counts as not existing.
		try 
		{
			String strQuery = WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_WITH_SMSGID;
			ArrayList<ContentValues> arrChatHistory = UCCDBOperations.getInstance().getLocalList(strQuery, strRequestId);
			if(!arrChatHistory.isEmpty())
			{
				return true;
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[isMessageExist] Exception : "+e);
		}
		return false;
	}
	/**
	 * 
	 * @param strMessage
	 * @return String
	 */
	public String getEscapeString(final String strMessage)
	{
		// A null input throws inside the try and is logged, so null is returned unchanged.
		String strUpdatedMsg = strMessage;
		try
		{
			// Doubles each single quote so that the text can sit inside a single-quoted SQL
			// literal. Example: "it's" becomes "it''s". Double quotes are left as they are.
			strUpdatedMsg = strMessage.replaceAll("\'", "\'\'");
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getEscapeString :: "+e);
		}
		return strUpdatedMsg;
	}
	/**
	 *
	 * @param strSearchText
	 */
	public void loadChatHistorySearchInRecents( final String strSearchText )
	{
		try
		{
			// Wrapping the text in % turns the LIKE match into a substring search. Any % or _
			// typed by the user also acts as a wildcard.
			String[] strQueryArg = new String[]{"%"+strSearchText+"%"};
			String strDefaultQuery = FilterAndSortingQueries.QUERY_UCC_SEARCH_CHAT_SELECT;

			ArrayList<ContentValues> arlstChatHistory = UCCDBOperations.getInstance().getChatHistory(strDefaultQuery,strQueryArg);
			WSLog.writeInfoLog(TAG, "loadChatHistorySearchInRecents arList :: "+arlstChatHistory);
			// Results go out through the "notification_search_in_chat" notification rather than as
			// a return value.
			WSNotification.getInstance().sendNotification("notification_search_in_chat",null, arlstChatHistory);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[loadChatHistorySearchInRecents] Exception :: "+e);
		}
	}
	/**
	 * 
	 * @param cVal
	 * @param blnIsConvertRequired
	 * @return ContentValues
	 */
	public ContentValues prepareVoiceMailData( ContentValues cVal, boolean blnIsConvertRequired )
	{
		// Turns a voicemail row into the shape of a recents row. msg gets size, duration, datetime
		// and vmid as JSON, and extramsg gets the other voicemail fields. With the convert flag
		// false, a new object is filled. With it true, the input row itself is changed and
		// returned.
		ContentValues cValPrepared = new ContentValues();

		try
		{
			// With org.json, putting a null value removes the key, so fields missing from the row
			// are left out of the JSON.
			JSONObject jmessage = new JSONObject();
			jmessage.put("size", cVal.getAsString("size") );
			jmessage.put("duration", cVal.getAsString("duration") );
			jmessage.put("datetime", cVal.getAsString("datetime") );
			jmessage.put("vmid", cVal.getAsString("vmid") );
			JSONObject jobj = new JSONObject();
			jobj.put("vmid", cVal.getAsString("vmid") );
			jobj.put("msgid", cVal.getAsString("msgid") );
			jobj.put("agentmsgid", cVal.getAsString("agentmsgid") );
			jobj.put("folder", cVal.getAsString("folder") );
			jobj.put("broadcast", cVal.getAsString("broadcast") );
			jobj.put("mailboxid", cVal.getAsString("mailboxid") );
			jobj.put("datetime", cVal.getAsString("datetime") );
			jobj.put("vmFileFlag", cVal.getAsString("vmFileFlag") );
			jobj.put("filename", cVal.getAsString("filename") );
			jobj.put("vm_code", cVal.getAsString("vm_code"));
			jobj.put("vm_title", cVal.getAsString("vm_title"));
			// Both names start from from_agentid and each falls back separately below.
			String strTName = cVal.getAsString("from_agentid");
			String strFromName = cVal.getAsString("from_agentid");
			String strLocalTime = cVal.getAsString("localdatetime");
			int iUnreadCount = 0;

			// unreadcount is read only when it is present and non-null; otherwise it stays 0.
			if( cVal.containsKey("unreadcount") && cVal.getAsInteger("unreadcount") != null ){
				iUnreadCount = cVal.getAsInteger("unreadcount");
			}

			// The text "null", as well as null or empty, counts as missing, and the name falls
			// back to fromaddress.
			if( strTName == null || ( strTName.isEmpty() || strTName.equalsIgnoreCase("null") )){
				strTName = cVal.getAsString("fromaddress");			}
			if( strFromName == null || (strFromName.isEmpty() || strFromName.equalsIgnoreCase("null") ) ){
				strFromName = cVal.getAsString("fromaddress");			}
			// A missing local time falls back to the server datetime.
			if ( strLocalTime == null || ( strLocalTime.isEmpty() || strLocalTime.equalsIgnoreCase("null") ) ) {
				strLocalTime = cVal.getAsString("datetime");			}
			// Addresses stored with '-' separators are turned back into user@domain.tld form
			if ( strTName != null && strTName.contains("-")) {
				strTName = strTName.replaceFirst("-", "@").replaceAll("-", ".");			}
			if ( strFromName != null && strFromName.contains("-")) {
				strFromName = strFromName.replaceFirst("-", "@").replaceAll("-", ".");			}

			// OpenSIP users get a chat id from CommunicationsHandler based on sender, vm_code and
			// vm_title; others use the row's sid.
			String strChatId;
			if ( SoftPhoneHandler.getInstance().isOpenSipUser())
			{
				strChatId = CommunicationsHandler.getInstance().getChatIdForVoicemailCode( strFromName, "", cVal.getAsString("vm_code"), cVal.getAsString("vm_title") );			}
			else {
				strChatId = cVal.getAsString( "sid" );			}

			// The new-object path dates the entry by the server datetime and omits localdatetime.
			if( !blnIsConvertRequired )
			{
				cValPrepared.put( "chatid", strChatId );
				cValPrepared.put( "unreadcount", iUnreadCount );
				cValPrepared.put( "msg", jmessage.toString());
				cValPrepared.put( "extramsg", jobj.toString());
				cValPrepared.put( "tname", strTName);
				cValPrepared.put( "fromuser", strFromName);
				cValPrepared.put( "direct", 0);
				cValPrepared.put( "smsgid", 0);
				cValPrepared.put( "msgtype", 41);
				cValPrepared.put( "filtertype", "4");
				cValPrepared.put( "recent_type", 4);
				cValPrepared.put( "chatdate", cVal.getAsString( "datetime" ));
			}
			else
			{
				// The convert path changes the caller's object and dates the entry by the resolved
				// local time.
				cValPrepared = cVal;
				cVal.put( "localdatetime", strLocalTime);
				cVal.put( "chatid", strChatId );
				cVal.put( "unreadcount", iUnreadCount );
				cVal.put( "msg", jmessage.toString());
				cVal.put( "extramsg", jobj.toString());
				cVal.put( "tname", strTName );
				cVal.put( "fromuser", strFromName );
				cVal.put( "direct", 0);
				cVal.put( "smsgid", 0);
				cVal.put( "msgtype", 41);
				cVal.put( "filtertype", "4");
				cVal.put( "recent_type", 4);
				cVal.put( "chatdate", strLocalTime);
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[prepareVoiceMailData] Exception :: "+e);		}
		// After an exception the object is returned partly filled: the new object, or the input
		// already partly changed.
		return cValPrepared;
	}
	/**
	 *
	 * @param cVal
	 * @return ContentValues
	 */
	public ContentValues prepareFaxData( ContentValues cVal )
	{
		// Changes the input fax row in place and returns the same object, adding recents-shaped
		// fields.
		try
		{
			JSONObject jmessage = new JSONObject();
			jmessage.put("size", cVal.getAsString("size"));
			jmessage.put("datetime", cVal.getAsString("datetime"));
			JSONObject jobj = new JSONObject();
			jobj.put("type", cVal.getAsString("type") );
			jobj.put("faxfile", cVal.getAsString("faxfile") );
			jobj.put("pages", cVal.getAsString("pages") );
			jobj.put("toDID", cVal.getAsString("toDID") );
			jobj.put("email", cVal.getAsString("email") );
			jobj.put("datetime", cVal.getAsString("datetime") );
			// New fax entries always start with 0 unread.
			cVal.put("unreadcount", 0);
			cVal.put("msg", jmessage.toString());
			cVal.put("extramsg", jobj.toString());
			cVal.put("tname", cVal.getAsString( "fromDID" ) );
			cVal.put("fromuser", cVal.getAsString( "fromDID" ) );
			cVal.put("localdatetime", cVal.getAsString("datetime"));
			cVal.put("direct", 0);
			// chatid is set to the fax id, which matches the faxid key that
			// loadRecentNotifications uses for the fax filter.
			cVal.put("chatid", cVal.getAsString("faxid"));
			cVal.put("smsgid", 0);
			cVal.put("msgtype", 0);
			cVal.put("filtertype", "5");
			cVal.put("recent_type", 5);
			cVal.put("chatdate", cVal.getAsString("datetime"));
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[prepareFaxData] Exception :: "+e);		}
		// Also returned after an exception, with whatever fields were set before it.
		return cVal;
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strMemEmailId
	 */
	public void onRemoveUserFromTeam(final String strTeamId, final String strMemEmailId, final String strUpdate, final String strRequestId)
	{
		try
		{
			// Two phases. The first removes the member and may reload buddies. The second decides,
			// from the cached team, whether only the join mode changes or the whole team is
			// deleted locally.
			WSLog.writeInfoLog(TAG,"strSid "+strTeamId+" strUser : "+strMemEmailId);
			// Team id and member are formatted into the removal query.
			String strQuery = WSUtil.doFormat(ContactsQuery.REMOVE_MEMEBER, new String[]{strTeamId, strMemEmailId});
			boolean blnFlag  = UCCDBOperations.getInstance().executeQuery(strQuery,null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// Buddies are reloaded only when isMySelfTeamOwner reports true for this team and
			// member.
			boolean blnIsUpdateRequired = Boolean.valueOf(ContactsHandler.getInstance().isMySelfTeamOwner(strTeamId,strMemEmailId));
			if( blnIsUpdateRequired )
			{
				StreamHandler.getInstance().loadBuddies(strTeamId);
			}
			
		}catch (Exception e)
		{
			// Any failure in the first phase returns here, so the team cleanup below is skipped.
			WSLog.writeErrLog(TAG, "[onRemoveUserFromTeam] Exception :: "+ e);
			return;
		}
		try
		{
			ContentValues cValsObj = null;
			// Looks up the team in three caches in a fixed order, teamHashMap then tempTeamHashMap
			// then otherTeamHashMap, and takes the first hit.
			cValsObj = ContactsHandler.getInstance().teamHashMap.get(strTeamId);
			if (cValsObj == null)
				cValsObj = ContactsHandler.getInstance().tempTeamHashMap.get(strTeamId);
			if (cValsObj == null)
				cValsObj = ContactsHandler.getInstance().otherTeamHashMap.get(strTeamId);
			// For teams whose teamstreamtype is "3", the team stays stored when the logged-in user
			// is removed; only its join mode is updated. Other types drop the whole team locally.
			if ( cValsObj != null && cValsObj.getAsString("teamstreamtype").trim().equals("3") ){
				WSLog.writeInfoLog(TAG," If it is company team or contributor enable/Self Join enabled, then don't delete team from DB. Just update the DB ");
				// Only the logged-in user's own removal changes the team. For a contributor team
				// ("contributor" is "1"), listeners are also told to disable the group chat option
				// with "1".
				if ( strMemEmailId.equalsIgnoreCase( ContactsHandler.getInstance().getLoggedInUser() ) ){					updateModeOfJoinColumnForUser(strTeamId, cValsObj, strUpdate,strRequestId);
					if (cValsObj.getAsString("contributor").trim().equals("1"))
						WSNotification.getInstance().sendNotification("ws_notification_update_group_chat_option_disable", cValsObj.getAsString("sid"), new String[]{"1"});				}
			} else {
				// Removing any other member leaves the local team untouched. Exceptions in this
				// phase are swallowed without logging.
				if ( strMemEmailId.equalsIgnoreCase( ContactsHandler.getInstance().getLoggedInUser() ) ) {
					deleteTeamStream( strTeamId,strRequestId );				}
			}
		} catch (Exception exception)
		{}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param cValsObj
	 * @param strRequestId
	 */
	private void updateModeOfJoinColumnForUser(final String strTeamId, ContentValues cValsObj, String strUpdate,final String strRequestId)
	{
		// Writes strUpdate as the team's mode_of_join. The notification check below reads the
		// cached values from before the update.
		try
		{
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(ContactsQuery.UPDATE_MODE_OF_JOIN, new String[]{strUpdate,strTeamId});
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
			// Fires both notifications only when the cached mode_of_join is not "0" and
			// accessibility is "8".
			if (!cValsObj.getAsString("mode_of_join").trim().equals("0") && cValsObj.getAsString("accessibility").trim().equals("8")){
				WSNotification.getInstance().sendNotification("ws_notification_update_self_join_button", cValsObj.getAsString("sid"), new String[]{"1"});
				WSNotification.getInstance().sendNotification("ws_notification_update_group_chat_option_disable", cValsObj.getAsString("sid"), new String[]{"0"});			}
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateModeOfJoinColumnForUser] Exception :: "+ e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strRequestId
	 */
	public void deleteTeamStream( final String strTeamId, final String strRequestId )
	{
		try
		{
			// Deletes recents, messages, the team and its members in that order, then tells the
			// open chat window to finish. Each helper reports its own status under strRequestId
			// and catches its own failure, so a later step still runs after an earlier one fails.
			deleteRecents(strTeamId,strRequestId);
			deleteStreamMessages(strTeamId,strRequestId);
			deleteTeams(strTeamId,strRequestId);
			deleteTeamMembers(strTeamId,strRequestId);
			WSNotification.getInstance().sendNotification("notification_update_group_chatwindow_finish",strTeamId);
		} catch ( Exception e )
		{
			WSLog.writeErrLog(TAG, "[deleteTeamStream] Exception :: "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strRequestId
	 */
	public void deleteRecents(final String strTeamId,final String strRequestId)
	{
		try
		{
			// The team id is passed as an argument array to executeQuery rather than formatted
			// into the text.
			String strQuery = StreamsQuery.DELETE_RECENTS;
			String[] args = new String[]{strTeamId};
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery,args);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[deleteRecents] Exception :: "+e);
		}
	}

	/**
	 * 
	 * @param strTeamId
	 * @param strRequestId
	 */
	public void deleteStreamMessages(final String strTeamId,final String strRequestId)
	{
		try
		{
			String strQuery = StreamsQuery.DELETE_MESSAGES;
			String[] args = new String[]{strTeamId};
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery,args);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[deleteStreamMessages] Exception :: "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strRequestId
	 */
	private void deleteTeams(final String strTeamId, final String strRequestId)
	{
		try
		{
			String strQuery = ContactsQuery.DELETE_TEAM;
			String[] args = new String[]{strTeamId};
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery,args);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[deleteTeams] Exception :: "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strRequestId
	 */
	public void deleteTeamMembers(final String strTeamId,final String strRequestId)
	{
		try
		{
			String strQuery = ContactsQuery.DELETE_MEMBERS;
			String[] args = new String[]{strTeamId};
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery,args);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[deleteTeamMembers] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strTeamName
	 */
	public void updateTeamName(final String strTeamId, final String strTeamName, final String strRequestId)
	{
		try
		{
			// Arguments are the name, then the team id.
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(ContactsQuery.UPDATE_TEAM_NAME, new String[]{strTeamName, strTeamId});
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onUpdateTeamName] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strTeamName
	 */
	public void updateRecentTeamName(final String strTeamId, final String strTeamName, final String strRequestId)
	{
		try
		{
			// Updates the team name shown in recents, with the same argument order as
			// updateTeamName.
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(WorldsmartQueriesList.QUERY_RECENT_TEAM_NAME_UPDATE, new String[]{strTeamName, strTeamId});
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateRecentTeamName] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strMemEmailId
	 * @param iOwner
	 */
	public void updateOwner(final String strTeamId, final String strMemEmailId, final int iOwner, final String strRequestId)
	{
		try
		{
			// The owner flag, team id and member are formatted into the text in that order.
			String strQuery = WSUtil.doFormat(ContactsQuery.UPDATE_OWNER, new String[]{iOwner+"", strTeamId, strMemEmailId});
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onUpdateOwner] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strTeamDescription
	 */
	public void updateTeamDescription(final String strTeamId,final String strTeamDescription, final String strRequestId)
	{
		try
		{
			// Doubles each double quote before formatting, and leaves single quotes as they are.
			// Example: say "hi" becomes say ""hi"". A null description is passed through
			// unchanged.
			String strEscapedDescription = strTeamDescription;
			if(strTeamDescription != null && strTeamDescription.contains("\""))
			{
				strEscapedDescription = strTeamDescription.replaceAll("\"", "\"\"");
			}
			String strQuery = WSUtil.doFormat(ContactsQuery.UPDATE_TEAM_DESCRIPTION, new String[]{strEscapedDescription, strTeamId});
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[onUpdateTeamDescription] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param iArchive
	 */
	public void updateTeamArchive(final String strTeamId,final String iArchive, final String strRequestId)
	{
		try
		{
			String strQuery = WSUtil.doFormat(ContactsQuery.UPDATE_TEAM_ARCHIVE, new String[]{iArchive, strTeamId});
			WSLog.writeInfoLog(TAG, "updateTeamArchive : "+strQuery);
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateTeamArchive] Exception :: "+e);
		}
	}
	/**
	 * 
	 * @param strTeamId
	 * @param strProperties
	 * @param strRequestId
	 */
	public void teamPropertiesUpdate(final String strTeamId,final String strProperties, final String strTeamType, final String strModeOfJoin, final String strRequestId)
	{
		try
		{
			// Each of accesstype, contributor and hideteammembers must be present, because
			// getString throws on a missing key, and then nothing is written.
			JSONObject jsonProperties = new JSONObject(strProperties);
			// Argument order: team type, access type, contributor, hide-members, mode of join, and
			// the team id last.
			boolean blnGetQuryRecrd = UCCDBOperations.getInstance().executeQuery(ContactsQuery.UPDATE_TEAM_ATTRIBUTE,
					new String[]{strTeamType,
							jsonProperties.getString("accesstype"),
							jsonProperties.getString("contributor"),
							jsonProperties.getString("hideteammembers"),
							strModeOfJoin,
							strTeamId
			});
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnGetQuryRecrd);
			WSLog.writeInfoLog(TAG, " [teamPropertiesUpdate] teamtype   "+strTeamType+"  acccess "+jsonProperties.getString("accesstype")+" contri  "+jsonProperties.getString("contributor")+" hidemebers: "+jsonProperties.getString("hideteammembers")+" modeOfJoin : " + strModeOfJoin);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[teamPropertiesUpdate] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param cValsObj
	 */
	public void insertOthersTeamInTeamStream(final ContentValues cValsObj)
	{
		try
		{
			// Copies only the listed team fields into a new object and sets grouptype to 2.
			final ContentValues cvObj = new ContentValues();
			cvObj.put("sid", cValsObj.getAsString("sid"));
			cvObj.put("tname", cValsObj.getAsString("tname"));
			cvObj.put("grouptype", 2);
			cvObj.put("teamstreamtype", cValsObj.getAsString("teamstreamtype"));
			cvObj.put("accessibility", cValsObj.getAsString("accessibility"));
			cvObj.put("contributor", cValsObj.getAsString("contributor"));
			cvObj.put("hideteammembers", cValsObj.getAsString("hideteammembers"));
			cvObj.put("description", cValsObj.getAsString("description"));
			cvObj.put("sitename", cValsObj.getAsString("sitename"));
			cvObj.put("mode_of_join",cValsObj.getAsString("mode_of_join"));
			// The insert and the team reload run later on the shared single thread, reload after
			// insert, so this method returns before the row exists. An exception inside the task
			// stays in the unused Future and never reaches this catch.
			threadExecuter.submit( new Runnable(){
				@Override
				public void run() {
					UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_TEAMS, cvObj);
					ContactsHandler.getInstance().reloadTeamDetails(cValsObj.getAsString("sid"));
				}});
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertOthersTeamInTeamStream] Exception : "+e);
		}
	}
	/**
	 * 
	 * @return ArrayList
	 */
	public ArrayList<ContentValues> fetchCMDetailsFromDB(String strId)
	{
		// Always returns a list: empty when no rows come back or the query fails.
		ArrayList<ContentValues> arrCmDetailsList = new ArrayList<ContentValues>();
		try
		{
			String[] args = new String[]{strId};
			String strQuery = WorldsmartQueriesList.QUERY_SELECT_CM_SESSION_INFORMATION;
			ArrayList<ContentValues> arrList = UCCDBOperations.getInstance().getLocalList(strQuery, args);
			if(arrList.size() > 0)
			{
				// The rows come back in the reverse of the query's order.
				Collections.reverse(arrList);
				arrCmDetailsList.addAll(arrList);
			}
			WSLog.writeInfoLog(TAG, "[fetchCMDetailsFromDB] details : "+ arrCmDetailsList);
		}catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "[fetchCMDetailsFromDB] Exception : "+e);
		}
		return arrCmDetailsList;
	}
	/**
	 * 
	 * @param xmlParserObj
	 */
	public void deleteRecentsAndChatHistory(final XMLParser xmlParserObj)
	{
		try
		{
			// Only roles "16" and "8" delete; any other role leaves storage and memory untouched.
			if(xmlParserObj.getData("Message", "role").equals("16") || xmlParserObj.getData("Message", "role").equals("8") ) 
			{
				String[] args = new String[]{xmlParserObj.getData("Message", "sid"), xmlParserObj.getData("Message", "cid")};
				String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_CHATHISTORY_CHAT_DELETE, args);
				// Deletes the row matching sid and cid, and reports under the fixed id "517".
				boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
				StreamHandler.getInstance().setDataBaseInsertStatus("517", blnFlag);
				// Iterates over a copy, so that removing entries from
				// StreamHandler.groupChatHistoryList does not shift the positions being walked.
				ArrayList<ContentValues> arrCopyList = new ArrayList<ContentValues>();
				arrCopyList.addAll(StreamHandler.getInstance().groupChatHistoryList);
				int iListIterator = 0, iListSize = arrCopyList.size();
				while (iListIterator<iListSize) 
				{
					ContentValues cValues = arrCopyList.get(iListIterator);
					// Matches on the trimmed cid; ContentValues.remove-by-object takes out an
					// entry equal to this one.
					if(xmlParserObj.getData("Message", "cid").equals(cValues.getAsString("cid").toString().trim()))
					{
						StreamHandler.getInstance().groupChatHistoryList.remove(cValues);
					}
					cValues = null;
					iListIterator++;
				}
				// Listeners refresh the chat, and the recents entry for this sid and cid is
				// updated with the same "517" id.
				WSNotification.getInstance().sendNotification("notification_update_group_incoming_chat_message",xmlParserObj.getData("Message", "sid"));
				StreamHandler.getInstance().updateRecentEntry(xmlParserObj.getData("Message", "sid"), xmlParserObj.getData("Message", "cid"), null, "517");
				// Role "16" also marks the logged-in user read-only ("1") in this team and updates
				// the typing area. Role "8" sends the option-disable notification with "3".
				if(xmlParserObj.getData("Message", "role").equals("16")) 
				{
					WSNotification.getInstance().sendNotification("ws_notification_typing_area_update_for_read_only",xmlParserObj.getData("Message", "sid"),new String[]{"1"});
					UCCDBHandler.getInstance().updateReadOnlyPrivilege("1",xmlParserObj.getData("Message", "sid"),ContactsHandler.getInstance().getLoggedInUser(),"517");
				}
				else if (xmlParserObj.getData("Message", "role").equals("8")){
					WSNotification.getInstance().sendNotification("ws_notification_update_group_chat_option_disable", xmlParserObj.getData("Message", "sid"),new String[]{"3"});
				}
			}
			
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[deleteRecentsAndChatHistory] Exception :: "+e);
		}
	}
	/**
	 *
	 * @param strPrivilege
	 * @param strTeamId
	 * @param strAgentId
	 */
	public void updateReadOnlyPrivilege(final String strPrivilege, final String strTeamId, final String strAgentId, final String strRequestId)
	{
		try
		{
			// Privilege, team id and agent id are formatted into the text in that order.
			String strQuery = WSUtil.doFormat(ContactsQuery.UPDATE_READ_ONLY_USER, new String[]{strPrivilege,strTeamId, strAgentId});
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateReadOnlyPrivilege] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strSid
	 * @param strClientId
	 * @param strSMsgId
	 * @param strFromUser
	 * @param strLikeStatus
	 * @param strRequestId
	 */
	public void insertLikeMessageInLikesTable(final String strSid, final String strClientId, final String strSMsgId,
			final String strFromUser, final String strLikeStatus, final String strRequestId)
	{
		try
		{
			// One row per like event, keyed by sid, message id and client id, with the given
			// status.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_STREAM_LIKES_INSERT, new String[]{strSid, strSMsgId, strClientId, strFromUser, strLikeStatus});
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertLikeMessageInLikeTable] Exception : "+e);
		}
	}
	/**
	 * 
	 * @param strSid
	 * @param strClientId
	 * @return int
	 */
	public int getUnreadCountFromUserChat(final String strSid, final String strClientId)
	{
		int iUnreadCount = 0;
		try 
		{
			// The logged-in user is part of the match, so unread counts for like and unlike events
			// depend on who is asking.
			String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
			String strQuery = WorldsmartQueriesList.QUERY_LIKE_UNLIKE_UNREADCOUNT;
			// The (sid, client id, user) triple is passed twice, once for each part of the query.
			String[] strArgs = new String[]{strSid, strClientId, strLoggedInUser,strSid, strClientId, strLoggedInUser};
			ArrayList<ContentValues> arrList = UCCDBOperations.getInstance().getLocalList(strQuery,strArgs);
			if(arrList.size() > 0)
			{
				iUnreadCount = arrList.get(0).getAsInteger("unreadcount");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getUnreadCountFromUserChat :: "+e);
		}
		return iUnreadCount;
	}

	/**
	 *
	 * @param iPType
	 * @param strClientId
	 * @return boolean
	 */
	public boolean isPushMessageExist(final int iPType, final String strClientId)
	{
		try
		{
			ArrayList<ContentValues>  arrlstResults;
			// ptype 21 or 22 is checked against the likes table; every other ptype against the
			// group-chat table, both by client id.
			if ( iPType == 21 || iPType == 22 ){
				arrlstResults = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_STREAM_LIKES_WITH_SMSGID, strClientId);
			} else {
				arrlstResults = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_WITH_SMSGID, strClientId);
			}

			if( arrlstResults.size() > 0 ) {
				return true;
			}
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[isPushMessageExist] Exception : "+e);
		}
		return false;
	}

	/**
	 * 
	 * @param strSMsgId
	 * @param strSessionId
	 * @return int
	 */
	public int getUnreadCountFromConnectMeChat(final String strSMsgId, final String strSessionId)
	{
		int iUnreadCount = 0;
		try 
		{
			ArrayList<ContentValues> arrList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_CONNECTME_CHAT_UN_READ_COUNT,strSMsgId, strSessionId);
			if(arrList.size() > 0)
			{
				iUnreadCount = arrList.get(0).getAsInteger("unreadcount");
			}
		} 
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in getUnreadCountFromUserChat :: "+e);
		}
		return iUnreadCount;
	}
	/**
	 * 
	 * @param strFaxId
	 * @return ArrayList
	 */
	public ArrayList<ContentValues> loadFaxGroups(final String strFaxId, final String strCode)
	{
		ArrayList<ContentValues> arlstFaxMembers = null;
		try 
		{
			// Runs the group info query with no arguments; null is returned if it fails.
			String strQuery = WorldsmartQueriesList.QUERY_UCC_GROUP_INFO_SELECT;
			arlstFaxMembers = UCCDBOperations.getInstance().getLocalList(strQuery,null);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exception in loadAllBuddiesInGroupCreation :: "+e);
		}
		return arlstFaxMembers;
	}

	/**
	 * 
	 * @param strSiteId
	 * @param strGroupCode
	 * @param strTitle
	 * @param strAgentId
	 * @param strPrivilege
	 * @param strUid
	 * @param strRequestId
	 */
	public void insertOrUpdateFaxGroupDetails( final String strSiteId, final String strGroupCode, final String strTitle, final String strAgentId, final String strPrivilege, final String strUid, final String strRequestId )
	{
		try
		{
			// Group row first, then the user row. Both report under the same request id, and the
			// second runs even if the first returned false.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAXGROUP_UPDATE, new String[]{strGroupCode, strTitle, strSiteId, strUid });
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId,blnFlag);
			// Agent, group code, site, privilege and uid are formatted into the users query.
			strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAXUSERS_UPDATE, new String[]{strAgentId, strGroupCode, strSiteId, strPrivilege, strUid });
			blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertOrUpdateFaxGroupDetails] Exception : "+e);
		}
	}

	/**
	 * 
	 * @param strGroupCode
	 * @param strRequestId
	 */
	public void deleteFaxGroupDetails( final String strGroupCode, final String strRequestId )
	{
		try
		{
			// Deletes the group, then its users, with two status reports under one request id.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAXGROUP_DELETE, new String[]{strGroupCode});
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId,blnFlag);
			strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_FAXUSERS_DELETE, new String[]{strGroupCode});
			blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId, blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertOrUpdateFaxGroupDetails] Exception : "+e);
		}
	}

	public void loadFaxList(final String strCode) {
		try {
			// The rows for this group code replace CommunicationsHandler's fax list: it is cleared
			// first, then set.
			String strQuery = WorldsmartQueriesList.QUERY_FAX_LIST_SELECTED_GROUP;
			ArrayList<ContentValues> arrFaxList = UCCDBOperations.getInstance().getLocalList(strQuery, strCode);
			CommunicationsHandler.getInstance().clearFaxes();
			CommunicationsHandler.getInstance().setFaxList(arrFaxList);		}
		catch (Exception e){
			WSLog.writeErrLog(TAG, "Exception in loadFaxList :: "+e);
		}
	}

	/**
	 *
	 * @param strSiteId
	 * @param strFirstName
	 * @param strLastName
	 * @param strFaxEmail
	 * @param strFaxNumber
	 * @param strModerator
	 * @param strRequestId
	 */
	public void insertOrUpdateFaxProfileDetails( final String strSiteId, final String strFirstName, final String strLastName, final String strFaxEmail, final String strFaxNumber, final String strModerator,final String strRequestId )
	{
		try
		{
			// The profile fields are formatted into the insert in the given order, one status
			// report.
			String strQuery = WSUtil.doFormat(WorldsmartQueriesList.QUERY_SMARTFAX_INSERT, new String[]{strSiteId, strFirstName, strLastName, strFaxEmail, strFaxNumber, strModerator });
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId,blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertOrUpdateFaxGroupDetails] Exception : "+e);
		}
	}

	/**
	 *
	 * @param strRequestId
	 */
	public void deleteFaxProfileDetails( final String strRequestId )
	{
		try
		{
			// Removes every stored fax profile row.
			String strQuery = WorldsmartQueriesList.QUERY_SMARTFAX_DELETE_ALL;
			boolean blnFlag = UCCDBOperations.getInstance().executeQuery(strQuery, null);
			StreamHandler.getInstance().setDataBaseInsertStatus(strRequestId,blnFlag);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[insertOrUpdateFaxGroupDetails] Exception : "+e);
		}
	}

	public void checkFaxProfile()
	{
		try
		{
			// Runs only while the preference is unset. Once it holds "0" or a name, the table is
			// not checked again.
			String strFaxProfile = WSSharePreferences.getInstance().getParam("fax_profile");

			if ( strFaxProfile == null || strFaxProfile.isEmpty() )
			{
				String strQuery = WorldsmartQueriesList.QUERY_FAXPROFILE_SELECT;
				ArrayList<ContentValues> arlst = UCCDBOperations.getInstance().getLocalList(strQuery,null);
				// The first profile row decides the stored value; any further rows are ignored.
				if ( arlst.size() > 0 )
				{
					ContentValues contentValues = arlst.get( 0 );
					contentValues.put("title","My Personal Fax(" + contentValues.getAsString("firstname") +" "+ contentValues.getAsString("lastname")+")");
					contentValues.put("code", 0);
					contentValues.put("filtertype", "5");
					contentValues.put("recent_type", 5);
					// Stores "firstname,lastname". Example: "A" and "B" store "A,B". The title,
					// code and filter values set above are not saved anywhere.
					WSSharePreferences.getInstance().setStringParam("fax_profile",contentValues.getAsString("firstname") +","+ contentValues.getAsString("lastname"));
				}
				else
				{
					// "0" marks that no profile exists; loadRecentNotifications tests for this
					// value on the fax path.
					WSSharePreferences.getInstance().setStringParam("fax_profile","0");
				}
			}
		}catch ( Exception exception )
		{
			WSLog.writeErrLog(TAG, "[checkFaxProfile] Exception : " + exception);
		}
	}
	/**
	 * Schema upgrade. It runs the statement and clears the pending update id only on success, so a
	 * failed upgrade leaves the id registered in AppUpdateHandler.
	 */
	public void alterParkDisplayDataColumn(int iUpdateId)
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_ALTER_TABLE_UCC_RECENTS_CNAME_COLUMN);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterParkDisplayDataColumn] park_display_data column is Altered in Recents Table, status :: " + blnStatus);
			if (blnStatus)
			{
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterParkDisplayDataColumn] Exception : " + e);
		}
	}
	/**
	 * All seven alterations go in one executeQueries call, and a single flag decides whether the
	 * update id is cleared.
	 */
	public void alterConnectConferenceAndRecFormat(int iUpdateId)
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_WAITROOM_ALTER);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_SPEAKER_CAP_DEF_ALTER);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_AUDIENCE_CAP_DEF_ALTER);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_CUSTOM_CAP_DEF_ALTER);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_DEFAULT_PROFILE_ALTER);
			arlst.add(WorldsmartQueriesList.QUERY_ALTER_PRIVATE_ID);
			arlst.add(WorldsmartQueriesList.QUERY_CALL_RECORDING_FORMAT_COLUMN);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
            WSLog.writeInfoLog(TAG, "[alterConnectConferenceAndRecFormat] status :: " + blnStatus);
			if (blnStatus)
			{
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterConnectConferenceAndRecFormat] Exception : " + e);
		}
	}
	/**
	 * Five session-column alterations, with one status controlling completion.
	 */
	public void alterConnectRelatedColumns(final int iUpdateId)
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_IS_MEETING_ROOM);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_MEETING_ROOM_MODERATOR);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_MEETING_ROOM_SESSION_PIN);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_CREATED_BY);
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_SUP_MODE);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterConnectRelatedColumns] status :: " + blnStatus);
			if (blnStatus){
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
			}

		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterConnectRelatedColumns] Exception :: "+e);
		}
	}
	/**
	 * Single-column upgrade following the same clear-on-success rule.
	 */
	public void alterSessionNoModerator(final int iUpdateId)
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_NO_MODERATOR_ALTER);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterSessionNoModerator] status :: " + blnStatus);
			if (blnStatus){
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
			}

		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterSessionNoModerator] Exception : "+e);
		}
	}

	/**
	 * Clears its update id only when the alteration succeeds.
	 */
	public void alterJWMEmailOption(int iUpdateId)
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_CM_SESSIONS_JWM_EMAIL_OPTION_ALTER);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterSessionNoModerator] status :: " + blnStatus);
			if (blnStatus){
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterSessionNoModerator] Exception : "+e);
		}
	}
	/**
	 * Adds a column to the voicemail table and clears the update id on success.
	 */
	public void alterEvuuidColumnInVoiceMail( final int iUpdateId )
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_ALTER_COLUMN_EVUUID_IN_VOICEMAIL);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterEvuuidColumnInVoiceMail] status :: " + blnStatus);
			if (blnStatus){
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
			}

		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterEvuuidColumnInVoiceMail] Exception : "+e);
		}
	}

	/**
	 * Unlike the other upgrades, completion here depends on the user type rather than on the
	 * alteration result.
	 */
	public void alterNewColumnsInVoiceMail( final int iUpdateId )
	{
		try
		{
			ArrayList<String> arlst = new ArrayList<>();
			boolean blnIsValidOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();

			// For OpenSIP users, stored voicemails and their recents rows are cleared before the
			// columns change. For other users the first batch is empty.
			if ( blnIsValidOpenSipUser )
			{
				arlst.add(WorldsmartQueriesList.QUERY_VOICEMAILS_LIST_TRUNCATE);
				arlst.add(WorldsmartQueriesList.QUERY_DELETE_VOICEMAILS_FROM_RECENTS_TABLE);			}
			// This result is only logged; the column alterations below run either way.
			boolean blnTruncateStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterNewColumnsInVoiceMail] truncateStatus :: " + blnTruncateStatus);
			// A fresh list, so the clearing statements do not run a second time.
			arlst = new ArrayList<>();
			arlst.add(WorldsmartQueriesList.QUERY_ALTER_COLUMN_GROUPCODE_IN_VOICEMAIL);
			arlst.add(WorldsmartQueriesList.QUERY_ALTER_COLUMN_TITLE_IN_VOICEMAIL);
			arlst.add(WorldsmartQueriesList.QUERY_ALTER_COLUMN_TRANSCRIPT_IN_VOICEMAIL);
			boolean blnStatus = UCCDBOperations.getInstance().executeQueries( arlst );
			WSLog.writeInfoLog(TAG, "[alterNewColumnsInVoiceMail] status :: " + blnStatus);
			// Only OpenSIP users clear the update id and reload voicemails, whatever blnStatus
			// says. For other users the id stays registered.
			if ( blnIsValidOpenSipUser ){
				AppUpdateHandler.getInstance().removeUpdateAfterCompletion(iUpdateId);
				CommunicationsHandler.getInstance().loadRecentVoicemails( true, false, true );
			}

		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[alterNewColumnsInVoiceMail] Exception : "+e);
		}
	}

	/**
	 * Returns the unread count stored for a voicemail chat, adjusted for a read-folder change,
	 * without writing it back. readFolder 0 or 2 subtracts one when the count is above 0; any
	 * other value adds one. Example: stored 3 gives 2 for folder 0, and 4 for folder 1.
	 */
	public int getUnreadCountForVMGroupVoicemails( final String strNotifyId, final int readFolder )
	{
		int iUnreadCount = 0;
		try
		{
			// Appends a chat-id condition with AND, so the base query must end in a WHERE
			// condition that can be extended.
			String strQuery = WorldsmartQueriesList.QUERY_UNREAD_COUNT_FROM_RECENTS_VOICEMAILS_SQLITE + " AND chatid = ?";
			ArrayList<ContentValues> arlst = UCCDBOperations.getInstance().getLocalList( strQuery, strNotifyId );
			if ( ! arlst.isEmpty() ) {
				iUnreadCount = arlst.get(0).getAsInteger("unreadcount");
			}

			// At 0 with folder 0 or 2 the count stays 0; neither branch runs.
			if( iUnreadCount > 0 && ( readFolder == 0 || readFolder == 2 )) {
				--iUnreadCount;
			} else if( readFolder != 0 && readFolder != 2 ) {
				++iUnreadCount;
			}

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in getUnreadCountForVMGroupVoicemails :: "+e);
		}
		return iUnreadCount;
	}
}
