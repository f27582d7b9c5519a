/*
 * Drop-down that picks one of five sound effect types for an FxView's effect slot. Pressing the
 * anchor reads the slot's current type from the engine, highlights the matching option and shows
 * the popup below the anchor. Clicking an option sends the new type through the FxView and closes
 * the popup. Background touches also close it, and dismissTime keeps the closing press from
 * reopening it within 100 ms.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

public final class FxSelectPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	RDEngine engine;
	long dismissTime;
	
	private FxView fxView;
	private View anchor;
	/**
	 * Slot order is the option index used by selectEffect, from SelectDistortion at 0 to
	 * SelectFilter at 4.
	 */
	private View[] optionViews = new View[5];
	private View content;
	
	public FxSelectPopup(Activity activity, FxView fxView, View anchor) {
		super(activity, null, ViewIds.Popup);
		setContentView(activity.getLayoutInflater().inflate(R.layout.popup_fx_select, null));
		this.fxView = fxView;
		this.anchor = anchor;
		content = getContentView();
		
		optionViews[0] = content.findViewById(R.id.SelectDistortion);
		optionViews[1] = content.findViewById(R.id.SelectPhaser);
		optionViews[2] = content.findViewById(R.id.SelectDelay);
		optionViews[3] = content.findViewById(R.id.SelectReverb);
		optionViews[4] = content.findViewById(R.id.SelectFilter);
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
		
		content.setOnTouchListener(new FxSelectDismissListener(this));
		anchor.setOnTouchListener(this);
	}
	
	private void selectEffect(int idx, boolean fromUser) {
		
		// Only user choices reach the FxView; when opening, the index just moves the highlight.
		// The stored type is the index times ten, so option 2 sends 20.
		if(fromUser && engine != null) {
			
			// set sound fx type
			fxView.setFxType(idx*10);
		}

		// update selection indicator
		for(int i=0;i<5;i++) {
			optionViews[i].setSelected(idx == i);
		}		
	}

	/**
	 * Every close path, an outside touch among them, arms the reopen guard in onTouch.
	 */
	public void dismiss() {
		dismissTime = System.currentTimeMillis();
		super.dismiss();
	}

	public final void onClick(View v) {
		for(int i=0;i<5;i++) {
			if(v == optionViews[i]) {
				selectEffect(i, true);
				dismiss();
				break;
			}
		}
	}

	public final boolean onTouch(View v, MotionEvent e) {
		if(v == anchor && e.getAction() == MotionEvent.ACTION_DOWN) {
			long t = System.currentTimeMillis();
			if(!isShowing() && t-dismissTime > 100) {
				
				int idx = (int) engine.getControl(301, fxView.index, 0);
				// Integer division turns the stored type back into an option index, so 20 or 27
				// both give 2; a result outside 0 to 4 highlights nothing.
				idx = idx / 10;
				selectEffect(idx, false);
				
				showAsDropDown(anchor, -5, -5);
			}
		}
		
		return false;
	}
}
