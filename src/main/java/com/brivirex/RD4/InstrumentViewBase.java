package com.brivirex.RD4;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brivirex.rdengine.RDEngine;

/**
 * Base for instrument pages. The defaults describe a page with no edit or record support: the
 * queries return false and the setters and show/hide hooks do nothing.
 */
public abstract class InstrumentViewBase extends FrameLayout {
	
	public void onShow() {	}
	public void onHide() {	}
	// ---------------------------------------------------------------------------
	public InstrumentViewBase(Activity context) {
		super(context);
	}
	// ---------------------------------------------------------------------------
	public abstract int getTrackCount();
	// ---------------------------------------------------------------------------
	public abstract void setDefaults();
	// ---------------------------------------------------------------------------
	public void setEditMode(boolean b) { }
	// ---------------------------------------------------------------------------
	public abstract InstrumentTabBase getTabBase();
	// ---------------------------------------------------------------------------
	public abstract void setEngine(RDEngine rdEngine);
	// ---------------------------------------------------------------------------
	public void setRecordMode(boolean recording) { }
	// ---------------------------------------------------------------------------
	public void setControl(int index, int value, float mappedFloat) {}
	// ---------------------------------------------------------------------------
	public boolean isEditable() {
		return false;
	}
	// ---------------------------------------------------------------------------
	@Override
	public boolean isInEditMode() {
		// This overrides View.isInEditMode, the layout-tool preview flag, not this class's own
		// edit mode set through setEditMode.
		return false;
	}
	// ---------------------------------------------------------------------------
	public boolean isRecording() {
		return false;
	}
	// ---------------------------------------------------------------------------
	public abstract void onEngineChanged();
}
