/*
 * Shows an expandable list with one group per title in
 * WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS. The title "Favorites" is backed by ContentValues
 * rows copied from ContactsHandler, and "Speed Dials" by a JSONArray taken from StreamHandler.
 * refreshAdapter fills both sources; until it runs, the favorites list is empty and the speed-dial
 * array is null. Collapsing a group stores a flag in WSSharePreferences under "WS_GROUP_" plus its
 * title, and getGroupView reapplies that flag each time it draws the group. Child rows attach
 * listeners that open a chat or a profile, start a call through SoftPhoneHandler after an audio
 * permission check, or show a long-press menu that toggles favorite status or creates a temporary
 * team.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.MessengerHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesAndSpeedDialAdapter extends BaseExpandableListAdapter {
    private static final String TAG = FavoritesAndSpeedDialAdapter.class.getCanonicalName();
    Context mContext;
    /**
     * The list this adapter drives. getGroupView calls expandGroup or collapseGroup on it to
     * restore each group's saved state.
     */
    ExpandableListView elFavAndSpeedDial;
    /**
     * Holds its own copy of the favorite rows. Later additions to or removals from
     * ContactsHandler's list only show up after another refreshAdapter call.
     */
    ArrayList<ContentValues> favoritesList = new ArrayList<>();
    /**
     * Null until the first refreshAdapter call, so getChildrenCount reports zero speed-dial rows
     * before then.
     */
    JSONArray speedDialJSONArray;
    private ImageLoader imageLoader;

    public FavoritesAndSpeedDialAdapter(Context context, ExpandableListView FavoritesAndSpeedDialExpandListView) {
        this.mContext = context;
        this.elFavAndSpeedDial = FavoritesAndSpeedDialExpandListView;
        imageLoader = new ImageLoader(mContext);
    }

    /**
     * Reloads both sources and then notifies the list, so every group and child row is rebuilt
     * from the new data.
     */
    public void refreshAdapter() {
        favoritesList.clear();
        favoritesList.addAll(ContactsHandler.getInstance().favoriteContactList);

        speedDialJSONArray = new JSONArray();
        speedDialJSONArray = StreamHandler.getInstance().getSpeedDialDetails();

        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS.length;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts by tab title rather than by position. A title that matches neither case, or a
        // source that is still null, gives zero rows.
        int count = 0;
        String groupName = WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS[groupPosition];
        switch (groupName) {
            case "Favorites":
                if (favoritesList != null) {
                    count = favoritesList.size();
                }
                break;
            case "Speed Dials":
                if (speedDialJSONArray != null) {
                    count = speedDialJSONArray.length();
                }
                break;
            default:
                break;
        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS[groupPosition];
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns a ContentValues for a favorite, or the element at that index for a speed dial.
        // It returns Integer 0 when the speed-dial array is null. An index out of range throws
        // inside the try, which is logged, and the method returns null.
        try {
            Object obj = null;
            String orgName = WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS[groupPosition];
            switch (orgName) {
                case "Favorites":
                    if (favoritesList != null) {
                        obj = favoritesList.get(childPosition);
                    }
                    break;
                case "Speed Dials":
                    if (speedDialJSONArray != null) {
                        obj = speedDialJSONArray.get(childPosition);
                    } else {
                        obj = 0;
                    }
                default:
                    break;
            }
            return obj;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getChild] Exception : " + e);
        }
        return null;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
        // Records a collapse as true under a key such as "WS_GROUP_Favorites". getGroupView reads
        // the same key.
        WSSharePreferences.getInstance().setBoolParam("WS_GROUP_" + WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS[groupPosition], true);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
        // Deletes the collapse marker, so the next getGroupView no longer finds the stored true
        // value.
        WSSharePreferences.getInstance().removeParam("WS_GROUP_" + WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS[groupPosition]);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids restart at zero in each group, so they are unique only within a group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.buddygroupview, parent, false);
        }
        String titleString = (String) getGroup(groupPosition);
        final TextView txtGroup = (TextView) convertView.findViewById(R.id.txt_group);
        final ImageView addSpeedDial = (ImageView) convertView.findViewById(R.id.iv_team_more);
        final TextView tvNoContactFound = (TextView) convertView.findViewById(R.id.no_contact_found);

        txtGroup.setText(titleString);
        // Position 1 is treated as the speed-dial group. Its add button shows only while it holds
        // fewer than 10 entries: with 9 entries the button shows, and with 10 it is hidden.
        if (groupPosition == 1 && getChildrenCount(groupPosition) < 10) {
            addSpeedDial.setVisibility(View.VISIBLE);
            addSpeedDial.setImageResource(R.drawable.add);
        } else {
            addSpeedDial.setVisibility(View.GONE);
        }

        ImageView imgExpCol = convertView.findViewById(R.id.groupexpcol);
        imgExpCol.setImageResource(isExpanded ? R.drawable.collapse : R.drawable.expand);

        // The empty-state text appears only for an expanded group with zero children. Position 0
        // gets the favorites message, and any other position gets the speed-dial one.
        tvNoContactFound.setVisibility(isExpanded && getChildrenCount(groupPosition) == 0 ? View.VISIBLE : View.GONE);
        tvNoContactFound.setText(mContext.getString(groupPosition == 0 ? R.string.txt_no_favorites_found : R.string.txt_no_speed_dial_found));

        // The listener is attached even when the button is hidden. It can only fire while the
        // speed-dial group shows the button.
        addSpeedDial.setOnClickListener(view -> DialogUtils.getDialogInstance().showSpeedDialInputFieldsToSave(mContext, null));
        // Reapplies the saved state on every draw, so a group the user collapsed stays collapsed
        // across refreshes and view recycling. Any value other than a stored true expands the
        // group.
        if (WSSharePreferences.getInstance().getBoolParam("WS_GROUP_" + WorldsmartConstants.FAVORITES_SPEEDDAIL_TABS[groupPosition])) {
            elFavAndSpeedDial.collapseGroup(groupPosition);
        } else {
            elFavAndSpeedDial.expandGroup(groupPosition);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        View view;
        // Inflates a fresh row on each call without reusing convertView. It then hides the
        // buddy-row widgets that favorites do not use and shows the dial icon.
        if (groupPosition == 0) {
            view = LayoutInflater.from(mContext).inflate(R.layout.buddyview, parent, false);
            view.findViewById(R.id.rl_buddy_main_layout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_activecall_layout).setVisibility(View.GONE);
            view.findViewById(R.id.img_status).setVisibility(View.GONE);
            view.findViewById(R.id.iv_team_more).setVisibility(View.GONE);
            view.findViewById(R.id.imported_contact_type_icon).setVisibility(View.GONE);
            view.findViewById(R.id.select_buddy_checkbox).setVisibility(View.GONE);
            view.findViewById(R.id.ivDialNumber).setVisibility(View.VISIBLE);

            showFavoritesChildViews(view, childPosition);
        } else {
            // Speed-dial rows show only the display layout, not the create layout, and have their
            // card background made transparent.
            view = LayoutInflater.from(mContext).inflate(R.layout.adapter_speed_dial_view, parent, false);
            view.findViewById(R.id.llSpeedDialCreateLayout).setVisibility(View.GONE);
            view.findViewById(R.id.llSpeedDialLayout).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cardLayout).setBackgroundColor(Color.TRANSPARENT);

            showSpeedDialChildViews(view, childPosition);
        }
        return view;
    }

    private void showSpeedDialChildViews(View view, int childPosition) {
        try {

            JSONObject speedDialObj = speedDialJSONArray.getJSONObject(childPosition);
            ImageView ivDialNumber = view.findViewById(R.id.ivDialNumber);
            CustomTextView tvAduniNameDial = view.findViewById(R.id.txtAliasNameDial);
            CustomTextView tvAduniNumberDial = view.findViewById(R.id.txtPhoneNumberDial);
            CustomTextView tvSpeedDailNumberDial = view.findViewById(R.id.txtSpeedDialNumberDial);

            // A missing key shows as empty text instead of throwing. A bad index or an entry that
            // is not an object is caught by the outer handler.
            tvSpeedDailNumberDial.setText(speedDialObj.has("digit") ? speedDialObj.getString("digit") : "");
            tvAduniNumberDial.setText(speedDialObj.has("extension") ? speedDialObj.getString("extension") : "");
            tvAduniNameDial.setText(speedDialObj.has("aliasName") ? speedDialObj.getString("aliasName") : "");

            // The row index is kept in the view tag and parsed back on click to reread the entry.
            // The call therefore uses whatever speedDialJSONArray holds at that index at tap time,
            // including after a refresh.
            ivDialNumber.setTag(childPosition);
            ivDialNumber.setOnClickListener(v -> {

                try {
                    int tagPos = Integer.parseInt(v.getTag().toString());
                    JSONObject speedDialDetailsObj = speedDialJSONArray.getJSONObject(tagPos);
                    // Without audio-call permission, the tap only requests it and stops. Once
                    // permission is granted, the user must tap again.
                    if (!PermissionUtil.isPermissionGranted(mContext, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                        PermissionManager.getPermissionInstance().checkPermissionAndASk(mContext, PermissionManager.getPermissionInstance().getAudioCallPermission());
                        return;
                    }

                    // Passes the message to show when the extension is an emergency number. A true
                    // result aborts the call.
                    if (UtilStreamHandler.getInstance().isEmergencyCallNumber(speedDialDetailsObj.getString("extension"), "911 service is not available from this screen. Use the Dialpad to dial 911.")) {
                        return;
                    }

                    // NUMBERS holds the agent phone numbers for the extension as a string, and
                    // CALL_TO_NUMBER holds the extension itself. Both go to SoftPhoneHandler with
                    // false as the third argument, where the favorites dialer passes true.
                    JSONObject callData = new JSONObject();
                    callData.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(speedDialDetailsObj.getString("extension")).toString());
                    callData.put("CALL_TO_NUMBER", speedDialDetailsObj.getString("extension"));
                    SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(mContext, callData, false, -1);

                } catch (JSONException e) {
                    WSLog.writeErrLog(TAG, "[showSpeedDialChildViews] Exception : " + e);
                }

            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[ShowSpeedDialChildViews] Exception : " + e);
        }
    }

    private void showFavoritesChildViews(View view, int childPosition) {
        try {
            CustomTextView txtHeader = view.findViewById(R.id.txt_headername);
            final ImageView imgBuddy = view.findViewById(R.id.img_buddy);
            final RelativeLayout buddyLayout = view.findViewById(R.id.buddylaout);
            final ImageView ivDialNumber = view.findViewById(R.id.ivDialNumber);
            // Reads the row's ContentValues once. Every listener below closes over this same
            // object, so the long-press favorite toggle edits it in place.
            ContentValues detailsContentValues = favoritesList.get(childPosition);
            String strBuddyName = ContactsHandler.getInstance().getAgentName(detailsContentValues);
            String strBuddyid = detailsContentValues.getAsString("agentid");
            WSSharePreferences preferences = WSSharePreferences.getInstance();
            // A SHOW_EXTENSION value of 0 hides the extension, and any other value appends "- "
            // and the extension. For example, the name Ann with extension 201 gives "Ann- 201".
            int sharedPrefsValue = preferences.getIntParam("allinonedetails.settings.mobilesettings.generalsettings.settings.SHOW_EXTENSION");
            String strExtension = sharedPrefsValue == 0 ? "" : "- " + detailsContentValues.getAsString("extension");
            txtHeader.setText(MessageFormat.format("{0}{1}", strBuddyName, strExtension));

            // The status icon and text come from BuddyStatusHandler, keyed by agent id.
            setBuddyStatusImage(strBuddyid, view);
            imageLoader.displayBuddyImage(strBuddyid, imgBuddy);

            // Tapping the row opens StreamsActivity as a direct chat, passing the row's sid and
            // agent id.
            buddyLayout.setOnClickListener(v -> {
                Intent intent = new Intent(mContext, StreamsActivity.class);
                Bundle b = new Bundle();
                b.putString("sid", detailsContentValues.getAsString("sid"));
                b.putBoolean("direct", true);
                b.putString("tname", detailsContentValues.getAsString("agentid"));
                intent.putExtras(b);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                mContext.startActivity(intent);
            });

            buddyLayout.setOnLongClickListener(v -> {
                showOptionsForLongClick(v, detailsContentValues);
                return true;
            });

            // Opens the profile only when sid is non-empty and not "0", and agentid is non-empty.
            imgBuddy.setOnClickListener(v -> {
                if (!(detailsContentValues.getAsString("sid").isEmpty()) && !(detailsContentValues.getAsString("sid").trim().equals("0")) &&
                        !(detailsContentValues.getAsString("agentid").isEmpty())) {
                    Intent intent = new Intent(mContext, UserProfileActivity.class);
                    intent.putExtra("buddyname", detailsContentValues.getAsString("agentid"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    mContext.startActivity(intent);
                }
            });

            ivDialNumber.setOnClickListener(v -> {

                try {
                    // Uses the same permission gate as speed dials: the tap requests permission
                    // and stops when it is missing.
                    if (!PermissionUtil.isPermissionGranted(mContext, PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                        PermissionManager.getPermissionInstance().checkPermissionAndASk(mContext, PermissionManager.getPermissionInstance().getAudioCallPermission());
                        return;
                    }

                    APPMediator.getInstance().getSIPFormatedBuddyName(detailsContentValues.getAsString("agentid"));
                    JSONObject callData = new JSONObject();
                    // Unlike speed dials, the call target is the agent id itself, and usertype is
                    // added to the call data.
                    callData.put("NUMBERS", ContactsHandler.getInstance().getAgentPhoneNumbers(detailsContentValues.getAsString("agentid")).toString());
                    callData.put("CALL_TO_NUMBER", detailsContentValues.getAsString("agentid"));
                    callData.put("usertype", detailsContentValues.getAsInteger("usertype"));
                    SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(mContext, callData, true, -1);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
                }

            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showFavoritesChildViews] Exception : " + e);
        }
    }

    public void setBuddyStatusImage(String buddyId, View v) {
        try {
            ImageView statusImage = (ImageView) v.findViewById(R.id.img_status);
            CustomTextView statusTextView = (CustomTextView) v.findViewById(R.id.txt_header_status);
            statusImage.setVisibility(View.VISIBLE);
            // The icon is chosen from the raw status. The text uses the segment after the first
            // '#' up to any following '#', so "x#Busy" shows "Busy".
            String buddyStatus = BuddyStatusHandler.getInstance().getBuddyStatus(buddyId);
            statusImage.setImageResource(MessengerHelper.getInstance().getBuddyStatusImage(buddyId, buddyStatus));
            if (buddyStatus.contains("#")) buddyStatus = buddyStatus.split("#", -1)[1];
            // Any status containing "On Mobile" shows exactly that text. "Appear Offline" shows as
            // "Offline", any casing of "pending" becomes "Pending", and other statuses show
            // unchanged.
            if (buddyStatus.contains("On Mobile")) {
                statusTextView.setText("On Mobile");
            } else if (buddyStatus.contains("#")) {
                statusTextView.setText(buddyStatus.split("#")[1]);
            } else {
                if (buddyStatus.contains("Appear Offline")) {
                    buddyStatus = "Offline";
                } else if (buddyStatus.equalsIgnoreCase("Pending")) {
                    buddyStatus = "Pending";
                }
                statusTextView.setText(buddyStatus);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setBuddyStatusImage] Exception : " + e);
        }
    }

    private void showOptionsForLongClick(View view, ContentValues buddyContentValues) {
        try {
            // The menu appears only for rows that carry a "favorite" key. A value of 1 means the
            // contact is currently a favorite, which selects the un-favorite label.
            if (buddyContentValues.containsKey("favorite")) {
                final boolean isFavorite = buddyContentValues.getAsInteger("favorite") == 1;
                PopupMenu popupMenu = new PopupMenu(mContext, view, Gravity.BOTTOM | Gravity.END);
                popupMenu.getMenuInflater().inflate(R.menu.menu_cab, popupMenu.getMenu());
                popupMenu.getMenu().findItem(R.id.favourite).setVisible(true).setTitle(isFavorite ? mContext.getResources().getString(R.string.txt_make_un_favorite) : mContext.getResources().getString(R.string.txt_make_favorite));
                popupMenu.getMenu().findItem(R.id.recent_temp_group).setVisible(true);
                popupMenu.show();
                popupMenu.setOnMenuItemClickListener(item -> {
                    ArrayList<ContentValues> buddyArrList = new ArrayList<>();
                    int itemId = item.getItemId();
                    if (itemId == R.id.favourite) {
                        buddyArrList.add(buddyContentValues);
                        // Flips the cached flag in place, stored as a string that getAsInteger
                        // parses, so the next long press offers the opposite action. It then sends
                        // the one-item list with the new state.
                        buddyContentValues.put("favorite", isFavorite ? "0" : "1");
                        ContactsHandler.getInstance().updateFavouriteToUsers(buddyArrList, !isFavorite, null);
                    } else if (itemId == R.id.recent_temp_group) {
                        // Creating a temporary team needs the network. The team name is derived
                        // from the agentid key, while the participant list holds the buddyid
                        // value.
                        if (APPMediator.getInstance().isNetworkAvailable()) {
                            DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Creating Temporary Team ...");
                            buddyArrList.add(buddyContentValues);
                            String chatName = StreamHandler.getInstance().getTempTeamName(buddyArrList, "agentid");
                            JSONArray participants = new JSONArray();
                            String userid = buddyContentValues.getAsString("buddyid");
                            participants.put(userid);
                            StreamHandler.getInstance().createTempTeam(chatName, participants, "", "contact");
                        } else {
                            DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), "Please check your network connection.");
                        }
                    }
                    return true;
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showOptionsForCompanyContactsLOngClick] Exception : " + e);
        }
    }
}
