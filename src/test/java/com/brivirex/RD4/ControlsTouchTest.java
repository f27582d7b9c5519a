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

/** Touches as the app receives them (RDApp.dispatchTouchEvent) drive the controls on its pages. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTouchTest {
	private RDApp app;
	private long down;

	@Before
	public void start() {
		app = AppLauncher.start(AppLauncher.LANDSCAPE);
	}

	@After
	public void leave() {
		TouchDispatcher.getInstance().clearListeners(); // the dispatcher outlives this test's views
	}

	/** Shows a page, draws a frame of the screen as the device would, and finds a control on the page. */
	private <T extends View> T onPage(int page, View pageView, Class<T> type) {
		app.showPage(page);
		AppLauncher.run(200);
		View screen = app.getWindow().getDecorView();
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		return AppLauncher.find(pageView, type);
	}

	/** Sends one touch to the activity at ms after the gesture's down, at a fraction of v's size. */
	private void touch(View v, int action, long ms, float fx, float fy) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (action == MotionEvent.ACTION_DOWN)
			down = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(down, down + ms, action, at[0] + v.getWidth() * fx, at[1] + v.getHeight() * fy, 0);
		app.dispatchTouchEvent(ev);
		ev.recycle();
	}

	private void drag(View v, float fx0, float fy0, float fx1, float fy1) {
		touch(v, MotionEvent.ACTION_DOWN, 0, fx0, fy0);
		touch(v, MotionEvent.ACTION_MOVE, 200, (fx0 + fx1) / 2, (fy0 + fy1) / 2);
		touch(v, MotionEvent.ACTION_MOVE, 250, fx1, fy1);
		touch(v, MotionEvent.ACTION_UP, 300, fx1, fy1);
	}

	@Test
	public void knobDragRaisesFxAmount() {
		Knob knob = onPage(6, app.fxRackView, Knob.class); // FX1's amount knob
		float before = app.engine.getControl(310, 0, 0);
		drag(knob, 0.5f, 0.5f, 1.5f, 0.5f); // the overlay follows the finger across
		System.out.println("knob listener " + knob.changeListener + " id " + knob.getId() + " " + Id.FxAmountKnob + " w " + knob.getWidth());
		for (int c = 300; c < 320; c++) System.out.print(app.engine.getControl(c, 0, 0) + " ");
		System.out.println("knob " + before + " -> " + app.engine.getControl(310, 0, 0));
		assertTrue(app.engine.getControl(310, 0, 0) > before);
	}

	@Test
	public void sliderDragSetsChannelLevel() {
		Slider slider = onPage(0, app.mixer, Slider.class);
		float before = app.engine.getControl(10, 0, 0);
		drag(slider, 0.5f, 0.9f, 0.5f, 0.6f);
		System.out.println("slider " + before + " -> " + app.engine.getControl(10, 0, 0));
		assertTrue(app.engine.getControl(10, 0, 0) > before);
	}

	@Test
	public void xyControlSetsFxControls() {
		XYControl xy = onPage(6, app.fxRackView, XYControl.class);
		drag(xy, 0.5f, 0.5f, 0.25f, 0.75f);
		System.out.println("xy " + app.engine.getControl(312, 0, 0) + " " + app.engine.getControl(311, 0, 0));
		assertEquals(0.25f, app.engine.getControl(312, 0, 0), 0.02f);
		assertEquals(0.25f, app.engine.getControl(311, 0, 0), 0.02f);
	}

	@Test
	public void threeTapsSetTheTempo() {
		AppLauncher.click(app.findViewById(Id.TapTempo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View tap = dialog.findViewById(Id.TapButton);
		int[] at = new int[2];
		tap.getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < 3; i++) {
			long when = t + i * 500;
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
				MotionEvent ev = MotionEvent.obtain(when, when + 50 * action, action, at[0] + 10, at[1] + 10, 0);
				dialog.dispatchTouchEvent(ev);
				ev.recycle();
			}
		}
		AppLauncher.click(dialog.findViewById(Id.PositiveButton));
		assertEquals(120f, app.engine.getTempo(), 0.01f);
	}

	@Test
	public void pianoRollNoteReachesThePattern() {
		int track = 0;
		while (!(app.instrumentViews[track] instanceof AnalogSynth))
			track++;
		app.showPage(track + 2);
		AppLauncher.click(app.instrumentViews[track].getTabBase().findViewById(Id.EditPattern));
		PianoRoll roll = onPage(track + 2, app.instrumentViews[track], PianoRoll.class);
		byte[] notes = new byte[32], lengths = new byte[32];
		app.engine.getSynthPattern(track, app.engine.getSelectedBank(track), 0, notes, lengths);
		System.out.println("pattern " + java.util.Arrays.toString(notes));
		drag(roll, 4.5f / 32, 23.5f / 24, 7.5f / 32, 23.5f / 24); // from step 4 to 7 on the bottom row
		app.engine.getSynthPattern(track, app.engine.getSelectedBank(track), 0, notes, lengths);
		System.out.println("pattern " + java.util.Arrays.toString(notes) + java.util.Arrays.toString(lengths));
		assertEquals(48, notes[4]);
		assertEquals(4, lengths[4]);
	}

	@Test
	public void keyDownSoundsAndUpReleasesNote() {
		int track = 0;
		while (!(app.instrumentViews[track] instanceof AnalogSynth))
			track++;
		KeysMultitouch keys = onPage(track + 2, app.instrumentViews[track], KeysMultitouch.class);
		byte[] held = new byte[8];
		touch(keys, MotionEvent.ACTION_DOWN, 0, 0.01f, 0.9f);
		assertEquals(1, app.engine.getCurrentNotes(track, held));
		System.out.println("key " + held[0] + " octave " + keys.octave);
		touch(keys, MotionEvent.ACTION_UP, 100, 0.01f, 0.9f);
		assertEquals(0, app.engine.getCurrentNotes(track, held));
	}
}
