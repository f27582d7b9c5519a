/*
 * Keeps the app's page state in step with the pager. A newly selected page is shown through the
 * app, and starting a drag clears pending touch listeners.
 */
package com.brivirex.RD4;

import android.support.v4.view.ViewPager;

import com.brivirex.utils.TouchDispatcher;

final class TabPageListener implements android.support.v4.view.ViewPager.OnPageChangeListener {
    final RDApp app;
    TabPageListener(RDApp rdapp) {
        this.app = rdapp;
    }
    // When a drag starts, the pending touch listeners are dropped
    @Override
    public final void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING)
            TouchDispatcher.getInstance().clearListeners();
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int pixels) {}

    @Override
    public final void onPageSelected(int position) {
        // The call is skipped when currentPage already equals the position, so selecting the page
        // the app already shows does nothing.
        if (this.app.currentPage != position) this.app.showPage(position);
    }
}
