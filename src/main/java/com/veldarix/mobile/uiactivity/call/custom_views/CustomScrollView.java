/*
 * Vertical counterpart of the same stop detection. startScrolling records scrollY, then a check
 * every 100 ms compares it with the last value. The check calls onScrollEnd once the value stops
 * changing, after which no more checks are posted.
 */
package com.veldarix.mobile.uiactivity.call.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	public interface OnEndScrollListener {
		public void onScrollEnd();
	}

	private OnEndScrollListener onEndScrollListener;
	private int initialScrollPosition = 0;
	private final Handler handler = new Handler();
	// Polls the scroll position until it stops changing, then notifies the listener
	private final Runnable scrolling = new Runnable() {
		public void run() {
			final int newScrollPosition = getScrollY();

			// For example, 500 then 500 reports the end, while 420 then 500 stores 500 and waits
			// another 100 ms.
			if (initialScrollPosition - newScrollPosition == 0) {
				if (onEndScrollListener != null) {
					onEndScrollListener.onScrollEnd();
				}
			} else {
				initialScrollPosition = getScrollY();
				handler.postDelayed(scrolling, 100);
			}
		}
	};

	public CustomScrollView(final Context context) {
		this(context, null);
	}

	public CustomScrollView(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);

	}

	public CustomScrollView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnEndScrollListener(
			final OnEndScrollListener onEndScrollListener) {
		// A null listener is allowed; the check then ends without notifying anyone.
		this.onEndScrollListener = onEndScrollListener;
	}

	public void startScrolling() {
		initialScrollPosition = getScrollY();
		handler.postDelayed(scrolling, 100);
	}
}
