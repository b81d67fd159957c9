/*
 * Shows one of two lists of calls in a RecyclerView, picked from the launching intent's
 * "other_calls" extra: connected conference legs, each with split and hang-up buttons, or
 * connected calls on hold, each with resume, hang-up and warm-transfer buttons. Each list is built
 * by scanning SoftPhoneHandler's active-call map for matching UIDs. The list is rebuilt on the UI
 * thread each time WSNotification delivers an audio-call status or audio-route change to the
 * registered receiver. The adapters keep only UIDs and look up the call object when a row binds.
 * In conference mode the activity closes once the handler's conference counts show no conference
 * left.
 */
package com.veldarix.mobile.uiactivity.call;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.ace.ACEHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneGatewayProtocols;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendeesActivity extends BaseActivity
{
    /**
     * Log tag for the activity; the receiver and each adapter declare their own TAG that hides
     * this one inside them.
     */
    String TAG = AttendeesActivity.class.getCanonicalName();
    private RecyclerView recyclerView = null;
    /**
     * Each adapter is created lazily by its show method and then reused; only the one matching the
     * intent's mode is ever attached to the RecyclerView.
     */
    AttendeesAdapter attendeesAdapter = null;
    OtherCallsAdapter otherCallsAdapter =null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the window and the inflated layout are
        // built with it.
        ThemeHelper.getInstance().setTheme(AttendeesActivity.this);
        super.onCreate(savedInstanceState);
        try
        {
            setContentView(R.layout.activity_attendees);
            setToolBarActios();

            recyclerView = (RecyclerView) findViewById(R.id.recyclerview_attendees);

            // Rows are replaced wholesale on each refresh, so the RecyclerView's own size does not
            // depend on adapter contents.
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            recyclerView.setLayoutManager(linearLayoutManager);

            WSLog.writeInfoLog(TAG, "showOtherCalls ::::: " + getIntent().getBooleanExtra("other_calls", false));

            // hasExtra plus a false default means a missing extra falls back to the attendee list;
            // the receiver repeats this exact test, so both places must change together.
            if (getIntent().hasExtra("other_calls") && getIntent().getBooleanExtra("other_calls", false))
            {
                showOtherCalls();
            }else
            {
                showAttendees();
            }
            // Registration comes after the first fill, so later notifications only refresh a list
            // that already exists.
            registerNotifications();
        }
        catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in onCreate : "+ex);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistering here stops the receiver from rebuilding lists for an activity that is
        // already destroyed.
        unRegisterNotifications();
    }

    private void registerNotifications()
    {
        try
        {
            // Any earlier registration of the receiver is dropped first, so repeated calls start
            // from the same state before both names are added.
            unRegisterNotifications();
            // Both notification names go to the same receiver, which ignores the intent's contents
            // and simply rebuilds whichever list this screen shows.
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_update_audiocall_status");
            WSNotification.getInstance().registerNotification(audioCallNotificationReceiver, "ws_notification_audio_route_change");

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
        }
    }

    private void unRegisterNotifications()
    {
        try
        {
            WSNotification.getInstance().unRegisterNotification(audioCallNotificationReceiver);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
        }
    }

    private void setToolBarActios()
    {
        try
        {
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_id);
            toolbar.setTitle(R.string.actionbar_title_attendees);
            setSupportActionBar(toolbar);
            // The up arrow enabled here is handled by the android.R.id.home case in
            // onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        catch(Exception ex){
            WSLog.writeErrLog(TAG,"Exception in setToolBarActios :: "+ex);
        }
    }

    private void showAttendees()
    {
        try
        {
            // Collects UIDs of calls that are both connected (connected time above zero) and part
            // of a conference; for example, a connected conference leg is kept while a conference
            // leg with connected time 0 or a connected non-conference call is skipped.
            ArrayList<String> arrayUIDs = new ArrayList<>();
            HashMap<String,SoftPhone> activeCallList = SoftPhoneHandler.getInstance().getActiveCallsList();
            for (Object key : activeCallList.keySet())
            {
                SoftPhone spObj =  activeCallList.get(key.toString());
                if(spObj != null && spObj.getConnectedTime() > 0 && spObj.isConferenceCall())
                {
                    arrayUIDs.add(spObj.getUid());
                }
            }

            // Closes the screen when no conference users remain or at most one conference call is
            // left; finish only schedules the close, so the adapter below is still filled on this
            // pass.
            if(SoftPhoneHandler.getInstance().getConferenceUserCount() == 0 || SoftPhoneHandler.getInstance().getConferenceCallCount() <= 1 )
            {
                this.finish();
            }

            // Created and attached once; later refreshes only swap its data.
            if(attendeesAdapter == null)
            {
                attendeesAdapter = new AttendeesAdapter(this);
                recyclerView.setAdapter(attendeesAdapter);
            }

            attendeesAdapter.updateList(arrayUIDs);
            // The whole list was replaced, so a full rebind is used rather than per-item change
            // notices.
            attendeesAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "Exception in showAttendees : "+e);
        }
    }

    private void showOtherCalls()
    {
        try
        {
            WSLog.writeInfoLog(TAG, "showOtherCalls ::: ");
            // UID of the call that opened this screen; it may be null when the extra is absent.
            // The adapter uses it as the source call for warm transfer and for its connection
            // checks.
            String strUID = getIntent().getStringExtra("UID");
            ArrayList<String> arrayUIDs = new ArrayList<>();
            HashMap<String,SoftPhone> activeCallList = SoftPhoneHandler.getInstance().getActiveCallsList();
            // Keeps only calls that have connected and are now on hold; these become the rows that
            // can be resumed, hung up or warm-transferred.
            for (Object key : activeCallList.keySet())
            {
                SoftPhone spObj =  activeCallList.get(key.toString());
                // call status 7: call on hold
                if(spObj != null && spObj.getConnectedTime() > 0 && spObj.getCallStatus() == SoftPhoneGatewayProtocols.WS_CALL_STATUS_HOLD)
                {
                    arrayUIDs.add(spObj.getUid());
                }
            }
            if(otherCallsAdapter == null)
            {
                otherCallsAdapter = new OtherCallsAdapter(this);
                recyclerView.setAdapter(otherCallsAdapter);
            }
            // The adapter's click listeners read this UID when clicked, not when bound, so setting
            // it here affects rows already on screen.
            otherCallsAdapter.setUID(strUID);
            otherCallsAdapter.updateList(arrayUIDs);
            otherCallsAdapter.notifyDataSetChanged();
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[showOtherCalls] Exception : "+e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is consumed; every other item falls through to return false after the
        // superclass has seen it.
        super.onOptionsItemSelected(item);
        try
        {
            switch (item.getItemId())
            {
                case android.R.id.home:
                        // The toolbar's up arrow behaves exactly like the back button.
                        onBackPressed();
                        return true;
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected : "+e);
        }
        return false;
    }


    ////////////////////////////////The following codes will do the notification related work////////////////////

    private BroadcastReceiver audioCallNotificationReceiver = new BroadcastReceiver() {
        String TAG = "audioCallNotificationReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            try
            {
                // The rebuild is posted to the UI thread because adapter data and views may only
                // be changed there, whatever thread delivers the notification.
                AttendeesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getIntent().hasExtra("other_calls") && getIntent().getBooleanExtra("other_calls", false))
                        {
                            showOtherCalls();
                        }else
                        {
                            showAttendees();
                        }
                    }
                });
            }
            catch(Exception e){
                WSLog.writeErrLog(TAG, "Exception in onReceive :: "+e);
            }
        }
    };

    ////////////////////////////////Adapter related work will happen here!////////////////////////////////////

    public class AttendeesAdapter extends RecyclerView.Adapter<AttendeesAdapter.DataViewHolder>
    {
        String TAG  = AttendeesAdapter.class.getCanonicalName();
        private Context context;
        /**
         * Owned by the adapter; updateList copies entries in, so later changes to the caller's
         * list do not reach the rows.
         */
        private ArrayList<String> arrayList = new ArrayList<String>();

        public class DataViewHolder extends RecyclerView.ViewHolder {
            TextView tv_caller_name;
            ImageView img_buddy;
            RelativeLayout rl_call_merge,rl_call_hangup;

            public DataViewHolder(View view) {
                super(view);
                img_buddy  = (ImageView)view.findViewById(R.id.img_buddy);
                tv_caller_name = (TextView)view.findViewById(R.id.tv_caller_name);
                rl_call_merge = (RelativeLayout)view.findViewById(R.id.rl_call_merge);
                rl_call_hangup = (RelativeLayout)view.findViewById(R.id.rl_call_hangup);
            }
        }

        /**
         * The context is kept for isConnectedToServer checks in the click listeners.
         */
        public AttendeesAdapter(Context c)
        {
            context = c;
        }

        /**
         * Replaces the rows without notifying the RecyclerView; callers must call
         * notifyDataSetChanged afterwards, as showAttendees does.
         */
        public void updateList(ArrayList<String> data)
        {
            try
            {
                arrayList.clear();
                arrayList.addAll(data);
                WSLog.writeInfoLog(TAG,"attendees :::::::::::: "+data.size());
            }
            catch(Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in [updateList] : "+e);
            }
        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            DataViewHolder dataViewHolder = null;
            try
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.attendees_conf_view, parent, false);
                dataViewHolder = new DataViewHolder(view);
            }
            catch (Exception ex)
            {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : "+ex);
            }

            return dataViewHolder;
        }

        @Override
        public void onBindViewHolder(final DataViewHolder holder, int position)
        {
            try
            {
                // Rows hold only UIDs, and the call object is looked up at bind time. A call that
                // is gone from the handler by then leaves the row cleared, with no click actions.
                final SoftPhone softPhoneObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(arrayList.get(position));

                if(softPhoneObj == null)
                {
                    holder.tv_caller_name.setText("");
                    holder.rl_call_merge.setOnClickListener(null);
                    holder.rl_call_hangup.setOnClickListener(null);
                    return;
                }
                // The label starts as the dialed number, becomes the incoming number for incoming
                // calls, and gets a "SPAM " prefix for spam calls; a verified spam call "[V]1001"
                // is shown as "SPAM 1001" with the verified icon.
                String strDisplayName = softPhoneObj.getDialedNumber();
                if(softPhoneObj.isIncomingCall())
                {
                    strDisplayName = softPhoneObj.getIncomingNumber();
                }

                if(softPhoneObj.isSPAMCALL())
                {
                    strDisplayName = "SPAM " + strDisplayName;
                }

                if(softPhoneObj.isVerifiedCall()){
                    holder.tv_caller_name.setText(strDisplayName.replace("[V]",""));
                    // Both branches set the drawable, padding and text because holders are
                    // recycled; without the else branch a verified icon could stay on a row reused
                    // for an unverified call.
                    holder.tv_caller_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_verified, 0, 0, 0);
                    holder.tv_caller_name.setCompoundDrawablePadding(5);
                    holder.tv_caller_name.invalidate();
                }
                else {
                    holder.tv_caller_name.setText(strDisplayName);
                    holder.tv_caller_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.tv_caller_name.setCompoundDrawablePadding(0);
                    holder.tv_caller_name.invalidate();
                }



                // No identifier is passed here, while OtherCallsAdapter first resolves a display
                // name to pick the image.
                APPMediator.getInstance().getImageLoader().displayBuddyImage(null,holder.img_buddy);

                // The click on rl_call_merge calls splitConference for this row's leg, after the
                // connection check for that same UID; the call object captured here is the one
                // looked up at bind time.
                holder.rl_call_merge.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v){
                        if (!SoftPhoneHandler.getInstance().isConnectedToServer(context, softPhoneObj.getUid())) {
                            return;
                        }
                       SoftPhoneHandler.getInstance().splitConference(softPhoneObj.getUid());
                    }
                });

                // Hang-up ends only this row's leg, again after checking the connection for that
                // leg's UID.
                holder.rl_call_hangup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!SoftPhoneHandler.getInstance().isConnectedToServer(context, softPhoneObj.getUid())) {
                            return;
                        }
                        SoftPhoneHandler.getInstance().hangupCall(softPhoneObj.getUid());
                    }
                });

            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : "+ex);
            }
        }
        @Override
        public int getItemCount() {
            return arrayList.size();
        }
    }


    public class OtherCallsAdapter extends RecyclerView.Adapter<OtherCallsAdapter.DataViewHolder>
    {
        String TAG  = AttendeesAdapter.class.getCanonicalName();
        private Context context;
        private ArrayList<String> arrayList = new ArrayList<String>();
        /**
         * Empty until setUID is called; the click listeners use it as the current call's UID.
         */
        private String strUID = "";
        private ImageLoader imageLoader= null;
        public class DataViewHolder extends RecyclerView.ViewHolder {
            TextView tv_top_header_call_name;
            ImageView img_buddy;
            RelativeLayout rl_resume,rl_hangup,warm_trasfer;

            public DataViewHolder(View view) {
                super(view);
                img_buddy  = (ImageView)view.findViewById(R.id.img_buddy);
                tv_top_header_call_name = (TextView)view.findViewById(R.id.tv_top_header_call_name);
                warm_trasfer = (RelativeLayout)view.findViewById(R.id.warm_trasfer);
                rl_resume = (RelativeLayout)view.findViewById(R.id.rl_resume);
                rl_hangup = (RelativeLayout)view.findViewById(R.id.rl_hangup);
            }
        }

        public OtherCallsAdapter(Context c)
        {
            context = c;
            // Each adapter builds its own image loader from the application context, unlike
            // AttendeesAdapter, which uses the shared loader from APPMediator.
            imageLoader = new ImageLoader(getApplicationContext());
        }

        /**
         * Same contract as AttendeesAdapter.updateList: the rows are replaced but the caller must
         * notify the RecyclerView.
         */
        public void updateList(ArrayList<String> data)
        {
            try
            {
                arrayList.clear();
                arrayList.addAll(data);
                WSLog.writeInfoLog(TAG,"OtherCAlls size :::::::::::: "+data.size());
            }
            catch(Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in [updateList] : "+e);
            }
        }

        public void setUID(String strUID)
        {
            try
            {
                this.strUID = strUID;
            }
            catch (Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in [setUID] : "+e);
            }
        }

        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            DataViewHolder dataViewHolder = null;
            try
            {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_calls_view, parent, false);
                dataViewHolder = new DataViewHolder(view);
            }
            catch (Exception ex)
            {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : "+ex);
            }
            return dataViewHolder;
        }
        @Override
        public void onBindViewHolder(final DataViewHolder holder, int position) {
            try {
                // Same bind-time lookup as in AttendeesAdapter; a call already gone from the
                // handler leaves the row with empty text and no click actions.
                final SoftPhone softPhoneObj = SoftPhoneHandler.getInstance().getSoftPhoneObject(arrayList.get(position));
                if (softPhoneObj == null) {
                    holder.tv_top_header_call_name.setText("");
                    holder.warm_trasfer.setOnClickListener(null);
                    holder.rl_resume.setOnClickListener(null);
                    holder.rl_hangup.setOnClickListener(null);
                    return;
                }

                    // Label is the dialed number, or the incoming number for incoming calls;
                    // unlike the attendee rows there is no spam prefix or verified marker
                    // handling.
                    String number = softPhoneObj.getDialedNumber();
                    if(softPhoneObj.isIncomingCall())
                    {
                        number = softPhoneObj.getIncomingNumber();
                    }

                    holder.tv_top_header_call_name.setText(number);

                    // The warm-transfer button is visible only when ACEHandler reports an outbound
                    // connected call for this row's UID; the listener is still attached below, but
                    // a GONE view receives no clicks.
                    if (ACEHandler.getInstance().isOutBoundConnectedCallExistForSupTransfer(arrayList.get(position))) {
                        holder.warm_trasfer.setVisibility(View.VISIBLE);
                    } else {
                        holder.warm_trasfer.setVisibility(View.GONE);
                    }
                    holder.warm_trasfer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (softPhoneObj != null)
                                {
                                    // The connection check uses the launching call's UID held in
                                    // strUID, not this row's UID.
                                    if (!SoftPhoneHandler.getInstance().isConnectedToServer(context, strUID)) {
                                        return;
                                    }
                                    // The launching call's UID is passed first and this held
                                    // call's UID second.
                                    SoftPhoneHandler.getInstance().warmTransfer(strUID, softPhoneObj.getUid());
                                }
                            }
                            catch (Exception e)
                            {
                                WSLog.writeInfoLog(TAG, "[onClickOtherCallTransfer] " + e);
                            }
                        }
                    });

                    holder.rl_resume.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try
                            {
                                if (softPhoneObj != null)
                                {
                                    if (!SoftPhoneHandler.getInstance().isConnectedToServer(context, strUID)) {
                                        return;
                                    }
                                    // Resuming is not done directly; the held call's UID is
                                    // broadcast under "notification_resume_other_call" for
                                    // whichever listener handles that name.
                                    WSNotification.getInstance().sendNotification("notification_resume_other_call", softPhoneObj.getUid());
                                }
                            }
                            catch (Exception e)
                            {
                                WSLog.writeInfoLog(TAG, "[onClickOtherCallResume] " + e);
                            }
                        }
                    });

                    holder.rl_hangup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            try
                            {
                                if (softPhoneObj != null)
                                {
                                    // As with resume and transfer, a hang-up is only sent if the
                                    // check on the launching call's UID passes.
                                    if (!SoftPhoneHandler.getInstance().isConnectedToServer(context, strUID)) {
                                        return;
                                    }
                                    // Ends the held call shown in this row, not the call that
                                    // opened the screen.
                                    SoftPhoneHandler.getInstance().hangupCall(softPhoneObj.getUid());
                                }


                            }
                            catch (Exception e)
                            {
                            WSLog.writeInfoLog(TAG, "[onClickOtherCallHangup] " + e);
                            }
                        }
                    });
                // The row's number is mapped through getDisplayName, and that result is the key
                // the image loader uses to pick the buddy image.
                String extensionNumber = "";

                if(softPhoneObj.isIncomingCall()) {
                    extensionNumber = SoftPhoneHandler.getInstance().getDisplayName(softPhoneObj.getIncomingNumber());
                }
                else{
                    extensionNumber = SoftPhoneHandler.getInstance().getDisplayName(softPhoneObj.getDialedNumber());
                }

                imageLoader.displayBuddyImage(extensionNumber, holder.img_buddy);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onBindViewHolder : " + e);
            }
        }
        @Override
        public int getItemCount() {
            // Counts the rows set by the last updateList; an empty list shows no rows, but only
            // the conference view closes itself when its list runs out.
            return arrayList.size();
        }

    }
}
