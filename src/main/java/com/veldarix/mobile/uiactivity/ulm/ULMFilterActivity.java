/*
 * Shows either queue filter or view filter options in a list, picked by the "req_type" intent
 * extra (1 is queue filter; anything else, including a missing extra, is view filter), and lets
 * the user change and save them. onCreate registers a broadcast receiver, shows a sticky loader
 * and asks ULMHandler to fetch from the server. On a server-update notification the receiver calls
 * loadULMFilters, and on a list notification it passes the list to updateAdapter. The Save menu
 * item turns the adapter's queuesList into JSON and sends it through ULMHandler, and a finish
 * notification closes the screen. The search box and select-all checkbox both act on the adapter,
 * which is created only when the first list arrives.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMQueueFilterAdapter;
import com.veldarix.mobile.customwidgets.CustomToolBar;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * This Activity will display the Queue filter and view filter options
 * User can select the appropriate filters, which he wants to show in thier queue page.
 */

public class ULMFilterActivity extends BaseActivity {

    // Logcat tag
    private final String TAG = ULMFilterActivity.class.getCanonicalName();


    /**
     * Assigned in onCreate; updateAdapter sets the adapter on it again on every list update.
     */
    private RecyclerView recyclerView;
    /**
     * Stays null until the first list notification; before then the search listener skips
     * filtering, while saving and select-all throw inside their try blocks and only log.
     */
    private ULMQueueFilterAdapter queueFilterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView, so the inflated views use
            // it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ulmqueue_filter);

            // The toolbar lookup needs the layout set on the line above. Registration comes before
            // the server request below, so the receiver is in place for the notifications that
            // follow.
            setToolbarAction();
            registerNotifications();

            recyclerView = findViewById(R.id.recycler_view_options);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(layoutManager);

            // Keeps the soft keyboard closed on entry even though the queue mode shows a search
            // EditText.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            final CheckBox cbSelectAll = findViewById(R.id.cb_select_all);
            // A click listener, not a checked-change listener, so setSelectAllState can call
            // setChecked without setting every queue.
            cbSelectAll.setOnClickListener(view -> performSelectAllQFilters(cbSelectAll.isChecked()));

            // Sticky loader; the receiver hides it on any notification, and finishThisScreen hides
            // it again before closing.
            LoadingIndicator.getLoader().showStickyProgress(ULMFilterActivity.this, "Fetching from server...", TAG);

            // req_type :: 0 = view filter, 1 = queue filter
            if (getIntent().getIntExtra("req_type", 0) == 1) {
                ULMHandler.getInstance().getQFiltersFromServer(); // queue filter
            } else {
                ULMHandler.getInstance().getViewFiltersFromServer(); // view filter
                // View filters have no select-all row; updateAdapter keeps it hidden in this mode
                // as well.
                findViewById(R.id.ll_selectall).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    /**
     * Called from the receiver on a server-update notification; asks ULMHandler to load code 22
     * for queue filters or 23 otherwise, and the receiver passes the list notifications it handles
     * to updateAdapter.
     */
    private void loadULMFilters() {
        try {
            // req_type :: 0 = view filter, 1 = queue filter
            if (getIntent().getIntExtra("req_type", 0) == 1)
                ULMHandler.getInstance().loadULMFilters(22); // load queue filters
            else
                ULMHandler.getInstance().loadULMFilters(23);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the keyboard is closed again when returning
        // to this screen.
        APPMediator.getInstance().hideKeyBoard(ULMFilterActivity.this);
    }

    /**
     * Method used for setup the toolbar view and action
     */

    public void setToolbarAction() {
        try {
            // initialize the custom tool bar
            CustomToolBar toolbar = findViewById(R.id.toolbar_qfilter);
            setSupportActionBar(toolbar);

            // Show back button
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // req_type :: 0 = view filter, 1 = queue filter
            if (getIntent().getIntExtra("req_type", 0) == 1) {
                getSupportActionBar().setTitle(R.string.ulm_queue_filter);

                findViewById(R.id.rl_queue_search).setVisibility(View.VISIBLE);

                setSearchListener();
            } else {
                getSupportActionBar().setTitle(R.string.ulm_view_options);

                findViewById(R.id.rl_queue_search).setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setToolbarAction] Exception : " + e);
        }
    }

    /**
     * Installed only in queue filter mode. Each text change is passed to the adapter's Filter, so
     * the list narrows as the user types.
     */
    private void setSearchListener() {
        try {
            EditText etSearch = findViewById(R.id.et_queue_search);
            etSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    // Text typed before the first list arrives is ignored, because the adapter
                    // does not exist yet.
                    if (queueFilterAdapter != null)
                        queueFilterAdapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setSearchListener] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            // Pairs with registerNotifications in onCreate, so no notification reaches the
            // receiver after the activity is destroyed.
            WSNotification.getInstance().unRegisterNotification(ulmHomeBroadcastReceiver);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + ex);
        }
    }


    /**
     * Update the adapter with filter options arraylist object
     *
     * @param queuesList - arraylist
     */

    private void updateAdapter(ArrayList queuesList) {
        try {
            // A null list leaves the current adapter, row visibility and checkbox as they were.
            if (queuesList == null) return;

            // req_type :: 0 = view filter, 1 = queue filter
            boolean isQueueFilter = getIntent().getIntExtra("req_type", 0) == 1;
            // The row shows only for a non-empty queue filter list; for example, an empty queue
            // list or any view list gives GONE.
            findViewById(R.id.ll_selectall).setVisibility(queuesList.size() > 0 && isQueueFilter ? View.VISIBLE : View.GONE);

            // The adapter is reused across updates, so later lists replace its data rather than
            // building a new adapter.
            if (queueFilterAdapter == null) queueFilterAdapter = new ULMQueueFilterAdapter();
            queueFilterAdapter.updateArrayList(queuesList, getIntent().getIntExtra("req_type", 0), ULMFilterActivity.this);

            recyclerView.setAdapter(queueFilterAdapter);
            queueFilterAdapter.notifyDataSetChanged();

            // Done after the adapter holds the new data, because setSelectAllState reads its final
            // list.
            if (isQueueFilter) setSelectAllState();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAdapter] Exception : " + e);
        }
    }

    /**
     * Set up as a field initializer, so it exists before onCreate registers it. Its own TAG hides
     * the activity's TAG inside the receiver.
     */
    private BroadcastReceiver ulmHomeBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "ULMHomeFragment.ulmHomeBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strServiceName = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");

                // Hidden before the switch, so every registered notification closes the loader.
                // That includes notification_ulm_filter_check_update, which has no case below and
                // does nothing else.
                LoadingIndicator.getLoader().hideProgress();

                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "Method " + strServiceName + ", strMessage  : " + strMessage);

                // A missing METHOD extra makes this switch throw, and the outer catch only logs
                // it.
                switch (strServiceName) {
                    // Both list notifications go to the same handler; the mode used by
                    // updateAdapter comes from req_type, not from which notification arrived.
                    case "notification_ulm_view_filter_update": {
                        ArrayList qFilterList = intent.getParcelableArrayListExtra("ARGUMENTS");
                        updateAdapter(qFilterList);
                        break;
                    }
                    case "notification_ulm_queue_filter_update": {
                        ArrayList qFilterList = intent.getParcelableArrayListExtra("ARGUMENTS");
                        updateAdapter(qFilterList);
                        break;
                    }
                    case "notification_ulm_queue_filter_server_update":
                    case "notification_ulm_view_filter_server_update": {
                        // Either server-update notification reloads using the current req_type.
                        loadULMFilters();
                        break;
                    }
                    case "notification_ulm_filter_update_finish": {
                        finish();
                        break;
                    }
                    // Last case, so no break is needed. The toast is shown, then the screen closes
                    // after the one-second delay in finishThisScreen.
                    case "notification_ulm_server_connection_error": {
                        try {
                            Toast.makeText(ULMFilterActivity.this, "Couldn't connect to server, Please try again later", Toast.LENGTH_SHORT).show();
                            finishThisScreen();
                        } catch (Exception ignored) {
                            WSLog.writeErrLog(TAG, "Exception in onReceive 333 ");
                        }
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    /**
     * Register all the required notification in this method and initialize the broadcast receiver.
     * This broadcast receiver will receive the triggered events and it will act according to messages.
     */
    private void registerNotifications() {
        try {
            // This notification will be delivered when the update completes the loading filter options
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_view_filter_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_queue_filter_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_filter_check_update");

            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_queue_filter_server_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_view_filter_server_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_filter_update_finish");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_server_connection_error");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    /**
     * Reads queuesList, which performSelectAllQFilters keeps in step with the final list. If any
     * step throws, it is logged, no request is sent and the sticky loader stays until the next
     * notification.
     */
    private void saveULMFilters() {
        try {
            LoadingIndicator.getLoader().showStickyProgress(ULMFilterActivity.this, "Updating to server...", TAG);

            ArrayList<ContentValues> queuesList = queueFilterAdapter.queuesList;
            JSONObject jsonObject = new JSONObject();

            // req_type :: 0 = view filter, 1 = queue filter
            if (getIntent().getIntExtra("req_type", 0) == 1) {
                // Queue mode builds one object per queue keyed by tname; two queues with the same
                // tname leave only the later one in the JSON.
                for (ContentValues queue : queuesList) {
                    JSONObject queueObj = new JSONObject();

                    queueObj.put("groupname", queue.getAsString("tname"));
                    queueObj.put("isactive", queue.getAsInteger("isactive"));
                    queueObj.put("groupid", queue.getAsString("groupid"));
                    queueObj.put("grptype", queue.getAsString("grptype"));
                    queueObj.put("persistentlogin", queue.getAsString("persistentlogin"));

                    jsonObject.put(queue.getAsString("tname"), queueObj);
                }

                ULMHandler.getInstance().sendQFiltersReqToServer(jsonObject.toString());
            } else {
                // View mode sends each ulmfilter name with isactive inverted: isactive 1 is sent
                // as 0, and 0 (or any other value) as 1. An entry without isactive throws on
                // unboxing and ends the save.
                for (ContentValues queue : queuesList) {
                    jsonObject.put(queue.getAsString("ulmfilter"),
                            queue.getAsInteger("isactive") == 1 ? 0 : 1);
                }
                ULMHandler.getInstance().sendViewFiltersReqToServer(jsonObject.toString());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveULMFilters] Exception : " + e);
        }
    }

    private void finishThisScreen() {
        try {
            // The TimerTask runs on the Timer's own thread after 1000 ms; hideProgress and finish
            // are called from that thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    LoadingIndicator.getLoader().hideProgress();
                    finish();
                }
            }, 1 * 1000);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in finishThisScreen :: " + e);
        }
    }

    /**
     * Add menu option item on the toolbar of this activity
     *
     * @param menu - current display option menu
     * @return boolean - true for show menu on toolbar
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_general, menu);

            // The Save item is made visible in both modes; selecting it calls saveULMFilters.
            menu.findItem(R.id.menu_save).setVisible(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Action performed when user clicks any of the toolbar menu option.
     *
     * @param item - menu option item
     * @return boolean - true only when the Home/Up button was handled.
     */

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // Called for its side effects only; its return value is discarded.
            super.onOptionsItemSelected(item);

            switch (item.getItemId()) {
                case android.R.id.home: {
                    // Up acts like Back and is the only case that returns true; Save falls through
                    // to return false after starting the save.
                    onBackPressed();
                    return true;
                }

                case R.id.menu_save: {
                    saveULMFilters();
                    break;
                }
            }

            return false;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItem" + "Selected] Exception : " + e);

            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The box is checked only when no entry in the final list has isactive 0. Entries without the
     * key count as checked, and an empty list leaves it checked; for example, isactive values 1,
     * 1, 0 give unchecked.
     */
    public void setSelectAllState() {
        try {
            CheckBox cbSelectAll = findViewById(R.id.cb_select_all);

            boolean allQChecked = true;
            for (ContentValues finalValue : queueFilterAdapter.getFinalQueuesList()) {
                if (finalValue.containsKey("isactive") &&
                        finalValue.getAsInteger("isactive") == 0) allQChecked = false;
            }
            cbSelectAll.setChecked(allQChecked);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setSelectAllState] Exception : " + e);
        }
    }

    /**
     * Sets isactive in every final list entry and in each queuesList entry whose tname matches,
     * ignoring case. queuesList also has to change because saveULMFilters reads it.
     */
    private void performSelectAllQFilters(boolean isChecked) {
        try {
            //update final values
            for (ContentValues finalValue : queueFilterAdapter.getFinalQueuesList()) {
                finalValue.put("isactive", isChecked ? 1 : 0);

                for (ContentValues queue : queueFilterAdapter.queuesList) {
                    if (finalValue.getAsString("tname").equalsIgnoreCase(queue.getAsString("tname"))) {
                        queue.put("isactive", isChecked ? 1 : 0);
                    }
                }
            }

            // Posted to the view's queue so the redraw runs after the current click handling ends.
            recyclerView.post(() -> queueFilterAdapter.notifyDataSetChanged());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[performSelectAllQFilters] Exception : " + e);
        }
    }
}
