/*
 * Shows calls for the category named by the "origin" extra, which also titles the toolbar.
 * onCreate sets up the toolbar, registers a receiver for call updates, builds the RecyclerView and
 * fills it once through updateAdapter. Each later update notification runs updateAdapter again on
 * the UI thread, reusing the same adapter. A text message replaces the empty list when there are
 * no calls, and the receiver is unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMCallsAdapter;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class ULMCallsActivity extends BaseActivity {
    String TAG = ULMCallsActivity.class.getCanonicalName();

    private ULMCallsAdapter ulmCallsAdapter;
    private RecyclerView ulmCallsrecyclerView;
    /**
     * Passed to the adapter when it is created, and exposed through getLayoutManager.
     */
    private LinearLayoutManager mLayoutManager;

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ulmcalls);
            setToolBarActios();
            registerNotifications();

            ulmCallsrecyclerView = findViewById(R.id.recyclerview_ulm_calls);
            ulmCallsrecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(ULMCallsActivity.this);
            ulmCallsrecyclerView.setLayoutManager(mLayoutManager);

            // ulmCallsrecyclerView and mLayoutManager must be assigned before this call, because
            // the adapter is constructed with both.
            updateAdapter();
        } catch (Exception e) {
            Log.e(TAG, "Exception in onCreate :: " + e);
        }
    }

    public void updateAdapter() {
        try {
            // The first call creates the adapter, loads rows for the origin and attaches it; later
            // calls reuse it, reload the same origin and call notifyDataSetChanged so the list
            // redraws.
            if (ulmCallsAdapter == null) {
                ulmCallsAdapter = new ULMCallsAdapter(ULMCallsActivity.this, mLayoutManager, ulmCallsrecyclerView);
                // The origin string is passed as read from the intent and is null if the extra is
                // missing.
                ulmCallsAdapter.updateList(getIntent().getStringExtra("origin"));
                ulmCallsrecyclerView.setAdapter(ulmCallsAdapter);
            } else {
                ulmCallsAdapter.updateList(getIntent().getStringExtra("origin"));
                ulmCallsAdapter.notifyDataSetChanged();
            }

            // The count is checked after every reload, so the empty message shows or hides as
            // calls come and go; for example, zero rows shows no_calls_to_display and one row
            // hides it.
            if (ulmCallsAdapter.getItemCount() > 0) {
                ((TextView) findViewById(R.id.tv_nosearch_found)).setVisibility(View.GONE);
            } else {
                ((TextView) findViewById(R.id.tv_nosearch_found)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_nosearch_found)).setText(R.string.no_calls_to_display);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the call-update receiver once the activity is destroyed.
        unRegisterNotifications();
    }

    private void setToolBarActios() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_view);
            toolbar.setTitle(getIntent().getStringExtra("origin"));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setToolBarActios :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                // Home acts as back and is handled; every other item returns false.
                case android.R.id.home:
                    onBackPressed();
                    return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected : " + e);
        }
        return false;
    }

    private void registerNotifications() {
        try {
            // Only this one notification name is registered, so onReceive handles a single case.
            WSNotification.getInstance().registerNotification(ulmCallsBroadcastReceiver, "notification_ulm_calls_info_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(ulmCallsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * A field initializer, so the receiver exists before onCreate registers it.
     */
    private BroadcastReceiver ulmCallsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ULMLoggedInAgentsFragment.ulmAgentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);
                // A null METHOD makes the string switch throw NullPointerException, caught and
                // logged below; other names are ignored.
                switch (strMethod) {
                    case "notification_ulm_calls_info_update":
                        // The broadcast's contents are not used. updateAdapter re-reads the calls
                        // for the origin, on the UI thread because it changes the adapter and
                        // views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAdapter();
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };
}
