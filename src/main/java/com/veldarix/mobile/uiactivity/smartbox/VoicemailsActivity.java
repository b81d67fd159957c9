/*
 * Lists voicemails page by page and lets the user play, delete and mark them. onCreate registers
 * the receiver, derives the voicemail code from the launch Intent and asks CommunicationsHandler
 * to load the list through either the open SIP path or the legacy-user path. Database updates
 * trigger updateAdapter, which rebuilds the list from CommunicationsHandler's current voicemails.
 * Server updates hide the loaders, clear the selection after a delete and reload with isLoadFromDB
 * false. The scroll listener and updateAdapter share the isLoading flag.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.adapters.smartbox.CommunicationsAdapter;
import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.CommunicationsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.json.JSONObject;

public class VoicemailsActivity extends BaseActivity {

    String TAG = VoicemailsActivity.class.getCanonicalName();
    private RecyclerView mRecyclerView = null;
    /**
     * Created lazily in updateAdapter on the first non-empty list. deleteVoiceMails and clearCab
     * check it for null because of that.
     */
    private CommunicationsAdapter mAdapter = null;
    public String strTitle;
    /**
     * Empty when the title is "Voicemails"; otherwise taken from the vm_code extra, or "0" when
     * that extra is absent.
     */
    private String strVMCode;
    /**
     * Set by the scroll listener near the end of the list and cleared by updateAdapter after it
     * binds a non-empty list. While it is set, the listener skips its check.
     */
    private boolean isLoading = false;

    /**
     * A null METHOD throws in the string switch and is only logged. A registered name without a
     * case here leaves the switch with no effect.
     */
    private BroadcastReceiver voicemailsBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "VoicemailsActivity.voicemailsBroadcastReceiver";

        @Override
        public void onReceive(Context context, Intent dataIntent) {
            try {

                String strMethod = dataIntent.getStringExtra("METHOD");
                String strMessage = dataIntent.getStringExtra("MESSAGE");

                WSLog.writeInfoLog(TAG, "Method " + strMethod + ", strMessage  : " + strMessage);

                switch (strMethod) {

                    case "notification_voicemail_fromdb_update":{
                        // The notification carries no list; updateAdapter reads the current
                        // voicemails from CommunicationsHandler on the UI thread.
                        runOnUiThread(() -> updateAdapter());
                    }
                    break;

                    case "notification_voicemail_from_server_update": {
                        ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);
                        if(LoadingIndicator.getLoader().isShowing()){
                            LoadingIndicator.getLoader().hideProgress();
                        }
                        // ARGUMENTS is checked for presence, null and length before indexing. Only
                        // a first element equal to "Deleted", in any case, shows the toast and
                        // clears the selection.
                        if (dataIntent.hasExtra("ARGUMENTS") && (dataIntent.getStringArrayExtra("ARGUMENTS") != null) && (dataIntent.getStringArrayExtra("ARGUMENTS")).length > 0) {
                            if (dataIntent.getStringArrayExtra("ARGUMENTS")[0] != null && dataIntent.getStringArrayExtra("ARGUMENTS")[0].equalsIgnoreCase("Deleted")) {
                                Toast.makeText(VoicemailsActivity.this, "Deleted Successfully", Toast.LENGTH_SHORT).show();
                                clearCab();
                            }
                        }
                        // Every server update ends with a reload that passes isLoadFromDB as
                        // false, unlike the true used in onCreate.
                        loadVoicemails(false);
                    }
                    break;
                    case "ws_notification_refresh_voicemails_on_read": {
                        // Acts only when the message is non-blank and this screen is visible. The
                        // message is parsed as a JSON object.
                        if(strMessage !=null && !strMessage.isBlank() && APPMediator.getInstance().isActivityOnVisibleState(VoicemailsActivity.class.getName()))
                        {
                            JSONObject userSettingsObj = new JSONObject(strMessage);
                            if ((userSettingsObj.has("status"))) {
                                // Status 0 shows "Marked as Read". Any other value, including the
                                // -1 fallback when status is not a number, shows "Marked as
                                // Unread".
                                int iReadStatus = userSettingsObj.optInt("status", -1);
                                String message = "";
                                if (iReadStatus == 0)
                                    message = "Marked as Read";
                                else  message = "Marked as Unread";
                                DialogUtils.getDialogInstance().showToast(StreamsApplication.getInstance(), message);

                            }
                        }
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: "+e);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            WSLog.writeInfoLog(TAG, "[onCreate] ----");
            registerNotifications();

            setContentView(R.layout.activity_communications);
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            strTitle = getIntent().getStringExtra("title");

            if(strTitle != null && strTitle.equals("Voicemails"))
            {
                strVMCode = "";
            }
            else {
                // Example: title "Voicemails" gives an empty code. Any other title, or none, gives
                // the vm_code extra, or "0" if the Intent lacks it.
                strVMCode = getIntent().hasExtra("vm_code") ? getIntent().getStringExtra("vm_code") : "0";
            }
            toolbar.setTitle(strTitle);
            mRecyclerView = ((RecyclerView) findViewById(R.id.rv_List));
            mRecyclerView.setHasFixedSize(true);

            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);
            // The cast holds because the manager was just created as a LinearLayoutManager.
            setupLoadMoreListener((LinearLayoutManager) mLayoutManager);

            // The first load passes isLoadFromDB as true.
            loadVoicemails(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception :: "+e);
        }
    }

    /**
     * Sets isLoading when the last visible item is within one of the end and the handler reports
     * more voicemails on the server. Example: with 20 items and the last visible at position 19,
     * 20 − 19 = 1 sets the flag; at position 17 the difference is 3, so it does not.
     */
    private void setupLoadMoreListener(LinearLayoutManager layoutManager) {

        try {

            mRecyclerView .addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // Flag that the end of the list was reached while more voicemails are available
                    if (!isLoading) {
                        if (CommunicationsHandler.getInstance().isLoadMoreVoicemailFromServer()) {
                            if ((totalItemCount - lastVisibleItemPosition) <= 1 ) {
                                isLoading = true;
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setupLoadMoreListener] Exception :: " + e);
        }
    }

    /**
     * Open SIP users load by vm code and title. Other users go through the legacy call with fixed
     * true and false flags. Both pass isLoadFromDB through.
     */
    private void loadVoicemails(boolean isLoadFromDB)
    {
        if(SoftPhoneHandler.getInstance().isOpenSipUser())
            CommunicationsHandler.getInstance().loadVoicemailList(strVMCode, strTitle, false, isLoadFromDB);
        else
            CommunicationsHandler.getInstance().loadVoicemailsForLegacyUser( true,  false,  isLoadFromDB);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unRegisterNotifications();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The superclass runs first, but its result is ignored. Home is the only item consumed;
        // every other item is logged and returns false.
        super.onOptionsItemSelected(item);

        switch (item.getItemId()) {
            case android.R.id.home:
                VoicemailsActivity.this.onBackPressed();
                return true;
        }

        WSLog.writeInfoLog(TAG, "[onOptionsItemSelected] :: "+item.getItemId());
        return false;
    }


    private void registerNotifications() {
        try {
            WSNotification.getInstance().registerNotification(voicemailsBroadcastReceiver, "notification_voicemail_fromdb_update");
            WSNotification.getInstance().registerNotification(voicemailsBroadcastReceiver, "notification_voicemail_from_server_update");
            WSNotification.getInstance().registerNotification(voicemailsBroadcastReceiver, "ws_notification_refresh_voicemails_on_read");
            // unRegisterNotifications passes only this receiver, so one call covers all four
            // names.
            WSNotification.getInstance().registerNotification(voicemailsBroadcastReceiver,"notification_update_recents_complete_reload");
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: "+e);
        }
    }

    private void unRegisterNotifications() {
        try {
            WSNotification.getInstance().unRegisterNotification(voicemailsBroadcastReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: "+e);
        }
    }

    /**
     * Rebuilds the view from CommunicationsHandler's current list, not from notification data. A
     * null or empty list shows the no-voicemails text and hides the RecyclerView without touching
     * mAdapter. isLoading is cleared only on the non-empty path, so a flag set by scrolling stays
     * set after an empty result.
     */
    public void updateAdapter() {
        try {
            ArrayList<ContentValues> voicemailsList = CommunicationsHandler.getInstance().getVoicemailsList();
            ((ProgressBar) findViewById(R.id.progressbar)).setVisibility(View.GONE);

            if(voicemailsList == null || voicemailsList.isEmpty())
            {
                WSLog.writeInfoLog(TAG, "[updateAdapter] voicemailsList is null ");
                findViewById(R.id.txt_nofiles_todisplay).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.txt_nofiles_todisplay)).setText(R.string.no_voicemails_to_display);
                mRecyclerView.setVisibility(View.GONE);
            }
            else {
                mRecyclerView.setVisibility(View.VISIBLE);
                findViewById(R.id.txt_nofiles_todisplay).setVisibility(View.GONE);

                if(mAdapter == null)
                {
                    // The adapter is created once; later calls only update its data and redraw.
                    mAdapter = new CommunicationsAdapter(null, 12, this);
                    mRecyclerView.setAdapter(mAdapter);
                }

                mAdapter.updateAdapterData(voicemailsList);
                mAdapter.notifyDataSetChanged();

                isLoading = false;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateAdapter] Exception :: "+e);
        }
    }

    /**
     * Returns without effect before any list has been shown. Otherwise it sends all rows selected
     * in the adapter's WSCab in one request, together with this activity.
     */
    public void deleteVoiceMails() {
        try {

            if(mAdapter == null)
                return;

            ArrayList<ContentValues> arrayList = mAdapter.getWSCab().getItems();
            CommunicationsHandler.getInstance().sendServerReqForDeleteVoicemails( this,arrayList);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteVoiceMails] Eception :: "+e);
        }
    }

    public void playVoiceMail(ContentValues contentValues) {
        try {

            String vmTitle = contentValues.getAsString("vm_title");
            String vmCode = contentValues.getAsString("vm_code");

            // Opens PlayerActivity in voicemail mode. The row's vm_title and vm_code are passed
            // separately, and the whole ContentValues, which is Parcelable, goes under
            // "contentvalues".
            Intent cIntent = new Intent(this, PlayerActivity.class);
            cIntent.putExtra("type", "voicemail");
            cIntent.putExtra("title", vmTitle);
            cIntent.putExtra("vm_code", vmCode);
            cIntent.putExtra("contentvalues", contentValues);
            startActivity(cIntent);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playVoiceMail] Exception :: "+e);
        }

    }

    public void clearCab() {
        try {
            // Returns without effect when the adapter or its WSCab is still null.
            if(mAdapter == null || mAdapter.getWSCab() == null)
                return;

            mAdapter.getWSCab().clearCAB();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[clearCab] Exception :: "+e);
        }
    }
}
