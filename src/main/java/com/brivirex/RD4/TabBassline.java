/*
 * Extends the shared instrument tab for a Bassline track with a cut, copy and paste pattern menu.
 * setup receives a null view, so MenuButton is found in whatever the base class builds.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.brivirex.rdengine.RDEngine;

public class TabBassline extends InstrumentTabBase
        implements PopupMenu.OnMenuItemClickListener {
    private ImageButton menuButton;
    private PopupMenu menuPopup;
    private Bassline bassline;

    public TabBassline(Activity context, Bassline instrument, int index) {
        super(context);
        bassline = instrument;
        setup((RDApp) context, index, null);
        menuButton = findViewById(R.id.MenuButton);
        menuButton.setOnClickListener(this);
    }

    public void onClick(View view) {
        if (view == menuButton) {
            // The popup and its menu are built on the first press and reused afterwards.
            if (menuPopup == null) {
                menuPopup = new PopupMenu(app, menuButton);
                Menu items = menuPopup.getMenu();
                menuPopup.getMenuInflater().inflate(R.menu.bassline_menu, items);
                menuPopup.setOnMenuItemClickListener(this);
            }
            menuPopup.show();
        } else {
            super.onClick(view);
        }
    }

    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // Cut copies the bassline's current bank and pattern, clears that slot in the engine and
        // redraws with refresh(true). Paste writes into the same slot, and other items go to the
        // activity.
        if (itemId == R.id.pattern_cut) {
            bassline.copyPattern();
            bassline.engine.clearPattern(bassline.instrumentIndex, bassline.bank, bassline.pattern);
            bassline.refresh(true);
        } else if (itemId == R.id.pattern_copy) {
            bassline.copyPattern();
        } else if (itemId == R.id.pattern_paste) {
            bassline.engine.pastePattern(bassline.instrumentIndex, bassline.bank, bassline.pattern);
            bassline.refresh(true);
        } else {
            handled = app.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void setEngine(RDEngine engine) {
        this.engine = engine;
        super.setEngine(engine);
        refresh();
    }
}
