/*
 * Shows a rotary control from a bitmap strip of 128 frames stacked vertically, picking the frame
 * from a float position. A touch down opens a SliderOverlay popup over the knob's column and
 * registers it with TouchDispatcher. The overlay reports back through onSliderEvent, which sets or
 * nudges the position or closes the popup. setPosition maps the position to a frame, redraws when
 * the frame changes and informs changeListener. setKnobImage must run before any touch, because it
 * creates the overlay.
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.TouchDispatcher;

public class Knob extends View implements View.OnClickListener,
		SliderEventListener {

	private View parentFrame = null;
	private Bitmap knobBitmap;
	private Rect bounds = new Rect();
	private Rect srcRect = new Rect();
	private int frameWidth;
	private int frameHeight;
	private boolean imageLoaded = false;

	/**
	 * The default 0.5 matches frame 64, since round(0.5 × 127) = round(63.5) = 64.
	 */
	private float position = 0.5f;
	private int frameIndex = 64;
	private boolean touching = false;
	private SliderOverlay sliderOverlay;

	/**
	 * Static, so every knob shares the value measured by the first knob that loads an image. It is
	 * the popup height when no parent frame is set.
	 */
	private static int displayBottom = 0;
	private Paint paint;


	public Knob(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	public final void onSliderEvent(SliderEvent event) {
		// Action 3 sets an absolute position, 2 adds a delta clamped to 0..1 (0.9 plus 0.2 gives
		// 1.0), and 1 closes the popup.
		if (event.action == 3) {
			setPosition(event.value);
		} else if (event.action == 2) {
			float pos = position + event.value;
			if (pos < 0.0f)
				pos = 0;
			else if (pos > 1.0f)
				pos = 1.0f;
			setPosition(pos);
		} else if (event.action == 1) {
			sliderOverlay.hide();
			touching = false;
		}
	}

	@Override
	public void onClick(View v) {
		if (touching) {
			touching = false;
			sliderOverlay.hide();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		getDrawingRect(bounds);
		if (knobBitmap != null) {
			srcRect.left = 0;
			srcRect.right = frameWidth;

			// With 64-pixel frames, frame 32 is read from rows 2048 to 2112 and scaled into the
			// view.
			srcRect.top = frameIndex * frameHeight;
			srcRect.bottom = srcRect.top + frameHeight;

			canvas.drawBitmap(knobBitmap, srcRect, bounds, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (imageLoaded && knobBitmap != null) {
			// Measures to exactly one frame and ignores the parent's constraints.
			setMeasuredDimension(frameWidth, frameHeight);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();

		if (action == MotionEvent.ACTION_DOWN) {
			if (!touching) {
				touching = true;
				int y = 0;
				int x;
				int h = displayBottom;
				int w;
				int[] pos = new int[2];
				// x comes from the knob. y and height come from the parent frame if one is set;
				// otherwise the popup spans from the window top to displayBottom.
				this.getLocationInWindow(pos);
				x = pos[0];
				if (parentFrame != null) {
					parentFrame.getLocationInWindow(pos);
					y = pos[1];
					h = parentFrame.getHeight();
				}
				View rootView = getRootView();
				// bounds is filled in onDraw, so this is the width at the last draw.
				w = bounds.width();
				// show the slider popup over the knob column, spanning the parent frame
				sliderOverlay.visible = true;
				sliderOverlay.touchRect = new Rect(x, y, x + w, y + h);
				sliderOverlay.popup.setWidth(w);
				sliderOverlay.popup.setHeight(h);
				sliderOverlay.popup.showAtLocation(rootView, Gravity.NO_GRAVITY, x, y);
				sliderOverlay.pressed = true;
				sliderOverlay.tapHandled = true;
				TouchDispatcher.getInstance().addListener(sliderOverlay);
			}
		}
		return true;
	}

	public void setKnobImage(int resId) {
		knobBitmap = ((BitmapDrawable) com.brivirex.utils.DrawableCache
				.getDrawable(resId)).getBitmap();
		// the bitmap holds 128 frames stacked vertically
		frameHeight = knobBitmap.getHeight() / 128;
		frameWidth = knobBitmap.getWidth();
		imageLoaded = true;
		if (displayBottom == 0) {
			Rect displayFrameRect = new Rect();
			getWindowVisibleDisplayFrame(displayFrameRect);
			displayBottom = displayFrameRect.bottom;
		}
		setOnClickListener(this);

		sliderOverlay = new SliderOverlay(getContext(), null);
		sliderOverlay.setSliderListener(this);
	}

	public void setParentFrame(View frame) {
		parentFrame = frame;
	}

	public PositionListener changeListener;

	public void setPosition(float p){
		setPosition(p, true);
	}
	
	public void setPosition(float p, boolean sendEvent) {
		if (position != p) {
			position = p;
			// Maps 0..1 onto frames 0..127; for example, 0.25 gives round(31.75) = 32.
			int newIdx = Math.round(position * 127.0f);
			if (frameIndex != newIdx) {
				frameIndex = newIdx;
				invalidate();
			}

		}
		// With sendEvent, the listener is notified even when the position is unchanged.
		if(sendEvent)
			if (changeListener != null)
				changeListener.onPositionChanged(this, position);
	}
}
