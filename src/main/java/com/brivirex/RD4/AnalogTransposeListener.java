/*
 * Handles the confirm click of an amount dialog on the analog synth tab. It transposes the synth's
 * current pattern in its selected bank by the chosen amount, then refreshes the notes and closes
 * the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

final class AnalogTransposeListener implements DialogInterface.OnClickListener {
    final TabAnalogSynth tab;
    final AmountDialog dialog;
    AnalogTransposeListener(TabAnalogSynth tab, AmountDialog dialog) { this.tab = tab; this.dialog = dialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        AnalogSynth analogSynth = this.tab.synth;
        int amount = this.dialog.getValue();
        RDEngine engine = analogSynth.engine;
        int index = analogSynth.index;
        // The bank is read fresh from the engine, while the pattern index comes from the synth's
        // own currentPattern field.
        engine.transposePattern(index, analogSynth.engine.getSelectedBank(index), analogSynth.currentPattern, amount);
        analogSynth.refreshCurrentNotes();
        this.dialog.dismiss();
    }
}
