/*
 * Shows the communications menu with a toolbar up button and decides which entry rows are visible.
 * Fax and call-recording rows are hidden for users who are not stream users, the ConnectMe
 * recording row depends on a stored JSON value, and the call-recording row is then set again from
 * a feature flag. Each public show method takes the clicked View and starts one destination
 * screen.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import org.json.JSONObject;

/**
 * CommunicationsActivity
 * Activity is used to display different tabs
 */

public class CommunicationsActivity extends BaseActivity {

    /**
     * Debug tag
     */
    String TAG = CommunicationsActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            //Set the theme
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);

            setContentView(R.layout.sb_communications);
            /** toolbar */
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);

            /** Enabling home button */
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // This hide is not final for the call-recording row, because the feature check below
            // sets its visibility again for every user.
            if (!APPMediator.getInstance().isStreamUserType()) {
                findViewById(R.id.fax_layout).setVisibility(View.GONE);
                findViewById(R.id.call_recording_layout).setVisibility(View.GONE);
            }

            // If the stored value is not valid JSON, the constructor throws. The inner catch then
            // logs it and the feature check below still runs.
            try {
                // When this throws, the ConnectMe row keeps whatever visibility the layout gave
                // it.
                JSONObject retObj = new JSONObject(WSSharePreferences.getInstance().getParam("cm_rec_storage_available"));
                if(retObj.has("account_storage")) {
                    // For example, an account_storage of 5 shows the row, while 0, a negative
                    // value or a missing key hides it.
                    if(retObj.getInt("account_storage") > 0) {

                        findViewById(R.id.connectme_recording_layout).setVisibility(View.VISIBLE);
                    } else {

                        findViewById(R.id.connectme_recording_layout).setVisibility(View.GONE);
                    }
                }else{
                    findViewById(R.id.connectme_recording_layout).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
            }

            // Runs after the stream-user check, so the feature flag alone decides whether this row
            // is shown.
            if (UCCHelper.getInstance().isFeatureEnabled("sb_call_recording")) {
                findViewById(R.id.call_recording_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.call_recording_layout).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                // Up is handled here, so super is called only for other items.
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: "+e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Method is used to show Voicemails activity when the layout is clicked
     */
    public void showVoicemails(View view) {
        try {
            Intent intent = new Intent(CommunicationsActivity.this, VoicemailsActivity.class);
            // Passes the screen title to VoicemailsActivity as an extra.
            intent.putExtra("title", "Voicemails");
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in showVoicemails :: "+e);
        }
    }

    /**
     * Method is used to show Fax activity when the layout is clicked
     */
    public void showFaxes(View view) {
        try {
            Intent intent = new Intent(CommunicationsActivity.this, FaxActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in showFaxes :: "+e);
        }
    }

    /**
     * Method is used to show CallRecordings activity when the layout is clicked
     */
    public void showCallRecordings(View view) {
        try {
            Intent intent = new Intent(CommunicationsActivity.this, CallRecordingsActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in showCallRecordings :: "+e);
        }
    }

    /**
     * Method is used to show ConnectMeRecordings activity when the layout is clicked
     */
    public void showConnectMeRecordings(View view) {
        try
        {
            Intent intent = new Intent(CommunicationsActivity.this, SBConnectMeRecordingsActivity.class);
            startActivity(intent);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exceptioin in showVoicemails :: "+e);
        }
    }


}
