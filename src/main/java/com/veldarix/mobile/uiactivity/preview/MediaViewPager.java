package com.veldarix.mobile.uiactivity.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.veldarix.mobile.util.WSLog;

/**
 * The pager of the media preview. Its pages hold zoomable pictures, whose multi-touch gestures
 * can leave the pager with a pointer index it no longer knows; such a touch is logged and
 * dropped instead of crashing.
 */
public class MediaViewPager extends ViewPager
{
	private static final String TAG = MediaViewPager.class.getCanonicalName();

	public MediaViewPager(Context context) {
		super(context);
	}

	public MediaViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			WSLog.writeErrLog(TAG, "[onInterceptTouchEvent] Exception : " + e);
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			WSLog.writeErrLog(TAG, "[onTouchEvent] Exception : " + e);
			return false;
		}
	}
}
