/*
 * Drum step sequencer for one engine instrument with eight channels and sixteen steps. Each
 * channel has a select button, a level knob, a mute button and an fx button; the step buttons show
 * the selected channel's velocities for the viewed bank and pattern in three states. Clicks write
 * to the engine and the view then re-reads from it, so no local copy of the pattern outlives a
 * refresh. onEngineChanged moves the playing-step light, decays the channel hit lights, refreshes
 * fx labels and follows the engine's pattern. loadKit reads a kit file of eight named samples from
 * assets or the app's files directory. setEngine must run before anything that reads engine.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.brivirex.controls.BeatButton;
import com.brivirex.controls.Knob;
import com.brivirex.controls.PositionListener;
import com.brivirex.rdengine.RDEngine;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Beat
 *
 * Drum machine step sequencer view
 */
public
class DrumMachine
        extends InstrumentViewBase
        implements View.OnClickListener, PositionListener
{
    private TabDrumMachine tabDrumMachine;
    private RDApp app;
    private Button[] channelSelectButtons = new Button[8];      // Channel select buttons
    /**
     * Set to 2 on a hit and decreased once per onEngineChanged.
     */
    private int[] channelActive = new int[8];                   // Animate channel select led count down
    private Knob[] levelKnobs = new Knob[8];                    // Channel Level control
    private BeatButton[] beatButtons = new BeatButton[16];      // Step buttons
    private Button[] muteButtons = new Button[8];               // Channel Mute buttons
    private boolean[] muted = new boolean[8];                   // Cached mute state
    private Button[] fxButtons = new Button[8];                 // Displays current fx selection
    private int[] fxValues = new int [8];                       // Locally cached fx selection
    private int currentStep = 0;
    /**
     * -1 until the first selectChannel; setEngine selects channel 0.
     */
    private int selectedChannel = -1;

    int pattern = 0;
    private int bank = 0;
    /**
     * Reused buffer that refreshBeatButtons fills with the selected channel's 16 velocities.
     */
    private byte[] beatPattern = new byte[16];

    /**
     * One popup shared by all eight fx buttons; onClick re-anchors it to whichever button was
     * clicked.
     */
    private FxAssignPopup fxPopup;

    /**
     * loadKit skips loading when the requested name equals this.
     */
    private String kitName = "";
    RDEngine engine;
    int instrumentIndex;


    public
    DrumMachine(Activity activity, int instrument)
    {
        super(activity);
        // The activity must be an RDApp, or this cast throws ClassCastException.
        app = (RDApp) activity;
        instrumentIndex = instrument;
        activity.getLayoutInflater().inflate(R.layout.beats, this);
        onFinishInflate();
        tabDrumMachine = new TabDrumMachine(activity, this, instrument);
    }


    //
    // Private
    //
    private void
    selectChannel(int newSelection)
    {
        // Guards the first call, when no channel is selected yet.
        if (selectedChannel != -1) {
            channelSelectButtons[selectedChannel].setActivated(false);
        }
        selectedChannel = newSelection;
        // Tells the engine which channel is selected before the UI is updated.
        engine.setControlValue(220, instrumentIndex, 0, selectedChannel);    // selected channel

        // Update the UI
        channelSelectButtons[selectedChannel].setActivated(true);
        // Reloads the step buttons so they show the newly selected channel.
        refreshBeatButtons();
    }

    private void
    bindBeatButton(int index, int id)
    {
        beatButtons[index] = (BeatButton) findViewById(id);
        // States 0, 1 and 2 are off, half on and on, each with a normal and an active drawable.
        beatButtons[index].setStateDrawable(0, R.drawable.beat_step_off, R.drawable.beat_step_off_active);
        beatButtons[index].setStateDrawable(1, R.drawable.beat_step_half_on, R.drawable.beat_step_half_on_active);
        beatButtons[index].setStateDrawable(2, R.drawable.beat_step_on, R.drawable.beat_step_on_active);
        beatButtons[index].setOnClickListener(this);
    }

    private void
    bindChannel(int index, String name, int id_selectButton, int id_levelKnob, int id_muteButton, int id_effectButton)
    {
        channelSelectButtons[index] = (Button) findViewById(id_selectButton);
        // Initial label; loadKit overwrites it with the kit's channel name.
        channelSelectButtons[index].setText(name);
        channelSelectButtons[index].setOnClickListener(this);
        levelKnobs[index] = (Knob) findViewById(id_levelKnob);
        levelKnobs[index].setKnobImage(R.drawable.knob_small_gray);
        levelKnobs[index].changeListener = this;
        levelKnobs[index].setParentFrame(this);
        muteButtons[index] = (Button) findViewById(id_muteButton);
        muteButtons[index].setOnClickListener(this);
        fxButtons[index] = (Button) findViewById(id_effectButton);
        fxButtons[index].setOnClickListener(this);
    }

    /**
     * Refresh FXn tag. Displays the current settings, and highlights if non-zero
     */
    private void
    refreshFxLabel(int index)
    {
        // Redraws only when the engine's fx for this channel differs from the cache. For example,
        // fx 3 shows "Fx3" and lit, and 0 shows "Fx" unlit.
        int fx = (int) engine.getControl(210, instrumentIndex, index);
        if (fxValues[index]!= fx) {
            fxValues[index]= fx;
            String s = fx > 0 ? "Fx" + fx : "Fx";
            fxButtons[index].setSelected(fx != 0);
            fxButtons[index].setText(s);
        }
    }

    /**
     * Update pattern (and bank) if its changed
     */
    private void
    updatePatternIfChanged(int currBank, int currPattern)
    {
        // Same short-circuit as in Bassline: the engine's changed query is only reached when bank
        // and pattern both match.
        if ((pattern != currPattern) || (bank != currBank) || engine.fetchBeatPatternChanged(instrumentIndex)) {
            bank = currBank;
            pattern = currPattern;
            refreshBeatButtons();
        }
    }

    private void
    refreshMute(int channel)
    {
        // Any non-zero value counts as muted; muted buttons get red text.
        final boolean isMuted = engine.getControl(203, instrumentIndex, channel) != 0.0f;
        if (isMuted != muted[channel]) {
            muted[channel] = isMuted;
            muteButtons[channel].setSelected(isMuted);
            muteButtons[channel].setTextColor(isMuted ? Color.RED : Color.BLACK);
        }
    }



    //
    // InstrumentViewBase overrides
    //
    @Override
    public final int getMenuResId() {
        return R.menu.drum_machine_menu;
    }

    /**
     * Reflect model changes out to the UI
     */
    @Override
    public final void
    setControl(int control, int controlIndex, float value)
    {
        switch (control) {
            case 5:     // instrument selected
                tabDrumMachine.setMidiFocus(((int) value == instrumentIndex));
                break;

            // Various params
            case 202:   // level
                // Moves the knob for the given channel; controlIndex must be 0..7.
                levelKnobs[controlIndex].setPosition(value, false);
                break;
            case 220:   // selected channel
                selectChannel((int) value);
                break;
            case 203:   // mute
                // Mute state is re-read from the engine rather than taken from value.
                refreshMute(controlIndex);
                break;
        }
    }

    /**
     * A control knob was turned
     */
    @Override
    public final void
    onPositionChanged(View ctrl, float value)
    {
        int i;
        // Finds which channel's knob turned; other views fall through unhandled.
        for (i = 0 ; i < 8 ; i++) {
            if (ctrl == levelKnobs[i]) {
                engine.setControlValue(202, instrumentIndex, i, value);
                break;
            }
        }
    }

    public final boolean
    loadKit(String name)
    {
        // Loading the name already recorded is skipped and reported as success.
        if ((kitName.compareTo(name)) != 0) {
            // Open input stream
            InputStream fis = null;
            boolean isLoadError = true;
            ArrayList<String> drumNames = new ArrayList<String>();
            drumNames.addAll(Arrays.asList(RDApp.drumMachineNames));
            try {
                // Names in RDApp.drumMachineNames open from assets; any other name opens
                // RD4/kits/<name>.kitx under the app's files directory.
                if (drumNames.contains(name))
                    fis = getContext().getAssets().open(name + ".kitx");
                else {
                    File outputDir = new File(app.getFilesDir(), "RD4/kits/");
                    File importKitFile = new File(outputDir, name);
                    // File plus a string uses the file's path text, which yields the full path
                    // with ".kitx" appended.
                    fis = new FileInputStream(importKitFile + ".kitx");
                }
                DataInputStream dis = new DataInputStream(fis);

                // Skip file signature
                byte[] signature = new byte[4];
                // The first four bytes are read and not checked.
                dis.readFully(signature);

                // Load all the channels
                int i;
                // Per channel the file holds a DataInput UTF string, then a big-endian int byte
                // count, then that many sample bytes.
                for (i = 0 ; i < 8 ; i++) {
                    String channelName = dis.readUTF();
                    // Labels and samples are applied channel by channel, so channels read before
                    // an error keep their new name and data.
                    channelSelectButtons[i].setText(channelName);
                    int sampleLength = dis.readInt();
                    // A negative length, or one larger than the bytes still available, aborts the
                    // load through the catch below.
                    if (sampleLength < 0 || sampleLength > dis.available()) {
                        throw new IOException("Invalid sample length in kit " + name);
                    }
                    byte[] sampleData = new byte[sampleLength];
                    dis.readFully(sampleData);

                    // Passes half the byte count as the length; for example, 4000 bytes give 2000.
                    engine.loadBeatChannel(instrumentIndex, i, sampleData, (sampleLength / 2));
                }
                fis.close();

                // The engine records the kit name only after all eight channels have loaded.
                engine.setBeatKitName(instrumentIndex, name);
                isLoadError = false;
            } catch (IOException e) {
                // reported through the return value; the stream is closed here too
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e2) {
                }
            }

            // The kit menu is refreshed whether or not loading succeeded.
            tabDrumMachine.loadKitList();  // Refresh the kit menu
            return !isLoadError;
        }
        else
            // Quiet skip when loading same kit
            return true;
    }


    @Override
    public final InstrumentTabBase getTabBase() { return tabDrumMachine; }

    @Override
    public final void
    onShow()
    {
        // An empty name from the engine falls back to the "808" kit.
        String name = engine.getBeatKitName(instrumentIndex);
        if (name.compareTo("") == 0) {
            // no kit set, use "808"
            name = "808";
        }
        app.loadDrumKit(instrumentIndex, name);

        // Catch up with the engine's controls
        for (int i = 0; i < 8 ; i++) {
            // Resetting the cache to -1 makes refreshFxLabel redraw for any non-negative fx value.
            fxValues[i]= -1;
            // Knobs, mute and fx labels are all re-read from the engine for all eight channels.
            levelKnobs[i].setPosition(engine.getControl(202, instrumentIndex, i), false);
            refreshMute(i);
            refreshFxLabel(i);
        }

        refreshBeatButtons();
    }

    @Override
    public final void
    onEngineChanged()
    {
        // Catch up with step animation
        int step = engine.getStepPosition(instrumentIndex);
        // The playing step is shown with setSelected here, unlike Bassline, which uses
        // setActivated.
        if (currentStep != step) {
            beatButtons[currentStep].setSelected(false);
            beatButtons[step].setSelected(true);
            currentStep = step;
        }

        // Animate channel leds
        int channels = engine.currentBeatState(instrumentIndex);
        for (int i = 0 ; i < 8 ; i++) {
            boolean on = (channels & (1 << i)) != 0;

            if (on) {
                // After a hit the light stays on for two more calls. For example, the sequence
                // hit, quiet, quiet, quiet shows lit, lit, lit, dark.
                channelActive[i] = 2;
            }
            else if (channelActive[i] > 0) {
                --channelActive[i];
                on = true;
            }
            // Hit lights use the selected state; the chosen channel is marked with activated
            // instead.
            if (channelSelectButtons[i].isSelected() != on) {
                channelSelectButtons[i].setSelected(on);
            }

            // Polling every channel each call picks up fx changes made through the popup.
            refreshFxLabel(i);
        }

        // Catch up with the selected pattern
        if (engine.followEnabled[instrumentIndex]) {
            // While following, the viewed pattern tracks the engine's selected pattern.
            engine.viewedPattern[instrumentIndex] = engine.getSelectedPattern(instrumentIndex);
        }

        // Update selected pattern, refresh if it changed
        updatePatternIfChanged(engine.getSelectedBank(instrumentIndex), engine.viewedPattern[instrumentIndex]);
       
       // Tab refresh runs last, after the pattern has been brought up to date.
       tabDrumMachine.refresh();
    }

    /**
     * Reflect model changes out to the UI
     */
    final void
    refreshBeatButtons()
    {
        int i;

        // Always reads the selected channel from the engine, so selectedChannel must be 0..7
        // before this runs.
        engine.getBeatPattern(instrumentIndex, bank, pattern, selectedChannel, beatPattern);
        for (i = 0 ; i < 16 ; i++) {
            int state;
            byte velocity = beatPattern[i];
            // Signed byte velocities map to three states: above 64 is on (127 gives 2), 1..64 is
            // half on (64 gives 1), and 0 or negative is off.
            if (velocity > 64) {
                state = 2;      // on
            }
            else if (velocity > 0) {
                state = 1;      // half on
            }
            else {
                state = 0;      // off
            }
            // Only buttons whose state changed are updated.
            if (beatButtons[i].state != state) {
                beatButtons[i].setState(state);
            }
        }
    }

    public final void
    copyPattern()
    {
        // Uses the engine's selected bank rather than this view's bank field.
        engine.copyPattern(instrumentIndex, engine.getSelectedBank(instrumentIndex), pattern);
    }

    //
    // View.OnClickListener interface
    //

    /**
     * Touch has been received (but not yet acted upon)
     */
    @Override
    public void
    onClick(View view)
    {
        int i;
        // Checks all three per-channel controls for channel i before moving on to the next
        // channel.
        for (i = 0 ; i < 8 ; i++) {
            if (view == channelSelectButtons[i]) {
                selectChannel(i);
                break;
            }
            else if (view == muteButtons[i]) {
                // Flips the engine's mute value: 0 becomes 1, and anything else becomes 0.
                boolean mute = engine.getControl(203, instrumentIndex, i) == 0;
                engine.setControlValue(203, instrumentIndex, i, mute ? 1.0f : 0.0f);

                refreshMute(i);
                break;
            }
            else if (view == fxButtons[i]) {
                // Show the fx popup under the button, unless it was anchored here less than 100 ms ago
                if (!(fxButtons[i] == fxPopup.fxButton && System.currentTimeMillis() - fxPopup.lastDismissTime < 100L)) {
                    Button button = fxButtons[i];
                    fxPopup.fxButton = button;
                    fxPopup.instrumentIndex = instrumentIndex;
                    fxPopup.fxSlotIndex = i;
                    // Lights the anchoring button and loads the channel's current fx into the
                    // popup before showing it.
                    fxPopup.fxButton.setSelected(true);
                    fxPopup.selectFx((int) fxPopup.engine.getControl(210, instrumentIndex, i), false);
                    // Centres the popup under the button and raises it 20 px. For example, a
                    // button 80 wide and a popup 200 wide give an x offset of -60.
                    fxPopup.showAsDropDown(button, (button.getWidth() - fxPopup.getWidth()) / 2, -20);
                }
                break;
            }
        }
        // i reaches 8 only when no channel control matched.
        if (i == 8) {
            for (i = 0 ; i < 16 ; i++) {
                if (view == beatButtons[i]) {
                    int velocity = 0;
                    int iBank = engine.getSelectedBank(instrumentIndex);

                    // The current velocity comes from the engine, so the cycle starts from what is
                    // stored.
                    int src = engine.getBeatStep(instrumentIndex, iBank, pattern, selectedChannel, i);
                    if (engine.accentEnabled) {
                        // Cycle with accent on: 0 goes to 127, above 64 goes to 64, 1..64 goes
                        // to 0. Otherwise off goes to 127 and anything on goes to 0.
                        if (src == 0) {
                            velocity = 127;     // rotate off-on
                        }
                        else if (src > 64) {
                            velocity = 64; // rotate on-half
                        }
                        else {
                            velocity = 0;       // rotate half-off
                        }
                    }
                    else {
                        // toggle off-on
                        if (src <= 0) {
                            // Without accent, any positive velocity keeps 0 here, turning the step
                            // off.
                            velocity = 127;
                        }
                    }

                    // set presumes selectedChannel
                    engine.setBeatStep(instrumentIndex, iBank, pattern, selectedChannel, i, velocity);
                    // Re-reads the pattern from the engine so the button matches what was stored.
                    refreshBeatButtons();
                    break;
                }
                else if (view.getId() == R.id.SelectKitDemo) {
                    app.showAboutDialog();
                    break;
                }
            }
        }
    }

    //
    // View overrides
    //

    /**
     * Just created view. Initialize.
     */
    @Override
    protected void
    onFinishInflate()
    {
        bindChannel(0, "Bass", R.id.SelectChan0, R.id.KnobLevelChan0, R.id.MuteChan0, R.id.FxChan0);
        bindChannel(1, "Snare", R.id.SelectChan1, R.id.KnobLevelChan1, R.id.MuteChan1, R.id.FxChan1);
        bindChannel(2, "Claps", R.id.SelectChan2, R.id.KnobLevelChan2, R.id.MuteChan2, R.id.FxChan2);
        bindChannel(3, "Rim", R.id.SelectChan3, R.id.KnobLevelChan3, R.id.MuteChan3, R.id.FxChan3);
        bindChannel(4, "HiHat", R.id.SelectChan4, R.id.KnobLevelChan4, R.id.MuteChan4, R.id.FxChan4);
        bindChannel(5, "Cymbal", R.id.SelectChan5, R.id.KnobLevelChan5, R.id.MuteChan5, R.id.FxChan5);
        bindChannel(6, "Cymbal", R.id.SelectChan6, R.id.KnobLevelChan6, R.id.MuteChan6, R.id.FxChan6);
        bindChannel(7, "Cymbal", R.id.SelectChan7, R.id.KnobLevelChan7, R.id.MuteChan7, R.id.FxChan7);
        
        bindBeatButton(0, R.id.StepButton0);
        bindBeatButton(1, R.id.StepButton1);
        bindBeatButton(2, R.id.StepButton2);
        bindBeatButton(3, R.id.StepButton3);
        bindBeatButton(4, R.id.StepButton4);
        bindBeatButton(5, R.id.StepButton5);
        bindBeatButton(6, R.id.StepButton6);
        bindBeatButton(7, R.id.StepButton7);
        bindBeatButton(8, R.id.StepButton8);
        bindBeatButton(9, R.id.StepButton9);
        bindBeatButton(10, R.id.StepButton10);
        bindBeatButton(11, R.id.StepButton11);
        bindBeatButton(12, R.id.StepButton12);
        bindBeatButton(13, R.id.StepButton13);
        bindBeatButton(14, R.id.StepButton14);
        bindBeatButton(15, R.id.StepButton15);

        // Created once; its engine is assigned in setEngine.
        fxPopup = new FxAssignPopup(app);
    }

    @Override
    public void
    setDefaults()
    {
    }

    @Override
    public void
    setEngine(RDEngine engine)
    {
        this.engine = engine;
        tabDrumMachine.setEngine(engine);
        // Needs engine set first, since selectChannel writes a control and reads the beat pattern.
        selectChannel(0);      // select the first channel and refresh
        updatePatternIfChanged(0, 0);
        onShow();

        // The popup reads controls through its own engine field in onClick, so this must be set
        // before any fx button is clicked.
        fxPopup.engine = engine;
    }
}
