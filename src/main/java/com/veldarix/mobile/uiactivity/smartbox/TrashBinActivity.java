/*
 * Shows the trash bin as a list and lets the user restore or permanently delete trashed items. On
 * creation the activity registers its receiver and asks SBHandler to load trash data from the
 * local database. The "fromdb_update" notification carries the rows, which updateTrashAdapter
 * binds to an SBAdapter flagged as trash, and "fromdb_done" triggers a server request for the
 * trash list. Deletes and restores read the selected rows from the adapter's WSCab and send one
 * request per fileid behind a loader that the "fromserver_update" case hides. The receiver is
 * unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.SBAdapter;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class TrashBinActivity extends BaseActivity {

    String TAG = TrashBinActivity.class.getCanonicalName();
    private RecyclerView mRecyclerView = null;
    private SBAdapter mAdapter = null;
    /**
     * doSelectAll and doDeselectAll set flags on this object and then call notifyDataSetChanged on
     * the adapter.
     */
    public SBDto sbDtoObj = new SBDto();

    /**
     * Dispatches on the METHOD extra over the three names registered in registerNotifications. A
     * null METHOD makes the string switch throw a NullPointerException, which is only logged, so
     * that notification is dropped.
     */
    private BroadcastReceiver trashBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "TrashActivity.trashBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent dataIntent) {
            try {

                String strMethod = dataIntent.getStringExtra("METHOD");
                String strMessage = dataIntent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

                switch (strMethod) {

                    case "notification_trashlist_fromdb_update":{
                        // ARGUMENTS holds the trash rows as a parcelable list. A null or empty
                        // list shows the "no details" text before the adapter is updated.
                        ArrayList aTrashList = dataIntent.getParcelableArrayListExtra("ARGUMENTS");

                        WSLog.writeInfoLog(TAG, "[WS_NOTIFICATION_SB_TRASH_FROMDB_UPDATE] :: aTrashList "+aTrashList);
                        if (aTrashList == null || aTrashList.size() == 0) {

                            WSLog.writeInfoLog(TAG, "[processResponse] No data in arrayList ------>");
                            (((TextView) findViewById(R.id.tv_emptyFolder))).setVisibility(View.VISIBLE);
                            ((TextView) findViewById(R.id.tv_emptyFolder)).setText(R.string.no_details_to_display);
                        } else {
                            (((TextView) findViewById(R.id.tv_emptyFolder))).setVisibility(View.GONE);
                        }

                        // The adapter update is posted to the UI thread. The Runnable can capture
                        // aTrashList because that variable is effectively final.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateTrashAdapter(aTrashList);
                            }
                        });
                    }
                    break;

                    case "notification_trashlist_fromdb_done":{
                        // Once the local read finishes, the server is asked for the trash list.
                        // readTrashDataFromLocalDB does nothing except send that request.
                        readTrashDataFromLocalDB();
                    }
                    break;

                    case "notification_trashlist_fromserver_update":{
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        LoadingIndicator.getLoader().hideProgress();
                    }
                    break;
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            // The theme is applied before super.onCreate so the views inflated afterwards use it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);

            // Registration comes before loadTrashDataFromDB at the end of onCreate, so the
            // receiver is in place when that load posts its notifications.
            registerNotifications();
            setContentView(R.layout.sb_trash);
            Toolbar toolbar = findViewById(R.id.toolbar_id);

            setSupportActionBar(toolbar);
            // The up arrow reaches onOptionsItemSelected as android.R.id.home.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            mRecyclerView = ((RecyclerView) findViewById(R.id.rv_List));
            mRecyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // Starts the chain: local load, then fromdb_update with the rows, then fromdb_done,
            // which sends the server request.
            SBHandler.getInstance().loadTrashDataFromDB();
            
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreate :: " + e);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {

            MenuInflater mInflater = getMenuInflater();
            mInflater.inflate(R.menu.menu_sb_trash, menu);
            // The empty-trash item is made visible whatever its default is in the menu resource.
            menu.findItem(R.id.empty_trash).setVisible(true);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception : " + e);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            int itemId = item.getItemId();
            // Up navigation goes through onBackPressed, so it also sets RESULT_OK.
            if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            }
            if (itemId == R.id.empty_trash) {
                doEmptyTrash();
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + e);
        }
        // Other items, and items whose handling threw an exception, fall through to the
        // superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        WSLog.writeInfoLog(TAG, "In [TrashBinActivity] :: [OnResume] :: ");
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // unRegisterNotification takes only the receiver. One call therefore covers the three
        // names registered with it.
        unRegisterNotifications();
    }

    private void loadTrashLocalData() {
        try {
            WSLog.writeInfoLog(TAG, "In [loadTrashLocalData] :: ");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [loadTrashLocalData] :: " + e);
        }
    }

    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(trashBroadcastReceiver, "notification_trashlist_fromdb_update");
            WSNotification.getInstance().registerNotification(trashBroadcastReceiver, "notification_trashlist_fromdb_done");
            WSNotification.getInstance().registerNotification(trashBroadcastReceiver, "notification_trashlist_fromserver_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(trashBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Binds the list to the adapter and creates the adapter on first use. The progress bar is
     * hidden when an adapter already exists or the list is non-empty. As a result, an empty first
     * result leaves the bar showing until the server update hides it. A null list throws at
     * size(), and that exception is only logged. Example: a first call with 3 rows creates and
     * binds the adapter and hides the bar and the empty text. A later call with 0 rows reuses the
     * adapter and shows "no details".
     */
    private void updateTrashAdapter(ArrayList aTrashList) {
        try {

            WSLog.writeInfoLog(TAG, "in [updateTrashAdapter]  size :: aTrashList : "+aTrashList);
            if (mAdapter != null || aTrashList.size() != 0) {
                ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
            }

            if (mAdapter == null) {
                mAdapter = new SBAdapter(this);
                mAdapter.isTrash = true;
                mAdapter.updateAdapterData(aTrashList);
                // setAdapter is needed only when the adapter is created. Later calls use
                // notifyDataSetChanged instead.
                mRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.isTrash = true;
                mAdapter.updateAdapterData(aTrashList);
                mAdapter.notifyDataSetChanged();
            }

            // The empty text follows the adapter's own count, not the size of the list passed in.
            if (mAdapter.getItemCount() > 0) {
                ((TextView) findViewById(R.id.tv_emptyFolder)).setVisibility(View.GONE);
            } else {
                WSLog.writeInfoLog(TAG, "[updateTrashAdapter] mAdapter :: "+mAdapter+" :: count :: "+mAdapter.getItemCount());
                ((TextView) findViewById(R.id.tv_emptyFolder)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_emptyFolder)).setText(R.string.no_details_to_display);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in updateTrashAdapter :: "+e);
        }
    }

    private void readTrashDataFromLocalDB() {
        try {
            SBHandler.getInstance().sendServerReqForTrashList();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in readTrashDataFromLocalDB :: "+e);
        }
    }

    /**
     * Deletes whatever is selected in the adapter's WSCab, after confirmation. Before any adapter
     * exists, mAdapter is null and the call is only logged.
     */
    public void permanentDelete() {
        try {
            showDeleteAlert(mAdapter.getWSCab().getItems());
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in deleteFiles :: "+e);
        }
    }

    /**
     * alist is a new list holding the same rows, so the YES handler acts on the rows chosen when
     * the dialog opened. The message says "all" when the count equals the dataset size (5 selected
     * of 5 rows) and "selected" otherwise (2 of 5). With an empty list the dialog still opens, and
     * YES sends nothing.
     */
    private void showDeleteAlert(final ArrayList<ContentValues> arrayList) {
        try {

            final ArrayList<ContentValues> alist = new ArrayList<>();
            alist.addAll(arrayList);
            WSLog.writeInfoLog(TAG, "In [SBFragment] :: [showDeleteAlert] :: arrayList : "+arrayList.size());

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Confirm");
            if (arrayList.size() == mAdapter.mDataset.size()) {
                alert.setMessage("Are you sure you want to permanently remove all file/folder(s) ");
            }
            else {
                alert.setMessage("Are you sure you want to permanently remove selected file/folder(s) ");
            }

            alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    // When there are items, the loader is shown after the request loop and is
                    // hidden by the "fromserver_update" notification.
                    sendPermanentDeleteReq(alist);
                    dialog.dismiss();
                    if (!alist.isEmpty()) {
                        LoadingIndicator.getLoader().showProgress(TrashBinActivity.this, "Deleting file/folder(s)...", TAG);
                    }
                }
            });

            alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });

            alert.create().show();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [showDeleteAlert] :: "+e);
        }
    }

    /**
     * Sends one permanent-delete request per row, using the integer fileid column. getAsInteger
     * returns null for a missing column, and unboxing that throws. The loop stops there, requests
     * already sent stay sent, and the rest are skipped.
     */
    public void sendPermanentDeleteReq(ArrayList<ContentValues> arrayList) {
        try {
            WSLog.writeInfoLog(TAG, "[sendDeleteReq] :: arrayList "+arrayList.size());
            for (int i = 0; i < arrayList.size(); i++) {
                ContentValues adapValues = arrayList.get(i);
                int fileid = adapValues.getAsInteger("fileid");
                String strFileName = adapValues.getAsString("content_type");

                SBHandler.getInstance().sendPermanentDeleteRequest(fileid);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [sendDeleteReq] :: "+e);
        }
    }

    /**
     * The loader is shown before the requests, even for an empty selection, and the
     * fromserver_update case hides it. Each selected row's fileid is sent as its own restore
     * request.
     */
    public void doRestore() {
        try {
            ArrayList<ContentValues> arrayList = mAdapter.getWSCab().getItems();
            LoadingIndicator.getLoader().showProgress(TrashBinActivity.this, "Restoring file(s)...", TAG);
            for (int i = 0; i < arrayList.size(); i++) {
                ContentValues adapValues = arrayList.get(i);
                int fileid = adapValues.getAsInteger("fileid");

                SBHandler.getInstance().sendRestoreServerReq(fileid);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [doRestore] :: "+e);
        }
    }

    /**
     * Closing always returns RESULT_OK with an empty result Intent.
     */
    @Override
    public void onBackPressed() {
        try {

            WSLog.writeInfoLog(TAG, "In [TrashBinActivity] :: [onBackPressed] :: ");

            Intent data = new Intent();
            TrashBinActivity.this.setResult(RESULT_OK, data);

            finish();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onBackPressed] :: "+e);
        }
    }

    /**
     * Returns early when every row is already selected, e.g. 4 selected of 4. Otherwise it sets
     * the select-all flag on sbDtoObj and redraws the list.
     */
    public void doSelectAll() {
        try {

            ArrayList arrayList = mAdapter.getWSCab().getItems();
            WSLog.writeInfoLog(TAG, "In [TrashBinActivity] :: [doSelectAll] :: arrayList : "+arrayList);

            if(mAdapter.getWSCab().getItems().size() == mAdapter.mDataset.size()) {
                return;
            }
            sbDtoObj.setSelectAll(true);
            mAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exceptioin in doSelectAll :: "+e);
        }
    }

    /**
     * Unlike doSelectAll, there is no early return; the flag is set and the list redrawn every
     * time.
     */
    public void doDeselectAll() {
        try {
            sbDtoObj.setDeselectAll(true);
            mAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [doDeselectAll] :: "+e);
        }
    }

    /**
     * Passing the whole dataset makes the selected count equal mDataset's size, so the dialog
     * shows the "all" message.
     */
    private void doEmptyTrash() {
        try {
            WSLog.writeInfoLog(TAG, "In [doEmptyTrash] :: mAdapter.mDataset ::  "+mAdapter.mDataset.size());
            showDeleteAlert(mAdapter.mDataset);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "exception in [doEmptyTrash] :: ");
        }

    }
}
