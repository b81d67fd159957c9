/*
 * Keeps a queue of pending update records as a JSON array string in shared preferences, and lets a
 * background thread walk that queue. For each record whose "dynamic_event" handler reports it as
 * not yet present, it hands the record to the matching DynamicTeamUpdateHandler download method.
 * addToList stores the record and then either starts the worker or sets bPending so the running
 * worker makes another pass. The synchronized methods lock the singleton instance, and the
 * worker's exit check uses the same lock. destroy clears bIsDownloadRunning so a running worker
 * stops after its current pass.
 */
package com.veldarix.mobile.dynamicupdates;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.util.WSLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicUpdateHandler {
	static String TAG = DynamicUpdateHandler.class.getName();
	static DynamicUpdateHandler instance;
	
	/**
	 * bRunning is true while a worker thread is looping; bPending asks that worker for one more
	 * pass.
	 */
	boolean bRunning = false;
	boolean bPending = false;

	public boolean bIsDownloadRunning = true;

	public static DynamicUpdateHandler getInstance() {
		if (instance == null) {
			instance = new DynamicUpdateHandler();
		}
		return instance;
	}

	public static void destroy() {
		try {
			if(instance != null){
				// Clearing the flag on the old instance makes its running worker exit at its next
				// check; a later getInstance builds a new instance with the flag true again.
				instance.bIsDownloadRunning= false;
				instance = null;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[destroy] Exception "+e);
		}
	}

	private Context getContext() {
		Context context;
		try {
			context = APPMediator.getInstance().getApplicationContext();
			if (context == null) {
				context = APPMediator.getInstance().getGcmContex();
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getContext] Exception : " + e);
			context = null;
		}
		return context;
	}

	public synchronized JSONArray fetchList() {
		JSONArray array = null;
		try {
			// The context only gates the read; the preferences themselves come from
			// StreamsApplication.
			if (getContext() == null) {
				return null;
			}
			SharedPreferences prefs = StreamsApplication.getInstance()
					.getSharedPreferences("APP_GENERAL_SHARE_PREF", 0);

			// A missing key yields an empty array, while a malformed stored string leaves array
			// null after logging.
			String strList = prefs.getString(
					"key_stream_dynamic_updates",
					new JSONArray().toString());

			array = new JSONArray(strList);

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[fetchList] Exception : " + e);
		}
		return array;
	}

	public synchronized void updateList(JSONArray array) {
		try {
			if (getContext() == null) {
				return;
			}
			SharedPreferences.Editor editor = StreamsApplication.getInstance()
					.getSharedPreferences("APP_GENERAL_SHARE_PREF", 0).edit();

			editor.putString("key_stream_dynamic_updates",
					array.toString());

			// commit writes synchronously, so the queue is stored before addToList decides whether
			// to start the worker.
			editor.commit();

		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[updateList] Exception : " + e);
		}
	}

	private boolean isExist(JSONObject jsonObj) {
		boolean bExist = false;
		try {
			int nEvent = jsonObj
					.getInt("dynamic_event");
			// Any other event value, or a missing field, counts as not existing.
			if (nEvent == 1) {
				bExist = DynamicTeamUpdateHandler.getInstance().isExist(jsonObj);
			}else if(nEvent == 2){
				bExist = DynamicTeamUpdateHandler.getInstance().isContactsExist(jsonObj);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[isExist] Exception : " + e);
		}
		return bExist;
	}

	public void downloadUpdate(JSONObject jsonObj) {
		try {
			int nEvent = jsonObj
					.getInt("dynamic_event");
			if (nEvent == 1) {
				 DynamicTeamUpdateHandler.getInstance().downloadUpdate(jsonObj);
			}else if(nEvent == 2){
				 DynamicTeamUpdateHandler.getInstance().downloadUpdateforContact(jsonObj);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[downloadUpdate] Exception : " + e);
		}
	}

	private void getDynamicUpdatesFromServerOnThread() {
		try {
			// Load the JSON Array
			JSONArray pendingList = fetchList();
			// A null list from fetchList throws here and is only logged.
			for (int i = 0; i < pendingList.length(); i++) {
				JSONObject jsonObj = pendingList.getJSONObject(i);
				if (!isExist(jsonObj)) {
					downloadUpdate(jsonObj);
				}
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,
					"[getDynamicUpdatesFromServerOnThread] Exception : " + e);
		}
	}

	private void startBackGroundThread() {
		try {
			bRunning = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// Repeat while new updates were queued during a pass
						while (true) {
							// Cleared before the pass so that a request arriving during the pass
							// sets it again and is seen below.
							bPending = false;
							getDynamicUpdatesFromServerOnThread();
							// This check and the reset of bRunning share a lock with addToList and
							// getPendingUpdates, so a request either sets bPending before this
							// check or sees bRunning false and starts a new thread.
							synchronized (DynamicUpdateHandler.this) {
								if (!(bIsDownloadRunning && bPending)) {
									bRunning = false;
									bPending = false;
									break;
								}
							}
						}
					} catch (Exception e) {
						WSLog.writeErrLog(
								TAG,
								"[startBackGroundThread] Exception 1 : " + e);
					}
				}
			}).start();
		} catch (Exception e) {
			bRunning = false;
			WSLog.writeErrLog(TAG, "[startBackGroundThread] Exception : " + e);
		}
	}

	public synchronized void addToList(JSONObject jsonObj) {
		try {
			if (isExist(jsonObj)) {
				return;
			}

			JSONArray array = fetchList();
			// If the stored list could not be parsed, array is null and put throws, so nothing is
			// queued.
			array.put(jsonObj);

			updateList(array);

			if (!bRunning) {
				startBackGroundThread();
			} else {
				bPending = true;
			}
			
			WSLog.writeInfoLog(TAG, "[addToList] Adding to Dynamic Update "+jsonObj.toString());
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addToList] Exception : " + e);
		}
	}

	public synchronized void removeFromList(int nEvent, String strId) {
		try {
			JSONArray array = new JSONArray();
			JSONArray pendingList = fetchList();
			for (int i = 0; i < pendingList.length(); i++) {

				JSONObject jsonObj = pendingList.getJSONObject(i);

				// Records with another event type are always kept. Matching records are dropped,
				// comparing sid for event 1 and buddyname for event 2 without regard to case; for
				// example, (1, "abc") removes every event-1 record whose sid is "ABC".
				if (nEvent == jsonObj
						.getInt("dynamic_event")) {
					if (nEvent == 1) {
						if (strId.equalsIgnoreCase(jsonObj
								.getString("sid"))) {
							continue;
						}
					} else if (nEvent == 2) {
						if (strId.equalsIgnoreCase(jsonObj
								.getString("buddyname"))) {
							continue;
						}
					}
				}
				array.put(jsonObj);
			}
			updateList(array);
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[addToList] Exception : " + e);
		}
	}

	public synchronized void getPendingUpdates() {
		try {
			if (!bRunning) {
				startBackGroundThread();
			} else {
				bPending = true;
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[getPendingUpdates] Exception : " + e);
		}
	}
	
	
	/**
	 * Runs the same pass as the worker, but on the caller's thread, without locking or changing
	 * bRunning.
	 */
	public void checkForDynamicUpadate() {
		
		try {
			
			JSONArray jsonArray = fetchList();
			WSLog.writeInfoLog(TAG, "[checkForDynamicUpadate] jsonArray : "+jsonArray.toString());
			for(int i=0;i<jsonArray.length();i++){
				
				JSONObject jsonObj = jsonArray.getJSONObject(i);
				if(!isExist(jsonObj)){
					downloadUpdate(jsonObj);
				}
				
			}
			
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[checkForDynamicUpadate]Exception "+e);
		}
		
	}
	
	
	
}
