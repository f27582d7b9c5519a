package com.brivirex.controls;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Routes the three dialog buttons to their listeners. Without a listener, neutral cancels while
 * positive and negative dismiss. With a listener set, the dialog is not closed here.
 */
final class ButtonClickListener implements View.OnClickListener {
	
	final Dialog dialog;
	final ActionDialog owner;
	
	ButtonClickListener(ActionDialog owner, Dialog dialog) {
		super();
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public final void onClick(View v) {
		if (v == owner.neutralButton){
			if (owner.neutralListener != null) {
				owner.neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
			} else {
				owner.cancel();
			}
		} else if (v == owner.positiveButton){
			if (owner.positiveListener != null) {
				owner.positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
			} else {
				owner.dismiss();
			}
		} else if (v == owner.negativeButton){
			if (owner.negativeListener != null) {
				owner.negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
			} else {
				owner.dismiss();
			}
		}
	}
}
