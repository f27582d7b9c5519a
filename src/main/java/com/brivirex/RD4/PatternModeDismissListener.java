package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class PatternModeDismissListener implements View.OnTouchListener {
	final PatternModePopup popup;

	PatternModeDismissListener(PatternModePopup p) {
		popup = p;
	}

	/**
	 * Background touches close the popup and are consumed; the timestamp blocks an instant reopen.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismissTime = System.currentTimeMillis();
		popup.dismiss();
		return true;
	}
}
