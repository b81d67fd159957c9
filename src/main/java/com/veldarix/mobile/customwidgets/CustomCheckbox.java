package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * The app's check box. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of AppCompatCheckBox.
 */
public class CustomCheckbox extends AppCompatCheckBox
{
	public CustomCheckbox(Context context) {
		super(context);
	}

	public CustomCheckbox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCheckbox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
