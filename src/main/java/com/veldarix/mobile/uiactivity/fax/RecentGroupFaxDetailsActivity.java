/*
 * Shows the faxes of one fax group, or the personal fax list when the group code is "0". onCreate
 * reads the group code and title from the intent, sets up the list, registers a broadcast receiver
 * and asks RecentChatHandler to load that group's faxes. The list reaches the screen through
 * notifications: a reload notification triggers another load for the same group, and a completed
 * notification pulls CommunicationsHandler's fax list into the adapter. faxGroupCode is the state
 * shared by onCreate and every later load. The receiver is unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.fax;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.fax.GroupFaxItemsAdapter;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.RecentChatHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

/**
 * This is the Activity class which shows the faxes of a fax group
 */
public class RecentGroupFaxDetailsActivity extends BaseActivity {
    String TAG = RecentGroupFaxDetailsActivity.class.getCanonicalName();
    private RecyclerView mRecyclerView = null;
    private GroupFaxItemsAdapter mAdapter = null;
    /**
     * Replaced in onCreate by the "group_code" extra; loadLocalData always loads with the current
     * value.
     */
    private String faxGroupCode = "0";

    @Override
    public void onBackPressed() {
        try {
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBackPressed :: " + e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            WSLog.writeInfoLog(TAG, "[onCreate] ----");
            setContentView(R.layout.activity_group_fax_items);
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // If the extra is missing this is null, the comparison below throws, and the catch
            // skips the rest of setup.
            faxGroupCode = getIntent().getStringExtra("group_code");

            // For example, a group_code of "0" gives the title "My Personal Fax", while "12" takes
            // the title from the "groupname" extra.
            String groupName = faxGroupCode.equalsIgnoreCase("0") ? "My Personal Fax" : getIntent().getStringExtra("groupname");
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(groupName);
            }

            mRecyclerView = findViewById(R.id.fax_recycler_view);
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The receiver is registered before the load is requested, so it is already listening
            // when a completion notification arrives.
            registerNotifications();
            loadLocalData();

            if (getIntent().hasExtra("sid")) {
                // Clears the push notification tied to the "sid" extra, if one was opened to reach
                // this screen.
                PushNotifications.getInstance().clearNotifications(getIntent().getStringExtra("sid"));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration made in onCreate, so the receiver is not left registered
        // after the screen is gone.
        unRegisterNotifications();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The result of super is ignored: true is returned only for the toolbar's up arrow, which
        // closes the screen, and false for every other item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                return true;
            }
            default: {
                WSLog.writeInfoLog(TAG, "[onOptionsItemSelected] :: " + item.getItemId());
            }
        }
        return false;
    }

    /**
     * This functions is used to update the adapter data
     *
     * @param list the fax entries to show
     */
    public void updateAdapter(ArrayList list) {
        try {
            WSLog.writeInfoLog(TAG, "[updateAdapter] ---- " + list.size());

            // The adapter is created and attached on the first call only; later calls just replace
            // its data and redraw.
            if (mAdapter == null) {
                mAdapter = new GroupFaxItemsAdapter(this);
                mAdapter.updateAdapterData(list);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.updateAdapterData(list);
                mAdapter.notifyDataSetChanged();
            }

            // For example, an empty list shows the no_faxes_text message, while a list of three
            // faxes hides it.
            if (list.size() <= 0) {
                WSLog.writeInfoLog(TAG, "[updateAdapter] mAdapter :: " + mAdapter + " :: count :: " + mAdapter.getItemCount());
                TextView tvNotfound = findViewById(R.id.no_faxes_text);
                tvNotfound.setVisibility(View.VISIBLE);
            } else {
                TextView tvNotfound = findViewById(R.id.no_faxes_text);
                tvNotfound.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAdapter] Exception :: " + e);
        }
    }

    private void loadLocalData() {
        try {
            // Loads faxes for the current group code; the finished list is not returned here but
            // comes back through the receiver.
            RecentChatHandler.getInstance().loadFaxList(faxGroupCode);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLocalData :: " + e);
        }
    }


    /**
     * Kept in a field so that the same instance can be unregistered in unRegisterNotifications.
     */
    private BroadcastReceiver faxDetailsBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "RecentGroupFaxDetailsActivity.faxDetailsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                processResponse(intent);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        private void processResponse(Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                WSLog.writeInfoLog(TAG, "[processResponse] Method " + method);
                // A missing METHOD extra makes the switch throw, which is caught and logged;
                // unknown method names are ignored.
                switch (method) {
                    case "notification_update_faxlist_reload_completed": {
                        // Reads the fax list that CommunicationsHandler currently holds and shows
                        // it.
                        ArrayList<ContentValues> list = CommunicationsHandler.getInstance().getFaxList();
                        updateAdapter(list);
                        break;
                    }
                    case "notification_update_faxlist_reload": {
                        // Requests a fresh load for the same group code held in faxGroupCode.
                        loadLocalData();
                        break;
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[processResponse] Exception : " + e);
            }
        }
    };


    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(faxDetailsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }

    }


    /**
     * This method is used to registered the receiver
     */
    private void registerNotifications() {
        try {
            // Unregistering first means repeated calls do not leave the receiver registered twice
            // for the same actions.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(faxDetailsBroadcastReceiver, "notification_update_faxlist_reload_completed");
            WSNotification.getInstance().registerNotification(faxDetailsBroadcastReceiver, "notification_update_faxlist_reload");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }

    }


}
