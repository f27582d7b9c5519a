/*
 * The "No" answer to the low-latency question. It applies setLowLatency(false, true), saves the
 * settings, starts audio and closes the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

final class LowLatencyNoListener implements DialogInterface.OnClickListener {
    final LowLatencyDialogTask owner;
    LowLatencyNoListener(LowLatencyDialogTask task) { this.owner = task; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.owner.app.setLowLatency(false, true);
        this.owner.app.saveSettings();
        this.owner.app.startAudio();
        dialogInterface.dismiss();
    }
}
