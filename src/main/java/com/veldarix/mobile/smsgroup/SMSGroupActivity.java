/*
 * Shows a paged list of chats for one SMS group, named by the "group_code" intent extra, and keeps
 * that list in the shared SMSGroupHandler singleton. onCreate resets the handler's list and flags,
 * then asks for the first page; scrolling down to the last row asks for more while no load is
 * running and the handler has not set isNoPendingDataFromServer. Results arrive as broadcast
 * notifications: a list-update notification clears the loading flag and redraws from the handler's
 * list, and other chat notifications start a fresh first-page load. A delete notification that
 * names this group closes the screen, and onDestroy unregisters the receiver and resets the
 * handler state.
 */
package com.veldarix.mobile.smsgroup;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SMSGroupActivity extends BaseActivity {

    private static final String TAG = SMSGroupActivity.class.getName();

    RecyclerView rcyGroupDIDList;
    SMSGroupChatAdapter mGroupDIDAdapter;
    CustomTextView tvNoGroupDIDList;
    CircularProgressIndicator cpiLoadGroupDIDList;
    String mGroupCode="";

    /**
     * Set by loadSMSGroupChats and cleared only when the "ws_notification_group_sms_list_update"
     * broadcast arrives, so the scroll listener and the reload notifications both wait for the
     * pending request to answer.
     */
    boolean isLoading=false;
    /**
     * Shared by the scroll listener and updateGroupSMSAdapter, which reads it to scroll the list
     * back near where the user was after a refresh.
     */
    int lastVisibleItem = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smsgroup_activity);

        rcyGroupDIDList =findViewById(R.id.rcyGroupDIDList);
        tvNoGroupDIDList=findViewById(R.id.tvNoGroupDIDList);
        cpiLoadGroupDIDList=findViewById(R.id.cpiLoadGroupDIDList);

        rcyGroupDIDList.setLayoutManager(new LinearLayoutManager(this));
        rcyGroupDIDList.setHasFixedSize(true);
        mGroupCode = getIntent().getStringExtra("group_code");
        setGroupTitle();
        registerNotifications();


        // The handler outlives this screen, so its list and paging flags are reset before the
        // first load, or rows and an end-of-data flag from an earlier group would carry over.
        SMSGroupHandler.getInstance().clearSmsGroupsChatList();
        SMSGroupHandler.getInstance().isServerRequestSent=false;
        SMSGroupHandler.getInstance().isNoPendingDataFromServer = false;
        loadSMSGroupChats(false);

        rcyGroupDIDList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (positive dy) can reach the end of the list, so upward
                // scrolls never trigger paging.
                if(dy > 0) {
                    RecyclerView.LayoutManager lm = rcyGroupDIDList.getLayoutManager();
                    if(lm!=null){
                        int totalItemCount = lm.getItemCount();
                        lastVisibleItem = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
                        // For example, with 20 rows and position 19 as the last visible one, 19 ==
                        // 20 - 1, so the end has been reached.
                        boolean isLastItem=lastVisibleItem == totalItemCount - 1 ? true : false;
                        if(!isLoading && isLastItem && !SMSGroupHandler.getInstance().isNoPendingDataFromServer){
                            // Posting defers the request until the current scroll callback has
                            // returned rather than starting it inside the callback.
                            recyclerView.post(()->{
                                loadSMSGroupChats(true);
                            });
                        }
                    }
                }
            }
        });
    }

    private void loadSMSGroupChats(boolean loadMore){
        try {
            isLoading = true;
            cpiLoadGroupDIDList.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            params.put("group_code", mGroupCode);
            params.put("siteid", getIntent().getStringExtra("siteid"));
            // This is true only when the call comes from the scroll listener; notification-driven
            // reloads and the first load pass false.
            params.put("loadMore",loadMore);
            SMSGroupHandler.getInstance().loadSMSGroupsRecentChatList(params);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[loadSMSGroupsRecentChatList] Exception :: "+e);
        }
    }

    private void setGroupTitle(){
        Toolbar tbGroupDIDBar=findViewById(R.id.tbGroupDIDBar);
        setSupportActionBar(tbGroupDIDBar);
        tbGroupDIDBar.setTitle(getIntent().getStringExtra("group_title"));
        if (getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Updates are ignored while the screen is not visible (see updateGroupSMSAdapter), so the
        // list is redrawn here from whatever the handler holds on return.
        updateGroupSMSAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // One receiver was registered under nine names, and this single call removes it before the
        // shared handler state is cleared.
        WSNotification.getInstance().unRegisterNotification(GroupSMSBroadCastReceiver);
        SMSGroupHandler.getInstance().clearSmsGroupsChatList();
        SMSGroupHandler.getInstance().isServerRequestSent=false;
        SMSGroupHandler.getInstance().isNoPendingDataFromServer = false;
        SMSGroupHandler.getInstance().stopWorkerThread();
    }

    private void registerNotifications() {
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "ws_notification_group_sms_list_update");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "ws_notification_group_sms_delete");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "ws_notification_group_sms_details_edit_or_insert");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "notification_update_recents_complete_reload");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "notification_update_recents_reload");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "notification_update_group_chat_message");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "notification_update_group_chat_outgoing_message");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "notification_update_group_incoming_chat_message");
        WSNotification.getInstance().registerNotification(GroupSMSBroadCastReceiver, "ws_notification_update_group_reload_chat_message_completly");
    }

    public BroadcastReceiver GroupSMSBroadCastReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            // METHOD names the notification that fired, while MESSAGE carries a payload that only
            // the delete case reads.
            String action = intent.getStringExtra("METHOD");
            String message = intent.getStringExtra("MESSAGE");

            if(action == null){
                return;
            }

            switch (action) {
                case "ws_notification_group_sms_list_update":
                    isLoading=false;
                    // The adapter touches views, so the redraw is run on the UI thread.
                    runOnUiThread(() -> updateGroupSMSAdapter());
                    break;

                case "ws_notification_group_sms_details_edit_or_insert":
                case "notification_update_group_chat_message":
                case "notification_update_group_chat_outgoing_message":
                case "notification_update_recents_complete_reload":
                case "notification_update_recents_reload":
                case "notification_update_group_incoming_chat_message":
                    // A load already in flight will send its own list update, so a new one starts
                    // only when none is pending; these reloads always begin again from the first
                    // page.
                    if(!isLoading) {
                        loadSMSGroupChats(false);
                    }
                    break;

                case "ws_notification_group_sms_delete":
                    processDeleteGroup(message);
                    break;
                default:
                    break;
            }
        }
    };

    private void updateGroupSMSAdapter() {
        // When hidden, the redraw is skipped, and onResume catches up from the handler's list.
        if(!APPMediator.getInstance().isActivityOnVisibleState(SMSGroupActivity.class.getName())){
            return;
        }

        cpiLoadGroupDIDList.setVisibility(View.GONE);

        ArrayList<ContentValues> groupList=SMSGroupHandler.getInstance().getSmsGroupsChatList();
        // An empty list shows the placeholder text and hides the RecyclerView, then returns before
        // any adapter is created.
        tvNoGroupDIDList.setVisibility(groupList.size() <= 0 ? View.VISIBLE : View.GONE);
        rcyGroupDIDList.setVisibility(groupList.size() > 0 ? View.VISIBLE : View.GONE);
        if(groupList.size()<=0){
            return;
        }

        // The adapter is created on the first non-empty list and reused for every later refresh.
        if(mGroupDIDAdapter == null){
            mGroupDIDAdapter=new SMSGroupChatAdapter(SMSGroupActivity.this);
            rcyGroupDIDList.setAdapter(mGroupDIDAdapter);
        }
        RecyclerView.LayoutManager layoutManager = rcyGroupDIDList.getLayoutManager();
        // Taken only when the handler's list has grown past what the adapter shows, for example
        // after a further page: with 20 shown, 40 held and row 19 last visible, the list is
        // scrolled to 18.
        if(mGroupDIDAdapter.getItemCount()>0 && mGroupDIDAdapter.getItemCount()<groupList.size() && layoutManager!=null){
            lastVisibleItem = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            layoutManager.scrollToPosition(lastVisibleItem - 1);
        }

        mGroupDIDAdapter.updateGroupList(groupList);
        mGroupDIDAdapter.notifyDataSetChanged();
        // After the data set change, the view scrolls back to the row before the last visible one,
        // but only past the third row; a saved position of 19 gives 18, and positions 0 to 2 leave
        // the scroll where it is.
        if (lastVisibleItem > 2) {
            layoutManager.scrollToPosition(lastVisibleItem - 1);
        }
    }

    /**
     * MESSAGE may be a single group code or a JSON array of codes; the match against mGroupCode
     * ignores case, and only a match shows a toast and closes this screen.
     */
    private void processDeleteGroup(String message){
        try {
            if (message != null) {
                // A plain value is taken as the group code itself; an array is searched for it
                String groupCode = message;
                JSONTokener jsonTokener = new JSONTokener(message);
                Object jsonObject = jsonTokener.nextValue();
                if (jsonObject instanceof JSONArray) {
                    // Cleared so that an array without this group's code leads to no action.
                    groupCode = null;
                    JSONArray jsonGroupIdArray = (JSONArray) jsonObject;
                    for (int i = 0; i < jsonGroupIdArray.length(); i++) {
                        if (jsonGroupIdArray.getString(i).equalsIgnoreCase(mGroupCode)) {
                            groupCode = jsonGroupIdArray.getString(i);
                            break;
                        }
                    }
                }

                if (groupCode != null && groupCode.equalsIgnoreCase(mGroupCode)) {
                    runOnUiThread(() -> {
                        DialogUtils.getDialogInstance().showToast(null, "Group is deleted");
                        finish();
                    });
                }
            }
        }catch (JSONException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG,"[processDeleteGroup] Exception :: "+e);
        }
    }
}
