/*
 * Reverb effect box with three knobs tied one to one to engine controls 310, 311 and 312 of its
 * slot. Knob moves write to the engine through onPositionChanged, while refresh and setEngine read
 * the engine back into the knobs; refresh does nothing until an engine is set.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.brivirex.controls.Knob;
import com.brivirex.controls.PositionListener;
import com.brivirex.rdengine.RDEngine;

public class FxReverb extends FxBox implements View.OnClickListener, PositionListener {
	private Knob amountKnob, sizeKnob, diffusionKnob;
	private RDEngine engine;
	// ---------------------------------------------------------------------------
	public FxReverb(Activity context, int index) {
		super(context, index);
		LayoutInflater inflater = context.getLayoutInflater();
		inflater.inflate(R.layout.fx_reverb, this);
		// This box is created in code rather than inflated from XML, so the framework does not
		// call onFinishInflate for it; calling it here binds the knobs before refresh or setEngine
		// need them.
		onFinishInflate();
	}
	// ---------------------------------------------------------------------------
	@Override
	public final void refresh() {
		if (engine == null) return;
		amountKnob.setPosition(engine.getControl(310, slot, 0), false);
		sizeKnob.setPosition(engine.getControl(311, slot, 0), false);
		diffusionKnob.setPosition(engine.getControl(312, slot, 0), false);
	}
	// ---------------------------------------------------------------------------
	@Override
	public final void onPositionChanged(View caller, float pos) {
		if (caller == amountKnob)
			engine.setControlValue(310, slot, 0, pos);
		else if (caller == sizeKnob)
			engine.setControlValue(311, slot, 0, pos);
		else if (caller == diffusionKnob)
			engine.setControlValue(312, slot, 0, pos);
	}
	// ---------------------------------------------------------------------------
	@Override
	public void onClick(View v) {
	}
	// ---------------------------------------------------------------------------
	@Override
	protected void onFinishInflate() {
		amountKnob = (Knob)findViewById(R.id.FxAmountKnob);
		amountKnob.setKnobImage(R.drawable.knob_small_gray);
		// Every knob reports to this box, which tells them apart by identity in onPositionChanged.
		amountKnob.changeListener = this;
		amountKnob.setParentFrame(this);

		sizeKnob = (Knob)findViewById(R.id.FxSizeKnob);
		sizeKnob.setKnobImage(R.drawable.knob_small_gray);
		sizeKnob.changeListener = this;
		sizeKnob.setParentFrame(this);

		diffusionKnob = (Knob)findViewById(R.id.FxDiffusionKnob);
		diffusionKnob.setKnobImage(R.drawable.knob_small_gray);
		diffusionKnob.changeListener = this;
		diffusionKnob.setParentFrame(this);
	}
	// ---------------------------------------------------------------------------
	@Override
	public void setEngine(RDEngine eng, boolean init) {
		engine = eng;
		// init comes from FxRackView's one-time flag: fresh state gets fixed defaults (amount 0,
		// diffusion 0.5, size 1) set with true, while other calls copy the slot's engine values
		// with false, as refresh does.
		if (init) {
			amountKnob.setPosition(0.0f, true);
			diffusionKnob.setPosition(0.5f, true);
			sizeKnob.setPosition(1.0f, true);
		}
		else {
			amountKnob.setPosition(engine.getControl(310, slot, 0), false);
			sizeKnob.setPosition(engine.getControl(311, slot, 0), false);
			diffusionKnob.setPosition(engine.getControl(312, slot, 0), false);
		}
	}

}
