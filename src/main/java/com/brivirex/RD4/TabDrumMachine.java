/*
 * Builds the drum-machine tab from tab_beats on top of InstrumentTabBase and adds accent,
 * kit-selector and pattern-menu controls. setEngine must run first, because refresh reads
 * engine.accentEnabled and loadKitList does nothing without an engine. loadKitList fills a Spinner
 * only when kitAdapter is set on Honeycomb or later; otherwise it treats kitSelector as a Button
 * showing the kit name. A kit picked in the spinner is loaded through the app.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.Spinner;

import com.brivirex.rdengine.RDEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tab for a DrumMachine. The accent button mirrors engine.accentEnabled. The kit selector opens the
 * about dialog.
 */
public class TabDrumMachine extends InstrumentTabBase
        implements AdapterView.OnItemSelectedListener, PopupMenu.OnMenuItemClickListener {
    private ImageButton menuButton;
    private Button accentButton;
    
    private DrumMachine drumMachine;
    private View kitSelector;
    private PopupMenu menuPopup;
    private ArrayAdapter kitAdapter;

    public TabDrumMachine(Activity context, DrumMachine instrument, int index) {
        super(context);
        app = (RDApp) context;
        drumMachine = instrument;
        View view = context.getLayoutInflater().inflate(R.layout.tab_beats, null);

        this.setup((RDApp) context, index, view);
        DisplayMetrics metrics = new DisplayMetrics();
        this.app.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in density-independent pixels: 1080 px at density 2.0 is 540, below 880, so the
        // MIDI focus button is hidden.
        if (((float) metrics.widthPixels / metrics.density) < 880.0F) {
            if (this.midiFocusButton != null) {
            	this.midiFocusButton.setVisibility(View.GONE);
            }
        }

        accentButton = (Button) findViewById(R.id.Accent);
        accentButton.setOnClickListener(this);
        
        this.app.canNavigateBack();
        this.kitSelector = this.findViewById(R.id.SelectKitDemo);
        this.kitSelector.setOnClickListener(this);
        // The SelectKit control is hidden, and SelectKitDemo serves as the kit selector.
        this.findViewById(R.id.SelectKit).setVisibility(View.GONE);

        menuButton = (ImageButton) findViewById(R.id.MenuButton);
        menuButton.setOnClickListener(this);
    }

    @Override
    public final void refresh() {
        super.refresh();
        if (this.accentButton.isSelected() != this.engine.accentEnabled)
            this.accentButton.setSelected(this.engine.accentEnabled);
    }

    public final void loadKitList() {
        String[] names;
        if (this.engine != null) {
            // The track's current kit name is used for either the spinner selection or the button
            // text.
            String selectedKit = this.engine.getBeatKitName(this.trackIndex);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && this.kitAdapter != null) {
                File dir = this.app.getFilesDir();
                dir = new File(dir, "RD4/kits/");
                ArrayList<String> kits = new ArrayList<>();
                kits.addAll(Arrays.asList(RDApp.drumMachineNames));
                // Built-in names come first, then every file in the app's RD4/kits folder; list()
                // returns null when that folder is missing, which leaves only the built-ins.
                String[] files = dir.list();
                if (files != null) {
                    kits.addAll(Arrays.asList(files));
                }

                names = new String[kits.size()];

                for (int i = 0; i < names.length; ++i) {
                    // Every ".kitx" in a name is removed, so "Deep.kitx" becomes "Deep".
                    names[i] = kits.get(i).replace(".kitx", "");
                }

                // index ends as the position of the last name equal to the current kit, or stays
                // -1 when none matches.
                int index = -1;
                // The adapter is cleared first, so repeated calls do not stack duplicate names.
                this.kitAdapter.clear();
                int counter = 0;
                for (String name : names) {
                    this.kitAdapter.add(name);
                    if (selectedKit.compareTo(name) == 0)
                        index = counter;
                    counter++;
                }

                Spinner spinner = (Spinner) this.kitSelector;
                spinner.setSelection(index);
            } else {
                Button b = (Button) this.kitSelector;
                b.setText(selectedKit);
            }
        }
    }

    public void onClick(View view) {
        if (view == menuButton) {
            // The menu popup is built once, on the first press, then reused.
            if (menuPopup == null) {
            	menuPopup = new PopupMenu(this.app, menuButton);
            	Menu menu = menuPopup.getMenu();
            	menuPopup.getMenuInflater().inflate(R.menu.drum_machine_menu, menu);
            	menuPopup.setOnMenuItemClickListener(this);
            	
            }
            menuPopup.show();
        } else if (view == kitSelector) {
            this.app.canNavigateBack();
            this.app.showAboutDialog();
        } else if (view == accentButton) {
            this.engine.accentEnabled = !this.engine.accentEnabled;
            this.accentButton.setSelected(this.engine.accentEnabled);
        } else {
            super.onClick(view);
        }
    }

    public void onItemSelected(AdapterView parent, View view, int pos, long id) {
        // Uses the spinner's selected item rather than pos and hands that name to the app for this
        // track.
        String selectedKit = (String) parent.getSelectedItem();
        this.app.loadDrumKit(this.trackIndex, selectedKit);
    }

    public boolean onMenuItemClick(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();

        // Cut and paste target the machine's current pattern in this instrument's selected bank
        // and redraw the beat buttons; copy only copies.
        if (itemId == R.id.pattern_cut) {
        	drumMachine.copyPattern();
        	drumMachine.engine.clearPattern(drumMachine.instrumentIndex, drumMachine.engine.getSelectedBank(drumMachine.instrumentIndex), drumMachine.pattern);
        	drumMachine.refreshBeatButtons();
        } else if (itemId == R.id.pattern_copy) {
        	drumMachine.copyPattern();
        } else if (itemId == R.id.pattern_paste) {
        	drumMachine.engine.pastePattern(drumMachine.instrumentIndex, drumMachine.engine.getSelectedBank(drumMachine.instrumentIndex), drumMachine.pattern);
        	drumMachine.refreshBeatButtons();
        } else {
        	handled = app.onOptionsItemSelected(item);
        }
        return handled;
    }

    public void onNothingSelected(AdapterView parent) {
    }

    public void setEngine(RDEngine engine) {
        // engine is set before the base call and before loadKitList, which needs it.
        this.engine = engine;
        super.setEngine(engine);
        this.loadKitList();
        this.refresh();
    }
}
