/*
 * Hosts a list of recording options in a RecyclerView. Each time the fragment becomes visible to
 * the user it broadcasts a fetch request, and updateRecOptAdapter fills or refreshes the list from
 * a given number.
 */
package com.veldarix.mobile.fragment.ulm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMRecAdapter;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class ULMRandomRecFragment extends Fragment {

    String TAG = ULMRandomRecFragment.class.getCanonicalName();

    private View rootView = null;

    /**
     * Public so callers can reach the adapter; it stays null until the first updateRecOptAdapter
     * call.
     */
    public ULMRecAdapter ulmRecAdapter;
    private RecyclerView mRecyclerView;

    public ULMRandomRecFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        try {

            // Inflating against the container without attaching lets the root get its layout
            // params while the fragment manager adds it.
            rootView = inflater.inflate(R.layout.fragment_ulmrec, container, false);
            mRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_rec_options);
            mRecyclerView.setHasFixedSize(true);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // If getArguments is null, getString throws. The exception is logged and the view
            // inflated above is still returned.
            Bundle bundle = getArguments();
            String random = bundle.getString("origin");

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in onCreateView :: " + ex);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            try {
                // The request is sent every time the fragment becomes visible to the user, not
                // only the first time.
                WSNotification.getInstance().sendNotification("notification_ulm_rec_fetch_req", "");
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onCreateView :: " + ex);
            }
        }
    }

    /**
     * Needs onCreateView to have run, since mRecyclerView is set there; otherwise the exception is
     * logged. A new LinearLayoutManager replaces the old one on each call.
     */
    public void updateRecOptAdapter(String oldNumber) {

        try {
            mRecyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);

            // The adapter is created once; later calls reuse it, bind it to a new view if needed,
            // and notify.
            if (ulmRecAdapter == null) {
                ulmRecAdapter = new ULMRecAdapter(getActivity());
                ulmRecAdapter.updateList(oldNumber);
                mRecyclerView.setAdapter(ulmRecAdapter);

            } else {
                ulmRecAdapter.updateList(oldNumber);
                if (mRecyclerView.getAdapter() != ulmRecAdapter) {
                    mRecyclerView.setAdapter(ulmRecAdapter);
                }
                ulmRecAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateRecOptAdapter] Exception : " + ex);
        }
    }

}
