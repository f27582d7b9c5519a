/*
 * Two-axis touch pad that keeps a position from 0 to 1 on each axis and draws a thumb bitmap at
 * that spot. A touch down records the view's screen origin and bounds and registers with
 * TouchDispatcher. onTouch then maps raw screen coordinates into the 0 to 1 range and stores each
 * axis through setPosition, which notifies positionListener and redraws. A touch up or a detach
 * ends the drag and unregisters. onDraw refreshes width and height, which the touch mapping relies
 * on.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.DrawableCache;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

public class XYControl extends View implements TouchListener {

	/**
	 * Index 0 is the horizontal and index 1 the vertical position, each clamped to 0 to 1 by
	 * onTouch.
	 */
	protected float[] position = new float[] { 0f, 0f };
	protected boolean pressed = false;
	/**
	 * Replaced with the drawn size on every onDraw, so the 32 defaults apply only until the first
	 * draw.
	 */
	protected int width = 32;
	protected int height = 32;

	private Rect touchBounds;
	private int[] origin = new int[] { 0, 0 };
	protected Bitmap thumbImage;
	protected int thumbWidth;
	protected int thumbHeight;
	public PositionListener positionListener;
	protected Rect drawingRect = new Rect();

	public XYControl(Context context, AttributeSet attrSet) {
		super(context, attrSet);
	}

	private void endDrag() {
		if (pressed) {
			pressed = false;
			TouchDispatcher.getInstance().removeListener(this);

			invalidate();
		}
	}

	public final float getPosition(int index) {
		return position[index];
	}

	public final boolean isTouched() {
		return pressed;
	}

	@Override
	public final boolean onTouch(int pointerId, MotionEvent event) {
		float value;

		if (event.getAction() == MotionEvent.ACTION_MOVE || event.getAction() == MotionEvent.ACTION_DOWN) {
			// Example: origin x 100, width 200 and raw x 150 give (150 - 100) / 200 = 0.25;
			// touches past either edge clamp to 0 or 1.
			value = (event.getRawX() - (float) origin[0]) * (1.f / (float) width);

			if (value < 0f) {
				value = 0f;
			}
			if (value > 1f) {
				value = 1f;
			}
			setPosition(0, value, true);

			value = (event.getRawY() - (float) origin[1]) * (1.f / (float) height);

			if (value < 0f) {
				value = 0f;
			}
			if (value > 1f) {
				value = 1f;
			}
			setPosition(1, value, true);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (pressed) {
				endDrag();
			}
		}
		// Always reports the event as handled.
		return true;
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final Rect getBounds() {
		return touchBounds;
	}

	@Override
	public final void onDetached() {
		endDrag();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int x;
		int y;

		getDrawingRect(drawingRect);
		width = drawingRect.width();
		height = drawingRect.height();

		if (thumbImage != null) {
			// The thumb travels over width minus thumb width, so position 1 puts its far edge at
			// the view's edge: width 200, thumb 40 and position 0.25 give x = 40.
			x = Math.round((float) (width - thumbWidth) * position[0]);
			y = Math.round((float) (height - thumbHeight) * position[1]);
			canvas.drawBitmap(thumbImage, x, y, null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// Only the first down of a drag registers; later downs while pressed are ignored until
			// endDrag clears the flag.
			if (!pressed) {
				pressed = true;
				// The origin is in screen coordinates, matching getRawX/getRawY in onTouch.
				getLocationOnScreen(origin);

				// The bounds are in screen coordinates and use the size from the last draw.
				touchBounds = new Rect(origin[0], origin[1], origin[0] + width, origin[1] + height);

				TouchDispatcher.getInstance().addListener(this);
			}
		}
		return true;
	}

	public void setPosition(int index, float value, boolean fireEvents) {
		// Listeners fire only on a real change and receive the new value without the axis index,
		// so a move that changes both axes gives two calls.
		if (position[index] != value) {
			position[index] = value;

			if (fireEvents && positionListener != null) {
				positionListener.onPositionChanged(this, position[index]);
			}
			invalidate();
		}
	}

	public void setThumbImage(int resId) {
		// The drawable must be a BitmapDrawable for this cast; the thumb size is cached for
		// onDraw.
		thumbImage = ((BitmapDrawable) DrawableCache.getDrawable(resId)).getBitmap();
		thumbHeight = thumbImage.getHeight();
		thumbWidth = thumbImage.getWidth();
	}
}
