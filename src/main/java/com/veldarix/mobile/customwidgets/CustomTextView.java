package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of AppCompatTextView.
 */
public class CustomTextView extends AppCompatTextView
{
	public CustomTextView(Context context) {
		super(context);
	}

	public CustomTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
