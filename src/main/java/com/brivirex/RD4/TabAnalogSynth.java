/*
 * Drives the controls of one AnalogSynth track on top of InstrumentTabBase: edit, record, clear
 * and quantize buttons, and a pattern menu. The menu items act on the synth's current pattern in
 * its selected bank. setEngine must run before refresh or updateEditUi, since both index
 * engine.followEnabled with trackIndex. refresh detects recording changes by polling
 * synth.isRecording(). Both refresh and updateEditUi write savedFollow, so whichever saved last
 * decides what is restored.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

/**
 * Tab for an AnalogSynth. While the synth records or edits, it saves the channel's enabled flag in
 * savedFollow and restores it afterwards. That one field is shared by both paths.
 */
public class TabAnalogSynth extends InstrumentTabBase implements PopupMenu.OnMenuItemClickListener {
    private ImageButton editButton;
    private ImageButton recordButton;
    private Button clearButton;
    private Button quantizeButton;
    private ImageButton menuButton;
    private PopupMenu menuPopup;
    private boolean savedFollow;
    AnalogSynth synth;
    /**
     * Last isRecording() value seen by refresh; it starts false, so a refresh while not recording
     * changes nothing.
     */
    private boolean editModeCache;

    public TabAnalogSynth(Activity context, AnalogSynth instrument, int index) {
        super(context);
        synth = instrument;
        View view = context.getLayoutInflater().inflate(R.layout.tab_synth, null);

        setup((RDApp) context, index, view);
        editButton = findViewById(R.id.EditPattern);
        editButton.setOnClickListener(this);
        recordButton = findViewById(R.id.RecordPattern);
        recordButton.setOnClickListener(this);
        clearButton = findViewById(R.id.Clear);
        // Clear and quantize stay hidden until updateRecordUi or updateEditUi shows them.
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(this);
        quantizeButton = findViewById(R.id.Quantize);
        quantizeButton.setVisibility(View.GONE);
        quantizeButton.setOnClickListener(this);
        menuButton = findViewById(R.id.MenuButton);
        menuButton.setOnClickListener(this);
    }

    /**
     * Keeps the label and the synth's quantize setting in step: true shows 1/16, false shows 1/32.
     */
    private void setQuantizeLabel(boolean is16) {
        quantizeButton.setText(is16 ? "1/16" : "1/32");
        synth.setQuantize(is16);
    }

    @Override
    public final void refresh() {
        // Acts only when recording changes. Starting saves the follow flag and turns it off;
        // stopping restores it. For example, with follow on, record then stop leaves follow on
        // again.
        if (synth.isRecording() != editModeCache) {
            editModeCache = synth.isRecording();

            // the channel state is stored and switched off while the synth records
            if (editModeCache) {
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
     * editing true restores the saved enabled flag. editing false saves it and forces the channel
     * on. `update` forces a redraw even when the button already shows `editing`.
     */
    protected final void updateEditUi(boolean editing, boolean update) {
        // setEngine passes update true, so the first call draws even though the unselected button
        // already matches editing false. While editing, follow and quantize show and record and
        // MIDI focus hide; otherwise the reverse.
        if (update || editButton.isSelected() != editing) {
            editButton.setSelected(editing);
            recordButton.setVisibility(editing ? View.GONE : View.VISIBLE);
            if (editing) {
                engine.followEnabled[trackIndex] = savedFollow;
            } else {
                savedFollow = engine.followEnabled[trackIndex];
                engine.followEnabled[trackIndex] = true;
            }

            followButton.setSelected(engine.followEnabled[trackIndex]);
            followButton.setVisibility(editing ? View.VISIBLE : View.GONE);
            quantizeButton.setVisibility(editing ? View.VISIBLE : View.GONE);
            midiFocusButton.setVisibility(editing ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected final boolean applyFollow(boolean follow) {
        boolean result = follow;
        if (follow) {
            synth.pianoRoll.setSelection(-1, (byte) -1);
            result = !synth.isRecording();
        }
        return result;
    }

    /**
     * While recording, the edit button is hidden and clear is shown.
     */
    protected final void updateRecordUi(boolean recording) {
        recordButton.setSelected(recording);
        editButton.setVisibility(recording ? View.GONE : View.VISIBLE);
        clearButton.setVisibility(recording ? View.VISIBLE : View.GONE);
    }

    public void onClick(View view) {
        if (view == menuButton) {
            if (menuPopup == null) {
            	menuPopup = new PopupMenu(app, menuButton);
                menuPopup.setOnMenuItemClickListener(this);
            }
            
            // The popup is created once, but its menu is cleared and re-inflated on every open.
            Menu menu = menuPopup.getMenu();
            menu.clear();
            menuPopup.getMenuInflater().inflate(R.menu.analog_menu, menu);
            menuPopup.show();

        } else if (view == recordButton) {
            // Record and edit toggle to the opposite of what their buttons show.
            synth.setRecordMode(!recordButton.isSelected());
        } else if (view == editButton) {
            synth.setEditMode(!editButton.isSelected());
        } else if (view == clearButton) {
            synth.clearNotes();
            engine.setRecordSendNotes(trackIndex, true, true);
        } else if (view == quantizeButton) {
            // Quantize flips the piano roll's current setting and relabels the button to match.
            setQuantizeLabel(!synth.pianoRoll.quantize);
        } else {
            super.onClick(view);
        }
    }

    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // Cut copies the current pattern, clears it in the synth's selected bank, then redraws the
        // notes; paste and quantize act on the same bank and pattern.
        if (itemId == R.id.pattern_cut) {
            synth.copyPattern();
            synth.engine.clearPattern(synth.index, synth.engine.getSelectedBank(synth.index), synth.currentPattern);
            synth.refreshCurrentNotes();
        } else if (itemId == R.id.pattern_copy) {
            synth.copyPattern();
        } else if (itemId == R.id.pattern_paste) {
            synth.engine.pastePattern(synth.index, synth.engine.getSelectedBank(synth.index), synth.currentPattern);
            synth.refreshCurrentNotes();
        } else if (itemId == R.id.pattern_transpose) {
            // Transpose offers -12..12 and shift offers -32..32; each dialog's OK listener
            // receives this tab and the dialog.
            AmountDialog dialog = new AmountDialog(app, -12, 12);
            dialog.setMessage(ResourceIds.transpose_pattern_message);
            dialog.setTitle(ResourceIds.transpose_pattern);
            dialog.setPositiveButton(ResourceIds.ok, new AnalogTransposeListener(this, dialog));
            dialog.setNegativeButton(ResourceIds.cancel, null);
            dialog.show();
        } else if (itemId == R.id.pattern_quantize) {
            synth.engine.quantizePattern(synth.index, synth.engine.getSelectedBank(synth.index), synth.currentPattern);
            synth.refreshCurrentNotes();
        } else if (itemId == R.id.sequence_shift) {
            AmountDialog dialog = new AmountDialog(app, -32, 32);
            dialog.setMessage(ResourceIds.shift_sequence_message);
            dialog.setTitle(ResourceIds.shift_sequence);
            dialog.setPositiveButton(ResourceIds.ok, new AnalogShiftListener(this, dialog));
            dialog.setNegativeButton(ResourceIds.cancel, null);
            dialog.show();
        } else {
            // Unknown items go to the activity's options handling, and its result is returned.
            handled = app.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setEngine(RDEngine engine) {
        // After the base setup, updateEditUi(false, true) saves the current follow flag and forces
        // it on. Quantize starts at 1/32 on tablet-sized screens and 1/16 otherwise.
        this.engine = engine;
        super.setEngine(engine);
        updateEditUi(false, true);
        setQuantizeLabel(!app.isTabletSized());
        refresh();
    }
}
