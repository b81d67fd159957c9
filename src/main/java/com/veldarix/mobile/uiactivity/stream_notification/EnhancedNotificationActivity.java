/*
 * Lets the user view and change notification settings for one stream or, when the
 * GLOBAL_NOTIFICATIONS extra is present, for all streams. onCreate registers a broadcast receiver
 * for five notification names, wires the view listeners, adjusts the layout for the mode, and then
 * asks StreamNotificationHelper to fetch the current settings. The reply arrives through the
 * receiver, which fills the form in showUINotificationSettings. The form's state lives in the
 * views themselves: three radio options that reset each other, mobile and desktop checkboxes, a
 * mute-time switch with start and end times, and two sound rows whose chosen sound index is kept
 * in each row's tag. Saving or resetting builds a JSON request with opcode 455, and the outcome
 * again comes back through the receiver, which shows a toast and closes the screen on success.
 */
package com.veldarix.mobile.uiactivity.stream_notification;

import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomRadioButton;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.StreamNotificationHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * EnhancedNotificationActivity activity is used to handle custom alerts for stream.
 */
public class EnhancedNotificationActivity extends BaseActivity {
    /**
     * Log tag for the activity's own logs; the receiver declares its own TAG that shadows this
     * one.
     */
    private static String TAG = EnhancedNotificationActivity.class.getCanonicalName();

    /**
     * The theme is applied before super.onCreate so it is in place when the layout is inflated.
     * The receiver is registered before the fetch is sent so the reply can be received. Listeners
     * are wired before visibleView runs because in global mode visibleView checks the custom
     * radio, and that radio's listener is what shows the custom sections. Any exception is only
     * logged, which leaves the screen in whatever state it had reached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.enhanced_notification);
            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar_id);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            myToolbar.setTitle(R.string.notification_settings);
            registerNotifications();
            registerViewListeners();
            visibleView();

            // Settings come back asynchronously; the form is filled only when the receiver gets a
            // server_success broadcast carrying them.
            StreamNotificationHelper.getInstance().getNotificationSettingsFromServer(getIntent().getStringExtra("sid"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    /**
     * Switches the layout between per-stream and global mode based only on whether the
     * GLOBAL_NOTIFICATIONS extra is present, whatever its value. In stream mode it shows the
     * stream's display name and hides the reset-all row. In global mode it sets global_Setting,
     * hides the stream name and the use-global option card, checks and relabels the custom radio,
     * and shows the reset-all row. A contributor also loses the second sound row.
     */
    private void visibleView() {
        try {

            if (!getIntent().hasExtra("GLOBAL_NOTIFICATIONS")) {
                // A failure in this block is swallowed without logging, so the stream name row may
                // stay as laid out.
                try {
                    findViewById(R.id.ll_stream_name).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.stream_name)).setText("Stream : " + ContactsHandler.getInstance().getDisplayName(getIntent().getStringExtra("tname")));
                    ((LinearLayout) findViewById(R.id.reset_all_customized_settings)).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            } else {
                try {
                    // Read later by saveNotificationSettings, which then sends sid "0" and only
                    // the global subset of preferences.
                    global_Setting = true;
                    ((LinearLayout) findViewById(R.id.ll_stream_name)).setVisibility(View.GONE);
                    ((CardView) findViewById(R.id.cd_global_notification)).setVisibility(View.GONE);
                    ((RadioButton) findViewById(R.id.rb_custom_sound)).setChecked(true);
                    ((RadioButton) findViewById(R.id.rb_custom_sound)).setText("Customize notifications");
                    ((LinearLayout) findViewById(R.id.ll_sounds_date_time)).setVisibility(View.VISIBLE);
                    ((LinearLayout) findViewById(R.id.reset_all_customized_settings)).setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[visibleView] Exception :1 " + e);
                }
            }
            // Only an explicit true contributor extra hides the row; an absent or false extra
            // leaves it visible.
            if (getIntent().hasExtra("contributor") && getIntent().getBooleanExtra("contributor", false)) {
                ((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[visibleView] Exception : " + e);
        }
    }

    /**
     * Wires every interactive control and sets defaults: a mute window of 00:00 to 23:59 and both
     * sound rows tagged "0" (None). Each sound row's tag holds the selected index into items; the
     * dialog and saveNotificationSettings both read it back from there. The time rows open a
     * picker only while the mute-time switch is on, so the times cannot be edited while the window
     * is disabled.
     */
    private void registerViewListeners() {
        try {
            RadioButton rb_global_sound = (RadioButton) findViewById(R.id.rb_global_sound);
            RadioButton rb_mute_sound = (RadioButton) findViewById(R.id.rb_mute_sound);
            RadioButton rb_custom_sound = (RadioButton) findViewById(R.id.rb_custom_sound);

            CustomSwitch cb_mute_time = (CustomSwitch) findViewById(R.id.cb_mute_time);
            CustomSwitch switchLikes = (CustomSwitch) findViewById(R.id.switch_like_action);
            CheckBox enable_mobile = (CheckBox) findViewById(R.id.enable_mobile);
            CheckBox enable_desktop = (CheckBox) findViewById(R.id.enable_desktop);
            // The mobile and desktop boxes are checked inside setCustomSoundCheckBoxListener
            // before their listeners are attached by enable_Desktop_CheckboxListener, so that
            // first check does not run the visibility logic.
            setGlobalSoundCheckBoxListener(rb_global_sound);
            setMuteSoundCheckBoxListener(rb_mute_sound);
            setCustomSoundCheckBoxListener(rb_custom_sound);
            timeCheckBoxListener(cb_mute_time);
            enable_Desktop_CheckboxListener(enable_desktop, enable_mobile);

            /*Set Click listener for info*/
            setClickListenerForInfoView(((CustomTextView) findViewById(R.id.tvMuteAlertsDaily)));
            setClickListenerForInfoView(((CustomTextView) findViewById(R.id.tvMuteAllNIncludeUnreadAlert)));

            ((TextView) findViewById(R.id.start_time_result)).setText("00:00");
            ((TextView) findViewById(R.id.end_time_result)).setText("23:59");
            ((LinearLayout) findViewById(R.id.end_time)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked()) {
                        showTimePicker((TextView) findViewById(R.id.end_time_result));
                    }
                }
            });
            ((LinearLayout) findViewById(R.id.start_time)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked()) {
                        showTimePicker((TextView) findViewById(R.id.start_time_result));
                    }
                }
            });

            ((LinearLayout) findViewById(R.id.lt_im_sound_settings)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag may be the string "0" set below or an Integer set from server data;
                    // toString covers both. A tag of -1, which server rows can leave behind, is
                    // mapped to index 0 so the dialog preselects None rather than no item.
                    int pos = Integer.parseInt(((LinearLayout) findViewById(R.id.lt_im_sound_settings)).getTag().toString());
                    AlertDialogViewForSound(pos == -1 ? 0 : Integer.parseInt(((LinearLayout) findViewById(R.id.lt_im_sound_settings)).getTag().toString()), (LinearLayout) findViewById(R.id.lt_im_sound_settings), (TextView) findViewById(R.id.event_notification_sound));
                }
            });

            ((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same handling as the first sound row, for the second row (event type 5); -1
                    // again becomes preselected index 0.
                    int pos = Integer.parseInt(((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).getTag().toString());
                    AlertDialogViewForSound(pos == -1 ? 0 : Integer.parseInt(((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).getTag().toString()), (LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings), (TextView) findViewById(R.id.cm_notification_sound));
                }
            });
            ((Button) findViewById(R.id.reset_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    resetNotificationSettings();
                }
            });
            ((LinearLayout) findViewById(R.id.lt_im_sound_settings)).setTag("0");
            ((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).setTag("0");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerViewListeners] Exception : " + e);
        }

    }

    /**
     * Shows a single-choice list of items with pos preselected and previews each tapped sound. The
     * tapped index is parked as a string tag on the dialog's ListView and is copied to the row
     * view and its label only when OK is pressed. Example: pos 2 (Chimedwn), tap index 4, then OK
     * gives the row tag "4" and the label Knock. Cancel puts pos back on both views.
     */
    private void AlertDialogViewForSound(int pos, View view, View soundNameText) {
        try {
            WSLog.writeInfoLog(TAG, " [AlertDialogViewForSound] pos : " + pos);
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(EnhancedNotificationActivity.this, R.style.MaterialAlertDialogThemeForSingleChoiceItems);
            alert.setTitle("Select Notification Sound");
            alert.setSingleChoiceItems(items, pos, (dialog, item) -> {
                try {
                    ((AlertDialog) dialog).getListView().setTag("" + item);
                    // Tapping index 0 releases any playing preview and plays nothing, because
                    // playSoundForNotifications has no case for 0.
                    playSoundForNotifications(item);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[AlertDialogViewForSound] Exception in play : " + e);
                }

            });
            alert.setPositiveButton("Ok", (dialog, item) -> {
                try {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    view.setTag(lw.getTag());
                    ((TextView) soundNameText).setText(items[Integer.parseInt(lw.getTag().toString())]);
                } catch (Exception e) {
                    // Reached when OK is pressed without tapping an item: the list has no tag, the
                    // parse throws, and the previous selection pos is kept.
                    view.setTag("" + pos);
                    ((TextView) soundNameText).setText(items[pos]);
                    WSLog.writeErrLog(TAG, "[AlertDialogViewForSound] Exception in save : " + e);
                }

            });
            // Cancel discards any previewed choice by restoring the list tag, the row tag and the
            // label to the value the dialog opened with.
            alert.setNegativeButton("Cancel", (dialog, which) -> {
                try {
                    ListView lw = ((AlertDialog) dialog).getListView();
                    lw.setTag("" + pos);
                    view.setTag("" + pos);
                    ((TextView) soundNameText).setText(items[pos]);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[AlertDialogViewForSound] Exception in cancel : " + e);
                }

            });
            alert.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[AlertDialogViewForSound] Exception : " + e);
        }
    }

    /**
     * Checking the use-global radio first clears all three radios and hides the custom sections
     * through disableEnableViews. It then checks this radio again, because that call unchecked it
     * too. The result is one checked radio with the custom area hidden. Unchecking does nothing
     * here.
     */
    private void setGlobalSoundCheckBoxListener(RadioButton rb_global_sound) {
        try {
            rb_global_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            disableEnableViews();
                            ((RadioButton) findViewById(R.id.rb_global_sound)).setChecked(true);
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setGlobalSoundCheckBoxListener] Exception : " + e);
        }
    }

    /**
     * Uses the same exclusive-check pattern as the global radio. The include-unread icon is also
     * refreshed on every change, checked or not, so picking another option hides it again.
     */
    private void setMuteSoundCheckBoxListener(RadioButton rb_mute_sound) {
        try {
            rb_mute_sound.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    try {
                        disableEnableViews();
                        ((RadioButton) findViewById(R.id.rb_mute_sound)).setChecked(true);
                    } catch (Exception e) {
                    }
                }
                //Update "Include" icon for MuteAllNotification
                updateIncludeAlertIconForMuteAllNotification();
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setMuteSoundCheckBoxListener] Exception : " + e);
        }

    }

    /**
     * Both device boxes start checked, so the first switch to custom shows the sounds card and the
     * time section. Checking custom runs the exclusive reset and then onClickCustomSoundView,
     * which shows again the sections that disableEnableViews hid.
     */
    private void setCustomSoundCheckBoxListener(RadioButton rb_custom_sound) {
        try {
            ((CheckBox) findViewById(R.id.enable_mobile)).setChecked(true);
            ((CheckBox) findViewById(R.id.enable_desktop)).setChecked(true);
            rb_custom_sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        try {
                            disableEnableViews();
                            ((RadioButton) findViewById(R.id.rb_custom_sound)).setChecked(true);
                            onClickCustomSoundView();
                        } catch (Exception e) {
                        }
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setCustomSoundCheckBoxListener] Exception : " + e);
        }

    }


    /**
     * Shared reset step for the three radios: it unchecks all of them and hides every section that
     * belongs only to the custom option. Each radio listener calls it before checking itself
     * again, so at most one radio stays checked.
     */
    private void disableEnableViews() {
        try {
            ((RadioButton) findViewById(R.id.rb_global_sound)).setChecked(false);
            ((RadioButton) findViewById(R.id.rb_mute_sound)).setChecked(false);
            ((RadioButton) findViewById(R.id.rb_custom_sound)).setChecked(false);
            ((LinearLayout) findViewById(R.id.custom_sound_details)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_sounds_date_time)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.ll_date_time)).setVisibility(View.GONE);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[disableEnableViews] Exception : " + e);
        }
    }

    /**
     * Shows or hides the start/end time section with the switch, then refreshes the include-unread
     * icon for the daily mute so the icon appears only while the window is on.
     */
    private void timeCheckBoxListener(CustomSwitch cb_mute_time) {
        try {
            cb_mute_time.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    findViewById(R.id.ll_mute_time_section).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.ll_mute_time_section).setVisibility(View.GONE);
                }
                //Update "Include" icon for MuteAlert
                updateIncludeAlertIconForMuteAlert();
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[timeCheckBoxListener] Exception : " + e);
        }

    }

    /**
     * Both boxes share one handler that looks at the pair, so the dependent sections stay visible
     * while at least one box is checked.
     */
    private void enable_Desktop_CheckboxListener(CheckBox enable_desktop, CheckBox enable_mobile) {
        try {
            enable_desktop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enable_Desktop_Mobile_CheckboxListener(enable_desktop, enable_mobile);
                }
            });
            enable_mobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    enable_Desktop_Mobile_CheckboxListener(enable_desktop, enable_mobile);
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[timeCheckBoxListener] Exception : " + e);
        }

    }


    /**
     * Shows the sounds card and the time section when either device is selected and hides both
     * when neither is; onClickCustomSoundView applies the same rule.
     */
    private void enable_Desktop_Mobile_CheckboxListener(CheckBox enable_desktop, CheckBox enable_mobile) {
        try {
            if (enable_desktop.isChecked() || enable_mobile.isChecked()) {
                ((CardView) findViewById(R.id.cardview_custom_sounds)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_date_time)).setVisibility(View.VISIBLE);
            } else {
                ((CardView) findViewById(R.id.cardview_custom_sounds)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_date_time)).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[enable_Desktop_Mobile_CheckboxListener] Exception : " + e);
        }

    }


    /**
     * Unregisters the receiver so no later broadcast reaches this finished activity, then releases
     * the preview player and clears the reference.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
        if (ring != null) {
            ring.release();
            ring = null;
        }
    }

    /**
     * Preview player. At most one instance is kept: it is released before each new preview and on
     * destroy, and paused on back.
     */
    MediaPlayer ring = null;
    /**
     * True only in global mode; visibleView sets it once.
     */
    private boolean global_Setting = false;

    /**
     * Opens a time picker preset to the current time and writes the choice into v, which must be a
     * TextView, as zero-padded HH:mm. The hour and minute ints are joined, parsed and formatted
     * again to pad them: 9 and 5 give "9:5", which comes out as "09:05". If the parse failed, the
     * text would be set to an empty string.
     */
    public void showTimePicker(final View v) {
        try {


            Calendar now = Calendar.getInstance();
            int hour = now.get(Calendar.HOUR_OF_DAY);
            int minute = now.get(Calendar.MINUTE);
            TimePickerDialog mTimePicker;
            mTimePicker = new TimePickerDialog(this, (timePicker, selectedHour, selectedMinute) -> {
                TextView shower = (TextView) v;

                //ProcessingTime
                String time = "";
                DateFormat datetimeFormatter = new SimpleDateFormat("HH:mm");
                try {

                    Date d = datetimeFormatter.parse(selectedHour + ":" + selectedMinute);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    time = sdf.format(d);
                } catch (ParseException e1) {
                    WSLog.writeErrLog(TAG, "Exception in showTimePicker :: 111 " + e1);
                }
                try {
                    shower.setText(time);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in showTimePicker ::2222 " + e);
                }
            }, hour, minute, false);
            mTimePicker.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showTimePicker :: " + e);
        }

    }

    /**
     * Registers the single receiver for the five notification names that processResponse handles;
     * onDestroy removes it for all of them in one call.
     */
    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(notificationSettingsBroadcastReceiver, "ws_notification_notification_settings_request");
            WSNotification.getInstance().registerNotification(notificationSettingsBroadcastReceiver, "ws_notification_notification_settings_success");
            WSNotification.getInstance().registerNotification(notificationSettingsBroadcastReceiver, "ws_notification_notification_settings_failed");
            WSNotification.getInstance().registerNotification(notificationSettingsBroadcastReceiver, "ws_notification_notification_settings_server_success");
            WSNotification.getInstance().registerNotification(notificationSettingsBroadcastReceiver, "ws_notification_typing_area_update_for_read_only");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {

        try {
            WSNotification.getInstance().unRegisterNotification(notificationSettingsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Receiver for notification settings responses.
     */
    private BroadcastReceiver notificationSettingsBroadcastReceiver = new BroadcastReceiver() {

        // Shadows the activity's TAG so the receiver's logs carry their own name.
        String TAG = "EnhancedNotificationActivity.notificationSettingsBroadcastReceiver";

        // The work is posted to the UI thread because processResponse changes views and shows
        // toasts.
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

        /**
         * Handles a received notification settings response on the UI thread.
         */
        private void processResponse(Intent intent) {
            // intMethod maps the METHOD string to a small code that the second switch branches on.
            // Unknown names give -1, which matches no case below, so nothing happens for them.
            int intMethod;
            String strSid = "";
            try {
                String strMethod = intent.getStringExtra("METHOD");
                // MESSAGE carries a stream id for requests and results, and an error code for
                // failures.
                strSid = intent.getStringExtra("MESSAGE");

                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strSid " + strSid);
                }
                WSLog.writeInfoLog(TAG, "processResponse Method " + strMethod + ", strSid " + strSid);
                // A missing METHOD extra makes this string switch throw; the outer catch only logs
                // it.
                switch (strMethod) {
                    case "ws_notification_notification_settings_success":
                        intMethod = 1;
                        break;
                    case "ws_notification_notification_settings_failed":
                        intMethod = 2;
                        break;
                    case "ws_notification_notification_settings_request":
                        intMethod = 0;
                        break;
                    case "ws_notification_notification_settings_server_success":
                        intMethod = 3;
                        break;

                    case "ws_notification_typing_area_update_for_read_only": {
                        intMethod = 4;
                        break;
                    }
                    default:
                        intMethod = -1;
                }

                switch (intMethod) {
                    // Another part of the app asked for a refresh. Only a request naming this
                    // activity's stream is acted on, by fetching its settings again; a null
                    // MESSAGE is skipped.
                    case 0:
                        if (strSid != null && strSid.trim().equals(getIntent().getStringExtra("sid"))) {
                            StreamNotificationHelper.getInstance().getNotificationSettingsFromServer(getIntent().getStringExtra("sid"));
                        }
                        break;
                    // Save or reset succeeded: the progress shown by save or reset is hidden, a
                    // confirmation is shown and the screen closes.
                    case 1:
                        try {
                            LoadingIndicator.getLoader().hideProgress();
                            Toast.makeText(EnhancedNotificationActivity.this, "Notification settings saved successfully", Toast.LENGTH_LONG).show();
                            EnhancedNotificationActivity.this.finish();
                        } catch (Exception e) {
                        }
                        break;
                    // Failure codes: "44" reports a save failure and keeps the screen open for
                    // another try. "409" reports a fetch failure and closes the screen. Any other
                    // code only hides the progress.
                    case 2:
                        try {
                            LoadingIndicator.getLoader().hideProgress();
                            if (strSid.trim().equals("44")) {
                                Toast.makeText(EnhancedNotificationActivity.this, "Sorry!!! Unable to save notification settings. Please try again.", Toast.LENGTH_LONG).show();
                            } else if (strSid.trim().equals("409")) {
                                Toast.makeText(EnhancedNotificationActivity.this, "Sorry!!! Unable to get notification settings. Please try again.", Toast.LENGTH_LONG).show();
                                EnhancedNotificationActivity.this.finish();
                            }
                        } catch (Exception e) {
                        }
                        break;
                    // The server's settings arrive as a ContentValues list in ARGUMENTS, with
                    // MESSAGE giving the sid they belong to.
                    case 3:
                        try {
                            LoadingIndicator.getLoader().hideProgress();
                            ArrayList<ContentValues> arrayList = intent.getParcelableArrayListExtra("ARGUMENTS");
                            showUINotificationSettings(arrayList, strSid);
                        } catch (Exception e) {
                        }
                        break;
                    // Read-only status update: a first argument of "1" hides the like-action card,
                    // and any other value shows it again. Missing arguments throw and are ignored.
                    case 4:
                        try {

                            String[] strArgument = intent.getStringArrayExtra("ARGUMENTS");
                            String strReadOnly = strArgument[0];
                            if (strReadOnly.toString().trim().equals("1")) {
                                ((CardView) findViewById(R.id.disable_like_action)).setVisibility(View.GONE);
                            } else {
                                ((CardView) findViewById(R.id.disable_like_action)).setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }
    };

    /**
     * Shows again the custom details and the sound/date rows that disableEnableViews hid, then
     * applies the device rule: the sounds card and time section stay visible only while mobile or
     * desktop is checked.
     */
    private void onClickCustomSoundView() {
        try {
            ((LinearLayout) findViewById(R.id.custom_sound_details)).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_sounds_date_time).setVisibility(View.VISIBLE);
            if (((CheckBox) findViewById(R.id.enable_mobile)).isChecked() || ((CheckBox) findViewById(R.id.enable_desktop)).isChecked()) {
                ((CardView) findViewById(R.id.cardview_custom_sounds)).setVisibility(View.VISIBLE);
                ((LinearLayout) findViewById(R.id.ll_date_time)).setVisibility(View.VISIBLE);
            } else {
                ((CardView) findViewById(R.id.cardview_custom_sounds)).setVisibility(View.GONE);
                ((LinearLayout) findViewById(R.id.ll_date_time)).setVisibility(View.GONE);

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickCustomSoundView] Exception : " + e);
        }
    }

    /**
     * Releases any current preview before starting another, so players never overlap. Indices 1 to
     * 4 map to the raw sounds in the same order as items; 0 and any other value leave ring null,
     * which means silence.
     */
    private void playSoundForNotifications(int pos) {
        try {
            if (ring != null) {
                ring.release();
                ring = null;
            }
            switch (pos) {
                case 1:
                    ring = MediaPlayer.create(EnhancedNotificationActivity.this, R.raw.buzz);
                    ring.setLooping(false);
                    ring.start();
                    break;
                case 2:
                    ring = MediaPlayer.create(EnhancedNotificationActivity.this, R.raw.chimedwn);
                    ring.setLooping(false);
                    ring.start();
                    break;
                case 3:
                    ring = MediaPlayer.create(EnhancedNotificationActivity.this, R.raw.door);
                    ring.setLooping(false);
                    ring.start();
                    break;

                case 4:
                    ring = MediaPlayer.create(EnhancedNotificationActivity.this, R.raw.knock);
                    ring.setLooping(false);
                    ring.start();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playSoundForNotifications] Exception : " + e);
        }
    }

    /**
     * Pauses any preview so it does not keep playing after leaving the screen; the player is
     * released in onDestroy.
     */
    @Override
    public void onBackPressed() {
        try {
            if (ring != null)
                ring.pause();
        } catch (Exception e) {
        }
        super.onBackPressed();
    }

    /**
     * Reuses the group-chat menu and makes its save item visible; that item leads to the save path
     * in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_group_chat, menu);
            menu.findItem(R.id.menu_save).setVisible(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateOptionsMenu : " + e);
        }
        return true;
    }

    /**
     * Home behaves like back, which pauses any preview. Save first validates the mute window. If
     * the window is invalid, checkMutevalidTime has already shown its dialog and nothing is sent.
     * Otherwise a progress indicator is shown, and processResponse hides it when the success or
     * failure broadcast arrives.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    return true;
                case R.id.menu_save:
                    if (!checkMutevalidTime()) {
                        LoadingIndicator.getLoader().showProgressOnLogin(EnhancedNotificationActivity.this, "Saving Notification Settings...", TAG);
                        saveNotificationSettings(false);
                    }
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + e);
        }
        // After the save branch breaks out, the result still comes from the superclass.
        return super.onOptionsItemSelected(item);
    }


    /**
     * Asks for confirmation and resets notification settings customized by user for stream
     */

    private void resetNotificationSettings() {
        try {
            // Reset is sent only after the user confirms; Cancel closes the dialog without any
            // request.
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EnhancedNotificationActivity.this);
            builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_RESET_NOTIFICATION);
            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TITLE_RESET_NOTIFICATION_MSG);
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setPositiveButton("Reset", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The reset request carries just the opcode, the sid and the reset flag; its
                    // result comes back as the usual success or failure broadcast.
                    LoadingIndicator.getLoader().showProgressOnLogin(EnhancedNotificationActivity.this, "Reseting ALL customized stream notification settings...", TAG);
                    saveNotificationSettings(true);
                }
            });
            builder.create().show();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in resetNotificationSettings :: " + e);
        }
    }

    /**
     * Returns true, meaning invalid, only when the mute window is on and the trimmed start and end
     * texts are equal, for example both "08:00". In that case it also shows an explanatory dialog.
     * An exception leaves the result false, so saving goes ahead.
     */
    private boolean checkMutevalidTime() {
        boolean isError = false;
        try {
            if (((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked() && ((TextView) findViewById(R.id.start_time_result)).getText().toString().trim().equals(((TextView) findViewById(R.id.end_time_result)).getText().toString().trim())) {
                isError = true;
                AlertDialog.Builder builder = new AlertDialog.Builder(EnhancedNotificationActivity.this);
                builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_MUTE_NOTIFICATION);
                builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TITLE_MUTE_NOTIFICATION_MSG);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.create().show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in checkMutevalidTime :: " + e);
        }
        return isError;
    }

    /**
     * Sends custom notification settings to server
     */
    private void saveNotificationSettings(boolean bIsresetNotificationSettings) {
        try {
            // Builds one JSON object with opcode 455 and a sid, which is "0" in global mode. For a
            // reset, only these two fields plus reset "1" are sent.
            JSONObject jsonObject = new JSONObject();
            jsonObject.accumulate("opcode", 455);
            jsonObject.accumulate("sid", global_Setting ? "0" : getIntent().getStringExtra("sid"));
            if (bIsresetNotificationSettings) {
                jsonObject.accumulate("reset", "1");
            } else {
                // Global mode has no use-global option, so the preference is 2 for mute-all and 1
                // otherwise; the include-unread flag is sent only with mute-all.
                if (global_Setting) {
                    //only reset and MuteAllNotification setting
                    boolean isMuteAllN_Checkec = ((RadioButton) findViewById(R.id.rb_mute_sound)).isChecked();
                    jsonObject.accumulate("notificationpreference", isMuteAllN_Checkec ? "2" : "1");   //2 = mute all notification, 1= Customize notification
                    if (isMuteAllN_Checkec) {
                        jsonObject.accumulate("includeunreadalert", ((CustomSwitch) findViewById(R.id.swMuteAllIncludeUnreadAlert)).isChecked() ? "1" : "0");
                    }
                } else {
                    // Save stream specific settings
                    boolean isMuteAllN_Checkec = ((RadioButton) findViewById(R.id.rb_mute_sound)).isChecked();
                    boolean isCustomSet_Checkec = ((RadioButton) findViewById(R.id.rb_global_sound)).isChecked();
                    // Stream mode uses three values: the use-global radio, read into
                    // isCustomSet_Checkec, gives 1, mute-all gives 2, and anything else gives 3
                    // (custom).
                    jsonObject.accumulate("notificationpreference", isCustomSet_Checkec ? "1" : isMuteAllN_Checkec ? "2" : "3");   //1 = use global settings, 2 = mute all notification, 3 = Customize notification
                    if (isMuteAllN_Checkec) {
                        jsonObject.accumulate("includeunreadalert", ((CustomSwitch) findViewById(R.id.swMuteAllIncludeUnreadAlert)).isChecked() ? "1" : "0");
                    }
                }
                // The device, like, time and sound fields are sent only when the custom option is
                // checked.
                if (((RadioButton) findViewById(R.id.rb_custom_sound)).isChecked()) {
                    // devicetype encodes the two boxes: both checked gives 3, mobile only 2,
                    // desktop only 1, neither 0. showUINotificationSettings decodes the same
                    // values.
                    jsonObject.accumulate("devicetype", (((CheckBox) findViewById(R.id.enable_mobile)).isChecked() && ((CheckBox) findViewById(R.id.enable_desktop)).isChecked()) ? "3" : ((CheckBox) findViewById(R.id.enable_mobile)).isChecked() ? "2" : (((CheckBox) findViewById(R.id.enable_desktop)).isChecked() ? "1" : "0"));
                    jsonObject.accumulate("likenotificationsetting", ((CustomSwitch) findViewById(R.id.switch_like_action)).isChecked() ? "1" : "0");
                    jsonObject.accumulate("date_timesettingsenabled", ((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked() ? "1" : "0");

                    //Add Alerts Daily
                    jsonObject.accumulate("includeunreadalert", (((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked() && ((CustomSwitch) findViewById(R.id.swMuteAlertsDaily)).isChecked()) ? "1" : "0");

                    // The picker stores HH:mm, so seconds are appended: a start of 22:00 becomes
                    // 22:00:00 and an end of 07:30 becomes 07:30:59, covering the whole last
                    // minute. Loading cuts the last three characters off again.
                    if (((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked()) {
                        jsonObject.accumulate("fromtime", ((TextView) findViewById(R.id.start_time_result)).getText() + ":00");
                        jsonObject.accumulate("totime", ((TextView) findViewById(R.id.end_time_result)).getText() + ":59");
                    }
                    JSONObject imObject = new JSONObject();
                    imObject.accumulate("eventtype", "4");
                    // Sound index 0 (None) is sent as the string "-1". Any other index is sent as
                    // an integer, including a tag of -1 kept from server data. Event type 4 is the
                    // first sound row.
                    imObject.accumulate("streamsoundfileid", Integer.parseInt(((LinearLayout) findViewById(R.id.lt_im_sound_settings)).getTag().toString()) == 0 ? "-1" : Integer.parseInt(((LinearLayout) findViewById(R.id.lt_im_sound_settings)).getTag().toString()));

                    JSONObject contributoLTimeObject = new JSONObject();
                    contributoLTimeObject.accumulate("eventtype", "5");
                    // Same encoding for event type 5, the second sound row.
                    contributoLTimeObject.accumulate("streamsoundfileid", Integer.parseInt(((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).getTag().toString()) == 0 ? "-1" : Integer.parseInt(((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).getTag().toString()));

                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(imObject);
                    jsonArray.put(contributoLTimeObject);
                    jsonObject.accumulate("eventdetails", jsonArray);

                }
            }

            // The request is sent with opcode "455"; its outcome returns as a success or failed
            // broadcast.
            String strParams = jsonObject.toString();
            WSLog.writeInfoLog(TAG, "[saveNotificationSettings]  strParams: " + strParams);
            StreamNotificationHelper.getInstance().sendNotificationSettingsToAPI(strParams, "455");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveNotificationSettings] Exception : " + e);
        }


    }

    /**
     * Fills the form from server rows for strSid. It first shows the settings layout, hides the
     * spinner and sets both sound rows to index 4 (Knock); those values remain unless a row sets a
     * sound. A null list, or a single row with empty "1", stops here after logging. Otherwise each
     * row sets the option radio, the sound for its event type, the device boxes, the like switch
     * and the mute window, and later rows overwrite earlier ones on controls they share.
     */
    private void showUINotificationSettings(ArrayList<ContentValues> arrayList, String strSid) {
        try {
            ((LinearLayout) findViewById(R.id.notification_settings_layout)).setVisibility(View.VISIBLE);
            ((RelativeLayout) findViewById(R.id.cmsession_progressbar)).setVisibility(View.GONE);
            try {
                ((TextView) findViewById(R.id.event_notification_sound)).setText(items[4]);
                ((LinearLayout) findViewById(R.id.lt_im_sound_settings)).setTag(4);
                ((TextView) findViewById(R.id.cm_notification_sound)).setText(items[4]);
                ((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).setTag(4);
            } catch (Exception e) {
            }
            try {
                // The timezone label comes only from the first row, and only when that value is
                // not blank.
                if (arrayList != null && arrayList.size() != 0 && arrayList.get(0).containsKey("usertimezone") && !arrayList.get(0).getAsString("usertimezone").trim().equals("")) {
                    ((TextView) findViewById(R.id.usertimezone_msg)).setText("Time Zone: " + arrayList.get(0).getAsString("usertimezone"));
                }
            } catch (Exception e) {
            }

            try {
                if (arrayList == null || (arrayList.size() == 1 && arrayList.get(0).containsKey("empty") && arrayList.get(0).getAsString("empty").equals("1"))) {
                    WSLog.writeErrLog(TAG, "[showUINotificationSettings] arrayList is empty. There is no data in Database for this stream.");
                    return;
                }
            } catch (Exception e) {
            }

            WSLog.writeInfoLog(TAG, "[showUINotificationSettings] strSid : " + strSid + " arrayList : " + arrayList);

            // Only the radio choice depends on the sid match; every row, matching or not, still
            // sets sounds, devices and the mute window below.
            for (ContentValues cv : arrayList) {
                // A matching row maps notificationpreference to a radio. 1 means use-global for a
                // stream but custom in global mode (sid "0"). 2 means mute-all and also restores
                // the mute-all include switch. 3 means custom for a stream. A row that does not
                // match selects custom in global mode and use-global for a stream. Checking a
                // radio runs its listener, so the matching sections are shown or hidden.
                if (strSid.trim().equals(cv.getAsString("sid"))) {
                    if (cv.getAsString("notificationpreference").trim().equals("1") && !strSid.trim().equals("0")) {
                        ((RadioButton) findViewById(R.id.rb_global_sound)).setChecked(true);
                    } else if (cv.getAsString("notificationpreference").trim().equals("2")) {
                        ((RadioButton) findViewById(R.id.rb_mute_sound)).setChecked(true);
                        //Update Include switch
                        ((CustomSwitch) findViewById(R.id.swMuteAllIncludeUnreadAlert)).setChecked(WSUtil.getIncludeMuteAlertValueForUI(cv) == 1);
                    } else if ((cv.getAsString("notificationpreference").trim().equals("3") && !strSid.trim().equals("0")) || strSid.trim().equals("0") && cv.getAsString("notificationpreference").trim().equals("1")) {
                        ((RadioButton) findViewById(R.id.rb_custom_sound)).setChecked(true);
                    }
                    ((CustomSwitch) findViewById(R.id.swMuteAlertsDaily)).setChecked(WSUtil.getIncludeMuteAlertValueForUI(cv) == 1);
                } else if (strSid.equals("0")) {
                    ((RadioButton) findViewById(R.id.rb_custom_sound)).setChecked(true);
                    ((CustomSwitch) findViewById(R.id.swMuteAlertsDaily)).setChecked(WSUtil.getIncludeMuteAlertValueForUI(cv) == 1);
                } else {
                    ((RadioButton) findViewById(R.id.rb_global_sound)).setChecked(true);
                }
                // streamsoundfileid -1 means None. The label uses index 0, while the tag keeps the
                // raw -1; the row's click handler maps that back to 0, and save sends it
                // unchanged. An id that does not parse or falls outside items throws here, so the
                // row keeps its previous label and tag.
                try {
                    int soundId = Integer.parseInt(cv.getAsString("streamsoundfileid").trim());
                    soundId = soundId == -1 ? 0 : soundId;
                    switch (cv.getAsString("eventtype").trim()) {
                        case "4":
                            ((TextView) findViewById(R.id.event_notification_sound)).setText(items[soundId]);
                            ((LinearLayout) findViewById(R.id.lt_im_sound_settings)).setTag(Integer.parseInt(cv.getAsString("streamsoundfileid").trim()));
                            break;
                        case "5":
                            ((TextView) findViewById(R.id.cm_notification_sound)).setText(items[soundId]);
                            ((LinearLayout) findViewById(R.id.lt_cm_deskshare_im_sound_settings)).setTag(Integer.parseInt(cv.getAsString("streamsoundfileid").trim()));
                            break;
                    }
                } catch (Exception e) {

                }

                // Decodes devicetype as saveNotificationSettings writes it; any value other than
                // 1, 2 or 3 clears both boxes. Setting the boxes fires their listener, which
                // updates the sounds card and the time section.
                if ((cv.getAsString("devicetype").trim().equals("1"))) {
                    ((CheckBox) findViewById(R.id.enable_desktop)).setChecked(true);
                    ((CheckBox) findViewById(R.id.enable_mobile)).setChecked(false);
                } else if (((cv.getAsString("devicetype").trim().equals("2")))) {
                    ((CheckBox) findViewById(R.id.enable_mobile)).setChecked(true);
                    ((CheckBox) findViewById(R.id.enable_desktop)).setChecked(false);
                } else if (((cv.getAsString("devicetype").trim().equals("3")))) {
                    ((CheckBox) findViewById(R.id.enable_mobile)).setChecked(true);
                    ((CheckBox) findViewById(R.id.enable_desktop)).setChecked(true);
                } else {
                    ((CheckBox) findViewById(R.id.enable_mobile)).setChecked(false);
                    ((CheckBox) findViewById(R.id.enable_desktop)).setChecked(false);
                }

                if (cv.getAsString("likenotificationsetting").trim().equals("1")) {
                    ((CustomSwitch) findViewById(R.id.switch_like_action)).setChecked(true);
                } else {
                    ((CustomSwitch) findViewById(R.id.switch_like_action)).setChecked(false);
                }
                // The mute window is restored only when some device is selected. Stored times
                // carry seconds, so the last three characters are cut off, and "22:00:00" shows as
                // "22:00". A blank value keeps the current text.
                if (!(cv.getAsString("devicetype").trim().equals("0"))) {
                    if (cv.getAsString("date_timesettingsenabled").trim().equals("1")) {
                        ((CustomSwitch) findViewById(R.id.cb_mute_time)).setChecked(true);
                        findViewById(R.id.ll_mute_time_section).setVisibility(View.VISIBLE);
                        try {
                            if (!cv.getAsString("userfromtime").trim().equals("")) {
                                ((TextView) findViewById(R.id.start_time_result)).setText(cv.getAsString("userfromtime").substring(0, cv.getAsString("userfromtime").length() - 3));
                            }
                            if (!cv.getAsString("usertotime").trim().equals("")) {
                                ((TextView) findViewById(R.id.end_time_result)).setText(cv.getAsString("usertotime").substring(0, cv.getAsString("usertotime").length() - 3));
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        ((CustomSwitch) findViewById(R.id.cb_mute_time)).setChecked(false);
                        findViewById(R.id.ll_mute_time_section).setVisibility(View.GONE);
                    }
                }
            }


            //Check Read only Privilage from DB
            if (ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(getIntent().getStringExtra("sid"))) {
                ((CardView) findViewById(R.id.disable_like_action)).setVisibility(View.GONE);

                //Update "Include" icon for MuteAll and MuteAlertDaily
                updateIncludeAlertIconForMuteAllNotification();
                // Only the read-only branch refreshes both include icons here, from the radio and
                // switch states just restored.
                updateIncludeAlertIconForMuteAlert();

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showUINotificationSettings] Exception : " + e);

        }
    }

    /**
     * Updates 'Include' Icon for - Mute all notifications
     */
    private void updateIncludeAlertIconForMuteAllNotification() {
        // Called from the mute radio's listener on every state change, and after loading settings
        // for a read-only stream.
        try {
            /*Show or Hide "include" icon */
            if (((CustomRadioButton) findViewById(R.id.rb_mute_sound)).isChecked()) {
                findViewById(R.id.rlIncludeAlerForMuteAllN).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rlIncludeAlerForMuteAllN).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateIncludeAlertIconForMuteAllNotification] Exception : " + e);
        }
    }


    /**
     * Updates 'Include' Icon for - AlertsDaily
     */
    private void updateIncludeAlertIconForMuteAlert() {
        // Called from the mute-time switch listener, and after loading settings for a read-only
        // stream.
        try {
            /*Show or Hide "include" icon */
            if (((CustomSwitch) findViewById(R.id.cb_mute_time)).isChecked()) {
                findViewById(R.id.rlMuteAlertsDaily).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.rlMuteAlertsDaily).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateIncludeAlertIconForMuteAlert] Exception : " + e);
        }
    }


    /**
     * Set Click listener for Info view
     */
    private void setClickListenerForInfoView(CustomTextView infoView) {
        // Both info views share one listener, and the view id picks the message: the daily-mute
        // view gets the custom text, and any other view gets the mute-all text.
        try {
            infoView.setOnClickListener(view -> {
                int messageIdToDisplay = view.getId() == R.id.tvMuteAlertsDaily ?
                        R.string.txt_include_unread_alert_custom_mute_all : R.string.txt_include_unread_alert_mute_all;

                UtilStreamHandler.getInstance().showInfoPopup(view, getString(messageIdToDisplay));
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setClickListenerForInfoView] Exception : " + e);
        }
    }
    /**
     * Sound names indexed by sound id: 0 is None, and 1 to 4 match the raw resources in
     * playSoundForNotifications. Row tags, dialog positions and the sound ids loaded from the
     * server all index this array.
     */
    final private CharSequence[] items = { "None", "Buzz", "Chimedwn", "Door", "Knock" };


}
