/*
 * Lets the user pick contacts to invite into the ConnectMe room named by the intent's ROOM extra,
 * then sends the invitations. onCreate builds the list from room users that also exist in the
 * contacts map, plus the logged-in user. It hands that list to a CMAddUserAdapter in an
 * ExpandableListView and connects a search box to the adapter. Entries collected in the adapter's
 * getWSCab() are mirrored as a horizontal strip of removable heads by the inner
 * ParticipantsHeadsAdapter. The invite handler splits those entries by buddy status: the room's
 * inviteUser gets the online group as a JSON array of agent ids, and the offline group gets an
 * email composed through a chooser.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.adapters.connectme.CMAddUserAdapter;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.connectme.ConnectMeUser;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.connectme.CMManageExistingSessionHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONArray;

public class CMAddUserActivity extends BaseActivity
{

    String TAG = CMAddUserActivity.class.getCanonicalName();
    public ExpandableListView expandListView = null;

    /**
     * Holds the contact list and the getWSCab() collection of entries that the heads strip, the
     * invite handler and the head-removal path all read.
     */
    public CMAddUserAdapter mAdaptor = null;

    /**
     * Passed to the adapter in onCreate only when non-null; nothing in this class assigns it.
     */
    public Activity mActivity = null;
    /**
     * Defaults to -1 and is copied into the adapter once, in onCreate, so setRequestType only has
     * an effect when it is called before onCreate runs.
     */
    public int iRequestType = -1;
    private RecyclerView rv_ParticipantHeads = null;
    private ParticipantsHeadsAdapter participantHeadsAdapter = null;

    public void setRequestType(int iRequestType) {
        this.iRequestType = iRequestType;
    }


    /**
     * Read when the activity object is constructed, from the private (mode 0) preferences file;
     * doReInviteCMContacts takes the comma-separated CONNECTME_DIDNUMBERS value from it for the
     * email's audio section.
     */
    SharedPreferences spObj = StreamsApplication.getInstance().getSharedPreferences("APP_CONNECTME_DIDNUMBERS_PREF", 0);
  
    /**
     * Room id from the ROOM extra; it stays empty when the extra is missing or blank, and it is
     * used both to list members in onCreate and to look the room up again when inviting.
     */
    private String  strRoom="";




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try
        {
            // The theme is applied before super.onCreate and setContentView so that the inflated
            // views pick it up.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);

            setContentView(R.layout.cm_adduser);
            Toolbar mtoolbar = (Toolbar) findViewById(R.id.toolbar_id);
            setSupportActionBar(mtoolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            expandListView = (ExpandableListView)findViewById(R.id.expandableListView);

            // A ROOM value made only of whitespace leaves strRoom empty; if the intent has no
            // extras at all, the outer catch logs the error and the rest of the setup is skipped.
            if(getIntent().getExtras().get("ROOM")!=null && !getIntent().getExtras().get("ROOM").toString().trim().equals(""))
            {
                strRoom   =  getIntent().getExtras().get("ROOM").toString();
            }



            ConnectMeRoom objBuddyRoom  = ConnectMeHandler.getInstance().getRoomObj(strRoom);


            ArrayList<ContentValues> buddiesList = new ArrayList<>();

            try {


                // Each key is turned into a string and used to look up both the room user and the
                // contact; null keys are skipped, and a room user with no contactsHashMap entry is
                // left out without a log line.
                for (Object objBuddyStr : objBuddyRoom.getUserList().keySet())
                {

                    if (objBuddyStr == null) continue;

                    String strBuddyID = objBuddyStr.toString();

                    ConnectMeUser mConnectMeUser  = objBuddyRoom.getUserList().       get(strBuddyID);


                    if(mConnectMeUser!= null && ContactsHandler.getInstance().contactsHashMap.get(strBuddyID)!= null
                            )
                    {


                      buddiesList.add(ContactsHandler.getInstance().contactsHashMap.get(strBuddyID));



                    }

                }


            } catch ( Exception e ) {
                WSLog.writeErrLog(TAG, "[onCreate] Exception while listing room members : " + e);
            }
            // The logged-in user is appended after the room members, also when the room is null
            // or the loop fails.
            buddiesList.add( ContactsHandler.getInstance().contactsHashMap.get(ContactsHandler.getInstance().getLoggedInUser()));



            // The adapter receives the request type before it is set on the list;
            // setBuddiesToAdapter then fills its map and setSearchListener attaches the filter.
            mAdaptor = new CMAddUserAdapter(this, expandListView, buddiesList);

            mAdaptor.setRequestType(iRequestType);
            expandListView.setAdapter(mAdaptor);

            expandListView.setDivider(null);

            setBuddiesToAdapter();
            setSearchListener();
            if (mActivity != null)
                mAdaptor.setActivity(mActivity);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver stays registered from the first resume until onDestroy; a pause alone does
        // not remove it.
        registerNotifications();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }

    private void registerNotifications() {
        try {
            // The receiver is removed and then registered again under the three names that
            // onReceive handles, so each resume repeats the same registration step.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_update_group_buddies");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_update_contacts");
            WSNotification.getInstance().registerNotification(contactsFragmentBroadcastReceiver, "notification_picture_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(contactsFragmentBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }


    /**
     * Created when the activity object is constructed, so it already exists when onResume first
     * registers it.
     */
    private BroadcastReceiver contactsFragmentBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "ContactsFragment.contactsFragmentBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // METHOD selects the action and MESSAGE is only logged; a missing METHOD makes the
                // switch on a null string throw NullPointerException, which the catch logs.
                String method = intent.getStringExtra("METHOD");
                String strTmpGroupId = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + method + ", strTmpGroupId " + strTmpGroupId);

                switch (method) {
                    case "notification_update_group_buddies":
                    case "notification_update_contacts":
                    case "notification_picture_update":
                        // All three notifications lead to the same refresh; runOnUiThread runs it
                        // directly when already on the UI thread and otherwise posts it there,
                        // because adapter changes must happen on that thread. The case then falls
                        // through to default, which only breaks.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                setBuddiesToAdapter();
                            }
                        });
                    default:
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception : " + e);
            }
        }
    };


    /**
     * Keeps an active filter across refreshes: when search text is present the search is run again
     * on the current data; otherwise the adapter rebuilds its map through updateBuddiesMap(false)
     * and redraws. Nothing happens until onCreate has created mAdaptor.
     */
    public void setBuddiesToAdapter() {
        try {
            if (mAdaptor != null) {
                if (mAdaptor.getSearchString() != null && mAdaptor.getSearchString().length() > 0) {
                    mAdaptor.searchContacts(mAdaptor.getSearchString());
                } else {
                    mAdaptor.updateBuddiesMap(false);
                    mAdaptor.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBuddiesToAdapter : " + e);
        }
    }

    /**
     * Status 0 hides the no-results text, 1 shows it, and any other value leaves it unchanged. For
     * the search "ann" the view shows text1, then 'ann' in bold blue between quotes, then text2;
     * the search string is placed into the HTML unchanged before Html.fromHtml renders it.
     */
    public void set_NoConatsctsFound_Text(String strSearchText, int bSearchStatus) {

        try {
            if (bSearchStatus == 0) {
                TextView no_contct_tv = (TextView) findViewById(R.id.tv_nosearch_found);
                no_contct_tv.setVisibility(View.GONE);
            } else if (bSearchStatus == 1) {
                TextView no_contct_tv = (TextView) findViewById(R.id.tv_nosearch_found);
                no_contct_tv.setVisibility(View.VISIBLE);

                String bold_strStartTag = "<font color='#1E90FF'><b>";
                String  bold_strEndTag = "</b></font>";
                String newText = bold_strStartTag + strSearchText + bold_strEndTag;
                ((TextView) findViewById(R.id.tv_nosearch_found)).setText(Html.fromHtml(getResources().getString(R.string.no_contacts_found_text1) + " '" + newText + "' " + getResources().getString(R.string.no_contacts_found_text2)));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[set_NoConatsctsFound_Text] Exception : " + e);
        }
    }


    /**
     * The RecyclerView is looked up on first use. When getWSCab() holds no items, both the strip
     * and the floating button are hidden. Otherwise the strip shows a copy of the items; the first
     * call creates the adapter, fills it and then attaches it, and later calls refill it and
     * notify.
     */
    public void showParticipantHeads() {
        try {
            if (rv_ParticipantHeads == null)
                registerParticipantsView();

            if (mAdaptor.getWSCab().getItems().size() == 0) {
                findViewById(R.id.fb_addcustom_msg).setVisibility(View.GONE);
                rv_ParticipantHeads.setVisibility(View.GONE);
            } else {
                rv_ParticipantHeads.setVisibility(View.VISIBLE);
                // The clone is shallow: the list object is new, but its ContentValues entries are
                // the same objects as in the collection.
                ArrayList<ContentValues> arrayList = (ArrayList<ContentValues>) mAdaptor.getWSCab().getItems().clone();
                if (participantHeadsAdapter == null) {
                    participantHeadsAdapter = new ParticipantsHeadsAdapter(this);
                    participantHeadsAdapter.updateAdapter(arrayList);
                    rv_ParticipantHeads.setAdapter(participantHeadsAdapter);
                } else {
                    participantHeadsAdapter.updateAdapter(arrayList);
                    participantHeadsAdapter.notifyDataSetChanged();
                }
                FloatingActionButton fb_addcustom = (FloatingActionButton) findViewById(R.id.fb_addcustom_msg);
                // The button animation runs only when the button is not already shown, so repeated
                // refreshes do not restart it.
                if (!fb_addcustom.isShown())
                    UCCHelper.getInstance().applyAnim_Fab_ZoomOut(this, fb_addcustom);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showParticipantHead : " + e);
        }
    }

    /**
     * setHasFixedSize tells RecyclerView that item changes do not resize the strip itself; the
     * horizontal manager lays the heads out in a single row.
     */
    public void registerParticipantsView() {
        try {
            rv_ParticipantHeads = (RecyclerView) findViewById(R.id.recyclerview_participants_heads);
            rv_ParticipantHeads.setHasFixedSize(true);

            LinearLayoutManager linearHorizontal = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            rv_ParticipantHeads.setLayoutManager(linearHorizontal);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerParticipantsHeadsAdapter : " + e);

        }
    }

    /**
     * Only hides the soft keyboard; nothing is added to a group here.
     */
    public void addMembersToGroup() {
        try {
            APPMediator.getInstance().hideKeyBoard(CMAddUserActivity.this);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in addMembersToGroup :: " + e);
        }
    }

    /**
     * Copies the items into a new list so that the invite loop works on a snapshot. If mAdaptor or
     * its collection is unavailable, the error is logged and an empty list is returned, and the
     * invite step then only closes the activity.
     */
    private ArrayList<ContentValues> getParticipantsList() {
        ArrayList<ContentValues> alist_Groupbuddies = new ArrayList<>();
        try {
            ArrayList<ContentValues> participants = mAdaptor.getWSCab().getItems();
            for (ContentValues item : participants) {
                alist_Groupbuddies.add(item);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getParticipantsList : " + e);
        }
        return alist_Groupbuddies;
    }


    /**
     * This method is called on click of button invite.
     */
    public void onClickConnectMeAddUserInvite(View v) {

        // The confirmation toast appears before any status check or invite, even when nothing is
        // selected or a later step fails.
        try {
            Toast.makeText(this, "A Connect invitation has been sent to selected user(s).", Toast.LENGTH_SHORT).show();


            ArrayList<ContentValues> participants = getParticipantsList();

            ArrayList<String> offlineUserList = new ArrayList<String>();
            ArrayList<String> onlineUserList = new ArrayList<String>();
            String strStatus = "";

            for (ContentValues item : participants) {


                // A status holding '#' is reduced to the part after the first '#', so "x#On
                // Mobile" becomes "On Mobile". A status ending in '#' with nothing after it splits
                // into one element, so str[1] throws and the catch below ends the whole invite.
                strStatus = BuddyStatusHandler.getInstance().getBuddyStatus(item.getAsString("agentid"));
                if (strStatus.indexOf("#") != -1) {
                    String str[] = strStatus.split("#");

                    strStatus = str[1];
                }

                // The order of tests matters: "Appear Offline" is checked before "Offline" because
                // it contains that word, so such users are invited through the room as online.
                // Only other statuses containing "Offline", or exactly "Pending" in any letter
                // case, go to the email list; every other status, including an empty one, counts
                // as online.
                if (strStatus.indexOf("On Mobile") != -1) {
                    onlineUserList.add(item.getAsString("agentid"));
                } else if (strStatus.indexOf("#") != -1) {

                    onlineUserList.add(item.getAsString("agentid"));
                } else if (strStatus.indexOf("Appear Offline") != -1) {
                    onlineUserList.add(item.getAsString("agentid"));
                } else if (strStatus.indexOf("Offline") != -1) {
                    offlineUserList.add(item.getAsString("agentid"));
                } else if (strStatus.equalsIgnoreCase("Pending")) {
                    offlineUserList.add(item.getAsString("agentid"));
                } else {
                    onlineUserList.add(item.getAsString("agentid"));
                }


            }


            doInviteUser(offlineUserList, onlineUserList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onClickConnectMeAddUserInvite : " + e);

        }
    }


    private void doInviteUser(ArrayList<String> offlineUserList, ArrayList<String> onlineUserList) {
        try {


            WSLog.writeInfoLog(TAG, "[doInviteUser]  onlineUserList : " + onlineUserList + "\n offlineUserList : " + offlineUserList);


            WSLog.writeInfoLog(TAG, "[doInviteUser]  onlineUserList : " + onlineUserList.size() + " offlineUserList : " + offlineUserList.size());


            // Online users are invited through the room as a JSONArray of agent id strings, for
            // example ["u1","u2"]. The room is fetched again by strRoom, and when it is null the
            // method returns at once, so offline users get no email and the activity stays open.
            if (onlineUserList.size() > 0) {


                JSONArray l_jArray = new JSONArray();
                for (int i = 0; i < onlineUserList.size(); i++) {
                    l_jArray.put(onlineUserList.get(i));
                }


                ConnectMeRoom objBuddyRoom = ConnectMeHandler.getInstance().getRoomObj(strRoom);

                if (objBuddyRoom == null) return;

                objBuddyRoom.inviteUser(l_jArray);


            }

            // Offline users are passed to the email path; finish() runs after the chooser has been
            // started and closes this screen whether or not either list was empty.
            if (offlineUserList.size() > 0) {

                doReInviteCMContacts(offlineUserList);

            }


            finish();


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doInviteUser] Exception : " + e);
        }
    }


    private void doReInviteCMContacts(ArrayList<String> offlineUserList) {


        try {


            // Agent ids are used directly as mailto recipients. Each id is followed by " ,", the
            // final comma is dropped and a space is added, so ["a","b"] gives "a ,b ," then "a ,b
            // " then "a ,b  ". The caller only passes a non-empty list; an empty one would make
            // substring(0, -1) throw, and the error would be logged.
            String strSelectedEmailsStr = "";
            for (int iLoop = 0; iLoop < offlineUserList.size(); iLoop++) {

                strSelectedEmailsStr = strSelectedEmailsStr + offlineUserList.get(iLoop) + " ,";

            }

            strSelectedEmailsStr = strSelectedEmailsStr.substring(0, strSelectedEmailsStr.length() - 1);

            strSelectedEmailsStr = strSelectedEmailsStr + " ";

            String strBuddyName = "";
            try {
                // The sender name is the helper's first and last name, falling back to the
                // logged-in user when it is empty or the literal text "null"; if the lookup
                // throws, the name stays empty and the email is still built.
                strBuddyName = CMManageExistingSessionHelper.getInstance().getBuddyFirstLastName();
                if (strBuddyName.equals("") || strBuddyName.equals("null"))
                    strBuddyName = BuddyStatusHandler.getInstance().getLoggedInUser();

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
            }


            String strMailContents = "";
            strMailContents = "Hello, \n \n I am organizing a Connect Session. Please join my Connect Session using the below details. \n \n  " + "";


            // The audio section is added only when the stored value is non-empty; each
            // comma-separated entry gets its own line, so "111,222" adds "111\n222\n" under the
            // heading.
            String strAllInoneDIDNumberStr = spObj.getString("CONNECTME_DIDNUMBERS", null);
            if (strAllInoneDIDNumberStr != null && !strAllInoneDIDNumberStr.equals("")) {
                String strInoneDIDnumberarr[] = strAllInoneDIDNumberStr.split(",");


                strMailContents += "\n \nAUDIO ONLY: \n \nThe Connect Audio Bridge ID:\n \nIf you would like to connect to this Connect session using just audio, please call any of the following numbers.\n\n";

                for (String str : strInoneDIDnumberarr) {
                    strMailContents += str + "\n";
                }
            }


            strMailContents += "\n \nThanks,\n" + strBuddyName;

            // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle mailto, and
            // the subject and body are passed as extras.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + strSelectedEmailsStr));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Invitation for Connect Conference");
            emailIntent.putExtra(Intent.EXTRA_TEXT, strMailContents);
            startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[doReInviteCMContacts] Exception : " + e);
        }


    }

    public void setSearchListener() {

        try {


            EditText search_et = (EditText) findViewById(R.id.edittext_search);
            // Every keystroke expands all groups and then filters. TextWatcher callbacks arrive on
            // the UI thread, so runOnUiThread executes expandAll at once, before searchContacts is
            // called with the full current text.
            search_et.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(final CharSequence c, int start, int before, int count) {

                    if (mAdaptor != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mAdaptor.expandAll();
                            }
                        });
                        mAdaptor.searchContacts(c.toString());


                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in setSearchListener : " + e);

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_me, menu);


        MenuItem copyInvitation = menu.findItem(R.id.cm_copy);
        MenuItem done = menu.findItem(R.id.menu_done);

        // Both items from menu_connect_me are hidden, so neither appears on this screen.
        copyInvitation.setVisible(false);
        done.setVisible(false);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow enabled in onCreate acts like the back key; any other item goes to the
            // base class.
            case android.R.id.home: {

                onBackPressed();

                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Inner, non-static adapter for the heads strip: it keeps its own list, filled by
     * updateAdapter, and reaches the outer mAdaptor when a head is removed. The constructor does
     * not use its context; images load through an ImageLoader built on the application context.
     */
    public class ParticipantsHeadsAdapter extends RecyclerView.Adapter<ParticipantsHeadsAdapter.DataViewHolder> {

        public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());
        private ArrayList<ContentValues> alist_Heads = new ArrayList<ContentValues>();

        public ParticipantsHeadsAdapter(Context context) {
        }

        /**
         * Replaces the contents in place; the caller must notify the RecyclerView afterwards,
         * except on the first fill, which happens before the adapter is attached.
         */
        public void updateAdapter(ArrayList<ContentValues> alist_Buddies) {
            this.alist_Heads.clear();
            this.alist_Heads.addAll(alist_Buddies);
        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DataViewHolder individualHolder = null;
            try {
                View gridItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_participant_heads, parent, false);
                individualHolder = new DataViewHolder(gridItem);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return individualHolder;
        }

        @Override
        public void onBindViewHolder(DataViewHolder holder, int position) {
            try {
                // The name is shown as first name plus last name; a missing part appears as "null"
                // through string concatenation.
                final ContentValues contentValues = alist_Heads.get(position);
                String strFirstName = contentValues.getAsString("firstname");
                String strLastName = contentValues.getAsString("lastname");
                holder.tv_participant_name.setText(strFirstName + " " + strLastName);
                imageLoader.displayBuddyImage(contentValues.getAsString("agentid"), holder.iv_buddyImg);

                // A new listener is set on each bind and captures this row's ContentValues, so the
                // check icon removes exactly the bound participant; a tap elsewhere on the row
                // goes through DataViewHolder.onClick to the same method.
                holder.chkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClickParticipantHead(contentValues);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
        }

        /**
         * Removes the first getWSCab() item whose agentid matches the head's, ignoring case, then
         * rebuilds the strip from the collection, redraws the contact list and shows the CAB
         * again. If the collection is already empty, it is only cleared and the strip is not
         * refreshed.
         */
        private void onClickParticipantHead(ContentValues contentValues) {
            if (contentValues == null)
                return;
            try {
                // This local removal is replaced when showParticipantHeads refills the list below,
                // so it only matters in the empty-collection branch, where that refresh is
                // skipped.
                alist_Heads.remove(contentValues);
                ArrayList<ContentValues> alist_participants = mAdaptor.getWSCab().getItems();
                if (alist_participants.size() == 0)
                    mAdaptor.getWSCab().clearCAB();
                else {
                    String strAgentId = contentValues.getAsString("agentid");
                    for (ContentValues item : alist_participants) {
                        if (item.getAsString("agentid").equalsIgnoreCase(strAgentId)) {
                            mAdaptor.getWSCab().removeItem(item);
                            break;
                        }
                    }
                    showParticipantHeads();
                    mAdaptor.notifyDataSetChanged();
                    mAdaptor.getWSCab().showCAB();
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onClickParticipantHead] Exception " + e);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the local copy, which can differ from getWSCab() until the next
            // showParticipantHeads call.
            return alist_Heads.size();
        }

        public class DataViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            ImageView iv_buddyImg = null;
            TextView tv_participant_name = null;
            ImageView chkBox = null;

            public DataViewHolder(View itemView) {
                super(itemView);
                iv_buddyImg = (ImageView) itemView.findViewById(R.id.iv_participant_head);
                iv_buddyImg = (ImageView) itemView.findViewById(R.id.iv_participant_head);
                tv_participant_name = (TextView) itemView.findViewById(R.id.tv_participant_name);
                chkBox = (ImageView) itemView.findViewById(R.id.chkBox);
                // A click on the whole row goes to onClick below; the check icon has its own
                // listener, set in onBindViewHolder.
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                try {
                    // getAdapterPosition returns NO_POSITION (-1) while the row is being removed
                    // or rebound; get(-1) then throws, and the click is only logged.
                    ContentValues contentValues = alist_Heads.get(getAdapterPosition());
                    onClickParticipantHead(contentValues);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[onClick] Exception 1 : " + e);
                }
            }
        }
    }

}
