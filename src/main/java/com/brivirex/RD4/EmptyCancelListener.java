package com.brivirex.RD4;

import android.content.DialogInterface;

/**
 * Cancelling has no further effect.
 */
final class EmptyCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {}
}
