/*
 * Lists contacts from the DB in an expandable list with every group expanded, and hands off to
 * SBSharedContactsActivity when the user taps Done. onCreate registers a receiver and asks
 * SBHandler to load contacts. When notification_sb_add_contacts arrives, the receiver creates the
 * adapter the first time and refreshes it after that. A flag makes the onCreate and onResume
 * registration calls register only once, and onDestroy unregisters. Launching the next screen
 * finishes this one through the startActivityForResult override.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.adapters.smartbox.SBContactsAdapter;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class SBAddContactsactivity extends BaseActivity {
    private String TAG = SBAddContactsactivity.class.getCanonicalName();
    private ExpandableListView expandableListView = null;
    private SBContactsAdapter sbAddContactsAdapter = null;
    public ArrayList<ContentValues> selectedBuddies_arrayList = new ArrayList<>();
    public SparseBooleanArray sparseBooleanArray = new SparseBooleanArray();
    /**
     * Set only after a successful registration; it keeps onResume from registering the receiver
     * again after onCreate did.
     */
    private boolean notificationsRegistered = false;

    /**
     * onReceive only posts processResponse to the UI thread, so all parsing and list work happens
     * there.
     */
    private BroadcastReceiver smartboxAddContactsBroadcastReceiver = new BroadcastReceiver() {
        final String TAG = "SBFragment.smartboxBroadcastReceiver";

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + ex);
            }
        }

        private void processResponse(Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");
                // Logs only when WSLog.DEBUG_LEVEL is above 10.
                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMsg " + strMsg);
                // Any other METHOD is ignored; a missing METHOD throws on equals and the exception
                // is logged.
                if (strMethod.equals("notification_sb_add_contacts")) {
                    // The Thread is never started: runOnUiThread only calls its run(). Since
                    // processResponse already runs on the UI thread, showUCCContactsAdapter
                    // executes at once.
                    Thread contactsDataThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            showUCCContactsAdapter();
                        }
                    });
                    runOnUiThread(contactsDataThread);
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + ex);
            }
        }
    };

    private void registerNotifications() {
        try {
            if (notificationsRegistered)
                return;
            WSNotification.getInstance().registerNotification(smartboxAddContactsBroadcastReceiver, "notification_sb_add_contacts");
            notificationsRegistered = true;
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sbadd_contacts);
            setToolBarActions();
            expandableListView = (ExpandableListView) this.findViewById(R.id.expandableListView);
            expandableListView.setDivider(null);
            // The list stays empty until the DB load posts notification_sb_add_contacts. The
            // receiver is registered before this call.
            registerNotifications();
            SBHandler.getInstance().loadContactsFromDB();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] :: " + ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeat calls return at the flag check, so this call registers only if registration in
        // onCreate failed.
        registerNotifications();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy; later notifications no longer reach this activity.
        WSNotification.getInstance().unRegisterNotification(smartboxAddContactsBroadcastReceiver);
    }

    @SuppressWarnings("ConstantConditions")
    private void setToolBarActions() {
        try {
            Toolbar _toolbar = (Toolbar) findViewById(R.id.toolbar_id);
            setSupportActionBar(_toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + ex);
        }
    }

    /**
     * The first call creates the adapter and attaches it, so the list shows data; later calls only
     * notify it of changes. Either way all groups are expanded afterwards, since a refresh can add
     * groups that start collapsed.
     */
    private void showUCCContactsAdapter() {
        try {
            if (sbAddContactsAdapter == null) {
                sbAddContactsAdapter = new SBContactsAdapter();
                expandableListView.setAdapter(sbAddContactsAdapter);
            } else {
                sbAddContactsAdapter.notifyDataSetChanged();
            }
            expandOrCollapseAllGroups();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [showUCCContactsAdapter] : " + ex);
        }
    }

    /**
     * Expands every group from 0 to getGroupCount()-1, so 3 groups means groups 0, 1 and 2 are
     * expanded. It does nothing before the adapter exists and looks up the list view again if the
     * field is null.
     */
    public void expandOrCollapseAllGroups() {
        try {
            if (expandableListView == null)
                expandableListView = (ExpandableListView) this.findViewById(R.id.expandableListView);
            if (sbAddContactsAdapter != null && expandableListView != null) {
                for (int i = 0; i < sbAddContactsAdapter.getGroupCount(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [expandOrCollapseAllGroups] :: " + ex);
        }
    }

    private void showSharedContacts() {
        try {
            Intent callShareContactsActivityIntent = new Intent(this, SBSharedContactsActivity.class);
            // Passes ADDCONTACTS under the key addUccOrOtherContact to the shared-contacts screen.
            callShareContactsActivityIntent.putExtra("addUccOrOtherContact", "ADDCONTACTS");
            // Request code 0; this two-argument call reaches the overridden three-argument
            // startActivityForResult, which finishes this activity.
            startActivityForResult(callShareContactsActivityIntent, 0);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [showSharedContacts] : " + ex);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        try {
            finish();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [startActivityForResult] :: " + ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Both cancel and done are made visible in code, whatever menu_share declares for them.
        menuInflater.inflate(R.menu.menu_share, menu);
        MenuItem menuItem = menu.findItem(R.id.action_cancel);
        menuItem.setVisible(true);
        menuItem = menu.findItem(R.id.action_done);
        menuItem.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, cancel closes without launching anything, and done opens the
        // shared-contacts screen, which also finishes this one. The result of super is returned in
        // every case.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_cancel) {
            finish();
        } else if (itemId == R.id.action_done) {
            showSharedContacts();
        }
        return super.onOptionsItemSelected(item);
    }
}
