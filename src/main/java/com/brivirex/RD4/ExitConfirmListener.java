package com.brivirex.RD4;

import android.content.DialogInterface;

final class ExitConfirmListener implements DialogInterface.OnClickListener {
    final RDApp app;
    ExitConfirmListener(RDApp rdapp) { this.app = rdapp; }
    @Override
    public final void onClick(DialogInterface dialogInterface, int whichButton) {
        // Unless backLocked, a hold time under 2400 ticks (120 s at 50 ms) restarts the session
        // instead of finishing.
        if (!this.app.backLocked) {
            this.app.canNavigateBack();
            if (this.app.defaultHoldTime < 2400) {
                this.app.restartApp();
                dialogInterface.dismiss();
                this.app.setAudioSettings(true, 0);
                return;
            }
        }
        dialogInterface.dismiss();
        this.app.finish();
    }
}
