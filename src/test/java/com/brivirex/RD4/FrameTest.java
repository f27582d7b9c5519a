/*
 * Checks the activity frame: back-key handling, the low-latency audio question asked before audio
 * starts, and the pager that keeps the tab flipper in step with the visible page. A shadow of the
 * hidden AudioSystem class fakes the output sampling rate. The package manager shadow reports the
 * low-latency feature, so the question is shown.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;

import android.app.Dialog;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.ViewFlipper;

import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {
	private static void press(Dialog dialog, int buttonId) {
		AppLauncher.click(dialog.findViewById(buttonId));
	}

	@Test
	public void backKeyOnFirstPageAsksToQuitAndYesFinishes() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// On page 0 the back key is consumed and opens the quit dialog instead of finishing at
		// once; only the positive button finishes.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog quit = ShadowDialog.getLatestDialog();
		assertTrue(quit.isShowing());
		assertFalse(app.isFinishing());
		press(quit, R.id.PositiveButton);
		assertTrue(app.isFinishing());
	}

	@Test
	public void backKeyOnAnotherPageReturnsToFirstPage() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// From any other page, back returns to page 0 without asking.
		app.showPage(6);
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(0, app.currentPage);
		assertFalse(app.isFinishing());
	}

	/** A device whose audio output runs at 44100 Hz, the rate the low-latency check asks for. */
	@Implements(className = "android.media.AudioSystem", isInAndroidSdk = false)
	public static class LowLatencyOutput {
		@Implementation
		protected static int getPrimaryOutputSamplingRate() {
			return 44100;
		}
	}

	@Test
	@Config(shadows = LowLatencyOutput.class)
	public void lowLatencyQuestionAnswersAreStored() {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_AUDIO_LOW_LATENCY, true);
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RD4Prefs", 0);
		// These are parallel arrays: Positive stores low latency on and stops asking, Negative
		// stores it off and stops asking, and Neutral stores it on and keeps asking.
		int[] answers = { R.id.PositiveButton, R.id.NegativeButton, R.id.NeutralButton };
		boolean[] lowLatency = { true, false, true };
		boolean[] askAgain = { false, false, true };
		for (int i = 0; i < answers.length; i++) {
			// The flag is set again each round, since an earlier answer may have cleared it and
			// the question would then not be shown.
			prefs.edit().putBoolean("audioioLowLatencySetup", true).commit();
			RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
			assertFalse(app.audioStarted);
			Dialog dialog = ShadowDialog.getLatestDialog();
			press(dialog, answers[i]);
			AppLauncher.run(1000);
			assertFalse(dialog.isShowing());
			// Each default is the opposite of the expected value, so a missing key fails rather
			// than passing by default.
			assertEquals(lowLatency[i], prefs.getBoolean("audioioLowLatency", !lowLatency[i]));
			assertEquals(askAgain[i], prefs.getBoolean("audioioLowLatencySetup", !askAgain[i]));
			// Audio starts after the answer, and the question is not asked again this session.
			assertTrue(app.audioStarted);
			assertSame(dialog, ShadowDialog.getLatestDialog());
			// Finished before the next round so that round's start builds its own activity.
			app.finish();
		}
	}

	@Test
	public void pagingShowsTheMatchingPage() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		ViewPager pager = (ViewPager) app.findViewById(R.id.Views);
		ViewFlipper tabs = (ViewFlipper) app.findViewById(R.id.Tabs);
		assertEquals(7, pager.getAdapter().getCount());
		// Instrument pages begin at 2, so page 3 is track 1 and its tab becomes the flipper's
		// current view.
		pager.setCurrentItem(3);
		AppLauncher.run(100);
		assertEquals(3, app.currentPage);
		assertSame(app.instrumentViews[1].getTabBase(), tabs.getCurrentView());
		pager.setCurrentItem(1);
		AppLauncher.run(100);
		assertEquals(1, app.currentPage);
		// Page 1 is not an instrument page and shows the flipper's first child.
		assertEquals(0, tabs.getDisplayedChild());
	}
}
