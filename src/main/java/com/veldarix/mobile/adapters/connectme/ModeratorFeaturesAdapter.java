/*
 * Binds rows of participant JSON objects into one shared row layout for several room screens, with
 * the row kind set by the view type given at construction. Rows are read from jsonObjectArrayList,
 * which callers fill through updateAdapterDetails or updateInvitedUserList. searchContacts and
 * searchForBuddy filter that list against the listDataSearch snapshot and then trigger a rebind.
 * Each process method resolves a display name through ContactsHandler, loads the avatar through
 * ImageLoader, and reads the live room from NodeProxyHandler. Clicks become room requests,
 * confirmation dialogs, WSNotification broadcasts, or a per-participant bottom sheet built by
 * showBottomSheetDialog.
 */
package com.veldarix.mobile.adapters.connectme;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.customwidgets.CustomButton;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.connectme.CMAddContactsActivity;
import com.veldarix.mobile.uiactivity.connectme.ModeratorFeaturesActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModeratorFeaturesAdapter extends RecyclerView.Adapter<ModeratorFeaturesAdapter.DataViewHolder> {

    /**
     * Prefix for every error log line this adapter writes.
     */
    private static final String TAG = ModeratorFeaturesAdapter.class.getCanonicalName();
    /**
     * Rows currently shown. getItemCount and every process method index into this list by adapter
     * position, so any change to it has to be followed by a notify call.
     */
    public ArrayList<JSONObject> jsonObjectArrayList = new ArrayList<>();
    /**
     * Unfiltered copy that searchForBuddy matches against. searchContacts copies it back into
     * jsonObjectArrayList when a search is cleared.
     */
    public ArrayList<JSONObject> listDataSearch = new ArrayList<>();
    /**
     * True while a non-empty query is applied. It decides whether an empty query restores the
     * snapshot or retakes it.
     */
    boolean isSearchEnabled = false;
    private final Context mContext;
    public ImageLoader imageLoader;
    private int iViewType = 0;  // 1 for waiting room view, 2 for assign moderator view
    /**
     * Holds the open participant sheet so that a new one can dismiss the previous one first,
     * keeping at most one on screen.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Set to the id of the checked radio button when an invited row binds with captype 2 or 3.
     */
    int oldCheckedId;
    /**
     * Passed unchanged to CMNewSessionHelper whenever an invited-user role button is clicked. It
     * is replaced by updateInvitedUserList.
     */
    HashMap contactsData = new HashMap<>();
    /**
     * The view type is stored once and never changes, so one adapter instance serves a single row
     * kind. The image loader is created from the same context.
     */
    public ModeratorFeaturesAdapter(Context context, int viewtype) {
        iViewType = viewtype;
        this.mContext = context;
        imageLoader = new ImageLoader(context);
    }

    /**
     * Copies the given rows into both the shown list and the search snapshot, clearing each first
     * so stale rows cannot come back after a search is cleared. It does not notify the
     * RecyclerView, so the caller has to refresh it.
     */
    public void updateAdapterDetails(ArrayList<JSONObject> jsonObjectArrayListItem) {
        listDataSearch.clear();
        jsonObjectArrayList.clear();
        jsonObjectArrayList.addAll(jsonObjectArrayListItem);
        listDataSearch.addAll(jsonObjectArrayListItem);
    }

    /**
     * Unlike updateAdapterDetails, this stores the caller's list object itself rather than copying
     * it. Role changes written by invited-row clicks, and clears done by a later search, therefore
     * land in that same list. The search snapshot is left as it was and no notify call is made.
     */
    public void updateInvitedUserList(ArrayList<JSONObject> arrayList, HashMap contactsData) {
        try {
            jsonObjectArrayList = arrayList;
            this.contactsData = contactsData;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateInvitedUserList] Exception : " + e);
        }
    }

    /**
     * Returns the live list, including any captype values written by the invited-user radio
     * clicks.
     */
    public ArrayList<JSONObject> getInvitedUsersList()
    {
        return jsonObjectArrayList;
    }

    @Override
    public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every mode inflates this one layout, and onBindViewHolder shows or hides its sections
        // per mode. attachToRoot is false because RecyclerView adds the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_moderator_features, parent, false);
        return new DataViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DataViewHolder holder, final int position) {
        // Any exception while binding is logged here, so one bad row is left partly bound instead
        // of crashing the list.
        try {
            holder.rootShareMyDesk.setVisibility(View.GONE);
            holder.rl_assignModerator.setVisibility(View.VISIBLE);
            // iViewType chooses the row kind: 1 waiting room, 2 assign moderator, 3
            // participants, 4 invited users, 5 chat recipients, 7 share-my-desk requests, 8 call
            // options. Any other value binds no data. The two lines above reset the shared roots
            // that cases 7 and 8 hide.
            switch (iViewType) {
                case 1:
                    holder.ll_participants.setVisibility(View.GONE);
                    holder.tv_userType.setVisibility(View.GONE);
                    holder.ll_waitingRoom.setVisibility(View.VISIBLE);
                    holder.ll_optionsView.setVisibility(View.VISIBLE);
                    holder.ll_capabilitiesSelections.setVisibility(View.GONE);
                    processWaitingRoom(holder, position);
                    break;
                case 2:
                    holder.ll_waitingRoom.setVisibility(View.GONE);
                    holder.ll_participants.setVisibility(View.GONE);
                    holder.tv_userType.setVisibility(View.VISIBLE);
                    holder.ll_optionsView.setVisibility(View.VISIBLE);
                    holder.ll_capabilitiesSelections.setVisibility(View.GONE);
                    processAssignModerator(holder, position);
                    break;
                case 3:
                    holder.ll_waitingRoom.setVisibility(View.GONE);
                    holder.tv_userType.setVisibility(View.GONE);
                    holder.ll_participants.setVisibility(View.VISIBLE);
                    holder.ll_optionsView.setVisibility(View.VISIBLE);
                    holder.ll_capabilitiesSelections.setVisibility(View.GONE);
                    processParticipants(holder, position);
                    break;
                case 4:
                    holder.ll_optionsView.setVisibility(View.GONE);
                    holder.ll_capabilitiesSelections.setVisibility(View.VISIBLE);
                    processInvitedUserList(holder, position);
                    break;
                case 5:
                    holder.ll_optionsView.setVisibility(View.GONE);
                    holder.ll_capabilitiesSelections.setVisibility(View.GONE);
                    holder.iv_userProfile.setVisibility(View.VISIBLE);
                    processChatUsersList(holder, position);
                    break;
                case 7:
                    holder.rl_assignModerator.setVisibility(View.GONE);
                    holder.rootShareMyDesk.setVisibility(View.VISIBLE);
                    processShareMyDeskList(holder,position);
                    break;
                // Call-option rows hide both shared roots and the divider and show only the call
                // controls.
                case 8:
                    holder.rl_assignModerator.setVisibility(View.GONE);
                    holder.rootShareMyDesk.setVisibility(View.GONE);
                    holder.callOptionsView.setVisibility(View.VISIBLE);
                    holder.bottomLine.setVisibility(View.GONE);
                    processCallOptionsUserList(holder, position);
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBindViewHolder] Exception : " + e);
        }
    }

    @Override
    public int getItemCount() {
        // Null guard, because updateInvitedUserList assigns whatever list the caller passes,
        // including null.
        if (jsonObjectArrayList != null) {
            return jsonObjectArrayList.size();
        } else {
            return 0;
        }
    }

    // Option to Assign Other User to Moderator in this room.
    private void processAssignModerator(DataViewHolder holder,int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            String name = jsonObject.getString("rname");
            // Example: "NONWSUSER_5551234" becomes "5551234". substring keeps the text from the
            // last underscore, and replace then drops that underscore.
            if (name.contains("NONWSUSER_")) {
                name = name.substring(name.lastIndexOf("_")).replace("_", "");
            }
            String strDisplayName = name;

            // A known contact replaces the raw name for display only. finalName, which is used for
            // the avatar and the moderator check, stays the stripped raw name.
            ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
            if (cv != null) {
                strDisplayName = ContactsHandler.getInstance().getAgentName(cv);
            }

            final String finalName = name;
            holder.tv_remoteUser.setText(strDisplayName);
            holder.tv_remoteUser.setSelected(true);
            // The avatar is looked up by the stripped raw name, not by the display name.
            imageLoader.displayBuddyImage(finalName, holder.iv_userProfile);

            // With no active room the row still shows its name and avatar. The label's text, state
            // and click listener stay as the recycled view had them.
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                WSLog.writeErrLog(TAG, "[processAssignModerator] === ROOM IS NOT FOUND === ");
                return;
            }
            String key = finalName;
            ConnectMeUser connectMeUser;
            // Rows carrying an rnumber field are keyed in the room's user list by their
            // rsessionid; all others are keyed by the stripped name.
            if (jsonObject.has("rnumber")) {
                key = jsonObject.getString("rsessionid");
            }
            connectMeUser = connectMeRoom.getUserList().get(key);

            // CACB users get no moderator label. The listener set below is still attached, but
            // only to a hidden view.
            if (connectMeUser != null && connectMeUser.isCACB()) {
                holder.tv_userType.setVisibility(View.GONE);
            } else {
                boolean isUserModerator = false;
                // Case-insensitive match of the room's moderator against the stripped name. A null
                // or empty moderator means nobody on this screen is shown as moderator.
                if (connectMeRoom.getModerator() != null && !connectMeRoom.getModerator().isEmpty() && connectMeRoom.getModerator().equalsIgnoreCase(finalName)) {
                    isUserModerator = true;
                }
                holder.tv_userType.setVisibility(View.VISIBLE);
                holder.tv_userType.setText(isUserModerator ? "Moderator" : "Assign Moderator");
                // Disabling the label on the current moderator's row stops the click listener
                // below from firing, so the moderator role is never re-sent to its own holder.
                holder.tv_userType.setClickable(!isUserModerator);
                holder.tv_userType.setEnabled(!isUserModerator);
            }
            // Sends the unstripped rname and then closes the screen. mContext has to be an
            // Activity, or the cast throws and the click is only logged.
            holder.tv_userType.setOnClickListener(view -> {
                try {
                    connectMeRoom.sendAssignModeratorRequest(true, jsonObject.getString("rname"));
                    ((Activity) mContext).finish();
                } catch (Exception ex1) {
                    WSLog.writeErrLog(TAG, "[processAssignModerator] Exception on OnClick : " + ex1);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processAssignModerator] Exception : " + e);
        }
    }

    // For waiting room join or remove buttons
    private void processWaitingRoom(DataViewHolder holder, int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            String name = jsonObject.getString("rname");
            if (name.contains("NONWSUSER_")) {
                name = name.substring(name.lastIndexOf("_")).replace("_", "");
            }
            String strDisplayName = name;

            ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
            if (cv != null) {
                strDisplayName = ContactsHandler.getInstance().getAgentName(cv);
            }

            final String finalName = name;
            holder.tv_remoteUser.setText(strDisplayName);
            holder.tv_remoteUser.setSelected(true);
            imageLoader.displayBuddyImage(finalName, holder.iv_userProfile);

            // The room is looked up at click time, not bind time, so the click sees the room as it
            // is then. With no room the click does nothing.
            holder.bJoin.setOnClickListener(v -> {
                try {
                    ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
                    if (connectMeRoom == null) {
                        return;
                    }
                    // The accept request takes an array of session ids, and this row sends a
                    // one-element array.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(jsonObject.getString("rsessionid"));
                    connectMeRoom.sendWaitingRoomAcceptKickoffRequest(jsonArray,
                            ApplicationConstants.WS_WAITING_ROOM_ACCEPT);
                    // Inside ModeratorFeaturesActivity the list is refreshed in place. From any
                    // other host activity the screen is closed instead.
                    if(mContext instanceof ModeratorFeaturesActivity){
                        ((ModeratorFeaturesActivity)mContext).updateBuddiesAdapter();
                    } else {
                        ((Activity) mContext).finish();
                    }

                } catch (Exception ex1) {
                    WSLog.writeErrLog(TAG, "[processWaitingRoom] Exception on Join : " + ex1);
                }
            });
            // Removal goes through a confirmation dialog. The action listener built here carries
            // the whole row as a JSON string plus the remove action, so ConnectMeHandler's
            // listener handles the request, not this adapter.
            holder.bRemove.setOnClickListener(view -> {
                try {
                    DialogUtils.getDialogInstance().createAlertDialog(mContext,
                            mContext.getResources().getString(R.string.romve_from_wr_title),
                            mContext.getResources().getString(R.string.romve_from_wr_ack),
                            "Ok", "Cancel", R.layout.dialog_custom, false,
                            ConnectMeHandler.getInstance().performConnectActionListener(mContext, jsonObject.toString(),
                                    ApplicationConstants.WS_REMOVE_FROM_WAITING_ROOM));
                } catch (Exception ex1) {
                    WSLog.writeErrLog(TAG, "[processWaitingRoom] Exception on Remove : " + ex1);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processWaitingRoom] Exception : " + e);
        }
    }

    // For Participants in Room
    private void processParticipants(DataViewHolder holder, int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            String name = jsonObject.getString("rname");
            if (name.contains("NONWSUSER_")) {
                name = name.substring(name.lastIndexOf("_")).replace("_", "");
            }
            String strDisplayName = name;

            ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
            if (cv != null) {
                strDisplayName = ContactsHandler.getInstance().getAgentName(cv);
            }

            final String finalName = name;
            holder.tv_remoteUser.setText(strDisplayName);
            holder.tv_remoteUser.setSelected(true);

            final ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            String key = finalName;
            if (jsonObject.has("rnumber")) {
                key = jsonObject.getString("rsessionid");
            }
            // Same key rule as the assign-moderator rows: rsessionid when rnumber is present,
            // otherwise the stripped name.
            final ConnectMeUser connectMeUser = connectMeRoom.getUserList().get(key);
            boolean isCACBUser = connectMeUser != null && connectMeUser.isCACB();
            boolean isModerator = connectMeRoom.isModerator();
            boolean isAdhocRoom = connectMeRoom.isAdhocSessionCall();
            // Only a moderator of an ad hoc room gets an editable role, and never for CACB users.
            // The moderator's own row shows a fixed Moderator label instead of the spinner.
            if (isModerator && isAdhocRoom && !isCACBUser) {
                boolean isUserModerator = connectMeRoom.getModerator().equalsIgnoreCase(finalName);
                if (isUserModerator) {
                    holder.tv_capability.setVisibility(View.VISIBLE);
                    holder.spinnerCapabilities.setVisibility(View.GONE);
                    holder.tv_capability.setText("Moderator");
                } else {
                    holder.tv_capability.setVisibility(View.GONE);
                    holder.spinnerCapabilities.setVisibility(View.VISIBLE);
                    // A row without user_capability_type is treated as 0.
                    int userCapValue = 0;
                    if(jsonObject.has("user_capability_type")) {
                        userCapValue = jsonObject.getInt("user_capability_type");
                    }

                    // Mapping: 0 or 1 gives Speaker, 2 gives Audience, and any other value, such
                    // as 3, gives Custom.
                    String capabilityText = "Custom";
                    switch (userCapValue) {
                        case 0:
                        case 1:
                            capabilityText = "Speaker";
                            break;
                        case 2:
                            capabilityText = "Audience";
                            break;
                    }

                    // The spinner order is Speaker, Audience, Custom, so in the listener below
                    // spinner position p stands for capability value p + 1.
                    List capList = new ArrayList<String>();
                    capList.add("Speaker");
                    capList.add("Audience");
                    capList.add("Custom");

                    ArrayAdapter arrayAdapter = new ArrayAdapter<String>(holder.spinnerCapabilities.getContext(),
                            R.layout.support_simple_spinner_dropdown_item, capList);
                    arrayAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                    holder.spinnerCapabilities.setAdapter(arrayAdapter);
                    //Pre select the int value which came from server
                    holder.spinnerCapabilities.setSelection(capList.indexOf(capabilityText));

                    // Captured copy of the value at bind time. The listener compares against it,
                    // not against the JSON, which the listener itself may overwrite.
                    int finalUserCapValue = userCapValue;
                    holder.spinnerCapabilities.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            try {
                                // The spinner reports its preselected item once after binding, and
                                // these checks keep that callback from sending. Example: a stored
                                // 0 preselects position 0 and returns here. A stored 2 preselects
                                // position 1, and 2 equals 1 + 1, so nothing is sent.
                                if (position == 0 && finalUserCapValue == position) {
                                    return;
                                } else if (finalUserCapValue != position + 1) {
                                    // The new value is written into the row first so that the
                                    // rebind below shows it. Example: choosing Custom at position
                                    // 2 stores and sends 3.
                                    jsonObject.put("user_capability_type", position + 1);
                                    // The update carries the room's current speaker, audience,
                                    // custom and default settings unchanged. It adds a one-entry
                                    // invited list naming this user, the new type and the session
                                    // id.
                                    HashMap capabilities = new HashMap();
                                    capabilities.put("speakercapabilities", connectMeRoom.getSpeakerMode());
                                    capabilities.put("audiencecapabilities", connectMeRoom.getAudienceMode());
                                    capabilities.put("customcapabilities", connectMeRoom.getCustomMode());
                                    capabilities.put("defaultprofile", connectMeRoom.getDefaultMode());
                                    JSONArray invitedArray = new JSONArray();
                                    JSONObject invited = new JSONObject();
                                    invited.put("buddyname", jsonObject.getString("rname"));
                                    invited.put("captype", position + 1);
                                    invited.put("sessionid", jsonObject.getString("rsessionid"));
                                    invitedArray.put(invited);
                                    capabilities.put("invitedlist", invitedArray);
                                    connectMeRoom.onUserCapabilitiesUpdated(capabilities);
                                    // Rebinds every row, which resets each spinner and listener
                                    // from the updated JSON.
                                    notifyDataSetChanged();
                                }
                            } catch (JSONException e) {
                                // JSON failures here are printed to the stack trace rather than
                                // written through WSLog.
                                e.printStackTrace();
                            }
                        }
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            } else {
                // Read-only path. Both controls are hidden first so that a recycled row from the
                // editable path does not keep its spinner, and CACB users then show nothing.
                holder.spinnerCapabilities.setVisibility(View.GONE);
                holder.tv_capability.setVisibility(View.GONE);
                if (!isCACBUser) {
                    holder.tv_capability.setVisibility(View.VISIBLE);

                    String capabilityText = "Custom";
                    int userCapValue = 0;
                    if(jsonObject.has("user_capability_type")) {
                        userCapValue = jsonObject.getInt("user_capability_type");
                    }

                    switch (userCapValue) {
                        case 0:
                        case 1:
                            capabilityText = "Speaker";
                            break;
                        case 2:
                            capabilityText = "Audience";
                            break;
                    }
                    // Same mapping as the editable path, but the moderator's own row is labelled
                    // Moderator instead.
                    boolean isUserModerator = connectMeRoom.getModerator().equalsIgnoreCase(finalName);
                    holder.tv_capability.setText(isUserModerator ? "Moderator" : capabilityText);
                }
            }

            imageLoader.displayBuddyImage(finalName, holder.iv_userProfile);

            // The options button is only for a moderator. The listener is set either way, but a
            // hidden button cannot be tapped.
            if (connectMeRoom.isModerator()) {
                holder.ib_more.setVisibility(View.VISIBLE);
            } else {
                holder.ib_more.setVisibility(View.GONE);
            }
            // Opens the sheet with this row's JSON, so every action in it targets the same
            // participant.
            holder.ib_more.setOnClickListener(view -> {
                showBottomSheetDialog(jsonObject);
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processParticipants] Exception : " + e);
        }
    }

    private void processInvitedUserList(DataViewHolder holder, int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            // Invited rows read buddyname instead of rname; the same suffix stripping applies.
            String name = jsonObject.getString("buddyname");
            if (name.contains("NONWSUSER_")) {
                name = name.substring(name.lastIndexOf("_")).replace("_", "");
            }
            // A row with direct set to false shows its raw name and a group avatar loaded by its
            // sid. A row without direct, or with direct true, goes through contact lookup.
            if(jsonObject.has("direct") && !jsonObject.getBoolean("direct")){
                holder.tv_remoteUser.setText(name);
                holder.tv_remoteUser.setSelected(true);
                imageLoader.displayBuddyImage(jsonObject.getString("sid"), holder.iv_userProfile,"group");

            } else {
                String strDisplayName = name;
                ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
                if (cv != null) {
                    strDisplayName = ContactsHandler.getInstance().getAgentName(cv);
                }

                final String finalName = name;
                holder.tv_remoteUser.setText(strDisplayName);
                holder.tv_remoteUser.setSelected(true);

                imageLoader.displayBuddyImage(finalName, holder.iv_userProfile);
            }
            // For captype 1, 2 or 3 exactly one radio button is checked, and only that button gets
            // its tag set to the value. Any other or missing captype clears all three. Every state
            // is set on each bind because recycled rows keep the previous row's state.
            if(jsonObject.has("captype") && jsonObject.getInt("captype")==1){
                holder.rb_speaker.setChecked(true);
                holder.rb_speaker.setSelected(true);
                holder.rb_speaker.setTag(1);
                holder.rb_audience.setChecked(false);
                holder.rb_audience.setSelected(false);
                holder.rb_custom.setChecked(false);
                holder.rb_custom.setSelected(false);
            } else if(jsonObject.has("captype") && jsonObject.getInt("captype")==2){
                holder.rb_audience.setChecked(true);
                holder.rb_audience.setSelected(true);
                holder.rb_audience.setTag(2);
                holder.rb_speaker.setChecked(false);
                holder.rb_speaker.setSelected(false);
                holder.rb_custom.setChecked(false);
                holder.rb_custom.setSelected(false);
                oldCheckedId = holder.rb_audience.getId();
            } else if(jsonObject.has("captype") && jsonObject.getInt("captype")==3){
                holder.rb_custom.setChecked(true);
                holder.rb_custom.setSelected(true);
                holder.rb_custom.setTag(3);
                holder.rb_speaker.setChecked(false);
                holder.rb_speaker.setSelected(false);
                holder.rb_audience.setChecked(false);
                holder.rb_audience.setSelected(false);
                oldCheckedId = holder.rb_custom.getId();
            } else {
                holder.rb_speaker.setChecked(false);
                holder.rb_speaker.setSelected(false);
                holder.rb_audience.setChecked(false);
                holder.rb_audience.setSelected(false);
                holder.rb_custom.setChecked(false);
                holder.rb_custom.setSelected(false);
            }
            // One listener is shared by the three buttons, and the clicked button tells which role
            // was chosen.
            View.OnClickListener onClickListener = view -> {
                try {
                    // The helper is called before the tag is read. It gets the clicked button, the
                    // contacts map and this row's root view.
                    CMNewSessionHelper.getInstance().updateInvitedUsersCapabilities(mContext, (AppCompatRadioButton) view, contactsData ,holder.getRootView());
                    // The tag becomes the row's captype, so getInvitedUsersList returns the new
                    // role.
                    int tag = (int)view.getTag();
                    jsonObject.put("captype", tag);
                    // Rechecks all rows for the error note, passing whether the tag is 0, then
                    // asks the activity to refresh its role summary. mContext has to be
                    // CMAddContactsActivity, or the cast throws and the click is only logged.
                    CMNewSessionHelper.getInstance().showCapTypeErrorNote(jsonObjectArrayList,
                            ((CMAddContactsActivity)mContext).findViewById(R.id.tv_capTypeErrorNote),tag==0);
                    ((CMAddContactsActivity)mContext).updateAllSelectedRoleType();
                } catch (Exception ex1) {
                    WSLog.writeErrLog(TAG, "[OnClickListener] Exception : " + ex1);
                }
            };

            holder.rb_audience.setOnClickListener(onClickListener);
            holder.rb_speaker.setOnClickListener(onClickListener);
            holder.rb_custom.setOnClickListener(onClickListener);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processInvitedUserList] Exception : " + e);
        }
    }

    private void processChatUsersList(DataViewHolder holder, int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            String name = jsonObject.getString("rname");
            if (name.contains("NONWSUSER_")) {
                name = name.substring(name.lastIndexOf("_")).replace("_", "");
            }
            // A row named Everyone, in any letter case, stands for the whole room and keeps this
            // label. Other rows show a contact name, or the stripped name when no contact is
            // found.
            String strDisplayName = "Everyone";

            if (!name.equalsIgnoreCase("Everyone")) {
                ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
                if (cv != null) {
                    strDisplayName = ContactsHandler.getInstance().getAgentName(cv);
                } else {
                    strDisplayName = name;
                }
                imageLoader.displayBuddyImage(name, holder.iv_userProfile);
            } else {
                // The Everyone row loads a group avatar with an empty id.
                imageLoader.displayBuddyImage("", holder.iv_userProfile, "group");
            }
            holder.tv_remoteUser.setText(strDisplayName);
            // The stripped name is stored as the tag, so the click can tell the Everyone row apart
            // without re-reading the JSON.
            holder.tv_remoteUser.setTag(name);
            holder.tv_remoteUser.setSelected(true);
            holder.ll_mainView.setOnClickListener(view -> {
                try {
                    ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
                    if (connectMeRoom == null) {
                        WSLog.writeErrLog(TAG, "[processChatUsersList] === ROOM IS NOT FOUND === ");
                        return;
                    }

                    // A user row selects the unstripped rname as the chat target, and the Everyone
                    // row selects an empty string. The screen is then closed through a cast to
                    // ModeratorFeaturesActivity.
                    if (!holder.tv_remoteUser.getTag().toString().equalsIgnoreCase("Everyone")) {
                        connectMeRoom.setSelectedUserForChat(jsonObject.getString("rname"));
                    } else {
                        connectMeRoom.setSelectedUserForChat("");
                    }
                    ((ModeratorFeaturesActivity) mContext).finish();

                } catch (Exception ex1) {
                    WSLog.writeErrLog(TAG, "[processChatUsersList] Exception setOnClickListener : " + ex1);
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processChatUsersList] Exception : " + e);
        }
    }

    private void processShareMyDeskList(DataViewHolder holder, int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            String name = jsonObject.getString("rname");
            // Share rows use the raw rname for the avatar, with no suffix stripping.
            imageLoader.displayBuddyImage(name, holder.ivUserProfile);

            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                WSLog.writeErrLog(TAG, "[processShareMyDeskList] === ROOM IS NOT FOUND === ");
                return;
            }

            // The logged-in user's own row reads You. Other rows go through getDisplayName, which
            // also maps self to You.
            holder.tvUserName.setText(ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(name)?"You":getDisplayName(name));
            // getBoolean throws when isactive is missing, leaving the row with only its avatar and
            // name bound. optString instead yields an empty string for a missing session id.
            boolean isScreenSharingStarted = jsonObject.getBoolean("isactive");
            String sessionId  = jsonObject.optString("rsessionid");

            // An active share shows a single hang-up button. A pending request shows cancel and
            // accept.
            if(isScreenSharingStarted){
                holder.btnLeft.setText(R.string.hang_up);
                holder.btnRight.setVisibility(View.GONE);
                // Replacing the hidden right button's listener means a recycled row does not keep
                // the accept action from a pending request.
                holder.btnRight.setOnClickListener(view -> {
                    connectMeRoom.sendIsSelectedRequest(sessionId);
                });
                holder.btnLeft.setOnClickListener(view -> {
                    // If this row is the user's own active share and the room has a multi-mode
                    // object, the share is stopped locally. Otherwise a stop request is sent
                    // through the room.
                    if(connectMeRoom.isScreenShareStarted() && ContactsHandler.getInstance().getLoggedInUser().equalsIgnoreCase(name)
                            && connectMeRoom.getConnectMeMultiMode()!=null) {
                        connectMeRoom.getConnectMeMultiMode().stopScreenShare();
                    } else {
                        connectMeRoom.sendRequestForStopScreenShare();
                    }
                });

            } else {
                // The right button is shown again because a recycled active row may have hidden
                // it. Accept and reject both target the row's session id.
                holder.btnRight.setVisibility(View.VISIBLE);
                holder.btnLeft.setText(R.string.action_cancel);
                holder.btnRight.setText(R.string.label_accept);
                holder.btnRight.setOnClickListener(view -> {
                    connectMeRoom.sendAcceptRequestForScreenShare(sessionId);
                });
                holder.btnLeft.setOnClickListener(view -> {
                    connectMeRoom.sendRejectRequestForScreenShare(sessionId);
                });
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processShareMyDeskList] Exception : " + e);
        }
    }

    private void processCallOptionsUserList(DataViewHolder holder, int position) {

        try {
            final JSONObject jsonObject = jsonObjectArrayList.get(position);
            // Same key rule as the other modes; here the key also selects the avatar and is what
            // every control sends.
            String key = jsonObject.has("rnumber") ? jsonObject.getString("rsessionid") : jsonObject.getString("rname");

            String strDisplayName = "";
            String name = jsonObject.getString("rname");
            // Rows with the stripped-name prefix show the stripped name without contact lookup.
            // Other rows use a contact name when one is known.
            if (name.contains("NONWSUSER_")) {
                strDisplayName = name.substring(name.lastIndexOf("_")).replace("_", "");
            } else {
                ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
                if (cv != null) {
                    strDisplayName = ContactsHandler.getInstance().getAgentName(cv);
                } else {
                    strDisplayName = name;
                }
            }
            holder.tv_remote_user.setText(strDisplayName);
            imageLoader.displayBuddyImage(key, holder.iv_buddy);

            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                WSLog.writeErrLog(TAG, "[processCallOptionsUserList] === ROOM IS NOT FOUND === ");
                return;
            }
            // Controls reflect the user's current state in the room's user list. A row with no
            // matching user hides both mute controls but leaves hang-up as it was.
            final ConnectMeUser connectMeUser = connectMeRoom.getUserList().get(key);
            if (connectMeUser != null) {

                // Audio mute shows when the user has either audio or video. Video mute shows only
                // with video.
                if(connectMeUser.getConnectMeAudio() != null || connectMeUser.getConnectMeVideo() != null){
                    holder.rl_mute.setVisibility(View.VISIBLE);
                } else {
                    holder.rl_mute.setVisibility(View.GONE);
                }

                if(connectMeUser.getConnectMeVideo() != null){
                    holder.rl_video_mute.setVisibility(View.VISIBLE);
                } else {
                    holder.rl_video_mute.setVisibility(View.GONE);
                }

                // While a request is in flight the icon is replaced by its progress bar. Once the
                // request is done, the icon shows the blocked or unblocked drawable. Audio follows
                // the same pattern below.
                if (connectMeUser.isVideoMuteInProgress()) {
                    holder.iv_video_mute.setVisibility(View.GONE);
                    holder.iv_video_mute_loader.setVisibility(View.VISIBLE);
                } else {
                    if (connectMeUser.isVideoBlocked()) {
                        holder.iv_video_mute.setVisibility(View.VISIBLE);
                        holder.iv_video_mute.setBackgroundResource(R.drawable.muted_paticipant_video);
                        holder.iv_video_mute_loader.setVisibility(View.GONE);
                    } else {
                        holder.iv_video_mute.setVisibility(View.VISIBLE);
                        holder.iv_video_mute.setBackgroundResource(R.drawable.mute_paticipant_video);
                        holder.iv_video_mute_loader.setVisibility(View.GONE);
                    }
                }
                if (connectMeUser.isMuteInProgress()) {
                    holder.iv_mute.setVisibility(View.GONE);
                    holder.iv_mute_loader.setVisibility(View.VISIBLE);
                } else {
                    if (connectMeUser.isMuted()) {
                        holder.iv_mute.setVisibility(View.VISIBLE);
                        holder.iv_mute.setBackgroundResource(R.drawable.muteicon_active);
                        holder.iv_mute_loader.setVisibility(View.GONE);
                    } else {
                        holder.iv_mute.setVisibility(View.VISIBLE);
                        holder.iv_mute.setBackgroundResource(R.drawable.mute_user);
                        holder.iv_mute_loader.setVisibility(View.GONE);
                    }
                }
                // Hang-up has no on or off look, only pending or idle.
                if (connectMeUser.isHangUpInProgress()) {
                    holder.iv_hangup.setVisibility(View.GONE);
                    holder.iv_hangup_loader.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_hangup.setVisibility(View.VISIBLE);
                    holder.iv_hangup_loader.setVisibility(View.GONE);
                }
            } else {
                holder.rl_mute.setVisibility(View.GONE);
                holder.rl_video_mute.setVisibility(View.GONE);
            }

            String finalKey = key;
            // A video click marks the user as pending, so the next bind shows the loader. It then
            // sends the request through the room and broadcasts the key.
            holder.rl_video_mute.setOnClickListener(view -> {
                if(connectMeUser != null)
                    connectMeUser.setVideoMuteInProgress(true);
                // With no user the state is taken as blocked, so the second argument is false. An
                // unblocked user gives true.
                boolean isVideoBlocked = connectMeUser == null ? true : connectMeUser.isVideoBlocked();
                connectMeRoom.sendRemoteMuteVideo(finalKey, !isVideoBlocked);
                WSNotification.getInstance().sendNotification("ws_notification_cm_remote_audio_video_mute_update", finalKey);
            });

            // Audio mute and hang-up only broadcast the key, so whatever listens for these
            // notifications performs the action.
            holder.rl_mute.setOnClickListener(view ->
                    WSNotification.getInstance().sendNotification("ws_notification_cm_remote_mute", finalKey));

            holder.rl_hangup.setOnClickListener(view ->
                    WSNotification.getInstance().sendNotification("ws_notification_cm_remote_hangup", finalKey));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processCallOptionsUserList] Exception : " + e);
        }
    }

    /**
     * Holds the views for every row kind from the one layout. The first group serves modes 1 to 5,
     * the share group serves mode 7, and the call group serves mode 8; each process method touches
     * only its own group.
     */
    public static class DataViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        ImageView iv_userProfile;
        CustomTextView tv_remoteUser;
        CustomTextView tv_userType;
        AppCompatImageButton ib_more;
        View bottomLine;
        CustomTextView tv_capability;
        CustomButton bJoin, bRemove;
        LinearLayout ll_participants, ll_waitingRoom, ll_optionsView, ll_capabilitiesSelections, ll_mainView;
        AppCompatRadioButton rb_speaker;
        AppCompatRadioButton rb_audience, rb_custom;
        Spinner spinnerCapabilities;
        RelativeLayout rl_assignModerator;

        ConstraintLayout rootShareMyDesk;
        ImageView ivUserProfile;
        TextView tvUserName;
        ImageView ivShareMyDeskStatus;
        Button btnRight;
        Button btnLeft;

        // Views for Call Options
        RelativeLayout callOptionsView;
        RelativeLayout rl_video_mute;
        RelativeLayout rl_mute;
        RelativeLayout rl_hangup;
        ImageView iv_buddy;
        TextView tv_remote_user;
        ImageView iv_video_mute;
        ImageView iv_mute;
        ImageView iv_hangup;
        ProgressBar iv_video_mute_loader;
        ProgressBar iv_mute_loader;
        ProgressBar iv_hangup_loader;


        /**
         * Looks up each view once per holder, so binding makes no findViewById calls.
         * tv_remote_user reads the tv_useName id and is a different view from tv_remoteUser.
         */
        public DataViewHolder(View v) {
            super(v);
            rootView = v;
            iv_userProfile = v.findViewById(R.id.iv_userProfile);
            tv_remoteUser = v.findViewById(R.id.tv_remote_user);
            tv_userType = v.findViewById(R.id.tv_moderator);
            ib_more = v.findViewById(R.id.ib_more);
            bottomLine = v.findViewById(R.id.bottomLine);
            tv_capability = v.findViewById(R.id.tv_capability);
            bJoin = v.findViewById(R.id.btn_join_session);
            bRemove = v.findViewById(R.id.btn_remove_session);
            ll_participants = v.findViewById(R.id.ll_participants);
            ll_waitingRoom = v.findViewById(R.id.ll_waitingRoom);
            ll_optionsView = v.findViewById(R.id.ll_optionsView);
            ll_capabilitiesSelections = v.findViewById(R.id.ll_capabilitiesSelections);
            ll_mainView = v.findViewById(R.id.ll_mainview);
            rb_speaker = v.findViewById(R.id.rb_speaker);
            rb_audience = v.findViewById(R.id.rb_audience);
            rb_custom = v.findViewById(R.id.rb_custom);
            spinnerCapabilities = v.findViewById(R.id.spinnerCapabilities);
            rl_assignModerator = v.findViewById(R.id.rl_assignModerator);
            rootShareMyDesk = v.findViewById(R.id.rootShareMyDesk);
            ivUserProfile = v.findViewById(R.id.ivUserProfile);
            tvUserName = v.findViewById(R.id.tvUserName);
            ivShareMyDeskStatus = v.findViewById(R.id.ivShareMyDeskStatus);
            btnRight = v.findViewById(R.id.btnRight);
            btnLeft = v.findViewById(R.id.btnLeft);
            callOptionsView = (RelativeLayout) v.findViewById(R.id.callOptionsView);
            rl_video_mute = (RelativeLayout) v.findViewById(R.id.rl_video_mute);
            rl_mute = (RelativeLayout) v.findViewById(R.id.rl_mute);
            rl_hangup = (RelativeLayout) v.findViewById(R.id.rl_hangup);
            iv_buddy = (ImageView) v.findViewById(R.id.iv_buddy);
            tv_remote_user = (TextView) v.findViewById(R.id.tv_useName);
            iv_video_mute = (ImageView) v.findViewById(R.id.iv_video_mute);
            iv_mute = (ImageView) v.findViewById(R.id.iv_mute);
            iv_hangup = (ImageView) v.findViewById(R.id.iv_hangup);
            iv_video_mute_loader = (ProgressBar) v.findViewById(R.id.iv_video_mute_loader);
            iv_mute_loader = (ProgressBar) v.findViewById(R.id.iv_mute_loader);
            iv_hangup_loader = (ProgressBar) v.findViewById(R.id.iv_hangup_loader);
        }

        /**
         * Root of the row, passed to CMNewSessionHelper when a role button is clicked.
         */
        public View getRootView(){
            return rootView;
        }
    }

    /**
     * A non-empty query filters from the snapshot. An empty query restores the snapshot if a
     * search was active; otherwise it retakes the snapshot from the current rows. Both empty-query
     * paths also clear ContactsHandler's other-account search list, and a null query does nothing.
     */
    public void searchContacts(String charText) {

        if (charText == null) {
            return;
        }

        try {
            // Lowercased once here so that searchForBuddy can compare it against lowercased names.
            // Example: "Ann" and "ann" give the same matches.
            charText = charText.toLowerCase();
            if (!charText.isEmpty()) {
                isSearchEnabled = true;
                searchForBuddy(charText);
            } else {
                if (isSearchEnabled) {
                    jsonObjectArrayList.clear();
                    ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();
                    jsonObjectArrayList.addAll(listDataSearch);
                    notifyDataSetChanged();
                } else {
                    // No search was active, so the current rows are taken as the full list and
                    // become the new snapshot. No rebind is needed because nothing shown has
                    // changed.
                    listDataSearch.clear();
                    ContactsHandler.getInstance().otherAccContactsSearchArrayList.clear();
                    listDataSearch.addAll(jsonObjectArrayList);
                }
                isSearchEnabled = false;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[searchContacts] Exception  : " + ex);
        }
    }

    /**
     * Rebuilds the shown rows from the snapshot, keeping each row whose name contains the query.
     * Example: the query "an" keeps a row shown as "Daniel". When nothing matches, the list stays
     * empty and is still rebound.
     */
    private void searchForBuddy(String charText) {

        try {
            jsonObjectArrayList.clear();
            ArrayList listFull = new ArrayList();
            String name = "";
            for (JSONObject userInfo : listDataSearch) {
                name = userInfo.getString("rname");
                // The contact name replaces rname when one is found, so for a known contact only
                // the contact name is tested, not the raw rname.
                ContentValues cv = ContactsHandler.getInstance().getAgentDetails(name);
                if (cv != null) {
                    name = ContactsHandler.getInstance().getAgentName(cv);
                }
                if (name.toLowerCase().contains(charText)) {
                    listFull.add(userInfo);
                }
            }
            if (listFull.size() > 0) {
                jsonObjectArrayList.addAll(listFull);
            }
            notifyDataSetChanged();
        } catch (Exception ex1) {
            WSLog.writeErrLog(TAG, "[searchForBuddy] Exception :: " + ex1);
        }
    }

    /**
     * Builds a fresh action sheet for one participant from the row's JSON. It does nothing when
     * there is no active room.
     */
    public void showBottomSheetDialog(final JSONObject jsonObject) {
        try {
            ConnectMeRoom connectMeRoom = NodeProxyHandler.getInstance().getRoomObject();
            if (connectMeRoom == null) {
                return;
            }

            // A sheet left open from an earlier tap is dismissed and dropped first, so only one is
            // ever shown.
            if (bottomSheetDialog != null) {
                bottomSheetDialog.dismiss();
                bottomSheetDialog = null;
            }

            bottomSheetDialog = new BottomSheetDialog(mContext);
            // mContext has to be an Activity to inflate the sheet. A failure anywhere here is
            // logged and no sheet appears.
            View sheetView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_bottom_view, null, false);
            bottomSheetDialog.setContentView(sheetView);

            CustomTextView bt_pinVideo = sheetView.findViewById(R.id.bt_pinVideo);
            CustomTextView bt_videoMute = sheetView.findViewById(R.id.bt_videoMute);
            CustomTextView bt_audioMute = sheetView.findViewById(R.id.bt_audioMute);

            final String rname = jsonObject.getString("rname");
            String key = rname;
            if (jsonObject.has("rnumber")) {
                key = jsonObject.getString("rsessionid");
            }
            final ConnectMeUser connectMeUser = connectMeRoom.getUserList().get(key);

            // Pinning is offered only when the room has more than one user.
            bt_pinVideo.setVisibility(connectMeRoom.getUserList().size() <= 1 ? View.GONE : View.VISIBLE);
            // Each mute entry appears only when the participant's user entry has the matching
            // video or audio object.
            bt_videoMute.setVisibility(connectMeUser != null && connectMeUser.getConnectMeVideo() != null ? View.VISIBLE : View.GONE);
            bt_audioMute.setVisibility(connectMeUser != null && connectMeUser.getConnectMeAudio() != null ? View.VISIBLE : View.GONE);


            // A waiting-room status of 0 hides the move entry. Its listener is still attached
            // below, but only to a hidden view.
            if (connectMeRoom.getWaitingRoomStatus() == 0) {
                sheetView.findViewById(R.id.bt_moveToWaitingRoom).setVisibility(View.GONE);
            }
            // With someone pinned, the pinned user's own sheet offers unpin and any other sheet
            // offers replace. With no pin, the layout's own text stays.
            String strPinnedUser = connectMeRoom.getPinnedUser();
            if (strPinnedUser != null && !strPinnedUser.isEmpty()) {
                String strText = rname.equalsIgnoreCase(strPinnedUser) ? "Unpin Video" : "Replace Pin Video";
                bt_pinVideo.setText(strText);

            }
            if (connectMeUser != null) {
                bt_audioMute.setText(connectMeUser.isMuted() ? "UnMute Audio" : "Mute Audio");
                bt_videoMute.setText(connectMeUser.isVideoBlocked() ? "UnMute Video" : "Mute Video");
            }

            // One listener serves every entry and switches on the clicked view's id. Each action
            // that goes through dismisses the sheet after starting.
            View.OnClickListener listener = v -> {
                switch (v.getId()) {
                    case R.id.bt_pinVideo: {
                        try {
                            // The dialog text and action follow the same pin rule as the label:
                            // unpin for the pinned user, replace for others, plain pin when nobody
                            // is pinned. The action is carried with the raw rname.
                            String strText = mContext.getResources().getString(R.string.pin_video);
                            ApplicationConstants pinVideoAction = ApplicationConstants.WS_PIN_VIDEO;
                            if (strPinnedUser != null && !strPinnedUser.isEmpty()) {
                                if (rname.equalsIgnoreCase(strPinnedUser)) {
                                    strText = mContext.getResources().getString(R.string.unpin_video);
                                    pinVideoAction = ApplicationConstants.WS_UNPIN_VIDEO;
                                } else {
                                    strText = mContext.getResources().getString(R.string.replace_pin_video);
                                }
                            }
                            DialogUtils.getDialogInstance().createAlertDialog(mContext, "Connect", strText,
                                    "Yes", "Cancel", R.layout.dialog_custom, false,
                                    ConnectMeHandler.getInstance().performConnectActionListener(mContext, rname, pinVideoAction));
                            bottomSheetDialog.dismiss();
                        } catch (Exception ex1) {
                            WSLog.writeErrLog(TAG, "[showBottomSheetDialog] JSONException  in bt_pinVideo :: " + ex1);
                        }
                        break;
                    }
                    // Remove and move-to-waiting-room pass the whole row JSON as a string to the
                    // dialog's action listener.
                    case R.id.bt_removeUser: {
                        DialogUtils.getDialogInstance().createAlertDialog(mContext,
                                mContext.getResources().getString(R.string.romve_from_session_title),
                                mContext.getResources().getString(R.string.romve_from_session),
                                "Ok", "Cancel", R.layout.dialog_custom, false,
                                ConnectMeHandler.getInstance().performConnectActionListener(mContext, jsonObject.toString(),
                                        ApplicationConstants.WS_REMOVE_FROM_SESSION));
                        bottomSheetDialog.dismiss();
                        break;
                    }
                    case R.id.bt_moveToWaitingRoom: {
                        DialogUtils.getDialogInstance().createAlertDialog(mContext,
                                mContext.getResources().getString(R.string.moved_to_wr_title),
                                mContext.getResources().getString(R.string.move_to_waitingroom),
                                "Ok", "Cancel", R.layout.dialog_custom, false,
                                ConnectMeHandler.getInstance().performConnectActionListener(mContext, jsonObject.toString(),
                                        ApplicationConstants.WS_KICKOF_TO_WAITING_ROOM));
                        bottomSheetDialog.dismiss();
                        break;
                    }
                    // The mute requests send the inverse of the current state, keyed by the raw
                    // rname. A missing user leaves the sheet open.
                    case R.id.bt_audioMute:
                        if (connectMeUser == null) {
                            return;
                        } else {
                            try {
                                connectMeRoom.sendRemoteMute(rname, !connectMeUser.isMuted());
                                bottomSheetDialog.dismiss();
                            } catch (Exception ex1) {
                                WSLog.writeErrLog(TAG, "[showBottomSheetDialog] Exception bt_audioMute :: " + ex1);
                            }

                        }
                        break;
                    case R.id.bt_videoMute:
                        if (connectMeUser == null) {
                            return;
                        } else {
                            try {
                                connectMeRoom.sendRemoteMuteVideo(rname, !connectMeUser.isVideoBlocked());
                                bottomSheetDialog.dismiss();
                            } catch (Exception ex1) {
                                WSLog.writeErrLog(TAG, "[showBottomSheetDialog] Exception bt_videoMute :: " + ex1);
                            }

                        }
                        break;
                }
            };
            // Listeners are attached after every visibility and text change, and the sheet is
            // shown last.
            sheetView.findViewById(R.id.bt_removeUser).setOnClickListener(listener);
            sheetView.findViewById(R.id.bt_moveToWaitingRoom).setOnClickListener(listener);
            bt_pinVideo.setOnClickListener(listener);
            bt_audioMute.setOnClickListener(listener);
            bt_videoMute.setOnClickListener(listener);
            bottomSheetDialog.show();

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showBottomSheetDialog] Exception  :: " + ex);
        }
    }
    /**
     * The literal self, in any letter case, becomes You. Every other name is resolved by
     * ConnectMeHandler.
     */
    private String getDisplayName(String name){
        return name.equalsIgnoreCase("self")?"You":ConnectMeHandler.getInstance().getDisplayName(name);
    }
}
