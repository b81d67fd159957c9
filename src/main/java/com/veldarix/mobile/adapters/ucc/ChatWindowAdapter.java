/*
 * Draws a chat history list in which one shared StreamChat renders every row. getView points the
 * adapter's rowView field and StreamChat's rowView field at the row being bound. bindRow then
 * picks a StreamChat show method by msgtype and lets ChatOptions add actions and counts. Last, it
 * sets the date header and the selection highlight. setChatDateSection reads rowView, so it gives
 * correct results only while getView is binding that row. StreamChat calls back here to redraw the
 * list or refresh timers on visible rows, and destroy detaches both helpers.
 */
package com.veldarix.mobile.adapters.ucc;

import android.app.Activity;
import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.veldarix.mobile.adapterhelpers.ChatOptions;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.ChatOptionsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;

/**
 * List adapter of a chat window (streams, SMS, comments, pinned items and files). Each row is the
 * shared stream_chat_layout; its content is rebuilt on every bind by one StreamChat, and the row
 * actions are wired by ChatOptions. Rows selected in the WSCab are highlighted.
 */
@SuppressWarnings("ALL")
public class ChatWindowAdapter extends ArrayAdapter<ContentValues> {
    private static String TAG = ChatWindowAdapter.class.getCanonicalName();
    /**
     * Used for inflation, resources and runOnUiThread. updateArrayList casts it to
     * ChatOptionsActivity.
     */
    private Activity context = null;
    /**
     * getCount and getItem read this list; the ArrayAdapter's own storage stays empty.
     */
    public ArrayList<ContentValues> chatHistoryList = new ArrayList<>();
    private StreamChat streamChat = null;
    private ChatOptions chatOptions = null;
    /**
     * Only the timer refresh uses it, to find visible rows. When it is null the refresh returns
     * without cancelling the timer.
     */
    private ListView listView = null;
    /**
     * The row currently being bound. setChatDateSection draws into it.
     */
    private View rowView = null;
    /**
     * True in the comments screen: comment types then show as plain messages of the thread, and
     * like and viewer rows show the user.
     */
    private boolean bIsComments = false;
    /**
     * Registered with the WSCab in the constructor and unregistered in destroy.
     */
    public WSCabListener wsCabListener = new WSCabListener();

    /**
     * Receives StreamChat's events. updateUI redraws the whole list, and onTimerCallBack refreshes
     * only the visible timers.
     */
    class AdapterStreamChatListener implements StreamChat.StreamChatListener
    {
        @Override
        public void updateUI() {
            // notifyDataSetChanged must run on the UI thread, so it is posted there whichever
            // thread calls updateUI.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onTimerCallBack() {
            onProgressTimerCallBack();
        }
    }

    /**
     * resource is kept for the ArrayAdapter contract only; rows always inflate stream_chat_layout.
     */
    public ChatWindowAdapter(Activity context, int resource, ListView listView, boolean bIsComments, boolean bIsPinned, String strTeamName)
    {
        super(context, resource);
        this.context = context;
        this.listView = listView;
        this.bIsComments = bIsComments;
        // One StreamChat serves all rows. Before each bind it is pointed at a row through its
        // rowView field.
        this.streamChat = new StreamChat(context, new AdapterStreamChatListener(), bIsComments, bIsPinned, strTeamName, null);
        // ChatOptions gets the same StreamChat, so row actions and rendering act on one shared
        // instance.
        this.chatOptions = new ChatOptions(context, bIsComments, strTeamName, false, bIsPinned, streamChat);
        // The WSCab holds the selected messages that activateEditMessage highlights, and its
        // events go to wsCabListener.
        this.chatOptions.wsCab = new WSCab(context);
        this.chatOptions.wsCab.setWSCabEventsListener(wsCabListener);
    }

    @Override
    public int getCount() {
        return chatHistoryList.size();
    }

    @Override
    public ContentValues getItem(int position) {
        return chatHistoryList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        try {
            // A recycled row is reused as it is. bindRow's disableAllViews clears its old content.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.stream_chat_layout, parent, false);
            }
            // Both fields must be set before bindRow, because setChatDateSection and StreamChat
            // draw through these fields rather than the view argument.
            this.rowView = view;
            // StreamChat draws into whichever view its rowView field names.
            this.streamChat.rowView = view;
            bindRow(view, position);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getView : " + e);
        }
        return view;
    }

    private void bindRow(View view, int position) {
        try {
            ContentValues cv = chatHistoryList.get(position);
            // Rows of the likes list may come without a type; they show the user who liked.
            int message_type = cv.containsKey("msgtype") && cv.getAsInteger("msgtype") != null ? cv.getAsInteger("msgtype") : 1000;
            // Every view is disabled first, so a reused row keeps nothing from its previous
            // message. Types not listed in the switch stay fully hidden.
            streamChat.disableAllViews();
            switch (message_type)
            {
                case 0:
                    streamChat.showChatMessages(cv);
                    break;
                case 10:
                case 11:
                case 51:
                    streamChat.showAttachments(cv);
                    break;
                // Types 20 and 24 to 28 are comment events. Outside the comments screen each is
                // one comment line. Inside it, 24/25 show as attachments, 26 as a location, 27 as
                // a contact and 28 as SmartBox content.
                case 20:
                    if (bIsComments) streamChat.showChatMessages(cv);
                    else streamChat.showCommentMessages(cv);
                    break;
                case 24:
                case 25:
                    if (bIsComments) streamChat.showAttachments(cv);
                    else streamChat.showCommentMessages(cv);
                    break;
                case 26:
                    if (bIsComments) streamChat.showLocation(cv);
                    else streamChat.showCommentMessages(cv);
                    break;
                case 27:
                    if (bIsComments) streamChat.showContact(cv);
                    else streamChat.showCommentMessages(cv);
                    break;
                case 28:
                    if (bIsComments) streamChat.showSmartBoxContent(cv);
                    else streamChat.showCommentMessages(cv);
                    break;
                // 21 is a like and 22 an unlike. In the comments screen a like row shows only the
                // user, and the early return below skips its actions.
                case 21:
                    if (bIsComments) streamChat.showLikeUser(cv);
                    else streamChat.showLikeOrUnLikeMessage(cv, true);
                    break;
                case 22:
                    streamChat.showLikeOrUnLikeMessage(cv, false);
                    break;
                case 30:
                    streamChat.showLocation(cv);
                    break;
                case 31:
                    streamChat.showContact(cv);
                    break;
                case 32:
                    streamChat.showLiveStream(cv, bIsComments);
                    break;
                case 33:
                    streamChat.showLiveStreamRecording(cv);
                    break;
                case 40:
                    streamChat.showAudioCallEvent(cv);
                    break;
                case 41:
                    streamChat.showVoiceMailEvent(cv);
                    break;
                case 50:
                    streamChat.showSMS(cv);
                    break;
                case 52:
                    streamChat.showSMSReply(cv);
                    break;
                case 60:
                    streamChat.showConnectMeCall(cv);
                    break;
                case 80:
                    streamChat.showSmartBoxContent(cv);
                    break;
                case 81:
                    streamChat.showSmartBoxContentUnShare(cv);
                    break;
                case 90:
                case 91:
                    // 90 pins and 91 unpins, so the flag is true only for 90.
                    streamChat.showPinOrUnPinMessage(cv, message_type == 90);
                    break;
                case 1000:
                    streamChat.showLikeUser(cv);
                    break;
                case 1001:
                    streamChat.showViewers(cv);
                    break;
                default:
                    // Team and session events (101 and up) are one header line.
                    if (message_type > 100) {
                        streamChat.showConnectMeEvent(cv);
                    }
                    break;
            }

            // Like and viewer rows are only a user; they get no actions, date or highlight.
            if (message_type == 1000 || message_type == 1001 || (bIsComments && message_type == 21)) {
                return;
            }
            // Click handling, the like and comment counts, the date header and the selection
            // highlight are applied after the content, for every message type.
            chatOptions.addClickListeners(view, message_type, cv);
            chatOptions.updateLikeAndCommentView(view, cv);
            // The position is passed so the previous row's date can be compared.
            setChatDateSection(cv, position);
            // The highlight runs last, after ChatOptions has wired the row.
            activateEditMessage(view, cv);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[bindRow] Exception  : " + e);
        }
    }

    /**
     * Marks the row when its ContentValues is in the WSCab selection. The else branch clears the
     * background so a recycled row loses an old highlight.
     */
    private void activateEditMessage(View view, ContentValues cv)
    {
        try {
            LinearLayout ll_msg_sub_view = (LinearLayout) view.findViewById(R.id.ll_msg_sub_view);
            if (chatOptions == null || ll_msg_sub_view == null) return;
            if (chatOptions.wsCab != null && chatOptions.wsCab.isExist(cv)) {
                ll_msg_sub_view.setBackgroundColor(context.getResources().getColor(R.color.color_highlight));
            }
            else ll_msg_sub_view.setBackground(null);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[activateEditMessage] Exception : " + e);
        }
    }

    /**
     * Replaces the rows with ChatOptionsActivity.getArrayList without notifying; the caller
     * refreshes. If the context is not that activity, the cast throws after clear and leaves the
     * list empty, and this is logged at info level.
     */
    public void updateArrayList() {
        try {
            chatHistoryList.clear();
            chatHistoryList.addAll(((ChatOptionsActivity) context).getArrayList());
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[updateArrayList] Exception " + e);
        }
    }

    /**
     * StreamChat and ChatOptions were both built with the team name, so both get the new one.
     */
    public void updateTeamName(String strTeamName) {
        try {
            streamChat.updateTeamName(strTeamName);
            chatOptions.updateTeamName(strTeamName);
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[updateTeamName] Exception " + e);
        }
    }

    /**
     * Stops StreamChat and unhooks the listener, so later WSCab events no longer reach this
     * adapter.
     */
    public void destroy() {
        try {
            streamChat.destroy();
            if (chatOptions.wsCab != null) {
                chatOptions.wsCab.setWSCabEventsListener(null);
            }
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[destroy] Exception " + e);
        }
    }

    /**
     * A header shows on row 0 and wherever localdatetime falls on a new date compared with the row
     * above. For example, a row dated the day after its predecessor gets a visible header and zero
     * top padding. A row on the same date gets no header and 15dp of top padding instead. pos == 0
     * is tested first, so cv_prev, which is null there, is never read.
     */
    public void setChatDateSection(ContentValues obj, int pos) {
        try {

            LinearLayout ll_date_header_bg = (LinearLayout) rowView.findViewById(R.id.ll_date_header_bg);
            TextView tv_date_header = (TextView) rowView.findViewById(R.id.tv_date_header);

            ContentValues cv_curr = obj;
            ContentValues cv_prev = null;

            if (pos > 0)
            {
                cv_prev = chatHistoryList.get(pos - 1);
            }
            // The header is hidden before the branch, so a recycled row never keeps it by default.
            ll_date_header_bg.setVisibility(View.GONE);

            if (pos == 0 || DateUtils.getInstance().isDateChanged(cv_prev.getAsString("localdatetime"),
                    cv_curr.getAsString("localdatetime"))) {
                ll_date_header_bg.setVisibility(View.VISIBLE);
                tv_date_header.setText(DateUtils.getInstance().getFormatedDate(cv_curr.getAsString("localdatetime")));
                rowView.findViewById(R.id.ll_messgae_bg).setPadding(0, 0, 0, 0);
            } else {
                ll_date_header_bg.setVisibility(View.GONE);
                rowView.findViewById(R.id.ll_messgae_bg).setPadding(0, WSUtil.getDPI(context, 15), 0, 0);
            }
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setChatDateSection :: " + e);
        }
    }

    public WSCab getWSCab()
    {
        // Returns null when ChatOptions or its WSCab is missing.
        if (chatOptions != null && chatOptions.wsCab != null) return chatOptions.wsCab;
        else return null;
    }

    /**
     * Refreshes timers on the visible rows only. The timer ticks on its own thread, so the rows
     * are read on the UI thread. Header views of the list are skipped.
     */
    private void onProgressTimerCallBack() {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (listView == null) return;
                    int first = listView.getFirstVisiblePosition();
                    int headers = listView.getHeaderViewsCount();
                    int childCount = listView.getChildCount();
                    boolean exist = false;
                    for (int internal_pos = 0; internal_pos < childCount; internal_pos++) {
                        // The first visible position counts header views, so they are subtracted.
                        // With first 0 and one header, child 0 maps to -1 and is skipped.
                        int pos = first + internal_pos - headers;
                        if (pos < 0 || pos >= chatHistoryList.size()) continue;
                        ContentValues cv = chatHistoryList.get(pos);
                        if (cv == null || !cv.containsKey("msgtype")) continue;
                        // Voicemails (41) refresh a seekbar. File and attachment types 10, 11, 51,
                        // 24 and 25 refresh a progress timer, and other types are left alone.
                        int message_type = cv.getAsInteger("msgtype");
                        View view = listView.getChildAt(internal_pos);
                        boolean isUpdateRequired = false;
                        if (view != null) {
                            if (message_type == 41) {
                                isUpdateRequired = streamChat.updateSeekbarTimer(cv, view);
                            } else if (message_type == 10 || message_type == 11 || message_type == 51 ||
                                    message_type == 24 || message_type == 25) {
                                isUpdateRequired = streamChat.updateProgressTimer(cv, view);
                            }
                            if (isUpdateRequired) {
                                exist = true;
                            }
                        }
                    }
                    // When no visible row reports a running update, the timer is cancelled; rows
                    // scrolled off screen do not keep it going.
                    if (!exist) {
                        streamChat.cancelProgressTimer();
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack :: " + e);
                }
            }
        });
    }

    /**
     * Selection events of the edit, SMS reply and SMS edit action modes. Only notifyAdapter and
     * clearCab act; the chat list has no multi-select actions.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener
    {

        @Override
        public void notifyAdapter() {
            // Redraws the list so highlights follow the WSCab selection.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public void doDeselectAll() {

        }

        @Override
        public void doSelectAll() {

        }

        @Override
        public void delete() {

        }

        @Override
        public void forward() {

        }

        @Override
        public void clearCab() {
            // Both the message-edit and the comment-edit cancel notifications are sent, whichever
            // screen owns this adapter.
            WSNotification.getInstance().sendNotification("ws_notification_message_edit_cancel", "Cancel");
            WSNotification.getInstance().sendNotification("notification_comment_message_edit_cancel", "Cancel");
        }

        @Override
        public void add() {

        }

        @Override
        public void rename() {

        }

        @Override
        public void tempTeam() {

        }

        @Override
        public void addReadOnlyParticipants() {

        }

        @Override
        public void doFavourite() {

        }

        @Override
        public void doUnFavourite() {

        }

        @Override
        public void teamDelete() {

        }

        @Override
        public void teamArchive() {

        }

        @Override
        public void teamHide() {

        }

        @Override
        public void permanentDelete() {

        }

        @Override
        public void doRestore() {

        }

        @Override
        public void reShare() {

        }

        @Override
        public void export() {

        }

        @Override
        public void extraData(ContentValues contentValues) {

        }
    }
}
