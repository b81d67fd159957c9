/*
 * Shows a vertical list of recommendation options for an ULMRecAdapter. Each time the fragment
 * becomes visible to the user, it sends the notification "notification_ulm_rec_fetch_req" with an
 * empty payload. Data arrives later through updateRecOptAdapter, which relies on onCreateView
 * having already set mRecyclerView. Exceptions in each step are logged through WSLog rather than
 * rethrown.
 */
package com.veldarix.mobile.fragment.ulm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMRecAdapter;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class ULMStaticRecFragment extends Fragment {

    String TAG = ULMStaticRecFragment.class.getCanonicalName();
    private View rootView = null;
    public ULMRecAdapter ulmRecAdapter;
    private RecyclerView mRecyclerView;


    public ULMStaticRecFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Inflated with attachToRoot false because the fragment manager attaches the returned
            // view to the container itself.
            rootView = inflater.inflate(R.layout.fragment_ulmrec, container, false);
            mRecyclerView = rootView.findViewById(R.id.rv_rec_options);
            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(mLayoutManager);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateView :: " + e);
        }
        // If inflation or lookup throws, this may return null or a view whose list has no layout
        // manager.
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The fetch request goes out only on becoming visible, not on hiding, so each visit to the
        // page can trigger a new fetch.
        if (isVisibleToUser) {
            try {
                WSNotification.getInstance().sendNotification("notification_ulm_rec_fetch_req", "");
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateView :: " + e);
            }
        }
    }

    /**
     * The adapter is created once and reused across calls; later calls replace its list and
     * refresh the rows. Before onCreateView, mRecyclerView is null and the call only logs an
     * error.
     */
    public void updateRecOptAdapter(String volunteerInfo) {
        try {

            mRecyclerView.setHasFixedSize(true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());

            mRecyclerView.setLayoutManager(mLayoutManager);
            if (ulmRecAdapter == null) {
                ulmRecAdapter = new ULMRecAdapter(getActivity());
                ulmRecAdapter.updateList(volunteerInfo);
                mRecyclerView.setAdapter(ulmRecAdapter);
            } else {
                ulmRecAdapter.updateList(volunteerInfo);
                // After the view is recreated, the new RecyclerView has no adapter, so the kept
                // adapter must be attached again.
                if (mRecyclerView.getAdapter() != ulmRecAdapter) {
                    mRecyclerView.setAdapter(ulmRecAdapter);
                }
                ulmRecAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateRecOptAdapter] Exception : " + e);
        }
    }
}
