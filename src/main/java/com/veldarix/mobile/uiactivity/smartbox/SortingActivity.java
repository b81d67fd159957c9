/*
 * Lets the user pick one of six sort choices (name, size or date, each in two directions) and
 * saves the choice through SBHandler. onCreate reads the last saved column and order from the
 * smartbox sorting SharedPreferences and checks the matching radio button. The sort_save menu item
 * maps the checked button to a column constant and an order constant and passes them, with the
 * currentLevel, isSearchReq and isFavouriteLevel intent extras, to
 * SBHandler.setSortingValToSessionAndRefreshAdapter, then closes the screen. Up goes back without
 * saving anything.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.SmartBoxConstants;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

public class SortingActivity extends BaseActivity {

    public static String TAG = "com.veldarix.mobile.uiactivity.smartbox.SortingActivity";
    Toolbar toolbar;
    /**
     * Holds the six sort buttons; its checked id is the only input performSortingOperation takes
     * from the screen.
     */
    RadioGroup rgSortingOrder;
    Button sort_save ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
try {
    ThemeHelper.getInstance().setTheme(this);
    super.onCreate(savedInstanceState);

    WSLog.writeInfoLog(TAG, "In [SortingActivity] :: [onCreate] :: ");
    setContentView(R.layout.sb_sort_by_layout);
    toolbar = (Toolbar) findViewById(R.id.toolbar_id);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    rgSortingOrder = (RadioGroup) findViewById(R.id.rg_sortingorder);
    // Preselection needs the layout inflated first, so it runs after setContentView and the group
    // lookup.
    setRBtnSelBasedOnSortingSessionVals(rgSortingOrder);
}catch (Exception ex){
    WSLog.writeInfoLog(TAG,"Exception in [onCreate] :: "+ex);
}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            WSLog.writeInfoLog(TAG, "In [SortingActivity] :: [onCreateOptionsMenu] :: ");
            MenuInflater menuInflater = getMenuInflater();
            // Reuses the menu_share resource and forces sort_save visible; whether the menu shows
            // depends on the superclass's return value.
            menuInflater.inflate(R.menu.menu_share, menu);
            MenuItem sortSaveMenuItem = menu.findItem(R.id.sort_save);
            sortSaveMenuItem.setVisible(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super runs first for every item; its return value is ignored and this method decides the
        // result.
        super.onOptionsItemSelected(item);
        WSLog.writeInfoLog(TAG, "In [SortingActivity] :: [onOptionsItemSelected] :: ");
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                break;
            case R.id.sort_save:
                // These extras are read only at save time and passed through unchanged. Missing
                // booleans default to false, and a missing currentLevel arrives as null.
                String currentLevel = getIntent().getStringExtra("currentLevel");
                WSLog.writeInfoLog(TAG, "In [SortingActivity] :: [onCreate] :: currentLevel :: " + currentLevel);
                // getCheckedRadioButtonId gives -1 when no button is checked. That matches no case
                // in performSortingOperation, so nothing is saved, but the screen still finishes.
                final int selectedColumn = rgSortingOrder.getCheckedRadioButtonId();
                boolean isFavouriteLevel = getIntent().getBooleanExtra("isFavouriteLevel", false);
                WSLog.writeInfoLog(TAG, "In [SortingActivity] :: [onCreate] :: selectedColumn :: " + selectedColumn);
                performSortingOperation(selectedColumn, currentLevel, getIntent().getBooleanExtra("isSearchReq", false), isFavouriteLevel);


                finish();
                break;
            default:
                WSLog.writeInfoLog(TAG, "item.getItemId :: " + item.getItemId());
                // Items not handled here return false, so they are not consumed.
                return false;
        }
        return true;

    }

    /**
     * Maps the stored pair back to a button. Column 0 is name (ascending or descending), 1 is size
     * (descending checks largest, ascending checks smallest), and 2 is date (descending checks
     * newest, ascending checks oldest). For example, sort_column 2 with the descending constant
     * checks rb_newest_date.
     */
    private void setRBtnSelBasedOnSortingSessionVals(RadioGroup rgSortingOrder) {

        try {
            WSLog.writeInfoLog(TAG, "[SBFragment] :: [setRBtnSelBasedOnSortingSessionVals] :: ");
            SharedPreferences smartboxSortingSession = StreamsApplication.getInstance().getSharedPreferences(WorldsmartConstants.APP_SMARTBOX_SORTING_SHARE_PREF_NAME, Context.MODE_PRIVATE);
            // The defaults 0 and "" mean nothing has been saved yet.
            int sortingColumn = smartboxSortingSession.getInt("sort_column", 0);
            String sortingOrder = smartboxSortingSession.getString("sort_order", "");
            WSLog.writeInfoLog(TAG, "Sorting session values ::: sortingColumn ----- " + sortingColumn + " -- sortingOrder --- " + sortingOrder + "");

            RadioButton rbAscending = (RadioButton) rgSortingOrder.findViewById(R.id.rb_ascending);
            RadioButton rbDescending = (RadioButton) rgSortingOrder.findViewById(R.id.rb_descending);
            RadioButton rbLargestSize = (RadioButton) rgSortingOrder.findViewById(R.id.rb_largest_size);
            RadioButton rbSmallestSize = (RadioButton) rgSortingOrder.findViewById(R.id.rb_smallest_size);
            RadioButton rbNewestDate = (RadioButton) rgSortingOrder.findViewById(R.id.rb_newest_date);
            RadioButton rbOldestDate = (RadioButton) rgSortingOrder.findViewById(R.id.rb_oldest_date);


            // The listener only logs; its second argument is the checked button's id, not a
            // position.
            rgSortingOrder.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int pos) {

                    WSLog.writeInfoLog(TAG, "radioGroup ::: " + radioGroup + " :: pos :: " + pos);
                }
            });

            // With nothing saved, name ascending is checked as the default.
            if(sortingColumn == 0 && sortingOrder.equals("")){

                rgSortingOrder.check(R.id.rb_ascending);

            }else if (!sortingOrder.equals("")) {

                switch (sortingColumn) {
                    case 0:
                        WSLog.writeInfoLog(TAG, " setRBtnSelBasedOnSortingSessionVals  ::: sortingColumn :: Case 0 ::: " + sortingColumn);
                        if (sortingOrder.equals(SmartBoxConstants.SORT_ASCENDING_ORDER)) {
                            rbAscending.setChecked(true);
                        } else if (sortingOrder.equals(SmartBoxConstants.SORT_DECENDING_ORDER)) {
                            rbDescending.setChecked(true);
                        }

                        break;
                    case 1:
                        WSLog.writeInfoLog(TAG, "setRBtnSelBasedOnSortingSessionVals ::: sortingColumn ::: Case 1  :: " + sortingColumn);
                        if (sortingOrder.equals(SmartBoxConstants.SORT_DECENDING_ORDER)) {
                            rbLargestSize.setChecked(true);
                        } else if (sortingOrder.equals(SmartBoxConstants.SORT_ASCENDING_ORDER)) {
                            rbSmallestSize.setChecked(true);
                        }


                        break;
                    case 2:
                        WSLog.writeInfoLog(TAG, "setRBtnSelBasedOnSortingSessionVals ::: sortingColumn ::: Case 2 :: " + sortingColumn);
                        if (sortingOrder.equals(SmartBoxConstants.SORT_DECENDING_ORDER)) {
                            rbNewestDate.setChecked(true);
                        } else if (sortingOrder.equals(SmartBoxConstants.SORT_ASCENDING_ORDER)) {
                            rbOldestDate.setChecked(true);
                        }

                        break;
                }
            }

        } catch (Exception ex) {
            WSLog.writeInfoLog(TAG, "Exception setRBtnSelBasedOnSortingSessionVals ------>" + ex);
        }
    }

    /**
     * Each button sets one column constant and one order constant; largest size and newest date
     * pair with the descending order. An id matching no case, such as -1, does nothing, and
     * exceptions from SBHandler are only logged.
     */
    private void performSortingOperation(int rbselectedColumn, String currentLevel, boolean isSearchReq, boolean isFavouriteLevel) {

        try {
            WSLog.writeInfoLog(TAG, "[performSortingOperation] :: rbselectedColumn  ---- " + rbselectedColumn + "");

            switch (rbselectedColumn) {
                case R.id.rb_ascending:
                    SBHandler.getInstance().setSortingValToSessionAndRefreshAdapter(SmartBoxConstants.SORTING_BASED_ON_NAME, SmartBoxConstants.SORT_ASCENDING_ORDER, currentLevel, isSearchReq, isFavouriteLevel);
                    break;
                case R.id.rb_descending:
                    SBHandler.getInstance().setSortingValToSessionAndRefreshAdapter(SmartBoxConstants.SORTING_BASED_ON_NAME, SmartBoxConstants.SORT_DECENDING_ORDER, currentLevel, isSearchReq, isFavouriteLevel);
                    break;
                case R.id.rb_largest_size:
                    SBHandler.getInstance().setSortingValToSessionAndRefreshAdapter(SmartBoxConstants.SORTING_BASED_ON_SIZE, SmartBoxConstants.SORT_DECENDING_ORDER, currentLevel, isSearchReq, isFavouriteLevel);
                    break;
                case R.id.rb_smallest_size:
                    SBHandler.getInstance().setSortingValToSessionAndRefreshAdapter(SmartBoxConstants.SORTING_BASED_ON_SIZE, SmartBoxConstants.SORT_ASCENDING_ORDER, currentLevel, isSearchReq, isFavouriteLevel);
                    break;
                case R.id.rb_newest_date:
                    SBHandler.getInstance().setSortingValToSessionAndRefreshAdapter(SmartBoxConstants.SORTING_BASED_ON_DATE, SmartBoxConstants.SORT_DECENDING_ORDER, currentLevel, isSearchReq, isFavouriteLevel);
                    break;
                case R.id.rb_oldest_date:
                    SBHandler.getInstance().setSortingValToSessionAndRefreshAdapter(SmartBoxConstants.SORTING_BASED_ON_DATE, SmartBoxConstants.SORT_ASCENDING_ORDER, currentLevel, isSearchReq, isFavouriteLevel);
                    break;
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [performSortingOperation] ------>" + ex);
        }
    }


}
