/*
 * Turns a list item tap into a dialog choice: the dialog is dismissed first, then the listener
 * gets the dialog and the item position as its which value, so position 2 arrives as which 2.
 */
package com.brivirex.controls;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

public final class ItemClickListener implements AdapterView.OnItemClickListener {
	final DialogInterface.OnClickListener listener;
	final ActionDialog dialog;
	
	public ItemClickListener(ActionDialog dialog, DialogInterface.OnClickListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id) {

		dialog.dismiss();
		listener.onClick(dialog, position);
	}
}
