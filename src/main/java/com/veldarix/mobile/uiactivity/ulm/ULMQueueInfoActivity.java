/*
 * Shows counters for the queue named by the "queue_name" extra, or for all queues when that extra
 * is absent. onCreate registers the receiver before loadQueueInfo sends its request, so a reply
 * that arrives during the request already has somewhere to go. ULMHandler answers with a
 * queue-info notification, and the first ContentValues row of that answer fills six counters. A
 * dynamic agents update triggers a reload. The receiver is unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMQueueInfoActivity extends BaseActivity {

	private String TAG = ULMQueueInfoActivity.class.getCanonicalName();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ulmqueue_info);

			registerNotifications();

			setToolbarAction();
			TextView tvQueueName = findViewById(R.id.tv_queue_name);
			String queueName = getIntent().getStringExtra("queue_name");

			loadQueueInfo();
			// The header shows the all-queues label for a null name, matching the null that
			// loadQueueInfo sends in that case.
			tvQueueName.setText(queueName == null ? getString(R.string.ulm_all_queues) : queueName);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"[onCreate] Exception : "+exp);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterNotifications();
	}

	public  void setToolbarAction(){
		try {
			setSupportActionBar(findViewById(R.id.toolbar_qinfo));
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.ulm_queue_details);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"[setToolbarAction] Exception : "+exp);
		}
	}

	/**
	 * Only the first row is used. An empty list throws IndexOutOfBoundsException, which is caught
	 * and logged, and the old values stay on screen. A missing key makes getAsString return null,
	 * so its counter shows "[null]".
	 */
	private void updateQueueInfo(ArrayList<ContentValues> alContentValues){
    	try {
			TextView mLogged_in_agents = findViewById(R.id.tv_logged_in_agents_count);
			TextView mWaitingCalls = findViewById(R.id.tv_waiting_calls_count);
			TextView mActiveCalls = findViewById(R.id.tv_active_calls_count);
			TextView mLog_off_agents = findViewById(R.id.tv_logg_off_agents_count);

			CustomTextView mAvailableAgents = findViewById(R.id.tvAvailableAgentsCount);
			CustomTextView mUnAvialableAgents = findViewById(R.id.tvUnAvailableAgentsCount);

			ContentValues contentValue = alContentValues.get(0);

			mLogged_in_agents.setText("["+contentValue.getAsString("Logged-in Agents")+"]");
			mWaitingCalls.setText("["+contentValue.getAsString("Calls in Queue")+"]");
			mActiveCalls.setText("["+contentValue.getAsString("Active Calls")+"]");
			mLog_off_agents.setText("["+contentValue.getAsString("Logged-out Agents")+"]");


			mAvailableAgents.setText("["+contentValue.getAsString("Available Agents")+"]");
			mUnAvialableAgents.setText("["+contentValue.getAsString("Unavailable Agents")+"]");
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"[updateQueueInfo] Exception : "+exp);
		}

	}

	private BroadcastReceiver ulmHomeBroadcastReceiver = new BroadcastReceiver() {
		String TAG = "ULMQueueInfoActivity.ulmHomeBroadcastReceiver";
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String strMethod = intent.getStringExtra("METHOD");
				String strMessage = intent.getStringExtra("MESSAGE");

				// The received method and message are logged only when DEBUG_LEVEL is above 10.
				if(WSLog.DEBUG_LEVEL > 10)
					WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

				// A missing METHOD makes the string switch throw, and the catch below logs it.
				switch (strMethod) {

					case "notification_ulm_queue_info_update":
						ArrayList<ContentValues> alQueueInfo = intent.getParcelableArrayListExtra("ARGUMENTS");
						// Unlike the reload case, this updates the views directly from onReceive
						// without runOnUiThread.
						updateQueueInfo(alQueueInfo);
						break;
					case "notification_ulm_agents_dynamic_update":{
						// A dynamic agents update does not carry counters itself. It triggers a
						// fresh request, and the counters then arrive through the queue-info case.
						runOnUiThread(()-> loadQueueInfo());
						break;
					}
				}
			} catch (Exception exp) {
				WSLog.writeErrLog(TAG,"Exception in onReceive :: "+ exp);
			}
		}
	};
	
	private void registerNotifications() {
		try {
			WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_queue_info_update");
			WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_agents_dynamic_update");

		}catch (Exception exp){
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+exp);
		}
	}

	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(ulmHomeBroadcastReceiver);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"[unRegisterNotifications] Exception : "+exp);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			super.onOptionsItemSelected(item);
			int id = item.getItemId();
			if (id == android.R.id.home) {
				onBackPressed();
				return true;
			}
			return false;
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"[onOptionsItemSelected] Exception : "+exp);
			// If handling throws, the result of super decides whether the item counts as consumed.
			return super.onOptionsItemSelected(item);
		}
	}

	private void loadQueueInfo(){
     	try {
			String queueName = getIntent().getStringExtra("queue_name");
			// Passes null when the extra is absent and the extra's string value otherwise. The
			// reply arrives later through the receiver.
			ULMHandler.getInstance().loadQueueInfo(!getIntent().hasExtra("queue_name") ? null : queueName);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"[loadQueueInfo] Exception :: "+exp);
		}
	}
}
