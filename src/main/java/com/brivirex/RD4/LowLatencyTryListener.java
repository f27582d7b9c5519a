/*
 * The "Try it" answer to the low-latency question. It applies setLowLatency(true, false), saves
 * the settings, starts audio and closes the dialog.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

final class LowLatencyTryListener implements DialogInterface.OnClickListener {
    final LowLatencyDialogTask owner;
    LowLatencyTryListener(LowLatencyDialogTask task) { this.owner = task; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.owner.app.setLowLatency(true, false);
        this.owner.app.saveSettings();
        this.owner.app.startAudio();
        dialogInterface.dismiss();
    }
}
