/*
 * Backs an expandable contact picker with up to three groups: online contacts, offline contacts
 * and imported phone contacts. updateBuddiesMap builds the groups from ContactsHandler's contacts
 * or from the current search hits, drops any entry that is in the active-user list, and sorts the
 * rest into online or offline by BuddyStatusHandler status. Tapping an online or offline row
 * toggles its checkbox and adds or removes that contact in a WSCab contextual action bar, whose
 * listener passes refresh and add events on to CMAddUserActivity. searchContacts filters by agent
 * id or name and rebuilds the groups, and each group's expand or collapse state is saved in
 * WSSharePreferences only while no search text is set.
 */
package com.veldarix.mobile.adapters.connectme;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.connectme.CMAddUserActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSCab;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

public class CMAddUserAdapter extends BaseExpandableListAdapter {

    private String TAG = com.veldarix.mobile.adapters.connectme.CMAddUserAdapter.class.getCanonicalName();
    private ImageLoader imageLoader = null;
    private ArrayList<ContentValues> userList = new ArrayList<ContentValues>();
    private ArrayList<ContentValues> importedList = new ArrayList<ContentValues>();
    private ArrayList<ContentValues> onlineUserList = new ArrayList<ContentValues>();
    private ArrayList<ContentValues> offlineUserList = new ArrayList<ContentValues>();
    private String strSearchText = "";
    private ExpandableListView expandableListView = null;
    private CMAddUserActivity activity = null;
    public Activity mActivity = null;
    /**
     * Order matters here. Indexes 0, 1 and 2 match the group switch in getChildView and
     * getChildrenCount, and each header text forms the preference key "WS_GROUP_" + header that
     * remembers whether that group is collapsed.
     */
    public String[] headers = {WorldsmartConstants.PRODUCT_NAME + " Online Contacts", WorldsmartConstants.PRODUCT_NAME + " Offline Contacts", "Contacts"};
    /**
     * Set through setRequestType; getGroupCount uses it to decide whether the third group appears.
     */
    public int iRequestType = -1;
    /**
     * Holds the currently selected contacts. Checkboxes are drawn from wsCab.isExist, so the
     * selection survives row recycling and regrouping.
     */
    private WSCab wsCab = null;
    private CMAddUserAdapter.WSCabListener wsCabListener = new CMAddUserAdapter.WSCabListener();
    /**
     * True while a non-empty search is active; searchContacts uses it to know whether clearing the
     * query must restore the full list.
     */
    boolean isSearchEnabled = false;
    /**
     * This is the working list, holding either the full contact set or the current search hits;
     * updateBuddiesMap(true) moves it into userList and empties it.
     */
    public ArrayList<ContentValues> alistData = new ArrayList<ContentValues>();
    /**
     * Snapshot of the full contact list; searchForBuddy filters against it, and clearing a search
     * restores from it.
     */
    public ArrayList<ContentValues> alistData_Search = new ArrayList<ContentValues>();
    /**
     * Contacts to leave out of every group. The constructor assigns the caller's list by
     * reference.
     */
    private ArrayList<ContentValues> activeUserList = new ArrayList<ContentValues>();

    public CMAddUserAdapter(CMAddUserActivity activity, ExpandableListView expandableListView, ArrayList<ContentValues> arrDataList) {
        this.expandableListView = expandableListView;
        this.activity = activity;
        imageLoader = new ImageLoader(activity.getApplicationContext());
        // The search menu item is the only CAB option registered. The groups are built at once,
        // from whatever ContactsHandler holds at that moment.
        int[] options = {R.id.menu_search};
        wsCab = new WSCab(activity);
        wsCab.setOptions(options);
        wsCab.setWSCabEventsListener(wsCabListener);
        activeUserList = arrDataList;
        updateBuddiesMap(false);
    }

    public void setRequestType(int type) {
        iRequestType = type;
    }

    public void setActivity(Activity activityObj) {
        mActivity = activityObj;
    }

    /**
     * this method is used to update the Buddy List
     */
    public void updateBuddiesMap(Boolean fromSearch) {
        try {
            userList.clear();
            onlineUserList.clear();
            offlineUserList.clear();
            // With fromSearch, the search hits in alistData become the source and alistData is
            // emptied. Otherwise the source is ContactsHandler's full list, which is also copied
            // into alistData and alistData_Search.
            if (fromSearch) {
                userList.addAll(alistData);
                alistData.clear();
            } else {
                alistData_Search.clear();
                userList.addAll(ContactsHandler.getInstance().contactsArrayList);
                alistData.addAll(ContactsHandler.getInstance().contactsArrayList);
                alistData_Search.addAll(ContactsHandler.getInstance().contactsArrayList);
            }
            try {
                // ArrayList.remove matches by equals and removes only the first equal entry.
                // Failures in this loop are ignored, so grouping still runs afterwards.
                for (ContentValues contentValues : activeUserList) {
                    if (userList.contains(contentValues)) {
                        userList.remove(contentValues);
                    }
                    if (onlineUserList.contains(contentValues)) {
                        onlineUserList.remove(contentValues);
                    }
                    if (offlineUserList.contains(contentValues)) {
                        offlineUserList.remove(contentValues);
                    }
                    if (alistData.contains(contentValues)) {
                        alistData.remove(contentValues);
                    }
                    if (alistData_Search.contains(contentValues)) {
                        alistData_Search.remove(contentValues);
                    }
                }
            } catch (Exception ex) {
            }


            for (ContentValues content : userList) {
                String agentId = content.getAsString("agentid");
                String status = BuddyStatusHandler.getInstance().getBuddyStatus(agentId);
                // A status containing "#" keeps only the text after the first "#"; for example
                // "2#Busy" becomes "Busy".
                if (status.indexOf("#") != -1) {
                    String[] arr = status.split("#");
                    status = arr[1];
                }

                // The order of checks decides the group. "On Mobile" and "Appear Offline" go
                // online even though the latter contains "Offline". Plain "Offline" and "Pending"
                // go offline. Any other status, such as "Busy", counts as online.
                if (status.indexOf("On Mobile") != -1) {
                    onlineUserList.add(content);
                } else if (status.indexOf("#") != -1) {
                    onlineUserList.add(content);
                } else if (status.indexOf("Appear Offline") != -1) {
                    onlineUserList.add(content);
                } else if (status.indexOf("Offline") != -1) {
                    offlineUserList.add(content);
                } else if (status.equalsIgnoreCase("Pending")) {
                    offlineUserList.add(content);
                } else {
                    onlineUserList.add(content);
                }


            }
            // Imported contacts are not filtered by the search or by the active users; they are
            // reloaded in full on each rebuild.
            importedList.clear();
            importedList.addAll(ImportedContactsHandler.getInstance().contactList);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateBuddiesMap] Exceptiion : " + ex);
        }
    }


    public String getSearchString() {
        return strSearchText;
    }


    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        try {

            // During a search, getGroupView force-expands every group, so saving the state here
            // would overwrite the user's stored choice.
            if (!strSearchText.isEmpty()) {
                return;
            }
            // A stored true means collapsed. onGroupExpanded removes the key, and getGroupView
            // reads it back.
            WSSharePreferences.getInstance().setBoolParam("WS_GROUP_" + headers[groupPosition], true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onGroupCollapsed : " + e);
        }

    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        try {

            if (!strSearchText.isEmpty()) {
                return;
            }
            WSSharePreferences.getInstance().removeParam("WS_GROUP_" + headers[groupPosition]);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onGroupExpanded : " + e);
        }

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Children are looked up by position from the group lists inside getChildView, so no child
        // object is returned here.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id encodes group and child; for example group 1, child 5 gives 1005. Ids stay
        // distinct only while a group has fewer than 1000 children.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        try {
            // instanceof is false for null, so this check only lets a non-null recycled view pass
            // unchanged.
            if (!(convertView instanceof View)) {
                convertView = null;
            }
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.buddygroupview, parent,
                        false);
            }
            TextView txtGroupName = (TextView) convertView
                    .findViewById(R.id.txt_group);
            txtGroupName.setText(headers[groupPosition]);
            ImageView groupImage = (ImageView) convertView.findViewById(R.id.groupexpcol);
            groupImage.setImageResource(isExpanded ? R.drawable.collapse : R.drawable.expand);
            // The stored state is re-applied every time a header is drawn. With no search text the
            // saved flag decides; during any search every group is expanded so the hits stay
            // visible.
            if (strSearchText.isEmpty()) {
                if (WSSharePreferences.getInstance().getBoolParam("WS_GROUP_" + headers[groupPosition])) {
                    expandableListView.collapseGroup(groupPosition);
                } else {
                    expandableListView.expandGroup(groupPosition);
                }
            } else {
                expandableListView.expandGroup(groupPosition);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getGroupView] Exception : " + ex);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        try {
            if (!(convertView instanceof View)) {
                convertView = null;
            }
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.buddyview, parent,
                        false);
            }
            (convertView.findViewById(R.id.img_status)).setVisibility(View.GONE);
            // The status image was hidden just above because a recycled row may still show it; the
            // online and offline binders show it again. The group index picks both the source list
            // and the binder.
            switch (groupPosition) {
                case 0:
                    onineShowContact(childPosition, convertView);
                    break;
                case 1:
                    offineShowContact(childPosition, convertView);
                    break;
                case 2:
                    showImpotedContact(childPosition, convertView);
                    break;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in  getChildView: " + ex);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the size of the matching list; any index outside 0 to 2 gives 0.
        switch (groupPosition) {
            case 0:
                try {
                    return onlineUserList.size();
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[getChildrenCount] Exception : " + ex);
                }
                break;
            case 1:
                try {
                    return offlineUserList.size();
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[getChildrenCount] Exception : " + ex);
                }
                break;
            case 2:
                try {
                    return importedList.size();
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[getChildrenCount] Exception : " + ex);
                }
                break;


        }
        return 0;
    }

    @Override
    public String getGroup(int groupPosition) {
        try {
            return headers[groupPosition];
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getGroup] Exception : " + ex);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        try {
            // -1 keeps all three headers. Any other request type reports 2 groups, so the imported
            // "Contacts" group is never shown.
            if (iRequestType == -1) {
                return headers.length;
            } else {
                return 2;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getGroupCount] Exception : " + ex);
        }
        return 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Uses the same times-1000 scheme as getChildId.
        return groupPosition * 1000;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Binds an online row. The checkbox reflects wsCab membership, and a row tap flips the
     * checkbox and then passes the new state to processSelectedData. A null entry returns early;
     * an out-of-range position throws and is logged.
     */
    private void onineShowContact(int pos, View layout) {
        try {
            ContentValues buddyDetails = onlineUserList.get(pos);
            if (buddyDetails == null) {
                return;
            }
            final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.chkBox);
            if (wsCab.isExist(buddyDetails)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

            (layout.findViewById(R.id.img_status)).setVisibility(View.VISIBLE);
            makeBuddyVisible(layout, buddyDetails);
            // A final reference, so the click listener keeps the contact that was bound at this
            // moment.
            final ContentValues messageData = buddyDetails;
            ((RelativeLayout) layout.findViewById(R.id.buddyonelayout)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                    } else {
                        checkbox.setChecked(true);
                    }
                    processSelectedData(checkbox, messageData);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showContact] Exception : " + ex);
        }
    }


    /**
     * Works the same way as onineShowContact but reads from offlineUserList.
     */
    private void offineShowContact(int pos, View layout) {
        try {
            ContentValues buddyDetails = offlineUserList.get(pos);
            if (buddyDetails == null) {
                return;
            }
            final CheckBox checkbox = (CheckBox) layout.findViewById(R.id.chkBox);
            if (wsCab.isExist(buddyDetails)) {
                checkbox.setChecked(true);
            } else {
                checkbox.setChecked(false);
            }

            (layout.findViewById(R.id.img_status)).setVisibility(View.VISIBLE);
            makeBuddyVisible(layout, buddyDetails);
            final ContentValues messageData = buddyDetails;
            ((RelativeLayout) layout.findViewById(R.id.buddyonelayout)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (checkbox.isChecked()) {
                        checkbox.setChecked(false);
                    } else {
                        checkbox.setChecked(true);
                    }
                    processSelectedData(checkbox, messageData);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showContact] Exception : " + ex);
        }
    }

    /**
     * A checked box adds the contact to the CAB selection and an unchecked one removes it. showCAB
     * runs in both cases so the action bar reflects the new selection.
     */
    private void processSelectedData(CheckBox chkbox, ContentValues messageData) {
        try {
            if (chkbox.isChecked()) {
                wsCab.setItem(messageData);
            } else {
                wsCab.removeItem(messageData);
            }
            wsCab.showCAB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in processSelectedData -->" + e);
        }
    }

    public WSCab getWSCab() {
        return wsCab;
    }

    /**
     * Only notifyAdapter and add do anything; the other callbacks are empty for this picker.
     */
    public class WSCabListener implements WSCab.WSCabEventsListener {

        public void tempTeam() {
        }

        public void teamArchive() {
        }

        public void teamDelete() {
        }

        public void teamHide() {
        }

        public void delete() {
        }

        public void permanentDelete() {
        }

        public void doRestore() {
        }

        public void doFavourite() {
        }

        public void doUnFavourite() {
        }

        public void doSelectAll() {
        }

        public void doDeselectAll() {
        }

        public void reShare() {
        }

        public void rename() {
        }

        public void forward() {
        }

        public void clearCab() {
        }

        public void extraData(ContentValues data) {
            int id = data.getAsInteger("id");

        }

        /**
         * Redraws the rows so the checkboxes match the CAB selection, then refreshes the
         * activity's participant heads.
         */
        public void notifyAdapter() {
            notifyDataSetChanged();
            activity.showParticipantHeads();

        }

        @Override
        public void add() {
            activity.addMembersToGroup();
        }

        @Override
        public void export() {

        }

        public void addReadOnlyParticipants() {
        }

    }


    /**
     * Imported rows get no checkbox handling or click listener here. The status slot shows the
     * phone-contacts icon and the subtitle shows the phone number.
     */
    private void showImpotedContact(int pos, View layout) {
        try {
            ContentValues buddyDetails = importedList.get(pos);
            if (buddyDetails == null) {
                return;
            }
            ImageView statusImage = (ImageView) layout.findViewById(R.id.img_status);
            statusImage.setVisibility(View.VISIBLE);
            statusImage.setImageResource(R.drawable.ic_phonecontacts);
            ((TextView) layout
                    .findViewById(R.id.txt_headername))
                    .setText(ImportedContactsHandler.getInstance().getName(buddyDetails));
            ((TextView) layout.findViewById(R.id.txt_header_status)).setText(ImportedContactsHandler.getInstance().getPhoneNumber(buddyDetails));
            ImageView img = ((ImageView) layout.findViewById(R.id.img_buddy));
            imageLoader.displayContactImage(null, img);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showImpotedContact] Exception : " + ex);
        }
    }

    private void makeBuddyVisible(View layout, ContentValues buddyDetails) {
        try {

            // A nonzero value appends "- " plus the extension; for example name "Ana" with
            // extension "204" gives "Ana- 204".
            int showExtention = WSSharePreferences.getInstance().getIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION");
            String conatctName = ContactsHandler.getInstance().getAgentName(buddyDetails);

            // While a search is active, the same label is shown with the search text highlighted.
            if (!strSearchText.isEmpty()) {
                ((TextView) layout
                        .findViewById(R.id.txt_headername))
                        .setText(UCCHelper.getInstance().highlightTextInSearch(conatctName + (showExtention != 0 ? "- " + buddyDetails.getAsString("extension") : ""), strSearchText));
            } else {

                ((TextView) layout
                        .findViewById(R.id.txt_headername))
                        .setText(conatctName + (showExtention != 0 ? "- " + buddyDetails.getAsString("extension") : ""));


            }
            String agentId = buddyDetails.getAsString("agentid");
            String status = BuddyStatusHandler.getInstance().getBuddyStatus(agentId);

            // Applies the same "#" stripping as updateBuddiesMap, so setBuddyStatusImage receives
            // "Busy" rather than "2#Busy".
            if (status.indexOf("#") != -1) {
                String[] arr = status.split("#");
                status = arr[1];
            }

            setBuddyStatusImage(buddyDetails.getAsString("agentid"), status, (ImageView) layout.findViewById(R.id.img_status), (TextView) layout.findViewById(R.id.txt_header_status));
            ImageView img = ((ImageView) layout.findViewById(R.id.img_buddy));
            imageLoader.displayBuddyImage(buddyDetails.getAsString("agentid"), img);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in makeBuddyVisible :: " + ex);
        }
    }

    /**
     * this method is used to set the status image
     */
    public void setBuddyStatusImage(final String strChatUserID, String strChatUserStatus, ImageView booleanImageView, TextView statusText) {
        try {
            // The icon comes from MessengerHelper using the user and the status. The text shows
            // exactly "On Mobile" for any status containing it, shows the part after "#" if one is
            // present, shows "Appear Offline" as "Offline", and otherwise shows the status
            // unchanged.
            booleanImageView.setImageResource(MessengerHelper.getInstance().getBuddyStatusImage(strChatUserID, strChatUserStatus));
            if (strChatUserStatus.indexOf("On Mobile") != -1) {
                statusText.setText("On Mobile");
            } else if (strChatUserStatus.indexOf("#") != -1) {
                String[] arr = strChatUserStatus.split("#");
                statusText.setText(arr[1]);
            } else if (strChatUserStatus.indexOf("Appear Offline") != -1) {
                strChatUserStatus = "Offline";
                statusText.setText(strChatUserStatus);
            } else if (strChatUserStatus.equalsIgnoreCase("Pending")) {
                strChatUserStatus = "Pending";
                statusText.setText(strChatUserStatus);
            } else {
                statusText.setText(strChatUserStatus);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setBuddyStatusImage] Exception : " + ex);
        }
    }

    public void searchContacts(String mString) {
        try {


            // A null query is ignored. The query is stored lower-cased because searchForBuddy
            // compares lower-cased fields, and any non-empty value makes getGroupView and the
            // collapse handlers treat the list as being searched.
            if (mString == null) {
                return;
            }
            mString = mString.toLowerCase();
            strSearchText = mString;
            if (!mString.isEmpty()) {
                isSearchEnabled = true;
                searchForBuddy(mString);
            } else {
                // Leaving a search: alistData is reloaded from the snapshot,
                // updateBuddiesMap(true) uses and clears it while rebuilding the groups, and the
                // second addAll refills it.
                if (isSearchEnabled) {
                    alistData.clear();
                    alistData.addAll(alistData_Search);
                    updateBuddiesMap(true);
                    alistData.addAll(alistData_Search);
                    notifyDataSetChanged();
                } else {
                    // When no search was active, the snapshot is refreshed from the current
                    // working list instead.
                    alistData_Search.clear();
                    alistData_Search.addAll(alistData);
                }
                isSearchEnabled = false;
            }
        } catch (
                Exception e) {
            com.veldarix.mobile.util.WSLog.writeErrLog(TAG, "Exception in searchContacts : " + e);
        }
    }

    private void searchForBuddy(String mString) {
        try {
            alistData.clear();
            ArrayList<ContentValues> arrData = new ArrayList<ContentValues>();
            // An entry matches if its lower-cased agent id contains the query, or if "first last"
            // or "last first" does; for example "smith j" matches John Smith through "smith john".
            for (ContentValues data : alistData_Search) {
                String userId = data.getAsString("agentid").toLowerCase();
                if (userId.contains(mString)) {
                    arrData.add(data);
                } else {
                    String fName = data.getAsString("firstname").toLowerCase();
                    String lName = data.getAsString("lastname").toLowerCase();
                    String displayName = fName + " " + lName;
                    if (displayName.contains(mString)) {
                        arrData.add(data);
                    } else {
                        displayName = lName + " " + fName;
                        if (displayName.contains(mString))
                            arrData.add(data);
                    }
                }
            }

            // Hits replace alistData; with no hits, alistData stays empty from the clear at the
            // top.
            if (arrData != null && arrData.size() > 0) {
                alistData.clear();
                alistData.addAll(arrData);
            }
            // Passes flag 1 to the activity when nothing matched and 0 when there are hits.
            if (alistData.size() == 0) {
                activity.set_NoConatsctsFound_Text(mString, 1);

            } else if (alistData.size() > 0) {
                activity.set_NoConatsctsFound_Text(mString, 0);
            }
            // Rebuilds the online and offline groups from the hits only; the imported group is not
            // filtered.
            updateBuddiesMap(true);
            notifyDataSetChanged();
        } catch (Exception e) {
            com.veldarix.mobile.util.WSLog.writeErrLog(TAG, "Exception in searchForBuddy :: " + e);
        }
    }

    /**
     * this method is used to expand the expand list view
     */
    public void expandAll() {
        try {
            // Only asks for a redraw. getGroupView then expands each group according to its saved
            // state or the active search.
            notifyDataSetChanged();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[expandAll] Exception : " + ex);
        }
    }

}
