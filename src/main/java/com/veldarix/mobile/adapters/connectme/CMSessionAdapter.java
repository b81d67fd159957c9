/*
 * Shows saved ConnectMe session records as rows in a RecyclerView and turns each row's buttons
 * into actions: start a call, re-send the invitation by mail, copy the short URL, and a popup menu
 * for stream, edit, delete and calendar entries. Each row is one ContentValues record from the
 * adapter's own list, replaced wholesale by updateList. Starting goes through
 * isValidScheduleSession and then makeConnectMeCall, which refuses when a ConnectMe room already
 * exists or a native phone call is active. The mail re-invite and the calendar entry both build
 * their body with getContentsOfCMInviteMail and their recipients with getCMSessionInviteContacts,
 * which also pulls group members through allEmailAddressOfGroup. The dial-in number list comes
 * from a SharedPreferences file opened once in the constructor.
 */
package com.veldarix.mobile.adapters.connectme;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.CalendarContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.queryconf.ContactsQuery;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMSessionAdapter extends RecyclerView.Adapter<CMSessionAdapter.CMExistingSessionsInfo> {
    /**
     * Rows are bound from this list only. updateList copies the element references into it, so the
     * ContentValues objects are shared with the caller, but adding or removing entries in the
     * caller's list does not change the rows.
     */
    private ArrayList<ContentValues> cmSessionslist = new ArrayList<ContentValues>();

    String TAG = CMSessionAdapter.class.getCanonicalName();

    /**
     * JSON keys read from each invited-contact object in getCMSessionInviteContacts. The first
     * gives the direct mail recipient and the second the group whose members are added.
     */
    private static final String TAG_EMAILADDRESS = "emailaddress";
    private static final String TAG_INVITEDUSERGROUPID = "invitedusergroupid";
    private Context context = null;
    /**
     * Preferences holding the comma-separated dial-in numbers under CONNECTME_DIDNUMBERS. Only
     * getContentsOfCMInviteMail reads them, to build the audio-only section of the invitation.
     */
    SharedPreferences spObj;
    public CMSessionAdapter(Context context) {
        this.context = context;
        // The preferences are opened from the home activity context held by APPMediator, not from
        // the context passed in. That home context must already be set before this adapter is
        // built, because this line sits outside any try block.
        spObj = APPMediator.getInstance().getHomeActivityContext().getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", Context.MODE_PRIVATE);
    }
    public void updateList(ArrayList<ContentValues> cmSessionslist) {
        try {
            // Clearing first means a null argument leaves the adapter empty: addAll throws, the
            // exception is logged, and the old rows are already gone. This method does not call
            // any notify method, so the caller must refresh the RecyclerView itself.
            this.cmSessionslist.clear();
            this.cmSessionslist.addAll(cmSessionslist);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateList] Exception : " + e);
        }
    }

    @Override
    public CMExistingSessionsInfo onCreateViewHolder(ViewGroup parent, int viewType) {
        CMExistingSessionsInfo cmSessionListItemHolder = null;
        try {
            // The row is inflated with attachToRoot false because RecyclerView attaches the view
            // itself. If inflation throws, the method returns a null holder.
            View v = LayoutInflater.from(context).inflate(R.layout.cm_sessions_listview, parent, false);
            cmSessionListItemHolder = new CMExistingSessionsInfo(v);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateViewHolder] Exception : " + e);
        }
        return cmSessionListItemHolder;
    }

    @Override
    public void onBindViewHolder(final CMExistingSessionsInfo holder, int position) {
        ContentValues contentValsObj = null;
        try {
            // The position indexes the same list whose size getItemCount reports, so each bound
            // row matches one stored session record.
            contentValsObj = cmSessionslist.get(position);
            String sessionMode = contentValsObj.getAsString("sessionmode");
            // The helper turns the stored session mode code into media text, and the lines below
            // append the initiator role. For media text M and flag "3", the row shows "M,Moderator
            // Initiated".
            String sessionModeStatus = CMManageExistingSessionHelper.getInstance().getSessionMediaInfo(sessionMode);
            final String adHocSheduledFlag = contentValsObj.getAsString("adhocscheduled_flag");
            final String strUrl = contentValsObj.getAsString("tinyurl");
            final String displayName = contentValsObj.getAsString("displayname");
            // Only flag "2" hides Start; every other value shows it. A missing flag makes equals
            // throw, the outer handler logs it, and binding stops, leaving the recycled holder's
            // old texts in place.
            if (adHocSheduledFlag.equals("2")) {
                holder.startTextview.setVisibility(View.GONE);
            } else {
                holder.startTextview.setVisibility(View.VISIBLE);
            }
            if (adHocSheduledFlag.equals("1") || adHocSheduledFlag.equals("3")) {
                sessionModeStatus += ",Moderator Initiated";
            } else if (adHocSheduledFlag.equals("2")) {
                sessionModeStatus += ",Remote Initiated";
            }
            String shorturl = CMNewSessionHelper.getInstance().getConnectMeShortUrl(strUrl);
            String timeZoneDetail = "";
            String strTimeZoneValue = contentValsObj.getAsString("timezonedetails");
            try {
                // timezonedetails is a JSON string with tdiff and timezonename. For example,
                // {"tdiff":"+05:30","timezonename":"India"} gives "(GMT +05:30) India.". If
                // parsing fails, the suffix stays empty and the row is still bound.
                JSONObject jsonObj = new JSONObject(strTimeZoneValue);
                String strTimeZoneName = "(GMT " + jsonObj.getString("tdiff") + ") " + jsonObj.getString("timezonename") + ".";
                timeZoneDetail = strTimeZoneName;
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
            }
            // Only flag "1" is shown as ad hoc with its creation date. Flags "2", "3" and any
            // other value show the scheduled display message followed by the time zone suffix.
            if (adHocSheduledFlag.equals("1")) {
                holder.dateTime.setText("Adhoc: Created on " + contentValsObj.getAsString("startdate"));
            } else {
                holder.dateTime.setText("Scheduled: " + contentValsObj.getAsString("tmdisplaymessage") + " " + timeZoneDetail);
            }
            holder.displayName.setText(displayName);
            holder.sessionMode.setText(sessionModeStatus);
            holder.connectmeURL.setText(shorturl);
            // Re-invite is hidden only when mfastatus equals "1", ignoring case. A missing key, a
            // null value or an empty value all leave it visible.
            if (contentValsObj.containsKey("mfastatus")) {
                if (contentValsObj.getAsString("mfastatus") != null && !contentValsObj.getAsString("mfastatus").isEmpty()) {
                    String mfaStatus = contentValsObj.getAsString("mfastatus");
                    if (mfaStatus.equalsIgnoreCase("1")) {
                        holder.cm_reinviteTextview.setVisibility(View.GONE);
                    } else {
                        holder.cm_reinviteTextview.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.cm_reinviteTextview.setVisibility(View.VISIBLE);
                }
            } else {
                holder.cm_reinviteTextview.setVisibility(View.VISIBLE);
            }
            // Anonymous listeners can only capture effectively final locals. contentValsObj is
            // assigned twice, so a final copy is taken for each listener.
            final ContentValues finalContentValsObj = contentValsObj;
            holder.cmlist_menu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The menu receives the raw tinyurl value, not the shortened text shown in
                        // the row. Edit and delete forward that raw value.
                        doOperationOfCMMenu(holder, strUrl, finalContentValsObj);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
                    }
                }
            });
            final ContentValues finalContentValsObj1 = contentValsObj;
            holder.cm_reinviteTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        doReInviteCMContacts(finalContentValsObj1);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
                    }
                }
            });
            holder.copyTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Copies the shortened URL exactly as displayed in the row's URL view.
                        CMManageExistingSessionHelper.getInstance().copyCMUrltoClipBoard(context, (String) holder.connectmeURL.getText());
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
                    }
                }
            });
            final ContentValues finalContentValsObj3 = contentValsObj;
            holder.startTextview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The validity flag comes from the schdeulesessionvalid field inside
                        // timezonedetails. Only "invalid" triggers the confirmation dialog: OK
                        // still starts the call, and Cancel does nothing.
                        boolean isValidSession = isValidScheduleSession(finalContentValsObj3.getAsString("timezonedetails"));
                        if (!isValidSession) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_INVALID_SESSION);
                            builder.setMessage(WorldSmartAlerts.ALERTDIALOG_TITLE_INVALID_SESSION_MESSAGE);
                            builder.setNegativeButton("Cancel", null);
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The URL handed on is the shortened text displayed in the
                                        // row. makeConnectMeCall stores it on the room as its copy
                                        // URL.
                                        String strUrl = holder.connectmeURL.getText() + "";
                                        makeConnectMeCall(finalContentValsObj3, strUrl);
                                    } catch (Exception e) {
                                    }
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        } else {
                            try {
                                // A valid session starts immediately with the same displayed short
                                // URL, skipping the dialog.
                                String strUrl = holder.connectmeURL.getText() + "";
                                makeConnectMeCall(finalContentValsObj3, strUrl);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
                    }
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
        }
    }

    @Override
    public int getItemCount() {
        return cmSessionslist.size();
    }

    /**
     * Holds the row's child views, looked up once when the row is inflated, so binding a recycled
     * row only sets text, visibility and listeners. A lookup failure is logged and leaves the
     * remaining fields null.
     */
    class CMExistingSessionsInfo extends RecyclerView.ViewHolder {
        TextView startTextview;
        TextView cm_reinviteTextview;
        TextView copyTextView;
        ImageView cmlist_menu;
        TextView dateTime;
        TextView displayName;
        TextView sessionMode;
        TextView connectmeURL;

        public CMExistingSessionsInfo(View convertView) {
            super(convertView);
            try {
                startTextview = (TextView) convertView.findViewById(R.id.cm_start);
                cm_reinviteTextview = (TextView) convertView.findViewById(R.id.cm_reinvite);
                copyTextView = (TextView) convertView.findViewById(R.id.cm_copy_url);
                cmlist_menu = (ImageView) convertView.findViewById(R.id.cmsessionlist_menu);
                dateTime = (TextView) convertView.findViewById(R.id.occurs);
                displayName = (TextView) convertView.findViewById(R.id.display_name);
                sessionMode = (TextView) convertView.findViewById(R.id.session_mode);
                connectmeURL = (TextView) convertView.findViewById(R.id.connectme_url);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[ViewHolder] Exception : " + e);
            }
        }
    }

    /**
     * Checks run in this order: an existing room in ConnectMeHandler blocks the call first, then
     * an active native call. Each shows a short toast and returns without starting anything.
     */
    public void makeConnectMeCall(ContentValues cvObj, String strUrl) {
        try {
            WSLog.writeErrLog(TAG, "[makeConnectMeCall] strUrl " + strUrl + " , cvObj : " + cvObj);
            String sessionMode = cvObj.getAsString("sessionmode");
            int iSessionMode = 0;
            String displayName = cvObj.getAsString("displayname");
            String sid = cvObj.getAsString("sid");
            int connectmeSessionCount = 0;
            connectmeSessionCount = ConnectMeHandler.getInstance().getRoomList().size();
            if (connectmeSessionCount > 0) {
                Toast.makeText(context, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                Toast.makeText(context, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }
            // The third argument is always 0 here, while the stored session mode is parsed as the
            // fifth. A non-numeric sessionmode throws NumberFormatException, which is logged, and
            // no activity is launched.
            String room = ConnectMeHandler.getInstance().makeOutGoingCall(sid, displayName, iSessionMode, null, Integer.parseInt(sessionMode), null);
            // The activity receives the room id returned by makeOutGoingCall under "uid", plus the
            // text "true" for auto screen share.
            Intent intent = new Intent(context, ConnectMeActivity.class);
            intent.putExtra("uid", room);
            intent.putExtra("mediaautoscreenshare", "true");
            context.startActivity(intent);
            // The room is looked up by the same id after the activity launch has been requested.
            // The copy URL and the optional cap, chime and session id are set on it only if the
            // handler returns a room.
            ConnectMeRoom connectMeRoomObj = ConnectMeHandler.getInstance().getRoomObj(room);
            if (connectMeRoomObj != null) {
                connectMeRoomObj.setCopyUrl(strUrl);
                if (cvObj.containsKey("participantcap")) {
                    connectMeRoomObj.setAdhocSheduledParticipantcap(cvObj.getAsInteger("participantcap"));
                }
                if (cvObj.containsKey("chimestatus")) {
                    // A chimestatus of 1 turns the chime on; any other number turns it off. A key
                    // present with a null value throws on unboxing, which skips the session id
                    // that follows.
                    connectMeRoomObj.setNotifyChime((cvObj.getAsInteger("chimestatus") == 1) ? true : false);
                }
                if (cvObj.containsKey("sessionid")) {
                    connectMeRoomObj.setAdhocSheduledSessionID(cvObj.getAsInteger("sessionid"));
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[openActiveCMMediaPage] Exception " + e);
        }
    }

    //check start session valid or not
    public Boolean isValidScheduleSession(String strTimeZoneValue) {
        // The result defaults to true and becomes false only when the field is exactly "invalid".
        // For example, "valid", any other text, a missing field, malformed JSON or a null input
        // all return true.
        String strOldorSchedule = "";
        Boolean isValidOldSchedule = true;
        try {
            try {
                JSONObject jsonObj = new JSONObject(strTimeZoneValue);
                strOldorSchedule = jsonObj.getString("schdeulesessionvalid");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[isValidScheduleSession] Exception : " + e);
            }
            if (!strOldorSchedule.equals("")) {
                if (strOldorSchedule.equals("invalid")) {
                    isValidOldSchedule = false;
                } else {
                    isValidOldSchedule = true;
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isValidScheduleSession] Exception : " + e);
        }
        return isValidOldSchedule;
    }


    /**
     * Opens a popup anchored to the row's menu icon. The copy item is hidden and the other four
     * items are forced visible. Edit and delete are not handled here: they are posted through
     * WSNotification with the tinyurl as the only argument.
     */
    public void doOperationOfCMMenu(final CMExistingSessionsInfo holder, final String strUrl, final ContentValues contentValsObj) {
        try {
            PopupMenu popupMenu = new PopupMenu(context, holder.cmlist_menu);
            popupMenu.getMenuInflater().inflate(R.menu.menu_connect_me, popupMenu.getMenu());
            popupMenu.getMenu().findItem(R.id.cm_edit).setVisible(true);
            popupMenu.getMenu().findItem(R.id.cm_add_calender).setVisible(true);
            popupMenu.getMenu().findItem(R.id.cm_delete_session).setVisible(true);
            popupMenu.getMenu().findItem(R.id.cm_session_open_stream).setVisible(true);
            popupMenu.getMenu().findItem(R.id.cm_copy).setVisible(false);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.cm_session_open_stream:
                            openStream(contentValsObj);
                            break;
                        case R.id.cm_edit:
                            try {
                                WSNotification.getInstance().sendNotification("ws_notification_connecteme_existing_session_edit", "connectmesessionedit", new String[]{strUrl});
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[doOperationOfCMMenu] Exception : " + e);
                            }
                            break;
                        case R.id.cm_delete_session:
                            try {
                                WSNotification.getInstance().sendNotification("notification_connectme_existing_session_delete", "connectmeexistingsessionlist", new String[]{strUrl});
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[doOperationOfCMMenu] Exception : " + e);
                            }
                            break;
                        case R.id.cm_add_calender:
                            try {
                                addConnectMeCalenderEvent(contentValsObj);
                            } catch (Exception e) {
                                WSLog.writeErrLog(TAG, "[doOperationOfCMMenu] Exception : " + e);
                            }
                            break;
                    }
                    // Returning true marks every click as consumed, including ids with no case
                    // above.
                    return true;
                }
            });
            popupMenu.show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doOperationOfCMMenu] Exception : " + e);
        }
    }

    /**
     * Builds the plain-text invitation used by both the mail re-invite and the calendar
     * description. Any exception that escapes the inner try blocks abandons the build and returns
     * the empty string.
     */
    public String getContentsOfCMInviteMail(ContentValues contentValsObj) {
        String contents = "";
        try {
            String inviterName = contentValsObj.getAsString("displayname");
            String inviteePin = contentValsObj.getAsString("pinnumber");
            String dialOut = contentValsObj.getAsString("sessionid");
            String messages = contentValsObj.getAsString("personalmessage");
            String strUrl = contentValsObj.getAsString("tinyurl");
            String adHocSheduledFlag = contentValsObj.getAsString("adhocscheduled_flag");
            String cm_EndDate = contentValsObj.getAsString("enddate");
            String cm_EndTime = contentValsObj.getAsString("endtime");
            String cm_StartDate = contentValsObj.getAsString("startdate");
            String cm_Starttime = contentValsObj.getAsString("starttime");
            String cm_DisplayMsg = contentValsObj.getAsString("tmdisplaymessage");
            String strTimeZoneValue = contentValsObj.getAsString("timezonedetails");
            String cm_InviterDisplayName = "";
            try {
                // The moderator name falls back to the logged-in user when the helper returns ""
                // or the text "null".
                cm_InviterDisplayName = CMManageExistingSessionHelper.getInstance().getBuddyFirstLastName();
                if (cm_InviterDisplayName.equals("") || cm_InviterDisplayName.equals("null")) {
                    cm_InviterDisplayName = BuddyStatusHandler.getInstance().getLoggedInUser();
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[getContentsOfCMInviteMail] Exception : " + e);
            }
            String cm_TimeZoneName = "";
            String cm_Tmdiff = "";
            try {
                JSONObject jsonObj = new JSONObject(strTimeZoneValue);
                cm_TimeZoneName = jsonObj.getString("timezonename");
                cm_Tmdiff = jsonObj.getString("tdiff");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[getContentsOfCMInviteMail] Exception : " + e);
            }
            String cm_Tdiff = "(GMT " + cm_Tmdiff + ") " + cm_TimeZoneName;
            // Start and end strings are parsed as "yyyy-MM-dd HH:mm" and rewritten in 12-hour
            // form, so a time of 14:05 becomes 02:05 PM. parse ignores trailing text, so stored
            // seconds such as "14:05:00" still parse. A date that cannot be parsed aborts the
            // whole body.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            SimpleDateFormat writeSdf = new SimpleDateFormat("MM/dd/yyyy hh:mm a");
            String cm_StartDateTime = cm_StartDate + " " + cm_Starttime;
            String cm_EndDateTime = cm_EndDate + " " + cm_EndTime;
            String strStartDateTime = writeSdf.format(sdf.parse(cm_StartDateTime));
            String sEndDateTime = writeSdf.format(sdf.parse(cm_EndDateTime));
            String cmStartDateAndTime = strStartDateTime + " " + cm_Tdiff;
            String cmEndDateAndTime = sEndDateTime + " " + cm_Tdiff;

            String messageString = "";
            // The text "null" or an empty personal message becomes "". A message that is actually
            // null throws here, so the whole body comes back empty.
            if (messages.equals("null") || messages.equals("")) {
                messages = messageString;
            }
            WSLog.writeInfoLog(TAG, "cm_StartDate : " + cm_StartDate + " cm_Starttime: " + cm_Starttime + " cm_EndDate : " + cm_EndDate + " cm_Endtime : " + cm_EndTime + "  personalMsg : " + messages + " cm_DisplayMsg : " + cm_DisplayMsg);

            if (adHocSheduledFlag.equals("1") || adHocSheduledFlag.equals("3")) {
            } else if (adHocSheduledFlag.equals("2")) {
            }
            contents = "Hello, \n \n" +
                    " I am organizing a ConnectMe Session." +
                    " Please join my ConnectMe Session using the below details." + " \n \n" +
                    "Moderator:  " + cm_InviterDisplayName + " \n \n" +
                    "Session  Title: " + inviterName + " \n \n" +
                    "Session URL: " + CMNewSessionHelper.getInstance().getConnectMeShortUrl(strUrl) +
                    " \n \n" + "ConnectMe Meeting ID: " + strUrl
                    + " \n \n" +
                    "Meeting Start Time: " + cmStartDateAndTime + " \n \n" +
                    "Meeting End Time: " + cmEndDateAndTime;
            // The PIN line is added only when the pin is neither "0" nor empty.
            if (inviteePin.equals("0") || inviteePin.isEmpty()) {

            } else {
                contents = contents +
                        "\n \n ConnectMe Session PIN : " + inviteePin + " (Enter the PIN when prompted)";
            }
            // A sessionid of "0" means no audio bridge. Otherwise the audio section lists the
            // bridge id and each stored dial-in number on its own line. If no numbers are stored,
            // the whole section is left out.
            if (dialOut.equals("0")) {

            } else {
                String didNumber = "";
                String cmDIDNumbers = spObj.getString("CONNECTME_DIDNUMBERS", didNumber);
                if (!cmDIDNumbers.equals("")) {
                    String[] numbers = cmDIDNumbers.split(",");
                    contents = contents +
                            "\n \nAUDIO ONLY: \n " +
                            "\nThe ConnectMe Audio Bridge ID:" + dialOut + "\n \nIf you would like to connect to this ConnectMe session using just audio" +
                            ", please call any of the following numbers.\n\n";
                    for (String number : numbers) {
                        contents +=
                                number + "\n";

                    }
                }
            }
            // The occurrence line, with the display message and GMT offset, is always appended.
            // The personal message follows only when non-empty.
            contents = contents +
                    "\n \nOccurs on : " + cm_DisplayMsg + " " + cm_Tdiff + " ";
            if (!messages.equals("")) {
                contents = contents +
                        " \n \n " + " " + messages;
            }

            contents = contents +
                    "\n \nThanks,\n" + cm_InviterDisplayName;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getContentsOfCMInviteMail] Exception : " + e);
        }
        return contents;
    }

    /**
     * Builds one recipient string from a JSON array of invited contacts. For
     * [{"emailaddress":"A","invitedusergroupid":"5"},{"emailaddress":"","invitedusergroupid":"7"}],
     * direct mail gives " A,", group ids give " 5, 7 ", and group members G1 and G2 make the
     * result " A,G1,G2 ".
     */
    public String getCMSessionInviteContacts(String strContactListObj) {
        String email_adressess = "";
        try {
            JSONArray contactsJsonArray = new JSONArray(strContactListObj);
            String strUserGroupID = "";
            for (int i = 0; i < contactsJsonArray.length(); i++) {
                JSONObject jsonObj = contactsJsonArray.getJSONObject(i);
                if (jsonObj.getString(TAG_EMAILADDRESS) == null || jsonObj.getString(TAG_EMAILADDRESS).equals("")) {

                } else {
                    email_adressess += " " + jsonObj.getString(TAG_EMAILADDRESS) + ",";
                }
                // The group id is read for every contact, even one with no mail address. A contact
                // without this key throws, and the method returns whatever had accumulated up to
                // that point.
                strUserGroupID += " " + jsonObj.getString(TAG_INVITEDUSERGROUPID) + ",";
            }
            // Removes the last comma before the ids go to allEmailAddressOfGroup. An empty array
            // makes this substring throw, so the method returns "".
            strUserGroupID = strUserGroupID.substring(0, strUserGroupID.length() - 1);
            strUserGroupID += " ";
            String groupEmail_adrressess = allEmailAddressOfGroup(strUserGroupID);
            email_adressess += groupEmail_adrressess;
            // Drops the final character, which is a trailing comma or space, and ends the string
            // with a single space. With no group members, " A," becomes " A ".
            email_adressess = email_adressess.substring(0, email_adressess.length() - 1);
            email_adressess += " ";
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getCMSessionInviteContacts] Exception : " + e);
        }
        return email_adressess;
    }

    /**
     * Splits the ids on commas and drops empty pieces, using each remaining piece unchanged as the
     * query parameter. It then gathers the agentid of every member row returned by the local
     * database, for example "G1,G2 ". With no members it returns "", and an exception returns what
     * was gathered so far.
     */
    public String allEmailAddressOfGroup(String strGroupIds) {
        String email_adressess = "";
        try {
            ArrayList<String> groupIdsList = new ArrayList<String>();
            String[] ids = strGroupIds.split(",");
            for (String id : ids) {
                if (!id.equals("")) {
                    groupIdsList.add(id);
                }
            }
            for (int i = 0; i < groupIdsList.size(); i++) {
                String[] params = new String[]{groupIdsList.get(i)};
                String qryGetGroupDetails = ContactsQuery.QUERY_CONTACTS_GROUPS_MEMBERS;
                ArrayList<ContentValues> groupMemberList = UCCDBOperations.getInstance().getLocalList(qryGetGroupDetails, params);
                for (ContentValues member : groupMemberList) {
                    email_adressess += member.getAsString("agentid") + ",";
                }
            }
            if (!email_adressess.isEmpty()) {
                email_adressess = email_adressess.substring(0, email_adressess.length() - 1);
                email_adressess += " ";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[allEmailAddressOfGroup] Exception : " + e);
        }
        return email_adressess;
    }

    /**
     * Subject is "Invitation for ConnectMe Conference" for flags 1 and 3, "...Call" for flag 2,
     * and ends with a trailing space for any other flag. If building recipients or body fails, the
     * mail still opens with that field empty.
     */
    public void doReInviteCMContacts(ContentValues contentValsObj) {
        try {
            String strContactListObj = contentValsObj.getAsString("invitecontacts");
            String adHocSheduledFlag = contentValsObj.getAsString("adhocscheduled_flag");
            String startDate = "Invitation for ConnectMe ";
            String strSessionMode = "";
            String conentMailMessage = "";
            String strContactEmailAddress = "";
            if (adHocSheduledFlag.equals("1") || adHocSheduledFlag.equals("3")) {
                strSessionMode += "Conference";
            } else if (adHocSheduledFlag.equals("2")) {
                strSessionMode += "Call";
            }
            startDate += "" + strSessionMode;
            try {
                strContactEmailAddress = getCMSessionInviteContacts(strContactListObj);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
            }
            try {
                conentMailMessage = getContentsOfCMInviteMail(contentValsObj);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
            }
            // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps. The whole
            // comma-separated recipient string is passed as one element of the address array.
            Intent i = new Intent(Intent.ACTION_SENDTO, Uri
                    .parse("mailto:"));
            String to = strContactEmailAddress;
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
            i.putExtra(Intent.EXTRA_SUBJECT, startDate);
            i.putExtra(Intent.EXTRA_TEXT, conentMailMessage);
            context.startActivity(Intent.createChooser(i, "Chooser Title"));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
        }
    }

    /**
     * Opens the system calendar's insert screen prefilled from the session. Start and end are each
     * assembled from a date parsed as "yyyy-MM-dd" and a time parsed as "HH:mm:ss". A time stored
     * without seconds, such as "14:05", fails to parse, so no calendar screen opens.
     */
    public void addConnectMeCalenderEvent(final ContentValues contentValsObj) {
        try {
            Date startDate = null;
            Calendar cal = null;
            Date startTime = null;
            Calendar cal_start = null;
            Date endTime = null;
            Calendar cal_end = null;
            Date endDate = null;
            Calendar cal_orchanged_end = null;
            startDate = new Date();
            String orig_start_date = contentValsObj.getAsString("startdate");
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            startDate = df.parse(orig_start_date);
            cal = Calendar.getInstance();
            cal.setTime(startDate);
            startTime = new Date();
            String orig_start_time = contentValsObj.getAsString("starttime");
            df = new SimpleDateFormat("HH:mm:ss");
            startTime = df.parse(orig_start_time);
            cal_start = Calendar.getInstance();
            cal_start.setTime(startTime);
            endTime = new Date();
            String orig_end_time = contentValsObj.getAsString("endtime");
            df = new SimpleDateFormat("HH:mm:ss");
            endTime = df.parse(orig_end_time);
            cal_end = Calendar.getInstance();
            cal_end.setTime(endTime);
            endDate = new Date();
            String orig_end_date = contentValsObj.getAsString("enddate");
            df = new SimpleDateFormat("yyyy-MM-dd");
            endDate = df.parse(orig_end_date);
            cal_orchanged_end = Calendar.getInstance();
            cal_orchanged_end.setTime(endDate);
            int scheduleStartDateYear = cal.get(Calendar.YEAR);
            int scheduleStartDateMonth = cal.get(Calendar.MONTH);
            int scheduleStartDateDay = cal.get(Calendar.DAY_OF_MONTH);
            int scheduleStartDateHour = cal_start.get(Calendar.HOUR_OF_DAY);
            int scheduleStartDateMinute = cal_start.get(Calendar.MINUTE);
            int scheduleEndDateYear = cal_orchanged_end.get(Calendar.YEAR);
            int scheduleEndDateMonth = cal_orchanged_end.get(Calendar.MONTH);
            int scheduleEndDateDay = cal_orchanged_end.get(Calendar.DAY_OF_MONTH);
            int scheduleEndDateHour = cal_end.get(Calendar.HOUR_OF_DAY);
            int scheduleEndDateMinute = cal_end.get(Calendar.MINUTE);
            //Calendar created
            Calendar startCal = Calendar.getInstance();
            // set with five fields leaves the seconds and milliseconds of the moment getInstance
            // was called, and interprets the fields in the device's default time zone.
            startCal.set(scheduleStartDateYear, scheduleStartDateMonth, scheduleStartDateDay, scheduleStartDateHour, scheduleStartDateMinute);
            Calendar endCal = Calendar.getInstance();
            endCal.set(scheduleEndDateYear, scheduleEndDateMonth, scheduleEndDateDay, scheduleEndDateHour, scheduleEndDateMinute);

            String strContactListObj = contentValsObj.getAsString("invitecontacts");
            String conentMailMessage = "";
            String emailAddresses = "";
            try {
                // Both calls share one try, so a failure while building recipients also leaves the
                // description empty.
                emailAddresses = getCMSessionInviteContacts(strContactListObj);
                conentMailMessage = getContentsOfCMInviteMail(contentValsObj);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[addConnectMeCalenderEvent] Exception : " + e);
            }

            String recurrenceFlag = contentValsObj.getAsString("recurrenceflag");
            String cm_reminder = contentValsObj.getAsString("reminder");
            String scheduleRecurrenceType = contentValsObj.getAsString("enddatetype");
            //openIntentCalendar
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.item/event");
            intent.setData(CalendarContract.Events.CONTENT_URI);
            // Reminder extras are added only when the reminder is neither empty nor "0". The
            // minutes are passed as the stored string.
            if (cm_reminder.equals("") || cm_reminder.equals("0")) {

            } else {
                intent.putExtra(CalendarContract.Calendars.ALLOWED_REMINDERS, "METHOD_DEFAULT");
                intent.putExtra(CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.METHOD_ALERT);
                intent.putExtra(CalendarContract.Reminders.MINUTES, cm_reminder);
            }
            if (recurrenceFlag.equals("1")) {
                switch (scheduleRecurrenceType) {
                    case "1": {
                    }
                    break;
                    case "2": {
                    }
                    break;
                    case "3": {
                    }
                    break;
                }
            } else if (recurrenceFlag.equals("2")) {
            } else if (recurrenceFlag.equals("7")) {
            }
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startCal.getTimeInMillis());
            // Sessions whose flag is not "1" end at the stored end date and time. Ad hoc sessions
            // keep the stored end month, day and time but move to the current year plus 20, so a
            // current year Y gives an end in year Y+20.
            if (!contentValsObj.getAsString("adhocscheduled_flag").equals("1")) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endCal.getTimeInMillis());
            } else {
                Calendar nowCalendar = Calendar.getInstance();
                int currentYear = nowCalendar.get(Calendar.YEAR);
                Calendar adhocEndcal = Calendar.getInstance();
                int adhocEndYear = currentYear + 20;
                adhocEndcal.set(adhocEndYear, scheduleEndDateMonth, scheduleEndDateDay, scheduleEndDateHour, scheduleEndDateMinute);
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, adhocEndcal.getTimeInMillis());
            }
            intent.putExtra(CalendarContract.Events.ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.TITLE, contentValsObj.getAsString("displayname"));
            intent.putExtra(CalendarContract.Events.DESCRIPTION, conentMailMessage);
            intent.putExtra(CalendarContract.Events.HAS_ALARM, true);
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            // Recipients go in as a single comma-separated String, not as an array.
            intent.putExtra(Intent.EXTRA_EMAIL, emailAddresses);
            context.startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addConnectMeCalenderEvent] Exception : " + e);
        }
    }

    /**
     * Opens the stream screen for the session's sid, titled by its display name under "tname". No
     * activity transition animation is played.
     */
    private void openStream(ContentValues cvObj) {
        try {
            WSLog.writeErrLog(TAG, "[openStream] cvObj " + cvObj);
            String displayName = cvObj.getAsString("displayname");
            String sid = cvObj.getAsString("sid");
            Intent intent = new Intent(context, StreamsActivity.class);
            intent.putExtra("tname", displayName);
            intent.putExtra("sid", sid);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            context.startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[openStream] Exception : " + e);
        }
    }
}
