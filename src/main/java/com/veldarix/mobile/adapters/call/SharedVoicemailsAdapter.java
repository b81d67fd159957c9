/*
 * Shows shared voicemail entries in a RecyclerView, one row per ContentValues record.
 * refreshAdapter replaces the adapter's list and asks for a full rebind. onBindViewHolder then
 * parses the record's "extramsg" JSON for the voicemail title and code, resolves the sender's
 * display name from "fromuser", formats "chatdate" and shows an unread badge from "unreadcount".
 * Tapping a row starts VoicemailsActivity with that row's title and code as extras.
 */
package com.veldarix.mobile.adapters.call;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.smartbox.VoicemailsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class SharedVoicemailsAdapter extends RecyclerView.Adapter<SharedVoicemailsAdapter.DataObjectHolder> {

    Context mContext;
    /**
     * The adapter owns this list. refreshAdapter copies entries into it rather than keeping the
     * caller's list, so later changes to the caller's list are not seen until the next refresh.
     */
    ArrayList<ContentValues> sharedVoicemailList = new ArrayList<>();

    private static final String TAG = SharedVoicemailsAdapter.class.getName();

    public SharedVoicemailsAdapter(Context mContext) {
        this.mContext = mContext;

    }

    /**
     * The list is cleared before the null and empty check, so a null or empty argument empties the
     * adapter; notifyDataSetChanged then rebinds every visible row.
     */
    public void refreshAdapter(ArrayList<ContentValues> arrList) {
        sharedVoicemailList.clear();
        if (arrList != null && !arrList.isEmpty()) {
            sharedVoicemailList.addAll(arrList);
        }
        notifyDataSetChanged();
    }

    @Override
    public DataObjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_shared_voicemail_item, parent, false);
        return new DataObjectHolder(view);
    }

    @Override
    public void onBindViewHolder(DataObjectHolder holder, int position) {
        try {
            ContentValues cValue = sharedVoicemailList.get(position);
            String extraMessage = cValue.getAsString("extramsg");
            holder.tvTitle.setText("");
            holder.tvSubtitle.setText("");
            holder.tvDate.setText("");
            holder.tvUnreadCount.setVisibility(View.GONE);
            holder.constraintLayout.setOnClickListener(null);
            // The holder is cleared above, so rows without "extramsg" show blank views and
            // no click listener from a previous row.
            if(extraMessage != null) {
                // A missing "vm_title" or "vm_code" throws, so the catch below logs it and leaves
                // the row's views cleared.
                JSONObject dataObject = new JSONObject(extraMessage);
                String title = dataObject.getString("vm_title");
                String userId = cValue.getAsString("fromuser");
                String time = DateUtils.getInstance().fmtDateTime(cValue.getAsString("chatdate"));

                // This subtitle is used when "fromuser" is null or blank; otherwise the sender's
                // display name from ContactsHandler replaces it.
                String departmentName = "Deleted Last Voicemail";

                if(userId!=null && !userId.isBlank()){
                    departmentName = ContactsHandler.getInstance().getDisplayName(userId);
                }

                String vmCode = dataObject.getString("vm_code");
                // The count stays 0 when "unreadcount" is absent, which keeps the badge hidden;
                // for example a stored 3 shows "3" and a 0 hides the badge.
                int count = 0;
                if (cValue.containsKey("unreadcount")) {
                    count = cValue.getAsInteger("unreadcount");
                }
                holder.tvTitle.setText(title);
                holder.tvSubtitle.setText(departmentName);
                holder.tvDate.setVisibility(View.VISIBLE);
                holder.tvDate.setText(time);
                if (count > 0) {
                    holder.tvUnreadCount.setVisibility(View.VISIBLE);
                    holder.tvUnreadCount.setText(String.valueOf(count));
                } else {
                    holder.tvUnreadCount.setVisibility(View.GONE);
                }
                // The lambda captures this row's title and vmCode. Every bind first removes the
                // listener and then sets a new one, so a recycled row never opens another row's
                // voicemail.
                holder.constraintLayout.setOnClickListener(v -> {
                    Intent intent = new Intent(mContext, VoicemailsActivity.class);
                    intent.putExtra("title", title);
                    intent.putExtra("vm_code", vmCode);
                    mContext.startActivity(intent);
                });
            }
        } catch (Exception e) {
            // A parse or lookup failure in one row is only logged, so the other rows still bind
            // normally.
            WSLog.writeInfoLog(TAG, "[onBindViewHolder] Error :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        if (null != sharedVoicemailList)
            return sharedVoicemailList.size();
        else return 0;
    }

    /**
     * The row views are looked up once per inflated layout and reused on each bind; these ids must
     * exist in adapter_shared_voicemail_item.
     */
    public static class DataObjectHolder extends RecyclerView.ViewHolder {
        CustomTextView tvSubtitle, tvDate, tvUnreadCount,tvTitle;
        RelativeLayout constraintLayout;
        public DataObjectHolder(View view) {
            super(view);
            tvSubtitle = view.findViewById(R.id.tv_subtitle);
            tvDate = view.findViewById(R.id.tv_date);
            tvUnreadCount = view.findViewById(R.id.tv_unread_message_count);
            constraintLayout = view.findViewById(R.id.cl_myvoicemail);
            tvTitle = view.findViewById(R.id.tv_myvoicemails);
        }
    }
}
