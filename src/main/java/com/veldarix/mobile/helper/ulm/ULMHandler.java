/*
 * Holds the live state for a queue-monitoring view and moves it between the server, a local
 * SQLite-style store and the UI. Server XML and JSON responses are parsed into local tables
 * (agents, privileges, missed calls, SLA KPIs, queue and view filters). Calls pushed in by callers
 * are kept in four in-memory maps. Load methods query those tables, merge in the call maps, and
 * post the results through WSNotification for screens to pick up. Outgoing requests run on async
 * web tasks. Local loads run on WSLocalAsyncTask, whose AsyncDBListener dispatches on the
 * "asyc_id" value. One lazily created shared instance, reached through getInstance, owns all of
 * this state.
 */
package com.veldarix.mobile.helper.ulm;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.veldarix.mobile.ace.ACECallObject;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.AppUpdateHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.io.BufferedReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared handler whose maps and lists are filled by the process/load methods below and read back
 * through the getters. Most getters hand out the live collection, so callers that modify a
 * returned map change the handler's state.
 */
public class ULMHandler {
    
    /**
     * Static shared instance. getInstance creates it on first use, and destroy clears it so the
     * next getInstance starts over with empty collections.
     */
    static ULMHandler ulmHandler;
    /**
     * Logged-in agent rows with their status. loadULMAllQueueDetails clears and refills it from
     * the logged-in-agents status query.
     */
    private ArrayList<ContentValues> ulmLoggedInAgents;
    /**
     * Wrap-up entries keyed by whatever id the caller passes to setUlmWrapTimeAgent. Reads and
     * removals use the same id.
     */
    private HashMap<String, ContentValues> ulmWrapTimeAgents;
    
    /**
     * Summary counters stored as strings, for example "loggedinagents_count". loadDefaultSummary
     * resets them to "0" before loadULMSummary fills them from the database.
     */
    private HashMap ulmSummaryMap;
    /**
     * Call counters plus a list of per-call summary rows under "acd_nonacd_waiting_calls_info".
     * loadCallsSummary rebuilds everything from the four call maps.
     */
    private HashMap ulmCallsSummaryMap;
    /**
     * SLA KPI entries. setSLAKPI and removeSLAKPI both key them by the string they are given, so
     * callers must use the same key for adding and removing.
     */
    private HashMap slakpiMap;
    /**
     * Waiting calls keyed by call number. Each value needs "tname" for queue filtering and a
     * numeric "callduration" for sorting in applySorting.
     */
    private HashMap waitingCallsMap;
    /**
     * Active calls keyed by call number. Values carry "tname", "agentname" and "callduration",
     * which the lookup and summary methods read.
     */
    private HashMap activeCallsMap;
    /**
     * Non-ACD calls keyed by call number. Values carry "event", "status", "caller" and "time",
     * used by loadCallsSummary and getNonAcdCallAcceptTime.
     */
    private HashMap nonAcdCallsMap;
    /**
     * Connect-activity calls keyed by call number. loadCallsSummary only uses the map's size.
     */
    private HashMap connectCallsMap;
    /**
     * Call pull-out privilege rows keyed "agent_queue". For example, agent "a1" in queue "Q" gives
     * key "a1_Q", which getCallPullPrivs reads back for the logged-in user.
     */
    private HashMap callPullPrivsMap;
    /**
     * Log-off privileges. The key is the agent name alone when preference "key_ulm_visbilty" is 0,
     * otherwise "agent_queue"; the value is the agent name.
     */
    private HashMap logOffPrivsMap;
    /**
     * Recording privileges, keyed like logOffPrivsMap. Only rows that getRecPriv accepts are
     * added.
     */
    private HashMap recPrivsMap;
    String TAG = ULMHandler.class.getCanonicalName();
    /**
     * Groups shown in the queue filter. The only keys are "Individual Queues" for ACD groups and
     * "ulm_non_acd_list" for the rest, and each key is present only when its list is non-empty.
     */
    private final LinkedHashMap<String, ArrayList<ContentValues>> selectedQueueList;
    /**
     * Non-ACD supervisor privilege rows, cleared and refilled by
     * loadACD_NONACDSupervisorPrivileges.
     */
    private final ArrayList<ContentValues> nonACDSupervisorPrivilege;
    /**
     * ACD supervisor privilege rows, cleared and refilled by loadACD_NONACDSupervisorPrivileges
     * and searched by getACDSupervisorPrivilegeValues.
     */
    private final ArrayList<ContentValues> acdSupervisorPrivilege;
    public HashMap<String, ContentValues> presenceStatusMap;
    /**
     * Last recording-details response. processRecDetails first replaces it with an empty object,
     * then with the parsed response.
     */
    public JSONObject jsonRecDetails;
    public ArrayList agentGroupsList;
    /**
     * Maps an agent name to one of the ULM_ACD_STATUS_* constants, computed by
     * loadPartialLoginAgentsList from how many of the agent's groups are available.
     */
    private ContentValues partialLoginList;
    /**
     * True when the logged-in user has at least one supervisor mode greater than zero in any
     * selected group. updateCallMonitorOptionVisibility sets it.
     */
    public boolean isCallMonitorOptionEnabled;
    /**
     * Section title mapped to that section's rows, with a header row first. The per-queue and
     * all-queue detail loaders rebuild it, in the fixed order Logged-in Agents, Calls in Queue,
     * Active Calls, Logged-out Agents, Missed Calls.
     */
    private LinkedHashMap<String, ArrayList<ContentValues>> ulmInfoMap;
    
    public ArrayList<ContentValues> getAcdSupervisorPrivilege() {
        return acdSupervisorPrivilege;
    }
    
    public ArrayList<ContentValues> getNonACDSupervisorPrivilege() {
        return nonACDSupervisorPrivilege;
    }
    
    public LinkedHashMap<String, ArrayList<ContentValues>> getSelectedQueueList() {
        return selectedQueueList;
    }
    
    public ArrayList<ContentValues> getUlmLoggedInAgents() {
        return ulmLoggedInAgents;
    }
    
    /**
     * Returns null when no entry exists for the id, so callers must check for null before reading
     * fields.
     */
    public ContentValues getUlmWrapTimeAgent(String strId) {
        ContentValues ulmWrapTimeAgent = null;
        if (ulmWrapTimeAgents.containsKey(strId))
            ulmWrapTimeAgent = ulmWrapTimeAgents.get(strId);
        return ulmWrapTimeAgent;
    }
    
    /**
     * The null check only guards the map reference. Removing an id that is not present does
     * nothing.
     */
    public void removeUlmWrapTimeAgent(String strId) {
        if (ulmWrapTimeAgents != null) {
            ulmWrapTimeAgents.remove(strId);
        }
    }
    
    public void setUlmWrapTimeAgent(String strId, ContentValues values) {
        ulmWrapTimeAgents.put(strId, values);
    }
    
    /**
     * Every collection starts empty, so the getters return empty collections rather than null
     * until a load runs or a setter replaces a reference.
     */
    public ULMHandler(){
        ulmSummaryMap = new HashMap<>();
        ulmCallsSummaryMap = new HashMap();
        slakpiMap = new HashMap();
        waitingCallsMap = new HashMap();
        activeCallsMap = new HashMap();
        nonAcdCallsMap = new HashMap();
        connectCallsMap = new HashMap();
        callPullPrivsMap = new HashMap();
        logOffPrivsMap = new HashMap();
        recPrivsMap  = new HashMap();
        selectedQueueList = new LinkedHashMap<>();
        nonACDSupervisorPrivilege = new ArrayList<>();
        acdSupervisorPrivilege = new ArrayList<>();
        presenceStatusMap = new HashMap<>();
        jsonRecDetails = new JSONObject();
        agentGroupsList = new ArrayList();
        partialLoginList = new ContentValues();
        isCallMonitorOptionEnabled = false;
        ulmInfoMap = new LinkedHashMap<>();
        ulmLoggedInAgents = new ArrayList();
        ulmWrapTimeAgents = new HashMap<>();
    }
    
    /**
     * Creates the instance on first call and returns the same object afterwards. A failure during
     * construction is only logged, and the method then returns whatever the static field holds.
     */
    public static ULMHandler getInstance() {
        try {
            if (ulmHandler == null)
                ulmHandler = new ULMHandler();
        } catch (Exception e) {
            WSLog.writeErrLog("ULMHandler", "Exception in getInstance :: " + e);
        }
        return ulmHandler;
    }
    
    /**
     * Only drops the static reference. Callers still holding the old object keep its maps, while
     * the next getInstance builds a fresh, empty one.
     */
    public void destroy() {
        ulmHandler = null;
    }
    
    /**
     * put replaces any existing entry for the same call number, so repeated updates for a call
     * keep a single row.
     */
    public void setWaitingCall(String callerid, ContentValues values) {
        waitingCallsMap.put(callerid, values);
    }
    
    public void setActiveCall(String callerid, ContentValues values) {
        activeCallsMap.put(callerid, values);
    }
    
    public void setNonAcdCall(String callerid, ContentValues values) {
        nonAcdCallsMap.put(callerid, values);
    }
    
    public void setSLAKPI(String callerid, ContentValues values) {
        slakpiMap.put(callerid, values);
    }
    
    public void setRecDetails(JSONObject jsonObject) {
        this.jsonRecDetails = jsonObject;
    }
    
    /**
     * Stores the caller's list object itself, so later changes the caller makes to that list show
     * through getAgentsGroups.
     */
    public void setAgentGroups(ArrayList agentsGroups_list) {
        this.agentGroupsList = agentsGroups_list;
    }
    
    public void setPartialLoginList(ContentValues values) {
        this.partialLoginList = values;
    }
    
    /**
     * Returns a new LinkedHashMap ordered by ascending numeric "callduration", not the live map.
     * Removing entries from the result leaves waitingCallsMap unchanged, but the ContentValues
     * inside are the same objects. The result is null if sorting fails.
     */
    public HashMap getWaitingCallsMap() {
        return applySorting(waitingCallsMap);
    }
    
    /**
     * Same sorted-copy behaviour as getWaitingCallsMap, applied to the active calls.
     */
    public HashMap getActiveCallsMap() {
        return applySorting(activeCallsMap);
    }
    
    /**
     * Unlike the waiting and active getters, this returns the live, unsorted map.
     */
    public HashMap getNonAcdCallsMap() {
        return nonAcdCallsMap;
    }
    
    public HashMap getSLAKPIMap() {
        return slakpiMap;
    }
    
    public HashMap getLogOffPrivsMap() {
        return logOffPrivsMap;
    }
    
    public LinkedHashMap<String, ArrayList<ContentValues>> getUlmInfoMap() {
        return ulmInfoMap;
    }
    
    public JSONObject getRecDetails() {
        return jsonRecDetails;
    }
    
    public ArrayList<ContentValues> getAgentsGroups() {
        return agentGroupsList;
    }
    
    public ContentValues getPartialStatusList() {
        return partialLoginList;
    }
    
    public void removeWaitingCall(String strCallNo) {
        waitingCallsMap.remove(strCallNo);
    }
    
    public void removeActiveCall(String strCallNo) {
        activeCallsMap.remove(strCallNo);
    }
    
    public void removeNonAcdCall(String strCallNo) {
        nonAcdCallsMap.remove(strCallNo);
    }
    
    public void removeSLAKPI(String strAgentName) {
        slakpiMap.remove(strAgentName);
    }
    
    public HashMap getULMSummaryMap() {
        return ulmSummaryMap;
    }
    
    public HashMap getCallsSummaryMap() {
        return ulmCallsSummaryMap;
    }
    
    /**
     * Counts the live map directly, without going through the sorted copy.
     */
    public int getActiveCallsCount() {
        return activeCallsMap.size();
    }
    
    /**
     * The key is built as agentName + '_' + tName, the same form getCallPullPrivs looks up. A
     * later row for the same pair overwrites the earlier one.
     */
    public void updateCallPullOutPriv(ContentValues values, String agentName, String tName) {
        callPullPrivsMap.put(agentName + '_' + tName, values);
    }
    
    public HashMap getConnectCallsMap() {
        return connectCallsMap;
    }
    
    public void setConnectCallsMap(String callerid, ContentValues values) {
        connectCallsMap.put(callerid, values);
    }
    
    public void removeConnectCall(String strCallNo) {
        connectCallsMap.remove(strCallNo);
    }
    
    /**
     * Empties all four call maps and posts refresh notifications. ulmCallsSummaryMap is not
     * recomputed here, so its counts stay as they were until loadCallsSummary runs again.
     */
    public void clearCallsMap() {
        try {
            waitingCallsMap.clear();
            nonAcdCallsMap.clear();
            activeCallsMap.clear();
            connectCallsMap.clear();
            WSNotification.getInstance().sendNotification("notification_ulm_summary_update", "2");
            WSNotification.getInstance().sendNotification("notification_ulm_calls_info_update", "2");
            WSNotification.getInstance().sendNotification("notification_ulm_connect_calls_info_update", "2");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in clearCallsMap :: " + e);
        }
    }
    
    /**
     * Empties every table the bulk ULM load writes, in a single batch. This is what makes
     * processULMDetails replace the previous snapshot instead of merging into it. Errors are
     * logged and the inserts that follow still run.
     */
    private void truncateULMDetails() {
        try {
            ArrayList<String> queries = new ArrayList<String>();
            queries.add(WorldsmartQueriesList.QUERY_ULM_LOGIN_AGENTS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENTS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_LOGOFF_SUPPRIVS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_CALLPULLOUT_PRIVS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_ACD_SUPPRIVS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_NONACD_SUPPRIVS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_MISSEDCALLS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_SLAKPI_TRUNCATE);
            UCCDBOperations.getInstance().executeQueries(queries);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in truncateULMDetails :: " + e);
        }
    }
    
    /**
     * Entry point for the bulk ULM XML response. The tables are truncated first, then each section
     * is inserted. Each insert method catches its own errors, so a bad section leaves the other
     * sections stored. The SLA KPI section is read from the "slakpiinfo" root rather than
     * "allinonedetails".
     */
    public void processULMDetails(XMLParser myParser) {
        try {
            truncateULMDetails();
            myParser.dump();
            insertLogInAgents(myParser);
            insertLogOffAgents(myParser);
            insertLogOffPrivs(myParser);
            insertCallPullOutInfo(myParser);
            insertMissedCalls(myParser);
            insertSLAKPIDetails(myParser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processULMDetails :: " + e);
        }
    }
    
    /**
     * Reads every logged-in agent element into one ContentValues per agent and writes the batch to
     * ULMLOGGEDINAGENTS. The server's idletime is an epoch-seconds timestamp, which is converted
     * to elapsed seconds before storage.
     */
    private void insertLogInAgents(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "listcount");
            // A negative count means the element list is absent, so nothing is inserted and the
            // truncated table stays empty.
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            // The loop runs to iListCount inclusive, so the value is treated as the highest index.
            // A count of 2 reads items 0, 1 and 2.
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                // Each getData call adds one named field to the same ContentValues and returns it,
                // building a single agent row field by field.
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "agentname", new ContentValues());
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "tname", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "lastacceptedtime", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "cur_time", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "acdpresence", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "logintime", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "supervisor", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "idletime", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "wrapup", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "recording", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmloggedinagentsinfo.ulmloggedinagent", "wrapup_grp_status", agent);
                // getAsLong returns null for a missing idletime. Unboxing that null throws, and
                // the catch then drops the whole batch.
                long secondsSinceEpoch = agent.getAsLong("idletime");
                // Turns the server timestamp into seconds idle. For example, now = 1,000,100 s and
                // idletime = 1,000,000 s gives 100 stored as idletime.
                long idleTime = ((System.currentTimeMillis() / 1000) - secondsSinceEpoch);
                agent.put("idletime", idleTime);
                valuesList.add(agent);
            }
            // Skips the database call when nothing was read.
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMLOGGEDINAGENTS", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertLogInAgents :: " + e);
        }
    }
    
    /**
     * Stores each logged-off agent's name and group as a row of ULMLOGOFFAGENTS. The same
     * highest-index loop convention applies.
     */
    private void insertLogOffAgents(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.ulmlogoffagentsinfo.ulmlogoffagent", "listcount");
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmlogoffagentsinfo.ulmlogoffagent", "agentname", new ContentValues());
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmlogoffagentsinfo.ulmlogoffagent", "tname", agent);
                valuesList.add(agent);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMLOGOFFAGENTS", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertLogOffAgents :: " + e);
        }
    }
    
    /**
     * Stores the agent names listed with log-off privilege into ULMLOGOFFPRIVISINFO.
     * loadSupPrivileges later turns these rows into logOffPrivsMap.
     */
    private void insertLogOffPrivs(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.ulmlogoffprivlistinfo.ulmlogoffpriv", "listcount");
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmlogoffprivlistinfo.ulmlogoffpriv", "agentname", new ContentValues());
                valuesList.add(agent);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMLOGOFFPRIVISINFO", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertLogOffPrivs :: " + e);
        }
    }
    
    /**
     * Reads ACD supervisor privilege rows (agent, modes, group, callpush) into ULMACDSUPPRIVINFO.
     * processULMDetails does not call this method.
     */
    private void insertACDSupPrivs(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.ulmacdsupprivinfo.ulmacdsuppriv", "listcount");
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmacdsupprivinfo.ulmacdsuppriv", "agentname", new ContentValues());
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmacdsupprivinfo.ulmacdsuppriv", "supervisormodes", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmacdsupprivinfo.ulmacdsuppriv", "tname", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmacdsupprivinfo.ulmacdsuppriv", "callpush", agent);
                valuesList.add(agent);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMACDSUPPRIVINFO", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertACDSupPrivs :: " + e);
        }
    }
    
    /**
     * Reads non-ACD supervisor privilege rows (group, agent id, modes) into ULMNONACDSUPPRIVINFO.
     * processULMDetails does not call this method.
     */
    private void insertNonACDSupPrivs(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.ulmnonacdsupprivinfo.ulmnonacdsuppriv", "listcount");
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmnonacdsupprivinfo.ulmnonacdsuppriv", "tname", new ContentValues());
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmnonacdsupprivinfo.ulmnonacdsuppriv", "agentid", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmnonacdsupprivinfo.ulmnonacdsuppriv", "supervisormodes", agent);
                valuesList.add(agent);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMNONACDSUPPRIVINFO", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertNonACDSupPrivs :: " + e);
        }
    }
    
    /**
     * Stores call pull-out privilege rows (status, agent id, group) into ULMCALLPULLOUTPRIVINFO.
     * loadSupPrivileges reloads them into callPullPrivsMap.
     */
    private void insertCallPullOutInfo(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.ulmcallpulloutprivinfo.ulmcallpulloutpriv", "listcount");
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmcallpulloutprivinfo.ulmcallpulloutpriv", "status", new ContentValues());
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmcallpulloutprivinfo.ulmcallpulloutpriv", "agentid", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.ulmcallpulloutprivinfo.ulmcallpulloutpriv", "tname", agent);
                valuesList.add(agent);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMCALLPULLOUTPRIVINFO", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertCallPullOutInfo :: " + e);
        }
    }
    
    /**
     * Stores missed-call rows with their section, date, time, destination, status, queue and
     * caller name into ULMMISSEDCALLS.
     */
    private void insertMissedCalls(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("allinonedetails.lmdetails.missedcalls.missedcallsdetails", "listcount");
            if (iListCount < 0) return;
            
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "section", new ContentValues());
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "date", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "time", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "destination", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "status", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "queuename", agent);
                agent = myParser.getData(iCnt, "allinonedetails.lmdetails.missedcalls.missedcallsdetails", "fromname", agent);
                valuesList.add(agent);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMMISSEDCALLS", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertMissedCalls :: " + e);
        }
    }
    
    /**
     * Replaces the SLA KPI table with the "kpi_queue" items. The table is truncated only after a
     * non-negative count is confirmed, so a response without the list keeps the previous rows.
     */
    public void insertSLAKPIDetails(XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount("slakpiinfo.kpiinfo.kpi_queue", "listcount");
            if (iListCount < 0) return;
            
            UCCDBOperations.getInstance().truncateDataInTable("ULMSLAKPIINFO");
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "color", new ContentValues());
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "interval", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "targetvalue", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "operation", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "measurement", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "metric", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "status", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "queue_or_user", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "queuename", slakpi);
                slakpi = myParser.getData(iCnt, "slakpiinfo.kpiinfo.kpi_queue", "uniqueid", slakpi);
                
                // The parsed "interval" value is stored under "slinterval" and the original key
                // removed, so the inserted row carries only slinterval.
                String interval = slakpi.getAsString("interval");
                slakpi.put("slinterval", interval);
                slakpi.remove("interval");
                valuesList.add(slakpi);
            }
            if (valuesList.size() > 0) UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMSLAKPIINFO", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in insertSLAKPIDetails :: " + e);
        }
    }
    
    /**
     * Reads the whole response and parses it as JSON. The details are reset to an empty object
     * first, so if parsing fails, readers see empty details rather than the previous agent's. The
     * update notification is posted only after a successful parse.
     */
    public void processRecDetails(BufferedReader in) {
        try {
            ULMHandler.getInstance().setRecDetails(new JSONObject());
            StringBuilder jsonString = new StringBuilder();
            String line;
            // Lines are appended without separators, which JSON parsing tolerates because line
            // breaks are only whitespace.
            while ((line = in.readLine()) != null) {
                jsonString.append(line);
            }
            // Parse the JSON String
            JSONObject object = new JSONObject(jsonString.toString());
            WSLog.writeInfoLog(TAG, "Recording details : " + object);
            ULMHandler.getInstance().setRecDetails(object);
            WSNotification.getInstance().sendNotification("notification_ulm_rec_info_update", "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeption in processRecDetails :: " + e);
        }
    }
    
    /**
     * Parses the queue-filter response and hands it to insertQFilterInfo, which rebuilds
     * ULMQUEUES. Read or parse errors are logged and no table change happens.
     */
    public void processQFilterUpdates(BufferedReader in) {
        try {
            StringBuilder string = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                string.append(line);
            }
            JSONObject object = new JSONObject(string.toString());
            insertQFilterInfo(object);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processQFilterUpdates] Exeption :: " + e);
        }
    }
    
    /**
     * Each top-level key holds one group object. Its groupname, isactive and groupid fill the
     * update query template in that order, and all updates run as one executeQueries batch without
     * truncating first.
     */
    public void updatesQFilterInfo(JSONObject object) {
        try {
            ArrayList<String> queryList = new ArrayList<>();
            JSONObject obg_jsonObject;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                obg_jsonObject = object.getJSONObject(key);
                String str_query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_Q_FILTER_UPDATE, new String[]{obg_jsonObject.getString("groupname"),
                                                                                                                obg_jsonObject.getString("isactive"),
                                                                                                                obg_jsonObject.getString("groupid")});
                queryList.add(str_query);
            }
            UCCDBOperations.getInstance().executeQueries(queryList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processQFilterUpdates] Exeption :: " + e);
        }
    }
    
    public void processViewFilterUpdates(BufferedReader in) {
        try {
            StringBuilder string = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                string.append(line);
            }
            JSONObject object = new JSONObject(string.toString());
            updateViewFilterUpdates(object);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processViewFilterUpdates] Exeption :: " + e);
        }
    }
    
    /**
     * An empty object returns early so the stored view filters stay untouched. Otherwise the
     * UPDATE_ALL query runs first, and then one update per key, with the value as the first
     * template argument and the key as the second.
     */
    public void updateViewFilterUpdates(JSONObject jsonObjectMain) {
        try {
            Log.i(TAG, "updateViewFilterUpdates: ------jsonObjectMain :  " + jsonObjectMain);
            if (jsonObjectMain.length() == 0) {
                WSLog.writeErrLog(TAG, "[updateViewFilterUpdates] no view filter data received from server");
                return;
            }
            Iterator<String> keys = jsonObjectMain.keys();
            ArrayList<String> queryList = new ArrayList<>();
            // Runs ahead of the per-key updates so that names missing from the response are left
            // in the state UPDATE_ALL sets.
            queryList.add(WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_VIEW_FILTER_UPDATE_ALL, null));
            while (keys.hasNext()) {
                String key = keys.next();
                String value = jsonObjectMain.getString(key);
                String str_query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_VIEW_FILTER_UPDATE, new String[]{value, key});
                queryList.add(str_query);
            }
            UCCDBOperations.getInstance().executeQueries(queryList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processViewFilterUpdates] Exeption :: " + e);
        }
    }
    
    /**
     * Resets the five summary counters to "0", so a section with no database row still shows a
     * zero.
     */
    private void loadDefaultSummary() {
        try {
            ulmSummaryMap.clear();
            ulmSummaryMap.put("loggedinagents_count", "0");
            ulmSummaryMap.put("logoffagents_count", "0");
            ulmSummaryMap.put("missedcalls_count", "0");
            ulmSummaryMap.put("slakpi_ok_count", "0");
            ulmSummaryMap.put("slakpi_alerts_count", "0");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadDefaultSummary :: " + e);
        }
    }
    
    /**
     * Rebuilds the privilege state in this order: the ACD/non-ACD lists, then callPullPrivsMap,
     * logOffPrivsMap and recPrivsMap from their tables. Each map block has its own try, so a
     * failure in one map leaves the others loaded.
     */
    public void loadSupPrivileges() {
        try {
            loadACD_NONACDSupervisorPrivileges();
            ArrayList<ContentValues> valuesList = null;
            String[] tableList = {"ULMCALLPULLOUTPRIVINFO"};
            HashMap hashMap = UCCDBOperations.getInstance().getLocalList(tableList);
            try {
                callPullPrivsMap.clear();
                // The list comes from the table-name keyed result of getLocalList. A missing or
                // empty list leaves callPullPrivsMap empty.
                valuesList = (ArrayList<ContentValues>) hashMap.get("ULMCALLPULLOUTPRIVINFO");
                if (valuesList != null && valuesList.size() != 0) {
                    for (ContentValues value : valuesList) {
                        updateCallPullOutPriv(value, value.getAsString(ULMConstants.WS_ULM_AGENTID_KEY), value.getAsString(ULMConstants.WS_ULM_GROUPNAME_KEY));
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in loadCallPullPrivs :: " + e);
            }
        
            try {
                logOffPrivsMap.clear();
                valuesList = new ArrayList<>();
                // Visibility 0 keys privileges by agent name alone, which grants them across all
                // queues. Any other value keys by agent and queue, so a privilege applies only to
                // that queue.
                int visbilty = WSSharePreferences.getInstance().getIntParam("key_ulm_visbilty");
                String query = WorldsmartQueriesList.QUERY_ULM_LOGOFF_PRIVIS_SELECT_ALL_Q;
                valuesList = UCCDBOperations.getInstance().getLocalList(query, null);
                for (ContentValues value : valuesList) {
                    if (visbilty == 0)
                        logOffPrivsMap.put(value.getAsString("agentname"), value.getAsString("agentname"));
                    else
                        logOffPrivsMap.put(value.getAsString("agentname") + '_' + value.getAsString("tname"), value.getAsString("agentname"));
                }
    
                // Adds rows from a second query into the same map, so an agent present in either
                // result gets the log-off privilege. Duplicate keys simply overwrite.
                query = WorldsmartQueriesList.QUERY_ULM_LOGOFF_LOGOFF_AGENTS_PRIVIS_SELECT_ALL_Q;
                valuesList = UCCDBOperations.getInstance().getLocalList(query, null);
                for (ContentValues value : valuesList) {
                    if (visbilty == 0)
                        logOffPrivsMap.put(value.getAsString("agentname"), value.getAsString("agentname"));
                    else
                        logOffPrivsMap.put(value.getAsString("agentname") + '_' + value.getAsString("tname"), value.getAsString("agentname"));
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in loadLogOffPrivs :: " + e);
            }
    
            try {
                recPrivsMap.clear();
                int visbilty = WSSharePreferences.getInstance().getIntParam("key_ulm_visbilty");
                String query = WorldsmartQueriesList.QUERY_ULM_REC_PRIVIS_SELECT;
                valuesList = UCCDBOperations.getInstance().getLocalList(query, null);
                for (ContentValues value : valuesList) {
                    // Only rows whose supervisormodes field passes getRecPriv enter the recording
                    // map.
                    if (!getRecPriv(value))
                        continue;
                    if (visbilty == 0)
                        recPrivsMap.put(value.getAsString("agentname"), value.getAsString("agentname"));
                    else
                        recPrivsMap.put(value.getAsString("agentname") + '_' + value.getAsString("tname"), value.getAsString("agentname"));
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in loadLogOffPrivs :: " + e);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadSupPrivileges] Exception :: " + e);
        }
    }
    
    /**
     * Replaces logOffPrivsMap from the given rows, always keyed by agent name only, whatever the
     * visibility setting.
     */
    public void loadLogOffPrivs(ArrayList<ContentValues> valuesList) {
        try {
            logOffPrivsMap.clear();
            for (ContentValues value : valuesList) {
                logOffPrivsMap.put(value.getAsString("agentname"), value.getAsString("agentname"));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLogOffPrivs :: " + e);
        }
    }
    
    /**
     * Resets the counters, then reads rows whose column "1" gives the section number. 1 is
     * logged-in, 2 logged-off, 3 missed calls and 4 SLA KPI; other numbers are ignored. It
     * finishes by rebuilding the call summary.
     */
    public void loadULMSummary() {
        try {
            int dbSummaryIndex;
            loadDefaultSummary();
            String query = WorldsmartQueriesList.QUERY_ULM_SUMMARY;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(query, null);
            for (ContentValues value : valuesList) {
                dbSummaryIndex = value.getAsInteger("1");
                switch (dbSummaryIndex) {
                    case 1:
                        ulmSummaryMap.put("loggedinagents_count", value.getAsString("noofagents"));
                        break;
                    case 2:
                        ulmSummaryMap.put("logoffagents_count", value.getAsString("noofagents"));
                        break;
                    case 3:
                        ulmSummaryMap.put("missedcalls_count", value.getAsString("noofagents"));
                        break;
                    case 4:
                        // For section 4 the query uses "noofqueues" for the OK count and
                        // "noofagents" for the alert count. A row with noofqueues 5 and noofagents
                        // 2 gives OK 5 and alerts 2.
                        ulmSummaryMap.put("slakpi_ok_count", value.getAsString("noofqueues"));
                        ulmSummaryMap.put("slakpi_alerts_count", value.getAsString("noofagents"));
                        break;
                }
            }
            loadCallsSummary();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadULMSummary :: " + e);
        }
    }
    
    /**
     * Rebuilds the call counters and summary rows from the four in-memory maps, then posts a
     * summary update. Calltype marks the row kind: 3 waiting, 1 active, 2 non-ACD aggregate, 27
     * connect activity.
     */
    public void loadCallsSummary() {
        try {
            ulmCallsSummaryMap.clear();
            ContentValues value;
            ContentValues tempValue;
            ArrayList<ContentValues> tempValuesList = new ArrayList<>();
            Iterator<String> iterator = waitingCallsMap.keySet().iterator();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = (ContentValues) waitingCallsMap.get(key);
                tempValue = new ContentValues();
                // Each waiting call adds one row carrying the total waiting count. Three waiting
                // calls give three rows, each with ringcalls 3 and its own groupname.
                tempValue.put("ringcalls", waitingCallsMap.size());
                tempValue.put("connectedcalls", 0);
                tempValue.put("groupname", value.getAsString("tname"));
                tempValue.put("calltype", 3);
                tempValuesList.add(tempValue);
            }
            
            iterator = activeCallsMap.keySet().iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                value = (ContentValues) activeCallsMap.get(key);
                tempValue = new ContentValues();
                tempValue.put("ringcalls", 0);
                // Same as the waiting rows, but with connectedcalls set to the total active count
                // and ringcalls 0.
                tempValue.put("connectedcalls", activeCallsMap.size());
                tempValue.put("groupname", value.getAsString("tname"));
                tempValue.put("calltype", 1);
                tempValuesList.add(tempValue);
            }
            
            ContentValues nonACDCallCount;
            ContentValues nonACDVal;
            int ringcalls = 0;
            int connectedcalls = 0;
            iterator = nonAcdCallsMap.keySet().iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                nonACDVal = (ContentValues) nonAcdCallsMap.get(key);
                // A non-ACD call with event 1 and status 1 counts as connected, and one with event
                // 2 and status 1 counts as ringing. Other combinations count only toward
                // nonacd_calls_count. A missing event or status throws, and the summary stays
                // cleared.
                if (nonACDVal.getAsInteger("event") == 1 && nonACDVal.getAsInteger("status") == 1) {
                    connectedcalls += 1;
                } else if (nonACDVal.getAsInteger("event") == 2 && nonACDVal.getAsInteger("status") == 1) {
                    ringcalls += 1;
                }
            }
            // The non-ACD aggregate row is added only when at least one non-ACD call exists, even
            // if none matched the ringing or connected tests.
            if (nonAcdCallsMap.size() > 0) {
                nonACDCallCount = new ContentValues();
                nonACDCallCount.put("ringcalls", ringcalls);
                nonACDCallCount.put("connectedcalls", connectedcalls);
                nonACDCallCount.put("groupname", "NON ACD");
                nonACDCallCount.put("calltype", 2);
                tempValuesList.add(nonACDCallCount);
            }
    
            if (connectCallsMap.size() > 0) {
                nonACDCallCount = new ContentValues();
                // groupname here holds a string resource id (an int), not text, so readers must
                // resolve it through resources.
                nonACDCallCount.put("groupname", R.string.summary_connect_activity);
                nonACDCallCount.put("calltype", 27);
                tempValuesList.add(nonACDCallCount);
            }
            
            ulmCallsSummaryMap.put("waiting_calls_count", waitingCallsMap.size());
            ulmCallsSummaryMap.put("acd_calls_count", activeCallsMap.size());
            ulmCallsSummaryMap.put("nonacd_calls_count", nonAcdCallsMap.size());
            ulmCallsSummaryMap.put("connect_calls_count", connectCallsMap.size());
            ulmCallsSummaryMap.remove("acd_nonacd_waiting_calls_info");
            ulmCallsSummaryMap.put("acd_nonacd_waiting_calls_info", tempValuesList);
            WSNotification.getInstance().sendNotification("notification_ulm_summary_update", "2");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadCallsSummary :: " + e);
        }
    }
    
    /**
     * Updates only the logged-in and logged-off counters from their own query. The call and
     * missed-call counters keep their current values.
     */
    public void loadAgentsSummary() {
        try {
            String query = WorldsmartQueriesList.QUERY_ULM_AGENTS_SUMMARY;
            ArrayList<ContentValues> summaryCounts = UCCDBOperations.getInstance().getLocalList(query, null);
            for (ContentValues summaryCount : summaryCounts) {
                int dbSummaryIndex = summaryCount.getAsInteger("1");
                switch (dbSummaryIndex) {
                    case 1:
                        ulmSummaryMap.put("loggedinagents_count", summaryCount.getAsString("noofagents"));
                        break;
                    case 2:
                        ulmSummaryMap.put("logoffagents_count", summaryCount.getAsString("noofagents"));
                        break;
                }
            }
            WSNotification.getInstance().sendNotification("notification_ulm_summary_update", "1");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadAgentsSummary :: " + e);
        }
    }
    
    /**
     * Dispatches a live event type to the matching refresh. Call events (1 to 3 and 10 to 12)
     * rebuild the call summary, agent events (6, 7) reload agent counts, privilege events (13, 16)
     * reload supervisor privileges and the monitor option, and connect events (27, 28) refresh
     * connect calls. Any other type does nothing.
     */
    public void onUpdateULMDetails(int eventType) {
        try {
            switch (eventType) {
                case 1:
                case 2:
                case 3:
                    loadCallsSummary();
                    WSNotification.getInstance().sendNotification("notification_ulm_calls_info_update", "2");
                    break;
                case 6:
                case 7:
                    loadAgentsSummary();
                    WSNotification.getInstance().sendNotification("notification_ulm_agents_dynamic_update", "1");
                    break;
                case 13:
                case 16:
                    loadACD_NONACDSupervisorPrivileges();
                    // Runs after the privilege lists are reloaded, because the visibility check
                    // reads them through the menu helper.
                    getInstance().updateCallMonitorOptionVisibility();
                    WSNotification.getInstance().sendNotification("notification_ulm_agents_dynamic_update", "1");
                    break;
                case 10:
                case 11:
                case 12:
                    loadCallsSummary();
                    WSNotification.getInstance().sendNotification("notification_ulm_calls_info_update", "2");
                    break;
                case 27:
                case 28:
                    loadCallsSummary();
                    WSNotification.getInstance().sendNotification("notification_ulm_connect_calls_info_update", "2");
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onUpdateULMDetails :: " + e);
        }
    }
    
    /**
     * Chooses the sort order from preference SHOW_FNAME_LNAME_USERID: 1 is last then first name, 2
     * is agent name, anything else first then last name. The order text is appended directly to
     * the end of the query string.
     */
    public void loadLoggedInAgentsFromDB() {
        try {
            int sequence = WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");
            String sort;
            if (sequence == 1)
                sort = "lastname, firstname ASC";
            else if (sequence == 2)
                sort = "agentname ASC";
            else
                sort = "firstname, lastname ASC";
            String queryLoggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUES_SELECT + sort;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryLoggedInAgents, null);
            WSNotification.getInstance().sendNotification("notification_ulm_loginagents_info_update", "6", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLoggedInAgentsFromDB :: " + e);
        }
    }
    
    /**
     * Posts all logged-off agent rows with the "7" payload tag.
     */
    public void loadLogOffAgentsFromDB() {
        try {
            String queryLogOffAgents = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENTS_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryLogOffAgents, null);
            WSNotification.getInstance().sendNotification("notification_ulm_logoffagents_info_update", "7", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLogOffAgents :: " + e);
        }
    }
    
    /**
     * Loads the queues the given agent belongs to, passing the agent as the query argument, and
     * posts them with tag "17".
     */
    public void loadULMAgentQueues(String strAgent) {
        try {
            String queryLoggedInAgents = WorldsmartQueriesList.QUERY_ULM_QUEUES_PART_OF_AGENT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryLoggedInAgents, strAgent);
            WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_update", "17", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLoggedInAgents_AllQueues :: " + e);
        }
    }
    
    /**
     * Refreshes privileges and summaries, then sorts each queue row into ACD or non-ACD for
     * selectedQueueList. updateCallMonitorOptionVisibility then reads that list.
     */
    public void loadAllQueuesSummary() {
        try {
            loadACD_NONACDSupervisorPrivileges();
            getInstance().loadULMSummary();
            String queryULMPartOfQueue = WorldsmartQueriesList.QUERY_ULM_PER_QUEUE_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(WSUtil.doFormat(queryULMPartOfQueue, null), null);
            ArrayList<ContentValues> acdList = new ArrayList<>();
            ArrayList<ContentValues> nonACDList = new ArrayList<>();
            selectedQueueList.clear();
            for (ContentValues group : valuesList) {
                String groupType = null;
                if (group.containsKey("grptype")) {
                    groupType = group.getAsString("grptype");
                }
                // A row counts as ACD when grptype is missing, empty, or equal to "[ACD]" ignoring
                // case. Any other non-empty grptype goes to the non-ACD list.
                if (groupType != null && !groupType.isEmpty()) {
                    if (!groupType.equalsIgnoreCase("[ACD]")) {
                        nonACDList.add(group);
                        continue;
                    }
                }
                acdList.add(group);
            }
            // Keys are added only for non-empty lists. Other methods test with containsKey, so a
            // missing key means that kind has no groups.
            if (acdList.size() > 0)
                selectedQueueList.put("Individual Queues", acdList);
            if (nonACDList.size() > 0)
                selectedQueueList.put("ulm_non_acd_list", nonACDList);
            updateCallMonitorOptionVisibility();
            WSNotification.getInstance().sendNotification("notification_ulm_all_queues_summary", "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLoggedInAgents_AllQueues :: " + e);
        }
    }
    
    /**
     * Builds one detail row for an agent. Queue names are joined with ", ", and recording values
     * are collected as "[queue-value]" pieces. For example, queues Q1 (recording "1") and Q2
     * (recording null) give queuenames "Q1, Q2" and recording "[Q1-1]".
     */
    public void loadULMAgentDetails(String strAgent, String strQueue) {
        try {
            String queryLoggedInAgents = WorldsmartQueriesList.QUERY_ULM_DETAILS_OF_AGENT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryLoggedInAgents, strAgent);
            ArrayList<ContentValues> finalList = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_ULM_IDLE_LOGIN_TIME_OF_AGENT, strAgent, strQueue);
            String result = "";
            String recording = "";
            for (ContentValues value : valuesList) {
                if (result.isEmpty())
                    result = value.getAsString("tname");
                else
                    result += ", " + value.getAsString("tname");
                String strType = value.getAsString("recording");
                // Skips a real null as well as the literal text "null", which the stored data may
                // contain.
                if (strType != null && !strType.equalsIgnoreCase("null")) {
                    recording += "[" + value.getAsString("tname") + '-' + value.getAsString("recording") + "]";
                }
            }
            // Takes the first idle/login-time row. If that query returns nothing, get(0) throws
            // and the catch means no details notification is sent.
            ContentValues finalValues = finalList.get(0);
            finalValues.put("queuenames", result);
            finalValues.put("recording", recording);
            WSNotification.getInstance().sendNotification("notification_ulm_agent_details_update", "17", finalList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLoggedInAgents_AllQueues :: " + e);
        }
    }
    
    public void loadMissedCallsFromDB() {
        try {
            String queryMissCalls = WorldsmartQueriesList.QUERY_ULM_MISSEDCALLS_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryMissCalls, null);
            WSNotification.getInstance().sendNotification("notification_ulm_missedcalls_info_update", "8", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadMissedCalls :: " + e);
        }
    }
    
    public void loadQFiltersFromDB() {
        try {
            String queryfilters = WorldsmartQueriesList.QUERY_ULM_QUEUE_FILTERS_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryfilters, null);
            WSNotification.getInstance().sendNotification("notification_ulm_queue_filter_update", "17", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadULMFiltersFromDB] Exception :: " + e);
        }
    }
    
    public void loadViewFiltersFromDB() {
        try {
            String queryfilters = WorldsmartQueriesList.QUERY_ULM_VIEW_FILTERS_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryfilters, null);
            WSNotification.getInstance().sendNotification("notification_ulm_view_filter_update", "17", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadULMFiltersFromDB] Exception :: " + e);
        }
    }
    
    /**
     * Builds the queue info card. A missing or "null" queue name counts every waiting and active
     * call and every agent. A named queue uses the per-queue agent queries and counts only calls
     * whose tname matches.
     */
    public void loadQueueInfoFromDB(ContentValues values) {
        try {
            String queueName = null;
            if (values.containsKey("queue_name")) {
                queueName = values.getAsString("queue_name");
            }
            ArrayList<ContentValues> valuesList;
            ArrayList<ContentValues> logOffList;
            // The sorted copies are used only for their size here. If applySorting returned null,
            // size() throws and the card is not sent.
            int waitingCalls = getWaitingCallsMap().size();
            int activeCalls = getActiveCallsMap().size();
            if (queueName == null || queueName.equalsIgnoreCase("null")) {
                String loggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUE_SELECT;
                valuesList = UCCDBOperations.getInstance().getLocalList(loggedInAgents, null);
                loggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENTS_ALL_QUEUE_SELECT;
                logOffList = UCCDBOperations.getInstance().getLocalList(loggedInAgents, null);
            } else {
                String loggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_PER_QUEUE_SELECT;
                valuesList = UCCDBOperations.getInstance().getLocalList(loggedInAgents, queueName);
                loggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENTS_PER_QUEUE_SELECT;
                logOffList = UCCDBOperations.getInstance().getLocalList(loggedInAgents, queueName);
                waitingCalls = countQueueCalls(getWaitingCallsMap(), queueName);
                activeCalls = countQueueCalls(getActiveCallsMap(), queueName);
            }
            ContentValues value = new ContentValues();
            value.put("Logged-in Agents", "" + valuesList.size());
            value.put("Calls in Queue", "" + waitingCalls);
            value.put("Active Calls", "" + activeCalls);
            value.put("Logged-out Agents", "" + logOffList.size());
            // Adds the available and unavailable counts to the same ContentValues before it is
            // wrapped in the one-element list that is posted.
            findAvailableAndUnAvailableAgents(valuesList, value);
            ArrayList<Object> finalList = new ArrayList<>();
            finalList.add(value);
            WSNotification.getInstance().sendNotification("notification_ulm_queue_info_update", "", finalList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadQueueInfoFromDB] Exception :: " + e);
        }
    }
    
    /**
     * Counts calls whose "tname" equals the queue name, ignoring case. Values without a tname do
     * not match.
     */
    private int countQueueCalls(HashMap calls, String queueName) {
        int count = 0;
        for (Object call : calls.values()) {
            if (queueName.equalsIgnoreCase(((ContentValues) call).getAsString("tname")))
                count++;
        }
        return count;
    }
    
    /**
     * Lists the agents that a call can be pushed to in the queue, passing the logged-in user to
     * the query as well. The notification carries the queue name as its tag and the agent names as
     * its payload.
     */
    public void loadCallPushUsersFromDB(String queueName) {
        try {
            String loggedInAgents = WorldsmartQueriesList.QUERY_ULM_CALL_PUSH_USERS_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(loggedInAgents, queueName, ContactsHandler.getInstance().getLoggedInUser());
            ArrayList<String> agents = new ArrayList<>();
            for (ContentValues value : valuesList) {
                agents.add(value.getAsString("agentname"));
            }
            WSNotification.getInstance().sendNotification("notification_ulm_call_push_popup", queueName, agents);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadCallPushUsersFromDB] Exception :: " + e);
        }
    }
    
    /**
     * Loads the SLA KPI rows matching the unique id and posts them. An unknown id posts an empty
     * list.
     */
    public void getSLAKPIRecordFromDB(String uniqueId) {
        try {
            WSLog.writeInfoLog(TAG, "getSLAKPIRecordFromDB uniquqid :::: " + uniqueId);
            String loggedInAgents = WorldsmartQueriesList.QUERY_ULM_SLAKPI_RECORD_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(loggedInAgents, uniqueId);
            WSNotification.getInstance().sendNotification("notification_ulm_slakpi_record_update", "", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadSLAKPIRecordFromDB] Exception :: " + e);
        }
    }
    
    /**
     * Builds the detail list for one queue, limited to the sections switched on in the view
     * filters. Privileges, summaries, partial-login statuses and the user's queues are refreshed
     * first, so row rendering and availability checks see current data.
     */
    public void loadULMPerQueueDetails(String queueName) {
        try {
            ulmInfoMap.clear();
            
            getInstance().loadSupPrivileges();
            getInstance().loadULMSummary();
            getInstance().loadPartialLoginAgentsList();
            loadULMAgentQueues(ContactsHandler.getInstance().getLoggedInUser());
            
            ArrayList<ContentValues> finalList = new ArrayList<>();
            // The enabled filter names decide which sections appear. The section text must match
            // these literal titles exactly, because contains is case-sensitive.
            ArrayList<String> queueNames = UCCDBOperations.getInstance().getULMQueues(WorldsmartQueriesList.QUERY_ULM_VIEW_ENABLED_FILTERS_SELECT, "name");
            if (queueNames.contains("Logged-in Agents")) {
                ArrayList<ContentValues> details = new ArrayList<>();
                // A header row goes first in each section, so the flat finalList alternates header
                // and data rows in section order.
                details.add(getHeaderContentValues("Logged-in Agents"));
                String loggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_PER_QUEUE_SELECT;
                details.addAll(UCCDBOperations.getInstance().getLocalList(loggedInAgents, queueName));
                finalList.addAll(details);
                ulmInfoMap.put("Logged-in Agents", details);
            }
            if (queueNames.contains("Calls in Queue")) {
                ArrayList<ContentValues> details = new ArrayList<>();
                details.add(getHeaderContentValues("Calls in Queue"));
                HashMap<String, ContentValues> calls = getInstance().getWaitingCallsMap();
                for (String strKey : calls.keySet()) {
                    ContentValues value = calls.get(strKey);
                    // Waiting calls are filtered by queue ignoring case. A call without "tname"
                    // makes getAsString return null, which throws and stops the whole load.
                    if (value.getAsString("tname").equalsIgnoreCase(queueName))
                        details.add(value);
                }
                finalList.addAll(details);
                ulmInfoMap.put("Calls in Queue", details);
            }
            if (queueNames.contains("Active Calls")) {
                ArrayList<ContentValues> details = new ArrayList<>();
                details.add(getHeaderContentValues("Active Calls"));
                HashMap<String, ContentValues> calls = getInstance().getActiveCallsMap();
                for (String strKey : calls.keySet()) {
                    ContentValues value = calls.get(strKey);
                    if (value.getAsString("tname").equalsIgnoreCase(queueName))
                        details.add(value);
                }
                finalList.addAll(details);
                ulmInfoMap.put("Active Calls", details);
            }
            if (queueNames.contains("Logged-out Agents")) {
                ArrayList<ContentValues> details = new ArrayList<>();
                details.add(getHeaderContentValues("Logged-out Agents"));
                String logOffAgents = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENTS_PER_QUEUE_SELECT;
                details.addAll(UCCDBOperations.getInstance().getLocalList(logOffAgents, queueName));
                finalList.addAll(details);
                ulmInfoMap.put("Logged-out Agents", details);
            }
            if (queueNames.contains("Missed Calls")) {
                ArrayList<ContentValues> details = new ArrayList<>();
                details.add(getHeaderContentValues("Missed Calls"));
                String missedCalls = WorldsmartQueriesList.QUERY_ULM_MISSEDCALLS_PER_QUEUE_SELECT;
                details.addAll(UCCDBOperations.getInstance().getLocalList(missedCalls, queueName));
                finalList.addAll(details);
                ulmInfoMap.put("Missed Calls", details);
            }
            WSNotification.getInstance().sendNotification("notification_ulm_queue_visibility_details", "", finalList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadULMPerQueue :: " + e);
        }
    }
    
    /**
     * Same structure as the per-queue loader but across all queues: calls are taken unfiltered and
     * the all-queue queries are used. It also refills ulmLoggedInAgents with status rows.
     */
    public void loadULMAllQueueDetails() {
        try {
            ulmInfoMap.clear();
            ulmLoggedInAgents.clear();
            getInstance().loadSupPrivileges();
            getInstance().loadULMSummary();
            getInstance().loadPartialLoginAgentsList();
            loadULMAgentQueues(ContactsHandler.getInstance().getLoggedInUser());
            
            ArrayList<ContentValues> finalList = new ArrayList<>();
            ArrayList<ContentValues> details;
            // Refilled after the clear at the start, so the list always reflects only this load.
            ulmLoggedInAgents.addAll(UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_ULM_VIEW_LOGGEDINAGENTS_STATUS));
            ArrayList<String> queueNames = UCCDBOperations.getInstance().getULMQueues(WorldsmartQueriesList.QUERY_ULM_VIEW_ENABLED_FILTERS_SELECT, "name");
            if (queueNames.contains("Logged-in Agents")) {
                details = new ArrayList<>();
                details.add(getHeaderContentValues("Logged-in Agents"));
                String loggedInAgents = WorldsmartQueriesList.QUERY_ULM_LOGGEDIN_AGENTS_ALL_QUEUE_SELECT;
                details.addAll(UCCDBOperations.getInstance().getLocalList(loggedInAgents, null));
                finalList.addAll(details);
                ulmInfoMap.put("Logged-in Agents", details);
            }
            if (queueNames.contains("Calls in Queue")) {
                details = new ArrayList<>();
                details.add(getHeaderContentValues("Calls in Queue"));
                details.addAll(getInstance().getWaitingCallsMap().values());
                finalList.addAll(details);
                ulmInfoMap.put("Calls in Queue", details);
            }
            if (queueNames.contains("Active Calls")) {
                details = new ArrayList<>();
                details.add(getHeaderContentValues("Active Calls"));
                details.addAll(getInstance().getActiveCallsMap().values());
                finalList.addAll(details);
                ulmInfoMap.put("Active Calls", details);
            }
            if (queueNames.contains("Logged-out Agents")) {
                details = new ArrayList<>();
                details.add(getHeaderContentValues("Logged-out Agents"));
                String logOffAgents = WorldsmartQueriesList.QUERY_ULM_LOGOFF_AGENTS_ALL_QUEUE_SELECT;
                details.addAll(UCCDBOperations.getInstance().getLocalList(logOffAgents, null));
                finalList.addAll(details);
                ulmInfoMap.put("Logged-out Agents", details);
            }
            if (queueNames.contains("Missed Calls")) {
                details = new ArrayList<>();
                details.add(getHeaderContentValues("Missed Calls"));
                String missedCalls = WorldsmartQueriesList.QUERY_ULM_MISSEDCALLS_ALL_QUEUE_SELECT;
                details.addAll(UCCDBOperations.getInstance().getLocalList(missedCalls, null));
                finalList.addAll(details);
                ulmInfoMap.put("Missed Calls", details);
            }
            WSNotification.getInstance().sendNotification("notification_ulm_queue_visibility_details", "", finalList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadULMAllQueueDetails] Exception :: " + e);
        }
    }
    
    /**
     * Rebuilds partialLoginList from per-agent group counts. All groups available gives green, all
     * unavailable gives red, and a mix gives orange. For example, groups 3 with available 3 is
     * green, available 1 and unavailable 2 is orange.
     */
    public void loadPartialLoginAgentsList() {
        try {
            partialLoginList.clear();
            String query = WorldsmartQueriesList.QUERY_ULM_PARTIAL_AVAIALBLE_LIST;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(query, null);
            for (ContentValues value : valuesList) {
                String agentName = value.getAsString("agentname");
                // getAsInteger unboxing throws on a missing column, which ends the rebuild with
                // only the agents processed so far stored.
                int grpCount = value.getAsInteger("groups");
                int available = value.getAsInteger("available");
                int unavailable = value.getAsInteger("unavailable");
                if (grpCount == available)
                    partialLoginList.put(agentName, ULMConstants.ULM_ACD_STATUS_GREEN);
                else if (grpCount == unavailable)
                    partialLoginList.put(agentName, ULMConstants.ULM_ACD_STATUS_RED);
                else
                    partialLoginList.put(agentName, ULMConstants.ULM_ACD_STATUS_ORANGE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadPartialLoginAgentsList :: " + e);
        }
    }
    
    /**
     * Creates the section marker row. entry_type set to ULM_TYPE_PARENT is what distinguishes it
     * from the data rows it precedes.
     */
    public ContentValues getHeaderContentValues(String headerTitle) {
        ContentValues value = new ContentValues();
        try {
            value.put("entry_type", ULMConstants.ULM_TYPE_PARENT);
            value.put("title", headerTitle);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getHeaderContentValues] Exception : " + e);
        }
        return value;
    }
    
    /**
     * l_Time is the wrap-up end in epoch seconds, and the result is the remaining time as MM:SS.
     * For example, 125 s left gives minute 2 and second 5, so "02:05". Hours are discarded by the
     * % 3600.
     */
    public String getWrapUpTime(long l_Time, ContentValues value) {
        String displayWrapTime = "";
        try {
            int differVal = (int) ((l_Time) - (System.currentTimeMillis() / 1000));
            int minute = differVal % 3600 / 60;
            int second = differVal % 60;
            
            if (minute < 10)
                displayWrapTime = "0" + minute + ":";
            else
                displayWrapTime = minute + ":";
            if (second < 10)
                displayWrapTime = displayWrapTime + "0" + second;
            else
                displayWrapTime = displayWrapTime + second;
            
            // Wrap-up time has run out: reset the agent's wrap-up state
            if (minute <= 0 && second <= 0) {
                displayWrapTime = "00:00";
                ULMDBHandler.getInstance().updateAgentWrapupTime(value.getAsString("tname"), value.getAsString("agentname"), "0", "", -1, null, -1L);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getWrapUpTime :: " + e);
        }
        return displayWrapTime;
    }
    
    /**
     * Formats the time elapsed since the epoch-seconds value l_Time as DD:HH:MM:SS. For example,
     * 90,061 s breaks into 1 day, 1 h, 1 min and 1 s, giving "01:01:01:01".
     */
    public String getDisplayTime(long l_Time) {
        String displaytime = "";
        try {
            long differVal = (System.currentTimeMillis() / 1000) - l_Time;
            int second = (int) (differVal % 60);
            differVal = differVal / 60;
            int minute = (int) (differVal % 60);
            differVal = differVal / 60;
            int hour = (int) (differVal % 24);
            differVal = differVal / 24;
            // The day count is taken modulo 100000 and padded only below 10, so three-digit day
            // counts print without padding.
            int day = (int) (differVal % 100000);
            
            if (day < 10)
                displaytime = "0" + day + ":";
            else
                displaytime = day + ":";
            if (hour < 10)
                displaytime += "0" + hour + ":";
            else
                displaytime += hour + ":";
            if (minute < 10)
                displaytime += "0" + minute + ":";
            else
                displaytime += minute + ":";
            if (second < 10)
                displaytime += "0" + second;
            else
                displaytime += second;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getDisplayTime :: " + e);
        }
        return displaytime;
    }
    
    /**
     * Parses the start text as "yyyy-MM-dd HH:mm:ss" in the default time zone and returns the
     * elapsed time as DD:HH:MM:SS. Unparseable input is logged and "" is returned.
     */
    public String getAgentDisplayTime(String strStartDate) {
        String formattedDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The current time is formatted and parsed back with the same pattern, so both dates
            // are truncated to whole seconds before subtracting.
            String strCurrentTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Date startDate = format.parse(strStartDate);
            Date curDate = format.parse(strCurrentTime);
            // For example, a difference of 26 h 3 min 4 s gives days 1, hours 2, minutes 3 and
            // seconds 4, which format to "01:02:03:04".
            long milliseconds = curDate.getTime() - startDate.getTime();
            
            long seconds = milliseconds / 1000 % 60;
            long minutes = milliseconds / (60 * 1000) % 60;
            long hours = milliseconds / (60 * 60 * 1000) % 24;
            long days = milliseconds / (24 * 60 * 60 * 1000);
            
            String secString = "" + seconds;
            String minString = "" + minutes;
            String hrString = "" + hours;
            String daysString = "" + days;
            if (seconds <= 9) secString = ("0" + seconds);
            else if (seconds == 0) secString = "00";
            if (minutes <= 9) minString = ("0" + minutes);
            else if (minutes == 0) minString = "00";
            if (hours <= 9) hrString = "0" + hrString;
            else if (hours == 0) hrString = "00";
            if (days <= 9) daysString = "0" + daysString;
            else if (days == 0) daysString = "00";
            
            formattedDate = daysString + ":" + hrString + ":" + minString + ":" + secString;
        } catch (Exception e) {
            Log.e(TAG, "Exception in getDurationFromDate : " + e);
        }
        return formattedDate;
    }
    
    /**
     * The logged-in user always has the privilege for themselves. Others are looked up with the
     * same key form loadSupPrivileges used for the current visibility setting.
     */
    public boolean isLogOffPrivAvailable(String strAgent, String tName) {
        boolean isHaving = false;
        try {
            int visbilty = WSSharePreferences.getInstance().getIntParam("key_ulm_visbilty");
            if (visbilty == 0) {
                isHaving = ((logOffPrivsMap.get(strAgent) != null) || strAgent.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()));
            } else {
                isHaving = ((logOffPrivsMap.get(strAgent + '_' + tName) != null) || strAgent.equalsIgnoreCase(ContactsHandler.getInstance().getLoggedInUser()));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isLogOffPrivAvailable :: " + e);
        }
        return isHaving;
    }
    
    /**
     * Visibility is passed in by the caller. 1 checks the "agent_queue" key, 0 checks the agent
     * alone, and any other value returns false.
     */
    public boolean isHavingRecPriv(String queueName, String agentName, int visbilty) {
        try {
            if (visbilty == 1) {
                return recPrivsMap.containsKey(agentName + "_" + queueName);
            } else if (visbilty == 0) {
                return recPrivsMap.containsKey(agentName);
            }
            return false;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isHavingRecPriv] Exception : " + e);
            return false;
        }
    }
    
    /**
     * supervisormodes is a colon-separated list, and the recording privilege is its fourth field
     * equal to "1". For example, "0:1:0:1" gives true and "1:1:1:0" gives false. A value with
     * fewer than four fields throws, is logged, and yields false.
     */
    public boolean getRecPriv(ContentValues value) {
        boolean recPriv = false;
        if (value == null) {
            return recPriv;
        }
        try {
            String supMode = value.getAsString("supervisormodes").split(":")[3];
            if (supMode != null && supMode.equalsIgnoreCase("1"))
                recPriv = true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isHavingRecPriv] Exception : " + e);
        }
        return recPriv;
    }
    
    /**
     * Looks up the logged-in user's pull-out privilege row for the queue under the "agent_queue"
     * key. It returns null when the map is empty or the pair has no row.
     */
    public ContentValues getCallPullPrivs(String queueName) {
        String agentName = ContactsHandler.getInstance().getLoggedInUser();
        if (callPullPrivsMap.size() == 0 || callPullPrivsMap.get(agentName + '_' + queueName) == null)
            return null;
        return (ContentValues) callPullPrivsMap.get(agentName + '_' + queueName);
    }
    
    /**
     * Turns every map entry into a POST name/value pair via toString and sends it as async task 23
     * to "mobile_serverconnect". A null value throws, and the request is not sent. Parameter order
     * follows HashMap iteration and is not fixed.
     */
    public void sendWebServerReq(HashMap parseMap) {
        try {
            Iterator iterator = parseMap.keySet().iterator();
            List<NameValuePair> postParameters = new ArrayList<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                postParameters.add(new BasicNameValuePair(key, parseMap.get(key).toString()));
            }
            String[] taskParams = new String[]{"23", "mobile_serverconnect"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendWebServerReq :: " + e);
        }
    }
    
    /**
     * Same conversion as sendWebServerReq, but sent as task 61 to "mobile_ulmrecdetails", whose
     * response processRecDetails is given.
     */
    public void sendRecDetailsServerReq(HashMap parseMap) {
        try {
            Iterator iterator = parseMap.keySet().iterator();
            List<NameValuePair> postParameters = new ArrayList<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                postParameters.add(new BasicNameValuePair(key, parseMap.get(key).toString()));
            }
            String[] taskParams = new String[]{"61", "mobile_ulmrecdetails"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendRecDetailsServerReq :: " + e);
        }
    }
    
    /**
     * Requests the view filters as task 64. The response is expected to reach
     * processViewFilterUpdates.
     */
    public void getViewFiltersFromServer() {
        try {
            
            HashMap sent_param_values = new HashMap();
            sent_param_values.put("asyc_id", 64);
            sent_param_values.put("origin", "mobile_lmdataprovider");
            sent_param_values.put("reqtype", "getviewfilters");
    
            Iterator iterator = sent_param_values.keySet().iterator();
            List<NameValuePair> postParameters = new ArrayList<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                postParameters.add(new BasicNameValuePair(key, sent_param_values.get(key).toString()));
            }
            String[] taskParams = new String[]{"64", "mobile_lmdataprovider"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getViewFiltersFromServer] Exception :: " + e);
        }
    }
    
    /**
     * Requests the queue filters as task 63 with reqtype "getqfilters".
     */
    public void getQFiltersFromServer() {
        try {
            
            HashMap sent_param_values = new HashMap();
            sent_param_values.put("asyc_id", 63);
            sent_param_values.put("origin", "mobile_lmdataprovider");
            sent_param_values.put("reqtype", "getqfilters");
            
            Iterator iterator = sent_param_values.keySet().iterator();
            List<NameValuePair> postParameters = new ArrayList<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                postParameters.add(new BasicNameValuePair(key, sent_param_values.get(key).toString()));
            }
            String[] taskParams = new String[]{"63", "mobile_lmdataprovider"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendRecDetailsServerReq :: " + e);
        }
    }
    
    /**
     * Runs a local database load off the calling thread. iUserData becomes "asyc_id", which
     * selects the branch in AsyncDBListener.executeTask, for example 6 for logged-in and 7 for
     * logged-off agents.
     */
    public void processToLoadAgentsFromDB(int iUserData) {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", iUserData);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadAgentsFromDB :: " + e);
        }
    }
    
    /**
     * Schedules asyc_id 3, which runs loadMissedCallsFromDB on the pool.
     */
    public void processToLoadMissedCalls() {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", 3);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadMissedCallsFromDB :: " + e);
        }
    }
    
    /**
     * Schedules asyc_id 19, the all-queues summary and queue split in loadAllQueuesSummary.
     */
    public void loadULMQueuesFromDB() {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", 19);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadULMQueuesFromDB] Exception :: " + e);
        }
    }
    
    /**
     * Schedules asyc_id 4. The AsyncDBListener switch shown has no case 4, so no load runs from
     * that listener.
     */
    public void loadSlaKpiFromDB() {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", 4);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadSlaKpiFromDB :: " + e);
        }
    }
    
    /**
     * Schedules asyc_id 9 with the unique id, which getSLAKPIRecordFromDB reads back from the same
     * ContentValues.
     */
    public void loadSlaKpiRecordFromDB(String uniqueid) {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", 9);
            params.put("uniqueid", uniqueid);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadSlaKpiFromDB :: " + e);
        }
    }
    
    /**
     * Passes the agent name under "agentname" for the branch chosen by iUserData, such as 17 for
     * the agent's queues.
     */
    public void processToLoadULMAgentsGroups(int iUserData, String strAgent) {
        try {
            WSLog.writeInfoLog(TAG, "loadULMAgentsGroups strAgent : " + strAgent);
            ContentValues params = new ContentValues();
            params.put("asyc_id", iUserData);
            params.put("agentname", strAgent);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadAgentsFromDB :: " + e);
        }
    }
    
    /**
     * Passes agent and queue under "agentname" and "tname", which branch 18 forwards to
     * loadULMAgentDetails.
     */
    public void processToLoadULMAgentsDetails(int iUserData, String agentName, String queueName) {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", iUserData);
            params.put("agentname", agentName);
            params.put("tname", queueName);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadULMAgentsDetails :: " + e);
        }
    }
    
    /**
     * Omits "queuename" when it is null. With id 20, the listener then loads all queues instead of
     * a single queue.
     */
    public void processToLoadULMPerQueueDetails(int iUserData, String queueName) {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", iUserData);
            if (queueName != null) {
                params.put("queuename", queueName);
            }
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadULMPerQueueDetails :: " + e);
        }
    }
    
    /**
     * Returns the "callduration" of the first active call whose agent matches, ignoring case, or
     * "" if none does. With several matches, the one returned depends on HashMap iteration order.
     */
    public String getAcdCallAcceptTime(String buddyName) {
        ContentValues value;
        String duration = "";
        try {
            Iterator iterator = activeCallsMap.keySet().iterator();
            String agent;
            while (iterator.hasNext()) {
                agent = iterator.next().toString();
                value = (ContentValues) activeCallsMap.get(agent);
                if (value.getAsString("agentname").equalsIgnoreCase(buddyName)) {
                    duration = value.getAsString("callduration");
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getAcdCallAcceptTime :: " + e);
        }
        return duration;
    }
    
    /**
     * Matches waiting calls on "callerid" rather than the map key and returns that call's
     * "callduration", or "".
     */
    public String getWaitCallAcceptTime(String callerNum) {
        ContentValues value;
        String duration = "";
        try {
            Iterator iterator = waitingCallsMap.keySet().iterator();
            String agent;
            while (iterator.hasNext()) {
                agent = iterator.next().toString();
                value = (ContentValues) waitingCallsMap.get(agent);
                if (value.getAsString("callerid").equalsIgnoreCase(callerNum)) {
                    duration = value.getAsString("callduration");
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getAcdCallAcceptTime :: " + e);
        }
        return duration;
    }
    
    /**
     * Matches non-ACD calls on "caller" and returns their "time" field, or "" when no call
     * matches.
     */
    public String getNonAcdCallAcceptTime(String callerNum) {
        ContentValues value;
        String nonACDCallTime = "";
        try {
            Iterator iterator = nonAcdCallsMap.keySet().iterator();
            String agent;
            while (iterator.hasNext()) {
                agent = iterator.next().toString();
                value = (ContentValues) nonAcdCallsMap.get(agent);
                if (value.getAsString("caller").equalsIgnoreCase(callerNum)) {
                    nonACDCallTime = value.getAsString("time");
                    break;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getAcdCallAcceptTime :: " + e);
        }
        return nonACDCallTime;
    }
    
    /**
     * Sends a pull or push for the call identified by its uniqueid and queue through the shared
     * web request. strEventType decides which action the server performs.
     */
    public void sendCall_Pull_Push_ServerReq(String strBuddy, ContentValues values, String strEventType) {
        try {
            String strUniqueId = values.getAsString("uniqueid");
            String strQueueName = values.getAsString("tname");
            HashMap hashMap = new HashMap();
            hashMap.put("asyc_id", 15);
            hashMap.put("origin", "mobile_serverconnect");
            hashMap.put("buddyname", strBuddy);
            hashMap.put("uniqueid", strUniqueId);
            hashMap.put("queuename", strQueueName);
            hashMap.put("eventtype", strEventType);
            ULMHandler.getInstance().sendWebServerReq(hashMap);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendCall_Pull_Push_ServerReq :: " + e);
        }
    }
    
    public void sendStartStopReqToServer(ContentValues values, int agentType, String recordingType) {
        try {
            String strSupervisor = ContactsHandler.getInstance().getLoggedInUser().replace("@", "-").replace(".", "-");
            String strQueueName = values.getAsString("tname");
            String strAgentId = "";
            String strUniqueId = "";
            if (agentType == 1) {
                strAgentId = values.getAsString("agentname");
                strUniqueId = values.getAsString("uniqueid");
            } else if (agentType == 2) {
                strAgentId = values.getAsString("caller");
                strAgentId = strAgentId.replace("@", "-").replace(".", "-");
                strUniqueId = values.getAsString("callid");
            }
            WSLog.writeInfoLog(TAG, "[sendStartStopReqToServer] strSupervisor :: " + strSupervisor + " :: recording_Type :: " + recordingType + " :: strQueueName :: " + strQueueName + " :: strAgentId :: " + strAgentId + " :: strUniqueId :: " + strUniqueId);
            HashMap hashMap = new HashMap();
            hashMap.put("asyc_id", 16);
            hashMap.put("origin", "mobile_serverconnect");
            hashMap.put("supervisor", strSupervisor);
            hashMap.put("recordingstatus", recordingType);
            hashMap.put("queuename", strQueueName);
            hashMap.put("buddyname", strAgentId);
            hashMap.put("caller", ContactsHandler.getInstance().getLoggedInUser());
            hashMap.put("uniqueid", strUniqueId);
            hashMap.put("eventtype", "ulm_start_stop_recording");
            hashMap.put("recordingtype", "13");
            hashMap.put("username", ContactsHandler.getInstance().getLoggedInUser());
            ULMHandler.getInstance().sendWebServerReq(hashMap);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendStartStopReqToServer :: " + e);
        }
    }
    
    /**
     * Prepares a supervisor call-option request (such as monitor) and sends it through
     * sendRequestForUpdatedRegisterPhones. The phone settings are refreshed first, and the request
     * goes out only if the chosen monitoring phone is registered.
     */
    public void processULMCallOptionClick(Context context, ContentValues value, int iCallType, int iSupMode, String eventType) {
        try {
            if (ContactsHandler.getInstance().getLoggedInUser() == null)
                return;
    
            int phoneType = WSSharePreferences.getInstance().getIntParam("ulm_call_monitor_phone_type");
            String strSupervisor = ContactsHandler.getInstance().getLoggedInUser().replace("@", "-").replace(".", "-");
            String caller = ContactsHandler.getInstance().getLoggedInUser();
            if (phoneType != 0 && phoneType != -1 && phoneType != 8) {
                if (phoneType == 1)
                    caller = caller.replace("@", "1-").replace(".", "-");
                else if (phoneType == 2)
                    caller = caller.replace("@", "2-").replace(".", "-");
            } else if (caller.contains("@") || caller.contains(".")) {
                caller = caller.replace("@", "-").replace(".", "-");
            }
            String queueName = value.getAsString("tname");
            String callee = "";
            String uniqueid = "";
            
            // iCallType 1 is an ACD agent row, which uses agentname and uniqueid.
            if (iCallType == 1) {
                String strAgentId = value.getAsString("agentname");
                uniqueid = value.getAsString("uniqueid");
                callee = strAgentId.replace("@", "-").replace(".", "-");
            } else {
                // Non-ACD rows default to calltype 2 when the field is absent. Type 1 uses the
                // "caller" side and others the "callee" side, and the queue name is overwritten
                // with the caller value.
                int callType = 2;
                String calltype = value.getAsString("calltype");
                if (calltype != null) {
                    callType = Integer.parseInt(value.getAsString("calltype"));
                }
                if (callType == 1) {
                    callee = value.getAsString("caller");
                } else {
                    callee = value.getAsString("callee");
                }
                uniqueid = value.getAsString("callid");
                queueName = value.getAsString("caller");
            }
            ContactsHandler.getInstance().getLoggedInUserExtension(callee);
            
            ContentValues values = new ContentValues();
            values.put("supervisor", strSupervisor);
            values.put("queuename", queueName);
            values.put("eventtype", eventType);
            values.put("buddyname", callee);
            values.put("uniqueid", uniqueid);
            values.put("caller", caller);
            values.put("sup_mode", iSupMode);
            values.put("phonetype", phoneType + "");
            values.put("req_type", "mobile_serverconnect");
            
            sendRequestForUpdatedRegisterPhones(values, context);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendSupModeRequestToServer :: " + e);
        }
    }
    
    /**
     * Sends an agent availability change as an "acdoptions" event. iEntryType 1 scopes it to the
     * row's queue, and other values send an empty queue. The comment is added only when non-empty.
     */
    public void sendAgentAvaiUnAvailReq(ContentValues values, int iEntryType, String strComment, int status) {
        try {
            String agentName = values.getAsString("agentname");
            String queueName = "";
            if (iEntryType == 1) {
                queueName = values.getAsString("tname");
            }
            // replaceAll takes regular expressions, so the dot is escaped to replace literal dots
            // only. "a.b@c" becomes "a-b-c".
            String callee = agentName.replaceAll("@", "-").replaceAll("\\.", "-");
            
            HashMap hashMap = new HashMap();
            hashMap.put("asyc_id", 15);
            hashMap.put("origin", "mobile_serverconnect");
            hashMap.put("buddyname", callee);
            hashMap.put("queuename", queueName);
            hashMap.put("groupname", queueName);
            hashMap.put("status_type", status);
            hashMap.put("eventtype", "acdoptions");
            hashMap.put("username", ContactsHandler.getInstance().getLoggedInUser());
            if (strComment != null && !strComment.isEmpty())
                hashMap.put("comment", strComment);
            ULMHandler.getInstance().sendWebServerReq(hashMap);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAgentAvaiUnAvailReq] Exception :: " + e);
        }
    }
    
    /**
     * Builds a recording-options request from the dialog JSON. ratio joins recCalls and
     * outofCalls, so 1 and 5 give "1:5". Start and end are filled only for recordflag "15".
     */
    public void sendRecOptServerReq(String callee, JSONObject dataObject) {
        try {
            String recordType = dataObject.getString("recordflag");
            HashMap hashMap = new HashMap();
            String strSupervisor = ContactsHandler.getInstance().getLoggedInUser().replace("@", "-").replaceAll("\\.", "-");
            hashMap.put("asyc_id", 62);
            hashMap.put("origin", "mobile_serverconnect");
            hashMap.put("eventtype", "ulm_start_stop_recording");
            hashMap.put("buddyname", callee);
            hashMap.put("queuename", dataObject.getString("GroupName"));
            hashMap.put("recordingtype", recordType);
            hashMap.put("ratio", dataObject.getString("recCalls") + ":" + dataObject.getString("outofCalls"));
            
            String strStartDate = "", strStartTime = "", strEndDate = "", strEndTime = "";
            if (recordType.equalsIgnoreCase("15")) {
                // Each time is split on a space into date and time parts. A value without a space
                // makes index 1 throw, and nothing is sent.
                String startTime[] = dataObject.getString("starttime").split(" ");
                String endTime[] = dataObject.getString("endtime").split(" ");
                strStartDate = startTime[0];
                strStartTime = startTime[1];
                strEndDate = endTime[0];
                strEndTime = endTime[1];
            }
            
            hashMap.put("startdate", strStartDate);
            hashMap.put("starttime", strStartTime);
            hashMap.put("enddate", strEndDate);
            hashMap.put("endtime", strEndTime);
            hashMap.put("timezone", UCCHelper.getInstance().getUserTimeZone());
            hashMap.put("uniqueid", "");
            // A missing "checked" key sends "0", and a present key sends "1" only when its boolean
            // is true.
            String checkStatus = "0";
            if (dataObject.has("checked")) {
                checkStatus = "1";
                if (!dataObject.getBoolean("checked")) {
                    checkStatus = "0";
                }
            }
            hashMap.put("recordingstatus", checkStatus);
            hashMap.put("supervisor", strSupervisor);
            hashMap.put("username", ContactsHandler.getInstance().getLoggedInUser());
            ULMHandler.getInstance().sendWebServerReq(hashMap);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRecOptServerReq] Exception :: " + e);
        }
    }
    
    /**
     * Asks for recording details of one agent, with the user's time zone, through
     * sendRecDetailsServerReq as task 61.
     */
    public void sendRecDetailsReqToServer(String agent) {
        try {
            HashMap sent_param_values = new HashMap();
            sent_param_values.put("asyc_id", 61);
            sent_param_values.put("origin", "mobile_ulmrecdetails");
            sent_param_values.put("usertimezone", UCCHelper.getInstance().getUserTimeZone());
            sent_param_values.put("buddyid", agent);
            ULMHandler.getInstance().sendRecDetailsServerReq(sent_param_values);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendRecDetailsReqToServer :: " + e);
        }
    }
    
    /**
     * Schedules a local load by id. The listener maps 22 to queue filters and 23 to view filters.
     */
    public void loadULMFilters(int iUserData) {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", iUserData);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadQueueFilters] Exception :: " + e);
        }
    }
    
    /**
     * Leaves out "queue_name" for null or the text "null". loadQueueInfoFromDB then takes its
     * all-queues branch.
     */
    public void loadQueueInfo(String queueName) {
        try {
            ContentValues params = new ContentValues();
            params.put("asyc_id", 24);
            WSLog.writeInfoLog(TAG, "loadQueueInfo : " + queueName);
            if (queueName != null && !queueName.equalsIgnoreCase("null"))
                params.put("queue_name", queueName);
            
            WSLocalAsyncTask task = new WSLocalAsyncTask();
            task.setListener(new AsyncDBListener());
            task.setContentValues(params);
            task.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadQueueInfo] Exception :: " + e);
        }
    }
    
    /**
     * Wraps the filter data with opcode 20011, the user and the site id, and sends it through
     * ULMHelper. accumulate stores the data as a plain string value inside the JSON.
     */
    public void sendQFiltersReqToServer(String qFiltersData) {
        try {
            JSONObject json = new JSONObject();
            json.put("opcode", 20011);
            json.put("agentid", ContactsHandler.getInstance().getLoggedInUser());
            json.put("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
            json.accumulate("queuefilterjson", qFiltersData);
    
            ContentValues value = new ContentValues();
            value.put("asyc_id", 56);
            value.put("req_type", "apihandler_req_type");
            value.put("groupinfo", json.toString());
            value.put("opcode", 20011);
            value.put("origin", 56);
            value.put("xmltag", "response");
            ULMHelper.getInstance().sendULMAPIReq(value);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendULMFiltersReqToServer] Exception :: " + e);
        }
    }
    
    /**
     * The filter text is parsed as a JSON object first, so malformed input throws here and no
     * request is sent. It is then nested under "ulmviewfiltersjson" with opcode 20012.
     */
    public void sendViewFiltersReqToServer(String qFiltersData) {
        try {
            WSLog.writeInfoLog(TAG, "sendViewFiltersReqToServer 1111 : " + qFiltersData);
            JSONObject jsonView = new JSONObject(qFiltersData);
            WSLog.writeInfoLog(TAG, "");
            JSONObject json = new JSONObject();
            json.put("opcode", 20012);
            json.put("agentid", ContactsHandler.getInstance().getLoggedInUser());
            json.put("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
            json.accumulate("ulmviewfiltersjson", jsonView);
    
            ContentValues value = new ContentValues();
            value.put("asyc_id", 56);
            value.put("req_type", "apihandler_req_type");
            value.put("groupinfo", json.toString());
            value.put("opcode", 20012);
            value.put("origin", 56);
            value.put("xmltag", "response");
            ULMHelper.getInstance().sendULMAPIReq(value);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendViewFiltersReqToServer] Exception :: " + e);
        }
    }
    
    /**
     * Asks for the agent's per-queue login/logout settings as task 69 with reqtype
     * "getloginlogout".
     */
    public void getLoginLogoutDetailsFromServer(String agentName) {
        try {
            HashMap sent_param_values = new HashMap();
            sent_param_values.put("asyc_id", 69);
            sent_param_values.put("origin", "mobile_lmdataprovider");
            sent_param_values.put("reqtype", "getloginlogout");
            sent_param_values.put("sagentid", agentName);
    
            Iterator iterator = sent_param_values.keySet().iterator();
            List<NameValuePair> postParameters = new ArrayList<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                postParameters.add(new BasicNameValuePair(key, sent_param_values.get(key).toString()));
            }
            String[] taskParams = new String[]{"69", "mobile_lmdataprovider"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getLoginLogoutDetailsFromServer :: " + e);
        }
    }
    
    /**
     * Stores the agent's per-queue login/logout settings. An empty reply or empty "data" posts the
     * update notification without writing. ProcessingRequired equal to 1 posts a retry
     * notification instead and stores nothing.
     */
    public void processloginLogoutresponce(BufferedReader in) {
        try {
            StringBuilder string = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                string.append(line);
            }
            // Parse the JSON String
            JSONObject main_jsonObject = new JSONObject(string.toString());
            if (main_jsonObject.length() == 0) {
                WSLog.writeErrLog(TAG, "[processloginLogoutresponce] no data received from server");
                WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_server_update", "");
                return;
            }
            // "status" holds a JSON object encoded as a string, so it is read as a string and
            // parsed a second time.
            String statusObject = main_jsonObject.getString("status");
            JSONObject dataObject = main_jsonObject.getJSONObject("data");
            JSONObject obg_statusObject = new JSONObject(statusObject);
            if (obg_statusObject.has("ProcessingRequired")) {
                boolean bProcResp = (obg_statusObject.getInt("ProcessingRequired") == 1);
                if (bProcResp) {
                    WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_server_again", "");
                    return;
                }
            }
            if (dataObject.length() == 0) {
                WSLog.writeErrLog(TAG, "[processloginLogoutresponce] no data received from server");
                WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_server_update", "");
                return;
            }
            JSONObject obg_jsonObject;
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            ContentValues value;
            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each entry under "data" becomes one ULMAGENTQUEUEDETAILS row. A missing field
                // throws and discards the whole batch before the insert.
                obg_jsonObject = dataObject.getJSONObject(key);
                value = new ContentValues();
                value.put("tname", obg_jsonObject.getString("groupname"));
                value.put("agentname", obg_jsonObject.getString("agentid"));
                value.put("persistentlogin", obg_jsonObject.getString("persistentlogin"));
                value.put("loginstatus", obg_jsonObject.getString("loginstatus"));
                value.put("groupcode", obg_jsonObject.getString("groupcode"));
                valuesList.add(value);
            }
            UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMAGENTQUEUEDETAILS", valuesList);
            WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_server_update", "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processloginLogoutresponce] Exeption :: " + e);
        }
    }
    
    /**
     * Loads stored queue login details for one agent and posts them with tag "17".
     */
    public void loadAgentLoginLogoutDetails(String buddyName) {
        try {
            String queryLoggedInAgents = WorldsmartQueriesList.ULM_AGENT_QUEUES_DETAILS_SELECT;
            ArrayList<ContentValues> valuesList = UCCDBOperations.getInstance().getLocalList(queryLoggedInAgents, buddyName);
            WSNotification.getInstance().sendNotification("notification_ulm_agent_queues_db_update", "17", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLoggedInAgents_AllQueues :: " + e);
        }
    }
    
    /**
     * Saves the agent's queue login choices as task 70. The persistent flag selects between the
     * two loginlogouttype values, and the choices are sent in the compact form
     * getLoginlogoutString builds.
     */
    public void sendLoginLogoutDetailsToServer(JSONObject valuesJson, boolean isPersistentEnabled, String buddyName) {
        try {
            HashMap sent_param_values = new HashMap();
            sent_param_values.put("asyc_id", 70);
            sent_param_values.put("origin", "mobile_serverconnect");
            sent_param_values.put("eventtype", "loginlogoutsaving");
            sent_param_values.put("username", buddyName);
            sent_param_values.put("buddyname", buddyName);
            if (isPersistentEnabled)
                sent_param_values.put("loginlogouttype", "agtpersistentlogopt");
            else
                sent_param_values.put("loginlogouttype", "agtmultiqueuelogopt");
            sent_param_values.put("loginlogoutdata", getLoginlogoutString(valuesJson));
    
            Iterator iterator = sent_param_values.keySet().iterator();
            List<NameValuePair> postParameters = new ArrayList<>();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next().toString();
                postParameters.add(new BasicNameValuePair(key, sent_param_values.get(key).toString()));
            }
            String[] taskParams = new String[]{"70", "mobile_serverconnect"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendLoginLogoutDetailsToServer :: " + e);
        }
    }
    
    /**
     * Lists keys set to true, then "#", then keys set to false, each followed by a comma, in the
     * order the keys iterator returns them. For example, {"Q1":true,"Q2":false,"Q3":true} gives
     * "Q1,Q3,#Q2,". A non-boolean value throws and returns the text built so far.
     */
    private String getLoginlogoutString(JSONObject valuesJson) {
        String enabled = "";
        try {
            Iterator<String> keys = valuesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (valuesJson.getBoolean(key))
                    enabled += key + ",";
            }
            enabled += "#";
            keys = valuesJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!valuesJson.getBoolean(key))
                    enabled += key + ",";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getLoginlogoutString :: " + e);
        }
        return enabled;
    }
    
    /**
     * Rebuilds ULMQUEUES from the response. The table is truncated only for a non-empty object, so
     * an empty reply keeps the stored filters. Each key's object supplies six fields in the insert
     * template's argument order.
     */
    public void insertQFilterInfo(JSONObject jsonObjectMain) {
        try {
            JSONObject obg_jsonObject;
            ArrayList<String> queryList = new ArrayList<>();
            if (jsonObjectMain != null && jsonObjectMain.length() > 0) {
                UCCDBOperations.getInstance().truncateDataInTable("ULMQUEUES");
            }
            // A null argument skips the truncate but fails here on keys(), so nothing is written.
            Iterator<String> keys = jsonObjectMain.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                obg_jsonObject = jsonObjectMain.getJSONObject(key);
                String str_query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_Q_FILTER_INSERT, new String[]{obg_jsonObject.getString("groupname"),
                                                                                                                obg_jsonObject.getString("isactive"),
                                                                                                                obg_jsonObject.getString("groupid"),
                                                                                                                obg_jsonObject.getString("isacdenabled"),
                                                                                                                obg_jsonObject.getString("grptype"),
                                                                                                                obg_jsonObject.getString("persistentlogin")});
                queryList.add(str_query);
            }
            UCCDBOperations.getInstance().executeQueries(queryList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertQFilterInfo] Exeption :: " + e);
        }
    }
    
    /**
     * Adds "Available Agents" and "Unavailable Agents" to values. status_type 1 counts as
     * available, and an agent whose partial status is orange also counts as available. Otherwise
     * status_type 2 counts as unavailable, and anything else counts as neither.
     */
    private void findAvailableAndUnAvailableAgents(ArrayList<ContentValues> valuesList, ContentValues values) {
        if (valuesList == null)
            return;
        try {
            int availableAgents = 0;
            int unavailableAgents = 0;
            for (ContentValues value : valuesList) {
                String agentName = value.getAsString("agentname");
                if (value.getAsInteger("status_type") == 1) {
                    availableAgents += 1;
                    continue;
                }
                // Partially logged-in agents are counted as available
                if (partialLoginList.size() > 0 && partialLoginList.containsKey(agentName)) {
                    // For example, an agent with status_type 2 but partial status orange is
                    // counted available, and the status_type 2 check below is skipped through
                    // continue.
                    int status = partialLoginList.getAsInteger(agentName);
                    if (status == ULMConstants.ULM_ACD_STATUS_ORANGE) {
                        availableAgents += 1;
                        continue;
                    }
                }
                if (value.getAsInteger("status_type") == 2) {
                    unavailableAgents += 1;
                }
            }
            values.put("Available Agents", availableAgents);
            values.put("Unavailable Agents", unavailableAgents);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[findAvailableAndUnAvailableAgents] Exception :: " + e);
        }
    }
    
    /**
     * Sorts entries by numeric "callduration", ascending, and copies them into a LinkedHashMap so
     * the order survives. If any entry lacks a numeric duration, the parse throws and null is
     * returned.
     */
    private HashMap applySorting(HashMap hmap) {
        HashMap sortedMap = null;
        try {
            List<Map.Entry<String, ContentValues>> list = new LinkedList<>(hmap.entrySet());
            Collections.sort(list, (i1, i2) -> {
                long call1 = Long.parseLong(i1.getValue().getAsString("callduration"));
                long call2 = Long.parseLong(i2.getValue().getAsString("callduration"));
                return Long.valueOf(call1).compareTo(call2);
            });
    
            sortedMap = new LinkedHashMap<>();
            for (Map.Entry<String, ContentValues> entry : list) {
                sortedMap.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[applySorting] Exception :: " + e);
        }
        return sortedMap;
    }
    
    /**
     * Saves the chosen monitoring phone type with opcode 10004. The local preference is written
     * only when the JSON response handler runs for id 2122023, and the saved toast appears on
     * completion.
     */
    public void sendReqToSaveULMCallMonitor(int phoneType) {
        try {
            JSONObject json = new JSONObject();
            json.put("opcode", "10004");
            json.put("agentid", ContactsHandler.getInstance().getLoggedInUser());
            json.put("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
            json.put("phonetype", String.valueOf(phoneType));
            
            ContentValues value = new ContentValues();
            value.put("asyc_id", 2122023);
            value.put("phonetype", phoneType);
            List<NameValuePair> list = new ArrayList<>();
            
            value.put("opcode", "10004");
            value.put("groupinfo", json.toString());
            value.put("req_type", "apihandler_req_type");
            
            WebUccAsyncTask task = new WebUccAsyncTask();
            task.setListener(new AsyncWebServerListener());
            task.setHeaderNameValuePairs(list);
            task.setContentValues(value);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendReqToGetOrSaveSpeedDialDetails] Exception : " + e);
        }
    }
    
    /**
     * Applies a pushed "call_monitor_from" change. The msg field holds JSON whose value is parsed
     * as an int and saved as the monitoring phone type.
     */
    public void processDynamicULMCallMonitorFrom(XMLParser myParser) {
        try {
            String strOpcode = myParser.getData("Message", "msg");
            if (strOpcode == null || strOpcode.isEmpty())
                return;
            JSONObject json = new JSONObject(strOpcode);
            String phone_type = json.getString("call_monitor_from");
            WSSharePreferences.getInstance().setIntParam("ulm_call_monitor_phone_type", Integer.parseInt(phone_type));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processDynamicULMCallMonitorFrom] Exception : " + e);
        }
    }
    
    /**
     * Returns early without a network, so the server is not asked and no error reaches the caller.
     * Otherwise it requests the monitoring phone setting for the site.
     */
    public void sendRequestForCallMonitoringPhoneTypeSettings() {
        try {
            if (!APPMediator.getInstance().isNetworkAvailable()) {
                WSLog.writeErrLog(TAG, "[sendRequestForCallMonitoringPhoneTypeSettings] No Internet Available : ");
                return;
            }
            List<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("reqtype", "callmonitor_from"));
            postParameters.add(new BasicNameValuePair("siteid", WSSharePreferences.getInstance().getIntParam("siteid") + ""));

            String[] taskParams = new String[]{"7122023", "mobile_settings"};
            WebServerInteraction webServerInteraction = new WebServerInteraction();
            webServerInteraction.headerNameValuePairs = postParameters;
            webServerInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), taskParams);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRequestForCallMonitoringPhoneTypeSettings] Exception : " + e);
        }
    }
    
    /**
     * Checks that the registration field for the selected phone type is non-blank. Type 0 uses the
     * softphone field, 1 and 2 the two IP fields, and 8 the mobile field. Any other type counts as
     * not registered.
     */
    private boolean isSelectedPhoneTypeRegistered() {
        boolean isRegistered = false;
        try {
            int iphone_type = WSSharePreferences.getInstance().getIntParam("ulm_call_monitor_phone_type");
            
            switch (iphone_type) {
                case 0:
                    String softphone = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_softphone");
                    if (softphone == null || softphone.trim().isEmpty())
                        return false;
                    break;
                case 1:
                    String ip1 = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_ip1");
                    if (ip1 == null || ip1.trim().isEmpty())
                        return false;
                    break;
                case 2:
                    String ip2 = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_ip2");
                    if (ip2 == null || ip2.trim().isEmpty())
                        return false;
                    break;
                case 8:
                    String mobile = WSSharePreferences.getInstance().getParam("softphone.softphonesettings.settings.reg_device_mobile");
                    if (mobile == null || mobile.trim().isEmpty())
                        return false;
                    break;
                default:
                    return false;
            }
            isRegistered = true;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isSelectedPhoneTypeNotRegistered] Exception : " + e);
        }
        return isRegistered;
    }
    
    /**
     * Converts between server and local phone type numbers. From the server without open SIP, 0→0,
     * 8→1, 1→2 and 2→3, and anything else gives -1. With open SIP, 1→0, 2→2 and 3→3. Local
     * conversion maps 0→0, 1→8, 2→1 and 3→2, and other values go to 0, or 8 for open SIP users.
     */
    public int validateULMPhoneType(int iphone_type, boolean isServerType) {
        int phoneType = -1;
        try {
            boolean openSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
            if (isServerType) {
                // Branches are tested in order. For an open SIP user, type 1 matches here first
                // and becomes 0 before the later "iphone_type == 1" test is reached.
                if (iphone_type == 0 || (openSipUser && iphone_type == 1)) {
                    phoneType = 0;
                } else if (iphone_type == 8) {
                    phoneType = 1;
                } else if (iphone_type == 1 || (openSipUser && iphone_type == 2)) {
                    phoneType = 2;
                } else if (iphone_type == 2 || (openSipUser && iphone_type == 3)) {
                    phoneType = 3;
                }
            } else {
                if (iphone_type == 0) {
                    phoneType = 0;
                } else if (iphone_type == 1) {
                    phoneType = 8;
                } else if (iphone_type == 2) {
                    phoneType = 1;
                } else if (iphone_type == 3) {
                    phoneType = 2;
                } else {
                    if (!openSipUser)
                        phoneType = 0;
                    else
                        phoneType = 8;
                }
            }
            WSLog.writeInfoLog(TAG, "[validateULMPhoneType] resultPhonetype: " + phoneType + ", phonetype: " + iphone_type);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[validateULMPhoneType] Exception :: " + e);
        }
        return phoneType;
    }
    
    /**
     * Builds an ACE event 13 for persistent monitoring of buddyName, formatting the user's
     * extension by phone type as in processULMCallOptionClick. It is sent through the same
     * settings-refresh path, which ends in the ACE branch of sendCallMonitorRequestToServer.
     */
    public void processPersistentMonitor(String buddyName, Context context) {
        try {
            String schedulerTag = buddyName.replace("@", "-").replace(".", "-");
            int phoneType = WSSharePreferences.getInstance().getIntParam("ulm_call_monitor_phone_type");
            String extension = ContactsHandler.getInstance().getLoggedInUser();
            if (phoneType == 0 || phoneType == -1 || phoneType == 8) {
                if (extension.contains("@") || extension.contains("."))
                    extension = extension.replace("@", "-").replace(".", "-");
            } else if (phoneType == 1) {
                extension = extension.replace("@", "1-").replace(".", "-");
            } else if (phoneType == 2) {
                extension = extension.replace("@", "2-").replace(".", "-");
            }
            ContentValues values = new ContentValues();
            values.put("event", 13);
            values.put("agent", extension);
            values.put("phonetype", phoneType);
            values.put("callee", schedulerTag);
            values.put("req_type", "mobile_hardphone_ace");
            sendRequestForUpdatedRegisterPhones(values, context);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processPerisitentMonitor] Exception : " + e);
        }
    }
    
    /**
     * Updates the beep flag on the call named by supcallid. The ACE call list is searched first,
     * then the softphone calls. The status refresh is posted even when no call is found. Status
     * "1" enables the beep.
     */
    public void processPersistentMonitorBeep(XMLParser myParser) {
        try {
            String callID = myParser.getData("Message", "supcallid");
            String beepStatus = myParser.getData("Message", "status");
            
            ACECallObject activeCall = ACEHandler.getInstance().getCallObjectWithCallId(callID);
            if (activeCall == null)
                activeCall = SoftPhoneHandler.getInstance().getSoftPhoneObjectWithCallId(callID);
            
            if (activeCall != null) {
                boolean isBeepEnabled = (Integer.parseInt(beepStatus) == 1);
                activeCall.setBeepEnabled(isBeepEnabled);
            }
            
            WSNotification.getInstance().sendNotification("ws_notification_update_audiocall_status", callID);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processPersistentMonitorBeep] Exception : " + e);
        }
    }
    
    /**
     * Sets isCallMonitorOptionEnabled from the selected groups. With no groups it becomes false.
     * Otherwise each ACD and then non-ACD group is checked, and the loop stops at the first group
     * where the user has a supervisor mode.
     */
    public void updateCallMonitorOptionVisibility() {
        try {
            LinkedHashMap< String, ArrayList<ContentValues> > listValues = getSelectedQueueList();
            if (listValues == null || listValues.size() <= 0) {
                isCallMonitorOptionEnabled = false;
                return;
            }
            ArrayList<ContentValues> acdGroups;
            if (listValues.containsKey("Individual Queues"))
                acdGroups = listValues.get("Individual Queues");
            else
                acdGroups = null;
            ArrayList<ContentValues> nonACDGroups;
            if (listValues.containsKey("ulm_non_acd_list"))
                nonACDGroups = listValues.get("ulm_non_acd_list");
            else
                nonACDGroups = null;
            ArrayList<ContentValues> groupsList = new ArrayList<>();
            if (acdGroups != null && !acdGroups.isEmpty())
                groupsList.addAll(acdGroups);
            if (nonACDGroups != null && !nonACDGroups.isEmpty())
                groupsList.addAll(nonACDGroups);
            Iterator<ContentValues> iterator = groupsList.iterator();
            while (iterator.hasNext()) {
                ContentValues value = iterator.next();
                String queueName = value.getAsString("tname");
                // ACD modes are tried first, and the non-ACD modes for the logged-in user are used
                // only when the ACD lookup is empty.
                String Privsmode = ULMMenuHelper.getInstance().getACDSupervisorModes(queueName, queueName);
                if (Privsmode == null || Privsmode.isEmpty())
                    Privsmode = ULMMenuHelper.getInstance().getNonACDSupervisorModes(queueName, ContactsHandler.getInstance().getLoggedInUser());
                // Each check overwrites the flag, so after a full loop with no match it holds
                // false from the last group.
                isCallMonitorOptionEnabled = isSupervisor(Privsmode);
                if (isCallMonitorOptionEnabled)
                    return;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCallMonitorOptionVisibility] Exception : " + e);
        }
    }
    
    /**
     * Returns true when any colon-separated field is a positive number. "0:0:1:0" gives true,
     * while "0:0" and empty text give false. A non-numeric field throws NumberFormatException to
     * the caller.
     */
    public boolean isSupervisor(String privsKeyBitMap) {
        boolean isValid = false;
        if (privsKeyBitMap == null || privsKeyBitMap.isEmpty())
            return isValid;

        String[] privsKeys = privsKeyBitMap.split(":");

        for (String value : privsKeys) {
            if (value != null && !value.isEmpty() && Integer.parseInt(value) > 0) {
                isValid = true;
                break;
            }
        }
        return isValid;
    }
    
    /**
     * Shows a sticky progress indicator and fetches the latest softphone settings as task
     * 14122023. When the task completes, the listener calls sendCallMonitorRequestToServer with
     * these same values and context. The registration check therefore runs after the settings
     * response has been processed.
     */
    public void sendRequestForUpdatedRegisterPhones(ContentValues values, Context context) {
        try {
            WSLog.writeErrLog(TAG, "[sendRequestForUpdatedRegisterPhones] : ");
            LoadingIndicator.getLoader().showStickyProgress(context, "Please Wait...", null);
            values.put("asyc_id", 14122023);
            List<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("macid", APPMediator.getInstance().getDeviceId()));
            postParameters.add(new BasicNameValuePair("app_version", APPMediator.getInstance().getAndroidVersion() + ""));
            values.put("origin", "mobile_softphonesettings");
            values.put("xmltag", "softphone");
            AsyncWebServerListener listener = new AsyncWebServerListener();
            // Only this listener gets a context. The completion path needs it for the alert
            // dialog.
            listener.setContext(context);
            WebUccAsyncTask task = new WebUccAsyncTask();
            task.setListener(listener);
            task.setHeaderNameValuePairs(postParameters);
            task.setContentValues(values);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRequestForUpdatedRegisterPhones] Exception : " + e);
        }
    }
    
    /**
     * Finishes the monitoring flow. It hides the progress indicator, stops with an alert if the
     * selected monitoring phone is not registered, and otherwise sends either an ACE event or a
     * supervisor request (task 17) depending on req_type.
     */
    private void sendCallMonitorRequestToServer(ContentValues value, Context context) {
        try {
            LoadingIndicator.getLoader().hideProgressIfShowing();
            if (value == null)
                return;
            if (!isSelectedPhoneTypeRegistered()) {
                // The dialog is posted to the main looper because Android views must be created on
                // the UI thread, and this method runs from a task callback.
                Handler uiHandler = new Handler(Looper.getMainLooper());
                uiHandler.post(() -> {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("Alert!!!");
                    builder.setMessage("Sorry! The Phone you selected in 'Call Monitor From' is not registered. Please contact your account Administrator.");
                    builder.setPositiveButton("Ok", (dialog, id) -> dialog.cancel());
                    AlertDialog alert = builder.create();
                    alert.show();
                });
                return;
            }
            // req_type was set by whichever caller started the flow: "mobile_hardphone_ace" from
            // processPersistentMonitor, or "mobile_serverconnect" from processULMCallOptionClick.
            if (value.getAsString("req_type").equalsIgnoreCase("mobile_hardphone_ace")) {
                SettingsHelper.getInstance().sendACEEventToServer(value);
            } else {
                HashMap hashMap = new HashMap();
                hashMap.put("asyc_id", 17);
                hashMap.put("origin", value.getAsString("req_type"));
                hashMap.put("supervisor", value.getAsString("supervisor"));
                hashMap.put("queuename", value.getAsString("queuename"));
                hashMap.put("buddyname", value.getAsString("buddyname"));
                hashMap.put("caller", value.getAsString("caller"));
                hashMap.put("uniqueid", value.getAsString("uniqueid"));
                hashMap.put("eventtype", value.getAsString("eventtype"));
                hashMap.put("supmode", value.getAsString("sup_mode"));
                hashMap.put("phonetype", value.getAsString("phonetype"));
                ULMHandler.getInstance().sendWebServerReq(hashMap);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendCallMonitorRequestToServer] Exception : " + e);
        }
    }
    
    /**
     * Applies a pushed queue-filter change. Each key is the group name, and isacdenabled is
     * written as "0". The rows are inserted without truncating, supervisor privileges are
     * reloaded, and the home, filter and call screens are told to refresh.
     */
    public void processDynamicULMQueueFilterSaveChanges(XMLParser myParser) {
        try {
            String strOpcode = myParser.getData("Message", "msg");
            if (strOpcode == null || strOpcode.isEmpty())
                return;
    
            JSONObject main_jsonObject = new JSONObject(strOpcode);
            ArrayList<String> queryList = new ArrayList<>();
            String str_query;
            JSONObject obg_jsonObject;
            Iterator<String> keys = main_jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                obg_jsonObject = main_jsonObject.getJSONObject(key);
                str_query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_Q_FILTER_INSERT, new String[]{key,
                                                                                                          obg_jsonObject.getString("isactive"),
                                                                                                          obg_jsonObject.getString("groupid"),
                                                                                                          "0",
                                                                                                          obg_jsonObject.getString("grptype"),
                                                                                                          obg_jsonObject.getString("persistentlogin")});
                queryList.add(str_query);
            }
            UCCDBOperations.getInstance().executeQueries(queryList);
            loadACD_NONACDSupervisorPrivileges();
            WSNotification.getInstance().sendNotification("ws_notification_ulm_home_update", "");
            WSNotification.getInstance().sendNotification("notification_ulm_queue_filter_update", "");
            WSNotification.getInstance().sendNotification("notification_ulm_calls_info_update", "");
            WSNotification.getInstance().sendNotification("notification_ulm_connect_calls_info_update", "");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processDynamicULMCallMonitorFrom] Exception : " + e);
        }
    }
    
    /**
     * Recreates the non-ACD privilege table empty and, only when both statements succeed, asks the
     * server to send the privilege lists again.
     */
    public void dropNonACDSupervisoryTableAndCreate() {
        try {
            ArrayList<String> queries = new ArrayList();
            queries.add("DROP TABLE IF EXISTS ULMNONACDSUPPRIVINFO");
            queries.add(WorldsmartQueriesList.QUERY_ULM_CREATE_TABLE_ULMNONACDSUPPRIVINFO);
            boolean executed = UCCDBOperations.getInstance().executeQueries(queries);
            if (executed) {
                getInstance().sendRequestForACDANDNONACDSuperPrivilege();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[dropNonACDSupervisoryTableAndCreate] Exception : " + e);
        }
    }
    
    /**
     * Requests both ACD and non-ACD supervisor privilege lists as task 22122023. The JSON reply is
     * handled by processULMACDANDNONACDResponse.
     */
    public void sendRequestForACDANDNONACDSuperPrivilege() {
        try {
            WSLog.writeErrLog(TAG, "[sendRequestForACDANDNONACDSuperPrivilege] : ");

            ContentValues values = new ContentValues();
            values.put("asyc_id", 22122023);
            List<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("req_type", "ACD_NONACD_SUPERVISORYPRV"));
            postParameters.add(new BasicNameValuePair("siteid", WSSharePreferences.getInstance().getIntParam("siteid") + ""));

            values.put("origin", "mobile_latestulmupdates");
            WebUccAsyncTask task = new WebUccAsyncTask();
            task.setListener(new AsyncWebServerListener());
            task.setHeaderNameValuePairs(postParameters);
            task.setContentValues(values);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRequestForACDANDNONACDSuperPrivilege] Exception : " + e);
        }
    }
    
    /**
     * Replaces both privilege tables with the server's "acd_sup" and "non_acd_sup" arrays. The
     * truncates run first in the same batch so the reply fully replaces the old rows. After that,
     * pending update 40 is cleared and the in-memory lists are reloaded in the background.
     */
    private void processULMACDANDNONACDResponse(String strOpcode) {
        try {
            // Non-JSON or empty replies return before any query runs, so the stored privileges
            // stay as they were.
            if (strOpcode == null || strOpcode.isEmpty() || !StreamHandler.getInstance().isJsonObject(strOpcode))
                return;
            
            JSONObject obg_jsonObject = null;
            JSONObject main_jsonObject = new JSONObject(strOpcode);
            JSONArray acd_sup_array = main_jsonObject.getJSONArray("acd_sup");
            JSONArray non_acd_sup_array = main_jsonObject.getJSONArray("non_acd_sup");
            ArrayList< String > queries = new ArrayList<>();
            queries.add(WorldsmartQueriesList.QUERY_ULM_ACD_SUPPRIVS_TRUNCATE);
            queries.add(WorldsmartQueriesList.QUERY_ULM_NONACD_SUPPRIVS_TRUNCATE);
            // Insert or update records in ACD-table
            for (int ival = 0; ival < acd_sup_array.length(); ival++) {
                String query;
                obg_jsonObject = acd_sup_array.getJSONObject(ival);
                String groupname = obg_jsonObject.getString("groupname");
                String supMode = obg_jsonObject.getString("supmode");
                String agentName = obg_jsonObject.getString("agentname");
                String callPush = obg_jsonObject.getString("callpush");
                // The argument order (callpush, group, mode, agent) must match the placeholders of
                // the ACD insert template. The non-ACD template below takes agent, mode, group
                // instead.
                query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_ACD_SUP_PRIVIS_INSERT_OR_REPLACE, new String[]{callPush, groupname, supMode, agentName});
                queries.add(query);
            }
            // Insert or update records in NON ACD-table
            for (int ival = 0; ival < non_acd_sup_array.length(); ival++) {
                String query;
                obg_jsonObject = non_acd_sup_array.getJSONObject(ival);
                String strgroupname = obg_jsonObject.getString("groupname");
                String strSupervisormodes = obg_jsonObject.getString("supmode");
                String strAgentName = obg_jsonObject.getString("agentname");
                query = WSUtil.doFormat(WorldsmartQueriesList.QUERY_ULM_NONACD_SUP_PRIVIS_INSERT_OR_REPLACE, new String[]{strAgentName, strSupervisormodes, strgroupname});
                queries.add(query);
            }
            UCCDBOperations.getInstance().executeQueries(queries);
            AppUpdateHandler.getInstance().removeUpdateAfterCompletion(40);
            AsyncTask.execute(this::loadACD_NONACDSupervisorPrivileges);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processULMACDANDNONACDResponse] Exception : " + e);
        }
    }
    
    /**
     * Finds the first ACD privilege row whose group name or agent name equals the given name,
     * ignoring case. A null or empty name is replaced by the logged-in user. Returns null when
     * nothing matches.
     */
    public ContentValues getACDSupervisorPrivilegeValues(String queueName) {
        try {
            if (queueName == null || queueName.isEmpty())
                queueName = ContactsHandler.getInstance().getLoggedInUser();
            ArrayList<ContentValues> list = getInstance().getAcdSupervisorPrivilege();
            for (ContentValues value : list) {
                String groupName = value.getAsString(ULMConstants.WS_ULM_GROUPNAME_KEY);
                String agentName = value.getAsString("agentname");
                if ((groupName != null && !groupName.isEmpty() && groupName.equalsIgnoreCase(queueName)) || (agentName.equalsIgnoreCase(queueName)))
                    return value;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadACD_NONACDSupervisorPrivileges] Exception : " + e);
        }
        return null;
    }
    
    /**
     * Reloads both in-memory privilege lists from their tables. Each list is cleared before the
     * copy, so an empty query result leaves it empty.
     */
    public void loadACD_NONACDSupervisorPrivileges() {
        try {
            ArrayList<ContentValues> valuesList = null;
            String query = WorldsmartQueriesList.QUERY_ULM_ACD_SUPERVISOR_LIST;
            valuesList = UCCDBOperations.getInstance().getLocalList(query);
            getAcdSupervisorPrivilege().clear();
            if (valuesList != null && valuesList.size() != 0) {
                acdSupervisorPrivilege.addAll(valuesList);
            }
    
            query = WorldsmartQueriesList.QUERY_ULM_NONACD_SUPERVISOR_LIST;
            valuesList = UCCDBOperations.getInstance().getLocalList(query);
            getNonACDSupervisorPrivilege().clear();
            if (valuesList != null && valuesList.size() != 0)
                nonACDSupervisorPrivilege.addAll(valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadACD_NONACDSupervisorPrivileges] Exception : " + e);
        }
    }
    
    /**
     * Requests ACD missed calls for one queue, or for all selected ACD groups joined with commas,
     * for example "Q1,Q2". Only an explicit queue is stored in "queuename", so the completion
     * reload is per-queue for it and all-queue otherwise.
     */
    public void sendRequestForACDMissedCalls(String strQueueName) {
        try {
            ContentValues values = new ContentValues();
            values.put("asyc_id", 28052024);
            List<NameValuePair> postParameters = new ArrayList<>();
            postParameters.add(new BasicNameValuePair("siteid", WSSharePreferences.getInstance().getIntParam("siteid") + ""));

            if (strQueueName != null && !strQueueName.isEmpty()) {
                values.put("queuename", strQueueName);
            } else if (!getSelectedQueueList().isEmpty() && getSelectedQueueList().containsKey("Individual Queues")) {
                ArrayList<ContentValues> acdGroups = getSelectedQueueList().get("Individual Queues");
                if (acdGroups != null && acdGroups.size() > 0) {
                    ArrayList<String> groupList = new ArrayList<>();
                    for (ContentValues value : acdGroups) {
                        groupList.add(value.getAsString("tname"));
                    }
                    strQueueName = StringUtils.join(groupList, ",");
                }
            }
            WSLog.writeInfoLog(TAG, "[sendRequestForACDMissedCalls] strQueueName : " + strQueueName);
            // Without a queue and without selected ACD groups, no request is made.
            if (strQueueName == null || strQueueName.isEmpty()) {
                WSLog.writeErrLog(TAG, "[sendRequestForACDMissedCalls] == GROUPS ARE NOT SELECTED IN QUEUE FILTER ==");
                return;
            }
            postParameters.add(new BasicNameValuePair("groups", strQueueName));
            values.put("origin", "missed_calls");
            values.put("xmltag", "missedcalls");
            WebUccAsyncTask task = new WebUccAsyncTask();
            task.setListener(new AsyncWebServerListener());
            task.setHeaderNameValuePairs(postParameters);
            task.setContentValues(values);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRequestForACDMissedCalls] Exception : " + e);
        }
    }
    
    /**
     * Maps a numeric missed-call status to its label: 0 is Abandon, 1 Empty Queue, 2 Queue
     * Timeout, 3 Queue Overflow and 4 Voicemail. Non-numeric text, including "" and signed values
     * like "-1", is returned unchanged. Other numbers fall through to "Queue Timeout".
     */
    public String getACDMissedCallStatus(String status) {
        try {
            if (!StringUtils.isNumeric(status)) {
                return status;
            }
            int value = Integer.parseInt(status);
            if (value == 0)
                return "Abandon";
            else if (value == 1)
                return "Empty Queue";
            else if (value == 2)
                return "Queue Timeout";
            else if (value == 3)
                return "Queue Overflow";
            else if (value == 4)
                return "Voicemail";
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getACDMissedCallStatus] Exception : " + e);
        }
        
        return "Queue Timeout";
    }
    
    /**
     * Writes missed-call rows from the given XML path into ULMMISSEDCALLS, marking each with
     * section "Today". The caller has already checked for a non-negative count, so this method
     * does not.
     */
    private void insertACDMissedCalls(String xmlPath, XMLParser myParser) {
        try {
            int iListCount = myParser.getListCount(xmlPath, "listcount");
            ArrayList<ContentValues> valuesList = new ArrayList<>();
            for (int iCnt = 0; iCnt <= iListCount; iCnt++) {
                ContentValues agent = myParser.getData(iCnt, xmlPath, "time", new ContentValues());
                agent = myParser.getData(iCnt, xmlPath, "date", agent);
                agent = myParser.getData(iCnt, xmlPath, "destination", agent);
                agent = myParser.getData(iCnt, xmlPath, "status", agent);
                agent = myParser.getData(iCnt, xmlPath, "queuename", agent);
                agent = myParser.getData(iCnt, xmlPath, "uniqueid", agent);
                agent = myParser.getData(iCnt, xmlPath, "fromname", agent);
                agent.put("section", "Today");
                valuesList.add(agent);
            }
            WSLog.writeErrLog(TAG, "[insertACDMissedCalls] :: " + valuesList.size());
            if (valuesList.size() > 0)
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("ULMMISSEDCALLS", valuesList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[insertACDMissedCalls] Exception :: " + e);
        }
    }
    
    /**
     * Callback for web tasks started here, dispatching on asyc_id. executeTask and
     * executeJSONFormatTask handle the response data, and onTaskCompleted starts the follow-up
     * step.
     */
    private class AsyncWebServerListener implements WebUccAsyncTask.WSWebAsyncTaskListener {
        String TAG = "ULMHandler.AsyncWebServerListener";
        Context context;
        
        public void setContext(Context _context) {
            this.context = _context;
        }
        
        /**
         * For 28052024, "status" is set to true only when missed calls were present.
         * onTaskCompleted reads that flag to decide whether to reload the queue details.
         */
        @Override
        public void executeTask(ContentValues values, XMLParser myParser) {
            int iAsyncTaskId;
            try {
                iAsyncTaskId = values.getAsInteger("asyc_id");
                switch (iAsyncTaskId) {
                    case 14122023:
                        String xmlPath = "softphone.softphonesettings.settings";
                        UCCHelper.getInstance().processSoftphoneSettings(xmlPath, myParser);
                        break;
                    case 28052024:
                        String strPath = "missedcalls.missedcallsdetails";
                        int iListCount = myParser.getListCount(strPath, "listcount");
                        if (iListCount >= 0) {
                            values.put("status", true);
                            insertACDMissedCalls(strPath, myParser);
                        }
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in executeTask :: " + e);
            }
        }
        
        /**
         * No try block here, so a missing asyc_id or phonetype throws to the task. For 2122023 the
         * chosen phone type is saved only once a JSON reply arrives.
         */
        @Override
        public void executeJSONFormatTask(ContentValues values, String response_str) {
            int iAsyncTaskId = values.getAsInteger("asyc_id");
            switch (iAsyncTaskId) {
                case 2122023:
                    int phoneType = values.getAsInteger("phonetype");
                    WSSharePreferences.getInstance().setIntParam("ulm_call_monitor_phone_type", phoneType);
                    break;
                case 22122023:
                    processULMACDANDNONACDResponse(response_str);
                    break;
            }
        }
        
        /**
         * 14122023 continues the monitoring flow with the settings just fetched. 28052024 reloads
         * per-queue or all-queue details through local task 20.
         */
        @Override
        public void onTaskCompleted(ContentValues values) {
            try {
                int iAsyncTaskId = values.getAsInteger("asyc_id");
                switch (iAsyncTaskId) {
                    case 2122023:
                        DialogUtils.getDialogInstance().showToast(null, "Call Monitor Changes Saved");
                        break;
                    case 14122023:
                        sendCallMonitorRequestToServer(values, this.context);
                        break;
                    case 28052024:
                        if (values.containsKey("status") && values.getAsBoolean("status")) {
                            String strQueueName = values.containsKey("queuename") ? values.getAsString("queuename") : null;
                            ULMHandler.getInstance().processToLoadULMPerQueueDetails(20, strQueueName);
                        }
                        break;
                } /* switch(iAsyncTaskId) */
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in executeTask :: " + e);
            }
        }
        
        /**
         * Only the phone-settings request hides the progress indicator on error, because it is the
         * only request here that showed one.
         */
        @Override
        public void onError(ContentValues values) {
            int iAsyncTaskId = values.getAsInteger("asyc_id");
            switch (iAsyncTaskId) {
                case 14122023:
                    LoadingIndicator.getLoader().hideProgressIfShowing();
                    break;
            } /* switch(iAsyncTaskId) */
        }
    }
    
    /**
     * Runs the database load chosen by asyc_id on the worker thread. Each branch posts its own
     * notification, so no result is returned.
     */
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {
        String TAG = "ULMHandler.AsyncDBListener";
        
        @Override
        public void executeTask(ContentValues values) {
            try {
                int iAsycType = values.getAsInteger("asyc_id");
                switch (iAsycType) {
                    case 6:
                        loadLoggedInAgentsFromDB();
                        break;
    
                    case 7:
                        loadLogOffAgentsFromDB();
                        break;
    
                    case 3:
                        loadMissedCallsFromDB();
                        break;
    
                    case 17:
                        loadULMAgentQueues(values.getAsString("agentname"));
                        break;
    
                    case 18:
                        loadULMAgentDetails(values.getAsString("agentname"), values.getAsString("tname"));
                        break;
    
                    case 19:
                        loadAllQueuesSummary();
                        break;
    
                    // Id 20 loads one queue when "queuename" was supplied and all queues
                    // otherwise.
                    case 20:
                        if (values.containsKey("queuename"))
                            loadULMPerQueueDetails(values.getAsString("queuename"));
                        else
                            loadULMAllQueueDetails();
                        break;
    
                    case 22:
                        loadQFiltersFromDB();
                        break;
    
                    case 23:
                        loadViewFiltersFromDB();
                        break;
    
                    case 24:
                        loadQueueInfoFromDB(values);
                        break;
    
                    case 9:
                        getSLAKPIRecordFromDB(values.getAsString("uniqueid"));
                        break;
                } /* switch(iAsycType) */
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception " + e);
            }
        }
        
        /**
         * The id is read and discarded, so completion needs no follow-up. A missing id only
         * produces a log entry.
         */
        @Override
        public void onTaskCompleted(ContentValues values) {
            try {
                values.getAsInteger("asyc_id").intValue();
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][onTaskCompleted] Exception " + e);
            }
        }
    }
}
