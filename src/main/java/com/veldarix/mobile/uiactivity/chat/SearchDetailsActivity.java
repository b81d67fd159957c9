/*
 * Runs a search screen: a query submitted in the toolbar search field is sent to the server as a
 * public team search, and the matching teams are listed. onCreateOptionsMenu wires the SearchView
 * through setBuddySearchListener. Submitting text in SearchContacts shows a loading indicator and
 * calls serverRequestForCompanyPublicTeam, which starts a WebUccAsyncTask tagged with TEAM_SEARCH.
 * AsyncWebListener hands the parsed XML reply to getCompanyPublicTeamDetails, which builds one
 * ContentValues per team and then either calls showingTeamDetails to fill a RecyclerView or shows
 * a no-results message. A fetch failure hides the indicator and shows an alert instead.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.animation.LayoutTransition;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ucc.StreamSearchAdapter;
import com.veldarix.mobile.asyncs.ucc.WebUccAsyncTask;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.XMLParser;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SearchDetailsActivity extends BaseActivity {

    // async task id for the public team search request
    private static final int TEAM_SEARCH = 408;

    /**
     * Used as the tag for every WSLog call, and passed to the loader as the caller when the
     * indicator is shown.
     */
    String TAG = SearchDetailsActivity.class.getCanonicalName();
    RecyclerView recyclerView;
    /**
     * Stays null until onCreateOptionsMenu runs setBuddySearchListener, so calling SearchTeam
     * before the menu exists throws inside its try block and is only logged.
     */
    SearchView searchView = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so the views inflated
            // from the layout pick it up.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_searchdetails);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
            toolbar.setTitle("Search");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // showingTeamDetails looks this view up again by the same id into a local variable
            // rather than using this field.
            recyclerView = findViewById(R.id.connectmesessionslistview);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.menu_global, menu);
            // The search view is wired before the other global menu items are hidden, so the
            // search item is the only one of these five left visible.
            setBuddySearchListener(menu);
            menu.findItem(R.id.menu_create_im_group).setVisible(false);
            menu.findItem(R.id.menu_profile).setVisible(false);
            menu.findItem(R.id.menu_expand_collapse).setVisible(false);
            menu.findItem(R.id.menu_settings).setVisible(false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + e);
        }
        // Returns the superclass result even when the inflation or lookup above failed and was
        // logged.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            int id = item.getItemId();
            // The home id belongs to the up arrow enabled in onCreate, so tapping it behaves like
            // the back button. The method always returns false, so the selection is never reported
            // as consumed.
            if (id == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception : " + e);
        }
        return false;
    }

    public void setBuddySearchListener(Menu menu) {
        try {

            MenuItem itemSearch = menu.findItem(R.id.menu_search);
            // The menu_search item must carry an androidx SearchView as its action view; any other
            // type makes this cast throw, and the rest of the wiring is skipped and logged.
            this.searchView = (SearchView) itemSearch.getActionView();

            this.searchView.setQueryHint("Search...");

            SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
            // Ties the field to this activity's searchable configuration as registered with the
            // system search service.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setOnQueryTextListener(new SearchContacts());
            searchView.setLayoutTransition(new LayoutTransition());
            // Not iconified by default and given unlimited width, so the field shows expanded
            // across the toolbar instead of as an icon.
            searchView.setIconifiedByDefault(false);
            searchView.setMaxWidth(Integer.MAX_VALUE);
            // Only the detach callback does anything, and it only logs.
            searchView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {

                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    WSLog.writeInfoLog(TAG, "[onViewDetachedFromWindow]:  -- > ");
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setBuddySearchListener] Exception : " + e);
        }
    }

    /**
     * Puts the text "Team:" into the search field without submitting it (second argument false),
     * so the user still has to submit. That prefix then reaches the server as part of the query,
     * because onQueryTextSubmit passes the text on unchanged.
     */
    public void SearchTeam(View v){
        try{
            searchView.setQuery("Team:",false);
        }catch(Exception e){
            WSLog.writeErrLog(TAG, "[SearchTeam] Exception : " + e);
        }
    }
    public void SearchContact(View v){

    }

    /**
     * Only submission triggers work. Change and close return false, so the SearchView keeps its
     * default handling for them.
     */
    class SearchContacts implements SearchView.OnQueryTextListener, SearchView.OnCloseListener {
        @Override
        public boolean onQueryTextSubmit(String query) {
            try {
                // The indicator shown here is hidden in executeTask once a reply arrives, or in
                // onTaskCompleted when the fetch failed. Returning false afterwards also lets the
                // SearchView run its own default submit action.
                LoadingIndicator.getLoader().showProgressOnLogin(SearchDetailsActivity.this, "Searhing please wait...", TAG);
                serverRequestForCompanyPublicTeam(query);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onQueryTextSubmit] Exception : " + e);
            }
            return false;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return false;
        }

        @Override
        public boolean onClose(){
            return false;
        }
    }

    /**
     * The ContentValues carry routing data for the task (id, origin, expected XML root), while the
     * query itself travels as the "searchvalue" name/value pair. The text is sent exactly as
     * typed, with no trimming or empty check.
     */
    private void serverRequestForCompanyPublicTeam(String sSearchValue) {
        try{
            WSLog.writeInfoLog(TAG,  "[serverRequestForCompanyPublicTeam] : searchvalue -- > " + sSearchValue);

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            ContentValues cv = new ContentValues();
            cv.put("asyc_id", TEAM_SEARCH);
            cv.put("origin", "mobile_public_account_team_search");
            cv.put("xmltag", "stream_search.teamsearch");
            nameValuePairs.add(new BasicNameValuePair("searchvalue", sSearchValue));

            WebUccAsyncTask asyncTask = new WebUccAsyncTask();
            asyncTask.setListener(new AsyncWebListener());
            asyncTask.setHeaderNameValuePairs(nameValuePairs);
            asyncTask.setContentValues(cv);
            // The thread-pool executor lets this request run alongside other AsyncTasks instead of
            // waiting in the default serial queue.
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } catch (Exception e) {
        WSLog.writeErrLog(TAG, "[serverRequestForCompanyPublicTeam] Exception : " + e);
    }
    }


    /********************** @AsyncWebListener ***********************/
    class AsyncWebListener implements WebUccAsyncTask.WSWebAsyncTaskListener {

        @Override
        public void executeJSONFormatTask(ContentValues taskparams, String strJsonFormat) {
        } //executeJSONFormatTask

        @Override
        public void executeTask(ContentValues taskcv, XMLParser xmlParser) {
            try {
                // getAsInteger returns an Integer that is unboxed here; if the key is missing, the
                // resulting exception is caught and only logged.
                int iTask = taskcv.getAsInteger("asyc_id");
                WSLog.writeInfoLog(TAG,  "[executeTask] iTask : " + iTask + " : xmlParser : " + xmlParser);
                xmlParser.dump();
                // Only the team search reply is handled. The indicator is hidden before parsing,
                // so it disappears even if parsing later fails.
                if (iTask == TEAM_SEARCH) {
                    LoadingIndicator.getLoader().hideProgress();
                    getCompanyPublicTeamDetails(xmlParser);
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG,  "[AsyncWebListener][executeTask] Exception " + e);
            }
        }  //executeTask

        @Override
        public void onTaskCompleted(ContentValues taskcompleted) {
            try {

                // A failure is signalled only by the presence of the "async_fetch_failed" key. Its
                // text is logged, but the dialog shows fixed messages rather than that text.
                boolean bFetchError = false;
                int iTask = taskcompleted.getAsInteger("asyc_id");
                String errorData = "";
                if (iTask == TEAM_SEARCH) {
                    if (taskcompleted.containsKey("async_fetch_failed")) {
                        bFetchError = true;
                        errorData = taskcompleted.getAsString("async_fetch_failed");
                        WSLog.writeInfoLog(TAG,  "errorData : " + errorData);
                    }
                    WSLog.writeInfoLog(TAG,  " [TEAM_SEARCH] onTaskCompleted :  bFetchError : " + bFetchError + "  errorData : " + errorData);
                    if (bFetchError) {
                        LoadingIndicator.getLoader().hideProgress();
                        AlertDialog.Builder ad = new AlertDialog.Builder(SearchDetailsActivity.this);
                        ad.setTitle(WorldSmartAlerts.ALERTDIALOG_TITLE_SEARCH_TEAM_ERROR);
                        ad.setMessage(WorldSmartAlerts.ALERTDIALOG_SEARCH_TEAM_ERROR_REQUEST_FAILED);
                        // Both buttons have empty handlers; clicking either one just dismisses the
                        // dialog.
                        ad.setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        ad.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                        ad.create().show();
                    }
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG,  "[AsyncWebListener][onTaskCompleted] Exception " + e);
            }

        } //onTaskCompleted

        @Override
        public void onError(ContentValues errorparams) {
        } //onError

    } //AsyncWebListener

    /**
     * Reads the "listcount" value and treats it as the last index: the loop runs from 0 through
     * ilistCount inclusive, so 2 gives rows 0, 1 and 2, three in all. A negative count returns
     * before any view is touched, leaving whatever was shown before.
     */
    private void getCompanyPublicTeamDetails(XMLParser getStreamSearch) {
        try {
            String sid = "";
            String tname = "";
            String tdescription = "";
            String pic_link = "";
            String teamstreamtype = "";
            String accessibility = "";
            String contributor = "";
            String hideteammembers = "";
            String sitename = "";
            String mode = "";
            String memberscount = "";
            int ixPos = 0;
            int ilistCount = getStreamSearch.getListCount("stream_search.teamsearch.teamsearch","listcount");
            WSLog.writeInfoLog(TAG,  "[getCompanyPublicTeamDetails] ilistCount : " + ilistCount);
            if (ilistCount < 0) {
                return;
            }
            ArrayList<ContentValues> dbArrlist = new ArrayList<ContentValues>();
            for(int i=0;i<=ilistCount;i++) {
                // Each entry has its own try block, so an entry that fails to read is skipped and
                // logged while the other entries are still kept.
                try {
                    ixPos = i;
                    ContentValues cv = new ContentValues();
                    // The ContentValues keys follow the XML tags, except that "streamname" is
                    // stored as "tname"; readers of these rows must use the stored keys.
                    sid = getStreamSearch.getData(ixPos, "stream_search.teamsearch.teamsearch", "sid");
                    cv.put("sid",  sid);
                    tname = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","streamname");
                    cv.put("tname", tname );
                    pic_link = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","pic_link");
                    cv.put("pic_link", pic_link);
                    tdescription = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","description");
                    cv.put("description", tdescription);
                    accessibility = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","accessibility");
                    cv.put("accessibility", accessibility);
                    teamstreamtype = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","teamstreamtype");
                    cv.put("teamstreamtype", teamstreamtype);
                    contributor = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","contributor");
                    cv.put("contributor", contributor);
                    hideteammembers = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","hideteammembers");
                    cv.put("hideteammembers", hideteammembers);
                    sitename = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","sitename");
                    cv.put("sitename", sitename);
                    mode = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","mode_of_join");
                    cv.put("mode_of_join", mode);
                    memberscount = getStreamSearch.getData(ixPos,"stream_search.teamsearch.teamsearch","memberscount");
                    cv.put("memberscount", memberscount);
                    dbArrlist.add(cv);
                } catch (Exception e) {
                    WSLog.writeErrLog(TAG,  "[getCompanyPublicTeamDetails] Exception in getting from parse data.. : " + e);
                }
            }
            WSLog.writeInfoLog(TAG,  "[getCompanyPublicTeamDetails] dbArrlist.size : " + dbArrlist.size());
            // runOnUiThread runs the view changes on the main thread, whichever thread this
            // callback arrives on. With no rows, the no-results text is shown and the main list
            // layout is hidden.
            if(dbArrlist.size() > 0) {
                showingTeamDetails(dbArrlist);
            }
            else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        TextView noSearchFound = (TextView) findViewById(R.id.tv_nosearch_found_team);
                        noSearchFound.setVisibility(View.VISIBLE);
                        LinearLayout mainContacts = (LinearLayout) findViewById(R.id.homescreenmainlayout);
                        mainContacts.setVisibility(View.GONE);
                    }
                });
            }
        }catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[getCompanyPublicTeamDetails] Exception in : " + e);
        }
    }

    //showing team details in UI
    private void showingTeamDetails(ArrayList<ContentValues> teamDetails) {
        try{

            WSLog.writeInfoLog(TAG,  " [showingTeamDetails] -- > " +  teamDetails.size());
            runOnUiThread(new Runnable() {
                public void run() {
                    LinearLayout ll = (LinearLayout) findViewById(R.id.search_details_layout);
                    ll.setVisibility(View.GONE);
                    TextView noSearchFound = (TextView) findViewById(R.id.tv_nosearch_found_team);
                    noSearchFound.setVisibility(View.GONE);
                    LinearLayout mainContacts = (LinearLayout) findViewById(R.id.homescreenmainlayout);
                    mainContacts.setVisibility(View.VISIBLE);
                }
            });

            // runOnUiThread takes any Runnable, so the Thread wrapper is never started as a
            // thread; its run method simply calls the inner runnable on the main thread.
            runOnUiThread(new Thread(new Runnable() {
                public void run() {
                    StreamSearchAdapter adapter = new StreamSearchAdapter(SearchDetailsActivity.this);
                    adapter.updateList ( teamDetails );
                    // This local variable shadows the recyclerView field but finds the same view
                    // by its id.
                    RecyclerView recyclerView = (RecyclerView) findViewById(R.id.connectmesessionslistview);
                    recyclerView.setHasFixedSize(true);
                    recyclerView.setLayoutManager(new LinearLayoutManager(SearchDetailsActivity.this));
                    recyclerView.setAdapter(adapter);
                }
            }));

        }catch (Exception e) {
            WSLog.writeErrLog(TAG,  "[showingTeamDetails] Exception in : " + e);
        }
    }

}
