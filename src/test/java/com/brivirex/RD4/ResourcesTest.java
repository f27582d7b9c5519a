/*
 * Checks, under Robolectric with the app started in portrait, that the transport panel's menu
 * holds the load, save, export and preferences items, that each public constant of ResourceIds and
 * the listed ViewIds constants point at a string or style resource of the same name, and that both
 * popup styles set window animations. The menu filled in the first step is then reused to choose
 * load_song and save_song, which must open a titleless ActionDialog and a full-screen AboutDialog.
 */
package com.brivirex.RD4;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.Menu;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.brivirex.controls.ActionDialog;
import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void optionsMenuPinnedStringsAndStylesFitTheirUse() throws Exception {
		// the transport panel's menu button fills a real menu through RDApp.onPrepareOptionsMenu
		RDApp app = AppLauncher.start(AppLauncher.PORTRAIT);
		AppLauncher.click(app.findViewById(R.id.MenuButton));
		// The button click must already have opened a popup menu, since only the latest popup
		// Robolectric recorded is read here.
		Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
		assertEquals(app.getString(ResourceIds.load_song), menu.findItem(R.id.load_song).getTitle().toString());
		for (int id : new int[] { R.id.save_song, R.id.export_loop, R.id.preferences })
			assertNotNull(menu.findItem(id));

		// every number the code holds names its own resource
		Resources res = app.getResources();
		// getFields returns only public fields, so every public constant of ResourceIds is
		// checked, and getInt(null) needs each of them to be a static int.
		for (Field f : ResourceIds.class.getFields()) {
			int id = f.getInt(null);
			assertEquals(f.getName(), res.getResourceEntryName(id));
			assertEquals("string", res.getResourceTypeName(id));
		}
		for (String name : new String[] { "AboutDialog", "AnimationPopup", "AnimationPopupBottom", "Dialog", "Popup" }) {
			int id = ViewIds.class.getField(name).getInt(null);
			assertEquals(name, res.getResourceEntryName(id));
			assertEquals("style", res.getResourceTypeName(id));
		}
		assertEquals(ViewIds.AboutDialog, com.brivirex.RD3XDemo.R.style.AboutDialog);

		// the popup animations name window animations
		for (int style : new int[] { ViewIds.AnimationPopup, ViewIds.AnimationPopupBottom }) {
			TypedArray a = app.obtainStyledAttributes(style, new int[] { android.R.attr.windowEnterAnimation, android.R.attr.windowExitAnimation });
			// getResourceId returns the default 0 when the style does not set the attribute to a
			// resource, so a nonzero value proves both window animations are set.
			assertNotEquals(0, a.getResourceId(0, 0));
			assertNotEquals(0, a.getResourceId(1, 0));
			a.recycle();
		}
		// the Dialog theme leaves the title to ActionDialog's own header; the about theme fills the screen
		app.onOptionsItemSelected(menu.findItem(R.id.load_song));
		AppLauncher.run(100);
		Dialog songs = ShadowDialog.getLatestDialog();
		assertTrue(songs instanceof ActionDialog);
		assertTrue(songs.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		ListView list = AppLauncher.find(songs.getWindow().getDecorView(), ListView.class);
		// The first list row must be a TextView that shows New Song.
		assertEquals("New Song", ((TextView) list.getChildAt(0)).getText().toString());
		app.onOptionsItemSelected(menu.findItem(R.id.save_song));
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about instanceof AboutDialog);
		assertTrue((about.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
	}
}
