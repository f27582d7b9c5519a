/*
 * Provides a scrollable rack with four instrument slots, each with its own view frame and tab
 * frame, plus one frame for the effects view. Labels show each slot's kit name from the engine.
 * Any scroll clears the touch listeners held by TouchDispatcher.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.TouchDispatcher;

public class Rack extends ScrollView {
	
	TextView[] labels = new TextView[4];
	RDEngine engine;

	public Rack(Activity activity, RDEngine engine) {
		super(activity.getWindow().getContext());
		this.engine = engine;
		
		activity.getLayoutInflater().inflate(R.layout.rack, this, true);
		
		labels[0] = (TextView)findViewById(R.id.LabelInstrument1);
		labels[1] = (TextView)findViewById(R.id.LabelInstrument2);
		labels[2] = (TextView)findViewById(R.id.LabelInstrument3);
		labels[3] = (TextView)findViewById(R.id.LabelInstrument4);
	}
	
	/**
	 * Reads the kit names for indexes 0 to 3 from the engine on every call.
	 */
	public final void refreshLabels() {
		for (int k = 0; k < 4; k++) {
			String s = engine.getKitName(k);
			labels[k].setText(s);
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		TouchDispatcher.getInstance().clearListeners();
	}

	public void setFx(FxRackView fx) {
		((FrameLayout)findViewById(R.id.FxView)).addView(fx);
	}

	// sets Instrument view and adds it to the rack
	public void setInstrument(int index, InstrumentViewBase instrument) {
		FrameLayout fl = null;
		FrameLayout tab = null;
		
		if (index == 0) {
			fl = (FrameLayout)findViewById(R.id.ViewInstrument1);
			tab = (FrameLayout)findViewById(R.id.TabInstrument1);
		}
		else if (index == 1) {
			fl = (FrameLayout)findViewById(R.id.ViewInstrument2);
			tab = (FrameLayout)findViewById(R.id.TabInstrument2);
		}
		else if (index == 2) {
			fl = (FrameLayout)findViewById(R.id.ViewInstrument3);
			tab = (FrameLayout)findViewById(R.id.TabInstrument3);
		}
		else if (index == 3) {
			fl = (FrameLayout)findViewById(R.id.ViewInstrument4);
			tab = (FrameLayout)findViewById(R.id.TabInstrument4);
		}
		if (fl != null) {
			fl.removeAllViews();
			tab.removeAllViews();
			if (instrument != null) {
				fl.addView(instrument);
				tab.addView(instrument.getTabBase());
			}
		}
	}
}
