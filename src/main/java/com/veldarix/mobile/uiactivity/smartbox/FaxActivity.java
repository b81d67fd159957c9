/*
 * Shows faxes in a two-tab pager (Received, Sent) and keeps its FaxFragment pages in step with
 * broadcasts from WSNotification. onCreate registers one receiver, builds the pager and tabs, then
 * asks CommunicationsHandler to load faxes from the local DB. The receiver drives the rest of the
 * flow. DB updates refresh the fragments, the DB-done and reload notifications trigger a server
 * request, the server reply refreshes the fragments again, and a tab change clears each fragment's
 * CAB. The receiver is registered before the DB load starts and is unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.adapters.smartbox.CommunicationPagerAdapter;
import com.veldarix.mobile.fragment.smartbox.FaxFragment;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.List;

public class FaxActivity extends BaseActivity {
    String TAG = FaxActivity.class.getCanonicalName();
    private ViewPager viewPager;
    public TabLayout tabLayout;
    /**
     * Tab titles in page order; the array length also sets the offscreen page limit in
     * setupViewPager.
     */
    private String[] FAXTABS = {"Received", "Sent"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try{
            // Runs before super.onCreate and setContentView, so any theme it sets is in place when
            // the layout inflates.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.ulm_main);
            // Registered before the DB load at the end of onCreate, so the receiver is already
            // listening when the load posts its notifications.
            registerNotifications();

            viewPager = (ViewPager) findViewById(R.id.pager);
            tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
            setupViewPager();
            // Needs the adapter set by setupViewPager first, because the tabs are built from the
            // adapter's pages.
            tabLayout.setupWithViewPager(viewPager);
            setTabClickListener();
            setToolBarActios();

            // Starts the data flow: the load's notifications reach faxBroadcastReceiver, which
            // then fetches from the server.
            CommunicationsHandler.getInstance().loadFaxesFromDB();
        }catch(Exception ex){WSLog.writeErrLog(TAG, "[onCreate] Exception :: " + ex);}
    }

    @SuppressWarnings("ConstantConditions")
    private void setToolBarActios() {
        try{
            Toolbar uccToolBar =  findViewById(R.id.ulm_toolbar_id);
            setSupportActionBar(uccToolBar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("Faxes");
            }
        }catch(Exception ex){WSLog.writeErrLog(TAG, "Exception in setToolBarActios :: " + ex);}
    }

    private void setTabClickListener()
    {
        try{
            // Selecting a tab does not touch the fragments directly; it broadcasts
            // notification_fax_on_tab_changed, which this activity's own receiver turns into
            // updateFragmentCab on the UI thread.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    WSNotification.getInstance().sendNotification("notification_fax_on_tab_changed", "Fax Tab changed.");
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        }catch(Exception ex){WSLog.writeErrLog(TAG, "[setTabClickListener] Exception :: " + ex);}
    }

    private void setupViewPager() {
        try{
            CommunicationPagerAdapter adapter = new CommunicationPagerAdapter(getSupportFragmentManager());
            adapter.setInfo(FAXTABS, 1);
            viewPager.setAdapter(adapter);
            // With two tabs the limit is 2, so neither page is destroyed when off screen and both
            // FaxFragments stay in the fragment manager for the broadcast updates.
            viewPager.setOffscreenPageLimit(FAXTABS.length);
        }catch(Exception ex){WSLog.writeErrLog(TAG, "[setupViewPager] Exception :: " + ex);}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns true, so the item counts as handled whether or not it was the Up button;
        // an exception from the back press is ignored.
        super.onOptionsItemSelected(item);
        try{
            if(item.getItemId()==android.R.id.home){onBackPressed();}
        }catch(Exception ex){}
        return true;
    }

    /**
     * Passes arg to updateAdapter on every fragment the manager holds, casting each to
     * FaxFragment. The receiver passes false for DB updates and true for server updates. Any
     * exception ends the loop and is logged.
     */
    private void updateFragmentData(boolean arg) {
        try {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment frag : fragmentList) {
                    ((FaxFragment) frag).updateAdapter(arg);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in updateFragmentData :: " + ex);
        }
    }

    /**
     * Walks the manager's fragments the same way as updateFragmentData but calls clearCab on each;
     * it runs after a tab change.
     */
    private void updateFragmentCab() {
        try {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment frag : fragmentList) {
                    ((FaxFragment) frag).clearCab();
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in updateFragmentCab :: " + ex);
        }
    }

    /**
     * One receiver is registered under five names. unRegisterNotifications removes all of them in
     * a single call.
     */
    private void registerNotifications() {
        try{
            WSLog.writeInfoLog(TAG, "[registerNotifications] ---- ");
            WSNotification.getInstance().registerNotification(faxBroadcastReceiver, "notification_fax_fromdb_update");
            WSNotification.getInstance().registerNotification(faxBroadcastReceiver, "notification_fax_on_tab_changed");
            WSNotification.getInstance().registerNotification(faxBroadcastReceiver, "notification_fax_fromdb_done");
            WSNotification.getInstance().registerNotification(faxBroadcastReceiver, "notification_fax_from_server_update");
            WSNotification.getInstance().registerNotification(faxBroadcastReceiver, "notification_update_faxlist_reload");
        }catch(Exception ex){WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);}
    }

    private void unRegisterNotifications() {
        try{WSNotification.getInstance().unRegisterNotification(faxBroadcastReceiver);
        }catch(Exception ex){WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);}
    }

    /**
     * Single receiver for all five fax notifications: it dispatches on the METHOD extra and logs
     * MESSAGE, and names not in the switch are ignored.
     */
    private BroadcastReceiver faxBroadcastReceiver = new BroadcastReceiver() {
        String TAG =  "FaxActivity.faxBroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

                // A missing METHOD extra makes the string switch throw a NullPointerException,
                // which the catch below logs.
                switch (strMethod) {
                    case "notification_fax_fromdb_update":
                        // Posted with runOnUiThread so the fragment update happens on the UI
                        // thread whatever thread delivered the broadcast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFragmentData(false);
                            }
                        });
                        break;
                    case "notification_fax_on_tab_changed":
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateFragmentCab();
                            }
                        });
                        break;
                    case "notification_fax_from_server_update":
                        // Unlike the two cases above, this runs on the thread that called
                        // onReceive, without runOnUiThread.
                        updateFragmentData(true);
                        // The toast shows only when ARGUMENTS has a first element equal to
                        // Deleted, ignoring case: {"deleted"} shows it, while {} or {null} does
                        // not. A missing ARGUMENTS array throws and is logged.
                        if(intent.getStringArrayExtra("ARGUMENTS").length > 0 &&
                                intent.getStringArrayExtra("ARGUMENTS") [0] != null &&
                                intent.getStringArrayExtra("ARGUMENTS") [0].equalsIgnoreCase("Deleted")){
                            Toast.makeText(FaxActivity.this.getApplicationContext(), "Deleted Successfully", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    // After the local data is shown, or when a fax event (IM 520) changed the faxes,
                    // faxes are requested from the server. The result comes back as
                    // notification_fax_from_server_update.
                    case "notification_update_faxlist_reload":
                    case "notification_fax_fromdb_done":
                        readFaxDataFromLocalDBDONE();
                        break;
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + ex);
            }
        }
    };

    /**
     * Called by the receiver for both the DB-done and reload notifications; it only forwards to
     * CommunicationsHandler and logs any exception.
     */
    public void readFaxDataFromLocalDBDONE() {
        try{
            CommunicationsHandler.getInstance().sendWebReqForFaxes();
        }catch(Exception ex){WSLog.writeErrLog(TAG, "Exception in [readFaxDataFromLocalDBDONE] :: " + ex);}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy, so later broadcasts no longer reach this activity's
        // fragments.
        unRegisterNotifications();
    }
}
