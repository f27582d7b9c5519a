package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class InstrumentSelectDismissListener implements View.OnTouchListener {
	final InstrumentSelectPopup popup;
	
	InstrumentSelectDismissListener(InstrumentSelectPopup p) {
		this.popup = p;
	}

	/**
	 * Consumes background touches and closes; the stored time stops an instant reopen by the
	 * anchor.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismissTime = System.currentTimeMillis();
		popup.dismiss();
		return true;
	}
}
