/*
 * Hosts the ListView for one calls tab and refreshes it when "notification_ulm_calls_info_update"
 * is broadcast. onCreateView registers the receiver, inflates the layout, reads the tab position
 * from the "TABNAME" argument into iTabPos, shows the list and calls updateAdapter. The receiver
 * posts the same updateAdapter call to the UI thread. onDestroy calls stopTimer and then
 * unregisters the receiver.
 */
package com.veldarix.mobile.fragment.ulm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.veldarix.mobile.adapters.ulm.ULMCallsAdapter;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class ULMCallsFragment extends Fragment {

    String TAG = ULMCallsFragment.class.getCanonicalName();

    public ListView listView = null;
    private ULMCallsAdapter ulmCallsAdapter = null;
    /**
     * Holds the "TABNAME" argument read in onCreateView, and stays 0 if reading it fails.
     */
    private int iTabPos = 0;
    private View view = null;

    private BroadcastReceiver ulmAgentsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ULMLoggedInAgentsFragment.ulmAgentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                final String strMethod = intent.getStringExtra("METHOD");
                final String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

                switch (strMethod) {

                    // Any other METHOD value is ignored. A missing METHOD throws in the switch and
                    // is logged.
                    case "notification_ulm_calls_info_update": {

                        // Posted through the host activity so the list work runs on the UI thread.
                        // A detached fragment has no activity, and the resulting exception is
                        // logged.
                        getActivity().runOnUiThread(() -> {

                            updateAdapter();
                        });
                        break;
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The receiver is registered before inflation, so it is in place even if a later step
            // in this block throws.
            registerNotifications();
            view = inflater.inflate(R.layout.ulm_buddy_calls, container, false);
            listView = view.findViewById(R.id.listView);
            // Missing arguments throw here, which is logged. The list is then not made visible,
            // updateAdapter is skipped, and the view inflated so far is still returned.
            iTabPos = this.getArguments().getInt("TABNAME");

            listView.setVisibility(View.VISIBLE);
            updateAdapter();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onCreateView :: " + e);
        }
        return view;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        // Runs after super.onDestroy, and its own try lets a failure in stopTimer or in
        // unregistering be logged without propagating.
        try {

            stopTimer();
            unRegisterNotifications();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onDestroy :: " + e);
        }
    }



    private void stopTimer() {
    }

    private void registerNotifications() {

        try {

            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_calls_info_update");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications() {

        try {
            WSNotification.getInstance().unRegisterNotification(ulmAgentsBroadcastReceiver);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * Called both from onCreateView and from the receiver on the UI thread, so all list refresh
     * work belongs here.
     */
    public void updateAdapter(){

    }
}
