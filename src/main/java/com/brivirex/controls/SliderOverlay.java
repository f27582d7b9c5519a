package com.brivirex.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

public class SliderOverlay extends View implements TouchListener {

	/*
	 * Usage: Set up by assigning an event listener that will receive motion
	 * events. The 'visible' variable controls only debug display of the
	 * component area. True to show it for debugging purposes.
	 */

	PopupWindow popup;
	private SliderEventListener listener;
	private float lastPos, speed, velocity;
	private long lastMoveTime, lastTapTime, downTime;
	private Paint paint;
	private Rect drawRect = new Rect();
	boolean pressed;
	boolean tapHandled, visible, vertical;
	private int tapCount = 0;
	Rect touchRect;

	public SliderOverlay(Context context, AttributeSet atts) {
		super(context, atts);
		paint = new Paint();
		paint.setColor(0xff0000ff);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1.5f);
		listener = null;
		pressed = false;
		// The popup isn't touchable. Input arrives through TouchDispatcher, inside touchRect,
		// which callers set.
		popup = new PopupWindow(this, 64, 100, false);
		popup.setTouchable(false);
		speed = 0.1f;
	}

	public final void hide() {
		TouchDispatcher.getInstance().removeListener(this);
		popup.dismiss();
	}

	/*
	 * TouchListener implementation
	 */

	@Override
	public final boolean onTouch(int pointerId, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastPos = vertical ? event.getRawY() : event.getRawX();
			pressed = true;
			invalidate();
			downTime = event.getEventTime();
			if ((downTime - lastTapTime) > 350) {
				tapCount = 0; // discard older touches
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (listener == null || !pressed)
				break;
			long dt = event.getEventTime() - downTime;
			// Moves within 150 ms of the down are ignored and don't update lastPos. The first move
			// delivered therefore carries all motion since the down.
			if (dt > 150) {
				float delta;
				if (vertical) {
					float y = event.getRawY();
					delta = (lastPos - y) * speed;
					lastPos = y;
				} else {
					float x = event.getRawX();
					delta = (x - lastPos) * speed;
					lastPos = x;
				}
				long time = event.getEventTime();
				long tdiff = time - lastMoveTime;
				lastMoveTime = event.getEventTime();
				// After a gap over 120 ms, velocity restarts; otherwise it is smoothed. For
				// example, speed 0.1 and 20 px give delta 2: restarting gives 0.06, smoothing from
				// 0.06 gives 0.045 + 0.018 = 0.063. lastMoveTime starts at 0, so the first move
				// restarts.
				if (tdiff > 120)
					velocity = delta * 0.03f;
				else
					// smooth speed values with filter
					velocity = 0.75f * velocity + 0.009f * delta;

				SliderEvent e = new SliderEvent(2, velocity);
				listener.onSliderEvent(e);
			}
			break;
		case MotionEvent.ACTION_UP:
			pressed = false;
			invalidate();
			long t = event.getEventTime() - downTime;
			// A release under 150 ms is a tap. A second one whose down comes within 350 ms of the
			// previous tap's release sends type 3.
			if (t < 150) {
				lastTapTime = event.getEventTime();
				if (++tapCount == 2 && listener != null) {
					SliderEvent e = new SliderEvent(3, 0.5f);
					listener.onSliderEvent(e);
				}
			} else {
				tapCount = 0;
			}
			// An unhandled tap sends a type 1 event through onDetached. tapHandled is cleared on
			// every release, so it must be set again before each one.
			if (!tapHandled && t < 150) {
				onDetached();
			}
			tapHandled = false;
			break;
		}
		return true;
	}

	@Override
	public final boolean isValid() {
		// Valid only between a down and its release.
		return pressed;
	}

	@Override
	public final Rect getBounds() {
		return touchRect;
	}

	@Override
	public final void onDetached() {
		if (listener != null) {
			SliderEvent e = new SliderEvent(1, 0.0f);
			listener.onSliderEvent(e);
		}
	}

	/*
	 * View class overrides
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		if (visible) {
			if (pressed) {
				canvas.drawARGB(100, 0, 0, 255);
			} else {
				canvas.drawARGB(64, 0, 0, 128);
			}
			getDrawingRect(drawRect);
			canvas.drawRect(drawRect, paint);
		}
	}

	public void setSliderListener(SliderEventListener l) {
		listener = l;
	}

	public void setSliderSpeed(float s) {
		speed = s;
	}
}
