/*
 * Builds and drives a live-stream video panel: it inflates a full-screen layout holding a WebRTC
 * SurfaceViewRenderer, wraps both in a ConnectMeObject, and wires the panel's buttons to start,
 * join, stop, mute, flip the camera and open activity panels. The stream is never cached here;
 * every handler and update looks up the LiveStream by message id through NodeProxyHandler, so the
 * UI is rebuilt from whether a stream exists, is joined, and whether this user moderates it. A
 * ContentValues "type" of 0 takes the start/moderator path and any other value takes the
 * join/viewer path. createVideoObject must run first, because every other method reads
 * connectMeObject and its views; updateLiveStreamUI is then called to attach video and toggle
 * views.
 */
package com.veldarix.mobile.adapters.ucc;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldarix.mobile.conf.WorldSmartAlerts;
import com.veldarix.mobile.connectme.ConnectMeObject;
import com.veldarix.mobile.nodeproxy.LiveStream;
import com.veldarix.mobile.nodeproxy.NodeProxyHandler;
import com.veldarix.mobile.streamhelper.NativeCallHandler;
import com.veldarix.mobile.streamhelper.StreamHandler;
import com.veldarix.mobile.streams.R;
import com.veldarix.mobile.uiactivity.chat.ChatWindowActivity;
import com.veldarix.mobile.util.WSLog;
import com.veldarix.mobile.webrtc.WSMediaStreamHandler;
import com.veldarix.mobile.webrtc.WSStream;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class LiveStreamHelper {
    /**
     * Log tag is the fully qualified class name; SurfaceObserver uses its own fixed tag instead.
     */
    private static String TAG = LiveStreamHelper.class.getName();
    private Context context = null;
    private ConnectMeObject connectMeObject = null;
    /**
     * Set only by the first createVideoObject call; updateUI is invoked on it after a start/join
     * request and after a stop/leave.
     */
    private StreamChat.StreamChatListener listener = null;
    /**
     * When true, updateUIOnLiveStreamActive leaves the fullscreen icon hidden even once the stream
     * is joined.
     */
    private boolean bFullScreen = false;
    /**
     * Tracks whether the stop-button pair is shown; the root-layout tap flips it, and
     * stopOrLeaveFromLiveStream resets it to false so the next tap shows the buttons again.
     */
    private boolean bShowOptions = false;
    /**
     * bDirect and strTeamName are passed unchanged to StreamHandler when starting or joining.
     */
    private boolean bDirect = false;
    private String strTeamName = "";

    /**
     * Only the true case touches the UI: passing false clears the flag but does not re-show the
     * icon, which comes back through updateUIOnLiveStreamActive or the panel buttons. The flag is
     * set before the lookup, so it is kept even if the lookup throws because createVideoObject has
     * not run.
     */
    public void setFullScreen(boolean bFullScreen) {
        try {
            this.bFullScreen = bFullScreen;
            if (bFullScreen) {
                connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[setFullScreen] Exception : " + ex);
        }

    }

    public boolean getFullScreenStatus() {
        return bFullScreen;
    }

    public void setDirect(boolean bDirect) {
        this.bDirect = bDirect;
    }

    public void setTeamName(String strTeamName) {
        this.strTeamName = strTeamName;
    }

    /**
     * Builds the panel once per helper. A second call updates the context but returns before
     * touching the listener or views, so the first call's layout and listener stay in use. If
     * "type" is missing, getAsInteger returns null, unboxing throws, and the exception is only
     * logged, leaving connectMeObject null.
     */
    public void createVideoObject(Context context, String strSMessageId, ContentValues contentValues, StreamChat.StreamChatListener listener) {
        try {
            this.context = context;
            // The context is assigned before this guard, so click handlers that cast context reach
            // the most recently passed one.
            if (connectMeObject != null) {
                return;
            }

            this.listener = listener;

            // Inflating with a null root drops the root's layout params, so MATCH_PARENT params
            // are set explicitly afterwards.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout parentLayout = (RelativeLayout) inflater.inflate(R.layout.live_stream_full_screen_layout, null);
            RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            parentLayout.setLayoutParams(rl);

            TextView mTextView = parentLayout.findViewById(R.id.stream_tv_live_or_join);

            // Only the moderator (type 0) observes renderer events
            final SurfaceObserver surfaceObserver;
            // The same "type" check picks the renderer observer here and, later, which
            // StreamHandler call and which controls are used.
            if (contentValues.getAsInteger("type") == 0) {
                surfaceObserver = new SurfaceObserver();
                mTextView.setText("Start Live Stream");
            } else {
                mTextView.setText("Join Live Stream");
                surfaceObserver = null;
            }
            // rootEglBase is a static shared with WSStream and with onNoMedia's re-init, so every
            // panel creation replaces it with a fresh EGL context.
            WSStream.rootEglBase = null;
            WSStream.rootEglBase = EglBase.create();

            SurfaceViewRenderer surfaceViewRenderer = parentLayout.findViewById(R.id.livestream_surfacerenderer);

            // With a null observer (non-type-0 case) the renderer reports no first-frame or
            // resolution events.
            surfaceViewRenderer.init(WSStream.rootEglBase.getEglBaseContext(), surfaceObserver);
            surfaceViewRenderer.setZOrderMediaOverlay(true);
            surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

            // Starts unmirrored; updateUIOnLiveStreamActive turns mirroring on for type 0 when it
            // first attaches the local camera, and onClickSwitchCamera flips it afterwards.
            surfaceViewRenderer.setMirror(false);


            surfaceViewRenderer.requestLayout();
            surfaceViewRenderer.setVisibility(View.VISIBLE);

            // Starts as not rendered with size 0x0. The rendered flag is what
            // updateUIOnLiveStreamActive checks so that video is attached only once per stream.
            connectMeObject = new ConnectMeObject();
            connectMeObject.setUser(strSMessageId);//Instant Message Id as USer
            connectMeObject.setRendered(false);
            connectMeObject.setSize(0, 0);
            connectMeObject.setSurfaceObserver(null);
            connectMeObject.setSurfaceVideoView(surfaceViewRenderer);
            connectMeObject.setVideoView(parentLayout);

            // Must come after setVideoView, because initClickListeners finds every view through
            // connectMeObject.getVideoView().
            initClickListeners(strSMessageId, contentValues);

            // For non-type-0 users the viewers item is hidden and the bottom bar's weight sum is
            // set to 2; both views must exist or nothing changes.
            if (contentValues.getAsInteger("type") != 0) {
                View viewers = parentLayout.findViewById(R.id.ll_viewers);
                LinearLayout bottomOption = parentLayout.findViewById(R.id.ll_bottom_option_layout);

                if (bottomOption != null && viewers != null) {
                    bottomOption.setWeightSum(2);
                    viewers.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[getSurfaceViewLayout] Exception : " + ex);
        }
    }


    public ConnectMeObject getConnectMeObject() {
        return connectMeObject;
    }

    /**
     * Full teardown for a message id: it detaches the renderer (the local WSStream for a
     * moderator, the peer connection for a viewer), releases the surface, stops the stream with
     * "leave" and removes the media stream. Unlike stopOrLeaveFromLiveStream it resets no views
     * and does not call the listener. A viewer with no peer connection or video track skips the
     * release but is still stopped. Nothing happens if no stream is registered for the id.
     */
    public void destory(String strSMessageId) {
        try {
            LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMessageId);
            if (liveStream != null) {
                //Remove Video Views...
                if (liveStream.isModerator()) {
                    liveStream.getWSStream().removeFromRendering();
                    connectMeObject.getSurfaceVideoView().release();
                } else {
                    if (liveStream.getPeerConnection() != null && liveStream.getVideoTrack() != null) {
                        liveStream.getPeerConnection().removeFromRendering();
                        connectMeObject.getSurfaceVideoView().release();
                    }
                }
                liveStream.stop("leave");
                WSMediaStreamHandler.getInstance().removeStream();
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[destory] Exception : " + ex);
        }
    }

    /**
     * Every handler looks up the LiveStream again at click time, so it acts on the current stream
     * rather than one captured at setup. Each body has its own try/catch, so a failing click is
     * only logged. A failure while wiring stops the remaining listeners from being attached.
     */
    private void initClickListeners(final String strSMsgId, final ContentValues contentValues) {
        try {
            ImageView imageView = connectMeObject.getVideoView().findViewById(R.id.iv_start_or_join_livestream);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                        // Start/join acts only when no stream is registered for the id; tapping
                        // while one exists does nothing.
                        if (liveStream == null) {
                            startOrJoinToLiveStream(contentValues);
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 1 Exception : " + ex);
                    }
                }
            });

            final RelativeLayout relativeLayout = (RelativeLayout) connectMeObject.getVideoView();
            relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                        // Tapping the panel toggles the stop-button pair only once the stream is
                        // joined; before that the tap is ignored.
                        if (liveStream != null && liveStream.isJoined()) {
                            if (bShowOptions) {
                                bShowOptions = false;
                                connectMeObject.getVideoView().findViewById(R.id.stop_button_circle_bg).setVisibility(View.GONE);
                                connectMeObject.getVideoView().findViewById(R.id.stop_button).setVisibility(View.GONE);
                            } else {
                                bShowOptions = true;
                                connectMeObject.getVideoView().findViewById(R.id.stop_button_circle_bg).setVisibility(View.VISIBLE);
                                connectMeObject.getVideoView().findViewById(R.id.stop_button).setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 2 Exception : " + ex);
                    }
                }
            });

            // The loading indicator is visible while a start/join is pending
            // (startOrJoinToLiveStream shows it), so tapping it cancels by stopping or leaving
            // whatever stream is registered.
            connectMeObject.getVideoView().findViewById(R.id.rl_loading_indicator).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                        if (liveStream != null) {
                            stopOrLeaveFromLiveStream(liveStream, strSMsgId, contentValues);
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 3 Exception : " + ex);
                    }
                }
            });

            // The stop icon and its circular background below both lead to the same stop/leave
            // path, so a tap on either part of the control works.
            connectMeObject.getVideoView().findViewById(R.id.stop_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                        if (liveStream != null) {
                            stopOrLeaveFromLiveStream(liveStream, strSMsgId, contentValues);
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 4 Exception : " + ex);
                    }
                }
            });

            connectMeObject.getVideoView().findViewById(R.id.stop_button_circle_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                        if (liveStream != null) {
                            stopOrLeaveFromLiveStream(liveStream, strSMsgId, contentValues);
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 5 Exception : " + ex);
                    }
                }
            });

            final ImageView muteView = connectMeObject.getVideoView().findViewById(R.id.ls_iv_mute);
            connectMeObject.getVideoView().findViewById(R.id.ll_iv_mute).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                        // Flips the stream's mute state, then picks the icon from the new state:
                        // muted shows unmuteicon, unmuted shows muteicon.
                        if (liveStream != null && liveStream.isJoined()) {
                            liveStream.setMute(!liveStream.isMute());
                            if (liveStream.isMute()) {
                                muteView.setImageResource(R.drawable.unmuteicon);
                            } else {
                                muteView.setImageResource(R.drawable.muteicon);
                            }
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 6 Exception : " + ex);
                    }
                }
            });

            // The toggle icon is captured here so onClickSwitchCamera can change its background
            // highlight.
            final View flipCamera = connectMeObject.getVideoView().findViewById(R.id.ls_iv_toggle);
            connectMeObject.getVideoView().findViewById(R.id.ll_iv_toggle).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        onClickSwitchCamera(flipCamera, strSMsgId);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 7 Exception : " + ex);
                    }
                }
            });

            // The context is cast to ChatWindowActivity; any other Context type throws
            // ClassCastException, which is only logged. Opening the viewers panel also re-shows
            // the fullscreen icon.
            connectMeObject.getVideoView().findViewById(R.id.ll_viewers).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ChatWindowActivity) context).showLiveStreamViewerCount();
                        connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 8 Exception : " + ex);
                    }
                }
            });

            // Short tap likes or unlikes; long press lists the users who liked.
            View vLike = connectMeObject.getVideoView().findViewById(R.id.ll_likes);
            vLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ChatWindowActivity) context).likeOrUnLikeUser();
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 9 Exception : " + ex);
                    }
                }
            });

            vLike.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        ((ChatWindowActivity) context).showLikedUsers();
                        connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 9-1 Exception : " + ex);
                    }
                    // Returning true consumes the long press, so Android does not also deliver the
                    // click and toggle the like.
                    return true;
                }
            });

            connectMeObject.getVideoView().findViewById(R.id.ll_comments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ChatWindowActivity) context).showComments();
                        connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 10 Exception : " + ex);
                    }
                }
            });


            // Entering full screen hides its own icon; setFullScreen(true) keeps it hidden across
            // later updates.
            connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        ((ChatWindowActivity) context).showFullScreen();
                        connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 10 Exception : " + ex);
                    }
                }
            });

            ImageView ivMenu = connectMeObject.getVideoView().findViewById(R.id.iv_live_stream_menu);
            ivMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        FrameLayout fl_menu = connectMeObject.getVideoView().findViewById(R.id.fl_live_stream_menu);
                        // isShown is false if any ancestor is hidden, so in that case a tap sets
                        // the menu VISIBLE rather than hiding it.
                        if (fl_menu.isShown()) {
                            fl_menu.setVisibility(View.GONE);
                        } else {
                            fl_menu.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception ex) {
                        WSLog.writeErrLog(TAG, "[initClickListeners] 10 Exception : " + ex);
                    }
                }
            });
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[initClickListeners] Exception : " + ex);
        }
    }

    /**
     * Works only for a joined moderator whose local video is already rendered. It switches the
     * camera and then inverts the back-camera flag. Example: starting on the front camera (flag
     * false), one tap sets the flag to true, so mirroring is turned off and the icon is
     * highlighted; the next tap restores mirroring and clears the highlight.
     */
    private void onClickSwitchCamera(View flipCamera, String strSMsgId) {
        try {
            LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
            if (liveStream != null && liveStream.isJoined() && liveStream.isModerator() && connectMeObject.isRendered()) {
                liveStream.getWSStream().switchCamera();
                if (liveStream.isBackCameraEnabled()) {
                    liveStream.setBackCameraStatus(false);
                } else {
                    liveStream.setBackCameraStatus(true);
                }
                if (!liveStream.isBackCameraEnabled()) {
                    connectMeObject.getSurfaceVideoView().setMirror(true);
                    flipCamera.setBackground(null);
                } else {
                    connectMeObject.getSurfaceVideoView().setMirror(false);
                    flipCamera.setBackgroundResource(R.drawable.video_option_active);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[initClickListeners] 7 Exception : " + ex);
        }
    }

    /**
     * Entry point for refreshing the panel. It first hides the viewer count and the no-live text,
     * so the active or inactive branch re-shows only what applies. With bStartIfInActive, a
     * missing stream triggers start/join instead of showing the idle layout.
     */
    public void updateLiveStreamUI(String strSMsgId, ContentValues contentValues, boolean bStartIfInActive) {
        try {

            final TextView mTextView = connectMeObject.getVideoView().findViewById(R.id.tv_viewers_count);
            mTextView.setVisibility(View.GONE);

            connectMeObject.getVideoView().findViewById(R.id.stream_tv_no_live_text_livestream).setVisibility(View.GONE);

            LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
            if (liveStream != null) {
                updateUIOnLiveStreamActive(liveStream, strSMsgId, contentValues);
            } else {
                updateUIOnLiveStreamInActive(strSMsgId, contentValues, bStartIfInActive);
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(TAG, "[updateLiveStreamUI] Exception : " + ex);
        }
    }

    /**
     * Refuses while a native call is in progress and shows a toast instead. Otherwise it shows the
     * loading indicator, hides the prompt and button, and asks StreamHandler to start (type 0) or
     * join (others). The indicator stays up until updateUIOnLiveStreamActive sees the stream
     * joined.
     */
    private void startOrJoinToLiveStream(ContentValues contentValues) {
        try {
            if (NativeCallHandler.getInstance().isOnNativeCall()) {
                try {
                    Toast.makeText(this.context, WorldSmartAlerts.ALERTDIALOG_LIVESTREAM_WHILE_YOU_ARE_IN_NATIVE_CALL, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    WSLog.writeErrLog(this.TAG, "[startOrJoinToLiveStream] Exception  : " + ex);
                }
            } else {
                connectMeObject.getVideoView().findViewById(R.id.rl_loading_indicator).setVisibility(View.VISIBLE);
                connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.GONE);

                if (contentValues.getAsInteger("type") == 0) {
                    StreamHandler.getInstance().startLiveStream(contentValues, this.bDirect, this.strTeamName);
                } else {
                    StreamHandler.getInstance().joinLiveStream(contentValues, this.bDirect, this.strTeamName);
                }
                if (this.listener != null) {
                    this.listener.updateUI();
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[startOrJoinToLiveStream] Exception : " + ex);
        }
    }

    /**
     * Stops or leaves but keeps the surface alive for reuse, unlike destory, which releases it. It
     * detaches the renderer, stops with "leave", removes the media stream, and hides all stream
     * controls. A viewer then sees the join prompt if the stream still runs elsewhere, or the
     * no-live text if it does not. The loading indicator is left visible; a later
     * updateLiveStreamUI without a stream hides it in updateUIOnLiveStreamInActive.
     */
    private void stopOrLeaveFromLiveStream(LiveStream liveStream, String strSMsgId, ContentValues contentValues) {
        try {
            if (liveStream.isModerator()) {
                liveStream.getWSStream().removeFromRendering();
            } else {
                if (liveStream.getPeerConnection() != null && liveStream.getVideoTrack() != null) {
                    liveStream.getPeerConnection().removeFromRendering();
                }
            }
            liveStream.stop("leave");
            WSMediaStreamHandler.getInstance().removeStream();

            connectMeObject.getVideoView().findViewById(R.id.rl_loading_indicator).setVisibility(View.VISIBLE);
            connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.tv_viewers_count).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.stream_tv_no_live_text_livestream).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.stop_button_circle_bg).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.stop_button).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.livestream_moderator_option_layout).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
            connectMeObject.getVideoView().findViewById(R.id.iv_live_stream_menu).setVisibility(View.GONE);

            if (contentValues.getAsInteger("type") != 0) {
                if (NodeProxyHandler.getInstance().isLiveStreamRunning(strSMsgId)) {
                    connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.VISIBLE);
                } else {
                    connectMeObject.getVideoView().findViewById(R.id.stream_tv_no_live_text_livestream).setVisibility(View.VISIBLE);
                }
            }
            // Clearing the flag lets the next updateUIOnLiveStreamActive attach video again for a
            // new stream.
            connectMeObject.setRendered(false);
            bShowOptions = false;

            // Mute icon and camera highlight go back to the same defaults
            // updateUIOnLiveStreamInActive sets.
            ImageView muteView = connectMeObject.getVideoView().findViewById(R.id.ls_iv_mute);
            muteView.setImageResource(R.drawable.muteicon);

            ImageView switchCamera = connectMeObject.getVideoView().findViewById(R.id.ls_iv_toggle);
            switchCamera.setBackground(null);

            if (this.listener != null) {
                this.listener.updateUI();
            }

        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[stopOrLeaveFromLiveStream] Exception : " + ex);
        }
    }

    /**
     * Attaches video once per rendered flag and then shows the joined controls. For type 0, it
     * detaches the local WSStream from any earlier target and renders it mirrored here. A viewer
     * is attached only when both a peer connection and a video track exist, so repeated calls
     * attach video as soon as remote video arrives.
     */
    private void updateUIOnLiveStreamActive(LiveStream liveStream, String strSMsgId, ContentValues contentValues) {
        try {

            if (contentValues.getAsInteger("type") == 0) {
                // The rendered flag keeps repeated UI refreshes from re-attaching the renderer on
                // every call.
                if (!connectMeObject.isRendered()) {
                    liveStream.getWSStream().removeFromRendering();
                    connectMeObject.getSurfaceVideoView().setMirror(true);
                    liveStream.getWSStream().doRendering(connectMeObject.getSurfaceVideoView());
                    connectMeObject.setRendered(true);
                }
                if (liveStream.isJoined()) {
                    final TextView mTextView = connectMeObject.getVideoView().findViewById(R.id.tv_viewers_count);
                    mTextView.setVisibility(View.VISIBLE);
                    // The viewer count is shown only for a joined moderator, converted to text by
                    // string concatenation.
                    mTextView.setText("" + liveStream.getViewerCount());
                }
            } else {
                if (liveStream.getPeerConnection() != null && liveStream.getVideoTrack() != null) {
                    if (!connectMeObject.isRendered()) {
                        liveStream.getPeerConnection().removeFromRendering();
                        liveStream.getPeerConnection().addToRendering(connectMeObject.getSurfaceVideoView());
                        connectMeObject.setRendered(true);
                    }
                }
                // A viewer whose stream is no longer running is torn down only after video was
                // rendered. A viewer still waiting for video is left alone by this check.
                if (!NodeProxyHandler.getInstance().isLiveStreamRunning(strSMsgId) && connectMeObject.isRendered()) {
                    //remove video objects...
                    stopOrLeaveFromLiveStream(liveStream, strSMsgId, contentValues);
                }
            }

            // Joined state: the live label shows, while the prompt, button and loading indicator
            // hide. Moderator controls and the menu appear only for type 0, and the fullscreen
            // icon appears unless full screen is already on.
            if (liveStream.isJoined()) {
                connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_text).setVisibility(View.VISIBLE);
                connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.rl_loading_indicator).setVisibility(View.GONE);

                if (contentValues.getAsInteger("type") == 0) {
                    connectMeObject.getVideoView().findViewById(R.id.livestream_moderator_option_layout).setVisibility(View.VISIBLE);
                    connectMeObject.getVideoView().findViewById(R.id.iv_live_stream_menu).setVisibility(View.VISIBLE);
                }
                if (!getFullScreenStatus()) {
                    connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[updateUIOnLiveStreamActive] Exception : " + ex);
        }
    }

    /**
     * Either starts or joins right away, or resets the panel to its idle layout with the
     * start/join button, default mute icon and no camera highlight.
     */
    private void updateUIOnLiveStreamInActive(String strSMsgId, ContentValues contentValues, boolean bStartIfInActive) {
        try {
            if (bStartIfInActive) {
                startOrJoinToLiveStream(contentValues);
            } else {
                connectMeObject.getVideoView().findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.VISIBLE);
                connectMeObject.getVideoView().findViewById(R.id.rl_loading_indicator).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.VISIBLE);
                connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_text).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.stop_button_circle_bg).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.stop_button).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.livestream_moderator_option_layout).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.iv_fullscreen).setVisibility(View.GONE);
                connectMeObject.getVideoView().findViewById(R.id.iv_live_stream_menu).setVisibility(View.GONE);

                ImageView muteView = connectMeObject.getVideoView().findViewById(R.id.ls_iv_mute);
                muteView.setImageResource(R.drawable.muteicon);

                ImageView switchCamera = connectMeObject.getVideoView().findViewById(R.id.ls_iv_toggle);
                switchCamera.setBackground(null);


                // For viewers the idle layout depends on whether the stream runs elsewhere:
                // running shows the live label and join prompt, otherwise only the no-live text.
                if (contentValues.getAsInteger("type") != 0) {
                    if (NodeProxyHandler.getInstance().isLiveStreamRunning(strSMsgId)) {
                        connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_text).setVisibility(View.VISIBLE);
                        connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.VISIBLE);
                        connectMeObject.getVideoView().findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.VISIBLE);
                    } else {
                        connectMeObject.getVideoView().findViewById(R.id.iv_start_or_join_livestream).setVisibility(View.GONE);
                        connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_or_join).setVisibility(View.GONE);
                        connectMeObject.getVideoView().findViewById(R.id.stream_tv_no_live_text_livestream).setVisibility(View.VISIBLE);
                    }
                }
            }
            // Runs on both branches, so after an automatic join the viewer's live label still
            // matches whether the stream is running.
            if (contentValues.getAsInteger("type") != 0) {
                if (NodeProxyHandler.getInstance().isLiveStreamRunning(strSMsgId)) {
                    connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_text).setVisibility(View.VISIBLE);
                } else {
                    connectMeObject.getVideoView().findViewById(R.id.stream_tv_live_text).setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[updateUIOnLiveStreamInActive] Exception : " + ex);
        }
    }

    /**
     * Returns true only for type 0 with a registered stream; a viewer gets false even while
     * joined, and a missing "type" also ends in false after the exception is logged.
     */
    public boolean isLiveStreamActive(String strSMsgId, ContentValues contentValues) {
        try {
            if (contentValues.getAsInteger("type") == 0) {
                LiveStream liveStream = (LiveStream) NodeProxyHandler.getInstance().getNodeClient(strSMsgId);
                if (liveStream != null) {
                    return true;
                }
            }
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[isLiveStreamActive] Exception : " + ex);
        }
        return false;
    }

    /**
     * A zero count shows empty text instead of "0"; for example 3 likes shows "3" and 0 comments
     * shows nothing. A like status of 1 colours the like count white; any other value colours it
     * gray. Each update is written to the error log.
     */
    public void updateLikeAndCommentCount(int iLikeStatus, int iLikesCount, int iCommentsCount) {
        try {
            TextView likeTextView = connectMeObject.getVideoView().findViewById(R.id.tv_ls_likes);
            TextView commentTextView = connectMeObject.getVideoView().findViewById(R.id.tv_ls_comment);
            if (iLikesCount == 0) {
                likeTextView.setText("");
            } else {
                likeTextView.setText("" + iLikesCount);
            }
            if (iCommentsCount == 0) {
                commentTextView.setText("");
            } else {
                commentTextView.setText("" + iCommentsCount);
            }
            if (iLikeStatus == 1) {
                likeTextView.setTextColor(context.getResources().getColor(R.color.white));
            } else {
                likeTextView.setTextColor(context.getResources().getColor(R.color.like_gray));
            }
            WSLog.writeErrLog(this.TAG, "Updateing Live Stream COunt " + iLikeStatus + " , iLikesCount " + iLikesCount + " , Comments Count " + iCommentsCount);
        } catch (Exception ex) {
            WSLog.writeErrLog(this.TAG, "[updateLikeAndCommentCount] Exception : " + ex);
        }
    }

    /**
     * Handles loss of media by resetting the first-frame, rendered and size state, then releasing
     * and re-initialising the surface with the shared rootEglBase. The re-init passes no observer,
     * so SurfaceObserver events stop after this. With rendered cleared, the next
     * updateUIOnLiveStreamActive re-attaches video; until then the loading indicator shows.
     */
    public void onNoMedia() {
        try {
            WSLog.writeErrLog(this.TAG, "No Media Whats going on ??????");
            connectMeObject.setFirstFrameRendered(false);
            connectMeObject.setRendered(false);
            connectMeObject.setSize(0, 0);
            connectMeObject.getSurfaceVideoView().release();
            connectMeObject.getSurfaceVideoView().init(WSStream.rootEglBase.getEglBaseContext(), null);

            connectMeObject.getVideoView().findViewById(R.id.rl_loading_indicator).setVisibility(View.VISIBLE);

        } catch (Exception ex) {
            WSLog.writeInfoLog(this.TAG, "[onNoMedia] Exception " + ex);
        }
    }

    /**
     * Renderer event callbacks that only write logs. Nothing here changes connectMeObject or any
     * view.
     */
    private class SurfaceObserver implements RendererCommon.RendererEvents {
        private String TAG = "ChatWindowAdapter.SurfaceObserver";

        @Override
        public void onFirstFrameRendered() {
            try {
                WSLog.writeInfoLog(TAG, "First frame Rendered");
            } catch (Exception ex) {
                WSLog.writeInfoLog(this.TAG, "[onFrameResolutionChanged] Exception " + ex);
            }
        }

        @Override
        public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
            try {
                WSLog.writeInfoLog(this.TAG, "onFrameResolutionChanged i " + videoWidth + ", i1 " + videoHeight + ", i2 " + rotation);
                // Swap width and height for rotated frames
                if (rotation == 270 || rotation == 90) {
                    int it = videoHeight;
                    videoHeight = videoWidth;
                    videoWidth = it;
                }
                WSLog.writeInfoLog(this.TAG, "onFrameResolutionChanged Width " + videoWidth + " , Heioght " + videoHeight);
            } catch (Exception ex) {
                WSLog.writeInfoLog(this.TAG, "[onFrameResolutionChanged] Exception " + ex);
            }
        }
    }
}
