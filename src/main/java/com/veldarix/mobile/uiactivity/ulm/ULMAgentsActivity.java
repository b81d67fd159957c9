/*
 * Lists either logged-in or logged-out agents, chosen by the "origin" extra, which also titles the
 * toolbar. On creation it registers one broadcast receiver for three notifications, then asks
 * ULMHandler to load the matching agents from the local database. The rows come back as a
 * notification carrying a ContentValues list. The receiver then sets a new adapter of the matching
 * kind on the UI thread. A dynamic-update notification repeats the database request, so refreshes
 * follow the same path. In onDestroy the receiver is unregistered and the logged-in adapter's
 * timer stopped.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMLoggOffAgentsAdapter;
import com.veldarix.mobile.adapters.ulm.ULMLoggedInAgentsAdapter;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMAgentsActivity extends BaseActivity {
    String TAG = ULMAgentsActivity.class.getCanonicalName();
    /**
     * Null until onCreate builds it; exposed through getLayoutManager.
     */
    private LinearLayoutManager mLayoutManager;
    private RecyclerView ulmAgentsRecyclerView;
    /**
     * The latest adapter of each kind; kept so onDestroy can stop the logged-in adapter's timer.
     */
    private ULMLoggedInAgentsAdapter ulmLoggedInAgentsAdapter = null;
    private ULMLoggOffAgentsAdapter ulmLoggOffAgentsAdapter = null;

    public LinearLayoutManager getLayoutManager() {
        return mLayoutManager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ulmagents);
            // Receivers are registered before the database request below, so an update sent in
            // answer to that request reaches this screen.
            registerNotifications();
            setToolBarActions();

            ulmAgentsRecyclerView = findViewById(R.id.recyclerview_ulm_agents);
            ulmAgentsRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            ulmAgentsRecyclerView.setLayoutManager(mLayoutManager);

            sendAgentsLocalDBReq();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception [onCreate] : " + e);
        }
    }

    private void sendAgentsLocalDBReq() {
        try {
            //Logged-in Agents  Logged-out Agents
            String origin = getIntent().getStringExtra("origin");
            // Origin is compared case-insensitively: "Logged-in Agents" requests load 6 and
            // "Logged-out Agents" requests load 7. A null or any other origin requests nothing,
            // and the list stays empty.
            if (origin != null && origin.equalsIgnoreCase("Logged-in Agents")) {
                ULMHandler.getInstance().processToLoadAgentsFromDB(6);
            } else if (origin != null && origin.equalsIgnoreCase("Logged-out Agents")) {
                ULMHandler.getInstance().processToLoadAgentsFromDB(7);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception [sendAgentsLocalDBReq] : " + e);
        }
    }

    private void setToolBarActions() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            String origin = getIntent().getStringExtra("origin");
            toolbar.setTitle(origin);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception [setToolBarActions] : " + e);
        }
    }

    public void updateAdapter(ArrayList<ContentValues> list) {
        try {
            // A new adapter is built on every update and set on the list, replacing the previous
            // one rather than refreshing it in place; only the newest instance stays in the field.
            ulmLoggedInAgentsAdapter = new ULMLoggedInAgentsAdapter(this);
            ulmLoggedInAgentsAdapter.updateList(list);
            ulmAgentsRecyclerView.setAdapter(ulmLoggedInAgentsAdapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);
        }
    }

    public void updateLoggOffAgentsAdapter(ArrayList<ContentValues> list) {
        try {
            // Same replacement as updateAdapter, for logged-out agents; onDestroy does nothing
            // with this adapter.
            ulmLoggOffAgentsAdapter = new ULMLoggOffAgentsAdapter(this);
            ulmLoggOffAgentsAdapter.updateList(list);
            ulmAgentsRecyclerView.setAdapter(ulmLoggOffAgentsAdapter);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateLoggOffAgentsAdapter :: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unRegisterNotifications();
            // Null when no logged-in list was ever shown, and then no timer is stopped.
            if (ulmLoggedInAgentsAdapter != null) {
                ulmLoggedInAgentsAdapter.stopTimer();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onDestroy :: " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // Home acts as back and is handled; every other item is logged and reported unhandled with
        // false.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
        return false;
    }

    private void registerNotifications() {
        try {
            // One receiver serves all three names; onReceive tells them apart by the METHOD extra.
            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_loginagents_info_update");
            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_logoffagents_info_update");
            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_agents_dynamic_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            // A single call removes the receiver for all three registered names.
            WSNotification.getInstance().unRegisterNotification(ulmAgentsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * A field initializer runs when the activity is constructed, so the receiver exists before
     * onCreate registers it.
     */
    private BroadcastReceiver ulmAgentsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ULMLoggedInAgentsFragment.ulmAgentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);
                // A null METHOD makes the string switch throw NullPointerException, which is
                // caught and logged below; any other unlisted name has no effect.
                switch (strMethod) {
                    case "notification_ulm_loginagents_info_update":
                        final ArrayList<ContentValues> loggedInAgents = intent.getParcelableArrayListExtra("ARGUMENTS");
                        // The adapter is set on the UI thread, since views may only be changed
                        // there, whatever thread delivers the broadcast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAdapter(loggedInAgents);
                            }
                        });
                        break;
                    case "notification_ulm_logoffagents_info_update":
                        final ArrayList<ContentValues> logoffAgents = intent.getParcelableArrayListExtra("ARGUMENTS");
                        // A missing ARGUMENTS list makes size() throw here, so the logged-out list
                        // is not replaced and only the error is logged.
                        WSLog.writeInfoLog(TAG, "log off agents ::: " + logoffAgents.size());
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateLoggOffAgentsAdapter(logoffAgents);
                            }
                        });
                        break;
                    case "notification_ulm_agents_dynamic_update":
                        // Ignores the message and reloads from the database; the result arrives as
                        // one of the two info updates above.
                        sendAgentsLocalDBReq();
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };
}
