/*
 * Shows the cached speed-dial entries in a list and keeps them current: each time the list is
 * prepared it asks StreamHandler for a fresh copy, and the broadcast receiver redraws the list
 * when a details or save notification arrives. The screen has two modes held in
 * isSpeedDialCreateView: a dial mode, and a create mode that shows the description and add button.
 * That flag decides which views, menu items and row layouts appear. disableProgressBar is read by
 * onPrepareOptionsMenu, so each change to it is followed by invalidateOptionsMenu.
 */
package com.veldarix.mobile.speeddial;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import org.json.JSONArray;

public class SpeedDialActivity extends BaseActivity {
    private static final String TAG = SpeedDialActivity.class.getName();
    /**
     * When true, the menu shows a spinning refresh item; it is set while a refresh runs over
     * cached data already on screen, and cleared when a reply notification arrives.
     */
    private boolean disableProgressBar = false;
    boolean isSpeedDialCreateView = false;
    RecyclerView rcvSpeedDialList;
    SpeedDialAdapter speedDialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_dial);
        setSupportActionBar((Toolbar) findViewById(R.id.tbSpeedDial));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        rcvSpeedDialList = findViewById(R.id.rcvSpeedDialListView);
        rcvSpeedDialList.setLayoutManager(new LinearLayoutManager(this));
        rcvSpeedDialList.setHasFixedSize(true);

        // The flag is true only when the caller passed the extra as true; a missing extra leaves
        // the screen in dial mode.
        isSpeedDialCreateView = getIntent().hasExtra("isSpeedDialCreateView") && getIntent().getBooleanExtra("isSpeedDialCreateView", false);

        // Dial mode hides the create-mode description, the in-layout reload bar and the add
        // button.
        if (!isSpeedDialCreateView) {
            findViewById(R.id.tvSpeedDialDescription).setVisibility(View.GONE);
            findViewById(R.id.pbReLoadSpeedDialDetails).setVisibility(View.GONE);
            findViewById(R.id.fbSpeedDial).setVisibility(View.GONE);
        }
        // Loads or refreshes the list, then registers for the notifications whose arrival redraws
        // it.
        prepareSpeedDialDetailList();
        registerNotifications();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // onPrepareOptionsMenu runs after every invalidateOptionsMenu, so the refresh item is
        // added while a refresh is pending and removed once the flag is cleared.
        if (disableProgressBar) {
            // The fixed ID is used only to find and remove this item again.
            menu.add(Menu.NONE, 31032023, Menu.NONE, "Refresh").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem mnuSpeedDialRefresh = menu.findItem(31032023);
            // The item carries an indeterminate circular indicator as its action view, so it shows
            // a spinner instead of the Refresh title.
            CircularProgressIndicator mnuPbSpeedDialRefresh = new CircularProgressIndicator(this);
            mnuPbSpeedDialRefresh.setTrackThickness(3);
            mnuPbSpeedDialRefresh.setIndicatorSize(35);
            mnuPbSpeedDialRefresh.setIndeterminate(true);
            mnuPbSpeedDialRefresh.setPadding(0, 0, 10, 0);
            mnuSpeedDialRefresh.setActionView(mnuPbSpeedDialRefresh);
        } else {
            if (menu.findItem(31032023) != null) {
                menu.removeItem(31032023);
            }
        }
        // Add, with ID 1, appears only in dial mode; once it is selected the mode becomes create
        // and later menu rebuilds leave it out.
        if (!isSpeedDialCreateView) {
            MenuItem mMenuAdd = menu.add(Menu.NONE, 1, Menu.NONE, "Add");
            mMenuAdd.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            mMenuAdd.setIcon(R.drawable.ab_add);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            switch (item.getItemId()) {
                // Switches to create mode in place: shows the description and add button, rebuilds
                // the menu without Add, and reloads so rows are bound with the create layout.
                case 1:
                    isSpeedDialCreateView = true;
                    findViewById(R.id.tvSpeedDialDescription).setVisibility(View.VISIBLE);
                    findViewById(R.id.pbReLoadSpeedDialDetails).setVisibility(View.GONE);
                    findViewById(R.id.fbSpeedDial).setVisibility(View.VISIBLE);
                    invalidateOptionsMenu();
                    prepareSpeedDialDetailList();
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + exp);
        }
        return false;
    }

    /**
     * Add-button handler: when the cached list holds exactly 10 entries it shows the limit message
     * instead of opening the input dialog.
     */
    public void onClickAddSpeedDial(View v) {
        if (StreamHandler.getInstance().getSpeedDialDetails().length() == 10) {
            DialogUtils.getDialogInstance().showToast(null, getString(R.string.txt_limit_speed_dial));
        } else {
            DialogUtils.getDialogInstance().showSpeedDialInputFieldsToSave(this, null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver that registerNotifications added in onCreate.
        unRegisterNotifications();
    }

    private void registerNotifications() {
        try {
            // The receiver handles these same two names, and each of them ends in updateAdapter.
            WSNotification.getInstance().registerNotification(broadcastReceiver, "notification_speed_dial_details");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "notification_save_speed_dial_details");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(broadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception :: " + e);
        }
    }

    private void prepareSpeedDialDetailList() {
        try {
            // With cached entries the list is drawn from the cache at once and only the menu
            // spinner marks the refresh. With an empty cache a blocking loader is shown until the
            // receiver hides it. The same request is sent in both cases.
            if (StreamHandler.getInstance().getSpeedDialDetails().length() > 0) {
                disableProgressBar = true;
                invalidateOptionsMenu();
                StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(4, null);
                updateAdapter();
            } else {
                disableProgressBar = false;
                invalidateOptionsMenu();
                LoadingIndicator.getLoader().showProgress(this, "Loading, please wait...", TAG);
                StreamHandler.getInstance().sendReqToGetOrSaveSpeedDialDetails(4, null);
            }
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "[prepareSpeedDialDetailList] Exception :: " + exp);
        }
    }

    private void updateAdapter() {
        // Whether the list or the empty text is shown is decided from this unsorted array.
        JSONArray arySpeedDial = StreamHandler.getInstance().getSpeedDialDetails();
        boolean hasSpeedDialDetails = arySpeedDial.length() > 0;
        CustomTextView txvNoSpeedDialDetails = findViewById(R.id.tvNoSpeedDialDetails);
        if (hasSpeedDialDetails) {
            rcvSpeedDialList.setVisibility(View.VISIBLE);
            txvNoSpeedDialDetails.setVisibility(View.GONE);
        } else {
            rcvSpeedDialList.setVisibility(View.GONE);
            txvNoSpeedDialDetails.setVisibility(View.VISIBLE);
            // In create mode the empty-state view keeps its layout text instead of No records
            // found.
            if (!isSpeedDialCreateView)
                txvNoSpeedDialDetails.setText("No records found");
        }
        // The adapter gets the sorted array, so row positions, and the positions the dial click
        // looks up, follow the sorted order.
        arySpeedDial = StreamHandler.getInstance().applySpeedDialSorting(arySpeedDial);
        // The adapter is created once and reused; later calls only swap its data and mode.
        if (speedDialAdapter == null) {
            speedDialAdapter = new SpeedDialAdapter(this);
            rcvSpeedDialList.setAdapter(speedDialAdapter);
        }
        speedDialAdapter.refreshAdapter(arySpeedDial, isSpeedDialCreateView);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        final String TAG = "SpeedDialActivity.broadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + intent.getStringExtra("MESSAGE"));
                // Intents without a METHOD extra are ignored.
                if (strMethod == null)
                    return;
                switch (strMethod) {
                    case "notification_speed_dial_details":
                    case "notification_save_speed_dial_details":
                        // The loader is hidden on the receiver's thread, while the list and menu
                        // work is posted to the UI thread.
                        LoadingIndicator.getLoader().hideProgress();
                        runOnUiThread(() -> {
                            updateAdapter();
                            hideReLoadProgressBarOnUI();
                        });
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception :: " + e);
            }
        }
    };

    /**
     * Ends the refresh state: clearing the flag and invalidating the menu removes the spinner
     * item, and the in-layout reload bar is hidden as well.
     */
    private void hideReLoadProgressBarOnUI() {
        disableProgressBar = false;
        invalidateOptionsMenu();
        findViewById(R.id.pbReLoadSpeedDialDetails).setVisibility(View.GONE);
    }
}
