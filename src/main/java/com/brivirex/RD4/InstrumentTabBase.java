/*
 * Header strip of an instrument track tab: a follow toggle, a MIDI focus button, pattern choice,
 * an optional pattern-mode icon and an optional bank button. Pattern choice is either a
 * PatternSelectPopup or eight plain buttons, decided in setup by whether the layout has a
 * pattern-select button, and refresh repaints whichever is present from the engine. setup must run
 * first, since it inflates and binds every view; setEngine passes the engine only to the popups,
 * while refresh and onClick read the protected engine field. Subclasses supply the track content
 * and menu handling.
 */
package com.brivirex.RD4;

import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivirex.controls.ActionDialog;
import com.brivirex.rdengine.RDEngine;

public abstract class InstrumentTabBase extends LinearLayout implements View.OnClickListener {
	/**
	 * Track this tab edits; indexes the engine's per-track arrays and is handed to each popup in
	 * setup.
	 */
	protected int trackIndex;

	protected RDApp app;
	protected RDEngine engine;
	protected Button followButton;
	protected ImageButton midiFocusButton;
	protected Button patternSelectButton;
	private ImageButton patternModeButton;
	private PatternModePopup patternModeController;
	private BankSelectPopup bankController;
	protected Button bankSelectButton;
	protected PatternSelectPopup patternSelector;
	
	/**
	 * -1 means nothing selected or playing yet, so the first refresh always repaints.
	 */
	protected int selectedPattern = -1;
	protected int playingPattern = -1;
	protected Button[] patternButtons = new Button[8];
	/**
	 * Last mode drawn; -1 matches no mode code, so the first refresh sets the icon.
	 */
	private int patternMode = -1;
	// ---------------------------------------------------------------------------
	public InstrumentTabBase(Context context) {
		super(context);
	}
	// ---------------------------------------------------------------------------
	@Override
	public void onClick(View v) {

		if (v == followButton) {
			// Toggles engine.followEnabled for this track. A subclass can change the result
			// through applyFollow before it is stored.
			boolean set = !engine.followEnabled[trackIndex];
			set = applyFollow(set);
			engine.followEnabled[trackIndex] = set;
			followButton.setSelected(set);
		}
		else if (v == midiFocusButton) {
			if (app.midiDeviceOpen) {
				midiFocusButton.setSelected(true);
				// Hands focus to this track through engine control 5 with the track index as an
				// argument; the early return skips the explanation dialog.
				engine.setControl(5, 0, 0, trackIndex, true);
				setMidiFocus(true);
				return;
			}

			// explain MIDI focus when no MIDI device is open
			ActionDialog dialog = new ActionDialog(app);
			dialog.setTitle(ResourceIds.midi_focus);
			View content = app.getLayoutInflater().inflate(R.layout.midi_focus_dialog, null);
			TextView moreInfo = (TextView) content.findViewById(R.id.MsgMidiMoreInfo);
			moreInfo.setLinksClickable(true);
			// Linkify with LinkMovementMethod makes web addresses in the text clickable.
			Linkify.addLinks(moreInfo, Linkify.WEB_URLS);
			moreInfo.setMovementMethod(LinkMovementMethod.getInstance());
			TextView launchkeyLabel = (TextView) content.findViewById(R.id.LabelLaunchkey);
			launchkeyLabel.setLinksClickable(true);
			Linkify.addLinks(launchkeyLabel, Linkify.WEB_URLS);
			launchkeyLabel.setMovementMethod(LinkMovementMethod.getInstance());
			dialog.setContentView(content);
			dialog.setIcon(R.drawable.midi_icon_off);
			dialog.setPositiveButton(ResourceIds.ok, new DismissClickListener());
			dialog.setNegativeButton(ResourceIds.more_info, new OpenMidiInfoListener(app));
			dialog.setOnCancelListener(new EmptyCancelListener());
			dialog.show();
		} else {
			// Any other click is matched against the eight pattern buttons; in popup mode those
			// slots stay null and nothing matches.
			for(int i=0; i<8; i++)
				if (patternButtons[i] == v)
					selectPattern(i, true);
		}
	}
	// ---------------------------------------------------------------------------
	protected boolean applyFollow(boolean enabled) { return enabled; }
	// ---------------------------------------------------------------------------
	private void selectPattern(int num, boolean immediate) {
		// immediate=true comes from clicks. The engine switches pattern only when follow is on,
		// but viewedPattern always records the choice. Calls from refresh (false) only repaint.
		if (immediate) {
			if (followButton.isSelected())
				engine.selectPattern(trackIndex, num);
			engine.viewedPattern[trackIndex] = num;
		}

		// Buttons are repainted only on a change, so repeated refresh calls with the same pattern
		// do no view work.
		if (num != selectedPattern) {
			selectedPattern = num;
			for(int i=0; i<8; i++) {
				patternButtons[i].setSelected(i == num);
			}
		}
	}
	// ---------------------------------------------------------------------------
	public  void refresh() {
		if (patternSelector != null) {
			// Popup branch: the playing pattern gets red text, and the anchor button turns red
			// only when the popup's shown pattern is the one playing, e.g. pattern 2 viewed while
			// 2 plays.
			int realPattern = patternSelector.engine.getSelectedPattern(patternSelector.track);
			if (patternSelector.playingPattern != realPattern) {
				patternSelector.playingPattern = realPattern;
				for(int i=0; i<8; i++)
					patternSelector.patternButtons[i].setTextColor(i == realPattern ? Color.RED : Color.WHITE);
				patternSelector.anchorButton.setTextColor(patternSelector.playingPattern != patternSelector.pattern ? Color.WHITE : Color.RED);
			}
			// Passing false only repaints, so refresh never sends a pattern change to the engine.
			patternSelector.selectPattern(patternSelector.engine.viewedPattern[patternSelector.track], false);
			patternSelector.selectBank(patternSelector.engine.getSelectedBank(patternSelector.track), false);
			if (patternSelector.engine.isRecordingSequence(patternSelector.track))
				patternSelector.updateLabel();
		}
		else {
			// Button branch: the viewed pattern gets the selected state and the playing one red
			// text, so the two can differ when follow is off and a click changed only
			// viewedPattern.
			selectPattern(engine.viewedPattern[trackIndex], false);
			int realPattern = engine.getSelectedPattern(trackIndex);
			if (playingPattern != realPattern) {
				playingPattern = realPattern;
				for(int i=0; i<8; i++)
					patternButtons[i].setTextColor(i == realPattern ? Color.RED : Color.WHITE);
			}
			if (engine.isRecordingSequence(trackIndex)) {
				// Blinks the playing pattern while recording: the colour flips every 3 counter
				// ticks. Counts 0–2 give white, 3–5 red, 6–8 white again.
				boolean on = (RDApp.tickCount / 3 & 1) != 0;			
				// playingPattern was just set from the engine, so the blinking button is the
				// engine's current pattern.
				patternButtons[playingPattern].setTextColor(on ? Color.RED : Color.WHITE);
			}
		}
		if (patternModeButton != null) {
			int mode = engine.getPatternMode(trackIndex);
			if (patternMode != mode) {
				patternMode = mode;
				// Codes 0 to 7 pick the single through 1_8 icons and -4 and -8 the random icons;
				// e.g. mode 2 shows tab_mode_1_3. Other codes keep the previous icon.
				switch(patternMode) {
				case 0:
					patternModeButton.setImageResource(R.drawable.tab_mode_single);
					break;
				case 1:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_2);
					break;
				case 2:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_3);
					break;
				case 3:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_4);
					break;
				case 4:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_5);
					break;
				case 5:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_6);
					break;
				case 6:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_7);
					break;
				case 7:
					patternModeButton.setImageResource(R.drawable.tab_mode_1_8);
					break;
				case -4:
					patternModeButton.setImageResource(R.drawable.tab_mode_random4);
					break;
				case -8:
					patternModeButton.setImageResource(R.drawable.tab_mode_random8);
					break;
				}
			}
		}
		if (bankController != null) {
			bankController.selectBank(engine.getSelectedBank(trackIndex), false);
		}
		// Follows changes to followEnabled made outside this tab.
		if (followButton.isSelected() != engine.followEnabled[trackIndex])
			followButton.setSelected(engine.followEnabled[trackIndex]);
	}
	// ---------------------------------------------------------------------------
	final public void setup(RDApp app, int track, View content) {
		this.app = app;
		this.trackIndex = track;
		
		this.app.getLayoutInflater().inflate(R.layout.tab_instrument, this);
		// content is optional; when given it fills the instrument frame of the inflated layout.
		if (content != null) {
			FrameLayout c = (FrameLayout) findViewById(R.id.InstrumentTabFrame);
			c.addView(content);
		}
		followButton = (Button)findViewById(R.id.Follow);
		followButton.setOnClickListener(this);
		patternModeButton = (ImageButton)findViewById(R.id.PatternMode);
		// Each popup is made only if the layout has its button, which is why refresh and setEngine
		// null-check them.
		if (patternModeButton != null) {
			patternModeController = new PatternModePopup(this.app, patternModeButton);
			patternModeController.track = trackIndex;
		}
		
		bankSelectButton = (Button)findViewById(R.id.BankSelect);
		if (bankSelectButton != null) {
			bankController = new BankSelectPopup(this.app, bankSelectButton);
			bankController.track = trackIndex;
		}

		patternSelectButton = (Button)findViewById(R.id.PatternSelect);
		if (patternSelectButton != null) {
			// The last argument tells the selector whether this layout lacks a separate
			// pattern-mode button.
			patternSelector = new PatternSelectPopup(app, patternSelectButton, patternModeButton == null);
			patternSelector.track = trackIndex;
		}
		else {
			// Without a pattern-select button the layout has eight direct buttons, each routed to
			// onClick.
			patternButtons[0] = (Button)findViewById(R.id.Pattern1);
			patternButtons[0].setOnClickListener(this);
			patternButtons[1] = (Button)findViewById(R.id.Pattern2);
			patternButtons[1].setOnClickListener(this);
			patternButtons[2] = (Button)findViewById(R.id.Pattern3);
			patternButtons[2].setOnClickListener(this);
			patternButtons[3] = (Button)findViewById(R.id.Pattern4);
			patternButtons[3].setOnClickListener(this);
			patternButtons[4] = (Button)findViewById(R.id.Pattern5);
			patternButtons[4].setOnClickListener(this);
			patternButtons[5] = (Button)findViewById(R.id.Pattern6);
			patternButtons[5].setOnClickListener(this);
			patternButtons[6] = (Button)findViewById(R.id.Pattern7);
			patternButtons[6].setOnClickListener(this);
			patternButtons[7] = (Button)findViewById(R.id.Pattern8);
			patternButtons[7].setOnClickListener(this);
		}
		midiFocusButton = (ImageButton)findViewById(R.id.MidiFocus);
		midiFocusButton.setOnClickListener(this);
	}
	public final void setMidiFocus(boolean focus) {
		// Stays unselected while no MIDI device is open, whatever focus is asked.
		midiFocusButton.setSelected(app.midiDeviceOpen && focus);
	}

	// ---------------------------------------------------------------------------
	public void setEngine(RDEngine rdEngine) {
		if (patternSelector != null)
			patternSelector.engine = rdEngine;
		if (patternModeController != null)
			patternModeController.engine = rdEngine;
		if (bankController != null)
			bankController.engine = rdEngine;
	}
	
	/**
	 * Menu handling is left to each subclass; by the MenuItem listener convention it returns true
	 * when the item was handled.
	 */
	abstract public boolean onMenuItemClick(MenuItem item);
	
}
