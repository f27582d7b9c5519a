/*
 * A dialog button handler that finishes the activity, whichever button it is attached to.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

final class FinishClickListener implements DialogInterface.OnClickListener {
    final RDApp app;
    FinishClickListener(RDApp rdapp) {
        this.app = rdapp;
    }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        this.app.finish();
    }
}
