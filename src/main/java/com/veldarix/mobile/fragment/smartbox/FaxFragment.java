package com.veldarix.mobile.fragment.smartbox;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.CommunicationsAdapter;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * FaxFragment View
 * <p> It contains the FaxFragment view and the Received FaxFragment View and 
 * the Sent FaxFragment View. </p>
 */
public class FaxFragment extends Fragment {

	String TAG = FaxFragment.class.getCanonicalName();

	/** the integer values for received_fax and sent fax */
	private int RECEIVED_FAX = 1;
	private int SENT_FAX = 2;

	/** the rootview of the layout */
	private View view = null;

	/** the recyclerview used in the layout */
	private RecyclerView mRecyclerView = null;

	/** the fax adapter object for the list */
	private CommunicationsAdapter faxAdapter = null;

	/** the variable for tab pos */
	private int iTabPos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		try {
			view = inflater.inflate(R.layout.activity_communications,
					container, false);

			View toolbar = view.findViewById(R.id.toolbar_id);
			toolbar.setVisibility(View.GONE);

			mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_List);
			mRecyclerView.setHasFixedSize(true);

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);

			// Without arguments this throws; iTabPos then stays 0 and the fragment shows received
			// faxes.
			iTabPos = getArguments().getInt("tabposition");
		} catch (Exception e) {
			WSLog.writeErrLog(TAG,"Exception in  onCreateView ------------- ");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateAdapter(false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * update the adapter layout view with the faxes of the current tab
	 * (tab 0 shows received faxes, others sent faxes)
	 * 
	 * @param force
	 *            hide the progress bar even when no faxes are loaded
	 */
	public void updateAdapter(boolean force) {
		try {
			WSLog.writeInfoLog(TAG, "[updateAdapter] ---- iTabPos :: "
					+ iTabPos);
			HashMap<Integer, ArrayList<ContentValues>> alFaxMap = CommunicationsHandler
					.getInstance().getFaxesMap();
			ArrayList<ContentValues> communicationsList = new ArrayList<ContentValues>();
			// Tab 0 reads key RECEIVED_FAX (1) and any other tab reads SENT_FAX (2). A missing
			// list leaves the display empty rather than failing.
			if (iTabPos == 0) {
				if (alFaxMap.get(RECEIVED_FAX) != null) {
					communicationsList.addAll(alFaxMap.get(RECEIVED_FAX));
				}
			} else {
				if (alFaxMap.get(SENT_FAX) != null) {
					communicationsList.addAll(alFaxMap.get(SENT_FAX));
				}
			}
			// Every refresh closes the shared loader, including the Deleting... one opened by
			// deleteFaxs.
			LoadingIndicator.getLoader().hideProgress();
			// This counts map keys, not faxes. A map holding one empty list still hides the bar.
			if (alFaxMap.size() > 0 || force) {
				ProgressBar mProgressBar = (ProgressBar) view
						.findViewById(R.id.progressbar);
				mProgressBar.setVisibility(View.GONE);
			}
			// The adapter is created once; later calls only replace its data and notify.
			if (faxAdapter == null) {
				faxAdapter = new CommunicationsAdapter(this, 25, getActivity());
				faxAdapter.updateAdapterData(communicationsList);
				mRecyclerView.setAdapter(faxAdapter);
			} else {
				faxAdapter.updateAdapterData(communicationsList);
				faxAdapter.notifyDataSetChanged();
			}
			if (faxAdapter.getItemCount() <= 0) {
				((TextView) view.findViewById(R.id.txt_nofiles_todisplay))
						.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.txt_nofiles_todisplay))
						.setText(R.string.no_faxes_to_display);
			} else {
				((TextView) view.findViewById(R.id.txt_nofiles_todisplay))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);
		}
	}

	/**
	 * show the progress and send the delete request for the selected faxes
	 */
	public void deleteFaxs() {
		try {
			// Called before the adapter exists, this throws and is only logged, so no loader is
			// shown and no request is sent.
			ArrayList<ContentValues> alSelecedFaxs = faxAdapter.getWSCab()
					.getItems();
			// The loader is shown before the request is sent; updateAdapter hides it on the next
			// refresh.
			LoadingIndicator.getLoader().showProgress(getActivity(),
					"Deleting...", TAG);
			CommunicationsHandler.getInstance().sendWebReqForFaxDelete(
					alSelecedFaxs);
			clearCab();
		} catch (Exception exception) {
			WSLog.writeErrLog(TAG, "[deleteFaxs] Exception :: " + exception);
		}
	}

	/**
	 * request the faxes from the server once the local db data is read
	 */
	public void readFaxDataFromLocalDBDONE() {
		try {
			// Runs after the local database has been read and follows it with a server request.
			CommunicationsHandler.getInstance().sendWebReqForFaxes();
		} catch (Exception exception) {
			WSLog.writeErrLog(TAG,"Exception in [readFaxDataFromLocalDBDONE] :: " + exception);
		}
	}

	/**
	 * perform the clear cab data
	 */
	public void clearCab() {
		try {
			// Does nothing before the adapter exists.
			if (faxAdapter != null)
				faxAdapter.getWSCab().clearCAB();
		} catch (Exception exception) {
			WSLog.writeErrLog(TAG, "Exception in [ClearCab] :: " + exception);
		}
	}

}
