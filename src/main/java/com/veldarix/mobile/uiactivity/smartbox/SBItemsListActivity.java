package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.veldarix.mobile.fragment.smartbox.SBFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.search.SearchActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.settings.SettingsUIActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows one SmartBox level outside the Home tabs: a search result ("Search Result"), a folder
 * picked from favourites, a SmartBox folder opened from a chat, or a sub level of any of these.
 * The level itself is an SBFragment that gets this screen's intent extras as its arguments
 * (isSearchReq, strSearchquery, isSmartBoxContent, isFavouriteLevel, owner, navigation_level,
 * hash, level_info, fileid). A folder tapped inside it comes back as
 * notification_sb_sublevel_update and opens another SBItemsListActivity on top, so back closes
 * one level at a time.
 */
public class SBItemsListActivity extends BaseActivity {

    String TAG = SBItemsListActivity.class.getCanonicalName();

    /**
     * Set once this screen has opened a sub level. SBFragment then shows the cached search
     * result again when the user comes back here instead of sending the query once more.
     */
    public boolean isBackPressed = false;

    private SBFragment sbFragment = null;
    private Toolbar toolbar = null;

    /**
     * Registered only while this screen is in front, so only the top-most list opens the sub
     * level that its adapter asked for.
     */
    private BroadcastReceiver sbItemsListBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "SBItemsListActivity.sbItemsListBroadcastReceiver";

        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        private void processResponse(Intent intent) {
            try {
                String strMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + " :: strMsg " + strMsg);
                }
                switch (strMethod) {
                    case "notification_sb_sublevel_update":
                        // ARGUMENTS holds one HashMap with navigation_level, hash, owner and
                        // level_info, as SBAdapter builds it.
                        ArrayList alParam = intent.getParcelableArrayListExtra("ARGUMENTS");
                        if (alParam == null || alParam.size() == 0) {
                            return;
                        }
                        openSubLevel((HashMap<String, Object>) alParam.get(0));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_sb_items_list);

            toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            updateNavigationBar();

            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.sb_items_container);
            if (fragment instanceof SBFragment) {
                // Rebuilt after a configuration change: the manager restored the fragment.
                sbFragment = (SBFragment) fragment;
            } else {
                sbFragment = new SBFragment();
                Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
                sbFragment.setArguments(bundle);
                getSupportFragmentManager().beginTransaction().replace(R.id.sb_items_container, sbFragment).commit();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerNotifications();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unRegisterNotifications();
    }

    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(sbItemsListBroadcastReceiver, "notification_sb_sublevel_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(sbItemsListBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Opens the tapped folder as a new list on top of this one.
     */
    private void openSubLevel(HashMap<String, Object> htParam) {
        try {
            WSLog.writeInfoLog(TAG, "[openSubLevel] :: " + htParam.get("navigation_level"));
            Intent intent = new Intent(this, SBItemsListActivity.class);
            intent.putExtra("isSearchReq", false);
            intent.putExtra("isSmartBoxContent", false);
            intent.putExtra("isFavouriteLevel", false);
            intent.putExtra("navigation_level", (String) htParam.get("navigation_level"));
            intent.putExtra("hash", (String) htParam.get("hash"));
            intent.putExtra("owner", (String) htParam.get("owner"));
            ContentValues cvLevelInfo = (ContentValues) htParam.get("level_info");
            intent.putExtra("level_info", cvLevelInfo != null ? cvLevelInfo : new ContentValues());
            if (cvLevelInfo != null && cvLevelInfo.containsKey("customerfileid")) {
                intent.putExtra("fileid", cvLevelInfo.getAsString("customerfileid"));
            }
            isBackPressed = true;
            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in openSubLevel :: " + e);
        }
    }

    /**
     * Shows the level name in the bar. SBFragment passes the name of a folder it opened in place,
     * and nothing after it went one level up; then the last part of its current level is shown.
     */
    public void updateNavigationBar(String... strNavigationLevel) {
        try {
            String strTitle;
            if (strNavigationLevel != null && strNavigationLevel.length > 0 && strNavigationLevel[0] != null) {
                strTitle = strNavigationLevel[0];
            } else {
                String strLevel = (sbFragment != null) ? sbFragment.getCurrentLevel() : getIntent().getStringExtra("navigation_level");
                strTitle = getLastLevelName(strLevel);
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(strTitle);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateNavigationBar :: " + e);
        }
    }

    /**
     * "Docs/Q1/Reports" gives "Reports"; a level without "/" is returned as it is.
     */
    private String getLastLevelName(String strLevel) {
        if (strLevel == null || strLevel.isEmpty()) {
            return getString(R.string.sb_smartbox_title);
        }
        int iIndex = strLevel.lastIndexOf("/");
        return iIndex >= 0 ? strLevel.substring(iIndex + 1) : strLevel;
    }

    /**
     * A favourite folder was opened together with its parent chain, so back first walks up that
     * chain inside the fragment. Any other level closes this screen and the list below shows.
     */
    @Override
    public void onBackPressed() {
        try {
            boolean isFavouriteLevel = getIntent().getBooleanExtra("isFavouriteLevel", false);
            if (sbFragment != null && isFavouriteLevel && sbFragment.getCurrentLevel().contains("/")) {
                sbFragment.onBackPressed();
                return;
            }
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBackPressed :: " + e);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_global, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * SBFragment sets the SmartBox items (create folder, upload, search, favourites, sort) after
     * this; here only the items that belong to Home are hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            menu.findItem(R.id.menu_profile).setVisible(false);
            menu.findItem(R.id.menu_dnd).setVisible(false);
            menu.findItem(R.id.menu_create_im_group).setVisible(false);
            menu.findItem(R.id.menu_search).setVisible(!APPMediator.getInstance().isBVBUSer());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onPrepareOptionsMenu :: " + e);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_search:
                showSearchView();
                return true;
            case R.id.menu_settings:
                Intent intentSettings = new Intent(SBItemsListActivity.this, SettingsUIActivity.class);
                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intentSettings);
                return true;
            default:
                break;
        }
        // Create folder, upload, favourites and sort are handled by SBFragment.
        return super.onOptionsItemSelected(item);
    }

    private void showSearchView() {
        try {
            Intent intentSearch = new Intent(SBItemsListActivity.this, SearchActivity.class);
            intentSearch.putExtra("search_type", "SmartBox");
            startActivity(intentSearch);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSearchView] Exception : " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }
}
