/*
 * Starts the app in the form named by the form property (landscape when unset), saves a picture of
 * its decor view as a PNG under target, and prints its page, four tracks' instruments and tempo.
 */
package com.brivirex.RD4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivirex.launcher.AppLauncher;
import com.brivirex.rdengine.RDEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Launcher: plays the phone's part under Robolectric (the Android host here). Starts the app in
 * the form that -Dform picks (landscape: tablet pager and tabs; portrait: transport panel and
 * rack), writes a picture of its window to target/app-FORM.png and prints what it shows.
 * Run: mvn -q test -Dtest=StartApp -Dform=landscape
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws IOException {
		String form = System.getProperty("form", "landscape");
		RDApp app = AppLauncher.start("portrait".equals(form) ? AppLauncher.PORTRAIT : AppLauncher.LANDSCAPE);

		View root = app.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File picture = new File("target", "app-" + form + ".png");
		picture.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(picture);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		StringBuilder shown = new StringBuilder();
		shown.append("Form: ").append(form).append(app.tabletLayout ? " (tablet pager and tabs)" : " (transport panel and rack)");
		shown.append("\nPage: ").append(app.currentPage);
		shown.append(" (").append(app.pageController.getClass().getSimpleName()).append(")");
		for (int track = 0; track < 4; track++)
			shown.append("\nTrack ").append(track + 1).append(": ").append(RDEngine.getInstrumentName(app.engine.getChannelInstrument(track)));
		shown.append("\nTempo: ").append(app.engine.getTempo());
		shown.append("\nPicture: ").append(picture.getAbsolutePath());
		System.out.println(shown);
	}
}
