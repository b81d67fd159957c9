/*
 * Plays and stops the app's call tones through one MediaPlayer held in a field, so only one tone
 * can sound at a time. Each play method returns early while that field is set, and only
 * stopMediaPlayer releases the player and clears it. playIncomingTone picks a raw resource by
 * sound number or by the caller's ringtone, requests transient audio focus, switches the audio
 * mode to ringtone and may start vibration. stopRingTone restores the mode and focus before
 * releasing the player. Once stopSoftPhoneCallRingTone sets the stopped flag, later incoming-tone
 * requests only run the stop path, and the focus listener links the two paths by stopping and
 * replaying.
 */
package com.veldarix.mobile.audio;

import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeRoom;
import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.softphone.SoftPhone;
import com.veldarix.mobile.softphone.SoftPhoneHandler;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.util.VibrateHandler;
import com.veldarix.mobile.util.WSLog;

import java.util.HashMap;

public class AudioPlayer {
    String TAG = AudioPlayer.class.getCanonicalName();
    /**
     * Non-null means a tone is set up or playing; every play method checks it to refuse a second
     * tone, and only stopMediaPlayer sets it back to null.
     */
    private MediaPlayer mediaPlayerObj = null;
    /**
     * Last mode computed by getDeviceMode; it starts as normal and keeps its previous value when
     * no branch matches or a lookup throws.
     */
    private int DEVICE_MODE = 1;
    /**
     * Sound number of the last incoming tone that passed the context check; the focus listener
     * replays with this value.
     */
    int soundfile = 0;
    /**
     * Set only by stopSoftPhoneCallRingTone and cleared nowhere in this class, so after that
     * playIncomingTone just runs stopRingTone and returns.
     */
    private boolean isRingStopped = false;

    /**
     * Plays the beep resource once and returns at once: prepareAsync decodes in the background and
     * the prepared listener starts playback.
     */
    public void playBeepTone() {

        if (mediaPlayerObj != null) {
            WSLog.writeInfoLog(TAG, "[playBeepTone] Already Media Tone is Playing");
            return;
        }

        // Assigned before the try; if setDataSource or prepare throws, the catch releases it.
        mediaPlayerObj = new MediaPlayer();
        try {
            WSAudioHandler.getInstance().start();
            Context context = APPMediator.getInstance().getApplicationContext();

            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + "raw" + "/" + context.getResources().getResourceEntryName(R.raw.beep));

            mediaPlayerObj.setDataSource(context, uri);
            mediaPlayerObj.setOnPreparedListener(mp -> mp.start());
            mediaPlayerObj.prepareAsync();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playIncomingTone] Exception " + e);
            // Releasing here clears the field, so a failed setup does not leave a half-built
            // player blocking every later tone.
            stopMediaPlayer();
        }
    }

    /**
     * Plays the ringing resource as a ringback; looping is not enabled, so it plays through once.
     */
    public void playOutgoingTone() {

        if (mediaPlayerObj != null) {
            WSLog.writeInfoLog(TAG, "[playOutgoingTone] Already Media Tone is Playing");
            return;
        }

        mediaPlayerObj = new MediaPlayer();
        try {
            WSAudioHandler.getInstance().start();
            Context context = APPMediator.getInstance().getApplicationContext();

            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE +
                    "://" + context.getPackageName() + "/" + "raw" + "/" + context.getResources().getResourceEntryName(R.raw.ringing));

            mediaPlayerObj.setDataSource(context, uri);

            // The stream type must be set before prepare, so it comes before prepareAsync; the
            // ringback then follows voice-call volume and routing.
            mediaPlayerObj.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            final AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // Raises the voice-call stream to its maximum; flags 0 means no volume panel or sound
            // accompanies the change.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

            mediaPlayerObj.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            mediaPlayerObj.prepareAsync();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playIncomingTone] Exception " + e);
            stopMediaPlayer();
        }
    }

    /**
     * This class's own mode codes returned by getDeviceMode, numbered 1 to 4; they are not the
     * AudioManager ringer constants.
     */
    private final int MODE_RINGER_NORMAL = 1;
    private final int MODE_RINGER_SILENT = 2;
    private final int MODE_RINGER_VIBRATE = 3;
    private final int MODE_RINGER_WHEN_VIBRATE = 4;

    /**
     * Guards run in order: the stopped flag, an existing player, then at least one SoftPhone call
     * or ConnectMe room. The caller comes from the first SoftPhone call if any exists, otherwise
     * from the first room, and HashMap iteration order decides which entry is first when there are
     * several.
     */
    public void playIncomingTone(int soundfile) {

        if (isRingStopped) {
            WSLog.writeInfoLog(TAG, "[playIncomingTone] Call is disconnected already, so don't play again");
            stopRingTone();
            return;
        }

        if (mediaPlayerObj != null) {
            WSLog.writeInfoLog(TAG, "[playIncomingTone] Already Media Tone is Playing");
            return;
        }
        try {
            HashMap<String, SoftPhone> softPhoneCalls = SoftPhoneHandler.getInstance().getActiveCallsList();
            HashMap<String, ConnectMeRoom> callList = ConnectMeHandler.getInstance().getRoomList();

            if (softPhoneCalls.isEmpty() && callList.isEmpty()) {
                WSLog.writeInfoLog(TAG, "[playIncomingTone]: SOMETHING WENT WRONG there is no SoftPhone and Connect calls, So don't process this Ring. " +
                        "mediaPlayerObj = " + mediaPlayerObj);
                return;
            }

            String strBuddyId;
            String strUid = null;
            if (!softPhoneCalls.isEmpty()) {
                // get() cannot throw here because the map was just found to be non-empty.
                SoftPhone softPhone = softPhoneCalls.values().stream().findFirst().get();
                strBuddyId = softPhone.getIncomingNumber();
                strUid = softPhone.getCallid();
            } else {
                // strUid stays null on this path, so the later hang-up check applies only to
                // SoftPhone calls.
                strBuddyId = callList.values().stream().findFirst().get().getCaller();
            }

            Context context = APPMediator.getInstance().getApplicationContext();
            WSLog.writeErrLog(TAG, "[playIncomingTone] context " + context + " iSoundFile : " + soundfile + ",strBuddyId: "
                    + strBuddyId);
            if (context == null) {
                return;
            }
            // Stored only after the context check, so a replay from the focus listener uses the
            // sound that actually started.
            this.soundfile = soundfile;

            WSAudioHandler.getInstance().start();

            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // On API 26 and later the request carries the focus listener and accepts delayed gain;
            // the older call passes a null listener, so the replay-on-loss behaviour is registered
            // only on API 26 and later.
            if (Build.VERSION.SDK_INT >= 26) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_VOICE_COMMUNICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build();
                am.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).setAudioAttributes(audioAttributes)
                        .setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(onAudioFocusChangeListener).build());
            } else {
                am.requestAudioFocus(null, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // stopRingTone restores the saved mode only while the mode is still MODE_RINGTONE.
            am.setMode(AudioManager.MODE_RINGTONE);

            mediaPlayerObj = new MediaPlayer();

            // Default source is the configured ringtone name; values 1 to 4 and 0 replace it
            // below. Any other value keeps it, e.g. soundfile 7 plays the configured ringtone once
            // on the notification stream.
            Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "raw" + "/"
                    + UtilStreamHandler.getInstance().getRingtone(context));

            if (soundfile == 1)
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "raw" + "/"
                        + context.getResources().getResourceEntryName(R.raw.buzz));

            if (soundfile == 2)
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "raw" + "/"
                        + context.getResources().getResourceEntryName(R.raw.chimedwn));

            if (soundfile == 3)
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "raw" + "/"
                        + context.getResources().getResourceEntryName(R.raw.door));

            if (soundfile == 4)
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "raw" + "/"
                        + context.getResources().getResourceEntryName(R.raw.knock));

            // Sound 0 uses the ringtone name stored for the caller's number, so a per-contact tone
            // replaces the default.
            if (soundfile == 0) {

                String callerTonefileName = ContactsHandler.getInstance().getRingtoneForSpecificContact(context, strBuddyId);
                uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + "raw" + "/"
                        + callerTonefileName);
            }

            // Only sound 0 rings on the ring stream, and it loops only when a caller number is
            // known; every other number plays once on the notification stream.
            if (soundfile == 0) {
                mediaPlayerObj.setAudioStreamType(AudioManager.STREAM_RING);
                if (strBuddyId != null)
                    mediaPlayerObj.setLooping(true);
            } else
                mediaPlayerObj.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

            WSLog.writeInfoLog(TAG, "[playIncomingTone] uri :: " + uri);
            mediaPlayerObj.setDataSource(context, uri);
            mediaPlayerObj.setOnPreparedListener(mp -> mp.start());

            // Checked after the data source is set but before prepareAsync, so a SoftPhone call
            // hung up during setup stops the ring instead of starting playback.
            if ((softPhoneCalls.isEmpty() && callList.isEmpty()) || (!softPhoneCalls.isEmpty() && SoftPhoneHandler.getInstance().isCallGotHangUp(strUid))) {
                stopRingTone();
                return;
            }

            mediaPlayerObj.prepareAsync();

            // Both vibrate-when-ringing and vibrate mode start vibration; silent and normal modes
            // do not.
            int mode = getDeviceMode(context);
            if (mode == MODE_RINGER_WHEN_VIBRATE) {
                VibrateHandler.getInstance().startVibrate();
            } else if (mode == MODE_RINGER_VIBRATE) {
                VibrateHandler.getInstance().startVibrate();
            }
            WSLog.writeInfoLog(TAG, "[playIncomingTone] Ringing Started :: " + mediaPlayerObj);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playIncomingTone] Exception " + e);
            // stopRingTone restores mode and focus and, in its finally block, releases the partly
            // built player.
            stopRingTone();
        }
    }

    /**
     * The ring-started flag on the call object lets each SoftPhone call start the ring only once;
     * it is set before playIncomingTone, so a repeated request for the same id returns early even
     * if playback failed.
     */
    public void playSoftPhoneIncomingTone(String strUid) {
        try {
            WSLog.writeInfoLog(TAG, "[playSoftPhoneIncomingTone] strUid = " + strUid);
            SoftPhone softPhone = SoftPhoneHandler.getInstance().getSoftPhoneObject(strUid);
            if (softPhone == null) {
                WSLog.writeInfoLog(TAG, "[playSoftPhoneIncomingTone] call object is not found :: " + mediaPlayerObj);
                return;
            }

            int callCount = SoftPhoneHandler.getInstance().getActiveCallsList().size();

            if (softPhone.isRingStarted() || callCount == 0) {
                WSLog.writeInfoLog(TAG, "[playSoftPhoneIncomingTone]: SOMETHING WENT WRONG this call is already started (OR) " +
                        "There is no SoftPhone calls, So don't process this Ring  strUid :: " + strUid + ", mediaPlayerObj = " + mediaPlayerObj
                        + ", callCount = " + callCount);
                return;
            }
            softPhone.setRingStarted(true);

            playIncomingTone(0);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playSoftPhoneIncomingTone] Exception " + e);
        }
    }

    /**
     * Returns early when there is no player, but the finally block still runs on that return, so
     * vibration is stopped either way. The mode is restored only if it is still MODE_RINGTONE, so
     * a mode changed in the meantime is not overwritten.
     */
    public void stopRingTone() {
        try {
            Context context = APPMediator.getInstance().getApplicationContext();
            WSLog.writeInfoLog(TAG, "stopRingTone  context :: " + context + ", mediaPlayerObj = " + mediaPlayerObj);

            if (mediaPlayerObj == null) {
                return;
            }
            WSLog.writeInfoLog(TAG, "stopRingTone: SoftPhone active Calls = " + SoftPhoneHandler.getInstance().getActiveCallsList().size() +
                    ", Connect active calls = " + ConnectMeHandler.getInstance().getRoomList().size());

            AudioManager audioManager = (AudioManager) (context).getSystemService(Context.AUDIO_SERVICE);
            WSLog.writeInfoLog(TAG, "stopRingTone audioManager mode :: " + audioManager.getMode());
            if (audioManager.getMode() == AudioManager.MODE_RINGTONE) {
                audioManager.setMode(WSAudioHandler.getInstance().getSavedMode());
            }
            audioManager.abandonAudioFocus(onAudioFocusChangeListener);

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopRingTone] Exception " + e);
        } finally {
            VibrateHandler.getInstance().stopVibrate();
            stopMediaPlayer();
        }
    }

    /**
     * The flag is set before stopping, so a later playIncomingTone, including one from the focus
     * listener, stops instead of ringing again; strLineId is only logged.
     */
    public void stopSoftPhoneCallRingTone(String strLineId) {
        try {
            WSLog.writeInfoLog(TAG, "stopSoftPhoneCallRingTone strLineId = " + strLineId + ", mediaPlayerObj = " + mediaPlayerObj);
            isRingStopped = true;
            stopRingTone();

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopSoftPhoneCallRingTone] Exception " + e);
        } finally {
            VibrateHandler.getInstance().stopVibrate();
            stopMediaPlayer();
        }
    }

    /**
     * stop throws IllegalStateException when the player was never prepared, for example when
     * setDataSource failed; catching it separately lets release still run.
     */
    public void stopMediaPlayer() {
        try {
            if (mediaPlayerObj == null)
                return;
            WSLog.writeInfoLog(TAG, "stopMediaPlayer: called isPlaying = " + mediaPlayerObj.isPlaying());
            // If release throws, the field is not cleared and later play calls stay
            // blocked.
            try {
                mediaPlayerObj.stop();
            } catch (IllegalStateException e) {
                WSLog.writeErrLog(TAG, "[stopMediaPlayer] stop Exception " + e);
            }
            mediaPlayerObj.release();
            mediaPlayerObj = null;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[playIncomingTone] Exception " + e);
        }
    }

    /**
     * Checks run in priority order: silent wins, then the system vibrate_when_ringing setting (0
     * when absent) regardless of ringer mode, then normal, then vibrate. Example: ringer normal
     * with vibrate_when_ringing set to 1 returns 4.
     */
    public int getDeviceMode(Context context) {

        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                DEVICE_MODE = MODE_RINGER_SILENT;
            } else if (1 == Settings.System.getInt(context.getContentResolver(),
                    "vibrate_when_ringing", 0)) {
                DEVICE_MODE = MODE_RINGER_WHEN_VIBRATE;
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                DEVICE_MODE = MODE_RINGER_NORMAL;
            } else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                DEVICE_MODE = MODE_RINGER_VIBRATE;
            }

        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[getDeviceMode] Exception " + e);
        }
        return DEVICE_MODE;
    }


    // On a transient focus loss the ring is restarted with the last sound file
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = focusChange -> {
        // Only transient loss is handled; permanent loss and focus gain are ignored. If
        // isRingStopped is already set, the replay just runs the stop path again.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            WSLog.writeInfoLog(TAG, "[onAudioFocusChange]: SoftPhone active Calls = " + SoftPhoneHandler.getInstance().getActiveCallsList().size()
                    + ", Connect active calls = " + ConnectMeHandler.getInstance().getRoomList().size() + ", isRingStopped = " + isRingStopped);
            stopRingTone();
            playIncomingTone(soundfile);
        }
    };
}
