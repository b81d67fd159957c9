/*
 * Builds and holds the local WebRTC media for calls: one PeerConnectionFactory with software video
 * codecs, a static EGL base shared by all instances, and three local streams (audio only, audio
 * plus front camera, screen share). initPeerConnectionFactory must run before createAudioStream,
 * which does not create the factory itself; the camera and screen share builders create it on
 * demand. One local audio track is created by whichever stream builder runs first and is added to
 * both the audio and the audio-video stream. The rendering, capture-rate and start/stop methods
 * act on the capturers and sources that those builders store. releaseCameraCapture,
 * stopScreenShareCapture and dispose release them again.
 */
package com.veldarix.mobile.webrtc;

import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;

import com.veldarix.mobile.helper.APPMediator;
import com.veldarix.mobile.util.WSLog;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.ScreenCapturerAndroid;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WSStream {


    /**
     * Camera capture starts at 480 wide by 640 high; changeCaptureRate uses these two values in
     * either order depending on orientation.
     */
    public static final int HD_VIDEO_WIDTH = 480;
    public static final int HD_VIDEO_HEIGHT = 640;
    public static final int VIDEO_FPS = 30;
    /**
     * Used both when screen capture starts and when its output format is adapted, so screen share
     * stays at 15 fps while the camera runs at 30.
     */
    public static final int VIDEO_SCREEN_SHARE_FPS = 15;

    String TAG = WSStream.class.getCanonicalName();


    /**
     * Null until initPeerConnectionFactory succeeds; every track and stream builder below
     * dereferences it.
     */
    private PeerConnectionFactory factory = null;
    private MediaStream audioStream = null;
    private MediaStream audioVideoStream = null;
    private MediaStream screenShareVideoStream = null;
    private AudioSource audioSource = null;
    /**
     * Created once by either stream builder and reused by the other; no method in this class sets
     * it back to null.
     */
    private AudioTrack localAudioTrack = null;
    private VideoTrack localVideoTrack = null;
    private VideoTrack localScreenShareVideoTrack = null;
    private VideoTrack localBackCameraVideoTrack = null;
    private VideoCapturer screenShareVideoCapturer = null;
    private VideoSource screenShareVideoSource = null;

    private VideoCapturer videoCapturer = null;
    private  VideoSource videoSource = null;
    private SurfaceTextureHelper cameraSurfaceTextureHelper = null;
    private SurfaceTextureHelper screenShareSurfaceTextureHelper = null;
    /**
     * Passed as the field trials string when the factory is initialized.
     */
    private static final String FIELD_TRIAL_AUTOMATIC_RESIZE = "WebRTC-MediaCodecVideoEncoder-AutomaticResize/Enabled/";
    private static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    private static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    private static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    private static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    /**
     * One proxy sink is reused across renderers: doRendering retargets it, and the remove methods
     * detach it and null it so the next render creates a fresh one.
     */
    private  ProxyVideoSink localRenderObj = null;
    public static Intent screenIntent;
    /**
     * Static, so every WSStream shares it; capture surface helpers take their EGL context from it,
     * and dispose releases it.
     */
    public  static EglBase rootEglBase;

    /**
     * All five audio processing keys are mandatory and set to "true", including both the standard
     * and the goog echo cancellation keys; both audio source builders use these constraints.
     */
    private MediaConstraints defaultMediaStreamConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("echoCancellation", "true"));
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "true"));
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        return constraints;
    }

    public void initPeerConnectionFactory() {
        try {
            // Returns early once a factory exists, so repeated calls from getStream and the stream
            // builders create it once.
            if (this.factory != null) return;
            Context context = APPMediator.getInstance().getApplicationContext();
            // If neither context is available, no EGL base or factory is created and factory stays
            // null.
            if(context == null) {// fall back to the non-main activity context
                context = APPMediator.getInstance().getNonMainActivityContext();
                if(context == null) {
                    WSLog.writeErrLog(TAG, "Home Context is not available, so don't create PeerConnection ---");
                    return;
                }
            }
            // The EGL base is prepared first; if that fails, rootEglBase stays null, and the later
            // SurfaceTextureHelper.create calls throw into their builders' catch blocks.
            intRootEglBaseContext();
            // The static initialize call must come before PeerConnectionFactory.builder() creates
            // the factory.
            PeerConnectionFactory.initialize(
                    PeerConnectionFactory.InitializationOptions.builder(context)
                            .setEnableInternalTracer(true)
                            .setFieldTrials(FIELD_TRIAL_AUTOMATIC_RESIZE)
                            .createInitializationOptions());
            VideoEncoderFactory encoderFactory;
            VideoDecoderFactory decoderFactory;
            // Software codecs are used for both directions, so no EGL context is handed to the
            // encoder or decoder.
            encoderFactory = new SoftwareVideoEncoderFactory();
            decoderFactory = new SoftwareVideoDecoderFactory();

            PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();

            this.factory =
                    PeerConnectionFactory.builder()
                            .setOptions(options)
                            .setVideoEncoderFactory(encoderFactory)
                            .setVideoDecoderFactory(decoderFactory)
                            .createPeerConnectionFactory();
            WSLog.writeErrLog(TAG, "PeerConnectionFactory is creaetd 11111 ---------------------------- " + this.factory);
        } catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in initPeerConnectionFactory " + e);
        }
    }


    public void createAudioStream(){
        try{
            // Only audioStream is checked, and factory must already exist; with a null factory the
            // next call throws, the exception is logged and audioStream stays null.
            if(audioStream != null)return;
            audioStream =  factory.createLocalMediaStream("ARDAMS");
            WSLog.writeErrLog(TAG,"[createAudioStream] localAudioTrack ???? " + localAudioTrack );
            if (localAudioTrack == null) {
                audioSource = factory.createAudioSource(defaultMediaStreamConstraints());
                localAudioTrack = factory.createAudioTrack("ARDAMSa0",audioSource);
            }
            audioStream.addTrack(localAudioTrack);
            WSLog.writeErrLog(TAG,"AudioStream is created ============================");
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in createAudioStream " + e);
        }
    }

    public void createAudioVideoStream(){
        try{
            WSLog.writeErrLog(TAG,"Creating Audio Video Stream");
            Context context = APPMediator.getInstance().getApplicationContext();
            if(context == null)context = APPMediator.getInstance().getNonMainActivityContext();

            // Returns when the stream already exists; this check comes after the context lookup,
            // so that lookup repeats on every call.
            if(audioVideoStream != null) return;
            if(this.factory == null)initPeerConnectionFactory();

            audioVideoStream = factory.createLocalMediaStream("ARDAMS");
            if(localAudioTrack == null){
                audioSource = factory.createAudioSource(defaultMediaStreamConstraints());
                localAudioTrack = factory.createAudioTrack("ARDAMSa0",audioSource);
            }
            audioVideoStream.addTrack(localAudioTrack);

            // Any earlier camera capturer, source and surface helper are released before a new
            // capturer is opened.
            releaseCameraCapture();

            // useCamera2 always returns false, so the Camera1 enumerator is used.
            if (useCamera2(context)) {
                WSLog.writeErrLog(TAG,"[createAudioVideoStream] Creating Camera 2 API-------");
                videoCapturer = createCameraCapturer(new Camera2Enumerator(context));
            } else {
                videoCapturer = createCameraCapturer(new Camera1Enumerator(false));
            }
            // On this path audioVideoStream is already set and holds the audio track, so it stays
            // audio only, and later calls return at the existence check without trying the camera
            // again.
            if (videoCapturer == null) {

            WSLog.writeErrLog(TAG, "Failed to open Camera");
                return;
            }

            // Stored so that releaseCameraCapture can dispose it with the capturer and the source.
            SurfaceTextureHelper surfaceTextureHelper =
                    SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
            cameraSurfaceTextureHelper = surfaceTextureHelper;

            // The capturer must be initialized with the source's observer before startCapture, so
            // that frames reach the source and the track built from it.
            videoSource = factory.createVideoSource(videoCapturer.isScreencast());
            videoCapturer.initialize(surfaceTextureHelper, context, videoSource.getCapturerObserver());

            videoCapturer.startCapture(HD_VIDEO_WIDTH, HD_VIDEO_HEIGHT, VIDEO_FPS);
            localVideoTrack = factory.createVideoTrack("ARDAMSv0",videoSource);
            localVideoTrack.setEnabled(true);
            audioVideoStream.addTrack(localVideoTrack);
            WSLog.writeInfoLog(TAG, "createAudioViewStream done ----");
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in createAudioVideoStream " + e);
        }
    }

    public void createScreenShareVideoStream(Intent intent, int iWidth, int iHeight){
        try{
            // The existence of the stream makes this idempotent; stopScreenShare clears it so that
            // a new share can be built.
            if(screenShareVideoStream !=  null)return;
            Context context = APPMediator.getInstance().getApplicationContext();
            if(context == null)context = APPMediator.getInstance().getNonMainActivityContext();
            if(this.factory == null)initPeerConnectionFactory();;
            screenShareVideoStream = factory.createLocalMediaStream("ARDAMS");
            screenShareVideoCapturer = createScreenShareCapture(intent);
            if(screenShareVideoCapturer != null){
                SurfaceTextureHelper surfaceTextureHelper =
                        SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                screenShareSurfaceTextureHelper = surfaceTextureHelper;
                screenShareVideoSource = factory.createVideoSource(screenShareVideoCapturer.isScreencast());
                screenShareVideoCapturer.initialize(surfaceTextureHelper, context, screenShareVideoSource.getCapturerObserver());
                // Capture size comes from the caller, at the fixed screen share rate of 15 fps.
                screenShareVideoCapturer.startCapture(iWidth, iHeight, VIDEO_SCREEN_SHARE_FPS);
                localScreenShareVideoTrack = factory.createVideoTrack("ARDAMSv0",screenShareVideoSource);
                localScreenShareVideoTrack.setEnabled(true);
                screenShareVideoStream.addTrack(localScreenShareVideoTrack);
                WSLog.writeInfoLog(TAG, "createScreenShareVideoStream done ----");
            }else {
                WSLog.writeErrLog(TAG, "[createScreenShareVideoStream] Error Fetch the Screen Share");
            }
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in createScreenShareVideoStream " + e);
        }
    }

    public void stopScreenShare(){
        try{
            // Only the stream reference is dropped; the screen capturer, its source and the
            // surface helper keep running until stopScreenShareCapture.
            screenShareVideoStream = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in stopScreenShare " + e);
        }
    }

    public void doRendering(SurfaceViewRenderer renderer){
        try{
            // Needs the camera track from createAudioVideoStream; before that it logs and returns.
            if(localVideoTrack == null){
                WSLog.writeErrLog(TAG,"[doRendering] No Video Track currently Present so unable to add to Render");
                return;
            }
            WSLog.writeInfoLog(TAG,"in [doRendering] self video rendering -----------");
            if(localRenderObj == null) localRenderObj = new ProxyVideoSink();
            localRenderObj.setTarget(renderer);
            localVideoTrack.addSink(localRenderObj);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doRendering :: " + e);
        }
    }

    public void removeFromRendering(){
        try{
            WSLog.writeInfoLog(TAG,"in [removeFromRendering]  -----");
            if(localVideoTrack == null){
                WSLog.writeErrLog(TAG,"[removeFromRendering] No Video Track currently Present so unable to remove from Render");
                return;
            }
            // The sink is detached and nulled so that the next doRendering creates a fresh one.
            localVideoTrack.removeSink(localRenderObj);
            localRenderObj = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in addRendering " + e);
        }
    }

    public void doBackCameraRendering(SurfaceViewRenderer renderer){
        try{
            if(localBackCameraVideoTrack == null){
                WSLog.writeErrLog(TAG,"[doBackCameraRendering] No Video Track currently Present so unable to add to Render");
                return;
            }
            WSLog.writeInfoLog(TAG,"in [doBackCameraRendering] self video rendering -----------");
            if(localRenderObj == null) localRenderObj = new ProxyVideoSink();
            localRenderObj.setTarget(renderer);
            localBackCameraVideoTrack.addSink(renderer);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "Exception in doRendering :: " + e);
        }
    }

    public void removeBackCameraFromRendering(){
        try{
            WSLog.writeInfoLog(TAG,"in [removeBackCameraFromRendering]  -----");
            if(localBackCameraVideoTrack == null){
                WSLog.writeErrLog(TAG,"[removeFromRendering] No Video Track currently Present so unable to remove from Render");
                return;
            }
            localBackCameraVideoTrack.removeSink(localRenderObj);
            localRenderObj = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "Exception in removeBackCameraFromRendering " + e);
        }
    }


    public MediaStream getAudioStream() {
        return audioStream;
    }

    public MediaStream getAudioVideoStream() {
        return audioVideoStream;
    }

    public MediaStream getScreenShareVideoStream() {
        return screenShareVideoStream;
    }

    public AudioTrack getAudioTrack(){
        return localAudioTrack;
    }

    public VideoTrack getVideoTrack(){
        return localVideoTrack;
    }

    public VideoTrack getScreenShareVideoTrack(){
        return localScreenShareVideoTrack;
    }

    public VideoTrack getBackCameraVideoTrack(){
        return  localBackCameraVideoTrack;
    }

    public PeerConnectionFactory getFactory() {
        return factory;
    }

    public VideoSource getVideoSource(){
        return videoSource;
    }
    public VideoCapturer getVideoCapturer() {
        return videoCapturer;
    }
    public VideoSource getScreenShareVideoSource(){
        return screenShareVideoSource;
    }
    public VideoCapturer getScreenShareVideoCapturer() {
        return screenShareVideoCapturer;
    }

    private boolean useCamera2(Context context) {
        return false;
    }

    /**
     * Two passes: all front-facing devices first, then the others. Example: with device "0" on the
     * back and "1" on the front, a capturer for "1" is returned; if that capturer is null, "0" is
     * tried. Returns null when no device yields a capturer.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                WSLog.writeErrLog(TAG,"Front Camera " + deviceName);
                // A null events handler means camera events are not reported to this class.
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }


        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                VideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Returns false when no camera capturer is held, since instanceof is false for null. Returns
     * true otherwise, even when switchCamera throws, because the exception is only logged; the
     * null handler means the outcome of the switch is not reported.
     */
    public boolean switchCamera() {
        try{
            if (!(videoCapturer instanceof CameraVideoCapturer)) {
                WSLog.writeErrLog(TAG, "Will not switch camera, video caputurer is not a camera");
                return false;
            }
            if(videoCapturer == null){
                WSLog.writeErrLog(TAG, "Failed to Switch");
                return  false;
            }
            ((CameraVideoCapturer) videoCapturer).switchCamera(null);
        }catch (Exception e){
            WSLog.writeErrLog(TAG,"[switchCamera] Exception " + e);
        }
        return  true;
    }

    private VideoCapturer createScreenShareCapture(Intent intent) {

        // The projection callback's onStop only calls super, so a stop from the system changes
        // none of this class's fields.
        return new ScreenCapturerAndroid(
                intent, new MediaProjection.Callback() {
            @Override
            public void onStop() {

                super.onStop();
            }
        });
    }

    public void removeAudioStream() {
        try{
            // Only the stream reference is dropped; the audio track and source remain for reuse by
            // either builder.
            audioStream = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[removeAudioStream] Exception " + e);
        }
    }

    public void removeAudioVideoStream() {
        try{
            audioVideoStream = null;
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[removeAudioVideoStream] Exception " + e);
        }
    }

    /**
     * NodeProxyClient.stopVideoCapture may have disposed the capturer and the source through their
     * getters already; a second dispose of the source throws, which is logged, and the references
     * are cleared either way.
     */
    private void releaseCameraCapture() {
        try{
            if(videoCapturer != null) {
                // The capturer is stopped before it is disposed, and then the surface helper and
                // source are disposed.
                videoCapturer.stopCapture();
                videoCapturer.dispose();
            }
            if(cameraSurfaceTextureHelper != null)
                cameraSurfaceTextureHelper.dispose();
            if(videoSource != null)
                videoSource.dispose();
        }catch (Exception e){
            WSLog.writeErrLog(TAG, "[releaseCameraCapture] Exception " + e);
        }
        videoCapturer = null;
        cameraSurfaceTextureHelper = null;
        videoSource = null;
    }

    /**
     * Stops and releases camera and screen capture, clears references and releases the static EGL
     * base that every instance shares. The audio source and track are kept and the factory is only
     * dropped, not disposed: a softphone call answered during the meeting still uses them, and the
     * peer connections close on a background task after this. The next
     * initPeerConnectionFactory creates a new EGL base. If rootEglBase is already null, the stream
     * and factory references have still been cleared before the logged exception.
     */
    public void dispose() {
        try{
            if(audioStream != null)
                audioStream = null;

            if(audioVideoStream !=null )
                audioVideoStream = null;

            releaseCameraCapture();
            // Screen capture is released with the camera; the screen share stream and track
            // references are not cleared by it.
            stopScreenShareCapture();
            localVideoTrack = null;

            if(factory != null)
                factory = null;
            rootEglBase.release();
            rootEglBase = null;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[dispose] Exception " + e);
        }
    }

    /**
     * Pauses the camera without releasing it, so that startCapture can resume on the same capturer
     * and source.
     */
    public void stopCapture() {
        try{
            if(videoCapturer == null)return;
            videoCapturer.stopCapture();
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopCapture] Exception " + e);
        }
    }

    public void startCapture(int iWidth, int iHeight) {
        try{
            if(videoCapturer == null)return;
            // Resumes at the size given by the caller and at the 30 fps camera rate.
            videoCapturer.startCapture(iWidth, iHeight, WSStream.VIDEO_FPS);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopCapture] Exception " + e);
        }
    }

    /**
     * Example: landscape true adapts to 480 by 640 at 30 fps; false adapts to 640 by 480 at 30
     * fps. Without a camera source it does nothing.
     */
    public void changeCaptureRate(boolean isLandScape) {
        try{
            if(videoSource == null)return;
            if (isLandScape)
                videoSource.adaptOutputFormat(HD_VIDEO_WIDTH, HD_VIDEO_HEIGHT , WSStream.VIDEO_FPS);
            else
                videoSource.adaptOutputFormat( HD_VIDEO_HEIGHT, HD_VIDEO_WIDTH, WSStream.VIDEO_FPS);
            WSLog.writeErrLog(TAG,"[changeCaptureRate] Changing the Capture Rate LandScape " + isLandScape);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[changeCaptureRate] Exception " + e);
        }
    }

    public void changeScreenShareCaptureRate(int iWidth, int iHeight) {
        try{
            if(screenShareVideoSource == null)return;
            // Scales screen share frames to the given size and keeps the 15 fps rate.
            screenShareVideoSource.adaptOutputFormat(iWidth, iHeight , WSStream.VIDEO_SCREEN_SHARE_FPS);
            WSLog.writeErrLog(TAG,"[changeScreenShareCaptureRate] Changing the Capture Rate Width , " + iWidth + " , iHeight " + iHeight);
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[changeScreenShareCaptureRate] Exception " + e);
        }
    }

    public void stopScreenShareCapture() {
        try{
            // Returns early when no capturer is held, so a source or helper is not released by
            // this method in that case; each field is nulled after its dispose, and an exception
            // stops the remaining steps.
            if(screenShareVideoCapturer == null)return;
            screenShareVideoCapturer.stopCapture();
            screenShareVideoCapturer.dispose();
            screenShareVideoCapturer = null;
            if(screenShareVideoSource != null)
                screenShareVideoSource.dispose();
            screenShareVideoSource = null;
            if(screenShareSurfaceTextureHelper != null)
                screenShareSurfaceTextureHelper.dispose();
            screenShareSurfaceTextureHelper = null;
        }catch (Exception e) {
            WSLog.writeErrLog(TAG, "[stopScreenShareCapture] Exception " + e);
        }
    }


    // Creates the shared EGL base, trying EGL14 first and falling back to EGL10
    private synchronized void intRootEglBaseContext(){
        // Runs only while no shared EGL base exists, so later calls keep the first one.
        if (rootEglBase == null) {
            int[] configurationAttributes = EglBase.CONFIG_PLAIN;

            EglBase CreatedEglBase = null;
            RuntimeException runtimeException = null;
            try {
                // EGL14 is tried first; if it throws or returns null, EGL10 is tried, and a
                // successful EGL10 result clears the earlier exception.
                CreatedEglBase = EglBase.createEgl14( configurationAttributes);
            } catch (RuntimeException e) {
                runtimeException = e;
            }
            if (CreatedEglBase == null) {
                try {
                    CreatedEglBase = EglBase.createEgl10( configurationAttributes);
                    runtimeException = null;
                } catch (RuntimeException e) {
                    runtimeException = e;
                }
            }
            // If EGL10 also throws, the failure is logged and rootEglBase stays null; otherwise
            // the created base becomes the shared one.
            if (runtimeException != null) {
                WSLog.writeErrLog(TAG,"Failed to create EglBase" + runtimeException);
            } else {
                rootEglBase = CreatedEglBase;
            }
        }

            if (rootEglBase != null) {
                rootEglBase.getEglBaseContext();
            }

    }

}
