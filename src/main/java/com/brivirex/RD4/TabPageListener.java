package com.brivirex.RD4;

import com.brivirex.utils.TouchDispatcher;

/**
 * Pager callbacks. Selecting a page keeps app.currentPage in step.
 */
final class TabPageListener implements android.support.v4.view.au {
    final RDApp app;
    TabPageListener(RDApp rdapp) {
        this.app = rdapp;
    }
    // On state 1 the pending touch listeners are dropped
    @Override
    public final void b(int i) {
        if (i == 1)
            TouchDispatcher.getInstance().clearListeners();
    }

    @Override
    public final void a(int i, float f) {}

    @Override
    public final void a(int i) {
        // The guard avoids calling showPage again for the page already shown.
        if (this.app.currentPage != i) this.app.showPage(i);
    }
}
