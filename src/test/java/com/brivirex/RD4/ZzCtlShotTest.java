package com.brivirex.RD4;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZzCtlShotTest {
	@Test
	public void shots() throws Exception {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		int track = 0;
		while (!(app.instrumentViews[track] instanceof AnalogSynth)) track++;
		for (int p = 0; p < 7; p++) {
			app.showPage(p);
			AppLauncher.run(300);
			shot(app, "/tmp/ctl-scratch/page" + p + ".png");
		}
		app.showPage(track + 2);
		AppLauncher.run(300);
		AppLauncher.click(app.instrumentViews[track].getTabBase().findViewById(Id.EditPattern));
		AppLauncher.run(300);
		com.brivirex.controls.PianoRoll roll = AppLauncher.find(app.instrumentViews[track], com.brivirex.controls.PianoRoll.class);
		int[] at = new int[2]; roll.getLocationInWindow(at);
		float x = at[0] + roll.getWidth() * 4.5f / 32, y = at[1] + roll.getHeight() * 20.5f / 24;
		long t = android.os.SystemClock.uptimeMillis();
		app.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
		app.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, 2, x + roll.getWidth() * 3f / 32, y, 0));
		app.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, 1, x + roll.getWidth() * 3f / 32, y, 0));
		shot(app, "/tmp/ctl-scratch/roll.png");
		app.showPage(3);
		AppLauncher.run(300);
		com.brivirex.controls.BeatButton b = AppLauncher.find(app.instrumentViews[1], com.brivirex.controls.BeatButton.class);
		AppLauncher.tap(app, b);
		AppLauncher.tap(app, (View) b.getParent().getClass().cast(b.getParent()) == null ? b : ((android.view.ViewGroup) b.getParent()).getChildAt(2));
		AppLauncher.tap(app, ((android.view.ViewGroup) b.getParent()).getChildAt(2));
		shot(app, "/tmp/ctl-scratch/beats.png");
		app.showPage(2);
		AppLauncher.run(300);
		View keys = AppLauncher.find(app.instrumentViews[0], com.brivirex.controls.KeysMultitouch.class);
		keys.getLocationInWindow(at);
		app.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, at[0] + 20, at[1] + keys.getHeight() - 20, 0));
		shot(app, "/tmp/ctl-scratch/keys.png");
	}

	@Test
	public void portrait() throws Exception {
		RDApp app = AppLauncher.start(AppLauncher.PORTRAIT);
		shot(app, "/tmp/ctl-scratch/portrait.png");
		for (com.brivirex.controls.Slider s : new com.brivirex.controls.Slider[] { AppLauncher.find(app.getWindow().getDecorView(), com.brivirex.controls.Slider.class) })
			System.out.println("SLIDER " + s.getWidth() + "x" + s.getHeight());
	}

	static void shot(RDApp app, String f) throws Exception {
		View v = app.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
