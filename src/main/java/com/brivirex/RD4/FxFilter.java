/*
 * Cutoff and resonance take controls 311 and 312 beside amount at 310. The knobs are bound in
 * onFinishInflate right after inflating, setEngine writes defaults or reads the slot back, and
 * refresh rereads them only once an engine exists.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.View;

import com.brivirex.controls.Knob;
import com.brivirex.controls.PositionListener;
import com.brivirex.rdengine.RDEngine;

/**
 * Filter panel on the same control ids as the other effects.
 */
public class FxFilter extends FxBox implements android.view.View.OnClickListener, PositionListener {

	public FxFilter(Activity activity, int slot) {
		super(activity, slot);
		activity.getLayoutInflater().inflate(R.layout.fx_filter, this);
		onFinishInflate();
	}

	@Override
	public final void refresh() {
		if (engine != null) {
			amountKnob.setPosition(engine.getControl(310, slot, 0), false);
			cutoffKnob.setPosition(engine.getControl(311, slot, 0), false);
			resonanceKnob.setPosition(engine.getControl(312, slot, 0), false);
		}
	}

	@Override
	public final void onPositionChanged(View view, float f) {
		if (view == amountKnob)
			engine.setControlValue(310, slot, 0, f);
		else if (view == cutoffKnob)
			engine.setControlValue(311, slot, 0, f);
		else if (view == resonanceKnob)
			engine.setControlValue(312, slot, 0, f);
	}

	@Override
	public void onClick(View view) {
	}

	@Override
	protected void onFinishInflate() {
		amountKnob = (Knob) findViewById(R.id.FxAmountKnob);
		amountKnob.setKnobImage(R.drawable.knob_small_gray);
		amountKnob.changeListener = this;
		amountKnob.setParentFrame(this);
		cutoffKnob = (Knob) findViewById(R.id.FxCutOffKnob);
		cutoffKnob.setKnobImage(R.drawable.knob_small_gray);
		cutoffKnob.changeListener = this;
		cutoffKnob.setParentFrame(this);
		resonanceKnob = (Knob) findViewById(R.id.FxResonanceKnob);
		resonanceKnob.setKnobImage(R.drawable.knob_small_gray);
		resonanceKnob.changeListener = this;
		resonanceKnob.setParentFrame(this);
	}

	@Override
	public void setEngine(RDEngine engine, boolean reset) {
		this.engine = engine;
		// Reset writes amount 0, cutoff 0.5 and resonance 0.7.
		if (reset) {
			amountKnob.setPosition(0.0F, true);
			cutoffKnob.setPosition(0.5F, true);
			resonanceKnob.setPosition(0.7F, true);
		} else {
			amountKnob.setPosition(this.engine.getControl(310, slot, 0), false);
			cutoffKnob.setPosition(this.engine.getControl(311, slot, 0), false);
			resonanceKnob.setPosition(this.engine.getControl(312, slot, 0), false);
		}
	}

	/**
	 * Null until setEngine; refresh checks for that.
	 */
	private RDEngine engine;
	private Knob amountKnob;
	private Knob cutoffKnob;
	private Knob resonanceKnob;
}
