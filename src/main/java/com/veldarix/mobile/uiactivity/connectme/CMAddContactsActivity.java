/*
 * Edits who is invited to a session and which role each invitee gets, in one of two modes chosen
 * by the "type" extra. In mode 1 it loads contact selections and a personal message from the
 * launching intent and lets the user open a picker for each. Backing out returns those selections
 * and the invited list as the result. In mode 0 it reads role capabilities and the invited list
 * from the room object held by NodeProxyHandler, and Apply pushes edits back to that room. Both
 * modes share alistData, the invitees keyed by buddy name, which feeds the adapter and is rebuilt
 * by CMNewSessionHelper whenever a picker returns.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.connectme.ModeratorFeaturesAdapter;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class CMAddContactsActivity extends BaseActivity {

    /**
     * Log tag: the fully qualified class name, passed as the first argument of every WSLog call
     * here.
     */
    private static String TAG = CMAddContactsActivity.class.getName();
    /**
     * Request code for the personal message editor; onActivityResult matches it by the literal
     * case 3.
     */
    private final int PERSONAL_MESSAGE = 3;
    /**
     * Request codes for the two contact pickers and the definitions/profile screen;
     * onActivityResult matches them by the literals 1, 2 and 1001, so changing a value here means
     * changing that switch too.
     */
    private final int UCC_CONTACTS = 1, OTHER_CONTACTS = 2, PARTICIPANTS_DEFINITION_PROFILE = 1001;
    /**
     * Personal message text; an empty string and the literal string "null" both count as no
     * message when deciding whether the success mark is shown.
     */
    private String personalMsg = "";
    /**
     * Shared role of all invitees: 1, 2 or 3 when every invitee has the same captype, 0 when they
     * differ; it picks which role radio button starts checked.
     */
    private int selectedCapType = 0;
    /**
     * Screen mode from the "type" extra: 0 edits the room's role profile, 1 edits contact
     * selections, and any other value builds no content.
     */
    private int windowType;
    /**
     * Selections handed in by the launcher in mode 1, under the keys ucccontacts, othercontacts,
     * uccGroups and uccGroupsSid; in that mode a clone of it is also given to the adapter.
     */
    private HashMap contactsData = new HashMap<>();
    /**
     * Raw invited list, from the "invitedlist" extra in mode 1 or from the room object in mode 0;
     * showInvitedContacts reads it once to fill alistData.
     */
    JSONArray invitedUserList;
    /**
     * Current picker selections; each picker is started with its list as the starting state, and
     * all four are returned to the caller on back.
     */
    private ArrayList<String> uccAddContactsList = new ArrayList<>();
    private ArrayList<String> uccAddGroupsList = new ArrayList<>();
    private ArrayList<String> uccAddGroupsSidList = new ArrayList<>();
    private ArrayList<String> othersAddContactsList = new ArrayList<>();

    private RecyclerView invitedUserListView = null;
    private ModeratorFeaturesAdapter invitedUserListAdapter = null;
    /**
     * Invitees keyed by buddyname, so a repeated name keeps only the last entry; this map, not
     * invitedUserList, is what the adapter shows and what is rebuilt after each picker result.
     */
    HashMap<String, JSONObject> alistData = new HashMap<>();

    /**
     * Mode 0 role settings under speakercapabilities, audiencecapabilities, customcapabilities and
     * defaultprofile, plus invitedlist once Apply is pressed; the whole map is handed to the room
     * object.
     */
    private HashMap capabilityHasMap = new HashMap<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate so that the layout inflated next picks it
            // up.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.connectme_add_contacts);

            windowType = getIntent().getIntExtra("type", 0);
            if (windowType == 0) {
                processCustomParticipants();
                // showInvitedContacts must run after the setup step, because it reads
                // invitedUserList, which that step fills.
                showInvitedContacts();
            } else if (windowType == 1) {
                processAddContacts();
                showInvitedContacts();
            }
        } catch (Exception e) {
            // Any failure during setup is only logged, so the screen stays in whatever state it
            // had reached.
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    /**
     * Mode 1 setup: shows the list layout, pulls the contacts map, personal message and invited
     * list out of the intent, and fills the picker lists from the map.
     */
    private void processAddContacts() {
        try {
            showToolBar(getResources().getString(R.string.cm_add_contacts));
            findViewById(R.id.customParticipantsLayout).setVisibility(View.GONE);
            findViewById(R.id.listlayout).setVisibility(View.VISIBLE);
            Bundle bundle = getIntent().getExtras();
            ArrayList arrayList = new ArrayList<>();
            if (bundle != null) {
                if (getIntent().hasExtra("totalcontacts")) {
                    arrayList = getIntent().getStringArrayListExtra("totalcontacts");
                }
                if (arrayList != null && arrayList.size() > 0) {
                    // Only the first element is used, and it is taken as the map of selection
                    // lists that getDetailsContacts reads by key.
                    contactsData = (HashMap) arrayList.get(0);
                }
                if (getIntent().hasExtra("personalmessage")) {
                    personalMsg = getIntent().getStringExtra("personalmessage");
                } else {
                    personalMsg = "";
                }
            }
            WSLog.writeInfoLog(TAG, "listHashMap -----> " + contactsData.size() + "  listHashMap : " + contactsData);
            if (contactsData != null && contactsData.size() != 0) {
                getDetailsContacts();
            }
            // A message equal to "null" is treated like an empty one; the add icon stays visible
            // either way and only the success mark toggles.
            if (personalMsg != null && !personalMsg.equals("") && !personalMsg.equals("null")) {
                ((ImageView) findViewById(R.id.personal_msg_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.personal_msg_success)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.personal_msg_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.personal_msg_success)).setVisibility(View.GONE);
            }
            String stringExtra = "";
            if (getIntent().hasExtra("invitedlist")) {
                stringExtra = getIntent().getStringExtra("invitedlist");
            }
            // Without a non-empty "invitedlist" extra invitedUserList keeps its previous value; a
            // malformed string makes the JSONArray constructor throw into the catch below.
            if(stringExtra != null && !stringExtra.isEmpty()) {
                invitedUserList  = new JSONArray(stringExtra);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[processAddContacts] Exception : " + e);
        }
    }

    /**
     * Mode 0 setup: copies the room's speaker, audience, custom and default modes into
     * capabilityHasMap, labels the profile button and takes the invited list from the room.
     */
    private void processCustomParticipants() {
        try {
            showToolBar("Roles Profile");
            findViewById(R.id.listlayout).setVisibility(View.GONE);
            findViewById(R.id.customParticipantsLayout).setVisibility(View.VISIBLE);

            ConnectMeRoom connectMeRoomObj = NodeProxyHandler.getInstance().getRoomObject();
            // With no room object the map stays empty, so the definitions screen later receives 0
            // for every capability.
            if (connectMeRoomObj == null)
                return;
            capabilityHasMap.put("speakercapabilities", connectMeRoomObj.getSpeakerMode());
            capabilityHasMap.put("audiencecapabilities", connectMeRoomObj.getAudienceMode());
            capabilityHasMap.put("customcapabilities", connectMeRoomObj.getCustomMode());
            capabilityHasMap.put("defaultprofile", connectMeRoomObj.getDefaultMode());
            int defaultProfile = connectMeRoomObj.getDefaultMode();
            // 1 maps to Speaker, 2 to Audience, and any other value, 0 and 3 included, to Custom;
            // for example a default mode of 2 labels the button "Audience".
            String profile = defaultProfile == 1 ?"Speaker" : (defaultProfile == 2 ? "Audience" : "Custom") ;
            ((AppCompatButton)findViewById(R.id.bt_profileType)).setText(profile);
            invitedUserList = connectMeRoomObj.getInvitedUserListArray();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[processCustomParticipants] Exception : " + ex);
        }
    }

    /**
     * Installs the toolbar as the action bar with an up arrow; that press arrives as
     * android.R.id.home in onOptionsItemSelected and is routed to onBackPressed.
     */
    private void showToolBar(String title) {

        try {
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(title);
            setSupportActionBar(toolbar);
            Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showToolBar] Exception : " + ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child screen leaves all state untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // UCC picker: all three UCC lists are replaced wholesale, then the badges are
                // refreshed and the invitees are rebuilt from the new selections.
                case 1:
                    try {
                        uccAddContactsList = data.getStringArrayListExtra("contacts");
                        uccAddGroupsList = data.getStringArrayListExtra("groups");
                        uccAddGroupsSidList = data.getStringArrayListExtra("groupssid");
                        WSLog.writeInfoLog(TAG, "[onActivityResult] contacts :  " + data.getStringArrayListExtra("contacts") + "   uccgroups :  " + data.getStringArrayListExtra("groups") + ", sids :: "+ data.getStringArrayListExtra("groupssid"));
                        showAddContactsImage();
                        onReceiveInvitedUserList();
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + ex);
                    }
                    break;

                // Other-contacts picker: entries that are empty or exactly one space are dropped
                // before storing; for example ["p1", "", " ", "p2"] becomes ["p1", "p2"], while a
                // two-space entry is kept.
                case 2:
                    try {
                        othersAddContactsList = data.getStringArrayListExtra("contacts");
                        ArrayList<String> temporalList = new ArrayList<>();
                        if (othersAddContactsList != null && othersAddContactsList.size() > 0) {
                            for (String value : othersAddContactsList) {
                                if (!value.isEmpty() && !value.equals(" ")) {
                                    temporalList.add(value);
                                }
                            }
                        }
                        // A fresh list is built, so othersAddContactsList is not null after this
                        // case even when the extra was absent.
                        othersAddContactsList = new ArrayList<>();
                        othersAddContactsList.addAll(temporalList);

                        showAddContactsImage();
                        onReceiveInvitedUserList();
                        WSLog.writeInfoLog(TAG, "[onActivityResult] contacts :  " + data.getStringArrayListExtra("contacts"));

                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + ex);
                    }
                    break;

                case 3:
                    try {
                        // A missing extra sets personalMsg to null, which the badge logic treats
                        // as no message.
                        personalMsg = data.getStringExtra("message");
                        WSLog.writeInfoLog(TAG, "[onActivityResult]  personalmessage : " + data.getStringExtra("message"));
                        showAddContactsImage();
                        onReceiveInvitedUserList();
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + ex);
                    }
                    break;
                // Definitions/profile screen: a result carrying defaultprofile changes only the
                // default and its button label, then returns; otherwise the three capability
                // values are replaced, each defaulting to 0 when its extra is missing.
                case 1001:
                    try {
                        if(data.hasExtra("defaultprofile")) {
                            int defaultmode = data.getIntExtra("defaultprofile", 0);
                            capabilityHasMap.put("defaultprofile", defaultmode);
                            String profile = defaultmode == 1 ?"Speaker" : (defaultmode == 2 ? "Audience" : "Custom") ;
                            ((AppCompatButton)findViewById(R.id.bt_profileType)).setText(profile);
                            return;
                        }
                        capabilityHasMap.put("speakercapabilities", data.getIntExtra("speakercapabilities",0));
                        capabilityHasMap.put("audiencecapabilities", data.getIntExtra("audiencecapabilities",0));
                        capabilityHasMap.put("customcapabilities", data.getIntExtra("customcapabilities",0));
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[onActivityResult] Exception : " + ex);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Copies the four lists out of contactsData, using a new empty list when a key is missing or
     * null so that later size calls and loops have a list to work on. The lists kept are the same
     * objects stored in the map.
     */
    public void getDetailsContacts() {
        try {
            uccAddContactsList = (contactsData.containsKey("ucccontacts") && contactsData.get("ucccontacts") != null) ? (ArrayList) contactsData.get("ucccontacts") : new ArrayList<>();
            othersAddContactsList = (contactsData.containsKey("othercontacts") && contactsData.get("othercontacts") != null) ? (ArrayList) contactsData.get("othercontacts") : new ArrayList<>();
            uccAddGroupsList = (contactsData.containsKey("uccGroups") && contactsData.get("uccGroups") != null) ? (ArrayList) contactsData.get("uccGroups") : new ArrayList<>();
            uccAddGroupsSidList = (contactsData.containsKey("uccGroupsSid") && contactsData.get("uccGroupsSid") != null) ? (ArrayList) contactsData.get("uccGroupsSid") : new ArrayList<>();

            WSLog.writeInfoLog(TAG, "ucccontacts :  " + uccAddContactsList + "\n   uccgroups :  " + uccAddGroupsList + "\n  othersAddContacts : " + othersAddContactsList + "\n uccgroupsid : " + uccAddGroupsSidList);
            showAddContactsImage();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getDetailsContacts] Exception : " + ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // The Apply item, id 1, exists only in mode 0; mode 1 returns its result through back.
            if (windowType == 0) {
                MenuItem search = menu.add(Menu.NONE, 1, Menu.NONE, "Apply");
                search.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + ex);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch (item.getItemId()) {

                // The up arrow goes through onBackPressed, so the result intent is built the same
                // way as for a hardware back press.
                case android.R.id.home:
                    onBackPressed();
                    break;
                case 1:
                    // Apply: saves the roles to the room and closes the screen.
                    saveUserCapabilities();
                    break;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + ex);
        }

        return false;
    }

    /**
     * Refreshes the UCC, other-contacts and personal message badges from the current lists.
     */
    public void showAddContactsImage() {
        try {
            // Groups and single contacts are counted together, so 2 groups and 3 contacts show
            // "5"; at zero the count is hidden while the add icon stays visible.
            int ucc_sum = uccAddGroupsList.size() + uccAddContactsList.size();
            if (ucc_sum > 0) {
                ((TextView) findViewById(R.id.count_ucc_contacts)).setText(ucc_sum + "");
                (findViewById(R.id.ucccontacts_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.count_ucc_contacts)).setVisibility(View.VISIBLE);
            } else {
                (findViewById(R.id.ucccontacts_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.count_ucc_contacts)).setVisibility(View.GONE);
            }
            WSLog.writeInfoLog(TAG, "UCC contacts count : " + ucc_sum);

            int others_sum = 0;
            // Only exactly empty strings are skipped here, so a " " entry would still count,
            // unlike the filter in onActivityResult.
            for (String value : othersAddContactsList) {
                if (!value.equals("")) {
                    others_sum++;
                }
            }
            if (others_sum > 0) {
                ((TextView) findViewById(R.id.count_others_contacts)).setText((others_sum) + "");
                (findViewById(R.id.otherscontacts_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.count_others_contacts)).setVisibility(View.VISIBLE);
            } else {
                (findViewById(R.id.otherscontacts_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.count_others_contacts)).setVisibility(View.GONE);
            }

            WSLog.writeInfoLog(TAG, "Other contacts count : " + others_sum);

            if (personalMsg != null && !personalMsg.equals("") && !personalMsg.equals("null")) {
                ((ImageView) findViewById(R.id.personal_msg_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.personal_msg_success)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) findViewById(R.id.personal_msg_add)).setVisibility(View.VISIBLE);
                (findViewById(R.id.personal_msg_success)).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showAddContactsImage] Exception : " + ex);
        }
    }

    /**
     * Opens the UCC picker pre-filled with the current contacts, groups and group SIDs; its answer
     * returns to onActivityResult with request code 1.
     */
    public void cmAddUccContacts(View view) {
        try {
            Intent intent = new Intent(CMAddContactsActivity.this, ConnectMeUccContactsActivity.class);
            intent.putStringArrayListExtra("ucccontacts", uccAddContactsList);
            intent.putStringArrayListExtra("uccGroups", uccAddGroupsList);
            intent.putStringArrayListExtra("uccGroupsSid", uccAddGroupsSidList);
            startActivityForResult(intent, UCC_CONTACTS);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[cmAddUccContacts] Exception : " + ex);
        }
    }

    /**
     * Opens CMMultiLayoutActivity in layout "1" with the current message; the edited text comes
     * back under "message" with request code 3.
     */
    public void cmSendPersonalMessage(View view) {
        try {
            Intent intent = new Intent(CMAddContactsActivity.this, CMMultiLayoutActivity.class);
            intent.putExtra("personalmsg", personalMsg);
            intent.putExtra("layoutflag", "1");
            startActivityForResult(intent, PERSONAL_MESSAGE);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[cmSendPersonalMessage] Exception : " + ex);
        }
    }

    /**
     * Opens the same screen in layout "2" for other contacts; the list comes back under "contacts"
     * with request code 2 and is filtered there.
     */
    public void cmAddOthersContacts(View view) {
        try {
            Intent intent = new Intent(CMAddContactsActivity.this, CMMultiLayoutActivity.class);
            intent.putStringArrayListExtra("othercontacts", othersAddContactsList);
            intent.putExtra("layoutflag", "2");
            startActivityForResult(intent, OTHER_CONTACTS);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[cmAddOthersContacts] Exception : " + ex);
        }
    }

    /**
     * Returns everything as a RESULT_OK result under the same keys processAddContacts reads, then
     * finishes without calling super. In mode 0 this also runs from the up arrow, so backing out
     * there sends this result without pushing anything to the room.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();

            HashMap<String, ArrayList<String>> list = new HashMap<>();
            list.put("ucccontacts", uccAddContactsList);
            list.put("othercontacts", othersAddContactsList);
            list.put("uccGroups", uccAddGroupsList);
            list.put("uccGroupsSid", uccAddGroupsSidList);

            // The four lists travel together as one HashMap under "totalcontacts".
            intent.putExtra("totalcontacts", list);
            intent.putExtra("personalmessage", personalMsg);
            JSONArray jsonArray = new JSONArray();
            // The adapter's list is sent only when alistData has entries and the adapter exists;
            // otherwise "invitedlist" carries the string "[]".
            if(alistData.size() > 0 && invitedUserListAdapter != null && invitedUserListAdapter.getInvitedUsersList().size() > 0) {
                for(JSONObject obj : invitedUserListAdapter.getInvitedUsersList()) {
                    jsonArray.put(obj);
                }
            }
            intent.putExtra("invitedlist", jsonArray.toString());
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onBackPressed] Exception : " + ex);
        }
    }

    /**
     * Fills alistData from invitedUserList and works out selectedCapType, then sets up the radio
     * buttons and the adapter in that order.
     */
    private void showInvitedContacts() {
        try {
            invitedUserListView = findViewById(R.id.rv_userListView);
            invitedUserListView.setHasFixedSize(true);
            LinearLayoutManager llmanager = new LinearLayoutManager(this);
            invitedUserListView.setLayoutManager(llmanager);
            int capType = -1, lastOccurredCapType  = -1;
            for (int i = 0; i < invitedUserList.length(); i++) {
                JSONObject jsonObj = invitedUserList.getJSONObject(i);
                // The first entry sets selectedCapType and any later entry with a different
                // captype drops it to 0; captypes 2, 2, 1 give 2, 2, then 0. An entry without
                // captype reads as -1, the same value that marks nothing seen yet.
                capType = jsonObj.has("captype")  ? jsonObj.getInt("captype") : -1;
                if(lastOccurredCapType == -1) {
                    selectedCapType = capType;
                }
                if(lastOccurredCapType != -1 && lastOccurredCapType != capType) {
                    // Mixed capability
                    selectedCapType = 0;
                }
                lastOccurredCapType = capType;
                // An entry without buddyname throws here, and the catch then skips the rest of the
                // list, the radio buttons and the adapter.
                alistData.put(jsonObj.getString("buddyname"),jsonObj);
            }
            showContactsSelectAllView();
            updateInvitedUsersAdapter();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showInvitedContacts] Exception : " + ex);
        }
    }

    private void showContactsSelectAllView() {

        try {
            // Only roles 1 to 3 check a button and set its tag to the role number; 0 leaves all
            // three unchecked.
            switch (selectedCapType) {

                case 1:
                ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setChecked(true);
                findViewById(R.id.rb_speaker).setSelected(true);
                findViewById(R.id.rb_speaker).setTag(1);
                break;

                case 2:
                ((AppCompatRadioButton) findViewById(R.id.rb_audience)).setChecked(true);
                findViewById(R.id.rb_audience).setSelected(true);
                findViewById(R.id.rb_audience).setTag(2);
                break;

                case 3:
                ((AppCompatRadioButton) findViewById(R.id.rb_custom)).setChecked(true);
                findViewById(R.id.rb_custom).setSelected(true);
                findViewById(R.id.rb_custom).setTag(3);
                break;
            }

            // On a tap the helper runs first, then the button's tag is read as the captype and
            // written into every invitee, moving the whole list to one role before the error note
            // is refreshed.
            View.OnClickListener optionsListener = view -> {
                try {
                    CMNewSessionHelper.getInstance().updateInvitedUsersCapabilities(this, (AppCompatRadioButton) view, contactsData, view.getRootView());
                    int captype = (int) view.getTag();

                    if(invitedUserListAdapter != null) {
                        for(JSONObject obj : invitedUserListAdapter.getInvitedUsersList()) {
                            obj.put("captype", captype);
                        }
                        invitedUserListAdapter.notifyDataSetChanged();
                    }
                    CMNewSessionHelper.getInstance().showCapTypeErrorNote(invitedUserListAdapter.getInvitedUsersList(), findViewById(R.id.tv_capTypeErrorNote), false);
                } catch (Exception ex) {
                    WSLog.writeErrLog(TAG, "[OnClickListener] Exception : " + ex);
                }
            };
            findViewById(R.id.rb_speaker).setOnClickListener(optionsListener);
            findViewById(R.id.rb_audience).setOnClickListener(optionsListener);
            findViewById(R.id.rb_custom).setOnClickListener(optionsListener);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showContactsSelectAllView] Exception : " + ex);
        }
    }

    private void updateInvitedUsersAdapter(){
        try {
            // With no invitees the whole section is hidden and the adapter's data is left as it
            // was.
            if (alistData == null || alistData.size() <= 0) {
                findViewById(R.id.ll_invitedUsersView).setVisibility(View.GONE);
                return;
            }
            findViewById(R.id.ll_invitedUsersView).setVisibility(View.VISIBLE);
            if (invitedUserListAdapter == null) {
                // The adapter is created once and reused; later calls only replace its data.
                invitedUserListAdapter = new ModeratorFeaturesAdapter(this, 4);
            }
            invitedUserListView.setAdapter(invitedUserListAdapter);
            Collection<JSONObject> dataList = alistData.values();
            // HashMap values have no defined order, so the order shown need not match the input
            // JSON array.
            ArrayList<JSONObject> pendingList = new ArrayList<>(dataList);
            // Mode 0 gives the adapter a copy of the role settings and mode 1 a copy of
            // contactsData; HashMap.clone is shallow, so the maps are separate but share their
            // values. Any other mode leaves the adapter's data unchanged.
            switch (windowType) {
                case 0:
                    invitedUserListAdapter.updateInvitedUserList(pendingList, (HashMap) capabilityHasMap.clone());
                    break;
                case 1:
                    invitedUserListAdapter.updateInvitedUserList(pendingList, (HashMap) contactsData.clone());
                    break;
            }
            invitedUserListAdapter.notifyDataSetChanged();
            CMNewSessionHelper.getInstance().showCapTypeErrorNote(invitedUserListAdapter.getInvitedUsersList(), findViewById(R.id.tv_capTypeErrorNote), false);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateInvitedUsersAdapter] Exception : " + ex);
        }
    }

    private void onReceiveInvitedUserList() {
        try {
            // The helper recomputes the invitees from the current alistData and the UCC group
            // SIDs, UCC contacts and other contacts.
            HashMap<String, JSONObject> updatedMap = CMNewSessionHelper.getInstance().getUpdatedInvitedUsersList(alistData,
                    uccAddGroupsSidList, uccAddContactsList, othersAddContactsList);
            // Clearing and refilling keeps the same map object instead of assigning a new one to
            // the field.
            this.alistData.clear();
            this.alistData.putAll(updatedMap);
            updateInvitedUsersAdapter();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onReceiveInvitedUserList] Exception : " + ex);
        }
    }

    public void onClickParticipantDefinitionsORProfile(View view) {

        if (view == null)
            return;

        Intent intent;
        try {
            intent = new Intent(this, CMParticipantDefinitionsOrProfileActivity.class);

            // The definitions view sends the three capability values, and any other view opens the
            // profile variant, which also sends defaultprofile. Each value goes through toString
            // and parseInt, so an Integer or numeric String works and a missing key gives 0; a
            // non-numeric value throws and nothing opens.
            if (view.getId() == R.id.cm_participntCapabilitiesDefinitions) {
                intent.putExtra("speakercapabilities", capabilityHasMap.containsKey("speakercapabilities") && capabilityHasMap.get("speakercapabilities") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("speakercapabilities")).toString()) : 0);
                intent.putExtra("audiencecapabilities", capabilityHasMap.containsKey("audiencecapabilities") && capabilityHasMap.get("audiencecapabilities") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("audiencecapabilities")).toString()) : 0);
                intent.putExtra("customcapabilities", capabilityHasMap.containsKey("customcapabilities") && capabilityHasMap.get("customcapabilities") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("customcapabilities")).toString()) : 0);
                intent.putExtra("type", "ParticipantsDefinitions");
            } else {
                intent.putExtra("speakercapabilities", capabilityHasMap.containsKey("speakercapabilities") && capabilityHasMap.get("speakercapabilities") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("speakercapabilities")).toString()) : 0);
                intent.putExtra("audiencecapabilities", capabilityHasMap.containsKey("audiencecapabilities") && capabilityHasMap.get("audiencecapabilities") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("audiencecapabilities")).toString()) : 0);
                intent.putExtra("customcapabilities", capabilityHasMap.containsKey("customcapabilities") && capabilityHasMap.get("customcapabilities") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("customcapabilities")).toString()) : 0);
                intent.putExtra("defaultprofile", capabilityHasMap.containsKey("defaultprofile") && capabilityHasMap.get("defaultprofile") != null ? Integer.parseInt(Objects.requireNonNull(capabilityHasMap.get("defaultprofile")).toString()) : 0);
                intent.putExtra("type", "ParticipantsProfile");
            }
            // The answer returns to onActivityResult with request code 1001.
            startActivityForResult(intent, PARTICIPANTS_DEFINITION_PROFILE);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onClickParticipantDefinitionsORProfile] Exception : " + ex);
        }
    }

    private void saveUserCapabilities() {
        try {
            JSONArray jsonArray = new JSONArray();
            if(invitedUserListAdapter != null && invitedUserListAdapter.getInvitedUsersList().size() > 0) {
                for(JSONObject obj : invitedUserListAdapter.getInvitedUsersList()) {
                    jsonArray.put(obj);
                }
            }
            // The adapter's current invitees go into capabilityHasMap under "invitedlist", so the
            // room receives roles and invitees in one map; the key stays in the map afterwards.
            capabilityHasMap.put("invitedlist", jsonArray);
            ConnectMeRoom connectMeRoomObj = NodeProxyHandler.getInstance().getRoomObject();
            // Without a room object nothing is saved, yet the screen still closes with RESULT_OK
            // and no data.
            if(connectMeRoomObj != null) {
                connectMeRoomObj.onUserCapabilitiesUpdated(capabilityHasMap);
            }
            setResult(RESULT_OK);
            finish();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[saveUserCapabilities] Exception : " + ex);
        }
    }

    /**
     * Recomputes the shared role from the adapter's list with the same rule as
     * showInvitedContacts, then sets all three radio buttons to match, unchecking the others
     * explicitly.
     */
    public void updateAllSelectedRoleType() {
        try {
            int lastOccurredCapType = -1;
            // A null adapter throws here, and the exception is only logged.
            for(JSONObject obj : invitedUserListAdapter.getInvitedUsersList()) {
                int capType = -1;
                if (obj.has("captype")) {
                    capType = obj.getInt("captype");
                }
                if (lastOccurredCapType == -1) {
                    selectedCapType = capType;
                }
                if (lastOccurredCapType != -1 && lastOccurredCapType != capType) {
                    // Mixed capability
                    selectedCapType = 0;
                }
                lastOccurredCapType = capType;
            }

            switch (selectedCapType) {
                case 0:
                    ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setChecked(false);
                    ((AppCompatRadioButton) findViewById(R.id.rb_audience)).setChecked(false);
                    ((AppCompatRadioButton) findViewById(R.id.rb_custom)).setChecked(false);
                    // For mixed roles all three buttons are cleared and the custom button's tag
                    // becomes 0, which is the tag the tap listener reads after its helper call.
                    findViewById(R.id.rb_custom).setTag(0);
                    break;
                case 1:
                    ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setChecked(true);
                    ((AppCompatRadioButton) findViewById(R.id.rb_audience)).setChecked(false);
                    ((AppCompatRadioButton) findViewById(R.id.rb_custom)).setChecked(false);
                    findViewById(R.id.rb_speaker).setTag(1);
                    break;

                case 2:
                    ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setChecked(false);
                    ((AppCompatRadioButton) findViewById(R.id.rb_audience)).setChecked(true);
                    ((AppCompatRadioButton) findViewById(R.id.rb_custom)).setChecked(false);
                    findViewById(R.id.rb_audience).setTag(2);
                    break;

                case 3:
                    ((AppCompatRadioButton) findViewById(R.id.rb_speaker)).setChecked(false);
                    ((AppCompatRadioButton) findViewById(R.id.rb_audience)).setChecked(false);
                    ((AppCompatRadioButton) findViewById(R.id.rb_custom)).setChecked(true);
                    findViewById(R.id.rb_custom).setTag(3);
                    break;
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateAllSelectedRole] Exception : " + ex);
        }
    }
}
