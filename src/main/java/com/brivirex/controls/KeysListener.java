/*
 * One callback for each key change, carrying the key's note and direction.
 */
package com.brivirex.controls;

/**
 * Told when a key of a KeysMultitouch goes down (pressed true) or up.
 */
public interface KeysListener {

	public void onNote(int note, boolean pressed);
}
