/*
 * Shows one folder level of a file store as a list, with create, rename, delete, favourite,
 * upload, search, sort and export actions on its items. Each level change builds a new SBDto
 * through setDtoDetails and pushes or pops an entry on navigationList. Data never loads straight
 * into the list. loadLocalData asks SBHandler for the level, and smartboxBroadcastReceiver later
 * fills the adapter from the LEVEL_FROMDB_UPDATE notification, then moves on to a server request
 * once LEVEL_FROMDB_UPDATE_DONE arrives. The receiver is registered in onCreate, re-registered on
 * the first onResume and dropped in onDestroy, and each callback it handles runs on the UI thread.
 */
package com.veldarix.mobile.fragment.smartbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldarix.mobile.adapters.smartbox.SBAdapter;
import com.veldarix.mobile.adapters.smartbox.SpinnerAdapter;
import com.veldarix.mobile.conf.SmartBoxConstants;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.FilePickUpHandler;
import com.veldarix.mobile.helper.MediaDownloadHandler;
import com.veldarix.mobile.helper.MediaUploadHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.smartbox.SBDBHandler;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.FileAttachmentActivity;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.smartbox.SBFavouritesActivity;
import com.veldarix.mobile.uiactivity.smartbox.SBItemsListActivity;
import com.veldarix.mobile.uiactivity.smartbox.SortingActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class SBFragment extends Fragment {
    String TAG = SBFragment.class.getCanonicalName();
    EditText editText;
    /**
     * Set from the optional second ARGUMENTS entry of LEVEL_FROMDB_UPDATE_DONE and read once by
     * showOrHideProgressBar, which then resets it to "".
     */
    String strReqType;
    /**
     * Stays null until updateAdapter or the search-result branch of onResume first attaches one;
     * updateSublevelData sets it back to null so the next data builds a fresh adapter.
     */
    private SBAdapter mAdapter = null;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipe_Refresh_Layout;
    private View rootView = null;
    private LinearLayoutManager mLayoutManager = null;
    /**
     * Navigation stack of single-entry maps, each from a level name to that level's info
     * ContentValues; the last entry is the current level and processSelectedLevelChanges pops it.
     */
    private ArrayList navigationList = new ArrayList();
    /**
     * Labels for the HomeActivity spinner, with the newest level inserted at index 0, so position
     * 0 is always the level on screen.
     */
    public ArrayList<String> navigationItemList = new ArrayList<>();
    private Spinner spinner_nav= null;
    private SpinnerAdapter spinneradapter = null;

    /**
     * Holds the current level's name, hash, owner, access type and loaded list; setDtoDetails
     * replaces the whole object rather than changing its fields.
     */
    public SBDto sbDtoObj = new SBDto();
    /**
     * An empty string is treated throughout this class as the root level, and "Search Result" as a
     * search listing.
     */
    public String getCurrentLevel() {
        return sbDtoObj.getCurrentLevel();
    }
    /**
     * Request code shared by the gallery, photo and video launches, so onActivityResult handles
     * all three results the same way.
     */
    private  final  int GALLERY = 1;
    /**
     * Set at the end of onActivityCreated so that the next onResume does the one-time
     * argument-driven load; the GALLERY result clears it so returning from the picker only reloads
     * from the database.
     */
    private boolean  bshouldLoadData = false;
    public  int i = 0;

    /**
     * Non-null only while an export download is being polled; startTimerForDownload uses it to
     * refuse a second timer.
     */
    private Timer downloadProgressTimer = null;

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }
    /**
     * Must be called before onCreateView to take effect, since the options menu is enabled there
     * only when the value is still -1.
     */
    public void setRequestType(int iRequestType){
        this.iRequestType = iRequestType;
    }
    public int iRequestType = -1;//-1 : NO RequestType.....

    /* Start Life Cycle callbacks */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // Registering here, before any view exists, means notifications sent during the first
            // load already reach the receiver.
            registerNotifications();
        }catch (Exception e){
            WSLog.writeInfoLog(TAG, "Exception in  onCreate ---------------- ");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       try{
           // Only the default request type owns an options menu; every other value leaves
           // onPrepareOptionsMenu and the menu items unused.
           if(iRequestType==-1){
               setHasOptionsMenu(true);
           }
           // If inflation throws, rootView stays null and onActivityCreated's lookups fail into
           // its own catch.
           rootView = inflater.inflate(R.layout.fragment_smartbox, null);
       }catch (Exception e){
           WSLog.writeErrLog(TAG, "Exception in  onCreateView ------------- ");
       }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        try{
            // Takes the argument-driven path on the first resume after onActivityCreated, and on
            // every resume of a search listing hosted by SBItemsListActivity; all other resumes
            // only reload the current level from the database.
            if (bshouldLoadData == true || ((getActivity() instanceof SBItemsListActivity)&& sbDtoObj.getCurrentLevel().equalsIgnoreCase("Search Result")) == true) {
                bshouldLoadData = false;
                // Unregistering first keeps the receiver from being registered twice for the same
                // names after the registration in onCreate.
                unRegisterNotifications();
                registerNotifications();
                Bundle bundle = getArguments();
                boolean isSearchReq = bundle.getBoolean("isSearchReq", false);
                boolean isSmartBoxContent = bundle.getBoolean("isSmartBoxContent", false);
                // Coming back to a search listing reuses the cached SBHandler search list instead
                // of querying again, and hides the empty-folder label because the cached results
                // fill the list.
                if(((getActivity() instanceof SBItemsListActivity)&&(((SBItemsListActivity)getActivity()).isBackPressed == true))&& sbDtoObj.getCurrentLevel().equalsIgnoreCase("Search Result")==true){
                    if(mAdapter == null){
                        TextView tvEmptyFolder = (TextView) getActivity().findViewById(R.id.tv_emptyFolder);
                        tvEmptyFolder.setVisibility(View.GONE);
                        mAdapter = new SBAdapter(this);
                        mAdapter.updateAdapterData(SBHandler.getInstance().searchArrayList);
                        mRecyclerView.setAdapter(mAdapter);
                    }else {
                        TextView tvEmptyFolder = (TextView) getActivity().findViewById(R.id.tv_emptyFolder);
                        tvEmptyFolder.setVisibility(View.GONE);
                        mAdapter.updateAdapterData(SBHandler.getInstance().searchArrayList);
                        mAdapter.notifyDataSetChanged();
                    }
                }else if(isSearchReq){
                    // The query and the "Search Result" level come from the extras that doSearch
                    // puts on the intent.
                    final String strSearchString = bundle.getString("strSearchquery");
                    String strCurrLevel = bundle.getString("navigation_level");
                    sbDtoObj.setSearchReq(isSearchReq);
                    sbDtoObj.setCurrentLevel(strCurrLevel);
                    Thread thread = new Thread(new Runnable() {
                        public void run() {
                            SBHandler.getInstance().sendServerReqForSearch(strSearchString, sbDtoObj);
                        }
                    });
                    getActivity().runOnUiThread(thread);
                }else if(isSmartBoxContent){
                    // A content request runs when the fragment was opened for one file id rather
                    // than a folder.
                    processSmartContentReq();
                }else{
                    loadLocalData();
                }
            } else {
                loadLocalData();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onResume :: " + e);
        }
    }
    /**
     * Reads the file id and level from the arguments, marks the dto as a content request and asks
     * SBHandler for that file's content. Because the flag stays set, onReadDataFromLocalDB routes
     * each later database load back here instead of into the folder requests.
     */
    private void processSmartContentReq(){
        try{
            Bundle bundle = getArguments();
            final String strFileId = bundle.getString("fileid");
            String strCurrLevel = bundle.getString("navigation_level");
            sbDtoObj.setSBContentReq(true);
            sbDtoObj.setCurrentLevel(strCurrLevel);
            WSLog.writeInfoLog(TAG,"processSmartContentReq  curr level:::::::::::::: "+sbDtoObj.getCurrentLevel()+" :: strCurrLevel :: "+strCurrLevel);
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    SBHandler.getInstance().sendServerReqForSmartBoxContent(strFileId, sbDtoObj);
                }
            });
            getActivity().runOnUiThread(thread);

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in processSmartContentReq :: " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
       unRegisterNotifications();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        try {
            Log.i(TAG, "setMenuVisibility: -- menuVisible : " + menuVisible);
            if (menuVisible) {
                ConnectMeHandler.getInstance().getStorageRecordingDetails();
                if (sbDtoObj.getCurrentLevel().equalsIgnoreCase("") == true) {
                    WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
                } else {
                    WSNotification.getInstance().sendNotification("notification_sb_status_update", "true");
                }
                // Both branches reload from the database; the second also rebinds the rows that
                // are already shown so they are redrawn at once.
                if (mAdapter == null || mAdapter.mDataset.isEmpty() == true) {
                    WSLog.writeInfoLog(TAG, "data size is :: 0 ");
                    loadLocalData();
                } else  {
                    loadLocalData();
                    if(mAdapter!=null){
                        mAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                if (mAdapter != null) {
                    // Clearing the selection when the page is hidden keeps a selection from one
                    // page alive on another.
                    mAdapter.getWSCab().clearCAB();
                    enableDisableSwipeRefresh(true);
                }
            }
        }catch(Exception e){
            WSLog.writeErrLog(TAG,"Exceptioin in setUserVisibleHint :: "+e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            {
                mRecyclerView =  rootView.findViewById(R.id.rv_sbList);
                mRecyclerView.setHasFixedSize(true);

                mLayoutManager = new LinearLayoutManager(getActivity());
                mRecyclerView.setLayoutManager(mLayoutManager);
            }

            // A non-empty level here means this instance already held a dto from an earlier view,
            // so the old adapter is put back onto the new RecyclerView.
            if(sbDtoObj.getCurrentLevel().isEmpty() == false) {
                reloadOnBackPressed();
            }
            boolean isSearchReq = false;
            String strCurrentLevel = "";
            boolean isfavourite = false;
            // Used only when level_info carries no "share" key.
            int iShare = 1;
            ContentValues cvObj = new ContentValues();
            String strHash = "", strOwner = "";
            Bundle bundle = getArguments();
            isSearchReq = bundle.getBoolean("isSearchReq", false);
            isfavourite = bundle.getBoolean("isFavouriteLevel",false);
            strCurrentLevel = bundle.getString("navigation_level");
            WSLog.writeInfoLog(TAG,"onActivityCreated strCurrentLevel :::::: "+strCurrentLevel);
            strOwner = bundle.getString("owner");
            strHash = bundle.getString("hash");
            if (bundle.containsKey("level_info")) {
                // Without level_info the empty ContentValues made above is kept, which the
                // accesstype default below then fills.
                cvObj = bundle.getParcelable("level_info");
            }
            if (cvObj.containsKey("share")) {
                iShare = cvObj.getAsInteger("share");
            }
            if(isSearchReq == false){

                // Guarantees an "accesstype" value, so the Integer.parseInt in the setDtoDetails
                // call never sees null.
                if(cvObj.size() == 0 || cvObj.getAsString("accesstype") == null){
                    cvObj.put("accesstype", SmartBoxConstants.AT_OWNER);
                }
                WSLog.writeInfoLog(TAG,"setting folder details ::::: isFavouriteLevel = "+isfavourite+", strHash : "+strHash);
                // A favourite level gets its whole parent chain from setCurrentLevelDetailsForFav,
                // so back navigation can walk up from a favourite; a normal level pushes just
                // itself.
                if (isfavourite == false) {
                    setCurrentLevelDetails(strCurrentLevel, cvObj);
                }else {
                    setCurrentLevelDetailsForFav(strHash);
                }
                setDtoDetails(strCurrentLevel,strHash, strOwner, cvObj, iShare, true,Integer.parseInt(cvObj.getAsString("accesstype")));
            }
            swipe_Refresh_Layout =  rootView.findViewById(R.id.sb_swipe_refresh_layout);
            setSwipeRefreshListener(swipe_Refresh_Layout);
            bshouldLoadData = true;
            // Pull-to-refresh stays on only at the root; sub-levels turn it off, and the
            // selection-clearing path in setMenuVisibility can turn it back on.
            if(strCurrentLevel.equalsIgnoreCase("") == false){
                swipe_Refresh_Layout.setEnabled(false);
            }
        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception onActivityCreated : "+e);
        }
    }
    /**
     * Called from outside, for example while items are selected; if the layout is not set up yet,
     * the exception is logged and nothing changes.
     */
    public void enableDisableSwipeRefresh( boolean bEnableDisable) {
        try{
            WSLog.writeErrLog(TAG, "[enableDisableSwipeRefresh] bEnableDisable : "+ bEnableDisable);
            swipe_Refresh_Layout.setEnabled(bEnableDisable);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [enableDisableSwipeRefresh] : "+ e);
        }
    }
    /**
     * Colours the spinner with the theme. A pull only reloads once an adapter exists, so a pull
     * before the first data arrives does nothing; the spinner is stopped later by
     * hideSwipeRefreshLoader when the server update for this level arrives.
     */
    public void setSwipeRefreshListener(SwipeRefreshLayout swipe_Refresh_Layout) {
        try{
            swipe_Refresh_Layout.setColorSchemeResources(ThemeHelper.getInstance().getThemeColor(getActivity())
               ,ThemeHelper.getInstance().getThemePrimaryLightColor(getActivity())
                    , ThemeHelper.getInstance().getThemePrimaryColor(getActivity()));
            swipe_Refresh_Layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                public void onRefresh() {
                    WSLog.writeInfoLog(TAG, "[setSwipeRefreshListener] mAdapter :: " + mAdapter + " :: strCurrentLevel :: " + sbDtoObj.getCurrentLevel());

                    if (mAdapter != null) {
                        loadLocalData();
                    }
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in setSwipeRefreshListener : "+ e);
        }
    }
    /**
     * Looks the layout up in rootView again instead of using the field, and only clears the
     * spinner when it is actually refreshing.
     */
    public void hideSwipeRefreshLoader() {
        try{
            SwipeRefreshLayout swipe_Refresh_Layout = rootView.findViewById(R.id.sb_swipe_refresh_layout);
            if( ( swipe_Refresh_Layout != null )&& ( swipe_Refresh_Layout.isRefreshing() == true ) ) {
                swipe_Refresh_Layout.setRefreshing( false );
            }
            WSLog.writeInfoLog(TAG, "[hideSwipeRefreshLoader] :: " + swipe_Refresh_Layout.isRefreshing());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in show_OR_Hide_SwipeRefreshLoader : "+ e);
        }
    }
    /**
     * Receives every notification registered in registerNotifications. onReceive only hops to the
     * UI thread, so each handler in processResponse may touch views directly.
     */
    private BroadcastReceiver smartboxBroadcastReceiver = new BroadcastReceiver() {
        private String TAG = "SBFragment.smartboxBroadcastReceiver";
        @Override
        public void onReceive(Context context, final Intent i) {
            try{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(i);
                    }
                });
            }catch (Exception e){
                WSLog.writeErrLog(TAG, "Exception in onReceive :: "+ e);
            }
        }
        // Works in two steps. The first switch maps notification names to internal keys, and any
        // name not listed leaves the key empty so the second switch ignores it. A missing METHOD
        // extra makes the first switch throw, and the catch below logs it.
        private void processResponse(Intent i) {
            try{
                String strMethod = i.getStringExtra( "METHOD" );
                String  strMsg = i.getStringExtra( "MESSAGE" );

                //show current level and available item list
                if(WSLog.DEBUG_LEVEL > 10)
                {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + " :: strMsg " + strMsg+" :: strCurrentLevel :: "+sbDtoObj.getCurrentLevel());
                }
                String strReqMethodType = "";
                switch ( strMethod ) {
                    case "notification_sb_level_fromdb_update":
                        strReqMethodType = "LEVEL_FROMDB_UPDATE";
                        break;
                    case "notification_favourites_home_selected":
                        strReqMethodType = "FAVOURITES_HOME_SELECTED";
                        break;
                    case "notification_sb_level_fromserver_update":
                        strReqMethodType = "LEVEL_FROMSERVER_UPDATE";
                        break;
                    case "notification_sb_folder_update_fail":
                        strReqMethodType = "FOLDER_UPDATE_FAIL";
                        break;
                    case "notification_sb_level_fromdb_update_done":
                        strReqMethodType = "LEVEL_FROMDB_UPDATE_DONE";
                        break;
                    case "notification_sb_favourite_added":
                        strReqMethodType = "SB_FAVOURITE_ADDED";
                        break;
                    case "notification_sb_favourite_deleted":
                        strReqMethodType = "SB_FAVOURITE_DELETED";
                        break;
                    case "notification_title_comment_screen_pick_file_smartbox":
                        strReqMethodType = "TITLE_COMMENT_SCREEN_PICK_FILE_SMARTBOX";
                        break;
                    case "notification_sb_search_done":
                        strReqMethodType = "SEARCH_DONE";
                        break;
                    case "notification_sb_export_download_done":
                        strReqMethodType = "EXPORT_DOWNLOAD_DONE";
                        break;
                    case "notification_sb_file_folder_exists":
                        strReqMethodType = "FILE_FOLDER_EXISTS";
                        break;
                    default:
                        break;
                }

                switch (strReqMethodType){

                    case "LEVEL_FROMDB_UPDATE_DONE":
                        // ARGUMENTS[0] is the level the load finished for, and only a match with
                        // the current level continues to the server step, so a load finishing for
                        // a level already left is ignored.
                        String strReceivedLevel = i.getStringArrayExtra("ARGUMENTS")[0];
                        WSLog.writeInfoLog(TAG,"WS_NOTIFICATION_SB_LEVEL_FROMDB_UPDATE_DONE ::: "+strReceivedLevel+" :: "+sbDtoObj.getCurrentLevel());
                        if(strReceivedLevel.equalsIgnoreCase(sbDtoObj.getCurrentLevel()) == true) {
                            onReadDataFromLocalDB();
                        }
                        if(i.getStringArrayExtra("ARGUMENTS").length > 1 && (i.getStringArrayExtra("ARGUMENTS")[1] != null)) {
                            SBFragment.this.strReqType = i.getStringArrayExtra("ARGUMENTS")[1];
                        }

                        break;

                    case "LEVEL_FROMDB_UPDATE":
                        // Expects a parcelable list of exactly [level name, row list]; the rows
                        // are stored in the dto before the level check, and the favourites map is
                        // rebuilt from them before the adapter sees them.
                        ArrayList arrParamData = i.getParcelableArrayListExtra("ARGUMENTS");
                        if(arrParamData== null||arrParamData.size() == 0){
                            WSLog.writeInfoLog(TAG,"[processResponse] No data in arrayList ------>");
                            break;
                        }
                        String strLevel = arrParamData.get(0).toString();
                        sbDtoObj.setCurrentLevelList((ArrayList)arrParamData.get(1));

                        sbDtoObj.prepareFavouritesMap();
                        if(strLevel.equalsIgnoreCase(sbDtoObj.getCurrentLevel()) == true) {
                            updateAdapter();
                        }
                        break;

                    case "LEVEL_FROMSERVER_UPDATE":
                            strLevel = i.getStringArrayExtra("ARGUMENTS")[0];
                            WSLog.writeInfoLog(TAG, "[processResponse] strLevel ------>" + strLevel + " :: " + sbDtoObj.getCurrentLevel());
                        // Only the level on screen hides its loaders and refreshes the
                        // empty-folder label; updates for other levels are dropped here.
                        if(strLevel.equalsIgnoreCase(sbDtoObj.getCurrentLevel()) == true) {
                            showOrHideProgressBar();
                                hideSwipeRefreshLoader();
                        }
                        break;
                    case "TITLE_COMMENT_SCREEN_PICK_FILE_SMARTBOX":
                        ArrayList list = i.getParcelableArrayListExtra("ARGUMENTS");
                        // The first list entry is a JSON string describing the picked file, in the
                        // same form sendAttachment receives from the GALLERY result.
                        String strJsonData = list.get(0).toString();
                        sendAttachment(strJsonData);
                        break;
                    case "SB_FAVOURITE_ADDED":
                    case "SB_FAVOURITE_DELETED":
                        // Calling onResume re-runs the usual reload so the favourite markers are
                        // refreshed, then the loader from the favourite action is hidden.
                        onResume();
                        LoadingIndicator.getLoader().hideProgressIfShowing();
                        break;
                    case "SEARCH_DONE":
                        ArrayList alist = i.getParcelableArrayListExtra("ARGUMENTS");
                        String strSearchSting = alist.get(0).toString();
                        LoadingIndicator.getLoader().hideProgressIfShowing();
                        // The first argument is the query text, which is handed back to SBHandler
                        // to load the search details.
                        SBHandler.getInstance().loadSBSearchDetails(strSearchSting);
                        break;
                    case "EXPORT_DOWNLOAD_DONE":
                        // ARGUMENTS[0] equal to "false" means the download failed; otherwise the
                        // share path is rebuilt from strActFileName, which export set, and
                        // ARGUMENTS[1] is passed along. The dialog dismissed here is the progress
                        // dialog export opened.
                        String[] strArray = i.getStringArrayExtra("ARGUMENTS");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try{
                                    dialog.dismiss();
                                    if(strArray[0].equalsIgnoreCase("false") == true){
                                        Toast.makeText(getActivity(), "Unable to  file. Please try again.", Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                    showAppOptionForShare(strArray[1]);
                                }catch (Exception e){
                                    WSLog.writeErrLog(TAG, "Exception in onReceive ::  " + e);
                                }
                            }
                        });
                        break;
                    case "FILE_FOLDER_EXISTS":
                        if(LoadingIndicator.getLoader().isShowing()){
                            LoadingIndicator.getLoader().hideProgress();
                        }
                        SBHelper.getInstance().displayAlertMsg(getActivity(),"File/Folder Exists","File/Folder already exists","Ok");
                        break;
                    case "FOLDER_UPDATE_FAIL":
                        String strFailLevel = i.getStringArrayExtra("ARGUMENTS")[0];

                        if(strFailLevel.equalsIgnoreCase(sbDtoObj.getCurrentLevel()) == true) {
                            Toast.makeText(getActivity(), "Upload failed.", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "FAVOURITES_HOME_SELECTED":
                        // Pops one level per call to onBackPressed until only the first navigation
                        // entry is left, which brings the list back to its starting level.
                        while (navigationList.size() > 1) {
                            onBackPressed();
                        }
                        break;
                    default:
                        break;
                }
            }catch (Exception e){
                WSLog.writeErrLog(TAG, "Exception in processResponse :: "+ e);
            }
        }
    };

    /**
     * This method is used to activate the Smartbox Notifications.
     */
    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_level_fromdb_update");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_level_fromserver_update");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_folder_update_fail");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_level_fromdb_update_done");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_favouirite_done");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver,"notification_title_comment_screen_pick_file_smartbox");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver,"notification_sb_search_done");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_export_download_done");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver, "notification_sb_file_folder_exists");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver,"notification_sb_favourite_added");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver,"notification_sb_favourite_deleted");
            WSNotification.getInstance().registerNotification(smartboxBroadcastReceiver,"notification_favourites_home_selected");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+ e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSLog.writeInfoLog(TAG, "in [unRegisterNotifications] -- ");
            WSNotification.getInstance().unRegisterNotification(smartboxBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+ e);
        }
    }

    /**
     * Only starts a load of the current level; the rows reach the list through the
     * LEVEL_FROMDB_UPDATE branch of the receiver, which calls updateAdapter.
     */
    private void loadLocalData() {
        try{
            WSLog.writeInfoLog(TAG,"loadLocalData strCurrentLevel :::::: "+sbDtoObj.getCurrentLevel());
            SBHandler.getInstance().loadSBDetailsFromDB(sbDtoObj.getCurrentLevel());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in loadLocalData :: "+ e);
        }
    }
    /**
     * Runs after the database load for the current level has finished, and picks the next step in
     * this order: a content request is sent again; a dto with server requests off stops here; the
     * root requests its server data only while this page is shown; any sub-level requests its
     * server data, first showing the spinner when the list is empty.
     */
    private void onReadDataFromLocalDB(){
        try{
            WSLog.writeInfoLog(TAG,"onReadDataFromLocalDB ::::: "+sbDtoObj.getServerReqStatus()+" :: smartContentreq : "+sbDtoObj.isSBContentReq());
            if(sbDtoObj.isSBContentReq() == true){
                processSmartContentReq();
                return;
            }
            if(sbDtoObj.getServerReqStatus() == false){
                return;
            }
            if(sbDtoObj.getCurrentLevel().equalsIgnoreCase("") == true){
                if(isMenuVisible() == true) {
                    SBHandler.getInstance().sendServerReqForRootLevel(sbDtoObj);
                }
            }else{
                ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar_id);
                // The spinner is shown only if it is not already visible and an adapter exists
                // with no rows, so a level that already shows rows refreshes without it.
                if(progressBar != null&& progressBar.getVisibility() != View.VISIBLE) {
                    if ((mAdapter != null) && (mAdapter.getItemCount() == 0)) {
                        progressBar.setVisibility(View.VISIBLE);
                        TextView tvEmptyFolder = (TextView) getActivity().findViewById(R.id.tv_emptyFolder);
                        tvEmptyFolder.setVisibility(View.GONE);
                    }
                }
                SBHandler.getInstance().sendServerReqForSubLevel(sbDtoObj);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onReadDataFromLocalDB :: "+ e);
        }
    }
    /**
     * Ends the loading state of the current level. It hides the loader, shows the data area, hides
     * the spinner, and shows the empty-folder label exactly when the dto list has no rows.
     */
    private void showOrHideProgressBar(){
        try{
            if(isMenuVisible() == true) {
                // While shown, an empty strReqType hides the loader generically and a set one
                // hides the loader for that type; while hidden, the typed call always runs. Both
                // typed calls clear strReqType, so a type is used once.
                if(strReqType == null||strReqType.isEmpty() == true){
                    LoadingIndicator.getLoader().hideProgress();
                }else {
                    LoadingIndicator.getLoader().hideProgress(strReqType,getActivity());
                    strReqType = "";
                }
            }else{
                LoadingIndicator.getLoader().hideProgress(strReqType,getActivity());
                    strReqType = "";
            }
            RelativeLayout dataLayout = (RelativeLayout)getActivity().findViewById(R.id.sb_data_area);
            if(dataLayout != null) {
                dataLayout.setVisibility(View.VISIBLE);
            }
            ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar_id);
            if(progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            TextView tvEmptyFolder = (TextView)getActivity().findViewById(R.id.tv_emptyFolder);
            if(tvEmptyFolder != null) {
                WSLog.writeInfoLog(TAG, "222[showOrHideProgressBar] size ---- "+sbDtoObj.getCurrentLevelList().size());
                if (sbDtoObj.getCurrentLevelList().size() == 0)
                {
                    tvEmptyFolder.setVisibility(View.VISIBLE);
                } else {
                    tvEmptyFolder.setVisibility(View.GONE);
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in showOrHideProgressBar :: "+e);
        }
    }
    /**
     * Pushes the dto's row list into the adapter. For an empty list the loading state is left
     * alone here and is ended by the LEVEL_FROMSERVER_UPDATE branch instead.
     */
    private void updateAdapter(){
        try{
            WSLog.writeInfoLog(TAG, "[updateAdapter]  ------>");
            if (sbDtoObj.getCurrentLevelList().size() > 0) {
                showOrHideProgressBar();
            }
            // The first update creates the adapter and attaches it; later updates swap the data
            // and redraw all rows.
            if(mAdapter == null) {
                mAdapter = new SBAdapter(this);
                mAdapter.updateAdapterData(sbDtoObj.getCurrentLevelList());
                mRecyclerView.setAdapter(mAdapter);
            }else{
                mAdapter.updateAdapterData(sbDtoObj.getCurrentLevelList());
                mAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exceptioin in updateAdapter :: "+e);
        }

    }
    /**
     * Attaches the existing adapter to a RecyclerView made for a new view, so rows kept from
     * before show without reloading; it returns quietly while either one is missing.
     */
    private void reloadOnBackPressed() {
        try{
            showOrHideProgressBar();
            if (mAdapter == null)
                return;

            if (mRecyclerView == null)
                return;

            mRecyclerView.setAdapter(mAdapter);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in reloadOnBackPressed :: "+e);
        }
    }
    /**
     * Sets "favourite" to 1 or 0 on every current row whose customerfileid matches, but only rows
     * that have an "owner" key, and then stores the flag through SBDBHandler. If no row matches,
     * iFav stays 0 and 0 is stored. A strDownload of "1" also hides the loader and reloads the
     * level.
     */
    private void onFavouriteChange(String strTYPE, String strFileId, boolean bFav, String strDownload){
        try{
            int iFav = 0;
            Iterator itr =  sbDtoObj.getCurrentLevelList().iterator();
            WSLog.writeInfoLog(TAG,"In [onFavouriteChange] :: getCurrentLevelList : "+sbDtoObj.getCurrentLevelList());
            while(itr.hasNext() == true){
                ContentValues cvData = (ContentValues)itr.next();
                if(cvData != null&&cvData.containsKey("owner")== true) {
                    if(cvData.getAsString("customerfileid").equalsIgnoreCase(strFileId)==true){
                        if(bFav == true){
                            iFav = 1;
                            cvData.put("favourite", iFav);
                        }else{
                            iFav = 0;
                            cvData.put("favourite", iFav);
                        }
                    }
                }
            }
            SBDBHandler.getInstance().makeFavourite(strFileId,iFav);
            WSLog.writeInfoLog(TAG,"In [onFavouriteChange] :: 11downloadSize : "+ strDownload);

            if(strDownload.equalsIgnoreCase("1") == true){
                WSLog.writeInfoLog(TAG,"In [onFavouriteChange] :: 22downloadSize : "+ strDownload);
                LoadingIndicator.getLoader().hideProgress();
                loadLocalData();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onFavouriteChange :: "+e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
            try{

                if(iRequestType == -1) {

                    menu.findItem(R.id.menu_expand_collapse).setVisible(false);
                    menu.findItem(R.id.menu_profile).setVisible(false);
                    menu.findItem(R.id.menu_create_im_group).setVisible(false);
                    menu.findItem(R.id.menu_sms).setVisible(false);
                    WSLog.writeInfoLog(TAG, "onPrepareOptionsMenu ::::: " + getCurrentLevel() + " :: " + sbDtoObj.getAccessType());
                    if (!getCurrentLevel().equalsIgnoreCase("")) {
                        if (sbDtoObj.getAccessType() == 1 || getCurrentLevel().equalsIgnoreCase("Search Result") == true) {
                            menu.findItem(R.id.menu_create_folder).setVisible(false);
                            menu.findItem(R.id.menu_upload).setVisible(false);
                        } else {
                            menu.findItem(R.id.menu_create_folder).setVisible(true);
                            menu.findItem(R.id.menu_upload).setVisible(true);
                        }
                    } else {
                        if (sbDtoObj.getCurrentLevelInfo().size() > 0) {
                            if (sbDtoObj.getCurrentLevelInfo().getAsInteger("accesstype") == SmartBoxConstants.AT_VIEWER) {
                                menu.findItem(R.id.menu_create_folder).setVisible(false);
                                menu.findItem(R.id.menu_upload).setVisible(false);
                            } else {
                                menu.findItem(R.id.menu_create_folder).setVisible(true);
                                menu.findItem(R.id.menu_upload).setVisible(true);
                            }
                        } else {
                            menu.findItem(R.id.menu_create_folder).setVisible(true);
                            menu.findItem(R.id.menu_upload).setVisible(true);
                        }
                    }

                    menu.findItem(R.id.menu_search).setVisible(true);
                    menu.findItem(R.id.menu_favourite).setVisible(true);
                    menu.findItem(R.id.menu_sort_by).setVisible(true);

                    // The DND checkbox mirrors UCCHelper's current setting each time the menu is
                    // prepared.
                    if (UCCHelper.getInstance().isDNDEnabled() == true) {
                        WSLog.writeInfoLog(TAG, "[onPrepareOptionsMenu] DND enabled");
                        menu.findItem(R.id.menu_dnd).setChecked(true);
                    } else {
                        menu.findItem(R.id.menu_dnd).setChecked(false);
                    }
                }
            }catch (Exception e){
                WSLog.writeErrLog(TAG,"Exceptioin in [onPrepareOptionsMenu] :: "+e);
            }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for every item, so Android keeps passing the selection on as unhandled after
        // the action here has run.
        boolean bValue = false;
        switch (item.getItemId()) {
            case R.id.menu_create_folder:
                WSLog.writeInfoLog(TAG, "in createfolder --");
                loadAlertView(false);
                break;
            case R.id.menu_favourite:
                showFavourites();
                break;
            case R.id.menu_sort_by:
                showSortingActivity(sbDtoObj.getCurrentLevel());
                break;
            case R.id.menu_upload:
                showAttachmentOptions();
                break;
            default:
                break;
        }

        return bValue;
    }

    public void showAttachmentOptions() {
        try {
            showOptions();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in showAttachmentOptions :: "+e);
        }
    }
    /**
     * Offers four upload sources in a list dialog; the tapped position maps in order to gallery,
     * photo, video and document picker, so the array order and the case numbers must change
     * together.
     */
    public void showOptions() {
        try {
            final String[] itemValues = {"Gallery",
                    "Take Photo",
                    "Take Video",
                    "Pick a file"};

            //adapter for list view
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    android.R.layout.simple_list_item_1, itemValues);
            WSLog.writeInfoLog(TAG, "in showOptions =====");

            AlertDialog.Builder alertDialog = new AlertDialog.Builder
                    (getActivity());
            alertDialog.setAdapter(adapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String strValue = adapter.getItem(which);
                    WSLog.writeInfoLog(TAG, "You selected :: "+strValue+" :: which :: "+which);
                    switch (which){
                        case 0:takeFromGallery();
                            break;
                        case 1:takePhoto();
                            break;
                        case 2:takeVideo();
                            break;
                        case 3:showFileManager();
                            break;
                        default:
                            break;
                    }
                }
            });
            alertDialog.show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in showOptions :: "+e);
        }
    }
    /**
     * Opens FileAttachmentActivity in gallery mode after a network check, and returns through
     * onActivityResult with GALLERY; the photo and video methods below differ only in the
     * IS_GALLERY and IS_VIDEO flags.
     */
    private void takeFromGallery(){
        try{
            WSLog.writeInfoLog(TAG, "In [takeFromGallery]:: ");
            if(isNetworkAvailable() == false){
                SBHelper.getInstance().displayAlertMsg( getActivity(), "Network Error"
                        , "Please check your network connection",
                        "dismiss");
                return;
            }
            Intent intent = new Intent(getActivity(), FileAttachmentActivity.class);
            intent.putExtra("IS_GALLERY", true);
            intent.putExtra("NAME", "Upload");
            intent.putExtra("isSmartBox", true);
            startActivityForResult(intent, GALLERY);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in takeFromGallery :: "+e);
        }
    }
    private void takePhoto(){
        try{
            if(isNetworkAvailable() == false){
                SBHelper.getInstance().displayAlertMsg( getActivity(), "Network Error"
                        , "Please check your network connection",
                        "dismiss");
                return;
            }
            Intent intent = new Intent(getActivity(), FileAttachmentActivity.class);
            intent.putExtra("IS_GALLERY",false);
            intent.putExtra("IS_VIDEO",false);
            intent.putExtra("NAME","Upload");
            intent.putExtra("isSmartBox", true);
            startActivityForResult(intent, GALLERY);
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "Exception in takePhoto :: "+e);
        }
    }
    private void takeVideo(){
        try{
            if(isNetworkAvailable() == false){
                SBHelper.getInstance().displayAlertMsg( getActivity(), "Network Error"
                        , "Please check your network connection",
                        "dismiss");
                return;
            }
            Intent intent = new Intent(getActivity(), FileAttachmentActivity.class);
            intent.putExtra("IS_GALLERY",false);
            intent.putExtra("IS_VIDEO",true);
            intent.putExtra("NAME","Upload");
            intent.putExtra("isSmartBox", true);
            startActivityForResult(intent, GALLERY);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in takeVideo :: "+e);
        }
    }
    /**
     * Uses the system document picker for any MIME type; request code 104 routes the picked URI to
     * showSendAttachment.
     */
    private void showFileManager() {
        try {
            if(isNetworkAvailable() == false){
                SBHelper.getInstance().displayAlertMsg( getActivity(), "Network Error"
                        , "Please check your network connection",
                        "dismiss");
                return;
            }
            if (getActivity() == null) {
                return;
            }
            WSLog.writeInfoLog(TAG, "In [showFileManager] :: ");

            Intent chooseFile = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
            chooseFile.setType("*/*");
            startActivityForResult(chooseFile, 104);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showFileManager] Exception :: "+e);
        }
    }
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent i) {
        WSLog.writeInfoLog(TAG, "[onActivityResult] : [SBFragment] ::  requestCode :: "+requestCode+" :: resultCode :: "+resultCode);
        try {
            switch (requestCode) {
                case 116:
                    WSLog.writeInfoLog(TAG, "In [onActivityResult] :: WS_TRASHBIN  : ");
                    if (resultCode == Activity.RESULT_OK) {
                        loadLocalData();
                    }
                    break;
                case 104:
                    if (resultCode == Activity.RESULT_OK) {
                        showSendAttachment(i);
                    }
                    break;
                case GALLERY:
                    // Turns off the one-time argument load so the onResume after the picker closes
                    // only reloads the level from the database.
                    bshouldLoadData=false;
                    // The local files folder is created on every GALLERY result, even a cancelled
                    // one, before any upload runs.
                    String strDirPath = APPMediator.getInstance().getAppSpecificExternalFilePath()
                            + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
                    File fImg = new File(strDirPath);
                    if (!fImg.exists()) {
                        fImg.mkdirs();
                    }
                    if (resultCode == Activity.RESULT_OK) {
                        // LIST holds one JSON string per picked file; each is uploaded on its own,
                        // and a missing list ends the method.
                        ArrayList<String> arrayJson = i.getStringArrayListExtra("LIST");
                        if (arrayJson == null) {
                            return;
                        }

                        Iterator itr = arrayJson.iterator();


                        if (itr != null) {
                            while (itr.hasNext() == true) {
                                String strJsonString = (String) itr.next();
                                WSLog.writeInfoLog(TAG, "strJsonString " + strJsonString);
                                sendAttachment(strJsonString);

                            }
                        }
                    }
                    break;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onActivityResult :: "+e);
        }
    }
    /**
     * Uploads one picked file into the current level. It stops with an alert when SBHelper says
     * the size is over the user's limit, then adds the target, naming and operation fields to the
     * JSON. It stores the upload in the database, reloads the level, and hands the JSON to
     * MediaUploadHandler last.
     */
    public void sendAttachment(String strJsonData){
        try{
            JSONObject jsonData = new JSONObject(strJsonData);
            String strcid = WSUtil.getUniqueid();
            String strDomain = WSSharePreferences.getInstance().getParam("gatekeeperdomain");
            String strLoginUserId = ContactsHandler.getInstance().getLoggedInUser();
            boolean isUserHasFileSizeLimit = SBHelper.getInstance().isUserHasFileSizeLimitToUploadFile(jsonData.getString("filesize"),getActivity());
            WSLog.writeInfoLog(TAG, "[uploadFile] :: isUserHasFileSizeLimit : " + isUserHasFileSizeLimit);
            if (!isUserHasFileSizeLimit) {
                LoadingIndicator.getLoader().hideProgress();
                displayAlertMsg(getActivity(), "Exceeding Limit"
                        , "The file size exceeds the maximum allowed size.",
                        "Ok");
                return;
            }
            String strServerUrl = strDomain + "/WSGateKeeper/" + strLoginUserId;
            String strFileName = jsonData.getString("filename");
            // At a sub-level the URL gets the level and the file name gets the level hash as a
            // folder prefix. Example: domain "D", user "u1", level "Docs", hash "Docs" and file "a
            // b.txt" give serverurl "D/WSGateKeeper/u1/Docs" and mainfilename "Docs%2Fa+b.txt"
            // after URLEncoder.
            if(sbDtoObj.getCurrentLevel().equalsIgnoreCase("") == false){
                strServerUrl = strServerUrl + "/" + sbDtoObj.getCurrentLevel();
                strFileName = sbDtoObj.getHash()+"/" + strFileName;
            }
            String  strMainFileName= URLEncoder.encode(strFileName, "utf-8");
            jsonData.put("name", sbDtoObj.getCurrentLevel());
            jsonData.put("isgroup", false);
            jsonData.put("cid", strcid);
            jsonData.put("smsgid", "");
            jsonData.put("operationtype", "smartbox_attachment");
            jsonData.put("ownerid", sbDtoObj.getOwnerId());
            jsonData.put("currentlevel", sbDtoObj.getCurrentLevel());
            jsonData.put("serverurl", strServerUrl);
            jsonData.put("mainfilename", strMainFileName);
            // The upload row is stored before the level reload and before the upload starts, so
            // the level is read again after the row exists.
            SBDBHandler.getInstance().insertUploadFileInfo(jsonData);
            SBHandler.getInstance().loadSBDetails(sbDtoObj.getCurrentLevel());

            MediaUploadHandler.getInstance().uploadAttachment(jsonData.toString());
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in sendAttachment :: "+e);
        }
    }
    /**
     * Builds an InputFilter that keeps only characters from the allowed set in replaceEmoji. Input
     * that loses every character is rejected with "", input that loses none is accepted unchanged
     * by returning null, and anything else is replaced by its cleaned text.
     */
    public  InputFilter getEditTextFilterEmoji() {
        WSLog.writeInfoLog("TAG", "In getEditTextFilterEmoji :: ");
        return new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, final int start, final int end, final Spanned dest, final int dstart,
                                       final int dend) {
                CharSequence modifiedSource = replaceEmoji(source);
                final int modifiedStringLength = modifiedSource.toString().length();
                if (modifiedStringLength == 0) {
                    return "";
                }
                final boolean isBMPCharacter = source.toString().equals(modifiedSource.toString());
                if (!isBMPCharacter) {
                    // The kept text runs from start to the end of the cleaned string. Example:
                    // typing "ab" followed by an emoji, with start 0, yields "ab"; any spans on
                    // the source are copied over for that range.
                    final char[] mchar = new char[modifiedStringLength - start];
                    TextUtils.getChars(modifiedSource, start, modifiedStringLength, mchar, 0);
                    CharSequence modifiedResult = new String(mchar);
                    if (modifiedSource instanceof Spanned) {
                        final SpannableString sp = new SpannableString(modifiedResult);
                        TextUtils.copySpansFrom((Spanned) modifiedSource, start, modifiedStringLength, null, sp, 0);
                        modifiedResult = sp;
                    }
                    return modifiedResult;
                } else {
                    return null;
                }
            }

            private CharSequence replaceEmoji(final CharSequence source) {
                WSLog.writeInfoLog("TAG", "In replaceEmoji :: source : "+source);
                // Removes everything outside ASCII letters and digits, whitespace, the listed
                // ASCII punctuation and the symbols £, ÷ and ×.
                return source.toString().replaceAll(
                        "[^a-zA-Z0-9@#\\$%\\&\\-\\+\\(\\)\\*;:!\\?\\~`£\\{\\}\\[\\]=\\.,_/\\\\\\s'\\\"<>\\^\\|÷×]", "");
            }
        };
    }

    /**
     * Shows one dialog for both creating a folder and renaming the first selected item. The name
     * is checked by validateFolderName on OK, and the dialog closes only when that check passes.
     */
    public void loadAlertView(boolean isRenameReq) {
        try {
                WSLog.writeInfoLog(TAG, "In [loadAlertView] :: isRenameReq : " + isRenameReq);
                final View inflate = getActivity().getLayoutInflater().inflate(R.layout.sb_create_rename_popup, null);
                editText = inflate.findViewById(R.id.folder_name_edittext);
                editText.setVisibility(View.VISIBLE);
                final Dialog mDialog = new Dialog(getActivity());
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                mDialog.setCancelable(true);
                mDialog.setContentView(inflate);
                editText.requestFocus();
                // Waits 100 ms before asking for the keyboard, then runs the request on the UI
                // thread; the timer cancels itself on its single run.
                Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();

                        Thread thread = new Thread(new Runnable() {
                            public void run() {
                                WSLog.writeInfoLog(TAG, "before show Keyboard ---------------- ");
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                            }
                        });
                        getActivity().runOnUiThread(thread);
                    }
                }, 100L);
                final TextView tittleView = (TextView) inflate.findViewById(R.id.title_tv);

                final TextView folderName = inflate.findViewById(R.id.folder_name_edittext);
                folderName.setInputType( InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                Button cancelTVButton = (Button) inflate.findViewById(R.id.cancel_tv);
                Button okTVButton = (Button) inflate.findViewById(R.id.ok_tv);

                tittleView.setText("Create new folder");
                final ContentValues cvSelectedItem = new ContentValues();
                if (isRenameReq) {
                    // Renaming works on the first selected item only, copied into cvSelectedItem
                    // so the OK handler keeps it after the selection changes.
                    ContentValues currentContentValueObj = mAdapter.getWSCab().getItems().get(0);
                    if(currentContentValueObj == null){
                        return;
                    }
                    WSLog.writeInfoLog(TAG, "In [loadAlertView] :: cvObj1 : " + currentContentValueObj);
                    cvSelectedItem.putAll(currentContentValueObj);

                    if (cvSelectedItem.getAsString("content_type").equalsIgnoreCase("FOLDER") == false) {
                        tittleView.setText("Rename File");
                        // Files are shown without their last extension. Example:
                        // "report.final.pdf" is shown as "report.final", and a name without a dot
                        // is shown in full.
                        folderName.setText(cvSelectedItem.getAsString("name").lastIndexOf('.') < 0 ? cvSelectedItem.getAsString("name") : cvSelectedItem.getAsString("name").substring(0, cvSelectedItem.getAsString("name").lastIndexOf('.')));
                    } else {
                        tittleView.setText("Rename Folder");
                        folderName.setText(cvSelectedItem.getAsString("name"));
                    }

                    okTVButton.setText("Rename");

                }

                cancelTVButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        WSLog.writeInfoLog(TAG, "[cancel] ");
                        mDialog.dismiss();
                    }
                });
                okTVButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A missing network stops both create and rename before the name is
                        // checked, with a title that matches the action.
                        if(isNetworkAvailable() == false){
                            if(isRenameReq == true)
                                SBHelper.getInstance().displayAlertMsg( getActivity(), "Could Not Rename Your File/Folder"
                                        , "Please check your network connection",
                                        "dismiss");
                            else
                                SBHelper.getInstance().displayAlertMsg( getActivity(), "Could Not Create Your Folder"
                                        , "Please check your network connection",
                                        "dismiss");
                            return;
                        }
                        String strFolderName = folderName.getText().toString().trim();
                        WSLog.writeInfoLog(TAG, "In [loadAlertView] :: strFolderName : " + strFolderName);
                        boolean isValidFolderName = validateFolderName(strFolderName, isRenameReq);
                        if (isValidFolderName ==  true) {
                            if(isRenameReq == false) {
                                createFolder(strFolderName);
                            }else{
                                // For a file, the extension SBHelper takes from the old name is
                                // added back, since the user edited the name without it.
                                if(mAdapter.isFolder(cvSelectedItem) == false){
                                    strFolderName += SBHelper.getInstance().getFileExtension(cvSelectedItem.getAsString("name"));
                                }
                                String strOwner = cvSelectedItem.getAsString("owner");
                                // The owner of the item being renamed goes into the dto, so the
                                // rename request uses that item's owner.
                                sbDtoObj.setOwnerId(strOwner);
                                // At the root the new path is the name alone; at a sub-level it is
                                // the old hash's parent plus the new name. Example: hash
                                // "A/B/old.txt" renamed to "new.txt" becomes "A/B/new.txt".
                                if(sbDtoObj.getCurrentLevel().equalsIgnoreCase("") == true){
                                    renameFileORFolder(strFolderName, cvSelectedItem.getAsString("hash"), mAdapter.isFolder(cvSelectedItem),isLockFile(cvSelectedItem));
                                }else{
                                    String strCurrentPath = cvSelectedItem.getAsString("hash");
                                    String strPath = strCurrentPath.substring(0, strCurrentPath.lastIndexOf("/"));
                                    renameFileORFolder(strPath+"/"+strFolderName, cvSelectedItem.getAsString("hash"), mAdapter.isFolder(cvSelectedItem),isLockFile(cvSelectedItem));
                                }

                            }
                            mDialog.dismiss();
                        }
                    }
                });

                mDialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in loadAlertView :: "+e);
        }
    }
    /**
     * Shows the loader, puts the folder name into the dto and lets SBHandler send the request for
     * the current level.
     */
    private void createFolder(String strFolderName) {
        try{
            LoadingIndicator.getLoader().showProgress(getActivity(), "Creating folder...", TAG);
            sbDtoObj.setFolderName(strFolderName);
            SBHandler.getInstance().createFolder(sbDtoObj);
        }catch(Exception e){
            WSLog.writeErrLog(TAG,"Exception in createFolder :: "+e);
        }
    }
    /**
     * A locked item stops the rename with an alert; otherwise the loader is shown and SBHandler
     * sends the request from oldPath to newPath.
     */
    private void renameFileORFolder(String newPath, String oldPath,boolean isFolder,boolean isLocked) {
        try{
            if(isLocked == true){
                SBHelper.getInstance().displayAlertMsg(getActivity(),"Delete","Locked file(s) cannot be deleted.","OK");
                return;
            }
            String strLoadMsg = isFolder == true?"Renaming folder...":"Renaming file...";
            LoadingIndicator.getLoader().showProgress(getActivity(), strLoadMsg, TAG);
            SBHandler.getInstance().sendRenameFileFolderRequest(newPath, oldPath, sbDtoObj,isFolder);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in [renameFileORFolder] :: "+e);
        }
    }
    /**
     * Checks in this order and alerts on the first failure: "Communications" at the root, an empty
     * name, more than 255 characters, a forbidden character, and a trailing period. Example: "a:b"
     * fails the character check, and "notes." fails the last one. An exception also returns false.
     */
    public boolean validateFolderName(String strFolderName, boolean bRename) {
        try{
            WSLog.writeInfoLog(TAG,"In [validateFolderName] :: strFolderName : "+strFolderName+":: isRename : "+bRename);
            String strError = "";
            if (!bRename) {
                strError = "Create Folder";
            } else {
                strError = "Rename";
            }
            if (getCurrentLevel().equalsIgnoreCase("") == true && strFolderName.equals("Communications") == true) {
                SBHelper.getInstance().displayAlertMsg(getActivity(), "File/Folder Exists", "File/Folder already exists.", "Ok");
                return false;

            } else if (strFolderName.length() == 0) {
                SBHelper.getInstance().displayAlertMsg(getActivity(), strError, "Please enter File/Folder name", "OK");
                return false;
            } else if (strFolderName.length() > 255) {

                SBHelper.getInstance().displayAlertMsg(getActivity(), strError, "File/Folder name cannot be more than 255 characters.", "OK");
                return false;
            } else if (strFolderName.length() != 0) {
                // Forbidden characters are * | \ : " < > ? and /.
                Pattern p = Pattern.compile("[*|\\\\:\"<>?/]");
                Matcher m = p.matcher(strFolderName);
                if (m.find()) {
                    SBHelper.getInstance().displayAlertMsg(getActivity(), strError, "Special characters are not allowed in File/Folder name", "OK");
                    return false;
                }else {
                    String strLastCharacter = strFolderName.substring(strFolderName.length()-1);
                    if(strLastCharacter.equalsIgnoreCase(".") == true){
                        SBHelper.getInstance().displayAlertMsg(getActivity(), strError, "File/Folder name can not have Period(.) at the end", "OK");
                        return false;
                    }
                }
            }
            return true;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [SBFragment] :: [validateFolderName] :: "+e);
        }
        return false;
    }
    /**
     * Shows a one-button alert that the user must close with its button, since it cannot be
     * cancelled.
     */
    public void displayAlertMsg(Context context,String strTittle, String msg, String btn_txt) {
        try {
            AlertDialog.Builder alertDialogue = new AlertDialog.Builder(context);
            alertDialogue.setTitle(strTittle).setMessage(msg).setCancelable(false).setPositiveButton(btn_txt,new DialogInterface.OnClickListener() {
                @Override
                public void onClick( DialogInterface dialog, int which ) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = alertDialogue.create();
            alert.show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [displayAlertMsg] "+e);
        }
    }
    /**
     * Deletes the current selection after a network check; the lock check and the confirmation
     * happen in showDeleteAlert.
     */
    public void deleteFiles() {
        try{
            ArrayList<ContentValues> alist = mAdapter.getWSCab().getItems();
            if(isNetworkAvailable() == false){
                SBHelper.getInstance().displayAlertMsg( getActivity(), "Could not delete your File/Folder"
                        , "Please check your network connection",
                        "dismiss");
                return;
            }
            showDeleteAlert(alist);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exceptioin in deleteFiles :: "+e);
        }
    }
    /**
     * An item is locked only when it has "sblock" equal to 1; a missing key, or a value that
     * throws, counts as unlocked.
     */
    public boolean isLockFile(ContentValues cvObj){
        try{
            if(cvObj.containsKey("sblock")&&cvObj.getAsInteger("sblock") == 1){
                return true;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [isLockFile] :: "+e);
        }
        return false;
    }

    /**
     * With several items, any locked one blocks the whole delete and the selection is kept so the
     * user can remove it. A single locked item clears the selection before the alert. An empty
     * list throws at get(0), and the catch returns false.
     */
    public boolean isDeleteFileLocked( ArrayList<ContentValues> alist){
        try{
            WSLog.writeInfoLog(TAG, "isDeleteFileLocked :: alist : " +alist.size());
            if(alist.size() > 1){
                Iterator itr = alist.iterator();
                while(itr.hasNext()){
                    ContentValues cvObj = (ContentValues)itr.next();
                    if(isLockFile(cvObj)){
                        SBHelper.getInstance().displayAlertMsg(getActivity(),"Delete","Locked file(s) cannot be deleted. Please remove locked file(s) and try again.","OK");
                        return true;
                    }
                }
            }else {

                if(isLockFile(alist.get(0)) ==true){
                    mAdapter.getWSCab().clearCAB();
                    SBHelper.getInstance().displayAlertMsg(getActivity(),"Delete","Locked file(s) cannot be deleted.","OK");
                    return true;
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [isDeleteFileLocked] :: "+e);
        }
        return false;
    }
    private void showDeleteAlert(ArrayList<ContentValues> alist) {
       try{
           // A copy is taken so the YES handler works from the items selected now, whatever
           // happens to the adapter's selection list afterwards.
           final ArrayList<ContentValues> alistTemp = new ArrayList<>();
           alistTemp.addAll(alist);
           WSLog.writeInfoLog(TAG,"showDeleteAlert :: alist : "+alistTemp.size());

           if(isDeleteFileLocked(alistTemp)){
               return;
           }
           // The selection is cleared as soon as the dialog opens, so answering NO also leaves
           // nothing selected.
           mAdapter.getWSCab().clearCAB();
           AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
           alertDialogBuilder.setTitle("Confirm");
           alertDialogBuilder.setMessage("Are you sure you want to delete selected file/folder(s) ");
           alertDialogBuilder.setPositiveButton("YES",
                   new DialogInterface.OnClickListener() {
                       @Override
                       public void onClick(DialogInterface dialog, int which) {
                           sendDeleteReq(alistTemp);
                           dialog.dismiss();
                           LoadingIndicator.getLoader().showProgress(getActivity(), "Deleting file/folder(s)...", TAG);
                       }
                   });
           alertDialogBuilder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
               @Override
               public void onClick(DialogInterface dialog, int which) {
                   dialog.dismiss();
               }

           });
           AlertDialog dialog = alertDialogBuilder.create();
           dialog.show();
       }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [showDeleteAlert] :: "+e);
       }
    }
    /**
     * Sends one delete request per item. A content_type of "folder", in any case, is sent as a
     * folder and every other type as a file.
     */
    public void sendDeleteReq(ArrayList<ContentValues> arrayList) {
        try{
            WSLog.writeInfoLog(TAG, "[sendDeleteReq] ---- strCurrentLevel :: "+sbDtoObj.getCurrentLevel());
            Iterator itr = arrayList.iterator();
            while (itr.hasNext()){
                ContentValues cvObj = (ContentValues)itr.next();
            String strFileOrFolderName = cvObj.getAsString("name");
            String strType = cvObj.getAsString("content_type");
            boolean isFile = true;
            if (strType.equalsIgnoreCase("folder")) {
                isFile = false;
            }
                SBHandler.getInstance().sendDeleteRequest(sbDtoObj, strFileOrFolderName, isFile,cvObj);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [sendDeleteReq] :: "+e);
        }
    }
    /**
     * Opens the favourites screen for the current level. When this list is itself a favourite
     * level inside SBItemsListActivity, that activity is finished so favourites screens do not
     * stack.
     */
    private void showFavourites(){
        try{
            Intent intent = new Intent(getActivity(), SBFavouritesActivity.class);
            intent.putExtra("currentlevel",sbDtoObj.getCurrentLevel());
            getActivity().startActivity(intent);
            Bundle bundle = getArguments();
            boolean isfavourite = bundle.getBoolean("isFavouriteLevel",false);
            if(isfavourite && getActivity() instanceof SBItemsListActivity == true){
                getActivity().finish();
            }

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in showFavourites :: "+e);
        }
    }
    /**
     * Only the first selected item is passed to the favourite editor.
     */
    public void doFavourite(){
        try{
            ContentValues favObj = mAdapter.getWSCab().getItems().get(0);
            SBHandler.getInstance().showFavouriteEditView(favObj,getContext(),false);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in doFavourite :: "+e);
        }
    }
    /**
     * Joins the selected ids with commas and strips the leading comma. Example: ids 5 and 9 give
     * ",5,9" and then "5,9". The selection is cleared before the confirmation alert appears.
     */
    public void doUnFavourite(){
        try{
            Iterator itr = mAdapter.getWSCab().getItems().iterator();
            String strFileId = "";
            while(itr.hasNext()){
                ContentValues cvObj = (ContentValues)itr.next();
                strFileId = strFileId+","+cvObj.getAsString("customerfileid");
            }
            strFileId = strFileId.replaceFirst(",","");
            ContentValues cv = new ContentValues();
            cv.put("name","");
            cv.put("customerfileid",strFileId);
            mAdapter.getWSCab().clearCAB();
            SBHandler.getInstance().showUnFavouriteAlert(getContext(),cv);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in doUnFavourite :: "+e);
        }
    }
    /**
     * The picked document's URI goes to FilePickUpHandler, which is given this fragment.
     */
    public  void showSendAttachment(Intent i) {
        try {
            WSLog.writeInfoLog(TAG, "In [showSendAttachment] :: ");
            Uri fileUri = i.getData();
            FilePickUpHandler filePickUpHandler = new FilePickUpHandler(this);
            filePickUpHandler.sendFile(fileUri, getActivity(), true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSendAttachment] Exception :: "+e);
        }
    }
    /**
     * Pushes one navigation entry; the map holds a single key so processSelectedLevelChanges can
     * read it with one iterator step.
     */
    public void setCurrentLevelDetails( String strCurrentLevel, ContentValues levelInfo){
        try{
            HashMap<String,ContentValues> hmap = new HashMap<>();
            hmap.put(strCurrentLevel,levelInfo);
            navigationList.add(hmap);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [setCurrentLevelDetails] [SBFragment]:: "+e);
        }
    }
    /**
     * Replaces sbDtoObj with a new dto for the given level, so any list held in the old dto is
     * dropped. The access type stored is the parsed "accesstype" of currentLevelInfo, so that key
     * must hold a number. The favourite flag comes from the fragment arguments.
     */
    public void setDtoDetails( String strCurrentLevel,  String strHash,  String strOwnerId,  ContentValues  currentLevelInfo,int share, boolean bServerReq,int iAccessType){
        try{
            sbDtoObj =  new SBDto();
            sbDtoObj.setCurrentLevel(strCurrentLevel);
            sbDtoObj.setHash(strHash);
            sbDtoObj.setOwnerId(strOwnerId);
            sbDtoObj.setShare(share);
            sbDtoObj.setServerReqStatus(bServerReq);
            sbDtoObj.setCurrentLevelInfo(currentLevelInfo);
            sbDtoObj.setAccessType(iAccessType);
            sbDtoObj.setAccessType(Integer.parseInt(currentLevelInfo.getAsString("accesstype")));
            sbDtoObj.setSearchReq(false);
            Bundle bundle = getArguments();
            boolean isfavourite = bundle.getBoolean("isFavouriteLevel",false);
            sbDtoObj.setFavContentReq(isfavourite);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception setDetails : "+ e);
        }
    }
    /**
     * Empties and drops the current adapter, so the next updateAdapter attaches a new one, then
     * shows the spinner and reloads the level.
     */
    public void updateSublevelData(){
        try{
            mAdapter.updateAdapterData(new ArrayList());
            mAdapter.notifyDataSetChanged();
            mAdapter = null;
            ProgressBar progressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar_id);
            if(progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            loadLocalData();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateSublevelData] Exception :: "+e);
        }
    }
    /**
     * At the root the whole task goes to the background instead of popping a level; otherwise the
     * top navigation entry is popped through processSelectedLevelChanges.
     */
    public void onBackPressed(){
        try{
            if( getCurrentLevel().equalsIgnoreCase("") == true) {
                getActivity().moveTaskToBack(true);
                return;
            }
            if(navigationList == null||navigationList.size() == 0) {
                return;
            }
            if(navigationList.get(navigationList.size()-1) == null) {
                return;
            }
            processSelectedLevelChanges();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onBackPresed] Exception :: "+e);
        }
    }
    /**
     * Inside SBItemsListActivity the labels go to that activity's bar. Otherwise the first label
     * is pushed at index 0 and the spinner is rebuilt; with no labels, as
     * processSelectedLevelChanges calls it, the spinner is only rebuilt.
     */
    public void updateNavigationBar(String... strNavigationLevel){
        try{
            if (getActivity() instanceof SBItemsListActivity) {
                ((SBItemsListActivity)getActivity()).updateNavigationBar(strNavigationLevel);
            }else {
                if(strNavigationLevel != null && strNavigationLevel.length >0) {
                    navigationItemList.add(0, strNavigationLevel[0]);
                }
                showNavigationbar();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [updateNavigationBar] :: "+e);
        }
    }
    /**
     * Hides the HomeActivity status area, shows that activity's spinner and gives it a new adapter
     * over navigationItemList, so position 0 is the level on screen.
     */
    public void showNavigationbar(){
        try{
            View ViewNav = null;
            WSLog.writeInfoLog(TAG, "showNavigationbar :::: "+getActivity());
            if(getActivity() instanceof HomeActivity) {
                ((HomeActivity) getActivity()).findViewById(R.id.ll_ab_statusmsg_area).setVisibility(View.GONE);
                spinner_nav = ((HomeActivity)getActivity()).getSpinner();
            }
            spinner_nav = ((HomeActivity)getActivity()).getSpinner();
            ViewNav = spinner_nav;

            ViewNav.setVisibility(View.VISIBLE);
            spinneradapter = new SpinnerAdapter(getActivity(),android.R.layout.simple_spinner_item, navigationItemList);
            spinneradapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_nav.setAdapter(spinneradapter);
            spinner_nav.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                    try {
                        WSLog.writeInfoLog(TAG, "[onItemSelected] adapter :: " + adapter.getCount() + " :: pos :: " + position);
                        // go back one level per position above the current one
                        while (position > 0) {
                            position--;
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in [setOnItemSelectedListener] : "+e);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    WSLog.writeErrLog(TAG, "inside in [onNothingSelected] :: "+parent);
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [HomeActivity] :: [showNavigationbar]  :: " + e);
        }
    }
    /**
     * Sorting applies to the current level, and the search flag is passed so SortingActivity knows
     * whether a search listing is sorted.
     */
    private void showSortingActivity( String currentLevel){
        try{
            Bundle bundle = getArguments();
            Intent intent = new Intent(getActivity(),SortingActivity.class);
            intent.putExtra("currentLevel",currentLevel);
            intent.putExtra("isSearchReq",bundle.getBoolean("isSearchReq"));
            startActivity(intent);
        }catch (Exception e){
            WSLog.writeInfoLog(TAG,"Exception in [showSortingActivity] :: " + e);
        }
    }
    /**
     * Opens the results in a new SBItemsListActivity rather than in this fragment. The "Search
     * Result" level it passes is the value that onResume and onPrepareOptionsMenu test for, and
     * the empty level_info gives that screen the default owner access.
     */
    public  void doSearch(String strSearchString){
        try{

            WSLog.writeErrLog(TAG, "[SBFragment] :: [doSearch] ::  strSearchString : "+strSearchString);

            String strLoginUserId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
            String strRootHash = "Search";
            ContentValues contentValues = new ContentValues();
            Intent intent = new Intent(getActivity(), SBItemsListActivity.class);
            intent.putExtra("isSearchReq", true);
            intent.putExtra("strSearchquery",strSearchString);
            intent.putExtra("owner", strLoginUserId);
            intent.putExtra("navigation_level", "Search Result");
            intent.putExtra("hash", strRootHash);
            intent.putExtra("level_info",contentValues);
            getActivity().startActivity(intent);

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in doSearch :: " + e);
        }
    }
    /**
     * Shared between export, the download timer and showAppOptionForShare: the local file name,
     * and the last_modified value that MediaDownloadHandler uses as the download key.
     */
    String  strActFileName;String strSMsgId="";
    /**
     * Exports the first selected item. A file already in the local folder goes straight to the app
     * chooser. Otherwise a download is requested, a progress dialog is opened and polled by a
     * timer, and the EXPORT_DOWNLOAD_DONE notification later closes the dialog and opens the
     * chooser.
     */
    public void export() {
        try {
            ContentValues contentValues = mAdapter.getWSCab().getItems().get(0);
            // The local copy is named as the download saves it: the name without its extension
            // and "_", customerfileid, then the lower-cased content type. Example: "plan.PDF",
            // id "77" and type "PDF" give "plan_77.pdf".
            strActFileName = APPMediator.getInstance().getFileNameWithoutExt(contentValues.getAsString("name"))+contentValues.getAsString("customerfileid")+"."+contentValues.getAsString("content_type").toLowerCase();
            String strHash = contentValues.getAsString("hash");
            String strName = contentValues.getAsString("name");
            String strOwnerId = contentValues.getAsString("owner");
            String strSMsgId = contentValues.getAsString("last_modified");
            String strFileName = contentValues.getAsString("name");
            String strCurrentLevel="";
            this.strSMsgId = strSMsgId;
            // When hash and name differ the item lies in a sub-folder, and its level is the hash
            // up to the last separator. Example: hash "A/B/x.pdf" gives "A/B". Otherwise the
            // current level is used.
            if(strHash.equalsIgnoreCase(strName) == false){
                strCurrentLevel = strHash.substring(0, strHash.lastIndexOf(File.separator));
                WSLog.writeInfoLog(TAG,"[SBFragment] :: [export]  :: filePath :::: "+strCurrentLevel);
            }else {
                strCurrentLevel = getCurrentLevel();
            }
            String strDirPath = APPMediator.getInstance().getAppSpecificExternalFilePath()
                    + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            String strFilePath = strDirPath+strActFileName;
            boolean bIsFileDownloaded = new File(strFilePath).exists();
            if(bIsFileDownloaded == false) {
                SBDto ObjSBDto = new SBDto();
                ObjSBDto.setCurrentLevel(strCurrentLevel);
                ObjSBDto.setOwnerId(strOwnerId);
                SBHandler.getInstance().sendDownloadRequest(contentValues.getAsString("customerfileid"),ObjSBDto,strName,strSMsgId,false,true,contentValues);
                dialog = new Dialog(getActivity());
                dialog.setContentView(R.layout.progressbar);
                progressBar = (ProgressBar)dialog.findViewById(R.id.file_progressbar);
                dialog.show();
                startTimerForDownload();
            }else{
                WSLog.writeInfoLog(TAG, "In onShareToOtherAppClick :: file downloaded completed: strFilePath :: " + strFilePath);
                showTheChooserOptions(strFilePath,true);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in export :: "+e);
        }
    }
    /**
     * Starts at most one polling timer, first tick after 1 s and then every 1 s. The ticks run on
     * the timer's own thread, so onDownloadTimerCallBack posts any view work to the UI thread.
     */
    private void startTimerForDownload() {
        try {
            WSLog.writeInfoLog(TAG, "In [SBPreviewActivity] :: [startTimerForDownload] :: downloadProgressTimer : " + downloadProgressTimer);
            if (downloadProgressTimer != null) {
                return;
            }
            downloadProgressTimer = new Timer();
            long startTime = 1000;
            long intervalTime = 1000;
            downloadProgressTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    onDownloadTimerCallBack();
                }
            }, startTime, intervalTime);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in startTimerForDownload :: " + e);
        }
    }
    Dialog dialog= null;
    ProgressBar progressBar=null;
    /**
     * Each tick ends polling in four cases: no network (with a message), no download record (bar
     * set to 100), a record marked completed or error (with a message when only error is set), or
     * a download MediaDownloadHandler no longer has. In every other case it posts the current
     * percentage to the progress bar.
     */
    private void onDownloadTimerCallBack() {
        try {
            boolean isNetworkConnected = isNetworkAvailable();
            if (!isNetworkConnected) {
                stopDownloadTimer();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Please check your network connection.", Toast.LENGTH_LONG).show();
                    }
                });
                return;
            }
            JSONObject jsonObj = MediaDownloadHandler.getInstance().getJsonObject(strSMsgId);
            if (jsonObj == null) {
                progressBar.setProgress(100);
                stopDownloadTimer();
                return;
            }
            boolean bFound = true;
            boolean bCompleted = jsonObj.has("completed") ? jsonObj.getBoolean("completed") : false;
            boolean bError = jsonObj.has("error") ? jsonObj.getBoolean("error") : false;
            if (bCompleted||bError) {
                bFound =  false;
                if (!bCompleted && bError) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getActivity(), "Unable to show Preview. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } else if (!MediaDownloadHandler.getInstance().isExist(strSMsgId)) {
                bFound =  false;
            }else{
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int iDownloadPer = MediaDownloadHandler.getInstance().getDownloadPercentage(strSMsgId);
                        if(progressBar == null){
                          return;
                        }
                        progressBar.setProgress(iDownloadPer);
                    }
                });
            }
            WSLog.writeInfoLog(TAG, "[onDownloadTimerCallBack] :: bFound :: "+bFound);
            if (!bFound) {
                stopDownloadTimer();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in onDownloadTimerCallBack :: "+e);
        }
    }
    /**
     * Nulling the field after cancel lets startTimerForDownload create a new timer for the next
     * export.
     */
    private void stopDownloadTimer() {
        try {
            if (downloadProgressTimer != null) {
                downloadProgressTimer.cancel();
                downloadProgressTimer = null;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopDownloadTimer] Exception :: "+e);
        }
    }
    /**
     * Any exception, for example with no activity attached, is reported as no network.
     */
    private boolean isNetworkAvailable() {
        try {
            ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return (networkInfo != null && networkInfo.isConnected());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"Exception in isNetworkAvailable :: "+e);
        }
        return false;
    }
    /**
     * Rebuilds the local path from strActFileName set by export and opens the export chooser for
     * it.
     */
    public void showAppOptionForShare(String strMessgeId) {
        try {
            String strDirPath = APPMediator.getInstance().getAppSpecificExternalFilePath()
                    + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            String strFilePath = strDirPath+strActFileName;
            showTheChooserOptions(strFilePath,true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception [showAppOptionForShare] :: "+ e);
        }
    }
    /**
     * Builds one ACTION_SEND intent with the file as stream for each app that handles the file's
     * MIME type, excluding this app's own package. The first of them is the chooser target and all
     * of them are also passed as initial intents.
     */
    public  void showTheChooserOptions(String strFilePath,  final boolean bExportReq) {
        try {
            Uri selectedfileUri = Uri.parse(strFilePath);
            File file = new File(selectedfileUri.toString());
            Intent sendIntent = null;
            if (bExportReq) {
                sendIntent = new Intent(Intent.ACTION_SEND);
            } else {
                sendIntent = new Intent();
            }
            // The lookup key is the text after the last dot of SBHelper's result; if that result
            // is ".pdf", "pdf" is looked up in MimeTypeMap.
            String strFileName = SBHelper.getInstance().getFileExtension(file.getName());
            String strExtension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            String strMimeType = mime.getMimeTypeFromExtension(strExtension);
            // Any name whose extension text contains "jar" gets the Java archive MIME type.
            if(strFileName.contains("jar") == true){
                strMimeType = "application/java-archive";
            }
            sendIntent.setType(strMimeType);
            if (selectedfileUri != null) {
                if(bExportReq == true) {
                    List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(sendIntent, 0);
                    List intentList = new ArrayList();
                    if (!resInfo.isEmpty()) {
                        for (ResolveInfo resolveInfo : resInfo) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            Intent lIntent = new Intent(Intent.ACTION_SEND);
                            lIntent.setDataAndType(Uri.fromFile(file), strMimeType);
                            lIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                            if (!packageName.equalsIgnoreCase(getActivity().getPackageName())) {
                                lIntent.setPackage(packageName);
                                intentList.add(lIntent);
                            }
                        }
                    } else {
                        SBHelper.getInstance().displayToastMsg(getActivity(), "No application found to handle this type of file in your device.");
                    }
                    Intent chooserIntent = Intent.createChooser((Intent) intentList.get(0), "Export this file");
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, (Parcelable[]) intentList.toArray(new Parcelable[]{}));
                    getActivity().startActivity(chooserIntent);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showTheChooserOptions] : "+e);
        }
    }
    /**
     * Does nothing when every selectable row is already chosen. At the root that count is the
     * dataset size minus 2, and at sub-levels it is the full dataset size. Otherwise it sets the
     * dto's select-all flag and rebinds all rows.
     */
    public void doSelectAll(){
        try{
            if(getCurrentLevel().equalsIgnoreCase("") == true){
                if(mAdapter.getWSCab().getItems().size() == (mAdapter.mDataset.size() - 2)){
                    return;
                }
            }else  if(mAdapter.getWSCab().getItems().size() == (mAdapter.mDataset.size())){
                return;
            }
            sbDtoObj.setSelectAll(true);
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [doSelectAll] :: "+e);
        }
    }
    /**
     * Sets the dto's deselect-all flag and rebinds every row.
     */
    public  void doDeselectAll(){
        try{
            sbDtoObj.setDeselectAll(true);
            mAdapter.notifyDataSetChanged();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [doDeselectAll] :: "+e);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here "+requestCode);
        try {
            boolean isProcessed = PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (!isProcessed) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : "+e);
        }
    }
    /**
     * For a favourite level, the whole folder chain SBHandler returns for the hash is pushed, so
     * back navigation can walk up through the favourite's parents.
     */
    public void setCurrentLevelDetailsForFav(String strHash) {
        try{
            ArrayList<HashMap<String,ContentValues>> alist = SBHandler.getInstance().getFoldersDetail(strHash);
            navigationList.addAll(alist);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[setCurrentLevelDetailsForFav] Exception :: " +e);
        }
    }
    /**
     * Makes the second-to-top navigation entry the current level, so the stack needs at least two
     * entries. It pops the top entry and the matching label (labels are kept for favourite
     * levels), then builds a new dto and reloads. If the new top label is "Home", that label is
     * removed, listeners are told the root is showing, and server requests are turned on.
     */
    public void processSelectedLevelChanges() {
        try{
            HashMap hashMap = (HashMap)navigationList.get(navigationList.size() - 2);
            if (hashMap == null) {
                if (getActivity() != null)
                    getActivity().finish();
            }
            String strCurrentLevel = hashMap.keySet().iterator().next().toString();
            ContentValues levelInfo = (ContentValues) hashMap.get(strCurrentLevel);
            if (levelInfo == null) {
                WSLog.writeErrLog(TAG, "Content values found empty ============ ");
                return;
            }
            boolean isfavourite = getArguments().getBoolean("isFavouriteLevel", false);
            navigationList.remove(navigationList.size() - 1);
            if (!isfavourite) {
                navigationItemList.remove(0);
            }
            int share = SmartBoxConstants.SHARE_NONE;
            if (levelInfo.containsKey("share")) {
                share = levelInfo.getAsInteger("share");
            }
            String sh_path = strCurrentLevel;
            // For a level shared to this user, the hash is used as the path instead of the level
            // name.
            if (share == SmartBoxConstants.SHARE_TO_ME && levelInfo.containsKey("hash")) {
                sh_path = levelInfo.getAsString("hash");
            }
            // The owner is read from the level being left, before setDtoDetails replaces sbDtoObj.
            String ownerId = sbDtoObj.getCurrentLevelInfo().getAsString("owner");

            // Same default as onActivityCreated, so the Integer.parseInt below always has a value.
            if(levelInfo.size() == 0 || levelInfo.getAsString("accesstype") == null){
                levelInfo.put("accesstype", SmartBoxConstants.AT_OWNER);
            }

            setDtoDetails(sh_path, sh_path, ownerId, levelInfo, share, true,Integer.parseInt(levelInfo.getAsString("accesstype")));
            loadLocalData();
            if(isfavourite == false) {
                if (navigationItemList.get(0).equalsIgnoreCase("Home") == true) {
                    navigationItemList.remove(navigationItemList.get(0));
                        WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
                    sbDtoObj.setServerReqStatus(true);
                }
            }
            updateNavigationBar();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processSelectedLevelChanges] Exception :: "+e);
        }
    }

}
