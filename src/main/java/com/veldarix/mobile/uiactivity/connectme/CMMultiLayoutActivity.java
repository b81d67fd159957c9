/*
 * Shows one of seven editing panels from a single layout, picked by the "layoutflag" extra, and
 * hands the user's choice back to the caller through setResult. onCreate applies the theme and
 * inflates the layout, then showCMLayout unhides the panel for the flag, seeds it from intent
 * extras and wires its listeners. The user leaves through onBackPressed (the toolbar Up button
 * also goes there) or through onMenuDone, whose Done item is visible only for panels "1" and "2".
 * Selections are shared through instance fields: hashMap holds the reminder, time zone and session
 * type, emailArrayList holds the extra contacts, and cmParticipantsList feeds the read-only
 * session details panel. The time zone panel builds its radio buttons at run time from a local
 * database query and rebuilds them on each search keystroke, so showTimeZoneDetails must run after
 * every rebuild to restore the checked button and reattach the listener.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.customwidgets.CustomRadioButton;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMMultiLayoutActivity extends BaseActivity{
    /**
     * Used as the tag for every log line written by this activity and its inner adapters.
     */
    private static String TAG = CMMultiLayoutActivity.class.getName();
    /**
     * Set to true only by panels "1" and "2". onCreateOptionsMenu reads it to decide whether the
     * Done item is shown, so it must be set before the menu is built.
     */
    private Boolean showDoneMenu = false;
    /**
     * Replaced with a new instance whenever the email grid is redrawn, rather than updated in
     * place.
     */
    private OtherHeadsAdapter participantHeadsAdapter = null;
    /**
     * Raw map keyed by "reminderValue", "timeZoneId" and "sessiontype". Each value is the visible
     * label text of the chosen radio button. onBackPressed reads these keys back and returns ""
     * for any key that is absent.
     */
    private HashMap hashMap = new HashMap();
    /**
     * timeZoneRadioGroup is a new object after every rebuild of the time zone list. Any listener
     * or checked state set on an earlier group is lost, which is why showTimeZoneDetails runs
     * again after each rebuild.
     */
    private RadioGroup timeZoneRadioGroup, radioSessionType;
    /**
     * Full time zone rows from the database, in reverse query order. doSearch always filters this
     * list, never the rows currently on screen. It stays null until showAllTimeZoneFromLocalDB
     * succeeds.
     */
    ArrayList<ContentValues> timeZoneArrayList = null;
    /**
     * Shared MATCH_PARENT by WRAP_CONTENT params for the radio group and each button. They are
     * created only in panel "4", before any time zone rows are built.
     */
    LinearLayout.LayoutParams timezoneP;
    /**
     * Container that holds the current time zone radio group. It is cleared and refilled on every
     * rebuild.
     */
    LinearLayout layout;

    /**
     * Created lazily by updateAdapter on its first call. Later calls only notify it of changes.
     */
    private ConnectMeParticipantsDetailsAdapter detailsAdapter= null;
    /**
     * Configured only in panel "7". updateAdapter expects it to be set already.
     */
    RecyclerView cmParticipantsRecyclerView = null;
    /**
     * Backing list of the participants adapter, which reads it directly. showCMDetailsPage clears
     * and refills it for each session row.
     */
    private ArrayList<ContentValues> cmParticipantsList = new ArrayList<>();

    /**
     * The theme is set before super.onCreate and setContentView so the inflated layout uses it. A
     * missing "layoutflag" extra throws here; the exception is only logged, leaving no panel
     * shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cm_multi_layout);
            WSLog.writeInfoLog(TAG, " layoutflag :  " + getIntent().getExtras().get("layoutflag"));
            // Must run after setContentView, because every panel case looks up its views by id.
            showCMLayout(getIntent().getExtras().get("layoutflag").toString());
            Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            // The Up arrow is delivered to onOptionsItemSelected as android.R.id.home, which calls
            // onBackPressed.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onCreate] Exception : "+e);
        }
    }

    /**
     * Every time the window regains focus, including when a dialog closes, the session scroll view
     * jumps back to the top.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus) {
            try {
                ((ScrollView) findViewById(R.id.cm_session_scroll)).fullScroll(ScrollView.FOCUS_UP);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG,"[onWindowFocusChanged] Exception : "+e);
            }
        }
    }

    /**
     * Each case unhides its own LinearLayout inside the shared layout, sets the toolbar title,
     * seeds state from intent extras and installs listeners. A flag outside "1" to "7" leaves
     * every panel hidden. An exception in any case is logged and the rest of that case is skipped.
     */
    public void showCMLayout(String layoutFlag){
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
            switch (layoutFlag) {
                case "1":
                    toolbar.setTitle(R.string.cm_send_a_personal_message);
                    ((LinearLayout) findViewById(R.id.personalmsg_layout)).setVisibility(View.VISIBLE);
                    showDoneMenu = true;
                    // The message is prefilled only when the extra is non-null, non-empty and not
                    // the literal text "null". In every other case the field keeps its layout
                    // default.
                    if (getIntent().getExtras().getString("personalmsg") != null && !getIntent()
                            .getExtras().getString("personalmsg").equals("") && !getIntent()
                            .getExtras().getString("personalmsg").equals("null"))
                        ((TextView) findViewById(R.id.cm_personal_msg)).setText(getIntent()
                                .getExtras().getString("personalmsg"));
                    break;
                case "2":
                    toolbar.setTitle(R.string.cmadd_other_contacts);
                    try {
                        ((LinearLayout) findViewById(R.id.othercontact_listlayout))
                                .setVisibility(View.VISIBLE);
                        showDoneMenu = true;
                        // An incoming list replaces emailArrayList before the grid is drawn. The
                        // keyboard handler for the address field is wired whether or not a list
                        // was passed.
                        if (getIntent().getStringArrayListExtra("othercontacts") != null) {
                            emailArrayList = getIntent().getStringArrayListExtra("othercontacts");
                            showEmailSelectedBuddy();
                        }
                        doClickOperation();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[Add Other Contacts] Exception : " + e);
                    }
                    break;
                case "3":
                    toolbar.setTitle(R.string.cm_reminder);
                    ((LinearLayout) findViewById(R.id.cm_reminder_layout)).setVisibility(View.VISIBLE);
                    RadioGroup radioGroup = (RadioGroup) findViewById(R.id.reminderradiogroup);
                    // A preset reminder is matched against each button's visible text, so the
                    // extra must equal a button label exactly to be shown as checked. A null or
                    // empty extra leaves no button checked.
                    if (getIntent().getExtras().getString("reminder") != null &&
                            !getIntent().getExtras().getString("reminder").equals(""))
                        hashMap.put("reminderValue", getIntent().getExtras().getString("reminder"));
                    int count = radioGroup.getChildCount();
                    for (int i = 0; i < count; i++) {
                        View o = radioGroup.getChildAt(i);
                        if (o instanceof RadioButton) {
                            final RadioButton radioButton = (RadioButton) o;
                            if (hashMap.get("reminderValue") != null &&
                                    radioButton.getText().equals(hashMap.get("reminderValue").toString()))
                                radioButton.setChecked(true);
                        }
                    }
                    // Keeps hashMap in step with the user's choice, so onBackPressed returns the
                    // label of the last button checked.
                    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup radioGroup,
                                                     int checkedId) {
                            RadioButton selectedRadioButton =
                                    (RadioButton) findViewById(checkedId);
                            if (selectedRadioButton.isChecked())
                                hashMap.put("reminderValue", selectedRadioButton.getText().toString());
                        }
                    });
                    break;
                case "4":
                    toolbar.setTitle(R.string.cm_time_zone);
                    ((LinearLayout) findViewById(R.id.time_zone_layout)).setVisibility(View.VISIBLE);
                    // The params and the layout reference must exist before
                    // showAllTimeZoneFromLocalDB, which uses both to build the radio group.
                    timezoneP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layout = (LinearLayout) findViewById(R.id.layout);
                    setSearchListener();
                    if (getIntent().getExtras().getString("timezone") != null &&
                            !getIntent().getExtras().getString("timezone").equals("")) {
                        hashMap.put("timeZoneId", getIntent().getExtras().getString("timezone"));
                        // Newlines become spaces because button labels are "tstates\nGMTtdiff".
                        // showTimeZoneDetails compares against labels with their newlines replaced
                        // the same way. For example, "Zone A\nGMT+01:00" is stored as "Zone A
                        // GMT+01:00".
                        hashMap.put("timeZoneId", hashMap.get("timeZoneId").toString().replace("\n", " "));
                    }
                    // The list must be built first: showTimeZoneDetails reads timeZoneRadioGroup,
                    // which only exists after this call.
                    showAllTimeZoneFromLocalDB();
                    showTimeZoneDetails();
                    break;
                case "5":
                    toolbar.setTitle(R.string.session_type);
                    ((LinearLayout) findViewById(R.id.scheduled_session_type_layout))
                            .setVisibility(View.VISIBLE);
                    radioSessionType = (RadioGroup) findViewById(R.id.sessiontype);
                    // Unlike panel "3", an empty string extra is stored here too. It then matches
                    // no button.
                    if (getIntent().getExtras().getString("sessiontype") != null)
                        hashMap.put("sessiontype", getIntent().getExtras().getString("sessiontype"));
                    int countRadio = radioSessionType.getChildCount();
                    for (int i = 0; i < countRadio; i++) {
                        View o = radioSessionType.getChildAt(i);
                        if (o instanceof RadioButton) {
                            final RadioButton radioButton = (RadioButton) o;
                            if (hashMap.get("sessiontype") != null &&
                                    radioButton.getText().equals(hashMap.get("sessiontype").toString()))
                                radioButton.setChecked(true);
                        }
                    }
                    // For a no-moderator session, the child at index 1 is disabled and unchecked,
                    // and the child at index 0 is forced on and stored. This relies on both
                    // indexes being RadioButtons in the layout. Otherwise index 1 is re-enabled.
                    if (CMNewSessionHelper.getInstance().isNoModeratorSession()) {
                        radioSessionType.getChildAt(1).setEnabled(false);
                        ((RadioButton) radioSessionType.getChildAt(1)).setChecked(false);
                        RadioButton radioButton = (RadioButton) radioSessionType.getChildAt(0);
                        if (!radioButton.isChecked()) {
                            radioButton.setChecked(true);
                            hashMap.put("sessiontype", radioButton.getText().toString());
                        }
                    } else
                        radioSessionType.getChildAt(1).setEnabled(true);
                    // Records the label of the newly checked session type, which onBackPressed
                    // returns as "sessiontype".
                    radioSessionType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                            RadioButton selectedRadioButton =
                                    (RadioButton) findViewById(checkedId);
                            if (selectedRadioButton.isChecked())
                                hashMap.put("sessiontype", selectedRadioButton.getText().toString());
                        }
                    });
                    break;
                case "6":
                    toolbar.setTitle(R.string.connect_audio_bridge);
                    ((LinearLayout) findViewById(R.id.audio_bridge_layout))
                            .setVisibility(View.VISIBLE);
                    // The dial-in numbers are shown one per row. copyAudioConferenceDetails reads
                    // the same preference list again when it copies.
                    ArrayList<String> phoneNumbers = ConnectMeHandler.getInstance()
                            .fetchCMDidnosFromSharedPreferences();
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                            android.R.layout.simple_list_item_1, phoneNumbers);
                    ListView listView = findViewById(R.id.list_cm_did_phonenos);
                    listView.setAdapter(adapter);
                    Intent intent = getIntent();
                    AppCompatTextView textViewConnectMeetingID = findViewById(R.id.tvConnectMeetingID);
                    AppCompatTextView cm_audio_bridge_text = findViewById(R.id.cm_audio_bridge_text);
                    // Both branches show the meeting ID line. IS_ACTIVE_CALL only decides which
                    // explanatory text string appears under it.
                    if (intent.hasExtra("IS_ACTIVE_CALL") && intent.getBooleanExtra("IS_ACTIVE_CALL", false)) {
                        textViewConnectMeetingID.setVisibility(View.VISIBLE);
                        textViewConnectMeetingID.setText("Connect Meeting ID : "+getIntent().getStringExtra("sessionid"));
                        cm_audio_bridge_text.setText(R.string.cm_text_audio_bridge);
                    } else {
                        textViewConnectMeetingID.setVisibility(View.VISIBLE);
                        textViewConnectMeetingID.setText("Connect Meeting ID : "+getIntent().getStringExtra("sessionid"));
                        cm_audio_bridge_text.setText(R.string.cm_text_audio_bridge_1);
                    }
                    // The switch mirrors the incoming "chimestatus" extra and defaults to off.
                    // onBackPressed returns its state at exit.
                    if (intent.hasExtra("chimestatus") && intent.getBooleanExtra("chimestatus", false)) {
                        ((CustomSwitch) findViewById(R.id.cm_switch_notifyCountChime)).setChecked(true);
                    } else {
                        ((CustomSwitch) findViewById(R.id.cm_switch_notifyCountChime)).setChecked(false);
                    }
                    break;
                case "7" :
                    toolbar.setTitle(R.string.connectme_session_details);
                    ((LinearLayout) findViewById(R.id.cm_session_details_layout)).setVisibility(View.VISIBLE);
                    cmParticipantsRecyclerView = ((RecyclerView) findViewById(R.id.recyclerview_participants));
                    // Nested scrolling is turned off so the list scrolls with the enclosing page
                    // instead of on its own.
                    cmParticipantsRecyclerView.setNestedScrollingEnabled(false);
                    cmParticipantsRecyclerView.setHasFixedSize(false);
                    cmParticipantsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                    // Every row in the "contentvalues" extra is rendered into the same detail
                    // views by showCMDetailsPage.
                    showCMDetailsPage(getIntent().getParcelableArrayListExtra("contentvalues"));
                    break;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showCMLayout] Exception : "+e);
        }
    }

    /**
     * Makes the address field single-line text with a Done action. Pressing Done, or Enter on
     * key-down, passes the typed text to getEmailAddressFrame. Returning true consumes that key
     * action.
     */
    public void doClickOperation(){
        try{
            ((EditText)findViewById(R.id.cm_email_address)).setImeOptions(EditorInfo.IME_ACTION_DONE);
            ((EditText)findViewById(R.id.cm_email_address)).setRawInputType(InputType.TYPE_CLASS_TEXT);
            ((EditText)findViewById(R.id.cm_email_address)).setOnEditorActionListener((v, actionId, event) -> {
                if ((actionId == EditorInfo.IME_ACTION_DONE) || ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))) {
                    getEmailAddressFrame(v.getText().toString());
                    return true;
                }
                return false;
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[doClickOperation] Exception : "+e);
        }
    }

    /**
     * The alert text is a fixed message with the rejected address appended. The dialog has a
     * single Ok button and no callback.
     */
    public void showInvalidEmailAlert(String email){
        try {
            new AlertDialog.Builder(this).setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_INVALIDEMAIL_ADDRESS +
                    email)
                    .setPositiveButton("Ok", null)
                    .show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showInvalidEmailAlert] Exception : "+e);
        }
    }

    /**
     * Validates the address through APPMediator, rejects an exact duplicate with an alert, appends
     * the address and rebuilds the grid. Rebuilding makes the grid call getView, which empties the
     * address field for the next entry.
     */
    public void getEmailAddressFrame(String email){
        try {
            if (!APPMediator.getInstance().validateEmailAddress(email)) {
                showInvalidEmailAlert(email);
                return;
            }
            // List.contains compares strings exactly, so addresses that differ only in letter case
            // count as different.
            if (emailArrayList.contains("" + email)) {
                try {
                    new AlertDialog.Builder(this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_EXISTED_EMAIL_ADDRESS + email)
                            .setPositiveButton("Ok", null)
                            .show();
                    return;
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in [showInvalidEmailAlert] : " + e);
                }
            }
            if (emailArrayList.isEmpty())
                emailArrayList = new ArrayList<>();
            emailArrayList.add("" + email);
            if (email.length() == 0) {
                ((GridView) findViewById(R.id.gridview_participants_heads)).setVisibility(View.GONE);
                return;
            } else
                ((GridView)findViewById(R.id.gridview_participants_heads)).setVisibility(View.VISIBLE);
            // A fresh adapter is built each time. Because updateAdapter copies the list, later
            // edits to emailArrayList only appear after another rebuild.
            participantHeadsAdapter = null;
            participantHeadsAdapter = new OtherHeadsAdapter(this);
            participantHeadsAdapter.updateAdapter(emailArrayList);
            ((GridView) findViewById(R.id.gridview_participants_heads)).setAdapter(participantHeadsAdapter);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[getEmailAddressFrame] Exception : "+e);
        }
    }

    /**
     * Redraws the grid from emailArrayList. It runs on the initial load in panel "2" and after
     * each chip removal.
     */
    public void showEmailSelectedBuddy(){
        try {
            participantHeadsAdapter = null;
            participantHeadsAdapter = new OtherHeadsAdapter(this);
            participantHeadsAdapter.updateAdapter(emailArrayList);
            ((GridView) findViewById(R.id.gridview_participants_heads)).setAdapter(participantHeadsAdapter);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[showEmailSelectedBuddy] Exception : "+e);
        }
    }

    /**
     * The current set of extra addresses. It is returned as "contacts" by both onBackPressed and
     * onMenuDone, and panel "2" replaces it wholesale from the intent.
     */
    ArrayList<String> emailArrayList = new ArrayList<>();

    /**
     * Handles an address still sitting in the field when Done is pressed. An empty field passes
     * straight through. Invalid or duplicate text shows an alert and returns false, which keeps
     * the activity open. Valid new text is appended. The method also returns true after a logged
     * exception.
     */
    public Boolean doneSelectOtherContacts(){
        try {
            if (!((TextView) findViewById(R.id.cm_email_address)).getText()
                    .toString().equals("")
                    && !APPMediator.getInstance().validateEmailAddress(
                    ((TextView) findViewById(R.id.cm_email_address)).getText()
                            .toString())) {
                showInvalidEmailAlert(((TextView) findViewById(R.id.cm_email_address))
                        .getText().toString());
                return false;
            }
            if (emailArrayList.contains(((TextView) findViewById(R.id.cm_email_address)).getText().toString()) &&
                    !((TextView) findViewById(R.id.cm_email_address)).getText().toString().equals("")) {
                try {
                    new AlertDialog.Builder(this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_EXISTED_EMAIL_ADDRESS +
                                    ((TextView) findViewById(R.id.cm_email_address)).getText()
                                            .toString()).setPositiveButton("Ok", null)
                            .show();
                    return false;
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[doneSelectOtherContacts] Exception : " + e);
                }
            }
            // Non-empty pending text is appended here, so the caller gets it even if the keyboard
            // Done action was never pressed.
            if (emailArrayList.isEmpty() && !((TextView) findViewById(R.id.cm_email_address)).getText()
                    .toString().equals(""))
                emailArrayList.add(((TextView) findViewById(R.id.cm_email_address)).getText()
                        .toString());
            else if (!((TextView) findViewById(R.id.cm_email_address)).getText()
                    .toString().equals(""))
                emailArrayList.add(((TextView) findViewById(R.id.cm_email_address)).getText()
                        .toString());
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[doneSelectOtherContacts] Exception : "+e);
        }
        return true;
    }

    /**
     * Checks the button whose label, with newlines replaced by spaces, equals the stored
     * timeZoneId, then attaches the selection listener to the current group. The divider views
     * fail the instanceof test and are skipped. With no stored id, nothing is checked.
     */
    private void showTimeZoneDetails(){
        try {
            int count = timeZoneRadioGroup.getChildCount();
            WSLog.writeInfoLog(TAG, "count : " + count);
            for (int i = 0; i < count; i++) {
                View o = timeZoneRadioGroup.getChildAt(i);
                if (o instanceof CustomRadioButton) {
                    final CustomRadioButton radioButton = (CustomRadioButton) o;
                    // hashMap.get returns null when no zone is stored yet, and the equals test is
                    // then false for every button.
                    if (radioButton.getText().toString().replace("\n", " ").equals(hashMap.get("timeZoneId")))
                        radioButton.setChecked(true);
                }
            }
            timeZoneRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup radioGroup,
                                             int checkedId) {
                    CustomRadioButton selectedRadioButton =
                            (CustomRadioButton) findViewById(checkedId);
                    if (selectedRadioButton.isChecked()) {
                        hashMap.put("timeZoneId", selectedRadioButton.getText().toString());
                        // The selection is normalised the same way as the incoming extra, so later
                        // comparisons at the top of this method match it.
                        hashMap.put("timeZoneId", hashMap.get("timeZoneId").toString().replace("\n", " "));
                    }
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showTimeZoneDetails] Exception : "+e);
        }
    }

    /**
     * Queries the time zone rows, reverses them, adds a new RadioGroup to layout, and appends a
     * button plus a one-pixel gray divider for each row. If the query fails, timeZoneArrayList
     * keeps its earlier value. The build step then works from that value, and any failure there is
     * logged by the inner catch.
     */
    public void showAllTimeZoneFromLocalDB(){
        try{
            String timeZone=WorldsmartQueriesList.QUERY_CM_TIMEZONE_LIST_SELECT;
            try {
                timeZoneArrayList=UCCDBOperations.getInstance().getLocalList(timeZone,null);
                if (timeZoneArrayList.size()>0){
                    // Reversing makes the rows appear in the opposite order to the query result.
                    // Search results keep this same order, because doSearch walks this list.
                    Collections.reverse(timeZoneArrayList);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG,"[showAllTimeZoneFromLocalDB] Exception : "+e);
            }
            try {
                timeZoneRadioGroup = new RadioGroup(this);
                // The group is attached to the container before any buttons are added, using the
                // shared params.
                layout.addView(timeZoneRadioGroup, timezoneP);
                for (ContentValues values : timeZoneArrayList) {
                    // create the RadioButton for the below RadioGroup
                    CustomRadioButton customRadioButton = new CustomRadioButton(this);
                    // The label takes two lines: tstates, then "GMT" plus tdiff. Rows with tstates
                    // "Zone A" and tdiff "+01:00" read "Zone A" over "GMT+01:00". Both search and
                    // selection matching depend on this format.
                    customRadioButton.setText(values.getAsString("tstates")
                            + "\nGMT" + values.getAsString("tdiff"));
                    customRadioButton.setPadding(15, 15, 15, 15);
                    timeZoneRadioGroup.addView(customRadioButton, timezoneP);
                    View singleView = new View(this);
                    // The divider gets its one-pixel height only through its minimum height, since
                    // it is added without layout params.
                    singleView.setMinimumHeight(1);
                    singleView.setBackgroundColor(getColor(R.color.Gray));
                    timeZoneRadioGroup.addView(singleView);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG,"[showAllTimeZoneFromLocalDB] Exception : "+e);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showAllTimeZoneFromLocalDB] Exception : "+e);
        }
    }

    /**
     * Does a lower-case substring match on tstates, then tdiff. The else-if adds each row at most
     * once. For example, "+05" matches any row whose tdiff contains "+05", and "zone" matches
     * "Zone A". An empty string reloads the full list from the database, and null is ignored. The
     * filtering always runs on the calling thread.
     */
    public void doSearch(String searchString) {
        if (searchString == null) {
            return;
        }
        try {
            String finalStrSearchString = searchString.toLowerCase();
            if (!finalStrSearchString.isEmpty()) {
                ArrayList<ContentValues> searchedList = new ArrayList<>();
                for (ContentValues values : timeZoneArrayList) {
                    if (values.getAsString("tstates").toLowerCase()
                            .contains(finalStrSearchString)) {
                        searchedList.add(values);
                    } else if (values.getAsString("tdiff").toLowerCase()
                            .contains(finalStrSearchString)) {
                        searchedList.add(values);
                    }
                }
                showSearchedTimeZone(searchedList);

                // The flag is 1 when nothing matched, which shows the no-results message. It is 0
                // otherwise, which shows the list.
                int isShowFlag = searchedList.size() == 0 ? 1 : 0;
                // A Thread is itself a Runnable. runOnUiThread only invokes its run method, which
                // calls the wrapped Runnable on the UI thread; no new thread is started.
                this.runOnUiThread(new Thread(new Runnable() {
                    @Override
                    public void run() {
                        set_NoConatsctsFound_Text(finalStrSearchString,
                                isShowFlag);
                    }
                }));
            } else {
                // Clearing the search drops the filtered group, requeries the database, restores
                // the stored selection and hides the no-results message.
                timeZoneRadioGroup.removeAllViews();
                layout.removeAllViews();
                showAllTimeZoneFromLocalDB();
                showTimeZoneDetails();
                set_NoConatsctsFound_Text(finalStrSearchString, 0);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doSearch] Exception : " +e);
        }

    }

    /**
     * Builds the same button-and-divider rows as the full list, but from the given subset. It then
     * calls showTimeZoneDetails, so the stored zone is checked again if it is in the subset and
     * the listener is reattached.
     */
    public void showSearchedTimeZone(ArrayList<ContentValues> searchArray){
        try{
            // The old group is emptied and detached before a new one takes its place in the
            // container. An empty searchArray leaves an empty group.
            timeZoneRadioGroup.removeAllViews();
            layout.removeAllViews();
            timeZoneRadioGroup = new RadioGroup(this);
            layout.addView(timeZoneRadioGroup, timezoneP);
            for (ContentValues values : searchArray) {
                // create the RadioButton for the below RadioGroup
                CustomRadioButton customRadioButton = new CustomRadioButton(this);
                customRadioButton.setText(values.getAsString("tstates") + "\nGMT" + values.getAsString("tdiff"));
                customRadioButton.setPadding(15, 15, 15, 15);
                timeZoneRadioGroup.addView(customRadioButton, timezoneP);
                // a dynamic view to split radio buttons
                View singleView = new View(this);
                singleView.setMinimumHeight(1);
                singleView.setBackgroundColor(getColor(R.color.Gray));
                timeZoneRadioGroup.addView(singleView);
            }
            showTimeZoneDetails();

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showSearchedTimeZone] Exception : "+e);
        }
    }

    /**
     * A flag of 0 shows the time zone scroll view and hides the message. A flag of 1 does the
     * reverse and fills in the message text. Any other value changes nothing.
     */
    public void set_NoConatsctsFound_Text(String searchString, int isShowFlag) {
        try {
            if (isShowFlag == 0) {
                (findViewById(R.id.tv_nosearch_found)).setVisibility(View.GONE);
                (findViewById(R.id.scrollviewtimezone)).setVisibility(View.VISIBLE);
            } else if (isShowFlag == 1) {
                (findViewById(R.id.tv_nosearch_found)).setVisibility(View.VISIBLE);
                (findViewById(R.id.scrollviewtimezone)).setVisibility(View.GONE);
                // The search text is wrapped in bold blue font markup and placed, in quotes,
                // between two string resources before Html.fromHtml renders it.
                String strSearchString = "<font color='#1E90FF'><b>" + searchString + "</b></font>";
                ((TextView) findViewById(R.id.tv_nosearch_found))
                        .setText(Html.fromHtml(getResources().getString(R.string.no_contacts_found_text1) +
                                " '" + strSearchString + "' "
                                + getResources().getString(R.string.no_contacts_found_text3)));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[set_NoConatsctsFound_Text] Exception : "+e);
        }

    }

    /**
     * Every text change triggers a full rebuild of the time zone group, so each keystroke
     * recreates all the radio buttons shown.
     */
    public void setSearchListener(){
        try{
            ((EditText)findViewById(R.id.edittext_search)).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Whitespace-only or empty text restores the full list, so doSearch receives
                    // only trimmed strings from here.
                    if(!s.toString().trim().equals(""))
                    {
                        doSearch(s.toString().trim());
                    }
                    else
                        doSearch("");
                }
                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[setSearchListener] Exception : "+e);
        }
    }

    /**
     * Back always returns RESULT_OK. For "1" it returns the message originally passed in, not the
     * edited text. For "2" it returns the current list with removals. For "3" to "5" it returns
     * the stored selection, or "" when there is none, and for "6" the chime switch.
     */
    @Override
    public void onBackPressed() {
        // The result intent is built from the current panel state, sent with RESULT_OK and the
        // activity finished. super.onBackPressed is never called.
        try{
            Intent intent=new Intent();
            /*1 -> Personal Messgae
            2 -> Other Contacts
            3 -> reminder
            4 -> Time Zone*/
            switch (getIntent().getExtras().get("layoutflag").toString()){
                case "1":
                    if (getIntent().getExtras().getString("personalmsg") != null &&
                            !getIntent().getExtras().getString("personalmsg").equals(""))
                        intent.putExtra("message", getIntent().getExtras().getString("personalmsg"));
                    else
                        intent.putExtra("message","");
                    break;
                case "2":
                    // The list object itself is attached, including any chips removed on screen.
                    // Text still typed in the field is not added on this path.
                    if (emailArrayList != null)
                        intent.putExtra("contacts", emailArrayList);
                    else
                        intent.putExtra("contacts", new ArrayList<>());
                    break;
                case "3":
                    intent.putExtra("reminder",hashMap.get("reminderValue") != null ? hashMap.get("reminderValue").toString() : "");
                    break;
                case "4":
                    intent.putExtra("timezone",hashMap.get("timeZoneId") != null ? hashMap.get("timeZoneId").toString() : "");
                    break;
                case "5":
                    intent.putExtra("sessiontype",hashMap.get("sessiontype") != null ? hashMap.get("sessiontype").toString() : "");
                    break;
                case "6":
                    // The switch state is read at exit, so any toggle the user made is returned.
                    intent.putExtra("chimestatus",((CustomSwitch) findViewById(R.id.cm_switch_notifyCountChime)).isChecked());
                    break;
            }
            // Panel "7" and any unknown flag reach this point with an intent that carries no
            // extras.
            setResult(RESULT_OK,intent);
            finish();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onBackPressed] Exception : "+e);
        }
    }

    /**
     * Only panels "1" and "2" add extras. Unlike the back path, panel "1" returns the edited text.
     * Panel "2" returns early, leaving the activity open, when doneSelectOtherContacts rejects the
     * pending address. Any other flag finishes with an empty RESULT_OK intent.
     */
    public void onMenuDone(){
        try {
            Intent intent=new Intent();
            switch (getIntent().getExtras().get("layoutflag").toString()){
                case "1":
                    intent.putExtra("message",((TextView)findViewById(R.id.cm_personal_msg)).getText().toString());
                    break;
                case "2":
                    if (doneSelectOtherContacts())
                        intent.putStringArrayListExtra("contacts",emailArrayList);
                    else
                        return;
                    break;
            }
            setResult(RESULT_OK,intent);
            finish();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onMenuDone] Exception  : "+e);
        }
    }

    /**
     * The copy item is always hidden on this screen. The Done item follows showDoneMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_connect_me, menu);
        MenuItem done = menu.findItem(R.id.menu_done);
        menu.findItem(R.id.cm_copy).setVisible(false);
        if (showDoneMenu)
            done.setVisible(true);
        else
            done.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The home item returns true after running the back path. Done runs onMenuDone and then, like
     * any other item, is logged and reported as not handled by returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            case R.id.menu_done:
                onMenuDone();
                break;
        }
        WSLog.writeInfoLog(TAG,"item.getItemId :: " + item.getItemId());
        return false;
    }


    /**
     * Drives the email chip grid from its own copy of the addresses. getItem always returns null
     * and getItemId always returns 0, so the chip position is the only handle. Tapping the remove
     * icon or the chip itself deletes that address.
     */
    public class OtherHeadsAdapter extends BaseAdapter {
        private ArrayList<String> alist_Heads = new ArrayList<>();
        public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());

        public OtherHeadsAdapter(Context context) {
            WSLog.writeInfoLog(TAG, "[alist_Heads] :: " + alist_Heads);
        }

        /**
         * Replaces the contents with a copy of the given list. It does not notify the grid, so
         * callers fill the adapter before setting it on the GridView.
         */
        public void updateAdapter(ArrayList<String> alist_users) {
            alist_Heads.clear();
            alist_Heads.addAll(alist_users);
            WSLog.writeInfoLog(TAG, "[alist_Heads] :: " + alist_Heads);
        }

        @Override
        public int getCount() {
            return alist_Heads.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given. Otherwise it inflates a chip, shows the
         * valid-remove icon, hides the invalid one, and sets the address text. Each call also
         * clears the shared address input field.
         */
        @Override
        public View getView(final int position,
                            View convertView, ViewGroup cmHead) {
            View v = convertView;
            try {
                if (v == null) {
                    LayoutInflater vi = LayoutInflater.from(cmHead.getContext());
                    v = vi.inflate(R.layout.cm_participants_head, cmHead, false);
                }
                TextView txtname = v.findViewById(R.id.tv_participant_name);
                v.findViewById(R.id.remove_mail_valid).setVisibility(View.VISIBLE);
                v.findViewById(R.id.remove_mail_invalid).setVisibility(View.GONE);
                txtname.setText(alist_Heads.get(position));
                setOnItemClickListener(v, position);
                ((TextView) findViewById(R.id.cm_email_address)).setText("");
                return v;
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[OtherHeadsAdapter] Exception : " + e);
            }
            return v;
        }

        /**
         * Both listeners capture the position from bind time. Each removal rebuilds the whole grid
         * with a new adapter, so later taps use fresh positions.
         */
        private void setOnItemClickListener(View v, int position) {
            try {
                ((ImageView) v.findViewById(R.id.remove_mail_valid))
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String userItem = alist_Heads.get(position);
                                if (userItem == null) {
                                    return;
                                }
                                // List.remove(Object) deletes only the first equal entry, in both
                                // this copy and emailArrayList.
                                alist_Heads.remove(userItem);

                                if (emailArrayList.contains(userItem))
                                    emailArrayList.remove(userItem);
                                showEmailSelectedBuddy();
                            }
                        });

                // The whole chip behaves the same as its remove icon.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String userItem = alist_Heads.get(position);
                        if (userItem == null) {
                            return;
                        }
                        alist_Heads.remove(userItem);

                        if (emailArrayList.contains(userItem))
                            emailArrayList.remove(userItem);
                        showEmailSelectedBuddy();
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[setOnItemClickListener] Exception : "
                        + e);
            }

        }

    }

    /**
     * Every row writes into the same set of views and clears and refills the participant list.
     * When several rows are passed, the last row's values are what remain on screen. Each row has
     * its own catch, so one bad row does not stop the next.
     */
    private void showCMDetailsPage(ArrayList<ContentValues> cmPageList){
        try{
            for (ContentValues values : cmPageList){
                try {
                    // An adhocscheduled_flag of "1" makes isScheduled true and shows the "Adhoc:
                    // Created on" label with startdate. Any other flag shows the "Scheduled:"
                    // label with the display message and the time zone.
                    Boolean isScheduled = values.getAsString("adhocscheduled_flag").equals("1");
                    if (isScheduled){
                        ((TextView)findViewById(R.id.cm_session_type)).setText("Adhoc: Created on "+values.getAsString("startdate"));
                    } else {
                        String timeZoneString = "";
                        try {
                            JSONObject timeObj = new JSONObject(values.getAsString("timezonedetails"));
                            // With tdiff "+01:00" and timezonename "Zone A", this produces "(GMT
                            // +01:00) Zone A.". Missing or malformed JSON leaves the string empty,
                            // and the label is still set without it.
                            timeZoneString = "(GMT "+timeObj.getString("tdiff")+") "+timeObj.getString("timezonename")+".";
                        } catch (Exception e){
                            WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception : "+e);
                        }
                        ((TextView)findViewById(R.id.cm_session_type)).setText("Scheduled: "+values.getAsString("tmdisplaymessage")+" "+timeZoneString);
                    }
                    String cmMediaTypeString = CMManageExistingSessionHelper.getInstance().getSessionMediaInfo(values.getAsString("sessionmode"));
                    ((TextView)findViewById(R.id.cm_media_type)).setText(cmMediaTypeString);

                    Boolean isNoModerator = values.containsKey("nomoderator") && values.getAsString("nomoderator").equalsIgnoreCase("1");
                    // A flag of "1" or "3" leads to the moderator wording, chosen by nomoderator.
                    // Any other flag shows "Remote Initiated". For example, flag "2" gives "Remote
                    // Initiated", and flag "3" with nomoderator "1" gives "Without Moderator
                    // Session".
                    if (isScheduled.equals(Boolean.FALSE) && !values.getAsString("adhocscheduled_flag").equals("3")) {
                        ((TextView)findViewById(R.id.session_type)).setText("Remote Initiated");
                    } else {
                        ((TextView)findViewById(R.id.session_type)).setText(isNoModerator ? "Without Moderator Session" : "Moderator Initiated");
                    }
                    String cmURL = CMNewSessionHelper.getInstance().getConnectMeShortUrl(values.getAsString("tinyurl"));
                    ((TextView)findViewById(R.id.cm_copy_url)).setText(cmURL);

                    ((TextView)findViewById(R.id.cm_copy)).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                CMManageExistingSessionHelper.getInstance().copyCMUrltoClipBoard(
                                        CMMultiLayoutActivity.this, ((TextView)findViewById(R.id.cm_copy_url)).getText().toString());
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception : "+e);
                            }
                        }
                    });

                    String startTime = values.getAsString("starttime");
                    String endTime = "";
                    try {
                        // The end time is mapped before parsing: "23:59" becomes "24:00", and
                        // "00:00" stays "00:00". "23" becomes "00:00" when isScheduled is true and
                        // is kept otherwise. Any other value, including null, passes through
                        // unchanged.
                        endTime = (values.getAsString("endtime") != null && values.getAsString("endtime").equals("23:59")) ? "24:00" :
                                ((values.getAsString("endtime") != null && values.getAsString("endtime").equals("00:00")) ? "00:00" : (
                                        (values.getAsString("endtime") != null && values.getAsString("endtime").equals("23")) ?
                                                (isScheduled ? "00:00" : values.getAsString("endtime")) : values.getAsString("endtime")));
                    } catch (Exception e){
                        WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception in setting end time..." + e);
                    }
                    // The duration, the participant list and updateAdapter all sit in this one
                    // try. A start or end time that does not parse as HH:mm therefore also leaves
                    // the participant list unfilled for that row.
                    try{
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                        Date date1 = simpleDateFormat.parse(startTime);
                        // SimpleDateFormat is lenient by default, so "24:00" rolls over to
                        // midnight of the next day. For example, start "09:00" with end "24:00"
                        // gives 15 hours.
                        Date date2 = simpleDateFormat.parse(endTime);
                        long difference = date2.getTime() - date1.getTime();
                        // A non-positive gap is treated as crossing midnight by adding one day in
                        // milliseconds. Start "22:30" with end "01:15" gives -21h15m + 24h =
                        // 3h45m. Equal times give a full 24 hours.
                        if(difference <= 0){
                            difference += 86400000;
                        }
                        // For 3h45m, which is 13,500,000 ms, hours is 3 and minutes is 45. The
                        // padding below then yields "03:45". Minutes under 10 get a leading zero
                        // after the colon.
                        long hours = difference/(1000*60*60);
                        long minutes = (difference - (1000*60*60*hours)) / (1000*60);
                        String strHours = hours < 10 ? "0"+hours : hours+"";
                        String strDuration = minutes < 10 ? strHours+":0"+minutes :strHours+":"+minutes ;
                        // When isScheduled is true the label is always "24:00:00", and the
                        // computed duration is not used.
                        if (isScheduled)
                            ((TextView)findViewById(R.id.cm_duration_time)).setText("24:00:00");
                        else
                            ((TextView)findViewById(R.id.cm_duration_time)).setText(strDuration);

                        cmParticipantsList.clear();
                        String participantJSonarray = values.getAsString("invitecontacts");
                        try {
                            JSONArray participantArray=new JSONArray(participantJSonarray);
                            for (int i=0;i<participantArray.length();i++){
                                JSONObject participantObj = participantArray.getJSONObject(i);
                                WSLog.writeInfoLog(TAG,"participantObj : "+participantObj);
                                // Type "2" entries are looked up as contacts by email address.
                                // Type "1" entries are resolved to a group row through the local
                                // database, then looked up as a team by that row's "sid". Other
                                // types are skipped.
                                if (participantObj.getString("invitedusertype").equals("2")) {
                                    cmParticipantsList.add(ContactsHandler.getInstance().contactsHashMap.get(participantObj.getString("emailaddress")));
                                } else if (participantObj.getString("invitedusertype").equals("1")){
                                    ContentValues groupValues=getGroupInfo(participantObj.getString("invitedusergroupid"));
                                    cmParticipantsList.add(ContactsHandler.getInstance().teamHashMap.get(groupValues.getAsString("sid")));
                                }
                            }
                        }catch (Exception e) {
                            WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception in contacts: " + e);
                        }
                        // Adds the logged-in user's contact entry unless the list already holds
                        // it, so the current user appears once.
                        if (!cmParticipantsList.contains(ContactsHandler.getInstance().contactsHashMap.get(ContactsHandler.getInstance().getLoggedInUser()))) {
                            cmParticipantsList.add(ContactsHandler.getInstance().contactsHashMap.get(ContactsHandler.getInstance().getLoggedInUser()));
                        }
                        try {
                            // Group entries have no agentid, so comparisons involving them throw
                            // inside the comparator and count as equal. Any exception raised by
                            // the sort itself is swallowed, and the list keeps its current order.
                            Collections.sort(cmParticipantsList, new AgentIDComparator());
                        } catch (Exception e) {

                        }
                        // The participants card is hidden only when the list is empty. Nothing in
                        // this activity shows it again.
                        if (cmParticipantsList.size() == 0) {
                            ((CardView) findViewById(R.id.cm_participants_list)).setVisibility(View.GONE);
                        }
                        updateAdapter();
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception : "+e);
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception : "+e);
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[showCMDetailsPage] Exception : "+e);
        }
    }

    /**
     * Runs the team query with the group id as its only argument and returns the last row found.
     * It returns null when there are no rows or the query fails; the failure is logged at info
     * level.
     */
    private ContentValues getGroupInfo(String groupid){
        ContentValues values = null;
        try{
            String sGroupID[] = new String[]{groupid};
            ArrayList<ContentValues> groupList = UCCDBOperations
                    .getInstance().getLocalList(ContactsQuery.SELECT_TEAMS_MEMBER_COUNT,sGroupID);
            for(ContentValues contentValues: groupList){
                values = contentValues;
            }
        }catch (Exception e){
            WSLog.writeInfoLog(TAG, "[getGroupInfo] Exception : " +e);
        }
        return values;
    }

    /**
     * Orders participants by agent id
     */
    class AgentIDComparator implements Comparator<ContentValues> {

        /**
         * Compares agentid strings with String.compareTo, which is lexicographic and
         * case-sensitive, so "B" sorts before "a". Any exception, such as a missing agentid,
         * returns 0.
         */
        @Override
        public int compare(ContentValues valueA, ContentValues valueB) {

            try {
                return valueA.getAsString("agentid").compareTo(valueB.getAsString("agentid"));
            } catch (Exception e) {

            }
            return 0;
        }
    }

    /**
     * The first call creates the adapter and attaches it to the RecyclerView, which must already
     * be configured by panel "7". Later calls only notify the existing adapter of changes.
     */
    public void updateAdapter(){
        try{
            if(detailsAdapter == null) {
                detailsAdapter = new ConnectMeParticipantsDetailsAdapter(this);
                cmParticipantsRecyclerView.setAdapter(detailsAdapter);
            }else{
                detailsAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in updateAdapter : "+e);
        }
    }

    /**
     * Reads the outer cmParticipantsList directly instead of keeping a copy, so updateAdapter must
     * run after the list changes.
     */
    public class ConnectMeParticipantsDetailsAdapter
            extends RecyclerView.Adapter<ConnectMeParticipantsDetailsAdapter.DataViewHolder>{

        public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());

        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
            TextView tv_buddyname, tv_status, tv_admin;
            ImageView iv_buddyImg, iv_statusimg;

            /**
             * Looks up the row's views once per inflated row, so binding does no further view
             * lookups.
             */
            public DataViewHolder(View itemView) {
                super(itemView);
                iv_buddyImg = (ImageView) itemView.findViewById(R.id.img_buddy);
                tv_buddyname = (TextView) itemView.findViewById(R.id.txt_buddyname);
                iv_statusimg = (ImageView) itemView.findViewById(R.id.img_status);
                tv_status = (TextView) itemView.findViewById(R.id.txt_status);
                tv_admin = (TextView) itemView.findViewById(R.id.tv_admin);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {

            }

        }



        public ConnectMeParticipantsDetailsAdapter(Context context) {
        }


        /**
         * A failed inflation is logged, and null is returned as the holder.
         */
        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataViewHolder viewHolder = null;
            try {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.imgroup_settings_buddyview, parent, false);
                viewHolder = new DataViewHolder(itemView);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG,"Exception in onCreateViewHolder : "+e);
            }
            return viewHolder;
        }

        /**
         * Rows that carry an agentid are contacts. Other rows are groups and are labelled "tname
         * (Group)", so tname "Sales" shows as "Sales (Group)". The status views are always hidden.
         * The logged-in user is shown as "You" with the role "Moderator", other contacts get
         * "Remote User", and groups get "Remote Group".
         */
        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                ContentValues values = cmParticipantsList.get(position);
                Boolean isContact = false;
                String displayName = "";
                if (values.containsKey("agentid")) {
                    isContact = true;
                    displayName = values.getAsString("agentid");
                } else {
                    displayName = values.getAsString("tname")+" (Group)";
                }
                if(!isContact) {
                    // Group images are fetched by the group's sid with the "group" type. Contact
                    // images are fetched by agentid.
                    imageLoader.displayBuddyImage(values.getAsString("sid"), holder.iv_buddyImg, "group");
                } else {
                    imageLoader.displayBuddyImage(displayName, holder.iv_buddyImg);
                }
                holder.tv_status.setVisibility(View.GONE);
                holder.iv_statusimg.setVisibility(View.GONE);

                ContactsHandler contactsHandler = ContactsHandler.getInstance();
                // Only contacts are passed through the display-name lookup. Group rows keep their
                // composed label.
                String buddyName = isContact == false ? displayName : ContactsHandler.getInstance().getDisplayName(displayName);
                if(displayName.equalsIgnoreCase(contactsHandler.getLoggedInUser())){
                    holder.tv_buddyname.setText("You");
                }else {
                    holder.tv_buddyname.setText(buddyName);
                }
                holder.tv_admin.setVisibility(View.VISIBLE);
                if(isContact == false){
                    holder.tv_admin.setText("Remote Group");
                }else{
                    holder.tv_admin.setText(contactsHandler.getLoggedInUser().equalsIgnoreCase(displayName.trim()) ?  "Moderator" : "Remote User");
                }
            }catch (Exception e){
                WSLog.writeErrLog(TAG,"[onBindViewHolder] Exception  : "+e);
            }
        }

        /**
         * The count follows the shared participant list, so it changes as soon as that list is
         * cleared or refilled.
         */
        @Override
        public int getItemCount() {
            return cmParticipantsList.size();
        }
    }

    /**
     * Takes a View argument so it can be wired as a click handler. It reads the dial-in numbers
     * again from preferences and copies the meeting ID line, a blank line, the bridge text and
     * then each number on its own line. With numbers N1 and N2 the text is "<id line>\n\n<bridge
     * text>\n\nN1\nN2", because each number is prefixed with a newline.
     */
    public void copyAudioConferenceDetails(View view){
        try{
            ArrayList<String> audioConfList = ConnectMeHandler.getInstance().fetchCMDidnosFromSharedPreferences();
            StringBuilder result = new StringBuilder();
            for (String number: audioConfList){
                result.append("\n").append(number);
            }
            AppCompatTextView textViewConnectMeetingID = findViewById(R.id.tvConnectMeetingID);
            AppCompatTextView cm_audio_bridge_text = findViewById(R.id.cm_audio_bridge_text);
            String copyPhoneNos = textViewConnectMeetingID.getText().toString() + "\n\n" +
                    cm_audio_bridge_text.getText().toString()+"\n"+result;

            ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Message", copyPhoneNos);
            // The toast is shown only when the clipboard service is available, and only after the
            // clip has been set.
            if (clipboard != null) {
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getApplicationContext(), "Details Copied", Toast.LENGTH_SHORT).show();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"Exception in copyAudioConferenceDetails : "+e);
        }
    }
}
