package com.brivirex.RD4;

import android.content.DialogInterface;

/**
 * Only closes the dialog; the app field is not read.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    final RDApp app;
    DismissClickListener(RDApp rdapp) { this.app = rdapp; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }
}
