/*
 * Shows a read-only details screen for one recording entry handed over in the launching intent.
 * onCreate applies the theme, inflates the layout, sets up the toolbar and then fills the views
 * from the first ContentValues in the "itemslist" extra. Folder entries hide the size and duration
 * rows, and other entries get formatted size and duration text. Each step catches and logs its own
 * exceptions, so bad input leaves the screen partly filled rather than closing it.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

public class ConnectMeRecrodingsItemDetailsActivity extends BaseActivity {

    String TAG = ConnectMeRecrodingsItemDetailsActivity.class.getCanonicalName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate so it is in force when the window and views
            // are created.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_connectme_recordings_item_details);
            setToolBarActions();
            // Must run after setToolBarActions, because setSBItemDetails replaces the toolbar
            // title with the file name.
            setSBItemDetails();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setToolBarActions() {
        try {
            Toolbar tbActivity = findViewById(R.id.toolbar_title);
            setSupportActionBar(tbActivity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(R.string.connectme_recordings);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + ex);
        }
    }

    private void setSBItemDetails() {
        try {
            // Only the first element of the list is used. A missing extra or an empty list throws
            // here, and then no field is filled.
            ContentValues selectedvalue = (ContentValues) getIntent().getParcelableArrayListExtra("itemslist").get(0);
            // content_type is lower-cased to select the large icon. A null content_type throws at
            // this point and skips every field below.
            findViewById(R.id.folder_img).setBackgroundResource(SBHelper.getInstance().getDrawableLargeImage(selectedvalue.getAsString("content_type").toLowerCase()));
            // Matched ignoring case, so "Folder" and "FOLDER" both count as folders.
            if (selectedvalue.getAsString("content_type").equalsIgnoreCase("folder")) {
                ((TableRow) findViewById(R.id.tr_size)).setVisibility(View.GONE);
                ((TableRow) findViewById(R.id.tr_duration)).setVisibility(View.GONE);
            } else {
                ((TableRow) findViewById(R.id.tr_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.size)).setText(SBHelper.getInstance().getFileSize(selectedvalue.getAsString("size")));
                ((TextView) findViewById(R.id.duration)).setText(WSUtil.getDuration(selectedvalue.getAsInteger("duration")));
            }
            getSupportActionBar().setTitle(selectedvalue.getAsString("filename"));
            ((TextView) findViewById(R.id.folder_name)).setText(selectedvalue.getAsString("filename"));
            ((TextView) findViewById(R.id.file_type)).setText(selectedvalue.getAsString("content_type"));
            ((TextView) findViewById(R.id.cm_media)).setText(selectedvalue.getAsString("mediatype"));
            ((TextView) findViewById(R.id.session_type)).setText(selectedvalue.getAsString("type"));
            ((TextView) findViewById(R.id.start_time)).setText(selectedvalue.getAsString("starttime"));
            ((TextView) findViewById(R.id.end_time)).setText(selectedvalue.getAsString("endtime"));
            ((TextView) findViewById(R.id.start_time)).setText(selectedvalue.getAsString("starttime"));
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setSBItemDetails] : " + ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The Up arrow behaves like Back, and super's result is returned for every item.
            if (item.getItemId() == android.R.id.home)
                onBackPressed();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onOptionsItemSelected] : " + ex);
        }
        return super.onOptionsItemSelected(item);
    }

}
