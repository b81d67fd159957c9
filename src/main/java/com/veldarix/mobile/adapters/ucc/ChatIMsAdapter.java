/*
 * Shows a list of predefined instant messages, given by the caller, with each message text
 * HTML-unescaped for display. The "im_type" field decides whether a row shows its delete icon.
 * Tapping a row broadcasts the unescaped message text, and tapping the delete icon broadcasts the
 * row's position as a string.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;

public class ChatIMsAdapter extends RecyclerView.Adapter<ChatIMsAdapter.ChatViewHolder> {
    String TAG = ChatIMsAdapter.class.getCanonicalName();
    private ArrayList<ContentValues> chatIMsArrList = new ArrayList<ContentValues>();

    /**
     * Keeps the caller's list object itself, so later changes made by the caller show through. The
     * caller must notify the adapter after calling this.
     */
    public void updateArrayList(ArrayList<ContentValues> hashchatIMsArrList) {
        this.chatIMsArrList = hashchatIMsArrList;
    }

    class ChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tv_PreDefinedIm = null;
        ImageView iv_deleteIM = null;

        public ChatViewHolder(View v) {
            super(v);
            try {
                tv_PreDefinedIm = (TextView) v.findViewById(R.id.tv_preim);
                iv_deleteIM = (ImageView) v.findViewById(R.id.iv_deleteim);
                v.setOnClickListener(this);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in StatusViewHolder() : " + e);
            }
        }

        @Override
        public void onClick(View view) {
            try {
                // Sends the same unescaped text that the row displays, not the raw stored value.
                ContentValues cv = chatIMsArrList.get(getAdapterPosition());
                WSNotification.getInstance().sendNotification("notification_chat_ims_click",
                        StringEscapeUtils.unescapeHtml3(cv.getAsString("msg")));

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exceptiin in [onClick] : " + e);
            }
        }
    }


    @Override
    public ChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ChatViewHolder dataViewHolder = null;
        try {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.chat_ims_view, viewGroup, false);
            dataViewHolder = new ChatViewHolder(rowView);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder :: " + e);
        }
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(ChatViewHolder holder, int position) {
        try {
            ContentValues cv = chatIMsArrList.get(position);
            holder.tv_PreDefinedIm.setText(StringEscapeUtils.unescapeHtml3(cv.getAsString("msg")));

            // 0 hides the icon but keeps its layout space, and 1 shows it. Any other value leaves
            // the visibility the recycled row already had, and a missing value throws on unboxing,
            // which the catch logs.
            if (cv.getAsInteger("im_type") == 0) {
                holder.iv_deleteIM.setVisibility(View.INVISIBLE);
            } else if (cv.getAsInteger("im_type") == 1) {
                holder.iv_deleteIM.setVisibility(View.VISIBLE);
            }
            // Re-registered on every bind so the listener carries this row's current position.
            setOnlickListener_IMDelete(holder.iv_deleteIM, position);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
        }
    }

    @Override
    public int getItemCount() {
        return chatIMsArrList.size();
    }

    /**
     * The position is captured when the row is bound. Example: the row bound at position 3 sends
     * "3".
     */
    public void setOnlickListener_IMDelete(ImageView iv_deleteIM,final int pos) {
        iv_deleteIM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WSNotification.getInstance().sendNotification("notification_chat_ims_delete", "" + pos);
            }
        });
    }
}
