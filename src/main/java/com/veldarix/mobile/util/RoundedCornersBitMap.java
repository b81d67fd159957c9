package com.veldarix.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Glide targets that show a loaded bitmap with rounded corners.
 */
public class RoundedCornersBitMap
{
	/**
	 * A target for Glide's asBitmap() that puts the bitmap into the image view with corners of
	 * the given radius (pixels).
	 */
	public static BitmapImageViewTarget getRoundedImageTarget(final Context context, final ImageView imageView, final int iRadius) {
		return new BitmapImageViewTarget(imageView) {
			@Override
			protected void setResource(Bitmap resource) {
				if (resource == null) {
					super.setResource(null);
					return;
				}
				RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
				drawable.setCornerRadius(iRadius);
				imageView.setImageDrawable(drawable);
			}
		};
	}
}
