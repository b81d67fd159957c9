/*
 * Displays the user's favourite items in a list and keeps that list current through named
 * notifications from WSNotification. onResume registers one receiver for four notification names,
 * then asks SBHandler to read favourites from the local database. The database result arrives as a
 * notification. It fills the adapter and then triggers a server request, whose reply arrives as a
 * second notification that replaces the adapter data. Rename and delete notifications restart the
 * cycle with another database read. The menu opens search, settings or sorting, and doRename and
 * doUnFavourite act on the adapter's current WSCab selection.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.FavouritesAdapter;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.search.SearchActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.settings.SettingsUIActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class SBFavouritesActivity extends BaseActivity {

    String TAG = SBFavouritesActivity.class.getCanonicalName();
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    /**
     * Stays null until the first list is delivered, then is created once and reused for every
     * later delivery.
     */
    private FavouritesAdapter adapter = null;
    TextView tv_no_favourites_text;

    /**
     * One receiver handles all four notification names registered in registerNotifications. Work
     * is posted with runOnUiThread because processResponse changes views, whichever thread
     * WSNotification delivers on.
     */
    private BroadcastReceiver favouritesBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "SBFavouritesActivity.favouritesBroadcastReceiver";


        public void onReceive(Context context, final android.content.Intent intent) {
            try {

                runOnUiThread(new Runnable() {
                    public void run() {

                        processResponse(intent);

                    }
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }

        // The notification name in METHOD is first mapped to an int code and then acted on. Names
        // not listed keep -1 and do nothing. A missing METHOD makes the string switch throw, and
        // the catch below logs it.
        private void processResponse(android.content.Intent intent) {
            try {

                String strMethod = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");

                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "[processResponse] Method " + strMethod + " :: strMsg " + strMsg);
                }

                int method = -1;

                switch (strMethod) {

                    // This literal must match the name used in registerNotifications character for
                    // character, or the case never fires.
                    case "notification_sb_favouirite_fromdb_select":
                        method = 0;
                        break;

                    case "notification_favourites_server_update":
                        method = 1;
                        break;

                    case "notification_sb_favourite_renamed":
                        method = 2;
                        break;

                    case "notification_sb_favourite_deleted":
                        method = 3;
                        break;
                }

                switch (method) {

                    // Local database result. If the list is null, the method returns before the
                    // loader is hidden, and no server request is made.
                    case 0:
                        ArrayList arItems = intent.getParcelableArrayListExtra("ARGUMENTS");
                        if (arItems == null) {
                            WSLog.writeInfoLog(TAG, "[processResponse] No data in arrayList ------>");
                            return;
                        } else {
                            onLocalDataRead(arItems);
                            LoadingIndicator.getLoader().hideProgress();
                        }
                        break;

                    // Server result. It only replaces the adapter data and does not request again,
                    // so the local-then-server exchange ends here.
                    case 1:
                        ArrayList arServerItems = intent.getParcelableArrayListExtra("ARGUMENTS");
                        if (arServerItems == null) {
                            WSLog.writeInfoLog(TAG, "[processResponse serverupdate] No data in arrayList ------>");
                            return;
                        } else {
                            updateDatafromDb(arServerItems);
                        }
                        break;

                    // Rename and delete start a new database read. That produces a fresh case 0
                    // delivery, which in turn requests the server list again.
                    case 2: // SB_FAVOURITES_RENAMED
                    case 3:
                        LoadingIndicator.getLoader().hideProgressIfShowing();
                        loadLocalData();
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
            // The theme is applied before super.onCreate and setContentView so the inflated views
            // pick it up.
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.sb_favourites);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);
            tv_no_favourites_text=findViewById(R.id.no_favourites_text);





            // The bold span and the image span use fixed character offsets into this string
            // resource. If the text is shorter than the offsets, setSpan throws, and the catch
            // skips the rest of onCreate, including the RecyclerView setup. Any change to the text
            // must keep them valid.
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.no_favorites_hint));

            StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
            spannableString.setSpan(boldSpan, 0, 29, 0);
            Drawable drawabledownarrow = ContextCompat.getDrawable(this, R.drawable.nofav);
            // ImageSpan draws the drawable within its bounds, and a freshly loaded drawable has
            // empty bounds, so they are set to its intrinsic size.
            drawabledownarrow.setBounds(0, 0, drawabledownarrow.getIntrinsicWidth(), drawabledownarrow.getIntrinsicHeight());

            ImageSpan imageSpanright = new ImageSpan(drawabledownarrow, ImageSpan.ALIGN_BASELINE);
            // The span covers exactly one character, which is drawn as the image in place of the
            // text there.
            spannableString.setSpan(imageSpanright, 77, 78, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            tv_no_favourites_text.setText(spannableString);
            tv_no_favourites_text.setLineSpacing(0, 1.2f);

            mRecyclerView = (RecyclerView) findViewById(R.id.favourites_recycler_view);
            // use a linear layout manager
            mRecyclerView.setHasFixedSize(true);
            // No adapter is attached here; it is attached on the first list delivery in
            // onLocalDataRead or updateDatafromDb.
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration comes before the load request so the receiver is in place when the database
        // result is announced.
        registerNotifications();
        loadLocalData();
    }

    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(favouritesBroadcastReceiver, "notification_sb_favouirite_fromdb_select");
            WSNotification.getInstance().registerNotification(favouritesBroadcastReceiver, "notification_favourites_server_update");
            WSNotification.getInstance().registerNotification(favouritesBroadcastReceiver, "notification_sb_favourite_renamed");
            WSNotification.getInstance().registerNotification(favouritesBroadcastReceiver, "notification_sb_favourite_deleted");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }

    }


    /**
     * Only the receiver is passed, with no notification name.
     */
    private void unRegisterNotifications() {
        try {
            WSLog.writeInfoLog(TAG, "in [unRegisterNotifications] -- ");
            WSNotification.getInstance().unRegisterNotification(favouritesBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering happens in onDestroy rather than onPause, so notifications that arrive
        // while the activity is in the background still update the list.
        unRegisterNotifications();
    }

    /**
     * Returns null when the launching intent has no currentlevel extra.
     */
    public String getCurrentLevel() {
        return getIntent().getStringExtra("currentlevel");
    }

    /**
     * Only starts the read. The rows come back later through the receiver as the database-select
     * notification and reach onLocalDataRead.
     */
    public void loadLocalData() {

        try {
            SBHandler.getInstance().loadFavouritesFromDB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in loadLocalData :: " + e);
        }
    }

    /**
     * Hides the progress bar and shows the empty hint only for a zero-size list. It then creates
     * or refreshes the adapter and finally asks the server for the favourites list. The server
     * reply comes back through the receiver's case 1.
     */
    private void onLocalDataRead(ArrayList arData) {
        try {
            ProgressBar progBar = (ProgressBar) findViewById(R.id.favourites_progressbar_id);
            progBar.setVisibility(View.GONE);
            if (arData.size() == 0){
                tv_no_favourites_text.setVisibility(View.VISIBLE);
            }
            else {
                tv_no_favourites_text.setVisibility(View.GONE);
            }

            // The first delivery builds and attaches the adapter. Later ones swap in the new list
            // and redraw every row with notifyDataSetChanged.
            if (adapter == null) {
                adapter = new FavouritesAdapter(this);
                adapter.updateAdapterData(arData);
                mRecyclerView.setAdapter(adapter);
            }else {
                adapter.updateAdapterData(arData);
                adapter.notifyDataSetChanged();
            }
            SBHandler.getInstance().sendServerReqForFavoritesList();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onLocalDataRead :: " + e);
        }
    }

    /**
     * Applies the list delivered with the server-update notification. Unlike onLocalDataRead, it
     * leaves the progress bar alone and sends no further request.
     */
    private void updateDatafromDb(ArrayList arData) {
        try {
                if (arData.size() == 0 || arData==null){
                    tv_no_favourites_text.setVisibility(View.VISIBLE);
                }
                else {
                    tv_no_favourites_text.setVisibility(View.GONE);
                }

            if (adapter == null) {
                adapter = new FavouritesAdapter(this);
                adapter.updateAdapterData(arData);
                mRecyclerView.setAdapter(adapter);
            } else {
                adapter.updateAdapterData(arData);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateDatafromDb :: " + e);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_global, menu);
        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem search = menu.findItem(R.id.menu_search);
        // Search is hidden when APPMediator reports isBVBUSer as true.
        search.setVisible(!APPMediator.getInstance().isBVBUSer());

        MenuItem menuSortBy = menu.findItem(R.id.menu_sort_by);
        menuSortBy.setVisible(true);

        MenuItem settings = menu.findItem(R.id.menu_settings);
        settings.setVisible(true);

        MenuItem profile = menu.findItem(R.id.menu_profile);
        profile.setVisible(false);

        MenuItem dnd = menu.findItem(R.id.menu_dnd);
        dnd.setVisible(false);

        MenuItem createIMGrp = menu.findItem(R.id.menu_create_im_group);
        createIMGrp.setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass result is ignored, and true is returned for every item, including ones
        // that match no case.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case R.id.menu_search:
                showSearchView();
                break;
            case R.id.menu_settings:
                Intent intentSettings = new Intent(SBFavouritesActivity.this, SettingsUIActivity.class);
                intentSettings.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                SBFavouritesActivity.this.startActivity(intentSettings);
                break;
            case R.id.menu_sort_by:
                showSortingActivity();
                break;

            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Opens the edit view for only the first item of the adapter's WSCab selection. With an empty
     * selection, get(0) throws and the catch logs it.
     */
    public void doRename() {
        try {

            SBHandler.getInstance().showFavouriteEditView(this.adapter.getWSCab().getItems().get(0), this, true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doRename :: " + e);
        }
    }

    /**
     * Joins the customerfileid of every selected item with commas. For example, ids 12 and 40
     * build ",12,40", and replaceFirst strips the leading comma to give "12,40". An empty
     * selection yields "". The selection is cleared only after the ids are read. bShowAlert
     * chooses between an alert from SBHandler and sending request code "3" straight to the server.
     */
    public void doUnFavourite(boolean bShowAlert) {

        try {
            String strCustomerFileIDs = "";
            for (Object cvItem : adapter.getWSCab().getItems()) {
                strCustomerFileIDs += "," + ((ContentValues) cvItem).getAsString("customerfileid");
            }

            strCustomerFileIDs = strCustomerFileIDs.replaceFirst(",", "");
            adapter.getWSCab().clearCAB();

            ContentValues cvObj = new ContentValues();
            cvObj.put("name", "");
            cvObj.put("customerfileid", strCustomerFileIDs);

            if (bShowAlert) {
                SBHandler.getInstance().showUnFavouriteAlert(this, cvObj);
            } else {
                SBHandler.getInstance().sendFavouriteRequestToServer("3", cvObj);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doUnFavourite :: " + e);
        }
    }


    /**
     * Search is opened with search_type SmartBox.
     */
    private void showSearchView() {

        try {
            Intent intentSearch = new Intent(SBFavouritesActivity.this, SearchActivity.class);
            intentSearch.putExtra("search_type", "SmartBox");
            SBFavouritesActivity.this.startActivity(intentSearch);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[showSearchView] Exception : " + e);
        }
    }

    private void showSortingActivity() {


        try {
            // Flags passed to the sorting screen: not a search request, and at the favourites
            // level.
            Intent intentLayout = new Intent(this, SortingActivity.class);
            intentLayout.putExtra("isSearchReq", false);
            intentLayout.putExtra("isFavouriteLevel", true);
            startActivity(intentLayout);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "Exception in [showSortingActivity] :: " + e);
        }

    }

}
