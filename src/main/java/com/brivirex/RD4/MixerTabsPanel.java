/*
 * Drives the mixer's tab bar: a mixer button, four instrument buttons and an effects button, plus
 * menu and about buttons. Clicks ask the app to show a page. setPage, given the new page, updates
 * the highlights and, when an FxRackView is present, switches the bar into an effects mode. In
 * that mode the page buttons give way to two rack buttons and a back button, and lastPage
 * remembers the latest non-effects page so back can return to it. updateDisplay lights the
 * instrument buttons from the engine's channel levels.
 */
package com.brivirex.RD4;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import com.brivirex.rdengine.RDEngine;

public final class MixerTabsPanel extends ControlPanelBase implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{		
    private ImageButton aboutButton;
	    private FxRackView fxRack;
    private RDEngine engine;
    /**
     * Apart from the instrument buttons, any of these may be missing from the layout, so the
     * constructor wires only the ones it finds.
     */
    private Button mixerButton, fxButton, fx12Button, fx34Button;
    private Button[] instrumentButtons = new Button[4];
    private ImageButton menuButton, backButton;
    private PopupMenu optionsMenu;

    /**
     * Last non-effects page passed to setPage, 0 until the first such call; the back button
     * returns to it.
     */
    private int lastPage;
    /**
     * True from entering page 6 until leaving it, so the visibility restore runs once per exit
     * rather than on every page change.
     */
    private boolean inFxView;
    private View separator1, separator2;

    public MixerTabsPanel(RDApp app, RDEngine engine, FxRackView fxRack)
    {
        this.app = app;
        this.engine = engine;
        this.fxRack = fxRack;

        mixerButton = (Button) this.app.findViewById(R.id.SwitchMixer);
        if (mixerButton != null)
            mixerButton.setOnClickListener(this);

        instrumentButtons[0] = (Button) this.app.findViewById(R.id.SwitchInstrument0);
        instrumentButtons[1] = (Button) this.app.findViewById(R.id.SwitchInstrument1);
        instrumentButtons[2] = (Button) this.app.findViewById(R.id.SwitchInstrument2);
        instrumentButtons[3] = (Button) this.app.findViewById(R.id.SwitchInstrument3);
        for (int i = 0; i < 4; i++) instrumentButtons[i].setOnClickListener(this);

        fxButton = (Button) this.app.findViewById(R.id.SwitchFx);
        if (fxButton != null)
            fxButton.setOnClickListener(this);
        
        fx12Button = (Button) this.app.findViewById(R.id.SwitchFx12);
        if (fx12Button != null)
        {
            fx12Button.setOnClickListener(this);
            // The first rack button starts highlighted; the rack itself is not told until a click.
            fx12Button.setSelected(true);
        }

        fx34Button = (Button) this.app.findViewById(R.id.SwitchFx34);
        if (fx34Button != null)
            fx34Button.setOnClickListener(this);

        backButton = (ImageButton) this.app.findViewById(R.id.SwitchBack);
        if (backButton != null)
            backButton.setOnClickListener(this);

        menuButton = (ImageButton) this.app.findViewById(R.id.MenuButton);
        if (menuButton != null)
            menuButton.setOnClickListener(this);
        
        aboutButton = (ImageButton) this.app.findViewById(R.id.SwitchAbout);
        if (aboutButton != null)
            aboutButton.setOnClickListener(this);

        separator1 = this.app.findViewById(R.id.Separator1);
        separator2 = this.app.findViewById(R.id.Separator2);
    }

    @Override
    public final void setPage(int newPage)
    {
        // Without a rack the bar never enters effects mode and lastPage is never updated, so only
        // the highlights below change.
        if (fxRack != null)
        {
            // Entering effects mode leaves lastPage untouched, so back returns to the page shown
            // before.
            if (newPage == 6)
            {
                // Hide the page buttons and show the Fx slot and back buttons
        		mixerButton.setVisibility(View.GONE);
        		instrumentButtons[0].setVisibility(View.GONE);
        		instrumentButtons[1].setVisibility(View.GONE);
        		instrumentButtons[2].setVisibility(View.GONE);
        		instrumentButtons[3].setVisibility(View.GONE);
                fxButton.setVisibility(View.GONE);
                fx12Button.setVisibility(View.VISIBLE);
                fx34Button.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.VISIBLE);

                // Remove separators
                if (separator1 != null)
                    separator1.setVisibility(View.GONE);

                if (separator2 != null)
                    separator2.setVisibility(View.GONE);

                inFxView = true;
            }
            else
            {
                // Return to standard view from Fx view
                if (inFxView)
                {
                    inFxView = false;

                    // Restore buttons
            		mixerButton.setVisibility(View.VISIBLE);
            		instrumentButtons[0].setVisibility(View.VISIBLE);
            		instrumentButtons[1].setVisibility(View.VISIBLE);
            		instrumentButtons[2].setVisibility(View.VISIBLE);
            		instrumentButtons[3].setVisibility(View.VISIBLE);
                    fxButton.setVisibility(View.VISIBLE);
                    fx12Button.setVisibility(View.GONE);
                    fx34Button.setVisibility(View.GONE);
                    backButton.setVisibility(View.GONE);

                    // Restore separators
                    if (separator1 != null)
                        separator1.setVisibility(View.VISIBLE);

                    if (separator2 != null)
                        separator2.setVisibility(View.VISIBLE);
                }

                // Set last page
                lastPage = newPage;
            }
        }

        // The mixer button covers both page 0 and page 1. For example, page 3 highlights only
        // instrument button 1.
        mixerButton.setSelected(newPage == 0 || newPage == 1);
        instrumentButtons[0].setSelected(newPage == 2);
        instrumentButtons[1].setSelected(newPage == 3);
        instrumentButtons[2].setSelected(newPage == 4);
        instrumentButtons[3].setSelected(newPage == 5);
        fxButton.setSelected(newPage == 6);
    }

    @Override
    public final void refreshAll()
    {
        refreshInstruments();
    }

    @Override
    public final void refreshInstruments()
    {
        for (int i = 0; i < 4; i++)
        {
            instrumentButtons[i].setText(this.engine.getKitName(i));
            instrumentButtons[i].invalidate();
        }
    }

    /**
     * Channel levels from the previous updateDisplay call, used to detect a rise.
     */
    private float lastLevels[] = new float[4];

    @Override
    public final void updateDisplay()
    {
        for (int i = 0; i < 4; i++)
        {
            float level = engine.getChanLevel(i);
            float delta = level - lastLevels[i];
            // A button is lit while its level is above 0.4 or has risen by more than 0.05 since
            // the last call. For example, 0.2 after 0.1 lights it, while 0.2 after 0.18 does not.
            boolean pick = level > 0.4f || delta > 0.05f;
            if (pick != instrumentButtons[i].isActivated())
                instrumentButtons[i].setActivated(pick);
            lastLevels[i] = level;
        }
    }

    @Override
    public final void refreshPlayState() { }

    @Override
    public final void refreshTempoText() { }    

    @Override
    public final void onClick(View v)
    {
        if (v == menuButton)
        {
            // The options menu is inflated from the mixer menu resource on first use and reused
            // after that.
            if (optionsMenu == null)
            {
                optionsMenu = new PopupMenu(this.app, menuButton);
                Menu menu = optionsMenu.getMenu();
                MenuInflater inflater = optionsMenu.getMenuInflater();
                inflater.inflate(R.menu.mixer_menu, menu);
                optionsMenu.setOnMenuItemClickListener(this);
            }
            optionsMenu.show();
        }
        else if (v == mixerButton)
            this.app.showPage(0);
        
        else if (v == fxButton)
            this.app.showPage(6); 
        else if (v == aboutButton)
            this.app.showAboutDialog();  
        else if (v == backButton)
            this.app.showPage(lastPage);
        else if (v == fx12Button)
        {
            fx12Button.setSelected(true);
            fx34Button.setSelected(false);
            // The two rack buttons act as a radio pair and pass rack slots 0 and 2.
            fxRack.selectFx(0);
        }
        else if (v == fx34Button)
        {
            fx12Button.setSelected(false);
            fx34Button.setSelected(true);
            fxRack.selectFx(2);
        }
        else
        {
            // Instrument button i opens page 2 + i.
            for (int i = 0; i < 4; i++)
                if (v == instrumentButtons[i])
                {
                    this.app.showPage(2 + i);
                    break;
                }
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
        return this.app.onOptionsItemSelected(item);
    }
}
