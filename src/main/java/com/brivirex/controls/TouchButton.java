/*
 * A Button whose press is handled through the shared TouchDispatcher: a down on the view records
 * its screen rect and registers it, and onTouch then clicks and unregisters.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

public class TouchButton extends Button implements TouchListener {

	/*
	 * Usage: Set up like a normal button and assign a click listener to it.
	 */

	protected boolean touched = false;

	/**
	 * Screen-space rect from the latest down; null until the first touch, and returned by
	 * getBounds.
	 */
	private Rect touchRect;
	private int[] location = new int[2];

	public TouchButton(Context context, AttributeSet atts) {
		super(context, atts);
	}

	/*
	 * TouchListener implementation
	 */

	private void cancelTouch() {
		if (!touched)
			return;
		touched = false;
		TouchDispatcher.getInstance().removeListener(this);
		invalidate();
	}

	@Override
	public final boolean onTouch(int pointerId, MotionEvent event) {
		// The click fires when a down reaches onTouch, not on release; an up clears touched and
		// unregisters.
		if (event.getAction() == MotionEvent.ACTION_DOWN)
			performClick();
		else if (event.getAction() == MotionEvent.ACTION_UP && touched)
			cancelTouch();
		return true;
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final Rect getBounds() {
		return touchRect;
	}

	@Override
	public final void onDetached() {
		cancelTouch();
	}

	/*
	 * View class overrides
	 */

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/*
	 * View class touch event handling
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// touched blocks repeat registration until cancelTouch clears it on release or
			// detachment.
			if (touched)
				break;
			touched = true;
			getLocationOnScreen(location);
			touchRect = new Rect(location[0], location[1], location[0]
					+ getWidth(), location[1] + getHeight());
			TouchDispatcher.getInstance().addListener(this);
			break;
		}
		return true;
	}
}
