package com.veldarix.mobile.customwidgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * The app's card. Layouts name it in place of the plain widget, and the code casts
 * findViewById results to it; it adds nothing to the behaviour of CardView.
 */
public class CustomCardView extends CardView
{
	public CustomCardView(Context context) {
		super(context);
	}

	public CustomCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
