package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class FxPopupDismisser implements View.OnTouchListener
{
	final FxAssignPopup fxPopup;
	
	FxPopupDismisser(FxAssignPopup popupWindow)
	{
		this.fxPopup = popupWindow;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// When clicking the contents of the view, dismiss the window
		this.fxPopup.dismiss();
		return true;
	}
}
