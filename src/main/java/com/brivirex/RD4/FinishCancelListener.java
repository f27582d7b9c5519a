/*
 * Ends the activity whenever the dialog this listener is attached to is cancelled.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

final class FinishCancelListener implements DialogInterface.OnCancelListener {
    final RDApp app;
    FinishCancelListener(RDApp rdapp) { this.app = rdapp; }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.app.finish();
    }
}
