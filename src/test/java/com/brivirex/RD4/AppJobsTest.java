/*
 * Runs whole-app jobs of RDApp under Robolectric through AppLauncher: starting in each
 * orientation, mixer and sequencer buttons, the song list, menus, preferences, the tempo dialog
 * and the FX rack. Each test starts the app fresh, acts through clicks, menu items and shadow
 * dialogs, then checks the engine's controls and the views. AppLauncher.run lets timed work
 * proceed, which is needed after a rotation, after a song load and between an engine change and
 * its display.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.brivirex.controls.Knob;
import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	/**
	 * Relies on the song list being the most recently shown dialog.
	 */
	private static ListView openSongList(RDApp app) {
		assertTrue(shadowOf(app).clickMenuItem(R.id.load_song));
		return AppLauncher.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
	}

	@Test
	public void startsInBothFormsAndFollowsARotation() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// A landscape start gives the tablet layout with the MixerTabsPanel, and the page pager
		// starts on page 0 with the mixer visible.
		assertTrue(app.tabletLayout);
		assertTrue(app.pageController instanceof MixerTabsPanel);
		assertEquals(0, ((ViewPager) app.findViewById(R.id.Views)).getCurrentItem());
		assertTrue(app.mixer.isShown());

		// The qualifiers change first, then the app is told of the new configuration. The 100 ms
		// run lets the relayout finish, leaving the MixerTransportPanel and a single child in
		// Rack.
		RuntimeEnvironment.setQualifiers(AppLauncher.PORTRAIT);
		app.onConfigurationChanged(app.getResources().getConfiguration());
		AppLauncher.run(100);
		assertFalse(app.tabletLayout);
		assertTrue(app.pageController instanceof MixerTransportPanel);
		assertEquals(1, ((FrameLayout) app.findViewById(R.id.Rack)).getChildCount());

		// A fresh portrait start ends in the same state as the rotation.
		app = AppLauncher.start(AppLauncher.PORTRAIT);
		assertFalse(app.tabletLayout);
		assertTrue(app.pageController instanceof MixerTransportPanel);
		assertTrue(app.mixer.isShown());
		assertEquals(1, ((FrameLayout) app.findViewById(R.id.Rack)).getChildCount());
	}

	@Test
	public void mixerSoloMutesTheOthersAndFxAssignToggles() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// Each channel's strip is the first child of its mixer frame.
		int[] frames = { R.id.MixerChan0, R.id.MixerChan1, R.id.MixerChan2, R.id.MixerChan3 };
		View[] strips = new View[4];
		for (int ch = 0; ch < 4; ch++)
			strips[ch] = ((ViewGroup) app.mixer.findViewById(frames[ch])).getChildAt(0);
		// Soloing channel 2 makes the engine's control 11 read 1 on the three other channels and 0
		// on channel 2.
		AppLauncher.click(strips[2].findViewById(R.id.SoloButton));
		for (int ch = 0; ch < 4; ch++)
			assertEquals(ch == 2 ? 0f : 1f, app.engine.getControl(11, ch, 0), 0f);
		// A second press clears control 11 on all four channels.
		AppLauncher.click(strips[2].findViewById(R.id.SoloButton));
		for (int ch = 0; ch < 4; ch++)
			assertEquals(0f, app.engine.getControl(11, ch, 0), 0f);
		// muting three channels by hand lights the open channel's solo
		for (int ch : new int[] { 0, 1, 3 })
			AppLauncher.click(strips[ch].findViewById(R.id.MuteButton));
		assertTrue(strips[2].findViewById(R.id.SoloButton).isSelected());

		// AssignFx3 toggles channel 0's control 20 between 3 and 0, and the button's selected
		// state follows.
		View assign = strips[0].findViewById(R.id.AssignFx3);
		AppLauncher.click(assign);
		assertEquals(3f, app.engine.getControl(20, 0, 0), 0f);
		assertTrue(assign.isSelected());
		AppLauncher.click(assign);
		assertEquals(0f, app.engine.getControl(20, 0, 0), 0f);
	}

	@Test
	public void sequencerSelectsBanksAndPatternsAndProgramsTheSong() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// Buttons count from 1 and the engine from 0: Pattern3 selects pattern 2, and BankB
		// selects bank 1.
		app.showPage(1);
		View strip = ((ViewGroup) app.sequencer.findViewById(R.id.SequencerChan0)).getChildAt(0);
		AppLauncher.click(strip.findViewById(R.id.Pattern3));
		AppLauncher.click(strip.findViewById(R.id.BankB));
		assertEquals(2, app.engine.getSelectedPattern(0));
		assertEquals(1, app.engine.getSelectedBank(0));
		assertTrue(strip.findViewById(R.id.Pattern3).isSelected());
		// a pattern the engine picks by itself shows on the next tick
		View beats = ((ViewGroup) app.sequencer.findViewById(R.id.SequencerChan1)).getChildAt(0);
		// Pattern index 5 picked in the engine shows as Pattern6 once 100 ms have run.
		app.engine.selectPattern(1, 5);
		AppLauncher.run(100);
		assertTrue(beats.findViewById(R.id.Pattern6).isSelected());

		// Song mode on, the song length goes up to 2, and Pattern5 stores pattern 4 at song step
		// 0.
		AppLauncher.click(app.sequencer.findViewById(R.id.SongMode));
		assertTrue(app.engine.getSongMode());
		AppLauncher.click(app.sequencer.findViewById(R.id.SongLengthUp));
		assertEquals(2, app.engine.getSongLength());
		// in song mode a pattern press programs the current song step
		AppLauncher.click(strip.findViewById(R.id.Pattern5));
		// Step 1 shows its own pattern; back on step 0 the stored pattern reads 4 again.
		AppLauncher.click(app.sequencer.findViewById(R.id.SongPosUp));
		assertEquals(1, app.engine.getSongPos());
		assertNotEquals(4, app.engine.getSelectedPattern(0));
		AppLauncher.click(app.sequencer.findViewById(R.id.SongPosDown));
		assertEquals(0, app.engine.getSongPos());
		assertEquals(4, app.engine.getSelectedPattern(0));
	}

	@Test
	public void smallScreenGetsMessageAndOkFinishes() {
		// On a small screen no engine is created, a message dialog shows, and its NegativeButton
		// finishes the activity.
		RDApp app = AppLauncher.start("w480dp-h320dp-small-land");
		assertNull(app.engine);
		Dialog message = ShadowDialog.getLatestDialog();
		assertTrue(message.isShowing());
		AppLauncher.click(message.findViewById(R.id.NegativeButton));
		assertTrue(app.isFinishing());
	}

	@Test
	public void loadSongListsNewSongThenDemoSongsAndNewSongResetsLineup() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		ListView songs = openSongList(app);
		// The list holds New Song followed by every demo song name, so its count is one more than
		// demoSongNames.
		assertEquals(1 + RDApp.demoSongNames.length, songs.getCount());
		assertEquals("New Song", songs.getItemAtPosition(0));
		assertEquals("Demo Song - Bar25", songs.getItemAtPosition(1));
		assertEquals("Demo Song - Void Minimal", songs.getItemAtPosition(songs.getCount() - 1));

		// Choosing New Song, then running 100 ms, rebuilds the instrument views as two AnalogSynth
		// views, a Bassline and a DrumMachine, with channel 0's instrument reading 3.
		songs.performItemClick(songs.getChildAt(0), 0, 0);
		AppLauncher.run(100);
		Class<?>[] lineup = { AnalogSynth.class, AnalogSynth.class, Bassline.class, DrumMachine.class };
		for (int track = 0; track < 4; track++)
			assertSame(lineup[track], app.instrumentViews[track].getClass());
		assertEquals(3, app.engine.getChannelInstrument(0));
		assertEquals("", app.currentSongName);
	}

	@Test
	public void saveAndExportShowTheAboutDialog() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// Both menu items open an AboutDialog; the Buy button of the last one starts ACTION_VIEW
		// on url_full_version.
		for (int item : new int[] { R.id.save_song, R.id.export_loop }) {
			assertTrue(shadowOf(app).clickMenuItem(item));
			Dialog about = ShadowDialog.getLatestDialog();
			assertTrue(about instanceof AboutDialog);
			assertTrue(about.isShowing());
		}
		AppLauncher.click(ShadowDialog.getLatestDialog().findViewById(R.id.Buy));
		Intent buy = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		assertEquals(app.getString(ResourceIds.url_full_version), buy.getDataString());
	}

	@Test
	public void preferencesOpenAndTheirChoicesAreReadBackOnReturn() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// The external clock starts enabled. The preferences item starts Preferences for a result.
		assertTrue(app.engine.isExternalClockEnabled());
		assertTrue(shadowOf(app).clickMenuItem(R.id.preferences));
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(Preferences.class.getName(), started.intent.getComponent().getClassName());

		// A real Preferences activity is built from the started intent, and the midiClockSync box
		// is unchecked there.
		PreferenceActivity screen = Robolectric.buildActivity(Preferences.class, started.intent).setup().get();
		CheckBoxPreference clockSync = (CheckBoxPreference) screen.findPreference("midiClockSync");
		clockSync.setChecked(false);
		screen.finish();
		// The result is RESULT_CANCELED, yet the unchecked choice still reaches the engine.
		shadowOf(app).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent());
		assertFalse(app.engine.isExternalClockEnabled());
	}

	@Test
	public void tempoDialogSwitchesTheExternalClock() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		AppLauncher.click(app.findViewById(R.id.EditTempo));
		Dialog dialog = ShadowDialog.getLatestDialog();
		CheckBox clock = (CheckBox) dialog.findViewById(R.id.CheckReceiveMidiClock);
		// The dialog's checkbox mirrors the engine, and one click flips both.
		boolean external = app.engine.isExternalClockEnabled();
		assertEquals(external, clock.isChecked());
		AppLauncher.click(clock);
		assertEquals(!external, app.engine.isExternalClockEnabled());
		assertEquals(!external, clock.isChecked());
	}

	@Test
	public void fxRackEffectsTakeKnobChangesToTheEngine() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		app.showPage(6);
		AppLauncher.run(100);
		// The first FX slot on page 6 goes through all five types in the order of selectIds.
		FxView slot = app.fxRackView.fxViews[0];
		int[] selectIds = { R.id.SelectDistortion, R.id.SelectPhaser, R.id.SelectDelay, R.id.SelectReverb, R.id.SelectFilter };
		for (int type = 0; type < selectIds.length; type++) {
			AppLauncher.click(AppLauncher.press(slot.findViewById(R.id.FxSelect)).getContentView().findViewById(selectIds[type]));
			// Choosing type n sets control 301 to n * 10: 0, 10, 20, 30 and 40.
			assertEquals(type * 10, (int) app.engine.getControl(301, 0, 0));
			// The knob is looked up in slot.fx each round, after the type is chosen, and its
			// position goes straight to control 310.
			Knob knob = AppLauncher.find(slot.fx, Knob.class);
			knob.setPosition(0.3f);
			assertEquals(0.3f, app.engine.getControl(310, 0, 0), 0.001f);
			knob.setPosition(0.6f);
			assertEquals(0.6f, app.engine.getControl(310, 0, 0), 0.001f);
		}
	}
}
