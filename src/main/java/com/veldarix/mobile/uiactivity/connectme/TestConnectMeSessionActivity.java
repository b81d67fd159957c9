/*
 * Shows a local camera preview before a Connect session so the user can set mute, video block,
 * mirror and audio device, then either starts the call or hands those choices back to the
 * launching activity. onCreate reads the intent extras, sets up the toolbar and buttons, asks for
 * video permission if it is missing, and then updateConnectUI builds the shared stream, the audio
 * mode and the self renderer. Each toggle button keeps its on/off state in the view's selected
 * flag, which makeVideoCall and startNonWsUserCopyUrlSession read later to build their extras. The
 * exits shown here all go through releaseResourcesAndFinishActivity, whose bResourcesReleased flag
 * keeps onDestroy from releasing a second time.
 */
package com.veldarix.mobile.uiactivity.connectme;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.veldarix.mobile.StreamsApplication;
import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeHandler;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.helper.ContactsHandler;
import com.veldarix.mobile.helper.ThemeHelper;
import com.veldarix.mobile.helper.UtilStreamHandler;
import com.veldarix.mobile.permission.PermissionManager;
import com.veldarix.mobile.permission.PermissionUtil;
import com.veldarix.mobile.softphone.WSAudioHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.BaseActivity;
import com.veldarix.mobile.uiactivity.call.ConnectMeActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSStream;

import java.util.ArrayList;

import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class TestConnectMeSessionActivity extends BaseActivity {
    private static final String TAG = TestConnectMeSessionActivity.class.getName();
    /**
     * Filled in by frameScreenSize each time getTalkingViewParams runs, so the sizes follow the
     * current rotation.
     */
    private Point screenSize = new Point();
    /**
     * The self preview: renderer, container view, observer, rendered flag and last reported frame
     * size. It is created in updateConnectUI and stays null if that method fails before creating
     * it.
     */
    ConnectMeObject connectMeObject = null;
    /**
     * Read from the "mediatype" extra with a default of 0. A value of 0 makes start and skip show
     * the select-media alert instead of placing a call.
     */
    int iMediaType = 0;
    String strSid,strTeamName;
    /**
     * Stays -1 until the audio settings screen returns an "audiodevice" extra. It is sent to that
     * screen and forwarded to the call or the copy-url result.
     */
    int iAudioDevice = -1;
    /**
     * Request code for the audio settings screen, matched again in onActivityResult.
     */
    int AUDIO_SETTINGS_RESULT = 1000;
    /**
     * When true, the team name becomes the only member and 1 is passed as the direct argument of
     * makeOutGoingCall. Otherwise the member list is empty and 0 is passed.
     */
    boolean bIsDirect;
    /**
     * Set at the start of releaseResourcesAndFinishActivity, so it is true even when a release
     * step later throws.
     */
    private boolean bResourcesReleased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // The theme is applied before super.onCreate and setContentView so that the layout
            // inflates with it.
            ThemeHelper.getInstance().setTheme(this);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.cm_test_session);
            activityContext = this;

            // The extras are read before updateUiComponents because that method chooses button
            // visibility from strSid.
            iMediaType = getIntent().getIntExtra("mediatype", 0);
            strSid = getIntent().getStringExtra("sid");
            strTeamName = getIntent().getStringExtra("tname");
            bIsDirect = getIntent().getBooleanExtra("direct", false);

            updateUiComponents();

            // updateConnectUI follows straight after this check in either case, so the preview is
            // built whether or not the permission is granted yet.
            if (!PermissionUtil.isPermissionGranted(this,PermissionManager.getPermissionInstance().getVideoCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getVideoCallPermission());
            }
            updateConnectUI();
        }catch (Exception e){
            // Any failure is only logged, and the activity stays open with whatever was built up
            // to that point.
            WSLog.writeErrLog(TAG,"[onCreate] Exception : "+e);
        }
    }

    private void updateUiComponents() {
        try {
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // getSupportActionBar is non-null only after setSupportActionBar above.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle("Test Connect Session");
            ImageView iv_streams_logo = findViewById(R.id.iv_streams_logo);
            UtilStreamHandler.getInstance().setApplicationLog(this, iv_streams_logo);
            // The navigation arrow releases the stream and finishes, instead of relying on the
            // default up navigation.
            toolbar.setNavigationOnClickListener(v -> {
                releaseResourcesAndFinishActivity();
            });
            //Adding frame title
            AppCompatTextView tvBuddyName = (AppCompatTextView) findViewById(R.id.tv_buddyname);
            String strSelf = ContactsHandler.getInstance().getLoggedInUser();
            String strselfname = ContactsHandler.getInstance().getDisplayName(strSelf);

            // An empty display name gives the title "Preview"; a name N gives "N - Preview".
            if (strselfname.isEmpty())
                tvBuddyName.setText("Preview");
            else
                tvBuddyName.setText(strselfname + " - " + "Preview");

            // Without a session id there is nothing to start, so Start is hidden and Skip reads
            // CLOSE; onClickSkipButton checks the same condition and only closes.
            if (strSid == null || strSid.isEmpty()) {
                findViewById(R.id.btn_start).setVisibility(View.GONE);
                Button btn = (Button) findViewById(R.id.btn_skip);
                btn.setText("CLOSE");
            }

            // In copy-URL mode both buttons are hidden and OK is shown, so the choices go back only
            // through onClickStartConnectMe.
            if (this.getIntent().hasExtra("isCopyUrl") && getIntent().getBooleanExtra("isCopyUrl", false)) {
                findViewById(R.id.btn_start).setVisibility(View.GONE);
                findViewById(R.id.btn_skip).setVisibility(View.GONE);
                findViewById(R.id.btn_copyurl_ok).setVisibility(View.VISIBLE);
                StreamsApplication.getInstance().isBioMetricDialogShow = false;
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[updateUiComponents] Exception : " + e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int iRequestCode, String[] strPermissions, int[] iGrantResults) {
        try {
            // PermissionManager gets the first chance to handle the result; super runs only when
            // it returns false.
            if (!PermissionManager.getPermissionInstance().onRequestPermissionsResult(iRequestCode, strPermissions, iGrantResults)) {
                super.onRequestPermissionsResult(iRequestCode, strPermissions, iGrantResults);
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[onRequestPermissionsResult] Exception : " + e);
        }
    }

    private void frameScreenSize() {
        getWindowManager().getDefaultDisplay().getSize(screenSize);
    }

    /**
     * The default is MATCH_PARENT on both sides. It changes only when the frame's orientation
     * disagrees with the screen's orientation.
     */
    private RelativeLayout.LayoutParams getTalkingViewParams(Point videoFrameSize) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        try {
            frameScreenSize();
            double fWidth, fHeight;
            if (isLandScapeMode()) {
                if (videoFrameSize.x <= videoFrameSize.y) {
                    // Landscape screen with a portrait frame: the width is the screen height times
                    // 4.8/6.4 = 0.75, so a screen height of 1080 gives 810 wide by 1080 high,
                    // truncated by the int casts.
                    fWidth = (float) screenSize.y / 6.4 * 4.8;
                    fHeight = (float) screenSize.y;
                    layoutParams.width = (int) fWidth;
                    layoutParams.height = (int) fHeight;
                }
            } else {
                if (videoFrameSize.x > videoFrameSize.y) {
                    // Portrait screen with a landscape frame: fHeight holds the screen width and
                    // fWidth holds 0.75 of it, and these become the width and the height. A screen
                    // width of 1080 gives 1080 wide by 810 high.
                    fWidth = (float) screenSize.x / 6.4 * 4.8;
                    fHeight = (float) screenSize.x;
                    layoutParams.width = (int) fHeight;
                    layoutParams.height = (int) fWidth;
                    WSLog.writeErrLog(TAG, "[getTalkingViewParams] Frames fWidth " + fHeight + " , fHeight " + fWidth);
                }
            }
            // Centring applies in every case, including the MATCH_PARENT default. On an exception,
            // the params built so far are returned.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in getTalkingViewParams :: " + e);
        }
        return layoutParams;
    }

    private boolean isLandScapeMode() {
        try {
            // Portrait, square and undefined orientations all count as not landscape.
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in isLandScapeMode :: " + e);
            return false;
        }
    }

    /**
     * @purpose to update UI initially
     */
    private void updateConnectUI() {
        try {
            // The renderer init below dereferences WSStream.rootEglBase, so it relies on the calls
            // in between creating it again. If it stays null, the NullPointerException lands in
            // this method's catch and no preview is attached.
            WSStream.rootEglBase = null;
            WSMediaStreamHandler.getInstance().initStream();
            WSAudioHandler.getInstance().start();
            WSAudioHandler.getInstance().enableCommunicationMode();
            getWSStream().initPeerConnectionFactory();
            // An existing audio/video stream is reused; one is created only when absent.
            if (getWSStream().getAudioVideoStream() == null) {
                getWSStream().createAudioVideoStream();
            }
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The view is inflated with no parent, so its layout params are set explicitly below.
            View view = inflater.inflate(R.layout.activity_participants_video, null);
            SurfaceViewRenderer videoView = (SurfaceViewRenderer) view.findViewById(R.id.video_view);
            // Both guesses match the screen orientation (640x480 in landscape, 480x640 in
            // portrait), so getTalkingViewParams leaves them at MATCH_PARENT, centred.
            if (isLandScapeMode()) {
                videoView.setLayoutParams(getTalkingViewParams(new Point(640, 480)));
            } else {
                videoView.setLayoutParams(getTalkingViewParams(new Point(480, 640)));
            }
            // The observer writes reported frame sizes into connectMeObject through
            // onFrameResolutionChanged.
            SurfaceObserver observer = new SurfaceObserver();
            videoView.init(WSStream.rootEglBase.getEglBaseContext(), observer);
            videoView.setZOrderMediaOverlay(false);
            videoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            videoView.setMirror(false);
            videoView.requestLayout();
            videoView.setTag("self");
            view.setTag("self");
            connectMeObject = new ConnectMeObject();
            connectMeObject.setUser("self");
            connectMeObject.setRendered(false);
            connectMeObject.setSurfaceObserver(observer);
            connectMeObject.setSurfaceVideoView(videoView);
            connectMeObject.setVideoView(view);
            // A size of 0x0 marks the frame size as unknown until the observer reports one.
            connectMeObject.setSize(0, 0);
            // The container copies the renderer's params so that both are sized the same.
            connectMeObject.getVideoView().setLayoutParams(videoView.getLayoutParams());
            //Start rendering local stream
            doLocalRendering();
            // The size is resized only if the observer has already reported a non-zero frame.
            // Later size reports only update connectMeObject and do not trigger a relayout here.
            if ((connectMeObject.getWidth() != 0 && connectMeObject.getHeight() != 0)) {
                SurfaceViewRenderer surfaceView = connectMeObject.getSurfaceVideoView();
                surfaceView.setLayoutParams(getTalkingViewParams(new Point(connectMeObject.getWidth(), connectMeObject.getHeight())));
                connectMeObject.getVideoView().setLayoutParams(surfaceView.getLayoutParams());
            }
            // A view that still has a parent would make addView throw, so it is detached from any
            // parent first.
            if (connectMeObject.getVideoView().getParent() != null) {
                ((ViewGroup) connectMeObject.getVideoView().getParent()).removeView(connectMeObject.getVideoView());
            }
            LinearLayout layout = (LinearLayout) findViewById(R.id.talkinguser_video_view);
            RelativeLayout videoLayout = (RelativeLayout) connectMeObject.getVideoView();
            videoLayout.setGravity(Gravity.CENTER);
            layout.addView(connectMeObject.getVideoView());
            connectMeObject.getSurfaceVideoView().setZOrderMediaOverlay(false);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[updateConnectUI] Exeption : " + e);
        }
    }

    /**
     * @return true if permisssion for audio or video is enabled
     */
    private boolean hasRequiredPermissions() {
        try {
            WSLog.writeInfoLog(TAG, "hasRequiredPermissions :: ");
            boolean bHasPermission = false;
            int audioPermissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int cameraPermissionState = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            // Either permission alone is enough to return true; both are not required.
            if (audioPermissionState == PackageManager.PERMISSION_GRANTED || cameraPermissionState == PackageManager.PERMISSION_GRANTED) {
                bHasPermission = true;
            }
            WSLog.writeInfoLog(TAG, "hasRequiredPermissions 444 ::  " + bHasPermission);
            return bHasPermission;
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[hasRequiredPermissions] Exception :: " + e);
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // The stream, capture and renderer are released here when no earlier path has already
        // released them through releaseResourcesAndFinishActivity.
        if (!bResourcesReleased) {
            releaseResourcesAndFinishActivity();
        }
        // Release runs before super.onDestroy, while the activity's views still exist.
        super.onDestroy();
    }

    /**
     * To remove renders
     */
    private void removeRenders() {
        try {
            // The stream's rendering is removed before the self renderer is released. The null
            // checks skip the release when updateConnectUI never built the object.
            getWSStream().removeFromRendering();
            if (connectMeObject != null && connectMeObject.getSurfaceVideoView() != null) {
                connectMeObject.getSurfaceVideoView().release();
            }
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "[removeRenders] Exception : " + e);
        }
    }

    public void onClickSurfaceView(View v) {
    }


    private class SurfaceObserver implements RendererCommon.RendererEvents {
        private String TAG = "ConnectMeActivity.SurfaceObserver";

        @Override
        public void onFirstFrameRendered() {

        }

        /**
         * Returns the activity's field, so size updates go to the preview object that is current
         * at callback time.
         */
        private ConnectMeObject getVideoObject() {
            try {
                return connectMeObject;
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[getConnectMeObject] Exception " + e);
                return null;
            }
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            try {
                int width = videoWidth;
                int height = videoHeight;
                // Width and height are swapped only for a rotation of 90 or 270. Any other value
                // keeps them as reported.
                if (rotation == 90 || rotation == 270) {
                    int temp = width;
                    width = height;
                    height = temp;
                }
                ConnectMeObject connectMeObject = getVideoObject();
                if ((connectMeObject.getWidth() != width || connectMeObject.getHeight() != height)) {
                    connectMeObject.setSize(width, height);
                }
            } catch (Exception e) {
                WSLog.writeInfoLog(TAG, "[onFrameResolutionChanged] Exception " + e);
            }
        }
    }

    /**
     * If the permission is missing, the user is asked and nothing toggles. Unselected means
     * mirrored, which matches the mirror(true) that doLocalRendering starts with. Selected turns
     * mirroring off, and that state is forwarded later as mirror=false.
     */
    public void onClickFlipCamera(View view) {
        try {
            if (!PermissionUtil.isPermissionGranted(this,PermissionManager.getPermissionInstance().getVideoCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getVideoCallPermission());
                return;
            }
            if (view.isSelected()) {
                connectMeObject.getSurfaceVideoView().setMirror(true);
                // Rendering is requested again on the same renderer after the mirror change.
                getWSStream().doRendering(connectMeObject.getSurfaceVideoView());
                view.setBackground(getResources().getDrawable(R.drawable.ic_flip_side));
                view.setSelected(false);
            } else {
                connectMeObject.getSurfaceVideoView().setMirror(false);
                getWSStream().doRendering(connectMeObject.getSurfaceVideoView());
                view.setBackground(getDrawable(ThemeHelper.getInstance().getThemeDrawable(this,R.attr.flip_side)));
                view.setSelected(true);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickFlipCamera] Exception : "+e);
        }
    }

    /**
     * Selected means muted: the audio track is disabled, if one exists, and the muted-mic
     * indicator is shown. The state is forwarded later as "mute".
     */
    public void onClickMute(View view) {
        try {
            if (!PermissionUtil.isPermissionGranted(this,PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
                return;
            }
            if (view.isSelected()) {
                AudioTrack audioTrack = getWSStream().getAudioTrack();
                if (audioTrack != null)
                    audioTrack.setEnabled(true);
                view.setBackground(getResources().getDrawable(R.drawable.ic_mute_audio));
                view.setSelected(false);
                findViewById(R.id.iv_talkinguser_mic_muted).setVisibility(View.GONE);
            } else {
                AudioTrack audioTrack = getWSStream().getAudioTrack();
                if (audioTrack != null)
                    audioTrack.setEnabled(false);
                view.setBackground(getDrawable(ThemeHelper.getInstance().getThemeDrawable(this,R.attr.mute_audio)));
                view.setSelected(true);
                findViewById(R.id.iv_talkinguser_mic_muted).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickMute] Exception : "+e);
        }
    }

    /**
     * Blocking only swaps the preview container for the block text; the audio track and the
     * capture are not touched here. Selection of R.id.btn_video_block is what gets forwarded as
     * "videoblock".
     */
    public void onClickVideoMute(View view) {
        try {
            if (!PermissionUtil.isPermissionGranted(this,PermissionManager.getPermissionInstance().getVideoCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getVideoCallPermission());
                return;
            }

            if (view.isSelected()) {
                findViewById(R.id.tv_block_video).setVisibility(View.GONE);
                findViewById(R.id.talkinguser_video_view).setVisibility(View.VISIBLE);
                view.setBackground(getResources().getDrawable(R.drawable.ic_mute_video));
                view.setSelected(false);
            } else {
                findViewById(R.id.talkinguser_video_view).setVisibility(View.GONE);
                findViewById(R.id.tv_block_video).setVisibility(View.VISIBLE);
                view.setBackground(getDrawable(ThemeHelper.getInstance().getThemeDrawable(this,R.attr.mute_video)));
                view.setSelected(true);
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickVideoMute] Exception : "+e);
        }
    }

    public void onClickContinue(View view) {
        try {
            // Hides the intro panel together with both the Continue and Skip buttons.
            findViewById(R.id.rl_test_first_layout).setVisibility(View.GONE);
            findViewById(R.id.btn_continue).setVisibility(View.GONE);
            findViewById(R.id.btn_skip).setVisibility(View.GONE);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickContinue] Exception : "+e);
        }
    }


    public WSStream getWSStream() {
        // Looked up from WSMediaStreamHandler on every call rather than cached, so it always
        // reflects the handler's current stream.
        return WSMediaStreamHandler.getInstance().getStream();
    }

    public void onClickAudioSettings(View view) {
        try {
            if (!PermissionUtil.isPermissionGranted(this,PermissionManager.getPermissionInstance().getAudioCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getAudioCallPermission());
                return;
            }

            AppCompatImageView btn_mute = (AppCompatImageView) findViewById(R.id.btn_mute);
            Intent intent = new Intent(this, TestCMAudioCameraSettingsActivity.class);
            // Sends the current mute state and device so the settings screen can open with them;
            // the chosen device comes back through onActivityResult.
            intent.putExtra("mute", btn_mute.isSelected());
            intent.putExtra("audiodevice", iAudioDevice);

            startActivityForResult(intent, AUDIO_SETTINGS_RESULT);

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickAudioSettings] Exception : "+e);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result with no data is ignored, for example a screen closed without setting a result.
        if(data == null ){
            return;
        }

        // iAudioDevice changes only when this request returns an "audiodevice" extra; otherwise
        // the earlier value stays.
        if(requestCode == AUDIO_SETTINGS_RESULT  && data.hasExtra("audiodevice")){
            iAudioDevice = data.getIntExtra("audiodevice",0);
        }
    }

    public void onClickSkipButton(View view) {
        try {
            // With no session id, or in copy-url mode, Skip only closes. Otherwise it takes the
            // same media-type branch as onClickStartConnectMe.
            if ((strSid == null || strSid.isEmpty()) || ((this.getIntent().hasExtra("isCopyUrl") && this.getIntent().getBooleanExtra("isCopyUrl", false)))) {
                releaseResourcesAndFinishActivity();
            }else {
                if (iMediaType == 0) {
                    ShowMediaAlert();
                } else {
                    makeVideoCall();
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClickSkipButton] Exception : "+e);
        }
    }


    private void ShowMediaAlert(){
        try {
            // The dialog's only button releases the preview and closes the activity.
            new AlertDialog.Builder(this)
                    .setTitle("Connect")
                    .setMessage(WorldSmartAlerts.ALERTDIALOG_CM_SESSION_SELECT_MEDIA)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            releaseResourcesAndFinishActivity();
                        }
                    }).show();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[ShowMediaAlert] Exception : "+e);
        }
    }

    public void onClickStartConnectMe(View view) {
        try {
            // Copy-url mode returns the choices to the caller instead of placing a call.
            if (getIntent().getBooleanExtra("isCopyUrl", false)) {
                startNonWsUserCopyUrlSession();
            } else {
                if (iMediaType == 0) {
                    ShowMediaAlert();
                } else {
                    makeVideoCall();
                }
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClicStartConnectMe] Exception : "+e);
        }
    }

    private void startNonWsUserCopyUrlSession() {
        try {
            // The launching intent is reused as the result data, so its original extras go back
            // together with "testConnectMeDetails".
            Intent intent = getIntent();
            JSONObject jsonTestDetails = new JSONObject();
            // "isConnectMeTest" is stored as the string "true". The other keys appear only when
            // their button is selected. With only mute selected and no device chosen, the JSON is
            // {"isConnectMeTest":"true","mute":true,"audiodevice":-1}.
            jsonTestDetails.put("isConnectMeTest","true");

            if(findViewById(R.id.btn_mute).isSelected()){
               jsonTestDetails.put("mute",true);
            }

            if(findViewById(R.id.btn_video_block).isSelected()){
                jsonTestDetails.put("videoblock",true);
            }

            if(findViewById(R.id.btn_flip_video).isSelected()){
                jsonTestDetails.put("mirror",false);
            }

            jsonTestDetails.put("audiodevice",iAudioDevice);

            intent.putExtra("testConnectMeDetails", jsonTestDetails.toString());
            // The result is set before releaseResourcesAndFinishActivity finishes the activity, so
            // the caller receives it.
            setResult(RESULT_OK, intent);
            releaseResourcesAndFinishActivity();
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[startNonWsUserCopyUrlSession] Exception : "+e);
        }
    }

    public void onClickVideoSettings(View view) {
        try {
            if (!PermissionUtil.isPermissionGranted(this,PermissionManager.getPermissionInstance().getVideoCallPermission())) {
                PermissionManager.getPermissionInstance().checkPermissionAndASk(this, PermissionManager.getPermissionInstance().getVideoCallPermission());
                return;
            }
            Intent intent = new Intent(this, TestCMAudioCameraSettingsActivity.class);
            intent.putExtra("isCameraStiings", true);
            // Started without a request code, so nothing returns from the camera settings screen
            // to this activity.
            startActivity(intent);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[onClicStartConnectMe] Exception : "+e);
        }
    }

    private void doLocalRendering() {
        try {
            if(connectMeObject==null)
                return;

            // The rendered flag makes repeated calls do nothing after the first successful call.
            if (connectMeObject.isRendered())
                return;
            connectMeObject.getSurfaceVideoView().setMirror(true);
            getWSStream().doRendering(connectMeObject.getSurfaceVideoView());
            connectMeObject.setRendered(true);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doLocalRendering :: " + e);
        }
    }



    private void makeVideoCall(){
        try {
            WSLog.writeInfoLog(TAG,"[makeVideoCall] mediaType : "+iMediaType);

            // The checks run in this order: permission, an already running room, media type 0, and
            // then an ongoing native call. Each one that fails returns without placing a call.
            if(!ConnectMeHandler.getInstance().isPermissionGrantedForConnectCall(this, iMediaType)){
                return;
            }

            if (ConnectMeHandler.getInstance().getRoomList().size() > 0) {
                Toast.makeText(this, WorldSmartAlerts.ALERTMESSAGE_ALREADY_RUNNING_CONNECTME_SESSION, Toast.LENGTH_SHORT).show();
                return;
            }

            if(iMediaType == 0)
                return;

            ArrayList<String> members = new ArrayList<>();

            // The member list is empty unless the session is direct.
            if(bIsDirect)
                members.add(strTeamName);

            if(NativeCallHandler.getInstance().isOnNativeCall()){
                Toast.makeText(this, WorldSmartAlerts.NATIVE_CALL_ALTERT, Toast.LENGTH_SHORT).show();
                return;
            }

            // The returned room id is passed to ConnectMeActivity as "uid". The extras below carry
            // the same mute, videoblock, mirror and audiodevice choices as the copy-url JSON,
            // using the same rules.
            String strRoomId = ConnectMeHandler.getInstance().makeOutGoingCall(strSid,strTeamName,bIsDirect?1:0,members,iMediaType,null);

            Intent intentCM = new Intent(this, ConnectMeActivity.class);
            intentCM.putExtra("uid", strRoomId);
            intentCM.putExtra("mediatype", iMediaType);
            intentCM.putExtra("mediaautoscreenshare", "true");
            intentCM.putExtra("isConnectMeTest","true");
            if(findViewById(R.id.btn_mute).isSelected()){
                intentCM.putExtra("mute",true);
            }

            if(findViewById(R.id.btn_video_block).isSelected()){
                intentCM.putExtra("videoblock",true);
            }

            if(findViewById(R.id.btn_flip_video).isSelected()){
                intentCM.putExtra("mirror",false);
            }

            intentCM.putExtra("audiodevice",iAudioDevice);

            startActivity(intentCM);
            // This preview's stream is released only after ConnectMeActivity has been started.
            releaseResourcesAndFinishActivity();

        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[makeVideoCall] Exception : "+e);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The release still runs after super.onBackPressed. Because isDestroyed is checked, finish
        // is called only while the activity is not yet destroyed.
        releaseResourcesAndFinishActivity();
    }

    private void releaseResourcesAndFinishActivity(){
        try {
            // The flag is set first, so onDestroy skips releasing even if a later step throws. In
            // that case the remaining steps are not retried.
            bResourcesReleased = true;
            System.gc();
            // Teardown runs in this order: renderers, capture, the audio/video stream, back-camera
            // rendering, dispose, and finally the handler's reference to the stream.
            removeRenders();
            getWSStream().stopCapture();
            getWSStream().removeAudioVideoStream();
            getWSStream().removeBackCameraFromRendering();
            getWSStream().dispose();
            WSMediaStreamHandler.getInstance().removeStream();
            // From onDestroy the activity is already going; finishing it there would also end the
            // instance Android recreates after a rotation.
            if (!isDestroyed()) {
                finish();
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[releaseResources] Exception : " + e);
        }
    }
}
