/*
 * Edits one instrument's 16-step bass pattern. Step buttons choose the step being edited. The key
 * bank plus the up and down octave buttons set that step's note, and the accent and slide buttons
 * set its flag bits. Knobs and the oscillator and fx buttons write engine controls directly. The
 * notes and stepFlags arrays mirror the engine's pattern for the viewed bank and pattern: every
 * edit writes the array entry and the engine through setRDStep, then refresh redraws from the
 * arrays. onEngineChanged moves the playing-step light, lets the selection follow playback while
 * follow is on, and reloads when the viewed bank or pattern changes. setEngine must run before any
 * method that reads engine.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.brivirex.controls.KeysListener;
import com.brivirex.controls.KeysMultitouch;
import com.brivirex.controls.Knob;
import com.brivirex.controls.PositionListener;
import com.brivirex.controls.StepButton;
import com.brivirex.rdengine.RDEngine;

/**
 * Bassline
 *
 * Synthesized bassline composer.
 */
public
class Bassline
        extends InstrumentViewBase
        implements View.OnClickListener, KeysListener, PositionListener
{
    private TabBassline tabBassline;
    private Knob knobCutOff;
    private Knob knobResonance;
    private Knob knobEnvMod;
    private Knob knobDecay;
    private Knob knobAccent;
    private Knob knobTuning;
    TextView labelCutOff, labelResonance, labelEnvMod, labelDecay, labelAccent, labelTuning;
    private KeysMultitouch keys;
    private Button accentStep, slideStep;
    private ImageButton up, down;
    private ImageButton oscSaw, oscPulse, oscSquare, oscTriangle;
    /**
     * One button per step, indexed by step number 0..15.
     */
    private StepButton[] stepButtons = new StepButton[16];
    private Button[] selectFxButtons = new Button[4];
    /**
     * 0 means no fx button is lit; values 1..4 light selectFxButtons[0..3].
     */
    private int fxSelection = 0;
    RDEngine engine;
    int pattern = 0;
    int bank = 0;
    /**
     * activeStep is the playing step, marked with setActivated; selectedStep is the step being
     * edited, marked with setSelected.
     */
    private int activeStep = 0, selectedStep = 0;
    /**
     * Compared against stepFlags[selectedStep] so that refreshSelectedStep only touches the accent
     * and slide buttons when the value differs.
     */
    private int cachedFlags = 0;        // synced to the selected step
    /**
     * Compared against notes[selectedStep] so that the keys and octave buttons are only redrawn
     * when the note differs.
     */
    private int cachedNote = 0;         // synced to the selected step
    /**
     * Starts at -1, outside the oscillator types 0..3, so the first setOscillator call always
     * updates the four buttons.
     */
    private int cachedOscillator = -1;
    /**
     * Note per step, with 60 as middle C; -1 marks a step whose key was released, and refresh
     * treats only values above zero as sounding.
     */
    private byte[] notes = new byte[16];
    /**
     * Bit 0 is accent and bit 1 is slide, as set in onClick.
     */
    private byte[] stepFlags = new byte[16];
    /**
     * Last on state drawn for each step icon, so refresh only invalidates buttons whose state
     * changed.
     */
    private boolean[] stepOn = new boolean[16];
    int instrumentIndex;


    //
    // Protected
    //
    /**
     * Ctor
     */
    public
    Bassline(Activity activity, int instrument)
    {
        super(activity);
        instrumentIndex = instrument;
        activity.getLayoutInflater().inflate(R.layout.bassline, this);
        // Called by hand after inflating into this view, so all widgets are bound before the tab
        // is built; engine is still null until setEngine.
        onFinishInflate();
        tabBassline = new TabBassline(activity, this, instrument);
    }

    //
    // Private
    //
    private void
    setOscillator(int type)
    {
        // The engine is written on every call. The four buttons are only updated when the type
        // differs from the cache: 0 saw, 1 pulse, 2 square, 3 triangle.
        engine.setControlValue(106, instrumentIndex, 0, type);    // oscillator
        if (cachedOscillator != type) {
            cachedOscillator = type;
            oscSaw.setSelected(type == 0);
            oscPulse.setSelected(type == 1);
            oscSquare.setSelected(type == 2);
            oscTriangle.setSelected(type == 3);
        }
    }

    private void
    bindStepButton(int index, int id)
    {
        stepButtons[index] = (StepButton) findViewById(id);
        // Every step gets the same note icon; refresh decides whether it is shown.
        stepButtons[index].setIcon(R.drawable.bassline_step_note);
        stepButtons[index].setOnClickListener(this);
    }

    private void
    setFxSelection(int fx)
    {
        // Written to the engine even when unchanged. With fx 0 the comparisons below leave all
        // four buttons unselected.
        engine.setControlValue(20, instrumentIndex, 0, fx);    // selected fx

        if (fxSelection != fx) {
            fxSelection = fx;
            selectFxButtons[0].setSelected(fx == 1);
            selectFxButtons[1].setSelected(fx == 2);
            selectFxButtons[2].setSelected(fx == 3);
            selectFxButtons[3].setSelected(fx == 4);
        }
    }

    /**
     * Update pattern (and bank) if its changed
     */
    private void
    updatePatternIfChanged(int currBank, int currPattern)
    {
        // Short-circuit order means fetchRDPatternChanged is only reached when both bank and
        // pattern already match. refresh(true) then reloads notes and flags from the engine.
        if ((pattern != currPattern) || (bank != currBank) || engine.fetchRDPatternChanged(instrumentIndex)) {
            pattern = currPattern;
            bank = currBank;
            refresh(true);
        }
    }

    private void
    refreshSelectedStep()
    {
        // accentStep mirrors bit 0 and slideStep mirrors bit 1; for example, flags 3 lights both.
        if (stepFlags[selectedStep] != cachedFlags) {
            cachedFlags = stepFlags[selectedStep];
            accentStep.setSelected((cachedFlags & 1) != 0);
            slideStep.setSelected((cachedFlags & 2) != 0);
        }

        if (notes[selectedStep] != cachedNote) {
            cachedNote = notes[selectedStep];
            // A negative note, such as the -1 from a released key, leaves no key held.
            if (cachedNote < 0) {
                keys.releaseAllNotes(false);
            }
            else {
                // Only the pitch within the octave reaches the keys; for example, 62 % 12 = 2.
                keys.setNote(cachedNote % 12, true, false);
            }

            // Octave buttons show where the stored note lies. Below 60 lights down (50 gives
            // down), 72 and above lights up (75 gives up), and 60..71 lights neither. Notes of 0
            // or less clear both.
            if (cachedNote > 0) {
                if (cachedNote < 60) {
                    up.setSelected(false);
                    down.setSelected(true);
                }
                else if (cachedNote >= 72) {
                    up.setSelected(true);
                    down.setSelected(false);
                }
                else {
                    up.setSelected(false);
                    down.setSelected(false);
                }
            }
            else {
                up.setSelected(false);
                down.setSelected(false);
            }
        }
    }

    private void
    commitNote()
    {
        // Rebuilds the note from its pitch class placed at 60, then applies whichever octave
        // button is now lit. For example, 62 with up lit becomes 2 + 60 + 12 = 74. A -1 step stays
        // -1.
        int note = notes[selectedStep];
        if (note != -1) {
            note = (note % 12) + 60;

            if (up.isSelected()) {
                note += 12;
            }
            if (down.isSelected()) {
                note -= 12;
            }
        }
        notes[selectedStep] = (byte) note;

        // set note in engine and refresh
        engine.setRDStep(instrumentIndex, engine.getSelectedBank(instrumentIndex), pattern, selectedStep, notes[selectedStep], stepFlags[selectedStep]);
        // false skips reloading from the engine, since the arrays already hold the edit.
        refresh(false);
    }

    private void
    highlightSelectedStep()
    {
        for (int i = 0; i < 16; ++i) {
            stepButtons[i].setSelected(i == selectedStep);
        }
    }

    private int
    getFxSelection()
    {
        // Reads the engine's current fx value so onEngineChanged can spot changes made outside
        // this view.
        return (int) engine.getControl(20, instrumentIndex, 0);
    }

    //
    // InstrumentViewBase overrides
    //
    @Override
    public final int getMenuResId() {
        return R.menu.bassline_menu;
    }

    @Override
    public final void
    setControl(int control, int controlIndex, float value)
    {
        // Engine-to-UI path: each case moves only the widget tied to that control.
        switch (control) {
            // Various params
            case 5:     // instrument selected
                // Gives the tab MIDI focus only when the selected instrument index is this one.
                tabBassline.setMidiFocus((((int) value) == instrumentIndex));
                break;
            case 106:   setOscillator((int) value);          break;
            case 100:   knobCutOff.setPosition(value);       break;
            case 101:   knobEnvMod.setPosition(value);       break;
            case 102:   knobDecay.setPosition(value);        break;
            case 103:   knobResonance.setPosition(value);    break;
            case 104:   knobAccent.setPosition(value);       break;
            // The engine's tuning range -1..1 is mapped to knob range 0..1: -1 gives 0, 0 gives
            // 0.5, and 1 gives 1. onPositionChanged applies the inverse.
            case 105:   knobTuning.setPosition(0.5f + (value * 0.5f)); break;
            case 110: {
                // highlight the label of the selected parameter
                int fx = (int) value;
                // Values 0..5 turn the matching label red; every other label, or all six for any
                // other value, goes black.
                int rgb = Color.RED;
                int rgbDefault = Color.BLACK;
                labelCutOff.setTextColor(fx == 0 ? rgb : rgbDefault);
                labelResonance.setTextColor(fx == 1 ? rgb : rgbDefault);
                labelEnvMod.setTextColor(fx == 2 ? rgb : rgbDefault);
                labelDecay.setTextColor(fx == 3 ? rgb : rgbDefault);
                labelAccent.setTextColor(fx == 4 ? rgb : rgbDefault);
                labelTuning.setTextColor(fx == 5 ? rgb : rgbDefault);
            } break;
        }
    }

    /**
     * Key or note on the key bank was touched
     */
    @Override
    public final void
    onNote(int nn, boolean on)
    {
        // Releasing a key clears the step by storing -1.
        if (!on) {
            nn = -1;
        }
        // Add octave offset
        if (nn != -1) {
            // always start with middle C, then add octaves if needed
            nn = 60 + nn ;

            if (up.isSelected()) {
                nn += 12;
            }
            if (down.isSelected()) {
                nn -= 12;
            }
        }
        // Values stay within byte range, so the cast keeps the note unchanged.
        notes[selectedStep] = (byte) nn;

        // set note in engine and refresh
        engine.setRDStep(instrumentIndex, engine.getSelectedBank(instrumentIndex), pattern, selectedStep, notes[selectedStep], stepFlags[selectedStep]);
        refresh(false);
    }

    //
    // Local interface
    //
    /**
     * A control knob was turned
     */
    @Override
    public final void
    onPositionChanged(View ctrl, float value)
    {
        // Each knob maps to one control number; a view that is none of the six knobs is ignored.
        if (ctrl == knobDecay)              engine.setControlValue(102, instrumentIndex, 0, value);
        else if (ctrl == knobEnvMod)        engine.setControlValue(101, instrumentIndex, 0, value);
        else if (ctrl == knobCutOff)        engine.setControlValue(100, instrumentIndex, 0, value);
        else if (ctrl == knobResonance)     engine.setControlValue(103, instrumentIndex, 0, value);
        else if (ctrl == knobAccent)        engine.setControlValue(104, instrumentIndex, 0, value);
        else if (ctrl == knobTuning)        engine.setControlValue(105, instrumentIndex, 0, (value * 2.0f) - 1.0f);
    }

    /**
     * Reflect model changes out to the UI
     */
    final void
    refresh(boolean load)
    {
        if (load) {
            // Fills notes and stepFlags in place for this view's bank and pattern.
            engine.getRDPattern(instrumentIndex, bank, pattern, notes, stepFlags);
        }

        for (int i = 0 ; i < 16 ; i++) {
            // Only notes above zero count as on, so both -1 and 0 hide the icon.
            boolean on = notes[i] > 0;
            if (on != stepOn[i]) {
                stepOn[i] = on;
                StepButton sb = stepButtons[i];
                // The icon flag is checked separately from stepOn, so invalidate only runs when
                // the drawn state really changes.
                if (sb.showIcon != on) {
                    sb.showIcon = on;
                    sb.invalidate();
                }
            }
        }
        // Runs last so the keys and step buttons reflect the freshly loaded arrays.
        refreshSelectedStep();
    }

    @Override
    public final InstrumentTabBase getTabBase() { return tabBassline; }

    @Override
    public final void
    onShow()
    {
        // Pulls every knob, the oscillator and the fx selection from the engine before
        // force-loading the pattern.
        knobCutOff.setPosition(engine.getControl(100, instrumentIndex, 0));
        knobDecay.setPosition(engine.getControl(102, instrumentIndex, 0));
        knobEnvMod.setPosition(engine.getControl(101, instrumentIndex, 0));
        knobResonance.setPosition(engine.getControl(103, instrumentIndex, 0));
        knobAccent.setPosition(engine.getControl(104, instrumentIndex, 0));
        // Same -1..1 to 0..1 tuning mapping as in setControl.
        knobTuning.setPosition(0.5f + (engine.getControl(105, instrumentIndex, 0) * 0.5f));

        setOscillator((int) engine.getControl(106, instrumentIndex, 0));
        setFxSelection((int) engine.getControl(20, instrumentIndex, 0));
        refresh(true);  // force load of the pattern
    }

    @Override
    public final void
    onEngineChanged()
    {
        int step;

        // Catch up with step animation
        if ((step = engine.getStepPosition(instrumentIndex)) != activeStep) {
            // Moves the playing-step light from the old step to the new one.
            stepButtons[activeStep].setActivated(false);
            stepButtons[step].setActivated(true);

            // Updated before the follow check, so the next call compares against this step.
            activeStep = step;
            // While followEnabled is set, the selection tracks the playing step and viewedPattern
            // tracks the engine's selected pattern.
            if (engine.followEnabled[instrumentIndex]) {
                // follow the playing step until a step is picked by hand
                if (selectedStep != step) {
                    // Only the two affected buttons change, instead of looping over all 16 as
                    // highlightSelectedStep does.
                    stepButtons[selectedStep].setSelected(false);
                    selectedStep = step;
                    stepButtons[selectedStep].setSelected(true);
                    refreshSelectedStep();
                }

                engine.viewedPattern[instrumentIndex] = engine.getSelectedPattern(instrumentIndex);
            }
        }

        // Update selected pattern, refresh if it changed
        updatePatternIfChanged(engine.getSelectedBank(instrumentIndex), engine.viewedPattern[instrumentIndex]);

        // Update Effect display
        if (getFxSelection() != this.fxSelection) {
            // The engine value is read a second time here, rather than reusing the value from the
            // comparison above.
            setFxSelection(getFxSelection());
        }

        // Refresh tabview
        tabBassline.refresh();
    }

    public final void
    copyPattern()
    {
        // Uses the bank and pattern this view shows.
        engine.copyPattern(instrumentIndex, bank, pattern);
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

        // Bottom row select buttons
        for (i = 0; i < 16; ++i) {
            if (stepButtons[i] == view) {
                // Picking a step by hand ends following, so onEngineChanged stops moving the
                // selection.
                engine.followEnabled[instrumentIndex] = false;     // stop following the playing step
                selectedStep = i;
                refreshSelectedStep();
                highlightSelectedStep();
                break;

            }
        }
        // i reaches 16 only when the click was not on a step button.
        if (i == 16) {
            if (view == accentStep) {
                // New accent value is the opposite of the button's current lit state.
                int accent = !accentStep.isSelected() ? 1 : 0;
                // 0xfe clears bit 0 and keeps the slide bit. For example, flags 3 with accent
                // turned off become 3 & 0xfe = 2, then OR 0 gives 2.
                stepFlags[selectedStep] &= 0xfe;
                stepFlags[selectedStep] |= accent;

                // set
                engine.setRDStep(instrumentIndex, engine.getSelectedBank(instrumentIndex), pattern, selectedStep, notes[selectedStep], stepFlags[selectedStep]);
                // Redraws the flag buttons from stepFlags, which now differs from cachedFlags.
                refreshSelectedStep();
            }
            else if (view == slideStep) {
                int slide = !slideStep.isSelected() ? 2 : 0;
                // 0xd is binary 1101, so this clears only bit 1. For example, flags 3 become 1,
                // then OR 2 restores slide if it was turned on.
                stepFlags[selectedStep] &= 0xd;
                stepFlags[selectedStep] |= slide;

                engine.setRDStep(instrumentIndex, engine.getSelectedBank(instrumentIndex), pattern, selectedStep, notes[selectedStep], stepFlags[selectedStep]);
                refreshSelectedStep();
            }
            else if (view == up) {
                // Up and down are exclusive: the other one is cleared before this one toggles.
                down.setSelected(false);
                up.setSelected(!up.isSelected());
                // Re-derives the stored note from the new octave state and writes it to the
                // engine.
                commitNote();
            }
            else if (view == down) {
                up.setSelected(false);
                down.setSelected(!down.isSelected());
                commitNote();
            }
            else if (view == oscSaw)
                setOscillator(0);
            else if (view == oscPulse)
                setOscillator(1);
            else if (view == oscSquare)
                setOscillator(2);
            else if (view == oscTriangle)
                setOscillator(3);
            else {
                // Toggle the touched fx select button
                int f;
                for (f = 0 ; f < 4 ; f++) {
                    if (view == selectFxButtons[f]) {
                        // Clicking a lit fx button turns fx off (0); otherwise button f selects fx
                        // f + 1.
                        setFxSelection(!selectFxButtons[f].isSelected() ? f + 1 : 0);
                        break;
                    }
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
        // Setup control knobs
        knobCutOff = (Knob) findViewById(R.id.KnobCutOff);
        knobCutOff.setKnobImage(R.drawable.knob_bassline);
        // changeListener routes each turn to onPositionChanged; the knobs below are wired the same
        // way.
        knobCutOff.changeListener = this;
        knobCutOff.setParentFrame(this);

        knobDecay = (Knob) findViewById(R.id.KnobDecay);
        knobDecay.setKnobImage(R.drawable.knob_bassline);
        knobDecay.changeListener = this;
        knobDecay.setParentFrame(this);

        knobEnvMod = (Knob) findViewById(R.id.KnobEnvMod);
        knobEnvMod.setKnobImage(R.drawable.knob_bassline);
        knobEnvMod.changeListener = this;
        knobEnvMod.setParentFrame(this);

        knobResonance = (Knob) findViewById(R.id.KnobResonance);
        knobResonance.setKnobImage(R.drawable.knob_bassline);
        knobResonance.changeListener = this;
        knobResonance.setParentFrame(this);

        knobAccent = (Knob) findViewById(R.id.KnobAccent);
        knobAccent.setKnobImage(R.drawable.knob_bassline);
        knobAccent.changeListener = this;
        knobAccent.setParentFrame(this);

        knobTuning = (Knob) findViewById(R.id.KnobTuning);
        knobTuning.setKnobImage(R.drawable.knob_bassline);
        knobTuning.changeListener = this;
        knobTuning.setParentFrame(this);

        // Setup piano keys
        keys = (KeysMultitouch) findViewById(R.id.Keys);
        keys.configure(12, 0, R.drawable.keys_white, R.drawable.keys_white_down, R.drawable.keys_black, R.drawable.keys_black_down);
        // Key presses and releases arrive in onNote.
        keys.listener = this;

        // Setup step edit buttons
        accentStep = (Button) findViewById(R.id.AccentStep);
        accentStep.setOnClickListener(this);
        slideStep = (Button) findViewById(R.id.SlideStep);
        slideStep.setOnClickListener(this);
        up = (ImageButton) findViewById(R.id.Up);
        up.setOnClickListener(this);
        down = (ImageButton) findViewById(R.id.Down);
        down.setOnClickListener(this);

        // Setup selectable oscillator images
        oscSaw = (ImageButton) findViewById(R.id.OscSaw);
        oscSaw.setOnClickListener(this);
        oscPulse = (ImageButton) findViewById(R.id.OscPulse);
        oscPulse.setOnClickListener(this);
        oscSquare = (ImageButton) findViewById(R.id.OscSquare);
        oscSquare.setOnClickListener(this);
        oscTriangle = (ImageButton) findViewById(R.id.OscTriangle);
        oscTriangle.setOnClickListener(this);

        // Setup fx select buttons
        selectFxButtons[0] = (Button) findViewById(R.id.SelectFx1);
        selectFxButtons[0].setOnClickListener(this);
        selectFxButtons[1] = (Button) findViewById(R.id.SelectFx2);
        selectFxButtons[1].setOnClickListener(this);
        selectFxButtons[2] = (Button) findViewById(R.id.SelectFx3);
        selectFxButtons[2].setOnClickListener(this);
        selectFxButtons[3] = (Button) findViewById(R.id.SelectFx4);
        selectFxButtons[3].setOnClickListener(this);

        // Setup step buttons
        bindStepButton(0, R.id.StepButton0);
        bindStepButton(1, R.id.StepButton1);
        bindStepButton(2, R.id.StepButton2);
        bindStepButton(3, R.id.StepButton3);
        bindStepButton(4, R.id.StepButton4);
        bindStepButton(5, R.id.StepButton5);
        bindStepButton(6, R.id.StepButton6);
        bindStepButton(7, R.id.StepButton7);
        bindStepButton(8, R.id.StepButton8);
        bindStepButton(9, R.id.StepButton9);
        bindStepButton(10, R.id.StepButton10);
        bindStepButton(11, R.id.StepButton11);
        bindStepButton(12, R.id.StepButton12);
        bindStepButton(13, R.id.StepButton13);
        bindStepButton(14, R.id.StepButton14);
        bindStepButton(15, R.id.StepButton15);
        // Lights step 0, the initial selectedStep.
        highlightSelectedStep();
        
        // Fx labels
 		labelCutOff = (TextView) findViewById(R.id.LabelCutOff);
 		labelResonance = (TextView) findViewById(R.id.LabelResonance);
 		labelEnvMod = (TextView) findViewById(R.id.LabelEnvMod);
 		labelDecay = (TextView) findViewById(R.id.LabelDecay);
 		labelAccent = (TextView) findViewById(R.id.LabelAccent);
 		labelTuning = (TextView) findViewById(R.id.LabelTuning);
    }

    @Override
    public void
    setDefaults()
    {
        knobCutOff.setPosition(0.5f, true);
        knobDecay.setPosition(0.0f, true);
        knobEnvMod.setPosition(0.75f, true);
        knobResonance.setPosition(0.5f, true);
        knobAccent.setPosition(0.5f, true);
        knobTuning.setPosition(0.5f, true);
        // Instrument 0 defaults to saw (0); every other instrument defaults to square (2).
        setOscillator(instrumentIndex == 0 ? 0 : 2);
    }

    @Override
    public void
    setEngine(RDEngine engine)
    {
        // Stored first because everything below reads the engine.
        this.engine = engine;
        tabBassline.setEngine(engine);
        // With bank and pattern still at 0, this reloads only if the engine reports a pattern
        // change. onShow then force-loads anyway.
        updatePatternIfChanged(0, 0);
        onShow();
    }
}
