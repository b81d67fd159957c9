package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.Switch;

/**
 * The app's switch. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it (and, in ACESettingsActivity, to Switch); it adds nothing to the
 * behaviour of Switch.
 */
public class CustomSwitch extends Switch
{
	public CustomSwitch(Context context) {
		super(context);
	}

	public CustomSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
