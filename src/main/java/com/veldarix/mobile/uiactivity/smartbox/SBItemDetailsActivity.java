/*
 * Shows the details of the first ContentValues in the launching intent's itemslist extra,
 * including icon, type, size for non-folders, creator, name, path or hash, share status, owner and
 * modified date. A share button hands the item to SBShareActivity and closes this screen. The
 * options menu offers download for non-folders and either a favourite or an un-favourite action,
 * chosen by the item's favourite flag. A receiver registered in onCreate and unregistered in
 * onDestroy listens for favourite added and deleted notifications. On either one, it flips that
 * flag and rebuilds the menu so the other action shows.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.SmartBoxConstants;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MediaDownloadHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class SBItemDetailsActivity extends BaseActivity {

    String TAG = SBItemDetailsActivity.class.getCanonicalName();

    /**
     * Receiver for favourite changes. Work is posted to the UI thread because it ends by
     * rebuilding the options menu.
     */
    private BroadcastReceiver smartboxitemBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "SBFragment.smartboxBroadcastReceiver";

        public void onReceive(Context context, final android.content.Intent intent) {
            try {

                runOnUiThread(new Runnable() {
                    public void run() {

                        processResponse(intent);

                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        // The notification name in METHOD is mapped to an int code. Names other than the two
        // registered keep -1 and nothing happens.
        private void processResponse(android.content.Intent intent) {
            try {

                String strMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");

                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + " :: strMsg " + strMsg);
                }

                int method = -1;

                switch (strMethod) {

                    case "notification_sb_favourite_added":
                        method = 0;
                        break;

                    case "notification_sb_favourite_deleted":
                        method = 1;
                        break;
                }

                switch (method) {

                    // Added and deleted are handled the same way. The notification's own data is
                    // not read; the item from this activity's launching intent is toggled instead.
                    case 0: // SB_ADD_FAVOURITES
                    case 1: // SB_DELETE_FAVOURITES
                        ArrayList arCompleteDetails = getIntent().getParcelableArrayListExtra("itemslist");
                        doFavourite(arCompleteDetails);
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }

    };

    /**
     * The receiver's lifetime matches the activity: it is registered in onCreate and removed in
     * onDestroy.
     */
    private void registerNotifications() {

        try {
            WSNotification.getInstance().registerNotification(smartboxitemBroadcastReceiver, "notification_sb_favourite_added");
            WSNotification.getInstance().registerNotification(smartboxitemBroadcastReceiver, "notification_sb_favourite_deleted");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {

        try {
            WSLog.writeInfoLog(TAG, "in [unRegisterNotifications] -- ");
            WSNotification.getInstance().unRegisterNotification(smartboxitemBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);

            // Registration happens before the views are built, so a favourite change that arrives
            // during setup is still caught.
            registerNotifications();
            setContentView(R.layout.activity_sbitem_details);
            setToolBarActions();
            setSBItemDetails();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + e);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }

    /**
     * Installs the toolbar as the action bar. setSBItemDetails calls getSupportActionBar to set
     * the title, so this must run first.
     */
    private void setToolBarActions() {

        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + e);
        }
    }


    /**
     * Only the first item of itemslist is shown. A null or empty list, or a missing key used
     * without a null check, throws, and the catch stops filling the remaining fields.
     */
    private void setSBItemDetails() {
        try {
            ArrayList arTempSelecteditems = getIntent().getParcelableArrayListExtra("itemslist");
            ContentValues cvObj = (ContentValues) arTempSelecteditems.get(0);

            View viewById = findViewById(R.id.folder_img);
            // The large icon resource is chosen by SBHelper from the lowercased content_type.
            viewById.setBackgroundResource(SBHelper.getInstance().getDrawableLargeImage(cvObj.getAsString("content_type").toLowerCase()));

            // Folders hide the size row and use the folder title. Anything else shows the size
            // formatted from bytes and uses the file title.
            if (cvObj.getAsString("content_type").equalsIgnoreCase("folder")) {
                ((TableRow) findViewById(R.id.tr_size)).setVisibility(View.GONE);
                getSupportActionBar().setTitle(R.string.folder_details);
            } else {
                ((TableRow) findViewById(R.id.tr_size)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.folder_size)).setText(SBHelper.getInstance().getFileSize(cvObj.getAsString("bytes")));
                getSupportActionBar().setTitle(R.string.file_details);
            }

            // Without a createdby value, the creator text view is hidden instead of left blank.
            if (cvObj.getAsString("createdby") != null) {
                String strDispName = ContactsHandler.getInstance().getDisplayName(cvObj.getAsString("createdby"));
                ((TextView) findViewById(R.id.created_by)).setText(strDispName);
            } else {
                ((TextView) findViewById(R.id.created_by)).setVisibility(View.GONE);
            }
            ((TextView) findViewById(R.id.file_type)).setText(cvObj.getAsString("content_type"));
            ((TextView) findViewById(R.id.folder_name)).setText(cvObj.getAsString("name"));

            // sharetome is parsed as an int. A value of 1 shows the name in the path field, and
            // any other number shows hash. A non-numeric value throws NumberFormatException.
            if (Integer.parseInt(cvObj.getAsString("sharetome")) == 1) {
                ((TextView) findViewById(R.id.tv_abspath)).setText(cvObj.getAsString("name"));
            } else {
                ((TextView) findViewById(R.id.tv_abspath)).setText(cvObj.getAsString("hash"));
            }

            // Without a share value, the status view keeps its layout default. Any value other
            // than the three named constants gets the combined in-and-out label.
            if (cvObj.getAsInteger("share") != null) {
                ((TextView) findViewById(R.id.share_status)).setVisibility(View.VISIBLE);
                if (cvObj.getAsInteger("share") == SmartBoxConstants.SHARE_NONE) {
                    ((TextView) findViewById(R.id.share_status)).setText("None");
                } else if (cvObj.getAsInteger("share") == SmartBoxConstants.SHARE_BY_ME) {
                    ((TextView) findViewById(R.id.share_status)).setText("Share out");
                } else if (cvObj.getAsInteger("share") == SmartBoxConstants.SHARE_TO_ME) {
                    ((TextView) findViewById(R.id.share_status)).setText("Share in");
                } else {
                    ((TextView) findViewById(R.id.share_status)).setText("Share in and Share out");
                }
            }

            // The owner is shown by display name, looked up from ownerWSName through
            // ContactsHandler.
            String displayName = ContactsHandler.getInstance().getDisplayName(cvObj.getAsString("ownerWSName"));
            ((TextView) findViewById(R.id.owner_name)).setText(displayName);

            String modiDate = DateUtils.getInstance().getSBFormattedDateTime(cvObj.getAsString("last_modified"));
            ((TextView) findViewById(R.id.folder_modified_date)).setText(modiDate);

            setOnClickListener_Share((RelativeLayout) findViewById(R.id.sharebutton_layout), cvObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setSBItemDetails] : " + e);
        }

    }


    private void setOnClickListener_Share(RelativeLayout layoutShare, ContentValues cvObj) {
        try {
            // Built once, when the listener is attached. For example, customerfileid "57" with
            // content_type "PDF" gives "57.pdf".
            String referencefilename = cvObj.getAsString("customerfileid") + "." + cvObj.getAsString("content_type").toLowerCase();
            final ArrayList arRefItems = new ArrayList();
            arRefItems.add(cvObj);

            // Passes the single item, the current level and the reference filename to
            // SBShareActivity, plays a slide transition, then finishes this screen so Back does
            // not return to it.
            layoutShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String level = getIntent().getStringExtra("currentlevel");
                    Intent shareAct = new Intent(SBItemDetailsActivity.this, SBShareActivity.class);
                    shareAct.putParcelableArrayListExtra("selected_item", arRefItems);
                    shareAct.putExtra("currentlevel", level);
                    shareAct.putExtra("REFERENCE_FILENAME", referencefilename);

                    SBItemDetailsActivity.this.startActivity(shareAct);
                    SBItemDetailsActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                    SBItemDetailsActivity.this.finish();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [setOnClickListener_Share] : " + e);
        }
    }

    /**
     * Uses the shared menu_cab resource and adjusts it from the first item. Download is hidden for
     * folders. A favourite value of 1 shows favourite, and anything else shows favourite_un_fav.
     * True is returned even after an exception, so the menu is still shown.
     */
    public boolean onCreateOptionsMenu(Menu menu) {

        try {
            getMenuInflater().inflate(R.menu.menu_cab, menu);

            ArrayList items = this.getIntent().getParcelableArrayListExtra("itemslist");
            ContentValues cvitem = (ContentValues) items.get(0);

            MenuItem download = menu.findItem(R.id.menu_download);
            download.setVisible(!cvitem.getAsString("content_type").equalsIgnoreCase("folder"));

            MenuItem favourite = menu.findItem(R.id.favourite);
            MenuItem favourite_unFav = menu.findItem(R.id.favourite_un_fav);

            if (cvitem.getAsInteger("favourite") == 1) {
                favourite.setVisible(true);
                favourite_unFav.setVisible(false);
            } else {
                favourite.setVisible(false);
                favourite_unFav.setVisible(true);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Excetption in onCreateOptionsMenu :: " + e);
        }
        return true;


    }


    /**
     * Selecting favourite asks to remove the favourite through an alert. Selecting
     * favourite_un_fav opens the favourite edit view with false. Download needs a non-null first
     * item and passes currentlevel as the path. The superclass result is what gets returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {

                case R.id.favourite:
                    ContentValues cvObj = (ContentValues) getIntent().getParcelableArrayListExtra("itemslist").get(0);
                    SBHandler.getInstance().showUnFavouriteAlert(this, cvObj);
                    break;

                case R.id.favourite_un_fav:
                    cvObj = (ContentValues) getIntent().getParcelableArrayListExtra("itemslist").get(0);
                    SBHandler.getInstance().showFavouriteEditView(cvObj, this, false);

                    break;

                case R.id.menu_download:
                    ArrayList arDownloadItem = this.getIntent().getParcelableArrayListExtra("itemslist");
                    if (arDownloadItem != null && arDownloadItem.get(0) != null) {

                        cvObj = (ContentValues) arDownloadItem.get(0);
                        String strCurrentLevelPath = this.getIntent().getStringExtra("currentlevel");

                        MediaDownloadHandler.getInstance().downloadSmartBoxFiles(cvObj, strCurrentLevelPath, "smartbox_attachment");
                    } else {
                        WSLog.writeErrLog(TAG, "[onOptionsItemSelected] === UNABLE TO DOWNLOAD THE FILE === : ");
                    }
                    break;

                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onOptionsItemSelected] : " + e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips favourite from 1 to 0. Any other value, 0 included, becomes 1, and a missing value
     * makes getAsInteger return null, whose unboxing throws. invalidateOptionsMenu then makes
     * onCreateOptionsMenu run again, so the visible favourite action is re-chosen, and any loader
     * still showing is hidden.
     */
    private void doFavourite(ArrayList arSelectedItem) {
        try {
            ContentValues cvObj = (ContentValues) arSelectedItem.get(0);
            WSLog.writeInfoLog(TAG, "In [SBItemDetailsActivity] :: [doFavourite] :: cvObj : " + cvObj);
            if (cvObj.getAsInteger("favourite") == 1) {
                cvObj.put("favourite", 0);
            } else {
                cvObj.put("favourite", 1);
            }
            invalidateOptionsMenu();
            LoadingIndicator.getLoader().hideProgressIfShowing();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG,"Exception in [doFavourite] :: "+e);
        }

    }

}
