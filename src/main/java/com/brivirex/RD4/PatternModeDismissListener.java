package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class PatternModeDismissListener implements View.OnTouchListener {
	final PatternModePopup popup;

	PatternModeDismissListener(PatternModePopup p) {
		popup = p;
	}

	/**
	 * Background touches close the popup and are consumed; dismiss() records the timestamp that
	 * blocks an instant reopen.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismiss();
		return true;
	}
}
