/*
 * Lets the user create or remove a share link for one selected item and adjust its password and
 * temporary-share options. Link state lives in SBHandler's shared shareInfoMap, and the screen
 * keeps a copy, createShareLink_Map, that is refreshed from it before views are updated. A create
 * or remove tap shows a loader and sends a request through SBHandler. The screen then reacts to
 * the "notification_create_sharelink" and "notification_remove_sharelink" broadcasts by refreshing
 * its views on the main thread. The receiver is registered in onResume and unregistered in
 * onPause, and the menu's share action shows only while a link exists.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.customwidgets.CustomButton;
import com.veldarix.mobile.customwidgets.CustomSwitch;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.Calendar;
import java.util.HashMap;

public class CreateShareLinkActivity extends BaseActivity {

    String TAG = CreateShareLinkActivity.class.getCanonicalName();

    /**
     * Payload for every SBHandler request sent from here: the first "selected_item" entry, later
     * given sharelinkid and tempshare keys. Values put for one request therefore stay in it for
     * the next one.
     */
    private ContentValues contentValues = null;
    /**
     * Link text field. It stays null until showCreateShareLinkDetails or onRemoveShareLinkResponse
     * looks it up, and the send and copy actions return early while it is null.
     */
    private EditText editText = null;
    /**
     * Local copy of SBHandler's shareInfoMap, replaced with a fresh copy by most refresh methods.
     * It is null until the first copy: onPrepareOptionsMenu checks for that, while the click
     * handlers throw and log instead.
     */
    private HashMap<String,String> createShareLink_Map = null;

    /**
     * Handles both share-link notifications. onReceive hands the intent to processResponse on the
     * main thread because the handlers change views.
     */
    private BroadcastReceiver smartboxShareLinkBroadcastReceiver = new BroadcastReceiver() {
        String TAG = "SBFragment.smartboxBroadcastReceiver";
        @Override
        public void onReceive(Context context, final Intent intent) {
            try {
                CreateShareLinkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processResponse(intent);
                    }
                });
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + ex);
            }
        }

        private void processResponse(Intent intent) {
            try {
                // METHOD names the notification. A missing value makes the switch throw, which is
                // caught and logged, and any other name is ignored.
                String sActionReceived = intent.getStringExtra("METHOD");
                String strMsg = intent.getStringExtra("MESSAGE");
                if (WSLog.DEBUG_LEVEL > 10)
                    WSLog.writeInfoLog(TAG, "[processResponse] Method "+ sActionReceived
                            + ", strMsg "+ strMsg);

                Thread thread;
                switch (sActionReceived) {
                    case "notification_create_sharelink":
                        // The Thread is used only as a Runnable and is never started.
                        // runOnUiThread calls its run on the main thread, and since
                        // processResponse already runs there, it runs at once.
                        thread =  new Thread(new Runnable() {
                            @Override
                            public void run() {
                                showCreateShareLinkDetails();
                            }
                        });
                        CreateShareLinkActivity.this.runOnUiThread(thread);

                        break;
                    case "notification_remove_sharelink":
                        thread =  new Thread(new Runnable() {
                            @Override
                            public void run() {
                                onRemoveShareLinkResponse();
                            }
                        });
                        CreateShareLinkActivity.this.runOnUiThread(thread);
                        break;
                }
            } catch (Exception ex) {
                WSLog.writeErrLog(TAG, "Exception in processResponse :: " + ex);
            }
        }
    };

    private void registerNotifications() {
        try{
            // Both notifications go to the same receiver, and this runs on every onResume;
            // onPause unregisters it.
            WSNotification.getInstance().registerNotification(smartboxShareLinkBroadcastReceiver,
                    "notification_create_sharelink");
            WSNotification.getInstance().registerNotification(smartboxShareLinkBroadcastReceiver, "notification_remove_sharelink");
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in registerNotifications :: " + ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_share_link);
            // Only the first item of the list is used. A missing extra throws here, the rest of
            // onCreate is skipped, and the error is only logged.
            contentValues = (ContentValues) getIntent().getParcelableArrayListExtra("selected_item").get(0);
            WSLog.writeInfoLog(TAG,"[onCreate] contentValues :: "+contentValues);
            setToolBarActions();
            // Draws any link state already in shareInfoMap and makes the first copy of
            // createShareLink_Map, which the menu and the click handlers read.
            showCreateShareLinkDetails();
            showOrHideShareOptions();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreate] : " + ex);
        }
    }

    private void setToolBarActions() {
        try {
            Toolbar tbActivity = findViewById(R.id.toolbar_title);
            setSupportActionBar(tbActivity);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.share_link);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [setToolBarActions] : " + ex);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because the receiver is registered here and unregistered in onPause, notifications sent
        // while the screen is paused are not received. Re-running showOrHideShareOptions redraws
        // the option rows from shareInfoMap, for example after returning from the password screen
        // started from here.
        registerNotifications();
        showOrHideShareOptions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        WSNotification.getInstance().unRegisterNotification(smartboxShareLinkBroadcastReceiver);
    }

    /**
     * Decides from the local copy. When a link exists ("true"), the user must confirm with Remove,
     * and Cancel does nothing. In every other case the create request is sent at once.
     */
    public void onCreateRemoveShareLink_Click(View view) {
        try {
            if (createShareLink_Map.get("sharelink.islinkcreated").equalsIgnoreCase("true")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(WorldSmartAlerts.ALERTDIALOG_SMARTBOX_LINK);
                dialog.setMessage(WorldSmartAlerts.ALERTDIALOG_SMARTBOX_LINK_DELETE);
                dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        processCreateRemoveLinkOpeartion();
                    }
                });
                AlertDialog alertDialog = dialog.create();
                alertDialog.show();
            }else{
                processCreateRemoveLinkOpeartion();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateRemoveShareLink_Click] : " + ex);
        }
    }
    /**
     * Sends a create request (flag true) when no link exists, otherwise a request with flag false
     * that carries the link's sharelinkid. Before a removal, temporary share is cleared in both
     * maps and the date label is reset, so the options don't keep the old date. The loader shown
     * here is hidden by the response handlers.
     */
    private void processCreateRemoveLinkOpeartion(){
        try {
            show_Hide_LoadingIndicator(1);
            boolean flag = true;
            if (createShareLink_Map.get("sharelink.islinkcreated").equalsIgnoreCase("true")){
                contentValues.put("sharelinkid",createShareLink_Map.get("sharelink.sharelinkid"));
                SBHandler.getInstance().shareInfoMap.put("sharelink.temporaryshare.status","false");
                SBHandler.getInstance().shareInfoMap.put("sharelink.temporaryshare","");
                createShareLink_Map.put("sharelink.temporaryshare","");
                flag = false;
                ((TextView) findViewById(R.id.tv_temp_share_date)).setText(getResources().getText(R.string.date_txt));
            }
            SBHandler.getInstance().sendServerReqForCreateShareLink(contentValues, flag);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [processCreateRemoveLinkOpeartion] : " + ex);
        }
    }

    /**
     * Refreshes from a new copy of shareInfoMap. Only the "true" case fills the link field,
     * switches the button to its remove label and hides the loader. The menu and option rows are
     * then redrawn in every case.
     */
    private void showCreateShareLinkDetails() {
        try {
            createShareLink_Map = (HashMap<String,String>) SBHandler.getInstance().shareInfoMap.clone();
            editText = (EditText) findViewById(R.id.edittext_sharelink);
            CustomButton button = findViewById(R.id.btn_create_remove_sharlink);
            if (createShareLink_Map.get("sharelink.islinkcreated").equalsIgnoreCase("true")) {
                editText.setVisibility(View.VISIBLE);
                editText.setText(createShareLink_Map.get("sharelink.shareurl"));
                button.setText(R.string.remove_shrlink);
                show_Hide_LoadingIndicator(0);
            }
            invalidateOptionsMenu();
            showOrHideShareOptions();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateShareLinkResponse] : " + ex);
        }
    }

    /**
     * Runs on a remove notification. After resetting the field and button, it marks the link as
     * not created and drops its URL in both maps. The showOrHideShareOptions call below then takes
     * the early-return paths and hides the option rows, and the menu drops the share action.
     */
    private void onRemoveShareLinkResponse() {
        try {
            createShareLink_Map = (HashMap<String,String>) SBHandler.getInstance().shareInfoMap.clone();
            editText = (EditText) findViewById(R.id.edittext_sharelink);
            CustomButton button = findViewById(R.id.btn_create_remove_sharlink);
            editText.setVisibility(View.GONE);
            button.setText(R.string.create_shrlink);
            show_Hide_LoadingIndicator(0);
            SBHandler.getInstance().shareInfoMap.put("sharelink.islinkcreated","false");
            SBHandler.getInstance().shareInfoMap.remove("sharelink.shareurl");
            createShareLink_Map.put("sharelink.islinkcreated","false");
            createShareLink_Map.remove("sharelink.shareurl");
            invalidateOptionsMenu();
            showOrHideShareOptions();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onRemoveShareLinkResponse] : " + ex);
        }
    }

    /**
     * Each part reads shareInfoMap itself, and with no link both return early after hiding their
     * rows.
     */
    private void showOrHideShareOptions(){
        try{
            showPassWordProtection();
            showTemporaryShare();
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [showOrHideShareOptions] : " + ex);
        }
    }

    private void showPassWordProtection() {
        try {
            // Reads the shared map, not the local copy. Only the value "false" (any case) takes
            // this early hide, and a missing key throws and is logged.
            if (SBHandler.getInstance().shareInfoMap.get("sharelink.islinkcreated").equalsIgnoreCase("false")) {
                findViewById(R.id.rl_pwd_protect_layout).setVisibility(View.GONE);
                return;
            }
            createShareLink_Map = (HashMap<String,String>) SBHandler.getInstance().shareInfoMap.clone();
            TextView tvPasswordStatus = findViewById(R.id.tv_pswd_enable);
            if (createShareLink_Map.get("sharelink.passwordprotection.status").equalsIgnoreCase("true")) {
                tvPasswordStatus.setText(R.string.enabled);
            } else {
                tvPasswordStatus.setText(R.string.disabled);
            }
            // The row is visible only when a link exists and passwordprotection.isvisible is
            // "true". The status text above is set either way.
            if (createShareLink_Map.get("sharelink.islinkcreated").equalsIgnoreCase("true")) {
                if (createShareLink_Map.get("sharelink.passwordprotection.isvisible").equalsIgnoreCase("true")) {
                    findViewById(R.id.rl_pwd_protect_layout).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.rl_pwd_protect_layout).setVisibility(View.GONE);
                }
            }else{
                findViewById(R.id.rl_pwd_protect_layout).setVisibility(View.GONE);
            }
            invalidateOptionsMenu();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateShareLinkResponse] : " + ex);
        }
    }

    private void showTemporaryShare(){
        try {
            // With no link, both the temporary-share row and its date row are hidden and
            // enableTemporaryShare is skipped.
            if (SBHandler.getInstance().shareInfoMap.get("sharelink.islinkcreated").equalsIgnoreCase("false")) {
                findViewById(R.id.rl_temp_share_layout).setVisibility(View.GONE);
                findViewById(R.id.rl_sharecontent_from_layout).setVisibility(View.GONE);
                return;
            }
            createShareLink_Map = (HashMap<String,String>) SBHandler.getInstance().shareInfoMap.clone();
            if (createShareLink_Map.get("sharelink.temporaryshare.isvisible").equalsIgnoreCase("true")) {
                findViewById(R.id.rl_temp_share_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.rl_temp_share_layout).setVisibility(View.GONE);
            }
            // Sets the switch and the date row from temporaryshare.status in the fresh copy.
            enableTemporaryShare();
            invalidateOptionsMenu();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onCreateShareLinkResponse] : " + ex);
        }
    }

    /**
     * Opens the password screen or the date picker depending on which row was tapped, and ignores
     * other views.
     */
    public void onClick(View v) {
        try{
            switch (v.getId()) {
                case R.id.rl_pwd_protect_layout:
                    showPasswordProtectionActivity();
                    break;
                case R.id.rl_sharecontent_from_layout:
                    showDatePicker();
                    break;
            }
        }catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [onClick] : " + ex);
        }


    }

    private void showPasswordProtectionActivity(){
        try {
            Intent pwdActivityIntent = new Intent(this,SBPasswordProtectActivity.class);
            // Passes on the same selected_item list this screen received, so the password screen
            // works on the same item.
            pwdActivityIntent.putParcelableArrayListExtra("selected_item",getIntent().getParcelableArrayListExtra("selected_item"));
            startActivity(pwdActivityIntent);
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [showPasswordProtectionActivity] : " + ex);
        }
    }

    private void enableTemporaryShare(){
        try{
            CustomSwitch switch_temp_share = findViewById(R.id.tempshare_switch);
            // The listener is detached while setChecked loads the stored state, so only user
            // toggles call showTempShare. The date row is shown or hidden here directly.
            switch_temp_share.setOnCheckedChangeListener(null);
            // Example: status "true" with a stored temporaryshare date checks the switch, shows
            // the date row and puts that date in the label. Any other status unchecks the switch
            // and hides the row.
            if (createShareLink_Map.get("sharelink.temporaryshare.status").equalsIgnoreCase("true")) {
                switch_temp_share.setChecked(true);
                findViewById(R.id.rl_sharecontent_from_layout).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_temp_share_date)).setText(createShareLink_Map.get("sharelink.temporaryshare"));
            }else{
                switch_temp_share.setChecked(false);
                findViewById(R.id.rl_sharecontent_from_layout).setVisibility(View.GONE);
            }
            switch_temp_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    showTempShare(isChecked);
                }
            });
        }catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [enableTemporaryShare] : " + ex);
        }
    }

    /**
     * Turning the switch on only reveals the date row, and no request goes out until a date is
     * picked. Turning it off hides the row and sends an empty date, which
     * processTempShareServerReq treats as disabling.
     */
    private void showTempShare(boolean isOn){
        try{
            if(isOn){
                findViewById(R.id.rl_sharecontent_from_layout).setVisibility(View.VISIBLE);
            }else{
                findViewById(R.id.rl_sharecontent_from_layout).setVisibility(View.GONE);
                processTempShareServerReq("");
            }
        }catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in [showTempShare] : " + ex);
        }
    }
    private void copyLinkToClipBoard(){
        try{
            // Copies the field even when it is empty, but shows the toast only when there was
            // text.
            if(editText == null)return;
            String strCopiedText = editText.getText().toString();
            WSLog.writeInfoLog(TAG,"[copyTextToClipBoard] strCopiedText : "+strCopiedText);
            ClipboardManager clipboard = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Share Link", strCopiedText);
            clipboard.setPrimaryClip(clip);
            if (!strCopiedText.isEmpty()) {
                Toast.makeText(this, R.string.link_copied,Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [copyTextToClipBoard] : " + ex);
        }
    }
    private void sendLinkViaSMS(){
        try{
            if(editText == null)return;
            String strCopiedText = editText.getText().toString();
            // smsto: with no number leaves the recipient to the user, and the chooser lets them
            // pick the messaging app.
            Uri sms_uri = Uri.parse("smsto:");
            Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
            sms_intent.putExtra("sms_body", strCopiedText);
            startActivity(Intent.createChooser(sms_intent, "Send message..."));
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [sendLinkViaSMS] : " + ex);
        }
    }

    private void sendLinkViaEmail(){
        try{
            if(editText == null)return;
            String strCopiedText = editText.getText().toString();
            // Plain-text ACTION_SEND with only the link as its text, so any app that accepts text
            // may appear in the chooser.
            Intent email_intent = new Intent(Intent.ACTION_SEND);
            email_intent.setType("text/plain");
            email_intent.putExtra(Intent.EXTRA_TEXT, strCopiedText);
            startActivity(Intent.createChooser(email_intent, "Send email..."));
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in [sendLinkViaEmail] : " + ex);
        }
    }

    /**
     * A flag of 1 shows the loader, and any other value hides it.
     */
    public void show_Hide_LoadingIndicator(int flag) {
        try {
            if(flag == 1)
                LoadingIndicator.getLoader().showProgress(this, "Processing...", TAG);
            else
                LoadingIndicator.getLoader().hideProgress();

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showOrHideLoadingIndicatorInLoginScreen " + ex);
        }
    }

    public void showOptions() {
        try {
            String[] items = {"Send via email", "Send via message", "Copy to clipboard"};

            final ArrayAdapter<String> arrayadapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, items) ;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setAdapter(arrayadapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String selectedItem = arrayadapter.getItem(which);
                    WSLog.writeInfoLog(TAG,"You selected :: " + selectedItem + " :: which :: "+which);
                    // which is the position in items, so the cases must follow that array's order:
                    // 0 email, 1 message, 2 clipboard.
                    switch (which) {
                        case 0:
                            sendLinkViaEmail();
                            break;
                        case 1:
                            sendLinkViaSMS();
                            break;
                        case 2:
                            copyLinkToClipBoard();
                            break;
                    }
                }
            });
            builder.show();
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "Exception in showOptions :: " + ex);
        }
    }
    /**
     * Opens on today's date, and setMinDate below blocks earlier days.
     */
    private void showDatePicker(){
        try {
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    //set the date in view
                    TextView textView = findViewById(R.id.tv_temp_share_date);
                    // The picker's month is zero-based, hence the +1. Parts aren't zero-padded, so
                    // month index 0 and day 7 give the year followed by "-1-7".
                    String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    textView.setText(date);
                    processTempShareServerReq(date);
                }
            }, year, month, dayOfMonth);
            datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
            datePickerDialog.show();
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);
        }
    }

    /**
     * Sends the link id with a date, or with an empty one to turn temporary share off. A null or
     * blank date sets the status to false and leaves the stored date as it is, while a real date
     * is stored with status true. The shared map changes before the server answers.
     */
    private void processTempShareServerReq(String date){
        try{
            contentValues.put("sharelinkid",createShareLink_Map.get("sharelink.sharelinkid"));
            contentValues.put("tempshare",date);
            if(date ==null || date.trim().isEmpty()){
                SBHandler.getInstance().shareInfoMap.put("sharelink.temporaryshare.status","false");
            }else{
                SBHandler.getInstance().shareInfoMap.put("sharelink.temporaryshare",date);
                SBHandler.getInstance().shareInfoMap.put("sharelink.temporaryshare.status","true");
            }
            SBHandler.getInstance().sendServerReqForTempShare(contentValues);
        }catch (Exception ex){
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + ex);
        }
    }

    /**
     * The share action's visibility is set later, in onPrepareOptionsMenu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_share, menu);
        return true;
    }

    /**
     * Up acts as Back, and the share action opens the send and copy choices. super's result is
     * returned in every case.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_share:
                showOptions();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs again on every invalidateOptionsMenu call. Returning false before the first copy of the
     * map exists keeps the menu from showing. After that, the share action is visible only when
     * islinkcreated is "true".
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        try{
            if(createShareLink_Map == null) return false;
            if(createShareLink_Map.get("sharelink.islinkcreated").equalsIgnoreCase("true")){
                menu.findItem(R.id.action_share).setVisible(true);
            }else{
                menu.findItem(R.id.action_share).setVisible(false);
            }
        }catch (Exception ignore){}

        return super.onPrepareOptionsMenu(menu);
    }

}
