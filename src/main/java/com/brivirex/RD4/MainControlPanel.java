/*
 * Builds the top control bar and adapts it to the page shown: page 0 is the mixer, 1 the
 * sequencer, 2 to 5 the four instruments and 6 the effects. The constructor finds each button in
 * the activity's layout and wires it to this listener. setPage then chooses which controls are
 * visible and updates the page dropdown's label and the PageSelectPopup highlight. Clicks go to
 * the app (tempo dialog, play state, about dialog, menu) or to FxRackView for the effect slot
 * choice. updateDisplay redraws the record clock only when its whole-second value changes.
 */
package com.brivirex.RD4;

import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brivirex.rdengine.RDEngine;

public final class MainControlPanel extends ControlPanelBase implements View.OnClickListener, PopupMenu.OnMenuItemClickListener
{
    /**
     * Four effect slot selectors, shown only on page 6. Index i maps directly to rack slot i.
     */
    private Button fxSelectButtons[] = new Button[4];

    private Button tempoButton;
    private Button tapTempoButton;
    private ImageButton playPauseButton;
    private ImageButton recordButton;
    private Button recordTimeButton;
    private ImageButton aboutButton;
	
    
    private Button pageButton;
    private PageSelectPopup pageSelectPopup;
    private PopupMenu mainMenu;
    
    protected ImageButton mainMenuButton;
    protected RDEngine engine;
    private FxRackView fxRack;
    /**
     * Last whole second written to the record clock. The -1 start value makes the first recorded
     * second always draw.
     */
    private int lastRecordSecond = -1;
    /**
     * instrumentIndex is the page minus 2 on instrument pages and -1 on every other page;
     * currentPage is what onMenuItemClick switches on.
     */
    private int instrumentIndex = -1, currentPage;
    private FrameLayout contextTabFrame;
    private boolean wideLayout = false;

    public MainControlPanel(RDApp parent, RDEngine engine, FxRackView fxRack)
    {
        this.app = parent;
        this.engine = engine;
        this.fxRack = fxRack;

        // Read the width in dp from the screen metrics so that we know if we're going to have enough room to show the tap tempo button
        DisplayMetrics metrics = new DisplayMetrics();
        this.app.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Width in dp is pixels divided by density. For example, 1280 px at density 2.0 gives 640
        // dp, which is above 584, so tap tempo can show; 1080 px at 2.0 gives 540 dp, so it stays
        // hidden.
        wideLayout = metrics.widthPixels / metrics.density > 584.0f;
        
        // Button for opening the page select context menu
        pageButton = (Button) this.app.findViewById(R.id.SelectPage);
        // When the layout has no page button, no page popup is created.
        if(pageButton != null)
            pageSelectPopup = new PageSelectPopup(app, engine, pageButton);
        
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

        // Set up the fx buttons
        fxSelectButtons[0] = (Button) this.app.findViewById(R.id.SelectFx1);
        fxSelectButtons[1] = (Button) this.app.findViewById(R.id.SelectFx2);
        fxSelectButtons[2] = (Button) this.app.findViewById(R.id.SelectFx3);
        fxSelectButtons[3] = (Button) this.app.findViewById(R.id.SelectFx4);
        for (int i = 0; i < 4; i++)
            fxSelectButtons[i].setOnClickListener(this);

        //	Main menu button
        mainMenuButton = (ImageButton) this.app.findViewById(R.id.MainMenuButton);
        mainMenuButton.setOnClickListener(this);
        
        //Main about button
        aboutButton = (ImageButton) this.app.findViewById(R.id.SwitchAbout);
        aboutButton.setOnClickListener(this);
        
        // Update all the displays
        refreshTempoText();
        refreshPlayState();
        // Selecting slot 0 here also tells the rack, so the rack and the slot buttons start out
        // matching.
        selectFx(0);
        
        //Context Tab frame
        contextTabFrame = (FrameLayout) this.app.findViewById(R.id.ContextTabFrame);
    }

    /**
     * Highlights one of the four slot buttons and forwards the index to the rack. An index outside
     * 0 to 3 clears every highlight but is still passed to the rack.
     */
    private void selectFx(int fx)
    {
       for (int i = 0; i < 4; i++)
          fxSelectButtons[i].setSelected(fx == i);
       fxRack.selectFx(fx);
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
    
    @Override
    public final void setPage(int newPage)
    {
       // Show/hide controls
       boolean showMainMenu = false, showTempo = false, showRecord = false, showPlay = false, showFx = false;
       // The context tab frame is emptied and instrumentIndex is reset on every call, so only an
       // instrument page leaves a tab in the frame and a valid index behind.
       contextTabFrame.removeAllViews();
       instrumentIndex = -1;
       currentPage = newPage;
       // A page outside 0 to 6 matches no case: every show flag stays false, so all main controls
       // and fx buttons are hidden and the dropdown label is left unchanged.
       switch (newPage)
       {
          // Mixer page
          case 0:
          {
             //dropdown
             pageButton.setText(this.app.getString(ResourceIds.mixer));
             pageSelectPopup.selectPage(0, false);
             // Update main control displays
             showMainMenu = true;
             showTempo = true;
             showRecord = true;
             showPlay = true;
             break;
          }
          //  Sequencer page
          case 1:
          {
       	  	  //dropdown
             pageButton.setText(this.app.getString(ResourceIds.sequencer));
             pageSelectPopup.selectPage(1, false);
             // Update main control displays
             showMainMenu = true;
             showTempo = true;
             showRecord = true;
             showPlay = true;
             break;
          }
          // Instrument page(s)
          case 2:
          case 3:
          case 4:
          case 5:
          {
             // Pages 2 to 5 map to instruments 0 to 3. For example, page 4 gives index 2, which is
             // labelled with that kit's name and highlighted as popup entry 4.
             instrumentIndex = newPage - 2;
             //dropdown
             pageButton.setText(engine.getKitName(instrumentIndex));
             pageSelectPopup.selectPage(instrumentIndex + 2, false);
             // Update context tab
             //context bar
             InstrumentViewBase instrView = this.app.instrumentViews[instrumentIndex];
             InstrumentTabBase tabView = instrView.getTabBase();
             // The instrument's tab view goes into the shared frame and is removed again by
             // removeAllViews on the next page change.
             contextTabFrame.addView(tabView);
             //main controls are off
             showMainMenu = false;
             showTempo = false;
             showRecord = false;
             showPlay = false;
             break;
          }
          // Fx page
          case 6:
          {     
       	     //dropdown
             pageButton.setText(this.app.getString(ResourceIds.fx));
             pageSelectPopup.selectPage(6, false);
             // On the effects page only the slot buttons show; the menu, tempo, record and play
             // controls are all hidden.
             showFx = true;
             break;
          }
       }
       tempoButton.setVisibility(showTempo ? View.VISIBLE : View.GONE);
       // Tap tempo needs both a page that shows tempo and a screen wider than 584 dp, as computed
       // in the constructor.
       tapTempoButton.setVisibility((showTempo && wideLayout) ? View.VISIBLE : View.GONE);
       boolean recording = this.app.recording;
       // When recording is set, the record time display replaces the record button. They are never
       // visible together.
       recordTimeButton.setVisibility((showRecord && recording) ? View.VISIBLE : View.GONE);
       recordButton.setVisibility((showRecord && !recording) ? View.VISIBLE : View.GONE);
       playPauseButton.setVisibility(showPlay ? View.VISIBLE : View.GONE);
       mainMenuButton.setVisibility(showMainMenu ? View.VISIBLE : View.GONE);
      
       for (int i = 0; i < 4; i++)
           fxSelectButtons[i].setVisibility(showFx ? View.VISIBLE : View.GONE);
    }

    @Override
    public final boolean dismissPagePopup()
    {
       // Returns true only when the popup was open, telling the caller that this event was used to
       // close it.
       final boolean popupShowing = pageSelectPopup.isShowing();
       // If the page popup is shown, we need to eat this event to close the popup
       if (popupShowing)
          pageSelectPopup.dismiss();
       return popupShowing;
    }

    @Override
    public final void refreshAll()
    {
        refreshTempoText();
        refreshPlayState();
        refreshInstruments();
    }

    @Override
    public final void refreshInstruments()
    {
       PageSelectPopup popup = this.pageSelectPopup;
       // The popup's option views run mixer, sequencer, then the four instruments, so instrument i
       // sits at index i + 2.
       for (int i = 0; i < 4; i++)
       {
          // Instrument entries follow the mixer and sequencer entries
          TextView label = (TextView) popup.optionViews[i + 2].findViewById(R.id.InstrumentLabel);
          label.setText(popup.engine.getKitName(i));
          label.invalidate();
          ImageView icon = (ImageView) popup.optionViews[i + 2].findViewById(R.id.InstrumentIcon);
          // Instrument types the switch does not list, 0 among them, keep the bassline icon, the
          // same as type 1.
          int iconRes = R.drawable.icon_bassline;
          switch (popup.engine.getChannelInstrument(i))
          {
             case 1:
                iconRes = R.drawable.icon_bassline;
                break;
             case 2:
                iconRes = R.drawable.icon_beats;
                break;
             case 3:
                iconRes = R.drawable.icon_analog;
                break;
             case 4:
                iconRes = R.drawable.icon_synth;
                break;
             case 5:
                iconRes = R.drawable.icon_epiano;
                break;
             default:
                break;
          }
          icon.setImageResource(iconRes);
       }
    }
    
    @Override
    public final void refreshPlayState()
    {
        // A nonzero value from engine control (1, 0, 0) is read as playing.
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
        // %5.1f pads to five characters with one decimal place, so 120 shows as "120.0" and 95.5
        // as " 95.5".
        tempoButton.setText(currentTempo);
    }

    @Override
    public final void updateDisplay()
    {
       // The clock shows truncated whole seconds as unpadded minutes and two-digit seconds. For
       // example, 75.8 s becomes 75 and shows 1:15, and 605 s shows 10:05.
       if (this.app.recording)
       {
          final int secs = (int) engine.getRecordOutputTime();
          if (secs != lastRecordSecond)
          {
             lastRecordSecond = secs;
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
        // A new PopupMenu is built on every press. Its items come from the app's
        // onPrepareOptionsMenu rather than a menu resource, and the app's menuPending flag is set
        // before that call.
        if (v == mainMenuButton)
        {
            // Show the main menu list
        	mainMenu = new PopupMenu(this.app, mainMenuButton);
            mainMenu.setOnMenuItemClickListener(this);
            Menu menu = mainMenu.getMenu();
            this.app.menuPending = true;
            this.app.onPrepareOptionsMenu(menu);
            mainMenu.show();
        }
        else if (v == playPauseButton)
        {
            // The new state is the inverse of engine control (1, 0, 0): zero gives 1 (start) and
            // any other value gives 0 (stop). Clocks are reset only when starting.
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
        else if (v == recordButton)
        {
           // The record button and the time display both lead to the same reset.
           resetRecordControls();
        }
        else if (v == recordTimeButton)
        {
           resetRecordControls();
        }
        else
        {
           // Check if one of the four Fx slot buttons was pressed
           for (int i = 0; i < 4; i++)
               if (fxSelectButtons[i] == v)
                  selectFx(i);
        }
    }
    
    @Override
    public final boolean onMenuItemClick(MenuItem item)
    {
    	// On instrument pages the item goes first to that instrument's tab. If the view or the tab
    	// is null, control falls through to default and the app handles the item; on all other
    	// pages the app handles it directly.
    	switch(currentPage) 
    	{
			case 2:
			case 3:
			case 4:
			case 5:
				// instrumentIndex was set by setPage for this same page, so it lies in 0 to 3
				// here.
				InstrumentViewBase instrView = this.app.instrumentViews[instrumentIndex];
				if (instrView != null)
				{
					InstrumentTabBase tabView = instrView.getTabBase();
					if (tabView != null)
					{
						return tabView.onMenuItemClick(item);
					}
				}
			default:
				break;
		}
    	
    	return this.app.onOptionsItemSelected(item);
    }

}
