/*
 * Feeds synthetic MotionEvents through the activity to the knob, slider, XY control, tap button,
 * piano roll and keyboard, and checks what reaches the engine. onPage shows a page and draws the
 * screen once before looking up a control. touch, drag and fingers build the events; the down
 * field holds the gesture's down time so that every event of a gesture shares it. The touch
 * dispatcher's listeners are cleared after each test.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.controls.KeysMultitouch;
import com.brivirex.controls.Knob;
import com.brivirex.controls.PianoRoll;
import com.brivirex.controls.Slider;
import com.brivirex.controls.XYControl;
import com.brivirex.launcher.AppLauncher;
import com.brivirex.utils.TouchDispatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Touches as the screen hands them to the app (RDApp.dispatchTouchEvent) drive the controls on its pages. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTouchTest {
	private RDApp app;
	/**
	 * Down time of the current gesture, set on each ACTION_DOWN through touch.
	 */
	private long down;

	@Before
	public void start() {
		app = AppLauncher.start(AppLauncher.LANDSCAPE);
	}

	@After
	public void leave() {
		TouchDispatcher.getInstance().clearListeners(); // the dispatcher outlives this test's views
	}

	/** Shows a page, draws one frame of the screen as the device does, and finds a control on the page. */
	private <T extends View> T onPage(int page, View pageView, Class<T> type) {
		// The control is searched for only within pageView, so a control of the same type on
		// another page is not picked.
		app.showPage(page);
		AppLauncher.run(200);
		View screen = app.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		return AppLauncher.find(pageView, type);
	}

	/** One touch at ms after the gesture's down, at a fraction of v's size. */
	private void touch(View v, int action, long ms, float fx, float fy) {
		// Only ACTION_DOWN starts a new gesture time; later events keep it and add ms to it.
		if (action == MotionEvent.ACTION_DOWN)
			down = SystemClock.uptimeMillis();
		AppLauncher.touch(app, v, action, down, down + ms, fx, fy);
	}

	private void drag(View v, float fx0, float fy0, float fx1, float fy1) {
		// Four events: down at the start, a move at the midpoint after 200 ms, a move to the end
		// at 250 ms and the up at 300 ms.
		touch(v, MotionEvent.ACTION_DOWN, 0, fx0, fy0);
		touch(v, MotionEvent.ACTION_MOVE, 200, (fx0 + fx1) / 2, (fy0 + fy1) / 2);
		touch(v, MotionEvent.ACTION_MOVE, 250, fx1, fy1);
		touch(v, MotionEvent.ACTION_UP, 300, fx1, fy1);
	}

	/**
	 * Index of the first instrument view of that class; one must exist, or the loop runs past the
	 * array.
	 */
	private int track(Class<?> instrument) {
		int track = 0;
		while (!instrument.isInstance(app.instrumentViews[track]))
			track++;
		return track;
	}

	@Test
	public void knobDragSetsFxAmount() {
		Knob knob = onPage(6, app.fxRackView, Knob.class); // FX1's amount knob
		assertEquals(0f, app.engine.getControl(310, 0, 0), 0f);
		drag(knob, 0.5f, 0.5f, 1.5f, 0.5f); // one knob width (its 48 px frame) sideways, smoothed
		// A drag of one whole knob width moves the amount only part of the way, about 0.148,
		// within 0.005.
		assertEquals(0.148f, app.engine.getControl(310, 0, 0), 0.005f);
	}

	@Test
	public void sliderDragSetsChannelLevel() {
		Slider slider = onPage(0, app.mixer, Slider.class);
		float before = app.engine.getControl(10, 0, 0);
		// Dragging up a tenth of the slider's height raises the level by more than 0.05 but keeps
		// it below 1.
		drag(slider, 0.5f, 0.5f, 0.5f, 0.4f);
		float after = app.engine.getControl(10, 0, 0);
		assertTrue(before + " -> " + after, after > before + 0.05f && after < 1f);
	}

	@Test
	public void xyControlSetsFxControls() {
		XYControl xy = onPage(6, app.fxRackView, XYControl.class);
		// Moving from the centre to (0.25, 0.75) of the control sets control 312 to x = 0.25 and
		// control 311 to 1 - 0.75 = 0.25.
		drag(xy, 0.5f, 0.5f, 0.25f, 0.75f);
		assertEquals(0.25f, app.engine.getControl(312, 0, 0), 0.02f); // x
		assertEquals(0.25f, app.engine.getControl(311, 0, 0), 0.02f); // 1 - y
	}

	@Test
	public void threeTapsSetTheTempo() {
		AppLauncher.click(app.findViewById(R.id.TapTempo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View tap = dialog.findViewById(R.id.TapButton);
		int[] at = new int[2];
		tap.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Three taps 500 ms apart give 2 beats in 1000 ms, so TapButton reports 120 BPM, which the
		// PositiveButton applies to the engine.
		for (int i = 0; i < 3; i++) {
			long when = t + i * 500;
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				// ACTION_DOWN is 0 and ACTION_UP is 1, so each down lands at when and its up 50 ms
				// later, 10 px inside the button.
				MotionEvent ev = MotionEvent.obtain(when, when + 50 * action, action, at[0] + 10, at[1] + 10, 0);
				dialog.dispatchTouchEvent(ev);
				ev.recycle();
			}
		}
		AppLauncher.click(dialog.findViewById(R.id.PositiveButton));
		assertEquals(120f, app.engine.getTempo(), 0.01f);
	}

	@Test
	public void pianoRollNoteReachesThePattern() {
		int track = track(AnalogSynth.class);
		app.showPage(track + 2);
		// The pattern editor is opened on the synth's tab before onPage looks for the roll.
		AppLauncher.click(app.instrumentViews[track].getTabBase().findViewById(R.id.EditPattern));
		PianoRoll roll = onPage(track + 2, app.instrumentViews[track], PianoRoll.class);
		// Quantize off: the down on step 4 places a one-step note at lowestNote 48 on the bottom
		// row, and the end drag to step 7 makes it 4 steps long.
		drag(roll, 4.5f / 32, 23.5f / 24, 7.5f / 32, 23.5f / 24); // steps 4 to 7 on the bottom row
		byte[] notes = new byte[32], lengths = new byte[32];
		// The roll reports only at ACTION_UP, so the pattern is read back from the engine
		// afterwards, from the selected bank, pattern 0.
		app.engine.getSynthPattern(track, app.engine.getSelectedBank(track), 0, notes, lengths);
		assertEquals(48, notes[4]);
		assertEquals(4, lengths[4]);
	}

	@Test
	public void keysSoundSlideAndRelease() {
		int track = track(AnalogSynth.class);
		KeysMultitouch keys = onPage(track + 2, app.instrumentViews[track], KeysMultitouch.class);
		byte[] held = new byte[8];
		touch(keys, MotionEvent.ACTION_DOWN, 0, 0.05f, 0.9f); // first white key
		// One note sounds, octave * 12 for the first white key, and a slide moves it to the D two
		// semitones up.
		assertEquals(1, app.engine.getCurrentNotes(track, held));
		assertEquals(keys.octave * 12, held[0]);
		touch(keys, MotionEvent.ACTION_MOVE, 100, 0.15f, 0.9f); // slides onto the second: D
		assertEquals(1, app.engine.getCurrentNotes(track, held));
		assertEquals(keys.octave * 12 + 2, held[0]);
		touch(keys, MotionEvent.ACTION_UP, 200, 0.15f, 0.9f);
		assertEquals(0, app.engine.getCurrentNotes(track, held));
	}

	/** Fingers firstId, firstId + 1, ... at fractions of v's width on its keys row, in one event. */
	private void fingers(View v, int action, long ms, int firstId, float... fx) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[fx.length];
		MotionEvent.PointerCoords[] where = new MotionEvent.PointerCoords[fx.length];
		for (int i = 0; i < fx.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = firstId + i;
			where[i] = new MotionEvent.PointerCoords();
			where[i].x = at[0] + v.getWidth() * fx[i];
			where[i].y = at[1] + v.getHeight() * 0.9f;
		}
		// Multi-pointer obtain: every pointer shares the y at 0.9 of the view's height, and event
		// time is down + ms, so these events join the gesture that touch began.
		MotionEvent ev = MotionEvent.obtain(down, down + ms, action, fx.length, ids, where, 0, 0, 1, 1, 0, 0, 0, 0);
		app.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void keysLetGoOfEveryNote() {
		int track = track(AnalogSynth.class); // replace mode: the newest finger's note sounds
		KeysMultitouch keys = onPage(track + 2, app.instrumentViews[track], KeysMultitouch.class);
		byte[] held = new byte[8];
		touch(keys, MotionEvent.ACTION_DOWN, 0, 0.05f, 0.9f);
		// Pointer index 1 sits in the shifted index bits: a second finger, id 1, goes down at 0.35
		// while id 0 stays at 0.05.
		fingers(keys, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 0, 0.05f, 0.35f);
		// With no index bits, ACTION_POINTER_UP lifts the pointer at index 0, the first finger.
		fingers(keys, MotionEvent.ACTION_POINTER_UP, 100, 0, 0.05f, 0.35f); // the first finger lifts
		// The last finger, id 1, lifts alone; no note may be left sounding.
		fingers(keys, MotionEvent.ACTION_UP, 150, 1, 0.35f);
		assertEquals(0, app.engine.getCurrentNotes(track, held));
		touch(keys, MotionEvent.ACTION_DOWN, 0, 0.95f, 0.9f); // slides off the last key, past the edge
		touch(keys, MotionEvent.ACTION_MOVE, 100, 1.05f, 0.9f);
		// Sliding past the right edge sounds no note.
		assertEquals(0, app.engine.getCurrentNotes(track, held));
		touch(keys, MotionEvent.ACTION_UP, 200, 1.05f, 0.9f);
		touch(keys, MotionEvent.ACTION_DOWN, 0, 0.05f, 0.9f);
		touch(keys, MotionEvent.ACTION_CANCEL, 100, 0.05f, 0.9f); // the system takes the gesture
		assertEquals(0, app.engine.getCurrentNotes(track, held));
		touch(keys, MotionEvent.ACTION_DOWN, 0, 0.15f, 0.9f); // the next gesture plays
		// After a cancel, the next gesture plays normally, sounding D at octave * 12 + 2.
		assertEquals(1, app.engine.getCurrentNotes(track, held));
		assertEquals(keys.octave * 12 + 2, held[0]);
		touch(keys, MotionEvent.ACTION_UP, 100, 0.15f, 0.9f);
	}
}
