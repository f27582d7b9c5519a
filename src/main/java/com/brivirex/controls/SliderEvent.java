/*
 * Immutable pair of an action code and a value; both fields are final and only the constructor
 * sets them.
 */
package com.brivirex.controls;

/**
 * What a SliderOverlay reports: action 1 ends the drag, 2 carries a position delta in value, 3
 * sets the position to value.
 */
public class SliderEvent {

	public final int action;
	public final float value;

	public SliderEvent(int action, float value) {
		this.action = action;
		this.value = value;
	}
}
