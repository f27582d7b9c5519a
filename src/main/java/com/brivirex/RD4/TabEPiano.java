/*
 * Builds the edit, record, quantize and menu controls of an EPiano track tab and routes their
 * clicks into the EPiano instrument and the engine. setEngine must run before refresh or
 * setEditState, since both read engine.followEnabled. Menu items edit the selected bank's pattern
 * through the engine, then call piano.reloadPattern. Transpose and shift instead open an
 * AmountDialog whose listener receives this tab. refresh and setEditState both read and write
 * savedFollow, so recording and edit mode can each override the follow flag and later hand it
 * back.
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
 * Tab for an EPiano track, built on the same tab_synth layout as TabPolySynth.
 * engine.followEnabled[trackIndex] is the follow flag shown on followButton; this class overrides
 * it while recording and outside edit mode, and savedFollow holds the value to restore.
 */
public class TabEPiano extends InstrumentTabBase implements OnMenuItemClickListener {
	ImageButton editPatternButton;
	private ImageButton menuButton;
	ImageButton recordPatternButton;
	Button clearButton;
	EPiano piano;
	/**
	 * Recording state seen on the previous refresh. It starts false, so a refresh while not
	 * recording changes nothing.
	 */
	private boolean lastEditing;
	private boolean savedFollow;
	private Button quantizeButton;
	private PopupMenu popupMenu;

	public TabEPiano(Activity context, EPiano instrument, int track) {
		super(context);
		piano = instrument;
		LayoutInflater inflater = context.getLayoutInflater();
		View initView = inflater.inflate(R.layout.tab_synth, null);
		setup((RDApp)context, track, initView);
		editPatternButton = (ImageButton) findViewById(R.id.EditPattern);
		editPatternButton.setOnClickListener(this);
		recordPatternButton = (ImageButton) findViewById(R.id.RecordPattern);
		recordPatternButton.setOnClickListener(this);
		clearButton = (Button) findViewById(R.id.Clear);
		// Clear and Quantize start hidden; setEditState later shows Quantize only while editing.
		clearButton.setVisibility(View.GONE);
		clearButton.setOnClickListener(this);
		quantizeButton = (Button) findViewById(R.id.Quantize);
		quantizeButton.setVisibility(View.GONE);
		quantizeButton.setOnClickListener(this);
		menuButton = (ImageButton) findViewById(R.id.MenuButton);
		menuButton.setOnClickListener(this);
	}

	/**
	 * Keeps the label and the instrument in step: true gives "1/16" and false gives "1/32", and
	 * the same flag goes to the piano.
	 */
	private void updateQuantize(boolean on) {
		quantizeButton.setText(on ? "1/16" : "1/32");
		piano.setQuantize(on);
	}

	@Override
	public final void refresh() {
		// follow is switched off while recording and restored afterwards
		boolean editing = piano.isRecording();
		// Acts only when recording starts or stops. If it ran on every refresh, the second pass
		// would overwrite savedFollow with the forced false.
		if (editing != lastEditing) {
			lastEditing = editing;
			if (editing) {
				// savedFollow is shared with setEditState, so both paths save and restore the same
				// value.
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
	 * force lets setEngine apply the non-edit state even when the button already matches. Example:
	 * follow is off while editing. Leaving edit saves false and forces follow on. Entering edit
	 * again restores false.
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
			// The follow button is only reachable in edit mode; outside it, follow is held on.
			followButton.setVisibility(edit ? View.VISIBLE : View.GONE);
			quantizeButton.setVisibility(edit ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	protected final boolean applyFollow(boolean on) {
		if (on) {
			piano.pianoRoll.setSelection(-1, (byte) -1);
			on = !piano.isRecording();
		}
		return on;
	}
	
    @Override
    public void onClick(View v) {
    	if (v == menuButton) {
        	// The popup is created once, but its menu is cleared and re-inflated on every open.
        	// Each showing therefore starts from the full analog_menu item set.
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
    		// The new mode is the inverse of the button's selected state. The button's selection
    		// is not changed here; only the piano is told.
    		boolean record = !recordPatternButton.isSelected();
			piano.setRecordMode(record);
    	}
    	else if (v == editPatternButton) {
    		boolean edit = !editPatternButton.isSelected();
			piano.setEditMode(edit);
    	}
    	else if (v == clearButton) {
    		piano.clearNotes();
    		engine.setRecordSendNotes(trackIndex, true, true);
    	}
    	else if (v == quantizeButton) {
    		// The toggle reads the piano roll's current flag, not the label text.
    		boolean on = !piano.pianoRoll.quantize;
    		updateQuantize(on);
    	}
    	else super.onClick(v);
    }

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		boolean consumed = true;
		int id = item.getItemId();
		// Cut copies before clearing, so the pattern reaches the copy buffer before the engine
		// empties it. reloadPattern then shows the cleared pattern.
		if (id == R.id.pattern_cut) {
			piano.copyPattern();
			piano.engine.clearPattern(piano.instrument
					, piano.engine.getSelectedBank(piano.instrument)
					, piano.pattern);
			piano.reloadPattern();
		}
		else if (id == R.id.pattern_copy) {
			piano.copyPattern();
		}
		else if (id == R.id.pattern_paste) {
			piano.engine.pastePattern(piano.instrument
					, piano.engine.getSelectedBank(piano.instrument)
					, piano.pattern);
			piano.reloadPattern();
		}
		else if (id == R.id.pattern_transpose) {
			// Transpose amounts are limited to -12..12. The change is applied by the listener only
			// on OK; cancel has no listener and just closes.
			AmountDialog dialog = new AmountDialog(app, -12, 12);
			dialog.setMessage(ResourceIds.transpose_pattern_message);
			dialog.setTitle(ResourceIds.transpose_pattern);
			dialog.setPositiveButton(ResourceIds.ok, new EPianoTransposeListener(this, dialog));
			dialog.setNegativeButton(ResourceIds.cancel, null);
			dialog.show();
		}
		else if (id == R.id.pattern_quantize) {
			piano.engine.quantizePattern(piano.instrument
					, piano.engine.getSelectedBank(piano.instrument)
					, piano.pattern);
			piano.reloadPattern();
		}
		else if (id == R.id.sequence_shift) {
			// Shift amounts are limited to -32..32 and go through the same OK-only flow as
			// transpose.
			AmountDialog dialog = new AmountDialog(app, -32, 32);
			dialog.setMessage(ResourceIds.shift_sequence_message);
			dialog.setTitle(ResourceIds.shift_sequence);
			dialog.setPositiveButton(ResourceIds.ok, new EPianoShiftListener(this, dialog));
			dialog.setNegativeButton(ResourceIds.cancel, null);
			dialog.show();
		}
		else {
			// Items this tab does not handle go to the activity's options handler, and its result
			// becomes the return value.
			consumed = app.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	public void setEngine(RDEngine engine) {
		// engine is assigned first because setEditState and refresh below read
		// engine.followEnabled.
		this.engine = engine;
		super.setEngine(engine);
		// Forcing non-edit here saves the current follow flag into savedFollow and turns follow
		// on. A phone-sized screen then starts at 1/16 quantize and a tablet at 1/32.
		setEditState(false, true);
		updateQuantize(!app.isTabletSized());
		refresh();
	}
}
