/*
 * Callback that receives the changed display together with its new value.
 */
package com.brivirex.controls;

/**
 * Told when a SegmentDisplay's value changes.
 */
public interface SegmentChangeListener {

	public void onValueChanged(SegmentDisplay display, int value);
}
