package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class PatternSelectDismissListener implements View.OnTouchListener {
	final PatternSelectPopup popup;
	
	PatternSelectDismissListener(PatternSelectPopup p) {
		popup = p;
	}

	/**
	 * Consumes background touches and closes; dismiss() records the timestamp that blocks the
	 * anchor reopening at once.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismiss();
		return true;
	}
}
