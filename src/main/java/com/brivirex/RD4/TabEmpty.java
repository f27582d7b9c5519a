/*
 * Blank tab that just inflates the tab_empty layout into itself.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class TabEmpty extends LinearLayout {

	public TabEmpty(Activity context) {
		super(context);
		LayoutInflater inflater = context.getLayoutInflater();
        inflater.inflate(R.layout.tab_empty, this);
	}

}
