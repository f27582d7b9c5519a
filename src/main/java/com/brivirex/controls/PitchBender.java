/*
 * Draws a bender control as one of eight background segment drawables, a centred indicator bitmap
 * and a frame, and reports a 0..1 position to a PositionListener. A down on the view marks it
 * touched and registers it with the shared TouchDispatcher, and onTouch, the TouchListener
 * callback, handles the drag: moves shift the position by the finger's travel over the view's
 * size, and release snaps it back to 0.5 and unregisters. Layout supplies the rect that all
 * drawables share, and setImages must run before anything is drawn.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.brivirex.utils.DrawableCache;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

public class PitchBender extends View implements TouchListener {

	/*
	 * Usage: Call setImages to set up the resources for background drawing. Set
	 * an event listener to get position update events. Set up the initial
	 * position using the setPosition function.
	 */

	private Bitmap indicatorBitmap;
	/**
	 * Filled by setImages from the first segmentCount resource ids; every segment and the frame
	 * share drawingRect as bounds.
	 */
	private Drawable[] segmentDrawables;
	private Drawable frameDrawable;
	/**
	 * Fixed at 8 by setImages, so the segments array passed there needs at least eight ids.
	 */
	private int segmentCount;
	private int bitmapWidth, bitmapHeight;
	public PositionListener listener;
	private int[] location = new int[2];
	private float position;
	/**
	 * False by default, so the control drags vertically until setOrientationVertical(false) is
	 * called.
	 */
	private boolean horizontal;
	private boolean boundsSet = false;
	/**
	 * The drawing rect shifted by the view's location in its window, refreshed on each layout and
	 * returned by getBounds.
	 */
	Rect screenRect = new Rect();
	private Rect drawingRect = new Rect();

	private float lastTouch;

	private boolean touched = false;

	public PitchBender(Context context, AttributeSet atts) {
		super(context, atts);
	}

	/**
	 * Does nothing until there is both a laid-out size and a set of images. It is called from
	 * setImages, onLayout and onDraw, so whichever comes last applies the bounds. Once boundsSet
	 * is true, only a changed layout (a new size or place) reapplies them.
	 */
	private void updateBounds() {
		if (drawingRect.width() == 0 || segmentDrawables == null)
			return;
		for (int i = 0; i < segmentCount; i++) {
			segmentDrawables[i].setBounds(drawingRect);
		}
		frameDrawable.setBounds(drawingRect);
		boundsSet = true;
	}

	public final void setImages(int[] segments, int indicator, int frame) {
		indicatorBitmap = ((BitmapDrawable) DrawableCache
				.getDrawable(indicator)).getBitmap();
		bitmapHeight = indicatorBitmap.getHeight();
		bitmapWidth = indicatorBitmap.getWidth();
		segmentCount = 8;
		segmentDrawables = new Drawable[segmentCount];
		for (int i = 0; i < segmentCount; i++) {
			segmentDrawables[i] = DrawableCache.getDrawable(segments[i]);
		}
		frameDrawable = DrawableCache.getDrawable(frame);
		updateBounds();
	}

	/*
	 * TouchListener implementation
	 */

	@Override
	public final boolean onTouch(int pointerId, MotionEvent event) {
		TouchDispatcher dispatcher = TouchDispatcher.getInstance();
		switch (event.getAction()) {
		default:
			break;
		case MotionEvent.ACTION_DOWN:
			// lastTouch is seeded only here.
			lastTouch = horizontal ? event.getRawX() : event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float coord;
			float p;

			if (horizontal) {
				coord = event.getRawX();
				// Finger travel is scaled by the view's width: with width 200 px and position 0.5,
				// a 50 px move right gives 0.5 + 50/200 = 0.75. In the vertical branch below,
				// upward travel raises the position.
				p = position + (coord - lastTouch) * (1.0f / drawingRect.width());
			} else {
				coord = event.getRawY();
				p = position + (lastTouch - coord) * (1.0f / drawingRect.height());
			}

			// Each delta is taken from the previous move, not the down point, so after clamping at
			// an end the value starts changing as soon as the finger reverses.
			lastTouch = coord;
			if (p < 0)
				p = 0;
			if (p > 1.0f)
				p = 1.0f;
			setPosition(p, true);
			break;
		case MotionEvent.ACTION_UP:
			if (touched) {
				setTouched(false);
				// Release springs the control back to centre and notifies the listener; the
				// touched check stops a second up from doing it again.
				setPosition(0.5f, true);
				dispatcher.removeListener(this);
			}
			break;
		}
		return true;
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final Rect getBounds() {
		return screenRect;
	}

	@Override
	public final void onDetached() {
		if (touched)
			setTouched(false);
	}

	/*
	 * View class overrides
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		if (!boundsSet)
			updateBounds();
		if (boundsSet) {
			int x = Math.round(position * drawingRect.width());
			// The segment follows the indicator's pixel offset, cycling through the eight
			// drawables one per pixel: width 200 and position 0.5 give x = 100 and segment 101 % 8
			// = 5.
			segmentDrawables[(x + 1) % segmentCount].draw(canvas);
			// The indicator bitmap is centred horizontally on x and vertically in the view.
			canvas.drawBitmap(indicatorBitmap, x - bitmapWidth / 2,
					(drawingRect.height() - bitmapHeight) / 2, null);
			frameDrawable.draw(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Both rects are refreshed on every layout so drag scaling and getBounds match the current
		// size and place.
		getDrawingRect(drawingRect);
		getLocationInWindow(location);
		screenRect.set(drawingRect);
		screenRect.offset(location[0], location[1]);
		if (!boundsSet || changed)
			updateBounds();
	}

	/*
	 * View class touch event handling
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A second down during an active drag is ignored so the view is not added to the
			// dispatcher twice.
			if (touched)
				break;
			TouchDispatcher dispatcher = TouchDispatcher.getInstance();
			setTouched(true);
			dispatcher.addListener(this);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			break;
		}
		return true;
	}

	/*
	 * View-specific methods
	 */

	public void setOrientationVertical(boolean vert) {
		horizontal = !vert;
	}

	public void setPosition(float pos, boolean sendEvent) {
		if (pos > 1.0f)
			pos = 1.0f;
		if (pos < 0.0f)
			pos = 0.0f;
		// Clamped to 0..1 above; an unchanged value neither notifies nor redraws, and sendEvent
		// false updates without notifying.
		if (position != pos) {
			position = pos;
			if (sendEvent && listener != null)
				listener.onPositionChanged(this, position);
			invalidate();
		}
	}

	public void setTouched(boolean t) {
		if (t == touched)
			return;
		touched = t;
		invalidate();
	}
}
