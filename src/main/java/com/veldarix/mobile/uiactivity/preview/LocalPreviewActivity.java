/*
 * Shows a full-screen, swipeable preview of a conversation's media attachments that are already on
 * the device. onCreate reads the intent extras, starts a background query through WSLocalAsyncTask
 * and builds a pager that is still empty. If the tapped message is a video, it also hands that
 * video to an external player at once. The listener's executeTask turns every stored message into
 * one entry per completed attachment in fullLocalMediaList and records the index of the tapped
 * message. onTaskCompleted then copies those entries into mediaList, which the adapter reads, and
 * moves the pager to that index.
 */
package com.veldarix.mobile.uiactivity.preview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.veldarix.mobile.asyncs.ucc.WSLocalAsyncTask;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.conf.WorldsmartQueriesList;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UCCDBOperations;
import com.veldarix.mobile.photoview.PhotoView;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSUtil;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Purpose: UCC MediaLayout Preview Screen
 */
public class LocalPreviewActivity extends BaseActivity {


    /**
     * Log tag used by every log call in this class, including those in the inner classes.
     */
    private static String TAG 				= "LocalPreviewActivity";

    private boolean isGroup 				= false;
    private String strName 					= "";
    private String strSMsgId 				= "";
    /**
     * Index of the tapped message's first attachment within the merged list; it stays -1 if no row
     * matches, and then the pager keeps its first page.
     */
    private int iCurrentVisiblePosition    	= -1;
    /**
     * Backing list for ViewPagerAdapter; it stays empty until onTaskCompleted appends
     * fullLocalMediaList, so getCount is 0 before that.
     */
    private ArrayList<ContentValues> mediaList = new ArrayList<ContentValues>();
    /**
     * Filled only by AsyncListener.executeTask; each entry holds one attachment's JSON under the
     * "msg" key.
     */
    private ArrayList<ContentValues> fullLocalMediaList = new ArrayList<ContentValues>();
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private int position 					= -1;
    /**
     * Chooses which attachment query executeTask runs.
     */
    private boolean isComments              = false;

    /**
     * Method: onCreate	 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The translucent status flag is set on the window before the theme and super.onCreate
            // are applied.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_local_preview);
            // The extras read here (name, message id, comment flag) must be set before the query
            // starts, because executeTask reads them.
            addCurrentMedia();
            getMediaList();
            // onTaskCompleted copies results only when mPagerAdapter is non-null, so the adapter
            // must exist by the time the task completes.
            createAdapter();
            // For a video, playIfVideo launches an external player on top of this screen; the
            // pager still loads underneath.
            playIfVideo();
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[onCreate] Exception "+e);
        }
    }

    /**
     *MEthod : addCurrentMedia
     */
    private void addCurrentMedia() {
        try {
            isGroup = getIntent().getBooleanExtra("GROUP_NAME", false);
            strName = getIntent().getStringExtra("NAME");
            // This value is only logged here; playIfVideo reads the extra again.
            String msg = getIntent().getStringExtra("MESSAGE");
            // NOTIFYID is the message id that executeTask compares against each row's smsgid to
            // pick the starting page.
            strSMsgId = getIntent().getStringExtra("NOTIFYID");
            isComments = getIntent().getBooleanExtra("IS_COMMENT", false);
            WSUtil.dumpIntent(TAG, getIntent());
            WSLog.writeInfoLog(TAG, "[addCurrentMedia] Group "+isGroup +" , Name "+strName +" , strSMsgId "+strSMsgId +" , Uid "+msg+" isComments "+isComments);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[addCurrentMedia] Exception "+e);
        }
    }

    /**
     * Method: getMediaList
     */
    private void getMediaList() {
        try {
            WSLog.writeInfoLog(TAG, "Came to getMediaList");
            ContentValues cvObj = new ContentValues();
            // The tag 209 is passed back to both listener callbacks, and each of them acts only
            // when it sees this value.
            cvObj.put("asyc_id", Integer.valueOf(209));
            WSLocalAsyncTask localAsyncTask = new WSLocalAsyncTask();
            localAsyncTask.setListener(new AsyncListener());
            localAsyncTask.setContentValues(cvObj);
            // Runs on the app's shared thread pool and passes no string parameters.
            localAsyncTask.executeOnExecutor(APPMediator.getInstance().getThreadPoolExecutor(), new String[0]);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[getMediaList] Exception "+e);
        }
    }

    /**
     * Method: playIfVideo
     */
    private void playIfVideo() {
        try {
            String msg = getIntent().getStringExtra("MESSAGE");
            strSMsgId = getIntent().getStringExtra("NOTIFYID");
            JSONObject jsObj = null;
            // For a message with several attachments, only the first one decides whether playback
            // starts.
            if (StreamHandler.getInstance().isMultiAttachment(msg)) {
                jsObj = StreamHandler.getInstance().getFirstJsonObjectFromMultiAttachment(msg);
            } else {
                if (isJSONValid(msg)) {
                    jsObj = new JSONObject(msg);
                }
            }
            if (jsObj != null) {
                // getString throws if mediatype is absent; the outer catch then logs it and
                // nothing plays.
                String type = jsObj.getString("mediatype");
                if (type.equalsIgnoreCase("video")) {
                    // Builds the same shape as a pager entry, a "msg" key holding attachment JSON,
                    // so playVideo serves this path and the play button alike.
                    ContentValues cvObj = new ContentValues();
                    cvObj.put("smsgid", strSMsgId);
                    cvObj.put("msg", jsObj.toString());
                    playVideo(cvObj);
                }
            }
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[playIfVideo] Exception "+e);
        }
    }

    /**
     * Method: playVideo
     */
    private void playVideo(ContentValues cvObj) {
        try {
            String filePath = "";
            String msg = cvObj.getAsString("msg");
            WSLog.writeInfoLog(TAG, "msg"+msg);
            JSONObject jsObj = new JSONObject(msg);
            String strPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+WebPageURLS.SB_UCC_FOLDER + "Media/";
            if (jsObj.has("smsgid")) {
                // The local path is the app's external UCC Media folder plus the filename without
                // its extension, the smsgid and the extension. For example, if
                // getFileNameWithoutExt returns "clip" for "clip.mp4", smsgid "77" with extension
                // "mp4" gives .../Media/clip77.mp4.
                filePath = strPath + APPMediator.getInstance().getFileNameWithoutExt(jsObj.getString("filename")) +jsObj.getString("smsgid")+"." + jsObj.getString("extension");
            }
            // A "url" key overrides the path built from smsgid.
            if (jsObj.has("url")) {
                filePath = jsObj.getString("url");
            }
            Uri fileUri = Uri.parse(filePath);
            String PackageAuthority
                    = getApplicationContext().getPackageName()
                    + ".provider";
            // The authority is the package name plus ".provider". FileProvider throws
            // IllegalArgumentException for a file outside its configured roots; that exception is
            // caught below and only logged.
            Uri videoURI = FileProvider.getUriForFile(
                    getApplicationContext(),
                    PackageAuthority,
                    new File(filePath));
            Intent intent = new Intent(Intent.ACTION_VIEW, videoURI);
            intent.setDataAndType(videoURI, "video/*");
            // Without this grant, the receiving player could not read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivity(intent);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[playVideo] Exception "+e);
        }
    }

    /**
     *
     * Method: createAdapter
     */
    private void createAdapter() {
        try {
            // The layout view is cast to MediaViewPager, so the layout must declare that type for
            // R.id.view_pager.
            mPager = (MediaViewPager) findViewById(R.id.view_pager);
            mPagerAdapter = new ViewPagerAdapter(this);
            mPager.setAdapter(mPagerAdapter);
        } catch (Exception e) {
            WSLog.writeInfoLog(TAG, "[createAdapter] Exception "+e);
        }
    }

    /**
     *
     * Class : for ViewPagerAdapter
     */

    class ViewPagerAdapter extends PagerAdapter {

        Context mContext;
        LayoutInflater mLayoutInflater;

        public ViewPagerAdapter(Context context) {
            mContext = context;
            mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return mediaList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so identity comparison
            // is enough.
            return view == ((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is inflated without attaching and added to the container further down,
            // after it has been filled.
            View itemView = mLayoutInflater.inflate(R.layout.content_local_preview, container, false);
            try {
                String filePath = "";
                PhotoView photoView = (PhotoView) itemView.findViewById(R.id.image_view);
                ContentValues cvObj = mediaList.get(position);
                String msg = cvObj.getAsString("msg");
                WSLog.writeInfoLog(TAG, "msg"+msg);
                JSONObject jsObj = new JSONObject(msg);
                boolean compltedOnline = false;
                boolean error = false;
                if (jsObj.has("completed")) {
                    compltedOnline = jsObj.getBoolean("completed");
                }

                if (jsObj.has("error")) {
                    error = jsObj.getBoolean("error");
                }
                // Only items marked completed and without error get an image and a play button;
                // any other item shows an empty page.
                if (compltedOnline && !error) {
                    String strPath = APPMediator.getInstance().getAppSpecificExternalFilePath()+WebPageURLS.SB_UCC_FOLDER + "Media/";
                    if (jsObj.has("smsgid")) {
                        String strFileName = "";
                        // When a "format" key exists it takes precedence over "extension", unlike
                        // playVideo, which uses only "extension". For example, smsgid "77" with
                        // format "jpg" gives a name ending in 77.jpg.
                        if (jsObj.has("format")) {
                            strFileName = jsObj.getString("smsgid")+"." + jsObj.getString("format");
                        } else {
                            strFileName = jsObj.getString("smsgid")+"." + jsObj.getString("extension");
                        }
                        filePath = strPath + APPMediator.getInstance().getFileNameWithoutExt(jsObj.getString("filename")) + strFileName;
                    }
                    if (jsObj.has("url")) {
                        filePath = jsObj.getString("url");
                    }
                    APPMediator.getInstance().renameifRequied(jsObj);
                    // The image is loaded against the activity, so Glide ties the request to its
                    // lifecycle.
                    Glide.with(LocalPreviewActivity.this).asBitmap().load(filePath).into(photoView);

                    ImageView play  = (ImageView) itemView.findViewById(R.id.video_play_image_view);
                    // The play button is hidden first and shown only for videos; a GONE view
                    // receives no clicks, so the listener set below matters only for videos.
                    play.setVisibility(View.GONE);
                    if (jsObj.getString("mediatype").equalsIgnoreCase("video")) {
                        play.setVisibility(View.VISIBLE);
                    }
                    play.setOnClickListener((view) -> {
                        try {
                            // Reuses the entry's own ContentValues, so the tapped page opens the
                            // same file path that playVideo builds.
                            playVideo(cvObj);
                        } catch (Exception e) {
                            WSLog.writeInfoLog(TAG, "[instantiateItem] Exception 1 "+e);
                        }
                    });
                }
                container.addView(itemView);
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[instantiateItem] Exception "+e);
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * This is the call back from Execute async task 
     */
    class AsyncListener implements WSLocalAsyncTask.WSAsyncTaskListener {
        @Override
        public void executeTask(ContentValues cvObj) {
            try {
                // Unboxing throws if asyc_id is missing; the outer catch then logs the error and
                // nothing is collected.
                int asyc_id = cvObj.getAsInteger("asyc_id");

                if (asyc_id == 209) {
                    ArrayList<ContentValues> cvArray = null;
                    if (isComments) {
                        // The comment query passes strName twice; the remaining arguments are the
                        // same string constants that the plain attachment query uses.
                        cvArray = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_GET_COMMENTS_ATTACHMENTS,strName,strName,"10",
                                "11","24",
                                "25","222","223","51");
                    } else {
                        cvArray = UCCDBOperations.getInstance().getLocalList(WorldsmartQueriesList.QUERY_UCC_GROUP_CHAT_GET_ATTACHMENTS,strName,"10",
                                "11","24",
                                "25","222","223","51");
                    }
                    // count always equals the number of entries added so far, which is the index
                    // the next added entry will receive.
                    int count = 0;
                    for (ContentValues cvObjt : cvArray) {
                        String msg = cvObjt.getAsString("msg");
                        if (msg != null && msg.length() != 0) {
                            String strSMSgId = cvObjt.getAsString("smsgid");
                            // position is set before this row's attachments are added, so it
                            // points at the row's first attachment. For example, if earlier rows
                            // added 3 entries, a matching row gives position 3. If several rows
                            // match, the last one wins. A row with no smsgid throws here and ends
                            // the whole loop through the outer catch.
                            if (strSMSgId.equalsIgnoreCase(strSMsgId)) {
                                position = count;
                            }
                            // Every completed element of a multi-attachment array becomes its own
                            // entry, with no image or video check.
                            if (StreamHandler.getInstance().isMultiAttachment(msg)) {
                                JSONArray jsArry = new JSONArray(msg);
                                for (int i = 0; i < jsArry.length(); i++) {
                                    JSONObject jsObj = jsArry.getJSONObject(i);
                                    if (jsObj.has("completed") && jsObj.getBoolean("completed")) {
                                        ContentValues cvMedia = new ContentValues();
                                        cvMedia.put("msg", jsObj.toString());
                                        fullLocalMediaList.add(cvMedia);
                                        count = count + 1;
                                    }
                                }
                            } else {
                                if (isJSONValid(msg)) {
                                    JSONObject jsObj = new JSONObject(msg);
                                    try {
                                        if (jsObj.has("msg")) {
                                            // A wrapper object whose "msg" holds an array is
                                            // replaced by that array's first element. If the
                                            // unwrap fails, the original object is kept and
                                            // checked as it is.
                                            jsObj = jsObj.getJSONArray("msg").getJSONObject(0);
                                            msg = jsObj.toString();
                                        }
                                    } catch (Exception e) {
                                        WSLog.writeErrLog(TAG, "Exception 11 " + e);
                                    }

                                    // Single attachments are kept only when isImageOrVideoFile
                                    // accepts them and they are marked completed.
                                    boolean isImageFile = StreamHandler.getInstance().isImageOrVideoFile(jsObj);
                                    if (isImageFile) {
                                        if (jsObj.has("completed") && jsObj.getBoolean("completed")) {
                                            ContentValues cvMedia = new ContentValues();
                                            cvMedia.put("msg", msg);
                                            fullLocalMediaList.add(cvMedia);
                                            count = count + 1;
                                        }
                                    }
                                }
                            }
                        } else {
                            WSLog.writeErrLog(TAG, "[AsyncListener:executeTask] Some thing Wrong Message is Empty cvObj "+cvObjt);
                        }
                    }
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[executeTask] Exception "+e);
            }
        }

        /**
         * Call back after their task execution completes
         * @param cvObj : Key/value details
         */
        @Override
        public void onTaskCompleted(ContentValues cvObj) {
            try {
                int asyc_id = cvObj.getAsInteger("asyc_id");
                if (asyc_id == 209) {
                    if (mPagerAdapter != null) {
                        // Entries are appended rather than replacing the list, so a second
                        // completion would add duplicates.
                        mediaList.addAll(fullLocalMediaList);
                        mPagerAdapter.notifyDataSetChanged();
                        if (position != -1) {
                            // The jump comes after notifyDataSetChanged so that the target page
                            // index already exists in the adapter.
                            mPager.setCurrentItem(position);
                        }
                    }
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[onTaskCompleted] Exception "+e);
            }
        }
    }

    /**
     * Purpose: Method to validate the JSON String
     * @param data text to check
     * @return true if the text parses as a JSON object or a JSON array
     */
    public boolean isJSONValid(String data) {
        // Returns true when the text parses as either a JSON object or a JSON array; it tries an
        // object first and falls back to an array.
        try {
            new JSONObject(data);
        } catch (JSONException ex) {
            try {
                new JSONArray(data);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }
}
