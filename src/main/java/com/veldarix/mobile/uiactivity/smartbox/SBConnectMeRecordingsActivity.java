/*
 * Shows the recording entries of one level in a list and lets the user delete selected ones. Each
 * level is first read from the local store and then from the server through SBHandler. The results
 * come back as WSNotification broadcasts, which one receiver routes by their METHOD extra. The
 * shared sbDtoObj holds the current level, and that level decides which responses are applied and
 * what back does. Deleting checks the network, asks for confirmation, sends one request per
 * selected item, and reloads the level from the server when a delete succeeds.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.SBConnectMeRecordingsAdapter;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBDto;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class SBConnectMeRecordingsActivity extends BaseActivity
{
	/**
	 * Used as the log tag and as the tag passed to the loading indicator when delete progress is
	 * shown.
	 */
	String TAG = SBConnectMeRecordingsActivity.class.getCanonicalName();
	private RecyclerView mRecyclerView = null;
	private SBConnectMeRecordingsAdapter mAdapter = null;
	/**
	 * Holds the state shared by this screen: the current level (an empty string means the top
	 * level), whether the server reply for the level has been applied, the folder name used as the
	 * title, and the select-all and deselect-all flags.
	 */
	public SBDto sbDtoObj = new SBDto();
	@Override
	public void onBackPressed() 
	{
	    try 
	    {
		    // Inside any sublevel, back resets the level straight to the top, not to a parent
		    // level, and reloads it instead of closing the screen.
		    if(!sbDtoObj.getCurrentLevel().equalsIgnoreCase("")) {
                sbDtoObj.setCurrentLevel("");
                loadLocalData();
                return;
		    }
	    	finish();    	
	    }
	    catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onBackPressed :: "+e);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		try
		{
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			WSLog.writeInfoLog(TAG, "[onCreate] ----");
			registerNotifications();
			setContentView(R.layout.activity_connectme_recordings);
			Toolbar mToolbar = findViewById(R.id.toolbar_id);
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			if(getSupportActionBar() != null) {
				getSupportActionBar().setTitle(R.string.connectme_recordings);
			}
			mRecyclerView = findViewById(R.id.recordings_recycler_view);
			mRecyclerView.setHasFixedSize(true);
			LinearLayoutManager layoutManager = new LinearLayoutManager(SBConnectMeRecordingsActivity.this);
			mRecyclerView.setLayoutManager(layoutManager);
			// Starts at the top level with the server flag false, so the first local-store reply
			// will trigger a server load.
			sbDtoObj.setCurrentLevel("");
			sbDtoObj.setServerReqStatus(false);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[onCreate] Exceptino :: "+e);
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		try 
		{
			// Drops the earlier registration before registering again, because onCreate has
			// already registered the receiver before the first resume.
			unRegisterNotifications();
			registerNotifications();
			// Every resume reloads the current level from the local store, and that reply may then
			// start a server load.
			loadLocalData();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in onResume :: "+e);
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		unRegisterNotifications();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Returns true only for the home button, which behaves like back; every other item returns
		// false after logging.
		super.onOptionsItemSelected(item);
		boolean retVal = true;
		switch (item.getItemId())
		{
		case android.R.id.home:
			onBackPressed();
			return retVal;
		default:
			retVal = false;
		}
		WSLog.writeInfoLog(TAG, "[onOptionsItemSelected] :: "+item.getItemId());
		return retVal;
	}

    private BroadcastReceiver connectMeRecordingsBroadcastReceiver = new BroadcastReceiver()
	{
		String TAG = "SBConnectMeRecordingsActivity.connectMeRecordingsBroadcastReceiver";
		@Override
		public void onReceive(Context context, final Intent intent) 
		{
			try
			{
				// processResponse changes views, so its work is posted to the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						processResponse(intent);
					}
				});
			}
			catch(Exception e)
			{
				WSLog.writeErrLog(TAG, "Exception in onReceive :: "+e);
			}
		}

        // The ARGUMENTS layout depends on the method: list updates carry a parcelable list holding
        // the level string at index 0 and a list of ContentValues at index 1, and delete results
        // carry a string array with the level at index 0 and an optional loader id at index 1.
        // Replies for a level other than the current one are ignored, so a late reply cannot
        // overwrite the list of a level the user has left. Registered methods with no case fall
        // through and do nothing.
        private void processResponse(Intent intent){
			try{
				String strMethod = intent.getStringExtra("METHOD");
				String strMsg = intent.getStringExtra("MESSAGE");
				WSLog.writeInfoLog(TAG, "[processResponse] Method "+strMethod+" :: strMsg "+strMsg+" :: strCurrentLevel :: "+sbDtoObj.getCurrentLevel());
				ArrayList arguments;
				switch (strMethod)
				{
					case "ws_notification_sb_connectme_recording_server_update": {
						arguments = intent.getParcelableArrayListExtra("ARGUMENTS");
						String strLevel = (String) arguments.get(0);
						ArrayList<ContentValues> arrayList = (ArrayList<ContentValues>) arguments.get(1);
						// Marking the server reply as applied stops later local-store replies from
						// asking the server again.
						if (sbDtoObj.getCurrentLevel().equalsIgnoreCase(strLevel)) {
							updateAdapter(arrayList);
							((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
							sbDtoObj.setServerReqStatus(true);
						}
						break;
					}
					case "ws_notification_sb_connectme_recording_fromdb_update": {
						arguments = intent.getParcelableArrayListExtra("ARGUMENTS");
						String strLevel = (String) arguments.get(0);
						ArrayList<ContentValues> arrayList = (ArrayList<ContentValues>) arguments.get(1);
						// An empty result is only logged here; it still goes to updateAdapter so
						// the no-recordings text appears.
						if (arrayList == null || arrayList.size() == 0) {
							WSLog.writeInfoLog(TAG, "[processResponse] No data in arrayList ------>");
						}
						if (sbDtoObj.getCurrentLevel().equalsIgnoreCase(strLevel)) {
							updateAdapter(arrayList);
							// The progress bar stays visible when the local store had nothing,
							// because server results are still pending.
							if (arrayList != null && arrayList.size() != 0)
								((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
							// For example, opening the top level gives a local-store reply for ""
							// with the flag false, so the server is asked for ""; once the server
							// reply sets the flag, a later resume shows local data without a new
							// request. Within this class the flag is cleared only in onCreate.
							if (!sbDtoObj.getServerReqStatus())
								LoadConnectMeRecordingsFromServer(strLevel);
						}
						break;
					}
					case "notification_sb_cm_recordings_delete_success": {
						// A successful delete reloads the current level from the server so the
						// list drops the removed entries.
						String strSubLevel = intent.getStringArrayExtra("ARGUMENTS")[0];
						WSLog.writeInfoLog(TAG, "WS_NOTIFICATION_SB_LEVEL_FROMDB_UPDATE_DONE ::: " + strSubLevel + " :: " + sbDtoObj.getCurrentLevel());
						if (strSubLevel.equalsIgnoreCase(sbDtoObj.getCurrentLevel()))
							LoadConnectMeRecordingsFromServer(strSubLevel);
						// When an id is present at index 1, only the loader registered under that
						// id is hidden.
						if (intent.getStringArrayExtra("ARGUMENTS").length > 1 && intent.getStringArrayExtra("ARGUMENTS")[1] != null) {
							String uid = intent.getStringArrayExtra("ARGUMENTS")[1];
							LoadingIndicator.getLoader().hideProgress(uid, SBConnectMeRecordingsActivity.this);
						}
						break;
					}
					case "notification_sb_cm_recordings_delete_fail": {
						String strSubLevel = intent.getStringArrayExtra("ARGUMENTS")[0];
						// The toast is shown only if the failure belongs to the level on screen,
						// but the loader is hidden in every case.
						if (strSubLevel.equalsIgnoreCase(sbDtoObj.getCurrentLevel())) {
							Toast.makeText(SBConnectMeRecordingsActivity.this, "Delete failed.", Toast.LENGTH_LONG).show();
						}
						// The failure carries only the level, so the delete loader is hidden here
						// without a request type.
						LoadingIndicator.getLoader().hideProgress();
						break;
					}
				}
			}
			catch (Exception e){
				WSLog.writeErrLog(TAG, "Exception in processResponse :: "+e);
			}
		}
	};

	/**
	 * All six names are delivered to the same receiver; the level-done and folder-fail names have
	 * no case in processResponse.
	 */
	private void registerNotifications()
	{
		try
		{
			WSNotification.getInstance().registerNotification(connectMeRecordingsBroadcastReceiver,
					"ws_notification_sb_connectme_recording_fromdb_update");
			WSNotification.getInstance().registerNotification(connectMeRecordingsBroadcastReceiver,
					"ws_notification_sb_connectme_recording_server_update");
			WSNotification.getInstance().registerNotification(connectMeRecordingsBroadcastReceiver,
					"notification_sb_level_fromdb_update_done");
			WSNotification.getInstance().registerNotification(connectMeRecordingsBroadcastReceiver,
					"notification_sb_folder_update_fail");
			WSNotification.getInstance().registerNotification(connectMeRecordingsBroadcastReceiver,
					"notification_sb_cm_recordings_delete_success");
			WSNotification.getInstance().registerNotification(connectMeRecordingsBroadcastReceiver,
					"notification_sb_cm_recordings_delete_fail");
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
		}
	}

	private void unRegisterNotifications()
	{
		try
		{
			// Removes the receiver from every name it was registered for in a single call.
			WSNotification.getInstance().unRegisterNotification(connectMeRecordingsBroadcastReceiver);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
		}
	}

	/**
	 * The adapter is created on the first result and reused afterwards. A null list throws at the
	 * size call and is only logged, which leaves the list and the empty-text view unchanged.
	 */
	public void updateAdapter(ArrayList<ContentValues> arrayList)
	{
		try
		{
			WSLog.writeInfoLog(TAG, "[updateAdapter] ---- "+arrayList.size());
			if(mAdapter == null)
			{
				mAdapter = new SBConnectMeRecordingsAdapter(this);
				mAdapter.updateAdapterData(arrayList);
				mRecyclerView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			else 
			{
				mAdapter.updateAdapterData(arrayList);
				mAdapter.notifyDataSetChanged();
			}
			// An empty list shows the no-recordings message, and any entries hide it.
			if(arrayList.size() <= 0) {
                WSLog.writeInfoLog(TAG, "[updateAdapter] mAdapter :: " + mAdapter + " :: count :: " + mAdapter.getItemCount());
                ((TextView) findViewById(R.id.no_recordings_text)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.no_recordings_text)).setText(R.string.no_cmrec_to_display);
            }
			else {
				((TextView) findViewById(R.id.no_recordings_text)).setVisibility(View.GONE);
            }
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "[updateAdapter] Exception :: "+e);
		}
	}

	/**
	 * Public entry point that reloads the current level from the local store.
	 */
	public void LoadConnectMeRecordingsSublevelData()
	{
		try 
		{
			loadLocalData();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in readVoicemailDataFromDBDone :: "+e);
		}
	}

	private void LoadConnectMeRecordingsFromServer(String strLevel)
	{
		try
		{
			SBHandler.getInstance().loadConnectMeRecordingDetailsFromServer(strLevel);
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in readVoicemailDataFromDBDone :: "+e);
		}
	}  	

	private void loadLocalData()
	{
		try 
		{
			// The top level uses the fixed title; any sublevel shows the folder name stored in
			// sbDtoObj.
			if(sbDtoObj.getCurrentLevel().equalsIgnoreCase("")) {
				if(getSupportActionBar() != null) {
					getSupportActionBar().setTitle(R.string.connectme_recordings);
				}
			}
			else {
				if(getSupportActionBar() != null) {
					getSupportActionBar().setTitle(sbDtoObj.getFolderName());
				}
			}
			((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.VISIBLE);
			SBHandler.getInstance().loadConnectMeRecordingDetailsFromDB(sbDtoObj.getCurrentLevel());
		} 
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in loadLocalData :: "+e);
		}
	}

	public void doSelectAll()
	{
		try
		{
			// If every row is already in the selection (for example 5 selected out of 5), this
			// returns without setting the flag.
			if(mAdapter.getWSCab().getItems().size() == mAdapter.mDataset.size())
				return;
			// Rows only see the changed flag when they are redrawn, hence the notify call; the
			// flag is not cleared here.
			sbDtoObj.setSelectAll(true);		
			mAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [doSelectAll] :: "+e);
		}
	}

	public void doDeselectAll()
	{
		try
		{
			sbDtoObj.setDeselectAll(true);
			mAdapter.notifyDataSetChanged();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [doDeselectAll] :: "+e);
		}
	}

	public void deleteFiles() 
	{
		try
		{
			// The items to delete are the current selection held by the adapter's CAB.
			ArrayList<ContentValues> arrayList = mAdapter.getWSCab().getItems(); 
			// The network is checked before any dialog, so no confirmation is shown while offline.
			if(!isNetworkAvailable())
			{
				SBHelper.getInstance().displayAlertMsg(this,
						"Could not delete your File/Folder", "Please check your network connection", "dismiss");
				return;
			}
			showDeleteAlert(arrayList);
		}
		catch (Exception e) 
		{
			WSLog.writeErrLog(TAG, "Exceptioin in deleteFiles :: "+e);
		} 
	}

	private boolean isNetworkAvailable() 
	{
		NetworkInfo activeNetworkInfo = null;
		try
		{
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in isNetworkAvailable :: "+e);
		}
		// Returns false when there is no active network or when the service lookup threw.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	private void showDeleteAlert(ArrayList<ContentValues> arrayList)
	{
		try
		{
			// The selection is copied into a new list before clearCAB, so the YES handler works on
			// the items chosen at that moment.
			final ArrayList<ContentValues> alist = new ArrayList<ContentValues>();
			alist.addAll(arrayList);
			WSLog.writeInfoLog(TAG, "showDeleteAlert :: alist : " + alist.size());
			// The selection is cleared before the answer is known, so choosing NO also leaves
			// nothing selected.
			mAdapter.getWSCab().clearCAB();
			AlertDialog.Builder builder = new AlertDialog.Builder(SBConnectMeRecordingsActivity.this);
			builder.setTitle("Confirm");
			builder.setMessage("Are you sure you want to delete selected file/folder(s) ");
			builder.setPositiveButton("YES", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					sendDeleteReq(alist);
					dialog.dismiss();
					LoadingIndicator.getLoader().showProgress(SBConnectMeRecordingsActivity.this, "Deleting file/folder(s)...", TAG);
				}
			});

			builder.setNegativeButton("NO", new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [showDeleteAlert] :: "+e);
		}
	}  

	public void sendDeleteReq(ArrayList<ContentValues> arrayList)
	{
		try
		{
			WSLog.writeInfoLog(TAG,"[sendDeleteReq] ---- strCurrentLevel :: "+sbDtoObj.getCurrentLevel());
			LoadingIndicator.getLoader().showProgress(SBConnectMeRecordingsActivity.this, "Deleting file/folder(s)...", TAG);
			// Sends one request per item, all tagged with the current level; a content_type of
			// "folder" sends false and any other value sends true. An item without content_type
			// throws, and the items after it are not sent.
			for(ContentValues curItem : arrayList)
			{
				String strFName = curItem.getAsString("name");
				boolean bfileType = true;
				if(curItem.getAsString("content_type").equalsIgnoreCase("folder"))
					bfileType = false;
				SBHandler.getInstance().sendConnectMeRecordingsDeleteRequest(sbDtoObj.getCurrentLevel(), bfileType, curItem);
			}
		}
		catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in [sendDeleteReq] :: "+e);
		}  
	}
}
