/*
 * Lists ContentValues rows in a grid RecyclerView, either for the queue named by the "origin"
 * extra or for all queues when that extra is absent. onCreate registers one broadcast receiver,
 * builds the toolbar and grid, stores a visibility flag in shared preferences, and then asks
 * ULMHandler for the per-queue details and the missed calls. The answers come back as
 * notifications to that receiver. The first batch of data creates the adapter, and later
 * notifications only refresh it or reload it through sendLocalDaReq. The adapter's timer is
 * stopped in onPause and onDestroy and restarted in onResume. A configuration change rebuilds the
 * grid so the span lookup and the adapter use the new column count.
 */
package com.veldarix.mobile.uiactivity.ulm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.adapters.ulm.ULMCommonAdapter;
import com.veldarix.mobile.conf.ULMConstants;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.WSSharePreferences;
import com.veldarix.mobile.helper.ulm.ULMHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

public class ULMPerQueueActivity extends BaseActivity {

    String TAG                         = ULMPerQueueActivity.class.getCanonicalName();
    private       RecyclerView         receiver_ulm;
    private       ULMCommonAdapter     ulmCommonAdapter      = null;
    /**
     * Set to 1 when the activity starts with an "origin" extra and to 0 otherwise. It is read only
     * when the adapter is first created, so the adapter keeps that value for its whole life.
     */
    private       int                  iPerQueueVisibility   = 0;
    private       GridLayoutManager    gridLayoutManager;

    // Header items (view type 100) span the whole row
    GridLayoutManager.SpanSizeLookup onSpanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
        // Full-width rows take every column of the current count, and every other row takes one
        // cell. For example, with 3 columns a parent row fills its own row and the next three
        // child rows share the row below it. If the lookup throws, the row falls back to full
        // width.
        @Override
        public int getSpanSize(int position) throws IllegalArgumentException {
            try {
                return (ulmCommonAdapter.getItemViewType(position) == ULMConstants.ULM_TYPE_PARENT) ?
                        getColumnCount() : 1;

            } catch (Exception exp) {
                WSLog.writeErrLog(TAG, "[getSpanSize] Exception : " + exp);
            }
            return getColumnCount();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
		try {
			ThemeHelper.getInstance().setTheme(this);
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_ulm_perqueue);

			registerNotifications();

			setToolBarActions();

			receiver_ulm = findViewById( R.id.receiver_ulm );
			// The RecyclerView's own size does not depend on the adapter's contents, so a data
			// change does not force the view to re-measure itself.
			receiver_ulm.setHasFixedSize( true );

			// This must run before any data arrives, because updateAdapter passes
			// gridLayoutManager to the adapter's constructor.
			setGridLayout();
			// Only the presence of the extra is tested here. The preference is written in both
			// branches, so a value left by an earlier launch is always overwritten.
			if (getIntent().hasExtra("origin")){
				iPerQueueVisibility = 1;
				WSSharePreferences.getInstance().setIntParam("key_ulm_visbilty", iPerQueueVisibility);
			}else {
				WSSharePreferences.getInstance().setIntParam("key_ulm_visbilty", 0);
			}
			String queueName = getIntent().getStringExtra("origin");
			// queueName is null when there is no "origin" extra, and it is passed on unchanged.
			// The results come back through the receiver, not as a return value.
			ULMHandler.getInstance().processToLoadULMPerQueueDetails(20, queueName);
			ULMHandler.getInstance().sendRequestForACDMissedCalls(queueName);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG, "Exception [onCreate] : "+exp);
		}
    }

    /**
     * A new GridLayoutManager is built on every call. If the adapter already exists, it is given
     * the new manager so that it and the RecyclerView share the same instance.
     */
    private void setGridLayout() {
        try {
            gridLayoutManager = new GridLayoutManager(this, getColumnCount());
            gridLayoutManager.setSpanSizeLookup(onSpanSizeLookup);
            receiver_ulm.setLayoutManager(gridLayoutManager);
            if (ulmCommonAdapter != null) {
                ulmCommonAdapter.updateGridLayout(gridLayoutManager);
            }
        }catch (IllegalArgumentException exp){
            WSLog.writeErrLog(TAG, "[setGridLayout] Exception 1 : " + exp);
        }catch (Exception exp){
            WSLog.writeErrLog(TAG, "[setGridLayout] Exception 2 : " + exp);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newconfig) {
        super.onConfigurationChanged(newconfig);
        try {
            setGridLayout();
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"[onConfigurationChanged] Exception : "+exp);
        }

    }

    // One column per 320dp of screen width
    private int getColumnCount() {
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            // Converts pixels to dp. For example, 1080 px at density 3.0 gives 360 dp (1 column),
            // and 2560 px at density 2.0 gives 1280 dp (4 columns).
            float fLayoutWidth = displayMetrics.widthPixels / displayMetrics.density;

            int iColumnCount = (int) (fLayoutWidth / 320);
            // Widths under 320 dp would give 0 columns, so the count is clamped to 1.
            // GridLayoutManager rejects a span count below 1.
            return Math.max(1, iColumnCount);
        } catch (Exception exp) {
            WSLog.writeErrLog(TAG,"[getColumnCount] Exception : "+exp);
        }

        return 1;
    }

    /**
     * Repeats the details request from onCreate with the same arguments but does not ask for
     * missed calls again. The reply arrives as another visibility-details notification.
     */
    private void sendLocalDaReq(){
    	try {
			String queueName = getIntent().getStringExtra("origin");
			ULMHandler.getInstance().processToLoadULMPerQueueDetails(20, queueName);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG, "Exception [sendLocalDaReq] : "+exp);
		}
	}
	
	private void setToolBarActions(){
    	try {
			setSupportActionBar(findViewById(R.id.toolbar_id));
			getSupportActionBar().setTitle(getToolBarTitle());
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}catch (Exception exp){
			WSLog.writeErrLog(TAG,"Exception [setToolBarActions] : "+exp);
		}
	}

    /**
     * A null "origin" gives the all-queues title. Otherwise the title is the per-queue title, " -
     * ", and the queue name. If a lookup throws, the fixed "Streams" title is used.
     */
    private String getToolBarTitle() {
        try {

            String queueName = getIntent().getStringExtra("origin");
            if(queueName == null ){
                return getString(R.string.ulm_all_queues_title);
            }else{
                return getString(R.string.ulm_per_queue_title) + " - "+ getIntent().getStringExtra("origin");
            }
        } catch (Exception exp) {
        }
        return "Streams";
    }

    /**
     * The first call creates the adapter, loads the rows into it and only then attaches it to
     * receiver_ulm, so the first layout already has data. Later calls replace the adapter's rows
     * and notify it of a full change.
     */
    public void updateAdapter(final ArrayList<ContentValues> alAgentsInfo  ) {
        try {

            if( ulmCommonAdapter == null){
                ulmCommonAdapter    = new ULMCommonAdapter(this,gridLayoutManager,receiver_ulm, iPerQueueVisibility);
                ulmCommonAdapter.updateAdapter(alAgentsInfo, false);
                receiver_ulm.setAdapter(ulmCommonAdapter);
            }else{
                ulmCommonAdapter.updateAdapter(alAgentsInfo, false);
                ulmCommonAdapter.notifyDataSetChanged();
            }
        }catch (Exception exp){
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: "+exp);
        }
    }

    /**
     * Redraws whatever the adapter currently holds without passing new rows. Before the first data
     * arrives it does nothing.
     */
    public void updateAdapter() {

          try {
               if( ulmCommonAdapter != null){

                   ulmCommonAdapter.notifyDataSetChanged();
                }
          }catch (Exception exp){
           WSLog.writeErrLog(TAG,"[updateAdapter] Exception :: "+exp);
       }
    }

    /**
     * Has the same effect as updateAdapter(). It is reached from the SLA KPI notification rather
     * than the presence notification.
     */
    public void updateSLAKPIInfo() {

        try {

            if( ulmCommonAdapter != null){
                ulmCommonAdapter.notifyDataSetChanged();
             }
         }catch (Exception exp){
            WSLog.writeErrLog(TAG,"[updateSLAKPIInfo] Exception :: "+exp);
        }
     }
    
    /**
     * The receiver is unregistered before the timer stops, so no notification can reach this
     * activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        try {
            unRegisterNotifications();

            if(ulmCommonAdapter!=null)
                ulmCommonAdapter.stopTimer();
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"Exception in onDestroy :: "+exp);
        }
    }

    /**
     * The timer restarts only once data has created the adapter, so on the first resume, before
     * any data arrives, nothing happens here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        try {
            if(ulmCommonAdapter!=null){
                ulmCommonAdapter.startReStartTimer();
            }
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"Exception in onResume :: "+exp);
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        try {
            if(ulmCommonAdapter!=null)
                ulmCommonAdapter.stopTimer();
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"Exception in onPause :: "+exp);
        }
    }

    /**
     * The result of super is not used. Only the home (up) item is handled, returning true, and
     * every other item returns false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"Exception in onOptionsItemSelected : "+exp);
        }

        return false;
    }

    /**
     * Dispatches on the "METHOD" extra. A missing METHOD makes the string switch throw, and the
     * outer catch logs it.
     */
    private BroadcastReceiver ulmAgentsBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "ULMPerQueueActivity.ulmAgentsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String strMethod  = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");

                switch (strMethod) {
                    case "notification_ulm_queue_visibility_details":

                        // The list is captured as final so the Runnable can pass it to
                        // updateAdapter on the UI thread.
                        final ArrayList<ContentValues> visibilityDetails = intent.getParcelableArrayListExtra("ARGUMENTS");

                		runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAdapter(visibilityDetails);
                            }
                        });
                        break;
                    case "notification_ulm_calls_info_update":
                    case "notification_ulm_agents_dynamic_update":{
						// Both update kinds reload the queue details through sendLocalDaReq
						// instead of applying the change directly.
						runOnUiThread(()-> sendLocalDaReq());
						break;
					}
                    case "notification_ulm_presense_update":
                        updateAdapter();
                        break;
                 	case "notification_ulm_slakpi_update":
                 		updateSLAKPIInfo();
                         break;
                    case "notification_ulm_call_push_popup":
                        // The raw list is passed on as a list of strings. The dialog later casts
                        // the checked entry to String.
                        ArrayList pushUsers = intent.getParcelableArrayListExtra("ARGUMENTS");
                        showCallPushUsers(strMessage, pushUsers);
                        break;

                    case "notification_ulm_agent_queues_update":
                        try {
                            ArrayList agentGroups = intent.getParcelableArrayListExtra("ARGUMENTS");
                            // Only a non-empty list replaces the handler's agent groups. A null or
                            // empty list leaves the existing groups as they are.
                            if(agentGroups!=null && agentGroups.size()>0) {
                                ULMHandler.getInstance().setAgentGroups(agentGroups);
                            }
                        } catch (Exception exp) {
                            WSLog.writeErrLog(TAG, "Exception in onReceive 222 ");
                        }
                }
            } catch (Exception exp) {
                WSLog.writeErrLog(TAG,"Exception in onReceive :: "+ exp);
            }

        }
    };

    /**
     * Builds a single-choice list dialog from list_view, with the message as its title. PUSH sends
     * the checked entry to the adapter, and CANCEL just dismisses.
     */
    private void showCallPushUsers(String title, ArrayList<String> userList) {
        try {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            LayoutInflater inflater = getLayoutInflater();
            View view = inflater.inflate(R.layout.list_view, null );

            final ListView listView = (ListView) view.findViewById(R.id.listview);

            TextView textView = (TextView) view.findViewById(R.id.tv_title);
            textView.setText(title);

            @SuppressWarnings("unchecked")
            ArrayAdapter adapter = new ArrayAdapter(this,android.R.layout.simple_list_item_single_choice, userList);
            listView.setAdapter(adapter);

            listView.setItemsCanFocus( true);
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView.setItemChecked(listView.getCount() - 1, false);

            alertDialog.setView(view);

            alertDialog.setNegativeButton("CANCEL",null);
            alertDialog.setPositiveButton("PUSH" , new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {

                        if(ulmCommonAdapter!=null) {


                            // The checked position is read when PUSH is pressed, not when a row is
                            // tapped. If the adapter is null, nothing is sent.
                            String agentId = (String) listView.getItemAtPosition(listView.getCheckedItemPosition());

                            ulmCommonAdapter.sendCallPushReq(agentId);
                        }

                    } catch (Exception exp) {
                        WSLog.writeInfoLog(TAG, "Exception on showCallPushUsers 1 "+exp);
                    }
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.show();

        } catch (Exception exp) {
            WSLog.writeErrLog(TAG,"[showCallPushUsers] Exception :: "+exp);
        }
    }


    /**
     * Unregistering first means that calling this again does not leave the receiver registered
     * twice. All seven method names go to the same receiver, which tells them apart by METHOD.
     */
    private void registerNotifications(){
        try {
            unRegisterNotifications();
            WSNotification.getInstance().registerNotification(ulmAgentsBroadcastReceiver,
                    "notification_ulm_queue_visibility_details");

            WSNotification.getInstance().registerNotification(( ulmAgentsBroadcastReceiver),
                    "notification_ulm_calls_info_update");

            WSNotification.getInstance().registerNotification(( ulmAgentsBroadcastReceiver),
                    "notification_ulm_agents_dynamic_update");

            WSNotification.getInstance().registerNotification(( ulmAgentsBroadcastReceiver),
                    "notification_ulm_presense_update");
            WSNotification.getInstance().registerNotification(( ulmAgentsBroadcastReceiver),
            		"notification_ulm_slakpi_update");
            WSNotification.getInstance().registerNotification(( ulmAgentsBroadcastReceiver),
                    "notification_ulm_call_push_popup");
            WSNotification.getInstance().registerNotification(( ulmAgentsBroadcastReceiver),
                    "notification_ulm_agent_queues_update");
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"Exception in registerNotifications :: "+exp);
        }
    }

    private void unRegisterNotifications(){
        try {
            WSNotification.getInstance().unRegisterNotification(ulmAgentsBroadcastReceiver);
        }catch (Exception exp){
            WSLog.writeErrLog(TAG,"Exception in unRegisterNotifications :: "+exp);
        }
    }
}
