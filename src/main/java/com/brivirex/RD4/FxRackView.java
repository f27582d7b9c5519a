/*
 * Holds four effect panels in two rows of two and shows one, two or four at a time, a count picked
 * in the constructor from screen size and orientation. selectFx shows the row, or the single
 * panel, that holds the chosen effect, and updateControls pulls engine values only into the panels
 * shown with it. setEngine must come before refresh or updateControls, since both read through
 * each panel's engine.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.TouchDispatcher;

public class FxRackView extends LinearLayout {
	FxView[] fxViews = new FxView[4];
	private int selectedFx = -1;
	private RDEngine engine;
	/**
	 * Static, so only the first setEngine call on any rack passes init=true to the panels; later
	 * calls have them read back the engine's state.
	 */
	private static boolean enginesBound = false;
	private int numFxVisible = 2;          // Nr.of Fx to be shown
	private LinearLayout row0, row1;
	private RDApp app;

	public FxRackView(Activity context) {
		super(context.getWindow().getContext());
		app = (RDApp)context;
		LayoutInflater inflater = context.getLayoutInflater();
		inflater.inflate(R.layout.fx_rack, this);
		
		// create fx views
		row0 = (LinearLayout)findViewById(R.id.Row0);
		for(int i=0; i<2; i++) {
			fxViews[i] = new FxView(context, i);
			row0.addView(fxViews[i], new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		}
		row1 = (LinearLayout)findViewById(R.id.Row1);
		for(int i=2; i<4; i++) {
			fxViews[i] = new FxView(context, i);
			row1.addView(fxViews[i], new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
		}
		// Example: a landscape screen that is not tablet sized gets one panel, a tablet-sized one
		// in landscape gets two, and portrait with the minimum screen size gets four.
		if (app.isXLargeScreen())
			setNumFxVisible(4);
		else {
			Configuration cfg = app.getResources().getConfiguration();
			boolean isPortrait = app.hasMinimumScreenSize() && cfg.orientation == Configuration.ORIENTATION_PORTRAIT;
			if (!isPortrait) {
				if (app.isTabletSized()) {
					setNumFxVisible(2);
				}
				else
					setNumFxVisible(1);
			}
			else
				setNumFxVisible(4);
		}
		// selectedFx starts at -1, so this call is never skipped and applies the layout for the
		// count just set.
		selectFx(0);
	}
	// ---------------------------------------------------------------------------
	public final void refresh() {
		for(int i=0; i<4; i++) 
			fxViews[i].refresh();
	}
	// ---------------------------------------------------------------------------
	public final void selectFx(int num) {
		if (this.selectedFx == num)
			return;
		TouchDispatcher touch = TouchDispatcher.getInstance();
		touch.clearListeners();
		this.selectedFx = num;
		// With one visible, only the chosen panel and its row show; with four, nothing here
		// changes visibility.
		if (numFxVisible == 1) {
			for (int i=0; i<4; i++) 
				setFxVisible(i, i==num);
			if (num < 2) {
				row1.setVisibility(GONE);
				row0.setVisibility(VISIBLE);
			}
			else {
				row0.setVisibility(GONE);
				row1.setVisibility(VISIBLE);
			}
		}
		else if (numFxVisible == 2) {
			if (num < 2) {
				row1.setVisibility(GONE);
				row0.setVisibility(VISIBLE);
			}
			else {
				row0.setVisibility(GONE);
				row1.setVisibility(VISIBLE);
			}
		}
	}	
	// ---------------------------------------------------------------------------
	public final void updateControls() {
		if (selectedFx == -1)
			return;

		// Covers the numFxVisible views shown with selectedFx, as selectFx shows them. For example,
		// selectedFx 3 with two visible updates views 2 and 3, and any with four visible all four.
		int first = selectedFx / numFxVisible * numFxVisible;
		for (int i=first; i<first+numFxVisible; i++) {
			FxView view = fxViews[i];

			view.fx.refresh();
			// Fx controller
			if (view.controller != null && !view.controller.isTouched()) {
				// Skipped during a touch so a drag is not overwritten; axis 1 is shown inverted,
				// matching FxView, which stores 1 minus that axis.
				float offs = view.engine.getControl(311, view.index, 0);
				view.controller.setPosition(1, 1-offs, false);
				offs = view.engine.getControl(312, view.index, 0);
				view.controller.setPosition(0, offs, false);
			}

			// logarithmic level metering
			float level = view.engine.getFxLevel(view.index);
			// Log curve on 0..1: 0 gives 0, 1 gives 1, and 0.5 gives log10(5.5), about 0.74.
			level = (float)Math.log10(1 + level * 9); 
			view.levelMeter.setPosition(0, level, false);
		}
	}
	// ---------------------------------------------------------------------------
	public void setEngine(RDEngine eng) {
		engine = eng;
		for (int i=0; i<4; i++)
			fxViews[i].setEngine(engine, !enginesBound);
		enginesBound = true;		
	}
	// ---------------------------------------------------------------------------
	public void setFxVisible(int index, boolean visible) {
		fxViews[index].setVisibility(visible ? VISIBLE : GONE);
	}
	// ---------------------------------------------------------------------------
	public void setNumFxVisible(int num) {
		// Only stores the count; it takes effect on the next selectFx with a different number.
		numFxVisible = num;
	}

}
