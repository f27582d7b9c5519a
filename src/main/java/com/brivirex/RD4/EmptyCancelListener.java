package com.brivirex.RD4;

import android.content.DialogInterface;

/**
 * Cancelling has no further effect; the app field is not read.
 */
final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    final RDApp app;
    EmptyCancelListener(RDApp rdapp) { this.app = rdapp; }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {}
}
