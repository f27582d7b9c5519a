/*
 * Drop-down for choosing which bank and pattern of one track is viewed, with an optional set of
 * pattern mode buttons; it also keeps the anchor button's label in step. Pressing the anchor
 * refreshes the mode, pattern and bank indicators from the engine, then shows the popup centered
 * under the anchor. A click on a pattern, bank or mode button writes the choice to the engine and
 * closes the popup. selectBank and selectPattern redraw the label through updateLabel only when
 * their value changes. updateLabel reads bank, pattern, playingPattern and the engine's recording
 * state for the track.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.brivirex.rdengine.RDEngine;

public final class PatternSelectPopup extends PopupWindow implements View.OnClickListener, View.OnTouchListener {
	RDEngine engine;

	Button[] patternButtons = new Button[8];
	private Button[] bankButtons = new Button[2];
	/**
	 * Stays all null when the constructor gets bShowMode false, and applyPatternMode checks slot 0
	 * before touching these buttons.
	 */
	private ImageButton[] modeButtons = new ImageButton[10];

	int track = 0;
	/**
	 * pattern and bank start at -1, so the first selectPattern or selectBank with any real index
	 * counts as a change and redraws the label.
	 */
	int pattern = -1;
	private int bank = -1;
	int playingPattern = -1;

	Button anchorButton;
	private View content;
	
	long dismissTime;
	
	public PatternSelectPopup(Activity activity, Button anchor, boolean bShowMode) {
		super(activity.getLayoutInflater().inflate(R.layout.popup_pattern_select, null));
		this.anchorButton = anchor;
		content = this.getContentView();

		bankButtons[0] = (Button) content.findViewById(R.id.SwitchBankA);
		bankButtons[1] = (Button) content.findViewById(R.id.SwitchBankB);
		for(int i=0; i<2; i++) {
			Button btn = bankButtons[i];
			btn.setClickable(true);
			btn.setOnClickListener(this);
		}

		patternButtons[0] = (Button) content.findViewById(R.id.SwitchPattern1);
		patternButtons[1] = (Button) content.findViewById(R.id.SwitchPattern2);
		patternButtons[2] = (Button) content.findViewById(R.id.SwitchPattern3);
		patternButtons[3] = (Button) content.findViewById(R.id.SwitchPattern4);
		patternButtons[4] = (Button) content.findViewById(R.id.SwitchPattern5);
		patternButtons[5] = (Button) content.findViewById(R.id.SwitchPattern6);
		patternButtons[6] = (Button) content.findViewById(R.id.SwitchPattern7);
		patternButtons[7] = (Button) content.findViewById(R.id.SwitchPattern8);
		for(int i=0; i<8; i++) {
			Button btn = patternButtons[i];
			btn.setClickable(true);
			btn.setOnClickListener(this);
		}
		
		// Without mode buttons, both mode columns are removed from the layout before measuring, so
		// the popup size covers only banks and patterns.
		if (bShowMode) {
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
		} else {
			content.findViewById(R.id.SwitchModeColumn1).setVisibility(View.GONE);
			content.findViewById(R.id.SwitchModeColumn2).setVisibility(View.GONE);
		}
		
		content.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        setWidth(content.getMeasuredWidth());
        setHeight(content.getMeasuredHeight());
		setAnimationStyle(ViewIds.AnimationPopup);
		setTouchable(true);
		setOutsideTouchable(true);

		content.setOnTouchListener(new PatternSelectDismissListener(this));
		anchor.setOnTouchListener(this);
	}
	
	private void applyPatternMode(int mode, boolean fromUser) {
		
		if(fromUser)
			engine.setPatternMode(track, mode);
		
		// Covers the bShowMode false case, where no mode buttons were looked up.
		if(modeButtons[0] != null) {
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
	}
	
	final void updateLabel() {
		// Bank 0 is 'A' and bank 1 is 'B'; with bank 1 and pattern 4 the label reads B5.
		char selBank = (char) ('A' + bank);
		anchorButton.setText(selBank + String.valueOf(pattern+1));

		// indicate pattern playing
		boolean playing = (playingPattern == pattern);
		
		// indicate pattern being recorded on
		boolean arming = engine.isRecordingSequence(track);
		if(arming) {
			// While the track is recording, the color blinks: (tickCount / 3) & 1 is 0 for ticks 0
			// to 2 and 1 for ticks 3 to 5, and this overrides the playing test.
			playing = (RDApp.tickCount / 3 & 1) != 0;
		}
		
		// The label is red when the shown pattern is playing or on a blink phase, and white
		// otherwise.
		anchorButton.setTextColor(playing ? 0xFFFF1010 : Color.WHITE);
	}

	final void selectBank(int i, boolean fromUser) {
		if(fromUser) {
			engine.selectBank(track, i, true);
		}
		
		// A repeat of the current bank skips the button and label updates; the engine call above
		// still runs for user clicks.
		if(bank != i) {
			bank = i;
			for(int j=0; j<2; j++) {
				bankButtons[j].setSelected(i == j);
			}
			updateLabel();
		}
	}
	
	final void selectPattern(int i, boolean fromUser) {
		if(fromUser) {
			// A user pick always changes the viewed pattern; the engine's selected pattern follows
			// only when follow is enabled for the track.
			engine.viewedPattern[track] = i;
			if(engine.followEnabled[track]) {
				engine.selectPattern(track, i);
			}
		}
		
		if(pattern != i) {
			pattern = i;
			for(int j=0; j<8; j++) {
				patternButtons[j].setSelected(i == j);
			}
			updateLabel();
		}		
	}
	
	/**
	 * Every close path, an outside touch among them, arms the reopen guard in onTouch.
	 */
	public void dismiss() {
		dismissTime = System.currentTimeMillis();
		super.dismiss();
	}

	public final void onClick(View v) {
		
		// pattern buttons?
		for(int i=0; i<8; i++) {
			if(v == patternButtons[i]) {
				selectPattern(i, true);
				dismiss();
				return;
			}
		}
		
		// bank buttons?
		for(int i=0; i<2; i++) {
			if(v == bankButtons[i]) {
				selectBank(i, true);
				dismiss();
				return;
			}
		}
		
		//pattern mode
		int id = v.getId();
		// Mode buttons are matched by id; a view that matches no branch leaves the popup open.
		if (id == R.id.PatternModeSingle) {
			applyPatternMode(0, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_2) {
			applyPatternMode(1, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_3) {
			applyPatternMode(2, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_4) {
			applyPatternMode(3, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_5) {
			applyPatternMode(4, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_6) {
			applyPatternMode(5, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_7) {
			applyPatternMode(6, true);
			dismiss();
		}
		else if (id == R.id.PatternMode1_8) {
			applyPatternMode(7, true);
			dismiss();
		}
		else if (id == R.id.PatternModeRandom4) {
			
			// -4 = random 4 patterns
			applyPatternMode(-4, true);
			dismiss();
		}
		else if (id == R.id.PatternModeRandom8) {
			
			// -8 = random 8 patterns
			applyPatternMode(-8, true);
			dismiss();
		}
	}

	public final boolean onTouch(View v, MotionEvent e) {
		if(v == anchorButton && e.getAction() == MotionEvent.ACTION_DOWN) {
			long t = System.currentTimeMillis();
			if(!isShowing() && t-dismissTime > 100) {
				// The refresh order is mode, then pattern, then bank; the label redraws only if
				// the pattern or bank changed since the last refresh.
				applyPatternMode(engine.getPatternMode(track), false);
				selectPattern(engine.viewedPattern[track], false);
				selectBank(engine.getSelectedBank(track), false);
				
				// Centers the popup under the anchor: a 100 px button and a 180 px popup give xoff
				// -40.
				int xoff = (anchorButton.getWidth()-getWidth())/2;
				
				showAsDropDown(anchorButton, xoff, 0);
			}
		}
		// Returning false lets the anchor button handle the touch as well.
		return false;
	}
}
