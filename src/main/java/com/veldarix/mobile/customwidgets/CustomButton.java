package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of AppCompatButton.
 */
public class CustomButton extends AppCompatButton
{
	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
