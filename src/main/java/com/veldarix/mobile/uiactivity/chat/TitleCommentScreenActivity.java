/*
 * Lets the user name and describe a file whose URI arrives as the intent data, then sends it to
 * one or more recipients. On creation, the title is prefilled in the background with the file's
 * name minus its extension. Unsupported characters are stripped from the title as it is typed. The
 * send action pairs the title and comment with each recipient taken from the "user_list" and "sid"
 * extras. A receiver registered in onCreate and unregistered in onDestroy waits for the
 * upload-done notification, which returns the uploaded list as the activity result, or for a close
 * notification; both end the screen.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.conf.DialogUtils;
import com.veldarix.mobile.helper.FilePickUpHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.others.LoadingIndicator;
import com.veldarix.mobile.util.StreamsFileUtils;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class TitleCommentScreenActivity extends AppCompatActivity  {

    public static String TAG = "com.veldarix.mobile.uiactivity.chat.TitleCommentScreenActivity";
    /**
     * Used only as a flag: afterTextChanged strips characters only once it is no longer -1. The
     * offset itself is never read.
     */
    int specialCharIndex = -1;
    // ===================================================================================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try
        {
            // The theme is applied before super.onCreate and setContentView so that the inflated
            // views pick it up.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            WSLog.writeInfoLog(TAG, "In [onCreate] :: ");

            setContentView(R.layout.title_comment_view);

            UtilStreamHandler.getInstance().setWindowInserts(getWindow());

            UtilStreamHandler.getInstance().registerBackInvokedDispatcher(this);

            Toolbar mToolbar = findViewById(R.id.tabanim_toolbar);
            setSupportActionBar(mToolbar);

            // The toolbar was installed as the action bar just above, so getSupportActionBar is
            // not null here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

           EditText editText= findViewById(R.id.et_title);

            // Returns at once; the title is filled in later on the UI thread, after the watcher
            // below is attached.
            setFileName();

            registerNotifications();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Keeps the offset where the latest edit began. It stays -1 until the first
                    // edit.
                    specialCharIndex = start;
                }
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try
                    {
                        // The message lists the characters rejected, but which characters count is
                        // decided by UtilStreamHandler.
                        if(!s.toString().isEmpty() && UtilStreamHandler.getInstance().isStringContainsSpecialChar(s.toString())){
                            editText.setError("The following characters are not supported: \\/:*?|\"<>|");

                            if(specialCharIndex != -1){
                                // The first unsupported character in the text is taken, wherever
                                // it stands; the check above makes sure there is one.
                                int iSpecialChar = 0;
                                while (!UtilStreamHandler.getInstance().isStringContainsSpecialChar(String.valueOf(s.charAt(iSpecialChar)))) {
                                    iSpecialChar++;
                                }
                                Character specialChar = s.toString().charAt(iSpecialChar);
                                // replace removes every occurrence of that one character, not just
                                // the one typed. setText fires this watcher again, so each pass
                                // removes one distinct character. For example, "a:b*" becomes
                                // "ab*", then "ab", and the next pass finds nothing to strip.
                                String commentManipulate = s.toString().replace(String.valueOf(specialChar), "");
                                editText.setText(commentManipulate);
                                // Puts the cursor at the end, since setText would otherwise leave
                                // it at the start.
                                editText.setSelection(commentManipulate.length());
                            }

                        }
                    }
                    catch (Exception exc)
                    {
                        WSLog.writeInfoLog(TAG, "[afterTextChanged] Exception :: " + exc);
                    }
                }
            });
        }
        catch (Exception exc)
        {
            WSLog.writeInfoLog(TAG, "[onCreate] Exception :: " + exc);
        }
    }

    /**
     * The lookup runs off the UI thread, and only the final setText hops back to it. Example: a
     * resolved path "/docs/report.pdf" is cut to "report.pdf" and then to "report". A null URI
     * leaves the title empty.
     */
    public void setFileName(){
        try
        {
            Uri uri = getIntent().getData();

            AsyncTask.execute(() -> {
                String fileName = "";
                if(uri != null) {
                    String filePath = new StreamsFileUtils(this).getPath(uri);
                    // When no file path can be resolved, the display name comes from the content
                    // resolver; that name has no directory part to cut.
                    if(filePath == null)
                        filePath = FilePickUpHandler.getInstance().getContentName(getContentResolver(), uri);
                    else {
                        // With no '/', lastIndexOf gives -1 and substring(0) keeps the whole
                        // string.
                        filePath = filePath.substring(filePath.lastIndexOf("/")+1);
                    }
                    fileName = FilenameUtils.removeExtension(filePath);
                }
                String finalFileName = fileName;

                runOnUiThread(() -> {
                    EditText etTitle = findViewById(R.id.et_title);
                    etTitle.setText(finalFileName);
                    etTitle.setSelection(finalFileName.length());
                });
            });
        }
        catch (Exception exc)
        {
            WSLog.writeInfoLog(TAG, "[setFileName] Exception :: " + exc);
        }
    }

    // ===================================================================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try
        {
            WSLog.writeInfoLog(TAG, "In [onCreateOptionsMenu] :: ");

            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_title_pick_a_file, menu);
        }
        catch (Exception exc)
        {
            WSLog.writeErrLog(TAG, "[onCreateOptionsMenu] Exception :: " + exc);
        }
        return super.onCreateOptionsMenu(menu);
    }

    // ===================================================================================
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // super is called first and its result ignored; this method decides the return value
        // itself.
        super.onOptionsItemSelected(item);
        try
        {
            WSLog.writeInfoLog(TAG, "In [onOptionsItemSelected] :: ");

            // Handle item selection
            int itemId = item.getItemId();

            // The toolbar's up arrow behaves like the back button.
            if (itemId == android.R.id.home) {
                onBackPressed();
                return true;
            }else if(itemId == R.id.snd_button){
                EditText etTitle = findViewById(R.id.et_title);
                String strFileName = etTitle.getText().toString();
                String strComment = ((EditText) findViewById(R.id.et_comment)).getText().toString();
                String strPassedSID = getIntent().getStringExtra("sid");
                String strUserList = "";

                // "user_list" is parsed as a JSON array string. Malformed text throws
                // JSONException, which the outer catch logs, and nothing is sent.
                if(getIntent().hasExtra("user_list"))
                    strUserList = getIntent().getStringExtra("user_list");

                JSONArray jsonArrayUser = new JSONArray();
                if(strUserList != null && !strUserList.isEmpty()) {
                    jsonArrayUser = new JSONArray(strUserList);
                }
                // The sid is appended after the list entries, so it is sent last. No duplicate
                // check is made: a sid already in the list gets the file twice.
                if(strPassedSID != null)
                    jsonArrayUser.put(strPassedSID);

                // Only the title is required; an empty comment is sent as is.
                if(strFileName.isEmpty())
                    DialogUtils.getDialogInstance().showToast(null, "Filename should not be empty");
                else {
                    // An effectively final copy is needed because jsonArrayUser is reassigned
                    // above and the lambda below must capture a final value.
                    JSONArray recipients = jsonArrayUser;

                    // The Handler is created on the UI thread, so the sends run on it after this
                    // method returns, once the progress indicator is shown.
                    new Handler().post(()->{
                        try {
                            for (int i = 0; i < recipients.length(); i++) {
                                // Title and comment are set right before each sendFile, so each
                                // send carries them for its own recipient. The same URI is sent
                                // once per recipient.
                                FilePickUpHandler.getInstance().settingTitleComment(strFileName, strComment, recipients.getString(i));
                                Uri fileURI = getIntent().getData();
                                FilePickUpHandler.getInstance().sendFile(fileURI, this, false);
                            }
                        } catch (JSONException e) {
                            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] mHandler Exception :: " + e);
                        }
                    });


                    // Stays visible until onUploadDone hides it.
                    LoadingIndicator.getLoader().showProgress(this, " Sending Please wait...", TAG);

                }
            }
        }
        catch (Exception exc)
        {
            WSLog.writeErrLog(TAG, "[onOptionsItemSelected] Exception :: " + exc);
        }
        // The send path also ends here with false; only the home item returns true.
        return false;
    }

    // ===================================================================================
    @Override
    protected void onDestroy() {
        WSLog.writeInfoLog(TAG, "In [onDestroy] :: ");
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver gets no notifications after the
        // activity is gone.
        unRegisterNotifications();
    }

    // ===================================================================================
    @Override
    protected void onResume() {
        super.onResume();
        WSLog.writeInfoLog(TAG, "In [onResume] :: ");
    }

    // ===================================================================================
    private void onUploadDone(ArrayList arrayList) {
        try
        {
            WSLog.writeInfoLog(TAG, "In [onUploadDone] :: arrayList : " + arrayList);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("LIST",arrayList);
            setResult(RESULT_OK, resultIntent);

            LoadingIndicator.getLoader().hideProgress();
            finish();
        }
        catch (Exception exc)
        {
            WSLog.writeErrLog(TAG, "[onUploadDone] EXception :: " + exc);
        }
    }

    // ===================================================================================
    private void registerNotifications() {
        try
        {
            WSLog.writeInfoLog(TAG, "In [registerNotifications] :: " + "TitleCommentActivity" + " ::  ");
            // Both notifications go to the same receiver; processResponse tells them apart by the
            // "METHOD" extra.
            WSNotification.getInstance().registerNotification(titleCommentBroadcastReceiver, "notification_title_comment_screen_pick_file");
            WSNotification.getInstance().registerNotification(titleCommentBroadcastReceiver, "notification_update_title_comment_screen_destroy");
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception :: " + e);
        }
    }

    // ===================================================================================
    private void unRegisterNotifications() {
        try
        {
            WSLog.writeInfoLog(TAG, "In [unRegisterNotifications] :: " + "");
            WSNotification.getInstance().unRegisterNotification(titleCommentBroadcastReceiver);
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "[unRegisterNotifications] Exception :: " + e);
        }
    }

    // ===================================================================================
    // ===================================================================================
    // ===================================================================================
    private BroadcastReceiver titleCommentBroadcastReceiver = new BroadcastReceiver() {
        // Shadows the activity's TAG, so this receiver's log lines carry their own tag.
        final String TAG = "TitleCommentScreenActivity.titleCommentBroadcastReceiver";
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                WSLog.writeInfoLog(TAG, "In [onReceive] :: " + "TitleCommentActivity" + " :: ");

                // Work is moved to the UI thread because processResponse may finish the activity
                // and touch the loader.
                runOnUiThread(() -> processResponse(intent));
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[onReceive] Exception :: " + e);
            }
        }
    };

    // ===================================================================================
    // ===================================================================================
    // ===================================================================================
    public void processResponse(Intent responseIntent) {
        try
        {
            String strMthd = responseIntent.getStringExtra("METHOD");
            String strMessage = responseIntent.getStringExtra("MESSAGE");

            // Only logs the method and message when the debug level is above 10; the message is
            // logged again unconditionally below.
            if(WSLog.DEBUG_LEVEL > 10)
                WSLog.writeInfoLog(TAG, "[processResponse] Method : " + strMthd + ", strMessage : " + strMessage);

            // A missing METHOD extra makes this throw; the exception is logged and nothing else
            // happens. The destroy name is matched ignoring case, the pick-file name exactly.
            if(strMthd.equalsIgnoreCase("notification_update_title_comment_screen_destroy"))
                runOnUiThread(new Thread(() -> finish()));

            if(strMthd.equals("notification_title_comment_screen_pick_file")) {
                // The "ARGUMENTS" list is passed through to the result unchanged, and may be null
                // if the extra is absent.
                ArrayList arrayList = responseIntent.getParcelableArrayListExtra("ARGUMENTS");
                onUploadDone(arrayList);
            }
            WSLog.writeInfoLog(TAG, "[processResponse] strMessage : " + strMessage);
        }
        catch (Exception e)
        {
            WSLog.writeInfoLog(TAG, "[processResponse] Exception :: " + e);
        }
    }
}
