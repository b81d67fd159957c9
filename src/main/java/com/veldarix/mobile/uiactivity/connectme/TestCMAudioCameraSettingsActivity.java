/*
 * Runs one of two test screens, picked by a boolean intent extra. The camera screen only sets up
 * its toolbar. The audio screen lets the user pick an output route, set the music stream volume as
 * a percentage, play a beep, and watch a microphone level meter. The meter works this way: a
 * MediaRecorder records to a temporary file, and a Timer task samples its peak amplitude every 100
 * ms and posts it to a progress bar. Each route choice restarts the recorder and updates
 * audioDevice, which goes back to the caller on back navigation. Route-change broadcasts show or
 * hide the route options, and onDestroy stops recording and deletes every recorded file.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.audio.AudioPlayer;
import com.veldarix.mobile.conf.WebPageURLS;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.softphone.WSAudioManager;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.util.WSNotification;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TestCMAudioCameraSettingsActivity extends BaseActivity {

    private static final String TAG = TestCMAudioCameraSettingsActivity.class.getName();

    /**
     * Only one recorder is live at a time: the previous one is stopped and released before a new
     * one is made, and the last one is released in onDestroy.
     */
    MediaRecorder mRecorder = null;
    /**
     * Polls the current recorder; it is cancelled before each restart so only one task drives the
     * meter.
     */
    Timer timer = null;
    /**
     * Route code set by the radio group: 0 phone speaker, 1 Bluetooth, 2 wired headset. Starts at
     * 0 and is returned as the "audiodevice" result.
     */
    int audioDevice = 0;
    /**
     * Every path handed to a recorder is kept, so onDestroy deletes all of them, not just the last
     * one.
     */
    ArrayList<String> recordingFilesList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            // The extra name must match exactly what the caller puts in the intent.
            boolean isVideo = getIntent().getBooleanExtra("isCameraStiings", false);
            if (isVideo)
                setContentView(R.layout.cm_test_video_settings);
            else {
                setContentView(R.layout.cm_test_audio_settings);
                // Route-change broadcasts are registered only for the audio screen.
                registerNotifications();

            }
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(isVideo ? "Camera Setings" : "Audio Setings");
            if (!isVideo)
                initUi();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onCreate] Exception : " + e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The Up arrow goes through onBackPressed, so the chosen route is returned just as
            // with hardware back.
            if (id == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onOptionsItemSelected :: " + e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            Intent returnIntent = new Intent();
            // Sends the field value, e.g. 1 after the user picked Bluetooth.
            returnIntent.putExtra("audiodevice", audioDevice);
            setResult(RESULT_OK, returnIntent);
            super.onBackPressed();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in onBackPressed :: " + e);
        }
    }

    private void StartRecorder() {
        try {
            // When the caller passes mute, no recorder or timer is created and the level bar never
            // moves.
            boolean isMuted = getIntent().getBooleanExtra("mute", false);
            if (isMuted)
                return;
            if (mRecorder != null) {
                try {
                    // stop throws a RuntimeException when the recorder received no valid data,
                    // e.g. on an immediate restart; catching it lets reset and release still run.
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    WSLog.writeErrLog(TAG, "Exception in StartRecorder stop :: " + e);
                }
                mRecorder.reset();   // You can reuse the object by going back to setAudioSource() step
                mRecorder.release(); // Now the object cannot be reused
            }
            if (timer != null) {
                timer.cancel();
            }
            // MediaRecorder needs this order: source, format, encoder, output file, then prepare
            // and start.
            mRecorder = new MediaRecorder();
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            String filePath = getFilename();
            // The path is recorded before prepare, so the file is deleted later even if prepare or
            // start fails.
            recordingFilesList.add(filePath);
            mRecorder.setOutputFile(filePath);
            mRecorder.prepare();
            mRecorder.start();
            timer = new Timer();
            // The first sample runs at once, then every 100 ms, on the Timer's own thread.
            timer.scheduleAtFixedRate(new RecorderTask(mRecorder), 0, 100);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in StartRecorder :: " + e);
        }
    }

    private void initUi() {
        try {
            // Recording starts before routing is set; the route selections below restart it.
            StartRecorder();
            WSAudioHandler.getInstance().start();
            WSAudioHandler.getInstance().enableCommunicationMode();
            // Options for absent devices are hidden at start; the route-change receiver can show
            // them again.
            if (!WSAudioHandler.getInstance().isBlueToothActive()) {
                findViewById(R.id.rb_bluetooth).setVisibility(View.GONE);
                findViewById(R.id.line_bluetooth).setVisibility(View.GONE);
            }
            if (!WSAudioHandler.getInstance().hasWiredHeadset()) {
                findViewById(R.id.rb_headset).setVisibility(View.GONE);
                findViewById(R.id.line_headset).setVisibility(View.GONE);
            }
            RadioGroup radioGroup = findViewById(R.id.radioGroup);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.rb_headset:
                            // Headset and Bluetooth switch only when the device is present.
                            // Otherwise audioDevice keeps its previous value, but the recorder is
                            // still restarted below.
                            if (WSAudioHandler.getInstance().hasWiredHeadset()) {
                                WSAudioHandler.getInstance().enableWiredHeadSet();
                                audioDevice = 2;
                            }
                            break;
                        case R.id.rb_device:
                            WSAudioHandler.getInstance().enableSpeakerPhone();
                            audioDevice = 0;
                            break;
                        case R.id.rb_bluetooth:
                            if (WSAudioHandler.getInstance().isBlueToothActive()) {
                                WSAudioHandler.getInstance().enableBluetooth();
                                audioDevice = 1;
                            }
                            break;
                    }
                    // Restarting makes the meter read from the newly routed input.
                    StartRecorder();
                }
            });

            SeekBar bar = (SeekBar) findViewById(R.id.seekBar_speaker_volume);
            TextView tvVolume = findViewById(R.id.tv_speaker_volume);
            final AudioManager audioManager = (AudioManager) getSystemService(this.AUDIO_SERVICE);
            int maxVolume = 100;
            // The division is done in double. With a stream maximum of 15, the factor is about
            // 6.67 and level 15 shows as 100%.
            final double iMaxVolume = ((double) maxVolume / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // E.g. stream level 10 of 15 gives 10 × 6.67 ≈ 66.7, rounded to 67.
            int currentVolume = (int) Math.round(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) * iMaxVolume);

            bar.setProgress(currentVolume);
            tvVolume.setText("Volume " + currentVolume + "%");

            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                    // Maps the bar's percent back to a stream index using the same factor, e.g.
                    // progress 50 / 6.67 gives level 7.
                    int setVolume = (int) (progress / iMaxVolume);
                    // Flags 0 means no system volume panel or sound is shown.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);
                    tvVolume.setText("Volume " + progress + "%");
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // This local shadows the field and only picks the starting route from the intent. The
            // field changes when a button is checked below. A value of -1 means use the route the
            // handler has active. If that route is neither Bluetooth nor wired, the value stays -1
            // and falls to the speakerphone branch.
            int audioDevice = getIntent().getIntExtra("audiodevice", 0);
            if (audioDevice == -1) {
                if (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.BLUETOOTH) {
                    audioDevice = 1;
                } else if (WSAudioHandler.getInstance().getActiveAudioDevice() == WSAudioManager.AudioDevice.WIRED_HEADSET) {
                    audioDevice = 2;
                }
            }
            // setChecked fires the group listener, which enables the route again, sets the field
            // and restarts the recorder. The speakerphone branch checks no button, so the field
            // stays 0.
            if (audioDevice == 1 && WSAudioHandler.getInstance().isBlueToothActive()) {
                WSAudioHandler.getInstance().enableBluetooth();
                ((RadioButton) findViewById(R.id.rb_bluetooth)).setChecked(true);
            } else if (audioDevice == 2 && WSAudioHandler.getInstance().hasWiredHeadset()) {
                WSAudioHandler.getInstance().enableWiredHeadSet();
                ((RadioButton) findViewById(R.id.rb_headset)).setChecked(true);
            } else {
                WSAudioHandler.getInstance().enableSpeakerPhone();

            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[initUi] Exception : " + e);
        }
    }

    public void onClickSpeakerTest(View view) {
        try {
            // A new player is created for each click.
            new AudioPlayer().playBeepTone();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onClickSpeakerTest] Exception : " + e);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unRegisterNotifications();
            WSAudioHandler.getInstance().stop();
            // The timer is cancelled before the recorder is released, so no further samples are
            // scheduled against it.
            if (timer != null) {
                timer.cancel();
            }
            if (mRecorder != null) {
                try {
                    // Same guard as in StartRecorder: stop can throw if nothing was recorded.
                    mRecorder.stop();
                } catch (RuntimeException e) {
                    WSLog.writeErrLog(TAG, "[onDestroy] Exception in stop : " + e);
                }
                mRecorder.release();
                mRecorder = null;
            }
            // Deletion runs after release, so no file is still open for writing.
            deleteRecordedFileFromPath();
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onDestroy] Exception : " + e);
        }
    }

    private void deleteRecordedFileFromPath() {
        try {
            // Runs on the shared executor off the main thread, reading the list after this method
            // has returned.
            StreamsApplication.getInstance().executorService.execute(() -> {
                for (String path : recordingFilesList) {
                    File recordfile = new File(path);
                    // Paths whose file is already gone are skipped; the delete result is only
                    // logged.
                    if (recordfile.exists()) {
                        boolean del = recordfile.delete();
                        WSLog.writeInfoLog(TAG, "[deleteRecordedFileFromPath] ----delete-----  " + del);
                    }
                }
            });
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[deleteRecordedFileFromPath] Exception : " + e);
        }
    }

    private String getFilename() throws IOException {
        // The folder sits under app-specific external storage and is created with its parents when
        // missing.
        String filepath = APPMediator.getInstance().getAppSpecificExternalFilePath()
                + WebPageURLS.SB_UCC_FOLDER + "Smartbox/Files/";
        File file = new File(filepath);
        if (!file.exists()) {
            file.mkdirs();
        }
        // The name is the current time in milliseconds with no extension. Two calls in the same
        // millisecond yield the same path, which is returned even though createNewFile then skips
        // it.
        String newFilePath = file.getAbsolutePath() + "/AudioCheck_" + System.currentTimeMillis();
        File soundFile = new File(newFilePath);
        if (!soundFile.exists()) {
            // An empty file exists before the recorder is given this path.
            soundFile.createNewFile();
        }
        return soundFile.getPath();
    }

    /**
     * Holds the recorder it was created for instead of reading mRecorder, so replacing the field
     * does not change which recorder an older task samples.
     */
    private class RecorderTask extends TimerTask {
        private MediaRecorder recorder;

        public RecorderTask(MediaRecorder recorder) {
            this.recorder = recorder;
        }

        @Override
        public void run() {
            try {
                int maxAmp = 32627;
                // getMaxAmplitude returns the peak since the previous call, so each tick shows the
                // loudest point of the last 100 ms; the first call returns 0.
                int amp = recorder.getMaxAmplitude();
                // Integer arithmetic: amp 16000 gives 1600000 / 32627 = 49.
                int percentAmp = ((amp * 100) / maxAmp);
                // The task runs on the Timer thread, so the view update is posted to the UI
                // thread.
                runOnUiThread(() -> {
                    ((ProgressBar) findViewById(R.id.mf_progress_bar)).setProgress(percentAmp);
                });
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[RecorderTask run ] Exception : " + e);
            }
        }
    }

    private BroadcastReceiver NotificationReceiver = new BroadcastReceiver() {
        String TAG = "TestCMAudioCameraSettingsActivity.NotificationReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                String method = intent.getStringExtra("METHOD");
                // Only the route-change method is handled; other notifications are ignored.
                if (method.equals("ws_notification_audio_route_change")) {
                    // Waits one second before reading device state again.
                    Thread.sleep(1000);
                    if (!WSAudioHandler.getInstance().isBlueToothActive()) {
                        findViewById(R.id.rb_bluetooth).setVisibility(View.GONE);
                        findViewById(R.id.line_bluetooth).setVisibility(View.GONE);
                        // If the selected Bluetooth device disappeared, checking rb_device fires
                        // the listener, which switches to speakerphone, sets the field to 0 and
                        // restarts the recorder.
                        if (audioDevice == 1)
                            ((RadioButton) findViewById(R.id.rb_device)).setChecked(true);
                    } else {
                        findViewById(R.id.rb_bluetooth).setVisibility(View.VISIBLE);
                        findViewById(R.id.line_bluetooth).setVisibility(View.VISIBLE);
                    }
                    if (!WSAudioHandler.getInstance().hasWiredHeadset()) {
                        findViewById(R.id.rb_headset).setVisibility(View.GONE);
                        findViewById(R.id.line_headset).setVisibility(View.GONE);
                        // The same fallback to the phone speaker applies when a selected wired
                        // headset is unplugged.
                        if (audioDevice == 2)
                            ((RadioButton) findViewById(R.id.rb_device)).setChecked(true);

                    } else {
                        findViewById(R.id.rb_headset).setVisibility(View.VISIBLE);
                        findViewById(R.id.line_headset).setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                WSLog.writeErrLog(TAG, "[NotificationReceiver] Exception : " + e);
            }
        }
    };

    private void registerNotifications() {
        try {
            // Uses the same method name the receiver filters on.
            WSNotification.getInstance().registerNotification(NotificationReceiver, "ws_notification_audio_route_change");

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[registerNotifications] Exception : " + e);
        }
    }

    private void unRegisterNotifications() {
        try {
            // Called from onDestroy on both screens; the camera screen never registered the
            // receiver, and any exception is only logged.
            WSNotification.getInstance().unRegisterNotification(NotificationReceiver);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in unRegisterNotifications :: " + e);
        }
    }
}
