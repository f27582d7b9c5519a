/*
 * Per-pointer record for TouchDispatcher: id, down flag and target listener.
 */
package com.brivirex.utils;

public final class PointerState {
	
	PointerState(int pointerId) {
		this.pointerId = pointerId;
	}
	
	int pointerId;
	boolean active;
	TouchListener target;

}
