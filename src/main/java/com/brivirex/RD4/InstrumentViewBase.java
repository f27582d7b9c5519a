/*
 * Abstract base for instrument pages held in a FrameLayout. Subclasses must supply the menu
 * resource, defaults, tab header, engine binding and engine-changed hook, and may override the
 * edit, record and control hooks when the page supports them.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.widget.FrameLayout;

import com.brivirex.rdengine.RDEngine;

/**
 * Base for instrument pages. The defaults describe a page with no edit or record support: the
 * queries and leaveEditMode return false, and the setters, the show hook and clearNotes do nothing.
 */
public abstract class InstrumentViewBase extends FrameLayout {
	
	public void onShow() {	}
	public void clearNotes() {	}
	// ---------------------------------------------------------------------------
	public InstrumentViewBase(Activity context) {
		super(context);
	}
	// ---------------------------------------------------------------------------
	public abstract int getMenuResId();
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
	public void setControl(int control, int index, float value) {}
	// ---------------------------------------------------------------------------
	public boolean leaveEditMode() {
		return false;
	}
	// ---------------------------------------------------------------------------
	@Override
	public boolean isInEditMode() {
		// Overrides View.isInEditMode, which Android uses to report a layout-editor preview, so
		// that framework query also gets false for these pages unless a subclass overrides it.
		return false;
	}
	// ---------------------------------------------------------------------------
	public boolean isRecording() {
		return false;
	}
	// ---------------------------------------------------------------------------
	public abstract void onEngineChanged();
}
