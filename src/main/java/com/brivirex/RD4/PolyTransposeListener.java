/*
 * Handles the confirm click of an amount dialog on the poly synth tab. It transposes the synth's
 * selected pattern in its selected bank by the chosen amount, then refreshes the notes and closes
 * the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

final class PolyTransposeListener implements DialogInterface.OnClickListener {
    final TabPolySynth tab;
    final AmountDialog dialog;
    PolyTransposeListener(TabPolySynth tab, AmountDialog dialog) { this.tab = tab; this.dialog = dialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        PolySynth polysynth = this.tab.synth;
        int amount = this.dialog.getValue();
        RDEngine engine = polysynth.engine;
        int index = polysynth.instrumentIndex;
        // The bank comes from the engine, and the pattern index from the synth's selectedPattern
        // field.
        engine.transposePattern(index, polysynth.engine.getSelectedBank(index), polysynth.selectedPattern, amount);
        polysynth.refreshNotes();
        this.dialog.dismiss();
    }
}
