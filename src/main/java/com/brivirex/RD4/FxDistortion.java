/*
 * Effect panel for distortion on one slot: amount, drive and tone knobs map to controls 310, 311
 * and 312, and clicks are ignored. The constructor inflates the layout and then binds the knobs
 * through onFinishInflate. setEngine writes defaults or reads the slot back, and refresh rereads
 * the knobs only once an engine has been set.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.View;

import com.brivirex.controls.Knob;
import com.brivirex.controls.PositionListener;
import com.brivirex.rdengine.RDEngine;

public class FxDistortion
  extends FxBox
  implements View.OnClickListener, PositionListener
{
  private RDEngine engine;
  private Knob amountKnob;
  private Knob toneKnob;
  private Knob driveKnob;
  
  public FxDistortion(Activity activity, int slot)
  {
    super(activity, slot);
    activity.getLayoutInflater().inflate(R.layout.fx_distortion, this);
    onFinishInflate();
  }
  
  @Override
  public final void refresh()
  {
    // Nothing happens before setEngine has supplied an engine.
    if (this.engine != null)
    {
      this.amountKnob.setPosition(this.engine.getControl(310, this.slot, 0), false);
      this.driveKnob.setPosition(this.engine.getControl(311, this.slot, 0), false);
      this.toneKnob.setPosition(this.engine.getControl(312, this.slot, 0), false);
    }
  }
  
  @Override
  public final void onPositionChanged(View view, float position)
  {
    // Uses the same three ids that refresh reads, so each knob stays paired with one control.
    if (view == this.amountKnob) {
      this.engine.setControlValue(310, this.slot, 0, position);
    } else if (view == this.driveKnob) {
      this.engine.setControlValue(311, this.slot, 0, position);
    } else if (view == this.toneKnob) {
      this.engine.setControlValue(312, this.slot, 0, position);
    }
  }
  
  @Override
  public void onClick(View view) {}
  
  @Override
  protected void onFinishInflate()
  {
    this.amountKnob = ((Knob)findViewById(R.id.FxAmountKnob));
    this.amountKnob.setKnobImage(R.drawable.knob_small_gray);
    this.amountKnob.changeListener = this;
    this.amountKnob.setParentFrame(this);
    
    this.driveKnob = ((Knob)findViewById(R.id.FxDriveKnob));
    this.driveKnob.setKnobImage(R.drawable.knob_small_gray);
    this.driveKnob.changeListener = this;
    this.driveKnob.setParentFrame(this);
    
    this.toneKnob = ((Knob)findViewById(R.id.FxToneKnob));
    this.toneKnob.setKnobImage(R.drawable.knob_small_gray);
    this.toneKnob.changeListener = this;
    this.toneKnob.setParentFrame(this);
  }
  
  @Override
  public void setEngine(RDEngine engine, boolean reset)
  {
    this.engine = engine;
    if (reset)
    {
      // Reset writes amount 0, tone 0.5 and drive full at 1.0.
      this.amountKnob.setPosition(0.0F, true);
      this.toneKnob.setPosition(0.5F, true);
      this.driveKnob.setPosition(1.0F, true);
    }
    else
    {
      this.amountKnob.setPosition(this.engine.getControl(310, this.slot, 0), false);
      this.driveKnob.setPosition(this.engine.getControl(311, this.slot, 0), false);
      this.toneKnob.setPosition(this.engine.getControl(312, this.slot, 0), false);
    }
  }
}
