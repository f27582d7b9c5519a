/*
 * Shows a value as two digits cut from a vertical strip of ten digit images and lets the user drag
 * up or down to change it within minValue..maxValue. A down on the view records the start Y,
 * builds a touch rect and registers with the TouchDispatcher. onTouch then turns vertical travel
 * into dragFraction, maps it onto the range and passes the result to setValue, which notifies the
 * SegmentChangeListener. Release or detachment deactivates and unregisters.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.brivirex.utils.DrawableCache;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

public class SegmentDisplay extends View implements TouchListener {

	/*
	 * Usage: This component displays a two-digit number as two horizontally
	 * placed digit images. The setImage function must be called prior to use
	 * in order to specify the image to be used with the display and a maximum
	 * value to use for the range of the component. The setChangeListener
	 * function can be used to receive events for changes to the display value.
	 */

	public int value;
	protected Bitmap bitmap;
	protected boolean active = false;
	/**
	 * viewWidth and viewHeight start at 32 and are refreshed only in onDraw, so the touch rect
	 * uses the size from the last draw.
	 */
	protected int viewHeight = 32, bitmapWidth, bitmapHeight,
			viewWidth = 32;
	/**
	 * dragFraction is the 0..1 place of value within the range, kept in step by setValue so a new
	 * drag resumes from the shown value.
	 */
	private float lastY, dragFraction;
	private int[] location = new int[2];
	private int minValue = 0, maxValue = 99;
	private Rect drawRect = new Rect(), srcRect = new Rect(), touchRect;
	private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Fraction of the range per raw pixel; dividing by density keeps the finger distance the same
	 * across screens, e.g. density 2 gives 0.001, so 1000 px sweeps the whole range.
	 */
	private float sensitivity = 0.002f / getResources().getDisplayMetrics().density;
	private SegmentChangeListener changeListener;

	public SegmentDisplay(Context context, AttributeSet atts) {
		super(context, atts);
	}

	private void deactivate() {
		if (active) {
			active = false;
			TouchDispatcher.getInstance().removeListener(this);
			invalidate();
		}
	}

	public final void setImage(int image, int maxval) {
		// setImage also sets the lower bound to 1; call setRange afterwards to use another range.
		minValue = 1;
		maxValue = maxval;
		bitmap = ((BitmapDrawable) DrawableCache.getDrawable(image))
				.getBitmap();
		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();
	}

	public final boolean isActive() {
		return active;
	}

	/*
	 * TouchListener implementation
	 */

	@Override
	public final boolean onTouch(int pointerId, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE
				|| event.getAction() == MotionEvent.ACTION_DOWN) {
			float y = event.getRawY();
			// Upward movement, a smaller raw Y, raises the value. Example: range 1..99,
			// dragFraction 0.5 and 100 px up at density 1 add 0.2 for 0.7, so value = 1 +
			// round(0.7 * 98) = 70.
			dragFraction += (lastY - y) * sensitivity;
			lastY = y;
			if (dragFraction < 0)
				dragFraction = 0;
			if (dragFraction > 1.0f)
				dragFraction = 1.0f;
			setValue(minValue + Math.round(dragFraction * (maxValue - minValue)),
					true);
		} else if (event.getAction() == MotionEvent.ACTION_UP && active) {
			deactivate();
		}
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
		deactivate();
	}

	/*
	 * View class overrides
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		getDrawingRect(drawRect);
		viewWidth = drawRect.width();
		viewHeight = drawRect.height();

		if (bitmap != null) {

			int left = drawRect.left;

			srcRect.left = 0;
			srcRect.right = bitmapWidth;

			int halfWidth = viewWidth / 2;

			// the bitmap holds the ten digits stacked vertically
			int digitHeight = bitmapHeight / 10;

			for (int i = 0; i < 2; ++i) {
				// Each digit takes half the view width, and the full bitmap width is scaled into
				// it.
				drawRect.left = halfWidth * i + left;
				drawRect.right = drawRect.left + halfWidth;
				// The first pass picks the tens digit and the second the ones, so 47 draws rows 4
				// and 7 of the strip; values over 99 show only their last two digits.
				srcRect.top = value / (int) Math.pow(10, 1 - i) % 10
						* digitHeight;
				srcRect.bottom = srcRect.top + digitHeight;
				canvas.drawBitmap(bitmap, srcRect, drawRect, paint);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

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
			if (active)
				break;
			lastY = event.getRawY();
			active = true;
			// touchRect is in screen coordinates.
			getLocationOnScreen(location);
			// Built on each new touch, so getBounds returns null before the first one.
			touchRect = new Rect(location[0], location[1], location[0]
					+ viewWidth, location[1] + viewHeight);
			TouchDispatcher.getInstance().addListener(this);
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;
	}

	/*
	 * View-specific methods
	 */

	public void setChangeListener(SegmentChangeListener l) {
		changeListener = l;
	}

	public void setRange(int from, int to) {
		// Does not re-clamp the current value; the new bounds apply on the next setValue.
		minValue = from;
		maxValue = to;
	}
	
	public void setValue(int i, boolean sendEvent) {
		if (i < minValue)
			i = minValue;
		if (i > maxValue)
			i = maxValue;
		if (value != i) {
			// An empty range pins dragFraction to 0 rather than dividing by zero. Otherwise, e.g.
			// range 1..99 and value 50, it becomes 49 / 98 = 0.5.
			if (maxValue == minValue)
				dragFraction = 0;
			else
				dragFraction = ((float) (i - minValue) / (maxValue - minValue));
			value = i;
			if (sendEvent && changeListener != null)
				changeListener.onValueChanged(this, value);
			invalidate();
		}
	}
}
