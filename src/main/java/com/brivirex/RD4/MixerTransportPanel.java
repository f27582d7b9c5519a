/*
 * Handles the mixer's transport bar: play and pause, record, a tempo display with nudge and dialog
 * buttons, a sequencer toggle, a menu and an about button. The constructor finds every control in
 * the activity's layout and wires it to this listener, with no null checks. Clicks go to the
 * engine or the app, and updateDisplay refreshes the record clock while recording. setPage and
 * refreshInstruments do nothing here, and refreshAll redraws only the tempo and play state.
 */
package com.brivirex.RD4;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.ViewFlipper;

import com.brivirex.rdengine.RDEngine;

public final class MixerTransportPanel extends ControlPanelBase implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{
    private Button tempoButton;
	private Button tempoUpButton;
	private Button tempoDownButton;
    private Button tapTempoButton;
    private ImageButton playPauseButton;
    private ImageButton recordButton;
    private Button recordTimeButton;
    private Button sequencerButton;
    protected ImageButton mainMenuButton;
    protected RDEngine engine;
    /**
     * The -1 start value makes the first recorded second always draw.
     */
    private int lastRecordSecond = -1;
    private ImageButton aboutButton;
    private PopupMenu optionsMenu;


    public MixerTransportPanel(RDApp parent, RDEngine engine)
    {
        this.app = parent;
        this.engine = engine;

        // Play/pause controls
        playPauseButton = (ImageButton) this.app.findViewById(R.id.PlayPause);
        playPauseButton.setOnClickListener(this);
        recordButton = (ImageButton) this.app.findViewById(R.id.RecordMain);
        recordButton.setOnClickListener(this);
        recordTimeButton = (Button) this.app.findViewById(R.id.RecordPos);
        recordTimeButton.setOnClickListener(this);

        // Tempo buttons
        
        tempoButton = (Button) this.app.findViewById(R.id.EditTempo);
        tempoButton.setOnClickListener(this);
        tapTempoButton = (Button) this.app.findViewById(R.id.TapTempo);
        tapTempoButton.setOnClickListener(this);
        
        tempoUpButton = (Button) this.app.findViewById(R.id.TempoUp);
        tempoUpButton.setOnClickListener(this);
        tempoDownButton = (Button) this.app.findViewById(R.id.TempoDown);
        tempoDownButton.setOnClickListener(this);
        
        sequencerButton = (Button) this.app.findViewById(R.id.SwitchSequencer);
        sequencerButton.setOnClickListener(this);

        //	Main menu button
        mainMenuButton = (ImageButton) this.app.findViewById(R.id.MenuButton);
        mainMenuButton.setOnClickListener(this);
        
        //Main about button
        aboutButton = (ImageButton) this.app.findViewById(R.id.SwitchAbout);
        aboutButton.setOnClickListener(this);
        
        // Update all the displays
        refreshTempoText();
        refreshPlayState();

    }

    /**
     * Opens the about dialog, then returns the record area to its idle look: both record controls
     * unselected, the time display hidden and the record button shown.
     */
    private void resetRecordControls()
    {
       this.app.showAboutDialog();
        recordButton.setSelected(false);
        recordTimeButton.setSelected(false);
        recordTimeButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
    }
    
    /**
     * Nothing in this bar depends on the page, so it looks the same on every page.
     */
    @Override
    public final void setPage(int newPage)
    {

    }

    @Override
    public final void refreshInstruments()
    {
    }
    
    @Override
    public final void refreshAll()
    {
        refreshTempoText();
        refreshPlayState();
    }

    @Override
    public final void refreshPlayState()
    {
        final boolean isPlaying = this.engine.getControl(
                1, 0, 0) != 0.0f;
        playPauseButton.setSelected(isPlaying);
    }

    @Override
    public final void refreshTempoText()
    {
        // Some locales format the decimal separator as "," instead of "."
        String currentTempo = String.format("%5.1f",
             this.engine.getTempo()).replace(",", ".");
        tempoButton.setText(currentTempo);
    }
    
    @Override
    public final void updateDisplay()
    {
       // The record time is only shown while recording is set.
       if (this.app.recording)
       {
          final int secs = (int) engine.getRecordOutputTime();
          if (secs != lastRecordSecond)
          {
             lastRecordSecond = secs;
             // Truncated whole seconds are split into unpadded minutes and two-digit seconds; for
             // example, 125.9 s shows 2:05.
             String sSeconds = String.valueOf((secs % 60));
             if (sSeconds.length() == 1) sSeconds = "0" + sSeconds;
             String sMinutes = String.valueOf(secs / 60);
             this.recordTimeButton.setText(sMinutes + ":" + sSeconds);
          }
       }
    }

    @Override
    public final void onClick(View v)
    {
        // The toggle flips the button's selected state and uses the new state to pick the flipper
        // child: selected shows child 1 and unselected child 0. The flipper is looked up again on
        // each press.
        if (v == sequencerButton)
        {
            // Toggle the sequencer 
          final boolean newState = sequencerButton.isSelected() == false;
          sequencerButton.setSelected(newState);
          ViewFlipper mixerFlipper = (ViewFlipper) this.app.findViewById(R.id.MainMixer);
          mixerFlipper.setDisplayedChild(newState ? 1 : 0);
        }

        else if (v == mainMenuButton)
        {
            // Show the main menu list
        	optionsMenu = new PopupMenu(this.app, mainMenuButton);
            optionsMenu.setOnMenuItemClickListener(this);
            Menu menu = optionsMenu.getMenu();
            this.app.menuPending = true;
            this.app.onPrepareOptionsMenu(menu);
            optionsMenu.show();
            
        }        
        else if (v == playPauseButton)
        {
            // Zero from engine control (1, 0, 0) gives 1 (start) and any other value gives 0
            // (stop). Clocks are reset only when starting.
            final int newPlayState = this.engine.getControl(1, 0, 0) == 0.0f ? 1 : 0;           

            // Update the reference clock if we're starting play
            if (newPlayState != 0)
            {
                // Update the reference times here
                this.engine.resetClocks();
            }
          this.app.setPlaying(newPlayState != 0);
        }
        else if (v == aboutButton)
        {
           this.app.showAboutDialog();
        }
        else if (v == tapTempoButton || v == tempoButton)
        {
            // Display the tempo dialog
           this.app.showTempoDialog();
        }
        else if (v == tempoUpButton)
        {
            // Reads the engine's current tempo and hands the app 0.1 more. For example, 120.0
            // becomes about 120.1, because float addition is not exact; no bound is applied here.
            float tempo = this.engine.getTempo();
            tempo +=0.1f;
            this.app.setTempo(tempo);
        }
        else if (v == tempoDownButton)
        {
            // Same as the nudge up but 0.1 lower; for example, 120.0 becomes about 119.9.
            float tempo = this.engine.getTempo();
            tempo -=0.1f;
            this.app.setTempo(tempo);
        }        
        else if (v == recordButton)
        {
           resetRecordControls();
        }
        else if (v == recordTimeButton)
        {
           resetRecordControls();
        }
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
    	// Every menu item goes to the app's options handler, whatever page is shown.
    	return this.app.onOptionsItemSelected(item);
    }
}
