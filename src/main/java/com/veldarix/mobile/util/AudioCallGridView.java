/*
 * Draws the grid as a horizontal mirror image of itself and flips each added child back, so the
 * order of the items and the side of the scrollbar are reversed while each item's own content
 * reads normally. All three constructors run init. init sets the mirror, a right-to-left layout
 * direction and a left scrollbar, and installs a listener that un-mirrors each child as it is
 * added. onLayout reapplies the child flip after each layout pass, and onMeasure lets a
 * wrap-content grid take its full height.
 */
package com.veldarix.mobile.util;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class AudioCallGridView extends GridView {

    public AudioCallGridView(Context context) {
        super(context);
        init();
    }

    public AudioCallGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AudioCallGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setScaleX(-1);
        setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        setVerticalScrollbarPosition(GridView.SCROLLBAR_POSITION_LEFT);
        setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                unMirror(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    /**
     * A scale of -1 on the child cancels the parent's mirror. Its direct children are set to 1,
     * and deeper levels are left as they are.
     */
    private void unMirror(View v) {
        v.setScaleX(-1);
        if (v instanceof ViewGroup) {
            ViewGroup vg = ((ViewGroup) v);
            for (int i = 0; i < vg.getChildCount(); i++)
                vg.getChildAt(i).setScaleX(1);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Runs after every layout, so any child whose scale is not -1 is flipped back to
            // cancel the grid's mirror.
            if (child.getScaleX() != -1) {
                child.setScaleX(-1);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            int heightMeasure;
            if (getLayoutParams() != null && getLayoutParams().height == LayoutParams.WRAP_CONTENT) {
                // MeasureSpec keeps the mode in the top two bits, so the size is shifted right by
                // two to fit. With AT_MOST, a wrap-content grid measures all its rows instead of a
                // scrolling window.
                heightMeasure = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST);
            } else {
                heightMeasure = heightMeasureSpec;
            }
            super.onMeasure(widthMeasureSpec, heightMeasure);
        } catch (Exception e) {
            Log.e("AudioCallGridView", "Exception : " + e);
        }
    }
}
