/*
 * Drives the running app through its views and checks the audio engine behind them: tempo edits
 * through the dialog and the up/down buttons, the step clock under both audio threads, and song
 * loading from the load list. Each test starts a fresh RDApp with AppLauncher and reads its
 * results back through app.engine. Reflection reaches the private object that holds the audio
 * threads. The clock tests poll step positions in real time, so each one takes about a second and
 * needs the audio thread to be running.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.brivirex.audioio.AudioEngine;
import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class EngineAudioTest {
	/** Types a tempo into the tempo dialog opened from the mixer tab and presses OK. */
	private static void typeTempo(RDApp app, String text) {
		AppLauncher.click(app.tabMixer.findViewById(R.id.EditTempo));
		TempoDialog dialog = (TempoDialog) ShadowDialog.getLatestDialog();
		EditText field = (EditText) dialog.findViewById(R.id.Tempo);
		field.requestFocus();
		field.setText(text);
		// Sends Done from the field before OK is pressed, as a keyboard finishing the entry would.
		field.onEditorAction(EditorInfo.IME_ACTION_DONE);
		AppLauncher.click(dialog.findViewById(R.id.PositiveButton));
	}

	@Test
	public void tempoFromTheAppIsTheEnginesClampedTo20To250() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		typeTempo(app, "250");
		assertEquals(250.0f, app.engine.getTempo(), 0.0f);
		// At the 250 ceiling, Up leaves the tempo unchanged. Down then moves it by 0.1 to 249.9,
		// which is why that one float comparison has a small delta.
		AppLauncher.click(app.tabMixer.findViewById(R.id.TempoUp));
		assertEquals(250.0f, app.engine.getTempo(), 0.0f);
		AppLauncher.click(app.tabMixer.findViewById(R.id.TempoDown));
		assertEquals(249.9f, app.engine.getTempo(), 0.001f);
		typeTempo(app, "20");
		// Down at the 20 floor also stays put, and app.tempo must match the engine's value.
		AppLauncher.click(app.tabMixer.findViewById(R.id.TempoDown));
		assertEquals(20.0f, app.engine.getTempo(), 0.0f);
		assertEquals(20.0f, app.tempo, 0.0f);
	}

	/** Steps track 0 moves on in the given real time, polled as the pages poll it. */
	private static int stepsIn(RDApp app, long millis) throws InterruptedException {
		// Patterns are 16 steps long for instruments 1 and 2 and 32 for the others, so positions
		// wrap at that length.
		int length = app.engine.getChannelInstrument(0) <= 2 ? 16 : 32;
		int steps = 0, last = app.engine.getStepPosition(0);
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
			Thread.sleep(10);
			int now = app.engine.getStepPosition(0);
			// Adding length before the modulo keeps a wrapped step positive: with length 16, last
			// 14 and now 2, (2 - 14 + 16) % 16 = 4 steps.
			steps += (now - last + length) % length;
			last = now;
		}
		return steps;
	}

	/** Play runs the clock at the tempo in real time (no faster: the audio thread doesn't spin); stop holds it. */
	private static void playAndStop(RDApp app, View playPause) throws InterruptedException {
		// Four steps per beat, doubled for 32-step instruments: at 120 BPM on a 16-step track this
		// gives 120 * 4 / 60 = 8 steps per second.
		float stepsPerSecond = app.engine.getTempo() * 4 / 60 * (app.engine.getChannelInstrument(0) <= 2 ? 1 : 2);
		assertEquals(0, stepsIn(app, 200));
		AppLauncher.click(playPause);
		int steps = stepsIn(app, 800);
		// Allows half again the expected count, plus two for polling jitter. At 8 steps per second
		// over 0.8 s the limit is 8 * 0.8 * 1.5 + 2 = 11.6, so a clock running faster than real
		// time fails.
		assertTrue("steps " + steps, steps > 0 && steps <= stepsPerSecond * 0.8f * 1.5f + 2);
		AppLauncher.click(playPause);
		assertEquals(0, stepsIn(app, 300));
	}

	private static AudioEngine audio(RDApp app) {
		// The object holding the audio threads is a private RDApp field, read by name.
		return ReflectionHelpers.getField(app, "audioDevices");
	}

	@Test
	public void playAdvancesStepsAndStopHoldsThemOnOpenSL() throws Exception {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		assertTrue(audio(app).openSlThread.isAlive());
		playAndStop(app, app.tabMixer.findViewById(R.id.PlayPause));
	}

	@Test
	public void playAdvancesStepsAndStopHoldsThemOnTheJavaAudioTrackThread() throws Exception {
		// The preference is committed before start so the app reads it at launch and uses the Java
		// thread. In portrait, PlayPause sits on the activity rather than on the mixer tab.
		RuntimeEnvironment.getApplication().getSharedPreferences("RD4Prefs", Context.MODE_PRIVATE).edit().putBoolean("audioioOpenSL", false).commit();
		RDApp app = AppLauncher.start(AppLauncher.PORTRAIT);
		assertTrue(audio(app).javaThread.isAlive());
		playAndStop(app, app.findViewById(R.id.PlayPause));
	}

	@Test
	public void demoSongFromTheLoadListSetsTempoAndInstrumentsAndThePagesFollow() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		shadowOf(app).clickMenuItem(R.id.load_song);
		ListView list = AppLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// Searches the list for the demo entry by its displayed title. The test relies on that
		// entry being present.
		int prism = 0;
		while (!"Demo Song - Prism".equals(list.getItemAtPosition(prism))) prism++;
		shadowOf(list).performItemClick(prism);
		AppLauncher.run(100);
		assertEquals(110.0f, app.engine.getTempo(), 0.0f);
		assertEquals(110.0f, app.tempo, 0.0f);
		Class<?>[] pages = {PolySynth.class, EPiano.class, AnalogSynth.class, DrumMachine.class};
		for (int t = 0; t < 4; t++) {
			// Each track's instrument id must match the page class built for it, index for index.
			assertEquals(new int[] {4, 5, 3, 2}[t], app.engine.getChannelInstrument(t));
			assertSame(pages[t], app.instrumentViews[t].getClass());
		}
	}

	@Test
	public void missingSongFileFails() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		InstrumentViewBase first = app.instrumentViews[0];
		// A failed load returns false and leaves the pages untouched: track 0 keeps the same
		// object.
		assertFalse(app.loadSong("No Such Song"));
		assertSame(first, app.instrumentViews[0]);
	}
}
