package com.brivirex.RD4;

import com.brivirex.utils.TouchDispatcher;

/**
 * Pager callbacks. Selecting a page keeps app.currentPage in step.
 */
final class TabPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final RDApp app;
    TabPageListener(RDApp rdapp) {
        this.app = rdapp;
    }
    // On state 1 the pending touch listeners are dropped
    @Override
    public final void onPageScrollStateChanged(int i) {
        if (i == 1)
            TouchDispatcher.getInstance().clearListeners();
    }

    @Override
    public final void onPageScrolled(int i, float f, int pixels) {}

    @Override
    public final void onPageSelected(int i) {
        // The guard avoids calling showPage again for the page already shown.
        if (this.app.currentPage != i) this.app.showPage(i);
    }
}
