/*
 * A button handler that closes whichever dialog it is attached to, whatever button fired it.
 */
package com.brivirex.RD4;

import android.content.DialogInterface;

/**
 * Only closes the dialog.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        dialogInterface.dismiss();
    }
}
