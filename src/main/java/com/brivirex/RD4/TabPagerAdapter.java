/*
 * Pager adapter for seven fixed views owned by the app: the mixer, the sequencer, four instrument
 * views and the effects rack, at positions 0 to 6. Each page object is the view itself, so pages
 * and views are matched by identity.
 */
package com.brivirex.RD4;

import android.view.View;
import android.view.ViewGroup;

final class TabPagerAdapter extends android.support.v4.view.PagerAdapter {
    final RDApp app;
    TabPagerAdapter(RDApp rdapp) { this.app = rdapp; }

    @Override
    public final int getCount() {
        return 7;
    }

    @Override
    public final int getItemPosition(Object obj) {
        // Mixer, sequencer and effects rack report unchanged, and the instrument views report the
        // fixed positions 2 to 5. Any other object reports POSITION_NONE, so the pager drops it
        // when the data changes.
        if (obj == this.app.mixer) {
            return POSITION_UNCHANGED;
        }
        if (obj == this.app.sequencer) {
            return POSITION_UNCHANGED;
        }
        if (obj == this.app.instrumentViews[0]) {
            return 2;
        }
        if (obj == this.app.instrumentViews[1]) {
            return 3;
        }
        if (obj == this.app.instrumentViews[2]) {
            return 4;
        }
        if (obj == this.app.instrumentViews[3]) {
            return 5;
        }
        if (obj == this.app.fxRackView) {
            return POSITION_UNCHANGED;
        }
        return POSITION_NONE;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        View v = null;
        // This uses the same layout as getItemPosition; for example, position 4 maps to
        // instrumentViews[2].
        switch (position) {
            case 0:
                v = this.app.mixer;
                break;
            case 1:
                v = this.app.sequencer;
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                v = this.app.instrumentViews[position - 2];
                break;
            case 6:
                v = this.app.fxRackView;
                break;
        }
        // Each page is a long-lived view owned by the app, added here and removed again by
        // destroyItem.
        viewGroup.addView(v);
        return v;
    }

    @Override
    public final void destroyItem(ViewGroup viewgroup, int position, Object obj) {
        viewgroup.removeView((View) obj);
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // Identity is enough here because instantiateItem returns the view itself.
        return view == obj;
    }
}
