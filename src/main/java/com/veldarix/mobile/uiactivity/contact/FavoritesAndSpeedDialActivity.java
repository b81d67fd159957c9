/*
 * Shows favorites and speed-dial entries in an expandable list backed by
 * FavoritesAndSpeedDialAdapter, and rebuilds that list whenever speed-dial or contact data change.
 * onCreate registers a receiver for three notification names and then fills the list once. Each
 * matching notification hides the loading indicator and refreshes the list on the UI thread. The
 * receiver is unregistered in onDestroy.
 */
package com.veldarix.mobile.uiactivity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.veldarix.mobile.adapters.ucc.FavoritesAndSpeedDialAdapter;
import com.veldarix.mobile.customwidgets.CustomToolBar;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

public class FavoritesAndSpeedDialActivity  extends BaseActivity {
    private static final String TAG = FavoritesAndSpeedDialActivity.class.getName();
    /**
     * Public, and also handed to the adapter's constructor in updateAdapter.
     */
    public ExpandableListView elFavAndSpeedDial;
    FavoritesAndSpeedDialAdapter favoritesAndSpeedDialAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites_and_speed_dial);
        setSupportActionBar( (CustomToolBar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        elFavAndSpeedDial = findViewById(R.id.elFavAndSpeedDial);
        // Passing null removes the dividers between rows.
        elFavAndSpeedDial.setDivider(null);
        registerNotifications();
        updateAdapter();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WSNotification.getInstance().unRegisterNotification(broadcastReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button triggers back navigation, and every item, home included, still goes on
        // to the superclass, whose result is returned.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                //No implementation
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     *  This receiver refreshes the list when speed dial or contact details change.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver( ) {
        final String TAG = "SpeedDialActivity.broadcastReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "Method " + method + ", strMessage  : " + strMsg);

                // A notification without METHOD is logged and then ignored.
                if (method == null) {
                    return;
                }

                switch (method) {
                    case "notification_save_speed_dial_details":
                    case "notification_speed_dial_details":
                    case "notification_update_contacts":
                        // The loader is hidden on the receiving thread, while the list refresh is
                        // posted to the UI thread.
                        LoadingIndicator.getLoader().hideProgress();
                        runOnUiThread( () -> {
                            updateAdapter();
                        });
                        break;

                    default:
                        //No implementation
                }

            }
            catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception :: " + e);
            }
        }
    };

    private void registerNotifications( ) {
        try {
            WSNotification.getInstance().registerNotification(broadcastReceiver, "notification_speed_dial_details");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "notification_save_speed_dial_details");
            WSNotification.getInstance().registerNotification(broadcastReceiver, "notification_update_contacts");
        }
        catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception :: "+e);
        }
    }

    /**
     * The adapter is created on the first call only and then reused; each call sets it on the list
     * again and asks it to refresh, so one adapter instance serves the activity throughout.
     */
    private void updateAdapter(){
        try {
            if(favoritesAndSpeedDialAdapter == null){
                favoritesAndSpeedDialAdapter = new FavoritesAndSpeedDialAdapter(this, elFavAndSpeedDial);
            }
            elFavAndSpeedDial.setAdapter(favoritesAndSpeedDialAdapter);
            favoritesAndSpeedDialAdapter.refreshAdapter();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateAdapter] Exception : "+e);
        }
    }
}
