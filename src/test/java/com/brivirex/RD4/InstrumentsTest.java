/*
 * Exercises the instrument pages end to end: a change made by touch, knob or popup must reach the
 * engine, and a cut/paste through the tab's menu must reload the page from the engine's pattern. A
 * fresh landscape app starts before every test, after the shared TouchDispatcher is cleared.
 * Helpers open a page, send a tap, pick a menu item, drive the amount dialog or choose a popup
 * entry, and run the main looper afterwards so the UI settles. The copy, cut, paste order matters:
 * cut clears the pattern and paste restores what copy saved, which checks the page-engine link
 * both ways.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivirex.controls.BeatButton;
import com.brivirex.controls.KeysMultitouch;
import com.brivirex.controls.Knob;
import com.brivirex.controls.PianoRoll;
import com.brivirex.controls.StepButton;
import com.brivirex.launcher.AppLauncher;
import com.brivirex.utils.TouchDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * The instrument pages as RDApp builds them (start lineup, demo song 0: Bassline, Beats, Analog, E-Piano): steps
 * and notes set on a page reach the engine's pattern and come back when the tab reloads it; the
 * tab menus' transpose/shift dialogs; the instrument, bank, pattern, pattern mode and FX popups.
 */
@RunWith(RobolectricTestRunner.class)
public class InstrumentsTest {
	/**
	 * Set by start before each test. The pattern select test replaces it with a portrait app.
	 */
	private RDApp app;

	@Before
	public void start() {
		// TouchDispatcher is a singleton that outlives each app, so without this it would still
		// hold listeners on views from an earlier test.
		TouchDispatcher.getInstance().clearListeners(); // listeners of an earlier test's views
		app = AppLauncher.start(AppLauncher.LANDSCAPE);
	}

	private InstrumentViewBase page(int track) {
		// Instrument pages come after two fixed pages, so track 0 is page 2. The 200 ms run lets
		// the page build before it is returned.
		app.showPage(track + 2);
		AppLauncher.run(200);
		return app.instrumentViews[track];
	}

	private void touch(View v, float fx, float fy) {
		long t = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make a tap. fx and fy give the point as
		// fractions of the view's width and height.
		AppLauncher.touch(app, v, MotionEvent.ACTION_DOWN, t, t, fx, fy);
		AppLauncher.touch(app, v, MotionEvent.ACTION_UP, t, t, fx, fy);
		AppLauncher.run(100);
	}

	/** Picks an item of the tab's own menu, as its menu button and popup menu do. */
	private void menu(InstrumentViewBase page, int item) {
		AppLauncher.click(page.getTabBase().findViewById(R.id.MenuButton));
		// performIdentifierAction returns false when no item has that id, so a missing menu entry
		// fails here.
		assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0));
		AppLauncher.run(100);
	}

	/** Opens the amount dialog of a menu item, raises the amount by steps and confirms. */
	private void amount(InstrumentViewBase page, int item, int steps) {
		menu(page, item);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Each Inc click raises the amount by one step. OK must then close the dialog.
		for (int i = 0; i < steps; i++)
			AppLauncher.click(dialog.findViewById(R.id.Inc));
		AppLauncher.click(dialog.findViewById(R.id.PositiveButton));
		assertFalse(dialog.isShowing());
	}

	private static void pick(PopupWindow popup, int id) {
		AppLauncher.click(popup.getContentView().findViewById(id));
		// Choosing an entry must also dismiss the popup.
		assertFalse(popup.isShowing());
	}

	@Test
	public void basslineStepNoteReachesThePatternAndComesBackOnReload() {
		InstrumentViewBase bass = page(0);
		StepButton step = (StepButton) bass.findViewById(R.id.StepButton3);
		// Step 3 is selected first so the following key tap sets that step's note.
		AppLauncher.click(step);
		// With seven white keys across the width, x = 0.5/7 is the centre of the first key. The
		// engine stores note 60 for it at step 3.
		touch(AppLauncher.find(bass, KeysMultitouch.class), 0.5f / 7, 0.9f); // first white key: C
		byte[] notes = new byte[16], flags = new byte[16];
		app.engine.getRDPattern(0, 0, 0, notes, flags);
		assertEquals(60, notes[3]);
		// showIcon follows whether the step holds a note: it is set now, cleared by cut and back
		// after paste, each time reloaded from the engine.
		assertTrue(step.showIcon);
		menu(bass, R.id.pattern_copy);
		menu(bass, R.id.pattern_cut);
		assertFalse(step.showIcon);
		menu(bass, R.id.pattern_paste);
		assertTrue(step.showIcon);
	}

	@Test
	public void drumMachineBeatReachesThePatternAndComesBackOnReload() {
		InstrumentViewBase drums = page(1);
		// the default kit is loaded when the page shows: its channel names label the buttons
		assertEquals("808", app.engine.getBeatKitName(1));
		assertEquals("Snare", ((TextView) drums.findViewById(R.id.SelectChan1)).getText().toString());
		// Channel 1 is selected first, so the beat button writes that channel's step 5, which the
		// engine then reports as 127.
		AppLauncher.click(drums.findViewById(R.id.SelectChan1));
		BeatButton beat = (BeatButton) drums.findViewById(R.id.StepButton5);
		AppLauncher.click(beat);
		assertEquals(127, app.engine.getBeatStep(1, 0, 0, 1, 5));
		// The button's state is 2 once the beat is set and 0 after cut, so it tracks the engine's
		// pattern.
		assertEquals(2, beat.state);
		menu(drums, R.id.pattern_copy);
		menu(drums, R.id.pattern_cut);
		assertEquals(0, beat.state);
		menu(drums, R.id.pattern_paste);
		assertEquals(2, beat.state);
	}

	/** Each kind's knob, turned as its overlay turns it, sets that kind's engine control. */
	@Test
	public void instrumentKnobsReachTheEngine() {
		// Three parallel arrays indexed together: the instrument kind, the knob on its page, and
		// the engine control number that knob drives.
		int[] kinds = { 1, 2, 3, 4, 5 };
		int[] knobs = { R.id.KnobCutOff, R.id.KnobLevelChan0, R.id.KnobCutOff, R.id.KnobCutOff, R.id.KnobRelease };
		int[] controls = { 100, 202, 440, 540, 600 };
		for (int k = 0; k < kinds.length; k++) {
			// Changing track 0's kind rebuilds its page, so the knob is looked up again each
			// round.
			app.setChannelInstrument(0, kinds[k], true);
			Knob knob = (Knob) page(0).findViewById(knobs[k]);
			knob.setPosition(0.3f);
			assertEquals(0.3f, app.engine.getControl(controls[k], 0, 0), 0.001f);
		}
	}

	/** Analog, Poly and E-Piano on track 0, in edit mode: a note set on the piano roll, reloaded by cut and paste. */
	@Test
	public void synthPianoRollNoteReachesThePatternAndComesBackOnReload() {
		byte[] notes = new byte[32], lengths = new byte[32];
		for (int kind = 3; kind <= 5; kind++) {
			PianoRoll roll = editRoll(kind);
			// x = 4.5/32 is the centre of step 4 of 32, and y = 23.5/24 is the centre of the last
			// of 24 rows, which the engine stores as note 48.
			touch(roll, 4.5f / 32, 23.5f / 24); // step 4, bottom row
			app.engine.getSynthPattern(0, 0, 0, notes, lengths);
			assertEquals("kind " + kind, 48, notes[4]);
			InstrumentViewBase synth = app.instrumentViews[0];
			menu(synth, R.id.pattern_copy);
			menu(synth, R.id.pattern_cut);
			roll.getNotes(notes, lengths);
			// After cut, the roll reads back -1 at step 4, the empty value.
			assertEquals("kind " + kind, -1, notes[4]);
			menu(synth, R.id.pattern_paste);
			roll.getNotes(notes, lengths);
			assertEquals("kind " + kind, 48, notes[4]);
		}
	}

	@Test
	public void synthMenuTransposesAndShiftsThroughTheAmountDialog() {
		byte[] notes = new byte[32], lengths = new byte[32];
		for (int kind = 3; kind <= 5; kind++) {
			PianoRoll roll = editRoll(kind);
			touch(roll, 4.5f / 32, 23.5f / 24);
			InstrumentViewBase synth = app.instrumentViews[0];
			// Two Inc steps transpose 48 to 50, both in the engine and on the roll.
			amount(synth, R.id.pattern_transpose, 2);
			app.engine.getSynthPattern(0, 0, 0, notes, lengths);
			assertEquals("kind " + kind, 50, notes[4]);
			roll.getNotes(notes, lengths);
			assertEquals("kind " + kind, 50, notes[4]);
			// One shift step moves the note from step 4 to step 5.
			amount(synth, R.id.sequence_shift, 1);
			app.engine.getSynthPattern(0, 0, 0, notes, lengths);
			assertEquals("kind " + kind, 50, notes[5]);
			roll.getNotes(notes, lengths);
			assertEquals("kind " + kind, 50, notes[5]);
		}
	}

	/** Puts the instrument kind on track 0 (a fresh pattern), shows its page in edit mode and returns its piano roll. */
	private PianoRoll editRoll(int kind) {
		// Page 0 is shown before the kind changes, and page(0) then opens the rebuilt page.
		// EditPattern puts it in the mode that holds the piano roll.
		app.showPage(0);
		app.setChannelInstrument(0, kind, true);
		InstrumentViewBase synth = page(0);
		AppLauncher.click(synth.getTabBase().findViewById(R.id.EditPattern));
		return AppLauncher.find(synth, PianoRoll.class);
	}

	@Test
	public void instrumentSelectPopupChangesTheTrackAndOpensTheCurrentOnesPage() {
		View anchor = app.mixer.findViewById(R.id.InstrumentSelect); // track 0's strip
		// Picking a kind in the mixer's popup changes track 0 but stays on page 0. Picking the
		// current kind again opens its page, 0 + 2 = 2.
		pick(AppLauncher.press(anchor), R.id.SelectDrumMachine);
		assertEquals(2, app.engine.getChannelInstrument(0));
		assertTrue(app.instrumentViews[0] instanceof DrumMachine);
		assertEquals(0, app.currentPage);
		pick(AppLauncher.press(anchor), R.id.SelectDrumMachine);
		assertEquals(2, app.currentPage);
	}

	@Test
	public void bankAndPatternModePopupsSelectForTheTrack() {
		InstrumentTabBase tab = page(0).getTabBase();
		Button bank = (Button) tab.findViewById(R.id.BankSelect);
		// Bank B is index 1, and the button shows its letter.
		pick(AppLauncher.press(bank), R.id.SwitchBankB);
		assertEquals(1, app.engine.getSelectedBank(0));
		assertEquals("B", bank.getText().toString());
		PopupWindow modes = AppLauncher.press(tab.findViewById(R.id.PatternMode));
		pick(modes, R.id.PatternMode1_4);
		// Mode 1/4 is stored as 3.
		assertEquals(3, app.engine.getPatternMode(0));
		View modeAnchor = tab.findViewById(R.id.PatternMode);
		modes = AppLauncher.press(modeAnchor);
		// When reopened, the popup marks the current mode as selected.
		assertTrue(modes.getContentView().findViewById(R.id.PatternMode1_4).isSelected());
		// a press on the anchor closes it: the popup takes it as a touch outside, then the anchor gets it
		long t = SystemClock.uptimeMillis();
		// A press on the anchor reaches the popup first as ACTION_OUTSIDE and then the anchor as
		// ACTION_DOWN. The popup must end up closed rather than reopened.
		modes.getContentView().getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_OUTSIDE, 2, 2, 0));
		modeAnchor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		assertFalse(modes.isShowing());
	}

	@Test
	public void patternSelectPopupSelectsPatternBankAndMode() {
		// Restarts in portrait, whose tab carries the PatternSelect button used here.
		app = AppLauncher.start(AppLauncher.PORTRAIT);
		Button anchor = (Button) app.instrumentViews[0].getTabBase().findViewById(R.id.PatternSelect);
		pick(AppLauncher.press(anchor), R.id.SwitchPattern3);
		assertEquals(2, app.engine.getSelectedPattern(0));
		pick(AppLauncher.press(anchor), R.id.SwitchBankB);
		assertEquals(1, app.engine.getSelectedBank(0));
		// Pattern 3 was stored as index 2, and the label joins the bank letter to the 1-based
		// pattern number.
		assertEquals("B3", anchor.getText().toString());
		pick(AppLauncher.press(anchor), R.id.PatternModeRandom4);
		// The random-of-4 mode is stored as -4.
		assertEquals(-4, app.engine.getPatternMode(0));
	}

	@Test
	public void fxAssignPopupAssignsAnEffectToADrumChannel() {
		InstrumentViewBase drums = page(1);
		Button fx = (Button) drums.findViewById(R.id.FxChan2);
		AppLauncher.click(fx);
		// The FX popup is found as the application's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof FxAssignPopup && popup.isShowing());
		pick(popup, R.id.SwitchFx3);
		// Entry Fx3 stores 3 in control 210, read with arguments 1 and 2 for drum track 1 and
		// channel 2.
		assertEquals(3f, app.engine.getControl(210, 1, 2), 0f);
		AppLauncher.run(100); // the page's next tick shows it
		assertEquals("Fx3", fx.getText().toString());
	}
}
