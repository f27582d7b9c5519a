package com.brivirex.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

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

	/** Taps the middle of a view with one finger, through the activity as the screen delivers it. */
	public static void tap(Activity activity, View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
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
