/*
 * Floating action button that reacts to horizontal drags and reports them through a listener. On
 * touch down it records the raw X and calls draggingStart; moves shift the view with the finger
 * via translationX. On release it animates back over 300 ms and reports draggedLeft or
 * draggedRight by comparing the release X with the start X. A listener must be set before the
 * first touch.
 */
package com.veldarix.mobile.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class MovableFloatingActionButton extends FloatingActionButton implements View.OnTouchListener{

	private float downRawX;
	private float currentRawX;
	/**
	 * Set on the first right drag and never reset, so draggedRight fires at most once per button
	 * instance.
	 */
	private boolean flag = false;

	public MovableFloatingActionButton(final Context context) {
		super(context);
		init();
	}

	public MovableFloatingActionButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MovableFloatingActionButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private CustomFloatingButtonListener buttonListener;

	public void setButtonListener(CustomFloatingButtonListener buttonListener) {
		this.buttonListener = buttonListener;
	}

	private void init() {
		// Returning true for down, move and up consumes the gesture, so the view's own click
		// handling does not run for it.
		this.setOnTouchListener(this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({"NewApi", "ClickableViewAccessibility"})
	@Override
	public boolean onTouch(final View view, final MotionEvent motionEvent) {
		switch ( motionEvent.getAction() ) {
			case MotionEvent.ACTION_DOWN : {
				downRawX = motionEvent.getRawX();
				currentRawX = downRawX;
				// A listener that was never set makes this call throw.
				this.buttonListener.draggingStart();
				return true;
			}

			case MotionEvent.ACTION_MOVE : {
				float dX;

				// Calculate the distance moved
				currentRawX    = motionEvent.getRawX();
				dX = currentRawX - downRawX;

				// Move with the finger
				animateTo(view, dX, true);

				return true;
			}

			case MotionEvent.ACTION_UP : {
				// Return view to initial position
				animateTo(view, 0, false);

				// If user moved more than 1/2 of the start X, do something!
				if ( currentRawX <= (downRawX / 2) ) {
					if ( (currentRawX - downRawX) < 0 && currentRawX != 0 ) {
						this.buttonListener.draggedLeft(view);
					}
				}
				// If user moved more than 1/2 of the start X, do something!
				if ( currentRawX >= (downRawX + (downRawX / 2)) ) {
					if ( (currentRawX - downRawX) > 0 ) {
						if ( !flag ) {
							flag = true;
							this.buttonListener.draggedRight(view);
						}
					}
				}

				return true;
			}

			default : {
				return false;
			}
		}
	}

	private void animateTo(View v, float x, boolean stayScaled) {
		// Zero duration while dragging keeps the view under the finger; scale is always reset to
		// 1.
		final int duration = stayScaled ? 0 : 300;
		ViewPropertyAnimator.animate(v).translationX(x).scaleX(1.00f).scaleY(1.00f).setDuration(duration).start();
	}

	public interface CustomFloatingButtonListener {
		void draggingStart();

		void draggedLeft(View view);

		void draggedRight(View view);
	}
}
