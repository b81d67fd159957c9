/*
 * Shows the details of one agent: queue names, time since login, time since going idle, and
 * recordings. onCreateView inflates the layout, registers for the details-update broadcast, and
 * asks ULMHandler to load the details using the intent's "agentname" and "tname" extras. When the
 * broadcast arrives, its first ContentValues row is applied on the UI thread by
 * updateAgentDetails. That method passes each field to its own setter, and each setter catches its
 * own exceptions, so a failure in one does not stop the others.
 */
package com.veldarix.mobile.fragment.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMAgentInfoFragment extends Fragment {

    String TAG = ULMAgentInfoFragment.class.getCanonicalName();

    View view = null;

    /**
     * Reacts only to "notification_ulm_agent_details_update". A missing METHOD extra throws in the
     * switch and is logged.
     */
    private BroadcastReceiver ulmAgentsBroadcastReceiver = new BroadcastReceiver() {

        String TAG = "ULMLoggedInAgentsFragment.ulmAgentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                final String strMethod = intent.getStringExtra("METHOD");
                final String strMessage = intent.getStringExtra("MESSAGE");
                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

                switch (strMethod) {

                    case "notification_ulm_agent_details_update": {

                        // Expects a list of ContentValues under "ARGUMENTS", of which only the
                        // first row is displayed.
                        final ArrayList<ContentValues> arrayLists = intent.getParcelableArrayListExtra("ARGUMENTS");
                        WSLog.writeInfoLog(TAG, "arrayLists ::::::::: " + arrayLists);
                        // The view update is posted through the host activity so that it runs on
                        // the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAgentDetails(arrayLists.get(0));
                            }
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
            view = inflater.inflate(R.layout.ulm_agent_info, container, false);
            // Registration comes before the load request so that a notification the request
            // triggers already finds the receiver in place.
            registerNotifications();

            // Passes the literal 18 and both intent extras straight to ULMHandler, and either
            // extra may be null.
            ULMHandler.getInstance().processToLoadULMAgentsDetails(18,getActivity().getIntent().getStringExtra("agentname"),getActivity().getIntent().getStringExtra("tname"));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateView] : " + e);
        }
        return view;
    }




    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }

    private void updateAgentDetails(ContentValues contentValues) {
        try {
            setQueueNames(contentValues.getAsString("queuenames"));
            setLoginSinceTime(contentValues.getAsString("logintime"));
            // A last-accepted value of "0" makes idle time count from login. For example,
            // lastacceptedtime "0" with logintime T shows idle since T. A missing lastacceptedtime
            // throws here, is logged, and skips setRecordings.
            if (contentValues.getAsString("lastacceptedtime").equalsIgnoreCase("0")) {
                setIdleSinceTime(contentValues.getAsString("logintime"));
            } else {
                setIdleSinceTime(contentValues.getAsString("lastacceptedtime"));
            }

            setRecordings(contentValues.getAsString("recording"));

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [updateAgentDetails] : " + e);
        }
    }

    /**
     * An empty string hides both the recordings row and its separator view, and otherwise the text
     * is shown. A null value throws and is logged.
     */
    private void setRecordings(String recording){
        try{
            if(recording.isEmpty()){
                view.findViewById(R.id.ll_recordings).setVisibility(View.GONE);
                view.findViewById(R.id.view_recordings).setVisibility(View.GONE);
            }else{
                TextView tvRecordings = view.findViewById(R.id.tv_recordings);
                tvRecordings.setText(recording);
            }

        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [setQueueNames] : " + e);
        }
    }

    private void setQueueNames(String queueNames) {
        try {
            TextView tvTextView = view.findViewById(R.id.tv_queue_names);
            tvTextView.setText(queueNames);
        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [setQueueNames] : " + e);
        }
    }

    private void setLoginSinceTime(String loginTime) {
        try {
            // A null or blank login time leaves the label as it is in the layout.
            if (loginTime != null && !loginTime.trim().isEmpty()) {
                TextView tvLoginTime = view.findViewById(R.id.tv_login_since);
                // At least four colon-separated fields are needed; fewer throw an index exception,
                // which is logged with the label unchanged. For example, "1:02:03:04" is shown as
                // "1 Day(s), 02 Hour(s), 03 Minute(s), 04 Second(s)".
                String strArray[] = ULMHandler.getInstance().getAgentDisplayTime(loginTime).split(":");
                String strDisplay = strArray[0] + " Day(s), " + strArray[1] + " Hour(s), " + strArray[2] + " Minute(s), " + strArray[3] + " Second(s)";
                tvLoginTime.setText(strDisplay);
            }
        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [setLoginSinceTime] : " + e);
        }
    }

    private void setIdleSinceTime(String idletime) {
        try {
            if (idletime != null && !idletime.trim().isEmpty()) {
                TextView tvIdleSinceTime = view.findViewById(R.id.tv_idle_since);
                String strArray[] = ULMHandler.getInstance().getAgentDisplayTime(idletime).split(":");
                // Idle time keeps the compact colon form but rejoins only the first four fields.
                // For example, "1:02:03:04" stays "1:02:03:04", and any further fields are
                // dropped.
                String strDisplay = strArray[0] + ":" + strArray[1] + ":" + strArray[2] + ":" + strArray[3];
                tvIdleSinceTime.setText(strDisplay);
            }
        }
        catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in [setIdleSinceTime] : " + e);
        }
    }

    private void registerNotifications() {
        try {

            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_agent_details_update");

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
}
