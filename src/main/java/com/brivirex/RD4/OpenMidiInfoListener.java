/*
 * A button handler that opens the MIDI info address, read from a string resource, through a
 * generic view intent, then closes the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class OpenMidiInfoListener implements DialogInterface.OnClickListener {
    final RDApp app;
    OpenMidiInfoListener(RDApp rdapp) { this.app = rdapp; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        String url = this.app.getString(R.string.url_midi_more_info);
        Intent i = new Intent(Intent.ACTION_VIEW,
                Uri.parse(url));
        this.app.startActivity(i);
        dialogInterface.dismiss();
    }
}
