package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class FxSelectDismissListener implements View.OnTouchListener {
	final FxSelectPopup popup;
	
	FxSelectDismissListener(FxSelectPopup p) {
		popup = p;
	}

	/**
	 * Background touches close the popup; the recorded time blocks an instant reopen.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismissTime = System.currentTimeMillis();
		popup.dismiss();
		return true;
	}
}
