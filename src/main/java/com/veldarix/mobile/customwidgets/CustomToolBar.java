package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar (set as the support action bar). Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of Toolbar.
 */
public class CustomToolBar extends Toolbar
{
	public CustomToolBar(Context context) {
		super(context);
	}

	public CustomToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
