/*
 * A list-click handler that loads the song whose name sits at the clicked position in the given
 * array.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

final class StringChoiceListener implements DialogInterface.OnClickListener {
    final RDApp app;
    final String[] choices;
    StringChoiceListener(RDApp rdapp, String[] strings) {
        this.app = rdapp; this.choices = strings;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        // The click index is used directly as the array index.
        String choice = this.choices[whichButton];
        this.app.loadSong(choice);
    }
}
