/*
 * Shows team search results and opens the chat of the team the user taps. updateList fills the
 * rows. onBindViewHolder shows each team's name, account, member count and group image, and a tap
 * calls insertTeamDetailsAndShowChatWindow. That method caches the team in
 * ContactsHandler.otherTeamHashMap and starts StreamsActivity with the team's sid and name. Unless
 * the team is the support team, it then writes and reloads the team on a shared background thread.
 * In every case that does not throw, it finishes the hosting activity.
 */
package com.veldarix.mobile.adapters.ucc;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamSearchAdapter extends RecyclerView.Adapter<StreamSearchAdapter.TeamStreamInfo> {

    /**
     * Static, so all instances queue onto one thread: the database writes and reloads from
     * successive taps run one at a time, in the order they were submitted.
     */
    static final ExecutorService threadExecuter = Executors.newSingleThreadExecutor();
    String TAG = StreamSearchAdapter.class.getCanonicalName();
    private ArrayList<ContentValues> streamTeamslist = new ArrayList<ContentValues>();
    private Context context = null;
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());

    /**
     * The context inflates rows and is later cast to Activity to be finished after a tap.
     */
    public StreamSearchAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null argument throws after the clear; the exception is logged and leaves the list empty.
     * Nothing is notified here.
     */
    public void updateList(ArrayList<ContentValues> listsearch) {
        try {
            streamTeamslist.clear();
            streamTeamslist.addAll(listsearch);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateList] Exception : " + e);
        }
    }

    @Override
    public TeamStreamInfo onCreateViewHolder(ViewGroup parent, int viewType) {
        TeamStreamInfo teamStreamInfo = null;
        try {
            // The buddyview layout holds both a buddy section and a team section; these rows show
            // only the team section.
            View inflate = LayoutInflater.from(this.context).inflate(R.layout.buddyview, parent, false);
            RelativeLayout firstLayout = inflate.findViewById(R.id.buddylaout);
            firstLayout.setVisibility(View.GONE);
            LinearLayout teamonelayout = inflate.findViewById(R.id.teamlaout);
            teamonelayout.setVisibility(View.VISIBLE);
            teamStreamInfo = new TeamStreamInfo(inflate);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateViewHolder] Exception : " + e);
        }
        return teamStreamInfo;
    }

    @Override
    public void onBindViewHolder(TeamStreamInfo holder, int position) {
        try {
            // Visibility is set again on every bind so recycled holders always look the same.
            holder.iv_statusimg.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.GONE);
            holder.cb_buddycheckbox.setVisibility(View.GONE);
            holder.txt_no_of_members.setVisibility(View.VISIBLE);
            holder.txt_sitename.setVisibility(View.VISIBLE);

            final ContentValues contentValsObj = streamTeamslist.get(position);
            // getAsString returns null for a missing key, so these toString calls throw on a
            // missing "tname", "sitename" or "memberscount". The row keeps whatever was set before
            // the failure.
            String headername = contentValsObj.getAsString("tname").toString();
            holder.txt_teamheadername.setText(headername);
            holder.txt_sitename.setText("Account : " + contentValsObj.getAsString("sitename").toString());

            // Only "1" after trimming hides the count: " 1 " shows "Members are hidden", while "0"
            // with memberscount "12" shows "12 Members". A missing key throws at trim.
            if (contentValsObj.getAsString("hideteammembers").trim().equals("1")) {
                holder.txt_no_of_members.setText("Members are hidden");
            } else {
                holder.txt_no_of_members.setText(contentValsObj.getAsString("memberscount").toString() + " Members");
            }

            // The team name also keys the image lookup, with the "group" type.
            imageLoader.displayBuddyImage(headername, holder.iv_buddyImg, "group");
            holder.teamonelayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    insertTeamDetailsAndShowChatWindow(contentValsObj);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
        }
    }

    class TeamStreamInfo extends RecyclerView.ViewHolder {
        RelativeLayout teamonelayout = null;
        ImageView iv_buddyImg;
        TextView txt_teamheadername;
        ImageView iv_statusimg;
        TextView tv_status;
        CheckBox cb_buddycheckbox;
        TextView txt_no_of_members;
        TextView txt_sitename;

        public TeamStreamInfo(View view) {
            super(view);
            teamonelayout = view.findViewById(R.id.teamonelayout);
            iv_buddyImg = view.findViewById(R.id.img_buddy);
            txt_teamheadername = view.findViewById(R.id.txt_teamheadername);
            iv_statusimg = view.findViewById(R.id.img_status);
            tv_status = view.findViewById(R.id.txt_header_status);
            cb_buddycheckbox = view.findViewById(R.id.chkBox);
            txt_no_of_members = view.findViewById(R.id.txt_no_of_members);
            txt_sitename = view.findViewById(R.id.txt_sitename);
        }
    }

    @Override
    public int getItemCount() {
        return streamTeamslist.size();
    }

    private void insertTeamDetailsAndShowChatWindow(final ContentValues contentValsObj) {
        try {
            WSLog.writeInfoLog(TAG, "insertTeamDetailsAndShowChatWindow :---" + contentValsObj);
            // cvObj and buddyContentsValue are separate objects with the same ten keys and
            // grouptype 2. cvObj is written to the database in the background, and
            // buddyContentsValue goes into the in-memory map.
            final ContentValues cvObj = new ContentValues();
            cvObj.put("sid", contentValsObj.getAsString("sid"));
            cvObj.put("tname", contentValsObj.getAsString("tname"));
            cvObj.put("grouptype", 2);
            cvObj.put("teamstreamtype", contentValsObj.getAsString("teamstreamtype"));
            cvObj.put("accessibility", contentValsObj.getAsString("accessibility"));
            cvObj.put("contributor", contentValsObj.getAsString("contributor"));

            cvObj.put("hideteammembers", contentValsObj.getAsString("hideteammembers"));
            cvObj.put("description", contentValsObj.getAsString("description"));
            cvObj.put("sitename", contentValsObj.getAsString("sitename"));
            cvObj.put("mode_of_join", contentValsObj.getAsString("mode_of_join"));

            ContentValues buddyContentsValue = new ContentValues();
            buddyContentsValue.put("sid", contentValsObj.getAsString("sid"));
            buddyContentsValue.put("tname", contentValsObj.getAsString("tname"));
            buddyContentsValue.put("grouptype", 2);
            buddyContentsValue.put("teamstreamtype", contentValsObj.getAsString("teamstreamtype"));
            buddyContentsValue.put("accessibility", contentValsObj.getAsString("accessibility"));
            buddyContentsValue.put("contributor", contentValsObj.getAsString("contributor"));
            buddyContentsValue.put("hideteammembers", contentValsObj.getAsString("hideteammembers"));
            buddyContentsValue.put("description", contentValsObj.getAsString("description"));
            buddyContentsValue.put("sitename", contentValsObj.getAsString("sitename"));
            buddyContentsValue.put("mode_of_join", contentValsObj.getAsString("mode_of_join"));

            // Replaces any earlier entry with the same sid.
            ContactsHandler.getInstance().otherTeamHashMap.put(contentValsObj.getAsString("sid"), buddyContentsValue);

            Bundle extraBundle = new Bundle();
            extraBundle.putString("tname", contentValsObj.getAsString("tname"));
            extraBundle.putString("sid", contentValsObj.getAsString("sid"));
            extraBundle.putString("memberscount", contentValsObj.getAsString("memberscount"));

            // The isGroupExists key is added only when true; otherwise it is absent. "direct" is
            // always false.
            boolean isGroupExists = ContactsHandler.getInstance().isContriOrSelfJoinTeam(contentValsObj);
            if (isGroupExists) {
                extraBundle.putBoolean("isGroupExists", true);
            }

            // Started from the home activity's context, which is separate from the context that is
            // finished below.
            Intent intent = new Intent(APPMediator.getInstance().getHomeActivityContext(), StreamsActivity.class);

            extraBundle.putBoolean("direct", Boolean.valueOf(false));

            intent.putExtras(extraBundle);

            APPMediator.getInstance().getHomeActivityContext().startActivity(intent);

            //We no need to insert into team table, if the chat is support team
            try {
                // Sids are compared after trimming. A match finishes the activity and returns
                // without a database write or reload. Any exception in this check, such as a
                // missing support team object, is swallowed, and the method goes on to the insert.
                if (ContactsHandler.getInstance().supportTeamConObj.getAsString("sid").trim().equals(contentValsObj.getAsString("sid").trim())) {
                    WSLog.writeErrLog(TAG, " it is support team, donot insert again.");
                    ((Activity) context).finish();
                    return;
                }
            } catch (Exception e) {

            }

            // The insert-or-replace runs before the reload on the shared thread. The finish call
            // below runs at once, without waiting for either.
            threadExecuter.submit(new Runnable() {
                @Override
                public void run() {
                    UCCDBOperations.getInstance().insertOrReplaceDataInDB(ContactsQuery.TABLE_STREAM_TEAMS, cvObj);
                    ContactsHandler.getInstance().reloadTeamDetails(contentValsObj.getAsString("sid"));
                }
            });

            ((Activity) context).finish();

        } catch (Exception e) {
            // A failure before startActivity means no chat opens; every failure is only logged.
            WSLog.writeInfoLog(TAG, "[insertTeamDetailsAndShowChatWindow] Exception in : " + e);
        }
    }
}
