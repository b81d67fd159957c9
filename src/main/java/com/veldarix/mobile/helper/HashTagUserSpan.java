/*
 * Draws the text it covers in bold and in the theme colour, looked up once when the span is built;
 * as an UpdateAppearance style it changes only the drawing, not the layout.
 */
package com.veldarix.mobile.helper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

import androidx.core.content.ContextCompat;

import com.veldarix.mobile.util.WSLog;

/**
 * Marks a mentioned user ("@name ") in the typing area: bold, in the theme's colour.
 */
public class HashTagUserSpan extends CharacterStyle implements UpdateAppearance
{
	private static final String TAG = HashTagUserSpan.class.getCanonicalName();

	/**
	 * Stays 0 when the colour lookup fails, and updateDrawState then keeps the paint's own colour.
	 */
	private int iColor = 0;

	public HashTagUserSpan(Context context) {
		try {
			iColor = ContextCompat.getColor(context, ThemeHelper.getInstance().getThemeColor(context));
		} catch (Exception e) {
			WSLog.writeErrLog(TAG, "[HashTagUserSpan] Exception : " + e);
		}
	}

	@Override
	public void updateDrawState(TextPaint textPaint) {
		if (iColor != 0) {
			textPaint.setColor(iColor);
		}
		// Creating from the current typeface keeps its family and adds bold.
		textPaint.setTypeface(Typeface.create(textPaint.getTypeface(), Typeface.BOLD));
	}
}
