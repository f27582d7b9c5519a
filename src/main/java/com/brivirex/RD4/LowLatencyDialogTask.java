package com.brivirex.RD4;

import android.app.Activity;

import com.brivirex.controls.ActionDialog;

/**
 * Asks the low-latency question. Every answer saves settings and then starts audio.
 */
final class LowLatencyDialogTask implements Runnable {
    final RDApp app;
    final Activity activity;
    LowLatencyDialogTask(RDApp rdapp, Activity activity) {
        this.app = rdapp; this.activity = activity;
    }
    @Override
    public final void run() {
        ActionDialog dialog = new ActionDialog(this.activity);
        dialog.setTitle(R.string.low_latency_setup_title);
        dialog.setIcon(R.drawable.dialog_icon_info);
        dialog.setMessage(R.string.low_latency_setup_message);
        // Not cancelable, so audio only starts after one of the three buttons is pressed.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.yes, new LowLatencyYesListener(this));
        dialog.setNegativeButton(R.string.no, new LowLatencyNoListener(this));
        int tryItId = R.string.try_it;
        LowLatencyTryListener tryListener = new LowLatencyTryListener(this);
        // The neutral button takes a String, so the resource is resolved here.
        dialog.setNeutralButton(dialog.getContext().getString(tryItId), tryListener);
        dialog.show();

    }
}
