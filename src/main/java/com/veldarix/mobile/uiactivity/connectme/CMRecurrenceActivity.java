/*
 * Lets the user build a recurrence rule for a session and hands it back to the calling activity as
 * a JSON string under the "recurrence" extra. onCreate first wires the end-date and pattern radio
 * buttons, then the on/off switch and the spinners. It then fills the date fields from the
 * startdate, enddate and enddatetype extras and, when a recurrence extra is non-blank, restores
 * the controls from it. As the user changes controls, the listeners write codes into the shared
 * recurObj, while weekday taps collect codes in weekDayArrayList. Done validates the chosen
 * pattern and end option, copies the typed values into recurObj and finishes with its string form,
 * or with an empty string when the switch is off. Back returns the incoming value unchanged.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.fragment.connectme.ConnectMeSessionFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the recurrence editor. Its state lives in recurObj, weekDayArrayList and
 * recurrenceValue, while the edit texts hold the typed numbers until a validator copies them into
 * recurObj on Done.
 */
public class CMRecurrenceActivity  extends BaseActivity {

    /**
     * Log tag for every WSLog call in this class, taken from the class's canonical name.
     */
    private static String TAG=CMRecurrenceActivity.class.getCanonicalName();
    /**
     * Labels of the type spinner. The onItemSelected switch maps positions 0 to 3 to
     * cmrecurrencetype "1" to "4", and restoring selects position type minus one, so the order of
     * these labels must stay as it is.
     */
    private  String[] repeatRecur;
    /**
     * Month names used by both yearly month spinners. yearlyMonthSetting stores position p as
     * cmmonthofyear p + 1, so January is "1" and December is "12", and restoring selects the
     * stored month minus one.
     */
    private String[] spinner_yearlymonth_one;
    /**
     * Week-of-month labels shared by the monthly and yearly week spinners. monthlyWeekSetting
     * stores position p as cmweekofmonth p + 1, so "Last" at position 4 is stored as "5".
     */
    private String[] spinner_yearly_weekRecur;
    /**
     * Day choices for the monthly and yearly day spinners. yearlyWeekDaySetting turns positions 3
     * to 9 into cmdayid "1" (Sunday) to "7" (Saturday), and positions 0, 1 and 2 into "10", "9"
     * and "8". Restoring reverses this with id + 2 for ids below 8 and 10 - id otherwise.
     */
    private String[] spinner_yearly_week_dayRecur;
    /**
     * Recurrence JSON received from the caller, trimmed; Done replaces it with the result string.
     * While it is non-blank, the type spinner shows panels without loading default values, so
     * restored fields are not overwritten.
     */
    private String recurrenceValue="";
    /**
     * Result being built. Listeners and validators put keys into it as controls change, and Done
     * returns its toString(). It is never parsed from recurrenceValue: restoring sets the
     * controls, and their listeners refill these keys.
     */
    private JSONObject recurObj= new JSONObject();
    /**
     * Selected weekday codes "1" to "7" as strings. weekRecurrencevalidation copies them into
     * cmdayid as an array. showWeekdaySelected does not add an id that is already in the list.
     */
    private ArrayList weekDayArrayList = new ArrayList();

    /**
     * Fills the label arrays at construction, before onCreate, because showRecurrencePage builds
     * its spinner adapters from them.
     */
    public CMRecurrenceActivity() {
        repeatRecur = new String[]{"REPEAT DAILY", "REPEAT WEEKLY", "REPEAT MONTHLY", "REPEAT YEARLY"};
        spinner_yearlymonth_one = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        spinner_yearly_weekRecur=new String[]{"First","Second","Third","Fourth","Last"};
        spinner_yearly_week_dayRecur=new String[]{"Day","Weekday","Weekend Day","Sunday","Monday","Tuesday","Wednesday","Thursday","Friday","Saturday"};

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup is logged and swallowed, and the screen stays open with
        // whatever was wired up until that point.
        try{
            // The theme is applied before super.onCreate and setContentView so the inflated views
            // are created with it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cm_recurrence);
            Toolbar mToolBar = (Toolbar)findViewById(R.id.toolbar_id);
            mToolBar.setTitle("Recurrence");
            setSupportActionBar(mToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Listeners must be in place before any restore step, because the later setChecked and
            // setSelection calls rely on them to write recurObj. This call also puts today's date,
            // formatted yyyy-MM-dd, in both date fields.
            doOperationOnClik();
            // Installs the switch listener and the spinner adapters and listeners. It has to run
            // before showFilledRecurrencePage, which selects spinner positions and would otherwise
            // find no items to select.
            showRecurrencePage();
            Date date = new Date();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            // A non-blank startdate extra replaces today's date in the start field. The value is
            // trimmed but not checked against the yyyy-MM-dd pattern that endDateTypeValidation
            // later parses.
            if(getIntent().getExtras()!=null && getIntent().getExtras().get("startdate")!= null && !getIntent().getExtras().get("startdate").toString().equals("")) {
                ((TextView) findViewById(R.id.start_date_result)).setText(getIntent().getExtras().get("startdate").toString().trim());
            }else {
                ((TextView) findViewById(R.id.end_date_result)).setText(currentDate);
            }
            // A non-blank enddate extra replaces today's date in the end field in the same way.
            if(getIntent().getExtras()!=null && getIntent().getExtras().get("enddate")!= null && !getIntent().getExtras().get("enddate").toString().equals("")) {
                ((TextView) findViewById(R.id.end_date_result)).setText(getIntent().getExtras().get("enddate").toString().trim());
            }else {
                ((TextView) findViewById(R.id.end_date_result)).setText(currentDate);
            }
            // An enddatetype of "3" checks the third end option. Its listener then stores
            // cmreccurenddatetype "3" and copies the end field into cmreccurenddateresult, so the
            // enddate extra has to be applied first, as the step above does.
            if(getIntent().getExtras()!=null && getIntent().getExtras().get("enddatetype")!= null && !getIntent().getExtras().get("enddatetype").toString().equals("") &&
                     getIntent().getExtras().get("enddatetype").toString().equals("3")){
                ((RadioButton) findViewById(R.id.end_date_three)).setChecked(true);
            }

            // Restoring runs only for a non-blank recurrence extra. recurrenceValue keeps the
            // trimmed text, and its non-blank state also stops the type spinner from loading
            // defaults later.
            if(getIntent().getExtras()!=null && getIntent().getExtras().get("recurrence")!= null){
                recurrenceValue=getIntent().getExtras().get("recurrence").toString().trim();
                WSLog.writeInfoLog(TAG,"recurrenceValue :: "+recurrenceValue);
                if(!recurrenceValue.trim().equals("")){
                    showFilledRecurrencePage();
                }
            }
        }catch (Exception ob){
            WSLog.writeErrLog(TAG,"[onCreate] Exception : "+ob);
        }
    }


    @Override
    protected void onDestroy() {
        // Hides the soft keyboard as the screen is torn down. A failure here is only logged, and
        // super.onDestroy has already run.
        super.onDestroy();
        try{
            APPMediator.getInstance().hideKeyBoard(CMRecurrenceActivity.this);
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[onDestroy] Exception : "+ob);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Hides the keyboard each time the screen comes back to the front, so it is not left
            // open over the form. Failures are logged.
            APPMediator.getInstance().hideKeyBoard(CMRecurrenceActivity.this);
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[onResume] Exception :: "+ob);
        }
    }

    /**
     * Rebuilds the form from the JSON in recurrenceValue. It only sets views: the switch, radio
     * and spinner listeners installed earlier turn those changes into recurObj keys, and the
     * validators read the edit texts on Done.
     */
    public void showFilledRecurrencePage(){
        String recurType="",subType="",endType="";
        JSONObject jobj = new JSONObject();

        try{
            jobj= new JSONObject();
            // Checking the switch fires its listener, which shows the daily panel and sets type
            // "1". The type switch below then replaces that with the stored type, so this step has
            // to come first.
            if(!recurrenceValue.equals("")){
                ((CustomSwitch) findViewById(R.id.cm_switch_recur)).setChecked(true);
            }else{
                ((CustomSwitch) findViewById(R.id.cm_switch_recur)).setChecked(false);
            }
            if(recurrenceValue.equals("")){
                return;
            }
            // If parsing fails or a key is missing, the error is logged and any string not yet
            // read stays blank. A blank recurType or endType matches no case below, which leaves
            // the switch's daily defaults.
            try {
                jobj = new JSONObject(recurrenceValue);
                recurType = jobj.getString("cmrecurrencetype");
                endType = jobj.getString("cmreccurenddatetype");
            } catch (Exception ob) {

                WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception in getting json object details of recurrenceValue..."+ob);

            }
            // Each case selects the type spinner at type minus one, shows its panel and then
            // restores its options. A failure inside a case is logged, and the end-option restore
            // below still runs.
            switch (recurType) {
                case "1": // DAILY
                    try{
                        // Only sub type "1" carries a day count in cmrepeatevery. Sub type "2"
                        // just checks its radio, whose listener clears the first daily option.
                        subType = jobj.getString("cmsubrecurrencetype");
                        ((Spinner) findViewById(R.id.spinnerrecurrence)).setSelection(0);
                        showRecurrenceChooseTime(R.id.daily_recur, R.id.weekly_recur, R.id.monthly_recur, R.id.yearly_recur, "1");
                        if (subType.trim().equals("1")) {
                            ((RadioButton) findViewById(R.id.daily_recur_one)).setChecked(true);
                            ((TextView) findViewById(R.id.daily_day)).setText(jobj.getString("cmrepeatevery"));
                        } else if (subType.trim().equals("2")) {
                            ((RadioButton) findViewById(R.id.daily_recur_two)).setChecked(true);
                        }

                    }catch(Exception ob){
                        WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception in case 1 "+ob);
                    }

                    break;
                case "2": // WEEKLY
                    try {

                        ((Spinner) findViewById(R.id.spinnerrecurrence)).setSelection(1);
                        showRecurrenceChooseTime(R.id.weekly_recur, R.id.daily_recur, R.id.monthly_recur, R.id.yearly_recur, "2");
                        ((TextView) findViewById(R.id.weekly_week)).setText(jobj.getString("cmrepeatevery"));
                        // Lights the stored weekday buttons and adds their codes to
                        // weekDayArrayList. The weekly validator later turns that list back into
                        // the cmdayid array.
                        showWeekdaySelected(jobj.getJSONArray("cmdayid"));

                    }catch(Exception ob){
                        WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception in case 2 "+ob);
                    }
                    break;

                case "3": // MONTHLY
                    try{
                        // Sub type "1" restores the day of month from cmdateid and the interval.
                        // Sub type "2" restores the week spinner at cmweekofmonth minus one, the
                        // day spinner through the mapping below, and the interval.
                        subType = jobj.getString("cmsubrecurrencetype");
                        ((Spinner) findViewById(R.id.spinnerrecurrence)).setSelection(2);
                        showRecurrenceChooseTime(R.id.monthly_recur, R.id.daily_recur, R.id.weekly_recur, R.id.yearly_recur, "3");

                        if(subType.trim().equals("1")){
                            ((RadioButton) findViewById(R.id.monthly_recur_one)).setChecked(true);
                            ((EditText) findViewById(R.id.monthly_day)).setText(jobj.getString("cmdateid"));
                            ((EditText) findViewById(R.id.monthly_month)).setText(jobj.getString("cmrepeatevery"));
                        }else if(subType.trim().equals("2")){
                            ((RadioButton) findViewById(R.id.monthly_recur_two)).setChecked(true);
                            ((Spinner) findViewById(R.id.spinner_monthlytype_week)).setSelection(Integer.parseInt(jobj.getString("cmweekofmonth")) - 1);

                            JSONArray dateArray=new JSONArray();
                            try{
                                dateArray=jobj.getJSONArray("cmdayid");
                            }catch(Exception ob){
                                // the day id may be stored as a plain string instead of an array
                                dateArray.put(jobj.getString("cmdayid").replace("[","").replace("]",""));
                            }
                            // Only the last entry of the array is used. With an empty array, dayId
                            // stays "0", which the mapping below turns into position 2.
                            String dayId="0";
                            for(int i=0;i<dateArray.length();i++){
                                dayId=dateArray.get(i).toString();
                            }
                            // Codes 1 to 7 go to positions 3 to 9, and codes 8, 9 and 10 go to
                            // positions 2, 1 and 0. For example, "4" selects 4 + 2 = 6 (Wednesday)
                            // and "9" selects 10 - 9 = 1 (Weekday). The spinner listener then
                            // writes the code back as cmdayid.
                            if(Integer.parseInt(dayId)<8){
                                ((Spinner) findViewById(R.id.spinner_monthly_weekday)).setSelection(Integer.parseInt(dayId)+2);
                            }else{
                                ((Spinner) findViewById(R.id.spinner_monthly_weekday)).setSelection(10-Integer.parseInt(dayId));
                            }
                            ((EditText) findViewById(R.id.monthly_day_of_month)).setText(jobj.getString("cmrepeatevery"));

                        }

                    }catch(Exception ob){
                        WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception in case 3 ."+ob);
                    }
                    break;
                case "4": // YEARLY
                    try{
                        // The yearly interval is restored for both sub types. The month spinner of
                        // the checked option is set to cmmonthofyear minus one.
                        subType = jobj.getString("cmsubrecurrencetype");
                        ((Spinner) findViewById(R.id.spinnerrecurrence)).setSelection(3);
                        showRecurrenceChooseTime(R.id.yearly_recur, R.id.daily_recur, R.id.weekly_recur, R.id.monthly_recur, "4");
                        ((EditText) findViewById(R.id.every_yearly_count)).setText(jobj.getString("cmrepeatevery"));

                        // Checking this radio runs its listener, which resets the month spinner to
                        // January. The next line then selects the stored month, and because this
                        // option is now checked, the spinner listener writes that month to
                        // recurObj.
                        if(subType.trim().equals("1")){
                            ((RadioButton) findViewById(R.id.yearly_recur_one)).setChecked(true);
                            ((Spinner) findViewById(R.id.spinner_yearlymonth_one)).setSelection(Integer.parseInt(jobj.getString("cmmonthofyear")) - 1);
                            ((EditText) findViewById(R.id.yearly_month_date)).setText(jobj.getString("cmdateid"));

                        }else if(subType.trim().equals("2")){
                            ((RadioButton) findViewById(R.id.yearly_recur_two)).setChecked(true);
                            ((Spinner) findViewById(R.id.spinner_yearlymonth_two)).setSelection(Integer.parseInt(jobj.getString("cmmonthofyear")) - 1);
                            ((Spinner) findViewById(R.id.spinner_yearly_week)).setSelection(Integer.parseInt(jobj.getString("cmweekofmonth")) - 1);
                            JSONArray dateArray=new JSONArray();
                            try{
                                dateArray=jobj.getJSONArray("cmdayid");
                            }catch(Exception ob){
                                // the day id may be stored as a plain string instead of an array
                                dateArray.put(jobj.getString("cmdayid").replace("[","").replace("]",""));
                            }
                            // As in the monthly case, only the last cmdayid entry counts, and an
                            // empty array leaves "0", which maps to position 2.
                            String dayId="0";
                            for(int i=0;i<dateArray.length();i++){
                                dayId=dateArray.get(i).toString();
                            }
                            // This uses the same code-to-position mapping as the monthly case. For
                            // example, "1" selects position 3 (Sunday) and "10" selects position 0
                            // (Day).
                            if(Integer.parseInt(dayId)<8){
                                ((Spinner) findViewById(R.id.spinner_yearly_week_day)).setSelection(Integer.parseInt(dayId)+2);
                            }else{
                                ((Spinner) findViewById(R.id.spinner_yearly_week_day)).setSelection(10-Integer.parseInt(dayId));
                            }
                        }
                    }catch(Exception ob){
                        WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception in case 4"+ob);
                    }
                    break;
            }

            // Restores the end option. Checking a radio fires its listener, which stores
            // cmreccurenddatetype. Case "3" reads the enddate extra directly, so that extra must
            // be present when the stored end type is "3".
            switch(endType){
                case "1": // END DATE
                    ((RadioButton) findViewById(R.id.end_date_one)).setChecked(true);
                    break;
                // The occurrence count goes into the edit text, where endDateTypeValidation reads
                // and checks it on Done. Checking the radio afterwards sets end type "2" through
                // its listener.
                case "2": // OCCURENCE
                    try{
                        ((EditText) findViewById(R.id.endate_occurences)).setText(jobj.getString("cmenddateoccurences"));
                        ((RadioButton) findViewById(R.id.end_date_two)).setChecked(true);
                    }catch(Exception ob){
                        WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception ."+ob);
                    }
                    break;
                case "3": // STOP
                    ((TextView) findViewById(R.id.end_date_result)).setText(getIntent().getExtras().get("enddate").toString().trim());
                    ((RadioButton) findViewById(R.id.end_date_three)).setChecked(true);
                    break;
            }
            ((TextView) findViewById(R.id.start_date_result)).setText(getIntent().getExtras().get("startdate").toString().trim());
            try{
                WSLog.writeInfoLog(TAG,"recurrencetype : "+recurType+
                        "\n subrecurrencetype : "+subType+
                        "\n weekDayList : "+jobj.getJSONArray("cmdayid")+
                        "\n enddate : "+endType+
                        "\n daycount : "+jobj.getString("cmrepeatevery")+
                        "\n enddateoccurences : "+jobj.getString("cmenddateoccurences")+
                        "\n enddateresult : "+jobj.getString("cmreccurenddateresult")+
                        "\n startdateresult : "+jobj.getString("cmreccurstartdateresult")+
                        "\n cmmonthofyear : "+jobj.getString("cmmonthofyear")+
                        "\n cmweekofmonth : "+jobj.getString("cmweekofmonth")+
                        "\n cmdayid : "+jobj.getJSONArray("cmdayid")+
                        "\n cmrepeatevery : "+jobj.getString("cmrepeatevery")+
                        "\n cmrepeatevery : "+jobj.getString("cmrepeatevery")+
                        "\n cmdateid : "+jobj.getString("cmdateid")+
                        "\n cmdateid : "+jobj.getString("cmdateid")+
                        "\n cmrepeatevery : "+jobj.getString("cmrepeatevery"));
            }catch(Exception ob){
                // not every key is present for every recurrence type
            }

        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[showFilledRecurrencePage] Exception : "+ob);
        }
    }

    /**
     * Installs the switch listener and, for the type spinner and every monthly and yearly spinner,
     * an adapter over the matching label array and a listener. The listeners write recurObj keys
     * as soon as a position is selected.
     */
    public void showRecurrencePage() {
        try {

            //Switch toggles the recurrence page on and off
            ((CustomSwitch) findViewById(R.id.cm_switch_recur)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Turning the switch on shows the daily panel and sets cmrecurrencetype to
                    // "1". It also moves the type spinner back to daily.
                    if (isChecked == true) {
                        ((TextView) findViewById(R.id.cm_recurrence_status_text)).setText("On");
                        ((LinearLayout) findViewById(R.id.cm_recurrence_off)).setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.cm_recurrence_on)).setVisibility(View.VISIBLE);
                        showRecurrenceChooseTime(R.id.daily_recur, R.id.weekly_recur, R.id.monthly_recur, R.id.yearly_recur, "1");
                        ((Spinner) findViewById(R.id.spinnerrecurrence)).setSelection(0);

                    } else {
                        ((TextView) findViewById(R.id.cm_recurrence_status_text)).setText("Off");
                        ((LinearLayout) findViewById(R.id.cm_recurrence_off)).setVisibility(View.VISIBLE);
                        ((LinearLayout) findViewById(R.id.cm_recurrence_on)).setVisibility(View.GONE);

                    }

                }
            });

            // The positions of this adapter are what the switch in onItemSelected turns into types
            // "1" to "4".
            ArrayAdapter dataAdapter_repeatRecur = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, repeatRecur);
            dataAdapter_repeatRecur.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ((Spinner) findViewById(R.id.spinnerrecurrence)).setAdapter(dataAdapter_repeatRecur);
            ((Spinner) findViewById(R.id.spinnerrecurrence)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Each case shows its panel and sets cmrecurrencetype through
                    // showRecurrenceChooseTime. Default values are loaded only when
                    // recurrenceValue is blank, so while an existing rule is being edited,
                    // changing type shows the panel without filling it.
                    switch (position) {
                        case 0: //DAILY SETTING
                            showRecurrenceChooseTime(R.id.daily_recur, R.id.weekly_recur, R.id.monthly_recur, R.id.yearly_recur, "1");
                            // Daily default: the first option is checked with an interval of 1
                            // day.
                            if (recurrenceValue.trim().equals("")) {
                                ((RadioButton) findViewById(R.id.daily_recur_one)).setChecked(true);
                                ((EditText) findViewById(R.id.daily_day)).setText("1");
                            }
                            break;
                        case 1: //WEEKLY SETTING
                            showRecurrenceChooseTime(R.id.weekly_recur, R.id.daily_recur, R.id.monthly_recur, R.id.yearly_recur, "2");
                            if (recurrenceValue.trim().equals("")) {
                                ((EditText) findViewById(R.id.weekly_week)).setText("1");
                                // Weekly default: an interval of 1 and today's weekday. Calendar's
                                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which
                                // matches the weekday codes showWeekdaySelected expects.
                                Calendar calendar = Calendar.getInstance();
                                int day = calendar.get(Calendar.DAY_OF_WEEK);
                                JSONArray array = new JSONArray();
                                array.put(day);
                                showWeekdaySelected(array);
                            }
                            break;
                        case 2: //MONTHLY SETTING
                            showRecurrenceChooseTime(R.id.monthly_recur, R.id.weekly_recur, R.id.daily_recur, R.id.yearly_recur, "3");
                            if (recurrenceValue.trim().equals("")) {
                                ((RadioButton) findViewById(R.id.monthly_recur_one)).setChecked(true);
                                ((EditText) findViewById(R.id.monthly_month)).setText("1");

                                // Monthly default for option one: an interval of 1 and today's day
                                // of the month, so on the 15th the day field shows "15".
                                Date date = new Date();
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                int day = cal.get(Calendar.DATE);
                                ((EditText) findViewById(R.id.monthly_day)).setText(day + "");

                                // DAY_OF_WEEK plus 2 lands on the matching day label. On a
                                // Tuesday, for example, 3 + 2 selects position 5, which the
                                // spinner listener stores as cmdayid "3".
                                int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                                ((EditText) findViewById(R.id.monthly_day_of_month)).setText("1");
                                ((Spinner) findViewById(R.id.spinner_monthly_weekday)).setSelection(weekDay + 2);
                                // DAY_OF_WEEK_IN_MONTH runs from 1 to 5, so minus one gives a week
                                // position from 0 to 4. The third Tuesday gives 3, which selects
                                // position 2, "Third", and a fifth occurrence selects "Last".
                                int weekval = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                                ((Spinner) findViewById(R.id.spinner_monthlytype_week)).setSelection(weekval - 1);

                            }
                            break;

                        case 3://YEARLY SETTING
                            showRecurrenceChooseTime(R.id.yearly_recur, R.id.weekly_recur, R.id.daily_recur, R.id.monthly_recur, "4");


                            if (recurrenceValue.trim().equals("")) {
                                ((RadioButton) findViewById(R.id.yearly_recur_one)).setChecked(true);
                                ((EditText) findViewById(R.id.every_yearly_count)).setText("1");
                                // Yearly defaults come from today. Calendar.MONTH is zero-based,
                                // so it serves directly as the month spinner position, and both
                                // month spinners get today's month.
                                Date date = new Date();
                                Calendar cal = Calendar.getInstance();
                                cal.setTime(date);
                                int month = cal.get(Calendar.MONTH);
                                int day = cal.get(Calendar.DATE);

                                // The weekday and week-of-month positions are derived exactly as
                                // in the monthly defaults, for example DAY_OF_WEEK 7 (Saturday) +
                                // 2 = position 9.
                                int weekDay = cal.get(Calendar.DAY_OF_WEEK);
                                ((EditText) findViewById(R.id.yearly_month_date)).setText(day + "");
                                ((Spinner) findViewById(R.id.spinner_yearlymonth_one)).setSelection(month);
                                ((Spinner) findViewById(R.id.spinner_yearlymonth_two)).setSelection(month);
                                ((Spinner) findViewById(R.id.spinner_yearly_week_day)).setSelection(weekDay + 2);
                                int weekval = cal.get(Calendar.DAY_OF_WEEK_IN_MONTH);
                                ((Spinner) findViewById(R.id.spinner_yearly_week)).setSelection(weekval - 1);
                            }

                            break;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            //MONTHLY SETTING
            ArrayAdapter dataAdapterWeekRecurMonth = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, spinner_yearly_weekRecur);
            // Drop down layout style - list view with radio button
            dataAdapterWeekRecurMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            ((Spinner) findViewById(R.id.spinner_monthlytype_week)).setAdapter(dataAdapterWeekRecurMonth);
            ((Spinner) findViewById(R.id.spinner_monthlytype_week)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Writes cmweekofmonth on every selection, whichever monthly option is
                    // checked. The monthly validator rewrites it from this spinner when option two
                    // is chosen.
                    monthlyWeekSetting(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // The monthly day spinner uses the same day labels and the same setter as the yearly
            // day spinner, so both write the one cmdayid key.
            ArrayAdapter dataAdapterWeekDayRecurMonth = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, spinner_yearly_week_dayRecur);
            // Drop down layout style - list view with radio button
            dataAdapterWeekDayRecurMonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            ((Spinner) findViewById(R.id.spinner_monthly_weekday)).setAdapter(dataAdapterWeekDayRecurMonth);
            ((Spinner) findViewById(R.id.spinner_monthly_weekday)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Writes cmdayid on every selection, even while monthly option one is checked.
                    // For example, position 1 stores "9" (Weekday).
                    yearlyWeekDaySetting(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // YEARLY SETTING
            ArrayAdapter dataAdapter_yearlymonth = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, spinner_yearlymonth_one);
            // Drop down layout style - list view with radio button
            dataAdapter_yearlymonth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            ((Spinner) findViewById(R.id.spinner_yearlymonth_one)).setAdapter(dataAdapter_yearlymonth);

            ((Spinner) findViewById(R.id.spinner_yearlymonth_one)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The month is written only while its own option is checked. Both yearly month
                    // spinners share cmmonthofyear, so this gate keeps the idle spinner from
                    // replacing the active choice.
                    if (((RadioButton) findViewById(R.id.yearly_recur_one)).isChecked()) {
                        yearlyMonthSetting(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ArrayAdapter dataAdapter_yearlymonth_two = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, spinner_yearlymonth_one);
            // Drop down layout style - list view with radio button
            dataAdapter_yearlymonth_two.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            ((Spinner) findViewById(R.id.spinner_yearlymonth_two)).setAdapter(dataAdapter_yearlymonth_two);

            ((Spinner) findViewById(R.id.spinner_yearlymonth_two)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Same gating as the first month spinner, tied to the second yearly option.
                    if (((RadioButton) findViewById(R.id.yearly_recur_two)).isChecked()) {
                        yearlyMonthSetting(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ArrayAdapter dataAdapterWeekRecur = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, spinner_yearly_weekRecur);
            // Drop down layout style - list view with radio button
            dataAdapterWeekRecur.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            ((Spinner) findViewById(R.id.spinner_yearly_week)).setAdapter(dataAdapterWeekRecur);
            ((Spinner) findViewById(R.id.spinner_yearly_week)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // This spinner shares monthlyWeekSetting with spinner_monthlytype_week. Both
                    // write cmweekofmonth, so whichever spinner fired last holds the value until
                    // Done writes it from the spinners of the selected option.
                    monthlyWeekSetting(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            ArrayAdapter dataAdapterWeekDayRecur = new ArrayAdapter(CMRecurrenceActivity.this, android.R.layout.simple_spinner_item, spinner_yearly_week_dayRecur);
            // Drop down layout style - list view with radio button
            dataAdapterWeekDayRecur.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            ((Spinner) findViewById(R.id.spinner_yearly_week_day)).setAdapter(dataAdapterWeekDayRecur);
            ((Spinner) findViewById(R.id.spinner_yearly_week_day)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Uses the same setter as the monthly day spinner. The yearly validator
                    // rewrites cmdayid from this spinner when option two is chosen.
                    yearlyWeekDaySetting(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showRecurrencePage] Exception : " + e);
        }
    }

    /**
     * Sets both date fields to today and wires the two date containers, the three end-option
     * radios and the daily, monthly and yearly option radios. Each radio listener acts only when
     * isChecked is true and writes the recurObj keys tied to that choice.
     */
    public void doOperationOnClik(){

        try {

            Date date = new Date();
            String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(date);
            ((TextView) findViewById(R.id.start_date_result)).setText(currentDate);
            ((TextView) findViewById(R.id.end_date_result)).setText(currentDate);

            // Seeds cmreccurenddatetype from whichever end option the layout starts with checked.
            // If neither the first nor the third is checked, the key stays absent until a radio
            // listener sets it.
            if (((RadioButton) findViewById(R.id.end_date_three)).isChecked()) {
                try {
                    recurObj.put("cmreccurenddatetype", "3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (((RadioButton) findViewById(R.id.end_date_one)).isChecked()) {
                try {
                    recurObj.put("cmreccurenddatetype", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            ((LinearLayout) findViewById(R.id.container_startdate)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the start container opens the date picker for the start field.
                        // endDateTypeValidation later parses that field as yyyy-MM-dd.
                        showDatePickerPage((TextView) findViewById(R.id.start_date_result));
                    } catch (Exception o) {
                        WSLog.writeErrLog(TAG, "[cmNewSessionNotificationReceiver] Exception : " + o);
                    }

                }
            });

            ((LinearLayout) findViewById(R.id.container_enddate)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Tapping the end container does the same for the end field, which the
                        // third end option and Done both read.
                        showDatePickerPage((TextView) findViewById(R.id.end_date_result));
                    } catch (Exception o) {
                        WSLog.writeErrLog(TAG, "[cmNewSessionNotificationReceiver] Exception : " + o);
                    }

                }
            });
            //first radio button in end date container in recurrence page
            ((RadioButton) findViewById(R.id.end_date_one)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // The end-date buttons are kept exclusive in code. showSelectedradioButton
                    // unchecks the other two, whose listeners then get isChecked == false and do nothing,
                    // so the calls do not loop.
                    if (isChecked == true) {
                        showSelectedradioButton(R.id.end_date_one, R.id.end_date_two, R.id.end_date_three);
                        try {
                            // End type "1" stores no date of its own. endDateTypeValidation writes
                            // both date strings on Done, whichever end type is chosen.
                            recurObj.put("cmreccurenddatetype", "1");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                }
            });

            //second radio button in end date container in recurrence page
            ((RadioButton) findViewById(R.id.end_date_two)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked == true) {
                        showSelectedradioButton(R.id.end_date_two, R.id.end_date_one, R.id.end_date_three);
                        try {
                            // End type "2" depends on the count in endate_occurences, which
                            // endDateTypeValidation checks and stores as cmenddateoccurences.
                            recurObj.put("cmreccurenddatetype", "2");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
            //third radio button in end date container in recurrence page
            ((RadioButton) findViewById(R.id.end_date_three)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked == true) {
                        showSelectedradioButton(R.id.end_date_three, R.id.end_date_two, R.id.end_date_one);
                        try {
                            recurObj.put("cmreccurenddatetype", "3");
                            // The end date is copied at the moment the option is checked.
                            // endDateTypeValidation copies it again on Done, so a date picked
                            // later is still captured.
                            recurObj.put("cmreccurenddateresult", ((TextView) findViewById(R.id.end_date_result)).getText().toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });


            //first radiobutton in daily container in recurrence page
            ((RadioButton) findViewById(R.id.daily_recur_one)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Keeps the two daily options exclusive in code. Checking an already-checked
                    // button does not fire the listener again, and the other button's listener
                    // receives false and does nothing.
                    if (isChecked == true) {
                        ((RadioButton) findViewById(R.id.daily_recur_two)).setChecked(false);
                        ((RadioButton) findViewById(R.id.daily_recur_one)).setChecked(true);
                    }

                }
            });

            //second radio button in daily container in recurrence page
            ((RadioButton) findViewById(R.id.daily_recur_two)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // Mirror of the first daily option, with the roles swapped.
                    if (isChecked == true) {
                        ((RadioButton) findViewById(R.id.daily_recur_two)).setChecked(true);
                        ((RadioButton) findViewById(R.id.daily_recur_one)).setChecked(false);
                    }

                }
            });

            //first radio button in monthly container in recurrence page
            ((RadioButton) findViewById(R.id.monthly_recur_one)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked == true) {
                        ((RadioButton) findViewById(R.id.monthly_recur_one)).setChecked(true);
                        ((RadioButton) findViewById(R.id.monthly_recur_two)).setChecked(false);
                        // Option one is day of month, so the week and day keys left by option two
                        // are dropped. Removing a key that is not there does nothing.
                        try {
                            recurObj.remove("cmweekofmonth");
                            recurObj.remove("cmdayid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            //second radio button in monthly container in recurrence page
            ((RadioButton) findViewById(R.id.monthly_recur_two)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked == true) {
                        ((RadioButton) findViewById(R.id.monthly_recur_one)).setChecked(false);
                        ((RadioButton) findViewById(R.id.monthly_recur_two)).setChecked(true);
                        try {
                            // Placeholders "1" (First) and "10" (Day) until a spinner selection or
                            // the monthly validator replaces them with the selected positions.
                            recurObj.put("cmweekofmonth", "1");
                            recurObj.put("cmdayid", "10");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            //first radio button in yearly container in recurrence page
            ((RadioButton) findViewById(R.id.yearly_recur_one)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked == true) {
                        ((RadioButton) findViewById(R.id.yearly_recur_one)).setChecked(true);
                        ((RadioButton) findViewById(R.id.yearly_recur_two)).setChecked(false);
                        try {
                            // Resets the month to January both in recurObj and on the spinner. The
                            // week and day keys belong to option two and are removed. Later month
                            // selections are written because this option is now checked.
                            recurObj.put("cmmonthofyear", "1");
                            recurObj.remove("cmweekofmonth");
                            recurObj.remove("cmdayid");
                            ((Spinner) findViewById(R.id.spinner_yearlymonth_one)).setSelection(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            //second radio button in yearly container in recurrence page
            ((RadioButton) findViewById(R.id.yearly_recur_two)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    if (isChecked == true) {
                        ((RadioButton) findViewById(R.id.yearly_recur_one)).setChecked(false);
                        ((RadioButton) findViewById(R.id.yearly_recur_two)).setChecked(true);
                        try {
                            // Option two also restarts at January but keeps any cmweekofmonth and
                            // cmdayid. The yearly validator rewrites both from its spinners on
                            // Done.
                            recurObj.put("cmmonthofyear", "1");
                            ((Spinner) findViewById(R.id.spinner_yearlymonth_two)).setSelection(0);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[doOperationOnClik] Exception : "+ob);
        }
    }


    public void showDatePickerPage(TextView view){
        try{
            // Creates the picker fragment nested in ConnectMeSessionFragment, places the target
            // TextView in its result field and shows it under the tag "datePicker".
            ConnectMeSessionFragment.DatePickerFragment datePickerFragment = new ConnectMeSessionFragment.DatePickerFragment();
            datePickerFragment.result = view;

            datePickerFragment.show(getSupportFragmentManager(), "datePicker");
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[showDatePickerPage] Exception : "+ob);
        }
    }

    //Method for changing color of week day selected in recurrence page
    public void doOperationForWeeklyRecurrence(View view){
        // Toggles the tapped day's selected state and background, then adds or removes its code,
        // from "1" for Sunday to "7" for Saturday, in weekDayArrayList. Because the toggle and the
        // list change stay paired, each selection adds a code once.
        try{
            if(view.isSelected()==true){
                view.setSelected(false);
                view.setBackground(null);
                view.setBackgroundResource(R.drawable.cm_weekly_recur_inactive);
            }else{
                view.setSelected(true);
                view.setBackground(null);
                view.setBackgroundResource(R.drawable.cm_weekly_recur_active);
            }


            // Views are matched by identity against the layout's day containers. A view that
            // matches none still toggles its look but changes no code.
            if(view==(LinearLayout) findViewById(R.id.sunday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("1");
                }else{
                    // remove(Object) drops the first equal string, so one removal undoes exactly
                    // one add of that code.
                    weekDayArrayList.remove("1");
                }
            }else if(view==(LinearLayout) findViewById(R.id.monday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("2");
                }else{
                    weekDayArrayList.remove("2");
                }
            }else if(view==(LinearLayout) findViewById(R.id.tuesday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("3");
                }else{
                    weekDayArrayList.remove("3");
                }
            }else if(view==(LinearLayout) findViewById(R.id.wednesday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("4");
                }else{
                    weekDayArrayList.remove("4");
                }
            }else if(view==(LinearLayout) findViewById(R.id.thursday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("5");
                }else{
                    weekDayArrayList.remove("5");
                }
            }else if(view==(LinearLayout) findViewById(R.id.friday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("6");
                }else{
                    weekDayArrayList.remove("6");
                }
            }else if(view==(LinearLayout) findViewById(R.id.saturday)){
                if(view.isSelected()==true){
                    weekDayArrayList.add("7");
                }else{
                    weekDayArrayList.remove("7");
                }
            }
            WSLog.writeInfoLog(TAG,"  weekDayArrayList.size : "+weekDayArrayList.size() +" :  weekDayArrayList : "+weekDayArrayList);

        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[doOperationForWeeklyRecurrence] Exception : "+ob);
        }
    }

    private void weekDayButtonChange(int id,boolean condition, int color){
        try{
            // Acts only on a button that is not yet selected and never deselects one. Restoring
            // codes therefore cannot switch off a day that is already chosen. condition and color
            // become the selected state and the background.
            if(((LinearLayout) findViewById(id)).isSelected()==false){
                ((LinearLayout) findViewById(id)).setSelected(condition);
                ((LinearLayout) findViewById(id)).setBackground(null);
                ((LinearLayout) findViewById(id)).setBackgroundResource(color);
            }
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[weekDayButtonChange] Exception : "+ob);
        }
    }

    /**
     * Shows the first panel, hides the other three and records type in cmrecurrencetype. Callers
     * pass the panels in different orders, but the first id is the one made visible.
     */
    private void showRecurrenceChooseTime(int viewId,int alphaViewId,int secondViewId,int thirdViewId, String type){
        try{
            ((LinearLayout) findViewById(viewId)).setVisibility(View.VISIBLE);

            ((LinearLayout) findViewById(alphaViewId)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(secondViewId)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(thirdViewId)).setVisibility(View.GONE);
            try{
                recurObj.put("cmrecurrencetype", type);
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[showRecurrenceChooseTime] Exception : "+ob);
        }
    }

    private void showSelectedradioButton(int checkId,int unCheckId,int unCheckId2){
        // Checks one end radio and clears the other two. setChecked notifies listeners only when
        // the state really changes, so the cleared buttons' listeners see false and return at
        // once.
        try{
            ((RadioButton) findViewById(checkId)).setChecked(true);
            ((RadioButton) findViewById(unCheckId)).setChecked(false);
            ((RadioButton) findViewById(unCheckId2)).setChecked(false);
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[showSelectedradioButton] Exception : "+ob);
        }
    }

    private void yearlyMonthSetting(int position){
        // Stores month position p as cmmonthofyear p + 1. Position 1 gives "2" (February), and
        // positions outside 0 to 11 leave the key unchanged.
        switch(position){
            case 0: // January
                try {
                    recurObj.put("cmmonthofyear", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1: // February
                try {
                    recurObj.put("cmmonthofyear", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2: // March
                try {
                    recurObj.put("cmmonthofyear", "3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3: // April
                try {
                    recurObj.put("cmmonthofyear", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4: // May
                try {
                    recurObj.put("cmmonthofyear", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5: // June
                try {
                    recurObj.put("cmmonthofyear", "6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6: // July
                try {
                    recurObj.put("cmmonthofyear", "7");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7: // August
                try {
                    recurObj.put("cmmonthofyear", "8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8: // September
                try {
                    recurObj.put("cmmonthofyear", "9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9: // October
                try {
                    recurObj.put("cmmonthofyear", "10");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 10: // November
                try {
                    recurObj.put("cmmonthofyear", "11");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 11: // December
                try {
                    recurObj.put("cmmonthofyear", "12");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

        }
    }

    private void monthlyWeekSetting(int position){
        // Stores week position p as cmweekofmonth p + 1. Position 4, "Last", becomes "5", and
        // other positions leave the key unchanged.
        switch(position){
            case 0: // First
                try {
                    recurObj.put("cmweekofmonth", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1: // Second
                try {
                    recurObj.put("cmweekofmonth", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2: // Third
                try {
                    recurObj.put("cmweekofmonth", "3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3: // Fourth
                try {
                    recurObj.put("cmweekofmonth", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4: // Last
                try {
                    recurObj.put("cmweekofmonth", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    private void yearlyWeekDaySetting(int position){
        // Turns a day spinner position into cmdayid as a single string, not an array: positions 3
        // to 9 become "1" to "7", and positions 0, 1 and 2 become "10", "9" and "8". Any other
        // position leaves the key unchanged.
        switch(position){
            case 0: //Day
                try {
                    recurObj.put("cmdayid", "10");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 1: //Weekday
                try {
                    recurObj.put("cmdayid", "9");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 2: //Weekend Day
                try {
                    recurObj.put("cmdayid", "8");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 3: // Sunday
                try {
                    recurObj.put("cmdayid", "1");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 4: // Monday
                try {
                    recurObj.put("cmdayid", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 5: // Tuesday
                try {
                    recurObj.put("cmdayid", "3");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 6: // Wednesday
                try {
                    recurObj.put("cmdayid", "4");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 7: // Thursday
                try {
                    recurObj.put("cmdayid", "5");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 8: // Friday
                try {
                    recurObj.put("cmdayid", "6");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 9: // Saturday
                try {
                    recurObj.put("cmdayid", "7");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;


        }
    }

    /**
     * Restores the weekday buttons from saved ids. Non-blank entries not already in the list are
     * appended to it even
     * if they are not "1" to "7", but only those codes change a button. The list is appended to,
     * not cleared.
     */
    private void showWeekdaySelected(JSONArray weekDayList){
        try{
            for(int i=0;i<weekDayList.length();i++){
                String date=weekDayList.get(i).toString();
                // Trimming before the contains check keeps " 3" and "3" from both being added.
                // Blank entries are never added.
                if(!date.trim().equals("") && !weekDayArrayList.contains(date.trim())){
                    weekDayArrayList.add(date.trim());
                }
                switch (date.trim()){
                    case "1":
                        weekDayButtonChange(R.id.sunday,true, R.drawable.cm_weekly_recur_active);
                        break;
                    case "2":
                        weekDayButtonChange(R.id.monday,true, R.drawable.cm_weekly_recur_active);
                        break;
                    case "3":
                        weekDayButtonChange(R.id.tuesday,true, R.drawable.cm_weekly_recur_active);
                        break;
                    case "4":
                        weekDayButtonChange(R.id.wednesday,true, R.drawable.cm_weekly_recur_active);
                        break;
                    case "5":
                        weekDayButtonChange(R.id.thursday,true, R.drawable.cm_weekly_recur_active);
                        break;
                    case "6":
                        weekDayButtonChange(R.id.friday,true, R.drawable.cm_weekly_recur_active);
                        break;
                    case "7":
                        weekDayButtonChange(R.id.saturday,true, R.drawable.cm_weekly_recur_active);
                        break;
                }
            }
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[showWeekdaySelected] Exception : "+ob);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_me, menu);
        // Reuses the connect-me menu. Of these two items, only Done is left visible.
        menu.findItem(R.id.cm_copy).setVisible(false);
        menu.findItem(R.id.menu_done).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home behaves like Back and returns the incoming value unchanged.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;

            // This case has no return of its own, so after validation the call falls through to
            // super.onOptionsItemSelected.
            case R.id.menu_done:
                doValidationRecurrence();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {

        // Back discards all edits: the result is the recurrence extra received at start, trimmed,
        // with RESULT_OK. It requires that extra to be present, because get would return null and
        // toString would throw.
        Intent intent = new Intent();
        WSLog.writeInfoLog(TAG,"onBackPressed :: recurrence ::::::::::::"+getIntent().getExtras().get("recurrence").toString().trim());
        intent.putExtra("recurrence", getIntent().getExtras().get("recurrence").toString().trim());
        setResult(Activity.RESULT_OK, intent);
        APPMediator.getInstance().hideKeyBoard(CMRecurrenceActivity.this);
        finish();
    }

    public void doValidationRecurrence(){
        try{
            // With the switch off, the result is an empty recurrence string, whatever recurObj
            // holds.
            if(((CustomSwitch) findViewById(R.id.cm_switch_recur)).isChecked()==false){
                Intent intent=new Intent();
                intent.putExtra("recurrence","");
                setResult(Activity.RESULT_OK, intent);
                finish();
                return;
            }

            // cmrecurrencetype is set by showRecurrenceChooseTime whenever a panel is shown. If it
            // was never set, getString throws, the outer catch logs it and the screen stays open.
            String recurrenceType = recurObj.getString("cmrecurrencetype");
            WSLog.writeErrLog(TAG,"[doValidationRecurrence] recurrenceType : "+recurrenceType);

            boolean isValidationCall=false;
            // An unknown type leaves isValidationCall false, so Done does nothing and shows no
            // message.
            switch (recurrenceType){
                case "1":
                    isValidationCall=dailyRecurrenceValiadtion();
                    break;
                case "2":
                    isValidationCall=weekRecurrencevalidation();
                    break;
                case "3":
                    isValidationCall=monthlyRecurrenceValidation();
                    break;
                case "4":
                    isValidationCall=yearlyRecurrenceValidation();
                    break;
            }
            if(!isValidationCall) {
                return;
            }
            // The end check runs only after the pattern has passed. It also adds the start and end
            // date strings to recurObj.
            if(!endDateTypeValidation()) {
                return;
            }

            try{
                Intent intent=new Intent();
                // The string is built only after both validators have written into recurObj, so it
                // contains their keys along with those the listeners set earlier.
                recurrenceValue=recurObj.toString();
                if(((CustomSwitch) findViewById(R.id.cm_switch_recur)).isChecked()==false){
                    recurrenceValue="";
                }
                WSLog.writeInfoLog(TAG,"[doValidationRecurrence] recurrence = "+recurrenceValue);
                intent.putExtra("recurrence",recurrenceValue.trim());
                setResult(Activity.RESULT_OK, intent);
                finish();

            }catch(Exception ob){
                WSLog.writeErrLog(TAG,"[onMenuDone] Exception : "+ob);
            }
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[doValidationRecurrence] Exception : "+ob);
        }
    }

    private boolean dailyRecurrenceValiadtion(){
        try{
            // Requires one daily option to be checked. Option one rejects an interval text that
            // trims to "", "0", "00" or "000". The check compares text, not numbers, and the
            // stored cmrepeatevery is the untrimmed text.
            if (((RadioButton) findViewById(R.id.daily_recur_one)).isChecked() == false && ((RadioButton) findViewById(R.id.daily_recur_two)).isChecked() == false) {
                new AlertDialog.Builder(CMRecurrenceActivity.this)
                        .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                        .setPositiveButton("Ok", null)
                        .show();
                return false;
            } else if (((RadioButton) findViewById(R.id.daily_recur_one)).isChecked() == true) {
                WSLog.writeInfoLog(TAG,"daily text....."+((TextView) findViewById(R.id.daily_day)).getText().toString());
                if (((TextView) findViewById(R.id.daily_day)).getText().toString().trim().equals("") || ((TextView) findViewById(R.id.daily_day)).getText().toString().trim().equals("0")
                        || ((TextView) findViewById(R.id.daily_day)).getText().toString().trim().equals("00") || ((TextView) findViewById(R.id.daily_day)).getText().toString().trim().equals("000")) {
                    new AlertDialog.Builder(CMRecurrenceActivity.this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                            .setPositiveButton("Ok", null)
                            .show();
                    return false;
                } else {
                    recurObj.put("cmsubrecurrencetype", "1");
                    recurObj.put("cmrepeatevery", ((TextView) findViewById(R.id.daily_day)).getText().toString());
                }
            } else if (((RadioButton) findViewById(R.id.daily_recur_two)).isChecked() == true) {
                recurObj.put("cmsubrecurrencetype", "2");
            }
        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[dailyrecurrenceValiadtion] Exception : "+ob);
        }
        // Reaching this point, even after a logged exception, counts as valid.
        return true;
    }

    private boolean weekRecurrencevalidation(){
        try{
            // cmdayid is rebuilt from weekDayArrayList before the check, so recurObj is updated
            // even when validation then fails.
            JSONArray weekday = new JSONArray();//receiver list
            for (Object mListItem : weekDayArrayList)
            {
                weekday.put(mListItem);
            }
            try {
                recurObj.put("cmdayid", weekday);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            WSLog.writeInfoLog(TAG, "weekly text....." + ((TextView) findViewById(R.id.weekly_week)).getText().toString());
            // Rejects an interval text that trims to "", "0" or "00", and an empty day list. The
            // stored interval is the untrimmed text.
            if (((TextView) findViewById(R.id.weekly_week)).getText().toString().trim().equals("") || ((TextView) findViewById(R.id.weekly_week)).getText().toString().trim().equals("0")
                    || ((TextView) findViewById(R.id.weekly_week)).getText().toString().trim().equals("00") || weekDayArrayList.size() == 0) {
                new AlertDialog.Builder(CMRecurrenceActivity.this)
                        .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                        .setPositiveButton("Ok", null)
                        .show();
                return false;
            } else {

                recurObj.put("cmrepeatevery", ((TextView) findViewById(R.id.weekly_week)).getText().toString());

            }

        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[weekRecurrencevalidation] Exception : "+ob);
        }
        return true;
    }

    private boolean monthlyRecurrenceValidation(){
        try{
            if (((RadioButton) findViewById(R.id.monthly_recur_one)).isChecked() == false && ((RadioButton) findViewById(R.id.monthly_recur_two)).isChecked() == false) {
                new AlertDialog.Builder(CMRecurrenceActivity.this)
                        .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                        .setPositiveButton("Ok", null)
                        .show();
                return false;
            } else if (((RadioButton) findViewById(R.id.monthly_recur_one)).isChecked() == true) {
                // Option one rejects a blank, "0" or "00" in either the day field or the interval
                // field.
                if (((EditText) findViewById(R.id.monthly_day)).getText().toString().trim().equals("") || ((EditText) findViewById(R.id.monthly_day)).getText().toString().trim().equals("0") || ((EditText) findViewById(R.id.monthly_day)).getText().toString().trim().equals("00")
                        || ((EditText) findViewById(R.id.monthly_month)).getText().toString().trim().equals("") || ((EditText) findViewById(R.id.monthly_month)).getText().toString().trim().equals("0") || ((EditText) findViewById(R.id.monthly_month)).getText().toString().trim().equals("00")) {
                    new AlertDialog.Builder(CMRecurrenceActivity.this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                            .setPositiveButton("Ok", null)
                            .show();
                    return false;
                } else {
                    try{
                        // A day above 31 is refused. Text that is not a number throws, is logged,
                        // and the values are still stored below.
                        if (Integer.parseInt(((EditText) findViewById(R.id.monthly_day)).getText().toString().trim()) > 31) {
                            new AlertDialog.Builder(CMRecurrenceActivity.this)
                                    .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                                    .setPositiveButton("Ok", null)
                                    .show();
                            return false;
                        }
                        // Days 29 to 31 only show a notice built from the entered day. They do not
                        // return false, so Done can still finish.
                        if(Integer.parseInt(((EditText) findViewById(R.id.monthly_day)).getText().toString().trim())==29 ||
                                Integer.parseInt(((EditText) findViewById(R.id.monthly_day)).getText().toString().trim())==30 ||
                                Integer.parseInt(((EditText) findViewById(R.id.monthly_day)).getText().toString().trim())==31){
                            new AlertDialog.Builder(CMRecurrenceActivity.this)
                                    .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_MONTHLY_RECURRENCE_PATTERN_ONE+((EditText) findViewById(R.id.monthly_day)).getText().toString().trim()+WorldSmartAlerts.ALERTDIALOG_MESSAGE_MONTHLY_RECURRENCE_PATTERN_TWO)
                                    .setPositiveButton("Ok", null)
                                    .show();

                        }
                    }catch(Exception ob){
                        WSLog.writeErrLog(TAG,"Exception in getting Max date of Month : "+ob);
                    }
                    recurObj.put("cmsubrecurrencetype", "1");
                    recurObj.put("cmdateid", ((EditText) findViewById(R.id.monthly_day)).getText().toString().trim());
                    recurObj.put("cmrepeatevery", ((EditText) findViewById(R.id.monthly_month)).getText().toString().trim());
                }
            } else if (((RadioButton) findViewById(R.id.monthly_recur_two)).isChecked() == true) {

                // Sub type "2" checks only the interval here; the week and day keys are read from
                // the monthly spinners when it passes.
                if (((EditText) findViewById(R.id.monthly_day_of_month)).getText().toString().trim().equals("") || ((EditText) findViewById(R.id.monthly_day_of_month)).getText().toString().trim().equals("0") || ((EditText) findViewById(R.id.monthly_day_of_month)).getText().toString().trim().equals("00")) {
                    new AlertDialog.Builder(CMRecurrenceActivity.this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                            .setPositiveButton("Ok", null)
                            .show();
                    return false;
                } else {
                    recurObj.put("cmsubrecurrencetype", "2");
                    recurObj.put("cmrepeatevery", ((EditText) findViewById(R.id.monthly_day_of_month)).getText().toString().trim());
                    // Week position 0 and day position 1, for instance, give cmweekofmonth "1" and
                    // cmdayid "9". These overwrite whatever the yearly spinners last wrote to the
                    // shared keys.
                    monthlyWeekSetting(((Spinner) findViewById(R.id.spinner_monthlytype_week)).getSelectedItemPosition());
                    yearlyWeekDaySetting(((Spinner) findViewById(R.id.spinner_monthly_weekday)).getSelectedItemPosition());
                }
            }

        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[monthlyRecurrenceValidation] Exception : "+ob);
        }
        return true;
    }

    private boolean yearlyRecurrenceValidation(){
        try{
            // The yearly interval is checked first, for "", "0" or "00", and only then whether an
            // option is checked.
            if (((EditText) findViewById(R.id.every_yearly_count)).getText().toString().trim().equals("") || ((EditText) findViewById(R.id.every_yearly_count)).getText().toString().trim().equals("0") || ((EditText) findViewById(R.id.every_yearly_count)).getText().toString().trim().equals("00")) {
                new AlertDialog.Builder(CMRecurrenceActivity.this)
                        .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                        .setPositiveButton("Ok", null)
                        .show();
                return false;
            } else if (((RadioButton) findViewById(R.id.yearly_recur_one)).isChecked() == false && ((RadioButton) findViewById(R.id.yearly_recur_two)).isChecked() == false) {
                new AlertDialog.Builder(CMRecurrenceActivity.this)
                        .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                        .setPositiveButton("Ok", null)
                        .show();
                return false;
            } else {

                if (((RadioButton) findViewById(R.id.yearly_recur_one)).isChecked() == true) {

                    if (((EditText) findViewById(R.id.yearly_month_date)).getText().toString().trim().equals("") || ((EditText) findViewById(R.id.yearly_month_date)).getText().toString().trim().equals("0") || ((EditText) findViewById(R.id.yearly_month_date)).getText().toString().trim().equals("00")) {
                        new AlertDialog.Builder(CMRecurrenceActivity.this)
                                .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                                .setPositiveButton("Ok", null)
                                .show();
                        return false;
                    } else {
                        try{
                            Calendar calendar = Calendar.getInstance();
                            // The month length comes from the year in the start field, the text
                            // before its first hyphen, and the cmmonthofyear in recurObj, made
                            // zero-based. A start year that is a leap year with cmmonthofyear "2"
                            // gives 29, so 30 is refused. A parse failure is logged and the day is
                            // accepted.
                            calendar.set(Integer.parseInt(((TextView) findViewById(R.id.start_date_result)).getText().toString().trim().split("-")[0]), Integer.parseInt(recurObj.getString("cmmonthofyear").toString()) - 1, 1);
                            int maxDates = calendar.getActualMaximum(Calendar.DATE);
                            if(maxDates<Integer.parseInt(((EditText) findViewById(R.id.yearly_month_date)).getText().toString().trim())){
                                new AlertDialog.Builder(CMRecurrenceActivity.this)
                                        .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                                        .setPositiveButton("Ok", null)
                                        .show();
                                return false;
                            }
                        }catch(Exception ob){
                            WSLog.writeErrLog(TAG,"Exception in getting Max date of Month : "+ob);
                        }

                        recurObj.put("cmdateid", ((EditText) findViewById(R.id.yearly_month_date)).getText().toString().trim());
                        recurObj.put("cmsubrecurrencetype", "1");

                    }
                } else if (((RadioButton) findViewById(R.id.yearly_recur_two)).isChecked() == true) {
                    // Option two stores no date. The week and day keys are read from the yearly
                    // spinners, for example positions 4 and 3 give "5" and "1".
                    recurObj.put("cmsubrecurrencetype", "2");
                    monthlyWeekSetting(((Spinner) findViewById(R.id.spinner_yearly_week)).getSelectedItemPosition());
                    yearlyWeekDaySetting(((Spinner) findViewById(R.id.spinner_yearly_week_day)).getSelectedItemPosition());
                }
                // The interval is stored trimmed for both yearly options.
                recurObj.put("cmrepeatevery", ((EditText) findViewById(R.id.every_yearly_count)).getText().toString().trim());
            }

        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[yearlyRecurrenceValidation] Exception : "+ob);
        }
        return true;
    }

    private boolean endDateTypeValidation(){
        try{
            // Only options two and three have checks. Option one passes straight to storing the
            // date strings.
            if (((RadioButton) findViewById(R.id.end_date_two)).isChecked() == true) {

                WSLog.writeInfoLog(TAG,"nonofoccuenrce............ "+ ((EditText) findViewById(R.id.endate_occurences)).getText().toString().trim());
                if (((EditText) findViewById(R.id.endate_occurences)).getText().toString().trim().equals("") || ((EditText) findViewById(R.id.endate_occurences)).getText().toString().trim().equals("0")
                        || ((EditText) findViewById(R.id.endate_occurences)).getText().toString().trim().equals("00") || ((EditText) findViewById(R.id.endate_occurences)).getText().toString().trim().equals("000")) {
                    new AlertDialog.Builder(CMRecurrenceActivity.this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_PATTERN)
                            .setPositiveButton("Ok", null)
                            .show();
                    return false;
                } else {
                    // The count is stored untrimmed. It passed the same four text checks that
                    // daily option one uses.
                    recurObj.put("cmenddateoccurences", ((EditText) findViewById(R.id.endate_occurences)).getText().toString());
                }

            } else if (((RadioButton) findViewById(R.id.end_date_three)).isChecked() == true) {
                Date selectedFromDate = new Date();
                Date selectedToDate = new Date();
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    selectedFromDate = sdf.parse(((TextView) findViewById(R.id.start_date_result)).getText().toString());
                    selectedToDate = sdf.parse(((TextView) findViewById(R.id.end_date_result)).getText().toString());
                } catch (Exception o) {
                    // unparsable dates fall back to the current date
                }
                // An empty end field is caught here, after the parse attempt, with its own
                // message.
                if (((TextView) findViewById(R.id.end_date_result)).getText().toString().equals("")) {
                    new AlertDialog.Builder(CMRecurrenceActivity.this)
                            .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_ENDDATE_ENTER)
                            .setPositiveButton("Ok", null)
                            .show();
                    return false;
                }
                try{
                    // A start after the end is refused. Equal dates pass, because compareTo then
                    // returns 0.
                    if (selectedFromDate.compareTo(selectedToDate) > 0) {
                        new AlertDialog.Builder(CMRecurrenceActivity.this)
                                .setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_RECURRENCE_ENDDATE)
                                .setPositiveButton("Ok", null)
                                .show();
                        return false;
                    }
                }catch(Exception ob){
                    // ignored, the dates are accepted as they are
                }

            }

            // Both date strings are written for every end type, exactly as the fields show them.
            // An exception in this method is logged and true is still returned.
            recurObj.put("cmreccurstartdateresult", ((TextView) findViewById(R.id.start_date_result)).getText().toString());
            recurObj.put("cmreccurenddateresult", ((TextView) findViewById(R.id.end_date_result)).getText().toString());

        }catch(Exception ob){
            WSLog.writeErrLog(TAG,"[endDateTypeValidation] Exception : "+ob);
        }
        return true;
    }

}
