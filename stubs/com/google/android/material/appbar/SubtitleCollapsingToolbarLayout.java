/*
 * Stand-in for SubtitleCollapsingToolbarLayout (the third-party "collapsingtoolbarlayout-subtitle"
 * library, which places its class in material's package). It is not served from Maven Central,
 * so this file gives the members the app calls on top of material's CollapsingToolbarLayout:
 * the inflation constructors, setTitle (inherited) and setSubtitle, which keeps the subtitle.
 */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {

	@Nullable
	private CharSequence subtitle;

	public SubtitleCollapsingToolbarLayout(@NonNull Context context) {
		super(context);
	}

	public SubtitleCollapsingToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SubtitleCollapsingToolbarLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setSubtitle(@Nullable CharSequence subtitle) {
		this.subtitle = subtitle;
		invalidate();
	}
}
