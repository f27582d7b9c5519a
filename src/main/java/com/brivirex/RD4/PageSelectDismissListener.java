/*
 * Closes the page popup on any touch of its background and consumes the event.
 */
package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class PageSelectDismissListener implements View.OnTouchListener {
	final PageSelectPopup popup;
	
	PageSelectDismissListener(PageSelectPopup p) {
		popup = p;
	}

	public final boolean onTouch(View v, MotionEvent e) {
		popup.dismiss();
		return true;
	}
}
