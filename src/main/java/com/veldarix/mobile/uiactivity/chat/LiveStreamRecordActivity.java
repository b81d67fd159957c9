/*
 * Plays one recorded live stream in a VideoView. onCreate reads the first ContentValues from the
 * "contentvalues" intent extra, parses its "msg" JSON for a sessionid, and starts playback at
 * once. playLiveStreamRecord can start the same path again. A progress bar shows until the player
 * is prepared, and media controls are attached once the player reports a video size.
 */
package com.veldarix.mobile.uiactivity.chat;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.veldarix.mobile.conf.WorldsmartProperties;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * LiveStreamRecordActivity
 * Shows only custom player function and controls
 * MediaController class will handle all custom functions and ui
 */
public class LiveStreamRecordActivity extends BaseActivity {
    /**
     * Used only as the tag for this class's log entries.
     */
    private String TAG = LiveStreamRecordActivity.class.getCanonicalName();
    /**
     * A copy of the first entry from the intent's list.
     */
    private ContentValues cvObj = null;
    /**
     * Read once in onCreate and reused on every replay.
     */
    private String strSessionId = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            // Makes the status bar translucent so the layout can draw beneath it.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setContentView(R.layout.activity_livestream_rec);
            Intent intent = getIntent();
            ArrayList<ContentValues> alValues = intent.getParcelableArrayListExtra("contentvalues");
            // Without the extra there is nothing to play, so the activity closes at once.
            if (alValues == null) {
                finish();
                return;
            }
            cvObj = new ContentValues();
            // Only the first element is used; an empty list throws here, and the exception is
            // caught and logged.
            cvObj.putAll(alValues.get(0));
            // The "msg" value must be a JSON string containing "sessionid". A parse failure is
            // caught below, so the activity stays open without playing.
            JSONObject jsonMsg = new JSONObject(cvObj.getAsString("msg"));
            strSessionId = jsonMsg.getString("sessionid");
            processToPlayLiveStreamRecord();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in  LiveStreamRecordActivity :: " + e);
        }
    }

    /**
     * Its View parameter is unused. It reruns the same playback path for the stored session.
     */
    public void playLiveStreamRecord(View view) {
        try {
            processToPlayLiveStreamRecord();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [playLiveStreamRecord] : " + e);
        }
    }

    private void processToPlayLiveStreamRecord() {
        try {
            // The play icon is hidden and the progress bar shown while the stream loads.
            findViewById(R.id.iv_play_recoding).setVisibility(View.GONE);
            final VideoView videoView = findViewById(R.id.video_view);
            final ProgressBar progressBar = findViewById(R.id.pb_loading);
            progressBar.setVisibility(View.VISIBLE);
            // The URL is the server base (ending in "/"), then the session id, e.g. session "abc" gives
            // "<base>abc".
            videoView.setVideoPath(WorldsmartProperties.DEFAULT_LIVE_STREAM_PLAY_SERVER + strSessionId);
            // start is called before the prepared listener is set; VideoView begins playback
            // itself once preparation finishes.
            videoView.start();

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    // The spinner is cleared as soon as the player is ready.
                    progressBar.setVisibility(View.GONE);
                    // Controls are attached only after the player reports a video size, and a new
                    // MediaController is made on each size change.
                    player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                            MediaController mediaController = new MediaController(LiveStreamRecordActivity.this);
                            mediaController.setAnchorView(videoView);
                            videoView.setMediaController(mediaController);
                        }
                    });
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in [processToPlayLiveStreamRecord] : " + e);
        }
    }

}
