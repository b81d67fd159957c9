/*
 * Hosts a ContactsFragment for picking contacts and groups, seeded with three string lists
 * (contacts, groups and group sids) passed in the intent. The lists are copied into the fragment's
 * arguments. While the activity lives, a broadcast receiver replaces the three fields whenever a
 * contacts-list update notification arrives. The Done item returns the current fields as the
 * result, while back returns the lists the activity was started with, so updates received here are
 * dropped. Text typed in the search box is trimmed and passed to the fragment's doSearch on every
 * change.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.veldarix.mobile.fragment.ucc.ContactsFragment;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

public class ConnectMeUccContactsActivity extends BaseActivity {

    String TAG = ConnectMeUccContactsActivity.class.getCanonicalName();
    /**
     * The three lists start empty, but onCreate replaces them with the intent extras, which are
     * null when an extra is absent; after that, only the receiver reassigns them.
     */
    private ArrayList<String> total_ContactsList = new ArrayList<>();
    private ArrayList<String> total_GroupsList = new ArrayList<>();
    private ArrayList<String> total_Groups_SidList = new ArrayList<>();
    /**
     * Passed to the fragment's setRequestType when the fragment is created; nothing in this class
     * changes it from -1.
     */
    public int iRequestType = -1;
    /**
     * Null until addContactFragement runs; the search listener checks it before forwarding text.
     */
    private ContactsFragment fragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cm_ucc_group_buddy_add);

            Toolbar toolbar = findViewById(R.id.toolbar_id);
            toolbar.setTitle(R.string.cm_add_contacts);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // If any extra is absent, its field becomes null, and that null is passed on in the
            // fragment's bundle.
            total_ContactsList = getIntent().getStringArrayListExtra("ucccontacts");
            total_GroupsList = getIntent().getStringArrayListExtra("uccGroups");
            total_Groups_SidList = getIntent().getStringArrayListExtra("uccGroupsSid");
            total_ContactsList = getIntent().getStringArrayListExtra("ucccontacts");

            WSLog.writeInfoLog(TAG, "OnCreate ----> total_Contacts :  " + total_ContactsList + "\n total_Groups : " + total_GroupsList + "\n total_Groups_Sid : " + total_Groups_SidList);
            registerNotifications();
            addContactFragement();
            setSearchListener();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered only here, after super.onDestroy, so the receiver stays registered for the
        // activity's whole lifetime and not just while it is resumed.
        unRegisterNotifications();
    }

    private void addContactFragement() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new ContactsFragment();
            fragment.setRequestType(iRequestType);
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("ucccontacts", total_ContactsList);
            bundle.putStringArrayList("uccGroups", total_GroupsList);
            bundle.putStringArrayList("uccGroupsSid", total_Groups_SidList);
            // The bundle carries the lists as they are at this moment. The receiver later assigns
            // new lists to this activity's fields, which leaves the fragment's arguments
            // unchanged.
            bundle.putBoolean("is_ConnectMe_Conatcts", true);
            fragment.setArguments(bundle);
            // The fragment goes into R.id.fragment_container under the tag "ConnectMeVideo
            // Contacts", by which the fragment manager can look it up.
            fragmentTransaction.add(R.id.fragment_container, fragment, "ConnectMeVideo Contacts");
            fragmentTransaction.commit();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[addContactFragement] Exception : " + e);
        }
    }

    /**
     * Connec-me contacts add update notification receiver
     */
    private BroadcastReceiver connectMeConatctsAddNotificationReceiver = new BroadcastReceiver() {
        // Shadows the activity's TAG so this receiver's log lines carry their own label.
        String TAG = "ConnectMeUccContactsActivity.connectMeConatctsAddNotificationReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strTmpGroupId = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 2) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + ", strTmpGroupId " + strTmpGroupId);
                }

                // A missing METHOD extra makes strMethod null, and switching on a null string
                // throws NullPointerException, which the catch logs. Only the contacts-list update
                // method is acted on; any other method is ignored.
                switch (strMethod) {
                    case "ws_notification_update_cm_contacts_list":
                        // The first argument carries a map of the updated lists
                        ArrayList<?> params = intent.getStringArrayListExtra("ARGUMENTS");
                        HashMap<String, ArrayList<String>> hashMap = (HashMap<String, ArrayList<String>>) params.get(0);
                        // Each field is replaced by the map's entry. A key missing from the map
                        // sets that field to null, and that null is what onMenuDone would then
                        // return.
                        total_ContactsList = hashMap.get("totalcontacts");
                        total_GroupsList = hashMap.get("totalgroups");
                        total_Groups_SidList = hashMap.get("totalgroupsids");
                        WSLog.writeInfoLog(TAG, " total_Contacts : " + total_ContactsList + "\n total_Groups : " + total_GroupsList + "\n total_Groups_Sid : " + total_Groups_SidList);
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[connectMeConatctsAddNotificationReceiver] Exception : " + e);
            }

        }
    };

    private void registerNotifications() {
        try {
            // Any earlier registration of the receiver is removed first, then it is registered for
            // the contacts-list update notification only.
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(connectMeConatctsAddNotificationReceiver, "ws_notification_update_cm_contacts_list");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(connectMeConatctsAddNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_connect_me, menu);
            // The shared ConnectMe menu is reused, with copy hidden and Done shown.
            menu.findItem(R.id.cm_copy).setVisible(false);
            menu.findItem(R.id.menu_done).setVisible(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_done:
                onMenuDone();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns false even for handled items, and unhandled items get no superclass handling.
        return false;
    }

    public void onMenuDone() {
        try {
            Intent intent = new Intent();
            // The result carries the fields in their latest state, possibly replaced by the
            // receiver, under the keys contacts, groups and groupssid.
            intent.putExtra("contacts", total_ContactsList);
            intent.putExtra("groups", total_GroupsList);
            intent.putExtra("groupssid", total_Groups_SidList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onMenuDone] Exception : " + e);
        }
    }


    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            // Back returns the lists exactly as received in the intent, each key only when its
            // extra was present, so updates from notifications are dropped. The result code is
            // still RESULT_OK.
            if (getIntent().getStringArrayListExtra("ucccontacts") != null) {
                intent.putStringArrayListExtra("contacts", getIntent().getStringArrayListExtra("ucccontacts"));
            }
            if (getIntent().getStringArrayListExtra("uccGroups") != null) {
                intent.putStringArrayListExtra("groups", getIntent().getStringArrayListExtra("uccGroups"));
            }
            if (getIntent().getStringArrayListExtra("uccGroupsSid") != null) {
                intent.putStringArrayListExtra("groupssid", getIntent().getStringArrayListExtra("uccGroupsSid"));
            }

            setResult(Activity.RESULT_OK, intent);
            // finish is called directly instead of super.onBackPressed.
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onBackPressed] Exception : " + e);
        }
    }

    public void setSearchListener() {

        try {
            EditText editText = findViewById(R.id.edittext_search);
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every keystroke triggers a search with surrounding whitespace trimmed; until
                    // the fragment exists, typing does nothing.
                    if (fragment != null) {
                        WSLog.writeInfoLog(TAG, " value : " + s.toString().trim());
                        // Empty text is forwarded too, so clearing the field shows every contact again.
                        fragment.doSearch(s.toString().trim());
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in setSearchListener : " + ex);
        }
    }

}
