/*
 * Lists status comments for the user to pick from: when iStatus is 2, an "Available" entry is
 * added ahead of the unavailable comments taken from BuddyStatusHandler. The row whose text
 * matches strCurrentStatus_Highlight is highlighted. Tapping a row makes it the highlighted one,
 * sends its ContentValues in a notification and rebinds every row. The list stays empty until
 * updateStatusMessagesList is called.
 */
package com.veldarix.mobile.adapters.ulm;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMStatusMessagesActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMStatusMessagesAdapter extends RecyclerView.Adapter<ULMStatusMessagesAdapter.StatusViewHolder>{
    private String TAG = ULMStatusMessagesAdapter.class.getCanonicalName();
    private ULMStatusMessagesActivity context = null;
    private ArrayList<ContentValues> statusMsgs_aList = new ArrayList<>();
    private int iStatus;
    /**
     * May arrive with '#' separators; onBindViewHolder reduces it to plain comment text the first
     * time it runs.
     */
    private String strCurrentStatus_Highlight= "";

    public ULMStatusMessagesAdapter(Context mcontext, int iStatus, String strCurrentStatus) {
        try {
            // A context that is not a ULMStatusMessagesActivity makes this cast throw; the two
            // assignments after it are then skipped, so iStatus stays 0 and the highlight stays
            // empty.
            this.context = (ULMStatusMessagesActivity) mcontext;
            this.iStatus = iStatus;
            this.strCurrentStatus_Highlight = strCurrentStatus;
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in StatusMessagesAdapter : " + e);
        }
    }

    public void updateStatusMessagesList(){
        try{
            statusMsgs_aList.clear();
            // Only status 2 gets the "Available" row; any other value lists just the unavailable
            // comments.
            if (iStatus == 2){
                ContentValues cvStatusMsg = new ContentValues();
                cvStatusMsg.put("comment", "Available");
                statusMsgs_aList.add(cvStatusMsg);
            }
            // Elements are copied in as they are at call time; later changes to the handler's list
            // appear only after another update.
            statusMsgs_aList.addAll(BuddyStatusHandler.getInstance().ulmUnavailableCommentsList);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in StatusMessagesAdapter : " + e);
        }
    }

    class StatusViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tv_StatusMsg_Cache;
        ImageView iv_StatusIcon_Cache;
        ImageView iv_Status_Delete_Cache;
        RelativeLayout rl_CustomStatusSeparator_Cache;
        LinearLayout rl_StatusMsgView_Cache;

        public StatusViewHolder(View rlView) {
            super(rlView);

            try {
                tv_StatusMsg_Cache = rlView.findViewById(R.id.statusmsgid);
                iv_StatusIcon_Cache = rlView.findViewById(R.id.statusIcon);
                iv_Status_Delete_Cache = rlView.findViewById(R.id.iv_status_delete);
                rl_CustomStatusSeparator_Cache = rlView.findViewById(R.id.customstatusseparator);
                rl_StatusMsgView_Cache = rlView.findViewById(R.id.statusmsgview);

                // The separator is hidden for every row.
                rl_CustomStatusSeparator_Cache.setVisibility(View.GONE);

                rl_StatusMsgView_Cache.setOnClickListener(StatusViewHolder.this);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[StatusViewHolder] Exception : "+e);
            }
        }

        @Override
        public void onClick(View v) {
            try {
                // getAdapterPosition can return -1 while the holder is being removed; get(-1) then
                // throws and the exception is only logged.
                onItemClick(getAdapterPosition());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onClick] Exception : "+e);
            }
        }
    }

    @Override
    public StatusViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatusViewHolder statusViewHolder = null;
        
        try{
            View rlView = LayoutInflater.from(parent.getContext()).inflate(R.layout.statusmessageview, parent, false);
            statusViewHolder = new StatusViewHolder(rlView);
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder ::  "+e);
        }

        return statusViewHolder;
    }

    @Override
    public void onBindViewHolder(StatusViewHolder holder, int position) {
        try{
            ContentValues cvStatusMsg = statusMsgs_aList.get(position);
            String statusmsg = cvStatusMsg.getAsString("comment");

            holder.tv_StatusMsg_Cache.setText(statusmsg);

            // The icon is chosen from the comment text alone, case-insensitively.
            if(statusmsg.equalsIgnoreCase("Available")){
                holder.iv_StatusIcon_Cache.setBackgroundResource(R.drawable.available_ab);
            }else{
                holder.iv_StatusIcon_Cache.setBackgroundResource(R.drawable.busy_ab);
            }

            // Keeps only the segment after the first '#' and turns '+' into spaces:
            // "x#Out+to+lunch#y" becomes "Out to lunch". The limit of -1 keeps an empty trailing
            // segment, so "abc#" yields an empty highlight instead of an index error. Because the
            // field is overwritten, this runs once.
            if(strCurrentStatus_Highlight.indexOf(("#")) != -1) {
                String[] statusStringArr = strCurrentStatus_Highlight.split("#", -1);
                strCurrentStatus_Highlight = statusStringArr[1];
                strCurrentStatus_Highlight = strCurrentStatus_Highlight.replace("+", " ");
            }

            // Matching is case-insensitive, so every row with equal text is highlighted.
            if (strCurrentStatus_Highlight.equalsIgnoreCase(statusmsg)) {
                holder.rl_StatusMsgView_Cache.setSelected(true);
                // Throws if the context cast in the constructor failed; that exception is caught
                // and logged, leaving the row's previous background.
                holder.rl_StatusMsgView_Cache.setBackgroundColor(context.getColor(R.color.color_highlight));
            } else {
                holder.rl_StatusMsgView_Cache.setSelected(false);
                holder.rl_StatusMsgView_Cache.setBackgroundColor(Color.TRANSPARENT);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder ::  "+e);
        }
    }

    public void onItemClick(int position) {
        try {
            ContentValues cvStatusMsg = statusMsgs_aList.get(position);
            // Stored as plain text with no '#', so later binds compare it directly.
            strCurrentStatus_Highlight = cvStatusMsg.getAsString("comment");

            ArrayList contentList = new ArrayList<ContentValues>();
            contentList.add(cvStatusMsg);
            WSNotification.getInstance().sendNotification("notification_set_ulm_comment", "Selected Status Message", contentList);

            // A full rebind is needed so the previously highlighted row is cleared as well as the
            // new one marked.
            notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onItemClick ::  "+e);
        }
    }

    @Override
    public int getItemCount() {
        // Zero until updateStatusMessagesList has run.
        return statusMsgs_aList.size();
    }
}
