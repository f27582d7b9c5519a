/*
 * Runnable that builds and shows the low-latency setup question. Its three buttons each apply a
 * different low-latency choice, save the settings and start audio.
 */
package com.brivirex.RD4;

import com.brivirex.controls.ActionDialog;

final class LowLatencyDialogTask implements Runnable {
    final RDApp app;
    LowLatencyDialogTask(RDApp rdapp) {
        this.app = rdapp;
    }
    @Override
    public final void run() {
        ActionDialog dialog = new ActionDialog(this.app);
        dialog.setTitle(R.string.low_latency_setup_title);
        dialog.setIcon(R.drawable.dialog_icon_info);
        dialog.setMessage(R.string.low_latency_setup_message);
        // Not cancelable, so the dialog only closes through one of the three buttons, and each of
        // them starts audio.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.yes, new LowLatencyYesListener(this));
        dialog.setNegativeButton(R.string.no, new LowLatencyNoListener(this));
        dialog.setNeutralButton(dialog.getContext().getString(R.string.try_it), new LowLatencyTryListener(this));
        dialog.show();

    }
}
