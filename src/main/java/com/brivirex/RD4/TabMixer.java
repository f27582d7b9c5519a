/*
 * Transport and mixer bar that inflates tab_mixer into itself and drives play, tempo, sequencer
 * mode, recording and MIDI focus through RDApp and the engine. setEngine must be called before
 * refresh or any click that reads the engine. refresh reads play state from engine control (1, 0,
 * 0) and the tempo from getTempo. updateRecordTime is polled to update the recording clock label.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.brivirex.rdengine.RDEngine;

public class TabMixer extends LinearLayout implements View.OnClickListener, OnMenuItemClickListener {
	protected RDApp app;
	protected RDEngine engine;
	private Button sequencerButton;
	private Button tempoButton;
	private Button tempoUpButton;
	private Button tempoDownButton;
	private Button tapTempoButton;
	private ImageButton playPauseButton;
	private ImageButton menuButton;
	private ImageButton recordButton;
	private Button recordPosButton;
	private ImageButton midiFocusButton;
	private PopupMenu popupMenu;
	/**
	 * Last whole-second value drawn. It starts at 0, so the label is first rewritten once the time
	 * reaches 1 second.
	 */
	private int lastRecordSeconds;

	public TabMixer(Activity context) {
		super(context);
		app = (RDApp) context;
		LayoutInflater inflater = context.getLayoutInflater();
        inflater.inflate(R.layout.tab_mixer, this);
		sequencerButton = (Button) findViewById(R.id.SwitchSequencer);
		sequencerButton.setOnClickListener(this);
		tempoButton = (Button) findViewById(R.id.EditTempo);
		tempoButton.setOnClickListener(this);
		tempoUpButton = (Button) findViewById(R.id.TempoUp);
		tempoUpButton.setOnClickListener(this);
		tempoDownButton = (Button) findViewById(R.id.TempoDown);
		tempoDownButton.setOnClickListener(this);
		tapTempoButton = (Button) findViewById(R.id.TapTempo);
		tapTempoButton.setOnClickListener(this);
		playPauseButton = (ImageButton) findViewById(R.id.PlayPause);
		playPauseButton.setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.MenuButton);
		// The layout may omit the menu button, so it is wired only when present.
		if (menuButton != null) {
			menuButton.setOnClickListener(this);
		}
		recordButton = (ImageButton) findViewById(R.id.Record);
		recordButton.setOnClickListener(this);
		recordPosButton = (Button) findViewById(R.id.RecordPos);
		recordPosButton.setOnClickListener(this);
		midiFocusButton = (ImageButton) findViewById(R.id.MidiFocus);
		midiFocusButton.setOnClickListener(this);
		// Hidden until setMidiFocus, which shows it only when app.launchKeyDetected is set.
		midiFocusButton.setVisibility(View.GONE);
	}

	public final void refresh() {
		updatePlayState();
		updateTempoText();
	}

	public final void setMidiFocus(boolean on) {
		midiFocusButton.setVisibility(app.launchKeyDetected ? View.VISIBLE : View.GONE);
		midiFocusButton.setSelected(on);
	}

	public final void setSequencerState(boolean song, boolean switchPage) {
		sequencerButton.setSelected(song);
		// With switchPage set, the page follows the mode: song shows page 1, pattern shows page 0.
		if (switchPage) app.showPage(song ? 1 : 0);
	}

	public final void updateRecordTime() {
		// Polled only while app.recording is set. The label is rebuilt only when the whole-second
		// value changes.
		if (app.recording) {
			// The int cast truncates the engine time to whole seconds.
			int position = (int) engine.getRecordOutputTime();
			if (position != lastRecordSeconds) {
				lastRecordSeconds = position;
				// shown as minutes:seconds
				String s = String.valueOf(position % 60);
				if (s.length() == 1)
					s = '0' + s;
				s = String.valueOf(position / 60) + ':' + s;
				recordPosButton.setText(s);
			}
		}
	}

	public final void updateTempoText() {
		// The format uses the default locale and pads to width 5, so 98.5 becomes " 98.5". The
		// replace turns a comma decimal separator into a dot.
		String s = String.format("%5.1f", engine.getTempo()).replace(",", ".");
		tempoButton.setText(s);
	}

	public final void updatePlayState() {
		// A nonzero engine control (1, 0, 0) is read as playing; onClick uses the same test to
		// decide whether to start.
		boolean on = engine.getControl(1, 0, 0) != 0.0f;
		playPauseButton.setSelected(on);
	}

	@Override
	public void onClick(View v) {
		if (v == sequencerButton) {
			setSequencerState(!sequencerButton.isSelected(), true);
		}
		if (v == menuButton) {
        	// Unlike the instrument tabs, the menu is inflated only when the popup is first
        	// created and is reused as is afterwards.
        	if (popupMenu == null) {
                popupMenu = new PopupMenu(app, menuButton);
            	Menu menu = popupMenu.getMenu();
            	MenuInflater inflater = popupMenu.getMenuInflater();
				inflater.inflate(R.menu.mixer_menu, menu);
                popupMenu.setOnMenuItemClickListener(this);
        	}
			popupMenu.show();
    	}
		else if (v == playPauseButton) {
			boolean play = engine.getControl(1, 0, 0) == 0.0f;
			// The clocks are reset only when starting playback, not when pausing.
			if (play) engine.resetClocks();
			app.setPlaying(play);
		}
		else if (v == tapTempoButton || v == tempoButton) {
			app.showTempoDialog();
		}
		else if (v == tempoUpButton) {
			float tempo = engine.getTempo();
			// Each press moves the tempo by 0.1 from the engine's current value.
			tempo += 0.1f;
			app.setTempo(tempo);
		}
		else if (v == tempoDownButton) {
			float tempo = engine.getTempo();
			tempo -= 0.1f;
			app.setTempo(tempo);
		}
		else if (v == recordButton) {
			setRecord(true);
		}
		else if (v == recordPosButton) {
			setRecord(false);
		}
		else if (v == midiFocusButton) {
			midiFocusButton.setSelected(true);
			engine.setControl(5, 0, 0, 64.0f, true);
			setMidiFocus(true);
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return app.onOptionsItemSelected(item);
	}

	public void setEngine(RDEngine engine) {
		this.engine = engine;
		refresh();
	}

	/**
	 * The argument is ignored: both record buttons show the about dialog and put the record
	 * controls back to idle, with Record visible and unselected and the position label hidden.
	 */
	public void setRecord(boolean v) {
		app.showAboutDialog();
        recordButton.setSelected(false);
    	recordPosButton.setSelected(false);
    	recordPosButton.setVisibility(View.GONE);
    	recordButton.setVisibility(View.VISIBLE);
	}

}
