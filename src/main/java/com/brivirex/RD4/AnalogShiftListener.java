/*
 * Handles the confirm click of an amount dialog on the analog synth tab. It shifts that synth's
 * sequence in its selected bank by the chosen amount, then refreshes the shown notes and closes
 * the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

final class AnalogShiftListener implements DialogInterface.OnClickListener {
    final TabAnalogSynth tab;
    final AmountDialog dialog;
    AnalogShiftListener(TabAnalogSynth tab, AmountDialog dialog) { this.tab = tab; this.dialog = dialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        AnalogSynth analogSynth = this.tab.synth;
        int amount = this.dialog.getValue();
        // The step length comes from the engine's pattern mode: -8 gives 8, -4 gives 4, and modes
        // 1 to 7 give mode plus one (mode 3 gives 4). Any other mode keeps the default of 1.
        int stepLength = 1;
        int patternMode = analogSynth.engine.getPatternMode(analogSynth.index);
        switch (patternMode) {
            case -8:
                stepLength = 8;
                break;
            case -4:
                stepLength = 4;
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                stepLength = patternMode + 1;
                break;
        }

        RDEngine engine = analogSynth.engine;
        int index = analogSynth.index;
        engine.shiftSequence(index, analogSynth.engine.getSelectedBank(index), stepLength, amount);
        // The notes are reloaded after the engine call, so the view shows the shifted data.
        analogSynth.refreshCurrentNotes();
        this.dialog.dismiss();
    }
}
