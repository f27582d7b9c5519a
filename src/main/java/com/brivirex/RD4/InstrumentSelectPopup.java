/*
 * Drop-down choosing the instrument for one channel. Pressing the anchor reads the channel's
 * instrument from the engine, highlights its option and the anchor, and shows the popup. Choosing
 * an option either assigns a new instrument through the activity or, if that instrument is already
 * assigned, opens the channel's instrument page. Every close clears the anchor highlight and
 * stamps dismissTime for the 100 ms reopen guard.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

public final class InstrumentSelectPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	RDEngine engine;
	long dismissTime;

	private View anchor;
	private View content;
	private View[] optionViews = new View[5];
	private int channel;
	
	private RDApp activity;
	
	public InstrumentSelectPopup(Activity activity, int channel, View anchor) {
		super(activity, null, ViewIds.Popup);
		// The cast requires the activity to be an RDApp; any other Activity throws
		// ClassCastException here.
		this.activity = (RDApp) activity;
		this.anchor = anchor;
		this.channel = channel;
		setContentView(activity.getLayoutInflater().inflate(R.layout.popup_instrument_select, null));
		
		content = getContentView();
		optionViews[0] = content.findViewById(R.id.SelectBassline);
		optionViews[1] = content.findViewById(R.id.SelectDrumMachine);
		optionViews[2] = content.findViewById(R.id.SelectAnalog);
		optionViews[3] = content.findViewById(R.id.SelectPolySynth);
		optionViews[4] = content.findViewById(R.id.SelectEPiano);
			
		// The last two options are hidden, so only instruments 1 to 3 can be picked from this
		// popup.
		optionViews[3].setVisibility(View.GONE);
		optionViews[4].setVisibility(View.GONE);
		
		for (int i = 0; i < 5; i++) {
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
		
		content.setOnTouchListener(new InstrumentSelectDismissListener(this));
		anchor.setOnTouchListener(this);
	}
	
	private void selectInstrument(int idx, boolean fromUser) {
		// Options are zero-based but instrument numbers start at 1, so option 0 is instrument 1.
		int choice = idx+1;
		if(fromUser && engine != null) {

			// Picking the current instrument again navigates instead of reassigning, so for
			// channel 1 it shows page 3.
			if (engine.getChannelInstrument(channel) == choice) {
				// already selected, move to the corresponding instrument page
				activity.showPage(channel+2);
			}
			else {
				activity.setChannelInstrument(channel, choice, true);
			}
		}		

		// update selection indicator
		for(int i=0;i<5;i++) {
			optionViews[i].setSelected(idx==i);
		}
	}
	
	/**
	 * Every close path, including button clicks and outside touches, clears the anchor highlight
	 * that onTouch sets when opening and arms its reopen guard.
	 */
	public void dismiss() {
		dismissTime = System.currentTimeMillis();
		super.dismiss();
		anchor.setSelected(false);
	}

	public final void onClick(View v) {
		for(int i=0;i<5;i++) {
			if(v == optionViews[i]) {
				selectInstrument(i, true);
				dismiss();
				break;
			}
		}
	}

	public final boolean onTouch(View v, MotionEvent e) {
		if(v == anchor && e.getAction() == MotionEvent.ACTION_DOWN) {
			long t = System.currentTimeMillis();
			if(!isShowing() && t-dismissTime > 100) {
				
				int selected = engine.getChannelInstrument(channel);
				
				anchor.setSelected(true);
				// An instrument number of 0 gives index -1, which leaves every option
				// unhighlighted.
				selectInstrument(selected-1, false);
				showAsDropDown(anchor, -25, 0);
				
			}
		}
		return false;
	}
}
