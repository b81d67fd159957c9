package com.veldarix.mobile.asyncs.ucc;

import android.content.ContentValues;
import android.os.AsyncTask;

import com.veldarix.mobile.util.WSLog;

/**
 * AsyncTask class to handle tasks that not involves any network call.
 */
public class WSLocalAsyncTask extends AsyncTask<String,Void,Void> {
	private static String TAG = "com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask";
	private ContentValues contentValues = new ContentValues();
	private WSAsyncTaskListener listener = null;
	
	/**
	 * Need to implement this interface to handle the async task methods.
	 */
	public interface WSAsyncTaskListener {
		/**
		 * When this method execute it will run on a different thread, we can write whatever bulk operation
		 * that we want to run on a separate thread.
		 * @param contentValues
		 * contentValues will have inputs or data to perform the same. 
		 */
		void executeTask(ContentValues contentValues);
		/**
		 * When executeTask() method finishes its job,  onTaskCompleted() method callback will be called automatically by the WSLocalAsyncTask async task.
		 * We can perform UI here. This will execute on UI thread.
		 * @param contentValues
		 * contentValues will have results of the executed task.
		 * 
		 */
		void onTaskCompleted(ContentValues contentValues);
	}
	public void setListener(WSAsyncTaskListener listener) {
		this.listener = listener;
	}
	public void setContentValues(ContentValues contentValues) {
		// Merges into the existing values, so repeated calls add up rather than replace.
		this.contentValues.putAll(contentValues);
	}
	
	@Override
	protected Void doInBackground(String... params) {
		// executeTask runs on the background thread. Its exceptions are logged, and onPostExecute
		// still runs.
		try {
			if(listener != null){
				listener.executeTask(contentValues);
			}
		} catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[doInBackground] Exception "+e);
		}
		return null;
	}

	/**
	 * Runs on the UI thread with the same ContentValues that executeTask received, so results
	 * written there reach onTaskCompleted.
	 */
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		try {
			if(listener != null){
				listener.onTaskCompleted(contentValues);
			}
		} 
		catch (Exception e) {
			WSLog.writeInfoLog(TAG, "[onPostExecute] Exception : " + e);
		}
	}
	

}
