/*
 * Shows a what's-new screen with an up button and a "don't show" checkbox, whose state is written
 * to shared preferences under "cmwhatsnew" each time it is toggled.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.CheckBox;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

public class CMWhatsNewActivity extends BaseActivity {

    String TAG = CMWhatsNewActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // ThemeHelper runs before super.onCreate and setContentView. An exception anywhere in
            // this block is logged, and the rest of setup, including the checkbox listener, is
            // skipped.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_whats_new);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            CheckBox checkBox = findViewById(R.id.cb_don_not_show);
            // The stored flag mirrors the checkbox, true when checked and false when unchecked;
            // nothing is written until the user toggles it.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    WSSharePreferences.getInstance().setBoolParam("cmwhatsnew", true);
                } else {
                    WSSharePreferences.getInstance().setBoolParam("cmwhatsnew", false);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, " Exception in inside onCreate --------" + e);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Home is consumed by returning true; every other item goes to the superclass.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: "+e);
        }
        return super.onOptionsItemSelected(item);
    }
}
