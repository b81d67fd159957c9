/*
 * Shows a live call-monitoring home screen: queue groups in an expandable list, plus non-ACD and
 * connect call lists in recycler views, each with a count summary. A broadcast receiver is
 * registered in onCreate and removed in onDestroy. It maps incoming notification method names to
 * refresh routines, and most of these are posted to the UI thread through the activity saved in
 * onAttach. All data is read from the ULMHandler singleton's selected-queue list and call maps.
 * Adapters are created lazily on the first refresh, then reused and notified, and are dropped with
 * the view so the next view gets fresh ones. Changes in menu visibility start or stop the non-ACD
 * adapter's timer.
 */
package com.veldarix.mobile.fragment.ulm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMCommonAdapter;
import com.veldarix.mobile.adapters.ulm.ULMPerQueueAdapter;
import com.veldarix.mobile.customwidgets.CustomTextView;
import com.veldarix.mobile.helper.UCCHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.ulm.ULMFilterActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMPerQueueActivity;
import com.veldarix.mobile.uiactivity.ulm.ULMQueueInfoActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class ULMHomeFragment extends Fragment {

    private final String TAG = ULMHomeFragment.class.getCanonicalName();

    /**
     * Adapter for the non-ACD call list in rv_nonacd_calls. It also owns a timer, which is started
     * when the fragment becomes menu-visible with calls present and stopped when hidden, when the
     * call map empties, or when the view is destroyed.
     */
    private ULMCommonAdapter ulmCommonAdapter = null;
    /**
     * Adapter for the connect call list in rv_connect_calls, created on the first connect refresh
     * and reused after that.
     */
    private ULMCommonAdapter connectULMAdapter = null;
    private View rootView;
    private RecyclerView ulmCallsrecyclerView;
    /**
     * Rebuilt by setGridLayout on every non-ACD refresh and handed to the existing adapter, so the
     * adapter and the recycler view share the same manager.
     */
    private GridLayoutManager gridLayoutManager;
    /**
     * Saved in onAttach and used by the receiver for runOnUiThread. The cast means the host
     * context must be an Activity, or attach throws ClassCastException.
     */
    private Activity activityContext = null;

    /**
     * Created on the first updateAdapter call and bound to the expandableListView of the view
     * current at that time.
     */
    private ULMPerQueueAdapter ulmPerQueueAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activityContext = (Activity) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Registering here rather than in onCreateView keeps the receiver alive across view
            // recreation until onDestroy. A broadcast that arrives while there is no view finds
            // rootView null, and the refresh methods catch and log the exception.
            registerNotifications();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + ex);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            // Inflating without a parent means the root's own layout attributes are not turned
            // into layout params.
            rootView = inflater.inflate(R.layout.ulm_home, null);

            View viewAllQueues = rootView.findViewById(R.id.rl_all_queues);
            setOnclickAllQueues(viewAllQueues);

            View viewQueueFilter =  rootView.findViewById(R.id.iv_queue_filter);
            setOnClickQueueFilter(viewQueueFilter);

            View viewOptions =  rootView.findViewById(R.id.iv_view_options);
            setOnClickViewOptions(viewOptions);

            View infoIcon =  rootView.findViewById(R.id.iv_info);
            setInfoOnClickListener(infoIcon);

            // For OpenSIP users the queue section may be hidden, depending on a feature flag; see
            // validateUIForOpenSIPUser.
            if(SoftPhoneHandler.getInstance().isOpenSipUser()){
                validateUIForOpenSIPUser();
            }

            // handleExpandAndCollapse toggles visibility, so calling it once at creation flips the
            // layout's state. A list declared visible starts collapsed with the expand icon, and a
            // hidden one starts expanded.
            View nonAcdExpandView =  rootView.findViewById(R.id.rv_nonacd_calls);
            ImageView nonACDArrowImg = (ImageView) rootView.findViewById(R.id.ivNonAcdCall);
            handleExpandAndCollapse(nonAcdExpandView, nonACDArrowImg);

            // Tapping the section header toggles the same list and arrow again.
            View nonAcdOnClickView =  rootView.findViewById(R.id.rl_non_acd_section);
            setNonAcdOnClickListener(nonAcdOnClickView);

            View connectCallsClickView =  rootView.findViewById(R.id.rl_connect_activity_section);
            setConnectCallActivityOnClickListener(connectCallsClickView);

            View connectCallsView =  rootView.findViewById(R.id.rv_connect_calls);
            ImageView connectCallsArrowImg = (ImageView) rootView.findViewById(R.id.ivConnectCall);
            handleExpandAndCollapse(connectCallsView, connectCallsArrowImg);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateView] : " + ex);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapters belong to the old views; new ones are bound to the next view. A broadcast
        // until then hits a null rootView, so no adapter is bound to the old view.
        if (ulmCommonAdapter != null)
            ulmCommonAdapter.stopTimer();
        rootView = null;
        ulmCommonAdapter = null;
        connectULMAdapter = null;
        ulmPerQueueAdapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver stops getting broadcasts only
        // when the fragment itself is destroyed, not when its view is.
        WSNotification.getInstance().unRegisterNotification(ulmHomeBroadcastReceiver);
    }

    private void validateUIForOpenSIPUser() {
        /**
        * Hides the selected queue details
        * if the 'ulm_acd_section' feature is not enabled
        */
        try {
            if(!UCCHelper.getInstance().isFeatureEnabled("ulm_acd_section")){
                // rootView must already be inflated; this method is only reached from onCreateView
                // after inflation.
                CustomTextView ulmTitle = (CustomTextView) rootView.findViewById(R.id.tv_visibilty_title);
                ulmTitle.setText(getString(R.string.summary_call_activity));

                View iv_queue_filter =  rootView.findViewById(R.id.iv_queue_filter);
                iv_queue_filter.setVisibility(View.GONE);

                View iv_view_options =  rootView.findViewById(R.id.iv_view_options);
                iv_view_options.setVisibility(View.GONE);

                View rl_all_queues =  rootView.findViewById(R.id.rl_all_queues);
                rl_all_queues.setVisibility(View.GONE);

                View expandableListView =  rootView.findViewById(R.id.expandableListView);
                expandableListView.setVisibility(View.GONE);

                View llPerQueueLayout =  rootView.findViewById(R.id.llPerQueueLayout);
                llPerQueueLayout.setVisibility(View.GONE);
            }
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "[validateUIForOpenSIPUser] Exception: "+ex);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        try {
            // On becoming menu-visible, the sidebar is told to update, the queues are reloaded
            // from the database, and the non-ACD timer restarts only if there are non-ACD calls.
            // This matches updateNonACDCallsAdapter, which stops the timer once that map is empty.
            if (menuVisible) {

                /* Send notification to update sidebar buttons */
                WSNotification.getInstance().sendNotification("notification_sb_status_update", "false");
                this.setHasOptionsMenu(true);
                ULMHandler.getInstance().loadULMQueuesFromDB();
                if (ulmCommonAdapter != null) {
                    if (!ULMHandler.getInstance().getNonAcdCallsMap().isEmpty()) {
                        ulmCommonAdapter.startReStartTimer();
                    }
                }

            } else {

                // When the fragment stops being menu-visible, the timer stops so no ticks run
                // while it is hidden.
                if (ulmCommonAdapter != null)
                    ulmCommonAdapter.stopTimer();

            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in setUserVisibleHint :: " + ex);
        }
    }

    public void setInfoOnClickListener(View infoIcon) {
        try {
            infoIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ULMQueueInfoActivity.class);
                    startActivity(intent);
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setInfoOnClickListener] Exception :: " + ex);
        }
    }

    public void setOnClickQueueFilter(View viewQueueFilter) {
        try {
            viewQueueFilter.setOnClickListener(view -> {
                    /* Starting ULM Filter activity */
                Intent intent = new Intent(getActivity(), ULMFilterActivity.class);
                // req_type tells ULMFilterActivity which request opened it: 1 from the queue
                // filter icon, 2 from the view options icon.
                intent.putExtra("req_type", 1);
                startActivity(intent);
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onClickQueueFilter] Exception :: " + ex);
        }
    }

    public void setOnClickViewOptions(View viewOptions) {
        try {
            viewOptions.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), ULMFilterActivity.class);
                intent.putExtra("req_type", 2);
                startActivity(intent);
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[onClickViewOptions] Exception :: " + ex);
        }
    }

    public void setOnclickAllQueues(View viewAllQueues) {
        try {
            viewAllQueues.setOnClickListener(view -> {
                Intent intent = new Intent(getActivity(), ULMPerQueueActivity.class);
                startActivity(intent);
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onClickAllQueues] : " + ex);
        }
    }

    public void setNonAcdOnClickListener(View viewNonAcdView) {

        try {

            viewNonAcdView.setOnClickListener(view -> {
                // The views are looked up again at click time from rootView, which is the view
                // that holds the clicked header.
                View rvNonAcdCalls = rootView.findViewById(R.id.rv_nonacd_calls);
                ImageView nonAcdImgView = (ImageView) rootView.findViewById(R.id.ivNonAcdCall);

                handleExpandAndCollapse(rvNonAcdCalls, nonAcdImgView);
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setConnectCallActivityOnClickListener] Exception :: " + e);
        }

    }

    public void setConnectCallActivityOnClickListener(View viewConnectCallActivity) {
        try {

            viewConnectCallActivity.setOnClickListener(view -> {
                View rvConnectCalls = rootView.findViewById(R.id.rv_connect_calls);
                ImageView connectCallImgView = (ImageView) rootView.findViewById(R.id.ivConnectCall);
                handleExpandAndCollapse(rvConnectCalls, connectCallImgView);
            });

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setConnectCallActivityOnClickListener] Exception :: " + ex);
        }
    }

    /**
     * Flips between VISIBLE and GONE and swaps the arrow icon. Any state other than VISIBLE,
     * including INVISIBLE, is treated as collapsed and becomes visible with the collapse icon.
     */
    private void handleExpandAndCollapse(View rvConnectCallsView, ImageView connectCallImg) {
        if (rvConnectCallsView.getVisibility() == View.VISIBLE) {
            rvConnectCallsView.setVisibility(View.GONE);
            connectCallImg.setImageResource(R.drawable.expand);
        } else {
            rvConnectCallsView.setVisibility(View.VISIBLE);
            connectCallImg.setImageResource(R.drawable.collapse);
        }
    }

    /**
     * Refreshes the call-monitor button, then shows the selected queues except the non-ACD entry.
     * The first group is expanded after every refresh whenever at least one group exists.
     */
    public void updateAdapter() {
        try {
            showCallMonitorFrom();
            ULMGroupsExpandableView listView = (ULMGroupsExpandableView) rootView.findViewById(R.id.expandableListView);

            // Copying into a new LinkedHashMap keeps the handler's order while letting the removal
            // below leave the handler's own map untouched.
            LinkedHashMap queueList = new LinkedHashMap<>(ULMHandler.getInstance().getSelectedQueueList());
            // The non-ACD entry is dropped because those calls are shown in their own section
            // below.
            queueList.remove("ulm_non_acd_list");

            if (ulmPerQueueAdapter == null) {
                ulmPerQueueAdapter = new ULMPerQueueAdapter(getActivity(), this, listView);
                ulmPerQueueAdapter.updatePerQueueDetails(queueList);
                listView.setAdapter(ulmPerQueueAdapter);

            } else {
                ulmPerQueueAdapter.updatePerQueueDetails(queueList);
                ulmPerQueueAdapter.notifyDataSetChanged();
            }

            if(ulmPerQueueAdapter!=null){
                if(ulmPerQueueAdapter.getGroupCount()>0){
                    listView.expandGroup(0);
                }
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + ex);
        }
    }

    /**
     * The finally block makes the connect list refresh even when setting the count fails, for
     * example when rootView is null.
     */
    private void updateConnectCallsCountSummary() {
        try {

            int connectCallsCount = ULMHandler.getInstance().getConnectCallsMap().size();
            TextView tvConnectCallCount = (TextView) rootView.findViewById(R.id.tv_connect_calls_count);
            // Concatenating with an empty string passes a String, since setText(int) would treat
            // the count as a resource id.
            tvConnectCallCount.setText("" + connectCallsCount);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [updateConnectCallsCountSummary] : " + ex);
        } finally {
            updateConnectCallsAdapter();
        }
    }

    /**
     * Each call installs a new single-span GridLayoutManager on rv_connect_calls and fills the
     * adapter from the connect-call map. The adapter is created on the first call and then reused
     * and notified.
     */
    public void updateConnectCallsAdapter() {
        try {
            RecyclerView ulmCallsRV = (RecyclerView) rootView.findViewById(R.id.rv_connect_calls);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            gridLayoutManager.setSpanSizeLookup(onSpanSizeLookup);
            ulmCallsRV.setLayoutManager(gridLayoutManager);

            ArrayList<ContentValues> conlist = new ArrayList<>();
            // Items follow the iteration order of the handler's connect-call map.
            conlist.addAll(ULMHandler.getInstance().getConnectCallsMap().values());

            if (connectULMAdapter == null) {
                connectULMAdapter = new ULMCommonAdapter(getActivity(), gridLayoutManager, ulmCallsRV, 0);
                connectULMAdapter.updateConnectAdapter(conlist);

                ulmCallsRV.setAdapter(connectULMAdapter);
            } else {

                connectULMAdapter.updateConnectAdapter(conlist);
                connectULMAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateConnectCallsAdapter] Exception :: " + ex);
        }
    }

    /**
     * Every item takes one span of a one-column grid, so the grid lays out as a single vertical
     * list.
     */
    GridLayoutManager.SpanSizeLookup onSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) throws IllegalArgumentException {

            return 1;
        }
    };

    /**
     * The count is set and the call-monitor button refreshed first; the finally block still
     * rebuilds the list if either step throws.
     */
    private void updateNonACDCallsCountSummary() {

        try {

            int nonAcdCallsCount = ULMHandler.getInstance().getNonAcdCallsMap().size();
            TextView tvNonAcdCallsCount = (TextView) rootView.findViewById(R.id.tv_non_acd_calls_count);
            tvNonAcdCallsCount.setText("" + nonAcdCallsCount);
            showCallMonitorFrom();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [updateNonACDCallsCountSummary] : " + ex);
        } finally {
            updateNonACDCallsAdapter();
        }
    }

    /**
     * Rebuilds the non-ACD list from the handler's map. When the map is empty, the existing
     * adapter's timer is stopped first; it is restarted only from setMenuVisibility.
     */
    public void updateNonACDCallsAdapter() {
        try {
            if (ulmCommonAdapter != null) {
                if (ULMHandler.getInstance().getNonAcdCallsMap().size() <= 0) {
                    ulmCommonAdapter.stopTimer();
                }
            }
            ulmCallsrecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_nonacd_calls);
            ulmCallsrecyclerView.setHasFixedSize(true);

            // This must come after the lookup above, because setGridLayout reads the
            // ulmCallsrecyclerView field.
            setGridLayout();

            ArrayList<ContentValues> list = new ArrayList<>();
            list.addAll(ULMHandler.getInstance().getNonAcdCallsMap().values());

            if (ulmCommonAdapter == null) {

                ulmCommonAdapter = new ULMCommonAdapter(getActivity(), gridLayoutManager, ulmCallsrecyclerView, 0);
                ulmCommonAdapter.updateAdapter(list, true);

                ulmCallsrecyclerView.setAdapter(ulmCommonAdapter);
            } else {
                ulmCommonAdapter.updateAdapter(list, true);
                ulmCommonAdapter.notifyDataSetChanged();
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateNonACDCallsAdapter] Exception :: " + ex);
        }
    }

    /**
     * Installs a fresh one-column manager on the non-ACD recycler view and gives it to an existing
     * adapter, so the adapter always holds the manager that is attached.
     */
    private void setGridLayout() {
        try {

            gridLayoutManager = new GridLayoutManager(getActivity(), 1);
            gridLayoutManager.setSpanSizeLookup(onSpanSizeLookup);

            ulmCallsrecyclerView.setLayoutManager(gridLayoutManager);

            if (ulmCommonAdapter != null)
                ulmCommonAdapter.updateGridLayout(gridLayoutManager);

        } catch (IllegalArgumentException e) {
            WSLog.writeErrLog(TAG, "[setGridLayout] Exception 1 : " + e);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setGridLayout] Exception 2 : " + ex);
        }
    }


    private BroadcastReceiver ulmHomeBroadcastReceiver = new BroadcastReceiver() {

        // This shadows the fragment's TAG, so log lines from the receiver carry their own tag.
        String TAG = "ULMHomeFragment.ulmHomeBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                /* Getting Notification type */
                String strMethodType = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");

                if (WSLog.DEBUG_LEVEL > 10) {
                    WSLog.writeInfoLog(TAG, "Method " + strMethodType + ", strMessage  : " + strMessage);
                }

                // Names not listed below keep -1 and match no case. These include two registered
                // names, notification_ulm_all_queue_visibility_details and
                // notification_ulm_presense_update, so those broadcasts are only logged at high
                // debug levels. A null METHOD makes the string switch throw NullPointerException,
                // which the catch below logs.
                int broadcastType = -1;
                switch (strMethodType) {

                    case "notification_ulm_all_queues_summary":
                        broadcastType = 1;
                        break;

                    case "notification_ulm_calls_info_update":
                        broadcastType = 2;
                        break;

                    case "notification_ulm_connect_calls_info_update":
                        broadcastType = 3;
                        break;

                    case "notification_ulm_agents_dynamic_update":
                        broadcastType = 0;
                        break;

                    case "ws_notification_ulm_home_update":
                        broadcastType = 4;
                        break;

                }

                switch (broadcastType) {

                    case 1:
                    // Full refreshes and agent updates both rebuild the queue groups and the
                    // connect list in one UI-thread task.
                    case 0:

                        // The refreshes touch views, so they are posted to the activity's UI
                        // thread.
                        activityContext.runOnUiThread(() -> {
                                updateAdapter();
                                updateConnectCallsAdapter();
                        });
                        break;

                    case 2:
                        activityContext.runOnUiThread(() -> updateNonACDCallsCountSummary());
                        break;

                    case 3:
                        activityContext.runOnUiThread(() -> updateConnectCallsCountSummary());
                        break;

                    case 4:
                        // Here only the reload is started, with no view work on this thread.
                        ULMHandler.getInstance().loadULMQueuesFromDB();
                        break;
                }

            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + ex);
            }
        }

    };

    /**
     * Registers one receiver under seven method names; onReceive tells them apart by the METHOD
     * extra.
     */
    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_all_queues_summary");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_calls_info_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_all_queue_visibility_details");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_agents_dynamic_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_presense_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "ws_notification_ulm_home_update");
            WSNotification.getInstance().registerNotification(ulmHomeBroadcastReceiver, "notification_ulm_connect_calls_info_update");
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }

    /**
     * Hides the more button when call monitoring is off. Otherwise it shows the button and sets a
     * new click listener on each call, replacing the previous one.
     */
    private void showCallMonitorFrom() {

        try {
            final AppCompatImageButton ibULMMore = (AppCompatImageButton) rootView.findViewById(R.id.ibULMMore);
            if (!ULMHandler.getInstance().isCallMonitorOptionEnabled) {
                ibULMMore.setVisibility(View.GONE);
                return;

            } else {
                ibULMMore.setVisibility(View.VISIBLE);
                ibULMMore.setOnClickListener(v -> {
                    PopupMenu popup = new PopupMenu(getActivity(), ibULMMore);
                    popup.getMenuInflater().inflate(R.menu.menu_ulm_call_monitor, popup.getMenu());

                    // The helper shows the popup's menu with icons forced on. Item clicks still
                    // reach the listener set on the popup below, because that menu belongs to the
                    // popup.
                    MenuPopupHelper menuHelper = new MenuPopupHelper(getActivity(), (MenuBuilder) popup.getMenu(), ibULMMore);
                    menuHelper.setForceShowIcon(true);
                    menuHelper.show();
                    popup.setOnMenuItemClickListener(menuItem -> {
                        switch (menuItem.getItemId()) {
                            case R.id.rbMenuItemSoftPhone:
                            case R.id.rbMenuItemIPPhone1:
                            case R.id.rbMenuItemIPPhone2:
                            case R.id.rbMenuItemMobileSoftPhone:
                                // Tapping a phone item flips its check. Only a change to checked
                                // sends a save request, with the item's menu order passed through
                                // validateULMPhoneType.
                                menuItem.setChecked(!menuItem.isChecked());
                                if (menuItem.isChecked()) {
                                    int type = ULMHandler.getInstance().validateULMPhoneType(menuItem.getOrder(), false);
                                    ULMHandler.getInstance().sendReqToSaveULMCallMonitor(type);
                                }
                                break;
                            case R.id.callMonitorFrom:
                                SubMenu subMenu = menuItem.getSubMenu();
                                if (subMenu != null) {
                                    // The saved phone type is validated and then used to check the
                                    // matching radio item when the submenu opens.
                                    int phoneType = WSSharePreferences.getInstance().getIntParam("ulm_call_monitor_phone_type");
                                    phoneType = ULMHandler.getInstance().validateULMPhoneType(phoneType, true);

                                    boolean isOpenSipUser = SoftPhoneHandler.getInstance().isOpenSipUser();
                                    // The second submenu item is shown only to OpenSIP users, and
                                    // the first item's title changes to match.
                                    if (isOpenSipUser) {
                                        subMenu.getItem(1).setVisible(true);
                                        subMenu.getItem(0).setTitle("Desktop Soft Phone");
                                    } else {
                                        subMenu.getItem(1).setVisible(false);
                                        subMenu.getItem(0).setTitle("Soft Phone");
                                    }
                                    // Types 0 to 3 map to soft phone, mobile soft phone, IP phone
                                    // 1 and IP phone 2. Any other value sets no check here.
                                    switch (phoneType) {
                                        case 0:
                                            subMenu.findItem(R.id.rbMenuItemSoftPhone).setChecked(true);
                                            break;
                                        case 1:
                                            subMenu.findItem(R.id.rbMenuItemMobileSoftPhone).setChecked(true);
                                            break;
                                        case 2:
                                            subMenu.findItem(R.id.rbMenuItemIPPhone1).setChecked(true);
                                            break;
                                        case 3:
                                            subMenu.findItem(R.id.rbMenuItemIPPhone2).setChecked(true);
                                            break;
                                    }
                                }
                                break;
                        }
                        // Returning false leaves the click unconsumed, so the menu's default
                        // handling still runs, and for callMonitorFrom that opens the submenu.
                        return false;
                    });
                });
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[showCallMonitorFrom] Exception :: " + ex);
        }
    }

}
