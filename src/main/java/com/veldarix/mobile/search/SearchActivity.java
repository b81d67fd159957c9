/*
 * Drives a search screen with a list of search kinds (contacts, teams, six message variants and
 * SmartBox files), a SearchView for the query, a RecyclerView for contact and team results and a
 * tabbed ViewPager for message and file results. Picking a kind stores its code as a string tag on
 * the SearchView. showSearchView parses that tag into filter_type, installs the query listener and
 * calls initializeSearch to build the adapter or pager that kind needs. Queries then pass through
 * doSearch and performSearch, which filter locally, ask the server, hand off to the visible tab's
 * fragment or, for SmartBox, open another activity. Server results and refresh requests come back
 * as named notifications to searchBroadcastReceiver, which is registered in onCreate and dropped
 * in onDestroy.
 */
package com.veldarix.mobile.search;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.adapters.ucc.StreamsAdapter;
import com.veldarix.mobile.adapters.ucc.SwipePageAdapter;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.fragment.ucc.FilesSearchFragment;
import com.veldarix.mobile.fragment.ucc.MessageSearchFragment;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.SearchHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.smartbox.SBItemsListActivity;
import com.veldarix.mobile.util.RecyclerViewLLM;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.Calendar;

/*
 *  Class : SearchActivity
 *  Intent : Its search block, Contacts, Team, message and files can be searched here, including different filters.
 */
public class SearchActivity extends  BaseActivity{

	/**
	 * Log tag for every log in this class except those from the broadcast receiver, which declares
	 * its own.
	 */
	String TAG = SearchActivity.class.getCanonicalName();
	
	/**
	 * Scrollable list of search-kind checkboxes; it is shown whenever the query is empty and
	 * hidden once results are displayed.
	 */
	private ScrollView ll_filters = null;
	/**
	 * Holds the query text and, through its tag, the code of the selected search kind;
	 * showSearchView reads that tag, so the tag must be set before it is called.
	 */
	private SearchView et_search_filter = null;
	/**
	 * Action bar title, hidden the first time the search field is made visible.
	 */
	private TextView tv_ab_title = null;

	/**
	 * Result list for contact and team searches, backed by streamsAdapter.
	 */
	private RecyclerView mRecyclerView = null;
	/**
	 * Created by initializeSearch: replaced on every contact selection, created only if absent for
	 * teams. It stays null until then, which updateSearchContacts and reloadSearchPage check.
	 */
	private StreamsAdapter streamsAdapter = null;
	/**
	 * Current search kind parsed from the SearchView tag: 1 contact, 2 team, 3 to 8 message
	 * variants, 10 SmartBox. It is -1 until showSearchView first runs, and -1 matches no case in
	 * the switches.
	 */
	private int filter_type = -1;
	/**
	 * Last query text, set by the query listener and reused by notification-driven refreshes and
	 * tab switches, which trim it before use.
	 */
	private String strSearchMsg = "";

	/**
	 * Stays null until a message kind (3 to 8) triggers setupViewPager; searchForMessagesAndFiles
	 * reads it, so message searches depend on that setup having run.
	 */
	private ViewPager mViewPager = null;
	/**
	 * Null until setupViewPager runs; setCustomViewToTab returns early while it is null.
	 */
	private TabLayout tabLayout = null;
	/**
	 * Supplies the message and file search fragments; built once by setupViewPager.
	 */
	private SwipePageAdapter swipePageAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			// The theme is set before super.onCreate and setContentView, because Android only
			// applies a theme to views inflated after it is set.
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			//Initializes the activity with layout id
			setContentView(R.layout.activity_search);

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			// The receiver is registered before any search can start, so replies to the first
			// query have somewhere to go.
			registerNotifications();
			
			tv_ab_title = (TextView)findViewById(R.id.tv_ab_title);
			et_search_filter = (SearchView)findViewById(R.id.et_search_filter);
			// Keeps the search field expanded rather than collapsed to an icon.
			et_search_filter.setIconifiedByDefault(false);
			ll_filters = (ScrollView)findViewById(R.id.ll_filters);

			mRecyclerView = (RecyclerView)findViewById(R.id.rv_search_data);
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setLayoutManager(new RecyclerViewLLM(this));

			/*********************************** show / hide team search for public teams ***********************************/
			if(WSSharePreferences.getInstance().getBoolParam("is_public_team_search_block")) {
				((RelativeLayout) findViewById(R.id.rl_team)).setVisibility(View.GONE);
			} else {
				((RelativeLayout) findViewById(R.id.rl_team)).setVisibility(View.VISIBLE);
			}
			// Any value other than "SmartBox" (case-insensitive) starts in contact search. If the
			// extra is absent, getStringExtra returns null, equalsIgnoreCase throws, and the catch
			// below skips the rest of setup.
			String strSearchType = getIntent().getStringExtra("search_type");
			if(strSearchType.equalsIgnoreCase("SmartBox")){
				onSelectSmartBoxSearch();
			}else{
				onSelectContactSearch();
			}

			// Runs initializeSearch again for the kind just chosen. For contact search it swaps in
			// a fresh adapter showing the empty-query results; for SmartBox (10) it matches no
			// case.
			initializeSearch();
			// tabLayout is still null here because only message kinds create it, so this returns
			// at once.
			setCustomViewToTab();

			//Change the labels for BVBU.
			if(APPMediator.getInstance().isBVBUSer()) {
				//Hide the message and team search options
				findViewById(R.id.rl_message).setVisibility(View.GONE);
				findViewById(R.id.ll_message).setVisibility(View.GONE);
				findViewById(R.id.rl_team).setVisibility(View.GONE);
				//Relabel the contact search option
				TextView tvTeam = (TextView) findViewById(R.id.tv_title_contacts);
				TextView tvTeam1 = (TextView) findViewById(R.id.tv_contacts);
				tvTeam.setText(R.string.contacts);
				tvTeam1.setText(R.string.contacts);
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onCreate] Exception : "+e);
		}
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the activity is torn down, so no notification
		// reaches it afterwards; the keyboard is hidden last.
		unRegisterNotifications();
		super.onDestroy();
		APPMediator.getInstance().hideKeyBoard(this);
	}

	/**
	 * Applies the kind whose code is already in the SearchView tag. It reveals and focuses the
	 * field, sets the hint, replaces the query listener and initializes the matching result view.
	 * A missing or non-numeric tag throws at the parse and is logged, leaving filter_type
	 * unchanged.
	 */
	private void showSearchView(String strQueryHint)
	{
		try
		{
			showSoftKeyboard();
			filter_type = Integer.parseInt(et_search_filter.getTag().toString());

			// Only the first reveal swaps out the title and requests the keyboard; later calls
			// just change the hint and listener.
			if(!et_search_filter.isShown())
			{
				tv_ab_title.setVisibility(View.GONE);
				et_search_filter.setVisibility(View.VISIBLE);
				et_search_filter.requestFocus();
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_search_filter, InputMethodManager.SHOW_IMPLICIT);       
			}
			et_search_filter.setQueryHint(strQueryHint);

			// A new listener replaces the previous one on each call. It reads filter_type at event
			// time, so it follows later kind changes.
			et_search_filter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting in SmartBox mode opens SBItemsListActivity through doSBSearch;
					// every other kind goes through doSearch. The text is remembered afterwards in
					// both cases.
					if(filter_type == 10){
						doSBSearch(query);
					} else {
						doSearch(query);
					}
					strSearchMsg = query;
					return false;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					// Clearing the field brings back the filter list and hides the contact list,
					// message pager and tabs, whatever the current kind.
					if(newText.length() == 0)
					{
						
						findViewById(R.id.ll_filters).setVisibility(View.VISIBLE);
						findViewById(R.id.rv_search_data).setVisibility(View.GONE);
						findViewById(R.id.viewpager_msgsearch).setVisibility(View.GONE);
						findViewById(R.id.tablayout_id).setVisibility(View.GONE);
					}
					
					strSearchMsg = newText;
					// Only contact search filters as the user types; every other kind waits for
					// submit.
					if(filter_type == 1){

						doSearch(newText);
					}
					return false;
				}      
			});

			// Builds the adapter or pager for the newly parsed kind, so performSearch finds it
			// ready.
			initializeSearch();

			// Asks the window to show the soft keyboard when it gains focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onClickContactSearch] Exception : "+e);
		}
	}

	private void showSoftKeyboard()
	{
		try
		{
			et_search_filter.requestFocus();
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(et_search_filter, InputMethodManager.SHOW_IMPLICIT);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[showSoftKeyboard] Exception : "+e);
		}
	}

	/**
	 * getCurrentFocus returns null when no view has focus. The resulting exception is caught and
	 * logged, and the keyboard is left as it was.
	 */
	private void hideSoftKeyboard() {
		try
		{
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[showSoftKeyboard] Exception : "+e);
		}
	}

	/**
	 * Prepares the result container for filter_type: contacts get a fresh adapter, teams reuse or
	 * create one, and message kinds share one pager. Any other value, including 10 and -1, needs
	 * nothing.
	 */
	private void initializeSearch()
	{
		try {
			switch (filter_type) {
				case 1: // instance creation
					streamsAdapter = new StreamsAdapter(this);
					mRecyclerView.setAdapter(streamsAdapter);
					// Runs the contact search with an empty string, so the list reflects an empty
					// query before any typing.
					streamsAdapter.searchContacts("",filter_type, -1);
					
					break;

				case 2: // team: the found teams are listed by the same adapter (a search begun in SmartBox has none yet)
					if (streamsAdapter == null) {
						streamsAdapter = new StreamsAdapter(this);
						mRecyclerView.setAdapter(streamsAdapter);
					}
					break;

				case 3: // message
				case 4: // Message-From
				case 5: // Message-In
				case 6: // Message-After
				case 7: // Message-Before
				case 8: // Message-On

					// All six message kinds share one pager; setupViewPager builds it only on its
					// first call.
					setupViewPager();
					
					break;

				default:
					break;
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[initializeSearch] Exception : "+e);
		}
	}

	/**
	 * Normalizes the query: null becomes empty and surrounding spaces are trimmed. So "  ann "
	 * searches for "ann", and a blank query shows the filter list.
	 */
	private void doSearch(String strSearchMsg) {

		if(strSearchMsg == null)
		{
			strSearchMsg = "";
		}
		
		performSearch(strSearchMsg.trim());
	}

	/**
	 * Routes a trimmed query by filter_type. Contacts filter locally in the adapter, teams go to
	 * the server behind a progress dialog, and message kinds show the pager and pass the query to
	 * the visible tab.
	 */
	private void performSearch(String strSearchMsg) {
		try
		{
			//Empty query shows the filter list again
			if(strSearchMsg == null || strSearchMsg.isEmpty())
			{
				findViewById(R.id.ll_filters).setVisibility(View.VISIBLE);
				findViewById(R.id.rv_search_data).setVisibility(View.GONE);
				findViewById(R.id.viewpager_msgsearch).setVisibility(View.GONE);
				findViewById(R.id.tablayout_id).setVisibility(View.GONE);
				
				return;
			}
			switch (filter_type) {
				case 1: // contact
					findViewById(R.id.ll_filters).setVisibility(View.GONE);
					streamsAdapter.searchContacts(strSearchMsg,filter_type,-1);
					findViewById(R.id.rv_search_data).setVisibility(View.VISIBLE);
					break;

				case 2: // Team
					// The dialog stays up until the team-search-done notification arrives;
					// onReceive then hides it and shows the teams.
					LoadingIndicator.getLoader().showProgressOnLogin(this,"Searching please wait...",TAG);
					SearchHandler.getInstance().serverRequestForCompanyPublicTeam(strSearchMsg);
					break;
				case 3:
				case 4:
				case 5:
				case 6:
				case 7:
				case 8:
					findViewById(R.id.rv_search_data).setVisibility(View.GONE);
					findViewById(R.id.ll_filters).setVisibility(View.GONE);
					findViewById(R.id.viewpager_msgsearch).setVisibility(View.VISIBLE);
					findViewById(R.id.tablayout_id).setVisibility(View.VISIBLE);
					
					// filter_type is passed along so the fragment knows which message variant
					// applies.
					searchForMessagesAndFiles(strSearchMsg,filter_type);
					break;

				default:
					break;
			}
			// Contact search keeps the keyboard open because it updates while typing; every other
			// kind hides it after searching.
			if(filter_type!=1)
				hideSoftKeyboard();
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[initializeSearch] Exception : "+e);
		}
	}

	private void updateSearchContacts() {
		try
		{
			// The adapter only exists once contact or team search has been initialised. Until then,
			// updates are dropped.
			if(streamsAdapter == null)
				return;
			// Reapplies the last query to the refreshed contact data. strSearchMsg starts as an
			// empty string and the listener only stores non-null text, so the trim has a value to
			// work on.
			streamsAdapter.searchContacts(strSearchMsg.trim(),filter_type,-1);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateSearchContacts] Exception : "+e);
		}
	}

	/**
	 * Sends the query to whichever fragment the pager currently shows. A fragment whose "origin"
	 * argument is null gets nothing, and one that is neither a message nor a file search fragment
	 * is ignored.
	 */
	private void searchForMessagesAndFiles(String strSearchData, int filter_type) {

		try {
			// Uses the pager's current index, so the query reaches the visible tab; setTabListener
			// calls this again on every tab change.
			int tabPosition = mViewPager.getCurrentItem();
			Fragment fragment = swipePageAdapter.getCurrentFragment(tabPosition);
			// A fragment without arguments throws here, and the call is only logged.
			String strOrigin = fragment.getArguments().getString("origin");
			WSLog.writeInfoLog(TAG, "searchForMessagesAndFiles strOrigin ::: " + strOrigin);
			if (strOrigin == null)
				return;
			if (fragment instanceof MessageSearchFragment) {
				((MessageSearchFragment) fragment).searchMessages(strSearchData, filter_type);
			} else if (fragment instanceof FilesSearchFragment) {
				((FilesSearchFragment) fragment).searchFiles(strSearchData, filter_type);
			}
		}catch (Exception e) {
			WSLog.writeErrLog(TAG, "[searchForMessagesAndFiles] Exception : "+e);
		}
	}

	/**
	 * Maps each checkbox id to its selection handler. All six message checkboxes go to
	 * onClickMessageSearch, which tells them apart by id again; other ids are ignored.
	 */
	public void onCheckBoxClick(View view)
	{
		try
		{
			switch (view.getId()) {
			case R.id.chkBox_contact: // contact
				onClickContactSearch(view);
				break;
			case R.id.chkBox_team: // Team
				onClickTeamSearch(view);
				break;
			case R.id.chkBox_message_search:
			case R.id.chkBox_message_from:
			case R.id.chkBox_message_in:
			case R.id.chkBox_message_after:
			case R.id.chkBox_message_before:
			case R.id.chkBox_message_on:
				onClickMessageSearch(view);
				break;

			default:
				break;
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onCheckBoxClick] Exception : "+e);
		}
	}
	
	public void onSelectContactSearch()
	{
		try
		{
			// The checkbox is updated before the early return, so a repeat tap on an already
			// active contact search still leaves it checked.
			unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_contact)));
			if(et_search_filter.getTag() != null && et_search_filter.getTag().toString().equalsIgnoreCase("1"))
				return;
			
			et_search_filter.setTag("1");
			// BVBU users get the contacts hint and others the contact_team hint, matching the team
			// row hidden for BVBU in onCreate.
			if(APPMediator.getInstance().isBVBUSer())
				showSearchView(getString(R.string.contacts));
			else
				showSearchView(getString(R.string.contact_team));
			
			// Posting defers the scroll until after layout, so the filter list scrolls to its top
			// once its size is known.
			ll_filters.post(new Runnable() {
				@Override
				public void run() {
					ll_filters.fullScroll(ScrollView.FOCUS_UP);
				}
			});
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onSelectContactSearch] Exception : "+e);
		}
	}
	
	public void onSelectSmartBoxSearch()
	{
		try
		{
			// The query is cleared before the early return, so even reselecting SmartBox empties
			// the field. When a listener is installed, the empty text also brings back the filter
			// list.
			et_search_filter.setQuery("", false);
			unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_sb_files_folders)));
			if(et_search_filter.getTag() != null && et_search_filter.getTag().toString().equalsIgnoreCase("10"))
				return;

			et_search_filter.setTag("10");
			showSearchView(getString(R.string.files_folders));
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onSelectSmartBoxSearch] Exception : "+e);
		}
	}

	public void onClickContactSearch(View view)
	{
		try
		{
			onSelectContactSearch();
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onClickContactSearch] Exception : "+e);
		}
	}

	public void onClickTeamSearch(View view) {
		try {
			unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_team)));
			// Returns before clearing the query when team search is already active, so a repeat
			// tap keeps the typed text.
			if(et_search_filter.getTag() != null && et_search_filter.getTag().toString().equalsIgnoreCase("2"))
				return;

			// The field is cleared while the previous listener and filter_type are still active,
			// so the empty text restores the filter list before the team kind takes over.
			et_search_filter.setQuery("", false);
			et_search_filter.setTag("2");
			showSearchView(getString(R.string.other_team));
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onClickTeamSearch] Exception : "+e);
		}
	}

	/**
	 * Handles both the checkboxes and their surrounding rows, setting tag 3 to 8 and the matching
	 * hint. An id matching no case leaves the tag unchanged and passes an empty hint.
	 */
	public void onClickMessageSearch(View view) {

		String strQueryHint = "";
		try {
			et_search_filter.setQuery("", false);
			switch (view.getId()) {
			case R.id.chkBox_message_search:
			case R.id.rl_message_search://message in all
				et_search_filter.setTag("3");
				strQueryHint = getString(R.string.message);
				unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_message_search)));
				break;

			case R.id.chkBox_message_from:
			case R.id.rl_message_from://message from
				et_search_filter.setTag("4");
				strQueryHint = getString(R.string.msg_from);
				unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_message_from)));
				break;

			case R.id.chkBox_message_in:
			case R.id.rl_message_in://message in
				et_search_filter.setTag("5");
				et_search_filter.setTag("5");
				strQueryHint = getString(R.string.msg_in);
				unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_message_in)));
				break;

			case R.id.chkBox_message_after:
			case R.id.rl_message_after://message after
				et_search_filter.setTag("6");
				strQueryHint = getString(R.string.msg_after);
				unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_message_after)));
				// The picker opens without blocking, so showSearchView below sets filter_type
				// before a date is picked. The date then lands in the field as unsubmitted text.
				showSearchDatePicker();
				break;

			case R.id.chkBox_message_before:
			case R.id.rl_message_before://message before
				et_search_filter.setTag("7");
				strQueryHint = getString(R.string.msg_before);
				unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_message_before)));
				showSearchDatePicker();
				break;

			case R.id.chkBox_message_on:
			case R.id.rl_message_on://message on
				et_search_filter.setTag("8");
				strQueryHint = getString(R.string.msg_on);
				unSelectSearchType(((CheckBox)findViewById(R.id.chkBox_message_on)));
				showSearchDatePicker();
				break;

			default:
				break;
			}
			showSearchView(strQueryHint);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onClickMessageSearch] Exception : "+e);
		}
	}

	public void onClickSmartBoxSearch(View view)
	{
		try
		{
			onSelectSmartBoxSearch();
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onClickSmartBoxSearch] Exception : "+e);
		}
	}

	/***********************************************
	 * Name            : doSBSearch
	 * Scope           : public
	 * Description     : This method is used to perform SmartBox search operation.
	 * Special Notes   : Opens the SmartBox item list with the search query
	 * @return         : void
	 * @param           : strQuery - String - Search query
	 **********************************************/
	public void doSBSearch(String strQuery) {
		try {
			String strOwnerId = WSSharePreferences.getInstance().getParam("LoginShareUserId");
			// level_info is sent as an empty ContentValues; the search itself is described by
			// isSearchReq and strSearchquery.
			ContentValues cv = new ContentValues();

			Intent intentSB = new Intent(this, SBItemsListActivity.class);
			intentSB.putExtra("isSearchReq",true);
			intentSB.putExtra("strSearchquery",strQuery);
			intentSB.putExtra("owner",strOwnerId);
			intentSB.putExtra("navigation_level","Search Result");
			intentSB.putExtra("hash","Search");
			intentSB.putExtra("level_info", cv);
			startActivity(intentSB);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in doSearch :: "+e);
		}
	}

	private void setupViewPager() {

		try
		{
			// Built only once; later message selections reuse the same pager, keeping its current
			// tab and fragments.
			if(swipePageAdapter == null) {

				swipePageAdapter = new SwipePageAdapter(getSupportFragmentManager());
				swipePageAdapter.setRequestType(5);
				mViewPager = (ViewPager)findViewById(R.id.viewpager_msgsearch);
				mViewPager.setAdapter(swipePageAdapter);
				// An offscreen limit equal to the tab-name count keeps neighbouring tab fragments
				// alive. As long as the tab count matches that array, switching tabs does not
				// recreate the fragment that searchForMessagesAndFiles looks up.
				mViewPager.setOffscreenPageLimit(WorldsmartConstants.strMessageSearchTabNamesArr.length);

				tabLayout = (TabLayout) findViewById(R.id.tablayout_id);
				tabLayout.setupWithViewPager(mViewPager);
				// Custom tab views are applied after setupWithViewPager, because that call creates
				// the tabs they attach to.
				setCustomViewToTab();
				
				setTabListener();
			}
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[setupViewPager] Exception "+e);
		}
	}
	/**
	 * Replaces each tab's default view with an icon view; it does nothing until setupViewPager has
	 * created tabLayout.
	 */
	public void setCustomViewToTab() {

		try
		{
			if(tabLayout==null) {
				return;
			}

			for (int i = 0; i < tabLayout.getTabCount(); i++) {
				TabLayout.Tab tab = tabLayout.getTabAt(i);
				tab.setCustomView(renderTabView(i));
			}
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in setCustomViewToTab ---> "+e);
		}
	}

	public View renderTabView(int position) {

		// The view is inflated without a parent, so explicit WRAP_CONTENT params are set for it to
		// size to its icon.
		LinearLayout rl_con = (LinearLayout) LayoutInflater.from(this).inflate(	R.layout.actionbar_tabs_layout, null);
		rl_con.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		ImageView icon = (ImageView)rl_con.findViewById(R.id.iv_tab_icon);
		// position indexes iIconsArr directly, so that array needs an entry for every tab.
		icon.setBackgroundResource(WorldsmartConstants.iIconsArr[position]);

		return rl_con;
	}

	/**
	 * Runs on the team-search-done notification: it hides the filter list, shows the result list
	 * and asks the adapter to refresh its team list. Without an adapter, only the visibility
	 * changes.
	 */
	private void updateCompanyPublicTeams() {

		try
		{
			findViewById(R.id.ll_filters).setVisibility(View.GONE);
			findViewById(R.id.rv_search_data).setVisibility(View.VISIBLE);
			
			if(streamsAdapter != null)
				streamsAdapter.updateCompanyPublicTeamsList();
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateCompanyPublicTeams] Exception : "+e);
		}
	}

	public void setTabListener() {
		
		try
		{
			// On each tab selection the pager moves to that tab and the last query is rerun there,
			// so every tab searches the same text.
			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
	
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
	
					try
					{
						WSLog.writeErrLog(TAG, "onTabSelected  : " + tab.getPosition());
						mViewPager.setCurrentItem(tab.getPosition());
						searchForMessagesAndFiles(strSearchMsg.trim(),filter_type);
					}
					catch(Exception e)
					{
						WSLog.writeErrLog(TAG, "[setTabListener] Exception 1 : "+e);
					}
	
				}
	
				@Override
				public void onTabReselected(TabLayout.Tab tab) {
				}
	
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {
				}
			});
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[setTabListener] Exception : "+e);
		}
	}

	/**
	 * Makes the nine search checkboxes act as one radio group: all are cleared, then only the
	 * given one is checked.
	 */
	private void unSelectSearchType(CheckBox checkBox)
	{
		try
		{
			((CheckBox)findViewById(R.id.chkBox_contact)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_team)).setChecked(false);

			((CheckBox)findViewById(R.id.chkBox_message_search)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_message_from)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_message_in)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_message_after)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_message_before)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_message_on)).setChecked(false);
			((CheckBox)findViewById(R.id.chkBox_sb_files_folders)).setChecked(false);

			selectSearchType(checkBox);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[unSelectSearchType] Exception : "+e);
		}
	}

	private void selectSearchType(CheckBox checkBox)
	{
		try
		{
			// The checked box gets the current theme's selector drawable each time it is selected.
			checkBox.setButtonDrawable(ThemeHelper.getInstance().getThemeSelector(this));
			checkBox.setChecked(true);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[selectSearchType] Exception : "+e);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		int id = item.getItemId();
		switch (id) {
		//Finish current activity when back button is selected from action bar
		case android.R.id.home:
			// The toolbar's up arrow, enabled in onCreate, behaves like the back button.
			onBackPressed();
			return true;
		}
		return false;
	}

	/***********************************************
	 * Name            : registerNotifications
	 * Scope           : private
	 * Description     : This method is used to register for notifications.
	 * Special Notes   : None
	 * @return         : void
	 * @param           : None
	 **********************************************/
	private void registerNotifications()
	{
		try
		{
			// Starts by unregistering the receiver, then subscribes it to the five notification
			// names that onReceive maps to ids 0 to 4.
			unRegisterNotifications();

			//Register for UI refresh method notifications
			WSNotification.getInstance().registerNotification(searchBroadcastReceiver, "notification_title_company_public_team_search_done");
			WSNotification.getInstance().registerNotification(searchBroadcastReceiver, "notification_update_search_contacts");
			WSNotification.getInstance().registerNotification(searchBroadcastReceiver, "notification_no_search_found");
			WSNotification.getInstance().registerNotification(searchBroadcastReceiver, "ws_notification_update_search_contacts_dynamic");
			WSNotification.getInstance().registerNotification(searchBroadcastReceiver, "ws_notification_update_search_finish");
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
		}
	}

	/***********************************************
	 * Name            : unRegisterNotifications
	 * Scope           : private
	 * Description     : This method is used to unregister notifications.
	 * Special Notes   : None
	 * @return         : void
	 * @param           : None
	 **********************************************/	
	private void unRegisterNotifications()
	{
		try
		{
			//Unregister notification from the broadcast receiver
			WSNotification.getInstance().unRegisterNotification(searchBroadcastReceiver);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
		}
	}

	/***********************************************
	 * Name       : searchBroadcastReceiver
	 * Description     : This is the broadcast receiver for this activity
	 * Special Notes   : Handles all the search related notifications
	 **********************************************/
	private BroadcastReceiver searchBroadcastReceiver = new BroadcastReceiver() {
		String TAG = "StreamsActivity.groupChatWindowBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				// METHOD names the notification, and MESSAGE is only logged. A missing METHOD
				// makes the string switch throw, which the outer catch logs.
				String strMethodName = intent.getStringExtra("METHOD");
				String strMessage = intent.getStringExtra("MESSAGE");

				if(WSLog.DEBUG_LEVEL > 10)
					WSLog.writeInfoLog(TAG, "[processResponse] Method "+strMethodName+", strMessage "+strMessage);

				// Names are mapped to ids first; an unknown name keeps -1 and passes through the
				// second switch untouched.
				int iMethodId = -1;
				switch (strMethodName) {
					case "notification_title_company_public_team_search_done":
						iMethodId = 0;
						break;
	
					case "notification_update_search_contacts":
						iMethodId = 1;
						break;
					case "notification_no_search_found":
						iMethodId = 2;
						break;
					case "ws_notification_update_search_contacts_dynamic":
						iMethodId = 3;
						break;
					case "ws_notification_update_search_finish":
						iMethodId = 4;
						break;
	
					default:
						break;
				}
	
				//Dispatch on the received notification
				switch (iMethodId) {
	
				case 0:
					// Closes the progress dialog opened by performSearch for team search, then
					// shows the teams.
					LoadingIndicator.getLoader().hideProgress();
					updateCompanyPublicTeams();
					// The keyboard is hidden 100 ms after the list is shown, posted through a new
					// Handler on the thread running onReceive.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							APPMediator.getInstance().hideKeyBoard(SearchActivity.this);
						}
					}, 100);
					break;
	
				case 1:
					// Contact updates are applied only while contact search is active; for other
					// kinds they are ignored.
					if(filter_type == 1) {
						updateSearchContacts();
					}
					break;

				case 2:
					showHideNoSearchResult();
					break;
				
				case 3:
					// Reloads the contacts and reruns the current query for the active kind.
					reloadSearchPage();
					break;
					
				case 4:
					try
					{
						// Closes the search screen when the search-finish notification arrives.
						finish();
					}
					catch(Exception e)
					{
					}
					break;
					
				default:
					break;
				}
				
			}
			catch(Exception e)
			{
				WSLog.writeErrLog(TAG, "[onReceive] Exception : "+e);
			}
		}

		
	};
	
	private void showHideNoSearchResult()
	{
		
	}
	
	/**
	 * ***********************************************
	 * Name            : showSearchDatePicker
	 * Scope           : private
	 * Description     : Shows a date picker and puts the picked date into the search field.
	 * Special Notes   : None
	 * @return         : void
	 * @param          : None
	 **********************************************
	 */
	private void showSearchDatePicker() {
		try {

			// The dialog opens on today's date from the device calendar.
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);


			DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							if(et_search_filter != null) {
								String strYear = String.valueOf(year);
								// DatePicker months are zero-based, so 1 is added, and months and
								// days below 10 get a leading zero. For monthOfYear 2 and
								// dayOfMonth 5 the text becomes year-03-05.
								String strMonth = String.valueOf(monthOfYear + 1);
								String strDay = String.valueOf(dayOfMonth);
								if ((monthOfYear + 1) <= 9) {
									strMonth = "0" + (monthOfYear + 1);
								}
								if (dayOfMonth <= 9) {
									strDay = "0" + dayOfMonth;
								}
								String strSelectedDate = strYear + "-" + strMonth + "-" + strDay;
								// submit is false, so the date only fills the field and the user
								// must submit to search.
								et_search_filter.setQuery(strSelectedDate, false);
							}
						}
					}, year, month, day);
			datePickerDialog.show();
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
		}
	}
	
	private void reloadSearchPage()
	{
		try
		{
			if(streamsAdapter == null)
				return;
			// Contacts are reloaded first, then the current query is rerun for the active filter
			// type. Both steps need an adapter, which exists only after contact or team search has been
			// selected.
			streamsAdapter.searchReloadContacts(strSearchMsg.trim(),filter_type, -1);

			// doSearch reruns the query through performSearch, so an empty remembered query just
			// restores the filter list.
			doSearch(strSearchMsg.toString().trim());
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[reloadSearchPage] Exception : "+e);
		}
	}
}
