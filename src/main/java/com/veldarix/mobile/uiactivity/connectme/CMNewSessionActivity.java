/*
 * Builds and edits a meeting session on a two-tab screen, with an ad hoc tab at index 0 and a
 * scheduled tab at index 1, held in a ViewPager. Values chosen on child screens come back through
 * onActivityResult: contacts, session type, reminder, time zone, recurrence and participant
 * capabilities. They collect in hashMap, totalContactHashmap and the two invited-user capability
 * fields, and scheduled-tab changes are also broadcast as notifications. When the screen is opened
 * with extras, onEditConnectSession fills the same state from stored ContentValues records. The
 * save and start actions check capabilities through getAlertMessage and the helper singleton, then
 * saveCMSession packs the state into one map and posts it as a notification. A receiver registered
 * in onCreate and removed in onDestroy handles the outcome.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.adapters.connectme.CMNewSessionAdapter;
import com.veldarix.mobile.conf.ApplicationConstants;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.BuddyStatusHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.connectme.CMNewSessionHelper;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Objects;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMNewSessionActivity extends BaseActivity

{
    /**
     * Log tag for WSLog calls in the activity; the broadcast receiver declares its own TAG field,
     * which shadows this one inside the receiver.
     */
    private static String TAG = CMNewSessionActivity.class.getName();
    private ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Tab titles handed to the adapter. saveCMSession switches on the pager index, so index 0 must
     * stay the ad hoc page and index 1 the scheduled page.
     */
    private String[] CRTABS = {"ANYTIME", "SCHEDULED"};

    /**
     * Refers to this activity; the receiver starts the email chooser through it.
     */
    final Context context = this;

    /**
     * Request codes for startActivityForResult. onActivityResult dispatches on them as switch
     * cases, so each value must stay distinct from the others.
     */
    private final int ADDCONATCTS = 1;
    private final int SESSIONTYPE = 2;
    private final int REMINDER = 3;
    private final int TIMEZONE = 4;
    private final int RECURRENCE = 5;
    private final int PARTICIPANTS_DEFINITION_PROFILE = 1001;
    /**
     * "0" for a new session. It becomes "1" when the activity is opened with extras or after the
     * connection error alert is acknowledged, and saveCMSession sends it as "isedited".
     */
    private String isEditFlag = "0";

    /**
     * Raw map mixing Integer and String values, such as capability numbers, dates, reminder text
     * and the recurrence JSON. Readers call toString or parseInt on entries rather than casting,
     * except the positive-button handler, which casts defaultprofile to Integer.
     */
    public HashMap hashMap = new HashMap(); //Session settings, capabilities and personal message
    /**
     * Contact lists keyed by category. A non-empty result from the contacts screen replaces the
     * whole map, while onEditConnectSession rebuilds the ucccontacts, othercontacts, uccGroups and
     * uccGroupsSid entries.
     */
    HashMap<String, ArrayList<String>> totalContactHashmap = new HashMap<>();

    /**
     * JSON array of invited users, where each user may carry a captype. It goes to the contacts
     * screen as a string extra and comes back the same way.
     */
    JSONArray invitedUsersCapsList = new JSONArray();
    /**
     * Derived from invitedUsersCapsList by the helper and recomputed each time that array changes.
     * The save checks pass it to isAssignedCapsToAllInvitedUsers, and it is sent as "invitedlist".
     */
    HashMap<String, Integer> finalCapsList = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception in setup is logged, and the activity stays up with whatever part of the
        // setup had finished.
        try {
            // The theme is applied before super.onCreate and setContentView, the order Android
            // needs for a theme to affect the inflated layout.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.connectme_new_session);

            Toolbar toolbar = findViewById(R.id.connectme_toolbar_id);
            viewPager = findViewById(R.id.pager);
            tabLayout = findViewById(R.id.tablayout_id);
            toolbar.setTitle(R.string.title_connectme);
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns
            // it here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The adapter is attached before setupWithViewPager, so the tab layout can take its
            // tab titles from the adapter.
            setupViewPager(viewPager);

            tabLayout.setupWithViewPager(viewPager);
            // Paired with unRegisterNotifications in onDestroy; the receiver stays live for the
            // whole life of the activity.
            registerNotifications();

            // Starting capability values and default profile for a session. The same four values
            // are also seeded into the helper's actualCapabilitiesMap below.
            hashMap.put("speakercapabilities", 28);
            hashMap.put("audiencecapabilities", 18);
            hashMap.put("customcapabilities", 0);
            hashMap.put("defaultprofile", 1);

            // The helper's map is a singleton shared with other screens. onEditConnectSession
            // later overwrites it only for records that are not marked as having no moderator.
            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("speakercapabilities", 28);
            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("audiencecapabilities", 18);
            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("customcapabilities", 0);
            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("defaultprofile", 1);
            // Any extras at all put the screen in edit mode; the records to load are read from the
            // "editdetails" parcelable list.
            Bundle bnd = getIntent().getExtras();
            if (bnd != null) {
                isEditFlag = "1";
                ArrayList lst = bnd.getParcelableArrayList("editdetails");
                // A Handler built on the main thread posts the edit fill to run after about 5 ms.
                // It therefore runs after onCreate has returned and the pager and tabs are wired,
                // because it calls setCurrentItem and writes to hashMap.
                new Handler().postDelayed(() -> onEditConnectSession(lst), 5);

            } else {
                // Only new sessions get these defaults here; in edit mode onEditConnectSession
                // sets both keys from the stored record.
                hashMap.put("cmReminder", "None");
                hashMap.put("cmSsessionType", "Conference/1:1(Moderator Initiated)");
                // Only a new session asks the server for a tiny-URL session id, once the pager's
                // first layout has made its pages, which listen for the reply.
                viewPager.post(() -> CMNewSessionHelper.getInstance().getTinyUrlSessionIdFromServer());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    /**
     * Each branch acts only on RESULT_OK, so a cancelled child screen leaves the stored settings
     * as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADDCONATCTS:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // A null or empty contacts map keeps the previous selection instead of
                    // clearing it.
                    HashMap rsphashMap = (HashMap) data.getSerializableExtra("totalcontacts");
                    WSLog.writeInfoLog(TAG, "totalcontacts : " + rsphashMap + " personalMsg : " + data.getStringExtra("personalmessage"));
                    String invitedListStr = "";
                    if (rsphashMap != null && !rsphashMap.isEmpty()) {
                        totalContactHashmap = rsphashMap;
                    }
                    if (data.hasExtra("invitedlist")) {
                        invitedListStr = data.getStringExtra("invitedlist");
                    }
                    // A malformed JSON string makes the JSONArray constructor throw before either
                    // field is assigned, so both invited-user fields keep their earlier values.
                    if (invitedListStr != null && !invitedListStr.isEmpty()) {
                        try {
                            invitedUsersCapsList = new JSONArray(invitedListStr);
                            finalCapsList = CMNewSessionHelper.getInstance().prepareAndGetFinalInvitedUserList(invitedUsersCapsList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Stored even when the extra is absent; saveCMSession later replaces a null
                    // message with "".
                    hashMap.put("personalMsg", data.getStringExtra("personalmessage"));
                }
                break;
            // This branch and the time-zone, reminder and recurrence branches each store the
            // value, then broadcast it as a single "key:value" argument under the scheduled-info
            // notification. Each uses its own method name, for example "sessiontype:" followed by
            // the chosen type.
            case SESSIONTYPE:
                if (resultCode == Activity.RESULT_OK) {
                    WSLog.writeInfoLog(TAG, "sessiontype : " + data.getStringExtra("sessiontype"));
                    hashMap.put("cmSsessionType", data.getStringExtra("sessiontype"));
                    WSNotification.getInstance().sendNotification("ws_notification_connecetme_scheduled_info_fill", String.valueOf("cmscheduledsessiontype"), new String[]{"sessiontype:" + hashMap.get("cmSsessionType").toString()});
                }
                break;
            case REMINDER:
                if (resultCode == Activity.RESULT_OK) {
                    hashMap.put("cmReminder", data.getStringExtra("reminder"));
                    WSNotification.getInstance().sendNotification("ws_notification_connecetme_scheduled_info_fill", String.valueOf("cmscheduledreminder"), new String[]{"reminder:" + hashMap.get("cmReminder").toString()});
                }
                break;
            case TIMEZONE:
                if (resultCode == Activity.RESULT_OK) {
                    WSLog.writeInfoLog(TAG, "timezone : " + data.getStringExtra("timezone"));
                    hashMap.put("timeZone", data.getStringExtra("timezone"));
                    WSNotification.getInstance().sendNotification("ws_notification_connecetme_scheduled_info_fill", String.valueOf("cmscheduledtimezone"), new String[]{"timezone:" + hashMap.get("timeZone").toString()});
                }
                break;
            case RECURRENCE:
                if (resultCode == Activity.RESULT_OK) {
                    WSLog.writeInfoLog(TAG, "Recurrence : " + data.getStringExtra("recurrence"));
                    // The recurrence string is trimmed before storage; the same trimmed value is
                    // broadcast below.
                    hashMap.put("recurrence", data.getStringExtra("recurrence").trim());
                    WSNotification.getInstance().sendNotification("ws_notification_connecetme_scheduled_info_fill", String.valueOf("cmscheduledrecurrence"), new String[]{"recurrence:" + hashMap.get("recurrence").toString()});
                }
                break;
            // The profile screen returns either a default profile or the three capability values.
            // The presence of the defaultprofile extra picks the branch, with fallbacks of 1 for
            // the profile and 0 for each capability.
            case PARTICIPANTS_DEFINITION_PROFILE:
                if (resultCode == Activity.RESULT_OK) {
                    if (data.hasExtra("defaultprofile")) {
                        hashMap.put("defaultprofile", data.getIntExtra("defaultprofile", 1));
                    } else {
                        hashMap.put("speakercapabilities", data.getIntExtra("speakercapabilities", 0));
                        hashMap.put("audiencecapabilities", data.getIntExtra("audiencecapabilities", 0));
                        hashMap.put("customcapabilities", data.getIntExtra("customcapabilities", 0));
                    }
                }
                break;
        }
    }

    /**
     * The adapter receives the tab titles and a starting value of 0. The off-screen limit equals
     * the tab count of two, so the neighbouring page is kept alive rather than torn down and
     * rebuilt while swiping.
     */
    private void setupViewPager(ViewPager viewPager) {
        try {
            CMNewSessionAdapter adapter = new CMNewSessionAdapter(getSupportFragmentManager());
            adapter.setInfo(CRTABS, 0);
            viewPager.setAdapter(adapter);
            viewPager.setOffscreenPageLimit(CRTABS.length);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setupViewPager] Exception : " + e);
        }
    }

    /**
     * Opens the contacts screen with the current selection, the personal message and the
     * invited-user JSON. It expects the updated values back under request code ADDCONATCTS.
     */
    public void onClickaddConatcts(View view) {
        try {
            HashMap<String, ArrayList<String>> totalContects = new HashMap<String, ArrayList<String>>();
            ArrayList list = new ArrayList();
            Intent intent = new Intent(this, CMAddContactsActivity.class);
            if (!this.totalContactHashmap.isEmpty()) {
                // The contact lists are copied first and then every hashMap entry is merged into
                // the same map, so session settings travel along and any equal key takes the
                // hashMap value.
                totalContects.putAll(this.totalContactHashmap);
            }
            if (hashMap != null && !hashMap.isEmpty()) {
                totalContects.putAll(hashMap);
            }
            if (hashMap.get("personalMsg") != null) {
                intent.putExtra("personalmessage", hashMap.get("personalMsg").toString());
            }
            // The merged map is wrapped as the single element of a list, so it can be sent as a
            // parcelable array list extra.
            list.add(totalContects);
            intent.putParcelableArrayListExtra("totalcontacts", list);
            intent.putExtra("invitedlist", invitedUsersCapsList.toString());
            intent.putExtra("type", 1);
            startActivityForResult(intent, ADDCONATCTS);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickaddConatcts] Exception : " + e);
        }
    }

    /**
     * The multi-layout screen is opened with layoutflag "5". The current session type is passed
     * only when one is stored and it is not an empty string.
     */
    public void cmShowSessionTypePage(View view) {
        try {
            Intent intent = new Intent(CMNewSessionActivity.this, CMMultiLayoutActivity.class);
            if (hashMap.get("cmSsessionType") != null && !hashMap.get("cmSsessionType").toString().equals("")) {
                intent.putExtra("sessiontype", hashMap.get("cmSsessionType").toString());
            }
            intent.putExtra("layoutflag", "5");
            startActivityForResult(intent, SESSIONTYPE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[cmShowSessionTypePage] Exception : " + e);
        }
    }

    /**
     * On first use the time zone defaults to the helper's name for the device's default zone. The
     * entry is only filled when missing, so a time zone chosen earlier or loaded from an edit
     * record is kept.
     */
    public void showCMTimeZonePage(View view) {
        try {
            if (hashMap.get("timeZone") == null) {
                hashMap.put("timeZone", CMNewSessionHelper.getInstance().getTimeZoneReultName(TimeZone.getDefault().getDisplayName(), false));
                WSLog.writeInfoLog(TAG, "showCMTimeZonePage : " + hashMap.get("timeZone").toString());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCMTimeZonePage] Exception : " + e);
        }
        // A separate try block: if the default lookup above failed, the toString on the missing
        // entry throws here and is logged, and no screen opens.
        try {
            Intent intent = new Intent(CMNewSessionActivity.this, CMMultiLayoutActivity.class);
            intent.putExtra("timezone", hashMap.get("timeZone").toString());
            intent.putExtra("layoutflag", "4");
            startActivityForResult(intent, TIMEZONE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCMTimeZonePage] Exception : " + e);
        }
    }

    /**
     * Opens the multi-layout screen with layoutflag "3". It relies on cmReminder, which onCreate
     * sets for new sessions and onEditConnectSession sets for edits.
     */
    public void showCMReminderPage(View view) {
        try {
            Intent intent = new Intent(CMNewSessionActivity.this, CMMultiLayoutActivity.class);
            intent.putExtra("reminder", hashMap.get("cmReminder").toString());
            intent.putExtra("layoutflag", "3");
            startActivityForResult(intent, REMINDER);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCMReminderPage] Exception : " + e);
        }
    }

    /**
     * Opens the recurrence screen with the current recurrence, start date, end date and end-date
     * type as string extras. Absent values are first stored as "".
     */
    public void showCMRecurrencePage(View view) {
        try {
            if (hashMap.get("recurrence") == null) {
                hashMap.put("recurrence", "");
            }
            // Missing start and end dates are stored as "" so the toString calls on the extras
            // below have a value to read.
            hashMap.put("startdate", hashMap.get("startdate") == null ? "" : hashMap.get("startdate"));
            hashMap.put("enddate", hashMap.get("enddate") == null ? "" : hashMap.get("enddate"));

            if (hashMap.get("enddate") == null) {
                Date date = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                String currentdate = formatter.format(date);
                hashMap.put("enddate", currentdate);
            }
            if (hashMap.get("enddatetype") == null) {
                hashMap.put("enddatetype", "");
            }

            Intent intent = new Intent(CMNewSessionActivity.this, CMRecurrenceActivity.class);
            intent.putExtra("startdate", hashMap.get("startdate").toString());
            intent.putExtra("enddate", hashMap.get("enddate").toString());
            intent.putExtra("enddatetype", hashMap.get("enddatetype").toString());
            intent.putExtra("recurrence", hashMap.get("recurrence").toString());
            startActivityForResult(intent, RECURRENCE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showCMRecurrencePage] Exception : " + e);
        }
    }

    /**
     * Has three outcomes. A capability alert shows a one-button dialog. If every invited user has
     * a capability type, the session is saved with invite flag "0". Otherwise a two-button dialog
     * appears whose positive button only fills in the missing types, so the user must tap save
     * again to send the session.
     */
    public void saveConnectMeSession(View view) {
        try {
            String alertMessage = getAlertMessage();
            if (alertMessage != null) {
                DialogUtils.getDialogInstance().createAlertDialog(CMNewSessionActivity.this, "Alert", alertMessage,
                        "Ok", null, R.layout.dialog_custom, false, ConnectMeHandler.
                                getInstance().performConnectActionListener(CMNewSessionActivity.this, "", ApplicationConstants.WS_DEFAULT));
            } else if (CMNewSessionHelper.getInstance().isAssignedCapsToAllInvitedUsers(finalCapsList)) {
                // The visible tab decides the payload: page 0 saves an ad hoc session and page 1 a
                // scheduled one.
                saveCMSession(viewPager.getCurrentItem(), "0");
            } else {
                DialogUtils.getDialogInstance().createAlertDialog(CMNewSessionActivity.this, "Alert", getResources().
                                getString(R.string.txt_no_captype_alert), "Ok", "Cancel", R.layout.dialog_custom,
                        false, performConnectActionListener());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveConnectMeSession] Exception : " + e);
        }
    }

    /**
     * Returns the logged-in user as reported by BuddyStatusHandler.
     */
    public String getWindowId() {
        return BuddyStatusHandler.getInstance().getLoggedInUser();
    }

    /**
     * Runs the same checks and dialogs as saveConnectMeSession, but a passing session is sent with
     * invite flag "2" instead of "0".
     */
    public void startConnectMeSession(View view) {
        try {
            String alertMessage = getAlertMessage();
            if (alertMessage != null) {
                DialogUtils.getDialogInstance().createAlertDialog(CMNewSessionActivity.this, "Alert", alertMessage,
                        "Ok", null, R.layout.dialog_custom, false, ConnectMeHandler.
                                getInstance().performConnectActionListener(CMNewSessionActivity.this, "", ApplicationConstants.WS_DEFAULT));
            } else if (CMNewSessionHelper.getInstance().isAssignedCapsToAllInvitedUsers(finalCapsList)) {
                saveCMSession(viewPager.getCurrentItem(), "2");
            } else {
                DialogUtils.getDialogInstance().createAlertDialog(CMNewSessionActivity.this, "Alert", getResources().
                                getString(R.string.txt_no_captype_alert), "Ok", "Cancel", R.layout.dialog_custom,
                        false, performConnectActionListener());
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveConnectMeSession] Exception : " + e);
        }
    }

    /**
     * Sends with invite flag "1" directly, without calling getAlertMessage or the
     * capability-assignment check.
     */
    public void saveAndInviteConnectMeSession(View view) {
        try {
            saveCMSession(viewPager.getCurrentItem(), "1");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveAndInviteConnectMeSession] Exception : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_connect_me, menu);
        MenuItem copy_menu = menu.findItem(R.id.cm_copy);
        MenuItem save_menu = menu.findItem(R.id.menu_save);
        // This screen hides the copy and save menu items; the close item and the home arrow stay
        // available.
        copy_menu.setVisible(false);
        save_menu.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both the home arrow and the close item leave the screen through onBackPressed. The
        // method returns false for every item.
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.menu_close:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception : " + e);
        }
        return false;
    }

    /**
     * Builds one map from the shared state and posts it as a notification whose method name tells
     * ad hoc from scheduled. Any page index other than 0 or 1 sends nothing.
     */
    public void saveCMSession(int currentItem, String isInviteFlag) {
        try {
            // Null message and recurrence entries are replaced with "" first, so the toString
            // calls in both branches cannot fail on them.
            if (hashMap.get("personalMsg") == null) {
                hashMap.put("personalMsg", "");
            }
            if (hashMap.get("recurrence") == null) {
                hashMap.put("recurrence", "");
            }
            ArrayList lst = new ArrayList();
            HashMap totalList = new HashMap();
            switch (currentItem) {
                case 0:
                    totalList.put("totalcontacts", totalContactHashmap);
                    totalList.put("session", "ADHOC");
                    totalList.put("persomalmsg", hashMap.get("personalMsg").toString());
                    totalList.put("isedited", isEditFlag);
                    totalList.put("isinviteflag", isInviteFlag);
                    // The ad hoc payload always sends an empty recurrence, whatever is stored in
                    // hashMap.
                    totalList.put("recurrence", "");
                    totalList.put("timezone", hashMap.containsKey("timeZone") ? hashMap.get("timeZone").toString() : "");
                    // Stored capability values are sent as strings, so 28 becomes "28". A missing
                    // value falls back to the Integer 0, or 1 for defaultprofile, so the payload
                    // type depends on whether the key was set.
                    totalList.put("speakercapabilities", hashMap.containsKey("speakercapabilities") && hashMap.get("speakercapabilities") != null? Objects.requireNonNull(hashMap.get("speakercapabilities")).toString() : 0);
                    totalList.put("audiencecapabilities", hashMap.containsKey("audiencecapabilities") && hashMap.get("audiencecapabilities") != null? Objects.requireNonNull(hashMap.get("audiencecapabilities")).toString() : 0);
                    totalList.put("customcapabilities", hashMap.containsKey("customcapabilities") && hashMap.get("customcapabilities") != null? Objects.requireNonNull(hashMap.get("customcapabilities")).toString() : 0);
                    totalList.put("defaultprofile", hashMap.containsKey("defaultprofile") && hashMap.get("defaultprofile") != null? Objects.requireNonNull(hashMap.get("defaultprofile")).toString() : 1);
                    totalList.put("invitedlist", finalCapsList);
                    lst.add(totalList);
                    // The payload list holds this one map, and the "cmadhocsessionsave" method
                    // name marks it as an ad hoc save.
                    WSNotification.getInstance().sendNotification("notification_connecetme_session_info_save", String.valueOf("cmadhocsessionsave"), lst);
                    break;
                case 1:
                    totalList.put("totalcontacts", totalContactHashmap);
                    totalList.put("session", "SCHEDULED");
                    totalList.put("persomalmsg", hashMap.get("personalMsg").toString());
                    totalList.put("isedited", isEditFlag);
                    totalList.put("isinviteflag", isInviteFlag);
                    // Unlike the ad hoc branch, the scheduled payload carries the stored
                    // recurrence JSON, which is "" when none was chosen.
                    totalList.put("recurrence", hashMap.get("recurrence").toString());
                    totalList.put("timezone", hashMap.containsKey("timeZone") ? hashMap.get("timeZone").toString() : "");
                    totalList.put("speakercapabilities", hashMap.containsKey("speakercapabilities") && hashMap.get("speakercapabilities") != null? Objects.requireNonNull(hashMap.get("speakercapabilities")).toString() : 0);
                    totalList.put("audiencecapabilities", hashMap.containsKey("audiencecapabilities") && hashMap.get("audiencecapabilities") != null? Objects.requireNonNull(hashMap.get("audiencecapabilities")).toString() : 0);
                    totalList.put("customcapabilities", hashMap.containsKey("customcapabilities") && hashMap.get("customcapabilities") != null? Objects.requireNonNull(hashMap.get("customcapabilities")).toString() : 0);
                    totalList.put("defaultprofile",  hashMap.containsKey("defaultprofile") && hashMap.get("defaultprofile") != null? Objects.requireNonNull(hashMap.get("defaultprofile")).toString() : 1);
                    totalList.put("invitedlist", finalCapsList);
                    lst.add(totalList);
                    // The "cmscheduledsessionsave" method name tells the listener that this is a
                    // scheduled save.
                    WSNotification.getInstance().sendNotification("notification_connecetme_session_info_save", String.valueOf("cmscheduledsessionsave"), lst);
                    break;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[saveCMSession] Exception : " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try{
            // Hides the soft keyboard each time the screen returns to the foreground.
            APPMediator.getInstance().hideKeyBoard(this);
        } catch(Exception e){
            WSLog.writeErrLog(TAG, "[onResume] Exception :: " + e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the helper singleton's no-moderator flag, so the next screen that reads it starts
        // from false. The receiver is then removed from every notification name it was registered
        // under.
        CMNewSessionHelper.getInstance().setNoModeratorSession(false);
        unRegisterNotifications();
    }

    /**
     * A single receiver serves all six registered notification names. It dispatches on the
     * "METHOD" extra and only logs the "MESSAGE" extra.
     */
    private BroadcastReceiver cmNewSessionNotificationReceiver = new BroadcastReceiver() {
        String TAG = "CMNewSessionActivity" + "." + "cmNewSessionNotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String messageInfo = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + method + " messageInfo " + messageInfo);
                // A missing METHOD extra makes the string switch throw a NullPointerException,
                // which the outer catch logs.
                switch (method) {
                    case "ws_notification_show_connecetme_session":
                        // Closes the screen when the session is to be shown.
                        onBackPressed();
                        break;
                    case "ws_notification_email_invite":
                        try {
                            // ARGUMENTS holds the subject at index 0 and the body at index 1.
                            // ACTION_SENDTO with a bare "mailto:" URI restricts the chooser to
                            // apps that handle email addresses.
                            String[] arguments = intent.getStringArrayExtra("ARGUMENTS");
                            String subject = arguments[0];
                            String body = arguments[1];
                            Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                                    Uri.parse("mailto:"));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                            emailIntent.putExtra(Intent.EXTRA_TEXT, body);
                            CMNewSessionActivity.this.context.startActivity(Intent.createChooser(emailIntent, "Chooser Title"));
                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "Exception in case WS_NOTIFICATION_EMAIL_INVITE : " + e);
                        }
                        break;
                    case "ws_notification_show_error_in_cm_session_save":
                        // The loading indicator is hidden before the failure alert, so the alert
                        // is not left behind the progress view.
                        LoadingIndicator.getLoader().hideProgress();
                        displayMsgErrorAlert(WorldSmartAlerts.ALERTDIALOG_MESSAGE_SAVE_FAILED_TITLE, WorldSmartAlerts.ALERTDIALOG_MESSAGE_SAVE_FAILED_MSG);
                        break;
                    case "ws_notification_show_error_in_cm_session_start":
                        LoadingIndicator.getLoader().hideProgress();
                        displayMsgErrorAlert(WorldSmartAlerts.ALERTDIALOG_MESSAGE_START_FAILED_TITLE, WorldSmartAlerts.ALERTDIALOG_MESSAGE_START_FAILED_MSG);
                        break;
                    case "ws_notification_no_session_can_create_now":
                        try {
                            // A non-cancelable dialog whose OK button closes the screen, since no
                            // session can be created at this point.
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CMNewSessionActivity.this);
                            // set title
                            alertDialogBuilder.setTitle(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CREATE_FAILED_TITLE);
                            // set dialog message
                            alertDialogBuilder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CREATE_FAILED_MSG).setCancelable(false).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                // if this button is clicked, close current activity
                                                CMNewSessionActivity.this.onBackPressed();
                                            }
                                        });
                            AlertDialog alertDialog = alertDialogBuilder.create();// create alert dialog
                            alertDialog.show();// show it
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[cmNewSessionNotificationReceiver] Exception : " + e);
                        }
                        break;
                    case "ws_notification_show_connecetme_error_alert":
                        try {
                            // A non-cancelable error dialog. Its OK button marks the session as
                            // edited and hides the loader, so a later save is sent with isedited
                            // "1".
                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CMNewSessionActivity.this);
                            // set title
                            alertDialogBuilder.setTitle(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CONNECETME_ERROR_TITLE);
                            // set dialog message
                            alertDialogBuilder.setMessage(WorldSmartAlerts.ALERTDIALOG_MESSAGE_CONNECETME_ERROR_ALERT_MSG).setCancelable(false).setPositiveButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                isEditFlag = "1";
                                                LoadingIndicator.getLoader().hideProgress();
                                            }
                                        });

                            AlertDialog alertDialog = alertDialogBuilder.create();// create alert dialog

                            alertDialog.show();// show it
                        } catch (Exception e) {
                            WSLog.writeErrLog(TAG, "[cmNewSessionNotificationReceiver] Exception : " + e);
                        }
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[cmNewSessionNotificationReceiver] Exception : " + e);
            }
        }
    };

    /**
     * All six notification names go to the same receiver. Each name must appear here for the
     * matching case in the receiver's switch to run.
     */
    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(cmNewSessionNotificationReceiver, "ws_notification_show_connecetme_session");
            WSNotification.getInstance().registerNotification(cmNewSessionNotificationReceiver, "ws_notification_email_invite");
            WSNotification.getInstance().registerNotification(cmNewSessionNotificationReceiver, "ws_notification_show_error_in_cm_session_save");
            WSNotification.getInstance().registerNotification(cmNewSessionNotificationReceiver, "ws_notification_no_session_can_create_now");
            WSNotification.getInstance().registerNotification(cmNewSessionNotificationReceiver, "ws_notification_show_connecetme_error_alert");
            WSNotification.getInstance().registerNotification(cmNewSessionNotificationReceiver, "ws_notification_show_error_in_cm_session_start");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            // A single call removes the receiver from every name it was registered under.
            WSNotification.getInstance().unRegisterNotification(cmNewSessionNotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception : " + e);
        }
    }

    /**
     * Shows a non-cancelable alert with one OK button that only dismisses it. The Thread object is
     * only used as a Runnable: runOnUiThread calls its run on the main thread, which runs the
     * inner Runnable, and no new thread is started.
     */
    public void displayMsgErrorAlert(final String title, final String msg) {
        try {
            CMNewSessionActivity.this.runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    try{
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CMNewSessionActivity.this);
                        // set title
                        alertDialogBuilder.setTitle(title);
                        // set dialog message
                        alertDialogBuilder.setMessage(msg).setCancelable(false).setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        // show it
                        alertDialog.show();
                    } catch(Exception e){
                        WSLog.writeErrLog(TAG, "[displayMsgErrorAlert] Exception : " + e);
                    }
                }
            }));
        } catch(Exception e){
            WSLog.writeErrLog(TAG, "[displayMsgErrorAlert] Exception : " + e);
        }
    }

    /**
     * Loads stored session records into the shared state. Each record overwrites the same hashMap
     * keys, so with several records the last one that gets through wins. A failure in the first
     * block of a record skips that record, while later failures stop only the rest of that record.
     */
    public void onEditConnectSession(ArrayList<ContentValues> values) {
        try {
            String s = "";
            String contents = "";
            String cmRecurrence = "";
            for (ContentValues cvObj : values
            ) {
                try {
                    WSLog.writeInfoLog(TAG, "[onEditConnectSession] cvObj : " + cvObj);
                    ArrayList<String> uccContects = new ArrayList<String>();
                    ArrayList<String> othContacts = new ArrayList<String>();
                    ArrayList<String> uccGroups = new ArrayList<String>();
                    try{
                        // The flag picks the tab and the session type. "1" opens tab 0 with the
                        // moderator-initiated type, "2" opens tab 1 with the remote-user-initiated
                        // type, and any other value opens tab 1 with the moderator-initiated type.
                        // A null flag throws, and the catch below skips the record.
                        contents = cvObj.getAsString("adhocscheduled_flag");
                        if (contents.equals("1")) {
                            viewPager.setCurrentItem(0);
                        } else {
                            viewPager.setCurrentItem(1);
                        }

                        if (!contents.equals("2")) {
                            hashMap.put("cmSsessionType", "Conference/1:1(Moderator Initiated)");
                        } else {
                            hashMap.put("cmSsessionType", "1:1 (Remote User Initiated)");
                        }

                        hashMap.put("speakercapabilities", cvObj.getAsInteger("speakercapabilities"));
                        hashMap.put("audiencecapabilities", cvObj.getAsInteger("audiencecapabilities"));
                        hashMap.put("customcapabilities", cvObj.getAsInteger("customcapabilities"));
                        hashMap.put("defaultprofile", cvObj.getAsInteger("defaultprofile"));
                        hashMap.put("personalMsg", cvObj.getAsString("personalmessage"));
                        // The helper's actual capabilities are updated unless nomoderator is "1"
                        // in any letter case; a missing or null key counts as a moderated session.
                        if(!cvObj.containsKey("nomoderator") || cvObj.getAsString("nomoderator") == null  || !cvObj.getAsString("nomoderator").equalsIgnoreCase("1")) {
                            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("speakercapabilities", cvObj.getAsInteger("speakercapabilities"));
                            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("audiencecapabilities", cvObj.getAsInteger("audiencecapabilities"));
                            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("customcapabilities", cvObj.getAsInteger("customcapabilities"));
                            CMNewSessionHelper.getInstance().actualCapabilitiesMap.put("defaultprofile", cvObj.getAsInteger("defaultprofile"));
                        }

                        s = cvObj.getAsString("invitecontacts");
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG,
                                "[onEditConnectSession] Exception : " + ex);
                        continue;
                    }
                    if (s != null && !s.isEmpty()) {
                        try {
                            // The helper builds the capability list from the raw array, and the
                            // final list is derived from it. The loop then sorts entries by
                            // invitedusertype: "3" goes to other emails, "2" to contact emails and
                            // "1" to group ids, and any other type is ignored.
                            JSONArray mainObj = new JSONArray(s);
                            invitedUsersCapsList = CMNewSessionHelper.getInstance().prepareAndGetInvitedUserList(mainObj,false);
                            finalCapsList = CMNewSessionHelper.getInstance().prepareAndGetFinalInvitedUserList(invitedUsersCapsList);
                            for (int i = 0; i < mainObj.length(); i++) {
                                JSONObject jsonobject = mainObj.getJSONObject(i);
                                if (jsonobject.getString("invitedusertype").equals("3")) {
                                    othContacts.add(jsonobject.getString("emailaddress"));
                                } else if (jsonobject.getString("invitedusertype").equals("2")) {
                                    uccContects.add(jsonobject.getString("emailaddress"));
                                } else if (jsonobject.getString("invitedusertype").equals("1")) {
                                    uccGroups.add(jsonobject.getString("invitedusergroupid"));

                                }
                                WSLog.writeInfoLog(TAG, "uccContacts :  " + uccContects + "   otherContacts :  " + othContacts + " uccGroups : " + uccGroups);
                            }
                            // The lists are created fresh for each record, so these entries
                            // replace rather than extend earlier ones. The group SID list is
                            // always reset to empty.
                            totalContactHashmap.put("ucccontacts", uccContects);
                            totalContactHashmap.put("othercontacts", othContacts);
                            totalContactHashmap.put("uccGroups", uccGroups);
                            totalContactHashmap.put("uccGroupsSid", new ArrayList<String>());

                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "[onEditConnectSession] Exception in contacts: " + ex);
                        }
                    }
                    // A stored reminder of "0" becomes "None", and any other value gets a unit
                    // suffix, so "15" becomes "15 Minutes". A null reminder throws, and the
                    // per-record catch ends processing of that record.
                    if (cvObj.getAsString("reminder").equals("0")) {
                        hashMap.put("cmReminder", "None");
                    } else {
                        hashMap.put("cmReminder", cvObj.getAsString("reminder") + " Minutes");
                    }
                    if (!cvObj.getAsString("timezonedetails").equals("")) {
                        try {
                            JSONObject timezoneobj = new JSONObject(cvObj.getAsString("timezonedetails"));
                            // Combines two JSON fields into one label; a state of "Pacific" with a
                            // tdiff of "-08:00" gives "Pacific GMT-08:00". A parse failure is
                            // logged and leaves any earlier time zone in place.
                            hashMap.put("timeZone", timezoneobj.getString("timezonestate") + " GMT" + timezoneobj.getString("tdiff"));
                            WSLog.writeInfoLog(TAG, "timeZone : " + hashMap.get("timeZone").toString());
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "[onEditConnectSession] Exception  in timezone: " + ex);
                        }
                    }
                    if (!cvObj.getAsString("startdate").toString().equals("")) {
                        hashMap.put("startdate", cvObj.getAsString("startdate").toString());
                    }
                    // An ad hoc record always gets today's date in yyyy-MM-dd form, using the
                    // default time zone. A scheduled record keeps its stored end date unless it is
                    // empty or "0000-00-00", in which case today is used.
                    if (contents.equals("1")) {
                        Date date = new Date();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        String currentdate = formatter.format(date);
                        hashMap.put("enddate", currentdate);
                    } else {
                        if (cvObj.getAsString("enddate").toString().equals("") || cvObj.getAsString("enddate").toString().equals("0000-00-00")) {
                            Date date = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                            String currentdate = formatter.format(date);
                            hashMap.put("enddate", currentdate);
                        } else {
                            hashMap.put("enddate", cvObj.getAsString("enddate").toString());
                        }
                    }
                    // The end-date type is only overwritten by a non-empty stored value.
                    if (!cvObj.getAsString("enddatetype").toString().equals("")) {
                        hashMap.put("enddatetype", cvObj.getAsString("enddatetype").toString());
                    }
                    // Folds the stored recurrence array into one JSON object. Each entry
                    // overwrites the same scalar keys, so the last entry's type, sub-type,
                    // interval, date, week and month win.
                    JSONObject recurrenceformat = new JSONObject();
                    ArrayList<String> dayIds = new ArrayList<>();
                    cmRecurrence = cvObj.getAsString("cm_recurrence");
                    WSLog.writeInfoLog(TAG, " Hey comeing here cm_Recurrence : " + cmRecurrence);

                    if (!cmRecurrence.trim().equals("")) {
                        String recurrenceFormatValue = "";
                        try {
                            JSONArray timeObj = new JSONArray(cmRecurrence);
                            for (int i = 0; i < timeObj.length(); i++) {
                                JSONObject recurrenceObj = timeObj.getJSONObject(i);
                                System.out.println("recurrenceObj : " + recurrenceObj.toString());
                                String cmRecurrenceType = recurrenceObj.getString("cmrecurrencetype");
                                WSLog.writeInfoLog(TAG, " cmrecurrencetype -- : " + cmRecurrenceType);
                                recurrenceformat.put("cmrecurrencetype", recurrenceObj.getString("cmrecurrencetype"));
                                recurrenceformat.put("cmsubrecurrencetype", recurrenceObj.getString("cmsubrecurrencetype"));
                                recurrenceformat.put("cmrepeatevery", recurrenceObj.getString("cmrepeatevery"));
                                recurrenceformat.put("cmdateid", recurrenceObj.getString("cmdateid"));
                                recurrenceformat.put("cmweekofmonth", recurrenceObj.getString("cmweekofmonth"));
                                recurrenceformat.put("cmmonthofyear", recurrenceObj.getString("cmmonthofyear"));
                                JSONArray cmdayid = new JSONArray();
                                try {
                                    // A string cmdayid goes into the shared list, which is never
                                    // cleared between entries, so later entries also carry earlier
                                    // day ids. An array value is taken as the array and the
                                    // collected strings are appended to it.
                                    if (recurrenceObj.optJSONArray("cmdayid") != null) {
                                        cmdayid = recurrenceObj.getJSONArray("cmdayid");
                                    } else {
                                        dayIds.add(recurrenceObj.getString("cmdayid"));
                                    }
                                } catch (Exception r) {
                                    WSLog.writeErrLog(TAG, "Exception.... here r::: " + r);
                                    // If this second getJSONArray also throws, the error leaves
                                    // the loop and reaches the outer catch, and recurrence is then
                                    // stored as "".
                                    cmdayid = recurrenceObj.getJSONArray("cmdayid");
                                }
                                for (String dayId : dayIds) {
                                    cmdayid.put(dayId);
                                }
                                recurrenceformat.put("cmdayid", cmdayid);

                            }
                            try {
                                // This block reads hashMap's end date, so it depends on the
                                // end-date step above having run first. An end-date type of "2"
                                // also records the number of occurrences.
                                recurrenceformat.put("cmreccurenddatetype", cvObj.getAsString("enddatetype"));
                                if (cvObj.getAsString("enddatetype").toString().trim().equals("2")) {
                                    recurrenceformat.put("cmenddateoccurences", cvObj.getAsString("noofoccurences"));
                                }
                                recurrenceformat.put("cmreccurstartdateresult", cvObj.getAsString("startdate"));
                                recurrenceformat.put("cmreccurenddateresult", hashMap.get("enddate"));
                            } catch (Exception ex) {
                                WSLog.writeErrLog(TAG, "[onEditConnectSession] Exception for enddate od recurrence: " + ex);
                            }
                            recurrenceFormatValue = recurrenceformat.toString();
                            WSLog.writeInfoLog(TAG, "  recurrenceFormatValue : " + recurrenceFormatValue);
                        } catch (Exception ex) {
                            WSLog.writeErrLog(TAG, "[onEditConnectSession] Exception in contacts: " + ex);
                        }
                        // Only reached when cm_recurrence is non-blank; a blank value leaves any
                        // existing recurrence entry unchanged.
                        hashMap.put("recurrence", recurrenceFormatValue);
                    }
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[onEditConnectSession] Exception : " + e);
                }
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onEditConnectSession] Exception : " + e);
        }
    }

    /**
     * The clicked view picks the mode. The definitions view sends only the three capability
     * values, and any other view also sends the default profile. Integer.parseInt on toString
     * accepts both the Integer and String forms that hashMap may hold.
     */
    public void onClickParticipantDefinitionsORProfile(View view) {
        if(view == null){
            // A null view opens nothing.
            return;
        }
        try {
            Intent intent = new Intent(CMNewSessionActivity.this, CMParticipantDefinitionsOrProfileActivity.class);
            switch (view.getId()) {
                case R.id.cm_participntCapabilitiesDefinitions:
                    intent.putExtra("speakercapabilities", hashMap.containsKey("speakercapabilities") && hashMap.get("speakercapabilities") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("speakercapabilities")).toString()) : 0);
                    intent.putExtra("audiencecapabilities", hashMap.containsKey("audiencecapabilities") && hashMap.get("audiencecapabilities") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("audiencecapabilities")).toString()) : 0);
                    intent.putExtra("customcapabilities", hashMap.containsKey("customcapabilities") && hashMap.get("customcapabilities") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("customcapabilities")).toString()) : 0);
                    intent.putExtra("type", "ParticipantsDefinitions");
                    break;
                default:
                    intent.putExtra("speakercapabilities", hashMap.containsKey("speakercapabilities") && hashMap.get("speakercapabilities") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("speakercapabilities")).toString()) : 0);
                    intent.putExtra("audiencecapabilities", hashMap.containsKey("audiencecapabilities") && hashMap.get("audiencecapabilities") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("audiencecapabilities")).toString()) : 0);
                    intent.putExtra("customcapabilities", hashMap.containsKey("customcapabilities") && hashMap.get("customcapabilities") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("customcapabilities")).toString()) : 0);
                    intent.putExtra("defaultprofile", hashMap.containsKey("defaultprofile") && hashMap.get("defaultprofile") != null?
                            Integer.parseInt(Objects.requireNonNull(hashMap.get("defaultprofile")).toString()) : 1);
                    intent.putExtra("type", "ParticipantsProfile");
                    break;
            }
            // The single request code covers both modes; onActivityResult tells them apart by
            // whether a defaultprofile extra comes back.
            startActivityForResult(intent, PARTICIPANTS_DEFINITION_PROFILE);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickParticipantDefinitionsORProfile] Exception : " + e);
        }
    }

    /**
     * Builds the positive-button handler for the missing-capability dialog. The negative and close
     * actions do nothing, and nothing is saved from here.
     */
    private DialogButtonListener performConnectActionListener() {
        DialogButtonListener dialogButtonListener = null;
        try {
            dialogButtonListener = new DialogButtonListener() {
                public void clickOnPositiveButton() {
                    try {
                        // Each invited user with no captype, or a captype of 0, gets the current
                        // default profile number.
                        Integer profileDetails = (Integer) hashMap.get("defaultprofile");
                        for (int pos = 0; pos < invitedUsersCapsList.length(); pos++) {
                            JSONObject userObj = invitedUsersCapsList.getJSONObject(pos);
                            if (!userObj.has("captype") || userObj.getInt("captype") == 0) {
                                userObj.put("captype", profileDetails);
                            }
                        }

                        // The final list is recomputed from the patched array, so the next save
                        // attempt's isAssignedCapsToAllInvitedUsers check sees the filled-in
                        // types.
                        finalCapsList = CMNewSessionHelper.getInstance().prepareAndGetFinalInvitedUserList(invitedUsersCapsList);
                    } catch (Exception e) {
                        WSLog.writeErrLog(TAG, "[performConnectActionListener] clickOnPositiveButton - Exception : " + e);
                    }
                }

                public void clickOnNegativeButton() {
                }

                public void clickOnClose() {
                }
            };
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[performConnectActionListener] Exception : " + e);
        }
        return dialogButtonListener;
    }

    /**
     * Returns an alert text when the capability set should block saving or starting, and null when
     * it passes. Missing entries are read as 0.
     */
    private String getAlertMessage() {
        try {
            int defaultProfile = hashMap.containsKey("defaultprofile") && hashMap.get("defaultprofile") != null?
                    Integer.parseInt(Objects.requireNonNull(hashMap.get("defaultprofile")).toString()) : 0;
            int speakerCapabilities = hashMap.containsKey("speakercapabilities") && hashMap.get("speakercapabilities") != null?
                    Integer.parseInt(Objects.requireNonNull(hashMap.get("speakercapabilities")).toString()) : 0;
            int audienceCap = hashMap.containsKey("audiencecapabilities") && hashMap.get("audiencecapabilities") != null?
                    Integer.parseInt(Objects.requireNonNull(hashMap.get("audiencecapabilities")).toString()) : 0;
            int customProfile = hashMap.containsKey("customcapabilities") && hashMap.get("customcapabilities") != null?
                    Integer.parseInt(Objects.requireNonNull(hashMap.get("customcapabilities")).toString()) : 0;
            // Checked first in both modes: a default profile of 0 with a non-zero speaker set
            // gives the no-default-profile message.
            if (defaultProfile == 0 && speakerCapabilities != 0) {
                return getResources().getString(R.string.no_default_profile);
            }
            String alertMsg = getResources().getString(R.string.alert_only_chat_with_other);
            // In a no-moderator session, a value of 16 in any of the three roles, with a profile
            // of 1 to 3, names the role from defaultProfile. For example, profile 1 with custom 16
            // yields "...in Speaker role.".
            if (CMNewSessionHelper.getInstance().isNoModeratorSession()) {
                if ((defaultProfile == 1 || defaultProfile == 2 || defaultProfile == 3) &&
                        (speakerCapabilities == 16 || audienceCap == 16 || customProfile == 16)) {
                    switch (defaultProfile) {
                        case 1:
                            alertMsg = alertMsg + "in Speaker role.";
                            break;
                        case 2:
                            alertMsg = alertMsg + "in Audience role.";
                            break;
                        case 3:
                            alertMsg = alertMsg +"in Custom role.";
                            break;
                    }
                    return alertMsg;
                } else if (speakerCapabilities == 0 || audienceCap == 0 || customProfile == 0) {
                    alertMsg = getResources().getString(R.string.alert_invalid_no_moderator_user_cap);
                    return alertMsg;
                }
            } else {
                // 16 is the chat-only capability set
                if (defaultProfile == 1 && speakerCapabilities == 16) {
                    alertMsg = alertMsg + "in Speaker role.";
                } else if (defaultProfile == 2 && audienceCap == 16) {
                    alertMsg = alertMsg + "in Audience role.";
                } else if (defaultProfile == 3 && customProfile == 16) {
                    alertMsg = alertMsg + "in Custom role.";
                }else if (speakerCapabilities == 0 && audienceCap == 0 && customProfile == 0) {
                    return getResources().getString(R.string.alert_invited_user_cap);
                } else {
                    return null;
                }
                return alertMsg;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAlertMessage] Exception : " + e);
        }
        return null;
    }
}
