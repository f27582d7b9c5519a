/*
 * Single-method callback through which a SliderOverlay passes on each event.
 */
package com.brivirex.controls;

/**
 * Receives the events of a SliderOverlay.
 */
public interface SliderEventListener {

	public void onSliderEvent(SliderEvent event);
}
