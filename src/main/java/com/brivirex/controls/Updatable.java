/*
 * Declares a single update method for objects that can be told to refresh.
 */
package com.brivirex.controls;

public interface Updatable {

	public void update();
}
