/*
 * Draws a square crop window over an image fitted with FIT_CENTER, shades the view outside it, and
 * lets a drag move the window while keeping it inside the image. The window is kept in view
 * coordinates and stays empty until initCropWindowIfNeeded builds the largest square centred on
 * the image, at the first draw or crop. Setting a bitmap or resizing the view clears it, so it is
 * built again for the new layout. getCroppedImage runs the window back through the inverted image
 * matrix to cut the matching bitmap region.
 */
package com.veldarix.mobile.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image with a square crop window over it. The window can be moved by dragging; the
 * part of the image inside it is what getCroppedImage returns.
 */
public class CropImageView extends AppCompatImageView
{
	/** When the rule-of-thirds lines are drawn inside the crop window. */
	public enum Guidelines {
		OFF,
		ON_TOUCH,
		ON
	}

	private Guidelines guidelines = Guidelines.ON_TOUCH;
	/**
	 * Uses view coordinates, padding included, like touch events and the canvas; empty means it
	 * has not been built yet.
	 */
	private final RectF cropWindow = new RectF();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint shadePaint = new Paint();
	/**
	 * Set on ACTION_DOWN and cleared on UP or CANCEL; it only matters for guidelines in ON_TOUCH
	 * mode.
	 */
	private boolean isTouching = false;
	/**
	 * The previous pointer position, so each MOVE shifts the window only by the change since the
	 * last event.
	 */
	private float fLastX, fLastY;

	public CropImageView(Context context) {
		this(context, null);
	}

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_CENTER scales the whole image to fit and centres it, so the image matrix holds only
		// scale and translation and rectangles map through it exactly.
		setScaleType(ScaleType.FIT_CENTER);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(4);
		guidelinePaint.setStyle(Paint.Style.STROKE);
		guidelinePaint.setColor(0xAAFFFFFF);
		guidelinePaint.setStrokeWidth(1);
		shadePaint.setColor(0x99000000);
	}

	public void setGuidelines(Guidelines guidelines) {
		this.guidelines = guidelines != null ? guidelines : Guidelines.ON_TOUCH;
		invalidate();
	}

	public Guidelines getGuidelines() {
		return guidelines;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		// An empty window makes the next onDraw build a centred square for the new image.
		cropWindow.setEmpty();
		invalidate();
	}

	/** The bounds of the shown image, in view coordinates. */
	private RectF getImageBounds() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return null;
		}
		// Example: a 1000x500 image in a 500x500 content area scales by 0.5 to 500x250, placed 125
		// down from the content top.
		RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		getImageMatrix().mapRect(bounds);
		// The image matrix maps into the content area, which starts after the padding, so this
		// shift gives view coordinates.
		bounds.offset(getPaddingLeft(), getPaddingTop());
		return bounds;
	}

	private void initCropWindowIfNeeded() {
		RectF bounds = getImageBounds();
		// An existing window is kept, so a dragged position survives every redraw.
		if (bounds == null || !cropWindow.isEmpty()) {
			return;
		}
		// For the 500x250 example the side is 250, centred on the image, so the window touches its
		// top and bottom.
		float fSide = Math.min(bounds.width(), bounds.height());
		cropWindow.set(bounds.centerX() - fSide / 2, bounds.centerY() - fSide / 2, bounds.centerX() + fSide / 2, bounds.centerY() + fSide / 2);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A new size moves the fitted image, so the old window would sit in the wrong place.
		cropWindow.setEmpty();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initCropWindowIfNeeded();
		if (cropWindow.isEmpty()) {
			return;
		}
		// Above and below span the full width; the left and right strips only cover the window's
		// height, so no area is shaded twice.
		canvas.drawRect(0, 0, getWidth(), cropWindow.top, shadePaint);
		canvas.drawRect(0, cropWindow.bottom, getWidth(), getHeight(), shadePaint);
		canvas.drawRect(0, cropWindow.top, cropWindow.left, cropWindow.bottom, shadePaint);
		canvas.drawRect(cropWindow.right, cropWindow.top, getWidth(), cropWindow.bottom, shadePaint);
		canvas.drawRect(cropWindow, borderPaint);
		if (guidelines == Guidelines.ON || (guidelines == Guidelines.ON_TOUCH && isTouching)) {
			// The loop runs for i = 1 and 2, drawing two vertical and two horizontal lines at the
			// thirds.
			float fThirdW = cropWindow.width() / 3, fThirdH = cropWindow.height() / 3;
			for (int i = 1; i < 3; i++) {
				canvas.drawLine(cropWindow.left + fThirdW * i, cropWindow.top, cropWindow.left + fThirdW * i, cropWindow.bottom, guidelinePaint);
				canvas.drawLine(cropWindow.left, cropWindow.top + fThirdH * i, cropWindow.right, cropWindow.top + fThirdH * i, guidelinePaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		RectF bounds = getImageBounds();
		// Without an image or window the touch falls to the default handling and no drag starts.
		if (bounds == null || cropWindow.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				isTouching = true;
				fLastX = event.getX();
				fLastY = event.getY();
				invalidate();
				// Consuming DOWN is what makes the view receive the MOVE and UP events that
				// follow.
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - fLastX, dy = event.getY() - fLastY;
				fLastX = event.getX();
				fLastY = event.getY();
				// The window stays inside the image.
				dx = Math.max(bounds.left - cropWindow.left, Math.min(dx, bounds.right - cropWindow.right));
				// Example: window top 130, image top 125, dy of -20 gives max(-5, ...) = -5, so
				// the window stops at the edge.
				dy = Math.max(bounds.top - cropWindow.top, Math.min(dy, bounds.bottom - cropWindow.bottom));
				cropWindow.offset(dx, dy);
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isTouching = false;
				invalidate();
				// Reporting the finished gesture as a click lets click listeners and accessibility
				// services see it.
				performClick();
				return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	/**
	 * The part of the image inside the crop window, at the image's own resolution; null when no
	 * image is shown.
	 */
	public Bitmap getCroppedImage() {
		Drawable drawable = getDrawable();
		if (!(drawable instanceof BitmapDrawable)) {
			return null;
		}
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		// Builds the window here too, so a crop requested before any draw still has one when the
		// image matrix is ready.
		initCropWindowIfNeeded();
		if (cropWindow.isEmpty()) {
			int iSide = Math.min(bitmap.getWidth(), bitmap.getHeight());
			// Example: an 800x600 bitmap gives side 600, left 100, top 0.
			return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - iSide) / 2, (bitmap.getHeight() - iSide) / 2, iSide, iSide);
		}
		Matrix inverse = new Matrix();
		Matrix imageMatrix = new Matrix(getImageMatrix());
		// The padding shift makes this matrix map drawable coordinates to view coordinates, the
		// space the window is kept in.
		imageMatrix.postTranslate(getPaddingLeft(), getPaddingTop());
		imageMatrix.invert(inverse);
		RectF source = new RectF(cropWindow);
		// The inverse takes the window back to drawable coordinates, used here as bitmap pixels.
		inverse.mapRect(source);
		int iLeft = Math.max(0, Math.round(source.left));
		int iTop = Math.max(0, Math.round(source.top));
		// Example: left 10.4 and width 299.7 on a 300-wide bitmap give left 10 and width min(290,
		// 300) = 290.
		int iWidth = Math.min(bitmap.getWidth() - iLeft, Math.round(source.width()));
		int iHeight = Math.min(bitmap.getHeight() - iTop, Math.round(source.height()));
		if (iWidth <= 0 || iHeight <= 0) {
			// When clamping leaves no area, the whole bitmap is returned.
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, iLeft, iTop, iWidth, iHeight);
	}
}
