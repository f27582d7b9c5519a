package com.brivirex.RD4;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import com.brivirex.launcher.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RestestScratchTest {
	static void shot(View v, String name) throws Exception {
		if (v.getWidth() == 0) {
			v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
		}
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.MAGENTA);
		v.draw(new Canvas(b));
		FileOutputStream out = new FileOutputStream("/tmp/restest-" + name + ".png");
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.err.println("MARK shot " + name + " " + v.getWidth() + "x" + v.getHeight());
	}
	static PopupWindow touch(View anchor) {
		long t = SystemClock.uptimeMillis();
		anchor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		AppLauncher.run(50);
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}
	static void dlg(View button, String name) throws Exception {
		AppLauncher.click(button);
		Dialog d = ShadowDialog.getLatestDialog();
		AppLauncher.run(100);
		shot(d.getWindow().getDecorView(), name);
		d.dismiss();
	}

	@Test
	public void land() throws Exception {
		RDApp app = AppLauncher.start(AppLauncher.LANDSCAPE);
		InstrumentTabBase tab = app.instrumentViews[0].getTabBase();
		AppLauncher.click(app.findViewById(Id.SwitchInstrument0));
		PopupWindow p = touch(tab.findViewById(Id.BankSelect)); shot(p.getContentView(), "pop-bank"); p.dismiss();
		p = touch(tab.findViewById(Id.PatternMode)); shot(p.getContentView(), "pop-mode"); p.dismiss();
		dlg(tab.findViewById(Id.MidiFocus), "dlg-midi");
		AppLauncher.click(app.findViewById(Id.SwitchInstrument1));
		AppLauncher.click(app.instrumentViews[1].findViewById(Id.FxChan0));
		p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow(); shot(p.getContentView(), "pop-fxassign"); p.dismiss();
		AppLauncher.click(app.findViewById(Id.SwitchFx));
		FxView fxView = AppLauncher.find(app.fxRackView, FxView.class);
		p = touch(fxView.findViewById(Id.FxSelect)); shot(p.getContentView(), "pop-fxselect"); p.dismiss();
		AppLauncher.click(app.findViewById(Id.SwitchMixer));
		p = touch(app.mixer.findViewById(Id.InstrumentSelect)); shot(p.getContentView(), "pop-inst"); p.dismiss();
		dlg(app.findViewById(Id.SwitchAbout), "dlg-about");
		dlg(app.tabMixer.findViewById(Id.EditTempo), "dlg-tempo");
		app.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(Id.load_song));
		AppLauncher.run(100);
		Dialog d = ShadowDialog.getLatestDialog(); shot(d.getWindow().getDecorView(), "dlg-songs"); d.dismiss();
		app.setChannelInstrument(0, 3, true);
		AppLauncher.click(app.findViewById(Id.SwitchInstrument0));
		for (int b : new int[]{Id.Osc, Id.Filter, Id.Envelope}) { AppLauncher.click(app.instrumentViews[0].findViewById(b)); shot(app.getWindow().getDecorView(), "analog" + b % 100); }
		app.setChannelInstrument(0, 4, true);
		AppLauncher.click(app.findViewById(Id.SwitchInstrument0));
		shot(app.getWindow().getDecorView(), "poly");
		AppLauncher.click(app.instrumentViews[0].findViewById(Id.Osc));
		shot(app.getWindow().getDecorView(), "poly-osc");
		app.onBackPressed();
	}

	@Test
	public void small() throws Exception {
		RDApp app = AppLauncher.start("w800dp-h480dp-large-land");
		shot(app.getWindow().getDecorView(), "small0");
		PopupWindow p = touch(app.findViewById(Id.SelectPage)); shot(p.getContentView(), "pop-page");
		AppLauncher.click(p.getContentView().findViewById(Id.SelectInstrument1));
		shot(app.getWindow().getDecorView(), "small2");
		AppLauncher.click(app.instrumentViews[0].getTabBase().findViewById(Id.PatternSelect));
		p = touch(app.instrumentViews[0].getTabBase().findViewById(Id.PatternSelect)); shot(p.getContentView(), "pop-pattern");
	}
}
