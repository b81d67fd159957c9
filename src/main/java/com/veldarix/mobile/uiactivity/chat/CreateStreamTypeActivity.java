/*
 * Lets the user choose a team's stream type (temporary, display, private, global or public) and
 * its attributes, for a new team or an edit of an existing one. The result becomes a create
 * request, an edit request, or a hand-off to the member picker. The choice lives in three string
 * fields for accessibility, contributor and hide-members, which the radio, spinner and switch
 * listeners rewrite; the stream type is read back from whichever radio button is checked. The
 * starting state comes from the launching intent's extras through getTeamAccessibilty, and in edit
 * mode those extras are also the baseline that getChangedStatus and getAlertMessage compare
 * against. Submitting a public team first sends a rules-URL request and waits for a broadcast,
 * whose receiver resumes with validation or the next page; other broadcasts close the screen,
 * report a failure or rebuild the global invite spinner.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.settings.StreamsHelpActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Android activity that reads the string extras teamstreamtype, accessibility, contributor,
 * hideteammembers and opcode, and, depending on the mode, sname, description, users and sid, plus
 * the boolean editflag that separates editing from creating.
 */
public class CreateStreamTypeActivity extends BaseActivity {

    /**
     * Log tag used by the WSLog calls outside the broadcast receiver, which declares its own TAG
     * that shadows this one inside it.
     */
    String TAG = CreateStreamTypeActivity.class.getCanonicalName();

    /**
     * Action bar items captured in onCreateOptionsMenu. They stay null until the menu is inflated,
     * and enableDisableChangeMenu switches between Create, Change and Next through them.
     */
    private MenuItem menuItem_Create = null, menuItem_Change = null, menu_group_next=null;

    /**
     * Accessibility value sent to the server. Per the code's own markers, "2" is invite only, "4"
     * user invite only, "8" self join and "1" automatic. It starts empty and is filled by the
     * first radio or spinner callback, or by getTeamAccessibilty.
     */
    private  String teamAccessibilty = "";
    /**
     * Contributor flag: "1" while a contributor switch is on, "0" otherwise. Every radio listener
     * resets it to "0".
     */
    private  String teamContributor = "0";
    /**
     * Hide-members flag, "1" or "0", driven by the hide-members switches and reset to "0" by every
     * radio listener.
     */
    private  String teamHideTeamMembers = "0";

    /**
     * Stream-type radio buttons. The code keeps at most one checked by clearing all of them in
     * disableEnableViews before re-checking the chosen one. getTeamStreamType derives the type
     * code from which one is checked.
     */
    private RadioButton rb_temporary,rb_display,rb_private,rb_global,rb_public;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that it is already in force when the
        // content view is inflated below.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.streamtype_layout);
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            rb_temporary = ((RadioButton) findViewById(R.id.rb_temporary));
            rb_display = ((RadioButton) findViewById(R.id.rb_display));
            rb_private = ((RadioButton) findViewById(R.id.rb_private));
            rb_global = ((RadioButton) findViewById(R.id.rb_global));
            rb_public = ((RadioButton) findViewById(R.id.rb_public));
           (findViewById(R.id.ll_temporary)).setVisibility(View.GONE);
            // Runs before any listener is attached, so clearing the buttons here triggers no
            // callbacks and only hides the three attribute panels.
            disableEnableViews();
            // Listeners are attached before the default selections below, so those selections run
            // through the listeners and set the fields as a user tap would.
            setTemporaryCheckBoxListener(rb_temporary);
            setDisplayCheckBoxListener(rb_display);
            setPrivateCheckBoxListener(rb_private);
            setGlobalCheckBoxListener(rb_global);
            setPublicCheckBoxListener(rb_public);
            // Checking private fires its listener, which shows the private panel and sets the
            // contributor and hide flags to "0". This is the state that remains if the intent
            // extras below cannot be applied.
            rb_private.setChecked(true);
            // Replaces the private default with the values the intent carries; a blank type and a
            // blank accessibility together keep a private, invite-only team. A missing extra makes
            // trim throw inside getTeamAccessibilty, whose catch logs it and leaves the state as
            // it stands.
            getTeamAccessibilty(getIntent().getStringExtra("teamstreamtype"),getIntent().getStringExtra("accessibility"),getIntent().getStringExtra("contributor"),getIntent().getStringExtra("hideteammembers"));

            // The user type decides which of the public and global rows are offered: 6 hides
            // public only, 2 hides both, and 7 or any other value shows both. With 6 the global
            // row keeps the visibility the layout gives it.
            if (APPMediator.getInstance().getUserType() == 6) {
                ((LinearLayout) findViewById(R.id.ll_public)).setVisibility(View.GONE);
            } else if (APPMediator.getInstance().getUserType() == 7) {
                ((LinearLayout) findViewById(R.id.ll_public)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_global)).setVisibility(View.VISIBLE);
            } else if (APPMediator.getInstance().getUserType() == 2) {
                ((LinearLayout) findViewById(R.id.ll_public)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_global)).setVisibility(View.GONE);
            } else {
                ((LinearLayout) findViewById(R.id.ll_public)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_global)).setVisibility(View.VISIBLE);
            }

            // Applied after the user-type checks, so this preference hides the public row even for
            // user types that showed it above.
            if(WSSharePreferences.getInstance().getBoolParam("is_public_team_create_block"))
                ((LinearLayout)findViewById(R.id.ll_public)).setVisibility(View.GONE);

            // Registered last, after the views it touches exist; the receiver handles the results
            // of requests sent later from this screen.
            registerNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes the receiver added in registerNotifications so that no further broadcasts
            // reach this destroyed activity.
            unRegisterNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }

    /**
     * Row click handler that takes a View, the form used for onClick bindings. Checking the button
     * runs its listener, which clears the other buttons and resets the attribute fields; an
     * already checked button is left alone, so the attributes chosen for it stay.
     */
    public void onClickTemporaryView(View view){
        try{
            if (!rb_temporary.isChecked()) {
                rb_temporary.setChecked(true);
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickDisplayView] Exception : " + e);
        }
    }

    /**
     * Same pattern as onClickTemporaryView, for the display button.
     */
    public void onClickDisplayView(View view){
        try{
            if (!rb_display.isChecked()) {
                rb_display.setChecked(true);
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickDisplayView] Exception : " + e);
        }
    }

    /**
     * Same pattern for the private button; re-checking private restores the last private spinner
     * choice through the tag.
     */
    public void onClickPrivateView(View view){
        try{
            if (!rb_private.isChecked()){
            rb_private.setChecked(true);}

        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickPrivateView] Exception : " + e);
        }
    }

    /**
     * Same pattern for the global button; its listener also resets both global switches.
     */
    public void onClickGlobalView(View view){
        try{
            if (!rb_global.isChecked()){
                rb_global.setChecked(true);}

        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickGlobalView] Exception : " + e);
        }
    }

    /**
     * Same pattern for the public button; its listener also resets both public switches.
     */
    public void onClickPublicView (View view){
        try{
            if (!rb_public.isChecked()){
                rb_public.setChecked(true);}

        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickPublicView] Exception : " + e);
        }
    }
    /**
     * On check, the listener clears every button, re-checks this one and sets invite only with
     * both flags off. On any change, including being cleared when another button is chosen, it
     * refreshes the menu.
     */
    private void setTemporaryCheckBoxListener(RadioButton rb_temporary){
        try {

            rb_temporary.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        disableEnableViews();
                        // disableEnableViews also unchecked this button, so it is checked again
                        // here. The change happens inside this button's own callback, and
                        // CompoundButton does not re-send a change while it is still notifying, so
                        // this neither recurses nor re-runs the block.
                        rb_temporary.setChecked(true);
                        teamAccessibilty = "2";
                        teamContributor = "0";
                        teamHideTeamMembers = "0";
                    }
                    // Also runs when the button is cleared, so the menu follows each step of a
                    // switch from one type to another.
                    enableDisableChangeMenu();
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setTemporaryCheckBoxListener] Exception : " + e);
        }
    }
    /**
     * Same sequence and field values as the temporary listener; only the checked button, read by
     * getTeamStreamType, tells the two types apart.
     */
    private void setDisplayCheckBoxListener(RadioButton rb_display){
        try {

            rb_display.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        disableEnableViews();
                        rb_display.setChecked(true);
                        teamAccessibilty = "2";
                        teamContributor = "0";
                        teamHideTeamMembers = "0";
                    }
                    enableDisableChangeMenu();
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setDisplyCheckBoxListener] Exception : " + e);
        }
    }
    /**
     * Wires the private radio button and the private invite spinner. The spinner stores its result
     * as the button's tag, so re-checking private restores the last spinner choice instead of a
     * fixed value.
     */
    private void setPrivateCheckBoxListener(RadioButton rb_private){
        try {

                      rb_private.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                          @Override
                          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                              if (isChecked) {
                                  disableEnableViews();
                                  rb_private.setChecked(true);
                                  // disableEnableViews hid every attribute panel; only the panel
                                  // for the chosen type is shown again.
                                  findViewById(R.id.ll_private_attributes).setVisibility(View.VISIBLE);
                                  teamContributor = "0";
                                  teamHideTeamMembers = "0";
                                  // The tag stays null until the private spinner has reported a
                                  // selection; until then teamAccessibilty keeps its previous
                                  // value.
                                  if(rb_private.getTag()!=null)
                                      teamAccessibilty = rb_private.getTag().toString();

                              }
                              enableDisableChangeMenu();
                          }
                      });
            Spinner spinner_private = (Spinner) findViewById(R.id.spinner_private);
            final TextView tv_private_subtitle = (TextView)findViewById(R.id.tv_private_subtitle);
            spinner_private.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // The displayed text is compared with a string resource, ignoring case. A
                    // match with admin_only_invite gives "2"; any other entry gives "4" and the
                    // user-invite subtitle.
                    if(parentView.getItemAtPosition(position).toString().equalsIgnoreCase(getResources().getString(R.string.admin_only_invite))) {
                        tv_private_subtitle.setText(R.string.admin_only_invite_sub_title);
                        teamAccessibilty = "2";
                    }
                    else {
                        tv_private_subtitle.setText(R.string.user_invite_sub_title);
                        teamAccessibilty = "4";
                    }
                    // Saved on the radio button so that the private radio listener can restore it
                    // after another type has been chosen in between.
                    rb_private.setTag(teamAccessibilty);
                    enableDisableChangeMenu();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setPrivateCheckBoxListener] Exception : " + e);
        }
    }

    /**
     * Rebuilds the global invite spinner. When iscompanyteamsenabled is 1 it lists two entries
     * without Automatic, otherwise three. The selection is kept where the new list still has it,
     * else it starts again at the first entry.
     */
    private void disableAutomaticOptionForCompany(){
        try{
            Spinner spinner_global_invite_only = (Spinner) findViewById(R.id.spinner_global_invite_only);
            String[] item;
            if(WSSharePreferences.getInstance().getIntParamSBEnable("iscompanyteamsenabled") == 1)
            item = new String[]{"Invite Only", "Self Join"};
            else
                item = new String[]{"Invite Only", "Self Join", "Automatic"};
            ArrayAdapter<String> spinner_adapter_global_invite_only = new ArrayAdapter<String>(CreateStreamTypeActivity.this,android.R.layout.simple_spinner_item,item);
            spinner_adapter_global_invite_only.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The position is read before setAdapter replaces the list. For example, with Self
            // Join (1) selected and the two-entry list, 1 < 2, so Self Join is selected again;
            // with Automatic (2) selected, 2 < 2 fails and no position is restored. Position 0
            // needs no call.
            int iSelected = spinner_global_invite_only.getSelectedItemPosition();
            spinner_global_invite_only.setAdapter(spinner_adapter_global_invite_only);
            if (iSelected > 0 && iSelected < item.length)
                spinner_global_invite_only.setSelection(iSelected);}
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[disableAutomaticOptionForCompany] Exception : " + e);
        }
    }
    /**
     * Wires the global panel: the radio button, the invite spinner, the admin-only spinner, and
     * the contributor and hide-members switches. It runs from onCreate and again from
     * getTeamAccessibilty; each run replaces all five listeners and rebuilds the invite spinner's
     * list.
     */
    private void setGlobalCheckBoxListener(RadioButton rb_global){
        try {
            final CustomSwitch switch_global_stream_contributor = (CustomSwitch) findViewById(R.id.switch_global_stream_contributor);
            final CustomSwitch switch_global_stream_hidemembers = (CustomSwitch) findViewById(R.id.switch_global_stream_hidemembers);

           final Spinner spinner_global_admin_only = (Spinner) findViewById(R.id.spinner_global_admin_only);
            final Spinner spinner_global_invite_only = (Spinner) findViewById(R.id.spinner_global_invite_only);
            final TextView tv_global_invite_only = (TextView)findViewById(R.id.tv_global_invite_only);


            disableAutomaticOptionForCompany();

            rb_global.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        disableEnableViews();
                        rb_global.setChecked(true);

                        findViewById(R.id.ll_global_attributes).setVisibility(View.VISIBLE);
                        // If a switch was on, the switch listeners attached below fire here too:
                        // they write "0" and hide the hide-members row unless accessibility is
                        // "8". The next two lines set the same values for switches that were
                        // already off.
                        switch_global_stream_contributor.setChecked(false);
                        switch_global_stream_hidemembers.setChecked(false);
                        teamContributor = "0";
                        teamHideTeamMembers = "0";
                        // The tag holds the last global spinner result, so selecting global again
                        // restores it.
                        if(rb_global.getTag()!=null)
                            teamAccessibilty = rb_global.getTag().toString();

                        // A restored "1" means automatic. In edit mode the intent's values are
                        // applied again; in create mode both spinners are set back to their first
                        // entries.
                        if(teamAccessibilty.equals("1")){
                            if(getIntent().getBooleanExtra("editflag",false)){
                                getTeamAccessibilty(getIntent().getStringExtra("teamstreamtype"),getIntent().getStringExtra("accessibility"),getIntent().getStringExtra("contributor"),getIntent().getStringExtra("hideteammembers"));
                            }
                            else {
                                spinner_global_invite_only.setSelection(0);
                                spinner_global_admin_only.setSelection(0);

                            }

                        }

                    }
                    enableDisableChangeMenu();
                }
            });

            // Invite spinner listener. It first shows the admin-only and contributor rows, then
            // each branch hides what does not apply. Accessibility and the tag change at once for
            // self join and invite only; for automatic they change only when the dialog's OK is
            // pressed.
            spinner_global_invite_only.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    String selectedItem = parentView.getItemAtPosition(position).toString();
                    findViewById(R.id.ll_global_admin_only).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_account_contributor).setVisibility(View.VISIBLE);

                    if(selectedItem.equalsIgnoreCase(getResources().getString(R.string.self_join))){
                        findViewById(R.id.ll_global_admin_only).setVisibility(View.GONE);
                        tv_global_invite_only.setText(R.string.self_join_sub_title);
                        // Self join sets "8". The hide-members row stays visible for it whatever
                        // the contributor switch says, which matches the switch listener's check
                        // for "8".
                        teamAccessibilty = "8";
                        findViewById(R.id.ll_account_hidemembers_layout).setVisibility(View.VISIBLE);
                        rb_global.setTag(teamAccessibilty);

                    }
                    else
                    if(selectedItem.equalsIgnoreCase(getResources().getString(R.string.automatic))) {

                        // Automatic asks for confirmation before any field changes; until OK,
                        // teamAccessibilty keeps its previous value.
                        AlertDialog.Builder builder = new AlertDialog.Builder(CreateStreamTypeActivity.this);
                        builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_TEAM_PROPERTY_CHANGE);

                        // The change wording is used only when editing a team whose original
                        // accessibility was not automatic. Creating a team, or editing one that
                        // was already automatic, uses the create wording.
                        if(getIntent().getBooleanExtra("editflag",false) && !getIntent().getStringExtra("accessibility").trim().equals("1"))
                            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TEAM_AUTOMATIC_CHANGE_CONFIRMATION_MSG);
                        else
                            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TEAM_AUTOMATIC_CREATE_CONFIRMATION_MSG);
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel sets both spinners back to their first entries and
                                // applies the intent values again, so the screen returns to its
                                // starting values rather than to the last choice.
                                spinner_global_invite_only.setSelection(0);
                                spinner_global_admin_only.setSelection(0);
                                getTeamAccessibilty(getIntent().getStringExtra("teamstreamtype"),getIntent().getStringExtra("accessibility"),getIntent().getStringExtra("contributor"),getIntent().getStringExtra("hideteammembers"));
                                // Tagging invite only means that selecting global again after a
                                // cancel restores "2", not automatic.
                                rb_global.setTag("2"); //TeamAccessiblityTypes.INVITE_ONLY
                            }
                        });
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_global_invite_only.setText(R.string.automatic_sub_title);
                                findViewById(R.id.ll_global_admin_only).setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_global_admin_only).setVisibility(View.GONE);
                                findViewById(R.id.ll_account_contributor).setVisibility(View.GONE);
                                // OK commits automatic: accessibility "1" and contributor "0",
                                // with the admin-only, contributor and hide-members rows hidden.
                                teamAccessibilty = "1";
                                teamContributor = "0";
                                findViewById(R.id.ll_account_hidemembers_layout).setVisibility(View.GONE);
                                // In create mode, "1" makes enableDisableChangeMenu show Create
                                // and hide Next.
                                enableDisableChangeMenu();
                                rb_global.setTag(teamAccessibilty);
                            }
                        });
                        builder.create().show();

                    }
                    else
                    if(selectedItem.equalsIgnoreCase(getResources().getString(R.string.invite_only))) {
                        tv_global_invite_only.setText(R.string.invite_only_sub_title);
                        findViewById(R.id.ll_global_admin_only).setVisibility(View.VISIBLE);
                        // Invite only sets "2". The hide-members row stays only while the
                        // contributor flag is "1", matching the contributor switch's own rule.
                        teamAccessibilty = "2";
                        if (!teamContributor.trim().equals("1"))
                            findViewById(R.id.ll_account_hidemembers_layout).setVisibility(View.GONE);
                        rb_global.setTag(teamAccessibilty);
                    }
                    // Runs after every selection, including automatic before its dialog is
                    // answered, so the menu reflects the value held at that moment.
                    enableDisableChangeMenu();



                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            final TextView tv_global_admin_only = (TextView)findViewById(R.id.tv_global_admin_only);
            // Admin-only spinner listener. It does nothing while accessibility is "8" or "1",
            // because those modes hide this row and a selection event here must not overwrite
            // them. For example, with "8", picking user invite leaves "8" and the subtitle
            // unchanged.
            spinner_global_admin_only.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    String selectedItem = parentView.getItemAtPosition(position).toString();
if(!(teamAccessibilty).trim().equals("8") && !(teamAccessibilty).trim().equals("1")) {

    // admin_only_invite gives "2"; any other entry gives "4". Both cases record the value as the
    // global tag.
    if (selectedItem.equalsIgnoreCase(getResources().getString(R.string.admin_only_invite))) {
        tv_global_admin_only.setText(R.string.admin_only_invite_sub_title);
        teamAccessibilty = "2";
    } else {
        teamAccessibilty = "4";
        tv_global_admin_only.setText(R.string.user_invite_sub_title);
    }
    rb_global.setTag(teamAccessibilty);
    enableDisableChangeMenu();
}

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // Contributor switch. On sets "1" and shows the hide-members row. Off sets "0" and
            // hides the row unless accessibility is self join "8". teamHideTeamMembers keeps its
            // value while the row is hidden.
            switch_global_stream_contributor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        teamContributor = "1";
                        findViewById(R.id.ll_account_hidemembers_layout).setVisibility(View.VISIBLE);
                        }
                    else{
                        teamContributor = "0";
                        if(!(teamAccessibilty).trim().equals("8"))
                            findViewById(R.id.ll_account_hidemembers_layout).setVisibility(View.GONE);
                    }

                    enableDisableChangeMenu();
                }
            });
            // Hide-members switch: on gives "1", off gives "0", then the menu is refreshed.
            switch_global_stream_hidemembers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        teamHideTeamMembers = "1";
                    else
                        teamHideTeamMembers = "0";
                    enableDisableChangeMenu();
                }
            });


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setGlobalCheckBoxListener] Exception : " + e);
        }
    }

    /**
     * Wires the public panel the same way as the global one, but without an automatic branch and
     * without rebuilding the invite spinner's list. It runs from onCreate and again from
     * getTeamAccessibilty.
     */
    private void setPublicCheckBoxListener(RadioButton rb_public){
        try {
            final CustomSwitch switch_public_stream_contributor = (CustomSwitch) findViewById(R.id.switch_public_stream_contributor);
            final CustomSwitch switch_public_stream_hidemembers = (CustomSwitch) findViewById(R.id.switch_public_stream_hidemembers);

            rb_public.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked){
                        disableEnableViews();
                        rb_public.setChecked(true);
                        findViewById(R.id.ll_public_attributes).setVisibility(View.VISIBLE);
                        switch_public_stream_contributor.setChecked(false);
                        switch_public_stream_hidemembers.setChecked(false);
                        teamContributor = "0";
                        teamHideTeamMembers = "0";
                        // Restores the last public spinner result stored as the tag, as for
                        // private and global.
                        if(rb_public.getTag()!=null)
                            teamAccessibilty = rb_public.getTag().toString();

                    }
                    enableDisableChangeMenu();
                }
            });

            Spinner spinner_public_invite_only = (Spinner) findViewById(R.id.spinner_public_invite_only);
            final TextView tv_public_invite_only = (TextView)findViewById(R.id.tv_public_invite_only);
            // Public invite spinner: self join sets "8" and invite only sets "2"; an entry
            // matching neither keeps the current accessibility. Unlike the global listener, this
            // one writes the tag after the branches, whatever matched.
            spinner_public_invite_only.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    String selectedItem = parentView.getItemAtPosition(position).toString();
                    findViewById(R.id.ll_public_admin_only).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_public_contributor).setVisibility(View.VISIBLE);
                    if(selectedItem.equalsIgnoreCase(getResources().getString(R.string.self_join))){
                        findViewById(R.id.ll_public_admin_only).setVisibility(View.GONE);
                        tv_public_invite_only.setText(R.string.self_join_sub_title);
                        teamAccessibilty = "8";
                        findViewById(R.id.ll_public_hidemembers_layout).setVisibility(View.VISIBLE);

                    }
                    else if(selectedItem.equalsIgnoreCase(getResources().getString(R.string.invite_only))) {
                        tv_public_invite_only.setText(R.string.invite_only_sub_title);
                        findViewById(R.id.ll_public_admin_only).setVisibility(View.VISIBLE);
                        teamAccessibilty = "2";
                        // The hide-members row stays only while the contributor flag is "1".
                        if (!teamContributor.trim().equals("1"))
                            findViewById(R.id.ll_public_hidemembers_layout).setVisibility(View.GONE);
                    }
                    rb_public.setTag(teamAccessibilty);
                    enableDisableChangeMenu();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
            Spinner spinner_public_admin_only = (Spinner) findViewById(R.id.spinner_public_admin_only);
            final TextView tv_public_admin_only = (TextView)findViewById(R.id.tv_public_admin_only);
            spinner_public_admin_only.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    String selectedItem = parentView.getItemAtPosition(position).toString();

                    // Only "8" is guarded here, since the public invite listener never sets "1".
                    // Otherwise admin_only_invite gives "2" and any other entry gives "4".
                    if(!(teamAccessibilty).trim().equals("8")) {

                        if (selectedItem.equalsIgnoreCase(getResources().getString(R.string.admin_only_invite))) {
                            tv_public_admin_only.setText(R.string.admin_only_invite_sub_title);
                            teamAccessibilty = "2";
                        } else {
                            teamAccessibilty = "4";
                            tv_public_admin_only.setText(R.string.user_invite_sub_title);
                        }
                        rb_public.setTag(teamAccessibilty);
                        enableDisableChangeMenu();
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });

            // Same rules as the global contributor switch, applied to the public hide-members row.
            switch_public_stream_contributor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        teamContributor = "1";
                        findViewById(R.id.ll_public_hidemembers_layout).setVisibility(View.VISIBLE);
                    }
                    else {
                        teamContributor = "0";
                        if(!(teamAccessibilty).trim().equals("8"))
                            findViewById(R.id.ll_public_hidemembers_layout).setVisibility(View.GONE);
                    }

                    enableDisableChangeMenu();
                }
            });
            // Public hide-members switch: on gives "1", off gives "0".
            switch_public_stream_hidemembers.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked)
                        teamHideTeamMembers = "1";
                    else
                        teamHideTeamMembers = "0";
                    enableDisableChangeMenu();
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setPublicCheckBoxListener] Exception : " + e);
        }
    }



    /**
     * Hides the three attribute panels and unchecks all five radio buttons; each radio listener
     * calls it before re-checking its own button. Buttons that were checked run their listeners
     * with false, which only refreshes the menu.
     */
    private void disableEnableViews() {
        try {

            findViewById(R.id.ll_global_attributes).setVisibility(View.GONE);
            findViewById(R.id.ll_public_attributes).setVisibility(View.GONE);
            findViewById(R.id.ll_private_attributes).setVisibility(View.GONE);


            rb_display.setChecked(false);
            rb_private.setChecked(false);
            rb_global.setChecked(false);
            rb_public.setChecked(false);
            rb_temporary.setChecked(false);



        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[disableAllView] Exception : " + e);
        }
    }
    /**
     * Create request: a JSON object built from the intent extras and the current selection, passed
     * as a string with the opcode to StreamHandler.createGroup. No result comes back here; failure
     * and completion arrive as broadcasts handled by the receiver.
     */
    private void createGroup (String teamstreamtype){

        try {
            WSLog.writeInfoLog(TAG, "[createGroup] teamAccessibilty : " + teamAccessibilty + " teamContributor : " + teamContributor + " teamStreamType : " + teamstreamtype);
            JSONArray jSONArrayU = new JSONArray();
            // A blank users extra gives an empty array. Otherwise the extra has to parse as a JSON
            // array, or the catch logs the error and no request is sent.
            if(!(getIntent().getStringExtra("users")).trim().equals(""))
                jSONArrayU = new JSONArray((getIntent().getStringExtra("users")));

            JSONObject jSONObject = new JSONObject();

            // accumulate on a key not yet present acts like put; each key is added once here, so
            // no value turns into an array.
            jSONObject.accumulate("opcode", getIntent().getStringExtra("opcode"));
            jSONObject.accumulate("sname", getIntent().getStringExtra("sname"));
            jSONObject.accumulate("users", jSONArrayU);
            jSONObject.accumulate("description", getIntent().getStringExtra("description"));
            jSONObject.accumulate("teamstreamtype", teamstreamtype);
            jSONObject.accumulate("accessibility", teamAccessibilty);
            jSONObject.accumulate("contributor", teamContributor);
            jSONObject.accumulate("hideteammembers", teamHideTeamMembers);

            String strOBJCP = jSONObject.toString();
            StreamHandler.getInstance().createGroup(strOBJCP,getIntent().getStringExtra("opcode"));

        }
        catch (Exception e){
            WSLog.writeInfoLog(TAG, "Exception in createGroup : " +e);
        }
    }
    /**
     * Edit request: the same attribute keys, identified by the team's sid instead of name, users
     * and description, sent through StreamHandler.editGroup with the opcode.
     */
    private void changeGroup(String teamStreamType){
        try {
            WSLog.writeInfoLog(TAG, "[changeGroup] teamAccessibilty : " + teamAccessibilty + " teamContributor : " + teamContributor + " teamStreamType : " + teamStreamType + " teamHideTeamMembers : " + teamHideTeamMembers);
            JSONObject jSONObjectCP = new JSONObject();
            jSONObjectCP.accumulate("opcode", getIntent().getStringExtra("opcode"));
            jSONObjectCP.accumulate("sid", getIntent().getStringExtra("sid"));
            jSONObjectCP.accumulate("teamstreamtype", teamStreamType);
            jSONObjectCP.accumulate("accessibility", teamAccessibilty);
            jSONObjectCP.accumulate("contributor", teamContributor);
            jSONObjectCP.accumulate("hideteammembers", teamHideTeamMembers);

            // Add Temp team name
            try {
                // For type "5" a name is generated from the team's current member list, keyed by
                // "agentid", and added as sname. The inner try lets the edit go out without sname
                // if building the name fails.
                if (teamStreamType.equalsIgnoreCase("5")) {
                    ArrayList<ContentValues> storeMemberList = ContactsHandler.getInstance().getTeamMemberList(getIntent().getStringExtra("sid"));
                    String tempTeamName = StreamHandler.getInstance().getTempTeamName(storeMemberList, "agentid");
                    jSONObjectCP.accumulate("sname", tempTeamName);
                }
            }
            catch (Exception e){
                WSLog.writeErrLog(TAG, "[changeGroup] Exception 11 : " + e);
            }

            String strOBJCP = jSONObjectCP.toString();
            StreamHandler.getInstance().editGroup(strOBJCP, getIntent().getStringExtra("opcode"));
        }
        catch (Exception e){
            WSLog.writeInfoLog(TAG, "Exception in changeGroup : " +e);
        }

    }
    /**
     * In edit mode Change starts hidden until enableDisableChangeMenu finds a difference from the
     * intent values; in create mode Next is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        try {
            getMenuInflater().inflate(R.menu.menu_group_chat, menu);
            menuItem_Create = menu.findItem(R.id.menu_create_group);
            menuItem_Change = menu.findItem(R.id.menu_change_group);
            menu_group_next = menu.findItem(R.id.menu_next);

            if (getIntent().getBooleanExtra("editflag", false))
                menuItem_Change.setVisible(false);
            else {
                menu_group_next.setVisible(true);
            }

        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onCreateOptionsMenu : " +e);
        }
        // Returning true makes the inflated menu show.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        try {
            switch (item.getItemId()) {
                // The up arrow behaves like back and is consumed here.
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case R.id.menu_create_group:
                    // Create shows a loader first. processEvent(true) then sends the request
                    // directly, or for public teams after the rules reply.
                    LoadingIndicator.getLoader().showProgressOnLogin(CreateStreamTypeActivity.this, "Creating Team ...",TAG );
                    processEvent(true);
                    break;
                case R.id.menu_change_group:
                        // Change shares processEvent(true) with Create;
                        // validateTeamCreationAttribute separates the two by editflag.
                        processEvent(true);
                    break;
                case R.id.menu_next:
                      processEvent(false);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + e);
        }
        // Items other than home fall through to the superclass result after being handled.
        return super.onOptionsItemSelected(item);
    }

    /**
     * isEdit true means submit now (create or change); false means continue to the member screen.
     * For public teams ("4") loadPublicTeamRulesURL sends a request and returns true. The receiver
     * then resumes: reply "1" submits and "0" continues, the same two paths chosen here.
     */
    private void processEvent(boolean isEdit){
        try{
            if(isEdit){
             if(!loadPublicTeamRulesURL("1"))
             validateTeamCreationAttribute();
            }
            else {
                if(!loadPublicTeamRulesURL("0"))
                goToNextPage();
            }
        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in processEvent :: " + e);
        }
    }
    /**
     * Company ("3") and public ("4") teams get a confirmation dialog before the member screen;
     * other types go straight to it. For example, public with contributor "0" and accessibility
     * "2" gets the contributor-disabled text, while contributor "1" or self join "8" gets the
     * normal public text.
     */
    private void goToNextPage() {
        try {
            String strTextAlert = "";
            if (getTeamStreamType().equals("3")) {
                strTextAlert = WorldSmartAlerts.WS_COMPANY_TEAM_CREATE_CONFIRMATION_ALERT;
            } else if (getTeamStreamType().equals("4")) {
                if(teamContributor.equals("1") ||teamAccessibilty.equals("8")){
                    strTextAlert = WorldSmartAlerts.WS_PUBLIC_TEAM_CREATE_CONFIRMATION_ALERT;
                }else{
                    strTextAlert = WorldSmartAlerts.WS_PUBLIC_TEAM_CREATE_CONTRI_DISABLE_CONFIRMATION_ALERT;

                }

            }
            if (getTeamStreamType().equals("3") || getTeamStreamType().equals("4")) {
                // No dialog is built once the activity is finishing, so none is attached to a
                // closing window.
                if (!isFinishing()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(CreateStreamTypeActivity.this);
                    builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_TEAM_PROPERTY_CREATE);

                    builder.setView(prepareDialogBox(strTextAlert,getTeamStreamType().equals("4")? true : false));

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showAllBuddyToAdd();
                        }
                    });
                    // Cancel only closes the dialog; the selection on screen stays as it was.
                    builder.setNegativeButton("Cancel", null);
                    builder.create().show();
                }
            } else
                showAllBuddyToAdd();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in goToNextPage :: " + e);
        }
    }

    /**
     * Builds the dialog body from a layout. The message uses "~" for line breaks and "{" and "}"
     * in place of angle brackets. For public teams with a rules URL, the phrase "public team rules
     * and guidelines" becomes a link; without a URL, the sentence WS_PUBLIC_TEAM_LINE is replaced
     * by ".". Returns null if inflation fails.
     */
    private ScrollView prepareDialogBox(String message, boolean isPublicTeam) {
        ScrollView rootSV = null;
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rootSV = (ScrollView) inflater.inflate(R.layout.eusa, null);
            try {
                TextView tv = (TextView) rootSV.findViewById(R.id.serviceAgreement);
                // For example, "A~{b}B{/b}" becomes "A\n<b>B</b>", which Html.fromHtml then
                // renders as A, a line break and a bold B.
                String mes = message.replace("~", "\n").replace("{", "<").replace("}", ">");
                if (isPublicTeam) {
                    String mUrl = WSSharePreferences.getInstance().getParam("publicteamrulesurl").trim();
                    if (!mUrl.isEmpty()) {
                        Spannable spannable = new SpannableString(mes);

                        // The link covers the first occurrence of the phrase. The phrase has to be
                        // present: otherwise indexOf gives -1, setSpan throws, and the inner catch
                        // logs it with the text left unset.
                        spannable.setSpan(new StreamClickableSpan(), mes.indexOf("public team rules and guidelines"), mes.indexOf("public team rules and guidelines") + "public team rules and guidelines".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        SpannableString sp = new SpannableString(spannable);
                        // The underline covers the last phrase-length characters of the message,
                        // so it lines up with the link when the message ends with the phrase. It
                        // is needed because StreamClickableSpan draws only a colour.
                        sp.setSpan(new UnderlineSpan(), (mes.length() - "public team rules and guidelines".length()), mes.length(), 0);

                        tv.setText(sp, TextView.BufferType.SPANNABLE);
                        // LinkMovementMethod is what makes the clickable span react to taps in the
                        // TextView.
                        tv.setMovementMethod(LinkMovementMethod.getInstance());

                    } else {
                        // Without a rules URL, the sentence pointing to the rules is replaced by a
                        // full stop before rendering.
                        if(mes.contains(WorldSmartAlerts.WS_PUBLIC_TEAM_LINE))
                            mes = mes.trim().replace(WorldSmartAlerts.WS_PUBLIC_TEAM_LINE,".");
                   tv.setText(Html.fromHtml(mes));
                        tv.setMovementMethod(LinkMovementMethod.getInstance());

                    }

                } else {
                    // Messages for types other than public are rendered as HTML with no link.
                    tv.setText(Html.fromHtml(mes));
                    tv.setMovementMethod(LinkMovementMethod.getInstance());
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in prepareDialogBox - " + e);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in prepareDialogBox :: " + e);
        }

        return rootSV;
    }
    /**
     * Opens AddBuddiesActivity with opcode "101", the name and description from this screen's
     * intent, and the chosen type and attributes. This activity is not finished here; the
     * receiver's destroy case is what calls finish.
     */
    private void showAllBuddyToAdd() {
        try {
            Intent addPeopleIntent = new Intent(this, AddBuddiesActivity.class);
            addPeopleIntent.putExtra("opcode","101");
            addPeopleIntent.putExtra("sname",getIntent().getStringExtra("sname"));
            addPeopleIntent.putExtra("description",getIntent().getStringExtra("description"));
            addPeopleIntent.putExtra("teamstreamtype",getTeamStreamType());
            addPeopleIntent.putExtra("accessibility",teamAccessibilty);
            addPeopleIntent.putExtra("contributor",teamContributor);
            addPeopleIntent.putExtra("hideteammembers",teamHideTeamMembers);
            startActivity(addPeopleIntent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showAllBuddyToAdd :: " + e);
        }
    }

    /**
     * Returns true only when public is selected and the rules request has been sent. The loader
     * shown here stays up until the reply's broadcast hides it. Any other type, or an exception,
     * returns false, so the caller continues at once.
     */
    private boolean loadPublicTeamRulesURL(String isPublicTeamRules){
        try {
            if(getTeamStreamType().equals("4")){
                LoadingIndicator.getLoader().showProgressOnLogin(CreateStreamTypeActivity.this, "Please wait ...", TAG);
                ContactsHandler.getInstance().webReqForPublicStreamRuls("getpublicteamrulesurl", isPublicTeamRules);
                return true;}

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadPublicTeamRulesURL :: " + e);
        }
        return false;
    }
/**
 * Link span for the rules phrase. It is an inner class so it can start activities and read this
 * activity's resources. The URL is read from preferences when tapped, not when the dialog is
 * built.
 */
class StreamClickableSpan extends ClickableSpan {
    @Override
    public void onClick(View textView) {
        try {
            Intent intent = new Intent(CreateStreamTypeActivity.this, StreamsHelpActivity.class);
            intent.putExtra("title", getString(R.string.title_public_team_rules));
            intent.putExtra("url", (WSSharePreferences.getInstance().getParam("publicteamrulesurl")).trim());
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClick Spantext :: " + e);
        }

    }

    /**
     * Replaces ClickableSpan's default drawing. Only the theme colour is applied and no underline,
     * which is why prepareDialogBox adds an UnderlineSpan.
     */
    @Override
    public void updateDrawState(TextPaint ds) {// override updateDrawState
        ds.setColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(CreateStreamTypeActivity.this)));
    }
}

    /**
     * Final step of a submit: in edit mode it goes through showAlert's confirmation; otherwise it
     * sends the create request at once with the selected type.
     */
    private void validateTeamCreationAttribute(){
        try{
            WSLog.writeInfoLog(TAG, "[validateTeamCreationAttribute] teamAccessibilty : " + teamAccessibilty + " teamContributor : " + teamContributor + " teamHideTeamMembers : " + teamHideTeamMembers + " edit flag "+getIntent().getBooleanExtra("editflag", false));
             if(getIntent().getBooleanExtra("editflag", false))
            showAlert();
            else
                 createGroup(getTeamStreamType());

        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "[validateTeamCreationAttribute] Exception in : " + e);
        }
    }

    /**
     * Receives the four notifications registered in registerNotifications. Work moves to the UI
     * thread because the handlers touch views, dialogs, toasts and finish.
     */
    private BroadcastReceiver streamTypeBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "CreateStreamTypeActivity.addParticipantsBroadcastReceiver";

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        public void processResponse(Intent mIntent) {
            try {
                // METHOD picks the case and MESSAGE carries its value. A null METHOD throws in the
                // string switch, and the catch logs it.
                String strMethod = mIntent.getStringExtra("METHOD");
                String strMsg = mIntent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                }
                switch (strMethod) {
                    // Hides the loader and closes this screen.
                    case "notification_update_streamtype_activity_destroy":
                        LoadingIndicator.getLoader().hideProgress();
                        finish();
                        break;
                    // Hides the loader and shows a toast chosen by the error code in MESSAGE.
                    case "notification_create_group_failed":
                        LoadingIndicator.getLoader().hideProgress();
                        onGroupCreationFail(strMsg);
                        break;
                    // Reply to loadPublicTeamRulesURL: "1" resumes a submit, "0" resumes the path
                    // to the member screen, and "2" shows a retry toast. Any other value only
                    // hides the loader.
                    case "ws_notification_public_team_rules_update":

                        LoadingIndicator.getLoader().hideProgress();
                        if(strMsg.trim().equals("1")){
                            validateTeamCreationAttribute();
                        }
                        if(strMsg.trim().equals("0")){
                            goToNextPage();
                        }
                        if(strMsg.trim().equals("2")){
                            LoadingIndicator.getLoader().hideProgress();
                            Toast.makeText(CreateStreamTypeActivity.this, "Sorry!!! Unable to Process. Please try again.",Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case "ws_notification_company_automatic_level_update":
                            // The global invite spinner is rebuilt; its selection starts again at
                            // the first entry only if the new list lacks it.
                            disableAutomaticOptionForCompany();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }//processResponse
    };

    /**
     * Unregistering first keeps a repeated call from adding the receiver twice for the same
     * notifications.
     */
    private void registerNotifications() {
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(streamTypeBroadcastReceiver, "notification_update_streamtype_activity_destroy");
            WSNotification.getInstance().registerNotification(streamTypeBroadcastReceiver, "notification_create_group_failed");
            WSNotification.getInstance().registerNotification(streamTypeBroadcastReceiver, "ws_notification_public_team_rules_update");
            WSNotification.getInstance().registerNotification(streamTypeBroadcastReceiver, "ws_notification_company_automatic_level_update");
          } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(streamTypeBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }

    }
    /**
     * Only codes "34" (a change) and "19" (a create) show a toast; any other code shows nothing,
     * and the loader has already been hidden by the caller.
     */
    private void onGroupCreationFail(String error) {
        try {
            if (error.trim().equals("34"))
                Toast.makeText(this, "Sorry!!! Unable to change the Team Stream Type & Attribute. Please try again.", Toast.LENGTH_LONG).show();
            else if (error.trim().equals("19"))
                Toast.makeText(this, "Sorry!!! Unable to create the Team. Please try again.", Toast.LENGTH_LONG).show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excpetion in onGroupCreationFail :: " + e);
        }
    }
  /**
   * Applies a stored type and attributes to the screen and the fields. Each branch checks its
   * radio button first, which runs that listener and resets the flags, and then sets spinners,
   * switches and fields from the arguments so the reset does not wipe them. A null argument ends
   * in the catch.
   */
  private void getTeamAccessibilty(String teamstreamtype,String accessibility,String contributor,String hideteammembers){
      try {

          // Both blank means no stored team: private, first spinner entry, invite only, both flags
          // off.
          if((teamstreamtype).trim().equals("") && (accessibility).trim().equals("")){
              rb_private.setChecked(true);
              Spinner spinner_private = (Spinner) findViewById(R.id.spinner_private);
              spinner_private.setSelection(0);
              teamAccessibilty = "2"; //TeamAccessiblityTypes.INVITE_ONLY
              teamContributor = "0";
              teamHideTeamMembers = "0";
              // Attaching the display listener again replaces it with an equivalent one; the same
              // call closes the display and private branches.
              setDisplayCheckBoxListener(rb_display);
          }
        else
        if((teamstreamtype).trim().equals("1")){ //TeamStreamTypes.DISPLAY
              rb_display.setChecked(true);
              teamAccessibilty = "2"; //TeamAccessiblityTypes.INVITE_ONLY
              teamContributor = "0";
              teamHideTeamMembers = "0";
              setDisplayCheckBoxListener(rb_display);
          }
          else
        if((teamstreamtype).trim().equals("2")) { // TeamStreamTypes.PRIVATE
            // Private: accessibility "2" selects entry 0 and "2"; any other value selects entry 1
            // and "4".
            rb_private.setChecked(true);
            Spinner spinner_private = (Spinner) findViewById(R.id.spinner_private);
            teamContributor = "0";
            teamHideTeamMembers = "0";
            if(accessibility.trim().equals("2")){ //TeamAccessiblityTypes.INVITE_ONLY
                spinner_private.setSelection(0);
                teamAccessibilty = "2"; //TeamAccessiblityTypes.INVITE_ONLY
            }
            else {
                spinner_private.setSelection(1);
                teamAccessibilty = "4"; //TeamAccessiblityTypes.USER_INVITE_ONLY
            }
            setDisplayCheckBoxListener(rb_display);
        }
        else
        if((teamstreamtype).trim().equals("3")){ //TeamStreamTypes.GLOBAL

            // Global: accessibility "2" selects invite 0 and admin 0, "1" selects invite 2
            // (automatic), "4" selects invite 0 and admin 1, and "8" selects invite 1. Any other
            // value leaves the spinners and teamAccessibilty as the radio listener set them.
            rb_global.setChecked(true);
            Spinner spinner_global_invite_only_ = (Spinner) findViewById(R.id.spinner_global_invite_only);
            Spinner spinner_global_admin_only_ = (Spinner) findViewById(R.id.spinner_global_admin_only);


            if(accessibility.trim().equals("2")){//TeamAccessiblityTypes.INVITE_ONLY
                spinner_global_invite_only_.setSelection(0);
                spinner_global_admin_only_.setSelection(0);
                teamAccessibilty = "2"; //TeamAccessiblityTypes.INVITE_ONLY
            }
            else
            if(accessibility.trim().equals("1")){ // automatic
                spinner_global_invite_only_.setSelection(2);
                teamAccessibilty = "1";
            }
            else
            if(accessibility.trim().equals("4")){ //TeamAccessiblityTypes.USER_INVITE_ONLY

                spinner_global_invite_only_.setSelection(0);
                spinner_global_admin_only_.setSelection(1);
                teamAccessibilty = "4"; //TeamAccessiblityTypes.USER_INVITE_ONLY
            }
            else if(accessibility.trim().equals("8")){ //TeamAccessiblityTypes.SELF_JOIN

                spinner_global_invite_only_.setSelection(1);
                teamAccessibilty = "8"; //TeamAccessiblityTypes.SELF_JOIN
            }

            CustomSwitch switch_global_stream_contributor = (CustomSwitch) findViewById(R.id.switch_global_stream_contributor);
            // Any contributor value other than "0" turns the switch on. For example, "1" or "2"
            // both give on and teamContributor "1".
            if(contributor.trim().equals("0")) {
                switch_global_stream_contributor.setChecked(false);
                teamContributor = "0";
            }
            else {
                switch_global_stream_contributor.setChecked(true);
                teamContributor = "1";
            }
            CustomSwitch switch_global_stream_hidemembers = (CustomSwitch) findViewById(R.id.switch_global_stream_hidemembers);
            // Hide-members follows the same rule: "0" is off and anything else is on with "1".
            if(hideteammembers.trim().equals("0")) {
                switch_global_stream_hidemembers.setChecked(false);
                teamHideTeamMembers = "0";
            }
            else{
                switch_global_stream_hidemembers.setChecked(true);
                teamHideTeamMembers = "1";
            }
            // Attaching the listeners again also rebuilds the invite spinner adapter through
            // disableAutomaticOptionForCompany, which keeps the selection made above.
            setGlobalCheckBoxListener(rb_global);
        }
        else
        if((teamstreamtype).trim().equals("4")){ //TeamStreamTypes.PUBLIC

            // Public uses the same mapping as global without the automatic case, so a stored "1"
            // leaves the spinners untouched.
            rb_public.setChecked(true);
            Spinner spinner_public_invite_only = (Spinner) findViewById(R.id.spinner_public_invite_only);
            Spinner spinner_public_admin_only = (Spinner) findViewById(R.id.spinner_public_admin_only);

            if(accessibility.trim().equals("2")){//TeamAccessiblityTypes.INVITE_ONLY
                spinner_public_invite_only.setSelection(0);
                spinner_public_admin_only.setSelection(0);
                teamAccessibilty = "2"; //TeamAccessiblityTypes.INVITE_ONLY
            }
            else
            if(accessibility.trim().equals("4")){ //TeamAccessiblityTypes.USER_INVITE_ONLY

                spinner_public_invite_only.setSelection(0);
                spinner_public_admin_only.setSelection(1);
                teamAccessibilty = "4"; //TeamAccessiblityTypes.USER_INVITE_ONLY
            }
            else if(accessibility.trim().equals("8")){ //TeamAccessiblityTypes.SELF_JOIN

                spinner_public_invite_only.setSelection(1);
                teamAccessibilty = "8"; //TeamAccessiblityTypes.SELF_JOIN
            }

            // The public switches take the same "0"-versus-other rule as the global ones.
            CustomSwitch switch_public_stream_contributor = (CustomSwitch) findViewById(R.id.switch_public_stream_contributor);
            if(contributor.trim().equals("0")) {
                switch_public_stream_contributor.setChecked(false);
                teamContributor = "0";
            }
            else {
                switch_public_stream_contributor.setChecked(true);
                teamContributor = "1";
            }
            CustomSwitch switch_public_stream_hidemembers = (CustomSwitch) findViewById(R.id.switch_public_stream_hidemembers);
            if(hideteammembers.trim().equals("0")) {
                switch_public_stream_hidemembers.setChecked(false);
                teamHideTeamMembers = "0";
            }
            else{
                switch_public_stream_hidemembers.setChecked(true);
                teamHideTeamMembers = "1";
            }
            // Attaches the public listeners again after the values are in place, as the global
            // branch does.
            setPublicCheckBoxListener(rb_public);
        }
          }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, " [getTeamAccessibilty] Exception in : " + e);
        }
    }
    /**
     * Returns the code of the first checked button, in the order temporary, display, private,
     * global, public: "5", "1", "2", "3", "4". Returns "0" when none is checked.
     */
    private String getTeamStreamType(){
        String team_stream_type =  "0"; //TeamStreamTypes.UNKNOWN
        try {
            if(rb_temporary.isChecked())
                team_stream_type = "5";
            else if(rb_display.isChecked())
                team_stream_type = "1"; //TeamStreamTypes.DISPLAY
            else if(rb_private.isChecked())
                team_stream_type = "2"; //TeamStreamTypes.PRIVATE
            else if(rb_global.isChecked())
                team_stream_type = "3"; //TeamStreamTypes.GLOBAL
            else if(rb_public.isChecked())
                team_stream_type = "4"; //TeamStreamTypes.PUBLIC

        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getTeamStreamType] Exception in : " + e);
        }
        return team_stream_type;
    }

    /**
     * Picks the confirmation text for a change from the original type to the selected one. An
     * empty result means no dialog: showAlert sends the change at once. For example, an original
     * private "2" changed to temporary "5" has no branch, so the result is "" and the change goes
     * out without asking.
     */
    private String getAlertMessage(String newStreamType,String oldStreamType){
        String msg = "";
        try {
            // Temporary "5" maps to case 0; an unrecognised original type stays -1 and reaches
            // default.
            int switchInt = -1;
            if(oldStreamType.equals("1"))
                switchInt = 1;
            else
            if(oldStreamType.equals("2"))
                switchInt = 2;
            else
            if(oldStreamType.equals("3"))
                switchInt = 3;
            else
            if(oldStreamType.equals("4"))
                switchInt = 4;
            else
            if(oldStreamType.equals("5"))
                switchInt = 0;

            switch (switchInt) {
                case 0:
                       //From Temp
                    if(newStreamType.trim().equals("1"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_DISPLAY_MESSAGE;
                    else if(newStreamType.trim().equals("2"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_PRIVATE_MESSAGE;
                    else if(newStreamType.trim().equals("3"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_COMPANY_MESSAGE;
                    else if(newStreamType.trim().equals("4")){
                        // Target public: the normal text when contributor is "1" or accessibility
                        // is self join "8", and the contributor-disabled variant otherwise. The
                        // same test is used for every original type.
                        if(teamContributor.equals("1") || teamAccessibilty.equals("8")){
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_PUBLIC_MESSAGE;
                        }else{
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_TEMP_TO_PUBLIC_CONTRI_DISABLE_MESSAGE;
                        }
                    }
                    else if(newStreamType.trim().equals("5"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE;
                    break;

                // From display, a move to temporary "5" has no branch and gives "".
                case 1:
                    //From Display
                    if(newStreamType.trim().equals("2"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_PRIVATE_MESSAGE;
                    else if(newStreamType.trim().equals("3"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_COMPANY_MESSAGE;
                    else if(newStreamType.trim().equals("4")) {
                        if (teamContributor.equals("1") || teamAccessibilty.equals("8")) {
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_PUBLIC_MESSAGE;
                        }else {
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_DISPLAY_TO_PUBLIC_CONTRI_DISABLE_MESSAGE;

                        }
                    }
                    else if(newStreamType.trim().equals("1"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE;
                    break;
                case 2:
                    // From Private
                    if(newStreamType.trim().equals("1"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_DISPLAY_MESSAGE;
                    else if(newStreamType.trim().equals("3"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_COMPANY_MESSAGE;
                    else if(newStreamType.trim().equals("4")){
                        if (teamContributor.equals("1") ||teamAccessibilty.equals("8")) {
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_PUBLIC_MESSAGE;

                        }else {
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PRIVATE_TO_PUBLIC_CONTRI_DISABLE_MESSAGE;

                        }
                    }
                    else if(newStreamType.trim().equals("2")){

                            // Private to private: the no-change text only when accessibility
                            // matches the original; otherwise "", so an accessibility-only edit is
                            // sent without a dialog.
                            if (getIntent().getStringExtra("accessibility").trim().equals(teamAccessibilty))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE;
                    }
                    break;
                case 3:
                    // From Company
                    if(newStreamType.trim().equals("1"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_DISPLAY_MESSAGE;
                    else if(newStreamType.trim().equals("2"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_PRIVATE_MESSAGE;
                    else if(newStreamType.trim().equals("4")){
                        if (teamContributor.equals("1") ||teamAccessibilty.equals("8")) {
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_PUBLIC_MESSAGE;

                        }else {
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_COMPANY_TO_PUBLIC_CONTRI_DISABLE_MESSAGE;

                        }
                    }
                    else if(newStreamType.trim().equals("3")){
                        // Company to company: the no-change text only when accessibility,
                        // contributor and hide-members all match the intent; any difference gives
                        // "" and a direct send.
                        if(getIntent().getStringExtra("accessibility").trim().equals(teamAccessibilty) && getIntent().getStringExtra("contributor").trim().equals(teamContributor) && getIntent().getStringExtra("hideteammembers").trim().equals(teamHideTeamMembers))
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE;}
                    break;
                case 4:
                    // From Public
                    if(newStreamType.trim().equals("1"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PUBLIC_TO_DISPLAY_MESSAGE;
                    else if(newStreamType.trim().equals("2"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PUBLIC_TO_PRIVATE_MESSAGE;
                    else if(newStreamType.trim().equals("3"))
                        msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_CHANGE_PUBLIC_TO_COMPANY_MESSAGE;
                    else if(newStreamType.trim().equals("4")){
                        // Public to public follows the same three-attribute comparison as company
                        // to company.
                        if (getIntent().getStringExtra("accessibility").trim().equals(teamAccessibilty) && getIntent().getStringExtra("contributor").trim().equals(teamContributor) && getIntent().getStringExtra("hideteammembers").trim().equals(teamHideTeamMembers) )
                            msg = WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE;}
                    break;
                default:
                    msg = "";
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, " [getAlertMessage] Exception in : " + e);
        }
        return msg;
    }
    private boolean getChangedStatus(String teamStreamType){
        // Starts as false, so a failure while reading the extras reports no change and keeps
        // Change hidden.
        boolean isChanged = Boolean.FALSE;
        try {
            // A change is any difference in the four values from the trimmed intent extras. For
            // example, type "3" unchanged with contributor "0" in the intent and "1" now gives
            // true.
            if(getIntent().getStringExtra("teamstreamtype").trim().equals(teamStreamType) && getIntent().getStringExtra("accessibility").trim().equals(teamAccessibilty) && getIntent().getStringExtra("contributor").trim().equals(teamContributor) && getIntent().getStringExtra("hideteammembers").trim().equals(teamHideTeamMembers))
                isChanged = Boolean.FALSE;
            else
                isChanged = Boolean.TRUE;
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, " [getChangedStatus] Exception in : " + e);
        }
        return isChanged;
    }
    /**
     * Edit flow. An empty message sends the change at once with a loader. Otherwise a dialog
     * shows: Yes sends unless the message is the no-change text, and Cancel does nothing.
     */
    private void showAlert(){
        try{
        final String alertMessage = getAlertMessage(getTeamStreamType(),getIntent().getStringExtra("teamstreamtype"));
        if(alertMessage.trim().equals(""))
        {
            LoadingIndicator.getLoader().showProgressOnLogin(CreateStreamTypeActivity.this, "Changing Team ...",TAG);
            changeGroup(getTeamStreamType());

        }

       else {
            if(!isFinishing()) {

                AlertDialog.Builder builder = new AlertDialog.Builder(CreateStreamTypeActivity.this);
                builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_TEAM_PROPERTY_CHANGE);


                builder.setView(prepareDialogBox(alertMessage, getTeamStreamType().equals("4")? true : false));

                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        try {

                            // The no-change dialog only informs; Yes just closes it without
                            // sending anything.
                            if(!alertMessage.trim().equals(WorldSmartAlerts.ALERTDIALOG_TEAM_PROPERTY_NO_CHANGE_MESSAGE)){
                                LoadingIndicator.getLoader().showProgressOnLogin(CreateStreamTypeActivity.this, "Changing Team ...", TAG);
                                changeGroup(getTeamStreamType());
                            }

                        } catch (Exception ex) {
                        }
                    }
                });
                builder.create().show();
            }
        }
    }
    catch (Exception e) {
        WSLog.writeErrLog(TAG, " [showAlert] Exception in : " + e);
    }
}
    /**
     * In edit mode Change is visible exactly when getChangedStatus finds a difference. In create
     * mode, automatic "1" shows Create and hides Next, because Create submits through createGroup
     * without the member screen; any other accessibility shows Next. Calls made before
     * onCreateOptionsMenu find null items and end in the empty catch.
     */
    private void enableDisableChangeMenu() {
        try {
            if (getIntent().getBooleanExtra("editflag", false)) {
                if (getChangedStatus(getTeamStreamType()))
                    menuItem_Change.setVisible(true);
                else
                    menuItem_Change.setVisible(false);
            }
            else {
                if (!getIntent().getBooleanExtra("editflag", false) && teamAccessibilty.equals("1")) {
                    menu_group_next.setVisible(false);
                    menuItem_Change.setVisible(false);
                    menuItem_Create.setVisible(true);
                } else {
                    menu_group_next.setVisible(true);
                    menuItem_Change.setVisible(false);
                    menuItem_Create.setVisible(false);
                }
            }
        } catch (Exception e) {
        }
    }
 }
