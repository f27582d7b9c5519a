package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class PatternSelectDismissListener implements View.OnTouchListener {
	final PatternSelectPopup popup;
	
	PatternSelectDismissListener(PatternSelectPopup p) {
		popup = p;
	}

	/**
	 * Consumes background touches and closes; the timestamp blocks the anchor reopening at once.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismissTime = System.currentTimeMillis();
		popup.dismiss();
		return true;
	}
}
