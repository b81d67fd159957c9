/*
 * Binds a list of call participants, each a ContentValues row, to RecyclerView rows for one
 * ConnectMe room, showing the name, picture and mute, video-mute and hang-up controls.
 * updateParticipantsList fills both the shown list and a full copy. searchContacts and
 * searchForBuddy then filter the shown list from that copy by a lower-cased substring. On each
 * bind the row looks up the room and the participant's ConnectMeUser to choose which icons,
 * drawables and progress spinners are visible. Taps change no state here; they send a named
 * notification carrying the room and the participant's agentid.
 */
package com.veldarix.mobile.adapters.connectme;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class CMCallOptionsAdapter extends RecyclerView.Adapter<CMCallOptionsAdapter.DataViewHolder> {
    private String TAG = CMCallOptionsAdapter.class.getCanonicalName();

    /**
     * Shared by all rows to load each participant's picture by agentid into the row's image view.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
    Context context = null;

    /**
     * Rows currently shown. getItemCount and onBindViewHolder read only this list, which a search
     * replaces with its matches.
     */
    public ArrayList<ContentValues> alistData = new ArrayList<ContentValues>();
    /**
     * Full, unfiltered copy of the participants that searches filter from and that clearing a
     * search restores.
     */
    public ArrayList<ContentValues> alistData_Search = new ArrayList<ContentValues>();
    /**
     * Set after a non-empty search, so an empty search string knows whether to restore the full
     * list or take a fresh copy of it.
     */
    boolean isSearchEnabled = false;
    /**
     * Room key used both to look up the ConnectMeRoom and as the target of every notification sent
     * from a row.
     */
    private String strRoom = "";
    private boolean is_ConnectMe_IM = false;

    public CMCallOptionsAdapter(Context context, String strRoom, boolean is_ConnectMe_IM) {
        try {
            this.context = context;
            this.strRoom = strRoom;
            this.is_ConnectMe_IM = is_ConnectMe_IM;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in CMCallOptionsAdapter :: " + e);
        }
    }

    /**
     * Replaces both lists with the same participants, so any filter is dropped. It does not notify
     * the RecyclerView, so the caller needs to do so before the rows redraw.
     */
    public void updateParticipantsList(ArrayList<ContentValues> alistParticipants) {
        try {
            alistData_Search.clear();
            alistData.clear();
            alistData.addAll(alistParticipants);
            alistData_Search.addAll(alistParticipants);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in updateParticipantsList :: " + ex);
        }
    }

    /**
     * Returns null instead of throwing when the room is unknown, its user list is missing or it
     * holds no entry for the agent. Callers therefore test for null before reading the user's
     * flags.
     */
    private ConnectMeUser getConnectMeUser(String strAgentId) {
        ConnectMeUser connectMeUser = null;
        try {
            connectMeUser = ConnectMeHandler.getInstance().getRoomObj(strRoom).getUserList().get(strAgentId);
            return connectMeUser;
        } catch (Exception ex) {
            // room or user not available
        }
        return connectMeUser;
    }


    /**
     * Holds the row's views, looked up once per inflated row so binding does not search the layout
     * again.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        RelativeLayout rl_video_mute, rl_mute, rl_hangup;
        ImageView iv_buddy;
        TextView tv_remote_user;
        ImageView iv_video_mute, iv_mute, iv_hangup;
        ProgressBar iv_video_mute_loader, iv_mute_loader, iv_hangup_loader;


        public DataViewHolder(View itemView) {
            super(itemView);
            rl_video_mute = (RelativeLayout) itemView.findViewById(R.id.rl_video_mute);
            rl_mute = (RelativeLayout) itemView.findViewById(R.id.rl_mute);
            rl_hangup = (RelativeLayout) itemView.findViewById(R.id.rl_hangup);
            iv_buddy = (ImageView) itemView.findViewById(R.id.iv_buddy);
            iv_buddy = (ImageView) itemView.findViewById(R.id.iv_buddy);
            tv_remote_user = (TextView) itemView.findViewById(R.id.tv_remote_user);

            iv_video_mute = (ImageView) itemView.findViewById(R.id.iv_video_mute);
            iv_mute = (ImageView) itemView.findViewById(R.id.iv_mute);
            iv_hangup = (ImageView) itemView.findViewById(R.id.iv_hangup);

            iv_video_mute_loader = (ProgressBar) itemView.findViewById(R.id.iv_video_mute_loader);
            iv_mute_loader = (ProgressBar) itemView.findViewById(R.id.iv_mute_loader);
            iv_hangup_loader = (ProgressBar) itemView.findViewById(R.id.iv_hangup_loader);
        }


        @Override
        public void onClick(View view) {

        }
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DataViewHolder dataViewHolder = null;
        try {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cm_call_options_view, parent, false);
            dataViewHolder = new DataViewHolder(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return dataViewHolder;
    }

    @Override
    public void onBindViewHolder(DataViewHolder dataViewHolder, int position) {
        try {
            // Declared final so the click listeners below can capture this participant's row.
            final ContentValues contentValues = alistData.get(position);
            String strFullName = ContactsHandler.getInstance().getAgentName(contentValues);
            // Names holding the marker keep only the text after the last underscore. For
            // NONWSUSER_alex, substring gives _alex and the replace leaves alex.
            if (strFullName.contains("NONWSUSER_")) {
                strFullName = strFullName.substring(strFullName.lastIndexOf("_" ));
                strFullName = strFullName.replace("_", "");
            }
            dataViewHolder.tv_remote_user.setText(strFullName);

            ConnectMeRoom connectMeRoom =  ConnectMeHandler.getInstance().getRoomObj(strRoom);
            int mediaType = connectMeRoom.getMediaType();
            // mediaType is read as bit flags, and the mute icon needs bit 2 or bit 4. With
            // mediaType 1 neither bit is set, so the icon is hidden; with 2, 4 or 6 it is shown.
            if((( mediaType & 2) == 0) && ((mediaType & 4) == 0) ) {
                dataViewHolder.iv_mute.setVisibility(View.GONE);
            } else {
                dataViewHolder.iv_mute.setVisibility(View.VISIBLE);
            }

            // The video-mute icon needs bit 4 and is also hidden for a name the room reports as
            // audio-only. mediaType 2 hides it, while 4 or 6 shows it unless the participant is
            // audio-only.
            if(((mediaType & 4) == 0) || connectMeRoom.isAudioOnlyConnectMeCall(strFullName)) {
                dataViewHolder.iv_video_mute.setVisibility(View.GONE);
            } else {
                dataViewHolder.iv_video_mute.setVisibility(View.VISIBLE);
            }

            String strAgentId = contentValues.getAsString("agentid");
            imageLoader.displayBuddyImage(strAgentId, dataViewHolder.iv_buddy);

            // These checks run after the media-type checks so that an operation in progress can
            // hide an icon they made visible and show its spinner instead. A null user falls
            // through to the plain drawables with the spinners hidden.
            ConnectMeUser connectMeUser = getConnectMeUser(contentValues.getAsString("agentid"));

            // A video-mute request in progress wins over the blocked state. The icon gives way to
            // the spinner until a later bind sees the request finished.
            if(connectMeUser != null && connectMeUser.isVideoMuteInProgress()) {
                dataViewHolder.iv_video_mute.setVisibility(View.GONE);
                dataViewHolder.iv_video_mute_loader.setVisibility(View.VISIBLE);
            } else  if(connectMeUser != null && connectMeUser.isVideoBlocked()) {
                dataViewHolder.iv_video_mute.setBackgroundResource(R.drawable.muted_paticipant_video);
                dataViewHolder.iv_video_mute_loader.setVisibility(View.GONE);
            } else {
                dataViewHolder.iv_video_mute.setBackgroundResource(R.drawable.mute_paticipant_video);
                dataViewHolder.iv_video_mute_loader.setVisibility(View.GONE);
            }

            // Audio uses the same order: in progress first, then muted, then the default drawable.
            if(connectMeUser != null && connectMeUser.isMuteInProgress()) {
                dataViewHolder.iv_mute.setVisibility(View.GONE);
                dataViewHolder.iv_mute_loader.setVisibility(View.VISIBLE);
            } else  if(connectMeUser != null && connectMeUser.isMuted()) {
                dataViewHolder. iv_mute.setBackgroundResource(R.drawable.muteicon_active);
                dataViewHolder.iv_mute_loader.setVisibility(View.GONE);
            } else {
                dataViewHolder.  iv_mute.setBackgroundResource(R.drawable.mute_user);
                dataViewHolder.iv_mute_loader.setVisibility(View.GONE);
            }

            // Hang-up shows either its icon or its spinner, and each branch sets both views.
            if(connectMeUser != null && connectMeUser.isHangUpInProgress()) {
                dataViewHolder. iv_hangup.setVisibility(View.GONE);
                dataViewHolder.iv_hangup_loader.setVisibility(View.VISIBLE);
            } else {
                dataViewHolder.iv_hangup.setVisibility(View.VISIBLE);
                dataViewHolder.iv_hangup_loader.setVisibility(View.GONE);
            }

            // Listeners are set anew on every bind, so a recycled row sends the agentid of the
            // participant it now shows.
            dataViewHolder.rl_video_mute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String[] params;
                        params = new String[] {contentValues.getAsString("agentid")};
                        WSNotification.getInstance().sendNotification("ws_notification_cm_remote_video_mute", strRoom, params);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG,"[onBindViewHolder] Exception onClickMute  : " + ex);
                    }
                }
            });

            dataViewHolder.rl_mute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String[] params;
                        params = new String[] {contentValues.getAsString("agentid")};
                        WSNotification.getInstance().sendNotification("ws_notification_cm_remote_mute", strRoom, params);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG,"[onBindViewHolder] Exception onClickMute  : " + ex);
                    }
                }

            });

            dataViewHolder.rl_hangup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] params = new String[] {contentValues.getAsString("agentid")};
                    WSNotification.getInstance().sendNotification("ws_notification_cm_remote_hangup", strRoom, params);
                }

            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Counts only the shown, possibly filtered, list.
        return alistData.size();
    }


    /**
     * A null string is ignored. A non-empty string is lower-cased and filters the list. An empty
     * one restores the full copy after a search; with no search active, it instead refreshes the
     * copy from the shown list. Both empty cases also clear ContactsHandler's shared
     * otherAccContactsSearchArrayList.
     */
    public void searchContacts(String strSearchString) {
        if (strSearchString == null)
            return;

        try {
            strSearchString = strSearchString.toLowerCase();
            if (!strSearchString.isEmpty()) {
                isSearchEnabled = true;
                searchForBuddy(strSearchString);
            } else {
                if (isSearchEnabled) {
                    alistData.clear();
                    ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();

                    alistData.addAll(alistData_Search);
                    notifyDataSetChanged();
                } else {
                    alistData_Search.clear();
                    ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();
                    alistData_Search.addAll(alistData);
                }
                isSearchEnabled = false;
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in searchContacts : " + ex);
        }
    }

    /**
     * Keeps each participant whose agentid, "first last", "last first" or emailid contains the
     * text. The checks run in that order inside an else-if chain, so a row is added at most once.
     * For the search "smith j", firstname John and lastname Smith match through "smith john".
     */
    private void searchForBuddy(String strSearchString) {
        try {
            alistData.clear();
            ArrayList<ContentValues> alistTempSearch = new ArrayList<ContentValues>();

            for (ContentValues contentValues : alistData_Search) {
                if (contentValues.getAsString("agentid").toLowerCase().contains(strSearchString)) {
                    alistTempSearch.add(contentValues);
                } else if ((contentValues.getAsString("firstname").toLowerCase() + " " +
                        contentValues.getAsString("lastname").toLowerCase()).contains(strSearchString)) {
                    alistTempSearch.add(contentValues);
                } else if ((contentValues.getAsString("lastname").toLowerCase() + " " +
                        contentValues.getAsString("firstname").toLowerCase()).contains(strSearchString)) {
                    alistTempSearch.add(contentValues);
                } else if (contentValues.getAsString("emailid").toLowerCase().contains(strSearchString)) {
                    alistTempSearch.add(contentValues);
                }
            }

            if (alistTempSearch.size() > 0) {
                alistData.addAll(alistTempSearch);
            }

            // Runs even when nothing matched, so the list then shows empty.
            notifyDataSetChanged();

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in searchForBuddy :: " + ex);
        }
    }
}
