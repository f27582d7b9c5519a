/*
 * Handles the confirm click of an amount dialog on the electric piano tab. It transposes the
 * piano's selected pattern in its selected bank by the chosen amount, then reloads the pattern and
 * closes the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

import com.brivirex.controls.AmountDialog;
import com.brivirex.rdengine.RDEngine;

final class EPianoTransposeListener implements DialogInterface.OnClickListener {
    final TabEPiano tab;
    final AmountDialog dialog;
    EPianoTransposeListener(TabEPiano tab, AmountDialog dialog) { this.tab = tab; this.dialog = dialog; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        EPiano epiano = this.tab.piano;
        int amount = this.dialog.getValue();
        RDEngine engine = epiano.engine;
        int index = epiano.instrument;
        engine.transposePattern(index, epiano.engine.getSelectedBank(index),
                epiano.pattern, amount);
        epiano.reloadPattern();
        this.dialog.dismiss();
    }
}
