package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldarix.mobile.adapters.smartbox.CommunicationPagerAdapter;
import com.veldarix.mobile.fragment.smartbox.CallRecordingFragment;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.List;

public class CallRecordingsActivity extends BaseActivity {

	String TAG = CallRecordingsActivity.class.getCanonicalName();

	private ViewPager viewPager;

	public TabLayout tabLayout;


	/**
	 * Tab positions index this array in onTabSelected, so its order must match the adapter's page
	 * order. The count of 2 passed to setInfo equals its length.
	 */
	private String[] CRTABS = {"Outbound", "Inbound"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

			//Set the theme
			ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);
            setContentView(R.layout.ulm_main);


			viewPager = findViewById(R.id.pager);
			tabLayout = findViewById(R.id.tablayout_id);

            setupViewPager();
            // The adapter must be set first, because setupWithViewPager builds the tabs from the
            // adapter's pages.
            tabLayout.setupWithViewPager(viewPager);

            /** register all notification*/
            registerNotifications();
            /** Set tab click listener*/
            setTabClickListener();
            /** set-up toolbar*/
            setToolBarActios();

            // Loading from the DB comes after registerNotifications, so the fromdb_update and
            // fromdb_done broadcasts it triggers reach the receiver.
            CommunicationsHandler.getInstance().loadCallRecordingsFromDB();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: "+e);
        }
    }

	/**
	 * Setting tb click listener
	 */
	private void setTabClickListener()
	{
		try
		{
			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
			{
				@Override
				public void onTabSelected(TabLayout.Tab tab)
				{
					/**
					 * call back for every tab changed*/
					WSNotification.getInstance().sendNotification("notification_cr_on_tab_changed", "CallRecordings Tab changed.");

					/** If multiple tabs then set to different value. As of now CallRecordings has 2 different TABS */
					try {

						CommunicationsHandler.getInstance().setRecordingCurrentTAb(CRTABS[tab.getPosition()]);

					} catch (Exception e) {
						WSLog.writeErrLog(TAG, "Exception setTabClickListener 11 : " + e);
					}
				}
				@Override
				public void onTabUnselected(TabLayout.Tab tab) {}
				@Override
				public void onTabReselected(TabLayout.Tab tab) {}
			});
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[setTabClickListener] Exception :: "+e);
		}
	}

	/**
	 * To set call recordings toolbar actions
	 */
	private void setToolBarActios()
    {
        try
		{
			Toolbar toolbar = findViewById(R.id.ulm_toolbar_id);
			setSupportActionBar(toolbar);
			/** Enabling home button */
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			/**
			 * setting title dynamically
			 */
			if (getSupportActionBar() != null)
			{
				getSupportActionBar().setTitle("Recording");
			}

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in setToolBarActios :: "+e);
        }
    }

	/*** Method is used to initialise view pager and its tabs */
	private void setupViewPager()
	{
		try
		{
			CommunicationPagerAdapter adapter = new CommunicationPagerAdapter(getSupportFragmentManager());
			adapter.setInfo(CRTABS, 2);
            viewPager.setAdapter(adapter);

			/**
			 * Number of tabs that must be created
			 */
			viewPager.setOffscreenPageLimit(CRTABS.length);
		}
		catch (Exception e)
		{
			WSLog.writeErrLog(TAG, "[setupViewPager] Exception :: "+e);
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		try
		{
			/**
			 * GO back to the home
			 */
			if (item.getItemId() == android.R.id.home)
			{
				onBackPressed();
			}
		}
		catch (Exception e)
		{
		}
		return true;
	}

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        /** unregister notification*/
        unRegisterNotifications();
    }

	/**
	 * Register all notification*/
	private void registerNotifications() {
        try {

            WSLog.writeInfoLog(TAG, "[registerNotifications] ---- ");
            WSNotification.getInstance().registerNotification(callRecordingBroadcastReceiver, "notification_cr_fromdb_update");
            WSNotification.getInstance().registerNotification(callRecordingBroadcastReceiver, "notification_callrecordings_fromdb_done");
            WSNotification.getInstance().registerNotification(callRecordingBroadcastReceiver, "notification_callrecordings_from_server_update");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    /**
     * Unregister notification
     */
    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(callRecordingBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

	/**
	 * BroadCast for Callrecordings
	 * This method catching all the broadcast send from services */
	private BroadcastReceiver callRecordingBroadcastReceiver = new BroadcastReceiver()
	{
		String TAG = "CallRecordingsActivity.callRecordingBroadcastReceiver";

		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String method = intent.getStringExtra("METHOD");
				String message = intent.getStringExtra("MESSAGE");

				WSLog.writeInfoLog(TAG, "Method " + method + ", strMessage  : " + message);
				// A missing METHOD extra makes the switch throw on null. The exception is caught
				// and logged below.
				switch (method)
				{
					/**
					 * Loading from local storage is done, so request the recordings from the server */
					case "notification_callrecordings_fromdb_done":
					{
						CommunicationsHandler.getInstance().sendWebReqForCallRecordings();
					}
					break;

					/**
					 * Call recordings were added to the collection from local storage,
					 * so update the fragments. */
					case "notification_cr_fromdb_update":
					{
						// The flag marks the source of the update: false for local storage, true
						// for the server.
						updateFragmentData(false);
					}
					break;

					/**
					 * Call recordings were added to the collection from the server. */
					case "notification_callrecordings_from_server_update":
					{
						updateFragmentData(true);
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


	/**
	 * Update fragment with new updated data.*/
	private void updateFragmentData(boolean status)
	{
		// Every fragment in the manager must be a CallRecordingFragment. Any other type throws
		// ClassCastException, which only the receiver's catch handles.
		List<Fragment> fragments = getSupportFragmentManager().getFragments();
		if (fragments != null)
		{
			for (Fragment fragment : fragments)
			{
				((CallRecordingFragment) fragment).updateAdapter(status);
			}
		}
	}

}
