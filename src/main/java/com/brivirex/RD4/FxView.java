/*
 * One effect slot panel: a select button with its popup, an optional XY pad, a level meter, a feed
 * button on slots 1 and 3, and a frame holding the current effect box. Engine control 301 of the
 * slot holds the effect type and 302 the feed state; refresh reads both and rebuilds the box
 * through setFxType. setEngine must run before refresh, clicks or pad moves, which all use the
 * engine.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.brivirex.controls.PositionListener;
import com.brivirex.controls.Slider;
import com.brivirex.controls.XYControl;
import com.brivirex.rdengine.RDEngine;

public class FxView extends LinearLayout implements View.OnClickListener, PositionListener {
	private FrameLayout fxFrame;
	private Button	selectButton;
	private Button feedButton;
	private FxSelectPopup fxMenu;
	Slider levelMeter;
	FxBox fx;
	XYControl controller;
	public int index;
	RDEngine engine;
	private RDApp app;
	// ---------------------------------------------------------------------------
	public FxView(Activity context, int index) {
		super(context);
		LayoutInflater inflater = context.getLayoutInflater();
		inflater.inflate(R.layout.fx, this);
		app = (RDApp) context;
		this.index = index;
		controller = (XYControl) findViewById(R.id.FxController);
		if (controller != null) {
			controller.positionListener = this;
			controller.setThumbImage(R.drawable.xy_controller_thumb);
		}
		selectButton = (Button) findViewById(R.id.FxSelect);
		// The select label counts from one while the feed label uses the raw index: index 3 shows
		// FX4 and +FX3.
		selectButton.setText("FX" + (index + 1) + " ");
		selectButton.setOnClickListener(this);
		fxMenu = new FxSelectPopup(context, this, selectButton);
		boolean isVertical = false;
		levelMeter = (Slider) findViewById(R.id.LevelMeter);
		if (levelMeter == null) {
			levelMeter = (Slider) findViewById(R.id.LevelMeterVertical);
			isVertical = true;
		}
		levelMeter.setMode(1);
		levelMeter.setOrientationVertical(isVertical);
		levelMeter.setAnimationImage(isVertical ? R.drawable.level_fx_vertical : R.drawable.level_fx, 20);
		
		feedButton = (Button) findViewById(R.id.FeedFx);
		feedButton.setText("+FX" + index + " ");
		// Only fx2 and fx4 have a feed-back fx
		if (index == 1 || index == 3) {
			feedButton.setOnClickListener(this);
		} else
			feedButton.setVisibility(INVISIBLE);
		fxFrame = (FrameLayout) findViewById(R.id.Fx);
	}
	// ---------------------------------------------------------------------------
	public final void refresh() {
		feedButton.setSelected(engine.getControl(302, index, 0) != 0);
		// setFxType always discards and recreates the box, so every refresh builds a fresh one
		// even when the type is unchanged.
		setFxType((int) engine.getControl(301, index, 0));
		feedButton.setSelected(engine.getControl(302, index, 0) != 0);
	}
	// ---------------------------------------------------------------------------
	public final void setFxType(int type) {
		if (fx != null) {
			fxFrame.removeView(fx);
			fx = null;
		}
		// Type codes step by ten: 0 distortion, 10 phaser, 20 delay, 30 reverb, 40 filter.
		switch (type) {
		case 0:
			fx = new FxDistortion(app, index);
			break;
		case 10:
			fx = new FxPhaser(app, index);
			break;
		case 20:
			fx = new FxDelay(app, index);
			break;
		case 30:
			fx = new FxReverb(app, index);
			break;

		case 40:
			fx = new FxFilter(app, index);
			break;
		}
		// Writing the type back keeps control 301 equal to the box shown, and the new box loads
		// its state from the engine with init false.
		if (engine != null) {
			engine.setControlValue(301, index, 0, type);
			fx.setEngine(engine, false);
		}
		fxFrame.addView(fx, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	// ---------------------------------------------------------------------------
	@Override
	public final void onPositionChanged(View knob, float pos) {
		if (knob == controller) {
			// Axis 1 is stored as 1 minus its position and axis 0 as is; FxRackView.updateControls
			// applies the same inversion when reading back.
			engine.setControlValue(311, index, 0, 1 - controller.getPosition(1));
			engine.setControlValue(312, index, 0, controller.getPosition(0));
		}
	}

	// ---------------------------------------------------------------------------
	@Override
	public void onClick(View view) {
		if (view == feedButton) {
			boolean state = !feedButton.isSelected();
			feedButton.setSelected(state);
			engine.setControlValue(302, index, 0, state ? 1.0f : 0.0f);
		}
	}
	// ---------------------------------------------------------------------------
	public void setEngine(RDEngine eng, boolean init) {
		engine = eng;
		fxMenu.engine = engine;
		// refresh builds the box first so fx exists; that build already binds with init false, and
		// the next line binds again with the caller's init flag.
		refresh();
		fx.setEngine(engine, init);
	}

}
