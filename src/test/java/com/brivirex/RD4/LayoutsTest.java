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
	static final int[] SWITCH = { Id.SwitchInstrument0, Id.SwitchInstrument1, Id.SwitchInstrument2, Id.SwitchInstrument3 };

	static void shown(View v) {
		assertNotNull(v);
		assertTrue(v + " shown", v.isShown());
	}

	static Dialog click(View button) {
		AppLauncher.click(button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	static int colour(View button) {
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
		shown(app.findViewById(Id.Views));
		shown(app.mixer);
		shown(app.tabMixer);
		for (int t = 0; t < 4; t++) {
			AppLauncher.click(app.findViewById(SWITCH[t]));
			shown(app.instrumentViews[t]);
			shown(app.instrumentViews[t].getTabBase());
		}
		InstrumentTabBase tab = app.instrumentViews[0].getTabBase();
		AppLauncher.click(app.findViewById(SWITCH[0]));
		AppLauncher.press(tab.findViewById(Id.BankSelect)).dismiss();
		assertNotNull(AppLauncher.press(tab.findViewById(Id.PatternMode)).getContentView().findViewById(Id.PatternModeRandom8));
		assertNotNull(click(tab.findViewById(Id.MidiFocus)).findViewById(Id.MsgMidiMoreInfo));

		for (int t = 0; t < 4; t++)
			if (app.instrumentViews[t] instanceof DrumMachine) {
				AppLauncher.click(app.findViewById(SWITCH[t]));
				AppLauncher.click(app.instrumentViews[t].findViewById(Id.FxChan0));
				assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof FxAssignPopup);
				// the chosen channel (the first at start) draws in another colour than the others
				assertNotEquals(colour(app.instrumentViews[t].findViewById(Id.SelectChan1)), colour(app.instrumentViews[t].findViewById(Id.SelectChan0)));
			}

		AppLauncher.click(app.findViewById(Id.SwitchFx));
		shown(app.fxRackView);

		AppLauncher.click(app.findViewById(Id.SwitchMixer));
		// the selected tab draws in another colour than an unselected one
		assertNotEquals(colour(app.findViewById(Id.SwitchFx)), colour(app.findViewById(Id.SwitchMixer)));
		assertTrue(AppLauncher.press(app.mixer.findViewById(Id.InstrumentSelect)) instanceof InstrumentSelectPopup);
		AppLauncher.click(app.tabMixer.findViewById(Id.SwitchSequencer));
		shown(app.sequencer);
		assertTrue(AppLauncher.press(app.sequencer.findViewById(Id.ModeSelect)) instanceof PatternModePopup);

		assertTrue(click(app.findViewById(Id.SwitchAbout)) instanceof AboutDialog);
		assertTrue(click(app.tabMixer.findViewById(Id.EditTempo)) instanceof TempoDialog);
	}

	@Test
	public void portraitTransportPanelMixerSequencerAndRack() {
		RDApp app = AppLauncher.start(AppLauncher.PORTRAIT);
		assertTrue(app.pageController instanceof MixerTransportPanel);
		ViewFlipper mainMixer = (ViewFlipper) app.findViewById(Id.MainMixer);
		assertSame(app.mixer, mainMixer.getCurrentView());
		shown(app.mixer);
		AppLauncher.click(app.findViewById(Id.SwitchSequencer));
		assertSame(app.sequencer, mainMixer.getCurrentView());
		shown(app.sequencer);
		FrameLayout rackFrame = (FrameLayout) app.findViewById(Id.Rack);
		assertTrue(rackFrame.getChildAt(0) instanceof Rack);
		for (int t = 0; t < 4; t++) {
			shown(app.instrumentViews[t]);
			shown(app.instrumentViews[t].getTabBase());
		}
		shown(app.fxRackView);
		PopupWindow patterns = AppLauncher.press(app.instrumentViews[0].getTabBase().findViewById(Id.PatternSelect));
		assertTrue(patterns instanceof PatternSelectPopup);
		assertNotNull(patterns.getContentView().findViewById(Id.PatternModeRandom8));
		patterns.dismiss();
		assertTrue(click(app.findViewById(Id.EditTempo)) instanceof TempoDialog);
	}

	@Test
	public void smallLandscapeControlPanelPageSelectAndInstrumentMenu() {
		RDApp app = AppLauncher.start("w800dp-h480dp-large-land");
		assertTrue(app.pageController instanceof MainControlPanel);
		PopupWindow pages = AppLauncher.press(app.findViewById(Id.SelectPage));
		assertTrue(pages instanceof PageSelectPopup);
		AppLauncher.click(pages.getContentView().findViewById(Id.SelectInstrument1));
		assertEquals(2, ((ViewPager) app.findViewById(Id.Views)).getCurrentItem());
		shown(app.instrumentViews[0]);
		shown(app.instrumentViews[0].getTabBase());
		// the main menu of an instrument page is that instrument's menu (onPrepareOptionsMenu)
		Menu menu = menu(app.findViewById(Id.MainMenuButton));
		assertNotNull(menu.findItem(Id.pattern_copy));
		((ViewPager) app.findViewById(Id.Views)).setCurrentItem(6); // swiped to the Fx page: the popup marks it
		assertTrue(pages.getContentView().findViewById(Id.SelectFx).isSelected());
	}

	@Test
	public void eachInstrumentPageIsBuiltForATrack() {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		Class<?>[] kinds = { null, Bassline.class, DrumMachine.class, AnalogSynth.class, PolySynth.class, EPiano.class };
		for (int id = 1; id <= 5; id++) {
			app.setChannelInstrument(0, id, true);
			AppLauncher.click(app.findViewById(SWITCH[0]));
			InstrumentViewBase page = app.instrumentViews[0];
			assertEquals(kinds[id], page.getClass());
			shown(page);
			shown(page.getTabBase());
			ViewFlipper pages = (ViewFlipper) page.findViewById(Id.Pages);
			if (pages != null) {
				for (int button : new int[] { Id.Pitch, Id.Osc, Id.Filter, Id.Envelope }) {
					AppLauncher.click(page.findViewById(button));
					shown(pages.getCurrentView());
				}
			}
		}
	}
}
