/*
 * Checks the demo limits of RDApp under Robolectric. Each launch presets the earlier-launch count
 * in the RD4Prefs preferences, and the nag dialog is found among the shown dialogs by its Continue
 * view. The launch count decides whether the nag appears and how long Continue stays disabled; on
 * a single launch, play time brings the nag up as well. The dialog is driven through AppLauncher
 * clicks and timed AppLauncher.run calls.
 */
package com.brivirex.RD3XDemo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;

import com.brivirex.RD4.RDApp;
import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The demo lock: the nag screen that RDApp.initEngine shows from the sixth launch on. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	/** Starts the app as its launch number n (the "runs" count of earlier launches is n - 1). */
	private static RDApp launch(int n) {
		Context context = RuntimeEnvironment.getApplication();
		// Written with commit before the start, so the launch reads the preset count.
		context.getSharedPreferences("RD4Prefs", Context.MODE_PRIVATE).edit().putInt("runs", n - 1).commit();
		return AppLauncher.start(AppLauncher.LANDSCAPE);
	}

	/** The nag dialog if it is showing, else null. */
	private static Dialog nag() {
		// The Continue view tells the nag apart from other dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.isShowing() && d.findViewById(R.id.Continue) != null)
				return d;
		return null;
	}

	private static Button button(int id) {
		return (Button) nag().findViewById(id);
	}

	@Test
	public void fifthLaunchShowsNoNag() {
		RDApp app = launch(5);
		assertNull(nag());
		// The launch raised the stored count from 4 to 5.
		assertEquals(5, app.getSharedPreferences("RD4Prefs", Context.MODE_PRIVATE).getInt("runs", 0));
	}

	@Test
	public void sixthLaunchShowsNagThatBackCannotClose() {
		RDApp app = launch(6);
		Dialog nag = nag();
		assertNotNull(nag);
		// Back is ignored while the nag is up.
		nag.onBackPressed();
		assertTrue(nag.isShowing());
		// Launches 6 to 14 pass a countdown of 0: Continue is ready at once and closes the nag.
		AppLauncher.click(button(R.id.Continue));
		assertFalse(nag.isShowing());
		assertEquals(6, app.getSharedPreferences("RD4Prefs", Context.MODE_PRIVATE).getInt("runs", 0));
	}

	@Test
	public void continueEnablesAfterCountdown() {
		launch(30); // (30 - 15) / 3 = 5 seconds
		Dialog nag = nag();
		Button cont = button(R.id.Continue);
		assertFalse(cont.isEnabled());
		// At 3000 ms into the 5 s countdown Continue is still off; 2000 ms later it is on.
		AppLauncher.run(3000);
		assertFalse(cont.isEnabled());
		AppLauncher.run(2000);
		assertTrue(cont.isEnabled());
		AppLauncher.click(cont);
		assertFalse(nag.isShowing());
	}

	@Test
	public void buyOpensFullVersionForInstaller() {
		Context context = RuntimeEnvironment.getApplication();
		// The installer package name is set before the launch. Buy then starts ACTION_VIEW on the
		// url_full_version string.
		context.getPackageManager().setInstallerPackageName(context.getPackageName(), "com.android.vending");
		RDApp app = launch(6);
		AppLauncher.click(button(R.id.Buy));
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(app.getString(R.string.url_full_version), buy.getDataString());
		// Both buttons start an activity and leave the nag showing.
		AppLauncher.click(button(R.id.VisitHomepage));
		assertEquals(app.getString(R.string.url_homepage), shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(nag().isShowing());
	}

	/** Play time is limited too: quitting after two minutes shows the nag, and four minutes of use lock. */
	@Test
	public void playTimeLocksTheApp() {
		RDApp app = launch(1);
		// Past two minutes of play no nag shows yet. Leaving through the back key and the quit
		// dialog's positive button then brings up the nag instead of finishing the app.
		AppLauncher.run(121000);
		assertNull(nag());
		app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppLauncher.click(ShadowDialog.getLatestDialog().findViewById(R.id.PositiveButton));
		assertFalse(app.isFinishing());
		assertNotNull(nag());
		AppLauncher.click(button(R.id.Continue));
		assertNull(nag());

		// Past four minutes the nag returns by itself, with Continue disabled for 10 s.
		AppLauncher.run(241000);
		assertNotNull(nag());
		assertFalse(button(R.id.Continue).isEnabled());
		AppLauncher.run(10000);
		assertTrue(button(R.id.Continue).isEnabled());
	}
}
