/*
 * Starts the app under three screen configurations and checks that each page controller builds its
 * layouts. The views it looks up must exist and be shown, and buttons must open the right dialogs
 * and popups. Each test first asserts the controller: MixerTabsPanel for landscape tablet,
 * MixerTransportPanel for portrait, MainControlPanel for the small-landscape qualifiers. Helpers
 * assert visibility, return the dialog or popup menu a click opens, and read a button's fill
 * colour to tell a selected button from an unselected one. The last test builds each instrument
 * kind on track 0 and walks its subpages.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Each owning class builds its layouts in the app's screen forms; the views it looks up are found and shown. */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {
	/**
	 * Tab buttons of the four track pages, indexed by track.
	 */
	static final int[] SWITCH = { R.id.SwitchInstrument0, R.id.SwitchInstrument1, R.id.SwitchInstrument2, R.id.SwitchInstrument3 };

	static void shown(View v) {
		assertNotNull(v);
		// isShown is false if the view or any ancestor is not visible, so this checks the whole
		// chain.
		assertTrue(v + " shown", v.isShown());
	}

	static Dialog click(View button) {
		AppLauncher.click(button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails unless the click left a dialog showing.
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static int colour(View button) {
		// The current state's drawable must be a GradientDrawable, or the cast throws. Its default
		// fill colour is what gets compared.
		return ((GradientDrawable) button.getBackground().getCurrent()).getColor().getDefaultColor();
	}

	static Menu menu(View button) {
		AppLauncher.click(button);
		return ShadowPopupMenu.getLatestPopupMenu().getMenu();
	}

	@Test
	public void tabletLandscapeFramePagesTabsFxDialogsAndPopups() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		assertTrue(app.pageController instanceof MixerTabsPanel);
		shown(app.findViewById(R.id.Views));
		shown(app.mixer);
		shown(app.tabMixer);
		for (int t = 0; t < 4; t++) {
			AppLauncher.click(app.findViewById(SWITCH[t]));
			shown(app.instrumentViews[t]);
			shown(app.instrumentViews[t].getTabBase());
		}
		InstrumentTabBase tab = app.instrumentViews[0].getTabBase();
		AppLauncher.click(app.findViewById(SWITCH[0]));
		// The bank popup is dismissed so the pattern mode popup opens alone.
		AppLauncher.press(tab.findViewById(R.id.BankSelect)).dismiss();
		assertNotNull(AppLauncher.press(tab.findViewById(R.id.PatternMode)).getContentView().findViewById(R.id.PatternModeRandom8));
		assertNotNull(click(tab.findViewById(R.id.MidiFocus)).findViewById(R.id.MsgMidiMoreInfo));

		// Only drum machine pages are checked for FX channel buttons.
		for (int t = 0; t < 4; t++)
			if (app.instrumentViews[t] instanceof DrumMachine) {
				AppLauncher.click(app.findViewById(SWITCH[t]));
				AppLauncher.click(app.instrumentViews[t].findViewById(R.id.FxChan0));
				assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof FxAssignPopup);
				// the chosen channel (the first at start) draws in another colour than the others
				assertNotEquals(colour(app.instrumentViews[t].findViewById(R.id.SelectChan1)), colour(app.instrumentViews[t].findViewById(R.id.SelectChan0)));
			}

		AppLauncher.click(app.findViewById(R.id.SwitchFx));
		shown(app.fxRackView);

		AppLauncher.click(app.findViewById(R.id.SwitchMixer));
		// the selected tab draws in another colour than an unselected one
		assertNotEquals(colour(app.findViewById(R.id.SwitchFx)), colour(app.findViewById(R.id.SwitchMixer)));
		// Pressing a mixer strip's instrument button must open the instrument popup.
		assertTrue(AppLauncher.press(app.mixer.findViewById(R.id.InstrumentSelect)) instanceof InstrumentSelectPopup);
		AppLauncher.click(app.tabMixer.findViewById(R.id.SwitchSequencer));
		shown(app.sequencer);
		assertTrue(AppLauncher.press(app.sequencer.findViewById(R.id.ModeSelect)) instanceof PatternModePopup);

		assertTrue(click(app.findViewById(R.id.SwitchAbout)) instanceof AboutDialog);
		assertTrue(click(app.tabMixer.findViewById(R.id.EditTempo)) instanceof TempoDialog);
	}

	@Test
	public void portraitTransportPanelMixerSequencerAndRack() {
		RDApp app = AppLauncher.start(AppLauncher.PORTRAIT);
		assertTrue(app.pageController instanceof MixerTransportPanel);
		ViewFlipper mainMixer = (ViewFlipper) app.findViewById(R.id.MainMixer);
		// The mixer is the flipper's current view at start, and SwitchSequencer flips it to the
		// sequencer.
		assertSame(app.mixer, mainMixer.getCurrentView());
		shown(app.mixer);
		AppLauncher.click(app.findViewById(R.id.SwitchSequencer));
		assertSame(app.sequencer, mainMixer.getCurrentView());
		shown(app.sequencer);
		FrameLayout rackFrame = (FrameLayout) app.findViewById(R.id.Rack);
		// The rack frame holds the Rack as its first child.
		assertTrue(rackFrame.getChildAt(0) instanceof Rack);
		for (int t = 0; t < 4; t++) {
			shown(app.instrumentViews[t]);
			shown(app.instrumentViews[t].getTabBase());
		}
		shown(app.fxRackView);
		PopupWindow patterns = AppLauncher.press(app.instrumentViews[0].getTabBase().findViewById(R.id.PatternSelect));
		assertTrue(patterns instanceof PatternSelectPopup);
		assertNotNull(patterns.getContentView().findViewById(R.id.PatternModeRandom8));
		patterns.dismiss();
		assertTrue(click(app.findViewById(R.id.EditTempo)) instanceof TempoDialog);
	}

	@Test
	public void smallLandscapeControlPanelPageSelectAndInstrumentMenu() {
		// Resource qualifiers select the small landscape layout.
		RDApp app = AppLauncher.start("w800dp-h480dp-large-land");
		assertTrue(app.pageController instanceof MainControlPanel);
		PopupWindow pages = AppLauncher.press(app.findViewById(R.id.SelectPage));
		assertTrue(pages instanceof PageSelectPopup);
		AppLauncher.click(pages.getContentView().findViewById(R.id.SelectInstrument1));
		// SelectInstrument1 shows pager item 2, which is track 0's page.
		assertEquals(2, ((ViewPager) app.findViewById(R.id.Views)).getCurrentItem());
		shown(app.instrumentViews[0]);
		shown(app.instrumentViews[0].getTabBase());
		// the main menu of an instrument page is that instrument's menu (onPrepareOptionsMenu)
		Menu menu = menu(app.findViewById(R.id.MainMenuButton));
		assertNotNull(menu.findItem(R.id.pattern_copy));
		((ViewPager) app.findViewById(R.id.Views)).setCurrentItem(6); // swiped to the Fx page: the popup marks it
		// The popup follows the pager: after the move to item 6 it marks SelectFx.
		assertTrue(pages.getContentView().findViewById(R.id.SelectFx).isSelected());
	}

	@Test
	public void eachInstrumentPageIsBuiltForATrack() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		// Indexed by instrument id, so slot 0 is unused and kinds[id] is the page class for that
		// id.
		Class<?>[] kinds = { null, Bassline.class, DrumMachine.class, AnalogSynth.class, PolySynth.class, EPiano.class };
		for (int id = 1; id <= 5; id++) {
			app.setChannelInstrument(0, id, true);
			AppLauncher.click(app.findViewById(SWITCH[0]));
			InstrumentViewBase page = app.instrumentViews[0];
			assertEquals(kinds[id], page.getClass());
			shown(page);
			shown(page.getTabBase());
			ViewFlipper pages = (ViewFlipper) page.findViewById(R.id.Pages);
			// A page without a Pages flipper skips the subpage buttons.
			if (pages != null) {
				for (int button : new int[] { R.id.Pitch, R.id.Osc, R.id.Filter, R.id.Envelope }) {
					AppLauncher.click(page.findViewById(button));
					shown(pages.getCurrentView());
				}
			}
		}
	}
}
