/*
 * Shows a download-progress screen for a file and then hands the file to another app to view.
 * onCreate reads the file name, paths and request flags from the launching intent and sets the
 * title and icon. If the local file already exists, it opens the preview at once. Otherwise it
 * asks MediaDownloadHandler to download the file and starts a one-second polling timer that drives
 * two progress bars. A notification delivered to sbPreviewReceiver ends the wait and calls
 * showPreview, which picks a MIME type and opens a chooser through a FileProvider URI. bstatus and
 * bReturn make a return from the viewer close the screen, and onDestroy stops the timer,
 * unregisters the receiver and deletes the reference file.
 */
package com.veldarix.mobile.uiactivity.smartbox;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.MediaDownloadHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SBPreviewActivity extends BaseActivity{

    /**
     * Log tag for the activity; the receiver below declares its own TAG, which shadows this one
     * inside onReceive.
     */
    String TAG = SBPreviewActivity.class.getCanonicalName();
    /**
     * Taken from the NOTIFYID extra; it is the key for every MediaDownloadHandler query here
     * (percentage, JSON state, existence) and the last argument of the download request.
     */
    String strSMsgId = "";
    /**
     * Set true by showPreview before the chooser is started, and copied into bReturn on every
     * pause.
     */
    boolean bstatus = false;
    boolean bReturn = false;
    /**
     * Non-null only while polling: startTimerForDownload returns early when it is set, and
     * stopDownloadTimer cancels it and clears it, so at most one timer runs at a time.
     */
    private Timer downloadProgressTimer = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try{
            // Theme work runs before super.onCreate and setContentView, so any theme it sets is in
            // place when the layout is inflated.
            ThemeHelper.getInstance().setTheme(this);

            super.onCreate(savedInstanceState);

            WSLog.writeInfoLog(TAG , "In [onCreate] ::  ");

            setContentView(R.layout.sb_download_progress);
            // Registered before the local copy is looked for and before any download starts here, so
            // a download that ends from now on is heard, and one that ended earlier left its file.
            registerNotifications();
            Toolbar toolbar = findViewById(R.id.toolbar_id);
            TextView tvfile_title = findViewById(R.id.file_title_tv);
            ImageView ivfile_title = findViewById(R.id.file_image_iv);
            setSupportActionBar(toolbar);
            // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns
            // it here.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            strSMsgId = getIntent().getStringExtra("NOTIFYID");
            // FILENAME must be present: a null name makes the substring below throw, and the outer
            // catch then only logs, leaving the rest of onCreate undone.
            String strFileName = getIntent().getStringExtra("FILENAME");
            boolean isDownloadReqSent = getIntent().getBooleanExtra("ISDOWNLOAD_REQ_SENT", false);
            String strFileRealPath = getIntent().getStringExtra("FILE_REAL_PATH");

            // Text after the last dot, e.g. "report.final.pdf" gives "pdf"; with no dot,
            // lastIndexOf is -1, so the whole name is used, e.g. "README".
            String fileExtension = strFileName.substring(strFileName.lastIndexOf(".") + 1);
            int id = SBHelper.getInstance().getGeneratedResourceId(fileExtension);

            getSupportActionBar().setTitle(strFileName);
            tvfile_title.setText(strFileName);
            ivfile_title.setBackgroundResource(id);

            WSLog.writeInfoLog(TAG , "onCreate ::::::: " + strFileRealPath );
            // Existence is checked against FILE_REAL_PATH; a null extra makes the File constructor
            // throw, which the outer catch logs.
            File file = new File(strFileRealPath);
            WSLog.writeInfoLog(TAG , "onCreate ::::::: " + file.exists() );
            if(file.exists())
            {
                showPreview(strFileName);
            }
            else
            {
                // A request is built only when the caller has not sent one already; otherwise this
                // screen only polls and listens.
                if (!isDownloadReqSent) {

                    String message = getIntent().getStringExtra("MESSAGE");
                    String strMsgID = getIntent().getStringExtra("NAME");
                    String operationType = getIntent().getStringExtra("OperationType");

                    // The MESSAGE extra must be valid JSON or this throws. "completed" is set
                    // false before sending; the timer callback reads the same key to decide when
                    // to stop polling.
                    JSONObject downRequest = new JSONObject(message);
                    downRequest.put("completed", false);
                    String strSMsg = downRequest.toString();

                    // If NAME or OperationType is missing, no request goes out, isDownloadReqSent
                    // stays false and no timer starts, so only the notifications can move the
                    // screen on.
                    if (strSMsg != null && strMsgID != null && operationType != null) {
                        MediaDownloadHandler.getInstance().downloadImage(strSMsg, strMsgID , operationType , strSMsgId);
                        isDownloadReqSent = true;
                    }
                }
            }
            // Polling runs both when the caller sent the request earlier and when it was sent just
            // above.
            if(isDownloadReqSent)
                startTimerForDownload();

        }catch( Exception e )
        {
            // Any failure here, including a missing extra or bad JSON, is only logged; the screen
            // keeps whatever state it reached.
            WSLog.writeErrLog(TAG , "Exception in onCreate :: " + e);
        }
    }

    private void registerNotifications()
    {
        try{
            // All three notifications go to the same receiver. They are registered once in onCreate
            // and removed in onDestroy.
            WSNotification.getInstance().registerNotification(sbPreviewReceiver, "notification_sb_preview_download_done");
            WSNotification.getInstance().registerNotification(sbPreviewReceiver, "notification_file_download_done");
            WSNotification.getInstance().registerNotification(sbPreviewReceiver, "finish_permissions");
        }
        catch(Exception e)
        {
            WSLog.writeErrLog(TAG , "Exception in registerNotifications :: " + e);
        }
    }

    private void unRegisterNotifications()
    {
        try{
            // One call removes the receiver for all three names it was registered under.
            WSNotification.getInstance().unRegisterNotification(sbPreviewReceiver);
        }
        catch(Exception e)
        {
            WSLog.writeErrLog(TAG , "Exception in unRegisterNotifications :: " + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A preview was already handed to another app and this screen left for it, so returning
        // here closes the screen instead of showing the progress layout again.
        if(bReturn)
        {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The chooser or viewer covers this screen once the preview is handed on; the next
        // onResume is the return from it (the first onResume after onCreate is not).
        bReturn = bstatus;
    }

    /**
     * Overrides onDestroy
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        try{
            // The timer is stopped first so no further polls start. The receiver is removed so no
            // late notification calls showPreview. Only then is the reference file deleted.
            stopDownloadTimer();
            unRegisterNotifications();
            onPreviewDone();
        } catch(Exception e){
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }

    /*
     * Override onOptionsItemSelected
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item ){
        super.onOptionsItemSelected( item );
        int id = item.getItemId();
        switch (id) {

            // The toolbar's up arrow behaves like back; any other item is reported as not handled.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return false;
        }
    }

    //Private callback for show progress download
    private void showProgressDownLoad(){
        try{
            // A percentage of 0 or below means no progress is known yet, so the indeterminate
            // spinner shows; otherwise the determinate bar is shown and set, e.g. 40 fills it to
            // 40.
            int iPercentage = MediaDownloadHandler.getInstance().getDownloadPercentage( strSMsgId );
            ProgressBar pbInfinite = findViewById( R.id.file_progressbar );
            ProgressBar pbProgress = findViewById( R.id.pb_progress );
            WSLog.writeInfoLog(TAG , "showProgressDownLoad iPercentage : " +iPercentage );
            if( iPercentage <= 0 ){
                pbInfinite.setVisibility( View.VISIBLE );
                pbProgress.setVisibility( View.GONE );
            } else {
                pbProgress.setVisibility( View.VISIBLE );
                pbInfinite.setVisibility( View.GONE );
                pbProgress.setProgress( iPercentage );
            }
        }catch( Exception e ){
            WSLog.writeErrLog(TAG , "[showProgressDownLoad] Exception : " + e );
        }
    }

    /**
     * Private method to delete file
     */
    private void onPreviewDone()
    {
        try
        {
            File dirInnerFile;

            // The same directory that showPreview builds for non-group files. A missing
            // REFERENCE_FILENAME extra is concatenated as "null". A failed delete is only logged.
            String strDir = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
            dirInnerFile = new File(strDir+getIntent().getStringExtra("REFERENCE_FILENAME"));

            if(!dirInnerFile.delete())
            {
                WSLog.writeInfoLog(TAG ,"Delete Failed...");
            }
        }catch(Exception e ) {
            WSLog.writeErrLog(TAG ,"[onPreviewDone] Exception :: "+e);
        }
    }


    private void startTimerForDownload()
    {
        try
        {
            if(downloadProgressTimer != null)
            {
                return;
            }

            downloadProgressTimer = new Timer();
            // First run after 1000 ms, then every 1000 ms, on the Timer's own background thread,
            // not the UI thread.
            downloadProgressTimer.scheduleAtFixedRate(
                    new TimerTask()
                    {
                        public void run()
                        {
                            onDownloadTimerCallBack();
                        }
                    }
                    , 1000, 1000);

        }
        catch(Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in startTimerForDownload :: " + e);
        }
    }

    /**
     * Runs on each tick. It checks the network, reads the download's JSON state and either
     * refreshes the bars and keeps polling or stops the timer.
     */
    private void onDownloadTimerCallBack() {

        try {

            if (!isNetworkAvailable()) {
                // Runs on the timer thread, so toasts have to be posted to the UI thread
                runOnUiThread(() -> Toast.makeText(this, "Please check your network connection.", Toast.LENGTH_LONG).show());
                // Polling ends on a lost connection; a later download-done notification can still
                // show the preview.
                stopDownloadTimer();
                return;
            }

            WSLog.writeInfoLog(TAG, "[onDownloadTimerCallBack] : ");

            JSONObject jsonObjSMessage = MediaDownloadHandler.getInstance().getJsonObject(strSMsgId);

            // No state for this id leaves nothing to poll, so the timer stops.
            if (jsonObjSMessage == null) {

                ProgressBar progressBarInfinite = findViewById(R.id.file_progressbar);
                progressBarInfinite.setProgress(100);

                stopDownloadTimer();
                return;
            }

            boolean isDownloadCompleted = false;
            // A missing "completed" or "error" key counts as false.
            if (jsonObjSMessage.has("completed"))
                isDownloadCompleted = jsonObjSMessage.getBoolean("completed");

            boolean hasError = false;
            if (jsonObjSMessage.has("error"))
                hasError = jsonObjSMessage.getBoolean("error");


            // Outcomes are: neither flag set and the handler still knows the id, so refresh the
            // bars and keep polling; neither flag set and the id is gone, so stop; completed, so
            // stop and leave the preview to the receiver; error without completion, so show a
            // toast and stop.
            if (!isDownloadCompleted && !hasError) {

                if (MediaDownloadHandler.getInstance().isExist(strSMsgId)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showProgressDownLoad();
                        }
                    });

                    return;
                }
            } else {

                if (!isDownloadCompleted && hasError)
                    runOnUiThread(() -> Toast.makeText(this, "Unable to show Preview. Please try again.", Toast.LENGTH_LONG).show());
            }
            stopDownloadTimer();
        }
        catch(Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in onDownloadTimerCallBack :: " + e);
        }
    }

    private void stopDownloadTimer()
    {
        try
        {
            if(downloadProgressTimer != null)
            {
                // Timer.cancel stops future runs; a run already in progress still finishes. It is
                // reached from both the timer thread and the UI thread.
                downloadProgressTimer.cancel();
                downloadProgressTimer = null;
            }
        }
        catch(Exception e)
        {
            WSLog.writeErrLog(TAG , "[stopDownloadTimer] Exception :: " + e);
        }
    }

    /**
     * Maps the METHOD extra of each notification to an action: both download-done names open the
     * preview, and finish_permissions closes the screen.
     */
    private BroadcastReceiver sbPreviewReceiver = new BroadcastReceiver()
    {
        String TAG = "SBPreviewActivity.sbPreviewReceiver";
        @Override
        public void onReceive(final Context context, Intent intent)
        {
            try
            {
                // Stays -1 for any other method name, which is then ignored.
                int iType = -1;

                String method = intent.getStringExtra("METHOD");
                String message = intent.getStringExtra("MESSAGE");
                final String[] args = intent.getStringArrayExtra("ARGUMENTS");

                // This log line reads args[0] and args[1], so an ARGUMENTS array with fewer than
                // two entries throws here and is caught below.
                WSLog.writeInfoLog(TAG, "Method " + method + ", Message : " + message  + " :: args[0] :: "+ args[0] +" :: args[1] :: "+ args[1]);

                switch (method)
                {
                    case "notification_sb_preview_download_done" :
                        {
                            iType = 0;
                        }
                        break;

                    case "notification_file_download_done" :
                    {
                        iType = 1;
                    }
                    break;

                    case "finish_permissions":
                    {
                        iType = 2;
                    }
                    break;
                }

                if( iType == 0 || iType == 1 )
                {
                    runOnUiThread(() ->
                    {
                        try
                        {
                            // Only "false", in any letter case, counts as failure; any other value
                            // opens the preview.
                            if(args[0].equalsIgnoreCase("false"))
                            {
                                Toast.makeText(SBPreviewActivity.this, "Unable to Preview file. Please try again.", Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // The determinate bar is set to 100 before the viewer opens.
                                ProgressBar pbInfinite = findViewById( R.id.file_progressbar );
                                ProgressBar pbProgress = findViewById( R.id.pb_progress );

                                pbProgress.setVisibility( View.VISIBLE );
                                pbInfinite.setVisibility( View.GONE );
                                pbProgress.setProgress( 100 );

                                // The timer is stopped so a later poll does not show a toast or
                                // touch the bars after the preview has been handed on.
                                stopDownloadTimer();
                                showPreview(args[1]);
                            }
                        }
                        catch (Exception e)
                        {
                            WSLog.writeErrLog(TAG , "Exception in onReceive ::  " + e );
                        }
                    });
                }
                else if(iType == 2)
                {
                    // finish_permissions closes the screen on the UI thread.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                finish();
                            }
                            catch (Exception e)
                            {
                                WSLog.writeErrLog(TAG , "Exception in onReceive ::  " + e);
                            }
                        }
                    });
                }
            }
            catch (Exception e)
            {
                WSLog.writeErrLog(TAG, "Exception in onReceive :: " + e);
            }
        }
    };

    /**
     * Resolves the file path and MIME type, then opens a chooser with a read-only content URI. Any
     * failure leads to showError.
     */
    public void showPreview(String strFileName)
    {
        try
        {
            WSLog.writeInfoLog(TAG , "In [showPreview] ");

            String strMimeType;
            String strDir,strFilePath = "";

            // The name that picks the MIME type is read from the FILENAME extra.
            strFileName = getIntent().getStringExtra("FILENAME");
            // Group-chat attachments are opened from FILE_REAL_PATH; all other files come from the
            // Smartbox Files folder under REFERENCE_FILENAME, the same file onPreviewDone deletes.
            if(getIntent().getBooleanExtra("IS_REQ_GROUP_CHAT_ATTACHMENT", false))
            {
                strFilePath = getIntent().getStringExtra("FILE_REAL_PATH");
            }
            else
            {
                strDir = APPMediator.getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
                strFilePath=strDir+getIntent().getStringExtra("REFERENCE_FILENAME");
            }

            File file = new File(strFilePath);

            // Set before the chooser opens, so the pause it causes sets bReturn and the next
            // onResume finishes.
            bstatus = true;

            Intent intent = new Intent(Intent.ACTION_VIEW);

            // The type is chosen by lower-cased suffix, and the first match wins, e.g. "Notes.TXT"
            // gives text/plain. Per this table, .png gives image/jpeg, .mp3 gives audio/x-wav and
            // .rar gives application/zip.
            if(strFileName.toLowerCase().endsWith(".html") || strFileName.toLowerCase().endsWith(".htm") || strFileName.toLowerCase().endsWith(".xml"))
            {
                strMimeType = "text/html";
            }
            else if(strFileName.toLowerCase().endsWith(".xsl") || strFileName.toLowerCase().endsWith(".css") || strFileName.toLowerCase().endsWith(".java")
                    || strFileName.toLowerCase().endsWith(".c") || strFileName.toLowerCase().endsWith(".cpp") || strFileName.toLowerCase().endsWith(".mm")
                    || strFileName.toLowerCase().endsWith(".m") || strFileName.toLowerCase().endsWith(".h"))
            {
                strMimeType = "text/plain";
            }
            else if(strFileName.toLowerCase().endsWith(".xps"))
            {
                strMimeType = "application/vnd.ms-xpsdocument";
            }
            else if(strFileName.toLowerCase().endsWith(".doc") || strFileName.toLowerCase().endsWith(".docx"))
            {
                strMimeType = "application/msword";
            }
            else if(strFileName.toLowerCase().endsWith(".pdf"))
            {
                WSLog.writeInfoLog(TAG , "In [showPreview] ::: setting pdf mimeType and Showing Chhose ");
                strMimeType = "application/pdf";
            }
            else if(strFileName.toLowerCase().endsWith(".ppt") || strFileName.toLowerCase().endsWith(".pptx"))
            {
                strMimeType = "application/vnd.ms-powerpoint";
            }
            else if(strFileName.toLowerCase().endsWith(".xls") || strFileName.toLowerCase().endsWith(".xlsx")
                    || strFileName.toLowerCase().endsWith(".xlsm")  || strFileName.toLowerCase().endsWith(".xlsb"))
            {
                strMimeType = "application/vnd.ms-excel";
            }
            else if( strFileName.toLowerCase().endsWith(".zip") || strFileName.toLowerCase().endsWith(".rar"))
            {
                strMimeType = "application/zip";
            }
            else if( strFileName.toLowerCase().endsWith(".rtf"))
            {
                strMimeType = "application/rtf";
            }
            else if(strFileName.toLowerCase().endsWith(".wav")  || strFileName.toLowerCase().endsWith(".mp3"))
            {
                strMimeType = "audio/x-wav";
            }
            else if(strFileName.toLowerCase().endsWith(".gif"))
            {
                strMimeType =  "image/gif";
            }
            else if(strFileName.toLowerCase().endsWith(".jpg") || strFileName.toLowerCase().endsWith(".jpeg")
                    || strFileName.toLowerCase().endsWith(".png"))
            {
                strMimeType = "image/jpeg";
            }
            else if(strFileName.toLowerCase().endsWith(".txt"))
            {
                strMimeType = "text/plain";
            }
            else if(strFileName.toLowerCase().endsWith(".3gp") || strFileName.toLowerCase().endsWith(".mpg")
                    || strFileName.toLowerCase().endsWith(".mpeg")  || strFileName.toLowerCase().endsWith(".mpe") || strFileName.toLowerCase().endsWith(".mp4") || strFileName.toLowerCase().endsWith(".avi"))
            {
                WSLog.writeInfoLog(TAG , "In Checking mimeType [Video] ");
                strMimeType = "video/*";
            }
            else
            {
                String extension = "";
                // For other names, MimeTypeMap maps the path's extension; it returns null for an
                // extension it does not know, leaving the intent without a type.
                extension = MimeTypeMap.getFileExtensionFromUrl(strFilePath);
                strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            Uri.fromFile(file);
            // The authority must match a FileProvider declared for the app. getUriForFile throws
            // IllegalArgumentException for a path outside its configured roots, and that goes to
            // showError.
            String strAuthority = getApplicationContext().getPackageName() + ".provider";
            Uri uri_path = FileProvider.getUriForFile(getApplicationContext(), strAuthority, new File(strFilePath));

            WSLog.writeInfoLog(TAG , "[showPreview] uri_path :: " + uri_path + " :: strMimeType :: "+ strMimeType + " :: strFilePath :: "+ strFilePath);

            intent.putExtra( "PATH", strFilePath );
            intent.putExtra( "MIMETYPE", strMimeType);
            intent.setType(strMimeType);
            intent.putExtra(Intent.EXTRA_TEXT,"message");
            intent.setDataAndType(uri_path,strMimeType);
            // NO_HISTORY is set first, because setFlags replaces all flags; addFlags then adds the
            // read grant the viewing app needs for the content URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(Intent.createChooser(intent, "Open With"));
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG , "Exception in showPreview :: " + e);
            // The error message uses the strFileName set above, which is the FILENAME extra once
            // that line has run.
            showError(strFileName);
        }
    }
    //Private method to Show Error
    private void showError(String strFileName)
    {
        try{
            // With bIsStreams set, only a short toast appears and the screen stays open. Otherwise
            // a dialog that cannot be cancelled appears, and its OK closes the screen.
            if( getIntent().getBooleanExtra( "bIsStreams" , false ) ){
                Toast.makeText( this, "Please download an app that can open this file.!", Toast.LENGTH_SHORT ).show();
            }else{
                AlertDialog.Builder dlgAlert  = new AlertDialog.Builder( this );
                dlgAlert.setTitle( "Can't Open : \n'"+strFileName+"'" )
                        .setMessage( "Please download an app that can open this file." )
                        .setCancelable( false )
                        .setPositiveButton("OK", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int whichButton){
                                dialog.dismiss();
                                finish();
                            }
                        });
                dlgAlert.create().show();
            }
        }catch(Exception e){
            WSLog.writeInfoLog(TAG , "[showError] Exception :: " + e );
        }
    }

    /**
     * Private method to check if network available or not
     */
    private boolean isNetworkAvailable()
    {
        NetworkInfo activeNetworkInfo = null;
        try
        {
            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService( Context.CONNECTIVITY_SERVICE );
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        catch (Exception e)
        {
            WSLog.writeErrLog(TAG, "Exception in isNetworkAvailable :: " + e);
        }

        // A null active network, or a failed lookup, counts as no connection.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }
}
