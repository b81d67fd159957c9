/*
 * Shows one agent's details as swipeable tabs under a toolbar with a save action, and holds the
 * agent's queue login changes until the user saves. The queues adapter reports each toggle through
 * the login/logout callbacks. Each callback records the toggle in one of two JSON maps keyed by
 * queue id: one for ordinary login, one for persistent login. On save, a shared preference is
 * checked first. If it allows per-queue changes, each non-empty map goes out in its own ULMHandler
 * request, flagged with whether it is persistent.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.adapters.ulm.ULMAgentQueuesAdapter;
import com.veldarix.mobile.adapters.ulm.ULMPagerAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.listeners.DialogButtonListener;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the queues adapter's callback interface, so that adapter can push each toggle
 * straight into this activity's pending maps.
 */
public class ULMAgentInfoActivity extends BaseActivity implements ULMAgentQueuesAdapter.ULMLoginLogoutInterface {

    private String TAG = ULMAgentInfoActivity.class.getCanonicalName();
    private TabLayout tabLayout = null;
    private ViewPager viewPager;
    /**
     * Pending ordinary login changes, mapping queue id to the requested logged-in state; a queue
     * has an entry only while its change is outstanding.
     */
    private JSONObject loginObject = new JSONObject();
    /**
     * Pending persistent login changes, kept apart from loginObject so each kind can be sent with
     * its own flag.
     */
    private JSONObject persistantLoginObject = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is set before super.onCreate and setContentView so the inflated views pick
            // it up; any exception during setup is only logged, and the screen may be left partly
            // built.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_ulmagent_info);
            setToolBarActios();
            viewPager = findViewById(R.id.viewpager);
            tabLayout = findViewById(R.id.tablayout_id);
            // viewPager must be assigned before setupViewPager and the tab listener, which both
            // use it; setupWithViewPager then builds the tabs from the adapter's page titles.
            setupViewPager();
            setTabListener(tabLayout, viewPager);
            tabLayout.setupWithViewPager(viewPager);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + e);
        }
    }

    private void setToolBarActios() {
        try {
            Toolbar toolbar = findViewById(R.id.ulm_toolbar_id);
            setSupportActionBar(toolbar);
            toolbar.setTitle("Agent Name");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setToolBarActios :: " + e);
        }
    }

    private void setupViewPager() {
        try {
            String[] namesOfTabs = null;
            namesOfTabs = ULMConstants.ULM_AGENTINFO_TAB_NAMES;
            // Defaults to 0 when the extra is absent, and then every tab name is kept.
            int entryType = getIntent().getIntExtra("entry_type", 0);
            // Opened from a call row: the agent queues tab is not shown
            if (entryType == 300) {
                // ArrayUtils.remove returns a new, shorter array and leaves the shared constant
                // untouched; for example, names A, B, C become A, C.
                namesOfTabs = ArrayUtils.remove(namesOfTabs, 1);
            }
            ULMPagerAdapter adapter = new ULMPagerAdapter(getSupportFragmentManager());
            adapter.setInfo(namesOfTabs, 20);
            viewPager.setAdapter(adapter);
            // The limit equals the page count, so every page stays alive while the user moves
            // between tabs and none is rebuilt.
            viewPager.setOffscreenPageLimit(adapter.getTabNames().length);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in setupViewPager :: " + e);
        }
    }

    public void setTabListener(TabLayout tabLayout, final ViewPager viewPager) {
        try {
            // Selecting a tab moves the pager to the same index; unselect and reselect need no
            // action.
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    viewPager.setCurrentItem(tab.getPosition());
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setTabListener ---> " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_general, menu);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs first, but its result is not used; this method returns true for every item,
        // so every item counts as handled.
        super.onOptionsItemSelected(item);
        try {
            switch (item.getItemId()) {
                // Save sends the pending queue changes; home behaves like the back button.
                case R.id.menu_save:
                    performSave();
                    break;
                case android.R.id.home:
                    onBackPressed();
                    break;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected : " + e);
        }
        return true;
    }

    @Override
    public void onLoginLogout(String queueId, boolean isLoggedIn) {
        try {
            // Toggle rule: a second report for a queue that is already pending cancels it rather
            // than overwriting it, whatever isLoggedIn says. For example, switching queue Q on and
            // then off leaves no entry for Q, so nothing is sent for it.
            if (loginObject.has(queueId)) {
                loginObject.remove(queueId);
            } else {
                loginObject.put(queueId, isLoggedIn);
            }
        } catch (JSONException e) {
            WSLog.writeErrLog(TAG, "Exception in onLoginLogout : " + e);
        }

    }

    @Override
    public void onPersistantLoginLogout(String queueId, boolean isPersLoggedIn) {
        try {
            // Same toggle rule as onLoginLogout, applied to the persistent-login map.
            if (persistantLoginObject.has(queueId)) {
                persistantLoginObject.remove(queueId);
            } else {
                persistantLoginObject.put(queueId, isPersLoggedIn);
            }
        } catch (JSONException e) {
            WSLog.writeErrLog(TAG, "Exception in onPersistantLoginLogout : " + e);

        }
    }

    @Override
    public void clearLoginLogout() {
        // Fresh objects replace both maps, dropping every pending change at once.
        loginObject = new JSONObject();
        persistantLoginObject = new JSONObject();
    }

    private void performSave() {
        try {
            // When the account-level preference is off, nothing is sent; the dialog's only button
            // closes this screen, and the pending maps go with it.
            if (!WSSharePreferences.getInstance().getBoolean("allow_login_logout_perqueue")) {
                DialogUtils.getDialogInstance().createAlertDialog(ULMAgentInfoActivity.this, "Alert", "This action cannot be performed because the \"Allow Agents to Login/Logout to Individual Queues\" setting is currently disabled at the account level.", "Ok", null, R.layout.dialog_custom, false, new DialogButtonListener() {
                    @Override
                    public void clickOnPositiveButton() {
                        finish();
                    }

                    @Override
                    public void clickOnNegativeButton() {

                    }

                    @Override
                    public void clickOnClose() {

                    }
                });
                // Returns here so no request is sent while the alert is shown.
                return;
            }
            // Shown before the requests are sent, keyed by TAG; only when there is a change to send.
            if (loginObject.length() > 0 || persistantLoginObject.length() > 0)
                LoadingIndicator.getLoader().showStickyProgress(this,"Please Wait", TAG);
            // Sent with both requests; it is null if the caller did not put the extra.
            String agentName = getIntent().getStringExtra("agentname");
            if (loginObject.length() > 0) {
                // false marks the ordinary-login map and true marks the persistent one; with both
                // maps empty, neither call is made and no progress is shown.
                ULMHandler.getInstance().sendLoginLogoutDetailsToServer(loginObject, false, agentName);
            }
            // Neither map is cleared after sending; clearLoginLogout is the only reset in this
            // class.
            if (persistantLoginObject.length() > 0) {
                ULMHandler.getInstance().sendLoginLogoutDetailsToServer(persistantLoginObject, true, agentName);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[performSave] Exception " + e);
        }
    }
}
