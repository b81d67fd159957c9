package com.veldarix.mobile.smsgroup;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds one ContentValues row per chat; tapping a row opens that chat in StreamsActivity.
 */
public class SMSGroupChatAdapter extends RecyclerView.Adapter<SMSGroupChatAdapter.SMSGroupChatHolder> {

    private static final String TAG = SMSGroupChatAdapter.class.getName();
    ArrayList<ContentValues> groupList = new ArrayList<>();
    Context mContext;
    public SMSGroupChatAdapter(Context mContext){
        this.mContext=mContext;
    }

    /**
     * Copies the rows into the adapter's own list; the caller must notify the adapter afterwards.
     */
    public void updateGroupList(ArrayList<ContentValues> list){
        groupList.clear();
        groupList.addAll(list);
    }

    @NonNull
    @Override
    public SMSGroupChatAdapter.SMSGroupChatHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.adapter_smsgroup, parent, false);
        return new SMSGroupChatHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull SMSGroupChatAdapter.SMSGroupChatHolder holder, int position) {
        try {
            ContentValues list = groupList.get(position);
            String buddyName = ContactsHandler.getInstance().getDisplayName(list.getAsString("tname"));
            // When the display name differs from tname, the raw value is appended, e.g. "Name
            // [tname]".
            if(!buddyName.equalsIgnoreCase(list.getAsString("tname")))
                buddyName = buddyName+" ["+list.getAsString("tname")+"]";

            holder.tvBuddyName.setText(buddyName);
            holder.tvDate.setText(DateUtils.getInstance().fmtDateTime(list.getAsString("localdatetime")));
            // A missing or empty count is 0. A value that is not a number throws, and the catch
            // below skips the rest of this row's binding.
            int unReadCount=(list.getAsString("unreadcount") == null || list.getAsString("unreadcount").isEmpty() ? 0 : Integer.parseInt(list.getAsString("unreadcount")));
            holder.tvCount.setVisibility(unReadCount > 0 ? View.VISIBLE : View.GONE);
            holder.tvCount.setText(String.valueOf(unReadCount));
            displayMessage(list, holder);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onBindViewHolder] Exception :: "+e);
        }
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    public class SMSGroupChatHolder extends RecyclerView.ViewHolder{

        public SMSGroupChatHolder(@NonNull View itemView) {
            super(itemView);
            tvBuddyName=itemView.findViewById(R.id.tvBuddyName);
            tvDate=itemView.findViewById(R.id.tvDate);
            tvMessage=itemView.findViewById(R.id.tvMessage);
            tvCount=itemView.findViewById(R.id.tvCount);
            itemView.setOnClickListener(view -> {
                try{
                    // The position is read at click time, so it follows the row's current place in
                    // the list.
                    int pos = getLayoutPosition();
                    ContentValues cvList=groupList.get(pos);

                    String message=cvList.getAsString("msg");
                    Bundle b=new Bundle();
                    // The handler fills the bundle from the message first, then sid and phnumber
                    // are added.
                    SMSGroupHandler.getInstance().prepareBundleForSMSGroupIntent(b, message);
                    Intent intent = new Intent(mContext, StreamsActivity.class);
                    b.putString("sid", cvList.getAsString("chatid"));
                    b.putString("phnumber", cvList.getAsString("phnumber"));
                    intent.putExtra("direct",false);
                    // setFlags replaces all flags, so REORDER_TO_FRONT has to be added after this
                    // call.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(b);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    mContext.startActivity(intent);
                }catch (Exception e){
                    WSLog.writeErrLog(TAG,"[setOnClickListener] Exception :: "+e);
                }
            });
        }

        CustomTextView tvBuddyName, tvDate, tvMessage, tvCount;
    }

    private void displayMessage(ContentValues list, SMSGroupChatHolder holder){
        try {
            // A missing msgtype or type throws on unboxing, and the row's message text is left
            // unset.
            int type = list.getAsInteger("msgtype");
            String strMessageBody = list.getAsString("msg");
            // The message body must be a JSON object, otherwise no preview text is set.
            JSONObject jsonMessageBody = new JSONObject(strMessageBody);
            int msgType = list.getAsInteger("type");
            String strHighighTitle = "";

            // 50 and 52 carry text in the body, 51 is an MMS
            switch (type) {
                case 50:
                case 52:
                    strHighighTitle = jsonMessageBody.getString("msg");
                    break;
                case 51:
                    if (msgType == 0) {
                        strHighighTitle = "Sent MMS";
                    } else {
                        strHighighTitle = "Received MMS";
                    }
                    break;
                default:
                    break;
            }

            // Unknown types show empty text, and the empty search term highlights nothing.
            holder.tvMessage.setText(UCCHelper.getInstance().highlightTextInSearch(strHighighTitle, ""));
        }catch(Exception e){
            WSLog.writeErrLog(TAG,"[displayMessage] Exception :: "+e);
        }
    }
}
