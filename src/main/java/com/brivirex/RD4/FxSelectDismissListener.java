package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class FxSelectDismissListener implements View.OnTouchListener {
	final FxSelectPopup popup;
	
	FxSelectDismissListener(FxSelectPopup p) {
		popup = p;
	}

	/**
	 * Background touches close the popup; dismiss() records the time that blocks an instant reopen.
	 */
	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismiss();
		return true;
	}
}
