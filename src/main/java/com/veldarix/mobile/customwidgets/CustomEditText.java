package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's edit text. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of AppCompatEditText.
 */
public class CustomEditText extends AppCompatEditText
{
	public CustomEditText(Context context) {
		super(context);
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
