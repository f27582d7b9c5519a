/*
 * The "Yes" answer to the low-latency question. It applies setLowLatency(true, true), saves the
 * settings, starts audio and closes the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

final class LowLatencyYesListener implements DialogInterface.OnClickListener {
    final LowLatencyDialogTask owner;
    LowLatencyYesListener(LowLatencyDialogTask task) { this.owner = task; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.owner.app.setLowLatency(true, true);
        this.owner.app.saveSettings();
        this.owner.app.startAudio();
        dialogInterface.dismiss();
    }
}
