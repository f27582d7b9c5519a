/*
 * Builds the controls of a PolySynth track tab from the tab_synth layout and routes their clicks
 * into the PolySynth and the engine. setEngine has to run before refresh or setEditState can read
 * engine.followEnabled. Pattern menu items act on the instrument's selected bank and pattern
 * through the engine. Transpose and shift open an AmountDialog with a listener bound to this tab.
 * refresh takes follow over during recording, and setEditState takes it over outside edit mode.
 * Both paths use savedFollow to put back the user's choice.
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
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

/**
 * Tab for a PolySynth track, sharing tab_synth with TabEPiano. It overrides
 * engine.followEnabled[trackIndex], the follow flag, while recording and outside edit mode, and
 * keeps the value to restore in savedFollow.
 */
public class TabPolySynth extends InstrumentTabBase implements OnMenuItemClickListener {
	ImageButton editPatternButton;
	private ImageButton menuButton;
	ImageButton recordPatternButton;
	Button clearButton;
	PolySynth synth;
	/**
	 * Recording state from the previous refresh. Its initial false means nothing is saved until
	 * recording actually starts.
	 */
	private boolean lastEditing;
	private boolean savedFollow;
	private Button quantizeButton;
	private PopupMenu popupMenu;

	public TabPolySynth(Activity context, PolySynth instrument, int track) {
		super(context);
		synth = instrument;
		LayoutInflater inflater = context.getLayoutInflater();
		View initView = inflater.inflate(R.layout.tab_synth, null);
		setup((RDApp)context, track, initView);
		editPatternButton = (ImageButton) findViewById(R.id.EditPattern);
		editPatternButton.setOnClickListener(this);
		recordPatternButton = (ImageButton) findViewById(R.id.RecordPattern);
		recordPatternButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.Clear);
		// Clear and Quantize are hidden initially; setEditState shows Quantize only in edit mode.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		quantizeButton = (Button) findViewById(R.id.Quantize);
		quantizeButton.setVisibility(View.GONE);
		quantizeButton.setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.MenuButton);
		menuButton.setOnClickListener(this);
	}

	/**
	 * true shows "1/16" and false shows "1/32", and the synth receives the same flag so label and
	 * setting agree.
	 */
	private void updateQuantize(boolean on) {
		quantizeButton.setText(on ? "1/16" : "1/32");
		synth.setQuantize(on);
	}

	@Override
	public final void refresh() {
		// follow is switched off while recording and restored afterwards
		boolean editing = synth.isRecording();
		// Acts only on a change of recording state. Saving on every refresh would replace
		// savedFollow with the forced false.
		if (editing != lastEditing) {
			lastEditing = editing;
			if (editing) {
				savedFollow = engine.followEnabled[trackIndex];
				engine.followEnabled[trackIndex] = false;
				followButton.setSelected(false);
			} else {
				engine.followEnabled[trackIndex] = savedFollow;
				followButton.setSelected(savedFollow);
			}
		}
		super.refresh();
	}
	
	/**
	 * Without force, this only acts when the requested state differs from the button. Leaving edit
	 * stores the follow flag and forces it on; entering edit writes the stored value back. For
	 * example, follow that was off while editing comes back off.
	 */
	protected final void setEditState(boolean edit, boolean force) {
		if (force || (editPatternButton.isSelected() != edit)) {
			editPatternButton.setSelected(edit);
			recordPatternButton.setVisibility(edit ? View.GONE : View.VISIBLE);
			if (edit) {
				engine.followEnabled[trackIndex] = savedFollow;
			} else {
				savedFollow = engine.followEnabled[trackIndex];
				engine.followEnabled[trackIndex] = true;
			}
			followButton.setSelected(engine.followEnabled[trackIndex]);
			// Outside edit mode the follow button is hidden, because follow is held on there.
			followButton.setVisibility(edit ? View.VISIBLE : View.GONE);
			quantizeButton.setVisibility(edit ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected final boolean applyFollow(boolean on) {
		if (on) {
			synth.pianoRoll.setSelection(-1, (byte) -1);
			on = !synth.isRecording();
		}
		return on;
	}
	
    @Override
    public void onClick(View v) {
    	if (v == menuButton) {
        	// Created once, but the menu is cleared and inflated again on each open, so every
        	// showing rebuilds analog_menu.
        	if (popupMenu == null) {
                popupMenu = new PopupMenu(app, menuButton);
                popupMenu.setOnMenuItemClickListener(this);
        	}
        	Menu menu = popupMenu.getMenu();
        	menu.clear();
    		MenuInflater inflater = popupMenu.getMenuInflater();
			inflater.inflate(R.menu.analog_menu, menu);
			popupMenu.show();
    	}
    	else if (v == recordPatternButton) {
    		// The target mode is the inverse of the button's selection; only the synth is told,
    		// and the button is left as it is.
    		boolean record = !recordPatternButton.isSelected();
			synth.setRecordMode(record);
    	}
    	else if (v == editPatternButton) {
    		boolean edit = !editPatternButton.isSelected();
			synth.setEditMode(edit);
    	}
    	else if (v == clearButton) {
    		synth.clearNotes();
    		engine.setRecordSendNotes(trackIndex, true, true);
    	}
    	else if (v == quantizeButton) {
    		// The current state comes from the piano roll flag, not the button label.
    		boolean on = !synth.pianoRoll.quantize;
    		updateQuantize(on);
    	}
    	else super.onClick(v);
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean consumed = true;
		int id = item.getItemId();
		if (id == R.id.pattern_cut) {
			// Copying before clearing means the copy buffer holds the pattern as it was before the
			// cut.
			synth.copyPattern();
			synth.engine.clearPattern(synth.instrumentIndex
					, synth.engine.getSelectedBank(synth.instrumentIndex)
					, synth.selectedPattern);
			// Every engine-side pattern edit is followed by refreshNotes so the roll reflects it.
			synth.refreshNotes();
		}
		else if (id == R.id.pattern_copy) {
			synth.copyPattern();
		}
		else if (id == R.id.pattern_paste) {
			synth.engine.pastePattern(synth.instrumentIndex
					, synth.engine.getSelectedBank(synth.instrumentIndex)
					, synth.selectedPattern);
			synth.refreshNotes();
		}
		else if (id == R.id.pattern_transpose) {
			// The dialog limits transpose to -12..12; only OK runs the listener, and cancel just
			// dismisses.
			AmountDialog dialog = new AmountDialog(app, -12, 12);
			dialog.setMessage(ResourceIds.transpose_pattern_message);
			dialog.setTitle(ResourceIds.transpose_pattern);
			dialog.setPositiveButton(ResourceIds.ok, new PolyTransposeListener(this, dialog));
			dialog.setNegativeButton(ResourceIds.cancel, null);
			dialog.show();
		}
		else if (id == R.id.pattern_quantize) {
			synth.engine.quantizePattern(synth.instrumentIndex
					, synth.engine.getSelectedBank(synth.instrumentIndex)
					, synth.selectedPattern);
			synth.refreshNotes();
		}
		else if (id == R.id.sequence_shift) {
			// Shift is limited to -32..32 and is applied on OK by the listener.
			AmountDialog dialog = new AmountDialog(app, -32, 32);
			dialog.setMessage(ResourceIds.shift_sequence_message);
			dialog.setTitle(ResourceIds.shift_sequence);
			dialog.setPositiveButton(ResourceIds.ok, new PolyShiftListener(this, dialog));
			dialog.setNegativeButton(ResourceIds.cancel, null);
			dialog.show();
		}
		else {
			// Unhandled items fall through to the activity's options handling, whose result is
			// returned.
			consumed = app.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void setEngine(RDEngine engine) {
		// Set before the calls below, which read engine.followEnabled.
		this.engine = engine;
		super.setEngine(engine);
		// The forced non-edit state stores the current follow flag and switches follow on.
		// Quantize then starts at 1/16 on phone-sized screens and at 1/32 on tablets.
		setEditState(false, true);
		updateQuantize(!app.isTabletSized());
		refresh();
	}
}
