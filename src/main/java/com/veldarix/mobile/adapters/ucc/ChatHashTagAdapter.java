/*
 * Lists users from ContactsHandler so the user can pick one while typing a hashtag, and filters
 * that list by search text away from the UI thread. searchContacts lowercases the query. An empty
 * query restores the full list right away; any other query is saved in strSearchText and sent to a
 * single-thread executor shared by all instances, so searches run one at a time in the order they
 * were submitted. The worker matches the query against agentid and both name orders, then posts
 * the result to the UI thread, where it replaces the list only if the query is still current.
 * Tapping a row broadcasts the chosen user together with the search text.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.ChatWindowActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChatHashTagAdapter extends RecyclerView.Adapter<ChatHashTagAdapter.DataViewHolder>
{
    String TAG = ChatHashTagAdapter.class.getCanonicalName();
    private Context context;
    private String strUid;
    private ArrayList<ContentValues> userList = new ArrayList<ContentValues>();
    private ImageLoader imageLoader = null;
    /**
     * Lowercased current query; "" means no filter. Written by searchContacts and onClick, read
     * during binding and by the staleness check on the UI thread.
     */
    String strSearchText = "";

    /**
     * ImageLoader gets the application context, so it holds no reference to the activity.
     */
    public ChatHashTagAdapter(Context context, String strUid)
    {
        try
        {
            this.context = context;
            this.strUid = strUid;
            this.imageLoader = new ImageLoader(context.getApplicationContext());
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in ChatHashTagAdapter :: " + e);
        }
    }

    /**
     * Reloads every user without notifying; searchContacts calls notifyDataSetChanged after it.
     */
    public void updateList()
    {
        try {
            userList.clear();
            userList.addAll(ContactsHandler.getInstance().getUsers());
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + e);
        }
    }

    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView tv_hash_user;
        ImageView iv_hash_user;
        public DataViewHolder(View convertView) {
            super(convertView);
            tv_hash_user = (TextView) convertView.findViewById(R.id.tv_hash_user);
            iv_hash_user = (ImageView) convertView.findViewById(R.id.iv_hash_user);
            convertView.setOnClickListener(this);
        }

        /**
         * getAdapterPosition picks the entry currently at this row. "search_value" is written into
         * that ContentValues before it is sent, and strSearchText is then reset without reloading
         * or refreshing the list.
         */
        @Override
        public void onClick(View v)
        {
            try {
                ArrayList<ContentValues> onClickData = new ArrayList<ContentValues>();
                ContentValues cv = userList.get(getAdapterPosition());
                cv.put("search_value", strSearchText);
                onClickData.add(cv);
                WSNotification.getInstance().sendNotification("notification_on_tap_hash_tag_user", strUid, onClickData);
                strSearchText = "";
            }
            catch (Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
            }
        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        DataViewHolder dataViewHolder = null;
        try {
            View rowView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hashtag_view, viewGroup, false);
            dataViewHolder = new DataViewHolder(rowView);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder holder, int position) {
        try {
            ContentValues cv = userList.get(position);
            String strName = ContactsHandler.getInstance().getAgentName(cv);

            // When a query is set, the matching text in the name is highlighted; otherwise the
            // plain name is shown.
            if (!strSearchText.isEmpty())
            {
                holder.tv_hash_user.setText(UCCHelper.getInstance().highlightTextInSearch(strName, strSearchText));
            }
            else {
                holder.tv_hash_user.setText(strName);
            }

            imageLoader.displayBuddyImage(cv.getAsString("agentid"), holder.iv_hash_user);
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder :: " + e);
        }
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * A null query is ignored. Example: "Ann" becomes "ann" and starts a background search, while
     * "" clears the filter and reloads every user synchronously.
     */
    public void searchContacts(String strText) {
        try {

            if (strText == null)
            {
                return;
            }

            String strSearchString = strText.toLowerCase();
            if (!strSearchString.isEmpty()) {
                strSearchText = strSearchString;
                searchForBuddyInBackground(strSearchString);
            }
            else
            {
                strSearchText = "";
                updateList();
                notifyDataSetChanged();
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in searchContacts : " + e);
        }
    }

    private void searchForBuddyInBackground(final String strSearchString)
    {
        try
        {
            threadExecuter.submit(new Runnable(){
                @Override
                public void run() {
                    searchHashTagUser(strSearchString);
                }
            });
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Eceptio in searchForBuddyInBackground :: " + e);
        }
    }

    /**
     * Runs on the executor thread. Example: the query "doe j" misses "john doe" but matches "doe
     * john" (lastname then firstname), so a user named John Doe is kept.
     */
    private void searchHashTagUser(String strSearchString) {
        try
        {
            ArrayList<ContentValues> tempUserList = new ArrayList<ContentValues>();
            List<ContentValues> list = ContactsHandler.getInstance().getUsers();

            for (ContentValues cv : list)
            {
                if (cv.getAsString("agentid").toLowerCase().contains(strSearchString))
                {
                    tempUserList.add(cv);
                }
                else
                {
                    String strFirstName = cv.getAsString("firstname").toLowerCase();
                    String strLastName = cv.getAsString("lastname").toLowerCase();
                    if ((strFirstName + " " + strLastName).contains(strSearchString))
                    {
                        tempUserList.add(cv);
                    }
                    else if ((strLastName + " " + strFirstName).contains(strSearchString))
                    {
                        tempUserList.add(cv);
                    }
                }
            }

            // The filtered list is built on the worker thread. userList is replaced on the UI
            // thread, and only while the search text still matches this search.
            final ArrayList<ContentValues> resultList = tempUserList;
            final String strQuery = strSearchString;
            // This Thread is never started; runOnUiThread only calls its run method on the UI
            // thread.
            Thread th = new Thread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        // Example: the user types "jo" and then "joh". If the "jo" result arrives
                        // after strSearchText has become "joh", it is dropped.
                        if (strQuery.equals(strSearchText))
                        {
                            userList.clear();
                            userList.addAll(resultList);
                            notifyDataSetChanged();
                        }
                    }
                    catch (Exception e)
                    {
                        WSLog.writeErrLog(TAG, "[searchHashTagUser] 1 Exception : " + e);
                    }
                }
            });
            // The context must be a ChatWindowActivity; any other type makes this cast throw, and
            // the catch then drops the result.
            ChatWindowActivity activity = (ChatWindowActivity)context;
            activity.runOnUiThread(th);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in searchHashTagUser : " + e);
        }
    }

    /**
     * Static, so every instance shares one worker thread and searches from all adapters are queued
     * in a single line.
     */
    private static ExecutorService threadExecuter = Executors.newSingleThreadExecutor();
}
