/*
 * Holds the rendering state for one participant's video tile: a WebRTC SurfaceViewRenderer and its
 * RendererEvents observer, an Android View, the user it belongs to, the last reported frame size,
 * and flags for whether the track and the first frame have been drawn and whether image rotation
 * has started. It is a plain holder with getters and setters and no logic of its own, so callers
 * must keep the flags consistent themselves. Apart from TAG, every field starts as null, 0 or
 * false.
 */
package com.veldarix.mobile.connectme;

import android.view.View;

import com.veldarix.mobile.util.WSLog;

import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;

public class ConnectMeObject
{
	private RendererCommon.RendererEvents surfaceObserver;
	private SurfaceViewRenderer surfaceVideoRender;
	private View videoView;
	private String strUser;

	/**
	 * Not static, so each instance carries its own copy; it holds the fully qualified class name
	 * used as the log tag.
	 */
	String TAG = ConnectMeObject.class.getCanonicalName();
	/**
	 * Stays 0 until setSize runs, so a 0 width or height means no size has been reported yet.
	 */
	private int iWidth = 0;
	private int iHeight = 0;
	private boolean isTrackRendered = false;
	private boolean isImageRotationStarted = false;
	
	private boolean bFirstFrameRendered = false;
	
	public boolean isFirstFrameRendered()
	{
		return bFirstFrameRendered;
	}
	
	public void setFirstFrameRendered(boolean bFrameRendered)
	{
		bFirstFrameRendered = bFrameRendered;
	}

	/**
	 * Overwrites both values on every call and writes one info log line per call, so frequent
	 * resize callbacks produce a log line each time.
	 */
	public void setSize(int iWidth,int iHeight)
	{
		this.iWidth   = iWidth;
		this.iHeight  = iHeight;
		WSLog.writeInfoLog(TAG, "Setting Height and Width again Width "+iWidth+" , iHeight "+iHeight);
	}
	
	public int getWidth()
	{
		return iWidth;
	}
	
	public int getHeight()
	{
		return iHeight;
	}
	
	public void setVideoView(View videoView)
	{
		this.videoView = videoView;
	}
	
	public View getVideoView()
	{
		return videoView;
	}
	public boolean isImageRotationStarted()
	{
		return isImageRotationStarted;
	}

	public void setImageRotationStarted(boolean isImageRotationStarted)
	{
		this.isImageRotationStarted = isImageRotationStarted;
	}
	
	public void setSurfaceVideoView(SurfaceViewRenderer videoView)
	{
		this.surfaceVideoRender = videoView;
	}
	
	public SurfaceViewRenderer getSurfaceVideoView()
	{
		return surfaceVideoRender;
	}
	
	public void setSurfaceObserver(RendererCommon.RendererEvents surfaceObserver)
	{
		this.surfaceObserver = surfaceObserver;
	}
	
	public RendererCommon.RendererEvents getSurfaceObserver()
	{
		return surfaceObserver;
	}
	
	public void setUser(String user) {
		this.strUser = user;
	}
	
	public String getUser() {
		return strUser;
	}
	
	public void setRendered(boolean isRendered)
	{
		this.isTrackRendered = isRendered;
	}
	
	public boolean isRendered()
	{
		return isTrackRendered;
	}
	
}
