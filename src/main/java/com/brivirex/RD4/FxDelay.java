/*
 * Effect panel for a delay on one slot: three knobs write controls 310 to 312 and eight buttons
 * choose a length stored in control 320. The constructor inflates the layout and calls
 * onFinishInflate itself to bind the views. setEngine either writes defaults or reads the slot's
 * values back, and refresh later rereads the three knobs once an engine is set.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import com.brivirex.controls.Knob;
import com.brivirex.controls.PositionListener;
import com.brivirex.rdengine.RDEngine;

public class FxDelay
  extends FxBox
  implements View.OnClickListener, PositionListener
{
  private RDEngine engine;
  private Knob amountKnob;
  private Knob spreadKnob;
  private Knob feedbackKnob;
  private Button[] lengthButtons;
  
  public FxDelay(Activity activity, int slot)
  {
    super(activity, slot);
    // Created before inflating because onFinishInflate, called at the end of the constructor,
    // fills it.
    this.lengthButtons = new Button[8];
    
    activity.getLayoutInflater().inflate(R.layout.fx_delay, this);
    onFinishInflate();
  }
  
  private void selectLength(int length)
  {
    // -1 clears every button without writing to the engine; any other value is stored in control
    // 320 and lights the button with that index, so a value of 8 or more lights none.
    if (length != -1) {
      this.engine.setControlValue(320, this.slot, 0, length);
    }
    for (int i = 0; i < 8; i++) {
      this.lengthButtons[i].setSelected(length == i);
    }
  }
  
  @Override
  public final void refresh()
  {
    if (this.engine != null)
    {
      this.amountKnob.setPosition(this.engine.getControl(310, this.slot, 0), false);
      this.feedbackKnob.setPosition(this.engine.getControl(311, this.slot, 0), false);
      this.spreadKnob.setPosition(this.engine.getControl(312, this.slot, 0), false);
    }
  }
  
  @Override
  public final void setValue(int control, float value)
  {
    switch (control)
    {
    case 320: 
      // The float is truncated to a button index, and selectLength also writes it back to the
      // engine.
      selectLength((int)value);
      break;
    }
  }
  
  @Override
  public final void onPositionChanged(View view, float position)
  {
    if (view == this.amountKnob) {
      this.engine.setControlValue(310, this.slot, 0, position);
    } else if (view == this.feedbackKnob) {
      this.engine.setControlValue(311, this.slot, 0, position);
    } else if (view == this.spreadKnob) {
      this.engine.setControlValue(312, this.slot, 0, position);
    }
  }
  
  @Override
  public void onClick(View view)
  {
    // A click matching one of the eight buttons selects that button's index as the length.
    for (int i = 0; i < 8; i++)
    {
      if (view != this.lengthButtons[i]) {
        continue;
      }
      selectLength(i);
    }
  }
  
  @Override
  protected void onFinishInflate()
  {
    this.amountKnob = ((Knob)findViewById(R.id.FxDelayAmountKnob));
    this.amountKnob.setKnobImage(R.drawable.knob_small_gray);
    this.amountKnob.changeListener = this;
    this.amountKnob.setParentFrame(this);
    
    this.spreadKnob = ((Knob)findViewById(R.id.FxDelaySpreadKnob));
    this.spreadKnob.setKnobImage(R.drawable.knob_small_gray);
    this.spreadKnob.changeListener = this;
    this.spreadKnob.setParentFrame(this);
    
    this.feedbackKnob = ((Knob)findViewById(R.id.FxDelayFeedbackKnob));
    this.feedbackKnob.setKnobImage(R.drawable.knob_small_gray);
    this.feedbackKnob.changeListener = this;
    this.feedbackKnob.setParentFrame(this);
    
    this.lengthButtons[0] = ((Button)findViewById(R.id.DelayLength1_32));
    this.lengthButtons[0].setOnClickListener(this);
    this.lengthButtons[1] = ((Button)findViewById(R.id.DelayLength1_24));
    this.lengthButtons[1].setOnClickListener(this);
    this.lengthButtons[2] = ((Button)findViewById(R.id.DelayLength1_16));
    this.lengthButtons[2].setOnClickListener(this);
    this.lengthButtons[3] = ((Button)findViewById(R.id.DelayLength1_12));
    this.lengthButtons[3].setOnClickListener(this);
    this.lengthButtons[4] = ((Button)findViewById(R.id.DelayLength1_8));
    this.lengthButtons[4].setOnClickListener(this);
    this.lengthButtons[5] = ((Button)findViewById(R.id.DelayLength1_6));
    this.lengthButtons[5].setOnClickListener(this);
    this.lengthButtons[6] = ((Button)findViewById(R.id.DelayLength1_4));
    this.lengthButtons[6].setOnClickListener(this);
    this.lengthButtons[7] = ((Button)findViewById(R.id.DelayLength1_3));
    this.lengthButtons[7].setOnClickListener(this);
  }
  
  @Override
  public void setEngine(RDEngine engine, boolean reset)
  {
    this.engine = engine;
    if (reset)
    {
      this.amountKnob.setPosition(0.0F, true);
      this.feedbackKnob.setPosition(0.5F, true);
      selectLength(2);
    }
    else
    {
      this.amountKnob.setPosition(this.engine.getControl(310, this.slot, 0), false);
      this.feedbackKnob.setPosition(this.engine.getControl(311, this.slot, 0), false);
      this.spreadKnob.setPosition(this.engine.getControl(312, this.slot, 0), false);
      // The length is stored as a float and truncated to a button index here.
      selectLength((int)this.engine.getControl(320, this.slot, 0));
    }
  }
}
