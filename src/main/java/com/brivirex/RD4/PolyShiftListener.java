/*
 * Handles the confirm click of an amount dialog on the poly synth tab. It shifts the synth's
 * sequence in its selected bank by the chosen amount, then refreshes the notes and closes the
 * dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

final class PolyShiftListener implements DialogInterface.OnClickListener {
    final TabPolySynth tab;
    final AmountDialog dialog;
    PolyShiftListener(TabPolySynth tab, AmountDialog dialog) { this.tab = tab; this.dialog = dialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        PolySynth polysynth = this.tab.synth;
        int amount = this.dialog.getValue();
        // Pattern mode -8 gives a step of 8, -4 gives 4, and 1 to 7 give mode plus one (mode 7
        // gives 8). Any other mode, such as 0, keeps a step of 1.
        int stepLength = 1;
        int patternMode = polysynth.engine.getPatternMode(polysynth.instrumentIndex);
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

        RDEngine polyEngine = polysynth.engine;
        int index = polysynth.instrumentIndex;
        polyEngine.shiftSequence(index, polysynth.engine.getSelectedBank(index), stepLength, amount);
        // The notes are refreshed after the engine call so the view shows the shifted sequence.
        polysynth.refreshNotes();
        this.dialog.dismiss();
    }
}
