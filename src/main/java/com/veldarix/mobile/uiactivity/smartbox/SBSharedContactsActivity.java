/*
 * Lists one set of shared-box contacts, chosen by the "addUccOrOtherContact" extra, lets the user
 * mark and remove entries, and writes the result back to SBHandler on Done. onCreate picks one of
 * three SBHandler lists (ADDCONTACTS, ADDOTHERCONTACTS, CURRSHAREDCONTACTS) and copies it into the
 * adapter. Only the Done action copies the adapter's list back, so leaving by Up or Back keeps the
 * shared list as it was. The adapter's removeShareContactsItems decides the menu: while it is
 * non-empty, Remove shows instead of Done. A broadcast receiver, registered in onResume and
 * dropped in onPause, can ask for the menu to be rebuilt.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.SBSharedContactsAdapter;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class SBSharedContactsActivity extends  BaseActivity {

    String TAG = SBSharedContactsActivity.class.getCanonicalName();
    private RecyclerView mRecyclerView;
    private SBSharedContactsAdapter sbSharedContactsAdapter = null;
    /**
     * Mode string, compared ignoring case against the three values above. Any other non-null value
     * gives an empty list, and Done then only closes the screen.
     */
    String strAddOrCurrent = "";


    /**
     * Each broadcast is handed to processResponse through runOnUiThread, so the menu work it
     * triggers runs on the main thread.
     */
    private BroadcastReceiver smartboxShareLinkBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "SBFragment.smartboxBroadcastReceiver";

        @Override
        public void onReceive(Context context, final Intent broadcastIntent) {

            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(broadcastIntent);
                    }
                });
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + ex);
            }
        }

        // Reads the METHOD and MESSAGE extras; only "notification_create_sharelink" leads to an
        // action, and other method names are ignored. A missing METHOD extra makes the switch on
        // null throw, and the catch logs it.
        private void processResponse(Intent data) {
            try {
                String strMethodName = data.getStringExtra("METHOD");
                String strMessage = data.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethodName + ", strMsg " + strMessage);
                }
                switch (strMethodName) {
                    case "notification_create_sharelink":
                        // The Thread is only used as a Runnable: runOnUiThread calls its run() on
                        // the UI thread, and the thread itself is never started.
                        Thread menuPrepareThread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onMenuPrepare();
                            }
                        });
                        runOnUiThread(menuPrepareThread);
                        break;
                }

            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + ex);
            }
        }
    };


    /**
     * A failed registration is only logged; the screen then simply gets no menu refreshes.
     */
    private void registerNotifications() {
        try {

            // This runs on every onResume, so the receiver is registered each time the screen
            // comes back to the foreground; onPause unregisters it.
            WSNotification.getInstance().registerNotification(smartboxShareLinkBroadcastReceiver, "notification_sb_shared_contacts_remove");

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so the inflated layout
            // uses it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sbshared_contacts);
            setToolBarActions();
            mRecyclerView = findViewById(R.id.rv_shared_contacts);
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            RecyclerView.LayoutManager lManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(lManager);
            // The mode is read once and kept in strAddOrCurrent for prepareAdapterList and the
            // menu handlers. setToolBarActions, called earlier, reads the same extra itself.
            strAddOrCurrent = getIntent().getStringExtra("addUccOrOtherContact");
            showSharedContactsAdapter(strAddOrCurrent);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WSNotification.getInstance().unRegisterNotification(smartboxShareLinkBroadcastReceiver);
    }

    private void setToolBarActions() {
        try {

            Toolbar toolbar = findViewById(R.id.toolbar_title);
            setSupportActionBar(toolbar);

            // A missing extra makes title null, so equalsIgnoreCase throws and the catch leaves
            // the toolbar title unchanged, though Up is already enabled. An unrecognised value
            // also leaves the title unchanged.
            String title = getIntent().getStringExtra("addUccOrOtherContact");
            WSLog.writeInfoLog(TAG, "[setToolBarActions] ::title ::  " + title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            if (title.equalsIgnoreCase("ADDCONTACTS")) {
                getSupportActionBar().setTitle(R.string.add_ucc_contacts);
            } else if (title.equalsIgnoreCase("ADDOTHERCONTACTS")) {
                getSupportActionBar().setTitle(R.string.add_other_contacts);
            } else if (title.equalsIgnoreCase("CURRSHAREDCONTACTS")) {
                getSupportActionBar().setTitle(R.string.cur_shared_contacts);
            }


        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + ex);
        }
    }


    /**
     * The menu code later reads and changes this adapter's alistData and removeShareContactsItems
     * fields directly.
     */
    private void showSharedContactsAdapter(String strAddOrCurrent) {
        try {

            final ArrayList<ContentValues> alistData = prepareAdapterList();
            sbSharedContactsAdapter = new SBSharedContactsAdapter(SBSharedContactsActivity.this, strAddOrCurrent, alistData);
            mRecyclerView.setAdapter(sbSharedContactsAdapter);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [showAddContactsAdapter] : " + ex);
        }
    }


    /**
     * Returns a new list holding the entries of the SBHandler list picked by strAddOrCurrent; for
     * example, 4 selected contacts in ADDCONTACTS mode give a 4-entry list. Removing from it
     * leaves the SBHandler list untouched, though the ContentValues objects are the same
     * references. A null mode or any exception returns the list empty.
     */
    private ArrayList<ContentValues> prepareAdapterList() {
        ArrayList<ContentValues> alistData = new ArrayList<ContentValues>();
        try {
            if (strAddOrCurrent.equalsIgnoreCase("ADDCONTACTS")) {
                alistData.addAll((ArrayList<ContentValues>) SBHandler.getInstance().selectedShareContactsList.clone());
            } else if (strAddOrCurrent.equalsIgnoreCase("ADDOTHERCONTACTS")) {
                alistData.addAll((ArrayList<ContentValues>) SBHandler.getInstance().selectedShareAddOtherContactsList.clone());
            } else if (strAddOrCurrent.equalsIgnoreCase("CURRSHAREDCONTACTS")) {
                alistData.addAll((ArrayList<ContentValues>) SBHandler.getInstance().selectedCurrentSharedContList.clone());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return alistData;
    }


    /**
     * Rebuilding the menu calls onPrepareOptionsMenu, which chooses Done or Remove again from the
     * adapter's pending removals.
     */
    private void onMenuPrepare() {
        try {
            invalidateOptionsMenu();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onMenuPrepare : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            // Done replaces the matching SBHandler list by clear then addAll, so the shared list
            // ends up exactly as shown on screen.
            case R.id.action_done:
                if (strAddOrCurrent.equalsIgnoreCase("ADDCONTACTS")) {
                    SBHandler.getInstance().selectedShareContactsList.clear();
                    SBHandler.getInstance().selectedShareContactsList.addAll(sbSharedContactsAdapter.alistData);
                } else if (strAddOrCurrent.equalsIgnoreCase("ADDOTHERCONTACTS")) {
                    SBHandler.getInstance().selectedShareAddOtherContactsList.clear();
                    SBHandler.getInstance().selectedShareAddOtherContactsList.addAll(sbSharedContactsAdapter.alistData);
                } else if (strAddOrCurrent.equalsIgnoreCase("CURRSHAREDCONTACTS")) {
                    // Change is judged by size alone. Since this screen only removes entries, 5
                    // shared before and 2 removed (3 after) gives true, and nothing removed gives
                    // false.
                    if (SBHandler.getInstance().selectedCurrentSharedContList.size() != sbSharedContactsAdapter.alistData.size()) {
                        SBHandler.getInstance().isCurrSharedContactsChanged = true;
                    } else {
                        SBHandler.getInstance().isCurrSharedContactsChanged = false;
                    }
                    SBHandler.getInstance().selectedCurrentSharedContList.clear();
                    SBHandler.getInstance().selectedCurrentSharedContList.addAll(sbSharedContactsAdapter.alistData);
                    // In current-shared mode the same entries also replace
                    // selectedShareContactsList, so both lists match afterwards.
                    SBHandler.getInstance().selectedShareContactsList.clear();
                    SBHandler.getInstance().selectedShareContactsList.addAll(sbSharedContactsAdapter.alistData);
                }
                // The item count is sent as text, e.g. "3", and is broadcast only in the two add
                // modes.
                String taskCount = "" + sbSharedContactsAdapter.getItemCount();

                if (strAddOrCurrent.equalsIgnoreCase("ADDCONTACTS")) {
                    WSNotification.getInstance().sendNotification("notification_sb_add_ucc_contact_count", taskCount);
                } else if (strAddOrCurrent.equalsIgnoreCase("ADDOTHERCONTACTS")) {
                    WSNotification.getInstance().sendNotification("notification_sb_add_other_contact_count", taskCount);
                }

                // The result carries no extras; the chosen lists live in SBHandler.
                setResult(RESULT_OK, new Intent());
                finish();
                break;

            case R.id.action_remove:
                clickOnRemoveItem();
                break;
        }

        // Every handled case still reaches super.onOptionsItemSelected, and its value is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // While any row is marked for removal only Remove is shown. With none marked, or before
        // the adapter exists, only Done is shown.
        if (sbSharedContactsAdapter != null && sbSharedContactsAdapter.removeShareContactsItems.size() > 0) {
            menu.findItem(R.id.action_done).setVisible(false);
            menu.findItem(R.id.action_remove).setVisible(true);
        } else {
            menu.findItem(R.id.action_remove).setVisible(false);
            menu.findItem(R.id.action_done).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Removes every marked entry from the adapter's list, clears the marks and rebuilds the menu
     * so Done returns. The changes reach SBHandler only when Done is pressed.
     */
    private void clickOnRemoveItem() {

        try {
            if (sbSharedContactsAdapter != null) {

                if (sbSharedContactsAdapter.removeShareContactsItems.size() > 0) {

                    for (ContentValues storageObject : sbSharedContactsAdapter.removeShareContactsItems) {
                        // remove(Object) drops the first entry that equals() the marked one, so
                        // each mark removes at most one entry.
                        sbSharedContactsAdapter.alistData.remove(storageObject);
                    }
                    sbSharedContactsAdapter.removeShareContactsItems.clear();
                    invalidateOptionsMenu();
                }
                // Runs even when nothing was marked, redrawing every row.
                sbSharedContactsAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[clickOnRemoveItem] Exception : " + ex);
        }
    }
}
