/*
 * Opening the popup reads the track's current mode from the engine, marks one of ten buttons,
 * shows the popup centered on the anchor and highlights the anchor. A button click stores the
 * chosen mode in the engine and closes the popup. Modes 0 to 7 map to the first eight buttons, and
 * -4 and -8 map to the two random buttons. Touches on the background close it, and anchor presses
 * within 100 ms of a close are ignored.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

/**
 * Drop-down choosing the play mode for one track. engine and track must be set before the
 * anchor is pressed; track is the first argument to the engine's mode calls.
 */
public final class PatternModePopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	RDEngine engine;

	/**
	 * Slots are indexed by button position, not by mode value: slots 8 and 9 stand for modes -4
	 * and -8.
	 */
	private ImageButton[] modeButtons = new ImageButton[10];
	int track = 0;

	long dismissTime;
	private View anchor;
	private View content;
	
	public PatternModePopup(Activity activity, View anchor) {
		super(activity.getLayoutInflater().inflate(R.layout.popup_pattern_mode_select, null));
		this.anchor = anchor;
		content = getContentView();
		modeButtons[0] = (ImageButton) content.findViewById(R.id.PatternModeSingle);
		modeButtons[1] = (ImageButton) content.findViewById(R.id.PatternMode1_2);
		modeButtons[2] = (ImageButton) content.findViewById(R.id.PatternMode1_3);
		modeButtons[3] = (ImageButton) content.findViewById(R.id.PatternMode1_4);
		modeButtons[4] = (ImageButton) content.findViewById(R.id.PatternMode1_5);
		modeButtons[5] = (ImageButton) content.findViewById(R.id.PatternMode1_6);
		modeButtons[6] = (ImageButton) content.findViewById(R.id.PatternMode1_7);
		modeButtons[7] = (ImageButton) content.findViewById(R.id.PatternMode1_8);
		modeButtons[8] = (ImageButton) content.findViewById(R.id.PatternModeRandom4);
		modeButtons[9] = (ImageButton) content.findViewById(R.id.PatternModeRandom8);
		
		for (int i = 0; i < 10; i++) {
			ImageButton btn = modeButtons[i];
			btn.setClickable(true);
			btn.setOnClickListener(this);
		}
		
		content.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setWidth(content.getMeasuredWidth());
        setHeight(content.getMeasuredHeight());
		setAnimationStyle(ViewIds.AnimationPopupBottom);
		setTouchable(true);
		setOutsideTouchable(true);
		
		content.setOnTouchListener(new PatternModeDismissListener(this));
		anchor.setOnTouchListener(this);

	}
	
	private void selectPatternMode(int mode, boolean fromUser) {
		
		// Only clicks write the mode back; the open path passes the engine's own value just to
		// refresh the buttons.
		if(fromUser)
			engine.setPatternMode(track, mode);
		
		// Exactly one button is marked for modes 0 to 7, -4 or -8; any other value, such as 8,
		// marks none.
		modeButtons[0].setSelected(mode == 0);
		modeButtons[1].setSelected(mode == 1);
		modeButtons[2].setSelected(mode == 2);
		modeButtons[3].setSelected(mode == 3);
		modeButtons[4].setSelected(mode == 4);
		modeButtons[5].setSelected(mode == 5);
		modeButtons[6].setSelected(mode == 6);
		modeButtons[7].setSelected(mode == 7);
		modeButtons[8].setSelected(mode == -4);
		modeButtons[9].setSelected(mode == -8);
	}
	
	
	/**
	 * Clears the highlight set when opening. Stamping dismissTime here covers every close path,
	 * an outside touch among them, so the press that closed the popup does not reopen it.
	 */
	public void dismiss() {
		dismissTime = System.currentTimeMillis();
		anchor.setSelected(false);
		super.dismiss();
	}

	public void onClick(View v) {

		// An id that matches no branch falls through and leaves the popup open.
		int vID = v.getId();
		
		if (vID == R.id.PatternModeSingle) {
			selectPatternMode(0, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_2) {
			selectPatternMode(1, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_3) {
			selectPatternMode(2, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_4) {
			selectPatternMode(3, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_5) {
			selectPatternMode(4, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_6) {
			selectPatternMode(5, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_7) {
			selectPatternMode(6, true);
			dismiss();
		}
		else if (vID == R.id.PatternMode1_8) {
			selectPatternMode(7, true);
			dismiss();
		}
		else if (vID == R.id.PatternModeRandom4) {
			
			// -4 = random 4 patterns
			selectPatternMode(-4, true);
			dismiss();
		}
		else if (vID == R.id.PatternModeRandom8) {
			
			// -8 = random 8 patterns
			selectPatternMode(-8, true);
			dismiss();
		}

	}

	public boolean onTouch(View v, MotionEvent e) {
		if(v == anchor && e.getAction() == MotionEvent.ACTION_DOWN) {
			long t = System.currentTimeMillis();
			if(!isShowing() && t-dismissTime > 100) {
				selectPatternMode(engine.getPatternMode(track), false);
				
				// Centers horizontally: an 80 px anchor and a 200 px popup give xoff -60. The -20
				// y offset lifts the popup 20 px toward the anchor.
				int xoff = (anchor.getWidth()-getWidth())/2;
				
				showAsDropDown(anchor, xoff, -20);
				// The anchor is highlighted after showing; dismiss() clears it on every close
				// path.
				anchor.setSelected(true);
			}
		}
		// Returning false keeps the anchor's own touch handling running.
		return false;
	}
}
