/*
 * Horizontal scroll view that tells a listener when scrolling has stopped. startScrolling records
 * scrollX and posts a check every 100 ms. Once two checks in a row see the same position, the
 * listener fires and polling ends.
 */
package com.veldarix.mobile.uiactivity.call.custom_views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface OnEndScrollListener {
        public void onScrollEnd();
    }

    private static final String TAG = CustomHorizontalScrollView.class.toString();

    private OnEndScrollListener onEndScrollListener;
    private int initialScrollPosition = 0;
    private final Handler handler = new Handler();
    // Polls the scroll position until it stops changing, then notifies the listener
    private final Runnable scrolling = new Runnable() {
        @Override
        public void run() {
            final int newScrollPosition = getScrollX();

            // An unchanged position between checks means the scroll has settled: for example, 240
            // then 240 fires the listener, while 200 then 240 stores 240 and checks again.
            if (initialScrollPosition - newScrollPosition == 0) {
                if (onEndScrollListener != null) {
                    onEndScrollListener.onScrollEnd();
                }
            } else {
                initialScrollPosition = getScrollX();
                handler.postDelayed(scrolling, 100);
            }
        }
    };

    public CustomHorizontalScrollView(final Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public CustomHorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnEndScrollListener(final OnEndScrollListener onEndScrollListener) {
        this.onEndScrollListener = onEndScrollListener;
    }

    /**
     * No check is made until this is called, and each call posts its own check.
     */
    public void startScrolling() {
        initialScrollPosition = getScrollX();
        handler.postDelayed(scrolling, 100);
    }
}
