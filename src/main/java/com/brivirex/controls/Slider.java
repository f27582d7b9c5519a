/*
 * Draws a slider whose main position, sliderPositions[0], the user drags, plus a second level,
 * sliderPositions[1], set only through setPosition. In mode 1 the view shows one frame of an
 * animation strip chosen by the position; in any other mode it draws a filled track, a cropped
 * level bitmap and a thumb. A down on the view seeds the drag and registers with the
 * TouchDispatcher; onTouch moves the position by finger travel over the track length and, on
 * release, unregisters and centres the slider after a quick double tap. Layout sets the size and
 * window-space bounds used by drawing and drag scaling.
 */
package com.brivirex.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.brivirex.utils.DrawableCache;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

public class Slider extends View implements TouchListener {

	/*
	 * Usage: Call setAnimationImage to set up the resources for background
	 * drawing. Set an event listener to get position update events. Set up the
	 * initial position using the setPosition function.
	 */

	private Bitmap thumbBitmap, animationBitmap;
	private Paint bitmapPaint, trackPaint;
	private int thumbWidth, thumbHeight;
	/**
	 * Time of the previous down; a down more than 600 ms later restarts tap counting.
	 */
	private long lastTouchTime;
	private int animationWidth, animationHeight, viewWidth = 16,
			viewHeight = 16, mode = 3, frameCount = 0;
	public PositionListener listener;
	private int[] location = new int[2];
	/**
	 * Index 0 is the draggable position and index 1 the level shown by the animation bitmap
	 * outside mode 1; setPosition keeps both within 0..1.
	 */
	private float[] sliderPositions = new float[2];
	public boolean touched;
	private Rect drawRect = new Rect(), srcRect = new Rect();
	Rect screenRect = new Rect();
	private Rect levelRect = new Rect();
	private float lastTouch;
	private boolean vertical = true, animated = false;
	private int tapCount;
	/**
	 * Static, so the first setMode call on any instance records the visible display bottom for all
	 * of them.
	 */
	private static int displayBottom = 0;

	public Slider(Context context, AttributeSet atts) {
		super(context, atts);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
		trackPaint = new Paint();
		trackPaint.setColor(0xff303030);
		trackPaint.setStyle(Paint.Style.FILL);
	}

	public final void setMode(int m) {
		mode = m;
		if (displayBottom == 0) {
			Rect rc = new Rect();
			getWindowVisibleDisplayFrame(rc);
			displayBottom = rc.bottom;
		}
	}

	/*
	 * TouchListener implementation
	 */

	@Override
	public final boolean onTouch(int pointerId, MotionEvent event) {
		TouchDispatcher dispatcher = TouchDispatcher.getInstance();
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (touched) {
				float coord;
				float p;

				if (vertical) {
					coord = event.getRawY();
					// Travel is scaled by the track length, the view size less the thumb: height
					// 300 and thumb 40 give 260 px, so 26 px upward adds 0.1.
					p = sliderPositions[0] + (lastTouch - coord)
							* (1.0f / ((float) (viewHeight - thumbHeight)));
				} else {
					coord = event.getRawX();
					p = sliderPositions[0] + (coord - lastTouch)
							* (1.0f / ((float) (viewWidth - thumbWidth)));
				}

				lastTouch = coord;
				if (p < 0)
					p = 0;
				if (p > 1.0f)
					p = 1.0f;
				setPosition(0, p, true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (touched) {
				setTouched(false);
				dispatcher.removeListener(this);
				// A touch shorter than 130 ms counts as a tap; only the second tap in a run
				// recentres the slider, and a longer touch restarts the count.
				if (event.getEventTime() - event.getDownTime() < 130) {
					tapCount++;
					if (tapCount == 2) {
						setPosition(0, 0.5f, true);
					}
				} else {
					tapCount = 0;
				}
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
		getDrawingRect(drawRect);
		if (mode == 1) { // full background
			if (animationBitmap != null) {
				// The frame index rounds the position across the frames: 5 frames and position 0.6
				// give round(2.4) = 2, the third frame, which is stretched over the whole view.
				int i = Math
						.round(sliderPositions[0]
								* ((float) (frameCount - 1)));
				int h = animationBitmap.getHeight() / frameCount;
				int w = animationBitmap.getWidth();
				srcRect.left = 0;
				srcRect.right = w;
				srcRect.top = i * h;
				srcRect.bottom = srcRect.top + h;
				canvas.drawBitmap(animationBitmap, srcRect, drawRect,
						bitmapPaint);
			}
		} else {
			super.onDraw(canvas); // draw window background
			// The bottom row and the two left pixels are trimmed before the track and level rects
			// are derived.
			drawRect.bottom--;
			drawRect.left += 2;
			levelRect.set(drawRect);
			int thumbLeft = (viewWidth - thumbWidth) / 2;
			if (thumbLeft < 0)
				thumbLeft = 0;
			// The track fill rises from the bottom in proportion to position 0, in a column as
			// wide as the thumb less 4 px.
			drawRect.top = drawRect.bottom
					- Math.round(viewHeight * sliderPositions[0]);
			drawRect.left += thumbLeft;
			drawRect.right = drawRect.left + thumbWidth - 4;
			canvas.drawRect(drawRect, trackPaint);

			if (animationBitmap != null) {
				levelRect.left += (viewWidth - animationWidth) * 0.5f;
				levelRect.right = levelRect.left + animationWidth - 1;
				// The level rect is centred horizontally and its height follows position 1; the
				// source takes the same number of rows from the bitmap's bottom, so the image is
				// revealed rather than scaled vertically.
				levelRect.top = levelRect.bottom
						- Math.round(viewHeight * sliderPositions[1]);
				levelRect.top += getPaddingTop();
				levelRect.bottom -= getPaddingBottom();
				srcRect.left = 0;
				srcRect.right = animationWidth - 1;
				srcRect.bottom = animationHeight - 1;
				srcRect.top = srcRect.bottom - levelRect.height();
				canvas.drawBitmap(animationBitmap, srcRect, levelRect, null);
			}
			if (thumbBitmap != null) {
				if (vertical) {
					// Position 1 puts the thumb at the top and 0 at the bottom: height 300, thumb
					// 40 and position 0.25 give top round(0.75 * 260) = 195.
					int top1 = Math
							.round((1.0f - sliderPositions[0])
									* (viewHeight - thumbHeight));
					canvas.drawBitmap(thumbBitmap, thumbLeft, top1, null);
				} else {
					int left = Math.round(sliderPositions[0]
							* (viewWidth - thumbWidth));
					canvas.drawBitmap(thumbBitmap, left, 0, null);
				}
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		getDrawingRect(drawRect);
		viewWidth = drawRect.width();
		viewHeight = drawRect.height();
		getLocationInWindow(location);
		screenRect.set(drawRect);
		screenRect.offset(location[0], location[1]);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Only when animated, in mode 1 and with an animation bitmap does the view size itself to
		// a single frame; otherwise normal measuring applies.
		if (!animated || mode != 1 || animationBitmap == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(animationWidth, animationHeight / frameCount);
	}

	/*
	 * View class touch event handling
	 */

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (touched)
				break;

			long time = event.getEventTime();

			lastTouch = vertical ? event.getRawY() : event.getRawX();
			setTouched(true);
			TouchDispatcher.getInstance().addListener(this);
			if ((time - lastTouchTime) > 600) {
				tapCount = 0; // discard older touches
			}
			lastTouchTime = time;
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

	public void setAnimationImage(int animation, int frames) {
		frameCount = frames;
		animationBitmap = ((BitmapDrawable) DrawableCache
				.getDrawable(animation)).getBitmap();
		animationHeight = animationBitmap.getHeight();
		animationWidth = animationBitmap.getWidth();
	}

	public void setOrientationVertical(boolean vert) {
		vertical = vert;
	}

	public void setPosition(int index, float pos, boolean sendEvent) {
		if (pos > 1.0f)
			pos = 1.0f;
		if (pos < 0.0f)
			pos = 0.0f;
		// Clamped to 0..1 above; equal values are ignored, and the listener gets the new value
		// without its index.
		if (sliderPositions[index] != pos) {
			sliderPositions[index] = pos;
			if (sendEvent && listener != null)
				listener.onPositionChanged(this, sliderPositions[index]);
			invalidate();
		}
	}

	public void setThumbImage(int thumb) {
		// Loaded through the context's resources directly, not through DrawableCache.
		thumbBitmap = ((BitmapDrawable) getContext().getResources()
				.getDrawable(thumb)).getBitmap();
		thumbHeight = thumbBitmap.getHeight();
		thumbWidth = thumbBitmap.getWidth();
	}

	public void setTouched(boolean t) {
		if (t == touched)
			return;
		touched = t;
		invalidate();
	}
}
