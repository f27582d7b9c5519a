/*
 * Routes taps on an ActionDialog's three buttons to each stored listener, passing the matching
 * DialogInterface constant. Without a listener, neutral cancels the dialog while positive and
 * negative dismiss it. With a listener, the dialog stays open unless the listener closes it.
 */
package com.brivirex.controls;

import android.content.DialogInterface;
import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
	
	final ActionDialog owner;
	
	ButtonClickListener(ActionDialog owner) {
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v) {
		if (v == owner.neutralButton){
			if (owner.neutralListener != null) {
				owner.neutralListener.onClick(owner, DialogInterface.BUTTON_NEUTRAL);
			} else {
				owner.cancel();
			}
		} else if (v == owner.positiveButton){
			if (owner.positiveListener != null) {
				owner.positiveListener.onClick(owner, DialogInterface.BUTTON_POSITIVE);
			} else {
				owner.dismiss();
			}
		} else if (v == owner.negativeButton){
			if (owner.negativeListener != null) {
				owner.negativeListener.onClick(owner, DialogInterface.BUTTON_NEGATIVE);
			} else {
				owner.dismiss();
			}
		}
	}
}
