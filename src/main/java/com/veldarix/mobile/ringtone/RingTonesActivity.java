/*
 * Lists the app's bundled raw ringtones as radio buttons, plays a preview of the one tapped, and
 * records the choice. Two modes come from the launching intent: without a "buddyid" extra each tap
 * is saved at once as the app-wide call ringtone, and with one a Save menu item returns the choice
 * as the activity result and updates that contact's custom ringtone in the background.
 * selectedRingTone is shared by the click listener, playRingtone and the save handler, while
 * ringtonePlayer holds the one preview that may be playing and is stopped on pause and destroy.
 */
package com.veldarix.mobile.ringtone;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.customwidgets.CustomRadioButton;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

public class RingTonesActivity extends BaseActivity {
    private static final String TAG = RingTonesActivity.class.getName();
    RadioGroup radioGroup;
    Ringtone ringtonePlayer;
    String selectedRingTone;
    String strBuddyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtones);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // A null buddy id means the app-wide mode: it hides the Save item in onPrepareOptionsMenu
        // and makes playRingtone write the preference on every tap.
        strBuddyId = getIntent().hasExtra("buddyid") ? getIntent().getStringExtra("buddyid") : null;
        // A passed-in "ringtone" extra wins; otherwise the currently stored ringtone is
        // preselected.
        selectedRingTone = getIntent().hasExtra("ringtone") ? getIntent().getStringExtra("ringtone") : UtilStreamHandler.getInstance().getRingtone(this);
        prepareRingTonesView();
    }

    private void prepareRingTonesView() {
        try {
            Integer[] listRings = WorldsmartConstants.WS_RINGTONES_LIST;
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            for (Integer ringToneId : listRings) {
                // The resource entry name is used as the label, the tag, the preselection match
                // and the raw file name in the playback URI, so it must name an existing raw
                // resource.
                String ringtoneName = getResources().getResourceEntryName(ringToneId);
                CustomRadioButton rdbRingTone = new CustomRadioButton(this);
                // View.LAYOUT_DIRECTION_RTL moves the radio circle to the right of the
                // label.
                rdbRingTone.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                // Using the resource id as the view id gives each button in the group a distinct
                // id.
                rdbRingTone.setId(ringToneId);
                rdbRingTone.setText(UtilStreamHandler.getInstance().firstLetterUpperCase(ringtoneName));
                rdbRingTone.setTag(ringtoneName);
                rdbRingTone.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                rdbRingTone.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rdbRingTone.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                rdbRingTone.setPadding(15, 35, 15, 35);
                // The match ignores case, so a stored name that differs from the entry name only
                // in letter case is still preselected.
                if (selectedRingTone != null && !selectedRingTone.isEmpty() && selectedRingTone.equalsIgnoreCase(ringtoneName)) {
                    rdbRingTone.setChecked(true);
                }
                rdbRingTone.setOnClickListener(view -> {
                    CustomRadioButton rdbClicked = (CustomRadioButton) view;
                    // Clearing the group first leaves only the tapped button checked.
                    radioGroup.clearCheck();
                    rdbClicked.setChecked(true);
                    // Tapping the ringtone that is currently playing stops it
                    if (selectedRingTone.equalsIgnoreCase(rdbClicked.getTag().toString()) && ringtonePlayer != null && ringtonePlayer.isPlaying()) {
                        stopRingtonePlayer();
                        return;
                    }
                    playRingtone(view.getTag().toString());
                });
                radioGroup.addView(rdbRingTone);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareRingTonesView] Exception :: " + e);
        }
    }

    private void playRingtone(String ringtoneName) {
        // The tapped name becomes the selection before playback, so a second tap on the same
        // button hits the stop branch above.
        selectedRingTone = ringtoneName;
        if (strBuddyId == null) {
            WSSharePreferences.getInstance().setStringParam("selected_ringtone_for_calls", ringtoneName);
        }
        Uri ringTonUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + ringtoneName);
        // Any earlier preview is stopped before the field is replaced, so previews never overlap.
        stopRingtonePlayer();
        ringtonePlayer = RingtoneManager.getRingtone(this, ringTonUri);
        ringtonePlayer.play();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.menu_save:
                    Intent intent = new Intent();
                    // Uses the same "ringtone" extra key that onCreate reads, so the caller can
                    // pass the result back in.
                    intent.putExtra("ringtone", selectedRingTone);
                    setResult(RESULT_OK, intent);
                    finish();
                    // Save is only visible when a buddy id exists, so this contact update always
                    // gets a non-null id; it runs on a background thread after finish().
                    AsyncTask.execute(() -> ContactsHandler.getInstance().updateCustomRingtone(strBuddyId, selectedRingTone));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + e);
        }
        // Always reports the item as unhandled without calling the superclass.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopRingtonePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopRingtonePlayer();
    }

    private void stopRingtonePlayer() {
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.stop();
        }
        // Clearing the reference makes the "currently playing" check in the click listener fail
        // until a new preview starts.
        ringtonePlayer = null;
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_group_chat, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull final Menu menu) {
        MenuItem saveItem = menu.findItem(R.id.menu_save);
        // Save appears only in the per-contact mode; in the app-wide mode the choice is already
        // saved on each tap.
        saveItem.setVisible(strBuddyId != null);
        return super.onPrepareOptionsMenu(menu);
    }
}
