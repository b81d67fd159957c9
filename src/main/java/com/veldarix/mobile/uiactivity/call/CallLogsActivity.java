/*
 * Shows the detailed call history for the single number passed in the launching intent's
 * "CALL_TO_NUMBER" extra. onCreate registers a broadcast receiver and then asks CallLogsHandler to
 * read that number's history. When a "notification_detailed_call_history_update" broadcast
 * arrives, the receiver runs updateAdapter on the UI thread. updateAdapter copies
 * CallLogsHandler's shared detailedCallHistory list into a fresh CallsLogsAdapter. The collapsing
 * toolbar takes its title from the first contact source that knows the number, and its image is
 * loaded on a background thread. The header buttons start an audio call, open a direct chat, or
 * open the ConnectMe media menu.
 */
package com.veldarix.mobile.uiactivity.call;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.SubtitleCollapsingToolbarLayout;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CallLogsHandler;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ImportedContactsHandler;
import com.veldarix.mobile.helper.PhoneContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.notifications.PushNotifications;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streamhelper.StreamConnectMeHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.chat.StreamsActivity;
import com.veldarix.mobile.util.DateUtils;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONObject;

public class CallLogsActivity extends BaseActivity
{
    String TAG = CallLogsActivity.class.getCanonicalName();
    private SubtitleCollapsingToolbarLayout collapsingToolbarLayout = null;
    private CoordinatorLayout coordinatorLayout = null;
    private AppBarLayout appBarLayout = null;

    private RecyclerView callLogsRecyclerView;
    private CallsLogsAdapter callsLogsAdapter;
    /**
     * Loads only the header profile image; the adapter builds its own ImageLoader from the
     * activity context.
     */
    public ImageLoader imageLoader = new ImageLoader(APPMediator.getInstance().getApplicationContext());


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        // All setup shares one try, so a failure part way is only logged. The BVB check after the
        // catch still runs.
        try
        {
            // The theme and the no-title feature are applied before super.onCreate and
            // setContentView. Android rejects requestWindowFeature once content has been added.
            ThemeHelper.getInstance().setTheme(this);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_call_logs);

            registerNotifications();

            callLogsRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_call_logs);
            // With nested scrolling off, scrolling this list does not drive the collapsing app
            // bar; the bar's position is set once by setAppBarOffset.
            callLogsRecyclerView.setNestedScrollingEnabled(false);
            callLogsRecyclerView.setHasFixedSize(false);
            callLogsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            collapsingToolbarLayout = findViewById(R.id.collapsing_toolbar);
            coordinatorLayout = findViewById(R.id.coordinatelayout_call_profile);
            appBarLayout = findViewById(R.id.appbar_layout);

            setToolBarActions();
            // Posting defers the measurement until after layout, when the image view has a real
            // height; before layout getHeight returns 0. Example: a 650 px image gives 650 / 3.25
            // = 200 px of collapse.
            appBarLayout.post(() -> {
                try {
                    int height = findViewById(R.id.iv_call_profile_img).getHeight();
                    height = (int) (height / 3.25);
                    setAppBarOffset(height);
                }
                catch (Exception e)
                {
                    WSLog.writeErrLog(TAG, "Exception in appBarLayout onPost : " + e);
                }
            });

            // Starts the read for this number. The rows are later taken from
            // CallLogsHandler.detailedCallHistory when the update broadcast reaches updateAdapter.
            CallLogsHandler.getInstance().readDetailedCallHistory(getIntent().getStringExtra("CALL_TO_NUMBER"));
            // Clears pending push notifications keyed by the same number this screen displays.
            PushNotifications.getInstance().clearNotifications(getIntent().getStringExtra("CALL_TO_NUMBER"));
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }

        // Outside the try, so these views are hidden for users where isBVBUSer is true even if
        // setup above threw.
        if(APPMediator.getInstance().isBVBUSer())
        {
            findViewById(R.id.iv_streamchat).setVisibility(View.GONE);
            findViewById(R.id.iv_videocall).setVisibility(View.GONE);
        }
    }

    /**
     * Collapses the app bar by offsetPx pixels by handing its Behavior a synthetic nested
     * pre-scroll; a positive dy scrolls the bar up. The two-element consumed array is required by
     * the call signature. A missing behavior or a different layout-params type throws, and the
     * exception is only logged.
     */
    private void setAppBarOffset(int offsetPx)
    {
        try {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            behavior.onNestedPreScroll(coordinatorLayout, appBarLayout, null, 0, offsetPx, new int[]{0, 0});
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in setAppBarOffset : " + e);
        }

    }

    /**
     * Sets up the toolbar with an up arrow. The title falls back in order: phone contacts,
     * imported contacts, the app's contact list, and finally the raw number when all three return
     * null.
     */
    public void setToolBarActions()
    {

        try
        {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            String number = getIntent().getStringExtra("CALL_TO_NUMBER");
            String username = PhoneContactsHandler.getInstance().getName(number);

            if(username == null)
                username = ImportedContactsHandler.getInstance().getName(number);

            if(username == null)
                username = ContactsHandler.getInstance().getDisplayName(number);

            if(username!=null)
                collapsingToolbarLayout.setTitle(username);
            else
                collapsingToolbarLayout.setTitle(number);

            // Starts the header image load; it finishes asynchronously after this method returns.
            setGroupImage(number);

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in setToolBar : " + e);
        }
    }

    /**
     * Loads a square bitmap for strUser on a new worker thread, then does the view work on the UI
     * thread.
     */
    private void setGroupImage(final String strUser)
    {
        try
        {
            Thread thGetBitmap = new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The bitmap is loaded on a worker thread. Sizing the view and setting it
                        // are posted back to the UI thread.
                        Bitmap CroppedBitmap = imageLoader.getImageBitmap_Square(strUser);

                        final ImageView iv_profile_image = (ImageView) findViewById(R.id.iv_call_profile_img);

                        // This Thread object is never started. It only serves as the Runnable
                        // passed to runOnUiThread, so its body runs on the UI thread.
                        Thread th = new Thread(() -> {
                            // The resize is told whether a bitmap exists, so the view can be sized
                            // for either the photo or the default background set just below.
                            UtilStreamHandler.getInstance().reSizeImageView(CallLogsActivity.this, iv_profile_image,(CroppedBitmap != null));
                            if (CroppedBitmap != null)
                                iv_profile_image.setImageBitmap(CroppedBitmap);
                            else
                                iv_profile_image.setImageResource(R.drawable.default_background_profile_call);
                        });

                        runOnUiThread(th);
                    }
                    catch (Exception e)
                    {
                        WSLog.writeErrLog(TAG, "[setGroupImage] Exception 1 " + e);
                    }
                }
            });
            thGetBitmap.start();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in setGroupImage ");
        }
    }
    /**
     * Unregistering here stops the receiver from calling updateAdapter after the activity's views
     * are gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        unRegisterNotifications();
    }

    /**
     * Must run on the UI thread; the receiver posts it there. It reads the shared CallLogsHandler
     * list, not the arguments parameter.
     */
    public void updateAdapter(ArrayList<ContentValues> arguments)
    {

        try
        {
            // A null or empty history shows the "no calls" text and returns early, leaving any
            // previously set adapter in place.
            if((CallLogsHandler.getInstance().detailedCallHistory == null || CallLogsHandler.getInstance().detailedCallHistory.size() <= 0))
            {
                ((TextView)findViewById(R.id.tv_data_not_found)).setVisibility(View.VISIBLE);
                ((TextView)findViewById(R.id.tv_data_not_found)).setText(R.string.no_calls_to_display);
                return;
            }
            // A new adapter is built on every update. updateList copies the current shared list
            // into it, so later changes to that list do not show until the next update.
            callsLogsAdapter = new CallsLogsAdapter(this);
            callsLogsAdapter.updateList();
            callLogsRecyclerView.setAdapter(callsLogsAdapter);

        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in setAdapter :: " + e);

        }

    }

    /**
     * Packs the agent's phone numbers as a string under "NUMBERS", plus the dialled number, into a
     * JSON object for SoftPhoneHandler. The activity finishes after that handler returns. If
     * building the JSON throws, the catch skips finish and the screen stays open.
     */
    public void makeAudioCall(String number)
    {
        try
        {
            JSONObject objInfo = new JSONObject();
            objInfo.put("NUMBERS",ContactsHandler.getInstance().getAgentPhoneNumbers(number).toString());
            objInfo.put("CALL_TO_NUMBER", number);

            SoftPhoneHandler.getInstance().navigateToCTCSettingsIfRequired(this,objInfo, true, -1);
            finish();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
        }
    }

    /**
     * Keeps its own copy of the history rows in arrayList. Item count and binding both read that
     * copy.
     */
    class  CallsLogsAdapter extends RecyclerView.Adapter<CallsLogsAdapter.DataViewHolder> {
        String TAG = CallsLogsAdapter.class.getCanonicalName();
        private ArrayList<ContentValues> arrayList = new ArrayList<>();
        public ImageLoader imageLoader = null;

        public CallsLogsAdapter(Context context) {
            try {
                imageLoader = new ImageLoader(context);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in CallsLogsAdapter :: " + e);
            }
        }

        /**
         * Clears before adding, so repeated calls never duplicate rows. If the shared list is
         * null, addAll throws and the list stays empty after the clear.
         */
        public void updateList()
        {
            try {
                arrayList.clear();
                arrayList.addAll((CallLogsHandler.getInstance().detailedCallHistory));

            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in updateAdapterData :: " + e);
            }
        }

        /**
         * Returns null if inflation throws, because the exception is only logged.
         */
        @Override
        public DataViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            DataViewHolder dataViewHolder = null;
            try {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailed_call_view, parent, false);
                dataViewHolder = new DataViewHolder(view);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onCreateViewHolder : " + e);
            }
            return dataViewHolder;
        }

        /**
         * Fills each row with the call-type label and the row's starttime formatted by
         * getTime_Month_Year, which is written into the name text view. It then decides whether
         * this row shows a date header.
         */
        @Override
        public void onBindViewHolder(DataViewHolder holder, int position)
        {

            try {
                ContentValues csItem = arrayList.get(position);
                String strCallType = bindCallLogs(holder, csItem);
                holder.tv_call_type.setText(strCallType);
                holder.tv_caller_callee_name.setText(DateUtils.getInstance().getTime_Month_Year(csItem.getAsString("starttime")));
                setCallDateSection(holder, csItem, position);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in bindMissedCallsToView :: " + e);
            }

        }

        /**
         * Builds the label and sets the direction icon from the "duration" (seconds) and
         * "incoming" columns. If parsing throws before a label is assigned, an empty string is
         * returned.
         */
        private String bindCallLogs(DataViewHolder holder, ContentValues csItem)
        {
            String strCallType = "";
            try
            {
                Drawable dImg = null;
                holder.iv_call_type_icon.setVisibility(View.VISIBLE);
                long totalseconds = Long.parseLong(csItem.getAsString("duration"));
                // Splits the seconds into h/m/s. 3725 gives 1h 2m 5s, 125 gives "2m 5s", and 45
                // gives "45s". A negative value such as -30 has hours and minutes of 0 and seconds
                // below 0, so it prints "0s".
                long seconds = totalseconds % 60;
                long minutes = (totalseconds / 60) % 60;
                long hours = (totalseconds / (60 * 60));
                String strDuration = "";
                if(hours > 0)
                {
                    strDuration = hours+"h";
                    strDuration = strDuration+" "+ minutes+"m";
                    strDuration = strDuration+" "+ seconds+"s";
                }
                else if(minutes > 0)
                {
                    strDuration = minutes+"m";
                    strDuration = strDuration+" "+ seconds+"s";
                }
                else if(seconds < 0)
                    strDuration = "0s";
                else
                {
                    strDuration = seconds+"s";
                }

                // Only incoming == 1 counts as inbound, and inbound with zero seconds is labelled
                // Missed. Every other value is outbound. A missing column fails on unboxing, and
                // the label stays "".
                if(csItem.getAsInteger("incoming") == 1) {
                    if(totalseconds == 0) {
                        strCallType = "   Missed Call   ";
                        dImg = getResources().getDrawable(R.drawable.missed_call);
                    }
                    else {
                        strCallType = "   Inbound Call, "+strDuration+"   ";
                        // With iVary 0 the video branch is skipped. Status 1 picks the
                        // inbound_call icon here, and status 2 picks outbound_call below.
                        dImg = getCallTypeImage(0,1);
                    }
                }
                else
                {
                    strCallType = "   Outbound Call, "+strDuration+"   ";
                    dImg = getCallTypeImage(0,2);
                }

                // The icon is assumed to be a BitmapDrawable. A different drawable type or a null
                // icon throws inside the try, but strCallType is already set, so the label is
                // still returned.
                holder.iv_call_type_icon.setImageBitmap(((BitmapDrawable)dImg).getBitmap());
            }
            catch (Exception e)
            {
                WSLog.writeInfoLog(TAG, "[bindCallLogs] Exception "+e);
            }

            return strCallType;
        }

        /**
         * A header appears on the first row and on any row whose starttime falls on a different
         * date from the previous row. Rows dated A, A, B get headers at positions 0 and 2.
         */
        public void setCallDateSection(DataViewHolder holder, ContentValues objCSItem, int iPosition)
        {
            try {

                ContentValues preObjCSItem = null;

                if(iPosition > 0)
                    preObjCSItem = arrayList.get(iPosition-1);

                // Hidden first because holders are recycled; without this reset a reused row could
                // keep a header from an earlier binding.
                holder.rl_date_section.setVisibility(View.GONE);
                // Position 0 short-circuits the check, so the null preObjCSItem is never
                // dereferenced for the first row.
                if(iPosition == 0 || DateUtils.getInstance().isDateChanged(preObjCSItem.getAsString("starttime"), objCSItem.getAsString("starttime")))
                {
                    holder.rl_date_section.setVisibility(View.VISIBLE);
                    holder.tv_date_section.setText(DateUtils.getInstance().getFormatedDate(objCSItem.getAsString("starttime")));
                }
                else
                    holder.rl_date_section.setVisibility(View.GONE);
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in setChatDateSection :: " + e);
            }
        }

        /**
         * An iVary of 60 picks video icons: status 0 gives outbound, any other status gives
         * inbound. Any other iVary picks voice icons: status 1 gives inbound, any other status
         * gives outbound.
         */
        private Drawable getCallTypeImage(int iVary, int iCallStatus)
        {
            Drawable dOrgLogo = null;
            try
            {
                if(iVary == 60)
                    dOrgLogo = (iCallStatus == 0) ? getResources().getDrawable(R.drawable.outbound_video) : getResources().getDrawable(R.drawable.inbound_video);
                else
                    dOrgLogo = (iCallStatus == 1) ? getResources().getDrawable(R.drawable.inbound_call) : getResources().getDrawable(R.drawable.outbound_call);
            }
            catch (Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in getCallTypeImage :: " + e);
            }

            return dOrgLogo;
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * Caches the row's child views once per inflated layout so binding does not repeat
         * findViewById.
         */
        public class DataViewHolder extends RecyclerView.ViewHolder {

            TextView tv_caller_callee_name, tv_phonenumber, tv_call_time, tv_call_type, tv_date_section;
            ImageView iv_image, iv_call_type_icon;

            RelativeLayout rl_date_section;

            public DataViewHolder(View view)
            {
                super(view);

                tv_caller_callee_name = (TextView) view.findViewById(R.id.tv_caller_callee_name);
                tv_phonenumber = (TextView) view.findViewById(R.id.tv_phonenumber);
                tv_call_time = (TextView) view.findViewById(R.id.tv_call_time);
                tv_call_type = (TextView) view.findViewById(R.id.tv_call_type);
                tv_date_section = (TextView) view.findViewById(R.id.tv_date_section);
                iv_image = (ImageView) view.findViewById(R.id.iv_image);
                iv_call_type_icon = (ImageView) view.findViewById(R.id.iv_call_type_icon);
                rl_date_section = (RelativeLayout) view.findViewById(R.id.rl_date_section);
            }
        }
    }

    /**
     * Handles only the detailed-history update method; other METHOD values fall through the switch
     * unchanged. A null METHOD makes the string switch throw, and the exception is only logged.
     */
    private BroadcastReceiver callLogsBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "CallLogsActivity.callLogsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                String strMethod = intent.getStringExtra("METHOD");
                String strMessage = intent.getStringExtra("MESSAGE");

                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

                switch (strMethod)
                {
                    case "notification_detailed_call_history_update":
                    {

                        final ArrayList<ContentValues> arguments = intent.getParcelableArrayListExtra("ARGUMENTS");
                        // The broadcast may be delivered off the UI thread, and updateAdapter
                        // touches views, so it is posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                updateAdapter(arguments);
                            }
                        });
                    }
                    break;
                }
            }
            catch (Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    /**
     * Calls the number this screen was opened for. The toast for a disabled view does not return,
     * so makeAudioCall runs in both cases.
     */
    public void onClickAudioCall(View view)
    {
        try
        {
            if(!view.isEnabled())
                Toast.makeText(this, "No feature on this event", Toast.LENGTH_SHORT).show();

            makeAudioCall(getIntent().getStringExtra("CALL_TO_NUMBER"));
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
        }
    }

    /**
     * Opens a direct chat in StreamsActivity, identified by the contact's "sid" and "agentid". A
     * number with no agent details gets a toast and no navigation.
     */
    public void onClickStreamChat(View view)
    {
        try
        {
            String phoneNumber = getIntent().getStringExtra("CALL_TO_NUMBER");
            ContentValues userInfo = ContactsHandler.getInstance().getAgentDetails(phoneNumber);

            if(userInfo == null)
            {
                Toast.makeText(this, "Unable to make chat", Toast.LENGTH_SHORT).show();
                return;
            }

            Intent streamsIntent = new Intent(this, StreamsActivity.class);

            Bundle bundle = new Bundle();
            bundle.putString("sid",userInfo.getAsString("sid"));
            bundle.putBoolean("direct",true);
            bundle.putString("tname",userInfo.getAsString("agentid"));

            streamsIntent.putExtras(bundle);
            streamsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(streamsIntent);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
        }
    }

    /**
     * Checks run in order: the number must map to an agent, that agent must not be the logged-in
     * user, and no ConnectMe room may be open. Only then is the media menu shown for that agent
     * and sid.
     */
    public void onClickVideoCall(View view)
    {

        try
        {
            String phoneNumber = getIntent().getStringExtra("CALL_TO_NUMBER");
            ContentValues userInfo = ContactsHandler.getInstance().getAgentDetails(phoneNumber);

            if(userInfo == null)
            {
                Toast.makeText(this, "Unable to make Connect call", Toast.LENGTH_SHORT).show();
                return;
            }

            String selfAgentId = ContactsHandler.getInstance().getLoggedInUser();
            String sid = userInfo.getAsString("sid");
            String agentId = userInfo.getAsString("agentid");

            // The comparison ignores case, so agent ids that differ only in letter case still
            // count as self. A null logged-in user throws here, and the exception is only logged.
            if(selfAgentId.equalsIgnoreCase(agentId))
            {
                Toast.makeText(this, "Self Connect call not supported", Toast.LENGTH_SHORT).show();
                return;
            }

            if(ConnectMeHandler.getInstance().getRoomList().size() > 0)
            {
                Toast.makeText(this, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }

            StreamConnectMeHandler.getInstance().showAllMediaMenu(this,agentId,true,sid);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onClickAudioCall : " + e);
        }
    }



    /**
     * Subscribes the receiver to the single history-update method name it switches on.
     */
    private void registerNotifications()
    {
        try
        {
            WSNotification.getInstance().registerNotification(callLogsBroadcastReceiver, "notification_detailed_call_history_update");
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications()
    {
        try
        {
            WSNotification.getInstance().unRegisterNotification(callLogsBroadcastReceiver);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }

    /**
     * The superclass runs first, but its return value is ignored. Only the home/up item is
     * consumed, and it maps to a back press.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        super.onOptionsItemSelected(item);

        try
        {
            if (item.getItemId() == android.R.id.home)
            {
                onBackPressed();
                return true;
            }
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected : " + e);
        }

        return false;
    }
    /**
     * PermissionManager handles the result first; the superclass sees the result only when
     * PermissionManager returns false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        WSLog.writeInfoLog(TAG, "onRequestPermissionsResult came here " + requestCode);
        try
        {
            if(!PermissionManager.getPermissionInstance().onRequestPermissionsResult(requestCode, permissions, grantResults))
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }

    }
}
