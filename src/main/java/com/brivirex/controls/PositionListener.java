/*
 * Callback through which knobs, sliders, the XY control and TapButton report new values.
 */
package com.brivirex.controls;

import android.view.View;

/**
 * Told when a control's position changes: the control itself and its new position (0..1 for
 * knobs, sliders and the XY control; the tapped tempo for a TapButton).
 */
public interface PositionListener {

	public void onPositionChanged(View view, float position);
}
