package com.brivirex.utils;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/**
* <p>TouchDispatcher handles and distributes MotionEvents to a list of listeners</p>
* <p>It is a singleton class that keeps a pointer state for each pointerId. Pass the
* MotionEvents to it from onTouchEvent, for example:</p>
* <pre>
* {@code
* @Override
* public boolean onTouchEvent(MotionEvent event) {
*   if (TouchDispatcher.getInstance().dispatchTouch(event) != null) return false;
*   else return true;
* }
* }
* </pre>
* <p>null is returned if there is a TouchListener defined to handle this event so that you should not process it further.</p>
*/

public final class TouchDispatcher {
	
	/**
	 * Holds a PointerState at the index equal to its pointerId. Slot 0 always exists, and the list
	 * grows on POINTER_DOWN but never shrinks.
	 */
	private final ArrayList<PointerState> pointers;
	private final HashSet<TouchListener> listeners = new HashSet<TouchListener>();
	/**
	 * Created lazily by getInstance without synchronization.
	 */
	static TouchDispatcher instance = null;
	/**
	* When false, events are returned unchanged without dispatching.
	* @see TouchDispatcher#getInstance()
	*/
	public boolean enabled = true;
	
	private MotionEvent pendingEvent;
	private PointerState pendingPointer;
	private boolean captured;
	
	/**
	 * Starts with the primary pointer's state and nothing captured.
	 */
	TouchDispatcher() {
		pointers = new ArrayList<PointerState>();
		pointers.add(new PointerState(0));
		captured = false;
	}
	
	/**
	 * Starts tracking a pointer and hands it to the first listener whose bounds contain it.
	 * HashSet order is unspecified, so with overlapping bounds the winner is arbitrary. An already
	 * active pointer is ignored and null is returned.
	 */
	private MotionEvent dispatchDown(PointerState pointer, long downTime,
			long eventTime, float x, float y, int metaState) {

		if (!pointer.active) {
			pointer.active = true;

			MotionEvent downEvent = MotionEvent.obtain(downTime, eventTime,
					MotionEvent.ACTION_DOWN, x, y, metaState);

			boolean isAbsorbed = false;

			Iterator<TouchListener> it = listeners.iterator();
			while (it.hasNext()) {
				TouchListener listener = it.next();
				if (listener.getBounds().contains((int) x, (int) y)) {
					
                    pointer.target = listener;
                    listener.onTouch(pointer.pointerId, downEvent);
                    downEvent.recycle();
                    downEvent = null;
                    isAbsorbed = true;
					break;
				}
			}

			// With no listener hit, the first free pointer is captured. Its down event is kept for
			// a listener added later and also returned to the caller.
			if (!isAbsorbed && !captured) {
				captured = true;
				pendingEvent = downEvent;
				pendingPointer = pointer;
				return downEvent;
			}
		}		

		return null;
	}
	/**
	* Returns the instance of TouchDispatcher.
	*/
	public static TouchDispatcher getInstance() {
		
		if(instance == null) {
			instance = new TouchDispatcher();
		}
		return instance;
	}
	
	/**
	 * Ends tracking a pointer. An up goes to its target listener, or is returned to the caller if
	 * the pointer was captured, else null. An inactive pointer yields null.
	 */
	private MotionEvent dispatchUp(PointerState pointer, long downTime, long eventTime, float x, float y, int metaState) {
		
		if(!pointer.active) return null;
		
		pointer.active = false;		
		MotionEvent upEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, x, y, metaState );
		
		TouchListener listener = pointer.target;
		if (listener != null) {
			listener.onTouch(pointer.pointerId, upEvent);
			pointer.target = null;
			upEvent.recycle();
			upEvent = null;
			return null;
		}
		else {
			if (captured) {
				captured = false;
				return upEvent;
			}
		}
		
	   	return null;
		
	}
	/**
	* Passes a MotionEvent object to enabled TouchListeners and returns null if it is handled but otherwise returns the event to process further.
	*/ 
	public final MotionEvent dispatchTouch(MotionEvent event) {
		
		if (enabled == false) return event;
		
		MotionEvent result = event;
		
		final int action = event.getAction();
		int pointerCount = pointers.size();
		
		if (action == MotionEvent.ACTION_DOWN) {
            // A fresh ACTION_DOWN starts a new gesture, so pointers 1 and up receive a synthetic
            // up first. Pointer 0 comes last and receives the down; if it is still active, that
            // down is ignored.
            for (int index = pointerCount - 1; index >= 0; --index) {                
                PointerState pointer = pointers.get(index);
				
                if (index == 0) result = dispatchDown(pointer, event.getDownTime(), event.getEventTime(),event.getX(), event.getY(), event.getMetaState());
				else
				{
					dispatchUp(pointer, event.getDownTime(),
							event.getEventTime(), event.getX(),
							event.getY(), event.getMetaState());
				}
			}
		}
		
		// Each pointer's id comes from the action bits and coordinates are read at that index.
		if ( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
			final int index = (action & MotionEvent.ACTION_POINTER_ID_MASK)
			>> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int pointerId = event.getPointerId(index);
			
			// Grows the list to cover the id. For example, size 1 and id 3 adds states 1, 2 and 3.
			if (pointerCount <= pointerId) {				
				for (int i = pointerCount; i <= pointerId; ++i) {
					pointers.add(new PointerState(i));
				}
				pointerCount = pointerId + 1;

			}
			
			PointerState pointer = pointers.get(pointerId);
			result = dispatchDown(pointer, event.getDownTime(),
					event.getEventTime(), event.getX(index), event.getY(index),
					event.getMetaState());
		}
		
		if ( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE) {
        
			// Each pointer yields either null or a single-pointer move event. The result is the
			// value of the last pointer in the event. Ids beyond the list, or an exception, keep
			// the previous value.
			result = null;
			final int pointerQuantity = event.getPointerCount();
			
			for (int index = 0; index < pointerQuantity; ++index) {
				final int pointerId = event.getPointerId(index);
				MotionEvent moveEvent = result;
				if (pointerId < pointerCount) {
					PointerState pointer = pointers.get(pointerId);
					try {
						
						final long downTime = event.getDownTime();
						final long eventTime = event.getEventTime();
						final float x = event.getX(index);
						final float y = event.getY(index);
						final int metaState = event.getMetaState();
						
						if (pointer.active) {
							moveEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_MOVE, x, y, metaState);
							
							final TouchListener target = pointer.target;
							if (target != null) {
								target.onTouch(pointer.pointerId, moveEvent);
								moveEvent.recycle();
								moveEvent = null;
							}
							else if (!captured) {
								moveEvent = null;
							}
						}
						else {
							moveEvent = null;
						}
					}
					catch(Exception e1) {
						moveEvent = result;
					}					
				}
				result = moveEvent;
			}
		}
		
		// An unknown pointer id leaves the original event as the result.
		if ( (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP) {
			
			final int index = (action & MotionEvent.ACTION_POINTER_ID_MASK)
			>> MotionEvent.ACTION_POINTER_ID_SHIFT;
			final int pointerId = event.getPointerId(index);
			
			if (pointerId < pointerCount) {
				PointerState pointer = pointers.get(pointerId);				 
				result = dispatchUp(pointer, event.getDownTime(), event.getEventTime(), event.getX(index), event.getY(index), event.getMetaState());				
			}
			
		}
		
		// A cancel ends the gesture as an up does: the listeners get an up, the views the cancel.
		if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
		{
			result = null;
			final int pointerQuantity = event.getPointerCount();
			
			for (int index = 0; index < pointerQuantity; ++index) {
				final int pointerId = event.getPointerId(index);
				if (pointerId < pointerCount) {
					PointerState pointer = pointers.get(pointerId);					 
					try {						
						// Uses the primary coordinates for every pointer, not each pointer's own
						// position.
						result = dispatchUp(pointer, event.getDownTime(), event.getEventTime(), event.getX(), event.getY(), event.getMetaState());
					}
					catch(Exception e1){}
				}
			}		
			if (action == MotionEvent.ACTION_CANCEL && result != null)
				result = event;
		}
		
		return result;
		
	}
	/**
	 * Adds a listener and drops every other listener that is no longer valid.
	 * A pending captured down event is handed to the new listener.
	 * @param listener TouchListener object that will be included in a list of touchListeners
	 * @return always true
	 */
	public final boolean addListener(TouchListener listener) {
		// The new listener is added first and compared by identity, so it is never pruned itself.
		// Adding the same listener again does not duplicate it.
		listeners.add(listener);
		
		Iterator<TouchListener> it = listeners.iterator();
		
		while(it.hasNext()) {
			TouchListener touchListener = it.next();
			
			if(listener != touchListener && !touchListener.isValid()) {
				// Removed before onDetached, so the callback sees it already gone.
				it.remove();
				touchListener.onDetached();
			}
		}
		// Hands the pending captured down to the new listener and makes it that pointer's target.
		// Later moves and the up then go to it.
		if(captured && pendingEvent != null) {
			captured = false;
			pendingPointer.target = listener;
			listener.onTouch(pendingPointer.pointerId, pendingEvent);
			pendingEvent = null;
		}
		
		return true;
	}
	
	/**
	 * Removes all touch listeners and notifies each via onDetached()
	 */
	public final void clearListeners() {
		Iterator<TouchListener> it = listeners.iterator();
		
		while(it.hasNext()) {
			TouchListener touchListener = it.next();			
			// Removed before onDetached, as in addListener.
			it.remove();
			touchListener.onDetached();
		}
	}
	
	/**
	 * Unlike clearListeners, this does not call onDetached.
	 */
	public final boolean removeListener(TouchListener listener) {
		listeners.remove(listener);
		return true;
	}
		
}
