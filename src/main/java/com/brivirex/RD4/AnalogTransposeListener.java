package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

/**
 * Transposes the selected pattern in the synth's selected bank by the dialog amount, then redraws
 * the notes.
 */
final class AnalogTransposeListener implements DialogInterface.OnClickListener {
    final TabAnalogSynth tab;
    final AmountDialog dialog;
    AnalogTransposeListener(TabAnalogSynth tabanalogsynth, AmountDialog amountdialog) { this.tab = tabanalogsynth; this.dialog = amountdialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        AnalogSynth analogSynth = this.tab.synth;
        // The amount is taken from updateHeader's return value.
        int amount = this.dialog.getValue();
        RDEngine engine = analogSynth.engine;
        int index = analogSynth.index;
        engine.transposePattern(index, analogSynth.engine.getSelectedBank(index), analogSynth.currentPattern, amount);
        // Redraw after the engine edit so the grid shows the transposed notes.
        analogSynth.refreshCurrentNotes();
        this.dialog.dismiss();
    }
}
