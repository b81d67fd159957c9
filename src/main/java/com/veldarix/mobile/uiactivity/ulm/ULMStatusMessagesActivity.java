/*
 * Lets a user pick a status comment for an agent and save it as an availability request. onCreate
 * reads the agent name, request type and the record passed as "data", registers one receiver for
 * four comment notifications, sets up an empty RecyclerView and asks BuddyStatusHandler to read
 * the unavailable comments. The list is built only when a
 * "notification_status_ulm_comments_update" broadcast calls showStatusMessages. A
 * "notification_set_ulm_comment" broadcast stores the chosen comment in strSelectedMsg. Save sends
 * that comment with contentValues and iReqType through ULMHandler and closes the screen, while
 * back navigation and the feature-disable broadcast both call ULMHandler.onUpdateULMDetails(6)
 * before leaving.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMStatusMessagesAdapter;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class ULMStatusMessagesActivity extends BaseActivity {
    String TAG = ULMStatusMessagesActivity.class.getCanonicalName();
    String strAgentName = "";
    /**
     * Request type from the "req_type" extra (0 if absent), passed unchanged to
     * sendAgentAvaiUnAvailReq on Save.
     */
    private int iReqType;
    private static final int MENU_ITEM_ITEM_SAVE = 1;
    private RecyclerView mRecyclerView = null;
    private ULMStatusMessagesAdapter statusMsgsAdapter = null;
    /**
     * Stays null until a "notification_set_ulm_comment" broadcast sets it; pressing Save while it
     * is null sends null with flag 2.
     */
    String strSelectedMsg;
    /**
     * The record from the "data" extra. Its "comment" seeds the adapter, and the whole record is
     * sent with the Save request. If the extra is missing, showStatusMessages throws on it and the
     * error is only logged.
     */
    ContentValues contentValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ulm_status_messages);
            strAgentName = getIntent().getStringExtra("agentname");
            iReqType = getIntent().getIntExtra("req_type", 0);
            contentValues = getIntent().getParcelableExtra("data");
            setToolbarAction();
            registerNotifications();
            mRecyclerView = (RecyclerView) findViewById(R.id.statusmessageslistview);
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // This only starts the read; the adapter is created later, in showStatusMessages, when
            // the comments-update notification arrives.
            BuddyStatusHandler.getInstance().readULMUnavailableCommentsFromDB();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a single "Save" action with id MENU_ITEM_ITEM_SAVE (1), which onOptionsItemSelected
        // handles.
        MenuItem item = menu.add(0, MENU_ITEM_ITEM_SAVE, 0, "Save");
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        return true;
    }

    /**
     * An "origin" extra of null gives the all-queues title. Otherwise, for example, origin "Sales"
     * gives the per-queue title followed by " - Sales". "Streams" is returned only if building the
     * title throws.
     */
    private String getToolBarTitle() {
        try {
            if (getIntent().getStringExtra("origin") == null) {
                return getString(R.string.ulm_all_queues_title);
            } else {
                return getString(R.string.ulm_per_queue_title) + " - " + getIntent().getStringExtra("origin");
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getToolBarTitle] Exception : " + e);
        }
        return "Streams";
    }

    public void setToolbarAction() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_statusmsg);
            // Setup our Activity to use the Toolbar instead of the default
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getToolBarTitle());
            TextView tvUser = (TextView) findViewById(R.id.tv_user);
            tvUser.setText("User : " + strAgentName);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setToolbarAction] Exception : " + e);
        }
    }

    /**
     * The first call creates the adapter with the "status_type" extra (default 1) and the record's
     * current comment, loads its list and attaches it. Later calls reload the same adapter's list
     * and notify it so the RecyclerView redraws.
     */
    public void showStatusMessages() {
        try {
            if (statusMsgsAdapter == null) {
                statusMsgsAdapter = new ULMStatusMessagesAdapter(this, getIntent().getIntExtra("status_type", 1), contentValues.getAsString("comment"));
                statusMsgsAdapter.updateStatusMessagesList();
                mRecyclerView.setAdapter(statusMsgsAdapter);
            } else {
                statusMsgsAdapter.updateStatusMessagesList();
                statusMsgsAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showStatusMessages] Exception : " + e);
        }
    }

    private void updateSelectedStatusMessage(ContentValues _contentValues) {
        try {
            strSelectedMsg = _contentValues.getAsString("comment");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSelectedStatusMsgInActionBar] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        unRegisterNotifications();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Save closes with finish(), which skips this method. This call therefore runs only on
        // back navigation, including the toolbar Up button that onOptionsItemSelected routes here.
        ULMHandler.getInstance().onUpdateULMDetails(6);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

            case MENU_ITEM_ITEM_SAVE:
                // The flag is 1 when the chosen comment equals "Available" ignoring case, and 2
                // otherwise: "available" gives 1, "Lunch" gives 2, and no selection (null) also
                // gives 2.
                ULMHandler.getInstance().sendAgentAvaiUnAvailReq(contentValues, iReqType, strSelectedMsg, (strSelectedMsg != null && strSelectedMsg.equalsIgnoreCase("Available") ? 1 : 2));
                finish();
                return true;

            default:
                WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
                return false;
        }
        return true;
    }

    private void registerNotifications() {
        try {
            // Clears any earlier registration of this receiver before adding the four methods.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_status_ulm_comments_update");
            WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_set_ulm_comment");
            WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_set_ulm_comment_add_delete");
            WSNotification.getInstance().registerNotification(statusMessagesBroadcastReceiver, "notification_set_ulm_comment_feature_disable");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(statusMessagesBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /*
     * This class is to receive the notifications registered and send the response to the UI.
     */
    private BroadcastReceiver statusMessagesBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ULMStatusMessagesActivity.ulmStatusMessagesBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");

                // Every broadcast this receiver gets hides the loading indicator, whatever its
                // method.
                LoadingIndicator.getLoader().hideProgress();
                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMessage " + strMessage);

                WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strMessage " + strMessage);
                // A missing METHOD extra makes the string switch throw, and the outer catch logs
                // it.
                switch (strMethod) {
                    case "notification_status_ulm_comments_update":
                        showStatusMessages();
                        break;
                    case "notification_set_ulm_comment":
                        try {
                            // Only the first element of ARGUMENTS is read; its "comment" becomes
                            // the text sent on Save.
                            ContentValues _contentValues = intent.<ContentValues>getParcelableArrayListExtra("ARGUMENTS").get(0);
                            updateSelectedStatusMessage(_contentValues);
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exceptionin WS_NOTIFICATION_SET_STATUS_MESSAGE : " + e);
                        }
                        break;
                    case "notification_set_ulm_comment_add_delete":
                        // Re-reads the comments after one is added or deleted, making the same
                        // request as onCreate.
                        BuddyStatusHandler.getInstance().readULMUnavailableCommentsFromDB();
                        break;
                    case "notification_set_ulm_comment_feature_disable":
                        // Makes the same update as back navigation, then closes the screen. This
                        // is the last case, so no break is needed.
                        ULMHandler.getInstance().onUpdateULMDetails(6);
                        finish();

                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };

}
