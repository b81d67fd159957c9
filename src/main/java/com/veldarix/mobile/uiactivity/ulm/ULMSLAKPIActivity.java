/*
 * Shows one SLA/KPI record in one of two layouts. onCreate sets the theme, layout and toolbar,
 * then asks ULMHandler to load the record for the "uniqueid" extra, but nothing is drawn at that
 * point. The record reaches the screen only when a "notification_ulm_slakpi_record_update"
 * broadcast hands it to the receiver, which is registered in onResume and unregistered in
 * onDestroy. The receiver passes the first argument to showSLAKPIRecord on the UI thread. That
 * method picks the white or red panel from the "alarm_status" extra and fills that panel's eight
 * text fields.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMSLAKPIActivity extends BaseActivity
{
	String TAG = ULMSLAKPIActivity.class.getCanonicalName();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			// The theme is applied before super.onCreate and setContentView so that the inflated
			// views use it.
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.slakpi_details_view);

			setToolBarActions();
             String strUniqueId = getIntent().getStringExtra("uniqueid");
             // This only triggers the load; the record is displayed later by the broadcast
             // receiver, not from any result of this call.
             ULMHandler.getInstance().loadSlaKpiRecordFromDB(strUniqueId);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception onCreate : "+e);
		}
	}

	/**
	 * The panel is chosen from the launching intent rather than from the record. An "alarm_status"
	 * of 0, or a missing extra (which defaults to 0), gives the white panel; any other value, such
	 * as 1 or -1, gives the red one.
	 */
	private void showSLAKPIRecord(ContentValues contentValues)
	{
		try
		{
			int iAlaerm_Status = getIntent().getIntExtra("alarm_status",0);
			if(iAlaerm_Status == 0)
				showSLAKPIView_White(contentValues);
			else
				showSLAKPIView_Red(contentValues);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG," [showSLAKPIView_White] Exception : "+e);
		}
	}
	/**
	 * Makes the white panel visible and hides the red one, then copies eight string fields of the
	 * record into the white panel's text views. A key that is absent from the record gives null,
	 * which shows as empty text.
	 */
	private void showSLAKPIView_White(ContentValues contentValues)
	{
		try
		{
			findViewById(R.id.slapki_view_white).setVisibility(View.VISIBLE);
			findViewById(R.id.slapki_view_red).setVisibility(View.GONE);

			TextView tvQueueName = (TextView)findViewById(R.id.tv_queue_name);
			TextView tvQueueUserName = (TextView)findViewById(R.id.tv_queue_user_name);
			TextView tvStatus = (TextView)findViewById(R.id.tv_status);
			TextView tvMetric = (TextView)findViewById(R.id.tv_metric);
			TextView tvMeasurement = (TextView)findViewById(R.id.tv_measurement);
			TextView tvOperation = (TextView)findViewById(R.id.tv_operation);
			TextView tvTarget = (TextView)findViewById(R.id.tv_target);
			TextView tvInterval = (TextView)findViewById(R.id.tv_intrval);

			tvQueueName.setText(contentValues.getAsString("queuename"));
			tvQueueUserName.setText(contentValues.getAsString("queue_or_user"));
			tvStatus.setText(contentValues.getAsString("status"));
			tvMetric.setText(contentValues.getAsString("metric"));
			tvMeasurement.setText(contentValues.getAsString("measurement"));
			tvOperation.setText(contentValues.getAsString("operation"));
			tvTarget.setText(contentValues.getAsString("targetvalue"));
			tvInterval.setText(contentValues.getAsString("slinterval"));

		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG," [showSLAKPIView_White] Exception : "+e);
		}
	}

	/**
	 * Mirrors the white variant using the "_red" view ids, with the visibility of the two panels
	 * swapped. Both panels read the same eight keys, so a field added to one must also be added to
	 * the other.
	 */
	private void showSLAKPIView_Red(ContentValues contentValues)
	{
		try
		{

			findViewById(R.id.slapki_view_white).setVisibility(View.GONE);
			findViewById(R.id.slapki_view_red).setVisibility(View.VISIBLE);

			TextView tvQueueName = (TextView)findViewById(R.id.tv_queue_name_red);
			TextView tvQueueUserName = (TextView)findViewById(R.id.tv_queue_user_name_red);
			TextView tvStatus = (TextView)findViewById(R.id.tv_status_red);
			TextView tvMetric = (TextView)findViewById(R.id.tv_metric_red);
			TextView tvMeasurement = (TextView)findViewById(R.id.tv_measurement_red);
			TextView tvOperation = (TextView)findViewById(R.id.tv_operation_red);
			TextView tvTarget = (TextView)findViewById(R.id.tv_target_red);
			TextView tvInterval = (TextView)findViewById(R.id.tv_intrval_red);

			tvQueueName.setText(contentValues.getAsString("queuename"));
			tvQueueUserName.setText(contentValues.getAsString("queue_or_user"));
			tvStatus.setText(contentValues.getAsString("status"));
			tvMetric.setText(contentValues.getAsString("metric"));
			tvMeasurement.setText(contentValues.getAsString("measurement"));
			tvOperation.setText(contentValues.getAsString("operation"));
			tvTarget.setText(contentValues.getAsString("targetvalue"));
			tvInterval.setText(contentValues.getAsString("slinterval"));

		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG," [showSLAKPIView_Red] Exception : "+e);
		}
	}

	/**
	 * Handles only the record-update method; any other METHOD value matches no case and is only
	 * logged. A missing METHOD extra makes the string switch throw, and the outer catch logs it.
	 */
	private BroadcastReceiver slakpiBroadcastReceiver = new BroadcastReceiver() {

		String TAG = "ULMSLAKPIActivity.slakpiBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent) {
			try
			{
				String strMethod = intent.getStringExtra("METHOD");
				String strMessage = intent.getStringExtra("MESSAGE");
				WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

				switch (strMethod)
				{
					case "notification_ulm_slakpi_record_update":
						try
						{
							// The view update is posted with runOnUiThread so the text views are
							// changed on the UI thread. Only element 0 of ARGUMENTS is used, and
							// it must be a ContentValues.
							final ArrayList<Parcelable> arguments = intent.getParcelableArrayListExtra("ARGUMENTS");
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showSLAKPIRecord((ContentValues)arguments.get(0));
								}
							});
						}
						catch (Exception e)
						{
							WSLog.writeErrLog(TAG, "[WS_NOTIFICATION_ULM_SLAKPI_RECORD_UPDATE] Exception : "+e);
						}
					break;
				}
			}
			catch (Exception e)
			{
				WSLog.writeErrLog(TAG, "Exception in onReceive :: "+e);
			}
		}
	};

	@Override
	protected void onResume()
	{
		super.onResume();
		// Registration runs on every resume, while the matching unregister is in onDestroy.
		registerNotifications();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		unRegisterNotifications();

	}
	private void registerNotifications()
	{
		try
		{
			WSNotification.getInstance().registerNotification(slakpiBroadcastReceiver, "notification_ulm_slakpi_record_update");
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
		}
	}

	private void unRegisterNotifications()
	{
		try
		{
			WSNotification.getInstance().unRegisterNotification(slakpiBroadcastReceiver);
		}catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
		}
	}

	private void setToolBarActions()
	{
		try
		{
			Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar_view);
			toolbar.setVisibility(View.VISIBLE);
			// Setup our Activity to use the Toolbar instead of the default
			setSupportActionBar(toolbar);
			// getSupportActionBar returns the toolbar only after setSupportActionBar above, so
			// these calls must keep this order.
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			toolbar.setTitle(R.string.actionbar_title_slakpi);
		}
		catch(Exception e)
		{
			WSLog.writeErrLog(TAG, "Exception in setToolBarActios :: "+e);
		}
	}
}
