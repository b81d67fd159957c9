/*
 * Backs an expandable list whose groups are header strings and whose children are ContentValues
 * rows for sessions, looked up in a map keyed by those same strings. Callers hand in both
 * collections through updateListItems, and every group or child lookup goes header index, then
 * header string, then map entry. Each child row is filled from keys of its ContentValues and gets
 * a click listener that holds that row and sends a click to start, re-invite, copy URL or a popup
 * menu. Those actions mostly hand off to the CMManageExistingSessionHelper and CMNewSessionHelper
 * singletons, and expanding a group records its index in the former.
 */
package com.veldarix.mobile.adapters.connectme;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ConnectSessionsAdapter extends BaseExpandableListAdapter {

    /**
     * Log tag for every error this adapter writes.
     */
    final static private String TAG = ConnectSessionsAdapter.class.getCanonicalName();
    private Context mContext = null;

    /** Data source for this main exlv is holded here */
    private ArrayList<String> headerItemsList = new ArrayList<String>();
    /**
     * Keys must equal the header strings exactly; a header with no entry here shows as an empty
     * group rather than failing.
     */
    private HashMap<String, ArrayList<ContentValues>> childItemsList = new HashMap<String, ArrayList<ContentValues>>();

    /**
     * Default Adapter Constructor. Setting Context
     *
     * @param context
     *            Context
     */
    public ConnectSessionsAdapter(Context context) {
        mContext = context;
    }

    /**
     * updates the data list for adapter
     *
     * @param usersHeaderList
     *            List with header data
     * @param usersChildList
     *            Map with data for specific header
     */
    public void updateListItems(ArrayList<String> usersHeaderList, HashMap<String, ArrayList<ContentValues>> usersChildList) {
        // Both references are replaced without copying, and notifyDataSetChanged is not called
        // here, so the list redraws only when something else triggers it.
        childItemsList = usersChildList;
        headerItemsList = usersHeaderList;
    }

    @Override
    public int getGroupCount() {
        return headerItemsList.size();
    }

    /**
     * Indicates the members count based on the group
     *
     * @param groupPostion
     *            Header item index
     * @return Returns the specific group member count
     */
    @Override
    public int getChildrenCount(int groupPostion) {
        // A header missing from the map yields 0 children instead of an exception.
        ArrayList<ContentValues> usersChildList = childItemsList.get(headerItemsList.get(groupPostion));
        return (usersChildList != null) ? usersChildList.size() : 0;
    }

    @Override
    public Object getGroup(int groupPostion) {
        return headerItemsList.get(groupPostion);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null for a header with no map entry; a child index past the end of an existing
        // list throws.
        ArrayList usersChildList = childItemsList.get(headerItemsList.get(groupPosition));
        return usersChildList != null ? usersChildList.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so a group's id changes whenever the header list is reordered.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPostion, int childPosition) {
        // Child ids repeat across groups, and hasStableIds returning false tells the list view not
        // to rely on them.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // The last expanded group index is kept in the shared helper singleton; collapsing does
        // not clear it, so it keeps the last opened group.
        CMManageExistingSessionHelper.getInstance().expandedItemPosition = groupPosition;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    /**
     * Renders the particular group at runtime
     *
     * @param groupPosition
     *            Index of the group
     * @param isExpanded
     *            If its expanded or not
     * @param convertView
     *            View Holder
     * @param parent
     *            Parent ViewGroup
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        int visibility;
        // A recycled row is reused and only a missing one is inflated.
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.buddygroupview, parent,
                    false);
        }
        final String groupName = (String) getGroup(groupPosition);
        TextView groupTitleTextView = (TextView) convertView.findViewById(R.id.txt_group);
        ImageView moreIcon = (ImageView) convertView.findViewById(R.id.iv_team_more);
        TextView noMembersTextView = (TextView) convertView.findViewById(R.id.no_contact_found);
        // The more icon is hidden for every group here.
        moreIcon.setVisibility(View.GONE);

        groupTitleTextView.setText(groupName);
        ((ImageView) convertView.findViewById(R.id.groupexpcol))
                .setImageResource(isExpanded ? R.drawable.collapse : R.drawable.expand);
        // The empty-group message shows only when a group is open and has no rows, e.g. an
        // expanded "Scheduled" group with 0 children shows "No Scheduled".
        visibility = (isExpanded && getChildrenCount(groupPosition) == 0) ? View.VISIBLE : View.GONE;
        noMembersTextView.setVisibility(visibility);
        noMembersTextView.setText("No " + groupName);
        return convertView;
    }

    /**
     * Renders the child item view for a particular parent group
     *
     * @param groupPosition
     *            Index of the group
     * @param childPosition
     *            Index of the child ite, group
     * @param isLastChild
     *            check if this is last child or not
     * @param convertView
     *            View Holder
     * @param parent
     *            Parent ViewGroup
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.cm_sessions_listview,
                    parent, false);
        }
        // Filling is split out so its try block covers every field lookup on the row.
        prepareChildView(groupPosition, childPosition, convertView);
        return convertView;
    }

    private void prepareChildView(int groupPosition, int childPosition, View convertView) {
        // Any exception while filling is logged and swallowed, so a recycled row keeps whatever
        // values were set before the failure.
        try {
            TextView startCall = (TextView) convertView.findViewById(R.id.cm_start);
            TextView reInvite = (TextView) convertView.findViewById(R.id.cm_reinvite);
            TextView copyUrl = (TextView) convertView.findViewById(R.id.cm_copy_url);
            TextView occurs = (TextView) convertView.findViewById(R.id.occurs);
            TextView displayname = (TextView) convertView.findViewById(R.id.display_name);
            TextView etSessionMode = (TextView) convertView.findViewById(R.id.session_mode);
            TextView connectMeUrl = (TextView) convertView.findViewById(R.id.connectme_url);
            ImageView option = (ImageView) convertView.findViewById(R.id.cmsessionlist_menu);
            TextView tvSessionCreatedBy = (TextView) convertView.findViewById(R.id.tvSessionCreatedBy);

            // If the group has no map entry this is null, and the next line's call throws into the
            // outer catch.
            ContentValues cvObj = (ContentValues) getChild(groupPosition, childPosition);

            displayname.setText(cvObj.getAsString("displayname"));
            String tinyUrlKeyvalue = cvObj.getAsString("tinyurl");
            // The shown URL is derived from tinyurl by the helper; the copy action derives it the
            // same way, so the copied text matches what is displayed.
            String checkedSubString = CMNewSessionHelper.getInstance().getConnectMeShortUrl(tinyUrlKeyvalue);
            connectMeUrl.setText(checkedSubString);

            String sessionMode = cvObj.getAsString("sessionmode");
            String sessionFullInfo = CMManageExistingSessionHelper.getInstance().getSessionMediaInfo(sessionMode);
            String isadhocorscheduled = cvObj.getAsString("adhocscheduled_flag");
            // Flag "2" hides the start button; this visibility is set again further down.
            startCall.setVisibility(isadhocorscheduled.equals("2") ? View.GONE : View.VISIBLE);

            // Only a present, non-null value equal to "1" (any case) counts as a no-moderator
            // session.
            boolean isNoModerator = cvObj.containsKey("nomoderator") && cvObj.getAsString("nomoderator") != null &&
                    cvObj.getAsString("nomoderator").equalsIgnoreCase("1");

            if (isadhocorscheduled.equals("1") || isadhocorscheduled.equals("3")) {
                // Flags "1" and "3" append the moderator kind, e.g. nomoderator "1" turns the
                // media text into that text plus ",Without Moderator Session"; flag "2" appends
                // ",Remote Initiated" and other flags append nothing.
                sessionFullInfo += "," + (isNoModerator ? "Without Moderator Session" : "Moderator Initiated");
            } else if (isadhocorscheduled.equals("2")) {
                sessionFullInfo += ",Remote Initiated";
            }

            etSessionMode.setText(sessionFullInfo);

            String timezoneDetails = cvObj.getAsString("timezonedetails");
            // timezonedetails should be a JSON object with "tdiff" and "timezonename"; a missing key
            // or bad JSON is logged and leaves the timezone part empty.
            String dateDetails = "";
            try {
                JSONObject tzObj = new JSONObject(timezoneDetails);

                String tdiff = tzObj.getString("tdiff");
                String tzname = tzObj.getString("timezonename");

                // E.g. tdiff "+05:30" and timezonename "India Standard Time" give "(GMT +05:30)
                // India Standard Time.".
                dateDetails = "(GMT " + tdiff + ") " + tzname + ".";
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[prepareChildView] timezonedetails Exception : " + e);
            }
            String startDateDisplay = cvObj.getAsString("startdate");
            String scheduledMessage = cvObj.getAsString("tmdisplaymessage");

            // Only flag "1" gets the "Anytime" text; every other flag, "2" included, gets the
            // scheduled text, which ends in a space when the timezone part is empty.
            String displayMessage = isadhocorscheduled.equals("1") ? ("Anytime: Created on " + startDateDisplay)
                    : ("Scheduled: " + scheduledMessage + " " + dateDetails);
            occurs.setText(displayMessage);

            // Re-invite is hidden only when mfastatus is exactly "1" ignoring case; a missing,
            // null or empty value leaves it visible.
            if (cvObj.containsKey("mfastatus") && cvObj.getAsString("mfastatus") != null && !cvObj.getAsString("mfastatus").isEmpty() && cvObj.getAsString("mfastatus").equalsIgnoreCase("1")) {
                reInvite.setVisibility(View.GONE);
            } else {
                reInvite.setVisibility(View.VISIBLE);
            }

            // A null or non-numeric value is treated as not a meeting room.
            boolean isMeetingRoom = isMeetingRoomFlag(cvObj);
            String moderator = cvObj.containsKey("meeting_room_moderator") ? cvObj.getAsString("meeting_room_moderator") : "";
            // The row counts as moderated by the user only when meeting_room_moderator is
            // non-empty and equals the logged-in user string.
            boolean isModerator = moderator != null && !moderator.isEmpty() && moderator.equals(ContactsHandler.getInstance().getLoggedInUser());

            // This replaces the visibility chosen from adhocscheduled_flag above, so start is
            // hidden only for a meeting room the logged-in user does not moderate.
            startCall.setVisibility(isMeetingRoom && !isModerator ? View.GONE : View.VISIBLE);

            String createdBy = cvObj.containsKey("created_by") ? cvObj.getAsString("created_by") : "";
            // Created-by shows only on a meeting room the user moderates that has a non-empty
            // created_by; the text is still set when hidden.
            int createdByVisibility = (isMeetingRoom && isModerator && createdBy != null && !createdBy.isEmpty()) ? View.VISIBLE : View.GONE;
            tvSessionCreatedBy.setVisibility(createdByVisibility);
            tvSessionCreatedBy.setText((createdBy != null && !createdBy.isEmpty()) ? "Created By: " + ContactsHandler.getInstance().getDisplayName(createdBy) : "");

            // A new listener per bind holds the row as it is now, so a click acts on that snapshot
            // even if updateListItems later swaps the data.
            startCall.setOnClickListener(new setOptionsClickListener(groupPosition, childPosition));
            reInvite.setOnClickListener(new setOptionsClickListener(groupPosition, childPosition));
            copyUrl.setOnClickListener(new setOptionsClickListener(groupPosition, childPosition));
            option.setOnClickListener(new setOptionsClickListener(groupPosition, childPosition));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[prepareChildView] Exception : " + e);
        }
    }

    private boolean isMeetingRoomFlag(ContentValues cv) {
        try {
            // A missing key gives false, and a null or non-numeric value makes parseInt throw
            // NumberFormatException, which also gives false; e.g. "1" is true, "2" and "yes" are
            // false.
            return cv.containsKey("is_it_meetingroom") && Integer.parseInt(cv.getAsString("is_it_meetingroom")) == 1;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void performClickActionStart(ContentValues cvObj) {
        try {
            // Validity is worked out from timezonedetails before the meeting-room check, although
            // moderators of their own room never use it.
            final Boolean scheduledSessionResult = CMManageExistingSessionHelper.getInstance().isValidScheduleSession(cvObj.getAsString("timezonedetails"));
            // Unlike isMeetingRoomFlag, a null or non-numeric flag throws here into the outer
            // catch, so the click only writes a log entry.
            final boolean isMeetingRoom = cvObj.containsKey("is_it_meetingroom") && Integer.parseInt(cvObj.getAsString("is_it_meetingroom")) == 1;
            String moderator = cvObj.containsKey("meeting_room_moderator") ? cvObj.getAsString("meeting_room_moderator") : "";
            boolean isModerator = moderator != null && !moderator.isEmpty() && moderator.equals(ContactsHandler.getInstance().getLoggedInUser());

            // A user who moderates this meeting room starts it through the meeting-room path and
            // skips the schedule check.
            if (isMeetingRoom && isModerator) {
                CMManageExistingSessionHelper.getInstance().startMeetingRoomSession(mContext, cvObj);
                return;
            }

            if (scheduledSessionResult) {
                // A no-moderator session shows a sticky loader owned by this class name before the
                // helper checks moderator status.
                if (cvObj.containsKey("nomoderator") && cvObj.getAsString("nomoderator").equalsIgnoreCase("1")) {
                    LoadingIndicator.getLoader().showStickyProgress(mContext, "Please wait checking moderator status...", getClass().getCanonicalName());
                    CMManageExistingSessionHelper.getInstance().makeNoModeratorConnectMeCall(mContext, cvObj);
                } else {
                    CMManageExistingSessionHelper.getInstance().makeConnectMeCall(mContext, cvObj);
                }
            } else {
                // For an invalid schedule the user must confirm; OK starts the normal call even
                // for a no-moderator session, and Cancel does nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_INVALID_SESSION);
                builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TITLE_INVALID_SESSION_MESSAGE);
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton("OK", (dialog, which) -> {
                    CMManageExistingSessionHelper.getInstance().makeConnectMeCall(mContext, cvObj);
                });
                builder.create().show();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[performClickActionStart] Exception : " + e);
        }
    }
    private void performClickActionReInvite(ContentValues cvObj) {
        try {
            // Builds an email invite from the row and opens it in an app the user picks.
            final String invitecontacts = cvObj.getAsString("invitecontacts");
            String isadhocorscheduled = cvObj.getAsString("adhocscheduled_flag");

            String connectShortUrl = "";
            String bodyContactString = "";

            String conferencetype = "";
            // The flag picks the subject: "1" or "3" give "Invitation for Connect Conference", "2"
            // gives "Invitation for Connect Call", and any other value leaves a trailing space.
            if (isadhocorscheduled.equals("1")) {
                conferencetype = "Conference";
            } else if (isadhocorscheduled.equals("2")) {
                conferencetype = "Call";
            } else if (isadhocorscheduled.equals("3")) {
                conferencetype = "Conference";
            }
            final String emailSubject = "Invitation for Connect " + conferencetype;
            // Each helper call has its own try, so a failure leaves that part empty and the email
            // still opens.
            try {
                bodyContactString = CMManageExistingSessionHelper.getInstance().getCMSessionInviteContacts(invitecontacts);

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);

            }

            try {
                connectShortUrl = CMManageExistingSessionHelper.getInstance().getContentsOfCMInviteMail(cvObj);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
            }

            // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps; the helper's
            // contact string goes in as a single recipient entry.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{bodyContactString});
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, emailSubject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, connectShortUrl);
            mContext.startActivity(Intent.createChooser(emailIntent, "Chooser Title"));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
        }
    }

    private void performClickActionCopyUrl(ContentValues cvObj) {
        // Uses the same derived short URL shown in the row.
        String tinyUrlKeyvalue = cvObj.getAsString("tinyurl");
        String checkedSubString = CMNewSessionHelper.getInstance().getConnectMeShortUrl(tinyUrlKeyvalue);
        CMManageExistingSessionHelper.getInstance().copyCMUrltoClipBoard(mContext, checkedSubString);
    }

    /**
     * Called from the row listener with the menu icon as the popup anchor.
     */
    public void performClickActionMenu(View targetView, ContentValues cv) {
        try {

            PopupMenu popup = new PopupMenu(mContext, targetView);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.menu_connect_me, popup.getMenu());
            // Calendar, delete, open-stream and copy ID are shown and copy is hidden; delete and
            // open-stream are set again below.
            popup.getMenu().findItem(R.id.cm_add_calender).setVisible(true);
            popup.getMenu().findItem(R.id.cm_delete_session).setVisible(true);
            popup.getMenu().findItem(R.id.cm_session_open_stream).setVisible(true);
            popup.getMenu().findItem(R.id.cm_copy).setVisible(false);
            popup.getMenu().findItem(R.id.copyMeetingId).setVisible(true);

            String tinyUrlKeyvalue = cv.getAsString("tinyurl");

            // A null or non-numeric meeting-room flag throws into the catch, so no menu appears.
            boolean isMeetingRoom = cv.containsKey("is_it_meetingroom") && Integer.parseInt(cv.getAsString("is_it_meetingroom")) == 1;
            String moderator = cv.containsKey("meeting_room_moderator") ? cv.getAsString("meeting_room_moderator") : "";
            boolean isModerator = moderator != null && !moderator.isEmpty() && moderator.equals(ContactsHandler.getInstance().getLoggedInUser());

            // Moderators of their own meeting room lose edit, delete and open-stream; calendar and
            // copy ID stay.
            popup.getMenu().findItem(R.id.cm_edit).setVisible(!isMeetingRoom || !isModerator);
            popup.getMenu().findItem(R.id.cm_delete_session).setVisible(!isMeetingRoom || !isModerator);
            popup.getMenu().findItem(R.id.cm_session_open_stream).setVisible(!isMeetingRoom || !isModerator);
            popup.setOnMenuItemClickListener(item -> {
                switch (item.getItemId()) {
                    case R.id.cm_edit:
                        // Edit and delete act by posting notifications that carry the tinyurl, for
                        // whatever listens to those names.
                        WSNotification.getInstance().sendNotification("ws_notification_connecteme_existing_session_edit", "connectmesessionedit", new String[]{tinyUrlKeyvalue});
                        break;
                    case R.id.cm_delete_session:
                        String isAdhocOrScheduled = cv.getAsString("adhocscheduled_flag");
                        // The delete notification names the kind "Anytime" only for flag "1",
                        // otherwise "Scheduled".
                        String Keyvalue = isAdhocOrScheduled.equals("1") ? "Anytime" : "Scheduled";
                        WSNotification.getInstance().sendNotification("notification_connectme_existing_session_delete", Keyvalue, new String[]{tinyUrlKeyvalue});
                        break;
                    case R.id.cm_add_calender:
                        CMManageExistingSessionHelper.getInstance().addConnectMeCalenderEvent(cv, mContext);
                        break;
                    case R.id.cm_session_open_stream:
                        openStream(cv);
                        break;
                    case R.id.copyMeetingId:
                        // The raw tinyurl is copied here, unlike the copy-URL button, which copies
                        // the derived short URL.
                        String meetingId = cv.getAsString("tinyurl");
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(meetingId);
                        Toast.makeText(mContext, "Meeting ID Copied", Toast.LENGTH_LONG).show();
                        break;
                }
                // Every item, known or not, is reported as handled.
                return true;
            });
            popup.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[performClickActionMenu] Exception : " + e);
        }
    }

    private void openStream(ContentValues cvObj) {
        try {
            // The whole row is written to the error log before opening.
            WSLog.writeErrLog(TAG, "[openStream] cvObj " + cvObj);
            String streamId = cvObj.getAsString("displayname");
            String streamname = cvObj.getAsString("sid");
            Intent intStreamActivity = new Intent(mContext, StreamsActivity.class);
            // The "tname" extra gets the row's displayname and the "sid" extra gets its sid.
            intStreamActivity.putExtra("tname", streamId);
            intStreamActivity.putExtra("sid", streamname);
            intStreamActivity.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            this.mContext.startActivity(intStreamActivity);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[openStream] Exception : " + e);
        }
    }

    /**
     * One listener class serves all four row controls and tells them apart by view id.
     */
    public class setOptionsClickListener implements View.OnClickListener {

        ContentValues cv = null;

        public setOptionsClickListener(int groupPosition, int childPosition) {
            // The row is resolved once, when the listener is built, not at click time.
            cv = (ContentValues) getChild(groupPosition, childPosition);
        }

        public void onClick(View v) {
            // Views with other ids are ignored.
            switch (v.getId()) {
                case R.id.cm_start:
                    performClickActionStart(cv);
                    break;
                case R.id.cm_reinvite:
                    performClickActionReInvite(cv);
                    break;
                case R.id.cm_copy_url:
                    performClickActionCopyUrl(cv);
                    break;
                case R.id.cmsessionlist_menu:
                    performClickActionMenu(v, cv);
                    break;
            }
        }

    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
