package com.veldarix.mobile.uiactivity.chat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.veldarix.mobile.adapterhelpers.ChatOptions;
import com.veldarix.mobile.adapters.ucc.LiveStreamHelper;
import com.veldarix.mobile.adapters.ucc.StreamChat;
import com.veldarix.mobile.communication.IMConnector;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.Store;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.nodeproxy.LiveStream;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streamhelper.StreamStore;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.share.ShareActivity;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.webrtc.WSStream;
import com.vanniktech.emoji.EmojiEditText;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommentsActivity extends ChatWindowActivity {

    String TAG = CommentsActivity.class.getCanonicalName();

    private StreamChat streamChat = null;
    private ChatOptions chatOptions = null;
    ContentValues cvObj = null;
    /**
     * Identifier of the thread shown here. onCreate takes it from the intent, and it then keys
     * every StreamHandler load, every outgoing comment, the saved draft and the notification
     * filter in onReceive. sendMessage refuses to send while it is empty or "0".
     */
    String strCommentId = "";
    String strSid = "";
    String strTeamName = "";
    View mainheaderView = null;
    /**
     * True while the list shows likers instead of comments. It is set from the "likeview" extra
     * and changed by the like-count, comment and live-stream mode switches. It also decides
     * whether incoming comment notifications refresh the list.
     */
    boolean bIsLikeView = false;
    /**
     * True only while the live-stream viewer list is shown. getArrayList checks it before
     * bIsLikeView, so it wins when both are set.
     */
    boolean bIsViewersView = false;
    /**
     * Stays null until startOrJoinToLiveStream creates it. A non-null value is how isLiveStream,
     * onBackPressed, showView and onDestroy tell that the live-stream UI is active.
     */
    public LiveStreamHelper liveStreamHelper = null;
    boolean bIsDirect = false;
    /**
     * Empty backing array, so the first adapter set on the ListView shows no rows until
     * createChatWindowAdapter replaces it.
     */
    String[] values = new String[] {};

    RecyclerView recyclerView = null;
    ViewersAdapter commentsAdapter = null;
    /**
     * Backing list for ViewersAdapter. Index 0 is the header slot, and setAdapter inserts a
     * msgtype 1002 placeholder there when the list is empty.
     */
    private ArrayList<ContentValues> commentsList = new ArrayList<ContentValues>();
    private HashMap<String, String> removeCommentList = new HashMap<String, String>();
    CustomLinearLayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView, so it is in effect before
        // any view in this screen is inflated.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_comments_window);
            // Views are looked up, the typing area is wired and the receiver is registered before
            // any load is requested below. A found or not-found notification fired by
            // loadOriginalMessageForComment therefore already has a listener.
            setCommentsView();
            updateCommentsUI();
            registerNotifications();
            WSLog.writeInfoLog(TAG, "Get Intent " + getIntent());
            strTeamName = getIntent().getStringExtra("tname");
            strSid = getIntent().getStringExtra("sid");
            bIsLikeView = getIntent().getBooleanExtra("likeview", false);
            bIsDirect = getIntent().getBooleanExtra("direct", false);
            // Two start paths: the caller either passes the original message as a parcelable list,
            // or passes only a "commentvia" id so the message has to be loaded.
            ArrayList<ContentValues> list = getIntent().getParcelableArrayListExtra("contentvalues");
            WSLog.writeErrLog(TAG, "onCreate list : " + list);
            if (list != null) {
                cvObj = new ContentValues();
                // Only the first entry is used. An empty list throws here, and the outer catch
                // then ends onCreate early, skipping the toolbar and swipe setup.
                cvObj.putAll(list.get(0));
                // Thread id precedence is commentvia over shareid over smsgid; a value is skipped
                // when it is null, empty or "0". Example: smsgid "A", shareid "B" and commentvia
                // "0" give "B"; with commentvia "C" instead, the result is "C".
                strCommentId = cvObj.getAsString("smsgid");
                if (cvObj.containsKey("shareid")) {
                    String shareid = cvObj.getAsString("shareid");
                    if (shareid != null && !shareid.isEmpty() && !shareid.equalsIgnoreCase("0")) {
                        strCommentId = shareid;
                    }
                }
                if (cvObj.containsKey("commentvia")) {
                    String commentvia = cvObj.getAsString("commentvia");

                    if (commentvia != null && !commentvia.isEmpty() && !commentvia.equalsIgnoreCase("0")) {
                        strCommentId = commentvia;
                    }
                }
                // The message is already at hand, so the header and list are built right away
                // instead of waiting for a notification.
                onGotContentValues();
            } else {
                // No message was passed: the id comes straight from the extra, and the header is
                // built later by onGotContentValuesFromDBOrServer when notification 14 arrives.
                strCommentId = getIntent().getStringExtra("commentvia");
                WSLog.writeInfoLog(TAG, "strCommentId " + strCommentId + " , strTeamName " + strTeamName + " , strSid " + strSid + " , bIsDirect " + bIsDirect + " , bIsLikeView " + bIsLikeView);
                StreamHandler.getInstance().setCommentId(strCommentId, bIsLikeView);
                // Clearing the shared history list before the load keeps comments from a
                // previously opened thread out of this window.
                StreamHandler.getInstance().commentsChatHistoryList.clear();
                StreamHandler.getInstance().loadOriginalMessageForComment(strCommentId);

            }
            WSLog.writeInfoLog(TAG, "strTeamName " + strTeamName + " Group id " + strSid + " , commentvia " + strCommentId);

            // Starts with the soft keyboard hidden, even though the typing area is on screen.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
            // Replaces the "Comments" title set earlier in updateCommentsUI when the window was
            // opened to show likes.
            if (bIsLikeView) {
                toolbar.setTitle("Likes");
            }

            swipe_Refresh_Layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
            if (swipe_Refresh_Layout != null) {
                // Pull-to-refresh is turned off for this screen. Older comments arrive through
                // notifications 10 and 11 instead.
                swipe_Refresh_Layout.setEnabled(false);
            }
            // The "autostart" extra marks a reshare or auto-started live stream. The toolbar is
            // hidden so the stream can take the whole screen.
            boolean isReshare = getIntent().getBooleanExtra("autostart", false);
            if (isReshare && toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate : " + e);
            // Any failure above ends onCreate here, leaving the screen in whatever state it
            // reached.
            return;
        }
        try {
            // Kept in its own try so that a failed team lookup cannot affect the setup above. It
            // hides the whole typing area for teams where contributors are disabled.
            disableLikeCommentTypingSection(findViewById(R.id.rl_typing_area));
        } catch (Exception e) {}
    }

    private void setCommentsView() {
        try {
            // Placeholder adapter over the empty values array. It stands in until
            // createChatWindowAdapter sets the real chat adapter.
            ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, values);
            final ListView listView = (ListView) findViewById(R.id.listview_grpchat);
            // The footer is added before setAdapter, the order that older ListView versions
            // require for header and footer views.
            addEmptyFooterView(listView);
            listView.setAdapter(adapter);
            listView.setDivider(null);

            // Hash Tag View
            cv_Hash_Tag_View = (CardView) findViewById(R.id.cv_hash_users);
            // List of users offered while typing a mention. createHashTagViewAdapter fills it, and
            // notification 20 refreshes it.
            rv_Hash_Tag_Users = (RecyclerView) findViewById(R.id.rv_hash_users);
            rv_Hash_Tag_Users.setHasFixedSize(true);
            rv_Hash_Tag_Users.setLayoutManager(new LinearLayoutManager(this));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setCommentsView : " + e);
        }
    }

    private void addEmptyFooterView(ListView listView) {
        try {
            ListView.LayoutParams lp = new ListView.LayoutParams(ListView.LayoutParams.WRAP_CONTENT, ListView.LayoutParams.WRAP_CONTENT);
            // The blank footer is 200 raw pixels, not density-independent units, so the space it
            // leaves under the last row varies with screen density.
            lp.height = 200;
            View lLayout = new View(this);
            lLayout.setLayoutParams(lp);
            listView.addFooterView(lLayout);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[addEmptyFooterView] Exception : " + e);
        }
    }

    /**
     * Builds the header and list from cvObj, which must already hold the original message. It runs
     * from onCreate on the UI thread, or from onGotContentValuesFromDBOrServer through
     * runOnUiThread. An exception in any step skips all later steps, including the read-only
     * handling.
     */
    private void onGotContentValues() {
        try {
            // The group id from the intent is stored in the message so that later code reading
            // cvObj or the StreamStore copy sees the sid.
            cvObj.put("sid", strSid);

            findViewById(R.id.comments_view).setVisibility(View.VISIBLE);
            findViewById(R.id.loading_comments).setVisibility(View.GONE);

            if (bIsLikeView) {
                findViewById(R.id.rl_typing_area).setVisibility(View.GONE);
            }
            WSLog.writeInfoLog(TAG, "strTeamName " + strTeamName + " , ContentValues " + cvObj);

            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent because the view becomes a ListView header below, which
            // gives it list layout params when it is added.
            mainheaderView = inflater.inflate(R.layout.stream_chat_layout, null);
            mainheaderView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            mainheaderView.findViewById(R.id.ll_messgae_bg).setPadding(0, 0, 0, 0);

            // The same header view is handed to StreamChat, which draws the message in it.
            // showView later sets streamChat.rowView back to it before each redraw.
            streamChat = new StreamChat(this, new CommentsStreamChatListener(), true, false, strTeamName, mainheaderView);

            setLikeClickListener(mainheaderView.findViewById(R.id.ll_like), cvObj);
            setLikeCountClickListener(mainheaderView.findViewById(R.id.ll_like), cvObj);
            setCommentClickListener(mainheaderView.findViewById(R.id.ll_comment), cvObj);

            // Unboxing a missing "msgtype" throws here, so a message without a type never gets its
            // header added to the list.
            int msgType = cvObj.getAsInteger("msgtype");
            chatOptions = new ChatOptions(this, false, strTeamName, true, false, streamChat);
            chatOptions.addClickListeners(mainheaderView, msgType, cvObj);
            chatOptions.updateLikeAndCommentView(mainheaderView, cvObj);

            // Inherited flag that tells the shared chat window code it is running in comments
            // mode.
            bIsComments = true;

            boolean isReshare = getIntent().getBooleanExtra("autostart", false);
            showView(isReshare);

            // Live stream: keep the screen on and show it over the lock screen
            if (msgType == 32) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // Tells StreamHandler which thread and mode are active. onDestroy reverses this with
            // clearCommentId using the same two arguments.
            StreamHandler.getInstance().setCommentId(strCommentId, bIsLikeView);
            // A separate copy of the message is stored in StreamStore. Later like, count and
            // status updates read from this copy rather than from cvObj.
            StreamStore.getInstance().commentOriginalContenentValues = new ContentValues();
            StreamStore.getInstance().commentOriginalContenentValues.putAll(cvObj);
            StreamHandler.getInstance().commentsChatHistoryList.clear();

            ListView listView = (ListView) findViewById(R.id.listview_grpchat);
            // The header is added to the list that also shows the comments, so the original
            // message scrolls with them. Selection 0 below brings it into view first.
            listView.addHeaderView(mainheaderView);

            createChatWindowAdapter(true, bIsLikeView);
            listView.setSelection(0);
            WSLog.writeInfoLog(TAG, "onGotContentValues ::::::::::::::: " + StreamStore.getInstance().commentOriginalContenentValues + " :: bIsLikeView :: " + bIsLikeView + " :: strCommentId :: " + strCommentId + " :: smsgid :: " + getRearChatNotifyID());

            // The likers come from the server, while comments are read from the local database,
            // starting from the id that getRearChatNotifyID reports.
            if (bIsLikeView) {
                StreamHandler.getInstance().loadLikedMembersFromServer(strCommentId);
            } else {
                StreamHandler.getInstance().readGroupCommentMessagesFromDB(strCommentId, getRearChatNotifyID());
            }
            createHashTagViewAdapter(strCommentId);
            boolean bIsReadOnly = false;

            // Set Edit Message Action Mode
            setEditMessageCab();

            sendLiveStreamReadStatus();

            try {
                // A failed lookup leaves bIsReadOnly false, so the full editing UI is shown.
                bIsReadOnly = ContactsHandler.getInstance().isReadOnlyPrivilagevfromDB(strSid);
            } catch (Exception e) {}
            try {
                // Read-only members see only the copy action in the header. The typing area and
                // send button are replaced by the read-only notice.
                if (bIsReadOnly) {
                    mainheaderView.findViewById(R.id.ll_comment_edit_delete).setVisibility(View.VISIBLE);
                    mainheaderView.findViewById(R.id.ll_comment_like_share).setVisibility(View.GONE);
                    mainheaderView.findViewById(R.id.ll_edit).setVisibility(View.GONE);
                    mainheaderView.findViewById(R.id.ll_delete).setVisibility(View.GONE);
                    mainheaderView.findViewById(R.id.ll_like).setVisibility(View.GONE);
                    mainheaderView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
                    mainheaderView.findViewById(R.id.ll_more_options).setVisibility(View.GONE);
                    mainheaderView.findViewById(R.id.ll_copy).setVisibility(View.VISIBLE);

                    LinearLayout messagearea_ll = (LinearLayout) findViewById(R.id.typing_area_ll);
                    messagearea_ll.setVisibility(View.GONE);
                    RelativeLayout sendbtn_ll = (RelativeLayout) findViewById(R.id.sendbtn);
                    sendbtn_ll.setVisibility(View.GONE);
                    LinearLayout readonly_ll = (LinearLayout) findViewById(R.id.read_only_message_ll);
                    readonly_ll.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[onGotContentValues] Exception in : " + e);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[Exception] onGotContentValues");
        }
    }

    /**
     * Gives the header's chatOptions a WSCab whose events go to the chat adapter's listener, so
     * selecting the header message shares the adapter's edit and delete handling. The precondition
     * is that chatAdapter exists.
     */
    private void setEditMessageCab() {
        try {
            if (chatAdapter == null)
                return;
            chatOptions.wsCab = new WSCab(this);
            chatOptions.wsCab.setWSCabEventsListener(chatAdapter.wsCabListener);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[Exception] setEditMessageCab");
        }
    }

    /**
     * Called from the notification receiver once StreamHandler has found the original message. It
     * copies the StreamStore values into a fresh cvObj, then builds the view on the UI thread,
     * because the receiver may not run on it.
     */
    public void onGotContentValuesFromDBOrServer() {
        try {
            cvObj = new ContentValues();
            cvObj.putAll(StreamStore.getInstance().commentOriginalContenentValues);
            runOnUiThread(new Runnable() {
                public void run() {
                    onGotContentValues();
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[Exception] onGotContentValuesFromDBOrServer");
        }
    }

    /**
     * Redraws only the header after the fields of cvObj were changed in place by the
     * message-updated notification. The list and adapters are left untouched.
     */
    public void onGotContentValuesFromMsgUpdateDelete() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    boolean isReshare = getIntent().getBooleanExtra("autostart", false);
                    showView(isReshare);
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[Exception] onGotContentValuesFromMsgUpdate");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        WSLog.writeErrLog(TAG, "Came to On Pause ---------------");
        // Saves the unsent text under the thread id, so leaving the screen does not lose a
        // half-written comment.
        if (typingarea.getText() != null) {

            Store.getInstance().addToStreamMessageList(strCommentId, typingarea.getText().toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the draft saved by onPause and then removes it from Store. Example: "see you"
        // typed, then the app is backgrounded and resumed: the text reappears, and the Store entry
        // for this id is gone until the next pause.
        String strMessage = Store.getInstance().getMessageFromStreamMessageList(strCommentId);
        if (strMessage != null && !strMessage.isEmpty()) {
            typingarea.setText(strMessage);
        }
        Store.getInstance().removeFromStreamMessageList(strCommentId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // The receiver is unregistered first, so that no notification reaches this activity
            // while the steps below tear down its views and helpers.
            unRegisterNotifications();
            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
            // Makes the toolbar visible again, since it was hidden for reshare and live-stream
            // modes.
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }

            if (liveStreamHelper != null) {
                // The video view is taken out of the list headers before the helper is destroyed
                // with the same thread id.
                listview.removeHeaderView(liveStreamHelper.getConnectMeObject().getVideoView());
                liveStreamHelper.destory(strCommentId);
            }
            if (streamChat != null) {
                streamChat.destroy();
            }

            // Reverses setCommentId from onCreate or onGotContentValues and drops the unread
            // counts kept by StreamHandler.
            StreamHandler.getInstance().clearCommentId(strCommentId, bIsLikeView);
            StreamHandler.getInstance().getUnreadMsgsMap().clear();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onDestroy] Exception " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so live-stream back handling also
            // applies to it. super is still called afterwards.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reports the id of the first comment message that StreamHandler holds, or null when the
     * lookup throws. readGroupCommentMessagesFromDB uses it as its starting point.
     */
    @Override
    public String getRearChatNotifyID() {
        String strMessagId = null;
        try {
            strMessagId = StreamHandler.getInstance().getFirstCommentMessageId();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getRearChatNotifyID] Exception : " + e);
        }
        return strMessagId;
    }

    @Override
    public boolean isLiveStream() {
        // Returns true exactly when startOrJoinToLiveStream has created the helper.
        try {
            if (liveStreamHelper != null) {
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isLiveStream] Exception : " + e);
        }
        return false;
    }

    /**
     * Sends a group read status only for live-stream messages (type 32), using the smsgid and sid
     * of the StreamStore copy, not strCommentId. A copy without "msgtype" throws on unboxing and
     * nothing is sent.
     */
    private void sendLiveStreamReadStatus() {
        try {
            ContentValues contentValues = StreamStore.getInstance().commentOriginalContenentValues;
            int nMsgType = contentValues.getAsInteger("msgtype");

            if (nMsgType == 32) {
                IMConnector.getInstance().sendGroupChatMessageReadStatus(contentValues.getAsString("smsgid"), contentValues.getAsString("sid"), null);
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[Exception] sendLiveStreamReadStatus");
        }
    }

    /**
     * Sets up the parts shared by all modes: the toolbar with an up arrow, the typing area with
     * its change and IME send listeners, and the list with its scroll listener that drives the
     * sticky date header.
     */
    private void updateCommentsUI() {
        try {
            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
            toolbar.setTitle("Comments");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            typingarea = (EmojiEditText) findViewById(R.id.typingarea);
            initTextChangeListener(typingarea);
            setOnClickSend_IME(typingarea);
            typingarea.setHint("Write a Comment");
            listview = (ListView) findViewById(R.id.listview_grpchat);
            // TRANSCRIPT_MODE_NORMAL makes the list follow new rows only when it is already
            // scrolled to the bottom.
            listview.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
            rl_Sticky_Date_Header = (RelativeLayout) findViewById(R.id.rl_sticky_date_header);
            tv_Sticky_Date_Header = (TextView) findViewById(R.id.tv_sticky_date_header);
            setListView_OnScrollListener(listview);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCommentsUI] Exception : " + e);
        }
    }

    /**
     * Back has three outcomes during a live stream. If the stream is not full screen, the video
     * returns to full screen and the task goes to the background. If it is full screen and
     * isLiveStreamActive reports true, the task goes back and an end-stream dialog appears. Only
     * otherwise, or with no stream, does the activity close.
     */
    @Override
    public void onBackPressed() {
        try {
            if (liveStreamHelper != null) {
                if (!liveStreamHelper.getFullScreenStatus()) {
                    showFullScreen();
                    moveTaskToBack(false);
                    return;
                } else {
                    boolean bIsOwner = liveStreamHelper.isLiveStreamActive(strCommentId, cvObj);
                    if (bIsOwner) {
                        moveTaskToBack(false);
                        showCancelAlert();
                        return;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBackPressed :: " + e);
        }
        super.onBackPressed();
    }

    /**
     * Chooses the list that the chat adapter shows: viewers when bIsViewersView is set, likers
     * when bIsLikeView is set, and otherwise the comment history. Each list is returned as a
     * shallow clone, so the adapter is not affected by later resizing of StreamHandler's lists. On
     * any exception an empty list is returned.
     */
    @Override
    public ArrayList<ContentValues> getArrayList() {
        try {
            WSLog.writeErrLog(TAG, "[getArrayList] bIsViewersView " + bIsViewersView + " , bIsLikeView " + bIsLikeView);
            if (bIsViewersView) {
                return (ArrayList<ContentValues>) getLiveStreamViewers().clone();
            } else if (bIsLikeView) {
                return (ArrayList<ContentValues>) StreamHandler.getInstance().likeMembersHistory.clone();
            } else {
                return (ArrayList<ContentValues>) StreamHandler.getInstance().commentsChatHistoryList.clone();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getArrayList] Exception : " + e);
        }
        return new ArrayList<ContentValues>();
    }

    private void registerNotifications() {
        try {
            // Drops any earlier registration of this receiver first, so calling this method twice
            // does not register it twice.
            unRegisterNotifications();
            // Each name below is routed by commentsNotificationReceiver.onReceive. The names tied
            // to this thread are handled there only when the notification's MESSAGE equals
            // strCommentId.
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_comment_chat_message");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_user_comment_message_server_pending");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_previous_comment_message_server_pending");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_comment_incoming_chat_message");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_comment_chat_message_sent_status");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_server_comment_no_earlier_messages");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_server_comment_chat_network_error");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_previous_comment_message");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_livestream_update");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_livestream_comment_update");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_stream_loading_completed");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_chat_picture_update");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_comment_original_obj_found");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_comment_original_obj_not_found");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_like_update");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "ws_notification_update_comment_db_chat_message");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "ws_notification_update_live_stream_viewer_count");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "ws_notification_update_liked_users");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_attachment_status");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_location_status");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_read_hash_tag_users");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_on_tap_hash_tag_user");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_picture_update");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_update_team_name");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_livestream_rejoin_viewer");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_on_comment_message_updated");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_comment_message_edit");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_comment_message_edit_cancel");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_comment_message_delete");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_on_comment_message_deleted");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_caption_edit_success");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_error_response");
            WSNotification.getInstance().registerNotification(commentsNotificationReceiver, "notification_chat_delete_permissions_update");

        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + exception);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(commentsNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Redraws the header for the message in cvObj. It resets all parts with disableAllViews, asks
     * StreamChat to draw the part for the message type, and then fills in the like and comment
     * counts. A type not listed in the switch leaves only the disabled views and the counts. A
     * missing "msgtype", "nooflikes", "noofcomments" or "likestatus" throws on unboxing and is
     * logged.
     */
    public void showView(boolean isReshare) {
        try {
            streamChat.rowView = mainheaderView;
            streamChat.disableAllViews();
            int nMsgType = cvObj.getAsInteger("msgtype");

            switch (nMsgType) {
                case 0:
                    streamChat.showChatMessages(cvObj);
                    try {
                        // Type 0 also hides the like, comment and share row when the team has
                        // contributors disabled, the same check applied to the typing area.
                        disableLikeCommentTypingSection(streamChat.rowView.findViewById(R.id.ll_comment_like_share));
                    } catch (Exception e) {}
                    break;
                case 10:
                case 11:
                    streamChat.showAttachments(cvObj);
                    break;
                case 30:
                    streamChat.showLocation(cvObj);
                    break;
                case 31:
                    streamChat.showContact(cvObj);
                    break;
                case 32:
                    // A live stream is started or joined when this is a reshare or the helper
                    // already exists. Otherwise StreamChat only draws the live-stream preview in
                    // the header.
                    if (isReshare || liveStreamHelper != null) {
                        startOrJoinToLiveStream(isReshare);
                    } else {
                        streamChat.showLiveStream(cvObj, isReshare);
                    }
                    break;
                case 80:
                    streamChat.showSmartBoxContent(cvObj);
                    break;
            }
            // Counts are written only while the action row is visible, so a row hidden above for
            // read-only or disabled cases is left alone.
            if (streamChat.rowView.findViewById(R.id.ll_comment_like_share).getVisibility() == View.VISIBLE) {

                int nLikes = cvObj.getAsInteger("nooflikes");
                int nComments = cvObj.getAsInteger("noofcomments");
                WSLog.writeInfoLog(TAG, "showView :::::::::: " + nComments);
                TextView tv_likecount = (TextView) streamChat.rowView.findViewById(R.id.tv_like_count);
                TextView tv_commentscount = (TextView) streamChat.rowView.findViewById(R.id.tv_comment_count);
                // A zero count shows nothing, and any other count is shown in brackets. Example: 3
                // likes and 0 comments give "(3) " and "".
                if (nLikes != 0) {
                    tv_likecount.setText("(" + nLikes + ") ");
                } else {
                    tv_likecount.setText("");
                }
                if (nComments != 0) {
                    tv_commentscount.setText("(" + nComments + ") ");
                } else {
                    tv_commentscount.setText("");
                }
                int nLikeStatus = cvObj.getAsInteger("likestatus");
                // A likestatus of 1 means the user already liked the message, so the button offers
                // "Unlike" in the theme colour. Any other value shows a grey "Like".
                boolean isLiked = nLikeStatus == 1 ? true : false;
                TextView tv_like = (TextView) streamChat.rowView.findViewById(R.id.tv_like);
                if (isLiked) {
                    tv_like.setTextColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(this)));
                    tv_like.setText(" Unlike");
                } else {
                    tv_like.setTextColor(getResources().getColor(R.color.like_gray));
                    tv_like.setText(" Like");
                }
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[getView] Exception : " + e);
        }
    }

    private void setOnClickSend_IME(EmojiEditText typingarea) {
        if (typingarea == null) {
            return;
        }
        try {
            // The keyboard's send key does the same as the on-screen buttons: it saves the edit
            // while bIsEditMsg is set, and sends a new comment otherwise. Other IME actions are
            // not consumed and keep their default handling.
            typingarea.setOnEditorActionListener((v, actionId, event) -> {
                boolean consumed = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (bIsEditMsg)
                        onClickEditMessage(null);
                    else
                        onClickSendMessage(null);
                    consumed = true;
                }
                return consumed;
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setOnClickSend_IME] Exception : " + e);
        }
    }

    @Override
    public void sendMessage() {
        sendMessage(null);
    }

    /**
     * Sends the typed text as a type 20 comment and then clears the typing area. The text passes
     * checkForHashTag here and again inside sendMessage(int, String). The second pass finds the
     * StreamHandler mention list already cleared by the first, so only the first pass replaces
     * names, and the leading spaces each pass adds are removed by trim.
     */
    public void sendMessage(View view) {

        try {
            String strMessage = checkForHashTag(typingarea.getText().toString());
            // A blank or whitespace-only entry sends nothing and leaves the typing area as it was.
            if (strMessage == null || strMessage.trim().equals("")) {
                return;
            }
            sendMessage(20, strMessage);
            typingarea.setText("");
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in sendChatMessage -- > " + exception);
        }
    }

    /**
     * Returns the "orgshareuser" value from the message's extramsg JSON when it is present and
     * non-empty, so a reshared post names its first sharer. Otherwise, including on malformed
     * JSON, the fromUser argument is returned.
     */
    private String getOriginalUser(String fromUser) {

        try {
            String strExtraMsg = cvObj.getAsString("extramsg");
            if (strExtraMsg != null && !strExtraMsg.isEmpty()) {
                JSONObject jsonObject = new JSONObject(strExtraMsg);
                if (jsonObject.has("orgshareuser")) {
                    String orgShareUser = jsonObject.getString("orgshareuser");
                    if (orgShareUser != null && !orgShareUser.isEmpty()) {
                        return orgShareUser;
                    }
                }
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in sendChatMessage -- > " + exception);
        }
        return fromUser;
    }

    /**
     * Common send path for text, contacts (type 27) and locations (type 26). The message is
     * rejected when blank. Nothing is sent while strCommentId is empty or "0".
     */
    public void sendMessage(int msgType, String message) {
        try {
            message = checkForHashTag(message);
            if (message == null || message.trim().equals("")) {
                return;
            }
            if (strCommentId != null && !strCommentId.isEmpty() && !strCommentId.equalsIgnoreCase("0")) {
                // Each outgoing comment carries a JSON summary of the original message (author,
                // text, type, role, edited flag) together with the comment's own text and type.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fromuser", getOriginalUser(cvObj.getAsString("fromuser")));
                jsonObject.put("msg", cvObj.getAsString("msg"));
                jsonObject.put("msgtype", cvObj.getAsString("msgtype"));
                jsonObject.put("role", cvObj.getAsString("role"));
                jsonObject.put("is_edited", cvObj.getAsString("is_edited"));
                // The direct flag goes out as 1 or 0, and the text is trimmed, which also drops
                // the space that checkForHashTag puts in front.
                StreamHandler.getInstance().onOutGoingCommentMessage(strSid, strTeamName, message.trim(), strCommentId, jsonObject.toString(), bIsDirect ? 1 : 0, msgType, new JSONObject());
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in sendMessage -- > " + exception);
        }
    }

    @Override
    public String checkForHashTag(String message) {

        // A space is always prepended, even when no '@' is present or an exception occurs. Callers
        // trim before sending.
        message = " " + message;
        try {
            if (message.indexOf("@") == -1)
                return message;
            ArrayList<ContentValues> arStreamChat = StreamHandler.getInstance().getCurrentHashTagValue();
            for (ContentValues contentValues : arStreamChat) {
                String strParticipantUserid = contentValues.getAsString("agentid");
                message = message.replace(contentValues.getAsString(strParticipantUserid), strParticipantUserid);
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "[checkForHashTag] Exception : " + exception);
        } finally {
            try {
                // The list is cleared after every call, so one message's mentions are never
                // applied to the next.
                StreamHandler.getInstance().getCurrentHashTagValue().clear();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[checkForHashTag] Exception finally : " + e);
            }
        }
        return message;
    }

    @Override
    public void sendAttachment(String strAttachment) {
        try {

            // Unlike sendMessage, attachments skip the check on strCommentId and are sent as type
            // 24, with the same JSON summary of the original message.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromuser", getOriginalUser(cvObj.getAsString("fromuser")));
            jsonObject.put("msg", cvObj.getAsString("msg"));
            jsonObject.put("msgtype", cvObj.getAsString("msgtype"));
            jsonObject.put("role", cvObj.getAsString("role"));
            jsonObject.put("is_edited", cvObj.getAsString("is_edited"));
            StreamHandler.getInstance().onOutGoingCommentAttachment(strSid, strTeamName, strAttachment, 24, bIsDirect ? 1 : 0, 0, strCommentId, jsonObject.toString(), new JSONObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + e);
        }
    }

    @Override
    public void sendMultiAttachment(String strAttachment) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromuser", getOriginalUser(cvObj.getAsString("fromuser")));
            jsonObject.put("msg", cvObj.getAsString("msg"));
            jsonObject.put("msgtype", cvObj.getAsString("msgtype"));
            jsonObject.put("role", cvObj.getAsString("role"));
            jsonObject.put("is_edited", cvObj.getAsString("is_edited"));
            // Several attachments go out together as type 25. The other arguments match
            // sendAttachment.
            StreamHandler.getInstance().onOutGoingCommentMultiAttachment(strSid, strTeamName, strAttachment, 25, bIsDirect ? 1 : 0, 0, strCommentId, jsonObject.toString(), new JSONObject());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendMultiAttachment] Exception : " + e);
        }
    }

    @Override
    public void sendContact(String strContact) {
        try {
            // Contacts reuse the text path as type 27, so they also pass the blank check and the
            // strCommentId check.
            sendMessage(27, strContact);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + e);
        }
    }

    @Override
    public void sendLocation(String strContact) {
        try {
            // Locations reuse the text path as type 26. The parameter name is shared with
            // sendContact.
            sendMessage(26, strContact);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + e);
        }
    }

    @Override
    public void sendInstantIM(String strContact) {
        try {
            // Appends the text to the draft instead of sending it, leaving the user to edit it and
            // press send.
            typingarea.append(strContact);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[sendAttachment] Exception : " + e);
        }
    }

    @Override
    public void startOrJoinToLiveStream(boolean isReshare) {
        // The thread id is the live-stream session id used for the helper and the UI update.
        String strSMsgId = strCommentId;
        // A stream is not started during a native call. A toast is shown and nothing else changes.
        if (NativeCallHandler.getInstance().isOnNativeCall()) {
            try {
                Toast.makeText(this, WorldSmartAlerts.ALERTDIALOG_LIVESTREAM_WHILE_YOU_ARE_IN_NATIVE_CALL, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[startOrJoinToLiveStream] Exception  : " + e);
            }
            return;
        }

        // The helper and its video view are created only once. Later calls, such as showView for
        // type 32 or onActivityResult, only refresh the UI through updateLiveStreamUI at the end.
        if (liveStreamHelper == null) {
            liveStreamHelper = new LiveStreamHelper();
            liveStreamHelper.setDirect(isDirect());
            liveStreamHelper.setTeamName(strTeamName);
            liveStreamHelper.createVideoObject(this, strSMsgId, cvObj, new CommentsStreamChatListener());
            // Runs after the helper exists, because updateLikesCountToLiveStream returns early
            // while it is null.
            updateLikesCountToLiveStream();

            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.GONE);
            }
            LinearLayout live_stream_view = (LinearLayout) findViewById(R.id.ll_comments_live_stream_view);
            live_stream_view.setVisibility(View.VISIBLE);
            // The video view starts in the full-screen container while the comments view is
            // hidden. showComments, showLikedUsers and showLiveStreamViewerCount later move it
            // into the header.
            live_stream_view.addView(liveStreamHelper.getConnectMeObject().getVideoView());
            findViewById(R.id.comments_view).setVisibility(View.GONE);
            liveStreamHelper.setFullScreen(true);
        }
        if (isReshare) {
            // Reshare mode lets the window draw behind the system bars.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        WSLog.writeInfoLog(TAG, "[LiveStream] liveStreamHelper " + liveStreamHelper + " ,  Download Came Here comments " + bIsComments + " ,strSMsgId " + strSMsgId);
        liveStreamHelper.updateLiveStreamUI(strSMsgId, cvObj, isReshare);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent onActivityResultData) {

        super.onActivityResult(requestCode, resultCode, onActivityResultData);
        // The stored result is cleared on every result, so a cancelled request or a different
        // request code never leaves an earlier intent in WSStream.
        WSStream.screenIntent = null;
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    WSStream.screenIntent = onActivityResultData;
                    // Request code 1 with RESULT_OK keeps the returned intent in
                    // WSStream.screenIntent and refreshes the stream with isReshare true.
                    liveStreamHelper.updateLiveStreamUI(strCommentId, cvObj, true);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pushes the like status and the like and comment counts to the live-stream overlay. It
     * prefers the StreamStore copy, falls back to cvObj, and logs instead of failing when a count
     * is missing.
     */
    private void updateLikesCountToLiveStream() {
        try {
            if (liveStreamHelper == null) {
                WSLog.writeInfoLog(TAG, "updateLikesCountToLiveStream Is Null");
                return;
            }
            ContentValues contentValues = StreamStore.getInstance().commentOriginalContenentValues;
            if (contentValues == null) {
                contentValues = cvObj;
            }
            WSLog.writeErrLog(TAG, "[updateLikesCountToLiveStream] contentValues " + contentValues);
            int nLikeCount = contentValues.getAsInteger("nooflikes");
            int nCommentCount = contentValues.getAsInteger("noofcomments");
            int nLikeStatus = contentValues.getAsInteger("likestatus");

            liveStreamHelper.updateLikeAndCommentCount(nLikeStatus, nLikeCount, nCommentCount);
            WSLog.writeInfoLog(TAG, "contentValues ???? " + contentValues);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLikesCountToLiveStream] Exception " + e);
        }
    }

    @Override
    public void showComments() {
        try {
            // The video view has to be removed from the full-screen container before it is added
            // to the header container, because Android refuses to add a view that still has a
            // parent.
            if (liveStreamHelper.getFullScreenStatus()) {
                liveStreamHelper.setFullScreen(false);
                LinearLayout live_stream_view = (LinearLayout) findViewById(R.id.ll_comments_live_stream_view);
                live_stream_view.setVisibility(View.GONE);
                live_stream_view.removeView(liveStreamHelper.getConnectMeObject().getVideoView());

                LinearLayout forscroll_livestream_view = (LinearLayout) mainheaderView.findViewById(R.id.ll_fullscreen_livestream_view);
                forscroll_livestream_view.setVisibility(View.VISIBLE);
                forscroll_livestream_view.addView(liveStreamHelper.getConnectMeObject().getVideoView());
                findViewById(R.id.comments_view).setVisibility(View.VISIBLE);

                mainheaderView.findViewById(R.id.live_stream_header).setVisibility(View.VISIBLE);
            }
            TextView tv = (TextView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_section);
            // The header label, the streamer's name and the avatar show which mode is on. The same
            // three steps appear in showLikedUsers and showLiveStreamViewerCount with other
            // labels.
            tv.setText("COMMENTS");

            ImageView iv_liveStreamUserImage = (ImageView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_img_buddy);
            TextView tv_liveStreamUserName = (TextView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_name);

            String fromUser = cvObj.getAsString("fromuser");
            tv_liveStreamUserName.setText(ContactsHandler.getInstance().getDisplayName(fromUser));
            imageLoader.displayBuddyImage(fromUser, iv_liveStreamUserImage);

            // Both flags are cleared before the adapter refresh, since getArrayList picks its list
            // from them. The comments are then reloaded from the database and the typing area is
            // shown.
            bIsViewersView = false;
            bIsLikeView = false;
            chatAdapter.updateArrayList();
            chatAdapter.notifyDataSetChanged();
            updateUIOnRefresh();

            StreamHandler.getInstance().readGroupCommentMessagesFromDB(strCommentId, getRearChatNotifyID());
            findViewById(R.id.rl_typing_area).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showComments] Exception " + e);
        }
    }

    @Override
    public void likeOrUnLikeUser() {
        try {
            // Like state is read from the StreamStore copy, not cvObj. updateLikeAndCommentCount
            // then copies the resulting status back into cvObj.
            ContentValues contentValues = StreamStore.getInstance().commentOriginalContenentValues;

            WSLog.writeInfoLog(TAG, "contentValues " + contentValues);

            // The request sends the opposite of the current state. Example: likestatus 1 sends
            // false (unlike), and 0 sends true.
            boolean likeUnlikeUser = contentValues.getAsInteger("likestatus") == 1 ? true : false;

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("fromuser", contentValues.getAsString("fromuser"));
            jsonObject.put("msg", contentValues.getAsString("msg"));
            jsonObject.put("msgtype", contentValues.getAsString("msgtype"));
            jsonObject.put("role", contentValues.getAsString("role"));

            // Nothing is sent while the socket is down. The user sees a toast, and the stored like
            // state stays unchanged.
            if (!WSWebSocket.getInstance().isConnected()) {
                WSLog.writeInfoLog(TAG, "[onOutGoingLikeMessage] IM Server not connected");
                Toast.makeText(this, "Not connected to Server", Toast.LENGTH_SHORT).show();
                return;
            }
            StreamHandler.getInstance().onOutGoingLikeMessage(strSid, strTeamName, "", strCommentId, !likeUnlikeUser, jsonObject.toString(), bIsDirect ? 1 : 0);
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in onClick : " + exception);
        }
    }

    @Override
    public void showLikedUsers() {
        try {

            // Leaves full screen the same way showComments does, then shows likers: bIsLikeView is
            // set, the likers are fetched from the server, and the typing area is hidden because
            // likes take no input.
            if (liveStreamHelper.getFullScreenStatus()) {
                WSLog.writeInfoLog(TAG, "Showing Like View");
                liveStreamHelper.setFullScreen(false);
                LinearLayout live_stream_view = (LinearLayout) findViewById(R.id.ll_comments_live_stream_view);
                live_stream_view.setVisibility(View.GONE);
                live_stream_view.removeView(liveStreamHelper.getConnectMeObject().getVideoView());

                LinearLayout forscroll_livestream_view = (LinearLayout) mainheaderView.findViewById(R.id.ll_fullscreen_livestream_view);
                forscroll_livestream_view.setVisibility(View.VISIBLE);
                forscroll_livestream_view.addView(liveStreamHelper.getConnectMeObject().getVideoView());
                findViewById(R.id.comments_view).setVisibility(View.VISIBLE);
                mainheaderView.findViewById(R.id.live_stream_header).setVisibility(View.VISIBLE);
                WSLog.writeInfoLog(TAG, "Showing Like Here 0000  bIsLikeView " + bIsLikeView);

            }
            TextView tv = (TextView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_section);
            tv.setText("PEOPLE WHO LIKED");

            ImageView iv_liveStreamUserImage = (ImageView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_img_buddy);
            TextView tv_liveStreamUserName = (TextView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_name);

            String fromUser = cvObj.getAsString("fromuser");
            tv_liveStreamUserName.setText(ContactsHandler.getInstance().getDisplayName(fromUser));
            imageLoader.displayBuddyImage(fromUser, iv_liveStreamUserImage);

            bIsLikeView = true;
            bIsViewersView = false;
            chatAdapter.updateArrayList();
            chatAdapter.notifyDataSetChanged();
            updateUIOnRefresh();

            StreamHandler.getInstance().loadLikedMembersFromServer(strCommentId);
            findViewById(R.id.rl_typing_area).setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showComments] Exception " + e);
        }
    }

    @Override
    public void showLiveStreamViewerCount() {
        try {

            // Leaves full screen like showComments, then lists the viewers taken from the node
            // client by getLiveStreamViewers. There is no server fetch here. Notification 17
            // reloads the list while this mode is on.
            if (liveStreamHelper.getFullScreenStatus()) {
                WSLog.writeInfoLog(TAG, "showLiveStreamViewerCount");
                liveStreamHelper.setFullScreen(false);
                LinearLayout live_stream_view = (LinearLayout) findViewById(R.id.ll_comments_live_stream_view);
                live_stream_view.setVisibility(View.GONE);
                live_stream_view.removeView(liveStreamHelper.getConnectMeObject().getVideoView());

                LinearLayout forscroll_livestream_view = (LinearLayout) mainheaderView.findViewById(R.id.ll_fullscreen_livestream_view);
                forscroll_livestream_view.setVisibility(View.VISIBLE);
                forscroll_livestream_view.addView(liveStreamHelper.getConnectMeObject().getVideoView());
                findViewById(R.id.comments_view).setVisibility(View.VISIBLE);
                mainheaderView.findViewById(R.id.live_stream_header).setVisibility(View.VISIBLE);
                WSLog.writeInfoLog(TAG, "Showing Like Here 0000  bIsLikeView " + bIsLikeView);

            }
            TextView tv = (TextView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_section);
            tv.setText("LIVE VIEWERS");

            ImageView iv_liveStreamUserImage = (ImageView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_img_buddy);
            TextView tv_liveStreamUserName = (TextView) mainheaderView.findViewById(R.id.iv_livestream_fullscreen_name);

            String fromUser = cvObj.getAsString("fromuser");
            tv_liveStreamUserName.setText(ContactsHandler.getInstance().getDisplayName(fromUser));
            imageLoader.displayBuddyImage(fromUser, iv_liveStreamUserImage);

            bIsViewersView = true;
            bIsLikeView = false;
            chatAdapter.updateArrayList();
            chatAdapter.notifyDataSetChanged();
            updateUIOnRefreshForViewers();

            findViewById(R.id.rl_typing_area).setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showComments] Exception " + e);
        }
    }

    /**
     * Reverse of showComments: the video view leaves the header container and goes back into the
     * full-screen container, and the list and header label are hidden. Only bIsViewersView is
     * reset, so bIsLikeView keeps its value for the next time the list is shown.
     */
    @Override
    public void showFullScreen() {
        try {

            if (!liveStreamHelper.getFullScreenStatus()) {
                liveStreamHelper.setFullScreen(true);
                LinearLayout forscroll_livestream_view = (LinearLayout) mainheaderView.findViewById(R.id.ll_fullscreen_livestream_view);
                forscroll_livestream_view.setVisibility(View.GONE);
                forscroll_livestream_view.removeView(liveStreamHelper.getConnectMeObject().getVideoView());

                LinearLayout live_stream_view = (LinearLayout) findViewById(R.id.ll_comments_live_stream_view);
                live_stream_view.setVisibility(View.VISIBLE);
                live_stream_view.addView(liveStreamHelper.getConnectMeObject().getVideoView());
                findViewById(R.id.comments_view).setVisibility(View.GONE);
                mainheaderView.findViewById(R.id.live_stream_header).setVisibility(View.GONE);
            }
            bIsViewersView = false;
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showComments] Exception " + e);
        }
    }

    @Override
    public ArrayList<ContentValues> getLiveStreamViewers() {

        ArrayList<ContentValues> arViewersList = new ArrayList<ContentValues>();
        try {
            LiveStream liveStreamObj = ((LiveStream) NodeProxyHandler.getInstance().getNodeClient(strCommentId));
            if (liveStreamObj != null) {

                HashMap<?, ?> viewerHashMap = liveStreamObj.getViewerHashMap();
                for (Object obj : viewerHashMap.keySet()) {
                    // Values are looked up by the key's string form, which finds them when the map
                    // is keyed by strings.
                    String strUserName = (String) viewerHashMap.get(obj.toString());
                    ContentValues values = new ContentValues();
                    values.put("fromuser", strUserName);
                    values.put("msgtype", 1001);
                    arViewersList.add(values);
                }
            }
            WSLog.writeErrLog(TAG, "[getLiveStreamViewers] list size " + arViewersList.size());
            WSLog.writeErrLog(TAG, "[getLiveStreamViewers] list " + arViewersList);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showComments] Exception " + e);
        }
        return arViewersList;
    }

    /**
     * Redraws the header on the UI thread. StreamChat callbacks and notification handlers use it
     * because they may run on other threads.
     */
    private void updateUIOnMainThread() {
        try {
            runOnUiThread(new Runnable() {
                public void run() {
                    showView(false);
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[updateUIOnMainThread] Exception " + e);
        }
    }

    private void setLikeClickListener(View likeView, ContentValues cvObj) {
        try {
            // Only the "Like" label reacts. The count next to it opens the likers list through
            // setLikeCountClickListener.
            TextView tv = (TextView) likeView.findViewById(R.id.tv_like);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeOrUnLikeUser();
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : " + e);
        }
    }

    private void setLikeCountClickListener(View likeView, ContentValues cvObj) {
        try {
            TextView tv = (TextView) likeView.findViewById(R.id.tv_like_count);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap on the like count switches to likers unless they are already
                        // shown. The list is refreshed, likers are fetched from the server, the
                        // title becomes "Likes" and the typing area is hidden.
                        if (!bIsLikeView) {
                            chatAdapter.updateArrayList();
                            chatAdapter.notifyDataSetChanged();
                            updateUIOnRefresh();

                            StreamHandler.getInstance().loadLikedMembersFromServer(strCommentId);

                            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
                            toolbar.setTitle("Likes");
                            findViewById(R.id.rl_typing_area).setVisibility(View.GONE);
                            bIsLikeView = true;
                            bIsViewersView = false;
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
                    }
                }
            });
            WSLog.writeInfoLog(TAG, "setLikeLongClickListener commentvia : " + StreamHandler.getInstance().getCommentId());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : " + e);
        }
    }

    private void setCommentClickListener(View commentView, final ContentValues contentValues) {
        try {
            WSLog.writeInfoLog(TAG, "setCommentClickListener contentValues : " + contentValues);
            commentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // A tap on the comment button returns from likers to comments: the list is
                        // refreshed, comments are reloaded from the database and the typing area
                        // is shown. It always leaves viewers mode.
                        if (bIsLikeView) {
                            chatAdapter.updateArrayList();
                            chatAdapter.notifyDataSetChanged();
                            updateUIOnRefresh();

                            StreamHandler.getInstance().readGroupCommentMessagesFromDB(strCommentId, getRearChatNotifyID());

                            Toolbar toolbar = (Toolbar) findViewById(R.id.tabanim_toolbar);
                            toolbar.setTitle("Comments");
                            findViewById(R.id.rl_typing_area).setVisibility(View.VISIBLE);
                            bIsLikeView = false;
                        }
                        bIsViewersView = false;
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : " + e);
        }
    }

    /**
     * Opens ShareActivity for this message, passing it as the first entry of "contentvalues" along
     * with the team name, sid and the direct flag as 1 or 0.
     */
    private void setReshareClickListener(View reshareView, final ContentValues contentValues) {
        try {

            reshareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        WSLog.writeInfoLog(TAG, "setCommentClickListener ----");
                        ArrayList<ContentValues> list = new ArrayList<ContentValues>();
                        list.add(contentValues);
                        Intent intent = new Intent(CommentsActivity.this, ShareActivity.class);
                        intent.putParcelableArrayListExtra("contentvalues", list);
                        intent.putExtra("autostart", false);
                        intent.putExtra("tname", strTeamName);
                        intent.putExtra("sid", contentValues.getAsString("sid"));
                        intent.putExtra("direct", bIsDirect ? 1 : 0);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showCommentsView] : " + e);
        }
    }

    private void setPinClickListener(View streamChatView, ContentValues cvObj) {
    }

    /**
     * Forwards StreamChat callbacks into the activity: UI refreshes redraw the header on the main
     * thread, and timer ticks advance the progress display.
     */
    class CommentsStreamChatListener implements StreamChat.StreamChatListener {

        @Override
        public void updateUI() {
            updateUIOnMainThread();
        }

        @Override
        public void onTimerCallBack() {
            onProgressTimerCallBack();
        }
    }

    /**
     * Shows the latest counts from the StreamStore copy. The values are read on the calling
     * thread, then applied on the UI thread to the header and, when present, the live-stream
     * overlay. It returns at once when no copy exists yet.
     */
    public void updateLikeAndCommentCount() {
        try {
            ContentValues contentValues = StreamStore.getInstance().commentOriginalContenentValues;
            if (contentValues == null)
                return;
            final int iLikesCount = contentValues.getAsInteger("nooflikes");
            final int iCommentsCount = contentValues.getAsInteger("noofcomments");
            final int iLikeStatus = contentValues.getAsInteger("likestatus");
            WSLog.writeInfoLog(TAG, "[updateLikeAndCommentCount] iLikesCount " + iLikesCount + " , iCommentsCount " + iCommentsCount + " , iLikeStatus " + iLikeStatus);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (streamChat.rowView.findViewById(R.id.ll_comment_like_share).getVisibility() == View.VISIBLE) {
                            TextView tv_likecount = (TextView) streamChat.rowView.findViewById(R.id.tv_like_count);
                            TextView tv_commentscount = (TextView) streamChat.rowView.findViewById(R.id.tv_comment_count);
                            if (iLikesCount != 0) {
                                tv_likecount.setText("(" + iLikesCount + ") ");
                            } else {
                                tv_likecount.setText("");
                            }

                            if (iCommentsCount != 0) {
                                tv_commentscount.setText("(" + iCommentsCount + ") ");
                            } else {
                                tv_commentscount.setText("");
                            }
                            // The status is copied into cvObj so that the next showView redraw
                            // shows the same like state as this update.
                            cvObj.put("likestatus", iLikeStatus);
                            TextView tv_like = (TextView) streamChat.rowView.findViewById(R.id.tv_like);
                            if (iLikeStatus == 1) {
                                tv_like.setTextColor(getResources().getColor(ThemeHelper.getInstance().getThemeColor(CommentsActivity.this)));
                                tv_like.setText(" UnLike");
                                // A liked message with a non-zero count gets the theme's selected
                                // like icon. All other cases show the plain icon.
                                if (iLikesCount != 0) {
                                    tv_likecount.setCompoundDrawablesWithIntrinsicBounds(ThemeHelper.getInstance().getThemeDrawable(CommentsActivity.this, R.attr.chatlikeselected), 0, 0, 0);
                                } else {
                                    tv_likecount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatlike, 0, 0, 0);
                                }
                            } else {
                                tv_like.setTextColor(getColor(R.color.like_gray));
                                tv_like.setText(" Like");
                                tv_likecount.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatlike, 0, 0, 0);
                            }
                            if (liveStreamHelper != null) {
                                WSLog.writeInfoLog(TAG, "Updating Live Stream " + cvObj);
                                liveStreamHelper.updateLikeAndCommentCount(iLikeStatus, iLikesCount, iCommentsCount);
                            }
                        } else {
                            // The overlay is updated even when the header's action row is hidden,
                            // so full-screen viewers still see current counts.
                            if (liveStreamHelper != null) {
                                WSLog.writeInfoLog(TAG, "Updating Live Stream " + cvObj);
                                liveStreamHelper.updateLikeAndCommentCount(iLikeStatus, iLikesCount, iCommentsCount);
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[updateLikeAndCommentCount] Exception " + e);
        }
    }

    private void showCancelAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Are you sure you want to end this live stream?");
            // Only "yes" closes the activity, which ends the stream through onDestroy. Cancel just
            // dismisses the dialog.
            builder.setPositiveButton(getString(R.string.media_picker_yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setNegativeButton(getString(R.string.media_picker_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create();
            builder.show();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[showCancelAlert] Exception " + e);
        }
    }

    private void updateComments() {
        try {

            // runOnUiThread only calls run() on the given object, so the Thread wrapper runs on
            // the UI thread and no new thread is started. The same holds in updateLoadingToViewer
            // and updateFullScreenComment.
            runOnUiThread(new Thread(new Runnable() {

                public void run() {
                    try {
                        if (chatAdapter != null) {
                            chatAdapter.updateArrayList();
                            // The adapter is set again before choosing the scroll position. The
                            // "isrply" extra jumps to the last row, and otherwise the list starts
                            // at the header in row 0.
                            listview.setAdapter(chatAdapter);
                            boolean isreply = getIntent().getBooleanExtra("isrply", false);
                            if (isreply) {
                                listview.setSelection(chatAdapter.getCount());
                            } else {
                                listview.setSelection(0);
                            }
                            chatAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[updateComments] 1 Exception : " + ex);
                    }
                }
            }));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateComments] Exception : " + e);
        }
    }

    private void updateLoadingToViewer() {
        try {
            if (liveStreamHelper == null) {
                return;
            }

            runOnUiThread(new Thread(new Runnable() {

                public void run() {
                    try {
                        // Handles notification 22 by telling the live-stream helper that no media
                        // is available, the state a rejoining viewer starts in.
                        liveStreamHelper.onNoMedia();

                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[updateComments] 1 Exception : " + ex);
                    }
                }
            }));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateLoadingToViewer] Exception : " + e);
        }
    }

    private void onProgressTimerCallBack() {
        try {
            // The header's progress timer keeps running while updateProgressTimer returns true and
            // is cancelled the first time it returns false.
            boolean bIsUpdate = streamChat.updateProgressTimer(cvObj, mainheaderView);
            if (!bIsUpdate) {
                streamChat.cancelProgressTimer();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack :: " + e);
        }
    }

    /**
     * Appends a comment to commentsList on the calling thread, then updates the RecyclerView
     * adapter on the UI thread.
     */
    private void updateFullScreenComment(ContentValues obj) {
        try {
            WSLog.writeInfoLog(TAG, "Size of the commentsList " + commentsList.size());
            commentsList.add(obj);
            WSLog.writeInfoLog(TAG, "After Size of the commentsList " + commentsList.size() + " content " + obj);
            runOnUiThread(new Thread(new Runnable() {

                public void run() {
                    try {
                        notifyCommentsAdapter();
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[updateFullScreenComment] 1 Exception : " + ex);
                    }
                }
            }));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateFullScreenComment] Exception : " + e);
        }
    }

    private void updateTeamName() {
        try {
            // Passes the new team name to the chat adapter and, when a stream is running, to the
            // live-stream helper.
            chatAdapter.updateTeamName(strTeamName);
            if (liveStreamHelper != null) {
                liveStreamHelper.setTeamName(strTeamName);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateTeamName] Exception : " + e);
        }
    }

    private BroadcastReceiver commentsNotificationReceiver = new BroadcastReceiver() {
        String TAG = "CommentsActivity.commentsNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent notificationIntent) {

            try {
                // "METHOD" names the event and "MESSAGE" carries its subject: a thread id for
                // thread events, or a group id for team-name changes. A missing MESSAGE throws on
                // the comparison below and is caught by the outer catch.
                String strMethod = notificationIntent.getStringExtra("METHOD");
                String strUser = notificationIntent.getStringExtra("MESSAGE");
                int nNotificationID = -1;
                WSLog.writeInfoLog(TAG, "Method ::::::::::: " + strMethod + " strUser " + strUser + " , Commented Id " + strCommentId);
                // Events about this thread are first mapped to local numbers and then handled in
                // one switch. A name that is registered but not listed keeps -1, matches no case
                // and still triggers updateLikeAndCommentCount.
                if (strUser.equalsIgnoreCase(strCommentId)) {
                    // Notifications that concern the comment opened in this window
                    if (strMethod.equals("ws_notification_update_comment_db_chat_message")) {
                        nNotificationID = 1;
                    } else if (strMethod.equals("notification_update_location_status")) {
                        nNotificationID = 3;
                    } else if (strMethod.equals("notification_update_previous_comment_message_server_pending")) {
                        nNotificationID = 11;
                    } else if (strMethod.equals("notification_update_user_comment_message_server_pending")) {
                        nNotificationID = 4;
                    } else if (strMethod.equals("notification_livestream_update")) {
                        nNotificationID = 5;
                    } else if (strMethod.equals("notification_chat_picture_update")) {
                        nNotificationID = 6;
                    } else if (strMethod.equals("notification_update_comment_chat_message")) {
                        nNotificationID = 7;
                    } else if (strMethod.equals("notification_update_attachment_status")) {
                        nNotificationID = 2;
                    } else if (strMethod.equals("notification_update_comment_incoming_chat_message")) {
                        nNotificationID = 8;
                    } else if (strMethod.equals("notification_update_comment_chat_message_sent_status")) {
                        nNotificationID = 9;
                    } else if (strMethod.equals("notification_update_previous_comment_message")) {
                        nNotificationID = 10;
                    } else if (strMethod.equals("notification_livestream_comment_update")) {
                        nNotificationID = 19;
                    } else if (strMethod.equals("notification_stream_loading_completed")) {
                        nNotificationID = 0;
                    } else if (strMethod.equals("notification_comment_original_obj_found")) {
                        nNotificationID = 14;
                    } else if (strMethod.equals("notification_comment_original_obj_not_found")) {
                        nNotificationID = 15;
                    } else if (strMethod.equals("notification_like_update")) {
                        nNotificationID = 16;
                    } else if (strMethod.equals("ws_notification_update_live_stream_viewer_count")) {
                        nNotificationID = 17;
                    } else if (strMethod.equals("ws_notification_update_liked_users")) {
                        nNotificationID = 18;
                    } else if (strMethod.equals("notification_update_server_comment_no_earlier_messages")) {
                        nNotificationID = 12;
                    } else if (strMethod.equals("notification_update_server_comment_chat_network_error")) {
                        nNotificationID = 13;
                    } else if (strMethod.equals("notification_read_hash_tag_users")) {
                        nNotificationID = 20;
                    } else if (strMethod.equals("notification_on_tap_hash_tag_user")) {
                        nNotificationID = 21;
                    } else if (strMethod.equals("notification_livestream_rejoin_viewer")) {
                        nNotificationID = 22;
                    }

                    switch (nNotificationID) {
                        case 19:
                            // Only in full-screen live mode is the first argument read.
                            if (liveStreamHelper != null && liveStreamHelper.getFullScreenStatus()) {
                                ArrayList<ContentValues> arralist = notificationIntent.getParcelableArrayListExtra("ARGUMENTS");
                                if (arralist != null) {
                                    ContentValues obj = arralist.get(0);
                                }

                            }
                            break;
                        case 18:
                            // Likers are reloaded only while they are shown, and viewers only
                            // while the viewer list is shown, so a change in one does not replace
                            // the other on screen.
                            if (bIsLikeView) {
                                reloadAdapterData();
                            }
                            break;
                        case 17:
                            if (bIsViewersView) {
                                reloadAdapterData();
                            }
                            break;
                        case 16:
                            WSLog.writeInfoLog(TAG, "Updating Comment Here");
                            updateAdapterData(false);
                            break;
                        case 14:
                            // The loaded original has arrived: this builds the header and list,
                            // completing the start path that had no message in its intent.
                            onGotContentValuesFromDBOrServer();
                            break;
                        case 12:
                            updateNoEarlierMessages();
                            break;
                        case 20:
                            createHashTagViewAdapter(strCommentId);
                            break;
                        case 21:
                            ArrayList<ContentValues> argumentsList = notificationIntent.getParcelableArrayListExtra("ARGUMENTS");
                            appendHashTagToTypingArea(argumentsList);
                            break;
                        case 22:
                            updateLoadingToViewer();
                            break;
                        case 1:
                            updateComments();
                            break;
                        case 2:
                        case 3:
                            reloadAdapterData();
                            // cvObj now points at the StreamStore object itself rather than a
                            // copy. Later writes to cvObj, such as likestatus in
                            // updateLikeAndCommentCount, also change that stored copy.
                            ContentValues obj = StreamStore.getInstance().commentOriginalContenentValues;
                            if (obj != null) {
                                cvObj = obj;
                                WSLog.writeErrLog(TAG, "Original Values cvObj " + cvObj);
                            }
                            updateUIOnMainThread();
                            break;
                        case 4:
                            updateComments();
                            break;
                        case 8:
                            // Incoming comments, sent statuses and chat updates refresh the list
                            // only in comments mode, so the likers list is not overwritten.
                            if (!bIsLikeView) {
                                updateAdapterData(true);
                            }
                            break;
                        case 7:
                            if (!bIsLikeView) {
                                updateAdapterData(false);
                            }
                            break;
                        case 9:
                            if (!bIsLikeView) {
                                reloadAdapterData();
                            }
                            break;
                        case 5:
                            updateUIOnMainThread();
                            break;
                        case 10:
                            updateAdapterDataWithPreviousMessages(false);
                            break;
                        case 11:
                            updateAdapterDataWithPreviousMessages(true);
                            break;
                        case 13:
                            updateNetWorkErrorOnLoading();
                            break;
                    }
                    // Runs after every event about this thread, so the counts stay current
                    // whichever case was handled.
                    updateLikeAndCommentCount();
                } else {
                    // The events below carry another subject in MESSAGE, so they are matched by
                    // name only. Several of them then check the subject themselves.
                    if (strMethod.equalsIgnoreCase("notification_picture_update")) {
                        updateUIOnMainThread();
                        reloadAdapterData();
                    }
                    if (strMethod.equalsIgnoreCase("notification_update_team_name")) {
                        // A team-name change applies only when its group id matches this thread's
                        // group. The first argument is the new name.
                        if (strSid.equalsIgnoreCase(strUser)) {
                            final String[] arrStrArguments = notificationIntent.getStringArrayExtra("ARGUMENTS");
                            strTeamName = arrStrArguments[0];
                            updateTeamName();
                        }
                    }
                    if (strMethod.equalsIgnoreCase("notification_comment_message_edit")) {
                        try {
                            final ArrayList<ContentValues> cvEdit = notificationIntent.getParcelableArrayListExtra("ARGUMENTS");
                            // Edit and delete requests carry the selected message as the first
                            // argument. A missing argument is ignored.
                            showEditCommentMessageView(cvEdit.get(0));
                        } catch (Exception e) {
                        }
                    }

                    if (strMethod.equalsIgnoreCase("notification_comment_message_edit_cancel")) {
                        cancelEditCommentMessageView();
                    }

                    if (strMethod.equalsIgnoreCase("notification_comment_message_delete")) {
                        try {
                            final ArrayList<ContentValues> cvDel = notificationIntent.getParcelableArrayListExtra("ARGUMENTS");
                            deleteCommentMessageConfirmation(cvDel.get(0));
                        } catch (Exception e) {
                        }
                    }

                    if (strMethod.equalsIgnoreCase("notification_error_response")) {
                        onErrorResponse(strUser, chatOptions.wsCab);
                    }

                    try {

                        if (strMethod.equalsIgnoreCase("notification_on_comment_message_deleted")) {
                            try {
                                final String arrParams[] = notificationIntent.getStringArrayExtra("ARGUMENTS");
                                final String strSource = arrParams[0];
                                final String strSmsgid = arrParams[1];

                                // The match is against the original message's smsgid, not
                                // strCommentId. When the original is deleted, listeners of the
                                // broadcast are told and the activity finishes. Otherwise the
                                // counts and comments are refreshed, and these two calls also run
                                // right after finish().
                                if (cvObj.getAsString("smsgid").equalsIgnoreCase(strSmsgid)) {
                                    WSNotification.getInstance().sendNotification("notification_finish_activity_on_message_delete", "");
                                    CommentsActivity.this.finish();
                                }
                                updateLikeAndCommentCount();
                                updateComments();
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_COMMENT_MESSAGE_DELETED : " + e);
                            }
                        }

                        if (strMethod.equalsIgnoreCase("notification_on_comment_message_updated")) {
                            try {

                                // Arguments are source, message id, new text and new extramsg, in
                                // that order.
                                final String arrParams[] = notificationIntent.getStringArrayExtra("ARGUMENTS");

                                final String strSource = arrParams[0];
                                final String strSmsgid = arrParams[1];
                                final String strMessage = arrParams[2];
                                final String strExtraMessage = arrParams[3];

                                // An edit of the original message is written into cvObj and
                                // flagged "1" as edited. The header is redrawn, and its click
                                // listeners are attached again so that they use the new content.
                                if (cvObj.getAsString("smsgid").equalsIgnoreCase(strSmsgid)) {
                                    cvObj.put("msg", strMessage);
                                    cvObj.put("is_edited", "1");
                                    cvObj.put("extramsg", strExtraMessage);
                                    onGotContentValuesFromMsgUpdateDelete();

                                    int nMsgType = cvObj.getAsInteger("msgtype");
                                    chatOptions.addClickListeners(mainheaderView, nMsgType, cvObj);
                                }
                                updateComments();
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_ON_COMMENT_MESSAGE_UPDATED : " + e);
                            }
                        }

                        if (strMethod.equalsIgnoreCase("notification_caption_edit_success")) {
                            try {
                                onCaptionSuccessResponse(strUser, chatOptions.wsCab);
                            } catch (Exception e) {
                                WSLog.writeInfoLog(TAG, "Exception in WS_NOTIFICATION_CAPTION_EDIT_SUCCESS : " + e);
                            }
                        }

                        if (strMethod.equalsIgnoreCase("notification_chat_delete_permissions_update")) {
                            // Redraws the rows with the current delete permissions. The list
                            // contents are not reloaded.
                            chatAdapter.notifyDataSetChanged();
                        }

                    } catch (Exception exception) {
                        WSLog.writeErrLog(TAG, "Exception in onReceive :: " + exception);
                    }
                }
            } catch (Exception exception) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + exception);
            }
        }
    };

    /**
     * Shows the typing area for editing, even in likes mode. The header is highlighted when the
     * message chosen in the header's action bar is the one being edited.
     */
    public void showEditCommentMessageView(ContentValues cv) {
        try {
            findViewById(R.id.rl_typing_area).setVisibility(View.VISIBLE);
            if (chatOptions != null && chatOptions.wsCab != null && chatOptions.wsCab.getItems().size() > 0) {
                mainheaderView.setBackgroundColor(getResources().getColor(R.color.color_highlight));
            }
            showEditMessageView(cv, null);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showEditCommentMessageView] Exception :: " + e);
        }
    }

    public void cancelEditCommentMessageView() {
        try {
            // Leaves edit mode and clears the highlight and draft. In likes mode the typing area
            // is hidden again. Otherwise the edit and send icons give way to the more-actions
            // icon. The keyboard is hidden last.
            bIsEditMsg = false;

            if (bIsLikeView) {
                findViewById(R.id.rl_typing_area).setVisibility(View.GONE);
            } else {
                findViewById(R.id.iv_edit_message).setVisibility(View.GONE);
                findViewById(R.id.iv_send_message).setVisibility(View.GONE);
                findViewById(R.id.iv_more_action).setVisibility(View.VISIBLE);
            }
            typingarea.setText("");
            typingarea.clearFocus();
            mainheaderView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(typingarea.getWindowToken(), 0);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cancelEditCommentMessageView] Exception :: " + e);
        }
    }

    @Override
    public void onClickEditMessage(View view) {
        try {
            // The message selected in the header's action bar is edited first. Otherwise the first
            // message selected in the list's action bar is edited. With nothing selected, nothing
            // happens.
            if (chatOptions != null && chatOptions.wsCab != null && chatOptions.wsCab.getItems().size() > 0) {
                onEditmessgesendClick(chatOptions.wsCab.getItems().get(0), chatOptions.wsCab);
            } else if (chatAdapter != null && chatAdapter.getWSCab() != null && chatAdapter.getWSCab().getItems().size() > 0) {
                onEditmessgesendClick(chatAdapter.getWSCab().getItems().get(0), chatAdapter.getWSCab());
            }
        } catch (Exception exception) {
            WSLog.writeErrLog(TAG, "Exception in onClickEditMessage -- > " + exception);
        }
    }

    public void deleteCommentMessageConfirmation(ContentValues cv) {
        try {
            // Hands the confirmation dialog and the delete to StreamHandler, with this activity as
            // the dialog context.
            StreamHandler.getInstance().deleteMessageConfirmation(this, cv);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteCommentMessageConfirmation] Exception :: " + e);
        }
    }

    /**
     * Hides the given view when ContactsHandler reports contributors disabled for this group. It
     * is used on the typing area and on the header's action row for type 0 messages.
     */
    private void disableLikeCommentTypingSection(View likeCommentView) {
        try {
            if (ContactsHandler.getInstance().isContributorDisableTeam(strSid)) {
                likeCommentView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in disableLikeCommentTypingSection : " + e);
        }
    }

    /**
     * LinearLayoutManager whose smooth scrolls run at a fixed pace of 1500 ms per inch.
     */
    public class CustomLinearLayoutManager extends LinearLayoutManager {
        public CustomLinearLayoutManager(Context context) {
            super(context);
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            LinearSmoothScroller smoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                private static final float MILLISECONDS_PER_INCH = 1500f;

                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return CustomLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                //This returns the milliseconds it takes to
                //scroll one pixel.
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: 1500 divided by the screen density. Example: at 480
                    // dpi this gives 3.125 ms per pixel, so a 1000-pixel scroll takes about 3.1
                    // seconds.
                    return MILLISECONDS_PER_INCH / displayMetrics.densityDpi;
                }
            };
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    /**
     * RecyclerView adapter over commentsList. Position 0 always uses the empty header layout, and
     * every later position uses the pushup_view row.
     */
    public class ViewersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private static final int TYPE_HEADER = 0;
        private static final int TYPE_LIST = 1;
        Animation animation;

        Context context;

        public ViewersAdapter(Context context) {
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            try {
                if (viewType == TYPE_HEADER) {
                    View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_header, parent, false);
                    return new HeaderViewHolder(itemView);
                } else if (viewType == TYPE_LIST) {
                    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.pushup_view, parent, false);
                    return new DataObjectHolder(view);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onCreateViewHolder] Exception : " + e);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            try {

                // Rows are read straight from commentsList. Placeholder entries of type 1002 are
                // skipped without binding.
                ContentValues contentValues = commentsList.get(position);
                int msgType = contentValues.getAsInteger("msgtype");
                if (msgType == 1002) {
                    return;
                }
                DataObjectHolder dataObjectHolder = (DataObjectHolder) holder;

                // Type 20 rows show the sender and the text. Types 1003 and 1004 show only the
                // sender. Any other type keeps the row's earlier text but is still made visible.
                switch (msgType) {
                    case 20:
                        dataObjectHolder.tv_header_name.setText(contentValues.getAsString("fromuser"));
                        dataObjectHolder.tv_comment_text.setText(contentValues.getAsString("msg"));
                        break;
                    case 1004:
                    case 1003:
                        dataObjectHolder.tv_header_name.setText(contentValues.getAsString("fromuser"));
                        break;
                }

                dataObjectHolder.ll_main_view.setVisibility(View.VISIBLE);
                if (position != 0) {
                    removeItem(contentValues);
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
            }
        }

        @Override
        public int getItemCount() {
            // The count includes the placeholder and header entries, since every entry in
            // commentsList counts as a position.
            return commentsList.size();
        }

        private void removeItem(ContentValues cv) {
        }

        @Override
        public int getItemViewType(int position) {
            // The first position is reserved for the header. getItemViewType returns it no matter
            // what the entry there holds.
            if (position == 0) {
                return TYPE_HEADER;
            }
            return TYPE_LIST;
        }

        public class DataObjectHolder extends RecyclerView.ViewHolder {
            TextView tv_header_name;
            ImageView iv_participant_head;
            TextView tv_viewer_name, tv_comment_text;
            LinearLayout ll_comment, ll_main_view;

            public DataObjectHolder(View itemView) {
                super(itemView);
                iv_participant_head = (ImageView) itemView.findViewById(R.id.iv_participant_head);
                tv_header_name = (TextView) itemView.findViewById(R.id.tv_header_name);
                tv_comment_text = (TextView) itemView.findViewById(R.id.tv_comment);
                tv_viewer_name = (TextView) itemView.findViewById(R.id.tv_viewer_name);
                ll_comment = (LinearLayout) itemView.findViewById(R.id.ll_comment);
                ll_main_view = (LinearLayout) itemView.findViewById(R.id.ll_view);
            }
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * The first call creates the adapter and attaches it. Later calls report only the last entry
     * as inserted and scroll to it. Example: with 5 entries, position 4 is inserted and scrolled
     * to.
     */
    private void notifyCommentsAdapter() {
        try {
            if (commentsAdapter == null) {
                commentsAdapter = new ViewersAdapter(this);
                recyclerView.setAdapter(commentsAdapter);

            } else {
                commentsAdapter.notifyItemInserted(commentsList.size() - 1);
                recyclerView.smoothScrollToPosition(commentsList.size() - 1);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in 2222 :: " + e);
        }
    }

    private void setAdapter() {

        try {
            // An empty list gets a type 1002 placeholder at index 0. The header slot is then
            // filled by an entry that onBindViewHolder skips.
            if (commentsList.size() == 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("msgtype", 1002);
                commentsList.add(0, contentValues);
            }

            if (commentsAdapter == null) {
                commentsAdapter = new ViewersAdapter(this);
                recyclerView.setAdapter(commentsAdapter);

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in 2222 :: " + e);
        }
    }
}
