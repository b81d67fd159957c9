package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

/**
 * The app's radio button. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of AppCompatRadioButton.
 */
public class CustomRadioButton extends AppCompatRadioButton
{
	public CustomRadioButton(Context context) {
		super(context);
	}

	public CustomRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
