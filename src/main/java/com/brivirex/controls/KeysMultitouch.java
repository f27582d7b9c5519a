/*
 * Draws a piano keyboard and turns finger touches into note on and off calls to a KeysListener.
 * configure sets key counts and drawables and onLayout sets the size; key sizes are computed once
 * both have run. The first down in onTouchEvent registers the view as a TouchListener with
 * TouchDispatcher, and onTouch then takes events with a pointer id and raw screen coordinates. It
 * hit-tests them against black keys before white ones and passes notes to setNote. setNote keeps
 * the pressed notes in activeNotes under one of three modes, and onDraw reads that stack to pick
 * pressed drawables.
 */
package com.brivirex.controls;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.brivirex.utils.TouchDispatcher;
import com.brivirex.utils.TouchListener;

import java.util.Stack;

public class KeysMultitouch extends View implements TouchListener{

	/**
	 * Index 0 is the normal drawable and index 1 the pressed one.
	 */
	private Drawable[] whiteKeyDrawables;
	private Drawable[] blackKeyDrawables;
	private int keyWidth;
	private int keyHeight;
	private int blackKeyWidth;
	private int blackKeyHeight;
	private int blackKeyCount;
	private int whiteKeyCount;
	private int mode;
	private boolean configured;
	private boolean laidOut;
	
	public KeysMultitouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		whiteKeyDrawables = new Drawable[2];
		blackKeyDrawables = new Drawable[2];
		whiteKeyCount = 7;
		blackKeyCount = 6;
		mode = MODE_REPLACE;
	}

	/**
	 * Centres a black key on a white-key boundary, skipping one boundary after black keys 1 and 4.
	 * With keyWidth 40 and blackKeyWidth 24, key 2 gets offset 4 and spans 150 to 174. The 2
	 * matches the left margin onDraw gives the white keys.
	 */
	private void computeBlackKeyBounds(int key, Rect outRect) {
		int blackKeyOffset = key + 1;
		if (key > 1)
			blackKeyOffset++;
		if (key > 4)
			blackKeyOffset++;

		outRect.left = 2 + blackKeyOffset * keyWidth - (blackKeyWidth / 2);
		outRect.right = outRect.left + blackKeyWidth;
		outRect.top = 0;
		outRect.bottom = blackKeyHeight;
	}

	/**
	 * For example, 0 gives 1, 1 gives 3, 2 gives 6 and 5 gives 13.
	 */
	private static int blackKeyToNote(int black){
		int note = 1+black*2;
		if(black>1)
			note++;
		if(black>4)
			note++;
		return note;
	}
	
	/**
	 * For example, 0 gives 0, 3 gives 5 and 7 gives 12, so seven white keys span twelve notes.
	 */
	private static int whiteKeyToNote(int white){
		int note = white*2;
		if (white > 2)
			note--;
		if (white > 6)
			note--;
		return note;
	}
	
	public int octave = 0;
	
	/**
	 * Counts five black keys per full twelve plus those in the partial octave. For 18 keys, 6/2 =
	 * 3 is reduced to 2, giving 7 black and 11 white. Sizes follow only if layout has already run.
	 */
	public final void configure(int keyCount, int layoutMode, int whiteNormal,int whitePressed,int blackNormal,int blackPressed) {
		mode = layoutMode;
		blackKeyCount = 5 * (keyCount/12);
		int blackOfIncomplete = (keyCount%12)/2;
		if (blackOfIncomplete > 2)
			blackOfIncomplete -= 1;
		blackKeyCount = blackKeyCount + blackOfIncomplete;
		whiteKeyCount = keyCount - blackKeyCount;
		Resources res = getContext().getResources();
		whiteKeyDrawables[0] = res.getDrawable(whiteNormal);
		whiteKeyDrawables[1] = res.getDrawable(whitePressed);
		blackKeyDrawables[0] = res.getDrawable(blackNormal);
		blackKeyDrawables[1] = res.getDrawable(blackPressed);
		configured = true;
		updateKeySizes();
	}

	public final boolean isActive(){
		return touchActive;
	}
	
	/**
	 * With notify set, the listener must be non-null, since it is called without a check.
	 */
	public final void releaseAllNotes(boolean notify) {
		while (!activeNotes.empty()) {
			Integer note = activeNotes.pop();
			if (notify)
				listener.onNote(note, false);
		}
		invalidate();
	}

	protected boolean touchActive = false; 
	/**
	 * The view's top-left on screen, captured when a gesture starts and used to turn raw
	 * coordinates into view coordinates.
	 */
	private int[] screenLocation = new int[2];
	
	private Rect touchArea;

	/**
	 * Runs only after both layout and configure. For example, 280 pixels over 7 white keys gives
	 * keyWidth 40. Black keys keep the drawables' intrinsic ratio, so 30 over 50 makes them 24
	 * wide.
	 */
	private void updateKeySizes(){
		if(laidOut && configured){
			keyWidth = layoutRect.width() / whiteKeyCount;
			keyHeight = layoutRect.height();
			blackKeyWidth = keyWidth * blackKeyDrawables[0].getIntrinsicWidth() / whiteKeyDrawables[0].getIntrinsicWidth();
			blackKeyHeight = keyHeight * blackKeyDrawables[0].getIntrinsicHeight() / whiteKeyDrawables[0].getIntrinsicHeight();
		}
	}
	
	/**
	 * Pointer ids in press order, with the newest finger still down on top.
	 */
	private Stack<Integer> pointerStack = new Stack<Integer>();
	/**
	 * Maps a pointer id to the note under it, or -1 once it slides off every key.
	 */
	private SparseIntArray pointerNotes = new SparseIntArray();
	private Stack<Integer> activeNotes = new Stack<Integer>();
	public KeysListener listener;
	
	@Override
	public final boolean onTouch(int pointerId, MotionEvent ev) {
		float mx = ev.getRawX();
		float my = ev.getRawY();
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ||
				action == MotionEvent.ACTION_UP){
			int x = (int) (mx - screenLocation[0]);
			int y = (int) (my - screenLocation[1]);

			int blackKey = -1;
			Rect tmp = new Rect();
            // Black keys overlap white ones, so they are tested first, and the last match wins.
            for (int i = 0; i < blackKeyCount; i++) {
            	computeBlackKeyBounds(i, tmp);
            	if (tmp.contains(x, y))
            		blackKey = i;
            }
            // The x >= 0 check is needed because integer division rounds toward zero, so x between
            // -keyWidth and 0 would otherwise hit white key 0.
            int note=-1;
            if (blackKey != -1)
            	note = blackKeyToNote(blackKey);
            else if (x >= 0 && x / keyWidth < whiteKeyCount)
    			note = whiteKeyToNote(x / keyWidth);
            if(note!=-1)
            	note+= octave*12;
            
			switch(action){
			case MotionEvent.ACTION_DOWN:
				if(note != -1){
					// Single mode tracks no pointer, so MOVE skips it and UP only ends the gesture.
					// A tap on the held note releases it, and any other note replaces it.
					if(mode==MODE_SINGLE){
						if(activeNotes.empty()){
							setNote(note, true, true);
						}else{
						int currNote = activeNotes.peek();
						releaseAllNotes(true);
						if(currNote!=note)
							setNote(note, true, true);	
						}
					}else{
					// Replace and cumulative modes track the pointer so that move and up can
					// follow it; a down off every key is not tracked.
					pointerStack.push(pointerId);
					pointerNotes.put(pointerId, note);
					setNote(note, true, true);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
                if(!pointerStack.empty()){
                	// Sliding onto another key releases the old note and presses the new one.
                	// Sliding off stores -1, so the later up releases nothing.
                	int prev = pointerNotes.get(pointerId, -1);
                	if(prev!= note){
                		if (prev!= -1)
                			setNote(prev, false, true);
                		pointerNotes.put(pointerId, note);
        				if(note!= -1)
        					setNote(note, true, true);
                	}
                }
				break;
			case MotionEvent.ACTION_UP:
				if(!pointerStack.empty() && touchActive){
        			int prev = pointerNotes.get(pointerId, -1);
					if(prev!=-1)
						setNote(prev, false, true);
						
					// The cast selects Stack.remove(Object), which removes the id rather than the
					// element at that index.
					pointerStack.remove((Integer)pointerId);
					// If other fingers stay down, replace mode presses the note under the newest
					// one again, so lifting a finger falls back to the previous key.
					if(pointerStack.empty())
						endTouch();
					else if (mode==MODE_REPLACE)
						setNote(pointerNotes.get(pointerStack.peek()), true, true);
				
				}
				// Single mode tracks no pointer, so its gesture ends at the up.
				else if (mode==MODE_SINGLE)
					endTouch();
				break;
			}
		}
		return true;
	}

	private void endTouch(){
		if(touchActive){
			touchActive = false;
			if(!pointerStack.isEmpty())
				pointerStack.clear();
			TouchDispatcher.getInstance().removeListener(this);
			invalidate();
		}
	}
	
	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final Rect getBounds() {
		return touchArea;
	}

	@Override
	public final void onDetached() {
		// Single mode keeps its held note, which only a later tap releases.
		if (mode != MODE_SINGLE)
			releaseAllNotes(true);
		endTouch();
	}

	@Override
	protected void onDraw(Canvas canvas){
		getDrawingRect(drawingRect);
		if(configured){

			// White keys start 2 pixels in. Black keys are drawn afterwards so they sit on top.
			int whiteLeft = 2;
			int oct = octave*12;
			drawingRect.left = whiteLeft;
			drawingRect.right = drawingRect.left + keyWidth;
			drawingRect.bottom = keyHeight;
			for (int i = 0; i < whiteKeyCount; i++) {

				int drawableIdx = 0;

				int curr = whiteKeyToNote(i);
				if (activeNotes.contains(curr+oct))
					drawableIdx = 1;
				whiteKeyDrawables[drawableIdx].setBounds(drawingRect);
				whiteKeyDrawables[drawableIdx].draw(canvas);
				drawingRect.left = drawingRect.right;
				drawingRect.right += keyWidth;
			}
			for (int i = 0; i < blackKeyCount; i++) {
				int drawableIdx = 0;

                int curr = blackKeyToNote(i);
                if (activeNotes.contains(curr+oct))
                	drawableIdx = 1;
				computeBlackKeyBounds(i, drawingRect);

				blackKeyDrawables[drawableIdx].setBounds(drawingRect);
				blackKeyDrawables[drawableIdx].draw(canvas);
			}

		}
	}

	private static final int MODE_SINGLE = 0;
	private static final int MODE_REPLACE = 1; 
	private static final int MODE_CUMULATIVE = 2; 
	
    private Rect layoutRect = new Rect();
    
    @Override
    protected void onLayout (boolean changed, int left, int top, int right, int bottom){
    	super.onLayout(changed, left, top, right, bottom);
    	getDrawingRect(layoutRect);
    	laidOut = true;
		updateKeySizes();
    }
	
    private Rect drawingRect = new Rect();

	@Override
	public boolean onTouchEvent(MotionEvent ev){
		int action = ev.getAction();

		// Only the first down of a gesture registers the view; touches after that are handled in
		// onTouch until endTouch.
		if(action==MotionEvent.ACTION_DOWN){
			if(!touchActive){
				touchActive = true;
				// touchArea is the screen rectangle returned by getBounds.
				getLocationOnScreen(screenLocation);
				touchArea = new Rect(screenLocation[0], screenLocation[1], screenLocation[0] + layoutRect.width(), screenLocation[1] + layoutRect.height());
				TouchDispatcher.getInstance().addListener(this);
			}
		}
		return true; 
	}
	

	public void setNote(int note, boolean pressed, boolean sendEvent){
		Integer noteObj;
		if(note!=-1){
			noteObj = note;
			if(pressed){
				// A pressed note is never pushed twice, so activeNotes holds each note at most
				// once.
				if (!activeNotes.contains(noteObj)) {
					// Outside cumulative mode a new note drops all others, and the listener hears
					// their release first, as when single mode replaces a note.
					if(mode!=MODE_CUMULATIVE)
						releaseAllNotes(sendEvent && listener!=null);
					activeNotes.push(noteObj);
					if (sendEvent && listener!=null)
						listener.onNote(note, true);
				}
			}else{
				if (activeNotes.contains(noteObj)) {
					// noteObj is boxed so that Stack.remove(Object) removes the note value, not an
					// index.
					activeNotes.remove(noteObj);
					if (sendEvent && listener!=null)
						listener.onNote(note, false);
				}
			}
			invalidate();
		}
	}

	public void setOctaveOffset(int oct) {
		octave = oct;		
	}	
}
