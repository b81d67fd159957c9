/*
 * Acts as a process-wide singleton hub: it holds the currently registered activities, fragments
 * and contexts, shared session strings, an image cache and a bounded thread pool, along with a
 * broad set of helper methods. Screens register themselves through setters, and other code reads
 * them back via getInstance(), so the context getters can return null until the matching setter
 * has run. Startup goes through the setApplicationContext variants. On first registration they
 * record the contexts and call startSerivce, which opens the web socket and posts soft-phone setup
 * to the main thread, then queue the initial contact load on THREAD_POOL_EXECUTOR. The other
 * helpers read and write preferences through WSSharePreferences, convert user names between email,
 * SIP and underscore forms, draw rounded bitmaps, inspect connectivity and process state, and
 * manage files under the app's files directory.
 */
package com.veldarix.mobile.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.asyncs.ucc.UCCLocalAsyncTask;
import com.veldarix.mobile.asyncs.ucc.WebServerInteraction;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartConstants;
import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.fragment.ucc.ContactsFragment;
import com.veldarix.mobile.fragment.ucc.SoftPhoneDialpadFragment;
import com.veldarix.mobile.helper.smartbox.SBHelper;
import com.veldarix.mobile.service.StreamsSSLSocketFactory;
import com.veldarix.mobile.service.WSWebSocket;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.MainActivity;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.uiactivity.call.SoftPhoneCallActivity;
import com.veldarix.mobile.uiactivity.chat.TeamCreateActivity;
import com.veldarix.mobile.uiactivity.chat.TeamSettingsActivity;
import com.veldarix.mobile.uiactivity.home.HomeActivity;
import com.veldarix.mobile.uiactivity.others.FeedbackUIActivity;
import com.veldarix.mobile.uiactivity.others.StatusMessagesActivity;
import com.veldarix.mobile.uiactivity.others.UserProfileActivity;
import com.veldarix.mobile.uiactivity.settings.CTCSettingsActivity;
import com.veldarix.mobile.uiactivity.settings.DisplaySettingsActivity;
import com.veldarix.mobile.uiactivity.settings.SettingsUIActivity;
import com.veldarix.mobile.util.ImageLoader;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;
import com.veldarix.mobile.util.WSUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.client.HttpClient;
import org.json.JSONObject;

/**
 * Instances come only from getInstance(), and every field except the pool constants is per
 * instance, so destroy() drops all registered contexts and cached strings at once;
 * THREAD_POOL_EXECUTOR is static and keeps running across it.
 */
public class APPMediator {

    /**
     * The fully qualified class name, used as the log tag by most methods here.
     */
    String TAG = APPMediator.class.getCanonicalName();
    /**
     * Holds the single instance; it is null before the first getInstance() call and again after
     * destroy().
     */
    static APPMediator appMediator = null;
    HttpClient httpClient = null;
    public ArrayList madmSetting_ArList = new ArrayList();
    /**
     * Insertion-ordered map wrapped for synchronized single calls, so get and put from worker
     * threads are atomic; iterating it still needs a synchronized block on the map itself.
     */
    public Map<String, Bitmap> imageCache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>());
    /** The running download of all user pictures (UserImageReader.loadImagesThread). */
    public UserImageReader.ImageDownloaderAsyn imageDownLoadAsyncObj = null;
    Object callsArray[] = new Object[10];

    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    public String getPublicIp() {
        return publicIp;
    }

    public boolean isScreenOff() {
        return isScreenOff;
    }

    public void setScreenOff(boolean screenOff) {
        isScreenOff = screenOff;
    }

    public boolean isServiceStartedOnPush() {
        return isServiceStartedOnPush;
    }

    public void setServiceStartedOnPush(boolean serviceStartedOnPush) {
        isServiceStartedOnPush = serviceStartedOnPush;
    }

    /**
     * Threads kept alive even when idle; the pool creates up to this many before it starts
     * queueing work.
     */
    private static final int CORE_POOL_SIZE = 10;
    /**
     * Upper bound of 128 threads, reached only after the work queue is full.
     */
    private static final int MAXIMUM_POOL_SIZE = 2 * 64;
    /**
     * Read in seconds, which is roughly 63 years, so threads created above the core count are in
     * practice never reclaimed once started.
     */
    private static final long KEEP_ALIVE = 2000000000L;

    /**
     * Capacity 10. ThreadPoolExecutor fills core threads first, then this queue, and only then
     * spawns extra threads.
     */
    private final static BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<>(CORE_POOL_SIZE);

    /**
     * Trace: with 10 tasks running, tasks 11 to 20 wait in the queue and task 21 starts an
     * eleventh thread; once 128 threads are busy and the queue is full, the default abort policy
     * throws RejectedExecutionException, which the run...OnBackground methods catch and log.
     */
    public static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE, TimeUnit.SECONDS, sPoolWorkQueue);

    /**
     * Each screen reference is only as current as its last setter call; inside this class only
     * destroy() clears them, so callers must handle null and possibly finished screens.
     */
    private ContactsFragment uccBuddiesFragmentContext = null;
    private SoftPhoneDialpadFragment softPhoneDialpadFragment = null;
    private HomeActivity homeActivityContext = null;
    private DisplaySettingsActivity displaySettingsActivityContext = null;
    private SettingsUIActivity settingsUIActivityContext = null;
    private StatusMessagesActivity statusMessageActivityContext = null;
    private FeedbackUIActivity feedbackUIActivityContext = null;
    private SoftPhoneCallActivity softPhoneCallActivityContext = null;
    private ConnectMeActivity connectMeActivityContext = null;
    private TeamCreateActivity teamCreateActivity = null;
    private TeamSettingsActivity teamSettingsActivity = null;
    private CTCSettingsActivity ctcSettingsActivity = null;
    private UserProfileActivity userProfileActivity = null;
    private ImageLoader imageLoader = null;
    /**
     * Also serves as the "already initialised" marker: setApplicationContext and
     * setApplicationContextOnHomeActivity start the service and load contacts only while this is
     * null.
     */
    private Context applicationContext = null;
    private Context applicationActivityContext = null;
    private Context gcmContext = null;

    /**
     * Both flags are plain fields with no synchronization; they are read and written only through
     * their accessors and startSerivce.
     */
    private boolean isScreenOff = false;
    public String publicIp = "";
    /**
     * Once set to true through startSerivce(true), every later startSerivce call returns early
     * without reconnecting.
     */
    private boolean isServiceStartedOnPush = false;
    private Context foreGroundServiceContext = null;
    private Context applicationViewerContext = null;

    /**
     * These public fields are read and written directly by other classes, bypassing accessors;
     * destroy() resets them to these defaults with the new instance.
     */
    public boolean webSocketProtocolParserFailed = false;
    public UUID loggedInUserUUID = null;
    public String strCustomMsg = "";
    public String strCustomStatusMsgIcon = "";
    public String strCustomMsgKeyv = "";
    public String strFeedBackText = "";
    public String strDummyMacId = null;


    MainActivity mainActivityContext = null;
    Activity nonMainActivityContext = null;
    String strLoggedInUser = null;

    /**
     * Kept as a string with default "0" rather than a number.
     */
    private String ownerId = "0";
    private boolean isWsConnectMeStartrequire = false;

    /**
     * Creates the instance lazily on first call; after destroy() the next call builds a fresh one
     * with every field back at its default.
     */
    public static APPMediator getInstance() {

        try {
            if (appMediator == null) {
                appMediator = new APPMediator();
            }

        } catch (Exception e) {

            WSLog.writeErrLog("APPMediator", "Exception in getInstance :: " + e);
        }

        return appMediator;
    }

    /**
     * Only the static reference is cleared; any caller still holding the old instance keeps using
     * it, while new getInstance() calls get a new one.
     */
    public void destroy() {

        appMediator = null;
    }

    public void setIsWsConnectMeStartRequire(boolean val) {
        isWsConnectMeStartrequire = val;
    }

    public boolean getIsWsConnectMeStartRequire() {
        return isWsConnectMeStartrequire;

    }

    public void setDummyMacId(String dummyMacId) {
        this.strDummyMacId = dummyMacId;
    }

    public String getDummyMacId() {
        return this.strDummyMacId;
    }


    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {

        this.ownerId = ownerId;
    }


    public MainActivity getMainActivityContext() {
        return this.mainActivityContext;
    }

    public Activity getNonMainActivityContext() {
        return this.nonMainActivityContext;
    }

    public void setMainActivityContext(MainActivity mainActivity) {

        mainActivityContext = mainActivity;

    }

    public void setNonMainActivityContext(Activity mainActivity) {

        nonMainActivityContext = mainActivity;

    }


    public Context getApplicationContext() {

        return applicationContext;
    }

    public void setGCMContext(Context gcmContext) {

        this.gcmContext = gcmContext;
    }

    public Context getGcmContex() {

        return this.gcmContext;
    }

    public void setForeGroundServiceContext(Context inMemoryServiceContext) {
        this.foreGroundServiceContext = inMemoryServiceContext;
    }

    public Context getForeGroundServiceContex() {

        return this.foreGroundServiceContext;
    }

    public Context getApplicationActivityContext() {

        return applicationActivityContext;
    }

    public Context getApplicationViewerContext() {

        return applicationViewerContext;
    }

    /**
     * Resetting this lets the next setApplicationContext or setApplicationContextOnHomeActivity
     * call behave as a first registration, starting the service and reloading contacts again.
     */
    public void clearApplicationContext() {

        applicationContext = null;
    }

    public void setConnectMeActivityContext(ConnectMeActivity connectMeActivityContext) {

        this.connectMeActivityContext = connectMeActivityContext;

    }

    public ConnectMeActivity getConnectMeActivityContext() {

        return this.connectMeActivityContext;
    }

    /**
     * The activity context is always replaced, but the application context, notification seeding,
     * service start and contact load happen only on the first call while applicationContext is
     * null.
     */
    public void setApplicationContext(Context streamApplicationContext, Context streamActivityContext, boolean isContactsFetchRequired) {

        // Logs the previous value, so a non-null entry here shows the call is a repeat and the
        // setup block will be skipped.
        WSLog.writeInfoLog(TAG, "[setApplicationContext] applicationContext :: " + applicationContext);

        applicationActivityContext = streamActivityContext;

        // Later calls with a different application context are ignored here; only
        // setApplicationContextOnHomeActivity and setHomeActivityContext overwrite it.
        if (applicationContext == null) {

            applicationContext = streamApplicationContext;

            // The notification home context is seeded only when empty and is never overwritten by
            // this method.
            if (WSNotification.getInstance().getHomeContext() == null) {

                WSNotification.getInstance().setHomeContext(streamApplicationContext);

                WSLog.writeInfoLog(TAG, "Setting Application Context Don't know What Happened");
            }

            // Without an activity context, the application context is stored but the socket and
            // soft phone are not started; a later call will not start them either, because
            // applicationContext is no longer null.
            if(streamActivityContext != null) {
                startSerivce(false);
            }

            if (isContactsFetchRequired) {
                loadInitialData();
            }
        }
    }

    /**
     * The token-refresh path sets both contexts only when uninitialised and deliberately starts no
     * connection and loads no data.
     */
    public void setApplicationContextOnTokenRefresh(Context streamApplicationContext, Context streamActivityContext) {

        WSLog.writeInfoLog(TAG, "[setApplicationContextOnTokenRefresh] applicationContext " + streamApplicationContext);

        if (applicationContext == null) {

            applicationContext = streamApplicationContext;
            applicationActivityContext = streamActivityContext;

            if (WSNotification.getInstance().getHomeContext() == null) {

                WSNotification.getInstance().setHomeContext(streamApplicationContext);

                WSLog.writeInfoLog(TAG, "Setting Application Context Don't know What Happened");
            }
        }
    }

    /**
     * Each call closes the socket before connecting, so a viewer screen always gets a fresh
     * connection even when one was already open.
     */
    public void setApplicationViewerContext(Context viewerActivityContext) {

        applicationViewerContext = viewerActivityContext;

        if (WSNotification.getInstance().getHomeContext() == null) {

            WSNotification.getInstance().setHomeContext(applicationViewerContext);
        }

        WSWebSocket.getInstance().close();
        WSWebSocket.getInstance().connect();
    }

    /**
     * Unlike setApplicationContext, this always overwrites both contexts, but it starts the
     * service and loads contacts only if no application context existed beforehand.
     */
    public void setApplicationContextOnHomeActivity(Context streamApplicationContext, Context streamActivityContext) {

        WSLog.writeInfoLog(TAG, "[setApplicationContextOnHomeActivity] applicationContext " + applicationContext + " : " + streamApplicationContext);

        // Must be decided before the overwrite below; checking after it would always see a
        // non-null context and never start the service.
        boolean shouldstartService = false;

        if (applicationContext == null) {

            shouldstartService = true;
        }

        applicationContext = streamApplicationContext;
        applicationActivityContext = streamActivityContext;

        if (WSNotification.getInstance().getHomeContext() == null) {

            WSNotification.getInstance().setHomeContext(streamApplicationContext);
        }

        if (shouldstartService) {

            startSerivce(false);

            loadInitialData();
        }
    }

    /**
     * Queues the single request code "202" on UCCLocalAsyncTask via the shared pool; the call
     * returns immediately and the load runs later on a worker thread.
     */
    public void loadInitialData() {

        try {

            String strLoadContacts[] = {"202"};

            runUCCLocalAsyncThreadOnBackground(strLoadContacts);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in loadInitialData :: " + e);
        }
    }

    public ThreadPoolExecutor getThreadPoolExecutor() {

        return THREAD_POOL_EXECUTOR;
    }

    public SoftPhoneDialpadFragment getDialPadFragmentContext() {

        return softPhoneDialpadFragment;
    }


    public void setDialPadFragmentContext(SoftPhoneDialpadFragment dialpadFragment) {

        softPhoneDialpadFragment = dialpadFragment;

    }


    public HomeActivity getHomeActivityContext() {

        return this.homeActivityContext;

    }

    /**
     * Replaces applicationContext without starting anything, so a later setApplicationContext call
     * sees an initialised state and skips the service start.
     */
    public void setHomeActivityContext(HomeActivity homeActivity, Context streamApplicationContext) {

        homeActivityContext = homeActivity;
        applicationContext = streamApplicationContext;
    }

    public void setDisplaySettingsActivityContext(DisplaySettingsActivity displaySettingsActivity) {

        displaySettingsActivityContext = displaySettingsActivity;

    }

    public DisplaySettingsActivity getDisplaySettingsActivityContext() {

        return displaySettingsActivityContext;
    }

    public SoftPhoneCallActivity getSoftPhoneCallActivityContext() {

        return softPhoneCallActivityContext;
    }

    public void setSoftPhoneCallActivityContext(SoftPhoneCallActivity softPhoneCallActivity) {

        softPhoneCallActivityContext = softPhoneCallActivity;

    }

    public void setSettingsActivity(SettingsUIActivity setting) {

        settingsUIActivityContext = setting;

    }

    public SettingsUIActivity getSettingsUIActivityContext() {

        return settingsUIActivityContext;
    }

    public StatusMessagesActivity getStatusMessageActivityContext() {

        return statusMessageActivityContext;
    }

    public void setStatusMessageActivityContext(StatusMessagesActivity statusMessages) {

        statusMessageActivityContext = statusMessages;
    }

    public void setFeedBackUIActivityContext(FeedbackUIActivity feedBackUIActivity) {

        feedbackUIActivityContext = feedBackUIActivity;
    }

    public FeedbackUIActivity getFeedBackUIActivityContext() {
        return feedbackUIActivityContext;
    }

    public void setFeedbackText(String feedbackMsg) {

        strFeedBackText = feedbackMsg;
    }

    public String getFeedbackText() {

        return strFeedBackText;
    }


    public TeamCreateActivity getTeamCreateActivity() {

        return teamCreateActivity;
    }

    public void setTeamCreateActivity(TeamCreateActivity teamCreateActivityName) {

        teamCreateActivity = teamCreateActivityName;
    }

    public TeamSettingsActivity getTeamSettingsActivity() {
        return teamSettingsActivity;
    }

    public void setTeamSettingsActivity(TeamSettingsActivity teamSettingsActivityName) {
        this.teamSettingsActivity = teamSettingsActivityName;
    }

    public com.veldarix.mobile.uiactivity.settings.CTCSettingsActivity getCtcSettingsActivity() {
        return ctcSettingsActivity;
    }

    public void setCtcSettingsActivity(com.veldarix.mobile.uiactivity.settings.CTCSettingsActivity ctcSettingsActivity) {
        this.ctcSettingsActivity = ctcSettingsActivity;
    }

    public UserProfileActivity getUserProfileActivity() {
        return userProfileActivity;
    }

    public void setUserProfileActivity(UserProfileActivity userProfileActivity) {
        this.userProfileActivity = userProfileActivity;
    }

    /**
     * Built once from whatever getApplicationContext() returns at the first call; if that is still
     * null, the loader is created with null and kept for all later calls.
     */
    public ImageLoader getImageLoader() {

        if (imageLoader == null) {

            imageLoader = new ImageLoader(getApplicationContext());

            return imageLoader;
        }

        return imageLoader;
    }

    /**
     * Returns the platform ANDROID_ID with an "s" prefix, or null if reading the setting throws.
     */
    public String getDeviceId() {

        String android_id = null;

        try {
            android_id = Settings.Secure.getString(StreamsApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
            // String concatenation turns a null id into the literal "snull" rather than null.
            android_id = "s" + android_id;
        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in getDeviceId :: " + e);
        }

        return android_id;
    }

    /**
     * Reads the importance of this process only, counting both foreground and visible as
     * foreground; any exception leaves the result false.
     */
    public boolean isAppInForeGround() {

        boolean isForeground = false;

        try {

            RunningAppProcessInfo myProcess = new RunningAppProcessInfo();
            // Fills the freshly created info object in place with the calling process's current
            // state.
            ActivityManager.getMyMemoryState(myProcess);

            isForeground = myProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE;

            WSLog.writeInfoLog(TAG, "isAppInForeGround ------ isForeground :: " + isForeground);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[isAppInForeGround] Exception :: " + e);
        }

        return isForeground;
    }

    /**
     * The context must be an Activity: any other Context throws ClassCastException on the cast,
     * which is caught and logged.
     */
    public void hideKeyBoard(Context context) {

        try {

            View view = ((Activity) context).getCurrentFocus();
            // With no focused view there is no window token to hide from, so nothing is done.
            if (view == null) {
            } else {

                InputMethodManager im = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);

                WSLog.writeInfoLog(TAG, "hideKeyBoard ::: is active : " + im.isActive());

                im.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in hideKeyBoard :: " + e);
        }
    }


    /**
     * Function to make round image
     */

    public Bitmap drwaCircleImage(Bitmap bitmap) {

        // Null input yields null output without logging; an exception during drawing also yields
        // the partly made output or null.
        if (bitmap == null) {

            return null;
        }

        Bitmap output = null;

        try {

            // A new ARGB_8888 bitmap of the same size starts fully transparent, so everything
            // outside the drawn circle stays transparent.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            // CLAMP maps each source pixel to its own coordinates on the canvas; edge pixels
            // repeat only where the shape extends past the source.
            BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            Canvas c = new Canvas(output);
            // Center x uses float division, but center y and the radius use int division, and the
            // radius comes from the width alone. For 100x80 the circle sits at (50,40) with radius
            // 50, so its top and bottom are cut off by the 80-pixel height; for 101 wide the
            // center x is 50.5 and the radius 50.
            c.drawCircle(bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in drawcircleimage : " + e);
        }

        return output;

    }

    public Bitmap roundedCornersImage(Bitmap bitmap) {

        if (bitmap == null) {

            return null;
        }

        Bitmap output = null;

        try {

            // Same transparent-canvas and clamp-shader setup as drwaCircleImage, but the drawn
            // shape is a rounded rectangle covering the whole bitmap.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);
            BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);

            Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            RectF rectF = new RectF(rect);
            // A fixed 12-pixel corner radius in both axes, independent of bitmap size, so small
            // images look rounder than large ones.
            float roundPx = 12;

            Canvas c = new Canvas(output);
            c.drawRoundRect(rectF, roundPx, roundPx, paint);


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in drawcircleimage : " + e);
        }

        return output;

    }

    public Bitmap drawCircleImageWithStroke(Bitmap bitmap) {

        if (bitmap == null) {

            return null;
        }

        Bitmap output = null;

        try {

            // The shape matches drwaCircleImage, followed by a second drawing pass that adds a
            // border.
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Config.ARGB_8888);

            BitmapShader shader = new BitmapShader(bitmap, TileMode.CLAMP, TileMode.CLAMP);

            Paint paint = new Paint();

            paint.setAntiAlias(true);
            paint.setShader(shader);
            Canvas c = new Canvas(output);

            c.drawCircle(bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);


            // Clearing the shader before the second pass makes the stroke draw in solid white
            // instead of repeating the image.
            paint.setShader(null);
            paint.setStyle(Paint.Style.STROKE);
            // A 20-pixel stroke is centred on the circle's edge, 10 pixels inside and 10 outside;
            // where the circle touches the bitmap border, the outer half is clipped, so the
            // visible ring there is about 10 pixels wide.
            paint.setStrokeWidth(20);
            paint.setColor(Color.WHITE);

            c.drawCircle(bitmap.getWidth() / 2.0F, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in drwaCircleImageWithStroke : " + e);
        }

        return output;

    }


    /**
     * function to call async calls
     */
    public void runThreadOnBackground(String msgData[]) {

        // Each call creates a new WebServerInteraction because an AsyncTask can execute only once;
        // executeOnExecutor puts it on the shared pool so tasks run in parallel rather than
        // serially.
        try {

            WebServerInteraction webServerAsynckTask = new WebServerInteraction();
            webServerAsynckTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), msgData);

        } catch (Exception e) {

            // Also catches the pool's RejectedExecutionException, in which case the request is
            // logged and dropped.
            WSLog.writeErrLog(TAG, "Exception in runThreadOnBackground :: " + e);
        }
    }

    public void runUCCLocalAsyncThreadOnBackground(String msgData[]) {

        try {

            // Same pattern as runThreadOnBackground, but the messages go to UCCLocalAsyncTask on
            // the same pool.
            UCCLocalAsyncTask uccLocalAsyncTask = new UCCLocalAsyncTask();
            uccLocalAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), msgData);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in runUCCLocalAsyncThreadOnBackground :: " + e);
        }
    }

    /**
     * Function for Persisting AuthResponse Details
     */
    public void saveAccountsDetails_In_SharedPreferences(Map<String, List<String>> strAuthResponse, Context applicationContext) {

        try {
            // Only the header names are logged, the values hold tokens and keys
            WSLog.writeInfoLog(TAG, "Auth Response Headers ------------>" + strAuthResponse.keySet());

            // All accepted headers are written through one editor and committed together at the
            // end of the method.
            Editor sessionEditor = StreamsApplication.getSessionData().edit();

            for (String strRespKey : strAuthResponse.keySet()) {
                WSLog.writeInfoLog(TAG, "strRespKey -->" + strRespKey);

                // Defined inside the loop but constant; the names are matched case-sensitively
                // against the response keys.
                String ACCOUNT_KEY_HEADERS = "wsuserid," +
                        "firstname," +
                        "lastname," +
                        "emailid," +
                        "cellphoneno," +
                        "sbusertype," +
                        "guestusersbupdrageurl," +
                        "userseattype," +
                        "mobileuccdomain," +
                        "gatekeeperdomain," +
                        "uccaddonstatus," +
                        "productname," +
                        "sbproductname," +
                        "LoginShareUserId," +
                        "FILE_SIZE_LIMIT," +
                        "passwordKey," +
                        "xauthtoken," +
                        "apiserviceurl," +
                        "ismfaenabled";

                // Membership is tested with String.contains on the comma-joined text, so a key
                // matches when it appears anywhere in that text, including as part of a longer
                // name.
                if (strRespKey != null && ACCOUNT_KEY_HEADERS.contains(strRespKey)) {

                    // Only the first value of a multi-valued header is stored; an empty value list
                    // throws from get(0), which jumps to the outer catch.
                    if (strAuthResponse.get(strRespKey) != null && strAuthResponse.get(strRespKey).get(0) != null) {
                        sessionEditor.putString(strRespKey, strAuthResponse.get(strRespKey).get(0).toString());

                        WSLog.writeInfoLog(TAG, "strRespKey --> setting " + strRespKey);
                    } else {
                        WSLog.writeErrLog(TAG, "strRespKey ------------------------------> Not  setting " + strRespKey);
                    }

                } else {

                    WSLog.writeInfoLog(TAG, "strRespKey --> Not found " + strRespKey);
                }

            }

            // One asynchronous apply for the whole batch; when an exception leaves the loop early,
            // apply is never reached and nothing from this response is saved.
            sessionEditor.apply();

        } catch (Exception ex) {

            WSLog.writeErrLog(TAG, "Excption in saveAccountsDataInTosharedPreferences  ---->" + ex);
            ex.printStackTrace();
        }
    }

    /**
     * @return HttpClient with NEW SSL SOCKET IMPLEMENTATION
     */
    public HttpClient createHttpClientContext() {

        HttpClient httpclient = null;
        try {

            // The returned client may be null when the factory throws, so callers must check
            // before use.
            httpclient = StreamsSSLSocketFactory.getNewHttpClient();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in createHttpClientContext :: " + e);
        }

        return httpclient;
    }


    /**
     * Answers true when no foreground process lists this app's package. A missing context, a null
     * process list or any exception also yields true.
     */
    public boolean isAppIsInBackground() {

        try {
            boolean isInBackground = true;
            // This local deliberately reads the context from StreamsApplication and hides the
            // applicationContext field, so the answer does not depend on whether a screen has
            // registered.
            Context applicationContext = StreamsApplication.getInstance().getApplicationContext();

            if (applicationContext == null) {

                WSLog.writeErrLog(TAG, "[isAppIsInBackground] context NULL :: ");
                return true;
            }

            ActivityManager am = (ActivityManager) applicationContext.getSystemService(Context.ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                // Only IMPORTANCE_FOREGROUND counts here, unlike isAppInForeGround, which also
                // accepts IMPORTANCE_VISIBLE; the two methods can disagree for a visible but
                // unfocused app.
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : processInfo.pkgList) {
                        if (activeProcess.equals(applicationContext.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }

            return isInBackground;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[isAppIsInBackground] Exception :: " + e);
        }

        return true;
    }


    /**
     * Builds a "{}"-separated device description, returning an empty string when reading any field
     * throws.
     */
    public String readDeviceInfo() {

        String strDeviceVersion = "";
        try {

            String strMacId = getDeviceId();
            String strSdk = Build.VERSION.SDK;
            String strDeviceVer = Build.VERSION.RELEASE;
            String strModel = Build.MODEL;
            String strProduct = Build.PRODUCT;
            String strSerial = Build.SERIAL;
            String strBrand = Build.BRAND;
            String strManufacturer = Build.MANUFACTURER;
            String strFingerPrint = Build.FINGERPRINT;
            // The numeric API level, appended as its decimal text in the fifth position.
            int deviceSDKVer = Build.VERSION.SDK_INT;

            // Model, product and fingerprint are logged but are not part of the returned string.
            WSLog.writeInfoLog(TAG, "Android INfo :: MACID :: " + strMacId
                    + " :: OSVERSION :: " + strDeviceVer
                    + " :: SDK :: " + strSdk
                    + " :: MODEL :: " + strModel
                    + " :: PRODUCT :: " + strProduct
                    + " :: BRAND :: " + strBrand
                    + " :: FINGERPRINT :: " + strFingerPrint
                    + " :: SERIAL :: " + strSerial
                    + " :: MANUFACTURER :: " + strManufacturer
                    + " :: SDK_VERSION :: " + deviceSDKVer);

            // Nine fields in a fixed order: device id, brand, the word Android, OS release, API
            // level, serial, device id again, brand again, manufacturer. Any change to the order
            // or separator changes the string's layout.
            strDeviceVersion = strMacId
                    + "{}"
                    + strBrand
                    + "{}"
                    + "Android"
                    + "{}"
                    + strDeviceVer
                    + "{}"
                    + deviceSDKVer
                    + "{}"
                    + strSerial
                    + "{}"
                    + strMacId
                    + "{}"
                    + strBrand
                    + "{}"
                    + strManufacturer;

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in readDeviceInfo : " + e);
        }

        return strDeviceVersion;
    }

    public String getAndroidVersion() {
        // The hard-coded fallback is returned whenever the package manager lookup throws.
        String version = "4.0.194";
        try {
            version = StreamsApplication.getInstance().getPackageManager().getPackageInfo(StreamsApplication.getInstance().getPackageName(), 0).versionName;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception raised while getting the android version name using packagemanager ::: " + e);
        }

        return version;
    }

    /**
     * Connecting is delegated entirely to the WSWebSocket singleton; any exception is only logged.
     */
    public void connectToIM() {

        try {
            WSWebSocket.getInstance().connect();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[connectToIM] Exception : " + e);
        }
    }

    private void connectToGateWay() {

        try {

            // Posting to the main looper makes soft-phone setup run on the UI thread after the
            // current message, whichever thread calls startSerivce.
            Handler mainHandler = new Handler(Looper.getMainLooper());

            mainHandler.post(() -> SoftPhoneHandler.getInstance().initSoftPhone());

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[connectToGateWay] Exception : " + e);
        }
    }


    /**
     * The guard reads the field before it is overwritten. A call with false sets the field false
     * and connects, so repeated false calls reconnect each time; after a call with true, every
     * later call returns early.
     */
    public void startSerivce(boolean isServiceStartedOnPush) {

        try {

            if (this.isServiceStartedOnPush) {

                WSLog.writeErrLog(TAG, "Service is Already started, don't start again.");
                return;
            }

            // Must come after the guard: storing first would let a call with true skip its own
            // connection.
            this.isServiceStartedOnPush = isServiceStartedOnPush;

            // The socket connects synchronously on the caller's thread, while gateway setup only
            // posts work, so the socket connection is always attempted first.
            connectToIM();
            connectToGateWay();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[startSerivce] Exception : " + e);
        }
    }

    /**
     * The view must hold an ImageView with id progressBar whose background is an
     * AnimationDrawable; otherwise the cast or lookup throws and is only logged.
     */
    public void applyAnimationToLoader(View parentView) {

        try {
            ImageView progressImageView = parentView.findViewById(R.id.progressBar);
            AnimationDrawable loaderAnimation = ((AnimationDrawable) progressImageView.getBackground());
            loaderAnimation.start();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in applyAnimationToLoader: " + e);

        }
    }

    public void saveCurrentSelectedTabInMemory(int selectedPosition) {

        try {

            // Mode 0 is MODE_PRIVATE. The file name and key must match
            // getLastSelectedTabFromMemory exactly.
            SharedPreferences sessionManager = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", 0);
            Editor editor = sessionManager.edit();

            editor.putInt("RECENT_SELECTED_TAB", selectedPosition);
            // commit writes synchronously on the caller's thread, unlike the apply used for
            // session data.
            editor.commit();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in saveCurrentSelectedTabInMemory :: " + e);

        }
    }

    public int getLastSelectedTabFromMemory() {

        int selectedPosition = 0;

        try {

            SharedPreferences sessionManager = StreamsApplication.getInstance().getSharedPreferences("APP_GENERAL_SHARE_PREF", 0);

            // Returns 0 when nothing was saved or when reading throws.
            selectedPosition = sessionManager.getInt("RECENT_SELECTED_TAB", 0);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in saveCurrentSelectedTabInMemory :: " + e);
        }

        return selectedPosition;
    }

    /**
     * Null becomes an empty string. Example: "a.b@c-d.com" turns into "a_b_c_d_com".
     */
    public String getFormatedBuddyName(String formatedBuddyName) {

        try {

            if (formatedBuddyName == null) {

                return "";
            }

            /** Replacing the - with _ in userName**/
            formatedBuddyName = formatedBuddyName.replace("-", "_");

            /** Replacing the @ with _ in userName**/
            formatedBuddyName = formatedBuddyName.replace("@", "_");

            /** Replacing the . with _ in userName**/
            formatedBuddyName = formatedBuddyName.replace(".", "_");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getFormatedBuddyName --->" + e);
        }

        return formatedBuddyName;
    }

    public String getSIPFormatedBuddyName(String formatedBuddyName) {

        try {

            if (formatedBuddyName == null) {

                return "";
            }

            /** Replacing the @ with - in userName**/
            formatedBuddyName = formatedBuddyName.replaceAll("@", "-");


            /** Replacing the . with - in userName**/
            formatedBuddyName = formatedBuddyName.replaceAll("\\.", "-");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getSIPFormatedBuddyName --->" + e);
        }

        return formatedBuddyName;
    }

    /**
     * Tries three lookups in turn and returns the input unchanged when all of them miss. A null
     * input throws at contains(), is caught, and returns null.
     */
    public String getDisplayNameForGuest(String userNameFromCall) {

        String displayname = userNameFromCall;

        try {

            // The first lookup uses ContactsHandler's own SIP form of the raw name as the key into
            // sipFormatUsersMap.
            String sipFormatUserName = ContactsHandler.getInstance().getSipFormatUser(userNameFromCall);

            ContentValues cursorUserDetails = ContactsHandler.getInstance().sipFormatUsersMap.get(sipFormatUserName);

            if (cursorUserDetails == null) {

                String strUserName = userNameFromCall;

                // Unlike getUserNameFromSipFormat, replace swaps every "1-" or "2-" occurrence for
                // "@", not just the first.
                if (userNameFromCall.contains("1-")) {

                    strUserName = strUserName.replace("1-", "@");

                } else if (strUserName.contains("2-")) {

                    strUserName = strUserName.replace("2-", "@");

                } else {

                    strUserName = strUserName.replaceFirst("-", "@");
                }

                strUserName = strUserName.replaceAll("-", ".");

                // Strips a leftover "1@" or "2@" marker down to a plain "@" before the contacts
                // lookup.
                strUserName = APPMediator.getInstance().getAgentNameAfterReplace(strUserName);

                cursorUserDetails = ContactsHandler.getInstance().contactsHashMap.get(strUserName);
                if (cursorUserDetails == null) {

                    // The last attempt converts the rebuilt name back to SIP form and looks it up
                    // in sipFormatUsersMap again.
                    String strFormatUser = APPMediator.getInstance().getSIPFormatedBuddyName(strUserName);

                    cursorUserDetails = ContactsHandler.getInstance().sipFormatUsersMap.get(strFormatUser);
                    if (cursorUserDetails == null) {

                        return displayname;
                    }
                }
            }

            if (cursorUserDetails != null) {

                displayname = cursorUserDetails.getAsString("firstname") + " " + cursorUserDetails.getAsString("lastname");

                // A setting of 1 shows last name first and 2 shows the agent id; any other value
                // keeps "first last".
                int nameNumberType = WSSharePreferences.getInstance().getIntParam("SHOW_FNAME_LNAME_USERID");
                if (nameNumberType == 1) {

                    displayname = cursorUserDetails.getAsString("lastname") + " " + cursorUserDetails.getAsString("firstname");

                } else if (nameNumberType == 2) {

                    displayname = cursorUserDetails.getAsString("agentid");
                }

                // A blank result, for example when both name parts are empty, falls back to the
                // agent id.
                if (displayname.trim().isEmpty()) {

                    displayname = cursorUserDetails.getAsString("agentid");
                }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getDisplayNameForGuest : " + e);
        }

        return displayname;
    }

    /**
     * Keeps only the text before the first "(": "1234(555-0100)" gives "1234". A name without "("
     * is returned as is, and null gives "".
     */
    public String getAgentIdFromVMUserFormat(String strSid) {

        try {

            if (strSid == null) {

                return "";
            }

            if (strSid.contains("(")) {

                int phoneNumberStartingIndex = strSid.indexOf("(");
                strSid = strSid.substring(0, phoneNumberStartingIndex);
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAgentIdFromVMUserFormat] Exception --->" + e);
        }

        return strSid;
    }

    public String getUserNameFromSipFormat(String strSid) {

        try {

            if (strSid == null) {

                return "";
            }

            //Replace only once
            if (strSid.contains("1-")) {
                // Picks one separator to become "@": the first "1-", otherwise the first "2-",
                // otherwise the first hyphen.
                strSid = strSid.replaceFirst("1-", "@");
            } else if (strSid.contains("2-")) {
                strSid = strSid.replaceFirst("2-", "@");
            } else {
                strSid = strSid.replaceFirst("-", "@");
            }

            strSid = strSid.replaceAll("-", ".");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getUserNameFromSipFormat] Exception : " + e);
        }

        return strSid;
    }

    /**
     * Checks run in order, so a name holding both markers is typed by "1-" first: "x21-y" yields
     * 1. A name with no hyphen, or null, yields -1.
     */
    public int getPhoneType(String strSid) {
        if (strSid == null) {
            return -1;
        }
        int phoneType = -1;

        try {
            if (strSid.contains("1-")) {
                phoneType = 1;
            } else if (strSid.contains("2-")) {

                phoneType = 2;

            } else if (strSid.contains("-")) {

                phoneType = 0;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPhoneType] Exception : " + e);
        }

        return phoneType;
    }

    public String getAttachmentTypeFromMessage(String streamMessage) {
        try {

            final String STREAM_ATTACHMENT_TYPE_FILE = "File";

            JSONObject jsonObject = null;

            // Multi-attachment messages are typed by their first attachment only.
            if(StreamHandler.getInstance().isMultiAttachment(streamMessage)) {

                jsonObject = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(streamMessage);

            } else if(StreamHandler.getInstance().isJsonObject(streamMessage)) {

                jsonObject = new JSONObject(streamMessage);
            }

            // If the message is neither form, jsonObject stays null and this call throws, so plain
            // text falls into the catch and yields "File".
            if(jsonObject.has("extension")) {

                String strFileExtension = jsonObject.getString("extension");

                // The file type comes from the extension alone; the file name is never consulted.
                return WSUtil.getFileType( strFileExtension);
            }

            return STREAM_ATTACHMENT_TYPE_FILE;

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAttachmentTypeFromMessage] Exception : " + e);

            return "File";
        }
    }

    public String getAPIServer() {

        try {
            String strAppServerURL = WSSharePreferences.getInstance().getParam("apiserviceurl");

            // A null or empty stored URL falls through to the compiled-in default.
            if (strAppServerURL == null || strAppServerURL.isEmpty()) {

            } else {

                return strAppServerURL;
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in getAPIServer :: " + e);
        }

        return WorldsmartProperties.DEFAULT_API_SERVER;
    }


    /**
     * This method is used to check network.
     *
     * @return TRUE if network on device is present and FALSE otherwise.
     */
    public boolean isNetworkAvailable() {

        // Uses the context from StreamsApplication, so the answer does not depend on registered
        // screens; no context means false.
        Context applicationContext = StreamsApplication.getInstance().getApplicationContext();
        if (applicationContext == null) {
            WSLog.writeInfoLog(TAG, "[isNetworkAvailable] No Context :: No Active Network ");
            return false;
        }

        ConnectivityManager connectManager = (ConnectivityManager) applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectManager != null) {

            // From API 29 on, the active network's transports are checked; before that, the older
            // NetworkInfo API is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                Network network = connectManager.getActiveNetwork();
                NetworkCapabilities capabilities = connectManager.getNetworkCapabilities(network);

                if (capabilities != null) {
                    // Only cellular, Wi-Fi and Ethernet count. An active network with some other
                    // transport, or with null capabilities, falls through to false.
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {

                        WSLog.writeInfoLog(TAG, "[isNetworkAvailable] State TRANSPORT_CELLULAR Connected ");
                        return true;

                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        WSLog.writeInfoLog(TAG, "[isNetworkAvailable] State TRANSPORT_WIFI Connected ");
                        return true;

                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        WSLog.writeInfoLog(TAG, "[isNetworkAvailable] State TRANSPORT_ETHERNET Connected ");
                        return true;
                    }
                }

            } else {

                try {

                    // isConnected rather than isConnectedOrConnecting, so a network that is still
                    // connecting reports false.
                    @SuppressLint("MissingPermission") NetworkInfo networkInformation = connectManager.getActiveNetworkInfo();
                    if (networkInformation != null) {
                        if (networkInformation.isConnected()) {

                            WSLog.writeInfoLog(TAG, "[isNetworkAvailable] State " + networkInformation.getState());
                            return true;
                        }
                    }

                } catch (Exception e) {
                    WSLog.writeErrLog(TAG, "[isNetworkAvailable] Exception in getAndroidUserAgent : " + e);
                }
            }
        }

        WSLog.writeInfoLog(TAG, "[isNetworkAvailable] No Active Network ");
        return false;
    }


    public String getAndroidUserAgent() {

        // The fallback ends with a trailing underscore and no version; it is replaced below, and
        // getAndroidVersion already supplies its own default.
        String strVersion = WorldsmartConstants.PRODUCT_NAME + "_" + "Android" + "_";

        try {

            strVersion = WorldsmartConstants.PRODUCT_NAME + "_" + "Android" + "_" + getAndroidVersion();

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in getAndroidUserAgent : " + e);
        }

        return strVersion;
    }

    /**
     * Defaults to 1 when the stored value is null, empty or not a number, because parseInt throws
     * and is caught.
     */
    public int getUserType() {

        int userType = 1;

        try {

            String strUserType = WSSharePreferences.getInstance().getParam("sbusertype");
            userType = Integer.parseInt(strUserType);

            // A stored 0 is treated as type 1, so "0" and "1" behave alike, while "6" stays 6.
            if (userType == 0) {

                userType = 1;
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in getUserType : " + e);
        }

        return userType;
    }

    public boolean isCMNonWSUser() {

        try {
            // True only when the logged-in user name contains "NONWSUSER_" and all three
            // credentials are blank after trimming; a null value throws and gives false.
            if (ContactsHandler.getInstance().getLoggedInUser().contains("NONWSUSER_")
                    && WSSharePreferences.getInstance().getParam("xauthtoken").trim().isEmpty()
                    && WSSharePreferences.getInstance().getParam("wsuserid").trim().isEmpty()
                    && WSSharePreferences.getInstance().getParam("passwordKey").trim().isEmpty()) {


                return true;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isCMNonWSUser : " + e);
        }

        return false;
    }

    public boolean isStreamUserType() {

        try {

            // getUserType is re-read from preferences for each comparison. Types 2, 6 and 7 are
            // non-stream; everything else, including the fallback 1, counts as stream.
            return getInstance().getUserType() != 2
                    && getInstance().getUserType() != 6
                    && getInstance().getUserType() != 7;

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[isStreamUserType] Exception : " + e);
        }

        return true;
    }

    public Boolean validateEmailAddress(String email) {

        boolean isValid = false;
        try {

            String expression = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
            CharSequence inputStr = email;
            Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(inputStr);
            // Null input makes matcher() throw, which is caught and yields false.
            if (matcher.matches()) {
                isValid = true;
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[validateEmailAddress] Exception : " + e);
        }

        return isValid;
    }


    public String getAgentNameAfterReplace(String strUserName) {

        try {

            // Runs in this order, so "x21@y" first becomes "x2@y" and then "x@y".
            strUserName = strUserName.replaceAll("1@", "@");
            strUserName = strUserName.replaceAll("2@", "@");

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[getSidForUser] Exception " + e);
        }

        return strUserName;
    }


    public String getColleagesGroupSid() {

        String strGrpSid = "";

        try {

            // siteid is read as an int, then passed through its text form to a long, and combined
            // with stream number 1; any failure returns "".
            String strDefaultColleaguesSid = WSUtil.getStreamId(Long.parseLong(WSSharePreferences.getInstance().getIntParam("siteid") + ""), 1L) + "";
            strGrpSid = strDefaultColleaguesSid + "";

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[getColleagesGroupSid] Exception " + e);
        }

        return strGrpSid;
    }

    public boolean isBVBUSer() {

        try {
            String addonsListStr = WSSharePreferences.getInstance().getParam("addons_list");
            if (addonsListStr != null && !addonsListStr.equalsIgnoreCase("")) {

                // Accepts both "[10, 80]" and "10,80", since brackets are stripped and each
                // element is trimmed before parsing.
                addonsListStr = addonsListStr.replace("[", "").replace("]", "");
                String[] arrayEle = addonsListStr.split(",");

                for (String ele : arrayEle) {
                    // An entry of 80 marks the user as not BVB; a non-numeric entry throws and the
                    // method returns false.
                    if (ele != null && !ele.isBlank() && Integer.parseInt(ele.trim()) == 80) {
                        return false;
                    }
                }

                // Any non-empty list without 80 makes the user BVB; a null or empty list gives
                // false.
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isBVBUSer : " + e);
        }

        return false;
    }


    /**
     * True only for a BVB user whose protocol id is not in the allowed list; a non-BVB user always
     * gets false.
     */
    public boolean verifyBVBUserStatus(int imPortocolId) {

        try {

            if (!APPMediator.getInstance().isBVBUSer()) {

                return false;
            }

            for (int protocol : WorldsmartConstants.BVB_USERS_ALLOWED_IM_PROTOCOLS_LIST) {

                if (protocol == imPortocolId) {

                    return false;
                }
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in verifyBVBUserStatus : " + e);
        }

        // Reached after the loop finds no match, and also after an exception, so failures count as
        // restricted.
        return true;
    }

    public boolean verifyBVBUserStatus(String pushPortocolId) {

        try {

            if (!APPMediator.getInstance().isBVBUSer()) {

                return false;
            }

            for (String protocol : WorldsmartConstants.BVB_USERS_ALLOWED_PUSH_PROTOCOLS_LIST) {

                // Compared case-insensitively; a null id throws here, which is caught and leads to
                // true when the list is non-empty.
                if (pushPortocolId.equalsIgnoreCase(protocol)) {

                    return false;
                }
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in verifyBVBUserStatus : " + e);
        }

        return true;
    }

    public boolean isAceEnable() {

        try {

            // The stored int is compared through its text form, so only exactly 1 enables the
            // feature; the default or any other value gives false.
            String isAceEnable = String.valueOf(WSSharePreferences.getInstance().getIntParam("ace_status"));
            if (isAceEnable != null) {

                if (isAceEnable.equalsIgnoreCase("1")) {
                    return true;
                }
            }
        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in isBVBUSer : " + e);
        }

        return false;
    }

    public String getFileNameWithoutExt(String strFileName) {

        String strDisplayName = "";

        try {

            if (strFileName == null || strFileName.isEmpty()) {

                return strDisplayName;
            }

            // Cuts at the last dot and appends "_": "report.final.pdf" gives "report.final_". A
            // name without a dot makes substring throw and returns "".
            strDisplayName = strFileName.substring(0, strFileName.lastIndexOf(".")) + "_";

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[getFileNameWithoutExt] Exception " + e);
        }

        return strDisplayName;
    }

    public void renameifRequied(JSONObject fileJsonObject) {

        try {

            // Only attachments with a smsgid take part; others are left untouched.
            if (!fileJsonObject.has("smsgid")) {

                return;
            }

            // The Media folder under the app files directory, the same folder that saveBitmap
            // writes to.
            String strFilePath = getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/";
            String extension = null;

            // The extension source is chosen in order: format, then extension, then one derived
            // from the file name.
            if (fileJsonObject.has("format")) {

                extension = fileJsonObject.getString("smsgid") + "." + fileJsonObject.getString("format");

            } else if (fileJsonObject.has("extension")) {

                extension = fileJsonObject.getString("smsgid") + "." + fileJsonObject.getString("extension");

            } else {

                extension = fileJsonObject.getString("smsgid") + "." + SBHelper.getInstance().getStreamFileExtension(fileJsonObject.getString("filename"));
            }

            // Worked example: filename "photo.jpg", smsgid "77", format "jpg" makes the old path
            // "Media/77.jpg" and the new path "Media/photo_77.jpg".
            String newFilePath = strFilePath + getInstance().getFileNameWithoutExt(fileJsonObject.getString("filename")) + extension;
            File newFile = new File(newFilePath);
            // Checking the target first keeps an existing renamed file from being replaced, and
            // makes repeated calls harmless.
            if (newFile.exists()) {

                return;
            }

            File oldFile = new File(strFilePath + extension);
            if (!oldFile.exists()) {

                return;
            }

            // renameTo reports failure through its return value rather than an exception, and a
            // failed rename is not logged.
            boolean isRenameSuccess = oldFile.renameTo(newFile);

            if (isRenameSuccess) {

                WSLog.writeInfoLog(TAG, "isFileDownloadCompleted: renamed");
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, " [isFileDownloadCompleted] Exception in : " + e);

        }
    }

    public void saveBitmap(byte[] data, String fileName) {

        File pictureFile;

        try {

            // The folder is created first so the file creation below has a parent directory.
            CameraUtility.createFolder(getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/");

            // The bytes are written exactly as given; the ".png" suffix is only a name, and the
            // data is not re-encoded.
            pictureFile = new File(getInstance().getAppSpecificExternalFilePath() + WebPageURLS.SB_UCC_FOLDER + "Media/" + fileName + ".png");
            if (!pictureFile.exists()) {
                pictureFile.createNewFile();
            }
            // FileOutputStream truncates any existing file, so a repeat save with the same name
            // overwrites the earlier one.
            try (FileOutputStream fileOutputStream = new FileOutputStream(pictureFile)) {
                fileOutputStream.write(data);
            }

        } catch (Exception e) {

            WSLog.writeErrLog("BitmapUtils", "Exception saveBitmap :: " + e.getMessage());
        }
    }

    public boolean isNonWsUser() {

        try {

            String strSid = WSSharePreferences.getInstance().getParam("wsuserid");
            String strPassword = WSSharePreferences.getInstance().getParam("passwordKey");
            String strAuthToken = WSSharePreferences.getInstance().getParam("xauthtoken");

            // Only a user with all three credentials non-empty counts as a WS user; a null value
            // throws and also yields true.
            if (!strSid.equals("") && !strPassword.equals("") && !strAuthToken.equals("")) {
                return false;
            }

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception isNonWsUser :: " + e.getMessage());
        }

        return true;
    }

    public int getBrandColor(Activity context, int colorCode) {

        int color;
        try {

            TypedValue typedValue = new TypedValue();

            Resources.Theme theme = context.getTheme();
            // resolveRefs true follows references so data holds the final value. If the attribute
            // is missing, data keeps its initial 0.
            theme.resolveAttribute(colorCode, typedValue, true);
            color = typedValue.data;

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "Exception in getBrandColor :: " + e.getMessage());
            // 0 is a fully transparent color, so a failure draws nothing rather than crashing.
            return 0;
        }

        return color;
    }

    public void showDialogForInternetCheck(Context context) {

        // A null context simply shows nothing.
        if(context == null) {

            return;
        }

        try {

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            alertDialogBuilder.setTitle("Alert!");
            alertDialogBuilder
                    .setMessage("Make sure you phone has Internet connection and try again.")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.dismiss();
                        }
                    });

            AlertDialog alertDialog = alertDialogBuilder.create();

            // Showing needs a window token, so a non-Activity context throws here, and the error
            // is only logged.
            alertDialog.show();

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[showDialogForInternetCheck] Exception :: " + e);

        }
    }

    public String getFileFromAssets(String fileName) {

        try {
            InputStream is;

            // Falls back from the home activity to the application context and then the activity
            // context; with none set, it returns null.
            Context context = getHomeActivityContext();
            if(context == null) {

                context = getApplicationContext();
            }

            if(context == null) {

                context = getApplicationActivityContext();
            }

            if(context == null) {
                return null;
            }

            is = context.getAssets().open(fileName);

            // The buffer is sized from available() and filled with a single read, then decoded
            // with the platform default charset.
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer);

        } catch (Exception e) {

            WSLog.writeErrLog(TAG, "[getFilePathFromAssets] Exception :: " + e);
            return null;
        }
    }

    /*Creating zip file*/
    public String createZipFileAndSave(String filePath, String sourceFileName) {
        String outPutPath = null;
        try {
            // A fixed output name, so each call overwrites the previous archive at the same path.
            outPutPath = getInstance().getAppSpecificExternalFilePath() + "/" + WebPageURLS.SB_UCC_FOLDER + "//logfile.zip";
            FileOutputStream fileOutputStream = new FileOutputStream(outPutPath);
            // Closing the zip stream through try-with-resources finishes the archive and writes
            // its central directory; without that close the file would not open as a zip.
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream))) {
            byte buffer[] = new byte[2048];
            FileInputStream fileInputStream = new FileInputStream(filePath);
            try (BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, 1024)) {
            // The archive holds one entry named after sourceFileName plus ".txt", whatever the
            // source file's real name.
            ZipEntry zipEntry = new ZipEntry(sourceFileName + ".txt");
            zipOutputStream.putNextEntry(zipEntry);
            int count;
            // Copies in blocks of up to 2048 bytes, writing only the count actually read so the
            // last partial block is not padded.
            while ((count = bufferedInputStream.read(buffer, 0, 2048)) != -1) {
                zipOutputStream.write(buffer, 0, count);
            }
            }
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[createZipFile] Exception :: " + e);
        }
        // The path is returned even when zipping failed, so a non-null result does not prove the
        // archive is complete.
        return outPutPath;
    }

    public String getAppSpecificExternalFilePath() {

        String path = null;
        try {
            if(StreamsApplication.getInstance().getApplicationContext() != null) {
                // Despite the method name, this is the internal files directory from getFilesDir;
                // it is null only when no application context exists or the call throws.
                path = StreamsApplication.getInstance().getApplicationContext().getFilesDir().getPath();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getAppSpecificExternalFilePath] Exception :: " + e);
        }

        return path;
    }

    public String getPublicStoragePath(String dirType) {

        String path = null;

        try {
            if(StreamsApplication.getInstance().getApplicationContext() != null) {
                // The context check is only a gate; the path comes from the static Environment
                // call for the given directory type, converted to text.
                path = Environment.getExternalStoragePublicDirectory( dirType ) + "";
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getPublicStoragePath] Exception :: " + e);
        }

        return path;
    }

    public void setBadge(Context context, int count) {
    }

    public void setBetaUrls() {

        try {

            // App type 2 selects one server set with SIP disabled; every other type selects the
            // other set with SIP enabled.
            if (WorldsmartProperties.STREAMS_APP_TYPE == 2) {

                WSSharePreferences.getInstance().setStringParam("mobileuccdomain", "https://ucc.beta.example/");
                WSSharePreferences.getInstance().setStringParam("apiserviceurl", "https://api.beta.example/streams");
                WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip", "wss://node.beta.example/ws");
                WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.imserverips", "wss://im.beta.example/wschat");
                WSSharePreferences.getInstance().setBoolParam("sip_enable", false);

            } else {

                WSSharePreferences.getInstance().setStringParam("mobileuccdomain", "https://ucc.staging.example");
                WSSharePreferences.getInstance().setStringParam("apiserviceurl", "https://api.staging.example/streams");
                WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.nodeproxyip", "wss://node.staging.example/ws");
                WSSharePreferences.getInstance().setStringParam("allinonedetails.settings.mobilesettings.generalsettings.settings.imserverips", "wss://im.staging.example/wschat");
                WSSharePreferences.getInstance().setBoolParam("sip_enable", true);
            }


        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[setBetaUrls] Exception : " + e);
        }
    }

    public boolean isActivityOnVisibleState(final String className) {

        boolean isRunningInFG = false;

       try {

            ActivityManager activityManager = (ActivityManager) StreamsApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);

            // Only the first task is examined, and its top activity is compared by class name, so
            // className must be fully qualified.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(10);

            if (runningTaskInfo.size() > 0) {
                if (runningTaskInfo.get(0) != null) {
                    if (runningTaskInfo.get(0).topActivity != null) {
                        isRunningInFG = runningTaskInfo.get(0).topActivity.getClassName().equals(className);
                    }
                }
            }

        } catch (Exception e) {
           WSLog.writeErrLog(TAG, "[isActivityOnVisibleState] Exception : " + e);
       }

        return isRunningInFG;
    }

    public int getPendingIntentFlag() {

        // From Android 12 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added
        // there alongside FLAG_UPDATE_CURRENT.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
    }

    public String removeHashFromStartsAndEndOfString(String strUrl) {

        try {

            // Removes at most one leading and one trailing "#", not runs of them.
            if (strUrl.startsWith("#")) {

                strUrl = strUrl.substring(1);
            }

            if (strUrl.endsWith("#")) {

                strUrl = strUrl.substring(0, strUrl.length() - 1);
            }

            // A single non-overlapping pass: "#a##b#" becomes "a#b", but "a###b" becomes "a##b". A
            // null input throws and is returned as null.
            strUrl = strUrl.replaceAll("##", "#");

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[removeHashFromStartsAndEndOfString] Exception : " + ex);
        }

        return strUrl;
    }

    public void setPrimaryDomainToSIPRegister() {

        try {

            // During a push call the registered proxy is left as it is.
            if (SoftPhoneHandler.getInstance().isPushCall()) {

                return;
            }

            // When no domain list is stored, getPrimaryDomainName returns the current
            // tcp_sip_proxy_ip, so this writes back the same value.
            String strProxyDomain = getPrimaryDomainName();
            WSSharePreferences.getInstance().setStringParam("tcp_sip_proxy_ip", strProxyDomain);

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setPrimaryDomainToSIPRegister] Exception : " + ex);
        }
    }

    public int getRespectiveDrawable(boolean isSoftPhoneCall, boolean isOldSwitch) {

        // The default is chosen before the device check: the handset icon for the non-softphone
        // style, otherwise the old-switch handset or the speaker icon.
        int speakerId = !isSoftPhoneCall ? R.drawable.sf_handset_audio : isOldSwitch ? R.drawable.handset_audio : R.drawable.speakericon;

        try {

            WSAudioManager.AudioDevice currentDevice = WSAudioHandler.getInstance().getActiveAudioDevice();
            WSLog.writeErrLog(TAG, "[updateAudioDevice] " +currentDevice);

            // Only wired headsets and Bluetooth change the icon; any other device keeps the
            // default, and a null device throws, is caught, and also keeps it.
            switch (currentDevice) {

                case WIRED_HEADSET:
                {
                    speakerId = !isSoftPhoneCall ? R.drawable.sf_headseticon : isOldSwitch ? R.drawable.ic_connect_headseticon : R.drawable.headseticon;
                    break;
                }

                case BLUETOOTH:
                {
                    speakerId = !isSoftPhoneCall ? R.drawable.sf_audio_bluetooth : isOldSwitch ? R.drawable.ic_connect_bluetooth_audio : R.drawable.bluetooth_audio;
                    break;
                }
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getRespectiveDrawable] Exception : " + ex);
        }

        return speakerId;
    }

    public String getPrimaryDomainName() {

        String strProxyDomain = null;
        // The stored list is "#"-separated; the first entry is the primary domain.
        String strDomains = WSSharePreferences.getInstance().getParam("mobile_sip_proxy_domains");

        if (strDomains != null && !strDomains.isEmpty()) {

            // Trims outer "#" first so the split does not produce an empty first element. Example:
            // "#d1#d2#" becomes "d1#d2", so the result is "d1".
            strDomains = APPMediator.getInstance().removeHashFromStartsAndEndOfString(strDomains);

            if (strDomains.contains("#")) {
                String[] arrayDomainName = strDomains.split("#");
                strProxyDomain = arrayDomainName[0];

            } else {
                strProxyDomain = strDomains;
            }

        } else {

            // Without a list, the existing proxy setting is returned, which may be null.
            String strServer = WSSharePreferences.getInstance().getParam("tcp_sip_proxy_ip");

            strProxyDomain = strServer;
        }

        return strProxyDomain;
    }

    public String getBestDialerPackage(Intent intent) {
        try {
            PackageManager pm = StreamsApplication.getInstance().getPackageManager();
            TelecomManager telecomManager = (TelecomManager) StreamsApplication.getInstance().getSystemService(Context.TELECOM_SERVICE);

            // The default dialer is tried first, then the system dialer on API 29 and later; each
            // is used only if it can handle the intent.
            String defaultDialer = (telecomManager != null)
                    ? telecomManager.getDefaultDialerPackage()
                    : null;

            if (canResolveInPackage(pm, intent, defaultDialer)) {
                return defaultDialer;
            }

            String systemDialer = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && telecomManager != null) {
                systemDialer = telecomManager.getSystemDialerPackage();
            }
            if (canResolveInPackage(pm, intent, systemDialer)) {
                return systemDialer;
            }

        } catch (Exception ignored) {}
        // Null means neither dialer can handle the intent, or a lookup threw.
        return null;
    }

    public boolean canResolveInPackage(PackageManager pm, Intent intent, String pkg) {
        if (pkg == null || pkg.trim().isEmpty()) return false;
        // A copy is restricted to the package, so the caller's intent keeps its original target.
        Intent i = new Intent(intent);
        i.setPackage(pkg);
        // True when the package has an activity for this intent; a null or blank package returns
        // false before any lookup.
        return i.resolveActivity(pm) != null;
    }


    public String decodeBase64ToString(String value) {
        return value;
    }

    public String encodeToBase64(String str) {
        return str;
    }

}
