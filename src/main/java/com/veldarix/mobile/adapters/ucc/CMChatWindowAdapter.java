/*
 * Shows chat history entries, stored as ContentValues, in a RecyclerView. One shared StreamChat
 * helper draws every row: the adapter points it at the row being created or bound, clears that
 * row's views, and sends the entry to a show method picked by "msgtype". ChatOptions then attaches
 * click handlers, a date header appears whenever the day differs from the previous entry, and rows
 * that the WSCab reports as existing get a highlight. StreamChat calls back through an inner
 * listener, either to rebind every row or to refresh timers on visible rows; the timer is
 * cancelled once no visible row still needs it. updateArrayList refills the list from the owning
 * activity, and destroy releases the StreamChat.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapterhelpers.ChatOptions;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.CMSessionDetailsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class CMChatWindowAdapter extends RecyclerView.Adapter<CMChatWindowAdapter.DataViewHolder> {
    private static String TAG = CMChatWindowAdapter.class.getCanonicalName();
    private CMSessionDetailsActivity context = null;
    /**
     * Read by getItemCount and every bind. updateArrayList clears and refills this list rather
     * than replacing it, so other code holding the reference sees the new contents.
     */
    public ArrayList<ContentValues> chatHistoryList = new ArrayList<>();
    /**
     * A single helper serves all rows. Its rowView is reassigned before each draw, so its show and
     * disable calls act on whichever row was set last.
     */
    private StreamChat streamChat = null;
    private ChatOptions chatOptions = null;
    private RecyclerView recyclerView = null;
    /**
     * Holds the row most recently created or bound. setChatDateSection and the addClickListeners
     * call read it, so it must be set before they run.
     */
    private View rowView = null;
    public WSCabListener wsCabListener = new WSCabListener();

    /**
     * Passed to StreamChat so that its redraw and timer callbacks come back to this adapter.
     */
    class AdapterCMStreamChatListener implements StreamChat.StreamChatListener
    {
        @Override
        public void updateUI() {
            notifyDataSetChanged();
        }

        @Override
        public void onTimerCallBack() {
            // The timer tick only checks rows that are visible; the scan below decides whether the
            // timer keeps running.
            onProgressTimerCallBack();
        }
    }

    public CMChatWindowAdapter(CMSessionDetailsActivity context, String uid, RecyclerView recyclerView)
    {
        this.context = context;
        // StreamChat is built first because the ChatOptions constructor takes it. The WSCab
        // listener is registered only after the WSCab has been assigned.
        this.streamChat = new StreamChat(context, new AdapterCMStreamChatListener(), true, false, uid, null);
        this.chatOptions = new ChatOptions(context, true, uid, false, false,streamChat);
        this.chatOptions.wsCab = new WSCab(context);
        this.chatOptions.wsCab.setWSCabEventsListener(wsCabListener);
        this.recyclerView = recyclerView;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        DataViewHolder dataViewHolder = null;
        try {
            // attachToRoot is false because RecyclerView attaches the row to the parent itself.
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.stream_chat_layout, viewGroup, false);
            dataViewHolder = new DataViewHolder(rowView);
            this.rowView = rowView;
            // A newly inflated row starts with every StreamChat-managed view disabled until it is
            // bound.
            this.streamChat.rowView = rowView;
            streamChat.disableAllViews();
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        // Returns null if inflation or the lookups throw, because the exception is only logged.
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        try {
            ContentValues cv = chatHistoryList.get(position);
            // Recycled holders can be bound in any order, so the shared helper must be pointed at
            // this holder's row before anything is drawn.
            this.rowView = holder.itemView;
            this.streamChat.rowView = holder.itemView;
            // If "msgtype" is absent, unboxing the null Integer throws. The catch logs it and the
            // row stays in whatever state it had reached.
            int message_type = cv.getAsInteger("msgtype");
            // A recycled row may still show the parts of a different message type, so every part
            // is disabled first. A msgtype not listed below leaves the row fully disabled.
            streamChat.disableAllViews();
            switch (message_type)
            {
                case 220:
                    streamChat.showChatMessages(cv);
                    break;
                case 60:
                case 251:
                case 252:
                    streamChat.showConnectMeEvent(cv);
                    break;
                case 222:
                case 223:
                    streamChat.showAttachments(cv);
                    break;
                case 224:
                    streamChat.showLocation(cv);
                    break;
                case 225:
                    streamChat.showContact(cv);
                    break;
            }

            chatOptions.addClickListeners(rowView, message_type, cv);
            setChatDateSection(cv, position);
            activateEditMessage(holder, cv);
            // Tapping the message body rebinds every row, so activateEditMessage runs again for
            // each one and the highlight reflects the current WSCab state.
            holder.ll_msg_sub_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyDataSetChanged();
                }
            });
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception  : " + e);
        }
    }

    /**
     * Highlights the row when the WSCab reports that the entry exists, and otherwise clears the
     * background. The clear is needed because a recycled holder may still carry an earlier
     * highlight.
     */
    private void activateEditMessage(DataViewHolder holder, ContentValues cv)
    {
        try {
            if (chatOptions == null) return;
            if (chatOptions.wsCab != null && chatOptions.wsCab.isExist(cv)) {
                holder.ll_msg_sub_view.setBackgroundColor(context.getResources().getColor(R.color.color_highlight));
            }
            else holder.ll_msg_sub_view.setBackground(null);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[activateEditMessage] Exception : " + e);
        }
    }

    @Override
    public int getItemCount() {
        return chatHistoryList.size();
    }

    public class DataViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_group_chat_header_bg = null;
        TextView tv_group_header_name = null;
        TextView tv_send_recieve_rname = null;
        TextView displaytime = null;
        TextView selftext = null;
        LinearLayout ll_msg_sub_view = null;

        public DataViewHolder(View convertView) {
            super(convertView);

            this.ll_group_chat_header_bg = (LinearLayout) convertView.findViewById(R.id.ll_group_chat_header_bg);
            this.tv_group_header_name = (TextView) convertView.findViewById(R.id.tv_group_chat_header);

            this.tv_send_recieve_rname = (TextView) convertView.findViewById(R.id.tv_send_recieve_rname);

            this.displaytime = (TextView) convertView.findViewById(R.id.display_time);
            this.selftext = (TextView) convertView.findViewById(R.id.chatmessage);

            this.ll_msg_sub_view = (LinearLayout) convertView.findViewById(R.id.ll_msg_sub_view);
        }
    }

    /**
     * Does not notify RecyclerView; the caller must do that after this returns.
     */
    public void updateArrayList() {
        try {
            chatHistoryList.clear();
            chatHistoryList.addAll(context.getArrayList());
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[updateArrayList] Exception " + e);
        }
    }

    public void destroy() {
        try {
            streamChat.destroy();
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[destroy] Exception " + e);
        }
    }

    /**
     * Example: at pos 0 the header is always shown. At pos 3 the "localdatetime" values of entries
     * 2 and 3 are compared; if isDateChanged is true, the header shows the formatted date and the
     * message background has no top padding. Otherwise the header is hidden and the top padding
     * becomes WSUtil.getDPI(context, 15).
     */
    public void setChatDateSection(ContentValues obj, int pos) {
        try {

            LinearLayout ll_date_header_bg = (LinearLayout) rowView.findViewById(R.id.ll_date_header_bg);
            TextView tv_date_header = (TextView) rowView.findViewById(R.id.tv_date_header);

            ContentValues cv_curr = obj;
            ContentValues cv_prev = null;

            // The previous entry is loaded only when one exists. The pos == 0 test short-circuits
            // before cv_prev is used, so the null value is never dereferenced.
            if (pos > 0)
            {
                cv_prev = chatHistoryList.get(pos - 1);
            }
            // Reset first so a recycled row never keeps an earlier header; the branch below sets
            // the final state.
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
        if (chatOptions != null && chatOptions.wsCab != null) return chatOptions.wsCab;
        else return null;
    }

    /**
     * Pairs adapter positions with RecyclerView children by offset. Example: first visible 4 and
     * last 6 gives count_visible 2, so positions 4, 5 and 6 are checked against children 0, 1 and
     * 2. Type 41 goes to updateSeekbarTimer and types 10, 11, 24 and 25 go to updateProgressTimer.
     * If none of these calls returns true, the timer is cancelled.
     */
    private void onProgressTimerCallBack() {
        try {
            LinearLayoutManager linearLayoutManager = context.getLayoutManager();
            int pos = linearLayoutManager.findFirstVisibleItemPosition();
            int internal_pos = 0;
            int last_pos = linearLayoutManager.findLastVisibleItemPosition();
            int count_visible = last_pos - pos;
            boolean exist = false;
            while(internal_pos <= count_visible) {
                ContentValues cv = chatHistoryList.get(pos);
                if(cv != null) {
                    int message_type = cv.getAsInteger("msgtype");
                    View view = recyclerView.getChildAt(internal_pos);
                    boolean isUpdateRequired = false;
                    if(view != null) {
                        if (message_type == 41 ){
                            isUpdateRequired = streamChat.updateSeekbarTimer(cv, view);
                        }
                        else if(message_type == 10 ||  message_type == 11 ||
                                message_type == 24 ||  message_type == 25)
                        {
                            isUpdateRequired = streamChat.updateProgressTimer(cv, view);
                        }
                        if (isUpdateRequired)
                        {
                            exist = true;
                        }
                    }
                }
                pos++;
                internal_pos++;
            }
            if (!exist)
            {
                streamChat.cancelProgressTimer();
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onProgressTimerCallBack :: " + e);
        }
    }

    /**
     * Only notifyAdapter and clearCab do anything here; the other callbacks have empty bodies.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener
    {

        @Override
        public void notifyAdapter() {
            notifyDataSetChanged();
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
            // Sends the same "Cancel" payload under two notification names, so listeners on either
            // name are told that the edit ended.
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
