/*
 * Drives the app under Robolectric: start sets the screen qualifiers, builds the activity and
 * idles the main looper for a second; click and press advance the looper afterwards so posted work
 * runs, and find returns the first shown match depth-first.
 */
package com.brivirex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.brivirex.RD3XDemo.RD4DemoApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Stand-in for the phone that starts the app: Robolectric is the Android host here. It creates
 * RD4DemoApp as Android would and runs its main looper through the splash, the screen-size check
 * and initEngine until the first page shows.
 */
public final class AppLauncher {
	public static final String LANDSCAPE = "w1280dp-h800dp-xlarge-land";
	public static final String PORTRAIT = "w800dp-h1280dp-xlarge-port";

	private AppLauncher() {}

	/** Starts the app in the given screen form and returns it with its first page shown. */
	public static RD4DemoApp start(String qualifiers) {
		RuntimeEnvironment.setQualifiers(qualifiers);
		RD4DemoApp app = Robolectric.buildActivity(RD4DemoApp.class).setup().get();
		run(1000);
		return app;
	}

	/** Lets the main looper run for the given time. */
	public static void run(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Clicks a view and lets the looper run. */
	public static void click(View view) {
		view.performClick();
		run(100);
	}

	/** One finger event at a fraction of a view's size, through the activity as the screen delivers it. */
	public static void touch(Activity activity, View view, int action, long downTime, long eventTime, float fx, float fy) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		MotionEvent ev = MotionEvent.obtain(downTime, eventTime, action, at[0] + view.getWidth() * fx, at[1] + view.getHeight() * fy, 0);
		activity.dispatchTouchEvent(ev);
		ev.recycle();
	}

	/** Presses a popup's anchor as a finger does and returns the popup it opened. */
	public static PopupWindow press(View anchor) {
		run(200);
		try {
			Thread.sleep(110); // past the anchors' 100 ms reopen guard, which reads the wall clock
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		long t = SystemClock.uptimeMillis();
		anchor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 2, 0));
		run(200);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing())
			throw new AssertionError("no popup shown by " + anchor);
		return popup;
	}

	/** Finds the first shown view of the given class under root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown())
			return type.cast(root);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = find(group.getChildAt(i), type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
