/*
 * Base frame for an effect panel, holding the slot index that subclasses pass to each engine
 * control call; setValue defaults to doing nothing.
 */
package com.brivirex.RD4;

import android.content.Context;
import android.widget.FrameLayout;

import com.brivirex.rdengine.RDEngine;

public abstract class FxBox extends FrameLayout
{
  protected int slot;
  
  public FxBox(Context context, int slot)
  {
    super(context);
    this.slot = slot;
  }
  
  public abstract void refresh();
  
  public abstract void setEngine(RDEngine engine, boolean reset);
  
  public void setValue(int control, float value) {}
}
