/*
 * Hosts four settings screens in one activity, and the intent extras pick which one: the MADM
 * device list, CTC settings, display settings or call forward plans. Each save path builds a JSON
 * body with an opcode and wraps it in ContentValues for SettingsHelper, then shows the loader. The
 * result comes back as a named notification to the shared receiver, which hides the loader and
 * updates the screen, writes preferences or closes the activity. The show methods set the view
 * fields that the save methods read later. The receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.veldarix.mobile.uiactivity.settings;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ucc.MadmAdapter;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.Params;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.customwidgets.CustomEditText;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MadmHelper;
import com.veldarix.mobile.helper.SettingsHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * The choice of screen is never stored and is read again from getIntent() in onCreate,
 * processToSaveSettings and onCreateOptionsMenu, so these three must check the same extra names
 * and values.
 */
public class DisplaySettingsActivity extends BaseActivity {

    /**
     * Used for log entries and passed as the owner tag to every LoadingIndicator.showProgress call
     * in this activity.
     */
    static String TAG = "com.veldarix.mobile.uiactivity.settings.DisplaySettingsActivity";
    public RelativeLayout actionbarlayout = null;
    // MADM adapter class
    public MadmAdapter madmAdpter = null;
    /**
     * Assigned only by showMadmDevicesList, so refreshMADMList depends on that call having run
     * first on the MADM screen.
     */
    private RecyclerView recyclerView = null;
    /**
     * rgroup and et_pstn_number are set by showCTCSettings and read by processToSaveSettings when
     * the CTC Save button is tapped.
     */
    private RadioGroup rgroup = null;
    private CustomEditText et_pstn_number = null;

    // Routing Plans
    private RadioGroup routingPlansRG = null;
    /**
     * Recorded when a CTC save request is sent and reset to empty by saveCTCSettingsInMemory.
     */
    String callOnDevice = "";
    String PSTNNo = "";

    /**
     * Captured from the checked radio button in saveCallForwardPlan; planName is the fallback text
     * in the success toast when the server message is blank.
     */
    int planId = 0;
    String planName = "";

    /**
     * A single receiver handles all six notification names registered in registerNotifications;
     * the METHOD extra selects the branch and MESSAGE carries the server text.
     */
    private final BroadcastReceiver displaySettingsNotificationReceiver = new BroadcastReceiver() {
        final String TAG = "CommentsActivity.commentsNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String noticeMethod = intent.getStringExtra("METHOD");
                String userName = intent.getStringExtra("MESSAGE");

                // Runs before the switch, so every reply clears a spinner left by a save or fetch,
                // including the network error reply.
                LoadingIndicator.getLoader().hideProgress();

                // Switching on a String; a METHOD value not listed here does nothing beyond hiding
                // the loader.
                switch (noticeMethod) {

                    case "notification_display_settings_save":
                        // The server accepted the display settings, so the current UI choices are
                        // copied to preferences and the screen closes.
                        saveUserDisplaySettingInMemory();
                        break;
                    case "notification_call_forward_plans_save":
                        // MESSAGE is passed on as the plan text for the toast; a blank value falls
                        // back to planName.
                        saveCallForwardPlanInMemory(userName);
                        break;
                    case "notification_call_forward_plans_show":
                        LoadingIndicator.getLoader().hideProgress();
                        // Preferences were refreshed by the fetch started in
                        // processToCallForwardPlans, so the radio list is rebuilt from them.
                        showCallForwardPlans();
                        break;
                    case "ws_notification_ctc_sesstings_update":
                        // Redraws the CTC screen from preferences after the server fetch started
                        // in processToShowCTCSettings.
                        showCTCSettings();
                        break;

                    case "notification_chat_ims_network_error":
                        Toast.makeText(DisplaySettingsActivity.this, "Couldn't connect to server, Please try again later", Toast.LENGTH_SHORT).show();
                        break;


                    case "ws_notification_ctc_update_finish":
                        finish();
                        break;


                }

            } catch (Exception e) {
                // Exceptions are logged and swallowed so that one bad broadcast does not break the
                // receiver for later ones.
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);

            }


        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // The theme is applied before super.onCreate and setContentView so that the inflated
            // views pick it up.
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);
            APPMediator.getInstance().setDisplaySettingsActivityContext(this);
            // Registered before any request is sent below, so the reply to the initial fetch
            // cannot arrive unheard.
            registerNotifications();


            // The checks run in order MADM, CTC, display, call forward, and each compares its
            // value ignoring case; if none match, no content view is set and the screen stays
            // empty.
            if (getIntent().getStringExtra("MADM") != null && getIntent().getStringExtra("MADM").equalsIgnoreCase("MADM_SETTINGS")) {
                setContent(R.layout.madmlistview);
                showMadmDevicesList();
            } else if (getIntent().getStringExtra("CTCSETTINGS") != null && getIntent().getStringExtra("CTCSETTINGS").equalsIgnoreCase("CTC_SETTINGS")) {
                setContent(R.layout.ctcsettings);
                processToShowCTCSettings();
            } else if (getIntent().getStringExtra("DISPLAYSETTINGS") != null && getIntent().getStringExtra("DISPLAYSETTINGS").equalsIgnoreCase("DISPLAY_SETTINGS")) {
                setContent(R.layout.displaysettings);
                showDisplaySettings();
            } else if (getIntent().getStringExtra("CALLFORWARD") != null && getIntent().getStringExtra("CALLFORWARD").equalsIgnoreCase("CALLFORWARD_PLAN")) {
                setContent(R.layout.routingplans);
                processToCallForwardPlans();
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    //region Setting ContentView
    private void setContent(int resId) {
        setContentView(resId);
    }
    //endregion

    //region Setting ToolBar and Title
    public void setToolBarTitle(String title) {
        try {
            // Each of the four layouts must contain toolbar_id; otherwise getSupportActionBar()
            // returns null, the exception is logged and no title or up arrow appears.
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in setTitle_BackButton_AB : " + ex);
        }
    }
    //endregion

    //region Showing MADM List
    public void showMadmDevicesList() {

        try {

            setToolBarTitle(getString(R.string.madm));

            recyclerView = findViewById(R.id.recyclerview_madm);
            // The list's size does not depend on its contents, which lets the RecyclerView skip
            // relayout when items change.
            recyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(mLayoutManager);

            refreshMADMList();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showMadmDevicesList :: " + e);
        }

    }

    /**
     * Creates the adapter on the first call with data and reuses it afterwards, replacing its list
     * and calling notifyDataSetChanged.
     */
    public void refreshMADMList() {
        try {

            ArrayList<ContentValues> arrayList = MadmHelper.getInstance().getMadmDevicesList();
            TextView madmDevicenameTV = findViewById(R.id.txt_nomadmdevices);

            // An empty device list hides the RecyclerView and shows the "no MADM devices" text
            // instead.
            if (arrayList.size() == 0) {
                recyclerView.setVisibility(View.GONE);
                madmDevicenameTV.setVisibility(View.VISIBLE);
            } else {
                recyclerView.setVisibility(View.VISIBLE);
                if (madmAdpter == null) {
                    madmAdpter = new MadmAdapter(DisplaySettingsActivity.this);
                    madmAdpter.updateList(arrayList);
                    recyclerView.setAdapter(madmAdpter);
                } else {
                    madmAdpter.updateList(arrayList);
                    madmAdpter.notifyDataSetChanged();
                }

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in refreshMADMList :: " + e);
        }
    }
    //endregion

    //region Display Settings
    public void showDisplaySettings() {
        try {
            setToolBarTitle(getResources().getString(R.string.displaysettings));

            CheckBox extension = findViewById(R.id.extention);
            //Setting SHOW_EXTENSION
            extension.setChecked(WSSharePreferences.getInstance().getIntParam("SHOW_EXTENSION") == 1);

            RadioGroup allandonlinecontactsRG = findViewById(R.id.allandonlinecontactsRG);
            //Checking the radio button of the saved online users option
            RadioButton r = (RadioButton) allandonlinecontactsRG.getChildAt(WSSharePreferences.getInstance().getIntParam("ONLINE_USERS"));
            r.setChecked(true);

            RadioGroup agentRadioGroup = findViewById(R.id.agentdisplaysettingsRG);
            //Checking the radio button of the saved fname/lname/userid option
            RadioButton rUserId = (RadioButton) agentRadioGroup.getChildAt(WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID"));
            rUserId.setChecked(true);


            // Set visible first so the option always matches the current user type before the open
            // SIP check hides it.
            agentRadioGroup.findViewById(R.id.userid).setVisibility(View.VISIBLE);
            //if open sip user hiding userID
            if (SoftPhoneHandler.getInstance().isOpenSipUser()) {
                agentRadioGroup.findViewById(R.id.userid).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showDisplaysettings -->" + e);
        }


    }

    /**
     * Only sends the request; preferences change only when notification_display_settings_save
     * arrives and saveUserDisplaySettingInMemory reads the UI again.
     */
    public void saveDisplaySettings() {

        try {
            LoadingIndicator.getLoader().showProgress(this, "Updating Display settings. Please wait...", TAG);

            RadioGroup agentRadioGroup = findViewById(R.id.agentdisplaysettingsRG);
            CheckBox extension = findViewById(R.id.extention);

            // Turns the checked button into its position, so the second button gives 1; with
            // nothing checked the id is -1, findViewById returns null and indexOfChild returns -1.
            int fname_lname_userid = agentRadioGroup.indexOfChild(agentRadioGroup.findViewById(agentRadioGroup.getCheckedRadioButtonId()));
            int iExtensionVal = (extension.isChecked())?1:0;


            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("opcode", 10006);
            jsonObject.accumulate("authToken", WSSharePreferences.getInstance().getParam("xauthtoken"));
            jsonObject.accumulate("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
            jsonObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
            jsonObject.accumulate("usertype", APPMediator.getInstance().getUserType() + "");
            // A fixed pid of 9 is sent, paired with pvalue carrying the selected index.
            jsonObject.accumulate("pid", 9);
            jsonObject.accumulate("pvalue", fname_lname_userid);
            jsonObject.accumulate("show_extension", iExtensionVal);
            jsonObject.accumulate("reqorg", 2);

            // The envelope is the same for all three save requests in this class; only groupinfo
            // and opcode differ.
            ContentValues contentValues = new ContentValues();
            contentValues.put("asyc_id", 56);
            contentValues.put("req_type", "apihandler_req_type");
            contentValues.put("groupinfo", jsonObject.toString());
            contentValues.put("opcode", 10006);
            contentValues.put("origin", 56);
            contentValues.put("xmltag", "response");

            SettingsHelper.getInstance().sendRequestToAPIhandler(contentValues);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in saveDisplaySettings -->" + e);
        }

    }

    /**
     * Reads the widgets again instead of reusing values from the request, so any change made while
     * the request was pending is what gets stored.
     */
    public void saveUserDisplaySettingInMemory() {
        try {

            LoadingIndicator.getLoader().hideProgress();

            RadioGroup allandonlinecontactsRG = findViewById(R.id.allandonlinecontactsRG);
            RadioGroup agentRadioGroup = findViewById(R.id.agentdisplaysettingsRG);
            CheckBox extension = findViewById(R.id.extention);

            // The online contacts choice is not part of the server request and is stored only on
            // the device here.
            int onlieContacts = allandonlinecontactsRG.indexOfChild(allandonlinecontactsRG.findViewById(allandonlinecontactsRG.getCheckedRadioButtonId()));
            int fname_lname_userid = agentRadioGroup.indexOfChild(agentRadioGroup.findViewById(agentRadioGroup.getCheckedRadioButtonId()));
            int iExtensionVal = (extension.isChecked())?1:0;

            WSLog.writeInfoLog(TAG, "saveUserDisplaySettingInMemory fname_lname_userid : " + fname_lname_userid + " :: onlieContacts : " + onlieContacts + " : iExtensionVal : " + iExtensionVal);

            // The extension flag is written under two keys; the short SHOW_EXTENSION key is the
            // one showDisplaySettings reads back.
            WSSharePreferences.getInstance().setIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION", iExtensionVal);

            WSSharePreferences.getInstance().setIntParam("SHOW_EXTENSION", iExtensionVal);
            WSSharePreferences.getInstance().setIntParam("ONLINE_USERS", onlieContacts);
            WSSharePreferences.getInstance().setIntParam("SHOW_FNAME_LNAME_USERID", fname_lname_userid);

            Toast.makeText(DisplaySettingsActivity.this, WorldSmartAlerts.ALERTDIALOG_MESSAGE_DISPLAYSETTINGS, Toast.LENGTH_LONG).show();

            // Closing the activity ends the display flow, and onDestroy then unregisters the
            // receiver.
            finish();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excption in saveUserDisplaySettingInMemory ---->" + e);
        }
    }
    //endregion

    //region CTC Setting
    private void processToShowCTCSettings() {
        try {
            setToolBarTitle(getResources().getString(R.string.ctcsettings));
            // Keeps the keyboard closed when the screen opens, even though the phone number field
            // is on it.
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Fills the screen from stored preferences first; if the feature is on, the fetch
            // below answers with ws_notification_ctc_sesstings_update, which runs showCTCSettings
            // again with fresh values.
            showCTCSettings();

            boolean isCTCSettingEnableDisable = WSSharePreferences.getInstance().getBoolParam(Params.IS_CTC_SETTING_ENABLE_DISABLE);
            if (isCTCSettingEnableDisable) {
                LoadingIndicator.getLoader().showProgress(this, "Fetching from server...", TAG);
                StreamHandler.getInstance().sendServerReqSoftPhoneSettings();
            }
            // The initial state is set before the listener is attached, so restoring it does not
            // trigger a fetch or a softphone update.
            CustomSwitch customSwitch = findViewById(R.id.swCTCSettingEnableDisable);
            customSwitch.setChecked(isCTCSettingEnableDisable);
            customSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {

                // The toggle is saved at once, before any server reply, so showCTCSettings can
                // read it to enable or dim the Save button.
                WSSharePreferences.getInstance().setBoolParam(Params.IS_CTC_SETTING_ENABLE_DISABLE, isChecked);
                if (isChecked) {
                    // Posting to the main looper defers showing the loader and sending the request
                    // until the checked-change callback has returned.
                    new Handler(Looper.getMainLooper()).post(() -> {
                        LoadingIndicator.getLoader().showProgress(this, "Fetching from server...", TAG);
                        StreamHandler.getInstance().sendServerReqSoftPhoneSettings();
                    });
                } else {
                    // Turning the feature off pushes the settings to the softphone and redraws the
                    // screen, which now disables and dims Save.
                    UCCHelper.getInstance().updateCTCSettingsToSoftPhone();
                    showCTCSettings();
                }
            });

            // The CTC screen saves through this button, because onCreateOptionsMenu hides the
            // toolbar save item here.
            findViewById(R.id.btSave).setOnClickListener(view -> {
                processToSaveSettings();

            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processToShowCTCSettings : " + e);
        }
    }

    /**
     * Public because the receiver calls it after a fetch as well as during setup; it also clears
     * the fetch loader.
     */
    public void showCTCSettings() {
        try {
            WSLog.writeInfoLog(TAG, "inside showCTCSettings -----------");
            LoadingIndicator.getLoader().hideProgress();

            rgroup = findViewById(R.id.ctccalltype);
            boolean isCTCSettingEnableDisable = WSSharePreferences.getInstance().getBoolParam(Params.IS_CTC_SETTING_ENABLE_DISABLE);
            et_pstn_number = findViewById(R.id.phonenumber);
            // The number field starts disabled; the helper call and the change listener below are
            // what can enable it.
            et_pstn_number.setEnabled(false);
            findViewById(R.id.btSave).setEnabled(isCTCSettingEnableDisable);
            // With the feature off, Save is disabled and drawn at 30 percent opacity.
            findViewById(R.id.btSave).setAlpha(isCTCSettingEnableDisable ? 1.0f : 0.3f);
            UtilStreamHandler.getInstance().setCTCSettingPropertyToRadioButton(rgroup, et_pstn_number, true);
            // The fifth radio button (index 4) is the PSTN option; checking it enables the number
            // field and checking any other disables it.
            rgroup.setOnCheckedChangeListener((group, checkedId) -> UtilStreamHandler.getInstance().enableDisablePSTN(checkedId == rgroup.getChildAt(4).getId(), et_pstn_number));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCTCSettings] Exception :: " + e);
        }
    }


    private void sendServerReqForSavingCTCSettings(RadioGroup rGroup, String phoneNumber) {
        try {
            int iCheckedRadioButtonIndex = rGroup.indexOfChild(rGroup.findViewById(rGroup.getCheckedRadioButtonId()));
            // Index 4, the PSTN option, requires a number; if it is empty a dialog is shown and
            // the method returns before any loader or request.
            if (iCheckedRadioButtonIndex == 4) {
                if (phoneNumber == null || phoneNumber.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DisplaySettingsActivity.this);
                    builder.setTitle(WorldsmartConstants.PRODUCT_NAME);
                    builder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_PSTN_CTCSETTINGS);
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                    return;
                }
            }

            LoadingIndicator.getLoader().showProgress(this, "Updating CTC settings. Please wait...", TAG);

            // The helper maps the radio index to the phonetype value sent to the server.
            int sipCallType = UtilStreamHandler.getInstance().getCTCPhoneType(iCheckedRadioButtonIndex);

            if (iCheckedRadioButtonIndex == 4) {
                // For PSTN the number goes to a temporary preference; for the other options the
                // checked button's label is kept in callOnDevice.
                WSSharePreferences.getInstance().setStringParam("softphone.softphonesettings.settings.reg_device_pstn_temp", phoneNumber);
            } else {
                callOnDevice = ((RadioButton) findViewById(rGroup.getCheckedRadioButtonId())).getText().toString();
            }

            PSTNNo = phoneNumber;

            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("opcode", 10002);
            jsonObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
            jsonObject.accumulate("siteid", WSSharePreferences.getInstance().getIntParam("siteid"));
            jsonObject.accumulate("phonetype", sipCallType);
            jsonObject.accumulate("phonenumber", phoneNumber);
            jsonObject.accumulate("reqorg", 2);

            ContentValues contentValues = new ContentValues();
            contentValues.put("asyc_id", 56);
            contentValues.put("req_type", "apihandler_req_type");
            contentValues.put("groupinfo", jsonObject.toString());
            contentValues.put("opcode", 10002);
            contentValues.put("origin", 56);
            contentValues.put("xmltag", "response");

            SettingsHelper.getInstance().sendRequestToAPIhandler(contentValues);
        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in sendServerReqForSavingCTCSettings :: " + e);
        }
    }


    /**
     * Clears the values kept by the last CTC request; the toast goes through runOnUiThread, so a
     * caller on a background thread can use this method.
     */
    public void saveCTCSettingsInMemory() {
        try {

            callOnDevice = "";
            PSTNNo = "";

            runOnUiThread(() -> Toast.makeText(DisplaySettingsActivity.this, WorldSmartAlerts.ALERTDIALOG_MESSAGE_SAVECTCSETTINGS, Toast.LENGTH_LONG).show());

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in saveCTCSettingsInMemory :: " + e);
        }
    }
    //endregion

    //region Routing Plans
    private void processToCallForwardPlans() {
        try {
            setToolBarTitle(getResources().getString(R.string.callforwardplan));
            // Draws the plans already stored so the list appears at once; the fetch below replies
            // with notification_call_forward_plans_show, which rebuilds it.
            showCallForwardPlans();
            LoadingIndicator.getLoader().showProgress(this, "Fetching from server...", TAG);

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("reqtype", "callforwardplans"));

            // Both strings are passed as the execute arguments of WebServerInteraction, and the
            // header pair names the request type.
            String[] serverURLArray = {"51", "mobile_settings"};
            WebServerInteraction serverInteraction = new WebServerInteraction();
            serverInteraction.headerNameValuePairs = params;
            // Runs on the app's shared thread pool instead of the default serial AsyncTask
            // executor.
            serverInteraction.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), serverURLArray);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processToShowCTCSettings : " + e);
        }
    }

    public void showCallForwardPlans() {
        try {
            routingPlansRG = findViewById(R.id.routing_plans_radiogroup);
            // Clearing first stops repeated calls, such as the one from the fetch reply, from
            // adding duplicate buttons.
            routingPlansRG.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) this.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            int ilistCount = WSSharePreferences.getInstance().getIntParam("callforwardplans.plan.listcount");
            Log.i(TAG, "showCallForwardPlans: ilistCount: " + ilistCount);
            // Runs from 0 through listcount inclusive, so a stored count of 2 creates three
            // buttons for indexes 0, 1 and 2.
            for (int i = 0; i <= ilistCount; i++) {
                WSLog.writeInfoLog(TAG, "callforward plans :: " + WSSharePreferences.getInstance().getParam("callforwardplans.plan.planname" + i));
                int isActive = WSSharePreferences.getInstance().getIntParam("callforwardplans.plan.isactive" + i);
                // This local planId shadows the field, so building the list does not change the
                // plan chosen for saving.
                int planId = WSSharePreferences.getInstance().getIntParam("callforwardplans.plan.planid" + i);
                // Inflated with no parent; the root of layout_rb must be a RadioButton or the cast
                // below throws into the catch.
                View v = inflater.inflate(R.layout.layout_rb, null);
                RadioButton rb = (RadioButton) v;
                // The button id carries the plan id, which saveCallForwardPlan reads back as
                // dialPlanId.
                rb.setId(planId);
                rb.setText(WSSharePreferences.getInstance().getParam("callforwardplans.plan.planname" + i));
                // Only a plan stored with isactive 1 starts checked.
                rb.setChecked(isActive == 1);
                routingPlansRG.addView(rb);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in  showCallForwardPlans ---" + e);
        }
    }

    public void saveCallForwardPlan(RadioGroup rg) {

        try {
            // Scans every child and sends one request for each checked RadioButton, skipping
            // children of any other type.
            for (int i = 0; i < rg.getChildCount(); i++)
                if (rg.getChildAt(i) instanceof RadioButton) {
                    RadioButton rb = (RadioButton) rg
                            .getChildAt(i);
                    if (rb.isChecked()) {
                        LoadingIndicator.getLoader().showProgress(this, "Updating Call forward plan. Please wait...", TAG);
                        // planId and planName are kept so the reply's toast can name the plan.
                        planId =  rb.getId();
                        planName = rb.getText().toString();

                        JSONObject jsonObject = new JSONObject();
                        jsonObject.accumulate("opcode", 20001);
                        jsonObject.accumulate("agentid", ContactsHandler.getInstance().getLoggedInUser());
                        jsonObject.accumulate("dialPlanId", rb.getId());
                        jsonObject.accumulate("reqorg", 2);

                        ContentValues contentValues = new ContentValues();
                        contentValues.put("asyc_id", 56);
                        contentValues.put("req_type", "apihandler_req_type");
                        contentValues.put("groupinfo", jsonObject.toString());
                        contentValues.put("opcode", 20001);
                        contentValues.put("origin", 56);
                        contentValues.put("xmltag", "response");
                        SettingsHelper.getInstance().sendRequestToAPIhandler(contentValues);
                    }
                }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in saveCallForwardPlan ---" + e);
        }
    }

    /**
     * A non-blank server message wins; for a blank message with planName "Night", the toast is the
     * save text followed by "Night", and with both blank a fixed sentence is used.
     */
    public void saveCallForwardPlanInMemory(String msg) {
        try {
            if(msg.trim().isEmpty()){
                if(planName.trim().isEmpty()){
                    Toast.makeText(DisplaySettingsActivity.this, "Call Forward Plan updated successfully", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(DisplaySettingsActivity.this, WorldSmartAlerts.ALERTDIALOG_MESSAGE_CALL_FORWARD_SAVE + planName, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(DisplaySettingsActivity.this, WorldSmartAlerts.ALERTDIALOG_MESSAGE_CALL_FORWARD_SAVE + msg, Toast.LENGTH_LONG).show();
            }

            // The loader is hidden before the activity closes, so it does not stay over the
            // previous screen.
            LoadingIndicator.getLoader().hideProgress();
            finish();
        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in saveCTCSettingsInMemory :: " + e);
        }
    }
    //endregion

    private void processToSaveSettings() {
        try{

            // Dispatches on the same extras as onCreate; the CTC branch relies on rgroup and
            // et_pstn_number having been set by showCTCSettings.
            if (getIntent().getStringExtra("CTCSETTINGS") != null && getIntent().getStringExtra("CTCSETTINGS").equalsIgnoreCase("CTC_SETTINGS")) {
                sendServerReqForSavingCTCSettings(rgroup, et_pstn_number.getText().toString());
            }else if (getIntent().getStringExtra("DISPLAYSETTINGS") != null && getIntent().getStringExtra("DISPLAYSETTINGS").equalsIgnoreCase("DISPLAY_SETTINGS")) {
                saveDisplaySettings();
            }else if (getIntent().getStringExtra("CALLFORWARD") != null && getIntent().getStringExtra("CALLFORWARD").equalsIgnoreCase("CALLFORWARD_PLAN")) {
                saveCallForwardPlan(routingPlansRG);
            }

        }catch (Exception ex){
            WSLog.writeErrLog(TAG, " [processToSaveSettings] Exception :: " + ex);

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops later broadcasts from reaching this finished activity.
        unRegisterNotifications();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            // Reuses the menu_group_chat menu; its save item is hidden on the CTC screen and shown
            // on the display and call forward screens, and the MADM screen keeps the menu's
            // default.
            getMenuInflater().inflate(R.menu.menu_group_chat, menu);

            if (getIntent().getStringExtra("CTCSETTINGS") != null && getIntent().getStringExtra("CTCSETTINGS").equalsIgnoreCase("CTC_SETTINGS")) {
                menu.findItem(R.id.menu_save).setVisible(false);
            }

            if (getIntent().getStringExtra("DISPLAYSETTINGS") != null && getIntent().getStringExtra("DISPLAYSETTINGS").equalsIgnoreCase("DISPLAY_SETTINGS")) {
                menu.findItem(R.id.menu_save).setVisible(true);
            }

            if (getIntent().getStringExtra("CALLFORWARD") != null && getIntent().getStringExtra("CALLFORWARD").equalsIgnoreCase("CALLFORWARD_PLAN")) {
                menu.findItem(R.id.menu_save).setVisible(true);
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateOptionsMenu] : " + ex);
        }
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        super.onOptionsItemSelected(item);

        int itemId = item.getItemId();
        // The toolbar up arrow acts like the back key.
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (itemId == R.id.menu_save) {
            // Save starts the request for the current screen; only the home branch reports the
            // item as handled by returning true.
            processToSaveSettings();
        }

        return false;
    }

    private void registerNotifications() {
        try {
            // Unregistering first keeps a second call from registering the same receiver twice for
            // each name.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(displaySettingsNotificationReceiver, "notification_display_settings_save");
            WSNotification.getInstance().registerNotification(displaySettingsNotificationReceiver, "notification_call_forward_plans_show");

            WSNotification.getInstance().registerNotification(displaySettingsNotificationReceiver, "ws_notification_ctc_sesstings_update");
            WSNotification.getInstance().registerNotification(displaySettingsNotificationReceiver, "notification_chat_ims_network_error");
            WSNotification.getInstance().registerNotification(displaySettingsNotificationReceiver, "notification_call_forward_plans_save");
            WSNotification.getInstance().registerNotification(displaySettingsNotificationReceiver, "ws_notification_ctc_update_finish");

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }

    private void unRegisterNotifications() {
        try {
            // One call removes the receiver from all the notification names it was registered for.
            WSNotification.getInstance().unRegisterNotification(displaySettingsNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }


}
