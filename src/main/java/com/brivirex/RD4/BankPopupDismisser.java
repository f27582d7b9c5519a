package com.brivirex.RD4;

import android.view.MotionEvent;
import android.view.View;

final class BankPopupDismisser implements View.OnTouchListener
{
	final BankSelectPopup bankPopup;
	
	BankPopupDismisser(BankSelectPopup popupWindow)
	{
		this.bankPopup = popupWindow;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event)
	{
		// When clicking the contents of the view, dismiss the window
		this.bankPopup.dismiss();
		return true;
	}
}
