package com.veldarix.mobile.fragment.smartbox;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.smartbox.CommunicationsAdapter;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.uiactivity.smartbox.PlayerActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * CallRecordingFragment View
 * <p> contains the list of Call RecordingFragment View and Play the record 
 * options.</p>
 */
public class CallRecordingFragment extends Fragment implements AdapterView.OnItemSelectedListener {

	String TAG = CallRecordingFragment.class.getCanonicalName();

	/** the type of inbound record type */
	public static int INBOUND = 1;

	/** the type of out bound result type */
	public static int OUTBOUND;

	/** the rootview of the layout */
	private View view = null;

	/** the recyclerview used in the layout */
	private RecyclerView mRecyclerView = null;

	/** the call recording adapter object for activity */
	private CommunicationsAdapter communicationsAdapter = null;

	/** the call recording type  values */
	private static final String[] inboundTypes = { "ACD", "Non ACD" };
	/**
	 * Any tab position other than INBOUND (1) gets this list; OUTBOUND keeps its default of 0.
	 */
	private static final String[] outboundTypes = { "Non ACD", "Conference" };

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

			LinearLayoutManager mLayoutManager = new LinearLayoutManager(
					getActivity());
			mRecyclerView.setLayoutManager(mLayoutManager);

			// The caller must pass "tabposition". Without arguments this throws, the rest of the
			// setup is skipped and the spinner gets no adapter.
			iTabPos = getArguments().getInt("tabposition");
			Spinner dropdown = (Spinner) view
					.findViewById(R.id.dropdownlist);
			dropdown.setVisibility(View.VISIBLE);
			ArrayAdapter<String> dataAdapter;
			if (iTabPos == INBOUND) {

				String[] shownTypes = inboundTypes;
				if (!UCCHelper.getInstance().isFeatureEnabled("ulm_acd_section")) {
					// Only this instance's spinner lists Non ACD alone.
					shownTypes = new String[]{"Non ACD"};
				}

				// Creating adapter for spinner; an entry's id is its place in inboundTypes, so
				// Non ACD keeps its recording subtype when listed alone.
				dataAdapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, shownTypes) {
					@Override
					public long getItemId(int position) {
						return Arrays.asList(inboundTypes).indexOf(getItem(position));
					}
				};
			} else {
				dataAdapter = new ArrayAdapter<String>(getActivity(),
						android.R.layout.simple_spinner_item, outboundTypes);
			}

			dataAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropdown.setAdapter(dataAdapter);
			// Once the adapter is set, the spinner reports its first selection through
			// onItemSelected, which refreshes the list again after onActivityCreated.
			dropdown.setOnItemSelectedListener(this);

		} catch (Exception e) {
			// Only logs; the view is returned as far as it was built.
			WSLog.writeErrLog(TAG,
					"Exception in  onCreateView ------------- ");
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		updateAdapter(false);
	}

	/**
	 * update the adapter layout view
	 * 
	 * @param force
	 *            the boolean variable
	 */
	public void updateAdapter(boolean force) {
		try {
			WSLog.writeInfoLog(TAG, "[updateAdapter] ---- iTabPos :: "
					+ iTabPos);
			// The bar is hidden once any recordings are loaded or when forced. The first refresh
			// passes false, so the bar stays up while the map is empty.
			if (CommunicationsHandler.getInstance().getCallRecordingsMap()
					.size() > 0 || force) {
				ProgressBar mProgressBar = (ProgressBar) view
						.findViewById(R.id.progressbar);
				mProgressBar.setVisibility(View.GONE);
			}
			ArrayList<ContentValues> alCRList = new ArrayList<ContentValues>();
			Spinner dropdown = (Spinner) view.findViewById(R.id.dropdownlist);
			// The selected item id is the recording subtype, e.g. 1 for Non ACD on the inbound
			// tab.
			alCRList.addAll(CommunicationsHandler.getInstance()
					.getSelectedRecordings(iTabPos,
							(int) dropdown.getSelectedItemId()));
			// The adapter is created once and reused; later refreshes only swap its data and
			// notify.
			if (communicationsAdapter == null) {
				communicationsAdapter = new CommunicationsAdapter(this, 27,
						getActivity());
				communicationsAdapter.updateAdapterData(alCRList);
				mRecyclerView.setAdapter(communicationsAdapter);
			} else {
				communicationsAdapter.updateAdapterData(alCRList);
				communicationsAdapter.notifyDataSetChanged();
			}
			// An empty result shows the no-recordings text instead of a blank list.
			if (communicationsAdapter.getItemCount() <= 0) {
				((TextView) view.findViewById(R.id.txt_nofiles_todisplay))
						.setVisibility(View.VISIBLE);
				((TextView) view.findViewById(R.id.txt_nofiles_todisplay))
						.setText(R.string.no_callrec_to_display);
			} else {
				((TextView) view.findViewById(R.id.txt_nofiles_todisplay))
						.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);
		}
	}

	/**
	 * perform the play call reoding
	 * 
	 * @param iPosition
	 *            the integer value
	 * @param cvCallrec
	 *            the content value
	 */
	public void playCallRecording(int iPosition, ContentValues cvCallrec) {
		try {
			// Player type defaults to 1 when the recording carries no rec_format.
			int nPlayerType = 1;
			if (cvCallrec.containsKey("rec_format")) {
				nPlayerType = cvCallrec.getAsInteger("rec_format");
			}
			Spinner dropdown = (Spinner) view.findViewById(R.id.dropdownlist);
			Intent playerIntent = new Intent(getActivity(), PlayerActivity.class);
			// crtype is the same item id used to select the list, so the player gets the same
			// subtype.
			playerIntent.putExtra("crtype",
					(int) dropdown.getSelectedItemId());
			playerIntent.putExtra("PLAYER_TYPE", nPlayerType);
			playerIntent.putExtra("tab", iTabPos);
			playerIntent.putExtra("position", iPosition);
			playerIntent.putExtra("iscallrecording", true);
			playerIntent.putExtra("contentvalues", cvCallrec);
			playerIntent.putExtra("type", "callrecordings");
			startActivity(playerIntent);

		} catch (Exception exception) {
			WSLog.writeErrLog(TAG, "[playCallRecording] Exception :: "
					+ exception);
		}
	}

	/**
	 * perform the delete call recordings
	 */
	public void deleteCallRecordings() {
		try {

			// Nothing can be selected before the adapter exists, so there is nothing to delete.
			if (communicationsAdapter == null) {
				return;
			}

			ArrayList<ContentValues> alSelectedRecordings = communicationsAdapter
					.getWSCab().getItems();
			CommunicationsHandler.getInstance().sendWebReqForCallRecordingsDelete(
							alSelectedRecordings);
			// The loader is shown after the delete request has been sent.
			LoadingIndicator.getLoader().showProgress(getActivity(),
					"Deleting...", TAG);

		} catch (Exception exception) {
			WSLog.writeErrLog(TAG, "[deleteCallRecordings] Exception :: "
					+ exception);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
							   long id) {
		try {

			updateAdapter(false);

		} catch (Exception exception) {
			WSLog.writeErrLog(TAG, "[onItemSelected] Exception :: "
					+ exception);
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
