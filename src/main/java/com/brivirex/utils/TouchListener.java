package com.brivirex.utils;

import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * To use the TouchDispatcher, your class should implement the TouchListener inteface
 *
 */

public interface TouchListener {
    
    /**
     * Handles a MotionEvent dispatched for one pointer
     * @param pointerId id of the pointer the event belongs to
     * @param event MotionEvent object
     * @return true if event was handled
     */
    public boolean onTouch (int pointerId, MotionEvent event);
    
    /**
     * Hit-tested against a pointer's down position, truncated to int.
     */
    public Rect getBounds ();
   
    /**
     * @return false if the listener should be dropped when another listener is added
     */
    public boolean isValid ();
    
    /**
     * Called after removal by clearListeners or by pruning in addListener, but not by
     * removeListener.
     */
    public void onDetached();
}
