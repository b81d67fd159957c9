/*
 * Shows an agent's queue login/logout entries in a list that is driven by broadcasts from
 * WSNotification. On creation it registers one receiver for three queue notifications. It then
 * loads the details from local storage and requests them from the server, both keyed by the
 * "agentname" extra of the host activity's intent. A db-update broadcast carries the rows as
 * ContentValues, and a new adapter is built from them on the UI thread. A server-update broadcast
 * reloads local data and hides the progress indicator, and a server-again broadcast repeats the
 * server request.
 */
package com.veldarix.mobile.fragment.ulm;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMAgentQueuesAdapter;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMAgentGroupsFragment extends Fragment {

    String TAG = ULMAgentInfoFragment.class.getCanonicalName();

    private View rootView;
    private RecyclerView groupsRecyclerView;
    private ULMAgentQueuesAdapter ulmAgentQueuesAdapter;

    /**
     * Dispatches on the "METHOD" extra, and methods it does not list are ignored. A missing METHOD
     * makes the String switch throw, which the catch logs.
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

                    case "notification_ulm_agent_queues_db_update": {

                        // The rows come as a parcelable list of ContentValues under "ARGUMENTS". A
                        // missing list throws at size() and is logged, so no update is posted.
                        final ArrayList<ContentValues> arrayLists = intent.getParcelableArrayListExtra("ARGUMENTS");
                        WSLog.writeInfoLog(TAG, "arrayLists ::::::::: " + arrayLists.size());
                        // The adapter and view changes are posted to the UI thread through the
                        // host activity. If the fragment is detached, getActivity() returns null
                        // and the resulting exception is logged.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAdapter(arrayLists);
                                //Setup the Adapter here
                            }
                        });
                        // Calls clearLoginLogout on the interface exposed by whichever adapter the
                        // field holds when this line runs.
                        ulmAgentQueuesAdapter.ulmLoginLogoutInterface.clearLoginLogout();
                        break;
                    }

                    case "notification_ulm_agent_queues_server_update": {
                        // Handles the server's reply: local data is re-read and the sticky loader
                        // shown by loadDatafromServer is dismissed.
                        loadLocalData();
                        LoadingIndicator.getLoader().hideProgress();
                        break;
                    }

                    case "notification_ulm_agent_queues_server_again": {
                        // Issues another server request, which also shows the sticky loader again.
                        loadDatafromServer();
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
            rootView = inflater.inflate(R.layout.ulm_agent_groups, container, false);
            setHasOptionsMenu(true);
            // Registration comes before the two loads below so that notifications they trigger
            // already find the receiver in place.
            registerNotifications();
            groupsRecyclerView = rootView.findViewById(R.id.recyclerview_ulm_gents_groups);
            // This is valid because the list's size does not depend on its adapter's contents.
            groupsRecyclerView.setHasFixedSize(true);
            groupsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            loadLocalData();
            loadDatafromServer();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateView] : " + e);
        }
        return rootView;
    }

    public void loadLocalData(){

        // Both loaders do nothing when the intent has no "agentname", so the list stays empty and
        // no progress indicator appears.
        if(getActivity().getIntent().getStringExtra("agentname") != null)
        ULMHandler.getInstance().loadAgentLoginLogoutDetails(getActivity().getIntent().getStringExtra("agentname"));
    }

    public void loadDatafromServer(){
        if(getActivity().getIntent().getStringExtra("agentname") != null){
        ULMHandler.getInstance().getLoginLogoutDetailsFromServer(getActivity().getIntent().getStringExtra("agentname"));
        // The sticky indicator stays up until a server-update broadcast hides it.
        LoadingIndicator.getLoader().showProgressSticky(getActivity(),"Please wait",null);
        }
    }

    /**
     * Builds a new adapter on each call instead of updating the old one. An empty list shows the
     * permission message and still installs an empty adapter, while a non-empty list hides that
     * message.
     */
    public void updateAdapter(ArrayList<ContentValues> arrayLists){
        try {
            if(arrayLists.size() <= 0){
                rootView.findViewById(R.id.tv_login_logout_permission).setVisibility(View.VISIBLE);
            }else{
                rootView.findViewById(R.id.tv_login_logout_permission).setVisibility(View.GONE);
            }
            ulmAgentQueuesAdapter = new ULMAgentQueuesAdapter(getActivity());
            ulmAgentQueuesAdapter.updateList(arrayLists);
            groupsRecyclerView.setAdapter(ulmAgentQueuesAdapter);
            ulmAgentQueuesAdapter.notifyDataSetChanged();

        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Makes the save action visible while this fragment's menu is prepared;
        // setHasOptionsMenu(true) in onCreateView enables this callback.
        menu.findItem(R.id.menu_save).setVisible(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is removed only here, so it stays registered across view recreation until
        // the fragment itself is destroyed.
        unRegisterNotifications();
    }

    private void registerNotifications() {
        try {

            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_agent_queues_db_update");
            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_agent_queues_server_update");
            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver, "notification_ulm_agent_queues_server_again");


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
