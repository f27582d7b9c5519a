/*
 * Handles the confirm click of an amount dialog on the electric piano tab. It shifts the piano
 * instrument's sequence in its selected bank by the chosen amount, then reloads the pattern and
 * closes the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

final class EPianoShiftListener implements DialogInterface.OnClickListener {
    final TabEPiano tab;
    final AmountDialog dialog;
    EPianoShiftListener(TabEPiano tab, AmountDialog dialog) { this.tab = tab; this.dialog = dialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        EPiano epiano = this.tab.piano;
        int amount = this.dialog.getValue();
        // Pattern mode -8 gives a step of 8, -4 gives 4, and 1 to 7 give mode plus one (mode 5
        // gives 6). Any other mode keeps a step of 1.
        int stepLength = 1;
        int patternMode = epiano.engine.getPatternMode(epiano.instrument);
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

        RDEngine engine = epiano.engine;
        int index = epiano.instrument;
        engine.shiftSequence(index, epiano.engine.getSelectedBank(index), stepLength, amount);
        // The pattern is reloaded after the engine call so the piano view matches the shifted
        // data.
        epiano.reloadPattern();
        this.dialog.dismiss();
    }
}
