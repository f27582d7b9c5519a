/*
 * Turns presses into a tempo. The event time of each ACTION_DOWN is counted, and the mean interval
 * since the first tap gives beats per minute, which the PositionListener receives as its position
 * value.
 */
package com.brivirex.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * Tap tempo button. Each press counts a tap; from the second tap on, tempo holds the beats per
 * minute of the mean time between the first tap and the latest, and the listener is told. A gap
 * longer than one beat at 20 BPM (3 s) starts a new count.
 */
public class TapButton extends Button {

	public PositionListener listener;
	public int tapCount = 0;
	public float tempo = 0f;
	private long firstTapTime, lastTapTime;

	public TapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			long time = event.getEventTime();
			// A first press, or one more than 3000 ms after the previous tap, restarts the count
			// with this press as the first tap.
			if (tapCount == 0 || time - lastTapTime > 3000) {
				tapCount = 0;
				firstTapTime = time;
			}
			lastTapTime = time;
			tapCount++;
			// For example, taps at 0, 500 and 1000 ms give 2 beats in 1000 ms: 120 BPM.
			if (tapCount > 1 && time > firstTapTime) {
				// Reached only when the time is later than the first tap, so the division never
				// sees zero.
				tempo = 60000f * (tapCount - 1) / (float) (time - firstTapTime);
				if (listener != null)
					listener.onPositionChanged(this, tempo);
			}
		}
		// Every event still goes to Button, so presses and clicks behave as usual.
		return super.onTouchEvent(event);
	}
}
