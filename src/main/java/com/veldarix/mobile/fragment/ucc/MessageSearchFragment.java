/*
 * Shows message search results in a list. onCreateView builds the views and registers a receiver
 * for the search-complete notification, and onActivityCreated creates the StreamsAdapter once and
 * starts an empty search. searchMessages reruns the search through that adapter. When the
 * notification arrives, the receiver hides the progress bar and shows either the list or the
 * no-item text, based on the adapter's item count. The receiver stays registered until onDestroy.
 */
package com.veldarix.mobile.fragment.ucc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ucc.StreamsAdapter;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class MessageSearchFragment extends Fragment  {

	String TAG = MessageSearchFragment.class.getCanonicalName();

	/** the adapter of the layout view */
	public MessageSearchFragment adapter = null;

	/** the rootview of the layout view */
	View rootView = null;

	/** the recyclerview used in the layout */
	private RecyclerView mRecyclerView;
	/**
	 * Set in onCreateView and null before it, which is why setUserVisible checks these views
	 * before touching them.
	 */
	private ProgressBar mProgressBar;
	private TextView mNoItemFound;

	/** the streamsadapter object */
	public StreamsAdapter streamsAdapter = null;

	/** string value */
	public String strSearchMsg = "";

	/**
	 * Broadcast receiver for listen the notification from handlers to update the fragment view adapter
	 */
	private BroadcastReceiver searchBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String notificationType = intent.getStringExtra("METHOD");
			switch (notificationType) {

				// Only this notification name is handled, matching the single name passed to
				// registerNotification.
				case "notification_search_complete":
					setUserVisible(true);
					break;

				default:
			}
		}
	};

	/**
	 * Update Search text
	 * @param searchText
	 */
	public void setSearchText(String searchText){
		strSearchMsg = searchText;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		try{
			// The inflated view is not attached here (false); the fragment framework adds the
			// returned rootView to the container.
			rootView = inflater.inflate(R.layout.messagesearch_view, container, false);

			mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_search_data);
			mProgressBar = (ProgressBar) rootView.findViewById(R.id.pb_message_search);
			mNoItemFound = (TextView) rootView.findViewById(R.id.tv_no_item_found);
			mRecyclerView.setHasFixedSize(true);
			mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			// Runs on every view creation, but registerNotifications unregisters first, so the
			// receiver is never registered twice.
			registerNotifications();
			// origin is only logged. If the fragment has no arguments this throws, and the catch
			// logs it after the views are already set up.
			String strOrigin = getArguments().getString("origin");
			WSLog.writeInfoLog(TAG, "onCreateView strOrigin ::: " + strOrigin +" :: isShowing : "+mRecyclerView.isShown());
		}catch (Exception ex){
			WSLog.writeErrLog(TAG, "Exception in onCreateView :: "+ex);
		}
		return rootView;
	}

	/**
	 * perform the search messages operation
	 * 
	 * @param searchVal
	 *            the value as string
	 * @param tabPos
	 *            the tab position
	 */
	public void searchMessages(String searchVal, int tabPos) {
		try {
			// Uses the same type value 3 as the initial search. Before onActivityCreated,
			// streamsAdapter is null, so the call throws and is only logged; no search happens.
			streamsAdapter.searchContacts(searchVal, 3, tabPos);
		} catch (Exception exception) {
			WSLog.writeErrLog(TAG, "[searchMessages] Exception :: " + exception);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState); 
		try{ 
			WSLog.writeInfoLog(TAG,"onActivityCreated :::::::::::::: "
							+ streamsAdapter);

			// The adapter is created once and set on each new view. The initial search uses an
			// empty text and tab 0.
			if (streamsAdapter == null) {
					// The adapter field lives with the fragment, so it survives a view rebuild;
					// only the first pass starts the empty search on tab 0.
					this.streamsAdapter = new StreamsAdapter(getActivity());
					mRecyclerView.setAdapter(streamsAdapter); 
					streamsAdapter.searchContacts("", 3, 0);
			} else {
					mRecyclerView.setAdapter(streamsAdapter);
			}
		}catch(Exception e){
			WSLog.writeErrLog(TAG, "inside onActivityCreated ------->" + e);
		}
	}

	
	/**
	 * Hide the progress and show either the results or the no item view
	 * @param isVisible
	 */
	private void setUserVisible(boolean isVisible) {
		if (isVisible) {
			try {
				String strOrigin = getArguments().getString("origin");
				// A search-complete notification can arrive before onCreateView has found these
				// views; in that case nothing is changed.
				if (mRecyclerView == null || mNoItemFound == null) {
					WSLog.writeErrLog(
							TAG,
							"[setUserVisibleHint] and mRecyclerView =  "
									+ mRecyclerView + ", mNoItemFound = "
									+ mNoItemFound);
					return;
				}
				if (mProgressBar != null){
					mProgressBar.setVisibility(View.GONE);
				}
				// A missing adapter is treated as zero results, so the no-item text is shown.
				if (streamsAdapter != null && streamsAdapter.getItemCount() > 0){
					mRecyclerView.setVisibility(View.VISIBLE);
					mNoItemFound.setVisibility(View.GONE);
				} else {
					mRecyclerView.setVisibility(View.GONE);
					mNoItemFound.setVisibility(View.VISIBLE);
				}
				WSLog.writeErrLog(TAG, "isVisibleToUser " + isVisible
						+ " :: " + strOrigin + " :: "
						+ streamsAdapter.getItemCount() + " :: "
						+ mRecyclerView.isShown());
			} catch (Exception ex) {
				WSLog.writeErrLog(TAG, "[setUserVisibleHint] Exception " + ex);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering here, not when the view is destroyed, means notifications keep reaching
		// the last views built until the fragment itself ends.
		unRegisterNotifications();
	}

	/**
	 * Register for notifications
	 */
	private void registerNotifications() {
		try {
			// Clears any earlier registration of the same receiver; a failure is logged and the
			// registration below is skipped.
			unRegisterNotifications();
			WSNotification.getInstance().registerNotification(
					searchBroadcastReceiver, "notification_search_complete");
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);
		}
	}

	/**
	 * UnRegister for notifications
	 */
	private void unRegisterNotifications() {
		try {
			WSNotification.getInstance().unRegisterNotification(
					searchBroadcastReceiver);
		} catch (Exception ex) {
			WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);
		}
	}
}
