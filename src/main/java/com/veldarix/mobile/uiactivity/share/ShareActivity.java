/*
 * Sends copies of chat messages to conversations the user picks. onCreate applies the theme, reads
 * the messages and source window through readIntent, builds the searchable list and fills
 * targetList through loadTargets. The check boxes add and remove entries in selectedTargets, which
 * updateSendButton and onClickShare read. onClickShare calls shareMessage for every message in
 * every chosen conversation; it fills shareid and extramsg for a re-share and gets the role from
 * getRoleOfTarget before handing off to StreamHandler. The receiver closes the screen when the
 * message is deleted or the target window signals.
 */
package com.veldarix.mobile.uiactivity.share;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Re-shares or forwards chat messages to other conversations. The caller passes the messages in
 * "contentvalues", the window they come from in "sid", "tname" and "direct" (a boolean, or 1/0
 * from the comments screen), and "forward". A re-share keeps a link to the original message
 * (shareid) and names its original sender (orgshareuser in extramsg), so the rows read
 * "Re-Shared X's ..."; a forward sends a plain copy. The user picks the conversations (teams and
 * direct chats) from a searchable list. With one conversation picked its window opens after
 * sending and closes this screen through notification_finish_reshare_activity.
 */
public class ShareActivity extends AppCompatActivity {
    String TAG = ShareActivity.class.getCanonicalName();

    /**
     * Filled once from the intent; when empty the send button never enables.
     */
    private ArrayList<ContentValues> messageList = new ArrayList<>();
    private boolean bIsForward = false;
    /**
     * Source window fields; an empty sid means no source row at the top of the list.
     */
    private String strSourceSid = "";
    private String strSourceTeamName = "";
    private boolean bIsSourceDirect = false;

    /**
     * Every conversation that can be picked; each entry holds sid, tname, direct and the display
     * name.
     */
    private ArrayList<ContentValues> targetList = new ArrayList<>();
    /**
     * Holds the same ContentValues objects as targetList; contains and remove compare by
     * ContentValues equality.
     */
    private ArrayList<ContentValues> selectedTargets = new ArrayList<>();
    private ShareTargetAdapter shareTargetAdapter = null;
    private ImageLoader imageLoader = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so the inflated layout
            // uses it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_share);
            UtilStreamHandler.getInstance().setWindowInserts(getWindow());
            UtilStreamHandler.getInstance().registerBackInvokedDispatcher(ShareActivity.this);

            imageLoader = new ImageLoader(this);
            // Runs before the toolbar is set up, because the title and button text depend on
            // bIsForward.
            readIntent();

            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(bIsForward ? "Forward" : "Re-Share");
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            RecyclerView rv_share = (RecyclerView) findViewById(R.id.rv_share_list);
            rv_share.setHasFixedSize(true);
            rv_share.setLayoutManager(new LinearLayoutManager(this));
            shareTargetAdapter = new ShareTargetAdapter();
            rv_share.setAdapter(shareTargetAdapter);

            EditText et_search = (EditText) findViewById(R.id.et_share_search);
            et_search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit re-filters; the selection lives in selectedTargets, so ticked
                    // rows stay ticked when they reappear.
                    shareTargetAdapter.filter(s.toString());
                }
            });

            Button btn_send = (Button) findViewById(R.id.btn_share_send);
            btn_send.setText(bIsForward ? "Forward" : "Re-Share");
            btn_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickShare();
                }
            });

            // Order matters: filter("") copies the fresh targetList into the adapter, and
            // updateSendButton then disables the button because nothing is selected yet.
            loadTargets();
            shareTargetAdapter.filter("");
            updateSendButton();
            registerNotifications();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate]  : " + e);
        }
    }

    private void readIntent() {
        try {
            ArrayList<ContentValues> list = getIntent().getParcelableArrayListExtra("contentvalues");
            if (list != null) {
                messageList.addAll(list);
            }
            bIsForward = getIntent().getBooleanExtra("forward", false);
            strSourceSid = getIntent().getStringExtra("sid") != null ? getIntent().getStringExtra("sid") : "";
            strSourceTeamName = getIntent().getStringExtra("tname") != null ? getIntent().getStringExtra("tname") : "";
            // ChatOptions passes direct as a boolean, the comments screen as 1 or 0.
            Object direct = getIntent().getExtras() != null ? getIntent().getExtras().get("direct") : null;
            if (direct instanceof Boolean) {
                bIsSourceDirect = (Boolean) direct;
            } else if (direct instanceof Integer) {
                bIsSourceDirect = ((Integer) direct) == 1;
            }
            WSLog.writeInfoLog(TAG, "[readIntent] messages : " + messageList.size() + " forward : " + bIsForward + " sid : " + strSourceSid + " direct : " + bIsSourceDirect);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[readIntent] Exception : " + e);
        }
    }

    /**
     * The window the messages come from is listed first, then the teams, then the contacts for
     * direct chats. Archived teams and deleted contacts are left out.
     */
    private void loadTargets() {
        try {
            // addedSids makes each sid appear once, first source wins: if the source window is
            // also a team, the team loop skips it and it shows only at the top.
            targetList.clear();
            ArrayList<String> addedSids = new ArrayList<>();

            if (!strSourceSid.isEmpty()) {
                ContentValues source = new ContentValues();
                source.put("sid", strSourceSid);
                source.put("tname", strSourceTeamName);
                source.put("direct", bIsSourceDirect ? 1 : 0);
                // For a direct source, tname holds the other user's id, so the display name is
                // looked up from it and the image is named by it; a team uses its name and its
                // sid.
                source.put("displayname", bIsSourceDirect ? ContactsHandler.getInstance().getDisplayName(strSourceTeamName) : strSourceTeamName);
                source.put("imagename", bIsSourceDirect ? strSourceTeamName : strSourceSid);
                targetList.add(source);
                addedSids.add(strSourceSid);
            }

            // Loops over a copy of the handler's team list, so this loop does not iterate the
            // shared list itself.
            for (ContentValues team : new ArrayList<>(ContactsHandler.getInstance().teamArrayList)) {
                String strSid = team.getAsString("sid");
                // Skips teams without a sid, sids already listed, and teams whose is_archived is
                // "1".
                if (strSid == null || addedSids.contains(strSid) || "1".equals(team.getAsString("is_archived"))) continue;
                ContentValues target = new ContentValues();
                target.put("sid", strSid);
                target.put("tname", team.getAsString("tname"));
                target.put("direct", 0);
                target.put("displayname", team.getAsString("tname"));
                target.put("imagename", strSid);
                targetList.add(target);
                addedSids.add(strSid);
            }

            String strLoggedInUser = ContactsHandler.getInstance().getLoggedInUser();
            for (ContentValues contact : new ArrayList<>(ContactsHandler.getInstance().contactsArrayList)) {
                String strSid = contact.getAsString("sid");
                String strAgentId = contact.getAsString("agentid");
                if (strSid == null || strAgentId == null || addedSids.contains(strSid)) continue;
                // Skips the logged-in user, compared without case, and users StreamHandler reports
                // as deleted.
                if (strAgentId.equalsIgnoreCase(strLoggedInUser) || StreamHandler.getInstance().isDeletedUser(strAgentId)) continue;
                ContentValues target = new ContentValues();
                target.put("sid", strSid);
                // For a direct chat tname holds the contact's agent id; onOutGoingMessage and the
                // StreamsActivity bundle receive it in that form.
                target.put("tname", strAgentId);
                target.put("direct", 1);
                target.put("displayname", ContactsHandler.getInstance().getDisplayName(strAgentId));
                target.put("imagename", strAgentId);
                targetList.add(target);
                addedSids.add(strSid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[loadTargets] Exception : " + e);
        }
    }

    private void updateSendButton() {
        try {
            // Enabled only with at least one picked conversation and at least one message.
            findViewById(R.id.btn_share_send).setEnabled(!selectedTargets.isEmpty() && !messageList.isEmpty());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateSendButton] Exception : " + e);
        }
    }

    private void onClickShare() {
        try {
            if (selectedTargets.isEmpty() || messageList.isEmpty()) {
                return;
            }
            // Without a loaded socket a toast shows and nothing is sent, so no partial share
            // happens.
            if (!WSWebSocket.getInstance().isLoaded()) {
                Toast.makeText(this, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            // Each target gets all messages in their original order: 2 targets and 3 messages make
            // 6 calls.
            for (ContentValues target : selectedTargets) {
                for (ContentValues message : messageList) {
                    shareMessage(message, target);
                }
            }
            if (selectedTargets.size() == 1) {
                // The window of the one target opens; it tells this screen to close.
                ContentValues target = selectedTargets.get(0);
                Bundle bundle = new Bundle();
                bundle.putString("tname", target.getAsString("tname"));
                bundle.putString("sid", target.getAsString("sid"));
                // The stored 1 or 0 becomes the boolean StreamsActivity expects.
                bundle.putBoolean("direct", target.getAsInteger("direct") == 1);
                bundle.putString("finish_reshre_activity", "1");
                Intent intent = new Intent(this, StreamsActivity.class);
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            } else {
                // With several targets the screen closes at once after a toast, e.g. "Re-Shared to
                // 3 conversations".
                DialogUtils.getDialogInstance().showToast(this, (bIsForward ? "Forwarded to " : "Re-Shared to ") + selectedTargets.size() + " conversations");
                finish();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickShare] Exception : " + e);
        }
    }

    /**
     * Sends one message into one conversation. A re-share points at the first posting of the
     * message: the shareid of a message that is itself a re-share, else its smsgid; the original
     * sender is kept the same way.
     */
    private void shareMessage(ContentValues message, ContentValues target) {
        try {
            String strMsg = message.getAsString("msg");
            // A forward sends the text and type only, with empty shareid and extramsg.
            int iMsgType = message.getAsInteger("msgtype");
            String strShareId = "";
            String strExtraMsg = "";
            if (!bIsForward) {
                strShareId = message.getAsString("smsgid");
                String strOldShareId = message.containsKey("shareid") ? message.getAsString("shareid") : null;
                // Takes the older shareid when it is set and not "0": smsgid "m5" with shareid
                // "m1" gives "m1"; shareid "0" or empty gives "m5".
                if (strOldShareId != null && !strOldShareId.isEmpty() && !strOldShareId.equalsIgnoreCase("0")) {
                    strShareId = strOldShareId;
                }
                String strOrgShareUser = message.getAsString("fromuser");
                String strOldExtraMsg = message.getAsString("extramsg");
                // The old extramsg names the first sender when it is a JSON object with a
                // non-empty orgshareuser; otherwise the message's fromuser is used.
                if (strOldExtraMsg != null && StreamHandler.getInstance().isJsonObject(strOldExtraMsg)) {
                    JSONObject oldExtraMsgObj = new JSONObject(strOldExtraMsg);
                    if (oldExtraMsgObj.has("orgshareuser") && !oldExtraMsgObj.getString("orgshareuser").isEmpty()) {
                        strOrgShareUser = oldExtraMsgObj.getString("orgshareuser");
                    }
                }
                JSONObject extraMsgObj = new JSONObject();
                extraMsgObj.put("orgshareuser", strOrgShareUser);
                // The edit flag is carried into the new extramsg only when the message has one.
                if (message.containsKey("is_edited") && message.getAsInteger("is_edited") != null) {
                    extraMsgObj.put("is_edited", message.getAsInteger("is_edited"));
                }
                strExtraMsg = extraMsgObj.toString();
            }
            int iDirect = target.getAsInteger("direct");
            // The role comes from getRoleOfTarget; the last argument is an empty JSON object.
            StreamHandler.getInstance().onOutGoingMessage(target.getAsString("sid"), target.getAsString("tname"),
                    strMsg, iMsgType, iDirect, strShareId, strExtraMsg, getRoleOfTarget(target), new JSONObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[shareMessage] Exception : " + e);
        }
    }

    /**
     * Same rule as the chat window: 1 in a broadcast team, 2 for a contributor of a public team
     * that the user has not joined, else 0.
     */
    private int getRoleOfTarget(ContentValues target) {
        try {
            // Direct chats always get role 0.
            if (target.getAsInteger("direct") == 1) {
                return 0;
            }
            // The team is looked up among the user's teams first, then among other teams; found in
            // neither, the role is 0.
            ContentValues cvObj = ContactsHandler.getInstance().getTeam(target.getAsString("sid"));
            if (cvObj == null) {
                cvObj = ContactsHandler.getInstance().getOthersTeam(target.getAsString("sid"));
            }
            if (cvObj == null) {
                return 0;
            }
            // Prefixing "" turns a null value into the text "null", so the comparisons below just
            // fail instead of throwing.
            String teamStreamType = "" + cvObj.getAsString("teamstreamtype");
            String teamContributor = "" + cvObj.getAsString("contributor");
            // Examples: teamstreamtype "1" gives 1; "3" or "4" with contributor "1" and
            // mode_of_join "2" gives 2; the same with mode_of_join "0" gives 0. A missing
            // mode_of_join throws and ends in the catch, giving 0.
            if (teamStreamType.trim().equals("1")) {
                return 1;
            } else if ((teamStreamType.trim().equals("4") || teamStreamType.trim().equals("3"))
                    && teamContributor.trim().equals("1")
                    && !cvObj.getAsString("mode_of_join").trim().equals("0")) {
                return 2;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getRoleOfTarget] Exception : " + e);
        }
        return 0;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide transition is set after super.onBackPressed has started finishing the screen.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerNotifications in onCreate.
        unRegisterNotifications();
    }

    private void registerNotifications() {
        try {
            // Unregisters first, so the receiver is not added a second time if this runs again.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(shareMsgBroadcastReceiver,
                    "notification_finish_activity_on_message_delete");
            WSNotification.getInstance().registerNotification(shareMsgBroadcastReceiver,
                    "notification_finish_reshare_activity");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(shareMsgBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Closes the screen when the shared message is deleted by its owner, or once the target
     * window has opened.
     */
    private BroadcastReceiver shareMsgBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "ShareActivity.shareMsgBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "[processResponse] Method " + method + ", strMessage " + strMessage);

                switch (method) {
                    case "notification_finish_activity_on_message_delete": {
                        try {
                            Toast.makeText(ShareActivity.this, "This message has been deleted by Owner and no longer exist.", Toast.LENGTH_LONG).show();
                            // The message being shared is gone, so the screen explains why and
                            // closes.
                            finish();
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "Exception in WS_NOTIFICATION_FINISH_ACTIVITY_ON_MESSAGE_DELETE : " + e);
                        }
                    }
                    break;
                    case "notification_finish_reshare_activity": {
                        // finish is posted to the UI thread.
                        runOnUiThread(() -> finish());
                    }
                    break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };

    /**
     * The conversations matching the search text, each with a check box; the selection lives in
     * selectedTargets and survives a new search.
     */
    class ShareTargetAdapter extends RecyclerView.Adapter<ShareTargetAdapter.DataViewHolder> {
        /**
         * The rows currently shown; filter rebuilds it from targetList, so it holds the same
         * objects as targetList.
         */
        private ArrayList<ContentValues> arrayList = new ArrayList<>();

        public void filter(String strSearch) {
            try {
                arrayList.clear();
                // Matching is a case-insensitive substring test on displayname: "an" matches
                // "Dana"; a blank query matches everything, including rows without a name.
                String strLower = strSearch == null ? "" : strSearch.trim().toLowerCase();
                for (ContentValues target : targetList) {
                    String strName = target.getAsString("displayname");
                    if (strLower.isEmpty() || (strName != null && strName.toLowerCase().contains(strLower))) {
                        arrayList.add(target);
                    }
                }
                notifyDataSetChanged();
                // The empty text shows when no conversation matches the search.
                findViewById(R.id.tv_share_empty).setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[filter] Exception : " + e);
            }
        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataViewHolder viewHolder = null;
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_item, parent, false);
                viewHolder = new DataViewHolder(view);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                final ContentValues target = arrayList.get(position);
                holder.tv_name.setText(target.getAsString("displayname"));
                // Contacts load the image by user id; teams pass "group" with the sid.
                if (target.getAsInteger("direct") == 1) {
                    imageLoader.displayBuddyImage(target.getAsString("imagename"), holder.iv_image);
                } else {
                    imageLoader.displayBuddyImage(target.getAsString("imagename"), holder.iv_image, "group");
                }
                // The old listener is removed before setChecked, so rebinding a recycled row does
                // not fire it and change another target's selection.
                holder.chk_share.setOnCheckedChangeListener(null);
                holder.chk_share.setChecked(selectedTargets.contains(target));
                holder.chk_share.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        // The contains check keeps a target from being added twice.
                        if (!selectedTargets.contains(target)) selectedTargets.add(target);
                    } else {
                        selectedTargets.remove(target);
                    }
                    updateSendButton();
                });
                // A tap anywhere on the row toggles the check box, which fires the listener above.
                holder.itemView.setOnClickListener(v -> holder.chk_share.setChecked(!holder.chk_share.isChecked()));
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class DataViewHolder extends RecyclerView.ViewHolder {
            ImageView iv_image;
            TextView tv_name;
            CheckBox chk_share;

            public DataViewHolder(View itemView) {
                super(itemView);
                iv_image = (ImageView) itemView.findViewById(R.id.img_share_buddy);
                tv_name = (TextView) itemView.findViewById(R.id.tv_share_name);
                chk_share = (CheckBox) itemView.findViewById(R.id.chk_share);
            }
        }
    }
}
