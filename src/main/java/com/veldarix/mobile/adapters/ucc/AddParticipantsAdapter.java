/*
 * Shows a RecyclerView list of contacts or teams, stored as ContentValues, for AddBuddiesActivity
 * and lets the user tick rows into a WSCab selection whose listener calls back into the activity.
 * A loader method first fills alistData, the rows shown, and alistData_Search, the unfiltered
 * copy, from lists held by the ContactsHandler singleton; searchContacts then filters alistData
 * from that copy. The caller sets iEventType to pick the row style: 5 draws teams, any other value
 * draws contacts, and 6 also turns off the already-in-team check. Tick state lives in wsCab, so
 * every bind reads it back rather than keeping it in the views.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.AddBuddiesActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class AddParticipantsAdapter extends RecyclerView.Adapter<AddParticipantsAdapter.DataViewHolder> {
    /**
     * Prefix for every WSLog entry this adapter writes.
     */
    String TAG = AddParticipantsAdapter.class.getCanonicalName();
    /**
     * Built from the application context and used to load avatar, team and broadcast images into
     * the rows.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
    /**
     * Set by the constructor; WSCabListener calls showParticipantHeads, showCreateGroupActivity,
     * addMembersToGroup and addReadOnlyParticipants on it, and the checkbox theme is built from
     * it.
     */
    AddBuddiesActivity context = null;
    /**
     * Rows currently shown; getItemCount and every position lookup read this list, so it shrinks
     * while a search is active.
     */
    public ArrayList<ContentValues> alistData = new ArrayList<ContentValues>();
    /**
     * Full row set that search filters from; each loader fills it together with alistData so that
     * clearing a search can bring every row back.
     */
    public ArrayList<ContentValues> alistData_Search = new ArrayList<ContentValues>();
    /**
     * Set once a non-empty query is searched, which tells searchContacts whether an empty query
     * must restore alistData from alistData_Search.
     */
    boolean isSearchEnabled = false;
    /**
     * Existing team members, matched by "agentid" in hisAlreadyPartOfTeam to mark rows as already
     * added.
     */
    public ArrayList<ContentValues> alreadyPartOfParticipants = new ArrayList<ContentValues>();
    /**
     * Holds the ticked rows; binds read it through isExist, so it decides tick state rather than
     * the CheckBox views.
     */
    private WSCab wsCab = null;
    private WSCabListener wsCabListener = new WSCabListener();
    /**
     * Stays -1 until the caller sets it, and -1 gives contact rows with the already-in-team check
     * on.
     */
    public int iEventType = -1;
    /**
     * Mode in which rows show teams and a row tap runs the site id check in
     * DataViewHolder.onClick.
     */
    private int WS_ADD_OTHER_CONTACTS_TO_TEAMS = 5;
    /**
     * Mode in which showContacts skips the already-in-team check.
     */
    private int WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS = 6;

    /**
     * The options go straight to the WSCab; if building it throws, the error is only logged and
     * wsCab can stay null.
     */
    public AddParticipantsAdapter(AddBuddiesActivity context, int[] options) {
        try {
            this.context = context;
            wsCab = new WSCab(context);
            wsCab.setOptions(options);
            wsCab.setWSCabEventsListener(wsCabListener);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in AddParticipantsAdapter :: " + e);
        }
    }

    public void updateParticipantsList(ArrayList<ContentValues> allparticipantslist) {
        try {

            alistData_Search.clear();
            alistData.clear();
            // Appends every entry of the shared contact list to the shared other-account list,
            // which is not cleared first; that list then feeds both adapter lists below.
            ContactsHandler.getInstance().otherAccContactsSearchArrayList.addAll(ContactsHandler.getInstance().contactsArrayList);
            // Errors in this removal pass are swallowed so the copying below still runs.
            try {
                for(ContentValues cv : allparticipantslist) {
                    if(alistData.contains(cv)) {
                        ContactsHandler.getInstance().otherAccContactsSearchArrayList.remove(cv);
                    }
                }
            }catch(Exception e) {}
            // Both lists get the same rows so that a later empty search restores this set.
            alistData.addAll(ContactsHandler.getInstance().otherAccContactsSearchArrayList);
            alistData_Search.addAll(ContactsHandler.getInstance().otherAccContactsSearchArrayList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateParticipantsList :: " + e);
        }
    }

    /**
     * Replaces both lists with the shared other-account list; an empty source returns before
     * anything is cleared, leaving the earlier rows shown.
     */
    public void updateOtherAccParticipantToTeamList() {
        try {
            ArrayList<ContentValues> participantsList = ContactsHandler.getInstance().otherAccContactsSearchArrayList;
            if (participantsList.isEmpty()) {
                return;
            }
            alistData_Search.clear();
            alistData.clear();
            alistData.addAll(participantsList);
            alistData_Search.addAll(participantsList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateParticipantsList :: " + e);
        }
    }

    /**
     * Follows the same steps and the same empty-source rule as
     * updateOtherAccParticipantToTeamList, reading the same shared list.
     */
    public void updateOtherAccStreamList() {
        try {
            ArrayList<ContentValues> participantsList = ContactsHandler.getInstance().otherAccContactsSearchArrayList;
            if (participantsList.isEmpty()) {
                return;
            }
            alistData_Search.clear();
            alistData.clear();
            alistData.addAll(participantsList);
            alistData_Search.addAll(participantsList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateParticipantsList :: " + e);
        }
    }

    /**
     * Loads the owner's teams from ContactsHandler into both lists after logging their count; an
     * empty team list returns before anything is cleared.
     */
    public void updateAddContactToTeamsList() {
        try {
            ArrayList<ContentValues> teamsList = ContactsHandler.getInstance().ownerTeamsArrayList;
            WSLog.writeInfoLog(TAG,"updateAddContactTeamsList ::::: "+ContactsHandler.getInstance().ownerTeamsArrayList.size());
            if (teamsList.isEmpty()) {
                return;
            }
            alistData_Search.clear();
            alistData.clear();
            alistData.addAll(teamsList);
            alistData_Search.addAll(teamsList);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateParticipantsList :: " + e);
        }
    }

    /**
     * Returns the instance the constructor built and registered wsCabListener on.
     */
    public WSCab getWSCab() {
        return wsCab;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        DataViewHolder ret = null;
        try {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.imgroup_addbuddyview, parent, false);
            ret = new DataViewHolder(v);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
        }
        return ret;
    }


    @Override
    public void onBindViewHolder(final DataViewHolder holder, int position) {
        try {
            // The position indexes alistData, the possibly filtered list, so it lines up with
            // getItemCount.
            final ContentValues contentValues = alistData.get(position);
            // Only mode 5 draws team rows; every other value, -1 included, draws contact rows.
            if (iEventType == WS_ADD_OTHER_CONTACTS_TO_TEAMS)
                showTeams(holder, contentValues);
            else
                showContacts(holder, contentValues);

            // Android toggles a CheckBox before its click listener runs, so processSelectedData
            // reads the new state directly. Taps elsewhere on the row go through
            // DataViewHolder.onClick instead. A fresh listener is set on each bind so that a
            // recycled holder acts on its current item.
            final CheckBox checkBox = holder.cb_buddycheckbox;
            holder.cb_buddycheckbox.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    processSelectedData(checkBox, contentValues);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
        }
    }

    /**
     * Scans alreadyPartOfParticipants for an "agentid" equal to agentId ignoring case, e.g.
     * "Bob01" matches "bob01". A null or empty list, null stored ids or any exception give false.
     */
    private boolean hisAlreadyPartOfTeam(String agentId) {
        boolean isalreadyPartOfTeam = false;
        try {
            if (alreadyPartOfParticipants != null && alreadyPartOfParticipants.size() > 0) {
                for (ContentValues contentValues : alreadyPartOfParticipants) {
                    String aid = contentValues.getAsString("agentid");
                    if (aid != null && aid.equalsIgnoreCase(agentId)) {
                        isalreadyPartOfTeam = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[hisAlreadyPartOfTeam] Exception : " + e);
        }
        return isalreadyPartOfTeam;
    }

    private void showContacts(DataViewHolder holder, ContentValues contentValues) {
        try {
            String userId = contentValues.getAsString("agentid");
            holder.tv_buddyname.setText(ContactsHandler.getInstance().getAgentName(contentValues));
            imageLoader.displayBuddyImage(userId, holder.iv_buddyImg);
            // Tick state is set both ways on every bind because holders are recycled; otherwise a
            // reused row would keep the previous item's tick.
            if (wsCab.isExist(contentValues))
                holder.cb_buddycheckbox.setChecked(true);
            else
                holder.cb_buddycheckbox.setChecked(false);

            boolean isalreadyPartOfTeam = false;
            // In mode 6 the flag stays false, so no row is ever marked as already added.
            if (iEventType != WS_ADD_READ_ONLY_MEMBERS_TO_TEAMS)
                isalreadyPartOfTeam = hisAlreadyPartOfTeam(userId);

            // A row for an existing member is disabled, loses its status icon and shows an italic
            // note. The else branch resets each of these, since the same holder may have shown a
            // member earlier.
            if (isalreadyPartOfTeam) {
                holder.rl_main_buddyview.setEnabled(false);
                holder.iv_statusimg.setVisibility(View.GONE);
                holder.tv_status.setText("Already added to the team");
                holder.tv_status.setTypeface(holder.tv_status.getTypeface(), Typeface.ITALIC);
            } else {
                holder.rl_main_buddyview.setEnabled(true);
                holder.iv_statusimg.setVisibility(View.VISIBLE);
                // Creating a NORMAL typeface undoes the italic style a recycled view may still
                // carry.
                holder.tv_status.setTypeface(Typeface.create(holder.tv_status.getTypeface(), Typeface.NORMAL));
                // The raw status is decoded through MessengerHelper, then setBuddyStatusImage
                // picks the icon and the text.
                String status = MessengerHelper.getInstance().decodeUserStatus(contentValues.getAsString("status"));
                setBuddyStatusImage(userId, status, holder.iv_statusimg, holder.tv_status);
            }
            // Contact rows never show the broadcast overlay.
            holder.broadCastOverLayimageView.setVisibility(View.GONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
        }
    }

    /**
     * Team rows take their name from "tname", their type label from "teamstreamtype" and their
     * image key from "sid", and they hide the presence icon.
     */
    private void showTeams(DataViewHolder holder, ContentValues contentValues) {
        try {
            String streamname = contentValues.getAsString("tname");
            holder.tv_buddyname.setText(streamname);
            holder.iv_statusimg.setVisibility(View.GONE);
            holder.tv_status.setVisibility(View.VISIBLE);
            String streamType = contentValues.getAsString("teamstreamtype");
            holder.tv_status.setText(getTeamType(streamType));
            String teamId = contentValues.getAsString("sid");
            if (wsCab.isExist(contentValues))
                holder.cb_buddycheckbox.setChecked(true);
            else
                holder.cb_buddycheckbox.setChecked(false);
            try {
                // Only a team whose "teamstreamtype" is "1" and whose "mode_of_join" is "0" takes
                // the broadcast image path; any other pair shows the normal group image. If either
                // key is missing, trim on null throws and the catch below falls back to the normal
                // image.
                if (!contentValues.getAsString("teamstreamtype").trim().equals("1") || !contentValues.getAsString("mode_of_join").trim().equals("0")) {
                    imageLoader.displayBuddyImage(teamId, holder.iv_buddyImg, "group");
                    holder.broadCastOverLayimageView.setVisibility(View.GONE);
                } else {
                    // The overlay shows only when displayBroadcastImage returns true.
                    if (imageLoader.displayBroadcastImage(teamId, holder.iv_buddyImg, "group")) {
                        holder.broadCastOverLayimageView.setVisibility(View.VISIBLE);
                    } else {
                        holder.broadCastOverLayimageView.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[showTeams] Exception : " + e);
                imageLoader.displayBuddyImage(teamId, holder.iv_buddyImg, "group");
                holder.broadCastOverLayimageView.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
        }
    }

    /**
     * Maps a type code from "1" to "5" to a label, e.g. "3" gives "Company Team". Any other code
     * gives an empty string, and a null code throws inside the try, which also returns an empty
     * string.
     */
    private String getTeamType(String streamType) {
        String groupType = "";
        try {
            if (streamType.equals("5"))
                groupType = "Temporary Team";
            else if (streamType.equals("1"))
                groupType = "Display Team";
            else if (streamType.equals("2"))
                groupType = "Private Team";
            else if (streamType.equals("3"))
                groupType = "Company Team";
            else if (streamType.equals("4"))
                groupType = "Public Team";
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showTeamName] Exception : " + e);

        }
        return groupType;
    }


    @Override
    public int getItemCount() {
        // The count follows alistData, so it drops while a search filters rows out.
        return alistData.size();
    }

    /**
     * Caches one row's views and handles taps on the whole row; being an inner class, it reads the
     * adapter's alistData, iEventType and context.
     */
    public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout rl_main_buddyview = null;
        RelativeLayout rl_buddylaout = null;
        ImageView iv_buddyImg;
        TextView tv_buddyname;
        ImageView iv_statusimg;
        TextView tv_status;
        CheckBox cb_buddycheckbox;
        ImageView broadCastOverLayimageView;

        public DataViewHolder(View v) {
            super(v);
            rl_main_buddyview = (RelativeLayout) v.findViewById(R.id.rl_main_buddyview);
            rl_buddylaout = (RelativeLayout) v.findViewById(R.id.buddylaout);
            iv_buddyImg = (ImageView) v.findViewById(R.id.img_buddy);
            tv_buddyname = (TextView) v.findViewById(R.id.txt_buddyname);
            iv_statusimg = (ImageView) v.findViewById(R.id.img_status);
            tv_status = (TextView) v.findViewById(R.id.txt_status);
            cb_buddycheckbox = (CheckBox) v.findViewById(R.id.chkBox);
            broadCastOverLayimageView = (ImageView) v.findViewById(R.id.broadcast_msg_icon);
            // Hidden by default; showTeams turns it on only for broadcast teams.
            broadCastOverLayimageView.setVisibility(View.GONE);
            // The checkbox drawable comes from the current theme through ThemeHelper.
            cb_buddycheckbox.setButtonDrawable(ThemeHelper.getInstance().getThemeSelector(context));
            v.setOnClickListener(this);
        }

        /**
         * A row tap finds the row's checkbox and flips it through updateCheckBoxState. In mode 5,
         * when the tapped team's type is "3", every item in otherAccContactsAddedList needs no
         * "siteid" key or one equal to the stored site id; the first mismatch shows an alert and
         * returns without flipping.
         */
        public void onClick(View view) {
            try {
                CheckBox cb = (CheckBox) view.findViewById(R.id.chkBox);
                ContentValues cv = alistData.get(getAdapterPosition());
                try {
                    if (iEventType == WS_ADD_OTHER_CONTACTS_TO_TEAMS) {
                        // ArrayList.clone gives a shallow copy, so the loop walks a snapshot of
                        // the shared list.
                        ArrayList<ContentValues> streamData = (ArrayList<ContentValues>) ContactsHandler.getInstance().otherAccContactsAddedList.clone();
                        // The site id is stored as an int and turned into a string for the
                        // comparison, e.g. 42 becomes "42".
                        String strSiteId = "" + WSSharePreferences.getInstance().getIntParam("siteid");
                        if (cv.containsKey("teamstreamtype") && cv.getAsString("teamstreamtype").equals("3")) {
                            for (ContentValues each : streamData) {
                                WSLog.writeInfoLog(TAG, "[onClick] TEAMSTREAMTYPE :: " + each.getAsString("teamstreamtype") + " :: " + each.containsKey("siteid") + " :: strSiteId : " + strSiteId);

                                if (each.containsKey("siteid") && !each.getAsString("siteid").equalsIgnoreCase(strSiteId)) {
                                    MessengerHelper.getInstance().showValidationAlert(WorldSmartAlerts.ALERT_CANNONT_ADD_TO_STREAM, "Alert", context);
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors in the site check are logged and the tap still flips the box.
                    WSLog.writeInfoLog(TAG, "[onClick] 111 :: " + e);
                }
                // The state before the tap is passed on; updateCheckBoxState flips it.
                updateCheckBoxState(cb, cv, cb.isChecked());
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onClick : " + e);
            }
        }
    }

    /**
     * Sets the box to the opposite of istrue and then records the result, e.g. istrue true
     * unchecks the box and removes cv from wsCab.
     */
    private void updateCheckBoxState(CheckBox cb, ContentValues cv, boolean istrue) {
        try {
            if (istrue)
                cb.setChecked(false);
            else
                cb.setChecked(true);
            processSelectedData(cb, cv);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateCheckBoxState] Exception :: " + e);
        }
    }

    /**
     * Adds cv to wsCab when the box is checked and removes it otherwise, then calls showCAB after
     * every change.
     */
    private void processSelectedData(CheckBox checkbox, ContentValues cv) {
        try {
            if (checkbox.isChecked()) {
                wsCab.setItem(cv);
            } else {
                wsCab.removeItem(cv);
            }
            wsCab.showCAB();
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "Exception in processSelectedData -->" + exp);
        }
    }

    /**
     * The icon comes from MessengerHelper. A status containing "On Mobile" shows exactly "On
     * Mobile"; one with "#" shows the second part, e.g. "Busy#In a meeting" shows "In a meeting";
     * one containing "Appear Offline" shows "Offline"; "pending" in any case shows "Pending". A
     * null status, or nothing after "#", throws and is logged, leaving the text unchanged.
     */
    public void setBuddyStatusImage(String uid, String status, ImageView iconCardStatus, TextView statusText) {
        try {
            iconCardStatus.setImageResource(MessengerHelper.getInstance().getBuddyStatusImage(uid, status));

            if (status.indexOf("On Mobile") != -1) {

                status = "On Mobile";
                statusText.setText(status);

            } else if (status.indexOf("#") != -1) {

                String _status[] = status.split("#");

                statusText.setText(_status[1]);

            } else {
                if (status.indexOf("Appear Offline") != -1)
                    status = "Offline";
                else if (status.equalsIgnoreCase("Pending"))
                    status = "Pending";
                statusText.setText(status);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBuddyStatusImage " + e);
        }
    }

    public void searchContacts(String query) {

        // A null query is ignored; others are lowercased so that matching ignores case.
        if (query == null) {
            return;
        }
        try {
            query = query.toLowerCase();
            if (!query.isEmpty()) {
                isSearchEnabled = true;
                searchForBuddy(query);
            } else {
                // An empty query after an active search restores every row from alistData_Search
                // and redraws; it also clears the shared other-account list.
                if (isSearchEnabled) {
                    alistData.clear();
                    ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();
                    alistData.addAll(alistData_Search);
                    notifyDataSetChanged();
                } else {
                    // An empty query with no active search copies alistData into alistData_Search
                    // instead, without a redraw.
                    alistData_Search.clear();
                    ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();
                    alistData_Search.addAll(alistData);
                }
                isSearchEnabled = false;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in searchContacts : " + e);
        }
    }

    /**
     * Rebuilds alistData from alistData_Search, keeping rows whose agent id, "first last", "last
     * first", email or team name contains the query. The first test that matches adds the row, so
     * each row appears at most once. Example: "smith j" matches John Smith through the "last
     * first" form. With no match the list stays empty but is still redrawn.
     */
    private void searchForBuddy(String query) {
        try {
            alistData.clear();
            ArrayList<ContentValues> result = new ArrayList<ContentValues>();
            for (ContentValues cv : alistData_Search) {

                if (cv.containsKey("agentid") && cv.getAsString("agentid").toLowerCase().contains(query)) {
                    result.add(cv);
                } else if (cv.containsKey("firstname") && cv.containsKey("lastname") && (cv.getAsString("firstname").toLowerCase() + " " + cv.getAsString("lastname").toLowerCase()).contains(query)) {
                    result.add(cv);
                } else if (cv.containsKey("firstname") && cv.containsKey("lastname") && (cv.getAsString("lastname").toLowerCase() + " " + cv.getAsString("firstname").toLowerCase()).contains(query)) {
                    result.add(cv);
                } else if (cv.containsKey("emailid") && cv.getAsString("emailid").toLowerCase().contains(query)) {
                    result.add(cv);
                } else if (cv.containsKey("tname") && cv.getAsString("tname").toLowerCase().contains(query)) {
                    result.add(cv);
                }
            }
            if (result.size() > 0)
                alistData.addAll(result);
            notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in searchForBuddy :: " + e);
        }

    }

    public void selecteAll() {
        // alistData is passed, which during a search holds only the matching rows.
        wsCab.setAllItms(alistData);
        wsCab.showCAB();
    }

    public void clearAll() {
        wsCab.clearCAB();
        wsCab.showCAB();
    }

    /**
     * Adds one row to wsCab without any checkbox; updateReadOnlyParticipantsList uses it to
     * pre-select read-only members.
     */
    private void processSelectedBuddies(ContentValues readOnlyUser) {
        try {
            wsCab.setItem(readOnlyUser);
            wsCab.showCAB();
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG, "Exception in processSelectedBuddies -->" + exp);
        }

    }

    /**
     * Registered on wsCab in the constructor; of these callbacks only notifyAdapter, extraData,
     * add and addReadOnlyParticipants do anything.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener {
        /**
         * Redraws every row so that ticks follow wsCab, then has the activity refresh its
         * participant heads.
         */
        public void notifyAdapter() {
            notifyDataSetChanged();
            context.showParticipantHeads();
        }

        public void doRestore() {

        }

        public void doSelectAll() {

        }

        public void doDeselectAll() {

        }

        public void doFavourite() {

        }

        public void doUnFavourite() {

        }

        public void extraData(ContentValues cv) {
            // Only the menu_done id opens group creation; other ids are ignored.
            if (cv.getAsInteger("id") == R.id.menu_done) {
                context.showCreateGroupActivity();
            }
        }

        public void reShare() {

        }

        public void forward() {

        }

        public void add() {
            context.addMembersToGroup();
        }

        public void rename() {

        }

        public void delete() {

        }

        public void export() {

        }

        public void permanentDelete() {

        }

        public void teamDelete() {

        }

        public void clearCab() {

        }

        public void tempTeam() {

        }

        public void teamArchive() {

        }

        public void teamHide() {

        }

        public void addReadOnlyParticipants() {
            context.addReadOnlyParticipants();
        }
    }

    /**
     * From the existing members it builds two id lists: read-only ones, with "privilege" "1", and
     * non-owner members other than the logged-in user. Rows of allparticipantslist whose agentid
     * is in the second list become the shown rows, and rows whose agentid is in the first are
     * pre-selected in wsCab.
     */
    public void updateReadOnlyParticipantsList(ArrayList<ContentValues> allparticipantslist, ArrayList<ContentValues> alreadyPartOfParticipants) {
        try {
            ArrayList<String> teamAgentIdList = new ArrayList<String>();
            ArrayList<String> readOnlyAgentIdList = new ArrayList<String>();
            for (ContentValues contentValues : alreadyPartOfParticipants) {
                String privilege = contentValues.getAsString("privilege");
                // privilege "1" marks a read-only participant
                if (privilege.trim().equals("1"))
                    readOnlyAgentIdList.add(contentValues.getAsString("agentid"));
                // Owners ("isowner" not 0) and the logged-in user are left out of the rows
                // offered.
                if (!contentValues.getAsString("agentid").equals(ContactsHandler.getInstance().getLoggedInUser()) && contentValues.getAsInteger("isowner") == 0)
                    teamAgentIdList.add(contentValues.getAsString("agentid"));
            }
            ArrayList<ContentValues> filteredList = new ArrayList<ContentValues>();
            for (ContentValues contentValues : allparticipantslist) {
                // The contains check uses ContentValues.equals, so equal rows are added only once.
                if (teamAgentIdList.contains(contentValues.getAsString("agentid")) && !filteredList.contains(contentValues))
                    filteredList.add(contentValues);
                // This check is separate from the filter above, so a read-only row is pre-selected
                // whether or not it was added to the shown list.
                if (readOnlyAgentIdList.contains(contentValues.getAsString("agentid"))) {
                    processSelectedBuddies(contentValues);
                }
            }
            // Both lists get the filtered rows, so an empty search later restores this same set.
            alistData_Search.clear();
            alistData.clear();
            alistData.addAll(filteredList);
            alistData_Search.addAll(filteredList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateReadOnlyParticipantsList :: " + e);
        }

    }
}
