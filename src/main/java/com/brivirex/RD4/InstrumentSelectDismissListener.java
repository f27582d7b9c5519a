package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class InstrumentSelectDismissListener implements View.OnTouchListener {
	final InstrumentSelectPopup popup;
	
	InstrumentSelectDismissListener(InstrumentSelectPopup p) {
		this.popup = p;
	}

	/**
	 * Consumes background touches and closes; dismiss() stores the time that stops an instant
	 * reopen by the anchor.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismiss();
		return true;
	}
}
