/*
 * Drives the SmartBox file area as one shared handler. It builds gatekeeper HTTP requests, turns
 * their XML replies into database rows, reads sorted rows back and broadcasts them through
 * WSNotification. Each request method starts from prepareHeaders, stores its URL on an SBDto and
 * hands both to an SBWebServerAsync with a numeric id as its only argument. The insert methods
 * clear the matching table or level, store the parsed rows and then reread and notify. Share
 * dialogs read and write the public maps and lists, which the XML builders turn into share bodies,
 * while local reads are queued through WSLocalAsyncTask and routed back by id in AsyncDBListener.
 */
package com.veldarix.mobile.helper.smartbox;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.smartbox.SBWebServerAsync;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.conf.SmartBoxConstants;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MediaDownloadHandler;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;
import com.veldarix.mobile.util.XMLParser;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Most state is held in public fields that activities read and write directly. Because one
 * instance is shared, anything a share flow leaves in these maps and lists stays there until some
 * caller clears or overwrites it.
 */
public class SBHandler {

    String TAG = SBHandler.class.getCanonicalName();

    /**
     * Static so that every caller of getInstance reaches the same object; getInstance creates it
     * lazily and destroy sets it back to null.
     */
    static SBHandler sbHandler;
    /**
     * Only stored and handed back by the two accessors below; nothing else in the class reads it.
     */
    private ViewPager viewPager = null;
    // persistent buddy shares building objects
    public HashMap<String, String> shareInfoMap = new HashMap<>();
    /**
     * Contacts grouped by the value of their tname column, in the order the contacts query returns
     * them. loadContacts clears and rebuilds it on each run.
     */
    public LinkedHashMap<String, ArrayList<ContentValues>> sbContactsMap = new LinkedHashMap<>();
    /**
     * Contacts picked in the share dialog. Both prepareSharedUsersXML variants turn each entry
     * into a user element: the no-argument one reads id and buddytype, the other reads usertype
     * together with agentid or agent_id.
     */
    public ArrayList<ContentValues> selectedShareContactsList = new ArrayList<>();
    /**
     * Share body that prepareShareContentXML appends to. Nothing in this class resets it, so a
     * caller building a new body must empty it first, or the earlier document stays in front of
     * the new one.
     */
    public StringBuffer strShareXMLContent = new StringBuffer();
    /**
     * User choices for the share request, read by the XML builders under keys such as
     * share.personal.message, shareinvitation.bcc and shareattributes.inviteothers.status. A
     * missing key usually means that element is left out; sendShareAttributesInfo instead writes
     * it as the text null.
     */
    public HashMap<String, String> sbShareRequestMap = new HashMap<>();
    public boolean isCurrSharedContactsChanged = false,
            isSendPersonalMsgChanged = false,isShareAttributesChanged=false,
            isShareInviteChanged = false;
    // Other Contact Shares building objects
    public String strAddOtherContactsEmailIds = "";
    /**
     * Privilege per manually added buddy name. frameOtherContactsBuddyXMLContent uses it and falls
     * back to privilege 1 when a name has no entry.
     */
    public HashMap<String, String> selectedBuddiessMap = new HashMap<>();
    public ArrayList<ContentValues> selectedShareAddOtherContactsList = new ArrayList<>();
    public ArrayList selectedAddContactList = new ArrayList();
    /**
     * Names added by hand or taken from the main folder's buddies. A LinkedHashSet keeps insertion
     * order, so user elements come out in the order the names were added, each only once.
     */
    public LinkedHashSet<String> selectedAddOtherContactsDataSet = new LinkedHashSet<>();
    /**
     * Names that frameOtherContactsBuddyXMLContent has already written. It lives on the instance,
     * so a name written once is skipped on every later call until someone clears the set.
     */
    public HashSet<String> distinctBuddiesHashSet = new HashSet<>();
    // Current Shared to Contacts building objects
    public ArrayList<ContentValues> selectedCurrentSharedContList = new ArrayList<>();
    // local devices map
    public HashMap<String,String> localDevicesMap = new HashMap<>();
    // Total devices List
    public ArrayList<ContentValues> shareToLocalDevNameList = new ArrayList<>();
    public boolean isShareToLocalDeviceChanged = false;
    // Create Share Link Content Values
    public ContentValues contentValues = new ContentValues();
    // Share to Local Device Count
    int shareToLocalDevCount = 0;
    // Current Sorting Type
    public int CURRENT_SORTING_TYPE = SmartBoxConstants.SORTING_BASED_ON_NAME;
    /**
     * setSortingValToSessionAndRefreshAdapter writes these two fields. The load methods read the
     * sort from shared preferences into locals of the same names, so changing the fields alone
     * changes no query.
     */
    public String CURRENT_SORTING_ORDER = SmartBoxConstants.SORT_ASCENDING_ORDER;
    //Search Array List
    public ArrayList searchArrayList =new ArrayList();

    /**
     * Private, so getInstance is the only way to obtain the handler.
     */
    private SBHandler() {
    }

    /**
     * Creates the instance on first use. After destroy, the next call builds a fresh one whose
     * maps, lists and flags start empty.
     */
    public static SBHandler getInstance() {
        try {
            if (sbHandler == null) {
                sbHandler = new SBHandler();
            }
        } catch (Exception e) {
            WSLog.writeErrLog("SBHandler", "Exception in getInstance :: " + e);
        }
        return sbHandler;
    }

    /**
     * Clearing the static reference drops all share, contact and search state held in the fields;
     * any code still holding the old object keeps using that old object.
     */
    public void destroy() {
        sbHandler = null;
    }

    public void setHomeViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }


    public ViewPager getHomeViewPager() {
        return viewPager;
    }

    /**
     * Method to Insert SB Details into DB
     * @param xmlParser
     */
    public synchronized void insertSBDetailsInDB(XMLParser xmlParser, SBDto sbDto) {
        // Handles one folder listing reply in two passes: first the curobject block describing the
        // folder itself, then the object block listing its children. Both go through
        // insertSmartBoxDetailsInDB, which truncates the level at the start of each pass. The
        // method is synchronized on the singleton, so two replies cannot interleave their inserts.
        try {
            // Saving Folder Info( folder details service response)
            int iListCount = xmlParser.getListCount("smartbox.curobject", "listcount");
            WSLog.writeInfoLog(TAG,"smartbox content root level folder info 000 : "+iListCount);
            // The curobject pass runs only for a count of zero or more. The children pass below
            // always runs, so an empty folder still reaches the empty-listing branch of
            // insertSmartBoxDetailsInDB.
            if(iListCount>=0){
                insertSmartBoxDetailsInDB(xmlParser,sbDto,iListCount, "smartbox.curobject");
            }
            // Save File and Folder Detials
            iListCount = xmlParser.getListCount("smartbox.object","listcount");
            // The count is read again for the children block, because the two blocks are counted
            // separately in the reply.
            insertSmartBoxDetailsInDB(xmlParser,sbDto,iListCount,"smartbox.object");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [insertSBDetailsInDB] :: " + e);
        }

    }

    /**
     * Method to Insert SB Details into DB
     * @param xmlParser
     * @param iListCount
     * @param xmlTag
     */
    public synchronized void insertSmartBoxDetailsInDB(XMLParser xmlParser, SBDto sbDto, int iListCount, String xmlTag) {
        // Turns one XML block into rows for SMARTBOX_FILES_INFO, or into a search result when the
        // dto marks a search. The listcount acts as the last index, not a size: a count of 2 reads
        // entries 0, 1 and 2, and a negative count reads none.
        try {
            //delete and update same folder content
            SBDBHandler.getInstance().truncateLevelInDB(sbDto.getCurrentLevel());

            // The level was truncated just above even when this early return is taken. An empty
            // plain listing therefore ends with no rows for the level, and loadSBDetails then
            // sends the now-empty table to the UI. Search and content requests skip this return,
            // so they still reach their notifications below.
            if(iListCount<0&&!sbDto.isSearchReq()&&!sbDto.isSBContentReq())
            {
                //This is for Nothing is there in SmartBox
                SBHandler.getInstance().loadSBDetails(sbDto.getCurrentLevel());
                return;
            }
            ContentValues cvObjDefined = null;
            ArrayList<ContentValues> alList = new ArrayList<>();
            for (int iNo = 0; iNo <= iListCount; iNo++) {
                ContentValues cvObj = new ContentValues();
                // name, hash and filepath arrive URL-encoded and are decoded before storing.
                // URLDecoder also turns + into a space, so an encoded my+file.txt is stored as my
                // file.txt.
                String strName = xmlParser.getData(iNo,xmlTag, "name");
                String strHash = xmlParser.getData(iNo,xmlTag, "hash");
                String strFilePath = xmlParser.getData(iNo,xmlTag, "filepath");
                //decoding
                strName = URLDecoder.decode(strName, "utf-8");
                strHash = URLDecoder.decode(strHash, "utf-8");
                strFilePath = URLDecoder.decode(strFilePath, "utf-8");

                cvObj.put("name",strName);
                cvObj.put("hash",strHash);
                cvObj.put("filepath",strFilePath);
                // orgowner and parentpath come from the request dto rather than from the reply,
                // which ties every stored row to the level that was asked for.
                cvObj.put("orgowner",sbDto.getOwnerId());
                cvObj.put("parentpath",sbDto.getCurrentLevel());

                // Search rows get an empty createdby and upload 0 instead of parsed values. After
                // each four-argument getData call, its returned ContentValues replaces cvObj, so
                // the order of these calls decides the row that gets stored.
                if(sbDto.isSearchReq()){
                    cvObj.put("createdby","");
                    cvObj.put("upload",0);
                }else {
                    cvObj = xmlParser.getData(iNo,xmlTag, "createdby", cvObj);
                }
                cvObj = xmlParser.getData(iNo,xmlTag, "correctTime", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "customerfileid", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "owner", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "content_type", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "accesstype", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "last_modified", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "sharebyme", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "sync", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "bytes", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "share", cvObj);
                cvObj = xmlParser.getData(iNo,xmlTag, "ownerWSName", cvObj);
                // The reply's lock and isfavorite fields are stored under the column names sblock
                // and favourite.
                cvObj.put("sblock",xmlParser.getData(iNo,xmlTag, "lock"));
                cvObj = xmlParser.getData(iNo,xmlTag, "sharetome", cvObj);
                cvObj.put("favourite",xmlParser.getData(iNo,xmlTag, "isfavorite"));

                alList.add(cvObj);
            }
            if(alList.size()>0){
                // A search result is only broadcast, on notification_sb_search_done, with its
                // level and rows. A plain listing is written with insert-or-replace and then
                // reread through loadSBDetails, so listeners get the sorted table rather than the
                // parse order.
                if(sbDto.isSearchReq()){
                    String currentLevel = sbDto.getCurrentLevel();
                    ArrayList arrayList = new ArrayList();
                    arrayList.add(currentLevel);
                    arrayList.add(alList);
                    WSNotification.getInstance().sendNotification("notification_sb_search_done", "Got Data From local DB", arrayList);
                }else{
                    UCCDBOperations.getInstance().insertOrReplaceDataInDB("SMARTBOX_FILES_INFO", alList);
                    loadSBDetails(sbDto.getCurrentLevel());
                }
            }
            // An empty search still sends the done notification, with an empty row list next to
            // the level.
            if(alList.size()==0 && sbDto.isSearchReq()){
                String currentLevel = sbDto.getCurrentLevel();
                ArrayList arrayList = new ArrayList();
                arrayList.add(currentLevel);
                arrayList.add(alList);
                WSNotification.getInstance().sendNotification("notification_sb_search_done", "Got Data From local DB", arrayList);
            }
            // In the curobject pass the first row describes the folder itself. It goes out on
            // notification_sb_content_root_level_info together with the requested level.
            if(xmlTag!=null && xmlTag.equalsIgnoreCase("smartbox.curobject")){
                cvObjDefined = alList.get(0);
                // Adding current Level Path into ContentValues for SBContent Activity
                cvObjDefined.put("", sbDto.getCurrentLevel());
                ArrayList arrayList = new ArrayList();
                arrayList.add(cvObjDefined);
                WSNotification.getInstance().sendNotification("notification_sb_content_root_level_info", "Got SB Content Root level info", arrayList);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [insertSBDetailsInDB] :: " + e);
        }
    }

    /**
     * Method to Insert TrashList Details into DB
     */
    public synchronized void insertTrashDetailsInDB(XMLParser xmlParser) {
        // Replaces the whole trash table with the latest server list. The table is truncated
        // first, rows are inserted only when there are any, and loadTrashDetails runs in every
        // case that gets past parsing, so an empty trash reaches the UI as an empty list.
        try {
            String xmlTag = "smartbox.object";
            int iListCount = xmlParser.getListCount(xmlTag,"listcount");
            WSLog.writeInfoLog(TAG, "[insertTrashDetailsInDB] ----->listcount :: " + iListCount);
            SBDBHandler.getInstance().truncateTrashInDB();

            ArrayList<ContentValues> alTemp = new ArrayList<>();
            // As in the folder listing, listcount is the last index: a count of 0 yields exactly
            // one trash row.
            for (int iCur = 0; iCur <= iListCount; iCur++) {
                ContentValues cvObj = new ContentValues();
                String name = xmlParser.getData(iCur,xmlTag, "name");
                String hash = xmlParser.getData(iCur,xmlTag, "hash");
                String filepath = xmlParser.getData(iCur,xmlTag, "filepath");
                name = URLDecoder.decode(name, "utf-8");
                hash = URLDecoder.decode(hash, "utf-8");
                filepath = URLDecoder.decode(filepath, "utf-8");
                cvObj.put("name",name);
                cvObj.put("hash",hash);
                cvObj.put("filepath",filepath);
                cvObj = xmlParser.getData(iCur,xmlTag, "sharetome", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "sharebyme", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "share", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "content_type", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "bytes", cvObj);
                cvObj.put("sblock",xmlParser.getData(iCur,xmlTag, "lock"));
                cvObj = xmlParser.getData(iCur,xmlTag, "fileid", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "customerfileid", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "last_modified", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "ownerWSName", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "owner", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "accesstype", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "sync", cvObj);
                alTemp.add(cvObj);
            }
            // Skipping the insert for an empty list leaves the freshly truncated table empty,
            // which is what loadTrashDetails then reports.
            if (alTemp.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("SMARTBOX_TRASH_INFO", alTemp);
            }
            WSLog.writeInfoLog(TAG, "[insertTrashDetailsInDB] -----alist size :: " + alTemp.size());
            loadTrashDetails();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [insertTrashDetailsInDB] :: " + e);
        }
    }

    /**
     * Method to process and load sharInfo for the selected File/Folder
     */
    public void processSBShareInfo(XMLParser xmlParser) {
        // Flattens the sharepopup reply into shareInfoMap under keys made from section and
        // attribute names: sharepopup.sharelink with shareurl becomes sharelink.shareurl. Each key
        // listed here is overwritten on every call, so these entries describe the latest item. The
        // device list and shared contacts are then refreshed from the same parser.
        try {
            xmlParser.dump();
            String xmlTag = "sharepopup.sharedcontacts";
            shareInfoMap.put("sharedcontacts.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.sharelink.temporaryshare";
            shareInfoMap.put("sharelink.temporaryshare.status",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.shareattributes";
            shareInfoMap.put("shareattributes.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.sharelink.passwordprotection";
            shareInfoMap.put("sharelink.passwordprotection.status",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.sharelink";
            shareInfoMap.put("sharelink.sharelinktype",xmlParser.getData(0,xmlTag,"sharelinktype"));
            shareInfoMap.put("sharelink.islinkcreated",xmlParser.getData(0,xmlTag,"islinkcreated"));
            xmlTag = "sharepopup.shareinmove";
            shareInfoMap.put("shareinmove.status",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.sharelink.shareurl";
            shareInfoMap.put("sharelink.shareurl.isremoveable",xmlParser.getData(0,xmlTag,"isremoveable"));
            xmlTag = "sharepopup.shareattributes.inviteothers";
            shareInfoMap.put("shareattributes.inviteothers.status",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.shareattributes.inviteothers";
            shareInfoMap.put("shareattributes.inviteothers.status",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.sharelink.temporaryshare";
            shareInfoMap.put("sharelink.temporaryshare.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.sharelink";
            shareInfoMap.put("sharelink.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.sharenotifications";
            shareInfoMap.put("sharenotifications.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.addcontact";
            shareInfoMap.put("addcontact.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.resttodefault";
            shareInfoMap.put("resttodefault.isvisible",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.shareattributes.seeothershareusers";
            shareInfoMap.put("shareattributes.seeothershareusers.status",xmlParser.getData(0,xmlTag,"status"));
            xmlTag = "sharepopup.invitation";
            shareInfoMap.put("invitation.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.acconlyshare";
            shareInfoMap.put("acconlyshare.enable",xmlParser.getData(0,xmlTag,"enable"));
            xmlTag = "sharepopup.personalmessage";
            shareInfoMap.put("personalmessage.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.sharelink";
            shareInfoMap.put("sharelink.shareurl",xmlParser.getData(0,xmlTag,"shareurl"));
            xmlTag = "sharepopup.localclient";
            shareInfoMap.put("localclient.enable",xmlParser.getData(0,xmlTag,"enable"));
            xmlTag = "sharepopup.sharelink";
            shareInfoMap.put("sharelink.sharelinkid",xmlParser.getData(0,xmlTag,"sharelinkid"));
            xmlTag = "sharepopup.sharelink.passwordprotection";
            shareInfoMap.put("sharelink.passwordprotection.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            xmlTag = "sharepopup.mobileclient";
            shareInfoMap.put("mobileclient.enable",xmlParser.getData(0,xmlTag,"enable"));
            xmlTag = "sharepopup.sharelink";
            shareInfoMap.put("sharelink.temporaryshare",xmlParser.getData(0,xmlTag,"temporaryshare"));
            xmlTag = "sharepopup";
            shareInfoMap.put("fileprivilege",xmlParser.getData(0,xmlTag,"fileprivilege"));
            xmlTag = "sharepopup";
            shareInfoMap.put("verifiedemails",xmlParser.getData(0,xmlTag,"verifiedemails"));
            xmlTag = "sharepopup.localdevicesshare";
            // Devices are recounted only when this value is true, ignoring case. Otherwise
            // shareToLocalDevNameList and the shareToLocalDevCount entry keep whatever an earlier
            // item left. Any exception ends the method, including the shared contacts step.
            shareInfoMap.put("localdevicesshare.isvisible",xmlParser.getData(0,xmlTag,"isvisible"));
            // loading the local devices count
            if(shareInfoMap.get("localdevicesshare.isvisible").equalsIgnoreCase("true"))
                processDeviceCount(xmlParser);
            // These two entries read only the first deviceinfo element, index 0.
            xmlTag = "sharepopup.localdevicesshare.deviceinfo";
            shareInfoMap.put("localdevicesshare.deviceinfo.deviceshareuserid",xmlParser.getData(0,xmlTag,"deviceshareuserid"));
            xmlTag = "sharepopup.localdevicesshare.deviceinfo.share";
            shareInfoMap.put("localdevicesshare.deviceinfo.share.status",xmlParser.getData(0,xmlTag,"status"));
            // Shared contacts are parsed last, so they are refreshed only when every lookup above
            // succeeded.
            processSBSharedContacts(xmlParser);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [processSBShareInfo] :: " +e);
        }
    }

    public void processDeviceCount(XMLParser xmlParser){
        // Rebuilds shareToLocalDevNameList and counts the devices whose status is true, ignoring
        // case. The count is stored as text under shareToLocalDevCount, so devices with statuses
        // true, false and TRUE store 2.
        try {
            WSLog.writeInfoLog(TAG, " In [processDeviceCount] :: " );
            ArrayList<ContentValues> alList = new ArrayList<>();
            String xmlTag = "sharepopup.localdevicesshare.deviceinfo";
            int ilistCount = xmlParser.getListCount(xmlTag,"listcount");
            // The list and counter are reset before parsing, while the map entry is written only
            // at the end. A failure part way through leaves the list empty and the earlier count
            // entry in shareInfoMap unchanged.
            shareToLocalDevNameList.clear();
            shareToLocalDevCount = 0;
            WSLog.writeInfoLog(TAG,"in [processDeviceCount] ---ilistCount---->"+ilistCount);
            // With a negative list count, one deviceinfo is still read from index 0. With a count
            // of n, the loop reads indexes 0 through n. Either way a completed run stores at least
            // one device.
            if(ilistCount<0){
                ContentValues propertyContentValues = new ContentValues();

                propertyContentValues = xmlParser.getData(0,xmlTag,"devicename",propertyContentValues);
                propertyContentValues = xmlParser.getData(0,xmlTag,"status", propertyContentValues);
                propertyContentValues = xmlParser.getData(0,xmlTag,"deviceshareuserid", propertyContentValues);
                propertyContentValues = xmlParser.getData(0,xmlTag,"disabled", propertyContentValues);
                propertyContentValues.put("shareStatus", xmlParser.getData(0,xmlTag,"share.status"));

                alList.add(propertyContentValues);

                // If status comes back null, this comparison throws and the catch skips storing
                // both the list and the count.
                if(propertyContentValues.getAsString("status").equalsIgnoreCase("true"))
                    shareToLocalDevCount++;
            }
            else{
                for(int i=0; i<=ilistCount;i++){
                    ContentValues propertyContentValues = new ContentValues();

                    propertyContentValues = xmlParser.getData(i,xmlTag,"devicename",propertyContentValues);
                    propertyContentValues = xmlParser.getData(i,xmlTag,"status", propertyContentValues);
                    propertyContentValues = xmlParser.getData(i,xmlTag,"deviceshareuserid", propertyContentValues);
                    propertyContentValues = xmlParser.getData(i,xmlTag,"disabled", propertyContentValues);
                    propertyContentValues.put("shareStatus", xmlParser.getData(i,xmlTag,"share.status"));
                    alList.add(propertyContentValues);
                    if(propertyContentValues.getAsString("status").equalsIgnoreCase("true"))
                        shareToLocalDevCount++;
                }
            }
            shareToLocalDevNameList.addAll(alList);
            shareInfoMap.put("shareToLocalDevCount", shareToLocalDevCount+"");
        } catch(Exception e){
            WSLog.writeErrLog(TAG, "Exception in [processDeviceCount] :: " +e);
        }
    }

    /**
     * Method to process the SharedContactsList
     * @param xmlParser
     */
    private void processSBSharedContacts(XMLParser xmlParser) {
        // Clears selectedCurrentSharedContList and refills it with one ContentValues per user
        // under sharedcontacts.usershare.user. A negative count returns right after the clear,
        // leaving the list empty.
        try {
            selectedCurrentSharedContList.clear();
            String strPath = "sharepopup.sharedcontacts.usershare.user";
            int iListCount = xmlParser.getListCount(strPath,"listcount");
            WSLog.writeInfoLog(TAG, "[processSBSharedContacts] ----->listcount :: "+iListCount);
            if(iListCount<0){
                return;
            }
            for(int i=0;i<=iListCount;i++){
                ContentValues propertyContentValues = new ContentValues();
                propertyContentValues = xmlParser.getData(i,strPath,"agentid",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"shareduserid",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"userid",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"siteid",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"firstname",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"lastname",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"emailid",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"usertype",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"privilege",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"privilegetext",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"fmtprivilegetext",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"sharetypetext",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"shareinoutlabel",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath,"sharedtodc",propertyContentValues);
                // shareby and sharedbydc come from the nested share element of the same user
                // index.
                propertyContentValues = xmlParser.getData(i,strPath+".share","shareby",propertyContentValues);
                propertyContentValues = xmlParser.getData(i,strPath+".share","sharedbydc",propertyContentValues);
                WSLog.writeInfoLog(TAG, "in [processSBSharedContacts] --------->"+propertyContentValues);
                selectedCurrentSharedContList.add(propertyContentValues);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [processSBSharedContacts] : "+e);
        }
    }

    /**
     * Method to update sharelinkid and shareurl after successful creation of shareLink
     * @param shareURL
     * @param sharedLinkId
     */
    public void processCreateShareLinkInfo(String shareURL, String sharedLinkId) {
        // Records the new link and marks it created. Share bodies built afterwards by
        // preparePersonalXML or sendPersonalMsgInfo then include this URL.
        try{
            shareInfoMap.put("sharelink.shareurl",shareURL);
            shareInfoMap.put("sharelink.sharelinkid",sharedLinkId);
            shareInfoMap.put("sharelink.islinkcreated","true");
            WSLog.writeInfoLog(TAG, "in [processCreateShareLinkInfo] --------->"+shareInfoMap);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [processCreateShareLinkInfo] :: " +e);
        }

    }

    /**
     * Method To prepare comman headers for all Request
     * @return
     */
    private List<NameValuePair> prepareHeaders(){
        // Builds a new list of the headers every gatekeeper request shares: the logged-in user as
        // login agent and auth user, a default ACCESSTYPE of 4, client type, device model, time
        // zone, device id and the token stored under xauthtoken. Callers append their own pairs.
        // Those that add ACCESSTYPE again end up with two entries of that name;
        // sendFavouriteRequestToServer instead removes every ACCESSTYPE entry before adding one.
        List<NameValuePair> header = new ArrayList<>();
        try {
            String strLoginUserName = ContactsHandler.getInstance().getLoggedInUser();
            header.add(new BasicNameValuePair("LOGINAGENTID", strLoginUserName));
            header.add(new BasicNameValuePair("ACCESSTYPE", "4"));
            header.add(new BasicNameValuePair("USERTYPE", "1"));
            header.add(new BasicNameValuePair("MOBILE_TIMEZONE", UCCHelper.getInstance().getMobileTimeZone()));
            header.add(new BasicNameValuePair("CLIENTTYPE", "ANDROID"));
            header.add(new BasicNameValuePair("WS_DEVICE_NAME", Build.MODEL));
            header.add(new BasicNameValuePair("VERSION", "4.0.194"));
            header.add(new BasicNameValuePair("WS_SYSTEM_ID", APPMediator.getInstance().getDeviceId()));
            header.add(new BasicNameValuePair("X-AUTH-TOKEN",
                    WSSharePreferences.getInstance().getParam("xauthtoken")));
            header.add(new BasicNameValuePair("X-AUTH-USER", strLoginUserName));
        } catch (Exception e) {
            // On an exception the pairs added so far are still returned, so a request can go out
            // with only part of the common headers.
            WSLog.writeErrLog(TAG, "Exceptioni in prepareHeaders :: " +e);
        }
        return header;
    }

    /**
     * Method to load SmartBox Details form DB
     */

    public void loadSBDetailsFromDB(String strCurrentLevel){
        // Queues a local task carrying id 100 and the level on the app's thread pool.
        // AsyncDBListener maps id 100 to loadSBDetails and, on completion, sends
        // notification_sb_level_fromdb_update_done with the same level.
        try{
            ContentValues cv = new ContentValues();
            cv.put("asyc_id",100);
            cv.put("level",strCurrentLevel);
            WSLocalAsyncTask localAsyncTask = new WSLocalAsyncTask();
            localAsyncTask.setListener(new AsyncDBListener());
            localAsyncTask.setContentValues(cv);
            localAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadSBDetailsFromDB] Exception :: " +e);
        }
    }

    /**
     * Method to Load Trash Data From DB
     */
    public void loadTrashDataFromDB() {
        // Id 112 routes to loadTrashDetails, and its completion sends
        // notification_trashlist_fromdb_done.
        try{
            ContentValues cv = new ContentValues();
            cv.put("asyc_id",112);
            WSLocalAsyncTask localAsyncTask = new WSLocalAsyncTask();
            localAsyncTask.setListener(new AsyncDBListener());
            localAsyncTask.setContentValues(cv);
            localAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadTrashDataFromDB] Exception :: " +e);
        }
    }

    /**
     * Method to Load Favorite Details from DB
     */
    public void loadFavouritesFromDB() {
        // Id 111 routes to loadFavourites. AsyncDBListener sends no completion notification for
        // this id, so the favourites select notification is the only signal.
        try{
            ContentValues cv = new ContentValues();
            cv.put("asyc_id",111);
            WSLocalAsyncTask localAsyncTask = new WSLocalAsyncTask();
            localAsyncTask.setListener(new AsyncDBListener());
            localAsyncTask.setContentValues(cv);
            localAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadFavouritesFromDB] Exception :: " +e);
        }
    }

    /**
     * Method to Load Contacts List
     */
    public void loadContactsFromDB(){
        // Id 109 routes to loadContacts; its completion sends notification_sb_add_contacts once
        // sbContactsMap has been rebuilt.
        try{
            ContentValues cv = new ContentValues();
            cv.put("asyc_id",109);
            WSLocalAsyncTask localAsyncTask = new WSLocalAsyncTask();
            localAsyncTask.setListener(new AsyncDBListener());
            localAsyncTask.setContentValues(cv);
            localAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadContactsFromDB] Exception :: " +e);
        }
    }

    /**
     * Method to load the SmartBox Details from DB
     */
    public synchronized void loadSBDetails(String strCurrentLevel) {
        // A null level returns before any query. The empty string is accepted and is the root
        // level, which also gets the synthetic folders below.
        if(strCurrentLevel==null) return;
        try {
            // Sort settings are read from shared preferences into locals that shadow the instance
            // fields, with column 0 and an empty order as defaults.
            SharedPreferences sp = StreamsApplication.getInstance()
                    .getSharedPreferences(WorldsmartConstants.APP_SMARTBOX_SORTING_SHARE_PREF_NAME,
                            Context.MODE_PRIVATE);
            int CURRENT_SORTING_TYPE = sp.getInt("sort_column",0);;
            String CURRENT_SORTING_ORDER = sp.getString("sort_order","");
            String qry ="";
            // Picks one of six prepared queries from the column and order pair. Any other pair,
            // for example the size column with an unrecognised order string, falls back to the
            // name-ascending query.
            qry = (   CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_NAME&&
                    CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))?            WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_NAME_ASC:
                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_NAME&&
                            CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_DECENDING_ORDER))?             WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_NAME_DESC:
                            (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_SIZE&&
                                    CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_DECENDING_ORDER))?             WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_SIZE_DESC:
                                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_SIZE&&
                                            CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))?            WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_SIZE_ASC:
                                            (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_DATE&&
                                                    CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_DECENDING_ORDER))?             WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_DATE_DESC:
                                                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_DATE&&
                                                            CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))?           WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_DATE_ASC: WorldsmartQueriesList.QUERY_SMARTBOX_INFO_SELECT_BY_NAME_ASC;

            // The level is passed as both query arguments.
            String args[] = {strCurrentLevel, strCurrentLevel};
            ArrayList<ContentValues> alList = SBDBOperations.getInstance().getLocalList(qry, args);
            // Only the root listing gets the Communications and Trash Bin rows from
            // appendExtraData; they are never stored in the table.
            if (strCurrentLevel.equalsIgnoreCase(""))
                appendExtraData(alList);

            // Listeners receive a two-element list, the level first and then the rows, which lets
            // them match the rows to the folder they belong to.
            ArrayList alTemp = new ArrayList();
            alTemp.add(strCurrentLevel);
            alTemp.add(alList);
            WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update",
                    "Got Data From local DB", alTemp);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptionin in loadSBDetails :: " + e);
        }
    }

    /**
     * Method to load TrashDetails from DB
     */
    private void loadTrashDetails() {
        // Reads the trash table without arguments and broadcasts the bare row list, unlike the
        // level loaders, which send the level first.
        try{
            String qry = WorldsmartQueriesList.QUERY_SMARTBOX_TRASH_SELECT;
            ArrayList<ContentValues> arrayList = SBDBOperations.getInstance().getLocalList(qry, null);
            WSNotification.getInstance().sendNotification("notification_trashlist_fromdb_update", "Got Data From local DB", arrayList);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [SBHandler] :: [loadTrashDetails] :: " +e);
        }
    }

    /**
     * Method to add Appending entry to the List to show at the end of SmartBox Main Page
     * @param alList
     */
    private void appendExtraData(ArrayList alList) {
        // Adds two folder-typed rows that exist only in memory: Communications at index 0 and
        // Trash Bin at the end. For a root with three stored rows the list grows to five, with
        // Communications first and Trash Bin last. Both carry upload 0 and no hash or path.
        try {
            //Appending Communications at index 0
            ContentValues commData = new ContentValues();
            commData.put("name","Communications");
            commData.put("upload",0);
            commData.put("content_type", "FOLDER");
            alList.add(0,commData);

            //Appending TrashBin at last for Trash Bin
            ContentValues trashData = new ContentValues();
            trashData.put("name","Trash Bin");
            trashData.put("upload",0);
            trashData.put("content_type","FOLDER");
            alList.add(alList.size(),trashData);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in appendExtraData :: " +e);
        }
    }

    /**
     * Method to load Favourites Details from DB
     */
    public void loadFavourites() {
        // Uses the sort-aware favourites query. A null query comes only from an exception while
        // building it, and then nothing is sent.
        try{
            String qry = getFavouritesQueryBasedOnSort();
            if(qry==null) return;
            ArrayList<ContentValues> arrayList = SBDBOperations.getInstance().getLocalList(qry, null);
            WSNotification.getInstance().sendNotification("notification_sb_favouirite_fromdb_select", "Got Favourites Data From local DB", arrayList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadFavourites :: " +e);
        }
    }

    /**
     * Method to Send Sever request for RootLevel Folders and Files
     */
    public void sendServerReqForRootLevel(SBDto sbDto) {
        // Requests the root listing with id 100. PATH and FOLDERPATH are both the logged-in user
        // name, and the owner id comes from the LoginShareUserId preference rather than from the
        // dto. The dto, now holding the URL, travels with the async request together with its
        // level and share values.
        try{
            String strLoginUserName = ContactsHandler.getInstance().getLoggedInUser();
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strOwnerId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
            List<NameValuePair> header = prepareHeaders();
            header.add(new BasicNameValuePair("PATH", strLoginUserName));
            header.add(new BasicNameValuePair("FOLDERPATH", strLoginUserName));
            header.add(new BasicNameValuePair("SHARE", sbDto.getShare()+""));
            header.add(new BasicNameValuePair("WS_OWNERID", strOwnerId));
            header.add(new BasicNameValuePair("Content-Type", "application/directory"));
            header.add(new BasicNameValuePair("ACCESSTYPE", String.valueOf(sbDto.getAccessType())));

            String strReqURL = wsDomain+"/WSGateKeeper/"+strLoginUserName+"?format=xml&prefix=&delimiter=/";
            sbDto.setUrl(strReqURL);

            String asyctID = "100";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = header;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForRootLevel] :: " +e);
        }
    }

    public void sendServerReqForSubLevel(SBDto sbDto) {
        // Same listing request as for the root, but for a folder. Its hash is URL-encoded once and
        // used in the PATH and FOLDERPATH headers and in the path query, and the owner id comes
        // from the dto. A hash docs/q1 is sent as docs%2Fq1.
        try{
            WSLog.writeInfoLog(TAG, "sendServerReqForSubLevel ::: "+sbDto.getOwnerId());
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String loginDomain = ContactsHandler.getInstance().getLoggedInUser();
            String encodedPath= URLEncoder.encode(sbDto.getHash(),"utf-8");
            List<NameValuePair> list = prepareHeaders();
            list.add(new BasicNameValuePair("PATH", encodedPath));
            list.add(new BasicNameValuePair("FOLDERPATH", encodedPath));
            list.add(new BasicNameValuePair("SHARE", ""+sbDto.getShare()));
            list.add(new BasicNameValuePair("WS_OWNERID", sbDto.getOwnerId()));
            list.add(new BasicNameValuePair("Content-Type", "application/directory"));
            list.add(new BasicNameValuePair("ACCESSTYPE", String.valueOf(sbDto.getAccessType())));

            String strReqURL = wsDomain+"/WSGateKeeper/"+loginDomain+"?format=xml&path="+encodedPath;
            sbDto.setUrl(strReqURL);
            String args[] = { "100" };
            SBWebServerAsync webServerAsync = new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = list;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForSubLevel] :: " +e);
        }
    }

    public void sendCreateFolderRequest(SBDto sbDto) {
        // Sends id 104 with a zero-length body. At the root, MAINFILENAME is just the encoded
        // folder name. Below it, hash and name are joined with a slash and encoded together, so
        // hash docs and name new a give docs%2Fnew+a. The URL path keeps the slash and encodes
        // only the name.
        try{
            WSLog.writeInfoLog(TAG, "[sendCreateFolderRequest] Foldername :: "+sbDto.getFolderName());
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String loginDomain = ContactsHandler.getInstance().getLoggedInUser();
            String encodedFolderName = sbDto.getCurrentLevel().equalsIgnoreCase("")?
                    URLEncoder.encode(sbDto.getFolderName(),"utf-8"):
                    URLEncoder.encode(sbDto.getHash()+"/"+sbDto.getFolderName(),"utf-8");

            List<NameValuePair> urlHeaders = prepareHeaders();
            urlHeaders.add(new BasicNameValuePair("MAINFILENAME", encodedFolderName));
            urlHeaders.add(new BasicNameValuePair("WS_OWNERID", sbDto.getOwnerId()));
            urlHeaders.add(new BasicNameValuePair("loginuser", loginDomain));
            urlHeaders.add(new BasicNameValuePair("Content-Length", "0"));
            urlHeaders.add(new BasicNameValuePair("Content-Type", "application/directory"));
            urlHeaders.add(new BasicNameValuePair("ACCESSTYPE", String.valueOf(sbDto.getAccessType())));

            String strUrl = wsDomain+"/WSGateKeeper/"+loginDomain+"/";
            strUrl+=sbDto.getHash()+"/"+URLEncoder.encode(sbDto.getFolderName(),"utf-8");
            sbDto.setUrl(strUrl);
            String[] args = { "104" };
            SBWebServerAsync asyncRequest = new SBWebServerAsync();
            asyncRequest.setSmartBoxDto(sbDto);
            asyncRequest.headerNameValuePairs =urlHeaders;
            asyncRequest.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendCreateFolderRequest :: " +e);
        }
    }

    /**
     * Method To handle Server Request
     * @param sbDto
     */
    public void createFolder(SBDto sbDto) {
        // Only delegates. sendCreateFolderRequest catches its own exceptions, so this catch sees
        // nothing from the request building.
        try{
            sendCreateFolderRequest(sbDto);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in createFolder :: " +e);
        }
    }

    /**
     * Method to send rename file/Folder Request
     * @param desName
     * @param srcName
     * @param sbDto
     * @param isFolder
     */
    public void sendRenameFileFolderRequest(String desName, String srcName, SBDto sbDto, boolean isFolder) {
        // Both names are URL-encoded into headers, and the URL is just the user's gatekeeper root,
        // so the item is named only by src_file_name and des_file_name. The isRenameReq flag
        // travels on the request's ContentValues, and the content type follows isFolder. Sent with
        // id 105.
        try{
            ContentValues cv = new ContentValues();
            cv.put("isRenameReq",true);
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String loginName = ContactsHandler.getInstance().getLoggedInUser();
            String encodedDesName = URLEncoder.encode(desName,"utf-8");
            String encodedSrcName = URLEncoder.encode(srcName,"utf-8");

            List<NameValuePair> list = prepareHeaders();
            list.add(new BasicNameValuePair("des_file_name", encodedDesName));
            list.add(new BasicNameValuePair("src_file_name", encodedSrcName));
            list.add(new BasicNameValuePair("ws_rename", "1"));
            list.add(new BasicNameValuePair("ws_webclient", "1"));
            list.add(new BasicNameValuePair("WS_OWNERID", sbDto.getOwnerId()));
            list.add(new BasicNameValuePair("Content-Type",(isFolder)? "application/directory" :"application/octet-stream"));
            list.add(new BasicNameValuePair("ACCESSTYPE", String.valueOf(sbDto.getAccessType())));

            String strReqURL = wsDomain+"/WSGateKeeper/"+loginName;
            sbDto.setUrl(strReqURL);
            String args[] = { "105" };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.setContentValues(cv);
            webServerAsync.headerNameValuePairs = list;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendRenameFolderRequest :: " +e);
        }
    }

    /**
     * Method to send Delete File/Folder Request
     * @param sbDto
     * @param strName
     * @param isFile
     */
    public void sendDeleteRequest(SBDto sbDto, String strName, boolean isFile, ContentValues cv) {
        // Builds the URL under the item owner's name taken from cv, not under the logged-in user.
        // Below the root, the hash is put in front of both the URL path and MAINFILENAME: hash
        // docs and name a b.txt give the path docs/a+b.txt and MAINFILENAME docs%2Fa+b.txt. At the
        // root only the encoded name is used. Sent with id 103.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String ownerWSName = cv.getAsString("ownerWSName");
            String strUrl = wsDomain+"/WSGateKeeper/"+ownerWSName;
            if(!sbDto.getCurrentLevel().equalsIgnoreCase("")) {
                strUrl +="/"+ sbDto.getHash()+"/"+URLEncoder.encode(strName,"utf-8");
                strName = sbDto.getHash()+"/"+strName;
            }
            else
                strUrl +="/"+URLEncoder.encode(strName,"utf-8");
            String encodedName = URLEncoder.encode(strName,"utf-8");
            String folderContentType = "application/directory";
            String fileContentType = "application/octet-stream";
            String contentType = (isFile)?fileContentType:folderContentType;
            List<NameValuePair> headeList = prepareHeaders();
            headeList.add(new BasicNameValuePair("MAINFILENAME", encodedName));
            headeList.add(new BasicNameValuePair("WS_OWNERID", sbDto.getOwnerId()));
            headeList.add(new BasicNameValuePair("Accept-Encoding","utf8"));
            headeList.add(new BasicNameValuePair("Content-Type",contentType));
            headeList.add(new BasicNameValuePair("ACCESSTYPE", String.valueOf(sbDto.getAccessType())));

            sbDto.setUrl(strUrl);
            String[] args = { "103" };
            SBWebServerAsync sbWebAsync = new SBWebServerAsync();
            sbWebAsync.setSmartBoxDto(sbDto);
            sbWebAsync.headerNameValuePairs = headeList;
            sbWebAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        } catch (Exception exc) {
            WSLog.writeErrLog(TAG, "Exception in sendDeleteRequest :: " +exc);
        }
    }

    /**
     * Method to send download request
     * @param customerFileId
     * @param sbDto
     * @param mainFilePath
     * @param saveFilePath
     * @param isFavourites
     * @param isExport
     * @param cv
     */
    public void sendDownloadRequest(String customerFileId, SBDto sbDto, String mainFilePath, String saveFilePath, boolean isFavourites, boolean isExport, ContentValues cv) {
        // For favourites, first looks for a copy already cached in the Favourites folder and then
        // in the Files folder. A hit skips the network and reports completion through
        // preparingJsonForDownloadedFiles. Non-favourite downloads always go to
        // MediaDownloadHandler.
        try{
            // if isFavourites is TRUE Checking SaveFile Path is already exists or not
            if(isFavourites) {
                // The cached file is named by customerFileId plus the text after the last dot: id
                // 42 and report.pdf give 42.pdf. A name without a dot keeps the whole name as the
                // suffix, so report gives 42.report.
                String savePathName = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER+"Smartbox/Favourites/";
                String savePath = savePathName + customerFileId + "."
                        + mainFilePath.substring(mainFilePath.lastIndexOf(".") + 1);
                // If file already exists then Sending JSONObject to handler
                if (new File(savePath).exists()) {
                    preparingJsonForDownloadedFiles(customerFileId,sbDto,mainFilePath,cv);
                    return;
                }
                savePathName = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER+"Smartbox/Files/";
                savePath = savePathName + customerFileId + "."
                        + mainFilePath.substring(mainFilePath.lastIndexOf(".") + 1);
                // If file already exists then Sending JSONObject to handler
                if (new File(savePath).exists()) {
                    preparingJsonForDownloadedFiles(customerFileId,sbDto,mainFilePath,cv);
                    return;
                }

            }
            // if File Path not Exist then creating New Request and sending it to ws
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String loginDomain = ContactsHandler.getInstance().getLoggedInUser();
            // The owner id for the download comes from the row's owner field, not from the dto.
            String strOwnerId = cv.getAsString("owner");
            String strPath = null;
            String link = wsDomain+"/WSGateKeeper/"+loginDomain;
            // The link encodes level and file name as separate path segments, while mainfilename
            // encodes level/name as one value. Level docs and file a.pdf give a link ending
            // docs/a.pdf and a mainfilename of docs%2Fa.pdf.
            if(!sbDto.getCurrentLevel().equalsIgnoreCase("")){
                link += "/" + URLEncoder.encode(sbDto.getCurrentLevel(),"utf-8")+"/"+URLEncoder.encode(mainFilePath,"utf-8");
                strPath = sbDto.getCurrentLevel()+"/"+mainFilePath;
            }else{
                link += "/" + URLEncoder.encode(mainFilePath,"utf-8");
                strPath = mainFilePath;
            }
            strPath = URLEncoder.encode(strPath, "utf-8");
            // This JSON string, together with the level, the smartbox_attachment type and the save
            // path, is everything MediaDownloadHandler receives about the request.
            JSONObject object = new JSONObject();
            object.put("ownerid", strOwnerId);
            object.put("currentlevel", sbDto.getCurrentLevel());
            object.put("mainfilename",strPath);
            object.put("filename", mainFilePath);
            object.put("isfavourite", isFavourites);
            object.put("link", link);
            object.put("customerfieldid",customerFileId);
            object.put("isExport",isExport);
            String extension = "";
            // extension stays empty for names without a dot. Otherwise FilenameUtils returns the
            // text after the last dot, so a.b.pdf gives pdf.
            if (mainFilePath.indexOf(".") != -1) {
                extension= FilenameUtils.getExtension(mainFilePath);
            }
            object.put("extension",extension);

            MediaDownloadHandler.getInstance().downloadImage(object.toString(),sbDto.getCurrentLevel(),"smartbox_attachment",saveFilePath);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendDownloadRequest :: " +e);
        }
    }

    /**
     * Method to preparingJson for downloaded file and notify to main thread if file is exists in either favorites or files folder
     * @param customerFileId
     * @param sbDto
     * @param mainFilePath
     * @param cv
     */
    private void preparingJsonForDownloadedFiles(String customerFileId, SBDto sbDto, String mainFilePath, ContentValues cv) {
        // Reports a cached file as a finished download on notification_sb_favouirite_done, with
        // completed set to true and the row's access type, and no transfer takes place.
        try {
            JSONObject object = new JSONObject();
            object.put("completed", true);
            object.put("currentlevel", sbDto.getCurrentLevel());
            object.put("filename", mainFilePath);
            object.put("customerfieldid", customerFileId);
            object.put("accesstype", cv.getAsString("accesstype"));
            WSNotification.getInstance().sendNotification("notification_sb_favouirite_done",object.toString(),new String[]{"1"});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[preparingJsonForDownloadedFiles] Exception :: " +e);
        }
    }

    /**
     * Method to send share info request to WebServer
     * @param cvObj = ContentValues Object containing folder details
     */
    public void sendServerReqForShareInfo(ContentValues cvObj) {
        // The only request in this class that sets a listener. Its ContentValues carry asyc_id
        // 106, and AsyncWebServerListener routes that id to processSBShareInfo, which fills
        // shareInfoMap and the device and contact lists. The content type is application/directory
        // when the row's content_type is FOLDER, ignoring case.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strType = cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")?
                    "application/directory":
                    "application/octet-stream";
            List<NameValuePair> urlHheaders = prepareHeaders();
            urlHheaders.add(new BasicNameValuePair("WS_LOGIN_USER_ID", BuddyStatusHandler.getInstance().getLoggedInUser()));
            urlHheaders.add(new BasicNameValuePair("SHARE",cvObj.getAsString("share")));
            urlHheaders.add(new BasicNameValuePair("FOLDERPATH", SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("PATH", SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("SHAREINFO","TRUE"));
            urlHheaders.add(new BasicNameValuePair("SHARELINKID",null));
            urlHheaders.add(new BasicNameValuePair("WS_OWNERID",cvObj.getAsString("owner")));
            urlHheaders.add(new BasicNameValuePair("ACCESSTYPE",cvObj.getAsString("accesstype")));
            urlHheaders.add(new BasicNameValuePair("Content-Type",strType));
            String strReqURL = wsDomain+"/WSGateKeeper/"+BuddyStatusHandler.getInstance().getLoggedInUser()
                    +"?format=xml&path=/"
                    +SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"));
            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);
            ContentValues cv = new ContentValues();
            cv.put("asyc_id",106);
            cv.put("xmltag","sharepopup");
            String asyctID = "106";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync async = new SBWebServerAsync();
            async.setListener(new AsyncWebServerListener());
            async.setContentValues(cv);
            async.setSmartBoxDto(sbDto);
            async.headerNameValuePairs = urlHheaders;
            async.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForShareInfo] :: "+e);
        }
    }

    /**
     *  Method to send createshareLink request onServer
     *  @param cvObj = ContentValues Object containing folder details
     */
    public void sendServerReqForCreateShareLink(ContentValues cvObj, boolean isCreate) {
        // isCreate chooses id 107 with CREATESHARELINK, or id 108 with REMOVESHARELINK. Both
        // target the owner's path with the row's sharelinkid. WS_OWNERID is empty when the row has
        // no owner key.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strReqURL = wsDomain
                    +"/WSGateKeeper/"
                    +cvObj.getAsString("ownerWSName")
                    +"?format=xml&path=/"
                    +SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"));
            WSLog.writeInfoLog(TAG,"sendServerReqForCreateShareLink :: "+cvObj+"\n"+strReqURL);
            List<NameValuePair> urlHheaders = prepareHeaders();
            urlHheaders.add(new BasicNameValuePair("FOLDERPATH",SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("PATH",SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("SHARELINKINFO","TRUE"));
            urlHheaders.add(new BasicNameValuePair("SHARELINKID",cvObj.getAsString("sharelinkid")));
            urlHheaders.add(new BasicNameValuePair("WS_OWNERID",cvObj.containsKey("owner")?cvObj.getAsString("owner"):""));
            int iAsyncId = 0;
            if(isCreate) {
                iAsyncId = 107;
                urlHheaders.add(new BasicNameValuePair("CREATESHARELINK", "TRUE"));
            } else {
                iAsyncId = 108;
                urlHheaders.add(new BasicNameValuePair("REMOVESHARELINK", "TRUE"));
            }
            SBDto sbDto= new SBDto();
            sbDto.setUrl(strReqURL);
            String[] args = { ""+iAsyncId };
            SBWebServerAsync sbWebServerAsyn = new SBWebServerAsync();
            sbWebServerAsyn.setSmartBoxDto(sbDto);
            sbWebServerAsyn.headerNameValuePairs = urlHheaders;
            sbWebServerAsyn.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForCreateShareLink] :: "+e);
        }
    }


    /**
     * Method to send share request to ws server
     *
     * @param cvObj
     */
    public void sendServerReqForSBShare(ContentValues cvObj) {
        // Sends the share request to the owner's path with id 110, carrying the row's share, owner
        // and access type together with the logged-in user id.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strReqURL = wsDomain
                    +"/WSGateKeeper/"
                    +cvObj.getAsString("ownerWSName")
                    +"?format=xml&path=/"
                    +SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"));

            String strType = cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")?
                    "application/directory":
                    "application/octet-stream";
            WSLog.writeInfoLog(TAG, "In [SBShareActivity] :: [sendServerReqForSBShare] ::strReqURL : " + strReqURL);
            List<NameValuePair> urlHheaders = prepareHeaders();
            urlHheaders.add(new BasicNameValuePair("ACCESSTYPE","" + cvObj.getAsString("accesstype")));
            urlHheaders.add(new BasicNameValuePair("Content-Type",strType));
            urlHheaders.add(new BasicNameValuePair("SHAREINFO", "TRUE"));
            urlHheaders.add(new BasicNameValuePair("PATH",SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("FOLDERPATH",SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("FOLDERPATH",SBHelper.getInstance().getEncodedFileName(cvObj.getAsString("hash"))));
            urlHheaders.add(new BasicNameValuePair("WS_OWNERID",cvObj.getAsString("owner")));
            urlHheaders.add(new BasicNameValuePair("WS_LOGIN_USER_ID", BuddyStatusHandler.getInstance().getLoggedInUser()));
            urlHheaders.add(new BasicNameValuePair("SHARE",cvObj.getAsString("share")));

            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);

            // headers carry the auth token, so only their count is logged
            WSLog.writeInfoLog(TAG, "[sendServerReqForSBShare] nameValuePairs count : " + urlHheaders.size());

            ContentValues cv = new ContentValues();
            cv.put("asyc_id",110);
            cv.put("xmltag","sharepopup");

            String asyctID = "110";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync async = new SBWebServerAsync();
            async.setSmartBoxDto(sbDto);
            async.headerNameValuePairs = urlHheaders;
            async.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForSBShare] :: "+e);
        }

    }

    /**
     * Method to send trash list request to ws server
     */
    public void sendServerReqForTrashList() {
        // Trash listing goes to the MOBILEGATEKEEPER endpoint without a user segment, marked by
        // TRASHBINLIST and sent with id 112.
        try {
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            List<NameValuePair> nameValuePairs = prepareHeaders();
            nameValuePairs.add(new BasicNameValuePair("TRASHBINLIST", "TRUE"));
            WSLog.writeInfoLog(TAG, "in [sendServerReqForTrashList] ----- strGateKeeperURL : " + wsDomain);
            String strReqURL = wsDomain + "/MOBILEGATEKEEPER";

            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);

            WSLog.writeInfoLog(TAG, "in [sendServerReqForTrashList] ----- strReqURL : " + strReqURL);

            String asyctID = "112";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync async = new SBWebServerAsync();
            async.setSmartBoxDto(sbDto);
            async.headerNameValuePairs = nameValuePairs;
            async.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForTrashList] :: "+e);
        }
    }

    /**
     * Method to send permanent delete request to ws server
     * @param iType
     */
    public void sendPermanentDeleteRequest(int iType) {
        // iType is sent unchanged, as text, in the PermanentDelete header, to the user's
        // MOBILEGATEKEEPER path, with id 113.
        try {
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String loginAgentId = ContactsHandler.getInstance().getLoggedInUser();
            String strReqURL = wsDomain + "/MOBILEGATEKEEPER/" + loginAgentId;

            List<NameValuePair> nameValuePairs = prepareHeaders();
            nameValuePairs.add(new BasicNameValuePair("loginuser", loginAgentId));
            nameValuePairs.add(new BasicNameValuePair("PermanentDelete", iType+""));
            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);

            String asyctID = "113";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync async = new SBWebServerAsync();
            async.setSmartBoxDto(sbDto);
            async.headerNameValuePairs = nameValuePairs;
            async.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendPermanentDeleteRequest :: " + e);
        }
    }

    /**
     * Method to send restore file/Folder to original location request on ws server
     * @param type
     */
    public void sendRestoreServerReq(int type) {
        // Mirrors sendPermanentDeleteRequest, with a Restore header carrying type and id 114.
        try {
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String loginAgentId = ContactsHandler.getInstance().getLoggedInUser();
            String strReqURL = wsDomain + "/MOBILEGATEKEEPER/" + loginAgentId;

            List<NameValuePair> nameValuePairs = prepareHeaders();
            nameValuePairs.add(new BasicNameValuePair("loginuser", loginAgentId));
            nameValuePairs.add(new BasicNameValuePair("Restore",""+type));

            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);

            String asyctID = "114";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync async = new SBWebServerAsync();
            async.setSmartBoxDto(sbDto);
            async.headerNameValuePairs = nameValuePairs;
            async.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendRestoreServerReq :: " + e);
        }
    }

    /**
     * Method to Send Server Request for Search
     * @param strSearch
     * @param sbDto
     */
    public void sendServerReqForSearch(String strSearch, SBDto sbDto) {
        // Sends the term as is in the SEARCH header on the root listing URL, with id 115. The dto
        // should mark a search, because insertSmartBoxDetailsInDB and insertSBSearchetailsInDB
        // broadcast search results only when isSearchReq is true.
        try{
            String strLoginUserName = ContactsHandler.getInstance().getLoggedInUser();
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strOwnerId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
            List<NameValuePair> header = prepareHeaders();
            header.add(new BasicNameValuePair("SEARCH", strSearch));
            header.add(new BasicNameValuePair("WS_OWNERID", strOwnerId));
            header.add(new BasicNameValuePair("Content-Type", "application/directory"));

            String strReqURL = wsDomain+"/WSGateKeeper/"+strLoginUserName+"?format=xml&prefix=&delimiter=/";
            sbDto.setUrl(strReqURL);

            String asyctID = "115";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = header;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForSearch] :: "+e);
        }
    }

    /**
     * Method to get SmartBox Details of selected Sb folder
     * @param strFileId
     * @param sbDto
     */
    public void sendServerReqForSmartBoxContent(String strFileId, SBDto sbDto){
        // Asks for a folder by FILEID instead of by path, with id 117. insertSmartBoxDetailsInDB
        // lets content requests with no entries go past its early return.
        try{
            String strLoginUserName = ContactsHandler.getInstance().getLoggedInUser();
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            List<NameValuePair> header = prepareHeaders();
            header.add(new BasicNameValuePair("FILEID", strFileId));
            header.add(new BasicNameValuePair("Content-Type", "application/directory"));

            String strReqURL = wsDomain+"/WSGateKeeper/"+strLoginUserName+"?format=xml";
            WSLog.writeInfoLog(TAG,"sendServerReqForSmartBoxContent : "+strReqURL);
            sbDto.setUrl(strReqURL);

            String asyctID = "117";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = header;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForSmartBoxContent] :: "+e);
        }

    }

    /**
     * Method to send Shares require URL parameters
     * @param cvObjData
     */
    public void sendServerReqForPasswordProtection(ContentValues cvObjData){
        // Sends the share link password in the SHARELINKPWD header for the row's sharelinkid, with
        // id 118.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strUrl = wsDomain+"/WSGateKeeper/"
                    +cvObjData.getAsString("ownerWSName")
                    +"?format=xml&path=/"
                    +SBHelper.getInstance().getEncodedFileName(cvObjData.getAsString("hash"));
            List<NameValuePair> urlHeaders = prepareHeaders();
            urlHeaders.add(new BasicNameValuePair("FOLDERPATH", SBHelper.getInstance().getEncodedFileName(cvObjData.getAsString("hash"))));
            urlHeaders.add(new BasicNameValuePair("PATH", SBHelper.getInstance().getEncodedFileName(cvObjData.getAsString("hash"))));
            urlHeaders.add(new BasicNameValuePair("SHARELINKINFO", "TRUE"));
            urlHeaders.add(new BasicNameValuePair("SHARELINKID", cvObjData.getAsString("sharelinkid")));
            urlHeaders.add(new BasicNameValuePair("SHARELINKPWD", cvObjData.getAsString("password")));
            SBDto sbDto = new SBDto();
            sbDto.setUrl(strUrl);

            String asyctID = "118";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = urlHeaders;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForPasswordProtection] :: "+e);
        }

    }


    /**
     * Method to send Shares require URL parameters
     * @param cvObjData
     */
    public void sendServerReqForTempShare(ContentValues cvObjData){
        // Same shape as the password request, but with TEMPSHARE taken from the row, and sent with
        // id 119.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strUrl = wsDomain+"/WSGateKeeper/"
                    +cvObjData.getAsString("ownerWSName")
                    +"?format=xml&path=/"
                    +SBHelper.getInstance().getEncodedFileName(cvObjData.getAsString("hash"));

            List<NameValuePair> urlHeaders = prepareHeaders();
            urlHeaders.add(new BasicNameValuePair("FOLDERPATH", SBHelper.getInstance().getEncodedFileName(cvObjData.getAsString("hash"))));
            urlHeaders.add(new BasicNameValuePair("PATH", SBHelper.getInstance().getEncodedFileName(cvObjData.getAsString("hash"))));
            urlHeaders.add(new BasicNameValuePair("SHARELINKINFO", "TRUE"));
            urlHeaders.add(new BasicNameValuePair("SHARELINKID", cvObjData.getAsString("sharelinkid")));
            urlHeaders.add(new BasicNameValuePair("TEMPSHARE", cvObjData.getAsString("tempshare")));

            SBDto sbDto = new SBDto();
            sbDto.setUrl(strUrl);

            String asyctID = "119";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = urlHeaders;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR, asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForPasswordProtection] :: "+e);
        }

    }

    /**
     * Method to Notify to respective Activity about CreateFolder Success in server
     * @param sbDto
     */
    public void onFolderCreated(SBDto sbDto) {
        // The queued folder entry is keyed by level and folder name joined without a separator, so
        // level docs and folder new give docsnew. After it is removed, listeners get
        // notification_sb_level_fromdb_update_done with the level and CreateFolderDone.
        try{
            String key = sbDto.getCurrentLevel()+sbDto.getFolderName();
            SBDBHandler.getInstance().deleteUploadedFile(key, sbDto.getFolderName());
            WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update_done",
                    "On Read Data From local DB", new String[]{sbDto.getCurrentLevel(), "CreateFolderDone"});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onFolderCreated] :: "+e);
        }
    }

    /**
     * Method to Notify to respective Activity about FolderRename Success
     * @param sbDto
     */
    public void onFolderRenamed(SBDto sbDto) {
        // Changes nothing locally; it only sends the level with the marker Rename.
        try{
            WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update_done",
                    "On Read Data From local DB", new String[]{sbDto.getCurrentLevel(), "Rename"});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onFolderRenamed] :: "+e);
        }
    }

    /**
     * Method to refresh the SmartBox once a file upload is done
     * @param currentLevel
     * @param key
     * @param fileName
     * @param isStatus
     */
    public void onUploadDone(String currentLevel, String key, String fileName, boolean isStatus) {
        // When isStatus is false, the pending upload row is deleted with level plus file name as
        // the key, and that key replaces the one passed in. When isStatus is true, the row is left
        // in place and only the notification is sent.
        try{
            WSLog.writeInfoLog(TAG, "[onUploadDone] strCurrLevel :: "+currentLevel);
            if (!isStatus) {
                key = currentLevel + fileName;
                SBDBHandler.getInstance().deleteUploadedFile(key, fileName);
            }
            WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update_done",
                    "On Read Data From local DB", new String[]{currentLevel, "Upload"});
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [onUploadDone] :: " +e);
        }
    }

    /**
     * Method to TRIGGER UPLOAD for UNCOMPLETED(failed) files
     */
    public void uploadPendingSBFiles() {
        // Replays queued work from the database. First the msg column of each pending upload is
        // handed to MediaUploadHandler, then each queued folder creation is looked up for
        // resending. Empty queries simply skip their loop.
        try{
            // File Upload For SmartBox/Favorites
            String query = WorldsmartQueriesList.QUERY_SMARTBOX_UPLOAD_SELECT;
            ArrayList<ContentValues> cvList = UCCDBOperations.getInstance().getLocalList(query, null);
            if (!cvList.isEmpty()) {
                for (ContentValues cv : cvList) {
                    WSLog.writeInfoLog(TAG,"[uploadPendingSBFiles] FileUpload cvObj :: "+ cv);
                    MediaUploadHandler.getInstance().uploadAttachment(cv.getAsString("msg"));
                }
            }
            // Folder Creation on queue
            query = WorldsmartQueriesList.QUERY_SMARTBOX_CREATE_FOLDER_SELECT;
            cvList = UCCDBOperations.getInstance().getLocalList(query, null);

            if(!cvList.isEmpty()){
                for (ContentValues cv : cvList) {
                    WSLog.writeInfoLog(TAG,"[uploadPendingSBFiles] CreateFolder cvObj :: "+ cv);
                    Object sbDtoObj = cv.getAsString("msg");
                    WSLog.writeInfoLog(TAG,"[uploadPendingSBFiles] CreateFolder sbdto :: "+ (SBDto) sbDtoObj);
                    sendCreateFolderRequest((SBDto) sbDtoObj);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in uploadPendingSBFiles :: " +e);
        }
    }

    // ===================================== Methods For Share Items XML Content =======================================================

    /**
     * *@desc Method for preparing SharePopUp xmlcontent
     */
    public void prepareShareContentXML(){
        // Writes the XML declaration and a sharepopup element into strShareXMLContent, with
        // sections in a fixed order: shared users, personal message and link, invitation,
        // attributes. Sections whose inputs are missing are left out. With no selected contacts,
        // an empty request map and no link in shareInfoMap, the body is just the declaration and
        // an empty sharepopup pair.
        try{
            strShareXMLContent.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            // Preparing The <sharepopup> tag
            strShareXMLContent.append("<sharepopup>");
            // Preparing the <sharedcontacts>
            prepareSharedUsersXML();
            // Preparing the <personal> tag
            preparePersonalXML();
            // Preparing the <shareinvite> tag
            prepareShareInviteXML();
            // Preparing the <shareattribute> tag
            prepareShareAttributesXML();

            // Closing of </sharepopup> tag
            strShareXMLContent.append("</sharepopup>");
            WSLog.writeInfoLog(TAG, "[prepareShareContentXML] data : "+strShareXMLContent.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [prepareShareContentXML] : "+e);
        }

    }

    /**
     * *@desc Method for preparing the Sharedcontacts xml tag
     */
    private void prepareSharedUsersXML() {
        // Writes one user element per selected contact, with userid taken from id and usertype
        // from buddytype. shareduserid 0, sharetype 1 and the false deleteentry and share flags
        // are fixed. Nothing is written when the list is empty.
        try {
            if (SBHandler.getInstance().selectedShareContactsList != null
                    && SBHandler.getInstance().selectedShareContactsList.size() >0) {
                //Preparing Opening Tag for <sharedcontacts>
                strShareXMLContent.append("<sharedcontacts><usershare>");
                //looping and preparing the each User data <user> tag
                for (ContentValues strContentValues : SBHandler.getInstance().selectedShareContactsList) {
                    String strPrivilege = strContentValues.getAsString("privilege");

                    String strBuddyXML = "<user><agentid><![CDATA[" + strContentValues.getAsString("agentid") + "]]></agentid>";
                    strBuddyXML += "<shareduserid><![CDATA[0]]></shareduserid>";
                    strBuddyXML += "<userid><![CDATA[" + strContentValues.getAsString("id") + "]]></userid>";
                    strBuddyXML += "<usertype><![CDATA[" + strContentValues.getAsString("buddytype") + "]]></usertype>";
                    strBuddyXML += "<privilege><![CDATA[" + strPrivilege + "]]></privilege>";
                    strBuddyXML += "<sharetype><![CDATA[1]]></sharetype>";
                    strBuddyXML += "<deleteentry status = \"false\"/>";
                    strBuddyXML += "<share status = \"false\"/>";
                    strBuddyXML += "</user>";
                    strShareXMLContent.append(strBuddyXML);
                }
                //Closing Tag for </sharedcontacts>
                strShareXMLContent.append("</usershare></sharedcontacts>");
            }
            WSLog.writeInfoLog(TAG, "[prepareShareContentXML] data : "+strShareXMLContent.toString());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [prepareShareContentXML] : "+e);
        }


    }

    /**
     * *@desc Method for preparing the <personal> tag
     */
    private void preparePersonalXML() {
        // A message a]]>b is written as a]]]]><![CDATA[>b: one CDATA section ends after ]] and a
        // new one holds >, so a parser reads the text back as a]]>b. The share URL is appended as
        // plain element text.
        try {
            if (sbShareRequestMap.get("share.personal.message") != null) {
                // splitting any CDATA terminator keeps the message inside the CDATA section
                strShareXMLContent.append("<personalmessage><![CDATA["
                        + sbShareRequestMap.get("share.personal.message").replace("]]>", "]]]]><![CDATA[>") + "]]></personalmessage>");
            }
            // Adding ShareLink Url
            if (shareInfoMap.get("sharelink.shareurl") != null) {
                strShareXMLContent.append("<shareurl>"+ shareInfoMap.get("sharelink.shareurl") + "</shareurl>");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [preparePersonalXML] : "+e);
        }

    }

    /**
     * *@desc Method for preparing the ShareInvite xml tag
     */
    private void prepareShareInviteXML() {
        // Writes at most one child element. When both keys are set, only bcc is written, because
        // the copy branch is an else-if. The status value is copied exactly as stored.
        try {
            if (sbShareRequestMap.get("shareinvitation.bcc") != null
                    || sbShareRequestMap.get("shareinvitation.copy") != null){

                strShareXMLContent.append("<invitation>");
                if(sbShareRequestMap.get("shareinvitation.bcc") != null){
                    strShareXMLContent.append("<bcc status = \"" + sbShareRequestMap.get("shareinvitation.bcc") + "\"/>");
                }else if(sbShareRequestMap.get("shareinvitation.copy") != null){
                    strShareXMLContent.append("<sendcopytome status = \"" + sbShareRequestMap.get("shareinvitation.copy") + "\"/>");
                }
                strShareXMLContent.append("</invitation>");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [prepareShareInviteXML] : "+e);
        }

    }

    /**
     * *@desc Method for preparing the Shareattribute xml tag
     */
    private void prepareShareAttributesXML() {
        // Writes each attribute that is present, inviteothers first. Unlike
        // sendShareAttributesInfo, no value is forced here, and a missing key is simply left out.
        try {
            if (sbShareRequestMap.get("shareattributes.inviteothers.status") != null
                    || sbShareRequestMap.get("shareattributes.seeothershareusers.status") != null) {
                strShareXMLContent.append("<shareattributes>");
                if (sbShareRequestMap.get("shareattributes.inviteothers.status") != null) {
                    strShareXMLContent.append("<inviteothers status = \""
                            + sbShareRequestMap.get("shareattributes.inviteothers.status") + "\"/>");
                }
                if (sbShareRequestMap.get("shareattributes.seeothershareusers.status") != null) {
                    strShareXMLContent.append("<seeothershareusers status = \""
                            + sbShareRequestMap.get("shareattributes.seeothershareusers.status") + "\"/>");
                }
                strShareXMLContent.append("</shareattributes>");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [prepareShareAttributesXML] : "+e);
        }

    }

    /**
     * *@desc Method to prepare the users Details added manually or selected from the contacts
     * @param sbBuddyData
     */
    public StringBuffer prepareSharedUsersXML(StringBuffer sbBuddyData) {
        // Builds a new buffer of user elements and returns it. Each element also carries shareby
        // 0, and the other-contacts elements follow the selected contacts.
        StringBuffer sb = new StringBuffer();
        try {
            if (SBHandler.getInstance().selectedShareContactsList != null && SBHandler.getInstance().selectedShareContactsList.size() > 0) {
                    for (ContentValues contentValues : SBHandler.getInstance().selectedShareContactsList) {
                        WSLog.writeInfoLog(TAG, "In [SBHandler] :: 111111 [prepareSharedUsersXML] :: inside for Loop : contentValues :" + contentValues);
                        sb.append("<user><agentid><![CDATA[" + contentValues.getAsString("agentid") + "]]></agentid>");
                        sb.append("<shareduserid><![CDATA[0]]></shareduserid>");
                        // trim means a usertype of " 2" also takes the agentid branch. A missing
                        // usertype throws, and the catch then returns the elements built so far.
                        if (contentValues.getAsString("usertype").trim().equals("2"))
                            sb.append("<userid><![CDATA[" + contentValues.getAsString("agentid") + "]]></userid>");
                        else
                            sb.append("<userid><![CDATA[" + contentValues.getAsString("agent_id") + "]]></userid>");

                        sb.append("<usertype><![CDATA[" + contentValues.getAsString("usertype") + "]]></usertype>");
                        sb.append("<privilege><![CDATA[" + contentValues.getAsString("privilege") + "]]></privilege>");
                        sb.append("<sharetype><![CDATA[1]]></sharetype>");
                        sb.append("<deleteentry status = \"false\"/>");
                        sb.append("<share status = \"false\"/>");
                        sb.append("<shareby><![CDATA[0]]></shareby>");
                        sb.append("</user>");
                    }
            }
            // Adding the other Contacts entries
            if (!SBHandler.getInstance().selectedAddOtherContactsDataSet.isEmpty()) {
                sb.append(frameOtherContactsBuddyXMLContent());
            }
            WSLog.writeInfoLog(TAG, "[prepareSharedUsersXML] sbBuddyData : "+sb);
            return sb;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [prepareShareContentXML] : "+e);
        }
        return sb;
    }


    /**
     * *@desc Method to prepare the XML content for the entries manually added or main folder buddies
     */
    public StringBuffer frameOtherContactsBuddyXMLContent() {
        // Each name in selectedAddOtherContactsDataSet becomes a user element with usertype 2 and
        // the name as both agentid and userid. A second call without clearing
        // distinctBuddiesHashSet returns an empty buffer.
        WSLog.writeInfoLog(TAG, "In [frameOtherContactsBuddyXMLContent] :: selectedAddOtherContactsDataSet : "+SBHandler.getInstance().selectedAddOtherContactsDataSet);
        StringBuffer strBuffer = new StringBuffer();
        try {
            for (String strBuddyname : SBHandler.getInstance().selectedAddOtherContactsDataSet) {
                WSLog.writeInfoLog(TAG, "In [frameOtherContactsBuddyXMLContent] :: strBuddyname : " + strBuddyname);
                // add returns false for a name already in the set, so each name is written at most
                // once while the set keeps its contents.
                if(distinctBuddiesHashSet.add(strBuddyname)) {
                    strBuffer.append("<user>");
                    // Privilege starts at 1 and is replaced by the selectedBuddiessMap entry when
                    // one exists for this name.
                    String strPrivilege = "1";
                    WSLog.writeInfoLog(TAG, "In [frameOtherContactsBuddyXMLContent] :: 111strPrivilege : " + strPrivilege);
                    if (!SBHandler.getInstance().selectedBuddiessMap.isEmpty() && SBHandler.getInstance().selectedBuddiessMap.get(strBuddyname) != null) {
                        strPrivilege = SBHandler.getInstance().selectedBuddiessMap.get(strBuddyname);
                        WSLog.writeInfoLog(TAG, "In [frameOtherContactsBuddyXMLContent] :: 222strPrivilege : " + strPrivilege);
                    }
                    strBuffer.append("<agentid>").append("<![CDATA[" + strBuddyname + "]]>").append("</agentid>");
                    strBuffer.append("<shareduserid><![CDATA[0]]>").append("</shareduserid>");
                    strBuffer.append("<userid>").append("<![CDATA[" + strBuddyname + "]]>").append("</userid>");
                    strBuffer.append("<usertype>").append("<![CDATA[2]]>").append("</usertype>");
                    strBuffer.append("<privilege>").append("<![CDATA[" + strPrivilege + "]]>").append("</privilege>").
                            append("<sharetype>").append("<![CDATA[1]]>").append("</sharetype>").
                            append("<deleteentry status = \"false\"/>").
                            append("<share status = \"false\"/>")
                            .append("</user>");
                }
            }
            WSLog.writeInfoLog(TAG, "In [frameOtherContactsBuddyXMLContent] :: strBuffer : " + strBuffer);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in frameOtherContactsBuddyXMLContent------>" + e);
        }
        return strBuffer;
    }

    /**
     * Method to send personal message and shareurl
     * @param sbBuddyData
     */
    public void sendPersonalMsgInfo(StringBuffer sbBuddyData) {
        // Appends to the caller's buffer the same personal message and share URL elements as
        // preparePersonalXML, with the same CDATA splitting.
        try{
            WSLog.writeInfoLog(TAG, "inside sendPersonalMsgInfo --- strBuffer :"+sbBuddyData);
            // splitting any CDATA terminator keeps the message inside the CDATA section
            if(sbShareRequestMap.get("share.personal.message")!=null)
                sbBuddyData.append("<personalmessage><![CDATA["+ sbShareRequestMap.get("share.personal.message").replace("]]>", "]]]]><![CDATA[>")+"]]></personalmessage>");
            // Adding ShareLink Url
            if(shareInfoMap.get("sharelink.shareurl") !=null )
                sbBuddyData.append("<shareurl>"+shareInfoMap.get("sharelink.shareurl")+"</shareurl>");
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in sendPersonalMsgInfo------>" + e);
        }
    }

    /**
     * Method to send Send Invitation info to server
     * @param sbBuddyData
     */
    public void sendShareInvitationInfo(StringBuffer sbBuddyData) {
        // Unlike prepareShareInviteXML, this can write both bcc and sendcopytome, and it writes
        // each one only when its value is true, ignoring case. If both keys are present but
        // neither is true, an empty invitation element with status true is still appended.
        try{
            if(sbShareRequestMap.get("shareinvitation.bcc")!=null
                    || sbShareRequestMap.get("shareinvitation.copy")!=null){
                sbBuddyData.append("<invitation status = \"true\">");
                if(sbShareRequestMap.get("shareinvitation.bcc")!=null){
                    if(SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.bcc").equalsIgnoreCase("true"))
                        sbBuddyData.append("<bcc status = \""+SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.bcc")+"\"/>");
                }
                if(sbShareRequestMap.get("shareinvitation.copy")!=null){
                    if(SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.copy").equalsIgnoreCase("true"))
                        sbBuddyData.append("<sendcopytome status = \""+SBHandler.getInstance().sbShareRequestMap.get("shareinvitation.copy")+"\"/>");
                }
                sbBuddyData.append("</invitation>");
            }
        }catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in sendShareInvitationInfo------>" + e);
        }
    }

    /**
     * Method to send Share Attributes info to Server
     * @param sbBuddyData
     */
    public void sendShareAttributesInfo(StringBuffer sbBuddyData) {
        // Once either key exists, both attributes are always written, seeothershareusers first,
        // and a missing key is written as status null.
        try{
            if(sbShareRequestMap.get("shareattributes.inviteothers.status")!=null
                    || sbShareRequestMap.get("shareattributes.seeothershareusers.status")!=null){
                sbBuddyData.append("<shareattributes>");
                sbBuddyData.append("<seeothershareusers status = \""+SBHandler.getInstance().sbShareRequestMap.get("shareattributes.seeothershareusers.status") +"\"/>");
                // A false seeothershareusers forces inviteothers to false in the shared map before
                // it is written. seeothershareusers false with inviteothers true therefore sends
                // both as false, and the map keeps the change for later calls.
                if("false".equalsIgnoreCase(SBHandler.getInstance().sbShareRequestMap.get("shareattributes.seeothershareusers.status")))
                    SBHandler.getInstance().sbShareRequestMap.put("shareattributes.inviteothers.status","false");
                sbBuddyData.append("<inviteothers status = \""+SBHandler.getInstance().sbShareRequestMap.get("shareattributes.inviteothers.status")+"\"/>");
                sbBuddyData.append("</shareattributes>");
            }
        }catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in sendShareAttributesInfo------>" + e);
        }
    }

    /**
     * Method to Send Share ToMy Local devices info
     * @param sbBuddyData
     */
    public void sendShareToMyLocalDevicesInfo(StringBuffer sbBuddyData){
        // Writes one deviceinfo per localDevicesMap entry. The key becomes deviceshareuserid and
        // the value is used for both the deleteentry and share statuses. HashMap iteration can
        // list devices in any order, and an empty map still yields an empty localdevicesshare
        // element.
        try{
            sbBuddyData.append("<localdevicesshare>");
            for (Map.Entry<String, String> entry : SBHandler.getInstance().localDevicesMap.entrySet()) {
                sbBuddyData.append("<deviceinfo>");
                sbBuddyData.append("<deviceshareuserid>");
                sbBuddyData.append(entry.getKey());
                sbBuddyData.append("</deviceshareuserid>");
                sbBuddyData.append("<deleteentry status = \""+entry.getValue()+"\"/>");
                sbBuddyData.append("<share status = \""+entry.getValue()+"\"/>");
                sbBuddyData.append("</deviceinfo>");
            }
            sbBuddyData.append("</localdevicesshare>");
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendShareToMyLocalDevicesInfo] :: "+e);
        }
    }
    // ===================================== Methods For Loading Contacts
    /**
     * *@desc Method to load contacts to HashMap from SQL
     */
    public void loadContacts() {
        // Rebuilds sbContactsMap from the contacts query. The map is cleared before querying, so a
        // failed query leaves it empty rather than stale.
        try {
            WSLog.writeErrLog(TAG, "[SBHandler] :: loadContacts ------- :: isMainThread :: "+(Looper.myLooper() == Looper.getMainLooper()));
            // clearing the old data
            sbContactsMap.clear();

            String strOrderBy = "firstname, lastname";
            WSLog.writeInfoLog(TAG, "In [loadContacts] ::: strOrderBy : " + strOrderBy);
            int iType = WSSharePreferences.getInstance()
                    .getIntParam("SHOW_FNAME_LNAME_USERID");
            WSLog.writeInfoLog(TAG,"In [loadContacts] ::: iType : "+iType);
            // The SHOW_FNAME_LNAME_USERID preference chooses the order: 1 sorts by last then first
            // name, 2 by buddyid, and any other value keeps first then last name.
            if (iType == 1 ) {
                // Show in Ascending Order as LastName FirstName
                strOrderBy = "lastname, firstname";
            } else if (iType == 2 ) {
                // Show in Ascending Order as UserId
                strOrderBy = "buddyid";
            }
            // Query to select all contacts form table
            String qry = ContactsQuery.SELECT_CONTACTS + " GROUP BY a.buddyid ORDER BY " + strOrderBy;
            WSLog.writeInfoLog(TAG, "In [loadContacts] ::: strQuery : " + qry);
            // Executing the Query
            ArrayList<ContentValues> alList = UCCDBOperations.getInstance().getLocalList(qry, null);
            // Rows are grouped by tname. The map keeps insertion order, so groups appear in the
            // order their first row came back: rows with tname A, A, B give A with two rows, then
            // B with one.
            for (ContentValues contentValues : alList) {
                if (sbContactsMap.get(contentValues.getAsString("tname")) != null)
                    sbContactsMap.get(contentValues.getAsString("tname")).add(contentValues);
                else {
                    ArrayList<ContentValues> newContactsList = new ArrayList<>();
                    newContactsList.add(contentValues);
                    sbContactsMap.put(contentValues.getAsString("tname"), newContactsList);
                }
            }
            WSLog.writeErrLog(TAG, "contactsMap size :: "+sbContactsMap.size());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [loadContacts] :: "+e);
        }
    }

    // Class to Update UI on Server Request
    class AsyncWebServerListener implements SBWebServerAsync.WSWebAsycTaskListener {
        String TAG = "SBHandler.AsyncWebServerListener";
        /**
         * The contentValues passed in must carry asyc_id. Only 106, set by
         * sendServerReqForShareInfo, triggers an action, and every other id is ignored. A missing
         * id throws while unboxing and is only logged.
         */
        @Override
        public void executeTask(ContentValues contentValues, XMLParser xmlParser) {
            try {
                int asyncId = contentValues.getAsInteger("asyc_id");
                switch (asyncId){
                    case 106:
                        processSBShareInfo(xmlParser);
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in executeTask :: "+e);
            }
        }

        @Override
        public void onTaskCompleted(ContentValues contentValues) {
            try {
                contentValues.getAsInteger("asyc_id").intValue();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in executeTask :: "+e);
            }
        }
    }

    /**
     * Method to update Sorting Value to AppSession and Refresh Adapter
     *
     * @param iSort
     * @param strOrderBy
     * @param strCurrentLevel
     * @param isfromSearch
     * @param isUpdateNeeded
     *
     */
    public void setSortingValToSessionAndRefreshAdapter(int iSort, String strOrderBy, String strCurrentLevel, boolean isfromSearch, boolean isUpdateNeeded) {
        // Stores the new sort on the fields and in preferences, then reloads either the search
        // results or the given level.
        try {
            WSLog.writeInfoLog(TAG, "In [SBHandler] :: [setSortingValToSessionAndRefreshAdapter] :: sortColumn : " + iSort + ":: sortOrder : " + strOrderBy);
            SBHandler.getInstance().CURRENT_SORTING_TYPE = iSort;
            SBHandler.getInstance().CURRENT_SORTING_ORDER = strOrderBy;
            // Saving the sort values
            SharedPreferences sp = StreamsApplication.getInstance().getSharedPreferences(WorldsmartConstants.APP_SMARTBOX_SORTING_SHARE_PREF_NAME, Context.MODE_PRIVATE);
            // apply updates the in-memory preferences at once, so the reload below already reads
            // the new column and order even if the disk write is still pending.
            sp.edit().putInt("sort_column",SBHandler.getInstance().CURRENT_SORTING_TYPE).apply();
            sp.edit().putString("sort_order",SBHandler.getInstance().CURRENT_SORTING_ORDER).apply();
            if(isfromSearch){
                loadSBSearchDetails(strCurrentLevel);
            }else{
                loadSBDetails(strCurrentLevel);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception [setSortingValToSessionAndRefreshAdapter] ------>" + e);
        }
    }

    public void saveSearchList(ArrayList alSearchList) {
        // Replaces the contents of searchArrayList in place instead of swapping the object, so
        // anything holding the list sees the new entries. A null argument throws after the clear
        // and leaves the list empty.
        try {
            searchArrayList.clear();
            searchArrayList.addAll(alSearchList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [saveSearchList] :: "+e);
        }
    }

    /**
     * Method to send Favourites request o WebServer
     * @param TYPE = 1: for Add 2:rename 3:Remove
     * @param cvObj
     */
    public void sendFavouriteRequestToServer(String TYPE, ContentValues cvObj) {
        // TYPE 1, 2 and 3 select PUT with id 305, Rename with id 306 and DELETE with id 307. The
        // raw TYPE is also sent as REQ_TYPE, and the row is attached to the dto through
        // setCurrentLevelInfo.
        try{
            WSLog.writeInfoLog(TAG, "In [SBHandler] :: [sendFavouriteRequestToServer] ::"+cvObj);
            String loginAgentId = ContactsHandler.getInstance().getLoggedInUser();
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            WSSharePreferences.getInstance().getParam("LoginShareUserId");
            List<NameValuePair> nameValuePairs = prepareHeaders();
            nameValuePairs.add(new BasicNameValuePair("Content-Type","application/octet-stream"));
            nameValuePairs.add(new BasicNameValuePair("FILEID",cvObj.getAsString("customerfileid")));
            nameValuePairs.add(new BasicNameValuePair("FILE_NAME",cvObj.getAsString("name")));
            // Access type comes from the row, or defaults to 4. The loop then copies every header
            // except ACCESSTYPE, ignoring case, so the request carries exactly one ACCESSTYPE,
            // with this value.
            String fileAccess = (cvObj.containsKey("accesstype") && cvObj.getAsString("accesstype")!=null)? cvObj.getAsString("accesstype"):"4";
            List<NameValuePair> tempNameValuePair = new ArrayList<NameValuePair>();
            for (NameValuePair nameValuePair : nameValuePairs) {
                if(!nameValuePair.getName().equalsIgnoreCase("ACCESSTYPE")){
                    tempNameValuePair.add(nameValuePair);
                }
            }
            nameValuePairs.clear();
            nameValuePairs.addAll(tempNameValuePair);
            nameValuePairs.add(new BasicNameValuePair("ACCESSTYPE",fileAccess));

            String args[] = null;
            // Switching on a String compares with equals, so only the exact texts 1, 2 and 3 pick
            // a method and an id.
            switch(TYPE){
                case "1" :
                    nameValuePairs.add(new BasicNameValuePair("Method","PUT"));
                    args = new String[]{ "305" };
                    break;
                case "2" :
                    nameValuePairs.add(new BasicNameValuePair("Method","Rename"));
                    args = new String[]{ "306" };
                    break;
                case "3" :
                    nameValuePairs.add(new BasicNameValuePair("Method", "DELETE"));
                    args = new String[]{ "307" };
                    break;
            }
            nameValuePairs.add(new BasicNameValuePair("REQ_TYPE",TYPE));
            nameValuePairs.add(new BasicNameValuePair("SB_FAV","1  "));
            nameValuePairs.add(new BasicNameValuePair("custipaddress", "203.0.113.10:56527"));
            nameValuePairs.add(new BasicNameValuePair("custuser-agent", "ANDROID"));

            String strReqURL = wsDomain+"/WSGateKeeper/"+loginAgentId+"?format=xml&prefix=&delimiter=/";
            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);
            sbDto.setCurrentLevelInfo(cvObj);

            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = nameValuePairs;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendFavouriteRequestToServer] :: "+e);
        }
    }

    /**
     * Method to GET List of Favorites
     */
    public void sendServerReqForFavoritesList(){
        // Requests the favourites list from the root listing URL with id 304, marked by
        // FAVORITES_LIST and share 1.
        try{
            String strLoginUserName = ContactsHandler.getInstance().getLoggedInUser();
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strOwnerId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
            List<NameValuePair> header = prepareHeaders();
            header.add(new BasicNameValuePair("PATH", strLoginUserName));
            header.add(new BasicNameValuePair("FOLDERPATH", strLoginUserName));
            header.add(new BasicNameValuePair("SHARE", "" + 1));
            header.add(new BasicNameValuePair("WS_OWNERID", strOwnerId));
            header.add(new BasicNameValuePair("Content-Type", "application/directory"));
            header.add(new BasicNameValuePair("FAVORITES_LIST", "TRUE"));

            String strReqURL = wsDomain+"/WSGateKeeper/"+strLoginUserName
                    +"?format=xml&prefix=&delimiter=/";
            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);

            String asyctID = "304";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = header;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForFavoritesList] :: "+e);
        }
    }

    /**
     * Method to Insert  Favorites Details into DB
     * @param xmlParser
     * @param sbDto
     */
    public synchronized void insertFavoriteDetailsInDB(XMLParser xmlParser, SBDto sbDto) {
        // Truncates the favourites table before inserting, so the server list replaces the local
        // one, and an empty reply leaves the table empty. favFileName becomes name, the row's own
        // filepath becomes parentpath, and favFileStatus is decoded into fav_file_Status.
        try{
            String xmlTag = "favorites.object";
            int iListCount = xmlParser.getListCount(xmlTag,"listcount");
            WSLog.writeInfoLog(TAG,"favorite content folder info  : "+iListCount);
            SBDBHandler.getInstance().truncateFavoritesInDB();
            ArrayList<ContentValues> alList = new ArrayList<>();
            for (int iNo = 0; iNo <= iListCount; iNo++) {
                ContentValues cvObj = new ContentValues();
                String strName  = xmlParser.getData(iNo,xmlTag, "favFileName");
                String strHash = xmlParser.getData(iNo,xmlTag,"hash");
                String strFilePath = xmlParser.getData(iNo,xmlTag, "filepath");
                String strFavFileStatus = xmlParser.getData(iNo,xmlTag, "favFileStatus");
                //decoding
                strName = URLDecoder.decode(strName, "utf-8");
                strHash = URLDecoder.decode(strHash, "utf-8");
                strFilePath = URLDecoder.decode(strFilePath, "utf-8");
                strFavFileStatus = URLDecoder.decode(strFavFileStatus, "utf-8");

                cvObj.put("hash", strHash);
                cvObj.put("name", strName);
                cvObj.put("content_type", xmlParser.getData(iNo,xmlTag, "content_type"));
                cvObj.put("owner", xmlParser.getData(iNo,xmlTag, "owner"));
                cvObj.put("ownerWSName", xmlParser.getData(iNo,xmlTag, "ownerWSName"));
                cvObj.put("share", xmlParser.getData(iNo,xmlTag, "share"));
                cvObj.put("accesstype", xmlParser.getData(iNo,xmlTag, "accesstype"));
                cvObj.put("sblock", xmlParser.getData(iNo,xmlTag, "lock"));
                cvObj.put("customerfileid", xmlParser.getData(iNo,xmlTag, "customerfileid"));
                cvObj.put("correctTime", xmlParser.getData(iNo, xmlTag, "correctTime"));
                cvObj.put("last_modified", xmlParser.getData(iNo,xmlTag, "last_modified"));
                cvObj.put("sync", xmlParser.getData(iNo,xmlTag, "sync"));
                cvObj.put("bytes", xmlParser.getData(iNo,xmlTag, "bytes"));
                cvObj.put("parentpath", xmlParser.getData(iNo,xmlTag, "filepath"));
                cvObj.put("createdby", xmlParser.getData(iNo,xmlTag, "createdby"));
                cvObj.put("sharebyme", xmlParser.getData(iNo,xmlTag, "sharebyme"));
                cvObj.put("sharetome", xmlParser.getData(iNo,xmlTag, "sharetome"));
                cvObj.put("fav_file_Status", strFavFileStatus);
                alList.add(cvObj);
            }
            if(alList.size()>0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("FAVOURITES", alList);
            }
            // After storing, the table is read back with the current sort and sent on
            // notification_favourites_server_update. A null query ends the method without a
            // notification.
            String qry = getFavouritesQueryBasedOnSort();
            if(qry==null) return;
            ArrayList arrayList = SBDBOperations.getInstance().getLocalList(qry,null);
            WSNotification.getInstance().sendNotification("notification_favourites_server_update",
                    "got data from server and added in DB favorites", arrayList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [insertFavoritesDetailsInDB] :: " +e);
        }
    }

    public void showFavouriteEditView(ContentValues cvObj , Context context, boolean isRename) {
        // Shows a name editor for adding or renaming a favourite. Files are edited without their
        // extension, so report.final.pdf shows report.final, and on OK the extension from SBHelper
        // is added back. Folder names are edited whole.
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            final LinearLayout linearLayout = new LinearLayout(context);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            final EditText editText = new EditText(context);
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
            if(!cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) {
                String strName = cvObj.getAsString("name");
                editText.setText(strName.lastIndexOf('.') >= 0 ?
                        strName.substring(0, strName.lastIndexOf('.')) : strName);
            } else{
                editText.setText(cvObj.getAsString("name"));
            }
            editText.setSelection(editText.getText().length());
            final TextView tv =new TextView(context);
            linearLayout.addView(editText);
            linearLayout.addView(tv);
            linearLayout.setPadding(30, 10, 30, 10);
            tv.setText(WorldSmartAlerts.ALERT_FAVOURITE_MSG);
            tv.setTextSize(10);
            builder.setTitle(WorldSmartAlerts.ALERT_FAVOURITE_TITLE)
                    .setView(linearLayout)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null);
            final AlertDialog alert = builder.create();
            // The OK handler is attached in onShow, after the dialog has created its buttons, and
            // it replaces the default dismiss. The dialog therefore stays open when the name is
            // empty and closes only through cancel.
            alert.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(final DialogInterface dialog) {
                    Button button = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String folderName = editText.getText().toString().trim();
                            if (TextUtils.isEmpty(folderName)) {
                                Toast.makeText(context, WorldSmartAlerts.TOAST_FAVOURITE_NAME_EMPTY, Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // For a rename, a name equal to the current one, ignoring case, just
                            // closes the dialog and sends no request.
                            if(isRename){
                                if(folderName.equalsIgnoreCase(cvObj.getAsString("name"))){
                                    alert.cancel();
                                    return;
                                }
                            }
                            folderName = (!cvObj.getAsString("content_type").equalsIgnoreCase("FOLDER")) ?
                                    folderName+SBHelper.getInstance().getFileExtension(cvObj.getAsString("name")):
                                    folderName;
                            // cvObj is changed in place before the request, so the caller's row
                            // already holds the new name while the server call is still pending.
                            cvObj.put("name",folderName);
                            LoadingIndicator.getLoader().showProgress(context,"Please wait ...",TAG);
                            if(isRename)
                                SBHandler.getInstance().sendFavouriteRequestToServer("2",cvObj);
                            else
                                SBHandler.getInstance().sendFavouriteRequestToServer("1",cvObj);
                            alert.cancel();
                        }
                    });
                }
            });
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showFavouriteEditView :: " +e);
        }
    }

    public void showUnFavouriteAlert(Context context, ContentValues cvObj) {
        // Asks for confirmation. REMOVE shows the progress loader and sends a type 3 request,
        // which becomes DELETE with id 307; CANCEL only closes the dialog.
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(WorldSmartAlerts.ALERT_UNFAVOURITE_TITLE)
                    .setMessage(WorldSmartAlerts.ALERT_UNFAVOURITE_MSG)
                    .setPositiveButton("REMOVE FROM FAVORITES", (dialog, which) -> {
                LoadingIndicator.getLoader().showProgress(context,"Please Wait",TAG);
                //Sending Unfavourite request to server
                SBHandler.getInstance().sendFavouriteRequestToServer("3",cvObj);
                dialog.cancel();
            })
                    .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showFavouriteEditView :: " +e);
        }
    }

    /**
     * Method to load the SmartBox search details from DB
     */
    public synchronized void loadSBSearchDetails(String strCurrentLevel) {
        // Uses the same sort selection as loadSBDetails, but over the search table, with no
        // arguments and no synthetic folders. Results go out on the same level-update notification
        // as folder listings, with the given level first.
        try {
            SharedPreferences sp = StreamsApplication.getInstance().getSharedPreferences(WorldsmartConstants.APP_SMARTBOX_SORTING_SHARE_PREF_NAME, Context.MODE_PRIVATE);
            int CURRENT_SORTING_TYPE = sp.getInt("sort_column",0);;
            String CURRENT_SORTING_ORDER = sp.getString("sort_order","");
            String qry ="";
            qry = (   CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_NAME&&
                    CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))?            WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_NAME_ASC:
                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_NAME&&
                            CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_DECENDING_ORDER))?             WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_NAME_DESC:
                            (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_SIZE&&
                                    CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_DECENDING_ORDER))?             WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_SIZE_DESC:
                                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_SIZE&&
                                            CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))?            WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_SIZE_ASC:
                                            (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_DATE&&
                                                    CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_DECENDING_ORDER))?             WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_DATE_DESC:
                                                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_DATE&&
                                                            CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))?           WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_DATE_ASC: WorldsmartQueriesList.QUERY_SMARTBOX_SEARCH_INFO_SELECT_BY_NAME_ASC;

            ArrayList<ContentValues> alList = SBDBOperations.getInstance().getLocalList(qry, null);
            WSLog.writeInfoLog(TAG, "in [loadSBSearchDetails] arrayList size :: "+alList.size());
            ArrayList arrayList = new ArrayList();
            arrayList.add(strCurrentLevel);
            arrayList.add(alList);
            WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update", "Got Data From local DB", arrayList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptionin in loadSBDetails :: " + e);
        }
    }

    /**
     * Method to Insert SB Search Details into DB
     *
     * @param xmlParser
     **/
    public synchronized void insertSBSearchetailsInDB(XMLParser xmlParser, SBDto sbDto) {
        // Clears the search table and parses the object block. For search requests it stores the
        // rows in SMARTBOX_SEARCH_FILES_INFO and sends notification_sb_search_done; an empty
        // search sends the same notification without an insert. For a dto not marked as search,
        // nothing is stored or sent.
        try {
            String xmlTag = "smartbox.object";
            int ilistCount = xmlParser.getListCount(xmlTag,"listcount");
            WSLog.writeInfoLog(TAG, "insertSBSearchetailsInDB  ilistCount  " + ilistCount);
            SBDBHandler.getInstance().truncateSmartboxSearchDB();

            ArrayList<ContentValues> alTempList = new ArrayList<>();
            for (int iCur = 0; iCur <= ilistCount; iCur++) {
                ContentValues cvObj = new ContentValues();
                String name = xmlParser.getData(iCur,xmlTag, "name");
                String hash = xmlParser.getData(iCur,xmlTag, "hash");
                String filepath = xmlParser.getData(iCur,xmlTag, "filepath");

                //decoding
                name = URLDecoder.decode(name, "utf-8");
                hash = URLDecoder.decode(hash, "utf-8");
                filepath = URLDecoder.decode(filepath, "utf-8");

                cvObj.put("name",name);
                cvObj.put("hash",hash);
                cvObj.put("filepath",filepath);
                cvObj.put("orgowner",sbDto.getOwnerId());
                cvObj.put("parentpath",sbDto.getCurrentLevel());

                if(sbDto.isSearchReq()){
                    cvObj.put("createdby","");
                }else {
                    cvObj = xmlParser.getData(iCur,xmlTag, "createdby", cvObj);
                }
                cvObj = xmlParser.getData(iCur,xmlTag, "correctTime", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "customerfileid", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "owner", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "content_type", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "accesstype", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "last_modified", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "sharebyme", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "sync", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "bytes", cvObj);
                cvObj = xmlParser.getData(iCur, xmlTag, "share", cvObj);
                cvObj = xmlParser.getData(iCur,xmlTag, "ownerWSName", cvObj);
                cvObj.put("sblock",xmlParser.getData(iCur,xmlTag, "lock"));
                cvObj = xmlParser.getData(iCur,xmlTag, "sharetome", cvObj);
                cvObj.put("favourite",xmlParser.getData(iCur,xmlTag, "isfavorite"));

                alTempList.add(cvObj);
            }

            // Storing the search rows lets loadSBSearchDetails read and re-sort them from the
            // table when the sort changes.
            if (alTempList.size() > 0 && sbDto.isSearchReq()) { //for Search results
                String currentLevel = sbDto.getCurrentLevel();
                ArrayList arrayList = new ArrayList();
                arrayList.add(currentLevel);
                arrayList.add(alTempList);
                ContentValues cv = UCCDBOperations.getInstance()
                        .insertOrReplaceDataInDB("SMARTBOX_SEARCH_FILES_INFO", alTempList);
                long listCount = cv.getAsLong("listcount");
                WSNotification.getInstance().sendNotification("notification_sb_search_done", "Got Data From local DB", arrayList);
            } else if (sbDto.isSearchReq()) {
                ArrayList arrayList = new ArrayList();
                arrayList.add(sbDto.getCurrentLevel());
                arrayList.add(alTempList);
                WSNotification.getInstance().sendNotification("notification_sb_search_done", "Got Data From local DB", arrayList);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [insertSBDetailsInDB] :: " + e);
        }
    }

    /**
     * Method to load ConnectMe Recording Details from DB
     * @param strCurrentLevel
     */
    public void loadConnectMeRecordingDetailsFromDB(String strCurrentLevel) {
        // Id 121 routes to loadConnectMeRecording with the level. AsyncDBListener sends no
        // completion notification for this id.
        try{
            ContentValues cv = new ContentValues();
            cv.put("asyc_id",121);
            cv.put("level",strCurrentLevel);
            WSLocalAsyncTask localAsyncTask = new WSLocalAsyncTask();
            localAsyncTask.setListener(new AsyncDBListener());
            localAsyncTask.setContentValues(cv);
            localAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor());

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadConnectMeRecordingDetailsFromDB] Exception :: " +e);
        }
    }

    /**
     * Method to load ConnectMe Recording Details from DB
     */
    public synchronized void loadConnectMeRecording(String strCurrentLevel) {

        // A null level returns early. The level is the only query argument, and the rows go out on
        // ws_notification_sb_connectme_recording_fromdb_update with the level first.
        if(strCurrentLevel==null) return;
        try {
            String qry = WorldsmartQueriesList.QUERY_CONNECTME_RECORDINGS_LIST_FROM_SQLITE;
            String args[] = {strCurrentLevel};
            ArrayList<ContentValues> alList = SBDBOperations.getInstance().getLocalList(qry, args);

            ArrayList arrayList = new ArrayList();
            arrayList.add(strCurrentLevel);
            arrayList.add(alList);
            WSNotification.getInstance().sendNotification("ws_notification_sb_connectme_recording_fromdb_update", "Got Data From local DB", arrayList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptionin in loadConnectMeRecording :: " + e);
        }
    }

    /**
     * Method to get Recording details from server
     *
     * @param strpath
     */
    public void loadConnectMeRecordingDetailsFromServer(String strpath) {
        // Requests a recordings listing with id 121 and the user-agent header added last.
        try {
            String strLoginUserName = ContactsHandler.getInstance().getLoggedInUser();
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strOwnerId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
            List<NameValuePair> header = prepareHeaders();

            // An empty path asks for the recordings root with only the req_type marker. A folder
            // path instead sends PATH, FOLDERPATH, owner, directory type and access type 4.
            if(strpath.equalsIgnoreCase("")){
                header.add(new BasicNameValuePair("req_type", "CONNECTMERECORDING"));
            }else{
                header.add(new BasicNameValuePair("PATH", strpath));
                header.add(new BasicNameValuePair("FOLDERPATH", strpath));
                header.add(new BasicNameValuePair("WS_OWNERID", strOwnerId));
                header.add(new BasicNameValuePair("Content-Type", "application/directory"));
                header.add(new BasicNameValuePair("ACCESSTYPE", "4"));
            }

            header.add(new BasicNameValuePair("user-agent","Android"));

            String strReqURL = wsDomain+"/WSGateKeeper/"+strLoginUserName+"?format=xml&prefix=&delimiter=/&path="+strpath;
            SBDto sbDto = new SBDto();
            sbDto.setUrl(strReqURL);
            // The path becomes the dto's current level, which is the level
            // insertConnectMeRecordingsDetailsInDB reads from its dto to clear and tag rows.
            sbDto.setCurrentLevel(strpath);

            String asyctID = "121";
            String asyncArgs[] = { asyctID };
            SBWebServerAsync webServerAsync =new SBWebServerAsync();
            webServerAsync.setSmartBoxDto(sbDto);
            webServerAsync.headerNameValuePairs = header;
            webServerAsync.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,asyncArgs);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendServerReqForRootLevel] :: "+e);
        }
    }

    public synchronized void insertConnectMeRecordingsDetailsInDB(XMLParser xmlParser, SBDto sbDto) {
        // Stores one recordings listing and sends the stored rows for that level. filename and
        // filepath are URL-decoded, and parentfilepath is the requested level, so each row stays
        // tied to the folder it was listed under.
        try {
            xmlParser.dump();
            String xmlTag = "cmrecordings.object";
            int ilistCount = xmlParser.getListCount(xmlTag,"listcount");
            WSLog.writeInfoLog(TAG, "content folder info  : " + ilistCount);
            // At the root the whole recordings table is truncated. For a folder, only that level's
            // recordings are deleted, so cached rows for other folders survive.
            if (sbDto.getCurrentLevel().equalsIgnoreCase("")) {
                SBDBHandler.getInstance().truncateConnectMeRecordingsDB();
            } else {
                SBDBHandler.getInstance().deleteRecordings(sbDto.getCurrentLevel());
            }

            ArrayList<ContentValues> alList = new ArrayList<>();
            for (int iNo = 0; iNo <= ilistCount; iNo++) {
                String strFileName = xmlParser.getData(iNo,xmlTag, "filename");
                String strFilePath = xmlParser.getData(iNo,xmlTag, "filepath");

                strFileName = URLDecoder.decode(strFileName, "utf-8");
                strFilePath = URLDecoder.decode(strFilePath, "utf-8");
                ContentValues cvObj = new ContentValues();
                cvObj.put("customerfileid", xmlParser.getData(iNo,xmlTag, "customerfileid"));
                cvObj.put("filename", strFileName);
                cvObj.put("parentfilepath", sbDto.getCurrentLevel());
                cvObj.put("filepath", strFilePath);
                cvObj.put("content_type", xmlParser.getData(iNo,xmlTag, "content_type"));
                cvObj.put("ownername", xmlParser.getData(iNo,xmlTag, "ownername"));
                cvObj.put("owner", xmlParser.getData(iNo,xmlTag, "owner"));
                cvObj.put("createdby", xmlParser.getData(iNo,xmlTag, "createdby"));
                cvObj.put("last_modified", xmlParser.getData(iNo,xmlTag, "last_modified"));
                cvObj.put("starttime", xmlParser.getData(iNo,xmlTag, "starttime"));
                cvObj.put("endtime", xmlParser.getData(iNo,xmlTag, "endtime"));
                cvObj.put("duration", xmlParser.getData(iNo,xmlTag, "duration"));
                cvObj.put("size", xmlParser.getData(iNo,xmlTag, "size"));
                cvObj.put("sessiontype", xmlParser.getData(iNo,xmlTag, "sessiontype"));
                cvObj.put("mediatype", xmlParser.getData(iNo,xmlTag, "mediatype"));
                cvObj.put("type", xmlParser.getData(iNo,xmlTag, "type"));
                cvObj.put("uid", xmlParser.getData(iNo,xmlTag, "uid"));
                cvObj.put("requesttime", xmlParser.getData(iNo,xmlTag, "requesttime"));

                // inprogress is read through getIntData, the only integer field in the row; every
                // other value is stored as returned text.
                cvObj.put("inprogress", xmlParser.getIntData(iNo,xmlTag, "inprogress"));

                alList.add(cvObj);
            }
            if (alList.size() > 0) {
                UCCDBOperations.getInstance().insertOrReplaceDataInDB("CONNECTME_RECORDINGS_INFO", alList);
            }

            // After the insert, the level is read back with the same query loadConnectMeRecording
            // uses and sent on the server-update notification.
            String qry = WorldsmartQueriesList.QUERY_CONNECTME_RECORDINGS_LIST_FROM_SQLITE;
            String args[] = {sbDto.getCurrentLevel()};
            ArrayList<ContentValues> alListFromDb = SBDBOperations.getInstance().getLocalList(qry, args);

            ArrayList arrayList = new ArrayList();
            arrayList.add(sbDto.getCurrentLevel());
            arrayList.add(alListFromDb);
            WSNotification.getInstance().sendNotification("ws_notification_sb_connectme_recording_server_update", "got data from server and added in DB favorites", arrayList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in [insertConnectMeRecordingsDetailsInDB] :: " + e);
        }
    }

    /**
     * Method to Send Delete files and folders request for ConnectMe recordings
     * @param strResourcePath
     * @param isFile
     * @param cvObj
     */
    public void sendConnectMeRecordingsDeleteRequest(String strResourcePath, boolean isFile, ContentValues cvObj) {
        // Targets the logged-in user's tree with the row's filepath appended as stored; the same
        // filepath is also sent as MAINFILENAME. The resource path becomes the dto level, and the
        // request goes out with id 122.
        try{
            String wsDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String ownerWSName = ContactsHandler.getInstance().getLoggedInUser();
            String strUrl = wsDomain+"/WSGateKeeper/"+ownerWSName;

            String strfilepath = cvObj.getAsString("filepath");
            strUrl+="/"+strfilepath;

            String fileContentType = "application/octet-stream";
            String folderContentType = "application/directory";
            String contentType = (isFile)?fileContentType:folderContentType;

            List<NameValuePair> headeList = prepareHeaders();
            headeList.add(new BasicNameValuePair("MAINFILENAME", strfilepath));
            headeList.add(new BasicNameValuePair("WS_OWNERID", cvObj.getAsString("owner")));
            headeList.add(new BasicNameValuePair("Accept-Encoding","utf8"));
            headeList.add(new BasicNameValuePair("Content-Type",contentType));
            headeList.add(new BasicNameValuePair("ACCESSTYPE", "4"));
            headeList.add(new BasicNameValuePair("user-agent","Android"));

            SBDto sbDto = new SBDto();
            sbDto.setCurrentLevel(strResourcePath);
            sbDto.setUrl(strUrl);
            String args[] = { "122" };
            SBWebServerAsync asyncRequest = new SBWebServerAsync();
            asyncRequest.setSmartBoxDto(sbDto);
            asyncRequest.headerNameValuePairs =headeList;
            asyncRequest.executeOnExecutor(APPMediator.THREAD_POOL_EXECUTOR,args);
        }catch (Exception exc){
            WSLog.writeErrLog(TAG, "Exception in sendConnectMeRecordingsDeleteRequest :: " +exc);
        }
    }


    /**
     * Method to prepare QueryFor Favorites
     * @return
     */
    private String getFavouritesQueryBasedOnSort() {
        // Appends an ORDER BY clause to the favourites select by replacing the literal ? text with
        // a column name, so no bound argument is involved. Only an exception returns null.
        try{
            String qryFavorites = WorldsmartQueriesList.QUERY_FAVOURITES_INFO_SELECT;
            SharedPreferences sp = StreamsApplication.getInstance().getSharedPreferences(WorldsmartConstants.APP_SMARTBOX_SORTING_SHARE_PREF_NAME, Context.MODE_PRIVATE);
            int CURRENT_SORTING_TYPE = sp.getInt("sort_column",0);;
            String CURRENT_SORTING_ORDER = sp.getString("sort_order","");
            String orderByStr = "ORDER BY ? ";
            // Any order other than ascending gives DESC, including the empty default.
            orderByStr += (CURRENT_SORTING_ORDER.equals(SmartBoxConstants.SORT_ASCENDING_ORDER))? "ASC": "DESC";
            // The size column with DESC gives ORDER BY bytes DESC. An unknown column falls back to
            // name COLLATE NOCASE, which sorts names without regard to case.
            orderByStr = (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_NAME)? orderByStr.replace("?", "name COLLATE NOCASE"):
                    (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_SIZE)? orderByStr.replace("?", "bytes"):
                            (CURRENT_SORTING_TYPE==SmartBoxConstants.SORTING_BASED_ON_DATE)? orderByStr.replace("?", "last_modified"): orderByStr.replace("?", "name COLLATE NOCASE"); //Sorting Name - Default
            qryFavorites += " "+orderByStr;
            return qryFavorites;
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[getFavouritesQueryBasedOnSort] Exception :: " +e);
        }
        return null;
    }

    /**
     * Method to get FolderDetails
     * @param path
     * @return
     */
    public ArrayList<HashMap<String, ContentValues>> getFoldersDetail(String path) {
        // Returns one single-entry map per path prefix. For docs/a/b it queries docs, docs/a and
        // docs/a/b in turn, so the list holds three maps in that order.
        ArrayList<HashMap<String,ContentValues>> list = new ArrayList<>();
        try{
            String qry = WSUtil.doFormat(WorldsmartQueriesList.QUERY_SELECT_SMARTBOX_FOLDER_DETAILS, new String[]{path});
            // The formatted query above is used only in the no-slash branch; each prefix below
            // formats its own.
            if(path.contains("/")){
                String[] split = path.split("/");
                StringBuilder stringBuilder = new StringBuilder();
                // Values inherited by any deeper prefix that has no stored row. They start as
                // share 1, owner 0 and access 0 until the top segment's row replaces them.
                int first_share = 1; //default share
                String  first_owner = "0"; //default owner
                String first_access = "0";
                for (String relativePath : split) {
                    if(stringBuilder.length()!=0) stringBuilder = new StringBuilder(stringBuilder + "/" + relativePath);
                    else stringBuilder= new StringBuilder(relativePath);
                    qry = WSUtil.doFormat(WorldsmartQueriesList.QUERY_SELECT_SMARTBOX_FOLDER_DETAILS, new String[]{stringBuilder.toString()});
                    ArrayList<ContentValues> arrayList = SBDBOperations.getInstance().getLocalList(qry,null);
                    HashMap<String,ContentValues> hashMap = new HashMap<>();
                    ContentValues cv;
                    if(arrayList!=null && arrayList.size()>0 && arrayList.get(0)!=null){
                        cv = arrayList.get(0);
                        hashMap.put(stringBuilder.toString(),cv);
                        // Only a prefix without a slash, meaning the first segment, updates the
                        // inherited share, owner and access values.
                        if(!stringBuilder.toString().contains("/")) {
                            first_share = cv.containsKey("share") ? cv.getAsInteger("share") : SmartBoxConstants.SHARE_NONE; //default
                            first_owner = (cv.containsKey("owner") && cv.getAsString("owner") != null) ? cv.getAsString("owner") : "0"; //default
                            first_access =(cv.containsKey("accesstype") && cv.getAsString("accesstype")!= null)? cv.getAsString("accesstype") : String.valueOf(SmartBoxConstants.AT_OWNER); //default
                        }
                    }else{
                        // A missing folder gets a made-up row from the inherited values, so every
                        // prefix still has an entry. An inherited access of 0 becomes the owner
                        // access constant.
                        cv = new ContentValues();
                        cv.put("share",first_share);
                        cv.put("owner",first_owner);
                        cv.put("accesstype",first_access.equalsIgnoreCase("0")? String.valueOf(SmartBoxConstants.AT_OWNER) : first_access);
                        hashMap.put(stringBuilder.toString(),cv);
                    }
                    list.add(hashMap);
                }
            }else{
                // A path without a slash gives a list with one map, and that map is empty when the
                // folder has no stored row.
                ArrayList<ContentValues> arrayList = SBDBOperations.getInstance().getLocalList(qry, null);
                HashMap<String,ContentValues> hashMap = new HashMap<>();
                if (arrayList != null && arrayList.size()>0 &&arrayList.get(0) != null) {
                    hashMap.put(path, arrayList.get(0));
                }
                list.add(hashMap);
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[getFoldersDetail] Exception :: " +e);
        }
        return list;
    }

    /**
     * Method to refresh SmartBox Data from Server
     */
    public void loadSmartBox() {
        // Refreshes from the server by sending a root listing with an empty level and hash, share
        // 1 and the owner from LoginShareUserId.
        try {
            String strOwnerId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
            SBDto sbDto = new SBDto();
            sbDto.setCurrentLevel("");
            sbDto.setHash("");
            sbDto.setOwnerId(strOwnerId);
            sbDto.setShare(1);
            sendServerReqForRootLevel(sbDto);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[loadSmartBox] Exception "+e);
        }
    }


    // Class to Update UI on Database Operations
    class AsyncDBListener implements WSLocalAsyncTask.WSAsyncTaskListener {
        String TAG = "SBHandler.AsyncDBListener";
        /**
         * Dispatches a queued local load by asyc_id: 100 and 121 also read level from the same
         * ContentValues, 109 rebuilds contacts, 111 loads favourites and 112 loads trash. Unknown
         * ids do nothing.
         */
        @Override
        public void executeTask(ContentValues contentValues) {
            try {
                int asyncId = contentValues.getAsInteger("asyc_id");
                switch (asyncId){
                    case 100:
                        loadSBDetails(contentValues.getAsString("level"));
                        break;
                    case 109:
                        loadContacts();
                        break;
                    case 111:
                        loadFavourites();
                        break;
                    case 112:
                        loadTrashDetails();
                        break;
                    case 121:
                        loadConnectMeRecording(contentValues.getAsString("level"));
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][executeTask] Exception "+e);
            }
        }

        /**
         * Sends a done notification only for ids 100, 109 and 112. Favourites and recordings loads
         * rely on the data notification their loaders send.
         */
        @Override
        public void onTaskCompleted(ContentValues contentValues) {
            try {
                int asyncId = contentValues.getAsInteger("asyc_id");
                switch (asyncId){
                    case 100:
                        WSNotification.getInstance().sendNotification("notification_sb_level_fromdb_update_done",
                                "On Read Data From local DB", new String[]{contentValues.getAsString("level")});
                        break;
                    case 109:
                        WSNotification.getInstance().sendNotification("notification_sb_add_contacts", "Got data from WebServer");
                        break;
                    case 112 :
                        WSNotification.getInstance().sendNotification("notification_trashlist_fromdb_done", "On Read Data From local DB");
                        break;
                    default:
                        break;
                }

            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[AsyncDBListener][onTaskCompleted] Exception "+e);
            }
        }
    }



}
