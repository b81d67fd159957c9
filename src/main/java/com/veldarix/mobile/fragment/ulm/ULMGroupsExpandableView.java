package com.veldarix.mobile.fragment.ulm;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * The queue list of ULMHomeFragment. It sits in the home layout among the call sections, so it
 * measures to the full height of its rows instead of scrolling on its own.
 */
public class ULMGroupsExpandableView extends ExpandableListView {

    public ULMGroupsExpandableView(Context context) {
        super(context);
    }

    public ULMGroupsExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ULMGroupsExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size a measure spec can carry (the top two bits hold the mode), in AT_MOST
        // mode, lets every row be measured.
        int expandedHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandedHeightSpec);
    }
}
