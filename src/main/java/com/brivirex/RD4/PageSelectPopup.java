/*
 * Drop-down of seven navigation options that switch the visible page of the RDApp activity. A
 * press on the anchor highlights it and shows the popup centered beneath it. Clicking an option
 * shows the matching page, marks that option and closes the popup, and closing also clears the
 * anchor highlight. A press within 100 ms of any close is ignored, so the closing touch does not
 * reopen it.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

/**
 * Page switcher: option i shows page i (0 mixer, 1 sequencer, 2 to 5 instruments 1 to 4, 6 fx).
 * dismissTime is private and set by dismiss() itself.
 */
public final class PageSelectPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	RDEngine engine;

	View[] optionViews = new View[7];

	private long dismissTime;
	private View anchor;
	private View content;
	
	private RDApp activity;
	
	public PageSelectPopup(Activity activity, RDEngine engine, View anchor) {
		super(activity.getLayoutInflater().inflate(R.layout.popup_page_select, null));

		// The cast requires an RDApp activity; any other Activity type throws ClassCastException.
		this.activity = (RDApp) activity;
		this.engine = engine;
		this.anchor = anchor;
		
		content = getContentView();
		optionViews[0] = content.findViewById(R.id.SelectMixer);
		optionViews[1] = content.findViewById(R.id.SelectSequencer);
		optionViews[2] = content.findViewById(R.id.SelectInstrument1);
		optionViews[3] = content.findViewById(R.id.SelectInstrument2);
		optionViews[4] = content.findViewById(R.id.SelectInstrument3);
		optionViews[5] = content.findViewById(R.id.SelectInstrument4);
		optionViews[6] = content.findViewById(R.id.SelectFx);

		for (int i = 0; i < 7; i++) {
			View btn = optionViews[i];
			btn.setClickable(true);
			btn.setOnClickListener(this);
		}
		
		content.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setWidth(content.getMeasuredWidth());
        setHeight(content.getMeasuredHeight());
		setAnimationStyle(ViewIds.AnimationPopup);
		setTouchable(true);
		setOutsideTouchable(true);
		
		content.setOnTouchListener(new PageSelectDismissListener(this));
		anchor.setOnTouchListener(this);
	}
	
	protected final void selectPage(int idx, boolean fromUser) {
		// Pages change only for user choices with an activity present. An index outside 0 to 6
		// changes no page and clears every option's highlight.
		if(fromUser) {
			if(activity != null) {
				switch(idx) {
				case 0: activity.showPage(0); break;
				case 1: activity.showPage(1); break;
				case 2: activity.showPage(2); break;
				case 3: activity.showPage(3); break;
				case 4: activity.showPage(4); break;
				case 5: activity.showPage(5); break;
				case 6: activity.showPage(6); break;
				}
			}
		}
		
		for(int i=0; i<7; i++) {
			optionViews[i].setSelected(idx == i);
		}
	}
	
	public void dismiss() {
		dismissTime = System.currentTimeMillis();
		super.dismiss();
		anchor.setSelected(false);
	}

	public void onClick(View v) {

		
		// Options are matched by view id rather than by array slot; an id that matches none leaves
		// the popup open.
		if (v.getId() == R.id.SelectMixer) {
			selectPage(0, true);
			dismiss();
		}

		if (v.getId() == R.id.SelectSequencer) {
			selectPage(1, true);
			dismiss();
		}
		else if (v.getId() == R.id.SelectInstrument1) {
			selectPage(2, true);
			dismiss();
		}
		else if (v.getId() == R.id.SelectInstrument2) {
			selectPage(3, true);
			dismiss();
		}
		else if (v.getId() == R.id.SelectInstrument3) {
			selectPage(4, true);
			dismiss();
		}
		else if (v.getId() == R.id.SelectInstrument4) {
			selectPage(5, true);
			dismiss();
		}
		else if (v.getId() == R.id.SelectFx) {
			selectPage(6, true);
			dismiss();
		}
	}

	public boolean onTouch(View v, MotionEvent e) {
		if(v == anchor && e.getAction() == MotionEvent.ACTION_DOWN) {
			long t = System.currentTimeMillis();
			if(!isShowing() && t-dismissTime > 100) {
				anchor.setSelected(true);
				
				// Centers the popup under the anchor: a 120 px anchor and a 200 px popup give xoff
				// -40, so the popup extends 40 px past each side.
				int xoff = (anchor.getWidth()-getWidth())/2;
				
				showAsDropDown(anchor, xoff, 0);
			}
		}
		// Returning false lets the anchor's own touch handling run as well.
		return false;
	}
}
