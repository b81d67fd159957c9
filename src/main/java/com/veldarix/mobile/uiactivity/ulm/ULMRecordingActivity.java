/*
 * Lets the user edit per-group call recording settings in two tab modes and save them: "Random",
 * which uses recCalls and outofCalls counts, and "Static", which uses start and end date-times.
 * onCreate builds the tabs, registers one broadcast receiver and asks ULMHandler to load the agent
 * groups. The receiver's notifications then drive the work: a fetch request, a rebuild of
 * per-group entries into ULMHandler's rec details, pop-ups and pickers that feed
 * processRecOptions, and revalidation. Edits are validated, stored back in ULMHandler and mirrored
 * into the current fragment's adapter. The save menu sends the intent group's entry to the server,
 * first asking for confirmation when the tab mode differs from the server's. Shared state lives in
 * strRecType, which holds the current tab title; strServerRecType; and ulmRecAdapter, which is
 * taken from whichever fragment is showing.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.adapters.ucc.SwipePageAdapter;
import com.veldarix.mobile.adapters.ulm.ULMRecAdapter;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.fragment.ulm.ULMRandomRecFragment;
import com.veldarix.mobile.fragment.ulm.ULMStaticRecFragment;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * One screen whose methods run mostly from ulmRecBroadcastReceiver callbacks, so most state
 * changes come from notifications rather than direct user calls.
 */
public class ULMRecordingActivity extends BaseActivity {
    /**
     * Serves both as the log tag and as the owner key handed to LoadingIndicator when a loader is
     * shown.
     */
    String TAG = ULMRecordingActivity.class.getCanonicalName();
    private TabLayout tabLayout;
    private ViewPager mViewPager;
    /**
     * Read from the "qvisibility" extra, defaulting to 0; when it is 1, processToUpdateAdapter
     * keeps only the group named by the "groupname" extra.
     */
    private int iQueueVisibility =0;
    private SwipePageAdapter swipePageAdapter = null;
    /**
     * Taken from the current fragment in updateRecOptAdapter and cleared in onDestroy;
     * processRecOptions and processRecOptServerReq return early while it is still null.
     */
    private ULMRecAdapter ulmRecAdapter;
    /**
     * Title of the current tab, re-read from the pager in several methods and compared
     * case-insensitively with "Random" and "Static"; prepareDefaultRecEntry may also rewrite it.
     */
    private String strRecType = "";
    /**
     * Mode the server reports for the intent's group, derived from recordflag; it stays empty when
     * unknown, and an empty value makes save skip the confirmation dialog.
     */
    private String strServerRecType = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so that the inflated
            // views pick it up.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ulmrecording);
            setToolbarAction();
            setupViewPager();
            // The receiver is registered before the group load is requested, so it is in place for
            // any notification that the request leads to.
            registerNotifications();
            // Read after the pager is built, but used only later, when processToUpdateAdapter
            // filters groups.
            iQueueVisibility = getIntent().getIntExtra("qvisibility",0);
            // Starts the handler's group load for the buddy named in the intent. The 17 is passed
            // as it stands.
            ULMHandler.getInstance().processToLoadULMAgentsGroups(17,getIntent().getStringExtra("buddyname"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Hiding in both onPause and onStop means a keyboard forced open by showRecPopUp does
            // not stay on screen after the user leaves.
            hideSoftKeyBoard();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onPause] Exception : " + e);
        }
    }
    @Override
    protected void onStop() {
        super.onStop();
        try{
            hideSoftKeyBoard();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onStop] Exception : " + e);
        }
    }

    /**
     * Uses the focused view's window token; when nothing has focus there is no token, so nothing
     * is hidden.
     */
    private void hideSoftKeyBoard(){
        try{
            View v = getCurrentFocus();
            if(v != null){
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "[hideSoftKeyBoard] Exception : " + ex);
        }
    }
    public void setToolbarAction(){
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // The up arrow enabled here arrives as android.R.id.home in onOptionsItemSelected,
            // which routes it to onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[setToolbarAction] Exception : " + e);
        }
    }
    private void setupViewPager() {
        try {
            // Set up the ViewPager with the sections adapter.
            swipePageAdapter = new SwipePageAdapter(getSupportFragmentManager());
            // The adapter is given request type 100 as a fixed value.
            swipePageAdapter.setRequestType(100);
            mViewPager = findViewById(com.google.android.material.R.id.container);
            mViewPager.setAdapter(swipePageAdapter);

            // The limit equals the number of recording tab names, so the pages beside the visible
            // one are kept alive rather than destroyed while swiping, and getCurrentFragment can
            // still return them.
            mViewPager.setOffscreenPageLimit(WorldsmartConstants.strULMRecNamesArr.length);
            tabLayout = findViewById(R.id.tablayout_id);
            // Tab captions come from the adapter's getPageTitle, and those captions are the
            // strings later stored in strRecType.
            tabLayout.setupWithViewPager(mViewPager);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setupViewPager] Exception " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the receiver so later notifications no longer reach this finished screen,
            // then drops the borrowed adapter reference.
            unRegisterNotifications();
            ulmRecAdapter = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception " + e);
        }
    }

    /**
     * Called from the receiver on "notification_ulm_rec_fetch_req". The sticky loader it shows is
     * hidden by processToUpdateAdapter once the info update notification arrives.
     */
    private void sendRecFetchReq() {
        try {
            LoadingIndicator.getLoader().showStickyProgress(this,"Fetching details...", TAG);
            ULMHandler.getInstance().sendRecDetailsReqToServer(getIntent().getStringExtra("buddyname"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendRecFetchReq] Exception : " + e);
        }
    }


    /**
     * Hands the current tab title to the visible fragment and takes that fragment's adapter as
     * ulmRecAdapter. If the fragment is neither recording type, ulmRecAdapter keeps its previous
     * value. It runs after each validation and after every rebuild in processToUpdateAdapter.
     */
    private void updateRecOptAdapter(){
        try {
            Fragment fragment = swipePageAdapter.getCurrentFragment(mViewPager.getCurrentItem());
            strRecType = swipePageAdapter.getPageTitle(mViewPager.getCurrentItem()).toString();
            if(fragment instanceof ULMStaticRecFragment) {
                ULMStaticRecFragment staticRecFragment = ((ULMStaticRecFragment) fragment);
                staticRecFragment.updateRecOptAdapter(strRecType);
                ulmRecAdapter = ((ULMStaticRecFragment) fragment).ulmRecAdapter;
            }else if(fragment instanceof ULMRandomRecFragment) {
                ULMRandomRecFragment randomRecFragment = ((ULMRandomRecFragment) fragment);
                randomRecFragment.updateRecOptAdapter(strRecType);
                ulmRecAdapter = ((ULMRandomRecFragment) fragment).ulmRecAdapter;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateRecOptAdapter] Exception : " + e);
        }
    }

    /**
     * strTitle has the form "label@key": the part before '@' is shown as the title, and the part
     * after it becomes the JSON key written by processRecOptions. For "Label@recCalls" the title
     * reads "Label" and the key is "recCalls". strGroupName selects the entry in the adapter's
     * edit list.
     */
    public void showRecPopUp(String strTitle, final String strGroupName) {
        try {
            LayoutInflater in = getLayoutInflater();
            View view = in.inflate(R.layout.rec_popup, null);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(view);
            dialog.show();
            TextView title_tv = (TextView) view.findViewById(R.id.title_tv);
            TextView cancel_tv = (TextView) view.findViewById(R.id.cancel_tv);
            TextView ok_tv = (TextView) view.findViewById(R.id.ok_tv);
            title_tv.setText(strTitle.split("@")[0]);
            final EditText titleEditText = (EditText) view.findViewById(R.id.title_name_edittext);
            titleEditText.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // The keyboard is forced open for the number field; each path that closes the dialog
            // toggles it away again with HIDE_IMPLICIT_ONLY.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            cancel_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                }
            });
            final String finalStrTitle = strTitle;
            final String finalStrValue = strGroupName;
            ok_tv.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // Accepts only trimmed, non-empty text that parses to 1 through 100
                     // inclusive. A parse failure becomes 0, so "abc" is rejected by the same
                     // range check as "150"; in both cases the field is cleared and the dialog
                     // stays open.
                     if(titleEditText.getText() != null && titleEditText.getText().toString().trim().length() != 0 ){
                         int iValue;
                         try {
                             iValue = Integer.parseInt(titleEditText.getText().toString().trim());
                         } catch (NumberFormatException e) {
                             iValue = 0;
                         }
                         if( iValue  > 100 || iValue  <= 0){
                             Toast.makeText(ULMRecordingActivity.this, "Please enter values between 1 to 100.", Toast.LENGTH_SHORT).show();
                             titleEditText.setText("");
                             return;
                         }
                         // The trimmed text is passed on rather than the parsed int, so "  42 "
                         // reaches processRecOptions as "42" and "007" stays "007".
                         processRecOptions(finalStrTitle.split("@")[1],titleEditText.getText().toString().trim(),finalStrValue);
                         dialog.dismiss();
                         imm.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
                     }else {
                         // Empty input gets the same message but, unlike an out-of-range value,
                         // leaves the field as it is.
                         Toast.makeText(ULMRecordingActivity.this, "Please enter values between 1 to 100.", Toast.LENGTH_SHORT).show();
                     }
                 }
             });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in loadAlertView :: " + e);
        }
    }

    /**
     * Entered from the pop-up's OK button and from the time picker. It writes the value into the
     * adapter's edit object, validates that object (which also stores it in ULMHandler and
     * refreshes the adapter), and only on success builds the group's pending entry in the
     * adapter's edit list.
     */
    private void processRecOptions(String strKey,String strValue,String strGroupName){
            try {
                if(ulmRecAdapter == null) return;
                // The tab title is re-read here because validateAndUpdateRecEntry and the branches
                // below depend on it.
                strRecType = swipePageAdapter.getPageTitle(mViewPager.getCurrentItem()).toString();

                    JSONObject obj = ulmRecAdapter.getEditObj();
                    obj.put(strKey,strValue);
                    boolean isValidated = validateAndUpdateRecEntry();
                    WSLog.writeInfoLog(TAG,"processRecOptions isValidated : "+isValidated+" : strGroupName : "+strGroupName+" : "+obj);
                    if(isValidated) {
                        // Starts from a copy of the edit object, but an existing edit-list entry
                        // for the group replaces it, so successive edits to one group build on
                        // each other.
                        JSONObject subObj = new JSONObject(obj.toString());
                        WSLog.writeInfoLog(TAG,"processRecOptions 11111 : "+ulmRecAdapter.getEditList());
                        if(ulmRecAdapter.getEditList().get(strGroupName) != null){
                            subObj = ulmRecAdapter.getEditList().get(strGroupName);
                        }
                        WSLog.writeInfoLog(TAG,"processRecOptions 2222 strKey : "+subObj+" : "+obj);
                        // In Random mode recoption is "14", the four date and time fields are set
                        // to "0", and the new value is written last so that it is not overwritten
                        // by those resets.
                        if(strRecType.equalsIgnoreCase("Random")) {
                            subObj.put("recoption", "14");
                            subObj.put("startdate", "0");
                            subObj.put("starttime", "0");
                            subObj.put("enddate", "0");
                            subObj.put("endtime", "0");
                            subObj.put(strKey,strValue);
                        }else if(strRecType.equalsIgnoreCase("Static")){
                            subObj.put("recoption", "15");
                            if(strKey.equalsIgnoreCase("starttime")){
                                subObj.put("startdate",obj.getString("starttime").split(" ")[0]);
                                subObj.put("starttime",obj.getString("starttime").split(" ")[1]);
                            }else if(strKey.equalsIgnoreCase("endtime")){
                                subObj.put("enddate",obj.getString("endtime").split(" ")[0]);
                                subObj.put("endtime",obj.getString("endtime").split(" ")[1]);
                            }
                        }
                        WSLog.writeInfoLog(TAG,"processRecOptions 9999999999999 : "+subObj);
                        // Stores the finished entry under the group name, replacing any earlier
                        // one.
                        ulmRecAdapter.setEditList(strGroupName, subObj);
                    }
            }catch (Exception e){
                WSLog.writeErrLog(TAG, "[processRecOptions] Exception : " + e);
            }
    }

    /**
     * Checks the edit object against the rules for strRecType, sets its "alert" field to "true" or
     * "false", and shows a toast on failure. Whatever the outcome, it stores the object in
     * ULMHandler's rec details under its GroupName and refreshes the adapter. It returns true only
     * from the two "alert false" branches, so a tab title that is neither mode yields false.
     */
    private boolean validateAndUpdateRecEntry(){
        boolean   isValidated = false;
        try {
            JSONObject obj = ulmRecAdapter.getEditObj();
            if (strRecType.equalsIgnoreCase("Random")) {

                // An empty string counts as 0, and getInt also reads numeric strings. With
                // recCalls "30" and outofCalls "20", 30 > 20 raises the alert. With recCalls "5"
                // and outofCalls "", the first test is skipped and the second fails only if
                // "checked" is true.
                int iRecCalls = obj.getString("recCalls").isEmpty()? 0 : obj.getInt("recCalls");
                int iOutOfCalls = obj.getString("outofCalls").isEmpty() ? 0 : obj.getInt("outofCalls");
                if (!obj.getString("outofCalls").isEmpty() && iRecCalls > iOutOfCalls) {
                    obj.put("alert", "true");
                     Toast.makeText(this,"Please enter the "+"\"Record\""+" value less than the "+"\"Calls Out Of\".", Toast.LENGTH_SHORT).show();
                } else if((obj.getString("recCalls").isEmpty() || obj.getString("outofCalls").isEmpty()) && obj.getBoolean("checked")){
                    obj.put("alert", "true");
                     Toast.makeText(this, "Please enter values between 1 to 100.", Toast.LENGTH_SHORT).show();
                }else {
                    obj.put("alert", "false");
                    isValidated = true;
                }
            } else if (strRecType.equalsIgnoreCase("Static")) {
                String strSTime = obj.getString("starttime");
                String strETime = obj.getString("endtime");
                // Only runs when an end time is present; a getDateDiff result of 1 is treated as
                // the start not being before the end.
                if(!obj.getString("endtime").isEmpty() && DateUtils.getInstance().getDateDiff(strSTime,strETime) == 1){
                    obj.put("alert", "true");
                     Toast.makeText(this,  "\"Start time\"" +" must be less than " + "\"End time\".", Toast.LENGTH_SHORT).show();
                }else if((obj.getString("starttime").isEmpty() || obj.getString("endtime").isEmpty()) && obj.getBoolean("checked")){
                    obj.put("alert", "true");
                     Toast.makeText(this, "Please enter valid date.", Toast.LENGTH_SHORT).show();
                }else {
                    obj.put("alert", "false");
                    isValidated = true;
                }
            }
            // A missing GroupName throws and is caught below. That skips the store and the
            // refresh, while isValidated keeps whatever the checks above decided.
            String strKey = obj.getString("GroupName");
            ULMHandler.getInstance().getRecDetails().put(strKey, obj);
            updateRecOptAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[validateRecEntry] Exception : " + e);
        }
        return isValidated;
    }
    private void showDatePicker(final String strKey,final String strGroupName) {
        try {
            // The picker opens on today's date, and setMinDate below stops earlier days from being
            // chosen.
            Calendar cal = Calendar.getInstance();
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(ULMRecordingActivity.this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    // month is 0 based
                    String strDate = year +"-"+(month+1)+"-"+day+" ";
                    showTimePicker(strKey,strDate,strGroupName);
                }
            }, year, month, day);
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            datePickerDialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Runs on "notification_ulm_rec_info_update". It rebuilds ULMHandler's rec details from the
     * agent groups list: groups without recording privilege are skipped, and with queue visibility
     * 1 every group but the intent's is skipped. Groups the server details lack get defaults, and
     * a server entry is kept only when its mode fits the current tab. Any group skipped here is
     * absent from the rebuilt details.
     */
    private void processToUpdateAdapter(){
        try{
            strRecType = swipePageAdapter.getPageTitle(mViewPager.getCurrentItem()).toString();
            // Closes the sticky loader that sendRecFetchReq opened.
            LoadingIndicator.getLoader().hideProgress();
            JSONObject jRecDetails = ULMHandler.getInstance().getRecDetails();
            JSONObject jUpdateDetails = new JSONObject();
            List<ContentValues> agentsGroups = ULMHandler.getInstance().getAgentsGroups();
            for (ContentValues value : agentsGroups) {
                String groupName = value.getAsString("tname");

                if(!ULMHandler.getInstance().getRecPriv(ULMHandler.getInstance().getACDSupervisorPrivilegeValues(groupName))){
                    continue;
                }

                if(iQueueVisibility ==1 && !getIntent().getStringExtra("groupname").equalsIgnoreCase(groupName)){
                    continue;
                }
                if (jRecDetails.length() == 0 || !jRecDetails.has(groupName)) {
                    jUpdateDetails = prepareDefaultRecEntry(jUpdateDetails,groupName);
                }else {
                    JSONObject jsonSub =  jRecDetails.getJSONObject(groupName);
                    if (groupName.equalsIgnoreCase(getIntent().getStringExtra("groupname"))) {
                        // recordflag 2 maps to "Random" and 3 maps to "Static"; any other value
                        // gives "", which later lets save go out without confirmation.
                        strServerRecType = jsonSub.getInt("recordflag") == 2 ? "Random" : jsonSub.getInt("recordflag") == 3 ? "Static" : "";
                    }
                    WSLog.writeInfoLog(TAG," rec jsonSub ::::::::::::: "+jsonSub);
                    // A Random entry is kept only when its recordflag is 2 and the Random tab is
                    // showing. Its start and end fields are blanked, since they belong to Static
                    // mode. Because recordflag is 2 here, the inner test takes the else branch, so
                    // "checked" keeps an existing value or becomes true.
                    if (jsonSub.getString("GroupName").equalsIgnoreCase(groupName) && jsonSub.getInt("recordflag") == 2 && strRecType.equalsIgnoreCase("Random")) {
                        jsonSub.put("endtime", "");
                        jsonSub.put("starttime", "");
                        if(jsonSub.getInt("recordflag") != 2 && !jsonSub.has("checked")){
                            jsonSub.put("checked", false);
                        }else {
                            jsonSub.put("checked", jsonSub.has("checked") ? jsonSub.getBoolean("checked") : true);
                        }
                        jUpdateDetails.put(groupName, jsonSub);
                        strRecType = "Random";
                    } else if (jsonSub.getString("GroupName").equalsIgnoreCase(groupName) && strRecType.equalsIgnoreCase("Static")) {
                        jsonSub.put("outofCalls", "");
                        jsonSub.put("recCalls", "");
                        if(jsonSub.getInt("recordflag") != 3 && !jsonSub.has("checked")){
                            jsonSub.put("checked", false);
                        }else {
                            jsonSub.put("checked", jsonSub.has("checked") ? jsonSub.getBoolean("checked") : true);
                        }
                        jUpdateDetails.put(groupName, jsonSub);
                        strRecType = "Static";
                    }else {
                        // Reached, for example, by a recordflag 3 entry while the Random tab is
                        // showing; the server values for that group are replaced by blanks.
                        jUpdateDetails = prepareDefaultRecEntry(jUpdateDetails,groupName);
                    }
                }
            }
            // Replaces the handler's details as a whole rather than merging, and then points the
            // adapter at the rebuilt data.
            ULMHandler.getInstance().setRecDetails(jUpdateDetails);
            updateRecOptAdapter();
         }catch (Exception e){
            WSLog.writeErrLog(TAG, "[processToUpdateAdapter] Exception : " + e);
        }
    }

    /**
     * Adds a blank, unchecked entry for the group to the given object and returns that same
     * object. recordflag is stored as the string "2" for the Random tab and "3" for anything else,
     * and strRecType becomes "Static" in the second case even if it was empty.
     */
    private JSONObject prepareDefaultRecEntry(JSONObject object,String strGroupName){
        try {
            JSONObject jsonPub = new JSONObject();
            jsonPub.put("endtime", "");
            jsonPub.put("starttime", "");
            jsonPub.put("outofCalls", "");
            jsonPub.put("recCalls", "");
            jsonPub.put("GroupName",strGroupName);
            jsonPub.put("checked", false);
            if (strRecType.equalsIgnoreCase("Random")){
                jsonPub.put("recordflag","2");
                strRecType = "Random";
            }else {
                jsonPub.put("recordflag","3");
                strRecType ="Static";
            }
            object.put(strGroupName,jsonPub);
        }catch(Exception ex){
              WSLog.writeErrLog(TAG,"[prepareDefaultRecEntry] Exception : " + ex);
        }return object;
    }

    /**
     * Save path for the menu item. It needs an adapter and a tab mode, and it asks for
     * confirmation only when the server mode is known and differs. A server mode of "Random" with
     * the Static tab showing opens the dialog; an empty server mode sends at once.
     */
    private void processRecOptServerReq(){
        try{
            WSLog.writeInfoLog(TAG, "processRecOptServerReq : " + ulmRecAdapter);
            if(ulmRecAdapter == null) return;
            WSLog.writeInfoLog(TAG, "processRecOptServerReq : " + strRecType);
            if(strRecType == null || strRecType.isEmpty()) return;
            WSLog.writeInfoLog(TAG, "processRecOptServerReq : " + strRecType+" : "+strServerRecType);
            if(!strServerRecType.isEmpty() && !strRecType.equalsIgnoreCase(strServerRecType)){
                changeRecModeConfirmation();
            }else{
                sendRecOptServerReq();
            }

        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "[processRecOptServerReq] Exception : " + ex);
        }
    }

    /**
     * Sends only the entry for the intent's "groupname". Its recordflag is overwritten with "15"
     * for the Static fragment or "14" for the Random one, and because org.json returns the nested
     * object itself, the stored entry in ULMHandler changes too. The request goes out with the
     * buddyname extra.
     */
    private void sendRecOptServerReq(){
        try{
            LoadingIndicator.getLoader().showProgress(this, "Processing...", TAG);
            JSONObject jRecDetails = ULMHandler.getInstance().getRecDetails().getJSONObject(getIntent().getStringExtra("groupname"));
            Fragment fragment = swipePageAdapter.getCurrentFragment(mViewPager.getCurrentItem());
            if(fragment instanceof ULMStaticRecFragment) {
                jRecDetails.put("recordflag", "15");
            }else if(fragment instanceof ULMRandomRecFragment) {
                jRecDetails.put("recordflag", "14");
            }
            WSLog.writeErrLog(TAG, "sendRecOptServerReq :: " + jRecDetails);
            if(jRecDetails != null) {
                 ULMHandler.getInstance().sendRecOptServerReq(getIntent().getStringExtra("buddyname"), jRecDetails);
            }
        }catch(Exception ex){
            WSLog.writeErrLog(TAG, "[sendRecOptServerReq] Exception : " + ex);
        }
    }


    /**
     * The message is filled with the buddyname and groupname extras. OK sends the request, while
     * Cancel only closes the dialog and leaves the edits in place.
     */
    private void changeRecModeConfirmation (){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.ulm_acd_rec);
            builder.setMessage(getString(R.string.ulm_rec_change_confirmation,getIntent().getStringExtra("buddyname"),getIntent().getStringExtra("groupname")));
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    sendRecOptServerReq();
                }
            });
            builder.create().show();
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[sendRecOptServerReq] Exception : " + e);
        }
    }

    /**
     * Waits one second on a java.util.Timer thread, so the connection-error toast can be seen,
     * then hides any loader, removes the receiver and finishes the screen.
     */
    private void finishThisScreen() {
        try {
            java.util.Timer timer = new java.util.Timer();
            timer.schedule(
                    new java.util.TimerTask() {
                        @Override
                        public void run() {
                            LoadingIndicator.getLoader().hideProgress();
                            unRegisterNotifications();
                            finish();
                        }
                    },
                    1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in finishThisScreen :: " + e);
        }
    }

    /* The following are Android-specific toolbar handlers */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Shows the save item from the shared general menu; selecting it leads to
            // processRecOptServerReq.
            getMenuInflater().inflate(R.menu.menu_general, menu);
            menu.findItem(R.id.menu_save).setVisible(true);
        }
        catch(Exception ex){
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + ex);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The base handler runs first for every item; this class then handles the up arrow and
            // the save item itself.
            super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case android.R.id.home:
                    ULMRecordingActivity.this.onBackPressed();
                    return true;
                case R.id.menu_save:
                    processRecOptServerReq();
                default:
                    return false;
            }
        }
        catch(Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception : " + e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches on the "METHOD" extra. "ARGUMENTS" carries a string pair for the pop-up and the
     * date picker, or a ContentValues list for the queue update. A missing METHOD makes the string
     * switch throw, which the outer catch logs.
     */
    private BroadcastReceiver ulmRecBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "ULMRecordingActivity.ulmRecBroadcastReceiver";
        public void onReceive(Context context, Intent intent)  {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                // Full message logging happens only when WSLog's debug level is above 10.
                if(WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);
                }
                switch(strMethod){
                    case "notification_ulm_rec_fetch_req":
                        // Any loader already showing is hidden first, since sendRecFetchReq opens
                        // its own sticky one.
                        LoadingIndicator.getLoader().hideProgressIfShowing();
                        sendRecFetchReq();
                        break;
                    case "notification_ulm_rec_info_update":
                        processToUpdateAdapter();
                        break;
                    case "notification_ulm_rec_popup":
                        try {
                            String[] strTitleArr = intent.getStringArrayExtra("ARGUMENTS");
                            // Element 0 is the "label@key" title and element 1 is the group name.
                            showRecPopUp(strTitleArr[0], strTitleArr[1]);
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG, "Exception in onReceive 111 ");
                        }
                        break;
                    case "notification_ulm_rec_date_picker":
                        try {
                            String[] strTitleArr = intent.getStringArrayExtra("ARGUMENTS");
                            // Element 0 is the key, where "endtime" changes the time picker's
                            // default, and element 1 is the group name.
                            showDatePicker(strTitleArr[0], strTitleArr[1]);
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG, "Exception in onReceive 111 ");
                        }
                        break;
                    case "notification_ulm_agent_queues_update":
                        // Agent queue list update
                        try {
                            ArrayList<ContentValues> agentsGroupList = intent.getParcelableArrayListExtra("ARGUMENTS");
                            // A null or empty list leaves the previously stored groups untouched.
                            if (agentsGroupList != null && agentsGroupList.size() > 0) {
                                ULMHandler.getInstance().setAgentGroups(agentsGroupList);
                            }
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG, "Exception in onReceive 222 ");
                        }
                        break;
                    case "notification_ulm_rec_opt_validate":
                        try {
                            // Re-validates using whichever strRecType was set last, without
                            // re-reading the tab.
                            validateAndUpdateRecEntry();
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG, "Exception in onReceive 333 ");
                        }
                        break;
                    case "notification_ulm_server_connection_error":
                        try {
                            Toast.makeText(ULMRecordingActivity.this, "Couldn't connect to server, Please try again later", Toast.LENGTH_SHORT).show();
                            // The toast shows first, and the screen closes about one second later
                            // through finishThisScreen.
                            finishThisScreen();
                        }catch (Exception e){
                            WSLog.writeErrLog(TAG, "Exception in onReceive 333 ");
                        }
                        break;
                    default:break;
                }


            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    private void registerNotifications() {
        try {
            // All seven notification names feed the same receiver, whose switch tells them apart;
            // unRegisterNotifications passes only the receiver.
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_rec_fetch_req");
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_rec_info_update");
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_rec_popup");
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_rec_date_picker");
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_agent_queues_update");
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_rec_opt_validate");
            WSNotification.getInstance().registerNotification(ulmRecBroadcastReceiver, "notification_ulm_server_connection_error");
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in registerNotifications :: "+e);
        }

    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(ulmRecBroadcastReceiver);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in unRegisterNotifications :: "+e);
        }

    }

    private void showTimePicker(final String strKey ,final String strDaTE , final String strGroupName ) {
        try {
            Calendar cal = Calendar.getInstance();
            // An "endtime" key defaults the clock to 23:59, while any other key, including null,
            // starts from the current time.
            int hourOfDay  = 0;
            int minute = 0;
            if(strKey != null && strKey.equalsIgnoreCase("endtime")){
                hourOfDay   = 23;
                minute = 59;
            }else {
                hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
            }

            // The false argument shows the picker in 12-hour mode, but onTimeSet still receives
            // hours from 0 to 23.
            TimePickerDialog timePickerDialog = new TimePickerDialog(ULMRecordingActivity.this, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int min) {
                    // Hour and minute are not zero-padded, so 9:05 becomes "9:5:00"; it is
                    // appended to the date prefix and passed to processRecOptions under the
                    // original key.
                    String dateTime =strDaTE + hour+":"+min+":00";
                    WSLog.writeInfoLog(TAG,"showDateTimePicker ::: "+dateTime);
                    processRecOptions(strKey,dateTime,strGroupName);
                }
            }, hourOfDay, minute, false);

            timePickerDialog.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }
}
