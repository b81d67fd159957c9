/*
 * Lets the user choose a call target from swipeable tabbed pages and hands the chosen number back
 * to the launching screen as an activity result. The "title" extra sets both the toolbar text and
 * the mode (500 or 4). That mode picks the adapter's pages, the tab icons, and which page fragment
 * receives search text and dialpad input. The activity sets the global
 * WorldsmartConstants.DYNAMIC_FILTER_TYPE when it is created and resets it to -1 when it is
 * destroyed. A toolbar SearchView forwards queries to the fragment on the current page and hides
 * the tabs while it is attached.
 */
package com.veldarix.mobile.uiactivity.call;

import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.adapters.ucc.SwipePageAdapter;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.fragment.ucc.ContactsFragment;
import com.veldarix.mobile.fragment.ucc.RecentsFragment;
import com.veldarix.mobile.fragment.ucc.SoftPhoneDialpadFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

public class CallOptionActivity extends BaseActivity {

    private String TAG = CallOptionActivity.class.getCanonicalName();
    private ViewPager mViewPager;

    SwipePageAdapter adapter = null;
    private TabLayout tabLayout;

    /**
     * Stays -1 until onCreate sets it, so setupViewPager, renderTabView, search routing and
     * showDigits all have to run after that point.
     */
    int iRequestType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The theme is applied before super.onCreate and setContentView so the layout inflates
        // with it.
        ThemeHelper.getInstance().setTheme(this);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_call_option);

        // Any exception during setup is only logged, so the screen can stay partly built, for
        // example without tabs.
        try {
            APPMediator.getInstance().setApplicationContext(getApplicationContext(), this, true);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            // The mask argument clears only the show-title bit and leaves the other display
            // options as they are.
            getSupportActionBar().setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // A missing extra gives a null title and mode 4; "VOICEMAIL TRANSFER TO" matches
            // ignoring case and gives 500.
            String reqType = getIntent().getStringExtra("title");
            toolbar.setTitle(reqType);

            // 500: voicemail transfer, 4: call options
            iRequestType = reqType != null && reqType.equalsIgnoreCase("Voicemail Transfer to") ?
                    500 : 4;

            // The global filter type is set before setupViewPager creates the pages and is undone
            // in onDestroy.
            changeFilterType();

            // Must run before setCustomViewToTab, which reads tabLayout; if this step fails,
            // tabLayout stays null and that loop's exception is logged.
            setupViewPager();
            setCustomViewToTab();


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in onCreate :: " +e);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.menu_wsshare, menu);
            // The parent's result is returned even when inflating or wiring the search fails.
            setBuddySearchListener(menu);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in onCreateOptionsMenu :: " +e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up button is handled, and there is no break, so control still reaches super
        // afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A "UID" extra makes the launching intent itself the result, so the caller gets back its
        // own extras plus CANCEL_SUP_TRANSFER=true; without it no result is set and the caller
        // sees RESULT_CANCELED.
        try {
            WSLog.writeInfoLog(TAG, "onBackPressed :: " + getIntent().hasExtra("UID"));
            if (getIntent().hasExtra("UID")) {
                Intent resultIntent = getIntent();
                resultIntent.putExtra("CANCEL_SUP_TRANSFER", true);
                setResult(RESULT_OK, resultIntent);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in onBackPressed :: " +e);
        }finally {
            // Runs in finally so the screen closes even when building the result throws;
            // super.onBackPressed is never called.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Restores the shared filter value that changeFilterType replaced.
            clearFilterType();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in onDestroy :: " +e);
        }
    }

    private void clearFilterType() {
        try {
            WorldsmartConstants.DYNAMIC_FILTER_TYPE = -1;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in clearFilterType :: " +e);
        }
    }

    private void changeFilterType() {
        try {
            WorldsmartConstants.DYNAMIC_FILTER_TYPE = WorldsmartConstants.DYNAMIC_FILTER_TYPE_CALL;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exeptioin in changeFilterType :: " +e);
        }
    }

    private void setupViewPager() {

        try {
            adapter = new SwipePageAdapter(getSupportFragmentManager());
            // The mode is handed to the adapter before the adapter is attached to the pager.
            adapter.setRequestType(iRequestType);

            mViewPager = (ViewPager) findViewById(R.id.container);
            mViewPager.setAdapter(adapter);
            // The limit is the number of entries in strTabNamesArr; with three names, for example,
            // every other page stays alive from any position instead of being destroyed.
            mViewPager.setOffscreenPageLimit(WorldsmartConstants.strTabNamesArr.length);
            tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
            // Creates one tab per adapter page, which setCustomViewToTab then decorates by index.
            tabLayout.setupWithViewPager(mViewPager);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setupViewPager] Exception " +e);
        }
    }

    public void setCustomViewToTab() {

        try {
            // The tab index doubles as the icon-array index, so each icon array needs at least as
            // many entries as there are tabs; an out-of-range index is logged and the remaining
            // tabs keep their default view.
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(renderTabView(i));
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setCustomViewToTab ---> " + e);
        }
    }

    public View renderTabView(int index) {

        // It is inflated without a parent, so wrap-content layout params are set by hand on the
        // next line.
        LinearLayout tabView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.actionbar_tabs_layout, null);

        tabView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Non-stream users get one icon set whatever the mode; stream users get the
        // voicemail-transfer set only in mode 500.
        if (!APPMediator.getInstance().isStreamUserType()) {
            ((ImageView) tabView.findViewById(R.id.iv_tab_icon)).setBackgroundResource(WorldsmartConstants.iCallOptionsNONWsUserIconsArr[index]);
        } else {
            ((ImageView) tabView.findViewById(R.id.iv_tab_icon)).setBackgroundResource(iRequestType == 500 ? WorldsmartConstants.iCallOptionsIconsVM_TRANSFER[index] : WorldsmartConstants.iCallOptionsIconsArr[index]);
        }
        return tabView;
    }

    /**
     * Both text callbacks use the same routing: in mode 500 page 0 is cast to ContactsFragment,
     * otherwise to RecentsFragment; page 1 is cast to ContactsFragment, and any other page ignores
     * the text.
     */
    class SearchContacts implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {

        @Override
        public boolean onClose() {
            // Returning false keeps the SearchView's default close handling.
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            try {

                // The fragment is looked up by the current page index, and a cast that does not
                // match is caught and logged.
                Fragment fragment = adapter.getCurrentFragment(mViewPager.getCurrentItem());
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        if(iRequestType == 500) {
                            ((ContactsFragment) fragment).doSearch(newText);
                        }else{
                            ((RecentsFragment)fragment).doSearch(newText);
                        }

                        break;
                    case 1:
                        ((ContactsFragment) fragment).doSearch(newText);
                        break;
                }


            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onQueryTextChange serach : " + e);
            }
            // Returning false leaves the SearchView to apply its default action as well.
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {

            try {
                // Submitting runs the same search as typing, so the final query reaches the
                // fragment a second time.
                Fragment fragment = adapter.getCurrentFragment(mViewPager.getCurrentItem());
                switch (mViewPager.getCurrentItem()) {
                    case 0:
                        if(iRequestType == 500) {
                            ((ContactsFragment) fragment).doSearch(query);
                        }else{
                            ((RecentsFragment)fragment).doSearch(query);
                        }
                        break;
                    case 1:
                        ((ContactsFragment) fragment).doSearch(query);
                        break;
                }

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onQueryTextSubmit serach : " + e);
            }
            return false;
        }

    }

    public void setBuddySearchListener(Menu menu) {
        try {

            // Needs a menu_search item with a SearchView action view in menu_wsshare; otherwise
            // the exception is logged and no search is wired.
            SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
            searchView.setQueryHint("Search...");
            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Searchable metadata comes from this activity's own component.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


            searchView.setOnQueryTextListener(new SearchContacts());

            searchView.setLayoutTransition(new LayoutTransition());
            // Not iconified and with no width limit, the search field opens expanded across the
            // toolbar.
            searchView.setIconifiedByDefault(false);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Tabs are hidden while the search view is attached to the window and shown again once
            // it detaches.
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    tabLayout.setVisibility(View.GONE);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    tabLayout.setVisibility(View.VISIBLE);
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in setBuddySearchListener :: " + e);
        }

    }

    public void showDigits(View view) {

        try {
            // The dialpad is read from page 1 in mode 500 and from page 2 otherwise; mode 4, for
            // example, gives page 2.
            SoftPhoneDialpadFragment fragment = (SoftPhoneDialpadFragment) (iRequestType == 500 ? adapter.getCurrentFragment(1) : adapter.getCurrentFragment(2));
            fragment.showDigits(view);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in showDigits :: " + e);
        }
    }

    /**
     * Puts the chosen number under "number" in the result and closes the screen with RESULT_OK.
     */
    public void onSelectItem(String host) {
        try {
            WSLog.writeInfoLog(TAG, "[onSelectItem] Number " + host);
            // The recents call uid is reset to an empty string before the number is returned.
            ACEHandler.getInstance().setRecentsAceCallUid("");
            Intent intent = new Intent();
            intent.putExtra("number", host);

            // A "data" parcelable from the launching intent is passed through unchanged so the
            // caller gets it back with the number.
            Parcelable userProfile = getIntent().getParcelableExtra("data");
            if (userProfile != null) {
                intent.putExtra("data", userProfile);
            }

            setResult(BaseActivity.RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onSelectItem : " + e);
        }
    }
}
