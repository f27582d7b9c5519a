/*
 * Drives one custom control per test under Robolectric and checks what the control reports to two
 * shared recorders. Touches are MotionEvents built by ev, either handed straight to onTouchEvent
 * or routed through deliver. told collects every position a PositionListener hears, and updates
 * counts the calls an Updatable receives. setUp builds a fresh Activity and points DrawableCache
 * at its resources before each test, and leave clears the TouchDispatcher singleton's listeners
 * afterwards so none carry into the next test.
 */
package com.brivirex.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.brivirex.RD3XDemo.R;
import com.brivirex.utils.DrawableCache;
import com.brivirex.utils.TouchDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rules the controls rest on, each on one control. */
@RunWith(RobolectricTestRunner.class)
public class ControlRulesTest {
	private Activity host;
	private final List<Float> told = new ArrayList<Float>();
	private final PositionListener positions = new PositionListener() {
		@Override
		public void onPositionChanged(View view, float position) {
			told.add(position);
		}
	};
	private int updates;
	private final Updatable update = new Updatable() {
		@Override
		public void update() {
			updates++;
		}
	};

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		DrawableCache.init(host.getResources());
	}

	@After
	public void leave() {
		TouchDispatcher.getInstance().clearListeners();
	}

	private static MotionEvent ev(long down, long at, int action, float x, float y) {
		// The event time is down plus at, so at counts milliseconds from the gesture's down:
		// ev(10000, 60, ...) gives a down time of 10000 and an event time of 10060.
		return MotionEvent.obtain(down, down + at, action, x, y, 0);
	}

	/** Hands a touch on as RDApp.dispatchTouchEvent does: the TouchDispatcher first, what it leaves to the views. */
	private void deliver(MotionEvent ev) {
		MotionEvent rest = TouchDispatcher.getInstance().dispatchTouch(ev);
		// A null result means the dispatcher kept the touch, so no view receives it.
		if (rest != null)
			host.dispatchTouchEvent(rest);
	}

	private static View sized(View v, int w, int h) {
		v.layout(0, 0, w, h);
		return v;
	}

	@Test
	public void segmentDisplayKeepsToItsRange() {
		SegmentDisplay display = new SegmentDisplay(host, null);
		final List<Integer> values = new ArrayList<Integer>();
		display.setChangeListener(new SegmentChangeListener() {
			@Override
			public void onValueChanged(SegmentDisplay d, int value) {
				values.add(value);
			}
		});
		display.setImage(R.drawable.display_7segment, 24); // range 1..24
		// 0 and 99 lie outside 1 to 24, so they are expected to be reported as 1 and 24.
		display.setValue(0, true);
		display.setValue(99, true);
		display.setValue(24, true); // unchanged: not told
		assertEquals("[1, 24]", values.toString());
	}

	@Test
	public void sliderDoubleTapCentres() {
		Slider slider = new Slider(host, null);
		host.setContentView(slider, new ViewGroup.LayoutParams(64, 300));
		// Runs the tasks queued on the main looper so the slider is laid out at 64 by 300 before
		// it is touched.
		shadowOf(Looper.getMainLooper()).idle();
		slider.listener = positions;
		// Moving to 0.9 with false reports nothing, so the 0.5 from the double tap is the only
		// entry expected.
		slider.setPosition(0, 0.9f, false);
		long t = 10000;
		for (long down : new long[] { t, t + 300 }) {
			deliver(ev(down, 0, MotionEvent.ACTION_DOWN, 30, 150));
			deliver(ev(down, 60, MotionEvent.ACTION_UP, 30, 150));
		}
		assertEquals("[0.5]", told.toString());
	}

	@Test
	public void knobTakesTheSizeOfOneFrame() {
		Knob knob = new Knob(host, null);
		knob.setKnobImage(R.drawable.knob_small_gray); // 128 frames of 48 x 48
		knob.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.AT_MOST));
		// With AT_MOST 300 the knob may pick any size up to 300, so the expected 48 has to come
		// from its image.
		assertEquals(48, knob.getMeasuredWidth());
		assertEquals(48, knob.getMeasuredHeight());
	}

	@Test
	public void tapButtonStartsAgainAfterAPause() {
		TapButton tap = new TapButton(host, null);
		tap.listener = positions;
		for (long at : new long[] { 0, 1000, 5000, 5500 }) // a 4 s gap drops the first two taps
			tap.onTouchEvent(ev(at, 0, MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(2, tap.tapCount);
		// Worked numbers: taps at 0 and 1000 are 1 s apart, and 60 / 1 = 60. After the restart,
		// taps at 5000 and 5500 are 0.5 s apart, and 60 / 0.5 = 120.
		assertEquals("[60.0, 120.0]", told.toString());
	}

	@Test
	public void pianoRollSnapsToTheGridAndDeletesByItsMark() {
		PianoRoll roll = new PianoRoll(host, null);
		// At 10 px a step and a row, 320 by 240 px holds 32 steps and 24 rows.
		new FrameLayout(host).addView(sized(roll, 320, 240)); // 10 px a step and a row
		roll.setOverlayImages(R.drawable.piano_roll_overlay_shift_start, R.drawable.piano_roll_overlay_shift_end,
				R.drawable.piano_roll_overlay_close);
		roll.setChangeListener(update);
		roll.setQuantize(true);
		byte[] notes = new byte[32], lengths = new byte[32];
		roll.onTouchEvent(ev(0, 0, MotionEvent.ACTION_DOWN, 35, 135)); // step 3, row 10 up
		roll.onTouchEvent(ev(0, 50, MotionEvent.ACTION_UP, 35, 135));
		roll.getNotes(notes, lengths);
		// x 35 falls in column 3 (30 to 39 px). With quantize on, the note is expected at index 2,
		// the even step just before it.
		assertEquals(58, notes[2]); // on the 1/16 grid, two steps long
		assertEquals(2, lengths[2]);
		roll.onTouchEvent(ev(100, 0, MotionEvent.ACTION_DOWN, 30, 118)); // the close mark above it
		roll.onTouchEvent(ev(100, 50, MotionEvent.ACTION_UP, 30, 118));
		roll.getNotes(notes, lengths);
		assertEquals(-1, notes[2]);
		assertEquals(2, updates);
	}

	@Test
	public void pianoRollKeysDragTransposesTheRoll() {
		PianoRoll roll = new PianoRoll(host, null);
		roll.setChangeListener(update);
		byte[] notes = new byte[32], lengths = new byte[32];
		notes[0] = 50;
		lengths[0] = 1;
		for (int i = 1; i < 32; i++)
			notes[i] = -1;
		roll.setNotes(notes, lengths);
		PianoRollKeys keys = new PianoRollKeys(host, null);
		sized(keys, 72, 240);
		keys.attach(roll, R.drawable.piano_roll_overlay_transpose);
		keys.onTouchEvent(ev(0, 0, MotionEvent.ACTION_DOWN, 30, 200));
		// The 20 px upward drag is expected to move every note two rows, so the note at 50 becomes
		// 52.
		keys.onTouchEvent(ev(0, 50, MotionEvent.ACTION_MOVE, 30, 180)); // two rows up
		keys.onTouchEvent(ev(0, 100, MotionEvent.ACTION_UP, 30, 180));
		roll.getNotes(notes, lengths);
		assertEquals(52, notes[0]);
		assertEquals(1, updates);
	}
}
