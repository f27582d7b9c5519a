/*
 * Builds the electric piano instrument screen: seven knobs, a multitouch keyboard with octave
 * buttons, sixteen step lights and a piano-roll pattern editor, all tied to one RDEngine
 * instrument index. Knob moves go to the engine through onPositionChanged and key presses through
 * onNote, while setControl and onShow pull engine values back into the knobs. onEngineChanged is
 * the polling path: it moves the step light, follows the engine's viewed pattern, and mirrors the
 * engine's sounding notes onto the keyboard while it is not being touched. Pattern data flows from
 * the engine into notes and velocities in loadPattern and back out through update. Most methods
 * dereference engine, so setEngine must come before them.
 */
package com.brivirex.RD4;

import android.app.Activity;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.brivirex.controls.KeysListener;
import com.brivirex.controls.KeysMultitouch;
import com.brivirex.controls.Knob;
import com.brivirex.controls.PianoRoll;
import com.brivirex.controls.PianoRollKeys;
import com.brivirex.controls.PositionListener;
import com.brivirex.controls.Updatable;
import com.brivirex.rdengine.RDEngine;
import com.brivirex.utils.TouchDispatcher;

public class EPiano
  extends InstrumentViewBase
  implements View.OnClickListener, KeysListener, Updatable, PositionListener
{
  private boolean editMode;
  /**
   * Sized for 32, but the constructor fills only indexes 0 to 15; onEngineChanged reaches them as
   * step / 2.
   */
  private ImageButton[] stepButtons = new ImageButton[32];
  RDEngine engine;
  /**
   * pattern and bank name the pattern shown in the piano roll, which loadPattern and update read
   * and write.
   */
  int pattern = 0;
  private int bank = 0;
  /**
   * Last engine step seen by onEngineChanged; it indexes notes, so it must stay in 0 to 31.
   */
  private int playStep = 0;
  /**
   * One note and one velocity per step of the shown pattern, filled from the engine or from the
   * piano roll.
   */
  private byte[] notes = new byte[32];
  private byte[] velocities = new byte[32];
  /**
   * Scratch buffer that getCurrentNotes fills; its return value says how many leading entries
   * count.
   */
  private byte[] currentNotes = new byte[16];
  /**
   * Notes drawn as pressed because the engine is playing them; the key is the note and the value
   * is always 1, so get(note, -1) == -1 means not held.
   */
  private SparseIntArray heldNotes = new SparseIntArray(16);
  private Knob tuningKnob;
  private Knob lfoRateKnob;
  private Knob lfoDepthKnob;
  private Knob releaseKnob;
  private Knob driveKnob;
  private Knob trebleKnob;
  private Knob bassKnob;
  private ImageButton upButton;
  private ImageButton downButton;
  PianoRoll pianoRoll;
  private PianoRollKeys pianoRollKeys;
  private KeysMultitouch keys;
  private boolean recordMode;
  private TabEPiano tabEPiano;
  int instrument;
  
  public EPiano(Activity activity, int instrument)
  {
    super(activity);
    this.instrument = instrument;
    activity.getLayoutInflater().inflate(R.layout.epiano, this);
    this.tabEPiano = new TabEPiano(activity, this, instrument);
    
    this.tuningKnob = ((Knob)findViewById(R.id.KnobTuning));
    this.tuningKnob.setKnobImage(R.drawable.knob_analog);
    this.tuningKnob.changeListener = this;
    this.tuningKnob.setParentFrame(this);
    
    this.lfoRateKnob = ((Knob)findViewById(R.id.KnobLFORate));
    this.lfoRateKnob.setKnobImage(R.drawable.knob_analog);
    this.lfoRateKnob.changeListener = this;
    this.lfoRateKnob.setParentFrame(this);
    
    this.lfoDepthKnob = ((Knob)findViewById(R.id.KnobLFODepth));
    this.lfoDepthKnob.setKnobImage(R.drawable.knob_analog);
    this.lfoDepthKnob.changeListener = this;
    this.lfoDepthKnob.setParentFrame(this);
    
    this.releaseKnob = ((Knob)findViewById(R.id.KnobRelease));
    this.releaseKnob.setKnobImage(R.drawable.knob_analog);
    this.releaseKnob.changeListener = this;
    this.releaseKnob.setParentFrame(this);
    
    this.driveKnob = ((Knob)findViewById(R.id.KnobDrive));
    this.driveKnob.setKnobImage(R.drawable.knob_analog);
    this.driveKnob.changeListener = this;
    this.driveKnob.setParentFrame(this);
    
    this.trebleKnob = ((Knob)findViewById(R.id.KnobTreble));
    this.trebleKnob.setKnobImage(R.drawable.knob_analog);
    this.trebleKnob.changeListener = this;
    this.trebleKnob.setParentFrame(this);
    
    this.bassKnob = ((Knob)findViewById(R.id.KnobBass));
    this.bassKnob.setKnobImage(R.drawable.knob_analog);
    this.bassKnob.changeListener = this;
    this.bassKnob.setParentFrame(this);
    
    this.keys = ((KeysMultitouch)findViewById(R.id.Keys));
    this.keys.configure(17, 2, R.drawable.keys_white, R.drawable.keys_white_down, R.drawable.keys_black, R.drawable.keys_black_down);
    // Starting octave is 5; setOctave and onClick then move it between 2 and 8.
    this.keys.setOctaveOffset(5);
    this.keys.listener = this;
    
    this.upButton = ((ImageButton)findViewById(R.id.Up));
    this.upButton.setOnClickListener(this);
    this.downButton = ((ImageButton)findViewById(R.id.Down));
    this.downButton.setOnClickListener(this);
    
    // Only 16 step buttons are bound; each one stands for two of the 32 pattern steps.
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
    
    this.pianoRoll = ((PianoRoll)findViewById(R.id.PianoRoll));
    this.pianoRoll.setOverlayImages(R.drawable.piano_roll_overlay_shift_start, R.drawable.piano_roll_overlay_shift_end, R.drawable.piano_roll_overlay_close);
    this.pianoRollKeys = ((PianoRollKeys)findViewById(R.id.PianoRollKeys));
    this.pianoRollKeys.attach(this.pianoRoll, R.drawable.piano_roll_overlay_transpose);
    this.pianoRoll.setChangeListener(this);
  }
  
  private void setOctave(int octave)
  {
    this.keys.setOctaveOffset(octave);
    // Up is lit from octave 6 and its icon grows with height: 6 gives up1, 7 gives up2, 8 gives
    // up3; down mirrors this, lit at 4 and below, with 3 giving down2 and 2 giving down3.
    this.upButton.setSelected(octave >= 6);
    this.upButton.setImageResource(octave > 6 ? (octave > 7 ? R.drawable.keys_icon_up3 : R.drawable.keys_icon_up2) : R.drawable.keys_icon_up1);
    this.downButton.setSelected(octave <= 4);
    this.downButton.setImageResource(octave < 4 ? (octave < 3 ? R.drawable.keys_icon_down3 : R.drawable.keys_icon_down2) : R.drawable.keys_icon_down1);
  }
  
  private void bindStepButton(int index, int id)
  {
    this.stepButtons[index] = ((ImageButton)findViewById(id));
  }
  
  private void loadPattern(int patternIndex)
  {
    // Only the currently shown pattern is reloaded; any other index is ignored, so clearNotes
    // refreshes the view just for the one on screen.
    if (patternIndex == this.pattern)
    {
      this.engine.getSynthPattern(this.instrument, this.bank, this.pattern, this.notes, this.velocities);
      this.pianoRoll.setNotes(this.notes, this.velocities);
      this.pianoRoll.invalidate();
    }
  }
  
  private void selectPattern(int bank, int pattern)
  {
    // Switching is blocked outside edit mode and while the piano roll is being edited, and a
    // repeat of the current bank and pattern does nothing.
    if ((this.editMode) && (!isRecording()) && 
      ((this.pattern != pattern) || (this.bank != bank)))
    {
      this.bank = bank;
      this.pattern = pattern;
      loadPattern(this.pattern);
    }
  }
  
  @Override
  public final int getMenuResId()
  {
    return R.menu.bassline_menu;
  }
  
  @Override
  public final void setControl(int control, int index, float value)
  {
    // Engine-to-view push: control 5 carries a value compared with this instrument to set MIDI
    // focus, 600 and 640 move the release and tuning knobs, and other ids are ignored.
    switch (control)
    {
    case 5: 
      this.tabEPiano.setMidiFocus((int)value == this.instrument);
      break;
    case 600: 
      this.releaseKnob.setPosition(value);
      break;
    case 640: 
      this.tuningKnob.setPosition(value);
      break;
    }
  }
  
  @Override
  public final void onNote(int note, boolean state)
  {
    // Velocity is fixed at 112; the last argument is 0 for a press and 1 for a release.
    this.engine.sendNote(this.instrument, note, 112, state ? 0 : 1);
  }
  
  @Override
  public final void onPositionChanged(View view, float position)
  {
    // Each knob maps to one engine control id on this instrument with index 0; onShow reads the
    // same ids back.
    if (view == this.releaseKnob) {
      this.engine.setControlValue(600, this.instrument, 0, position);
    } else if (view == this.driveKnob) {
      this.engine.setControlValue(620, this.instrument, 0, position);
    } else if (view == this.trebleKnob) {
      this.engine.setControlValue(630, this.instrument, 0, position);
    } else if (view == this.bassKnob) {
      this.engine.setControlValue(631, this.instrument, 0, position);
    } else if (view == this.lfoRateKnob) {
      this.engine.setControlValue(610, this.instrument, 0, position);
    } else if (view == this.lfoDepthKnob) {
      this.engine.setControlValue(611, this.instrument, 0, position);
    } else if (view == this.tuningKnob) {
      this.engine.setControlValue(640, this.instrument, 0, position);
    }
  }
  
  @Override
  public final InstrumentTabBase getTabBase()
  {
    return this.tabEPiano;
  }
  
  @Override
  public final void onShow()
  {
    // Reads back the same seven control ids that onPositionChanged writes, then reloads the shown
    // pattern.
    this.tuningKnob.setPosition(this.engine.getControl(640, this.instrument, 0));
    this.lfoRateKnob.setPosition(this.engine.getControl(610, this.instrument, 0));
    this.lfoDepthKnob.setPosition(this.engine.getControl(611, this.instrument, 0));
    this.releaseKnob.setPosition(this.engine.getControl(600, this.instrument, 0));
    this.driveKnob.setPosition(this.engine.getControl(620, this.instrument, 0));
    this.trebleKnob.setPosition(this.engine.getControl(630, this.instrument, 0));
    this.bassKnob.setPosition(this.engine.getControl(631, this.instrument, 0));
    reloadPattern();
    // Control 5 is read at instrument 0 and compared against this instrument, as in setControl.
    this.tabEPiano.setMidiFocus((int)this.engine.getControl(5, 0, 0) == this.instrument);
  }
  
  @Override
  public final boolean leaveEditMode()
  {
    // Returns true only if edit mode was on and has just been turned off.
    boolean wasEditing = false;
    if (this.editMode)
    {
      setEditMode(false);
      wasEditing = true;
    }
    return wasEditing;
  }
  
  @Override
  public final boolean isRecording()
  {
    return (this.pianoRoll.isEditing()) || (this.pianoRollKeys.isEditing());
  }
  
  @Override
  public final void onEngineChanged()
  {
    int stepPosition = this.engine.getStepPosition(this.instrument);
    // The step light moves only when the engine step changes; everything after this block runs on
    // every call.
    if (stepPosition != this.playStep)
    {
      // Steps map to buttons by halving: steps 6 and 7 both light button 3. The old button is
      // cleared before playStep is replaced.
      this.stepButtons[(this.playStep / 2)].setSelected(false);
      this.stepButtons[(this.playStep / 2)].setActivated(false);
      this.playStep = stepPosition;
      this.stepButtons[(this.playStep / 2)].setSelected(true);
      // Activated shows that the step now playing holds a note, taken from the notes of the shown
      // pattern.
      this.stepButtons[(this.playStep / 2)].setActivated(this.notes[this.playStep] > 0);
      
      int selectedPattern = this.engine.getSelectedPattern(this.instrument);
      // viewedPattern follows the selected pattern only while follow is on; otherwise it
      // keeps the last value and the view stays on that pattern.
      if (this.engine.followEnabled[this.instrument]) {
        this.engine.viewedPattern[this.instrument] = selectedPattern;
      }
      // The piano roll shows a play head only when the engine plays the pattern on screen; -1
      // hides it.
      this.pianoRoll.setPlayPos(selectedPattern == this.pattern ? this.playStep : -1);
    }
    // Keeps the shown pattern in line with viewedPattern, subject to the edit-mode and recording
    // checks in selectPattern.
    selectPattern(this.engine.getSelectedBank(this.instrument), this.engine.viewedPattern[this.instrument]);
    // Engine notes are mirrored onto the keyboard only while the keys report no touch.
    if (!this.keys.isActive())
    {
      int noteCount = this.engine.getCurrentNotes(this.instrument, this.currentNotes);
      // release keys whose notes are no longer playing
      for (int index = 0; index < this.heldNotes.size(); index++)
      {
        int note = this.heldNotes.keyAt(index);
        boolean found = false;
        for (int n = 0; n < noteCount; n++)
        {
          if (this.currentNotes[n] != note) {
            continue;
          }
          found = true;
          break;
        }
        if (!found)
        {
          // removeAt shifts later entries down, so index steps back to visit the entry that moved
          // into this slot; with 60, 64, 67 held and only 67 playing, both 60 and 64 are released.
          this.heldNotes.removeAt(index);
          index--;
          this.keys.setNote(note, false, false);
        }
      }
      // Notes already held are skipped, so each playing note is pressed on the keyboard once.
      for (int index = 0; index < noteCount; index++)
      {
        int note = this.currentNotes[index];
        if (this.heldNotes.get(note, -1) == -1)
        {
          this.heldNotes.append(note, 1);
          this.keys.setNote(note, true, false);
        }
      }
    }
    this.tabEPiano.refresh();
  }
  
  final void reloadPattern()
  {
    loadPattern(this.pattern);
  }
  
  public final void copyPattern()
  {
    // Uses the engine's selected bank rather than the bank field.
    this.engine.copyPattern(this.instrument, this.engine.getSelectedBank(this.instrument), this.pattern);
  }
  
  @Override
  public final void clearNotes()
  {
    int selectedBank = this.engine.getSelectedBank(this.instrument);
    // Clears all eight patterns of the selected bank; loadPattern then refreshes only the one
    // shown.
    for (int patternIndex = 0; patternIndex < 8; patternIndex++)
    {
      this.engine.clearPattern(this.instrument, selectedBank, patternIndex);
      loadPattern(patternIndex);
    }
  }
  
  @Override
  public boolean isInEditMode()
  {
    return this.editMode;
  }
  
  @Override
  public final void update()
  {
    if (this.engine != null)
    {
      // Copies the piano roll's 32 steps back into the engine for the shown pattern in the
      // engine's selected bank; nothing happens before setEngine.
      this.pianoRoll.getNotes(this.notes, this.velocities);
      int selectedBank = this.engine.getSelectedBank(this.instrument);
      for (int step = 0; step < 32; step++) {
        this.engine.setSynthStep(this.instrument, selectedBank, this.pattern, step, this.notes[step], this.velocities[step]);
      }
    }
  }
  
  @Override
  public void onClick(View view)
  {
    int octave;
    if (view == this.upButton)
    {
      octave = this.keys.octave;
      // Clamped to octaves 2 to 8; at a limit the press only redraws the buttons.
      setOctave(octave < 8 ? octave + 1 : octave);
    }
    else if (view == this.downButton)
    {
      octave = this.keys.octave;
      setOctave(octave > 2 ? octave - 1 : octave);
    }
  }
  
  @Override
  public void setDefaults()
  {
    this.tuningKnob.setPosition(0.5F, true);
    this.lfoDepthKnob.setPosition(0.0F, true);
    this.lfoRateKnob.setPosition(0.5F, true);
    this.releaseKnob.setPosition(0.5F, true);
    this.driveKnob.setPosition(0.0F, true);
    this.trebleKnob.setPosition(0.5F, true);
    this.bassKnob.setPosition(0.5F, true);
  }
  
  @Override
  public void setEditMode(boolean editMode)
  {
    this.editMode = editMode;
    // Drops all registered touch listeners before showing flipper child 1 in edit mode or child 0
    // otherwise.
    TouchDispatcher.getInstance().clearListeners();
    ((ViewFlipper)findViewById(R.id.ViewFlipper)).setDisplayedChild(this.editMode ? 1 : 0);
    this.tabEPiano.setEditState(this.editMode, false);
    // Entering edit mode always turns record mode off.
    if (this.editMode) {
      setRecordMode(false);
    }
  }
  
  @Override
  public void setEngine(RDEngine engine)
  {
    this.engine = engine;
    this.tabEPiano.setEngine(engine);
    // Has effect only in edit mode and when bank or pattern differ from 0; onShow then loads the
    // knobs and the pattern.
    selectPattern(0, 0);
    onShow();
  }
  
  public void setQuantize(boolean quantize)
  {
    this.pianoRoll.setQuantize(quantize);
  }
  
  @Override
  public void setRecordMode(boolean recordMode)
  {
    this.recordMode = recordMode;
    boolean patternEmpty = false;
    if (recordMode)
    {
      // patternEmpty is true only in pattern mode 0 with pattern 0 selected and each of the first
      // 16 notes equal to -1; it is passed to setRecordSendNotes.
      if ((this.engine.getPatternMode(this.instrument) == 0) && (this.engine.getSelectedPattern(this.instrument) == 0))
      {
        patternEmpty = true;
        for (int i = 0; i < 16; i++) {
          if (this.notes[i] != -1)
          {
            patternEmpty = false;
            break;
          }
        }
      }
    }
    else if (this.engine.isRecordingSequence(this.instrument)) {
      // Leaving record mode while the engine records a sequence selects pattern 0 first.
      this.engine.selectPattern(this.instrument, 0);
    }
    this.engine.setRecordSendNotes(this.instrument, recordMode, patternEmpty);
    
    // Record mode hides the edit pattern button and shows the clear button; leaving reverses both.
    TabEPiano tab = this.tabEPiano;
    tab.recordPatternButton.setSelected(recordMode);
    tab.editPatternButton.setVisibility(recordMode ? View.GONE : View.VISIBLE);
    tab.clearButton.setVisibility(recordMode ? View.VISIBLE : View.GONE);
    // Leaving record mode reloads the shown pattern so the piano roll matches the engine.
    if (!recordMode) {
      reloadPattern();
    }
  }
}
